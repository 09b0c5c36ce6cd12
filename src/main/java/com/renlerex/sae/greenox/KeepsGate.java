package com.renlerex.sae.greenox;

import com.renlerex.sae.redox.DirectedRelation;

/**
 * Directed relation of the "keeps gate" kind.
 */
public class KeepsGate extends DirectedRelation
{
    /**
     * No fields of its own; the fixed id keeps saved relations loadable.
     */
    private static final long serialVersionUID = -354205146137356977L;
}
