package com.renlerex.saf.core.settings.ui;

import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.PlugInInterface;
import com.renlerex.saf.core.PluginSettingsPanel;
import com.renlerex.saf.core.ui.PerspectivePanel;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

/**
 * Action to show plug-in's settings in dialog.
 */
public class ShowSettingsAction extends AbstractSafAction
{
    private static final long serialVersionUID = 1L;

    private String targetViewId;
    private final PlugInInterface targetPlugin;
    private boolean useTabbedPaneInDialog = true;
    private boolean forceGroupNames = false;

    /**
     * Gets tooltip text for the given plugin.
     *
     * @param targetPlugin PlugIn whose tooltip text will be found
     * @return the returned tooltip is based on the short description in the plugin's resources
     *         if that exists, otherwise the tooltip is the same as the action name.
     * @see #getActionName(PlugInInterface)
     */
    private static String getActionTooltip(PlugInInterface targetPlugin)
    {
        // Get short description from the plug-in's resources
        String name = null;
        // A missing key makes getString throw, so any failure falls back to the action name, e.g.
        // "Settings...", whose ellipsis is stripped below.
        try {
            name = targetPlugin.getResources().getString("SettingPanel.SHORT_DESCRIPTION");
        } catch (Exception e1) {
            name = getActionName(targetPlugin);
        }

        // Last resort so the tooltip is never null.
        if (name == null) {
            name = targetPlugin.getClass().getName();
        }

        // Remove possible ellipsis "..."
        if (name.endsWith("...")) {
            name = name.substring(0, name.length() - 3);
        }

        return name;
    }

    private static String getActionName(PlugInInterface targetPlugin)
    {
        // Get name from the plug-in's resources, or else from the first PluginSettingsPanel
        String name = "Settings";
        try {
            name = targetPlugin.getResources().getString("SettingPanel.NAME");
        } catch (Exception e) {
            PluginSettingsPanel[] settingsPanels = targetPlugin.getSettingsPanels();
            if (settingsPanels.length > 0) {
                // A panel's name may be null, which the check below covers.
                name = settingsPanels[0].getName();
            }
        }
        if (name == null) {
            name = targetPlugin.getClass().getName();
        }

        // Add ellipsis "..."
        if (!name.endsWith("...")) {
            name = name + "...";
        }

        return name;
    }

    /**
     * Constructs new <code>ShowSettingsAction</code> with default properties for the given plugin.
     *
     * @param targetPlugin PlugIn whose settings will be shown
     */
    public ShowSettingsAction(PlugInInterface targetPlugin)
    {
        this(targetPlugin, null);
    }

    /**
     * Constructs new <code>ShowSettingsAction</code> with default properties for the given plugin.
     *
     * @param targetPlugin PlugIn whose settings will be shown
     * @param targetViewId ID of the view whose layout is shown before the dialog opens
     */
    public ShowSettingsAction(PlugInInterface targetPlugin, String targetViewId)
    {
        // Name and tooltip are derived from the plug-in here because the super call must come
        // first.
        super(getActionName(targetPlugin), getActionTooltip(targetPlugin), targetPlugin.getIcon(),
            0);

        this.targetPlugin = targetPlugin;
        this.targetViewId = targetViewId;
        setEnabled(true);
    }

    /**
     * Constructs new <code>ShowSettingsAction</code> with the localized name from the given key.
     *
     * @param targetPlugin PlugIn whose settings will be shown
     * @param key target key
     * @param res resource bundle
     * @param modules required modules
     * @param targetViewId ID of the view whose layout is shown before the dialog opens
     */
    public ShowSettingsAction(
        PlugInInterface targetPlugin,
        String key,
        ResourceBundle res,
        int modules,
        String targetViewId)
    {
        // Here the name comes from the given bundle and key, not from the plug-in's resources.
        super(key, res, modules);

        this.targetPlugin = targetPlugin;
        this.targetViewId = targetViewId;
        setEnabled(true);
    }

    /**
     * Shows plug-in's settings in a dialog.
     *
     * @param event The event which triggered the action
     */
    @Override
    public void performAction(ActionEvent event)
    {
        showSettingsDialog();
    }

    /**
     * Sets the ID of the view whose layout is shown before the dialog opens.
     *
     * @param targetViewName ID of the view whose layout is shown before the dialog opens
     */
    public void setTargetViewId(String targetViewName)
    {
        this.targetViewId = targetViewName;
    }

    /**
     * Sets whether to use tabbed pane in the dialog. In default, a tabbed pane is used.
     *
     * @param useTabbedPaneInDialog true to used tabbed pane; false otherwise
     */
    public void setUseTabbedPaneInDialog(boolean useTabbedPaneInDialog)
    {
        this.useTabbedPaneInDialog = useTabbedPaneInDialog;
    }

    /**
     * Set whether to force group names (see {@link #setUseTabbedPaneInDialog(boolean)}).
     *
     * @param forceGroupNames true to force always showing group names in tabs; false otherwise
     */
    public void setForceGroupNames(boolean forceGroupNames)
    {
        this.forceGroupNames = forceGroupNames;
    }

    /**
     * Opens the settings dialog.
     */
    public void showSettingsDialog()
    {
        // Without enough modules the action does nothing and shows no message.
        if (isEnoughModules()) {
            // The target view's layout is switched to first, so the view is showing when the
            // dialog appears.
            if (targetViewId != null) {
                Application application = Application.getApplication();
                PerspectivePanel perspectivePanel = application.getPerspective().
                    getPerspectivePanel();
                perspectivePanel.switchToLayoutContainingView(targetViewId, true);
            }

            // The dialog title drops the menu ellipsis, e.g. "Settings..." becomes "Settings".
            String title = (String)getValue(NAME);
            if (title.endsWith("...")) {
                title = title.substring(0, title.length() - 3);
            }

            SettingsDialog dialog = new SettingsDialog(
                title, getSettingsPanels(), useTabbedPaneInDialog, forceGroupNames);
            Ui.centerInContainer(dialog, Application.getApplication().getFrame());
            dialog.setVisible(true);
        }
    }

    /**
     * Returns the settings panels of the target plug-in.
     *
     * @return the target plug-in's panels
     */
    public PluginSettingsPanel[] getSettingsPanels()
    {
        // This is read from the plug-in each time the dialog opens, so panel changes show up on
        // the next open.
        return targetPlugin.getSettingsPanels();
    }

}
