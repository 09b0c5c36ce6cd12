package com.renlerex.sae.renlerex.construction.buildingservices;

/**
 * SFlowStorageDevice represents a flow storage device object in Renlerex data model.
 */
public class SFlowStorageDevice extends SDistributionFlowElement
{
    // The Serial Version UID for this class.
    private static final long serialVersionUID = 3545233652435794225L;

}
