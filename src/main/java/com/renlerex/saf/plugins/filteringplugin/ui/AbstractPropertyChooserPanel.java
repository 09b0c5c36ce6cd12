/*
 * Lays out label and component pairs in a two-column grid, with each addField call putting a label
 * in column 0 and its component in column 1 on the next free row. Subclasses choose which rows to
 * add, in which order, and report the chosen property reference and whether it was preselected.
 * The shared name field holds trimmed text and is shown only when addNameField is called.
 */
package com.renlerex.saf.plugins.filteringplugin.ui;

import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.plugins.filteringplugin.FilteringPlugin;
import com.renlerex.saf.plugins.filteringplugin.PropertyReference;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** Base class for panels that have IFC property choosing components **/
public abstract class AbstractPropertyChooserPanel extends JPanel
{
    private static final long serialVersionUID = 1L;
    /**
     * Exists whether or not it is added to the layout, so setNameFieldText and getNameFieldText
     * work in either case.
     */
    private final JTextField nameField = new JTextField();
    /**
     * The same left and right constraint objects are reused for every row; GridBagLayout stores a
     * copy on each add, so changing them afterwards does not move rows already added.
     */
    private final GridBagConstraints left = new GridBagConstraints();
    private final GridBagConstraints right;

    public AbstractPropertyChooserPanel()
    {
        super(new GridBagLayout());
        left.anchor = GridBagConstraints.NORTHWEST;
        left.fill = GridBagConstraints.HORIZONTAL;
        left.gridx = 0;
        left.gridy = 0;
        left.insets = new Insets(5, 10, 5, 0);

        right = new GridBagConstraints();
        right.anchor = GridBagConstraints.NORTHWEST;
        right.fill = GridBagConstraints.HORIZONTAL;

        right.gridx = 1;
        right.gridy = 0;
        // Only the component column gets horizontal weight, so all extra width goes to it and the
        // labels keep their preferred width.
        right.weightx = 1;
        right.insets = new Insets(5, 5, 5, 10);
    }

    public void setNameFieldText(String text)
    {
        // Input is trimmed before display; a null text throws here.
        nameField.setText(text.trim());
    }

    public String getNameFieldText()
    {
        // Trimmed on read as well, so text the user typed with leading or trailing blanks comes
        // back without them.
        return nameField.getText().trim();
    }

    public abstract boolean isCurrent();

    public abstract PropertyReference getPropertyReference();

    protected void addNameField(boolean last)
    {
        String text = FilteringPlugin.getInstance().getString("FilteringViewPanel.ColumnName");
        addField(text, nameField, last);
    }

    protected void addField(String text, JComponent component, boolean last)
    {
        // Only the last row gets vertical weight, so it takes all spare height and, with the
        // NORTHWEST anchor, the rows above stay packed at the top.
        left.weighty = right.weighty = (last) ? 1 : 0;
        // This runs before every add, including the first, so the component column never uses the
        // top inset of 5 set in the constructor.
        right.insets.top = 0;
        left.insets.bottom = 5;
        add(new JLabel(text), left);
        // Requests a preferred width of 300 so each chooser component starts at the same width.
        Ui.setPreferredWidth(component, 300);
        add(component, right);
        // Both columns move down together, so the next addField call fills the next row.
        left.gridy++;
        right.gridy++;
    }
}
