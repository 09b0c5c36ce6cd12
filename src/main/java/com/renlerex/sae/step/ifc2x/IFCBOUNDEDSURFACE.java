/*
 * Surface subtype with no fields or parsing of its own.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCBOUNDEDSURFACE extends IFCSURFACE {
}
