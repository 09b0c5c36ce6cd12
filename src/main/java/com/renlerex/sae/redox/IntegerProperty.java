/*
 * Holds an integer value on a parent entity: every int, String and Integer setter boxes to Integer
 * and stores it through Property's primitive setter. Calculators are set and read only as integer
 * calculators, and a calculated value is boxed from the calculator's result for the parent
 * component.
 */
package com.renlerex.sae.redox;

import com.renlerex.sai.pmi.IComponent;
import com.renlerex.sai.pmi.IIntegerCalculator;
import com.renlerex.sai.pmi.IIntegerProperty;
import com.renlerex.sai.pmi.IValueCalculator;

public class IntegerProperty extends Property implements IIntegerProperty
{
	static final long serialVersionUID = 8446630109842466046L;

	public IntegerProperty(Entity parent)
	{
		super(parent);
	}


	public IntegerProperty(Entity parent, String value)
	{
		// Non-numeric text such as "abc" makes new Integer throw NumberFormatException.
		super(parent, new Integer(value));
	}


	public IntegerProperty(Entity parent, int value)
	{
		super(parent, new Integer(value));
	}


	/**
	 * get the integer value of this property.
	 * 
	 * @return the current value of this property.
	 */
	@Override
	public int getIntValue()
	{
		// A null stored value yields 0 after a message on standard error, so callers cannot tell
		// null from zero.
		int result = 0;
		Integer value = (Integer) getValue();
		if (value == null)
		{
			System.err.println("Value for property " + getName() + " of " + getParent().toString() + " is null.");
		}
		else
		{
			result = value.intValue();
		}
		return result;
	}


	/**
	 * These overloads store the value as not set by the user; only setIntValue passes true.
	 */
	public void setValue(String newValue)
	{
		setValue(new Integer(newValue), false);
	}


	public void setValue(int newValue)
	{
		setValue(new Integer(newValue), false);
	}


	public void setValue(Integer newValue)
	{
		setValue(newValue, false);
	}


	public void setValue(String newValue, boolean userSetting)
	{
		setValue(new Integer(newValue), userSetting);
	}


	public void setValue(int newValue, boolean userSetting)
	{
		setValue(new Integer(newValue), userSetting);
	}


	public void setValue(Integer newValue, boolean userSetting)
	{
		// The cast to Object picks the protected overload below instead of recursing into this
		// one.
		setValue((Object) newValue, userSetting);
	}


	@Override
	protected void setValue(Object newValue, boolean userSetting)
	{
		super.setValuePrimitive(newValue, userSetting);
	}


	@Override
	protected Object calculateValue(IValueCalculator calculator)
	{
		// Requires an IIntegerCalculator and an IComponent parent; anything else fails the casts
		// with ClassCastException.
		return new Integer(((IIntegerCalculator) calculator).calculateValue((IComponent) getParent()));
	}


	@Override
	public void setIntegerCalculator(IIntegerCalculator calculator)
	{
		super.setCalculator(calculator);
	}


	@Override
	public void setIntValue(int newValue)
	{
		setValue(newValue, true);
	}


	@Override
	public void setDefaultValue(int value)
	{
		setValue(value, false);
	}


	@Override
	public IIntegerCalculator getIntegerCalculator()
	{
		IValueCalculator calculator = super.getCalculator();
		// Returns null when no calculator is set or it is not an integer calculator.
		if (calculator instanceof IIntegerCalculator)
			return (IIntegerCalculator) calculator;
		return null;
	}

}
