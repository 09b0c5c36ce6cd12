/*
 * Raw Vector subclass that names a list of labels; element types are not checked.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.Vector;

public class IFCLABEL_VECTOR extends Vector {
}
