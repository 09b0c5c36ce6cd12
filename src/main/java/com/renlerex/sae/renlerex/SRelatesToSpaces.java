/*
 * Directed relation distinguished only by its class; display name comes from SDirectedRelation.
 */
package com.renlerex.sae.renlerex;

public class SRelatesToSpaces extends SDirectedRelation
{
    private static final long serialVersionUID = 8161865059247286811L;
    
}
