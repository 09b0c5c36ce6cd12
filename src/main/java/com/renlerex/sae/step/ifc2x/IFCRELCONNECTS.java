/*
 * Connection relationship base that adds nothing; every subclass shown starts reading its own
 * attributes at position 4.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCRELCONNECTS extends IFCRELATIONSHIP {
}
