/*
 * Raw Vector used for font family lists; element types are not enforced.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.Vector;

public class IFCTEXTFONTNAME_VECTOR extends Vector {
}
