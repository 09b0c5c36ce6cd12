package com.renlerex.saf.plugins.selectionplugin.ui;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.Hyperlink;
import com.renlerex.sae.redox.HyperlinkFilter;
import com.renlerex.sae.redox.Item;
import com.renlerex.sae.ui.IObjectTreeTable;
import com.renlerex.sae.ui.IObjectTreeTableModel;
import com.renlerex.sae.ui.IObjectTreeTableNode;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.plugins.componentviewerplugin.ComponentViewerPlugin;
import com.renlerex.saf.plugins.hyperlinkplugin.ui.HyperlinkTableCellRenderer;
import com.renlerex.saf.plugins.selectionplugin.SelectionPlugin;
import com.renlerex.sai.pmi.IObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;

/**
 * Abstract super-class for all hierarchical trees. Contains their root and updating logic.
 */
public abstract class HierarchyTree
    extends IObjectTreeTable
{

  private static final long serialVersionUID = 1L;

  protected IObjectTreeTableNode root;

  /**
   * The class of the model. Needed for setting the renderer.
   */
  private class HierarchyTreeTableModel
      extends IObjectTreeTableModel
  {
    /**
     * Constructor of the model.
     */
    HierarchyTreeTableModel()
    {
      // Two columns: the node column and the hyperlink column. The identifiers stay empty because
      // the table header is removed below.
      List<String> identifiers = Arrays.asList("", "");
      setColumnIdentifiers(identifiers);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.jdesktop.swingx.treetable.AbstractTreeTableModel#getColumnClass(int)
     */
    @Override
    public Class<?> getColumnClass(int column)
    {
      // Column 1 reports Hyperlink, so the table picks the renderer registered for Hyperlink.class
      // in the constructor. Column 0 keeps the tree column class.
      return column == 0 ? super.getColumnClass(column) : Hyperlink.class;
    }
  }

  /**
   * The components used for filtering.
   */
  protected Collection components = Collections.EMPTY_SET;

  /**
   * Is this a selection or a model tree?
   */
  protected final boolean selection;

  /**
   * The root node name.
   */
  private String rootNodeName;

  /**
   * This listener is notified of changes in the selection.
   */
  private final ListSelectionListener listSelectionListener;

  /**
   * Constructor of the HierarchyTree.
   * 
   * @param selection Is this a selection or a model tree?
   * @param listSelectionListener The listener that is notified of changes.
   */
  protected HierarchyTree(boolean selection,
                          ListSelectionListener listSelectionListener)
  {
    // Initializing the model of the tree
    this.selection = selection;

    this.rootNodeName = selection
        ? SelectionPlugin.getInstance().getResources().getString("ContainmentTree.NoSelection")
        : SelectionPlugin.getInstance().getResources().getString("ContainmentTree.NoModel");

    this.listSelectionListener = listSelectionListener;

    com.renlerex.saf.plugins.selectionplugin.ui.HierarchyTree.HierarchyTreeTableModel model =
        new HierarchyTreeTableModel();

    // Second column renders hyperlinks
    setDefaultRenderer(Hyperlink.class, new HyperlinkTableCellRenderer());

    // Starting to adapt the tree to its task
    // A node column and a column showing the hyperlinks of the element
    setTreeTableModel(model);

    // No table header
    setTableHeader(null);

    // Second column can be kept quite narrow
    TableColumn column = getColumn(1);
    // getColumn(1) only works after setTreeTableModel, since the model supplies the second column.
    // Caps the hyperlink column at 20 pixels.
    column.setMaxWidth(20);

    // Allow selecting multiple elements
    setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    // The tree listens to its own selection model. JTable has already registered it, so it is
    // removed first to keep a single registration. valueChanged below forwards settled changes to
    // the listener given to the constructor.
    getSelectionModel().removeListSelectionListener(this);
    getSelectionModel().addListSelectionListener(this);

    // Making it look nice: no grid, root visible and so on
    setRootVisible(true);
    setShowGrid(false);
    setRowMargin(0);
    getColumnModel().setColumnMargin(0);

  }

  /**
   * Provides the root node name
   * 
   * @return root node name.
   */
  protected String getRootNodeName()
  {
    return rootNodeName;
  }

  /**
   * Changes the root node name.
   * 
   * @param rootNodeName New name for root node.
   */
  public void setRootNodeName(String rootNodeName)
  {
    this.rootNodeName = rootNodeName;
  }

  /**
   * Changes the root node in the tree's model.
   * 
   * @param root New root node.
   */
  protected void setRoot(IObjectTreeTableNode root)
  {
    ((IObjectTreeTableModel) this.getTreeTableModel()).setRoot(root);
    // The field is kept in step with the model's root because setComponents filters through it. A
    // subclass must call this before setComponents is used.
    this.root = root;
  }

  /**
   * Provides the collection of selected values. Only the selected entities are included.
   * 
   * @return The values.
   */
  public Collection<Item> getSelectedNodeValues()
  {
    // Rows whose user object is not an Entity are skipped, so the result can be shorter than the
    // selection. No selection gives an empty list.
    int[] rows = this.getSelectedRows();
    ArrayList<Item> nodes = new ArrayList<Item>(rows.length);

    for (int i = 0; i < rows.length; ++i) {
      IObjectTreeTableNode node = (IObjectTreeTableNode) this.getValueAt(rows[i], 0);
      Object userObject = node.getUserObject();
      if (userObject instanceof Entity) {
        Entity item = (Entity) userObject;
        nodes.add(item);
      }
    }

    return nodes;
  }

  /**
   * @return A collection of hyperlinks that are current for the selected nodes.
   */
  abstract Collection<Hyperlink> getCurrentHyperlinks();

  /**
   * @return A collection of hyperlink filters for the selected nodes.
   */
  abstract Collection<HyperlinkFilter<Item>> getSelectedFilters();

  /**
   * Sets the collection of components contained in this tree. Updates the visible contents of the
   * tree.
   * 
   * @param components The components shown in this tree.
   */
  public void setComponents(Collection components)
  {
    // Storing the collection of components this tree will contain
    this.components = components;

    // The components field is replaced at once, but the tree is refiltered later on the event
    // thread.
    Ui.runInEventQueue(new Runnable()
    {

      @Override
      public void run()
      {
        // Locks the passed collection, the object the node classes lock when they read the
        // components field to rebuild their children.
        synchronized (components) {
          root.applyFilter(null, (IObjectTreeTableModel) getTreeTableModel());
          // The root row shows only while the tree has no children, so its name stands in for the
          // missing contents.
          setRootVisible(root.getChildCount() == 0);
        }
      }
    });
  }

  /*
   * (non-Javadoc)
   * 
   * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
   */
  @Override
  public void valueChanged(ListSelectionEvent e)
  {
    super.valueChanged(e);

    // Events are ignored while the tree is hidden or while a selection is still being adjusted. In
    // those cases the listener is not notified either.
    if (this.isShowing() && !e.getValueIsAdjusting()) {
      // getSelectedRow gives the first selected row or -1. With several rows selected, only that
      // first one is shown in the component viewer.
      int row = this.getSelectedRow();
      if (row >= 0 && row < this.getRowCount()) {
        IObjectTreeTableNode treeNode = (IObjectTreeTableNode) this.getValueAt(row, 0);
        if (treeNode != null && treeNode.getUserObject() instanceof IObject) {
          ComponentViewerPlugin.getInstance().viewComponent((IObject) treeNode.getUserObject());
        }
      }

      // Forwarding the fact that the selection has changed to the listener
      listSelectionListener.valueChanged(e);
    }
  }
}
