/*
 * Dialog that lets the user pick one of an enumeration task's allowed values from a combo box and
 * records the choice on the task. The constructor fills the combo box from the task's options
 * before initialize and pack run. getCustomComponent places a label naming the property above the
 * combo box and preselects the task's current value. okPressed stores the chosen item, then calls
 * the task's commit and checkIsComplete in that order. actionPerformed only makes the dialog
 * visible, so an instance can be registered as an action listener.
 */
package com.renlerex.saf.plugins.checkingplugin.userinputtask.ui;

import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.plugins.checkingplugin.CheckingPlugin;
import com.renlerex.saf.plugins.checkingplugin.userinputtask.EnumerationInputTask;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * A dialogue for fulfilling an enumerated class property task, containing a
 * combobox with all possible values.
 */
public final class EnumerationInputTaskWizard extends OkCancelDialog implements ActionListener
{
    private static final long serialVersionUID = 1L;
    private final JComboBox options;

    private EnumerationInputTask task = null;

    /**
     * Constructor.
     * 
     * @param task The task whose options define the values associated with
     *        the class property.
     */
    public EnumerationInputTaskWizard(EnumerationInputTask task)
    {
        super(Application.getApplication().getFrame(), CheckingPlugin.getInstance().getString("EnumerationInputTaskWizard.TITLE"));

        this.task = task;
        // The items are fixed here; options added to the task later do not appear in this dialog.
        options = new JComboBox<>(task.getPropertyValueOptions().toArray());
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
        nameLabel.setText(CheckingPlugin.getInstance().getString("EnumerationInputTask.MESSAGE", task.getPropertyName()));

        panel.add(nameLabel, gbc);
        ++gbc.gridy;

        panel.add(options, gbc);

        Object value = task.getPropertyValue();
        // A value that is not among the combo box items leaves the current selection in place,
        // since the combo box is not editable.
        if (value != null)
        {
            options.setSelectedItem(value);
        }

        gbc.insets = new Insets(5, 0, 5, 0);

        return panel;
    }

    @Override
    protected void okPressed()
    {
        super.okPressed();
        // The selection is stored before commit and checkIsComplete so both see the new value;
        // with no options the selected item is null and null is passed on.
        task.setSelectedValue((String)options.getSelectedItem());
        task.commit();
        task.checkIsComplete();
    }
}
