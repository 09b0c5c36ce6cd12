/*
 * Directed relation distinguished only by its class; display name comes from SDirectedRelation.
 */
package com.renlerex.sae.renlerex;

public class SContainsReferenced extends SDirectedRelation
{
    static final long serialVersionUID = 145094164629119509L;
}
