package com.syrotix.bridenix;

import android.app.Fragment;

import com.google.zxing.integration.android.IntentIntegrator;

/**
 * Starts the barcode scanner from a fragment, so that the scan's result comes back to that
 * fragment's onActivityResult.
 */
public class FragmentIntentIntegrator extends IntentIntegrator {

    /**
     * Call from a fragment; from an activity use IntentIntegrator itself.
     */
    public FragmentIntentIntegrator(Fragment fragment) {
        super(fragment);
    }
}
