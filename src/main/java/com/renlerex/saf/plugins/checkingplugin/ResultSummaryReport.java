/*
 * Builds an Excel summary of constraint-checking results, with one data row per entry of the
 * ConstraintControlInterface array and one column per template key object. Every key in a report
 * shares a TemplateKeyGroup, and each key picks its array entry from the group's row number.
 * writePlainReport fills a fresh sheet directly, calling update() on the group after each row.
 * writeDefaultTemplate writes a header and a placeholder row into the first sheet instead. Count
 * columns walk a ConstraintModel recursively down to its Constraints. They either count problems
 * that match a per-key test or collect distinct entities in a HashSet.
 */
package com.renlerex.saf.plugins.checkingplugin;

import com.renlerex.sae.greenox.Constraint;
import com.renlerex.sae.greenox.ConstraintControlInterface;
import com.renlerex.sae.greenox.ConstraintModel;
import com.renlerex.sae.greenox.ConstraintResultsEnumeration;
import com.renlerex.sae.greenox.DecisionState;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.IssueSeverity;
import com.renlerex.sae.util.HTMLParser;
import com.renlerex.sae.util.Utils;
import com.renlerex.saf.core.util.reporting.AbstractExcelReport;

import java.awt.Component;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ResultSummaryReport
    extends AbstractExcelReport
{
    /**
     * Entries are indexed by the group's row number in getCCI. A ConstraintModel entry fills the
     * ruleset columns and aggregated counts, while a Constraint entry fills the rule columns and
     * its own counts.
     */
    private final ConstraintControlInterface[] ccis;
    private final String title;

    /**
     * Factory that reads the template from a file. Any FileNotFoundException, IOException or
     * InvalidFormatException is reported through a message shown relative to referenceComponent,
     * and the caller then gets null rather than an exception.
     */
    public static ResultSummaryReport readTemplate(Component referenceComponent, File file, ConstraintControlInterface[] ccis,
                                                   String title)
    {
        try {
            return new ResultSummaryReport(file, ccis, title);
        } catch (FileNotFoundException fnfe) {
            showFileNotFoundMessage(referenceComponent, file, fnfe);
        } catch (IOException ioe) {
            showIOExceptionMessage(referenceComponent, file, ioe);
        } catch (InvalidFormatException e) {
            showInvalidFormatMessage(referenceComponent, file, e);
        }
        return null;
    }

    /**
     * Creates the report from the template read from the given stream.
     * Returns <code>null</code> and shows an error message if reading fails.
     */
    public static ResultSummaryReport readTemplate(Component referenceComponent, String streamName, InputStream is,
                                                   ConstraintControlInterface[] ccis, String title)
    {
        try {
            // The show*Message helpers below receive null for the file because a stream has no
            // File to name.
            return new ResultSummaryReport(is, ccis, title);
        } catch (FileNotFoundException fnfe) {
            showFileNotFoundMessage(referenceComponent, null, fnfe);
        } catch (IOException ioe) {
            showIOExceptionMessage(referenceComponent, null, ioe);
        } catch (InvalidFormatException e) {
            showInvalidFormatMessage(referenceComponent, null, e);
        }
        return null;
    }

    public ResultSummaryReport(InputStream is, ConstraintControlInterface[] ccis, String title)
        throws FileNotFoundException, IOException, InvalidFormatException
    {
        super(is);
        this.ccis = ccis;
        this.title = title;
    }

    public ResultSummaryReport(File file, ConstraintControlInterface[] ccis, String title)
        throws FileNotFoundException, IOException, InvalidFormatException
    {
        super(file);
        this.ccis = ccis;
        this.title = title;
    }

    /**
     * Starts from an empty workbook: Format.xlsx gives an XSSFWorkbook, and every other format
     * gives an HSSFWorkbook.
     */
    public ResultSummaryReport(ConstraintControlInterface[] ccis, String title, Format outputFormat)
    {
        super(outputFormat == Format.xlsx ? (Workbook) new XSSFWorkbook() : (Workbook) new HSSFWorkbook());
        this.ccis = ccis;
        this.title = title;
    }

    public String getReportTitle()
    {
        return title;
    }

    /**
     * Template filling registers one group sized to the array and the full key list. This list
     * includes author, date, version and ID, which the plain report and the default template do
     * not write.
     */
    protected void initTemplateKeys()
    {
        super.initTemplateKeys();
        TemplateKeyGroup keyGroup = new TemplateKeyGroup(ccis.length);
        addTemplateKeyGroup(keyGroup);
        ArrayList<RuleTemplateKey> keys = createAllKeys(keyGroup);
        for (RuleTemplateKey key : keys) {
            addTemplateKey(key);
        }
    }

    /**
     * The extra keys are appended after the defaults, so the positional indices that the writers
     * rely on for the default keys stay the same.
     */
    private ArrayList<RuleTemplateKey> createAllKeys(TemplateKeyGroup keyGroup)
    {
        ArrayList<RuleTemplateKey> keys = createDefautltKeys(keyGroup);
        keys.add(new RuleAuthorTemplateKey(keyGroup));
        keys.add(new RuleDateTemplateKey(keyGroup));
        keys.add(new RuleVersionTemplateKey(keyGroup));
        keys.add(new RuleIDTemplateKey(keyGroup));
        return keys;
    }

    /**
     * Key order is significant. Index 2 must be RULESET_DESCRIPTION and index 3 RULE_DESCRIPTION,
     * because both writers skip or merge by these positions. Inserting a key before them shifts
     * every column.
     */
    private ArrayList<RuleTemplateKey> createDefautltKeys(TemplateKeyGroup keyGroup)
    {
        ArrayList<RuleTemplateKey> keys = new ArrayList<RuleTemplateKey>();
        keys.add(new RulesetNameTemplateKey(keyGroup));
        keys.add(new RuleNameTemplateKey(keyGroup));
        keys.add(new RulesetDescriptionTemplateKey(keyGroup));
        keys.add(new RuleDescriptionTemplateKey(keyGroup));
        keys.add(new RuleSupportTagTemplateKey(keyGroup));

        // issues
        keys.add(new AllIssuesTemplateKey(keyGroup));
        keys.add(new RejectedIssuesTemplateKey(keyGroup));
        keys.add(new AcceptedIssuesTemplateKey(keyGroup));
        keys.add(new CriticalIssuesTemplateKey(keyGroup));
        keys.add(new ModerateIssuesTemplateKey(keyGroup));
        keys.add(new LowSeverityIssuesTemplateKey(keyGroup));
        // components
        keys.add(new CheckedComponentsInAllIssuesTemplateKey(keyGroup));
        keys.add(new PassedComponentsTemplateKey(keyGroup));
        keys.add(new FailedComponentsTemplateKey(keyGroup));
        keys.add(new AcceptedComponentsTemplateKey(keyGroup));
        keys.add(new RejectedComponentsTemplateKey(keyGroup));
        keys.add(new UndefinedComponentsTemplateKey(keyGroup));
        keys.add(new CheckedComponentsInCriticalIssuesTemplateKey(keyGroup));
        keys.add(new CheckedComponentsInModerateIssuesTemplateKey(keyGroup));
        keys.add(new CheckedComponentsInLowSeverityIssuesTemplateKey(keyGroup));
        return keys;
    }

    /**
     * Writes a header row and then one row per array entry into a new sheet named from the title.
     * The 20 default keys produce 19 columns, because the two description keys share column 2.
     */
    public void writePlainReport()
    {
        String sheetName = toValidSheetName(title);

        Sheet sheet = workbook.createSheet(sheetName);
        int rowIndex = 0;
        TemplateKeyGroup keyGroup = new TemplateKeyGroup(ccis.length);
        ArrayList<RuleTemplateKey> keys = createDefautltKeys(keyGroup);
        // The group is registered even though the values are read directly below rather than
        // through template substitution.
        addTemplateKeyGroup(keyGroup);

        Row hssfRow = sheet.createRow(rowIndex++);
        int columnIndex = 0;
        for (int i = 0; i < keys.size(); i++) {
            // The header for column 2 comes from RULE_DESCRIPTION at index 3, so the ruleset
            // description header is the one left out.
            if (i == 2) { // skip RULESET_DESCRIPTION
                continue;
            }
            Cell hssfCell = hssfRow.createCell((short) columnIndex++);
            String name = keys.get(i).getHeaderName();
            setCellValue(name, hssfCell);
        }
        // Each pass reads every key for the current row and then calls update() on the group
        // before the next row is built.
        for (int k = 0; k < ccis.length; k++) {
            hssfRow = sheet.createRow(rowIndex++);
            columnIndex = 0;
            // The index i advances inside the body, not in the loop header, because the
            // description column consumes two keys for one cell.
            for (int i = 0; i < keys.size();) {
                Cell hssfCell = hssfRow.createCell((short) columnIndex++);
                Object value = keys.get(i++).getTemplateValue();
                // columnIndex has already been incremented, so 3 here means the cell just created
                // is column 2 and the value read is key 2. Trace: i=2 reads RULESET_DESCRIPTION,
                // then key 3 is read and i becomes 4. A Constraint row has an empty ruleset
                // description, so its rule explanation is shown instead.
                if (columnIndex == 3) { // description column: use RULE_DESCRIPTION if RULESET_DESCRIPTION is empty
                    Object value2 = keys.get(i++).getTemplateValue();
                    if (value == null || "".equals(value)) {
                        value = value2;
                    }
                }

                setCellValue(value, hssfCell);
            }
            keyGroup.update();
        }
    }

    /**
     * Prepares a template rather than data. It keeps any rows already at the top of the first
     * sheet, then appends a blank row, a styled header row and a row of key placeholders. The
     * placeholders come from getKey(), not from values.
     */
    public void writeDefaultTemplate()
    {
        String sheetName = toValidSheetName(title);

        Sheet sheet = workbook.getNumberOfSheets() > 0 ? workbook.getSheetAt(0) : null;
        if (sheet == null) {
            sheet = workbook.createSheet(sheetName);
        } else { // sheet already exists, just overwrite the name
            // An existing first sheet is reused and only renamed, so its leading text rows
            // survive.
            workbook.setSheetName(0, sheetName);
        }

        int rowIndex = 0;

        TemplateKeyGroup keyGroup = new TemplateKeyGroup(ccis.length);
        ArrayList<RuleTemplateKey> keys = createDefautltKeys(keyGroup);
        addTemplateKeyGroup(keyGroup);
        // Here columnCount is 19 for the 20 default keys, matching the plain report's layout.
        int columnCount = keys.size() - 1;
        int rowCount = sheet.getLastRowNum() + 1;
        // check for inserted text on top and merge cells of those rows
        for (rowIndex = 0; rowIndex < rowCount; rowIndex++) {
            Row row = sheet.getRow(rowIndex);
            if (row != null && row.getCell(0) != null) {
                addMergedRegion(sheet, rowIndex, rowIndex, 1, columnCount - 1);
            }
        }
        Row hssfRow = sheet.createRow(rowIndex++); // empty row between

        Font headerFont = workbook.createFont();
        headerFont.setBoldweight(Font.BOLDWEIGHT_BOLD);
        CellStyle headerStyle = workbook.createCellStyle();
        headerStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
        headerStyle.setFillForegroundColor(new HSSFColor.GREY_25_PERCENT().getIndex());
        headerStyle.setFont(headerFont);
        headerStyle.setAlignment(CellStyle.ALIGN_CENTER);
        headerStyle.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
        setBorder(headerStyle, CellStyle.BORDER_THIN);

        hssfRow = sheet.createRow(rowIndex++);
        // keyIndex runs separately from the column i. Jumping from 2 to 3 makes column 2 show
        // RULE_DESCRIPTION's header, and column 18 ends on key 19.
        int keyIndex = 0;
        for (int i = 0; i < columnCount; i++) {
            if (keyIndex == 2) { // skip RULESET_DESCRIPTION
                keyIndex++;
            }
            Cell hssfCell = hssfRow.createCell(i);
            hssfCell.setCellStyle(headerStyle);
            String name = keys.get(keyIndex++).getHeaderName();
            setCellValue(name, hssfCell);
        }

        CellStyle numberStyle = workbook.createCellStyle();
        numberStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);
        setBorder(numberStyle, CellStyle.BORDER_THIN);

        CellStyle textStyle = workbook.createCellStyle();
        textStyle.setWrapText(true);
        textStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);
        setBorder(textStyle, CellStyle.BORDER_THIN);

        hssfRow = sheet.createRow(rowIndex++);
        // POI row heights are in twentieths of a point, so 900 gives 45 points for the placeholder
        // row.
        hssfRow.setHeight((short) 900); // set initial height
        keyIndex = 0;
        for (int i = 0; i < columnCount; i++) {
            Cell hssfCell = hssfRow.createCell((short) i);
            // The first three columns hold names and descriptions, so they wrap text. The
            // remaining columns are counts.
            hssfCell.setCellStyle(i < 3 ? textStyle : numberStyle);
            String value = keys.get(keyIndex++).getKey();
            // Column 2 receives the two placeholders concatenated, ruleset description then rule
            // description, and keyIndex is advanced twice. This keeps later columns aligned with
            // the header.
            if (i == 2) { // add both RULESET_DESCRIPTION and RULE_DESCRIPTION to RULE_DESCRIPTION column
                value = value + keys.get(keyIndex++).getKey();
            }
            setCellValue(value, hssfCell);
        }
    }

    /**
     * Returns true only when save(file) completes. Otherwise it shows the matching error relative
     * to referenceComponent and returns false.
     */
    @Override
    public boolean save(Component referenceComponent, File file)
    {
        try {
            save(file);
            return true;
        } catch (FileNotFoundException fnfe) {
            showFileNotFoundMessage(referenceComponent, file, fnfe);
        } catch (IOException ioe) {
            showIOExceptionMessage(referenceComponent, file, ioe);
        }
        return false;
    }

    /**
     * Base of every column key. It resolves which array entry the current row refers to and gives
     * typed access to that entry.
     */
    private abstract class RuleTemplateKey
        extends TemplateKey
    {
        private final String headerName;

        private RuleTemplateKey(String key, TemplateKeyGroup keyGroup)
        {
            super(key, keyGroup);
            // The header text is a plugin resource looked up by key, for example
            // "ResultSummaryReport.TemplateKey.RULE_NAME" for the rule name column.
            headerName = CheckingPlugin.getInstance().getString("ResultSummaryReport.TemplateKey." + key);
        }

        protected ConstraintControlInterface getCCI()
        {
            // Returns null when the group's row number falls outside 0..length-1, so subclasses
            // must handle a null entry.
            int i = getKeyGroup().getRowNumber();
            return i >= 0 && i < ccis.length ? ccis[i] : null;
        }

        protected Constraint getConstraint()
        {

            ConstraintControlInterface cci = getCCI();
            // A mismatched entry type yields null. The simple keys then return an empty string,
            // which leaves rule columns blank on ruleset rows and the reverse.
            return cci instanceof Constraint ? (Constraint) cci : null;
        }

        protected ConstraintModel getConstraintModel()
        {
            ConstraintControlInterface cci = getCCI();
            return cci instanceof ConstraintModel ? (ConstraintModel) cci : null;
        }

        private String getHeaderName()
        {
            return headerName;
        }

        /**
         * Default value for keys that do not override it.
         */
        protected Object getValue()
        {
            return null;
        }

        protected Object getTemplateValue()
        {
            return super.getTemplateValue();
        }
    }

    /**
     * Base for issue counts. The recursive walk is fixed here, and subclasses only decide whether
     * a single Problem counts as 1 or 0.
     */
    private abstract class PromlemCountTemplateKey
        extends RuleTemplateKey
    {
        private PromlemCountTemplateKey(String key, TemplateKeyGroup keyGroup)
        {
            super(key, keyGroup);
        }

        protected final Object getValue()
        {
            return getCount(getCCI());
        }

        /**
         * The walk sums child results for a ConstraintModel and per-problem results for a
         * Constraint. Any other type, including null, gives 0. Example: a model with constraints
         * holding 3 and 2 problems, one MAJOR each, gives ALL_ISSUES 5 and CRITICAL_ISSUES 2.
         */
        private int getCount(ConstraintControlInterface cci)
        {
            int count = 0;
            if (cci instanceof ConstraintModel) {
                ConstraintModel cm = (ConstraintModel) cci;
                Enumeration<ConstraintControlInterface> enu = cm.getEntities(
                    ConstraintControlInterface.class,
                    Utils.ACCEPT_ALL_FILTER,
                    false);
                while (enu.hasMoreElements()) {
                    // nextElement() is typed as ConstraintControlInterface, so this resolves to
                    // the recursive overload, not the Problem one. Overloads are chosen by static
                    // type.
                    count += getCount(enu.nextElement());
                }
            } else if (cci instanceof Constraint) {
                Constraint constraint = (Constraint) cci;
                for (Problem problem : constraint.getProblems()) {
                    count += getCount(problem);
                }
            }
            return count;
        }

        /**
         * Per-problem test that subclasses override. Returning 0 here means a key without an
         * override always counts 0.
         */
        protected int getCount(Problem problem)
        {
            return 0;
        }
    }

    /**
     * Base for component counts. It gathers entities from contributing constraints into one set
     * and reports the set's size.
     */
    private abstract class ComponentCountTemplateKey
        extends RuleTemplateKey
    {
        private ComponentCountTemplateKey(String key, TemplateKeyGroup keyGroup)
        {
            super(key, keyGroup);
        }

        protected Object getValue()
        {
            HashSet<Entity> components = new HashSet<Entity>();
            getCCIComponents(getCCI(), components);
            return components.size();
        }

        /**
         * A constraint contributes only if it is checked and its result is ISSUES or PASSED. Other
         * results add nothing, even when the constraint has components.
         */
        protected final void getCCIComponents(ConstraintControlInterface cci, HashSet<Entity> components)
        {
            if (cci instanceof ConstraintModel) {
                ConstraintModel cm = (ConstraintModel) cci;
                Enumeration<ConstraintControlInterface> enu = cm.getEntities(
                    ConstraintControlInterface.class,
                    Utils.ACCEPT_ALL_FILTER,
                    false);
                while (enu.hasMoreElements()) {
                    getCCIComponents(enu.nextElement(), components);
                }
            } else if (cci instanceof Constraint) {
                Constraint constraint = (Constraint) cci;
                if (constraint.isChecked() && (constraint.getResult() == ConstraintResultsEnumeration.ISSUES ||
                                               constraint.getResult() == ConstraintResultsEnumeration.PASSED)) {
                    // Called on each contributing constraint right before its components are
                    // requested, and again every time a value is computed.
                    constraint.initEntityFilter();
                    // Because the collection is a HashSet, the same Entity found under several
                    // constraints is counted once, as decided by Entity's equals and hashCode.
                    components.addAll(getConstraintComponents(constraint));
                }
            }
        }

        protected abstract Collection<? extends Entity> getConstraintComponents(Constraint constraint);
    }

    // converts HTML descriptions to plain text
    private static String htmlToText(String html)
    {
        if (html != null && html.startsWith("<html>")) {
            HTMLParser parser = new HTMLParser(html);
            return parser.getText();
        }
        return html;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Keys
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private final class RuleNameTemplateKey
        extends RuleTemplateKey
    {
        private RuleNameTemplateKey(TemplateKeyGroup keyGroup)
        {
            super("RULE_NAME", keyGroup);
        }

        protected Object getValue()
        {
            Constraint constraint = getConstraint();
            return constraint != null ? constraint.getName() : "";
        }
    }

    private final class RuleDescriptionTemplateKey
        extends RuleTemplateKey
    {
        private RuleDescriptionTemplateKey(TemplateKeyGroup keyGroup)
        {
            super("RULE_DESCRIPTION", keyGroup);
        }

        protected Object getValue()
        {
            Constraint constraint = getConstraint();
            // Rule explanations may be stored as HTML, so they are flattened to plain text for the
            // spreadsheet cell.
            return constraint != null? htmlToText(constraint.getExplanation()): "";
        }
    }

    private final class RulesetNameTemplateKey
        extends RuleTemplateKey
    {
        private RulesetNameTemplateKey(TemplateKeyGroup keyGroup)
        {
            super("RULESET_NAME", keyGroup);
        }

        protected Object getValue()
        {
            ConstraintModel constraintModel = getConstraintModel();
            // Ruleset rows show the model's descriptive name.
            return constraintModel != null ? constraintModel.getDesciptiveName() : "";
        }
    }

    private final class RulesetDescriptionTemplateKey
        extends RuleTemplateKey
    {
        private RulesetDescriptionTemplateKey(TemplateKeyGroup keyGroup)
        {
            super("RULESET_DESCRIPTION", keyGroup);
        }

        protected Object getValue()
        {
            ConstraintModel constraintModel = getConstraintModel();
            return constraintModel != null? htmlToText(constraintModel.getDescription()): "";
        }
    }

    private final class RuleSupportTagTemplateKey
        extends RuleTemplateKey
    {
        private RuleSupportTagTemplateKey(TemplateKeyGroup keyGroup)
        {
            super("RULE_SUPPORT_TAG", keyGroup);
        }

        protected Object getValue()
        {
            Constraint constraint = getConstraint();
            return constraint != null ? constraint.getSupportTag() : "";
        }
    }

    private final class RuleVersionTemplateKey
        extends RuleTemplateKey
    {
        private RuleVersionTemplateKey(TemplateKeyGroup keyGroup)
        {
            super("RULE_VERSION", keyGroup);
        }

        protected Object getValue()
        {
            Constraint constraint = getConstraint();
            return constraint != null ? constraint.getVersion() : "";
        }
    }

    private final class RuleAuthorTemplateKey
        extends RuleTemplateKey
    {
        private RuleAuthorTemplateKey(TemplateKeyGroup keyGroup)
        {
            super("RULE_AUTHOR", keyGroup);
        }

        protected Object getValue()
        {
            Constraint constraint = getConstraint();
            return constraint != null ? constraint.getAuthor() : "";
        }
    }

    private final class RuleIDTemplateKey
        extends RuleTemplateKey
    {
        private RuleIDTemplateKey(TemplateKeyGroup keyGroup)
        {
            super("RULE_ID", keyGroup);
        }

        protected Object getValue()
        {
            Constraint constraint = getConstraint();
            return constraint != null ? constraint.getConstraintUID() : "";
        }
    }

    private final class RuleDateTemplateKey
        extends RuleTemplateKey
    {
        private RuleDateTemplateKey(TemplateKeyGroup keyGroup)
        {
            super("RULE_DATE", keyGroup);
        }

        protected Object getValue()
        {
            Constraint constraint = getConstraint();
            return constraint != null ? constraint.getReleaseDate() : "";
        }
    }

    private final class AllIssuesTemplateKey
        extends PromlemCountTemplateKey
    {
        private AllIssuesTemplateKey(TemplateKeyGroup keyGroup)
        {
            super("ALL_ISSUES", keyGroup);
        }

        /**
         * Counts every problem regardless of decision state or severity, so it is at least the sum
         * of the three severity counts.
         */
        protected int getCount(Problem problem)
        {
            return 1;
        }
    }

    private final class RejectedIssuesTemplateKey
        extends PromlemCountTemplateKey
    {
        private RejectedIssuesTemplateKey(TemplateKeyGroup keyGroup)
        {
            super("REJECTED_ISSUES", keyGroup);
        }

        protected int getCount(Problem problem)
        {
            // Problems in any decision state other than REJECTED or ACCEPTED appear only in
            // ALL_ISSUES among the decision-based counts.
            return problem.getDecisionState() == DecisionState.REJECTED ? 1 : 0;
        }
    }

    private final class AcceptedIssuesTemplateKey
        extends PromlemCountTemplateKey
    {
        private AcceptedIssuesTemplateKey(TemplateKeyGroup keyGroup)
        {
            super("ACCEPTED_ISSUES", keyGroup);
        }

        protected int getCount(Problem problem)
        {
            return problem.getDecisionState() == DecisionState.ACCEPTED ? 1 : 0;
        }
    }

    private final class CriticalIssuesTemplateKey
        extends PromlemCountTemplateKey
    {
        private CriticalIssuesTemplateKey(TemplateKeyGroup keyGroup)
        {
            super("CRITICAL_ISSUES", keyGroup);
        }

        protected int getCount(Problem problem)
        {
            // The critical column maps to IssueSeverity.MAJOR.
            return problem.getSeverity() == IssueSeverity.MAJOR ? 1 : 0;
        }
    }

    private final class ModerateIssuesTemplateKey
        extends PromlemCountTemplateKey
    {
        private ModerateIssuesTemplateKey(TemplateKeyGroup keyGroup)
        {
            super("MODERATE_ISSUES", keyGroup);
        }

        protected int getCount(Problem problem)
        {
            // The moderate column maps to IssueSeverity.NORMAL.
            return problem.getSeverity() == IssueSeverity.NORMAL ? 1 : 0;
        }
    }

    private final class LowSeverityIssuesTemplateKey
        extends PromlemCountTemplateKey
    {
        private LowSeverityIssuesTemplateKey(TemplateKeyGroup keyGroup)
        {
            super("LOW_SEVERITY_ISSUES", keyGroup);
        }

        protected int getCount(Problem problem)
        {
            // The low column maps to IssueSeverity.MINOR. Problems with any other severity are
            // counted only by ALL_ISSUES.
            return problem.getSeverity() == IssueSeverity.MINOR ? 1 : 0;
        }
    }

    private final class CheckedComponentsInAllIssuesTemplateKey
        extends ComponentCountTemplateKey
    {
        private CheckedComponentsInAllIssuesTemplateKey(TemplateKeyGroup keyGroup)
        {
            super("CHECKED_COMPONENTS", keyGroup);
        }

        protected Collection<? extends Entity> getConstraintComponents(Constraint constraint)
        {
            return constraint.getCheckedComponents();
        }
    }

    /**
     * Computes passed components as the checked components minus the components that have
     * problems.
     */
    private final class PassedComponentsTemplateKey
        extends ComponentCountTemplateKey
    {
        /**
         * Switches which collection getConstraintComponents returns. getValue sets it before each
         * of its two walks, and the result depends on that order.
         */
        private boolean collectChecked = true;

        private PassedComponentsTemplateKey(TemplateKeyGroup keyGroup)
        {
            super("PASSED_COMPONENTS", keyGroup);
        }

        /**
         * Example: the checked set is {A, B, C} and the problem set is {B}, so removeAll leaves
         * {A, C} and the value is 2. A component failing one rule but passing another is not
         * counted as passed.
         */
        protected Object getValue()
        {
            // checked components minus the components that have issues
            collectChecked = true;
            HashSet<Entity> checkedComponents = new HashSet<Entity>();
            getCCIComponents(getCCI(), checkedComponents);
            collectChecked = false;
            HashSet<Entity> failedComponents = new HashSet<Entity>();
            getCCIComponents(getCCI(), failedComponents);
            checkedComponents.removeAll(failedComponents);
            return checkedComponents.size();
        }

        /**
         * Called from getCCIComponents during the walks above. It reads the field as set by
         * getValue at that moment.
         */
        protected Collection<? extends Entity> getConstraintComponents(Constraint constraint)
        {
            return collectChecked ?
                constraint.getCheckedComponents() :
                constraint.getComponentsWithProblems(null, null);
        }
    }

    private final class FailedComponentsTemplateKey
        extends ComponentCountTemplateKey
    {
        private FailedComponentsTemplateKey(TemplateKeyGroup keyGroup)
        {
            super("FAILED_COMPONENTS", keyGroup);
        }

        protected Collection<? extends Entity> getConstraintComponents(Constraint constraint)
        {
            // Uses the same call with nulls that the passed key subtracts, so passed and failed
            // are computed from matching data.
            return constraint.getComponentsWithProblems(null, null);
        }
    }

    private final class AcceptedComponentsTemplateKey
        extends ComponentCountTemplateKey
    {
        private AcceptedComponentsTemplateKey(TemplateKeyGroup keyGroup)
        {
            super("ACCEPTED_COMPONENTS", keyGroup);
        }

        /**
         * The first argument is a DecisionState and the second an IssueSeverity. The
         * decision-state keys fill only the first.
         */
        protected Collection<? extends Entity> getConstraintComponents(Constraint constraint)
        {
            return constraint.getComponentsWithProblems(DecisionState.ACCEPTED, null);
        }
    }

    private final class RejectedComponentsTemplateKey
        extends ComponentCountTemplateKey
    {
        private RejectedComponentsTemplateKey(TemplateKeyGroup keyGroup)
        {
            super("REJECTED_COMPONENTS", keyGroup);
        }

        protected Collection<? extends Entity> getConstraintComponents(Constraint constraint)
        {
            return constraint.getComponentsWithProblems(DecisionState.REJECTED, null);
        }
    }

    private final class UndefinedComponentsTemplateKey
        extends ComponentCountTemplateKey
    {
        private UndefinedComponentsTemplateKey(TemplateKeyGroup keyGroup)
        {
            super("UNDEFINED_COMPONENTS", keyGroup);
        }

        protected Collection<? extends Entity> getConstraintComponents(Constraint constraint)
        {
            // The undefined decision state has a component column but no matching issue-count
            // column.
            return constraint.getComponentsWithProblems(DecisionState.UNDEFINED, null);
        }
    }

    private final class CheckedComponentsInCriticalIssuesTemplateKey
        extends ComponentCountTemplateKey
    {
        private CheckedComponentsInCriticalIssuesTemplateKey(TemplateKeyGroup keyGroup)
        {
            super("COMPONENTS_IN_CRITICAL_ISSUES", keyGroup);
        }

        protected Collection<? extends Entity> getConstraintComponents(Constraint constraint)
        {
            // The severity mapping matches the issue keys, here MAJOR for critical, with the
            // decision-state argument left null.
            return constraint.getComponentsWithProblems(null, IssueSeverity.MAJOR);
        }
    }

    private final class CheckedComponentsInModerateIssuesTemplateKey
        extends ComponentCountTemplateKey
    {
        private CheckedComponentsInModerateIssuesTemplateKey(TemplateKeyGroup keyGroup)
        {
            super("COMPONENTS_IN_MODERATE_ISSUES", keyGroup);
        }

        protected Collection<? extends Entity> getConstraintComponents(Constraint constraint)
        {
            // NORMAL, matching the moderate issue count.
            return constraint.getComponentsWithProblems(null, IssueSeverity.NORMAL);
        }
    }

    private final class CheckedComponentsInLowSeverityIssuesTemplateKey
        extends ComponentCountTemplateKey
    {
        private CheckedComponentsInLowSeverityIssuesTemplateKey(TemplateKeyGroup keyGroup)
        {
            super("COMPONENTS_IN_LOW_SEVERITY_ISSUES", keyGroup);
        }

        protected Collection<? extends Entity> getConstraintComponents(Constraint constraint)
        {
            // MINOR, matching the low-severity issue count.
            return constraint.getComponentsWithProblems(null, IssueSeverity.MINOR);
        }
    }
}
