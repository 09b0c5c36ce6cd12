/*
 * Turns exit entities into route end points for RoutePlugin.createModelRouteGraph. An opening or
 * door becomes one DOOR end point at the mean of its footprint. Its height is the lower bound of
 * its first fill, or of the entity itself when it has no fill. Its direction is perpendicular to
 * the longer side of the footprint's minimum-area bounding box. A stair or ramp gets a centre from
 * its same-class children, or from its own bounds, plus the floor elevations of nearby spaces. It
 * is then handed to the plugin's StairUtils or RampUtils, which add it to the graph and return its
 * end points. Any other entity yields null.
 */
package com.renlerex.saf.plugins.routeplugin;

import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.RotatingCalipers;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.renlerex.SDecomposes;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.SFills;
import com.renlerex.sae.renlerex.construction.SDoor;
import com.renlerex.sae.renlerex.construction.SElement;
import com.renlerex.sae.renlerex.construction.SOpening;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.saf.plugins.modelsearchtreeplugin.ModelSearchTreePlugin;
import com.renlerex.saf.plugins.routeplugin.graph.RouteEndPoint;
import com.renlerex.saf.plugins.routeplugin.graph.RouteGraph;
import com.renlerex.sai.pmi.IComponent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.SortedSet;

import javax.vecmath.Vector3d;

// Methods for Routes

class RouteUtils {
    private final RoutePlugin plugin;
    
    RouteUtils(RoutePlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Returns null for entities that are neither openings, doors, stairs nor ramps; the caller
     * skips those.
     */
    protected final RouteEndPoint[] createRouteEndPoints(Entity entity, RouteGraph routeGraph) {
        RouteEndPoint[] endPoints = null;
        if ((entity instanceof SOpening) || (entity instanceof SDoor)) {
            RouteEndPoint rp = null;
            double elevation = 0.0;
            // Utilize related SFills if found.
            Point lower = new Point();
            
            // The first related fill decides the elevation; if its bounds cannot be found, the
            // elevation stays 0.0 without falling back to the entity's own bounds.
            SortedSet fills = entity.getRelated(SFills.class, false);
            if (!fills.isEmpty()) {
                SEntity fill = (SEntity) fills.first();
                if (ModelSearchTreePlugin.getInstance().getBounds(fill, lower, null)) {
                    elevation = lower.z;
                }
            } else if (ModelSearchTreePlugin.getInstance().getBounds(entity, lower, null) ){
                elevation = lower.z;
            }
            // Locate the end point
            Point[] footPrint = LayoutPlugin.getFootprint(entity);
            // The longer side of the minimum-area box gives the element's run along the wall.
            final Point[] mbb = RotatingCalipers.minimumAreaBoundingBox2D(footPrint);
            Point[] dirEdge = RotatingCalipers.getLongerBoundingBoxSegment(mbb);
            Vector3d longer = new Vector3d(dirEdge[1]);
            longer.sub(dirEdge[0]);
            Vector3d direction = new Vector3d();
            // Crossing the up axis with the longer side turns it 90 degrees in plan; a longer side
            // of (2,0,0) gives (0,2,0), normalised below to (0,1,0).
            direction.cross(new Vector3d(0, 0, 1), longer);
            if ( direction.lengthSquared() > 0.0 ) {
                direction.normalize();
            } else {
                // A zero-length side gives a zero cross product, which cannot be normalised, so +x
                // is used instead.
                direction.set(1.0, 0.0, 0.0);
            }
            rp = new RouteEndPoint(entity, direction, RouteEndPoint.DOOR);
            // The footprint mean sets the end point's position, and its z is then replaced by the
            // elevation found above.
            GeomUtils.mean(footPrint, rp);
            rp.z = elevation;
            if (rp != null) {
                endPoints = new RouteEndPoint[]{rp};
            }
        } else {

			// Create end points for stairs and ramps
            if ( RoutePlugin.isStairOrRamp( entity ) ) {
                // Levels are collected per child, or for the element itself when it has no
                // children, and passed on to the stair or ramp utilities.
                SElement element = (SElement) entity;
				ArrayList spaceLevels = new ArrayList();

                // Gather the first level children of the same class.
                SortedSet children =
                        element.getRelated( SDecomposes.class, true, element.getClass() );

				Point center = new Point();
				Point lower = new Point();
				Point upper = new Point();

                // With children, the centre is the average of their box centres; children centred
                // at (0,0,0) and (4,2,2) give (2,1,1).
                if ( !children.isEmpty() ) {
					// Center is the average of the children's bounding box centers.
					Point sum = new Point();
					for (Iterator iter=children.iterator(); iter.hasNext();) {
						SElement next = (SElement) iter.next();
						this.addSpaceLevels( next, spaceLevels );
						ModelSearchTreePlugin.getInstance().getBounds(next, lower, upper);
						center.interpolate( lower, upper, 0.5 );
						sum.add(center);
					}
					sum.scale(1.0/children.size());
					center.set(sum);
                } else {
					ModelSearchTreePlugin.getInstance().getBounds(element, lower, upper);
					center.interpolate( lower, upper, 0.5 );
					this.addSpaceLevels( element, spaceLevels );
                }

                // The stair test comes first, so an element that passes both tests is handled as a
                // stair.
                if ( RoutePlugin.getInstance().isStair( element ) ) {
                    endPoints = this.plugin.getStairUtils().
                            addStairToGraph( element, center, spaceLevels, routeGraph );
                } else if ( RoutePlugin.getInstance().isRamp( element ) ) {
                    endPoints = this.plugin.getRampUtils().
                            addRampToGraph( element, center, spaceLevels, routeGraph );
                }
            }
		}
        return endPoints;
    }

    /**
     * Appends the lower z of each non-group space found by the search around the element whose
     * bounds are available; duplicate levels are kept.
     */
    private void addSpaceLevels(SElement element, ArrayList spaceLevels)	{
        Point lower = new Point();

		// Collect the bottom elevations of the spaces near the element.
		IComponent[] spaces = ModelSearchTreePlugin.getInstance().search(element, SSpace.class, 500, 600);
		for (int i=0; i<spaces.length; i++) {
            SSpace space = (SSpace) spaces[i];
            if (!space.isSpaceGroup()) {
                if (ModelSearchTreePlugin.getInstance().getBounds(spaces[i], lower, null) ){
    				spaceLevels.add(new Double(lower.z));
                }
            }
		}
	}
}
