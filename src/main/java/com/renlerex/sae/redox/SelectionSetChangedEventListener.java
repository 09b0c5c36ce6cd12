/*
 * Listener whose selectionSetChanged method receives a SelectionSetChangedEvent.
 */
package com.renlerex.sae.redox;

import java.util.EventListener;

public interface SelectionSetChangedEventListener extends EventListener
{
	public void selectionSetChanged(SelectionSetChangedEvent event);
}
