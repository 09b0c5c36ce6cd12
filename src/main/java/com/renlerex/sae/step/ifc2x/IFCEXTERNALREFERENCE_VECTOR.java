/*
 * Raw Vector subclass for external references; the compiler does not check element types.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.Vector;

public class IFCEXTERNALREFERENCE_VECTOR extends Vector {
}
