package com.renlerex.sae.renlerex.construction.buildingservices;

/**
 * SElectricFlowStorageDevice represents an electric flow storage device object in Renlerex data model.
 */
public class SElectricFlowStorageDevice extends SFlowStorageDevice
{
    // The Serial Version UID for this class.
    private static final long serialVersionUID = 4049356435320091953L;
}
