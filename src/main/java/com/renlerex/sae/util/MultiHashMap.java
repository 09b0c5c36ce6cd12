/*
 * A HashMap whose value for each key is a List that collects every object put under that key, so a
 * second put with the same key appends instead of replacing.
 */
package com.renlerex.sae.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Class MultiHashMap
 * A hash(ed) map which provides multiple entries for one key to be stored.
 * no key => value
 * but: key => value1, key => value2
 */

public class MultiHashMap extends HashMap
{
	private static final long serialVersionUID = 7905935671152018976L;
	private final int initialListSize;
	private final boolean useLindedLists;

	public MultiHashMap(int size)
	{
		super(size);
		this.initialListSize = 10;
		this.useLindedLists = false;
	}

	public MultiHashMap(int size, int initialListSize)
	{
		super(size);
		this.initialListSize = initialListSize;
		this.useLindedLists = false;
	}

	public MultiHashMap(int size, int initialListSize, boolean useLindedList)
	{
		super(size);
		this.initialListSize = initialListSize;
		this.useLindedLists = useLindedList;
	}

	/**
	 * Returns the whole list for the key, not a replaced value. The list is created on the first
	 * put, as a LinkedList or as an ArrayList with initialListSize capacity (10 by default).
	 */
	public Object put(Object key, Object data)
	{
		List list = (List) super.get(key);
		if (list == null)
		{
			if (this.useLindedLists)
			{
				list = new LinkedList();
			}
			else
			{
				list = new ArrayList(this.initialListSize);
			}
			super.put(key, list);
		}
		list.add(data);
		return list;
	}

	public List getList(Object key)
	{
		return (List) super.get(key);
	}
}
