package com.renlerex.sae.renlerex.construction.buildingservices;

/**
 * Adds no members and serves only as a distinct model type.
 */
public class SCondenser extends SEnergyConversionDevice
{
    // The Serial Version UID for this class.
    private static final long serialVersionUID = 3618135662780758070L;

}
