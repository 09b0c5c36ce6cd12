package com.renlerex.saf.plugins.modelhandling.ui;

import com.renlerex.sae.redox.ModelSecuritySettings;
import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * A dialog to give the correct password for changing the model security.
 */
public final class SecuritySettingsPasswordDialog
    extends OkCancelDialog
    implements ItemListener
{
    private static final long serialVersionUID = 1L;

    /**
     * Text to display when model is saved, but no password is given.
     */
    public static final String SAVE_TEXT;

    /**
     * Text to display when model security settings are changed, but no password is given.
     */
    public static final String SETTINGS_TEXT;

    /**
     * Text to display when model is opened, but no password is given.
     */
    public static final String OPEN_TEXT;

    /**
     * Text to display when model is opened, but no password is given. Gives a hint that master
     * password is required.
     */
    public static final String OPEN_TEXT_MASTER;

    /**
     * Text to display when an expired model is opened, but no password is given. Gives a hint that
     * master password is required.
     */
    public static final String OPEN_TEXT_EXPIRED;

    static {
        ResourceBundle res = ProductModelHandlingPlugin.getInstance().getResources();
        SAVE_TEXT = res.getString("SecuritySettingsPasswordDialog.SavingRequiresMasterPassword");
        SETTINGS_TEXT = res.getString("SecuritySettingsPasswordDialog.SettingsRequiresMasterPassword");
        OPEN_TEXT = res.getString("SecuritySettingsPasswordDialog.OpenRequiresPassword");
        OPEN_TEXT_MASTER = res.getString("SecuritySettingsPasswordDialog.OpenRequiresMasterPassword");
        OPEN_TEXT_EXPIRED =
            res.getString("SecuritySettingsPasswordDialog.OpenExpiredRequiresMasterPassword");
    }

    private final class MyPasswordPanel
        extends PassWordPanel
    {
        private static final long serialVersionUID = 1L;

        private MyPasswordPanel(byte[] passwordHash)
        {
            super(passwordHash);
        }

        @Override
        protected void enableCommit(boolean isEnabled)
        {
            getOkButton().setEnabled(isEnabled);
        }

    }

    private MyPasswordPanel passwordPanel = null;

    private final ModelSecuritySettings securitySettings;

    private JLabel instructionLabel = null;

    private JRadioButton isMasterPasswordButton = null;

    private JRadioButton isOpenPasswordButton = null;

    private JLabel statusLabel = null;

    private ResourceBundle res;

    private boolean isOpenPassword;

    private final String statusText;
    

    /**
     * Creates a dialog to check that the user has rights to set the security settings.
     * 
     * @param securitySettings The ModelSecuritySettings
     * @param isMasterPassword True if master password has been requested
     * @param statusText The Status text to display.
     */
    public SecuritySettingsPasswordDialog(ModelSecuritySettings securitySettings, boolean isMasterPassword,
        String statusText)
    {
        super("");
        this.securitySettings = securitySettings;
        this.statusText = statusText;
        if (!isMasterPassword && securitySettings.isOpenPassword() && !securitySettings.isExpired()) {
            isOpenPassword = true;
        }
        else {
            isOpenPassword = false;
        }
        res = ProductModelHandlingPlugin.getInstance().getResources();
        setTitle(res.getString("SecuritySettingsPasswordDialog.TITLE"));
        initialize();
        getOkButton().setEnabled(false);
    }

    private MyPasswordPanel getPasswordPanel()
    {
        if (passwordPanel == null) {
            byte[] passwordHash =
                isOpenPassword ? securitySettings.getOpenPassword() : securitySettings.getMasterPassword();
            passwordPanel = new MyPasswordPanel(passwordHash);
        }
        return passwordPanel;
    }

    private JLabel getStatusLabel()
    {
        if (statusLabel == null) {
            statusLabel = new JLabel(statusText);
        }
        return statusLabel;
    }

    private JLabel getInstructionLabel()
    {
        if (instructionLabel == null) {
            instructionLabel =
                new JLabel(res.getString(isOpenPassword ? "SecuritySettingsPasswordDialog.GivePassword"
                    : "SecuritySettingsPasswordDialog.GiveMasterPassword"));
        }
        return instructionLabel;
    }

    private JRadioButton getIsMasterPasswordButton()
    {
        if (isMasterPasswordButton == null) {
            isMasterPasswordButton =
                new JRadioButton(res.getString("SecuritySettingsPasswordDialog.MasterPassword"));
            isMasterPasswordButton.addItemListener(this);
        }
        return isMasterPasswordButton;
    }

    private JRadioButton getIsOpenPasswordButton()
    {
        if (isOpenPasswordButton == null) {
            isOpenPasswordButton = new JRadioButton(res.getString("SecuritySettingsPasswordDialog.OpenPassword"));
            isOpenPasswordButton.addItemListener(this);
        }
        return isOpenPasswordButton;
    }

    @Override
    protected JComponent getCustomComponent()
    {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.weightx = 1.0;
        gbc.gridy = 0;
        gbc.gridx = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.insets = new Insets(0, 5, 5, 5);
        if (statusText.length() > 0) {
            panel.add(getStatusLabel(), gbc);
        }
        gbc.gridy++;
        panel.add(getInstructionLabel(), gbc);

        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridy++;
        if (!isOpenPassword) {
            gbc.weighty = 1.0;
        }
        panel.add(getPasswordPanel(), gbc);

        // Add the radio buttons for choosing the password type when the open password is used.
        if (isOpenPassword) {
            gbc.gridy++;
            gbc.fill = GridBagConstraints.NONE;
            gbc.weightx = 0.0;
            panel.add(getIsOpenPasswordButton(), gbc);
            gbc.gridy++;
            gbc.weighty = 1.0;
            panel.add(getIsMasterPasswordButton(), gbc);
        }
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(getIsMasterPasswordButton());
        buttonGroup.add(getIsOpenPasswordButton());
        getIsOpenPasswordButton().setSelected(isOpenPassword);

        return panel;
    }

    public boolean isValidSecuritySettings()
    {
        String password = getPasswordPanel().getPassword();
        if (isOpenPassword) {
            return securitySettings.validateOpenPassword(password);
        }
        return securitySettings.validateMasterPassword(password);
    }

    @Override
    public void itemStateChanged(ItemEvent e)
    {
        isOpenPassword = !isMasterPasswordButton.isSelected();
        getPasswordPanel().setPasswordHash(
            isOpenPassword ? securitySettings.getOpenPassword() : securitySettings.getMasterPassword());

    }

}
