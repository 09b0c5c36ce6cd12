package com.renlerex.sae.renlerex.construction.buildingservices;

/**
 * Adds no members and serves only as a distinct model type.
 */
public class SPump extends SFlowMovingDevice
{
    // The Serial Version UID for this class.
    private static final long serialVersionUID = 3618417129301620277L;

}
