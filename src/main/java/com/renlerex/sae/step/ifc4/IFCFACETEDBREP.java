/*
 * Adds nothing to IFCMANIFOLDSOLIDBREP and only serves as the parent type of
 * IFCFACETEDBREPWITHVOIDS.
 */
package com.renlerex.sae.step.ifc4;

public class IFCFACETEDBREP extends IFCMANIFOLDSOLIDBREP {
}
