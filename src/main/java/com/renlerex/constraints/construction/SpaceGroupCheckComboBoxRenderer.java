/*
 * Renders space group check options in a list or combo box, replacing three fixed option strings
 * with localized text and passing any other value through unchanged.
 */
package com.renlerex.constraints.construction;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

class SpaceGroupCheckComboBoxRenderer extends DefaultListCellRenderer
{

    private static final long serialVersionUID = 1L;

    public SpaceGroupCheckComboBoxRenderer()
    {}

    /**
     * The first option is matched case-sensitively and the other two ignoring case; a string
     * matching none of them is shown as it stands.
     */
    private String getLocalizedSpaceGroupCheck(String value)
    {
        if (value.equals("ignore groups")) {
            return ConstraintUtils.getString("ignoreSpaceGroupsInChecking");
        }
        else if (value.equalsIgnoreCase("check groups")) {
            return ConstraintUtils.getString("checkAlsoSpaceGroups");
        }
        else if (value.equalsIgnoreCase("only groups")) {
            return ConstraintUtils.getString("checkOnlySpaceGroups");
        }
        else {
            return value;
        }
    }

    @Override
    public Component getListCellRendererComponent(
            JList list,
            Object value,
            int index,
            boolean isSelected,
            boolean cellHasFocus)
    {
        // Only String values are translated; other values, including null, go straight to the
        // default renderer.
        if (value != null && value instanceof String) {
            value = getLocalizedSpaceGroupCheck((String) value);
        }
        return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    }
}
