/*
 * Dialog where the user types a number for a numeric input task and stores it on the task.
 * getCustomComponent shows a label naming the property above a text field filled with the current
 * value. okPressed parses the text as a Double and only then closes through the superclass, sets
 * the value, and calls the task's commit and checkIsComplete. actionPerformed makes the dialog
 * visible, so an instance can serve as an action listener.
 */
package com.renlerex.saf.plugins.checkingplugin.userinputtask.ui;

import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.plugins.checkingplugin.CheckingPlugin;
import com.renlerex.saf.plugins.checkingplugin.userinputtask.NumericInputTask;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * A dialog for fulfilling a numeric input task, containing a text field.
 */
public class NumericInputTaskWizard extends OkCancelDialog implements ActionListener
{
    private static final long serialVersionUID = 1L;
    private NumericInputTask task;
    /**
     * Free text field; nothing restricts typing, and validation happens only in okPressed.
     */
    private final JTextField propertyValue = new JTextField();

    /**
     * Constructor of the dialog.
     * 
     * @param task The task whose numeric property value is entered.
     */
    public NumericInputTaskWizard(NumericInputTask task)
    {
        super(Application.getApplication().getFrame(), CheckingPlugin.getInstance().getString("NumericInputTaskWizard.TITLE"));

        this.task = task;
        initialize();
        pack();
        setResizable(false);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        setVisible(true);
    }

    @Override
    protected JComponent getCustomComponent()
    {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1, 0,
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0);

        JLabel nameLabel = new JLabel(task.getIcon(), SwingConstants.LEFT);
        nameLabel.setText(CheckingPlugin.getInstance().getString("NumericInputTask.MESSAGE", task.getPropertyName()));

        panel.add(nameLabel, gbc);
        ++gbc.gridy;

        panel.add(propertyValue, gbc);
        // The current value is shown with toString, so a stored Double of 1000 appears as
        // "1000.0".
        Object value = task.getPropertyValue();
        if (value != null)
        {
            propertyValue.setText(value.toString());
        }

        gbc.insets = new Insets(5, 0, 5, 0);

        return panel;
    }

    @Override
    protected void okPressed()
    {
        String text = propertyValue.getText();
        Double number = null;
        // Empty text skips parsing, leaving number null.
        if (text != null && !text.isEmpty())
        {
            // Double.valueOf accepts forms like "1e3" (1000.0) and surrounding spaces. Text that
            // is not a number, such as "abc", keeps the dialog open so the entry can be corrected.
            try
            {
                number = Double.valueOf(text);
            }
            catch (NumberFormatException ex)
            {
                propertyValue.selectAll();
                propertyValue.requestFocusInWindow();
                return;
            }
        }
        // The superclass OK handling runs only after the text has parsed or was empty.
        super.okPressed();
        // Empty text leaves the task's previous value in place, though commit and checkIsComplete
        // still run.
        if (number != null)
        {
            task.setPropertyValue(number);
        }
        task.commit();
        task.checkIsComplete();
    }
}
