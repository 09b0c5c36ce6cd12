/*
 * Raw, untyped Vector used for lists of loads, such as the subsequent loads of the varying
 * actions.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.Vector;

public class IFCSTRUCTURALLOAD_VECTOR extends Vector {
}
