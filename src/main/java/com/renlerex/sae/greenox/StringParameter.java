package com.renlerex.sae.greenox;

import com.renlerex.sae.util.LocalizedString;

public class StringParameter extends ConstraintParameter {

  static final long serialVersionUID = -8245331312550128068L;
  
  private final LocalizedString defaultStringValue;

  /**
   * Constructor
   * @param rule
   * @param nameID
   */
  public StringParameter(Constraint rule, String nameID) {
    super(rule, nameID);
    // Without a LocalizedString default, getDefaultValue falls back to the default value string.
    defaultStringValue = null;
  }

  /**
   * Constructor.
   * 
   * @param nameID The name Id.
   * @param displayName The name of the parameter.
   * @param displayDescription A description for the parameter.
   * @param defaultValue A default value for the text parameter. If null, the value from 
   * default value string is used.
   */
  public StringParameter(String nameID,
                        LocalizedString displayName,
                        LocalizedString displayDescription,
                        LocalizedString defaultValue) {
    // The initial value is null. The default comes through getDefaultValue, from defaultValue when
    // given, otherwise from the default value string.
    super(nameID, displayName, displayDescription, null);
    defaultStringValue = defaultValue;
  }
  
  /**
   * (non-Javadoc)
   * @see com.renlerex.sae.greenox.ConstraintParameter#getDefaultValue()
   */
  @Override
  public Object getDefaultValue() {
    // A LocalizedString default takes priority over the default value string.
    if (defaultStringValue == null) {
      return getDefaultValueString();
    } else {
      return defaultStringValue.getValue();
    }
  }

  /**
   * (non-Javadoc)
   * @see com.renlerex.sae.greenox.ConstraintParameter#getSettingParameterPanel()
   */
  @Override
  public ConstraintParameterSettingPanel<?> getSettingParameterPanel() {
    if (settingPanel == null) {
      settingPanel = new StringParameterSettingPanel(this);
    }
    return settingPanel;
  }

  /**
   * @param settingPanel the settingPanel to set
   */
  public void setSettingParameterPanel(StringParameterSettingPanel settingPanel) {
    this.settingPanel = settingPanel;
  }
  
  /**
   * (non-Javadoc)
   * @see com.renlerex.sae.greenox.ConstraintParameter#getType()
   */
  @Override
  public ConstraintParameterTypeEnumeration getType() {
    return ConstraintParameterTypeEnumeration.STRING;
  }

  /**
   * (non-Javadoc)
   * @see com.renlerex.sae.greenox.ConstraintParameter#getValueAsString()
   */
  @Override
  public String getValueAsString() {
    // Don't allow empty string
    if (getValue() == null || "".equals(getValue().toString())) {
      // A null or "" value reports the default instead. For example, a cleared field reads back as
      // the default text. The cast requires the default to be a String.
      return (String) getDefaultValue();
    }
    return getValue().toString();
  }

  /**
   * (non-Javadoc)
   * @see com.renlerex.sae.greenox.ConstraintParameter#cloneValue()
   */
  @Override
  public Object cloneValue() {
    // The clone is the display string, so an empty or null value clones as the default.
    return getValueAsString();
  }  

}
