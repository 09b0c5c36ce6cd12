/*
 * Adds no fields; it is the shared parent of the connection relationships.
 */
package com.renlerex.sae.step.ifc4;

public class IFCRELCONNECTS extends IFCRELATIONSHIP {
}
