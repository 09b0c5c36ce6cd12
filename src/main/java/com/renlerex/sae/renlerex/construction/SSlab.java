package com.renlerex.sae.renlerex.construction;

import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.PlaneArea;
import com.renlerex.sae.redox.DoubleProperty;
import com.renlerex.sae.redox.Property;
import com.renlerex.sae.renlerex.SDecomposes;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.util.QtoUtils;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.TriangleIterator;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.saf.plugins.unitsettingplugin.AreaUnitType;
import com.renlerex.sai.pmi.IComponent;
import com.renlerex.sai.pmi.IDoubleCalculator;

import java.awt.geom.Area;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.SortedSet;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * Slab element whose quantity properties are filled on demand by the calculators attached in
 * setCalculators.
 */
public class SSlab extends SElement
{
    /**
     * Keep fixed so saved models still deserialize; readObject maps older field names onto the
     * current ones.
     */
    static final long serialVersionUID = 8826294469481353031L;

    /**
     * Ratio of upward-facing to all other face area above which a slab counts as horizontal.
     */
    private static final double HORIZONTAL_AREA_LIMIT = 2;
    /**
     * A face whose normal has z above 0.75 counts as horizontal, i.e. within about 41 degrees of
     * vertical.
     */
    private static final double VERTICAL_VECTOR_LIMIT = 0.75;

    /**
     * Shared stateless calculators; each casts its component to SSlab, so they must only be
     * attached to slab properties.
     */
    private static final IDoubleCalculator PERIMETER_CALCULATOR = new IDoubleCalculator()
    {
        public double calculateValue(IComponent component)
        {
            return QtoUtils.getPerimeter((SSlab)component);
        }
    };

    private static final IDoubleCalculator PERIMETER_OF_OPENINGS_CALCULATOR = new IDoubleCalculator()
    {
        public double calculateValue(IComponent component)
        {
            return QtoUtils.getVoidsPerimeter((SSlab)component);
        }
    };

    private static final IDoubleCalculator BOTTOM_AREA_CALCULATOR = new IDoubleCalculator()
    {
        public double calculateValue(IComponent component)
        {
            // bottomArea reports the same value as the area property.
            return ((SSlab)component).area.getDoubleValue();
        }
    };

    private static final IDoubleCalculator AREA_CALCULATOR = new IDoubleCalculator()
    {
        public double calculateValue(IComponent component)
        {
            return ((SSlab)component).areaGetValue();
        }
    };

    private static final IDoubleCalculator AREA_OF_OPENINGS_CALCULATOR = new IDoubleCalculator()
    {
        public double calculateValue(IComponent component)
        {
            return QtoUtils.getVoidsArea((SSlab)component);
        }
    };
    
    private static final IDoubleCalculator THICKNESS_CALCULATOR = new IDoubleCalculator()
    {
        public double calculateValue(IComponent component)
        {
            return ((SSlab)component).thicknessGetValue();
        }
    };

    private static final IDoubleCalculator PERIMETER_TOTAL_CALCULATOR = new IDoubleCalculator()
    {
        public double calculateValue(IComponent component)
        {
            return ((SSlab)component).perimeterTotalGetValue();
        }
    };

    private static final IDoubleCalculator GROSS_AREA_CALCULATOR = new IDoubleCalculator()
    {
        public double calculateValue(IComponent component)
        {
            return ((SSlab)component).grossAreaGetValue();
        }
    };

    /** Qto properties.*/
    public DoubleProperty thickness = new DoubleProperty(this);
    public DoubleProperty area = new DoubleProperty(this);
    public DoubleProperty bottomArea = new DoubleProperty(this);
    public DoubleProperty perimeter = new DoubleProperty(this);
    public DoubleProperty perimeterTotal = new DoubleProperty(this);
    public DoubleProperty areaOfOpenings = new DoubleProperty(this);
    public DoubleProperty perimeterOfOpenings = new DoubleProperty(this);

    /** Qto properties. These are only kept so that their values survive when older models are
     * loaded. */
    private DoubleProperty length = new DoubleProperty(this);
    private DoubleProperty width = new DoubleProperty(this);

    public DoubleProperty grossArea = new DoubleProperty(this);


    /**
     * readObject calls initQuantityTypes again, because this constructor does not run during
     * deserialization.
     */
    public SSlab()
    {
        initQuantityTypes();
    }

    @Override
    public void setCalculators()
    {
        // Call the method in parent class to do its part.
        super.setCalculators();

        perimeter.setDoubleCalculator(PERIMETER_CALCULATOR);
        perimeterOfOpenings.setDoubleCalculator(PERIMETER_OF_OPENINGS_CALCULATOR);
        bottomArea.setDoubleCalculator(BOTTOM_AREA_CALCULATOR);
        area.setDoubleCalculator(AREA_CALCULATOR);
        areaOfOpenings.setDoubleCalculator(AREA_OF_OPENINGS_CALCULATOR);
        thickness.setDoubleCalculator(THICKNESS_CALCULATOR);
        perimeterTotal.setDoubleCalculator(PERIMETER_TOTAL_CALCULATOR);
        grossArea.setDoubleCalculator(GROSS_AREA_CALCULATOR);
    }

    /**
     * Calculates the area for this slab.
     */
    private double areaGetValue()
    {
        // At first, check whether the slab decomposes into other slabs.
        SortedSet<SEntity> decomposes = getRelated(SDecomposes.class, true, SEntity.class);
        // Only SSlab and SRoof parts add area; other decomposing entities are ignored.
        if (decomposes.isEmpty() == false)
        {
            // The slab is a compound slab. It's easy,
            // just add the areas of the decomposing slabs together.
            double totalArea = 0.0;
            for (SEntity component : decomposes)
            {
                if (component instanceof SSlab)
                {
                    totalArea += ((SSlab)component).area.getDoubleValue();
                }
                else if (component instanceof SRoof)
                {
                    totalArea += ((SRoof)component).area.getDoubleValue();
                }
            }
            // A zero sum, including when no part is a slab or roof, falls through to the geometric
            // calculation.
            if (totalArea > 0) {
                return totalArea;
            }
            // If obtaining the area from the components failed, do the default thing.
        }

        double thick = thickness.getDoubleValue();
        double eleThick = topElevation.getDoubleValue() - bottomElevation.getDoubleValue();
        // Geometry is inspected only when the elevation span differs from the thickness by more
        // than 1; otherwise the slab is treated as flat and its bottom area is used.
        if (Math.abs(eleThick - thick) > 1) {
            // Check whether the slab lies mostly horizontally.
            PlaneArea[] planeAreas = PlaneArea.getPlaneAreas(this);
            if (isHorizontallyPositioned(planeAreas))
            {
                Vector3d prominentNormal = new Vector3d();
                // If the top of the slab is nearly flat,
                // just project the vertices to the plane. (pretty cheap calculation)
                if (isFlat(planeAreas, prominentNormal))
                {
                    // A flat slab facing straight up uses the bottom area.
                    if (prominentNormal.epsilonEquals(GeomUtils.Z_VEC, 0.01)) {
                        return QtoUtils.getBottomAreaWithoutHoles(this);
                    }
                    return getAreaOnPlane(prominentNormal);
                }

                // Slab is horizontally positioned, but it's not flat.
                // To calculate the area of the slab, calculate the projected area of the slab's
                // horizontal faces onto the horizontal plane.
                double area = sumAreasOfHorizontalTriangles(planeAreas);
                // The summed area is in square millimeters; convert it to the internal unit.
                return AreaUnitType.SQUARE_MILLIMETER.getInternalValue(area);
            }

            // The assumption is that some kind of "folding" has been used for this slab.
            // Estimate the area from the volume.
            double vol = volume.getDoubleValue();
            // Zero or negative volume or thickness skips the estimate and avoids division by zero.
            if (vol > 0 && thick > 0) {
                // Thickness is scaled by 0.001 before dividing; volume 2.0 and thickness 200 give
                // 2.0 / 0.2 = 10.
                return vol / (0.001 * thick);
            }
        }
        
        // Default: just get the bottom area. This is fast, but holes are not taken into account.
        return QtoUtils.getBottomAreaWithoutHoles(this);
    }

    /**
     * Get area of the elevated slab by projecting the polygons to the plane.
     */
    private double getAreaOnPlane(Vector3d planeNormal)
    {
        TriangleIterator triangles = Java3dPlugin.getInstance().getSceneModel().getTriangleIterator(this);

        Point3d p1 = new Point3d();
        Point3d p2 = new Point3d();
        Point3d p3 = new Point3d();

        // Temporary variables.
        Vector3d currentNormal = new Vector3d();

        Matrix4d globalToPlane = null;

        Area area = new Area();

        while (triangles.hasNext())
        {
            triangles.next(p1, p2, p3);

            GeomUtils.triangleCrossProduct(p1, p2, p3, currentNormal);
            currentNormal.normalize();
            // The per-component tolerance of 0.1 keeps only faces turned the same way as
            // planeNormal, so opposite-facing faces are left out.
            if (currentNormal.epsilonEquals(planeNormal, 0.1))
            {
                // The plane frame is built once, from the first matching triangle, and reused for
                // all later ones.
                if (globalToPlane == null)
                {
                    Point3d origin = p1; // pretty arbitrary.
                    Vector3d zVec = planeNormal;
                    Vector3d xVec = new Vector3d(p2);
                    xVec.sub(origin);
                    xVec.normalize();
                    Vector3d yVec = new Vector3d();
                    yVec.cross(xVec, zVec);

                    globalToPlane = new Matrix4d();
                    globalToPlane.setColumn(0, xVec.x, xVec.y, xVec.z, 0.0);
                    globalToPlane.setColumn(1, yVec.x, yVec.y, yVec.z, 0.0);
                    globalToPlane.setColumn(2, zVec.x, zVec.y, zVec.z, 0.0);
                    globalToPlane.setColumn(3, origin.x, origin.y, origin.z, 1.0);
                    // The columns map plane coordinates to global ones, so the inverse maps
                    // triangles into the plane.
                    globalToPlane.invert();

                }
                // Transforms the points in place; next() refills them on every iteration.
                globalToPlane.transform(p1);
                globalToPlane.transform(p2);
                globalToPlane.transform(p3);

                // set rest of z to 0
                p1.z = 0.0;
                p2.z = 0.0;
                p3.z = 0.0;

                Point3d[] tri = new Point3d[] { p1, p2, p3 };
                // Area.add forms a union, so overlapping triangles are counted once.
                area.add(LayoutPlugin.polygonToArea(tri));
            }
        }

        return LayoutPlugin.getArea(area);
    }

    /**
     * averageNormal is an output and must be zero on entry, because unit normals are added to it
     * before it is normalized.
     */
    private boolean isFlat(PlaneArea[] planeAreas,
                           Vector3d averageNormal)
    {
        for (PlaneArea planeArea : planeAreas)
        {
            Vector3d normal = new Vector3d(planeArea.getNormal());
            normal.normalize();
            averageNormal.add(normal);
        }
        averageNormal.normalize();

        // Check variance.
        double var = 0.0;
        for (PlaneArea planeArea : planeAreas)
        {
            Vector3d normal = new Vector3d(planeArea.getNormal());
            normal.normalize();
            normal.sub(averageNormal);
            var += normal.lengthSquared();
        }
        
        // Dividing by n gives the root mean square deviation. For example, 4 planes each off by
        // 0.04 give var 0.0064, 0.0064 / 4 = 0.0016, deviation 0.04, which is not flat. An empty
        // array gives 0 / 0 = NaN, which is also not flat.
        double stdDeviation = Math.sqrt(var / planeAreas.length);
        
        return stdDeviation < 0.02;
    }

    private double sumAreasOfHorizontalTriangles(PlaneArea[] planeAreas)
    {
        double totalArea = 0;

        for (int i = 0; i < planeAreas.length; i++)
        {
            Vector3d n = planeAreas[i].getNormal();
            // The absolute value admits both upward and downward faces.
            if (Math.abs(n.z) > VERTICAL_VECTOR_LIMIT) {
                totalArea += planeAreas[i].getArea() / 2; // Divide by two, the area is calculated
                                                          // the same way as if the objects were in
                                                          // xy plane.
            }
        }

        return totalArea;
    }

    private boolean isHorizontallyPositioned(PlaneArea[] planeAreas)
    {
        // Calculate total areas of horizontal and non-horizontal parts.
        double horizontalArea = 0;
        double nonHorizontalArea = 0;
        // Only upward faces count as horizontal here. No non-horizontal area gives Infinity, which
        // is true; no faces at all gives NaN, which is false.
        for (PlaneArea planeArea : planeAreas)
        {
            if (planeArea.getNormal().z > VERTICAL_VECTOR_LIMIT) {
                horizontalArea += planeArea.getArea();
            } else {
                nonHorizontalArea += planeArea.getArea();
            }
        }

        // If total horizontal area is clearly greater than non-horizontal, we consider the slab to
        // be "horizontally positioned"
        return horizontalArea / nonHorizontalArea > HORIZONTAL_AREA_LIMIT;
    }

    /**
     * Calculates the thickness for this slab.
     */
    private double thicknessGetValue()
    {
        // At first, try getting the quantity from the Material.
        double thickness = QtoUtils.getThicknessFromMaterial(this.material);
        // A material thickness of zero or less is treated as unset.
        if(thickness <= 0)
        {
            // The value wasn't set in the Material, try getting it from
            // the geometry.
            thickness = QtoUtils.getVerticalThickness(this);
        }

        return thickness;
    }

    /**
     * Calculates the total perimeter for this slab.
     */
    private double perimeterTotalGetValue()
    {
        // Derived from two other calculated properties, so it depends on their calculators.
        return perimeter.getDoubleValue() + perimeterOfOpenings.getDoubleValue();
    }

    private double grossAreaGetValue()
    {
        // Gross area is net area plus the area of openings.
        return area.getDoubleValue() + areaOfOpenings.getDoubleValue();
    }

    private void initQuantityTypes()
    {
        // Area properties share quantity type 2; length properties and thickness share type 1.
        area.setQuantityType(2);
        areaOfOpenings.setQuantityType(2);
        grossArea.setQuantityType(2);
        bottomArea.setQuantityType(2);

        perimeter.setQuantityType(1);
        perimeterOfOpenings.setQuantityType(1);
        perimeterTotal.setQuantityType(1);

        thickness.setQuantityType(1);
    }

    private void readObject(ObjectInputStream inputStream) throws ClassNotFoundException, IOException
    {
        // readFields is used instead of defaultReadObject so renamed fields can be mapped by hand.
        ObjectInputStream.GetField fields = inputStream.readFields();

        thickness = (DoubleProperty)fields.get("thickness", null);
        area = (DoubleProperty)fields.get("area", null);
        bottomArea = (DoubleProperty)fields.get("bottomArea", null);
        perimeter = (DoubleProperty)fields.get("perimeter", null);
        perimeterTotal = (DoubleProperty)fields.get("perimeterTotal", null);
        length = (DoubleProperty)fields.get("length", null);
        width = (DoubleProperty)fields.get("width", null);

        ObjectStreamClass streamClass = fields.getObjectStreamClass();
        // Older streams use the name areaOfHoles. The name is checked on the stream class first,
        // because GetField.get throws IllegalArgumentException for a field the stream does not
        // have.
        if (streamClass.getField("areaOfHoles") != null)
        {
            areaOfOpenings = (DoubleProperty)fields.get("areaOfHoles", null);
        }
        else
        {
            areaOfOpenings = (DoubleProperty)fields.get("areaOfOpenings", null);
        }

        // Field initializers do not run during deserialization, so a missing field is replaced
        // with an empty property.
        if (areaOfOpenings == null)
        {
            areaOfOpenings = new DoubleProperty(this);
        }

        if (streamClass.getField("perimeterOfHoles") != null)
        {
            perimeterOfOpenings = (DoubleProperty)fields.get("perimeterOfHoles", null);
        }
        else
        {
            perimeterOfOpenings = (DoubleProperty)fields.get("perimeterOfOpenings", null);

        }

        if (perimeterOfOpenings == null)
        {
            perimeterOfOpenings = new DoubleProperty(this);
        }

        if (streamClass.getField("areaWithoutHoles") != null)
        {
            grossArea = (DoubleProperty)fields.get("areaWithoutHoles", null);
        }
        else
        {
            grossArea = (DoubleProperty)fields.get("grossArea", null);
        }

        if (grossArea == null)
        {
            grossArea = new DoubleProperty(this);
        }

        // When absent, volume keeps the value left by the superclass deserialization.
        if (streamClass.getField("volume") != null)
        {
            volume = (DoubleProperty)fields.get("volume", null);
        }

        // When readRenamedFields returns true, a bottomElevation with status CALCULATED or SET is cleared.
        if (readRenamedFields(fields))
        {
            int status = bottomElevation.getStatus();
            if (status == Property.CALCULATED ||
                    status == Property.SET) {
                bottomElevation.removeValue();
            }
        }

        // Initialize (or reinitialize in case of loading from earlier versions)
        // the quantity types.
        initQuantityTypes();
    }
}
