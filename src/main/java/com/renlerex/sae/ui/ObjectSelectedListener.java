/*
 * Callback interface whose single method, objectSelected, receives an ObjectSelectedEvent.
 */
package com.renlerex.sae.ui;

import java.util.EventListener;

/**
 * Listener of ObjectSelectedEvents.
 */
public interface ObjectSelectedListener extends EventListener {

	void objectSelected(ObjectSelectedEvent event);
}
