/*
 * Adds no fields; the aggregation, nesting, projection and void relations extend it.
 */
package com.renlerex.sae.step.ifc4;

public class IFCRELDECOMPOSES extends IFCRELATIONSHIP {
}
