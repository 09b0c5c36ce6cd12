package com.renlerex.saf.plugins.selectionplugin.ui;

import com.renlerex.sae.geometry.GEntity;
import com.renlerex.sae.geometry.Layer;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.Groups;
import com.renlerex.sae.redox.Hyperlink;
import com.renlerex.sae.redox.HyperlinkFilter;
import com.renlerex.sae.redox.Item;
import com.renlerex.sae.renlerex.SDecomposes;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.ui.ItemTreeCellRenderer;
import com.renlerex.sae.ui.IObjectTreeTableNode;
import com.renlerex.saf.plugins.componentviewerplugin.ui.IdentificationType;
import com.renlerex.saf.plugins.hyperlinkplugin.ClassAndIdentityFilter;
import com.renlerex.saf.plugins.hyperlinkplugin.HyperlinkPlugin;
import com.renlerex.saf.plugins.selectionplugin.SelectionPlugin;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.SortedSet;

import javax.swing.JTree;
import javax.swing.event.ListSelectionListener;

import org.jdesktop.swingx.treetable.MutableTreeTableNode;

/**
 * Tree showing the selected model components with their layers.
 * <p>
 * Layer-hierarchy:
 * 
 * <pre>
 *  root              selected components with layer as root
 *    layer           a specific layer
 *      symbol class  the class of an item contained in that layer
 *        component     the specific item
 * </pre>
 */
public class LayerTree
    extends HierarchyTree
{
  private static final long serialVersionUID = 1L;

  /**
   * An explicit Layer instance for "no layer"s.
   */
  private final Layer NO_LAYER = new Layer();

  /**
   * The string to use when there is no layer for a component. Retrieved from properties on
   * construction.
   */
  private final String NO_LAYER_STRING;

  /**
   * Constructor of the LayerTree.
   * 
   * @param selection Is this a selection or a model tree?
   * @param listSelectionListener The listener listening to changes in the selection.
   */
  public LayerTree(boolean selection,
                   ListSelectionListener listSelectionListener)
  {
    super(selection, listSelectionListener);

    // The instance initializers for NO_LAYER, renderer and layerComparator have run once super
    // returns, so renderer is already set when it is installed below. The root name set here
    // replaces the one chosen by the superclass.
    ResourceBundle res = SelectionPlugin.getInstance().getResources();
    String noSelectionString = res.getString("ClassTree.NoSelection");
    String noLayersString = res.getString("LayerTree.NoLayers");
    this.NO_LAYER_STRING = res.getString("LayerTree.NoLayer");

    // Root node name taken from properties
    this.setRootNodeName(selection ? noSelectionString : noLayersString);

    // Building the root node
    this.setRoot(new RootNode());

    // Rendering layer and class names
    this.setObjectTreeCellRenderer(renderer);
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.renlerex.saf.plugins.selectionplugin.ui.HierarchyTree#getSelectedNodeValues()
   */
  @Override
  public Collection<Item> getSelectedNodeValues()
  {
    // A class row stands for all its child entities. An entity selected both directly and through
    // its class row appears twice in the list.
    int[] rows = this.getSelectedRows();
    ArrayList<Item> nodes = new ArrayList<Item>(rows.length);

    for (int i = 0; i < rows.length; ++i) {
      IObjectTreeTableNode node = (IObjectTreeTableNode) this.getValueAt(rows[i], 0);
      Object userObject = node.getUserObject();
      if (userObject instanceof Entity) {
        Entity item = (Entity) userObject;
        nodes.add(item);
      }
      else if (node instanceof LayerAndClassNode) // All children of this node
      {
        Enumeration<? extends MutableTreeTableNode> children = node.children();

        while (children.hasMoreElements()) {
          Object object = children.nextElement().getUserObject();
          // Children of a class row hold the SEntity components collected by
          // LayerAndClassNode.getChildren.
          nodes.add((Entity) object);
        }
      }
    }

    return nodes;
  }

  @Override
  Collection<HyperlinkFilter<Item>> getSelectedFilters()
  {
    // A set, so the fixed filter is added only once however many entity rows are selected, and
    // equal class filters merge.
    HashSet<HyperlinkFilter<Item>> filters = new HashSet<HyperlinkFilter<Item>>();
    int[] rows = this.getSelectedRows();
    for (int i = 0; i < rows.length; ++i) {
      IObjectTreeTableNode node =
          (IObjectTreeTableNode) getValueAt(rows[i], 0);
      Object userObject = node.getUserObject();
      if (userObject instanceof Entity) {
        filters.add((HyperlinkFilter<Item>) HyperlinkFilter.FixedFilter.INSTANCE);
      }
      else if (node instanceof LayerAndClassNode) // Children have hyperlinks with the same filter
                                                  // anyway
      {
        Object type = node.getUserObject();
        if (type != null) // The type may be null
        {
          Class<? extends Entity> clazz =
              (Class<? extends Entity>) ((LayerAndClassNode) node).getUserObject();
          // The class serves both as the filtered class and as the TYPE identity value.
          filters.add(new ClassAndIdentityFilter(clazz, IdentificationType.TYPE, type));
        }
      }
    }

    return filters;
  }

  @Override
  Collection<Hyperlink> getCurrentHyperlinks()
  {
    // Entity rows give all their hyperlinks, and entity rows that are not SEntity give none. Class
    // rows give only those child links that carry the class filter.
    HashSet<Hyperlink> links = new HashSet<Hyperlink>();
    int[] rows = this.getSelectedRows();

    HyperlinkPlugin hp = HyperlinkPlugin.getInstance();
    for (int i = 0; i < rows.length; ++i) {
      IObjectTreeTableNode node =
          (IObjectTreeTableNode) getValueAt(rows[i], 0);
      Object userObject = node.getUserObject();

      if (userObject instanceof Entity) {
        Entity entity = ((Entity) userObject);
        if (entity instanceof SEntity) {
          hp.collectHyperlinks(entity, links);
        }
      }
      // All children might not have hyperlinks, so we have to filter the hyperlinks coming for the
      // type
      // They are not filterable by hierarchy since we show only one object of each type
      else if (node instanceof LayerAndClassNode)
      {
        HashSet<Hyperlink> childLinks = new HashSet<Hyperlink>();
        Enumeration<? extends MutableTreeTableNode> children = node.children();

        while (children.hasMoreElements()) { // Getting the
                                             // hyperlinks for this layer
          MutableTreeTableNode child = children.nextElement();
          if (child.getUserObject() instanceof Entity) {
            hp.collectHyperlinks((Item) child.getUserObject(), childLinks);
          }
        }

        Object type = node.getUserObject();
        Class<? extends Entity> clazz =
            (Class<? extends Entity>) ((LayerAndClassNode) node).getUserObject();
        // This is the same filter that getSelectedFilters builds for this row, so the two results
        // agree.
        ClassAndIdentityFilter filter =
            new ClassAndIdentityFilter(clazz, IdentificationType.TYPE, type);

        Iterator<Hyperlink> iterator = childLinks.iterator(); // Keep only the hyperlinks that
                                                              // have this filter
        while (iterator.hasNext()) {
          Hyperlink link = iterator.next();
          if (!link.hasFilter(filter)) {
            iterator.remove();
          }
        }

        links.addAll(childLinks);
      }
    }

    return links;
  }

  /**
   * The renderer rendering only the layer names (not all the toString-buzz) and "no layer".
   */
  private ItemTreeCellRenderer renderer = new ItemTreeCellRenderer()
  {
    private static final long serialVersionUID = 1L;

    public Component getTreeCellRendererComponent(JTree tree,
                                                  Object value,
                                                  boolean selected,
                                                  boolean expanded,
                                                  boolean leaf,
                                                  int row,
                                                  boolean hasFocus)
    {
      // Display layer names instead of actual objects.

      if (value instanceof LayerNode) {
        LayerNode layerNode = (LayerNode) value;
        // NO_LAYER is recognised by identity. Its text comes from the resource bundle instead of a
        // display name.
        Layer layer = (Layer) layerNode.getUserObject();
        value =
            layer != NO_LAYER ? layer.getDisplayName() : NO_LAYER_STRING;
      }
      else if (value instanceof LayerAndClassNode)
      {
        LayerAndClassNode classNode = (LayerAndClassNode) value;
        // Class rows show the localized class name rather than the Class object.
        value =
            SEntity.getLocalizedClassName((Class) classNode.getUserObject());
      }

      return super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row,
          hasFocus);
    }
  };

  private class LayerNode
      extends IObjectTreeTableNode
  {

    private static final long serialVersionUID = 1L;

    public LayerNode(Layer layer)
    {
      super(layer);
    }

    public boolean isLeaf()
    {
      // Layer rows always show an expand handle. Their children are computed only when they are
      // built.
      return false;
    }

    protected Comparator getComparator()
    {
      return CLASS_NAME_COMPARATOR;
    }

    protected IObjectTreeTableNode create(Object item)
    {
      // getChildren returns classes here, so each child is a class row bound to this layer.
      return new LayerAndClassNode((Layer) this.getUserObject(), (Class) item);
    }

    protected Collection getChildren()
    {
      synchronized (components) {
        Object layer = this.getUserObject();

        Collection children;

        // The sentinel is compared by identity. Its row collects the classes of components that
        // have no layer at all.
        if (layer == NO_LAYER) {
          children = new HashSet(101);

          // Constructing the classes from the components
          Iterator iter = components.iterator();
          while (iter.hasNext()) {
            Object component = iter.next();

            // No need to add a class if that's already included
            if (component instanceof SEntity
                && !children.contains(component.getClass())) {
              SEntity entity = (SEntity) component;
              // Only components without any layer count here. A class appears under NO_LAYER when
              // at least one of its instances has no layer.
              Set layers = getLayers(entity);
              if (layers.isEmpty()) {
                children.add(entity.getClass());
              }
            }
          }
        }
        else {
          // Adding the classes of the components belonging to this layer.
          children = getComponents((Layer) layer, true);

          // Keeping only the classes that have a shown component in this layer.
          Set shown = new HashSet(101);
          Iterator iter = components.iterator();
          while (iter.hasNext()) {
            Object component = iter.next();
            if (component instanceof SEntity
                && getLayers((SEntity) component).contains(layer)) {
              shown.add(component.getClass());
            }
          }
          children.retainAll(shown);
        }

        return children;
      }
    }

  } // End class LayerNode.

  private class LayerAndClassNode
      extends IObjectTreeTableNode
  {
    private static final long serialVersionUID = 1L;

    private final Layer layer;

    public LayerAndClassNode(Layer layer,
                             Class clazz)
    {
      super(clazz);

      this.layer = layer;
    }

    public boolean isLeaf()
    {
      // Before the children are built, this only checks whether any component is an instance of
      // the class. It stops at the first match and does not build the children.
      boolean leaf = true;

      // This is enough if all the children have already been added
      if (isInitialized()) {
        leaf = super.isLeaf();
      }
      else {
        // Are there Object of the type in the class
        Class clazz = (Class) this.getUserObject();
        leaf = true;

        synchronized (components) {
          Iterator iter = components.iterator();

          while (leaf && iter.hasNext()) {
            Object component = iter.next();

            if (clazz.isInstance(component)) {
              leaf = false;
            }
          }
        }
      }

      return leaf;
    }

    protected IObjectTreeTableNode create(Object item)
    {
      // Entity rows are leaves with an empty child list.
      return new IObjectTreeTableNode(item)
      {
        private static final long serialVersionUID = 1L;

        protected IObjectTreeTableNode create(Object userObject)
        {
          return null;
        }

        protected Collection getChildren()
        {
          return Collections.EMPTY_LIST;
        }
      };
    }

    protected Collection getChildren()
    {
      synchronized (components) {
        Class clazz = (Class) this.getUserObject();

        ArrayList children = new ArrayList(20);

        Iterator iter = components.iterator();
        while (iter.hasNext()) {
          Object component = iter.next();

          if (component instanceof SEntity) {
            SEntity entity = (SEntity) component;

            // Exact class match: instances of subclasses go to their own class rows.
            if (clazz.equals(entity.getClass())) {
              // Separating the items depending on whether they belong to this layer.
              Set layers = getLayers(entity);

              // No need to check if the item is already in the list, since each
              // component is visited only once.
              if ((layer == NO_LAYER && layers.isEmpty())
                  || (layer != NO_LAYER && layers.contains(layer))) {
                children.add(entity);
              }

            }
          }
        }

        return children;
      }
    }

    protected Comparator getComparator()
    {
      return NODE_COMPARATOR;
    }
  } // End class LayerAndClassNode

  /**
   * The method analyses the given layer and returns the components belonging to it. For each
   * geometric entity in the layer its parent item is taken. If the parent has decomposing
   * entities, those are added; otherwise the parent itself is added.
   * 
   * @param layer analyzed layer
   * @param classesOnly whether only the classes of the components are returned
   * @return the set of related components or their classes
   */
  private static Set getComponents(Layer layer,
                                   boolean classesOnly)
  {
    Set related = layer.getRelated(Groups.class, true, GEntity.class);

    // Finding the nodes (of a proper type) that are related to the
    // parents.
    HashSet components = new HashSet(101);

    HashSet decomposed = new HashSet(31); // There fits a lot of windows in a building
    // Temporary set of the decomposing entities of the current item.
    // It is emptied on each iteration so that it can be reused as a parameter

    // The entities belonging to the layer may belong to many parents, so it is not
    // easy to build a tree from the results. Compare to ContainmentTree.
    Iterator iter1 = related.iterator();
    while (iter1.hasNext()) {
      GEntity gentity = (GEntity) iter1.next();
      Item item = gentity.getParent();
      if (item != null) // One would believe it's not null but...
      {

        // Collecting the dependents regardless of whether their parent is
        // selected or shown in the viewer
        item.getRelated(SDecomposes.class, false, SEntity.class, 1, decomposed);

        // Adding the found non-geometric dependent entities.
        if (!decomposed.isEmpty()) {
          // With classesOnly the set holds Class objects, so each class is listed once however
          // many items share it.
          if (classesOnly) {
            Iterator iter2 = decomposed.iterator();
            while (iter2.hasNext()) {
              components.add(iter2.next().getClass());
            }
          }
          else {
            components.addAll(decomposed);
          }
          decomposed.clear();

        }
        else // If the layer belongs to an item without dependents, we will add that item
        {
          if (classesOnly) {
            components.add(item.getClass());
          }
          else {
            components.add(item);
          }
        }
      }
    }

    // A set, so an item reached through several geometric entities of the layer appears only once.
    return components;
  }

  /**
   * @param entity Object for which layers are searched.
   * @return Layers where the Object belongs.
   */
  private static Set getLayers(SEntity entity)
  {
    // If the entity has no geometry of its own, the layers of the first decomposing element that
    // has geometry are used.
    GEntity gent = entity.getGeometry();
    if (gent == null) {

      SortedSet decomposed = entity.getRelated(SDecomposes.class);
      Iterator iterator = decomposed.iterator();

      while (iterator.hasNext()) {
        SEntity element = (SEntity) iterator.next();
        gent = element.getGeometry();
        if (gent != null) {
          break;
        }
      }
    }

    if (gent != null) {
      return gent.getRelated(Groups.class, false, Layer.class);
    }
    else {
      // When no geometry is found anywhere, the entity counts as having no layer and is placed
      // under NO_LAYER.
      return Collections.EMPTY_SET;
    }
  }

  /**
   * Comparator comparing layers. The layer for elements without any layers is kept last. Real
   * layers are compared by their display names.
   */
  private Comparator layerComparator = new Comparator()
  {
    public int compare(Object arg0,
                       Object arg1)
    {
      // NO_LAYER compares greater than any real layer, so its row sorts last.
      if (arg0 == NO_LAYER) {
        return 1;
      }
      else {
        if (arg1 == NO_LAYER) {
          return -1;
        }
        else {
          return IObjectTreeTableNode.DISPLAY_NAME_COMPARATOR.compare(arg0, arg1);
        }
      }
    }
  };

  /**
   * The root node of this layer tree.
   */
  private class RootNode
      extends IObjectTreeTableNode
  {
    private static final long serialVersionUID = 1L;

    /**
     * The constructor for the root node.
     */
    public RootNode()
    {
      // The user object is an empty string. The visible text comes from toString, which returns
      // the root node name.
      super("");
    }

    protected IObjectTreeTableNode create(Object item)
    {
      return new LayerNode((Layer) item);
    }

    protected Collection getChildren()
    {
      synchronized (components) {
        // A set, so each layer appears once and NO_LAYER is added once if any SEntity has no
        // layer. Components that are not SEntity are left out.
        Set newLayers = new HashSet(51);

        // Constructing the layer nodes from the components
        Iterator iter = components.iterator();
        while (iter.hasNext()) {
          Object component = iter.next();

          if (component instanceof SEntity) {
            SEntity entity = (SEntity) component;
            Set layers = getLayers(entity);

            if (layers.isEmpty()) {
              newLayers.add(NO_LAYER);
            }
            else {
              newLayers.addAll(layers);
            }
          }
        }

        return newLayers;
      }
    }

    protected Comparator getComparator()
    {
      return layerComparator;
    }

    public String toString()
    {
      return getRootNodeName();
    }
  } // End class RootNode
}
