/*
 * Non-modal dialog that moves one or more models by a delta transformation. Each
 * ModelAndTransformation pairs a model with its transform and a delta matrix that the DeltaPanel
 * fills. On OK, the panel commits its values into these records, the dialog closes, and the panel
 * is removed as a Java3dPlugin state listener. The translation then runs on a SwingWorker thread.
 * Hiding the dialog also unregisters the panel.
 */
package com.renlerex.saf.plugins.selectionplugin.ui;

import com.renlerex.sae.geometry.TransformationMatrix;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.sae.ui.SwingWorker;
import com.renlerex.saf.core.TipManager;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.selectionplugin.SelectionPlugin;
import com.renlerex.saf.plugins.selectionplugin.actions.TranslateModelAction;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;

/**
 * Dialog for moving models.
 * 
 * @see DeltaPanel
 */
public final class TransformDialog extends OkCancelDialog
{
	private static final long serialVersionUID = 1L;

	/**
	 * The same array goes to DeltaPanel and to TranslateModelAction.translate, so the deltas the
	 * panel commits are what the translation reads.
	 */
	public static final class ModelAndTransformation
	{
		private final SModel model;
		private final TransformationMatrix transform;
		private final TransformationMatrix deltaTransform = new TransformationMatrix();

		public ModelAndTransformation(SModel model, TransformationMatrix transform)
		{
			this.model = model;
			this.transform = transform;
		}

		public SModel getModel()
		{
			return model;
		}

		public TransformationMatrix getTransform()
		{
			return transform;
		}

		public void setDeltaTransformation(TransformationMatrix delta)
		{
			// Writes into the matrix created with this object, because the field is final.
			// getDeltaTransformation therefore returns the same instance each time.
			deltaTransform.set(delta);
		}

		public TransformationMatrix getDeltaTransformation()
		{
			return deltaTransform;
		}
	}

	private final ModelAndTransformation[] modelAndTransformations;

	private DeltaPanel panel;
	private final TranslateModelAction translateModelAction;

	/**
	 * Creates a new instance of the dialog.
	 */
	public TransformDialog(TranslateModelAction translateModelAction,
	    ModelAndTransformation[] modelAndTransformations)
	{
		// The title switches to the plural text when more than one model is passed.
		super(modelAndTransformations.length > 1 ?
				SelectionPlugin.getInstance().getString("TransformDialog.MOVE_MODELS_TITLE") :
						SelectionPlugin.getInstance().getString("TransformDialog.MOVE_MODEL_TITLE"));
		this.translateModelAction = translateModelAction;
		this.modelAndTransformations = modelAndTransformations;

		initialize();
		// Because the dialog is non-modal, setVisible(true) does not block the caller.
		setModal(false);

		addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowOpened(WindowEvent e)
			{
				// windowOpened fires the first time the window is shown, so the next tip callout
				// appears once.
				TipManager.showNextCallout(TransformDialog.this, false);
			}
		});
	}

	@Override
	protected JComponent getCustomComponent()
	{
		// The panel is created here rather than in the constructor. okPressed and
		// setVisible(false) both use this field.
		panel = new DeltaPanel(modelAndTransformations);
		return panel;
	}

	/**
	 * Commits modifications done on the delta transformation and hides the dialog.
	 */
	@Override
	protected void okPressed()
	{
		// Committing first ensures each record's delta holds the panel's values before the worker
		// reads them.
		panel.commitModelAndTransformation();
		super.okPressed();

		Java3dPlugin.getInstance().removePlugInStateChangedListener(panel);

		// translate models in background thread
		SwingWorker worker = new SwingWorker("Translate model")
		{
			@Override
			public Object construct()
			{
				// Reads the committed deltas from the shared array off the event thread; the
				// worker produces no result.
				translateModelAction.translate(modelAndTransformations, null);
				return null;
			}
		};
		worker.start();
	}

	@Override
	public void setVisible(boolean b)
	{
		super.setVisible(b);
		if (!b) {
			// Unregisters the panel on any path that hides the dialog, not only OK.
			Java3dPlugin.getInstance().removePlugInStateChangedListener(panel);
		}
	}
}
