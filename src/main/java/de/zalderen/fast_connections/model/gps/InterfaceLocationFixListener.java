package de.zalderen.fast_connections.model.gps;

import android.location.Location;

/**
 * Listener des GpsListener: bekommt jeden besseren Standort und die Meldung, dass GPS abgeschaltet ist.
 */
public interface InterfaceLocationFixListener {

    /**
     * @param location der neue beste Standort
     */
    void betterLocationAvailable(Location location);

    /**
     * Der GPS-Provider ist abgeschaltet (oder es gibt keinen LocationManager).
     */
    void gpsProviderDisabled();
}
