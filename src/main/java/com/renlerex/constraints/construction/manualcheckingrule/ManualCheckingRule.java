/*
 * Lets the user define issues as rows of a four-column table parameter: category name, issue name,
 * issue description, and a Vector of class-and-property filters that choose the involved
 * components. initialize must run first, because it creates or fetches rpIssueTable, which every
 * other method reads. getEntityFilter, isEvaluationPossible and preCheck each turn a row's filter
 * column into a TotalFilter through getFilter. preCheck creates one NORMAL-severity problem per
 * row, and falls back to default names and a list of the blank cells when a text cell is empty.
 * check does nothing, so every issue comes from preCheck.
 */
package com.renlerex.constraints.construction.manualcheckingrule;

import com.renlerex.sae.greenox.ConstraintSettingsPanel;
import com.renlerex.sae.greenox.DefaultTableParameterModel;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.greenox.ProblemCategory;
import com.renlerex.sae.greenox.TableParameter;
import com.renlerex.sae.greenox.TableParameterSettingPanel;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.redox.IssueSeverity;
import com.renlerex.sae.redox.Model;
import com.renlerex.sae.redox.OrFilter;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.saf.plugins.checkingplugin.rule.RuleLogic;
import com.renlerex.saf.plugins.filteringplugin.ClassAndPropertyFilter;
import com.renlerex.saf.plugins.filteringplugin.TotalFilter;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JTable;

/**
 * This rule allows the user to define their own issues, each with a category, name, description
 * and the components involved, chosen with filters.
 *
 */

public class ManualCheckingRule extends RuleLogic {

    /**
     * The constant's name() is the key used to create the issue table parameter and to look it up
     * again.
     */
    private static enum Parameters {
        rpIssueTable
    }

    transient TableParameter rpIssueTable = null;
    private transient ManualCheckingRuleSettingsPanel panel;

    public void initialize() {
        // The table is created only when the rule has no parameter under that key yet, so an
        // existing table and its rows are kept.
        if (getControlParameter(Parameters.rpIssueTable.name()) == null) {
            createTableParameter(Parameters.rpIssueTable.name(),
                new String[] { "categoryName", "issueName", "issueDescription", "components" });
        }

        rpIssueTable = (TableParameter) getControlParameter(Parameters.rpIssueTable.name());

        TableParameter issueTable = (TableParameter) getControlParameter(
            Parameters.rpIssueTable.name());
        issueTable.setSettingParameterPanel(new TableParameterSettingPanel(issueTable) {
            // A new row copies the first three cells of the selected row, or gets three empty
            // strings when no row is selected (getSelectedRow returns -1).
            public void addRow() {
                JTable table = rpIssueTable.getTable();
                Vector<Object> newRow = new Vector<>(table.getColumnCount());
                int selectedRow = table.getSelectedRow();
                if (selectedRow == -1) {
                    newRow.add("");
                    newRow.add("");
                    newRow.add("");
                } else {
                    newRow.add(table.getValueAt(selectedRow, 0));
                    newRow.add(table.getValueAt(selectedRow, 1));
                    newRow.add(table.getValueAt(selectedRow, 2));
                }
                // The components cell always starts as null, never copied from the selected row;
                // getFilter treats null as no filter until the user picks components in the filter
                // dialog.
                newRow.add(null);
                super.addRow(newRow);
            }
        });
    }

    @Override
    public ConstraintSettingsPanel getSettingsPanel() {
        if (panel == null) {
            panel = new ManualCheckingRuleSettingsPanel(this);
        }
        return panel;
    }

    public Class<? extends Entity> getCheckedClass() {
        return SEntity.class;
    }

    /**
     * ORs the filters of all rows, but returns ACCEPT_ALL_FILTER as soon as any row has no filter.
     * For example, rows with filter, without filter, with filter give ACCEPT_ALL_FILTER at the
     * second row, and the third row is never read.
     */
    public EntityFilterInterface getEntityFilter() {
        OrFilter orFilter = new OrFilter();

        DefaultTableParameterModel tm = rpIssueTable.getTableModel();
        for (int row = 0; row < tm.getRowCount(); row++) {
            EntityFilterInterface filter = getFilter(row);
            if (filter == null) {
                return Model.ACCEPT_ALL_FILTER;
            } else {
                orFilter.addFilter(filter);
            }
        }
        return orFilter;
    }

    /**
     * Reads column 3 and wraps a non-empty Vector of ClassAndPropertyFilter in a TotalFilter. A
     * null cell, an empty Vector or any other cell value yields null.
     */
    private EntityFilterInterface getFilter(int row) {
        EntityFilterInterface filter = null;

        Object value = rpIssueTable.getValueAt(row, 3);
        if (value instanceof Vector) {
            Vector<ClassAndPropertyFilter> filters = (Vector<ClassAndPropertyFilter>) value;
            if (filters != null && !filters.isEmpty()) {
                filter = new TotalFilter(filters);
            }
        }
        return filter;
    }

    /**
     * Per-entity checking adds nothing here; issues are created only in preCheck from the table
     * rows.
     */
    public void check(Entity entity) {
    }

    /**
     * Evaluation is possible only when at least one row's filter finds an entity in the current
     * model, and the loop stops at the first hit. An empty table reports not possible and passes
     * the IrrelevantNoComponents message.
     */
    public RuleLogic.EvaluationPossibleState isEvaluationPossible() {
        boolean hasComponents = false;
        int rowCount = rpIssueTable.getTableModel().getRowCount();
        if (rowCount > 0) {
            SModel model = ProductModelHandlingPlugin.getInstance().getCurrentModel();
            for (int row = 0; row < rowCount; row++) {
                Entity component = model.find(Entity.class, getFilter(row));
                if (component != null) {
                    hasComponents = true;
                    break;
                }
            }
        }
        return new RuleLogic.EvaluationPossibleState(hasComponents,
            getString("IrrelevantNoComponents"));
    }

    /**
     * Builds one problem per table row against the target model. A row's issue is filed under the
     * category getCategory returns for the row's category name, or for the default category name
     * when any text cell is blank.
     */
    public void preCheck() {
        Model model = getTargetModel();

        DefaultTableParameterModel tm = rpIssueTable.getTableModel();
        int rowCount = tm.getRowCount();

        // copy the contents of the table model
        String[] categoryNames = new String[rowCount];
        String[] issueNames = new String[rowCount];
        String[] issueDescriptions = new String[rowCount];
        for (int row = 0; row < rowCount; row++) {
            categoryNames[row] = (String) tm.getValueAt(row, 0);
            issueNames[row] = (String) tm.getValueAt(row, 1);
            issueDescriptions[row] = (String) tm.getValueAt(row, 2);
        }

        // For each row in the table, find filtered components and create a new issue
        for (int row = 0; row < rowCount; row++) {
            String categoryName = (String) tm.getValueAt(row, 0);
            String issueName = (String) tm.getValueAt(row, 1);
            String issueDescription = (String) tm.getValueAt(row, 2);
            StringBuilder issueComment = new StringBuilder();
            EntityFilterInterface filter = getFilter(row);
            boolean noCategory = categoryName == null || categoryName.length() == 0;
            boolean noIssue = issueName == null || issueName.length() == 0;
            boolean noDescription = issueDescription == null || issueDescription.length() == 0;
            HashSet<Entity> components = new HashSet<>();
            // If there is no filter or one or more of the category name, issue name or issue
            // description cells is left empty, the models themselves are involved
            if (filter != null && !noCategory && !noIssue && !noDescription) {
                Enumeration<SEntity> enu = model.getEntities(SEntity.class, filter);
                while (enu.hasMoreElements()) {
                    components.add(enu.nextElement());
                }
            } else {
                Enumeration<SModel> enu = model.getEntities(SModel.class);
                while (enu.hasMoreElements()) {
                    components.add(enu.nextElement());
                }
            }

            // Check if any of the cells in the row are empty and if so, add the corresponding
            // parameter name to the issue description.
            if (noCategory || noIssue || noDescription) {
                // Each blank cell adds one line under the localized heading: a new line with a
                // dash, then that column's localized name.
                ResourceBundle res = this.getResourceBundle();
                issueComment.append(res.getString("IssueComment.heading")).append(":");
                if (noCategory) {
                    issueComment.append("\n- ").append(
                        res.getString("rpIssueTable.categoryName.COLUMN_NAME"));
                }
                if (noIssue) {
                    issueComment.append("\n- ").append(
                        res.getString("rpIssueTable.issueName.COLUMN_NAME"));
                }
                if (noDescription) {
                    issueComment.append("\n- ").append(
                        res.getString("rpIssueTable.issueDescription.COLUMN_NAME"));
                }
                // Rename category and issue name to default values
                categoryName = res.getString("IssueText.categoryName");
                ProblemCategory category = getCategory(categoryName);
                // Rows are numbered from one here. For example, row index 2 with a blank
                // description gets the default issue name followed by " 3", the default category
                // name, and a comment listing only the description column.
                issueName = res.getString("IssueText.issueName") + " " + (row + 1);
                // The list of blank cells becomes the problem's description, and is also stored as
                // its generated comment below.
                issueDescription = issueComment.toString();

                // Defined category uses a fixed severity: NORMAL
                Problem problem = this.createProblem(categoryName + issueName,
                    IssueSeverity.NORMAL, issueName, issueDescription);
                problem.addInvolvedEntities(components);
                problem.setGeneratedComment(issueDescription.toString());

                // Add the created problem to the pre check findings under
                // the default category name, and issue names.
                category.setName(categoryName);
                category.addIssue(problem);
            }
            // If all cells are filled out, a normally-named category and problem are
            // created.
            else {
                // With every text cell filled, the first argument of createProblem joins category,
                // issue name and description, while the blank-cell branch joins only category and
                // issue name.
                ProblemCategory category = getCategory(categoryName);
                Problem problem = null;
                // Defined category uses a fixed severity: NORMAL
                problem = this.createProblem(categoryName + issueName + issueDescription,
                    IssueSeverity.NORMAL, issueName, issueDescription);
                problem.addInvolvedEntities(components);

                // Add the created problem to the pre check findings.
                category.setName(categoryName);
                category.addIssue(problem);
            }
        }
    }

    public void postCheck() {
    }

}
