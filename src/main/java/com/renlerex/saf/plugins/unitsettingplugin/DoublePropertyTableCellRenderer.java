/*
 * Renders table cells that hold an IDoubleProperty as right-aligned text, formatted by the
 * UnitSettingPlugin format that matches the property's quantity type. Any other cell value goes
 * unchanged to DefaultTableCellRenderer, which draws it.
 */
package com.renlerex.saf.plugins.unitsettingplugin;

import com.renlerex.sai.pmi.IDoubleProperty;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class DoublePropertyTableCellRenderer extends DefaultTableCellRenderer
{
    public DoublePropertyTableCellRenderer()
    {
        // Set once here, since DefaultTableCellRenderer returns this same component for every cell
        // it renders.
        setHorizontalAlignment(RIGHT);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
        boolean hasFocus, int row, int column)
    {
        if (value instanceof IDoubleProperty)
        {
            IDoubleProperty prop = (IDoubleProperty)value;
            // Read once before the switch. Each branch fetches its format from the plugin at
            // render time, so cells use the current unit settings.
            double dValue = prop.getDoubleValue();
            // Codes 0 to 3 use the decimal, length, area and volume formats, 5 the angle format. Unlisted codes leave
            // the property object itself, which the superclass renders through toString.
            switch (prop.getQuantityType())
            {
                case 0:
                    value = UnitSettingPlugin.getInstance().getDecimalFormat().format(dValue);
                    break;
                case 1:
                    value = UnitSettingPlugin.getInstance().getLengthFormat().format(dValue);
                    break;
                case 2:
                    value = UnitSettingPlugin.getInstance().getAreaFormat().format(dValue);
                    break;
                case 3:
                    value = UnitSettingPlugin.getInstance().getVolumeFormat().format(dValue);
                    break;
                case 5:
                    value = UnitSettingPlugin.getInstance().getAngleFormat().format(dValue);
                    break;
                default:
                    break;
            }
        }

        // For matched codes, value is now the formatted String, so the superclass shows that text.
        // Selection and focus colours still come from the superclass.
        return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }
}
