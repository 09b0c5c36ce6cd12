/*
 * Directed relation distinguished only by its class; display name comes from SDirectedRelation.
 */
package com.renlerex.sae.renlerex;

public class SProvides extends SDirectedRelation
{
	static final long serialVersionUID = 8742038817574350504L;
}
