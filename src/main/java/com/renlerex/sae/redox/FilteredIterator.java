/*
 * Wraps an iterator and hands out only the elements the filter accepts, looking one element ahead;
 * it serves as both an Iterator and an Enumeration, and both sets of methods share the same
 * lookahead.
 */
package com.renlerex.sae.redox;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates over the elements of another iterator that the filter accepts (all when it is null).
 */
public class FilteredIterator<T extends Entity> implements Iterator<T>, Enumeration<T>
{
	private final Iterator<? extends T> iterator;
	private final EntityFilterInterface filter;
	private T next;

	public FilteredIterator(Iterator<? extends T> iterator, EntityFilterInterface filter)
	{
		this.iterator = iterator;
		this.filter = filter;
	}

	@Override
	public boolean hasNext()
	{
		// Keeps pulling from the source until an accepted element is held. Null also means that no
		// element is held, so a null element is never returned.
		while (next == null && iterator.hasNext())
		{
			T candidate = iterator.next();
			if (filter == null || filter.accept(candidate))
			{
				next = candidate;
			}
		}
		return next != null;
	}

	@Override
	public T next()
	{
		if (!hasNext())
		{
			throw new NoSuchElementException();
		}
		T result = next;
		next = null;
		return result;
	}

	@Override
	public boolean hasMoreElements()
	{
		return hasNext();
	}

	@Override
	public T nextElement()
	{
		return next();
	}
}
