/*
 * Directed relation extending the redox base directly, so it skips SDirectedRelation's localized
 * display name.
 */
package com.renlerex.sae.renlerex;

public class SHasGeometry extends com.renlerex.sae.redox.DirectedRelation
{
    static final long serialVersionUID = 7696636913918422420L;
}
