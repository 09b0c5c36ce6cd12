/*
 * A directed relation type that adds nothing to its superclass.
 */
package com.renlerex.sae.redox;

public class HasParts extends DirectedRelation
{

	static final long serialVersionUID = 7344242360317936153L;

}
