package com.renlerex.sae.renlerex.construction.buildingservices;

/**
 * SElectricAppliance represents an electric appliance object in Renlerex data model.
 */
public class SElectricAppliance extends SFlowTerminal
{
    // The Serial Version UID for this class.
    private static final long serialVersionUID = 3976733683614823988L;
}
