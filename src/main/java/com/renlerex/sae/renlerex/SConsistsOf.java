/*
 * Directed relation distinguished only by its class; display name comes from SDirectedRelation.
 */
package com.renlerex.sae.renlerex;

public class SConsistsOf extends SDirectedRelation
{
	static final long serialVersionUID = 7235583026841157588L;
}
