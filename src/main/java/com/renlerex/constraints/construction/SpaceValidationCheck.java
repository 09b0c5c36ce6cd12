package com.renlerex.constraints.construction;

import com.renlerex.sae.cad.IntersectionInformation;
import com.renlerex.sae.cad.Java3dInterface;
import com.renlerex.sae.geometry.CSGSolid;
import com.renlerex.sae.geometry.Cuts;
import com.renlerex.sae.geometry.Extrusion;
import com.renlerex.sae.geometry.GEntity;
import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.GeomUtils2D;
import com.renlerex.sae.geometry.MappedGeometry;
import com.renlerex.sae.geometry.MaterialInfo;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.RotatingCalipers;
import com.renlerex.sae.greenox.AreaMeasureParameter;
import com.renlerex.sae.greenox.BooleanParameter;
import com.renlerex.sae.greenox.ConstraintParameter;
import com.renlerex.sae.greenox.ConstraintParameterSettingPanel;
import com.renlerex.sae.greenox.ConstraintSettingsPanel;
import com.renlerex.sae.greenox.DecisionState;
import com.renlerex.sae.greenox.EnumerationParameter;
import com.renlerex.sae.greenox.FilterParameter;
import com.renlerex.sae.greenox.LengthMeasureParameter;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.greenox.ProblemCategory;
import com.renlerex.sae.greenox.TableParameter;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.redox.IssueSeverity;
import com.renlerex.sae.redox.Item;
import com.renlerex.sae.redox.Model;
import com.renlerex.sae.renlerex.SDecomposes;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.SFills;
import com.renlerex.sae.renlerex.SPartiallyVoids;
import com.renlerex.sae.renlerex.SVoids;
import com.renlerex.sae.renlerex.construction.SBuilding;
import com.renlerex.sae.renlerex.construction.SBuildingStorey;
import com.renlerex.sae.renlerex.construction.SColumn;
import com.renlerex.sae.renlerex.construction.SCovering;
import com.renlerex.sae.renlerex.construction.SCurtainWall;
import com.renlerex.sae.renlerex.construction.SDoor;
import com.renlerex.sae.renlerex.construction.SElement;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SObject;
import com.renlerex.sae.renlerex.construction.SOpening;
import com.renlerex.sae.renlerex.construction.SProduct;
import com.renlerex.sae.renlerex.construction.SRailing;
import com.renlerex.sae.renlerex.construction.SRoof;
import com.renlerex.sae.renlerex.construction.SSlab;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.sae.renlerex.construction.SWindow;
import com.renlerex.sae.renlerex.construction.util.QtoUtils;
import com.renlerex.sae.ui.ParameterChangedEvent;
import com.renlerex.sae.ui.ParameterChangedListener;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.PerspectiveStatus;
import com.renlerex.saf.plugins.checkingplugin.rule.DefaultRule;
import com.renlerex.saf.plugins.componentviewerplugin.ui.IdentificationType;
import com.renlerex.saf.plugins.filteringplugin.ClassAndPropertyFilter;
import com.renlerex.saf.plugins.filteringplugin.Operators;
import com.renlerex.saf.plugins.filteringplugin.properties.IdentificationPropertyReference;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.TriangleIterator;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.modelsearchtreeplugin.ModelSearchTreePlugin;
import com.renlerex.saf.plugins.unitsettingplugin.AreaFormat;
import com.renlerex.saf.plugins.unitsettingplugin.AreaUnitType;
import com.renlerex.saf.plugins.unitsettingplugin.LengthFormat;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationInterface;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationTask;
import com.renlerex.saf.plugins.visualizationplugin.VisualizerInterface;
import com.renlerex.saf.plugins.visualizationplugin.entities.PolygonEntity;
import com.renlerex.saf.plugins.visualizationplugin.entities.TextEntity;
import com.renlerex.saf.plugins.visualizationplugin.tasks.TransparentVisualizationTask;
import com.renlerex.saf.plugins.visualizationplugin.tasks.VisualizationEntityTask;
import com.renlerex.sai.pmi.IComponent;

import java.awt.Component;
import java.awt.Font;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

import javax.media.j3d.BoundingBox;
import javax.media.j3d.Transform3D;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Point4d;
import javax.vecmath.Point4i;
import javax.vecmath.Vector3d;

/**
 * 2D space validation check.
 */
public class SpaceValidationCheck extends DefaultRule implements ParameterChangedListener
{
    private static final long serialVersionUID = -5630271471803129745L;

    // XY-plane - XY-plane.
    protected static final double PLANE_TOLERANCE = 0.001;

    // XY-plane - Z-axis.
    private static final double Z_EPSILON = 0.01;

    /**
     * Covered-ratio bands used by checkVerticalCovering. A ratio of at least 0.98 raises nothing,
     * a ratio below 0.01 is TOTALLY uncovered, up to 0.15 is PARTIALLY, and anything else is
     * NOT_TOTALLY. For a floor of 20, a covered area of 0.1 gives 0.005 (TOTALLY), 2 gives 0.1
     * (PARTIALLY), 10 gives 0.5 (NOT_TOTALLY) and 19.7 gives 0.985 (no problem).
     */
    private static final double AREA_PERCENT_DOESNT_MEET = 0.01; // 1%
    private static final double AREA_PERCENT_MEETS_PARTLY = 0.15; // 15%
    private static final double AREA_PERCENT_MEETS = 0.98; // 98%

    /**
     * Values of the cpCategorisation enumeration. postCheck compares the selected item's string
     * with BY_SPACE, and the list renderer in initUiComponents swaps both values for localized
     * labels.
     */
    private static final String BY_SPACE = "BY_SPACE";
    private static final String BY_PROBLEM = "BY_PROBLEM";

    // Filter that defines the intersecting components. It is used to search near components.
    private FilterParameter intersectionComps = new FilterParameter(this, "intersectionComps");

    // XY tolerance between a space and other components.
    private LengthMeasureParameter cpTolerance = new LengthMeasureParameter(this, "tolerance");

    // Minimum allowed length of a continuous boundary that isn't covered by components.
    private LengthMeasureParameter cpSegmentLength = new LengthMeasureParameter(this, "segmentLength");

    // Whether to visualize uncovered boundaries with arrows.
    private BooleanParameter cpUseVisualizationArrows = new BooleanParameter(this, "useVisualizationArrows");

    // Whether to check top surface.
    private BooleanParameter cpCheckTopSurface = new BooleanParameter(this, "checkTopSurface");

    // Whether to check bottom surface.
    private BooleanParameter cpCheckBottomSurface = new BooleanParameter(this, "checkBottomSurface");

    // Required height of space.
    private LengthMeasureParameter cpRequiredHeight = new LengthMeasureParameter(this, "requiredHeight");

    // Maximum allowed free space area.
    private AreaMeasureParameter cpMaximumAllowedFreeSpace = new AreaMeasureParameter(this,
        "maximumAllowedFreeSpace");

    // How to group the problems.
    private EnumerationParameter cpCategorisation = null;

    // Whether to create a issue for unallocated areas.
    private BooleanParameter cpCheckUnallocatedArea = new BooleanParameter(this, "checkUnallocatedArea");

    // Map which contains the results found in the pre-check phase (space -> problems found about the space).
    private transient HashMap<SSpace, SpaceProblems> spaceProblems = null;
    /**
     * Keys are the issue keys given to createProblem: an Integer space id when grouping by space,
     * otherwise the string from SpaceProblem.getProblemKey. Each value is a Collection of
     * SpaceProblem. The map is serialized, pruned in writeObject, and read by visualize to find
     * what to draw for an issue.
     */
    private HashMap issueProblemMap = null; // Map of valid issues (issue->problem or problem collection).

    // Columns
    private static final int COMPONENTTYPECOLUMN = 0;

    /**
     * Effective switches computed in preCheck from the user's options and from whether the model
     * has slabs (bottom) or slabs or roofs (top); check reads them for every space.
     */
    private transient boolean checkTopSurfaces = true;
    private transient boolean checkBottomSurfaces = true;

    // Classes that may bound the space horizontally.
    private static final Class[] HORIZONTAL_BOUNDING_CLASSES = { SWall.class, SCurtainWall.class, SOpening.class,
        SColumn.class, SSpace.class, SRailing.class };

    // Classes that are searched for the top and bottom surface covering check.
    private static final Class[] NEAR_CLASSES = { SRoof.class, SSlab.class, SSpace.class, SCovering.class };

    // Filter used in search. set() must be called with the space before use.
    static final HorizontallyBoundingFilter HORIZONTALLY_BOUNDING_FILTER = new HorizontallyBoundingFilter();

    // The filter for finding near objects.
    private static final EntityFilterInterface NEAR_FILTER = ConstraintUtils.getClassFilter(NEAR_CLASSES);

    // A localized string listing the horizontally bounding classes.
    static String horizontalClassNames;

    /**
     * Thresholds for checkHorizontalIntersections. The XY area limit is rounded by the area unit
     * before comparison, the vertical overlap must exceed 5, and two same-footprint spaces whose
     * bottoms differ by less than 500 count as duplicates. The 500 value is also the floor of the
     * XY search tolerance max(500, 2 × tolerance) used in check and checkHorizontalCovering.
     */
    private static final double MINIMUM_HORIZONTAL_INTERSECTION_AREA = 0.01; // m^2.
    private static final double MINIMUM_VERTICAL_INTERSECTION_HEIGHT = 5.0; // 5 mm.
    private static final double MAXIMUM_DUPLICATE_SPACE_ELEVATION_DIFF = 500.0; // 50 cm.

    /**
     * Space filter used by the entity filter for the constraint.
     */
    private static final EntityFilterInterface SPACE_FILTER = new EntityFilterInterface()
    {
        private static final long serialVersionUID = 1L;

        // Space groups are rejected, so only individual spaces reach check.
        public boolean accept(Entity entity)
        {
            return entity instanceof SSpace && !((SSpace) entity).isSpaceGroup();
        }
    };

    /**
     * Default constructor.
     */
    public SpaceValidationCheck()
    {
        super();

        // Only SSpace entities are evaluated; getEntityFilter narrows this further to spaces that
        // are not space groups.
        setEntityClass(SSpace.class);

        // Built here rather than at its declaration; readObject rebuilds it with the same two
        // values when an older stream lacks the field.
        cpCategorisation = new EnumerationParameter(this, "categorization", new Object[] { BY_SPACE, BY_PROBLEM });
        // Default intersecting-component filter; preCheck takes its compiled filter, and check
        // uses it to pick the components tested for XY intersections.
        intersectionComps.setValue(getFilterForIntersectionComponents());
    }

    /**
     * Includes walls, curtain walls, columns, spaces, slabs and roofs, and appends an exclusion of
     * space groups so that grouping spaces are not treated as intersecting components.
     */
    private Vector<ClassAndPropertyFilter> getFilterForIntersectionComponents()
    {
        Vector<ClassAndPropertyFilter> mainFilter = new Vector<ClassAndPropertyFilter>(6);

        mainFilter.add(createFilterWithClass(SWall.class));
        mainFilter.add(createFilterWithClass(SCurtainWall.class));
        mainFilter.add(createFilterWithClass(SColumn.class));
        mainFilter.add(createFilterWithClass(SSpace.class));
        mainFilter.add(createFilterWithClass(SSlab.class));
        mainFilter.add(createFilterWithClass(SRoof.class));
        mainFilter.add(createExcludeSpaceGroupsFilter());

        return mainFilter;
    }

    /**
     * Builds an exclude entry that matches any SSpace whose space-group identification is defined.
     * Both the default filter and the migration in initializeIntersectionComponentsFilter use this
     * entry.
     */
    ClassAndPropertyFilter createExcludeSpaceGroupsFilter()
    {
        ClassAndPropertyFilter excludeSpaceGroups = new ClassAndPropertyFilter();
        excludeSpaceGroups.setFilterState(ClassAndPropertyFilter.FilterState.exclude);
        excludeSpaceGroups.setClazz(SSpace.class);
        excludeSpaceGroups.setPropertyReference(new IdentificationPropertyReference(
            IdentificationType.SPACE_GROUP_TYPE));
        excludeSpaceGroups.setOperator(Operators.IS_DEFINED);
        return excludeSpaceGroups;
    }

    /**
     * Builds an include entry that matches by class only; the property reference, operator and
     * target value are all left null.
     */
    private ClassAndPropertyFilter createFilterWithClass(Class<? extends Entity> clazz)
    {
        ClassAndPropertyFilter filter = new ClassAndPropertyFilter();

        filter.setClazz(clazz);
        filter.setPropertyReference(null);
        filter.setOperator(null);
        filter.setTargetValue(null);
        return filter;
    }

    /**
     * Migration helper for filters converted from the old table parameter. It inserts the
     * space-group exclusion directly after the first included SSpace entry and stores the list
     * back, then stops so the inserted entry is not revisited. If no such entry exists, the
     * parameter stays unchanged.
     */
    private void initializeIntersectionComponentsFilter(FilterParameter fp)
    {
        Vector<ClassAndPropertyFilter> filters = new Vector<ClassAndPropertyFilter>(7); // 1 extra as we
        // add a filter
        fp.getFilters(filters);
        for (int i = 0; i < filters.size(); i++)
        {
            ClassAndPropertyFilter cpf = filters.get(i);
            if (cpf.getFilterState() == ClassAndPropertyFilter.FilterState.include
                && cpf.getClazz() == SSpace.class)
            {
                ClassAndPropertyFilter excludeSpaceGroups = createExcludeSpaceGroupsFilter();
                // Add exclusion filter for space groups right after the filter that
                // checks if the class and its companions should be included.
                filters.add(i + 1, excludeSpaceGroups);
                fp.setValue(filters);
                break;
            }
        }
    }

    /**
     * The checking framework passes only entities accepted here to check, which means only spaces
     * that are not space groups.
     */
    public EntityFilterInterface getEntityFilter()
    {
        return SPACE_FILTER;
    }

    protected Class<? extends Entity> getCheckedClass()
    {
        return SEntity.class;
    }

    /**
     * Prunes stale data before default serialization writes the non-transient fields. In every
     * Collection value of issueProblemMap, it drops deleted info components from each problem and
     * drops problems whose space is deleted. It also drops keys that are deleted Items and removes
     * deleted storeys from storeyToStoreyAreaMap. The live maps change in place, so the pruning
     * also holds after saving.
     */
    private void writeObject(ObjectOutputStream s) throws IOException
    {
        // Remove deleted entities and components from the problem map.
        if (issueProblemMap != null)
        {
            Set keys = issueProblemMap.keySet();
            Iterator iter1 = keys.iterator();
            while (iter1.hasNext())
            {
                Object key = iter1.next();
                Object element = issueProblemMap.get(key);
                if (element instanceof Collection)
                {
                    Collection probs = (Collection) element;
                    Iterator iter2 = probs.iterator();
                    while (iter2.hasNext())
                    {
                        SpaceProblem spaceProblem = (SpaceProblem) iter2.next();
                        Collection infoComponents = spaceProblem.getInfoComponents();
                        Iterator iter3 = infoComponents.iterator();
                        while (iter3.hasNext())
                        {
                            Item info = (Item) iter3.next();
                            if (info.isDeleted())
                                iter3.remove();
                        }

                        if (spaceProblem.space.isDeleted())
                            iter2.remove();
                    }
                }

                if (key instanceof Item)
                {
                    Item item = (Item) key;
                    if (item.isDeleted())
                        iter1.remove();
                }
            }
        }

        if (storeyToStoreyAreaMap != null)
        {
            Iterator iterator = storeyToStoreyAreaMap.keySet().iterator();
            while (iterator.hasNext())
            {
                Entity storey = (Entity) iterator.next();
                if (storey.isDeleted())
                    iterator.remove();
            }
        }

        s.defaultWriteObject();
    }

    /**
     * Reads each field by name through GetField so that streams written with older field sets
     * still load. Missing parameters are replaced by fresh defaults, and old result maps are
     * converted to the current form.
     */
    private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException
    {
        ObjectInputStream.GetField gf = ois.readFields();
        intersectionComps = (FilterParameter) gf.get("intersectionComps", null);

        // For backward compatibility.
        if (intersectionComps == null)
        {
            intersectionComps = new FilterParameter(this, "intersectionComps");
            if (gf.getObjectStreamClass().getField("cpIntersectionComponents") != null)
            {
                TableParameter cpIntersectionComponentsOld = (TableParameter) gf.get("cpIntersectionComponents",
                    null);
                intersectionComps.convertFilterValue(null, null, cpIntersectionComponentsOld, 0, -1, -1);
                removeControlParameter(cpIntersectionComponentsOld);
                initializeIntersectionComponentsFilter(intersectionComps);
            }
        }

        cpTolerance = (LengthMeasureParameter) gf.get("cpTolerance", null);
        cpSegmentLength = (LengthMeasureParameter) gf.get("cpSegmentLength", null);
        cpUseVisualizationArrows = (BooleanParameter) gf.get("cpUseVisualizationArrows", null);
        cpCheckTopSurface = (BooleanParameter) gf.get("cpCheckTopSurface", null);
        cpCheckBottomSurface = (BooleanParameter) gf.get("cpCheckBottomSurface", null);
        // Streams without the bottom-surface option get a new parameter with its default value;
        // the unallocated-area option below is handled the same way.
        if (cpCheckBottomSurface == null)
        {
            cpCheckBottomSurface = new BooleanParameter(this, "checkBottomSurface");
        }
        cpCheckUnallocatedArea = (BooleanParameter) gf.get("cpCheckUnallocatedArea", null);
        if (cpCheckUnallocatedArea == null)
            cpCheckUnallocatedArea = new BooleanParameter(this, "checkUnallocatedArea");
        cpRequiredHeight = (LengthMeasureParameter) gf.get("cpRequiredHeight", null);

        ObjectStreamClass osc = gf.getObjectStreamClass();

        // ObjectStreamClass.getField tells whether the stream holds the field at all. Without it,
        // a fresh parameter offering BY_SPACE and BY_PROBLEM is created.
        if (osc.getField("cpCategorisation") != null)
            cpCategorisation = (EnumerationParameter) gf.get("cpCategorisation", null);
        else
            cpCategorisation = new EnumerationParameter(this, "categorization", new Object[] { BY_SPACE,
                BY_PROBLEM, });

        if (osc.getField("cpMaximumAllowedFreeSpace") != null)
            cpMaximumAllowedFreeSpace = (AreaMeasureParameter) gf.get("cpMaximumAllowedFreeSpace", null);
        else
            cpMaximumAllowedFreeSpace = new AreaMeasureParameter(this, "maximumAllowedFreeSpace");

        if (osc.getField("storeyToStoreyAreaMap") != null)
            storeyToStoreyAreaMap = (HashMap) gf.get("storeyToStoreyAreaMap", null);

        // When only the older spaceProblems map (space -> SpaceProblems) is present, each entry
        // becomes key -> problem collection. Every problem also receives its space reference from
        // the enclosing SpaceProblems.
        if (osc.getField("issueProblemMap") != null)
            issueProblemMap = (HashMap) gf.get("issueProblemMap", null);
        else if (osc.getField("spaceProblems") != null)
        {
            HashMap oldResults = (HashMap) gf.get("spaceProblems", null);
            if (oldResults != null)
            {
                issueProblemMap = new HashMap(oldResults.size());
                Iterator iter1 = oldResults.keySet().iterator();
                while (iter1.hasNext())
                {
                    Object key = iter1.next();
                    SpaceProblems spaceProblems = (SpaceProblems) oldResults.get(key);
                    if (spaceProblems != null)
                    {
                        Collection probs = spaceProblems.getProblems();
                        Iterator iter2 = probs.iterator();
                        while (iter2.hasNext())
                        {
                            SpaceProblem spaceProb = (SpaceProblem) iter2.next();
                            spaceProb.space = spaceProblems.space;
                        }
                        issueProblemMap.put(key, spaceProblems.getProblems());
                    }
                }
            }
        }

        // SpaceProblem.rule is transient, so every restored problem needs the rule reattached
        // before getName or getDescription can look up strings.
        if (issueProblemMap != null)
            setRuleToProblems(issueProblemMap.values());
    }

    @Override
    public ConstraintParameter[] getControlParameters()
    {
        ConstraintParameter[] params = new ConstraintParameter[] { cpTolerance, cpSegmentLength,
            cpRequiredHeight, cpCheckTopSurface, cpCheckBottomSurface, intersectionComps,
            cpCheckUnallocatedArea, cpMaximumAllowedFreeSpace, cpCategorisation, cpUseVisualizationArrows, };
        return params;
    }

    /**
     * Every element must be a Collection of SpaceProblem, as the values of issueProblemMap are;
     * any other element causes a ClassCastException.
     */
    private void setRuleToProblems(Collection problemsCollection)
    {
        for (Iterator iterator = problemsCollection.iterator(); iterator.hasNext();)
        {
            Collection problems = (Collection) iterator.next();
            for (Iterator iterator2 = problems.iterator(); iterator2.hasNext();)
            {
                SpaceProblem problem = (SpaceProblem) iterator2.next();
                problem.setRule(this);
            }
        }

    }

    /**
     * The renderer replaces the raw enumeration constants with localized labels. The listener
     * tracks the unallocated-area checkbox so the maximum free space field can follow it, and
     * updateUi applies the current state once.
     */
    protected void initUiComponents()
    {
        cpCategorisation.setRenderer(new DefaultListCellRenderer()
        {
            private static final long serialVersionUID = 1L;

            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                boolean cellHasFocus)
            {
                if (value.equals(BY_SPACE))
                    value = getString("bySpace");
                else if (value.equals(BY_PROBLEM))
                    value = getString("byProblem");
                return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            }
        });

        cpCheckUnallocatedArea.getSettingParameterPanel().addConstraintParameterChangedListener(this);
        updateUi();
    }

    /**
     * Events come from setting panels; only a change of the unallocated-area parameter requires a
     * UI update.
     */
    public void parameterChanged(ParameterChangedEvent e)
    {
        ConstraintParameter cp = (((ConstraintParameterSettingPanel) e.getSource()).getParameter());

        if (cp == cpCheckUnallocatedArea)
        {
            updateUi();
        }
    }

    protected ConstraintSettingsPanel createSettingsPanel()
    {
        ConstraintSettingsPanel pan = super.createSettingsPanel();
        updateUi();
        return pan;
    }

    /**
     * The maximum free space setting matters only when unallocated areas are checked, so its panel
     * is enabled exactly when that box is ticked.
     */
    private void updateUi()
    {
        boolean status = false;
        if (cpCheckUnallocatedArea.getBooleanValue())
        {
            status = true;
        }
        // Modify the corresponding control parameter.
        cpMaximumAllowedFreeSpace.getSettingParameterPanel().setEnabled(status);
    }

    /**
     * Evaluation needs at least one space in the target model; otherwise the rule is irrelevant,
     * and getIrrelevantComment supplies the reason.
     */
    public boolean isEvaluationPossible()
    {
        Model model = getTargetModel();
        int number = model.getComponentCount(SSpace.class, true);
        if (number == 0)
        {
            return false;
        }
        return true;
    }

    public String getIrrelevantComment()
    {
        return ConstraintUtils.getCommonIrrelevantComment(new Class[] { SSpace.class });
    }

    /**
     * Cache of SEntity -> ComponentDescriptor shared by the vertical covering helpers during one
     * run; it is emptied at the start of preCheck and again in postCheck.
     */
    private transient HashMap fpDescriptors = null;
    /**
     * Maps each storey to its StoreyArea. check fills it, createMissingSpacesIssues keeps only
     * storeys with holes, and it is serialized so that hole issues can be drawn again later.
     */
    private HashMap storeyToStoreyAreaMap = null;
    /**
     * Snapshot of the intersection filter taken in preCheck, used by check, and released in
     * postCheck.
     */
    private transient EntityFilterInterface intersectionFilter = null;

    // Shared segments of the visualization arrow.
    private static final Point[][] arrowSegments;

    /**
     * Builds the localized list of bounding class names once. It also allocates the three reusable
     * two-point segments (the shaft and two head lines) that visualizeArrow fills in.
     */
    static
    {
        Collection list = new ArrayList(HORIZONTAL_BOUNDING_CLASSES.length);
        for (int i = 0; i < HORIZONTAL_BOUNDING_CLASSES.length; i++)
        {
            list.add(SEntity.getLocalizedClassName(HORIZONTAL_BOUNDING_CLASSES[i]));
        }
        horizontalClassNames = ConstraintUtils.collectionToString(list, false);

        arrowSegments = new Point[][] { { new Point(), new Point() }, { new Point(), new Point() },
            { new Point(), new Point() } };
    }

    /**
     * Runs once before check is called for the spaces. Example: with both surface checks requested
     * but no slabs and no roofs in the model, one MINOR issue is created. With roofs only, bottom
     * checking is off because it needs slabs, but top checking stays on, so no issue is created.
     */
    public void preCheck()
    {
        if (fpDescriptors == null)
        {
            fpDescriptors = new HashMap(200);
        }
        else
        {
            fpDescriptors.clear();
        }

        Model model = getTargetModel();
        int slabNumber = model.getComponentCount(SSlab.class, true);
        int roofNumber = model.getComponentCount(SRoof.class, true);

        checkBottomSurfaces = cpCheckBottomSurface.getBooleanValue() && (slabNumber > 0);
        checkTopSurfaces = cpCheckTopSurface.getBooleanValue() && ((roofNumber > 0) || (slabNumber > 0));

        if ((cpCheckBottomSurface.getBooleanValue() || cpCheckTopSurface.getBooleanValue())
            && !(checkBottomSurfaces || checkTopSurfaces))
        {
            createMissingSlabOrRoofIssue();
        }

        // Fresh result maps for each run: check fills spaceProblems and storeyToStoreyAreaMap, and
        // postCheck fills issueProblemMap.
        storeyToStoreyAreaMap = new HashMap();
        spaceProblems = new HashMap();
        issueProblemMap = new HashMap();

        intersectionFilter = intersectionComps.getFilter();
    }

    /**
     * Called for each accepted space after preCheck. The checks run in a fixed order and all add
     * to one SpaceProblems; only a space with at least one problem is kept for postCheck.
     */
    public void check(Entity entity)
    {
        SSpace space = (SSpace) entity;

        // Spaces contained in a building storey are merged into that storey's StoreyArea, which
        // createMissingSpacesIssues later scans for holes. A negative maximum free space disables
        // this step.
        if (cpCheckUnallocatedArea.getBooleanValue() && cpMaximumAllowedFreeSpace.getDoubleValue() >= 0)
        {
            SProduct container = space.getContainer();
            if (container instanceof SBuildingStorey)
            {
                StoreyArea storeyArea = (StoreyArea) storeyToStoreyAreaMap.get(container);
                if (storeyArea == null)
                {
                    storeyArea = new StoreyArea(container.getDisplayName());
                    storeyToStoreyAreaMap.put(container, storeyArea);
                }

                storeyArea.addSpace(space);
            }
        }

        // The XY search tolerance is max(500, 2 × tolerance): a tolerance of 100 still searches
        // 500 around the space, while a tolerance of 400 searches 800. No extra Z tolerance is
        // used.
        Collection nearComponents = getNearComponents(space, intersectionFilter, Math.max(
            MAXIMUM_DUPLICATE_SPACE_ELEVATION_DIFF, (cpTolerance.getDoubleValue() * 2)), 0.0);

        SpaceProblems problems = new SpaceProblems(space, this);

        checkTooLowSpace(space, problems);

        checkHorizontalCovering(space, problems);
        checkHorizontalIntersections(space, nearComponents, problems);
        if (checkTopSurfaces)
            checkVerticalCovering(space, problems, true);

        if (checkBottomSurfaces)
            checkVerticalCovering(space, problems, false);

        if (!problems.isEmpty())
        {
            spaceProblems.put(space, problems);
        }
    }

    /**
     * Turns the collected problems into issues unless the thread was interrupted, in which case no
     * issues are made. In both cases the per-run map and filter are released at the end.
     */
    public void postCheck()
    {
        if (fpDescriptors != null)
        {
            fpDescriptors.clear();
        }

        if (!Thread.currentThread().isInterrupted())
        {
            Set infoSet = new TreeSet();
            Set entitySet = new TreeSet();

            boolean categorizeBySpace = cpCategorisation.getEnumValue().getSelectedItem().toString().equals(
                BY_SPACE);

            // In BY_SPACE mode, a space already marked issueCreated is skipped. categorize marks
            // the partner spaces of a duplicate, so a duplicate pair yields one issue, for
            // whichever space the HashMap iteration reaches first.
            for (Iterator<SpaceProblems> iter1 = spaceProblems.values().iterator(); iter1.hasNext();)
            {
                SpaceProblems currentProblems = iter1.next();

                // Possibly already covered invalid area space.
                if (categorizeBySpace && currentProblems.issueCreated)
                    continue;

                // The two sets are reused from space to space and emptied before each one, because
                // categorize accumulates into them.
                infoSet.clear();
                entitySet.clear();
                categorize(currentProblems, infoSet, entitySet, categorizeBySpace);
            }

            // Missing-space issues come after the per-space ones and depend on the same condition
            // that guarded the accumulation in check.
            if (cpCheckUnallocatedArea.getBooleanValue() && cpMaximumAllowedFreeSpace.getDoubleValue() >= 0)
                createMissingSpacesIssues();
        }
        spaceProblems = null;
        intersectionFilter = null;
    }

    /**
     * Joins entity ids, each followed by ';', in the collection's iteration order; ids 12 and 40
     * give "12;40;". This makes each hole issue key depend on the walls and columns around the
     * hole.
     */
    private StringBuffer createKeyFromCollection(Collection elements)
    {
        StringBuffer buffer = new StringBuffer();
        Iterator iterator = elements.iterator();
        while (iterator.hasNext())
        {
            Entity element = (Entity) iterator.next();
            buffer.append(element.getId());
            buffer.append(';');
        }
        return buffer;
    }

    /**
     * For each storey collected in check, finds holes at least maxHole in size and creates one
     * issue per hole under a per-storey subcategory. Keys have the form "HOLE_IN_STOREY;<storey
     * id>;<hole number>;<ids>;<area>", and visualize splits them on ';' to find the storey and
     * hole again. On interruption, progress ends and the checked state is reset.
     */
    private void createMissingSpacesIssues()
    {
        AreaFormat af = UnitSettingPlugin.getInstance().getAreaFormat();
        double maxHole = cpMaximumAllowedFreeSpace.getDoubleValue();

        Point3d lower = new Point3d();
        Point3d upper = new Point3d();
        HashSet surroundings = new HashSet();
        BoundingBox bb = new BoundingBox();

        int progress = 0;
        String progressName = getString("findingEmptyAreas");
        PerspectiveStatus status = Application.getApplication().getStatus();
        status.startProgress(progressName, storeyToStoreyAreaMap.size());
        try
        {
            for (Iterator iter1 = storeyToStoreyAreaMap.keySet().iterator(); iter1.hasNext();)
            {
                // Interruption is tested before every storey; the finally block still ends the
                // progress after this early return.
                if (Thread.currentThread().isInterrupted())
                {
                    status.endProgress(progressName);
                    resetChecked();
                    return;
                }
                status.updateProgress(progressName, progress++);

                SBuildingStorey storey = (SBuildingStorey) iter1.next();

                StoreyArea storeyArea = (StoreyArea) storeyToStoreyAreaMap.get(storey);
                Collection holes = storeyArea.getHoles(maxHole);

                if (!holes.isEmpty())
                {
                    double totalHoleArea = 0;

                    String mainCatKey = StoreyArea.catKey;
                    ProblemCategory category = getCategory(mainCatKey);
                    category.setName(getString("missingSpaces"));

                    // Subcategory key ending in the storey id, for example "HOLE_IN_STOREY;57" for
                    // storey 57.
                    String subCatKey = StoreyArea.catKey + storey.getId();
                    ProblemCategory subCategory = getSubCategory(subCatKey, category);

                    // The storey's combined Z range is kept for the wall and column search around
                    // each hole. The lower and upper points are then reused as scratch for the
                    // hole's own box.
                    storeyArea.bounds.getLower(lower);
                    storeyArea.bounds.getUpper(upper);

                    double zMin = lower.z;
                    double zMax = upper.z;

                    int holeNumber = 0;
                    for (Iterator iter2 = holes.iterator(); iter2.hasNext();)
                    {
                        Point[][] holePts = (Point[][]) iter2.next();
                        double holeAreaMeasure = storeyArea.getHoleArea(holeNumber, holePts).doubleValue();
                        totalHoleArea += holeAreaMeasure;

                        Object[] args = new Object[] { af.format(holeAreaMeasure), };

                        surroundings.clear();
                        // The box starts inverted (MAX to −MAX) so the first combine defines it.
                        // Only the XY of the hole polygons matters here, because Z is replaced by
                        // the storey range.
                        lower.set(Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE);
                        upper.set(-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE);
                        bb.setLower(lower);
                        bb.setUpper(upper);
                        for (int i = 0; i < holePts.length; i++)
                        {
                            bb.combine(holePts[i]);
                        }
                        bb.getLower(lower);
                        bb.getUpper(upper);
                        lower.z = zMin;
                        upper.z = zMax;
                        // Walls and columns that overlap the storey range by more than 1000 in Z
                        // and lie within 1000 of the hole box become involved entities of the
                        // issue.
                        ClassAndZFilter filter = new ClassAndZFilter(new Class[] { SWall.class, SColumn.class },
                            lower.z, upper.z);
                        ModelSearchTreePlugin.getInstance().search(lower, upper, filter, 1000.0, 0.0,
                            surroundings);

                        StringBuffer key = createKeyFromCollection(surroundings);
                        // The area is appended truncated to int. Hole 0 of storey 57, with area
                        // 12.7 and neighbours 12 and 40, gets the key
                        // "HOLE_IN_STOREY;57;0;12;40;12".
                        key.append((int) holeAreaMeasure);

                        Problem problem = createProblem(subCatKey + ';' + holeNumber + ';' + key,
                            IssueSeverity.NORMAL);
                        problem.addInvolvedEntities(surroundings);
                        surroundings.clear();

                        subCategory.addIssue(problem);
                        problem.setName(getString("missingSpacesProblem.name", args));
                        problem.setGeneratedComment(getString("missingSpacesProblem.Comment", args));
                        problem.setSorterKey(new Double(holeAreaMeasure));
                        problem.addEntity(storey);
                        // Severity scales with maxHole. With maxHole 2, a hole of 12 (above 10) is
                        // MAJOR, 5 (above 4) is NORMAL, and 3 is MINOR.
                        if (holeAreaMeasure > maxHole * 5)
                        {
                            problem.setSeverity(IssueSeverity.MAJOR);
                        }
                        else if (holeAreaMeasure > maxHole * 2)
                        {
                            problem.setSeverity(IssueSeverity.NORMAL);
                        }
                        else
                        {
                            problem.setSeverity(IssueSeverity.MINOR);
                        }
                        holeNumber++;
                    }
                    // The storey subcategory is named with the storey and the sum of its hole
                    // areas.
                    Object[] args = { storey.getDisplayName(), af.format(totalHoleArea) };
                    subCategory.setName(getString("missingSpaces.StoreyCategory", args));
                }
                else
                {
                    // Storeys without qualifying holes are dropped, so later visualize calls and
                    // serialization keep only storeys that have hole issues.
                    iter1.remove();
                }
            }
        }
        finally
        {
            status.endProgress(progressName);
        }
    }

    /**
     * Builds the involved-entity set (the space plus duplicates or intersecting components) and
     * the information set (other info components not already involved). In BY_PROBLEM mode, one
     * issue is made per problem and the sets are reset afterwards. In BY_SPACE mode, the sets
     * accumulate over all problems and one issue is made at the end. Problems iterate in key
     * order, so "5_LOW" comes last: hasLow then affects only the low-height issue in BY_PROBLEM
     * mode and the single issue in BY_SPACE mode.
     */
    private void categorize(SpaceProblems currentProblems, Set infoSet, Set entitySet, boolean categorizeBySpace)
    {
        boolean hasLow = false;

        for (Iterator iter1 = currentProblems.getProblems().iterator(); iter1.hasNext();)
        {
            SpaceProblem problem = (SpaceProblem) iter1.next();

            if (problem instanceof DuplicateProblem)
            {
                DuplicateProblem prob = (DuplicateProblem) problem;

                for (Iterator iter2 = prob.getInfoComponents().iterator(); iter2.hasNext();)
                {
                    // Each duplicate partner's SpaceProblems is marked issueCreated. postCheck
                    // then skips the partner in BY_SPACE mode, and the partner's own duplicate
                    // problem is skipped below in BY_PROBLEM mode.
                    SSpace dupSpace = (SSpace) iter2.next();
                    entitySet.add(dupSpace);
                    SpaceProblems dupProblems = spaceProblems.get(dupSpace);
                    if (dupProblems != null)
                        dupProblems.issueCreated = true;
                }

                // When an earlier partner already produced the duplicate issue, this space's
                // duplicate problem is skipped. entitySet is cleared so the partners do not leak
                // into later problems.
                if (!categorizeBySpace && currentProblems.issueCreated)
                {
                    // Duplicate has one issue instead of many.
                    entitySet.clear();
                    continue;
                }
            }
            else if (problem instanceof IntersectionProblem)
            {
                IntersectionProblem prob = (IntersectionProblem) problem;
                entitySet.addAll(prob.getInfoComponents());
            }
            else if (problem instanceof LowSpaceProblem)
            {
                hasLow = true;
            }

            entitySet.add(currentProblems.space);
            infoSet.addAll(problem.getInfoComponents());

            // Involved entities take precedence: an entity found in both sets stays only in the
            // involved set.
            infoSet.removeAll(entitySet);

            // Create the issue. Using special issue key, which forces to create one issue for 
            // each DuplicateProblem if BY_SPACE not selected...
            if (!categorizeBySpace)
            {
                categorizeByProblem(currentProblems.space, problem, infoSet, entitySet, hasLow);

                infoSet.clear();
                entitySet.clear();
                hasLow = false;
            }
        }

        if (categorizeBySpace)
        {
            categorizeBySpace(currentProblems, infoSet, entitySet, hasLow);
        }
    }

    /**
     * The issue key comes from problem.getProblemKey. The category is the problem key with its
     * localized name, and the subcategory adds the space name and height, so issues of one problem
     * kind and space name share a subcategory. The issue maps to a one-element list, which
     * visualize draws.
     */
    private void categorizeByProblem(SSpace space, SpaceProblem problem, Set infoSet, Set entitySet,
        boolean hasLow)
    {
        LengthFormat lf = UnitSettingPlugin.getInstance().getLengthFormat();

        String spaceHeight = hasLow ? ", " + lf.format(space.height.getDoubleValue()) : "";
        String spaceName = ConstraintUtils.getSpaceName(space);

        Object issueKey = problem.getProblemKey(hasLow);

        Problem issue = createProblem(issueKey, problem.getSeverity(this));

        issue.setName(space.getDisplayName() + spaceHeight);
        issue.setGeneratedComment(problem.getDescription());
        issue.addInvolvedEntities(entitySet);
        issue.addInvolvedEntities(infoSet, DecisionState.INFORMATION);

        String catKey = problem.getKey();
        ProblemCategory category = getCategory(catKey);
        category.setName(problem.getName());
        ProblemCategory subCategory = getSubCategory(catKey + spaceName + spaceHeight, category);
        subCategory.setName(spaceName + spaceHeight);
        category = subCategory;

        category.addIssue(issue);

        ArrayList problemList = new ArrayList(1);
        problemList.add(problem);

        issueProblemMap.put(issueKey, problemList);
    }

    /**
     * Makes one issue per space, keyed by the space id, with the most severe of its problems as
     * severity. The category key concatenates the distinct problem keys, for example
     * "1_DUPL3_INT2", and is named with their names joined by " & ". The whole problem set is
     * stored for visualize, and the space is marked as done.
     */
    private void categorizeBySpace(SpaceProblems currentProblems, Set infoSet, Set entitySet, boolean hasLow)
    {
        LengthFormat lf = UnitSettingPlugin.getInstance().getLengthFormat();

        String spaceHeight = hasLow ? ", " + lf.format(currentProblems.space.height.getDoubleValue()) : "";
        String spaceName = ConstraintUtils.getSpaceName(currentProblems.space);

        Object issueKey = new Integer(currentProblems.space.getId());

        Problem issue = createProblem(issueKey, currentProblems.getSeverity(this));
        issue.setName(currentProblems.space.getDisplayName() + spaceHeight);
        issue.setGeneratedComment(currentProblems.getDescription());
        issue.addInvolvedEntities(entitySet);
        issue.addInvolvedEntities(infoSet, DecisionState.INFORMATION);

        String catKey = currentProblems.getKey();
        ProblemCategory category = getCategory(catKey);
        category.setName(currentProblems.getName());
        ProblemCategory subCategory = getSubCategory(catKey + spaceName + spaceHeight, category);
        subCategory.setName(spaceName + spaceHeight);
        category = subCategory;

        category.addIssue(issue);

        currentProblems.issueCreated = true;
        issueProblemMap.put(issueKey, currentProblems.getProblems());
    }

    /**
     * Reported when surface checks were requested but no suitable slabs or roofs exist. The text
     * names slabs and the bottom surface only, or slabs and roofs and both surfaces when top
     * checking was requested. Every building of the model is attached, and the issue is filed
     * under the inadequate-information category.
     */
    private void createMissingSlabOrRoofIssue()
    {
        String probKey = "NO_SLABS";
        Problem prob = createProblem(probKey, IssueSeverity.MINOR);

        Object[] args = { getString("descSlabs"), getString("descBottomOnly") };
        if (cpCheckTopSurface.getBooleanValue())
        {
            args[0] = getString("descSlabsAndRoofs");
            args[1] = getString("descTopAndBottom");
        }

        prob.setName(getString("issueNoSlabsName", args));

        SBuilding[] builds = getTargetModel().findAll(SBuilding.class);
        for (int i = 0; i < builds.length; i++)
        {
            prob.addEntity(builds[i]);
        }
        prob.setGeneratedComment(getString("issueNoSlabsDesc", args));

        String mainCatKey = "INADEQUATE_INFO";
        ProblemCategory cat = getCategory(mainCatKey);
        cat.addIssue(prob);
        cat.setName(getString("catInaddequateInfo"));
    }

    /**
     * Hole issues are recognized by their key prefix. The second token is the storey id, and an
     * optional third token is the hole number; without it, all holes of the storey are drawn.
     * Other issues look up their SpaceProblem collection and draw it through the shared
     * visualizationTask. A non-numeric token is caught and printed.
     */
    @Override
    public void visualize(Problem problem, VisualizerInterface visualizer)
    {
        String key = problem.getKey().toString();
        if (key.startsWith(StoreyArea.catKey))
        {
            StringTokenizer tokens = new StringTokenizer(key, ";");
            tokens.nextElement();
            try
            {
                int storeyId = Integer.parseInt(tokens.nextToken());
                Model model = (Model) ProductModelHandlingPlugin.getInstance().getCurrentModel();
                Entity storey = model.find(storeyId);
                StoreyArea storeyArea = (StoreyArea) storeyToStoreyAreaMap.get(storey);
                if (tokens.hasMoreElements())
                {
                    int holeId = Integer.parseInt(tokens.nextToken());
                    storeyArea.visualize(visualizer, holeId);
                }
                else
                {
                    storeyArea.visualize(visualizer);
                }
                visualizer.visualize(new TransparentVisualizationTask(problem.getAllInvolvedEntities()));
            }
            catch (NumberFormatException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            Object object = issueProblemMap.get(problem.getKey());
            if (object instanceof Collection)
            {
                Collection problems = (Collection) object;
                visualizationTask.setData(this, problem, problems);
                visualizer.visualize(visualizationTask);
            }
        }
    }

    /**
     * Both heights are rounded by the length format's unit type before the strict comparison, so a
     * space whose rounded height equals the rounded requirement passes.
     */
    static boolean isTooLowSpace(SSpace space, double required)
    {
        double spaceHeight = space.height.getDoubleValue();
        LengthFormat lf = UnitSettingPlugin.getInstance().getLengthFormat();
        spaceHeight = lf.getUnitType().getRoundedInternalValue(spaceHeight);
        required = lf.getUnitType().getRoundedInternalValue(required);

        return spaceHeight < required;
    }

    /**
     * The problem keeps the unrounded height and the raw requirement for its description and
     * severity.
     */
    private void checkTooLowSpace(SSpace space, SpaceProblems problems)
    {
        double required = cpRequiredHeight.getDoubleValue();
        if (isTooLowSpace(space, required))
        {
            double spaceHeight = space.height.getDoubleValue();
            problems.addProblem(new LowSpaceProblem(space, new Double(spaceHeight), new Double(required)));
        }
    }

    /**
     * Groups connected segments and drops the groups that are not longer than minGroupLength.
     * 
     * @return the total length of the remaining groups
     */
    static double getSegmentGroups(Point[][] segments, ArrayList result, double minGroupLength)
    {
        double totalLength = 0.0;

        int i;
        ArrayList currentSegments = new ArrayList();

        // Walks the segments in order. Segment i ends a group when it does not touch segment i+1,
        // with the last segment compared to the first. In a ring where every neighbour touches,
        // the loop never closes a group, and the ring becomes one group below.
        for (i = 0; i < segments.length; i++)
        {
            int j = (i + 1) % segments.length;
            currentSegments.add(segments[i]);

            if (!isConnectedSegments(segments, i, j))
            {
                result.add(currentSegments);
                currentSegments = new ArrayList();
            }
        }
        if (!currentSegments.isEmpty())
        {
            // The trailing run continues the first group when the last and first segments touch,
            // so a run that crosses the array's start is not split. Example: five segments with a
            // break only between the second and third give [s0, s1] from the loop and a tail [s2,
            // s3, s4], which is appended to the first group because s4 touches s0.
            if (!result.isEmpty() && (segments.length > 2) && isConnectedSegments(segments, 0,
                segments.length - 1))
            {
                ArrayList first = (ArrayList) result.get(0);
                first.addAll(currentSegments);
            }
            else
            {
                result.add(currentSegments);
            }
        }

        for (Iterator iter = result.iterator(); iter.hasNext();)
        {
            ArrayList group = (ArrayList) iter.next();
            double groupLength = 0.0;
            for (Iterator iter2 = group.iterator(); iter2.hasNext();)
            {
                Point[] segment = (Point[]) iter2.next();
                groupLength += segment[0].distance(segment[1]);
            }
            // Groups not longer than the minimum are dropped. With a minimum of 1000, groups of
            // 800 and 1500 leave only 1500, which is returned; a group of exactly 1000 is also
            // dropped.
            if (groupLength <= minGroupLength)
            {
                iter.remove();
            }
            else
                totalLength += groupLength;
        }

        // Each list is replaced in place by a Point[][] array, the form that
        // UncoveredXYProblem.visualize casts to.
        for (i = 0; i < result.size(); i++)
        {
            ArrayList group = (ArrayList) result.get(i);
            result.set(i, group.toArray(new Point[group.size()][]));
        }

        return totalLength;
    }


    /**
     * For each uncovered segment, builds a box from the segment's points up to the space height.
     * It then searches every horizontally bounding class within the tolerance and collects the
     * hits other than the space itself and space groups. The result names the components near the
     * gaps as information for the issue.
     */
    private Collection findHorizontallyBoundingComponentsNearSegments(
        SSpace space,
        Point[][] segments,
        double horizontalTolerance)
    {
        Set infoComponents = new TreeSet();
        BoundingBox bb = new BoundingBox();

        double spaceHeight = space.height.getDoubleValue();
        Point tmpPoint = new Point();
        Point lower = new Point();
        Point upper = new Point();

        for (int i = 0; i < segments.length; i++)
        {
            // The box is reset to an inverted state for each segment so that only this segment's
            // points define it.
            bb.setLower(Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE);
            bb.setUpper(-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE);
            for (int j = 0; j < segments[i].length; j++)
            {
                tmpPoint.set(segments[i][j]);
                bb.combine(tmpPoint);
                tmpPoint.z += spaceHeight;
                bb.combine(tmpPoint);
            }
            bb.getLower(lower);
            bb.getUpper(upper);

            for (int j = 0; j < HORIZONTAL_BOUNDING_CLASSES.length; j++)
            {
                IComponent[] components = ModelSearchTreePlugin.getInstance().search(lower, upper,
                    HORIZONTAL_BOUNDING_CLASSES[j], horizontalTolerance, 0.0);
                for (int k = 0; k < components.length; k++)
                {
                    if (components[k] != space)
                    {
                        if (!(components[k] instanceof SSpace) || !((SSpace) components[k]).isSpaceGroup())
                        {
                            infoComponents.add(components[k]);
                        }
                    }
                }
            }
        }

        infoComponents.remove(space);

        // Remove possible space groups.
        for (Iterator iter = infoComponents.iterator(); iter.hasNext();)
        {
            SEntity element = (SEntity) iter.next();
            if (element instanceof SSpace && ((SSpace) element).isSpaceGroup())
                iter.remove();
        }

        return infoComponents;
    }

    /**
     * Puts both endpoints of every segment at the space's bottom elevation, so later search boxes
     * start at the floor and the drawn lines lie on it.
     */
    private static void elevateSegments(Point[][] segments, SSpace space)
    {
        double bottomElevation = QtoUtils.getBottomElevation(space, false);
        for (int i = 0; i < segments.length; i++)
        {
            segments[i][0].z = bottomElevation;
            segments[i][1].z = bottomElevation;
        }
    }

    /**
     * Finds the outer and hole boundary segments of the space that nearby components do not cover
     * within the tolerance, and groups connected segments. A problem is reported when the rounded
     * total length of the groups longer than the segment length exceeds that length. Example with
     * segment length 1000: outer groups of 600 and 1200 and no hole groups give a total of 1200
     * (the 600 group is dropped), which exceeds 1000 and raises a problem.
     */
    private void checkHorizontalCovering(SSpace space, SpaceProblems problems)
    {
        // Check if space side is empty or not covered enough by components around it.
        double distanceTolerance = cpTolerance.getDoubleValue();

        double horizontalTolerance = Math.max(MAXIMUM_DUPLICATE_SPACE_ELEVATION_DIFF,
            (cpTolerance.getDoubleValue() * 2));

        // The shared filter must be set to this space before searching, because its accept
        // compares candidates against this space's Z range.
        HORIZONTALLY_BOUNDING_FILTER.set(space);
        Collection nearComponents = getNearComponents(space, HORIZONTALLY_BOUNDING_FILTER,
            horizontalTolerance, 0.0);

        Point[][] segments1 = GeomUtils.findSegmentsNotCoveredByComponents(space, nearComponents,
            distanceTolerance, distanceTolerance);
        Point[][] segments2 = GeomUtils.findHoleSegmentsNotCoveredByComponents(space, nearComponents,
            distanceTolerance, distanceTolerance);

        elevateSegments(segments1, space);
        elevateSegments(segments2, space);

        ArrayList segmentGroups1 = new ArrayList();
        ArrayList segmentGroups2 = new ArrayList();

        double totalLength1 = getSegmentGroups(segments1, segmentGroups1, cpSegmentLength.getDoubleValue());
        double totalLength2 = getSegmentGroups(segments2, segmentGroups2, cpSegmentLength.getDoubleValue());

        LengthFormat lengthFormat = UnitSettingPlugin.getInstance().getLengthFormat();

        // Check if the combined free length is bigger than allowed.
        double length = lengthFormat.getUnitType().getRoundedInternalValue(totalLength1 + totalLength2);

        if (length > cpSegmentLength.getDoubleValue())
        {
            ArrayList groups = new ArrayList();
            groups.addAll(segmentGroups1);
            groups.addAll(segmentGroups2);

            // The search covers every uncovered segment, including those that fell into dropped
            // short groups.
            Set infos = new TreeSet();
            // Only search the segments which did not have enough components around them.
            infos.addAll(findHorizontallyBoundingComponentsNearSegments(space, segments1, horizontalTolerance));
            infos.addAll(findHorizontallyBoundingComponentsNearSegments(space, segments2, horizontalTolerance));

            problems.addProblem(new UncoveredXYProblem(space, infos, groups, length));
        }
    }

    /**
     * Measures how much of the space's upper face (above) or lower face is met by nearby slabs,
     * roofs, spaces and coverings. Below 0.98 coverage, a wider search adds more components and
     * the nearest distance to the problem. Exceptions are printed, and no problem is added for
     * them.
     */
    private void checkVerticalCovering(SSpace space, SpaceProblems problems, boolean above)
    {
        double spaceTol = cpTolerance.getDoubleValue();
        double interTol = cpTolerance.getDoubleValue();

        try
        {
            Set issueComponents = new TreeSet();
            // wholeArea is the footprint area from the cached descriptor, or −1 when no descriptor
            // could be built.
            double wholeArea = getWholeArea(space, fpDescriptors);
            double coveredArea = getCoveredArea(space, issueComponents, spaceTol, interTol, above, NEAR_FILTER,
                fpDescriptors);
            double coveredRatio = coveredArea / wholeArea;
            if (coveredRatio >= AREA_PERCENT_MEETS)
            {
                return;
            }
            double nearestDistance = addNearComponents(space, issueComponents, above, NEAR_FILTER,
                fpDescriptors);

            if (coveredRatio < AREA_PERCENT_DOESNT_MEET)
            {
                problems.addProblem(new UncoveredTopOrBottomProblem(space,
                    UncoveredTopOrBottomProblem.TOTALLY, issueComponents, above, nearestDistance, coveredArea,
                    wholeArea));
            }
            else if (coveredRatio <= AREA_PERCENT_MEETS_PARTLY)
            {
                problems.addProblem(new UncoveredTopOrBottomProblem(space,
                    UncoveredTopOrBottomProblem.PARTIALLY, issueComponents, above, nearestDistance, coveredArea,
                    wholeArea));
            }
            else
            {
                problems.addProblem(new UncoveredTopOrBottomProblem(space,
                    UncoveredTopOrBottomProblem.NOT_TOTALLY, issueComponents, above, nearestDistance,
                    coveredArea, wholeArea));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * For each nearby component, computes the XY overlap polygons with the space and sorts the
     * component into duplicates, components inside the space, or intersecting components. At most
     * one problem of each kind is added at the end.
     */
    private void checkHorizontalIntersections(SSpace space, Collection nearComponents, SpaceProblems problems)
    {
        double intersectingArea = 0;
        double insideArea = 0;

        AreaFormat areaFormat = UnitSettingPlugin.getInstance().getAreaFormat();
        double tolerance = areaFormat.getUnitType().getRoundedInternalValue(MINIMUM_HORIZONTAL_INTERSECTION_AREA);

        double mbbTolerance = cpTolerance.getDoubleValue();

        ArrayList intersectings = new ArrayList();
        ArrayList insides = new ArrayList();
        ArrayList duplicates = new ArrayList();

        double spaceArea = space.area.getDoubleValue();

        boolean spaceIntersection = false;
        boolean spaceInside = false;
        for (Iterator iter = nearComponents.iterator(); iter.hasNext();)
        {
            SEntity candidate = (SEntity) iter.next();
            Point[][] polygons = GeomUtils.findIntersectingPolygons(space, candidate);
            double candidateArea = LayoutPlugin.getArea(LayoutPlugin.getArea(candidate));

            double intersectionArea = getTotalPolygonsArea(polygons, 0.0);
            // A component counts as inside when the overlap exceeds 90% of its own area. Otherwise
            // the overlap is recomputed with the tolerance, so thin slivers along shared edges
            // drop out.
            boolean inside = candidateArea * 0.9 < intersectionArea;

            if (!inside)
                intersectionArea = getTotalPolygonsArea(polygons, mbbTolerance);

            // Inside components are kept even when their overlap is below the area threshold, but
            // every candidate must also overlap the space vertically by more than 5.
            if (intersectionArea > tolerance || inside)
            {
                double intersectionHeight = getVerticalIntersectionHeight(space, candidate);
                if (intersectionHeight > MINIMUM_VERTICAL_INTERSECTION_HEIGHT)
                {
                    // Same-footprint space test: the overlap must exceed 99% of both areas, and
                    // the two areas must be within 1% of each other. Example: a space of 20, a
                    // candidate of 20.1 and an overlap of 19.95 pass (19.95 > 19.899, 19.95 >
                    // 19.8, 0.1 < 0.2). Bottoms at 0 and 300 then make a duplicate, while bottoms
                    // at 0 and 3000 make an intersection.
                    if (candidate instanceof SSpace && candidateArea * 0.99 < intersectionArea
                        && spaceArea * 0.99 < intersectionArea
                        && Math.abs(candidateArea - spaceArea) < spaceArea * 0.01)
                    {
                        SSpace candiSpace = (SSpace) candidate;

                        double spaceEle = QtoUtils.getBottomElevation(space, false);
                        double candiEle = QtoUtils.getBottomElevation(candiSpace, false);

                        double eleDif = Math.abs(spaceEle - candiEle);

                        if (eleDif < MAXIMUM_DUPLICATE_SPACE_ELEVATION_DIFF)
                        {
                            duplicates.add(candidate);
                        }
                        else
                        {
                            intersectings.add(candidate);
                            intersectingArea += intersectionArea;
                        }
                        spaceIntersection = true;
                    }
                    else if (inside && QtoUtils.getHeight(candidate) * 0.7 < intersectionHeight)
                    {
                        // XY-inside.
                        insides.add(candidate);
                        insideArea += intersectionArea;
                        spaceInside |= (candidate instanceof SSpace);
                    }
                    else
                    {
                        intersectings.add(candidate);
                        intersectingArea += intersectionArea;
                        spaceIntersection |= (candidate instanceof SSpace);
                    }
                }
            }
        }

        // The summed intersecting area is rounded like the threshold before the final comparison.
        // Inside and duplicate problems only need a non-empty list.
        intersectingArea = UnitSettingPlugin.getInstance().getAreaFormat().getUnitType().getRoundedInternalValue(
            intersectingArea);
        if (intersectingArea > tolerance)
        {
            problems.addProblem(new IntersectionProblem(space, intersectings, intersectingArea, false,
                spaceIntersection));
        }
        if (!insides.isEmpty())
        {
            problems.addProblem(new IntersectionProblem(space, insides, insideArea, true, spaceInside));
        }
        if (!duplicates.isEmpty())
        {
            problems.addProblem(new DuplicateProblem(space, duplicates));
        }
    }

    /**
     * Two spaces whose heights are both below 1 are compared by bottom elevation. Bottoms within 5
     * give 10, which passes the threshold of 5 in checkHorizontalIntersections; otherwise the
     * result is 0. All other pairs use the interference detector's intersection height, or 0 when
     * the detector gives none.
     */
    private double getVerticalIntersectionHeight(SSpace space, SEntity component)
    {
        double result = 0;
        if (component instanceof SSpace && space.height.getDoubleValue() < 1
            && ((SSpace) component).height.getDoubleValue() < 1)
        {
            Point lower = new Point();
            ModelSearchTreePlugin.getInstance().getBounds(space, lower, null);
            double ele1 = lower.z;
            ModelSearchTreePlugin.getInstance().getBounds(component, lower, null);
            double ele2 = lower.z;

            if (Math.abs(ele1 - ele2) < MINIMUM_VERTICAL_INTERSECTION_HEIGHT)
            {
                result = 10.0;
            }
        }
        else
        {
            IntersectionInformation ii = Java3dInterface.getInstance().getInterferenceDetector()
                .getIntersectionInfo(space.getGeometry(), component.getGeometry());
            if (ii != null)
                result = ii.getHeight();
        }
        return result;
    }

    /**
     * Sums the zero-tolerance XY overlap area of the component with each candidate.
     */
    static double getIntersectionTotalArea(SEntity component, Collection candidates)
    {
        double area = 0;

        for (Iterator iter = candidates.iterator(); iter.hasNext();)
        {
            SEntity candidate = (SEntity) iter.next();
            Point[][] polygons = GeomUtils.findIntersectingPolygons(component, candidate);
            area += getTotalPolygonsArea(polygons, 0.0);
        }

        return area;
    }

    /**
     * polygonArea results are treated as square millimetres and converted to the internal area
     * unit. Polygons not larger than tolerance² are dropped. With a positive tolerance, a polygon
     * under 1e5 must also have a minimum bounding box whose shorter side exceeds the tolerance,
     * and an area above (long side + short side) × tolerance. Example with tolerance 10: a 500 ×
     * 10 sliver (area 5000) fails, because its short side squared, 100, is not above 100. A 50 ×
     * 50 square (area 2500) passes, because 2500 > 100 × 10.
     */
    private static double getTotalPolygonsArea(Point[][] polygons, double tolerance)
    {
        double tolSqrMM = tolerance * tolerance;
        double area = 0;

        for (int i = 0; i < polygons.length; i++)
        {
            double polyAreaMM = GeomUtils2D.polygonArea(polygons[i]);

            if (polyAreaMM > tolSqrMM)
            {
                if (polyAreaMM < 1e5 && tolerance > 0.0)
                {
                    Point[] mbb = RotatingCalipers.minimumAreaBoundingBox2D(polygons[i]);
                    Point[] shorter = RotatingCalipers.getShorterBoundingBoxSegment(mbb);
                    double shorterDist = shorter[0].distanceSquared(shorter[1]);
                    if (shorterDist > tolSqrMM)
                    {
                        Point[] longer = RotatingCalipers.getLongerBoundingBoxSegment(mbb);
                        double longerDist = longer[0].distanceSquared(longer[1]);

                        if (polyAreaMM > (Math.sqrt(longerDist) + Math.sqrt(shorterDist)) * tolerance)
                            area += AreaUnitType.SQUARE_MILLIMETER.getInternalValue(polyAreaMM);
                    }
                }
                else
                    area += AreaUnitType.SQUARE_MILLIMETER.getInternalValue(polyAreaMM);
            }
        }
        return area;
    }

    /**
     * Search-tree query around the component with the given XY and Z tolerances. The component
     * itself is removed from the results, which are ordered in a TreeSet.
     */
    static Collection getNearComponents(SEntity component, EntityFilterInterface filter, double toleranceXY,
        double toleranceZ)
    {
        Set result = new TreeSet();

        ModelSearchTreePlugin.getInstance().search(component, filter, toleranceXY, toleranceZ, result);
        result.remove(component);
        return result;
    }

    /**
     * Draws an arrow at height z that points from the centre of the space's box towards the target
     * XY point. The shaft runs from 2000 to 500 before the target along that direction. The two
     * head lines reach back 10% of the shaft (150) and 150 sideways, giving 45° barbs. When the
     * target equals the centre, the direction defaults to −X.
     */
    private static void visualizeArrow(VisualizationInterface v, Color3f color, SSpace space, double x,
        double y, double z)
    {
        Point lower = new Point();
        Point upper = new Point();
        ModelSearchTreePlugin.getInstance().getBounds(space, lower, upper);

        Point p1 = new Point();
        Point p2 = new Point(x, y, 0.0);
        p1.interpolate(lower, upper, 0.5);

        Vector3d dir = new Vector3d();
        dir.sub(p2, p1);
        dir.z = 0.0;
        double length = dir.length();
        if (length == 0)
        {
            dir.set(-1, 0, 0);
        }
        else
        {
            dir.scale(1.0 / length);
        }

        p1.scaleAdd(-2000.0, dir, p2);
        p2.scaleAdd(-500.0, dir, p2);

        double dx = 0.1 * (p2.x - p1.x);
        double dy = 0.1 * (p2.y - p1.y);

        // Don't allow unsynchronized multi-threaded access to the arrow segments.
        synchronized (arrowSegments)
        {

            arrowSegments[0][0].set(p1.x, p1.y, z);
            arrowSegments[0][1].set(p2.x, p2.y, z);
            arrowSegments[1][0].set(p2.x, p2.y, z);
            arrowSegments[1][1].set(p2.x + dy - dx, p2.y - dx - dy, z);
            arrowSegments[2][0].set(p2.x, p2.y, z);
            arrowSegments[2][1].set(p2.x - dy - dx, p2.y + dx - dy, z);

            v.addLines(arrowSegments, color, 0, 3);

        }
    }

    /**
     * Two segments touch when any endpoint of one equals any endpoint of the other within epsilon
     * 2.
     */
    private static boolean isConnectedSegments(Point[][] segs, int i, int j)
    {
        return segs[j][0].epsilonEquals(segs[i][0], 2) || segs[j][0].epsilonEquals(segs[i][1], 2)
            || segs[j][1].epsilonEquals(segs[i][0], 2) || segs[j][1].epsilonEquals(segs[i][1], 2);
    }

    /**
     * Builds descriptors lazily and caches them. A failing constructor leaves no entry and returns
     * null, so the build is tried again on the next request.
     */
    private static ComponentDescriptor getComponentDescriptor(SEntity component, HashMap map)
    {
        ComponentDescriptor desc = (ComponentDescriptor) map.get(component);
        if (desc == null)
        {
            try
            {
                desc = new ComponentDescriptor(component);
                map.put(component, desc);
            }
            catch (Exception e)
            {}

        }
        return desc;
    }

    /**
     * Accepts bounding-class components that overlap the space vertically by more than min(300,
     * 75% of the smaller of the two heights). Example with a space from 0 to 3000: a wall 0–2800
     * overlaps 2800 > 300 and is accepted; a railing 0–200 overlaps 200 > 150 and is accepted; a
     * component 2900–3500 overlaps only 100 and is rejected. The space range comes from set, and
     * the lower and upper points are scratch reused by every accept.
     */
    static final class HorizontallyBoundingFilter implements EntityFilterInterface
    {
        private static final long serialVersionUID = 1L;

        private final static EntityFilterInterface classFilter = ConstraintUtils
            .getClassFilter(HORIZONTAL_BOUNDING_CLASSES);

        private final Point3d lower = new Point3d();
        private final Point3d upper = new Point3d();
        private double zMin;
        private double zMax;

        void set(SSpace space)
        {
            ModelSearchTreePlugin.getInstance().getBounds(space, lower, upper);
            zMin = lower.z;
            zMax = upper.z;
        }

        public boolean accept(Entity entity)
        {
            if (classFilter.accept(entity))
            {
                ModelSearchTreePlugin.getInstance().getBounds(entity, lower, upper);
                double coverage = Math.min(zMax, upper.z) - Math.max(zMin, lower.z);
                return coverage > Math.min(300, Math.min(zMax - zMin, upper.z - lower.z) * 0.75);
            }
            return false;
        }

    }

    /**
     * Footprint area of the entity from the descriptor cache, or −1.0 when no descriptor can be
     * built.
     */
    static double getWholeArea(SEntity entity, HashMap map)
        throws Exception
    {
        ComponentDescriptor fpd = getComponentDescriptor(entity, map);

        if (fpd != null)
            return fpd.getArea();

        return -1.0;
    }

    /**
     * Collects the covered footprint into a new Area and returns its measured size; matched
     * components are added to issueComponents along the way.
     */
    static double getCoveredArea(
        SEntity entity,
        Set issueComponents,
        double space,
        double inter,
        boolean above,
        EntityFilterInterface filter,
        HashMap map)
        throws Exception
    {
        Area wholeCoveredArea = new Area();

        double coveredArea = 0.0;

        getCoveredArea(entity, issueComponents, space, inter, above, filter, map, wholeCoveredArea);
        coveredArea = LayoutPlugin.getArea(wholeCoveredArea);
        return coveredArea;
    }

    /**
     * Turns the space and intersection tolerances into windows below and above. When checking
     * above, the space tolerance applies upwards and the intersection tolerance downwards; when
     * checking below, it is the reverse. Z_EPSILON is added to each.
     */
    static void getCoveredArea(
        SEntity entity,
        Set issueComponents,
        double space,
        double inter,
        boolean above,
        EntityFilterInterface filter,
        HashMap map,
        Area wholeCoveredArea)
        throws Exception
    {
        double upperTol = (above ? space : inter) + Z_EPSILON;
        double lowerTol = (above ? inter : space) + Z_EPSILON;
        getCoveredArea(entity, issueComponents, lowerTol, upperTol, above, wholeCoveredArea, filter, map);
    }

    /**
     * Wider search used after a failed coverage check: 5000 in the checked direction and 1000 in
     * the other. Only the nearest distance is returned and the covered area is discarded, while
     * any new components still go into issueComponents.
     */
    static double addNearComponents(
        SEntity entity,
        Set issueComponents,
        boolean above,
        EntityFilterInterface filter,
        HashMap map)
        throws Exception
    {
        double upperTol = (above ? 5000.0 : 1000.0) + Z_EPSILON;
        double lowerTol = (above ? 1000.0 : 5000.0) + Z_EPSILON;
        Area wholeCoveredArea = new Area();
        return getCoveredArea(entity, issueComponents, lowerTol, upperTol, above, wholeCoveredArea, filter,
            map);
    }

    /**
     * Core of the vertical covering test. Near components are ordered by vertical distance and
     * extended by their decomposition parts. For each one, the entity's triangles that lie on the
     * component's facing plane within the tolerances are projected, clipped to the component's
     * footprint and added to wholeCoveredArea. Returns the smallest plane distance of any matching
     * part, or Double.MAX_VALUE when nothing matches.
     */
    private static double getCoveredArea(
        SEntity entity,
        Set issueComponents,
        double lowerTol,
        double upperTol,
        boolean above,
        Area wholeCoveredArea,
        EntityFilterInterface filter,
        HashMap map)
        throws Exception
    {
        double nearestDistance = Double.MAX_VALUE;
        ComponentDescriptor entDesc = getComponentDescriptor(entity, map);
        ArrayList nearComponents = getNearComponents(entity, lowerTol, upperTol, above, filter, map);

        // Search also decompositions of the near components.
        int size = nearComponents.size();
        // The loop is bounded by the original size, so parts appended here are not expanded again.
        for (int i = 0; i < size; i++)
        {
            SEntity comp = (SEntity) nearComponents.get(i);
            nearComponents.addAll(comp.getRelated(SDecomposes.class, true, SEntity.class));
        }

        for (Iterator iter1 = nearComponents.iterator(); iter1.hasNext();)
        {
            SEntity comp = (SEntity) iter1.next();
            ComponentDescriptor compDesc = getComponentDescriptor(comp, map);
            if (compDesc == null)
                continue;
            // Takes the component face turned toward the entity: its lower plane when looking
            // above, its upper plane when looking below.
            ComponentPlane plane = compDesc.getComponentPlane(!above);

            if (plane == null)
                continue;

            Area compArea = compDesc.getFootPrintArea();
            if (compArea.isEmpty())
                continue;

            Area entityArea = new Area();
            double entityDistance = plane.getAreaOnPlane(entDesc, lowerTol, upperTol, entityArea);
            // A wall or column next to a wall it does not touch directly may still meet it through
            // that wall's openings. The opening planes facing the same way as the entity are
            // tested, each result is clipped to the opening's footprint, and any remaining area
            // counts as contact.
            if ((entity instanceof SWall || entity instanceof SColumn) && comp instanceof SWall
                && entityArea.isEmpty())
            {
                SortedSet<SOpening> wallOpenings = comp.getRelated(SVoids.class, false,
                    SOpening.class);
                comp.getRelated(SPartiallyVoids.class, false, SOpening.class, 1, wallOpenings);

                for (SOpening opening : wallOpenings)
                {
                    ComponentDescriptor openingDesc = getComponentDescriptor(opening, map);
                    ComponentPlane oPlane = openingDesc == null ? null : openingDesc.getComponentPlane(above);
                    if (oPlane != null)
                    {
                        Area openingArea = new Area();
                        // The opening's plane object is cached in its descriptor, so its normal is
                        // flipped only for this call and restored right afterwards.
                        oPlane.normal.negate();
                        double openingDistance = oPlane.getAreaOnPlane(entDesc, lowerTol, upperTol, openingArea);
                        oPlane.normal.negate();
                        openingArea.intersect(LayoutPlugin.getArea(opening));
                        if (!openingArea.isEmpty())
                        {
                            nearestDistance = Math.min(nearestDistance, openingDistance);
                            entityArea.add(openingArea);
                        }

                    }
                }
            }

            if (!entityArea.isEmpty())
            {
                // For a wall entity, the triangles of its own openings on the component plane are
                // added too, so the wall and its openings count as one surface.
                if (entity instanceof SWall)
                {
                    SortedSet<SOpening> wallOpenings = entity.getRelated(
                        SVoids.class, false, SOpening.class);
                    for (SOpening opening : wallOpenings)
                    {
                        ComponentDescriptor openingDesc = getComponentDescriptor(opening, map);
                        if (openingDesc == null)
                            continue;
                        Area openingArea = new Area();
                        double openingDistance = plane.getAreaOnPlane(openingDesc, lowerTol, upperTol,
                            openingArea);
                        if (!openingArea.isEmpty())
                        {
                            nearestDistance = Math.min(nearestDistance, openingDistance);
                            entityArea.add(openingArea);
                        }
                    }
                }
                // Only the part of the projection inside the component's footprint counts as
                // covered.
                entityArea.intersect(compArea);

                if (!entityArea.isEmpty())
                {
                    nearestDistance = Math.min(nearestDistance, entityDistance);
                    wholeCoveredArea.add(entityArea);
                    issueComponents.add(comp);
                }
            }

        }

        return nearestDistance;
    }

    /**
     * Scans all elements and spaces of the current model. A candidate is kept when it passes the
     * given filter, has a descriptor, its XY box overlaps the entity's box, and its Z range meets
     * the entity's range widened by the tolerances. Results are sorted by the gap between the
     * entity's top and the candidate's bottom (above), or between the entity's bottom and the
     * candidate's top (below).
     */
    private static ArrayList getNearComponents(
        SEntity entity,
        double lowerTol,
        double upperTol,
        boolean above,
        EntityFilterInterface filter,
        HashMap map)
    {
        final ComponentDescriptor entDesc = getComponentDescriptor(entity, map);
        // Reference elevation for the sort: the entity's top when looking up, its bottom when
        // looking down.
        final double entEle = above ? entDesc.getUpperBound() : entDesc.getLowerBound();

        EntityFilterInterface filter2 = new EntityFilterInterface()
        {
            private static final long serialVersionUID = 1L;

            public boolean accept(Entity near)
            {
                // Space groups should be already filtered out, just in case.
                if (near instanceof SSpace && ((SSpace) near).isSpaceGroup())
                {
                    return false;
                }

                // Avoid self-intersections
                if (near != entity && filter.accept(near))
                {
                    ComponentDescriptor compDesc = SpaceValidationCheck.getComponentDescriptor((SEntity) near,
                        map);

                    if (compDesc != null && entDesc.intersects2D(compDesc)
                        && entDesc.intersectsZ(compDesc, lowerTol, upperTol))
                    {
                        return true;
                    }
                }
                return false;
            }
        };

        Comparator comparator = new Comparator()
        {
            public int compare(Object o1, Object o2)
            {
                ComponentDescriptor desc1 = SpaceValidationCheck.getComponentDescriptor((SEntity) o1, map);
                ComponentDescriptor desc2 = SpaceValidationCheck.getComponentDescriptor((SEntity) o2, map);

                double dist1 = Math.abs(entEle - (above ? desc1.getLowerBound() : desc1.getUpperBound()));
                double dist2 = Math.abs(entEle - (above ? desc2.getLowerBound() : desc2.getUpperBound()));

                return Double.compare(dist1, dist2);
            }
        };

        SModel model = ProductModelHandlingPlugin.getInstance().getCurrentModel();
        Enumeration enu1 = model.getEntities(SElement.class, filter2);
        Enumeration enu2 = model.getEntities(SSpace.class, filter2);

        ArrayList components = Collections.list(enu1);
        components.addAll(Collections.list(enu2));
        Collections.sort(components, comparator);
        return components;
    }

    /**
     * Returns true for an entity whose geometry is a plain Extrusion: no CSG solid, no cuts, and
     * no voids or partial voids. Its two-point route must point straight up after the global
     * transform, and every profile point must lie at z within PLANE_TOLERANCE. globalRoute must
     * hold at least two elements; it receives the transformed route points whenever the route has
     * two points, even if the direction test then fails.
     */
    protected static boolean hasSimpleXYExtrusion(SEntity entity, Transform3D global, Point[] globalRoute)
    {
        CSGSolid solid = GeomUtils.getGeometry(entity, CSGSolid.class);
        Extrusion ext = GeomUtils.getGeometry(entity, Extrusion.class);
        if (solid == null && ext != null && ext.getRelated(Cuts.class, false).isEmpty()
            && entity.getRelated(SVoids.class, false).isEmpty()
            && entity.getRelated(SPartiallyVoids.class, false).isEmpty())
        {
            Point3d[] tempRoute = ext.route.getOuterCurve();

            if (tempRoute.length == 2)
            {
                for (int i = 0; i < tempRoute.length; i++)
                {
                    globalRoute[i] = new Point(tempRoute[i]);
                    global.transform(globalRoute[i]);
                }

                Vector3d dir = new Vector3d(globalRoute[1]);
                dir.sub(globalRoute[0]);
                if (Math.abs(dir.x) < PLANE_TOLERANCE && Math.abs(dir.y) < PLANE_TOLERANCE
                    && dir.z > PLANE_TOLERANCE)
                {
                    Point3d[] profile = ext.profile.getOuterCurve();
                    for (int i = 0; i < profile.length; i++)
                    {
                        if (Math.abs(profile[i].z) > PLANE_TOLERANCE)
                            return false;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Per-space container filled during check. myProblems is ordered by SpaceProblem.compareTo,
     * which compares only getKey, so a problem whose key is already present is not added.
     */
    private static class SpaceProblems implements Serializable
    {
        private static final long serialVersionUID = 3978705103702472500L;

        private final SSpace space;
        private final TreeSet myProblems = new TreeSet();
        private boolean issueCreated = false;
        /**
         * Rule handed to each added problem so that it can look up localized strings.
         */
        private final transient SpaceValidationCheck rule;

        SpaceProblems(SSpace space, SpaceValidationCheck spaceValidationCheck)
        {
            this.space = space;
            this.rule = spaceValidationCheck;
        }

        public boolean isEmpty()
        {
            return myProblems.isEmpty();
        }

        private void addProblem(SpaceProblem problem)
        {
            myProblems.add(problem);
            problem.setRule(rule);
        }

        private Collection getProblems()
        {
            return myProblems;
        }

        /**
         * Concatenates each distinct problem key once, in sorted order; the result names the
         * BY_SPACE category.
         */
        private String getKey()
        {
            String lastKey = null;
            StringBuilder buffer = new StringBuilder();

            for (Iterator iter = myProblems.iterator(); iter.hasNext();)
            {
                SpaceProblem prob = (SpaceProblem) iter.next();
                String key = prob.getKey();
                if (!key.equals(lastKey))
                {
                    buffer.append(key);
                    lastKey = key;
                }
            }

            return buffer.toString();
        }

        /**
         * Localized names of the distinct keys, joined with " & ".
         */
        private String getName()
        {
            String lastKey = null;
            StringBuilder buffer = new StringBuilder();

            for (Iterator iter = myProblems.iterator(); iter.hasNext();)
            {
                SpaceProblem prob = (SpaceProblem) iter.next();
                String key = prob.getKey();
                if (!key.equals(lastKey))
                {
                    if (lastKey != null)
                        buffer.append(" & ");

                    buffer.append(prob.getName());
                    lastKey = key;
                }
            }

            return buffer.toString();
        }

        /**
         * One "- description" line per distinct key.
         */
        private String getDescription()
        {
            String lastKey = null;
            StringBuilder buffer = new StringBuilder();

            for (Iterator iter = myProblems.iterator(); iter.hasNext();)
            {
                SpaceProblem prob = (SpaceProblem) iter.next();
                String key = prob.getKey();
                if (!key.equals(lastKey))
                {
                    buffer.append("- ").append(prob.getDescription()).append("\n");
                    lastKey = key;
                }
            }

            return buffer.toString();
        }

        /**
         * Starts at MINOR and keeps the severity with the smallest priority value among the
         * problems.
         */
        private IssueSeverity getSeverity(SpaceValidationCheck constraint)
        {
            IssueSeverity severity = IssueSeverity.MINOR;

            for (Iterator iterator = myProblems.iterator(); iterator.hasNext();)
            {
                SpaceProblem prob = (SpaceProblem) iterator.next();
                IssueSeverity probSeverity = prob.getSeverity(constraint);
                if (probSeverity.getPriority() < severity.getPriority())
                {
                    severity = probSeverity;
                }
            }

            return severity;
        }
    }


    /**
     * Collects the footprints and bounds of one storey's spaces during check. getHoles later adds
     * walls and columns and reports the enclosed gaps that have something above them.
     */
    private final static class StoreyArea implements Serializable
    {
        private static final long serialVersionUID = -3966289984407839515L;

        /**
         * Orders polygons from largest to smallest area, so getHoles puts the largest outer ring
         * first. getHoleArea and visualize then take holePts[0] as the outer boundary.
         */
        private static final class PolygonAreaComparator implements Comparator<Point[]>
        {
            public int compare(Point[] o1, Point[] o2)
            {
                double diff = GeomUtils2D.polygonArea(o1) - GeomUtils2D.polygonArea(o2);
                if (diff == 0)
                    return 0;
                return (diff < 0) ? 1 : -1;
            }
        }

        /**
         * The key ends with ';' so that keys built from it split cleanly on ';' in visualize.
         */
        private static final String catKey = "HOLE_IN_STOREY;";
        @SuppressWarnings("unused")
        private final transient String name;

        private StoreyArea(String name)
        {
            this.name = name;
        }

        /**
         * One entry per kept hole: index 0 is the largest outer ring, followed by the other outer
         * rings and the inner rings. holeAreas holds the matching areas in the same order.
         */
        private final ArrayList<Point[][]> holes = new ArrayList<Point[][]>();
        private ArrayList<Double> holeAreas = new ArrayList<Double>();
        private final transient Area area = new Area();
        private final transient Point3d lower = new Point3d(Double.MAX_VALUE, Double.MAX_VALUE,
            Double.MAX_VALUE);
        private final transient Point3d upper = new Point3d(-Double.MAX_VALUE, -Double.MAX_VALUE,
            -Double.MAX_VALUE);
        /**
         * Counts of rounded bottom and top elevations over the storey's spaces; getComponents uses
         * the most common values as the storey's Z range.
         */
        private final transient HashMap<Double, Integer> lowerMap = new HashMap<Double, Integer>();
        private final transient HashMap<Double, Integer> upperMap = new HashMap<Double, Integer>();
        private final transient BoundingBox bounds = new BoundingBox(lower, upper);

        /**
         * floor(value + 0.5) rounds to the nearest whole number: 2999.6 becomes 3000 and 2999.4
         * becomes 2999.
         */
        private static void putToMap(HashMap<Double, Integer> map, double value)
        {
            Double key = Math.floor(value + 0.5); // Rounded to the nearest whole value.
            Integer count = map.get(key);
            if (count == null)
            {
                map.put(key, 1);
            }
            else
            {
                map.put(key, count + 1);
            }
        }

        /**
         * Returns the key with the highest count. On a tie, the key met first in HashMap order
         * wins, and an empty map gives 0.0.
         */
        private double getMostCommon(HashMap<Double, Integer> map)
        {
            double result = 0.0;
            int max = 0;
            for (Iterator<Double> iterator = map.keySet().iterator(); iterator.hasNext();)
            {
                Double key = iterator.next();
                Integer count = map.get(key);
                if (count > max)
                {
                    max = count;
                    result = key;
                }
            }
            return result;
        }

        /**
         * lower and upper serve as scratch for the space's bounds before they are merged into the
         * storey box. The footprint copy is resized by 20 before the union, as the wall and column
         * areas are in getHoles.
         */
        private void addSpace(SSpace space)
        {
            ModelSearchTreePlugin.getInstance().getBounds(space, lower, upper);
            this.bounds.combine(lower);
            this.bounds.combine(upper);
            putToMap(lowerMap, lower.z);
            putToMap(upperMap, upper.z);
            Area spaceArea = LayoutPlugin.getAreaCopy(space);
            LayoutPlugin.resizeArea(spaceArea, 20.0);
            area.add(spaceArea);
        }

        /**
         * Keeps a hole only if slabs, roofs or objects between 1500 and 300000 above the storey
         * bottom cover it. Footprints are subtracted one by one, returning as soon as nothing is
         * left; otherwise the hole counts as covered when less than 30% of it remains. Example: a
         * hole of 10 with 2.5 uncovered passes (3 > 2.5), while one with 4 uncovered is dropped.
         * lower.z must already hold the storey bottom set by getComponents.
         */
        private boolean isHoleCovered(Point[] hole)
        {
            Point3d holeLower = new Point3d(Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE);
            Point3d holeUpper = new Point3d(-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE);
            GeomUtils.getBoundingBox(hole, holeLower, holeUpper);

            holeLower.z = lower.z + 1500; // 1.5 meters
            holeUpper.z = lower.z + 300000; // 300 meters
            ModelSearchTreePlugin mst = ModelSearchTreePlugin.getInstance();

            Area holeArea = LayoutPlugin.polygonToArea(hole);

            for (IComponent component : mst.search(holeLower, holeUpper, SSlab.class, 0.0))
            {
                holeArea.subtract(LayoutPlugin.getArea(component));
                if (holeArea.isEmpty())
                    return true;
            }
            for (IComponent component : mst.search(holeLower, holeUpper, SRoof.class, 0.0))
            {
                holeArea.subtract(LayoutPlugin.getArea(component));
                if (holeArea.isEmpty())
                    return true;
            }
            for (IComponent component : mst.search(holeLower, holeUpper, SObject.class, 0.0))
            {
                holeArea.subtract(LayoutPlugin.getArea(component));
                if (holeArea.isEmpty())
                    return true;
            }

            // Covered if less than 30% of the hole area remains uncovered.
            double holeAreaValue = AreaUnitType.SQUARE_MILLIMETER.getInternalValue(GeomUtils2D
                .polygonArea(hole));
            if (holeAreaValue * 0.3 > LayoutPlugin.getArea(holeArea))
            {
                return true;
            }

            return false;
        }

        /**
         * Computes the holes once and caches them; a storey that has none is recomputed on each
         * call. Wall and column footprints are resized by 20 and merged into the space union, and
         * the inner rings of the result are the candidate holes. Each candidate minus the union,
         * which removes islands inside it, must be at least minimumArea and covered from above.
         * Surviving holes are split into polygons placed at the storey bottom.
         */
        private synchronized Collection getHoles(double minimumArea)
        {
            if (holes.isEmpty())
            {
                HashSet wallsColumns = getComponents();

                Area componentUnion = new Area();
                ArrayList componentAreas = new ArrayList(wallsColumns.size());
                for (Iterator iter = wallsColumns.iterator(); iter.hasNext();)
                {
                    SEntity component = (SEntity) iter.next();
                    Area componentArea = LayoutPlugin.getAreaCopy(component);
                    LayoutPlugin.resizeArea(componentArea, 20.0);
                    componentAreas.add(componentArea);
                }
                LayoutPlugin.areaUnion(componentUnion, componentAreas);
                area.add(componentUnion);

                ArrayList<Point[]> holeOuter = new ArrayList<Point[]>();
                ArrayList<Point[]> holeInner = new ArrayList<Point[]>();
                LayoutPlugin.areaToPolygons(area, holeOuter, holeInner);

                ArrayList<Point[]> holeHoleOuter = new ArrayList<Point[]>();
                ArrayList<Point[]> holeHoleInner = new ArrayList<Point[]>();

                holes.clear();
                holeAreas.clear();
                for (ListIterator<Point[]> iter1 = holeInner.listIterator(); iter1.hasNext();)
                {
                    Point[] hole = iter1.next();
                    Area holeArea = LayoutPlugin.polygonToArea(hole);
                    holeArea.subtract(area);
                    double curHoleArea = LayoutPlugin.getArea(holeArea);
                    boolean keep = !(curHoleArea < minimumArea) && isHoleCovered(hole);
                    if (keep)
                    {
                        holeHoleOuter.clear();
                        holeHoleInner.clear();
                        LayoutPlugin.areaToPolygons(holeArea, holeHoleOuter, holeHoleInner);
                        Collections.sort(holeHoleOuter, new PolygonAreaComparator());
                        holeAreas.add(curHoleArea);
                        Point[][] holePoints = new Point[holeHoleOuter.size() + holeHoleInner.size()][];
                        int i = 0;
                        double z = lower.z;
                        for (Iterator iterator = holeHoleOuter.iterator(); iterator.hasNext();)
                        {
                            Point[] pts = (Point[]) iterator.next();
                            setZ(pts, z);
                            holePoints[i++] = pts;
                        }
                        for (Iterator iterator = holeHoleInner.iterator(); iterator.hasNext();)
                        {
                            Point[] pts = (Point[]) iterator.next();
                            setZ(pts, z);
                            holePoints[i++] = pts;
                        }
                        holes.add(holePoints);
                    }
                    else
                    {
                        iter1.remove();
                    }
                }
            }
            return holes;
        }

        /**
         * Uses the storey box with Z narrowed to the most common space bottom and top. Doors,
         * windows and openings that overlap this range by more than 1000 are searched very widely.
         * A door or window that fills no opening is taken itself, and each opening leads to the
         * walls it voids. Walls and columns that overlap the range by more than 1000 are then
         * added. lower and upper are left set to this range for isHoleCovered.
         */
        private HashSet getComponents()
        {
            HashSet dwo = new HashSet();

            bounds.getLower(lower);
            bounds.getUpper(upper);
            lower.z = getMostCommon(lowerMap);
            upper.z = getMostCommon(upperMap);

            EntityFilterInterface dwfFilter = new ClassAndZFilter(new Class[] { SDoor.class, SWindow.class,
                SOpening.class }, lower.z, upper.z);
            ModelSearchTreePlugin.getInstance().search(lower, upper, dwfFilter, 1000000.0, 0.0, dwo);

            HashSet components = new HashSet();

            if (!dwo.isEmpty())
            {
                // Find the set of all openings that are hit by the filter above.
                HashSet<SOpening> openings = new HashSet<SOpening>();
                HashSet<SOpening> tmp = new HashSet<SOpening>();
                for (Iterator iter = dwo.iterator(); iter.hasNext();)
                {
                    SElement fill = (SElement) iter.next();
                    if (fill instanceof SOpening)
                    {
                        openings.add((SOpening) fill);
                    }
                    else
                    {
                        tmp.clear();
                        fill.getRelated(SFills.class, true, SOpening.class, 1, tmp);
                        if (tmp.isEmpty())
                        {
                            components.add(fill);
                        }
                        else
                            openings.addAll(tmp);
                    }
                }

                if (!openings.isEmpty())
                {
                    // Find all walls that contain one of the openings above.
                    HashSet<SWall> walls = new HashSet<SWall>();
                    for (SOpening opening : openings)
                    {
                        walls.clear();
                        opening.getRelated(SVoids.class, true, SWall.class, 1, walls);
                        components.addAll(walls);
                    }
                }
            }

            // Find the set of all walls and columns at the solid zMin & zMax.
            ClassAndZFilter zFilter = new ClassAndZFilter(new Class[] { SWall.class, SColumn.class },
                lower.z, upper.z);
            ModelSearchTreePlugin.getInstance().search(lower, upper, zFilter, 1000000.0, 0.0, components);

            return components;
        }

        private void addArea(SEntity entity, double resize)
        {
        }

        /**
         * Returns the area stored by getHoles. When it is absent, for example when holeAreas is
         * empty after reading an older stream, it measures the first polygon minus all the others.
         */
        private Double getHoleArea(int holeNumber, Point[][] holePts)
        {
            if (holeAreas.size() > holeNumber)
            {
                return holeAreas.get(holeNumber);
            }

            Area holeArea = LayoutPlugin.polygonToArea(holePts[0]);

            if (holePts.length > 1)
            {
                for (int i = 1; i < holePts.length; i++)
                {
                    holeArea.subtract(LayoutPlugin.polygonToArea(holePts[i]));
                }
            }

            return LayoutPlugin.getArea(holeArea);
        }

        /**
         * Draws one hole as a magenta polygon with only inner rings larger than max(outer area /
         * 100, 500000) cut out. The hole's area is shown as text at the outer ring's centroid, 10
         * above the hole, with text height max(100, √area × 0.1). A holeId out of range draws
         * nothing.
         */
        public void visualize(VisualizerInterface visualizer, int holeId)
        {
            Vector3d up = new Vector3d(0, 1, 0);
            Vector3d normal = new Vector3d(0, 0, 1);
            Color3f holeColor = new Color3f(java.awt.Color.MAGENTA);
            Color3f textColor = new Color3f(java.awt.Color.BLACK);
            Font font = new Font("Dialog", Font.BOLD, 76);
            AreaFormat af = UnitSettingPlugin.getInstance().getAreaFormat();
            if (holes.size() > holeId)
            {
                Point[][] holePts = holes.get(holeId);
                double holeArea = getHoleArea(holeId, holePts).doubleValue();

                ArrayList inner = new ArrayList();
                if (holePts.length > 1)
                {
                    double outerArea = GeomUtils2D.polygonArea(holePts[0]);
                    double limitArea = Math.max(outerArea / 100, 500000);

                    for (int i = 1; i < holePts.length; i++)
                    {

                        if (GeomUtils2D.polygonArea(holePts[i]) > limitArea)
                        {
                            inner.add(holePts[i]);
                        }
                    }
                }

                Point[][] outerArray = new Point[][] { holePts[0] };
                PolygonEntity pe = new PolygonEntity(outerArray, new ArrayList[] { inner }, holeColor, 0, 1);
                double fontHeight = Math.max(100.0, Math.sqrt(holeArea) * 0.1);
                String area = af.format(holeArea);

                Vector3d centroid = new Vector3d();
                GeomUtils2D.polygonCentroid(outerArray[0], centroid);
                centroid.z = outerArray[0][0].z + 10.0;

                TextEntity te = new TextEntity(area, font, textColor, fontHeight, 0.0f, normal, up, centroid);

                visualizer.visualize(new VisualizationEntityTask(pe));
                visualizer.visualize(new VisualizationEntityTask(te));
            }
        }

        private void setZ(Point[] pts, double z)
        {
            for (int i = 0; i < pts.length; i++)
            {
                pts[i].z = z;
            }
        }

        private void visualize(VisualizerInterface visualizer)
        {
            for (int i = 0; i < holes.size(); i++)
            {
                visualize(visualizer, i);
            }
        }

        /**
         * Older streams stored each hole as a single Point[]; such entries are wrapped into
         * one-ring Point[][] values. A missing holeAreas list is replaced by an empty one.
         */
        private void readObject(ObjectInputStream s) throws ClassNotFoundException, IOException
        {
            s.defaultReadObject();
            if (holes != null)
            {
                for (ListIterator iterator = holes.listIterator(); iterator.hasNext();)
                {
                    Object hole = iterator.next();
                    if (hole instanceof Point[])
                    {
                        hole = new Point[][] { (Point[]) hole };
                        iterator.set(hole);
                    }
                }
            }

            if (holeAreas == null)
            {
                holeAreas = new ArrayList<Double>();
            }
        }
    }

    /**
     * Accepts instances of any listed class whose Z range overlaps [zMin, zMax] by more than 1000.
     * Example with a range of 0–2800: a column from 500 to 4000 overlaps 2300 and passes, while
     * one from 2000 to 3500 overlaps only 800 and is rejected.
     */
    private static final class ClassAndZFilter implements EntityFilterInterface
    {
        private static final long serialVersionUID = 1L;

        private final double zMin;
        private final double zMax;
        private final Point3d lower = new Point3d();
        private final Point3d upper = new Point3d();
        private final Class[] acceptableClasses;

        private ClassAndZFilter(Class[] acceptableClasses, double zMin, double zMax)
        {
            this.acceptableClasses = acceptableClasses;
            this.zMin = zMin;
            this.zMax = zMax;
        }

        public boolean accept(Entity entity)
        {
            for (int i = 0; i < acceptableClasses.length; i++)
            {
                if (acceptableClasses[i].isInstance(entity))
                {
                    ModelSearchTreePlugin.getInstance().getBounds(entity, lower, upper);
                    return Math.min(zMax, upper.z) - Math.max(zMin, lower.z) > 1000.0;
                }
            }

            return false;
        }
    }

    /**
     * Base of all space problems. Ordering uses only getKey, whose numeric prefixes give the order
     * duplicate, inside, intersection, uncovered, low. The rule is transient and is reattached by
     * SpaceProblems.addProblem or setRuleToProblems; getName and getDescription need it.
     */
    private abstract static class SpaceProblem implements Serializable, Comparable
    {
        private static final Color3f SPACE_COLOR = new Color3f(0.8f, 0.4f, 0.4f);
        private static final float SPACE_TRANSPARENCY = 0.8f;

        private static final long serialVersionUID = -6607297264669412923L;

        protected final Collection infoComponents;
        protected SSpace space;
        private transient SpaceValidationCheck rule = null;

        SpaceProblem(SSpace space, Collection infoComponents)
        {
            this.infoComponents = infoComponents;
            this.space = space;
        }

        protected Collection getInfoComponents()
        {
            return infoComponents;
        }

        public int compareTo(Object other)
        {
            if (other instanceof SpaceProblem)
            {
                SpaceProblem tmp = (SpaceProblem) other;
                return getKey().compareTo(tmp.getKey());
            }
            return 0;
        };

        abstract String getKey();

        /**
         * Default issue key for BY_PROBLEM mode: the problem key, the space name, the display name
         * and, when a low-height problem is present, the formatted height.
         */
        String getProblemKey(boolean hasLow)
        {
            LengthFormat lf = UnitSettingPlugin.getInstance().getLengthFormat();

            String spaceHeight = hasLow ? ", " + lf.format(space.height.getDoubleValue()) : "";
            String spaceName = ConstraintUtils.getSpaceName(space);

            return getKey() + spaceName + space.getDisplayName() + spaceHeight;
        }

        abstract String getDescription();

        abstract String getName();

        /**
         * getMainName and getMainKey fall back to the name and key; uncovered problems override
         * them with a shared "UNCOVERED" group.
         */
        String getMainName()
        {
            return getName();
        }

        String getMainKey()
        {
            return getKey();
        }

        abstract IssueSeverity getSeverity(SpaceValidationCheck constraint);

        /**
         * Default drawing only tints the space.
         */
        void visualize(SpaceValidationCheck constraint, VisualizationInterface v)
        {
            v.setColor(space, SPACE_COLOR, SPACE_TRANSPARENCY);
        }

        protected SpaceValidationCheck getRule()
        {
            return rule;
        }

        protected void setRule(SpaceValidationCheck rule)
        {
            this.rule = rule;
        }
    }

    /**
     * Intersection or containment of the space with other components. When a space lies inside,
     * componentsInside is cleared, so the problem is reported as a space intersection ("3_INT1")
     * rather than "2_INS". Severity is MINOR below 0.05, MAJOR above 1.0, and NORMAL otherwise.
     */
    private static class IntersectionProblem extends SpaceProblem
    {
        private static final long serialVersionUID = 4432950129970820274L;
        private static final Color3f INTERSECTION_COLOR = new Color3f(java.awt.Color.MAGENTA);
        private static final Color3f INSIDE_COLOR = new Color3f(java.awt.Color.CYAN);
        private static final float POLYGON_TRANSPARENCY = 0.2f;

        private final boolean componentsInside;
        private final double intersectingArea;
        private final boolean spaceIncluded;

        IntersectionProblem(SSpace space, Collection infoComponents, double intersectingArea,
            boolean componentsInside, boolean spaceIncluded)
        {
            super(space, infoComponents);
            this.intersectingArea = intersectingArea;
            if (componentsInside && spaceIncluded)
                componentsInside = false;

            this.componentsInside = componentsInside;
            this.spaceIncluded = spaceIncluded;
        }

        String getKey()
        {
            String key = null;
            if (componentsInside)
                key = "2_INS";
            else if (spaceIncluded)
                key = "3_INT1";
            else
                key = "3_INT2";
            return key;
        }

        /**
         * The key is built from the sorted ids of the space and all components, so the same set of
         * ids seen from either space gives the same key. Space 40 with component 12 gives
         * "3_INT2[12, 40]".
         */
        String getProblemKey(boolean hasLow)
        {
            int[] keys = new int[infoComponents.size() + 1];
            keys[0] = space.getId();
            int i = 1;
            for (Iterator iter = infoComponents.iterator(); iter.hasNext();)
            {
                Entity element = (Entity) iter.next();
                keys[i++] = element.getId();
            }
            Arrays.sort(keys);
            return getKey() + Arrays.toString(keys);
        }

        String getDescription()
        {
            String area = UnitSettingPlugin.getInstance().getAreaFormat().format(intersectingArea);
            return getRule().getString(componentsInside ? "insideXY" : "intersectsXY",
                new Object[] { ConstraintUtils.collectionToString(getInfoComponents(), false), area });
        }

        String getName()
        {
            String name = null;
            if (componentsInside)
                name = getRule().getString("inside");
            else if (spaceIncluded)
                name = getRule().getString("spaceIntersection");
            else
                name = getRule().getString("intersection");
            return name;
        }

        IssueSeverity getSeverity(SpaceValidationCheck constraint)
        {
            if (intersectingArea < 0.05)
                return IssueSeverity.MINOR;
            else if (intersectingArea > 1.0)
                return IssueSeverity.MAJOR;
            return IssueSeverity.NORMAL;
        }

        /**
         * Inside components show their whole footprint, while intersecting ones show only the
         * overlap polygons. Each shape is drawn 2 above the higher of the space bottom and the
         * component bottom. Arrows, when enabled, point at the shapes, but for overlaps only when
         * the overlap is smaller than 70% of the space area.
         */
        void visualize(SpaceValidationCheck constraint, VisualizationInterface v)
        {
            ModelSearchTreePlugin mst = ModelSearchTreePlugin.getInstance();

            Point lower = new Point();
            mst.getBounds(space, lower, null);
            double spaceEle = lower.z;

            if (componentsInside)
            {
                for (Iterator iter = getInfoComponents().iterator(); iter.hasNext();)
                {
                    SEntity component = (SEntity) iter.next();
                    mst.getBounds(component, lower, null);
                    double ele = Math.max(spaceEle, lower.z) + 2.0;// millimetres

                    Area area = LayoutPlugin.getArea(component);
                    v.addArea(area, ele, INSIDE_COLOR, POLYGON_TRANSPARENCY);
                    if (constraint.cpUseVisualizationArrows.getBooleanValue())
                    {
                        Rectangle2D bounds2D = area.getBounds2D();
                        visualizeArrow(v, INSIDE_COLOR, space, bounds2D.getCenterX(), bounds2D.getCenterY(),
                            ele);
                    }
                }
            }
            else
            {

                for (Iterator iter = getInfoComponents().iterator(); iter.hasNext();)
                {
                    SEntity component = (SEntity) iter.next();
                    mst.getBounds(component, lower, null);
                    double ele = Math.max(spaceEle, lower.z) + 2.0;// millimetres

                    Point[][] polygons = GeomUtils.findIntersectingPolygons(space, component);
                    double spaceArea = space.area.getDoubleValue();
                    for (int i = 0; i < polygons.length; i++)
                    {
                        Area area = LayoutPlugin.polygonToArea(polygons[i]);
                        v.addArea(area, ele, INTERSECTION_COLOR, POLYGON_TRANSPARENCY);
                        // polygonArea is divided by 1e6 before comparison with space.area.
                        double intArea = GeomUtils2D.polygonArea(polygons[i]) / 1e6;

                        if (constraint.cpUseVisualizationArrows.getBooleanValue() && intArea < spaceArea * 0.7)
                        {
                            Rectangle2D bounds2D = area.getBounds2D();
                            visualizeArrow(v, INTERSECTION_COLOR, space, bounds2D.getCenterX(), bounds2D
                                .getCenterY(), ele);
                        }
                    }
                }
            }
        }
    }

    /**
     * Always MAJOR. The description uses the singular or plural text depending on how many
     * duplicates are listed, and the key uses sorted ids as IntersectionProblem does.
     */
    private static class DuplicateProblem extends SpaceProblem
    {
        private static final long serialVersionUID = 3258415036430301236L;

        DuplicateProblem(SSpace space, Collection infoComponents)
        {
            super(space, infoComponents);
        }

        String getKey()
        {
            return "1_DUPL";
        }

        String getProblemKey(boolean hasLow)
        {
            int[] keys = new int[infoComponents.size() + 1];
            keys[0] = space.getId();
            int i = 1;
            for (Iterator iter = infoComponents.iterator(); iter.hasNext();)
            {
                Entity element = (Entity) iter.next();
                keys[i++] = element.getId();
            }
            Arrays.sort(keys);
            return getKey() + Arrays.toString(keys);
        }

        String getDescription()
        {
            if (getInfoComponents().size() > 1)
            {
                return getRule().getString("duplicateSpaces",
                    new Object[] { ConstraintUtils.collectionToString(getInfoComponents(), false) });
            }

            return getRule().getString("duplicateSpace",
                new Object[] { ConstraintUtils.collectionToString(getInfoComponents(), false) });
        }

        String getName()
        {
            return getRule().getString("duplicate");
        }

        IssueSeverity getSeverity(SpaceValidationCheck constraint)
        {
            return IssueSeverity.MAJOR;
        }

        void visualize(SpaceValidationCheck constraint, VisualizationInterface v)
        {
        }

    }

    /**
     * Uncovered boundary length; severity compares it to the tolerance. With tolerance 100, a
     * length of 150 (below 200) is MINOR, 1500 (above 1000) is MAJOR, and 500 is NORMAL.
     */
    private static class UncoveredXYProblem extends SpaceProblem
    {
        private static final long serialVersionUID = 7348121254373860630L;
        private static final Color3f SEGMENT_COLOR = new Color3f(java.awt.Color.RED);

        private final ArrayList segmentGroups;
        private final double totalLength;

        UncoveredXYProblem(SSpace space, Collection infoComponents, ArrayList segmentGroups, double totalLength)
        {
            super(space, infoComponents);
            this.totalLength = totalLength;
            this.segmentGroups = segmentGroups;
        }

        String getKey()
        {
            return "4_UNCOV_XY";
        }

        String getMainKey()
        {
            return "UNCOVERED";
        }

        String getDescription()
        {
            String length = UnitSettingPlugin.getInstance().getLengthFormat().format(totalLength);
            return getRule().getString("uncoveredXY", new Object[] { length });
        }

        String getName()
        {
            return getRule().getString("boundary");
        }

        String getMainName()
        {
            return getRule().getString("uncovered");
        }

        IssueSeverity getSeverity(SpaceValidationCheck constraint)
        {
            double tolerance = constraint.cpTolerance.getDoubleValue();
            if (totalLength < tolerance * 2)
                return IssueSeverity.MINOR;
            if (totalLength > tolerance * 10)
                return IssueSeverity.MAJOR;
            return IssueSeverity.NORMAL;
        }

        /**
         * Each kept group is drawn as red lines, with an optional arrow.
         */
        void visualize(SpaceValidationCheck constraint, VisualizationInterface v)
        {
            if (!segmentGroups.isEmpty())
            {
                for (Iterator iter = segmentGroups.iterator(); iter.hasNext();)
                {
                    Point[][] segments = (Point[][]) iter.next();
                    v.addLines(segments, SEGMENT_COLOR, 0, 3);
                    if (constraint.cpUseVisualizationArrows.getBooleanValue())
                        visualizeArrows(segments, v);
                }
            }
        }

        /**
         * The arrow targets the mean of the segment midpoints and is drawn 2 above the space
         * bottom.
         */
        private void visualizeArrows(Point[][] segments, VisualizationInterface v)
        {
            Point center = new Point();
            for (int i = 0; i < segments.length; i++)
            {
                center.x += 0.5 * (segments[i][0].x + segments[i][1].x);
                center.y += 0.5 * (segments[i][0].y + segments[i][1].y);
            }
            center.scale(1.0 / segments.length);

            ModelSearchTreePlugin mst = ModelSearchTreePlugin.getInstance();

            Point lower = new Point();
            mst.getBounds(space, lower, null);
            double spaceEle = lower.z + 2.0;// millimetres

            visualizeArrow(v, SEGMENT_COLOR, space, center.x, center.y, spaceEle);
        }
    }

    /**
     * Result of checkVerticalCovering for one side. The type sets the severity: TOTALLY gives
     * MAJOR, PARTIALLY gives NORMAL, and NOT_TOTALLY gives MINOR.
     */
    private static class UncoveredTopOrBottomProblem extends SpaceProblem
    {
        private static final int TOTALLY = 0;
        private static final int PARTIALLY = 1;
        private static final int NOT_TOTALLY = 2;

        private static final long serialVersionUID = -7251545885980600659L;

        private final boolean isTop;
        private final int type;
        private final double coveredArea;
        private final double wholeArea;

        UncoveredTopOrBottomProblem(SSpace space, int type, Collection infoComponents, boolean isTop,
            double distance, double coveredArea, double wholeArea)
        {
            super(space, infoComponents);
            this.type = type;
            this.isTop = isTop;
            this.coveredArea = coveredArea;
            this.wholeArea = wholeArea;
        }

        String getKey()
        {
            return isTop ? "4_UNCOV_TOP" : "4_UNCOV_BOTTOM";
        }

        String getMainKey()
        {
            return "UNCOVERED";
        }

        /**
         * The description shows the covered area and the ratio; a covered area of 2 out of 20
         * appears as 10% through the percent format.
         */
        String getDescription()
        {
            double ratio = coveredArea / wholeArea;

            Object[] args = {
                getRule().getString(isTop ? "above" : "below"),
                UnitSettingPlugin.getInstance().getAreaFormat().format(coveredArea),
                UnitSettingPlugin.getInstance().getPercentFormat().format(ratio), };

            String desc;

            switch (type)
            {
                case TOTALLY:
                    desc = getRule().getString("notTouchingAtAll", args);
                    break;
                case PARTIALLY:
                    desc = getRule().getString("partiallyTouching", args);
                    break;
                case NOT_TOTALLY:
                    desc = getRule().getString("partiallyTouching", args);
                    break;
                default:
                    desc = getKey();
                    break;
            }

            return desc;
        }

        String getName()
        {
            return getRule().getString(this.isTop ? "top" : "bottom");
        }

        String getMainName()
        {
            return getRule().getString("uncovered");
        }

        IssueSeverity getSeverity(SpaceValidationCheck constraint)
        {
            IssueSeverity severity;

            switch (type)
            {
                case TOTALLY:
                    severity = IssueSeverity.MAJOR;
                    break;
                case PARTIALLY:
                    severity = IssueSeverity.NORMAL;
                    break;
                case NOT_TOTALLY:
                    severity = IssueSeverity.MINOR;
                    break;
                default:
                    severity = IssueSeverity.NORMAL;
                    break;
            }

            return severity;
        }

        void visualize(SpaceValidationCheck constraint, VisualizationInterface v)
        {
        }
    }

    /**
     * Height shortfall. With a requirement of 2500, a height of 2300 (above 2250) is MINOR, 1000
     * (below 1250) is MAJOR, and 2000 is NORMAL.
     */
    private static class LowSpaceProblem extends SpaceProblem
    {
        private static final long serialVersionUID = -8708714470089775162L;
        private final Double height;
        private final Double requiredHeight;

        public LowSpaceProblem(SSpace space, Double height, Double requiredHeight)
        {
            super(space, Collections.EMPTY_LIST);
            this.height = height;
            this.requiredHeight = requiredHeight;
        }

        String getKey()
        {
            return "5_LOW";
        }

        String getName()
        {
            return getRule().getString("heightString");
        }

        String getDescription()
        {
            return getRule().getString("tooLowSpace",
                new Object[] {
                    UnitSettingPlugin.getInstance().getLengthFormat().format(height),
                    UnitSettingPlugin.getInstance().getLengthFormat().format(requiredHeight) });
        }

        IssueSeverity getSeverity(SpaceValidationCheck constraint)
        {
            if (height > 0.9 * requiredHeight)
                return IssueSeverity.MINOR;
            if (height < 0.5 * requiredHeight)
                return IssueSeverity.MAJOR;
            return IssueSeverity.NORMAL;
        }

        void visualize(SpaceValidationCheck constraint, VisualizationInterface v)
        {
        }

    }
    /**
     * A single shared task: visualize calls setData and then hands the task to the visualizer. The
     * task clears its fields after drawing, so setData must precede every use.
     */
    private final static SpaceProblemVisualizationTask visualizationTask = new SpaceProblemVisualizationTask();

    private static class SpaceProblemVisualizationTask extends VisualizationTask
    {
        private static final float DEFAULT_TRANSPARENCY = 0.8f;
        private SpaceValidationCheck constraint = null;
        private Collection problems = null;
        private Problem problem = null;

        private void setData(SpaceValidationCheck constraint, Problem problem, Collection problems)
        {
            this.constraint = constraint;
            this.problem = problem;
            this.problems = problems;
        }

        /**
         * Removes information-only entities from the collection returned by
         * getAllInvolvedEntities. It then colors the remaining entities with their material color
         * at a transparency of at least 0.8, and lets each SpaceProblem add its own overlay.
         */
        public void visualize(VisualizationInterface v)
        {
            Collection entities = problem.getAllInvolvedEntities();
            for (Iterator iter = entities.iterator(); iter.hasNext();)
            {
                Entity ent = (Entity) iter.next();
                if (problem.getDecisionState(ent) == DecisionState.INFORMATION)
                {
                    iter.remove();
                }
            }

            Color3f color = new Color3f();
            for (Iterator iter1 = entities.iterator(); iter1.hasNext();)
            {
                SEntity element = (SEntity) iter1.next();
                MaterialInfo material = element.getGeometry().material.getValue();
                if (material != null)
                {
                    material.getColor(color);
                    float transparency = Math.max(material.transparency, DEFAULT_TRANSPARENCY);
                    v.setColor(element, color, transparency);
                }
            }

            for (Iterator iter2 = problems.iterator(); iter2.hasNext();)
            {
                SpaceProblem spaceProblem = (SpaceProblem) iter2.next();
                spaceProblem.visualize(constraint, v);
            }

            constraint = null;
            problems = null;
            problem = null;
        }
    }

    /**
     * Per-entity cache. The bounds from the scene model and the XY rectangle are set at
     * construction; the footprint, area and planes are computed lazily.
     */
    private static class ComponentDescriptor
    {
        private SEntity entity = null;
        private Area footPrintArea = null;
        private double area = -1.0;
        private Point lower = new Point();
        private Point upper = new Point();
        private Rectangle2D.Double rect = null;
        private ComponentPlane upperPlane = null;
        private ComponentPlane lowerPlane = null;

        ComponentDescriptor(SEntity entity) throws Exception
        {
            this.entity = entity;

            Java3dPlugin.getInstance().getSceneModel().getBounds(entity, lower, upper);
            rect = new Rectangle2D.Double(lower.x, lower.y, upper.x - lower.x, upper.y - lower.y);
        }

        SEntity getEntity()
        {
            return entity;
        }

        /**
         * Tests overlap between this range, widened by the tolerances, and the other range,
         * excluding both ends. Example: this range 0–3000 with upperTol 10 meets a slab starting
         * at 3005 (3010 > 3005) but not one starting at 3010.
         */
        boolean intersectsZ(ComponentDescriptor fpd, double lowerTol, double upperTol)
        {
            return !(((lower.z - lowerTol) >= fpd.getUpperBound()) || ((upper.z + upperTol) <= fpd
                .getLowerBound()));
        }

        boolean intersects2D(ComponentDescriptor fpd)
        {
            return rect.intersects(fpd.getRectangle());
        }

        Rectangle2D.Double getRectangle()
        {
            return rect;
        }

        /**
         * Extruded geometry, including a mapped geometry whose source is an extrusion, uses the
         * layout footprint. Other geometry takes the union of its non-vertical triangles,
         * including those of its decomposition parts.
         */
        Area getFootPrintArea()
        {
            if (footPrintArea == null)
            {
                GEntity gentity = entity.getGeometry();
                if (gentity instanceof MappedGeometry)
                    gentity = ((MappedGeometry) gentity).getSource();

                if (gentity instanceof Extrusion)
                {
                    footPrintArea = LayoutPlugin.getArea(entity);
                }
                else
                {
                    // This should work for standard slab and roof geometries.
                    footPrintArea = getTrianglesArea(entity);

                    SortedSet decomposes = entity.getRelated(SDecomposes.class, true, SEntity.class);
                    for (Iterator iter = decomposes.iterator(); iter.hasNext();)
                    {
                        SEntity subEntity = (SEntity) iter.next();
                        footPrintArea.add(getTrianglesArea(subEntity));
                    }
                }
            }

            return footPrintArea;
        }

        /**
         * Skips degenerate triangles and triangles whose normal has almost no Z component, since
         * vertical faces add nothing to a plan footprint. Both limits apply to the unnormalized
         * cross product.
         */
        private static Area getTrianglesArea(SEntity entity)
        {
            TriangleIterator iterator = Java3dPlugin.getInstance().getSceneModel().getTriangleIterator(
                entity);

            Area result = new Area();

            if (iterator.hasNext())
            {
                Vector3d a = new Vector3d();
                Vector3d b = new Vector3d();
                Vector3d c = new Vector3d();
                Vector3d z = new Vector3d(0.0, 0.0, 1.0);
                Point3d point0 = new Point3d();
                Point3d point1 = new Point3d();
                Point3d point2 = new Point3d();

                ArrayList triangles = new ArrayList(256);

                while (iterator.hasNext())
                {
                    iterator.next(point0, point1, point2);

                    a.sub(point1, point0);
                    b.sub(point2, point0);
                    c.cross(a, b);

                    if (c.lengthSquared() > PLANE_TOLERANCE && Math.abs(z.dot(c)) > PLANE_TOLERANCE)
                    {
                        Area triangleArea = LayoutPlugin.polygonToArea(new Point3d[] { point0, point1,
                            point2 });
                        triangles.add(triangleArea);
                    }
                }

                LayoutPlugin.areaUnion(result, triangles);
            }
            return result;
        }

        /**
         * A negative value means the area has not yet been computed.
         */
        double getArea()
        {
            if (area < 0.0)
                area = LayoutPlugin.getArea(getFootPrintArea());

            return area;
        }

        double getLowerBound()
        {
            return lower.z;
        }

        double getUpperBound()
        {
            return upper.z;
        }

        /**
         * Caches one plane per side. It returns null when no plane qualifies (the constructor's
         * IllegalArgumentException); that result is not cached, so it is retried later.
         */
        ComponentPlane getComponentPlane(boolean upper)
        {
            try
            {
                if (upper)
                {
                    if (upperPlane == null)
                        upperPlane = new ComponentPlane(entity, true);
                    return upperPlane;
                }

                if (lowerPlane == null)
                    lowerPlane = new ComponentPlane(entity, false);
                return lowerPlane;
            }
            catch (IllegalArgumentException e)
            {
                return null;
            }
        }
    }

    /**
     * The component face used in contact tests: a point and a normal, oriented up for the upper
     * side and down for the lower side.
     */
    private static class ComponentPlane
    {
        private static final double PLANE_TOLERANCE = 0.0001;
        /**
         * cos 179° ≈ −0.99985, so a dot product below it means two unit normals point in opposite
         * directions within 1°.
         */
        private static final double ANGLE_TOLERANCE = Math.cos(Math.toRadians(179.0));

        private final Point3d point;
        private final Vector3d normal;

        ComponentPlane(SEntity entity, boolean upper) throws IllegalArgumentException
        {
            PlaneArea[] planeAreas = PlaneArea.getPlaneAreas(entity);

            int bestPlaneIndex = 0;

            if (planeAreas.length == 0)
                throw new IllegalArgumentException("Component doesn't have horizontal triangles");

            // Starts from the largest plane and walks the others in decreasing area, stopping
            // below 1% of the largest. It moves to any plane lying more than 0.01 above (upper) or
            // below (lower) the current one along the current normal. Example: the largest plane
            // at 0 with area 10 and the next at 200 with area 5 make the upper side pick 200.
            if (planeAreas.length > 1)
            {
                double smallestAcceptedArea = planeAreas[0].area / 100.0;

                Vector3d dir = new Vector3d();
                for (int i = 1; i < planeAreas.length; i++)
                {
                    if (planeAreas[i].area < smallestAcceptedArea) // planeAreas are sorted by area.
                        break;

                    dir.sub(planeAreas[i].getPoint(), planeAreas[bestPlaneIndex].getPoint());
                    double dist = dir.dot(planeAreas[bestPlaneIndex].getNormal());
                    if ((upper && dist > 0.01)
                        || (!upper && dist < -0.01))
                    {
                        bestPlaneIndex = i;
                    }
                }
            }
            point = planeAreas[bestPlaneIndex].getPoint();
            normal = planeAreas[bestPlaneIndex].getNormal();

            if ((upper && normal.z < 0.0) || (!upper && normal.z > 0.0))
                normal.negate();
        }

        private boolean isXYPlane()
        {
            return Math.abs(normal.x) < PLANE_TOLERANCE && Math.abs(normal.y) < PLANE_TOLERANCE;
        }

        /**
         * Projects the triangles of the descriptor's entity and its decomposition parts that face
         * this plane and lie within the tolerance window, adding them to trianglesArea. It returns
         * the smallest absolute distance of any facing triangle, or Double.MAX_VALUE when no
         * triangle faces the plane.
         */
        double getAreaOnPlane(ComponentDescriptor desc, double lowerTol, double upperTol, Area trianglesArea)
        {
            double nearestDistance = Double.MAX_VALUE;
            SEntity entity = desc.getEntity();

            if (isXYPlane())
            {
            }

            SortedSet decomposes = entity.getRelated(SDecomposes.class, true, SEntity.class);
            for (Iterator iter = decomposes.iterator(); iter.hasNext();)
            {
                SEntity subEntity = (SEntity) iter.next();

                nearestDistance = getTrianglesArea(subEntity, nearestDistance, lowerTol, upperTol,
                    trianglesArea);
            }

            nearestDistance = getTrianglesArea(entity, nearestDistance, lowerTol, upperTol,
                trianglesArea);

            return nearestDistance;
        }

        private double getTrianglesArea(SEntity entity, double nearestDistance, double lowerTol,
            double upperTol, Area trianglesArea)
        {
            TriangleIterator iterator = Java3dPlugin.getInstance().getSceneModel().getTriangleIterator(
                entity);

            if (iterator.size() == 0)
                return nearestDistance;

            entity.getGlobalTransformation();
            Vector3d a = new Vector3d();
            Vector3d b = new Vector3d();
            Vector3d triN = new Vector3d();
            Vector3d tmp = new Vector3d();
            Point3d point0 = new Point3d();
            Point3d point1 = new Point3d();
            Point3d point2 = new Point3d();

            // The entity's own bottom and top elevations, read before point0 and point1 are reused
            // for the triangles.
            ModelSearchTreePlugin.getInstance().getBounds(entity, point0, point1);
            double bottomEle = point0.z;
            double topEle = point1.z;

            ArrayList triangles = new ArrayList(256);

            while (iterator.hasNext())
            {
                iterator.next(point0, point1, point2);

                a.sub(point1, point0);
                b.sub(point2, point0);
                triN.cross(a, b);

                if (triN.lengthSquared() > PLANE_TOLERANCE)
                {
                    triN.normalize();
                    // An upward triangle at the entity's bottom, or a downward one at its top
                    // (within 0.5), is flipped. Bottom faces then count as facing down and top
                    // faces as facing up, whatever their winding.
                    if (triN.z > 0.99 && Math.abs(bottomEle - point0.z) < 0.5 || triN.z < -0.99
                        && Math.abs(topEle - point0.z) < 0.5)
                    {
                        triN.negate();
                    }

                    tmp.cross(normal, triN);

                    // The triangle normal has to be (anti)parallel to the plane normal.
                    if (tmp.lengthSquared() < PLANE_TOLERANCE && normal.dot(triN) < ANGLE_TOLERANCE)
                    {
                        // The distance of the triangles first vertex from the plane must be 
                        // inside tolerances for at least some parts of the triangle.
                        // (triangles projections and plane projections have to overlap!)
                        tmp.sub(point, point0);
                        // Signed distance from the triangle's first vertex to the plane along the
                        // normal.
                        double compEle = tmp.dot(normal);

                        // find nearest point
                        if (Math.abs(compEle) < nearestDistance)
                            nearestDistance = Math.abs(compEle);

                        // After this sign change, compEle is the plane's height minus the vertex
                        // height for either normal direction. Example: with the entity's top at
                        // 3000 and a slab's lower plane at 3008, compEle is 8 and must be at most
                        // upperTol.
                        if (normal.z < 0.0)
                            compEle = -compEle;

                        if (compEle >= -lowerTol && compEle <= upperTol)
                        {
                            Area triangleArea = LayoutPlugin.polygonToArea(new Point3d[] { point0, point1,
                                point2 });
                            triangles.add(triangleArea);
                        }
                    }
                }
            }

            LayoutPlugin.areaUnion(trianglesArea, triangles);

            return nearestDistance;
        }
    }

    /**
     * Groups triangles by the plane they lie in. formula is the plane (n, −d) divided by d, giving
     * (n/d, −1), so all triangles of one plane share it; planes through the origin keep the
     * unscaled form. Example: normal (0, 0, 1) through z = 3000 gives (0, 0, 1/3000, −1). The hash
     * truncates formula × 1e9, and equals allows a difference of 1e-9 per component.
     */
    private static class PlaneArea implements Comparable
    {
        private static final double PRECISION = 1e9;
        private static final double PLANE_TOLERANCE = 1e-9;
        private final Point3d point;
        private final Vector3d normal;
        private final Point4d formula;
        private final int hash;
        private double area = 0.0;
        private static final Point4i HASH_POINT = new Point4i();

        private PlaneArea(Point3d point, Vector3d normal)
        {
            this.point = point;
            this.normal = normal;

            double dot = point.x * normal.x + point.y * normal.y + point.z * normal.z;
            if (Math.abs(dot) < PLANE_TOLERANCE)
                dot = 0.0;
            this.formula = new Point4d(normal.x, normal.y, normal.z, -dot);
            if (dot != 0.0)
                formula.scale(1.0 / dot);

            HASH_POINT.set((int) (formula.x * PRECISION), (int) (formula.y * PRECISION), (int) (formula.z
                * PRECISION), (int) (formula.w * PRECISION));

            this.hash = HASH_POINT.hashCode();
        }

        private Vector3d getNormal()
        {
            return normal;
        }

        private Point3d getPoint()
        {
            return point;
        }

        public int hashCode()
        {
            return hash;
        }

        public boolean equals(Object obj)
        {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;

            PlaneArea other = (PlaneArea) obj;
            if (formula == null)
            {
                if (other.formula != null)
                    return false;
            }
            else
            if (!formula.epsilonEquals(other.formula, PLANE_TOLERANCE))
                return false;

            return true;
        }

        /**
         * Orders planes with the larger area first, which is what the ComponentPlane search relies
         * on.
         */
        public int compareTo(Object object)
        {
            if (object instanceof PlaneArea)
            {
                PlaneArea other = (PlaneArea) object;
                return area == other.area ? 0 : (area > other.area ? -1 : 1);
            }
            return 0;
        }

        /**
         * Only triangles whose squared cross length exceeds 10000 (area above 50) count. Normals
         * are flipped to z ≥ 0 and must have z above the outer class's 0.001, so vertical faces
         * are skipped and the top and bottom faces of one plane share an entry. Each triangle adds
         * its area to its plane, and the result is sorted by decreasing area. Throws when the
         * entity has no triangles.
         */
        private static PlaneArea[] getPlaneAreas(SEntity entity)
        {
            TriangleIterator iterator = Java3dPlugin.getInstance().getSceneModel().getTriangleIterator(
                entity);

            if (!iterator.hasNext())
                throw new IllegalArgumentException("Component doesn't have geometry");

            Vector3d a = new Vector3d();
            Vector3d b = new Vector3d();
            Vector3d c = new Vector3d();
            Point3d point0 = new Point3d();
            Point3d point1 = new Point3d();
            Point3d point2 = new Point3d();

            // Use the generalized plane formula to store the planes to a map.
            HashMap areas = new HashMap(31);

            while (iterator.hasNext())
            {
                iterator.next(point0, point1, point2);

                a.sub(point1, point0);
                b.sub(point2, point0);
                c.cross(a, b);

                double squaredArea = c.lengthSquared();
                if (squaredArea > 10000.0)
                {
                    c.normalize();
                    if (c.z < 0.0)
                        c.negate();

                    if (c.z > SpaceValidationCheck.PLANE_TOLERANCE)
                    {
                        PlaneArea area = new PlaneArea(new Point(point0), new Vector3d(c));

                        PlaneArea existing = (PlaneArea) areas.get(area);
                        if (existing != null)
                            area = existing;
                        else
                            areas.put(area, area);

                        area.area += 0.5 * Math.sqrt(squaredArea);

                    }
                }
            }

            // Attach up-vector areas to a new array and order descending by area.
            Collection values = areas.values();
            PlaneArea[] result = (PlaneArea[]) values.toArray(new PlaneArea[values.size()]);

            Arrays.sort(result);

            return result;
        }
    }
}
