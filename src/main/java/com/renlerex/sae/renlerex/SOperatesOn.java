/*
 * Directed relation distinguished only by its class; display name comes from SDirectedRelation.
 */
package com.renlerex.sae.renlerex;

public class SOperatesOn extends SDirectedRelation
{
    static final long serialVersionUID = -673496144657781275L;
}
