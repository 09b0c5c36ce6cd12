/*
 * Directed relation distinguished only by its class; display name comes from SDirectedRelation.
 */
package com.renlerex.sae.renlerex;

public class SFills extends SDirectedRelation
{
	static final long serialVersionUID = 8736240163767528973L;
}
