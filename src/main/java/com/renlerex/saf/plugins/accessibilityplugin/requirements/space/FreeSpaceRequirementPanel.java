/*
 * Builds the Swing editor for a FreeSpaceRequirement: an icon and a labelled dimension field in
 * the unit plugin's length format. Only when the requirement is a FreeCorridorRequirement does it
 * add a second row with a subtract-door-swings check box. The constructor reads captions and the
 * icon path from the AccessibilityPlugin resource bundle and fills the controls from the
 * requirement. getRequirement copies the control values back into the same requirement instance
 * and returns it. It repeats the corridor type test, so the check box is read only when it was
 * created.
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

public class FreeSpaceRequirementPanel extends AccessibilityRequirementEditorPanel
{
    private static final long serialVersionUID = 1L;
    
    private final ValueWithUnitField diameterField;
    /**
     * Stays null unless the constructor received a FreeCorridorRequirement. Because requirement is
     * final, the same instanceof test in getRequirement decides whether this box is read.
     */
    private JCheckBox subtractDoorSwingsCheckBox = null;
    
    private final FreeSpaceRequirement requirement;

    FreeSpaceRequirementPanel(
            final FreeSpaceRequirement requirement,
            final String dimensionKey,
            final String iconKey)
    {
        this.requirement = requirement;
        final ResourceBundle resources = AccessibilityPlugin.getInstance().getResources();
        final String dimensionName = resources.getString(dimensionKey);

        final Icon icon =
            new ImageIcon(FreeSpaceRequirementPanel.class.getResource(resources.getString(iconKey)));

        final GridBagConstraints iconLabelConstraints = new GridBagConstraints();
        iconLabelConstraints.gridx = 0;
        iconLabelConstraints.insets = new Insets(0, 10, 0, 0);
        iconLabelConstraints.anchor = GridBagConstraints.CENTER;
        iconLabelConstraints.fill = GridBagConstraints.NONE;
        iconLabelConstraints.gridy = 0;
        iconLabelConstraints.gridheight = 2;

        final GridBagConstraints paramLabelConstraints = new GridBagConstraints();
        paramLabelConstraints.gridx = 1;
        paramLabelConstraints.gridy = 0;
        paramLabelConstraints.insets = new Insets(5, 10, 5, 10);
        paramLabelConstraints.anchor = GridBagConstraints.WEST;
        // The label and the field constraints both carry weighty 1.0, so spare vertical height is
        // shared among the rows instead of gathering below them.
        paramLabelConstraints.weighty = 1.0;

        final GridBagConstraints paramFieldConstraints = new GridBagConstraints();
        paramFieldConstraints.fill = GridBagConstraints.HORIZONTAL;
        paramFieldConstraints.gridx = 2;
        paramFieldConstraints.gridy = 0;
        paramFieldConstraints.weightx = 1.0;
        paramFieldConstraints.weighty = 1.0;
        paramFieldConstraints.anchor = GridBagConstraints.CENTER;

        final JLabel iconLabel = new JLabel(icon);
        final JLabel diameterLabel = new JLabel(dimensionName);

        diameterField = new ValueWithUnitField(UnitSettingPlugin.getInstance().getLengthFormat());
        diameterField.setColumns(8);
        // The same value is written back through setDimension in getRequirement.
        diameterField.setValue(requirement.getDimension());

        setLayout(new GridBagLayout());

        add(iconLabel, iconLabelConstraints);

        add(diameterLabel, paramLabelConstraints);
        add(diameterField, paramFieldConstraints);
        
        // The door-swing option appears only for corridor requirements, and every other
        // FreeSpaceRequirement gets a single-row form.
        if (requirement instanceof FreeCorridorRequirement)
        {
            // These resource keys are fixed, unlike the dimension and icon keys that the caller
            // supplies.
            final JLabel labelDoorSwing =
                    new JLabel(resources.getString("subtractDoorSwingsLabel.NAME"));
            labelDoorSwing.setToolTipText(resources.getString("subtractDoorSwingsLabel.TOOLTIP"));
            subtractDoorSwingsCheckBox = new JCheckBox("",
                    ((FreeCorridorRequirement) requirement).isSubtractDoorSwings());

            // GridBagLayout copied the row-0 constraints when they were added, so raising gridy
            // here puts the door-swing label and check box on row 1.
            paramLabelConstraints.gridy++;
            paramFieldConstraints.gridy++;
            
            add(labelDoorSwing, paramLabelConstraints);
            add(subtractDoorSwingsCheckBox, paramFieldConstraints);
        }
    }

    @Override
    public AccessibilityRequirement getRequirement()
    {
        // For a plain free-space requirement only the dimension is updated, while for a corridor
        // the check-box state is stored too.
        requirement.setDimension(diameterField.getDoubleValue());
        if (requirement instanceof FreeCorridorRequirement)
        {
            ((FreeCorridorRequirement) requirement)
                    .setSubtractDoorSwings(subtractDoorSwingsCheckBox.isSelected());
        }
        return requirement;
    }
}
