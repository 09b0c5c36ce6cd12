/*
 * A directed relation type that Issue uses to link an issue to its involved entities.
 */
package com.renlerex.sae.redox;

public class Involves extends DirectedRelation
{

	static final long serialVersionUID = -2478988094947520947L;

}
