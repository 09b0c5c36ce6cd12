package com.renlerex.sae.renlerex.construction.buildingservices;

/**
 * Adds no members and serves only as a distinct model type.
 */
public class SMotorConnection extends SEnergyConversionDevice
{
    // The Serial Version UID for this class.
    private static final long serialVersionUID = 3256444711593063476L;

}
