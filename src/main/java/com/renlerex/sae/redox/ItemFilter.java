package com.renlerex.sae.redox;

/**
 * Filter for accepting or rejecting items with an arbitrary given condition.
 *
 * @param <T> Class that the filter can accept or reject.
 */
public interface ItemFilter<T>
{

	/**
	 * @param obj
	 * @return True if the object is accepted by this filter.
	 */
	boolean accept(T obj);

	/**
	 * Filter which accepts everything.
	 */
	ItemFilter<Object> ACCEPT_ALL = new ItemFilter<Object>()
	{
		@Override
		public boolean accept(Object obj)
		{
			// Accepts null as well.
			return true;
		}
	};

	class ClassFilter
	    implements ItemFilter<Object>
	{

		private final Class<?> clazz;


		public ClassFilter(Class<?> classToAccept)
		{
			clazz = classToAccept;
		}


		@Override
		public boolean accept(Object obj)
		{
			// A null object is rejected, since isInstance returns false for it.
			return clazz.isInstance(obj);
		}

	}
}
