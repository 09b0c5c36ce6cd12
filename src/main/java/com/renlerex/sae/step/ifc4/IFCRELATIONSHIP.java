/*
 * Adds no fields; it groups the relationship classes under IFCROOT.
 */
package com.renlerex.sae.step.ifc4;

public class IFCRELATIONSHIP extends IFCROOT {
}
