package com.renlerex.sae.renlerex.cost;

import com.renlerex.sae.redox.DoubleProperty;
import com.renlerex.sae.redox.StringProperty;
import com.renlerex.sae.renlerex.SEntity;

/**
 * <code>SRecipe</code> is a technical class for handling recipes.
 *
 */
public class SRecipe extends SEntity {
	
	/**
	 * Fixed serialization id. Changing it breaks reading previously serialized recipes that were
	 * written with this value.
	 */
	static final long serialVersionUID = -5924628790003306192L;

	/**
	 * Unit of the price 
	 */
	public StringProperty unit = new StringProperty(this);
	
	/**
	 * The price in its unit.
	 */
	public DoubleProperty unitPrice = new DoubleProperty(this);
}
