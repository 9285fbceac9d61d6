package de.zalderen.fast_connections.model.firmware;

/**
 * Eine Datei aus einem import-Element der Update-Liste (FirmwareUpdateParser): Download-URL, Format
 * und Geraetetyp, damit sie nach der Installation importiert werden kann.
 */
public class FirmwareImportFile {

    private final String url;
    private final String format;
    private final String type;

    public FirmwareImportFile(String url, String format, String type) {
        this.url = url;
        this.format = format;
        this.type = type;
    }
}
