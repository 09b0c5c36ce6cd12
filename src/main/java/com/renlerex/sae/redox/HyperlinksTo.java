/*
 * A directed relation type that adds nothing to its superclass.
 */
package com.renlerex.sae.redox;

public class HyperlinksTo extends DirectedRelation
{

	private static final long serialVersionUID = 6922379127774135202L;

}
