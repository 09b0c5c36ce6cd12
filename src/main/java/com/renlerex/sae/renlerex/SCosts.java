/*
 * Directed relation distinguished only by its class; display name comes from SDirectedRelation.
 */
package com.renlerex.sae.renlerex;

public class SCosts extends SDirectedRelation
{
    static final long serialVersionUID = -7894407011861266729L;
}
