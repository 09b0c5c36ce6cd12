package com.renlerex.sae.greenox;

import com.renlerex.sae.redox.DirectedRelation;

/**
 * The directed relation <code>DependsOn</code> marks that one item depends on another.
 */
public final class DependsOn extends DirectedRelation {

	/**
	 * Serialized relations are read back with this UID, so keep it fixed.
	 */
	private static final long serialVersionUID = -4931276366518107348L;
}
