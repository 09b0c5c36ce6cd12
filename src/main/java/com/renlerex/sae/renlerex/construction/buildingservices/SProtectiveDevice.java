package com.renlerex.sae.renlerex.construction.buildingservices;

/**
 * SProtectiveDevice represents a protective device object in Renlerex data model.
 */
public class SProtectiveDevice extends SFlowController
{
    // The Serial Version UID for this class.
    private static final long serialVersionUID = 3978702913252176944L;
}
