/*
 * Derives a column's quantity values from its geometry. Each property gets a static calculator,
 * and every calculator first reads the profile type, then uses either the extrusion profile or the
 * layout footprint. The profile type picks the branch everywhere. For circular columns, height and
 * width are read from the diameter. For other columns, the diameter is the diagonal of height and
 * width, so within one profile type these values do not read each other in a loop. Bottom and skin
 * areas are built on top of those sizes. setCalculators must run to attach the calculators.
 */
package com.renlerex.sae.renlerex.construction;

import com.renlerex.sae.geometry.Extrusion;
import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.GeomUtils2D;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.profile.ParametricProfile;
import com.renlerex.sae.geometry.profile.ParametricProfileTypes;
import com.renlerex.sae.geometry.profile.Profile;
import com.renlerex.sae.redox.BooleanProperty;
import com.renlerex.sae.redox.DoubleProperty;
import com.renlerex.sae.redox.ObjectProperty;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.util.QtoUtils;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.saf.plugins.unitsettingplugin.AreaUnitType;
import com.renlerex.sai.pmi.IComponent;
import com.renlerex.sai.pmi.IDoubleCalculator;
import com.renlerex.sai.pmi.IObjectCalculator;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

import javax.vecmath.Point3d;

/**
 * Represents an IFC IfcColumn entity.
 */
public class SColumn extends SElement
{
    static final long serialVersionUID = 1995320395920583577L;

    /**
     * Names of the common column property set and of its compartmentation property.
     */
    public static final String PSET_COLUMN_COMMON = "Pset_ColumnCommon";
    public static final String PSET_COLUMN_COMMON_COMPARTMENTATION = "Compartmentation";
    
    /**
     * These calculators hold no state and are shared by all columns; each one casts the component
     * to SColumn, so it may only be attached to a column's properties.
     */
    private static final IDoubleCalculator PROF_HEIGHT_CALCULATOR = new IDoubleCalculator()
    {
        @Override
        public double calculateValue(IComponent component)
        {
            return ((SColumn) component).profHeightGetValue();
        }
    };

    private static final IDoubleCalculator LENGTH_CALCULATOR = new IDoubleCalculator()
    {
        @Override
        public double calculateValue(IComponent component)
        {
            return QtoUtils.getLength((SColumn)component);
        }
    };

    private static final IDoubleCalculator PROF_WIDTH_CALCULATOR = new IDoubleCalculator()
    {
        @Override
        public double calculateValue(IComponent component)
        {
            return ((SColumn) component).profWidthGetValue();
        }
    };

    private static final IDoubleCalculator DIAMETER_CALCULATOR = new IDoubleCalculator()
    {
        @Override
        public double calculateValue(IComponent component)
        {
            return ((SColumn) component).diameterGetValue();
        }
    };

    private static final IDoubleCalculator BOTTOM_AREA_CALCULATOR = new IDoubleCalculator()
    {
        @Override
        public double calculateValue(IComponent component)
        {
            return ((SColumn) component).bottomAreaGetValue();
        }
    };

    private static final IDoubleCalculator SKIN_AREA_CALCULATOR = new IDoubleCalculator()
    {
        @Override
        public double calculateValue(IComponent component)
        {
            return ((SColumn) component).skinAreaGetValue();
        }
    };

    /**
     * Length of the column.
     */
    public DoubleProperty length = new DoubleProperty(this);

    /**
     * Type categories of the IFC profile type.
     */
    public ObjectProperty profileType = new ObjectProperty(this);

    /**
     * Total calculated bottom area of column.
     */
    public DoubleProperty bottomArea = new DoubleProperty(this);

    /**
     * Column diameter.
     */
    public DoubleProperty diameter = new DoubleProperty(this);
    
    /**
     * Profile height.
     */
    public DoubleProperty profHeight = new DoubleProperty(this);

    /**
     * Profile width.
     */
    public DoubleProperty profWidth = new DoubleProperty(this, 0.0);

    /**
     * Approximate sheet thickness of the column if the column is built
     * up from sheets.
     */
    public DoubleProperty sheetThickness = new DoubleProperty(this, 0.0);

    /**
     * Total calculated skin area of column.
     */
    public DoubleProperty skinArea = new DoubleProperty(this);
    
    /**
     * Whether the column is external.
     */
    public BooleanProperty isExternal = new BooleanProperty(this,false);
    
    /**
     * Default constructor.
     */
    public SColumn()
    {
        // Quantity types are set at construction; readObject sets them again, because a
        // serializable class's constructor does not run during deserialization.
        initQuantityTypes();
    }
    
    @Override
    public void setCalculators()
    {
        // The superclass attaches its calculators first, then this class adds its own on top.
        super.setCalculators();
        profHeight.setDoubleCalculator(PROF_HEIGHT_CALCULATOR);
        length.setDoubleCalculator(LENGTH_CALCULATOR);
        profWidth.setDoubleCalculator(PROF_WIDTH_CALCULATOR);
        diameter.setDoubleCalculator(DIAMETER_CALCULATOR);
        profileType.setObjectCalculator(PROFILETYPE_CALCULATOR);
        bottomArea.setDoubleCalculator(BOTTOM_AREA_CALCULATOR);
        skinArea.setDoubleCalculator(SKIN_AREA_CALCULATOR);
        // The external flag reuses the wall calculator, so columns and walls decide it the same
        // way.
        isExternal.setBooleanCalculator(SWall.IS_EXTERNAL_CALCULATOR);
    }

    /**
     * For a circular column the width equals the diameter, so a diameter of 400 gives width 400;
     * otherwise QtoUtils measures the width from the column.
     */
    private double profWidthGetValue()
    {
        double width = 0;
        if (profileType.getValue() == ProfileType.CIRCULAR)
        {
            width = diameter.getDoubleValue();
        }
        else
        {
            width = QtoUtils.getProfileWidth(this);
        }
        return width;
    }

    /**
     * Mirrors the width logic: circular columns take the diameter, others are measured by
     * QtoUtils.
     */
    private double profHeightGetValue()
    {
        double height = 0;
        if (profileType.getValue() == ProfileType.CIRCULAR)
        {
            height = diameter.getDoubleValue();
        }
        else
        {
            height = QtoUtils.getProfileHeight(this);
        }
        return height;
    }

    /**
     * Diameter of a circular column. A parametric circle or hollow circle profile gives it from
     * parameter 0 as its radius. Otherwise a circle is fitted through the outer curve, or through
     * the footprint when there is no extrusion; a footprint that is not a circle gives 0.
     * Non-circular columns fall back to the diagonal of profile height and width.
     */
    private double diameterGetValue()
    {
        if (profileType.getValue() == ProfileType.CIRCULAR)
        {   
            // A column with an extrusion is measured from its profile; without one, the layout
            // footprint is used.
            Extrusion ext = GeomUtils.getGeometry(this, Extrusion.class);
            if (ext != null)
            {
                double radius = 0;

                Profile profile = ext.profile.getProfile();
                if (profile instanceof ParametricProfile)
                {
                    ParametricProfile parametricProfile = (ParametricProfile)profile;
                    ParametricProfileTypes pType = parametricProfile.getParametricProfileType();
                    if ((pType == ParametricProfileTypes.CIRCLE_PROFILE) ||
                        (pType == ParametricProfileTypes.CIRCLE_HOLLOW_PROFILE))
                    {
                        // A null parameter leaves the radius at 0, which sends the value to the
                        // curve fit below.
                        Number radiusParam = parametricProfile.getParameterValue(0);
                        if (radiusParam != null)
                        {
                            radius = radiusParam.doubleValue();
                        }
                    }
                }
                
                // Zero also covers non-parametric profiles and parametric profiles of other kinds.
                if (radius == 0.0)
                {
                    Point[] points = ext.profile.getOuterCurve();
                    // The circle is defined by three points at the start, a quarter and half way
                    // along the outer curve; with 16 points these are indices 0, 4 and 8.
                    Point3d center = GeomUtils.circleCenter(points[0], points[points.length / 4], points[points.length / 2]);
                    // When no center comes back, the radius stays 0 and the diameter reported is
                    // 0.
                    if (center != null)
                    {
                        // Copying the first point's z makes the radius an in-plane distance from
                        // the fitted center.
                        center.z = points[0].z;
                        radius = center.distance(points[0]);
                    }
                }
                // Example: radius 200 gives diameter 400.
                return radius * 2;
            }
            else
            {
                Point[] fp = LayoutPlugin.getFootprint(this);
                Point center = new Point();
                // The point passed to isCircle is then used as the circle's center, and its
                // distance to the first footprint point is the radius.
                if (GeomUtils.isCircle(fp, center))
                {
                    double radius = fp[0].distance(center);
                    return radius * 2;
                }
                // Profile height and width of a circular column read the diameter, so no diagonal
                // can be taken here.
                return 0;
            }
        }
        // Example: height 300 and width 400 give a diameter of 500.
        return Math.sqrt(profHeight.getDoubleValue() * profHeight.getDoubleValue()
                + profWidth.getDoubleValue() * profWidth.getDoubleValue());
    }

    /**
     * Skin area is perimeter times length, where the perimeter is π times the diameter for a
     * circular column and twice width plus twice height otherwise. Example: 300 by 400 with length
     * 3000 gives 1400 × 3000 = 4,200,000 before the square millimeter conversion.
     */
    private double skinAreaGetValue()
    {
        double perimeter = 0;
        if (profileType.getValue() == ProfileType.CIRCULAR)
        {
            perimeter = Math.PI * diameter.getDoubleValue();
        }
        else
        {
            perimeter = 2 * profWidth.getDoubleValue() + 2 * profHeight.getDoubleValue();
        }
        double area = perimeter * length.getDoubleValue();
        return AreaUnitType.SQUARE_MILLIMETER.getInternalValue(area);   
    }

    /**
     * Bottom area is π/4·d² for a circular column, or width times height otherwise. Example:
     * diameter 400 gives about 125,664, and 300 by 400 gives 120,000, both before conversion.
     */
    private double bottomAreaGetValue()
    {
        double area = 0;
        if (profileType.getValue() == ProfileType.CIRCULAR)
        {
            area = Math.PI / 4.0 * diameter.getDoubleValue() * diameter.getDoubleValue();
        }
        else
        {
            area = profWidth.getDoubleValue() * profHeight.getDoubleValue();
        }
        return AreaUnitType.SQUARE_MILLIMETER.getInternalValue(area);
    }
    
    /**
     * The type defaults to arbitrary. An extrusion with a profile gives that profile's type, and a
     * column without an extrusion is classified from its footprint.
     */
    static IObjectCalculator PROFILETYPE_CALCULATOR = new IObjectCalculator()
    {
        @Override
        public Object calculateValue(IComponent component)
        {
            ProfileType type = ProfileType.ARBITRARY;
            Extrusion ext = GeomUtils.getGeometry((SEntity)component, Extrusion.class);
            if (ext != null)
            {

                Profile profile = ext.profile.getProfile();
                if (profile != null)
                {
                    type = profile.getProfileType();
                }
            }
            else if (component instanceof SColumn)
            {
                Point[] fp = LayoutPlugin.getFootprint(component);
                Point[] mbb = GeomUtils.minimumAreaBoundingBox2d(fp);
                Point center = new Point();
                // A footprint whose area is within 10 of its minimum-area bounding box counts as
                // rectangular. This test runs before the circle test, so a shape that passes both
                // is rectangular.
                if (Math.abs(GeomUtils2D.polygonArea(mbb) - GeomUtils2D.polygonArea(fp)) < 10)
                {
                    type = ProfileType.RECTANGULAR;
                }
                else if (GeomUtils.isCircular(fp, center))
                {
                    type = ProfileType.CIRCULAR;
                }
            }

            return type;
        }
    };

    /**
     * Quantity type 1 is set on the length values and 2 on the area values.
     */
    private void initQuantityTypes()
    {
        bottomArea.setQuantityType(2);
        length.setQuantityType(1);
        diameter.setQuantityType(1);
        profWidth.setQuantityType(1);
        profHeight.setQuantityType(1);
        skinArea.setQuantityType(2);
        sheetThickness.setQuantityType(1);
    }

    private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException
    {
        // Fields are read by name from the stream, so each one is assigned explicitly here.
        ObjectInputStream.GetField gf = ois.readFields();
        bottomArea = (DoubleProperty)gf.get("bottomArea", null);
        diameter = (DoubleProperty)gf.get("diameter", null);
        length = (DoubleProperty)gf.get("length", null);
        profHeight = (DoubleProperty)gf.get("profHeight", null);
        profWidth = (DoubleProperty)gf.get("profWidth", null);
        sheetThickness = (DoubleProperty)gf.get("sheetThickness", null);
        skinArea = (DoubleProperty)gf.get("skinArea", null);

        ObjectStreamClass osc = gf.getObjectStreamClass();
        // Volume is read only when the stream's class description has that field.
        if (osc.getField("volume") != null)
        {
            volume = (DoubleProperty)gf.get("volume", null);
        }
        
        // When profileType or isExternal is not in the stream, fresh properties take their place,
        // since field initializers do not run during deserialization.
        if (osc.getField("profileType") != null)
        {
            profileType = (ObjectProperty) gf.get("profileType", null);
        }
        else
        {
            profileType = new ObjectProperty(this);
        }
        if (osc.getField("isExternal") != null)
        {
           isExternal = (BooleanProperty) gf.get("isExternal", null);
        }
        else 
        {
            isExternal = new BooleanProperty(this, false);            
        }
        // Quantity types are reapplied to the restored properties.
        initQuantityTypes();
    }
}
