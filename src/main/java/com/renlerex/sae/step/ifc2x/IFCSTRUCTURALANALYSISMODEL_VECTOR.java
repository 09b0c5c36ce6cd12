/*
 * Collection type for analysis models; it inherits all its behaviour from the system collection
 * class.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCSTRUCTURALANALYSISMODEL_VECTOR extends IFCSYSTEM_VECTOR {
}
