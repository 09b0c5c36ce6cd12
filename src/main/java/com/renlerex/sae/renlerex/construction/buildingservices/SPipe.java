package com.renlerex.sae.renlerex.construction.buildingservices;

/**
 * SPipe represents a pipe object in Renlerex data model.
 */
public class SPipe extends SFlowSegment
{
    // The Serial Version UID for this class.
    private static final long serialVersionUID = 3258126942891947831L;
}
