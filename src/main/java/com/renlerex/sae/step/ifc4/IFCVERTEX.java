/*
 * Topological item with no fields of its own; IFCVERTEXPOINT adds a point to it.
 */
package com.renlerex.sae.step.ifc4;

public class IFCVERTEX extends IFCTOPOLOGICALREPRESENTATIONITEM {
}
