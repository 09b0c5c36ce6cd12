/*
 * Holds a wall's quantities (length, height, thickness, net and gross areas with their min
 * variants, door, window and opening areas, bottom area) as properties whose values come from
 * calculator objects installed in setCalculators. Most geometric calculators route into
 * calculateWallQuantities, which computes ten related quantities in one pass, stores every one as
 * CALCULATED and returns only the requested one. The footprint type picks the method: straight
 * footprints are measured through FootprintInfo and AreaInfo on a max-length and a min-length
 * point set, while complex or arc footprints are estimated from volume and thickness.
 * visualizeProperties draws the same measurements, and readObject maps renamed serialized fields
 * onto the current ones.
 */
package com.renlerex.sae.renlerex.construction;

import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.redox.BooleanProperty;
import com.renlerex.sae.redox.DoubleProperty;
import com.renlerex.sae.redox.PointListProperty;
import com.renlerex.sae.redox.Property;
import com.renlerex.sae.redox.PropertySet;
import com.renlerex.sae.renlerex.SConnects;
import com.renlerex.sae.renlerex.SConnectsPathElements;
import com.renlerex.sae.renlerex.SFills;
import com.renlerex.sae.renlerex.SVoids;
import com.renlerex.sae.renlerex.construction.util.QtoUtils;
import com.renlerex.saf.plugins.layoutplugin.AreaInfo;
import com.renlerex.saf.plugins.layoutplugin.FootprintInfo;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationPlugin;
import com.renlerex.saf.plugins.visualizationplugin.entities.LineArrayEntity;
import com.renlerex.saf.plugins.visualizationplugin.tasks.DimensionVisualizationTask;
import com.renlerex.sai.pmi.IBooleanCalculator;
import com.renlerex.sai.pmi.IComponent;
import com.renlerex.sai.pmi.IDoubleCalculator;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;

import javax.vecmath.Color3f;

public class SWall extends SElement
{
    /**
     * Stream identifier kept fixed; readObject reads every field by name, so streams whose field
     * names differ still load under this ID.
     */
    static final long serialVersionUID = 3704234900238282295L;
    
    /**
     * Name of wall property set.
     */
    public static final String PSET_WALL_COMMON = "Pset_WallCommon";

    /**
     * Name of curtain wall property set.
     */
    public static final String PSET_CURTAIN_WALL_COMMON = "Pset_CurtainWallCommon";

    /**
     * Smallest plausible wall thickness.
     */
    private static final double SMALLEST_WALL_THICKNESS = 2.0;

    /**
     * Compartmentation property in the wall property set.
     */
    public static final String PSET_WALL_COMMON_COMPARTMENTATION = "Compartmentation";
    
    /**
     * Each property is owned by this wall (built with this); its quantity type is set in
     * initQuantityTypes and its calculator in setCalculators.
     */
    public DoubleProperty thickness
        = new DoubleProperty(this);
    
    public DoubleProperty length
        = new DoubleProperty(this);
    
    public DoubleProperty height
        = new DoubleProperty(this);

    public DoubleProperty area 
        = new DoubleProperty(this);

    public DoubleProperty grossArea
        = new DoubleProperty(this);
    
    public DoubleProperty areaOfWindows
        = new DoubleProperty(this);

    public DoubleProperty areaOfDoors
        = new DoubleProperty(this);

    public DoubleProperty areaOfOpenings
        = new DoubleProperty(this);

    public DoubleProperty bottomArea
        = new DoubleProperty(this);

    /**
     * No calculator is installed for the baseline; readObject fills it from either plinePoints or
     * baseline in the stream.
     */
    public PointListProperty baseline
        = new PointListProperty(this);

    /**
     * The min variants are measured on the footprint's min-length point set; for complex or arc
     * footprints they get the same values as their max counterparts.
     */
    public DoubleProperty minLength
        = new DoubleProperty(this);
    
    public DoubleProperty minHeight
        = new DoubleProperty(this);

    public DoubleProperty minThickness
        = new DoubleProperty(this);

    public DoubleProperty minArea 
        = new DoubleProperty(this);

    public DoubleProperty minGrossArea
        = new DoubleProperty(this);
    
    /**
     * Reads the IsExternal flag from the common property set whose name depends on the element's
     * class, so columns and curtain walls are covered too; it returns false when the set is
     * missing, is not a PropertySet, or lacks a BooleanProperty of that name.
     */
    static final IBooleanCalculator IS_EXTERNAL_CALCULATOR = new IBooleanCalculator()
    {
        public boolean calculateValue(IComponent component)
        {
            SElement wall = (SElement) component;
            
            String psetName = PSET_WALL_COMMON;
            
            if (wall instanceof SColumn)
            {
                psetName = "Pset_ColumnCommon";
            }
            else if (wall instanceof SCurtainWall)
            {
                psetName = PSET_CURTAIN_WALL_COMMON;
            }
            
            Object o = wall.getExtensionProperty(psetName);
            
            if (o instanceof PropertySet)
            {
                Object pr = ((PropertySet)o).getProperty("IsExternal");
                
                if (pr instanceof BooleanProperty)
                {
                    return ((BooleanProperty)pr).getBooleanValue();
                }
            }
            
            return false;
        }
    };

    /**
     * Starts as false; the calculator set in setCalculators supplies the value from the property
     * set.
     */
    public BooleanProperty isExternal = new BooleanProperty(this, false);
    
    /**
     * Computing any one of the shared quantities through calculateWallQuantities also refreshes
     * the other nine as a side effect.
     */
    private static final IDoubleCalculator AREA_CALCULATOR = new IDoubleCalculator()
    {
        public double calculateValue(IComponent component)
        {
            SWall w = (SWall) component;
            return w.calculateWallQuantities(w.area);
        }
    };
    
    private static final IDoubleCalculator GROSS_AREA_CALCULATOR = new IDoubleCalculator()
    {
        public double calculateValue(IComponent component)
        {
            SWall w = (SWall) component;
            return w.calculateWallQuantities(w.grossArea);
        }
    };
   
    /**
     * The bottom area is not part of the shared pass; QtoUtils computes it on its own.
     */
    private static final IDoubleCalculator BOTTOM_AREA_CALCULATOR = new IDoubleCalculator()
    {
        public double calculateValue(IComponent component)
        {
            return QtoUtils.getBottomArea((SWall) component);
        }
    };
  
    /**
     * The door, window and opening calculators each sum areas over the openings related to this
     * wall.
     */
    private static final IDoubleCalculator AREA_OF_DOORS_CALCULATOR = new IDoubleCalculator()
    {
        public double calculateValue(IComponent component)
        {
            return ((SWall) component).areaOfDoorsGetValue();
        }
    };

    private static final IDoubleCalculator AREA_OF_WINDOWS_CALCULATOR = new IDoubleCalculator()
    {
        public double calculateValue(IComponent component)
        {
            return ((SWall) component).areaOfWindowsGetValue();
        }
    };

    private static final IDoubleCalculator AREA_OF_OPENINGS_CALCULATOR = new IDoubleCalculator()
    {
        public double calculateValue(IComponent component)
        {
            return ((SWall) component).areaOfOpeningsGetValue();
        }
    };

    private static final IDoubleCalculator HEIGHT_CALCULATOR = new IDoubleCalculator()
    {
        public double calculateValue(IComponent component)
        {
            SWall w = (SWall) component;
            return w.calculateWallQuantities(w.height);
        }
    };

    private static final IDoubleCalculator LENGTH_CALCULATOR = new IDoubleCalculator()
    {
        public double calculateValue(IComponent component)
        {
            SWall w = (SWall) component;
            return w.calculateWallQuantities(w.length);
        }
    };
    
    private static final IDoubleCalculator THICKNESS_CALCULATOR = new IDoubleCalculator()
    {
        public double calculateValue(IComponent component)
        {
            SWall w = (SWall) component;
            return w.calculateWallQuantities(w.thickness);
        }
    };
    
    private static final IDoubleCalculator MIN_LENGTH_CALCULATOR = new IDoubleCalculator()
    {
        public double calculateValue(IComponent component)
        {
            SWall w = (SWall) component;
            return w.calculateWallQuantities(w.minLength);
        }
    };

    private static final IDoubleCalculator MIN_HEIGHT_CALCULATOR = new IDoubleCalculator()
    {
        public double calculateValue(IComponent component)
        {
            SWall w = (SWall) component;
            return w.calculateWallQuantities(w.minHeight);
        }
    };

    private static final IDoubleCalculator MIN_THICKNESS_CALCULATOR = new IDoubleCalculator()
    {
        public double calculateValue(IComponent component)
        {
            SWall w = (SWall) component;
            return w.calculateWallQuantities(w.minThickness);
        }
    };
    
    private static final IDoubleCalculator MIN_AREA_CALCULATOR = new IDoubleCalculator()
    {
        public double calculateValue(IComponent component)
        {
            SWall w = (SWall) component;
            return w.calculateWallQuantities(w.minArea);
        }
    };

    private static final IDoubleCalculator MIN_GROSS_AREA_CALCULATOR = new IDoubleCalculator()
    {
        public double calculateValue(IComponent component)
        {
            SWall w = (SWall) component;
            return w.calculateWallQuantities(w.minGrossArea);
        }
    };

    /**
     * Constructor.
     */
    public SWall() 
    {
        // Only quantity types are set here; calculators are installed separately through
        // setCalculators.
        initQuantityTypes();
    }
    
    /**
     * Sets all calculators for the wall either by inheriting 
     * from the parent type or overriding them to its own.
     */
    public void setCalculators()
    {
        // The parent's calculators are installed first, so the assignments below take precedence
        // for any property both set.
        super.setCalculators();
        
        this.area.setDoubleCalculator(AREA_CALCULATOR);
        this.grossArea.setDoubleCalculator(GROSS_AREA_CALCULATOR);
        this.bottomArea.setDoubleCalculator(BOTTOM_AREA_CALCULATOR);
        
        this.areaOfDoors.setDoubleCalculator(AREA_OF_DOORS_CALCULATOR);
        this.areaOfWindows.setDoubleCalculator(AREA_OF_WINDOWS_CALCULATOR);
        this.areaOfOpenings.setDoubleCalculator(AREA_OF_OPENINGS_CALCULATOR);
    
        this.thickness.setDoubleCalculator(THICKNESS_CALCULATOR);
        this.height.setDoubleCalculator(HEIGHT_CALCULATOR);
        this.length.setDoubleCalculator(LENGTH_CALCULATOR);

        this.isExternal.setBooleanCalculator(IS_EXTERNAL_CALCULATOR);
       
        this.minLength.setDoubleCalculator(MIN_LENGTH_CALCULATOR);
        this.minHeight.setDoubleCalculator(MIN_HEIGHT_CALCULATOR);
        this.minThickness.setDoubleCalculator(MIN_THICKNESS_CALCULATOR);
        this.minArea.setDoubleCalculator(MIN_AREA_CALCULATOR);
        this.minGrossArea.setDoubleCalculator(MIN_GROSS_AREA_CALCULATOR);
    }
    
    /**
     * Returns all walls that are connected either by 
     * a SConnects or a SConnectsPathElements relation.
     */
    public HashSet connectedWalls()
    {
        // A HashSet drops elements reached through more than one relation; both boolean variants
        // of SConnectsPathElements are queried so connections recorded either way are included.
        HashSet walls = new HashSet();
        
        walls.addAll(getRelated(SConnects.class));
        walls.addAll(getRelated(SConnectsPathElements.class, true));
        walls.addAll(getRelated(SConnectsPathElements.class, false));

        return walls;
    }
    
    /**
     * Worked example: asking for length runs all ten recalculateValue calls, each storing its
     * quantity, but only the call whose property is length replaces value, so the result is
     * fp.getMaxLength(); for a property outside the ten, such as bottomArea, it returns 0.0.
     */
    private double calculateWallQuantities(DoubleProperty resultProperty)
    {
        double value = 0.0;
        
        FootprintInfo fp = FootprintInfo.createFootprintInfo(this);
        
        if (fp.getType() != FootprintInfo.FootprintType.COMPLEX &&
            fp.getType() != FootprintInfo.FootprintType.ARC)
        {
            // Net and gross areas are built on both point sets; the max set feeds length, area and
            // grossArea, the min set feeds minArea and minGrossArea.
            AreaInfo netInfoMax = AreaInfo.createNetArea(this, fp.getMaxLengthPoints());
            AreaInfo netInfoMin = AreaInfo.createNetArea(this, fp.getMinLengthPoints());
            AreaInfo grossInfoMax = AreaInfo.createGrossArea(this, fp.getMaxLengthPoints());
            AreaInfo grossInfoMin = AreaInfo.createGrossArea(this, fp.getMinLengthPoints());
            
            // Height takes the larger max height of the two gross areas, and minHeight below takes
            // the smaller min height.
            double maxHeight = Math.max(grossInfoMax.getMaxHeight(), grossInfoMin.getMaxHeight());
            value = recalculateValue(this.height, maxHeight, resultProperty, value);
            value = recalculateValue(this.length, fp.getMaxLength(), resultProperty, value);
            value = recalculateValue(this.thickness, fp.getMaxThickness(), resultProperty, value);
            value = recalculateValue(this.area, netInfoMax.getArea(), resultProperty, value);
            value = recalculateValue(this.grossArea, grossInfoMax.getArea(), resultProperty, value);
            
            double minHeight = Math.min(grossInfoMax.getMinHeight(), grossInfoMin.getMinHeight());
            value = recalculateValue(this.minHeight, minHeight, resultProperty, value);
            value = recalculateValue(this.minLength, fp.getMinLength(), resultProperty, value);
            value = recalculateValue(this.minThickness, fp.getMinThickness(), resultProperty, value);
            value = recalculateValue(this.minArea, netInfoMin.getArea(), resultProperty, value);
            value = recalculateValue(this.minGrossArea, grossInfoMin.getArea(), resultProperty, value);
        }
        else
        {
            // Complex or arc-shaped footprint: the quantities are estimated from
            // the height, the volume and the thickness of the wall instead.
            
            double height = QtoUtils.getHeight(this);
            
            // The volume property supplies the volume that the area estimate below divides by
            // thickness.
            double V_wall = volume.getDoubleValue();
            
            // A material thickness below SMALLEST_WALL_THICKNESS (2.0) triggers the geometric
            // fallback below.
            double thickness = QtoUtils.getThicknessFromMaterial(this.material);
            
            if (thickness < SMALLEST_WALL_THICKNESS)
            {
                // Material thickness is missing or too small, so estimate the
                // thickness from the geometry of the wall
                
                if (QtoUtils.wallIsUpright(this, V_wall, height))
                {
                    // For upright walls, we assume that the thickness occurs also in the floor plan
                    thickness = QtoUtils.getStraightWallThickness(this);
                }
                else
                {
                    // Walls that are not upright get a thickness estimate from the wall's polygon
                    // boundary representation.
                    thickness = GeomUtils.calculateThicknessEstimate(
                        GeomUtils.createPolygonBrep(this));
                }
            }            
            
            // A negative estimate is clamped to zero, which keeps area at 0.0 below.
            thickness = Math.max(0, thickness);
            
            double area = 0.0;
            if (thickness > 0 && V_wall > 0)
            {
                // Example: volume 6000 and thickness 200 give 6000 / 200 * 1000 = 30000; zero
                // thickness or volume leaves area at 0.0.
                area = V_wall / thickness * 1000;
            }
            
            // Gross area adds the window, door and unfilled-opening areas back onto the net area;
            // reading those values runs their own calculators over the related openings.
            double grossArea = area + 
                this.areaOfWindows.getDoubleValue() + 
                this.areaOfDoors.getDoubleValue() + 
                this.areaOfOpenings.getDoubleValue(); 

            double length = QtoUtils.getLenght(this);
            
            value = recalculateValue(this.height, height, resultProperty, value);
            value = recalculateValue(this.length, length, resultProperty, value);
            value = recalculateValue(this.thickness, thickness, resultProperty, value);
            value = recalculateValue(this.area, area, resultProperty, value);
            value = recalculateValue(this.grossArea, grossArea, resultProperty, value);
            
            // In this estimate each min variant receives the same value as its max quantity.
            value = recalculateValue(this.minHeight, height, resultProperty, value);
            value = recalculateValue(this.minLength, length, resultProperty, value);
            value = recalculateValue(this.minThickness, thickness, resultProperty, value);
            value = recalculateValue(this.minArea, area, resultProperty, value);
            value = recalculateValue(this.minGrossArea, grossArea, resultProperty, value);
        }
        
        return value;
    }
    
    /**
     * Stores value in property as CALCULATED. Returns value if property is the requested one,
     * otherwise passes the earlier result through unchanged.
     */
    private double recalculateValue(DoubleProperty property, 
                                    double value,
                                    DoubleProperty resultPropterty, 
                                    double result)
    {
        // Every call overwrites and marks its property, whether requested or not; the match is by
        // reference, not by value.
        property.setValue(value);
        property.setStatus(Property.CALCULATED);
        return (property == resultPropterty) ? value : result; 
    }
    
    @Override
    public boolean isVisualizableProperty(Property property)
    {
        // The ten shared geometric quantities are added to whatever the parent accepts; bottomArea
        // and the door, window and opening areas count only if the parent accepts them.
        return super.isVisualizableProperty(property)
               || property == area || property == minArea 
               || property == grossArea || property == minGrossArea 
               || property == length || property == minLength 
               || property == thickness || property == minThickness
               || property == height || property == minHeight;
    }

    @Override
    public void visualizeProperties(Set<Property<?>> properties, String key)
    {
        super.visualizeProperties(properties, key);
        
        // Complex and arc footprints are computed from volume estimates rather than footprint
        // points, so only the parent's drawing is shown for them.
        FootprintInfo fp = FootprintInfo.createFootprintInfo(this);
        if (fp.getType() == FootprintInfo.FootprintType.COMPLEX ||
            fp.getType() == FootprintInfo.FootprintType.ARC)
        {
            return;
        }
        if (properties.contains(this.area))
        {
            // Each requested area is drawn from the same AreaInfo and point set that
            // calculateWallQuantities uses for it.
            AreaInfo info = AreaInfo.createNetArea(this, fp.getMaxLengthPoints());
            info.setVisualizationKey(key);
            VisualizationPlugin.getInstance().visualize(info);
        }
        if (properties.contains(this.minArea))
        {
            AreaInfo info = AreaInfo.createNetArea(this, fp.getMinLengthPoints());
            info.setVisualizationKey(key);
            VisualizationPlugin.getInstance().visualize(info);
        }
        if (properties.contains(this.grossArea))
        {
            AreaInfo info = AreaInfo.createGrossArea(this, fp.getMaxLengthPoints());
            info.setVisualizationKey(key);
            VisualizationPlugin.getInstance().visualize(info);
        }
        if (properties.contains(this.minGrossArea))
        {
            AreaInfo info = AreaInfo.createGrossArea(this, fp.getMinLengthPoints());
            info.setVisualizationKey(key);
            VisualizationPlugin.getInstance().visualize(info);
        }
        if (properties.contains(this.length))
        {
            // Lengths and thicknesses are drawn as dimensions between the footprint's matching
            // point sets.
            visualizeDimension(key, fp.getMaxLengthPoints());
        }
        if (properties.contains(this.minLength))
        {
            visualizeDimension(key, fp.getMinLengthPoints());
        }
        if (properties.contains(this.thickness))
        {
            visualizeDimension(key, fp.getMaxThicknessPoints());
        }
        if (properties.contains(this.minThickness))
        {
            visualizeDimension(key, fp.getMinThicknessPoints());
        }
        if (properties.contains(this.height))
        {
            // Choose the area with the larger max height and visualize that height.
            AreaInfo grossInfoMax = AreaInfo.createGrossArea(this, fp.getMaxLengthPoints());
            AreaInfo grossInfoMin = AreaInfo.createGrossArea(this, fp.getMinLengthPoints());
            // Ties go to the max-length area, matching the Math.max choice in
            // calculateWallQuantities.
            if (grossInfoMax.getMaxHeight() >= grossInfoMin.getMaxHeight())
            {
                visualizeDimension(key, grossInfoMax.getMaxHeightPoints());
            }
            else
            {
                visualizeDimension(key, grossInfoMin.getMaxHeightPoints());
            }
        }
        if (properties.contains(this.minHeight))
        {
            // Choose the area with the smaller min height and visualize that height.
            AreaInfo grossInfoMax = AreaInfo.createGrossArea(this, fp.getMaxLengthPoints());
            AreaInfo grossInfoMin = AreaInfo.createGrossArea(this, fp.getMinLengthPoints());
            if (grossInfoMax.getMinHeight() <= grossInfoMin.getMinHeight())
            {
                visualizeDimension(key, grossInfoMax.getMinHeightPoints());
            }
            else
            {
                visualizeDimension(key, grossInfoMin.getMinHeightPoints());
            }
        }
    }
    
    // Draws a polyline for more than two points, or a dimension between two distinct points
    private void visualizeDimension(String key, Point[] pts)
    {
        // Example: four points give six entries, for segments p0-p1, p1-p2 and p2-p3; i + 1 stays
        // below pts.length, so the path is not closed.
        Point[] lines = new Point[(pts.length - 1) * 2];
        if (pts.length > 2)
        {
            int j = 0;
            for (int i = 0; i < pts.length - 1; i++)
            {
                lines[j++] = pts[i];
                lines[j++] = pts[(i + 1) % pts.length];
            }
            Color3f color = LineArrayEntity.DEFAULT_COLOR;
            float alpha = 0f;
            float width = 2.0f;
            LineArrayEntity lao = new LineArrayEntity(lines, color, alpha, width);     
            lao.setUserData(key);
            VisualizationPlugin.getInstance().visualize(lao);
        }
        else if (pts.length==2 && pts[0].distanceSquared(pts[1])>0)
        {
            DimensionVisualizationTask task = 
                new DimensionVisualizationTask(pts[0], pts[1]);
            task.setKey(key);
            VisualizationPlugin.getInstance().visualize(task);
            
        }

    }

    /**
     * Gets area of doors.
     */
    protected double areaOfDoorsGetValue()
    {
        // Walks the openings that void this wall and adds the area of every door filling each
        // opening.
        double sum = 0;
        for (Iterator iter = getRelated(SVoids.class, false, SOpening.class).iterator();
             iter.hasNext();) 
        {
           SOpening so = (SOpening) iter.next();
           for (Iterator ite = so.getRelated(SFills.class, false, SDoor.class).iterator();
             ite.hasNext();)
           { 
               SDoor door = (SDoor) ite.next();
               sum += door.area.getDoubleValue();
           }
        }
        return sum;
    }
    
    /**
     * Gets area of windows.
     */
    protected double areaOfWindowsGetValue()
    {
        // Same walk as for doors, summing the areas of windows that fill each opening.
        double sum = 0;
        for (Iterator iter = getRelated(SVoids.class, false, SOpening.class).iterator();
             iter.hasNext();) 
        {
           SOpening so = (SOpening) iter.next();
           for (Iterator ite = so.getRelated(SFills.class, false, SWindow.class).iterator();
            ite.hasNext();)
           { 
               SWindow win = (SWindow) ite.next();
               sum += win.area.getDoubleValue();
           }
        }
        return sum;
    }
    
    /** 
     * Calculates the area of openings without fill elements.
     */
    private double areaOfOpeningsGetValue()
    {
        // Only openings with no fill of any kind add their own area; an opening filled by a door,
        // window or any other element adds nothing here.
        double sum = 0.0;
        for (Iterator iter = getRelated(SVoids.class, false, SOpening.class).iterator();
             iter.hasNext();) 
        {
           SOpening so = (SOpening) iter.next();
           SortedSet comps = so.getRelated(SFills.class, false);
           if (comps.size() == 0)
           {
               sum += so.area.getDoubleValue();
           }
        }
        return sum;
    }

    /**
     * Areas get quantity type 2 and linear measures get 1; it is called from both the constructor
     * and readObject.
     */
    private void initQuantityTypes()
    {
        area.setQuantityType(2);
        areaOfDoors.setQuantityType(2);
        areaOfOpenings.setQuantityType(2);
        areaOfWindows.setQuantityType(2);
        grossArea.setQuantityType(2);
        bottomArea.setQuantityType(2);
        height.setQuantityType(1);
        length.setQuantityType(1);
        thickness.setQuantityType(1);
        minLength.setQuantityType(1);
        minHeight.setQuantityType(1);
        minThickness.setQuantityType(1);
        minArea.setQuantityType(2);
        minGrossArea.setQuantityType(2);
    }

    /**
     * Deserialization runs neither this constructor nor the field initializers, so every property
     * is either read by name or recreated here before use.
     */
    private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException
    {
        ObjectInputStream.GetField gf = in.readFields();
        // gf.get returns the null default when the stream has no such field; the null checks below
        // rely on this.
        thickness = (DoubleProperty) gf.get("thickness", null);
        length = (DoubleProperty) gf.get("length", null);
        height = (DoubleProperty) gf.get("height", null);
        area = (DoubleProperty) gf.get("area", null);
        areaOfWindows = (DoubleProperty) gf.get("areaOfWindows", null);
        areaOfDoors = (DoubleProperty) gf.get("areaOfDoors", null);
        bottomArea = (DoubleProperty) gf.get("bottomArea", null);
        minLength = (DoubleProperty) gf.get("minLength", null);
        minHeight = (DoubleProperty) gf.get("minHeight", null);
        minThickness = (DoubleProperty) gf.get("minThickness", null);
        minArea = (DoubleProperty) gf.get("minArea", null);
        minGrossArea = (DoubleProperty) gf.get("minGrossArea", null);
        ObjectStreamClass osc = gf.getObjectStreamClass();
        // A stream that carries areaWithoutHoles gets a fresh, empty grossArea instead of a stored
        // value.
        if (osc.getField("areaWithoutHoles") != null)
        {
            grossArea = new DoubleProperty(this);
        }
        else
        {
            grossArea = (DoubleProperty) gf.get("grossArea", null);
        }
        if (grossArea == null)
        {
            grossArea = new DoubleProperty(this);
        }
        if (osc.getField("areaOfEmptyHoles") != null)
        {
            // A stream that carries areaOfEmptyHoles supplies areaOfOpenings from that field.
            areaOfOpenings = (DoubleProperty) gf.get("areaOfEmptyHoles", null);
        }
        else
        {
            areaOfOpenings = (DoubleProperty) gf.get("areaOfOpenings", null);
        }
        if (areaOfOpenings == null)
        {
            areaOfOpenings = new DoubleProperty(this);
        }
        if (osc.getField("plinePoints") != null)
        {
            baseline = (PointListProperty) gf.get("plinePoints", null);
        }
        else
        {
            baseline = (PointListProperty) gf.get("baseline", null);
        }
        if (baseline == null)
        {
            baseline = new PointListProperty(this); 
        }
        // Volume is assigned from this class's stream data only when present; otherwise it keeps
        // its value from earlier deserialization.
        if (osc.getField("volume") != null)
        {
            volume = (DoubleProperty) gf.get("volume", null);
        }
        // Without a stored isExternal, a fresh property defaulting to false is used.
        if (osc.getField("isExternal") != null)
        {
            isExternal = (BooleanProperty) gf.get("isExternal", null);
        }
        else
        {
            isExternal = new BooleanProperty(this, false);
        }
        // When a stream has no min variant, the matching max quantity is set to REMOVED and the
        // min gets a fresh property. The four blocks below follow the same rule.
        if (minLength == null)
        {
            length.setStatus(Property.REMOVED);
            minLength = new DoubleProperty(this);
        }
        if (minHeight == null)
        {
            height.setStatus(Property.REMOVED);
            minHeight = new DoubleProperty(this);
        }
        if (minThickness == null)
        {
            thickness.setStatus(Property.REMOVED);
            minThickness = new DoubleProperty(this);
        }
        if (minArea == null)
        {
            area.setStatus(Property.REMOVED);
            minArea = new DoubleProperty(this);
        }
        if (minGrossArea == null)
        {
            grossArea.setStatus(Property.REMOVED);
            minGrossArea = new DoubleProperty(this);
        }
        
        // The field set is passed on after all of this class's fields are resolved.
        readRenamedFields(gf);
        
        // Reapplied last so that properties recreated above also get their quantity types, since
        // the constructor did not run.
        initQuantityTypes();
    }
}
