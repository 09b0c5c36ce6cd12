/*
 * Raw Vector subclass for fill-style selects; element types are not checked.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.Vector;

public class IFCFILLSTYLESELECT_VECTOR extends Vector {
}
