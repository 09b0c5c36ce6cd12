package com.renlerex.sae.renlerex.construction;

import com.renlerex.sae.renlerex.SType;

/**
 * Represents an IFC IfcColumnType entity.
 *
 */
public class SColumnType extends SType
{
    /**
     * Fixed serial version keeps serialized column types readable across compatible changes.
     */
    static final long serialVersionUID = 5616208888722442129L;
    
    /**
     * Default constructor.
     */
    public SColumnType()
    {
    }
}
