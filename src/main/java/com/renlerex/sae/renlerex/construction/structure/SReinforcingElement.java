package com.renlerex.sae.renlerex.construction.structure;

import com.renlerex.sae.renlerex.construction.SElement;

/**
 * Reinforcing element, the base class for different reinforcement components.
 *
 */
public class SReinforcingElement
    extends SElement
{
    /**
     * Fixed so serialized reinforcing elements stay readable after recompiling.
     */
    private static final long serialVersionUID = -7106849555949056504L;
}
