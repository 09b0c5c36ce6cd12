package com.renlerex.sae.renlerex.construction.buildingservices;

/**
 * SElectricMotor represents an electric motor object in Renlerex data model.
 */
public class SElectricMotor extends SEnergyConversionDevice
{
    // The Serial Version UID for this class.
    private static final long serialVersionUID = 3834030251390350896L;
}
