/*
 * Shape-model subtype that adds no members of its own.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCSHAPEREPRESENTATION extends IFCSHAPEMODEL {
}
