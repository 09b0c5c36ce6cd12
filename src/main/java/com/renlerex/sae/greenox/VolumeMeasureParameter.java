package com.renlerex.sae.greenox;

import com.renlerex.sae.util.LocalizedString;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;
import com.renlerex.saf.plugins.unitsettingplugin.VolumeFormat;

/**
 * This class is for defining Volume Measure Parameter Type.
 * 
 */
public class VolumeMeasureParameter extends ValueWithUnitParameter {
	
	/**
	 * Default serial ID
	 */
	static final long serialVersionUID = 3254720369457414748L;

	/**
	 * The constructor of VolumeMeasureParameter
	 * @param rule parent rule
	 * @param nameID name of the parameter
	 */
	public VolumeMeasureParameter(Constraint rule, String nameID) {
		super(rule, nameID);
   }
	
	/**
	 * The constructor of VolumeMeasureParameter
	 * @param nameID name ID
	 * @param displayName display name of the parameter
	 * @param displayDescription description 
	 * @param value value object
	 */
	public VolumeMeasureParameter(
		String nameID,
		LocalizedString displayName,
		LocalizedString displayDescription,
		Object value) {
		super(nameID, displayName, displayDescription, value);
   }
	
	/**
	 * implementation from AbstractParameter
	 * This is a method for getting the settingParameterPanel
	 * @return ConstraintParameterSettingPanel
	 */
	@Override
	public ConstraintParameterSettingPanel<VolumeMeasureParameter> getSettingParameterPanel() {
		// The panel is built once, on first request, and then reused. The volume format is fetched
		// only at that first build.
		if (settingPanel == null) {
			VolumeFormat format = UnitSettingPlugin.getInstance()
				.getVolumeFormat();
			settingPanel = new ValueWithUnitParameterSettingPanel(format,
				this);
		}
		return settingPanel;
	}
	
	/**
	 * This is a setter method for setting the settingPanel
	 * @param panel settingPanel 
	 */
	public void setSettingParameterPanel(
		ValueWithUnitParameterSettingPanel panel) {
		// A panel set here is returned by getSettingParameterPanel instead of a newly built one.
		this.settingPanel = panel;
   }
	
	/**
	 * implementation from AbstractParameter
	 * This is a method for getting the parameter type
	 * @return type of parameter
	 */
	@Override
	public ConstraintParameterTypeEnumeration getType() {
		return ConstraintParameterTypeEnumeration.VOLUME_MEASURE;
   }
	
	/**
	 * implementation from AbstractParameter
	 * This is a method which turns the value into string format
	 * @return the value of the volume measure parameter
	 */
	@Override
	public String getValueAsString() {
		// The value must be a Double or null; any other type throws ClassCastException.
		Double value = ((Double)getValue());
		if (value == null) {
			return "";
		}
		return UnitSettingPlugin.getInstance().getVolumeFormat().format(value);
	}
	
	/**
	 * implementation from AbstractParameter
	 * Parses the default value string with the volume format
	 * @return the default value of the volume measure parameter
	 */
	@Override
	public Object getDefaultValue() {
		// Falls back to 0 when there is no default string or it fails to parse. Parse errors are
		// printed, not thrown.
		Double result = new Double(0);
		String s = getDefaultValueString();
		if (s != null){
			try {
				result =  new Double(UnitSettingPlugin.getInstance().getVolumeFormat()
					.parse(s).doubleValue());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	  }

}
