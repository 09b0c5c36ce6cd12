/*
 * Directed relation type that declares only a serialization identifier.
 */
package com.renlerex.sae.geometry;

import com.renlerex.sae.redox.DirectedRelation;

public class Cuts extends DirectedRelation
{

    private static final long serialVersionUID = -38808228431786892L;

}
