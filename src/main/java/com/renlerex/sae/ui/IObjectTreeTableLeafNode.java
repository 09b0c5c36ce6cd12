/*
 * A tree-table node that always reports itself as a leaf and never builds children: create returns
 * null and getChildren an empty list. All three overrides are final, so subclasses cannot make it
 * a branch.
 */
package com.renlerex.sae.ui;

import java.util.Collection;
import java.util.Collections;

public class IObjectTreeTableLeafNode 
	extends IObjectTreeTableNode 
{
	private static final long serialVersionUID = 1L;

	public IObjectTreeTableLeafNode(Object item)
	{
		super(item);
	}

	/**
	 * 
	 * @see com.renlerex.sae.ui.IObjectTreeTableNode#isLeaf()
	 */
	@Override
	public final boolean isLeaf()
	{
		return true;
	}

	/**
	 * 
	 * @param item
	 * @return null
	 * @see com.renlerex.sae.ui.IObjectTreeTableNode#create(java.lang.Object)
	 */
	@Override
	protected final IObjectTreeTableNode create(Object item)
	{
		return null;
	}

	/**
	 * 
	 * @return empty list
	 * @see com.renlerex.sae.ui.IObjectTreeTableNode#getChildren()
	 */
	@Override
	protected final Collection getChildren()
	{
		return Collections.EMPTY_LIST;
	}
	
}
