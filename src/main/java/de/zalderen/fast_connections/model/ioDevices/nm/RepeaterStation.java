/*
 * A network device that adds no state of its own; both constructors only pass their arguments on
 * to NetworkDevice.
 */
package de.zalderen.fast_connections.model.ioDevices.nm;

public class RepeaterStation extends NetworkDevice {

   public RepeaterStation(String networkID, String networkDeviceID) {
      super(networkID, networkDeviceID);

   }

   public RepeaterStation(NetworkDevice device, String networkDeviceID) {
      super(device, networkDeviceID);
   }

}
