/*
 * Shape-model subclass that adds no fields or behaviour.
 */
package com.renlerex.sae.step.ifc4;

public class IFCTOPOLOGYREPRESENTATION extends IFCSHAPEMODEL {
}
