/*
 * Builds the Swing tools panel for an escape route constraint, where check boxes, combo boxes,
 * colour swatches and a route tree choose what is drawn in the 3D view: routes, shared route
 * edges, fire compartment outlines, exit doors and occupancy labels. Most user changes end in
 * visualizeSpaces, which reads the tree selection, clears earlier drawings and submits a fixed
 * sequence of VisualizationTask objects to the VisualizationPlugin visualizer. The panel is also
 * the RouteSolver handed to the route tree, trimming the constraint's routes to the count picked
 * in a combo box. Widgets are built lazily by getters and cached in fields, and each
 * LineColorAction holds the current colour and transparency that later tasks read.
 */
package com.renlerex.constraints.construction;

import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.greenox.ConstraintToolsPanel;
import com.renlerex.sae.redox.Item;
import com.renlerex.sae.redox.Model;
import com.renlerex.sae.renlerex.SContains;
import com.renlerex.sae.renlerex.SFills;
import com.renlerex.sae.renlerex.construction.SBuildingStorey;
import com.renlerex.sae.renlerex.construction.SFireCompartment;
import com.renlerex.sae.renlerex.construction.SOpening;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.sae.renlerex.construction.ui.ItemTreeCellRenderer;
import com.renlerex.sae.ui.IObjectTreeTableNode;
import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.DefaultViewToolBar;
import com.renlerex.saf.plugins.componentviewerplugin.ComponentViewerPlugin;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.actions.ExportImageAction;
import com.renlerex.saf.plugins.java3dplugin.ui.MaterialSettingDialog;
import com.renlerex.saf.plugins.modelsearchtreeplugin.ModelSearchTreePlugin;
import com.renlerex.saf.plugins.routeplugin.RoutePlugin;
import com.renlerex.saf.plugins.routeplugin.RouteSolver;
import com.renlerex.saf.plugins.routeplugin.actions.ApplySelectionAction;
import com.renlerex.saf.plugins.routeplugin.actions.ExportRoutesAction;
import com.renlerex.saf.plugins.routeplugin.graph.Route;
import com.renlerex.saf.plugins.routeplugin.graph.RouteEdge;
import com.renlerex.saf.plugins.routeplugin.graph.RouteEndPoint;
import com.renlerex.saf.plugins.routeplugin.graph.RouteGraphEdge;
import com.renlerex.saf.plugins.routeplugin.graph.routegenerators.RouteGenerator;
import com.renlerex.saf.plugins.routeplugin.graph.visualizations.GeneratedRouteVisualizationTask;
import com.renlerex.saf.plugins.routeplugin.graph.visualizations.GraphVisualizationTask;
import com.renlerex.saf.plugins.routeplugin.ui.RouteTreePanel;
import com.renlerex.saf.plugins.unitsettingplugin.LengthFormat;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationInterface;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationPlugin;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationTask;
import com.renlerex.saf.plugins.visualizationplugin.entities.LineArrayEntity;
import com.renlerex.sai.pmi.IComponent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * A tools panel for the escape route constraint
 *
 */
@SuppressWarnings("deprecation")
final class EscapeRouteConstraintToolsPanel extends ConstraintToolsPanel implements RouteSolver {

    private static final long serialVersionUID = 1L;
    
    /**
     * Added to each storey's bottom elevation so compartment outlines are drawn just above the
     * floor of that storey.
     */
    private final static double FIRE_COMPARTMENT_ELEVATION = 5.0;
    /**
     * Extra elevation for normal route lines; shared edges use twice this value (20) so they sit
     * above the normal routes.
     */
    private final static double ROUTE_ELEVATION = 10.0;
    /**
     * Added to the lower z of a space's bounds to place its occupancy label.
     */
    private final static double OCCUPATION_ELEVATION = 10.0;
    
    /**
     * Line thickness shared by route, shared route and fire compartment drawings.
     */
    private final static float DEFAULT_LINE_THICKNESS = 4.0f;
    /**
     * Starting transparency for the route and compartment swatches; the shared route swatch starts
     * at 0 instead.
     */
    private final static float DEFAULT_LINE_TRANSPARENCY = 0.3f;
    
    /**
     * Starting colours; LineColorAction copies them, so dialog edits change the copy and never
     * these constants.
     */
    private final static Color3f DEFAULT_COMPARTMET_COLOR = new Color3f(0.75f, 0, 0);
    private final static Color3f DEFAULT_ROUTE_COLOR = new Color3f(0.25f, 0.25f, 1.0f);
    private final static Color3f DEFAULT_SHARED_ROUTE_COLOR = new Color3f(1, 0, 1);
    
    /**
     * Supplies the localised texts, routes, occupancies, exits, route lengths and the shared route
     * multiplier used throughout the panel.
     */
    private final EscapeRouteConstraint rule;
    
    private JPanel visualizationPanel = null;
    
    /**
     * All widget fields stay null until their getter first runs, so code reads them through the
     * getters rather than directly.
     */
    private JCheckBox showOccupanciesCheckBox = null;
    private JCheckBox showSharedRoutesCheckBox = null;
    private JCheckBox showRoutesCheckBox = null;
    private JCheckBox showExternalDoorsCheckBox = null;
    private JCheckBox showFireCompartmentsCheckBox = null;
    private JComboBox routeTargetCB = null;
    private JComboBox routeCountCB = null;
    private RouteTreePanel routeTreePanel = null;

    /**
     * Reused task instances; componentVisualizationTask and exitVisualizationTask have state
     * written just before each submission.
     */
    private final ComponentVisualizationTask componentVisualizationTask = new ComponentVisualizationTask();
    private final ExitVisualizationTask exitVisualizationTask = new ExitVisualizationTask();
    private final ClearVisualizationsTask clearVisualizationsTask = new ClearVisualizationsTask();
    private final ResetHighlightedVisualizationTask resetHighlightedVisualizationTask = 
        new ResetHighlightedVisualizationTask();

    /**
     * Each action is paired with one ColorPanel: the panel forwards clicks to the action, and the
     * action keeps the colour and transparency the drawing tasks read.
     */
    private LineColorAction compartmentColorAction = null;
    private LineColorAction routeColorAction = null;
    private LineColorAction sharedRouteColorAction = null;
    private ColorPanel routeColorPanel = null;
    private ColorPanel sharedRouteColorPanel = null;
    private ColorPanel fireCompartmentColorPanel = null;
    
    private JToolBar routeToolBar = null;

    /**
     * Created and added only in entity viewer mode.
     */
    private JButton debugVisualization = null;

    /**
     * Constructor.
     *
     * @param rule
     *            The related escape route constraint
     */
    EscapeRouteConstraintToolsPanel(EscapeRouteConstraint rule) {
        // The rule must be set before the panel is built, because every widget getter reads its
        // labels from the rule.
        this.rule = rule;
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        this.add(getVisualizationPanel(), BorderLayout.CENTER);
    }

    /**
     * @return the visualization panel.
     */
    private JPanel getVisualizationPanel() {
        // Lays the widgets out on a grid: row 0 holds routes check box, route swatch, target combo
        // and count combo; rows 1 and 2 hold a check box with its swatch; rows 3 and 4 hold single
        // check boxes; the route tree then fills the rest, with an optional debug button below it.
        if (this.visualizationPanel == null) {
            this.visualizationPanel = new JPanel(new GridBagLayout());
            this.visualizationPanel.setBorder(BorderFactory.createTitledBorder(
                    this.rule.getString("visualizationText")));
            
            GridBagConstraints gbc = new GridBagConstraints();

            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.anchor = GridBagConstraints.WEST;
            // The same constraints object is reused for every cell, so these insets and the west
            // anchor apply to all widgets until changed.
            gbc.insets = new Insets(5, 5, 0, 0);
            this.visualizationPanel.add(getShowRoutesCheckBox(), gbc);
            gbc.gridx++;
            this.visualizationPanel.add(getRouteColorPanel(), gbc);
            gbc.gridx++;
            this.visualizationPanel.add(getRouteTargetCB(), gbc);
            gbc.gridx++;
            this.visualizationPanel.add(getRouteCountCB(), gbc);

            // Each new row resets the column to 0 before adding its first widget.
            gbc.gridx = 0;
            gbc.gridy++;
            this.visualizationPanel.add(getShowSharedEdgesCheckBox(), gbc);
            gbc.gridx++;
            this.visualizationPanel.add(getSharedRouteColorPanel(), gbc);

            gbc.gridx = 0;
            gbc.gridy++;
            this.visualizationPanel.add(getShowFireCompartmentsCheckBox(), gbc);
            gbc.gridx++;
            this.visualizationPanel.add(getFireCompartmentColorPanel(), gbc);

            gbc.gridx = 0;
            gbc.gridy++;
            this.visualizationPanel.add(getShowExternalDoorsCheckBox(), gbc);

            // The column is still 0 from the row above, so the occupancies box lines up under the
            // exits box.
            gbc.gridy++;
            this.visualizationPanel.add(getShowOccupanciesCheckBox(), gbc);
            
            gbc.gridy++;
            // The tree spans the four columns of the first row and takes all spare width and
            // height when the panel is resized.
            gbc.gridwidth = 4;
            gbc.weighty = 1.0;
            gbc.weightx = 1.0;
            gbc.fill = GridBagConstraints.BOTH;
            this.visualizationPanel.add(getRouteTreePanel(), gbc);
            if (ComponentViewerPlugin.getInstance().getIsEntityViewerMode()) {
                // Width, weights and fill are reset because the constraints still carry the tree's
                // settings, which would otherwise stretch the button.
                gbc.gridy++;
                gbc.gridwidth = 1;
                gbc.weighty = 0.0;
                gbc.weightx = 0.0;
                gbc.fill = GridBagConstraints.NONE;
                visualizationPanel.add(getDebugVisualization(), gbc);
            }

        }
        return this.visualizationPanel;
    }
    
    /**
     * @return The escape route tool bar
     */
    @Override
    public JToolBar getToolBar() {
        // Hands out the same lazily built tool bar on every call.
        return getRouteToolBar();
    }

    /**
     * @return The escape route tool bar
     */
    private JToolBar getRouteToolBar() {
        if (this.routeToolBar == null) {
            // The selection and export actions are given the same route tree panel instance that
            // this panel shows.
            AbstractSafAction selectionAction = new ApplySelectionAction(RoutePlugin.getInstance(),
                    getRouteTreePanel());
            AbstractSafAction imageAction = new ExportImageAction(Java3dPlugin.getInstance().getThreeDView());
            AbstractSafAction routesAction = new ExportRoutesAction(RoutePlugin.getInstance(), getRouteTreePanel());
            // Each action is enabled explicitly before being placed on the bar.
            selectionAction.setEnabled(true);
            imageAction.setEnabled(true);
            routesAction.setEnabled(true);
            this.routeToolBar = new DefaultViewToolBar("Escape Route Tools");
            this.routeToolBar.add(selectionAction);
            this.routeToolBar.add(imageAction);
            this.routeToolBar.add(routesAction);
        }
        return this.routeToolBar;
    }
    
    
    @Override
    public Route[] getRoutes(SSpace space) {
        // RouteSolver callback used by the route tree and by ComponentVisualizationTask; index 0
        // of the target combo means routes to a safe place, any other index means full routes, and
        // the combo starts at index 1. Example: with count combo index 2 at most 3 routes come
        // back.
        int maxRouteCount = getVisualizationRouteCount();
        return getRouteTargetCB().getSelectedIndex() == 0
                ? getRoutesToSafePlace(space, maxRouteCount)
                : getFullRoutes(space, maxRouteCount);
    }
    
    @Override
    public RouteGenerator getRouteGenerator() {
        // The generator comes from the rule's weight getter and is also handed to every
        // GeneratedRouteVisualizationTask.
        return this.rule.getWeightGetter().getRouteGenerator();
    }

    /**
     * @param space The space the routes start from
     * @param maxRouteCount The maximum number of routes returned
     * @return The routes to a safe place, at most maxRouteCount of them
     */
    private Route[] getRoutesToSafePlace(SSpace space, int maxRouteCount) {
        // Keeps the first maxRouteCount routes in the order the rule returns them. Example: 7
        // routes and a maximum of 3 give routes 0 to 2; with 2 routes or with the all-routes
        // maximum the rule's array is returned unchanged.
        Route[] routes = this.rule.getRoutesToSafePlace(space);
        if (routes.length > maxRouteCount) {
            Route[] newRoutes = new Route[maxRouteCount];
            for (int i = 0; i < maxRouteCount; i++) {
                newRoutes[i] = routes[i];
            }
            routes = newRoutes;
        }
        return routes;
    }
    
    /**
     * @param space The space the routes start from
     * @param maxRouteCount The maximum number of routes returned
     * @return The full routes, at most maxRouteCount of them
     */
    private  Route[] getFullRoutes(SSpace space, int maxRouteCount) {
        // Same trimming as for safe place routes, applied to the rule's full routes.
        Route[] routes = this.rule.getFullRoutes(space);
        if (routes.length > maxRouteCount) {
            Route[] newRoutes = new Route[maxRouteCount];
            for (int i = 0; i < maxRouteCount; i++) {
                newRoutes[i] = routes[i];
            }
            routes = newRoutes;
        }
        return routes;
    }

    /**
     * @return The show shared edges check box.
     */
    private JCheckBox getShowSharedEdgesCheckBox() {
        // Starts selected; toggling redraws everything, and the tree renderer also reads this box
        // to decide whether route lengths show the shared-edge multiplication.
        if (this.showSharedRoutesCheckBox == null) {
            this.showSharedRoutesCheckBox = new JCheckBox();

            // Language dependent values
            this.showSharedRoutesCheckBox.setSelected(true);
            this.showSharedRoutesCheckBox.setText(this.rule.getString("showSharedRoutesText"));
            this.showSharedRoutesCheckBox.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    visualizeSpaces();
                }
            });

        }
        return this.showSharedRoutesCheckBox;
    }

    /**
     * @return The show occupancies check box.
     */
    private JCheckBox getShowOccupanciesCheckBox() {
        // Starts unselected, so occupancy labels are drawn only after the user asks for them.
        if (this.showOccupanciesCheckBox == null) {
            this.showOccupanciesCheckBox = new JCheckBox();
            this.showOccupanciesCheckBox.setSelected(false);
            this.showOccupanciesCheckBox.setText(this.rule.getString("showOccupanciesText"));
            this.showOccupanciesCheckBox.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    visualizeSpaces();
                }
            });
        }
        return this.showOccupanciesCheckBox;
    }

    /**
     * @return The show fire compartments check box.
     */
    private JCheckBox getShowFireCompartmentsCheckBox() {
        // Starts selected; toggling redraws everything.
        if (this.showFireCompartmentsCheckBox == null) {
            this.showFireCompartmentsCheckBox = new JCheckBox();

            // Language dependent values
            this.showFireCompartmentsCheckBox.setSelected(true);
            this.showFireCompartmentsCheckBox.setText(this.rule.getString("showFireCompartmentsText"));
            this.showFireCompartmentsCheckBox.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    visualizeSpaces();
                }
            });

        }
        return this.showFireCompartmentsCheckBox;
    }

    /**
     * Starts unselected; toggling reruns only the exit colouring, not the full redraw.
     */
    private JCheckBox getShowExternalDoorsCheckBox() {
        if (this.showExternalDoorsCheckBox == null) {
            this.showExternalDoorsCheckBox = new JCheckBox();

            // Language dependent values
            this.showExternalDoorsCheckBox.setSelected(false);
            this.showExternalDoorsCheckBox.setText(this.rule.getString("showExitsText"));
            this.showExternalDoorsCheckBox.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    visualizeExits();
                }
            });

        }
        return this.showExternalDoorsCheckBox;
    }

    /**
     * @return The show routes check box.
     */
    private JCheckBox getShowRoutesCheckBox() {
        // Starts selected; toggling redraws everything.
        if (this.showRoutesCheckBox == null) {
            this.showRoutesCheckBox = new JCheckBox();

            // Language dependent values
            this.showRoutesCheckBox.setSelected(true);
            this.showRoutesCheckBox.setText(this.rule.getString("showRoutesText"));
            this.showRoutesCheckBox.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    visualizeSpaces();
                }
            });

        }
        return this.showRoutesCheckBox;
    }

    /**
     * @return the route target combobox.
     */
    private JComboBox getRouteTargetCB() {
        if (this.routeTargetCB == null) {
            // Item order matters: getRoutes treats index 0 as the safe place target and anything
            // else as the final exit target.
            String[] items = new String[2];
            items[0] = this.rule.getString("toSafePlaceText");
            items[1] = this.rule.getString("toFinalExitText");

            this.routeTargetCB = new JComboBox(items);
            // The default is set before the listener is added, so this selection does not trigger
            // a redraw.
            this.routeTargetCB.setSelectedIndex(1);
            this.routeTargetCB.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // The stories are handed to the tree again, since the routes it lists depend
                    // on this choice, before visualizeSpaces reads the tree's selection.
                    getRouteTreePanel().setStories(getAllVisualizationStories());
                    visualizeSpaces();
                }
            });
        }
        return this.routeTargetCB;
    }

    /**
     * @return the route count combobox.
     */
    private JComboBox getRouteCountCB() {
        if (this.routeCountCB == null) {
            // Entries 0 to 4 mean 1 to 5 routes; the all-routes entry must stay last, because
            // getVisualizationRouteCount treats the last index as unlimited.
            String[] items = new String[] {
                "1 " + this.rule.getString("routeText"),
                "2 " + this.rule.getString("routesText"),
                "3 " + this.rule.getString("routesText"),
                "4 " + this.rule.getString("routesText"),
                "5 " + this.rule.getString("routesText"),
                this.rule.getString("allRoutesText") };
            this.routeCountCB = new JComboBox(items);
            this.routeCountCB.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // Same refresh as for the target combo: stories first, then the redraw.
                    getRouteTreePanel().setStories(getAllVisualizationStories());
                    visualizeSpaces();
                }
            });
        }
        return this.routeCountCB;
    }

    private int getVisualizationRouteCount() {
        // Maps the combo index to a count. Example: index 2 gives 3; index 5 gives 6, which equals
        // the item count of 6 and so becomes Integer.MAX_VALUE, meaning no trimming.
        int result = getRouteCountCB().getSelectedIndex() + 1;
        if (result == getRouteCountCB().getItemCount()) {
            result = Integer.MAX_VALUE;
        }
        return result;
    }

    private SBuildingStorey[] getAllVisualizationStories() {
        // Without a target model the tree gets an empty array of stories.
        Model targetModel = this.rule.getTargetModel();
        if (targetModel != null) {
            return this.rule.getTargetModel().findAll(SBuildingStorey.class);
        }
        return new SBuildingStorey[0];
    }

    private Set<SBuildingStorey> getVisualizationStories() {
        // The storeys, spaces, edges and routes come from whatever is currently selected in the
        // route tree.
        return getRouteTreePanel().getSelectedStories();
    }

    private Set<SSpace> getVisualizationSpaces() {
        return getRouteTreePanel().getSelectedSpaces();
    }

    private Set<RouteEdge> getVisualizationEdges() {
        return getRouteTreePanel().getSelectedRouteGraphEdges();
    }
    
    private Set<RouteEdge> getVisualizationSharedEdges(Set<SSpace> selectedSpaces, Set<Route> routes) {
        // Returns the shared empty set when either input is empty; otherwise a new set into which
        // the rule adds the shared edges of each selected space, so an edge shared by several
        // spaces appears once.
        Set<RouteEdge> result = Collections.emptySet();
        if (!selectedSpaces.isEmpty() && !routes.isEmpty()) {
            result = new HashSet<RouteEdge>();
            for (SSpace space : selectedSpaces) {
                this.rule.getSharedEdgesForRoutes(space, routes, result);
            }
        }
        return result;
    }
    
    /**
     * @return The selected routes on tree panel.
     */
    private Set<Route> getVisualizationRoutes() {
        return getRouteTreePanel().getSelectedRoutes();
    }

    /**
     * Visualize routes and occupancies.
     */
    private void visualizeSpaces() {
        // The selection is read before anything is cleared; removeVisualizations then drops old
        // lines, text and highlights, and exits are coloured last so their colours are applied
        // after the component task has reset the colours of route end points.
        Set<SSpace> spaces = getVisualizationSpaces();
        Set<SBuildingStorey> stories = getVisualizationStories();
        Set<Route> routes = getVisualizationRoutes();
        Set<RouteEdge> edges = getVisualizationEdges();
        Set<RouteEdge> sharedEdges = getVisualizationSharedEdges(spaces, routes);
        removeVisualizations();
        visualizeRoutes(edges, sharedEdges);
        visualizeOccupancies(spaces);
        visualizeFireCompartments(stories);
        visualizeComponents(edges, spaces);
        visualizeExits();
    }

    /**
     * Visualize occupancies of selected spaces.
     *
     * @param spaces The spaces that will be visualized
     */
    protected void visualizeOccupancies(Set<SSpace> spaces) {
        // A new task is built for each call, holding the selected spaces.
        if (getShowOccupanciesCheckBox().isSelected()) {           
            OccupancyVisualizationTaks task = new OccupancyVisualizationTaks(spaces);            
            VisualizationPlugin.getInstance().getVisualizer().visualize(task);            
        }
    }

    /**
     * Visualize fire compartments
     *
     * @param stories All stories
     */
    protected void visualizeFireCompartments(Set<SBuildingStorey> stories) {
        if (getShowFireCompartmentsCheckBox().isSelected()) {
            // Colour and transparency are read from the compartment action at call time, so dialog
            // edits show up on the next redraw.
            FireCompartmentVisualizationTask task = new FireCompartmentVisualizationTask(stories,
                    getCompartmentColorAction().color, getCompartmentColorAction().transparency);
            VisualizationPlugin.getInstance().getVisualizer().visualize(task);
        }
    }

    /**
     * Visualize routes
     *
     * @param routeEdges routes will be visualized
     */
    protected void visualizeRoutes(Set<RouteEdge> routeEdges, Set<RouteEdge> sharedEdges) {
        // Normal routes are drawn only when their box is checked and some edges are selected.
        if (getShowRoutesCheckBox().isSelected() && !routeEdges.isEmpty()) {
            GeneratedRouteVisualizationTask task = new GeneratedRouteVisualizationTask(routeEdges,
                    getRouteGenerator());
            task.setEdgeColor(getRouteColorAction().color);
            task.setExtraElevation(ROUTE_ELEVATION);
            task.setTransparency(getRouteColorAction().transparency);
            task.setLineThickness(DEFAULT_LINE_THICKNESS);
            VisualizationPlugin.getInstance().getVisualizer().visualize(task);
        }
        // Shared edges are drawn independently of the routes box, in their own colour and at
        // double elevation so they lie over the normal route lines.
        if (getShowSharedEdgesCheckBox().isSelected() && !sharedEdges.isEmpty()) {
            GeneratedRouteVisualizationTask task = new GeneratedRouteVisualizationTask(sharedEdges,
                    getRouteGenerator());
            task.setEdgeColor(getSharedRouteColorAction().color);
            task.setExtraElevation(2*ROUTE_ELEVATION);
            task.setTransparency(getSharedRouteColorAction().transparency);
            task.setLineThickness(DEFAULT_LINE_THICKNESS);
            VisualizationPlugin.getInstance().getVisualizer().visualize(task);            
        }
    }

    /**
     * Visualize components.
     *
     * @param routeEdges The route edges, corresponding to the escape routes
     * @param routeSpaces The potential spaces to visualize
     */
    protected void visualizeComponents(Collection<RouteEdge> routeEdges, Collection<SSpace> routeSpaces) {
        // State is written into the reused task right before submission; the task empties both
        // collections again after it runs.
        this.componentVisualizationTask.setRouteEdges(routeEdges);
        this.componentVisualizationTask.setRouteSpaces(routeSpaces);
        VisualizationPlugin.getInstance().getVisualizer().visualize(this.componentVisualizationTask);
    }
    
    /**
     * Visualize exit doors.
     */
    private void visualizeExits() {
        // The flag is written into the reused task before it is submitted; the task either colours
        // or resets the exit doors.
        this.exitVisualizationTask.showExits = getShowExternalDoorsCheckBox().isSelected();
        VisualizationPlugin.getInstance().getVisualizer().visualize(exitVisualizationTask);
    }

    /**
     * Draws one closed outline per fire compartment found in each given storey, all gathered into
     * a single line array.
     */
    private static final class FireCompartmentVisualizationTask extends VisualizationTask {

        private final Color3f color;
        private final Collection stories;
        private final float transparency;

        /**
         * Constructor.
         *
         * @param stories The stores that visualize
         * @param color The color
         * @param transparency The transparency
         */
        public FireCompartmentVisualizationTask(Collection stories, Color3f color, float transparency) {
            this.stories = stories;
            this.color = color;
            this.transparency = transparency;
        }

        @Override
        public void visualize(VisualizationInterface visualization) {
            ArrayList<Point3d> coordinates = new ArrayList<Point3d>();
            for (Iterator i = this.stories.iterator(); i.hasNext();) {
                SBuildingStorey storey = (SBuildingStorey)i.next();
                // Outlines sit at storey bottom elevation plus 5, regardless of the profile's own
                // z values.
                double elevation = storey.bottomElevation.getDoubleValue() + FIRE_COMPARTMENT_ELEVATION;
                for (SFireCompartment fc : storey.getRelated(SContains.class, true, SFireCompartment.class)) {
                    Point3d[] Profile = fc.profile.getOuterCurve();
                    // Starting from the last point closes the polygon. Example: a four-point
                    // profile P0..P3 yields segment pairs P3-P0, P0-P1, P1-P2 and P2-P3, that is 8
                    // coordinates.
                    Point3d last = new Point3d(Profile[Profile.length-1].x, Profile[Profile.length-1].y, elevation);
                    for (int j = 0; j < Profile.length; j++) {
                        Point3d current = new Point3d(Profile[j].x, Profile[j].y, elevation);
                        coordinates.add(last);
                        coordinates.add(current);
                        last = current;
                    }
                }
            }
            // Nothing is sent when no storey held a compartment.
            if (!coordinates.isEmpty()) {
                visualization.visualize(new LineArrayEntity(coordinates, this.color, this.transparency,
                        DEFAULT_LINE_THICKNESS));
            }
        }
    }

    /**
     * Inner class so it can ask the rule for each space's occupancy and place a text label at the
     * space.
     */
    private final class OccupancyVisualizationTaks extends VisualizationTask {

        private final Collection spaces;

        /**
         * Constructor.
         * @param spaces The spaces that will be visualized
         */
        public OccupancyVisualizationTaks(Collection spaces) {
            this.spaces = spaces;
        }

        @Override
        public void visualize(VisualizationInterface visualization) {
            // These points and the vector are reused for every space; getBounds fills lower and
            // upper, and a false result skips that space.
            Point upper = new Point();
            Point lower = new Point();
            Vector3d mean = new Vector3d();
            ModelSearchTreePlugin searchPlugin = ModelSearchTreePlugin.getInstance();
            Font font = new Font("Dialog", Font.BOLD, 76);
            Color color = Color.BLACK;
            double height = 1000;
            for (Iterator i = this.spaces.iterator(); i.hasNext();) {
                SSpace space = (SSpace)i.next();
                if (searchPlugin.getBounds(space, lower, upper)) {
                    // The label's x and y are the midpoint of the bounds, while z is replaced by
                    // the bottom of the bounds plus 10 so it sits near the floor.
                    mean.interpolate(lower, upper, 0.5);
                    mean.z = lower.z + OCCUPATION_ELEVATION;
                    Number occ = EscapeRouteConstraintToolsPanel.this.rule.getOccupancy(space);
                    // A space with no occupancy value is labelled with a question mark.
                    String text = (occ != null) ? Integer.toString(occ.intValue()) : "?";
                    visualization.addText(text, font, color, mean, height);
                }
            }
        }
    }

    /**
     * Remove all visualizations.
     */
    protected void removeVisualizations() {
        // Highlights are reset before the other visualizations are cleared.
        VisualizationPlugin.getInstance().getVisualizer().visualize(this.resetHighlightedVisualizationTask);
        VisualizationPlugin.getInstance().getVisualizer().visualize(this.clearVisualizationsTask);
    }

    /**
     * Add all relevant visualizations.
     */
    protected void addVisualizations() {
        // The tree is refreshed and the view cleared, then the tree gets all storeys of the target
        // model before the full redraw and a further exit colouring.
        getRouteTreePanel().update();
        VisualizationPlugin.getInstance().getVisualizer().visualize(this.clearVisualizationsTask);
        getRouteTreePanel().setStories(getAllVisualizationStories());
        visualizeSpaces();
        visualizeExits();
    }

    /**
     * @return the route tree panel.
     */
    private RouteTreePanel getRouteTreePanel() {
        if (this.routeTreePanel == null) {
            // An anonymous subclass gives the tree its lengths from the rule and receives this
            // panel as its RouteSolver for route lists.
            this.routeTreePanel = new RouteTreePanel(this) {

                private static final long serialVersionUID = 1L;

                // Overriden
                @Override
                public double getLength(RouteGraphEdge e) {
                    return EscapeRouteConstraintToolsPanel.this.rule.getLength(e);
                }

                // Overriden
                @Override
                public double getLength(Route route) {
                    return EscapeRouteConstraintToolsPanel.this.rule.getRouteLength(route);
                }
            };

            // The rule is used as the tree's space filter, and fire compartments are the grouping
            // class.
            this.routeTreePanel.setSpaceFilter(this.rule);
            this.routeTreePanel.setStories(getAllVisualizationStories());
            this.routeTreePanel.setCompartmentClass(SFireCompartment.class);
            this.routeTreePanel.addTreeSelectionListener(new TreeSelectionListener() {

                @Override
                public void valueChanged(TreeSelectionEvent event) {
                    // A selection change redraws everything and, when the selection resolves to a
                    // component, opens that component in the component viewer.
                    visualizeSpaces();
                    IComponent component = getRouteTreePanel().getSelectedComponent();
                    if (component != null) {
                        ComponentViewerPlugin.getInstance().viewComponent(component);
                    }
                }
            });
            // The renderer's constructor reads the routeTreePanel field, which is already assigned
            // above, so its icons can be fetched.
            this.routeTreePanel.getTreeTable().setObjectTreeCellRenderer(new TreeRenderer());
        }
        return this.routeTreePanel;
    }
    
    /**
     * Shows route icons and, for route rows, rewrites the length text to show the multiplied share
     * of edges the route shares with others.
     */
    private final class TreeRenderer extends ItemTreeCellRenderer {
        private static final long serialVersionUID = 1L;

        /**
         * Scratch sets reused for every cell, cleared before and after each use so no route or
         * edge carries over between rows.
         */
        private final HashSet<Route> routes = new HashSet<Route>(); 
        private final HashSet<RouteEdge> edges = new HashSet<RouteEdge>();
        
        private TreeRenderer() {
            setClosedIcon(routeTreePanel.getRouteIcon(), Route.class);
            setLeafIcon(routeTreePanel.getRouteIcon(), Route.class);
            setOpenIcon(routeTreePanel.getRouteIcon(), Route.class);
        }

        // Overriden
        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
                boolean leaf, int row, boolean hasFocus) {
            /* Multiply the length of shared edges */
            JLabel label = (JLabel)super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
            if (value instanceof IObjectTreeTableNode) {
                IObjectTreeTableNode node = (IObjectTreeTableNode)value;
                // The multiplied text is shown only when the multiplier exceeds 1 and the shared
                // edges box is checked.
                double multiplier = rule.rpSharedRouteMultiplier.getDoubleValue();
                boolean showShared = getShowSharedEdgesCheckBox().isSelected();
                if (multiplier > 1 && showShared) {
                    if (node.getUserObject() instanceof Route) {
                        this.edges.clear();
                        this.routes.clear();
                        Route route = (Route)node.getUserObject();
                        this.routes.add(route);
                        // The parent row of a route row is expected to hold its SSpace.
                        SSpace space = (SSpace)((IObjectTreeTableNode)node.getParent()).getUserObject();
                        rule.getSharedEdgesForRoutes(space, this.routes, this.edges);
                        double extra = 0;
                        for (RouteEdge edge : this.edges) {
                            extra += edge.getLength();
                        }
                        // When the route shares no length, the default label text is kept.
                        if (extra > 0) {
                            LengthFormat lf = UnitSettingPlugin.getInstance().getLengthFormat();
                            double length = rule.getRouteLength(route);
                            double part1 = extra;
                            double part2 = length - part1;
                            // Example: route length 50, shared length 20 and multiplier 2 give
                            // part2 = 30 and total = 2 x 20 + 30 = 70, shown as "70 = 2.0 x 20 +
                            // 30" with lengths in the user's unit format.
                            double total = (multiplier * part1) + part2;  
                            label.setText(lf.format(total)
                                    + " = " + multiplier + " x " + lf.format(part1) 
                                    + " + " + lf.format(part2));
                        }
                        this.edges.clear();
                        this.routes.clear();
                    }
                }
            }
            return label;
        }
    }

    /**
     * Colours exit doors by role: green for exits, blue for secondary exits, red for openings not
     * used for escape, or restores their colours when hidden.
     */
    private final class ExitVisualizationTask extends VisualizationTask {

        private final Color3f exitColor = new Color3f(0, 0.8f, 0);
        private final Color3f secondaryExitColor = new Color3f(0, 0, 0.8f);
        private final Color3f notExitColor = new Color3f(0.8f, 0, 0);
        private boolean showExits = true;

        // Overridden
        @Override
        public void visualize(VisualizationInterface visualization) {
            // The three exit groups are queried from the rule on every run, so changes to the
            // model are picked up.
            HashSet exits = new HashSet();
            EscapeRouteConstraintToolsPanel.this.rule.getExits(exits, "Exit Door");
            HashSet secondaryExits = new HashSet();
            EscapeRouteConstraintToolsPanel.this.rule.getExits(secondaryExits, "Secondary Exit");
            HashSet notExits = new HashSet();
            EscapeRouteConstraintToolsPanel.this.rule.getExits(notExits, "Not Used for Escape");

            // Colours are applied with zero transparency; when hidden, every door in the three
            // groups gets its colour reset.
            if (this.showExits) {
                visualization.setColors(exits, this.exitColor, 0.0f);
                visualization.setColors(secondaryExits, this.secondaryExitColor, 0.0f);
                visualization.setColors(notExits, this.notExitColor, 0.0f);
            } else {
                visualization.resetColors(exits);
                visualization.resetColors(secondaryExits);
                visualization.resetColors(notExits);
            }
        }
    }

    private class ClearVisualizationsTask extends VisualizationTask {

        @Override
        public void visualize(VisualizationInterface visualization) {
            visualization.clearVisualizations();
        }
    }

    private class ResetHighlightedVisualizationTask extends VisualizationTask {

        @Override
        public void visualize(VisualizationInterface visualization) {
            visualization.resetHighlighted();
        }

    }

    /**
     * Replaces an opening by the first item that fills it, so the filling element is coloured;
     * openings without a fill and all other objects are returned as they are.
     */
    private Object getVisualizationComponent(Object component) {
        if (component instanceof SOpening) {
            SOpening opening = (SOpening)component;
            SortedSet<Item> fills = opening.getRelated(SFills.class, false);
            if (!fills.isEmpty()) {
                component = fills.first();
            }
        }
        return component;
    }

    /**
     * Colours the spaces crossed by the selected routes and the selected spaces, and shows the
     * components at route end points, each time it is submitted.
     */
    private final class ComponentVisualizationTask extends VisualizationTask {

        /**
         * Empty by default and emptied again after each run, so a later submission never reuses
         * old edges or spaces.
         */
        private Collection<RouteEdge> routeEdges = Collections.emptyList();
        private Collection<SSpace> routeSpaces = Collections.emptyList();

        private Color3f spaceNormalColor = new Color3f(0.6f, 0.8f, 0.4f);
        private Color3f spaceSelectedColor = new Color3f(0.4f, 0.6f, 0.8f);
        private Color3f spaceIssuedColor = new Color3f(0.8f, 0.4f, 0.6f);
        private float spaceTransparency = 0.8f;

        private ComponentVisualizationTask() {
            super();
        }

        /**
         * Set the route edges to be highlighted
         *
         * @param routeEdges The route edges, which correspond to the escape routes to be highlighted
         */
        private void setRouteEdges(Collection<RouteEdge> routeEdges) {
            this.routeEdges = routeEdges;
        }

        /**
         * Set the route spaces to be highlighted
         *
         * @param routeSpaces The potential spaces to be highlighted
         */
        private void setRouteSpaces(Collection<SSpace> routeSpaces) {
            this.routeSpaces = routeSpaces;
        }

        @Override
        public void visualize(VisualizationInterface visualization) {
            // With nothing to show the view is left untouched, but the collections are still
            // emptied below.
            if (this.routeEdges.isEmpty() && this.routeSpaces.isEmpty()) {
                // nothing
            } else {
                // Sets are sized at twice the input count.
                HashSet normalComponents = new HashSet(this.routeEdges.size() * 2);
                HashSet endComponents = new HashSet(this.routeEdges.size() * 2);
                HashSet selectedComponents = new HashSet(this.routeSpaces.size() * 2);
                HashSet issuedComponents = new HashSet(this.routeSpaces.size() * 2);

                RoutePlugin rp = RoutePlugin.getInstance();

                // Add end points and target/source space to routed components
                for (Iterator i = this.routeEdges.iterator(); i.hasNext();) {
                    Object e = i.next();
                    if (e instanceof RouteGraphEdge) {
                        RouteGraphEdge edge = (RouteGraphEdge)e;

                        // Add the source and target end point components, or the items filling them
                        endComponents.add(getVisualizationComponent(edge.getSourceEndPoint().getComponent()));
                        endComponents.add(getVisualizationComponent(edge.getTargetEndPoint().getComponent()));
                        
                        // Add intermediate spaces that are routed
                        IComponent[] components = edge.getComponents();
                        for (int j = 0; j < components.length; j++) {
                            if (components[j] instanceof SSpace) {
                                normalComponents.add(components[j]);
                                // Add the end points of the space, or the items filling them
                                RouteEndPoint[] eps = rp.getEndPoints(components[j]);
                                for (int k = 0; k < eps.length; k++) {
                                    endComponents.add(getVisualizationComponent(eps[k].getComponent()));
                                }
                            }
                        }
                    }
                }
                // Each selected space is classed by asking getRoutes with the current combo
                // settings: no routes means issued colour, otherwise selected colour.
                for (Iterator i = this.routeSpaces.iterator(); i.hasNext();) {
                    SSpace space = (SSpace)i.next();
                    Route[] routes = EscapeRouteConstraintToolsPanel.this.getRoutes(space);
                    if (routes.length == 0) {
                        issuedComponents.add(space);
                    } else {
                        selectedComponents.add(space);
                    }
                }
                // A routed space that is also selected is removed from the normal set so it keeps
                // the selected colour.
                normalComponents.removeAll(selectedComponents);
                selectedComponents.removeAll(issuedComponents);

                Collection<SBuildingStorey> stories = getVisualizationStories();

                // Footprints are hidden first, then shown only in a band per storey with walls.
                // Example: storey bottom 3000 and lowest wall bottom 0 give the band 2700 to 4800;
                // storeys without walls add no band.
                visualization.setFootprintsVisible(false);
                for (SBuildingStorey storey : stories) {
                    SortedSet<SWall> walls = storey.getRelated(SContains.class, true, SWall.class);
                    double min = Double.MAX_VALUE;
                    if (!walls.isEmpty()) {
                        for (SWall wall : walls) {
                            double ele = wall.bottomElevation.getDoubleValue();
                            min = Math.min(min, ele);
                        }
                        min = min + storey.bottomElevation.getDoubleValue() - 300;
                        double max = min + 2100;
                        visualization.setFootprintsVisible(min, max, true);
                    }
                }

                // The steps run in order: hide everything, reset end point colours, colour normal,
                // selected and issued spaces, then make the end point components visible.
                visualization.setVisible(false);
                visualization.resetColors(endComponents);
                visualization.setColors(normalComponents, this.spaceNormalColor, this.spaceTransparency);
                visualization.setColors(selectedComponents, this.spaceSelectedColor, this.spaceTransparency);
                visualization.setColors(issuedComponents, this.spaceIssuedColor, this.spaceTransparency);
                visualization.setVisible(endComponents, true);
            }
            this.routeEdges = Collections.emptyList();
            this.routeSpaces = Collections.emptyList();
        }
    }

    /**
     * Holds one line colour and transparency and, when its swatch is clicked, lets the user change
     * them through a material dialog.
     */
    private final class LineColorAction extends MouseAdapter {

        private final Color3f color;
        private final ColorPanel parentPanel;
        private float transparency;

        /**
         * Constructor.
         * @param panel The parent color panel
         * @param color The default color
         * @param transparency The default transparency
         */
        private LineColorAction(ColorPanel panel, Color3f color, float transparency) {
            this.parentPanel = panel;
            // The colour is copied so later edits change only this action's instance, not the
            // default constant passed in.
            this.color = new Color3f(color);
            this.transparency = transparency;
            // The swatch shows the starting values as soon as the action exists.
            this.parentPanel.setColor(color, transparency);
        }

        // Overriden
        @Override
        public void mouseClicked(MouseEvent event) {
            MaterialSettingDialog dialog = new MaterialSettingDialog(
                    Application.getApplication().getFrame());
            // The dialog is centred on this panel and primed with the current values; its button
            // is read right after setVisible returns.
            Ui.centerInContainer(dialog, EscapeRouteConstraintToolsPanel.this);
            dialog.setColor(this.color.get());
            dialog.setTransparency(this.transparency);
            dialog.setVisible(true);
            // Only an accepted dialog applies the dialog values and redraws; any
            // other close leaves colour and transparency as they were.
            if (dialog.getButton() == OkCancelDialog.OK_BUTTON) {
                // The Color3f is changed in place, so drawing tasks built later read the new
                // colour through this action.
                this.color.set(dialog.getColor());
                this.transparency = dialog.getTransparency();
                this.parentPanel.setColor(this.color, this.transparency);
                visualizeSpaces();
            }
        }
    }

    /**
     * Small swatch that shows a colour as its background and the transparency as a percentage
     * label.
     */
    private static final class ColorPanel extends JPanel {

        private static final long serialVersionUID = 1L;

        private final JLabel label = new JLabel();

        private ColorPanel() {
            setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
            setPreferredSize(new Dimension(50, 14));
            setLayout(new BorderLayout());
            this.label.setHorizontalAlignment(SwingConstants.CENTER);
            add(this.label, BorderLayout.CENTER);
        }

        /**
         * Set the color and transparency of this panel
         *
         * @param color The color
         * @param transparency The transparency
         */
        void setColor(Color3f color, float transparency) {
            // Example: transparency 0.3 rounds to 30 and shows "30%".
            int percent = Math.round(transparency * 100);
            this.label.setText(percent + "%");
            setBackground(color.get());
        }
    }

    /**
     * @return the route color panel.
     */
    private ColorPanel getRouteColorPanel() {
        if (this.routeColorPanel == null) {
            // The field is assigned before the action is requested, so the action's constructor
            // gets this same panel back from getRouteColorPanel.
            this.routeColorPanel = new ColorPanel();
            this.routeColorPanel.addMouseListener(getRouteColorAction());
        }
        return this.routeColorPanel;
    }

    /**
     * @return the shared route color panel.
     */
    private ColorPanel getSharedRouteColorPanel() {
        if (this.sharedRouteColorPanel == null) {
            // Same order as for the route swatch: field first, then the listener.
            this.sharedRouteColorPanel = new ColorPanel();
            this.sharedRouteColorPanel.addMouseListener(getSharedRouteColorAction());
        }
        return this.sharedRouteColorPanel;
    }
    
    /**
     * @return the fire compartment color panel.
     */
    private ColorPanel getFireCompartmentColorPanel() {
        if (this.fireCompartmentColorPanel == null) {
            // Same order as for the route swatch: field first, then the listener.
            this.fireCompartmentColorPanel = new ColorPanel();
            this.fireCompartmentColorPanel.addMouseListener(getCompartmentColorAction());
        }
        return this.fireCompartmentColorPanel;
    }

    /**
     * @return the route color action.
     */
    private LineColorAction getRouteColorAction() {
        if (this.routeColorAction == null) {
            // Route lines start blue at transparency 0.3.
            this.routeColorAction = new LineColorAction(getRouteColorPanel(),
                    DEFAULT_ROUTE_COLOR,
                    DEFAULT_LINE_TRANSPARENCY);
        }
        return this.routeColorAction;
    }

    /**
     * @return the shared route color action.
     */
    private LineColorAction getSharedRouteColorAction() {
        if (this.sharedRouteColorAction == null) {
            // Shared route lines start magenta and fully opaque.
            this.sharedRouteColorAction = new LineColorAction(getSharedRouteColorPanel(),
                    DEFAULT_SHARED_ROUTE_COLOR,
                    0.0f);
        }
        return this.sharedRouteColorAction;
    }
    
    /**
     * @return the compartment color action.
     */
    private LineColorAction getCompartmentColorAction() {
        if (this.compartmentColorAction == null) {
            // Compartment outlines start dark red at transparency 0.3.
            this.compartmentColorAction = new LineColorAction(getFireCompartmentColorPanel(),
                    DEFAULT_COMPARTMET_COLOR,
                    DEFAULT_LINE_TRANSPARENCY);
        }
        return this.compartmentColorAction;
    }

    /**
     * Draws parts of the route graph on top of the current view without clearing it: ALT shows
     * generated route edges of every route graph edge, CTRL shows all route graph edges, and a
     * plain click shows space and vertical edges.
     */
    private JButton getDebugVisualization() {
        if (this.debugVisualization == null) {
            this.debugVisualization = new JButton("Show Graph");
            this.debugVisualization.setToolTipText("Shows the Graph. Click with CTRL or ALT to show other levels of the graph");
            this.debugVisualization.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    ArrayList<RouteEdge> edges = new ArrayList<RouteEdge>();
                    RouteGenerator routeGenerator = rule.getRouteGenerator();
                    // ALT is tested first, so a click holding both ALT and CTRL behaves as ALT.
                    if ((e.getModifiers() & InputEvent.ALT_MASK) != 0) {                    
                        ArrayList<RouteEdge> tmp = new ArrayList<RouteEdge>();
                        RoutePlugin.getInstance().getGraph().getAllRouteGraphEdges(tmp);
                        for (RouteEdge routeEdge : tmp) {
                            // Each edge from getAllRouteGraphEdges is cast to RouteGraphEdge so
                            // its generated route can be fetched from the rule's generator.
                            RouteGraphEdge rge = (RouteGraphEdge) routeEdge;
                            Route route = rge.getGeneratedRoute(routeGenerator);
                            edges.addAll(Arrays.asList(route.getEdges()));
                        }
                    } else if ((e.getModifiers() & InputEvent.CTRL_MASK) != 0) {
                        RoutePlugin.getInstance().getGraph().getAllRouteGraphEdges(edges);
                    }  else {
                        RoutePlugin.getInstance().getGraph().getAllSpaceEdges(edges);
                        RoutePlugin.getInstance().getGraph().getAllVerticalEdges(edges);
                    }
                    GraphVisualizationTask task = new GraphVisualizationTask(edges);
                    // The graph is drawn at a fixed transparency of 0.4.
                    task.setTransparency(0.4f);
                    VisualizationPlugin.getInstance().getVisualizer().visualize(task);
                }
            });
        }
        return this.debugVisualization;
    }
}
