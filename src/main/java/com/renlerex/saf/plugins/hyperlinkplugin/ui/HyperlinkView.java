/*
 * Shows the hyperlinks of the current product model in two tree-table panels, hyperlinkAsRootPanel
 * and hyperlinkAsLeafPanel, which are cards in one ViewPanel and are switched by two toolbar
 * toggles. The field currentPanel records the active panel, and the selection actions, the edit
 * action and updateToolbar all read their rows from it. update() refreshes both panels, shows
 * either the active card or the NO_MODEL card, and then recomputes which toolbar actions are
 * enabled. Each panel's selection listener calls updateToolbar again when its rows change. New and
 * edited hyperlinks and templates go through modal dialogs, and only an OK result is written back
 * to the HyperlinkPlugin or marks the model as modified.
 */
package com.renlerex.saf.plugins.hyperlinkplugin.ui;

import com.renlerex.resource.Resource;
import com.renlerex.sae.redox.Hyperlink;
import com.renlerex.sae.redox.HyperlinkFilter;
import com.renlerex.sae.redox.Item;
import com.renlerex.sae.ui.AbstractToggleAction;
import com.renlerex.sae.ui.ComboButtonBar;
import com.renlerex.sae.ui.IObjectTreeTable;
import com.renlerex.sae.ui.IObjectTreeTableSelectionListener;
import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.ApplicationFrame;
import com.renlerex.saf.core.DefaultPlugIn;
import com.renlerex.saf.core.DefaultView;
import com.renlerex.saf.core.DefaultViewToolBar;
import com.renlerex.saf.core.ViewPanel;
import com.renlerex.saf.core.javascript.JavaScriptUtils;
import com.renlerex.saf.core.resource.ResourceUtils;
import com.renlerex.saf.plugins.hyperlinkplugin.HyperlinkPlugin;
import com.renlerex.saf.plugins.hyperlinkplugin.HyperlinkTemplate;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.selectionplugin.actions.AddToSelectionAction;
import com.renlerex.saf.plugins.selectionplugin.actions.RemoveFromSelectionAction;
import com.renlerex.saf.plugins.selectionplugin.actions.SetToSelectionAction;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.event.TreeSelectionEvent;

/**
 * The Hyperlink view.
 *
 */
public final class HyperlinkView extends DefaultView
{
    /**
     * Builds the toolbar, registers both panels as cards and attaches a selection listener to
     * each. The action fields are already set by their initializers when this body runs. viewPanel
     * is assigned only after the toolbar is built, so until then it is null, and the toggle
     * handlers check for that.
     */
    public HyperlinkView(HyperlinkPlugin plugIn)
    {
        super("HYPERLINK_PLUGIN_VIEW", plugIn.getString("HyperlinkPlugin.NAME"), 0);

        // The icon path is read from the plugin's strings and resolved relative to this class with
        // Class.getResource.
        ImageIcon smallIcon =
            new ImageIcon(HyperlinkView.class.getResource(plugIn.getString("HyperlinkPlugin.SMALL_ICON")));
        setIcon(smallIcon);

        DefaultViewToolBar toolBar = new DefaultViewToolBar("HyperlinkView");
        toolBar.addToggles(
            new AbstractToggleAction[] { rootHierarchyToggleAction, leafHierarchyToggleAction }, 0);
        toolBar.addSeparator();

        // The template action is created only when JavaScript editing is enabled and isSMCMainUser
        // is true. Otherwise newHyperlinkTemplateAction stays null, and updateToolbar checks for
        // that before enabling it.
        boolean javaScriptEditingEnabled = JavaScriptUtils.isJavaScriptEditingEnabled();
        if (javaScriptEditingEnabled && DefaultPlugIn.isSMCMainUser())
        {
            newHyperlinkTemplateAction = new NewHyperlinkTemplateAction();

            // When templates can be created, the two "new" actions share one combo button instead
            // of a single new-hyperlink button.
            ComboButtonBar newButtonBar = new ComboButtonBar(ComboButtonBar.ICON_TEXT);
            newButtonBar.setActions(new Action[] { newHyperlinkAction, newHyperlinkTemplateAction });
            toolBar.add(newButtonBar);
        }
        else
        {
            toolBar.add(newHyperlinkAction);
        }

        toolBar.addSeparator();
        toolBar.add(openHyperlinkTemplateAction);
        toolBar.add(editHyperlinkAction);

        toolBar.addSeparator();

        toolBar.add(addToSelectionAction);
        toolBar.add(removeFromSelectionAction);
        toolBar.add(setToSelectionAction);

        setToolBar(toolBar);

        viewPanel = new ViewPanel(this);

        hyperlinkAsLeafPanel.setShowInfo(true);
        hyperlinkAsRootPanel.setShowInfo(true);

        hyperlinkAsLeafPanel.setPopupMenu(true);
        hyperlinkAsRootPanel.setPopupMenu(true);

        // The card keys are the panels' getName() values, which are the same keys that update and
        // the toggle handlers pass to showCard. The NO_MODEL card holds the view panel's empty
        // panel and is shown while no model is loaded.
        viewPanel.addCard(viewPanel.getEmptyPanel(), "NO_MODEL");
        viewPanel.addCard(hyperlinkAsRootPanel, hyperlinkAsRootPanel.getName());
        viewPanel.addCard(hyperlinkAsLeafPanel, hyperlinkAsLeafPanel.getName());

        // Each listener is bound to its own panel, so it reads the selected rows from that panel's
        // tree table and not from currentPanel.
        hyperlinkAsRootPanel.addSelectionListener(new HyperlinkSelectionListener(hyperlinkAsRootPanel));
        hyperlinkAsLeafPanel.addSelectionListener(new HyperlinkSelectionListener(hyperlinkAsLeafPanel));

        setViewPanel(viewPanel);
    }

    /**
     * Both panels are refreshed, including the hidden one. This keeps a switch between panels
     * current, and it gives updateToolbar correct child counts for both roots.
     */
    public void update()
    {
        hyperlinkAsRootPanel.update();
        hyperlinkAsLeafPanel.update();
        if (ProductModelHandlingPlugin.getInstance().isModel())
        {
            // currentPanel starts as the root panel, so the root card is shown until a toggle
            // selects the leaf panel.
            viewPanel.showCard(currentPanel.getName());
        }
        else
        {
            viewPanel.showCard("NO_MODEL");
        }
        updateToolbar();
    }

    /**
     * Sets each action's enabled state from whether a model is loaded, from the plugin's hyperlink
     * collection, from the child counts of both panel roots, and from the rows selected in
     * currentPanel. For example, with a model loaded but no hyperlinks, new and open are enabled
     * while edit is disabled.
     */
    private void updateToolbar()
    {
        boolean isModelLoaded = ProductModelHandlingPlugin.getInstance().isModel();

        newHyperlinkAction.setEnabled(isModelLoaded);
        openHyperlinkTemplateAction.setEnabled(isModelLoaded);

        HyperlinkPlugin plugin = HyperlinkPlugin.getInstance();
        Collection<?> currentHyperlinks;
        // With JavaScript editing, templates count as entries, so edit stays enabled when only
        // templates exist.
        if (JavaScriptUtils.isJavaScriptEditingEnabled())
        {
            // The action is null when the constructor's main-user check did not pass, even though
            // editing is enabled.
            if (newHyperlinkTemplateAction != null)
            {
                newHyperlinkTemplateAction.setEnabled(isModelLoaded);
            }
            currentHyperlinks = plugin.getCurrentHyperlinksAndHyperlinkTemplates();
        }
        else
        {
            currentHyperlinks = plugin.getCurrentHyperlinks();
        }
        boolean hyperlinksExist = currentHyperlinks.size() > 0;
        editHyperlinkAction.setEnabled(isModelLoaded && hyperlinksExist);

        // A toggle is enabled only when its panel's root has at least one child, so an empty
        // hierarchy cannot be selected.
        leafHierarchyToggleAction.setEnabled(hyperlinkAsLeafPanel.getRoot().getChildCount() > 0);
        rootHierarchyToggleAction.setEnabled(hyperlinkAsRootPanel.getRoot().getChildCount() > 0);

        // All three selection buttons depend only on the rows selected in the visible panel.
        boolean hasSelectedComponents = currentPanel.getSelectedComponents().size() > 0;
        addToSelectionAction.setEnabled(hasSelectedComponents);
        removeFromSelectionAction.setEnabled(hasSelectedComponents);
        setToSelectionAction.setEnabled(hasSelectedComponents);
    }

    public EditHyperlinkAction getEditHyperlinkAction()
    {
        return editHyperlinkAction;
    }

    private final HyperlinkPanel hyperlinkAsRootPanel = new HyperlinkAsRootPanel();
    private final HyperlinkPanel hyperlinkAsLeafPanel = new HyperlinkAsLeafPanel();
    /**
     * Always refers to one of the two panels above. Only the toggle handlers reassign it.
     */
    private HyperlinkPanel currentPanel = hyperlinkAsRootPanel;
    private final NewHyperlinkAction newHyperlinkAction = new NewHyperlinkAction();
    /**
     * Null unless the constructor created it.
     */
    private NewHyperlinkTemplateAction newHyperlinkTemplateAction;
    private final OpenHyperlinkTemplateAction openHyperlinkTemplateAction = new OpenHyperlinkTemplateAction();
    private final EditHyperlinkAction editHyperlinkAction = new EditHyperlinkAction();
    private final AddRowsToSelectionAction addToSelectionAction = new AddRowsToSelectionAction();
    private final RemoveRowsFromSelectionAction removeFromSelectionAction = new RemoveRowsFromSelectionAction();
    private final SetRowsToSelectionAction setToSelectionAction = new SetRowsToSelectionAction();
    private final LeafHierarchyToggleAction leafHierarchyToggleAction = new LeafHierarchyToggleAction();
    private final RootHierarchyToggleAction rootHierarchyToggleAction = new RootHierarchyToggleAction();

    private final ViewPanel viewPanel;

    /**
     * Refreshes the toolbar only when the inherited selectionChanged check returns true for the
     * panel's current selected rows.
     */
    private final class HyperlinkSelectionListener extends IObjectTreeTableSelectionListener
    {
        private final HyperlinkPanel hyperlinkPanel;

        private HyperlinkSelectionListener(HyperlinkPanel hyperlinkPanel)
        {
            this.hyperlinkPanel = hyperlinkPanel;
        }

        @Override
        public void valueChanged(TreeSelectionEvent e)
        {
            IObjectTreeTable table = hyperlinkPanel.getTreeTable();
            int[] selectedRows = table.getSelectedRows();
            if (selectionChanged(selectedRows))
            {
                updateToolbar();
            }
        }
    }

    /**
     * The root card is shown on every state change. currentPanel and the toolbar are updated only
     * when the toggle becomes selected, so a deselection leaves currentPanel unchanged.
     */
    private final class RootHierarchyToggleAction extends AbstractToggleAction
    {
        private static final long serialVersionUID = 1;

        private RootHierarchyToggleAction()
        {
            super(
                "RootHierarchyToggleAction",
                HyperlinkPlugin.getInstance().getResources(),
                0);
        }

        @Override
        public void buttonSelectedStateChanged(boolean selected)
        {
            // viewPanel is still null while the constructor builds the toolbar, so state changes
            // that arrive then are ignored.
            if (viewPanel != null)
            {
                viewPanel.showCard(hyperlinkAsRootPanel.getName());
                if (selected)
                {
                    currentPanel = hyperlinkAsRootPanel;
                    updateToolbar();
                }
            }
        }
    }

    /**
     * Mirrors the root toggle for the leaf panel: the leaf card is shown on every change, and
     * currentPanel moves to the leaf panel only on selection.
     */
    private final class LeafHierarchyToggleAction extends AbstractToggleAction
    {
        private static final long serialVersionUID = 1;

        private LeafHierarchyToggleAction()
        {
            super(
                "LeafHierarchyToggleAction",
                HyperlinkPlugin.getInstance().getResources(),
                0);
        }

        @Override
        public void buttonSelectedStateChanged(boolean selected)
        {
            if (viewPanel != null)
            {
                viewPanel.showCard(hyperlinkAsLeafPanel.getName());
                if (selected)
                {
                    currentPanel = hyperlinkAsLeafPanel;
                    updateToolbar();
                }
            }
        }
    }

    /**
     * The action for opening hyperlink template files. This action displays the file chooser and then delegates
     * the actual opening to the {@link HyperlinkPlugin}.
     *
     */
    private final class OpenHyperlinkTemplateAction extends AbstractSafAction
    {
        private static final long serialVersionUID = 1L;

        private OpenHyperlinkTemplateAction()
        {
            super(
                "OpenHyperlinkTemplateAction",
                HyperlinkPlugin.getInstance().getResources(),
                1);
        }

        @Override
        public void performAction(ActionEvent e)
        {
            List<Resource> results = HyperlinkPlugin.showOpenFileChooser(e, null, true);
            // When the chooser returns null, no templates are opened.
            if (results != null)
            {
                HyperlinkPlugin hyperlinkPlugin = HyperlinkPlugin.getInstance();
                hyperlinkPlugin.openTemplates(getWindowComponentFromEvent(e), results);
            }
        }
    }

    private final class NewHyperlinkTemplateAction extends AbstractSafAction
    {
        private static final long serialVersionUID = 1L;

        private NewHyperlinkTemplateAction()
        {
            super(
                "NewHyperlinkTemplateAction",
                HyperlinkPlugin.getInstance().getResources(),
                1);
        }

        @Override
        public void performAction(ActionEvent e)
        {
            // The editor starts from an empty template. The template is added to the plugin only
            // when getButton() returns OK_BUTTON; any other value discards it.
            HyperlinkTemplateEditor hyperlinkTemplateEditor = new HyperlinkTemplateEditor(new HyperlinkTemplate());
            // The editor is centred over the view panel, not over the window of the triggering
            // event.
            Ui.centerInContainer(hyperlinkTemplateEditor, viewPanel);
            hyperlinkTemplateEditor.setVisible(true);
            if (hyperlinkTemplateEditor.getButton() == OkCancelDialog.OK_BUTTON)
            {
                HyperlinkPlugin.getInstance().addHyperlinkTemplate(hyperlinkTemplateEditor.getTemplate());
            }
        }
    }

    private final class NewHyperlinkAction extends AbstractSafAction
    {
        private static final long serialVersionUID = 1L;

        protected NewHyperlinkAction()
        {
            super(
                "NewHyperlinkAction",
                HyperlinkPlugin.getInstance().getResources(),
                1);
        }

        @Override
        public void performAction(ActionEvent e)
        {
            // The dialog is owned by the application frame and starts without a hyperlink.
            ApplicationFrame frame = Application.getApplication().getFrame();
            HyperlinkEditorDialog hyperlinkEditor = new HyperlinkEditorDialog(frame);
            Ui.centerInContainer(hyperlinkEditor, viewPanel);
            hyperlinkEditor.setVisible(true);
            // Nothing is added unless getButton() returns OK_BUTTON.
            if (hyperlinkEditor.getButton() == OkCancelDialog.OK_BUTTON)
            {
                String url = hyperlinkEditor.getUrl();
                String topic = hyperlinkEditor.getTopic();
                boolean hyperlinkRelative = hyperlinkEditor.isRelative();
                boolean hyperlinkFromFile = hyperlinkEditor.isFile();

                // The hyperlink is added with empty item and filter collections. Its URL, topic,
                // relative flag and file flag come from the dialog.
                Collection<Item> entities = Collections.emptyList();
                Collection<HyperlinkFilter<Item>> filters = Collections.emptyList();

                ProductModelHandlingPlugin modelHandlingPlugin = ProductModelHandlingPlugin.getInstance();

                // The model handling plugin is passed together with its current model, which
                // receives the new hyperlink.
                HyperlinkPlugin.getInstance().addHyperlink(
                    modelHandlingPlugin,
                    modelHandlingPlugin.getCurrentModel(),
                    url,
                    topic,
                    hyperlinkRelative,
                    hyperlinkFromFile,
                    filters,
                    entities);
            }
        }
    }

    /**
     * This action and the add and remove actions below all take their increment from whichever
     * panel is current. The same toolbar buttons therefore act on the selected rows of the visible
     * hierarchy.
     */
    private final class SetRowsToSelectionAction extends SetToSelectionAction
    {
        private static final long serialVersionUID = 1L;

        @Override
        public Collection getIncrement()
        {
            return currentPanel.getSelectedComponents();
        }
    }

    private final class AddRowsToSelectionAction extends AddToSelectionAction
    {
        private static final long serialVersionUID = 1L;

        @Override
        public Collection getIncrement()
        {
            return currentPanel.getSelectedComponents();
        }
    }

    private final class RemoveRowsFromSelectionAction extends RemoveFromSelectionAction
    {
        private static final long serialVersionUID = 1L;

        @Override
        public Collection getIncrement()
        {
            return currentPanel.getSelectedComponents();
        }
    }

    /**
     * Picks one hyperlink or template and opens the editor that matches its type. The result is
     * applied, and the model marked modified, only when the editor is closed with OK.
     */
    final class EditHyperlinkAction extends AbstractSafAction
    {
        private static final long serialVersionUID = 1L;

        private EditHyperlinkAction()
        {
            super(
                "EditHyperlinkAction",
                HyperlinkPlugin.getInstance().getResources(),
                1);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void performAction(ActionEvent e)
        {
            HyperlinkPlugin plugin = HyperlinkPlugin.getInstance();

            Vector allHyperlinks;
            Vector selectedHyperlinks;

            // With JavaScript editing, templates are both selectable and counted. Otherwise only
            // hyperlinks are used, and the plugin's collection is copied into a new Vector so both
            // branches index a Vector.
            if (JavaScriptUtils.isJavaScriptEditingEnabled())
            {
                selectedHyperlinks = currentPanel.getSelectedHyperlinksAndHyperlinkTemplates();
                allHyperlinks = plugin.getCurrentHyperlinksAndHyperlinkTemplates();
            }
            else
            {
                selectedHyperlinks = currentPanel.getSelectedHyperlinks();
                allHyperlinks = new Vector<>(plugin.getCurrentHyperlinks());
            }

            // The target is chosen in order. If exactly one entry exists, it is edited whatever is
            // selected. Otherwise, if exactly one row is selected, that row is used. Otherwise a
            // chooser opens. For example, three hyperlinks with two selected rows open the
            // chooser.
            Object hyperlinkToEdit = null;
            if (allHyperlinks.size() == 1)
            {
                hyperlinkToEdit = allHyperlinks.get(0);
            }
            else if (selectedHyperlinks.size() == 1)
            {
                hyperlinkToEdit = selectedHyperlinks.get(0);
            }
            else
            {
                // The chooser lists the plugin's unprotected links, not allHyperlinks. If it is
                // cancelled, hyperlinkToEdit stays null and neither branch below runs.
                ChooseHyperlinkDialog hyperlinkDialog = new ChooseHyperlinkDialog();
                Ui.centerInContainer(hyperlinkDialog, getWindowComponentFromEvent(e));
                hyperlinkDialog.setVisible(true);

                if (hyperlinkDialog.getButton() == OkCancelDialog.OK_BUTTON)
                {
                    hyperlinkToEdit = hyperlinkDialog.getComboBox().getSelectedItem();
                }
            }

            // The template editor receives the template object itself. This method only sets the
            // model's modified flag on OK.
            if (hyperlinkToEdit instanceof HyperlinkTemplate)
            {
                HyperlinkTemplateEditor hyperlinkTemplateEditor =
                    new HyperlinkTemplateEditor((HyperlinkTemplate) hyperlinkToEdit);
                Component listener = getWindowComponentFromEvent(e);
                Ui.centerInContainer(hyperlinkTemplateEditor, listener);
                hyperlinkTemplateEditor.setVisible(true);
                if (hyperlinkTemplateEditor.getButton() == OkCancelDialog.OK_BUTTON)
                {
                    ProductModelHandlingPlugin.getInstance().setModelModified(true);
                }
            }
            else if (hyperlinkToEdit instanceof Hyperlink)
            {
                // On OK, the dialog's URL, topic, relative flag and file flag are copied onto the
                // existing hyperlink, and the model is flagged as modified. On cancel this method
                // changes nothing.
                Hyperlink hyperlink = (Hyperlink) hyperlinkToEdit;
                HyperlinkEditorDialog hyperlinkDialog = new HyperlinkEditorDialog(hyperlink);
                Component listener = getWindowComponentFromEvent(e);
                Ui.centerInContainer(hyperlinkDialog, listener);
                hyperlinkDialog.setVisible(true);
                if (hyperlinkDialog.getButton() == OkCancelDialog.OK_BUTTON)
                {
                    boolean hyperlinkRelative = hyperlinkDialog.isRelative();
                    boolean hyperlinkFromFile = hyperlinkDialog.isFile();
                    String url = hyperlinkDialog.getUrl();

                    hyperlink.setUrl(url);
                    hyperlink.setTopic(hyperlinkDialog.getTopic());
                    hyperlink.setRelative(hyperlinkRelative);
                    hyperlink.setIsFile(hyperlinkFromFile);
                    ProductModelHandlingPlugin.getInstance().setModelModified(true);
                }
            }
        }
    }

    private class ChooseHyperlinkDialog extends OkCancelDialog
    {
        private static final long serialVersionUID = 1L;

        private ChooseHyperlinkDialog()
        {
            super(
                HyperlinkPlugin.getInstance()
                    .getResources()
                    .getString("HyperlinkView.ChooseHyperlinkDialog.TITLE"));

            initialize();
        }

        /**
         * Created lazily by getComboBox, so the items are read from the plugin the first time the
         * dialog asks for its component.
         */
        private JComboBox comboBox = null;

        public JComboBox getComboBox()
        {
            if (comboBox == null)
            {
                comboBox = new JComboBox<>(HyperlinkPlugin.getInstance().getUnprotectedLinks());
                comboBox.setRenderer(new HyperlinkRenderer());
                comboBox.setFocusable(false);
                // Each selection change recomputes the tooltip for the newly selected item.
                comboBox.addItemListener(new ItemListener()
                {
                    @Override
                    public void itemStateChanged(ItemEvent e)
                    {
                        setComboBoxTooltip();
                    }
                });
                // Called once here so the initial selection already has its tooltip.
                setComboBoxTooltip();
            }
            return comboBox;
        }

        /**
         * Sets tooltip text to the combo box.
         */
        private void setComboBoxTooltip()
        {
            // Requires comboBox to be set; it is called only after getComboBox assigns it. The
            // tooltip is cleared first, so a hyperlink, or a template without an existing
            // resource, shows none. Only a template whose resource exists gets its pretty
            // location.
            Object selectedItem = comboBox.getSelectedItem();
            comboBox.setToolTipText(null);

            if (selectedItem instanceof HyperlinkTemplate)
            {
                HyperlinkTemplate template = ((HyperlinkTemplate) selectedItem);
                Resource resource = template.getResource();

                if (resource != null && resource.exists())
                {
                    comboBox.setToolTipText(ResourceUtils.getPrettyLocation(resource, true, true));
                }
            }
        }

        @Override
        protected JComponent getCustomComponent()
        {
            JPanel panel = new JPanel(new GridBagLayout());
            panel.setPreferredSize(new Dimension(200, 50));

            // The combo gets full weight and horizontal fill, anchored top-left, so it spans the
            // panel's width.
            GridBagConstraints constraints =
                new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0);

            panel.add(getComboBox(), constraints);
            return panel;
        }

        /**
         * Shows hyperlinks by display name and templates by topic, then passes the replaced value
         * to the default renderer. Other values pass through unchanged. A hyperlink clears the
         * tooltip, and a template with an existing resource sets it to the resource's location.
         */
        private final class HyperlinkRenderer extends DefaultListCellRenderer
        {
            private static final long serialVersionUID = 1L;

            @Override
            public Component getListCellRendererComponent(
                JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
            {
                if (value instanceof Hyperlink)
                {
                    value = ((Hyperlink) value).getDisplayName();
                    setToolTipText(null);
                }
                else if (value instanceof HyperlinkTemplate)
                {
                    HyperlinkTemplate hyperlinkTemplate = (HyperlinkTemplate) value;
                    value = hyperlinkTemplate.getTopic();

                    Resource resource = hyperlinkTemplate.getResource();
                    if (resource != null && resource.exists())
                    {
                        setToolTipText(ResourceUtils.getPrettyLocation(resource, true, true));
                    }
                }
                return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            }
        }
    }
}
