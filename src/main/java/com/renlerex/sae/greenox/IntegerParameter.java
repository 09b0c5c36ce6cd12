package com.renlerex.sae.greenox;

import com.renlerex.sae.util.LocalizedString;

/**
 * A parameter taking value of type Integer.
 * 
 */
public class IntegerParameter extends ConstraintParameter
{
	static final long serialVersionUID = -5165903366128811539L;
	
	/**
	 * Creates a new parameter given name ID.
	 *
	 * @param rule the rule to be set as owner of the parameter
	 * @param nameID The name ID of this parameter. 
	 */
	public IntegerParameter( Constraint rule, String nameID )
	{
		super( rule, nameID );
	}
	
	/**
	 * Constructor for convenience.
	 * 
	 * @param nameID The name ID of this parameter
	 * @param displayName display name
	 * @param displayDescription description
	 * @param value value of this parameter
	 */
	public IntegerParameter( String nameID, LocalizedString displayName, LocalizedString displayDescription, Object value )
	{
		super( nameID, displayName, displayDescription, value );
	}
	
	@Override
	public ConstraintParameterSettingPanel<IntegerParameter> getSettingParameterPanel()
	{
		if ( settingPanel == null )
		{
			settingPanel = new IntegerParameterSettingPanel( this );
		}
		return settingPanel;
	}
	
	public void setSettingParameterPanel( IntegerParameterSettingPanel panel )
	{
		// Replaces the panel that getSettingParameterPanel would otherwise create lazily.
		this.settingPanel = panel;
	}
	
	@Override
	public ConstraintParameterTypeEnumeration getType()
	{
		return ConstraintParameterTypeEnumeration.INTEGER;
	}
	
	@Override
	public String getValueAsString()
	{
		// Requires a non-null value.
		return getValue().toString();
	}
	
	@Override
	public Object cloneValue()
	{
	    // Integer is immutable, so returning the same instance serves as a copy.
	    return getValue();
	}

	@Override
	public Object getDefaultValue()
	{
		// Falls back to 0 when there is no default string or it does not parse. Example: "12"
		// gives 12; "abc" prints a stack trace and gives 0.
		Integer result = new Integer( 0 );
		String s = getDefaultValueString();
		if (s != null) {
			try {
				result = new Integer( s );
			} catch ( Exception e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	public int getIntValue()
	{
		Integer integer = (Integer)getValue();
		// A null value reads as 0.
		return integer != null ? integer.intValue() : 0;
	}
}
