package com.renlerex.sae.renlerex.construction.buildingservices;

/**
 * SElectricGenerator represents an electric generator object in Renlerex data model.
 */
public class SElectricGenerator extends SEnergyConversionDevice
{
    // The Serial Version UID for this class.
    private static final long serialVersionUID = 3258128072350969907L;
}
