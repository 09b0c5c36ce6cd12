/*
 * Collection type for styled items, behaving like the representation item collection it extends.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCSTYLEDITEM_VECTOR extends IFCREPRESENTATIONITEM_VECTOR {
}
