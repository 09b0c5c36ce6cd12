/*
 * Has the same fields and parsing as IFCFACEBOUND; only the type differs.
 */
package com.renlerex.sae.step.ifc4;

public class IFCFACEOUTERBOUND extends IFCFACEBOUND {
}
