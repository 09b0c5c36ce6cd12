package com.renlerex.sae.renlerex.construction.buildingservices;

/**
 * SPipeFitting represents a pipe fitting object in Renlerex data model.
 */
public class SPipeFitting extends SFlowFitting
{
    // The Serial Version UID for this class.
    private static final long serialVersionUID = 3833182540742932280L;
}
