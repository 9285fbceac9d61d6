/*
 * Extends the network device with the mobile data access settings (APN name, user and password), a
 * SIM card PIN and the server upload settings. Both constructors leave the strings empty and the
 * server settings at their defaults unless they copy from another master.
 */
package de.zalderen.fast_connections.model.ioDevices.nm;

public class NetworkMaster extends NetworkDevice {

   private String apnAccessPointName;
   private String apnPassword;
   private String apnUser;

   private String simCardPin;

   private ServerSettings serverSettings;

   public NetworkMaster(String networkID, String networkDeviceID) {
      super(networkID, networkDeviceID);

      apnAccessPointName = "";
      apnPassword = "";
      apnUser = "";

      simCardPin = "";

      serverSettings = new ServerSettings(networkID);

   }

   /**
    * Copying from a master duplicates its ServerSettings, so the new master can change them
    * without touching the source. Any other device type gets the same defaults as a new master.
    */
   public NetworkMaster(NetworkDevice device, String networkDeviceID) {
      super(device, networkDeviceID);

      if (device instanceof NetworkMaster) {
         // device ist schon ein Master
         NetworkMaster master = (NetworkMaster) device;

         apnAccessPointName = master.getApnAccessPointName();
         apnPassword = master.getApnPassword();
         apnUser = master.getApnUser();
         simCardPin = master.getSimCardPin();
         serverSettings = new ServerSettings(master.getServerSettings());

      }else{
         apnAccessPointName = "";
         apnPassword = "";
         apnUser = "";
         simCardPin = "";
         // Uses the network ID that the super constructor already took from the source device.
         serverSettings = new ServerSettings(getNetworkID());
      }

   }

   public String getApnAccessPointName() {
      return apnAccessPointName;
   }

   public void setApnAccessPointName(String apnAccessPointName) {
      this.apnAccessPointName = apnAccessPointName;
   }

   public String getApnPassword() {
      return apnPassword;
   }

   public void setApnPassword(String apnPassword) {
      this.apnPassword = apnPassword;
   }

   public String getApnUser() {
      return apnUser;
   }

   public void setApnUser(String apnUser) {
      this.apnUser = apnUser;
   }

   public String getSimCardPin() {
      return simCardPin;
   }

   public void setSimCardPin(String simCardPin) {
      this.simCardPin = simCardPin;
   }

   public ServerSettings getServerSettings() {
      return serverSettings;
   }

   public void setServerSettings(ServerSettings serverSettings) {
      this.serverSettings = serverSettings;
   }

}
