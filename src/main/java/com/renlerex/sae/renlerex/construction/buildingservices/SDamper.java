package com.renlerex.sae.renlerex.construction.buildingservices;

/**
 * Adds no members and serves only as a distinct model type.
 */
public class SDamper extends SFlowController
{
    // The Serial Version UID for this class.
    private static final long serialVersionUID = 3257572788897593655L;

}
