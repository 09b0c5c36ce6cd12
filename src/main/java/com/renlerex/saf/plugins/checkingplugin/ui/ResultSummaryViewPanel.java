/*
 * Shows a two-row table of issue counts and issue densities, per 1000 m3 of model volume, for the
 * checked constraint results. Counts are split by severity (major, normal, minor) and by decision
 * (rejected, accepted). set() filters the given results and walks constraint models recursively.
 * It totals their problems for the table and builds per-entity counts plus a field-wise maximum
 * over all entities. Selecting table cells turns the chosen columns into flags on a visualization
 * task, which colors entities by their counts relative to those maxima. The toolbar report action
 * flattens the shown results and writes a report from a template; ccis, entityCounts and
 * maxEntityCounts are the state that set() rebuilds and the action and task read.
 */
package com.renlerex.saf.plugins.checkingplugin.ui;

import com.renlerex.resource.Resource;
import com.renlerex.sae.greenox.Constraint;
import com.renlerex.sae.greenox.ConstraintControlInterface;
import com.renlerex.sae.greenox.ConstraintModel;
import com.renlerex.sae.greenox.DecisionState;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.IssueSeverity;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.ui.IconHeaderRenderer;
import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.sae.ui.Ui;
import com.renlerex.sae.util.Utils;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.DefaultViewToolBar;
import com.renlerex.saf.core.ViewPanel;
import com.renlerex.saf.core.resource.RecentResource;
import com.renlerex.saf.core.ui.ResourceType;
import com.renlerex.saf.core.ui.SafTable;
import com.renlerex.saf.core.ui.ShowViewAction;
import com.renlerex.saf.core.ui.Theme;
import com.renlerex.saf.plugins.checkingplugin.CheckingPlugin;
import com.renlerex.saf.plugins.checkingplugin.ResultSummaryReport;
import com.renlerex.saf.plugins.checkingplugin.ResultSummaryView;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationInterface;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationPlugin;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationTask;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;
import javax.vecmath.Color3f;

import org.jdesktop.swingx.JXTableHeader;

public final class ResultSummaryViewPanel extends ViewPanel implements HierarchyListener, ListSelectionListener {
    /**
     * Toolbar action that writes a summary report for the shown results; set() enables it only
     * once the model volume is known and disables it when nothing is shown.
     */
    private final class ReportAction extends AbstractSafAction {
        private static final long serialVersionUID = 1L;

        protected ReportAction() {
            super("ResultSummaryViewPanel.ReportAction", CheckingPlugin.getInstance().getResources(),
                    1);
        }

        public void performAction(ActionEvent event) {
            if (isEnoughModules() && !ccis.isEmpty()) {
                String title = "";
                // A single result gives the title: a constraint's name or a model's descriptive
                // name, and any other type leaves it empty; several results use the localized
                // default title.
                if (ccis.size() == 1) {
                    ConstraintControlInterface cci = ccis.get(0);
                    if (cci instanceof Constraint) {
                        title = ((Constraint) cci).getName();
                    } else if (cci instanceof ConstraintModel) {
                        title = ((ConstraintModel) cci).getDesciptiveName();
                    }
                } else {
                    title = CheckingPlugin.getInstance()
                            .getString("ResultSummaryViewPanel.ReportAction.DefaultTitle");
                }
                // Flattens depth-first, so each model comes before its nested results; for a model
                // M holding constraints A and B the list is [M, A, B].
                ArrayList<ConstraintControlInterface> list = new ArrayList<ConstraintControlInterface>();
                for (ConstraintControlInterface cci : ccis) {
                    getCcis(cci, list);
                }
                // From here the local array shadows the field ccis, so the dialog and report get
                // the flattened list and not only the top-level results.
                ConstraintControlInterface[] ccis =
                        list.toArray(new ConstraintControlInterface[list.size()]);
                ResultSummaryReportDialog dialog = new ResultSummaryReportDialog(ccis, title);
                Ui.centerInContainer(dialog, ResultSummaryViewPanel.this);
                dialog.setVisible(true);
                // The report is written only when the dialog is accepted.
                if (dialog.getButton() == OkCancelDialog.OK_BUTTON) {
                    createReport(dialog, ccis, dialog.getReportTitle());
                }
            }
        }

        protected void createReport(ResultSummaryReportDialog dialog,
                                    ConstraintControlInterface[] ccis, String title) {
            // The parent folder is stored before the template is read, so it is remembered even
            // when no template is chosen or writing fails.
            File reportFile = dialog.getReportFile();
            CheckingPlugin plugin = CheckingPlugin.getInstance();
            plugin.setLastReportingFolder(reportFile.getParentFile());
            Resource template = dialog.getTemplate();
            if (template != null) {
                try {
                    InputStream is = template.getInputStream();
                    String name = template.getName();
                    ResultSummaryReport report =
                            ResultSummaryReport.readTemplate(ResultSummaryViewPanel.this, name, is,
                                    ccis, title);
                    // A null report from readTemplate means nothing is saved and the template is
                    // not added to the recent list.
                    if (report != null) {

                        report.writeTemplateFields();
                        report.save(ResultSummaryViewPanel.this, reportFile, true);

                        // The template becomes the first recent resource of its type only after
                        // save returns without an exception.
                        String type = ResourceType.SummaryReportTemplate.name();
                        RecentResource.addRecentResources(type, 0, template);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    ResultSummaryReport.showIOExceptionMessage(ResultSummaryViewPanel.this, null,
                            e);
                }
            }
        }

        /**
         * Adds cci, then recurses into a model's entities with the accept-all filter; the list is
         * not deduplicated, so a result reachable twice appears twice.
         */
        private void getCcis(ConstraintControlInterface cci, ArrayList<ConstraintControlInterface> ccis) {
            ccis.add(cci);
            if (cci instanceof ConstraintModel) {
                ConstraintModel cm = (ConstraintModel) cci;
                Enumeration<ConstraintControlInterface> enu =
                        cm.getEntities(ConstraintControlInterface.class, Utils.ACCEPT_ALL_FILTER,
                                false);
                while (enu.hasMoreElements()) {
                    getCcis(enu.nextElement(), ccis);
                }
            }
        }
    }

    /**
     * Header for the summary table: column 0 holds the row labels, and columns 1 to 5 show icons
     * and tooltips for major, normal, minor, rejected and accepted. This order must match what set
     * writes and what visualizeSelected maps.
     */
    private static class SummaryTableHeader extends JXTableHeader {

        private static final long serialVersionUID = 1L;

        private final String[] toolTips;

        /**
         * Pins the minimum header height to the theme row height and ignores the passed height.
         */
        protected int getMinimumHeight(int height) {
            return Theme.getTableRowHeight();
        }

        private SummaryTableHeader(SafTable table) {
            super(table.getColumnModel());
            CheckingPlugin plugin = CheckingPlugin.getInstance();
            toolTips =
                    new String[] {
                            "",
                            plugin.getString("ResultSummaryViewPanel.CriticalSeverityIssues"),
                            plugin.getString("ResultSummaryViewPanel.ModerateSeverityIssues"),
                            plugin.getString("ResultSummaryViewPanel.LowSeverityIssues"),
                            plugin.getString("ResultSummaryViewPanel.RejectedIssues"),
                            plugin.getString("ResultSummaryViewPanel.AcceptedIssues") };
            setTable(table);
            // With reordering off, view column indices equal model indices, which the tooltip
            // lookup and visualizeSelected both rely on.
            setReorderingAllowed(false);
            TableColumnModel sm = getColumnModel();
            IconHeaderRenderer[] renderers =
                    new IconHeaderRenderer[] { new IconHeaderRenderer(this, IssueSeverity.MAJOR.getIcon()),
                            new IconHeaderRenderer(this, IssueSeverity.NORMAL.getIcon()),
                            new IconHeaderRenderer(this, IssueSeverity.MINOR.getIcon()),
                            new IconHeaderRenderer(this, DecisionState.REJECTED.getIcon()),
                            new IconHeaderRenderer(this, DecisionState.ACCEPTED.getIcon()) };
            for (int i = 0; i < renderers.length; ++i) {
                renderers[i].setHorizontalAlignment(SwingConstants.CENTER);
                // The offset of one skips the label column, which keeps the default renderer.
                sm.getColumn(i + 1).setHeaderRenderer(renderers[i]);
            }
        }

        public String getToolTipText(MouseEvent event) {
            Point p = event.getPoint();
            // getColumnIndexAtX returns -1 outside any column, and the range check turns that into
            // no tooltip.
            int index = columnModel.getColumnIndexAtX(p.x);
            return index >= 0 && index < toolTips.length ? toolTips[index] : null;
        }
    }

    /**
     * Tallies problems by severity and by decision independently, so one problem can raise both a
     * severity counter and a decision counter. Other decision states and severities add only to
     * nrTotal.
     */
    private static final class StateCounts {
        private int nrTotal = 0;
        private int nrMajor = 0;
        private int nrNormal = 0;
        private int nrMinor = 0;
        private int nrRejected = 0;
        private int nrAccepted = 0;

        private void add(Problem problem) {
            add(problem.getDecisionState(), problem.getSeverity());
        }

        private void add(DecisionState decisionState, IssueSeverity issueSeverity) {
            ++nrTotal;
            if (decisionState == DecisionState.ACCEPTED) {
                ++nrAccepted;
            } else if (decisionState == DecisionState.REJECTED) {
                ++nrRejected;
            }
            if (issueSeverity == IssueSeverity.MAJOR) {
                ++nrMajor;
            } else if (issueSeverity == IssueSeverity.NORMAL) {
                ++nrNormal;
            } else if (issueSeverity == IssueSeverity.MINOR) {
                ++nrMinor;
            }
        }

        private void reset() {
            nrTotal = 0;
            nrMajor = 0;
            nrNormal = 0;
            nrMinor = 0;
            nrRejected = 0;
            nrAccepted = 0;
        }

        /**
         * Takes the field-wise maximum, so the result need not match any single entity. For
         * example, A with major 3 and minor 0 and B with major 1 and minor 4 give major 3 and
         * minor 4.
         */
        private void max(StateCounts other) {
            nrTotal = Math.max(nrTotal, other.nrTotal);
            nrMajor = Math.max(nrMajor, other.nrMajor);
            nrNormal = Math.max(nrNormal, other.nrNormal);
            nrMinor = Math.max(nrMinor, other.nrMinor);
            nrRejected = Math.max(nrRejected, other.nrRejected);
            nrAccepted = Math.max(nrAccepted, other.nrAccepted);
        }
    }

    private final ReportAction reportAction = new ReportAction();

    private final SafTable table;

    private final DefaultTableModel tableModel;

    /**
     * Top-level checked results currently shown; set() rebuilds it, and the report action and
     * refresh read it.
     */
    private final Vector<ConstraintControlInterface> ccis = new Vector<ConstraintControlInterface>();

    public ResultSummaryViewPanel(ResultSummaryView view) {
        super(view);

        // Row 0 holds counts and row 1 densities, with labels in column 0. Reporting Integer for
        // the value columns routes them to IntegerRenderer, even though row 1 stores Doubles.
        tableModel = new DefaultTableModel(2, 6) {
            private static final long serialVersionUID = 1L;

            public Class<?> getColumnClass(int columnIndex) {
                return columnIndex == 0 ? Object.class : Integer.class;
            }
        };
        CheckingPlugin plugin = CheckingPlugin.getInstance();
        tableModel.setValueAt(plugin.getString("ResultSummaryViewPanel.NumberOfIssues"), 0, 0);
        tableModel.setValueAt(plugin.getString("ResultSummaryViewPanel.IssueDensity"), 1, 0);
        // Identifiers are blank because the header renderers draw icons instead of text.
        tableModel.setColumnIdentifiers(new Object[] { "", "", "", "", "", "" });
        table = new SafTable(tableModel);
        table.setCellSelectionEnabled(true);
        table.setEditable(false);
        table.setTableHeader(new SummaryTableHeader(table));

        table.getColumnModel().getColumn(0).setPreferredWidth(150);
        IntegerRenderer renderer = new IntegerRenderer();
        table.setDefaultRenderer(Integer.class, renderer);

        // Listening to both the row and the column selection models updates the visualization when
        // only the selected column changes within the same row.
        table.getSelectionModel().addListSelectionListener(this);
        table.getColumnModel().getSelectionModel().addListSelectionListener(this);

        // Lets hierarchyChanged rebuild the summary whenever the panel becomes showing.
        addHierarchyListener(this);
        addCard(getEmptyPanel(), "NO_MODEL");
        addCard(Ui.createScrollPane(table, -1, false), "MODEL");
    }

    /**
     * Centers values and formats Double densities. NaN renders as "-", values below 10 are rounded
     * to two significant digits, and larger values are rounded to whole numbers. For example,
     * 0.01234 gives 0.012, 3.456 gives 3.5 and 12.6 gives 13.
     */
    private static final class IntegerRenderer extends DefaultTableCellRenderer {
        private static final long serialVersionUID = 1L;
        private final MathContext mathContext = new MathContext(2);

        private IntegerRenderer() {
            setHorizontalAlignment(SwingConstants.CENTER);
        }

        public Component getTableCellRendererComponent(JTable table, Object value,
                                                       boolean isSelected, boolean hasFocus,
                                                       int row, int column) {
            if (value instanceof Double && ((Double) value).isNaN()) {
                return super.getTableCellRendererComponent(table, "-", isSelected, hasFocus, row,
                        column);
            }
            if (value instanceof Double) {
                double dValue = ((Double) value).doubleValue();
                String rounded = null;
                if (dValue < 10) {
                    BigDecimal big = new BigDecimal(dValue);
                    rounded = big.round(mathContext).toString();
                } else {
                    rounded = Long.toString(Math.round(dValue));
                }

                // The tooltip repeats the rounded value with the unit text "1000 m3".
                String tip = CheckingPlugin.getInstance().getString("ResultSummaryReportDialog.IssuesPer", rounded, VOLUME_UNIT_STRING);
                setToolTipText(tip);

                return super.getTableCellRendererComponent(table, rounded, isSelected, hasFocus,
                        row, column);
            }
            // One renderer instance serves every cell, so the tooltip is cleared here or a count
            // cell would keep the last density tooltip.
            setToolTipText(null);
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
                    column);
        }
    };

    public JToolBar createToolBar() {
        DefaultViewToolBar tb = new DefaultViewToolBar(getName());
        tb.add(new ShowViewAction(CheckingPlugin.getInstance().getCheckedComponentsView()));
        tb.add(reportAction);
        return tb;
    }

    /**
     * Per-entity tallies and their field-wise maximum, both rebuilt by set and read by
     * SummaryVisualizationTask when it runs.
     */
    private final HashMap<Entity, StateCounts> entityCounts = new HashMap<Entity, StateCounts>();
    private final StateCounts maxEntityCounts = new StateCounts();

    /**
     * @param changed checked {@link ConstraintControlInterface}
     */
    public void set(Collection<ConstraintControlInterface> changed) {
        // The filtered collection is computed before ccis.clear() because refresh and
        // hierarchyChanged pass ccis itself as changed.
        Collection<ConstraintControlInterface> nonRedundants =
                CheckingPlugin.getNonRedundantCurrentConstraintResults(changed);
        ccis.clear();
        // All derived state is reset first so repeated calls do not accumulate counts.
        entityCounts.clear();
        maxEntityCounts.reset();
        SModel smodel = ProductModelHandlingPlugin.getInstance().getCurrentModel();
        // Without a current model or with results out of sync, ccis stays empty and the NO_MODEL
        // card is shown below.
        if (smodel != null && CheckingPlugin.getInstance().isResultsInSync()) {
            for (ConstraintControlInterface c : nonRedundants) {
                if (c != null && c.isChecked()) {
                    ccis.add(c);
                }
            }
        }
        if (!ccis.isEmpty()) {
            // Totals count each problem once, while getEntityCounts counts it once per affected
            // entity.
            StateCounts counts = new StateCounts();
            for (ConstraintControlInterface cci : ccis) {
                getCounts(cci, counts);
                getEntityCounts(cci);
            }

            // Columns 1 to 5 follow the header order: major, normal, minor, rejected, accepted.
            int row = 0, column = 1;
            tableModel.setValueAt(counts.nrMajor, row, column++);
            tableModel.setValueAt(counts.nrNormal, row, column++);
            tableModel.setValueAt(counts.nrMinor, row, column++);
            tableModel.setValueAt(counts.nrRejected, row, column++);
            tableModel.setValueAt(counts.nrAccepted, row, column++);

            row = 1;
            column = 1;
            if (smodel.volume.isValue()) {
                double volume = smodel.volume.getDoubleValue();
                // Density is per VOLUME_UNIT. A volume of 25000 becomes 25, so 5 major issues give
                // 0.2 per 1000 m3.
                volume /= VOLUME_UNIT;
                if (volume > 0) {
                    tableModel.setValueAt(counts.nrMajor / volume, row, column++);
                    tableModel.setValueAt(counts.nrNormal / volume, row, column++);
                    tableModel.setValueAt(counts.nrMinor / volume, row, column++);
                    tableModel.setValueAt(counts.nrRejected / volume, row, column++);
                    tableModel.setValueAt(counts.nrAccepted / volume, row, column++);
                } else {
                    // A zero or negative volume stores NaN, which IntegerRenderer shows as "-".
                    tableModel.setValueAt(Double.NaN, row, column++);
                    tableModel.setValueAt(Double.NaN, row, column++);
                    tableModel.setValueAt(Double.NaN, row, column++);
                    tableModel.setValueAt(Double.NaN, row, column++);
                    tableModel.setValueAt(Double.NaN, row, column++);
                }
                // The report action is enabled only on this branch, where the volume is known.
                reportAction.setEnabled(true);
            } else {
                // When the volume is not yet known, only its calculation is requested, and the
                // density row and the action's enabled state are left as they were.
                ProductModelHandlingPlugin.getInstance().calculateModelVolume(smodel);
            }
            showCard("MODEL");
            // Drops any earlier row selection so it does not remain on the rebuilt numbers.
            table.getSelectionModel().clearSelection();
        } else {
            // Blanks columns 1 to 5 of both rows and keeps the labels in column 0.
            for (int row = 0; row < tableModel.getRowCount(); ++row) {
                for (int column = 1; column < 6; ++column) {
                    tableModel.setValueAt(null, row, column);
                }
            }
            reportAction.setEnabled(false);
            showCard("NO_MODEL");
        }
    }

    public void refresh() {
        set(ccis);
        table.repaint();
    }

    /**
     * Recurses through models like getCounts. Each problem adds once to every entity it reports,
     * excluding those obtained with the INFORMATION state. The maximum is updated after every add,
     * so it ends as the field-wise maximum over all entities.
     */
    private void getEntityCounts(ConstraintControlInterface cci) {
        if (cci instanceof ConstraintModel) {
            ConstraintModel cm = (ConstraintModel) cci;
            Enumeration<ConstraintControlInterface> enu =
                    cm.getEntities(ConstraintControlInterface.class, Utils.ACCEPT_ALL_FILTER,
                            false);
            while (enu.hasMoreElements()) {
                getEntityCounts(enu.nextElement());
            }
        } else if (cci instanceof Constraint) {
            Constraint constraint = (Constraint) cci;
            for (Problem problem : constraint.getProblems()) {
                DecisionState decisionState = problem.getDecisionState();
                IssueSeverity severity = problem.getSeverity();
                for (Entity entity : problem.getEntitiesWithoutState(DecisionState.INFORMATION)) {
                    StateCounts counts = entityCounts.get(entity);
                    if (counts == null) {
                        counts = new StateCounts();
                        entityCounts.put(entity, counts);
                    }
                    counts.add(decisionState, severity);
                    maxEntityCounts.max(counts);
                }
            }
        }
    }

    /**
     * Recursively adds every problem of every constraint under cci into summary; other types add
     * nothing.
     */
    private static void getCounts(ConstraintControlInterface cci, StateCounts summary) {
        if (cci instanceof ConstraintModel) {
            ConstraintModel cm = (ConstraintModel) cci;
            Enumeration<ConstraintControlInterface> enu =
                    cm.getEntities(ConstraintControlInterface.class, Utils.ACCEPT_ALL_FILTER,
                            false);
            while (enu.hasMoreElements()) {
                getCounts(enu.nextElement(), summary);
            }
        } else if (cci instanceof Constraint) {
            Constraint constraint = (Constraint) cci;
            for (Problem problem : constraint.getProblems()) {
                summary.add(problem);
            }
        }
    }

    /* ****************************************************************
     * 
     * HierarchyListener methods
     * 
     **************************************************************** */

    public void hierarchyChanged(HierarchyEvent e) {
        // Reacts only to the SHOWING_CHANGED bit, so moves or resizes in the hierarchy do not
        // rebuild the summary.
        if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0) {// showing changed
            if (isShowing() && !ccis.isEmpty()) { // refresh the summary when shown
                set(ccis);
            }
        }
    }

    /* ****************************************************************
     * 
     * ListSelectionListener methods
     * 
     **************************************************************** */

    public void valueChanged(ListSelectionEvent e) {
        // Skips intermediate events while a selection is still being dragged.
        if (!e.getValueIsAdjusting()) {
            visualizeSelected();
        }
    }

    private void visualizeSelected() {
        int[] columns = table.getSelectedColumns();
        int[] rows = table.getSelectedRows();
        // && binds tighter than ||. The method returns when only the label column is selected or
        // when nothing is selected; column 0 mixed with others goes on and sets no flag.
        if (columns.length == 1 && columns[0] == 0 || columns.length <= 0 || rows.length <= 0) {
            return;
        }
        SummaryVisualizationTask task = new SummaryVisualizationTask();

        // Only the selected columns matter; the selected rows decide nothing beyond being
        // non-empty.
        for (int i = 0; i < columns.length; ++i) {
            task.major |= columns[i] == 1;
            task.normal |= columns[i] == 2;
            task.minor |= columns[i] == 3;
            task.rejected |= columns[i] == 4;
            task.accepted |= columns[i] == 5;
        }
        VisualizationPlugin.getInstance().visualize(task);
    }

    /**
     * Reads entityCounts and maxEntityCounts when visualize runs, not when the task is created.
     */
    private final class SummaryVisualizationTask extends VisualizationTask {
        private boolean major;
        private boolean normal;
        private boolean minor;
        private boolean rejected;
        private boolean accepted;

        public void visualize(VisualizationInterface v) {
            // Clears earlier colors and hides all footprints so only entities matching the current
            // selection are shown.
            v.setVisible(false);
            v.clearVisualizations();
            v.setFootprintsVisible(false);
            boolean visualized = false;
            for (Entity entity : entityCounts.keySet()) {
                StateCounts counts = entityCounts.get(entity);
                Color3f color = new Color3f();
                int current = 0;
                int max = 0;
                // Rejected takes precedence over accepted, which takes precedence over severities.
                // An entity with no rejected or accepted count falls to the severity branch, and
                // if no severity is selected its current stays 0 and it is skipped.
                if (rejected && counts.nrRejected > 0) {
                    current = counts.nrRejected;
                    max = maxEntityCounts.nrRejected;
                    color.set(red);
                } else if (accepted && counts.nrAccepted > 0) {
                    current = counts.nrAccepted;
                    max = maxEntityCounts.nrAccepted;
                    color.set(green);
                } else {
                    // current and max are sums over the selected severities. The color blends each
                    // severity's share of current; for example, major 2 and minor 1 with both
                    // selected give 2/3 red plus 1/3 yellow.
                    if (major) {
                        current += counts.nrMajor;
                        max += maxEntityCounts.nrMajor;
                    }
                    if (normal) {
                        current += counts.nrNormal;
                        max += maxEntityCounts.nrNormal;
                    }
                    if (minor) {
                        current += counts.nrMinor;
                        max += maxEntityCounts.nrMinor;
                    }
                    if (major && counts.nrMajor > 0) {
                        float ratio = (float) counts.nrMajor / current;
                        color.scaleAdd(ratio, red, color);
                    }
                    if (normal && counts.nrNormal > 0) {
                        float ratio = (float) counts.nrNormal / current;
                        color.scaleAdd(ratio, orange, color);
                    }
                    if (minor && counts.nrMinor > 0) {
                        float ratio = (float) counts.nrMinor / current;
                        color.scaleAdd(ratio, yellow, color);
                    }
                }
                // Each entity's field never exceeds the field-wise maximum, so current is at most
                // max and the value falls between 0.1 and just under 1. For example, current 3 and
                // max 6 give 0.55, and current equal to max gives 0.1.
                if (current > 0 && max > 0) {
                    float transpareny = 1 - (float) current / max * 0.9f;
                    v.setColor(entity, color, transpareny);
                    v.setFootprintsVisible(entity, true);
                    visualized = true;
                }
            }
            if (!visualized) {
                // Runs only when no entity got a color, passing the range of all finite double
                // values.
                v.setFootprintsVisible(-Double.MAX_VALUE, Double.MAX_VALUE);
            }
        }
    }

    /**
     * Divides the model volume for the density row; VOLUME_UNIT_STRING becomes "1000 m3" for the
     * tooltips.
     */
    private static final double VOLUME_UNIT = 1000;
    private static final String VOLUME_UNIT_STRING = (long) VOLUME_UNIT + " m3";

    /**
     * Shared colors are only read: set and scaleAdd write into each entity's own Color3f.
     */
    private static final Color3f red = new Color3f(Color.RED);
    private static final Color3f green = new Color3f(Color.GREEN);
    private static final Color3f orange = new Color3f(Color.ORANGE);
    private static final Color3f yellow = new Color3f(Color.YELLOW);
}
