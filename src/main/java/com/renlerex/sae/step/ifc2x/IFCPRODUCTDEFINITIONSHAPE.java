/*
 * Adds two transient back-reference lists to a product representation. It has no override, so
 * parsing is inherited unchanged.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCPRODUCTDEFINITIONSHAPE extends IFCPRODUCTREPRESENTATION {
	protected transient IFCPRODUCT_VECTOR ShapeOfProduct;
	protected transient IFCSHAPEASPECT_VECTOR HasShapeAspects;
}
