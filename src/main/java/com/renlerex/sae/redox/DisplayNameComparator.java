package com.renlerex.sae.redox;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Sorts items by their display names, ignoring case, and items of the same name by their order.
 */
public class DisplayNameComparator implements Comparator<Item>, Serializable
{
	private static final long serialVersionUID = 1L;

	public static final DisplayNameComparator INSTANCE = new DisplayNameComparator();

	private DisplayNameComparator()
	{
	}

	@Override
	public int compare(Item o1, Item o2)
	{
		int result = o1.getDisplayName().compareToIgnoreCase(o2.getDisplayName());
		return result != 0 ? result : o1.compareTo(o2);
	}
}
