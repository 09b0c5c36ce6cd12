/*
 * A Swing tree table whose rows are nodes that wrap user objects. The constructor sets the look,
 * single selection and the expand/collapse listeners. For column 0, prepareRenderer swaps in a
 * custom tree cell renderer when the value is an IObjectTreeTableNode. The selection searches walk
 * the root depth-first, expand the match's parent path, select its row and scroll to it. The
 * collectors start from each selected row and descend, skipping anything already gathered, while
 * expandAll handles children before their parent.
 */
package com.renlerex.sae.ui;

import com.renlerex.sae.redox.ItemFilter;
import com.renlerex.sae.util.Utils;
import com.renlerex.saf.core.ui.Theme;

import java.awt.Color;
import java.awt.Component;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;

import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTree;
import org.jdesktop.swingx.JXTreeTable;
import org.jdesktop.swingx.decorator.Highlighter;
import org.jdesktop.swingx.treetable.AbstractMutableTreeTableNode;
import org.jdesktop.swingx.treetable.DefaultTreeTableModel;
import org.jdesktop.swingx.treetable.TreeTableModel;
import org.jdesktop.swingx.treetable.TreeTableNode;

/**
 * A JXTreeTable that displays user objects in a table/tree cell.
 */
public class IObjectTreeTable 
	extends JXTreeTable 
{
	private static final long serialVersionUID = 1L;
	
	public static final int ICON_COLUMN_WIDTH = 21;

	/**
	 * When non-null, prepareRenderer installs this on the rendering tree for column-0 cells whose
	 * value is an IObjectTreeTableNode; null leaves the tree's current renderer in place.
	 */
	protected ObjectTreeCellRenderer objectTreeCellRenderer = null;


	public IObjectTreeTable() 
	{
	    this.setGridColor(Color.lightGray);
		this.setRowMargin(0);
		this.setRowHeight(Theme.getTableRowHeight());
		this.setColumnMargin(1);
		this.setOpaque(false);
		this.setRolloverEnabled(false);

		// The setForeground override below pushes each new foreground colour into this
		// highlighter.
		this.addHighlighter(new AlternateColorHighlighter());
		
		this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.setShowHorizontalLines(false);
        this.setShowVerticalLines(true);
	    this.getTableHeader().setReorderingAllowed(false);

		this.addKeyListener(new ExpansionKeyListener());
	    this.addMouseListener(new ExpansionMouseListener());
	}
	
    @Override
    public void setForeground(Color fg)
    {
        super.setForeground(fg);
        // Passes the new foreground to every installed highlighter, so the row shading added in
        // the constructor keeps its text colour in step with the table.
        for (Highlighter h : getHighlighters())
        {
            AlternateColorHighlighter.setForeground(h, fg);
        }
    }
    
	public IObjectTreeTable(IObjectTreeTableModel model)
	{
	    // Calls the default constructor first, so styling and listeners are in place before the
	    // model is set.
	    this();
	    this.setTreeTableModel(model);
	}

	public void setCellRenderer(TreeCellRenderer renderer) 
	{
		super.setTreeCellRenderer(renderer);
	}

	public ObjectTreeCellRenderer getObjectTreeCellRenderer() 
	{
		return objectTreeCellRenderer;
	}

	public void setObjectTreeCellRenderer(ObjectTreeCellRenderer itemTreeCellRenderer) 
	{
		this.objectTreeCellRenderer = itemTreeCellRenderer;

	}

	@Override
	public synchronized Component prepareRenderer(TableCellRenderer tableCellRenderer, int row, int column) 
	{
		if (column == 0 ) 
		{
			// This code treats column 0 as the hierarchical column, whose renderer is the JXTree;
			// any other renderer type there would fail this cast.
			JXTree tree = (JXTree)tableCellRenderer;

			Object value = this.getValueAt(row, column);
			if (value instanceof IObjectTreeTableNode) 
			{
				if (objectTreeCellRenderer != null) 
				{
					// Nothing resets this afterwards, so the renderer stays on the tree for later
					// rows as well.
					tree.setCellRenderer(objectTreeCellRenderer);
				}	
			}
		}

		return super.prepareRenderer(tableCellRenderer, row, column);
	}

	/**
	 * Matches user objects by identity (==), not equals, so only the very same instance is found.
	 * The first match in depth-first order, children before parents, wins. Returns false if the
	 * model is not a DefaultTreeTableModel, the root is not an IObjectTreeTableNode, or nothing
	 * matches.
	 */
	public boolean selectAndScrollToUserObject(Object object) 
	{
		TreeTableModel treeTableModel = this.getTreeTableModel();

		if (treeTableModel instanceof DefaultTreeTableModel) 
		{
		    if (treeTableModel.getRoot() instanceof IObjectTreeTableNode) 
		    {
			    DefaultTreeTableModel dtm = (DefaultTreeTableModel)treeTableModel;
	
			    IObjectTreeTableNode node = (IObjectTreeTableNode)treeTableModel.getRoot();
			    Enumeration<TreeNode> enu = node.depthFirstEnumeration();
	
			    while (enu.hasMoreElements()) 
			    {
			        TreeNode element = enu.nextElement();
			        if (element instanceof AbstractMutableTreeTableNode) 
			        {
			            AbstractMutableTreeTableNode abstractTreeTableNode = (AbstractMutableTreeTableNode)element;
			            Object userObject = abstractTreeTableNode.getUserObject();
	
			            if (userObject == object) 
			            {
			                ListSelectionModel selectionModel = this.getSelectionModel();
	
			                TreePath treePath = new TreePath(dtm.getPathToRoot(abstractTreeTableNode));
	
			                // Expand to the path (e.g. issue selected)
			                this.expandPath(treePath.getParentPath());
	
			                // The row is looked up only after the parent is expanded, because a
			                // path under a collapsed parent has no row and getRowForPath gives -1.
			                int row = this.getRowForPath(treePath);
			                selectionModel.setSelectionInterval(row, row);
	
			                this.scrollPathToVisible(treePath);
			                return true;
	                    }
			        }
	            }
	        }
		}

		return false;	    
	}

	/**
	 * Runs the same search as the identity overload, but selects the first node in depth-first
	 * order that nodeFilter accepts.
	 */
	public boolean selectAndScrollToUserObject(ItemFilter<AbstractMutableTreeTableNode> nodeFilter) 
	{
		TreeTableModel treeTableModel = this.getTreeTableModel();

		if (treeTableModel instanceof DefaultTreeTableModel) 
		{
		    if (treeTableModel.getRoot() instanceof IObjectTreeTableNode) 
		    {
			    DefaultTreeTableModel dtm = (DefaultTreeTableModel)treeTableModel;
	
			    IObjectTreeTableNode node = (IObjectTreeTableNode)treeTableModel.getRoot();
			    Enumeration<TreeNode> enu = node.depthFirstEnumeration();
	
			    while (enu.hasMoreElements()) 
			    {
			        TreeNode element = enu.nextElement();
			        if (element instanceof AbstractMutableTreeTableNode) 
			        {
			            AbstractMutableTreeTableNode abstractTreeTableNode = (AbstractMutableTreeTableNode)element;
			            
	
			            if (nodeFilter.accept(abstractTreeTableNode)) 
			            {
			                ListSelectionModel selectionModel = this.getSelectionModel();
	
			                TreePath treePath = new TreePath(dtm.getPathToRoot(abstractTreeTableNode));
	
			                // Expand to the path (e.g. issue selected)
			                this.expandPath(treePath.getParentPath());
	
			                int row = this.getRowForPath(treePath);
			                selectionModel.setSelectionInterval(row, row);
	
			                this.scrollPathToVisible(treePath);
			                return true;
	                    }
			        }
	            }
	        }
		}
		return false;
	}

    public void hideHeader()
    {
        this.setTableHeader(null);
    }

	protected void getUserObjects(IObjectTreeTableNode node, Collection objects, boolean leavesOnly, Class clazz)
	{
	    // Delegates with recurseChildren set to true, so the whole subtree is always walked.
	    this.getUserObjects(node, objects, leavesOnly, clazz, true);
	}

	public Object getUserObjectAtPoint(Point point)
	{
		// rowAtPoint gives -1 outside every row. Only column 0 is read, because there the model
		// hands back the node itself.
		int row = this.rowAtPoint(point);
		if (row != -1)
		{
			Object value = this.getValueAt(row, 0);
			if (value instanceof IObjectTreeTableNode)
			{
				IObjectTreeTableNode node = (IObjectTreeTableNode)value;
				return node.getUserObject();
			}
		}
		return null;
	}

	public Object getUserObjectAtMouseCursor()
	{
		Point point = MouseInfo.getPointerInfo().getLocation();
		// Converts the pointer's screen position, in place, into this table's coordinates before
		// hit-testing.
		SwingUtilities.convertPointFromScreen(point, this);

		return this.getUserObjectAtPoint(point);
	}

	/**
	 * Adds the node's user object when it is an instance of clazz and, if leavesOnly is set, the
	 * node is a leaf. If the object is already in objects, the node and its whole subtree are
	 * skipped. For example, selecting a parent row and its child row adds the child's object
	 * during the parent visit; the child row is then not walked again.
	 */
	protected void getUserObjects(IObjectTreeTableNode node, Collection objects, boolean leavesOnly, Class clazz, boolean recurseChildren)
	{
		Object object = node.getUserObject();
		if (!objects.contains(object))
		{
			// This condition reduces to "not leavesOnly, or the node is a leaf".
			if (((!leavesOnly) || (leavesOnly && node.isLeaf())) &&
				clazz.isInstance(object))
			{
				objects.add(object);
			}

			if (recurseChildren) {
				for (int i = 0; i < node.getChildCount(); i++)
				{
					this.getUserObjects((IObjectTreeTableNode)node.getChildAt(i), objects, leavesOnly, clazz);
				}
			}
		}
	}

	/**
	 * Returns all selected (filtered) user objects in the node set.
	 */
	public Collection getSelectedUserObjects(boolean leavesOnly) 
	{
		return this.getSelectedUserObjects(leavesOnly, Object.class, true);
	}

	public Collection getSelectedUserObjects(boolean leavesOnly, Class clazz)
	{
		return this.getSelectedUserObjects(leavesOnly, clazz, true);
	}

	public Collection getSelectedUserObjects(boolean leavesOnly, Class clazz, boolean recurseChildren)
	{
		int[] rows = this.getSelectedRows();
		// With no selected rows this returns the immutable Collections.EMPTY_SET, and adding to it
		// throws UnsupportedOperationException. Otherwise it returns a fresh HashSet, so
		// duplicates collapse.
		Collection selection = rows.length == 0 ? Collections.EMPTY_SET : new HashSet();

		for (int i = 0; i < rows.length; i++)
		{
			// The cast holds because IObjectTreeTableModel.getValueAt returns the node for every
			// column.
			IObjectTreeTableNode node = (IObjectTreeTableNode)this.getValueAt(rows[i], 0);
			this.getUserObjects(node, selection, leavesOnly, clazz, recurseChildren);
		}

		return selection;
	}

	
	/**
	 * Works like getSelectedUserObjects, but collects the nodes themselves, and clazz is tested
	 * against the node rather than its user object.
	 */
	public Collection<IObjectTreeTableNode> getSelectedNodes(boolean leavesOnly, Class<?> clazz, boolean recurseChildren)
	{
		int[] rows = this.getSelectedRows();
		Collection<IObjectTreeTableNode> selection = rows.length == 0 ? Collections.EMPTY_SET : new HashSet<IObjectTreeTableNode>();
	
		for (int i = 0; i < rows.length; i++)
		{
			IObjectTreeTableNode node = (IObjectTreeTableNode)this.getValueAt(rows[i], 0);
			this.getNodes(node, selection, leavesOnly, clazz, recurseChildren);
		}
	
		return selection;
	}
	
	private void getNodes(IObjectTreeTableNode node, Collection nodes, boolean leavesOnly, Class clazz, boolean recurseChildren)
	{
		// A node already collected is skipped together with its subtree, so overlapping selections
		// are walked only once.
		if (!nodes.contains(node))
		{
			if (((!leavesOnly) || (leavesOnly && node.isLeaf())) &&
				clazz.isInstance(node))
			{
				nodes.add(node);
			}
	
			if (recurseChildren) {
				for (int i = 0; i < node.getChildCount(); i++)
				{
					this.getNodes((IObjectTreeTableNode)node.getChildAt(i), nodes, leavesOnly, clazz, recurseChildren);
				}
			}
		}
	}

    private class ExpansionMouseListener 
        extends MouseAdapter
    {
        @Override
        public void mouseClicked(MouseEvent e) {
            // Any even click count (2, 4, ...) toggles the row under the pointer. Clicks off the
            // tree give a null path and are ignored.
            if(e.getClickCount() % 2 == 0) 
            {
                TreePath path = getPathForLocation(e.getX(), e.getY());
                if( path != null ) {
                    int row = IObjectTreeTable.this.getRowForPath(path);
                    if( row >= 0 ) {
                        if( isExpanded(row) )
                            collapseRow(row);
                        else
                            expandRow(row);
                        IObjectTreeTable.this.repaint();
                    }
                }
            }
        }
    }

    @Override
    public void expandRow(int row) 
    {
        super.expandRow(row);

        // The default renderer sometimes does not repaint the +/- expansion button in Mac :(
        if (Utils.isMac) {
            repaint();
        }
    }

    @Override
    public void collapseRow(int row) 
    {
        super.collapseRow(row);

        // The default renderer sometimes does not repaint the +/- expansion button in Mac :(
        if (Utils.isMac) {
            repaint();
        }
    }

    /**
     * Recursive: every child path is handled before its parent is expanded or collapsed. Only
     * TreeTableNode components are descended, and a null path returns at once.
     */
    public void expandAll(TreePath parent, boolean expand) 
    {
        if (parent == null) {
            return;
        }
        // Traverse children
        Object lastPathComponent = parent.getLastPathComponent();
        if (lastPathComponent instanceof TreeTableNode) 
        {
            TreeTableNode node = (TreeTableNode) lastPathComponent;
            Enumeration<? extends TreeTableNode> enumeration = node.children();
            while (enumeration.hasMoreElements()) {
                TreeTableNode n = enumeration.nextElement();
                ExpandPath path = new ExpandPath(parent, n);
                expandAll(path, expand);
            }
        }
        // Expansion or collapse must be done bottom-up
        if (expand) {
            expandPath(parent);
        } else {
            collapsePath(parent);
        }
    }

    /**
     * This subclass exists only to reach TreePath's protected constructor, which builds a path
     * from a parent path plus one more component.
     */
    private static final class ExpandPath extends TreePath 
    {
        private static final long serialVersionUID = 1L;

        public ExpandPath(TreePath parent, Object lastPathComponent) {
            super(parent, lastPathComponent);
        }
    }

    /**
     * Expands or collapses the row's entire subtree through expandAll. Unlike expandRow(int), it
     * does nothing when the column-0 value is not a TreeTableNode.
     */
    public void expandRow(int row, boolean expandState) 
    {
        Object valueAt = getValueAt(row, 0);
        
        if( valueAt instanceof TreeTableNode ) 
        {
            expandAll(getPathForRow(row), expandState); 

            // The default renderer sometimes does not repaint the +/- expansion button in Mac :(
            if (Utils.isMac) {
                repaint();
            }
        }
    }

	/**
	 * Right arrow expands the selected row, and Ctrl+Right expands its whole subtree. Left arrow
	 * collapses it, and Ctrl+Left collapses its whole subtree. Without a selection getSelectedRow
	 * gives -1 and nothing happens.
	 */
	private class ExpansionKeyListener 
	    extends KeyAdapter 
	{
		@Override
		public void keyPressed(KeyEvent event)
		{
			// Arrow keys
			if (event.getKeyCode() == KeyEvent.VK_RIGHT)
			{
				int row = IObjectTreeTable.this.getSelectedRow();
				if (row >= 0)
				{
				    if (event.isControlDown()) {
				        IObjectTreeTable.this.expandRow(row, true);
				    } else {
				        IObjectTreeTable.this.expandRow(row);
				    }
				    
				}	
			}
			else
			if (event.getKeyCode() == KeyEvent.VK_LEFT)
			{
				int row = IObjectTreeTable.this.getSelectedRow();
				if (row >= 0)
				{
	                if (event.isControlDown()) {
	                    IObjectTreeTable.this.expandRow(row, false);
	                } else {
	                    IObjectTreeTable.this.collapseRow(row);
	                }
				}	
			}
		}
	}

	@Override
	public void valueChanged(ListSelectionEvent event)
	{
		// Focus the control when cursor is hovering the tree. This makes the event area easier to hit.
	    if (isShowing())
	    {
			Point mouseLocation = MouseInfo.getPointerInfo().getLocation();
			Point locationOnScreen = getLocationOnScreen();
			// Builds the screen bounds from getLocationOnScreen, which throws
			// IllegalComponentStateException unless the component is showing; the isShowing guard
			// prevents that.
			Rectangle rectangle = new Rectangle(locationOnScreen.x, locationOnScreen.y, getWidth(), getHeight());

			if (rectangle.contains(mouseLocation))
			{
			    requestFocus();
			}
	    }

		super.valueChanged(event);
	}
	
	public IObjectTreeTableNode getRoot() 
	{
	    // Casts the root without the instanceof check the selection searches make, so the model
	    // root must be an IObjectTreeTableNode.
	    IObjectTreeTableNode root = (IObjectTreeTableNode)this.getTreeTableModel().getRoot();
	    return root;
	}

    /**
	 * Sets the column width. Column width can be fixed or a preferred value.
	 */
	public void setColumnWidth(int columnIndex, int columnWidth, boolean fixedWidth)
    {
        TableColumnModel columnModel = this.getColumnModel();

        if (columnModel != null)
        {
            TableColumn column = columnModel.getColumn(columnIndex);
            if (column != null)
            {
                column.setPreferredWidth(columnWidth);
                column.setWidth(columnWidth);

                if (fixedWidth)
                {
                    // Pinning both the minimum and maximum to columnWidth, together with disabling
                    // resizing, keeps the column at exactly that width.
                    column.setMinWidth(columnWidth);
                    column.setMaxWidth(columnWidth);
                    column.setResizable(false);
                }
            }
        }
    }

    @Override
    public boolean getAutoCreateColumnsFromModel()
    {
        // Check that we have some model, because this can be called before setModel,
        // which would otherwise cause columns to be created from a missing model
        return super.getAutoCreateColumnsFromModel() && getModel() != null && getColumnCount() == 0;
    }

}
