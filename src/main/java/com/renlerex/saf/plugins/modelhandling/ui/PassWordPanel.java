/*
 * Checks a single password field against a stored SHA-1 hash on every edit and reports the match
 * to the subclass through enableCommit. The hash can be swapped with setPasswordHash, which
 * revalidates the current text at once.
 */
package com.renlerex.saf.plugins.modelhandling.ui;

import com.renlerex.sae.redox.ModelSecuritySettings;

import java.awt.BorderLayout;
import java.util.Arrays;

import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A panel containing a password field that is used for setting or changing passwords.
 */

abstract class PassWordPanel
    extends JPanel
    implements DocumentListener
{

    private static final long serialVersionUID = 1L;

    private final JPasswordField passwordField = new JPasswordField();

    /**
     * Hash the typed text must match; setPasswordHash can replace it after construction.
     */
    private byte[] passwordHash;

    PassWordPanel(byte[] passwordHash)
    {
        super(new BorderLayout());
        this.passwordHash = passwordHash;
        add(passwordField, BorderLayout.CENTER);
        // No validation runs here, so enableCommit is first called on the first edit or on
        // setPasswordHash.
        passwordField.getDocument().addDocumentListener(this);
    }

    void setPasswordHash(byte[] passwordHash)
    {
        this.passwordHash = passwordHash;
        validatePassword();
    }

    @Override
    public void insertUpdate(DocumentEvent e)
    {
        validatePassword();
    }

    @Override
    public void removeUpdate(DocumentEvent e)
    {
        validatePassword();
    }

    @Override
    public void changedUpdate(DocumentEvent e)
    {
        validatePassword();
    }

    String getPassword()
    {
        char[] password = passwordField.getPassword();
        return new String(password);
    }

    private void validatePassword()
    {
        String sPassword = getPassword();
        byte[] hash = ModelSecuritySettings.getSha1Hash(sPassword);

        // Every insert, removal or attribute change reaches this check, so commit is enabled only
        // while the current text hashes to the stored value.
        enableCommit(Arrays.equals(hash, passwordHash));
    }

    protected abstract void enableCommit(boolean enabled);
}
