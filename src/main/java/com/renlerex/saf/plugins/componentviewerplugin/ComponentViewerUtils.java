package com.renlerex.saf.plugins.componentviewerplugin;

import com.renlerex.sae.redox.BooleanProperty;
import com.renlerex.sae.redox.DateProperty;
import com.renlerex.sae.redox.DoubleProperty;
import com.renlerex.sae.redox.IntegerProperty;
import com.renlerex.sae.redox.Property;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;
import com.renlerex.sai.pmi.IComponent;

import java.text.DecimalFormat;
import java.text.Format;
import java.util.Arrays;
import java.util.ResourceBundle;

/**
 * Components contain property sets which contain properties. PropertySets are table rows and
 * properties their children. Components are property sets' parents. This class provides
 * functionality for formatting the property values in a component viewer.
 */
public class ComponentViewerUtils
{
    /**
     * Formats property values based on their type.
     * 
     * @param prop  property containing the value
     * @param value value of the property
     * @return formatted value of the property
     */
    public static Object formatPropertyValue(Property<?> prop, Object value)
    {
        if (prop instanceof DoubleProperty)
        {
            // For numeric, boolean and date properties the property's own value is formatted, and
            // the value argument is not used.
            return getFormat((DoubleProperty)prop).format(prop.getValue());
        }
        if (prop instanceof IntegerProperty)
        {
            DecimalFormat numericFormat = UnitSettingPlugin.getInstance().getDecimalFormat();
            // Integers use the general decimal format with no unit.
            return numericFormat.format(prop.getValue());
        }
        if (prop instanceof BooleanProperty)
        {
            boolean bValue = ((BooleanProperty)prop).getBooleanValue();
            ResourceBundle resources = ComponentViewerPlugin.getInstance().getResources();
            // Shows the localised true/false text from the plugin's resources.
            return resources.getString(bValue ?
                "ComponentViewTableModel.TRUE" : "ComponentViewTableModel.FALSE");
        }
        if (prop instanceof DateProperty)
        {
            return ((DateProperty)prop).getStringValue();
        }
        // For other property types, the type of the passed value decides the text.
        if (value instanceof IComponent)
        {
            return ((IComponent)value).getDisplayName();
        }
        if (value instanceof byte[])
        {
            byte[] bytes = (byte[])value;
            // Integer division rounds down: 1500 bytes show as "1 KB" and anything under 1024
            // bytes shows as "0 KB".
            return (bytes.length / 1024) + " KB";
        }
        if (value instanceof Object[])
        {
            Object[] array = (Object[])value;
            if (array.length == 0)
            {
                // An empty array shows as blank; a non-empty one shows as list text such as "[a,
                // b]".
                return "";
            }
            return Arrays.asList((Object[])value).toString();
        }

        // Anything else, including null, is returned unchanged.
        return value;
    }

    /**
     * Returns format for a quantity property.
     * @param property quantity property
     * @return format for the property
     */
    private static Format getFormat(DoubleProperty property)
    {
        // Quantity codes 1 to 5 select the length, area, volume, percent or angle format. Any
        // other code falls back to the plain decimal format.
        switch (property.getQuantityType())
        {
            case 1:
            {
                return UnitSettingPlugin.getInstance().getLengthFormat();
            }
            case 2:
            {
                return UnitSettingPlugin.getInstance().getAreaFormat();
            }
            case 3:
            {
                return UnitSettingPlugin.getInstance().getVolumeFormat();
            }
            case 4:
            {
                return UnitSettingPlugin.getInstance().getPercentFormat();
            }
            case 5:
            {
                return UnitSettingPlugin.getInstance().getAngleFormat();
            }
            default:
            {
                return UnitSettingPlugin.getInstance().getDecimalFormat();
            }
        }
    }
}
