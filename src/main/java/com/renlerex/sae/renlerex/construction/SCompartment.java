package com.renlerex.sae.renlerex.construction;

import com.renlerex.sae.geometry.GeomUtils2D;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.redox.ObjectProperty;
import com.renlerex.sae.redox.PointListProperty;
import com.renlerex.sae.renlerex.SBoundedBy;
import com.renlerex.sae.renlerex.SContains;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.saf.plugins.unitsettingplugin.AreaUnitType;
import com.renlerex.saf.plugins.unitsettingplugin.LengthUnitType;
import com.renlerex.sai.pmi.IComponent;

import java.awt.geom.Area;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;

/**
 * Represents an IFC IfcSpace that is closest to the concept of compartment.
 */
@SuppressWarnings("unchecked")
public class SCompartment extends SSpatialElement
{
    static final long serialVersionUID = 6191760114235090324L;

    /**
     * Profile shape of the compartment. May be arbitrary closed. The outer
     * profile must be in the first index position.
     */
    public PointListProperty profile = new PointListProperty(this);
    
    /**
     * Profile shapes of compartment holes.
     */
    public ObjectProperty profileHoles = new ObjectProperty(this);
    
    /**
     * Calculates the area of a compartment by taking holes into consideration.
     */
    @Override
    protected double areaGetValue()
    {
        // Area is the outer polygon minus its holes, converted from square millimetres. An outer
        // curve with fewer than three points gives 0, and null or degenerate holes are skipped.
        // For example, a 5000 × 4000 room with a 1000 × 1000 hole gives 19,000,000 mm² before
        // conversion.
        double area = 0;
        Point[] outer = profile.getOuterCurve();
        if ((outer != null) && (outer.length > 2))
        {
            area = GeomUtils2D.polygonArea(outer);

            Collection c = (Collection)profileHoles.getValue();
            if ((c != null) && !c.isEmpty())
            {
                for (Iterator iter = c.iterator(); iter.hasNext(); )
                {
                    Point[] hole = (Point[])iter.next();
                    if ((hole != null) && (hole.length > 2))
                    {
                        area -= GeomUtils2D.polygonArea(hole);
                    }
                }
            }
            
            if (area < 0)
            {
                // Negative results are clamped to zero.
                area = 0;
            }
            area = AreaUnitType.SQUARE_MILLIMETER.getInternalValue(area);
        }
        return area;
    }    
    
    @Override
    protected double volumeGetValue()
    {
        // Height converted to meters
        double v = LengthUnitType.METER.getExternalValue(heightGetValue());
        // The area is already converted, so the volume is the internal area times the height in
        // metres.
        return areaGetValue() * v;
    }
    
    @Override
    protected double heightGetValue()
    {
        double h = 0;
        // Height is taken from the first containing storey only. A compartment with no storey has
        // height 0.
        SortedSet<SBuildingStorey> stories = getRelated(SContains.class, false, SBuildingStorey.class);
        if (!stories.isEmpty())
        {
            h = stories.first().height.getDoubleValue();
        }
        return h;
    }

    @Override
    protected double perimeterGetValue()
    {
        Point[] points = profile.getOuterCurve();
        return GeomUtils2D.perimeter(points);
    }
    
    private static Comparator compartmentComparator = null;
    
    /**
     * Returns the shared global instance of the compartment comparator.
     */    
    public static Comparator getCompartmentComparator()
    {
        if (compartmentComparator == null)
        {
            compartmentComparator = new Comparator()
            {
                @Override
                public int compare(Object o1, Object o2)
                {
                    // Non-compartments and compartments of different classes compare as 1 in
                    // either argument order.
                    if (!(o1 instanceof SCompartment) || !(o2 instanceof SCompartment))
                    {
                        return 1;
                    }

                    SCompartment c1 = (SCompartment)o1;
                    SCompartment c2 = (SCompartment)o2;
                    if (c1.getClass() != c2.getClass())
                    {
                        return 1;
                    }
                    
                    SortedSet<SBuildingStorey> stories1 = c1.getRelated(SContains.class, false, SBuildingStorey.class);
                    SortedSet<SBuildingStorey> stories2 = c2.getRelated(SContains.class, false, SBuildingStorey.class);

                    // Compartments on the same storeys with the same bounding walls compare as 0.
                    // With different walls they are ordered by area.
                    if (setsEquals(stories1, stories2))
                    {
                        SortedSet<SWall> walls1 = c1.getRelated(SBoundedBy.class, true, SWall.class);
                        SortedSet<SWall> walls2 = c2.getRelated(SBoundedBy.class, true, SWall.class);

                        if (setsEquals(walls1, walls2))
                        {
                            return 0;
                        }

                        // Simple comparison. Sorting on basis of area.
                        double a1 = c1.area.getDoubleValue();
                        double a2 = c2.area.getDoubleValue();

                        // Equal areas compare as 0 even when the bounding walls differ.
                        return (a1 == a2) ? 0 : (a1 < a2) ? -1 : 1;
                    }
                    else if (!stories1.isEmpty() && !stories2.isEmpty())
                    {
                        Comparator storeyComparator = SBuildingStorey.getBuildingStoreyComparator();
                        return storeyComparator.compare(stories1.first(), stories2.first());
                    }
                    return stories1.isEmpty() ? -1 : 1;
                }

                // Sets are equal when sizes match and every element of s1 is contained in s2.
                private boolean setsEquals(Set s1, Set s2)
                {
                    if (s1.size() != s2.size())
                    {
                        return false;
                    }

                    for (Iterator iter = s1.iterator(); iter.hasNext();)
                    {
                        if (!s2.contains(iter.next()))
                        {
                            return false;
                        }
                    }
                    return true;
                }
            };
        }
        return compartmentComparator;
    }
    
    /**
     * checks if the given component is inside the compartment.
     * 
     * @param component the component
     * @param coverage the minimum coverage of component area to be inside the
     *            compartment for the component to be considered actually inside
     *            of the compartment
     * @return true if component is inside compartment
     */
    public boolean isInside(IComponent component, double coverage)
    {
        Area area = LayoutPlugin.getArea(this);
        // A copy is taken because intersect changes the receiver. The compartment's own area is
        // only read.
        Area intersection = LayoutPlugin.getAreaCopy(component);
        intersection.intersect(area);

        boolean result = !intersection.isEmpty();
        // Any overlap counts as inside when coverage is 0 or less. Otherwise the inside fraction
        // must strictly exceed coverage: with 0.5, 60 of 100 passes and 50 of 100 fails. A
        // component with zero area never passes.
        if (result && coverage > 0)
        {
            double wholeArea = LayoutPlugin.getArea(LayoutPlugin.getArea(component));
            double interArea = LayoutPlugin.getArea(intersection);
            result = wholeArea > 0 && ((interArea / wholeArea) > coverage);
        }
        return result;
    }
    
    /**
     * Puts components that are inside of this compartment into a result
     * collection using the coverage as a criterion for defining whether an 
     * object is inside the compartment.
     * 
     * @param filter the filter for included objects
     * @param result the collection into which objects inside the compartment are added
     * @param coverage the minimum coverage for components to be counted as
     *            inside of the compartment
     */
    public void getComponentsInside(EntityFilterInterface filter, 
        Collection<IComponent> result, double coverage)
    {
        // Only entities contained in the first storey are tested. Without a storey nothing is
        // added, and result is never cleared.
        SortedSet<SBuildingStorey> floors = 
            getRelated(SContains.class, false, SBuildingStorey.class);
        if (!floors.isEmpty())
        {
            SBuildingStorey floor = floors.first();
            SortedSet<SEntity> entities = floor.getRelated(SContains.class, true, SEntity.class);
            for (SEntity entity : entities)
            {
                if (filter.accept(entity)
                    && isInside(entity, coverage))
                {
                    result.add(entity);
                }
            }
        }
    }
}
