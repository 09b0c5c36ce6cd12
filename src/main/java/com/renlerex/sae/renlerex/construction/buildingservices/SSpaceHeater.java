package com.renlerex.sae.renlerex.construction.buildingservices;

/**
 * Space heater represents a device that transforms energy from one type into
 * heat, and does so in space occupying volume(s).
 *
 */
public class SSpaceHeater
    extends SEnergyConversionDevice
{
    /**
     * Fixed so serialized heaters stay readable after recompiling.
     */
    private static final long serialVersionUID = 3256728381197661235L;
}
