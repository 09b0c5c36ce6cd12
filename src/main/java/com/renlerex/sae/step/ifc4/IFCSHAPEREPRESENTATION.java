/*
 * Shape model subtype with no fields or methods beyond what it inherits.
 */
package com.renlerex.sae.step.ifc4;

public class IFCSHAPEREPRESENTATION extends IFCSHAPEMODEL {
}
