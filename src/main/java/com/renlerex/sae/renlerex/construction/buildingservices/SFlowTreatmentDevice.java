package com.renlerex.sae.renlerex.construction.buildingservices;

/**
 * SFlowTreatmentDevice represents a flow treatment device object in Renlerex data model.
 */
public class SFlowTreatmentDevice extends SDistributionFlowElement
{
    // The Serial Version UID for this class.
    private static final long serialVersionUID = 3258415019182862387L;
}
