/*
 * Subclasses IFCREPRESENTATION_VECTOR so it fits wherever that vector type is expected.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCSHAPEMODEL_VECTOR extends IFCREPRESENTATION_VECTOR {
}
