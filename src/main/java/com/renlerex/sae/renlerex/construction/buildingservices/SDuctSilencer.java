package com.renlerex.sae.renlerex.construction.buildingservices;

/**
 * SDuctSilencer represents a duct silencer object in Renlerex data model.
 */
public class SDuctSilencer extends SFlowTreatmentDevice
{
    // The Serial Version UID for this class.
    private static final long serialVersionUID = 3617009750122771764L;
}
