/*
 * Directed relation distinguished only by its class; display name comes from SDirectedRelation.
 */
package com.renlerex.sae.renlerex;

public class SSeparatesSpaces extends SDirectedRelation
{
    static final long serialVersionUID = 6015172572809215247L;
}
