package com.renlerex.sae.renlerex.construction;

import com.renlerex.sae.renlerex.SType;

/**
 * This class represents an abstract IfcStairType object.
 */
public class SStairType extends SType
{
    /**
     * Kept fixed so stored instances of this class keep deserializing.
     */
    private static final long serialVersionUID = 4497742631782537108L;
}
