/*
 * Directed relation distinguished only by its class; display name comes from SDirectedRelation.
 */
package com.renlerex.sae.renlerex;

public class SDefinesByType extends SDirectedRelation
{
    private static final long serialVersionUID = -7789954660010788058L;
}
