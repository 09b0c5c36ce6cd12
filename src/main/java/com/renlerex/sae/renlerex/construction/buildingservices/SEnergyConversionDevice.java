package com.renlerex.sae.renlerex.construction.buildingservices;

/**
 * Base of the conversion device classes; it adds no members.
 */
public class SEnergyConversionDevice extends SDistributionFlowElement
{
    // The Serial Version UID for this class.
    private static final long serialVersionUID = 3618696409432600627L;

}
