/*
 * Listener told through dateChanged when a schedule animator's current date changes.
 */
package com.renlerex.sae.renlerex.schedule;

import java.util.EventListener;

public interface DateChangedListener extends EventListener
{
	public void dateChanged(DateChangedEvent e);
}
