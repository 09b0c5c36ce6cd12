/*
 * EngineEventHandler that discards every behavior listener passed to it, so this handler never
 * notifies any listener.
 */
package com.renlerex.saf.plugins.java3dplugin.stub;

import com.renlerex.saf.plugins.java3dplugin.EngineEventHandler;
import com.renlerex.saf.plugins.java3dplugin.behaviors.BehaviorEventListener;

final class StubEngineEventHandler implements EngineEventHandler {
	
	@Override
	public void addBehaviorEventListener(BehaviorEventListener listener) {
	}

}
