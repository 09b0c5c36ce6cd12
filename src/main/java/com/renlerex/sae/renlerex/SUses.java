/*
 * Directed relation distinguished only by its class; display name comes from SDirectedRelation.
 */
package com.renlerex.sae.renlerex;

public class SUses extends SDirectedRelation
{
	static final long serialVersionUID = 1409899268160759962L;
}
