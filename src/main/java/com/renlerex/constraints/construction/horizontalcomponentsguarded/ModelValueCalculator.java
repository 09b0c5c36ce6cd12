package com.renlerex.constraints.construction.horizontalcomponentsguarded;

import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.redox.Entity;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.SceneModel;
import com.renlerex.saf.plugins.java3dplugin.SingleTriangleIterator;
import com.renlerex.saf.plugins.java3dplugin.TriangleIterator;

import java.util.List;

/**
 * A helper class for calculating distances between the components related to a lacking guard
 * and its failing polyline, using triangle iterators.
 *
 */
public final class ModelValueCalculator
{
    /**
     * Calculates the distance between the related components of the given lacking guard and its
     * failing polyline.
     *
     * @param lackingGuard the {@link LackingGuard} used to calculate distance
     * @return the distance calculated for the last related component, or zero if there are no
     *         related components
     */
    public static double calculateDistanceBetweenRelatedComponents(LackingGuard lackingGuard)
    {
        // Each related entity overwrites the distance, so only the last one counts. With an empty
        // list the loop never runs and 0.0 is returned.
        List<Entity> relatedEntities = lackingGuard.getRelated();
        List<Point> failingPolylines = lackingGuard.getFailingPolylines();

        double distance = 0.0;
        // For each entity the failing polyline must hold at least two points. Otherwise get(1)
        // throws IndexOutOfBoundsException.
        for (Entity entity : relatedEntities) {
            Point startPoint = new Point();
            Point endPoint = new Point();
            // The scene model is fetched again on every pass. The triangle iterator is then taken
            // for the current entity only.
            SceneModel sm = Java3dPlugin.getInstance().getSceneModel();
            TriangleIterator componentIter = sm.getTriangleIterator(entity);
            SingleTriangleIterator samplePoint = new SingleTriangleIterator();
            // A degenerate triangle built from the first two points of the failing polyline.
            samplePoint.set(failingPolylines.get(0), failingPolylines.get(1), failingPolylines.get(0));
            distance = GeomUtils.distance(componentIter, samplePoint, startPoint, endPoint);

        }

        return distance;
    }
}
