/*
 * Shows the check results of one constraint in a panel that switches between cards, whose main
 * card is a filterable tree table of problems, categories and components, and builds the popup
 * actions that work on the selected rows. Selecting rows wakes a background VisualizationWorker
 * thread. It collects the selected problems and entities and hands them to the active
 * visualization task, or shows one saved viewpoint when every selected row resolves to the same
 * issue. Filtering goes through one shared IssueStateAndClipFilter, which ANDs an optional
 * issue-state filter with the singleton clip-plane and selection-basket component filters.
 * applyFilter reapplies that filter to the tree and then chooses the card to show. Decision
 * changes walk the selected nodes down to their leaves and notify the tree model listeners, while
 * the viewpoint actions relate, unrelate and clear the viewpoints of grouped issues after asking
 * the user.
 */
package com.renlerex.saf.plugins.checkingplugin.ui;

import com.renlerex.sae.geometry.MinimumBox;
import com.renlerex.sae.greenox.ComponentProblemState;
import com.renlerex.sae.greenox.Constraint;
import com.renlerex.sae.greenox.ConstraintControlInterface;
import com.renlerex.sae.greenox.ConstraintModel;
import com.renlerex.sae.greenox.ConstraintResultsEnumeration;
import com.renlerex.sae.greenox.DecisionState;
import com.renlerex.sae.greenox.IssueViewpoint;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.greenox.ProblemStateInterface;
import com.renlerex.sae.greenox.RelatedProblems;
import com.renlerex.sae.redox.Category;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.Groups;
import com.renlerex.sae.redox.HyperlinkFilter;
import com.renlerex.sae.redox.Issue;
import com.renlerex.sae.redox.Item;
import com.renlerex.sae.redox.ItemFilter;
import com.renlerex.sae.redox.Model;
import com.renlerex.sae.redox.Session;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SOpening;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.buildingservices.SSystem;
import com.renlerex.sae.ui.IObjectTreeTableModel;
import com.renlerex.sae.ui.IObjectTreeTableNode;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.ViewPanel;
import com.renlerex.saf.core.ui.SafPopupMenu;
import com.renlerex.saf.plugins.checkingplugin.CheckingPlugin;
import com.renlerex.saf.plugins.checkingplugin.CheckingPluginStateChangedEvent;
import com.renlerex.saf.plugins.checkingplugin.CheckingPluginStateEventTypes;
import com.renlerex.saf.plugins.checkingplugin.ConstraintResultsView;
import com.renlerex.saf.plugins.hyperlinkplugin.ui.AbstractHyperlinkMenu;
import com.renlerex.saf.plugins.java3dplugin.ClipPlane;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.nodes.ModelClipNode;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.presentationplugin.IssueDetailsView;
import com.renlerex.saf.plugins.presentationplugin.PresentationPlugin;
import com.renlerex.saf.plugins.selectionplugin.SelectionPlugin;
import com.renlerex.saf.plugins.selectionplugin.actions.AddToSelectionAction;
import com.renlerex.saf.plugins.selectionplugin.actions.RemoveFromSelectionAction;
import com.renlerex.saf.plugins.selectionplugin.actions.SetToSelectionAction;
import com.renlerex.saf.plugins.visualizationplugin.Visualizable;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationInterface;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationPlugin;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationTask;
import com.renlerex.saf.plugins.visualizationplugin.VisualizerInterface;
import com.renlerex.sai.pmi.IComponent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.SortedSet;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.vecmath.Color3f;

import org.jdesktop.swingx.treetable.AbstractMutableTreeTableNode;
import org.jdesktop.swingx.treetable.MutableTreeTableNode;
import org.jdesktop.swingx.treetable.TreeTableNode;

/**
 * A panel showing the results of a constraint.
 */
public class ConstraintResultsPanel extends ViewPanel {
    private static final long serialVersionUID = 1L;

    /**
     * Selection-basket action whose increment is the set of entities currently selected in the
     * results tree, so the inherited add logic works on tree rows instead of the 3D selection.
     */
    private static class AddComponentsToSelectionAction extends AddToSelectionAction {

        private static final long serialVersionUID = 1L;

        private final ConstraintTreeTable ruleTreeTable;

        private AddComponentsToSelectionAction(ConstraintTreeTable ruleTreeTable) {
            super(1);
            this.ruleTreeTable = ruleTreeTable;
        }

        @Override
        public Collection getIncrement() {
            // The increment is read again on every call, so it follows the tree selection at the
            // moment the action runs.
            return ruleTreeTable.getSelectedEntities();
        }

    }

    /**
     * Popup action that sets one decision state on the selected rows. Three instances exist
     * (accepted, rejected, undefined), and each one only changes items whose current state is in
     * its own statesToChange set.
     */
    private final class ApplyDecisionStateAction extends AbstractSafAction {

        private static final long serialVersionUID = 1L;

        private final DecisionState state;

        private Set<DecisionState> statesToChange;

        public ApplyDecisionStateAction(String nameKey, DecisionState state) {
            super(nameKey, CheckingPlugin.getInstance().getResources(), 1);
            this.state = state;
            this.putValue(AbstractSafAction.SMALL_ICON, state.getIcon());
            this.setEnabled(true);
            // statesToChange holds every decision option except INFORMATION and the target state.
            // Items already in the target state are left alone, so applying ACCEPTED twice reports
            // no change the second time and fires no event.
            statesToChange = new HashSet<DecisionState>();
            statesToChange.addAll(Arrays.asList(DecisionState.getDecisionStateOptions()));
            statesToChange.remove(DecisionState.INFORMATION);
            statesToChange.remove(state);
        }

        /** {@inheritDoc} */
        @Override
        public void performAction(ActionEvent e) {
            // Events and the model's modified flag are only produced when at least one leaf
            // actually changed, so pressing the action on rows that are already in the target
            // state does nothing visible.
            boolean modified = applyDecisionState(state, statesToChange);
            if (modified) {
                constraintTreeTable.repaint();
                Constraint constraint = getConstraint();

                if (constraint != null) {
                    // The constraint's model is marked modified before the event is fired, and the
                    // cast to ConstraintModel assumes a constraint's model is always of that type.
                    constraint.getModel().setModified();
                    CheckingPlugin
                            .getInstance()
                            .firePlugInStateChangedEvent(
                                new CheckingPluginStateChangedEvent(this, CheckingPlugin
                                    .getInstance(), (ConstraintModel) constraint.getModel(),
                                    CheckingPluginStateEventTypes.DECISION_CHANGED));
                }
            }
        }
    }

    /**
     * Replaces the current selection with the entities selected in the results tree, using the
     * same increment rule as the add and remove actions.
     */
    private class SetComponentsToSelectionAction extends SetToSelectionAction {

        private static final long serialVersionUID = 1L;

        private final ConstraintTreeTable ruleTreeTable;

        private SetComponentsToSelectionAction(ConstraintTreeTable ruleTreeTable) {
            super(1);
            this.ruleTreeTable = ruleTreeTable;
        }

        @Override
        public Collection getIncrement() {
            return ruleTreeTable.getSelectedEntities();
        }
    }

    /**
     * Removes the entities selected in the results tree from the current selection.
     */
    private class RemoveComponentsFromSelectionAction extends RemoveFromSelectionAction {

        private static final long serialVersionUID = 1L;

        private final ConstraintTreeTable ruleTreeTable;

        private RemoveComponentsFromSelectionAction(ConstraintTreeTable ruleTreeTable) {
            super(1);
            this.ruleTreeTable = ruleTreeTable;
        }

        @Override
        public Collection getIncrement() {
            return ruleTreeTable.getSelectedEntities();
        }
    }

    /**
     * Highlights the entities selected in the tree in pure red through the visualizer. Any
     * highlight left from an earlier run is reset first.
     */
    private class HighlightRejectedComponentAction extends AbstractSafAction {

        private class HighlightComponentsTask extends VisualizationTask {

            private final Collection entities;

            HighlightComponentsTask(Collection entities) {
                this.entities = entities;
            }

            @Override
            public void visualize(VisualizationInterface v) {
                // Resetting before highlighting makes the red highlight show only the latest
                // selection rather than adding to earlier highlights.
                v.resetHighlighted();
                v.setHighlighted(entities, redcf);
            }
        }

        private static final long serialVersionUID = 1L;

        /**
         * RGB components run from 0 to 1, so (1, 0, 0) is full red with no green or blue.
         */
        private Color3f redcf = new Color3f(1f, 0f, 0f);

        private final ConstraintTreeTable ruleTreeTable;

        public HighlightRejectedComponentAction(ConstraintTreeTable ruleTreeTable) {
            super("HighlightRejectedComponentAction.NAME",
                "HighlightRejectedComponentAction.SHORT_DESCRIPTION",
                "HighlightRejectedComponentAction.HIGHLIGHTREJECTED.ICON", CheckingPlugin
                        .getInstance().getResources(), 1);
            this.ruleTreeTable = ruleTreeTable;
        }

        private void doHighlight(Collection entities) {
            // An empty or null selection returns early, so the visualizer is not called and the
            // existing highlights stay as they are.
            if (entities == null || entities.size() == 0) {
                return;
            }
            VisualizerInterface vi = VisualizationPlugin.getInstance().getVisualizer();
            vi.visualize(new HighlightComponentsTask(entities));
        }

        @Override
        public void performAction(ActionEvent arg0) {
            doHighlight(ruleTreeTable.getSelectedEntities());
        }
    } // End of HighlightRejectedComponentAction

    /**
     * An action for zooming to the components selected in the results.
     */
    private static class ZoomRejectedComponentAction extends AbstractSafAction {

        private static final long serialVersionUID = 1L;

        private final ConstraintTreeTable ruleTreeTable;

        /**
         * Zooms to the components selected in the results tree by delegating to the table, which
         * owns the selection-to-entities mapping.
         */
        public ZoomRejectedComponentAction(ConstraintTreeTable ruleTreeTable) {
            super("ZoomRejectedComponentAction.NAME",
                "ZoomRejectedComponentAction.SHORT_DESCRIPTION",
                "ZoomRejectedComponentAction.ZOOMREJECTEDCOMPONENT.ICON", CheckingPlugin
                        .getInstance().getResources(), 1);
            this.ruleTreeTable = ruleTreeTable;
        }

        @Override
        public void performAction(ActionEvent event) {
            ruleTreeTable.zoomToSelectedComponents();
        }
    }

    /**
     * Shows the section box of the selected problems or components.
     */
    private static final class SectionAction extends AbstractSafAction {

        private static final long serialVersionUID = 1L;

        /*
         * Problems associated with the latest action
         */
        Collection<Problem> problems = Collections.emptySet();

        private final ConstraintTreeTable ruleTreeTable;

        public SectionAction(ConstraintTreeTable ruleTreeTable) {
            super("SectionAction", CheckingPlugin.getInstance().getResources(), 1);
            this.ruleTreeTable = ruleTreeTable;
        }

        @Override
        public void performAction(ActionEvent event) {
            // The box is built before the visualization is queued and then captured by the
            // anonymous Visualizable, so it must stay final and hold all its points by the time
            // visualize runs.
            final MinimumBox minimumBox = new MinimumBox();
            // The selected problems are stored in the problems field, and the worker reads them
            // later to decide whether the clip planes set here should survive a selection change.
            problems = ruleTreeTable.getSelectedUserObjects(false, Problem.class, true);
            // With no problems selected, the box is built from the selected entities. Otherwise
            // each problem lets the constraint add its own section box, and the final box is the
            // union of all of them.
            if (problems.isEmpty()) {
                minimumBox.add(ruleTreeTable.getSelectedEntities());
            } else {
                for (Iterator iterator = problems.iterator(); iterator.hasNext();) {
                    Problem problem = (Problem) iterator.next();
                    ruleTreeTable.getConstraint().addSectionBox(problem, minimumBox);
                }
            }
            // The visualization resets default colours and visibility, makes the clip planes
            // visible and clips the scene to the collected box.
            VisualizationPlugin.getInstance().visualize(new Visualizable() {

                @Override
                public void visualize(VisualizationInterface v) {
                    v.resetDefaultColorsAndVisibility();
                    final ModelClipNode clipNode =
                            Java3dPlugin.getInstance().getSceneModel().getModelClipNode();
                    clipNode.setPlanesVisible(true);
                    clipNode.clipWithBoundary(minimumBox);
                }
            });
        }

        /**
         * Returns the live field rather than a copy, so clearing the result, as the worker does,
         * also clears what this action remembers.
         */
        private Collection<Problem> getProblems() {
            return problems;
        }
    }

    /**
     * Switches the worker to the automatic navigation task and triggers a new pass. With that task
     * a selection that resolves to one issue with a saved visualization shows that viewpoint.
     */
    private final class AutomaticVisualizationAction extends AbstractSafAction {

        private static final long serialVersionUID = 1L;

        private final VisualizationWorker visualizationWorker;

        public AutomaticVisualizationAction(VisualizationWorker visualizationWorker) {
            super("ConstraintResultsPanel.AutomaticVisualizationAction", CheckingPlugin
                    .getInstance().getResources(), 1);
            this.visualizationWorker = visualizationWorker;
        }

        /** {@inheritDoc} */
        @Override
        public void performAction(ActionEvent event) {
            // Switching the task makes the next visualize() differ from the previous run, so it is
            // not skipped. It runs on the worker thread.
            visualizationWorker.activeTask = visualizationWorker.VISUALIZATION_TASK;
            // visualizeSelected interrupts any running pass and notifies the worker, so the change
            // of task takes effect at once.
            visualizeSelected();
        }

    }

    /**
     * Switches the worker to the normal task, which hides spaces, draws other unselected entities
     * transparent and highlights the selected ones, and then triggers a pass.
     */
    private final class TransparentVisualizationAction extends AbstractSafAction {

        private static final long serialVersionUID = 1L;

        private final VisualizationWorker visualizationWorker;

        public TransparentVisualizationAction(VisualizationWorker visualizationWorker) {
            super("ConstraintResultsPanel.TransparentVisualizationAction", CheckingPlugin
                    .getInstance().getResources(), 1);
            this.visualizationWorker = visualizationWorker;
        }

        /** {@inheritDoc} */
        @Override
        public void performAction(ActionEvent event) {
            // Because the task object differs from the one used in the last pass, the worker's
            // "selection unchanged" check does not skip the next run.
            visualizationWorker.activeTask = visualizationWorker.NORMAL_VISUALIZATION_TASK;
            visualizeSelected();
        }

    }

    /**
     * Turns visualization off by clearing the worker's active task. It does not trigger a pass, so
     * the scene keeps whatever was last shown.
     */
    private static final class NoVisualizationAction extends AbstractSafAction {

        private static final long serialVersionUID = 1L;

        private final VisualizationWorker visualizationWorker;

        public NoVisualizationAction(VisualizationWorker visualizationWorker) {
            super("ConstraintResultsPanel.NoVisualizationAction", CheckingPlugin.getInstance()
                    .getResources(), 1);
            this.visualizationWorker = visualizationWorker;
        }

        /** {@inheritDoc} */
        @Override
        public void performAction(ActionEvent event) {
            // With a null task, visualizeIssuesAndComponents skips drawing and the
            // single-viewpoint path needs the automatic task, yet the worker still walks the
            // selected rows and marks visited problems as read.
            visualizationWorker.activeTask = null;
        }

    }

    /**
     * Removes the viewpoints and coordination from the selected issues. For grouped issues it asks
     * whether to unlink only the selected ones or to clear the whole group. A new instance is
     * built for each popup menu, so it holds the selection from the moment the menu opened.
     */
    private static final class RemoveSlidesAction extends AbstractSafAction {

        /**
         * Choices shown as dialog buttons. The two arrays fix which choices each dialog shows and
         * in what order, and the index the dialog returns is read back against those arrays.
         */
        private enum RemoveOptions {
            UnlinkSelected, RemoveAll, UnlinkAllSelected;

            static RemoveOptions[] SINGULAR_OPTIONS;
            static RemoveOptions[] PLULAR_OPTIONS;

            static {
                // SINGULAR_OPTIONS lists the constants in declaration order, so an index into it
                // also selects the same constant from values().
                SINGULAR_OPTIONS = new RemoveOptions[] { UnlinkSelected, RemoveAll };
                PLULAR_OPTIONS = new RemoveOptions[] { UnlinkAllSelected, RemoveAll };
            }

            /** {@inheritDoc} */
            @Override
            public String toString() {
                // JOptionPane labels option buttons with each object's toString, so this gives the
                // localized text for each button.
                return CheckingPlugin.getInstance().getString(
                    "ConstraintResultsPanel.RemoveSlidesAction.RemoveOptions." + this.name());
            }
        }

        private static final long serialVersionUID = 1L;

        private final ConstraintTreeTable ruleTreeTable;

        /**
         * Only chooses the singular or plural name and description keys in the constructor. The
         * actual branch in performAction depends on how many psis were selected.
         */
        private boolean multipleSelectedPsis;

        private ArrayList<ProblemStateInterface> selectedPsis;

        public RemoveSlidesAction(ConstraintTreeTable ruleTreeTable, boolean multipleSelectedPsis) {
            super(multipleSelectedPsis ? "RemoveSlidesAction.MULTIPLE.NAME"
                : "RemoveSlidesAction.SINGLE.NAME",
                multipleSelectedPsis ? "RemoveSlidesAction.MULTIPLE.SHORT_DESCRIPTION"
                    : "RemoveSlidesAction.SINGLE.SHORT_DESCRIPTION", null, CheckingPlugin
                        .getInstance().getResources(), 1);
            this.ruleTreeTable = ruleTreeTable;
            this.multipleSelectedPsis = multipleSelectedPsis;
            // The selection is copied into the action when it is built, so later changes to the
            // tree selection do not change which psis this instance handles.
            this.selectedPsis = ruleTreeTable.getSelectedPsis(false);
            this.setEnabled(true);
        }

        /**
         * Remove view points and coordination information from the selected items. Items that have
         * several view points should be dealt with care so as to not damage view points but instead
         * unrelate the items.
         */
        @Override
        public void performAction(ActionEvent e) {
            // One selected psi takes the single path, which may ask about its group, and several
            // take the multiple path. With none selected, only the clearing of the details panel
            // and the repaint below run.
            if (selectedPsis.size() == 1) {
                removeViewPointFromSinglePsi(selectedPsis.get(0));
            } else if (selectedPsis.size() > 1) {
                removeViewPointsFromMultiplePsis();
            }
            // The issue details panel is cleared after any removal, so it does not keep showing
            // viewpoints that may just have been removed.
            PresentationPlugin.getInstance().getIssueDetailsView().getIssueDetailsViewPanel()
                    .setProblemStateInterfaces(null);
            ruleTreeTable.repaint();
        }

        /**
         * Splits the selection into group parents and ungrouped issues, then asks either a plain
         * confirmation, when no groups are involved, or an unlink-or-remove-all choice.
         */
        private void removeViewPointsFromMultiplePsis() {
            Collection<ProblemStateInterface> issuesWithoutGroups =
                    new ArrayList<ProblemStateInterface>();
            Collection<ProblemStateInterface> parents = getPsiParents(selectedPsis,
                issuesWithoutGroups);

            ResourceBundle res = CheckingPlugin.getInstance().getResources();
            // When no selected psi belongs to a group, a single OK from the user clears every
            // selected psi, since none of them shares viewpoints with another issue.
            if (parents.isEmpty()) {
                // No groups found -> just ask if removing the view points is okay.
                final int answer =
                        JOptionPane.showConfirmDialog(ruleTreeTable, createHtmlDocWithLimitedWidth(
                            200, res.getString(
                                "ConstraintResultsPanel.RemoveSlidesAction.RemoveViewPoints")), "",
                            JOptionPane.OK_CANCEL_OPTION);
                // OK_OPTION and YES_OPTION have the same value in JOptionPane, so this compares
                // the OK button of an OK/Cancel dialog.
                if (answer == JOptionPane.YES_OPTION) {
                    removeViewPointsFromSelected();
                }
            } else if (parents.size() >= 1) {
                // showOptionDialog returns the index of the chosen button in the options array, or
                // -1 when the dialog is closed, so the answer is checked and then read back
                // through PLULAR_OPTIONS.
                int answer =
                        JOptionPane.showOptionDialog(ruleTreeTable, createHtmlDocWithLimitedWidth(
                            200, res.getString(
                                "ConstraintResultsPanel.RemoveSlidesAction.RemoveViewPoints")), "",
                            JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null,
                            RemoveOptions.PLULAR_OPTIONS,
                            RemoveOptions.UnlinkSelected);
                if (answer >= 0) {
                    RemoveOptions option = RemoveOptions.PLULAR_OPTIONS[answer];
                    removeViewPoints(option, parents, issuesWithoutGroups);
                }
            }
        }

        /**
         * RemoveAll first clears every group parent and then falls through to the unlink loop, so
         * it does everything UnlinkAllSelected does plus the parents. UnlinkSelected is not
         * handled here and does nothing.
         */
        private void removeViewPoints(RemoveOptions option,
                Collection<ProblemStateInterface> parents,
                Collection<ProblemStateInterface> issuesWithoutGroups) {
            switch (option) {
            case RemoveAll:
                for (ProblemStateInterface psi : parents) {
                    removeViewPointsAndCoordination(psi);
                }
                // fall through
            case UnlinkAllSelected:
                // For each selected psi, one with no related problems is sent through the single
                // path, which may clear it directly or ask, and one with related problems is
                // unlinked from its group.
                for (ProblemStateInterface psi : selectedPsis) {
                    Collection<ProblemStateInterface> allRelated =
                            Problem.getAllRelatedProblems(psi, false);
                    if (allRelated.isEmpty()) {
                        removeViewPointFromSinglePsi(psi);
                    } else {
                        unrelatePsiFromGroup(psi, allRelated);
                    }
                }

                // Ungrouped issues are also passed through the single path so that their own
                // viewpoints are cleared.
                for (ProblemStateInterface psi : issuesWithoutGroups) {
                    removeViewPointFromSinglePsi(psi);
                }
                break;
            default:
                break;
            }
        }

        /**
         * Removes view points from a single psi or from its parent issue. If the psi is not
         * contained in an issue, it will only remove any view points and coordination information
         * from the psi in question. If the psi is contained in an issue, the psi may be removed
         * from the parent, assuming the user wants to.
         * <p>
         * If the selected psi or its parent issue has several other view points, the user will be
         * asked if all the other view points should be removed as well. If the answer is no, the
         * selected item will be unrelated from any group of several.
         */
        private void removeViewPointFromSinglePsi(ProblemStateInterface psi) {
            ResourceBundle res = CheckingPlugin.getInstance().getResources();
            // The result decides the branch: a set that holds only psi itself is cleared without
            // asking, a larger set brings up the unlink-or-remove-all dialog, and any other result
            // does nothing.
            Collection<ProblemStateInterface> allRelated = Problem.getAllRelatedProblems(psi);
            // Single non-grouped issue -> just remove viewpoints without asking
            if (allRelated.size() == 1 && allRelated.contains(psi)) {
                // An issue that is related to nothing but itself shares no viewpoints, so clearing
                // it cannot affect another issue and no confirmation is needed.
                removeViewPointsAndCoordination(psi);
            } else if (allRelated.size() > 1) {
                // Related to several items
                int answer =
                        JOptionPane.showOptionDialog(ruleTreeTable, createHtmlDocWithLimitedWidth(
                            200, res
                                    .getString("ConstraintResultsPanel.RemoveSlidesAction.LinkedProblems")),
                            "", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null,
                            RemoveOptions.SINGULAR_OPTIONS, RemoveOptions.UnlinkSelected);

                // A closed dialog returns -1 and is ignored. Index 0 maps to UnlinkSelected and 1
                // to RemoveAll, because SINGULAR_OPTIONS follows the enum's declaration order.
                if (answer >= 0) {
                    switch (RemoveOptions.values()[answer]) {
                    case RemoveAll:
                        removeViewPointsFromAllRelated(psi, allRelated);
                        break;
                    case UnlinkSelected:
                        unrelatePsiFromGroup(psi, allRelated);
                        break;
                    default:
                        break;
                    }
                }
            }
        }

        /**
         * Removes view points from all selected.
         */
        private void removeViewPointsFromSelected() {
            for (ProblemStateInterface psi : selectedPsis) {
                removeViewPointsAndCoordination(psi);
            }
        }

        /**
         * Removes a psi from its group. If the psi has a parent issue, it is only unrelated from
         * that parent. If the psi is itself the parent of the group, the first of its related
         * issues takes over its coordination and view points and becomes the new parent of the
         * rest, and the view points of the psi are removed.
         * 
         * @param psi the psi to remove from the group.
         * @param allRelated a collection of all the things psi is related to.
         */
        private void unrelatePsiFromGroup(ProblemStateInterface psi,
                Collection<ProblemStateInterface> allRelated) {
            // A psi that has a parent issue is a child in the group, so only its link to that
            // parent is removed and the other children stay grouped.
            ProblemStateInterface parent = Problem.getParentIssue(psi);
            if (parent != null) {
                ((Item) parent).unrelate(RelatedProblems.class, (Item) psi);
            } else {
                // The passed collection is changed in place: psi is removed here and the new
                // coordinator is removed below. Callers should not rely on its contents
                // afterwards.
                allRelated.remove(psi);

                for (ProblemStateInterface related : allRelated) {
                    ((Item) psi).unrelate(RelatedProblems.class, (Item) related);
                }

                // Requires at least one related item besides psi, because next() on an empty
                // iterator throws NoSuchElementException. The single-psi caller only gets here
                // when more than one item is related.
                ProblemStateInterface first = allRelated.iterator().next();
                allRelated.remove(first);
                // Make the first one the coordinating issue
                List<ProblemStateInterface> firstList = Arrays.asList(first);
                // Coordination and viewpoints are copied to the successor before psi's own are
                // cleared at the end, so the group keeps its viewpoints under its new parent.
                Problem.propagateCoordination(firstList, psi.getCoordination());
                Problem.propagateIssueViewpoins(firstList, psi.getIssueViewpoint(),
                    psi.getIssueViewpoints());
                // The remaining members are relinked under the successor. For example, if psi led
                // a group {psi, A, B}, then A becomes the parent and B is related to A.
                for (final ProblemStateInterface item : allRelated) {
                    ((Item) first).relate(RelatedProblems.class, (Item) item);
                }
                // Clearing psi last also fires ALL_VIEWPOINTS_REMOVED for psi, after the group has
                // been rebuilt without it.
                removeViewPointsAndCoordination(psi);
            }
        }

        /**
         * Breaks up the whole group around psi and clears the viewpoints of its parent. The parent
         * is psi's parent issue or, when psi leads the group itself, psi.
         */
        private void removeViewPointsFromAllRelated(ProblemStateInterface psi,
                Collection<ProblemStateInterface> allRelated) {
            ProblemStateInterface parent = Problem.getParentIssue(psi);
            if (parent == null && Problem.isParentIssue(psi)) {
                parent = psi; // psi is parent
            }

            if (parent != null) {
                // Every related item is unlinked from the parent before the parent's viewpoints
                // are cleared. If neither psi nor a parent leads a group, nothing is changed.
                for (ProblemStateInterface related : allRelated) {
                    ((Item) parent).unrelate(RelatedProblems.class, (Item) related);
                }
                removeViewPointsAndCoordination(parent);
            }
        }

        private void removeViewPointsAndCoordination(ProblemStateInterface psi) {
            // Remove view points from psi
            List<IssueViewpoint> vps = Collections.emptyList();
            // Setting an empty list together with a null current viewpoint and a null coordination
            // leaves psi with no viewpoint state at all.
            psi.setIssueViewpoints(vps);
            psi.setIssueViewpoint(null);
            psi.setCoordination(null);
            // psi is the event source, so listeners can tell which issue lost its viewpoints.
            CheckingPlugin.getInstance().firePlugInStateChangedEvent(
                new CheckingPluginStateChangedEvent(psi, CheckingPlugin.getInstance(),
                        CheckingPluginStateEventTypes.ALL_VIEWPOINTS_REMOVED));
        }
    }

    /**
     * Opens the issue details view for the selected issue. In new-viewpoint mode it first checks
     * and possibly changes the grouping of the selection, then creates or updates a viewpoint, and
     * it always shows a group's parent rather than a child.
     */
    private final class ResultDetailsAction extends AbstractSafAction {

        private static final long serialVersionUID = 1L;

        private final ConstraintTreeTable ruleTreeTable;

        /**
         * True for the add-viewpoint instance and false for the details-only instance. It selects
         * the resource keys and the branch taken in performAction.
         */
        private final boolean createNewViewPoint;

        public ResultDetailsAction(ConstraintTreeTable constraintTreeTable,
                boolean createNewViewPoint) {
            super(createNewViewPoint ? "ResultDetailsAction.New.NAME"
                : "ResultDetailsAction.NAME", createNewViewPoint ? "ResultDetailsAction.New.SHORT_DESCRIPTION"
                : "ResultDetailsAction.SHORT_DESCRIPTION", createNewViewPoint ? "ResultDetailsAction.New.ICON"
                : "ResultDetailsAction.ICON",

            CheckingPlugin.getInstance().getResources(), 1);
            this.ruleTreeTable = constraintTreeTable;
            this.createNewViewPoint = createNewViewPoint;
        }

        @Override
        public void performAction(ActionEvent event) {
            // psi may be null here; the details panel is only updated at the end when a psi was
            // found.
            ProblemStateInterface psi =
                    ruleTreeTable.getSingleSelectedProblemStateInterface(true);
            Collection<ProblemStateInterface> selectedPsis = ruleTreeTable.getSelectedPsis(false);

            if (createNewViewPoint) {
                // A false answer means the user was told the selection cannot get a shared
                // viewpoint, or was asked to group it first, so the panel is refreshed and no
                // viewpoint is created in this run.
                if (!okToContinue(psi, selectedPsis)) {
                    PresentationPlugin.getInstance().getIssueDetailsView().getIssueDetailsViewPanel()
                            .refreshUIWithSamePsis();
                    return;
                }
                showIssueDetailsView();
                createViewPointIfNeeded(psi);
            } else {
                showIssueDetailsView();
                // In details-only mode a grouped child is replaced by its parent issue, since the
                // group's viewpoints live on the parent.
                ProblemStateInterface parentIssue = Issue.getParentIssue(psi);
                psi = parentIssue == null ? psi : parentIssue;
            }

            if (psi != null) {
                // If any selected psi belongs to a group, the first parent found is shown, so
                // every grouped item opens the same details.
                Collection<ProblemStateInterface> parents = getPsiParents(selectedPsis, null);
                if (!parents.isEmpty()) {
                    // Grouped items will show the same issue details
                    psi = parents.iterator().next();
                    // The selection is cleared here so it no longer stands for the grouped psis;
                    // only psi reaches the details panel.
                    selectedPsis = Collections.emptyList();
                }
                // The details panel gets exactly one psi, either the selected issue or its group
                // parent.
                ProblemStateInterface[] psis = { psi };
                PresentationPlugin.getInstance().getIssueDetailsView().getIssueDetailsViewPanel()
                        .setProblemStateInterfaces(psis);
            }
        }

        private void showIssueDetailsView() {
            IssueDetailsView view = PresentationPlugin.getInstance().getIssueDetailsView();
            if (!view.isVisible()) {
                view.setVisible(true);
            }
        }

        /**
         * The viewpoint is stored on the group's parent when psi is grouped, so all children share
         * it.
         */
        private void createViewPointIfNeeded(ProblemStateInterface psi) {
            // If the selected issue is grouped the viewpoint is added to the
            // issue that coordinates the group.
            ProblemStateInterface pp = Problem.getParentIssue(psi);
            if (pp != null) {
                psi = pp;
            }

            // A current viewpoint that has no snapshot is updated in place and keeps its
            // coordination; if there is no viewpoint, or the current one has a snapshot, a new
            // viewpoint built from the current model becomes psi's current one.
            IssueViewpoint ivp = psi.getIssueViewpoint();
            // If the selected issue has an existing viewpoint with no snapshot
            // just update it -> reuse existing group/coordination that the
            // viewpoint uses.
            if (ivp != null && !ivp.hasSnapshot()) {
                ivp.update(ProductModelHandlingPlugin.getInstance().getCurrentModel());
            } else {
                // Create a new viewpoint, it is the latest.
                ivp = new IssueViewpoint();
                ivp.update(ProductModelHandlingPlugin.getInstance().getCurrentModel());
                psi.setIssueViewpoint(ivp);
            }

            // First viewpoint of the issue
            if (psi.getIssueViewpoints().size() == 1) {
                // Set the time of the last update.
                psi.getCoordination().setTimeStamp(new Date().getTime());
                // Set undefined decisions to rejected.
                HashSet<DecisionState> statesToChange = new HashSet<DecisionState>();
                // Applies to the selected rows, not only to psi: selected items still UNDEFINED
                // become REJECTED, while ACCEPTED, REJECTED and other states stay as they are.
                statesToChange.add(DecisionState.UNDEFINED);
                // Runs only when the issue has exactly one viewpoint, which marks its first
                // viewpoint. A second viewpoint leaves the decisions unchanged.
                boolean modified =
                        ConstraintResultsPanel.this.applyDecisionState(DecisionState.REJECTED,
                            statesToChange);
                if (modified) {
                    constraintTreeTable.repaint();
                    Constraint constraint = ConstraintResultsPanel.this.getConstraint();

                    if (constraint != null) {
                        constraint.getModel().setModified();
                        CheckingPlugin
                                .getInstance()
                                .firePlugInStateChangedEvent(
                                    new CheckingPluginStateChangedEvent(this, CheckingPlugin
                                            .getInstance(), (ConstraintModel) constraint.getModel(),
                                            CheckingPluginStateEventTypes.DECISION_CHANGED));
                    }
                }
            }
            // The repaint happens whether or not decisions changed, so new viewpoint markers show
            // in the tree.
            ruleTreeTable.repaint();
        }

        /**
         * Checks the current selection with respect to the contained view points - and check with
         * user what action should be taken.
         * 
         * @param psi the single selected psi.
         * @param selectedPsis the current selection to act upon.
         * @return true if it is okay to continue with the action, false otherwise.
         */
        private boolean okToContinue(ProblemStateInterface psi,
                Collection<ProblemStateInterface> selectedPsis) {
            // The checks below decide, from how the selected psis are grouped and whether their
            // viewpoints have snapshots, whether one shared viewpoint can be created. A selection
            // of zero or one psi needs no check.
            if (selectedPsis.size() <= 1) {
                return true; // Not multiple slides selected
            }

            Collection<ProblemStateInterface> issuesWithoutGroups =
                    new ArrayList<ProblemStateInterface>();
            Collection<ProblemStateInterface> parents =
                    getPsiParents(selectedPsis, issuesWithoutGroups);
            // Only ungrouped issues whose current viewpoint has a snapshot count as having a
            // viewpoint; grouped psis are judged through their parents.
            Collection<ProblemStateInterface> issuesWithoutGroupsWithViewpoints =
                    getIssuesWithViewpoints(issuesWithoutGroups);
            // With no groups and no snapshot viewpoints, every other selected psi is silently
            // related to the single selected psi, which becomes the parent of the new group.
            if (parents.isEmpty() && issuesWithoutGroupsWithViewpoints.isEmpty()) {
                // Only psis without view points are selected
                relateToSelectedPsis((Item) psi, selectedPsis);
                return true;
            } else if (parents.isEmpty() && !issuesWithoutGroups.isEmpty()
                    && issuesWithoutGroupsWithViewpoints.size() == 1) {
                // If exactly one of the selected issues has a viewpoint, ask to
                // create a new group with that issue as the parent.
                ProblemStateInterface parent = issuesWithoutGroupsWithViewpoints.iterator().next();
                // Example: three ungrouped issues are selected and only B has a snapshot
                // viewpoint, so the user is asked to group A and C under B. The action stops
                // either way and must be run again after grouping.
                askIfUserWantsToCreateGroup(parent, issuesWithoutGroups,
                    "ResultDetailsAction.CREATE_NEW_GROUP");
                // Returning false stops the action after the question, even if the user agreed to
                // group.
                return false; // Do not continue. Must create group to continue
            } else if (parents.size() == 1 && issuesWithoutGroups.isEmpty()) {
                // All childs selected and only one group has been found
                return true;
            } else if (parents.size() > 1) {
                // More than one group found
                showCannotAddSlidesMessage("ResultDetailsAction.MANY_GROUPS_NO_VIEWPOINT");
                return false;
            } else if (parents.size() == 1 && !issuesWithoutGroups.isEmpty()) {
                // One group and one issue selected
                askIfUserWantsToCreateGroup(parents.iterator().next(), issuesWithoutGroups,
                    "ResultDetailsAction.ADD_TO_EXISTING_GROUP");
                return false; // Do not continue. Must add to group to continue.
            } else if (!issuesWithoutGroups.isEmpty()
                    && issuesWithoutGroupsWithViewpoints.size() >= 1) {
                // Several ungrouped issues already have snapshot viewpoints and cannot be merged,
                // so the user is only informed.
                showCannotAddSlidesMessage("ResultDetailsAction.MANY_VIEWPOINTS_NO_LINKING");
            }
            // Any combination not matched above, including this one, ends the action without
            // creating a viewpoint.
            return false; // Stop by default. Better safe than sorry.
        }

        private void showCannotAddSlidesMessage(String key) {
            String text = CheckingPlugin.getInstance().getString(key);
            text = createHtmlDocWithLimitedWidth(200, text);
            JOptionPane.showMessageDialog(ruleTreeTable, text, "", JOptionPane.INFORMATION_MESSAGE);
        }

        /**
         * On OK, every child except the parent itself is related to the parent and the tree is
         * repainted. Cancel leaves the grouping unchanged.
         */
        private void askIfUserWantsToCreateGroup(ProblemStateInterface parent,
                Collection<ProblemStateInterface> children, String msgKey) {
            String text = CheckingPlugin.getInstance().getString(msgKey);
            text = createHtmlDocWithLimitedWidth(200, text);
            int answer =
                    JOptionPane.showConfirmDialog(ruleTreeTable, text, "",
                        JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (answer == JOptionPane.YES_OPTION) {
                relateToSelectedPsis((Item) parent, children);
                ruleTreeTable.repaint();
            }
        }

        private Collection<ProblemStateInterface> getIssuesWithViewpoints(
                Collection<ProblemStateInterface> psis) {
            Collection<ProblemStateInterface> issues = new ArrayList<ProblemStateInterface>();
            for (ProblemStateInterface psi : psis) {
                IssueViewpoint vp = psi.getIssueViewpoint();
                // A viewpoint without a snapshot is not counted, which matches
                // createViewPointIfNeeded updating such viewpoints in place.
                if (vp != null && vp.getSnapshot() != null) {
                    issues.add(psi);
                }
            }
            return issues;
        }

        private void relateToSelectedPsis(Item parentItem, Collection<?> selectedItems) {
            for (Object item : selectedItems) {
                // Compared by reference so the parent, which may be in the selection, is never
                // related to itself.
                if (item != parentItem) {
                    parentItem.relate(RelatedProblems.class, (Item) item);
                }
            }
        }
    }

    /**
     * Marks the selected problems as unread again. The worker sets problems read when their rows
     * are visited during a visualization pass.
     */
    private static final class MarkUnhandledAction extends AbstractSafAction {

        private static final long serialVersionUID = 1L;

        private final ConstraintTreeTable ruleTreeTable;

        public MarkUnhandledAction(ConstraintTreeTable ruleTreeTable) {
            super("ConstraintResultsPanel.MarkUnhandledAction", CheckingPlugin.getInstance()
                    .getResources(), 0);
            this.ruleTreeTable = ruleTreeTable;
        }

        @Override
        public void performAction(ActionEvent e) {
            // Non-psi objects in the returned collection are skipped by the instanceof check
            // below.
            Collection selected = ruleTreeTable.getSelectedPsis(false);
            for (Iterator iter = selected.iterator(); iter.hasNext();) {
                Object obj = iter.next();
                if (obj instanceof ProblemStateInterface) {
                    ProblemStateInterface psi = (ProblemStateInterface) obj;
                    psi.setReadState(false);
                }
            }
            ruleTreeTable.repaint();
        }
    }

    /**
     * An action for visualizing and zooming to the saved viewpoint of the currently selected
     * problem.
     */
    private static final class ZoomToViewpointAction extends AbstractSafAction {

        private static final long serialVersionUID = 1L;

        private final ConstraintTreeTable ruleTreeTable;

        public ZoomToViewpointAction(ConstraintTreeTable ruleTreeTable) {
            super("ZoomToViewpointAction.NAME", "ZoomToViewpointAction.SHORT_DESCRIPTION",
                "ZoomToViewpointAction.ICON", CheckingPlugin.getInstance().getResources(), 1);
            this.ruleTreeTable = ruleTreeTable;
        }

        @Override
        public void performAction(ActionEvent event) {
            ruleTreeTable.zoomToSelectedViewpoint();
        }
    }

    /**
     * Hyperlink submenu for the tree selection. It is always enabled and offers every Item
     * selected in the tree together with the panel's fixed filter list.
     */
    private class ResultsHyperlinkMenu extends AbstractHyperlinkMenu {

        private static final long serialVersionUID = 1L;

        /**
         * @return true if the hyperlink menu should be enable, false otherwise.
         */
        @Override
        protected boolean isValidSelection() {
            return true;
        }

        @Override
        protected Collection<Item> getSelectedItems() {
            // Only user objects that are Items are passed on, so categories or other node types
            // that are not Items are left out.
            return constraintTreeTable.getSelectedUserObjects(false, Item.class, false);
        }

        @Override
        protected Collection<HyperlinkFilter<Item>> getSelectedFilters() {
            return fixedFilterList;
        }
    }

    /**
     * Turns off both component filters and reapplies, so only the issue-state filter, if one is
     * set, still limits the tree.
     */
    private class NoFilteringAction extends AbstractSafAction {
        private static final long serialVersionUID = 1L;

        NoFilteringAction() {
            super("NoFilteringAction", CheckingPlugin.getInstance().getResources(), 0);
        }

        @Override
        public void performAction(ActionEvent e) {
            // Clearing the planes and the selection snapshot, not just disabling the filters,
            // means an old snapshot cannot come back if a filter is later enabled without update.
            ClipFilter.INSTANCE.removePlanes();
            ClipFilter.INSTANCE.setEnabled(false);
            InSelectionFilter.INSTANCE.selection.clear();
            InSelectionFilter.INSTANCE.setEnabled(false);
            applyFilter();
        }

    }

    /**
     * Filters the tree by the selection basket. The requireAll instance keeps problems whose
     * non-information components are all in the basket; the other keeps problems with at least one
     * of them in the basket.
     */
    private final class FilterWithSelectionAction extends AbstractSafAction {
        private static final long serialVersionUID = 1L;
        private final boolean requireAll;

        private FilterWithSelectionAction(boolean requireAll) {
            super(requireAll ? "FilterWithSelectionAction" :
                "FilterWithSomeSelectionAction", CheckingPlugin
                    .getInstance().getResources(), 0);
            this.requireAll = requireAll;
        }

        @Override
        public void performAction(ActionEvent e) {
            // update copies the current basket. The warning for an empty basket is only
            // informative, because the filter is enabled below either way.
            if (!InSelectionFilter.INSTANCE.update()) {
                final String message = CheckingPlugin.getInstance()
                        .getString(
                            "FilterWithSelectionAction.SelectionBasketIsEmpty.Message");
                final String title = CheckingPlugin
                        .getInstance().getString("FilterWithSelectionAction.SelectionBasketIsEmpty.Title");
                JOptionPane.showMessageDialog(ConstraintResultsPanel.this, message, title,
                    JOptionPane.WARNING_MESSAGE);
            }
            InSelectionFilter.INSTANCE.setEnabled(true);
            // The singleton is shared by both instances, so this flag has to be set on every run
            // to choose between all and some.
            InSelectionFilter.INSTANCE.requireAllComponents = requireAll;
            // Only one component filter is active at a time; choosing the selection filter turns
            // off clip filtering.
            ClipFilter.INSTANCE.setEnabled(false);
            applyFilter();
        }
    }

    /**
     * Filters the tree so that only results whose components are not clipped by the current
     * section planes remain. It turns off the selection filter.
     */
    private final class FilterWithSectioningAction extends AbstractSafAction {
        private static final long serialVersionUID = 1L;

        private FilterWithSectioningAction() {
            super("FilterWithSectioningAction", CheckingPlugin.getInstance().getResources(), 0);
        }

        @Override
        public void performAction(ActionEvent e) {
            // update copies the planes currently active in the scene. With none, the user is
            // warned, but the filter is still enabled.
            if (!ClipFilter.INSTANCE.update()) {
                final String message = CheckingPlugin.getInstance()
                        .getString("FilterWithSectioningAction.NoSectionPlanes.Message");
                final String title = CheckingPlugin
                        .getInstance().getString("FilterWithSectioningAction.NoSectionPlanes.Title");
                JOptionPane.showMessageDialog(ConstraintResultsPanel.this, message, title,
                    JOptionPane.WARNING_MESSAGE);
            }
            ClipFilter.INSTANCE.setEnabled(true);
            InSelectionFilter.INSTANCE.setEnabled(false);
            applyFilter();
        }
    }

    /**
     * Component filter that rejects components clipped away by the section planes captured at the
     * last update. It is a singleton used by the filter actions, but the worker also builds
     * private instances of it.
     */
    private static final class ClipFilter extends ComponentFilter {
        private static final ClipFilter INSTANCE = new ClipFilter();

        /**
         * A copy of the planes taken at the last update; the scene's clip planes can change later
         * without affecting this filter until update is called again.
         */
        private ClipPlane[] planes = new ClipPlane[0];

        private ClipFilter() {
            super(false);
        }

        /**
         * Removes the planes this filter uses, this will make this filter accept everything when
         * enabled, i.e. this method effectively disables the filter, but all new updates will
         * retract the effect until this method is called.
         */
        private void removePlanes() {
            planes = new ClipPlane[0];
        }

        /**
         * Collects all active clip planes from the model. Returns false if none is active, since
         * the filter will always accept then.
         */
        public boolean update() {
            ModelClipNode modelClipNode =
                    Java3dPlugin.getInstance().getSceneModel().getModelClipNode();

            ArrayList<ClipPlane> list = new ArrayList<ClipPlane>();
            // Planes are read fresh from the scene's clip node each time, so enabling the filter
            // follows the current sectioning.
            modelClipNode.getPlanes(list);
            planes = list.toArray(new ClipPlane[list.size()]);
            return planes.length > 0;
        }

        @Override
        protected boolean acceptComponent(IComponent component) {
            // A component is accepted when it is not clipped by any stored plane.
            return !ModelClipNode.isClippedComponent(component, planes);
        }

    }

    /**
     * Component filter that accepts components contained in a copy of the selection basket.
     * requireAllComponents is reset by FilterWithSelectionAction before each use.
     */
    static class InSelectionFilter extends ComponentFilter {

        private InSelectionFilter(boolean requireAll) {
            super(requireAll);
        }

        /**
         * The singleton starts with requireAll true, which FilterWithSelectionAction changes
         * according to which action was used.
         */
        static final InSelectionFilter INSTANCE = new InSelectionFilter(true);

        private final HashSet<IComponent> selection = new HashSet<IComponent>();

        private boolean update() {
            selection.clear();
            // A copy of the selection is taken, so later basket changes do not affect the filter
            // until update is called again.
            selection.addAll(SelectionPlugin.getInstance().getSelection());
            return !selection.isEmpty();
        }

        @Override
        protected boolean acceptComponent(IComponent component) {
            return selection.contains(component);
        }
    }

    /**
     * Combined filter that the tree table and the worker share. An item passes only when the
     * optional issue-state filter and both component filters all accept it.
     */
    final class IssueStateAndClipFilter implements ItemFilter {
        /**
         * Set by applyFilters. A null value skips the issue-state check.
         */
        private ItemFilter issueStateFilter = null;

        @Override
        public boolean accept(Object item) {
            // A disabled component filter accepts everything, so with both disabled only the
            // issue-state filter can reject an item.
            boolean status =
                    (issueStateFilter == null || issueStateFilter.accept(item)) &&
                            ClipFilter.INSTANCE.accept(item) &&
                            InSelectionFilter.INSTANCE.accept(item);
            return status;
        }

    }

    /**
     * Base filter that turns tree items of several kinds into component checks, recursing through
     * containers until acceptComponent decides for single components.
     */
    private abstract static class ComponentFilter implements ItemFilter {
        /**
         * Only used for problems; information nodes, systems and categories always take the
         * any-member rule.
         */
        boolean requireAllComponents;

        ComponentFilter(boolean requireAllComponents) {
            this.requireAllComponents = requireAllComponents;
        }

        /**
         * Starts as false, so a new filter accepts everything until setEnabled(true) is called.
         */
        private boolean enabled;

        protected void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        protected boolean isEnabled() {
            return enabled;
        }

        @Override
        public boolean accept(Object item) {
            if (!enabled) {
                return true; // accept everything when disabled
            }

            // Information nodes pass when at least one of their child nodes is accepted, so one
            // visible component keeps the node.
            if (item instanceof InformationComponentsTreeTableNode) {
                InformationComponentsTreeTableNode node =
                        (InformationComponentsTreeTableNode) item;
                return acceptCollection(node.getChildren(), false);
            }

            // A system is judged by the members related through Groups and passes when any member
            // passes.
            if (item instanceof SSystem) {
                SSystem system = (SSystem) item;
                SortedSet grouped = system.getRelated(Groups.class);
                return acceptCollection(grouped, false);
            }

            // Only here does the concrete filter's own rule decide; every other branch recurses
            // back into accept.
            if (item instanceof IComponent) {
                IComponent component = (IComponent) item;
                return acceptComponent(component);
            }

            // Categorys are not real items in the model and can not be
            // involved with components. They are just here as decoration.
            // Accept them if some of their children are accepted.
            if (item instanceof Category) {
                Category category = (Category) item;
                Set issues = category.getIssuesAndCategories();
                return acceptCollection(issues, false);
            }

            // Issues are checked by their involved components, excluding
            // the ones given for information only.
            if (item instanceof Problem) {
                Problem issue = (Problem) item;

                // The involved entities are those the problem reports minus those given only for
                // information, so information components never decide whether a problem is shown.
                Collection entities = issue.getAllInvolvedEntities();
                entities.removeAll(issue.getForInformationEntities());

                return acceptCollection(entities, requireAllComponents);
            }
            // Items of any other type pass unfiltered.
            return true;
        }

        /**
         * Combines accept over the entities as AND when requireAll is true and as OR otherwise,
         * and stops as soon as the answer is fixed. An empty collection gives true for AND and
         * false for OR; for example, with OR over {rejected, accepted, rejected} the loop stops
         * after the second element.
         */
        protected boolean acceptCollection(Collection<? extends Object> entities,
                boolean requireAll) {
            boolean accept = requireAll;
            Iterator<? extends Object> entitiesIter = entities.iterator();
            // The loop runs only while AND is still true or OR is still false, so the first
            // failure under AND or the first success under OR ends it.
            while (entitiesIter.hasNext() && (requireAll ? accept : !accept)) {
                Object component = entitiesIter.next();
                if (requireAll) {
                    accept &= accept(component);
                } else {
                    accept |= accept(component);
                }
            }
            return accept;
        }

        /**
         * Decides for a single component; subclasses compare it against their captured planes or
         * selection.
         */
        protected abstract boolean acceptComponent(IComponent component);
    }

    /**
     * Returns true as soon as one element is an instance of clazz, and false for an empty
     * collection.
     */
    static boolean hasInstances(Collection objects, Class clazz) {
        boolean result = false;
        for (Iterator iter = objects.iterator(); iter.hasNext() && !result;) {
            Object element = iter.next();
            if (clazz.isInstance(element)) {
                result = true;
            }
        }
        return result;

    }

    /**
     * Visualization task that gathers the non-information entities of the given problems together
     * with the given entities, hides spaces and draws all other unselected entities transparent,
     * then highlights the collected ones in red.
     */
    private class NormalIssueNavigationVisualizationTask extends ConstraintVisualizationTask {

        @Override
        public void visualize(VisualizationInterface v) {
            // components is reused between runs and cleared first, so only this run's entities are
            // highlighted.
            components.clear();
            // Every clip plane is disabled, so section boxes from SectionAction do not hide the
            // entities this task is about to highlight.
            Java3dPlugin.getInstance().getSceneModel().getModelClipNode().disableAllClips();

            if (problems != null && !problems.isEmpty()) {
                // The loop checks for interruption so that a new selection can cut short a long
                // gather on the worker thread.
                for (Iterator iter = problems.iterator(); iter.hasNext()
                        && !Thread.currentThread().isInterrupted();) {
                    Problem issue = (Problem) iter.next();
                    Collection set = issue.getAllInvolvedEntities();
                    set.removeAll(issue.getForInformationEntities());
                    components.addAll(set);
                }
            }

            // An interrupted run returns before changing the scene, which stays as it was.
            if (Thread.currentThread().isInterrupted()) {
                return;
            }

            if (entities != null && !entities.isEmpty()) {
                components.addAll(entities);
            }

            // Any exception while drawing ends the run quietly, and the finally block still clears
            // the task's input collections for the next run.
            try {
                setTransparency(v, components);
                v.setHighlighted(components, red);
            } catch (Exception e) {
                return;
            } finally {
                clearCollections();
            }

        }

        /**
         * Sets the transparency flags of all entities that are not in the collection selection.
         */
        private void setTransparency(VisualizationInterface v, Collection selection) {
            // The monitor starts as null so the finally block can close it only if it was created.
            ProgressMonitor monitor = null;
            try {
                // Show a progress bar to the user
                Component parent = Application.getApplication().getFrame();
                Model m = ProductModelHandlingPlugin.getInstance().getCurrentModel();
                // The progress range is the model's count of SEntity components. The counter below
                // rises by one for each entity enumerated, so the bar fills as the loop runs.
                int count = m.getComponentCount(SEntity.class, true);
                String message =
                        SelectionPlugin.getInstance().getResources().getString(
                            "SelectionActions.SETTING_TRANSPARENCY");
                monitor = new ProgressMonitor(parent, message, "", 0, count);
                int index = 0;
                // Earlier visualizations are cleared before the per-entity flags are set, so only
                // this run's state shows.
                v.clearVisualizations();
                // Enumerate all entities and set transparent or remove space geometry
                final Enumeration enu = m.getEntities(SEntity.class);
                while (enu.hasMoreElements()) {
                    final SEntity ent = (SEntity) enu.nextElement();
                    index++;
                    monitor.setProgress(index);

                    // Only entities outside the selection are changed: spaces are hidden, openings
                    // are left as they are, and any other entity becomes transparent.
                    if (!selection.contains(ent)) {
                        if (ent instanceof SSpace) {
                            v.setVisible(ent, false);
                        } else if (!(ent instanceof SOpening)) {
                            v.setTransparent(ent);
                        }
                    }
                }
            } finally {
                // The monitor is always closed, even when drawing fails, so no progress dialog is
                // left open.
                if (monitor != null) {
                    monitor.close();
                }
            }
        }

    }

    /**
     * Background visualizer for the tree selection. It runs a loop on its own thread that makes
     * one pass, waits, and makes another pass when notified or interrupted, skipping passes when
     * neither the selection nor the task has changed.
     */
    private class VisualizationWorker implements Runnable {
        private final AutomaticIssueNavigationVisualizationTask VISUALIZATION_TASK =
                new AutomaticIssueNavigationVisualizationTask();
        private final NormalIssueNavigationVisualizationTask NORMAL_VISUALIZATION_TASK =
                new NormalIssueNavigationVisualizationTask();

        private final ConstraintTreeTable constraintTreeTable;

        private final IssueStateAndClipFilter filter;

        /**
         * Changed from the action handlers on the event thread and read on the worker thread. null
         * means no drawing, while row visits still mark problems as read.
         */
        private ConstraintVisualizationTask activeTask = VISUALIZATION_TASK;

        /**
         * The thread starts in the constructor, so the worker makes its first pass as soon as the
         * panel's field initializers build it.
         */
        private final Thread thread = new Thread(this, "Result Visualizer");

        /**
         * Set by stop and checked between rows so that a pass ends early once a newer request
         * arrives; it is cleared at the start of each pass.
         */
        private boolean stopped = false;

        private boolean closed = false;

        private boolean enabled = true;

        /**
         * Scratch sets filled during one pass and cleared at its end, so no state carries over
         * between passes.
         */
        private final HashSet<ProblemStateInterface> selIssues =
                new HashSet<ProblemStateInterface>();

        private final HashSet<ProblemStateInterface> parentIssues =
                new HashSet<ProblemStateInterface>();

        private final HashSet<Entity> selEntities = new HashSet<Entity>();

        /**
         * Rows and task of the last pass, used to skip a repeat. applyFilter clears previousRows
         * because filtering shifts row indices.
         */
        private final HashSet<Integer> previousRows = new HashSet<Integer>();

        private ConstraintVisualizationTask previousTask = null;

        private VisualizationWorker(ConstraintTreeTable constraintTreeTable,
                IssueStateAndClipFilter filter) {
            this.filter = filter;
            this.constraintTreeTable = constraintTreeTable;
            thread.start();
        }

        /**
         * Interrupting both ends a pass in progress and wakes the thread from wait, so the run
         * loop goes straight into a new pass.
         */
        void stop() {
            stopped = true;
            thread.interrupt();
        }

        /** {@inheritDoc} */
        @Override
        public void run() {
            // One pass runs per loop, followed by a wait. A notify or interrupt during the wait
            // starts the next pass.
            while (!closed) {
                try {
                    if (enabled) {
                        stopped = false;
                        // A pending interrupt is cleared before drawing, so an earlier stop does
                        // not abort this new pass at its first interrupt check.
                        Thread.interrupted();
                        visualize();
                    }
                    enabled = true;

                    // wait needs the worker's own monitor, which visualizeSelected also holds when
                    // it calls notify.
                    synchronized (this) {
                        wait();
                    }
                } catch (InterruptedException e) {
                    Thread.interrupted();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        private void visualize() {
            int[] selectedRows = constraintTreeTable.getSelectedRows();
            visualize(selectedRows);
        }

        private void visualize(int[] selectedRows) {
            // Visualize only if the selection really changed.
            HashSet<Integer> currentRows = new HashSet<Integer>();
            // Rows are compared as a set, so selecting rows 3 and 5 and then 5 and 3 counts as no
            // change.
            for (int i = 0; i < selectedRows.length; i++) {
                currentRows.add(new Integer(selectedRows[i]));
            }
            // When both task and rows match the last pass, nothing is redrawn and no problem is
            // marked read again.
            if (activeTask == previousTask && previousRows.equals(currentRows)) {
                return;
            }
            // The rows are stored before drawing; an interrupted pass clears them again below so
            // the next call is not skipped.
            previousTask = activeTask;
            previousRows.clear();
            previousRows.addAll(currentRows);

            boolean singleVisualizationDone = false;

            // The saved-viewpoint shortcut is only tried in automatic mode. If it fails, the
            // selection is drawn from the collected problems and entities as usual.
            if (selectedRows.length >= 1 && activeTask == VISUALIZATION_TASK) {
                singleVisualizationDone = visualizeSingleVisualizationIfExists(selectedRows);
            }

            // if we didn't visualize something above
            if (!singleVisualizationDone && selectedRows.length > 0) {
                selIssues.clear();
                selEntities.clear();
                // stopped ends the loop early when a newer pass has been requested.
                for (int i = 0; i < selectedRows.length && !stopped; i++) {
                    int row = selectedRows[i];
                    // A row outside the table means the model changed after the rows were read, so
                    // the pass is dropped without drawing.
                    if (row < 0 || row >= constraintTreeTable.getRowCount()) {
                        // Model has been refreshed in between..
                        return;
                    }

                    IObjectTreeTableNode node =
                            (IObjectTreeTableNode) constraintTreeTable
                                    .getValueAt(row, 0);
                    Object rowValue = node.getUserObject();

                    // Get all the component from an InformationComponentsTreeTableNode.
                    if (node instanceof InformationComponentsTreeTableNode && rowValue instanceof Problem) {
                        // For information nodes only the problem's information entities are drawn,
                        // not the problem itself.
                        selEntities.addAll(((Problem) rowValue).getForInformationEntities());

                    } else if (rowValue instanceof Category) {
                        // A category stands for all the issues it contains that pass the filter.
                        final Set<Issue> issues = ((Category) rowValue).getIssues(true);
                        for (Iterator<Issue> iter = issues.iterator(); iter.hasNext();) {
                            Issue issue = iter.next();
                            if (filter == null || filter.accept(issue)) {
                                selIssues.add((ProblemStateInterface) issue);
                            }
                        }
                    } else if (rowValue instanceof Problem) {
                        // Filtered-out problems are still marked read, because marking does not
                        // depend on the filter.
                        if (filter == null || filter.accept(rowValue)) {
                            selIssues.add((ProblemStateInterface) rowValue);
                        }
                        // the row is a ProblemStateInterface so we set the status to READ
                        ((Problem) rowValue).setReadState(true);
                        // Repainting makes the read-state change visible in the tree at once.
                        constraintTreeTable.repaint();
                    } else if (rowValue instanceof SEntity || rowValue instanceof SModel) {
                        /* also the parent must be visualized */
                        TreePath path = constraintTreeTable.getPathForRow(row);
                        // The problems above the component row are recorded so that a section box
                        // set for a parent problem is kept while its component is selected.
                        Object[] parents = path.getPath();
                        for (Object object : parents) {
                            if (object instanceof IObjectTreeTableNode) {
                                IObjectTreeTableNode parentNode = (IObjectTreeTableNode) object;
                                if (parentNode.getUserObject() instanceof Problem) {
                                    parentIssues.add((ProblemStateInterface) parentNode
                                            .getUserObject());
                                }
                            }
                        }

                        // Component rows add their entity for drawing, while their parent problems
                        // only affect clip-plane handling.
                        selEntities.add((Entity) rowValue);
                    }
                }

                /*
                 * Keep the clip planes of the section action only if a sectioned problem or the
                 * parent problem of a selected component is still selected.
                 */
                ModelClipNode clipNode =
                        Java3dPlugin.getInstance().getSceneModel().getModelClipNode();
                // The clip planes of the last SectionAction are kept while any of its problems is
                // still selected directly or as the parent of a selected component; otherwise they
                // are disabled and forgotten.
                if (!sectionAction.getProblems().isEmpty()) {
                    HashSet<ProblemStateInterface> sectionProblems =
                            new HashSet<ProblemStateInterface>(sectionAction.getProblems());
                    // Intersects the sectioned problems with the selected issues; a non-empty
                    // result means a sectioned problem is still selected.
                    sectionProblems.retainAll(selIssues);

                    HashSet<Issue> parentProblems =
                            new HashSet<Issue>(sectionAction.getProblems());
                    parentProblems.retainAll(parentIssues);

                    if (sectionProblems.isEmpty() && parentProblems.isEmpty()) {
                        clipNode.disableAllClips();
                        sectionAction.getProblems().clear();
                    }
                } else if (clipNode.isAnyPlaneEnabled()) {
                    // disable the clip planes if some of the selection is clipped away
                    ClipFilter tmpFilter = new ClipFilter();
                    // The temporary filter copies the planes active now and leaves the shared
                    // ClipFilter singleton unchanged.
                    tmpFilter.update();
                    tmpFilter.setEnabled(true);
                    // Planes set by hand are disabled once any selected entity, or any selected
                    // issue with all its components, would be clipped away. An issue counts as
                    // visible when at least one of its components is unclipped.
                    if (!tmpFilter.acceptCollection(selEntities, true)
                            || !tmpFilter.acceptCollection(selIssues, true)) {
                        clipNode.disableAllClips();
                        sectionAction.getProblems().clear();
                    }
                }

                // Drawing happens after the clip-plane decision, so the task sees the final plane
                // state.
                visualizeIssuesAndComponents(selIssues, selEntities);

                if (Thread.currentThread().isInterrupted()) {
                    // restart visualization next time
                    // Thread was interrupted by another thread while visualizing
                    previousRows.clear();
                }
                // The sets are cleared after drawing so the next pass starts empty.
                selIssues.clear();
                selEntities.clear();
                parentIssues.clear();
            }
        }

        /**
         * Tries to resolve every selected row to one issue, using a group's parent in place of its
         * children. If all rows give the same issue and it has a saved visualization, that
         * viewpoint is shown and true is returned.
         */
        private boolean visualizeSingleVisualizationIfExists(int[] selectedRows) {
            // try to visualize only a single item if one can be found
            ProblemStateInterface singlePsi = null;
            for (int i = 0; i < selectedRows.length; i++) {
                int row = selectedRows[i];
                if (row < 0 || row >= constraintTreeTable.getRowCount()) {
                    // Model has been refreshed in between. Just do nothing.
                    break;
                }
                IObjectTreeTableNode node =
                        (IObjectTreeTableNode) constraintTreeTable.getValueAt(row, 0);
                Object rowValue = node.getUserObject();

                // A single component has been selected. Visualize the
                // component's single issue viewpoint if it has one.
                ProblemStateInterface currentPsi = null;
                // For a component row, the model's problem state for that node stands for the row.
                if (rowValue instanceof Entity) {
                    ConstraintTreeTableModel m =
                            (ConstraintTreeTableModel) constraintTreeTable.getTreeTableModel();
                    currentPsi = m.getComponentProblemState(node);
                } else if (rowValue instanceof ProblemStateInterface) {
                    currentPsi = (ProblemStateInterface) rowValue;
                }

                // Group children are replaced by their parent, so selecting a parent and its
                // children still resolves to one issue.
                if (Problem.hasParentIssue(currentPsi)) {
                    currentPsi = Problem.getParentIssue(currentPsi);
                }

                // Rows that resolve to null are skipped; two different non-null issues end the
                // search with no single issue.
                if (singlePsi == null) {
                    singlePsi = currentPsi;
                } else if (currentPsi != null && currentPsi != singlePsi) {
                    singlePsi = null;
                    break;
                }
            }

            // A row outside the table breaks out early, leaving whatever issue was found before
            // it; that issue is still tried.
            if (singlePsi != null) {
                return visualizeSinglePsi(singlePsi);
            }

            return false;
        }

        /**
         * Loads the active task with the selection, runs it through the visualizer and then
         * empties it again. The automatic task also gets the rule and the filter, and the same
         * filter is set as the global visualization filter for Constraint.
         */
        private void visualizeIssuesAndComponents(Collection<ProblemStateInterface> issues,
                Collection<Entity> components) {
            if (activeTask != null) {
                VisualizerInterface visualizer =
                        VisualizationPlugin.getInstance().getVisualizer();
                activeTask.setVisualizer(visualizer);
                activeTask.setProblems(issues);
                activeTask.setEntities(components);
                if (activeTask instanceof AutomaticIssueNavigationVisualizationTask) {
                    AutomaticIssueNavigationVisualizationTask task =
                            (AutomaticIssueNavigationVisualizationTask) activeTask;
                    // The rule and filter are passed only to the automatic task, because only that
                    // type has these setters.
                    task.setRule(constraintTreeTable.getConstraint());
                    task.setFilter(filter);
                    Constraint.setVisualizationFilter(filter);
                }
                visualizer.visualize(activeTask);
                // The task's inputs are reset after the call, and the rule, filter and global
                // visualization filter are reset as well, so the task holds no selection between
                // passes.
                activeTask.setProblems(Collections.EMPTY_LIST);
                activeTask.setEntities(Collections.EMPTY_LIST);

                if (activeTask instanceof AutomaticIssueNavigationVisualizationTask) {
                    AutomaticIssueNavigationVisualizationTask task =
                            (AutomaticIssueNavigationVisualizationTask) activeTask;
                    task.setRule(null);
                    task.setFilter(null);
                    Constraint.setVisualizationFilter(null);
                }
            }
        }

        private boolean visualizeSinglePsi(ProblemStateInterface singlePsi) {
            IssueViewpoint viewpoint = IssueViewpoint.getIssueViewpoint(singlePsi);
            // A viewpoint with no visualization cannot be shown, so false lets the caller draw the
            // selection normally.
            if (viewpoint != null && viewpoint.getVisualization() != null) {
                viewpoint.show();
                return true;
            }
            return false;
        }
    }

    /**
     * The one filter instance shared by the tree table, the worker and applyFilters.
     */
    private final IssueStateAndClipFilter filter = new IssueStateAndClipFilter();

    /**
     * The tree table needs the filter, and the worker below needs both, so these initializers must
     * stay in this order.
     */
    private final ConstraintTreeTable constraintTreeTable = new ConstraintTreeTable(filter, this);

    private final JTextPane irrelevantCommentTextPane = new JTextPane();

    /**
     * The worker thread starts here, while the panel is still being built.
     */
    private final VisualizationWorker visualizationWorker =
            new VisualizationWorker(constraintTreeTable, filter);

    /*
     * Actions which are used for manipulating the selected nodes in the tree table.
     */
    private final ApplyDecisionStateAction markAcceptedAction =
            new ApplyDecisionStateAction("ConstraintResultsPanel.DECISIONACCEPT",
                DecisionState.ACCEPTED);
    /**
     * Changes the selected items to REJECTED, except those already rejected or marked INFORMATION.
     */
    private final ApplyDecisionStateAction markRejectedAction =
            new ApplyDecisionStateAction("ConstraintResultsPanel.DECISIONREJECT",
                DecisionState.REJECTED);
    /**
     * Changes the selected items back to UNDEFINED, except those already undefined or marked
     * INFORMATION.
     */
    private final ApplyDecisionStateAction unmarkAction =
            new ApplyDecisionStateAction("ConstraintResultsPanel.DECISIONNONE",
                DecisionState.UNDEFINED);
    private final MarkUnhandledAction markUnhandledAction =
            new MarkUnhandledAction(constraintTreeTable);
    private final HighlightRejectedComponentAction highlightRejectedComponentAction =
            new HighlightRejectedComponentAction(constraintTreeTable);
    private final AutomaticVisualizationAction autoVisAction =
            new AutomaticVisualizationAction(visualizationWorker);
    private final TransparentVisualizationAction transparentVisAction =
            new TransparentVisualizationAction(visualizationWorker);
    private final NoVisualizationAction noVisAction = new NoVisualizationAction(visualizationWorker);
    private final ZoomRejectedComponentAction zoomRejectedComponentAction =
            new ZoomRejectedComponentAction(constraintTreeTable);
    /**
     * The worker reads this action's problems during each pass to decide whether the section
     * planes should stay.
     */
    private final SectionAction sectionAction = new SectionAction(constraintTreeTable);
    private final AddComponentsToSelectionAction addComponentToSelectionAction =
            new AddComponentsToSelectionAction(constraintTreeTable);
    private final RemoveComponentsFromSelectionAction removeComponentsFromSelectionAction =
            new RemoveComponentsFromSelectionAction(constraintTreeTable);
    private final SetComponentsToSelectionAction setComponentsToSelectionAction =
            new SetComponentsToSelectionAction(constraintTreeTable);
    /**
     * The same action class in its two modes: this instance creates or updates a viewpoint, the
     * next one only shows details.
     */
    private final ResultDetailsAction addViewpointAction =
            new ResultDetailsAction(constraintTreeTable, true);
    private final ResultDetailsAction resultDetailsAction =
            new ResultDetailsAction(constraintTreeTable, false);
    private final ZoomToViewpointAction zoomToViewpointAction =
            new ZoomToViewpointAction(constraintTreeTable);

    private final NoFilteringAction noFilteringAction = new NoFilteringAction();

    /**
     * Two instances of the same action; the requireAll flag selects all-components or
     * any-component filtering on the shared selection filter.
     */
    private final FilterWithSelectionAction filterWithAllSelectionAction =
            new FilterWithSelectionAction(true);

    private final FilterWithSelectionAction filterWithSomeSelectionAction =
            new FilterWithSelectionAction(false);

    private final FilterWithSectioningAction filterWithSectioningAction =
            new FilterWithSectioningAction();

    /**
     * Holds the scroll pane of the tree table and is added as the results card.
     */
    private final JPanel issuesPanel = new JPanel();

    /**
     * Card keys used with addCard in initialize and with showCard in selectCorrectCard. Each key
     * names exactly one card.
     */
    private static final String RESULTS_CARD = "RESULTS";

    private static final String EMPTY_CARD = "EMPTY_CARD";

    private static final String EMPTY_CARD_WITH_TEXT = "EMPTY_CARD_WITH_TEXT";

    private static final String PASSED_CARD = "PASSED_CARD";

    private static final String IRRELEVANT_COMMENT_CARD = "IRRELEVANT_COMMENT";

    private static final String RESULTS_DISABLED_CARD = "UNSYNCHRONIZED_RESULTS";

    private static final String RESULTS_FILTERED_CARD = "RESULTS_FILTERED_CARD";

    /**
     * Builds a read-only text card that uses the panel's background and a 10-pixel empty border,
     * for fixed messages.
     */
    private JScrollPane createPanelWithText(String text) {
        JTextPane textPane = new JTextPane();
        textPane.setEditable(false);
        textPane.setBackground(getBackground());
        textPane.setText(text);
        JScrollPane scrollPane = new JScrollPane(textPane);
        scrollPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        scrollPane.setOpaque(false);
        return scrollPane;
    }

    public ConstraintResultsPanel(ConstraintResultsView view) {
        super(view);
        initialize();
    }

    /**
     * Builds the panels and registers all seven cards. The panel content comes from
     * selectCorrectCard after set is called.
     */
    private void initialize() {
        final JScrollPane irrelevantCommentScrollPane =
                new JScrollPane(irrelevantCommentTextPane);
        irrelevantCommentScrollPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        irrelevantCommentTextPane.setBackground(getBackground());
        irrelevantCommentTextPane.setEditable(false);

        // The tree table is wrapped in a scroll pane inside issuesPanel, which then becomes the
        // results card.
        final JScrollPane issuesScrollPane = Ui.createScrollPane(constraintTreeTable);
        issuesPanel.setLayout(new BorderLayout());
        issuesPanel.add(issuesScrollPane);

        final String emptyText = "";
        final String uncheckedText =
                CheckingPlugin.getInstance().getString("ConstraintTreeTable.UncheckedMessage");
        final String passedText =
                CheckingPlugin.getInstance().getString("ConstraintTreeTable.PassedMessage");
        final String grayedResults =
                CheckingPlugin.getInstance().getString(
                    "ConstraintTreeTable.RulesetDisabledMessage");
        final String filteredResults =
                CheckingPlugin.getInstance().getString(
                    "ConstraintTreeTable.RulesetFilteredMessage");

        // Place the panels in the card layout
        addCard(createPanelWithText(emptyText), EMPTY_CARD);
        // The irrelevant-comment card is reused for blocked and gate-closed results, and its text
        // is replaced each time it is selected.
        addCard(irrelevantCommentScrollPane, IRRELEVANT_COMMENT_CARD);
        addCard(issuesPanel, RESULTS_CARD);
        addCard(createPanelWithText(uncheckedText), EMPTY_CARD_WITH_TEXT);
        addCard(createPanelWithText(passedText), PASSED_CARD);
        addCard(createPanelWithText(grayedResults), RESULTS_DISABLED_CARD);
        addCard(createPanelWithText(filteredResults), RESULTS_FILTERED_CARD);
    }

    public Action getAddComponentsToSelectionAction() {
        return addComponentToSelectionAction;
    }

    /**
     * Returns an action for removing the components selected in the rule tree table.
     */
    public Action getRemoveComponentFromSelectionAction() {
        return removeComponentsFromSelectionAction;
    }

    /**
     * Returns an action for setting the currently selected objects to be the selection.
     */
    public Action getSetComponentsToSelectionAction() {
        return setComponentsToSelectionAction;
    }

    public Action getAddViewpointAction() {
        return addViewpointAction;
    }

    /**
     * Returns an action for marking PSIs as unhandled objects.
     */
    Action getMarkUnhandledAction() {
        return markUnhandledAction;
    }

    /**
     * Returns an action for highlighting the error components within the rule.
     */
    Action getHighlightRejectedComponentAction() {
        return highlightRejectedComponentAction;
    }

    /**
     * @return an action for enabling automatic visualization of selected issues in result trees.
     */
    public Action getAutomaticVisualizationAction() {
        return autoVisAction;
    }

    /**
     * @return an action for enabling transparent visualization of selected issues in result trees.
     */
    public Action getTransparentVisualizationAction() {
        return transparentVisAction;
    }

    /**
     * @return an action for disabling visualization of selected issues in result trees.
     */
    public Action getNoVisualizationAction() {
        return noVisAction;
    }

    /**
     * @return action that zooms to the error components of this rule.
     */
    Action getZoomRejectedComponentAction() {
        return zoomRejectedComponentAction;
    }

    /**
     * Returns an action that displays the section box of all the selected problems
     */
    Action getSectionAction() {
        return sectionAction;
    }

    /**
     * Returns the collection of problems related to the last action
     * 
     * @return The collection of problems
     */
    Collection<Problem> getSectionBoxProblems() {
        return sectionAction.getProblems();
    }

    AbstractSafAction getResultDetailsAction() {
        return resultDetailsAction;
    }

    /**
     * Returns the action of zooming to the viewpoint
     */
    Action getZoomToViewpointAction() {
        return zoomToViewpointAction;
    }

    public Action getNoFilteringAction() {
        return noFilteringAction;
    }

    public Action getFilterWithSectioningAction() {
        return filterWithSectioningAction;
    }

    public Action getFilterWithSelectionAction() {
        return filterWithAllSelectionAction;
    }

    public Action getFilterWithSomeSelectionAction() {
        return filterWithSomeSelectionAction;
    }

    /**
     * @return the popup menu of this panel.
     */
    public JPopupMenu getPopupMenu() {
        // In a viewer session the menu is returned empty. Otherwise it holds the viewpoint,
        // decision, basket, section and hyperlink groups.
        SafPopupMenu menu = new SafPopupMenu();
        if (!Session.isViewer()) {
            menu.add(resultDetailsAction);
            menu.add(addViewpointAction);
            // The remove action is only offered when at least one selected issue has or shares a
            // viewpoint, and it uses the plural texts when more than one counts.
            int nrViewPoints = getNrViewPointsOfSelectedIssues();
            if (nrViewPoints > 0) {
                // A new instance is built for each menu so it captures the selection at the moment
                // the menu opens.
                menu.add(new RemoveSlidesAction(constraintTreeTable, nrViewPoints > 1));
            }

            menu.add(zoomToViewpointAction);

            menu.addSeparator();
            menu.add(markAcceptedAction);
            menu.add(markRejectedAction);
            menu.add(unmarkAction);
            menu.add(markUnhandledAction);
            menu.addSeparator();
            menu.add(addComponentToSelectionAction);
            menu.add(removeComponentsFromSelectionAction);
            menu.add(setComponentsToSelectionAction);
            menu.addSeparator();
            menu.add(sectionAction);
            menu.add(highlightRejectedComponentAction);
            menu.add(zoomRejectedComponentAction);
            menu.addSeparator();
            menu.add(new ResultsHyperlinkMenu());
        }
        return menu;
    }

    /**
     * Returns the number of view points of the selected issues.
     * 
     * @return the number of view points of the selected issues.
     */
    private int getNrViewPointsOfSelectedIssues() {
        // A grouped child counts as one viewpoint through its group, while any other psi counts
        // only when its current viewpoint has a visualization. For example, a child plus an issue
        // with a drawn viewpoint gives 2.
        int nrViewPoints = 0;
        ArrayList<ProblemStateInterface> selectedPsis = constraintTreeTable.getSelectedPsis(false);
        for (ProblemStateInterface psi : selectedPsis) {
            if (Problem.hasParentIssue(psi)) {
                nrViewPoints++;
            } else {
                IssueViewpoint vp = psi.getIssueViewpoint();
                if (vp != null && vp.getVisualization() != null) {
                    nrViewPoints++;
                }
            }
        }
        return nrViewPoints;
    }

    /**
     * Returns the currently viewed constraint.
     */
    public Constraint getConstraint() {
        return constraintTreeTable.getConstraint();
    }

    /**
     * Expands the table to view the items and selects a specific PSI if the path exists
     */
    public void select(final ProblemStateInterface psi) {
        // Matches the tree node for psi. A component problem state matches the node whose user
        // object is the component and whose parent's user object is the problem, and any other psi
        // matches a RuleTreeTableNode holding that psi.
        ItemFilter<AbstractMutableTreeTableNode> filter =
                new ItemFilter<AbstractMutableTreeTableNode>() {
                    @Override
                    public boolean accept(AbstractMutableTreeTableNode node) {
                        if (psi instanceof ComponentProblemState) {
                            ComponentProblemState cps = (ComponentProblemState) psi;
                            // If the node is a child the psi is a grouped slide
                            // -> Do not compare psis but the component problem.
                            TreeTableNode parent = node.getParent();
                            // Checking the parent is needed because the same component can appear
                            // under several problems.
                            boolean isCorrectParent =
                                    (parent instanceof AbstractMutableTreeTableNode && parent
                                            .getUserObject() == cps.getProblem());
                            return isCorrectParent && node.getUserObject() == cps.getComponent();
                        } else if (node instanceof RuleTreeTableNode) {
                            // Identity comparison; equal but separate psi objects do not match.
                            return node.getUserObject() == psi;
                        }
                        return false;
                    }
                };

        // The table expands, selects and scrolls to the first node the filter accepts.
        constraintTreeTable.selectAndScrollToUserObject(filter);
    }

    /**
     * Updates the ui according to the result in the given control interface.
     * 
     * @param result the control interface that contains the constraint that is currently displayed.
     */
    public synchronized void set(final ConstraintControlInterface result) {
        // The work is moved to the event thread, since it updates Swing components.
        Ui.runInEventQueue(new Runnable() {
            @Override
            public void run() {
                // A ConstraintModel becomes null, so selecting a whole model shows the empty or
                // unchecked card instead of results.
                updateResultsPanel((result instanceof ConstraintModel ? null
                    : (Constraint) result));
            }
        });
    }

    /**
     * Update the ui using the given constraint.
     * 
     * @param constraint the constraint to use in ui update.
     */
    private void updateResultsPanel(Constraint constraint) {
        // update button status
        final boolean isChecked = (constraint != null && constraint.isChecked());
        final boolean isResultsInSync = CheckingPlugin.getInstance().isResultsInSync();
        // Visualization and filter actions are enabled only for a checked constraint with results
        // that are in sync.
        autoVisAction.setEnabled(isChecked && isResultsInSync);
        transparentVisAction.setEnabled(isChecked && isResultsInSync);
        noVisAction.setEnabled(isChecked && isResultsInSync);

        noFilteringAction.setEnabled(isChecked && isResultsInSync);
        filterWithSomeSelectionAction.setEnabled(isChecked && isResultsInSync);
        filterWithSectioningAction.setEnabled(isChecked && isResultsInSync);
        filterWithAllSelectionAction.setEnabled(isChecked && isResultsInSync);

        // Check there actually is something to show in the table.
        Constraint c = (isChecked && constraint.getTargetModel() != null ? constraint : null);

        ArrayList<ClipPlane> clipPlanes = new ArrayList<ClipPlane>();
        Java3dPlugin.getInstance().getSceneModel().getModelClipNode().getPlanes(clipPlanes);

        // Stop a previous visualization
        visualizationWorker.stop();

        // Updating rule tree table view
        constraintTreeTable.setConstraint(c);

        // The card is chosen after the table has its new constraint, because
        // selectCardForConstraintWithResults reads the table's new root.
        selectCorrectCard(constraint);
    }

    /**
     * Select the correct card to show.
     * 
     * @param constraint the active constraint.
     */
    private void selectCorrectCard(Constraint constraint) {
        // Chosen in this order: out-of-sync results first, then a gatekeeper hiding its issues,
        // then passed, irrelevant, blocked and gate closed. A constraint with problems is sent to
        // the results or filtered card, and anything else stays empty.
        boolean isChecked = constraint != null && constraint.isChecked();
        String card = EMPTY_CARD;
        CheckingPlugin plugin = CheckingPlugin.getInstance();
        if (isChecked) {
            ConstraintResultsEnumeration result = constraint.getResult();
            // Out-of-sync results take priority over every result state.
            if (!plugin.isResultsInSync()) {
                // Grey area for results
                card = RESULTS_DISABLED_CARD;
            } else if (!constraint.isShowIssuesResults() && constraint.isGateKeeper()) {
                // Show nothing.
                card = EMPTY_CARD;
            } else if (result == ConstraintResultsEnumeration.PASSED) {
                // Custom JTextPane showing the 'Passed'-success message.
                card = PASSED_CARD;
            } else if (result == ConstraintResultsEnumeration.IRRELEVANT) {
                // custom JTextPane showing the reason why the rule was
                // declared irrelevant
                irrelevantCommentTextPane.setText(constraint.getIrrelevantComment());
                card = IRRELEVANT_COMMENT_CARD;
            } else if (result == ConstraintResultsEnumeration.BLOCKED) {
                // Each blocking constraint adds one line formatted with the BlockedRuleList key,
                // and the joined text fills the BlockedRuleMsg template together with this
                // constraint's name.
                Collection<Constraint> blocking = constraint.getBlockingConstraints();
                StringBuilder ruleList = new StringBuilder();
                for (Constraint c : blocking) {
                    ruleList.append(CheckingPlugin.getInstance().getString(
                        "ConstraintResultsPanel.BlockedRuleList", c.getDisplayName()));
                }
                final String msg =
                        CheckingPlugin.getInstance().getString("ConstraintResultsPanel.BlockedRuleMsg",
                            constraint.getDisplayName(), ruleList);
                irrelevantCommentTextPane.setText(msg);
                card = IRRELEVANT_COMMENT_CARD;
            } else if (result == ConstraintResultsEnumeration.GATE_CLOSED) {
                irrelevantCommentTextPane.setText(constraint.getGateClosedComment());
                card = IRRELEVANT_COMMENT_CARD;
            } else if (!constraint.getProblems().isEmpty()) {
                // Problems exist, but the filter may have hidden all of them; the next method
                // tells the two cases apart.
                card = selectCardForConstraintWithResults(constraint);
            }
        } else {
            // Unchecked: out-of-sync results show the disabled card, at least one loaded model
            // shows the unchecked message, and otherwise the card stays empty.
            if (!plugin.isResultsInSync()) {
                // The constraint results are unsync.
                card = RESULTS_DISABLED_CARD;
            } else if (plugin.getModels().size() > 0) {
                // The constraint is unchecked. Show the unchecked message.
                card = EMPTY_CARD_WITH_TEXT;
            }
        }
        // Exactly one card is shown, defaulting to EMPTY_CARD.
        showCard(card);
    }

    /**
     * Selects the correct card for a constraint that has results
     */
    private String selectCardForConstraintWithResults(Constraint constraint) {
        // See if the model has any results
        IObjectTreeTableNode root =
                (IObjectTreeTableNode) constraintTreeTable.model.getRoot();
        boolean issueFound = false;
        // The scan stops at the first node whose user object is a Problem, since one is enough to
        // show the results card.
        for (final Enumeration children = root.depthFirstEnumeration(); children
                .hasMoreElements();) {
            final TreeNode node = (TreeNode) children.nextElement();
            if (node instanceof IObjectTreeTableNode) {
                final IObjectTreeTableNode iNode = (IObjectTreeTableNode) node;
                if (iNode.getUserObject() instanceof Problem) {
                    issueFound = true;
                    break;
                }
            }
        }
        // A tree without any Problem node left after filtering shows the filtered message instead
        // of an empty table.
        return issueFound ? RESULTS_CARD : RESULTS_FILTERED_CARD;
    }

    public ConstraintTreeTable getConstraintTreeTable() {
        return constraintTreeTable;
    }

    /**
     * Visualize entities related to the selected issue. Don't wait, just trigger the visualization.
     */
    void visualizeSelected() {
        // notify needs the worker's monitor; holding it also keeps the notify from running while
        // the worker is between checks inside its own synchronized block.
        synchronized (visualizationWorker) {
            // stop first interrupts any pass in progress so the newer selection is drawn next.
            visualizationWorker.stop();
            visualizationWorker.notify();
        }
    }

    /**
     * Stores the issue-state filter in the shared combined filter and reapplies it; null removes
     * issue-state filtering.
     */
    public void applyFilters(ItemFilter filter) {
        this.filter.issueStateFilter = filter;
        applyFilter();
    }

    private void applyFilter() {
        IObjectTreeTableNode root = (IObjectTreeTableNode) constraintTreeTable.model.getRoot();
        // Without a root there is nothing to filter, and the card stays as it is.
        if (root != null) {
            // Filtering nodes makes the previous visualization selection obsolete.
            visualizationWorker.previousRows.clear();
            // Filtering shifts rows, so previousRows was cleared above to keep the next
            // visualization from being skipped as unchanged.
            root.applyFilter(filter, constraintTreeTable.model);
            // The card is chosen again because filtering may have removed every problem.
            selectCorrectCard(constraintTreeTable.getConstraint());
            // The repaint is queued on the event thread, since filters can also be applied from
            // non-Swing code.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    repaint();
                }
            });
        }
    }

    /**
     * Returns a collection of the parents found for the selected Psis.
     * 
     * @param selectedPsis The selected psis
     * @param issuesWithoutGroups a place to add those psis that for which no parent/group could be
     *            found. If null, nothing is added.
     * @return A collection of parent problems
     * @see Problem#getParentIssue(ProblemStateInterface)
     */
    private static Collection<ProblemStateInterface> getPsiParents(
            Collection<ProblemStateInterface> selectedPsis,
            Collection<ProblemStateInterface> issuesWithoutGroups) {
        // A set, so two children of the same group give one parent. For example, selecting
        // children A and B of group P and ungrouped C returns {P} and adds C to
        // issuesWithoutGroups.
        Collection<ProblemStateInterface> parents = new HashSet<ProblemStateInterface>();
        for (final ProblemStateInterface psi : selectedPsis) {
            // The related set read here holds the group parent of a child, and its first element
            // is taken as that parent.
            SortedSet<Item> parent = ((Item) psi).getRelated(RelatedProblems.class, false);
            if (!parent.isEmpty()) {
                parents.add((ProblemStateInterface) parent
                        .iterator().next());
            } else if (Problem.isParentIssue(psi)) {
                // A psi that leads a group counts as its own parent.
                parents.add(psi);
            } else if (issuesWithoutGroups != null) {
                // A psi that is neither grouped nor a group leader is only recorded when the
                // caller passed a collection.
                issuesWithoutGroups.add(psi);
            }
        }
        return parents;
    }

    /**
     * Encapsulate the message in html with limited width defined on the paragraph.
     * 
     * @param width the width of the paragraph
     * @param text the text content
     * @return the html document to use while showing text.
     */
    private static String createHtmlDocWithLimitedWidth(int width, String text) {
        // Wraps the text in an HTML paragraph with a fixed CSS width so that option dialogs wrap
        // long messages. A width of 200 gives the style "width: 200px;".
        return "<html><body>" + "<p style='width: " + (width + "px;'>") + text + "</body></html>";
    }

    /**
     * This method makes the changes to the selected tree nodes in view. The changes can only be
     * performed on leaves.
     * 
     * @param state the new decision state that the leaves should be assigned to
     * @param statesToChange a set containing the decision states that should be changed.
     * @return true, if some actual change happened in the model, false otherwise
     */
    private boolean applyDecisionState(DecisionState state, Set<DecisionState> statesToChange) {
        // Selected rows are read from the table, and each row's node in column 0 is changed
        // together with all of its leaves.
        int[] rows = constraintTreeTable.getSelectedRows();
        IObjectTreeTableModel m = (IObjectTreeTableModel) constraintTreeTable.getTreeTableModel();
        // The listeners are fetched once and reused for every changed leaf below.
        TreeModelListener[] listeners = m.getTreeModelListeners();
        boolean modified = false;
        for (int i = 0; i < rows.length; i++) {

            IObjectTreeTableNode node =
                    (IObjectTreeTableNode) constraintTreeTable.getValueAt(rows[i], 0);

            // OR-ing keeps the result true once any row changed. A leaf reached twice, through its
            // own row and through a parent row, is not changed twice, because after the first
            // change its state is the target, which is not in statesToChange.
            modified |= applyDecisionStateChangeToLeaves(state, statesToChange, node, m, listeners);
        }
        return modified;
    }

    /**
     * This method makes the changes to the tree nodes in view. The changes can only be performed on
     * leaves, so if node is not a leaf, the method gets applied to to the children of the node. It
     * skips those children, which do not have the correct state.
     * 
     * @param state the new decision state that the leaves should be assigned to
     * @param statesToChange a set containing the decision states that should be changed.
     */
    private boolean applyDecisionStateChangeToLeaves(DecisionState state,
            Set<DecisionState> statesToChange, IObjectTreeTableNode node, IObjectTreeTableModel m,
            TreeModelListener[] listeners) {
        boolean modified = false;
        // Only leaves are changed; each changed leaf fires treeNodesChanged to every listener with
        // its path to the root so the table redraws that row.
        if (node.isLeaf()) {

            boolean leafModified = applyToPsi(state, statesToChange, node);
            if (leafModified) {
                for (TreeModelListener l : listeners) {
                    TreeModelEvent e = new TreeModelEvent(m, m.getPathToRoot(node));
                    l.treeNodesChanged(e);
                }
            }
            return leafModified;
        }
        // An inner node passes the change on to every child, so selecting a category changes all
        // the issues and components below it.
        final Enumeration<? extends MutableTreeTableNode> enu =
                (Enumeration<? extends MutableTreeTableNode>) node.children();
        while (enu.hasMoreElements()) {
            // Go deeper
            IObjectTreeTableNode child = (IObjectTreeTableNode) enu.nextElement();
            modified |=
                    applyDecisionStateChangeToLeaves(state, statesToChange, child, m, listeners);
        }
        return modified;
    }

    /**
     * This method makes the changes to the selected tree nodes in view. The changes can only be
     * performed on leaves. Issues of information component nodes are not changed directly.
     * 
     * @param state the new decision state that the line should be assigned to
     * @param statesToChange a set containing the decision states that should be changed.
     * @param node the node to change.
     * @return true, if some change was actually made to the model
     */
    public boolean applyToPsi(DecisionState state, Set<DecisionState> statesToChange,
            IObjectTreeTableNode node) {
        // Supports two kinds of leaves: an issue node, changed through its own decision state, and
        // a component node, changed through the problem held by its parent node.
        Object item = node.getUserObject();
        boolean modified = false;

        // if node represents an issue, and is not an information node
        if (!(node instanceof InformationComponentsTreeTableNode)
                && item instanceof ProblemStateInterface) {
            ProblemStateInterface prob = (ProblemStateInterface) item;

            // A change counts only when the current state is in statesToChange and the setter
            // reports a change.
            if (statesToChange.contains(prob.getDecisionState()) && prob.setDecisionState(state)) {
                modified = true;
            }
            // if node represents a component
        } else if (item instanceof Entity) {
            // Requires a component node's parent to hold a Problem; the decision state is stored
            // per component on that problem.
            Problem prob = (Problem) ((IObjectTreeTableNode) node.getParent()).getUserObject();
            DecisionState current = prob.getDecisionState((Entity) item);
            // Per-component states use the same statesToChange rule as issues, so components that
            // are already in the target state stay unchanged.
            if (statesToChange.contains(current)) {
                if (prob.assignDecisionState((Entity) item, state)) {
                    modified = true;
                }
            }
        }
        return modified;
    }
}
