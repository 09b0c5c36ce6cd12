/*
 * Builds and refreshes the Swing menus, the combo button bar and the actions through which the
 * user creates, saves, renames, deletes and switches named selection sets, and adds them to or
 * removes them from the current selection. Apart from the set each per-set action targets, the
 * actions keep no selection state of their own; they query and change it through
 * SelectionPlugin.getInstance(). update() is the one place that rebuilds the per-set menu items
 * and combo entries and recomputes which actions are enabled, so those items reflect the plugin
 * only as of the last update() call. The constructor creates the long-lived containers once and
 * ends by calling update().
 */
package com.renlerex.saf.plugins.selectionplugin.ui;

import com.renlerex.icons.Icons;
import com.renlerex.sae.redox.SelectionSet;
import com.renlerex.sae.ui.ComboButtonBar;
import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.sae.ui.ScrollMenu;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.plugins.selectionplugin.SelectionPlugin;
import com.renlerex.sai.pmi.IComponent;

import java.awt.event.ActionEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenu;

public final class SelectionSetActions
{
    /**
     * Base for the per-set menu items: the label is the set's toString(), and every instance
     * shares one icon loaded once when the class initialises.
     */
    private abstract static class AbstractSelectionSetAction
        extends AbstractAction
    {
        private static final long serialVersionUID = 1L;

        private static final Icon icon;

        static
        {
            icon = Icons.getIcon("/icons/toolbar/selection_set_16x16.png");
        }

        /**
         * The set this item acts on, captured when update() built the item; a later rebuild
         * replaces the item rather than retargeting it.
         */
        protected final SelectionSet<IComponent> sset;

        AbstractSelectionSetAction(SelectionSet<IComponent> sset)
        {
            super(sset.toString());
            putValue(Action.SMALL_ICON, icon);
            this.sset = sset;
        }
    }

    /**
     * Inner (non-static) class because it centres its dialog on the enclosing instance's panel.
     */
    private final class CreateSelectionSetAction
        extends AbstractSafAction
    {
        private static final long serialVersionUID = 1L;

        /**
         * Number offered in the next default name; it starts at 1 and only stays advanced when a
         * dialog is confirmed.
         */
        private int index = 1;

        CreateSelectionSetAction()
        {
            super("CreateSelectionSetAction", SelectionPlugin.getInstance().getResources(), 1); //$NON-NLS-1$
            setEnabled(true);
        }

        @Override
        public void performAction(ActionEvent e)
        {
            SelectionPlugin plugin = SelectionPlugin.getInstance();
            // The selection is captured before the dialog opens, so the new set holds the
            // components selected when the action fired.
            Collection<IComponent> selection = plugin.getSelection();

            String title = plugin.getString("CreateSelectionSetAction.NewSelectionSetDialog.Title"); //$NON-NLS-1$
            // Post-increment: with index 1 the default name is built from 1 and index becomes 2,
            // ready for the next set.
            String defaultName =
                plugin.getString("CreateSelectionSetAction.DefaultName", new Integer(this.index++)); //$NON-NLS-1$

            SelectionSetNameDialog dlg =
                new SelectionSetNameDialog(defaultName, title, SelectionPlugin.getInstance().getSelectionSets());
            Ui.centerInContainer(dlg, SelectionSetActions.this.panel);
            dlg.setVisible(true);

            // The dialog's button is read once setVisible returns; only OK creates, registers and
            // activates the set.
            if (dlg.getButton() == OkCancelDialog.OK_BUTTON) {
                SelectionSet<IComponent> newSet = new SelectionSet<IComponent>(selection);
                newSet.setName(dlg.getSelectionSetName());

                plugin.addSelectionSet(newSet);
                plugin.setActiveSelectionSet(newSet);
            } else {
                // On cancel the number is handed back, so index goes from 2 back to 1 and the next
                // default name reuses 1.
                this.index--;
            }
        }
    }

    /**
     * Menu item that combines one selection set with the current selection; the mode fixed at
     * construction decides which plugin call it makes.
     */
    private static final class ModifySelectionBasketWithSelectionSetAction
        extends AbstractSelectionSetAction

    {
        private static final long serialVersionUID = 1L;

        private final SelectionPlugin.SELECTION_SET_ACTIONS action;

        ModifySelectionBasketWithSelectionSetAction(
            SelectionSet<IComponent> sset,
            SelectionPlugin.SELECTION_SET_ACTIONS action)
        {
            super(sset);
            this.action = action;
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            SelectionPlugin plugin = SelectionPlugin.getInstance();
            // ADD, SET and REMOVE map to the matching plugin calls; any other constant leaves the
            // selection untouched.
            switch (action) {
                case ADD:
                    plugin.addToSelection(this.sset);
                    break;
                case SET:
                    plugin.setSelection(this.sset);
                    break;
                case REMOVE:
                    plugin.removeFromSelection(this.sset);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Renames the set captured at construction through a name dialog that rejects names already
     * used by other sets.
     */
    private final class RenameSelectionSetAction
        extends AbstractSafAction
    {
        private static final long serialVersionUID = 1L;

        protected final SelectionSet<IComponent> sset;

        RenameSelectionSetAction(SelectionSet<IComponent> set)
        {
            super("SelectionSetsDialog.RenameSelectionSetAction", SelectionPlugin.getInstance().getResources(), 1); //$NON-NLS-1$
            this.sset = set;
            setEnabled(true);
        }

        @Override
        public void performAction(ActionEvent e)
        {
            SelectionPlugin plugin = SelectionPlugin.getInstance();
            String title = plugin.getString("SelectionSetsDialog.RenameSelectionSetAction.RenameDialog.Title"); //$NON-NLS-1$
            SelectionSet<IComponent>[] sets = plugin.getSelectionSets();
            ArrayList<String> currentNames = new ArrayList<>(sets.length);
            for (SelectionSet<IComponent> selectionSet : sets) {
                // Compared by identity so the set being renamed is left out of the taken names,
                // which lets the user confirm its current name unchanged.
                if (selectionSet != this.sset) {
                    currentNames.add(selectionSet.getName());
                }
            }

            SelectionSetNameDialog dlg = new SelectionSetNameDialog(this.sset.getName(), title, currentNames);
            Ui.centerInContainer(dlg, plugin.getSelectionView().getViewPanel());
            dlg.setVisible(true);

            if (dlg.getButton() == OkCancelDialog.OK_BUTTON) {
                plugin.renameSelectionSet(this.sset, dlg.getSelectionSetName());
            }
        }
    }

    /**
     * Removes its captured set as soon as it runs, with no confirmation dialog.
     */
    private final class DeleteSelectionSetAction
        extends AbstractSafAction
    {
        private static final long serialVersionUID = 1L;

        protected final SelectionSet<IComponent> sset;

        DeleteSelectionSetAction(SelectionSet<IComponent> set)
        {
            super("SelectionSetActions.DeleteSelectionSetAction", SelectionPlugin.getInstance().getResources(), 1); //$NON-NLS-1$
            this.sset = set;
            setEnabled(true);
        }

        @Override
        public void performAction(ActionEvent e)
        {
            SelectionPlugin plugin = SelectionPlugin.getInstance();
            plugin.removeSelectionSet(this.sset);
        }
    }

    /**
     * Opens the dialog listing the selection sets, centred on the application frame; update()
     * disables it while no sets exist.
     */
    private final class ShowSelectionSetsDialogAction
        extends AbstractSafAction
    {
        private static final long serialVersionUID = 1L;

        private ShowSelectionSetsDialogAction()
        {
            super(
                "SelectionSetActions.ShowSelectionSetsDialogAction", //$NON-NLS-1$
                SelectionPlugin.getInstance().getResources(),
                1);
        }

        @Override
        public void performAction(ActionEvent e)
        {
            SelectionSetsDialog dlg = new SelectionSetsDialog(Application.getApplication().getFrame());
            Ui.centerInContainer(dlg, Application.getApplication().getFrame());
            dlg.setVisible(true);
        }
    }

    /**
     * Entry in the combo button bar: either one selection set to make active or, through the
     * no-argument constructor, a disabled placeholder shown when there are no sets.
     */
    private class ChangeSelectionAction
        extends AbstractSafAction
    {
        private static final long serialVersionUID = 1L;

        /**
         * Either the target SelectionSet or the placeholder marker string; performAction tells
         * them apart with instanceof.
         */
        final Object selection;

        private ChangeSelectionAction()
        {
            super(
                "SelectionSetActions.ChangeSelectionAction.NoSelectionSets", //$NON-NLS-1$
                SelectionPlugin.getInstance().getResources(),
                0);

            this.selection = "NO_SELECTION_SETS"; //$NON-NLS-1$
            setEnabled(false);
        }

        private ChangeSelectionAction(SelectionSet<IComponent> selectionSet)
        {
            super(selectionSet.toString(), null, Icons.getIcon("/icons/toolbar/selection_set_16x16.png"), 0); //$NON-NLS-1$
            this.selection = selectionSet;
            setEnabled(true);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void performAction(ActionEvent e)
        {
            // For the placeholder the cast is skipped and null is passed as the active set.
            SelectionSet<IComponent> sset = (this.selection instanceof SelectionSet) ?
                (SelectionSet<IComponent>)this.selection : null;
            SelectionPlugin.getInstance().setActiveSelectionSet(sset);
        }

        /**
         * Swaps the icon to show whether the current selection differs from the set's stored
         * contents; update() calls it only for the active set's entry.
         */
        public void setSelectionSetModified(boolean modified)
        {
            String iconFile = modified ? "/icons/toolbar/selection_set_modified_16x16.png" : //$NON-NLS-1$
                "/icons/toolbar/selection_set_16x16.png";
            Icon icon = Icons.getIcon(iconFile);
            putValue(Action.SMALL_ICON, icon);
        }
    }

    /**
     * Stores the current selection in the active set, or creates a new set when none is active.
     */
    private class SaveSelectionSetAction
        extends AbstractSafAction
    {
        private static final long serialVersionUID = 1L;

        SaveSelectionSetAction()
        {
            super(
                "SelectionSetActions.SaveSelectionSetAction", //$NON-NLS-1$
                SelectionPlugin.getInstance().getResources(),
                1);
        }

        @Override
        public void performAction(ActionEvent e)
        {
            SelectionPlugin plugin = SelectionPlugin.getInstance();
            // With no active set there is nothing to overwrite, so the request goes to the create
            // action, which asks for a name.
            if (plugin.getActiveSelectionSet() == null) {
                SelectionSetActions.this.getCreateSelectionSetAction().actionPerformed(e);
            } else {
                plugin.modifySelectionSet(
                    plugin.getActiveSelectionSet(), plugin.getSelection(), SelectionPlugin.SELECTION_SET_ACTIONS.SET);
            }
        }
    }

    /**
     * Panel the create dialog is centred on.
     */
    private final ComponentHierarchyPanel panel;

    /**
     * Initialised at its declaration, which runs before the constructor body, so it already exists
     * when the constructor's final update() call enables or disables it.
     */
    private final CreateSelectionSetAction createSelectionSetAction =
        new CreateSelectionSetAction();

    private final ScrollMenu addToSelectionBasketMenu;

    private final ScrollMenu removeFromSelectionBasketMenu;

    private final ShowSelectionSetsDialogAction showSelectionSetsDialogAction;

    private final ComboButtonBar selectionComboButton;

    private final SaveSelectionSetAction saveSelectionSetAction;

    private final JMenu selectionSetSubMenu;

    public SelectionSetActions(ComponentHierarchyPanel panel)
    {
        this.panel = panel;
        ResourceBundle res = SelectionPlugin.getInstance().getResources();

        this.addToSelectionBasketMenu = new ScrollMenu(res.getString("SelectionSetActions.AddToSelectionBasketMenu.Name")); //$NON-NLS-1$
        this.addToSelectionBasketMenu.setIcon(getIconFromResources("AddToSelectionAction.ICON")); //$NON-NLS-1$

        this.removeFromSelectionBasketMenu = new ScrollMenu(res.getString("SelectionSetActions.RemoveFromSelectionBasketMenu.Name")); //$NON-NLS-1$
        this.removeFromSelectionBasketMenu.setIcon(getIconFromResources("RemoveFromSelectionAction.ICON")); //$NON-NLS-1$

        this.showSelectionSetsDialogAction = new ShowSelectionSetsDialogAction();

        this.selectionComboButton = new ComboButtonBar(ComboButtonBar.TEXT, 25);
        this.saveSelectionSetAction = new SaveSelectionSetAction();
        String noSelectionSets = res.getString("SelectionSetActions.ChangeSelectionAction.NoSelectionSets.NAME"); //$NON-NLS-1$
        // Starts with the "no selection sets" text; update() switches it to the active set's name
        // when one exists.
        this.selectionSetSubMenu = new JMenu(noSelectionSets);

        // Must stay last: update() touches every field assigned above and would fail on any that
        // is still null.
        this.update();
    }

    public JMenu getAddToSelectionBasketMenu()
    {
        return this.addToSelectionBasketMenu;
    }

    public JMenu getRemoveFromSelectionBasketMenu()
    {
        return this.removeFromSelectionBasketMenu;
    }

    public Action getShowSelectionSetsDialogAction()
    {
        return this.showSelectionSetsDialogAction;
    }

    public ComboButtonBar getSelectionComboButton()
    {
        return this.selectionComboButton;
    }

    public JMenu getSelectionSetSubMenu()
    {
        return this.selectionSetSubMenu;
    }

    public Action getSaveSelectionSetAction()
    {
        return this.saveSelectionSetAction;
    }

    public Action getCreateSelectionSetAction()
    {
        return this.createSelectionSetAction;
    }

    /**
     * Rebuilds the add/remove menus, the active-set submenu and the combo entries from scratch and
     * recomputes enabled states; each call creates new action objects for every set.
     */
    void update()
    {
        SelectionPlugin plugin = SelectionPlugin.getInstance();
        SelectionSet<IComponent>[] selectionSets = plugin.getSelectionSets();
        boolean isSelectionSets = selectionSets.length > 0;
        this.showSelectionSetsDialogAction.setEnabled(isSelectionSets);
        // Old items are cleared first; otherwise each call would append a second copy of every
        // set.
        this.addToSelectionBasketMenu.removeAll();
        this.removeFromSelectionBasketMenu.removeAll();
        this.addToSelectionBasketMenu.setEnabled(isSelectionSets);
        this.removeFromSelectionBasketMenu.setEnabled(isSelectionSets);

        SelectionSet<IComponent> activeSelectionSet = plugin.getActiveSelectionSet();

        selectionSetSubMenu.removeAll();

        // Without an active set the submenu is disabled and empty; with one it offers save,
        // create, rename and delete, the last two bound to that set.
        if (activeSelectionSet == null) {
            selectionSetSubMenu.setEnabled(false);
            String noSelectionSets = plugin.getString("SelectionSetActions.ChangeSelectionAction.NoSelectionSets.NAME"); //$NON-NLS-1$
            selectionSetSubMenu.setText(noSelectionSets);
        } else {
            selectionSetSubMenu.setEnabled(true);
            selectionSetSubMenu.setText(activeSelectionSet.getName());
            selectionSetSubMenu.add(getSaveSelectionSetAction());
            selectionSetSubMenu.add(getCreateSelectionSetAction());
            selectionSetSubMenu.add(new RenameSelectionSetAction(activeSelectionSet));
            selectionSetSubMenu.add(new DeleteSelectionSetAction(activeSelectionSet));
        }

        Action[] selectionActions = new Action[selectionSets.length];
        Action selectedAction = null;
        int i = 0;
        boolean activeSelectionSetModified = false;

        Set<IComponent> selection = plugin.getSelection();
        boolean isSelection = !selection.isEmpty();
        // The active set counts as modified only when the selection is non-empty and differs from
        // it: with set {A,B} and selection {A} it is modified, but an empty selection never marks
        // it, whatever the set holds.
        if (activeSelectionSet != null && isSelection) {
            activeSelectionSetModified = !activeSelectionSet.equalContents(selection);
        }

        for (SelectionSet<IComponent> selectionSet : selectionSets) {
            this.addToSelectionBasketMenu.add(new ModifySelectionBasketWithSelectionSetAction(selectionSet,
                SelectionPlugin.SELECTION_SET_ACTIONS.ADD));
            this.removeFromSelectionBasketMenu.add(new ModifySelectionBasketWithSelectionSetAction(selectionSet,
                SelectionPlugin.SELECTION_SET_ACTIONS.REMOVE));
            ChangeSelectionAction action = new ChangeSelectionAction(selectionSet);
            selectionActions[i++] = action;
            // An identity match picks the combo entry to preselect, and only that entry gets the
            // modified icon.
            if (activeSelectionSet == selectionSet) {
                selectedAction = action;
                action.setSelectionSetModified(activeSelectionSetModified);
            }
        }

        // With no sets the bar would be empty, so it gets the single disabled placeholder instead.
        if (selectionActions.length == 0) {
            selectionActions = new Action[] { new ChangeSelectionAction() };
        }

        this.selectionComboButton.setActions(selectionActions);
        // selectedAction stays null when no set is active, and then no entry is explicitly
        // selected.
        if (selectedAction != null) {
            this.selectionComboButton.setSelectedAction(selectedAction);
        }

        // Save is enabled when the active set differs from a non-empty selection, or when no set
        // is active but something is selected (save then creates a set); with set {A,B} and
        // selection {A,B} it stays disabled.
        this.saveSelectionSetAction.setEnabled(activeSelectionSetModified
            || (activeSelectionSet == null && isSelection));
        // Creating a set needs a non-empty selection.
        this.createSelectionSetAction.setEnabled(isSelection);
    }

    /**
     * Reads a resource path from the plugin's bundle under the given key and loads the image
     * relative to this class.
     */
    private ImageIcon getIconFromResources(String key)
    {
        String name = SelectionPlugin.getInstance().getResources().getString(key);
        URL resource = this.getClass().getResource(name);
        return new ImageIcon(resource);
    }
}
