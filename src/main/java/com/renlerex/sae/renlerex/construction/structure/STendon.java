package com.renlerex.sae.renlerex.construction.structure;

/**
 * Tendon is a segment of longitudinal or spiral reinforcing element used to reinforce or prestress
 * concrete.
 *
 */
public class STendon
    extends SReinforcingElement
{
    /**
     * Fixed so serialized tendons stay readable after recompiling.
     */
    private static final long serialVersionUID = 1720983330536516640L;
}
