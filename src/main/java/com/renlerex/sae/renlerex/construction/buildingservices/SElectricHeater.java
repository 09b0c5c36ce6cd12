package com.renlerex.sae.renlerex.construction.buildingservices;

/**
 * Adds no members and serves only as a distinct model type.
 */
public class SElectricHeater extends SFlowTerminal
{
    // The Serial Version UID for this class.
    private static final long serialVersionUID = 3905805279546193202L;
}
