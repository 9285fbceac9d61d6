/*
 * Exports one fixed interval measurement and reads the results back. The xlsx bytes are unzipped
 * and their XML parsed with regular expressions into a map of sheet-and-cell keys. The pdf is
 * loaded with PDFBox and its text extracted, and the XML upload is checked as a plain string. The
 * @Before method sets every field the exports show. Each workbook test then only switches the
 * pressure and temperature scale modes through sheets, so the expected texts all follow from the
 * pressures 1000, 1500 and 2250 and the temperatures 15, 20 and 25. Locale.GERMANY makes the
 * decimal separator a comma.
 */
package de.zalderen.drulo.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.steema.teechart.drawing.Image;

import de.zalderen.fast_connections.model.DateUtils;
import de.zalderen.fast_connections.model.XmlExporterDruloMeasurement;
import de.zalderen.fast_connections.model.ioDevices.drulo.DruloMeasurementZKM;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * What the exported files hold: the cells of the xlsx in each scaling of the chart (mbar, bar,
 * psi, metre; °C, °F), the zoomed clipping, the text and chart picture of the pdf, and the info
 * texts of the XML upload.
 */
@RunWith(RobolectricTestRunner.class)
public class ExportFormatCreatorTest {

    private Context context;
    private DruloMeasurementZKM measurement;

    @Before
    public void measurement() {
        // The DateUtils singleton gets the Robolectric application as its context before any
        // export in the test is called.
        context = RuntimeEnvironment.getApplication();
        DateUtils.getInstance().setContext(context);
        measurement = new DruloMeasurementZKM("DRULO 4711_7392_1", "Pool Nord", "DRULO 4711", 1, 3, 0, 8, 3120);
        measurement.setStartTime(1700000000000L);
        measurement.setEndTime(1700000120000L);
        measurement.setIntervalTime(60);
        measurement.setTemperatureSaved(true);
        // These are three pressure values, one per 60 s interval, across the 120000 ms between
        // start and end time. The workbook reports their count 3 at 1!B8, and the start and end
        // pressure equal the first and last value.
        measurement.setMeasurementVaues(new int[]{1000, 1500, 2250});
        measurement.setTemperatureValues(new int[]{15, 20, 25});
        measurement.setPressureStart(1000);
        measurement.setPressureEnd(2250);
        measurement.setShowPressureCurve(true);
        measurement.setShowTemperatureCurve(true);
        measurement.setInfoCustomerName("Stadtwerke");
        measurement.setInfoPipeMaterial("PE 100");
    }

    @Test
    public void workbookCellsFollowTheChartScaling() throws Exception {
        // Mode 100 scales pressure to bar and mode 20 keeps °C. 1000 mbar becomes "1,000" with
        // three decimals, while °C values keep their integer form, "25".
        Map<String, String> bar = sheets(100, 20, null);
        assertEquals("DRULO 4711", bar.get("1!B3"));
        assertEquals("Stadtwerke", bar.get("1!B15"));
        assertEquals("PE 100", bar.get("1!B21"));
        assertEquals("3", bar.get("1!B8"));
        assertEquals("1,000 bar", bar.get("1!B10"));
        assertEquals("2,250 bar", bar.get("1!B11"));
        assertEquals("Pressure / bar", bar.get("2!B1"));
        assertEquals("1,000", bar.get("2!B2"));
        assertEquals("2,250", bar.get("2!B4"));
        assertEquals("Temperature / °C", bar.get("3!B1"));
        assertEquals("25", bar.get("3!B4"));

        // Mode 110 leaves pressure in mbar, so the middle value 1500 shows unchanged with three
        // decimals.
        assertEquals("1500,000", sheets(110, 20, null).get("2!B3"));
        // 1000 mbar = 14.504 psi = 10.197 m water column
        Map<String, String> psi = sheets(120, 30, null);
        assertEquals("14,504", psi.get("2!B2"));
        assertEquals("Temperature / °F", psi.get("3!B1"));
        // Mode 30 converts to °F with two decimals: 15 × 9/5 + 32 = 59, and 25 °C gives 77.
        assertEquals("59,00", psi.get("3!B2"));
        assertEquals("77,00", psi.get("3!B4"));
        assertEquals("10,197", sheets(150, 20, null).get("2!B2"));
    }

    @Test
    public void workbookOfAZoomHoldsTheClippingOnly() throws Exception {
        // The clipping covers the second and third values only, from 60000 ms to 120000 ms after
        // the start. The count therefore drops to 2.
        MeasurementChartZoomInfo zoom = new MeasurementChartZoomInfo(1, 2, 2250, 1500, 1700000060000L, 1700000120000L);
        Map<String, String> cells = sheets(110, 20, zoom);
        assertEquals("2", cells.get("1!B8"));
        assertEquals("1500,000 mbar", cells.get("1!B10"));
        // 750 is 2250 − 1500, the difference between the clipping's last and first pressure, in
        // mbar because of mode 110.
        assertEquals("750,000 mbar", cells.get("1!B12"));
        assertEquals("1500,000", cells.get("2!B2"));
        assertEquals("2250,000", cells.get("2!B3"));
        // Row 1 is the header, so rows 2 and 3 hold the clipping. The first value, 1000, lies
        // outside it and leaves no row 4.
        assertFalse(cells.containsKey("2!B4"));
    }

    @Test
    public void pdfHoldsTheParametersAndTheChart() throws Exception {
        measurement.setChartScaleModePressure(100);
        File pdf = File.createTempFile("export", ".pdf");
        // A blank bitmap is passed as the chart. The test checks only that an image lands in the
        // pdf, not what it shows.
        Image chart = new Image(Bitmap.createBitmap(248, 175, Bitmap.Config.ARGB_8888));
        assertTrue(ExportFormatCreator.getPdfFromDruloMeasurement(context, Locale.GERMANY, pdf, measurement, chart, null));
        PDDocument document = PDDocument.load(pdf);
        try {
            assertEquals(2, document.getNumberOfPages());
            String text = new PDFTextStripper().getText(document);
            assertTrue(text, text.contains("Interval measurement (ZKM): Pool Nord"));
            assertTrue(text, text.contains("DRULO 4711"));
            assertTrue(text, text.contains("Stadtwerke"));
            // Pressure mode 100 is set above, so the end pressure 2250 mbar appears as "2,250 bar"
            // in German number format.
            assertTrue(text, text.contains("2,250 bar"));
            // Page index 1 is the second page; its resources must name at least one XObject, which
            // the chart image becomes.
            assertTrue(document.getPage(1).getResources().getXObjectNames().iterator().hasNext());
        } finally {
            // Closing in finally releases the loaded document even when an assertion above fails.
            document.close();
        }
    }

    @Test
    public void xmlUploadHoldsThePipeMaterial() throws Exception {
        measurement.setInfoMeasuringPoint("Schacht 3");
        String xml = XmlExporterDruloMeasurement.getInstance().writeListToXmlString(measurement);
        assertTrue(xml, xml.contains("<MeasuringPoint>Schacht 3</MeasuringPoint>"));
        assertTrue(xml, xml.contains("<PipeMaterial>PE 100</PipeMaterial>"));
    }

    /** Exports the workbook in these scalings and returns its cells as "sheet!A1" -> text. */
    private Map<String, String> sheets(int pressureMode, int temperatureMode, MeasurementChartZoomInfo zoom) throws IOException {
        // Both modes are stored on the shared measurement, so they also hold for any later export
        // within the same test.
        measurement.setChartScaleModePressure(pressureMode);
        measurement.setChartScaleModeTemperature(temperatureMode);
        byte[] xlsx = ExportFormatCreator.getExcelFileFromDruloMeasurement(context, Locale.GERMANY, measurement, zoom);
        Map<String, String> parts = new HashMap<>();
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(xlsx));
        // Every zip entry is read into a string keyed by its path, e.g. xl/sharedStrings.xml or
        // xl/worksheets/sheet2.xml. getNextEntry moves on once read has drained the current entry.
        for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
            parts.put(entry.getName(), new String(read(zip), "UTF-8"));
        }
        List<String> shared = new ArrayList<>();
        // Shared strings are collected in file order, so list index n is the string that a t="s"
        // cell with value n refers to. Only plain <si><t> items match.
        Matcher s = Pattern.compile("<si><t[^>]*>(.*?)</t></si>").matcher(parts.get("xl/sharedStrings.xml"));
        while (s.find()) {
            // &amp; is replaced last, so an escaped "&amp;lt;" becomes the text "&lt;" rather than
            // "<".
            shared.add(s.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&"));
        }
        Map<String, String> cells = new HashMap<>();
        // Sheets are read from number 1 up to the first missing number. A workbook with sheet1 to
        // sheet3 yields keys 1!…, 2!… and 3!….
        for (int sheet = 1; parts.containsKey("xl/worksheets/sheet" + sheet + ".xml"); sheet++) {
            Matcher c = Pattern.compile("<c r=\"([A-Z]+[0-9]+)\"([^>]*)><v>([^<]*)</v></c>").matcher(parts.get("xl/worksheets/sheet" + sheet + ".xml"));
            while (c.find()) {
                // A t="s" cell holds an index into the shared strings; any other matched cell
                // holds its literal value. Cells without a <v> directly inside, such as inline
                // strings or formulas, do not match and are absent from the map.
                cells.put(sheet + "!" + c.group(1), c.group(2).contains("t=\"s\"") ? shared.get(Integer.parseInt(c.group(3))) : c.group(3));
            }
        }
        return cells;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // read returns -1 at the end of the current zip entry, which ends the loop. A zero result
        // cannot occur with this non-empty buffer.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
