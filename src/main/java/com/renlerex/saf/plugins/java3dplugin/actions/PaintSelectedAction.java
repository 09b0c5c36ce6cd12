/*
 * Opens the paint settings dialog for the current selection and then paints or unpaints the
 * selected components, depending on the button chosen. With an empty selection, it only posts an
 * information message to the Swing event thread and returns. The dialog is prefilled from the
 * first selected entity that has a material, and its button is read right after setVisible
 * returns.
 */
package com.renlerex.saf.plugins.java3dplugin.actions;

import com.renlerex.sae.geometry.MaterialInfo;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.ui.PaintSettingDialog;
import com.renlerex.saf.plugins.java3dplugin.views.ThreeDView;
import com.renlerex.saf.plugins.selectionplugin.SelectionPlugin;
import com.renlerex.sai.pmi.IComponent;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Paint selected components with a selected color.
 */
final class PaintSelectedAction extends ThreeDViewAction
{
	private static final long serialVersionUID = 1L;

	protected PaintSelectedAction(ThreeDView view)
	{
		super(view, "PaintSelectedAction", 1);
	}

	@Override
	public void performAction(ActionEvent e)
	{
		Set<IComponent> selection = SelectionPlugin.getInstance().getSelection();
		if (selection.isEmpty())
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				@Override
				public void run()
				{
					// The message title is the action's short description.
					String title = (String) getValue(SHORT_DESCRIPTION);
					String message = Java3dPlugin.getInstance().getString("PaintNothingSelected.MESSAGE");
					JOptionPane.showMessageDialog(PaintSelectedAction.this.view.getCanvasPanel(),
							message, title, JOptionPane.INFORMATION_MESSAGE);
				}
			});

			return;
		}

		PaintSettingDialog dialog = Java3dPlugin.getInstance().getPaintSettingDialog();
		Color color = dialog.getColor();
		// Defaults are the dialog's last color with transparency 0, used unless a selected entity
		// has a material.
		float transparency = 0.0f;

		for (IComponent object : selection)
		{
			if (object instanceof SEntity)
			{
				SEntity entity = (SEntity)object;
				MaterialInfo materialInfo = entity.getMaterialInfo();
				if (materialInfo != null)
				{
					color = materialInfo.getColor();
					transparency = materialInfo.transparency;
					// The first entity with a material wins, in the iteration order of the
					// selection set.
					break;
				}
			}
		}

		dialog.setColor(color);
		dialog.setTransparency(transparency);
		Ui.centerInContainer(dialog, getWindowComponentFromEvent(e));
		dialog.setVisible(true);
		super.performAction(e);

		// OK paints with the dialog's color and transparency, button value 2 removes the paint,
		// and any other button changes nothing.
		int option = dialog.getButton();
		if (option == OkCancelDialog.OK_BUTTON)
		{
			PaintUtils.paint(selection, dialog.getColor(), dialog.getTransparency());
		}
		else if (option == 2)
		{
			PaintUtils.removePaint(selection);
		}
	}
}
