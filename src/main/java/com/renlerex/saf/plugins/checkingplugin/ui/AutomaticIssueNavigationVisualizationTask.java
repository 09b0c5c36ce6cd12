/*
 * Turns a rule's problems and any extra entities into a 3D view. visualize first gathers each
 * problem's involved entities into the shared components collection, leaving out those given only
 * for information and those the filter rejects, and then adds the custom entities. When that
 * collection holds nothing but models, buildings or storeys (types ignored), it is replaced level
 * by level: models by buildings, buildings by storeys, and storeys by their contents. The final
 * content decides between visible components and footprints, colours space boundaries and expands
 * systems into their elements. When nothing has geometry, dashed point markers are drawn instead.
 */
package com.renlerex.saf.plugins.checkingplugin.ui;

import com.renlerex.sae.greenox.Constraint;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.Groups;
import com.renlerex.sae.redox.ItemFilter;
import com.renlerex.sae.renlerex.SContains;
import com.renlerex.sae.renlerex.SDecomposes;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.SType;
import com.renlerex.sae.renlerex.construction.SBuilding;
import com.renlerex.sae.renlerex.construction.SBuildingStorey;
import com.renlerex.sae.renlerex.construction.SCompartment;
import com.renlerex.sae.renlerex.construction.SElement;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SSpaceBoundary;
import com.renlerex.sae.renlerex.construction.buildingservices.SSystem;
import com.renlerex.sae.util.Utils;
import com.renlerex.saf.plugins.componentviewerplugin.ui.IdentificationType;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.SceneModel;
import com.renlerex.saf.plugins.java3dplugin.TriangleIterator;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationInterface;
import com.renlerex.saf.plugins.visualizationplugin.VisualizerInterface;
import com.renlerex.saf.plugins.visualizationplugin.entities.LineArrayEntity;
import com.renlerex.saf.plugins.visualizationplugin.tasks.ComponentVisualizationTask;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import javax.vecmath.Color3f;
import javax.vecmath.Point3d;

/**
 * Visualizes automatically the given rule problems, custom entities and
 * components.
 */
public class AutomaticIssueNavigationVisualizationTask extends ConstraintVisualizationTask {

    /**
     * Rule whose preVisualize, visualize and postVisualize hooks are called; when null, problems
     * are not drawn and the hooks are skipped at every stage.
     */
    private Constraint rule = null;
    /**
     * Optional filter on problem-involved entities; null lets every involved entity through. It is
     * not applied to the custom entities.
     */
    private ItemFilter filter = null;

    /**
     * Draws a dashed cross of three axis-aligned lines through the point so that a location
     * without geometry can still be seen. The half-length grows with camera distance: it is 10% of
     * the distance, clamped to 200..2000. A point 5000 away gets 500, one 1000 away gets 200 and
     * one 50000 away gets 2000.
     */
    private void addPointVisualization(Point3d point, VisualizationInterface visualization) {
        
        Point3d cameraPosition = new Point3d();

        Color3f pointVisualizationColor = 
                new Color3f(new Color(192,0,192));

        // getPosition writes the camera location into cameraPosition rather than returning it.
        Java3dPlugin.getInstance().getThreeDView().getCanvasPanel().getCamera().getPosition(cameraPosition);
        
        double scale = 0.1 * cameraPosition.distance(point);

        scale = Math.min(2000.0, Math.max(200.0, scale));
        
        // Consecutive pairs span the x, y and z axes through the point, each 2 * scale long.
        Point3d[] lines = new Point3d[6];
        lines[0] = new Point3d(point.x - scale, point.y, point.z);
        lines[1] = new Point3d(point.x + scale, point.y, point.z);
        lines[2] = new Point3d(point.x, point.y - scale, point.z);
        lines[3] = new Point3d(point.x, point.y + scale, point.z);
        lines[4] = new Point3d(point.x, point.y, point.z - scale);
        lines[5] = new Point3d(point.x, point.y, point.z + scale);
        LineArrayEntity lineArray = new LineArrayEntity(lines, pointVisualizationColor, 0f, 3f );
        lineArray.setPatternType( LineArrayEntity.PATTERN_DASH );
        lineArray.setPatternScaleFactor( 5 );
        visualization.visualize( lineArray );
    }
    
    public void setRule(Constraint rule) {
        this.rule = rule;
    }
    
    /**
     * Sets the filter to be used when visualizing the problem rule.
     *
     * @param filter the filter
     */
    public void setFilter(ItemFilter filter) {
        this.filter = filter;
    }
    
    /**
     * Visualizes the automatically navigated problems, entities and components. Models are resolved to their
     * buildings, buildings to their storeys and storeys to their contained components. Storey contents are shown as
     * visible components, other cases are visualized with footprint visualizations.
     */
    public void visualize(VisualizationInterface visualization) {
        try {
            // Start from an empty component cache.
            components.clear();
            
            // Records that the rule's hooks already wrapped the problem loop, so the later
            // building and storey stages do not call them again.
            boolean preAndPostVisualizationDone = false;

            // Visualize Rule
            if (rule != null && problems != null && !problems.isEmpty()) {

                int progress = 0;
                // preVisualize is called once before the per-problem visualize calls and
                // postVisualize once after them.
                rule.preVisualize(visualizer);
                Iterator iter = problems.iterator();
                // Interruption is checked before each problem, so a cancelled run stops between
                // problems.
                while (iter.hasNext() && !Thread.currentThread().isInterrupted()) {

                    Problem issue = (Problem) iter.next();

                    rule.visualize(issue, visualizer);

                    Collection involved = issue.getAllInvolvedEntities();
                    // Entities supplied only for information are dropped from what gets shown;
                    // removeAll acts on the collection that getAllInvolvedEntities returned.
                    involved.removeAll(issue.getForInformationEntities());

                    Iterator iterator = involved.iterator();
                    while (iterator.hasNext()) {
                        Object element = iterator.next();

                        if (filter == null || filter.accept(element)) {
                            components.add(element);
                        }
                    }

                    progress++;
                }

                // cancel visualization if interrupted
                if (Thread.currentThread().isInterrupted()) {
                    // An interrupted run skips postVisualize and every later stage, but the
                    // finally block still runs clearCollections.
                    return;
                }

                rule.postVisualize(visualizer);
                preAndPostVisualizationDone = true;
            }

            // Custom entities
            if (entities != null && !entities.isEmpty()) {
                components.addAll(entities);
            }

            // The result is non-empty only if every non-type component is a model; a mix with any
            // other object gives an empty result and leaves components as they are.
            Collection models = hasOnlyInstances(components, SModel.class);
            if (!models.isEmpty()) {
                components.clear();

                Iterator iter = models.iterator();

                while (iter.hasNext()) {
                    SModel model = (SModel) iter.next();
                    // The search for buildings recurses only for a model whose getModel() returns
                    // null.
                    boolean recurse = model.getModel() == null;
                    Entity[] buildings = model.findAll(SBuilding.class, Utils.ACCEPT_ALL_FILTER, recurse);

                    for (int i = 0; i < buildings.length; i++) {
                        components.add(buildings[i]);
                    }

                }
            }

            // Buildings, whether found from models or given directly, are replaced by the storeys
            // related to them through SContains.
            Collection buildings = hasOnlyInstances(components, SBuilding.class);
            if (!buildings.isEmpty()) {
                components.clear();
                // When no problems were drawn above, the rule's hooks still bracket this stage if
                // a rule is set.
                if (!preAndPostVisualizationDone && rule != null) {
                    rule.preVisualize(visualizer);
                }

                Iterator iter = buildings.iterator();

                while (iter.hasNext()) {
                    SBuilding building = (SBuilding) iter.next();

                    components.addAll( building.getRelated(SContains.class, true, SBuildingStorey.class) );
                }

                if (!preAndPostVisualizationDone && rule != null) {
                    rule.postVisualize(visualizer);
                }
            }
            
            // Use setFootprintsVisible instead of setVisible for visualizing
            // the components if there were no buildings or building storeys.
            boolean specialVisualizations = true;
            
            // Storeys are replaced by everything they contain, and only this stage switches the
            // final display from footprints to visible components.
            Collection buildingsStories = hasOnlyInstances(components, SBuildingStorey.class);

            if (!buildingsStories.isEmpty()) {
                specialVisualizations = false;
                components.clear();
                if (!preAndPostVisualizationDone && rule != null) {
                    rule.preVisualize(visualizer);
                }
                Iterator iter = buildingsStories.iterator();

                while (iter.hasNext()) {
                    SBuildingStorey storey = (SBuildingStorey) iter.next();
                    components.addAll( storey.getRelated(SContains.class, true) );
                }
                if (!preAndPostVisualizationDone && rule != null) {
                    rule.postVisualize(visualizer);
                }
            }

            // Compartments go to the shared compartment task as soon as any is present, even when
            // mixed with other objects.
            if (ConstraintResultsPanel.hasInstances(components, SCompartment.class)) {
                compartmentVisualizationTask.setCompartments(components);
                visualizer.visualize(compartmentVisualizationTask);
            }

            if (ConstraintResultsPanel.hasInstances(components, SSpaceBoundary.class)) {
                Iterator iter = components.iterator();
                while (iter.hasNext()) {
                    Object object = iter.next();

                    if (object instanceof SSpaceBoundary) {
                        Color3f color;
                        // A lone space boundary shown without problems is drawn red; otherwise
                        // every boundary is blue, so two boundaries, or any problem, give blue.
                        if (problems.isEmpty() && components.size() == 1) {
                            color = new Color3f(1f, 0f, 0f);
                        } else {
                            color = new Color3f(0f, 0f, 1f);
                        }
                        visualize((SSpaceBoundary) object, color, visualizer);
                    }
                }
            }

            if (ConstraintResultsPanel.hasInstances(components, SSystem.class)) {
                Iterator iter = components.iterator();
                while (iter.hasNext()) {
                    Object object = iter.next();

                    if (object instanceof SSystem) {
                        SSystem system = (SSystem) object;
                        // Each system adds its SElement members, found through the Groups
                        // relation, to the entities that are made visible below.
                        entities.addAll( system.getRelated(Groups.class, true, SElement.class) );
                    }
                }
            }

            if (entities != null && !entities.isEmpty()) {
                // Custom entities, including any system elements added above, are made visible
                // whatever the footprint choice below.
                visualization.setVisible(entities, true);
            }

            // If none of the components has geometry, visualize points of the components if they have global
            // location coordinates.
            doEmptyGeometryVisualization(visualization);

            // Check what visualization is appropriate to show according to the level of the component hierarchy
            if (specialVisualizations) {
                // visualize as footprints
                visualization.setFootprintsVisible(components);
            } else {
                // visualize these components
			    visualization.setVisible(components, true);
			    // and set others that are visible as footprint as invisible
			    visualization.setFootprintsVisible(false);
			}
			// Highlight a single component when there are no problems
             if (problems.isEmpty() && components.size() == 1) {
                 visualization.setHighlighted( components, red );
             } else {
		         // Any other case clears highlights left over from an earlier run.
		         visualization.resetHighlighted();
	         }

        } catch (Exception e) {
            // Failures are only printed; the view stays in whatever state it had reached.
            e.printStackTrace();
        } finally {
            // clearCollections runs on every exit, including the early return after interruption.
            clearCollections();
        }
    }

    /**
     * Adds point markers only when none of the entities and components has geometry: any SEntity
     * other than a space boundary that has more than one triangle or has decomposition parts ends
     * the method at once. Otherwise each SEntity, space boundaries included, that has all three
     * global coordinates gets a marker, and one missing coordinate skips it. Empty collections
     * give no markers.
     */
    private void doEmptyGeometryVisualization(VisualizationInterface visualization) {
        Collection[] collections = { entities, components };

        SceneModel sm = Java3dPlugin.getInstance().getSceneModel();

        // Nothing to do if any component has geometry or is decomposed into parts
        for (Collection collection : collections) {
            for (Object entity : collection) {
                if (entity instanceof SEntity && !(entity instanceof SSpaceBoundary)) {
                    SEntity sEntity = (SEntity) entity;
                    TriangleIterator iter = sm.getTriangleIterator(sEntity);
                    // An iterator size of 1 still counts as no geometry; 2 or more triangles, or
                    // any SDecomposes relation, stop the fallback.
                    if (iter.size() > 1 || !sEntity.getRelated(SDecomposes.class, true).isEmpty()) {
                        return;
                    }
                }
            }
        }

        for (Collection collection : collections) {
            for (Object entity : collection) {
                if (entity instanceof SEntity) {
                    SEntity sEntity = (SEntity) entity;
                    // The global coordinates are read as Double values and may each be null.
                    Double x = (Double) IdentificationType.GLOBAL_X.getValue( sEntity );
                    Double y = (Double) IdentificationType.GLOBAL_Y.getValue( sEntity );
                    Double z = (Double) IdentificationType.GLOBAL_Z.getValue( sEntity );

                    if (x != null && y != null && z != null) {
                        Point3d p = new Point3d( x.doubleValue(), y.doubleValue(), z.doubleValue() );
                        addPointVisualization(p, visualization);
                    }
                }
            }
        }
    }

    /**
     * SType instances in the collection are ignored. If all other objects are
     * instances of the class, a new list containing them is returned;
     * otherwise the empty collection is returned.
     *
     * @param objects Collection of objects
     * @param clazz   The class whose instances are to be returned
     * @return A collection of objects of type class, or the empty collection,
     *         if there are none or other objects are present.
     */
    private static Collection hasOnlyInstances(Collection objects, Class clazz) {
        // Starts as the shared immutable empty list and is swapped for an ArrayList only at the
        // first match; callers only read the result. For [storey A, type T, storey B] and
        // SBuildingStorey the result is [A, B]. For [storey A, wall W] the result is emptied at W,
        // and a collection of only types also gives an empty result.
        Collection result = Collections.EMPTY_LIST;
        Iterator iter = objects.iterator();

        while (iter.hasNext()) {
            Object element = iter.next();

            if (SType.class.isInstance(element)) {
                continue;
            }
            if (!clazz.isInstance(element)) {
                result = Collections.EMPTY_LIST;
                break;
            }
            if (result.isEmpty()) {
                result = new ArrayList();
            }
            result.add(element);
        }
        return result;
    }

    /**
     * Draws one space boundary in the given colour at 0.7 transparency through its own component
     * task.
     */
    private void visualize(SSpaceBoundary spaceBoundary,
                           Color3f color,
                           VisualizerInterface visualizer) {
        
        ComponentVisualizationTask task = new ComponentVisualizationTask(spaceBoundary,
                                                                         color);
        task.setTransparency(0.7f);
        visualizer.visualize(task);
    }
}
