/*
 * Holds where and how data for a network is sent to a server: host name, script path, local and
 * destination ports, a transmission protocol code and joomlaId. The network ID is fixed at
 * construction, since only the other fields have setters.
 */
package de.zalderen.fast_connections.model.ioDevices.nm;

public class ServerSettings {

   private String networkID;
   private String hostname;
   private int localPort;
   private int destinationPort;

   private String scriptPath;
   private int transmissionProtocol;
   private int joomlaId;

   /**
    * Protocol codes meant for setTransmissionProtocol; neither that setter nor the constructors
    * check that the value is one of them.
    */
   public static final int TRANSMISSION_POTOKOLL_HTTP = 1;
   public static final int TRANSMISSION_POTOKOLL_FTP = 2;
   public static final int TRANSMISSION_POTOKOLL_SMTP = 3;

   /**
    * Defaults used by the constructor that takes only a network ID.
    */
   public static final int DEFAULT_LOCAL_PORT = 0;
   public static final int DEFAULT_REMOTE_PORT = 80;

   /**
    * Starts with an empty host name and script path, local port 0, destination port 80, HTTP and
    * joomlaId 0.
    */
   public ServerSettings(String networkID) {
      this.networkID = networkID;

      hostname = "";
      localPort = DEFAULT_LOCAL_PORT;
      destinationPort = DEFAULT_REMOTE_PORT;
      scriptPath = "";
      transmissionProtocol = TRANSMISSION_POTOKOLL_HTTP;
      joomlaId = 0;
   }

   public ServerSettings(String networkID, String hostname, String scriptPath, int joomlaId, int localPort, int destinationPort, int transmissionProtocol) {
      super();

      this.networkID = networkID;
      this.hostname = hostname;
      this.localPort = localPort;
      this.destinationPort = destinationPort;
      this.scriptPath = scriptPath;
      this.transmissionProtocol = transmissionProtocol;
      this.joomlaId = joomlaId;
   }

   /**
    * Copies field by field. All fields are strings or ints, so later changes to either object do
    * not affect the other.
    */
   public ServerSettings(ServerSettings s) {
      super();

      this.networkID = s.getNetworkID();
      this.hostname = s.getHostname();
      this.localPort = s.getLocalPort();
      this.destinationPort = s.getDestinationPort();
      this.scriptPath = s.getScriptPath();
      this.transmissionProtocol = s.getTransmissionProtocol();
      this.joomlaId = s.getJoomlaId();
   }

   public String getNetworkID() {
      return networkID;
   }

   public String getHostname() {
      return hostname;
   }

   public void setHostname(String hostname) {
      this.hostname = hostname;
   }

   public int getLocalPort() {
      return localPort;
   }

   public void setLocalPort(int localPort) {
      this.localPort = localPort;
   }

   public int getDestinationPort() {
      return destinationPort;
   }

   public void setDestinationPort(int destinationPort) {
      this.destinationPort = destinationPort;
   }

   public String getScriptPath() {
      return scriptPath;
   }

   public void setScriptPath(String scriptPath) {
      this.scriptPath = scriptPath;
   }

   /**
    * Returns how can be transmitted to the server please use the constants TRANSMISSION_POTOKOLL_HTTP , TRANSMISSION_POTOKOLL_FTP, or TRANSMISSION_POTOKOLL_SMTP  
    * @return
    */
   public int getTransmissionProtocol() {
      return transmissionProtocol;
   }

   public void setTransmissionProtocol(int transmissionProtocol) {
      this.transmissionProtocol = transmissionProtocol;
   }

   public int getJoomlaId() {
      return joomlaId;
   }

   public void setJoomlaId(int jommlaId) {
      this.joomlaId = jommlaId;
   }

}
