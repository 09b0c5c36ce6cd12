/*
 * Setting panel for ComponentParameter that listens to its own combo box and, whenever a new item
 * becomes selected, makes the chosen class the entity class of the parameter's constraint.
 */
package com.renlerex.sae.renlerex.construction.ui;

import com.renlerex.sae.greenox.EnumerationParameterSettingPanel;

import java.awt.event.ItemEvent;

public class ComponentParameterSettingPanel
        extends EnumerationParameterSettingPanel
{
    public ComponentParameterSettingPanel(ComponentParameter parameter)
    {
        super(parameter);

        ComponentParameter param = parameter;
        this.enumerationComboBox.addItemListener(this);
    }

    @Override
    public void itemStateChanged(ItemEvent e)
    {
        super.itemStateChanged(e);
        // A combo box selection change also fires DESELECTED for the old item, so acting only on
        // SELECTED updates the constraint once per change.
        if (e.getStateChange() == ItemEvent.SELECTED) {
            ComponentParameter param
                    = (ComponentParameter) this.getParameter();
            param.parentConstraint
                    .setEntityClass((Class) param.getEnumValue()
                            .getSelectedItem());
        }
    }
}
