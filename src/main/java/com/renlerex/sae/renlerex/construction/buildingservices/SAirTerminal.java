package com.renlerex.sae.renlerex.construction.buildingservices;

/**
 * Adds no members and serves only as a distinct model type.
 */
public class SAirTerminal extends SFlowTerminal
{
    // The Serial Version UID for this class.
    private static final long serialVersionUID = 7752170400382235120L;

}
