package com.renlerex.sae.renlerex.construction;

/**
 * This class represents an abstract IfcVirtualElement object.
 */
public final class SVirtualElement extends SElement
{
    /**
     * Kept fixed so stored virtual elements keep deserializing.
     */
    private static final long serialVersionUID = -6716110334061781502L;

}
