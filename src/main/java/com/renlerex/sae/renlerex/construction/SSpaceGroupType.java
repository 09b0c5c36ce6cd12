package com.renlerex.sae.renlerex.construction;

import com.renlerex.sae.renlerex.SType;

/**
 * This class represents an abstract IfcSpaceGroupType object.
 */
public class SSpaceGroupType extends SType
{
    /**
     * Kept fixed so stored instances of this class keep deserializing.
     */
    static final long serialVersionUID = 4332506512211094827L;
}
