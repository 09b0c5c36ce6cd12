/*
 * Swing view that shows the current selection as a component hierarchy, with a toolbar and a
 * context menu built from that panel's actions and the plug-in's actions. SelectionPlugin creates
 * it lazily and pushes changes in through selectionUpdated. That call redraws the hierarchy and
 * rewrites the "Selected" count in the application status bar. All of its labels, its icon and the
 * count format come from the plug-in's resource bundle, so the plug-in must load its resources
 * before this view is built.
 */
package com.renlerex.saf.plugins.selectionplugin;

import com.renlerex.sae.redox.Session;
import com.renlerex.sae.ui.AbstractToggleAction;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.DefaultView;
import com.renlerex.saf.core.DefaultViewToolBar;
import com.renlerex.saf.core.PerspectiveStatus;
import com.renlerex.saf.core.ViewPanel;
import com.renlerex.saf.core.ui.SafPopupMenu;
import com.renlerex.saf.plugins.selectionplugin.ui.ComponentHierarchyPanel;
import com.renlerex.saf.plugins.selectionplugin.ui.SelectionSetActions;
import com.renlerex.sai.pmi.IComponent;

import java.awt.BorderLayout;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;

import javax.swing.ImageIcon;
import javax.swing.JToolBar;

/**
 * Class implements View functionality for displayed selection.
 *
 */
public class SelectionView extends DefaultView {

    private ComponentHierarchyPanel componentHierarchyPanel;

    /**
     * Localized pattern whose first argument {0} receives the number of selected components.
     */
    private MessageFormat selectionCountFmt = null;

    public SelectionView()
    {
        super("SELECTION",
            SelectionPlugin.getInstance().getResources().getString("SelectionView.NAME"),
            0);

        // This panel provides the tree and most of the actions used in the toolbar and popup menu
        // below.
        componentHierarchyPanel = new ComponentHierarchyPanel(true);

        ViewPanel panel = new ViewPanel(this);
        panel.add(componentHierarchyPanel, BorderLayout.CENTER);

        setViewPanel(panel);

        // Set the icon
        setIcon(new ImageIcon(
            SelectionView.class.getResource(
            SelectionPlugin.getInstance().getResources().getString("SelectionView.ICON"))));

        // Create the toolbar
        setToolBar(createToolBar());

        //
        // configure popup menu
        //
        SafPopupMenu popupMenu = new SafPopupMenu();
        popupMenu.add(componentHierarchyPanel.getZoomAction());
        popupMenu.addSeparator();
        popupMenu.add(componentHierarchyPanel.getRemoveFromSelectionAction());
        popupMenu.add(componentHierarchyPanel.getSetToSelectionFromPanelAction());

        // The entries that change the model or selection sets (removing from the model,
        // search-to-selection, basket menus and the selection set submenu) are added only when
        // Session.isViewer() is false.
        if (!Session.isViewer()) {
            popupMenu.addSeparator();
            SelectionSetActions selectionSetActions = componentHierarchyPanel.getSelectionSetActions();
            popupMenu.add(componentHierarchyPanel.getRemoveFromModelAction());
            popupMenu.add(SelectionPlugin.getInstance().getSearchToSelectionAction());
            popupMenu.addSeparator();
            popupMenu.add(selectionSetActions.getAddToSelectionBasketMenu());
            popupMenu.add(selectionSetActions.getRemoveFromSelectionBasketMenu());
            popupMenu.addSeparator();
            popupMenu.add(selectionSetActions.getSelectionSetSubMenu());
        }
        popupMenu.addSeparator();
        popupMenu.add(componentHierarchyPanel.getHyperlinkMenu());
        componentHierarchyPanel.setPopupMenu(popupMenu);

        // The delete key removes items from the selection, not from the model.
        componentHierarchyPanel.setDeleteAction(componentHierarchyPanel.getRemoveFromSelectionAction());

        // Localized format must be MessageFormat, context: "3 selected"
        selectionCountFmt = new MessageFormat(
            SelectionPlugin.getInstance().getResources().getString("SelectionView.Count"));
        // Starts the status indicator at a count of zero before any selection arrives.
        updateSelectionCount(Collections.<IComponent> emptyList());
    }

    /**
     * Package-private; SelectionPlugin.update calls it with the read-only selection after
     * selection and model changes.
     */
    void selectionUpdated(Collection<IComponent> selection)
    {
        componentHierarchyPanel.update(selection);
        updateSelectionCount(selection);
    }

    /**
     * Fill component total into view status indicator.
     */
    private void updateSelectionCount(Collection<IComponent> selection)
    {
        PerspectiveStatus status = Application.getApplication().getStatus();
        // With no status bar, the count is simply not shown. Otherwise, three selected components
        // are formatted into the "Selected" indicator, as in "3 selected" for a pattern like "{0}
        // selected".
        if (status != null) {
            Integer count = new Integer(selection.size());
            String text = selectionCountFmt.format(new Object[]{count});
            status.updateIndicator("Selected", text);
        }
    }

    //
    //    functionality specific to this class
    //

    /**
     * Create and configure tool bar.
     */
    private JToolBar createToolBar()
    {
        // Create the toolbar
        DefaultViewToolBar tb = new DefaultViewToolBar(getName());

        // Selection set combo box
        SelectionSetActions selectionSetActions = componentHierarchyPanel.getSelectionSetActions();
        tb.add(selectionSetActions.getSelectionComboButton());
        tb.add(selectionSetActions.getSaveSelectionSetAction());
        tb.add(selectionSetActions.getCreateSelectionSetAction());
        tb.addSeparator();

        // Tree view switcher buttons
        AbstractToggleAction[] treeActions =
            new AbstractToggleAction[] {
                componentHierarchyPanel.getSwitchToContainmentViewAction(),
                componentHierarchyPanel.getSwitchToClassViewAction(),
                componentHierarchyPanel.getSwitchToLayerViewAction(),
                componentHierarchyPanel.getSwitchToLogicalFloorAction() };

        // The four tree-layout actions are added as a toggle group, which switches how the
        // hierarchy panel arranges the selection.
        tb.addToggles(treeActions, 0);
        tb.addSeparator();

        // Apply To 3D
        tb.add(SelectionPlugin.getInstance().getApplyTo3DAction());
        tb.addSeparator();

        // Remove from selection
        tb.add(componentHierarchyPanel.getRemoveFromSelectionAction());
        tb.add(componentHierarchyPanel.getSetToSelectionFromPanelAction());

        // Clear
        tb.add(SelectionPlugin.getInstance().getClearSelectionAction());

        return tb;
    }
}
