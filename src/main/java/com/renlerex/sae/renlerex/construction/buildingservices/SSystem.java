package com.renlerex.sae.renlerex.construction.buildingservices;

import com.renlerex.sae.renlerex.construction.SGroup;

/**
 * System represents a collection of components on specific building service
 * system. In <i>IFC</i>, this element is of type IfcSystem.
 *
 */
public class SSystem
    extends SGroup
{
    /**
     * Fixed so serialized systems stay readable after recompiling.
     */
    private static final long serialVersionUID = 3257288041289954610L;
}
