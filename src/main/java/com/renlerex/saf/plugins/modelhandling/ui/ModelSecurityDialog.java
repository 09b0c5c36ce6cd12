/*
 * Lets the user turn model security on or off and edit three things: a master password, an
 * optional open password and an optional expiration date. The dialog then turns these choices into
 * a ModelSecuritySettings. Each password pair is held by a PasswordComponents helper that watches
 * both fields, compares their SHA-1 hashes and reports through updateOKButtonState whether OK may
 * be enabled. Checkbox changes go through itemStateChanged, which clears the affected inputs and
 * then calls setEnabledStates. Stored hashes are kept unless the user edits a field, and
 * getSecuritySettings reads the final state once the dialog is done.
 */
package com.renlerex.saf.plugins.modelhandling.ui;

import com.renlerex.sae.redox.ModelSecuritySettings;
import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.ui.SafDatePicker;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Dialog for setting or changing the security settings of the model.
 */
public final class ModelSecurityDialog
    extends OkCancelDialog
    implements ItemListener
{
    /**
     * Holds one password field and its retype field with their labels, and tracks two flags:
     * whether the pair matches (canCommit) and whether the user changed it from the placeholder
     * (isModified).
     */
    private final class PasswordComponents
        implements DocumentListener
    {
        /**
         * Fixed placeholder put into both fields when a password already exists, so the existing
         * hash is kept unless the user edits the text.
         */
        private static final String PASSWORD_SET = "HeNexe9unabr";

        private JLabel passwordLabel = null;

        private final JLabel retypePasswordLabel =
            new JLabel(res.getString("SetPasswordDialog.SetPasswordPanel.ReTypePassword"));

        private final JPasswordField passwordField = new JPasswordField(20);

        private final JPasswordField retypePasswordField = new JPasswordField(20);

        private final Border normalBorder = passwordField.getBorder();

        private final Border errorBorder = BorderFactory.createLineBorder(Color.RED);

        /**
         * Overwritten in the constructor; true only while both fields hold the same non-empty text
         * or the placeholder.
         */
        private boolean canCommit = true;

        private boolean isModified = false;

        /**
         * True while the fields were filled with PASSWORD_SET rather than by the user; clear
         * resets it.
         */
        private boolean holdsSetPassword = false;

        private PasswordComponents(boolean isSet, JLabel passwordLabel)
        {
            if (passwordLabel == null) {
                this.passwordLabel = new JLabel(res.getString("SetPasswordDialog.SetPasswordPanel.Password"));
            }
            else {
                this.passwordLabel = passwordLabel;
            }
            // A new, empty pair starts uncommittable, so OK stays disabled until matching
            // non-empty passwords are typed.
            canCommit = isSet;

            if (isSet) {
                passwordField.setText(PASSWORD_SET);
                retypePasswordField.setText(PASSWORD_SET);
                holdsSetPassword = true;
            }

            // Listeners are added after the placeholder is set, so filling the fields here does
            // not run setOkButtonState.
            passwordField.getDocument().addDocumentListener(this);
            retypePasswordField.getDocument().addDocumentListener(this);
        }

        /**
         * Runs when a checkbox toggles. The assignments after setText fix the final state whatever
         * the document listeners computed, so the pair must be retyped before it can commit again.
         */
        private void clear()
        {
            passwordField.setText("");
            retypePasswordField.setText("");
            holdsSetPassword = false;
            canCommit = false;
            isModified = true;
            updateOKButtonState();
        }

        private void setEnabled(boolean enabled)
        {
            passwordLabel.setEnabled(enabled);
            passwordField.setEnabled(enabled);
            retypePasswordLabel.setEnabled(enabled);
            retypePasswordField.setEnabled(enabled);

            // A disabled pair drops any red error border so a stale mismatch is not shown on
            // inactive fields.
            if (!enabled) {
                retypePasswordField.setBorder(normalBorder);
            }
        }

        /**
         * Returns the SHA-1 hash of the typed text, or null when the fields do not hold a matching
         * non-empty pair.
         */
        private byte[] getPassWord()
        {
            if (canCommit) {
                char[] password = passwordField.getPassword();
                String sPassword = new String(password);
                return ModelSecuritySettings.getSha1Hash(sPassword);
            }
            return null;
        }

        private void setOkButtonState()
        {
            char[] password = passwordField.getPassword();
            String sPassword = new String(password);
            char[] password2 = retypePasswordField.getPassword();
            String sPassword2 = new String(password2);
            // The pair counts as unmodified only while the placeholder is in both fields and came
            // from the constructor. Deleting one character from it marks the pair modified.
            isModified = !(holdsSetPassword && PASSWORD_SET.equals(sPassword) && PASSWORD_SET.equals(sPassword2));
            byte[] sha1Hash = ModelSecuritySettings.getSha1Hash(sPassword);
            byte[] sha1Hash2 = ModelSecuritySettings.getSha1Hash(sPassword2);
            // For example, "abc" and "abd" hash differently, so canCommit is false, OK is disabled
            // and the retype field gets a red border. An empty first field never commits, even if
            // both fields are empty.
            canCommit = sPassword.length() > 0 && Arrays.equals(sha1Hash, sha1Hash2);
            updateOKButtonState();
            retypePasswordField.setBorder(canCommit ? normalBorder : errorBorder);
        }

        @Override
        public void changedUpdate(DocumentEvent e)
        {
            setOkButtonState();
        }

        @Override
        public void insertUpdate(DocumentEvent e)
        {
            setOkButtonState();
        }

        @Override
        public void removeUpdate(DocumentEvent e)
        {
            setOkButtonState();
        }
    }

    private JCheckBox useSecuritySettingsCheckBox = null;

    private JCheckBox setExpirationDateCheckBox = null;

    private JCheckBox setOpenPasswordCheckBox = null;

    private JLabel setMasterPasswordLabel = null;

    private SafDatePicker expirationDatePicker = null;

    /**
     * SHA-1 hash of the master password, taken from the loaded settings or from the dialog; null
     * when there is none.
     */
    private byte[] adminPassword = null;

    /**
     * SHA-1 hash of the open password; null when the model has no open password.
     */
    private byte[] openPassword = null;

    /**
     * Expiration time in milliseconds; 0 means no expiration date.
     */
    private long expirationDate = 0;

    private ResourceBundle res;

    private static final long serialVersionUID = 1L;

    private PasswordComponents setAdminPwPanel = null;

    private PasswordComponents setOpenPwPanel = null;

    /**
     * Constructor for the dialog.
     * 
     * @param settings Existing settings, <code>null</code> if not set.
     */
    public ModelSecurityDialog(ModelSecuritySettings settings)
    {
        super(Application.getApplication().getFrame(),
            ProductModelHandlingPlugin.getInstance().getResources().getString("ModelSecurityDialog.Title"));

        // With null settings all three values stay unset, so every checkbox starts unselected.
        if (settings != null) {
            adminPassword = settings.getMasterPassword();
            openPassword = settings.getOpenPassword();
            expirationDate = settings.getExpirationDate();
        }
        // Runs before res is assigned; this works only because the date picker needs no resources.
        setDate();

        res = ProductModelHandlingPlugin.getInstance().getResources();
        initialize();
        // Applies the enable rules once the components exist, since no item event has fired yet.
        setEnabledStates();
    }

    private void updateOKButtonState()
    {
        // Because && binds tighter than ||, OK is enabled when security is off, or when the master
        // pair commits and the open pair either commits or is not requested.
        boolean enabled = !getUseSecuritySettingsCheckBox().isSelected()
            || (!getSetOpenPasswordCheckBox().isSelected() || getOpenPasswordComponents().canCommit)
                && getMasterPasswordComponents().canCommit;
        getOkButton().setEnabled(enabled);

    }

    private JCheckBox getUseSecuritySettingsCheckBox()
    {
        if (useSecuritySettingsCheckBox == null) {
            useSecuritySettingsCheckBox =
                new JCheckBox(res.getString("ModelSecurityDialog.UseSecuritySettings.NAME"));
            useSecuritySettingsCheckBox.setToolTipText(res.getString("ModelSecurityDialog.UseSecuritySettings.TOOLTIP"));
            // The initial selection follows the loaded settings and is set before the listener is
            // added, so it does not trigger itemStateChanged.
            useSecuritySettingsCheckBox.setSelected(adminPassword != null);
            useSecuritySettingsCheckBox.addItemListener(this);
        }
        return useSecuritySettingsCheckBox;
    }

    private JCheckBox getSetExpirationDateCheckBox()
    {
        if (setExpirationDateCheckBox == null) {
            setExpirationDateCheckBox =
                new JCheckBox(res.getString("ModelSecurityDialog.setExpirationDateCheckBox.NAME"));
            setExpirationDateCheckBox.setToolTipText(res.getString("ModelSecurityDialog.ExpirationDate.TOOLTIP"));
            // Selected only for a positive stored expiration time.
            setExpirationDateCheckBox.setSelected(expirationDate > 0);
            setExpirationDateCheckBox.addItemListener(this);
        }
        return setExpirationDateCheckBox;
    }

    private JCheckBox getSetOpenPasswordCheckBox()
    {
        if (setOpenPasswordCheckBox == null) {
            setOpenPasswordCheckBox =
                new JCheckBox(res.getString("ModelSecurityDialog.setOpenPasswordCheckBox.NAME"));
            setOpenPasswordCheckBox.setToolTipText(res.getString("ModelSecurityDialog.ModelOpenPassword.TOOLTIP"));
            setOpenPasswordCheckBox.setSelected(openPassword != null);
            setOpenPasswordCheckBox.addItemListener(this);
        }
        return setOpenPasswordCheckBox;
    }

    private JLabel getSetMasterPasswordLabel()
    {
        if (setMasterPasswordLabel == null) {
            setMasterPasswordLabel = new JLabel(res.getString("ModelSecurityDialog.MasterPasswordLabel.NAME"));
            setMasterPasswordLabel.setToolTipText(res.getString("ModelSecurityDialog.MasterPassword.TOOLTIP"));
        }
        return setMasterPasswordLabel;
    }

    private PasswordComponents getOpenPasswordComponents()
    {
        if (setOpenPwPanel == null) {
            setOpenPwPanel = new PasswordComponents(openPassword != null,
                new JLabel(res.getString("ModelSecurityDialog.ModelOpenPassword")));
        }
        return setOpenPwPanel;
    }

    private PasswordComponents getMasterPasswordComponents()
    {
        if (setAdminPwPanel == null) {
            setAdminPwPanel = new PasswordComponents(adminPassword != null, getSetMasterPasswordLabel());
            // Recomputes OK as soon as the master pair exists, so the button reflects its initial
            // canCommit.
            updateOKButtonState();
        }
        return setAdminPwPanel;
    }

    private SafDatePicker getExpirationDatePicker()
    {
        if (expirationDatePicker == null) {
            expirationDatePicker = new SafDatePicker();
        }
        return expirationDatePicker;
    }

    private void setDate()
    {
        Date date = null;

        // Zero or negative means no expiration, shown as an empty picker.
        if (this.expirationDate > 0) {
            date = new Date(expirationDate);
        }

        getExpirationDatePicker().setDate(date);
    }

    @Override
    protected JComponent getCustomComponent()
    {
        JPanel panel = new JPanel(new GridBagLayout());

        // Labels and checkboxes go in column 0 from row 0 down; fields go in column 1 starting at
        // row 1, beside their labels.
        GridBagConstraints left =
            new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(5, 0, 5, 0), 0, 0);
        GridBagConstraints right =
            new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 0), 0, 0);

        panel.add(getUseSecuritySettingsCheckBox(), left);
        left.gridy++;
        left.insets.left = 20;
        panel.add(getMasterPasswordComponents().passwordLabel, left);
        left.gridy++;
        panel.add(getMasterPasswordComponents().retypePasswordLabel, left);

        left.insets.left = 0;
        left.gridy++;
        panel.add(getSetOpenPasswordCheckBox(), left);
        left.gridy++;
        left.insets.left = 20;
        panel.add(getOpenPasswordComponents().passwordLabel, left);
        left.gridy++;
        panel.add(getOpenPasswordComponents().retypePasswordLabel, left);

        left.gridy++;
        left.insets.left = 0;
        panel.add(getSetExpirationDateCheckBox(), left);

        panel.add(getMasterPasswordComponents().passwordField, right);
        right.gridy++;
        panel.add(getMasterPasswordComponents().retypePasswordField, right);

        // Skips the row of the open-password checkbox, which has nothing on the right, so the open
        // fields line up with their labels in rows 4 and 5.
        right.gridy += 2;
        panel.add(getOpenPasswordComponents().passwordField, right);
        right.gridy++;
        panel.add(getOpenPasswordComponents().retypePasswordField, right);
        // The last row, holding the date picker beside its checkbox, takes all extra height so the
        // rows stay packed at the top. NONE keeps the picker at its preferred width.
        right.weighty = 1.0;
        right.fill = GridBagConstraints.NONE;
        right.gridy++;
        panel.add(getExpirationDatePicker(), right);

        return panel;
    }

    private void setEnabledStates()
    {
        boolean use = getUseSecuritySettingsCheckBox().isSelected();
        getSetMasterPasswordLabel().setEnabled(use);
        getMasterPasswordComponents().setEnabled(use);
        getSetOpenPasswordCheckBox().setEnabled(use);
        getOpenPasswordComponents().setEnabled(use);
        getSetExpirationDateCheckBox().setEnabled(use);
        getExpirationDatePicker().setEnabled(use);

        // When security is on, the picker and the open-password pair also follow their own
        // checkboxes.
        if (use) {
            getExpirationDatePicker().setEnabled(getSetExpirationDateCheckBox().isSelected());
            getOpenPasswordComponents().setEnabled(getSetOpenPasswordCheckBox().isSelected());
        }

    }

    private long getExpirationDate()
    {
        Date date = getExpirationDatePicker().getDate();
        if (date != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            int day = cal.get(Calendar.DAY_OF_MONTH);
            int month = cal.get(Calendar.MONTH);
            int year = cal.get(Calendar.YEAR);
            // Moves the chosen day to 23:59:59 local time, so the model stays valid through the
            // whole of that day.
            cal.set(year, month, day, 23, 59, 59);
            return cal.getTimeInMillis();
        }

        // No picked date gives 0, the value meaning no expiration.
        return 0;
    }

    /**
     * Get the ModelSecuritySettings.
     * <code>null</code> if there are no security settings.
     * @return The security settings of the components.
     */
    public ModelSecuritySettings getSecuritySettings()
    {
        // Unchecked security yields null whatever was typed.
        if (!getUseSecuritySettingsCheckBox().isSelected()) {
            return null;
        }
        // An untouched placeholder keeps the stored hash. A modified pair that cannot commit gives
        // null, which leads to a null result below.
        if (getMasterPasswordComponents().isModified) {
            adminPassword = getMasterPasswordComponents().getPassWord();
        }
        if (getSetOpenPasswordCheckBox().isSelected()) {
            if (getOpenPasswordComponents().isModified) {
                openPassword = getOpenPasswordComponents().getPassWord();
            }
        }
        else {
            // Unchecking the open-password box drops the open password even if one was loaded.
            openPassword = null;
        }

        if (getSetExpirationDateCheckBox().isSelected()) {
            expirationDate = getExpirationDate();
        }
        else {
            expirationDate = 0;
        }

        ModelSecuritySettings settings = null;

        // Without a master password no settings object is built.
        if (adminPassword != null) {
            settings = new ModelSecuritySettings(adminPassword, openPassword, expirationDate);
        }
        return settings;
    }

    @Override
    public void itemStateChanged(ItemEvent e)
    {
        if (e.getSource() == getUseSecuritySettingsCheckBox()) {
            // Toggling security either way empties the master pair, so an existing master password
            // must be retyped after re-enabling.
            getMasterPasswordComponents().clear();
            if (!getUseSecuritySettingsCheckBox().isSelected()) {
                getOpenPasswordComponents().clear();
                getMasterPasswordComponents().clear();
                getExpirationDatePicker().setDate(null);
                // Unselecting these boxes fires itemStateChanged again for each one that was
                // selected, which also clears the open pair or the date there.
                getSetOpenPasswordCheckBox().setSelected(false);
                getSetExpirationDateCheckBox().setSelected(false);
            }
        }
        else if (e.getSource() == getSetOpenPasswordCheckBox()) {
            getOpenPasswordComponents().clear();
        }
        else if (e.getSource() == getSetExpirationDateCheckBox()) {
            getExpirationDatePicker().setDate(null);
            // Resets the stored value too, so an old date is not reused if the box is checked
            // again.
            expirationDate = 0;
        }
        // Runs last so enable states follow every checkbox change, including the nested ones.
        setEnabledStates();
    }

}
