package com.renlerex.sae.renlerex.construction;

import com.renlerex.sae.geometry.GEntity;
import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.GeomUtils2D;
import com.renlerex.sae.geometry.MaterialInfo;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.redox.DoubleProperty;
import com.renlerex.sae.redox.ObjectProperty;
import com.renlerex.sae.redox.Property;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.SFills;
import com.renlerex.sae.renlerex.SVoids;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.SceneModel;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.saf.plugins.unitsettingplugin.AreaUnitType;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationPlugin;
import com.renlerex.saf.plugins.visualizationplugin.tasks.DimensionVisualizationTask;
import com.renlerex.sai.pmi.IComponent;
import com.renlerex.sai.pmi.IDoubleCalculator;
import com.renlerex.sai.pmi.IObjectCalculator;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Set;
import java.util.SortedSet;

/**
 * SWindow represents a single window object in Renlerex data model.
 */
public class SWindow extends SElement
{
    // The Serial Version UID for this class.
    static final long serialVersionUID = -6798779258816491075L;
    /**
     * Represents the area quantity for the window. The area quantity is calculated from the window width and height.
     */
    public DoubleProperty area = new DoubleProperty(this);
    /**
     * Stateless calculator shared by all windows. It assumes the component is an SWindow.
     */
    private final static IDoubleCalculator AREA_CALCULATOR = new IDoubleCalculator()
    {
        @Override
        public double calculateValue(IComponent component)
        {
            return ((SWindow) component).areaGetValue();
        }
    };
    /**
     * Represents the actual height quantity of the window. In case the hole of the window is smaller than the window
     * geometry, the hole height is used.
     */
    public DoubleProperty height = new DoubleProperty(this);
    /**
     * The height is the distance between the two height points. It falls back to 0 when no points
     * are returned.
     */
    private final static IDoubleCalculator HEIGHT_CALCULATOR = new IDoubleCalculator()
    {
        @Override
        public double calculateValue(IComponent component)
        {
            Point[] points = getHeightPoints((SElement) component);
            return points != null ? points[0].distance(points[1]) : 0;
        }
    };

    /**
     * Represents the width quantity of the window.
     */
    public DoubleProperty width = new DoubleProperty(this);
    /**
     * The width is the distance between the two width points. It falls back to 0 when no points
     * are returned.
     */
    private final static IDoubleCalculator WIDTH_CALCULATOR = new IDoubleCalculator()
    {
        @Override
        public double calculateValue(IComponent component)
        {
            Point[] points = getWidthPoints((SElement) component);
            return points != null ? points[0].distance(points[1]) : 0;
        }
    };

    /**
     * Represents the hardware group set for the window.
     */
    public ObjectProperty<Object> hardwareGroup = new ObjectProperty<Object>(this);

    /**
     * The frame length i.e. perimeter of the window calculated from the window width and height.
     */
    public DoubleProperty frameLength = new DoubleProperty(this);
    /**
     * Stateless calculator shared by all windows. It assumes the component is an SWindow.
     */
    private final static IDoubleCalculator FRAME_LENGTH_CALCULATOR = new IDoubleCalculator()
    {
        @Override
        public double calculateValue(IComponent component)
        {
            return ((SWindow) component).frameLengthGetValue();
        }
    };

    /**
     * This is the calculator for the window material, that overrides the standard calculation for geometry materials.
     */
    private final static IObjectCalculator<MaterialInfo> MATERIAL_CALCULATOR = new SEntity.MaterialCalculator(true);

    public SWindow()
    {
        // Quantity types and the frame length calculator are set on every new instance.
        initQuantityTypes();
    }

    /**
     * This runs from both the constructor and readObject, so new and restored windows get the same
     * setup.
     */
    private void initQuantityTypes()
    {
        area.setQuantityType(2);
        height.setQuantityType(1);
        width.setQuantityType(1);
        frameLength.setDoubleCalculator(FRAME_LENGTH_CALCULATOR);
    }

    private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException
    {
        // Fields missing from the stream stay null after this call and are recreated below.
        ois.defaultReadObject();
        if (hardwareGroup == null) {
            hardwareGroup = new ObjectProperty<Object>(this);
        }
        if (frameLength == null) {
            frameLength = new DoubleProperty(this);
        }
        // This reapplies the setup after the fields exist, so none of these calls hits a null
        // property.
        initQuantityTypes();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setCalculators()
    {
        // The superclass calculators are installed first and the window-specific ones after.
        super.setCalculators();

        width.setDoubleCalculator(WIDTH_CALCULATOR);
        area.setDoubleCalculator(AREA_CALCULATOR);
        height.setDoubleCalculator(HEIGHT_CALCULATOR);
        frameLength.setQuantityType(1);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void setCalculatorsForGeometry(GEntity geometry)
    {
        // The window material calculator replaces the standard one on each geometry.
        geometry.material.setObjectCalculator(MATERIAL_CALCULATOR);
    }

    /**
     * Returns two points one above the other. Their z values come from the window bounds, or from
     * the first filled opening when that opening is lower. With a window height of 2000, an
     * opening of 1800 is used because it is between 600 and 2000. An opening of 500 is ignored.
     */
    static Point[] getHeightPoints(SElement element)
    {
        SceneModel sm = Java3dPlugin.getInstance().getSceneModel();
        Point[] result = new Point[] { new Point(), new Point() };
        sm.getBounds(element, result[0], result[1]);

        SortedSet<SOpening> openings = element.getRelated(SFills.class, true, SOpening.class);

        if (!openings.isEmpty()) {
            Point[] tmp = new Point[] { new Point(), new Point() };

            sm.getBounds(openings.first(), tmp[0], tmp[1]);

            final double windowH = result[1].z - result[0].z;
            double openingH = tmp[1].z - tmp[0].z;

            // If the opening is smaller than the window, use opening measurements for window.
            // Opening measurements are used only in case the opening is more than 30% of the window height.
            if (openingH > windowH * 0.3 && openingH < windowH) {
                result[0].z = tmp[0].z;
                result[1].z = tmp[1].z;
            }
        }
        // Copying x and y makes the segment vertical, so its length equals the z span.
        result[1].x = result[0].x;
        result[1].y = result[0].y;
        return result;
    }

    /**
     * Returns the two end points of the width side at the element's lowest z.
     */
    static Point[] getWidthPoints(SElement element)
    {
        Point[] result = null;

        Point[] fp = LayoutPlugin.getFootprint(element);
        Point[] mabb = GeomUtils.minimumAreaBoundingBox2d(fp);
        Point[] resultA = new Point[] { mabb[0], mabb[1] };
        Point[] resultB = new Point[] { mabb[1], mabb[2] };
        double squaredLengthA = GeomUtils2D.lengthSquared(resultA[0], resultA[1]);
        double squaredLengthB = GeomUtils2D.lengthSquared(resultB[0], resultB[1]);
        // For small footprints the longer side is the width, otherwise the shorter side
        if (Math.max(squaredLengthA, squaredLengthB) < 2.5E9) {
            result = squaredLengthA > squaredLengthB ? resultA : resultB;
        } else {
            result = squaredLengthA < squaredLengthB ? resultA : resultB;
        }

        Point[] fp1 = LayoutPlugin.getActualDoorWindowFootprint(element);
        Point[] mabb1 = GeomUtils.minimumAreaBoundingBox2d(fp1);
        Point[] resultA1 = new Point[] { mabb1[0], mabb1[1] };
        Point[] resultB1 = new Point[] { mabb1[1], mabb1[2] };
        // These are squared lengths, so the 0.3 factor below means about 0.548 of the linear
        // width. For example, with an opening width of 1000, a window side longer than about 548
        // and shorter than 1000 is used.
        double openingW = GeomUtils2D.lengthSquared(result[0], result[1]);
        double squaredLengthA1 = GeomUtils2D.lengthSquared(resultA1[0], resultA1[1]);
        double squaredLengthB1 = GeomUtils2D.lengthSquared(resultB1[0], resultB1[1]);
        double windowW = Math.max(squaredLengthA1, squaredLengthB1);

        // Use the actual window footprint when its squared width is between 30% and 100% of the opening's
        if (windowW > openingW * 0.3 && windowW < openingW) {
            // The longer side of the actual door or window footprint is taken.
            result = squaredLengthA1 > squaredLengthB1 ? resultA1 : resultB1;
        }

        // Get the lower corner from the bounding box
        Point lower = new Point();
        // Both points are placed at the bottom z of the element's bounds.
        SceneModel sm = Java3dPlugin.getInstance().getSceneModel();
        sm.getBounds(element, lower, null);
        result[0].z = result[1].z = lower.z;
        return result;
    }

    @Override
    public void visualizeProperties(Set<Property<?>> properties, String key)
    {
        super.visualizeProperties(properties, key);
        if (properties.contains(height)) {
            visualizeDimension(getHeightPoints(this), key);
        }
        if (properties.contains(width)) {
            visualizeDimension(getWidthPoints(this), key);
        }
    }

    @Override
    public boolean isVisualizableProperty(Property property)
    {
        return super.isVisualizableProperty(property) || property == height || property == width;
    }

    /**
     * Only two-point arrays are drawn. The 0.1 limit is compared with the squared distance, so
     * segments up to about 0.316 long are skipped.
     */
    static void visualizeDimension(Point[] points, String key)
    {
        if (points.length == 2) {
            double minLength = 0.1;
            if (points[0].distanceSquared(points[1]) > minLength) {
                DimensionVisualizationTask task = new DimensionVisualizationTask(points[0], points[1]);
                task.setKey(key);
                VisualizationPlugin.getInstance().visualize(task);
            }
        }
    }

    /**
     * Get my wall. Returns null if I am not connected to a wall.
     *
     * @return my wall or null
     */
    public SWall getMyWall()
    {
        // Follows the first filled opening to the first wall that the opening voids. Returns null
        // when either link is missing.
        SWall myWall = null;
        if (getRelated(SFills.class, true, SOpening.class).size() > 0) {
            SOpening myHole = getRelated(SFills.class, true, SOpening.class).first();
            if (myHole.getRelated(SVoids.class, true, SWall.class).size() > 0) {
                myWall = myHole.getRelated(SVoids.class, true, SWall.class).first();
            }
        }
        return myWall;
    }

    private double areaGetValue()
    {
        // The product of width and height is treated as square millimetres and converted to the
        // internal area value.
        double value = width.getDoubleValue() * height.getDoubleValue();
        return AreaUnitType.SQUARE_MILLIMETER.getInternalValue(value);
    }

    private double frameLengthGetValue()
    {
        // For example, width 1200 and height 1500 give 2 * 2700 = 5400.
        return 2 * (width.getDoubleValue() + height.getDoubleValue());
    }
}
