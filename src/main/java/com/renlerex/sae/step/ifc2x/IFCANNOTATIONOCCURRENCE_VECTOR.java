/*
 * Subtype of IFCSTYLEDITEM_VECTOR with nothing added.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCANNOTATIONOCCURRENCE_VECTOR extends IFCSTYLEDITEM_VECTOR {
}
