/*
 * Shows recommended classification files in a table with a description pane beside it in a split
 * pane, and puts a "save selected" check box next to the dialog's buttons. Selecting table rows
 * shows the selected file's description and enables OK only while rows are selected. On OK, each
 * selected existing resource is opened unless an equal classification is already open. If the box
 * is ticked, the current role's classification list is also rewritten so its fixed flags match the
 * selection, then saved. Components are created lazily by getters, so layout, listener and
 * okPressed share one table panel.
 */
package com.renlerex.saf.plugins.classificationplugin.ui;

import com.renlerex.icons.Icons;
import com.renlerex.resource.Resource;
import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.DefaultPlugIn;
import com.renlerex.saf.core.DefaultViewToolBar;
import com.renlerex.saf.core.ui.HtmlEditorPanel;
import com.renlerex.saf.core.ui.PerspectivePanel;
import com.renlerex.saf.plugins.classificationplugin.Classification;
import com.renlerex.saf.plugins.classificationplugin.ClassificationPlugin;
import com.renlerex.saf.plugins.modelhandling.StatefulResource;
import com.renlerex.saf.plugins.roleplugin.Role;
import com.renlerex.saf.plugins.roleplugin.RolePlugin;
import com.renlerex.saf.plugins.roleplugin.ui.ResourceTablePanel;
import com.renlerex.saf.plugins.roleplugin.ui.RolesPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * A dialog for choosing and opening recommended classifications.
 * 
 */
public final class OpenRecommendedClassificationsDialog extends OkCancelDialog
{
    private static final long serialVersionUID = 1L;

    /**
     * Shared by all instances for localized strings, the list of open classifications and the
     * opening of files.
     */
    private static final ClassificationPlugin plugin = ClassificationPlugin.getInstance();
    
    private static final Font BOLD_FONT;
    
    static {
        // The bold font is derived once, when the class loads, from the default font of a plain
        // button.
        Font tmp = new JButton().getFont();
        // Makes the font two points larger than the button font, for example 12 to 14, for the two
        // section headings.
        BOLD_FONT = tmp.deriveFont(Font.BOLD, tmp.getSize() + 2);
    }
    
    /**
     * Created lazily by getResourceDescriptionPanel and filled by the selection listener.
     */
    private HtmlEditorPanel resourceDescriptionPanel;
    /**
     * Created lazily by getResourceTablePanel; layout, listener and okPressed must all reach it
     * through that getter so they see one instance.
     */
    private ResourceTablePanel resourceTablePanel;

    /**
     * Created lazily by getSaveSelectedClassificationsCB; both the button panel and okPressed read
     * it through the getter.
     */
    private JCheckBox saveSelectedClassificationsCB;
            
    /**
     * Rows for the table; only read when the table panel is first built.
     */
    private Vector<StatefulResource> recommendedFiles;
                
    private static final int MIN_WIDTH = 400;
    private static final int MIN_HEIGHT = 400;
    
    /**
     * Constructs a new instance for the given files.
     *
     * @param files the files to be displayed in the rows of the table
     */
    public OpenRecommendedClassificationsDialog(Vector<StatefulResource> files)
    {
        super(plugin.getString("OpenRecommendedClassificationsDialog.Title"));
        // Assigned before initialize(), so the files are already set whenever
        // getResourceTablePanel first builds the table from them.
        recommendedFiles = files;
        initialize();
        // The focus component is a new label that is not added to any panel here.
        setFocusComponent(new JLabel());
    }
       
    /**
     * Gets the panel with other custom components.
     *
     * @return the dialog's custom components
     */
    @Override
    protected JComponent getCustomComponent()
    {
        JPanel panel = new JPanel(new GridBagLayout());

        // Row 0 spans the width with no vertical weight; the 10 pixel bottom inset separates the
        // description text from the split pane.
        GridBagConstraints gbc = new GridBagConstraints(0,
                                                        0,
                                                        1,
                                                        1,
                                                        1.0,
                                                        0.0,
                                                        GridBagConstraints.NORTHWEST,
                                                        GridBagConstraints.BOTH,
                                                        new Insets(0, 0, 10, 0),
                                                        0,
                                                        0);

        panel.add(new JLabel(plugin.getString("OpenRecommendedClassificationsDialog.Description")),
                  gbc);

        // The file table goes on the left and the description on the right; continuous layout
        // redraws both while the divider is dragged.
        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                true,
                createFilePanel(),
                createResourceInformationPanel());

        // Supplies a divider whose setBorder ignores every call, so no border is drawn on it even
        // if the look and feel tries to set one.
        splitPane.setUI(new BasicSplitPaneUI() {
            @Override
            public BasicSplitPaneDivider createDefaultDivider() {
                return new BasicSplitPaneDivider(this) {
                    
                    private static final long serialVersionUID = 1L;
                    
                    @Override
                    public void setBorder(Border b) { /* no border for the divider */}
                };
            }
        });

        // With no split pane border, the only visible frames come from the table panel's line
        // border.
        splitPane.setBorder(null);

        splitPane.setDividerSize(10);

        // The same constraints object is reused; GridBagLayout copies constraints when a component
        // is added, so changing it now does not affect the label.
        gbc.gridy++;
        // Row 1 takes all extra vertical space, and the bottom inset is cleared because the split
        // pane is the last row.
        gbc.weighty = 1.0;
        gbc.insets.bottom = 0;
        panel.add(splitPane, gbc);

        // Both preferred and minimum size are 400 by 400, so the dialog content is not laid out
        // smaller than that.
        Dimension size = new Dimension(MIN_WIDTH, MIN_HEIGHT);
        panel.setPreferredSize(size);
        panel.setMinimumSize(size);

        return panel;
    }

    /**
     * Returns the panel to be used to choose classifications.
     * 
     * @return the panel to be used to choose classifications
     */
    private JPanel createFilePanel()
    {
        JPanel filePanel = new JPanel(new GridBagLayout());

        RolePlugin rolePlugin = RolePlugin.getInstance();
        JLabel classificationLabel = new JLabel(rolePlugin.getString("CLASSIFICATIONS.Name"));
        classificationLabel.setToolTipText(rolePlugin.getString("CLASSIFICATIONS.Tooltip"));
        classificationLabel.setFont(BOLD_FONT);

        GridBagConstraints gbc = new GridBagConstraints(0,
                                                        0,
                                                        1,
                                                        1,
                                                        1.0,
                                                        0.0,
                                                        GridBagConstraints.NORTHWEST,
                                                        GridBagConstraints.BOTH,
                                                        new Insets(0, 0, 0, 0),
                                                        0,
                                                        0);
        filePanel.add(classificationLabel, gbc);

        gbc.gridy++;
        gbc.weighty = 1.0;
        // Leaves a 5 pixel gap between the bold heading and the table below it.
        gbc.insets.top = 5;
        filePanel.add(getResourceTablePanel(), gbc);

        // A 200 pixel preferred width gives the file side about half of the 400 pixel default
        // width.
        filePanel.setPreferredSize(new Dimension(200, 400));
        return filePanel;
    }

    /**
     * Returns the check box for deciding whether to make the selected classifications recommended.
     * 
     * @return check box for recommending classifications
     */
    private final JCheckBox getSaveSelectedClassificationsCB()
    {
        if (saveSelectedClassificationsCB == null) {
            saveSelectedClassificationsCB = new JCheckBox(plugin.getString(
                    "OpenRecommendedClassificationsDialog.SaveSelected.Name"));
            saveSelectedClassificationsCB.setToolTipText(plugin.getString(
                    "OpenRecommendedClassificationsDialog.SaveSelected.Tooltip"));
        }
        return saveSelectedClassificationsCB;
    }

    /**
     * Gets the resource description component.
     *
     * @return the resource description component
     */
    private HtmlEditorPanel getResourceDescriptionPanel()
    {
        // Built only on first call; later calls return the same panel so the listener updates the
        // one shown in the layout.
        if (resourceDescriptionPanel == null) {
            resourceDescriptionPanel = new HtmlEditorPanel(false);
            resourceDescriptionPanel.setMinimumSize(new Dimension(50, 50));
        }
        return resourceDescriptionPanel;
    }

    /**
     * Create the panel for resource information, which includes the resource
     * description.
     *
     * @return resource information panel
     */
    private JPanel createResourceInformationPanel()
    {
        // Uses the same two-row layout as the file panel: a bold heading, then the description
        // filling the rest.
        JPanel panel = new JPanel(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints(0,
                                                        0,
                                                        1,
                                                        1,
                                                        1.0,
                                                        0.0,
                                                        GridBagConstraints.NORTHWEST,
                                                        GridBagConstraints.BOTH,
                                                        new Insets(0, 0, 0, 0),
                                                        0,
                                                        0);

        JLabel label = new JLabel(RolePlugin.getInstance().getString(
                "RoleSelectionDialog.Desciprition.Name"));
        label.setFont(BOLD_FONT);
        panel.add(label, gbc);

        gbc.gridy++;
        gbc.weighty = 1.0;
        gbc.insets.top = 5;
        panel.add(getResourceDescriptionPanel(), gbc);

        return panel;
    }

    /**
     * Returns the resource table component.
     *
     * @return the resource table component
     */
    private ResourceTablePanel getResourceTablePanel()
    {
        // The field is set before the listener is added, so the listener's own call to this getter
        // returns this instance instead of building another.
        if (resourceTablePanel == null) {
            Icon icon = Icons.getIcon("/icons/file/classification_16x16.png");
            resourceTablePanel = new ResourceTablePanel(recommendedFiles,
                                                        ResourceTablePanel.ResourceType.CLASSIFICATIONS,
                                                        icon,
                                                        ResourceTablePanel.DialogType.RESOURCE_SELECTION_DIALOG);

            resourceTablePanel.setBorder(BorderFactory.createLineBorder(PerspectivePanel.VIEW_BORDER_COLOR));

            // Row 3 spanning two columns, full width, used for the toolbar placed inside the table
            // panel itself.
            GridBagConstraints left = new GridBagConstraints(0, 3,
                    2, 1,
                    1.0, 0,
                    GridBagConstraints.NORTHWEST,
                    GridBagConstraints.BOTH,
                    new Insets(0, 0, 0, 0), 0, 0);

            // The file selection panel functionality accessible only for SMC main users
            if (DefaultPlugIn.isSMCMainUser()) {
                // Only main users get a white opaque toolbar carrying the table panel's add
                // action; others can only choose among the listed files.
                DefaultViewToolBar toolbar = new DefaultViewToolBar("toolbar");
                toolbar.setBackground(Color.WHITE);
                toolbar.setOpaque(true);

                toolbar.add(resourceTablePanel.getAddAction());
                resourceTablePanel.add(toolbar, left);
            }

            // The listener is attached before setFixedResourcesSelected, so any selection events
            // that call raises already update the description and OK button.
            resourceTablePanel.addListSelectionListener(new ClassificationSelectionListener());
            resourceTablePanel.setFixedResourcesSelected();
        }

        return resourceTablePanel;
    }

    /**
     * Returns the panel containing OK and cancel buttons.
     * 
     * @return the panel containing OK and cancel buttons
     */
    @Override
    protected JPanel getButtonPanel()
    {
        // The buttons come from the base dialog; this method only arranges them.
        Vector<JButton> buttons = getButtons();

        JPanel panel = new JPanel(new GridBagLayout());

        // The check box sits at column 0 with weightx 1.0 and no fill, so it takes up the extra
        // width and pushes the buttons to the right edge.
        GridBagConstraints helpBtnPanelCons = new GridBagConstraints(0, 0,
                1,
                1,
                1.0, 0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0), 0, 0);

        panel.add(getSaveSelectedClassificationsCB(), helpBtnPanelCons);

        // One row with a column per button and a 5 pixel gap makes all buttons the same width;
        // with no buttons the grid is still valid, since its row count is nonzero.
        JPanel eastPanel = new JPanel(new GridLayout(1, buttons.size(), 5, 0));

        for (int i = 0; i < buttons.size(); i++) {
            JButton button = buttons.get(i);
            eastPanel.add(button);
        }

        // The same constraints move to column 1 with no horizontal weight and a right anchor, so
        // the buttons keep their preferred size on the right.
        helpBtnPanelCons.anchor = GridBagConstraints.NORTHEAST;
        helpBtnPanelCons.weightx = 0.0;
        helpBtnPanelCons.gridx++;
        panel.add(eastPanel, helpBtnPanelCons);

        return panel;
    }

    /**
     * Opens the selected classifications and registers them as recommended, if selected.
     */
    @Override
    protected void okPressed()
    {
        // The base class handling runs first, then the selection is read from the table.
        super.okPressed();

        // Null entries and resources that are missing or no longer exist are skipped below without
        // any message.
        Vector<StatefulResource> selectedFiles = getResourceTablePanel().getSelectedFiles(true);

        Collection<Classification> openClassifications = plugin.getClassifications();
        for (StatefulResource sFile : selectedFiles) {
            if (sFile != null) {
                Resource resource = sFile.getResource();
                if (resource != null && resource.exists()) {
                    // Open only if not already open
                    Classification classification = Classification.openClassification(resource);
                    if (!openClassifications.contains(classification)) {
                        // Each file is opened by itself through a one-element list, so files
                        // already open are never passed in again.
                        ArrayList<Resource> resources = new ArrayList<Resource>(1);
                        resources.add(resource);
                        plugin.openClassifications(Application.getApplication().getFrame(),
                                                   resources);
                    }
                }
            }
        }

        // Save current role's recommended classifications if selected
        if (getSaveSelectedClassificationsCB().isSelected()) {
            // Rewrites the current role's whole list instead of appending, so unselected files
            // stay in it.
            RolePlugin rolePlugin = RolePlugin.getInstance();
            Role role = rolePlugin.getCurrentRole();

            Vector<StatefulResource> selectedRelativeFiles = getResourceTablePanel()
                    .getSelectedFiles(false);
            Vector<StatefulResource> allRoleClassificationFiles =
                    getResourceTablePanel().getResourcesForRole(role);

            // A file is marked fixed only if it is in the selection. For example, with role files
            // A, B, C and selection A, C, A and C become fixed, B does not, and all three are
            // kept.
            for (StatefulResource statefulFile : allRoleClassificationFiles) {
                statefulFile.setFixed(selectedRelativeFiles.contains(statefulFile));
            }

            // Clearing first means the role ends up holding exactly allRoleClassificationFiles
            // before it is saved.
            role.clearClassifications();
            role.setClassifications(allRoleClassificationFiles);
            rolePlugin.saveChangedRole();

            RolesPanel rolesPanel = rolePlugin.getRolesPanel();
            // Called both before and after update(), so the last call, after the refresh, decides
            // the final state of those actions.
            rolesPanel.setRevertAndSaveActions(false);
            rolesPanel.update();
            rolesPanel.setRevertAndSaveActions(false);
        }
    }

    /**
     * A listener for the selection events on the classification file table. Displays description
     * of the selected file.
     */
    private final class ClassificationSelectionListener implements ListSelectionListener
    {
        @Override
        public void valueChanged(ListSelectionEvent e)
        {
            // Acts on a final selection change, or on a null event from a direct call, and skips
            // the events fired while a selection is still being dragged.
            if (e == null || !e.getValueIsAdjusting()) {
                String description = getResourceTablePanel().getSelectedFileDescription();
                getResourceDescriptionPanel().setText(description);
                // OK is enabled only while at least one row is selected, so okPressed cannot run
                // with an empty selection through the button.
                getOkButton().setEnabled(getResourceTablePanel().hasSelectedRows());
            }
        }
    }
}
