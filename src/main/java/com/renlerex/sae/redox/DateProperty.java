package com.renlerex.sae.redox;

import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;
import com.renlerex.sai.pmi.IComponent;
import com.renlerex.sai.pmi.IDateCalculator;
import com.renlerex.sai.pmi.IDateProperty;
import com.renlerex.sai.pmi.IValueCalculator;

import java.text.ParseException;
import java.util.Date;

public class DateProperty extends Property implements IDateProperty {
	
	static final long serialVersionUID = -6063377163348822486L;
	
	/**
	 * Creates an Date property for the given parent entity.
	 */
	public DateProperty(Entity parent) {
		super(parent);
	}

	public DateProperty(Entity parent, Date defaultValue) {
		super(parent, defaultValue);
	}

	/**
	 *  Returns the value of this property
	 */
	public Date getDateValue() {
		return (Date)getValue();
	}
	

	/**
	 * Returns the value of this property as a String .
	 * 
	 * @return The values as a string
	 */
	public String getStringValue() {
		Date date = getDateValue();
		// A null date yields null, not "". Dates are formatted with the unit setting's date
		// format.
		return (date != null ? (UnitSettingPlugin.getInstance().getDateFormat().format(date)) : (null));
	}

	/**
	 * Sets the date value of this property.
	 */
	public void setValue(Date newValue) {
		setValue(newValue, false);
	}
	/**
	 * Sets the date value of this property.
	 */
	public void setValue(Date newValue, boolean setFlag) {
		setValue((Object) newValue, setFlag);
	}
	
	/**
	 * Sets the date value of this property.
	 */
	public void setValue(String dateString) {
		setValue(dateString, false);
	}
	
	/**
	 * Sets the date value of this property from a String.
	 */
	public void setValue(String dateString, boolean setFlag) {
		try {
			// Parsing uses the unit setting's date format, the same one used by getStringValue.
			setValue(UnitSettingPlugin.getInstance().getDateFormat().parse(dateString), setFlag);
		}
		catch (ParseException ex) {
			// Parse failures surface as IllegalArgumentException; DefaultPropertyEditor shows such
			// exceptions to the user.
			throw new IllegalArgumentException(ex.getLocalizedMessage());
		}
	}
	
	/**
	 * Sets the value of this property from an Object.
	 * @param newValue
	 */
	@Override
	protected void setValue(Object newValue, boolean setFlag) {
		setValuePrimitive(newValue, setFlag);
	}
	
	@Override
	protected Object calculateValue(IValueCalculator calculator) {
		// The calculator must be an IDateCalculator and the parent an IComponent.
		return ((IDateCalculator)calculator).calculateValue((IComponent) getParent());
	}
	
	@Override
	public void setDateCalculator(IDateCalculator calc) {
		super.setCalculator(calc);
	}
	
	@Override
	public void setDefaultValue(Date newValue) {
		setValue(newValue , false);
	}
	
	public void setDateValue(Date date) {
		// setDateValue passes true for setFlag, while the other setters pass false.
		setValue(date, true);
	}

	@Override
	public IDateCalculator getDateCalculator() 
	{
		IValueCalculator calculatorSuper = super.getCalculator();
		// Returns null both when no calculator is set and when it is of another kind.
		if ( ! ( calculatorSuper instanceof IDateCalculator ) ) {
			return null;
		}
		
		return (IDateCalculator) calculatorSuper;
	}
}
