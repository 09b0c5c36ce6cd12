/*
 * Finds, for each component accepted by the intersecting filter, the geometries that the
 * interference detector reports as intersecting it whose component, either the owner or its whole,
 * the intersected filter accepts, skipping the component itself and its own parts. Each pair that
 * isAccepted does not allow becomes one problem, classed as duplicate, inside by bounding box or
 * partial intersection. The problems are grouped in issueTypes by class, type strings and
 * formatted volume, and their volumes are summed per class and type. preCheck must run first to
 * create those maps; postCheck turns the groups into categories, and getReportParameters builds
 * the volume table from the sums.
 */
package com.renlerex.constraints.construction;

import com.renlerex.sae.cad.IntersectionInformation;
import com.renlerex.sae.cad.Java3dInterface;
import com.renlerex.sae.geometry.GEntity;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.greenox.Constraint;
import com.renlerex.sae.greenox.ConstraintParameter;
import com.renlerex.sae.greenox.DefaultTableParameterModel;
import com.renlerex.sae.greenox.FilterParameter;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.greenox.ProblemCategory;
import com.renlerex.sae.greenox.TableParameter;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.redox.IssueSeverity;
import com.renlerex.sae.renlerex.SDecomposes;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SElement;
import com.renlerex.sae.renlerex.construction.SSpatialElement;
import com.renlerex.saf.plugins.checkingplugin.rule.DefaultRule;
import com.renlerex.saf.plugins.filteringplugin.ClassAndPropertyFilter;
import com.renlerex.saf.plugins.modelsearchtreeplugin.ModelSearchTreePlugin;
import com.renlerex.saf.plugins.unitsettingplugin.PercentFormat;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;
import com.renlerex.saf.plugins.unitsettingplugin.VolumeFormat;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.Vector;

/**
 * Finds the components accepted by the intersecting filter that intersect components accepted by
 * the intersected filter. Each intersection is classified as a duplicate, a component inside
 * another or a partial intersection; intersections of the same kind, component types and volume
 * are grouped together.
 */
public class GeometricIntersectionConstraint extends DefaultRule
{
    static final long serialVersionUID = -1457300983651928134L;

    /**
     * How far, in millimetres, a bounding box may reach out of the other and still count as inside.
     */
    private static final double BOUNDING_BOX_TOLERANCE = 1.0;

    /**
     * The kinds of intersection, from the most to the least severe.
     */
    public enum IntersectionClass
    {
        /**
         * The declared order is used in postCheck as the sorter key of the parent categories, so
         * duplicates (0) list before inside (1) and partial intersections (2).
         */
        DUPLICATE, INSIDE, INTERSECTION;

        @Override
        public String toString()
        {
            // The localized name is read from the resource "IntersectionClass." plus the constant
            // name; it appears both in problem texts and in category names.
            return Constraint.getString(GeometricIntersectionConstraint.class, "IntersectionClass." + name());
        }
    }

    private final FilterParameter intersectingFilter = new FilterParameter(this, "intersectingFilter");
    private final FilterParameter intersectedFilter = new FilterParameter(this, "intersectedFilter");

    /**
     * The groups of equal intersections, and the intersection volume of each component class and
     * type, collected while checking.
     */
    private transient Map<String, IntersectingIssueType> issueTypes;
    private transient Map<String, double[]> intersectionVolumes;

    public GeometricIntersectionConstraint()
    {
        // Both filters start as a single class filter for SElement; the intersected one receives
        // cloneValue of the intersecting one.
        Vector<ClassAndPropertyFilter> elements = new Vector<ClassAndPropertyFilter>(1);
        elements.add(new ClassAndPropertyFilter());
        elements.get(0).setClazz(SElement.class);
        intersectingFilter.setValue(elements);
        intersectedFilter.setValue(intersectingFilter.cloneValue());
    }

    /**
     * True when the bounding box of the first entity lies within that of the second.
     */
    public static boolean isBoundingBoxInside(SEntity inside, SEntity outside)
    {
        Point insideLower = new Point();
        Point insideUpper = new Point();
        Point outsideLower = new Point();
        Point outsideUpper = new Point();
        ModelSearchTreePlugin.getInstance().getBounds(inside, insideLower, insideUpper);
        ModelSearchTreePlugin.getInstance().getBounds(outside, outsideLower, outsideUpper);
        // Every axis is tested with the tolerance: an inner lower x of 999.5 mm against an outer
        // lower x of 1000 mm still passes, since 999.5 >= 999.
        return insideLower.x >= outsideLower.x - BOUNDING_BOX_TOLERANCE
                && insideLower.y >= outsideLower.y - BOUNDING_BOX_TOLERANCE
                && insideLower.z >= outsideLower.z - BOUNDING_BOX_TOLERANCE
                && insideUpper.x <= outsideUpper.x + BOUNDING_BOX_TOLERANCE
                && insideUpper.y <= outsideUpper.y + BOUNDING_BOX_TOLERANCE
                && insideUpper.z <= outsideUpper.z + BOUNDING_BOX_TOLERANCE;
    }

    @Override
    protected Class<?> getCheckedClass()
    {
        return SEntity.class;
    }

    @Override
    public EntityFilterInterface getEntityFilter()
    {
        // The entities checked are exactly those that the intersecting filter accepts; the
        // intersected filter is applied inside check.
        return intersectingFilter.getFilter();
    }

    @Override
    public boolean isEvaluationPossible()
    {
        return getIrrelevantComment().length() == 0;
    }

    @Override
    public String getIrrelevantComment()
    {
        // Returns the first non-empty comment of the two filters, or empty when both are usable.
        String comment = ConstraintUtils.getCommonIrrelevantComment(intersectingFilter);
        return comment.length() > 0 ? comment : ConstraintUtils.getCommonIrrelevantComment(intersectedFilter);
    }

    /**
     * Whether an intersection of the two components is allowed and so not reported.
     */
    protected boolean isAccepted(SEntity intersecting, SEntity intersected)
    {
        // By default no pair is allowed; GeneralInterferenceConstraint overrides this with its
        // special cases.
        return false;
    }

    @Override
    public void preCheck()
    {
        // Fresh maps for each run; check and postCheck write and read them, and
        // getReportParameters returns null until they exist.
        issueTypes = new LinkedHashMap<String, IntersectingIssueType>();
        intersectionVolumes = new LinkedHashMap<String, double[]>();
    }

    @Override
    public void check(Entity entity)
    {
        SEntity intersecting = (SEntity) entity;
        final EntityFilterInterface filter = intersectedFilter.getFilter();
        Set<IntersectionInformation> infos = new HashSet<IntersectionInformation>();
        // The detector's filter keeps only geometries whose component the intersected filter
        // accepts; the found intersections are collected into infos.
        Java3dInterface.getInstance().getInterferenceDetector().getIntersections(intersecting, new EntityFilterInterface()
        {
            private static final long serialVersionUID = 1L;

            @Override
            public boolean accept(Entity geometry)
            {
                return getIntersectedComponent((GEntity) geometry, filter) != null;
            }
        }, infos);

        HashSet<IntersectedEntity> intersectedEntities = new HashSet<IntersectedEntity>();
        for (IntersectionInformation info : infos) {
            for (GEntity geometry : info.getIntersected(intersecting)) {
                SEntity component = getIntersectedComponent(geometry, filter);
                SEntity part = (SEntity) geometry.getParent();
                // The component itself and geometries belonging to any of its parts, at any depth,
                // are skipped. When the accepted component is the geometry's owner, no separate
                // part is recorded.
                if (component != null && component != intersecting && !isPartOf(part, intersecting)) {
                    intersectedEntities.add(component == part ? new IntersectedEntity(component, info)
                        : new IntersectedEntity(component, part, info));
                }
            }
        }
        for (IntersectedEntity intersected : intersectedEntities) {
            // The other side of the pair is the intersected parent entity when set, otherwise the
            // entity; isAccepted and addIntersection receive that same component.
            SEntity other = intersected.getIntersectedParentEntity() != null ? intersected.getIntersectedParentEntity()
                : intersected.getEntity();
            if (!isAccepted(intersecting, other)) {
                addIntersection(intersecting, other, intersected);
            }
        }
    }

    /**
     * The component of the geometry that the filter accepts: the owner of the geometry, or the
     * component it is a part of.
     */
    private static SEntity getIntersectedComponent(GEntity geometry, EntityFilterInterface filter)
    {
        // Geometry not owned by an SEntity is ignored.
        if (!(geometry.getParent() instanceof SEntity)) {
            return null;
        }
        SEntity part = (SEntity) geometry.getParent();
        if (filter.accept(part)) {
            return part;
        }
        SortedSet<SEntity> wholes = part.getRelated(SDecomposes.class, false, SEntity.class);
        // Only one level up is tried, and only the first whole in the sorted set.
        return !wholes.isEmpty() && filter.accept(wholes.first()) ? wholes.first() : null;
    }

    private static boolean isPartOf(SEntity part, SEntity whole)
    {
        // Integer.MAX_VALUE lets the SDecomposes search go through any number of levels.
        return part.getRelated(SDecomposes.class, false, SEntity.class, Integer.MAX_VALUE).contains(whole);
    }

    private void addIntersection(SEntity intersecting, SEntity other, IntersectedEntity intersected)
    {
        IntersectionInformation info = intersected.getIntersectionInformation();
        // Duplicate takes precedence; otherwise containment of either bounding box in the other
        // makes the pair INSIDE.
        IntersectionClass intersectionClass = info.isDuplicate() ? IntersectionClass.DUPLICATE
            : isBoundingBoxInside(intersecting, other) || isBoundingBoxInside(other, intersecting)
                ? IntersectionClass.INSIDE : IntersectionClass.INTERSECTION;
        // Negative volumes are clamped to 0, so they neither reduce sums nor sort ahead.
        double volume = Math.max(0.0, info.getVolume(IntersectionInformation.VOLUME_POLYHEDRON));

        // The lower id comes first, so both directions give the same problem and texts.
        SEntity first = intersecting.getId() < other.getId() ? intersecting : other;
        SEntity second = first == intersecting ? other : intersecting;
        String typeString = getTypeString(first) + " / " + getTypeString(second);
        VolumeFormat format = UnitSettingPlugin.getInstance().getVolumeFormat();
        Object[] args = { first.getDisplayName(), second.getDisplayName(), format.format(volume), intersectionClass };
        Problem problem = createProblem("intersection", Arrays.asList(first, second), getString("intersectionName", args),
            getString("intersectionDesc", args),
            intersectionClass == IntersectionClass.DUPLICATE ? IssueSeverity.MAJOR : IssueSeverity.NORMAL);
        // The negated volume sorts larger intersections first.
        problem.setSorterKey(Double.valueOf(-volume));
        // When the pair is reported against a parent entity, the intersected entity is attached to
        // the problem as well.
        if (other != intersected.getEntity()) {
            problem.addEntity(intersected.getEntity());
        }

        // A pair met from both of its components, or through several parts, is grouped once.
        for (IntersectingIssueType issueType : issueTypes.values()) {
            if (issueType.getIssues().contains(problem)) {
                return;
            }
        }
        // Using the formatted volume in the key groups intersections whose volumes format to the
        // same text.
        String key = intersectionClass + ";" + typeString + ";" + format.format(volume);
        IntersectingIssueType issueType = issueTypes.get(key);
        if (issueType == null) {
            issueTypes.put(key, new IntersectingIssueType(problem, intersectionClass, key, typeString, volume));
        } else {
            issueType.addIssue(problem);
        }
        // The volume is added once for each of the two components, so a pair of the same class and
        // type adds it twice to one key; two walls of one type meeting in 0.2 m³ add 0.4 m³.
        addIntersectionVolume(first, volume);
        addIntersectionVolume(second, volume);
    }

    private static String getTypeString(SEntity entity)
    {
        return SEntity.getLocalizedClassName(entity.getClass()) + " " + entity.getType(true);
    }

    private void addIntersectionVolume(SEntity entity, double volume)
    {
        String key = SEntity.getLocalizedClassName(entity.getClass()) + ";" + entity.getType(true);
        double[] sum = intersectionVolumes.get(key);
        if (sum == null) {
            intersectionVolumes.put(key, new double[] { volume });
        } else {
            sum[0] += volume;
        }
    }

    /**
     * One category for each kind of intersection, and below it one for each group of equal
     * intersections.
     */
    @Override
    public void postCheck()
    {
        VolumeFormat format = UnitSettingPlugin.getInstance().getVolumeFormat();
        for (IntersectingIssueType issueType : issueTypes.values()) {
            IntersectionClass intersectionClass = issueType.getIntersectionClass();
            // One parent category per intersection class, named by its localized text and sorted
            // by ordinal; below it, one subcategory per group key.
            ProblemCategory parent = getCategory(intersectionClass.name());
            parent.setName(intersectionClass.toString());
            parent.setSorterKey(Integer.valueOf(intersectionClass.ordinal()));
            ProblemCategory category = getSubCategory(issueType.key, parent);
            Object[] args = { issueType.getTypeString(), Integer.valueOf(issueType.getIssues().size()),
                format.format(issueType.getSingleVolume()), format.format(issueType.getTotalVolume()) };
            String name = getString("issueTypeCat", args);
            category.setName(issueType.isInMultipleStorey() ? name + getString("multipleStoreys") : name);
            // The negated total volume lists the groups with the largest total first.
            category.setSorterKey(Double.valueOf(-issueType.getTotalVolume()));
            for (Object problem : issueType.getIssues()) {
                category.addIssue((Problem) problem);
            }
        }
    }

    /**
     * For each class and type of intersecting components: the volume of all the checked
     * components, the volume of their intersections and its share.
     */
    @Override
    protected ConstraintParameter[] getReportParameters()
    {
        if (intersectionVolumes == null) {
            return null;
        }
        EntityFilterInterface intersectingComponents = intersectingFilter.getFilter();
        EntityFilterInterface intersectedComponents = intersectedFilter.getFilter();
        Map<String, double[]> componentVolumes = new LinkedHashMap<String, double[]>();
        // Sums the volume of every model entity whose class and type has intersections and that
        // either filter accepts; entities that are neither elements nor spatial elements add 0.
        for (Enumeration<SEntity> entities = getTargetModel().getEntities(SEntity.class); entities.hasMoreElements();) {
            SEntity entity = entities.nextElement();
            String key = SEntity.getLocalizedClassName(entity.getClass()) + ";" + entity.getType(true);
            if (intersectionVolumes.containsKey(key)
                    && (intersectingComponents.accept(entity) || intersectedComponents.accept(entity))) {
                double[] sum = componentVolumes.get(key);
                if (sum == null) {
                    componentVolumes.put(key, sum = new double[1]);
                }
                sum[0] += entity instanceof SElement ? ((SElement) entity).volume.getDoubleValue()
                    : entity instanceof SSpatialElement ? ((SSpatialElement) entity).volume.getDoubleValue() : 0.0;
            }
        }
        Object[][] data = new Object[intersectionVolumes.size()][];
        int row = 0;
        for (Map.Entry<String, double[]> entry : intersectionVolumes.entrySet()) {
            // The split limit of 2 keeps a type containing ";" in one piece.
            String[] classAndType = entry.getKey().split(";", 2);
            double[] total = componentVolumes.get(entry.getKey());
            double componentVolume = total != null ? total[0] : 0.0;
            double intersectionVolume = entry.getValue()[0];
            data[row++] = new Object[] { classAndType[0], classAndType[1], Double.valueOf(componentVolume),
                Double.valueOf(intersectionVolume),
                Double.valueOf(componentVolume > 0 ? intersectionVolume / componentVolume : 0.0) };
        }
        TableParameter report = new TableParameter(this, "reportTable",
            new String[] { "Component", "IntTypes", "TotCompVol", "IntVol", "Perc" });
        // The table is built anew on every call; it is removed again from the rule's control
        // parameters right after construction.
        removeControlParameter(report);
        DefaultTableParameterModel model = report.getTableModel();
        model.setDataVector(data, report.getColumnNames());
        // The two volume columns and the share column get unit formats; the class and type columns
        // stay as plain strings.
        model.setColumnClass(2, VolumeFormat.class);
        model.setColumnClass(3, VolumeFormat.class);
        model.setColumnClass(4, PercentFormat.class);
        return new ConstraintParameter[] { report };
    }
}
