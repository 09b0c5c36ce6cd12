/*
 * Relation subtype that adds only a serialization ID and no behavior.
 */
package com.renlerex.sae.redox;

public class DirectedRelation extends Relation 
{
	static final long serialVersionUID = 9146012886979896680L;
}
