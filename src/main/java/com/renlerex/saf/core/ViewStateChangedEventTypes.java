/*
 * Fixed set of view state change kinds held as singleton constants. The private constructor allows
 * no other instances, so types are compared by identity.
 */
package com.renlerex.saf.core;

public class ViewStateChangedEventTypes
{
	private ViewStateChangedEventTypes() {}

	/** Toolbar modified event. **/
	public static final ViewStateChangedEventTypes TOOLBAR_MODIFIED = new ViewStateChangedEventTypes();
	public static final ViewStateChangedEventTypes VIEW_UPDATED = new ViewStateChangedEventTypes();
	public static final ViewStateChangedEventTypes VIEW_SHOWN = new ViewStateChangedEventTypes();
	public static final ViewStateChangedEventTypes VIEW_HIDDEN = new ViewStateChangedEventTypes();
}
