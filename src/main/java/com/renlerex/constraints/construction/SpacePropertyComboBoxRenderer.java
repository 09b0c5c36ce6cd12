/*
 * Renders combo box entries for space properties by swapping "Type", "Name", "Layer" and "Number"
 * for localized labels. The labels come from three resource sources: Res, SaeRes and
 * ConstraintUtils. Any other string is shown unchanged.
 */
package com.renlerex.constraints.construction;

import com.renlerex.sae.res.SaeRes;
import com.renlerex.sae.renlerex.res.Res;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

class SpacePropertyComboBoxRenderer extends DefaultListCellRenderer
{
    private static final long serialVersionUID = 1L;

    /**
     * @param propName the original property name
     * @return the localized property name or the original name
     */
    private String getPropertyLocalizedName(String propName)
    {
        String displayName = null;

        // The keys match regardless of case. For example, "layer" is looked up as "Layer" in Res,
        // while "name" is looked up as "NAME" in SaeRes.
        if (propName.equalsIgnoreCase("Type"))
        {
            displayName = Res.getString("TYPE");
        }
        else if (propName.equalsIgnoreCase("Name"))
        {
            displayName = SaeRes.getString("NAME");
        }
        else if (propName.equalsIgnoreCase("Layer"))
        {
        	displayName = Res.getString("Layer");
        }
        else if (propName.equalsIgnoreCase("Number"))
        {
            displayName = ConstraintUtils.getString("number");
        }
        else
        {
            displayName = propName;
        }

        return displayName;
    }

    @Override
    public Component getListCellRendererComponent(final JList list,
        Object value,
        final int index,
        final boolean isSelected,
        final boolean cellHasFocus)
    {
        // Only String values are translated. Non-String and null values pass straight to the
        // default renderer.
        if ((value != null) && (value instanceof String))
        {
            value = this.getPropertyLocalizedName((String) value);
        }

        return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    }

}
