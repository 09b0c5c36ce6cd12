/*
 * Product representation subtype that adds two transient relation lists and no attribute parsing
 * of its own.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCPRODUCTDEFINITIONSHAPE extends IFCPRODUCTREPRESENTATION implements IFCPRODUCTREPRESENTATIONSELECT {
	protected transient List<IFCPRODUCT> ShapeOfProduct;
	protected transient List<IFCSHAPEASPECT> HasShapeAspects;
}
