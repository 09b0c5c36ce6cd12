/*
 * Engine named "Stub" that creates one StubCanvasPanel and one StubSceneModel on first request and
 * returns the same instances afterwards. Its event handler ignores listeners, reset does nothing,
 * and its info table is empty.
 */
package com.renlerex.saf.plugins.java3dplugin.stub;

import com.renlerex.saf.plugins.java3dplugin.Engine;
import com.renlerex.saf.plugins.java3dplugin.EngineEventHandler;
import com.renlerex.saf.plugins.java3dplugin.SceneModel;
import com.renlerex.saf.plugins.java3dplugin.ui.CanvasPanel;

public final class StubEngine extends Engine {
	private SceneModel sceneModel = null;
	private CanvasPanel canvasPanel = null;
	private final EngineEventHandler eventHandler = new StubEngineEventHandler();

	public StubEngine() {
		// Passes the name and Mode.Fail to the Engine constructor.
		super("Stub", Mode.Fail);
	}

	@Override
	public EngineEventHandler getEventHandler() {
		return eventHandler;
	}

	@Override
	public CanvasPanel createCanvasPanel() {
		if (canvasPanel == null) {
			canvasPanel = new StubCanvasPanel();
		}
		return canvasPanel;
	}

	@Override
	public SceneModel getSceneModel() {
		if (sceneModel == null) {
			sceneModel = new StubSceneModel();
		}
		return sceneModel;
	}

	@Override
	public void reset() {
	}

	@Override
	protected String[][] createInfo() {
		// An outer array with zero rows.
		return new String[0][];
	}

}
