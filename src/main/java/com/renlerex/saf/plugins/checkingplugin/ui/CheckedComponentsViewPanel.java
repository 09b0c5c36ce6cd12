/*
 * Lists the components of checked constraints in a hierarchy panel, filtered by a chosen category
 * such as passed, failed or a decision state, and shows the selected ones in the 3D view. set
 * takes the changed constraints and models and keeps the checked ones when results are in sync. It
 * stores them both in the panel and in the enum's shared static list, then refreshes the tree, the
 * toolbar labels with their counts and the enabled states. The combo bar's actions change the
 * category and re-run set, while tree selection changes and the visualization toggle call
 * visualizeSelected. Components are computed only while the panel is showing, and becoming visible
 * re-runs set.
 */
package com.renlerex.saf.plugins.checkingplugin.ui;

import com.renlerex.sae.greenox.Constraint;
import com.renlerex.sae.greenox.ConstraintControlInterface;
import com.renlerex.sae.greenox.ConstraintModel;
import com.renlerex.sae.greenox.ConstraintResultsEnumeration;
import com.renlerex.sae.greenox.DecisionState;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.IssueSeverity;
import com.renlerex.sae.ui.AbstractToggleAction;
import com.renlerex.sae.ui.ComboButtonBar;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.DefaultViewToolBar;
import com.renlerex.saf.core.ViewPanel;
import com.renlerex.saf.core.ui.SafPopupMenu;
import com.renlerex.saf.plugins.checkingplugin.CheckedComponentsView;
import com.renlerex.saf.plugins.checkingplugin.CheckingPlugin;
import com.renlerex.saf.plugins.selectionplugin.ui.ComponentHierarchyPanel;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationInterface;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationPlugin;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationTask;
import com.renlerex.saf.plugins.visualizationplugin.VisualizerInterface;
import com.renlerex.sai.pmi.IComponent;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;

/**
 * The panel shown in the CheckedComponents view.
 * 
 */
public final class CheckedComponentsViewPanel 
	extends ViewPanel 
	implements HierarchyListener 
{		
	private static final long serialVersionUID = 1L;

    /**
     * Categories of checked components. Each constant defines which components one constraint
     * contributes, and the collection form unions these over constraints and models.
     */
    private enum CheckedComponentsSelection {
        ShowPassed(ConstraintResultsEnumeration.PASSED.getIcon()) {
            // Returns the checked components minus those getComponentsWithProblems(null, null)
            // reports; removeAll works on the collection that getCheckedComponents returned.
            Collection<? extends Entity> getComponents(Constraint cc) {
                Collection<? extends Entity> components = cc.getCheckedComponents();
                components.removeAll(cc.getComponentsWithProblems(null, null));
                return components;
            }
            // Overrides the union so a component counts as passed only if no constraint in the
            // list reports it with a problem. A wall checked by two rules that fails one of them
            // is therefore left out.
            Collection<Entity> getComponents(Collection<ConstraintControlInterface> ccis) {
                HashSet<Entity> passed = new HashSet<Entity>();
                HashSet<Entity> problemComponents = new HashSet<Entity>();
                for (ConstraintControlInterface cci : ccis) {
                    if (cci instanceof ConstraintModel) {
                        ConstraintModel cm = (ConstraintModel) cci;
                        Enumeration<Constraint> constraints = cm.getEntities(Constraint.class);
                        while (constraints.hasMoreElements()) {
                            Constraint constraint = constraints.nextElement();
                            if (hasComponents(constraint)) {
                                constraint.initEntityFilter();
                                passed.addAll(constraint.getCheckedComponents());
                                problemComponents.addAll(constraint.getComponentsWithProblems(null, null));
                            }
                        }
                    } else
                    if (cci instanceof Constraint) {
                        Constraint constraint = (Constraint) cci;
                        if (hasComponents(constraint)) {
                            constraint.initEntityFilter();
                            passed.addAll(getComponents(constraint));
                            problemComponents.addAll(constraint.getComponentsWithProblems(null, null));
                        }
                    }
                }
                // Subtracting the union of problem components only after all passes are collected
                // is what enforces that rule across constraints.
                passed.removeAll(problemComponents);
                return passed;
            }
        },
        ShowFailed(IssueSeverity.NORMAL.getIcon()) {
            Collection<? extends Entity> getComponents(Constraint cc) {
                return cc.getComponentsWithProblems(null, null);
            }
        },
        /**
         * Has no icon and returns every component the constraint checked, whatever its result.
         */
        ShowAllChecked(null) {
            Collection<? extends Entity> getComponents(Constraint cc) {
                return cc.getCheckedComponents();
            }
        },
        /**
         * Each decision-state category passes its own state as the first argument of
         * getComponentsWithProblems.
         */
        ShowAccepted(DecisionState.ACCEPTED.getIcon()) {
            Collection<? extends Entity> getComponents(Constraint cc) {
                return cc.getComponentsWithProblems(DecisionState.ACCEPTED, null);
            }
        },
        ShowRejected(DecisionState.REJECTED.getIcon()) {
            Collection<? extends Entity> getComponents(Constraint cc) {
                return cc.getComponentsWithProblems(DecisionState.REJECTED, null);
            }
        },
        ShowUndefined(DecisionState.UNDEFINED.getIcon()) {
            Collection<? extends Entity> getComponents(Constraint cc) {
                return cc.getComponentsWithProblems(DecisionState.UNDEFINED, null);
            }
        };
        private final String displayName;
        private final String description;
        private final String tooltip;
        private final Icon icon;
        /**
         * Shared by all constants and replaced through set from the panel; getName reads it to
         * compute counts. It starts as an empty Vector.
         */
        private static Collection<ConstraintControlInterface> ccis = new Vector<ConstraintControlInterface>();

        CheckedComponentsSelection(Icon icon) {
            // Display name and description come from plugin resources keyed by the constant name,
            // for example CheckedComponentsSelection.ShowFailed.NAME.
            String key = "CheckedComponentsSelection."+name();
            this.displayName = CheckingPlugin.getInstance().getString(key+".NAME");
            this.description = CheckingPlugin.getInstance().getString(key+".DESCRIPTION");
            // The tooltip shows the name in bold above the description.
            this.tooltip = "<html><b>"+displayName+"</b><br/>"+description+"</html>";
            this.icon = icon;
        }

        /**
         * With showNumber, appends the count for the shared list, such as " (3)" for three
         * components; an empty list gives " (0)" without any query. Every other call with numbers
         * runs the full getComponents over every listed constraint.
         */
        public String getName(boolean showNumber) {
            if (!showNumber) {
                return displayName;
            } else {
                if (ccis.isEmpty()) {
                    return displayName+" (0)";
                } else {
                    return displayName+" ("+getComponents(ccis).size()+")";
                }
            }
        }
        abstract Collection<? extends Entity> getComponents(Constraint cc);
        /**
         * Union of this category's components over the list. A ConstraintModel contributes each
         * Constraint entity it holds and a Constraint contributes itself, in both cases only when
         * hasComponents accepts it. The HashSet keeps a component reported by several constraints
         * only once.
         */
        Collection<Entity> getComponents(Collection<ConstraintControlInterface> ccis) {
            HashSet<Entity> components = new HashSet<Entity>();
            for (ConstraintControlInterface cci : ccis) {
                if (cci instanceof ConstraintModel) {
                    ConstraintModel cm = (ConstraintModel) cci;
                    Enumeration<Constraint> constraints = cm.getEntities(Constraint.class);
                    while (constraints.hasMoreElements()) {
                        Constraint constraint = constraints.nextElement();
                        if (hasComponents(constraint)) {
                            // initEntityFilter is called on each constraint before it is queried.
                            constraint.initEntityFilter();
                            Collection<? extends Entity> comps = getComponents(constraint);
                            if (comps != null) components.addAll(comps);
                        }
                    }
                } else
                if (cci instanceof Constraint) {
                    Constraint constraint = (Constraint) cci;
                    if (hasComponents(constraint)) {
                        constraint.initEntityFilter();
                        components.addAll(getComponents(constraint));
                    }
                }
            }
            return components;
        }
        /**
         * A constraint counts only once it is checked and its result is ISSUES or PASSED; any
         * other result contributes nothing.
         */
        private static boolean hasComponents(Constraint constraint) {
            return constraint.isChecked() &&
                (constraint.getResult() == ConstraintResultsEnumeration.ISSUES ||
                 constraint.getResult() == ConstraintResultsEnumeration.PASSED);
        }
        private static void set(Collection<ConstraintControlInterface> cci) {
            ccis = cci;
        }
    }

    /**
     * Shows only the given components: it clears earlier visualizations, hides all components and
     * footprints, then makes these visible. An empty collection leaves the current view untouched.
     */
    private final class CheckedComponentsVisualizationTask
			extends VisualizationTask {
    	
    	private final Collection<IComponent> components;
    	
		private CheckedComponentsVisualizationTask(Collection<IComponent> components) {
			this.components = components;
		}
		
		public void visualize(VisualizationInterface tracker) {
			if (!components.isEmpty()) {
				tracker.clearVisualizations();
		        tracker.setVisible( false );
		        tracker.setFootprintsVisible( false );
				tracker.setVisible(components, true);
			}
		}

	}

    /**
     * Toolbar action for one category; choosing it makes that category current and rebuilds the
     * panel from the constraints already held.
     */
    private final class ShowComponentsAction extends AbstractSafAction {
		private static final long serialVersionUID = 1L;
		private final CheckedComponentsSelection selection;
        private ShowComponentsAction(CheckedComponentsSelection selection) {
            super(selection.displayName, selection.tooltip, selection.icon,1);
            this.selection = selection;
        }
		public void performAction(ActionEvent e) {
			currentSelection = selection;
			// Passes the panel's own ccis back into set, which recomputes the tree for the new
			// category.
			CheckedComponentsViewPanel.this.set(ccis);
		}
        /**
         * Updates the label, with a count only while the panel is showing, and fires a NAME change
         * only when the text differs.
         */
        private void refreshName(boolean isShowing) {
            Object oldName = getValue(NAME);
            String newName = selection.getName(isShowing);
            if (!newName.equals(oldName)) {
                putValue(NAME,newName);
                firePropertyChange(NAME, oldName, newName);
            }
        }
    }
    
    /**
     * Hierarchy panel that redraws the 3D selection after each tree selection change.
     */
    private final class MyComponentHierarchyPanel extends ComponentHierarchyPanel {
        private static final long serialVersionUID = 1L;

        private MyComponentHierarchyPanel() {
            super(true);
        }
        
        public void valueChanged(ListSelectionEvent e) {
            super.valueChanged(e);
            visualizeSelected();
        }
    }

    /**
     * Starts at ShowFailed, which matches index 2 of actions, the entry createToolBar selects in
     * the combo bar.
     */
    private CheckedComponentsSelection currentSelection = CheckedComponentsSelection.ShowFailed;
    private final ComponentHierarchyPanel componentHierarchyPanel;
    /**
     * Checked constraints and models from the last set call, kept so that actions and visibility
     * changes can rebuild the panel.
     */
    private final Collection<ConstraintControlInterface> ccis = new Vector<ConstraintControlInterface>();
    private ComboButtonBar comboButtonBar;
    public CheckedComponentsViewPanel(CheckedComponentsView view) {
        super(view);
        this.componentHierarchyPanel = new MyComponentHierarchyPanel();
        this.componentHierarchyPanel.setRootNodeName(CheckingPlugin.getInstance().getString("CheckedComponentsViewPanel.NoComponents"));
        setLayout(new BorderLayout());
        add(this.componentHierarchyPanel,BorderLayout.CENTER);
        this.addHierarchyListener(this);
        SafPopupMenu popupMenu = new SafPopupMenu();
        popupMenu.add(this.componentHierarchyPanel.getHyperlinkMenu());

        this.componentHierarchyPanel.setPopupMenu(popupMenu);

    }

    /**
     * This order sets the combo bar layout; the null slot sits between the result and decision
     * categories and is skipped by both loops in set.
     */
    private ShowComponentsAction[] actions = new ShowComponentsAction[] {
        new ShowComponentsAction(CheckedComponentsSelection.ShowAllChecked),
        new ShowComponentsAction(CheckedComponentsSelection.ShowPassed),
        new ShowComponentsAction(CheckedComponentsSelection.ShowFailed),
        null,
        new ShowComponentsAction(CheckedComponentsSelection.ShowAccepted),
        new ShowComponentsAction(CheckedComponentsSelection.ShowRejected),
        new ShowComponentsAction(CheckedComponentsSelection.ShowUndefined)
    };

    private final ComponentHierarchyPanel getComponentHierarchyPanel() {
        return this.componentHierarchyPanel;
    }

    public JToolBar createToolBar() {
        DefaultViewToolBar toolBar = new DefaultViewToolBar(this.getName());

        this.comboButtonBar = new ComboButtonBar(ComboButtonBar.Style.IconAndText);
        this.comboButtonBar.setActions(this.actions);
        this.comboButtonBar.setSelectedAction(2);
        toolBar.add(this.comboButtonBar);
        
        toolBar.addSeparator();
        AbstractToggleAction[] actions = new AbstractToggleAction[] {
                this.componentHierarchyPanel.getSwitchToContainmentViewAction(),            
                this.componentHierarchyPanel.getSwitchToClassViewAction(),
                this.componentHierarchyPanel.getSwitchToLayerViewAction(),
                this.componentHierarchyPanel.getSwitchToLogicalFloorAction()
            };
        toolBar.addToggles(actions, 0);
        
        toolBar.addSeparator();
        toolBar.add(getVisualizationAction());
        
        toolBar.addSeparator();
        toolBar.add(this.componentHierarchyPanel.getAddToSelectionAction());
        toolBar.add(this.componentHierarchyPanel.getRemoveFromSelectionAction());
        toolBar.add(this.componentHierarchyPanel.getSetToSelectionFromPanelAction());
        return toolBar;
    }
    
    
    public void set(Collection<ConstraintControlInterface> changed) {
    	// Computed before ccis is cleared, because performAction and hierarchyChanged pass this
    	// same ccis collection in as changed.
    	Collection<ConstraintControlInterface> nonRedundants = CheckingPlugin.getNonRedundantCurrentConstraintResults(changed);
    	ccis.clear();
    	// When results are not in sync, ccis stays empty, so the panel shows the empty view with
    	// every action disabled.
    	if(CheckingPlugin.getInstance().isResultsInSync()) {
        	for (ConstraintControlInterface c : nonRedundants) {
    	            if (c != null && c.isChecked()) {
    	                ccis.add(c);
    	            }
    	    }
        }
        Collection<Entity> components = new HashSet<Entity>();
	    // A hidden panel computes no components; hierarchyChanged re-runs set once the panel is
	    // shown.
	    if (isShowing()) {
	        components.addAll(currentSelection.getComponents(ccis));
	    }
        // The enum's shared list is updated before refreshName so that the label counts use the
        // new constraints.
        CheckedComponentsSelection.set(ccis);
        for (ShowComponentsAction action: actions) {
            if (action != null) action.refreshName(isShowing());
        }
        boolean isEmpty = ccis.isEmpty();
        if (isEmpty) {
            componentHierarchyPanel.setView("SELECTION_EMPTY_VIEW", false);
        } else {
            componentHierarchyPanel.update(components);
        }
        for (ShowComponentsAction action: actions) {
            if (action != null) action.setEnabled(!isEmpty);
        }
        
   		getVisualizationAction().setEnabled(!isEmpty);

        // Update visualization
        SwingUtilities.invokeLater(new Runnable() {
        	// Runs later on the event dispatch thread, after set has returned and the tree has
        	// been updated, so the current selection is shown.
        	public void run() {
        	    visualizeSelected();
        	}
        });
    }

    public void hierarchyChanged(HierarchyEvent e) {
        // Only a change to showing triggers a rebuild, which fills in the components skipped while
        // the panel was hidden; hiding the panel does nothing.
        if (((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0) &&
             isShowing() && 
             (ccis != null))
        {
            set(ccis);
        }
    }
    
    /**
     * Created on first use and selected from the start, so the selection is shown unless the user
     * turns the toggle off.
     */
    private final VisualizationToggleAction getVisualizationAction() {
        if (this.visualizationAction == null) {
            this.visualizationAction = new VisualizationToggleAction();
            this.visualizationAction.setSelected(true);
        }
        return this.visualizationAction;
    }

    private VisualizationToggleAction visualizationAction;

    private final class VisualizationToggleAction
            extends AbstractToggleAction {

        private static final long serialVersionUID = 1L;

        public VisualizationToggleAction() {
            super("VisualizationToggleAction", CheckingPlugin.getInstance().getResources(), 1);
        }

        /**
         * Turning the toggle on shows the current selection; turning it off also calls
         * visualizeSelected, which then does nothing and leaves the last view in place.
         */
        public void buttonSelectedStateChanged(boolean state) {
            visualizeSelected();
        }
    }
    
    /**
     * Sends the tree's selection to the visualizer only when the toggle is on and something is
     * selected; otherwise the 3D view is left as it is.
     */
    private void visualizeSelected() {
        if (getVisualizationAction().isSelected()) {
            Collection<IComponent> selectedComponents = getComponentHierarchyPanel().getSelection(true);
            if (!selectedComponents.isEmpty()) {
                VisualizerInterface viz = VisualizationPlugin.getInstance().getVisualizer();
                viz.visualize( new CheckedComponentsVisualizationTask(selectedComponents) );
            }
        }
    }


}
