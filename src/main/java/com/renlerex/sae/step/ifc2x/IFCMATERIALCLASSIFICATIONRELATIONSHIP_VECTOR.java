/*
 * Raw Vector subclass for material classification relationships, with no element checks.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.Vector;

public class IFCMATERIALCLASSIFICATIONRELATIONSHIP_VECTOR extends Vector {
}
