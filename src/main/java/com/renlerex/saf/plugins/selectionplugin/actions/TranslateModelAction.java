package com.renlerex.saf.plugins.selectionplugin.actions;

import com.renlerex.sae.geometry.CoordinateSystem;
import com.renlerex.sae.geometry.TransformationMatrix;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.selectionplugin.SelectionPlugin;
import com.renlerex.saf.plugins.selectionplugin.ui.ContainmentTree;
import com.renlerex.saf.plugins.selectionplugin.ui.TransformDialog;

import java.awt.event.ActionEvent;

/**
 * The action that is used to translate models. When the transform dialog appears,
 * it is centered in the parent tree.
 * <p>
 * The action requires at least one model to take action.
 */
public abstract class TranslateModelAction extends AbstractSafAction
{
    /**
     * Serialization version for this serializable action type.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Keeps the last dialog so a repeated invocation focuses it instead of opening a second one.
     */
    private TransformDialog dialog = null;
    private final ContainmentTree parent;

    /**
     * Constructs the action for the translation.
     *
     * @param parent the tree within which the menu is shown (selected objects from this tree).
     */
    public TranslateModelAction(ContainmentTree parent)
    {
        super("TranslateModelAction", SelectionPlugin.getInstance().getResources(), 1);
        this.parent = parent;
    }

    /**
     * Performs the action.
     */
    @Override
    public void performAction(ActionEvent e)
    {
        // A new dialog, with freshly read transformations, is built only when no dialog is
        // showing.
        if (dialog != null && dialog.isVisible())
        {
            dialog.requestFocus();
        }
        else
        {
            // An empty array from getModels() means no dialog is opened.
            TransformDialog.ModelAndTransformation[] modelAndTransformations = getModelAndTransformations();

            // The array length indicates if the transformation can be done or not.
            if (modelAndTransformations.length > 0)
            {
                dialog = new TransformDialog(this, modelAndTransformations);
                Ui.centerInContainer(dialog, parent);
                dialog.setVisible(true);
            }
        }
    }

    /**
     * Used to obtain one or more models for the translation.
     *
     * @return the models for the translation.
     */
    public abstract SModel[] getModels();

    /*
     * Gets models for the operation and extracts their transformations.
     */
    private TransformDialog.ModelAndTransformation[] getModelAndTransformations()
    {
        SModel[] models = getModels();
        TransformDialog.ModelAndTransformation[] modelAndTransformations =
            new TransformDialog.ModelAndTransformation[models.length];
        for (int i = 0; i < models.length; i++)
        {
            TransformationMatrix transformation = new TransformationMatrix();
            CoordinateSystem coordinateSystem = models[i].getCoordinateSystem();
            // Without a coordinate system, the freshly constructed TransformationMatrix is used as
            // the starting transformation.
            if (coordinateSystem != null)
            {
                transformation.set(coordinateSystem.getTransformation());
            }
            modelAndTransformations[i] = new TransformDialog.ModelAndTransformation(models[i], transformation);
        }
        return modelAndTransformations;
    }

    /**
     * Called by the dialog when a translation is initiated for the models.
     * Applies the delta transformations and updates the current model.
     *
     * @param modelAndTransformations An array of a model and its intended transformation.
     * @param e The action event that invoked the operation.
     */
    public void translate(TransformDialog.ModelAndTransformation[] modelAndTransformations,
        ActionEvent e)
    {
        // Apply the transformation to each model.
        boolean modified = false;
        try
        {
            Java3dPlugin.getInstance().stopRendering();
            for (int i = 0; i < modelAndTransformations.length; i++)
            {
                TransformationMatrix delta = modelAndTransformations[i].getDeltaTransformation();
                // Identity deltas are skipped, so models the user left unchanged are not marked
                // modified.
                if (!delta.isIdentity())
                {
                    SModel model = modelAndTransformations[i].getModel();
                    // This is called before getCoordinateSystem() so the transform applies to a
                    // single root coordinate system.
                    model.ensureOneRootCoordinateSystem();

                    model.getCoordinateSystem().transform(delta);
                    modified = true;
                    model.setModified();
                }
            }
        }
        finally
        {
            // The model update and cache cleanup run only if at least one delta was applied, even
            // when a later model threw.
            if (modified)
            {
                ProductModelHandlingPlugin.getInstance().setModelModified(true);
                SModel currentModel = ProductModelHandlingPlugin.getInstance().getCurrentModel();
                ProductModelHandlingPlugin.getInstance().updateModel(currentModel, this);
                Java3dPlugin.getInstance().getGeometryCache().removeDeletedEntries();
            }
            // Rendering always resumes here, even when a transformation throws.
            Java3dPlugin.getInstance().startRendering();
            SelectionPlugin.getInstance().showModelLocationDialogIfNeeded(e);
        }
    }
}
