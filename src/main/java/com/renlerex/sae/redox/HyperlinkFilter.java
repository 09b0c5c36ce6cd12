/*
 * A serializable item filter that also reports a type; FixedFilter is a singleton that accepts
 * every item.
 */
package com.renlerex.sae.redox;

import java.io.ObjectStreamException;
import java.io.Serializable;

public interface HyperlinkFilter<T extends Item> extends ItemFilter<T>, Serializable
{

	Object getType();

	static class FixedFilter implements HyperlinkFilter<Item>
	{
		public static final FixedFilter INSTANCE = new FixedFilter();

		private static final long serialVersionUID = -208513758456244483L;


		@Override
		public boolean accept(Item item)
		{
			return true;
		}


		@Override
		public Object getType()
		{
			return FixedFilter.class;
		}


		@Override
		public int hashCode()
		{
			return FixedFilter.class.hashCode();
		}


		@Override
		public boolean equals(Object obj)
		{
			// Equality is identity with INSTANCE, consistent with the class-based hashCode.
			return obj == INSTANCE;
		}


		/**
		 * Deserialized copies are swapped for INSTANCE so the identity-based equals still holds
		 * after loading.
		 */
		private Object readResolve() throws ObjectStreamException
		{
			return INSTANCE;
		}
	}

}
