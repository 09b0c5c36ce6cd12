package com.renlerex.saf.plugins.filteringplugin;

import java.io.Serializable;

/**
 * A comparison of an entity's property value with a filter's target value.
 */
public interface OperatorInterface extends Serializable
{
	public boolean accept(Object value, Object targetValue);

	/**
	 * @return true when the operator needs no target value
	 */
	public boolean isUnary();

	public String getKey();

	/**
	 * Adapts a target value to the form the operator compares with.
	 */
	public Object tuneValue(Object targetValue);
}
