package com.renlerex.sae.renlerex.construction.buildingservices;

/**
 * SFlowFitting represents a flow fitting object in Renlerex data model.
 */
public class SFlowFitting extends SDistributionFlowElement
{
    // The Serial Version UID for this class.
    private static final long serialVersionUID = 3257002163938144825L;
}
