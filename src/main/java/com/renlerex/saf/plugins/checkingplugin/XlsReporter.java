/*
 * Reads a report XML file with JDOM and writes it as one sheet of an Excel workbook: XSSF when
 * FileTypeFilter.isXlsx accepts the target, otherwise HSSF. reportXls is the entry point. It
 * derives the sheet name from the file name and builds the shared cell styles into fields. It then
 * writes a merged title row, the optional ProductModelInfo block through header, and each TOC
 * DisplayTable through either presentationTable or checkingTable, chosen by the presentation
 * setting. Last it sets column widths, print setup and margins and writes the file. The helpers
 * read the style fields, creationHelper and reportingSettings, so they can only run after
 * reportXls has set these. Each helper takes the next free row index and returns the index after
 * its last row, so a single counter runs down the sheet.
 */
package com.renlerex.saf.plugins.checkingplugin;

import com.renlerex.sae.util.FileTypeFilter;
import com.renlerex.saf.core.util.reporting.AbstractExcelReport;
import com.renlerex.saf.core.util.reporting.AbstractReport;
import com.renlerex.saf.plugins.java3dplugin.Snapshot;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.PrintSetup;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

import java.util.Base64;

/**
 * Utility class that handles exporting an XML file to an Excel table.
 */
class XlsReporter extends AbstractReporter
{
    
    /**
     * Every character found in this string is deleted from the sheet name that reportXls derives
     * from the output file name.
     */
    private static final String FORBIDDEN_SHEET_CHARS = "/\\*?[]{}";

    /**
     * These are created for each workbook in reportXls and read by header, checkingTable and
     * presentationTable. They are rebuilt on every call because a cell style belongs to the
     * workbook that created it.
     */
    private CellStyle cellStyle = null;
    private CellStyle commentCellStyle = null;
    private CellStyle boldCellStyle = null;
    private CellStyle centeredStyle = null;
    private CellStyle headerStyle = null;
    private CellStyle headerRotatedStyle = null;
    private CellStyle titleStyle = null;

    /**
     * Holds the settings of the latest reportXls call so that presentationTable can read the image
     * quality without taking it as a parameter.
     */
    private ReportingSettings reportingSettings;

    /**
     * Taken from the workbook that reportXls is building; it makes every rich text string and
     * picture anchor, so it must match that workbook.
     */
    private CreationHelper creationHelper;

    /**
     * Constructor for XlsReporter.
     * 
     * @param xmlFile Exportable XML file
     */
    XlsReporter(File xmlFile)
    {
        // reportXls later parses an xmlFile that it does not receive as a parameter; that read
        // goes through what the base class holds.
        super(xmlFile);
    }

    /**
     * Converts an XML file to an XLS table and saves it to disk.
     * 
     * @param xlsFile name of the XLS file
     * @param reportingSettings the report settings
     * @throws JDOMException if the XML-file is malformatted
     * @throws IOException if there is something wrong with the XML or XLS files.
     */
    public void reportXls(File xlsFile, ReportingSettings reportingSettings)
        throws JDOMException, IOException
    {
        // Stored before any helper runs, since presentationTable reads the image quality from this
        // field.
        this.reportingSettings = reportingSettings;
        String fileName = xlsFile.getName();

        // Any name that isXlsx rejects, including one with an unknown extension, gets the binary
        // HSSF format.
        boolean isXlsx = FileTypeFilter.isXlsx(xlsFile);
        Workbook workbook = isXlsx ? new XSSFWorkbook() : new HSSFWorkbook();
        creationHelper = workbook.getCreationHelper();

        // Removes ".xls" (4 characters) or ".xlsx" (5 characters) to leave the base name, so
        // "Check report.xlsx" gives "Check report". A name matched by neither test keeps its full
        // text.
        if (FileTypeFilter.isXls(xlsFile)) {
            fileName = fileName.substring(0, fileName.length() - 4);
        } else if (isXlsx) {
            fileName = fileName.substring(0, fileName.length() - 5);
        }
        
        StringBuilder buffer = new StringBuilder(fileName);

        // Walks from the end so that deleteCharAt never shifts a character that has not been
        // checked yet; "a*b?c" becomes "abc".
        for (int i = buffer.length() - 1; i >= 0; i--) {
            if (FORBIDDEN_SHEET_CHARS.indexOf(buffer.charAt(i)) != -1) {
                buffer.deleteCharAt(i);
            }
        }
        // If stripping emptied the name, for example "*?.xls", "Sheet" is used so that createSheet
        // gets a non-empty name.
        if (buffer.length() == 0) {
            buffer.append("Sheet");
        }

        // Excel allows at most 31 characters in a sheet name. A longer name is cut to 31 and its
        // last three characters become dots, so a 40-character name keeps its first 28 characters
        // followed by "...".
        if (buffer.length() > 31) {
            buffer.setLength(31);
            buffer.setCharAt(30, '.');
            buffer.setCharAt(29, '.');
            buffer.setCharAt(28, '.');
        }

        // The bold font is shared by boldCellStyle, headerStyle and headerRotatedStyle. The
        // 16-point bold font is used only by the title.
        Font boldFont = workbook.createFont();
        boldFont.setBoldweight(Font.BOLDWEIGHT_BOLD);

        Font titleFont = workbook.createFont();
        titleFont.setBoldweight(Font.BOLDWEIGHT_BOLD);
        titleFont.setFontHeightInPoints((short)16);

        // Roles: cellStyle is for the info block and plain checking rows, commentCellStyle for
        // presentation body text, boldCellStyle for later HEADER rows, centeredStyle for result
        // and number cells, the header styles for first table rows, and titleStyle for row 0. Each
        // gets a thin border on all sides.
        cellStyle = workbook.createCellStyle();
        cellStyle.setWrapText(true);
        setBorder(cellStyle, CellStyle.BORDER_THIN);
        commentCellStyle = workbook.createCellStyle();
        commentCellStyle.setWrapText(true);
        commentCellStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);
        setBorder(commentCellStyle, CellStyle.BORDER_THIN);
        boldCellStyle = workbook.createCellStyle();
        boldCellStyle.setFont(boldFont);
        setBorder(boldCellStyle, CellStyle.BORDER_THIN);
        centeredStyle = workbook.createCellStyle();
        centeredStyle.setAlignment(CellStyle.ALIGN_CENTER);
        centeredStyle.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
        setBorder(centeredStyle, CellStyle.BORDER_THIN);
        headerStyle = workbook.createCellStyle();
        headerStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
        headerStyle.setFillForegroundColor(new HSSFColor.GREY_25_PERCENT().getIndex());
        headerStyle.setFont(boldFont);
        setBorder(headerStyle, CellStyle.BORDER_THIN);
        headerRotatedStyle = workbook.createCellStyle();
        headerRotatedStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
        headerRotatedStyle.setFillForegroundColor(new HSSFColor.GREY_25_PERCENT().getIndex());
        headerRotatedStyle.setFont(boldFont);
        // A 90-degree rotation stands the heading text upright so that it fits the 4-character
        // result columns set further down.
        headerRotatedStyle.setRotation((short)90);
        setBorder(headerRotatedStyle, CellStyle.BORDER_THIN);
        titleStyle = workbook.createCellStyle();
        titleStyle.setFont(titleFont);
        titleStyle.setAlignment(CellStyle.ALIGN_CENTER);
        titleStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
        titleStyle.setFillForegroundColor(new HSSFColor.GREY_25_PERCENT().getIndex());
        setBorder(titleStyle, CellStyle.BORDER_THIN);

        SAXBuilder builder = new SAXBuilder();
        // Do not resolve external entities while reading the report XML
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        // A malformed XML file ends the call here with JDOMException, before anything has been
        // written to disk.
        Document src = builder.build(xmlFile);
        Element root = src.getRootElement();
        // The single next-free-row counter for the sheet; each helper receives it and returns its
        // advanced value.
        int rowIndex = 0;

        Sheet sheet = workbook.createSheet(buffer.toString());

        Row titleHssfRow = sheet.createRow(rowIndex++);
        titleHssfRow.setHeightInPoints(25);
        Cell hssfCell = titleHssfRow.createCell(0);
        hssfCell.setCellStyle(titleStyle);
        hssfCell.setCellValue(creationHelper.createRichTextString(reportingSettings.getTitle()));

        // The presentation layout is 4 columns wide and the checking layout 8. This width decides
        // how far the title and info rows are filled and merged, and it must agree with the column
        // widths set below.
        int nColumns = reportingSettings.isPresentation() ? 4 : 8;
        // Styled empty cells fill the rest of the title row, so the merged title shows fill and
        // border across its whole width.
        for (int colIndex = 1; colIndex < nColumns; colIndex++) {
            Cell emptyCell = titleHssfRow.createCell(colIndex);
            emptyCell.setCellStyle(titleStyle);
        }
        AbstractExcelReport.addMergedRegion(sheet, 0, 0, 0, nColumns - 1);

        // The model info block is optional; without it the title row is followed directly by the
        // blank spacer row.
        Element header = root.getChild("ProductModelInfo");
        if (header != null) {
            rowIndex = header(header, sheet, rowIndex, nColumns);
        }

        Row emptyRow = sheet.createRow(rowIndex++);
        emptyRow.setHeightInPoints(25);

        // One drawing patriarch is created for the sheet and shared by all presentation tables
        // when they place their pictures.
        Drawing patriarch = sheet.createDrawingPatriarch();
        Element toc = root.getChild("TOC");
        if (toc != null) {
            List<Element> tables = toc.getChildren("DisplayTable");
            if (tables != null) {
                Iterator<Element> iter = tables.iterator();
                while (iter.hasNext()) {
                    Element table = iter.next();
                    // The same setting that fixed nColumns picks the table layout, so the column
                    // count and the table writer always agree.
                    if (reportingSettings.isPresentation()) {
                        rowIndex = presentationTable(table, workbook, sheet, patriarch, rowIndex);
                    } else {
                        rowIndex = checkingTable(table, sheet, rowIndex);
                    }
                    // A blank 25-point row separates consecutive tables, and none is added after
                    // the last one.
                    if (iter.hasNext()) {
                        Row emptyRow1 = sheet.createRow(rowIndex++);
                        emptyRow1.setHeightInPoints(25);
                    }
                }
            }
        }

        // Widths are in 1/256 of a character, so 256 * 20 means 20 characters. In the checking
        // layout, columns 0 and 1 (24 each) hold the merged first cell, columns 2 to 6 (4 each)
        // the rotated result headings, and column 7 is 20 wide.
        if (reportingSettings.isPresentation()) {
            int colIndex = 0;
            sheet.setColumnWidth(colIndex++, 256 * 20);
            sheet.setColumnWidth(colIndex++, 256 * 24);
            sheet.setColumnWidth(colIndex++, 256 * 24);
            sheet.setColumnWidth(colIndex++, 256 * 20);
        } else {
            int colIndex = 0;
            sheet.setColumnWidth(colIndex++, 256 * 24);
            sheet.setColumnWidth(colIndex++, 256 * 24);
            sheet.setColumnWidth(colIndex++, 256 * 4);
            sheet.setColumnWidth(colIndex++, 256 * 4);
            sheet.setColumnWidth(colIndex++, 256 * 4);
            sheet.setColumnWidth(colIndex++, 256 * 4);
            sheet.setColumnWidth(colIndex++, 256 * 4);
            sheet.setColumnWidth(colIndex++, 256 * 20);
        }

        PrintSetup printSetup = sheet.getPrintSetup();
        // Landscape is used unless the settings ask for portrait.
        printSetup.setLandscape(!reportingSettings.isPortrait());
        ReportingSettings.PageSizeEnumeration pageSize = reportingSettings.getPageSize();
        // A page size other than these three leaves the paper size at the workbook default.
        if (pageSize == ReportingSettings.PageSizeEnumeration.A4) {
            printSetup.setPaperSize(PrintSetup.A4_PAPERSIZE);
        } else if (pageSize == ReportingSettings.PageSizeEnumeration.A5) {
            printSetup.setPaperSize(PrintSetup.A5_PAPERSIZE);
        } else if (pageSize == ReportingSettings.PageSizeEnumeration.LETTER) {
            printSetup.setPaperSize(PrintSetup.LETTER_PAPERSIZE);
        }

        // The settings give margins in millimetres and setMargin takes inches; a 20 mm margin
        // becomes about 0.787 inch.
        final double mmToInch = 0.0393700787;
        sheet.setMargin(Sheet.TopMargin, mmToInch * reportingSettings.getMarginTop());
        sheet.setMargin(Sheet.BottomMargin, mmToInch * reportingSettings.getMarginBottom());
        sheet.setMargin(Sheet.LeftMargin, mmToInch * reportingSettings.getMarginLeft());
        sheet.setMargin(Sheet.RightMargin, mmToInch * reportingSettings.getMarginRight());

        // try-with-resources closes the stream even when write fails. The target file is
        // overwritten only after the whole sheet has been built.
        try (FileOutputStream fileOutputStream = new FileOutputStream(xlsFile)) {
            workbook.write(fileOutputStream);
            fileOutputStream.flush();
        }
    }

    /**
     * Sets the same border on all four sides of the style.
     * 
     * @param style
     * @param border
     */
    private static void setBorder(CellStyle style, short border)
    {
        // Every style made in reportXls passes through here, so all styled cells share one grid of
        // borders.
        style.setBorderTop(border);
        style.setBorderBottom(border);
        style.setBorderRight(border);
        style.setBorderLeft(border);
    }

    /**
     * Converts the header part of the XML to rows of the sheet.
     * 
     * @param headerElement
     * @param sheet
     * @param rowIndex Current row index
     * @param nColumns
     * @return the next free row index
     */
    private int header(Element headerElement, Sheet sheet, int rowIndex, int nColumns)
    {
        // Labels for the left column are read by key from res.
        String modelNameString = res.getString("Reporting.MODEL_NAME");
        String checkerString = res.getString("Reporting.CHECKER");
        String organizationString = res.getString("Reporting.ORGANIZATION");
        String dateString = res.getString("Reporting.DATE");
        String applicationString = res.getString("Reporting.APPLICATION");
        String versionString = res.getString("Reporting.VERSION");

        // Each entry becomes one row, with the label in column 0 and the value in column 1. The
        // value cell is later merged over the remaining columns.
        ArrayList<String[]> data = new ArrayList<String[]>();

        // ModelName with its Version attribute, AuthorName, OrganizationName, CreationDate and
        // Models are read without null checks, so each is treated as required. The first row reads
        // "<name> <version label>: <Version>".
        Element SMCModel = headerElement.getChild("ModelName");
        String modelName = SMCModel.getValue();
        modelName += " " + versionString + ": " + SMCModel.getAttribute("Version").getValue();
        data.add(new String[] { modelNameString, modelName });
        data.add(new String[] { checkerString, headerElement.getChild("AuthorName").getValue() });
        data.add(
            new String[] { organizationString,
                headerElement.getChild("OrganizationName").getValue() });
        data.add(new String[] { dateString, headerElement.getChild("CreationDate").getValue() });

        Element modelsElement = headerElement.getChild("Models");
        @SuppressWarnings("unchecked")
        List<Element> models = modelsElement.getChildren();
        Iterator<Element> iter = models.iterator();
        while (iter.hasNext()) {
            Element model = iter.next();
            // Each child of Models adds one row. Its Name gets " (ShortName)" appended when
            // ShortName is non-empty, as in "Structure (STR)". The value joins whichever of
            // TimeStamp, Application and IfcSchemaName are non-empty, each followed by a space.
            String name = model.getAttribute("Name").getValue();
            String shortName = model.getAttribute("ShortName").getValue();
            if (shortName != null && shortName.length() > 0) {
                name += " (" + shortName + ")";
            }
            String modelInfo = "";
            String timeStamp = model.getAttribute("TimeStamp").getValue();
            if (timeStamp != null && timeStamp.length() > 0) {
                modelInfo += dateString + ": " + timeStamp + " ";
            }
            String application = model.getAttribute("Application").getValue();
            if (application != null && application.length() > 0) {
                modelInfo += applicationString + ": " + application + " ";
            }
            String ifcSchemaName = model.getAttribute("IfcSchemaName").getValue();
            if (ifcSchemaName != null && ifcSchemaName.length() > 0) {
                modelInfo += "IFC: " + ifcSchemaName + " ";
            }
            data.add(new String[] { name, modelInfo });
        }
        Iterator<String[]> iterator = data.iterator();
        while (iterator.hasNext()) {
            String[] values = iterator.next();
            // Every row gets nColumns bordered cells even though only the first two receive text,
            // so borders cover the whole merged value area.
            Row hssfRow = sheet.createRow((rowIndex));
            for (int i = 0; i < nColumns; i++) {
                Cell hssfCell = hssfRow.createCell(i);
                hssfCell.setCellStyle(cellStyle);
                if (i < values.length) {
                    if (values[i] != null) {
                        hssfCell.setCellValue(creationHelper.createRichTextString(values[i]));
                    }
                }
            }
            // Columns 1 to nColumns-1 merge into one value cell; with 8 columns that is column B
            // through column H.
            AbstractExcelReport.addMergedRegion(sheet, rowIndex, rowIndex, 1, nColumns - 1);
            rowIndex++;
        }
        return rowIndex;
    }

    /**
     * Converts a result table from XML to rows of the sheet.
     * 
     * @param tableElement
     * @param sheet
     * @param rowIndex
     * @return the next free row index
     */
    private int checkingTable(Element tableElement, Sheet sheet, int rowIndex)
    {

        List rows = tableElement.getChildren("TableRow");
        // first marks the table's first row. That row is always styled as the column heading,
        // whatever its rowtype.
        int first = rowIndex;
        @SuppressWarnings("unchecked")
        Iterator<Element> rowIter = rows.iterator();
        while (rowIter.hasNext()) {
            Element rowElement = rowIter.next();

            Row hssfRow = sheet.createRow((rowIndex));
            Attribute levelAtt = rowElement.getAttribute("level");
            // A missing level attribute means 0, and larger levels are capped at the last
            // INDENTATIONS index, so very deep rows reuse the deepest indent. A non-numeric value
            // throws NumberFormatException.
            int level = levelAtt != null ? Integer.parseInt(levelAtt.getValue()) : 0;
            level = Math.min(level, INDENTATIONS.length - 1);

            Attribute typeAtt = rowElement.getAttribute("rowtype");
            boolean headerRow = typeAtt != null && "HEADER".equals(typeAtt.getValue());

            // HEADER rows after the first get 18 points of height, while the first row keeps the
            // default height.
            if (first != rowIndex) {
                if (headerRow) {
                    hssfRow.setHeightInPoints(18);
                }
            }
            List<Element> cellElements = rowElement.getChildren("TableCell");
            Iterator<Element> colIter = cellElements.iterator();
            int colIndex = 0;
            while (colIter.hasNext()) {
                Element cellElement = colIter.next();

                String text = cellElement.getValue();
                // The first TableCell goes into column 0, prefixed with its level's indent, and a
                // blank column 1 gets the same style. The two are merged over both 24-wide
                // columns, and colIndex advances by two, so the second TableCell lands in column
                // 2.
                if (colIndex == 0) {
                    text = INDENTATIONS[level] + text;
                    // The first row uses headerStyle, later HEADER rows are bold, and any other
                    // row is plain.
                    CellStyle style = (first == rowIndex
                        ? headerStyle
                        : headerRow ? boldCellStyle : cellStyle);

                    int c = colIndex++;
                    Cell hssfCell = hssfRow.createCell(c);
                    Cell emptyCell = hssfRow.createCell(colIndex++);

                    hssfCell.setCellStyle(style);
                    emptyCell.setCellStyle(style);

                    AbstractExcelReport.addMergedRegion(sheet, rowIndex, rowIndex, 0, 1);
                    hssfCell.setCellValue(creationHelper.createRichTextString(text));
                } else {
                    // In the first row, columns 2 to 6 get the rotated heading and any later
                    // column the upright one; rows below are centered. With seven TableCells,
                    // columns 0 to 7 are filled, headings 2 to 6 are rotated and heading 7 is
                    // upright.
                    CellStyle style = first == rowIndex
                        ? ((((colIndex > 1) && (colIndex < 7))) ? headerRotatedStyle : headerStyle)
                        : centeredStyle;

                    int c = colIndex++;
                    Cell hssfCell = hssfRow.createCell(c);
                    hssfCell.setCellStyle(style);
                    hssfCell.setCellValue(creationHelper.createRichTextString(text));
                }
            }
            rowIndex++;
        }
        return rowIndex;
    }

    /**
     * Converts a presentation table from XML to rows of the sheet.
     * 
     * @param tableElement
     * @param workbook
     * @param sheet
     * @param patriarch
     * @param rowIndex
     * @return the next free row index
     */
    private int presentationTable(
            Element tableElement,
            Workbook workbook,
            Sheet sheet,
            Drawing patriarch,
            int rowIndex)
    {
        // A missing name attribute gives an empty string. The name is written into a 25-point
        // heading row merged across columns 0 to 3, the full presentation width.
        String tableName = tableElement.getAttributeValue("name", "");

        Row tableNameRow = sheet.createRow(rowIndex);
        tableNameRow.setHeightInPoints(25);
        Cell nameCell = tableNameRow.createCell(0);
        nameCell.setCellStyle(headerStyle);
        nameCell.setCellValue(creationHelper.createRichTextString(tableName));

        for (int colIndex = 1; colIndex < 4; colIndex++) {
            Cell emptyCell = tableNameRow.createCell(colIndex);
            emptyCell.setCellStyle(headerStyle);
        }
        AbstractExcelReport.addMergedRegion(sheet, rowIndex, rowIndex, 0, 3);
        rowIndex++;

        // The MIME decoder ignores line breaks and other characters outside the Base64 alphabet,
        // such as those that XML formatting may add inside image text.
        Base64.Decoder decoder = Base64.getMimeDecoder();

        List rows = tableElement.getChildren("TableRow");
        // The row after the name row counts as the table's first row and gets headerStyle.
        int first = rowIndex;
        @SuppressWarnings("unchecked")
        Iterator<Element> rowIter = rows.iterator();
        while (rowIter.hasNext()) {
            Element rowElement = rowIter.next();

            Row hssfRow = sheet.createRow(rowIndex);

            Attribute typeAtt = rowElement.getAttribute("rowtype");
            boolean headerRow = typeAtt != null && "HEADER".equals(typeAtt.getValue());
            // HEADER rows are 18 points tall. Other rows are 90 points, which leaves room for a
            // picture inside the cell.
            if (headerRow) {
                hssfRow.setHeightInPoints(18);
            } else {
                hssfRow.setHeightInPoints(90);
            }

            List<Element> cellElements = rowElement.getChildren("TableCell");
            Iterator<Element> colIter = cellElements.iterator();
            int colIndex = 0;
            while (colIter.hasNext()) {
                Element cellElement = colIter.next();

                String cellType = cellElement.getAttributeValue("celltype", "");

                // This is the default style. NUMBER cells override it with centeredStyle, and
                // IMAGE cells keep it.
                CellStyle style = (first == rowIndex ? headerStyle : commentCellStyle);

                Cell hssfCell = hssfRow.createCell(colIndex);
                hssfCell.setCellStyle(style);
                String text = cellElement.getValue();
                // NUMBER text must parse as an int and is stored as a numeric cell value rather
                // than as text.
                if ("NUMBER".equals(cellType)) {
                    hssfCell.setCellValue(Integer.parseInt(text));
                    hssfCell.setCellStyle(centeredStyle);
                } else if ("IMAGE".equals(cellType)) {
                    try {
                        int format = Workbook.PICTURE_TYPE_PNG;
                        byte[] imageBytes = decoder.decode(text);
                        // MEDIUM passes 2/3 and LOW passes 1/3 as both scale factors and
                        // re-encodes as JPEG. Any other quality keeps the decoded bytes as PNG.
                        if (AbstractReport.ImageQuality.MEDIUM.equals(reportingSettings.getImageQuality())) {
                            format = Workbook.PICTURE_TYPE_JPEG;
                            double scale = 2.0 / 3.0;
                            imageBytes = Snapshot.convertBytes(imageBytes, scale, scale, "jpg");
                        } else if (AbstractReport.ImageQuality.LOW.equals(reportingSettings.getImageQuality())) {
                            format = Workbook.PICTURE_TYPE_JPEG;
                            double scale = 1.0 / 3.0;
                            imageBytes = Snapshot.convertBytes(imageBytes, scale, scale, "jpg");
                        }
                        int picIndex = workbook.addPicture(imageBytes, format);
                        int c = colIndex;
                        int r = rowIndex;
                        // XSSF offsets are in EMU, where 19050 is 1.5 points at 12700 EMU per
                        // point. HSSF offsets are fractions of a cell, 1024 across and 256 down.
                        boolean isNew = workbook instanceof XSSFWorkbook;
                        int offsetX = isNew ? 19050 : 16;
                        int offsetY = isNew ? 19050 : 4;
                        ClientAnchor anchor = creationHelper.createClientAnchor();
                        anchor.setDx1(offsetX);
                        anchor.setDy1(offsetY);
                        // XSSF: the end corner is the start of the next column and row, pulled
                        // back by the same offset. HSSF offsets cannot be negative, so its end
                        // corner is in the same cell, the offset short of the far edge (1024 and
                        // 256). This gives the picture an equal inset on every side of its single
                        // cell.
                        anchor.setDx2(isNew ? -offsetX : 1024 - offsetX);
                        anchor.setDy2(isNew ? -offsetY : 256 - offsetY);
                        anchor.setCol1(c);
                        anchor.setCol2(isNew ? c + 1 : c);
                        anchor.setRow1(r);
                        anchor.setRow2(isNew ? r + 1 : r);
                        // With this anchor type the picture moves with its cell but keeps its size
                        // when rows or columns are resized.
                        anchor.setAnchorType(ClientAnchor.MOVE_DONT_RESIZE);
                        patriarch.createPicture(anchor, picIndex);
                        hssfCell.setCellValue(creationHelper.createRichTextString(""));
                    } catch (IllegalArgumentException e) {
                        hssfCell.setCellValue(creationHelper.createRichTextString("No Picture"));
                        e.printStackTrace();
                    }
                } else {
                    // An Excel cell holds at most 32767 characters, so longer text is cut.
                    hssfCell.setCellValue(creationHelper.createRichTextString(
                        text.length() > 32767 ? text.substring(0, 32767) : text));
                }
                // Presentation cells map one to one onto columns 0, 1, 2 and onward, and reportXls
                // sets widths for only the first four.
                colIndex++;
            }
            rowIndex++;
        }
        return rowIndex;
    }
}
