/*
 * Turns one pressure-logger measurement into export files: an .xlsx workbook returned as bytes, a
 * two-page PDF written to a file or to a caller's stream, and a PNG chart image shared as a
 * FileProvider Uri. The ZKM and EKM measurement types each get one Excel builder and two PDF
 * builders. Each builder reads the measurement's getters and the optional
 * MeasurementChartZoomInfo; an active zoom replaces times, value count, pressure extremes and the
 * exported index range with the zoom window's values. Exceptions are caught inside the builders
 * and reported only as a null byte array or a false result. The PDF builders can draw a chart
 * Image loaded through loadImageForExport, and the small private helpers supply creator text and
 * quiet closing.
 */
package de.zalderen.drulo.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;

import com.independentsoft.office.spreadsheet.Cell;
import com.independentsoft.office.spreadsheet.Font;
import com.independentsoft.office.spreadsheet.MergedCell;
import com.independentsoft.office.spreadsheet.Workbook;
import com.independentsoft.office.spreadsheet.Worksheet;
import com.independentsoft.office.spreadsheet.styles.CellFormat;
import com.pdfjet.A4;
import com.pdfjet.Align;
import com.pdfjet.Dimension;
import com.pdfjet.Field;
import com.pdfjet.Form;
import com.pdfjet.PDF;
import com.pdfjet.Page;
import com.pdfjet.Paragraph;
import com.pdfjet.TextColumn;
import com.pdfjet.TextLine;
import com.steema.teechart.drawing.Image;

import de.zalderen.drulo.R;
import de.zalderen.fast_connections.model.DateUtils;
import de.zalderen.fast_connections.model.MyApplication;
import de.zalderen.fast_connections.model.Utility;
import de.zalderen.fast_connections.model.ioDevices.drulo.DruloMeasurementEKM;
import de.zalderen.fast_connections.model.ioDevices.drulo.DruloMeasurementZKM;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * All members shown here are static, so the class is used only through its static methods. The
 * calls to formatPreassureValue, formatLatitude, formatAltitude, formatMeasureDuration,
 * formatMeasurementIntervalTime and getFormatedString carry no qualifier and sit in static
 * methods, so they must be static members of this class or of DruloMeasurementValueFormater.
 */
public abstract class ExportFormatCreator extends DruloMeasurementValueFormater {

    /**
     * File name suffixes. FILE_ENDING_PNG names the saved chart images, and FILE_ENDING_PROVIDER
     * is appended to the package name to build the FileProvider authority in saveImageForExport,
     * so it must match the authority the provider is registered under.
     */
    public static final String FILE_ENDING_XML = ".xml";
    public static final String FILE_ENDING_PROVIDER = ".provider";
    public static final String FILE_ENDING_PDF = ".pdf";
    public static final String FILE_ENDING_EXCEL = ".xlsx";
    public static final String FILE_ENDING_PNG = ".png";

    /**
     * Fixed landscape pixel sizes. Fields declared in an interface are implicitly public static
     * final, so these act as constants read as PageSizeLandscapeA4.width. Width exceeds height in
     * both, and the A5 width equals the A4 height.
     */
    public interface PageSizeLandscapeA4 {
        int width = 1754;
        int height = 1240;
    }
    public interface PageSizeLandscapeA5 {
        int width = 1240;
        int height = 874;
    }


    /**
     * Builds the ZKM workbook in memory and returns its bytes. It returns null when
     * getMeasurementVaues() is null or when any step throws, and the exception is discarded. The
     * sheets are added in the order parameters, pressure, then temperature, and the temperature
     * sheet exists only when the measurement shows its temperature curve. Worksheet.set takes the
     * column first and the row second: the title at (1,1) lies in the merged range A1:F1, labels
     * go in column 1 and values in column 2.
     */
    @Nullable
    public static byte[] getExcelFileFromDruloMeasurement(@NonNull Context applicationContext, @NonNull Locale locale,DruloMeasurementZKM druloMeasurement, MeasurementChartZoomInfo chartZoomInfo) {

        // Stays null unless the value loop runs to its end and getBytes succeeds. Callers get no
        // other sign that the export failed.
        byte[] bytes=null;

        try {
            Workbook workbook = new Workbook();

            // The same title string is read back through workbook.getTitle() for the merged title
            // cell below, so the metadata title and the visible title always match.
            workbook.setTitle(Utility.getStringValue(applicationContext, R.string.zkm_measurement) + ": " + druloMeasurement.getMeasurementName());
            workbook.setCreated(new Date());
            // getPackageInfo returns an empty string when package data cannot be read, so the
            // creator text then ends with "| " and nothing after it.
            workbook.setCreator(Build.MANUFACTURER + " / " + Build.MODEL + " | " + getPackageInfo());
            workbook.setSubject(druloMeasurement.getDruloDeviceName());

            // Three cell formats are built: 22-point bold Arial for the title, 18-point bold
            // italic Arial for section headings, and bold default-size text for labels. Each
            // format gets a freshly created Font rather than a mutated copy of the previous one,
            // so earlier formats keep their settings whatever CellFormat.setFont does with the
            // instance.
            Font defaultFont = new Font();
            defaultFont.setSize(22);
            defaultFont.setName("Arial");
            defaultFont.setBold(true);
            CellFormat titleFormat = new CellFormat();
            titleFormat.setFont(defaultFont);

            defaultFont = new Font();
            defaultFont.setSize(18);
            defaultFont.setName("Arial");
            defaultFont.setBold(true);
            defaultFont.setItalic(true);
            CellFormat subTitleFormat = new CellFormat();
            subTitleFormat.setFont(defaultFont);

            defaultFont = new Font();
            defaultFont.setBold(true);
            CellFormat labelFormat = new CellFormat();
            labelFormat.setFont(defaultFont);

            // Sheets are appended in this order, so the parameter sheet comes first in the
            // workbook's sheet list and the value sheets follow it.
            Worksheet workSheetParameters = new Worksheet(Utility.getStringValue(applicationContext, R.string.excel_worksheet_measurement_parameter));
            workbook.getSheets().add(workSheetParameters);

            Worksheet workSheetPressureValues = new Worksheet(Utility.getStringValue(applicationContext, R.string.excel_worksheet_measurement_pressure));
            workbook.getSheets().add(workSheetPressureValues);

            // Stays null when the temperature curve is hidden. Every later temperature write
            // checks this reference, so a null sheet skips all temperature output.
            Worksheet workSheetTemperatureValues = null;
            if (druloMeasurement.isShowTemperatureCurve()) {
                workSheetTemperatureValues = new Worksheet(Utility.getStringValue(applicationContext, R.string.excel_worksheet_measurement_temperature));
                workbook.getSheets().add(workSheetTemperatureValues);
            }

            // Row 1 columns A to F form one merged cell. Its content comes from the cell at column
            // 1, row 1, so the long title can span the merged width.
            MergedCell mergedCellTitle = new MergedCell("A1:F1");
            workSheetParameters.getMergedCells().add(mergedCellTitle);

            Cell cellTitle = new Cell(workbook.getTitle());
            cellTitle.setFormat(titleFormat);
            workSheetParameters.set(1, 1, cellTitle);

            // The parameter sheet layout is: heading in row 2, parameters in rows 3 to 12, row 13
            // blank, info heading in row 14, info fields in rows 15 to 23, row 24 blank, position
            // heading in row 25 and GPS fields in rows 26 to 30.
            Cell cellSubTitleParameters = new Cell(Utility.getStringValue(applicationContext, R.string.parameter_label_no_colon));
            cellSubTitleParameters.setFormat(subTitleFormat);
            workSheetParameters.set(1, 2, cellSubTitleParameters);

            // Each block writes a bold label in column 1 of its row and the plain value in column
            // 2 of the same row.
            Cell cellLabelDruloName = new Cell(Utility.getStringValue(applicationContext, R.string.preasure_logger));
            cellLabelDruloName.setFormat(labelFormat);
            workSheetParameters.set(1, 3, cellLabelDruloName);
            workSheetParameters.set(2, 3, new Cell(druloMeasurement.getDruloDeviceName()));

            Cell cellLabelStartTime = new Cell(Utility.getStringValue(applicationContext, R.string.start_time_label));
            cellLabelStartTime.setFormat(labelFormat);
            workSheetParameters.set(1, 4, cellLabelStartTime);
            // The zoom test is repeated for each row that depends on it. A null chartZoomInfo, or
            // one that is not active, always falls back to the whole measurement.
            if (chartZoomInfo != null && chartZoomInfo.isZoomActive()) {
                workSheetParameters.set(2, 4, new Cell(DateUtils.getInstance().formatDateTime(chartZoomInfo.getStartTime())));
            } else {
                workSheetParameters.set(2, 4, new Cell(DateUtils.getInstance().formatDateTime(druloMeasurement.getStartTime())));
            }


            // The end time follows the same rule: the zoom window's end time when zoom is active,
            // otherwise the measurement's end time.
            Cell cellLabelEndTime = new Cell(Utility.getStringValue(applicationContext, R.string.end_time_label));
            cellLabelEndTime.setFormat(labelFormat);
            workSheetParameters.set(1, 5, cellLabelEndTime);
            if (chartZoomInfo != null && chartZoomInfo.isZoomActive()) {
                workSheetParameters.set(2, 5, new Cell(DateUtils.getInstance().formatDateTime(chartZoomInfo.getEndTime())));
            } else {
                workSheetParameters.set(2, 5, new Cell(DateUtils.getInstance().formatDateTime(druloMeasurement.getEndTime())));
            }

            // formatMeasureDuration receives the same start and end pair as rows 4 and 5. The
            // duration therefore always describes the time span shown above it.
            Cell cellLabelMeasureDuration = new Cell(Utility.getStringValue(applicationContext, R.string.measurement_duration_label));
            cellLabelMeasureDuration.setFormat(labelFormat);
            workSheetParameters.set(1, 6, cellLabelMeasureDuration);
            if (chartZoomInfo != null && chartZoomInfo.isZoomActive()) {
                workSheetParameters.set(2, 6, new Cell(formatMeasureDuration(applicationContext, chartZoomInfo.getStartTime(), chartZoomInfo.getEndTime())));
            } else {
                workSheetParameters.set(2, 6, new Cell(formatMeasureDuration(applicationContext, druloMeasurement.getStartTime(), druloMeasurement.getEndTime())));
            }


            // The interval row is never changed by zoom.
            Cell cellLabelInterval = new Cell(Utility.getStringValue(applicationContext, R.string.interval_time_label));
            cellLabelInterval.setFormat(labelFormat);
            workSheetParameters.set(1, 7, cellLabelInterval);
            // The raw interval passes through Utility.getRealTimeInSecondsFrom2000 before it is
            // formatted. The value loop later uses the same raw interval, multiplied by 1000, as
            // the time step between rows.
            workSheetParameters.set(2, 7, new Cell(formatMeasurementIntervalTime(locale, Utility.getRealTimeInSecondsFrom2000(druloMeasurement.getIntervalTime()))));

            Cell cellLabelCountValues = new Cell(Utility.getStringValue(applicationContext, R.string.measurement_values_count));
            cellLabelCountValues.setFormat(labelFormat);
            workSheetParameters.set(1, 8, cellLabelCountValues);
            if (chartZoomInfo != null && chartZoomInfo.isZoomActive()) {
                // A locale-aware %d gives the count. With zoom active it is the zoom window's
                // value count; otherwise it is the measurement's stored count.
                workSheetParameters.set(2, 8, new Cell(String.format(locale, "%d", chartZoomInfo.getValueCount())));
            } else {
                workSheetParameters.set(2, 8, new Cell(String.format(locale, "%d", druloMeasurement.getMeasuredValuesCount())));
            }

            Cell cellLabelBatteryVoltage = new Cell(Utility.getStringValue(applicationContext, R.string.battery_label));
            cellLabelBatteryVoltage.setFormat(labelFormat);
            workSheetParameters.set(1, 9, cellLabelBatteryVoltage);
            // The battery value is divided by 1000 and printed with two decimals, then a space and
            // the volt unit string are appended. For example, 3650 becomes 3.65, or 3,65 under a
            // German locale.
            workSheetParameters.set(2, 9, new Cell(String.format(locale, "%.2f", ((float) druloMeasurement.getBatteryVoltage()) / 1000f) + " " + Utility.getStringValue(applicationContext, R.string.unit_volt)));

            Cell cellLabelMinPressure = new Cell(Utility.getStringValue(applicationContext, R.string.min_pressure_label));
            cellLabelMinPressure.setFormat(labelFormat);
            workSheetParameters.set(1, 10, cellLabelMinPressure);
            // Without zoom, the minimum row shows getPressureStart and the maximum row shows
            // getPressureEnd. With zoom, both rows come from the zoom window. All pressure text is
            // formatted with the measurement's pressure scale mode, so the unit matches the value
            // sheet.
            if (chartZoomInfo != null && chartZoomInfo.isZoomActive()) {
                workSheetParameters.set(2, 10, new Cell(formatPreassureValue(applicationContext, locale, chartZoomInfo.getMinZoomPressureValue(), druloMeasurement.getChartScaleModePressure())));
            } else {
                workSheetParameters.set(2, 10, new Cell(formatPreassureValue(applicationContext, locale, druloMeasurement.getPressureStart(), druloMeasurement.getChartScaleModePressure())));
            }


            // The maximum-pressure row uses the zoom maximum or getPressureEnd, chosen by the same
            // zoom test as the minimum row.
            Cell cellLabelMaxPressure = new Cell(Utility.getStringValue(applicationContext, R.string.max_pressure_label));
            cellLabelMaxPressure.setFormat(labelFormat);
            workSheetParameters.set(1, 11, cellLabelMaxPressure);
            if (chartZoomInfo != null && chartZoomInfo.isZoomActive()) {
                workSheetParameters.set(2, 11, new Cell(formatPreassureValue(applicationContext, locale, chartZoomInfo.getMaxZoomPressureValue(), druloMeasurement.getChartScaleModePressure())));
            } else {
                workSheetParameters.set(2, 11, new Cell(formatPreassureValue(applicationContext, locale, druloMeasurement.getPressureEnd(), druloMeasurement.getChartScaleModePressure())));
            }


            // The difference row uses the zoom window's difference when zoom is active, otherwise
            // getPressureDelta.
            Cell cellLabelDeltaPressure = new Cell(Utility.getStringValue(applicationContext, R.string.pressure_difference_label));
            cellLabelDeltaPressure.setFormat(labelFormat);
            workSheetParameters.set(1, 12, cellLabelDeltaPressure);
            if (chartZoomInfo != null && chartZoomInfo.isZoomActive()) {
                workSheetParameters.set(2, 12, new Cell(formatPreassureValue(applicationContext, locale, chartZoomInfo.getDifferencePressureValue(), druloMeasurement.getChartScaleModePressure())));
            } else {
                workSheetParameters.set(2, 12, new Cell(formatPreassureValue(applicationContext, locale, druloMeasurement.getPressureDelta(), druloMeasurement.getChartScaleModePressure())));
            }


            // Row 13 is left empty as a spacer before the info section.
            Cell cellSubTitleInfo = new Cell(Utility.getStringValue(applicationContext, R.string.info_label_no_colon));
            cellSubTitleInfo.setFormat(subTitleFormat);
            workSheetParameters.set(1, 14, cellSubTitleInfo);

            Cell cellLabelCustomerName = new Cell(Utility.getStringValue(applicationContext, R.string.customer_label));
            cellLabelCustomerName.setFormat(labelFormat);
            workSheetParameters.set(1, 15, cellLabelCustomerName);
            // Each free-text info field passes through the inherited getFormatedString before it
            // is written.
            workSheetParameters.set(2, 15, new Cell(getFormatedString(druloMeasurement.getInfoCustomerName())));

            Cell cellLabelDate = new Cell(Utility.getStringValue(applicationContext, R.string.date_lable));
            cellLabelDate.setFormat(labelFormat);
            workSheetParameters.set(1, 16, cellLabelDate);

            // The info date is optional. When it is null, only the label is written and the value
            // cell stays unset, whereas the PDF writes an empty string in the same case.
            Date dateDate = druloMeasurement.getInfoDate();
            if (dateDate != null) {
                workSheetParameters.set(2, 16, new Cell(DateUtils.getInstance().formatDate(dateDate.getTime())));
            }


            Cell cellLabelArea = new Cell(Utility.getStringValue(applicationContext, R.string.area_label));
            cellLabelArea.setFormat(labelFormat);
            workSheetParameters.set(1, 17, cellLabelArea);
            workSheetParameters.set(2, 17, new Cell(getFormatedString(druloMeasurement.getInfoMeasurementArea())));

            Cell cellLabelJobid = new Cell(Utility.getStringValue(applicationContext, R.string.job_id_label));
            cellLabelJobid.setFormat(labelFormat);
            workSheetParameters.set(1, 18, cellLabelJobid);
            workSheetParameters.set(2, 18, new Cell(getFormatedString(druloMeasurement.getInfoJobNumber())));

            Cell cellLabelLocation = new Cell(Utility.getStringValue(applicationContext, R.string.location_label));
            cellLabelLocation.setFormat(labelFormat);
            workSheetParameters.set(1, 19, cellLabelLocation);
            workSheetParameters.set(2, 19, new Cell(getFormatedString(druloMeasurement.getInfoMeasuringPoint())));

            Cell cellLabelTestId = new Cell(Utility.getStringValue(applicationContext, R.string.test_id_label));
            cellLabelTestId.setFormat(labelFormat);
            workSheetParameters.set(1, 20, cellLabelTestId);
            workSheetParameters.set(2, 20, new Cell(getFormatedString(druloMeasurement.getInfoPressureTestNumber())));

            Cell cellLabelMaterial = new Cell(Utility.getStringValue(applicationContext, R.string.material_label));
            cellLabelMaterial.setFormat(labelFormat);
            workSheetParameters.set(1, 21, cellLabelMaterial);
            workSheetParameters.set(2, 21, new Cell(getFormatedString(druloMeasurement.getInfoPipeMaterial())));

            Cell cellLabelNominalWidth = new Cell(Utility.getStringValue(applicationContext, R.string.pipe_dimension_label));
            cellLabelNominalWidth.setFormat(labelFormat);
            workSheetParameters.set(1, 22, cellLabelNominalWidth);
            workSheetParameters.set(2, 22, new Cell(getFormatedString(druloMeasurement.getInfoNominalWidth())));

            // The memo goes into a single cell like every other info field, however long it is.
            Cell cellLabelMemo = new Cell(Utility.getStringValue(applicationContext, R.string.info_label));
            cellLabelMemo.setFormat(labelFormat);
            workSheetParameters.set(1, 23, cellLabelMemo);
            workSheetParameters.set(2, 23, new Cell(getFormatedString(druloMeasurement.getInfoMemo())));

            // Row 24 is left empty as a spacer before the position section.
            Cell cellSubTitlePosition = new Cell(Utility.getStringValue(applicationContext, R.string.position_label_no_colon));
            cellSubTitlePosition.setFormat(subTitleFormat);
            workSheetParameters.set(1, 25, cellSubTitlePosition);

            Cell cellLabelLatitude = new Cell(Utility.getStringValue(applicationContext, R.string.dialog_gps_info_latitude));
            cellLabelLatitude.setFormat(labelFormat);
            workSheetParameters.set(1, 26, cellLabelLatitude);
            // The latitude and longitude helpers take no locale, while formatAltitude below does.
            workSheetParameters.set(2, 26, new Cell(formatLatitude(applicationContext, druloMeasurement.getLatitude())));

            Cell cellLabelLongitude = new Cell(Utility.getStringValue(applicationContext, R.string.dialog_gps_info_longitude));
            cellLabelLongitude.setFormat(labelFormat);
            workSheetParameters.set(1, 27, cellLabelLongitude);
            workSheetParameters.set(2, 27, new Cell(formatLongitude(applicationContext, druloMeasurement.getLongitude())));

            Cell cellLabelAltitude = new Cell(Utility.getStringValue(applicationContext, R.string.dialog_gps_info_altitude));
            cellLabelAltitude.setFormat(labelFormat);
            workSheetParameters.set(1, 28, cellLabelAltitude);
            workSheetParameters.set(2, 28, new Cell(formatAltitude(applicationContext, locale, druloMeasurement.getAltitude())));

            Cell cellLabelGpsSensor = new Cell(Utility.getStringValue(applicationContext, R.string.dialog_gps_info_souce));
            cellLabelGpsSensor.setFormat(labelFormat);
            workSheetParameters.set(1, 29, cellLabelGpsSensor);
            // The GPS sensor string is written as returned, without getFormatedString.
            workSheetParameters.set(2, 29, new Cell(druloMeasurement.getGpsSensor()));

            Cell cellLabelGpsTime = new Cell(Utility.getStringValue(applicationContext, R.string.dialog_gps_info_time));
            cellLabelGpsTime.setFormat(labelFormat);
            workSheetParameters.set(1, 30, cellLabelGpsTime);
            // The GPS time is optional. When it is null, the value cell in row 30 stays empty.
            Date gpsTime = druloMeasurement.getGpsTime();
            if (gpsTime != null) {
                workSheetParameters.set(2, 30, new Cell(DateUtils.getInstance().formatDateTime(gpsTime.getTime())));
            }


            //now set values of chart in separate sheets
            int scaledModePressure = druloMeasurement.getChartScaleModePressure();
            // These are the raw recorded values. Unit conversion happens per row in the switch
            // below, driven by the same scale modes that choose the header unit strings.
            int scaledModeTemp = druloMeasurement.getChartScaleModeTemperature();
            int interval = druloMeasurement.getIntervalTime();
            long startTime = druloMeasurement.getStartTime();
            // Either array may be null. A null pressure array skips the whole value section and
            // leaves bytes null. A null temperature array leaves an added temperature sheet with
            // no cells.
            int measureValues[] = druloMeasurement.getMeasurementVaues();
            int measureTemperatureValues[] = druloMeasurement.getTemperatureValues();


            // scale modes: 100 = bar, 120 = psi, 150 = meter, otherwise mbar
            String messageUnit = scaledModePressure == 100 ? Utility.getStringValue(applicationContext, R.string.unit_bar) :
                    scaledModePressure == 120 ? Utility.getStringValue(applicationContext, R.string.unit_psi) :
                            scaledModePressure == 150 ? Utility.getStringValue(applicationContext, R.string.unit_meter_short) :
                                    Utility.getStringValue(applicationContext, R.string.unit_mbar);

            // temperature scale mode 30 = fahrenheit
            String tempUnit = scaledModeTemp == 30 ? Utility.getStringValue(applicationContext, R.string.unit_fahrenheit) : Utility.getStringValue(applicationContext, R.string.unit_celsius);

            // The value sheets and the final getBytes call both sit inside this guard. A
            // measurement without pressure values therefore returns null even though the parameter
            // sheet was fully built.
            if (measureValues != null) {

                // Row 1 of each value sheet is the header: the time label in column 1 and the
                // quantity with its unit in column 2.
                Cell huorCell = new Cell(Utility.getStringValue(applicationContext, R.string.time_lael_no_colon));
                huorCell.setFormat(labelFormat);
                workSheetPressureValues.set(1, 1, huorCell);
                // The time-label cell object is placed in both sheets before huorCell is
                // reassigned. The non-short-circuit & still evaluates both plain null checks, so
                // both arrays and the sheet must be present.
                if (measureTemperatureValues != null & workSheetTemperatureValues != null) {
                    workSheetTemperatureValues.set(1, 1, huorCell);
                    huorCell = new Cell(Utility.getStringValue(applicationContext, R.string.excel_worksheet_measurement_temperature) + " / " + tempUnit);
                    huorCell.setFormat(labelFormat);
                    workSheetTemperatureValues.set(2, 1, huorCell);
                }

                // The header reads as the pressure sheet's name, a slash, and the unit chosen by
                // the pressure scale mode, for example "<name> / bar" for mode 100.
                huorCell = new Cell(Utility.getStringValue(applicationContext, R.string.excel_worksheet_measurement_pressure) + " / " + messageUnit);
                huorCell.setFormat(labelFormat);
                workSheetPressureValues.set(2, 1, huorCell);

                // By default the range covers the whole array, with both ends inclusive. An empty
                // array gives lastIndex -1, so the loop never runs and only the header row is
                // written.
                int lastIndex = measureValues.length - 1;
                int startPos = 0;
                // An active zoom replaces the range with its inclusive first and last indexes. An
                // index outside the array throws inside the loop, and the method then returns
                // null.
                if (chartZoomInfo != null && chartZoomInfo.isZoomActive()) {
                    startPos = chartZoomInfo.getFirstZoomIndex();
                    lastIndex = chartZoomInfo.getLastZoomIndex();
                }

                // line is incremented before it is used, so data starts in row 2 under the header.
                // For example, startPos 5 and lastIndex 9 give i from 5 to 9, written to rows 2 to
                // 6.
                int line = 1;
                for (int i = startPos; i < lastIndex + 1; i++) {
                    line++;

                    float y;

                    // The case labels must stay in step with the unit string chosen above. For
                    // mode 100, 2500 becomes 2.5. Mode 150 uses Utility.getMeter with the
                    // arguments 1000 and 9.8066. Mode 120 uses Utility.getPoundForcePerSquareInch.
                    // Any other mode writes the raw value unchanged.
                    switch (scaledModePressure) {
                        case 100:
                            y = ((float) measureValues[i]) / 1000f;
                            break;
                        case 150:
                            y = Utility.getMeter(measureValues[i], 1000, 9.8066);
                            break;
                        case 120:
                            y = Utility.getPoundForcePerSquareInch(measureValues[i]);
                            break;
                        default:
                            y = (float) measureValues[i];
                            break;

                    }
                    // The time text joins the date and medium-format time of the running
                    // startTime. The same string labels the matching temperature row.
                    String value = DateUtils.getInstance().formatDate(startTime) + " " + DateUtils.getInstance().formatTimeMedium(startTime);
                    workSheetPressureValues.set(1, line, new Cell(value));
                    // The pressure is stored as text with three decimals in the given locale, not
                    // as a number. For example, 2.5 is written as "2.500", or "2,500" under a
                    // German locale.
                    workSheetPressureValues.set(2, line, new Cell(String.format(locale, "%.3f", y)));

                    if (workSheetTemperatureValues != null && measureTemperatureValues != null) {
                        // A temperature array shorter than the pressure array leaves later rows
                        // without temperature values, so the temperature sheet can end before the
                        // pressure sheet.
                        if (i < measureTemperatureValues.length) {
                            // Mode 30 converts each value with Utility.getFahrenheit and writes it
                            // as text with two decimals. Every other mode writes the raw int
                            // through the Cell int constructor, so those cells hold numbers.
                            switch (scaledModeTemp) {
                                case 30:
                                    float yT = Utility.getFahrenheit(measureTemperatureValues[i]);
                                    workSheetTemperatureValues.set(1, line, new Cell(value));
                                    workSheetTemperatureValues.set(2, line, new Cell(String.format(locale, "%.2f", yT)));
                                    break;
                                default:
                                    workSheetTemperatureValues.set(1, line, new Cell(value));
                                    workSheetTemperatureValues.set(2, line, new Cell(measureTemperatureValues[i]));
                                    break;
                            }

                        }
                    }

                    // Each row advances by interval * 1000, computed in int and then added to the
                    // long startTime. An interval of 60 therefore adds 60000. The EKM builder
                    // steps by 100 for a 1/10 s rate, so startTime is in milliseconds.
                    startTime = startTime + (interval * 1000);
                }

                // The workbook is serialized only after every row has been written. If getBytes
                // throws, bytes stays null.
                bytes = workbook.getBytes();
            }

        } catch (Exception e) {

        }

        // Returns null both when the pressure array is null and after a caught exception. Callers
        // cannot tell the two cases apart.
        return bytes;
    }

    /**
     * Builds the EKM workbook with the same parameter sheet layout as the ZKM builder. The
     * differences are the EKM title label, no temperature sheet, an interval cell fixed to "1/10
     * s", and a time step of 100 ms per value. It returns null when getMeasurementVaues() is null
     * or when anything throws.
     */
    @Nullable
    public static byte[] getExcelFileFromDruloMeasurement(@NonNull Context applicationContext, @NonNull Locale locale,  DruloMeasurementEKM ekmMeasurement, MeasurementChartZoomInfo chartZoomInfo) {

        byte[] bytes=null;

        try {
            Workbook workbook = new Workbook();

            // The title differs from the ZKM workbook only in its label resource. It appears both
            // as metadata and in the merged title cell.
            workbook.setTitle(Utility.getStringValue(applicationContext, R.string.ekm_measurement) + ": " + ekmMeasurement.getMeasurementName());
            workbook.setCreated(new Date());
            workbook.setCreator(Build.MANUFACTURER + " / " + Build.MODEL + " | " + getPackageInfo());
            workbook.setSubject(ekmMeasurement.getDruloDeviceName());

            Font defaultFont = new Font();
            defaultFont.setSize(22);
            defaultFont.setName("Arial");
            defaultFont.setBold(true);
            CellFormat titleFormat = new CellFormat();
            titleFormat.setFont(defaultFont);

            defaultFont = new Font();
            defaultFont.setSize(18);
            defaultFont.setName("Arial");
            defaultFont.setBold(true);
            defaultFont.setItalic(true);
            CellFormat subTitleFormat = new CellFormat();
            subTitleFormat.setFont(defaultFont);

            defaultFont = new Font();
            defaultFont.setBold(true);
            CellFormat labelFormat = new CellFormat();
            labelFormat.setFont(defaultFont);

            Worksheet workSheetParameters = new Worksheet(Utility.getStringValue(applicationContext, R.string.excel_worksheet_measurement_parameter));
            workbook.getSheets().add(workSheetParameters);

            // The workbook has only two sheets, because no temperature data is exported for EKM.
            Worksheet workSheetPressureValues = new Worksheet(Utility.getStringValue(applicationContext, R.string.excel_worksheet_measurement_pressure));
            workbook.getSheets().add(workSheetPressureValues);


            // The title is merged across A1:F1 as in the ZKM sheet, so row and column positions
            // match between both workbook types.
            MergedCell mergedCellTitle = new MergedCell("A1:F1");
            workSheetParameters.getMergedCells().add(mergedCellTitle);

            Cell cellTitle = new Cell(workbook.getTitle());
            cellTitle.setFormat(titleFormat);
            workSheetParameters.set(1, 1, cellTitle);

            Cell cellSubTitleParameters = new Cell(Utility.getStringValue(applicationContext, R.string.parameter_label_no_colon));
            cellSubTitleParameters.setFormat(subTitleFormat);
            workSheetParameters.set(1, 2, cellSubTitleParameters);

            Cell cellLabelDruloName = new Cell(Utility.getStringValue(applicationContext, R.string.preasure_logger));
            cellLabelDruloName.setFormat(labelFormat);
            workSheetParameters.set(1, 3, cellLabelDruloName);
            workSheetParameters.set(2, 3, new Cell(ekmMeasurement.getDruloDeviceName()));

            Cell cellLabelStartTime = new Cell(Utility.getStringValue(applicationContext, R.string.start_time_label));
            cellLabelStartTime.setFormat(labelFormat);
            workSheetParameters.set(1, 4, cellLabelStartTime);
            if (chartZoomInfo != null && chartZoomInfo.isZoomActive()) {
                workSheetParameters.set(2, 4, new Cell(DateUtils.getInstance().formatDateTime(chartZoomInfo.getStartTime())));
            } else {
                workSheetParameters.set(2, 4, new Cell(DateUtils.getInstance().formatDateTime(ekmMeasurement.getStartTime())));
            }


            Cell cellLabelEndTime = new Cell(Utility.getStringValue(applicationContext, R.string.end_time_label));
            cellLabelEndTime.setFormat(labelFormat);
            workSheetParameters.set(1, 5, cellLabelEndTime);
            if (chartZoomInfo != null && chartZoomInfo.isZoomActive()) {
                workSheetParameters.set(2, 5, new Cell(DateUtils.getInstance().formatDateTime(chartZoomInfo.getEndTime())));
            } else {
                workSheetParameters.set(2, 5, new Cell(DateUtils.getInstance().formatDateTime(ekmMeasurement.getEndTime())));
            }

            Cell cellLabelMeasureDuration = new Cell(Utility.getStringValue(applicationContext, R.string.measurement_duration_label));
            cellLabelMeasureDuration.setFormat(labelFormat);
            workSheetParameters.set(1, 6, cellLabelMeasureDuration);
            if (chartZoomInfo != null && chartZoomInfo.isZoomActive()) {
                workSheetParameters.set(2, 6, new Cell(formatMeasureDuration(applicationContext, chartZoomInfo.getStartTime(), chartZoomInfo.getEndTime())));
            } else {
                workSheetParameters.set(2, 6, new Cell(formatMeasureDuration(applicationContext, ekmMeasurement.getStartTime(), ekmMeasurement.getEndTime())));
            }


            Cell cellLabelInterval = new Cell(Utility.getStringValue(applicationContext, R.string.interval_time_label));
            cellLabelInterval.setFormat(labelFormat);
            workSheetParameters.set(1, 7, cellLabelInterval);
            // The interval is a fixed literal. The measurement's own interval value is never read
            // here.
            workSheetParameters.set(2, 7, new Cell("1/10 s"));

            Cell cellLabelCountValues = new Cell(Utility.getStringValue(applicationContext, R.string.measurement_values_count));
            cellLabelCountValues.setFormat(labelFormat);
            workSheetParameters.set(1, 8, cellLabelCountValues);
            if (chartZoomInfo != null && chartZoomInfo.isZoomActive()) {
                workSheetParameters.set(2, 8, new Cell(String.format(locale, "%d", chartZoomInfo.getValueCount())));
            } else {
                workSheetParameters.set(2, 8, new Cell(String.format(locale, "%d", ekmMeasurement.getMeasuredValuesCount())));
            }

            Cell cellLabelBatteryVoltage = new Cell(Utility.getStringValue(applicationContext, R.string.battery_label));
            cellLabelBatteryVoltage.setFormat(labelFormat);
            workSheetParameters.set(1, 9, cellLabelBatteryVoltage);
            // The battery voltage is converted the same way as in the ZKM sheet, with 3650 shown
            // as 3.65 and the volt unit.
            workSheetParameters.set(2, 9, new Cell(String.format(locale, "%.2f", ((float) ekmMeasurement.getBatteryVoltage()) / 1000f) + " " + Utility.getStringValue(applicationContext, R.string.unit_volt)));

            Cell cellLabelMinPressure = new Cell(Utility.getStringValue(applicationContext, R.string.min_pressure_label));
            cellLabelMinPressure.setFormat(labelFormat);
            workSheetParameters.set(1, 10, cellLabelMinPressure);
            if (chartZoomInfo != null && chartZoomInfo.isZoomActive()) {
                workSheetParameters.set(2, 10, new Cell(formatPreassureValue(applicationContext, locale, chartZoomInfo.getMinZoomPressureValue(), ekmMeasurement.getChartScaleModePressure())));
            } else {
                workSheetParameters.set(2, 10, new Cell(formatPreassureValue(applicationContext, locale, ekmMeasurement.getPressureStart(), ekmMeasurement.getChartScaleModePressure())));
            }


            Cell cellLabelMaxPressure = new Cell(Utility.getStringValue(applicationContext, R.string.max_pressure_label));
            cellLabelMaxPressure.setFormat(labelFormat);
            workSheetParameters.set(1, 11, cellLabelMaxPressure);
            if (chartZoomInfo != null && chartZoomInfo.isZoomActive()) {
                workSheetParameters.set(2, 11, new Cell(formatPreassureValue(applicationContext, locale, chartZoomInfo.getMaxZoomPressureValue(), ekmMeasurement.getChartScaleModePressure())));
            } else {
                workSheetParameters.set(2, 11, new Cell(formatPreassureValue(applicationContext, locale, ekmMeasurement.getPressureEnd(), ekmMeasurement.getChartScaleModePressure())));
            }


            Cell cellLabelDeltaPressure = new Cell(Utility.getStringValue(applicationContext, R.string.pressure_difference_label));
            cellLabelDeltaPressure.setFormat(labelFormat);
            workSheetParameters.set(1, 12, cellLabelDeltaPressure);
            if (chartZoomInfo != null && chartZoomInfo.isZoomActive()) {
                workSheetParameters.set(2, 12, new Cell(formatPreassureValue(applicationContext, locale, chartZoomInfo.getDifferencePressureValue(), ekmMeasurement.getChartScaleModePressure())));
            } else {
                workSheetParameters.set(2, 12, new Cell(formatPreassureValue(applicationContext, locale, ekmMeasurement.getPressureDelta(), ekmMeasurement.getChartScaleModePressure())));
            }


            Cell cellSubTitleInfo = new Cell(Utility.getStringValue(applicationContext, R.string.info_label_no_colon));
            cellSubTitleInfo.setFormat(subTitleFormat);
            workSheetParameters.set(1, 14, cellSubTitleInfo);

            Cell cellLabelCustomerName = new Cell(Utility.getStringValue(applicationContext, R.string.customer_label));
            cellLabelCustomerName.setFormat(labelFormat);
            workSheetParameters.set(1, 15, cellLabelCustomerName);
            workSheetParameters.set(2, 15, new Cell(getFormatedString(ekmMeasurement.getInfoCustomerName())));

            Cell cellLabelDate = new Cell(Utility.getStringValue(applicationContext, R.string.date_lable));
            cellLabelDate.setFormat(labelFormat);
            workSheetParameters.set(1, 16, cellLabelDate);

            Date dateDate = ekmMeasurement.getInfoDate();
            if (dateDate != null) {
                workSheetParameters.set(2, 16, new Cell(DateUtils.getInstance().formatDate(dateDate.getTime())));
            }


            Cell cellLabelArea = new Cell(Utility.getStringValue(applicationContext, R.string.area_label));
            cellLabelArea.setFormat(labelFormat);
            workSheetParameters.set(1, 17, cellLabelArea);
            workSheetParameters.set(2, 17, new Cell(getFormatedString(ekmMeasurement.getInfoMeasurementArea())));

            Cell cellLabelJobid = new Cell(Utility.getStringValue(applicationContext, R.string.job_id_label));
            cellLabelJobid.setFormat(labelFormat);
            workSheetParameters.set(1, 18, cellLabelJobid);
            workSheetParameters.set(2, 18, new Cell(getFormatedString(ekmMeasurement.getInfoJobNumber())));

            Cell cellLabelLocation = new Cell(Utility.getStringValue(applicationContext, R.string.location_label));
            cellLabelLocation.setFormat(labelFormat);
            workSheetParameters.set(1, 19, cellLabelLocation);
            workSheetParameters.set(2, 19, new Cell(getFormatedString(ekmMeasurement.getInfoMeasuringPoint())));

            Cell cellLabelTestId = new Cell(Utility.getStringValue(applicationContext, R.string.test_id_label));
            cellLabelTestId.setFormat(labelFormat);
            workSheetParameters.set(1, 20, cellLabelTestId);
            workSheetParameters.set(2, 20, new Cell(getFormatedString(ekmMeasurement.getInfoPressureTestNumber())));

            Cell cellLabelMaterial = new Cell(Utility.getStringValue(applicationContext, R.string.material_label));
            cellLabelMaterial.setFormat(labelFormat);
            workSheetParameters.set(1, 21, cellLabelMaterial);
            workSheetParameters.set(2, 21, new Cell(getFormatedString(ekmMeasurement.getInfoPipeMaterial())));

            Cell cellLabelNominalWidth = new Cell(Utility.getStringValue(applicationContext, R.string.pipe_dimension_label));
            cellLabelNominalWidth.setFormat(labelFormat);
            workSheetParameters.set(1, 22, cellLabelNominalWidth);
            workSheetParameters.set(2, 22, new Cell(getFormatedString(ekmMeasurement.getInfoNominalWidth())));

            Cell cellLabelMemo = new Cell(Utility.getStringValue(applicationContext, R.string.info_label));
            cellLabelMemo.setFormat(labelFormat);
            workSheetParameters.set(1, 23, cellLabelMemo);
            workSheetParameters.set(2, 23, new Cell(getFormatedString(ekmMeasurement.getInfoMemo())));

            Cell cellSubTitlePosition = new Cell(Utility.getStringValue(applicationContext, R.string.position_label_no_colon));
            cellSubTitlePosition.setFormat(subTitleFormat);
            workSheetParameters.set(1, 25, cellSubTitlePosition);

            Cell cellLabelLatitude = new Cell(Utility.getStringValue(applicationContext, R.string.dialog_gps_info_latitude));
            cellLabelLatitude.setFormat(labelFormat);
            workSheetParameters.set(1, 26, cellLabelLatitude);
            workSheetParameters.set(2, 26, new Cell(formatLatitude(applicationContext, ekmMeasurement.getLatitude())));

            Cell cellLabelLongitude = new Cell(Utility.getStringValue(applicationContext, R.string.dialog_gps_info_longitude));
            cellLabelLongitude.setFormat(labelFormat);
            workSheetParameters.set(1, 27, cellLabelLongitude);
            workSheetParameters.set(2, 27, new Cell(formatLongitude(applicationContext, ekmMeasurement.getLongitude())));

            Cell cellLabelAltitude = new Cell(Utility.getStringValue(applicationContext, R.string.dialog_gps_info_altitude));
            cellLabelAltitude.setFormat(labelFormat);
            workSheetParameters.set(1, 28, cellLabelAltitude);
            workSheetParameters.set(2, 28, new Cell(formatAltitude(applicationContext, locale, ekmMeasurement.getAltitude())));

            Cell cellLabelGpsSensor = new Cell(Utility.getStringValue(applicationContext, R.string.dialog_gps_info_souce));
            cellLabelGpsSensor.setFormat(labelFormat);
            workSheetParameters.set(1, 29, cellLabelGpsSensor);
            // The GPS sensor text is written as returned. Rows 26 to 30 match the ZKM layout.
            workSheetParameters.set(2, 29, new Cell(ekmMeasurement.getGpsSensor()));

            Cell cellLabelGpsTime = new Cell(Utility.getStringValue(applicationContext, R.string.dialog_gps_info_time));
            cellLabelGpsTime.setFormat(labelFormat);
            workSheetParameters.set(1, 30, cellLabelGpsTime);
            Date gpsTime = ekmMeasurement.getGpsTime();
            if (gpsTime != null) {
                workSheetParameters.set(2, 30, new Cell(DateUtils.getInstance().formatDateTime(gpsTime.getTime())));
            }


            //now set values of chart in separate sheets
            int scaledModePressure = ekmMeasurement.getChartScaleModePressure();
            // Only the pressure scale mode, start time and pressure values are read. The interval
            // and temperature data play no part in the EKM value sheet.
            long startTime = ekmMeasurement.getStartTime();
            int measureValues[] = ekmMeasurement.getMeasurementVaues();


            // scale modes: 100 = bar, 120 = psi, 150 = meter, otherwise mbar
            String messageUnit = scaledModePressure == 100 ? Utility.getStringValue(applicationContext, R.string.unit_bar) :
                    scaledModePressure == 120 ? Utility.getStringValue(applicationContext, R.string.unit_psi) :
                            scaledModePressure == 150 ? Utility.getStringValue(applicationContext, R.string.unit_meter_short) :
                                    Utility.getStringValue(applicationContext, R.string.unit_mbar);

            // The same guard as in the ZKM builder applies: without pressure values the method
            // returns null after building the parameter sheet.
            if (measureValues != null) {

                // Header row 1 holds the time label in column 1 and the pressure name and unit in
                // column 2.
                Cell huorCell = new Cell(Utility.getStringValue(applicationContext, R.string.time_lael_no_colon));
                huorCell.setFormat(labelFormat);
                workSheetPressureValues.set(1, 1, huorCell);


                huorCell = new Cell(Utility.getStringValue(applicationContext, R.string.excel_worksheet_measurement_pressure) + " / " + messageUnit);
                huorCell.setFormat(labelFormat);
                workSheetPressureValues.set(2, 1, huorCell);

                // The range covers the whole array by default and both ends are inclusive. An
                // active zoom replaces it with the zoom indexes, which must lie inside the array.
                int lastIndex = measureValues.length - 1;
                int startPos = 0;
                if (chartZoomInfo != null && chartZoomInfo.isZoomActive()) {
                    startPos = chartZoomInfo.getFirstZoomIndex();
                    lastIndex = chartZoomInfo.getLastZoomIndex();
                }

                int line = 1;
                // Rows start at 2. Unit conversion per scale mode is identical to the ZKM loop, so
                // a change to one switch must be made in both.
                for (int i = startPos; i < lastIndex + 1; i++) {
                    line++;

                    float y;

                    switch (scaledModePressure) {
                        case 100:
                            y = ((float) measureValues[i]) / 1000f;
                            break;
                        case 150:
                            y = Utility.getMeter(measureValues[i], 1000, 9.8066);
                            break;
                        case 120:
                            y = Utility.getPoundForcePerSquareInch(measureValues[i]);
                            break;
                        default:
                            y = (float) measureValues[i];
                            break;

                    }
                    // The timestamp of row k is startTime plus (k - 2) * 100 ms. For example, row
                    // 12 is one second after row 2.
                    String value = DateUtils.getInstance().formatDate(startTime) + " " + DateUtils.getInstance().formatTimeMedium(startTime);
                    workSheetPressureValues.set(1, line, new Cell(value));
                    // The pressure is stored as locale-formatted text with three decimals, as in
                    // the ZKM sheet.
                    workSheetPressureValues.set(2, line, new Cell(String.format(locale, "%.3f", y)));


                    // EKM values are recorded every 1/10 s
                    startTime = startTime + (100);
                }

                // Serialization happens only after the loop has finished. Any exception before
                // this point leaves the result null.
                bytes = workbook.getBytes();
            }

        } catch (Exception e) {

        }

        // Returns null on a null pressure array or after any caught exception.
        return bytes;
    }

    /**
     * Writes a ZKM PDF to filePdf. Page 1 is A4 portrait with a title and three label/value forms:
     * parameters, info and position, plus the page number 1. Page 2 is A4 landscape with the chart
     * image stretched over the content area, the title and a rotated 2. Returns true once
     * pdf.close() completes. On any exception it closes the stream quietly, deletes the file if it
     * was opened, and returns false.
     */
    public static boolean getPdfFromDruloMeasurement(@NonNull Context applicationContext, @NonNull Locale locale, @NonNull File filePdf, DruloMeasurementZKM druloMeasurement, Image image, MeasurementChartZoomInfo chartZoomInfo) {

        // Declared outside the try so the catch block can close it. A non-null value means the
        // file was opened and may hold partial output.
        OutputStream pdfOut = null;
        try {

            String title = Utility.getStringValue(applicationContext, R.string.zkm_measurement) + ": " + druloMeasurement.getMeasurementName();

            // The FileOutputStream creates or truncates the file at that path before any content
            // is written. That is why a failed export deletes it.
            pdfOut = new BufferedOutputStream(new FileOutputStream(filePdf.getAbsolutePath()));
            PDF pdf = new PDF(pdfOut);
            pdf.setSubject(druloMeasurement.getDruloDeviceName());
            pdf.setTitle(title);
            // The author text mirrors the workbook creator: manufacturer, model and package
            // details, or an empty package part when those cannot be read.
            pdf.setAuthor(Build.MANUFACTURER + " / " + Build.MODEL + " | " + getPackageInfo());

            InputStream stream;
            // Fonts are looked up by name in the "font" resource type at run time. getIdentifier
            // returns 0 for an unknown name, openRawResource then throws, and the whole export
            // ends as false.
            stream = applicationContext.getResources().openRawResource(applicationContext.getResources().getIdentifier("open_sans_bold", "font", applicationContext.getPackageName()));
            com.pdfjet.Font fontTitle = new com.pdfjet.Font(pdf, new BufferedInputStream(stream), -1, true);
            fontTitle.setSize(20f);

            stream = applicationContext.getResources().openRawResource(applicationContext.getResources().getIdentifier("open_sans_bold_italic", "font", applicationContext.getPackageName()));
            com.pdfjet.Font fontSubTitle = new com.pdfjet.Font(pdf, new BufferedInputStream(stream), -1, true);
            fontSubTitle.setSize(18f);

            // The bold resource is opened a second time because each Font reads its own stream.
            // The title and label fonts differ only in the size set afterwards.
            stream = applicationContext.getResources().openRawResource(applicationContext.getResources().getIdentifier("open_sans_bold", "font", applicationContext.getPackageName()));
            com.pdfjet.Font fontLabel = new com.pdfjet.Font(pdf, new BufferedInputStream(stream), -1, true);
            fontLabel.setSize(16f);

            // These fonts are given size 16, but the Form calls below set the label and value
            // sizes to 9 and 11.
            stream = applicationContext.getResources().openRawResource(applicationContext.getResources().getIdentifier("open_sans_regular", "font", applicationContext.getPackageName()));
            com.pdfjet.Font fontValue = new com.pdfjet.Font(pdf, new BufferedInputStream(stream), -1, true);
            fontValue.setSize(16f);

            // A4 portrait is 595 x 842 points. The content box is 595 - 77.83 - 56.6 = 460.57 wide
            // and 842 - 28.3 - 28.3 = 785.4 high. Every block on this page starts at x = 77.83.
            Page page = new Page(pdf, A4.PORTRAIT);
            Dimension pageDim = new Dimension(page.getWidth() - 77.83f - 20 * 2.83f, page.getHeight() - 10.0f * 2.83f - 10 * 2.83f);

            // The first column holds the centred title, an empty title-font line as a spacer, and
            // the left-aligned parameter heading. It starts 28.3 points from the top.
            TextColumn textColumn = new TextColumn();
            textColumn.setSpaceBetweenParagraphs(10f);
            textColumn.setPosition(77.83f, 10f * 2.83f);
            textColumn.setWidth(pageDim.getWidth());

            Paragraph paragraph = new Paragraph();
            paragraph.setAlignment(Align.CENTER);
            paragraph.add(new TextLine(fontTitle, title));
            textColumn.addParagraph(paragraph);

            // An empty paragraph in the title font. Only its height matters, as it separates the
            // title from the heading.
            paragraph = new Paragraph();
            paragraph.setAlignment(Align.CENTER);
            paragraph.add(new TextLine(fontTitle, ""));
            textColumn.addParagraph(paragraph);

            paragraph = new Paragraph();
            paragraph.setAlignment(Align.LEFT);
            paragraph.add(new TextLine(fontSubTitle, Utility.getStringValue(applicationContext, R.string.parameter_label_no_colon)));
            textColumn.addParagraph(paragraph);


            // The column must be drawn before getSize() is read below, because its height fixes
            // where the parameter form starts.
            textColumn.drawOn(page);
            // y tracks the next free vertical position: the top offset plus the height of the
            // drawn column.
            double y = 10f * 2.83f + textColumn.getSize().getHeight();


            // Two thirds of the content width, 460.57 * 2 / 3 ≈ 307.05. It is the x offset of the
            // third field in a row and the same value as the 2 * width / 3 used elsewhere.
            float dritt = (pageDim.getWidth() * 2f) / 3f;
            // Each Field carries an x offset and a label/value pair. Rows in this code begin with
            // x 0 and continue at width / 3 (≈153.52) and two thirds. The device name stands alone
            // because the next field also starts at 0.
            List<Field> fieldList = new ArrayList<>();
            fieldList.add(new Field(0, new String[]{Utility.getStringValue(applicationContext, R.string.preasure_logger), druloMeasurement.getDruloDeviceName()}));
            if (chartZoomInfo != null && chartZoomInfo.isZoomActive()) {
                fieldList.add(new Field(0, new String[]{Utility.getStringValue(applicationContext, R.string.start_time_label), DateUtils.getInstance().formatDateTime(chartZoomInfo.getStartTime())}));
            } else {
                fieldList.add(new Field(0, new String[]{Utility.getStringValue(applicationContext, R.string.start_time_label), DateUtils.getInstance().formatDateTime(druloMeasurement.getStartTime())}));
            }

            // The end time is the second field of the time row, at one third of the width. Zoom
            // chooses between the zoom window's end time and the measurement's end time.
            if (chartZoomInfo != null && chartZoomInfo.isZoomActive()) {
                fieldList.add(new Field(pageDim.getWidth() / 3, new String[]{Utility.getStringValue(applicationContext, R.string.end_time_label), DateUtils.getInstance().formatDateTime(chartZoomInfo.getEndTime())}));
            } else {
                fieldList.add(new Field(pageDim.getWidth() / 3, new String[]{Utility.getStringValue(applicationContext, R.string.end_time_label), DateUtils.getInstance().formatDateTime(druloMeasurement.getEndTime())}));
            }
            if (chartZoomInfo != null && chartZoomInfo.isZoomActive()) {
                fieldList.add(new Field(2 * pageDim.getWidth() / 3, new String[]{Utility.getStringValue(applicationContext, R.string.measurement_duration_label), formatMeasureDuration(applicationContext, chartZoomInfo.getStartTime(), chartZoomInfo.getEndTime())}));
            } else {
                fieldList.add(new Field(2 * pageDim.getWidth() / 3, new String[]{Utility.getStringValue(applicationContext, R.string.measurement_duration_label), formatMeasureDuration(applicationContext, druloMeasurement.getStartTime(), druloMeasurement.getEndTime())}));
            }

            // The interval is converted through Utility.getRealTimeInSecondsFrom2000, as in the
            // ZKM workbook, and zoom does not change it.
            fieldList.add(new Field(0, new String[]{Utility.getStringValue(applicationContext, R.string.interval_time_label), formatMeasurementIntervalTime(locale, Utility.getRealTimeInSecondsFrom2000(druloMeasurement.getIntervalTime()))}));
            if (chartZoomInfo != null && chartZoomInfo.isZoomActive()) {
                fieldList.add(new Field(pageDim.getWidth() / 3, new String[]{Utility.getStringValue(applicationContext, R.string.measurement_values_count), String.format(locale, "%d", chartZoomInfo.getValueCount())}));
            } else {
                fieldList.add(new Field(pageDim.getWidth() / 3, new String[]{Utility.getStringValue(applicationContext, R.string.measurement_values_count), String.format(locale, "%d", druloMeasurement.getMeasuredValuesCount())}));
            }
            // The battery field uses the same division by 1000 with two decimals as the workbook,
            // shown as the third field of the row.
            fieldList.add(new Field(dritt, new String[]{Utility.getStringValue(applicationContext, R.string.battery_label), String.format(locale, "%.2f", ((float) druloMeasurement.getBatteryVoltage()) / 1000f) + " " + Utility.getStringValue(applicationContext, R.string.unit_volt)}));

            // The pressure row lists maximum, minimum, then difference. Without zoom, the maximum
            // is getPressureEnd and the minimum getPressureStart.
            if (chartZoomInfo != null && chartZoomInfo.isZoomActive()) {
                fieldList.add(new Field(0, new String[]{Utility.getStringValue(applicationContext, R.string.max_pressure_label), formatPreassureValue(applicationContext, locale, chartZoomInfo.getMaxZoomPressureValue(), druloMeasurement.getChartScaleModePressure())}));
            } else {
                fieldList.add(new Field(0, new String[]{Utility.getStringValue(applicationContext, R.string.max_pressure_label), formatPreassureValue(applicationContext, locale, druloMeasurement.getPressureEnd(), druloMeasurement.getChartScaleModePressure())}));
            }
            if (chartZoomInfo != null && chartZoomInfo.isZoomActive()) {
                fieldList.add(new Field(pageDim.getWidth() / 3, new String[]{Utility.getStringValue(applicationContext, R.string.min_pressure_label), formatPreassureValue(applicationContext, locale, chartZoomInfo.getMinZoomPressureValue(), druloMeasurement.getChartScaleModePressure())}));
            } else {
                fieldList.add(new Field(pageDim.getWidth() / 3, new String[]{Utility.getStringValue(applicationContext, R.string.min_pressure_label), formatPreassureValue(applicationContext, locale, druloMeasurement.getPressureStart(), druloMeasurement.getChartScaleModePressure())}));
            }
            if (chartZoomInfo != null && chartZoomInfo.isZoomActive()) {
                fieldList.add(new Field(dritt, new String[]{Utility.getStringValue(applicationContext, R.string.pressure_difference_label), formatPreassureValue(applicationContext, locale, chartZoomInfo.getDifferencePressureValue(), druloMeasurement.getChartScaleModePressure())}));
            } else {
                fieldList.add(new Field(dritt, new String[]{Utility.getStringValue(applicationContext, R.string.pressure_difference_label), formatPreassureValue(applicationContext, locale, druloMeasurement.getPressureDelta(), druloMeasurement.getChartScaleModePressure())}));
            }


            // All three forms share this styling: labels at 9 points and values at 11 points, rows
            // 15 points high, and rows as long as the content width.
            Form form = new Form(fieldList);
            form.setLabelFont(fontLabel);
            form.setLabelFontSize(9f);
            form.setValueFont(fontValue);
            form.setValueFontSize(11f);

            // The form top is the column height plus 28.3, the same value held in y.
            form.setLocation(77.83f, textColumn.getSize().getHeight() + 10f * 2.83f);
            form.setRowLength(pageDim.getWidth());
            form.setRowHeight(15f);
            form.drawOn(page);
            // y moves down a fixed 135 points (120 + 15), not by the drawn form's height. The
            // constant alone decides the gap before the info heading.
            y = y + 120 + 10 * 1.5;


            // A fresh column draws the info heading at y, and y then moves past it.
            textColumn = new TextColumn();
            textColumn.setSpaceBetweenParagraphs(10f);
            textColumn.setPosition(77.83f, y);
            textColumn.setWidth(pageDim.getWidth());
            paragraph = new Paragraph();
            paragraph.setAlignment(Align.LEFT);
            paragraph.add(new TextLine(fontSubTitle, Utility.getStringValue(applicationContext, R.string.info_label_no_colon)));
            textColumn.addParagraph(paragraph);
            textColumn.drawOn(page);
            y += textColumn.getSize().getHeight();

            // The info rows are: customer, with the date at 5/6 of the width (≈383.81); area and
            // location at half the width (≈230.29); job and test id; material and nominal width;
            // then the memo alone.
            fieldList = new ArrayList<>();

            fieldList.add(new Field(0, new String[]{Utility.getStringValue(applicationContext, R.string.customer_label), getFormatedString(druloMeasurement.getInfoCustomerName())}));


            // A null info date still adds its field with an empty value, so the customer row keeps
            // two fields.
            Date dateDate = druloMeasurement.getInfoDate();
            if (dateDate != null) {
                fieldList.add(new Field(5 * pageDim.getWidth() / 6, new String[]{Utility.getStringValue(applicationContext, R.string.date_lable), DateUtils.getInstance().formatDate(dateDate.getTime())}));
            } else {
                fieldList.add(new Field(5 * pageDim.getWidth() / 6, new String[]{Utility.getStringValue(applicationContext, R.string.date_lable), ""}));
            }

            fieldList.add(new Field(0, new String[]{Utility.getStringValue(applicationContext, R.string.area_label), getFormatedString(druloMeasurement.getInfoMeasurementArea())}));


            // Location sits at half the width next to area. The pairs below use the same split.
            fieldList.add(new Field(pageDim.getWidth() / 2, new String[]{Utility.getStringValue(applicationContext, R.string.location_label), getFormatedString(druloMeasurement.getInfoMeasuringPoint())}));

            fieldList.add(new Field(0, new String[]{Utility.getStringValue(applicationContext, R.string.job_id_label), getFormatedString(druloMeasurement.getInfoJobNumber())}));

            fieldList.add(new Field(pageDim.getWidth() / 2, new String[]{Utility.getStringValue(applicationContext, R.string.test_id_label), getFormatedString(druloMeasurement.getInfoPressureTestNumber())}));

            fieldList.add(new Field(0, new String[]{Utility.getStringValue(applicationContext, R.string.material_label), getFormatedString(druloMeasurement.getInfoPipeMaterial())}));

            fieldList.add(new Field(pageDim.getWidth() / 2, new String[]{Utility.getStringValue(applicationContext, R.string.pipe_dimension_label), getFormatedString(druloMeasurement.getInfoNominalWidth())}));

            fieldList.add(new Field(0, new String[]{Utility.getStringValue(applicationContext, R.string.info_label), getFormatedString(druloMeasurement.getInfoMemo())}));


            // The info form uses the same fonts and sizes as the parameter form, so its rows line
            // up with the same widths.
            form = new Form(fieldList);
            form.setLabelFont(fontLabel);
            form.setLabelFontSize(9f);
            form.setValueFont(fontValue);
            form.setValueFontSize(11f);

            // The form starts directly under the info heading, at y.
            form.setLocation(77.83f, (float) y);
            form.setRowLength(pageDim.getWidth());
            form.setRowHeight(15f);
            form.drawOn(page);
            // y moves down a fixed 165 points (150 + 15) before the position section, again
            // without measuring the info form.
            y = y + 150 + 10 * 1.5;


            // The position heading is drawn at the new y, and the form below starts just under it.
            textColumn = new TextColumn();
            textColumn.setSpaceBetweenParagraphs(10f);
            textColumn.setPosition(77.83f, y);
            textColumn.setWidth(pageDim.getWidth());
            paragraph = new Paragraph();
            paragraph.setAlignment(Align.LEFT);
            paragraph.add(new TextLine(fontSubTitle, Utility.getStringValue(applicationContext, R.string.position_label_no_colon)));
            textColumn.addParagraph(paragraph);
            textColumn.drawOn(page);
            y += textColumn.getSize().getHeight();

            // The position rows are: latitude with the GPS source at two thirds; longitude with
            // the GPS time; then altitude alone.
            fieldList = new ArrayList<>();
            fieldList.add(new Field(0, new String[]{Utility.getStringValue(applicationContext, R.string.dialog_gps_info_latitude), formatLatitude(applicationContext, druloMeasurement.getLatitude())}));
            // The GPS source is passed as returned and is not formatted.
            fieldList.add(new Field(dritt, new String[]{Utility.getStringValue(applicationContext, R.string.dialog_gps_info_souce), druloMeasurement.getGpsSensor()}));

            fieldList.add(new Field(0, new String[]{Utility.getStringValue(applicationContext, R.string.dialog_gps_info_longitude), formatLongitude(applicationContext, druloMeasurement.getLongitude())}));
            Date gpsTime = druloMeasurement.getGpsTime();
            if (gpsTime != null) {
                fieldList.add(new Field(dritt, new String[]{Utility.getStringValue(applicationContext, R.string.dialog_gps_info_time), DateUtils.getInstance().formatDateTime(gpsTime.getTime())}));
            } else {
                fieldList.add(new Field(dritt, new String[]{Utility.getStringValue(applicationContext, R.string.dialog_gps_info_time), ""}));
            }
            // The altitude is the only position value formatted with the locale.
            fieldList.add(new Field(0, new String[]{Utility.getStringValue(applicationContext, R.string.dialog_gps_info_altitude), formatAltitude(applicationContext, locale, druloMeasurement.getAltitude())}));

            // The last form on page 1 is drawn at y and advances nothing further.
            form = new Form(fieldList);
            form.setLabelFont(fontLabel);
            form.setLabelFontSize(9f);
            form.setValueFont(fontValue);
            form.setValueFontSize(11f);

            form.setLocation(77.83f, (float) y);
            form.setRowLength(pageDim.getWidth());
            form.setRowHeight(15f);
            form.drawOn(page);


            // The page number is placed by subtracting its own size. Its right edge then sits at
            // 77.83 + 460.57 and its bottom at 28.3 + 785.4, the bottom-right corner of the
            // content box.
            TextLine text = new TextLine(fontValue, "1");
            text.setPosition(pageDim.getWidth() + 77.83f - text.getWidth(), pageDim.getHeight() + 10f * 2.83f - text.getHeight());
            text.drawOn(page);


            //add chart page now
            page = new Page(pdf, A4.LANDSCAPE);
            // A4 landscape is 842 x 595 points, so the chart area is 842 - 56.6 = 785.4 wide and
            // 595 - 77.83 - 56.6 = 460.57 high.
            pageDim = new Dimension(page.getWidth() - 10 * 2.83f - 10 * 2.83f, page.getHeight() - 77.83f - 20 * 2.83f);

            // Without an image, page 2 holds only the title and the page number.
            if (image != null) {
                // Width and height are scaled separately, so the bitmap is stretched to fill the
                // area exactly and its aspect ratio may change. A 1754 x 1240 bitmap gives sx ≈
                // 785.4 / 1754 ≈ 0.448 and sy ≈ 460.57 / 1240 ≈ 0.371.
                float sx = pageDim.getWidth() / image.bitmap.getWidth();
                float sy = pageDim.getHeight() / image.bitmap.getHeight();

                // The bitmap is encoded to PNG bytes in memory because the PDF image is built from
                // a stream. PNG is lossless, so the quality argument 100 has no effect.
                ByteArrayOutputStream bs = new ByteArrayOutputStream();
                image.bitmap.compress(Bitmap.CompressFormat.PNG, 100, bs);
                byte[] imageData = bs.toByteArray();
                ByteArrayInputStream bais = new ByteArrayInputStream(imageData);

                com.pdfjet.Image pdfImage = new com.pdfjet.Image(pdf, bais, 1); // Create the PDF image from the PNG data

                // Set the location of the image
                pdfImage.setPosition(10 * 2.83f, 20 * 2.83f);
                pdfImage.scaleBy(sx, sy);

                // Draw the image on the page
                pdfImage.drawOn(page);
            }

            // The title column starts at the same top-left corner as the image, so the title is
            // drawn over the top of the chart.
            textColumn = new TextColumn();
            textColumn.setSpaceBetweenParagraphs(10f);
            textColumn.setPosition(10f * 2.83f, 20f * 2.83f);
            textColumn.setWidth(pageDim.getWidth());

            paragraph = new Paragraph();
            paragraph.setAlignment(Align.CENTER);
            paragraph.add(new TextLine(fontValue, title));
            textColumn.addParagraph(paragraph);

            textColumn.drawOn(page);

            // The page number is rotated by -90 and moved right by its own height, from x 28.3, so
            // it stays inside the left side of the page.
            text = new TextLine(fontValue, "2");
            text.setTextDirection(-90);
            text.setPosition(10 * 2.83f + text.getHeight(), 20 * 2.83f);
            text.drawOn(page);


            //finalize
            pdf.close();


            // Reached only after pdf.close() has written the document. The stream is not closed
            // again here.
            return true;
        } catch (Exception e) {
            // Any failure after the stream was opened releases it first. Errors during this close
            // are ignored.
            closeQuietly(pdfOut);
            if (pdfOut != null) {
                // Removes the partial file. The boolean result of delete is ignored, and the
                // method still returns false.
                filePdf.delete();
            }

        }


        // Reached only from the catch block.
        return false;
    }

    /**
     * Builds the same two-page ZKM PDF as the file variant but writes it to the caller's stream.
     * On success it flushes and closes that stream, so ownership passes to this method. On failure
     * the exception is discarded, the stream is left as it is, and false is returned.
     */
    public static boolean getPdfFromDruloMeasurement(@NonNull Context applicationContext, @NonNull Locale locale, @NonNull OutputStream outputStreamOut, DruloMeasurementZKM druloMeasurement, Image image, MeasurementChartZoomInfo chartZoomInfo) {

        try {

            String title = Utility.getStringValue(applicationContext, R.string.zkm_measurement) + ": " + druloMeasurement.getMeasurementName();

            // The caller's stream is used directly, with no buffering added here.
            PDF pdf = new PDF(outputStreamOut);
            pdf.setSubject(druloMeasurement.getDruloDeviceName());
            pdf.setTitle(title);
            pdf.setAuthor(Build.MANUFACTURER + " / " + Build.MODEL + " | " + getPackageInfo());

            InputStream stream;
            stream = applicationContext.getResources().openRawResource(applicationContext.getResources().getIdentifier("open_sans_bold", "font", applicationContext.getPackageName()));
            com.pdfjet.Font fontTitle = new com.pdfjet.Font(pdf, new BufferedInputStream(stream), -1, true);
            fontTitle.setSize(20f);

            stream = applicationContext.getResources().openRawResource(applicationContext.getResources().getIdentifier("open_sans_bold_italic", "font", applicationContext.getPackageName()));
            com.pdfjet.Font fontSubTitle = new com.pdfjet.Font(pdf, new BufferedInputStream(stream), -1, true);
            fontSubTitle.setSize(18f);

            stream = applicationContext.getResources().openRawResource(applicationContext.getResources().getIdentifier("open_sans_bold", "font", applicationContext.getPackageName()));
            com.pdfjet.Font fontLabel = new com.pdfjet.Font(pdf, new BufferedInputStream(stream), -1, true);
            fontLabel.setSize(16f);

            stream = applicationContext.getResources().openRawResource(applicationContext.getResources().getIdentifier("open_sans_regular", "font", applicationContext.getPackageName()));
            com.pdfjet.Font fontValue = new com.pdfjet.Font(pdf, new BufferedInputStream(stream), -1, true);
            fontValue.setSize(16f);

            Page page = new Page(pdf, A4.PORTRAIT);
            Dimension pageDim = new Dimension(page.getWidth() - 77.83f - 20 * 2.83f, page.getHeight() - 10.0f * 2.83f - 10 * 2.83f);

            TextColumn textColumn = new TextColumn();
            textColumn.setSpaceBetweenParagraphs(10f);
            textColumn.setPosition(77.83f, 10f * 2.83f);
            textColumn.setWidth(pageDim.getWidth());

            Paragraph paragraph = new Paragraph();
            paragraph.setAlignment(Align.CENTER);
            paragraph.add(new TextLine(fontTitle, title));
            textColumn.addParagraph(paragraph);

            paragraph = new Paragraph();
            paragraph.setAlignment(Align.CENTER);
            paragraph.add(new TextLine(fontTitle, ""));
            textColumn.addParagraph(paragraph);

            paragraph = new Paragraph();
            paragraph.setAlignment(Align.LEFT);
            paragraph.add(new TextLine(fontSubTitle, Utility.getStringValue(applicationContext, R.string.parameter_label_no_colon)));
            textColumn.addParagraph(paragraph);


            // Drawing comes before the height read below, exactly as in the file variant. The
            // layout numbers match: width 460.57, first block at y 28.3.
            textColumn.drawOn(page);
            double y = 10f * 2.83f + textColumn.getSize().getHeight();


            float dritt = (pageDim.getWidth() * 2f) / 3f;
            List<Field> fieldList = new ArrayList<>();
            fieldList.add(new Field(0, new String[]{Utility.getStringValue(applicationContext, R.string.preasure_logger), druloMeasurement.getDruloDeviceName()}));
            if (chartZoomInfo != null && chartZoomInfo.isZoomActive()) {
                fieldList.add(new Field(0, new String[]{Utility.getStringValue(applicationContext, R.string.start_time_label), DateUtils.getInstance().formatDateTime(chartZoomInfo.getStartTime())}));
            } else {
                fieldList.add(new Field(0, new String[]{Utility.getStringValue(applicationContext, R.string.start_time_label), DateUtils.getInstance().formatDateTime(druloMeasurement.getStartTime())}));
            }

            if (chartZoomInfo != null && chartZoomInfo.isZoomActive()) {
                fieldList.add(new Field(pageDim.getWidth() / 3, new String[]{Utility.getStringValue(applicationContext, R.string.end_time_label), DateUtils.getInstance().formatDateTime(chartZoomInfo.getEndTime())}));
            } else {
                fieldList.add(new Field(pageDim.getWidth() / 3, new String[]{Utility.getStringValue(applicationContext, R.string.end_time_label), DateUtils.getInstance().formatDateTime(druloMeasurement.getEndTime())}));
            }
            if (chartZoomInfo != null && chartZoomInfo.isZoomActive()) {
                fieldList.add(new Field(2 * pageDim.getWidth() / 3, new String[]{Utility.getStringValue(applicationContext, R.string.measurement_duration_label), formatMeasureDuration(applicationContext, chartZoomInfo.getStartTime(), chartZoomInfo.getEndTime())}));
            } else {
                fieldList.add(new Field(2 * pageDim.getWidth() / 3, new String[]{Utility.getStringValue(applicationContext, R.string.measurement_duration_label), formatMeasureDuration(applicationContext, druloMeasurement.getStartTime(), druloMeasurement.getEndTime())}));
            }

            fieldList.add(new Field(0, new String[]{Utility.getStringValue(applicationContext, R.string.interval_time_label), formatMeasurementIntervalTime(locale, Utility.getRealTimeInSecondsFrom2000(druloMeasurement.getIntervalTime()))}));
            if (chartZoomInfo != null && chartZoomInfo.isZoomActive()) {
                fieldList.add(new Field(pageDim.getWidth() / 3, new String[]{Utility.getStringValue(applicationContext, R.string.measurement_values_count), String.format(locale, "%d", chartZoomInfo.getValueCount())}));
            } else {
                fieldList.add(new Field(pageDim.getWidth() / 3, new String[]{Utility.getStringValue(applicationContext, R.string.measurement_values_count), String.format(locale, "%d", druloMeasurement.getMeasuredValuesCount())}));
            }
            fieldList.add(new Field(dritt, new String[]{Utility.getStringValue(applicationContext, R.string.battery_label), String.format(locale, "%.2f", ((float) druloMeasurement.getBatteryVoltage()) / 1000f) + " " + Utility.getStringValue(applicationContext, R.string.unit_volt)}));

            if (chartZoomInfo != null && chartZoomInfo.isZoomActive()) {
                fieldList.add(new Field(0, new String[]{Utility.getStringValue(applicationContext, R.string.max_pressure_label), formatPreassureValue(applicationContext, locale, chartZoomInfo.getMaxZoomPressureValue(), druloMeasurement.getChartScaleModePressure())}));
            } else {
                fieldList.add(new Field(0, new String[]{Utility.getStringValue(applicationContext, R.string.max_pressure_label), formatPreassureValue(applicationContext, locale, druloMeasurement.getPressureEnd(), druloMeasurement.getChartScaleModePressure())}));
            }
            if (chartZoomInfo != null && chartZoomInfo.isZoomActive()) {
                fieldList.add(new Field(pageDim.getWidth() / 3, new String[]{Utility.getStringValue(applicationContext, R.string.min_pressure_label), formatPreassureValue(applicationContext, locale, chartZoomInfo.getMinZoomPressureValue(), druloMeasurement.getChartScaleModePressure())}));
            } else {
                fieldList.add(new Field(pageDim.getWidth() / 3, new String[]{Utility.getStringValue(applicationContext, R.string.min_pressure_label), formatPreassureValue(applicationContext, locale, druloMeasurement.getPressureStart(), druloMeasurement.getChartScaleModePressure())}));
            }
            if (chartZoomInfo != null && chartZoomInfo.isZoomActive()) {
                fieldList.add(new Field(dritt, new String[]{Utility.getStringValue(applicationContext, R.string.pressure_difference_label), formatPreassureValue(applicationContext, locale, chartZoomInfo.getDifferencePressureValue(), druloMeasurement.getChartScaleModePressure())}));
            } else {
                fieldList.add(new Field(dritt, new String[]{Utility.getStringValue(applicationContext, R.string.pressure_difference_label), formatPreassureValue(applicationContext, locale, druloMeasurement.getPressureDelta(), druloMeasurement.getChartScaleModePressure())}));
            }


            Form form = new Form(fieldList);
            form.setLabelFont(fontLabel);
            form.setLabelFontSize(9f);
            form.setValueFont(fontValue);
            form.setValueFontSize(11f);

            // The parameter form starts at the column height plus 28.3, matching y.
            form.setLocation(77.83f, textColumn.getSize().getHeight() + 10f * 2.83f);
            form.setRowLength(pageDim.getWidth());
            form.setRowHeight(15f);
            form.drawOn(page);
            // The same fixed 135-point step as the file variant. The stream and file outputs
            // therefore have identical layout.
            y = y + 120 + 10 * 1.5;


            textColumn = new TextColumn();
            textColumn.setSpaceBetweenParagraphs(10f);
            textColumn.setPosition(77.83f, y);
            textColumn.setWidth(pageDim.getWidth());
            paragraph = new Paragraph();
            paragraph.setAlignment(Align.LEFT);
            paragraph.add(new TextLine(fontSubTitle, Utility.getStringValue(applicationContext, R.string.info_label_no_colon)));
            textColumn.addParagraph(paragraph);
            textColumn.drawOn(page);
            y += textColumn.getSize().getHeight();

            fieldList = new ArrayList<>();

            fieldList.add(new Field(0, new String[]{Utility.getStringValue(applicationContext, R.string.customer_label), getFormatedString(druloMeasurement.getInfoCustomerName())}));


            Date dateDate = druloMeasurement.getInfoDate();
            if (dateDate != null) {
                fieldList.add(new Field(5 * pageDim.getWidth() / 6, new String[]{Utility.getStringValue(applicationContext, R.string.date_lable), DateUtils.getInstance().formatDate(dateDate.getTime())}));
            } else {
                fieldList.add(new Field(5 * pageDim.getWidth() / 6, new String[]{Utility.getStringValue(applicationContext, R.string.date_lable), ""}));
            }

            fieldList.add(new Field(0, new String[]{Utility.getStringValue(applicationContext, R.string.area_label), getFormatedString(druloMeasurement.getInfoMeasurementArea())}));


            fieldList.add(new Field(pageDim.getWidth() / 2, new String[]{Utility.getStringValue(applicationContext, R.string.location_label), getFormatedString(druloMeasurement.getInfoMeasuringPoint())}));

            fieldList.add(new Field(0, new String[]{Utility.getStringValue(applicationContext, R.string.job_id_label), getFormatedString(druloMeasurement.getInfoJobNumber())}));

            fieldList.add(new Field(pageDim.getWidth() / 2, new String[]{Utility.getStringValue(applicationContext, R.string.test_id_label), getFormatedString(druloMeasurement.getInfoPressureTestNumber())}));

            fieldList.add(new Field(0, new String[]{Utility.getStringValue(applicationContext, R.string.material_label), getFormatedString(druloMeasurement.getInfoPipeMaterial())}));

            fieldList.add(new Field(pageDim.getWidth() / 2, new String[]{Utility.getStringValue(applicationContext, R.string.pipe_dimension_label), getFormatedString(druloMeasurement.getInfoNominalWidth())}));

            fieldList.add(new Field(0, new String[]{Utility.getStringValue(applicationContext, R.string.info_label), getFormatedString(druloMeasurement.getInfoMemo())}));


            form = new Form(fieldList);
            form.setLabelFont(fontLabel);
            form.setLabelFontSize(9f);
            form.setValueFont(fontValue);
            form.setValueFontSize(11f);

            form.setLocation(77.83f, (float) y);
            form.setRowLength(pageDim.getWidth());
            form.setRowHeight(15f);
            form.drawOn(page);
            // The same fixed 165-point step below the info form.
            y = y + 150 + 10 * 1.5;


            textColumn = new TextColumn();
            textColumn.setSpaceBetweenParagraphs(10f);
            textColumn.setPosition(77.83f, y);
            textColumn.setWidth(pageDim.getWidth());
            paragraph = new Paragraph();
            paragraph.setAlignment(Align.LEFT);
            paragraph.add(new TextLine(fontSubTitle, Utility.getStringValue(applicationContext, R.string.position_label_no_colon)));
            textColumn.addParagraph(paragraph);
            textColumn.drawOn(page);
            y += textColumn.getSize().getHeight();

            fieldList = new ArrayList<>();
            fieldList.add(new Field(0, new String[]{Utility.getStringValue(applicationContext, R.string.dialog_gps_info_latitude), formatLatitude(applicationContext, druloMeasurement.getLatitude())}));
            fieldList.add(new Field(dritt, new String[]{Utility.getStringValue(applicationContext, R.string.dialog_gps_info_souce), druloMeasurement.getGpsSensor()}));

            fieldList.add(new Field(0, new String[]{Utility.getStringValue(applicationContext, R.string.dialog_gps_info_longitude), formatLongitude(applicationContext, druloMeasurement.getLongitude())}));
            Date gpsTime = druloMeasurement.getGpsTime();
            if (gpsTime != null) {
                fieldList.add(new Field(dritt, new String[]{Utility.getStringValue(applicationContext, R.string.dialog_gps_info_time), DateUtils.getInstance().formatDateTime(gpsTime.getTime())}));
            } else {
                fieldList.add(new Field(dritt, new String[]{Utility.getStringValue(applicationContext, R.string.dialog_gps_info_time), ""}));
            }
            fieldList.add(new Field(0, new String[]{Utility.getStringValue(applicationContext, R.string.dialog_gps_info_altitude), formatAltitude(applicationContext, locale, druloMeasurement.getAltitude())}));

            form = new Form(fieldList);
            form.setLabelFont(fontLabel);
            form.setLabelFontSize(9f);
            form.setValueFont(fontValue);
            form.setValueFontSize(11f);

            form.setLocation(77.83f, (float) y);
            form.setRowLength(pageDim.getWidth());
            form.setRowHeight(15f);
            form.drawOn(page);


            // The page number is placed at the bottom-right corner of the portrait content box.
            TextLine text = new TextLine(fontValue, "1");
            text.setPosition(pageDim.getWidth() + 77.83f - text.getWidth(), pageDim.getHeight() + 10f * 2.83f - text.getHeight());
            text.drawOn(page);


            //add chart page now
            page = new Page(pdf, A4.LANDSCAPE);
            // The landscape chart area is again 785.4 x 460.57 points.
            pageDim = new Dimension(page.getWidth() - 10 * 2.83f - 10 * 2.83f, page.getHeight() - 77.83f - 20 * 2.83f);

            // A null image leaves the chart page with only the title and the page number.
            if (image != null) {
                float sx = pageDim.getWidth() / image.bitmap.getWidth();
                float sy = pageDim.getHeight() / image.bitmap.getHeight();

                ByteArrayOutputStream bs = new ByteArrayOutputStream();
                image.bitmap.compress(Bitmap.CompressFormat.PNG, 100, bs);
                byte[] imageData = bs.toByteArray();
                ByteArrayInputStream bais = new ByteArrayInputStream(imageData);

                com.pdfjet.Image pdfImage = new com.pdfjet.Image(pdf, bais, 1); // Create the PDF image from the PNG data

                // Set the location of the image
                pdfImage.setPosition(10 * 2.83f, 20 * 2.83f);
                // Scaling is non-uniform, so the image fills the 785.4 x 460.57 area whatever the
                // bitmap's proportions are.
                pdfImage.scaleBy(sx, sy);

                // Draw the image on the page
                pdfImage.drawOn(page);
            }

            // The title is drawn at the image's top-left corner, over the chart.
            textColumn = new TextColumn();
            textColumn.setSpaceBetweenParagraphs(10f);
            textColumn.setPosition(10f * 2.83f, 20f * 2.83f);
            textColumn.setWidth(pageDim.getWidth());

            paragraph = new Paragraph();
            paragraph.setAlignment(Align.CENTER);
            paragraph.add(new TextLine(fontValue, title));
            textColumn.addParagraph(paragraph);

            textColumn.drawOn(page);

            text = new TextLine(fontValue, "2");
            text.setTextDirection(-90);
            text.setPosition(10 * 2.83f + text.getHeight(), 20 * 2.83f);
            text.drawOn(page);


            //finalize
            pdf.close();
            // Runs after pdf.close(), so everything written is flushed before the caller's stream
            // is closed. Callers must not write to the stream afterwards.
            outputStreamOut.flush();
            outputStreamOut.close();


            // Returned only after the stream was closed successfully.
            return true;
        } catch (Exception e) {

        }


        // The caller's stream may be left half written and still open here.
        return false;
    }

    /**
     * Writes an EKM PDF to filePdf with the same two-page layout and the same failure handling as
     * the ZKM file variant. Only the title label and the fixed interval text "1/10 s" differ. On
     * failure it deletes the opened file and returns false.
     */
    public static boolean getPdfFromDruloMeasurement(@NonNull Context applicationContext, @NonNull Locale locale, @NonNull File filePdf, DruloMeasurementEKM ekmMeasurment, Image image, MeasurementChartZoomInfo chartZoomInfo) {

        // A non-null value after a failure means the file exists and is deleted in the catch
        // block.
        OutputStream pdfOut = null;
        try {

            // The title uses the EKM label and appears at the top of both pages.
            String title = Utility.getStringValue(applicationContext, R.string.ekm_measurement) + ": " + ekmMeasurment.getMeasurementName();

            // Creates or truncates the target file before anything is drawn.
            pdfOut = new BufferedOutputStream(new FileOutputStream(filePdf.getAbsolutePath()));
            PDF pdf = new PDF(pdfOut);
            pdf.setSubject(ekmMeasurment.getDruloDeviceName());
            pdf.setTitle(title);
            pdf.setAuthor(Build.MANUFACTURER + " / " + Build.MODEL + " | " + getPackageInfo());

            InputStream stream;
            stream = applicationContext.getResources().openRawResource(applicationContext.getResources().getIdentifier("open_sans_bold", "font", applicationContext.getPackageName()));
            com.pdfjet.Font fontTitle = new com.pdfjet.Font(pdf, new BufferedInputStream(stream), -1, true);
            fontTitle.setSize(20f);

            stream = applicationContext.getResources().openRawResource(applicationContext.getResources().getIdentifier("open_sans_bold_italic", "font", applicationContext.getPackageName()));
            com.pdfjet.Font fontSubTitle = new com.pdfjet.Font(pdf, new BufferedInputStream(stream), -1, true);
            fontSubTitle.setSize(18f);

            stream = applicationContext.getResources().openRawResource(applicationContext.getResources().getIdentifier("open_sans_bold", "font", applicationContext.getPackageName()));
            com.pdfjet.Font fontLabel = new com.pdfjet.Font(pdf, new BufferedInputStream(stream), -1, true);
            fontLabel.setSize(16f);

            stream = applicationContext.getResources().openRawResource(applicationContext.getResources().getIdentifier("open_sans_regular", "font", applicationContext.getPackageName()));
            com.pdfjet.Font fontValue = new com.pdfjet.Font(pdf, new BufferedInputStream(stream), -1, true);
            fontValue.setSize(16f);

            Page page = new Page(pdf, A4.PORTRAIT);
            Dimension pageDim = new Dimension(page.getWidth() - 77.83f - 20 * 2.83f, page.getHeight() - 10.0f * 2.83f - 10 * 2.83f);

            TextColumn textColumn = new TextColumn();
            textColumn.setSpaceBetweenParagraphs(10f);
            textColumn.setPosition(77.83f, 10f * 2.83f);
            textColumn.setWidth(pageDim.getWidth());

            Paragraph paragraph = new Paragraph();
            paragraph.setAlignment(Align.CENTER);
            paragraph.add(new TextLine(fontTitle, title));
            textColumn.addParagraph(paragraph);

            paragraph = new Paragraph();
            paragraph.setAlignment(Align.CENTER);
            paragraph.add(new TextLine(fontTitle, ""));
            textColumn.addParagraph(paragraph);

            paragraph = new Paragraph();
            paragraph.setAlignment(Align.LEFT);
            paragraph.add(new TextLine(fontSubTitle, Utility.getStringValue(applicationContext, R.string.parameter_label_no_colon)));
            textColumn.addParagraph(paragraph);


            textColumn.drawOn(page);
            double y = 10f * 2.83f + textColumn.getSize().getHeight();


            float dritt = (pageDim.getWidth() * 2f) / 3f;
            List<Field> fieldList = new ArrayList<>();
            fieldList.add(new Field(0, new String[]{Utility.getStringValue(applicationContext, R.string.preasure_logger), ekmMeasurment.getDruloDeviceName()}));
            if (chartZoomInfo != null && chartZoomInfo.isZoomActive()) {
                fieldList.add(new Field(0, new String[]{Utility.getStringValue(applicationContext, R.string.start_time_label), DateUtils.getInstance().formatDateTime(chartZoomInfo.getStartTime())}));
            } else {
                fieldList.add(new Field(0, new String[]{Utility.getStringValue(applicationContext, R.string.start_time_label), DateUtils.getInstance().formatDateTime(ekmMeasurment.getStartTime())}));
            }

            if (chartZoomInfo != null && chartZoomInfo.isZoomActive()) {
                fieldList.add(new Field(pageDim.getWidth() / 3, new String[]{Utility.getStringValue(applicationContext, R.string.end_time_label), DateUtils.getInstance().formatDateTime(chartZoomInfo.getEndTime())}));
            } else {
                fieldList.add(new Field(pageDim.getWidth() / 3, new String[]{Utility.getStringValue(applicationContext, R.string.end_time_label), DateUtils.getInstance().formatDateTime(ekmMeasurment.getEndTime())}));
            }
            if (chartZoomInfo != null && chartZoomInfo.isZoomActive()) {
                fieldList.add(new Field(2 * pageDim.getWidth() / 3, new String[]{Utility.getStringValue(applicationContext, R.string.measurement_duration_label), formatMeasureDuration(applicationContext, chartZoomInfo.getStartTime(), chartZoomInfo.getEndTime())}));
            } else {
                fieldList.add(new Field(2 * pageDim.getWidth() / 3, new String[]{Utility.getStringValue(applicationContext, R.string.measurement_duration_label), formatMeasureDuration(applicationContext, ekmMeasurment.getStartTime(), ekmMeasurment.getEndTime())}));
            }

            // The EKM interval is a fixed text and does not depend on the measurement.
            fieldList.add(new Field(0, new String[]{Utility.getStringValue(applicationContext, R.string.interval_time_label), "1/10 s"}));
            if (chartZoomInfo != null && chartZoomInfo.isZoomActive()) {
                fieldList.add(new Field(pageDim.getWidth() / 3, new String[]{Utility.getStringValue(applicationContext, R.string.measurement_values_count), String.format(locale, "%d", chartZoomInfo.getValueCount())}));
            } else {
                // The value count comes from the zoom window when zoom is active, otherwise from
                // the measurement.
                fieldList.add(new Field(pageDim.getWidth() / 3, new String[]{Utility.getStringValue(applicationContext, R.string.measurement_values_count), String.format(locale, "%d", ekmMeasurment.getMeasuredValuesCount())}));
            }
            fieldList.add(new Field(dritt, new String[]{Utility.getStringValue(applicationContext, R.string.battery_label), String.format(locale, "%.2f", ((float) ekmMeasurment.getBatteryVoltage()) / 1000f) + " " + Utility.getStringValue(applicationContext, R.string.unit_volt)}));

            if (chartZoomInfo != null && chartZoomInfo.isZoomActive()) {
                fieldList.add(new Field(0, new String[]{Utility.getStringValue(applicationContext, R.string.max_pressure_label), formatPreassureValue(applicationContext, locale, chartZoomInfo.getMaxZoomPressureValue(), ekmMeasurment.getChartScaleModePressure())}));
            } else {
                fieldList.add(new Field(0, new String[]{Utility.getStringValue(applicationContext, R.string.max_pressure_label), formatPreassureValue(applicationContext, locale, ekmMeasurment.getPressureEnd(), ekmMeasurment.getChartScaleModePressure())}));
            }
            if (chartZoomInfo != null && chartZoomInfo.isZoomActive()) {
                fieldList.add(new Field(pageDim.getWidth() / 3, new String[]{Utility.getStringValue(applicationContext, R.string.min_pressure_label), formatPreassureValue(applicationContext, locale, chartZoomInfo.getMinZoomPressureValue(), ekmMeasurment.getChartScaleModePressure())}));
            } else {
                fieldList.add(new Field(pageDim.getWidth() / 3, new String[]{Utility.getStringValue(applicationContext, R.string.min_pressure_label), formatPreassureValue(applicationContext, locale, ekmMeasurment.getPressureStart(), ekmMeasurment.getChartScaleModePressure())}));
            }
            if (chartZoomInfo != null && chartZoomInfo.isZoomActive()) {
                fieldList.add(new Field(dritt, new String[]{Utility.getStringValue(applicationContext, R.string.pressure_difference_label), formatPreassureValue(applicationContext, locale, chartZoomInfo.getDifferencePressureValue(), ekmMeasurment.getChartScaleModePressure())}));
            } else {
                fieldList.add(new Field(dritt, new String[]{Utility.getStringValue(applicationContext, R.string.pressure_difference_label), formatPreassureValue(applicationContext, locale, ekmMeasurment.getPressureDelta(), ekmMeasurment.getChartScaleModePressure())}));
            }


            Form form = new Form(fieldList);
            form.setLabelFont(fontLabel);
            form.setLabelFontSize(9f);
            form.setValueFont(fontValue);
            form.setValueFontSize(11f);

            form.setLocation(77.83f, textColumn.getSize().getHeight() + 10f * 2.83f);
            form.setRowLength(pageDim.getWidth());
            form.setRowHeight(15f);
            form.drawOn(page);
            // The same fixed 135-point gap as in the ZKM pages.
            y = y + 120 + 10 * 1.5;


            textColumn = new TextColumn();
            textColumn.setSpaceBetweenParagraphs(10f);
            textColumn.setPosition(77.83f, y);
            textColumn.setWidth(pageDim.getWidth());
            paragraph = new Paragraph();
            paragraph.setAlignment(Align.LEFT);
            paragraph.add(new TextLine(fontSubTitle, Utility.getStringValue(applicationContext, R.string.info_label_no_colon)));
            textColumn.addParagraph(paragraph);
            textColumn.drawOn(page);
            y += textColumn.getSize().getHeight();

            fieldList = new ArrayList<>();

            fieldList.add(new Field(0, new String[]{Utility.getStringValue(applicationContext, R.string.customer_label), getFormatedString(ekmMeasurment.getInfoCustomerName())}));


            Date dateDate = ekmMeasurment.getInfoDate();
            if (dateDate != null) {
                fieldList.add(new Field(5 * pageDim.getWidth() / 6, new String[]{Utility.getStringValue(applicationContext, R.string.date_lable), DateUtils.getInstance().formatDate(dateDate.getTime())}));
            } else {
                fieldList.add(new Field(5 * pageDim.getWidth() / 6, new String[]{Utility.getStringValue(applicationContext, R.string.date_lable), ""}));
            }

            fieldList.add(new Field(0, new String[]{Utility.getStringValue(applicationContext, R.string.area_label), getFormatedString(ekmMeasurment.getInfoMeasurementArea())}));


            fieldList.add(new Field(pageDim.getWidth() / 2, new String[]{Utility.getStringValue(applicationContext, R.string.location_label), getFormatedString(ekmMeasurment.getInfoMeasuringPoint())}));

            fieldList.add(new Field(0, new String[]{Utility.getStringValue(applicationContext, R.string.job_id_label), getFormatedString(ekmMeasurment.getInfoJobNumber())}));

            fieldList.add(new Field(pageDim.getWidth() / 2, new String[]{Utility.getStringValue(applicationContext, R.string.test_id_label), getFormatedString(ekmMeasurment.getInfoPressureTestNumber())}));

            fieldList.add(new Field(0, new String[]{Utility.getStringValue(applicationContext, R.string.material_label), getFormatedString(ekmMeasurment.getInfoPipeMaterial())}));

            fieldList.add(new Field(pageDim.getWidth() / 2, new String[]{Utility.getStringValue(applicationContext, R.string.pipe_dimension_label), getFormatedString(ekmMeasurment.getInfoNominalWidth())}));

            fieldList.add(new Field(0, new String[]{Utility.getStringValue(applicationContext, R.string.info_label), getFormatedString(ekmMeasurment.getInfoMemo())}));


            form = new Form(fieldList);
            form.setLabelFont(fontLabel);
            form.setLabelFontSize(9f);
            form.setValueFont(fontValue);
            form.setValueFontSize(11f);

            form.setLocation(77.83f, (float) y);
            form.setRowLength(pageDim.getWidth());
            form.setRowHeight(15f);
            form.drawOn(page);
            // The same fixed 165-point gap before the position section.
            y = y + 150 + 10 * 1.5;


            textColumn = new TextColumn();
            textColumn.setSpaceBetweenParagraphs(10f);
            textColumn.setPosition(77.83f, y);
            textColumn.setWidth(pageDim.getWidth());
            paragraph = new Paragraph();
            paragraph.setAlignment(Align.LEFT);
            paragraph.add(new TextLine(fontSubTitle, Utility.getStringValue(applicationContext, R.string.position_label_no_colon)));
            textColumn.addParagraph(paragraph);
            textColumn.drawOn(page);
            y += textColumn.getSize().getHeight();

            fieldList = new ArrayList<>();
            fieldList.add(new Field(0, new String[]{Utility.getStringValue(applicationContext, R.string.dialog_gps_info_latitude), formatLatitude(applicationContext, ekmMeasurment.getLatitude())}));
            fieldList.add(new Field(dritt, new String[]{Utility.getStringValue(applicationContext, R.string.dialog_gps_info_souce), ekmMeasurment.getGpsSensor()}));

            fieldList.add(new Field(0, new String[]{Utility.getStringValue(applicationContext, R.string.dialog_gps_info_longitude), formatLongitude(applicationContext, ekmMeasurment.getLongitude())}));
            Date gpsTime = ekmMeasurment.getGpsTime();
            if (gpsTime != null) {
                fieldList.add(new Field(dritt, new String[]{Utility.getStringValue(applicationContext, R.string.dialog_gps_info_time), DateUtils.getInstance().formatDateTime(gpsTime.getTime())}));
            } else {
                fieldList.add(new Field(dritt, new String[]{Utility.getStringValue(applicationContext, R.string.dialog_gps_info_time), ""}));
            }
            fieldList.add(new Field(0, new String[]{Utility.getStringValue(applicationContext, R.string.dialog_gps_info_altitude), formatAltitude(applicationContext, locale, ekmMeasurment.getAltitude())}));

            form = new Form(fieldList);
            form.setLabelFont(fontLabel);
            form.setLabelFontSize(9f);
            form.setValueFont(fontValue);
            form.setValueFontSize(11f);

            form.setLocation(77.83f, (float) y);
            form.setRowLength(pageDim.getWidth());
            form.setRowHeight(15f);
            form.drawOn(page);


            // The page number sits at the bottom-right corner of the portrait content box.
            TextLine text = new TextLine(fontValue, "1");
            text.setPosition(pageDim.getWidth() + 77.83f - text.getWidth(), pageDim.getHeight() + 10f * 2.83f - text.getHeight());
            text.drawOn(page);


            //add chart page now
            page = new Page(pdf, A4.LANDSCAPE);
            // The landscape chart area is 785.4 x 460.57 points.
            pageDim = new Dimension(page.getWidth() - 10 * 2.83f - 10 * 2.83f, page.getHeight() - 77.83f - 20 * 2.83f);

            // With an image present, it is stretched over that whole area, starting at (28.3,
            // 56.6).
            if (image != null) {
                float sx = pageDim.getWidth() / image.bitmap.getWidth();
                float sy = pageDim.getHeight() / image.bitmap.getHeight();

                ByteArrayOutputStream bs = new ByteArrayOutputStream();
                image.bitmap.compress(Bitmap.CompressFormat.PNG, 100, bs);
                byte[] imageData = bs.toByteArray();
                ByteArrayInputStream bais = new ByteArrayInputStream(imageData);

                com.pdfjet.Image pdfImage = new com.pdfjet.Image(pdf, bais, 1); // Create the PDF image from the PNG data

                // Set the location of the image
                pdfImage.setPosition(10 * 2.83f, 20 * 2.83f);
                // sx and sy are applied independently, so the aspect ratio is not kept.
                pdfImage.scaleBy(sx, sy);

                // Draw the image on the page
                pdfImage.drawOn(page);
            }

            textColumn = new TextColumn();
            textColumn.setSpaceBetweenParagraphs(10f);
            textColumn.setPosition(10f * 2.83f, 20f * 2.83f);
            textColumn.setWidth(pageDim.getWidth());

            paragraph = new Paragraph();
            paragraph.setAlignment(Align.CENTER);
            paragraph.add(new TextLine(fontValue, title));
            textColumn.addParagraph(paragraph);

            textColumn.drawOn(page);

            // The rotated page number is placed as on the ZKM chart page.
            text = new TextLine(fontValue, "2");
            text.setTextDirection(-90);
            text.setPosition(10 * 2.83f + text.getHeight(), 20 * 2.83f);
            text.drawOn(page);


            //finalize
            pdf.close();


            // Reached after pdf.close() completes.
            return true;
        } catch (Exception e) {
            // Closes the file stream quietly before deleting the partial file.
            closeQuietly(pdfOut);
            if (pdfOut != null) {
                filePdf.delete();
            }

        }


        // Reached only after a caught exception.
        return false;
    }

    /**
     * Writes the EKM PDF to the caller's stream. The layout is the same as the EKM file variant.
     * The stream is closed on success and left open on failure, with false returned.
     */
    public static boolean getPdfFromDruloMeasurement(@NonNull Context applicationContext, @NonNull Locale locale, @NonNull OutputStream outputStreamOut, DruloMeasurementEKM ekmMeasurment, Image image, MeasurementChartZoomInfo chartZoomInfo) {

        try {

            // The EKM title label is prefixed to the measurement name.
            String title = Utility.getStringValue(applicationContext, R.string.ekm_measurement) + ": " + ekmMeasurment.getMeasurementName();

            // Writes directly into the caller's stream, with no buffering added here.
            PDF pdf = new PDF(outputStreamOut);
            pdf.setSubject(ekmMeasurment.getDruloDeviceName());
            pdf.setTitle(title);
            pdf.setAuthor(Build.MANUFACTURER + " / " + Build.MODEL + " | " + getPackageInfo());

            InputStream stream;
            stream = applicationContext.getResources().openRawResource(applicationContext.getResources().getIdentifier("open_sans_bold", "font", applicationContext.getPackageName()));
            com.pdfjet.Font fontTitle = new com.pdfjet.Font(pdf, new BufferedInputStream(stream), -1, true);
            fontTitle.setSize(20f);

            stream = applicationContext.getResources().openRawResource(applicationContext.getResources().getIdentifier("open_sans_bold_italic", "font", applicationContext.getPackageName()));
            com.pdfjet.Font fontSubTitle = new com.pdfjet.Font(pdf, new BufferedInputStream(stream), -1, true);
            fontSubTitle.setSize(18f);

            stream = applicationContext.getResources().openRawResource(applicationContext.getResources().getIdentifier("open_sans_bold", "font", applicationContext.getPackageName()));
            com.pdfjet.Font fontLabel = new com.pdfjet.Font(pdf, new BufferedInputStream(stream), -1, true);
            fontLabel.setSize(16f);

            stream = applicationContext.getResources().openRawResource(applicationContext.getResources().getIdentifier("open_sans_regular", "font", applicationContext.getPackageName()));
            com.pdfjet.Font fontValue = new com.pdfjet.Font(pdf, new BufferedInputStream(stream), -1, true);
            fontValue.setSize(16f);

            Page page = new Page(pdf, A4.PORTRAIT);
            Dimension pageDim = new Dimension(page.getWidth() - 77.83f - 20 * 2.83f, page.getHeight() - 10.0f * 2.83f - 10 * 2.83f);

            TextColumn textColumn = new TextColumn();
            textColumn.setSpaceBetweenParagraphs(10f);
            textColumn.setPosition(77.83f, 10f * 2.83f);
            textColumn.setWidth(pageDim.getWidth());

            Paragraph paragraph = new Paragraph();
            paragraph.setAlignment(Align.CENTER);
            paragraph.add(new TextLine(fontTitle, title));
            textColumn.addParagraph(paragraph);

            paragraph = new Paragraph();
            paragraph.setAlignment(Align.CENTER);
            paragraph.add(new TextLine(fontTitle, ""));
            textColumn.addParagraph(paragraph);

            paragraph = new Paragraph();
            paragraph.setAlignment(Align.LEFT);
            paragraph.add(new TextLine(fontSubTitle, Utility.getStringValue(applicationContext, R.string.parameter_label_no_colon)));
            textColumn.addParagraph(paragraph);


            textColumn.drawOn(page);
            double y = 10f * 2.83f + textColumn.getSize().getHeight();


            float dritt = (pageDim.getWidth() * 2f) / 3f;
            List<Field> fieldList = new ArrayList<>();
            fieldList.add(new Field(0, new String[]{Utility.getStringValue(applicationContext, R.string.preasure_logger), ekmMeasurment.getDruloDeviceName()}));
            if (chartZoomInfo != null && chartZoomInfo.isZoomActive()) {
                fieldList.add(new Field(0, new String[]{Utility.getStringValue(applicationContext, R.string.start_time_label), DateUtils.getInstance().formatDateTime(chartZoomInfo.getStartTime())}));
            } else {
                fieldList.add(new Field(0, new String[]{Utility.getStringValue(applicationContext, R.string.start_time_label), DateUtils.getInstance().formatDateTime(ekmMeasurment.getStartTime())}));
            }

            if (chartZoomInfo != null && chartZoomInfo.isZoomActive()) {
                fieldList.add(new Field(pageDim.getWidth() / 3, new String[]{Utility.getStringValue(applicationContext, R.string.end_time_label), DateUtils.getInstance().formatDateTime(chartZoomInfo.getEndTime())}));
            } else {
                fieldList.add(new Field(pageDim.getWidth() / 3, new String[]{Utility.getStringValue(applicationContext, R.string.end_time_label), DateUtils.getInstance().formatDateTime(ekmMeasurment.getEndTime())}));
            }
            if (chartZoomInfo != null && chartZoomInfo.isZoomActive()) {
                fieldList.add(new Field(2 * pageDim.getWidth() / 3, new String[]{Utility.getStringValue(applicationContext, R.string.measurement_duration_label), formatMeasureDuration(applicationContext, chartZoomInfo.getStartTime(), chartZoomInfo.getEndTime())}));
            } else {
                fieldList.add(new Field(2 * pageDim.getWidth() / 3, new String[]{Utility.getStringValue(applicationContext, R.string.measurement_duration_label), formatMeasureDuration(applicationContext, ekmMeasurment.getStartTime(), ekmMeasurment.getEndTime())}));
            }

            // The fixed "1/10 s" interval is shown, as in the other EKM outputs.
            fieldList.add(new Field(0, new String[]{Utility.getStringValue(applicationContext, R.string.interval_time_label), "1/10 s"}));
            if (chartZoomInfo != null && chartZoomInfo.isZoomActive()) {
                fieldList.add(new Field(pageDim.getWidth() / 3, new String[]{Utility.getStringValue(applicationContext, R.string.measurement_values_count), String.format(locale, "%d", chartZoomInfo.getValueCount())}));
            } else {
                fieldList.add(new Field(pageDim.getWidth() / 3, new String[]{Utility.getStringValue(applicationContext, R.string.measurement_values_count), String.format(locale, "%d", ekmMeasurment.getMeasuredValuesCount())}));
            }
            fieldList.add(new Field(dritt, new String[]{Utility.getStringValue(applicationContext, R.string.battery_label), String.format(locale, "%.2f", ((float) ekmMeasurment.getBatteryVoltage()) / 1000f) + " " + Utility.getStringValue(applicationContext, R.string.unit_volt)}));

            if (chartZoomInfo != null && chartZoomInfo.isZoomActive()) {
                fieldList.add(new Field(0, new String[]{Utility.getStringValue(applicationContext, R.string.max_pressure_label), formatPreassureValue(applicationContext, locale, chartZoomInfo.getMaxZoomPressureValue(), ekmMeasurment.getChartScaleModePressure())}));
            } else {
                fieldList.add(new Field(0, new String[]{Utility.getStringValue(applicationContext, R.string.max_pressure_label), formatPreassureValue(applicationContext, locale, ekmMeasurment.getPressureEnd(), ekmMeasurment.getChartScaleModePressure())}));
            }
            if (chartZoomInfo != null && chartZoomInfo.isZoomActive()) {
                fieldList.add(new Field(pageDim.getWidth() / 3, new String[]{Utility.getStringValue(applicationContext, R.string.min_pressure_label), formatPreassureValue(applicationContext, locale, chartZoomInfo.getMinZoomPressureValue(), ekmMeasurment.getChartScaleModePressure())}));
            } else {
                fieldList.add(new Field(pageDim.getWidth() / 3, new String[]{Utility.getStringValue(applicationContext, R.string.min_pressure_label), formatPreassureValue(applicationContext, locale, ekmMeasurment.getPressureStart(), ekmMeasurment.getChartScaleModePressure())}));
            }
            if (chartZoomInfo != null && chartZoomInfo.isZoomActive()) {
                fieldList.add(new Field(dritt, new String[]{Utility.getStringValue(applicationContext, R.string.pressure_difference_label), formatPreassureValue(applicationContext, locale, chartZoomInfo.getDifferencePressureValue(), ekmMeasurment.getChartScaleModePressure())}));
            } else {
                fieldList.add(new Field(dritt, new String[]{Utility.getStringValue(applicationContext, R.string.pressure_difference_label), formatPreassureValue(applicationContext, locale, ekmMeasurment.getPressureDelta(), ekmMeasurment.getChartScaleModePressure())}));
            }


            Form form = new Form(fieldList);
            form.setLabelFont(fontLabel);
            form.setLabelFontSize(9f);
            form.setValueFont(fontValue);
            form.setValueFontSize(11f);

            form.setLocation(77.83f, textColumn.getSize().getHeight() + 10f * 2.83f);
            form.setRowLength(pageDim.getWidth());
            form.setRowHeight(15f);
            form.drawOn(page);
            // The same fixed 135-point step after the parameter form.
            y = y + 120 + 10 * 1.5;


            textColumn = new TextColumn();
            textColumn.setSpaceBetweenParagraphs(10f);
            textColumn.setPosition(77.83f, y);
            textColumn.setWidth(pageDim.getWidth());
            paragraph = new Paragraph();
            paragraph.setAlignment(Align.LEFT);
            paragraph.add(new TextLine(fontSubTitle, Utility.getStringValue(applicationContext, R.string.info_label_no_colon)));
            textColumn.addParagraph(paragraph);
            textColumn.drawOn(page);
            y += textColumn.getSize().getHeight();

            fieldList = new ArrayList<>();

            fieldList.add(new Field(0, new String[]{Utility.getStringValue(applicationContext, R.string.customer_label), getFormatedString(ekmMeasurment.getInfoCustomerName())}));


            Date dateDate = ekmMeasurment.getInfoDate();
            if (dateDate != null) {
                fieldList.add(new Field(5 * pageDim.getWidth() / 6, new String[]{Utility.getStringValue(applicationContext, R.string.date_lable), DateUtils.getInstance().formatDate(dateDate.getTime())}));
            } else {
                fieldList.add(new Field(5 * pageDim.getWidth() / 6, new String[]{Utility.getStringValue(applicationContext, R.string.date_lable), ""}));
            }

            fieldList.add(new Field(0, new String[]{Utility.getStringValue(applicationContext, R.string.area_label), getFormatedString(ekmMeasurment.getInfoMeasurementArea())}));


            fieldList.add(new Field(pageDim.getWidth() / 2, new String[]{Utility.getStringValue(applicationContext, R.string.location_label), getFormatedString(ekmMeasurment.getInfoMeasuringPoint())}));

            fieldList.add(new Field(0, new String[]{Utility.getStringValue(applicationContext, R.string.job_id_label), getFormatedString(ekmMeasurment.getInfoJobNumber())}));

            fieldList.add(new Field(pageDim.getWidth() / 2, new String[]{Utility.getStringValue(applicationContext, R.string.test_id_label), getFormatedString(ekmMeasurment.getInfoPressureTestNumber())}));

            fieldList.add(new Field(0, new String[]{Utility.getStringValue(applicationContext, R.string.material_label), getFormatedString(ekmMeasurment.getInfoPipeMaterial())}));

            fieldList.add(new Field(pageDim.getWidth() / 2, new String[]{Utility.getStringValue(applicationContext, R.string.pipe_dimension_label), getFormatedString(ekmMeasurment.getInfoNominalWidth())}));

            fieldList.add(new Field(0, new String[]{Utility.getStringValue(applicationContext, R.string.info_label), getFormatedString(ekmMeasurment.getInfoMemo())}));


            form = new Form(fieldList);
            form.setLabelFont(fontLabel);
            form.setLabelFontSize(9f);
            form.setValueFont(fontValue);
            form.setValueFontSize(11f);

            form.setLocation(77.83f, (float) y);
            form.setRowLength(pageDim.getWidth());
            form.setRowHeight(15f);
            form.drawOn(page);
            // The same fixed 165-point step after the info form.
            y = y + 150 + 10 * 1.5;


            textColumn = new TextColumn();
            textColumn.setSpaceBetweenParagraphs(10f);
            textColumn.setPosition(77.83f, y);
            textColumn.setWidth(pageDim.getWidth());
            paragraph = new Paragraph();
            paragraph.setAlignment(Align.LEFT);
            paragraph.add(new TextLine(fontSubTitle, Utility.getStringValue(applicationContext, R.string.position_label_no_colon)));
            textColumn.addParagraph(paragraph);
            textColumn.drawOn(page);
            y += textColumn.getSize().getHeight();

            fieldList = new ArrayList<>();
            fieldList.add(new Field(0, new String[]{Utility.getStringValue(applicationContext, R.string.dialog_gps_info_latitude), formatLatitude(applicationContext, ekmMeasurment.getLatitude())}));
            fieldList.add(new Field(dritt, new String[]{Utility.getStringValue(applicationContext, R.string.dialog_gps_info_souce), ekmMeasurment.getGpsSensor()}));

            fieldList.add(new Field(0, new String[]{Utility.getStringValue(applicationContext, R.string.dialog_gps_info_longitude), formatLongitude(applicationContext, ekmMeasurment.getLongitude())}));
            Date gpsTime = ekmMeasurment.getGpsTime();
            if (gpsTime != null) {
                fieldList.add(new Field(dritt, new String[]{Utility.getStringValue(applicationContext, R.string.dialog_gps_info_time), DateUtils.getInstance().formatDateTime(gpsTime.getTime())}));
            } else {
                fieldList.add(new Field(dritt, new String[]{Utility.getStringValue(applicationContext, R.string.dialog_gps_info_time), ""}));
            }
            fieldList.add(new Field(0, new String[]{Utility.getStringValue(applicationContext, R.string.dialog_gps_info_altitude), formatAltitude(applicationContext, locale, ekmMeasurment.getAltitude())}));

            form = new Form(fieldList);
            form.setLabelFont(fontLabel);
            form.setLabelFontSize(9f);
            form.setValueFont(fontValue);
            form.setValueFontSize(11f);

            form.setLocation(77.83f, (float) y);
            form.setRowLength(pageDim.getWidth());
            form.setRowHeight(15f);
            form.drawOn(page);


            TextLine text = new TextLine(fontValue, "1");
            text.setPosition(pageDim.getWidth() + 77.83f - text.getWidth(), pageDim.getHeight() + 10f * 2.83f - text.getHeight());
            text.drawOn(page);


            //add chart page now
            page = new Page(pdf, A4.LANDSCAPE);
            // The landscape chart area is computed as in every PDF builder here.
            pageDim = new Dimension(page.getWidth() - 10 * 2.83f - 10 * 2.83f, page.getHeight() - 77.83f - 20 * 2.83f);

            if (image != null) {
                float sx = pageDim.getWidth() / image.bitmap.getWidth();
                float sy = pageDim.getHeight() / image.bitmap.getHeight();

                ByteArrayOutputStream bs = new ByteArrayOutputStream();
                image.bitmap.compress(Bitmap.CompressFormat.PNG, 100, bs);
                byte[] imageData = bs.toByteArray();
                ByteArrayInputStream bais = new ByteArrayInputStream(imageData);

                com.pdfjet.Image pdfImage = new com.pdfjet.Image(pdf, bais, 1); // Create the PDF image from the PNG data

                // Set the location of the image
                pdfImage.setPosition(10 * 2.83f, 20 * 2.83f);
                pdfImage.scaleBy(sx, sy);

                // Draw the image on the page
                pdfImage.drawOn(page);
            }

            // The title is drawn over the top of the chart at (28.3, 56.6).
            textColumn = new TextColumn();
            textColumn.setSpaceBetweenParagraphs(10f);
            textColumn.setPosition(10f * 2.83f, 20f * 2.83f);
            textColumn.setWidth(pageDim.getWidth());

            paragraph = new Paragraph();
            paragraph.setAlignment(Align.CENTER);
            paragraph.add(new TextLine(fontValue, title));
            textColumn.addParagraph(paragraph);

            textColumn.drawOn(page);

            text = new TextLine(fontValue, "2");
            text.setTextDirection(-90);
            text.setPosition(10 * 2.83f + text.getHeight(), 20 * 2.83f);
            text.drawOn(page);


            //finalize
            pdf.close();
            // Flushes and closes the caller's stream after the PDF is finalized. Ownership ends
            // with this method.
            outputStreamOut.flush();
            outputStreamOut.close();


            // Success means the PDF was closed and the stream was flushed and closed.
            return true;
        } catch (Exception e) {

        }


        // Failure leaves the caller to deal with the stream.
        return false;
    }

    /**
     * Saves the chart bitmap as a PNG in MyApplication.getImageFolder() under a random name and
     * returns a content Uri for it from FileProvider. The authority is the package name plus
     * ".provider". An exception from opening or compressing is held until the file stream is
     * closed, then rethrown. An exception thrown by close itself leaves the method instead.
     */
    @Nullable
    public static Uri saveImageForExport(@NonNull Context applicationContext, @NonNull Image image) throws Exception {
        // Declared outside the try so the Uri can be built from it after the cleanup.
        File imageFile = null;
        FileOutputStream fileImageOut = null;
        Exception exception = null;
        try {

            // A random UUID name keeps repeated exports from overwriting each other's images.
            String imageFileName = UUID.randomUUID().toString();

            // The file name is the UUID followed by FILE_ENDING_PNG, inside the application's
            // image folder.
            imageFile = new File(MyApplication.getImageFolder(), imageFileName + ExportFormatCreator.FILE_ENDING_PNG);


            // Creates or truncates the file. Any failure is captured below, not thrown at once.
            fileImageOut = new FileOutputStream(imageFile);
            // PNG is lossless, so the quality value 100 does not change the output.
            image.bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileImageOut);


        } catch (Exception e) {
            // Stored rather than rethrown, so the finally block can close the stream first.
            exception = e;
        } finally {
            // The stream is null only when opening it failed, so there is nothing to close then.
            if (fileImageOut != null) {
                fileImageOut.close();
            }
        }


        // Rethrown only after the stream is closed. On success, execution reaches getUriForFile.
        if (exception != null) {
            throw exception;
        }

        // FileProvider.getUriForFile throws IllegalArgumentException when the file lies outside
        // the paths configured for that authority.
        return FileProvider.getUriForFile(applicationContext, applicationContext.getApplicationContext().getPackageName() + ExportFormatCreator.FILE_ENDING_PROVIDER, imageFile);
    }

    /**
     * Loads a chart image from a Uri through the ContentResolver, so content Uris such as those
     * from saveImageForExport can be read. Returns null for a null Uri or on any exception.
     */
    @Nullable
    public static Image loadImageForExport(@NonNull Context applicationContext, Uri chartImageUri) {

        // A null Uri returns at once, without touching the ContentResolver.
        if (chartImageUri == null) {
            return null;
        }

        try {
            // Opened outside the inner try so that the finally block below can close it however
            // decoding ends.
            InputStream imageIn = applicationContext.getContentResolver().openInputStream(chartImageUri);
            try {
                // BitmapFactory.decodeStream returns null for undecodable data, and an Image is
                // still created around that null bitmap. The PDF builders would then throw at
                // image.bitmap.getWidth() and return false.
                Bitmap bitmap = BitmapFactory.decodeStream(imageIn);
                return new Image(bitmap);
            } finally {
                // Always closed, and errors from close are ignored.
                closeQuietly(imageIn);
            }
        } catch (Exception e) {
            // Any failure while opening or decoding becomes null, so callers cannot tell the
            // causes apart.
            return null;
        }
    }

    /**
     * Returns "packageName (versionCode / versionName)" for the PDF author and workbook creator,
     * or an empty string when the package info is null or reading it throws.
     */
    private static String getPackageInfo() {
        String packageInfo = "";
        try {
            // MyApplication.getPackageInfo may return null, and that case yields the empty string.
            PackageInfo info = MyApplication.getPackageInfo();
            if (info == null) {
                return packageInfo;
            }

            // versionCode is turned into text with String.valueOf, and versionName is appended as
            // it is.
            packageInfo = info.packageName + " (" + String.valueOf(info.versionCode) + " / " + info.versionName + ")";

        } catch (Exception e) {
        }

        // Reached both after success and after a swallowed exception. The latter returns the empty
        // string set at the start.
        return packageInfo;
    }

    /**
     * Closes a stream while ignoring null and any exception from close. Used for error cleanup,
     * where a second failure must not hide the first result.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
