/*
 * Directed relation distinguished only by its class; display name comes from SDirectedRelation.
 */
package com.renlerex.sae.renlerex;

public class SCoversElements extends SDirectedRelation
{
    private static final long serialVersionUID = -4368417770091230057L;

}
