/*
 * Distinct subtype of IFCSTYLEDITEM with nothing added.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCANNOTATIONOCCURRENCE extends IFCSTYLEDITEM {
}
