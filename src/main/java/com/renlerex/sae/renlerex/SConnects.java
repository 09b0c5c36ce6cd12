/*
 * Directed relation distinguished only by its class; display name comes from SDirectedRelation.
 */
package com.renlerex.sae.renlerex;

public class SConnects extends SDirectedRelation
{
    static final long serialVersionUID = 9006029486582101893L;
}
