/*
 * Empty IFCMANIFOLDSOLIDBREP subclass with no own members; IFCADVANCEDBREPWITHVOIDS builds on it.
 */
package com.renlerex.sae.step.ifc4;

public class IFCADVANCEDBREP extends IFCMANIFOLDSOLIDBREP {
}
