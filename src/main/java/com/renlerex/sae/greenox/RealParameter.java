package com.renlerex.sae.greenox;

import com.renlerex.sae.util.LocalizedString;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;

import java.text.DecimalFormat;

/**
 * Parameter holding a real number. The value is expected to be a Double; only cloneValue converts
 * other Number types.
 */
public class RealParameter extends ConstraintParameter {

  static final long serialVersionUID = 8774693548041292961L;

  /**
   * Constructor
   * @param rule
   * @param nameID 
   */
  public RealParameter(Constraint rule, String nameID) {
    super(rule, nameID);
  }

  /**
   * Constructor.
   * 
   * @param nameID The name Id.
   * @param displayName The name of the parameter.
   * @param displayDescription A description for the parameter.
   * @param value A default value for the real parameter.
   */  
  public RealParameter(String nameID,
                                LocalizedString displayName, 
                                LocalizedString displayDescription,
                                Object value) {
    super(nameID, displayName, displayDescription, value);
  }  
  
  /**
   * (non-Javadoc)
   * @see com.renlerex.sae.greenox.ConstraintParameter#getType()
   */
  @Override
  public ConstraintParameterTypeEnumeration getType() {
    return ConstraintParameterTypeEnumeration.REAL;
  }  
  
  /**
   * (non-Javadoc)
   * @see com.renlerex.sae.greenox.ConstraintParameter#getSettingParameterPanel()
   */
  @SuppressWarnings("unchecked")
  @Override
  public ConstraintParameterSettingPanel<RealParameter> getSettingParameterPanel() {
    // The panel is built once and cached. The decimal format is read only at that moment and
    // handed to the new panel.
    if (settingPanel == null) {
      // Need to use the real format
      DecimalFormat format = 
          UnitSettingPlugin.getInstance().getDecimalFormat();
      
      settingPanel = new RealParameterSettingPanel(this, format);
    }
    return settingPanel;
  }

  /**
   * @param settingPanel the settingPanel to set
   */
  public void setSettingParameterPanel(RealParameterSettingPanel settingPanel) {
    this.settingPanel = settingPanel;
  } 
  
  /**
   * (non-Javadoc)
   * @see com.renlerex.sae.greenox.ConstraintParameter#getValueAsString()
   */
  @Override
  public String getValueAsString() {
    // Requires the value to be a non-null Double. An Integer or null value fails this cast.
    double val = ((Double) getValue()).doubleValue();
    // The text follows whatever decimal format the unit settings give at the time of the call.
    return UnitSettingPlugin.getInstance().getDecimalFormat().format(val);
  }
  
  /**
   * 
   * @see com.renlerex.sae.greenox.ConstraintParameter#cloneValue()
   */
  @Override
  public Object cloneValue() {
    Object v = getValue();
    // Should work with integers too.
    if (v != null && !(v instanceof Double)) {
      v = new Double(((Number) v).doubleValue());
    }    
    return v;
  }
  
  /**
   * @return double The value of the parameter.
   */
  public double getDoubleValue() {
    return ((Double) getValue()).doubleValue();
  }    
  
  /**
   * (non-Javadoc)
   * @see com.renlerex.sae.greenox.ConstraintParameter#getDefaultValue()
   */
  @Override
  public Object getDefaultValue() {
    // Falls back to 0.0 when there is no default string or it does not parse. For example, "2.5"
    // gives 2.5, while "abc" prints the stack trace and gives 0.0.
    Double result = new Double(0.0);
    String s = getDefaultValueString();
    if (s != null) {
      try {
        result = new Double(s);
      } catch (Exception e) {      
        e.printStackTrace();
      } 
    }
    return result;
  }
}
