package com.renlerex.saf.plugins.componentdistanceplugin;

import com.renlerex.sae.cad.IntersectionInformation;
import com.renlerex.sae.cad.Java3dInterface;
import com.renlerex.sae.cad.java3d.J3dInterferenceDetector;
import com.renlerex.sae.geometry.GEntity;
import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.TransformationMatrix;
import com.renlerex.sae.renlerex.SDecomposes;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SSite;
import com.renlerex.saf.core.DefaultPlugIn;
import com.renlerex.saf.core.PlugInExitException;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.plugins.cadplugin.CadPluginStateChangedEvent;
import com.renlerex.saf.plugins.cadplugin.CadPluginStateEventTypes;
import com.renlerex.saf.plugins.java3dplugin.GeometryCache;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.SceneModel;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateChangedEvent;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateEventTypes;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.SortedSet;

import javax.media.j3d.Transform3D;

/**
 * Plugin for determining minimum, horizontal, and vertical distances between two objects.
 */
public class ComponentDistancePlugin extends DefaultPlugIn
{
    ////////
    // Enums
    ////////

    /** Enum for distance types. In addition to minimum 3D, vertical, and horizontal distances, which
     * are ordering-independent, there are above and below distances, which are defined as vertical
     * distances between two entities where one entity is above another. If the entities are stored
     * internally in swapped order, above and below are exchanged so that the selected distance is
     * given as if the objects were in the requested order. */
    public enum DistanceType
    {
        Minimum3D,
        Vertical,
        Horizontal,
        Above,
        Below
    }

    /**
     * Holder for the swap flag that the hash computation reports back to its caller.
     */
    private static final class Swap
    {
        // True if order of entities must be swapped when asking for point vectors.
        boolean swap = false;
    }

    /*****************
     * Other variables
     *****************/

    // The INSTANCE variable as well as the constructor and public static
    // method getInstance() ensure that only a single (in java a Singleton
    // pattern) instance of the plugin is generated during runtime.
    private static ComponentDistancePlugin INSTANCE;

    // Hashes the relative placement of the geometries in both orders, keeps the smaller hash
    // and reports through swap whether the reversed order was chosen.
    private static long getConfigurationHashValue(GEntity ge1, Transform3D t1, GEntity ge2, Transform3D t2, Swap swap) {
        final long ge1Hash = ge1.getGeometryHashValue();
        final long ge2Hash = ge2.getGeometryHashValue();

        final Transform3D relativeTransform = new Transform3D();
        long hash1 = 5381L;
        // The relative transform t1⁻¹·t2 stays the same when both entities move together, so
        // identical configurations at different places in the model share a hash.
        relativeTransform.invert(t1);
        relativeTransform.mul(t2);
        hash1 = GeometryCache.getHashValue(relativeTransform, hash1);
        hash1 = GeometryCache.getHashValue(ge1Hash, hash1);
        hash1 = GeometryCache.getHashValue(ge2Hash, hash1);

        long hash2 = 5381L;
        relativeTransform.invert(t2);
        relativeTransform.mul(t1);
        hash2 = GeometryCache.getHashValue(relativeTransform, hash2);
        hash2 = GeometryCache.getHashValue(ge2Hash, hash2);
        hash2 = GeometryCache.getHashValue(ge1Hash, hash2);

        // Picking the smaller of the two hashes gives both orders of the same pair one cache key,
        // and the flag records which order that key stands for. If the hashes are equal, no swap
        // is reported.
        boolean doSwap = hash1 < hash2;
        swap.swap = doSwap;

        return doSwap ? hash1 : hash2;
    }

    /**
     * A distance of -1.0 means not yet computed. p1 and p2 are kept in the local coordinates of
     * the pair's first entity.
     */
    private static final class Distance {
        double distance = -1.0;
        private Point p1 = null;
        private Point p2 = null;
    }
    private static final class DistanceInformation {

        private final ArrayList<SEntity[]> distancePairs = new ArrayList<>(2);

        private double bbDistance = -1.0;
        private Distance threeDdistance = new Distance();
        private Distance verticalDistance = new Distance();
        private Distance horizontalDistance = new Distance();
        private Distance aboveDistance = new Distance();
        private Distance belowDistance = new Distance();

        private boolean swapped = false;

        public DistanceInformation(DistanceInformation information) {
            this.distancePairs.addAll(information.distancePairs);
            this.bbDistance = information.bbDistance;
            // Distance objects are shared by reference, not copied, so a distance computed through
            // a copy also fills the entry kept in the map. Only the pair list and the swapped flag
            // belong to each copy.
            this.threeDdistance = information.threeDdistance;
            this.verticalDistance = information.verticalDistance;
            this.horizontalDistance = information.horizontalDistance;
            this.aboveDistance = information.aboveDistance;
            this.belowDistance = information.belowDistance;
            this.swapped = information.swapped;
        }

        public DistanceInformation() {}

        private Distance getDistanceObject(DistanceType type) {
            switch (type) {
                case Minimum3D:
                    return threeDdistance;
                case Vertical:
                    return verticalDistance;
                case Horizontal:
                    return horizontalDistance;
                case Above:
                    return aboveDistance;
                case Below:
                    return belowDistance;
                // Not reached by the current constants, and falls back to the 3D distance.
                default:
                    return threeDdistance;
            }
        }

        private void setSwapped(boolean swapped) {
            this.swapped = swapped;
        }

        private double getDistance(DistanceType type) {

            DistanceType directedDistanceType = type;
            // When the stored order is reversed, above and below trade places so the result reads
            // as if ent1 came first.
            if (swapped && type == DistanceType.Above) {
                directedDistanceType = DistanceType.Below;
            } else if (swapped && type == DistanceType.Below) {
                directedDistanceType = DistanceType.Above;
            }

            Distance distance = getDistanceObject(directedDistanceType);

            // A negative value is the "not yet computed" marker set by Distance. Each type is
            // computed at most once per shared Distance object.
            if (distance.distance < 0) {

                SEntity[] pair = distancePairs.get(0);

                calculateDistance(directedDistanceType, distance, pair);

                // Transform point vectors to the local coordinates of the first entity.
                TransformationMatrix gt = pair[0].getGeometry().getGlobalTransformation();
                // Points are stored relative to the first entity. Any pair with the same
                // geometries and the same relative placement can then reuse them, and getPoints
                // maps them back to global coordinates.
                gt.invert();

                gt.transform(distance.p1);
                gt.transform(distance.p2);
            }

            return distance.distance;
        }

        private void calculateDistance(DistanceType type, Distance distance, SEntity[] pair) {

            distance.p1 = new Point();
            distance.p2 = new Point();

            // If bounding boxes overlap, the polygonal geometries may not.
            if (getBbDistance() == 0.0 && pair[0].getClass() != SSite.class && pair[1].getClass() != SSite.class) {
                // The interference detector is not used if either of the objects is SSite.
                J3dInterferenceDetector detector = Java3dInterface.getInstance().getInterferenceDetector();
                Set<IntersectionInformation> info = detector.getIntersectionInfo(pair[0], pair[1]);

                if (info != null && !info.isEmpty()) {
                    // Above and below distances depend on the order of the objects, so zero is
                    // only set for the other distance types.
                    if (!(type == DistanceType.Above || type == DistanceType.Below)) {
                        distance.distance = 0.0;
                        return;
                    }
                }
            }

            switch (type) {
                case Minimum3D:
                    distance.distance = GeomUtils.distance(pair[0], pair[1],
                            distance.p1, distance.p2);
                    break;
                case Vertical:
                    distance.distance = GeomUtils.verticalDistance(pair[0], pair[1],
                            distance.p1, distance.p2);
                    break;
                case Horizontal:
                    distance.distance = GeomUtils.horizontalDistance(pair[0], pair[1],
                            distance.p1, distance.p2);
                    break;
                case Above:
                    GeomUtils.VerticalDistanceInfo aboveDistanceInfo = GeomUtils.verticalDistance(pair[0], pair[1]);
                    if (aboveDistanceInfo.getOrder() == GeomUtils.VerticalDistanceOrder.SecondAbove) {
                        distance.distance = aboveDistanceInfo.getAbsDist();
                        distance.p1.set(aboveDistanceInfo.getP1());
                        distance.p2.set(aboveDistanceInfo.getP2());
                    } else {
                        // Double.MAX_VALUE means the entities are not in the requested above/below
                        // relation. The points are then left as newly constructed.
                        distance.distance = Double.MAX_VALUE;
                    }
                    break;
                case Below:
                    GeomUtils.VerticalDistanceInfo belowDistanceInfo = GeomUtils.verticalDistance(pair[0], pair[1]);
                    if (belowDistanceInfo.getOrder() == GeomUtils.VerticalDistanceOrder.FirstAbove) {
                        distance.distance = belowDistanceInfo.getAbsDist();
                        distance.p1.set(belowDistanceInfo.getP1());
                        distance.p2.set(belowDistanceInfo.getP2());
                    } else {
                        distance.distance = Double.MAX_VALUE;
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Determine minimum distance between bounding boxes of the two entities in the
         * first stored SEntity pair. The result is cached.
         */
        private double getBbDistance() {

            // bbDistance starts at -1.0, so a negative value means not yet computed. A real box
            // distance is never negative.
            if (bbDistance < 0) {

                SEntity[] pair = distancePairs.get(0);

                SceneModel sm = Java3dPlugin.getInstance().getSceneModel();

                Point a1 = new Point();
                Point a2 = new Point();
                sm.getBounds(pair[0], a1, a2);

                Point b1 = new Point();
                Point b2 = new Point();
                sm.getBounds(pair[1], b1, b2);

                // The helper yields a squared distance, so the root is taken. For example, 25
                // gives 5.
                bbDistance = Math.sqrt(GeomUtils.getBoundingBoxMinDistanceSqr(a1, a2, b1, b2));
            }

            return bbDistance;
        }

        /**
         * Distance information contains points related to the distance calculated between the input entities.
         * This method fetches those points which are returned via output parameters p1 and p2.
         *
         * @param ent An entity of which points related to his distance to other entities are being fetched.
         * @param type Distance type.
         * @param p1 First output point in global coordinates.
         * @param p2 Second output point in global coordinates.
         */
        private void getPoints(SEntity ent, DistanceType type, Point p1, Point p2) {

            DistanceType directedDistanceType = type;
            if (swapped) {
                if (type == DistanceType.Above) {
                    directedDistanceType = DistanceType.Below;
                } else if (type == DistanceType.Below) {
                    directedDistanceType = DistanceType.Above;
                }
            }

            Distance distance = getDistanceObject(directedDistanceType);

            // If either output point is null, or nothing has been computed for this type, the
            // output points are left untouched.
            if (p1 != null && p2 != null && distance.p1 != null && distance.p2 != null) {

                p1.set(swapped ? distance.p2 : distance.p1);
                p2.set(swapped ? distance.p1 : distance.p2);

                boolean found = false;

                for (SEntity[] pair : distancePairs) {
                    if (pair[0] == ent || pair[1] == ent) {
                        // Transform point vectors to global coordinates.
                        TransformationMatrix gt = pair[0].getGeometry().getGlobalTransformation();
                        // The points are mapped back with the same first-entity transform that was
                        // used to make them local.
                        gt.transform(p1);
                        gt.transform(p2);
                        found = true;
                    }
                }

                if (!found) {

                    // Look for pairs containing parts that decompose the entity.
                    SortedSet<SEntity> parts = ent.getRelated(SDecomposes.class, true, SEntity.class, Integer.MAX_VALUE);
                    for (SEntity part: parts) {

                        if (found) {
                            break;
                        }

                        for (SEntity[] pair : distancePairs) {
                            if (pair[0] == part || pair[1] == part) {
                                // Transform point vectors to global coordinates.
                                TransformationMatrix gt = pair[0].getGeometry().getGlobalTransformation();
                                gt.transform(p1);
                                gt.transform(p2);
                                found = true;
                            }
                        }
                    }
                }
            }
        }

        private void add(SEntity[] newPair) {

            boolean found = false;

            for (SEntity[] pair : distancePairs) {
                // A pair is skipped if a stored pair already has the same first entity. Distances
                // are always computed from the first stored pair, which by the shared key has the
                // same geometry and placement.
                if (pair[0] == newPair[0]) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                distancePairs.add(newPair);
            }
        }
    }

    private HashMap<Long, DistanceInformation> configurationToInfoMap = new HashMap<>();

    /*****************
     * Plugin Methods.
     *****************/
    /**
     * The constructor private since generating an instance of the plugin is done
     * via the getInstance method.
     */
    private ComponentDistancePlugin()
    {
        // Setting the static variable to refer to current instance.
        INSTANCE = this;
    }

    /**
     * Get single instance of this plugin. (This follows a Singleton pattern.)
     *
     * @return The instance of this component distance plugin.
     */
    public static ComponentDistancePlugin getInstance()
    {
        if (INSTANCE == null)
        {
            // The constructor assigns INSTANCE itself, so the new object is not assigned here.
            new ComponentDistancePlugin();
        }
        return INSTANCE;
    }

    /**
     * Gets three dimensional distance between two entities. Point vectors with start and end coordinates of the
     * identified minimal three dimensional distance are returned via reference parameters.
     *
     * @param ent1 First entity.
     * @param ent2 Second entity.
     * @param p1   Point vector with starting coordinates.
     * @param p2   Point vector with ending coordinates.
     * @param type Distance type for which 3D distance is fetched.
     * @return Three dimensional distance or -1.0 if geometries cannot be found.
     */
    public double getThreeDdistance(SEntity ent1, SEntity ent2, Point p1, Point p2, DistanceType type) {

        DistanceInformation distance = getShortestDistance(ent1, ent2, null, type);

        if (distance != null) {

            // For Above and Below this can be Double.MAX_VALUE when that vertical relation does
            // not hold.
            final double dist = distance.getDistance(type);

            // Points are taken relative to ent1 and returned in global coordinates.
            distance.getPoints(ent1, type, p1, p2);

            return dist;
        }

        return -1.0;
    }

    private DistanceInformation getShortestDistance(SEntity ent1, SEntity ent2, DistanceInformation shortest, DistanceType type) {

        GEntity g1 = ent1.getGeometry();
        GEntity g2 = ent2.getGeometry();

        if (g1 != null && g2 != null) {

            final Swap swap = new Swap();
            Long hashValue = getConfigurationHashValue(g1, g1.getGlobalTransformation(), g2,
                    g2.getGlobalTransformation(), swap);

            DistanceInformation information;
            // Lookup, insertion and the pair order are done under the map's lock so that
            // concurrent callers do not interleave updates to the cache.
            synchronized (configurationToInfoMap) {
                DistanceInformation information1 = configurationToInfoMap.get(hashValue);
                SEntity[] pair = new SEntity[2];
                // The pair is stored in the order the hash was chosen for, so pair[0] matches the
                // reference frame of the cached points.
                if (!swap.swap) {
                    pair[0] = ent1;
                    pair[1] = ent2;
                } else {
                    pair[0] = ent2;
                    pair[1] = ent1;
                }
                if (information1 == null) {
                    information1 = new DistanceInformation();
                    this.configurationToInfoMap.put(hashValue, information1);
                } else {
                    // An existing entry is copied so that this caller's swapped flag and pair do
                    // not change the cached entry. The computed distances are still shared with
                    // it.
                    information1 = new DistanceInformation(information1);
                }
                information1.setSwapped(swap.swap);
                information1.add(pair);
                information = information1;
            }

            return information;

        } else {
            // Go through entities that are decomposed by the given entity.
            SortedSet<SEntity> decomposed1 = ent1.getRelated(SDecomposes.class, true, SEntity.class);
            if (!decomposed1.isEmpty()) {
                for (SEntity decom1 : decomposed1) {
                    DistanceInformation current = getShortestDistance(decom1, ent2, shortest, type);
                    if (shortest == null) {
                        shortest = current;
                    } else {
                        // The cheap bounding-box distance is checked first, and the exact distance
                        // of a part is computed only when its box is closer than the current best.
                        if (current.getBbDistance() < shortest.getDistance(type)) {
                            if (current.getDistance(type) < shortest.getDistance(type)) {
                                shortest = current;
                            }
                        }
                    }
                }
            } else {
                SortedSet<SEntity> decomposed2 = ent2.getRelated(SDecomposes.class, true, SEntity.class);
                for (SEntity decom2 : decomposed2) {
                    DistanceInformation current = getShortestDistance(ent1, decom2, shortest, type);
                    if (shortest == null) {
                        shortest = current;
                    } else {
                        if (current.getBbDistance() < shortest.getDistance(type)) {
                            if (current.getDistance(type) < shortest.getDistance(type)) {
                                shortest = current;
                            }
                        }
                    }
                }
            }
        }
        // Returns null when neither entity has geometry and neither has decomposed parts.
        return shortest;
    }

    @Override
    public void exit() throws PlugInExitException
    {
    }

    @Override
    public void update(PluginStateChangedEvent event)
    {
        if ((event instanceof ModelHandlingPluginStateChangedEvent)
                && (event.getPlugin() == ProductModelHandlingPlugin.getInstance()))
        {
            ModelHandlingPluginStateChangedEvent<?> mhe = (ModelHandlingPluginStateChangedEvent<?>) event;
            ModelHandlingPluginStateEventTypes type = mhe.getType();

            if ((type == ModelHandlingPluginStateEventTypes.MODEL_MODIFIED)
                    || (type == ModelHandlingPluginStateEventTypes.MODEL_CLOSED))
            {
                // Cached entries hold entity references and computed distances, so they are
                // dropped whenever the model changes or is closed.
                synchronized (configurationToInfoMap) {
                    this.configurationToInfoMap.clear();
                }
            }
        } else if (event instanceof CadPluginStateChangedEvent)
        {
            final CadPluginStateChangedEvent cpe = (CadPluginStateChangedEvent) event;
            final CadPluginStateEventTypes type = cpe.getType();

            if (type == CadPluginStateEventTypes.IMPORT_ENDED)
            {
                // An import can replace geometry, so the cache is emptied as well.
                synchronized (configurationToInfoMap) {
                    this.configurationToInfoMap.clear();
                }
            }
        }
    }

    @Override
    public ResourceBundle initResources(Locale currentLocale)
    {
        return null;
    }
}
