/*
 * Checks each structural element against the architectural elements that overlap it in plan, and
 * reports elements that have no architectural counterpart or are only partly enclosed horizontally
 * or vertically. For each element chosen by the structure filter, check gathers nearby components
 * matched by the architecture filter. It then measures the plan area left uncovered after
 * subtracting their tolerance-grown areas, and the height left after combining their vertical
 * extents, and files at most one issue. Problems go into a category tree of class, type and issue
 * kind. preCheck empties the shared visualization map, issue creation fills it under each problem
 * key, and visualize reads it back.
 */
package com.renlerex.constraints.construction;

import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.GeomUtils2D;
import com.renlerex.sae.geometry.MaterialInfo;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.greenox.ClassificationParameter;
import com.renlerex.sae.greenox.ConstraintParameter;
import com.renlerex.sae.greenox.ConstraintSettingsPanel;
import com.renlerex.sae.greenox.DecisionState;
import com.renlerex.sae.greenox.DefaultConstraintSettingsPanel;
import com.renlerex.sae.greenox.FilterParameter;
import com.renlerex.sae.greenox.LengthMeasureParameter;
import com.renlerex.sae.greenox.MaterialParameter;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.greenox.ProblemCategory;
import com.renlerex.sae.greenox.TableParameter;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.redox.IssueSeverity;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SBeam;
import com.renlerex.sae.renlerex.construction.SBuildingElementPart;
import com.renlerex.sae.renlerex.construction.SColumn;
import com.renlerex.sae.renlerex.construction.SElement;
import com.renlerex.sae.renlerex.construction.SObject;
import com.renlerex.sae.renlerex.construction.SRoof;
import com.renlerex.sae.renlerex.construction.SSlab;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.sae.renlerex.construction.structure.SMember;
import com.renlerex.saf.plugins.checkingplugin.rule.DefaultRule;
import com.renlerex.saf.plugins.filteringplugin.ClassAndPropertyFilter;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.saf.plugins.modelhandling.BuildingIndustryDomains;
import com.renlerex.saf.plugins.modelsearchtreeplugin.ModelSearchTreePlugin;
import com.renlerex.saf.plugins.unitsettingplugin.AreaFormat;
import com.renlerex.saf.plugins.unitsettingplugin.LengthFormat;
import com.renlerex.saf.plugins.unitsettingplugin.UnitFormat;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;
import com.renlerex.saf.plugins.visualizationplugin.Visualizable;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationInterface;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationTask;
import com.renlerex.saf.plugins.visualizationplugin.VisualizerInterface;
import com.renlerex.saf.plugins.visualizationplugin.entities.LineArrayEntity;
import com.renlerex.saf.plugins.visualizationplugin.entities.PolygonEntity;
import com.renlerex.saf.plugins.visualizationplugin.entities.VisualizationEntity;

import java.awt.Color;
import java.awt.geom.Area;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

public final class StructureArchitectureConformity extends DefaultRule
{
    /**
     * Must stay unchanged so that settings serialized earlier still reach readObject, which copes
     * with older field layouts by name.
     */
    private static final long serialVersionUID = -6617804307944161107L;

    /**
     * Colour of the uncovered-area polygons and the arrows that getAreaVisualization and
     * getVisualizeArrow draw.
     */
    private static final Color3f VISUALIZATION_COLOR = new Color3f(Color.MAGENTA);

    /**
     * Key to distinguish problems created for elements that have no conforming architectural components.
     */
    private static final String MISSING_COMPONENTS_KEY = "MissingComponents";

    /**
     * Key to distinguish problems created when an element is partly and horizontally non-conforming.
     */
    private static final String HORIZONTALLY_CONFORMING_KEY = "HorizontallyNonConforming";
    /**
     * Key to distinguish problems created when an element is partly and vertically non-conforming.
     */
    private static final String VERTICALLY_CONFORMING_KEY = "VerticallyNonConforming";
    /**
     * Key to distinguish problems created when an element is partly and horizontally and vertically non-conforming.
     */
    private static final String HORIZONTALLY_AND_VERTICALLY_CONFORMING_KEY = "HorizontallyAndVerticallyNonConforming";

    /**
     * Class list shared by both filters; the constructor pairs it with the structural discipline
     * for one filter and the architecture discipline for the other.
     */
    private static final Class<?>[] DEFAULT_ROWS = {SWall.class, SSlab.class, SRoof.class, SColumn.class, SBeam.class,
            SObject.class, SMember.class, SBuildingElementPart.class};

    /**
     * Default materials for the two material parameters; visualize paints the checked element with
     * the structure material and the related architectural components with the architecture
     * material.
     */
    private static final MaterialInfo VISUALIZATION_BLUE = new MaterialInfo(1.0f, 0.0f, 0.0f, 0.6f, 0.0f);
    private static final MaterialInfo VISUALIZATION_RED = new MaterialInfo(0.0f, 0.0f, 1.0f, 0.6f, 0.0f);

    /**
     * Each parameter is created with an ID equal to its field name, and readObject looks the
     * fields up by these same names.
     */
    private MaterialParameter rpStructureMaterial;
    private MaterialParameter rpArchitectureMaterial;
    private FilterParameter rpStructureFilter;
    private FilterParameter rpArchitectureFilter;
    /**
     * A negative value switches the horizontal check off; otherwise its absolute value, capped at
     * 1000, is how far each architectural plan area is grown before subtraction.
     */
    private LengthMeasureParameter rpHorizontalTolerance;
    /**
     * A negative value switches the vertical check off; otherwise the uncovered height must be
     * greater than this value before a vertical issue is recorded.
     */
    private LengthMeasureParameter rpVerticalTolerance;

    /**
     * Map of the visualizations keyed by the issue key.
     */
    private HashMap<String, Collection<Visualizable>> visualizations;

    /**
     * Builds fresh parameters with their defaults; readObject repeats the same creation for any
     * field that is missing from an older stream.
     */
    public StructureArchitectureConformity()
    {
        super();
        rpStructureMaterial = new MaterialParameter(this, "rpStructureMaterial");
        rpArchitectureMaterial = new MaterialParameter(this, "rpArchitectureMaterial");
        rpStructureFilter = new FilterParameter(this, "rpStructureFilter");
        rpArchitectureFilter = new FilterParameter(this, "rpArchitectureFilter");
        rpHorizontalTolerance = new LengthMeasureParameter(this, "rpHorizontalTolerance");
        rpVerticalTolerance = new LengthMeasureParameter(this, "rpVerticalTolerance");

        visualizations = new HashMap<>();

        rpStructureMaterial.setValue(VISUALIZATION_BLUE);
        rpArchitectureMaterial.setValue(VISUALIZATION_RED);

        // Both filters start from the same classes and differ only in discipline, so one element
        // can match both; getNearByComponents drops the element itself for that reason.
        rpStructureFilter.setDefaultClassesWithDisciplines(
            DEFAULT_ROWS, new BuildingIndustryDomains[] {BuildingIndustryDomains.STRUCTURAL_ELEMENTS});
        rpArchitectureFilter.setDefaultClassesWithDisciplines(
            DEFAULT_ROWS, new BuildingIndustryDomains[] {BuildingIndustryDomains.ARCHITECTURE});
    }

    /**
     * Reads fields by name instead of relying on the default layout, so streams that lack newer
     * fields or still carry the older discipline, classification and selected-class parameters
     * load into the current six parameters.
     */
    private void readObject(ObjectInputStream stream) throws ClassNotFoundException, IOException
    {
        ObjectInputStream.GetField fields = stream.readFields();

        ObjectStreamClass streamClass = fields.getObjectStreamClass();
        // Material fields absent from the stream are replaced by new parameters; unlike the
        // constructor, these get no setValue call here.
        if (streamClass.getField("rpStructureMaterial") != null) {
            rpStructureMaterial = (MaterialParameter) fields.get("rpStructureMaterial", null);
        } else {
            rpStructureMaterial = new MaterialParameter(this, "rpStructureMaterial");
        }
        if (streamClass.getField("rpArchitectureMaterial") != null) {
            rpArchitectureMaterial = (MaterialParameter) fields.get("rpArchitectureMaterial", null);
        } else {
            rpArchitectureMaterial = new MaterialParameter(this, "rpArchitectureMaterial");
        }

        if (streamClass.getField("rpStructureFilter") == null) {
            // Older format: convert the separate discipline and class settings into a filter.
            rpStructureFilter = new FilterParameter(this, "rpStructureFilter");

            // The old discipline table is optional; when it is missing or null, a one-row table
            // holding the structural discipline is built so the conversion still has a discipline
            // to work from.
            TableParameter rpStructureDisciplines = null;
            String rpStructureDisciplinesID = "rpStructureDisciplines";
            if (streamClass.getField(rpStructureDisciplinesID) != null) {
                rpStructureDisciplines = (TableParameter) fields.get(rpStructureDisciplinesID, null);
            }
            if (rpStructureDisciplines == null) {
                rpStructureDisciplines = new TableParameter(this, rpStructureDisciplinesID, new String[] {"discipline"});
                rpStructureDisciplines.getTableModel().addRow(new Object[] {BuildingIndustryDomains.STRUCTURAL_ELEMENTS});
            }

            ClassificationParameter rpStructureCP = null;
            if (streamClass.getField("rpStructureCP") != null) {
                rpStructureCP = (ClassificationParameter) fields.get("rpStructureCP", null);
            }

            // Read with a null default, so an absent legacy class table reaches convertFilterValue
            // as null.
            TableParameter rpSelectedStructure = (TableParameter) fields.get("rpSelectedStructure", null);

            // Merges the legacy discipline, classification and class-table values into the new
            // filter parameter.
            rpStructureFilter.convertFilterValue(rpStructureDisciplines, rpStructureCP, rpSelectedStructure, 0, -1, 1);

            Collection<ClassAndPropertyFilter> filters = new Vector<ClassAndPropertyFilter>();
            rpStructureFilter.getFilters(filters);
            // If the conversion produced no filter at all, the structural discipline is set as the
            // fallback, so the rule still selects elements to check.
            if (filters.isEmpty()) {
                rpStructureFilter.setDefaulDiscipline(new BuildingIndustryDomains[] {BuildingIndustryDomains.STRUCTURAL_ELEMENTS});
            }
        } else {
            rpStructureFilter = (FilterParameter) fields.get("rpStructureFilter", null);
        }

        // Same migration as for the structure filter, with the architecture discipline as the
        // default and fallback.
        if (streamClass.getField("rpArchitectureFilter") == null) {
            rpArchitectureFilter = new FilterParameter(this, "rpArchitectureFilter");

            TableParameter rpArchitectureDisciplines = null;
            String rpArchitectureDisciplinesID = "rpArchitectureDisciplines";
            if (streamClass.getField(rpArchitectureDisciplinesID) != null) {
                rpArchitectureDisciplines = (TableParameter) fields.get(rpArchitectureDisciplinesID, null);
            }
            if (rpArchitectureDisciplines == null) {
                rpArchitectureDisciplines = new TableParameter(this, rpArchitectureDisciplinesID, new String[] {"discipline"});
                rpArchitectureDisciplines.getTableModel().addRow(new Object[] {BuildingIndustryDomains.ARCHITECTURE});
            }

            ClassificationParameter rpArchitectureCP = null;
            if (streamClass.getField("rpArchitectureCP") != null) {
                rpArchitectureCP = (ClassificationParameter) fields.get("rpArchitectureCP", null);
            }

            TableParameter rpSelectedArchitecture = (TableParameter) fields.get("rpSelectedArchitecture", null);

            rpArchitectureFilter.convertFilterValue(rpArchitectureDisciplines, rpArchitectureCP, rpSelectedArchitecture, 0, -1, 1);

            Collection<ClassAndPropertyFilter> filters = new Vector<ClassAndPropertyFilter>();
            rpArchitectureFilter.getFilters(filters);
            if (filters.isEmpty()) {
                rpArchitectureFilter.setDefaulDiscipline(new BuildingIndustryDomains[] {BuildingIndustryDomains.ARCHITECTURE});
            }
        } else {
            rpArchitectureFilter = (FilterParameter) fields.get("rpArchitectureFilter", null);
        }

        // GetField.get with a null default yields null when the stream has no such field, which
        // triggers recreation below.
        rpHorizontalTolerance = (LengthMeasureParameter) fields.get("rpHorizontalTolerance", null);
        if (rpHorizontalTolerance == null) {
            rpHorizontalTolerance = new LengthMeasureParameter(this, "rpHorizontalTolerance");
        }

        rpVerticalTolerance = (LengthMeasureParameter) fields.get("rpVerticalTolerance", null);
        if (rpVerticalTolerance == null) {
            rpVerticalTolerance = new LengthMeasureParameter(this, "rpVerticalTolerance");
        }

        // Drops whatever control parameters the superclass state restored and registers the six
        // current objects in a fixed order, so the registered list refers to the instances held in
        // the fields.
        for (ConstraintParameter cp : getControlParameters()) {
            removeControlParameter(cp);
        }
        addControlParameter(rpStructureMaterial);
        addControlParameter(rpStructureFilter);
        addControlParameter(rpArchitectureMaterial);
        addControlParameter(rpArchitectureFilter);
        addControlParameter(rpHorizontalTolerance);
        addControlParameter(rpVerticalTolerance);

        // No field is assigned from the stream for this map, so it is still null here and must be
        // recreated before preCheck clears it.
        if (visualizations == null) {
            visualizations = new HashMap<>();
        }
    }

    /**
     * Lays out the same six parameters that readObject registers as control parameters.
     */
    @Override
    protected ConstraintSettingsPanel createSettingsPanel()
    {
        DefaultConstraintSettingsPanel panel = new DefaultConstraintSettingsPanel(this);

        panel.addParameter(rpStructureMaterial, 0, 1, false);
        panel.addParameter(rpArchitectureMaterial, 1, 1, false);
        panel.addParameter(rpStructureFilter, 0, 1, false);
        panel.addParameter(rpArchitectureFilter, 1, 1, false);
        panel.addParameter(rpHorizontalTolerance, 0, 1, false);
        panel.addParameter(rpVerticalTolerance, 0, 1, false);

        return panel;
    }

    /**
     * check casts each entity to SElement, which relies on this class restricting the checked
     * entities.
     */
    protected Class<? extends Entity> getCheckedClass()
    {
        return SElement.class;
    }

    /**
     * Evaluation goes ahead only when neither filter yields an irrelevance comment.
     */
    public boolean isEvaluationPossible()
    {
        return ConstraintUtils.getCommonIrrelevantComment(rpArchitectureFilter).length() == 0 &&
               ConstraintUtils.getCommonIrrelevantComment(rpStructureFilter).length() == 0;
    }

    /**
     * The newline is added only when the structure comment is non-empty, so a lone architecture
     * comment has no leading blank line.
     */
    public String getIrrelevantComment()
    {
        StringBuilder builder = new StringBuilder();
        builder.append(ConstraintUtils.getCommonIrrelevantComment(rpStructureFilter));
        if (builder.length() > 0) {
            builder.append("\n");
        }
        builder.append(ConstraintUtils.getCommonIrrelevantComment(rpArchitectureFilter));

        return builder.toString();
    }

    /**
     * The map is keyed by problem key, so without this, entries from an earlier run would be
     * appended to and shown for problems recreated under the same key.
     */
    @Override
    public void preCheck()
    {
        // Clear visualization map before each check.
        visualizations.clear();
    }

    /**
     * With no nearby components, each ratio stays 1.0 when its check is enabled, which exceeds
     * 0.95 and yields a missing-components issue; if both tolerances are negative the ratios are 0
     * and nothing is reported. Example: height 3000 with 2900 uncovered gives 0.967, a
     * missing-components issue; with 300 uncovered it gives 0.1, and since 300 is above 0.9 a
     * vertical issue follows.
     */
    public void check(Entity entity)
    {
        SElement structEntity = (SElement) entity;
        ArrayList<Entity> archComponents = getNearByComponents(structEntity);

        IssueInfo horizontalIssue = null;
        IssueInfo verticalIssue = null;
        double horizontalExceedRatio = rpHorizontalTolerance.getDoubleValue() >= 0 ? 1.0 : 0.0;
        double verticalExceedRatio = rpVerticalTolerance.getDoubleValue() >= 0 ? 1.0 : 0.0;
        if (!archComponents.isEmpty()) {
            if (rpHorizontalTolerance.getDoubleValue() >= 0) {
                horizontalIssue = checkHorizontalCoverage(structEntity, archComponents);
            }
            // Once components exist, a disabled or passed check contributes a ratio of 0 instead
            // of the initial 1.0.
            horizontalExceedRatio = (horizontalIssue != null) ? horizontalIssue.getExceedPercent() : 0.0;

            if (rpVerticalTolerance.getDoubleValue() >= 0) {
                verticalIssue = checkVerticalCoverage(structEntity, archComponents);
            }
            verticalExceedRatio = (verticalIssue != null) ? verticalIssue.getExceedPercent() : 0.0;
        }

        // The 0.95 limit applies to the ratio of uncovered to total, while the vertical and
        // horizontal limits are compared with the raw uncovered amount in each issue's own units.
        final double nonCorformingLimitRatio = 0.95;
        final double verticalLimit = 0.9;
        final double horizontalLimit = 0.0001;
        if (horizontalExceedRatio > nonCorformingLimitRatio || verticalExceedRatio > nonCorformingLimitRatio) {
            createNoConformingComponentsIssue(structEntity);
        } else if (horizontalIssue != null && horizontalIssue.exceed > horizontalLimit &&
                verticalIssue != null && verticalIssue.exceed > verticalLimit) {
            // Horizontal goes first as info1, so its exceed text fills the first message argument
            // and its area visualizations are stored.
            createPartlyConformingComponentsIssue(HORIZONTALLY_AND_VERTICALLY_CONFORMING_KEY,
                    structEntity, archComponents, horizontalIssue, verticalIssue);
        } else if (horizontalIssue != null && horizontalIssue.exceed > horizontalLimit) {
            createPartlyConformingComponentsIssue(HORIZONTALLY_CONFORMING_KEY,
                    structEntity, archComponents, horizontalIssue, null);
        } else if (verticalIssue != null && verticalIssue.exceed > verticalLimit) {
            // The vertical issue is passed as info1 here, so its length text fills the first
            // message argument.
            createPartlyConformingComponentsIssue(VERTICALLY_CONFORMING_KEY,
                    structEntity, archComponents, verticalIssue, null);
        }
    }

    /**
     * Removes from the caller's list, in place, every component whose ElementInfo direction does
     * not fit the element's, so only aligned components end up as involved entities of a partial
     * issue.
     */
    private void filterByDirection(SElement element, ArrayList list)
    {
        ElementInfo info = new ElementInfo(element);

        Iterator<Entity> iter = list.iterator();
        while (iter.hasNext()) {
            Entity other = iter.next();
            ElementInfo otherInfo = new ElementInfo(other);

            if (!info.isCollinear(otherInfo)) {
                iter.remove();
            }
        }
    }

    /**
     * Searches with the architecture filter, then keeps only entities other than the element whose
     * plan area overlaps the element's by at least 0.001.
     */
    private ArrayList<Entity> getNearByComponents(SElement element)
    {
        Area area = LayoutPlugin.getArea(element);
        ArrayList<Entity> nearList = new ArrayList<Entity>();
        ModelSearchTreePlugin.getInstance().search(element, getArchitectureFilter(), -1, -1, nearList);
        Iterator<Entity> iter = nearList.iterator();
        while (iter.hasNext()) {
            Entity near = iter.next();
            if (near == element) {
                iter.remove();
            } else {
                // A copy is intersected because intersect changes the area it is called on; the
                // element's own area is only read.
                Area test = LayoutPlugin.getAreaCopy(near);
                test.intersect(area);
                if (LayoutPlugin.getArea(test) < 0.001) {
                    iter.remove();
                }
            }
        }
        return nearList;
    }

    /**
     * Starts from a copy of the element's plan area and subtracts each component's area, grown by
     * the tolerance; the loop stops early once nothing is left uncovered. The issue's total is the
     * original area and its exceed is what remains.
     */
    private IssueInfo checkHorizontalCoverage(SElement structEntity, ArrayList archComponents)
    {
        Area structArea = LayoutPlugin.getAreaCopy(structEntity);
        double total = LayoutPlugin.getArea(structArea);

        double horTolerance = Math.min(1000, Math.abs(rpHorizontalTolerance.getDoubleValue()));
        Iterator<Entity> iter = archComponents.iterator();
        while (iter.hasNext()) {
            Entity archEntity = iter.next();
            Area archArea = LayoutPlugin.getAreaCopy(archEntity);

            LayoutPlugin.resizeArea(archArea, horTolerance, false);
            structArea.subtract(archArea);

            if (structArea.isEmpty()) {
                break;
            }
        }

        final double totalAreaLimitM2 = 0.0025000000000000005;
        final double minPolygonMM2 = 100.0;
        IssueInfo info = null;
        // Slivers are cleaned and polygons below minPolygonMM2 removed before measuring, so thin
        // leftovers along shared edges do not count toward the remaining area.
        LayoutPlugin.cleanArea(structArea, 1);
        LayoutPlugin.removePolygons(structArea, minPolygonMM2, minPolygonMM2);
        if (!structArea.isEmpty() && LayoutPlugin.getArea(structArea) > totalAreaLimitM2) {
            double left = LayoutPlugin.getArea(structArea);
            AreaFormat format = UnitSettingPlugin.getInstance().getAreaFormat();
            ArrayList vizList = getAreaVisualization(structEntity, structArea);
            info = new IssueInfo(total, left, format, vizList);
        }
        return info;
    }

    /**
     * Draws the uncovered area just above the top of an element shorter than 500 and just above
     * the bottom of a taller one. An arrow is added for each leftover polygon whose area lies
     * strictly between 2500 and 16000000.
     */
    private ArrayList getAreaVisualization(SElement element, Area area)
    {
        Point3d lower = new Point3d();
        Point3d upper = new Point3d();
        ModelSearchTreePlugin.getInstance().getBounds(element, lower, upper);
        double level = (upper.z - lower.z) < 500 ? (upper.z + 5) : (lower.z + 5);

        ArrayList<Point[]> polygons = new ArrayList<Point[]>();
        ArrayList<VisualizationEntity> result = new ArrayList<VisualizationEntity>();
        LayoutPlugin.areaToPolygons(area, polygons, null);
        for (final Point[] polygon : polygons) {
            double areaValue = GeomUtils2D.polygonArea(polygon);
            if (areaValue > 2500.0 && areaValue < 16000000) {
                Point target = new Point();
                GeomUtils2D.polygonCentroid(polygon, target);
                target.z = level;
                result.add(getVisualizeArrow(lower, upper, target));
            }
        }

        PolygonEntity polygonEntity = new PolygonEntity(area, VISUALIZATION_COLOR, 0.0f, 2.0f);
        polygonEntity.setTranslation(new Point3d(0, 0, level));
        result.add(polygonEntity);

        return result;
    }

    /**
     * The arrow runs horizontally along the line from the element's bounding-box centre through
     * the target. It starts 2000 past the target and ends 500 past it, pointing back toward the
     * centre. p1 must be computed before p2 is moved, because both are offset from the original
     * target.
     */
    private LineArrayEntity getVisualizeArrow(Point3d lower, Point3d upper, Point target)
    {
        Point p1 = new Point();
        Point p2 = new Point(target);

        p1.interpolate(lower, upper, 0.5);

        Vector3d dir = new Vector3d();
        dir.sub(p2, p1);
        dir.z = 0;
        dir.normalize();

        p1.scaleAdd(2000, dir, p2);
        p2.scaleAdd(500, dir, p2);

        // With dir (1, 0), dx is -150 and dy is 0, so the head lines run from p2 to (p2.x+150,
        // p2.y+150) and to (p2.x+150, p2.y-150), opening back toward the start.
        double dx = 0.1 * (p2.x - p1.x);
        double dy = 0.1 * (p2.y - p1.y);

        // Three point pairs form three separate segments: the shaft and the two head lines.
        Point[] arrowPoints = {new Point(p1.x, p1.y, target.z), new Point(p2.x, p2.y, target.z),
                new Point(p2.x, p2.y, target.z), new Point(p2.x + dy - dx, p2.y - dx - dy, target.z),
                new Point(p2.x, p2.y, target.z), new Point(p2.x - dy - dx, p2.y + dx - dy, target.z)};

        return new LineArrayEntity(arrowPoints, VISUALIZATION_COLOR, 0.0f, 3.0f);
    }

    /**
     * Works in one dimension, with heights stored in the x coordinate of Points. It starts from
     * the element's vertical extent and combines it with each component's extent through
     * boolean1d, then sums the lengths of the resulting segments as the uncovered height.
     */
    private IssueInfo checkVerticalCoverage(SElement structEntity, ArrayList archComponents)
    {
        Point3d lower = new Point3d();
        Point3d upper = new Point3d();
        ModelSearchTreePlugin.getInstance().getBounds(structEntity, lower, upper);
        // total is taken before lower and upper are reused for each component's bounds.
        double total = upper.z - lower.z;

        Collection segments = new ArrayList();
        segments.add(new Point[] {new Point(lower.z, 0, 0), new Point(upper.z, 0, 0)});

        Iterator iter = archComponents.iterator();
        while (iter.hasNext()) {
            SEntity archEntity = (SEntity) iter.next();
            ModelSearchTreePlugin.getInstance().getBounds(archEntity, lower, upper);
            Point b1 = new Point(lower.z, 0, 0);
            Point b2 = new Point(upper.z, 0, 0);
            segments = GeomUtils.boolean1d(segments, b1, b2, 'c');
        }

        double left = 0;
        Iterator segmentIter = segments.iterator();
        while (segmentIter.hasNext()) {
            Point[] segment = (Point[]) segmentIter.next();
            left += segment[0].distance(segment[1]);
        }

        IssueInfo info = null;
        // The issue carries no visualizations, so only a horizontal issue adds drawings to the
        // map.
        if (left > rpVerticalTolerance.getDoubleValue()) {
            LengthFormat format = UnitSettingPlugin.getInstance().getLengthFormat();
            info = new IssueInfo(total, left, format, null);
        }

        return info;
    }

    /**
     * Narrows archComponents to aligned ones, then files one problem whose key combines the class,
     * type, issue key, formatted exceed values and volume figure, and stores any visualizations
     * under that key.
     */
    private void createPartlyConformingComponentsIssue(String key, SElement structEntity,
                                                       ArrayList archComponents,
                                                       IssueInfo info1, IssueInfo info2)
    {
        filterByDirection(structEntity, archComponents);

        String className = structEntity.getLocalizedClassName();
        String type = structEntity.getType(true);
        String exceedsString1 = info1.getExceedString();
        String exceedsString2 = (info2 != null) ? info2.getExceedString() : "";
        // The severity and sorter use the worse of the two ratios when both checks failed.
        double percent = info1.getExceedPercent();
        if (info2 != null) {
            percent = Math.max(percent, info2.getExceedPercent());
        }
        int volumeInLiters = getVolumeInLiters(structEntity);

        Object[] args = {className, type, exceedsString1, exceedsString2};

        String mainKey = structEntity.getClass().toString();
        String subKey = mainKey + "." + type;
        String subSubKey = subKey + "." + key;
        String subSubName = getString(key + ".categoryName");

        String probKey = subSubKey + "." + exceedsString1 + "." + exceedsString2 + "." + volumeInLiters;
        String probName = getString(key + ".problemName", args);
        String probComment = getString(key + ".problemComment", args);

        // Example: a percent of 0.5 gives MAJOR, 0.9 or 0.05 gives NORMAL, and 0.01 gives MINOR.
        final IssueSeverity severity;
        if (percent > 0.8) {
            severity = IssueSeverity.NORMAL;
        } else if (percent > 0.2) {
            severity = IssueSeverity.MAJOR;
        } else if (percent > 0.02) {
            severity = IssueSeverity.NORMAL;
        } else {
            severity = IssueSeverity.MINOR;
        }

        Problem problem = createProblem(probKey, severity);
        problem.setName(probName);
        problem.setGeneratedComment(probComment);
        // The sorter is the whole percentage truncated, so 0.347 sorts as 34.
        problem.setSorterKey(new Double((int) (percent * 100)));

        problem.addEntity(structEntity);
        problem.addInvolvedEntities(archComponents, DecisionState.INFORMATION);

        ProblemCategory mainCat = getCategory(mainKey);
        mainCat.setName(className);
        ProblemCategory subCat = getSubCategory(subKey, mainCat);
        subCat.setName(type);
        ProblemCategory subSubCat = getSubCategory(subSubKey, subCat);
        subSubCat.setName(subSubName);
        subSubCat.addIssue(problem);
        subSubCat.setSorterKey(getString(key + ".sorter"));

        // Visualizations are appended when the key already has an entry, so drawings from several
        // checks on the same key accumulate until the next preCheck.
        if (info1.visualizations != null && !info1.visualizations.isEmpty()) {
            Collection<Visualizable> vizEntities = visualizations.get(probKey);
            if (vizEntities == null) {
                vizEntities = new ArrayList<Visualizable>(info1.visualizations);
                visualizations.put(probKey, vizEntities);
            } else {
                vizEntities.addAll(info1.visualizations);
            }
        }
        if (info2 != null && info2.visualizations != null && !info2.visualizations.isEmpty()) {
            Collection<Visualizable> vizEntities = visualizations.get(probKey);
            if (vizEntities == null) {
                vizEntities = new ArrayList<Visualizable>(info2.visualizations);
                visualizations.put(probKey, vizEntities);
            } else {
                vizEntities.addAll(info2.visualizations);
            }
        }
    }

    /**
     * Files a NORMAL problem with only the structural element and no visualizations; the sorter is
     * the volume figure, so larger elements sort higher.
     */
    private void createNoConformingComponentsIssue(SElement structEntity)
    {
        String key = MISSING_COMPONENTS_KEY;
        String className = structEntity.getLocalizedClassName();
        String type = structEntity.getType(true);

        int volumeInLiters = getVolumeInLiters(structEntity);

        Object[] args = {className, type};

        String mainKey = structEntity.getClass().toString();
        String subKey = mainKey + "." + type;
        String subSubKey = subKey + "." + key;
        String subSubName = getString(key + ".categoryName");

        // subSubKey already ends with the missing-components key, so the key appears twice in
        // probKey.
        String probKey = subSubKey + "." + key + "." + volumeInLiters;
        String probName = getString(key + ".problemName");
        String probComment = getString(key + ".problemComment", args);

        Problem problem = createProblem(probKey, IssueSeverity.NORMAL);
        problem.setName(probName);
        problem.setGeneratedComment(probComment);

        problem.addEntity(structEntity);
        problem.setSorterKey(new Integer(volumeInLiters));

        ProblemCategory mainCat = getCategory(mainKey);
        mainCat.setName(className);
        ProblemCategory subCat = getSubCategory(subKey, mainCat);
        subCat.setName(type);
        ProblemCategory subSubCat = getSubCategory(subSubKey, subCat);
        subSubCat.setName(subSubName);
        subSubCat.addIssue(problem);
        subSubCat.setSorterKey(getString(key + ".sorter"));
    }

    /**
     * Classifies an entity by the two sides of its minimum-area plan bounding box and its height.
     * If one dimension is less than half of each of the other two, the entity is a plane and dir
     * is that thin dimension, its normal. Otherwise dir is the longest dimension. Example: a wall
     * 200 by 5000 in plan and 3000 high is a plane with dir across its 200 side.
     */
    private static class ElementInfo
    {
        /**
         * Shared scratch objects overwritten by every constructor call; their values are copied
         * into dir before the constructor returns.
         */
        private static final Point3d LOWER = new Point3d();
        private static final Point3d UPPER = new Point3d();
        private static final Vector3d VEC_A = new Vector3d();
        private static final Vector3d VEC_B = new Vector3d();

        private static final int PLANE_FACTOR = 2;

        private final boolean isPlane;
        private Vector3d dir = new Vector3d();

        private ElementInfo(Entity element)
        {
            Point[] footprint = LayoutPlugin.getFootprint(element);

            Point[] mabb = GeomUtils.minimumAreaBoundingBox2d(footprint);
            ModelSearchTreePlugin.getInstance().getBounds(element, LOWER, UPPER);
            VEC_A.sub(mabb[1], mabb[0]);
            VEC_B.sub(mabb[2], mabb[1]);

            double lengthA = VEC_A.length();
            double lengthB = VEC_B.length();
            double height = UPPER.z - LOWER.z;

            if (isPlane(lengthA, lengthB, height)) {
                isPlane = true;
                dir.set(VEC_A);
            } else if (isPlane(lengthB, lengthA, height)) {
                isPlane = true;
                dir.set(VEC_B);
            } else if (isPlane(height, lengthA, lengthB)) {
                isPlane = true;
                dir.set(0, 0, 1);
            } else if (lengthA > lengthB && lengthA > height) {
                isPlane = false;
                dir.set(VEC_A);
            } else if (lengthB > lengthA && lengthB > height) {
                isPlane = false;
                dir.set(VEC_B);
            } else {
                isPlane = false;
                dir.set(0, 0, 1);
            }
            dir.normalize();
        }

        /**
         * Entities of the same kind match when their directions are nearly parallel. A plane and a
         * linear entity match when the plane normal is nearly perpendicular to the line's axis, so
         * the line lies along the plane. For example, a beam along x matches a wall whose normal
         * is y.
         */
        private boolean isCollinear(ElementInfo info)
        {
            if (isPlane == info.isPlane) {
                return Math.abs(dir.dot(info.dir)) > 0.94;
            } else {
                return Math.abs(dir.dot(info.dir)) < 0.34;
            }
        }

        // Returns true if length c is significantly smaller than both lengths a and b.
        private static boolean isPlane(double c, double a, double b)
        {
            c *= PLANE_FACTOR;
            return c < a && c < b;
        }
    }

    /**
     * Multiplies the volume value by 100 and truncates toward zero, so 0.2457 gives 24; the result
     * goes into problem keys and sorters.
     */
    private int getVolumeInLiters(SElement structEntity)
    {
        double volume = structEntity.volume.getDoubleValue();
        return (int) (volume * 100);
    }

    /**
     * Architectural components are removed from the involved set before colouring, so they get
     * only the architecture material and are not overpainted with the structure material. The
     * stored drawings for the problem key are shown last.
     */
    @Override
    public void visualize(Problem problem, VisualizerInterface v)
    {
        super.visualize(problem, v);

        Set<Entity> normal = problem.getInvolvedEntities();
        Set<Entity> info = problem.getForInformationEntities();

        // Involved entities colored with appropriate "information" color.
        if (!info.isEmpty()) {
            normal.removeAll(info); // Remove info entities from normal set.

            MaterialInfo infoMaterial = rpArchitectureMaterial.getMaterialValue();
            v.visualize(new MaterialVisualizationTask(info, infoMaterial));
        }

        MaterialInfo normalMaterial = rpStructureMaterial.getMaterialValue();
        v.visualize(new MaterialVisualizationTask(normal, normalMaterial));

        // Visualizations with appropriate colors.
        Collection<Visualizable> vizEntities = visualizations.get(problem.getKey());
        if (vizEntities != null && !vizEntities.isEmpty()) {
            Iterator<Visualizable> iter = vizEntities.iterator();
            while (iter.hasNext()) {
                v.visualize((iter.next()));
            }
        }
    }

    /**
     * Selects the structural elements that the framework passes to check.
     */
    public EntityFilterInterface getEntityFilter()
    {
        return rpStructureFilter.getFilter();
    }

    /**
     * Used by getNearByComponents to restrict the search to architectural components.
     */
    private EntityFilterInterface getArchitectureFilter()
    {
        return rpArchitectureFilter.getFilter();
    }

    /**
     * Holds one coverage result: total is the element's full area or height, exceed the uncovered
     * part, format the unit used to print exceed, and visualizations is null for vertical results.
     */
    private static class IssueInfo
    {
        private final double total;
        private final double exceed;
        private final UnitFormat format;
        private final ArrayList visualizations;

        private IssueInfo(double total, double exceed, UnitFormat format, ArrayList visualizations)
        {
            this.total = total;
            this.exceed = exceed;
            this.format = format;
            this.visualizations = visualizations;
        }

        public String getExceedString()
        {
            return format.format(exceed);
        }

        /**
         * Fraction left uncovered; for example, a total of 12 with an exceed of 3 gives 0.25.
         */
        private double getExceedPercent()
        {
            return exceed / total;
        }
    }

    /**
     * Colours a set of entities with one material's colour and transparency when the visualizer
     * runs the task.
     */
    private static class MaterialVisualizationTask extends VisualizationTask
    {
        private final Collection components;
        private final MaterialInfo material;

        private MaterialVisualizationTask(Collection components, MaterialInfo material)
        {
            this.components = components;
            this.material = material;
        }

        public void visualize(VisualizationInterface v)
        {
            Color3f color = new Color3f();
            material.getColor(color);
            v.setColors(components, color, material.transparency);
        }
    }
}
