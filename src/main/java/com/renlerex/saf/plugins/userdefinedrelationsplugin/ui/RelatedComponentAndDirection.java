/*
 * Immutable row value pairing a related SEntity with its relation direction and RelationType;
 * RelationTable stores one per row and its renderer reads direction and type to pick icon and
 * font.
 */
package com.renlerex.saf.plugins.userdefinedrelationsplugin.ui;

import com.renlerex.sae.renlerex.SEntity;

public class RelatedComponentAndDirection 
{
	private final SEntity component;
	private final boolean forward;
    private final RelationTable.RelationType type;
	
	public RelatedComponentAndDirection ( final SEntity component, final boolean forward, RelationTable.RelationType type)
	{
		this.component = component;
		this.forward = forward;
		this.type = type;
	}
	
	public SEntity getComponent ()
	{
		return component;
	}

	public boolean isForward ()
	{
		return forward;
	}
    public RelationTable.RelationType getType()
    {
        return type;
    }

	public String toString ()
	{
		return component.getDisplayName ();
	}
}
