/*
 * Builds a settings panel of two titled sub-panels stacked in one column: the upper one shows the
 * current role's layout file name in a read-only field beside a restore button, and the lower one
 * holds open and save buttons. initialize creates the three actions from the LayoutSettingsPlugin
 * singleton, and each helper method builds one sub-panel from those actions and returns it for
 * placement. The save action alone also receives this panel. commit always reports success because
 * the panel has no editable input to write back.
 */
package com.renlerex.saf.plugins.layoutsettingsplugin;

import com.renlerex.sae.util.Utils;
import com.renlerex.saf.core.PluginSettingsPanel;
import com.renlerex.saf.plugins.layoutsettingsplugin.actions.OpenLayoutAction;
import com.renlerex.saf.plugins.layoutsettingsplugin.actions.RestoreLayoutAction;
import com.renlerex.saf.plugins.layoutsettingsplugin.actions.SaveCurrentLayoutAction;
import com.renlerex.saf.plugins.modelhandling.StatefulResource;
import com.renlerex.saf.plugins.roleplugin.Role;
import com.renlerex.saf.plugins.roleplugin.RolePlugin;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The panel which holds the layout selection buttons.
 */
public final class LayoutSettingsPanel extends PluginSettingsPanel
{
    private static final long serialVersionUID = 1L;

    /**
     * The file name field is filled once, during initialize, and nothing in this class refreshes
     * it later.
     */
    public LayoutSettingsPanel()
    {
        RolePlugin roleInstance = RolePlugin.getInstance();
        Role currentRole = roleInstance.getCurrentRole();

        if (currentRole != null && roleInstance.isRole()) {
        }

        initialize();

    }

    /**
     * Initialize the panel.
     */
    private void initialize()
    {

        LayoutSettingsPlugin plugin = LayoutSettingsPlugin.getInstance();

        final RestoreLayoutAction restoreLayoutAction = new RestoreLayoutAction(plugin);
        final SaveCurrentLayoutAction saveCurrentLayoutAction = new SaveCurrentLayoutAction(plugin);
        saveCurrentLayoutAction.setPanel(this);
        final OpenLayoutAction openLayoutAction = new OpenLayoutAction(plugin);

        // A single-column GridBagLayout: row 0 holds the default layout set panel and row 1 holds
        // the custom one.
        setLayout(new GridBagLayout());

        // Panel for default layout set
        JPanel defaultLayoutSetPanel = getDefaultLayoutSetPanel(plugin, restoreLayoutAction);

        // A weightx of 1.0 with HORIZONTAL fill makes both sub-panels stretch to the full panel
        // width; the same constraints object is reused for the second row.
        GridBagConstraints gbc =
            new GridBagConstraints(0, 0, 1, 1, 1.0, 0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0);

        add(defaultLayoutSetPanel, gbc);

        // Panel for custom layout set
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.gridx = 0;
        // Moving to gridy 1 places the custom panel below the default one, while weightx and fill
        // carry over from the first row.
        gbc.gridy++;
        gbc.gridwidth = 1;
        // add copies the constraints, so changing the insets here leaves the row already added
        // untouched.
        gbc.insets.top = 10;
        JPanel customLayoutsetPanel =
            getCustomLayoutSetPanel(plugin, saveCurrentLayoutAction, openLayoutAction);
        gbc.insets.left = 0;
        // The second row therefore ends up with insets of top 10, left 0, bottom 5 and right 0.
        gbc.insets.bottom = 5;

        add(customLayoutsetPanel, gbc);

    }

    /**
     * This panel holds the two buttons for opening and saving custom layout sets.
     */
    private JPanel getCustomLayoutSetPanel(LayoutSettingsPlugin plugin,
        SaveCurrentLayoutAction saveCurrentLayoutAction, OpenLayoutAction openLayoutAction)
    {

        JPanel customLayoutsetPanel = new JPanel(new GridBagLayout());
        customLayoutsetPanel
            .setBorder(BorderFactory.createTitledBorder(plugin
                .getString("LayoutSettingsPanel.CustomLayoutset.TITLE")));

        GridBagConstraints layoutGbc =
            new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0);

        // Open sits in column 0 and save in column 1, both with weightx 0, so they keep their
        // natural width.
        customLayoutsetPanel.add(new JButton(openLayoutAction), layoutGbc);
        layoutGbc.weightx = 0.0;
        layoutGbc.gridx++;
        customLayoutsetPanel.add(new JButton(saveCurrentLayoutAction), layoutGbc);
        layoutGbc.weightx = 1.0;
        layoutGbc.gridx++;
        // With weightx 1.0 this empty label in column 2 absorbs all spare width, which keeps the
        // two buttons packed at the left.
        customLayoutsetPanel.add(new JLabel(), layoutGbc); // this label is added just to add some
                                                           // space between action buttons

        return customLayoutsetPanel;

    }

    /**
     * This panel holds the text field for default layout set. This text field may or may not
     * contain the default layout set name.
     */
    private JPanel getDefaultLayoutSetPanel(LayoutSettingsPlugin plugin,
        RestoreLayoutAction restoreLayoutAction)
    {

        JPanel defaultLayoutSetPanel = new JPanel(new GridBagLayout());
        GridBagConstraints layoutGbc =
            new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0);
        defaultLayoutSetPanel.setBorder(BorderFactory.createTitledBorder(plugin
            .getString("LayoutSettingsPanel.DefaultLayoutset.TITLE")));

        JTextField fileNameTxtfld = new JTextField();
        fileNameTxtfld.setEditable(false);

        // The text field in column 0 has weightx 1.0, so it takes the spare width of the row.
        defaultLayoutSetPanel.add(fileNameTxtfld, layoutGbc);
        // Display the layout set of the current role, if any
        RolePlugin rolePlugin = RolePlugin.getInstance();
        Role role = rolePlugin.getCurrentRole();
        // With no current role the field is left empty and no tooltip is set.
        if (role != null) {
            StatefulResource layoutFile = role.getLayoutFile();
            if (layoutFile == null) {
                fileNameTxtfld.setText(null);
            } else {
                String fileName = layoutFile.getResource().getName();
                // The shown name goes through Utils.shortenStringToMaxLength with a limit of 50,
                // while the tooltip carries the full resource location.
                String shortFileName = Utils.shortenStringToMaxLength(fileName, 50);
                fileNameTxtfld.setText(shortFileName);
                fileNameTxtfld.setToolTipText(layoutFile.getResource().getLocation());
            }
        }

        // Column 1 stays empty and so takes no width; NONE fill with a NORTHEAST anchor keeps the
        // restore button at its natural size on the right.
        layoutGbc.gridx = 2;
        layoutGbc.weightx = 0.0;
        layoutGbc.anchor = GridBagConstraints.NORTHEAST;
        layoutGbc.fill = GridBagConstraints.NONE;
        defaultLayoutSetPanel.add(new JButton(restoreLayoutAction), layoutGbc);
        return defaultLayoutSetPanel;

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean commit()
    {
        return true;
    }

}
