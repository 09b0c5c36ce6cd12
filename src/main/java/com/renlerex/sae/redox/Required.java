/*
 * Package-private directed relation type that adds only a fixed serialization version identifier
 * to DirectedRelation.
 */
package com.renlerex.sae.redox;

class Required extends DirectedRelation {
	static final long serialVersionUID = 2661467756561036902L;
}
