/*
 * Models an opening in a host element. Its height, area, width and index properties get their
 * values from static calculators that setCalculators attaches. Area falls back from the extrusion
 * profile to the box size and then to width times height. Width is taken from the minimum-area
 * bounding box of the layout footprint. The index calculator numbers the openings that void the
 * products in one parent container, and writes those numbers into sibling openings as it runs. The
 * constructor and readObject both call initQuantityTypes, so quantity types are set however the
 * object is created.
 */
package com.renlerex.sae.renlerex.construction;

import com.renlerex.sae.geometry.Box;
import com.renlerex.sae.geometry.Extrusion;
import com.renlerex.sae.geometry.GEntity;
import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.GeomUtils2D;
import com.renlerex.sae.geometry.MaterialInfo;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.redox.DoubleProperty;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.renlerex.SContains;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.SFills;
import com.renlerex.sae.renlerex.SPartiallyVoids;
import com.renlerex.sae.renlerex.SVoids;
import com.renlerex.sae.renlerex.construction.util.QtoUtils;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.sai.pmi.IComponent;
import com.renlerex.sai.pmi.IDoubleCalculator;
import com.renlerex.sai.pmi.IIntegerCalculator;
import com.renlerex.sai.pmi.IObjectCalculator;
import com.renlerex.sai.pmi.PropertyStatus;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * A void to be made in a host element like walls. Openings can be of the same
 * size as hosts, or they may be smaller or oversized.
 *
 */
public class SOpening extends SElement {

    static final long serialVersionUID = -6448466016104923566L;

    /**
     * Constructor.
     */
    public SOpening() {
        // Quantity types are set here and again at the end of readObject, because deserialization
        // replaces the property objects.
        initQuantityTypes();
    }


    /**
     * Height.
     */
    private static final IDoubleCalculator HEIGHT_CALCULATOR = new IDoubleCalculator() {
        @Override
        public double calculateValue(IComponent component) {
            return QtoUtils.getHeight((SOpening) component);
        }
    };

    /**
     * Area of the opening.
     */
    private static final IDoubleCalculator AREA_CALCULATOR = new IDoubleCalculator() {
        @Override
        public double calculateValue(IComponent component) {
            // The cast assumes this calculator is attached only to SOpening properties, as
            // setCalculators does.
            return ((SOpening) component).areaGetValue();
        }
    };
    /**
     * Area in square metres, filled by AREA_CALCULATOR once setCalculators has run.
     */
    public DoubleProperty area = new DoubleProperty(this);
    /**
     * Read together with width in the last fallback of areaGetValue, which is used when there is
     * neither an extrusion nor a box.
     */
    public DoubleProperty height = new DoubleProperty(this, 0.0);

    /**
     * Width of the opening. Value is set by width calculator.
     */
    private static final IDoubleCalculator WIDTH_CALCULATOR = new IDoubleCalculator() {
        @Override
        public double calculateValue(IComponent component) {
            return ((SOpening) component).widthGetValue();
        }
    };
    public DoubleProperty width = new DoubleProperty(this, 0.0);

    /**
     * Both flags default to true, and readObject uses the same default when a stream lacks the
     * field.
     */
    private boolean overDimension = true;
    private boolean cutProfileHoles = true;

    public boolean isOverDimension() {
        return this.overDimension;
    }

    public void setOverDimension(boolean overDimension) {
        this.overDimension = overDimension;
    }

    public void setCutProfileHoles(boolean cutProfileHoles) {
        this.cutProfileHoles = cutProfileHoles;
    }

    public boolean isCutProfileHoles() {
        return this.cutProfileHoles;
    }

    /**
     * Calculates the index of this element. Sorts the voids container to have
     * the parent, and enumerates all opening with a calculator so that they
     * increment depending on sorting order.
     */
    private static final IIntegerCalculator INDEX_CALCULATOR = new IIntegerCalculator() {
        @Override
        public int calculateValue(IComponent component) {
            // Stays -1 when the opening has no filled or voided element, that element has no
            // container, or the opening is not found among the siblings.
            int returnIndex = -1;
            int index = -1;
            SOpening opening = (SOpening) component;
            SortedSet fillingOrVoided;
            // Looks first for elements related through SFills in the backward direction. Only when
            // there are none does it use SVoids in the forward direction.
            fillingOrVoided = opening.getRelated(SFills.class, false);
            if (fillingOrVoided.isEmpty()) {
                fillingOrVoided = opening.getRelated(SVoids.class, true);
            }
            if (fillingOrVoided.size() > 0) {
                // Only the first related element and its first container are used to find the
                // sibling group.
                SortedSet parents = ((Entity) fillingOrVoided.first()).getRelated(SContains.class, false);
                if (!parents.isEmpty()) {
                    Entity parent = (Entity) parents.first();
                    // The TreeSet merges duplicates collected from several components and keeps a
                    // fixed iteration order, so each opening gets one stable number.
                    SortedSet siblings = new TreeSet();
                    SortedSet components = parent.getRelated(SContains.class, true, SProduct.class);
                    Iterator iter = components.iterator();
                    while (iter.hasNext()) {
                        Entity comp = (Entity) iter.next();
                        siblings.addAll(comp.getRelated(SVoids.class, false));
                    }
                    // Counting starts at 0 and is incremented before use, so numbers are 1-based:
                    // the third opening in the set gets 3.
                    index = 0;
                    Iterator iterator = siblings.iterator();
                    while (iterator.hasNext()) {
                        index++;
                        SOpening current = (SOpening) iterator.next();
                        // Siblings that still use this calculator get their index written and
                        // marked CALCULATED, so one evaluation numbers the whole group. Siblings
                        // with a different calculator keep their own value but still use up a
                        // number.
                        if (current != opening && current.getIndex().getCalculator() == this) {
                            current.getIndex().setValue(new Integer(index));
                            current.getIndex().setPropertyStatus(PropertyStatus.CALCULATED);
                        } else {
                            if (opening == current) {
                                returnIndex = index;
                            }
                        }
                    }
                }
            }
            return returnIndex;
        }
    };

    /**
     * If the default container is not found, the container of the element
     * voided via SVoids or SPartiallyVoids relationship is returned.
     *
     * @return Container product of opening
     */
    @Override
    public SProduct getContainer() {
        // The normal container lookup is tried first. Each fallback below runs only while parent
        // is still null.
        SProduct parent = super.getContainer();
        if (parent == null) {
            SortedSet<SEntity> voided = getRelated(SVoids.class, true, SEntity.class);
            if (!voided.isEmpty()) {
                parent = voided.first().getContainer();
            }
        }
        // SPartiallyVoids is consulted only when neither the normal lookup nor SVoids gave a
        // container.
        if (parent == null) {
            SortedSet<SEntity> voided = getRelated(SPartiallyVoids.class, true, SEntity.class);
            if (!voided.isEmpty()) {
                parent = voided.first().getContainer();
            }
        }
        return parent;
    }

    @Override
    public void setCalculators() {
        // The superclass runs first, so the index calculator set next replaces any index
        // calculator the superclass installs.
        super.setCalculators();
        getIndex().setIntegerCalculator(INDEX_CALCULATOR);
        height.setDoubleCalculator(HEIGHT_CALCULATOR);
        area.setDoubleCalculator(AREA_CALCULATOR);
        width.setDoubleCalculator(WIDTH_CALCULATOR);
    }

    /**
     * Calculates area for the opening.
     */
    private double areaGetValue() {
        // Checked in order: extrusion profile, then box, then width times height. Only the first
        // geometry found is used.
        Extrusion ex = getGeometry(Extrusion.class);
        if (ex != null) {
            //The area is calculated in mm2, so it is converted to m2 by dividing with 10^6.
            return GeomUtils2D.polygonArea(ex.profile.getOuterCurve()) / 1000000.0;
        }

        Box box = getGeometry(Box.class);
        // Example: a box of 1000 by 2100 gives 2100000 / 1000000 = 2.1.
        if (box != null) {
            //The values in box are in mm, so it converted to m2 by dividing with 10^6.
            return box.x.getDoubleValue() * box.y.getDoubleValue() / 1000000.0;
        }
        // Example: width 900 and height 2100 give 1890000 / 1000000 = 1.89.
        return width.getDoubleValue() * height.getDoubleValue() / 1000000.0;
    }

    private double widthGetValue() {
        Point[] fp = LayoutPlugin.getFootprint(this);
        // The sides 0–1 and 1–2 of the bounding box are adjacent, so their lengths are the box's
        // two side lengths.
        Point[] mabb = GeomUtils.minimumAreaBoundingBox2d(fp);

        double a = Math.sqrt(mabb[0].distanceSquared(mabb[1]));
        double b = Math.sqrt(mabb[1].distanceSquared(mabb[2]));
        // The longer side is returned unless it reaches 100000, in which case the shorter one is
        // used. Example: sides 900 and 200 give 900; sides 150000 and 300 give 300.
        double max = Math.max(a, b);
        double min = Math.min(a, b);
        // Sanity check
        return max < 100000 ? max : min;
    }

    /**
     * Ignores the component and always returns the invisible material.
     */
    private static final IObjectCalculator<MaterialInfo> MATERIAL_CALCULATOR = new IObjectCalculator<MaterialInfo>() {
        @Override
        public MaterialInfo calculateValue(IComponent component) {
            return MaterialInfo.INVISIBLE_MATERIAL;
        }
    };

    @Override
    protected void setCalculatorsForGeometry(GEntity geometry) {
        // Every geometry attached to an opening gets this calculator, so it is drawn with the
        // invisible material.
        geometry.material.setObjectCalculator(MATERIAL_CALCULATOR);
    }

    /**
     * Inititalizes SOpening properties with correct quantity types. Called
     * after deserialization or normal constructor.
     */
    private void initQuantityTypes() {
        // Area uses quantity type 2 and the length properties use type 1, the same type SProduct
        // gives its elevations.
        area.setQuantityType(2);
        bottomElevation.setQuantityType(1);
        height.setQuantityType(1);
        width.setQuantityType(1);
    }

    private void readObject(ObjectInputStream ois)
            throws ClassNotFoundException, IOException {
        // Fields are read by name. A property missing from the stream becomes null, and a missing
        // flag becomes true.
        ObjectInputStream.GetField gf = ois.readFields();
        area = (DoubleProperty) gf.get("area", (DoubleProperty) null);
        height = (DoubleProperty) gf.get("height", (DoubleProperty) null);
        width = (DoubleProperty) gf.get("width", (DoubleProperty) null);
        overDimension = gf.get("overDimension", true);
        cutProfileHoles = gf.get("cutProfileHoles", true);

        // Maps the old comparativeElevation field, if this class's stream data has it, into
        // bottomElevation.
        readRenamedFields(gf);
        // Must run after the properties are assigned, because it sets quantity types on the
        // deserialized property objects.
        initQuantityTypes();
    }
}
