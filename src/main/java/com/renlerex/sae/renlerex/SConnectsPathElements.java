/*
 * Directed relation distinguished only by its class; display name comes from SDirectedRelation.
 */
package com.renlerex.sae.renlerex;

public class SConnectsPathElements extends SDirectedRelation
{
    static final long serialVersionUID = 7985691407729930960L;
}
