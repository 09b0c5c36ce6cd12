/*
 * Beam element whose quantities are computed on demand. setCalculators installs shared calculators
 * on the length, bottom area, profile height, profile width and profile type properties, and each
 * calculator casts the component back to SBeam and measures its geometry. Dimensions come from the
 * Extrusion profile when the beam has one, and otherwise from the layout footprint or the
 * elevations. readObject reads fields by name, so streams written with older field names still
 * load.
 */
package com.renlerex.sae.renlerex.construction;

import com.renlerex.sae.geometry.CSGSolid;
import com.renlerex.sae.geometry.Extrusion;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.RotatingCalipers;
import com.renlerex.sae.redox.DoubleProperty;
import com.renlerex.sae.redox.ObjectProperty;
import com.renlerex.sae.redox.Property;
import com.renlerex.sae.renlerex.construction.util.QtoUtils;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.sai.pmi.IComponent;
import com.renlerex.sai.pmi.IDoubleCalculator;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

public class SBeam extends SElement {

    static final long serialVersionUID = 3928738678039434550L;

    /**
     * Static and shared by every beam, so it holds no state; it casts its argument to SBeam and
     * throws ClassCastException for any other component.
     */
    private static final IDoubleCalculator HEIGHT_CALCULATOR = new IDoubleCalculator() {
        public double calculateValue(IComponent aEntity) {
            return ((SBeam) aEntity).heightGetValue();
        }
    };

    private static final IDoubleCalculator LENGTH_CALCULATOR = new IDoubleCalculator() {
        public double calculateValue(IComponent aEntity) {
            return ((SBeam) aEntity).lengthGetValue();
        }
    };

    private static final IDoubleCalculator WIDTH_CALCULATOR = new IDoubleCalculator() {
        public double calculateValue(IComponent aEntity) {
            return ((SBeam) aEntity).widthGetValue();
        }
    };

    public DoubleProperty length = new DoubleProperty(this);
    public DoubleProperty bottomArea = new DoubleProperty(this);
    public DoubleProperty profHeight = new DoubleProperty(this);
    public DoubleProperty profWidth = new DoubleProperty(this);
    public ObjectProperty profileType = new ObjectProperty(this);

    private static final IDoubleCalculator BOTTOM_AREA_CALCULATOR = new IDoubleCalculator() {
        public double calculateValue(IComponent aEntity) {
            return bottomAreaGetValue(aEntity);
        }
    };

    public SBeam() {
        initQuantityTypes();
    }

    /**
     * Runs the inherited setup first, then binds this class's properties; profile type reuses the
     * calculator defined on SColumn.
     */
    public void setCalculators() {
        super.setCalculators();

        profileType.setObjectCalculator(SColumn.PROFILETYPE_CALCULATOR);
        profHeight.setDoubleCalculator(HEIGHT_CALCULATOR);
        length.setDoubleCalculator(LENGTH_CALCULATOR);
        profWidth.setDoubleCalculator(WIDTH_CALCULATOR);
        bottomArea.setDoubleCalculator(BOTTOM_AREA_CALCULATOR);
    }

    /**
     * Also called at the end of readObject, so properties read from a stream get the same quantity
     * types as newly built ones.
     */
    private void initQuantityTypes() {
        bottomArea.setQuantityType(2);
        profHeight.setQuantityType(1);
        length.setQuantityType(1);
        profWidth.setQuantityType(1);
    }

    /**
     * Fields are fetched by name from the GetField view; a name absent from the stream yields the
     * null default.
     */
    private void readObject(java.io.ObjectInputStream ois) throws ClassNotFoundException, IOException {
        ObjectInputStream.GetField gf = ois.readFields();
        length = (DoubleProperty) gf.get("length", null);
        bottomArea = (DoubleProperty) gf.get("bottomArea", null);
        // The stream's own class descriptor shows which field names the writer had, and that
        // decides between the old and new names.
        if (gf.getObjectStreamClass().getField("height") != null) {
            // Older streams store the profile dimensions as "height" and "width"
            profHeight = (DoubleProperty) gf.get("height", null);
            profWidth = (DoubleProperty) gf.get("width", null);
        } else {
            profHeight = (DoubleProperty) gf.get("profHeight", null);
            profWidth = (DoubleProperty) gf.get("profWidth", null);
        }

        // The removal happens only when readRenamedFields returns true and the status is
        // CALCULATED or SET; any other status keeps its value.
        if (readRenamedFields(gf)) {
            int status = bottomElevation.getStatus();
            if (status == Property.CALCULATED || status == Property.SET) {
                // Drop the bottom elevation value read with status CALCULATED or SET
                bottomElevation.removeValue();
            }
        }
        ObjectStreamClass osc = gf.getObjectStreamClass();
        // volume is overwritten only when the stream carries it for this class; otherwise it keeps
        // the value it already has.
        if (osc.getField("volume") != null) {
            volume = (DoubleProperty) gf.get("volume", null);
        }

        // Streams without profileType get a fresh, empty property bound to this beam instead of
        // null.
        if (osc.getField("profileType") != null) {
            profileType = (ObjectProperty) gf.get("profileType", null);
        } else {
            profileType = new ObjectProperty(this);
        }

        initQuantityTypes();
    }

    /**
     * Width is the Y span of the profile's outer curve: y values of -0.1 and 0.2 give 0.3. An
     * empty curve leaves both bounds at their start values, and their difference overflows to
     * negative infinity.
     */
    private double widthGetValue() {
        // Calculate from Extrusion if existing; otherwise from footprint
        Extrusion ext = getGeometry(Extrusion.class);
        double width = 0.0;

        if (ext != null) {
            Point[] points = ext.profile.getOuterCurve();
            double maxy = -Double.MAX_VALUE, miny = Double.MAX_VALUE;
            for (int i = 0; i < points.length; i++) {
                if (points[i].y > maxy) {
                    maxy = points[i].y;
                }
                if (points[i].y < miny) {
                    miny = points[i].y;
                }
            }
            width = maxy - miny;

        } else { // no Extrusion

            // Without an extrusion, the width is the shorter side of the footprint's minimum-area
            // bounding box; a 6 by 0.3 box gives 0.3.
            Point[] footprint = LayoutPlugin.getFootprint(this);
            Point[] points = RotatingCalipers.minimumAreaBoundingBox2D(footprint);
            Point[] segment = RotatingCalipers.getShorterBoundingBoxSegment(points);
            width = segment[0].distance(segment[1]);
        }
        return width;

    }

    /**
     * Height is the X span of the profile's outer curve. Without an extrusion it is top minus
     * bottom elevation, so elevations of 3.2 and 0.5 give 2.7.
     */
    private double heightGetValue() {
        double height = 0.0;
        // Calculate from Extrusion if existing; otherwise from bottom-top elevations
        Extrusion ext = getGeometry(Extrusion.class);
        if (ext != null) {
            Point[] points = ext.profile.getOuterCurve();
            double maxx = -Double.MAX_VALUE, minx = Double.MAX_VALUE;
            for (int i = 0; i < points.length; i++) {
                if (points[i].x > maxx) {
                    maxx = points[i].x;
                }
                if (points[i].x < minx) {
                    minx = points[i].x;
                }
            }
            height = maxx - minx;

        } else { // no Extrusion

            height = topElevation.getDoubleValue() - bottomElevation.getDoubleValue();
        }
        return height;
    }

    private double lengthGetValue() {
        double length = 0.0;
        // A plain Extrusion without a CSG solid is measured directly; anything else from the footprint
        if (getGeometry(CSGSolid.class) != null || getGeometry(Extrusion.class) == null) {
        	Point[] footprint = LayoutPlugin.getFootprint(this);
            Point[] points = RotatingCalipers.minimumAreaBoundingBox2D(footprint);
            Point[] segment = RotatingCalipers.getLongerBoundingBoxSegment(points);
            length = segment[0].distance(segment[1]);

        } else {
            length = QtoUtils.getLength(this);
        }
        return length;
    }

    private static double bottomAreaGetValue(IComponent aComponent) {
        return QtoUtils.getBottomArea((SBeam) aComponent);
    }

}
