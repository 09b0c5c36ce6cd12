/*
 * A DefaultTreeTableModel whose cells are all read-only and whose getValueAt returns the node
 * itself for every column; IObjectTreeTable relies on this when it casts column-0 values to nodes.
 * getModelSupport exposes the protected support object used for firing tree events.
 */
package com.renlerex.sae.ui;

import org.jdesktop.swingx.tree.TreeModelSupport;
import org.jdesktop.swingx.treetable.DefaultTreeTableModel;
import org.jdesktop.swingx.treetable.TreeTableModel;
import org.jdesktop.swingx.treetable.TreeTableNode;

public class IObjectTreeTableModel 
    extends DefaultTreeTableModel
{

    protected static final Class TREE_COLUMN_CLASS = TreeTableModel.class;
    
    public IObjectTreeTableModel()
    {
    	super();
    }

    public IObjectTreeTableModel(TreeTableNode root)
    {
    	super(root);
    }

    public TreeModelSupport getModelSupport()
    {
	return modelSupport;
    }

    public Object getValueAt(Object node, int column)
    {
        return node;
    }

    public boolean isCellEditable(Object node, int column)
    {
    	return false;
    }
}
