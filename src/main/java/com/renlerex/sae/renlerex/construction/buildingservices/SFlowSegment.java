package com.renlerex.sae.renlerex.construction.buildingservices;

/**
 * SFlowSegment represents a flow segment object in Renlerex data model.
 */
public class SFlowSegment extends SDistributionFlowElement
{
    // The Serial Version UID for this class.
    private static final long serialVersionUID = 3546074778780577845L;
}
