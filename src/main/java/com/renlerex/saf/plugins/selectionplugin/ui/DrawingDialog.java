/*
 * Lets the user adjust PDF drawings of the current model in a single, lazily created, non-modal
 * dialog that wraps a DrawingPanel. Callers pass selected entities to setSelectedDrawings or
 * drawingsChanged; the dialog reloads every drawing of the current model and hands both lists to
 * the panel, which selects the matching rows. A table-selection listener keeps the Apply button
 * and the "drawings selected" label in step with the row count. Apply and OK both delegate to
 * DrawingPanel.apply. The static reactToPluginEvent refreshes the table when the model is closed
 * or modified, and hides the dialog once no drawings remain.
 */
package com.renlerex.saf.plugins.selectionplugin.ui;

import com.renlerex.sae.res.SaeRes;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.sae.ui.ToolBarButton;
import com.renlerex.sae.util.BrowserLauncher;
import com.renlerex.sae.util.Utils;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.core.TipManager;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateChangedEvent;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateEventTypes;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.pdfplugin.DrawingAlignmentData;
import com.renlerex.saf.plugins.pdfplugin.PdfUtils;
import com.renlerex.saf.plugins.selectionplugin.SelectionPlugin;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This dialog provides UI to adjust drawings.
 *
 */
public final class DrawingDialog extends OkCancelDialog
{

    /** Logger for the class */
    private static final Logger LOG = LoggerFactory.getLogger(DrawingDialog.class);

    /** Serial UID */
    private static final long serialVersionUID = 1L;

    /** Apply-button content number. */
    static final int APPLY_BUTTON = 2;

    /** The instance of the dialog */
    private static DrawingDialog INSTANCE = null;

    /**
     * Gets the instance of the class.
     * @return The instance
     */
    public static DrawingDialog getInstance()
    {
        // The dialog is built on the first call, and later calls return the same object.
        // reactToPluginEvent reads INSTANCE directly so that a model event never creates it.
        if (INSTANCE == null)
            INSTANCE = new DrawingDialog();

        return INSTANCE;
    }

    /** Button panel */
    private JPanel buttonPanel = null;

    /** Label indicating the current selection */
    private JLabel selectedLabel = null;

    /** The apply-button */
    private JButton applyButton = null;

    /** The panel which provides functionality for adjusting a drawing */
    private DrawingPanel drawingPanel = null;

    /**
     * Constructor for the class.
     */
    private DrawingDialog()
    {
        super(SelectionPlugin.getInstance().getString("DrawingDialog.TITLE"));

        initialize();
        // Apply stays disabled until a table row is selected; the selection listener in
        // getDrawingPanel enables it.
        getApplyButton().setEnabled(false);
        // Non-modal, so the dialog does not block input to other windows while it is open.
        setModal(false);

        addWindowListener(new WindowAdapter()
        {

            @Override
            public void windowOpened(WindowEvent e)
            {
                TipManager.showNextCallout(DrawingDialog.this, false);
            }
        });
    }

    /**
     * Handle changes to the location and orientation of a drawing.
     *
     * @param changed Changed drawings data.
     */
    public void drawingsChanged(DrawingAlignmentData[] changed)
    {
        // Changes that arrive while the dialog is hidden are ignored.
        if (isVisible())
        {
            // Maps each changed data to its entity, keeping the order; for example, two changed
            // drawings give an array of two entities, which are then reselected.
            SEntity[] selected = new SEntity[changed.length];
            for (int i = 0; i < changed.length; i++)
            {
                DrawingAlignmentData data = changed[i];
                selected[i] = data.getDrawingEntity();
            }
            setSelectedDrawings(selected);
        }
    }

    /**
     * Sets the selected drawings.
     *
     * @param selectedDrawings the drawings to be set selected. Only PDF entities are handled. All
     *            others are ignored.
     */
    public void setSelectedDrawings(SEntity[] selectedDrawings)
    {
        // Every call reloads all drawings of the current model, so the table rows reflect the
        // model as it is now rather than an earlier snapshot.
        ArrayList<DrawingAlignmentData> allDrawings =
            PdfUtils.findAllDrawings(ProductModelHandlingPlugin.getInstance().getCurrentModel());
        ArrayList<SEntity> selectedDrawingEntities = new ArrayList<>();
        for (SEntity drawing : selectedDrawings)
        {
            // Non-PDF entities are dropped. For example, [pdf A, non-PDF B] becomes [A]; if none
            // pass, an empty list reaches the panel and no row is selected.
            if (PdfUtils.isPdfEntity(drawing))
            {
                selectedDrawingEntities.add(drawing);
            }
        }

        // DrawingPanel.setDrawings replaces the rows first and then selects those present, so the
        // selection must come after the rows.
        getDrawingPanel().setDrawings(allDrawings, selectedDrawingEntities);
    }

    @Override
    protected JComponent getCustomComponent()
    {
        return getDrawingPanel();
    }

    /**
     * Gets the panel which provides functionality for adjusting a drawing.
     *
     * @return the panel
     */
    private DrawingPanel getDrawingPanel()
    {
        // Created once. The listener added here runs alongside DrawingPanel's own selection
        // listener, which enables and fills the alignment and crop panels.
        if (drawingPanel == null)
        {
            drawingPanel = new DrawingPanel();
            drawingPanel.getTablePanel().getTable().getSelectionModel()
                .addListSelectionListener(new ListSelectionListener()
                {
                    @Override
                    public void valueChanged(ListSelectionEvent e)
                    {
                        // Intermediate events during a drag or a multi-step selection are skipped;
                        // only the final selection is acted on.
                        if (!e.getValueIsAdjusting())
                        {
                            int selectedRowCount =
                                drawingPanel.getTablePanel().getTable().getSelectedRowCount();
                            // For example, 0 selected rows disables Apply and 2 rows enables it.
                            applyButton.setEnabled(selectedRowCount > 0);
                            updateSelectedLabel();
                        }
                    }
                });

            // Starts disabled; DrawingPanel enables it only when the selection is non-empty.
            drawingPanel.getAlignmentPanel().setEnabled(false);
        }
        return drawingPanel;
    }

    @Override
    public void setVisible(boolean visible)
    {
        // Hiding clears both lists, so the panel keeps no rows from a model that may since have
        // changed. Showing the dialog does not clear or reload anything; callers must call
        // setSelectedDrawings to fill it.
        if (!visible)
            getDrawingPanel().setDrawings(new ArrayList<DrawingAlignmentData>(),
                new ArrayList<SEntity>());

        super.setVisible(visible);
    }

    @Override
    protected void okPressed()
    {
        // applyPressed records APPLY_BUTTON in the inherited button field and applies the
        // settings. apply then runs once more before the base class handles OK.
        applyPressed();
        getDrawingPanel().apply();
        super.okPressed();
    }

    @Override
    protected Vector<JButton> getButtons()
    {
        // The order here is the left-to-right order of the buttons in the east panel.
        Vector<JButton> buttons = new Vector<>();
        buttons.add(getApplyButton());
        buttons.add(getOkButton());
        buttons.add(getCloseButton());
        return buttons;
    }

    @Override
    protected JPanel getButtonPanel()
    {
        // Built once and cached, so getButtons and getHelpButton run only on the first call.
        if (buttonPanel == null)
        {
            Vector<JButton> buttons = getButtons();

            // One row with one cell per button and a 5-pixel horizontal gap; the three buttons
            // give a 1x3 grid of equal widths.
            JPanel eastPanel = new JPanel(new GridLayout(1, buttons.size(), 5, 0));

            // Add buttons to the east panel
            for (int i = 0; i < buttons.size(); i++)
            {
                JButton button = buttons.get(i);
                eastPanel.add(button);
            }

            // Main button panel
            buttonPanel = new JPanel(new GridBagLayout());

            // Layout constraints
            GridBagConstraints gbc = new GridBagConstraints();
            // The help button sits in column 0 at its natural width.
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.gridwidth = 1;
            gbc.gridheight = 1;
            gbc.weightx = 0.0;
            gbc.weighty = 0.0;
            gbc.anchor = GridBagConstraints.WEST;
            gbc.fill = GridBagConstraints.HORIZONTAL;

            // Add help button to the west
            buttonPanel.add(getHelpButton(), gbc);

            // Add space
            gbc.gridx++;
            // This empty panel is the only cell with weight, so it takes all extra width and
            // pushes the label and buttons to the right edge.
            gbc.weightx = 1.0;
            buttonPanel.add(new JPanel(), gbc);

            // Add selected label
            gbc.gridx++;
            gbc.weightx = 0.0;
            gbc.anchor = GridBagConstraints.EAST;
            // Leaves 10 pixels between the count label and the buttons; the inset is reset to 0
            // before the button panel is added.
            gbc.insets.right = 10;
            buttonPanel.add(getSelectedLabel(), gbc);

            // Add east panel
            gbc.gridx++;
            gbc.insets.right = 0;
            buttonPanel.add(eastPanel, gbc);
        }

        return buttonPanel;
    }

    /**
     * Creates (if needed) and returns the apply button.
     * @return The apply button
     */
    private JButton getApplyButton()
    {
        if (applyButton == null)
        {
            applyButton = new JButton(SaeRes.getString("APPLY"));
            applyButton.addActionListener(new ActionListener()
            {

                @Override
                public void actionPerformed(ActionEvent e)
                {
                    // Refreshes the count label after applying.
                    applyPressed();
                    updateSelectedLabel();
                }
            });
        }
        return applyButton;
    }

    /** Action for apply-button */
    protected void applyPressed()
    {
        // button is inherited from OkCancelDialog; the value 2 records that Apply was the button
        // pressed.
        button = APPLY_BUTTON;
        getDrawingPanel().apply();
    }

    /**
     * Returns the help button.
     * @return the help button to open the online help.
     */
    private ToolBarButton getHelpButton()
    {
        // A new action and button are created on each call; since the button panel is cached, this
        // happens once per dialog.
        AbstractSafAction helpAction = new OpenHelpAction();
        ToolBarButton helpButton = new ToolBarButton(helpAction);
        // Transparent, with no focus or content fill, so it shows only the action's icon or text.
        helpButton.setOpaque(false);
        helpButton.setFocusable(false);
        helpButton.setFocusPainted(false);
        helpButton.setContentAreaFilled(false);
        return helpButton;
    }

    /**
     * Action that opens the online help.
     */
    private static final class OpenHelpAction extends AbstractSafAction
    {

        /** Serial UID */
        private static final long serialVersionUID = 1L;

        /**
         * Constructor
         */
        private OpenHelpAction()
        {
            super("DrawingDialog.OpenHelpAction",
                SelectionPlugin.getInstance().getResources(), 0);
            setEnabled(true);
        }

        /**
         * @return The URL for the help
         */
        private String getHelpUrl()
        {
            String helpUrl = null;
            try
            {
                // On Windows, the local help file must exist before a URL is built into its
                // Drawing_Dialog page. On Mac, the local HTML help is used. On any other platform,
                // local lookup is skipped.
                if (Utils.isWindows)
                {
                    File file = new File(Application.getInstallationFolder(), "Help/SMC_Help.chm");
                    if (file.exists())
                    {
                        file = new File(Application.getInstallationFolder(),
                            "Help/SMC_Help.chm::/Drawing_Dialog.htm");
                        helpUrl = BrowserLauncher.converToURL(file).toExternalForm();
                    }
                }
                else if (Utils.isMac)
                {
                    File file = new File(Application.getInstallationFolder(), "Help/Help.htm");
                    if (file.exists())
                    {
                        helpUrl = BrowserLauncher.converToURL(file).toExternalForm();
                    }
                }
            }
            catch (Exception e)
            {
                // Any failure is only logged, and helpUrl stays null so that the online fallback
                // below is used.
                LOG.warn("Problem in opening local help: " + e.getMessage());
            }

            // Falls back to the application's online help page for this dialog.
            if (helpUrl == null)
                helpUrl = Application.getApplication().getHelpUrl("Drawing_Dialog.htm");
            return helpUrl;
        }

        @Override
        public void performAction(ActionEvent e)
        {
            String helpUrl = getHelpUrl();
            // Nothing is opened if no URL could be found.
            if (helpUrl != null)
            {
                try
                {
                    BrowserLauncher.openURL(helpUrl);
                }
                catch (IOException ex)
                {
                    // A failure to open the URL is logged and not shown to the user.
                    LOG.warn("Problem in opening help URL: " + helpUrl + " " + ex.getMessage());
                }
            }
        }
    }

    /**
     * Gets the label indicating current selection
     * @return The label indicating current selection
     */
    private JLabel getSelectedLabel()
    {
        if (selectedLabel == null)
        {
            selectedLabel = new JLabel();
            // Add tool tip about multi-selection
            selectedLabel.setToolTipText(SelectionPlugin.getInstance().getString(
                "DrawingDialog.MultiSelectionWarning"));
            // Sets the initial text. updateSelectedLabel calls getSelectedLabel, which now returns
            // the assigned field, so no loop occurs; it also creates the drawing panel if it does
            // not yet exist.
            updateSelectedLabel();
        }

        return selectedLabel;
    }

    /** Updates the label indicating current selection */
    private void updateSelectedLabel()
    {
        JLabel label = getSelectedLabel();
        int selectedRowCount = getDrawingPanel().getTablePanel().getTable().getSelectedRowCount();
        String text =
            SelectionPlugin.getInstance().getString(
                "DrawingDialog.AlignmentPanel.DrawingsSelected");
        // For example, 3 selected rows give "3 " followed by the localized text.
        label.setText(selectedRowCount + " " + text);
        label.revalidate();
        label.repaint();
    }

    /**
     * Takes care of handling the various states of the ProductModelHandlingPlugin.
     * 
     * @param event The event
     */
    public static void reactToPluginEvent(PluginStateChangedEvent event)
    {
        // If the dialog has never been created there is nothing to refresh.
        if (INSTANCE == null)
            return;

        // Only model-handling events raised by the product model plugin are handled.
        if (event instanceof ModelHandlingPluginStateChangedEvent
            && event.getPlugin() == ProductModelHandlingPlugin.getInstance())
        {
            ModelHandlingPluginStateChangedEvent<?> mhpsce =
                (ModelHandlingPluginStateChangedEvent<?>)event;
            ModelHandlingPluginStateEventTypes type = mhpsce.getType();
            // Only MODEL_CLOSED and MODEL_MODIFIED are acted on; every other type is ignored.
            if (type == ModelHandlingPluginStateEventTypes.MODEL_CLOSED
                || type == ModelHandlingPluginStateEventTypes.MODEL_MODIFIED)
            {
                DrawingPanelTable tablePanel = getInstance().getDrawingPanel().getTablePanel();
                tablePanel.modelModified();
                if (tablePanel.isDrawingPanelEmpty())
                {
                    // Hiding through the overridden setVisible also clears the panel's rows.
                    getInstance().setVisible(false);
                }
            }

        }
    }
}
