/*
 * Counts the model's spaces against a table of required numbers per space identification
 * (classification, type, name, number), optionally also checking area against a target with a
 * tolerance. preCheck resets the run state and resolves the classification and categorization.
 * check is then called for each accepted space: it records the space for the report, builds the
 * requirements of the space's category on first use, and counts the space toward the first
 * requirement it satisfies. postCheck compares the counts and total areas with the required ones
 * and files problems by category. getReportParameters turns the recorded spaces into a report
 * table, so the transient state is only meaningful after preCheck has run.
 */
package com.renlerex.constraints.construction;

import com.renlerex.sae.greenox.BooleanParameter;
import com.renlerex.sae.greenox.ClassificationParameter;
import com.renlerex.sae.greenox.ConstraintParameter;
import com.renlerex.sae.greenox.ConstraintSettingsPanel;
import com.renlerex.sae.greenox.DefaultTableParameterModel;
import com.renlerex.sae.greenox.EnumerationParameter;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.greenox.ProblemCategory;
import com.renlerex.sae.greenox.PropertyParameter;
import com.renlerex.sae.greenox.TableParameter;
import com.renlerex.sae.greenox.TableParameterSettingPanel;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.redox.IssueSeverity;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.saf.plugins.checkingplugin.rule.DefaultRule;
import com.renlerex.saf.plugins.checkingplugin.rule.problems.ProblemFactory;
import com.renlerex.saf.plugins.classificationplugin.Classification;
import com.renlerex.saf.plugins.filteringplugin.PropertyReference;
import com.renlerex.saf.plugins.unitsettingplugin.AreaFormat;
import com.renlerex.saf.plugins.unitsettingplugin.AreaUnitType;
import com.renlerex.saf.plugins.unitsettingplugin.PercentFormat;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JTable;

/**
 * Checks that the model has the required number of spaces of each type, either each space within
 * the target area or all of them together. With a categorization property the numbers are
 * required separately for each value of the property.
 */
public class NumberOfSpacesWithRequiredTypeAndSizeConstraint extends DefaultRule implements EntityFilterInterface
{
    static final long serialVersionUID = -3305862437095727381L;

    /**
     * Column indices into cpReqAmounts; they must follow the order of the column names given to it
     * below.
     */
    private static final int CLASSIFICATION_COLUMN = 0;
    private static final int TYPE_COLUMN = 1;
    private static final int NAME_COLUMN = 2;
    private static final int NUMBER_COLUMN = 3;
    private static final int COUNT_COLUMN = 4;
    private static final int AREA_COLUMN = 5;
    private static final int TOLERANCE_COLUMN = 6;

    /**
     * accept compares the selected item of cpSpaceGroups with these constants by equals, so they
     * must equal the first and third items of its list; the middle item has no constant and lets
     * both plain spaces and listed groups through.
     */
    private static final String IGNORE_GROUPS = "ignore groups";
    private static final String ONLY_GROUPS = "only groups";

    final ClassificationParameter cpSpaceClassification =
            new ClassificationParameter(this, "cpSpaceClassification", true);
    final TableParameter cpReqAmounts = new TableParameter(this, "cpReqAmounts", new String[] {
        "spaceClassi", "spaceType", "spaceName", "spaceNumber", "count", "targetArea", "tolerance" });
    /**
     * When true, each space's own area is held against a requirement's limits in check; when
     * false, the summed area of the counted spaces is held against them in postCheck.
     */
    final BooleanParameter cpIndividualSpaceArea = new BooleanParameter(this, "cpIndividualSpaceArea");
    /**
     * The property whose values split the requirements into separately counted categories; when
     * unset, all spaces fall into the single category "".
     */
    final PropertyParameter cpCategorization = new PropertyParameter(this, "cpCategorization");
    final EnumerationParameter cpSpaceGroups = new EnumerationParameter(this, "cpSpaceGroups",
        new String[] { IGNORE_GROUPS, "check groups", ONLY_GROUPS });
    final TableParameter cpSpaceGroupTypes =
            new TableParameter(this, "cpSpaceGroupTypes", new String[] { "spaceGroupType" });

    /**
     * The requirements of each categorization value, built in preCheck and filled in check.
     */
    private transient Map<String, Collection<SpaceTypeAndAreaRequirement>> requirements;
    /**
     * Null when the classification is not required or could not be obtained, in which case null is
     * passed as the space classification to the requirements.
     */
    private transient Classification classification;
    private transient PropertyReference categorization;
    /**
     * The checked spaces grouped by identification and area, for the report table.
     */
    private transient Collection<SpaceTypeAndArea> foundSpaces;

    public NumberOfSpacesWithRequiredTypeAndSizeConstraint()
    {
        // The same data source requirement is set again in readObject, so deserialized instances
        // end up configured the same way as newly built ones.
        cpReqAmounts.setDataSourceRequirement(DataSourceRequirements.SPACE_REQUIREMENT);
    }

    private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException
    {
        // defaultReadObject must run first so that cpReqAmounts is restored before it is
        // configured.
        ois.defaultReadObject();
        cpReqAmounts.setDataSourceRequirement(DataSourceRequirements.SPACE_REQUIREMENT);
    }

    @Override
    protected Class<?> getCheckedClass()
    {
        return SSpace.class;
    }

    @Override
    public EntityFilterInterface getEntityFilter()
    {
        return this;
    }

    /**
     * Plain spaces are checked unless only groups are; groups are checked when asked for and their
     * type is listed, or when no type is listed.
     */
    @Override
    public boolean accept(Entity entity)
    {
        SSpace space = (SSpace) entity;
        // For a plain space, "ignore groups" and "check groups" accept it and only "only groups"
        // rejects it; for a group, "ignore groups" rejects it and the other two go on to the type
        // table.
        Object groups = cpSpaceGroups.getEnumValue().getSelectedItem();
        if (!space.isSpaceGroup()) {
            return !ONLY_GROUPS.equals(groups);
        }
        if (IGNORE_GROUPS.equals(groups)) {
            return false;
        }
        DefaultTableParameterModel types = cpSpaceGroupTypes.getTableModel();
        // String.valueOf turns a missing group type into the text "null", which is then matched
        // like any other value.
        String groupType = String.valueOf(space.spaceGroupType.getValue());
        for (int i = 0; i < types.getRowCount(); i++) {
            Object pattern = types.getValueAt(i, 0);
            // Empty pattern cells are skipped, and patterns are trimmed before matching.
            if (pattern != null && ConstraintUtils.isValueIncluded(pattern.toString().trim(), groupType, false)) {
                return true;
            }
        }
        // An empty type table accepts every group, while a table whose rows all fail to match
        // rejects it, even if all of its cells are empty.
        return types.getRowCount() == 0;
    }

    @Override
    protected void initUiComponents()
    {
        DefaultTableParameterModel tableModel = cpReqAmounts.getTableModel();
        // Each column class picks the cell editor registered for it below, which is why type, name
        // and number get their own marker classes instead of String.
        tableModel.setColumnClass(CLASSIFICATION_COLUMN, Classification.class);
        tableModel.setColumnClass(TYPE_COLUMN, TypeString.class);
        tableModel.setColumnClass(NAME_COLUMN, NameString.class);
        tableModel.setColumnClass(NUMBER_COLUMN, NumberString.class);
        tableModel.setColumnClass(COUNT_COLUMN, Integer.class);
        tableModel.setColumnClass(AREA_COLUMN, AreaFormat.class);
        tableModel.setColumnClass(TOLERANCE_COLUMN, PercentFormat.class);
        // The cast assumes the setting panel of a table parameter is a TableParameterSettingPanel.
        JTable table = ((TableParameterSettingPanel) cpReqAmounts.getSettingParameterPanel()).getTable();
        table.setDefaultEditor(Classification.class, cpSpaceClassification.getClassificationTableCellEditor());
        table.setDefaultEditor(TypeString.class, ConstraintUtils.getSpaceTypeCellEditor());
        table.setDefaultEditor(NameString.class, ConstraintUtils.getSpaceNameCellEditor());
        table.setDefaultEditor(NumberString.class, ConstraintUtils.getSpaceNumberCellEditor());
        cpSpaceGroups.setRenderer(new SpaceGroupCheckComboBoxRenderer());
    }

    /**
     * Marker classes giving the type, name and number columns their own editors.
     */
    private static class TypeString
    {
    }

    private static class NameString
    {
    }

    private static class NumberString
    {
    }

    @Override
    protected ConstraintSettingsPanel createSettingsPanel()
    {
        return new NumberOfSpacesWithRequiredTypeAndSizeConstraintSettingsPanel(this);
    }

    @Override
    public boolean isEvaluationPossible()
    {
        return getIrrelevantComment().length() == 0;
    }

    @Override
    public String getIrrelevantComment()
    {
        // The table is checked first; only when it gives no reason is the model searched for
        // spaces, and a model without any yields the common comment for missing spaces.
        String comment = ConstraintUtils.getCommonIrrelevantComment(cpReqAmounts);
        if (comment.length() == 0 && getTargetModel().getComponentCount(SSpace.class, true) == 0) {
            comment = ConstraintUtils.getCommonIrrelevantComment(new Class<?>[] { SSpace.class });
        }
        return comment;
    }

    @Override
    public void preCheck()
    {
        // Fresh containers on every run, so counts and found spaces from an earlier check never
        // carry over.
        requirements = new LinkedHashMap<String, Collection<SpaceTypeAndAreaRequirement>>();
        foundSpaces = new ArrayList<SpaceTypeAndArea>();
        categorization = cpCategorization.getPropertyReference();
        classification = cpSpaceClassification.isNotRequiredValue() ? null : cpSpaceClassification.getClassification();
        // A missing classification is reported only when some row names a specific classification;
        // rows whose classification cell matches any string do not need it, and the first
        // offending row is enough.
        if (classification == null && !cpSpaceClassification.isNotRequiredValue()) {
            DefaultTableParameterModel tableModel = cpReqAmounts.getTableModel();
            for (int i = 0; i < tableModel.getRowCount(); i++) {
                if (!ConstraintUtils.isMatchAnyString(tableModel.getValueAt(i, CLASSIFICATION_COLUMN))) {
                    ProblemFactory.createMissingClassificationProblem(this, cpSpaceClassification);
                    // Returning here still leaves the new empty containers in place, so check and
                    // postCheck can run.
                    return;
                }
            }
        }
    }

    /**
     * One requirement per table row; rows with the same identification, area and tolerance add up
     * their counts.
     */
    private Collection<SpaceTypeAndAreaRequirement> createRequirements()
    {
        // Each call builds new requirement objects, so every category gets its own counters; empty
        // count, area and tolerance cells become 0. For example, rows "Office" count 2 and
        // "office" count 3, both with area 20 and tolerance 10, become one requirement needing 5.
        ArrayList<SpaceTypeAndAreaRequirement> result = new ArrayList<SpaceTypeAndAreaRequirement>();
        DefaultTableParameterModel tableModel = cpReqAmounts.getTableModel();
        rows: for (int i = 0; i < tableModel.getRowCount(); i++) {
            Number count = (Number) tableModel.getValueAt(i, COUNT_COLUMN);
            Number area = (Number) tableModel.getValueAt(i, AREA_COLUMN);
            Number tolerance = (Number) tableModel.getValueAt(i, TOLERANCE_COLUMN);
            SpaceTypeAndAreaRequirement requirement = new SpaceTypeAndAreaRequirement(
                (String) tableModel.getValueAt(i, CLASSIFICATION_COLUMN), (String) tableModel.getValueAt(i, TYPE_COLUMN),
                (String) tableModel.getValueAt(i, NAME_COLUMN), (String) tableModel.getValueAt(i, NUMBER_COLUMN),
                count != null ? count.intValue() : 0, area != null ? area.doubleValue() : 0.0,
                tolerance != null ? tolerance.doubleValue() : 0.0);
            for (SpaceTypeAndAreaRequirement other : result) {
                // Identification parts are compared ignoring case, but area and tolerance must be
                // exactly equal, so 20.0 and 20.01 stay separate requirements.
                if (other.getSpaceClassification().equalsIgnoreCase(requirement.getSpaceClassification())
                        && other.getSpaceType().equalsIgnoreCase(requirement.getSpaceType())
                        && other.getSpaceName().equalsIgnoreCase(requirement.getSpaceName())
                        && other.getSpaceNumber().equalsIgnoreCase(requirement.getSpaceNumber())
                        && other.getArea() == requirement.getArea() && other.getTolerance() == requirement.getTolerance()) {
                    other.addAmount(requirement.getRequiredAmount());
                    continue rows;
                }
            }
            result.add(requirement);
        }
        return result;
    }

    /**
     * A space counts for the first requirement it meets. A space whose identification matches but
     * whose own area is outside the limits is reported.
     */
    @Override
    public void check(Entity entity)
    {
        SSpace space = (SSpace) entity;
        // Without a resolved classification, every space has a null classification.
        String spaceClassification = classification != null ? classification.getClassification(space) : null;
        String type = space.getType(true);
        String name = space.name.getStringValue();
        String number = space.spaceNumber.getStringValue();
        double area = space.area.getDoubleValue();
        // Every accepted space goes into the report, including spaces that match no requirement.
        addFoundSpace(space, spaceClassification, type, name, number, area);

        // Requirements are created the first time a space of a category is seen, so categories
        // with no spaces get no requirements and no problems, except in the case handled at the
        // start of postCheck.
        String category = getCategoryValue(space);
        Collection<SpaceTypeAndAreaRequirement> categoryRequirements = requirements.get(category);
        if (categoryRequirements == null) {
            categoryRequirements = createRequirements();
            requirements.put(category, categoryRequirements);
        }
        boolean individual = cpIndividualSpaceArea.getBooleanValue();
        SpaceTypeAndAreaRequirement wrongSize = null;
        // The size check is asked only when the individual option is on and the requirement has a
        // target area.
        for (SpaceTypeAndAreaRequirement requirement : categoryRequirements) {
            // A requirement without a target area only counts the spaces.
            if (requirement.isSpaceAcceptable(spaceClassification, type, name, number, area,
                individual && requirement.getArea() > 0)) {
                requirement.addSpace(space);
                // Each space counts toward one requirement only, in table order. An earlier
                // identification match with the wrong size is not reported when a later
                // requirement accepts the space.
                return;
            }
            // Only the first requirement whose identification matches is remembered, and its
            // limits are the ones shown in the wrong-size message.
            if (wrongSize == null && requirement.identificationMatches(spaceClassification, type, name, number)) {
                wrongSize = requirement;
            }
        }
        // A wrong size is reported only when no requirement of the category accepted the space; a
        // space with no identification match at all is silently left uncounted.
        if (wrongSize != null) {
            AreaFormat format = UnitSettingPlugin.getInstance().getAreaFormat();
            Object[] args = { ConstraintUtils.getSpaceName(space), format.format(area),
                format.format(wrongSize.getMinArea()), format.format(wrongSize.getMaxArea()) };
            Problem problem = createProblem("wrongSize", space, getString("wrongSizeName", args),
                getString("wrongSizeDesc", args), IssueSeverity.NORMAL);
            getIssueCategory("wrongSize", category).addIssue(problem);
        }
    }

    private String getCategoryValue(SSpace space)
    {
        if (categorization == null) {
            // An empty key stands for "no categorization", which getIssueCategory files directly
            // under the top category.
            return "";
        }
        Object value = categorization.getValue(space);
        String text = value != null ? categorization.getStringValue(value) : null;
        // Spaces with no value, or an empty text, share the undefined-type category, which is kept
        // apart from the "" used when no categorization is set.
        return text != null && text.length() > 0 ? text : ConstraintUtils.getUndefinedType();
    }

    private void addFoundSpace(SSpace space, String spaceClassification, String type, String name, String number,
                               double area)
    {
        // Areas are rounded through the square-meter unit so that spaces with nearly equal areas
        // share one report row.
        double rounded = AreaUnitType.SQUARE_METER.getRoundedInternalValue(area);
        for (SpaceTypeAndArea found : foundSpaces) {
            if (found.isSimilar(spaceClassification, type, name, number, rounded)) {
                found.addSpace(space);
                return;
            }
        }
        foundSpaces.add(new SpaceTypeAndArea(spaceClassification, type, name, number, space, rounded));
    }

    /**
     * Compares the found numbers, and without the individual area option the total areas, with the
     * required ones.
     */
    @Override
    public void postCheck()
    {
        // When no space was checked, one uncategorized set of requirements is created so that
        // every requirement with a required count above 0 is still reported as too few.
        if (requirements.isEmpty()) {
            requirements.put("", createRequirements());
        }
        boolean individual = cpIndividualSpaceArea.getBooleanValue();
        AreaFormat format = UnitSettingPlugin.getInstance().getAreaFormat();
        for (Map.Entry<String, Collection<SpaceTypeAndAreaRequirement>> entry : requirements.entrySet()) {
            // The 1-based position of a requirement in its category, combined with the category
            // into a key, keeps the problems of different requirements and categories apart.
            int index = 0;
            for (SpaceTypeAndAreaRequirement requirement : entry.getValue()) {
                index++;
                String identification = requirement.getReqPrettyIdentification(classification != null, true, true, true);
                String key = entry.getKey() + ";" + index;
                int amount = requirement.getAmount();
                // Severity from found against required, for example with 3 required: 0 found gives
                // MAJOR too few, 2 gives NORMAL too few and 4 gives MINOR too many.
                if (amount != requirement.getRequiredAmount()) {
                    Object[] args = { identification, Integer.valueOf(amount),
                        Integer.valueOf(requirement.getRequiredAmount()), entry.getKey() };
                    String issueType = amount < requirement.getRequiredAmount() ? "tooFew" : "tooMany";
                    createRequirementProblem(issueType, key, entry.getKey(), requirement, args,
                        amount == 0 ? IssueSeverity.MAJOR : amount < requirement.getRequiredAmount() ? IssueSeverity.NORMAL
                            : IssueSeverity.MINOR);
                }
                // The total area is checked only without the individual option, with at least one
                // counted space and a positive target area; it sums the unrounded areas of the
                // counted spaces.
                if (!individual && amount > 0 && requirement.getArea() > 0) {
                    double total = 0;
                    for (SSpace space : requirement.getSpaces()) {
                        total += space.area.getDoubleValue();
                    }
                    if (!requirement.areaIsInsideLimits(total)) {
                        Object[] args = { identification, format.format(total), format.format(requirement.getMinArea()),
                            format.format(requirement.getMaxArea()), entry.getKey() };
                        createRequirementProblem("wrongTotalArea", key, entry.getKey(), requirement, args,
                            IssueSeverity.NORMAL);
                    }
                }
            }
        }
    }

    private void createRequirementProblem(String issueType, String key, String category,
                                          SpaceTypeAndAreaRequirement requirement, Object[] args, IssueSeverity severity)
    {
        // The problem id includes the issue type, category and index, so each requirement of each
        // category gets its own problem.
        Problem problem = createProblem(issueType + ";" + key, severity);
        problem.setName(getString(issueType + "Name", args));
        problem.setGeneratedComment(getString(issueType + "Desc", args));
        // A requirement with no counted spaces has nothing to point at, so the problem is attached
        // to the model entities instead.
        if (requirement.getSpaces().isEmpty()) {
            for (SModel model : getTargetModel().findAll(SModel.class)) {
                problem.addEntity(model);
            }
        } else {
            for (SSpace space : requirement.getSpaces()) {
                problem.addEntity(space);
            }
        }
        getIssueCategory(issueType, category).addIssue(problem);
    }

    private ProblemCategory getIssueCategory(String issueType, String category)
    {
        // The top category is per issue type; a non-empty category value adds a sub-category keyed
        // by issue type and value and named after the value.
        ProblemCategory parent = getCategory(issueType);
        parent.setName(getString(issueType + "Cat"));
        if (category.length() == 0) {
            return parent;
        }
        ProblemCategory subCategory = getSubCategory(issueType + ";" + category, parent);
        subCategory.setName(category);
        return subCategory;
    }

    /**
     * The checked spaces by identification and area, with their numbers.
     */
    @Override
    public ConstraintParameter[] getReportParameters()
    {
        // Null until the first preCheck, so nothing is reported before a run.
        if (foundSpaces == null) {
            return null;
        }
        // Builds a new report table on every call from the current found spaces; the area comes
        // before the count here, the reverse of the requirement table.
        SpaceTypeAndArea[] found = foundSpaces.toArray(new SpaceTypeAndArea[foundSpaces.size()]);
        Object[][] data = new Object[found.length][];
        for (int i = 0; i < found.length; i++) {
            data[i] = new Object[] { found[i].getSpaceClassification(), found[i].getSpaceType(), found[i].getSpaceName(),
                found[i].getSpaceNumber(), Double.valueOf(found[i].getArea()), Integer.valueOf(found[i].getAmount()) };
        }
        TableParameter report = new TableParameter(this, "reportTable", new String[] {
            "spaceClassi", "spaceType", "spaceName", "spaceNumber", "area", "count" });
        removeControlParameter(report);
        DefaultTableParameterModel model = report.getTableModel();
        model.setDataVector(data, report.getColumnNames());
        model.setColumnClass(4, AreaFormat.class);
        model.setColumnClass(5, Integer.class);
        return new ConstraintParameter[] { report };
    }
}
