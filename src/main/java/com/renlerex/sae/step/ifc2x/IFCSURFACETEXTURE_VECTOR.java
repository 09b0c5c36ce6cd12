/*
 * Raw Vector subclass for lists of surface textures, as held by the textured surface style.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.Vector;

public class IFCSURFACETEXTURE_VECTOR extends Vector {
}
