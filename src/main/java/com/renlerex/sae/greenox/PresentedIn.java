package com.renlerex.sae.greenox;

import com.renlerex.sae.redox.DirectedRelation;

/**
 * Directed relation denoting that an item is presented in another.
 */
public class PresentedIn extends DirectedRelation
{
    /**
     * No fields of its own; the fixed id keeps saved relations loadable.
     */
    private static final long serialVersionUID = -3585428726033239991L;
}
