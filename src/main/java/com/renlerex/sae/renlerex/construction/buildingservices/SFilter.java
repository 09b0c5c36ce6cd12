package com.renlerex.sae.renlerex.construction.buildingservices;

/**
 * SFilter represents a filter object in Renlerex data model.
 */
public class SFilter extends SFlowTreatmentDevice
{
    // The Serial Version UID for this class.
    private static final long serialVersionUID = 3257288024042518323L;
}
