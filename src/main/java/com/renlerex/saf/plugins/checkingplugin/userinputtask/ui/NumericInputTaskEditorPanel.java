/*
 * Builds a form for editing a numeric input task: name, HTML description, property name and the
 * class of the property's value. The constructor lays out the components with one reused
 * GridBagConstraints and fills them from the task. commit rejects an empty property name and
 * otherwise copies the four values into the task. cancel does nothing because the task is only
 * changed in commit.
 */
package com.renlerex.saf.plugins.checkingplugin.userinputtask.ui;

import com.renlerex.sae.ui.CommitablePanel;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.ui.ColumnClassList;
import com.renlerex.saf.core.ui.HtmlEditorPanel;
import com.renlerex.saf.plugins.checkingplugin.CheckingPlugin;
import com.renlerex.saf.plugins.checkingplugin.userinputtask.NumericInputTask;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * A panel to create and edit numeric input tasks.
 */
public class NumericInputTaskEditorPanel extends CommitablePanel
{
    private static final long serialVersionUID = 1L;
    private final HtmlEditorPanel descriptionPanel = new HtmlEditorPanel(HtmlEditorPanel.EditorType.Editor, true);
    private final JTextField nameField = new JTextField(30);
    private final JTextField propertyNameField = new JTextField(30);
    private final ColumnClassList propertyClassList = new ColumnClassList(null, true, true);

    /**
     * The task being edited; only commit writes to it.
     */
    private NumericInputTask task;

    /**
     * Constructor of the panel.
     *
     * @param task The task object that will be modified by this panel.
     */
    public NumericInputTaskEditorPanel(NumericInputTask task)
    {
        setLayout(new GridBagLayout());

        this.task = task;

        // Changes to this shared constraints object carry into later rows, so insets.right 0 and
        // insets.top 10 apply to every component after the name field.
        GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 0, 0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0);

        String name = Application.getResources().getString("PluginTaskEditorPanel.TaskName");
        String desc = Application.getResources().getString("PluginTaskEditorPanel.TaskDesc");

        // Name label and field.
        add(new JLabel(name), gbc);
        ++gbc.gridx;
        gbc.insets.right = 0;
        gbc.weightx = 1.0;
        add(nameField, gbc);

        // Description label and field.
        gbc.gridx = 0;
        // The description label and panel span both columns; gridwidth drops back to 1 for the
        // property rows so label and field sit side by side.
        gbc.gridwidth = 2;
        gbc.weightx = 0.0;
        ++gbc.gridy;
        gbc.insets.top = 10;
        add(new JLabel(desc), gbc);
        ++gbc.gridy;
        add(descriptionPanel, gbc);

        // Property name label and field.
        gbc.gridwidth = 1;
        ++gbc.gridy;
        gbc.gridx = 0;
        add(new JLabel(CheckingPlugin.getInstance().getString(
            "NumericInputTaskEditorPanel.PropertyName")), gbc);
        ++gbc.gridx;
        add(propertyNameField, gbc);

        gbc.gridx = 0;
        ++gbc.gridy;
        add(new JLabel(CheckingPlugin.getInstance()
            .getString("NumericInputTaskEditorPanel.PropertyType")), gbc);
        ++gbc.gridx;
        add(propertyClassList, gbc);

        descriptionPanel.setText(task.getDescription());
        nameField.setText(task.getName());
        propertyNameField.setText(task.getPropertyName());
        // When the task has no class yet, the list keeps its own initial selection.
        if (task.getPropertyClass() != null)
        {
            propertyClassList.setSelectedItem(task.getPropertyClass());
        }
    }

    @Override
    public void cancel()
    {
    }

    @Override
    public boolean commit()
    {
        String key = propertyNameField.getText();
        // An empty property name rejects the edit and nothing is written to the task.
        if (key == null || key.isEmpty())
        {
            return false;
        }
        task.setPropertyName(key);
        task.setName(nameField.getText());
        task.setDescription(descriptionPanel.getText());
        // The selected list entry is cast to Class, so the list is expected to hold Class objects.
        task.setPropertyClass((Class)propertyClassList.getSelectedItem());
        return true;
    }
}
