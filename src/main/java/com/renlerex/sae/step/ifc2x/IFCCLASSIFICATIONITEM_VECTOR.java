/*
 * Raw java.util.Vector subclass for classification items, with elements not type-checked.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.Vector;

public class IFCCLASSIFICATIONITEM_VECTOR extends Vector {
}
