package com.renlerex.sae.renlerex.construction.buildingservices;

/**
 * SAirTerminalBox represents an AirTerminalBox object in Renlerex data model.
 */
public class SAirTerminalBox extends SFlowController
{
    // The Serial Version UID for this class.
    private static final long serialVersionUID = 4049352015664526896L;
}
