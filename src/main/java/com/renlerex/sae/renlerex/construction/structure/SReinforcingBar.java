package com.renlerex.sae.renlerex.construction.structure;

/**
 * Reinforcing bar representing a steel bar used to reinforce or prestress concrete.
 *
 */
public class SReinforcingBar
    extends SReinforcingElement
{
    /**
     * Fixed so serialized bars stay readable after recompiling.
     */
    private static final long serialVersionUID = -2452929868895138418L;
}
