package com.renlerex.sae.redox;

import com.renlerex.sai.pmi.IBooleanCalculator;
import com.renlerex.sai.pmi.IBooleanProperty;
import com.renlerex.sai.pmi.IComponent;
import com.renlerex.sai.pmi.IValueCalculator;

public class BooleanProperty extends Property implements IBooleanProperty {

	static final long serialVersionUID = 6576388188074235411L;

	/**
	 * Creates an Boolean property for the given parent entity.
	 */
	public BooleanProperty(Entity parent) {
		super(parent);
	}

	/**
	 * Creates an Boolean property for the given parent entity.
	 */
	public BooleanProperty(Entity parent, boolean defaultValue) {
		super(parent, defaultValue ? Boolean.TRUE : Boolean.FALSE);
	}

	/**
	 * Creates an Boolean property for the given parent entity.
	 */
	public BooleanProperty(Entity parent, String defaultValue) {
		// Only "true", in any letter case, gives TRUE; any other text, including "", gives FALSE.
		// A null string throws NullPointerException.
		super(parent, defaultValue.equalsIgnoreCase("true") ? Boolean.TRUE : Boolean.FALSE);
	}

	/**
	 *  Returns the value of this property
	 */
	@Override
	public boolean getBooleanValue() {
		// A null stored value reads as false and is reported on standard error rather than thrown.
		boolean result = false;
		Boolean value = (Boolean) getValue();
		if (value == null) {
			System.err.println("Value for property " + getName() +
				" of " + getParent().toString() + " is null.");
		}
		else {
			result = value.booleanValue();
		}
		return result;
	}

	public void setValue(String newValueString, boolean setFlag) {
		Boolean b = newValueString.equalsIgnoreCase("true") ?
			Boolean.TRUE :
			Boolean.FALSE;
		setValue(b, setFlag);
	}

	public void setValue(String newValueString) {
		setValue(newValueString, false);
	}

	public void setValue(boolean newValue) {
		this.setValue(newValue ? Boolean.TRUE : Boolean.FALSE, false);
	}

	public void setValue(boolean newValue, boolean setFlag) {
		this.setValue(newValue ? Boolean.TRUE : Boolean.FALSE, setFlag);
	}

	/**
	 * Sets the value of this property from an Object.
	 * Called internally by the typed setters of this property.
	 */
	@Override
	protected void setValue(Object newValue, boolean setFlag) {
		super.setValuePrimitive(newValue, setFlag);
	}

	@Override
	public void setBooleanCalculator(IBooleanCalculator calc) {
		super.setCalculator(calc);
	}

	@Override
	public IBooleanCalculator getBooleanCalculator() {
		IValueCalculator calculatorSuper = super.getCalculator();
		// Returns null both when no calculator is set and when it is of another kind.
		if (! (calculatorSuper instanceof IBooleanCalculator)) {
			return null;
		}

		return (IBooleanCalculator) calculatorSuper;
	}

	@Override
	public void setBooleanValue(boolean booleanValue) {
		// setBooleanValue passes true for setFlag, while setDefaultValue and the setters without a
		// flag pass false.
		setValue(booleanValue, true);
	}

	@Override
	public void setDefaultValue(boolean newValue) {
		this.setValue(newValue, false);
	}

	protected Object calculateValue(IValueCalculator calculator) {
		// The calculator must be an IBooleanCalculator and the parent an IComponent, otherwise a
		// ClassCastException is thrown.
		return ((IBooleanCalculator) calculator).calculateValue(
			(IComponent) getParent()) ?
			Boolean.TRUE :
			Boolean.FALSE;
	}
}
