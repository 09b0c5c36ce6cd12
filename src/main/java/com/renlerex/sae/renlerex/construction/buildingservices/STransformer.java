package com.renlerex.sae.renlerex.construction.buildingservices;

/**
 * Transformer (or heat exchanger) represents a device that transfers energy
 * from one type to another. In <i>IFC</i>, this element is of type
 * IfcTransformer.
 *
 */
public class STransformer
    extends SEnergyConversionDevice
{
    /**
     * Fixed so serialized transformers stay readable after recompiling.
     */
    private static final long serialVersionUID = 3544957666410379571L;
}
