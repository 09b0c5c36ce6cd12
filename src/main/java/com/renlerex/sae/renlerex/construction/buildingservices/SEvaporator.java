package com.renlerex.sae.renlerex.construction.buildingservices;

/**
 * Adds no members and serves only as a distinct model type.
 */
public class SEvaporator extends SEnergyConversionDevice
{
    // The Serial Version UID for this class.
    private static final long serialVersionUID = 3905805270906188850L;

}
