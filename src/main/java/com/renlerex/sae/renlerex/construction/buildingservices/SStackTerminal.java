package com.renlerex.sae.renlerex.construction.buildingservices;

/**
 * Stack Terminal represents a point in which a medium connects the stack to a
 * particular end-use conditioning system (air system, water system etc.). In
 * <i>IFC</i>, this element is of type IfcStackTerminal.
 *
 */
public class SStackTerminal
    extends SFlowTerminal
{
    /**
     * Fixed so serialized stack terminals stay readable after recompiling.
     */
    private static final long serialVersionUID = 1896963723041357943L;
}
