package com.renlerex.sae.renlerex.construction;

/**
 * Represents an IFC IfcDiscreteAccessory entity.
 */
public class SDiscreteAccessory extends SElement
{
    /**
     * Fixed serial version keeps serialized accessories readable across compatible changes.
     */
    private static final long serialVersionUID = 8140847077857231287L;

    public SDiscreteAccessory()
    {
    }
}
