/*
 * Root subtype that holds two transient relation lists and adds no attribute parsing.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCPROPERTYDEFINITION extends IFCROOT implements IFCDEFINITIONSELECT {
	protected transient List<IFCRELDECLARES> HasContext;
	protected transient List<IFCRELASSOCIATES> HasAssociations;
}
