package com.renlerex.saf.core;

import java.util.EventListener;

/**
 * Interface that listeners must implement in order to be notified of view state changes
 */
public interface ViewStateChangedListener extends EventListener
{
	public void viewChanged(ViewStateChangedEvent event);
}
