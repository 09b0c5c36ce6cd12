package com.renlerex.sae.redox;

/**
 * A project: a model that holds other models.
 */
public interface ProjectInterface
{
	/**
	 * @return the model holding the building of the project
	 */
	public Model getProductModel();
}
