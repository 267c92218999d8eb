/*
 * Restarts the FusedLocation service on any broadcast it receives; the start intent has no
 * BUNDLED_LISTENER extra, so the service's receiver becomes null.
 */
package com.syrotix.bridenix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class FusedLocationRestarterBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(FusedLocationRestarterBroadcastReceiver.class.getSimpleName(), "Service Stops! Oooooooooooooppppssssss!!!!");
        context.startService(new Intent(context, FusedLocation.class));
    }
}
