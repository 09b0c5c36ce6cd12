/*
 * Directed relation distinguished only by its class; display name comes from SDirectedRelation.
 */
package com.renlerex.sae.renlerex;

public class SOccupiesSpaces extends SDirectedRelation
{
	private static final long serialVersionUID = -7421202611917799345L;
}
