/*
 * Directed relation distinguished only by its class; display name comes from SDirectedRelation.
 */
package com.renlerex.sae.renlerex;

public class SNests extends SDirectedRelation
{
	static final long serialVersionUID = -1167512428131826323L;
}
