package com.renlerex.sae.renlerex.construction.buildingservices;

/**
 * SFlowTerminal represents a flow terminal object in Renlerex data model.
 */
public class SFlowTerminal extends SDistributionFlowElement
{
    // The Serial Version UID for this class.
    private static final long serialVersionUID = 3257281444237029425L;
}
