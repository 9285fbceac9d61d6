/*
 * Keeps the best location fix reported by the Android LocationManager and passes each improvement
 * to one InterfaceLocationFixListener. A caller gets the shared instance and calls start with a
 * Context to register for network and GPS updates, then stop to remove them. Each incoming fix
 * goes through onLocationChanged, which compares it with currentBestLocation using
 * isBetterLocationFix and keeps the winner. That stored fix is what getCurrentLocation returns,
 * and it is kept across stop and a later start.
 */
package de.zalderen.fast_connections.model.gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class GpsListener implements LocationListener {

    private static GpsListener instance;
    /**
     * 120000 milliseconds, compared against differences between Location.getTime values, which are
     * in milliseconds.
     */
    private static final int TWO_MINUTES = 1000*60*2;
    private InterfaceLocationFixListener fixListener;

    private LocationManager locManager;
    private boolean isStarted = false;
    private Location currentBestLocation = null;

    public static GpsListener getInstance(){
        if (instance == null){
            instance = new GpsListener();
        }
        return instance;
    }

    private GpsListener() { }


    /**
     * Time decides first: a fix more than two minutes newer always wins, and one more than two
     * minutes older always loses. Inside that window, a smaller accuracy radius wins, and a newer
     * fix wins if its radius is not larger. A newer fix with a larger radius wins only if it is at
     * most 200 worse and comes from the same provider. Example: an old fix of 30 m and a new fix
     * of 50 m ten seconds later give deltaAccuracy 20, so the new fix wins from the same provider
     * and loses from another.
     */
    private boolean isBetterLocationFix(@NonNull Location newLoc, Location currentBestFix){
        if (currentBestFix == null){
            return true;
        }

        long deltaTime = newLoc.getTime() - currentBestFix.getTime();
        boolean moreThanTwoMinsNewer = deltaTime > TWO_MINUTES;
        boolean moreThanTwoMinsOlder = deltaTime < -TWO_MINUTES;
        boolean isNewer = deltaTime > 0;

        if (moreThanTwoMinsNewer){
            return true;
        } else if (moreThanTwoMinsOlder){
            return false;
        }

        // The float difference is truncated toward zero, so a fix 0.9 m worse counts as equally
        // accurate.
        int deltaAccuracy = (int) (newLoc.getAccuracy() - currentBestFix.getAccuracy());
        boolean lessAccurate = deltaAccuracy > 0;
        boolean moreAccurate = deltaAccuracy < 0;
        boolean significantlyLessAccurate = deltaAccuracy > 200;

        boolean isFromSameProvider = isSameProvider(newLoc.getProvider(), currentBestFix.getProvider());

        if (moreAccurate){
            return true;
        } else if (isNewer && !lessAccurate){
            return true;
        } else if (isNewer && !significantlyLessAccurate && isFromSameProvider){
            return true;
        }

        return false;
    }

    private boolean isSameProvider(String provider1, String provider2){
        if (provider1 == null){
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    public boolean isReceivingStarted() {
        return isStarted;
    }

    /**
     * isStarted becomes true only after updates were requested. If there is no LocationManager or
     * GPS is off, the listener gets gpsProviderDisabled and nothing is registered. Network updates
     * are added only when that provider is on. Both kinds of update are requested at intervals of
     * at least 5000 ms and 5 m.
     */
    public void start(Context context, InterfaceLocationFixListener fixListener) {
        this.isStarted = false;
        this.fixListener = fixListener;
        locManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locManager == null) {
            if (this.fixListener != null) {this.fixListener.gpsProviderDisabled();}
        } else if (!locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            if (this.fixListener != null) {this.fixListener.gpsProviderDisabled();}
        } else {
            if (locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 5f, this);
            }
            if (locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 5f, this);
            }
            this.isStarted = true;
        }
    }

    /**
     * The isStarted guard keeps removeUpdates from running when start never registered anything,
     * since locManager may then be null.
     */
    public void stop() {
        if (isStarted) {
            locManager.removeUpdates(this);
            this.isStarted = false;
        }
    }

    @Nullable
    public Location getCurrentLocation(){
        return this.currentBestLocation;
    }


    @Override
    public void onLocationChanged(Location location) {
        if (isBetterLocationFix(location, currentBestLocation)){
            currentBestLocation = location;
            if (fixListener != null){
                fixListener.betterLocationAvailable(currentBestLocation);
            }
        }
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) { }

    @Override
    public void onProviderEnabled(String s) {
    }

    /**
     * Only the GPS provider going off is reported to the listener; the network provider being
     * disabled is ignored.
     */
    @Override
    public void onProviderDisabled(String s) {
        if (fixListener != null && LocationManager.GPS_PROVIDER.equals(s)){fixListener.gpsProviderDisabled();}
    }
}
