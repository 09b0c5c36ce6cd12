/*
 * Manifold solid boundary representation subclass with no fields of its own.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCFACETEDBREP extends IFCMANIFOLDSOLIDBREP {
}
