package com.renlerex.sae.renlerex.construction.buildingservices;

/**
 * Tube Bundle represents a device that converts energy and does it with
 * material passing through tubes. In <i>IFC</i>, this element is of type
 * IfcTubeBundle.
 *
 */
public class STubeBundle
    extends SEnergyConversionDevice
{
    /**
     * Fixed so serialized tube bundles stay readable after recompiling.
     */
    private static final long serialVersionUID = 3834869200152769328L;
}
