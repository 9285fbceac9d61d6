/*
 * JUnit tests of the FirmwareUpdateParser singleton, which turns an update list XML string into
 * FirmwareUpdate objects. It filters them by the allowed types and states and collects import
 * entries into a list kept across calls. Because that list outlives each parse and each test,
 * setUp clears it first. The helpers build update elements from parts so each entry can vary a
 * single field.
 */
package de.zalderen.fast_connections.model.firmware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The rules of the update list: required fields, wildcards and defaults, the type/state filter and
 * the import files.
 */
public class FirmwareUpdateParserTest {

    private static final List<String> DRULO = Collections.singletonList("DRULO");
    private static final List<String> STABLE = Collections.singletonList("STABLE");

    private final FirmwareUpdateParser parser = FirmwareUpdateParser.getInstance();

    @Before
    public void setUp() {
        parser.clearFirmwareImportFileList();
    }

    /**
     * date is spliced in as raw attribute text with its leading space, or empty to drop the
     * attribute, and a null version leaves out the vesion element. sw and hw are attribute strings
     * for the two target ranges, and tail adds elements just before the closing tag.
     */
    private static String update(String type, String state, String date, String version, String sw, String hw, String tail) {
        return "<update type=\"" + type + "\" state=\"" + state + "\"" + date + ">"
                + (version == null ? "" : "<vesion>" + version + "</vesion>") + "<vesionString>1.23</vesionString>"
                + "<targetSwVersion " + sw + "/><targetHwVersion " + hw + "/>"
                + "<description>d</description><infoUrl title=\"t\">i</infoUrl>"
                + "<downloadUrl type=\"bin\" format=\"raw\">http://127.0.0.1/f.bin</downloadUrl>" + tail + "</update>";
    }

    private static String entry(String state, String date) {
        // A DRULO entry of the given state with version 12, software range 1.00 to 2.50 and both
        // hardware bounds as wildcards.
        return update("DRULO", state, " date=\"" + date + "\"", "12", "minVersion=\"1.00\" maxVersion=\"2.50\"",
                "minVersion=\"*\" maxVersion=\"*\"", "");
    }

    @Test
    public void entriesMissingARequiredFieldAreDropped() throws Exception {
        String date = " date=\"24.09.2014 15:58\"";
        String range = "minVersion=\"1.00\" maxVersion=\"*\"";
        String xml = "<updates>"
                + update("DRULO", "STABLE", date, "12", range, range, "<appVersion minVersion=\"2\" maxVersion=\"9\"/>")
                + update("DRULO", "STABLE", date, null, range, range, "")                    // no vesion
                + update("DRULO", "STABLE", date, "1.5", range, range, "")                   // vesion not an integer
                + update("DRULO", "STABLE", "", "12", range, range, "")                       // no date
                + update("DRULO", "STABLE", " date=\"2014-09-24\"", "12", range, range, "")  // other date format
                + update("DRULO", "STABLE", date, "12", "maxVersion=\"*\"", range, "")        // bound missing
                + update("DRULO", "STABLE", date, "12", range, range, "<appVersion minVersion=\"1\"/>") // half app range
                + "</updates>";

        // Of the seven entries only the first survives; each other one lacks or breaks a single
        // field, as marked beside it.
        List<FirmwareUpdate> updates = parser.parseXmlUpdateFile(xml, DRULO, STABLE);

        assertEquals(1, updates.size());
        FirmwareUpdate u = updates.get(0);
        assertEquals(12, u.getVersion());
        assertEquals("1.23", u.getVersionString());
        // The app range 2 to 9 comes from the appVersion element of the surviving entry.
        assertEquals(2, u.getMinAppVersion());
        assertEquals(9, u.getMaxAppVersion());
        assertEquals("http://127.0.0.1/f.bin", u.getDownloadUrl());
    }

    @Test
    public void wildcardsAndMissingAttributesTakeTheDefaults() throws Exception {
        String xml = "<updates>" + update("DRULO", "STABLE", " date=\"24.09.2014 15:58\"", "12",
                "minVersion=\"*\" maxVersion=\"2.50\"", "minVersion=\"1.10\" maxVersion=\"*\"", "") + "</updates>";

        FirmwareUpdate u = parser.parseXmlUpdateFile(xml, DRULO, STABLE).get(0);

        // A "*" lower bound becomes 1.0 and a "*" upper bound becomes 999.
        assertEquals(1.0f, u.getMinTargetSwVersion(), 0f);
        assertEquals(2.5f, u.getMaxTargetSwVersion(), 0f);
        assertEquals(1.1f, u.getMinTargetHwVersion(), 0f);
        assertEquals(999f, u.getMaxTargetHwVersion(), 0f);
        assertEquals(1, u.getCpuNumber());          // no cpu attribute
        assertEquals(1, u.getMinAppVersion());      // no appVersion element
        assertEquals(999, u.getMaxAppVersion());
    }

    @Test
    public void onlyTheAskedTypesAndStatesArePassedAndImportsCollected() throws Exception {
        String xml = "<updates>"
                + entry("STABLE", "24.09.2014 15:58") + entry("TEST", "25.09.2014 15:58") + entry("DEPRECATED", "26.09.2014 15:58")
                + update("SM", "STABLE", " date=\"27.09.2014 15:58\"", "12", "minVersion=\"*\" maxVersion=\"*\"", "minVersion=\"*\" maxVersion=\"*\"", "")
                + "<import type=\"DRULO\"><downloadUrl format=\"xml\">http://127.0.0.1/l.xml</downloadUrl></import>"
                + "<import type=\"SM\"><downloadUrl format=\"xml\">http://127.0.0.1/s.xml</downloadUrl></import>"
                + "</updates>";

        // Of the three DRULO entries only STABLE matches and the SM entry fails the type filter;
        // the import list likewise keeps only the DRULO import.
        assertEquals(1, parser.parseXmlUpdateFile(xml, DRULO, STABLE).size());
        assertEquals(1, parser.getFirmwareImportFiles().size());
        // service mode asks for all three states; the import list grows until it is cleared
        List<FirmwareUpdate> all = parser.parseXmlUpdateFile(xml, DRULO, Arrays.asList("STABLE", "TEST", "DEPRECATED"));
        assertEquals(3, all.size());
        assertEquals("DEPRECATED", all.get(2).getUpdateState());
        // The second parse adds the DRULO import again, so the list now holds 2 entries taken from
        // the same element.
        assertEquals(2, parser.getFirmwareImportFiles().size());
        parser.clearFirmwareImportFileList();
        assertFalse(parser.hasFirmwareImportFiles());

        // A type list that matches nothing gives an empty list, while an empty state list gives
        // null instead.
        assertTrue(parser.parseXmlUpdateFile(xml, Collections.singletonList("AZ"), STABLE).isEmpty());
        assertNull(parser.parseXmlUpdateFile(xml, DRULO, Collections.<String>emptyList()));
    }
}
