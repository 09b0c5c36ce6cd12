/*
 * Checks that a furniture component has free space along the long sides of its minimum-area
 * bounding rectangle. getRequirementFootprints turns each long edge into rectangular footprints
 * beside it, sized from the inherited depth and width and the freeDepth and frontAndBack flags.
 * check tests each footprint against other components and, using the doubleSided flag, combines
 * the per-edge results into one violation or null. getMeasurementBaselines reuses the same
 * footprints and derives three baselines from each. The classification parameter is transient and
 * has to be set again after deserialization.
 */
package com.renlerex.saf.plugins.accessibilityplugin.requirements.furniture;

import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.RotatingCalipers;
import com.renlerex.sae.greenox.ClassificationParameter;
import com.renlerex.saf.plugins.accessibilityplugin.AccessibilityPlugin;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.RequirementViolation;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.ViolatingComponent;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.ui.AccessibilityRequirementEditorPanel;
import com.renlerex.saf.plugins.layoutplugin.ImmutableArea;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.sai.pmi.IComponent;

import java.awt.geom.Area;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.ResourceBundle;

import javax.vecmath.Vector3d;

public class FurnitureSideRequirement
    extends AbstractFurnitureRequirement
{
    private static final long serialVersionUID = -7981225109701939572L;

    /**
     * Backs isFreeDepth and setFreeDepth; when true, footprints keep the edge's own length and the
     * depth minimum is not applied.
     */
    private boolean freeWidth = false;

    private boolean doubleSided = false;

    /**
     * true gives one footprint per long edge; false gives two per edge, one starting from each
     * end.
     */
    private boolean frontAndBack = true;

    /**
     * Classification name used by toString and the editor; starts empty.
     */
    private String classification = "";

    /**
     * Not serialized, so a deserialized instance holds null here until
     * setFurnitureClassificationParameter is called.
     */
    transient ClassificationParameter furnitureClassificationParameter;

    public String getClassificationName()
    {
        return classification;
    }

    void setClassificationName(String classification)
    {
        this.classification = classification;
    }

    /**
     * The classification parameter is copied by reference, so the copy and the original share one
     * ClassificationParameter object.
     */
    public FurnitureSideRequirement(FurnitureSideRequirement other)
    {
        super(other);
        freeWidth = other.isFreeDepth();
        furnitureClassificationParameter = other.getFurnitureClassificationParameter();
        doubleSided = other.isDoubleSided();
        frontAndBack = other.isFrontAndBack();
        classification = other.getClassificationName();
    }

    /**
     * The other fields keep their initializers: freeDepth and doubleSided false, frontAndBack
     * true, empty classification name.
     */
    public FurnitureSideRequirement(ClassificationParameter furnitureClassificationParameter)
    {
        this.furnitureClassificationParameter = furnitureClassificationParameter;
    }

    ClassificationParameter getFurnitureClassificationParameter()
    {
        return furnitureClassificationParameter;
    }

    private void readObject(ObjectInputStream ois)
        throws ClassNotFoundException, IOException
    {
        // Field initializers do not run during deserialization, so frontAndBack is set to true
        // first; defaultReadObject then replaces it when the stream holds a stored value.
        frontAndBack = true;
        ois.defaultReadObject();
    }

    @Override
    protected String createViolationDescription(IComponent component)
    {
        String pattern =
            AccessibilityPlugin.getInstance().getResources().getString(
                "FurnitureSideRequirement.NOT_ENOUGH_SPACE");
        // The pattern's first argument is filled with the component's display name.
        return MessageFormat.format(pattern, component.getDisplayName());
    }

    @Override
    public AccessibilityRequirementEditorPanel getEditorInterface()
    {
        return new FurnitureSideRequirementEditorPanel(this);
    }

    @Override
    public String getName()
    {
        return AccessibilityPlugin.getInstance().getResources().getString("FurnitureSideRequirement.NAME");
    }

    /**
     * Scratch lists shared by all instances; check empties them before collecting.
     */
    private final static Collection COMPONENT_VIOLATIONS = new ArrayList();
    private final static Collection INFO_COMPONENTS = new ArrayList();

    @Override
    public RequirementViolation check(IComponent component)
    {
        // first get the footprints along the long edges of the fittest bounding box
        Point[][] footprints = getRequirementFootprints(component);
        // One slot per footprint, in footprint order; a null slot means that footprint is clear.
        RequirementViolation[] violations = new RequirementViolation[footprints.length];
        // then check whether some space in direction of long edges conflicts with
        // other components
        for (int i = 0; i < footprints.length; i++)
        {
            Area area = LayoutPlugin.polygonToArea(footprints[i]);
            violations[i] = check(component, area);
        }

        // An edge is blocked when its footprint is, or, with two footprints per edge (indices 2i
        // and 2i+1), when both are.
        boolean first = footprints.length == 2 ? violations[0] != null
            : violations[0] != null && violations[1] != null;
        boolean second = footprints.length == 2 ? violations[1] != null
            : violations[2] != null && violations[3] != null;
        // if there are no violations, we can stop processing, as it would just
        // have been a waste of cpu
        if (!(isDoubleSided() ? first || second : first && second))
        {
            // Double-sided fails when either long edge is blocked; otherwise it fails only when
            // both are.
            return null;
        }

        COMPONENT_VIOLATIONS.clear();
        INFO_COMPONENTS.clear();

        // Collects from every blocked footprint, even one whose edge is not counted as blocked;
        // e.g. double-sided with four footprints and results [v, null, v, v], edge 1 is blocked
        // and the components from slots 0, 2 and 3 are all reported.
        for (int i = 0; i < violations.length; i++)
        {
            if (violations[i] != null)
            {

                ViolatingComponent[] violatingComponents = violations[i].getViolations();
                for (int j = 0; j < violatingComponents.length; j++)
                {
                    COMPONENT_VIOLATIONS.add(violatingComponents[j]);
                    INFO_COMPONENTS.add(violatingComponents[j].getComponent());
                }
            }
        }
        String description = createViolationDescription(component);

        // The checked component is the single subject; the gathered components and their
        // violations go in with the localized description.
        RequirementViolation res = new RequirementViolation(Arrays.asList(new Object[] {component}),
            INFO_COMPONENTS, COMPONENT_VIOLATIONS, description);
        res.setViolationType(2);
        COMPONENT_VIOLATIONS.clear();
        INFO_COMPONENTS.clear();

        return res;
    }

    public Point[][] getRequirementFootprints(IComponent component)
    {
        // first get the long edges of the fittest bounding box
        Point[] rectangle = LayoutPlugin.getMinumumAreaBoundingRectangle(LayoutPlugin.getArea(
            component));
        // The footprint array is sized for two long segments: 2 footprints in frontAndBack mode,
        // otherwise 4.
        Point[][] segments = RotatingCalipers.getLongSegmentsFromBoundingBox(rectangle);
        Vector3d normal = new Vector3d();
        int count = isFrontAndBack() ? 2 : 4;
        Point[][] fps = new Point[count][];

        for (int i = 0; i < segments.length; i++)
        {
            normal.sub(segments[i][1], segments[i][0]);
            // rotate vector, to get normal of the area
            {
                // (x, y) becomes (y, -x): e.g. edge direction (3, 0) gives (0, -3), which
                // normalize turns into (0, -1).
                double tmp = normal.x;
                normal.x = normal.y;
                normal.y = -tmp;
            }
            normal.normalize();
            double length = segments[i][1].distance(segments[i][0]);
            if (isFrontAndBack())
            {
                if (!isFreeDepth())
                {
                    // Example with depth 2: a 1.5 edge gives depthInc 0.5 and length 2.5, while a
                    // 3 edge gives depthInc 0 and length 2; with freeDepth the edge length is
                    // kept.
                    double depthInc = Math.max(0, getDepth() - length);
                    length = getDepth() + depthInc;
                }
                fps[i] = getRectangleFootprint(segments[i][0], segments[i][1], length, getWidth(),
                    0, normal);
            }
            else
            {
                // Each footprint runs along the edge from one corner; its length is at least the
                // depth unless freeDepth, e.g. a 1.0 edge with depth 1.5 yields footprints 1.5
                // long that reach 0.5 past the opposite corner.
                Vector3d dir = new Vector3d();
                dir.sub(segments[i][1], segments[i][0]);
                dir.normalize();
                if (!isFreeDepth())
                {
                    length = Math.max(length, getDepth());
                }
                dir.scale(length);
                // use these to shift the start / end of available space...
                Point start = new Point(segments[i][0]);
                Point end = new Point(segments[i][0]);
                end.add(dir);
                // Slots 2i and 2i+1 hold the two footprints of edge i, the pairing check relies
                // on.
                fps[i * 2] = getRectangleFootprint(start, end, length, getWidth(), 0, normal);
                // start and end are reset to the far corner so the second footprint runs backward
                // along the edge by the same length.
                start.set(segments[i][1]);
                end.set(segments[i][1]);
                end.sub(dir);
                fps[i * 2 + 1] = getRectangleFootprint(start, end, length, getWidth(), 0, normal);
            }
        }
        return fps;
    }

    @Override
    public Point[][] getMeasurementBaselines(IComponent component)
    {
        Point[][] footprints = getRequirementFootprints(component);
        // Three baselines per footprint, so 2 footprints give 6 and 4 give 12; each footprint must
        // hold at least five points, since indices 0 to 4 are read.
        int count = footprints.length == 2 ? 6 : 12;
        Point[][] baselines = new Point[count][2];
        for (int i = 0; i < footprints.length; i++)
        {
            // Each baseline keeps its later footprint point at index 0: point pairs (1,0), (2,1)
            // and (4,3) of footprint i fill slots 3i, 3i+1 and 3i+2.
            baselines[i * 3][1] = footprints[i][0];
            baselines[i * 3][0] = footprints[i][1];
            baselines[i * 3 + 1][1] = footprints[i][1];
            baselines[i * 3 + 1][0] = footprints[i][2];
            baselines[i * 3 + 2][1] = footprints[i][3];
            baselines[i * 3 + 2][0] = footprints[i][4];
        }
        return baselines;
    }

    @Override
    public ImmutableArea getRequirementFootPrint(IComponent component)
    {
        return null;
    }

    public boolean isFreeDepth()
    {
        return freeWidth;
    }

    void setFreeDepth(boolean freeDepth)
    {
        this.freeWidth = freeDepth;
    }

    public void setFurnitureClassificationParameter(
        ClassificationParameter classification)
    {
        this.furnitureClassificationParameter = classification;
    }

    @Override
    public String toString()
    {
        ResourceBundle res = AccessibilityPlugin.getInstance().getResources();
        getFurnitureClassificationParameter();
        // Only the classification name fills the toString pattern.
        String string =
            MessageFormat.format(res.getString("FurnitureSideRequirement.toString"),
                getClassificationName());
        return string;
    }

    public boolean isDoubleSided()
    {
        return doubleSided;
    }

    public void setDoubleSided(boolean doubleSided)
    {
        this.doubleSided = doubleSided;
    }

    public boolean isFrontAndBack()
    {
        return frontAndBack;
    }

    public void setFrontAndBack(boolean frontAndBack)
    {
        this.frontAndBack = frontAndBack;
    }
}
