package com.renlerex.sae.redox;

/**
 * Directed relation referring to another item.
 */
public class Refers extends DirectedRelation {
	/**
	 * Changing this breaks reading earlier serialized relations.
	 */
	static final long serialVersionUID = -8184857361694501566L;
}
