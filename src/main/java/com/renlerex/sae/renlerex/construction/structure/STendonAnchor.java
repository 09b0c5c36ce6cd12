package com.renlerex.sae.renlerex.construction.structure;

/**
 * Prestressed concrete tendon anchorage used to fasten a tendon to prestressed concrete.
 *
 */
public class STendonAnchor
    extends SReinforcingElement
{
    /**
     * Fixed so serialized anchors stay readable after recompiling.
     */
    private static final long serialVersionUID = -5335532532951442687L;
}
