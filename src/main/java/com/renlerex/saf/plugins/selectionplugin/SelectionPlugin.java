/*
 * Keeps the application's single current selection of components, plus the named selection sets
 * stored in the open model, and reports every change as a plug-in state event. Callers change the
 * selection through the add, remove and set methods. Each change updates the backing set, fires an
 * event through fireSelectionChangedEvent (which also refreshes the clear action's enabled state)
 * and, when the Apply-to-3D toggle is on, sends one reused visualization task to show or hide the
 * components in 3D. The update method reacts to events from this and other plug-ins by refreshing
 * the two views, pruning deleted components and resetting the active set when the model closes.
 */
package com.renlerex.saf.plugins.selectionplugin;

import com.renlerex.sae.redox.SelectionSet;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.ui.AbstractToggleAction;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.DefaultPlugIn;
import com.renlerex.saf.core.PlugInExitException;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.plugins.cadplugin.CadPluginStateChangedEvent;
import com.renlerex.saf.plugins.cadplugin.CadPluginStateEventTypes;
import com.renlerex.saf.plugins.hyperlinkplugin.HyperlinkPluginStateChangedEvent;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.ModelLocation;
import com.renlerex.saf.plugins.java3dplugin.SceneModel;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateChangedEvent;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateEventTypes;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.selectionplugin.actions.SearchToSelectionAction;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationInterface;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationPlugin;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationTask;
import com.renlerex.sai.pmi.IComponent;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.ImageIcon;

/**
 * Plugin for selection.
 *
 */
public class SelectionPlugin
    extends DefaultPlugIn
{

    /**
     * Strategies used by modifySelectionSet to merge a collection into a selection set; each
     * returns true only if the target set changed.
     */
    public enum SELECTION_SET_ACTIONS
    {
        ADD
        {
            @Override
            public boolean operate(SelectionSet<IComponent> target, Collection<IComponent> increment)
            {
                return target.addAll(increment);
            }
        },
        REMOVE
        {
            @Override
            public boolean operate(SelectionSet<IComponent> target, Collection<IComponent> increment)
            {
                return target.removeAll(increment);
            }
        },
        /**
         * Makes the target hold exactly the increment: retainAll drops what is missing from it,
         * then addAll adds what is new. For target {a,b} and increment [b,c], a is dropped and c
         * added, giving {b,c} and true.
         */
        SET
        {
            @Override
            public boolean operate(SelectionSet<IComponent> target, Collection<IComponent> increment)
            {
                boolean b = target.retainAll(increment);
                b |= target.addAll(increment);
                return b;
            }
        };

        public abstract boolean operate(SelectionSet<IComponent> target,
            Collection<IComponent> increment);
    }

    private static SelectionPlugin instance = null;

    /**
     * Orders selection sets by their string form, so getSelectionSets returns a stable, sorted
     * array.
     */
    private static final Comparator<SelectionSet<IComponent>> SELECTION_SET_COMPARATOR = new Comparator<SelectionSet<IComponent>>()
    {
        @Override
        public int compare(SelectionSet<IComponent> o1, SelectionSet<IComponent> o2)
        {
            return o1.toString().compareTo(o2.toString());
        }
    };

    /**
     * The live default selection. getSelection hands out a read-only view of this same set, so
     * later changes show through to callers.
     */
    private final SelectionSet<IComponent> selectionSet;

    private SelectionView selectionView;
    private ModelView modelView;

    private AbstractToggleAction applyTo3DAction = null;
    private ClearSelectionAction clearSelectionAction = null;
    private SearchToSelectionAction searchToSelectionAction = null;

    private SelectionPlugin()
    {
        selectionSet = new SelectionSet<IComponent>();
        selectionSet.setName("*** DEFAULT SELECTION ***");
    }

    /**
     * Returns the current selection.
     * @return Current selection.
     */
    public Set<IComponent> getSelection()
    {
        return Collections.unmodifiableSet(selectionSet);
    }

    /**
     * Sets the selection to include only specified components.
     * @param c Components to be selected.
     */
    public void setSelection(Collection<? extends IComponent> c)
    {
        // When the sizes match, retainAll returns false only if every selected element is already
        // in c, and the equal size then means the contents already match. For example, selection
        // {a,b} and c=[a,c]: b is removed, so the set is rebuilt as {a,c} and COMPONENTS_ADDED is
        // fired. The 3D update runs even when nothing changed, with clear=true so that only the
        // new selection stays visible.
        boolean modified = true;
        if (c.size() == selectionSet.size()) {
            modified = selectionSet.retainAll(c);
        }

        if (modified) {
            selectionSet.clear();
            selectionSet.addAll(c);
            fireSelectionChangedEvent(SelectionPluginStateEventTypes.COMPONENTS_ADDED);
        }

        applyTo3D(selectionSet, true, true);
    }

    /**
     * Sets the selection set active.
     * @param sset selection set to be activated. May be null.
     */
    public void setActiveSelectionSet(SelectionSet<IComponent> sset)
    {
        // A non-null set is loaded into the selection first, so COMPONENTS_ADDED may be fired
        // before ACTIVE_SET_CHANGED. A null value leaves the selection as it is.
        if (sset != null) {
            setSelection(sset);
        }

        if (activeSelectionSet != sset) {
            activeSelectionSet = sset;
            // With no active set, the default selection is passed as the event source in its
            // place.
            if (sset == null) {
                sset = selectionSet;
            }
            fireSelectionChangedEvent(SelectionPluginStateEventTypes.ACTIVE_SET_CHANGED, sset);
        }
    }

    /**
     * Returns the current active selection set.
     *
     * @return Active selection set
     */
    public SelectionSet<IComponent> getActiveSelectionSet()
    {
        return activeSelectionSet;
    }

    /**
     * Clears the selection.
     */
    public void clearSelection()
    {
        selectionSet.clear();
        fireSelectionChangedEvent(SelectionPluginStateEventTypes.SELECTION_CLEARED);
    }

    /**
     * Adds the components to the selection.
     * @param c Components to be added.
     */
    public void addToSelection(Collection<IComponent> c)
    {
        // The event is fired only if something was added, but the 3D update runs in every case,
        // marking c as visible without clearing.
        if (selectionSet.addAll(c)) {
            fireSelectionChangedEvent(SelectionPluginStateEventTypes.COMPONENTS_ADDED);
        }

        applyTo3D(c, true, false);
    }

    /**
     * Removes the components from the selection.
     * @param c Components to be removed.
     */
    public void removeFromSelection(Collection<IComponent> c)
    {
        // Unlike the two-argument overload, this version hides c in 3D even when nothing was
        // removed.
        if (selectionSet.removeAll(c)) {
            fireSelectionChangedEvent(SelectionPluginStateEventTypes.COMPONENTS_REMOVED);
        }

        applyTo3D(c, false, false);
    }


    /**
     * Removes the components from the selection.
     * @param c Components to be removed.
     */
    public void removeFromSelection(Collection<IComponent> c, boolean applyTo3d)
    {
        // Here the 3D update runs only when components were actually removed and the caller asked
        // for it.
        if (selectionSet.removeAll(c)) {
            fireSelectionChangedEvent(SelectionPluginStateEventTypes.COMPONENTS_REMOVED);
            if (applyTo3d) {
                applyTo3D(c, false, false);
            }
        }
    }

    /**
     * Adds a new selection set into current model.
     * @param sset Selection set to be added to model.
     */
    public void addSelectionSet(SelectionSet<IComponent> sset)
    {
        SModel m = ProductModelHandlingPlugin.getInstance().getCurrentModel();

        // Without an open model or with a null set, this returns without adding anything and fires
        // no event.
        if (m != null && sset != null) { //model is present, add
            m.addSelectionSet(sset);
            fireSelectionChangedEvent(SelectionPluginStateEventTypes.SELECTION_SET_ADDED, sset);
        }
    }

    /**
     * Returns array of the selection sets in current model.
     *
     * @return the selectionSet
     */
    @SuppressWarnings("unchecked")
    public SelectionSet<IComponent>[] getSelectionSets()
    {
        SModel m = ProductModelHandlingPlugin.getInstance().getCurrentModel();
        if (m != null) {
            SelectionSet<IComponent>[] selectionSets = m.getSelectionSets();
            // Sorts the array from the model in place by SELECTION_SET_COMPARATOR.
            Arrays.sort(selectionSets, SELECTION_SET_COMPARATOR);
            return selectionSets;
        } else { //no model in use, return empty array
            return new SelectionSet[0];
        }
    }

    /**
     * Renames a selection set if the new name differs from the current one.
     * @param sset Selection set to be renamed.
     * @param name new name
     */
    public void renameSelectionSet(SelectionSet<IComponent> sset, String name)
    {
        // Renames and fires SELECTION_SET_RENAMED when the current name is null or differs from
        // the new one. Renaming to the same non-null name does nothing.
        if ((sset.getName() == null) || (sset.getName() != null && !sset.getName().equals(name))) {
            sset.setName(name);
            fireSelectionChangedEvent(SelectionPluginStateEventTypes.SELECTION_SET_RENAMED, sset);
        }
    }

    /**
     * Removes a selection set from current model. Does nothing if no model is present.
     * @param sset Selection set to be removed.
     */
    public void removeSelectionSet(SelectionSet<IComponent> sset)
    {
        SModel m = ProductModelHandlingPlugin.getInstance().getCurrentModel();
        if (m != null && sset != null && m.removeSelectionSet(sset)) {
            fireSelectionChangedEvent(SelectionPluginStateEventTypes.SELECTION_SET_REMOVED, sset);
            // When the removed set was the active one, the first remaining set in sorted order
            // becomes active. If none remain, the active set becomes null.
            if (sset == activeSelectionSet) {
                SelectionSet<IComponent> sets[];
                sets = getSelectionSets();
                setActiveSelectionSet( sets.length > 0 ? sets[0] : null);
            }
        }
    }

    /**
     * Modify a selection set of current model.
     * @param sset Selection set to be modified.
     * @param increment Collection of IComponents to be merged to the selection set.
     * @param action Action to perform.
     */
    public void modifySelectionSet(SelectionSet<IComponent> sset,
        Collection<IComponent> increment, SELECTION_SET_ACTIONS action)
    {
        // The event and the model-handling call happen only when the chosen strategy reports that
        // sset changed.
        if (action.operate(sset, increment)) {
            fireSelectionChangedEvent(SelectionPluginStateEventTypes.SELECTION_SET_MODIFIED, sset);
            ProductModelHandlingPlugin.getInstance().setModelModified(false);
        }
    }

    /**
     * Returns the selection set of the given name.
     * @param selectionSetName name of the wanted selection set
     * @return selection set or null if not found
     */
    public SelectionSet<IComponent> getSelectionSet(String selectionSetName)
    {
        SelectionSet<IComponent> sets[];
        sets = getSelectionSets();
        for (SelectionSet<IComponent> selectionSet: sets) {
            // Linear search over the sorted sets; the first set whose name equals the argument
            // wins.
            if (selectionSet.getName().equals(selectionSetName)) {
                return selectionSet;
            }
        }
        return null;
    }

    //
    //    other methods
    //

    private void clearDeletedComponents()
    {
        // Removes deleted entities from the default selection and from every selection set in the
        // model. Only a change to the default selection fires COMPONENTS_REMOVED.
        boolean modified = selectionSet.removeDeletedEntities();
        SelectionSet<IComponent> sets[];
        sets = getSelectionSets();
        for (SelectionSet<IComponent> set: sets) {
            set.removeDeletedEntities();
        }
        if (modified) {
            fireSelectionChangedEvent(SelectionPluginStateEventTypes.COMPONENTS_REMOVED);
        }
    }

    //
    //    inherited functionality
    //

    /**
     * Initialize resources and return resourcebundle.
     */
    @Override
    public ResourceBundle initResources(Locale currentLocale)
    {
        // Loads the plug-in's localized strings. getResources() later supplies this bundle to the
        // views and actions, which read their names, icons and formats from it.
        return ResourceBundle.getBundle(
            "com.renlerex.saf.plugins.selectionplugin.res.SelectionPlugin", currentLocale);
    }

    @Override
    public void exit() throws PlugInExitException
    {

    }

    /**
     * Returns the SelectionView.
     */
    public SelectionView getSelectionView()
    {
        // Created on first request and reused afterwards.
        if (selectionView == null) {
            selectionView = new SelectionView();
        }
        return selectionView;
    }

    /**
     * Sends a SelectionPluginStateChangedEvent.
     */
    protected void fireSelectionChangedEvent(SelectionPluginStateEventTypes type)
    {
        // Fire event
        super.firePlugInStateChangedEvent(new SelectionPluginStateChangedEvent(this, this, type));
        ((ClearSelectionAction)getClearSelectionAction()).update(type);
    }

    /**
     * Sends a SelectionPluginStateChangedEvent.
     */
    private void fireSelectionChangedEvent(SelectionPluginStateEventTypes type,
        SelectionSet<IComponent> sset)
    {
        // Fire event
        super.firePlugInStateChangedEvent(
            new SelectionPluginStateChangedEvent(sset, this, type));
        ((ClearSelectionAction)getClearSelectionAction()).update(type);
    }

    /**
     * Dispatches on event type. Selection events refresh the selection view. Model open, close or
     * modify events from the product model plug-in prune deleted components, enable Apply-to-3D
     * only while a model exists and refresh both views. Hyperlink events repaint whichever views
     * are visible.
     */
    @Override
    public void update(PluginStateChangedEvent event)
    {
        if (event instanceof SelectionPluginStateChangedEvent) {
            getSelectionView().selectionUpdated(getSelection());
            getSelectionView().setUpdated(true);
        }
        else if (event instanceof ModelHandlingPluginStateChangedEvent && event.getPlugin() == ProductModelHandlingPlugin.getInstance()) {
            ModelHandlingPluginStateChangedEvent<?> mhpsce =
                (ModelHandlingPluginStateChangedEvent<?>)event;

            ModelHandlingPluginStateEventTypes type = mhpsce.getType();

            if (type == ModelHandlingPluginStateEventTypes.MODEL_CLOSED
                || type == ModelHandlingPluginStateEventTypes.MODEL_OPENED
                || type == ModelHandlingPluginStateEventTypes.MODEL_MODIFIED) {
                clearDeletedComponents();
                getApplyTo3DAction().setEnabled(
                    ProductModelHandlingPlugin.getInstance().isModel());

                boolean updateView = true;

                if (type == ModelHandlingPluginStateEventTypes.MODEL_MODIFIED) {
                    // For a modification, the views are refreshed only if SModel instances were
                    // among the changed classes.
                    updateView = mhpsce.isClassRepresentedInModels(SModel.class);
                }
                if (updateView) {
                    getModelView().modelUpdated();
                    getSelectionView().selectionUpdated(getSelection());
                }
                if (type == ModelHandlingPluginStateEventTypes.MODEL_CLOSED) {
                    setActiveSelectionSet(null);
                }
            }
        } else if (event instanceof HyperlinkPluginStateChangedEvent) {
            if (getModelView().isVisible()) {
                getModelView().getViewPanel().repaint();
            }
            if (getSelectionView().isVisible()) {
                getSelectionView().getViewPanel().repaint();
            }
        }
        // Checked separately from the chain above. After a model opens or a CAD import ends, and
        // only when modal popups are allowed, the model-location choice may be offered.
        if(((event instanceof ModelHandlingPluginStateChangedEvent && event.getPlugin() == ProductModelHandlingPlugin.getInstance() &&
            ((ModelHandlingPluginStateChangedEvent)event).getType() == ModelHandlingPluginStateEventTypes.MODEL_OPENED)
            || (event instanceof CadPluginStateChangedEvent &&
            ((CadPluginStateChangedEvent)event).getType() == CadPluginStateEventTypes.IMPORT_ENDED))
            && Application.getApplication().showModalPopupDialogs()){
            showModelLocationDialogIfNeeded(new ActionEvent(event.getSource(), 0, null));
        }
    }


    /**
     * If more than one model is imported, then show a dialog that the
     * user can choose which model's location in 3D-view they want to set as default viewing
     * position.
     */
    public void showModelLocationDialogIfNeeded(ActionEvent e)
    {
        if (ProductModelHandlingPlugin.getInstance().isModel()) {
            SceneModel sceneModel = Java3dPlugin.getInstance().getSceneModel();
            ModelLocation[] locations = sceneModel.getModelLocations();
            // The dialog appears only when a model is present and the scene has two or more model
            // locations.
            if (locations != null && locations.length > 1) {
                getModelView().showModelLocationDialog(e);
            }
        }
    }

    /**
     * Returns the single instance of the plugin.
     */
    public static SelectionPlugin getInstance()
    {
        // Lazy singleton, created on first call.
        if (instance == null) {
            instance = new SelectionPlugin();
        }
        return instance;
    }

    public ModelView getModelView()
    {
        if (modelView == null) {
            modelView = new ModelView();
        }
        return modelView;
    }


    public void removeFromSelection(IComponent element, boolean applyTo3d)
    {
        // Single-element variant. The event is fired and the 3D update done only when the element
        // was really in the selection.
        if (selectionSet.remove(element)) {
            fireSelectionChangedEvent(SelectionPluginStateEventTypes.COMPONENTS_REMOVED);
            if (applyTo3d) {
                applyTo3D(element, false, false);
            }
        }
    }

    public void addToSelection(IComponent element, boolean applyTo3d)
    {
        if (selectionSet.add(element)) {
            fireSelectionChangedEvent(SelectionPluginStateEventTypes.COMPONENTS_ADDED);
            if (applyTo3d) {
                applyTo3D(element, true, false);
            }
        }
    }

    /**
     * Does nothing while the Apply-to-3D toggle is off. Otherwise it fills the shared task under
     * its lock and hands it to the visualizer.
     */
    private void applyTo3D(Collection<IComponent> increment, boolean visible, boolean clear) {
        if (getApplyTo3DAction().isSelected()) {
            synchronized(applyTo3DTask) {
                applyTo3DTask.increment = increment;
                applyTo3DTask.visible = visible;
                applyTo3DTask.clear = clear;
                VisualizationPlugin.getInstance().getVisualizer().visualize(applyTo3DTask);
            }
        }
    }

    private void applyTo3D(IComponent component, boolean visible, boolean clear) {
        if (getApplyTo3DAction().isSelected()) {
            synchronized(applyTo3DTask) {
                applyTo3DTask.component = component;
                applyTo3DTask.visible = visible;
                applyTo3DTask.clear = clear;
                VisualizationPlugin.getInstance().getVisualizer().visualize(applyTo3DTask);
            }
        }
    }

    /**
     * One task object reused for every 3D update. Its fields carry the arguments of the latest
     * applyTo3D call.
     */
    private ApplyTo3DTask applyTo3DTask = new ApplyTo3DTask();
    /**
     * Null means no named set is active and the default selection is in use.
     */
    private SelectionSet<IComponent> activeSelectionSet;

    private class ApplyTo3DTask extends VisualizationTask {

        private Collection<IComponent> increment = null;
        private IComponent component = null;
        private boolean visible = false;
        private boolean clear = false;

        @Override
        public void visualize(VisualizationInterface v) {

            // clear hides everything first, so that afterwards only the given components are
            // shown.
            if (clear) {
                v.setVisible(false);
            }
            if (increment != null) {
                v.setVisible(increment, visible);
            }
            if (component != null) {
                v.setVisible(component, visible);
            }

            // increment and component are reset after each run, so a later call that sets only one
            // of them does not reapply the other. visible and clear are overwritten on every call
            // instead.
            increment = null;
            component = null;
        }
    }

    /**
     * Returns the ApplyTo3D action.
     */
    public AbstractToggleAction getApplyTo3DAction()
    {
        if (applyTo3DAction == null) {
            applyTo3DAction = new ApplyTo3DAction();
        }
        return applyTo3DAction;
    }

    /**
     * Returns the clear selection action.
     */
    public AbstractSafAction getClearSelectionAction()
    {
        if (clearSelectionAction == null) {
            clearSelectionAction = new ClearSelectionAction();
            // The initial enabled state follows the current selection; after that, update(type)
            // keeps it in step.
            clearSelectionAction.setEnabled(!selectionSet.isEmpty());
        }
        return clearSelectionAction;
    }

    /**
     * Returns the Apply search result to selection action.
     */
    public SearchToSelectionAction getSearchToSelectionAction()
    {
        if (searchToSelectionAction == null) {
            searchToSelectionAction = new SearchToSelectionAction();
            // Always enabled; nothing in this class disables it.
            searchToSelectionAction.setEnabled(true);
        }
        return searchToSelectionAction;
    }


    /**
     * Action for clearing selection.
     *
     */
    private class ClearSelectionAction
        extends AbstractSafAction
    {
        private static final long serialVersionUID = 1L;

        private ClearSelectionAction()
        {
            super("ClearSelectionAction",
                SelectionPlugin.getInstance().getResources(),
                0);
        }

        @Override
        public void performAction(ActionEvent e)
        {
            SelectionPlugin.getInstance().clearSelection();
            Java3dPlugin.getInstance().getSceneModel().resetHighlighted();
        }

        /**
         * Events that can only add selection enable the action outright. Events that can remove
         * selection enable it only while the default selection is non-empty. Any other type leaves
         * the state unchanged.
         */
        public void update(SelectionPluginStateEventTypes type)
        {
            if (type == SelectionPluginStateEventTypes.SELECTION_CLEARED)
            {
                setEnabled(false);
            }
            else if (type == SelectionPluginStateEventTypes.ACTIVE_SET_CHANGED
                || type == SelectionPluginStateEventTypes.COMPONENTS_ADDED
                || type == SelectionPluginStateEventTypes.SELECTION_SET_ADDED
                || type == SelectionPluginStateEventTypes.SELECTION_SET_RENAMED)
            {
                setEnabled(true);
            }
            else if (type == SelectionPluginStateEventTypes.COMPONENTS_REMOVED
                || type == SelectionPluginStateEventTypes.SELECTION_SET_REMOVED
                || type == SelectionPluginStateEventTypes.SELECTION_SET_MODIFIED)
            {
                setEnabled(!selectionSet.isEmpty());
            }
        }

    }

    /**
     * Action for showing selected elements in 3D.
     *
     */
    private class ApplyTo3DAction
        extends AbstractToggleAction
    {
        private static final long serialVersionUID = 1L;

        private ApplyTo3DAction()
        {
            super(
                new ImageIcon(SelectionPlugin.class.getResource(SelectionPlugin.this.getResources().getString("ApplyTo3DAction.SMALL_ICON"))),
                SelectionPlugin.this.getResources().getString("ApplyTo3DAction.ENABLED.SHORT_DESCRIPTION"),
                SelectionPlugin.this.getResources().getString("ApplyTo3DAction.DISABLED.SHORT_DESCRIPTION"));
            // Starts selected, so selection changes are applied to 3D until the user turns the
            // toggle off. applyTo3D reads this state through isSelected().
            setSelected(true);
        }

        @Override
        public void performAction(ActionEvent e)
        {
        }

        @Override
        public void buttonSelectedStateChanged(boolean isSelectedState)
        {
        }

    }



}
