/*
 * Estimates the volume taken up by a set of components by cutting their combined height range into
 * horizontal layers, uniting the 2D footprints that reach into each layer and multiplying each
 * layer's area by its height. Both public methods go through getAreas, which builds one
 * BoundedArea per component lying in the first model location, sorts them largest first and hands
 * them to combinedAreas, which returns one layer-type BoundedArea per slice. Progress is reported
 * on the application status, and with no current model the result is empty.
 */
package com.renlerex.sae.geometry;

import com.renlerex.sae.res.SaeRes;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.PerspectiveStatus;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.ModelLocation;
import com.renlerex.saf.plugins.layoutplugin.ImmutableArea;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.modelsearchtreeplugin.ModelSearchTreePlugin;
import com.renlerex.saf.plugins.visualizationplugin.entities.BrepEntity;
import com.renlerex.saf.plugins.visualizationplugin.entities.LineArrayEntity;
import com.renlerex.saf.plugins.visualizationplugin.entities.VisualizationEntity;

import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.media.j3d.GeometryArray;
import javax.vecmath.Color3f;

public class VolumeCalculator
{
    /**
     * Immutable settings read by the layering and cleanup steps; minPolygonArea is multiplied by
     * 1,000,000 before use.
     */
    public final static class Parameters
    {
        private final int    maxLayers;
        private final double cleaningTolerance;
        private final double mergingTolerance;
        private final double minPolygonArea;
        private final double minLayerHeight;
        
        /**
         * Argument order differs from field order: minLayerHeight comes second, before the two
         * tolerances.
         */
        public Parameters(final int maxLayers, final double minLayerHeight, final double cleaningTolerance, final double mergingTolerance, final double minPolygonArea)
        {
            this.maxLayers         = maxLayers;
            this.minLayerHeight    = minLayerHeight;
            this.cleaningTolerance = cleaningTolerance;
            this.mergingTolerance  = mergingTolerance;
            this.minPolygonArea    = minPolygonArea;
        }
    }
    
    /**
     * Sums the layer volumes; gives 0 when there is no model or no component lies inside the model
     * location.
     */
    public static double calculateLayeredVolume(final Collection<SEntity> components, final Parameters parameters)
    {
        double volume = 0;
        for (final BoundedArea ba : getAreas(components, parameters))
            volume += ba.getVolume();

        return volume;
    }
    
    /**
     * Appends each layer's extruded solids and outline lines to one new list.
     */
    public static Collection<VisualizationEntity> createLayeredVolumeVisualization(final Collection<SEntity> components, final Parameters parameters, final Color3f color, final float transparency, final float lineThickness)
    {
        final ArrayList<VisualizationEntity> visualizations = new ArrayList<VisualizationEntity>();
        for (final BoundedArea area : getAreas(components, parameters))
            area.getVisualizations(visualizations, color, transparency, lineThickness);
        
        return visualizations;
    }
    
    private static BoundedArea[] getAreas(final Collection<SEntity> components, final Parameters parameters)
    {
        final SModel model = ProductModelHandlingPlugin.getInstance().getCurrentModel();
        if (model != null)
        {
            final PerspectiveStatus status = Application.getApplication().getStatus();
            final String progressName = SaeRes.getString("VolumeCalculator.CALCULATING_VOLUMES");
            status.startProgress(progressName, 0);
            
            final ModelLocation[] locations = Java3dPlugin.getInstance().getSceneModel().getModelLocations();
            // Only the first model location limits the components; with none, location is null and
            // inside accepts every component.
            final ModelLocation location = locations.length > 0 ? locations[0] :null;
            
            // Component footprints are grown by half the merging tolerance and each layer union is
            // shrunk back by the same amount, so footprints closer than mergingTolerance fuse:
            // with 10, two shapes 8 apart each grow by 5, overlap, and keep their outer edge after
            // shrinking by 5.
            final double halfTolerance = 0.5 * parameters.mergingTolerance;
            
            final ArrayList<BoundedArea> areas = new ArrayList<BoundedArea>();
            // If no component passes the inside test, these extremes are never used, because
            // combinedAreas returns at once on an empty list.
            double min = Double.MAX_VALUE;
            double max = -Double.MAX_VALUE;
            
            for (final SEntity component : components)
            {
                final BoundedArea ba = new BoundedArea(component, halfTolerance);
                if (ba.inside(location))
                {
                    areas.add(ba);
                    max = Math.max(max, ba.upper.z);
                    min = Math.min(min, ba.lower.z);
                }
            }
            
            // Sorting puts the largest bounding diagonals first, so big footprints enter the union
            // early and smaller ones falling within them can be skipped by isContainedIn.
            Collections.sort(areas);           
            status.endProgress(progressName);
            
            final ArrayList<BoundedArea> result = new ArrayList<BoundedArea>();
            combinedAreas(Collections.unmodifiableList(areas), min, max, parameters, result);
           
            return result.toArray(new BoundedArea[result.size()]);
        }
        else
            return new BoundedArea[0]; // No model...
    }
    
    private static void combinedAreas(final List<BoundedArea> areas, final double min, final double max, final Parameters parameters, final ArrayList<BoundedArea> result)
    {
        if (areas.isEmpty())
            return;
        final double height = max - min;
        // Layer count is height over minLayerHeight, truncated and kept between 1 and maxLayers:
        // height 10, minLayerHeight 3 and maxLayers 5 give 3 layers of 3.333 each; zero height
        // gives one layer of zero height.
        final int nLayers = Math.max(1, Math.min(parameters.maxLayers, (int)(height / parameters.minLayerHeight)));
        final double layerHeight = height / nLayers;
        
        final PerspectiveStatus status = Application.getApplication().getStatus();
        final String progressName = SaeRes.getString("VolumeCalculator.CALCULATING_VOLUMES");
        
        status.startProgress(progressName, nLayers);
        for (int i=0; i < nLayers; ++i)
        {
            status.updateProgress(progressName, i);
            
            final double mi = min + layerHeight * i;
            final double ma = mi + layerHeight;
            
            final Area area = createBoundedArea(areas, mi, ma, parameters);
            // The layer BoundedArea already holds its union, so getArea returns it without
            // touching any component.
            result.add(new BoundedArea(area, mi, ma));
        }
        status.endProgress(progressName);
    }
    
    /**
     * Unites the footprints reaching into [min, max], then undoes the half-tolerance growth,
     * cleans the outline and drops small polygons; an empty union is returned as is.
     */
    private static Area createBoundedArea(final List<BoundedArea> areas, final double min, final double max, final Parameters parameters)
    {
        final Area area = BoundedArea.areaUnion(areas, min, max, parameters);
        
        if (!area.isEmpty())
        {
            // cleanup
            final double minPolygonAreaMM = parameters.minPolygonArea * 1000000;
            LayoutPlugin.resizeArea(area, -0.5 * parameters.mergingTolerance);
            LayoutPlugin.cleanArea(area, parameters.cleaningTolerance);
            LayoutPlugin.removePolygons(area, minPolygonAreaMM, minPolygonAreaMM);
        }
        
        return area;
    }
    
    /**
     * Serves two roles: a component footprint with its bounding box and a lazily loaded area, or a
     * finished layer carrying only a z range; sorted by descending squaredDiameter.
     */
    static final class BoundedArea implements Comparable<BoundedArea>
    {
        private ImmutableArea area = null;
        private final Point      lower     = new Point();
        private final Point      upper     = new Point();
        private final SEntity    component;
        private final double     resize;
        private final double     squaredDiameter;
        
        /**
         * Only the z values of lower and upper are set here; they give the height used by
         * getVolume and the extrusion route.
         */
        BoundedArea(final Area area, final double min, final double max) // when layered
        {
            component = null;
            resize    = 0;
            this.area = new ImmutableArea(area);
            lower.set(0, 0, min);
            upper.set(0, 0, max);
            squaredDiameter = 0.0;
        }
        
        BoundedArea(final SEntity component, final double resize) // when not layered
        {
            this.component = component;
            this.resize    = resize;
            area           = null;

            // The bounds call fills the final lower and upper Points in place.
            ModelSearchTreePlugin.getInstance().getBounds(component, lower, upper);
            squaredDiameter = GeomUtils2D.lengthSquared(upper, lower);
        }
        
        /**
         * Loads and caches the area on first call; when resize is non-zero it grows a copy, so the
         * component's own area is not resized.
         */
        ImmutableArea getArea()
        {
            if (area == null)
            {
                if (resize != 0)
                {
                    final Area copy = LayoutPlugin.getAreaCopy(component);
                    LayoutPlugin.resizeArea(copy, resize);
                    area = new ImmutableArea(copy);
                }
                else
                    area = LayoutPlugin.getArea(component);
            }
            return area;
        }
        
        boolean inside(final ModelLocation location)
        {
            // Both corners of the bounding box must lie in the location's box.
            if (location != null)
                return location.getBox().intersect(lower) && location.getBox().intersect(upper);
            else
                return true;
        }
        
        /**
         * Each outer polygon is extruded from lower.z to upper.z together with the full hole list
         * into a solid.
         */
        void getVisualizations(final ArrayList<VisualizationEntity> visualizations, final Color3f color, final float transparency, final float lineThickness)
        {
            final ArrayList<Point[]> polygons = new ArrayList<Point[]>();
            final ArrayList<Point[]> holes    = new ArrayList<Point[]>();
            
            LayoutPlugin.areaToPolygons(getArea(), polygons, holes);

            for (final Point[] polygon : polygons)
            {
                final Point[] route = {new Point(0,0,lower.z), new Point(0,0,upper.z)};
                final GeometryArray extrusion = GeometryFactory.getInstance().createExtrusion(polygon, holes, route);
                final PolygonBrep brep = new PolygonBrep(extrusion, null);
                
                visualizations.add(new BrepEntity(brep, color, transparency, 1f));

                // Now the lines
                if (lineThickness > 0f)
                {
                    // Six points per vertex make three pairs: the vertical edge at p1 and the
                    // bottom and top edges from p1 to p2, the modulo closing the ring, so a
                    // triangle yields 18 points.
                    final Point[] points = new Point[polygon.length * 6];
                    int j = 0;
                    for (int i=0; i < polygon.length; ++i)
                    {
                            final Point p1 = polygon[i];
                            final Point p2 = polygon[(i+1) % polygon.length];
                            
                            points[j++] = new Point(p1.x, p1.y, lower.z);
                            points[j++] = new Point(p1.x, p1.y, upper.z);
                            points[j++] = new Point(p1.x, p1.y, lower.z);
                            points[j++] = new Point(p2.x, p2.y, lower.z);
                            points[j++] = new Point(p1.x, p1.y, upper.z);
                            points[j++] = new Point(p2.x, p2.y, upper.z);
                    }
                
                    visualizations.add(new LineArrayEntity(points, color, transparency, lineThickness));
                }
            }
        }
        
        double getHeight()
        {
            return upper.z - lower.z;
        }
        
        boolean hitsVertically(final double min, final double max)
        {
            // Inclusive overlap test: a box from z 0 to 5 hits the layer from 5 to 8.
            return !(upper.z < min || lower.z > max);
        }
        
        boolean isContainedIn(final Area area)
        {
            // An empty result contains nothing, so the first batch's areas are always added.
            if (area.isEmpty())
                return false;
            
            // The bounding rectangle is widened by resize on every side to match the grown
            // footprint before testing containment.
            final double x = lower.x - resize;
            final double y = lower.y - resize;
            final double w = upper.x - lower.x + resize + resize;
            final double h = upper.y - lower.y + resize + resize;
            return area.contains(x, y, w, h);
        }

        double getVolume()
        {
            return LayoutPlugin.getArea(getArea()) * getHeight() * 0.001;
        }
        
        
        static void areaUnionSubTask(final Collection<BoundedArea> boundedAreas, final Area result)
        {
            if (boundedAreas.isEmpty())
                return;
            
            // Footprints already fully inside the accumulated result would not change it, so only
            // the others are united into result in place.
            final ArrayList<Area> areas = new ArrayList<Area>(256);            
            for (final BoundedArea ba : boundedAreas)
                if (!ba.isContainedIn(result))
                    areas.add(ba.getArea());
            
            LayoutPlugin.areaUnion(result, areas);
        }
        
        static Area areaUnion(final Collection<BoundedArea> boundedAreas, final double min, final double max, final Parameters parameters)
        {
            // The union is built in batches of vertically hitting areas
            
            final ArrayList<BoundedArea> vertHits = new ArrayList<BoundedArea>(256);
            for (final BoundedArea ba : boundedAreas)
                if (ba.hitsVertically(min, max))
                    vertHits.add(ba);
            
            // Batch size is a tenth of the hits, clamped to 25..100: 600 hits give 60, 100 give
            // 25, 5000 give 100. Batching lets each later batch be tested against the union of
            // earlier ones.
            int batchWorkSize = vertHits.size()/10;
            batchWorkSize = Math.max(batchWorkSize, 25);
            batchWorkSize = Math.min(batchWorkSize, 100);
            
            final Area result = new Area();
            final ArrayList<BoundedArea> batchWork = new ArrayList<BoundedArea>(batchWorkSize);
            for (final BoundedArea ba : vertHits)
            {
                batchWork.add(ba);
                // A batch is flushed only once it exceeds batchWorkSize, so full batches hold one
                // extra entry.
                if (batchWork.size() > batchWorkSize)
                {
                    areaUnionSubTask(batchWork, result);
                    batchWork.clear();
                }
            }
            
            // Unites the leftover partial batch; an empty one returns at once.
            areaUnionSubTask(batchWork, result);
            
            LayoutPlugin.cleanArea(result, parameters.cleaningTolerance);
            return result;
        }

        @Override
        public int compareTo(final BoundedArea other)
        {
            // Exact double comparison; a larger squaredDiameter sorts earlier.
            if (squaredDiameter == other.squaredDiameter)
                return 0;
            else
                return squaredDiameter > other.squaredDiameter ? -1 : 1;
        }
    }
}
