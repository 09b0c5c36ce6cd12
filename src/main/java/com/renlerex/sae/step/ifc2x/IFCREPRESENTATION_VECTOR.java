/*
 * Raw Vector type; IFCSHAPEMODEL_VECTOR builds on it.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.Vector;

public class IFCREPRESENTATION_VECTOR extends Vector {
}
