package com.renlerex.sae.renlerex.construction.structure;

/**
 * Reinforcing mesh representing a mesh of wires used to reinforce or prestress concrete.
 *
 */
public class SReinforcingMesh
    extends SReinforcingElement
{
    /**
     * Fixed so serialized meshes stay readable after recompiling.
     */
    private static final long serialVersionUID = -384255123500218904L;
}
