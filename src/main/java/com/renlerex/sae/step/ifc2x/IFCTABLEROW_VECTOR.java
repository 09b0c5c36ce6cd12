/*
 * Raw Vector for table rows; element types are not enforced.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.Vector;

public class IFCTABLEROW_VECTOR extends Vector {
}
