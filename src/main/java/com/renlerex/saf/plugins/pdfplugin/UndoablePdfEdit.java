/*
 * Records PDF drawing placement changes for undo and redo. The constructor reads each drawing's
 * currently stored properties as the undo state and keeps new objects built from the given data as
 * the redo state. Both undo and redo pass through apply, which writes every entry to its entity's
 * PDF properties, refreshes that drawing in the 3D scene and notifies the drawing dialog. Creating
 * the edit does not itself write anything.
 */
package com.renlerex.saf.plugins.pdfplugin;

import com.renlerex.saf.core.AbstractSafUndoableEdit;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.selectionplugin.ui.DrawingDialog;

/**
 * Undoable edit to modify the pdf drawings in the model. Keeps both original and modified alignment data for
 * undo/redo.
 */
public final class UndoablePdfEdit
    extends AbstractSafUndoableEdit
{
    private static final long serialVersionUID = 1L;

    private final DrawingAlignmentData[] originalData;
    private final DrawingAlignmentData[] newData;

    public UndoablePdfEdit(DrawingAlignmentData... datas)
    {
        super("PDF");
        originalData = new DrawingAlignmentData[datas.length];
        newData = new DrawingAlignmentData[datas.length];

        // Read the current state for undo and copy the given data for redo
        for (int i = 0; i < datas.length; i++) {
            // This reads from the entity, so the edit must be constructed before the new values
            // are stored; otherwise undo would restore the new state.
            originalData[i] = PdfUtils.createDrawingAlignmentData(datas[i].getDrawingEntity());
            newData[i] = new DrawingAlignmentData(datas[i]);
        }
    }

    /**
     * Being static and synchronized, it locks on the class, so undo and redo of any of these edits
     * never run concurrently.
     */
    private static synchronized void apply(DrawingAlignmentData[] datas)
    {
        for (DrawingAlignmentData data : datas) {
            PdfUtils.setDrawingAlignmentData(data);
            Java3dPlugin.getInstance().getSceneModel().getDrawingNode().update(data.getDrawingEntity());
        }
        ProductModelHandlingPlugin.getInstance().setModelModified(false);
        DrawingDialog.getInstance().drawingsChanged(datas);
    }

    @Override
    public void undo()
    {
        super.undo();
        apply(originalData);
    }

    @Override
    public void redo()
    {
        super.redo();
        apply(newData);
    }

    @Override
    public boolean isValid()
    {
        // Always reports valid, regardless of whether the entities still exist.
        return true;
    }
}
