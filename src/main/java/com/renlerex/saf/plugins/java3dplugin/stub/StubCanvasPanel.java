/*
 * CanvasPanel that shows a message panel instead of a 3D view: a bold title, a message text and a
 * button bound to the plugin's 3D settings action, all read from Java3dPlugin resources. It
 * returns one StubCamera and one StubCanvas, both created with the panel. It reports the renderer
 * as running while ignoring start, stop and single-render requests.
 */
package com.renlerex.saf.plugins.java3dplugin.stub;

import com.renlerex.saf.plugins.java3dplugin.Camera;
import com.renlerex.saf.plugins.java3dplugin.Canvas;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.ui.CanvasPanel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.font.TextAttribute;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

final class StubCanvasPanel extends CanvasPanel {
	private static final long serialVersionUID = 1L;
	/**
	 * Created once per panel, so getCamera and getCanvas return the same instances on every call.
	 */
	private final StubCamera camera = new StubCamera();
	private final StubCanvas canvas = new StubCanvas();

	StubCanvasPanel() {
		final String title =  Java3dPlugin.getResources(Java3dPlugin.class).getString("EngineError.TITLE");
		final String message = Java3dPlugin.getResources(Java3dPlugin.class).getString("EngineError.MESSAGE");

		final JLabel titleLabel = new JLabel(title);
		HashMap<TextAttribute, Object> ht1 = new HashMap<TextAttribute, Object>();
		// The title uses 18 points and bold weight; the message below keeps its label's default
		// weight at 14 points.
		ht1.put(TextAttribute.SIZE, new Float(18));
		ht1.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
		titleLabel.setFont(titleLabel.getFont().deriveFont(ht1));

		final JLabel messageLabel = new JLabel(message);
		HashMap<TextAttribute, Object> ht2 = new HashMap<TextAttribute, Object>();
		ht2.put(TextAttribute.SIZE, new Float(14));
		messageLabel.setFont(messageLabel.getFont().deriveFont(ht2));

		// JButton built from an Action takes its text and click behavior from that action.
		final JButton button = new JButton(Java3dPlugin.getInstance().getShow3DSettingsAction());

		final JPanel panel = new JPanel(new GridBagLayout());
		// Single-column grid with the title in row 0, the message in row 1 and the button in row
		// 2. Only the button row has a vertical weight of 1.0, so it takes all spare height and
		// the text rows stay packed at the top.
		panel.add(titleLabel,   new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL, new Insets(50, 50, 0, 0), 0, 0));
		panel.add(messageLabel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(20, 30, 0, 0), 0, 0));
		panel.add(button,  new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(20, 50, 0, 0), 0, 0));

		// Empty panels fill the west and east regions on either side of the message panel in the
		// center.
		this.add(new JPanel(), BorderLayout.WEST);
		this.add(panel,  BorderLayout.CENTER);
		this.add(new JPanel(), BorderLayout.EAST);
	}

	@Override
	public Camera getCamera() {
		return camera;
	}

	@Override
	public Canvas getCanvas() {
		return canvas;
	}

	@Override
	public boolean isRendererRunning() {
		// Returns true even though startRenderer and stopRenderer do nothing.
		return true;
	}

	@Override
	public void renderOnce() {
	}

	@Override
	public void startRenderer() {
	}

	@Override
	public void stopRenderer() {
	}

}
