package com.renlerex.sae.renlerex.construction.buildingservices;

/**
 * SCableCarrier represents a cable carrier object in Renlerex data model.
 */
public class SCableCarrier extends SFlowSegment
{
    // The Serial Version UID for this class.
    private static final long serialVersionUID = 3256999964814357815L;
}
