package com.renlerex.saf.plugins.java3dplugin;

import com.renlerex.saf.plugins.java3dplugin.behaviors.BehaviorEventListener;

/**
 * Receives the input events of an engine's canvas and hands them on to the behaviors.
 */
public interface EngineEventHandler {
	void addBehaviorEventListener(BehaviorEventListener listener);
}
