package com.renlerex.sae.renlerex.construction.buildingservices;

/**
 * Adds no members and serves only as a distinct model type.
 */
public class SAirToAirHeatRecovery extends SEnergyConversionDevice
{
    // The Serial Version UID for this class.
    private static final long serialVersionUID = 3546359517949736249L;

}
