package com.renlerex.sae.renlerex.construction.structure;

import com.renlerex.sae.renlerex.construction.SElement;

/**
 * Element Assembly representing an aggregation of one or several elements with functional
 * significance.
 *
 */
public final class SAssembly
    extends SElement
{
    /**
     * Fixed so serialized assemblies stay readable after recompiling.
     */
    private static final long serialVersionUID = -8005839894691519372L;
}
