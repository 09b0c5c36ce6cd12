/*
 * Directed relation distinguished only by its class; display name comes from SDirectedRelation.
 */
package com.renlerex.sae.renlerex;

public class SVoids extends SDirectedRelation
{
	static final long serialVersionUID = 4094768345608135909L;
}
