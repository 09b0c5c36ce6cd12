package com.renlerex.sae.renlerex.construction.buildingservices;

import com.renlerex.sae.renlerex.SDirectedRelation;

/**
 * Serves relationship describes a one-way relationship between a pair of
 * product component occurrences. The relationship connects a pair of port
 * occurrences from two different building service components.
 *
 */
public final class SServes
    extends SDirectedRelation
{
    /**
     * Fixed so serialized relations stay readable after this class is recompiled.
     */
    private static final long serialVersionUID = -7739918961606193257L;
}
