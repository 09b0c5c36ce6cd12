/*
 * Dialog for choosing how many days to borrow a licence, offering 1 to N in a combo box. N comes
 * from the system property borrowdays, clamped to 1–60, or is 14 by default. Callers read the
 * choice as seconds through getBorrowSeconds.
 */
package com.renlerex.sae.smp;

import com.renlerex.sae.res.SaeRes;
import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.saf.core.Application;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

final class LicenseBorrowDialog extends OkCancelDialog
{
    private static final long serialVersionUID = 1L;

    /**
     * Filled once by the static initializer and shared by every dialog instance.
     */
    private static final Integer[] days;

    private final JComboBox dayCombo = new JComboBox(days);

    static {
        // A non-numeric property throws NumberFormatException, which is printed and leaves 14. A
        // property of 90 gives 60, and 0 gives 1.
        int nDays = 14;
        try {
            String property = System.getProperty("borrowdays", null);
            if (property != null) {
                nDays = Integer.parseInt(property);
                nDays = Math.max(1, Math.min(60, nDays));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        days = new Integer[nDays];
        for (int i = 0; i < days.length; i++)
            days[i] = i + 1;
    }

    /**
     * The parent frame comes from the running Application. The OK button is relabelled after
     * initialize().
     */
    public LicenseBorrowDialog()
    {
        super(Application.getApplication().getFrame(), SaeRes.getString("LicenseBorrowDialog.Title"));
        initialize();
        setSize(400, 200);
        getOkButton().setText(SaeRes.getString("LicenseBorrowDialog.BorrowNow"));
    }

    @Override
    protected JComponent getCustomComponent()
    {
        JPanel panel = new JPanel(new GridBagLayout());

        panel.add(new JLabel(SaeRes.getString("LicenseBorrowDialog.Info")), new GridBagConstraints(
                0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));

        panel.add(new JLabel(SaeRes.getString("LicenseBorrowDialog.Days") + ":"),
                new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                        GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0));

        panel.add(dayCombo, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));

        // Empty panel with weighty 1.0 takes the remaining height, so the rows above stay at the
        // top.
        panel.add(new JPanel(), new GridBagConstraints(0, 2, 2, 1, 1.0, 1.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));

        return panel;
    }
    
    
    /**
     * For example, 7 days gives 7*24*3600 = 604800. The maximum of 60 days gives 5184000, which
     * fits in an int.
     */
    int getBorrowSeconds() {
        Integer nDays = (Integer)dayCombo.getSelectedItem();
        return nDays * 24 * 3600;
    }
}
