package com.renlerex.sae.renlerex.construction.buildingservices;

/**
 * SCableCarrierFitting represents a cable carrier fitting object in Renlerex data model.
 */
public class SCableCarrierFitting extends SFlowFitting
{
    // The Serial Version UID for this class.
    private static final long serialVersionUID = 3762538931560003640L;
}
