/*
 * Relationship root with no fields or overrides, so all attribute loading is inherited.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCRELATIONSHIP extends IFCROOT {
}
