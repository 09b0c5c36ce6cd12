package com.renlerex.constraints.construction.freeareainfrontofcomponentsrule;

import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.RotatingCalipers;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.renlerex.SDecomposes;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.util.ConstructionUtils;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.AbstractRectangleRequirement;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.ViolatingComponent;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.ui.AccessibilityRequirementEditorPanel;
import com.renlerex.saf.plugins.layoutplugin.ImmutableArea;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.sai.pmi.IComponent;

import java.awt.geom.Area;
import java.util.ArrayList;

import javax.vecmath.Vector3d;

/**
 * The free areas of FreeAreaInFrontOfComponentsRule: rectangles of the rule's depth in front of a
 * side of the component's smallest bounding rectangle (and behind the opposite side for the
 * two-sided types). The side is a longer one for the max types, a shorter one for the min types,
 * and for the fixed type the side facing the component's own y direction. The rectangles are as
 * wide as the side less the width tolerance at both ends.
 */
class ComponentFrontAndBackRectangleRequirement extends AbstractRectangleRequirement
{
    private static final long serialVersionUID = 1L;

    private static final double BOTTOM_TOLERANCE = 20.0;

    private final FreeAreaInFrontOfComponentsRule rule;

    ComponentFrontAndBackRectangleRequirement(FreeAreaInFrontOfComponentsRule rule)
    {
        this.rule = rule;
        setDepth(rule.getFreeAreaDepth());
        // With a requirement height of 0 the component's own height is used.
        setRequirementHeight(0.0);
    }

    /**
     * The sides in front of which an area must be free, each with its outward unit normal.
     */
    private ArrayList<Side> getSides(IComponent component)
    {
        Point[] box = LayoutPlugin.getMinumumAreaBoundingRectangle(LayoutPlugin.getArea(component));
        Point centre = new Point((box[0].x + box[2].x) / 2, (box[0].y + box[2].y) / 2, 0);
        FreeAreaType type = rule.getFreeAreaType();
        Point[][] segments = type.isMin() ? RotatingCalipers.getShortSegmentsFromBoundingBox(box)
            : RotatingCalipers.getLongSegmentsFromBoundingBox(box);
        ArrayList<Side> sides = new ArrayList<Side>(2);
        for (Point[] segment : segments) {
            sides.add(new Side(segment, centre));
        }
        if (!type.isMax() && !type.isMin()) {
            // The side facing the component's y direction, among all four sides.
            for (Point[] segment : RotatingCalipers.getShortSegmentsFromBoundingBox(box)) {
                sides.add(new Side(segment, centre));
            }
            Vector3d front = ConstructionUtils.getDoorGlobalDirection((SEntity) component);
            Side best = sides.get(0);
            for (Side side : sides) {
                if (side.normal.dot(front) > best.normal.dot(front)) {
                    best = side;
                }
            }
            sides.clear();
            sides.add(best);
        } else if (!type.isTwoSided()) {
            sides.remove(1);
        }
        return sides;
    }

    ArrayList<Area> getRequirementAreas(Entity component)
    {
        ArrayList<Area> areas = new ArrayList<Area>(2);
        for (Side side : getSides(component)) {
            areas.add(LayoutPlugin.polygonToArea(side.getFootprint()));
        }
        return areas;
    }

    @Override
    public ImmutableArea getRequirementFootPrint(IComponent component)
    {
        Area area = new Area();
        for (Area sideArea : getRequirementAreas((Entity) component)) {
            area.add(sideArea);
        }
        return new ImmutableArea(area);
    }

    /**
     * For each free area, its side and its two depth edges.
     */
    @Override
    public Point[][] getMeasurementBaselines(IComponent component)
    {
        ArrayList<Point[]> baselines = new ArrayList<Point[]>();
        for (Side side : getSides(component)) {
            Point[] fp = side.getFootprint();
            baselines.add(new Point[] { fp[1], fp[0] });
            baselines.add(new Point[] { fp[2], fp[1] });
            baselines.add(new Point[] { fp[4], fp[3] });
        }
        return baselines.toArray(new Point[baselines.size()][]);
    }

    /**
     * The distance from the component to the nearest point of the violating component in a free
     * area, along the area's depth; negative when the violating component overlaps the component.
     */
    double getDistance(SEntity component, ViolatingComponent violating)
    {
        IComponent candidate = violating.getComponent();
        Area componentArea = LayoutPlugin.getAreaCopy(component);
        Area overlap = LayoutPlugin.getAreaCopy(candidate);
        overlap.intersect(componentArea);
        if (!overlap.isEmpty()) {
            return -1.0;
        }
        double distance = Double.MAX_VALUE;
        ArrayList<Point[]> polygons = new ArrayList<Point[]>();
        for (Side side : getSides(component)) {
            Area area = getIntersectionArea(component, candidate, LayoutPlugin.polygonToArea(side.getFootprint()));
            polygons.clear();
            LayoutPlugin.areaToPolygons(area, polygons, null);
            for (Point[] polygon : polygons) {
                for (Point p : polygon) {
                    distance = Math.min(distance, side.depthOf(p));
                }
            }
        }
        return distance;
    }

    /**
     * One bit for each free area that a violating component intersects, so that violations of
     * the same free areas share a code.
     */
    int getViolationHashCode(SEntity component, ViolatingComponent[] violations)
    {
        int code = 0;
        ArrayList<Area> areas = getRequirementAreas(component);
        for (int i = 0; i < areas.size(); i++) {
            for (ViolatingComponent violation : violations) {
                if (!getIntersectionArea(component, violation.getComponent(), areas.get(i)).isEmpty()) {
                    code |= 1 << i;
                }
            }
        }
        return code;
    }

    /**
     * Spaces, the component itself, its parts and the components of the allowed filter do not
     * violate the free areas.
     */
    @Override
    public boolean isViolatingComponent(IComponent component, IComponent candidate)
    {
        return !(candidate instanceof SSpace) && candidate != component
            && !((Entity) component).getRelated(SDecomposes.class, true, Entity.class, Integer.MAX_VALUE).contains(candidate)
            && !rule.rpAllowedComponentsFilter.getFilter().accept((Entity) candidate);
    }

    @Override
    public double getBottomTolerance()
    {
        return BOTTOM_TOLERANCE;
    }

    @Override
    protected String createViolationDescription(IComponent component)
    {
        return rule.getString("ResultFormat", new Object[] { "", component.getDisplayName() });
    }

    @Override
    public AccessibilityRequirementEditorPanel getEditorInterface()
    {
        // Edited through the parameters of the rule.
        return null;
    }

    @Override
    public String getName()
    {
        return rule.getName();
    }

    /**
     * A side of the bounding rectangle and its outward normal.
     */
    private final class Side
    {
        private final Point[] segment;
        private final Vector3d normal = new Vector3d();

        Side(Point[] segment, Point centre)
        {
            this.segment = segment;
            normal.set(segment[1].y - segment[0].y, segment[0].x - segment[1].x, 0);
            normal.normalize();
            Vector3d out = new Vector3d(segment[0].x - centre.x, segment[0].y - centre.y, 0);
            if (normal.dot(out) < 0) {
                normal.negate();
            }
        }

        Point[] getFootprint()
        {
            double length = segment[0].distance(segment[1]);
            double width = Math.max(0, length - 2 * rule.getWidthTolerance());
            return getRectangleFootprint(segment[0], segment[1], width, getDepth(), 0, normal);
        }

        double depthOf(Point p)
        {
            return (p.x - segment[0].x) * normal.x + (p.y - segment[0].y) * normal.y;
        }
    }
}
