/*
 * Holds a constraint control parameter whose value is a Boolean and shows it as localized true or
 * false text. The setting panel is a BooleanParameterSettingPanel, built on first request and then
 * cached. The default value is read from the default value string, falling back to false when
 * there is none.
 */
package com.renlerex.sae.greenox;

import com.renlerex.sae.res.SaeRes;
import com.renlerex.sae.util.LocalizedString;

/**
 * A Constraints's Control Parameter.
 */
public class BooleanParameter extends ConstraintParameter {
    /** Serial version uid */
    static final long serialVersionUID = -8391888562502605218L;

    /** Constructor for rule-specific BooleanParameter */
    public BooleanParameter(Constraint rule, String nameID) {
        super(rule, nameID);
    }

    /** Constructor for internal Renlerex use BooleanParameter */
    public BooleanParameter(String nameID,
                            LocalizedString displayName,
                            LocalizedString displayDescription,
                            Object value) {
        super(nameID, displayName, displayDescription, value);
    }

    @Override
    public ConstraintParameterSettingPanel<BooleanParameter> getSettingParameterPanel() {
        // Built once and cached in the inherited field, so every caller gets the same panel.
        if(settingPanel == null) {
            settingPanel = new BooleanParameterSettingPanel(this);
        }
        return settingPanel;
    }

    /**
     * There should be no need for this since always use the default
     * Parameter Setting Panel
     */
    public void setSettingParameterPanel(BooleanParameterSettingPanel panel) {
        settingPanel = panel;
    }

    @Override
    public ConstraintParameterTypeEnumeration getType() {
        return ConstraintParameterTypeEnumeration.BOOLEAN;
    }

    @Override
    public String getValueAsString() {
        return getBooleanValue() ? SaeRes.getString("TRUE")
                                 : SaeRes.getString("FALSE");
    }

    /**
     * Returns control parameter's value
     *
     * @return boolean control parameter value
     */
    public boolean getBooleanValue() {
        Boolean value = (Boolean)getValue();
        // Unboxing throws a NullPointerException if no value has been set; getValueAsString goes
        // through this method as well.
        return value.booleanValue();
    }

    @Override
    public Object cloneValue() {
        // The same Boolean instance is returned rather than a copy; Boolean is immutable, so a
        // saved value cannot change afterwards, which is what a later restore relies on.
        return getValue();
    }

    @Override
    public Object getDefaultValue() {
        Boolean result = Boolean.FALSE;
        String s = getDefaultValueString();
        if(s != null) {
            try {
                // Boolean.valueOf gives true only for the text true in any letter case and false
                // for any other text, so "yes" or "1" yields false.
                result = Boolean.valueOf(s);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
