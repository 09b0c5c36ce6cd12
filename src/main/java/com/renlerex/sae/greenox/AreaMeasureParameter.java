/*
 * Holds a constraint control parameter whose value is a Double area. The value is shown as text
 * and read from text through the unit setting plugin's area format. getSettingParameterPanel
 * builds a ValueWithUnitParameterSettingPanel with that formatter on its first call and reuses it
 * afterwards. getValueAsString formats the stored Double, and getDefaultValue parses the default
 * value string through the same format.
 */
package com.renlerex.sae.greenox;

import com.renlerex.sae.util.LocalizedString;
import com.renlerex.saf.plugins.unitsettingplugin.AreaFormat;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;

/**
 * A Constraints's Control Parameter.
 */
public class AreaMeasureParameter extends ValueWithUnitParameter {

    /** Serial version uid */
    static final long serialVersionUID = 2236820895727929897L;

    /** Constructor for rule-specific AreaMeasureParameter */
    public AreaMeasureParameter(Constraint rule, String nameID) {
        super(rule, nameID);
    }

    /** Constructor for internal Renlerex use AreaMeasureParameter */
    public AreaMeasureParameter(String nameID,
                                LocalizedString displayName,
                                LocalizedString displayDescription,
                                Object value) {
        super(nameID, displayName, displayDescription, value);
    }

    @Override
    public ConstraintParameterSettingPanel<AreaMeasureParameter> getSettingParameterPanel() {
        // The panel is created on the first request and cached in the inherited settingPanel
        // field, so later calls return the same instance.
        if(settingPanel == null){
            AreaFormat formatter = UnitSettingPlugin.getInstance().getAreaFormat();
            settingPanel = new ValueWithUnitParameterSettingPanel(formatter, this);
        }
        return settingPanel;
    }

    /**
     * Not to be invoked
     */
    public void setSettingParameterPanel(ValueWithUnitParameterSettingPanel panel) {
        // Replaces the cached panel, so the next getSettingParameterPanel call returns this one
        // instead of building its own.
        settingPanel = panel;
    }

    @Override
    public ConstraintParameterTypeEnumeration getType() {
        return ConstraintParameterTypeEnumeration.AREA_MEASURE;
    }

    @Override
    public String getValueAsString() {
        Double value = (Double)getValue();
        // A null value gives an empty string rather than a formatted zero.
        if (value == null) {
            return "";
        }
        return UnitSettingPlugin.getInstance().getAreaFormat().format(value);
    }

    @Override
    public Object getDefaultValue() {
        // Zero is the result when there is no default string or it cannot be parsed; a parse
        // failure is only printed, not thrown.
        Double result = new Double(0);
        String s = getDefaultValueString();
        if(s != null){
            try {
                result = new Double(UnitSettingPlugin.getInstance().getAreaFormat().parse(s)
                    .doubleValue());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
