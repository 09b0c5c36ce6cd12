/*
 * Fills a spreadsheet template with report data and writes the result to a file. report loads the
 * template workbook, renames its first sheet and creates an empty sheet under the old name.
 * generateReport then copies the template rows one by one with copyRow and replaces each "<KEY>"
 * cell text through replaceCellValueWithKeyValue and getReplacement. A cursor of current model,
 * presentation, slide and viewpoint, held in instance fields, decides when rows repeat: model rows
 * repeat per submodel, slide rows per accepted slide and viewpoint, and the rows from the
 * presentation row onward per presentation. The template sheet is then removed, the new sheet is
 * moved first and the workbook is written; truncated cells are listed by getWarnings.
 */
package com.renlerex.saf.plugins.checkingplugin;

import com.renlerex.resource.Resource;
import com.renlerex.sae.greenox.IssueViewpoint;
import com.renlerex.sae.greenox.ProblemStateInterface;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.Issue;
import com.renlerex.sae.redox.ItemFilter;
import com.renlerex.sae.redox.Session;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.util.StringUtils;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.util.reporting.AbstractExcelReport;
import com.renlerex.saf.core.util.reporting.AbstractReport;
import com.renlerex.saf.plugins.java3dplugin.AnimationKeyFrame;
import com.renlerex.saf.plugins.java3dplugin.Snapshot;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.presentationplugin.CommentSupport;
import com.renlerex.saf.plugins.presentationplugin.ComponentReportedIdentity;
import com.renlerex.saf.plugins.presentationplugin.Presentation;
import com.renlerex.saf.plugins.presentationplugin.PresentationContentFilter;
import com.renlerex.saf.plugins.presentationplugin.PresentationPlugin;
import com.renlerex.saf.plugins.presentationplugin.PresentationUtils;
import com.renlerex.saf.plugins.presentationplugin.Slide;
import com.renlerex.saf.plugins.unitsettingplugin.LengthFormat;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;

import org.apache.poi.hssf.util.CellReference;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Hyperlink;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.PictureData;
import org.apache.poi.ss.usermodel.RichTextString;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Provides the functionality to replace template keys in an Excel file.
 */
class XlsTemplateReporter
{
    /**
     * The key string must reflect the enum type name and it is surrounded with angle brackets.
     * Any prefix before - or postfix after the key string does not matter, e.g.
     * "situation <MODEL_NAME> 17" would map to "<MODEL_NAME>" key.
     * <p>
     * For slides with multiple viewpoints, the slide rows are repeated for each viewpoint, while
     * the coordination data is shown only for the first one.
     */
    private static enum TemplateKey
    {
        /**
         * Both image keys take the next picture from the template's picture list in order, so the
         * key name does not choose the format.
         */
        JPG_IMAGE,
        PNG_IMAGE,

        // Report properties
        CURRENT_TIME,
        SMC_VERSION,
        REPORT_TITLE,
        USER_NAME,
        USER_POSITION,
        USER_ORGANIZATION,

        // Model properties
        FILE_NAME, // display name of the opened model
        /**
         * A MODEL_ prefix makes a key a model key, and a row holding one is emitted again for each
         * further submodel.
         */
        MODEL_DISCIPLINE,
        MODEL_SHORT_NAME,
        MODEL_NAME,
        MODEL_TIME,
        MODEL_APPLICATION,
        MODEL_TYPE,

        // Presentation properties
        PRESENTATION_NUMBER, // 1, 2, 3,...
        /**
         * A PRESENTATION_ prefix marks the row where the block replayed for each further
         * presentation starts.
         */
        PRESENTATION_NAME,

        // Slide properties
        SLIDE_ID,
        SLIDE_NUMBER, // 1, 2, 3,...
        /**
         * A SLIDE_ prefix makes a slide key, and a row holding one is emitted again for each
         * accepted slide and viewpoint.
         */
        SLIDE_LOCATION,
        SLIDE_TIME,
        SLIDE_TITLE,
        SLIDE_DESCRIPTION,
        SLIDE_PICTURE,
        SLIDE_COMMENT,
        SLIDE_STATUS,
        SLIDE_RESPONSIBILITIES,
        SLIDE_AUTHOR,
        SLIDE_HYPERLINK_1,
        SLIDE_HYPERLINK_2,
        SLIDE_HYPERLINK_3,
        SLIDE_HYPERLINK_4,
        SLIDE_HYPERLINK_5,
        SLIDE_COMPONENTS,
        SLIDE_TOPIC_ID,
        /**
         * Without a SLIDE_ prefix this key sets none of the row flags, so a row holding only it is
         * not repeated for slides.
         */
        CAMERA_LOCATION,
        SLIDE_BCF_STATUS,
        SLIDE_STAGE,
        SLIDE_DUE_DATE,
        /**
         * Replaced by an empty string; it sets no row flag, so it never makes a row repeat.
         */
        EMPTY,
        SLIDE_LABELS;

        /**
         * The literal text "<NAME>", used both as the KEY_MAP key for whole-cell matches and as
         * the search text for keys embedded in longer text.
         */
        private final String key;
        /**
         * Compiled as LITERAL so the brackets are matched verbatim and not read as regex syntax.
         */
        private final Pattern pattern;
        private final boolean isModelKey;
        private final boolean isSlideKey;
        private final boolean isPresentationKey;

        /**
         * The flags come from the name prefix, e.g. SLIDE_PICTURE sets only isSlideKey, while
         * CURRENT_TIME or CAMERA_LOCATION set none.
         */
        TemplateKey()
        {
            this.key = "<" + name() + ">";
            this.pattern = Pattern.compile(key, Pattern.LITERAL);
            this.isModelKey = name().startsWith("MODEL_");
            this.isSlideKey = name().startsWith("SLIDE_");
            this.isPresentationKey = name().startsWith("PRESENTATION_");
        }
    	
    }

    /**
     * Maps the exact key text, such as "<MODEL_NAME>", to its constant, so a cell holding nothing
     * but a key is found without regex searches.
     */
    private static final HashMap<String, TemplateKey> KEY_MAP;
    
    static
    {
    	KEY_MAP = new HashMap<String, TemplateKey>();
    	TemplateKey[] keys = TemplateKey.values();
    	for (int i = 0; i < keys.length; i++)
    	{
    		KEY_MAP.put(keys[i].key, keys[i]);
    	}
    }
    
    /**
     * Supplies the title, the template resource and the image quality for getReplacement and
     * addPictureToCell.
     */
    private ReportingSettings reportingSettings;
    /**
     * Drawing of the report sheet; every picture, whether a snapshot or a template picture, is
     * anchored on it.
     */
    private Drawing patriarch;
    private Workbook workbook;
    private CreationHelper creationHelper;
    private Sheet sheet;
    /**
     * First sheet of the loaded workbook, read row by row as the source and removed once the
     * report sheet is built.
     */
    private Sheet template;
    /**
     * JPEG and PNG pictures present in the workbook at load time, in getAllPictures order, handed
     * out one per image key through pictureIndex.
     */
    private PictureBytes[] pictures;
    /**
     * Decides which slides moveToNextSlide stops at; when it is a PresentationContentFilter it
     * also supplies the presentations.
     */
    private ItemFilter slideFilter;

    /**
     * Reports with template.
     */
    public void report(File xlsFile, ReportingSettings reportingSettings, ItemFilter slideFilter)
            throws IOException, FileNotFoundException
    {
        // Both values must be stored before generateReport runs, because getReplacement and
        // moveToNextSlide read them from the fields.
        this.reportingSettings = reportingSettings;
        this.slideFilter = slideFilter;

        // Without a template resource nothing is read or written, and the caller gets a
        // FileNotFoundException with no message.
        Resource resource = reportingSettings.getXlsTemplateResource();
        if (resource == null)
        {
            throw new FileNotFoundException();
        }

        // The input stream is closed in finally whether parsing succeeds or not;
        // InvalidFormatException is wrapped so callers only handle IOException.
        InputStream is = null;
        try
        {
            is = resource.getInputStream();
            workbook = WorkbookFactory.create(is);
        }
        catch (InvalidFormatException e)
        {
            throw new IOException(e);
        }
        finally
        {
            if (is != null)
            {
                is.close();
            }
        }
        // Both sheets live in this one workbook, so styles, fonts and pictures created through
        // this helper are shared by them.
        creationHelper = workbook.getCreationHelper();
        template = workbook.getSheetAt(0);
        // extract all pictures from the template before new pictures are added
        pictures = extractPictures(template);
        // The template sheet is renamed first because sheet names must be unique in a workbook, so
        // the report sheet can take over the original name.
        String sheetName = workbook.getSheetName(0);
        workbook.setSheetName(0, "ToBeDeleted");
        sheet = workbook.createSheet(sheetName);
        // One drawing is created per report sheet; addPictureToCell adds every picture to it.
        patriarch = sheet.createDrawingPatriarch();

        // Needs workbook, template, sheet, patriarch and pictures set above; it fills the report
        // sheet and leaves the template unchanged.
        generateReport();

        // make this reporter support printing just like the template
        sheet.getPrintSetup().setPaperSize(template.getPrintSetup().getPaperSize());
        sheet.getPrintSetup().setLandscape(template.getPrintSetup().getLandscape());
        // Removing index 0 deletes the template; setSheetOrder then puts the report sheet first,
        // so the active sheet 0 is the report.
        workbook.removeSheetAt(0);
        workbook.setSheetOrder(sheetName, 0);
        workbook.setActiveSheet(0);

        // try-with-resources closes the stream even if writing fails; an existing file at that
        // path is overwritten.
        try (FileOutputStream fileOutputStream = new FileOutputStream(xlsFile))
        {
            workbook.write(fileOutputStream);
            fileOutputStream.flush();
        }
    }

    /**
     * Returns an empty string when no cell was truncated; otherwise the localized warning text
     * followed by cell references joined with commas, e.g. "B5, C12".
     */
    public String getWarnings()
    {
        StringBuilder sb = new StringBuilder();
        if (tooLongCells.size() > 0)
        {
            sb.append(
                              Application.getResources().getString("XlsTemplateReporter.WarningText"));
            for (int i = 0; i < tooLongCells.size(); i++)
            {
                if (i > 0)
                {
                    sb.append(", ");
                }
                sb.append(tooLongCells.get(i));
            }
        }
        return sb.toString();
    }

    // current values for their respective types
    private SModel currentModel = null;
    /**
     * The cursor the replacements read; generateReport moves it and clears the model, presentation
     * and slide when it finishes.
     */
    private Presentation currentPresentation = null;
    private Slide currentSlide = null;
    private ProblemStateInterface currentPsi = null; // source of the current slide

    /**
     * Zero-based positions; PRESENTATION_NUMBER and SLIDE_NUMBER add one when shown.
     */
    private int currentModelIndex = 0;
    private int currentPresentationIndex = 0;
    private int currentSlideIndex = 0;
    /**
     * Index into the viewpoint list built by getCurrentIssueViewpoint, where 0 is the slide's own
     * viewpoint; most slide-level values are filled only at 0.
     */
    private int currentViewpointIndex = 0;
    /** Template row that is currently being copied to the report sheet. */
    private int currentTemplateRownum = 0;

    /** Next picture to use when adding picture replacements to the cells. */
    private int pictureIndex = 0;
    /** The style of the hyperlink cells. */
    private CellStyle hyperlinkStyle;

    /**
     * Steps to the next viewpoint of the current slide, or to viewpoint 0 of the next slide,
     * repeating until it reaches a slide the filter accepts or currentSlide becomes null. With
     * first set, the slide index starts at -1 so the first step lands on slide 0. Example: slide A
     * with three viewpoints and slide B with one give A/0, A/1, A/2, B/0 on successive calls.
     */
    private void moveToNextSlide(boolean first)
    {
        if (currentPresentation != null)
        {
            if (first)
            {
                currentSlideIndex = -1;
                currentViewpointIndex = 0;
            }
            do
            {
                if (currentSlide == null
                                || currentViewpointIndex + 1 >= currentSlide.getIssueViewpoints()
                                                .size())
                {
                    // A slide runs out of viewpoints when the next index would reach the list
                    // size; a rejected slide is passed one viewpoint per loop turn.
                    currentSlide = currentPresentation.getSlide(++currentSlideIndex);
                    currentViewpointIndex = 0;
                }
                else
                {
                    ++currentViewpointIndex;
                }
                // Refreshed on every step so getReplacement reads the source of the slide just
                // reached; a null source makes it fall back to the slide.
                currentPsi = currentSlide != null ? currentSlide.getSource() : null;
            } while (currentSlide != null && !slideFilter.accept(currentSlide));
        }
    }

    /**
     * Copies the template rows to the report sheet. Model rows are repeated for each model, slide
     * rows for each slide and viewpoint, and the rows from the presentation row onwards for each
     * presentation.
     */
    private void generateReport()
    {
        // Every SModel found under the current model becomes a submodel, and the first one is
        // current before any row is copied.
        SModel model = ProductModelHandlingPlugin.getInstance().getCurrentModel();
        SModel[] subModels = model.findAll(SModel.class);
        PresentationContentFilter pcf;
        // For any other filter a default PresentationContentFilter supplies the presentations to
        // report.
        if (slideFilter instanceof PresentationContentFilter)
        {
            pcf = (PresentationContentFilter)slideFilter;
        }
        else
        {
            pcf = new PresentationContentFilter();
        }
        Presentation[] presentations = pcf.getPresentations();
        currentModelIndex = 0;
        currentPresentationIndex = 0;
        currentSlideIndex = 0;
        // With no submodels or no presentations the cursor stays null, and the matching keys turn
        // into empty cells.
        if (currentModelIndex < subModels.length)
        {
            currentModel = subModels[currentModelIndex];
        }
        if (presentations.length > 0)
        {
            currentPresentation = presentations[currentPresentationIndex];
        }
        // Places the slide cursor on the first accepted slide before the first slide row is
        // filled.
        if (currentPresentation != null)
        {
            moveToNextSlide(true);
        }
        sheet.setDefaultColumnWidth(template.getDefaultColumnWidth());
        sheet.setDefaultRowHeight(template.getDefaultRowHeight());
        int maxColnum = 0;
        // Report row index, kept apart from the template row index because rows repeat and
        // presentation blocks replay.
        int sheetRownum = 0;
        int lastTemplateRownum = template.getLastRowNum();
        // Stays -1 until a presentation row is seen; while -1 the template is never replayed.
        int presentationStartRow = -1;

        for (int templateRownum = 0; templateRownum <= lastTemplateRownum;)
        {
            Row templateRow = template.getRow(templateRownum);
            // A missing template row still advances the report row, so blank gaps in the template
            // keep their height in the report.
            if (templateRow == null)
            {
                ++templateRownum;
                ++sheetRownum;
                continue;
            }

            // Stored for addPictureToCell, which looks up merged regions of template pictures in
            // the template sheet.
            currentTemplateRownum = templateRownum;
            final Row row = copyRow(template, templateRownum, sheet, sheetRownum);

            boolean isModelRow = false;
            boolean isSlideRow = false;
            boolean isPresentationRow = false;
            // The loop runs up to getLastCellNum inclusive, and null cells are skipped.
            final int lastCellNum = row.getLastCellNum();
            for (int celnum = 0; celnum <= lastCellNum; ++celnum)
            {
                Cell cell = row.getCell(celnum);
                if (cell != null)
                {
                    // Cells are filled from the cursor before the row decides whether to repeat,
                    // so each copy shows the values current when it was copied.
                    TemplateKey key = replaceCellValueWithKeyValue(cell, sheetRownum, celnum);
                    if (key != null)
                    {
                        isModelRow |= key.isModelKey;
                        isSlideRow |= key.isSlideKey;
                        isPresentationRow |= key.isPresentationKey;
                    }
                }
            }
            maxColnum = Math.max(maxColnum, lastCellNum);
            boolean repeatRow = false;

            // Example with three submodels: the row is emitted for model 0, 1 and 2; after the
            // third copy the index plus one equals the length, so the template moves on.
            if (isModelRow && currentModelIndex + 1 < subModels.length)
            {
                currentModel = subModels[++currentModelIndex];
                repeatRow = true;
            }
            // When several rows hold presentation keys, the last one seen becomes the replay
            // point.
            if (isPresentationRow)
            {
                presentationStartRow = templateRownum;
            }
            // The slide moves on only after this copy is filled; the row is emitted again while a
            // slide remains. Example: slides A (two viewpoints) and B (one) give copies for A/0,
            // A/1 and B/0, then moveToNextSlide yields null and the template moves on. A
            // presentation with no accepted slide still gets one copy, with empty slide values.
            if (isSlideRow)
            {
                if (currentPresentation != null)
                {
                    moveToNextSlide(false);
                    if (currentSlide != null)
                    {
                        repeatRow = true;
                    }
                }
                else
                {
                    // With no presentation at all, slide keys resolve to empty cells.
                    currentSlide = null;
                }
            }
            // templateRow is the source row, row is the target.
            if (!repeatRow)
            {
                ++templateRownum;
            }
            // Past the last template row, the walk jumps back to the presentation row with the
            // next presentation and restarts its slide cursor; rows above that row are emitted
            // only once.
            if (templateRownum > lastTemplateRownum && presentationStartRow >= 0
                            && currentPresentationIndex + 1 < presentations.length)
            {
                templateRownum = presentationStartRow;
                currentPresentation = presentations[++currentPresentationIndex];
                moveToNextSlide(true);
            }
            // Advances for every emitted copy, repeats included, so each copy lands on its own
            // report row.
            ++sheetRownum;
        }

        // Only columns 0 to maxColnum - 1 get the template's widths; the others keep the default
        // width set above.
        for (int i = 0; i < maxColnum; ++i)
        {
            sheet.setColumnWidth(i, template.getColumnWidth(i));
        }

        currentModel = null;
        currentPresentation = null;
        currentSlide = null;
    }

    /**
     * Copies a row with its cell values, styles, comments and the merged regions ending on it.
     */
    private static Row copyRow(Sheet sourceSheet, int sourceRownum, Sheet targetSheet,
                    int targetRownum)
    {
        // createRow replaces any existing target row; cell styles are reused directly because both
        // sheets belong to the same workbook.
        final Row sourceRow = sourceSheet.getRow(sourceRownum);
        final Row targetRow = targetSheet.createRow(targetRownum);
        targetRow.setHeight(sourceRow.getHeight());
        final int lastCellNum = sourceRow.getLastCellNum();
        for (int celnum = 0; celnum <= lastCellNum; ++celnum)
        {
            Cell sourceCell = sourceRow.getCell(celnum);
            if (sourceCell != null)
            {
                // The target cell keeps the source type; error cells get no value and string cells
                // keep their rich-text formatting runs.
                final int type = sourceCell.getCellType();
                final Cell targetCell = targetRow.createCell(celnum, type);
                CellStyle style = sourceCell.getCellStyle();
                if (style != null)
                {
                    targetCell.setCellStyle(style);
                }
                Comment comment = sourceCell.getCellComment();
                if (comment != null)
                {
                    targetCell.setCellComment(comment);
                }
                switch (type)
                {
                case Cell.CELL_TYPE_BLANK:
                    // do nothing
                    break;
                case Cell.CELL_TYPE_BOOLEAN:
                    targetCell.setCellValue(sourceCell.getBooleanCellValue());
                    break;
                case Cell.CELL_TYPE_ERROR:
                    // do nothing
                    break;
                case Cell.CELL_TYPE_FORMULA:
                    targetCell.setCellFormula(sourceCell.getCellFormula());
                    break;
                case Cell.CELL_TYPE_NUMERIC:
                    targetCell.setCellValue(sourceCell.getNumericCellValue());
                    break;
                case Cell.CELL_TYPE_STRING:
                    targetCell.setCellValue(sourceCell.getRichStringCellValue());
                    break;
                default:
                    break;
                }
            }
        }
        // A merged region is added only when its last row is copied, spanning back over its height
        // in the target. Example: template region rows 3–5 copied onto report row 10 becomes rows
        // 8–10; regions that do not end on this row are left out.
        final int numMergedRegions = sourceSheet.getNumMergedRegions();
        if (numMergedRegions > 0)
        {
            for (int i = 0; i < numMergedRegions; ++i)
            {
                CellRangeAddress region = sourceSheet.getMergedRegion(i);
                if (region.getLastRow() == sourceRownum)
                {
                    int h = region.getLastRow() - region.getFirstRow();
                    AbstractExcelReport.addMergedRegion(targetSheet, targetRownum - h, targetRownum,
                                    region.getFirstColumn(),
                                    region.getLastColumn());
                }
            }
        }
        return targetRow;
    }

    private ArrayList<String> tooLongCells = new ArrayList<String>();

    /**
     * @return returns the TemplateKey if the keyword could be matched, null otherwise.
     */
    private TemplateKey replaceCellValueWithKeyValue(Cell cell, int r, int c)
    {
        // Only string cells can hold keys; text without '<' is skipped before any key search.
        if (cell == null || cell.getCellType() != Cell.CELL_TYPE_STRING)
        {
            return null;
        }
        
        RichTextString richValue = cell.getRichStringCellValue();
        if (richValue != null)
        {
            String string = richValue.getString().trim();
            if (string == null || string.length() <= 0 || string.indexOf('<') < 0)
            {
                return null;
            }
            
            // Whole-cell match: the cell takes the replacement's own type, so pictures,
            // hyperlinks, numbers and dates keep their kind.
            TemplateKey templateKey = KEY_MAP.get(string);
            if (templateKey != null)
            {
            	Object replacement = getReplacement(templateKey);
            	// 32767 is the largest number of characters a cell may hold. The reference comes
            	// from the zero-based column and row, e.g. c=2, r=3 gives "C4".
            	if ((replacement instanceof String) && (replacement.toString().length() > 32767))
            	{
            		replacement = replacement.toString().substring(0, 32767);
            		tooLongCells.add(CellReference.convertNumToColString(c) + (r+1));
            	}
            	replaceCellValue(cell, r, c, replacement);
            	return templateKey;
            }

            // Embedded keys: every key is searched in enum order and only its first occurrence is
            // replaced, so "<EMPTY><EMPTY>" keeps the second key. The result is always plain text,
            // and an image key found here still consumes a template picture.
            TemplateKey[] keys = TemplateKey.values();
            for (int i = 0; i < keys.length; ++i)
            {
                Matcher matcher = keys[i].pattern.matcher(string);
                if (matcher.find())
                {
                    Object replacement = getReplacement(keys[i]);
                    if (replacement != null)
                    {
                        // Dates become text in the localized date format, since they are spliced
                        // into a string here.
                        if (replacement instanceof Date)
                        {
                            // Format date using localized date format
                            DateFormat df = UnitSettingPlugin.getInstance().getDateFormat();
                            replacement = df.format((Date)replacement);
                        }

                        // the replacement text is quoted so that $ and \ are kept literally
                        string = matcher.replaceFirst(Matcher.quoteReplacement(replacement.toString()));
                        String replacementString = Matcher.quoteReplacement(replacement.toString());
                        string = matcher.replaceFirst(replacementString);
                        // Only the last matching key in enum order is returned, so the row flags
                        // see just that one key; a cell with "<MODEL_NAME> <SLIDE_TITLE>" marks a
                        // slide row only.
                        templateKey = keys[i];
                        if (string.length() > 32767)
                        {
                            string = string.substring(0, 32767);
                            String ref = CellReference.convertNumToColString(c) + (r + 1);
                            // Checked so a cell is listed once in the warnings even when several
                            // replacements make it too long.
                            if (!tooLongCells.contains(ref))
                            {
                                tooLongCells.add(ref);
                            }
                        }
                        // The cell is rewritten after each key, so later keys are searched in text
                        // where earlier ones are already replaced.
                        cell.setCellValue(creationHelper.createRichTextString(string));
                    }
                }
            }
            return templateKey;
        }
        return null;
    }

    /**
     * Dispatches on the replacement's runtime type; pictures go to the drawing and leave the cell
     * text empty, and an unhandled type clears the cell.
     */
    private void replaceCellValue(Cell cell, int r, int c, Object newValue)
    {
        if (newValue instanceof RichTextString)
        {
            cell.setCellValue((RichTextString)newValue);
        }
        else if (newValue instanceof String)
        {
            cell.setCellValue(creationHelper.createRichTextString((String)newValue));
        }
        else if (newValue instanceof CommentSupport)
        {
            cell.setCellValue(
            				creationHelper.createRichTextString(((CommentSupport)newValue).toString()));
        }
        else if (newValue instanceof Number)
        {
            cell.setCellValue(((Number)newValue).doubleValue());
        }
        else if (newValue instanceof Date)
        {
            cell.setCellValue((Date)newValue);
        }
        else if (newValue instanceof Snapshot)
        {
        	addPictureToCell(cell, r, c, (Snapshot)newValue);
        } 
        else if (newValue instanceof PictureBytes)
        {
        	addPictureToCell(cell, r, c, (PictureBytes)newValue);
        }
        else if (newValue instanceof Hyperlink)
        {
            setHyperlinkToCell(cell, newValue);
        }
        else
        {
            cell.setCellValue((RichTextString) null);
        }
    }

    /**
     * The label is shown when set, else the address; the cell's template style is replaced by the
     * shared hyperlink style.
     */
    private void setHyperlinkToCell(Cell cell, Object newValue)
    {
        Hyperlink link = (Hyperlink)newValue;
        cell.setCellValue(link.getLabel() != null ? link.getLabel() : link.getAddress());
        cell.setHyperlink(link);
        cell.setCellStyle(getHyperlinkStyle());
    }

    /**
     * Created on first use and cached, so every hyperlink cell shares one style and one font
     * instead of adding new ones per link.
     */
    private CellStyle getHyperlinkStyle()
    {
        if (hyperlinkStyle == null)
        {
            hyperlinkStyle = workbook.createCellStyle();
            Font hlink_font = workbook.createFont();
            hlink_font.setUnderline(Font.U_SINGLE);
            hlink_font.setColor(IndexedColors.BLUE.getIndex());
            hyperlinkStyle.setFont(hlink_font);
        }
        return hyperlinkStyle;
    }

    /**
     * Resolves a key against the current cursor and session. Slide-level fields come from the
     * slide's source when it has one, and most are filled only at viewpoint 0, so rows repeated
     * for further viewpoints show just viewpoint values such as pictures, comments and camera
     * location. A missing value becomes an empty string, so callers never get null.
     */
    private Object getReplacement(TemplateKey key)
    {
        ProblemStateInterface psi = currentPsi != null ? currentPsi : currentSlide;
        Object result = null;
        switch (key)
        {
        case JPG_IMAGE:
        case PNG_IMAGE:
            // The index advances even past the end, so every image key after the last template
            // picture resolves to empty.
            result = pictureIndex < pictures.length ? pictures[pictureIndex] : null;
            ++pictureIndex;
            break;
        case REPORT_TITLE:
            result = reportingSettings.getTitle();
            break;
        case FILE_NAME:
            result = ProductModelHandlingPlugin.getInstance().getCurrentModel().getDisplayName();
            break;
        case USER_NAME:
            result = Session.getUserName();
            break;
        case USER_POSITION:
            result = Session.getUserPosition();
            break;
        case USER_ORGANIZATION:
            result = Session.getOrganizationName();
            break;
        case CURRENT_TIME:
            result = new Date();
            break;
        case SMC_VERSION:
            result = Application.getApplication().getVersionNumber();
            break;
        case MODEL_SHORT_NAME:
            result = currentModel != null ? currentModel.getShortName() : null;
            break;
        case MODEL_DISCIPLINE:
            result = currentModel != null ? currentModel.getDomain().toString() : null;
            break;
        case MODEL_NAME:
            result = currentModel != null ? currentModel.getName() : null;
            break;
        case MODEL_TIME:
            // Read from the model's IFC header file name entry; a missing property gives an empty
            // cell.
            result = currentModel != null
                            ? (String)currentModel.getPropertyValue("IFC_FILE_NAME", "TIME_STAMP")
                            : null;
            break;
        case MODEL_APPLICATION:
            result = currentModel != null ? currentModel.getApplicationName() : null;
            break;
        case MODEL_TYPE:
            String schema = currentModel != null
                            ? (String)currentModel.getPropertyValue("IFC_FILE_SCHEMA",
                                                                    "SCHEMA_NAME")
                            : null;
            // Example: schema name S gives "IFC: S"; without a schema the cell stays empty.
            result = schema != null ? "IFC: " + schema : null;
            break;
        case PRESENTATION_NUMBER:
            // Example: the first presentation, at index 0, is shown as "1".
            result = currentPresentation != null ? Integer.toString(currentPresentationIndex + 1)
                                                 : null;
            break;
        case PRESENTATION_NAME:
            result = currentPresentation != null ? currentPresentation.getDisplayName() : null;
            break;
        case SLIDE_ID:
            result = currentSlide != null && currentViewpointIndex == 0
                            ? currentSlide.getTrackingWithPrefix() : null;
            break;
        case SLIDE_NUMBER:
            // Counts every slide of the presentation, rejected ones included, so filtered slides
            // leave gaps in the numbering.
            result = currentSlide != null && currentViewpointIndex == 0
                            ? Integer.toString(currentSlideIndex + 1) : null;
            break;
        case SLIDE_LOCATION:
            result = psi != null && currentViewpointIndex == 0 ? psi.getLocation() : null;
            break;
        case SLIDE_TIME:
            // Returns a Date, so a whole-cell key becomes a date cell while an embedded one is
            // formatted as text.
            result = psi != null && currentViewpointIndex == 0 ? psi.getCoordination().getDate()
                                                               : null;
            break;
        case CAMERA_LOCATION:
            IssueViewpoint issueViewpoint = getCurrentIssueViewpoint();
            if (issueViewpoint != null)
            {
                AnimationKeyFrame animationKeyFrame = issueViewpoint.getAnimationKeyFrame();
                if (animationKeyFrame != null)
                {
                    result = addXyzToCoordinationReport(
                                    animationKeyFrame.getTargetLocation(),
                                    UnitSettingPlugin.getInstance().getLengthFormat());
                }
                break;
            }
        case SLIDE_PICTURE:
            IssueViewpoint viewpoint = getCurrentIssueViewpoint();
            result = viewpoint != null ? viewpoint.getSnapshot() : null;
            break;
        case SLIDE_COMMENT:
            // Comments belong to the current viewpoint, so unlike most slide fields they are
            // filled on every viewpoint row.
            boolean showAuthor = PresentationPlugin.getInstance().isShowAuthorInReports();
            boolean showDate = PresentationPlugin.getInstance().isShowDateInReports();
            viewpoint = getCurrentIssueViewpoint();
            result = viewpoint != null ? viewpoint.getComments().toString(showAuthor, showDate)
                                       : null;
            break;
        case SLIDE_STATUS:
            result = psi != null && currentViewpointIndex == 0 ? psi.getCoordination().getResolution()
                                                               : null;
            break;
        case SLIDE_BCF_STATUS:
            result = psi != null && currentViewpointIndex == 0 ? psi.getCoordination().getTopicType()
                                                               : null;
            break;
        case SLIDE_STAGE:
            result = psi != null && currentViewpointIndex == 0 ? psi.getCoordination().getStage()
                                                               : null;
            break;
        case SLIDE_DUE_DATE:
            // Unlike SLIDE_TIME, the due date is formatted to a string here, so it never becomes a
            // date cell.
            result = psi != null && currentViewpointIndex == 0
                            ? PresentationUtils
                                            .getFormattedDateAsString(psi.getCoordination().getDueDate())
                            : null;
            break;
        case SLIDE_RESPONSIBILITIES:
            result = psi != null && currentViewpointIndex == 0
                            ? StringUtils.toString(psi.getCoordination().getResponsibilities(), ", ")
                            : null;
            break;
        case SLIDE_AUTHOR:
            result = psi != null && currentViewpointIndex == 0 ? psi.getCoordination().getAuthor()
                                                               : null;
            break;
        case SLIDE_TITLE:
            result = psi != null && currentViewpointIndex == 0 ? psi.getCoordination().getTitle()
                                                               : null;
            break;
        case SLIDE_DESCRIPTION:
            result = psi != null && currentViewpointIndex == 0
                            ? psi.getCoordination().getDescription() : null;
            break;
        case SLIDE_HYPERLINK_1:
            result = convertNthHyperlink(0);
            break;
        case SLIDE_HYPERLINK_2:
            result = convertNthHyperlink(1);
            break;
        case SLIDE_HYPERLINK_3:
            result = convertNthHyperlink(2);
            break;
        case SLIDE_HYPERLINK_4:
            result = convertNthHyperlink(3);
            break;
        case SLIDE_HYPERLINK_5:
            result = convertNthHyperlink(4);
            break;
        case SLIDE_COMPONENTS:
            // Union of problem and associated components of the source and of every related
            // problem; the HashSet drops duplicates before formatting, and the list is repeated on
            // every viewpoint row.
            result = null;
            if (psi != null)
            {
                Collection<ProblemStateInterface> psis = Issue.getAllRelatedProblems(psi);
                HashSet<Entity> entities = new HashSet<Entity>(psi.getProblemComponents());
                entities.addAll(psi.getAssociatedComponents());
                for (ProblemStateInterface p : psis)
                {
                    entities.addAll(p.getAssociatedComponents());
                    entities.addAll(p.getProblemComponents());
                }
                result = ComponentReportedIdentity.getInstance().getFormattedIdentity(entities);
            }
            break;
        case SLIDE_TOPIC_ID:
            result = currentSlide != null && currentSlide.getGuid() != null ? currentSlide.getGuid()
                            .toString() : null;
            break;
        case EMPTY:
            result = "";
            break;
        case SLIDE_LABELS:
            result = psi != null && currentViewpointIndex == 0
                            ? StringUtils.toString(psi.getCoordination().getLabels(), ", ") : null;
            break;
        }
        // missing values are shown as empty cells
        if (result == null)
        {
            result = "";
        }
        return result;
    }

    /**
     * Builds three lines "X: ..", "Y: ..", "Z: .." in the current length format; without a length
     * format the result is empty.
     */
    private String addXyzToCoordinationReport(Tuple3d tuple, LengthFormat lengthFormat)
    {
        StringBuffer result = new StringBuffer();
        if (lengthFormat != null)
        {
            tuple = new Point3d(tuple);
            String x = lengthFormat.format(tuple.x);
            String y = lengthFormat.format(tuple.y);
            String z = lengthFormat.format(tuple.z);
            result.append("X: ").append(x);
            result.append("\n");
            result.append("Y: ").append(y);
            result.append("\n");
            result.append("Z: ").append(z);
        }
        return result.toString();
    }

    /**
     * n is zero-based into the slide's sorted hyperlinks; a slide with two links gives null for
     * SLIDE_HYPERLINK_3 to 5.
     */
    private Hyperlink convertNthHyperlink(int n)
    {
        if (currentSlide != null)
        {
            com.renlerex.sae.redox.Hyperlink[] hyperlinks = currentSlide.getSortedHyperlinks();
            if (hyperlinks.length > n)
            {
                return convertToExcelHyperlink(hyperlinks[n]);
            }
        }
        return null;
    }

    private Hyperlink convertToExcelHyperlink(com.renlerex.sae.redox.Hyperlink hyperlink)
    {
        int linkType = hyperlink.isFile() ? Hyperlink.LINK_FILE : Hyperlink.LINK_URL;
        Hyperlink excelLink = workbook.getCreationHelper().createHyperlink(linkType);
        String url = hyperlink.getUrl();
        if (!hyperlink.isFile() && !url.contains(":/"))
        {
            url = "http://" + url;
        }
        excelLink.setAddress(url);
        String topic = hyperlink.getTopic();
        if (topic != null && topic.length() > 0)
        {
            excelLink.setLabel(topic);
        }
        else
        {
            excelLink.setLabel(url);
        }
        return excelLink;
    }

    /**
     * Puts the slide's own viewpoint first and the others after it in their order. Example:
     * viewpoints [a, b, c] with own viewpoint b give [b, a, c], so index 1 yields a.
     * moveToNextSlide keeps the index below the number of viewpoints.
     */
    private IssueViewpoint getCurrentIssueViewpoint()
    {
        if (currentSlide != null && !currentSlide.getIssueViewpoints().isEmpty())
        {
            // the slide's own viewpoint comes first
            ArrayList<IssueViewpoint> tmp = new ArrayList<IssueViewpoint>(
                            currentSlide.getIssueViewpoints());
            tmp.remove(currentSlide.getIssueViewpoint());
            tmp.add(0, currentSlide.getIssueViewpoint());
            return tmp.get(currentViewpointIndex);
        }
        return null;
    }

    /**
     * Reads every picture of the workbook, not just of the first sheet; report calls it before any
     * picture is added, so only the template's pictures are collected. Formats other than JPEG and
     * PNG are dropped, and an exception stops the scan but keeps what was collected.
     */
    private PictureBytes[] extractPictures(Sheet templateSheet)
    {
        ArrayList<PictureBytes> list = new ArrayList<PictureBytes>();
        try
        {
            List< ? > allPictures = workbook.getAllPictures();

            Iterator< ? > iter = allPictures.iterator();
            while (iter.hasNext())
            {
                PictureData pictureData = (PictureData)iter.next();
                PictureBytes picture = new PictureBytes(pictureData);
                if (picture.isValid())
                {
                    list.add(picture);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return list.toArray(new PictureBytes[list.size()]);
    }

    /**
     * Returns the first merged region containing the cell, or null when the cell is not merged.
     */
    private static CellRangeAddress getMergedRegion(Sheet sheet, int r, int c)
    {
        final int numMergedRegions = sheet.getNumMergedRegions();
        if (numMergedRegions > 0)
        {
            for (int i = 0; i < numMergedRegions; ++i)
            {
                CellRangeAddress region = sheet.getMergedRegion(i);
                if (region.isInRange(r, c))
                {
                    return region;
                }
            }
        }
        return null;
    }

    /**
     * Renders the snapshot at its crop size as PNG; MEDIUM and LOW quality re-encode it as JPEG,
     * passing scale 2/3 or 1/3 for both axes.
     */
    private void addPictureToCell(Cell cell, int r, int c, Snapshot snapshot)
    {
        int format = Workbook.PICTURE_TYPE_PNG;
        Dimension cropDimension = snapshot.getCropDimension(snapshot.getWidth(), snapshot.getHeight());
        BufferedImage image = (BufferedImage)snapshot.getImage((int)cropDimension.getWidth(),
                                                               (int)cropDimension.getHeight());
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try
        {
            ImageIO.write(image, "png", baos);
        }
        catch (IOException e)
        {
            // the bytes written so far are used
        }
        byte[] imageBytes = baos.toByteArray();
        if (AbstractReport.ImageQuality.MEDIUM.equals(reportingSettings.getImageQuality()))
        {
            format = Workbook.PICTURE_TYPE_JPEG;
            // value between 0.0 and 1.0 how much the original screenshot is
            // squeezed
            double scale = 0.6666666666666666;
            imageBytes = Snapshot.convertBytes(imageBytes, scale, scale, "jpg");
        }
        else if (AbstractReport.ImageQuality.LOW.equals(reportingSettings.getImageQuality()))
        {
            format = Workbook.PICTURE_TYPE_JPEG;
            double scale = 0.3333333333333333;
            imageBytes = Snapshot.convertBytes(imageBytes, scale, scale, "jpg");
        }

        int picIndex = workbook.addPicture(imageBytes, format);

        boolean isNew = workbook instanceof XSSFWorkbook;
        // XSSF anchor offsets are in EMU, where 19050 is 2 pixels at 12700 EMU per point. HSSF
        // offsets are fractions of the cell: 16/1024 of the column width and 4/256 of the row
        // height. XSSF's negative end offsets, together with col2/row2 pointing one past the last
        // cell, inset the picture by that margin on every side. HSSF offsets cannot be negative,
        // so its end corner is in the last cell, the offset short of its far edge (1024 and 256).
        int offsetX = isNew ? 19050 : 16;
        int offsetY = isNew ? 19050 : 4;

        int r1 = r, r2 = r, c1 = c, c2 = c;
        // The region is looked up on the report sheet, where copyRow added it once its last row
        // was copied.
        CellRangeAddress region = getMergedRegion(sheet, r, c);
        if (region != null)
        {
            c1 = region.getFirstColumn();
            c2 = region.getLastColumn();
            r1 = region.getFirstRow();
            r2 = region.getLastRow();
        }
        // The picture covers the cell or its whole merged region. Example: region B3:D5 (columns
        // 1–3, rows 2–4) in XSSF gives col1 1, col2 4, row1 2, row2 5, inset by the offsets on
        // each side.
        ClientAnchor anchor = creationHelper.createClientAnchor();
        anchor.setDx1(offsetX);
        anchor.setDy1(offsetY);
        anchor.setDx2(isNew ? -offsetX : 1024 - offsetX);
        anchor.setDy2(isNew ? -offsetY : 256 - offsetY);
        anchor.setCol1(c1);
        anchor.setCol2(isNew ? c2 + 1 : c2);
        anchor.setRow1(r1);
        anchor.setRow2(isNew ? r2 + 1 : r2);
        anchor.setAnchorType(ClientAnchor.MOVE_DONT_RESIZE);
        patriarch.createPicture(anchor, picIndex);

        // The key text is cleared so it does not show under the picture.
        cell.setCellValue(creationHelper.createRichTextString(""));
    }
    
    /**
     * Same anchoring as the snapshot variant, but the template picture's bytes and format are
     * added as stored, without re-encoding.
     */
    private void addPictureToCell(Cell cell, int r, int c, PictureBytes picture)
    {
        int picIndex = workbook.addPicture(picture.bytes, picture.format);

        boolean isNew = workbook instanceof XSSFWorkbook;
        int offsetX = isNew ? 19050 : 16;
        int offsetY = isNew ? 19050 : 4;

        int r1 = r, r2 = r, c1 = c, c2 = c;
        // Template pictures look up the merged region in the template sheet, using the template row
        // number, and the region is shifted to the report row.
        CellRangeAddress region = getMergedRegion(template, currentTemplateRownum, c);
        if (region != null)
        {
            c1 = region.getFirstColumn();
            c2 = region.getLastColumn();
            r1 = r - (currentTemplateRownum - region.getFirstRow());
            r2 = r + (region.getLastRow() - currentTemplateRownum);
        }
        ClientAnchor anchor = creationHelper.createClientAnchor();
        anchor.setDx1(offsetX);
        anchor.setDy1(offsetY);
        anchor.setDx2(isNew ? -offsetX : 1024 - offsetX);
        anchor.setDy2(isNew ? -offsetY : 256 - offsetY);
        anchor.setCol1(c1);
        anchor.setCol2(isNew ? c2 + 1 : c2);
        anchor.setRow1(r1);
        anchor.setRow2(isNew ? r2 + 1 : r2);
        anchor.setAnchorType(ClientAnchor.MOVE_DONT_RESIZE);
        patriarch.createPicture(anchor, picIndex);

        cell.setCellValue(creationHelper.createRichTextString(""));
    }

    /**
     * Bytes and workbook picture type of one template picture; format 0 marks a picture that is
     * not JPEG or PNG.
     */
    private static class PictureBytes
    {
        private final byte[] bytes;
        private final int format;

        public PictureBytes(PictureData picture)
        {
            bytes = picture.getData();
            // Only the extensions "jpeg" and "png" map to a picture type; any other extension
            // leaves format 0, and isValid then drops the picture.
            String extension = picture.suggestFileExtension();
            if ("jpeg".equals(extension))
            {
                format = Workbook.PICTURE_TYPE_JPEG;
            }
            else if ("png".equals(extension))
            {
                format = Workbook.PICTURE_TYPE_PNG;
            }
            else
            {
                // unsupported picture type
                format = 0;
            }
        }

        private boolean isValid()
        {
            return format != 0;
        }
    }
}
