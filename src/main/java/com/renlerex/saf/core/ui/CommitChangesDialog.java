/*
 * Dialog that asks whether to save pending changes. It stacks one row per CommitablePanel and puts
 * the panel's icon to its left when it has one. The buttons are the base dialog's OK button
 * relabelled Yes, a new No button and the base Cancel button. Callers read the answer afterwards
 * and do the saving or discarding themselves.
 */
package com.renlerex.saf.core.ui;

import com.renlerex.sae.res.SaeRes;
import com.renlerex.sae.ui.CommitablePanel;
import com.renlerex.sae.ui.OkCancelDialog;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Asks whether to save the changes listed by the panels. getButton gives OK_BUTTON (1) for yes,
 * DISCARD_BUTTON (2) for no and CANCEL_BUTTON (0) for cancel; the dialog commits nothing itself.
 */
public class CommitChangesDialog extends OkCancelDialog
{
    private static final long serialVersionUID = 1L;

    /**
     * This value differs from the base dialog's OK and Cancel values and is set only by the No
     * button.
     */
    public static final int DISCARD_BUTTON = 2;

    private final List<? extends CommitablePanel> panels;

    public CommitChangesDialog(List<? extends CommitablePanel> panels)
    {
        this(panels, SaeRes.getString("SAVE"));
    }

    public CommitChangesDialog(List<? extends CommitablePanel> panels, String title)
    {
        super(title);
        this.panels = panels;
        // panels must be assigned before this call, since getCustomComponent reads it and would
        // find it null if the content were built while super(title) runs.
        initialize();
    }

    @Override
    protected JComponent getCustomComponent()
    {
        Box box = Box.createVerticalBox();
        for (CommitablePanel panel : panels)
        {
            // The 10-pixel horizontal gap keeps the icon apart from the panel.
            JPanel row = new JPanel(new BorderLayout(10, 0));
            if (panel.getIcon() != null)
            {
                row.add(new JLabel(panel.getIcon(), SwingConstants.LEFT), BorderLayout.WEST);
            }
            row.add(panel, BorderLayout.CENTER);
            box.add(row);
        }
        return box;
    }

    @Override
    protected Vector<JButton> getButtons()
    {
        JButton yes = getOkButton();
        yes.setText(SaeRes.getString("YES"));
        JButton no = new JButton(SaeRes.getString("NO"));
        no.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // button is the inherited result field. Setting it before hiding lets the caller
                // read DISCARD_BUTTON once the dialog closes.
                button = DISCARD_BUTTON;
                setVisible(false);
            }
        });
        Vector<JButton> buttons = new Vector<JButton>();
        buttons.add(yes);
        buttons.add(no);
        buttons.add(getCancelButton());
        return buttons;
    }
}
