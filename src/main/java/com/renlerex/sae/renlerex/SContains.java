/*
 * Directed relation distinguished only by its class; display name comes from SDirectedRelation.
 */
package com.renlerex.sae.renlerex;

public class SContains extends SDirectedRelation
{
	static final long serialVersionUID = -3731813713764913734L;
}
