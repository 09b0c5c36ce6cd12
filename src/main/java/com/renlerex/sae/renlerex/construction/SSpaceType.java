package com.renlerex.sae.renlerex.construction;

import com.renlerex.sae.renlerex.SType;

/**
 * This class represents an abstract IfcSpaceType object.
 */
public class SSpaceType extends SType
{
    /**
     * Kept fixed so stored instances of this class keep deserializing.
     */
    static final long serialVersionUID = -1488145046360884911L;
}
