/*
 * Keeps the comments of one viewpoint in a CommentSupport list and shows them as a single unnamed,
 * read-only column of Comment objects. Each mutator changes the list first and then fires a full
 * data-changed event so that attached tables redraw every row. The viewpoint index is only stored
 * and returned; none of the model's own methods read it.
 */
package com.renlerex.saf.plugins.presentationplugin.ui;

import com.renlerex.saf.plugins.presentationplugin.Comment;
import com.renlerex.saf.plugins.presentationplugin.CommentSupport;

import javax.swing.table.AbstractTableModel;

/**
 * Single-column table model for the comments of a viewpoint.
 */
final class CommentsTableModel extends AbstractTableModel
{
    private static final long serialVersionUID = 1L;
    /**
     * The field is final and package-visible, and getComments returns this same instance, so
     * changes made directly on it fire no table events.
     */
    final CommentSupport comments;
    private int viewpointIndex;
    
    CommentsTableModel()
    {
        comments = new CommentSupport();
    }
    
    @Override
    public int getColumnCount()
    {
        return 1;
    }
    
    @Override
    public String getColumnName(int columnIndex)
    {
        return "";
    }
    
    @Override
    public int getRowCount()
    {
        return comments.size();
    }
    
    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        // A row at or past the end yields null rather than an exception, but a negative row still
        // reaches comments.get.
        Comment cmt = (rowIndex < comments.size()) ? comments.get(rowIndex) : null;
        if (cmt != null)
            return cmt;
        return null;
    }
    
    @Override
    public Class<?> getColumnClass(int columnIndex)
    {
        return Object.class;
    }
    
    @Override
    public void setValueAt(Object aValue, int row, int column)
    {
        comments.set(row, (Comment) aValue);
        fireTableDataChanged();
    }
    
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        return false;
    }

    CommentSupport getComments()
    {
        return comments;
    }
    
    void setComments(CommentSupport comments)
    {
        // The contents are copied into the existing list rather than replacing it, so holders of
        // the field's reference keep seeing the current comments.
        this.comments.clear();
        this.comments.addAll(comments);
        fireTableDataChanged();
    }
    
    public void add(int rowIndex, Comment cmt)
    {
        // Inserts after the given row: rowIndex 2 places the comment at position 3, and rowIndex
        // -1 puts it first.
        comments.add(rowIndex+1, cmt);
        fireTableDataChanged();
    }
    
    public void removeRow(int rowIndex)
    {
        comments.remove(rowIndex);
        fireTableDataChanged();
    }
    
    public void clear()
    {
        comments.clear();
        fireTableDataChanged();
    }

    public int getViewpointIndex()
    {
        return viewpointIndex;
    }

    public void setViewpointIndex(int viewpointIndex)
    {
        this.viewpointIndex = viewpointIndex;
    }
}
