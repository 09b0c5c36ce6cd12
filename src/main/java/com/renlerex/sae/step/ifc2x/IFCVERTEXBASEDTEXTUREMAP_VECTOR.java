/*
 * Empty raw Vector subclass, so the compiler does not check its element types.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.Vector;

public class IFCVERTEXBASEDTEXTUREMAP_VECTOR extends Vector {
}
