package com.renlerex.sae.renlerex.construction.buildingservices;

/**
 * SCoolingTower represents a CoolingTower object in Renlerex data model.
 */
public class SCoolingTower extends SEnergyConversionDevice
{
    // The Serial Version UID for this class.
    private static final long serialVersionUID = 3977578099921532469L;
}
