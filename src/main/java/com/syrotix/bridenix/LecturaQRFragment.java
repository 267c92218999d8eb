/*
 * Inflates fragment_lectura_qr and returns it as the view, with no arguments, listeners or state.
 */
package com.syrotix.bridenix;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class LecturaQRFragment extends Fragment {

    /**
     * The empty public constructor lets the framework recreate the fragment when restoring it.
     */
    public LecturaQRFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_lectura_qr, container, false);

        return rootView;
    }
}
