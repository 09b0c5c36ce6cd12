/*
 * Covering type entity with only a serial version and a default constructor.
 */
package com.renlerex.sae.renlerex.construction;

import com.renlerex.sae.renlerex.SType;

/**
 * Represents an IFC IfcCoveringType entity.
 */
public class SCoveringType extends SType
{
    static final long serialVersionUID = -9129317073454324654L;

    public SCoveringType()
    {
    }
}
