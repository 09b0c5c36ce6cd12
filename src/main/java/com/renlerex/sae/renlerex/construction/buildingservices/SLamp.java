package com.renlerex.sae.renlerex.construction.buildingservices;

/**
 * SLamp represents a lamp object in Renlerex data model.
 */
public class SLamp extends SFlowTerminal
{
    // The Serial Version UID for this class.
    private static final long serialVersionUID = 3258126964249670707L;
}
