/*
 * Shows a Swing tree table whose hidden root lists building storeys, each storey lists
 * compartments and loose spaces, spaces list the routes the solver finds for them, and each route
 * lists its edges as leaves. Each nested node class supplies its own children through getChildren
 * and wraps every child in the next node type through create. The panel itself is the entity
 * filter for storeys and compartments, so the compartment class and the optional space filter take
 * effect only on the next rebuild through update or setStories. Selection queries map selected
 * rows up or down this hierarchy to storeys, spaces, routes, edges or one component.
 */
package com.renlerex.saf.plugins.routeplugin.ui;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.redox.Model;
import com.renlerex.sae.renlerex.SContains;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SBuildingStorey;
import com.renlerex.sae.renlerex.construction.SCompartment;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.ui.ItemTreeCellRenderer;
import com.renlerex.sae.ui.IObjectTreeTable;
import com.renlerex.sae.ui.IObjectTreeTableLeafNode;
import com.renlerex.sae.ui.IObjectTreeTableModel;
import com.renlerex.sae.ui.IObjectTreeTableNode;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.routeplugin.RoutePlugin;
import com.renlerex.saf.plugins.routeplugin.RouteSolver;
import com.renlerex.saf.plugins.routeplugin.graph.Route;
import com.renlerex.saf.plugins.routeplugin.graph.RouteEdge;
import com.renlerex.saf.plugins.routeplugin.graph.RouteGraphEdge;
import com.renlerex.saf.plugins.routeplugin.graph.routegenerators.RouteGenerator;
import com.renlerex.saf.plugins.unitsettingplugin.LengthFormat;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;
import com.renlerex.sai.pmi.IComponent;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.treetable.TreeTableNode;

/**
 * Tree panel over the current product model; it also implements EntityFilterInterface so nodes can
 * hand it to model queries.
 */
public class RouteTreePanel
    extends JPanel
    implements EntityFilterInterface
{
    private static final long serialVersionUID = 1L;
    /**
     * Coverage threshold shared by StoreyNode and CompartmentNode, so both levels agree on which
     * spaces lie inside a compartment; if only one use changed, a space could show under both a
     * compartment and its storey, or under neither.
     */
    private static final double SPACE_COVERAGE = 0.6;

    /**
     * The single root for the panel's lifetime; rebuilding refreshes its children rather than
     * replacing it, so the model and table stay bound to it.
     */
    private final RootNode root = new RootNode();
    private final IObjectTreeTableModel treeModel = new IObjectTreeTableModel(root);
    private JScrollPane jScrollPane = null;
    private IObjectTreeTable treeTable = null;
    /**
     * Must be non-null before any space row lists its routes or any length is computed, since
     * those paths call the solver without a check.
     */
    private final RouteSolver solver;
    private String routeString = null;
    private ImageIcon routeIcon = null;
    /**
     * Optional extra space filter consulted by accept; null admits every space that is not a space
     * group.
     */
    private EntityFilterInterface filter = null;

    /** Filters the spaces to be collected below the storeys. If null, just spaces and no
     * compartments are collected per default. */
    private Class<? extends SCompartment> compartmentClass = null;

    /**
     * Builds the scroll pane and tree table at once, so the table exists before any caller queries
     * a selection.
     */
    public RouteTreePanel(RouteSolver solver)
    {
        this.solver = solver;
        initialize();
    }


    /**
     * Delegates with a null solver; setting up routes then depends on a solver being supplied some
     * other way.
     */
    public RouteTreePanel()
    {
        this(null);
    }


    public RouteSolver getSolver()
    {
        return solver;
    }


    private void initialize()
    {
        setLayout(new java.awt.BorderLayout());
        setSize(300, 200);
        add(getJScrollPane(), BorderLayout.CENTER);
    }


    private JScrollPane getJScrollPane()
    {
        if (jScrollPane == null) {
            jScrollPane = Ui.createScrollPane(getTreeTable());
        }
        return jScrollPane;
    }


    /**
     * Lazily creates the table once: the header and root row are hidden so storeys appear as
     * top-level rows, several ranges may be selected, and Route entries get the route icon in
     * every state.
     */
    public IObjectTreeTable getTreeTable()
    {
        if (treeTable == null) {
            treeTable = new IObjectTreeTable();
            treeTable.hideHeader();
            treeTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            treeTable.setTreeTableModel(treeModel);
            treeTable.setRootVisible(false);
            ItemTreeCellRenderer renderer = new ItemTreeCellRenderer();
            renderer.setClosedIcon(getRouteIcon(), Route.class);
            renderer.setLeafIcon(getRouteIcon(), Route.class);
            renderer.setOpenIcon(getRouteIcon(), Route.class);
            treeTable.setObjectTreeCellRenderer(renderer);
            treeTable.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e)
                {
                    // Only double clicks zoom; single clicks are left to the table's normal
                    // selection handling.
                    if (e.getClickCount() == 2) {
                        zoomToSelection();
                    }
                }
            });
        }
        return treeTable;
    }


    /**
     * Goes through getSelectedSpaces, so a selected route or edge zooms to its owning space and a
     * storey zooms to all its spaces.
     */
    private void zoomToSelection()
    {
        Java3dPlugin.getInstance().getCamera().lookAtComponents(getSelectedSpaces(), true);
    }


    public void addTreeSelectionListener(TreeSelectionListener listener)
    {
        getTreeTable().getTreeSelectionModel().addTreeSelectionListener(listener);
    }


    /**
     * Rebuilds the storey list from the current model rather than from the given array, then
     * expands the hidden root so the storey rows are visible.
     */
    public void setStories(SBuildingStorey[] stories)
    {
        root.applyFilter(null, treeModel);
        getTreeTable().expandPath(new TreePath(root));
    }


    /**
     * Collects a path for every space row whose space is in the set; the old selection is replaced
     * only when at least one space matches, and the view scrolls to the first match.
     */
    public void applySelection(Set<?> selection)
    {
        ArrayList<TreePath> selectionPaths = new ArrayList<TreePath>();
        getSelections(root, selectionPaths, selection);
        if (!selectionPaths.isEmpty()) {
            TreePath[] pathArray = selectionPaths.toArray(new TreePath[selectionPaths.size()]);
            getTreeTable().getTreeSelectionModel().setSelectionPaths(pathArray);
            getTreeTable().scrollPathToVisible(pathArray[0]);
        }
        getTreeTable().repaint();
    }


    /**
     * Descends only through root, storey and compartment nodes and stops at spaces, so routes and
     * edges are never matched; each matched space path is expanded as it is found.
     */
    @SuppressWarnings("unchecked")
    private void getSelections(TreeTableNode node, ArrayList<TreePath> paths, Set<?> selection)
    {
        if (node instanceof SpaceNode && selection.contains(((SpaceNode) node).getSpace())) {
            TreePath path = new TreePath(treeModel.getPathToRoot(node));
            getTreeTable().expandPath(path);
            paths.add(path);
        } else if (node instanceof StoreyNode || node instanceof CompartmentNode ||
            node instanceof RootNode) {
            for (Enumeration<? extends TreeTableNode> enu = node.children(); enu.hasMoreElements();) {
                getSelections(enu.nextElement(), paths, selection);
            }
        }
    }


    /**
     * Climbs from any selected row to its storey in a fixed order: edge to route, route to space,
     * space to compartment or storey, compartment to storey. The order matters because each step
     * reuses the previous result, so an edge under a route in a space inside a compartment
     * resolves in four steps, while a space directly under a storey skips the compartment step.
     */
    public Set<SBuildingStorey> getSelectedStories()
    {
        IObjectTreeTable table = getTreeTable();
        int[] rows = table.getSelectedRows();
        if (rows.length > 0) {
            HashSet<SBuildingStorey> stories = new HashSet<SBuildingStorey>();
            for (int i = 0; i < rows.length; i++) {
                Object value = table.getValueAt(rows[i], 0);
                if (value instanceof RouteGraphEdgeNode) {
                    value = ((RouteGraphEdgeNode) value).getParent();
                }
                if (value instanceof RouteNode) {
                    value = ((RouteNode) value).getParent();
                }
                if (value instanceof SpaceNode) {
                    value = ((SpaceNode) value).getParent();
                }
                if (value instanceof CompartmentNode) {
                    value = ((CompartmentNode) value).getParent();
                }
                if (value instanceof StoreyNode) {
                    stories.add(((StoreyNode) value).getStorey());
                }
            }
            if (!stories.isEmpty()) {
                return stories;
            }
        }
        // Collections.emptySet is immutable, so callers must copy before adding to a result they
        // get back.
        return Collections.emptySet();
    }


    /**
     * Edges and routes climb to their owning space, while storeys and compartments descend to
     * every space below them, so mixed selections are merged into one set without duplicates.
     */
    @SuppressWarnings("unchecked")
    private static void getSpaces(TreeTableNode node, HashSet<SSpace> spaces)
    {
        if (node instanceof SpaceNode) {
            spaces.add(((SpaceNode) node).getSpace());
        } else if (node instanceof RouteGraphEdgeNode) {
            getSpaces(node.getParent(), spaces);
        } else if (node instanceof RouteNode) {
            getSpaces(node.getParent(), spaces);
        } else if (node instanceof StoreyNode || node instanceof CompartmentNode) {
            for (Enumeration<? extends TreeTableNode> enu = node.children(); enu.hasMoreElements();) {
                getSpaces(enu.nextElement(), spaces);
            }
        }
    }

    /**
     * Column 0 holds the node object itself, which is what lets each row value be tested as a tree
     * node.
     */
    public Set<SSpace> getSelectedSpaces()
    {
        IObjectTreeTable table = getTreeTable();
        int[] rows = table.getSelectedRows();
        if (rows.length > 0) {
            HashSet<SSpace> spaces = new HashSet<SSpace>();
            for (int i = 0; i < rows.length; i++) {
                Object value = table.getValueAt(rows[i], 0);
                if (value instanceof TreeTableNode) {
                    getSpaces((TreeTableNode) value, spaces);
                }
            }
            if (!spaces.isEmpty()) {
                return spaces;
            }
        }
        return Collections.emptySet();
    }


    /**
     * An edge climbs to its route, and containers descend, so selecting a storey yields every
     * route of every space it shows.
     */
    @SuppressWarnings("unchecked")
    private static void getRoutes(TreeTableNode node, HashSet<Route> routes)
    {
        if (node instanceof RouteNode) {
            routes.add(((RouteNode) node).getRoute());
        } else if (node instanceof RouteGraphEdgeNode) {
            getRoutes(node.getParent(), routes);
        } else if (node instanceof StoreyNode || node instanceof CompartmentNode ||
            node instanceof SpaceNode) {
            for (Enumeration<? extends TreeTableNode> enu = node.children(); enu.hasMoreElements();) {
                getRoutes(enu.nextElement(), routes);
            }
        }
    }


    public Set<Route> getSelectedRoutes()
    {
        IObjectTreeTable table = getTreeTable();
        int[] rows = table.getSelectedRows();
        if (rows.length > 0) {
            HashSet<Route> routes = new HashSet<Route>();
            for (int i = 0; i < rows.length; i++) {
                Object value = table.getValueAt(rows[i], 0);
                if (value instanceof TreeTableNode) {
                    getRoutes((TreeTableNode) value, routes);
                }
            }
            if (!routes.isEmpty()) {
                return routes;
            }
        }
        return Collections.emptySet();
    }


    /**
     * Only descends, so selecting a route yields all its edges, and selecting a storey yields
     * every edge below it.
     */
    @SuppressWarnings("unchecked")
    private static void getRouteEdges(TreeTableNode node, HashSet<RouteEdge> routeEdges)
    {
        if (node instanceof RouteGraphEdgeNode) {
            routeEdges.add(((RouteGraphEdgeNode) node).getRouteGraphEdge());
        } else if (node instanceof StoreyNode || node instanceof CompartmentNode ||
            node instanceof SpaceNode || node instanceof RouteNode) {
            for (Enumeration<? extends TreeTableNode> enu = node.children(); enu.hasMoreElements();) {
                getRouteEdges(enu.nextElement(), routeEdges);
            }
        }
    }


    /**
     * The edges collected are RouteGraphEdge instances stored under their RouteEdge type.
     */
    public Set<RouteEdge> getSelectedRouteGraphEdges()
    {
        IObjectTreeTable table = getTreeTable();
        int[] rows = table.getSelectedRows();
        if (rows.length > 0) {
            HashSet<RouteEdge> routeEdges = new HashSet<RouteEdge>();
            for (int i = 0; i < rows.length; i++) {
                Object value = table.getValueAt(rows[i], 0);
                if (value instanceof TreeTableNode) {
                    getRouteEdges((TreeTableNode) value, routeEdges);
                }
            }
            if (!routeEdges.isEmpty()) {
                return routeEdges;
            }
        }
        return Collections.emptySet();
    }


    /**
     * Returns the first component found in row order: an edge gives its first component, while an
     * edge without components and any route row are skipped so the next selected row is tried;
     * null when nothing qualifies.
     */
    public IComponent getSelectedComponent()
    {
        IObjectTreeTable table = getTreeTable();
        int[] rows = table.getSelectedRows();
        if (rows.length > 0) {
            for (int i = 0; i < rows.length; i++) {
                Object value = table.getValueAt(rows[i], 0);
                if (value instanceof RouteGraphEdgeNode) {
                    RouteGraphEdge edge = ((RouteGraphEdgeNode) value).getRouteGraphEdge();
                    IComponent[] components = edge.getComponents();
                    if (components.length > 0) {
                        return components[0];
                    }
                } else if (value instanceof SpaceNode) {
                    SpaceNode spaceNode = (SpaceNode) value;
                    return spaceNode.getSpace();
                } else if (value instanceof StoreyNode) {
                    StoreyNode storeyNode = (StoreyNode) value;
                    return storeyNode.getStorey();
                } else if (value instanceof CompartmentNode) {
                    CompartmentNode compartmentNode = (CompartmentNode) value;
                    return compartmentNode.getCompartment();
                }
            }
        }
        return null;
    }


    /**
     * The resource key names a class-path location resolved relative to this class; the icon is
     * loaded once and cached.
     */
    public ImageIcon getRouteIcon()
    {
        if (routeIcon == null) {
            routeIcon = new ImageIcon(getClass().getResource(
                RoutePlugin.getInstance().getResources().getString("RouteTreePanel.ROUTE_SMALL_ICON")));
        }
        return routeIcon;
    }


    /**
     * Label prefix for route rows, read once from the plugin resources and cached.
     */
    public String getRouteString()
    {
        if (routeString == null) {
            routeString = RoutePlugin.getInstance().getResources().getString("RouteTreePanel.ROUTE");
        }
        return routeString;
    }


    /**
     * Lengths are measured with the solver's current route generator, so the same edge can report
     * a different length if the generator changes.
     */
    public double getLength(RouteGraphEdge edge)
    {
        RouteGenerator routeGerator = solver.getRouteGenerator();
        return edge.getLength(routeGerator);
    }

    public double getLength(Route route)
    {
        return route.getLength(solver.getRouteGenerator());
    }

    /**
     * Lists storeys that contain at least one space, sorted by the storey comparator.
     */
    private final class RootNode
        extends IObjectTreeTableNode
    {
        private RootNode()
        {
            // The root carries no user object; its children come from the model, not from a
            // wrapped object.
            super(null);
        }


        @Override
        protected IObjectTreeTableNode create(Object object)
        {
            return new StoreyNode((SBuildingStorey) object);
        }


        @Override
        @SuppressWarnings("unchecked")
        protected Collection getChildren()
        {
            // Requires a current model to be loaded, since the enumeration is taken from it
            // directly.
            Model model = ProductModelHandlingPlugin.getInstance().getCurrentModel();
            ArrayList<SBuildingStorey> storeys = new ArrayList<SBuildingStorey>();
            for (Enumeration<SBuildingStorey> enu = model.getEntities(SBuildingStorey.class); enu.hasMoreElements();) {
                SBuildingStorey floor = enu.nextElement();
                // This check counts every contained space without applying accept, so a storey
                // whose spaces are all filtered out is still listed, with no children.
                if (!floor.getRelated(SContains.class, true, SSpace.class).isEmpty()) {
                    storeys.add(floor);
                }
            }
            return storeys;
        }


        @Override
        protected Comparator getComparator()
        {
            return SBuildingStorey.getBuildingStoreyComparator();
        }
    }

    /**
     * Groups a storey's compartments and the accepted spaces that lie in none of them.
     */
    private final class StoreyNode
        extends IObjectTreeTableNode
    {
        private StoreyNode(SBuildingStorey storey)
        {
            super(storey);
        }


        private SBuildingStorey getStorey()
        {
            return (SBuildingStorey) userObject;
        }


        @Override
        protected IObjectTreeTableNode create(Object object)
        {

            // Children are only spaces or compartments; anything else yields null from create.
            if (object instanceof SSpace) {
                return new SpaceNode((SSpace) object);
            } else if (object instanceof SCompartment) {
                return new CompartmentNode((SCompartment) object);
            }
            return null;
        }


        /**
         * With compartmentClass null no compartments are collected, so every accepted space sits
         * directly under the storey. Example: with compartments A and B and a space inside A at
         * the 0.6 coverage, that space is left out here and shown under A instead.
         */
        @Override
        @SuppressWarnings("unchecked")
        protected Collection getChildren()
        {
            // collect all compartments.
            Collection<? extends SCompartment> compartments = Collections.emptyList();
            if (compartmentClass != null) {
                compartments = getStorey().getRelated(SContains.class, true, compartmentClass);
            }
            // A set merges compartments and loose spaces, dropping any entity returned twice.
            HashSet<SEntity> result = new HashSet<SEntity>(compartments);

            // collect all spaces which are not inside of compartments
            boolean hasCompartments = compartments.size() > 0;
            for (SSpace space : getStorey().getRelated(SContains.class, true, SSpace.class)) {
                if (accept(space)) {
                    boolean isIncluded = false;
                    if (hasCompartments) {
                        for (SCompartment compartment : compartments) {
                            if (compartment.isInside(space, SPACE_COVERAGE)) {
                                isIncluded = true;
                                break;
                            }
                        }
                    }
                    if (!isIncluded) {
                        result.add(space);
                    }
                }
            }
            return result;
        }
    }


    /**
     * Admits only spaces that are not space groups and, when a space filter is set, that it also
     * accepts; every other entity is rejected, which keeps compartment children to plain spaces.
     */
    @Override
    public boolean accept(Entity entity)
    {
        if (entity instanceof SSpace) {
            SSpace space = (SSpace) entity;
            return !space.isSpaceGroup() && (filter == null || filter.accept(space));
        }
        return false;
    }

    /**
     * Shows the spaces inside one compartment, found by the compartment itself with this panel as
     * filter.
     */
    private final class CompartmentNode
        extends IObjectTreeTableNode
    {
        private CompartmentNode(SCompartment compartment)
        {
            super(compartment);
        }


        private SCompartment getCompartment()
        {
            return (SCompartment) userObject;
        }


        @Override
        protected IObjectTreeTableNode create(Object object)
        {
            // The cast relies on accept letting only SSpace instances into the compartment's child
            // list.
            return new SpaceNode((SSpace) object);
        }


        @Override
        @SuppressWarnings("unchecked")
        protected Collection getChildren()
        {
            Vector<IComponent> spaces = new Vector<IComponent>();
            // Passing the panel as filter applies the same space rules as at storey level, with
            // the same coverage threshold.
            getCompartment().getComponentsInside(RouteTreePanel.this, spaces, SPACE_COVERAGE);
            return spaces;
        }
    }


    /**
     * Sets the compartment class to collect spaces below storeys. If null, per default, only spaces
     * are collected. Compartments are then excluded.
     * 
     * @param compartmentClass the compartment class to use.
     */
    public void setCompartmentClass(Class<? extends SCompartment> compartmentClass)
    {
        // Takes effect on the next rebuild; call update afterwards to refresh the tree.
        this.compartmentClass = compartmentClass;
    }

    /**
     * Lists the solver's routes for one space, ordered by the route generator used as comparator.
     */
    private final class SpaceNode
        extends IObjectTreeTableNode
    {
        private SpaceNode(SSpace space)
        {
            super(space);
        }


        private SSpace getSpace()
        {
            return (SSpace) userObject;
        }


        @Override
        protected IObjectTreeTableNode create(Object object)
        {
            return new RouteNode((Route) object);
        }


        @Override
        @SuppressWarnings("unchecked")
        protected Collection getChildren()
        {
            Route[] routes = solver.getRoutes((SSpace) userObject);
            if (routes.length > 0) {
                return Arrays.asList(routes);
            }
            // An empty route array yields no children, so the space shows as a row without
            // expandable routes.
            return Collections.EMPTY_LIST;
        }


        @Override
        protected Comparator getComparator()
        {
            return solver.getRouteGenerator();
        }
    }

    /**
     * Lists a route's edges in the order the route returns them.
     */
    private final class RouteNode
        extends IObjectTreeTableNode
    {
        private RouteNode(Route route)
        {
            super(route);
        }


        private Route getRoute()
        {
            return (Route) getUserObject();
        }


        @Override
        @SuppressWarnings("unchecked")
        protected Collection getChildren()
        {
            Route route = getRoute();
            return Arrays.asList(route.getEdges());
        }


        /**
         * Keeps the route's own edge order instead of sorting, because edge labels show lengths
         * accumulated from the first edge and would be wrong if reordered.
         */
        @Override
        @SuppressWarnings("unchecked")
        protected Object[] sortChildren(Collection children)
        {
            return children.toArray(new Object[children.size()]);
        }


        @Override
        protected IObjectTreeTableNode create(Object object)
        {
            return new RouteGraphEdgeNode((RouteGraphEdge) object);
        }


        @Override
        public String toString()
        {
          // The number is the route's 1-based position among its sorted siblings; for example the
          // second route shows the route label, ".2", a space and its formatted length.
          int index = getParent().getIndex(this) + 1;
          double length = getLength((Route) userObject);
          LengthFormat lf = UnitSettingPlugin.getInstance().getLengthFormat();
          return getRouteString() + "." + index + " " + lf.format(length);
        }
    }

    /**
     * Leaf row for one route edge, labelled with the distance travelled so far and the edge's
     * components.
     */
    private final class RouteGraphEdgeNode
        extends IObjectTreeTableLeafNode
    {
        private RouteGraphEdgeNode(RouteGraphEdge edge)
        {
            super(edge);
        }


        private RouteGraphEdge getRouteGraphEdge()
        {
            return (RouteGraphEdge) getUserObject();
        }


        @Override
        public String toString()
        {
            // Sums the lengths of all sibling edges up to and including this one; for example
            // edges of 3, 4 and 5 give labels of 3, 7 and 12 in the current length format,
            // followed by component names joined with " ,".
            RouteGraphEdge edge = getRouteGraphEdge();
            TreeNode parent = getParent();
            int index = parent.getIndex(this);
            double cumLength = 0;
            for (int i = 0; i <= index; i++) {
                // Every sibling is cast to RouteGraphEdgeNode, which holds because a route node
                // creates only this node type.
                cumLength += getLength(((RouteGraphEdgeNode) parent.getChildAt(i)).getRouteGraphEdge());
            }
            String sLength = UnitSettingPlugin.getInstance().getLengthFormat().format(cumLength);
            IComponent[] components = edge.getComponents();
            StringBuilder buff = new StringBuilder();
            buff.append(sLength).append(' ');
            for (int i = 0; i < components.length; i++) {
                if (i > 0) {
                    buff.append(" ,");
                }
                buff.append(components[i].getDisplayName());
            }
            return buff.toString();
        }
    }

    /**
     * Apply a filter to set which spaces are displayed by the tree
     * 
     * @param filter
     *            Space filter
     */
    public void setSpaceFilter(EntityFilterInterface filter)
    {
        // Read during the next rebuild only; call update afterwards for the tree to show the
        // change.
        this.filter = filter;
    }


    /**
     * Update tree.
     */
    public void update()
    {
        // Rebuilds the whole tree from the current model, picking up any new compartment class,
        // space filter or solver routes, then repaints.
        root.applyFilter(null, treeModel);
        repaint();
    }

}
