package de.zalderen.drulo.standin;

import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the firmware update server: the update list the app fetches from
 * DruloFirmwareUpdateActivity.NETWORK_DOWNLOAD_URI_DRULO (in the format FirmwareUpdateParser reads,
 * with its "vesion" spelling) and the firmware files the list names, served by
 * {@link LocalHttpServer}. The files are small images generated from the entry's version; the
 * last two bytes of each file hold that version × 100, big-endian, which the Drulo stand-in
 * (DruloDevice) reports after it installed the file. Any other path answers 404. Point the app at it with
 * {@code System.setProperty("drulo.firmwareListUrl", firmwareServer.getListUrl())}.
 */
public class FirmwareServer {

    public static final String LIST_PATH = "/Firmware/Drulo/updateFileDrulo.xml";
    public static final String FILE_FOLDER = "/Firmware/Drulo/files/";

    /** One update element of the list, with its firmware file. */
    public static final class Update {
        public final String type;
        public final String state;
        public final String versionString;
        /** versionString × 100, as the list's vesion element and the file's last two bytes hold it. */
        public final int version;
        public final String fileName;
        public final byte[] image;
        String date = "24.09.2014 15:58";
        String swMin = "1.00";
        String swMax = "*";
        String hwMin = "*";
        String hwMax = "*";

        Update(String type, String state, String versionString, int imageSize) {
            this.type = type;
            this.state = state;
            this.versionString = versionString;
            this.fileName = type + "_" + state + "_" + versionString + ".bin";
            this.image = new byte[imageSize];
            new Random(versionString.hashCode() * 31L + state.hashCode()).nextBytes(image);
            this.version = Math.round(Float.parseFloat(versionString) * 100);
            image[imageSize - 2] = (byte) (version >> 8);
            image[imageSize - 1] = (byte) version;
        }

        /** Date attribute as the parser reads it, "dd.MM.yyyy HH:mm"; it also makes the app's firmware ID. */
        public Update date(String date) {
            this.date = date;
            return this;
        }

        /** Software range of the devices this update is for ("*" = open). */
        public Update software(String min, String max) {
            swMin = min;
            swMax = max;
            return this;
        }

        /** Hardware range of the devices this update is for ("*" = open). */
        public Update hardware(String min, String max) {
            hwMin = min;
            hwMax = max;
            return this;
        }
    }

    private final LocalHttpServer http;
    private final List<Update> updates = new CopyOnWriteArrayList<>();

    public FirmwareServer(LocalHttpServer http) {
        this.http = http;
        http.route(LIST_PATH, request -> LocalHttpServer.Response.text(listXml()));
    }

    /** The URL of the update list on this server. */
    public String getListUrl() {
        return http.url(LIST_PATH);
    }

    /**
     * Adds an update to the list and serves its generated firmware file.
     *
     * @param type          device class, "DRULO" for the logger
     * @param state         STABLE, TEST or DEPRECATED
     * @param versionString the version the device reports after the update, e.g. "2.03"
     * @param imageSize     size of the generated firmware file in bytes
     */
    public Update addUpdate(String type, String state, String versionString, int imageSize) {
        final Update update = new Update(type, state, versionString, imageSize);
        updates.add(update);
        http.route(FILE_FOLDER + update.fileName, request -> LocalHttpServer.Response.bytes(update.image));
        return update;
    }

    /** The list as the server answers it. */
    public String listXml() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<updates>\n");
        for (Update u : updates) {
            sb.append(" <update type=\"").append(u.type).append("\" state=\"").append(u.state)
                    .append("\" date=\"").append(u.date).append("\" cpu=\"1\">\n")
                    .append("  <vesion>").append(u.version).append("</vesion>\n")
                    .append("  <vesionString>").append(u.versionString).append("</vesionString>\n")
                    .append("  <targetSwVersion minVersion=\"").append(u.swMin).append("\" maxVersion=\"").append(u.swMax).append("\"/>\n")
                    .append("  <targetHwVersion minVersion=\"").append(u.hwMin).append("\" maxVersion=\"").append(u.hwMax).append("\"/>\n")
                    .append("  <description>").append(u.type).append(' ').append(u.versionString).append(' ').append(u.state).append("</description>\n")
                    .append("  <infoUrl title=\"Release notes\">").append(http.url(FILE_FOLDER + "notes.html")).append("</infoUrl>\n")
                    .append("  <downloadUrl type=\"bin\" format=\"raw\">").append(http.url(FILE_FOLDER + u.fileName)).append("</downloadUrl>\n")
                    .append("  <appVersion minVersion=\"1\" maxVersion=\"999\"/>\n")
                    .append(" </update>\n");
        }
        sb.append(" <import type=\"DRULO\"><downloadUrl format=\"xml\">")
                .append(http.url(FILE_FOLDER + "languages.xml")).append("</downloadUrl></import>\n</updates>\n");
        return sb.toString();
    }

}
