package com.renlerex.sae.renlerex.construction.buildingservices;

/**
 * Tank represents a component within a building service distribution system
 * that is used to accumulate/store a medium. In <i>IFC</i>, this element is of
 * type IfcTank.
 *
 */
public class STank
    extends SFlowStorageDevice
{
    /**
     * Fixed so serialized tanks stay readable after recompiling.
     */
    private static final long serialVersionUID = 3257570598598096177L;
}
