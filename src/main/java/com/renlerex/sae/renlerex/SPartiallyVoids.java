/*
 * Directed relation distinguished only by its class; display name comes from SDirectedRelation.
 */
package com.renlerex.sae.renlerex;

public class SPartiallyVoids extends SDirectedRelation
{
    static final long serialVersionUID = -2536745703256775752L;
}
