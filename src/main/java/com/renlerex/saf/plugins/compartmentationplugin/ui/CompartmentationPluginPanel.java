package com.renlerex.saf.plugins.compartmentationplugin.ui;

import com.renlerex.sae.redox.Item;
import com.renlerex.sae.redox.Model;
import com.renlerex.sae.renlerex.SBoundedBy;
import com.renlerex.sae.renlerex.SContains;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.SFills;
import com.renlerex.sae.renlerex.SVoids;
import com.renlerex.sae.renlerex.construction.SBuilding;
import com.renlerex.sae.renlerex.construction.SBuildingStorey;
import com.renlerex.sae.renlerex.construction.SColumn;
import com.renlerex.sae.renlerex.construction.SCompartment;
import com.renlerex.sae.renlerex.construction.SElement;
import com.renlerex.sae.renlerex.construction.SFireCompartment;
import com.renlerex.sae.renlerex.construction.SGrossAreaCompartment;
import com.renlerex.sae.renlerex.construction.SOpening;
import com.renlerex.sae.renlerex.construction.SSecureCompartment;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.sae.renlerex.construction.ui.ItemTreeCellRenderer;
import com.renlerex.sae.ui.IObjectTreeTable;
import com.renlerex.sae.ui.IObjectTreeTableModel;
import com.renlerex.sae.ui.IObjectTreeTableNode;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.IView;
import com.renlerex.saf.core.ViewPanel;
import com.renlerex.saf.core.ui.PopupMenuListener;
import com.renlerex.saf.plugins.compartmentationplugin.CompartmentVisualizationTask;
import com.renlerex.saf.plugins.compartmentationplugin.CompartmentationPlugin;
import com.renlerex.saf.plugins.componentviewerplugin.ComponentViewerPlugin;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.modelfactory.ProductModelFactory;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.unitsettingplugin.AreaFormat;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationInterface;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationPlugin;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationTask;
import com.renlerex.saf.plugins.visualizationplugin.VisualizerInterface;
import com.renlerex.sai.pmi.IComponent;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.SortedSet;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * The view panel for the Compartmentation plugin.
 *
 */
public class CompartmentationPluginPanel extends ViewPanel
{
    ////////////////////////////////
    // CONSTANSTS
    /** The component column index */
    private static final int COMPONENT_COLUMN = 0;
    
    /** The storey column index. */
    private static final int STOREY_COLUMN = 1;
    
    /** The area column index. */
    private static final int AREA_COLUMN = 2;

    /** The properties column index. */
    private static final int PROPERTIES_COLUMN = 3;

    /** The column count. */
    private static final int N_COLUMN = 4;
    
    ///////////////////////////////
    // MEMBERS
    /** The view panels versionUID for serialization */
    private static final long serialVersionUID = 1L;

    /** The <code>IObjectTreeTable</code> of the panel. */
    private IObjectTreeTable treeTable = null;

    /** The <code>TreeTableModel</code> of the tree table. */
    private CompartmentTreeTableModel treeTableModel = null;

    /** The <code>JScrollPane</code> of the tree table. */
    private JScrollPane treeTableScrollPane = null;

    /** The container node of external elements. */
    private IObjectTreeTableNode externalContainerNode = null;

    /** The container of the Gross Areas. */
    private IObjectTreeTableNode grossAreaContainerNode = null;

    /** The container node of fire Compartments. */
    private IObjectTreeTableNode fireCompartmentContainerNode = null;

    /** The secure compartment container node. */
    private IObjectTreeTableNode secureCompartmentContainerNode = null;

    /** The parent plugin. */
    private final CompartmentationPlugin plugin;

    /** The compartment visualization task. */
    private CompartmentVisualizationTask compartmentVisualizationTask;

    /** The popup menu of the tree. */
    JPopupMenu treeTableMenu = null;

    ///////////////////////////////
    // CONSTRUCTORS
    /**
     * Creates a Compartmentation View Panel.
     *
     * @param plugin the parent plugin
     * @param view the parent view
     */
    public CompartmentationPluginPanel(CompartmentationPlugin plugin, IView view)
    {
        super(view);

        this.plugin = plugin;

        // These card names are the ones update() switches between, depending on whether a model is
        // loaded.
        addCard(getEmptyPanel(), "NO_MODEL");
        addCard(getTreeTableScrollPane(), "MODEL");
    }

    ////////////////////////////////
    // METHODS

    /**
     * Returns the tree table.
     *
     * @return the tree table
     */
    private IObjectTreeTable getTreeTable()
    {
        if (treeTable == null) {
            treeTable = new IObjectTreeTable();
            treeTable.setObjectTreeCellRenderer(new ItemTreeCellRenderer());

            IObjectTreeTableNode root = new InvisibleRootNode();

            getTreeTableModel().setRoot(root);

            treeTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            treeTable.setTreeTableModel(getTreeTableModel());
            treeTable.setRootVisible(false);
            // The root is hidden, so it is expanded so that its four container nodes show as the
            // top level.
            treeTable.expandPath(new TreePath(root));
            treeTable.getColumnModel().getColumn(0).setPreferredWidth(200);

            treeTable.getTreeSelectionModel().addTreeSelectionListener(new SelectedNodeListener());

            treeTable.addKeyListener(new KeyAdapter() {

                public void keyPressed(KeyEvent e)
                {
                    // The Delete key removes every selected compartment, compartment wall and
                    // external element, the same as removeSelected.
                    if (e.getKeyCode() == KeyEvent.VK_DELETE) {
                        removeSelected();
                    }
                }
            });

            treeTable.addMouseListener(new PopupMenuListener() {

                public void showPopup(MouseEvent e)
                {
                    showPopupMenu(e);
                }

                public void mouseClicked(MouseEvent e)
                {
                    // Only an exact double click zooms. The zoom uses the selected elements, not
                    // the row under the pointer.
                    if (e.getClickCount() == 2) {
                        zoomToSelected();
                    }
                }
            });
        }

        return treeTable;
    }

    /**
     * Zooms the camera to the current selected objects.
     */
    private void zoomToSelected()
    {
        // Get the selected items.
        Set selected = getSelectedUserObjects(SElement.class);

        // The camera is left untouched when no element is selected.
        if (!selected.isEmpty()) {
            // Move the camera to show the selected items.
            Java3dPlugin.getInstance().getCamera().lookAtComponents(selected, true);
        }
    }

    /**
     * Returns the popup menu for the tree table.
     *
     * @return the popup menu
     */
    private JPopupMenu getTreeTableMenu()
    {
        if (treeTableMenu == null) {
            treeTableMenu = new JPopupMenu();

            treeTableMenu.add(new ShowPropertiesDialogAction());
        }

        return treeTableMenu;
    }

    /**
     * Returns the tree table model.
     *
     * @return the tree table model
     */
    private CompartmentTreeTableModel getTreeTableModel()
    {
        if (treeTableModel == null) {
            treeTableModel = new CompartmentTreeTableModel();
        }

        return treeTableModel;
    }

    /**
     * Returns the ScrollPane of the tree table.
     *
     * @return the scroll pane
     */
    private JScrollPane getTreeTableScrollPane()
    {
        if (treeTableScrollPane == null) {
            treeTableScrollPane = Ui.createScrollPane(getTreeTable(), -1, false);
        }

        return treeTableScrollPane;
    }

    /**
     * Returns the external container node for the tree.
     *
     * @return the external container node
     */
    private IObjectTreeTableNode getExternalContainerNode()
    {
        if (externalContainerNode == null) {
            String name = plugin.getResources().getString(
                    "CompartmentationPluginPanel.EXTERNAL_WALLS");
            externalContainerNode = new ExternalRootNode(name);
        }

        return externalContainerNode;
    }

    /**
     * Returns the Gross Area container node for the tree.
     *
     * @return the Gross Area container node
     */
    private IObjectTreeTableNode getGrossAreaContainerNode()
    {
        if (grossAreaContainerNode == null) {
            String name = plugin.getResources().getString(
                    "CompartmentationPluginPanel.GROSS_AREAS");
            grossAreaContainerNode = new RootNode(name, SGrossAreaCompartment.class);
        }

        return grossAreaContainerNode;
    }

    /**
     * Returns the fire compartment root node.
     *
     * @return the fire compartment root node
     */
    private IObjectTreeTableNode getFireCompartmentContainerNode()
    {
        if (fireCompartmentContainerNode == null) {
            String name = plugin.getResources().getString(
                    "CompartmentationPluginPanel.FIRE_COMPARTMENTS");
            fireCompartmentContainerNode = new RootNode(name, SFireCompartment.class);
        }

        return fireCompartmentContainerNode;
    }

    /**
     * Returns the top level secure compartment container node for the tree.
     *
     * @return top level secure compartment container node.
     */
    private IObjectTreeTableNode getSecureCompartmentContainerNode()
    {
        if (secureCompartmentContainerNode == null) {
            String name = plugin.getResources().getString(
                    "CompartmentationPluginPanel.SECURE_COMPARTMENTS");
            secureCompartmentContainerNode = new RootNode(name, SSecureCompartment.class);
        }

        return secureCompartmentContainerNode;
    }

    /**
     * Displays the popup menu.
     * @param e the mouse event that triggered popup display
     */
    private void showPopupMenu(MouseEvent e)
    {
        // Only the fire compartment container and the fire and secure compartments have
        // properties. Do not show the popup menu if there is no model
        if (ProductModelFactory.getInstance().getModel() == null) {
            return;
        }

        Object source = e.getSource();
        int row = getTreeTable().getSelectedRow();

        // The menu type is decided by the selected row. The click position only has to fall on
        // some row.
        if (row >= 0) {
            IObjectTreeTableNode node = (IObjectTreeTableNode)getTreeTable().getValueAt(row,
                    COMPONENT_COLUMN);
            // These three cases are the only ones actionPerformed gives a properties panel, so the
            // menu is offered for nothing else.
            if ((node == getFireCompartmentContainerNode())
                    || node.getUserObject() instanceof SFireCompartment
                    || node.getUserObject() instanceof SSecureCompartment) {
                if (source == getTreeTable()) {
                    int clickedRow = getTreeTable().rowAtPoint(new Point(e.getX(), e.getY()));

                    if (clickedRow >= 0) {
                        getTreeTableMenu().show(getTreeTable(), e.getX(), e.getY());
                    }
                }
            }
        }
    }

    /**
     * Adds the specified set of bounding elements to the selected zone.
     * The elements can denote external or internal bounding elements depending on the selection
     * type.
     *
     * @param boundings The set of elements to be included in the selected zone.
     */
    public void addToSelected(Set boundings)
    {
        // Handle external elements for storeys and buildings.
        if (!getSelectedNodes(BuildingOrStoreyNode.class).isEmpty()) {
            // Every element in boundings must be an SElement, or the cast below throws.
            Iterator iter = boundings.iterator();

            while (iter.hasNext()) {
                SElement element = (SElement)iter.next();
                CompartmentationPlugin.setExternalElement(element, true, true);
            }

            // Only this branch marks the model modified here. In the compartment branch that is
            // left to the plugin call.
            ProductModelHandlingPlugin.getInstance().setModelModified(true);

            update();
        } else {
            // Handle compartment bounding adding.
            Collection selectedCompartments = getSelectedUserObjects(SCompartment.class);

            Iterator iter = selectedCompartments.iterator();

            while (iter.hasNext()) {
                SCompartment compartment = (SCompartment)iter.next();

                plugin.addWallsToCompartment(compartment, boundings);
            }
        }

        // The visibility (and highlighting) of the compartments is determined by selection, and
        // thus the additional bounding elements must be visualized.
        visualizeSelected();
        
        // The Tree table needs to be refreshed, so that the newly added elements are visible 
        getTreeTable().repaint();
    }
    
    /**
     * Removes the specified set of bounding elements from the selected zone.
     * The elements can denote external or internal bounding elements depending on the selection
     * type.
     *
     * @param boundings The set of elements to be removed from the selected zone.
     */
    public void removeFromSelected(Set boundings)
    {
        // Handle external elements for storeys and buildings.
        if (!getSelectedNodes(BuildingOrStoreyNode.class).isEmpty()) {
            Iterator iter = boundings.iterator();

            while (iter.hasNext()) {
                SElement element = (SElement)iter.next();
                CompartmentationPlugin.setExternalElement(element, false, true);
            }

            ProductModelHandlingPlugin.getInstance().setModelModified(true);

            update();
        } else {
            // Handle compartment bounding removal.
            Collection selectedCompartments = getSelectedUserObjects(SCompartment.class);

            Iterator iter = selectedCompartments.iterator();

            while (iter.hasNext()) {
                SCompartment compartment = (SCompartment)iter.next();

                plugin.removeWallsFromCompartment(compartment, boundings);
            }
        }

        // The visibility (and highlighting) of the compartments is determined by selection, and
        // thus the changed bounding elements must be visualized.
        visualizeSelected();
        
        // The Tree table needs to be refreshed, so that the changes are visible 
        getTreeTable().repaint();
    }
    
    /**
     * Visualizes the selected zones.
     */
    public void visualizeSelected()
    {
        Collection compartments = getSelectedUserObjects(SCompartment.class);
        HashSet externalElements = new HashSet();
        // The return value says whether the whole external set of a container, building or storey
        // is selected. Only then does the external task clear other visualizations. A lone
        // bounding node returns false, so its element is added to whatever is already shown.
        boolean clear = getSelectedExternalElements(externalElements);

        if (!compartments.isEmpty()) {
            CompartmentVisualizationTask task = getCompartmentVisualizationTask();

            task.setCompartments(compartments);

            VisualizerInterface viz = VisualizationPlugin.getInstance().getVisualizer();

            viz.visualize(task);

            // The task instance is shared by every call, so its compartment list is emptied once
            // it has been handed to the visualizer and the selection is not kept between calls.
            task.setCompartments(Collections.EMPTY_LIST);
            // A compartment visualization was just produced, so the external-element task below
            // must add to it and not clear it.
            clear = false;
        }

        if (!externalElements.isEmpty()) {
            VisualizerInterface viz = VisualizationPlugin.getInstance().getVisualizer();
            
            // Both fields of the shared task are set before every run. The task nulls boundings
            // after it runs, so it must not be visualized again without setting them first.
            externalElementsVisualizationTask.boundings = externalElements;
            externalElementsVisualizationTask.clearOtherVisualizations = clear;
            
            viz.visualize(externalElementsVisualizationTask);
        }
    }

    /**
     * Removes the selected compartments.
     */
    public void removeSelected()
    {
        // Handle removed compartments.
        Collection removedCompartments = getSelectedUserObjects(SCompartment.class);

        Iterator iter = removedCompartments.iterator();

        while (iter.hasNext()) {
            ((SCompartment)iter.next()).delete();
        }

        // update() only queues the tree refresh with invokeLater. When this runs on the event
        // dispatch thread, the selected rows read below still describe the tree as it was before
        // the deletion.
        if (!removedCompartments.isEmpty()) {
            ProductModelHandlingPlugin.getInstance().setModelModified(true);

            update();
        }
        
        // Handle removed compartment walls and external walls.
        boolean externalElementsChanged = false;
        HashSet changedCompartments = new HashSet();
        // Walls are grouped per compartment, so each compartment gets a single
        // removeWallsFromCompartment call with all its selected walls.
        HashMap compartmentBoundsMap = new HashMap();

        Collection boundingNodes = getSelectedNodes(BoundingNode.class);

        Iterator boundingIter = boundingNodes.iterator();

        while (boundingIter.hasNext()) {
            BoundingNode node = (BoundingNode)boundingIter.next();

            TreeNode parent = node.getParent();

            // The parent decides what the bounding means. Under a compartment it is a compartment
            // wall, and under a storey or building it is an external element.
            if (parent instanceof CompartmentNode) {
                CompartmentNode compartmentNode = (CompartmentNode)node.getParent();
                SCompartment compartment = compartmentNode.getCompartment();
                changedCompartments.add(compartment);

                ArrayList bounds = (ArrayList)compartmentBoundsMap.get(compartment);

                if (bounds == null) {
                    bounds = new ArrayList();
                    compartmentBoundsMap.put(compartment, bounds);
                }

                bounds.add(node.getBounding());
            } else if (parent instanceof BuildingOrStoreyNode) {
                // Children of storey and building nodes come only from the wall and column
                // lookups, so the cast to SElement holds.
                CompartmentationPlugin.setExternalElement((SElement)node.getBounding(), false, 
                                                            true);
                externalElementsChanged = true;
            }
        }

        // A selected storey or building, including those implied by a selected external container,
        // clears the external flag on every element it lists.
        Collection storeyNodes = getSelectedNodes(BuildingOrStoreyNode.class);

        Iterator storeyIter = storeyNodes.iterator();

        while (storeyIter.hasNext()) {
            BuildingOrStoreyNode node = (BuildingOrStoreyNode)storeyIter.next();

            Collection children = node.getChildren();
            Iterator childIter = children.iterator();

            while (childIter.hasNext()) {
                CompartmentationPlugin.setExternalElement((SElement)childIter.next(), false, 
                                                            true);
            }

            externalElementsChanged = true;
        }

        if (externalElementsChanged) {
            ProductModelHandlingPlugin.getInstance().setModelModified(true);

            update();
        }
        
        // Wall removal runs after the external flags are updated and after any compartment
        // deletion above.
        iter = changedCompartments.iterator();
        
        while (iter.hasNext()) {
            SCompartment compartment = (SCompartment)iter.next();
            
            ArrayList bounds = (ArrayList)compartmentBoundsMap.get(compartment);
            
            if (bounds != null) {
                plugin.removeWallsFromCompartment(compartment, bounds);
            }
        }

    }

    /**
     * Updates the tree table with current model data.
     */
    public void update()
    {
        // Make sure this is run on the event dispatch thread
        final IObjectTreeTableModel tableModel = getTreeTableModel();

        // Only the tree refresh is moved to the event dispatch thread. The card switch below runs
        // at once on the caller's thread.
        SwingUtilities.invokeLater(new Runnable() {

            public void run()
            {
                getExternalContainerNode().applyFilter(IObjectTreeTableNode.ACCEPT_ALL_FILTER,
                        tableModel);

                getGrossAreaContainerNode().applyFilter(IObjectTreeTableNode.ACCEPT_ALL_FILTER,
                        tableModel);

                getFireCompartmentContainerNode().applyFilter(IObjectTreeTableNode.ACCEPT_ALL_FILTER,
                                                                tableModel);
                                                                
                getSecureCompartmentContainerNode().applyFilter(
                        IObjectTreeTableNode.ACCEPT_ALL_FILTER, tableModel);
            }
        });

        // The card names must match the ones registered in the constructor.
        getView().getViewPanel().showCard(
                ProductModelHandlingPlugin.getInstance().isModel() ? "MODEL" : "NO_MODEL");
    }

    /**
     * Collects the external elements of the selected nodes into the specified set.
     *
     * @param set set of objects
     * @return true if the external container or a whole building or storey is selected
     */
    private boolean getSelectedExternalElements(Set set)
    {
        boolean fullSetOfWalls = false;

        int rows[] = getTreeTable().getSelectedRows();

        for (int i = 0; i < rows.length; ++i) {
            IObjectTreeTableNode node = (IObjectTreeTableNode)getTreeTable().getValueAt(rows[i],
                    COMPONENT_COLUMN);

            if (node instanceof ExternalRootNode) {
                Collection children = ((ExternalRootNode)node).getChildren();
                Iterator iter = children.iterator();

                while (iter.hasNext()) {
                    Object child = iter.next();

                    if (child instanceof SBuildingStorey) {
                        getExternalElements(set, (SBuildingStorey)child, false);
                    } else if (child instanceof SBuilding) {
                        // A building child appears only when the model has no storeys, so the
                        // building stands for every external wall and column in the model.
                        getAllExternalElements(set, false);
                    }
                }

                fullSetOfWalls = true;
            } else if (node instanceof BuildingOrStoreyNode) {
                // A storey or building node lists only the elements already marked external.
                set.addAll(((BuildingOrStoreyNode)node).getChildren());

                fullSetOfWalls = true;
            } else if ((node instanceof BoundingNode)
                    && (node.getParent() instanceof BuildingOrStoreyNode)) {
                Object object = node.getUserObject();

                if (object != null) {
                    set.add(object);
                }
            }
        }

        return fullSetOfWalls;
    }

    /**
     * Returns a set containing currently selected objects.
     * @param clazz a class derived from Item. Only objects that are of this
     * class or subclasses of it are included in the returned set.
     * @return a set containing the selected user objects.
     */
    public Set getSelectedUserObjects(Class clazz)
    {
        int rows[] = getTreeTable().getSelectedRows();
        // With no selected rows the result is the shared immutable empty set, so callers must not
        // add to the returned set.
        Set set = (rows.length == 0) ? Collections.EMPTY_SET : new HashSet();

        for (int i = 0; i < rows.length; ++i) {
            IObjectTreeTableNode node = (IObjectTreeTableNode)getTreeTable().getValueAt(rows[i],
                    COMPONENT_COLUMN);

            // A container row stands for every entity of its class in the model whenever the
            // requested class is that class or a supertype. For example, asking for SCompartment
            // with the fire container selected returns every SFireCompartment. Without a model
            // nothing is added.
            if (node instanceof RootNode && clazz.isAssignableFrom(((RootNode)node).clazz)) {
                Model model = ProductModelFactory.getInstance().getModel();

                if (model != null) {
                    set.addAll(Arrays.asList(model.findAll(((RootNode)node).clazz)));
                }
            }

            // The external container stands for the external elements of all its storeys, or of
            // the whole model when it lists buildings.
            if (node instanceof ExternalRootNode && clazz.isAssignableFrom(SElement.class)) {
                Collection children = ((ExternalRootNode)node).getChildren();
                Iterator iter = children.iterator();

                while (iter.hasNext()) {
                    Object child = iter.next();

                    if (child instanceof SBuildingStorey) {
                        getExternalElements(set, (SBuildingStorey)child, false);
                    } else if (child instanceof SBuilding) {
                        getAllExternalElements(set, false);
                    }
                }
            } else if ((node instanceof BuildingOrStoreyNode) && clazz.isAssignableFrom(
                    SElement.class)) {
                set.addAll(((BuildingOrStoreyNode)node).getChildren());
            } else {
                Object object = node.getUserObject();

                if (clazz.isInstance(object)) {
                    set.add(object);
                }
            }
        }

        return set;
    }

    /**
     * Returns a collection of nodes that are instances of the specified class.
     *
     * @param clazz the node class.
     * @return a collection of selected nodes.
     */
    private Collection getSelectedNodes(Class clazz)
    {
        int rows[] = getTreeTable().getSelectedRows();
        // As in getSelectedUserObjects, an empty selection yields the immutable empty set.
        Collection nodes = (rows.length == 0) ? Collections.EMPTY_SET : new HashSet();

        for (int i = 0; i < rows.length; ++i) {
            IObjectTreeTableNode node = (IObjectTreeTableNode)getTreeTable().getValueAt(rows[i],
                    COMPONENT_COLUMN);

            // A selected container counts as selecting all of its child nodes of the asked type.
            // This is how selecting the external container makes addToSelected and removeSelected
            // act on every storey or building.
            if (node instanceof RootNode && clazz == CompartmentNode.class) {
                nodes.addAll(Collections.list(node.children()));
            } else if (node instanceof ExternalRootNode && clazz == BuildingOrStoreyNode.class) {
                nodes.addAll(Collections.list(node.children()));
            } else if (clazz.isInstance(node)) {
                nodes.add(node);
            }
        }

        return nodes;
    }

    /**
     * Constructs and returns a properties String based on the project default fire
     * compartment settings.
     * @return the settings String.
     */
    private String getFireCompartmentsSettingsString()
    {
        Model model = ProductModelFactory.getInstance().getModel();
        StringBuilder buffer = new StringBuilder();

        if (model != null) {
            SBuilding[] buildings = model.findAll(SBuilding.class);

            if (buildings != null && buildings.length > 0) {
                // Only the first building returned by findAll supplies the project fire rating. A
                // missing value shows as an empty rating, and no model or no building gives an
                // empty string.
                String value = buildings[0].fireRating.getStringValue();
                if (value == null) {
                    value = "";
                }

                buffer.append(plugin.getResources().getString(
                        "CompartmentationPluginPanel.FIRE_RATING"));
                buffer.append(": ").append(value);
            }
        }

        return buffer.toString();
    }

    /**
     * Constructs a compartment's properties String.
     * @param entity the entity where to retrieve the settings from.
     * @return the properties String.
     */
    private String getSettingString(SEntity entity)
    {
        StringBuilder buffer = new StringBuilder();

        // A fire compartment shows its use class and the sprinklered text separated by a bare
        // comma. For example, use class "A1" with sprinklering on gives "A1," followed by the
        // resource text. With neither set it is empty.
        if (entity instanceof SFireCompartment) {
            String useClass = ((SFireCompartment)entity).useClass.getStringValue();

            boolean sprinklered = ((SFireCompartment)entity).sprinklered.getBooleanValue();

            if (useClass != null) {
                buffer.append(useClass);
            }

            if (useClass != null && sprinklered) {
                buffer.append(",");
            }

            if (sprinklered) {
                buffer.append(plugin.getResources().getString(
                        "CompartmentationPluginPanel.SPRINKLERED"));
            }
        } else if (entity instanceof SSecureCompartment) {
            String type = ((SSecureCompartment)entity).type.getStringValue();

            if (type != null) {
                buffer.append(type);
            }
        } else if (entity instanceof SElement && SFireCompartment.isFireWall((SElement)entity)) {
            buffer.append(plugin.getResources().getString("CompartmentationPluginPanel.FIRE_WALL"));
        }

        return buffer.toString();
    }

    /**
     * Retrieves the specified entity types from the current model into the specified collection.
     * @param clazz the entity type
     * @param result the collection where the entities are added.
     */
    private void getEntities(Class clazz, Collection result)
    {
        Model model = ProductModelFactory.getInstance().getModel();

        if (model == null) {
            return;
        }

        for (Enumeration enu = model.getEntities(clazz); enu.hasMoreElements();) {
            result.add(enu.nextElement());
        }
    }

    /**
     * Gets potential or external elements for the whole building.
     *
     * @param result   collection of possible external elements
     * @param possible potential or external elements
     */
    private void getAllExternalElements(Collection result, boolean possible)
    {
        Model model = ProductModelFactory.getInstance().getModel();

        if (model == null) {
            return;
        }

        for (Enumeration enu = model.getEntities(SWall.class); enu.hasMoreElements();) {
            SElement element = (SElement)enu.nextElement();

            // When possible is true, every wall and column is returned whatever its external flag.
            // Otherwise only those marked external are returned. Only SWall and SColumn are ever
            // considered.
            if (possible || CompartmentationPlugin.isExternalElement(element)) {
                result.add(element);
            }
        }

        for (Enumeration enu = model.getEntities(SColumn.class); enu.hasMoreElements();) {
            SElement element = (SElement)enu.nextElement();

            if (possible || CompartmentationPlugin.isExternalElement(element)) {
                result.add(element);
            }
        }
    }

    /**
     * Gets potential or external elements for specified storeys.
     *
     * @param result   collection of possible external elements
     * @param storey   storey container
     * @param possible potential or external elements
     */
    private void getExternalElements(Collection result, SBuildingStorey storey, boolean possible)
    {
        // A null storey adds nothing.
        if (storey == null) {
            return;
        }

        for (Iterator iter = storey.getRelated(SContains.class, true,
                SWall.class).iterator(); iter.hasNext();) {
            SElement element = (SElement)iter.next();

            // The same possible/external rule as getAllExternalElements applies, limited to the
            // walls and columns related to this storey.
            if (possible || CompartmentationPlugin.isExternalElement(element)) {
                result.add(element);
            }
        }

        for (Iterator iter = storey.getRelated(SContains.class, true,
                SColumn.class).iterator(); iter.hasNext();) {
            SElement element = (SElement)iter.next();

            if (possible || CompartmentationPlugin.isExternalElement(element)) {
                result.add(element);
            }
        }
    }

    /**
     * Returns the <code>CompartmentVisualizationTask</code> for the panel.
     *
     * @return the compartment visualization task
     */
    private CompartmentVisualizationTask getCompartmentVisualizationTask()
    {
        if (compartmentVisualizationTask == null) {
            compartmentVisualizationTask = new CompartmentVisualizationTask(true);
        }

        return compartmentVisualizationTask;
    }

    ////////////////////////////////////////
    // INNER CLASSES
    
    /** The <code>ExternalElementsVisualizationTask</code> for visualizing the selected external 
     * elements. */
    final private ExternalElementsVisualizationTask externalElementsVisualizationTask = 
                                                                new ExternalElementsVisualizationTask();
    
    /** An <code>ExternalElementsVisualizationTask</code> */
    private class ExternalElementsVisualizationTask extends VisualizationTask
    {
        //////////////////////////////
        // MEMBERS
        private Set boundings = null;
        /**
         * The flag keeps its last value between runs, so it is set before every run by
         * visualizeSelected.
         */
        private boolean clearOtherVisualizations = false;
        
        ////////////////////////////
        // METHODS
        
        /** {@inheritDoc} */
        public void visualize(VisualizationInterface v)
        {
            // Clear compartment visualizations and reset the highlighting, if necessary.
            if (clearOtherVisualizations) {
                // When clearing, all original elements are hidden first, and only the selected
                // boundings and their fills are made visible again below. Reversing this order
                // would hide the selection.
                v.clearVisualizations();
                v.resetHighlighted();
                
                // All original building elements are invisible to see transparent walls 
                v.setVisible(false);
            }

            // Get all storeys that contain any of the selected elements.
            HashSet allStoreys = new HashSet(31);
                        
            // Collect every storey that contains a selected element, so that transparency is
            // limited to those storeys.
            Iterator iter = boundings.iterator();

            while (iter.hasNext()) {
                SElement element = (SElement)iter.next();

                SortedSet storeys = element.getRelated(SContains.class, false, SBuildingStorey.class);

                allStoreys.addAll(storeys);
            }
             
             // Visualize the fills and the selected walls/columns solid.
            visualizeSurroundingBoundings(v, boundings);
            
            // Visualize other walls and columns in the storey transparent, if selected.
            if (CompartmentationPlugin.getInstance().getVisualizeOtherTransparentAction().
                isSelected()) {
                // Transparent context is drawn only while the plugin's toggle is on.
                visualizeNotBoundings(v, boundings, allStoreys);
            }
            
            // Dropping the set after each run means a later run without new boundings fails at the
            // iterator above and does not show stale elements.
            boundings = null;
        }
        
         /**
         * Visualizes the walls and columns of the storeys not in the boundings using
         * transparent color.
         *
         * @param v  the visualization interface for visualizations.
         * @param boundings the possible set of boundings
          * @param storeys the storeys whose other walls and columns are set transparent
         */
        private void visualizeNotBoundings(VisualizationInterface v, Set boundings, Set storeys)
        {
            HashSet notBoundings = new HashSet();

            // Gather the walls and columns of the given storeys. The ones not belonging to the
            // boundings are set transparent.
            Iterator iter = storeys.iterator();

            while (iter.hasNext()) {
                Object child = iter.next();

                if (child instanceof SBuildingStorey) {
                    // The true flag gathers every wall and column of the storey, external or not.
                    // The selected ones are removed just below so they stay solid.
                    getExternalElements(notBoundings, (SBuildingStorey)child, true);
                }
            }

            notBoundings.removeAll(boundings);

            if (!notBoundings.isEmpty()) {
                v.setTransparent(notBoundings);
            }
        }

        /**
         * Sets the boundings and the fills of the openings in bounding walls visible.
         *
         * @param v  the visualization interface for visualizations.
         * @param boundings the possible set of boundings
         */
        private void visualizeSurroundingBoundings(VisualizationInterface v, Set boundings)
        {
            ArrayList fills = new ArrayList();
            Iterator iter = boundings.iterator();

            while (iter.hasNext()) {
                Object bounding = iter.next();

                if (bounding instanceof SWall) {
                    SWall wall = (SWall)bounding;

                    // Only walls are searched for openings. Columns are shown without fills.
                    SortedSet voids = wall.getRelated(SVoids.class, false, SOpening.class);

                    for (Iterator iterator = voids.iterator(); iterator.hasNext();) {
                        SOpening opening = (SOpening)iterator.next();

                        fills.addAll(opening.getRelated(SFills.class, false));
                    }
                }
            }

            // Showing the boundings must come after the clearing hide at the start of visualize.
            v.setVisible(boundings, true);

            if (!fills.isEmpty()) {
                v.setVisible(fills, true);
            }
        }
    }

    /** Action for showing Properties Edit Dialog.
     */
    private class ShowPropertiesDialogAction extends AbstractAction
    {

        //////////////////////////////
        // CONSTANTS
        /** The version UID of the serializable object. */
        private static final long serialVersionUID = 1L;

        //////////////////////////////
        // MEMBERS
        /** The fire properties panel. */
        private FirePropertiesPanel firePropertiesPanel = null;

        /** The fire compartment properties panel. */
        private FireCompartmentPropertiesPanel fireCompartmentPropertiesPanel = null;

        /** The secure compartment properties panel. */
        private SecureCompartmentPropertiesPanel secureCompartmentPropertiesPanel = null;

        /////////////////////////////
        // CONSTRUCTORS

        /**
         * Create a new action.
         */
        private ShowPropertiesDialogAction()
        {
            //include ellipsis to indicate actionPerformed will display a dialog
            putValue("Name", plugin.getResources().getString(
                    "CompartmentationPluginPanel.PROPERTIES") + "...");
        }

        ///////////////////////////////
        // METHODS

        /**
         * Returns the fire properties panel.
         * @return the fire properties panel.
         */
        private FirePropertiesPanel getFirePropertiesPanel()
        {
            if (firePropertiesPanel == null) {
                firePropertiesPanel = new FirePropertiesPanel();
            }

            return firePropertiesPanel;
        }

        /**
         * Returns the fire compartment properties panel.
         * @return the fire compartment properties panel.
         */
        private FireCompartmentPropertiesPanel getFireCompartmentPropertiesPanel()
        {
            if (fireCompartmentPropertiesPanel == null) {
                fireCompartmentPropertiesPanel = new FireCompartmentPropertiesPanel();
            }

            return fireCompartmentPropertiesPanel;
        }

        /**
         * Returns the secure compartment properties panel.
         * @return the secure compartment properties panel
         */
        private SecureCompartmentPropertiesPanel getSecureCompartmentPropertiesPanel()
        {
            if (secureCompartmentPropertiesPanel == null) {
                secureCompartmentPropertiesPanel = new SecureCompartmentPropertiesPanel();
            }

            return secureCompartmentPropertiesPanel;
        }

        /**
         * Handles showing the properties dialog. The properties panel used depends on the
         * selected node.
         *
         * @param e action triggered properties dialog showing
         */
        public void actionPerformed(ActionEvent e)
        {
            // Only the lead selected row decides which panel is used, but the panels below receive
            // every selected compartment of that type.
            int row = getTreeTable().getSelectedRow();
            IObjectTreeTableNode node;

            if (row >= 0) {
                node = (IObjectTreeTableNode)getTreeTable().getValueAt(row, COMPONENT_COLUMN);
            } else {
                return;
            }

            if (node != null) {
                PropertiesEditDialog dialog = new PropertiesEditDialog();

                // The fire container edits project-wide fire settings rather than any single
                // compartment.
                if (node == getFireCompartmentContainerNode()) {
                    dialog.setPropertiesPanel(getFirePropertiesPanel());
                } else if (node.getUserObject() instanceof SFireCompartment) {
                    Collection comps = getSelectedUserObjects(SFireCompartment.class);
                    getFireCompartmentPropertiesPanel().setProperties(comps);
                    dialog.setPropertiesPanel(getFireCompartmentPropertiesPanel());
                } else if (node.getUserObject() instanceof SSecureCompartment) {
                    Collection comps = getSelectedUserObjects(SSecureCompartment.class);
                    getSecureCompartmentPropertiesPanel().setProperties(comps);
                    dialog.setPropertiesPanel(getSecureCompartmentPropertiesPanel());
                }

                Ui.centerInContainer(dialog, CompartmentationPluginPanel.this);

                dialog.setVisible(true);

                // Repaint so the properties and area columns are redrawn from the edited values.
                getTreeTable().repaint();
            }
        }
    }

    /**
     * Listens to the node selections.
     */
    private class SelectedNodeListener implements TreeSelectionListener
    {
        ////////////////////////////////
        // MEMBERS
        IObjectTreeTableNode previousSelection = null;

        /** {@inheritDoc} */
        public void valueChanged(TreeSelectionEvent e)
        {
            TreePath path = e.getNewLeadSelectionPath();

            // The lead path is null when the selection is cleared.
            IObjectTreeTableNode selection = (path != null) ? (IObjectTreeTableNode)path.
                getLastPathComponent() : null;

            // Only a change of the lead node to another non-null node updates the actions and the
            // visualization. Clearing the selection leaves both as they were.
            if ((selection != previousSelection) && (selection != null)) {
                previousSelection = selection;
                
                boolean hasModel = ProductModelFactory.getInstance().getModel() != null;

                // Storey, building and external container selections enable every action whenever
                // a model is loaded.
                if (selection instanceof ExternalRootNode
                    || selection instanceof BuildingOrStoreyNode) {
                    plugin.getRemoveAction().setEnabled(hasModel);
                    plugin.getRemoveWallsAction().setEnabled(hasModel);
                    plugin.getAddWallsAction().setEnabled(hasModel);
                    plugin.getAddToSelectionAction().setEnabled(hasModel);
                    plugin.getRemoveFromSelectionAction().setEnabled(hasModel);
                    plugin.getSetToSelectionAction().setEnabled(hasModel);
                } else if ((selection instanceof RootNode) && (selection.getChildCount() > 0)) {
                    plugin.getRemoveAction().setEnabled(hasModel);
                    plugin.getRemoveWallsAction().setEnabled(false);
                    plugin.getAddWallsAction().setEnabled(false);
                    plugin.getAddToSelectionAction().setEnabled(hasModel);
                    plugin.getRemoveFromSelectionAction().setEnabled(hasModel);
                    plugin.getSetToSelectionAction().setEnabled(hasModel);
                } else if ((selection != null)
                        && (selection.getUserObject() instanceof IComponent)) {
                    IComponent component = (IComponent)selection.getUserObject();

                    plugin.getRemoveAction().setEnabled(hasModel);
                    plugin.getAddToSelectionAction().setEnabled(hasModel);
                    plugin.getRemoveFromSelectionAction().setEnabled(hasModel);
                    plugin.getSetToSelectionAction().setEnabled(hasModel);

                    // Wall actions are enabled only for compartments. Other components disable
                    // them.
                    if (component instanceof SCompartment) {
                        plugin.getRemoveWallsAction().setEnabled(hasModel);
                        plugin.getAddWallsAction().setEnabled(hasModel);

                        ComponentViewerPlugin.getInstance().viewComponent(component, false);
                    } else {
                        plugin.getRemoveWallsAction().setEnabled(false);
                        plugin.getAddWallsAction().setEnabled(false);

                        ComponentViewerPlugin.getInstance().viewComponent(component);
                    }
                } else {
                    plugin.getRemoveAction().setEnabled(false);
                    plugin.getRemoveWallsAction().setEnabled(false);
                    plugin.getAddWallsAction().setEnabled(false);
                    plugin.getAddToSelectionAction().setEnabled(false);
                    plugin.getRemoveFromSelectionAction().setEnabled(false);
                    plugin.getSetToSelectionAction().setEnabled(false);
                }

                // The visualization follows the selection, so it is redrawn on every lead change
                // handled above.
                visualizeSelected();
            }
        }
    }

    /**
     * The <code>TreTableModel</code> for the compartment panel.
     */
    private class CompartmentTreeTableModel extends IObjectTreeTableModel
    {
        /** {@inheritDoc} */
        public int getColumnCount()
        {
            // The column index constants must run from 0 to N_COLUMN - 1 and match the cases
            // below.
            return N_COLUMN;
        }

        /** {@inheritDoc}. */
        public String getColumnName(int column)
        {
            String result = null;
            ResourceBundle res = plugin.getResources();

            switch(column) {
            case COMPONENT_COLUMN:
                result = res.getString("CompartmentationPluginPanel.COMPONENT");
                break;

            case STOREY_COLUMN:
                result = res.getString("CompartmentationPluginPanel.STOREY");
                break;

            case AREA_COLUMN:
                result = res.getString("CompartmentationPluginPanel.AREA");
                break;

            case PROPERTIES_COLUMN:
                result = res.getString("CompartmentationPluginPanel.PROPERTIES");
                break;

            default:
                result = "unknown column. Index = " + column;
                break;
            }

            return result;
        }

        /** {@inheritDoc} */
        public Class getColumnClass(int column)
        {

            switch(column) {
            case COMPONENT_COLUMN:
                return TREE_COLUMN_CLASS;

            case STOREY_COLUMN:
                return String.class;

            case AREA_COLUMN:
                return AreaFormat.class;

            default:
                return Object.class;
            }
        }

        /** {@inheritDoc} */
        public Object getValueAt(Object object, int column)
        {
            Object result = null;
            if (object instanceof IObjectTreeTableNode) {
                Object userObject = ((IObjectTreeTableNode)object).getUserObject();

                switch(column) {
                case COMPONENT_COLUMN:
                    result = object;
                    break;

                case STOREY_COLUMN:
                    // A storey row shows its own name. Any other item shows the first storey in
                    // its sorted set of containing storeys, or "-" when it has none.
                    if (userObject instanceof SBuildingStorey) {
                        result = ((SBuildingStorey)userObject).getDisplayName();
                    } else if (userObject instanceof Item) {
                        SortedSet storeys = ((Item)userObject).getRelated(SContains.class,
                                false, SBuildingStorey.class);

                        result = (storeys.isEmpty()) ? "-" : ((SBuildingStorey)storeys.first()).
                            getDisplayName();
                    }

                    break;

                case AREA_COLUMN:
                    if (userObject instanceof SCompartment) {
                        // Only compartment rows have an area. It is formatted with the current
                        // unit settings.
                        result = UnitSettingPlugin.getInstance().getAreaFormat().format(
                                ((SCompartment)userObject).area.getDoubleValue());
                    }

                    break;

                case PROPERTIES_COLUMN:

                    // Compartments are tested first. The fire container node is matched by
                    // identity because it has no compartment of its own.
                    if (userObject instanceof SCompartment) {
                        result = getSettingString((SCompartment)userObject);
                    } else if (object == getFireCompartmentContainerNode()) {
                        result = getFireCompartmentsSettingsString();
                    } else if (userObject instanceof SElement) {
                        result = getSettingString((SElement)userObject);
                    }

                    break;
                }

            } else if (object instanceof RootNode) {
            }

            return result;
        }
    }

    /**
     * The invisible root node of the tree.
     */
    private class InvisibleRootNode extends IObjectTreeTableNode
    {
        ///////////////////////////////
        // CONSTANTS

        /** Version UID for the serializable object. */
        private static final long serialVersionUID = 1L;

        ////////////////////////////
        // CONSTRUCTOR

        /** Creates the <code>InvisibleRootNode</code>.
         */
        public InvisibleRootNode()
        {
            super("" /* root has no name */);
        }

        ////////////////////////////
        // METHODS

        /** {@inheritDoc} */
        protected IObjectTreeTableNode create(Object item)
        {
            // The children of the hidden root are already nodes, so no wrapping is needed.
            return (IObjectTreeTableNode)item;
        }

        /** {@inheritDoc} */
        protected Collection getChildren()
        {
            ArrayList list = new ArrayList();
            // The order of this list fixes the top-level order of the containers in the tree.
            list.add(getExternalContainerNode());
            list.add(getGrossAreaContainerNode());
            list.add(getFireCompartmentContainerNode());
            list.add(getSecureCompartmentContainerNode());
            return list;
        }
    }

    /**
     * The Root node of the compartment.
     */
    private class RootNode extends IObjectTreeTableNode 
    {

        ////////////////////////////
        // CONSTANTS
        /** Tha version UID of the serializable object. */
        private static final long serialVersionUID = 1L;

        /** Nodes class. */
        private final Class clazz;

        ///////////////////////////
        // CONSTRUCTOR.
        /**
         * Creates a <code>RootNode</code> with the specified class.
         *
         * @param name  the name of the root node
         * @param clazz the class denoting the node
         */
        private RootNode(String name, Class clazz)
        {
            super(name);
            this.clazz = clazz;
        }

        ///////////////////////////
        // METHODS.
        /** {@inheritDoc} */
        protected IObjectTreeTableNode create(Object item)
        {
            // Children are always entities of clazz, so clazz must be an SCompartment type for
            // this cast to hold.
            return new CompartmentNode((SCompartment)item);
        }

        /** {@inheritDoc} */
        protected Collection getChildren()
        {
            ArrayList children = new ArrayList();

            getEntities(clazz, children);

            return children;
        }

        ////////////////////////////
        // COMPARATORS

        /** {@inheritDoc} */
        protected Comparator getComparator()
        {
            return COMPARTMENT_COMPARATOR;
        }

    }

    /**
     * The container for external elements.
     */
    private class ExternalRootNode extends IObjectTreeTableNode
    {
        ///////////////////////////////
        // CONSTANTS
        /** The version UID of the serializable object. */
        private static final long serialVersionUID = 1L;

        /////////////////////////////
        // MEMBERS
        /** True if the children are storeys. */
        private boolean storeys = false;

        ////////////////////////////
        // CONSTRUCTORS

        /**
         * Creates a <code>ExternalRootNode</code> with the specified name.
         *
         * @param name the name of the node
         */
        private ExternalRootNode(String name)
        {
            super(name);
        }

        /////////////////////////
        // METHODS

        /** {@inheritDoc} */
        protected IObjectTreeTableNode create(Object item)
        {
            return new BuildingOrStoreyNode(item);
        }

        /** {@inheritDoc} */
        protected Collection getChildren()
        {
            ArrayList children = new ArrayList();

            // Storeys are listed when the model has any. Otherwise the container falls back to
            // buildings, and the flag records which one was used.
            getEntities(SBuildingStorey.class, children);

            if (children.isEmpty()) {
                getEntities(SBuilding.class, children);
                this.storeys = false;
            } else {
                this.storeys = true;
            }

            return children;
        }

        ////////////////////////////
        // COMPARATORS

        /** {@inheritDoc} */
        protected Comparator getComparator()
        {
            // The comparator depends on the flag set by getChildren. Until that has run,
            // display-name order is used.
            return storeys ? SBuildingStorey.STOREY_COMPARATOR 
                    : DISPLAY_NAME_COMPARATOR;
        }
    }

    /**
     * The <code>Building</code> or <code>SBuildingStorey</code> container node for external 
     * elements.
     */
    private class BuildingOrStoreyNode extends IObjectTreeTableNode 
    {
        ///////////////////////////////
        // CONSTANTS
        /** Serializable version UID. */
        private static final long serialVersionUID = 1L;

        ////////////////////////////////
        // COSTRUCTORS

        /**
         * Creates a <code>BuildingOrStoreyNode</code> with the specified user object.
         *
         * @param item the user object
         */
        public BuildingOrStoreyNode(Object item)
        {
            super(item);
        }

        //////////////////////////////
        // METHODS

        /** {@inheritDoc} */
        protected IObjectTreeTableNode create(Object item)
        {
            // Children are only walls and columns from the external lookups, so they are always
            // Items.
            return new BoundingNode((Item)item);
        }

        /** {@inheritDoc} */
        protected Collection getChildren()
        {
            // A set keeps an element listed once per storey or building even if a lookup returns
            // it twice.
            HashSet children = new HashSet();

            if (userObject instanceof SBuildingStorey) {
                getExternalElements(children, (SBuildingStorey)userObject, false);
            } else if (userObject instanceof SBuilding) {
                getAllExternalElements(children, false);
            }

            return children;
        }
    }

    //////////////////////////////
    // COMPARATORS

    /** A comparator for comparing SCompartments by their storeys and display names. */
    private static final Comparator COMPARTMENT_COMPARATOR = new Comparator() {
            /** Storey comparator for SBuildingStoreys. */
            private Comparator storeyComparator = SBuildingStorey.getBuildingStoreyComparator();

            /** {@inheritDoc}.
             */
            public int compare(Object o1, Object o2)
            {
                int result = 0;

                // Anything that is not a pair of compartments compares as equal.
                if (o1 instanceof SCompartment && o2 instanceof SCompartment) {
                    SCompartment c1 = (SCompartment)o1;
                    SCompartment c2 = (SCompartment)o2;

                    SortedSet storeys1 = c1.getRelated(SContains.class, false,
                            SBuildingStorey.class);
                    SortedSet storeys2 = c2.getRelated(SContains.class, false,
                            SBuildingStorey.class);

                    // Compartments that have a storey sort before those that have none. Ties,
                    // including two without a storey, are broken by display name. For example, a
                    // compartment on a storey compared with one on no storey gives -1.
                    if (!storeys1.isEmpty() && !storeys2.isEmpty()) {
                        result = storeyComparator.compare(storeys1.first(), storeys2.first());
                    } else if (!storeys1.isEmpty()) {
                        result = -1;
                    } else if (!storeys2.isEmpty()) {
                        result = 1;
                    }

                    if (result == 0) {
                        result = c1.getDisplayName().compareTo(c2.getDisplayName());
                    }
                }

                return result;
            }
        };

    /**
     * The node for a <code>SCompartment</code>.
     */
    private class CompartmentNode extends IObjectTreeTableNode
    {

        ////////////////////////////
        // CONSTANTS
        /** The serializable version UID of the class. */
        private static final long serialVersionUID = 1L;

        //////////////////////////
        // CONSTRUCTOR

        /**
         * Creates a <code>CompartmentNode</code> with the specified user object.
         *
         * @param compartment the compartment
         */
        private CompartmentNode(SCompartment compartment)
        {
            super(compartment);
        }

        ///////////////////////////
        // METHODS
        /**
         * Returns the compartment.
         *
         * @return the compartment
         */
        private SCompartment getCompartment()
        {
            return (SCompartment)userObject;
        }

        /** {@inheritDoc} */
        protected IObjectTreeTableNode create(Object item)
        {
            return new BoundingNode((Item)item);
        }

        /** {@inheritDoc} */
        protected Collection getChildren()
        {
            // The children are the elements the compartment is bounded by, each shown as a
            // BoundingNode.
            return getCompartment().getRelated(SBoundedBy.class, true);
        }
    }

    /**
     * The node denoting a bounding element.
     *
     */
    private class BoundingNode extends IObjectTreeTableNode
    {
        ///////////////////////////
        // CONSTANTS
        /** The serializable version UID of the class. */
        private static final long serialVersionUID = 1L;
        
        //////////////////////////
        // CONSTRUCTOR
        /**
         * Constructor for bounding node.
         * 
         * @param item the bounding item
         */
        public BoundingNode(Item item)
        {
            super(item);
        }

        //////////////////////////
        // METHODS. 
        /**
         * Returns the bounding element.
         *
         * @return the bounding element
         */
        private Item getBounding()
        {
            return (Item)userObject;
        }

        /** {@inheritDoc} */
        protected IObjectTreeTableNode create(Object item)
        {
            // A bounding node is a leaf with no children, so this is never asked to wrap one.
            return null;
        }

        /** {@inheritDoc} */
        protected Collection getChildren()
        {
            return Collections.EMPTY_LIST;
        }

        /** {@inheritDoc} */
        public boolean isLeaf()
        {
            return true;
        }
    }
}
