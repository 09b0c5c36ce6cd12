package com.renlerex.sae.renlerex.construction.buildingservices;

/**
 * Switching device represents a component within a building service
 * distribution system that provides sorting, switching or mixing to the object
 * medium. In <i>IFC</i>, this class is of type IfcSwitchingDevice.
 *
 */
public class SSwitchingDevice
    extends SFlowController
{
    /**
     * Fixed so serialized switching devices stay readable after recompiling.
     */
    private static final long serialVersionUID = 3257846563098211376L;
}
