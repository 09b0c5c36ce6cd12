package com.renlerex.sae.redox;

import com.renlerex.sai.pmi.IComponent;
import com.renlerex.sai.pmi.IObjectCalculator;
import com.renlerex.sai.pmi.IObjectProperty;
import com.renlerex.sai.pmi.IValueCalculator;

/**
 * <class>ObjectProperty</class> implements the <code>IObjectProperty</code>
 * interface. It is used to e.g. store linked components.
 *
 */
public class ObjectProperty<T>
	extends Property<T>
	implements IObjectProperty<T>
{
	static final long serialVersionUID = -5831468300275045501L;

	/**
	 * Standard constructor
	 * @param parent Entity this Property is attached to.
	 */
	public ObjectProperty( Entity parent )
	{
		super( parent );
	}
	
	/**
	 * Constructor with Initial Value
	 * 
	 * @param parent Entity this Property is attached to.
	 * @param value object value.
	 */
	public ObjectProperty( Entity parent, T value)
	{
		super( parent, value );
	}

	/**
	 * Sets the value for this Property.
	 *
	 * @param newValue Value.
	 */
	public void setValue(T newValue)
	{
		setValue(newValue, false);
	}

	/**
	 * Sets the value for this Property, used when access app is set to modify
	 * the value of this property.
	 *
	 * @param newValue Value.
	 */
	@Override
	public void setValue(T newValue, boolean userSetting)
	{
	    setValuePrimitive( newValue, userSetting );
	}
	
	/**
	 * Calculates the value of the property with the given calculator.
	 * @param pFlattener calculator of the value.
	 * @return value calculated for the parent Component.
	 */
	@Override
	protected T calculateValue( IValueCalculator pFlattener )
	{
	    return ((IObjectCalculator<T>)pFlattener).calculateValue( (IComponent) getParent() );
	}

    /**
     * Sets the calculator for this Property.
     *
     * @param pObjectCalculator Value calculator.
     */
	@Override
	public void setObjectCalculator( IObjectCalculator<T> pObjectCalculator )
	{
		super.setCalculator( pObjectCalculator );
	}
	
	@Override
	public void setObjectValue(T value)
	{
		setValue(value, true);
	}
	
	@Override
	public void setDefaultValue(T value)
	{
		setValue(value, false);
	}

	@Override
	public IObjectCalculator<T> getObjectCalculator()
	{
		IValueCalculator calculator = super.getCalculator();
		return (calculator instanceof IObjectCalculator<?>) ? (IObjectCalculator<T>)calculator : null;
	}
}
