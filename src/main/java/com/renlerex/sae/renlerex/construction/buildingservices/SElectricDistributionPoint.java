package com.renlerex.sae.renlerex.construction.buildingservices;

/**
 * SElectricDistributionPoint represents an electric distribution point object in Renlerex data model.
 */
public class SElectricDistributionPoint extends SFlowController
{
    // The Serial Version UID for this class.
    private static final long serialVersionUID = 3258128050959954992L;
}
