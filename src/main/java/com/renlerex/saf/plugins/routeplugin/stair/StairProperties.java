/*
 * Holds a stair's elements in order. It finds the first and last flights by scanning from either
 * end, and each lookup returns null when no element is a StairFlight.
 */
package com.renlerex.saf.plugins.routeplugin.stair;

import com.renlerex.saf.plugins.routeplugin.VerticalAccessElement;

import java.util.ArrayList;

public class StairProperties
{
	private final VerticalAccessElement[] elements;

	StairProperties(ArrayList elementList)
	{
		// Copied into an array, so later changes to the list are not seen.
		elements = (VerticalAccessElement[])elementList.toArray(new VerticalAccessElement[elementList.size()]);
	}
	
	public VerticalAccessElement[] getElements()
	{
		return elements;
	}

	public StairFlight getFirstFlight()
	{
		for (int i = 0 ; i < elements.length ; ++i) {
			if (elements[i] instanceof StairFlight) {
				return (StairFlight)elements[i];
			}
		}
		
		return null;
	}
	
	public StairFlight getLastFlight()
	{
		for (int i = elements.length-1 ; i >= 0 ; --i) {
			if (elements[i] instanceof StairFlight) {
				return (StairFlight)elements[i];
			}
		}
		
		return null;
	}
}
