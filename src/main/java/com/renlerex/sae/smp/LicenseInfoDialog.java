/*
 * Read-only dialog that shows the licensed user name, the expiration time when the licence is
 * borrowed, and a table of installed extensions with their versions. getCustomComponent stacks its
 * rows in one GridBagLayout column by raising gbc.gridy and reusing the same constraints object.
 * Any exception while building is printed, and the partly filled panel is still returned.
 * getButtons replaces the usual buttons with a single close button.
 */
package com.renlerex.sae.smp;

import com.renlerex.sae.res.SaeRes;
import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.ExtensionHandler;
import com.renlerex.saf.core.SMPProductInfo;
import com.renlerex.saf.core.ui.SafTable;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DateFormat;
import java.util.Collection;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

public class LicenseInfoDialog extends OkCancelDialog
{
    private static final long serialVersionUID = 1L;
    /**
     * Assigned before initialize() runs, so it is already set for any overridden method that
     * initialize calls.
     */
    private final Licensing licensing;

    public LicenseInfoDialog(Licensing licensing)
    {
        super(Application.getApplication().getFrame(), SaeRes.getString("ShowLicenseKeyDialog.Title"));
        this.licensing = licensing;
        initialize();
        Ui.centerInContainer(this, Application.getApplication().getFrame());
        setMinimumSize(new Dimension(400, 400));
    }

    @Override
    protected JComponent getCustomComponent()
    {
        JPanel panel = new JPanel(new GridBagLayout());

        try
        {
            Properties properties = licensing.getConfigProperties();
            // This is null when the property is absent; the label below then shows no text.
            String uname = properties.getProperty("licensing.username");

            GridBagConstraints gbc = new GridBagConstraints();
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.insets = new Insets(0, 0, 0, 0);
            gbc.weightx = 1.0;

            String label = SaeRes.getString("ShowLicenseKeyDialog.Uname");
            // gridy starts at GridBagConstraints.RELATIVE (-1), so the first increment puts the
            // label on row 0. The name goes on row 1, the borrow rows on 2 and 3, and then the
            // section label and table follow.
            gbc.gridy++;
            panel.add(new JLabel(label), gbc);

            gbc.gridy++;
            // GridBagLayout stores a copy of the constraints on each add, so changing gbc or its
            // insets afterwards only affects later rows.
            gbc.insets.top = 5;
            panel.add(new JLabel(uname), gbc);

            if (licensing.isLicenseBorrowed()) {
                label = SaeRes.getString("ShowLicenseKeyDialog.Expiration");
                gbc.gridy++;
                gbc.insets.top = 10;
                panel.add(new JLabel(label), gbc);

                gbc.gridy++;
                gbc.insets.top = 5;
                panel.add(new JLabel(getFormattedExpirationTime()), gbc);
            }
            
            String section = SaeRes.getString("ShowLicenseKeyDialog.InstalledExtensions");
            gbc.gridy++;
            gbc.insets.top = 10;
            panel.add(new JLabel(section), gbc);

            String[] columnNames = new String[] {
                    SaeRes.getString("ShowLicenseKeyDialog.Extension"),
                    SaeRes.getString("ShowLicenseKeyDialog.Version") };
            DefaultTableModel dftm = new DefaultTableModel(columnNames, 0);
            SafTable table = new SafTable(dftm);
            table.setEditable(false);
            // The version column is capped at 100 pixels, and its renderer centres the text.
            table.getColumn(1).setMaxWidth(100);

            DefaultTableCellRenderer rigthAlignRenderer = new DefaultTableCellRenderer();
            rigthAlignRenderer.setHorizontalAlignment(SwingConstants.CENTER);
            table.getColumn(1).setCellRenderer(rigthAlignRenderer);
            
            gbc.gridy++;
            gbc.insets.top = 5;
            // Only the table row gets vertical weight and BOTH fill, so extra dialog height goes
            // to the table.
            gbc.weighty = 1.0;
            gbc.weightx = 1.0;
            gbc.fill = GridBagConstraints.BOTH;
            panel.add(Ui.createScrollPane(table, 8), gbc);
            
            ExtensionHandler handler = ExtensionHandler.getInstance();
            Collection<SMPProductInfo> products = handler.getProducts();
            // Rows are added to the model after the table is placed; the table shows them through
            // its model.
            for (SMPProductInfo product : products) {
                dftm.addRow(new String[] { product.getName(), product.getVersionNumber() });
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return panel;
    }

    @Override
    protected Vector<JButton> getButtons()
    {
        Vector<JButton> buttons = new Vector<JButton>();
        buttons.add(getCloseButton());
        return buttons;
    }

    /**
     * Uses the default date-time style for the default locale.
     */
    private String getFormattedExpirationTime()
    {
        return DateFormat.getDateTimeInstance().format(licensing.getExpireDate());
    }
}
