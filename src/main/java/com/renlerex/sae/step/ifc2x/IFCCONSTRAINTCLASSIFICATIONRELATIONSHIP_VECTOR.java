/*
 * Member-less raw Vector subclass that only gives this collection its own type.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.Vector;

public class IFCCONSTRAINTCLASSIFICATIONRELATIONSHIP_VECTOR extends Vector {
}
