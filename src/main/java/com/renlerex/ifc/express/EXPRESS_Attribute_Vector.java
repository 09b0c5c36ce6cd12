/*
 * Ordered list of an entity's attributes, read by position through getNthAttribute.
 */
package com.renlerex.ifc.express;

import java.util.Vector;

public class EXPRESS_Attribute_Vector extends Vector<EXPRESS_Attribute> {

	public EXPRESS_Attribute getNthAttribute(int n) {
		return get(n);
	}
}
