package com.renlerex.saf.core;

import java.util.EventObject;

public class ViewStateChangedEvent extends EventObject
{
	private static final long serialVersionUID = 1L;

	private final IView view;
	private final ViewStateChangedEventTypes type;

	public ViewStateChangedEvent(Object source, IView view, ViewStateChangedEventTypes type)
	{
		super(source);
		this.view = view;
		this.type = type;
	}

	/**
	 * Returns the view on which the change occurred.
	 *
	 * @return The view on which the change occurred.
	 */
	public IView getView()
	{
		return view;
	}

	/**
	 * Returns the type of the change.
	 *
	 * @return The type of the change.
	 */
	public ViewStateChangedEventTypes getType()
	{
		return type;
	}
}
