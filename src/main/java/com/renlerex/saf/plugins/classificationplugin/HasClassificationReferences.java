/*
 * A directed relation type with no members, distinguished only by its class.
 */
package com.renlerex.saf.plugins.classificationplugin;

import com.renlerex.sae.redox.DirectedRelation;

public final class HasClassificationReferences extends DirectedRelation
{
	private static final long serialVersionUID = -2477561149163282186L;
}
