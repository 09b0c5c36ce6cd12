/*
 * Raw java.util.Vector subclass for item relationships; its elements are not type-checked.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.Vector;

public class IFCCLASSIFICATIONITEMRELATIONSHIP_VECTOR extends Vector {
}
