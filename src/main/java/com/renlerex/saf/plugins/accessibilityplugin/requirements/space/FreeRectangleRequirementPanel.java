/*
 * Builds a three-row Swing form for a FreeRectangleRequirement. The rows hold a consider-columns
 * check box, then length and width fields in the unit plugin's length format, with an icon at the
 * left. The constructor takes every caption, tooltip and icon path from the AccessibilityPlugin
 * resource bundle and copies the requirement's current values into the controls. getRequirement
 * writes the control values back into that same requirement instance and returns it, so the caller
 * gets back the object it passed in, edited in place.
 */
package com.renlerex.saf.plugins.accessibilityplugin.requirements.space;

import com.renlerex.saf.plugins.accessibilityplugin.AccessibilityPlugin;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.AccessibilityRequirement;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.ui.AccessibilityRequirementEditorPanel;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;
import com.renlerex.saf.plugins.unitsettingplugin.ValueWithUnitField;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

/**
 * Editor panel for {@link AccessibilityRequirement}s of which the configuration only consists of
 * one rectangle.
 */
class FreeRectangleRequirementPanel extends AccessibilityRequirementEditorPanel
{
    private static final long serialVersionUID = 1L;

    private final ValueWithUnitField lengthField;
    private final ValueWithUnitField widthField;
    private final JLabel considerColumnsLabel;
    private final JCheckBox considerColumnsCheckBox;

    /**
     * The instance passed to the constructor; getRequirement sets its values and returns this same
     * object.
     */
    private final FreeRectangleRequirement requirement;

    FreeRectangleRequirementPanel(
        final FreeRectangleRequirement requirement,
        final String lengthKey,
        final String widthKey,
        final String iconKey,
        final String considerColumnsKey)
    {
        this.requirement = requirement;

        // The first component has a fixed width. Second component is labels and fields are aligned to the left.
        // Third field is the components that should grab all the space.

        final ResourceBundle resources = AccessibilityPlugin.getInstance().getResources();
        String lengthName = resources.getString(lengthKey);
        String widthName = resources.getString(widthKey);
        // The bundle maps iconKey to a resource path, which is resolved relative to this class. As
        // with every lookup here, a missing key makes ResourceBundle.getString throw
        // MissingResourceException.
        Icon icon = new ImageIcon(FreeRectangleRequirementPanel.class.getResource(resources.getString(iconKey)));

        GridBagConstraints iconLabelConstraints = new GridBagConstraints();
        iconLabelConstraints.gridx = 0;
        iconLabelConstraints.insets = new Insets(0, 10, 0, 0);
        iconLabelConstraints.anchor = GridBagConstraints.CENTER;
        iconLabelConstraints.fill = GridBagConstraints.NONE;
        iconLabelConstraints.gridy = 0;
        // The icon spans two grid rows, gridy 0 and 1, while the form has three rows, so it sits
        // beside the check-box row and the length row.
        iconLabelConstraints.gridheight = 2;

        GridBagConstraints lengthLabelConstraints = new GridBagConstraints();
        lengthLabelConstraints.gridx = 1;
        lengthLabelConstraints.gridy = 0;
        lengthLabelConstraints.insets = new Insets(5, 10, 5, 10);
        lengthLabelConstraints.anchor = GridBagConstraints.WEST;

        GridBagConstraints lengthFieldConstraints = new GridBagConstraints();
        lengthFieldConstraints.fill = GridBagConstraints.HORIZONTAL;
        lengthFieldConstraints.gridx = 2;
        lengthFieldConstraints.gridy = 0;
        // Only the field column has horizontal weight, so all extra width from resizing the panel
        // goes to column 2.
        lengthFieldConstraints.weightx = 1.0;
        lengthFieldConstraints.anchor = GridBagConstraints.CENTER;

        final JLabel iconLabel = new JLabel(icon);
        final JLabel lengthLabel = new JLabel(lengthName);
        final JLabel widthLabel = new JLabel(widthName);

        lengthField = new ValueWithUnitField(UnitSettingPlugin.getInstance().getLengthFormat());
        lengthField.setColumns(8);
        // The requirement's dimension is shown as the length, and getRequirement writes this field
        // back through setDimension.
        lengthField.setValue(requirement.getDimension());

        widthField = new ValueWithUnitField(UnitSettingPlugin.getInstance().getLengthFormat());
        widthField.setColumns(8);
        widthField.setValue(requirement.getWidth());

        // considerColumnsKey is used as a prefix, so the bundle must hold both
        // considerColumnsKey.NAME and considerColumnsKey.TOOLTIP. The label and the check box show
        // the same tooltip.
        considerColumnsLabel = new JLabel(resources.getString(considerColumnsKey + ".NAME"));
        considerColumnsLabel.setToolTipText(resources.getString(considerColumnsKey + ".TOOLTIP"));
        considerColumnsCheckBox = new JCheckBox("", requirement.isConsiderColumns());
        considerColumnsCheckBox.setToolTipText(resources.getString(considerColumnsKey + ".TOOLTIP"));

        setLayout(new GridBagLayout());

        add(iconLabel, iconLabelConstraints);
        // The consider-columns row comes first and reuses the length constraint objects at gridy
        // 0.
        add(considerColumnsLabel, lengthLabelConstraints);
        add(considerColumnsCheckBox, lengthFieldConstraints);

        // GridBagLayout keeps its own copy of the constraints on each add, so raising gridy here
        // affects only later components: length lands on row 1 and width on row 2.
        lengthLabelConstraints.gridy++;
        lengthFieldConstraints.gridy++;

        add(lengthLabel, lengthLabelConstraints);
        add(lengthField, lengthFieldConstraints);

        lengthLabelConstraints.gridy++;
        lengthFieldConstraints.gridy++;

        add(widthLabel, lengthLabelConstraints);
        add(widthField, lengthFieldConstraints);

    }

    @Override
    public AccessibilityRequirement getRequirement()
    {
        // The controls are read only when this method runs, so the requirement changes on this
        // call and not while the user types.
        requirement.setDimension(lengthField.getDoubleValue());
        requirement.setWidth(widthField.getDoubleValue());
        requirement.setConsiderColumns(considerColumnsCheckBox.isSelected());

        return requirement;
    }
}
