/*
 * A directed relation type with no members, told apart only by its class.
 */
package com.renlerex.saf.plugins.classificationplugin;

import com.renlerex.sae.redox.DirectedRelation;

public final class Classifies extends DirectedRelation
{
	private static final long serialVersionUID = 2565552732300242028L;
}
