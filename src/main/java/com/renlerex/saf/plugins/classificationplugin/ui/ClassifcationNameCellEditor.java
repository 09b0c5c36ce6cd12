/*
 * Table cell editor that hands every TableCellEditor call to a wrapped
 * ClassificationTableCellEditorInterface and adds one step: before giving out the editing
 * component, it makes the wrapped editor reload its offered names. The value, the stop and cancel
 * calls and the listeners all live in the wrapped editor, so that editor owns the editing state.
 */
package com.renlerex.saf.plugins.classificationplugin.ui;

import com.renlerex.saf.plugins.classificationplugin.ClassificationColumn;

import java.awt.Component;
import java.util.EventObject;
import java.util.List;

import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.table.TableCellEditor;

/**
 * Editor of the name column of the classification rules table, which follows the given rule
 * columns. It edits through the classification's own name editor, with the names known when
 * editing starts.
 */
final class ClassifcationNameCellEditor implements TableCellEditor
{
    private final ClassificationTableCellEditorInterface editor;

    ClassifcationNameCellEditor(List<ClassificationColumn> columns, ClassificationTableCellEditorInterface editor)
    {
        this.editor = editor;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {
        // This must run before the component is requested, so the component built for this row
        // offers the names current when editing starts. Names added later appear only in the next
        // editing session.
        editor.refreshDefaults();
        return editor.getTableCellEditorComponent(table, value, isSelected, row, column);
    }

    @Override
    public Object getCellEditorValue()
    {
        return editor.getCellEditorValue();
    }

    @Override
    public boolean isCellEditable(EventObject anEvent)
    {
        return editor.isCellEditable(anEvent);
    }

    @Override
    public boolean shouldSelectCell(EventObject anEvent)
    {
        return editor.shouldSelectCell(anEvent);
    }

    @Override
    public boolean stopCellEditing()
    {
        return editor.stopCellEditing();
    }

    @Override
    public void cancelCellEditing()
    {
        editor.cancelCellEditing();
    }

    @Override
    public void addCellEditorListener(CellEditorListener l)
    {
        // Listeners go to the wrapped editor because that editor's stop and cancel calls are the
        // ones that end the editing.
        editor.addCellEditorListener(l);
    }

    @Override
    public void removeCellEditorListener(CellEditorListener l)
    {
        editor.removeCellEditorListener(l);
    }
}
