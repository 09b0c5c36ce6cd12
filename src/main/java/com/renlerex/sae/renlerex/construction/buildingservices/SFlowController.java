package com.renlerex.sae.renlerex.construction.buildingservices;

/**
 * SFlowController represents a flow controller object in Renlerex data model.
 */
public class SFlowController extends SDistributionFlowElement
{
    // The Serial Version UID for this class.
    private static final long serialVersionUID = 3258135760392959026L;

}
