package com.renlerex.sae.renlerex.construction.buildingservices;

/**
 * Adds no members and serves only as a distinct model type.
 */
public class SCompressor extends SFlowMovingDevice
{
    // The Serial Version UID for this class.
    private static final long serialVersionUID = 3257289140767699254L;

}
