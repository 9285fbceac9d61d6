/*
 * Serializes one DruloMeasurement into an XML document, written either to a UTF-8 file or to a
 * String. Both public entry points create an XmlSerializer through android.util.Xml and write the
 * XML declaration. They then hand off to writeListToXml for the root element and its sections, and
 * end the document. writeListToXml writes five fixed sections in a set order (measurement,
 * pressure, chart, GPS, info), then at most one further section picked by the measurement's
 * runtime type; every leaf element goes through writeTag. The static formatFile flag is shared by
 * all calls and decides whether tab and newline text is placed around tags, and the single
 * instance comes from getInstance.
 */
package de.zalderen.fast_connections.model;

import android.support.annotation.NonNull;
import android.util.Xml;

import de.zalderen.fast_connections.model.ioDevices.drulo.DruloMeasurement;
import de.zalderen.fast_connections.model.ioDevices.drulo.DruloMeasurementEKM;
import de.zalderen.fast_connections.model.ioDevices.drulo.DruloMeasurementZKM;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * Holds no instance state; the synchronized writing methods lock on the one instance that
 * getInstance hands out, so two exports through it run one after the other.
 */
public class XmlExporterDruloMeasurement {

    /**
     * Static and not final, so changing it affects every later export from any caller; when false,
     * no indentation or newline text is written anywhere and the whole document comes out on one
     * line.
     */
    public static boolean formatFile = true;

    //the xml
    public final static String NAMESPACE = "";

    /**
     * These whitespace strings are only emitted while formatFile is true and are written as
     * element text, not as part of the markup.
     */
    public final static String NEW_LINE = "\n";
    /**
     * Used before section start and end tags, one level below the root element.
     */
    public final static String TAB = "\t";
    /**
     * Used before each leaf element, one level inside a section.
     */
    public final static String DOUBLE_TAB = "\t\t";

    /**
     * Attribute names and values placed on the root element; changing any of these strings changes
     * the header of every exported document.
     */
    public final static String ATTRIBUTE_PROGRAMM_NAME = "Program";
    public final static String ATTRIBUTE_FILE_VERSION = "Version";
    public final static String DRULO_PROGRAMM_VERSION = "DruloApp";
    public final static String DRULO_FILE_VERSION_1 = "File version 1.0";
    /**
     * Root element name; every section below is a direct child of it.
     */
    public final static String DRULO_START_TAG = "DruloMobileMeasurement";
    /*
     * Measurement parameter sections and their enclosed parameter
     */

    //measurement settings
    public final static String DRULO_MEASUREMENT_PARAMETER_SECTION_TAG_DS = "Measurement-Settings";
    /**
     * Children of the Measurement-Settings section, each written as a leaf element whose text is
     * the getter's value.
     */
    public final static String DRULO_MEASUREMENT_PARAMETER_MEASUREMENT_DATABASE_ID = "DatabaseID";
    public final static String DRULO_MEASUREMENT_PARAMETER_MEASUREMENT_NAME = "MeasurementName";
    public final static String DRULO_MEASUREMENT_PARAMETER_DRULODEVICE_NAME = "DruloDeviceName";
    public final static String DRULO_MEASUREMENT_PARAMETER_PRESSURE_SENSOR = "PressureSensor";
    public final static String DRULO_MEASUREMENT_PARAMETER_MEASURED_VALUES_COUNT = "MeasuredValuesCount";
    public final static String DRULO_MEASUREMENT_PARAMETER_DEVICE_START_ADDRESS = "DeviceStartAddress";
    public final static String DRULO_MEASUREMENT_PARAMETER_DEVICE_END_ADDRESS = "DeviceEndAddress";
    public final static String DRULO_MEASUREMENT_PARAMETER_BATTERY_VOLTAGE = "BatteryVoltage";

    //pressure settings
    public final static String DRULO_MEASUREMENT_PARAMETER_SECTION_TAG_PS = "PressureSettings";
    /**
     * getPressureStart is written under the element name PressureMax and getPressureEnd under
     * PressureMin, so the element names and getter names are swapped relative to each other.
     */
    public final static String DRULO_MEASUREMENT_PARAMETER_PRESSURE_START = "PressureMax";
    public final static String DRULO_MEASUREMENT_PARAMETER_PRESSURE_END = "PressureMin";
    public final static String DRULO_MEASUREMENT_PARAMETER_PRESSURE_DELTA = "PressureDelta";

    //chart settings
    public final static String DRULO_MEASUREMENT_PARAMETER_SECTION_TAG_CS = "ChartSettings";
    /**
     * Children of the ChartSettings section; the two Show flags come from boolean getters and
     * appear as true or false.
     */
    public final static String DRULO_MEASUREMENT_PARAMETER_LIQUID_TIGHT  = "LiquidTight";
    public final static String DRULO_MEASUREMENT_PARAMETER_CHART_SCALE_MODE_PRESSURE  = "ChartScaleModePressure";
    public final static String DRULO_MEASUREMENT_PARAMETER_CHART_SCALE_MODE_TEMPERATURE  = "ChartScaleModeTemperature";
    public final static String DRULO_MEASUREMENT_PARAMETER_SHOW_PRESSURE_CURVE  = "ShowPressureCurve";
    public final static String DRULO_MEASUREMENT_PARAMETER_SHOW_TEMPERATURE_CURVE  = "ShowTemperatureCurve";

    //gps settings
    public final static String DRULO_MEASUREMENT_PARAMETER_SECTION_TAG_GPSS = "GpsSettings";
    /**
     * Children of the GpsSettings section; GpsTime is the only one with a null check before
     * conversion.
     */
    public final static String DRULO_MEASUREMENT_PARAMETER_GPS_TIME  = "GpsTime";
    public final static String DRULO_MEASUREMENT_PARAMETER_GPS_SENSOR  = "GpsSensor";
    public final static String DRULO_MEASUREMENT_PARAMETER_LONGITUDE  = "Longitude";
    public final static String DRULO_MEASUREMENT_PARAMETER_LATITUDE  = "Latitude";
    public final static String DRULO_MEASUREMENT_PARAMETER_ALTITUDE  = "Altitude";

    //info settings
    public final static String DRULO_MEASUREMENT_PARAMETER_SECTION_TAG_IS = "InfoSettings";
    /**
     * Children of the InfoSettings section; most are string getters passed through unchanged.
     */
    public final static String DRULO_MEASUREMENT_PARAMETER_INFO_CUSTOMER_NAME  = "CustomerName";
    public final static String DRULO_MEASUREMENT_PARAMETER_INFO_MEASUREMENT_AREA  = "MeasurementArea";
    public final static String DRULO_MEASUREMENT_PARAMETER_INFO_MEASURING_POINT  = "MeasuringPoint";
    public final static String DRULO_MEASUREMENT_PARAMETER_INFO_PIPE_MATERIAL  = "PipeMaterial";
    public final static String DRULO_MEASUREMENT_PARAMETER_INFO_MEMO  = "Memo";
    public final static String DRULO_MEASUREMENT_PARAMETER_INFO_DATE  = "Date";
    public final static String DRULO_MEASUREMENT_PARAMETER_INFO_JOB_NUMBER  = "JobNumber";
    public final static String DRULO_MEASUREMENT_PARAMETER_INFO_PRESSURE_TEST_NUMBER  = "PressureTestNumber";
    public final static String DRULO_MEASUREMENT_PARAMETER_INFO_NOMINAL_WIDTH  = "NominalWidth";

    //zkm settings
    public final static String DRULO_MEASUREMENT_ZKM_PARAMETER_SECTION_TAG_ZKM_S = "ZKM-Settings";
    /**
     * Children of the ZKM-Settings section; StartTime, EndTime and MeasurementValues share their
     * strings with the EKM constants below, which is harmless because only one of the two sections
     * is written per document.
     */
    public final static String DRULO_MEASUREMENT_ZKM_PARAMETER_AVERAGE_STEP  = "AverageStep";
    public final static String DRULO_MEASUREMENT_ZKM_PARAMETER_TEMPERATURE_SAVED  = "TemperatureSaved";
    public final static String DRULO_MEASUREMENT_ZKM_PARAMETER_START_TIME  = "StartTime";
    public final static String DRULO_MEASUREMENT_ZKM_PARAMETER_END_TIME  = "EndTime";
    public final static String DRULO_MEASUREMENT_ZKM_PARAMETER_INTERVAL_TIME  = "IntervalTime";
    public final static String DRULO_MEASUREMENT_ZKM_PARAMETER_MEASUREMENT_VAlUES  = "MeasurementValues";
    public final static String DRULO_MEASUREMENT_ZKM_PARAMETER_TEMPERATURE_VALUES  = "TemperatureValues";

    //ekm settings
    public final static String DRULO_MEASUREMENT_EKM_PARAMETER_SECTION_TAG_EKM_S = "EKM-Settings";
    /**
     * Children of the EKM-Settings section, written only for DruloMeasurementEKM instances.
     */
    public final static String DRULO_MEASUREMENT_EKM_PARAMETER_MIN_PRESSURE_LIMIT  = "MinPressureLimit";
    public final static String DRULO_MEASUREMENT_EKM_PARAMETER_MAX_PRESSURE_LIMIT  = "MaxPressureLimit";
    public final static String DRULO_MEASUREMENT_EKM_PARAMETER_START_TIME  = "StartTime";
    public final static String DRULO_MEASUREMENT_EKM_PARAMETER_END_TIME  = "EndTime";
    public final static String DRULO_MEASUREMENT_EKM_PARAMETER_MEASUREMENT_VAlUES  = "MeasurementValues";


    //serializer
    private synchronized void writeListToXml(@NonNull XmlSerializer serializer, @NonNull DruloMeasurement druloMeasurement) throws IOException {
        // Puts the root element on its own line after the XML declaration that the caller already
        // wrote with startDocument.
        if(formatFile)serializer.text(NEW_LINE);
        // Attributes must follow startTag directly, before any text, because XmlSerializer only
        // accepts attributes while the start tag is still open.
        serializer.startTag(NAMESPACE, DRULO_START_TAG);
        serializer.attribute(NAMESPACE, ATTRIBUTE_PROGRAMM_NAME, DRULO_PROGRAMM_VERSION);
        serializer.attribute(NAMESPACE, ATTRIBUTE_FILE_VERSION, DRULO_FILE_VERSION_1);
        // Each section below follows the same pattern: TAB, start tag, newline, leaf elements,
        // TAB, end tag, newline; changing one of these steps without the others breaks the
        // indentation.
        if(formatFile)serializer.text(NEW_LINE);

        /*
        * measurement settings
        * */
        if(formatFile)serializer.text(TAB);
        serializer.startTag(NAMESPACE, DRULO_MEASUREMENT_PARAMETER_SECTION_TAG_DS);
        if(formatFile)serializer.text(NEW_LINE);

        // String values are passed as they are; writeTag turns a null into an empty element, so
        // the tag is still written.
        writeTag(serializer,DRULO_MEASUREMENT_PARAMETER_MEASUREMENT_DATABASE_ID,druloMeasurement.getMeasurementDatabaseID(),DOUBLE_TAB,NEW_LINE);
        writeTag(serializer,DRULO_MEASUREMENT_PARAMETER_MEASUREMENT_NAME,druloMeasurement.getMeasurementName(),DOUBLE_TAB,NEW_LINE);
        writeTag(serializer,DRULO_MEASUREMENT_PARAMETER_DRULODEVICE_NAME,druloMeasurement.getDruloDeviceName(),DOUBLE_TAB,NEW_LINE);
        // Non-string values go through String.valueOf, so numbers and booleans appear in their
        // Java text form, for example a sensor value of 3 becomes the text 3.
        writeTag(serializer,DRULO_MEASUREMENT_PARAMETER_PRESSURE_SENSOR,String.valueOf(druloMeasurement.getPressureSensor()),DOUBLE_TAB,NEW_LINE);
        writeTag(serializer,DRULO_MEASUREMENT_PARAMETER_MEASURED_VALUES_COUNT,String.valueOf(druloMeasurement.getMeasuredValuesCount()),DOUBLE_TAB,NEW_LINE);
        writeTag(serializer,DRULO_MEASUREMENT_PARAMETER_DEVICE_START_ADDRESS,String.valueOf(druloMeasurement.getDeviceStartAddress()),DOUBLE_TAB,NEW_LINE);
        writeTag(serializer,DRULO_MEASUREMENT_PARAMETER_DEVICE_END_ADDRESS,String.valueOf(druloMeasurement.getDeviceEndAddress()),DOUBLE_TAB,NEW_LINE);
        writeTag(serializer,DRULO_MEASUREMENT_PARAMETER_BATTERY_VOLTAGE,String.valueOf(druloMeasurement.getBatteryVoltage()),DOUBLE_TAB,NEW_LINE);

        if(formatFile)serializer.text(TAB);
        serializer.endTag(NAMESPACE, DRULO_MEASUREMENT_PARAMETER_SECTION_TAG_DS);

        if(formatFile)serializer.text(NEW_LINE);

        /*
        * pressure settings
        * */
        if(formatFile)serializer.text(TAB);
        serializer.startTag(NAMESPACE, DRULO_MEASUREMENT_PARAMETER_SECTION_TAG_PS);
        if(formatFile)serializer.text(NEW_LINE);

        // The three pressure values are written in the order max, min, delta under the swapped
        // names noted at the constants.
        writeTag(serializer,DRULO_MEASUREMENT_PARAMETER_PRESSURE_START,String.valueOf(druloMeasurement.getPressureStart()),DOUBLE_TAB,NEW_LINE);
        writeTag(serializer,DRULO_MEASUREMENT_PARAMETER_PRESSURE_END,String.valueOf(druloMeasurement.getPressureEnd()),DOUBLE_TAB,NEW_LINE);
        writeTag(serializer,DRULO_MEASUREMENT_PARAMETER_PRESSURE_DELTA,String.valueOf(druloMeasurement.getPressureDelta()),DOUBLE_TAB,NEW_LINE);

        if(formatFile)serializer.text(TAB);
        serializer.endTag(NAMESPACE, DRULO_MEASUREMENT_PARAMETER_SECTION_TAG_PS);

        if(formatFile)serializer.text(NEW_LINE);

        /*
        * chart settings
        * */
        if(formatFile)serializer.text(TAB);
        serializer.startTag(NAMESPACE, DRULO_MEASUREMENT_PARAMETER_SECTION_TAG_CS);
        if(formatFile)serializer.text(NEW_LINE);

        // Chart settings are written as converted text; the two scale modes use whatever string
        // form String.valueOf gives for their getter's type.
        writeTag(serializer,DRULO_MEASUREMENT_PARAMETER_LIQUID_TIGHT,String.valueOf(druloMeasurement.getLiquidTight()),DOUBLE_TAB,NEW_LINE);
        writeTag(serializer,DRULO_MEASUREMENT_PARAMETER_CHART_SCALE_MODE_PRESSURE,String.valueOf(druloMeasurement.getChartScaleModePressure()),DOUBLE_TAB,NEW_LINE);
        writeTag(serializer,DRULO_MEASUREMENT_PARAMETER_CHART_SCALE_MODE_TEMPERATURE,String.valueOf(druloMeasurement.getChartScaleModeTemperature()),DOUBLE_TAB,NEW_LINE);
        writeTag(serializer,DRULO_MEASUREMENT_PARAMETER_SHOW_PRESSURE_CURVE,String.valueOf(druloMeasurement.isShowPressureCurve()),DOUBLE_TAB,NEW_LINE);
        writeTag(serializer,DRULO_MEASUREMENT_PARAMETER_SHOW_TEMPERATURE_CURVE,String.valueOf(druloMeasurement.isShowTemperatureCurve()),DOUBLE_TAB,NEW_LINE);

        if(formatFile)serializer.text(TAB);
        serializer.endTag(NAMESPACE, DRULO_MEASUREMENT_PARAMETER_SECTION_TAG_CS);

        if(formatFile)serializer.text(NEW_LINE);

        /*
        * gps settings
        * */
        if(formatFile)serializer.text(TAB);
        serializer.startTag(NAMESPACE, DRULO_MEASUREMENT_PARAMETER_SECTION_TAG_GPSS);
        if(formatFile)serializer.text(NEW_LINE);

        // The null check is needed because getTime() is called on the result; a null GPS time
        // gives an empty GpsTime element instead of an exception, so the element is always
        // present.
        if(druloMeasurement.getGpsTime() != null){
            writeTag(serializer,DRULO_MEASUREMENT_PARAMETER_GPS_TIME,String.valueOf(druloMeasurement.getGpsTime().getTime()),DOUBLE_TAB,NEW_LINE);
        }else{
            writeTag(serializer,DRULO_MEASUREMENT_PARAMETER_GPS_TIME,"",DOUBLE_TAB,NEW_LINE);
        }

        // Coordinates are written with String.valueOf, so their text is whatever form Java gives
        // for the getter's type, with no fixed decimal places.
        writeTag(serializer,DRULO_MEASUREMENT_PARAMETER_GPS_SENSOR,String.valueOf(druloMeasurement.getGpsSensor()),DOUBLE_TAB,NEW_LINE);
        writeTag(serializer,DRULO_MEASUREMENT_PARAMETER_LONGITUDE,String.valueOf(druloMeasurement.getLongitude()),DOUBLE_TAB,NEW_LINE);
        writeTag(serializer,DRULO_MEASUREMENT_PARAMETER_LATITUDE,String.valueOf(druloMeasurement.getLatitude()),DOUBLE_TAB,NEW_LINE);
        writeTag(serializer,DRULO_MEASUREMENT_PARAMETER_ALTITUDE,String.valueOf(druloMeasurement.getAltitude()),DOUBLE_TAB,NEW_LINE);

        if(formatFile)serializer.text(TAB);
        serializer.endTag(NAMESPACE, DRULO_MEASUREMENT_PARAMETER_SECTION_TAG_GPSS);

        if(formatFile)serializer.text(NEW_LINE);

        /*
        * info settings
        * */
        if(formatFile)serializer.text(TAB);
        serializer.startTag(NAMESPACE, DRULO_MEASUREMENT_PARAMETER_SECTION_TAG_IS);
        if(formatFile)serializer.text(NEW_LINE);

        // Info fields that return null are written as empty elements by writeTag, so a reader
        // always finds all nine tags in this section.
        writeTag(serializer,DRULO_MEASUREMENT_PARAMETER_INFO_CUSTOMER_NAME,druloMeasurement.getInfoCustomerName(),DOUBLE_TAB,NEW_LINE);
        writeTag(serializer,DRULO_MEASUREMENT_PARAMETER_INFO_MEASUREMENT_AREA,druloMeasurement.getInfoMeasurementArea(),DOUBLE_TAB,NEW_LINE);
        writeTag(serializer,DRULO_MEASUREMENT_PARAMETER_INFO_MEASURING_POINT,druloMeasurement.getInfoMeasuringPoint(),DOUBLE_TAB,NEW_LINE);
        writeTag(serializer,DRULO_MEASUREMENT_PARAMETER_INFO_PIPE_MATERIAL,druloMeasurement.getInfoPipeMaterial(),DOUBLE_TAB,NEW_LINE);
        writeTag(serializer,DRULO_MEASUREMENT_PARAMETER_INFO_MEMO,druloMeasurement.getInfoMemo(),DOUBLE_TAB,NEW_LINE);
        // Same null handling as GpsTime: the value of getTime() when a date is set, an empty
        // InfoDate element otherwise.
        if(druloMeasurement.getInfoDate() != null){
            writeTag(serializer,DRULO_MEASUREMENT_PARAMETER_INFO_DATE,String.valueOf(druloMeasurement.getInfoDate().getTime()),DOUBLE_TAB,NEW_LINE);
        }else{
            writeTag(serializer,DRULO_MEASUREMENT_PARAMETER_INFO_DATE,"",DOUBLE_TAB,NEW_LINE);
        }
        writeTag(serializer,DRULO_MEASUREMENT_PARAMETER_INFO_JOB_NUMBER,druloMeasurement.getInfoJobNumber(),DOUBLE_TAB,NEW_LINE);
        writeTag(serializer,DRULO_MEASUREMENT_PARAMETER_INFO_PRESSURE_TEST_NUMBER,druloMeasurement.getInfoPressureTestNumber(),DOUBLE_TAB,NEW_LINE);
        writeTag(serializer,DRULO_MEASUREMENT_PARAMETER_INFO_NOMINAL_WIDTH,druloMeasurement.getInfoNominalWidth(),DOUBLE_TAB,NEW_LINE);

        if(formatFile)serializer.text(TAB);
        serializer.endTag(NAMESPACE, DRULO_MEASUREMENT_PARAMETER_SECTION_TAG_IS);

        if(formatFile)serializer.text(NEW_LINE);

        /*
        * zkm settings
        * */
        if(druloMeasurement instanceof DruloMeasurementZKM){
            if(formatFile)serializer.text(TAB);
            serializer.startTag(NAMESPACE, DRULO_MEASUREMENT_ZKM_PARAMETER_SECTION_TAG_ZKM_S);
            if(formatFile)serializer.text(NEW_LINE);

            // Each getter call casts again; the instanceof test above guarantees the cast
            // succeeds.
            writeTag(serializer,DRULO_MEASUREMENT_ZKM_PARAMETER_AVERAGE_STEP,String.valueOf(((DruloMeasurementZKM) druloMeasurement).getAverageStep()),DOUBLE_TAB,NEW_LINE);
            writeTag(serializer,DRULO_MEASUREMENT_ZKM_PARAMETER_TEMPERATURE_SAVED,String.valueOf(((DruloMeasurementZKM) druloMeasurement).isTemperatureSaved()),DOUBLE_TAB,NEW_LINE);
            writeTag(serializer,DRULO_MEASUREMENT_ZKM_PARAMETER_START_TIME,String.valueOf(((DruloMeasurementZKM) druloMeasurement).getStartTime()),DOUBLE_TAB,NEW_LINE);
            writeTag(serializer,DRULO_MEASUREMENT_ZKM_PARAMETER_END_TIME,String.valueOf(((DruloMeasurementZKM) druloMeasurement).getEndTime()),DOUBLE_TAB,NEW_LINE);
            writeTag(serializer,DRULO_MEASUREMENT_ZKM_PARAMETER_INTERVAL_TIME,String.valueOf(((DruloMeasurementZKM) druloMeasurement).getIntervalTime()),DOUBLE_TAB,NEW_LINE);

            // The getter name is spelled getMeasurementVaues on the class and must be called as
            // written.
            int[] measurementValues = ((DruloMeasurementZKM) druloMeasurement).getMeasurementVaues();
            // A null or empty array gives an empty MeasurementValues element, so the tag is
            // written in every case.
            if(measurementValues != null && measurementValues.length > 0 ){
                // The capacity of length*2 is only an initial size; the builder grows when longer
                // numbers need more room.
                StringBuilder builder = new StringBuilder(measurementValues.length*2);
                for(int i = 0; i < measurementValues.length; i++){
                    // Joins with a pipe between values and none at the ends, for example {5, 12,
                    // 7} becomes 5|12|7 and a single value {4} becomes 4.
                    if(i == 0){
                        builder.append(measurementValues[i]);
                    }else{
                        builder.append("|");
                        builder.append(measurementValues[i]);
                    }
                }
                writeTag(serializer,DRULO_MEASUREMENT_ZKM_PARAMETER_MEASUREMENT_VAlUES,builder.toString(),DOUBLE_TAB,NEW_LINE);
            }else{
                writeTag(serializer,DRULO_MEASUREMENT_ZKM_PARAMETER_MEASUREMENT_VAlUES,"",DOUBLE_TAB,NEW_LINE);
            }

            // Temperatures are joined the same way; this runs whether or not isTemperatureSaved is
            // true, since only the array's null or length decides the output.
            int[] temperatureValues = ((DruloMeasurementZKM) druloMeasurement).getTemperatureValues();
            if(temperatureValues != null && temperatureValues.length > 0 ){
                StringBuilder builder = new StringBuilder(temperatureValues.length*2);
                for(int i = 0; i < temperatureValues.length; i++){
                    if(i == 0){
                        builder.append(temperatureValues[i]);
                    }else{
                        builder.append("|");
                        builder.append(temperatureValues[i]);
                    }
                }
                writeTag(serializer,DRULO_MEASUREMENT_ZKM_PARAMETER_TEMPERATURE_VALUES,builder.toString(),DOUBLE_TAB,NEW_LINE);
            }else{
                writeTag(serializer,DRULO_MEASUREMENT_ZKM_PARAMETER_TEMPERATURE_VALUES,"",DOUBLE_TAB,NEW_LINE);
            }

            if(formatFile)serializer.text(TAB);
            serializer.endTag(NAMESPACE, DRULO_MEASUREMENT_ZKM_PARAMETER_SECTION_TAG_ZKM_S);

            if(formatFile)serializer.text(NEW_LINE);
        }else if(druloMeasurement instanceof DruloMeasurementEKM){
            if(formatFile)serializer.text(TAB);
            serializer.startTag(NAMESPACE, DRULO_MEASUREMENT_EKM_PARAMETER_SECTION_TAG_EKM_S);
            if(formatFile)serializer.text(NEW_LINE);

            // The EKM section has no interval or temperature values, only the pressure limits,
            // times and measured values.
            writeTag(serializer,DRULO_MEASUREMENT_EKM_PARAMETER_MIN_PRESSURE_LIMIT,String.valueOf(((DruloMeasurementEKM) druloMeasurement).getMinPressureLimit()),DOUBLE_TAB,NEW_LINE);
            writeTag(serializer,DRULO_MEASUREMENT_EKM_PARAMETER_MAX_PRESSURE_LIMIT,String.valueOf(((DruloMeasurementEKM) druloMeasurement).getMaxPressureLimit()),DOUBLE_TAB,NEW_LINE);
            writeTag(serializer,DRULO_MEASUREMENT_EKM_PARAMETER_START_TIME,String.valueOf(((DruloMeasurementEKM) druloMeasurement).getStartTime()),DOUBLE_TAB,NEW_LINE);
            writeTag(serializer,DRULO_MEASUREMENT_EKM_PARAMETER_END_TIME,String.valueOf(((DruloMeasurementEKM) druloMeasurement).getEndTime()),DOUBLE_TAB,NEW_LINE);

            // Same pipe joining and empty-element fallback as the ZKM measured values, for example
            // {0, -3} becomes 0|-3.
            int[] measurementValues = ((DruloMeasurementEKM) druloMeasurement).getMeasurementVaues();
            if(measurementValues != null && measurementValues.length > 0){
                StringBuilder builder = new StringBuilder(measurementValues.length*2);
                for(int i = 0; i < measurementValues.length; i++){
                    if(i == 0){
                        builder.append(measurementValues[i]);
                    }else{
                        builder.append("|");
                        builder.append(measurementValues[i]);
                    }
                }
                writeTag(serializer,DRULO_MEASUREMENT_EKM_PARAMETER_MEASUREMENT_VAlUES,builder.toString(),DOUBLE_TAB,NEW_LINE);
            }else{
                writeTag(serializer,DRULO_MEASUREMENT_EKM_PARAMETER_MEASUREMENT_VAlUES,"",DOUBLE_TAB,NEW_LINE);
            }

            if(formatFile)serializer.text(TAB);
            serializer.endTag(NAMESPACE, DRULO_MEASUREMENT_EKM_PARAMETER_SECTION_TAG_EKM_S);

            if(formatFile)serializer.text(NEW_LINE);
        }

        // The root end tag gets no leading tab or trailing newline; the last section's newline
        // already leaves it at the start of a line.
        serializer.endTag(NAMESPACE, DRULO_START_TAG);

    }

    /**
     * Writes one leaf element as optional indentation, start tag, text, end tag and optional line
     * break, so every leaf is a single line when formatting is on.
     */
    private void writeTag(@NonNull XmlSerializer serializer, String tag, String value, String identation, String lineBreak) throws IOException {
        // The identation parameter is the leading whitespace, written only when formatFile is
        // true.
        if(formatFile)serializer.text(identation);
        serializer.startTag(NAMESPACE, tag);
        // A null value is written as empty text, so the element still appears and the caller needs
        // no null check.
        if(value != null){
            serializer.text(value);
        }else{
            serializer.text("");
        }
        serializer.endTag(NAMESPACE, tag);
        if(formatFile)serializer.text(lineBreak);
    }


    /**
     * Throws NullPointerException before any file is opened if either argument is null; otherwise
     * FileOutputStream creates the file or truncates an existing one before writing.
     */
    public synchronized void writeListToXmlFile(File file, DruloMeasurement druloMeasurement) throws IOException, NullPointerException{

        if(druloMeasurement != null && file != null){
            // The writer encodes as UTF-8 to match the encoding that startDocument declares in the
            // XML header.
            BufferedWriter fileWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
            try {
                XmlSerializer serializer = Xml.newSerializer();
                serializer.setOutput(fileWriter);
                // Writes the XML declaration with encoding UTF-8 and standalone yes; it must come
                // before writeListToXml so the declaration heads the output.
                serializer.startDocument("UTF-8", true);

                writeListToXml(serializer,druloMeasurement);

                // Finishes the document and flushes the serializer's pending output into the
                // buffered writer.
                serializer.endDocument();

            } finally {
                // Closing in finally releases the file even when serialization throws, leaving in
                // the file whatever had been written up to that point; close also flushes the
                // buffer.
                fileWriter.close();
            }

        }else{
            throw new NullPointerException();
        }


    }

    /**
     * keep in mind that the generated String is saved as UTF-8
     */
    public synchronized String writeListToXmlString(DruloMeasurement druloMeasurement) throws IOException, NullPointerException{

        // A null measurement throws NullPointerException; otherwise the document is built in
        // memory with the same steps as the file version.
        if(druloMeasurement != null){
            // Despite the name, this is an in-memory StringWriter; no file is touched.
            StringWriter fileWriter = new StringWriter();
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(fileWriter);
            serializer.startDocument("UTF-8", true);

            writeListToXml(serializer,druloMeasurement);

            serializer.endDocument();

            // Encoding to UTF-8 bytes and decoding with the same charset gives back the same
            // characters as fileWriter.toString() for ordinary text, so the returned String
            // matches the serialized document.
            return new String(fileWriter.toString().getBytes("UTF-8"),"UTF-8");
        }else{
            throw new NullPointerException();
        }
    }

    //singleton
    private static XmlExporterDruloMeasurement instance;

    /**
     * Synchronized on the class so the null check and creation happen together, and concurrent
     * first calls still get one shared instance.
     */
    public static synchronized XmlExporterDruloMeasurement getInstance(){
        if(instance == null){
            instance = new XmlExporterDruloMeasurement();
        }

        return instance;
    }

    /**
     * Private so that getInstance is the only way to obtain an exporter.
     */
    private XmlExporterDruloMeasurement(){
    }
}
