/*
 * Wraps the generic property for string values and exposes the IStringProperty accessors. Every
 * write goes through setValuePrimitive with a userSetting flag: setStringValue passes true, while
 * setValue(String) and setDefaultValue pass false. A calculated value comes from casting the
 * attached calculator to IStringCalculator and handing it the parent as an IComponent.
 */
package com.renlerex.sae.redox;

import com.renlerex.sai.pmi.IComponent;
import com.renlerex.sai.pmi.IStringCalculator;
import com.renlerex.sai.pmi.IStringProperty;
import com.renlerex.sai.pmi.IValueCalculator;

/**
 * Property that holds a string value. 
 * 
 */
public class StringProperty extends Property<String> implements IStringProperty {
	
	static final long serialVersionUID = 2013785285511720728L;
	
	public StringProperty(final Entity parent) {
		super(parent);
	}
	
	public StringProperty(final Entity parent, final String value) {
		super(parent, value);
	}

	public String getStringValue() {
		return getValue();
	}
	
	public void setValue(final String newValue) {
		setValue(newValue, false);
	}
	
	public void setValue(final String value, boolean userSetting) {
		super.setValuePrimitive(value, userSetting);
	}
	
	protected String calculateValue(final IValueCalculator calculator) {
		return ((IStringCalculator)calculator).calculateValue((IComponent)getParent());
	}

	public void setStringCalculator(final IStringCalculator calculator) {
		super.setCalculator(calculator);
	}

	public void setStringValue(final String newValue) {
		setValue(newValue, true);
	}
	
	public void setDefaultValue(final String value) {
		setValue(value, false);
	}
	
	public IStringCalculator getStringCalculator() {
		IValueCalculator calculator = super.getCalculator(); 
		// Returns null when no calculator is set or when the one set is not an IStringCalculator.
		if (calculator instanceof IStringCalculator) {
			return (IStringCalculator) calculator;
		}
		return null;
	}
}
