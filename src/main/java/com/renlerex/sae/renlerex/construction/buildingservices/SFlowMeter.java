package com.renlerex.sae.renlerex.construction.buildingservices;

/**
 * SFlowMeter represents a flow meter object in Renlerex data model.
 */
public class SFlowMeter extends SFlowController
{
    // The Serial Version UID for this class.
    private static final long serialVersionUID = 3834873593854112569L;

}
