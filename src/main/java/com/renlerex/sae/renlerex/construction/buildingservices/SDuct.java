package com.renlerex.sae.renlerex.construction.buildingservices;

/**
 * SDuct represents a duct object in Renlerex data model.
 */
public class SDuct extends SFlowSegment
{
    // The Serial Version UID for this class.
    private static final long serialVersionUID = 3258129167584080184L;
}
