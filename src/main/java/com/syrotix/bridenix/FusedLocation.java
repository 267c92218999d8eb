/*
 * Runs in the background, holding a CPU wake lock and receiving high-accuracy fused location
 * updates through a GoogleApiClient. It passes the best fix so far to a ResultReceiver supplied by
 * whoever starts it. onCreate takes the wake lock and starts connecting, onConnected registers for
 * updates, and each update is filtered by isBetterLocation before the stored best fix is sent
 * back. onStartCommand takes the receiver from the start intent, and onDestroy unregisters,
 * disconnects, sends a final result and releases the lock.
 */
package com.syrotix.bridenix;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.ResultReceiver;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class FusedLocation extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    /**
     * Extra key under which the starting intent carries the ResultReceiver.
     */
    public static final String BUNDLED_LISTENER = "listener";
    private static final String TAG = "FUSED LOCATION";
    /**
     * Also the age threshold in isBetterLocation: fixes more than this far apart in time count as
     * significantly newer or older.
     */
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 60000;
    private PowerManager.WakeLock cpuWakeLock;
    private FusedLocationProviderApi fusedLocationProviderApi;
    private LocationRequest locationRequest;
    private GoogleApiClient mGoogleApiClient;
    ResultReceiver receiver;
    /**
     * Best fix accepted so far. It stays null until the first update and is never reset.
     */
    private Location mCurrentLocation = null;

    @Override
    public void onLocationChanged(Location newlocation) {
        Log.i("newLocation", newlocation.toString());
        // This runs before the send, so the fix just delivered can already be the one reported.
        makeUseOfNewLocation(newlocation);
        // The stored best fix is sent on every update, even when the new one was rejected.
        // RESULT_OK carries this live update, and RESULT_CANCELED is used only on destroy.
        if (this.mCurrentLocation != null) {
            Log.i("currentLocation", this.mCurrentLocation.toString());
            Bundle bundle = new Bundle();
            bundle.putParcelable("location", this.mCurrentLocation);
            if (this.receiver != null) {
                this.receiver.send(Activity.RESULT_OK, bundle);
            }
            return;
        }
        Log.i("currentLocation", "");
    }

    void makeUseOfNewLocation(Location location) {
        if (isBetterLocation(location, this.mCurrentLocation)) {
            this.mCurrentLocation = location;
        }
    }

    // Decides whether a new fix should replace the current best one, weighing age, accuracy and provider.
    protected boolean isBetterLocation(Location location, Location currentBestLocation) {
        if (currentBestLocation == null) {
            return true;
        }
        // Fixes with an accuracy radius of 200 m or more are rejected, but only once a best fix
        // exists, so the first fix is kept whatever its accuracy.
        if (location.getAccuracy() >= 200.0f) {
            return false;
        }
        // Example: a fix 90 s after the current one gives timeDelta 90000 > 60000 and is accepted
        // before accuracy is looked at, while one 90 s older is rejected.
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > UPDATE_INTERVAL_IN_MILLISECONDS;
        boolean isSignificantlyOlder = timeDelta < -UPDATE_INTERVAL_IN_MILLISECONDS;
        boolean isNewer = timeDelta > 0;
        if (isSignificantlyNewer) {
            return true;
        }
        if (isSignificantlyOlder) {
            return false;
        }
        // The difference is truncated toward zero, so gaps under 1 m count as equal: 10.7 against
        // 10.0 gives 0, neither more nor less accurate.
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;
        boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());
        if (isMoreAccurate) {
            return true;
        }
        // Example: a fix 20 s newer with accuracy 30 m against 25 m (delta 5) fails this test but
        // passes the next one when both share a provider; from a different provider it is
        // rejected.
        if (isNewer && !isLessAccurate) {
            return true;
        }
        if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true;
        }
        return false;
    }

    /**
     * Two null providers count as the same, but one null and one non-null do not.
     */
    private boolean isSameProvider(String provider1, String provider2) {
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    /**
     * Only builds the request and the client; updates start later in onConnected, which needs both
     * fields set here. Connection failure and suspension are only logged, so in those cases no
     * updates are requested.
     */
    private void getLocation() {
        this.locationRequest = LocationRequest.create();
        // Updates are requested every 60 s but may arrive as often as every 30 s.
        this.locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        this.locationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        this.locationRequest.setFastestInterval(30000L);
        this.fusedLocationProviderApi = LocationServices.FusedLocationApi;
        this.mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API).addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
        if (this.mGoogleApiClient != null) {
            this.mGoogleApiClient.connect();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "onStartCommand");
        super.onStartCommand(intent, flags, startId);
        if (intent != null) {
            // START_STICKY lets a restart redeliver a null intent. The null check keeps the earlier
            // receiver in that case.
            this.receiver = (ResultReceiver) intent.getParcelableExtra(BUNDLED_LISTENER);
        }
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        Log.e(TAG, "onCreate");
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // The partial wake lock keeps the CPU running while the screen is off. It is held from
        // creation until onDestroy.
        this.cpuWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "gps_service");
        this.cpuWakeLock.acquire();
        getLocation();
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.i(TAG, "Connected to GoogleApiClient");
        // Passing this as the listener routes every update to onLocationChanged.
        this.fusedLocationProviderApi.requestLocationUpdates(this.mGoogleApiClient, this.locationRequest, this);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.i(TAG, "Connection suspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.i(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Updates are removed only while connected, whereas disconnect runs whenever the client
        // was built.
        if (this.mGoogleApiClient != null && this.mGoogleApiClient.isConnected()) {
            this.fusedLocationProviderApi.removeLocationUpdates(this.mGoogleApiClient, this);
        }
        if (this.mGoogleApiClient != null) {
            this.mGoogleApiClient.disconnect();
        }
        Bundle bundle = new Bundle();
        // The final result uses RESULT_CANCELED and carries the last best fix, which is null if no
        // update ever arrived.
        bundle.putParcelable("location", this.mCurrentLocation);
        if (this.receiver != null) {
            this.receiver.send(Activity.RESULT_CANCELED, bundle);
        }
        // Release is skipped if the lock is no longer held.
        if (this.cpuWakeLock.isHeld()) {
            this.cpuWakeLock.release();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused; clients hear from the service only through the ResultReceiver passed
        // at start.
        return null;
    }
}
