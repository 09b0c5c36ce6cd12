/*
 * Checks building storeys against minimum and maximum total space areas entered per storey in a
 * table parameter, and reports each storey's summed space area. preCheck resolves each table row's
 * storey name pattern against the model's storeys and fills limitValues. check is then called per
 * storey: it records the storey in checkedStoreys and files an issue when limits are missing or
 * the summed area of non-group spaces falls outside them. postCheck reports table rows that
 * matched no checked storey and empties both collections. check and postCheck rely on preCheck
 * having run first, since it creates both transient collections.
 */
package com.renlerex.constraints.construction;

import com.renlerex.sae.greenox.ConstraintParameter;
import com.renlerex.sae.greenox.DecisionState;
import com.renlerex.sae.greenox.DefaultTableParameterModel;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.greenox.ProblemCategory;
import com.renlerex.sae.greenox.TableParameter;
import com.renlerex.sae.greenox.TableParameterSettingPanel;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.redox.IssueSeverity;
import com.renlerex.sae.redox.Model;
import com.renlerex.sae.renlerex.SContains;
import com.renlerex.sae.renlerex.construction.SBuilding;
import com.renlerex.sae.renlerex.construction.SBuildingStorey;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.util.SBuildingStoreyByElevationComparator;
import com.renlerex.sae.ui.AbstractComboBoxPanelModel;
import com.renlerex.sae.ui.ComboBoxPanelCellEditor;
import com.renlerex.saf.plugins.checkingplugin.rule.DefaultRule;
import com.renlerex.saf.plugins.externaldataplugin.DataSourceSolution;
import com.renlerex.saf.plugins.filteringplugin.Operators;
import com.renlerex.saf.plugins.unitsettingplugin.AreaFormat;
import com.renlerex.saf.plugins.unitsettingplugin.AreaUnitType;
import com.renlerex.saf.plugins.unitsettingplugin.UnitFormat;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JTable;

public final class SpaceAreasOnEachBuildingStoreyConstraint extends DefaultRule implements EntityFilterInterface
{

    static final long serialVersionUID = 8817671326297135618L;
    /**
     * Column index of the area values in the report table built by getReportParameters; column 0
     * holds the storey name or the total label.
     */
    private static final int REPTOTALAREACOLUMN = 1;
    private static final int STOREY_COLUMN = 0; // see cpLimitValues constructor
    /**
     * MINAREA and MAXAREA are also reused minus one as indices into each limitValues vector: index
     * 0 for the minimum, index 1 for the maximum.
     */
    private static final int MINAREA = 1; // see cpLimitValues constructor
    private static final int MAXAREA = 2; // see cpLimitValues constructor
    /**
     * Persisted user input with one row per storey name pattern, holding a minimum and a maximum
     * area; its column order must match STOREY_COLUMN, MINAREA and MAXAREA.
     */
    private TableParameter cpLimitValues = new TableParameter(this, "limitValues", new String[] {
        "BuildingStorey",
        "SpaceAreaMin", "SpaceAreaMax" });

    /**
     * Storeys resolved from the table, mapped to their two limits; being transient, it is null
     * after deserialization until initEntityFilter or preCheck rebuilds it.
     */
    private transient Hashtable<SBuildingStorey, Vector<Double>> limitValues;
    /**
     * Storeys passed to check during the current run, which postCheck uses to find table rows that
     * matched nothing; preCheck creates it, and it is null before then.
     */
    private transient Vector<SBuildingStorey> checkedStoreys;

    /**
     * Default constructor. 
     */
    public SpaceAreasOnEachBuildingStoreyConstraint()
    {
        limitValues = new Hashtable<SBuildingStorey, Vector<Double>>();
        checkedStoreys = null;
        cpLimitValues
                .setDataSourceRequirement(DataSourceRequirements.SPACE_AREAS_IN_BUILDING_STOREYS);
    }

    // Restores the data source requirement after deserialization
    private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException
    {
        // defaultReadObject restores cpLimitValues but leaves the transient fields null, and the
        // constructor does not run on deserialization, so the requirement has to be set again
        // here.
        ois.defaultReadObject();
        cpLimitValues
                .setDataSourceRequirement(DataSourceRequirements.SPACE_AREAS_IN_BUILDING_STOREYS);
    }

    @Override
    public EntityFilterInterface getEntityFilter()
    {
        // The rule serves as its own entity filter through accept below.
        return this;
    }

    @Override
    protected Class<?> getCheckedClass()
    {
        return SBuildingStorey.class;
    }

    @Override
    public void initEntityFilter()
    {
        // limitValues is null only after deserialization, since the constructor and preCheck
        // create it and postCheck merely clears it; in that case the limits are resolved before
        // any filtering.
        if (limitValues == null) {
            preCheck();
        }
    }

    /**
     * Accepts a storey when it has a limits entry or at least one contained space, so an empty
     * storey not named in the table is rejected. Requires limitValues to exist, which
     * initEntityFilter ensures.
     */
    @Override
    public boolean accept(Entity entity)
    {
        // storeys with limit values or with contained spaces are accepted
        return limitValues.get(entity) != null
               || entity.getRelated(SContains.class, true, SSpace.class).size() > 0;
    }

    @Override
    protected void initUiComponents()
    {
        // Typing the storey column as SBuildingStorey makes the JTable pick the combo box editor
        // registered below for that column, while both area columns are typed AreaFormat.
        cpLimitValues.getTableModel().setColumnClass(STOREY_COLUMN, SBuildingStorey.class);
        cpLimitValues.getTableModel().setColumnClass(MINAREA, AreaFormat.class);
        cpLimitValues.getTableModel().setColumnClass(MAXAREA, AreaFormat.class);

        JTable table =
            ((TableParameterSettingPanel) cpLimitValues.getSettingParameterPanel()).getTable();
        StoreyListModel storeyListModel = new StoreyListModel();
        table.setDefaultEditor(SBuildingStorey.class,
            new ComboBoxPanelCellEditor(storeyListModel, storeyListModel, true));
    }

    /**
     * Supplies the storey choices for the combo box cell editor, showing each storey by its
     * storeyName.
     */
    private static class StoreyListModel extends AbstractComboBoxPanelModel
    {
        private static final long serialVersionUID = 1L;

        @Override
        protected Class<SBuildingStorey> getInfoClass()
        {
            return SBuildingStorey.class;
        }

        @Override
        protected Object getInfoValue(Object object)
        {
            return ((SBuildingStorey) object).storeyName();
        }
    }

    @Override
    public void preCheck()
    {
        // Both collections are recreated on every call, so limits from an earlier run never carry
        // into this one.
        limitValues = new Hashtable<SBuildingStorey, Vector<Double>>();
        checkedStoreys = new Vector<SBuildingStorey>();

        DefaultTableParameterModel tableModel = cpLimitValues.getTableModel();
        Model targetModel = getTargetModel();

        // Each row's name is a pattern tested with Operators.MATCHES against every storey, so one
        // row can assign limits to several storeys, and a later row matching the same storey
        // replaces the earlier row's limits.
        for (int i = 0; i < tableModel.getRowCount(); i++) {
            String name = (String) tableModel.getValueAt(i, STOREY_COLUMN);
            if (name != null) {
                // remove possible space character's at the start and at
                // the end of name.
                name = name.trim();

                // all "SBuildingStorey"s in the model that fulfill the search criterion
                Enumeration<SBuildingStorey> enu =
                    targetModel.getEntities(SBuildingStorey.class);
                while (enu.hasMoreElements()) {
                    SBuildingStorey testStorey = enu.nextElement();
                    // compare the entered storey name with the name of each storey
                    if (Operators.MATCHES.accept(testStorey.storeyName(), name)) {
                        if (testStorey != null) {
                            Double minValue = null;
                            Double maxValue = null;
                            // A cell holding something other than a Double throws
                            // ClassCastException here; the exception is printed and the value
                            // stays null, so no limits are stored for that row.
                            try {
                                minValue =
                                    (Double) tableModel.getValueAt(i, SpaceAreasOnEachBuildingStoreyConstraint.MINAREA);
                                maxValue =
                                    (Double) tableModel.getValueAt(i, SpaceAreasOnEachBuildingStoreyConstraint.MAXAREA);
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Rows with only one of the two limits are skipped, leaving the storey
                            // without limits unless another row supplies both.
                            if (minValue != null && maxValue != null) {
                                // Index 0 holds the minimum and index 1 the maximum, matching the
                                // MINAREA - 1 and MAXAREA - 1 reads in check.
                                Vector<Double> values = new Vector<Double>(2);
                                values.add(
                                        SpaceAreasOnEachBuildingStoreyConstraint.MINAREA - 1, minValue);
                                values.add(
                                        SpaceAreasOnEachBuildingStoreyConstraint.MAXAREA - 1, maxValue);
                                limitValues.put(testStorey, values);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs after the check calls: a row is reported when its name pattern matches none of the
     * storeys in checkedStoreys, for example a row naming a storey that is absent from the model.
     */
    @Override
    public void postCheck()
    {
        // find the storey names which were not checked to show as an error message.
        DefaultTableParameterModel tableModel = cpLimitValues.getTableModel();

        for (int i = 0; i < tableModel.getRowCount(); i++) {
            // get the name from the table
            String name = (String) tableModel.getValueAt(i, STOREY_COLUMN);
            if (name != null) {
                // remove possible space character's at the start and at
                // the end of name.
                name = name.trim();

                SBuildingStorey sto = null;
                for (SBuildingStorey testStorey : checkedStoreys) {
                    if (Operators.MATCHES.accept(testStorey.storeyName(), name)) {
                        sto = testStorey;
                        break;
                    }
                }

                if (sto == null) {
                    // BuildingStorey named 'name' has not been checked!
                    createIssueFromUncheckedRow(name);
                }
            }
        }

        // Both collections are emptied after reporting; preCheck creates fresh ones for the next
        // run.
        limitValues.clear();
        checkedStoreys.clear();
    }

    /**
     * Files one NORMAL issue per unmatched row, keyed by the row's name, attached to the model's
     * building entity and placed in the NON_CHECKED_ROW category.
     */
    private void createIssueFromUncheckedRow(String name)
    {
        Entity build = getTargetModel().find(SBuilding.class);
        // Prefixing the row name keeps issues for different rows distinct; for example, rows A*
        // and B give the keys notCheckedA* and notCheckedB.
        Object probKey = "notChecked" + name;
        Problem prob = createProblem(probKey, IssueSeverity.NORMAL);
        Object[] args = new Object[] { name };
        prob.setName(getString("missingBuildingStoreyIssueName", args));
        prob.addEntity(build);
        prob.setGeneratedComment(getString("missingBuildingStoreyIssueComment", args));

        Object catKey = "NON_CHECKED_ROW";
        ProblemCategory probCat = getCategory(catKey);
        probCat.addIssue(prob);
        probCat.setName(getString("missingStoriesCategory"));
    }

    /**
     * Sums the area of the storey's contained non-group spaces and files at most one issue,
     * testing for missing limits, then below the minimum, then above the maximum. A total equal to
     * a limit passes: limits 100 and 200 with a total of 200 produce no issue.
     */
    @Override
    public void check(Entity entity)
    {
        SBuildingStorey storey = (SBuildingStorey) entity;

        // The storey is recorded before any early return, so postCheck counts it as checked
        // whether or not an issue is filed.
        checkedStoreys.add(storey);
        AreaFormat aForm = UnitSettingPlugin.getInstance().getAreaFormat();

        // A storey that has spaces but no limits gets a MINOR issue and is not measured further.
        if (limitValues.get(storey) == null
            && storey.getRelated(SContains.class, true, SSpace.class).size() > 0) {
            // Each key combines the issue kind with the storey's toString, so a storey gets at
            // most one issue per kind.
            Object probKey = "noLimit" + storey.toString();
            Problem prob = createProblem(probKey, IssueSeverity.MINOR);
            Object[] args = new Object[] { storey.storeyName() };
            prob.setName(getString("buildingStoreyIssue", args));
            prob.addEntity(storey);
            prob.setGeneratedComment(getString("missingSpaceAreaIssueComment", args));

            Object catKey = "NO_LIMIT_VALUES";
            ProblemCategory probCat = getCategory(catKey);
            probCat.addIssue(prob);
            probCat.setName(getString("missingLimitSpecificationCategory"));
            return;
        }
        else {
            Vector<Double> limValues = limitValues.get(storey);

            // This branch requires a limits entry; accept admits a storey without limits only when
            // it has spaces, and such a storey took the branch above.
            double minValue = limValues.get(MINAREA - 1).doubleValue();
            double maxValue = limValues.get(MAXAREA - 1).doubleValue();

            // Calculate the total area of the spaces of the storey
            // Spaces which are space groups themselves are not counted
            double spaceArea = 0;
            // Space groups are skipped, and each area passes through
            // SQUARE_METER.getRoundedInternalValue before it is added, so the total is a sum of
            // rounded values; getReportParameters computes the same figure.
            for (SSpace space : storey.getRelated(SContains.class, true, SSpace.class)) {
                if (space.isSpaceGroup() == false) {
                    spaceArea += AreaUnitType.SQUARE_METER
                            .getRoundedInternalValue(space.area.getDoubleValue());
                }
            }

            // Example: a minimum of 100 and a total of 90 give a shortfall of 10, a relative
            // difference of 0.1 and NORMAL severity.
            if (spaceArea < minValue) {
                Object probKey = "too_low" + storey.toString();
                IssueSeverity severity = SpaceAreasOnEachBuildingStoreyConstraint.getSeverity(spaceArea,
                        minValue);
                Problem prob = createProblem(probKey, severity);
                // The key is negated so that ordering by it runs opposite to the area, whereas the
                // exceeding case below uses the area itself.
                prob.setSorterKey(new Double(-spaceArea));
                // The message arguments are the storey name, the shortfall, the actual total and
                // the minimum, each formatted with the unit setting's area format; the total is
                // also appended to the issue name.
                Object[] args = new String[4];
                args[0] = storey.storeyName();
                args[1] = aForm.format(minValue - spaceArea); // the difference between the
                                                              // intended and given area
                args[2] = aForm.format(spaceArea); // given area
                args[3] = aForm.format(minValue); // smallest allowed area
                prob.setName(getString("buildingStoreyIssue", args) + " (" + args[2] + ")");
                prob.addEntity(storey);

                // Mark the non-group spaces on the storey as information
                for (SSpace space : storey.getRelated(SContains.class, true, SSpace.class)) {
                    if (space.isSpaceGroup() == false) {
                        prob.assignDecisionState(space, DecisionState.INFORMATION);
                    }
                }

                prob.setGeneratedComment(getString("areaFallsBelowMinimumIssueComment", args));

                Object catKey = "SPACE_AREA_FALLS_BELOW";
                ProblemCategory probCat = getCategory(catKey);
                probCat.addIssue(prob);
                probCat.setName(getString("spaceAreaFallsBelowLimitCategory"));
                return;
            }

            // Reached only when the total is at least the minimum. Example: a total of 120 against
            // a maximum of 100 is a relative difference of exactly 0.2, which gives MAJOR.
            if (spaceArea > maxValue) {
                Object probKey = "tooBig" + storey.toString();
                IssueSeverity severity = SpaceAreasOnEachBuildingStoreyConstraint.getSeverity(spaceArea,
                        maxValue);
                Problem prob = createProblem(probKey, severity);
                prob.setSorterKey(new Double(spaceArea));

                Object[] args = new String[4];
                args[0] = storey.storeyName();
                args[1] = aForm.format(spaceArea - maxValue); // the difference between the
                                                              // intended and given area
                args[2] = aForm.format(spaceArea); // given area
                args[3] = aForm.format(maxValue); // biggest allowed area
                prob.setName(getString("buildingStoreyIssue", args) + " (" + args[2] + ")");

                prob.addEntity(storey);

                // Mark the non-group spaces on the storey as information
                for (SSpace space : storey.getRelated(SContains.class, true, SSpace.class)) {
                    if (space.isSpaceGroup() == false) {
                        prob.assignDecisionState(space, DecisionState.INFORMATION);
                    }
                }

                prob.setGeneratedComment(getString("areaExceedsMaximumIssueComment", args));

                Object catKey = "SPACE_AREA_EXCEEDS";
                ProblemCategory probCat = getCategory(catKey);
                probCat.addIssue(prob);
                probCat.setName(getString("spaceAreaExceedsLimitCategory"));
                return;
            }
        }
    }

    /**
     * Set the issue severity depending on the relation of 'excess' to target.
     */
    private static IssueSeverity getSeverity(double value, double targetValue)
    {
        // The difference is taken relative to the limit: 104 against 100 gives 0.04, MINOR; 110
        // gives 0.1, NORMAL; 120 gives 0.2, MAJOR. A zero limit divides by zero, giving Infinity
        // or NaN, and both fall through to MAJOR.
        double diffPercent = Math.abs(value - targetValue) / targetValue;
        IssueSeverity severity;

        if (diffPercent < 0.05) { // less than 5%
            severity = IssueSeverity.MINOR;
        }
        else if (diffPercent < 0.2) { // less than 20%
            severity = IssueSeverity.NORMAL;
        }
        else {
            severity = IssueSeverity.MAJOR;
        }
        return severity;
    }

    /**
     * Evaluation needs at least one entity of getEntityClass() and at least one space in the
     * target model; getIrrelevantComment gives the matching reason when either is missing.
     */
    public boolean isEvaluationPossible()
    {
        Model model = getTargetModel();

        int count = model.getComponentCount(getEntityClass(), true);
        if (count == 0) { // there has to be at least one BS
            return false;
        }

        count = model.getComponentCount(SSpace.class, true);
        if (count == 0) { // there has to be at least one space
            return false;
        }

        return true;
    }

    /**
     * Applies the same tests as isEvaluationPossible in the same order, and returns an empty
     * string when both pass.
     */
    public String getIrrelevantComment()
    {
        Model model = getTargetModel();

        int count = model.getComponentCount(getEntityClass(), true);
        if (count == 0) {
            return getString("irrelevantCommentNoStoreys");
        }

        count = model.getComponentCount(SSpace.class, true);
        if (count == 0) { // there has to be at least one space
            Class<?>[] classes = new Class<?>[] { SSpace.class };
            return ConstraintUtils.getCommonIrrelevantComment(classes);
        }

        return "";
    }

    /**
     * Replaces the whole limits table; each row must follow the storey, minimum, maximum column
     * order that preCheck reads.
     */
    public void setData(Object[][] data)
    {
        cpLimitValues.getTableModel().setDataVector(
                data,
                new String[] { "limitValues.BuildingStorey" + ".COLUMN_NAME",
                    "limitValues.SpaceAreaMin" + ".COLUMN_NAME",
                    "limitValues.SpaceAreaMax" + ".COLUMN_NAME" });
    }

    public String getTableName()
    {
        return getString("cpLimitValueName");
    }

    /**
     * Builds a report only after a check with a target model present; otherwise it returns null.
     * Storeys are ordered by elevation, each row holds a storey name and its summed non-group
     * space area, and one extra last row holds the total: two storeys of 120 and 80 give the rows
     * 120, 80 and 200.
     */
    @Override
    public ConstraintParameter[] getReportParameters()
    {
        if (isChecked() && getTargetModel() != null) {
            // Work out the total space areas for each storey.
            SBuildingStorey[] storeys =
                getTargetModel().findAll(SBuildingStorey.class);
            Arrays.sort(storeys, new SBuildingStoreyByElevationComparator());
            Object[][] data = new Object[storeys.length + 1][2];

            double totalSpaceArea = 0;
            for (int i = 0; i < storeys.length; i++) {
                double spaceArea = 0;
                for (SSpace space : storeys[i].getRelated(SContains.class, true, SSpace.class)) {
                    if (space.isSpaceGroup() == false) {
                        spaceArea +=
                            AreaUnitType.SQUARE_METER.getRoundedInternalValue((space.area.getDoubleValue()));
                    }
                }
                data[i][0] = storeys[i].storeyName();
                data[i][1] = new Double(spaceArea);
                totalSpaceArea += spaceArea;
            }

            // Set total space area for the project
            data[storeys.length][0] = getString("TOTAL");
            data[storeys.length][1] = new Double(totalSpaceArea);

            TableParameter par = new TableParameter(this, "reportTable", new String[] {
                "buildingStorey", "spaceArea" });
            DefaultTableParameterModel mod = par.getTableModel();
            mod.setDataVector(data, par.getColumnNames());
            mod.setColumnClass(REPTOTALAREACOLUMN, AreaFormat.class);
            removeControlParameter(par);

            JTable table =
                ((TableParameterSettingPanel) par.getSettingParameterPanel()).getTable();
            // The area column is rendered with the unit settings' current area format.
            table.setDefaultRenderer(
                    AreaFormat.class,
                    new FormattedReportTableCellRenderer((UnitFormat) UnitSettingPlugin.getInstance()
                            .getAreaFormat()));
            return new ConstraintParameter[] { par };
        }
        return null;
    }

    /**
     * Rebuilds the parameter's table from an external source: all existing rows are dropped, then
     * a source row is copied only when it has a non-empty storey name and both areas, so ('',
     * 10.0, 20.0) and ('Floor 1', 10.0, null) are both skipped. A name made only of blanks is not
     * treated as empty.
     */
    @Override
    public void convertDataSourceSolution(DataSourceSolution solution, TableParameter parameter)
    {
        DefaultTableParameterModel sourceModel = solution.getTableModel();
        DefaultTableParameterModel targetModel = parameter.getTableModel();

        // Clear the row counts in targetModel
        targetModel.setRowCount(0);

        for (int i = 0; i < sourceModel.getRowCount(); i++) {
            String storey = (String) sourceModel.getValueAt(i, 0);
            Double minArea = (Double) sourceModel.getValueAt(i, 1);
            Double maxArea = (Double) sourceModel.getValueAt(i, 2);

            // Remove empty strings and replace with null
            if (storey != null && storey.equals(""))
                storey = null;

            // Include to result only non-null values.
            if (storey != null && minArea != null && maxArea != null) {
                Vector<Object> row = new Vector<Object>();
                row.add(0, storey);
                row.add(1, minArea);
                row.add(2, maxArea);
                targetModel.addRow(row);
            }
        }
    }

}
