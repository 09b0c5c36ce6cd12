package com.renlerex.sae.renlerex.construction.buildingservices;

/**
 * SFlowMovingDevice represents a flow moving device object in Renlerex data model.
 */
public class SFlowMovingDevice extends SDistributionFlowElement
{
    // The Serial Version UID for this class.
    private static final long serialVersionUID = 3258133565731518516L;

}
