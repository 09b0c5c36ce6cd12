package com.renlerex.sae.redox;

/**
 * An entity filter that carries a name.
 */
public interface NamedEntityFilterInterface extends EntityFilterInterface
{
	public String getName();

	public void setName(String name);
}
