/*
 * Copies the current 3D view image to the system clipboard. The canvas panel is captured into a
 * BufferedImage, wrapped in a Snapshot and handed to the clipboard as its contents. Ctrl+C, taken
 * on key release, runs it.
 */
package com.renlerex.saf.plugins.java3dplugin.actions;

import com.renlerex.saf.plugins.java3dplugin.Snapshot;
import com.renlerex.saf.plugins.java3dplugin.views.ThreeDView;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

import javax.swing.KeyStroke;

final class CopySnapshotToClipboardAction
	extends ThreeDViewAction
{
	private static final long serialVersionUID = 1L;

	CopySnapshotToClipboardAction(ThreeDView view)
	{
		super(view, "CopySnapshotToClipboardAction", 0);

		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_MASK, true));
		setEnabled(true);
	}

	@Override
	public void performAction(ActionEvent e)
	{
		Component canvasPanel = view.getCanvasPanel();
		BufferedImage capture = Snapshot.capture(canvasPanel);
		Snapshot snapshot = new Snapshot(capture);
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		// With a null owner, nothing is told when other content later replaces the clipboard.
		clipboard.setContents(snapshot, null);
	}
}
