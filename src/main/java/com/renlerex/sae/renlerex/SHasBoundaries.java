/*
 * Directed relation distinguished only by its class; display name comes from SDirectedRelation.
 */
package com.renlerex.sae.renlerex;

public class SHasBoundaries extends SDirectedRelation
{
    static final long serialVersionUID = 6756696778427303632L;

}
