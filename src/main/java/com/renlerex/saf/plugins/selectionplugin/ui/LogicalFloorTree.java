/*
 * Builds a selection tree of logical floors. The root lists the storey of each leading floor from
 * the locations searcher. Each storey lists the product classes related to it through the
 * federated-floors relation, and each class lists those products as leaves. The components
 * collection, set through setComponents, narrows all three levels when it is non-null and
 * non-empty, and the getChildren methods of the nodes read this shared field each time they run.
 * setComponents first walks the products inside a worker with a progress monitor, and only then
 * hands the collection to the parent tree. Selected rows can be turned into hyperlinks through the
 * hyperlink plugin.
 */
package com.renlerex.saf.plugins.selectionplugin.ui;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.Hyperlink;
import com.renlerex.sae.redox.HyperlinkFilter;
import com.renlerex.sae.redox.Item;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SBuildingStorey;
import com.renlerex.sae.renlerex.construction.SProduct;
import com.renlerex.sae.renlerex.construction.ui.ItemTreeCellRenderer;
import com.renlerex.sae.ui.IObjectTreeTableLeafNode;
import com.renlerex.sae.ui.IObjectTreeTableNode;
import com.renlerex.sae.ui.SwingWorker;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.plugins.hyperlinkplugin.HyperlinkPlugin;
import com.renlerex.saf.plugins.locationsplugin.LocationsPlugin;
import com.renlerex.saf.plugins.locationsplugin.logicalfloorsearcher.LeadingFloor;
import com.renlerex.saf.plugins.selectionplugin.SelectionPlugin;
import com.renlerex.saf.plugins.userdefinedrelationsplugin.UserDefinedRelations;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;

import javax.swing.JTree;
import javax.swing.ProgressMonitor;
import javax.swing.event.ListSelectionListener;

public class LogicalFloorTree
    extends HierarchyTree
{
  private static final long serialVersionUID = 1L;
  /**
   * Non-null only while a component walk runs. construct clears it in its finally block, and
   * showProgressMonitor starts no new walk while it is set.
   */
  private SwingWorker worker;
  /**
   * Shared filter read by every node's getChildren; null or empty means no filtering at any level.
   */
  private Collection components;

  private ItemTreeCellRenderer renderer = new ItemTreeCellRenderer()
  {
    private static final long serialVersionUID = 1L;

    public Component getTreeCellRendererComponent(
        JTree tree,
        Object value,
        boolean selected,
        boolean expanded,
        boolean leaf,
        int row,
        boolean hasFocus)
    {
      // Class nodes hold a Class object, so the row value is swapped for the localized class name
      // before the standard item rendering runs; other values pass through unchanged.
      if (value instanceof ClassNode) {
        value = SEntity.getLocalizedClassName((Class<? extends SEntity>) ((ClassNode) value).getUserObject());
      }
      return super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
    }
  };

  /**
   * The root of the floor tree.
   */
  private class RootNode
      extends IObjectTreeTableNode
  {
    public RootNode()
    {
      super("");
    }

    protected IObjectTreeTableNode create(Object item)
    {
      StoreyNode node = new StoreyNode((SBuildingStorey) item);
      return node;
    }

    protected Collection getChildren()
    {
      // Storeys start in the order in which the searcher returns the leading floors.
      List<LeadingFloor> floors = LocationsPlugin.getInstance().getLogicalFloorSearcher()
          .getLeadingFloors();
      ArrayList<SBuildingStorey> storeys = new ArrayList<SBuildingStorey>(floors.size());
      for (LeadingFloor leadingFloor : floors) {
        storeys.add(leadingFloor.getFloor());
      }

      if (components != null && !components.isEmpty()) {
        HashSet<SBuildingStorey> selectedStoreys = new HashSet<SBuildingStorey>();
        Iterator iter = components.iterator();
        while (iter.hasNext()) {
          Object o = iter.next();
          if (o instanceof SProduct) {
            SProduct product = (SProduct) o;
            // Gathers into one set the storeys that each selected product reaches through the
            // federated-floors relation, with direction flag false and depth 1; entries that are
            // not products add nothing.
            product.getRelated(
                UserDefinedRelations.FederatedFloors,
                false,
                SBuildingStorey.class,
                1,
                selectedStoreys);
          }
        }
        // Drops every leading storey that no selected product points to; if none is reached, the
        // root has no children.
        storeys.retainAll(selectedStoreys);
      }
      return storeys;
    }

    protected Comparator getComparator()
    {
      // Reports every pair of storeys as equal, so comparison places no storey ahead of another.
      Comparator<SBuildingStorey> nonOrdering = new Comparator<SBuildingStorey>()
      {
        public int compare(SBuildingStorey o1, SBuildingStorey o2)
        {
          return 0;
        }
      };
      return nonOrdering;
    }

  }

  /**
   * Building storey node of the floor tree.
   */
  private class StoreyNode
      extends IObjectTreeTableNode
  {
    public StoreyNode(SBuildingStorey storey)
    {
      super(storey);
    }

    protected IObjectTreeTableNode create(Object item)
    {
      // The storey is passed down so the class node can query that storey's relation again for its
      // own leaves.
      return new ClassNode((Class<? extends SProduct>) item, (SEntity) getUserObject());
    }

    @SuppressWarnings("unchecked")
    protected Collection getChildren()
    {
      SBuildingStorey storey = (SBuildingStorey) getUserObject();
      SortedSet<SProduct> related = storey.getRelated(UserDefinedRelations.FederatedFloors, true,
          SProduct.class);
      // A set of runtime classes, so ten products of one class on a storey yield a single class
      // node.
      HashSet<Class<?>> classes = new HashSet<Class<?>>();
      for (SProduct item : related) {
        // A null or empty collection keeps every class. Otherwise a class appears only if one of its
        // products is in the collection.
        if (components == null || components.isEmpty() || components.contains(item)) {
          classes.add(item.getClass());
        }
      }
      return classes;
    }
  }

  /**
   * Class node of the floor tree.
   */
  private class ClassNode
      extends IObjectTreeTableNode
  {
    private final SEntity relationParent;

    public ClassNode(Class<? extends SEntity> clazz, SEntity parent)
    {
      super(clazz);
      relationParent = parent;
    }

    protected IObjectTreeTableNode create(Object item)
    {
      return new IObjectTreeTableLeafNode(item);
    }

    @SuppressWarnings("unchecked")
    protected Collection getChildren()
    {
      SortedSet<? extends SEntity> related = relationParent.getRelated(
          UserDefinedRelations.FederatedFloors,
          true,
          (Class<SEntity>) getUserObject());
      if (components != null && !components.isEmpty()) {
        // Narrows the leaves to products in the components, matching the test the storey node used
        // to decide whether this class appears at all.
        related.retainAll(components);
      }
      return related;
    }
  }

  protected LogicalFloorTree(boolean selection, ListSelectionListener listSelectionListener)
  {
    super(selection, listSelectionListener);
    setRoot(new RootNode());
    setObjectTreeCellRenderer(renderer);
  }

  /* package */Collection<Hyperlink> getCurrentHyperlinks()
  {
    HashSet<Hyperlink> links = new HashSet<Hyperlink>();
    int[] rows = getSelectedRows();
    HyperlinkPlugin hp = HyperlinkPlugin.getInstance();

    for (int i = 0; i < rows.length; i++) {
      // Reads the node from column 0 of each selected row. Only user objects that are an Entity
      // add links, so class rows, which hold a Class, add none, and the shared set drops links
      // reached from more than one row.
      IObjectTreeTableNode node = (IObjectTreeTableNode) getValueAt(rows[i], 0);
      Object userObject = node.getUserObject();
      if (userObject instanceof Entity) {
        Entity entity = (Entity) userObject;
        hp.collectHyperlinks(entity, links);
      }
    }
    return links;
  }

  /* package */Collection<HyperlinkFilter<Item>> getSelectedFilters()
  {
    HashSet<HyperlinkFilter<Item>> filters = new HashSet<HyperlinkFilter<Item>>();
    // Answers the same single fixed filter whatever rows are selected.
    filters.add(HyperlinkFilter.FixedFilter.INSTANCE);
    return filters;
  }

  @Override
  public void setComponents(Collection components)
  {
    showProgressMonitor(components);
  }

  private void showProgressMonitor(final Collection components)
  {
    // The field is updated even when a walk is already running, so nodes built later see the
    // newest collection; no second worker is started.
    this.components = components;
    if (worker != null) {
      return;
    }

    if (worker == null) {
      worker = new SwingWorker("SwitchingAmongHierarchies") {
        public Object construct()
        {
          ProgressMonitor monitor = null;
          try {
            int progress = 0;
            final String progressText = SelectionPlugin.getInstance().getString("SwitchingAmongHierarchies.SwitchingBetweenHierarchies");
            int size = components.size();
            // Sets how many products pass between progress steps. For 1000 components the
            // increment is 10, giving 100 steps, and for fewer than 200 it is 1.
            final int increment = Math.max(1, size / 100);
            monitor = new ProgressMonitor(Application.getApplication().getFrame(), progressText, "", 0, 100);
            int i = 0;
            for (Object c : components) {
              if (c instanceof SProduct) {
                SProduct sProduct = (SProduct) c;
                // The results of these relation queries are discarded. Storeys are queried in both
                // directions, other products only with the flag false.
                sProduct.getRelated(UserDefinedRelations.FederatedFloors, false);
                if (sProduct instanceof SBuildingStorey) {
                  sProduct.getRelated(UserDefinedRelations.FederatedFloors, true);
                }
                if (i++ % increment == 0) {
                  monitor.setProgress(progress++);
                }
              }
            }
          } catch (Exception e) {
            // A failure is printed and ends the walk early; the finally block still closes the
            // monitor and clears the worker.
            e.printStackTrace();
          } finally {
            if (monitor != null) {
              monitor.close();
            }
            worker = null;
          }
          // Runs after the finally block, so the parent tree receives the collection even after a
          // failed walk.
          LogicalFloorTree.super.setComponents(components);
          return null;
        }
      };
      worker.start();
    }
  }
}
