package com.renlerex.sae.geometry;

import com.renlerex.sae.redox.DirectedRelation;

/**
  * This relation shows that a MappedGeometry is created using this source entity.
  *
  */
public class IsMappedBy extends DirectedRelation
{
    /**
     * A fixed UID keeps stored streams readable.
     */
    private static final long serialVersionUID = 3641143186950668852L;
}
