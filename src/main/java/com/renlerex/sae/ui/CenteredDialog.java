/*
 * JDialog whose setLocationRelativeTo centres it inside the given component through
 * Ui.centerInContainer instead of the standard Swing placement. The constructors only pass owner,
 * title and modality on to JDialog and are non-modal unless told otherwise.
 */
package com.renlerex.sae.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JDialog;

/**
 * <code>CenteredDialog</code> centers itself on the owner when
 * <code>setLocationRelativeTo(Component)</code> method is used.
 */
public class CenteredDialog extends JDialog
{
    private static final long serialVersionUID = 1L;

    public CenteredDialog()
    {
        super();
    }

    public CenteredDialog(Dialog owner)
    {
        super(owner, false);
    }

    public CenteredDialog(Dialog owner, boolean modal)
    {
        super(owner, null, modal);
    }

    public CenteredDialog(Dialog owner, String title)
    {
        super(owner, title, false);
    }

    public CenteredDialog(Dialog owner, String title, boolean modal)
    {
        super(owner, title, modal);
    }

    public CenteredDialog(Frame owner)
    {
        super(owner, false);
    }

    public CenteredDialog(Frame owner, boolean modal)
    {
        super(owner, null, modal);
    }

    public CenteredDialog(Frame owner, String title)
    {
        super(owner, title, false);
    }

    public CenteredDialog(Frame owner, String title, boolean modal)
    {
        super(owner, title, modal);
    }

    @Override
    public void setLocationRelativeTo(Component c)
    {
        // With no component, JDialog's own behaviour applies, which centres the dialog on the
        // screen.
        if (c == null) {
            super.setLocationRelativeTo(c);
            return;
        }

        // As a side effect, the reference component is made visible and given focus before the
        // dialog is placed.
        c.setVisible(true);
        if (!c.hasFocus()) {
            c.requestFocus();
        }

        // Determine whether the dialog fits into the relative component or
        // not
        final Dimension dialogSize = getSize();
        final Dimension compSize = c.getSize();
        final boolean fits = (compSize.width > dialogSize.width)
            && (compSize.height > dialogSize.height);

        if (c != null && c instanceof Container && fits) {
            Ui.centerInContainer(this, (Container) c);
        }
        else {
            Ui.centerInContainer(this, (Container) c);
        }
    }
}
