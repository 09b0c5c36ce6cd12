/*
 * Treats a ValueWithUnitParameter's value as a Double length and routes display, parsing and
 * editing through the length format from UnitSettingPlugin, reporting the LENGTH_MEASURE type. The
 * setting panel is created on first request with the format current at that moment and can be
 * replaced through its setter. getValueAsString and getDefaultValue read the format on every call,
 * so they follow a changed unit setting while an existing panel keeps its own.
 */
package com.renlerex.sae.greenox;

import com.renlerex.sae.util.LocalizedString;
import com.renlerex.saf.plugins.unitsettingplugin.LengthFormat;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;

/**
 * Class is a parameter that works just like {@link ValueWithUnitParameter} but
 * formats, parses and edits its value with the length format.
 */
public class LengthMeasureParameter extends ValueWithUnitParameter
{
    static final long serialVersionUID = 8890231827737138431L;


    /**
     * Constructor of parameter.
     */
    public
    LengthMeasureParameter(Constraint constraint, String id)
    {
        super(constraint, id);
    }

    /**
     * Constructor of parameter.
     */
    public
    LengthMeasureParameter(String id, LocalizedString name, LocalizedString description, Object value)
    {
        super(id, name, description, value);
    }


    @Override
    public
    ConstraintParameterSettingPanel<LengthMeasureParameter> getSettingParameterPanel()
    {
        // The panel is built once; later calls return the same panel even if the length format has
        // changed since.
        if(this.settingPanel == null) {
            LengthFormat lengthFormat = UnitSettingPlugin.getInstance().getLengthFormat();
            this.settingPanel = new ValueWithUnitParameterSettingPanel(lengthFormat, this);
        }

        return this.settingPanel;
    }

    public
    void setSettingParameterPanel(ValueWithUnitParameterSettingPanel panel)
    {
        this.settingPanel = panel;
    }

    @Override
    public
    ConstraintParameterTypeEnumeration getType()
    {
        return ConstraintParameterTypeEnumeration.LENGTH_MEASURE;
    }


    @Override
    public
    String getValueAsString()
    {
        // The value is expected to be a Double; an unset value shows as an empty string.
        final Double number = (Double)getValue();
        if(number == null)
            return "";

        final LengthFormat lengthFormat = UnitSettingPlugin.getInstance().getLengthFormat();
        return lengthFormat.format(number);
    }


    @Override
    public
    Object getDefaultValue()
    {
        // 0.0 is returned when no default string is set or when parsing it throws, in which case
        // the stack trace is printed.
        Double defaultValue = new Double(0.0d);

        String defaultValueStr = getDefaultValueString();
        if (defaultValueStr != null)
        {
            try
            {
                LengthFormat lengthFormat = UnitSettingPlugin.getInstance().getLengthFormat();
                // The parsed Number is converted to its double value, so the default is always a
                // Double.
                defaultValue = new Double(lengthFormat.parse(defaultValueStr).doubleValue());
            }
            catch (Exception e)
            {
                // Keep 0.0 as the default value if parsing fails.
                e.printStackTrace();
            }
        }

        return defaultValue;
    }

}
