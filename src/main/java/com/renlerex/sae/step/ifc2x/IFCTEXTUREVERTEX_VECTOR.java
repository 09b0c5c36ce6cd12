/*
 * Raw Vector for texture vertices; element types are not enforced.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.Vector;

public class IFCTEXTUREVERTEX_VECTOR extends Vector {
}
