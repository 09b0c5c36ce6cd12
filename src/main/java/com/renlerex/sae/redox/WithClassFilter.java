package com.renlerex.sae.redox;

/**
 * This class is a baseclass for entity filters that can restrict the
 * wanted class. Other classes are filtered out.
 *  
 * @param <T> class restriction
 */
public abstract class WithClassFilter<T extends Entity> 
	implements EntityFilterInterface {

	static final long	serialVersionUID	= -6434654378131603795L;
	private Class<T>	clazz		= null;

	/**
	 * constructor with parameters
	 * @param clazz the class wanted
	 */
	public WithClassFilter(final Class<T> clazz) {
		this.clazz = clazz;
	}

	/**
	 * This sets the entity class restriction of the filter
	 * 
	 * @param clazz the class wanted
	 */
	public void setEntityClass(final Class<T> clazz) {
		this.clazz = clazz;
	}

	/**
	 * This method can be used to find out what is the restriction of this filter 
	 * 
	 * @return the class restriction of the filter. 
	 */
	public Class<T> getEntityClass() {
		return this.clazz;
	}
}
