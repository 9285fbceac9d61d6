// Stand-in for the IndependentSoft spreadsheet library (com.independentsoft.office.spreadsheet):
// a workbook that getBytes() writes as a real .xlsx (a zip of SpreadsheetML parts made with
// java.util.zip): sheets, text and number cells, merged ranges, bold/italic/size fonts and the
// document properties. Only the members this app calls.
package com.independentsoft.office.spreadsheet;

import com.independentsoft.office.spreadsheet.styles.CellFormat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Workbook {

    private static final String NS_MAIN = "http://schemas.openxmlformats.org/spreadsheetml/2006/main";
    private static final String NS_REL = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";
    private static final String NS_PKG_REL = "http://schemas.openxmlformats.org/package/2006/relationships";
    private static final String XML_HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n";

    private final List<Worksheet> sheets = new ArrayList<>();
    private String title;
    private String subject;
    private String creator;
    private Date created;

    public List<Worksheet> getSheets() {
        return sheets;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    /** The workbook as the bytes of an .xlsx file. */
    public byte[] getBytes() throws IOException {
        // styles: font 0 and format 0 are the defaults, every CellFormat in use gets its own xf
        List<Font> fonts = new ArrayList<>();
        Map<Font, Integer> fontIds = new IdentityHashMap<>();
        Map<CellFormat, Integer> formatIds = new IdentityHashMap<>();
        List<Integer> formatFonts = new ArrayList<>();
        fonts.add(null);
        formatFonts.add(0);
        Map<String, Integer> sharedStrings = new LinkedHashMap<>();
        int stringRefs = 0;

        List<String> sheetXml = new ArrayList<>();
        for (Worksheet sheet : sheets) {
            StringBuilder sb = new StringBuilder(XML_HEAD);
            sb.append("<worksheet xmlns=\"").append(NS_MAIN).append("\" xmlns:r=\"").append(NS_REL).append("\"><sheetData>");
            for (Map.Entry<Integer, java.util.TreeMap<Integer, Cell>> row : sheet.rows.entrySet()) {
                sb.append("<row r=\"").append(row.getKey()).append("\">");
                for (Map.Entry<Integer, Cell> col : row.getValue().entrySet()) {
                    Cell cell = col.getValue();
                    int style = 0;
                    if (cell.format != null) {
                        Integer id = formatIds.get(cell.format);
                        if (id == null) {
                            Font font = cell.format.getFont();
                            Integer fontId = 0;
                            if (font != null) {
                                fontId = fontIds.get(font);
                                if (fontId == null) {
                                    fontId = fonts.size();
                                    fonts.add(font);
                                    fontIds.put(font, fontId);
                                }
                            }
                            id = formatFonts.size();
                            formatFonts.add(fontId);
                            formatIds.put(cell.format, id);
                        }
                        style = id;
                    }
                    sb.append("<c r=\"").append(columnName(col.getKey())).append(row.getKey()).append('"');
                    if (style != 0) {
                        sb.append(" s=\"").append(style).append('"');
                    }
                    if (cell.isNumber) {
                        sb.append("><v>").append(number(cell.number)).append("</v></c>");
                    } else if (cell.text != null) {
                        String text = clean(cell.text);
                        Integer index = sharedStrings.get(text);
                        if (index == null) {
                            index = sharedStrings.size();
                            sharedStrings.put(text, index);
                        }
                        stringRefs++;
                        sb.append(" t=\"s\"><v>").append(index).append("</v></c>");
                    } else {
                        sb.append("/>");
                    }
                }
                sb.append("</row>");
            }
            sb.append("</sheetData>");
            if (!sheet.getMergedCells().isEmpty()) {
                sb.append("<mergeCells count=\"").append(sheet.getMergedCells().size()).append("\">");
                for (MergedCell merged : sheet.getMergedCells()) {
                    sb.append("<mergeCell ref=\"").append(escape(merged.reference)).append("\"/>");
                }
                sb.append("</mergeCells>");
            }
            sb.append("</worksheet>");
            sheetXml.add(sb.toString());
        }

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        int n = sheets.size();

        StringBuilder types = new StringBuilder(XML_HEAD);
        types.append("<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">")
                .append("<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>")
                .append("<Default Extension=\"xml\" ContentType=\"application/xml\"/>")
                .append("<Override PartName=\"/xl/workbook.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet.main+xml\"/>");
        for (int i = 1; i <= n; i++) {
            types.append("<Override PartName=\"/xl/worksheets/sheet").append(i)
                    .append(".xml\" ContentType=\"application/vnd.openxmlformats-officedocument.spreadsheetml.worksheet+xml\"/>");
        }
        types.append("<Override PartName=\"/xl/styles.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.spreadsheetml.styles+xml\"/>")
                .append("<Override PartName=\"/xl/sharedStrings.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.spreadsheetml.sharedStrings+xml\"/>")
                .append("<Override PartName=\"/docProps/core.xml\" ContentType=\"application/vnd.openxmlformats-package.core-properties+xml\"/>")
                .append("<Override PartName=\"/docProps/app.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.extended-properties+xml\"/>")
                .append("</Types>");
        put(zip, "[Content_Types].xml", types.toString());

        put(zip, "_rels/.rels", XML_HEAD + "<Relationships xmlns=\"" + NS_PKG_REL + "\">"
                + "<Relationship Id=\"rId1\" Type=\"" + NS_REL + "/officeDocument\" Target=\"xl/workbook.xml\"/>"
                + "<Relationship Id=\"rId2\" Type=\"http://schemas.openxmlformats.org/package/2006/relationships/metadata/core-properties\" Target=\"docProps/core.xml\"/>"
                + "<Relationship Id=\"rId3\" Type=\"" + NS_REL + "/extended-properties\" Target=\"docProps/app.xml\"/>"
                + "</Relationships>");

        StringBuilder core = new StringBuilder(XML_HEAD);
        core.append("<cp:coreProperties xmlns:cp=\"http://schemas.openxmlformats.org/package/2006/metadata/core-properties\"")
                .append(" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:dcterms=\"http://purl.org/dc/terms/\"")
                .append(" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">");
        if (title != null) {
            core.append("<dc:title>").append(escape(title)).append("</dc:title>");
        }
        if (subject != null) {
            core.append("<dc:subject>").append(escape(subject)).append("</dc:subject>");
        }
        if (creator != null) {
            core.append("<dc:creator>").append(escape(creator)).append("</dc:creator>");
        }
        if (created != null) {
            SimpleDateFormat w3c = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            w3c.setTimeZone(TimeZone.getTimeZone("UTC"));
            core.append("<dcterms:created xsi:type=\"dcterms:W3CDTF\">").append(w3c.format(created)).append("</dcterms:created>");
        }
        core.append("</cp:coreProperties>");
        put(zip, "docProps/core.xml", core.toString());

        put(zip, "docProps/app.xml", XML_HEAD + "<Properties xmlns=\"http://schemas.openxmlformats.org/officeDocument/2006/extended-properties\">"
                + "<Application>com.independentsoft.office.spreadsheet stand-in</Application></Properties>");

        StringBuilder book = new StringBuilder(XML_HEAD);
        book.append("<workbook xmlns=\"").append(NS_MAIN).append("\" xmlns:r=\"").append(NS_REL).append("\"><sheets>");
        Set<String> usedNames = new HashSet<>();
        for (int i = 1; i <= n; i++) {
            book.append("<sheet name=\"").append(escape(sheetName(sheets.get(i - 1).name, i, usedNames)))
                    .append("\" sheetId=\"").append(i).append("\" r:id=\"rId").append(i).append("\"/>");
        }
        book.append("</sheets></workbook>");
        put(zip, "xl/workbook.xml", book.toString());

        StringBuilder bookRels = new StringBuilder(XML_HEAD);
        bookRels.append("<Relationships xmlns=\"").append(NS_PKG_REL).append("\">");
        for (int i = 1; i <= n; i++) {
            bookRels.append("<Relationship Id=\"rId").append(i).append("\" Type=\"").append(NS_REL)
                    .append("/worksheet\" Target=\"worksheets/sheet").append(i).append(".xml\"/>");
        }
        bookRels.append("<Relationship Id=\"rId").append(n + 1).append("\" Type=\"").append(NS_REL).append("/styles\" Target=\"styles.xml\"/>")
                .append("<Relationship Id=\"rId").append(n + 2).append("\" Type=\"").append(NS_REL).append("/sharedStrings\" Target=\"sharedStrings.xml\"/>")
                .append("</Relationships>");
        put(zip, "xl/_rels/workbook.xml.rels", bookRels.toString());

        StringBuilder styles = new StringBuilder(XML_HEAD);
        styles.append("<styleSheet xmlns=\"").append(NS_MAIN).append("\"><fonts count=\"").append(fonts.size()).append("\">");
        for (Font font : fonts) {
            styles.append("<font>");
            if (font != null && font.bold) {
                styles.append("<b/>");
            }
            if (font != null && font.italic) {
                styles.append("<i/>");
            }
            double size = font != null && font.size > 0 ? font.size : 11;
            String name = font != null && font.name != null ? font.name : "Calibri";
            styles.append("<sz val=\"").append(number(size)).append("\"/><name val=\"").append(escape(name)).append("\"/></font>");
        }
        styles.append("</fonts><fills count=\"2\"><fill><patternFill patternType=\"none\"/></fill><fill><patternFill patternType=\"gray125\"/></fill></fills>")
                .append("<borders count=\"1\"><border><left/><right/><top/><bottom/><diagonal/></border></borders>")
                .append("<cellStyleXfs count=\"1\"><xf numFmtId=\"0\" fontId=\"0\" fillId=\"0\" borderId=\"0\"/></cellStyleXfs>")
                .append("<cellXfs count=\"").append(formatFonts.size()).append("\">");
        for (int fontId : formatFonts) {
            styles.append("<xf numFmtId=\"0\" fontId=\"").append(fontId).append("\" fillId=\"0\" borderId=\"0\" xfId=\"0\"")
                    .append(fontId != 0 ? " applyFont=\"1\"" : "").append("/>");
        }
        styles.append("</cellXfs><cellStyles count=\"1\"><cellStyle name=\"Normal\" xfId=\"0\" builtinId=\"0\"/></cellStyles></styleSheet>");
        put(zip, "xl/styles.xml", styles.toString());

        StringBuilder shared = new StringBuilder(XML_HEAD);
        shared.append("<sst xmlns=\"").append(NS_MAIN).append("\" count=\"").append(stringRefs)
                .append("\" uniqueCount=\"").append(sharedStrings.size()).append("\">");
        for (String text : sharedStrings.keySet()) {
            boolean keepSpace = !text.isEmpty() && (Character.isWhitespace(text.charAt(0)) || Character.isWhitespace(text.charAt(text.length() - 1)));
            shared.append(keepSpace ? "<si><t xml:space=\"preserve\">" : "<si><t>").append(escape(text)).append("</t></si>");
        }
        shared.append("</sst>");
        put(zip, "xl/sharedStrings.xml", shared.toString());

        for (int i = 1; i <= n; i++) {
            put(zip, "xl/worksheets/sheet" + i + ".xml", sheetXml.get(i - 1));
        }

        zip.close();
        return bytes.toByteArray();
    }

    private static void put(ZipOutputStream zip, String name, String xml) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(xml.getBytes(Charset.forName("UTF-8")));
        zip.closeEntry();
    }

    /** 1 -> A, 26 -> Z, 27 -> AA. */
    static String columnName(int column) {
        StringBuilder sb = new StringBuilder();
        while (column > 0) {
            int rest = (column - 1) % 26;
            sb.insert(0, (char) ('A' + rest));
            column = (column - 1) / 26;
        }
        return sb.toString();
    }

    private static String number(double value) {
        if (value == Math.rint(value) && !Double.isInfinite(value) && Math.abs(value) < 1e15) {
            return Long.toString((long) value);
        }
        return Double.toString(value);
    }

    /** Excel wants unique sheet names of 1 to 31 characters without []:*?/\ . */
    private static String sheetName(String name, int index, Set<String> used) {
        String clean = name == null ? "" : clean(name).replaceAll("[\\[\\]:*?/\\\\]", "_").trim();
        if (clean.isEmpty()) {
            clean = "Sheet" + index;
        }
        if (clean.length() > 31) {
            clean = clean.substring(0, 31);
        }
        String unique = clean;
        for (int k = 2; used.contains(unique.toLowerCase(Locale.ROOT)); k++) {
            String suffix = " (" + k + ")";
            unique = clean.substring(0, Math.min(clean.length(), 31 - suffix.length())) + suffix;
        }
        used.add(unique.toLowerCase(Locale.ROOT));
        return unique;
    }

    /** Drops the characters XML 1.0 cannot hold. */
    private static String clean(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= 0x20 || c == '\t' || c == '\n' || c == '\r') {
                if (c != 0xFFFE && c != 0xFFFF) {
                    sb.append(c);
                }
            }
        }
        return sb.toString();
    }

    private static String escape(String text) {
        StringBuilder sb = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                default:
                    if (c < 0x20 && c != '\t' && c != '\n' && c != '\r') {
                        break;
                    }
                    sb.append(c);
            }
        }
        return sb.toString();
    }
}
