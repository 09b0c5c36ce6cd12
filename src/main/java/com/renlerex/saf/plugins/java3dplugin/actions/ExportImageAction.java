/*
 * Exports a rendered image of the 3D view to a file. performAction shows ExportImageDialog, then
 * on OK asks for a target file through a save chooser. The last chosen file is remembered in a
 * static field shared by all instances. Any name not ending in png or jpg gets .png appended. The
 * image is written with ImageIO, then opened with BrowserLauncher, and any failure is shown in an
 * error dialog.
 */
package com.renlerex.saf.plugins.java3dplugin.actions;

import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.sae.ui.Ui;
import com.renlerex.sae.util.BrowserLauncher;
import com.renlerex.sae.util.FileTypeFilter;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.ui.FileChooserExtension;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.ui.ExportImageDialog;
import com.renlerex.saf.plugins.java3dplugin.views.ThreeDView;

import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Exports an image from ThreeDView.
 */
public final class ExportImageAction extends ThreeDViewAction
{
	private static final long serialVersionUID = 1L;

	private static final FileTypeFilter fileFilter = new FileTypeFilter(new String[] { "jpg",
		"png" }, Java3dPlugin.getInstance().getString("ExportImageAction.Image")); //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Seeded once, by the first constructed instance, with the localized untitled name in the user
	 * data directory; updated by askFile after each approved choice.
	 */
	private static File lastFile = null;


	public ExportImageAction(ThreeDView view)
	{
		super(view, "ExportImageAction", 1); //$NON-NLS-1$
		setEnabled(true);

		if (lastFile == null) {
			final String untitled = Java3dPlugin.getInstance().getString(
				"ExportImageAction.Untitled");
			lastFile = new File(Application.getUserDataDirectory(), untitled);
		}
	}


	@Override
	public void performAction(ActionEvent e)
	{
		// Nothing happens unless isEnoughModules returns true.
		if (isEnoughModules()) {
			ExportImageDialog dialog = new ExportImageDialog();
			Ui.centerInContainer(dialog, getWindowComponentFromEvent(e));
			dialog.setVisible(true);

			if (dialog.getButton() == OkCancelDialog.OK_BUTTON) {
				File file = askFile(e);

				if (file != null) {
					BufferedImage image = dialog.getBufferedImage();
					saveImageToFile(image, file);
				}
			}
		}
	}


	private File askFile(ActionEvent e)
	{
		File file = null;
		String title = (String) getValue(Action.NAME);
		// A trailing ellipsis is stripped for the chooser title, so "Export Image..." becomes
		// "Export Image".
		if (title.endsWith("...")) //$NON-NLS-1$
		{
			title = title.substring(0, title.length() - 3);
		}

		FileChooserExtension chooser = new FileChooserExtension(title, lastFile, fileFilter);

		if (chooser.showSaveDialog(getWindowComponentFromEvent(e)) == JFileChooser.APPROVE_OPTION) {
			file = chooser.getSelectedFile();
			// The suffix test has no dot, so "scenepng" counts as PNG. "scene" becomes "scene.png"
			// and "photo.jpeg" becomes "photo.jpeg.png".
			if (!isPNG(file) && !isJPG(file)) {
				file = new File(file.getAbsolutePath() + ".png"); //$NON-NLS-1$
			}
		}

		if (file != null) {
			lastFile = file;
		}

		return file;
	}


	private static boolean isPNG(File file)
	{
		return file.getName().toLowerCase().endsWith("png"); //$NON-NLS-1$
	}


	private static boolean isJPG(File file)
	{
		return file.getName().toLowerCase().endsWith("jpg"); //$NON-NLS-1$
	}


	private void saveImageToFile(BufferedImage image, File file)
	{
		try {
			// The format follows the suffix; askFile guarantees one of the two, so a write is
			// always attempted.
			if (isPNG(file)) {
				ImageIO.write(image, "png", file); //$NON-NLS-1$
			} else if (isJPG(file)) {
				ImageIO.write(image, "jpg", file); //$NON-NLS-1$
			}
			BrowserLauncher.openURL(file);
		} catch (Exception e) {
			String error = Java3dPlugin.getInstance().getString("ExportImageAction.Error"); //$NON-NLS-1$
			JOptionPane.showMessageDialog(Java3dPlugin.getInstance().getCanvasPanel(), error,
				e.getMessage(), JOptionPane.ERROR_MESSAGE);
		}
	}
}
