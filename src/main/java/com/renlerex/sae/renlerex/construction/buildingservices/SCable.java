package com.renlerex.sae.renlerex.construction.buildingservices;

/**
 * SCable represents a cable object in Renlerex data model.
 */
public class SCable extends SFlowSegment
{
    // The Serial Version UID for this class.
    private static final long serialVersionUID = 3978707276989544241L;
}
