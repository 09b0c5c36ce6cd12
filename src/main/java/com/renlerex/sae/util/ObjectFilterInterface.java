package com.renlerex.sae.util;

import java.io.Serializable;

/**
 * Accepts or rejects objects on some criteria.
 */
public interface ObjectFilterInterface extends Serializable
{
	public boolean accept(Object object);
}
