package com.renlerex.sae.util;

public class ArrayUtils
{
	/**
	 * @return true if the array holds an element equal to the object
	 */
	public static boolean contains(Object[] array, Object object)
	{
		for (Object element : array)
		{
			if (element == null ? object == null : element.equals(object))
			{
				return true;
			}
		}
		return false;
	}
}
