package com.renlerex.sae.greenox;

import com.renlerex.sae.redox.DirectedRelation;

/**
 * A relation indicating that an object
 * closes a gate.
 */
public class ClosesGate extends DirectedRelation {

    /** Serial version uid */
    private static final long serialVersionUID = -354205146137356977L;
}
