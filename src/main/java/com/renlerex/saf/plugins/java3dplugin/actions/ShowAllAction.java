/*
 * Restores the full model in the 3D view: clipping is switched off, a visualization task resets
 * colors and visibility to their defaults, and any selected markup is cleared. It is bound to
 * Ctrl+Shift+A on key release.
 */
package com.renlerex.saf.plugins.java3dplugin.actions;

import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.views.ThreeDView;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationInterface;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationPlugin;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationTask;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * An action for showing all components.
 */
final class ShowAllAction
	extends ThreeDViewAction {

	private static final long serialVersionUID = 1L;
	
	/**
	 * One stateless task instance is reused for every invocation.
	 */
	private final ShowAllActionTask showAllActionTask = new ShowAllActionTask();
	
	ShowAllAction(ThreeDView view) {
		super(view, "ShowAllAction", 0);

		putValue(ACCELERATOR_KEY,
				KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK, true));
	}
	
	@Override
	public void performAction(ActionEvent e) {
		super.performAction(e);
		
		Java3dPlugin.getInstance().getSceneModel()
					.getModelClipNode().disableAllClips();
		// The reset runs inside the visualizer through the task, which receives the
		// VisualizationInterface to act on.
		VisualizationPlugin.getInstance().getVisualizer().visualize(showAllActionTask);
		
		// unselect possibly selected markup
		MarkupAction.unselectMarkup();
	}
	
	private static class ShowAllActionTask extends VisualizationTask {
		
		@Override
		public void visualize(VisualizationInterface v) {
			v.resetDefaultColorsAndVisibility();
		}
	}
}
