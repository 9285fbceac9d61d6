package de.zalderen.fast_connections.model.firmware;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Der {@link FirmwareUpdateParser} kann eine xml Datei im Format des Firmware Updateservers auswerten und liefert die Liste der Firmwarepakete für das Display
 * (oder andere Geräte) sowie die Liste der XML Notwendigen Firmwareinformationen für andere Geräte. Der Parser ist unabhängig von Laufzeitvariabeln oder Methoden
 * der App und kann auf eine XML ImportFiledatei zeigen und Informationen zu den enthaltenen Firmwareupdates bereitstellen.
 */
public class FirmwareUpdateParser {


    /**
     * These tag and attribute names are looked up exactly as written, including "vesion" and
     * "vesionString", so changing any spelling changes which elements of the server XML are found.
     */
    public static final String DOCUMENT_START_TAG = "updates";
    public static final String UPDATE_FILE_START_TAG = "update";
    public static final String UPDATE_FILE_VERSION_TAG = "vesion";
    public static final String UPDATE_FILE_VERSION_STRING_TAG = "vesionString";
    public static final String UPDATE_FILE_TARGET_SOFTWARE_VERSION_TAG = "targetSwVersion";
    public static final String UPDATE_FILE_TARGET_HARDWARE_VERSION_TAG = "targetHwVersion";
    public static final String UPDATE_FILE_DESCRIPTION_TAG = "description";
    public static final String UPDATE_FILE_INFO_URL_TAG = "infoUrl";
    public static final String UPDATE_FILE_DOWNLOAD_URL_TAG = "downloadUrl";
    public static final String UPDATE_FILE_APP_VERSION_TAG = "appVersion";
    public static final String IMPORT_FILE_TAG = "import";
    public static final String UPDATE_FILE_DOWNLOADS_TAG = "downloads";
    public static final String ATTRIBUTE_TYPE = "type";
    public static final String ATTRIBUTE_UPDATE_DATE = "date";
    public static final String ATTRIBUTE_STATE = "state";
    public static final String ATTRIBUTE_CPU_NUMBER = "cpu";
    public static final String ATTRIBUTE_MIN_VERSION = "minVersion";
    public static final String ATTRIBUTE_MAX_VERSION = "maxVersion";
    public static final String ATTRIBUTE_TITER = "title";
    public static final String ATTRIBUTE_FORMAT = "format";
    public static final String TARGET_DEVICE_CLASS_NO_DEVICE = "NO_DEVICE";//Auswahl meistens keines Gerätetypes weder AZ,RS,SM oder DRULO damit das gesichert sein kann.
    public static final String TARGET_DEVICE_CLASS_AZ = "AZ";
    public static final String TARGET_DEVICE_CLASS_RS = "RS";
    public static final String TARGET_DEVICE_CLASS_SM = "SM";
    public static final String TARGET_DEVICE_CLASS_NM = "NM";
    public static final String TARGET_DEVICE_CLASS_DRULO = "DRULO";
    public static final String TARGET_DEVICE_CLASS_HS_LOG = "HS_LOG";
    public static final String UPDATE_STATE_DEPRECATED = "DEPRECATED";
    public static final String UPDATE_STATE_STABLE = "STABLE";
    public static final String UPDATE_STATE_TEST = "TEST";
    /**
     * getValue and getAttribute return this when the child element is missing, so "absent"
     * ("NULL") stays distinguishable from "present but empty" ("").
     */
    private static final String NULL_STRING = "NULL";
    /**
     * Marks an unrestricted bound. The parse*WildCard methods replace it with the default the
     * caller passes, such as 1 or 999.
     */
    private static final String WILD_CARD_STRING = "*";
    /**
     * Shared by all calls. parseDate re-applies its pattern each time, so the pattern is whatever
     * the last call set.
     */
    public static SimpleDateFormat formater;
    private static FirmwareUpdateParser instance;
    /**
     * Stays null until the first matching import element is found. It then accumulates across
     * parse calls until clearFirmwareImportFileList is called.
     */
    private ArrayList<FirmwareImportFile> firmwareImportFiles;

    private FirmwareUpdateParser() {
        //Singleton class Constructor is empty.
    }

    /**
     * Lazily creates the single instance. Import files collected by parse calls are kept on it
     * between calls.
     */
    public static FirmwareUpdateParser getInstance() {
        if (instance == null) {
            instance = new FirmwareUpdateParser();
        }
        return instance;
    }


    /**
     * @return Returns a {@link ArrayList<FirmwareImportFile>} instance of itself.
     */
    public ArrayList<FirmwareImportFile> getFirmwareImportFiles() {
        // May be null if no parse has found a matching import element yet. The list returned is
        // the field itself.
        return firmwareImportFiles;
    }

    /**
     * Empties the list but keeps the object; a null list stays null.
     */
    public void clearFirmwareImportFileList() {
        if (firmwareImportFiles != null && firmwareImportFiles.size() > 0) {
            firmwareImportFiles.clear();
        }

    }

    /**
     * True only once at least one import file has been collected.
     */
    public boolean hasFirmwareImportFiles() {
        return firmwareImportFiles != null && firmwareImportFiles.size() > 0;
    }

    /**
     * The method returns the {@link ArrayList<FirmwareUpdate>} of all Updates contained in the importet XML File (content).
     * Parsing of the XML documént is only done for Types and Update States that are in the given {@link List<String>} types and {@link List<String>} updateStates Lists.
     * If no FIRMWARE Version are found in the XML that meet the search criteria then an empty Liste is returnd.
     * <p/>
     * Important: Binary Data can not be trasportet in a tag like <binaryData>DATA hex coded here</binaryData>
     * It must be separated from the hole document and included with URL Tags like : <downloadUrl>...</downloadUrl>
     *
     * @param types        a {@link List<String>} of Update Types to look for. only FirmwareUpdates that matches this list will be added to the result list.
     * @param updateStates a {@link List<String>} of Update States to look for. only FirmwareUpdates that matches this list will be added to the result list.
     * @param content      a {@link String} containing the full XML document to be parsed.
     * @return A {@link ArrayList<FirmwareUpdate>} filles with the FirmwareUpdates that mach the update Type and the update State in the giben XML files
     * @throws IOException                  if the file can not be accessed.
     * @throws ParserConfigurationException if the SaxParserFactory of the device is broken.
     * @throws SAXException                 if the given File is not a XML document or can not be read.
     */
    public ArrayList<FirmwareUpdate> parseXmlUpdateFile(final String content, final List<String> types, final List<String> updateStates) throws IOException, ParserConfigurationException, SAXException {
        // Null content or a null or empty filter list returns null rather than an empty list, so
        // callers must handle both.
        if (content == null || types == null || types.size() <= 0 || updateStates == null || updateStates.size() <= 0) {
            return null;
        }

        //1. Get the XML document and create a list of XML document line elements.
        final ArrayList<FirmwareUpdate> returnList = new ArrayList<>();
        // A malformed document throws here. Only errors in single entries are swallowed further
        // down.
        final Document doc = getDomElement(content);

        //2. Parse the information of each update.
        final NodeList availableUpdates = doc.getElementsByTagName(UPDATE_FILE_START_TAG);
        // getElementsByTagName searches all descendants, so "update" elements are found at any
        // depth, in document order.
        for (int i = 0; i < availableUpdates.getLength(); i++) {
            final Element e = (Element) availableUpdates.item(i);
            // A missing attribute comes back as "", so an entry without type or state passes the
            // filter only if the lists contain "".
            final String dateString = getElementAttributeValue(e, ATTRIBUTE_UPDATE_DATE);
            final String updateState = getElementAttributeValue(e, ATTRIBUTE_STATE);
            final String type = getElementAttributeValue(e, ATTRIBUTE_TYPE);
            String cpuNumber = getElementAttributeValue(e, ATTRIBUTE_CPU_NUMBER);
            // A missing cpu attribute becomes "*", which parseIntegerWildCard below maps to cpu 1.
            if (cpuNumber.equals("")) {
                //Empty String used as WILD_CARD Value because of the Parser implementation
                cpuNumber = WILD_CARD_STRING;
            }
            // Entries whose type or state is not in the caller's lists are skipped without reading
            // their children.
            if (types.contains(type) && updateStates.contains(updateState)) {
                // A missing element yields "NULL", which makes Integer.parseInt fail below and
                // drops the entry.
                String version = getValue(e, UPDATE_FILE_VERSION_TAG);
                final String versionString = getValue(e, UPDATE_FILE_VERSION_STRING_TAG);
                final String description = getValue(e, UPDATE_FILE_DESCRIPTION_TAG);
                final String infoUrl = getValue(e, UPDATE_FILE_INFO_URL_TAG);
                final String downloadUrl = getValue(e, UPDATE_FILE_DOWNLOAD_URL_TAG);

                // A missing element gives "NULL" and a missing attribute gives "". Both make
                // parseFloat throw, so each bound must be a number or "*".
                final String targetSwMinVersion = getAttribute(e, UPDATE_FILE_TARGET_SOFTWARE_VERSION_TAG, ATTRIBUTE_MIN_VERSION);
                final String targetSwMaxVersion = getAttribute(e, UPDATE_FILE_TARGET_SOFTWARE_VERSION_TAG, ATTRIBUTE_MAX_VERSION);
                final String targetHwMinVersion = getAttribute(e, UPDATE_FILE_TARGET_HARDWARE_VERSION_TAG, ATTRIBUTE_MIN_VERSION);
                final String targetHwMaxVersion = getAttribute(e, UPDATE_FILE_TARGET_HARDWARE_VERSION_TAG, ATTRIBUTE_MAX_VERSION);

                final String infoUrlTitle = getAttribute(e, UPDATE_FILE_INFO_URL_TAG, ATTRIBUTE_TITER);
                final String downloadUrlFormat = getAttribute(e, UPDATE_FILE_DOWNLOAD_URL_TAG, ATTRIBUTE_FORMAT);
                final String downloadUrlType = getAttribute(e, UPDATE_FILE_DOWNLOAD_URL_TAG, ATTRIBUTE_TYPE);

                String targetAppMinVersion = getAttribute(e, UPDATE_FILE_APP_VERSION_TAG, ATTRIBUTE_MIN_VERSION);
                String targetAppMaxVersion = getAttribute(e, UPDATE_FILE_APP_VERSION_TAG, ATTRIBUTE_MAX_VERSION);
                // Both values come from the same element, so they are "NULL" together only when no
                // appVersion element exists. The app range then becomes 1..999.
                if (targetAppMinVersion.equals(NULL_STRING) && targetAppMaxVersion.equals(NULL_STRING)) {
                    //Empty Minimum and maximum app version means that it is not givne an so not restricted
                    //Exchanged to WILD_CARD Value because of the Parser implementation
                    targetAppMinVersion = WILD_CARD_STRING;
                    targetAppMaxVersion = WILD_CARD_STRING;
                }

                FirmwareUpdate update;
                // Any exception while building one entry (bad date, version or bound) drops only
                // that entry, and the loop continues.
                try {
                    // The date attribute must look like "24.09.2014 15:58". An empty or missing
                    // date fails to parse and drops the entry.
                    final Date date = parseDate(dateString, "dd.MM.yyyy HH:mm");
                    // Wildcard defaults: software and hardware ranges 1.0..999, cpu 1, app range
                    // 1..999.
                    update = new FirmwareUpdate(type, date, Integer.parseInt(version),
                            versionString, parseFloatWildCard(targetSwMinVersion, 1.0F), parseFloatWildCard(targetSwMaxVersion, 999F), parseFloatWildCard(targetHwMinVersion, 1.0F),
                            parseFloatWildCard(targetHwMaxVersion, 999F), description, infoUrlTitle, infoUrl, downloadUrl, downloadUrlType, downloadUrlFormat, updateState, parseIntegerWildCard(cpuNumber, 1), parseIntegerWildCard(targetAppMinVersion, 1), parseIntegerWildCard(targetAppMaxVersion, 999));
                    returnList.add(update);
                } catch (Exception ex) {
                    //DEfekter Eintrag einfach Ignorieren und Zum nächsten wechseln
                }
            }
        }

        //Read All Files to be imported and store them so they can be imported after installation.
        final NodeList importElements = doc.getElementsByTagName(IMPORT_FILE_TAG);
        // Import entries are filtered by type only; their state is not checked.
        for (int i = 0; i < importElements.getLength(); i++) {
            final Element e = (Element) importElements.item(i);
            final String importType = getElementAttributeValue(e, ATTRIBUTE_TYPE);
            if (types.contains(importType)) {
                if (firmwareImportFiles == null) {
                    firmwareImportFiles = new ArrayList<>();
                }
                // A missing downloadUrl is stored as the literal "NULL".
                final String importFileURL = getValue(e, UPDATE_FILE_DOWNLOAD_URL_TAG);
                final String format = getAttribute(e, UPDATE_FILE_DOWNLOAD_URL_TAG, ATTRIBUTE_FORMAT);
                final FirmwareImportFile firmwareImportFile = new FirmwareImportFile(importFileURL, format, importType);
                firmwareImportFiles.add(firmwareImportFile);
            }
        }
        // Empty when no entry matched or every matching entry failed to parse.
        return returnList;
    }

    /**
     * A null file returns null; read errors from getFileContent propagate.
     */
    public ArrayList<FirmwareUpdate> parseXmlUpdateFile(final File file, final List<String> types, final List<String> updateStates) throws IOException, ParserConfigurationException, SAXException {
        if (file == null) {
            return null;
        }
        return parseXmlUpdateFile(getFileContent(file), types, updateStates);
    }

    /**
     * This Method will take the parsed values to generate a Java {@link Date} Object
     *
     * @param dateString       a {@link String} containing the date  it is assumed that th date Strings looks like this :
     *                         • 24.09.2014 15:58
     * @param parsingFormat    A {@link String} containing the Format Patern for the SimpelDateFormater to understand
     *                         • "dd.MM.yyyy HH:mm";
     * @return A {@link Date} instande of the given information in dateString.
     * @throws ParseException if the given String is to short and does not meet the formating specs of the parsingFormat
     */
    private Date parseDate(final String dateString, final String parsingFormat) throws ParseException {
        //1.Init SimpleDateFormater
        if (formater == null) {
            // The locale is fixed to Germany whatever the device locale is. Later calls reuse this
            // instance and only swap the pattern.
            formater = new SimpleDateFormat(parsingFormat, Locale.GERMANY);
        } else {
            formater.applyPattern(parsingFormat);
        }
        //2. Read Date from string
        if (dateString != null) {
            return formater.parse(dateString);
        }
        // Null input gives 1 Jan 2000 00:00 in the default time zone; month 0 is January.
        return new GregorianCalendar(2000, 0, 1, 0, 0, 0).getTime();
    }

    /**
     * @param wildCardValue      A {@link String} containing either '*' or a number  .
     * @param wildCardEquivalent The float Value that will be returned if the input String is a '*'
     * @return a {@link Float} based on the information in wildCardValue. please note the {@link NullPointerException} that must be expected.
     */
    private float parseFloatWildCard(final String wildCardValue, final float wildCardEquivalent) {
        // "*" returns the default; anything else must parse as a float or NumberFormatException is
        // thrown. For example, "*" with 999F gives 999.0 and "2.5" gives 2.5.
        if (wildCardValue == null) {
            throw new NullPointerException("Wildcard String ist NULL!");
        }
        if (wildCardValue.equals(WILD_CARD_STRING)) {
            return wildCardEquivalent;
        }
        return Float.parseFloat(wildCardValue);

    }

    /**
     * Same rules as the float version. For example, "3" gives 3, "*" with 1 gives 1, and "3.0"
     * throws NumberFormatException.
     */
    private int parseIntegerWildCard(final String wildCardValue, final int wildCardEquivalent) {
        if (wildCardValue == null) {
            throw new NullPointerException("Wildcard String ist NULL!");
        }
        if (wildCardValue.equals(WILD_CARD_STRING)) {
            return wildCardEquivalent;
        }
        return Integer.parseInt(wildCardValue);
    }


    /**
     * The Method reads the content from a File object and returns it as a single {@link String}. Line feeds are discarded.
     *
     * @param file the file to be read.
     * @return The file as String object.
     * @throws IOException If the file can not be read.
     */
    private String getFileContent(final File file) throws IOException {
        // Line breaks are dropped, not replaced: "ab", newline, "cd" becomes "abcd". FileReader
        // decodes with the platform default charset.
        String returnString = "";
        String line;
        final BufferedReader br = new BufferedReader(new FileReader(file));
        line = br.readLine();
        if (line != null) {
            returnString += line;
        }
        while (line != null) {
            line = br.readLine();
            if (line != null) {
                returnString += line;
            }
        }
        br.close();
        return returnString;
    }

    /**
     * The Method converts a  {@link String} XML documént to the Java XML documentobject {@link Document) that can be handled using predefined methods
     *
     * @param xml the file to be read as a String.
     * @return The file as XML Documentobject.
     * @throws ParserConfigurationException if the Systems SAX Factory is broken.
     * @throws SAXException                 if the given Documentcontent is not correct.
     * @throws IOException                  if the file can not be accessed.
     */
    private Document getDomElement(final String xml) throws ParserConfigurationException, SAXException, IOException {
        Document doc;
        final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Do not resolve external entities; ignored where the parser does not support the feature
        try {
            // Each feature is set in its own try block, so an unsupported one does not prevent
            // setting the other.
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        } catch (ParserConfigurationException ignored) {
        }
        try {
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException ignored) {
        }
        final DocumentBuilder db = dbf.newDocumentBuilder();
        final InputSource is = new InputSource();
        // The input is already decoded characters, so an encoding declared in the XML prolog does
        // not drive decoding.
        is.setCharacterStream(new StringReader(xml));
        doc = db.parse(is);
        return doc;
    }

    /**
     * The Method  return values of a given String
     *
     * @param item a {@link Element} that contains a String with the content  this {@link Element}.
     * @param str  a {@link String} that corresponds with one of the attributes stored in the {@link Element} object.
     * @return a {@link String}  the content of the given  tag as a {@link String}.
     */
    private String getValue(final Element item, final String str) {
        // Only the first match is used, and it may be any descendant, so a nested element with the
        // same name can be picked.
        final NodeList n = item.getElementsByTagName(str);
        if (n != null && n.getLength() > 0) {
            return getElementValue(n.item(0));
        }
        // "NULL" means the element is missing. An element without text gives "" from
        // getElementValue.
        return NULL_STRING;
    }

    /**
     * The Method  returns the Characteres stored in a Object of Type {@link Node}
     *
     * @param elem the {@link Node} to read out
     * @return A {@link String}containing the elements value
     */
    private String getElementValue(final Node elem) {
        Node child;
        if (elem != null && elem.hasChildNodes()) {
            // Returns the first text node, trimmed. CDATA sections are a different node type and
            // are not read, so CDATA-only content gives "".
            for (child = elem.getFirstChild(); child != null; child = child.getNextSibling()) {
                if (child.getNodeType() == Node.TEXT_NODE) {
                    final String value = child.getNodeValue();
                    if (value != null) {
                        return value.trim();
                    }
                }
            }
        }
        return "";
    }

    /**
     * The Method return values of a given attribute. It does not read files and throws no {@link Exception} if an ungivebn attribule is demanted, it returns NULL String.
     *
     * @param item     a {@link Element} that contains the attribute searched for.
     * @param elemName a {@link String} that corresponds with the attribute Name that is demanted from the Element Object.
     * @param attr     a {@link String} that corresponds with the attribute Name that is demanted from the Element Object.
     * @return a {@link String} with the attributes Valu for attribute requested by attr.
     */
    private String getAttribute(final Element item, final String elemName, final String attr) {
        NodeList node;
        node = item.getElementsByTagName(elemName);
        // A missing element or null attr gives "NULL". An element present without the attribute
        // gives "".
        if (node != null && node.getLength() > 0 && attr != null) {
            return getElementAttributeValue(node.item(0), attr);
        }
        return NULL_STRING;
    }

    /**
     * The Method  returns the Characteres stored in a Object of Type {@link Node} in an elements attribute
     *
     * @param elem a {@link Node} with the content of a xml tag as a attribute.
     * @param attr a {@link String} with the attributes Name for the attribute requested by attr.
     * @return A {@link String} with the given attributes Value for the given attribute Name of the given element
     */
    private String getElementAttributeValue(final Node elem, final String attr) {
        // Scans attributes by name and returns the trimmed value of the first match. Never returns
        // null; a missing attribute gives "".
        final NamedNodeMap nodes = elem.getAttributes();
        final int size = nodes.getLength();
        String tempValue;
        for (int i = 0; i < size; i++) {
            final Node tempNode = nodes.item(i);
            if (tempNode.getNodeName() != null) {
                if (tempNode.getNodeName().equals(attr)) {
                    tempValue = tempNode.getNodeValue();
                    if (tempValue != null) {
                        return tempValue.trim();
                    }
                }
            }
        }
        return "";
    }


}
