package com.renlerex.saf.plugins.selectionplugin.actions;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.Model;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.ui.SwingWorker;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.PerspectiveStatus;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.selectionplugin.SelectionPlugin;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

/**
 * Removes the current selection from the model by deleting the selected Entities from the
 * model regardless of their type.
 */
public abstract class RemoveFromModelAction extends AbstractSafAction
{
    /**
     * Serialization version for this serializable action type.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Used as the owner of the confirmation dialog and passed to closeModel, so it must be valid
     * while the worker runs.
     */
    private final Component parent;
    private final String removeProgressName;

    /**
     * Constructs the action for removing the selected Entities
     * form the current model.
     * The name, description and the icon can be initialized using
     * the default properties file using
     * RemoveFromModelAction.NAME, RemoveFromModelAction.DESCRIPTION
     * and RemoveFromModelAction.ICON.
     * @param parent the component that is used as the parent component
     *     of the potential confirmation dialog.
     */

    public RemoveFromModelAction(Component parent)
    {
        // The enabled modules value is fixed to 1 here, unlike the selection actions that take it
        // as a parameter.
        super("RemoveFromModelAction.NAME", "RemoveFromModelAction.DESCRIPTION", "RemoveFromModelAction.ICON",
            SelectionPlugin.getInstance().getResources(), 1);
        this.parent = parent;
        // Read once here so startProgress and endProgress use the same progress name.
        removeProgressName = SelectionPlugin.getInstance().getString("RemoveFromModelAction.ProgressName");
    }

    /**
     * Used to define the entities that will be removed from the model.
     *
     * @return the entities that will be removed from the model.
     */
    public abstract Collection getIncrement();

    /**
     * Performs the action. Removes the selected Entities from the
     * model by deleting them.
     */
    @Override
    public void performAction(ActionEvent e)
    {
        // Nothing is removed, and no worker is started, when isEnoughModules() is false.
        if (isEnoughModules())
        {
            removeFromModel();
        }
    }

    /*
     * Removes the Entities from the Model by deleting them.
     */
    private void removeFromModel()
    {
        // All the work, including the confirmation dialog, runs inside this worker's construct()
        // rather than on the caller's thread.
        SwingWorker worker = new SwingWorker("Remove from model")
        {
            @Override
            public Object construct()
            {
                // Fetched once so the dialog, both deletion passes and the final selection update
                // all see the same collection.
                Collection toBeRemoved = getIncrement();
                PerspectiveStatus status = Application.getApplication().getStatus();

                // Collect the full models that are to be removed
                ArrayList<SModel> modelsToDelete = new ArrayList<SModel>();
                for (Object object : toBeRemoved)
                {
                    if (object instanceof SModel)
                    {
                        modelsToDelete.add((SModel)object);
                    }
                }

                SModel root = ProductModelHandlingPlugin.getInstance().getCurrentModel();

                // The full tree scan runs only when at least one whole model is selected.
                if (!modelsToDelete.isEmpty())
                {
                    HashSet allModels = new HashSet();
                    Enumeration allModelEnum = root.getEntities(SModel.class);
                    while (allModelEnum.hasMoreElements())
                    {
                        allModels.add(allModelEnum.nextElement());
                    }

                    // If all models in the tree are about to be deleted, close the all models
                    if (allModels.size() == modelsToDelete.size() && allModels.containsAll(modelsToDelete))
                    {
                        ProductModelHandlingPlugin.getInstance().getCloseAction().closeModel(parent, root, false);
                        return this;
                    }
                }

                ResourceBundle res = SelectionPlugin.getInstance().getResources();
                final String title =
                    res.getString("RemoveFromModelAction.DESCRIPTION");
                final String message =
                    res.getString(!modelsToDelete.isEmpty() ? "RemoveFromModelAction.MODEL_CONFIRMATION"
                        : "RemoveFromModelAction.CONFIRMATION");
                // An empty increment never shows the dialog and takes the same "return this" path
                // as a cancel.
                if (!toBeRemoved.isEmpty()
                    && JOptionPane.showConfirmDialog(parent, message, title, JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.WARNING_MESSAGE) == JOptionPane.OK_OPTION)
                {
                    try
                    {
                        // The progress total is 0 because no per-entity progress is reported.
                        status.startProgress(removeProgressName, 0);
                        // Rendering is stopped before any deletion. The finally block resumes it
                        // only when a model remains.
                        Java3dPlugin.getInstance().stopRendering();
                        boolean setAnotherModelModified = false;

                        // First delete the full models
                        for (Object object : toBeRemoved)
                        {
                            if (object instanceof SModel)
                            {
                                ((SModel)object).delete();
                                setAnotherModelModified = true; // Need to set the structure model modified
                            }
                        }

                        // Delete entities not part of the full models that are to be deleted
                        for (Object object : toBeRemoved)
                        {
                            if (object instanceof Entity)
                            {
                                Entity entity = (Entity)object;
                                Model entityModel = entity.getModel();

                                // If not already deleted with the full model
                                if (!entity.isDeleted())
                                {
                                    // Delete imported elements with the model method
                                    if (entityModel instanceof SModel && entity instanceof SEntity)
                                    {
                                        SModel modelOfEntity = (SModel)entityModel;
                                        modelOfEntity.deleteImportedEntity((SEntity)entity, true);
                                    }
                                    else
                                    {
                                        entity.delete();
                                    }
                                    setAnotherModelModified = false;
                                }
                            }
                        }

                        if (setAnotherModelModified)
                        {
                            SModel model = root.find(SModel.class);
                            if (model != null)
                            {
                                model.setModified();
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                    finally
                    {
                        // The current model is fetched again here rather than reusing root,
                        // because the deletions above have changed the tree.
                        SModel rootModel = ProductModelHandlingPlugin.getInstance().getCurrentModel();
                        ProductModelHandlingPlugin.getInstance().setModelModified(true);
                        ProductModelHandlingPlugin.getInstance().updateModel(rootModel, this);
                        SModel remaining = rootModel.find(SModel.class);
                        // When no SModel is left in the current model, it is closed instead of
                        // being rendered.
                        if (remaining == null)
                        {
                            ProductModelHandlingPlugin.getInstance().getCloseAction().closeModel(parent, rootModel, true);
                        }
                        else
                        {
                            remaining.setModified();
                            Java3dPlugin.getInstance().startRendering();
                        }
                        // Geometry cache entries for the deleted entities are dropped after the
                        // model update.
                        Java3dPlugin.getInstance().getGeometryCache().removeDeletedEntries();
                    }
                    // The removed objects are also taken out of the selection, so deleted entities
                    // do not stay selected.
                    SelectionPlugin.getInstance().removeFromSelection(toBeRemoved);
                    status.endProgress(removeProgressName);
                }
                else
                {
                    return this;
                }

                // The successful removal path returns null. The early close and the cancel/empty
                // paths return the worker itself.
                return null;
            }
        };
        worker.start();
    }
}
