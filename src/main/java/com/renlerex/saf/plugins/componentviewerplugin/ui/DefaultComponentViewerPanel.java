package com.renlerex.saf.plugins.componentviewerplugin.ui;

import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SElement;
import com.renlerex.sae.renlerex.construction.SSpatialElement;
import com.renlerex.sae.renlerex.construction.ui.ItemTreeCellRenderer;
import com.renlerex.sae.ui.ObjectSelectedEvent;
import com.renlerex.sae.ui.ObjectSelectedListener;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.pdfplugin.PdfUtils;
import com.renlerex.saf.plugins.selectionplugin.actions.AddToSelectionAction;
import com.renlerex.saf.plugins.selectionplugin.actions.RemoveFromSelectionAction;
import com.renlerex.saf.plugins.selectionplugin.actions.SetToSelectionAction;
import com.renlerex.sai.pmi.IObject;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * <P>
 * Panel containing a name label and a {@link JTabbedPane}. The label shows the name of the
 * selected object, and the tabs are created by a {@link DefaultComponentViewFactory} in
 * {@link #objectSelected(ObjectSelectedEvent) objectSelected}.
 */
public class DefaultComponentViewerPanel extends JPanel implements ObjectSelectedListener {

    /**
     * Insets of 5 on top, left and right and 10 at the bottom around the name label.
     */
    public final static Border NAME_LABEL_BORDER = BorderFactory.createEmptyBorder(5, 5, 10, 5);

    private static final long serialVersionUID = 1L;

    private JTabbedPane tabbedPane = null;

    private final DefaultComponentViewFactory factory;

    private JLabel nameLabel = null;

    private ComponentIconRenderer componentIconRenderer = new ComponentIconRenderer();

    private final AddToSelectionActionExtension addToSelectionAction =
        new AddToSelectionActionExtension();

    private final RemoveFromSelectionActionExtension removeFromSelectionAction =
        new RemoveFromSelectionActionExtension();

    private final SetToSelectionActionExtension setToSelectionAction =
        new SetToSelectionActionExtension();

    /**
     * getIncrement and the double-click handler read the shown object from this toolbar, not from
     * the last selection event.
     */
    private final ObjectBrowserToolBar toolbar = new ObjectBrowserToolBar(this);

    /**
     * Creates the DefaultComponentViewerPanel object.
     *
     * @param factory     the UI factory used to create the tabs for the default panel.
     */
    public DefaultComponentViewerPanel(DefaultComponentViewFactory factory) {

        this.factory = factory;
        setLayout(new BorderLayout());

        // The label is created here, so objectSelected can use the nameLabel field directly
        // instead of the lazy getter.
        add(getNameLabel(), BorderLayout.NORTH);

        // Switching tabs re-evaluates the selection actions, because the increment depends on
        // which tab is showing.
        getTabbedPane().getModel().addChangeListener(new TabSelectedChangeListener());
    }

    /**
     * Returns non null array of actions.
     *
     * @return actions array non null array of actions.
     */
    AbstractAction[] getSelectionActions() {
        // A new array on every call, holding the same three action instances.
        return new AbstractAction[] {addToSelectionAction, removeFromSelectionAction,
                                     setToSelectionAction};
    }

    /**
     * Returns the toolbar that is contained in this panel.
     *
     * @return  the toolbar that is contained in this panel.
     */
    public ObjectBrowserToolBar getToolBar() {
        return toolbar;
    }

    /**
     * Returns form's tabbed pane.
     *
     * @return tabbedPane form's tabbed pane.
     */
    JTabbedPane getTabbedPane() {
        if (tabbedPane == null) {
            tabbedPane = new JTabbedPane();
        }
        return tabbedPane;
    }

    /**
     * Returns the name label that is set in the <code>objectSelected()</code> method.
     *
     * @return  the name label that is set in the <code>objectSelected()</code> method.
     */
    public JLabel getNameLabel() {
        if (nameLabel == null) {
            nameLabel = new JLabel();
            nameLabel.setBorder(NAME_LABEL_BORDER);
            nameLabel.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    // A double click moves the camera only when the shown object is an SEntity;
                    // other objects are ignored.
                    if (e.getClickCount() == 2) {
                        Object object = toolbar.getObject();
                        if (object instanceof SEntity) {
                            Java3dPlugin.getInstance().getCamera().lookAtComponent((SEntity) object,
                                                                                   true);
                        }
                    }
                }
            });
        }
        return nameLabel;
    }


    @Override
    public void objectSelected(ObjectSelectedEvent e) {
        // The current tab's title is captured before the tabs are rebuilt, so the same tab can be
        // reopened for the new object.
        int selectedIndex = getTabbedPane().getSelectedIndex();
        String lastTabTitle = selectedIndex >= 0 ? getTabbedPane().getTitleAt(selectedIndex) : null;
        removeTabs();
        IObject component = (IObject) e.getObject();
        // The factory is called even for a null or deleted component; only the name and icon below
        // depend on that check.
        factory.createComponentTabs(component);
        selectBestTab(lastTabTitle);

        String name = "";
        Icon icon = null;
        if (!(component == null || component.isDeleted())) {
            name = component.getDisplayName();
            icon = componentIconRenderer.getObjectLeafIcon(component);
        }
        nameLabel.setText(name);
        nameLabel.setToolTipText(name);
        nameLabel.setIcon(icon);
        // Runs last because the increment reads the newly selected tab.
        updateSelectionActionState();
    }


    /**
     * Selects the tab whose title equals the last selected title, if there is one.
     *
     * @param lastTabTitle Last title selected from tabbed pane
     */

    void selectBestTab(String lastTabTitle) {
        // Matching is by exact title. With no match or no earlier title, the pane keeps the
        // selection JTabbedPane made while tabs were added, the first tab.
        int tabCount = getTabbedPane().getTabCount();
        if (lastTabTitle != null) {
            for (int i = 0; i < tabCount; i++) {
                String tabTitle = getTabbedPane().getTitleAt(i);
                if (lastTabTitle.equals(tabTitle)) {
                    getTabbedPane().setSelectedIndex(i);
                    lastTabTitle = tabTitle;
                    return;
                }
            }
        } else if (tabCount > 0) {
            lastTabTitle = getTabbedPane().getTitleAt(0);
        }
    }

    /**
     * Removes all tabs from tabbed pane and the tabbed pane from this panel.
     */
    void removeTabs() {
        // The pane is detached before being emptied, and addTab re-attaches it with the first new
        // tab, so an object without tabs shows only the name label.
        remove(getTabbedPane());
        getTabbedPane().removeAll();
        revalidate();
        repaint();
    }


    /**
     * Adds tab to tabbed pane.
     *
     * @param name  A title of tab.
     * @param tab   A component that this tab contains
     * @param frontColor  The foreground color of the tab, or null for the default
     */
    void addTab(String name, Component tab, Color frontColor) {
        int tabIndex = getTabbedPane().getTabCount();
        // The first tab re-adds the pane to the CENTER region and revalidates so the layout picks
        // it up.
        if (tabIndex == 0) {
            add(getTabbedPane(), BorderLayout.CENTER);
            revalidate();
            repaint();
        }
        getTabbedPane().addTab(name, tab);
        if (frontColor != null) {
            // tabIndex was read before addTab, so it is the index of the tab just added.
            getTabbedPane().setForegroundAt(tabIndex, frontColor);
        }
    }

    /**
     * Adds tab to tabbed pane.
     *
     * @param name  A title of tab.
     * @param tab   A component that this tab contains
     */
    void addTab(String name, Component tab) {
        addTab(name, tab, null);
    }


    /**
     * Extends {@link ItemTreeCellRenderer}, overrides method {@link #getLeafIcon(Class) getLeafIcon}
     * so that null is returned if the icon for the class passed to it is the default leaf icon.
     */
    private static class ComponentIconRenderer extends ItemTreeCellRenderer {

        private static final long serialVersionUID = 1L;

        /**
         * Returns null instead of the default leaf icon used by the super class.
         *
         * @param clazz the class of the leaf, whose icon is returned
         * @return the icon for leaf
         */
        @Override
        public Icon getLeafIcon(Class clazz) {
            Icon icon = super.getLeafIcon(clazz);
            // Identity test against the superclass's default icon; null leaves the name label
            // without an icon instead of a generic one.
            if (icon == DEFAULT_LEAF_ICON) {
                icon = null;
            }
            return icon;
        }
    }

    /**
     * Collects the increment of selected IObjects.
     * @return The increment of selected IObjects.
     */
    private Collection getIncrement() {
        // Increment: the selection of a RelationPanel or SpaceBoundaryPanel tab if it is showing
        // and non-empty; otherwise the shown object if it is an SElement, SSpatialElement or PDF
        // entity; otherwise empty.
        Collection selection = Collections.EMPTY_LIST;
        Component selectedComponent = getTabbedPane().getSelectedComponent();
        if (selectedComponent instanceof RelationPanel) {
            RelationPanel componentWithSelection = (RelationPanel) selectedComponent;
            selection = componentWithSelection.getSelection();
        } else if (selectedComponent instanceof SpaceBoundaryPanel) {
            SpaceBoundaryPanel panel = (SpaceBoundaryPanel) selectedComponent;
            selection = panel.getSelection();
        }

        if (selection.isEmpty()) {
            Object object = toolbar.getObject();
            if (object instanceof SElement || object instanceof SSpatialElement || PdfUtils.isPdfEntity(object)) {
                // A new list is needed because Collections.EMPTY_LIST is immutable.
                selection = new ArrayList(1);
                selection.add(object);
            }
        }

        return selection;
    }

    void updateSelectionActionState() {
        // All three actions share one enabled state: on exactly when the increment is non-empty.
        boolean enabled = !getIncrement().isEmpty();
        AbstractAction[] selectionActions = getSelectionActions();
        for (int i = 0; i < selectionActions.length; i++) {
            selectionActions[i].setEnabled(enabled);
        }
    }

    /**
     * The three extensions delegate to the panel's getIncrement, so add, remove and set all act on
     * the same objects.
     */
    private class AddToSelectionActionExtension extends AddToSelectionAction {

        private static final long serialVersionUID = 1L;

        @Override
        public Collection getIncrement() {
            return DefaultComponentViewerPanel.this.getIncrement();
        }
    }

    private class RemoveFromSelectionActionExtension extends RemoveFromSelectionAction {

        private static final long serialVersionUID = 1L;

        @Override
        public Collection getIncrement() {
            return DefaultComponentViewerPanel.this.getIncrement();
        }
    }

    private class SetToSelectionActionExtension extends SetToSelectionAction {

        private static final long serialVersionUID = 1L;

        @Override
        public Collection getIncrement() {
            return DefaultComponentViewerPanel.this.getIncrement();
        }
    }

    private class TabSelectedChangeListener implements ChangeListener {

        @Override
        public void stateChanged(ChangeEvent e) {
            updateSelectionActionState();
        }
    }
}
