/*
 * Surface subtype with no fields of its own, serving as the base of IFCBSPLINESURFACE.
 */
package com.renlerex.sae.step.ifc4;

public class IFCBOUNDEDSURFACE extends IFCSURFACE {
}
