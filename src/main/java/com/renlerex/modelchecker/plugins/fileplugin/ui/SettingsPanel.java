package com.renlerex.modelchecker.plugins.fileplugin.ui;

import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.PlugInInterface;
import com.renlerex.saf.core.settings.ui.ShowSettingsAction;
import com.renlerex.saf.core.ui.ActionLabel;
import com.renlerex.saf.core.ui.Theme;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Panel containing the settings actions of all plug-ins that have settings.
 */
final class SettingsPanel extends JPanel {
    private static final long serialVersionUID = 1L;

    /**
     * Creates a settings panel.
     */
    SettingsPanel() {
        super(new GridBagLayout());
        setName("SETTINGS");
        setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Theme.VIEW_BORDER_COLOR));
        update();
    }

    /**
     * Updates the panel from the plug-ins' settings actions that have enough modules.
     */
    void update() {
        this.removeAll();
        ArrayList<ShowSettingsAction> actionsWithSettings = new ArrayList<>();
        for (PlugInInterface plugIn : Application.getApplication().getPlugIns()) {
            if (plugIn.hasSettingsPanels()) {
                ShowSettingsAction[] plugInActions = plugIn.getShowSettingsActions();
                if (plugInActions != null) {
                    for (ShowSettingsAction action : plugInActions) {
                        if (action.isEnoughModules()) {
                            actionsWithSettings.add(action);
                        }
                    }
                }
            }
        }

        ShowSettingsAction[] actions =
                actionsWithSettings.toArray(new ShowSettingsAction[actionsWithSettings.size()]);

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridy = 0;
        gbc.gridx = 0;
        gbc.weightx = 1;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(10, 25, 0, 10);

        // The restore-default-layouts link always comes first, above the plug-in settings actions.
        gbc.weighty = actions.length == 0 ? 1 : 0;
        add(new com.renlerex.saf.core.ui.ActionLabel(Application.getApplication().getPerspective().getRestoreDefaultLayoutsAction()), gbc);
        gbc.gridy++;
        for (int i = 0; i < actions.length; i++) {
            // Only the last label takes the extra vertical space, which keeps all labels at the
            // top. With no settings actions the restore-default-layouts link takes the extra
            // vertical space instead.
            gbc.weighty = i == actions.length - 1 ? 1 : 0;
            add(new ActionLabel(actions[i]), gbc);
            gbc.gridy++;
        }
    }
}
