package com.renlerex.sae.renlerex.construction.buildingservices;

/**
 * Waste terminal represents a point in which a medium connects the stack to a
 * particular end-use conditioning system (air system, water system etc.).
 *
 */
public class SWasteTerminal
    extends SFlowTerminal
{
    /**
     * Fixed so serialized waste terminals stay readable after recompiling.
     */
    private static final long serialVersionUID = 7714828083831057766L;
}
