/*
 * Builds Excel reports by filling a template workbook: its first sheet is copied row by row into a
 * new sheet. Any cell text holding a key in angle brackets, such as "<MODEL_NAME>", is replaced
 * with that key's value, which can be text, a number, a date, a colour fill or a picture.
 * writeTemplateFields drives the work: it saves the formulas, registers the keys, copies and fills
 * the rows, removes the template sheet, then restores and evaluates the formulas. A template row
 * is repeated while a key group still has entries, such as one row per model. The key lists, the
 * colour style cache and drawingPatriarch are shared state, and drawingPatriarch must be created
 * by writeTemplateFields before any picture is placed.
 */
package com.renlerex.saf.core.util.reporting;

import com.renlerex.sae.geometry.MaterialInfo;
import com.renlerex.sae.redox.Item;
import com.renlerex.sae.redox.Session;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.plugins.java3dplugin.Snapshot;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;
import com.renlerex.saf.plugins.unitsettingplugin.VolumeUnitType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.PictureData;
import org.apache.poi.ss.usermodel.RichTextString;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Subclasses can register extra keys and groups through addTemplateKey and addTemplateKeyGroup, or
 * by overriding initTemplateKeys, which writeTemplateFields calls once per run.
 */
public abstract class AbstractExcelReport extends AbstractReport
{
    /**
     * Every character in this string is removed from sheet names by toValidSheetName, because
     * Excel does not allow them in sheet names.
     */
    private static final String FORBIDDEN_SHEET_CHARS = "/\\*?[]{}:";

    protected final Workbook workbook;

    protected final CreationHelper creationHelper;

    /**
     * Makes a legal sheet name by removing forbidden characters, using "Sheet" when nothing is
     * left and shortening to Excel's 31-character limit. The input must not be null, since it goes
     * straight into the StringBuilder.
     */
    protected static String toValidSheetName(String name)
    {
        StringBuilder buffer = new StringBuilder(name);
        // Scans from the end, so deleting a character only shifts characters that were already
        // checked and none are skipped.
        for (int i = buffer.length() - 1; i >= 0; --i) {
            if (FORBIDDEN_SHEET_CHARS.indexOf(buffer.charAt(i)) != -1) {
                buffer.deleteCharAt(i);
            }
        }
        if (buffer.length() == 0) {
            buffer.append("Sheet");
        }
        // A name that is too long keeps its first 28 characters, followed by "...". For example, a
        // 40-character name becomes 28 characters plus three dots, 31 in all.
        if (buffer.length() > 31) {
            buffer.setLength(31);
            buffer.setCharAt(30, '.');
            buffer.setCharAt(29, '.');
            buffer.setCharAt(28, '.');
        }
        return buffer.toString();
    }

    public enum Format
    {
        xls,

        xlsx
    }

    /**
     * Stays null until writeTemplateFields creates it on the output sheet. Every addPictureToCell
     * path draws through it, so pictures can only be placed after that call.
     */
    protected Drawing drawingPatriarch = null;

    /**
     * Groups that updateTemplateKeys advances after each output row. Only groups added here can
     * cause a template row to repeat.
     */
    private final ArrayList<TemplateKeyGroup> templateKeyGroups = new ArrayList<>();

    /**
     * Keys in registration order. The search for keys embedded in longer text tries them in this
     * order.
     */
    private final ArrayList<TemplateKey> templateKeys = new ArrayList<>();

    /**
     * Finds a key by its full bracketed text when a cell holds nothing but the key. A second key
     * with the same text replaces the first here but stays in templateKeys.
     */
    private final HashMap<String, TemplateKey> templateKeyMap = new HashMap<>();

    /**
     * Caches one fill style per palette index, so every cell of the same material colour shares a
     * style instead of adding a new one to the workbook.
     */
    private final HashMap<Short, CellStyle> colorStyles = new HashMap<>();

    protected AbstractExcelReport(InputStream inputStream) throws IOException, InvalidFormatException
    {
        // The stream is closed once the workbook has been read, including when
        // WorkbookFactory.create throws. Callers must not reuse the stream afterwards.
        try (inputStream) {
            this.workbook = WorkbookFactory.create(inputStream);
            this.creationHelper = workbook.getCreationHelper();
        }
    }

    protected AbstractExcelReport(Workbook workbook)
    {
        this.workbook = workbook;
        this.creationHelper = workbook.getCreationHelper();
    }

    protected AbstractExcelReport(File file)
            throws FileNotFoundException, IOException, InvalidFormatException
    {
        // The stream opened here is closed by the InputStream constructor.
        this(new FileInputStream(file));
    }

    /**
     * Constructs a new empty report in the given file format.
     *
     * @param type defining one of the supported file formats
     */
    protected AbstractExcelReport(Format type)
    {
        // Any value other than xlsx, including null, gives the older binary format.
        this(type == Format.xlsx ? new XSSFWorkbook() : new HSSFWorkbook());
    }

    /**
     * Saves the report into the given file.
     *
     * @param file the target file
     *
     * @throws FileNotFoundException if the file cannot be opened for writing
     * @throws IOException if an I/O error occurs
     */
    public void save(File file) throws FileNotFoundException, IOException
    {
        // The stream is closed even if writing fails. The workbook stays open and can be changed
        // and saved again.
        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            workbook.write(fileOutputStream);
            fileOutputStream.flush();
        }
    }

    protected void addTemplateKey(TemplateKey templateKey)
    {
        // Adds the key both to the ordered list and to the lookup map by its bracketed text.
        templateKeys.add(templateKey);
        templateKeyMap.put(templateKey.key, templateKey);
    }

    protected void addTemplateKeyGroup(TemplateKeyGroup templateKeyGroup)
    {
        templateKeyGroups.add(templateKeyGroup);
    }

    /**
     * Finds the palette index whose colour is closest to the material by squared RGB distance. The
     * material's components are scaled by 255 to match the palette's 0-255 triplets. For example,
     * material (1.0, 0.5, 0.0) becomes (255, 127, 0), and the palette entry with the smallest sum
     * of squared differences wins. A later entry only wins if it is strictly closer, and 0 is
     * returned when the palette map is empty.
     */
    private short getBestColorIndex(MaterialInfo info)
    {
        short result = 0;
        int minDist = Integer.MAX_VALUE;
        Map<Integer, HSSFColor> indexHash = HSSFColor.getIndexHash();
        for (Iterator<Integer> keyIterator = indexHash.keySet().iterator(); keyIterator.hasNext();) {
            Integer index = keyIterator.next();
            HSSFColor color = indexHash.get(index);
            short[] triplet = color.getTriplet();
            int dr = triplet[0] - (int)(info.red * 255);
            int dg = triplet[1] - (int)(info.green * 255);
            int db = triplet[2] - (int)(info.blue * 255);
            int dist = dr * dr + dg * dg + db * db;
            if (dist < minDist) {
                minDist = dist;
                result = index.shortValue();
            }
        }
        return result;
    }

    protected void setCellValue(Object value, Cell hssfCell)
    {
        // A null value clears the cell's text instead of failing.
        if (value == null) {
            hssfCell.setCellValue((RichTextString)null);
        }
        else if (value instanceof RichTextString) {
            hssfCell.setCellValue((RichTextString)value);
        }
        else if (value instanceof String) {
            hssfCell.setCellValue(creationHelper.createRichTextString((String)value));
        }
        else if (value instanceof Double) {
            hssfCell.setCellValue(((Double)value).doubleValue());
        }
        else if (value instanceof Integer) {
            hssfCell.setCellValue(((Integer)value).intValue());
        }
        else if (value instanceof Date) {
            hssfCell.setCellValue((Date)value);
        }
        else if (value instanceof Boolean) {
            hssfCell.setCellValue(((Boolean)value).booleanValue());
        }
        else if (value instanceof Class) {
            // A Class is shown by its localized name, not by its Java name.
            value = SEntity.getLocalizedClassName((Class<?>)value);
            hssfCell.setCellValue(creationHelper.createRichTextString(value.toString()));
        }
        else if (value instanceof MaterialInfo) {
            // A material is shown as a solid fill in the closest palette color, with no text. Cells
            // share one style per palette color.
            short color = getBestColorIndex((MaterialInfo)value);
            // The first cell of a given colour creates and caches the style, and later cells reuse
            // it.
            CellStyle style = colorStyles.get(color);
            if (style == null) {
                style = workbook.createCellStyle();
                style.setFillForegroundColor(color);
                style.setFillPattern(CellStyle.SOLID_FOREGROUND);
                style.setDataFormat((short)0x0a);
                colorStyles.put(color, style);
            }
            hssfCell.setCellStyle(style);
            // The cell keeps no text, so only the fill colour shows.
            hssfCell.setCellValue(creationHelper.createRichTextString(null));
        }
        else if (value instanceof Item) {
            // Items are shown by their display name.
            value = ((Item)value).getDisplayName();
            hssfCell.setCellValue(creationHelper.createRichTextString(value.toString()));
        }
        else {
            // Any other type is written as its toString text. A value type not handled above is
            // therefore still written, but as plain text.
            hssfCell.setCellValue(value.toString());
        }
    }

    /**
     * Fills the template and returns the new sheet, which replaces the template as the first,
     * active sheet. Formulas are saved first and restored last, so that rows shifted by repeated
     * key groups do not lose their formulas. Each template row is copied, its key cells are
     * replaced, and the row is copied again while updateTemplateKeys reports that a group still
     * has entries. Keys are registered on every call, so each call adds them again.
     */
    public Sheet writeTemplateFields()
    {
        // Formula text is saved from all sheets before anything changes, so setFormulas can later
        // write it back into the same cell objects.
        Map<Cell, String> formulas = getFormulas();

        initTemplateKeys();

        Sheet template = workbook.getSheetAt(0);
        String sheetName = workbook.getSheetName(0);
        // The template is renamed first so that the new sheet can take its name, because sheet
        // names must be unique in a workbook.
        workbook.setSheetName(0, "ToBeDeleted");
        Sheet sheet = workbook.createSheet(sheetName);
        // Pictures placed during key replacement are drawn on the new sheet through this
        // patriarch.
        drawingPatriarch = sheet.createDrawingPatriarch();
        sheet.setDefaultColumnWidth(template.getDefaultColumnWidth());
        sheet.setDefaultRowHeight(template.getDefaultRowHeight());
        int maxColumnNumber = 0;
        int rowIndex = 0;
        int maxTemplateRowIndex = template.getLastRowNum();
        // rowIndex advances on every pass, so an empty template row still leaves an empty output
        // row. A repeated template row is written again at the next output index.
        for (int templateRowIndex = 0; templateRowIndex <= maxTemplateRowIndex; ++rowIndex) {
            Row templateRow = template.getRow(templateRowIndex);
            if (templateRow == null) {
                ++templateRowIndex;
                continue;
            }
            // The row is copied before its cells are replaced. Replacing keys never changes the
            // template, so a repeated row starts from the original keys each time.
            Row row = copyRow(template, templateRowIndex, sheet, rowIndex);
            short lastCellNum = row.getLastCellNum();
            // getLastCellNum is one past the last cell, and missing cells come back as null, so
            // the inclusive bound is harmless.
            for (short columnIndex = 0; columnIndex <= lastCellNum; ++columnIndex) {
                Cell cell = row.getCell(columnIndex);
                if (cell == null)
                    continue;
                replaceCellValueWithKeyValue(sheet, cell, rowIndex, columnIndex);
            }
            maxColumnNumber = Math.max(maxColumnNumber, lastCellNum);
            // a template row is repeated while some key group still has rows left
            if (!updateTemplateKeys())
                ++templateRowIndex;
        }
        // Only columns up to the widest copied row get the template's width. Columns beyond that
        // keep the default width copied above.
        for (short i = 0; i < maxColumnNumber; ++i) {
            sheet.setColumnWidth(i, template.getColumnWidth(i));
        }
        // The renamed template is still at index 0, because createSheet appended the new sheet at
        // the end.
        workbook.removeSheetAt(0);
        workbook.setSheetOrder(sheetName, 0);
        workbook.setActiveSheet(0);
        // Formulas are written back after the copy, then evaluated so the saved file holds current
        // cached results.
        setFormulas(formulas);
        evaluateAllCells();

        return sheet;
    }

    /**
     * Replaces the content of a cell holding a template key with the value of the key. Snapshots and
     * pictures are added as pictures, other values are set as the cell value.
     *
     * @param sheet the sheet containing the cell
     * @param cell the cell where the template key was found
     * @param rowIndex the row number where the cell was found
     * @param columnIndex the column number where the cell was found
     * @param value the value of the template key
     */
    protected void replaceCellValue(Sheet sheet, Cell cell, int rowIndex, int columnIndex, Object value)
    {
        if (value instanceof Snapshot) {
            addPictureToCell(sheet, cell, rowIndex, columnIndex, (Snapshot)value);
        }
        else if (value instanceof Picture) {
            addPictureToCell(sheet, cell, rowIndex, columnIndex, (Picture)value);
        }
        else {
            // Values that are neither snapshots nor pictures, including null, go through
            // setCellValue's type dispatch.
            setCellValue(value, cell);
        }
    }

    /**
     * Maps every formula cell of every sheet to its formula text. Cells whose formula text is null
     * are left out.
     */
    protected Map<Cell, String> getFormulas()
    {
        Map<Cell, String> map = new HashMap<>();
        for (int sheetIndex = 0; sheetIndex < workbook.getNumberOfSheets(); sheetIndex++) {
            @SuppressWarnings("null")
            Sheet sheet = workbook.getSheetAt(sheetIndex);
            for (Iterator<Row> rowIterator = sheet.rowIterator(); rowIterator.hasNext();) {
                Row row = rowIterator.next();
                for (Iterator<Cell> cellIterator = row.cellIterator(); cellIterator.hasNext();) {
                    Cell cell = cellIterator.next();
                    if (cell.getCellType() == Cell.CELL_TYPE_FORMULA) {
                        String cellFormula = cell.getCellFormula();
                        if (cellFormula != null) {
                            map.put(cell, cellFormula);
                        }
                    }
                }
            }
        }
        return map;
    }

    protected void setFormulas(Map<Cell, String> formulas)
    {
        // Writes each saved formula back into its original cell object. Cells of sheets removed
        // since the formulas were saved are still in the map.
        for (Cell cell : formulas.keySet()) {
            String formula = formulas.get(cell);
            cell.setCellFormula(formula);
        }
    }

    protected void evaluateAllCells()
    {
        try {
            // A single evaluator serves all sheets, so formulas that refer to other sheets are
            // resolved in the same pass.
            FormulaEvaluator evaluator = workbook.getCreationHelper().createFormulaEvaluator();
            int numberOfSheets = workbook.getNumberOfSheets();
            for (int i = 0; i < numberOfSheets; i++) {
                @SuppressWarnings("null")
                Sheet sheet = workbook.getSheetAt(i);
                for (Iterator<Row> rowIterator = sheet.rowIterator(); rowIterator.hasNext();) {
                    Row row = rowIterator.next();
                    for (Iterator<Cell> cellIterator = row.cellIterator(); cellIterator.hasNext();) {
                        Cell cell = cellIterator.next();
                        if (cell.getCellType() == Cell.CELL_TYPE_FORMULA) {
                            String cellFormula = cell.getCellFormula();
                            // Formulas containing "_xlfn" are not evaluated and keep whatever
                            // cached value they already have.
                            if (!cellFormula.contains("_xlfn")) {
                                evaluator.evaluateFormulaCell(cell);
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            // The first failure is printed and ends evaluation of all remaining cells. The report
            // is still returned and can still be saved.
            e.printStackTrace();
        }
        catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies one row's height, cells, styles, comments, values and formulas into a new row at
     * targetRownum. It also recreates the merged regions whose last row is this one. The target
     * row is always created, replacing any existing row at that index, and the source row must
     * exist.
     */
    protected Row copyRow(Sheet sourceSheet, int sourceRownum, Sheet targetSheet, int targetRownum)
    {
        Row sourceRow = sourceSheet.getRow(sourceRownum);
        Row targetRow = targetSheet.createRow(targetRownum);

        // A height of zero or less is not copied, so the target keeps the sheet's default row
        // height.
        if (sourceRow.getHeight() > 0) {
            targetRow.setHeight(sourceRow.getHeight());
        }

        int lastCellNum = sourceRow.getLastCellNum();
        for (int columnNum = 0; columnNum <= lastCellNum; ++columnNum) {
            Cell sourceCell = sourceRow.getCell(columnNum);
            if (sourceCell == null) {
                continue;
            }
            int type = sourceCell.getCellType();
            // The target cell gets the source's cell type. Blank and error cells are created with
            // that type, but no value is set for them.
            Cell targetCell = targetRow.createCell(columnNum, type);
            CellStyle style = sourceCell.getCellStyle();
            if (style != null) {
                targetCell.setCellStyle(style);
            }
            Comment comment = sourceCell.getCellComment();
            if (comment != null) {
                targetCell.setCellComment(comment);
            }
            switch (type) {
                case Cell.CELL_TYPE_NUMERIC:
                    targetCell.setCellValue(sourceCell.getNumericCellValue());
                    break;
                case Cell.CELL_TYPE_STRING:
                    targetCell.setCellValue(sourceCell.getRichStringCellValue());
                    break;
                case Cell.CELL_TYPE_FORMULA:
                    String sourceNum;
                    String targetNum;
                    String cellFormula = sourceCell.getCellFormula();
                    // A formula containing "_xlfn" is not copied, so the target cell keeps only
                    // its formula type.
                    if (!cellFormula.contains("_xlfn")) {
                        sourceNum = Integer.toString(sourceRownum + 1);
                        targetNum = Integer.toString(targetRownum + 1);
                        // Rewrites each cell reference row equal to the 1-based source row number
                        // to the target one. Copying template row index 4 to output row 7 turns
                        // "A5*B5" into "A8*B8".
                        cellFormula = cellFormula.replaceAll("(?<=[A-Za-z$])" + sourceNum + "(?![0-9])",
                                targetNum);
                        targetCell.setCellFormula(cellFormula);
                    }
                    break;
                case Cell.CELL_TYPE_BOOLEAN:
                    targetCell.setCellValue(sourceCell.getBooleanCellValue());
                    break;
            }
        }

        // Each region that ends at the source row is recreated with the same height and columns,
        // ending at the target row. It reaches back over the output rows already written.
        int numMergedRegions = sourceSheet.getNumMergedRegions();
        if (numMergedRegions > 0) {
            for (int i = 0; i < numMergedRegions; ++i) {
                CellRangeAddress region = sourceSheet.getMergedRegion(i);
                // For example, a region over rows 2 to 3 and columns 0 to 1, copied from source
                // row 3 to target row 5, has rowSpan 1, so it becomes rows 4 to 5 and columns 0 to
                // 1.
                if (region.getLastRow() == sourceRownum) {
                    int rowSpan = region.getLastRow() - region.getFirstRow();
                    addMergedRegion(targetSheet, targetRownum - rowSpan, targetRownum, region.getFirstColumn(),
                            region.getLastColumn());
                }
            }
        }
        return targetRow;
    }

    /**
     * Gives the style the same border on all four sides.
     */
    protected void setBorder(CellStyle headerStyle, short border)
    {
        headerStyle.setBorderTop(border);
        headerStyle.setBorderBottom(border);
        headerStyle.setBorderRight(border);
        headerStyle.setBorderLeft(border);
    }

    /**
     * Adds the picture's bytes to the workbook as a new entry on every call, then anchors it over
     * the cell or over the merged region that contains the cell.
     */
    protected void addPictureToCell(Sheet sheet, Cell cell, int rowIndex, int columnIndex, Picture picture)
    {
        int picIndex = workbook.addPicture(picture.bytes, picture.format);
        boolean isNew = workbook instanceof XSSFWorkbook;
        // The inset differs by format because the two formats measure anchor offsets in different
        // units.
        int offsetX = isNew ? 19050 : 16;
        int offsetY = isNew ? 19050 : 4;
        addPictureToCell(sheet, cell, rowIndex, columnIndex, picIndex, offsetX, offsetY);
    }

    /**
     * Anchors picture picIndex over the merged region containing the cell, or over the cell alone,
     * then clears the cell's text so that only the picture shows.
     */
    private void addPictureToCell(Sheet sheet, Cell cell, int rowIndex, int columnIndex, int picIndex,
                                 int offsetX, int offsetY)
    {
        int r1 = rowIndex;
        int r2 = rowIndex;
        int c1 = columnIndex;
        int c2 = columnIndex;

        // A cell inside a merged region takes the whole region's rows and columns, so the picture
        // fills the merged block.
        CellRangeAddress region = getMergedRegion(sheet, rowIndex, columnIndex);
        if (region != null) {
            c1 = region.getFirstColumn();
            c2 = region.getLastColumn();
            r1 = region.getFirstRow();
            r2 = region.getLastRow();
        }

        // The picture spans the whole merged region containing the cell, or the cell alone, inset
        // by the offset on each side. For XSSF col2 and row2 point one past the last column and
        // row; HSSF offsets cannot be negative, so there they are the last ones, with the end
        // offset short of their far edge (1024 and 256).
        ClientAnchor anchor = creationHelper.createClientAnchor();
        anchor.setDx1(+offsetX);
        anchor.setDy1(+offsetY);
        boolean isNew = workbook instanceof XSSFWorkbook;
        anchor.setDx2(isNew ? -offsetX : 1024 - offsetX);
        anchor.setDy2(isNew ? -offsetY : 256 - offsetY);
        anchor.setCol1(c1);
        anchor.setCol2(isNew ? c2 + 1 : c2);
        anchor.setRow1(r1);
        anchor.setRow2(isNew ? r2 + 1 : r2);
        anchor.setAnchorType(0);
        drawingPatriarch.createPicture(anchor, picIndex);
        // The key text is replaced by an empty string, so no placeholder is left under the
        // picture.
        cell.setCellValue(creationHelper.createRichTextString(""));
    }

    /**
     * Places a rendered snapshot, trading size for quality. MEDIUM and LOW quality are converted
     * to JPEG, with scale factors of 2/3 and 1/3 passed for both axes. Any other quality keeps the
     * original PNG bytes.
     */
    protected void addPictureToCell(Sheet sheet, Cell cell, int rowIndex, int columnIndex, Snapshot snapshot)
    {
        final int format;
        byte[] imageBytes = snapshot.getPngBytes();
        final double scale;
        if (getImageQuality() == ImageQuality.MEDIUM) {
            format = Workbook.PICTURE_TYPE_JPEG;
            scale = (double)2 / (double)3;
            imageBytes = Snapshot.convertBytes(imageBytes, scale, scale, "jpg");
        }
        else if (getImageQuality() == ImageQuality.LOW) {
            format = Workbook.PICTURE_TYPE_JPEG;
            scale = (double)1 / (double)3;
            imageBytes = Snapshot.convertBytes(imageBytes, scale, scale, "jpg");
        }
        else {
            format = Workbook.PICTURE_TYPE_PNG;
        }
        // The resulting bytes are added as a new workbook picture each time, even when the same
        // snapshot was added before.
        int picIndex = workbook.addPicture(imageBytes, format);
        boolean isNew = workbook instanceof XSSFWorkbook;
        int offsetX = isNew ? 19050 : 16;
        int offsetY = isNew ? 19050 : 4;
        addPictureToCell(sheet, cell, rowIndex, columnIndex, picIndex, offsetX, offsetY);
    }

    /**
     * Collects every JPEG and PNG picture in the whole workbook, whatever sheet is passed.
     * Pictures of other formats are dropped.
     */
    protected Picture[] extractPictures(Sheet sheetAt)
    {
        ArrayList<Picture> list = new ArrayList<>();
        try {
            List<? extends PictureData> allPictures = workbook.getAllPictures();
            for (Iterator<?> iter = allPictures.iterator(); iter.hasNext();) {
                PictureData pictureData = (PictureData)iter.next();
                Picture picture = new Picture(pictureData);
                if (picture.isValid()) {
                    list.add(picture);
                }
            }
        }
        catch (Exception e) {
            // On failure, the pictures collected so far are still returned, and the result may be
            // empty.
            e.printStackTrace();
        }
        return list.toArray(new Picture[list.size()]);
    }

    /**
     * Returns the first merged region that contains the cell, or null. The first and last rows and
     * columns count as inside.
     */
    private static CellRangeAddress getMergedRegion(Sheet sheet, int rowIndex, int columnIndex)
    {
        int numMergedRegions = sheet.getNumMergedRegions();
        if (numMergedRegions > 0) {
            for (int i = 0; i < numMergedRegions; ++i) {
                CellRangeAddress region = sheet.getMergedRegion(i);
                if (rowIndex >= region.getFirstRow() && rowIndex <= region.getLastRow()) {
                    if (columnIndex >= region.getFirstColumn() && columnIndex <= region.getLastColumn()) {
                        return region;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Replaces template keys in a string cell, and only in string cells whose trimmed text
     * contains '<'. If the whole trimmed text is one registered key, the cell gets that key's
     * typed value, which can be a picture, number, date or fill. Otherwise each key's first
     * occurrence in the text is replaced with its value as text. For example, "By <USER_NAME>,
     * <CURRENT_TIME>" becomes the user name followed by the date formatted with the unit settings'
     * date format.
     */
    protected void replaceCellValueWithKeyValue(Sheet sheet, Cell cell, int rowIndex, int columnIndex)
    {
        switch (cell.getCellType()) {
            case Cell.CELL_TYPE_STRING: {
                RichTextString richValue = cell.getRichStringCellValue();
                if (richValue != null) {
                    String string = richValue.getString().trim();
                    if (string != null && string.length() > 0 && string.indexOf('<') >= 0) {
                        // Only an exact, whole-cell match can set a typed value or a picture. Keys
                        // embedded in longer text always become text.
                        TemplateKey templateKey = templateKeyMap.get(string);
                        if (templateKey != null) {
                            Object replacement = templateKey.getTemplateValue();
                            replaceCellValue(sheet, cell, rowIndex, columnIndex, replacement);
                        }
                        else {
                            // Keys are tried in registration order, each against the text already
                            // changed by earlier keys, so several different keys in one cell are
                            // all replaced.
                            for (TemplateKey key : templateKeys) {
                                Pattern pattern = key.pattern;
                                Matcher matcher = pattern.matcher(string);
                                if (matcher.find()) {
                                    // Asking for the value marks the key's group as used, even
                                    // when the value is null, so the row still counts toward
                                    // repeating.
                                    Object replacement = key.getTemplateValue();
                                    // A null value leaves that key's text in the cell unchanged.
                                    if (replacement != null) {
                                        if (replacement instanceof Date) {
                                            DateFormat df = UnitSettingPlugin.getInstance().getDateFormat();
                                            replacement = df.format((Date)replacement);
                                        }
                                        else if (replacement instanceof Class<?>) {
                                            replacement = SEntity.getLocalizedClassName((Class<?>)replacement);
                                        }
                                        else {
                                            if (replacement instanceof Item) {
                                                replacement = ((Item)replacement).getDisplayName();
                                            }
                                        }
                                        // quoteReplacement keeps '$' or '\' in the value from
                                        // being read as group references.
                                        string = matcher.replaceFirst(Matcher.quoteReplacement(replacement.toString()));
                                        // An Excel cell holds at most 32767 characters, so longer text is cut.
                                        if (string.length() > 32767) {
                                            string = string.substring(0, 32767);
                                        }
                                        cell.setCellValue(creationHelper.createRichTextString(string));
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Advances each group that gave a value in the row just written. It returns true when at least
     * one of those groups still has entries left, which makes the caller repeat the same template
     * row. For example, with 3 models, the row is written with models 0, 1 and 2. After the third,
     * rowNumber reaches 3, which is not less than 3, so the template moves on.
     */
    protected boolean updateTemplateKeys()
    {
        boolean keyUsed = false;
        for (TemplateKeyGroup group : templateKeyGroups) {
            // |= is used rather than ||, so update runs on every group even after one has returned
            // true, and every group used in the row advances.
            keyUsed |= group.update() && group.rowNumber < group.rowCount;
        }
        return keyUsed;
    }

    /**
     * Tracks a current entry that keys share across output rows. The entry only advances after a
     * row in which one of its keys was asked for a value.
     */
    public static class TemplateKeyGroup
    {
        /**
         * Index of the current entry. It only grows and is never reset, so once every entry has
         * been used, later rows that use this group's keys get null values.
         */
        protected int rowNumber = 0;

        /**
         * Set by TemplateKey.getTemplateValue and cleared by update, so an entry advances at most
         * once per output row.
         */
        private boolean valueAsked = false;

        private final int rowCount;

        public TemplateKeyGroup(int rowCount)
        {
            this.rowCount = rowCount;
        }

        /**
         * Returns true and moves to the next entry only if a value was asked for since the last
         * call.
         */
        public boolean update()
        {
            if (valueAsked) {
                valueAsked = false;
                ++rowNumber;
                return true;
            }
            return false;
        }

        public int getRowNumber()
        {
            return rowNumber;
        }
    }

    /**
     * Entries are the current model's SModel children. The count passed to the superclass comes
     * from a second findAll call made in the constructor.
     */
    public static class ModelTemplateKeyGroup extends TemplateKeyGroup
    {
        private final SModel[] models = ProductModelHandlingPlugin.getInstance().getCurrentModel()
                .findAll(SModel.class);

        public ModelTemplateKeyGroup()
        {
            super(ProductModelHandlingPlugin.getInstance().getCurrentModel().findAll(SModel.class).length);
        }

        protected SModel getModel()
        {
            int row = getRowNumber();
            // Returns null for an empty list or once rowNumber is past the last model.
            return models.length > 0 && row < models.length ? models[row] : null;
        }
    }

    /**
     * Entries are the given pictures in order. getPicture returns null when there are none or once
     * they are used up.
     */
    public final static class PictureTemplateKeyGroup extends TemplateKeyGroup
    {
        private final Picture pictures[];

        public PictureTemplateKeyGroup(Picture[] pictures)
        {
            super(pictures.length);
            this.pictures = pictures;
        }

        protected Picture getPicture()
        {
            int row = getRowNumber();
            return pictures.length > 0 && row < pictures.length ? pictures[row] : null;
        }
    }

    /**
     * A placeholder written in a template as the key inside angle brackets. Subclasses supply
     * getValue, and a non-null keyGroup ties the value to that group's current entry.
     */
    public static abstract class TemplateKey
    {
        private final String key;

        private final Pattern pattern;

        public final TemplateKeyGroup keyGroup;

        protected TemplateKey(String key, TemplateKeyGroup keyGroup)
        {
            // The bracketed form is both the lookup key in templateKeyMap and the text searched
            // for. "MODEL_NAME" becomes "<MODEL_NAME>".
            this.key = '<' + key + '>';
            this.keyGroup = keyGroup;
            // LITERAL means characters in the key are matched as they are, never as regex syntax.
            this.pattern = Pattern.compile(this.key, Pattern.LITERAL);
        }

        protected abstract Object getValue();

        /**
         * Template filling gets values through this method rather than getValue, so the group
         * learns that the current output row used its entry.
         */
        protected Object getTemplateValue()
        {
            if (keyGroup != null) {
                keyGroup.valueAsked = true;
            }
            return getValue();
        }

        public TemplateKeyGroup getKeyGroup()
        {
            return keyGroup;
        }

        public String getKey()
        {
            return key;
        }
    }

    /**
     * Picture bytes with a workbook picture type, where 0 marks an unsupported type. It is an
     * inner class because placing a picture needs the enclosing report's workbook.
     */
    protected final class Picture
    {
        private final byte[] bytes;

        private final int format;

        protected Picture(PictureData pictureData)
        {
            bytes = pictureData.getData();
            String extension = pictureData.suggestFileExtension();
            // Only the suggested extensions "jpeg" and "png" are recognised. Any other extension
            // makes the picture invalid, and extractPictures drops it.
            if ("jpeg".equals(extension)) {
                format = Workbook.PICTURE_TYPE_JPEG;
            }
            else {
                if ("png".equals(extension)) {
                    format = Workbook.PICTURE_TYPE_PNG;
                }
                else {
                    // unsupported picture type
                    format = 0;
                }
            }
        }

        private boolean isValid()
        {
            return format != 0;
        }

        /**
         * Adds this picture to the enclosing workbook and anchors it over the cell, with the same
         * per-format inset as the outer methods.
         */
        protected void addPictureToCell(Sheet sheet, Cell cell, int rowIndex, int columnIndex)
        {
            int picIndex = workbook.addPicture(bytes, format);
            boolean isNew = workbook instanceof XSSFWorkbook;
            int offsetX = isNew ? 19050 : 16;
            int offsetY = isNew ? 19050 : 4;
            AbstractExcelReport.this.addPictureToCell(sheet, cell, rowIndex, columnIndex, picIndex, offsetX,
                    offsetY);
        }

    }

    /**
     * Registers the built-in keys in a fixed order, which is also the order used for embedded-key
     * replacement. The picture list is taken from the workbook before any sheet is copied.
     */
    protected void initTemplateKeys()
    {
        addTemplateKey(new ReportTitleTemplateKey());
        addTemplateKey(new FileNameTemplateKey());
        addTemplateKey(new UserNameTemplateKey());
        addTemplateKey(new UserPositionTemplateKey());
        addTemplateKey(new UserOrganizationTemplateKey());
        addTemplateKey(new CurrentTimeTemplateKey());
        addTemplateKey(new ModelVolumeTemplateKey());
        addTemplateKey(new VersionTemplateKey());
        Sheet sheetAt = workbook.getSheetAt(0);
        Picture[] pictures = extractPictures(sheetAt);
        // The picture group is not added with addTemplateKeyGroup. Its rowNumber therefore stays
        // at 0, and both image keys give the first valid picture on every row.
        PictureTemplateKeyGroup pictureGroup = new PictureTemplateKeyGroup(pictures);
        addTemplateKey(new JpgImageTemplateKey(pictureGroup));
        addTemplateKey(new PngImageTemplateKey(pictureGroup));

        // The model group is the only one registered for repeating. A row that uses any model key
        // is written once per model of the current model.
        ModelTemplateKeyGroup modelGroup = new ModelTemplateKeyGroup();
        addTemplateKeyGroup(modelGroup);
        addTemplateKey(new ModelTypeTemplateKey(modelGroup));
        addTemplateKey(new ModelApplicationTemplateKey(modelGroup));
        addTemplateKey(new ModelTimeTemplateKey(modelGroup));
        addTemplateKey(new ModelNameTemplateKey(modelGroup));
        addTemplateKey(new ModelDiscipineTemplateKey(modelGroup));
        addTemplateKey(new ModelShortNameTemplateKey(modelGroup));
    }

    /**
     * Both image keys read the same picture group and return the same Picture.
     */
    private final static class JpgImageTemplateKey extends TemplateKey
    {
        private JpgImageTemplateKey(PictureTemplateKeyGroup group)
        {
            super("JPG_IMAGE", group);
        }

        protected Object getValue()
        {
            return ((PictureTemplateKeyGroup)getKeyGroup()).getPicture();
        }
    }

    private final static class PngImageTemplateKey extends TemplateKey
    {
        private PngImageTemplateKey(PictureTemplateKeyGroup group)
        {
            super("PNG_IMAGE", group);
        }

        protected Object getValue()
        {
            return ((PictureTemplateKeyGroup)getKeyGroup()).getPicture();
        }
    }

    /**
     * This is the only key class that is not static, because it reads the title from this report
     * instance.
     */
    private final class ReportTitleTemplateKey extends TemplateKey
    {
        private ReportTitleTemplateKey()
        {
            super("REPORT_TITLE", null);
        }

        protected Object getValue()
        {
            return getReportTitle();
        }
    }

    private final static class FileNameTemplateKey extends TemplateKey
    {
        private FileNameTemplateKey()
        {
            super("FILE_NAME", null);
        }

        protected Object getValue()
        {
            // This takes the display name of the current model, not the name of the output file.
            return ProductModelHandlingPlugin.getInstance().getCurrentModel().getDisplayName();
        }
    }

    private final static class UserNameTemplateKey extends TemplateKey
    {
        private UserNameTemplateKey()
        {
            super("USER_NAME", null);
        }

        protected Object getValue()
        {
            return Session.getUserName();
        }
    }

    private final static class UserPositionTemplateKey extends TemplateKey
    {
        private UserPositionTemplateKey()
        {
            super("USER_POSITION", null);
        }

        protected Object getValue()
        {
            return Session.getUserPosition();
        }
    }

    private final static class UserOrganizationTemplateKey extends TemplateKey
    {
        private UserOrganizationTemplateKey()
        {
            super("USER_ORGANIZATION", null);
        }

        protected Object getValue()
        {
            return Session.getOrganizationName();
        }
    }

    private final static class CurrentTimeTemplateKey extends TemplateKey
    {
        private CurrentTimeTemplateKey()
        {
            super("CURRENT_TIME", null);
        }

        protected Object getValue()
        {
            // A new Date on each request. An exact-match cell gets a date value, while embedded
            // text is formatted with the unit settings' date format.
            return new Date();
        }
    }

    private final static class VersionTemplateKey extends TemplateKey
    {
        private VersionTemplateKey()
        {
            super("SMC_VERSION", null);
        }

        protected Object getValue()
        {
            Application.getApplication();
            return Application.getVersionNumber();
        }
    }

    /**
     * Converts the current model's volume into the configured external volume unit. It returns
     * null when there is no current model, and it belongs to no group, so it never repeats rows.
     */
    private final static class ModelVolumeTemplateKey extends TemplateKey
    {
        private ModelVolumeTemplateKey()
        {
            super("MODEL_VOLUME", null);
        }

        protected Object getValue()
        {
            SModel model = ProductModelHandlingPlugin.getInstance().getCurrentModel();
            if (model != null) {
                double volume = model.volume.getDoubleValue();
                VolumeUnitType unitType =
                    UnitSettingPlugin.getInstance().getVolumeFormat().getUnitType();
                return unitType.getExternalValue(volume);
            }
            return null;
        }
    }

    /**
     * Base for keys that read fields of the model group's current entry. The group must be a
     * ModelTemplateKeyGroup.
     */
    private static abstract class ModelTemplateKey extends TemplateKey
    {
        private ModelTemplateKey(String key, ModelTemplateKeyGroup group)
        {
            super(key, group);
        }

        protected SModel getModel()
        {
            return ((ModelTemplateKeyGroup)getKeyGroup()).getModel();
        }
    }

    private final static class ModelShortNameTemplateKey extends ModelTemplateKey
    {
        private ModelShortNameTemplateKey(ModelTemplateKeyGroup group)
        {
            super("MODEL_SHORT_NAME", group);
        }

        protected Object getValue()
        {
            SModel model = getModel();
            return model != null ? model.getShortName() : null;
        }
    }

    private final static class ModelDiscipineTemplateKey extends ModelTemplateKey
    {
        private ModelDiscipineTemplateKey(ModelTemplateKeyGroup group)
        {
            super("MODEL_DISCIPLINE", group);
        }

        protected Object getValue()
        {
            SModel model = getModel();
            return model != null ? model.getDomain().toString() : null;
        }
    }

    private final static class ModelNameTemplateKey extends ModelTemplateKey
    {
        private ModelNameTemplateKey(ModelTemplateKeyGroup group)
        {
            super("MODEL_NAME", group);
        }

        protected Object getValue()
        {
            SModel model = getModel();
            return model != null ? model.getName() : null;
        }
    }

    private final static class ModelTimeTemplateKey extends ModelTemplateKey
    {
        private ModelTimeTemplateKey(ModelTemplateKeyGroup group)
        {
            super("MODEL_TIME", group);
        }

        protected Object getValue()
        {
            SModel model = getModel();
            // The time stamp property is cast to String, so it must hold text or null.
            return model != null ? (String)model.getPropertyValue("IFC_FILE_NAME", "TIME_STAMP")
                    : null;
        }
    }

    private final static class ModelApplicationTemplateKey extends ModelTemplateKey
    {
        private ModelApplicationTemplateKey(ModelTemplateKeyGroup group)
        {
            super("MODEL_APPLICATION", group);
        }

        protected Object getValue()
        {
            SModel model = getModel();
            return model != null ? model.getApplicationName() : null;
        }
    }

    private final static class ModelTypeTemplateKey extends ModelTemplateKey
    {
        private ModelTypeTemplateKey(ModelTemplateKeyGroup group)
        {
            super("MODEL_TYPE", group);
        }

        protected Object getValue()
        {
            SModel model = getModel();
            String schema = model != null
                    ? (String)model.getPropertyValue("IFC_FILE_SCHEMA", "SCHEMA_NAME")
                    : null;
            // The schema name is shown with the prefix "IFC: ". With no model or no schema, the
            // result is null and the placeholder stays.
            return schema != null ? "IFC: " + schema : null;
        }
    }

    /**
     * Removes every merged region that contains the given cell, not just the first one.
     */
    public static void removeMergedRegion(Sheet sheet, int row, int column)
    {
        // Runs backwards, so removing a region does not shift the indices still to be checked.
        for (int i = sheet.getNumMergedRegions() - 1; i >= 0; --i) {
            if (sheet.getMergedRegion(i).isInRange(row, column)) {
                sheet.removeMergedRegion(i);
            }
        }
    }

    /**
     * Merges the given rectangle after creating any missing rows and cells and removing regions
     * that overlap it cell by cell. In each row, every cell takes the style and type of the first
     * existing cell in the range, so the merged block looks like its content.
     */
    public static void addMergedRegion(Sheet sheet, int firstRow, int lastRow, int firstColumn,
                                      int lastColumn)
    {
        for (int rowNum = firstRow; rowNum <= lastRow; ++rowNum) {
            Row row = sheet.getRow(rowNum);
            if (row == null) {
                row = sheet.createRow(rowNum);
            }
            CellStyle style = null;
            // Marks a row that had no existing cell in the range. Such rows keep the defaults of
            // their newly created cells.
            final int typeNotSet = -666;
            int type = typeNotSet;
            for (int colNum = firstColumn; colNum <= lastColumn; ++colNum) {
                // Overlapping regions are cleared before adding, because Excel does not accept
                // overlapping merged regions.
                removeMergedRegion(sheet, rowNum, colNum);
                Cell cell = row.getCell(colNum);
                if (cell == null) {
                    cell = row.createCell(colNum);
                }
                else {
                    if (style == null) {
                        style = cell.getCellStyle();
                    }
                    if (type == typeNotSet) {
                        type = cell.getCellType();
                    }
                }
            }
            // Rows where every cell was newly created have no style to spread and are left as they
            // are.
            if (style != null) {
                for (int colNum = firstColumn; colNum <= lastColumn; ++colNum) {
                    row.getCell(colNum).setCellStyle(style);
                }
            }
            if (type != typeNotSet) {
                for (int colNum = firstColumn; colNum <= lastColumn; ++colNum) {
                    row.getCell(colNum).setCellType(type);
                }
            }
        }
        CellRangeAddress cellRangeAddress =
            new CellRangeAddress(firstRow, lastRow, firstColumn, lastColumn);
        // The region is added only after the per-row pass has made every cell in it exist.
        sheet.addMergedRegion(cellRangeAddress);
    }
}
