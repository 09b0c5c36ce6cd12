/*
 * Representation-item subclass with no fields of its own; vertex types build on it.
 */
package com.renlerex.sae.step.ifc4;

public class IFCTOPOLOGICALREPRESENTATIONITEM extends IFCREPRESENTATIONITEM {
}
