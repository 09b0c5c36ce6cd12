/*
 * Shows a modal login dialog that collects a username or email with a password or key, plus
 * optional proxy settings, and records which button closed it. The caller shows the dialog, which
 * blocks until it is hidden, then reads the results through getIntegrationLoginDetails and
 * getProxySetting. Static last* fields outlive each dialog, so values accepted in one instance
 * prefill the fields of the next. Document listeners keep the register button enabled only while
 * the required fields hold text. Item listeners on the two checkboxes and the type box keep the
 * proxy controls' enabled states in step.
 */
package com.renlerex.sae.smp;

import com.renlerex.icons.Icons;
import com.renlerex.sae.res.SaeRes;
import com.renlerex.sae.util.BrowserLauncher;
import com.renlerex.smp.integration.ApplicationIntegration;
import com.renlerex.smp.integration.IntegrationLoginDetails;
import com.renlerex.smp.proxy.ProxySetting;
import com.renlerex.smp.proxy.ProxySettingPlain;
import com.renlerex.smp.proxy.ProxySettingWithPassword;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class RegisterDialog extends JDialog implements DocumentListener
{
    private static final long serialVersionUID = 1L;
    /**
     * The static last* fields are shared by every instance and are read only when the next
     * dialog's fields are built. lastEmail is written when a register result is read, and the
     * proxy values only when getProxySetting produces a setting.
     */
    private static String lastEmail = "";
    private static String lastProxyHost = "";
    /**
     * Kept as text because it seeds the port field directly; "80" matches the fallback port used
     * in getProxySetting.
     */
    private static String lastProxyPort = "80";
    private static boolean lastUseProxyUsernameAndPassword = false;
    private static String lastProxyUser = "";
    private static String lastProxyPassword = "";
    /**
     * Assigned in getProxySetting just before it is copied into the returned setting; it does not
     * preselect the type box.
     */
    private static String lastProxyType = "";

    private final JTextField emailField = new JTextField(lastEmail);
    private final JPasswordField passwordField = new JPasswordField();
    private final JTextField smvProKeyField = new JTextField();
    private final JTextField proxyHostField = new JTextField(lastProxyHost);
    private final JTextField proxyPortField = new JTextField(lastProxyPort);
    private final JCheckBox useProxyUserAndPassword =
            new JCheckBox(SaeRes.getString("RegisterDialog.Autentification"), lastUseProxyUsernameAndPassword);
    private final JCheckBox useProxySettings = new JCheckBox(SaeRes.getString("RegisterDialog.UseProxySettings"));
    private final JComboBox<String> proxyTypeSetting = new JComboBox<>();
    private final JTextField proxyUserField = new JTextField(lastProxyUser);
    private final JPasswordField proxyPasswordField = new JPasswordField(lastProxyPassword);
    /**
     * Each flag is set only by its button before hiding. Closing the window leaves both false,
     * which makes getIntegrationLoginDetails return null.
     */
    private boolean isRegisterPressed = false;
    private boolean isViewerPressed = false;
    private final JButton registerButton = new JButton(SaeRes.getString("RegisterDialog.Register"));
    private final JButton viewerButton = new JButton(SaeRes.getString("RegisterDialog.Viewer"));
    private final JLabel proxyUserNameLabel = new JLabel(SaeRes.getString("RegisterDialog.Username") + ":");
    private final JLabel proxyPasswordLabel = new JLabel(SaeRes.getString("RegisterDialog.Password") + ":");
    private final JLabel serverSettingsLabel = new JLabel(SaeRes.getString("RegisterDialog.ServerSettings"));
    private final JLabel proxyTypeLabel = new JLabel(SaeRes.getString("RegisterDialog.ProxyType") + ":");
    private final JLabel proxyHostLabel = new JLabel(SaeRes.getString("RegisterDialog.Address") + ":");
    private final JLabel proxyPortLabel = new JLabel(SaeRes.getString("RegisterDialog.Port") + ":");
    /**
     * This initializer runs before the constructor body and in declaration order, so every field
     * createProxyPanel touches must be declared above this line, or it would see null. It also
     * runs before the type box gets its items.
     */
    private final JPanel proxyPanel = createProxyPanel();
    private final JCheckBox keepLoggedCheckbox;
    private final String errorMessage;
    /**
     * This group is enabled exactly when useProxySettings is ticked.
     */
    private final JComponent[] proxyTypeHostAndPortComponents = new JComponent[] {
            proxyTypeLabel, proxyTypeSetting, proxyHostLabel, proxyHostField, proxyPortLabel, proxyPortField,
            useProxyUserAndPassword
    };
    /**
     * This group needs the authentication box ticked, proxy use ticked and a type other than Socks
     * v4.
     */
    private final JComponent[] proxyAutentificationComponents = new JComponent[] {
            proxyUserField, proxyUserNameLabel, proxyPasswordField, proxyPasswordLabel
    };
    /**
     * Opens the same environment URL that the link label shows. If the browser cannot be launched,
     * it warns the user instead of failing.
     */
    private MouseAdapter sscLinkListener = new MouseAdapter() {

        @Override
        public void mouseClicked(MouseEvent e)
        {
            try {
                String url = ApplicationIntegration.getEnvironmentUrl();
                BrowserLauncher.openURL(url);
            } catch (IOException exception) {
                JOptionPane.showMessageDialog(RegisterDialog.this, SaeRes.getString("RegisterDialog.CouldNotOpenSolutionCenter"), "", JOptionPane.WARNING_MESSAGE);
                exception.printStackTrace();
            }
        }
    };
    /**
     * Read for the initial keep-logged state and written back when a register result is read.
     */
    private Licensing licensing;

    /**
     * registerUserWithKey switches the second input from password to key, relabels the first row
     * as Email and the register button as account creation, and hides the keep-logged checkbox.
     */
    RegisterDialog(Frame parent, Licensing licensing, Products product, String errorMessage, boolean registerUserWithKey)
    {
        // The title is picked by product here and replaced again below when registerUserWithKey is
        // set.
        super(parent, SaeRes.getString(product == Products.SMC ? "RegisterDialog.Title" : "RegisterDialog.SMVTitle"), Dialog.ModalityType.APPLICATION_MODAL);
        this.licensing = licensing;
        this.errorMessage = errorMessage;
        keepLoggedCheckbox = new JCheckBox(SaeRes.getString("RegisterDialog.KeepLoggedIn.Name"), licensing.isKeepLogged());
        if (product == Products.SMV_PRO) {
            /* For SMV Pro, keeping the user logged in is always preselected. */
            keepLoggedCheckbox.setSelected(true);
        }
        setIconImage(Icons.getIcon("/icons/file/smc_16x16.png").getImage());

        // These exact strings are also compared in getProxySetting, setProxySetting and
        // setAutentificationComponentsEnabledStates, so a rename has to be made in all four
        // places.
        proxyTypeSetting.addItem("HTTP(S) Connect");
        proxyTypeSetting.addItem("Socks v4");

        // Switching to Socks v4 disables and unticks authentication; switching back re-enables the
        // checkbox but leaves it unticked.
        proxyTypeSetting.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e)
            {
                setAutentificationComponentsEnabledStates();
            }
        });

        JPanel panel = new JPanel(new GridBagLayout());
        // labelGbc spans both columns. Its gridy advances one row per full-width label, and its
        // top inset is dropped after the first row.
        GridBagConstraints labelGbc = new GridBagConstraints(0, 0, 2, 1, 1, 0,
                GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0);

        if (registerUserWithKey) {
            setTitle(SaeRes.getString("RegisterDialog.SMVProwithKeyTitle"));
            panel.add(new JLabel(SaeRes.getString("RegisterDialog.SMVProwithKeyInfo")), labelGbc);
        } else {
            panel.add(new JLabel(product == Products.SMC ? SaeRes.getString("RegisterDialog.Info")
                                                         : SaeRes.getString("RegisterDialog.SMVInfo")),
                      labelGbc);
        }

        labelGbc.gridy++;
        labelGbc.insets.top = 0;
        // The href is only there for the link styling; clicks are handled by sscLinkListener, not
        // by the HTML.
        final String url = ApplicationIntegration.getEnvironmentUrl();
        JLabel urlLabel = new JLabel("<html><a href=#>" + url + "</a></html>");
        urlLabel.setToolTipText(url);
        urlLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        urlLabel.addMouseListener(sscLinkListener);

        panel.add(urlLabel, labelGbc);
        // setErrorLabel advances labelGbc.gridy only when there is a message. For example, without
        // one the rows are info 0, link 1, username 2, password 3 and buttons 4; with one, the
        // error takes row 2 and the rest move down by one.
        setErrorLabel(panel, labelGbc);

        // From here labelGbc.gridy is the first input row, and both left and right start from it.
        labelGbc.gridy++;

        GridBagConstraints left =
                new GridBagConstraints(0, labelGbc.gridy, 1, 1, 0, 0,
                                       GridBagConstraints.WEST, GridBagConstraints.NONE,
                                       new Insets(5, 10, 0, 0), 0, 0);

        if (registerUserWithKey) {
            panel.add(new JLabel(SaeRes.getString("RegisterDialog.Email") + ":"), left);
        } else {
            panel.add(new JLabel(SaeRes.getString("RegisterDialog.Username") + ":"), left);
        }

        left.gridy++;

        if (registerUserWithKey) {
            panel.add(new JLabel(SaeRes.getString("RegisterDialog.SmvProKey") + ":"), left);
        } else {
            panel.add(new JLabel(SaeRes.getString("RegisterDialog.Password") + ":"), left);
        }

        GridBagConstraints right =
                new GridBagConstraints(1, labelGbc.gridy, 1, 1, 1, 0,
                                       GridBagConstraints.WEST, GridBagConstraints.BOTH,
                                       new Insets(5, 10, 0, 10), 0, 0);

        panel.add(emailField, right);
        right.gridy++;

        if (registerUserWithKey) {
            panel.add(smvProKeyField, right);
        } else {
            panel.add(passwordField, right);
        }

        // All three documents are watched even though only one of password and key is shown. The
        // hidden field is never filled, so it can never enable the button on its own.
        emailField.getDocument().addDocumentListener(this);
        passwordField.getDocument().addDocumentListener(this);
        smvProKeyField.getDocument().addDocumentListener(this);

        // Listeners fire only on later edits, so the initial state is computed here. A prefilled
        // lastEmail alone leaves the button disabled because the second field starts empty.
        enableRegisterButton();

        // Closing hides the dialog without setting either flag, so it counts as a cancel.
        addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e)
            {
                setVisible(false);
            }
        });
        if (product == Products.SMV_PRO) {
            viewerButton.setText(SaeRes.getString("RegisterDialog.FreeViewer"));
        }
        viewerButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                isViewerPressed = true;
                setVisible(false);
            }
        });
        // Enter triggers register, but only while enableRegisterButton has it enabled.
        getRootPane().setDefaultButton(registerButton);
        if (registerUserWithKey) {
            registerButton.setText(SaeRes.getString("RegisterDialog.CreateAccount"));
        }
        registerButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                isRegisterPressed = true;
                setVisible(false);
            }
        });

        // The button and proxy block takes the row below the second input, and weighty 1 gives
        // that row any extra height when the dialog grows.
        right.weighty = 1;
        right.gridy++;
        right.anchor = GridBagConstraints.SOUTHEAST;
        right.insets.top = 10;
        right.insets.left = 7;
        panel.add(createButtonAndProxyPanel(!registerUserWithKey), right);

        // useProxySettings is still unticked here, so every proxy control starts out disabled.
        setProxyComponentEnabledStates();
        setContentPane(panel);
        pack();
        // Pinning the minimum to the packed size stops the user from shrinking the dialog until
        // controls are cut off.
        setMinimumSize(getPreferredSize());
    }

    /**
     * Lays out the keep-logged checkbox and the server settings label in row 0, the initially
     * hidden proxy panel in row 1 and the buttons in row 2.
     */
    private JPanel createButtonAndProxyPanel(boolean showRememberMe)
    {
        JPanel buttonPanel = new JPanel(new GridBagLayout());
        serverSettingsLabel.setIcon(Icons.getIcon("/icons/toolbar/fold_down_16x16.png"));

        // The label hides itself once clicked, so expanding is one-way. The panel opens with proxy
        // use unticked because false is passed.
        serverSettingsLabel.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e)
            {
                setProxySettingsVisible(false);
            }
        });

        keepLoggedCheckbox.setToolTipText(SaeRes.getString("RegisterDialog.KeepLoggedIn.Tooltip"));
        keepLoggedCheckbox.setFocusable(false); // Focus selection should skip the "remember me" checkbox
        // Remember me
        GridBagConstraints gbc = new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 10, 0), 0, 0);
        if (showRememberMe) {
            buttonPanel.add(keepLoggedCheckbox, gbc);
        }

        // Proxy settings
        gbc.gridx += 1;
        gbc.anchor = GridBagConstraints.EAST;
        buttonPanel.add(serverSettingsLabel, gbc);

        gbc.gridwidth = 2;
        gbc.gridy++;
        gbc.weightx = 1;
        gbc.anchor = GridBagConstraints.SOUTHEAST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        buttonPanel.add(proxyPanel, gbc);

        gbc.gridy++;
        gbc.gridwidth = 1;
        gbc.weighty = 1;
        gbc.fill = GridBagConstraints.NONE;
        buttonPanel.add(createButtonPanel(), gbc);
        proxyPanel.setVisible(false);

        return buttonPanel;
    }

    /**
     * Ticking or unticking the checkbox fires its item listener when the state changes, which
     * updates the enabled states. Packing again lets the dialog grow to fit the now visible panel.
     */
    private void setProxySettingsVisible(boolean isAutomatic)
    {
        serverSettingsLabel.setVisible(false);
        proxyPanel.setVisible(true);
        useProxySettings.setSelected(isAutomatic);
        pack();
        setMinimumSize(getPreferredSize());
    }

    private JPanel createButtonPanel()
    {
        JPanel buttonPanel = new JPanel(new BorderLayout(5, 0));
        buttonPanel.add(registerButton, BorderLayout.CENTER);
        buttonPanel.add(viewerButton, BorderLayout.EAST);
        return buttonPanel;
    }

    /**
     * Column 0 holds the labels and column 1 the inputs for type, host and port in rows 1 to 3.
     * The proxy checkbox is in row 0, the authentication checkbox in row 4 and the credentials
     * sub-panel in row 5.
     */
    private JPanel createProxyPanel()
    {
        JPanel proxyPanel = new JPanel(new GridBagLayout());

        GridBagConstraints left =
                new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0,
                                       GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                       new Insets(5, 3, 0, 5), 0, 0);

        proxyPanel.add(useProxySettings, left);

        // Ticking or unticking proxy use re-evaluates both the host/port group and the
        // authentication group.
        useProxySettings.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e)
            {
                setProxyComponentEnabledStates();
            }
        });

        left.gridy++;
        left.gridwidth = 1;
        left.insets.left = 5;
        proxyPanel.add(proxyTypeLabel, left);

        left.gridy++;
        proxyPanel.add(proxyHostLabel, left);

        left.gridy++;
        proxyPanel.add(proxyPortLabel, left);

        useProxyUserAndPassword.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e)
            {
                setAutentificationComponentsEnabledStates();
            }
        });

        left.gridy++;
        left.gridwidth = 2;
        left.insets.left = 3;
        proxyPanel.add(useProxyUserAndPassword, left);

        // The credentials sub-panel is indented further than the checkbox so it reads as belonging
        // to it.
        left.insets.left = 20;
        left.gridy++;
        left.fill = GridBagConstraints.HORIZONTAL;
        left.weighty = 1;
        proxyPanel.add(getProxyPasswordPanel(), left);

        GridBagConstraints right =
                new GridBagConstraints(1, 1, 1, 1, 1, 0,
                                       GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                       new Insets(5, 0, 0, 5), 0, 0);

        proxyPanel.add(proxyTypeSetting, right);
        right.gridy++;
        proxyPanel.add(proxyHostField, right);
        right.gridy++;
        proxyPanel.add(proxyPortField, right);

        proxyPanel.setBorder(BorderFactory.createTitledBorder(SaeRes.getString("RegisterDialog.ServerSettings")));

        return proxyPanel;
    }

    /**
     * The enabled state set at the end follows only the authentication checkbox; the constructor's
     * later call to setProxyComponentEnabledStates applies the full rule.
     */
    private JPanel getProxyPasswordPanel()
    {
        JPanel passwordPanel = new JPanel(new GridBagLayout());

        GridBagConstraints gbc =
                new GridBagConstraints(0, 0, 1, 1, 0, 0,
                                       GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                       new Insets(5, 0, 0, 5), 0, 0);

        passwordPanel.add(proxyUserNameLabel, gbc);

        gbc.gridy++;
        gbc.weighty = 1;
        passwordPanel.add(proxyPasswordLabel, gbc);

        gbc.gridx++;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;
        gbc.insets.right = 0;
        passwordPanel.add(proxyUserField, gbc);

        gbc.gridy++;
        gbc.insets.bottom = 5;
        passwordPanel.add(proxyPasswordField, gbc);

        proxyUserNameLabel.setEnabled(useProxyUserAndPassword.isSelected());
        proxyUserField.setEnabled(useProxyUserAndPassword.isSelected());
        proxyPasswordLabel.setEnabled(useProxyUserAndPassword.isSelected());
        proxyPasswordField.setEnabled(useProxyUserAndPassword.isSelected());

        return passwordPanel;
    }

    /**
     * A null message adds no row. The caller's labelGbc is changed in place, which is what shifts
     * the following rows.
     */
    private void setErrorLabel(JPanel panel, GridBagConstraints labelGbc)
    {
        if (errorMessage != null) {
            labelGbc.gridy++;
            JLabel errorLabel = new JLabel(errorMessage);
            errorLabel.setForeground(Color.RED);
            panel.add(errorLabel, labelGbc);
        }
    }

    /**
     * The viewer flag is checked first and yields the "viewer" user with null password and key.
     * For a register result it writes the keep-logged choice into licensing and stores lastEmail,
     * so it should be called once after the dialog closes. The email and key are trimmed but the
     * password is not. In password mode the key is empty, and in key mode the password is empty.
     */
    IntegrationLoginDetails getIntegrationLoginDetails()
    {
        if (isViewerPressed) {
            return new IntegrationLoginDetails("viewer", null, null);
        } else if (isRegisterPressed) {
            licensing.setKeepLogged(keepLoggedCheckbox.isSelected());
            String email = emailField.getText().trim();
            String password = new String(passwordField.getPassword());
            lastEmail = email;
            String smvProKey = new String(smvProKeyField.getText().trim());
            return new IntegrationLoginDetails(email, password, smvProKey);
        } else {
            return null;
        }
    }

    /**
     * Returns null unless register was pressed, proxy use is ticked, the host is not blank and the
     * port is above zero. A blank port falls back to 80, and so does text that does not parse,
     * such as "abc", which prints a stack trace. "8080" gives 8080, while "0" or "-1" makes the
     * result null.
     */
    ProxySetting getProxySetting()
    {
        ProxySetting proxySetting = null;
        if (isRegisterPressed && useProxySettings.isSelected()) {
            String host = proxyHostField.getText().trim();
            String portString = proxyPortField.getText().trim();
            String proxyType = proxyTypeSetting.getSelectedItem().toString();
            String username = proxyUserField.getText().trim(); // whatever was entered,
            String password = new String(proxyPasswordField.getPassword()); // regardless of the proxy type
            int port = 80;
            if (portString.length() > 0) {
                try {
                    port = Integer.parseInt(portString);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            // The last* values are saved only inside this branch, so a rejected entry leaves the
            // previous ones in place.
            if (host.length() > 0 && port > 0) {
                if (useProxyUserAndPassword.isSelected()) {
                    username = proxyUserField.getText().trim();
                    password = new String(proxyPasswordField.getPassword());
                    if (username.length() > 0) {
                        proxySetting = new ProxySettingWithPassword(host, port, proxyType, username, password);
                        // Save proxy user and password settings for next possible use
                        lastProxyUser = username;
                        lastProxyPassword = password;
                    }
                }
                // A plain setting is used when authentication is unticked or the username is
                // blank; in either case any typed password is dropped from the setting.
                if (proxySetting == null) {
                    proxySetting = new ProxySettingPlain(host, port, proxyType);
                }
                lastUseProxyUsernameAndPassword = useProxyUserAndPassword.isSelected();
                lastProxyHost = host;
                // This stores the typed text, not the parsed port, so an unparsable entry such as
                // "abc" reappears in the next dialog even though 80 was used.
                lastProxyPort = portString;
                lastProxyType = proxyType;
                // Marking the setting as in use makes setProxySetting open the proxy panel when
                // this setting is passed to a later dialog.
                proxySetting.setUseProxy(true);
            }
            if (proxySetting == null) {
                return null;
            }
            proxySetting.setType(lastProxyType);

            // Socks properties are cleared so a previously chosen socks proxy does not stay active.
            if (!"HTTP(S) Connect".equals(proxySetting.getType())) {
                // For any type other than HTTP(S) Connect, the field contents reach the socks
                // properties even when authentication is unticked.
                ProxySettingUtils.setSocksProxyProperties(proxySetting, host,
                                                          String.valueOf(port), username,
                                                          password);
            } else {
                ProxySettingUtils.clearSocksProxyProperties();
            }
        }
        return proxySetting;
    }

    /**
     * Host and port are filled only for ProxySettingPlain instances, and credentials only for
     * ProxySettingWithPassword, which also ticks authentication. A null setting selects HTTP(S)
     * Connect and leaves the panel closed.
     */
    void setProxySetting(ProxySetting setting)
    {
        if (setting instanceof ProxySettingPlain) {
            ProxySettingPlain proxySetting = (ProxySettingPlain)setting;
            proxyHostField.setText(proxySetting.getHost());
            proxyPortField.setText(String.valueOf(proxySetting.getPort()));
        }
        if (setting instanceof ProxySettingWithPassword) {
            ProxySettingWithPassword proxySetting = (ProxySettingWithPassword)setting;
            proxyUserField.setText(proxySetting.getUsername());
            proxyPasswordField.setText(proxySetting.getPassword());
            useProxyUserAndPassword.setSelected(true);
        }
        proxyTypeSetting.setSelectedItem(setting != null ? setting.getType() : "HTTP(S) Connect");

        if (setting != null && setting.isUseProxy()) {
            // Opening the panel with proxy use ticked fires that checkbox's listener, which
            // enables the proxy fields.
            setProxySettingsVisible(true);
        }
    }

    private void setProxyComponentEnabledStates()
    {
        setHostAndPortComponentsEnabledStates();
        setAutentificationComponentsEnabledStates();
    }

    private void setHostAndPortComponentsEnabledStates()
    {
        boolean selected = useProxySettings.isSelected();
        for (JComponent component : proxyTypeHostAndPortComponents) {
            component.setEnabled(selected);
        }
    }

    /**
     * Credential fields are enabled only when authentication is ticked, proxy use is ticked and
     * the type is not Socks v4. Choosing Socks v4 also disables and unticks the authentication
     * checkbox itself, so the credentials stay off until the user ticks it again.
     */
    private void setAutentificationComponentsEnabledStates()
    {
        boolean useUsernameAndPassword = useProxyUserAndPassword.isSelected();
        boolean useSettings = useProxySettings.isSelected();
        boolean isSocks4Proxy = "Socks v4".equals(proxyTypeSetting.getSelectedItem());
        for (JComponent component : proxyAutentificationComponents) {
            component.setEnabled(useUsernameAndPassword && useSettings && !isSocks4Proxy);
        }
        useProxyUserAndPassword.setEnabled(useSettings && !isSocks4Proxy);
        if (isSocks4Proxy) {
            useProxyUserAndPassword.setSelected(false);
        }
    }

    /**
     * The email is not trimmed here, so a single space counts as filled, while
     * getIntegrationLoginDetails later trims it to empty. For example, email "a" with an empty
     * password and key leaves the button disabled; typing one key character enables it.
     */
    private void enableRegisterButton()
    {
        registerButton.setEnabled(emailField.getText().length() > 0 &&
                (passwordField.getPassword().length > 0 || smvProKeyField.getText().length() > 0));
    }

    /**
     * Each of the three document callbacks only recomputes the register button state, so typing,
     * deleting and attribute changes are treated alike.
     */
    @Override
    public void removeUpdate(DocumentEvent e)
    {
        enableRegisterButton();
    }

    @Override
    public void insertUpdate(DocumentEvent e)
    {
        enableRegisterButton();
    }

    @Override
    public void changedUpdate(DocumentEvent e)
    {
        enableRegisterButton();
    }
}
