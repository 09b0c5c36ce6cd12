package com.renlerex.sae.renlerex.construction.buildingservices;

/**
 * Adds no members and serves only as a distinct model type.
 */
public class SFireSuppressionTerminal extends SFlowTerminal
{
    // The Serial Version UID for this class.
    private static final long serialVersionUID = 1181233170789219084L;

}
