/*
 * Builds a Swing form for editing a furniture distance requirement: a classification combo box,
 * minimum and maximum distance fields with units, and a double-sided check box, beside an icon.
 * The constructor copies the given requirement and then calls initialize. initialize lays the
 * widgets out in a GridBagLayout through lazy getters that seed each widget once from that copy.
 * getRequirement writes the widgets' current values back into the same copy and returns it, so
 * each call hands back one instance updated with the latest edits.
 */
package com.renlerex.saf.plugins.accessibilityplugin.requirements.furniture;

import com.renlerex.saf.plugins.accessibilityplugin.AccessibilityPlugin;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.AccessibilityRequirement;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.ui.AccessibilityRequirementEditorPanel;
import com.renlerex.saf.plugins.classificationplugin.Classification;
import com.renlerex.saf.plugins.unitsettingplugin.LengthFormat;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;
import com.renlerex.saf.plugins.unitsettingplugin.ValueWithUnitField;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;

public class FurnitureDistanceRequirementEditorPanel
    extends AccessibilityRequirementEditorPanel
{
    private static final long serialVersionUID = 1L;

    /**
     * Working copy made in the constructor; every widget reads its starting value from it, and
     * getRequirement writes edits back into it rather than into the object passed in.
     */
    private final FurnitureDistanceRequirement requirement;

    /**
     * Loaded once per panel from the resource path stored under the
     * FurnitureDistanceRequirement.ICON key, resolved relative to the FurnitureSideRequirement
     * class, and set before initialize wraps it in iconLabel.
     */
    private final Icon icon;

    /**
     * The widget fields start null and are built on first use by their getters; initialize calls
     * every getter, so all of them are set once construction finishes.
     */
    private ValueWithUnitField minField = null;
    private ValueWithUnitField maxField = null;
    private JLabel iconLabel = null;
    private JLabel maxLabel = null;
    private JLabel minLabel = null;
    private JLabel classificationLabel = null;
    private JCheckBox doubleSidedCheckBox = null;
    private JComboBox furnitureClassificationEditor = null;

    public FurnitureDistanceRequirementEditorPanel(FurnitureDistanceRequirement requirement)
    {
        ResourceBundle res = AccessibilityPlugin.getInstance().getResources();
        icon = new ImageIcon(
            FurnitureSideRequirement.class.getResource(res.getString(
                "FurnitureDistanceRequirement.ICON")));
        // Edits made through this panel go into this copy, not into the argument.
        this.requirement = new FurnitureDistanceRequirement(requirement);
        // Must come after the copy, because the getters called from initialize read requirement to
        // seed the widgets.
        initialize();
    }

    private void initialize()
    {
        ResourceBundle res = AccessibilityPlugin.getInstance().getResources();

        minLabel = new JLabel();
        minLabel.setText(res.getString("FurnitureDistanceRequirement.MinimumDistance"));
        maxLabel = new JLabel();
        maxLabel.setText(res.getString("FurnitureDistanceRequirement.MaximumDistance"));
        classificationLabel = new JLabel();
        classificationLabel.setText(res.getString(
            "FurnitureDistanceRequirement.FurnitureClassification"));
        JLabel doubleSidedLabel = new JLabel(res.getString(
            "FurnitureDistanceRequirement.DoubleSided"));

        iconLabel = new JLabel(icon);

        // The icon sits in column 0 and spans rows 0 and 1 (gridheight 2), filling its cell;
        // labels go in column 1 and editors in column 2.
        GridBagConstraints iconConstraints = new GridBagConstraints();
        iconConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        iconConstraints.gridx = 0;
        iconConstraints.gridy = 0;
        iconConstraints.gridheight = 2;
        iconConstraints.fill = GridBagConstraints.BOTH;
        iconConstraints.anchor = GridBagConstraints.NORTHWEST;

        // row counts grid rows as the constraint pairs are built; each row++ moves the next label
        // and editor pair one row down.
        int row = 0;
        GridBagConstraints classificationLabelConstraints = new GridBagConstraints();
        classificationLabelConstraints.gridx = 1;
        classificationLabelConstraints.gridy = row;
        classificationLabelConstraints.anchor = GridBagConstraints.WEST;
        classificationLabelConstraints.insets = new java.awt.Insets(5, 5, 0, 0);
        GridBagConstraints classificationConstraints = new GridBagConstraints();
        classificationConstraints.fill = GridBagConstraints.HORIZONTAL;
        classificationConstraints.gridx = 2;
        classificationConstraints.gridy = row;
        // weightx 1.0 on the column 2 constraints gives the editors all spare width, while labels
        // keep their preferred size.
        classificationConstraints.weightx = 1.0;
        classificationConstraints.anchor = GridBagConstraints.WEST;
        classificationConstraints.insets = new java.awt.Insets(5, 5, 0, 0);

        row++;
        GridBagConstraints maxLabelConstraints = new GridBagConstraints();
        maxLabelConstraints.gridx = 1;
        maxLabelConstraints.gridy = row;
        maxLabelConstraints.anchor = GridBagConstraints.WEST;
        maxLabelConstraints.insets = new java.awt.Insets(5, 5, 0, 0);
        GridBagConstraints minConstraints = new GridBagConstraints();
        minConstraints.fill = GridBagConstraints.HORIZONTAL;
        minConstraints.gridx = 2;
        minConstraints.gridy = row;
        minConstraints.weightx = 1.0;
        minConstraints.anchor = GridBagConstraints.WEST;
        minConstraints.insets = new java.awt.Insets(5, 5, 0, 0);

        row++;
        GridBagConstraints freeLengthConstraints = new GridBagConstraints();
        freeLengthConstraints.fill = GridBagConstraints.NONE;
        freeLengthConstraints.gridx = 2;
        freeLengthConstraints.gridy = row;
        freeLengthConstraints.weightx = 1.0;
        freeLengthConstraints.anchor = GridBagConstraints.WEST;
        freeLengthConstraints.insets = new java.awt.Insets(0, 0, 0, 0);
        GridBagConstraints freeLengthLabelConstraints = new GridBagConstraints();
        freeLengthLabelConstraints.gridx = 1;
        freeLengthLabelConstraints.gridy = row;
        freeLengthLabelConstraints.anchor = GridBagConstraints.WEST;
        freeLengthLabelConstraints.insets = new java.awt.Insets(0, 5, 0, 0);

        row++;
        GridBagConstraints minLabelConstraints = new GridBagConstraints();
        minLabelConstraints.gridy = row;
        minLabelConstraints.gridx = 1;
        // weighty 1.0 on rows 3 and 4 hands spare height to those rows, so the rows above stay
        // packed at their preferred height.
        minLabelConstraints.weighty = 1.0;
        minLabelConstraints.anchor = GridBagConstraints.WEST;
        minLabelConstraints.insets = new java.awt.Insets(5, 5, 0, 0);
        GridBagConstraints maxConstraints = new GridBagConstraints();
        maxConstraints.fill = GridBagConstraints.HORIZONTAL;
        maxConstraints.gridx = 2;
        maxConstraints.gridy = row;
        maxConstraints.weightx = 1.0;
        maxConstraints.weighty = 1.0;
        maxConstraints.anchor = GridBagConstraints.WEST;
        maxConstraints.insets = new java.awt.Insets(5, 5, 0, 0);

        row++;
        GridBagConstraints doubleSidedLabelConstraints = new GridBagConstraints();
        doubleSidedLabelConstraints.gridy = row;
        doubleSidedLabelConstraints.gridx = 1;
        doubleSidedLabelConstraints.weighty = 1.0;
        doubleSidedLabelConstraints.anchor = GridBagConstraints.WEST;
        doubleSidedLabelConstraints.insets = new java.awt.Insets(5, 5, 0, 0);
        GridBagConstraints doubleSidedConstraints = new GridBagConstraints();
        doubleSidedConstraints.fill = GridBagConstraints.HORIZONTAL;
        doubleSidedConstraints.gridx = 2;
        doubleSidedConstraints.gridy = row;
        doubleSidedConstraints.weightx = 1.0;
        doubleSidedConstraints.weighty = 1.0;
        doubleSidedConstraints.anchor = GridBagConstraints.WEST;
        doubleSidedConstraints.insets = new java.awt.Insets(5, 0, 0, 0);

        setLayout(new GridBagLayout());
        add(classificationLabel, classificationLabelConstraints);
        // Calling the getter here creates the combo box, which getRequirement later reads through
        // the field directly.
        add(getFurnitureClassificationEditor(), classificationConstraints);
        add(iconLabel, iconConstraints);
        // minLabel takes the row 1 label constraints and maxLabel the row 3 ones, so each label
        // lines up with its own field: minimum in row 1, maximum in row 3, double-sided in row 4.
        add(minLabel, maxLabelConstraints);
        add(getMinField(), minConstraints);
        add(maxLabel, minLabelConstraints);
        add(getMaxField(), maxConstraints);
        add(doubleSidedLabel, doubleSidedLabelConstraints);
        add(getDoubleSidedCheckBox(), doubleSidedConstraints);
    }

    @Override
    public AccessibilityRequirement getRequirement()
    {
        // Copies all four widget values into the working copy each time it is called, overwriting
        // earlier values, and returns that same instance.
        requirement.setMaxDistance(getMaxField().getDoubleValue());
        requirement.setMinDistance(getMinField().getDoubleValue());
        // An empty selection stores a null classification name; otherwise the selected item's
        // toString text is stored.
        Object classification = furnitureClassificationEditor.getSelectedItem();
        requirement.setClassificationName(classification != null ? classification.toString() : null);
        requirement.setDoubleSided(getDoubleSidedCheckBox().isSelected());
        return requirement;
    }

    private ValueWithUnitField getMinField()
    {
        if (minField == null)
        {
            // The length format is read from the unit settings when the field is first built; the
            // field starts at the copy's minimum distance, boxed as a Double.
            LengthFormat lf = UnitSettingPlugin.getInstance().getLengthFormat();
            minField = new ValueWithUnitField(lf);
            minField.setValue(new Double(requirement.getMinDistance()));
        }

        return minField;
    }

    private ValueWithUnitField getMaxField()
    {
        if (maxField == null)
        {
            // Built the same way as the minimum field, seeded with the copy's maximum distance.
            LengthFormat lf = UnitSettingPlugin.getInstance().getLengthFormat();
            maxField = new ValueWithUnitField(lf);
            maxField.setValue(new Double(requirement.getMaxDistance()));
        }

        return maxField;
    }

    private JCheckBox getDoubleSidedCheckBox()
    {
        if (doubleSidedCheckBox == null)
        {
            ResourceBundle res = AccessibilityPlugin.getInstance().getResources();
            doubleSidedCheckBox = new JCheckBox();
            doubleSidedCheckBox.setToolTipText(res.getString(
                "FurnitureDistanceRequirement.DoubleSided.TOOLTIP"));
            // The box starts checked only when the copied requirement is double-sided; later
            // toggles reach the requirement only through getRequirement.
            doubleSidedCheckBox.setSelected(requirement.isDoubleSided());
        }
        return doubleSidedCheckBox;
    }

    /**
     * Public and lazy: the first call builds the combo box and every later call returns that same
     * instance.
     */
    public JComboBox getFurnitureClassificationEditor()
    {
        if (furnitureClassificationEditor == null)
        {
            // With a classification present, its table cell editor supplies the combo box, called
            // with a null table and row and column 0 and preset to the stored classification name;
            // the cast throws ClassCastException if that component is not a JComboBox.
            Classification classification = requirement.getFurnitureClassificationParameter().
                getClassification();
            if (classification != null)
            {
                furnitureClassificationEditor = (JComboBox)classification.
                    getClassificationTableCellEditor().
                    getTableCellEditorComponent(null, requirement.getClassificationName(), false, 0,
                        0);
            }
            else
            {
                // Without a classification the combo box has no items, so getRequirement stores a
                // null name.
                furnitureClassificationEditor = new JComboBox();
            }
        }

        return furnitureClassificationEditor;
    }
}
