/*
 * Raw Vector for text values; element types are not enforced.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.Vector;

public class IFCTEXT_VECTOR extends Vector {
}
