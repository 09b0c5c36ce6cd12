/*
 * Turns rows of an imported table into presentations and slides. convertTableModelToPresentation
 * walks the rows and skips any that lack a presentation name, title or description. For each
 * remaining row it finds or creates the target presentation by name and tracking-ID prefix,
 * creates a slide, and fills the slide's coordination data and viewpoint comments from the row.
 * Columns are located by the PresentationColumnKey constant names. A multimap local to one
 * conversion call remembers the presentations created so far, so later rows with the same name and
 * prefix join them.
 */
package com.renlerex.saf.plugins.presentationplugin;

import com.google.common.collect.ArrayListMultimap;
import com.renlerex.sae.greenox.DefaultTableParameterModel;
import com.renlerex.sae.greenox.IssueViewpoint;
import com.renlerex.sae.redox.IssueCoordination;
import com.renlerex.sae.util.StringUtils;
import com.renlerex.saf.plugins.presentationplugin.PresentationDataSourceRequirement.PresentationColumnKey;
import com.renlerex.saf.plugins.presentationplugin.ui.PresentationPluginPanel;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Presentation imports utilities that convert table data to presentation data.
 */

public class PresentationImportUtils {

    private static final Log LOG = LogFactory.getLog(PresentationImportUtils.class);

    /**
     * Splits on any run of commas or semicolons, so "a, b;;c" gives "a", " b" and "c" before
     * trimming.
     */
    private static final String DELIMITERS_RESP = "[,;]+";
    private static final String DELIMITERS_COMMENTS = "\n";

    public static void convertTableModelToPresentation(DefaultTableParameterModel tableModel) {
        // Keys presentations by trimmed name and can hold several per name, one for each distinct
        // prefix seen. It covers only presentations created during this call.
        ArrayListMultimap<String, Presentation> presentationsMap = ArrayListMultimap.create();

        // Without column identifiers no column can be located, so the whole import is skipped.
        if (tableModel == null || tableModel.getRowCount() <= 0 || tableModel.getColumnIdentifiers() == null
                ) {
            return;
        }

        PresentationPluginPanel panel = PresentationPlugin.getInstance().getPanel();
        for (int row = 0; row < tableModel.getRowCount(); row++) {
            boolean isValidRow = isValidRow(tableModel, row);
            if (!isValidRow) {
               continue;
            }

            Presentation presentation = getPresentation(tableModel, presentationsMap, panel, row);

            // createSlide with no state gives the new slide a sorter key equal to the current
            // slide count, so rows keep their table order within each presentation.
            Slide slide = presentation.createSlide();
            slide.setCoordination((getCoordinationFromTableModel(tableModel, row)));
            IssueViewpoint viewPoint = slide.getIssueViewpoint();
            if (viewPoint != null) {
                viewPoint.setComments(getCommentsFromTableModel(tableModel, row));
            }
        }
    }

    private static Presentation getPresentation(DefaultTableParameterModel tableModel,
            ArrayListMultimap<String, Presentation> presentationsMap, PresentationPluginPanel panel, int row) {

        // isValidRow has already rejected rows whose name is missing or blank, so this value is
        // non-null here.
        String presentationKey = getColumnRowValue(PresentationColumnKey.PRESENTATION_NAME, tableModel, row).toString().trim();
        Object rowValue = getColumnRowValue(PresentationColumnKey.SLIDE_ID, tableModel, row);

        String prefix = rowValue == null? "" : rowValue.toString().trim();

        List<Presentation> presentations = presentationsMap.get(presentationKey);
        if (presentations != null && !presentations.isEmpty()) {
            for (Presentation existingPresentation : presentations) {
                String existingPrefix = existingPresentation.getTrackingIdPrefix();
                // Prefixes match ignoring case. getTrackingIdPrefix turns a null prefix into "",
                // so a row with no SLIDE_ID value matches a presentation without a prefix.
                if (prefix.equalsIgnoreCase(existingPrefix)) {
                    return existingPresentation;
                }
            }
            // Presentation is found but can't match prefix properly, creates a new presentation and give a new name with increasing count.
            Presentation presentation = panel.newPresentation(presentationKey + "-" + presentations.size() + " ", prefix, false);
            presentationsMap.put(presentationKey, presentation);
            return presentation;
        } else {
            // Presentation is not found, creates a new presentation.
            Presentation presentation = panel.newPresentation(presentationKey, prefix, false);
            presentationsMap.put(presentationKey, presentation);
            return presentation;
        }
    }

    private static IssueCoordination getCoordinationFromTableModel(DefaultTableParameterModel tableModel, int row) {
        // The creation date is parsed with the date-only format from unit settings. If parsing
        // fails, the error is logged and the no-argument constructor is used instead.
        Object value = getColumnRowValue(PresentationColumnKey.SLIDE_TIME, tableModel, row);
        Date creationDate = null;
        if (value != null) {
            DateFormat df = UnitSettingPlugin.getInstance().getDateOnlyFormat();
            try {
                creationDate = df.parse(value.toString());
            } catch (ParseException e) {
                LOG.warn("Date format of " + value.toString() + " is incorrect or not supported");
            }
        }
        IssueCoordination coordination = (creationDate != null) ? new IssueCoordination(creationDate) : new IssueCoordination();
        // Title and description are non-blank here because isValidRow checked both.
        coordination.setTitle(getColumnRowValue(PresentationColumnKey.SLIDE_TITLE, tableModel, row).toString().trim());
        coordination.setDescription(getColumnRowValue(PresentationColumnKey.SLIDE_DESCRIPTION, tableModel, row).toString().trim());

        value = getColumnRowValue(PresentationColumnKey.SLIDE_RESPONSIBILITIES, tableModel, row);
        if (isValidValue(value)) {
            // Example: " Ann; Bob,,Cy " trims to "Ann; Bob,,Cy" and splits into "Ann", " Bob" and
            // "Cy" before getTrimmedListFromArray.
            String[] people = value.toString().trim().split(DELIMITERS_RESP);
            List<String> responsibilities = StringUtils.getTrimmedListFromArray(people, true);
            coordination.setResponsibilities(responsibilities);
        }

        value = getColumnRowValue(PresentationColumnKey.SLIDE_AUTHOR, tableModel, row);
        if (isValidValue(value)) {
            coordination.setAuthor(value.toString().trim());
        }

        value = getColumnRowValue(PresentationColumnKey.SLIDE_DUE_DATE, tableModel, row);
        // Due date and labels are checked only for null, so a blank cell still reaches the parser
        // or splitter. A blank date fails to parse and is logged.
        if (value != null) {
           DateFormat df = UnitSettingPlugin.getInstance().getDateOnlyFormat();
            try {
                Date dueDate = df.parse(value.toString());
                coordination.setDueDate(dueDate);
            } catch (ParseException e) {
                LOG.warn("Date format of " + value.toString() + " is incorrect or not supported");
            }
        }

        value = getColumnRowValue(PresentationColumnKey.SLIDE_LABELS, tableModel, row);
        if (value != null) {
            // The labels are collected into a set, so identical labels in one cell are stored
            // once.
            String[] labels = value.toString().split(DELIMITERS_RESP);
            HashSet<String> labelSet = new HashSet<String>(StringUtils.getTrimmedListFromArray(labels, true));
            coordination.setLabels(labelSet);
        }

        value = getColumnRowValue(PresentationColumnKey.SLIDE_STATUS, tableModel, row);
        if (isValidValue(value)) {
            // Status is stored untrimmed as the resolution, while the BCF status below is trimmed
            // before it becomes the topic type.
            coordination.setResolution(value.toString());
        }

        value = getColumnRowValue(PresentationColumnKey.SLIDE_STAGE, tableModel, row);
        if (isValidValue(value)) {
            coordination.setStage(value.toString());
        }

        value = getColumnRowValue(PresentationColumnKey.SLIDE_BCF_STATUS, tableModel, row);
        if (isValidValue(value)) {
            coordination.setTopicType(value.toString().trim());
        }

        return coordination;
    }

    private static CommentSupport getCommentsFromTableModel(DefaultTableParameterModel tableModel, int row) {
        CommentSupport commentSupport = new CommentSupport();

        Object value = getColumnRowValue(PresentationColumnKey.SLIDE_COMMENT, tableModel, row);
        if (isValidValue(value)) {
            // Each line of the cell becomes one comment. Trimming first drops outer newlines, but
            // "a\n\nb" still yields an empty middle entry that becomes an empty comment.
            String[] comments = value.toString().trim().split(DELIMITERS_COMMENTS);
            for (String comment : comments) {
                if (comment != null) {
                    commentSupport.add(getComment(comment));
                }
            }
        }

        return commentSupport;
    }

    private static Comment getComment(String comment) {
        Comment commentEntry = null;
        // Reads lines of the form "author, date: text". Example: "x@y, d: Fix wall" splits at the
        // first comma into "x@y" and " d: Fix wall", then at the first colon. The result is text
        // "Fix wall" with author "x@y", and the date part is dropped.
        if (comment.contains("@")) {
            // Then check if there is author information in the text with format "author, date: text".
            String[] separateAuthor = comment.split(",", 2);
            // Check if author information is valid.
            if (separateAuthor[0].contains("@") && separateAuthor.length > 1) {
                // Split out the text part.
                String[] separatedDate = separateAuthor[1].split(":", 2);
                // If the colon is missing or nothing follows it, the whole remainder after the
                // comma, date included, becomes the text.
                if (separatedDate.length > 1 && !separatedDate[1].trim().isEmpty()) {
                    commentEntry = new Comment(separatedDate[1].trim());
                } else {
                    commentEntry = new Comment(separateAuthor[1].trim());
                }
                commentEntry.setAuthor(separateAuthor[0].trim());
            } else {
                // With no comma, or an @ only after the comma, the whole line is kept as text with
                // no author.
                commentEntry = new Comment(comment.trim());;
            }
        } else {
            commentEntry = new Comment(comment.trim());
        }

        return commentEntry;
    }

    /**
     * A row is imported only if the name, title and description cells all hold non-blank text; the
     * && chain stops at the first failed check.
     */
    private static boolean isValidRow(DefaultTableParameterModel tableModel, int row) {
        boolean result = checkRow(PresentationColumnKey.PRESENTATION_NAME, tableModel, row);
        result = result && checkRow(PresentationColumnKey.SLIDE_TITLE, tableModel, row);
        result = result && checkRow(PresentationColumnKey.SLIDE_DESCRIPTION, tableModel, row);
        return result;
    }

    private static boolean isValidValue(Object value) {
        return value != null && !value.toString().trim().isEmpty();
    }

    private static boolean checkRow(PresentationColumnKey key, DefaultTableParameterModel tableModel, int row) {
       Object value = getColumnRowValue(key, tableModel, row);
       if (!isValidValue(value)) {
           return false;
       }
       return true;
    }

    /**
     * Looks the column up by the key's constant name, for example SLIDE_TITLE. A column number not
     * below the identifier count yields null, which callers treat as an empty cell.
     */
    private static Object getColumnRowValue(PresentationColumnKey key, DefaultTableParameterModel tableModel, int row) {
        if (tableModel.getColumnIdentifiers() != null) {
            int column = tableModel.getColumnNumber(key.toString());
            if (column < tableModel.getColumnIdentifiers().size()) {
                return tableModel.getValueAt(row, column);
            }
        }
       return null;
    }
}
