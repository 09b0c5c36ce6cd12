/*
 * Finds edge stretches of a horizontal component (the source) where a person could fall, and turns
 * them into LackingGuard problems. findLackingGuard collects nearby vertical and horizontal target
 * components from the model search tree, filters them, and builds their edge segments in an
 * EdgeInformation. It then finds source edge stretches not covered by either kind of target, lifts
 * them onto the source polygons and samples them. A segment fails when any sample has no guarding
 * target, and the Categorizer turns failing segments into problems and two model values. The
 * categorizer and narrowCompDetector fields are rebuilt on each findLackingGuard call, so the
 * private helpers depend on that call having set them first.
 */
package com.renlerex.constraints.construction.horizontalcomponentsguarded;

import com.google.common.collect.Lists;
import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.GeomUtils2D;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.PolygonBrep;
import com.renlerex.sae.geometry.bintree.Bintree;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.renlerex.SDecomposes;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.SceneModel;
import com.renlerex.saf.plugins.java3dplugin.SingleTriangleIterator;
import com.renlerex.saf.plugins.modelsearchtreeplugin.ModelSearchTreePlugin;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

class FallingGuardFinder
{
    /**
     * Tolerance for matching endpoints when chaining segments, and the finer of the two tolerances
     * passed to getSharedSegments.
     */
    static final double EPSILON = 0.001;
    /**
     * Coarser tolerance used for segment coverage and shared-segment tests.
     */
    static final double LAX_EPSILON = 1.0;
    /**
     * Used in sampleIsGuarded as the squared horizontal distance of a target judged not near, so
     * such a target guards only when maxHorizontalGap squared is at least 1e6, i.e. a gap of 1000
     * or more.
     */
    static final double FAR_AWAY_DIST = 1e6;

    /**
     * Replaced on every findLackingGuard call, because it is built around that call's source and
     * edge data.
     */
    private Categorizer categorizer;
    private NarrowComponentDetector narrowCompDetector;
    

    /**
     * Unlike the per-call detectors, this one is created once in the constructor and reused across
     * calls.
     */
    final ShortComponentDetector shortCompDetector;
    /**
     * Copied from the categorizer only when a call finds failing segments; a call that returns
     * early leaves the value from an earlier call in place, and it starts at 0.0.
     */
    private double tooLowHorOrTooShortVertModelValue = 0.0;
    private double tooNarrowHorModelValue = 0.0;

    double getTooNarrowHorModelValue()
    {
        return tooNarrowHorModelValue;
    }

    private void setTooNarrowHorModelValue(double tooNarrowHorModelValue)
    {
        this.tooNarrowHorModelValue = tooNarrowHorModelValue;
    }

    double getTooLowHorOrTooShortVertModelValue()
    {
        return tooLowHorOrTooShortVertModelValue;
    }

    private void setTooLowHorOrTooShortVertModelValue(double tooLowHorOrTooShortVertModelValue)
    {
        this.tooLowHorOrTooShortVertModelValue = tooLowHorOrTooShortVertModelValue;
    }

    public FallingGuardFinder()
    {
        this.shortCompDetector = new ShortComponentDetector();
    }

    /**
     * Finds the list of lacking guards for the given horizontal component.
     * 
     * @param source the horizontal component whose guards should be checked
     * @param params the parameters for finding
     */
    List<LackingGuard> findLackingGuard(SEntity source,
            FindingParameters params)
    {
        // detect if there are too narrow components
        this.narrowCompDetector = new NarrowComponentDetector(source);

        // find the reference horizontal component and its segments
        Bintree<PolygonBrep.Polygon> tree = new PolygonBrep(source).getPolygonBintree();
        // Order matters here: the categorizer needs the narrow detector and edge data; targets
        // must be found and filtered before their edge segments are computed; and segments must
        // exist before coverage is tested.
        EdgeInformation edgeInfo = new EdgeInformation(source, params, tree);
        this.categorizer = new Categorizer(narrowCompDetector, edgeInfo);
        ArrayList<SEntity> verticalTargets = new ArrayList<>();
        ArrayList<SEntity> horizontalTargets = new ArrayList<>();
        this.findTargetComponents(source, params, verticalTargets, horizontalTargets, edgeInfo);
        this.getEdgeSegments(params, edgeInfo, verticalTargets, horizontalTargets);

        // find the source segments that are not covered by the target segments
        
        List<Point[]> nonCoveredVertSegm =
                GeomUtils.findSegmentsNotCoveredBySegments(edgeInfo.srcSegments,
                        edgeInfo.vertTargetSegments,
                        params.maxHorVertGap,
                        LAX_EPSILON,
                        false);

        // filter out too short non covered vertical segments so that bogus edge
        // segments are not detected as problems
        filterOutTooShortSegments(nonCoveredVertSegm, params.maxVertVertGap);
        // The horizontal pass uses maxHorHorGap both as the coverage gap and as the length
        // threshold, whereas the vertical pass uses maxHorVertGap for coverage and maxVertVertGap
        // for the threshold.
        List<Point[]> nonCoveredHorSegm =
                GeomUtils.findSegmentsNotCoveredBySegments(edgeInfo.srcSegments,
                        edgeInfo.horTargetSegments,
                        params.maxHorHorGap,
                        LAX_EPSILON,
                        false);

        filterOutTooShortSegments(nonCoveredHorSegm, params.maxHorHorGap);
        // find the intersection between the horizontal and vertical failing segments, which is the
        // region where a guard should have been placed

        Set<Point[]> failingSegments = findFailingSegments(source,
                params,
                tree,
                verticalTargets,
                horizontalTargets,
                nonCoveredVertSegm,
                nonCoveredHorSegm,
                edgeInfo);
        // Returning here skips the two model-value setters below.
        if (failingSegments.isEmpty()) {
            return Collections.emptyList();
        }

        // categorize each problem using model value
        ArrayList<Entity> relatedComponents = new ArrayList<>();
        List<LackingGuard> problems =
                this.categorizer.categorize(source,
                        tree,
                        failingSegments,
                        params,
                        relatedComponents);
        // Read only after categorize has run on this call's failing segments.
        this.setTooLowHorOrTooShortVertModelValue(this.categorizer.getDropHeightValue());
        this.setTooNarrowHorModelValue(this.categorizer.getTooNarrowHorizontalValue());
        return problems;
    }

    /**
     * Rebuilds the list in place, keeping only segments whose connected chain is strictly longer
     * than the threshold after rounding. Chains are always measured against the unfiltered list.
     * For example, with a threshold of 250, segments 0–100, 100–200 and 200–300 each chain to 300
     * and are all kept, while an isolated 100-long segment is dropped. An empty list stays empty.
     */
    private void filterOutTooShortSegments(List<Point[]> nonCoveredVertSegm, 
            double maxVertVertGap)
    {
        // create all segments and calculate combined lengths
        // remove segments that are shorter than max vertical gap tolerance

        ArrayList<Point[]> result = new ArrayList<>();

        for (Point[] segment : nonCoveredVertSegm)
        {
            double len = calculateCombinedLength(segment, nonCoveredVertSegm);
            if(roundLength(len) > roundLength(maxVertVertGap))
            {
                result.add(segment);
            }
            
        }
        nonCoveredVertSegm.clear();
        nonCoveredVertSegm.addAll(result);
    }

    
    /**
     * Passes the value through the current length format's rounding, so comparisons ignore
     * differences finer than that format. It is also applied to squared distances.
     */
    static double roundLength(double input)
    {
        return UnitSettingPlugin.getInstance().getLengthFormat().getRoundedInternalValue(input);
    }

    /**
     * Grows a polyline from the start segment. A segment is appended when its first point meets
     * the current end, and prepended when its second point meets the current start. A reversed
     * neighbour is therefore not joined. Each pass that finds a match removes that segment, so the
     * loop ends even on closed loops.
     */
    private double calculateCombinedLength(Point[] startSegment, List<Point[]> segms)
    {
        // copy segments so that we can remove the ones that have already been counted towards the
        // overall length

        ArrayList<Point[]> segments = new ArrayList<>();
        segments.addAll(segms);
        // Point[] uses identity equality, so this removes exactly the start segment and not some
        // other segment with equal coordinates.
        segments.remove(startSegment);
        ArrayList<Point> fullPolyline = new ArrayList<>();
        fullPolyline.add(startSegment[0]);
        fullPolyline.add(startSegment[1]);
        boolean found = true;

        while (found)
        {
            found = false;
            Iterator<Point[]> iterator = segments.iterator();
            while (iterator.hasNext())
            {
                Point[] segment = iterator.next();
                // Re-read on every step because the polyline can grow at either end within one
                // pass.
                Point lastPoint = fullPolyline.get(fullPolyline.size() - 1);
                Point firstPoint = fullPolyline.get(0);
                if (segment[0].epsilonEquals(lastPoint, EPSILON))
                {
                    fullPolyline.add(segment[1]);
                    iterator.remove();
                    found = true;
                }
                else if (segment[1].epsilonEquals(firstPoint, EPSILON))
                {
                    fullPolyline.add(0, segment[0]);
                    iterator.remove();
                    found = true;
                }
            }
        }

        return GeomUtils2D.polylineLength(fullPolyline, false);
    }

    /**
     * Endpoints are emitted pair by pair, so a point shared by two segments appears twice.
     */
    static List<Point> flattenSegments(Collection<Point[]> segments)
    {
        ArrayList<Point> result = new ArrayList<Point>();

        for (Point[] points : segments)
        {
            result.add(points[0]);
            result.add(points[1]);
        }

        return result;
    }

    private Set<Point[]> findFailingSegments(SEntity source,
            FindingParameters params,
            Bintree<PolygonBrep.Polygon> tree,
            ArrayList<SEntity> verticalTargets,
            ArrayList<SEntity> horizontalTargets,
            List<Point[]> nonCoveredVertSegm,
            List<Point[]> nonCoveredHorSegm,
            EdgeInformation edgeInfo)
    {
        ArrayList<Point[]> possiblyFailingSegments = new ArrayList<>();
        // Only stretches lying in both non-covered lists survive, i.e. edge parts guarded neither
        // vertically nor horizontally.
        GeomUtils.getSharedSegments(nonCoveredVertSegm,
                nonCoveredHorSegm,
                possiblyFailingSegments,
                LAX_EPSILON,
                EPSILON);

        for (Point[] segment : possiblyFailingSegments)
        {
            // set() overwrites the existing Point objects in place, giving each endpoint its
            // height from the source polygons.
            segment[0].set(GeomUtils.liftPoint(tree, segment[0]));
            segment[1].set(GeomUtils.liftPoint(tree, segment[1]));
        }

        Set<Point[]> failingSegments =
                samplePossiblyFailingSegments(source,
                        params,
                        verticalTargets,
                        horizontalTargets,
                        possiblyFailingSegments,
                        tree,
                        edgeInfo);
        return failingSegments;
    }

    private void getEdgeSegments(FindingParameters params,
            EdgeInformation edgeInfo,
            ArrayList<SEntity> verticalTargets,
            ArrayList<SEntity> horizontalTargets)
    {
        this.findComponentSegments(verticalTargets, edgeInfo, true, params);
        this.findComponentSegments(horizontalTargets, edgeInfo, false, params);
        
        // Vertical target edges below vertComponentMinHeight relative to the source are discarded.
        // Horizontal ones are discarded when lower than −maxFallingHeight or higher than
        // +maxFallingHeight.
        removeTooLowObjectEdges(edgeInfo, params.vertComponentMinHeight, true);
        
        removeTooLowObjectEdges(edgeInfo,
                -params.maxFallingHeight,
                false);
    }

    /**
     * A segment goes into the result as soon as one of its samples is unguarded. Because the set
     * hashes arrays by identity, each segment appears at most once.
     */
    private Set<Point[]> samplePossiblyFailingSegments(SEntity source,
            FindingParameters params,
            ArrayList<SEntity> verticalTargets,
            ArrayList<SEntity> horizontalTargets,
            ArrayList<Point[]> possiblyFailingSegments,
            Bintree<PolygonBrep.Polygon> tree,
            EdgeInformation edgeInfo)
    {
        Set<Point[]> failingSegments = new HashSet<>();
        ArrayList<SamplePoint> samplePoints =
                SamplePoint.calculateSamplePoints(possiblyFailingSegments,
                        params.getSamplePointDistance());
        // The source is added temporarily so another part of the same component can guard a
        // sample. It is taken out again at the end so the caller's list is unchanged.
        horizontalTargets.add(source);

        for (SamplePoint sample : samplePoints)
        {
            // The vertical gap is the larger of half maxVertVertGap and maxHorVertGap. For
            // example, 200 and 50 give max(100, 50) = 100.
            if (!this.sampleIsGuarded(sample,
                    source,
                    verticalTargets,
                    Math.max(params.maxVertVertGap * 0.5, params.maxHorVertGap),
                    params.vertComponentMinHeight,
                    params,
                    true,
                    edgeInfo))
            {
                // the sample is not guarded by the vertical component
                if (this.sampleIsGuarded(sample,
                        source,
                        horizontalTargets,
                        params.maxHorHorGap,
                        -params.maxFallingHeight,
                        params,
                        false,
                        edgeInfo)) continue; // the sample is guarded by a horizontal component
                failingSegments.add(sample.segment);
            }
        }

        horizontalTargets.remove(source);
        return failingSegments;
    }

    
    private void findTargetComponents(SEntity entity, FindingParameters params,
            ArrayList<SEntity> verticalTargets, ArrayList<SEntity> horizontalTargets,
            EdgeInformation edgeInfo)
    {
        Point3d componentLower = new Point3d();
        Point3d componentUpper = new Point3d();
        // The source bounds drive both the search boxes and the later height and short-component
        // tests.
        ModelSearchTreePlugin.getInstance().getBounds(entity, componentLower, componentUpper);

        this.findTargetComponentsWithinBounds(entity,
                params,
                componentUpper,
                componentLower,
                verticalTargets,
                horizontalTargets);
        
        // Segments are divided using the largest of the three gaps. For example, gaps of 50, 100
        // and 200 give 200.
        edgeInfo.divideSegments(verticalTargets, horizontalTargets, 
                Math.max(Math.max(params.maxHorVertGap, params.maxHorHorGap), params.maxVertVertGap), componentLower.z, componentUpper.z);
        
        // filter too narrow components
        filterOutTooNarrowComponents(edgeInfo.srcOuterPolys,
                horizontalTargets,
                params);

        // filter too short components
        filterOutTooShortComponents(verticalTargets, componentLower, componentUpper, params);
    }

    /**
     * Horizontal targets are judged against the source's outer polygons and removed through the
     * iterator, so the list is safe to modify during the loop.
     */
    private void filterOutTooNarrowComponents(ArrayList<Point[]> outerPolys,
            ArrayList<SEntity> horizontalTargets, FindingParameters params)
    {
        Iterator<SEntity> iterator = horizontalTargets.iterator();
        while(iterator.hasNext())
        {
            SEntity target = iterator.next();
            
            boolean isTooNarrow = 
                    narrowCompDetector.targetIsTooNarrow(target, outerPolys, params, false);
            
            if (isTooNarrow)
            {
                iterator.remove();
            }
        }
    }

    /**
     * Returns true at the first target that guards the sample, and false when none does, including
     * for an empty target list. A target is skipped when its bounding box is horizontally farther
     * than the gap or when it is too short at the sample. Otherwise its horizontal distance is
     * measured and, for horizontal targets, local narrowness is checked.
     */
    private boolean sampleIsGuarded(SamplePoint sample,
            SEntity source,
            ArrayList<SEntity> targets,
            double maxHorizontalGap,
            double minimumVerticalLevel,
            FindingParameters params,
            boolean vertical,
            EdgeInformation edgeInfo)
    {
        // get entity bounding box and convert to more suitable format
        SceneModel sm = Java3dPlugin.getInstance().getSceneModel();
        Point aabbMin = new Point();
        Point aabbMax = new Point();
        Vector3d aabbDist = new Vector3d();
        for (SEntity target : targets)
        {
            sm.getBounds(target, aabbMin, aabbMax);
            GeomUtils.getBoundingBoxPointDistSqr(sample, aabbMin, aabbMax, aabbDist);

            // check if the component is very close to the horizontal component
            double aabbHorizontalDistSqr = aabbDist.x * aabbDist.x + aabbDist.y * aabbDist.y;
            // For vertical checks this is sample.z plus vertComponentMinHeight. For horizontal
            // checks it is sample.z minus maxFallingHeight, e.g. 3000 − 500 = 2500.
            double minimumLevel = sample.z + minimumVerticalLevel;
            TargetElevationInspector elevInspector = new TargetElevationInspector(
                this, sample, minimumVerticalLevel, params, vertical,
                aabbMin, aabbMax, target, minimumLevel, source, edgeInfo);
            
            // Distances are compared squared. With a gap of 100, a box offset of x 60 and y 90
            // gives 3600 + 8100 = 11700 > 10000, so the target is skipped.
            if (roundLength(aabbHorizontalDistSqr) > roundLength(maxHorizontalGap * maxHorizontalGap)
                    || elevInspector.targetTooShortAtSample())
            {
                continue;
            }

            // calculate horizontal distance between entity and sample
            boolean near = elevInspector.calculateEntityPointDistance();
            // These points are read only after calculateEntityPointDistance has run.
            Point startPoint = elevInspector.startPoint;
            Point endPoint = elevInspector.endPoint;
            double horDistSqr;
            // When the closest points differ in height by more than maxFallingHeight on a
            // horizontal target, the distance is taken from the target's triangles instead.
            if (roundLength(Math.abs(startPoint.z - endPoint.z)) <= roundLength(params.maxFallingHeight) ||
                vertical)
            {
                horDistSqr = near
                        ? (startPoint.x - endPoint.x) * (startPoint.x - endPoint.x)
                                + (startPoint.y - endPoint.y) * (startPoint.y - endPoint.y)
                        : FAR_AWAY_DIST;
            }
            else
            {
                SingleTriangleIterator pointIter = new SingleTriangleIterator();
                // A degenerate triangle with all corners at the sample lets the
                // triangle-to-triangle distance measure from that single point.
                pointIter.set(sample, sample, sample);
                horDistSqr = GeomUtils.horizontalDistance(pointIter,
                        sm.getTriangleIterator(target), new Point(), new Point());
                // Squared so it matches the squared gap compared below.
                horDistSqr *= horDistSqr;
            }

            // for horizontal targets, check narrowness against the local sample segment, since
            // using only the global polygon can let some local segments pass as false positives
            boolean isNarrow = false;
            if(!vertical)
            {
                List<Point[]> outerPolys = new ArrayList<>();
                outerPolys.add(sample.segment);
                isNarrow = narrowCompDetector.targetIsTooNarrow(target, outerPolys, params, false);
            }
            
            // return true if the component is very close to the horizontal component
            if (roundLength(horDistSqr) <= roundLength(maxHorizontalGap * maxHorizontalGap)
                    && !isNarrow)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Edges are tested in their lifted form but removed from the unlifted list at the same index,
     * so the two lists must be index-aligned. The lifted list itself is left as is.
     */
    private void removeTooLowObjectEdges(
            EdgeInformation edgeInfo, double minRelativeHeight, boolean isVertical)
    {
        List<Point[]> liftedTargetEdges =
                isVertical ? edgeInfo.liftedVertTargetSegments : edgeInfo.liftedHorTargetSegments;
        List<Point[]> targetEdges =
                isVertical ? edgeInfo.vertTargetSegments : edgeInfo.horTargetSegments;
        ArrayList<Integer> toRemove = new ArrayList<Integer>();
        for (int i = 0; i < liftedTargetEdges.size(); i++)
        {
            Point[] liftedTargetEdge = liftedTargetEdges.get(i);
            boolean isTooLow = edgeInfo.targetEdgeTooLow(minRelativeHeight, liftedTargetEdge);
            // For horizontal edges minRelativeHeight is −maxFallingHeight, so negating it gives
            // the upper bound +maxFallingHeight.
            if ( isTooLow || (!isVertical && edgeInfo.targetEdgeTooHigh(-minRelativeHeight, liftedTargetEdge)))
            {
                toRemove.add(i);
            }
        }

        // remove all too low components
        List<Integer> reversed = Lists.reverse(toRemove);
        for (int i = 0; i < reversed.size(); i++)
        {
            // intValue() selects remove(int index); passing the Integer would call remove(Object)
            // instead.
            targetEdges.remove(reversed.get(i).intValue());
        }
    }

    private void findComponentSegments(ArrayList<SEntity> components, EdgeInformation edgeInfo,
            boolean isVertical, FindingParameters params)
    {
        for (SEntity component : components)
        {
            // Each call adds the component's segments to the shared edge data for the chosen
            // orientation.
            edgeInfo.calculateComponentSegments(isVertical, component);
        }
    }

    private void filterOutTooShortComponents(
        ArrayList<SEntity> verticalTargets,
        Point3d mainCompLower,
        Point3d mainCompUpper,
        FindingParameters params)
    {
        Iterator<SEntity> iterator = verticalTargets.iterator();
        while(iterator.hasNext())
        {
            SEntity target = iterator.next();
            // Vertical targets are judged against the source's bounds; those reported too short
            // are dropped.
            boolean removeTarget = shortCompDetector.targetIsTooShort(
                mainCompLower, mainCompUpper, params, target);
            if (removeTarget)
            {
                iterator.remove();
            }
        }
    }

    /**
     * Builds two search boxes from the source bounds. The vertical box is widened in x and y by
     * maxHorVertGap and spans from the source top up by vertComponentMinHeight, e.g. z 0..200 with
     * 1000 gives 200..1200. The horizontal box is widened by maxHorHorGap and spans from the
     * source bottom minus maxFallingHeight to the source top.
     */
    private void findTargetComponentsWithinBounds(SEntity entity,
            FindingParameters params,
            Point3d componentUpper,
            Point3d componentLower,
            ArrayList<SEntity> verticalTargets,
            ArrayList<SEntity> horizontalTargets)
    {
        Point3d vertComponentLower = new Point3d();
        Point3d vertComponentUpper = new Point3d();
        Point3d horComponentLower = new Point3d();
        Point3d horComponentUpper = new Point3d();
        horComponentLower.set(componentLower);
        horComponentUpper.set(componentUpper);
        vertComponentLower.set(componentLower);
        vertComponentUpper.set(componentUpper);
        vertComponentUpper.z += params.vertComponentMinHeight;
        vertComponentUpper.x += params.maxHorVertGap;
        vertComponentUpper.y += params.maxHorVertGap;
        vertComponentLower.x -= params.maxHorVertGap;
        vertComponentLower.y -= params.maxHorVertGap;
        vertComponentLower.z = componentUpper.z;
        horComponentLower.z -= params.maxFallingHeight;
        horComponentUpper.x += params.maxHorHorGap;
        horComponentUpper.y += params.maxHorHorGap;
        horComponentLower.x -= params.maxHorHorGap;
        horComponentLower.y -= params.maxHorHorGap;
        
        ModelSearchTreePlugin.getInstance().search(vertComponentLower, vertComponentUpper,
            new DecomposedInclusiveFilter(params.verticalEntitiesFilter),
            0,0,
            verticalTargets);
        
        ModelSearchTreePlugin.getInstance().search(horComponentLower, horComponentUpper,
            new DecomposedInclusiveFilter(params.horizontalEntitiesFilter),
            0,0,
            horizontalTargets);
        // The source would match its own search boxes, so it is removed here; it rejoins the
        // horizontal list only during sampling.
        verticalTargets.remove(entity);
        horizontalTargets.remove(entity);
    }

    /**
     * Accepts an entity if the subfilter accepts it, or if any entity related to it through
     * SDecomposes is accepted. This lets a composite be found through its parts.
     */
    private static class DecomposedInclusiveFilter implements EntityFilterInterface
    {
        /** Serialization UID */
        private static final long serialVersionUID = 1L;

        /**
         * The subfilter.
         */
        private EntityFilterInterface subFilter;

        
        public DecomposedInclusiveFilter(EntityFilterInterface subFilter)
        {
            this.subFilter = subFilter;
        }
        
        @Override
        public boolean accept(Entity entity)
        {
            // the decomposing entity is also included if it is accepted
            if (subFilter.accept(entity))
            {
                return true;
            }

            // also decomposes entities are included if any of them is accepted by the subfilter

            boolean accept = false;
            // Integer.MAX_VALUE is passed as the depth, and false as the other flag, to
            // getRelated.
            SortedSet<Entity> related = entity.getRelated(SDecomposes.class,
                false,
                Entity.class,
                Integer.MAX_VALUE);
            for (Entity relatedEntity : related)
            {
                // The loop keeps evaluating every related entity even after one is accepted. An
                // empty related set leaves the result false.
                accept |= subFilter.accept(relatedEntity);
            }

            return accept;
        }
    }
}
