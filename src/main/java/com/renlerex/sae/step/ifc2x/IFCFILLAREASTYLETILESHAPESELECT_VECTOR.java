/*
 * Raw Vector subclass for tile shape selects; element types are not checked.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.Vector;

public class IFCFILLAREASTYLETILESHAPESELECT_VECTOR extends Vector {
}
