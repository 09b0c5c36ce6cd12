package com.renlerex.sae.util;

/**
 * Something done to each object visited, e.g. to each node of a scene graph.
 */
public abstract class Applier
{
	public abstract void apply(Object object);
}
