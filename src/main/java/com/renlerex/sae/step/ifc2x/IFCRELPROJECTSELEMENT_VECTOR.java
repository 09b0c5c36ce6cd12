/*
 * Connection vector subclass without members.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCRELPROJECTSELEMENT_VECTOR extends IFCRELCONNECTS_VECTOR {
}
