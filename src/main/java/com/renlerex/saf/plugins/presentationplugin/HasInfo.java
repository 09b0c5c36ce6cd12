package com.renlerex.saf.plugins.presentationplugin;

import com.renlerex.sae.redox.DirectedRelation;

/**
 * Represents a relation indicating that an entity contains information of another entity.
 */
public class HasInfo extends DirectedRelation
{
    /**
     * Fixed so serialized relations stay readable after compatible class changes.
     */
    private static final long serialVersionUID = 2712968589541886041L;
}
