/*
 * Directed relation distinguished only by its class; display name comes from SDirectedRelation.
 */
package com.renlerex.sae.renlerex;

public class SSequences extends SDirectedRelation
{
    static final long serialVersionUID = -2278076197843715957L;
}
