package com.renlerex.sae.renlerex.construction.buildingservices;

/**
 * SDuctFitting represents a duct fitting object in Renlerex data model.
 */
public class SDuctFitting extends SFlowFitting
{
    // The Serial Version UID for this class.
    private static final long serialVersionUID = 3617857490616923441L;
}
