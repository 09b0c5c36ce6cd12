/*
 * Connection vector subclass with no members of its own.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCRELCONNECTSPORTS_VECTOR extends IFCRELCONNECTS_VECTOR {
}
