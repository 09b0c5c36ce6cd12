/*
 * Finds areas of each building storey that no theoretical slab between nearby parallel walls or
 * beams would cover, and pairs of such elements that stand closer than a minimum distance.
 * preCheck resets the per-run maps and builds each storey's total area. Each call to check between
 * preCheck and postCheck then does its element's work. It finds the element's parallel neighbours
 * within the maximum distance, unions the gaps between them into an area kept per storey and
 * direction, and measures pairs against the minimum distance. postCheck subtracts those unions
 * from each storey's total and reports every leftover polygon. The visualization entities stored
 * for each issue stay available to visualize after the run.
 */
package com.renlerex.constraints.construction;

import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.GeomUtils2D;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.RotatingCalipers;
import com.renlerex.sae.greenox.ClassificationParameter;
import com.renlerex.sae.greenox.ConstraintParameter;
import com.renlerex.sae.greenox.ConstraintSettingsPanel;
import com.renlerex.sae.greenox.DefaultConstraintSettingsPanel;
import com.renlerex.sae.greenox.EnumerationParameter;
import com.renlerex.sae.greenox.FilterParameter;
import com.renlerex.sae.greenox.LengthMeasureParameter;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.greenox.ProblemCategory;
import com.renlerex.sae.greenox.TableParameter;
import com.renlerex.sae.redox.AndFilter;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.redox.IssueSeverity;
import com.renlerex.sae.renlerex.SContains;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SBeam;
import com.renlerex.sae.renlerex.construction.SBuilding;
import com.renlerex.sae.renlerex.construction.SBuildingStorey;
import com.renlerex.sae.renlerex.construction.SColumn;
import com.renlerex.sae.renlerex.construction.SElement;
import com.renlerex.sae.renlerex.construction.SSlab;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.sae.renlerex.construction.util.ConstructionUtils;
import com.renlerex.sae.renlerex.construction.util.QtoUtils;
import com.renlerex.saf.plugins.checkingplugin.rule.DefaultRule;
import com.renlerex.saf.plugins.filteringplugin.ClassAndPropertyFilter;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.saf.plugins.modelsearchtreeplugin.ModelSearchTreePlugin;
import com.renlerex.saf.plugins.spacegroupingplugin.SpaceGroupTypes;
import com.renlerex.saf.plugins.unitsettingplugin.AreaFormat;
import com.renlerex.saf.plugins.unitsettingplugin.AreaUnitType;
import com.renlerex.saf.plugins.unitsettingplugin.LengthFormat;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;
import com.renlerex.saf.plugins.visualizationplugin.Visualizable;
import com.renlerex.saf.plugins.visualizationplugin.VisualizerInterface;
import com.renlerex.saf.plugins.visualizationplugin.entities.LineArrayEntity;
import com.renlerex.saf.plugins.visualizationplugin.entities.PolygonEntity;
import com.renlerex.saf.plugins.visualizationplugin.entities.TextEntity;
import com.renlerex.saf.plugins.visualizationplugin.entities.VisualizationEntity;
import com.renlerex.saf.plugins.visualizationplugin.tasks.ComponentVisualizationTask;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Area;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.Vector;

import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * Constraint that detects all (theoretical) slabs that meet the criteria
 */
public final class WallDistanceRule
    extends DefaultRule
{
    private static final long serialVersionUID = -6413535591022702341L;
    /**
     * Sentinel returned by getWallAngle for elements with no usable direction; check compares
     * against it with != by identity, so getWallAngle must return this very instance and not a new
     * NaN Double.
     */
    private static final Double INVALID_ANGLE = new Double(Double.NaN);


    /**
     * Maps a FloorKey (storey plus rounded angle) to the union of theoretical slab areas found for
     * that direction; exists only from preCheck until the end of postCheck.
     */
    private transient HashMap slabAreaMap = null;
    /**
     * Maps each storey to its total floor area built in initTotalAreas; postCheck subtracts the
     * slab unions from these Area objects in place.
     */
    private transient HashMap totalAreaMap = null;
    /**
     * Per-run cache of element to Double angle so each footprint's direction is computed once,
     * even though findNearByWalls asks for every neighbour repeatedly.
     */
    private transient HashMap angleMap = null;

    /**
     * Filter parameter to define the filter for the walls.
     */
    private FilterParameter rpFilterParameter = new FilterParameter(this, "rpFilterParameter");

    /**
     * Length measure parameter for defining the maximum distance between two walls
     */
    private LengthMeasureParameter rpWallDistanceMax = new LengthMeasureParameter(this, "rpWallDistanceMax");

    /**
     * Length measure parameter for defining the minimum distance between two walls
     */
    private LengthMeasureParameter rpWallDistanceMin = new LengthMeasureParameter(this, "rpWallDistanceMin");


    /**
     * Visualization entities per issue, filled when remote-wall and close-wall issues are created
     * and read back in visualize; preCheck replaces it and postCheck leaves it in place, so it
     * outlives the check run.
     */
    private HashMap<Object, ArrayList<VisualizationEntity>> visualizations = new HashMap<>();


    /** Constructor */
    public WallDistanceRule()
    {
        // The filter parameter already exists from its field initializer, so initializeFilter can
        // add the default wall filter to it.
        super();

        // In case of a "fresh" rule instantiation.
        initializeFilter(rpFilterParameter);
    }
    /**
     * @param ois The stream the object is read from.
     * @throws ClassNotFoundException
     * @throws IOException
     */
    private void readObject(ObjectInputStream ois)
        throws ClassNotFoundException, IOException
    {
        // Older streams may hold the discipline and classification parameters instead of a
        // filter parameter; those are converted into a filter.
        ObjectInputStream.GetField gf = ois.readFields();
        // Fields are read by name through GetField. Field initializers and this class's
        // constructor do not run on deserialization, so visualizations is created here.
        visualizations = new HashMap<>();
        // gf.get returns the given default null when the stream holds no value for a field this
        // class declares.
        rpWallDistanceMax = (LengthMeasureParameter) gf.get("rpWallDistanceMax", null);
        rpWallDistanceMin = (LengthMeasureParameter) gf.get("rpWallDistanceMin", null);
        rpFilterParameter = (FilterParameter) gf.get("rpFilterParameter", null);
        // A null filter parameter means the stream predates it, so a new one is built from
        // whatever legacy parameters the stream carries.
        if(rpFilterParameter == null)
        {
        	rpFilterParameter = new FilterParameter(this, "rpFilterParameter");
            
            EnumerationParameter rpDiscipline = null;
            // The stream class is asked first because rpDiscipline is not a field of this class,
            // and GetField.get throws IllegalArgumentException for a name that neither the stream
            // nor the class declares.
            if (gf.getObjectStreamClass().getField("rpDiscipline") != null)
            {
                rpDiscipline = (EnumerationParameter) gf.get("rpDiscipline", null);
            }

            ClassificationParameter rpClassification = null;
            if (gf.getObjectStreamClass().getField("rpClassification") != null)
            {
                rpClassification = 
                    (ClassificationParameter) gf.get("rpClassification", null);
            }

            TableParameter rpSelectedClassificationNames = null;
            if (gf.getObjectStreamClass().getField("rpSelectedClassificationNames") != null)
            {
                rpSelectedClassificationNames = 
                    (TableParameter) gf.get("rpSelectedClassificationNames", null);
            }

            // Any of the three legacy values may still be null here; convertFilterValue receives
            // them together with the fixed trailing arguments.
            rpFilterParameter.convertFilterValue(rpDiscipline, rpClassification,
                rpSelectedClassificationNames, -1, -1, 0);

            
            // The legacy parameters must leave the control list so that they are not kept beside
            // the new filter parameter.
            removeControlParameter(rpDiscipline);
            removeControlParameter(rpClassification);
            removeControlParameter(rpSelectedClassificationNames);
        }

        // Runs after conversion so a converted filter that does not cover walls still gets the
        // default wall filter appended.
        initializeFilter(rpFilterParameter);
       
        // The control list is emptied and rebuilt with exactly three parameters in a fixed order,
        // filter, maximum, minimum, whatever the stream held.
        ConstraintParameter[] parameters = getControlParameters();
        for (ConstraintParameter parameter : parameters)
        {
            removeControlParameter(parameter);
        }
        addControlParameter(rpFilterParameter);
        addControlParameter(rpWallDistanceMax);
        addControlParameter(rpWallDistanceMin);
    }
    /**
     * Ensures the filter parameter covers walls: an empty filter list gets a single wall filter,
     * and a list with neither an SWall filter nor an operator-free include filter on Entity gets
     * one appended. For example, a list holding only a beam filter becomes beam plus wall.
     */
    private void initializeFilter(FilterParameter fp)
    {
        Vector<ClassAndPropertyFilter> filters = new Vector<>();
        fp.getFilters(filters);
        if(filters.isEmpty())
        {
            ClassAndPropertyFilter wallFilter = createWallFilter();
            filters.add(wallFilter);
            fp.setValue(filters);
            
            // First time so no need to check 
            return;
        }
        
        // Nothing to add if walls are already covered by a filter
        for (ClassAndPropertyFilter cpf : filters)
        {
            // An include filter on Entity with no operator accepts every entity class, so walls
            // are already covered by it.
            if(cpf.getClazz() == SWall.class ||
               (cpf.getFilterState() == ClassAndPropertyFilter.FilterState.include &&
               cpf.getClazz() == Entity.class &&
               cpf.getOperator() == null))
            {
                return;
            }
        }
        filters.add(createWallFilter());
        fp.setValue(filters);
    }
    /**
     * Builds a class-only filter for SWall with no property, operator or target value, so it
     * selects walls by class alone.
     */
    private ClassAndPropertyFilter createWallFilter()
    {
        ClassAndPropertyFilter wallFilter = new ClassAndPropertyFilter();
        wallFilter.setClazz(SWall.class);
        wallFilter.setPropertyReference(null);
        wallFilter.setOperator(null);
        wallFilter.setTargetValue(null);
        return wallFilter;
    }

    protected void initUiComponents()
    {
        // No custom UI components
    }

    @Override
    protected ConstraintSettingsPanel createSettingsPanel()
    {
        final DefaultConstraintSettingsPanel panel =
            new DefaultConstraintSettingsPanel(this);

        // The settings panel shows the same three parameters in the same order as the control list
        // rebuilt in readObject.
        panel.addParameter(rpFilterParameter, 0, 1, false);
        panel.addParameter(rpWallDistanceMax, 0, 1, false);
        panel.addParameter(rpWallDistanceMin, 0, 1, false);

        return panel;
    }

    /**
     *   Informs the framework that the rule evaluates SElement entities.
     */
    protected Class<?> getCheckedClass()
    {
        return SElement.class;
    }

    /**
     * The rule can be evaluated when there is no reason for it to be irrelevant.
     */
    public boolean isEvaluationPossible()
    {
        // getIrrelevantComment delegates to the common filter check, so evaluation depends only on
        // the filter parameter.
        return getIrrelevantComment().length() == 0;
    }

    /**
     * This method defines the condition when an rule is irrelevant.
     * 
     * @return String of the reason why the rule is irrelevant
     */
    public String getIrrelevantComment()
    {
        return ConstraintUtils.getCommonIrrelevantComment(rpFilterParameter);
    }

    /**
     * Builds a new AndFilter on each call, combining the user's filter with an exact class test.
     * Subclasses of SWall or SBeam are therefore rejected, because getClass() is compared with ==.
     * findNearByWalls and postCheck rely on this same filter, so neighbours and reported elements
     * obey the same rule as checked elements.
     */
    public EntityFilterInterface getEntityFilter()
    {
    	// Accept only walls and beams
        final EntityFilterInterface wallBeams = new EntityFilterInterface()
        {
            private static final long serialVersionUID = 1L;
            @Override
            public boolean accept(Entity entity)
            {
                return (entity.getClass() == SWall.class) || (entity.getClass() == SBeam.class);
            }
        };
        
        final AndFilter andFilter = new AndFilter();
        andFilter.addFilter(rpFilterParameter.getFilter());
        andFilter.addFilter(wallBeams);
        
        return andFilter;
    }
    
    @Override
    public void preCheck()
    {
        // Fresh maps on every run keep areas, angles and visualizations from a previous run out of
        // this one.
        slabAreaMap = new HashMap<>();
        totalAreaMap = new HashMap<>();
        angleMap = new HashMap<>();
        visualizations = new HashMap<>();
        
        // Create problems on classes other than walls and beams
        if (rpFilterParameter.getFilter() != null)
        {
            // Whatever classes remain after removing SWall, SBeam and Entity are ones this rule
            // never evaluates, so they are reported as a filter problem instead of being silently
            // ignored.
            Collection<Class<? extends Entity>> classes = rpFilterParameter.getComponentClasses();
            classes.remove(SWall.class); 
            classes.remove(SBeam.class);
            classes.remove(Entity.class);

            if(!classes.isEmpty())
            {
                createIssueForWrongClassesInFilterParameter(classes);
            }
        }

        // Total areas are built only when preCheckCommponents returns true. Otherwise totalAreaMap
        // stays an empty map and postCheck reports nothing.
        Object[] args = { rpFilterParameter.getName() };
        String comment = getString("NoComponents.ProblemComment", args);
        if (preCheckCommponents(getEntityFilter(), comment))
        {
            initTotalAreas();
        }
    }
    /**
     * Reports filter classes that the rule does not evaluate. The class list is part of the
     * problem key, so each distinct set of wrong classes yields its own problem. Every building is
     * attached to the problem.
     */
    private void createIssueForWrongClassesInFilterParameter(Collection<Class<? extends Entity>> classes)
    {
        String className = ConstraintUtils.collectionToString(classes, true);
        String mainKey = "WrongClassesInFilterParameter";
        String probKey = "WrongClassesInFilterParameter" + className;

        Problem prob = createProblem(probKey, IssueSeverity.MAJOR);
        prob.setName(getString("WrongClassesInFilterParameter.WrongComponentsSpecified", 
            new Object[] { className }));
        Object[] args = { rpFilterParameter.getName(), className };
        prob.setGeneratedComment(getString("WrongClassesInFilterParameter.ProblemComment", args));
        // We have to add something , so add to all buildings
        for (Enumeration<?> enu = getTargetModel().getEntities(SBuilding.class); enu.hasMoreElements();)
        {
            SBuilding building = (SBuilding) enu.nextElement();
            prob.addEntity(building);
        }

        ProblemCategory mainCat = getCategory(mainKey);
        mainCat.setName(getString(mainKey + ".CategoryName", new Object[] { rpFilterParameter.getName() }));
        mainCat.addIssue(prob);
    }

    /**
     * Sorts each element into one of three outcomes: it has no storey (NoFloors), it has no usable
     * direction (IndirectWalls), or it is measured. Only a measured element with at least one
     * parallel neighbour affects the slab union or the minimum-distance check; without neighbours
     * it adds no slab area.
     */
    public void check(Entity entity)
    {
        final SElement wall = (SElement) entity;
        SEntity floorEntity = ConstructionUtils.getStoreyObject(wall);
        if(floorEntity instanceof SBuildingStorey)
        {
	        SBuildingStorey floor = (SBuildingStorey) floorEntity;
	        Double angle = getWallAngle(wall);
	        if (angle != INVALID_ANGLE)
	        {
	            Collection nearWalls = findNearByWalls(wall, floor, angle);
	            if(!nearWalls.isEmpty())
	            {
	                // The returned Area is the live entry in slabAreaMap, so
	                // addTheoreticalSlabAreas adds to the shared union for this storey and angle.
	                Area floorArea = getSlabArea(wall, floor, angle);
	                // A maximum of zero or less disables slab detection; a minimum of zero or less
	                // disables the closeness check. Each is tested separately.
	                if(rpWallDistanceMax.getDoubleValue() > 0.0D)
	                {
	                    addTheoreticalSlabAreas(wall, nearWalls, floorArea);
	                }
	                if(rpWallDistanceMin.getDoubleValue() > 0.0D)
	                {
                        checkMinimumDistance(floorEntity, wall, nearWalls);
	                }
	            }
	        }
	        else
	        {
	            createCannotBeCheckedIssue(floor, wall, "IndirectWalls");
	        }
        }
        else
        {
            // No storey is available here, so a null floor is passed and the problem comment gets
            // an empty storey name.
            createCannotBeCheckedIssue(null, wall, "NoFloors"); 
        }
    }

    @Override
    public void postCheck()
    {
        // Without a positive maximum no slab areas were gathered, so the remote-area report is
        // skipped entirely. The maps are still released below.
        if(rpWallDistanceMax.getDoubleValue() > 0.0D)
        {
	        // Slab unions of every direction are subtracted from their storey's total, so an area
	        // covered by slabs in any direction counts as covered.
	        for (Iterator iter = slabAreaMap.keySet().iterator(); iter.hasNext();)
	        {
	            FloorKey floorKey = (FloorKey) iter.next();
	            Area slabArea = (Area) slabAreaMap.get(floorKey);
	            Area totalArea = (Area) totalAreaMap.get(floorKey.floor);
	            // A storey has no total when preCheck skipped initTotalAreas; its slab union is
	            // then ignored.
	            if(totalArea != null)
	            {
	                totalArea.subtract(slabArea);
	            }
	        }
	
	        for(Iterator iter1 = totalAreaMap.keySet().iterator(); iter1.hasNext();)
	        {
	            SBuildingStorey floor = (SBuildingStorey) iter1.next();
	            Area totalArea = (Area) totalAreaMap.get(floor);
	            ArrayList polygons = new ArrayList();
	            // The remaining area may fall apart into several disjoint pieces; each polygon
	            // becomes a separate candidate issue.
	            LayoutPlugin.areaToPolygons(totalArea, polygons, null);
	            Iterator iterator = polygons.iterator();
	            while (iterator.hasNext())
	            {
	                Point[] polygon = (Point[]) iterator.next();
	                double areaValue = GeomUtils2D.polygonArea(polygon);
	                areaValue = AreaUnitType.SQUARE_MILLIMETER.getInternalValue(areaValue);
	                // Polygons whose converted area is 0.5 or less are not reported.
	                if (areaValue > 0.5D)
	                {
	                    // Every element on the storey that the entity filter accepts is attached
	                    // to the issue, not only those bordering the polygon. No issue is created
	                    // when the storey has none.
	                    SortedSet elements = floor.getRelated(SContains.class, true, SElement.class);
	                    HashSet walls = new HashSet(101);
	                    Iterator iter2 = elements.iterator();
	                    while (iter2.hasNext())
	                    {
	                        SElement wall = (SElement) iter2.next();
	                        if (getEntityFilter().accept(wall))
	                        {
	                            walls.add(wall);
	                        }
	                    }
	                    if (!walls.isEmpty())
	                    {
	                        createSlabAreaIssue(floor, walls, polygon, areaValue);
	                    }
	                }
	            }
	        }
        }
        // Dropping the maps ends the run: check would fail on a null map until the next preCheck
        // recreates them.
        slabAreaMap = null;
        totalAreaMap = null;
        angleMap = null;
    }
    /**
     * Gives every storey an entry in totalAreaMap, possibly an empty Area. The entry is the union
     * of the storey's gross-area space groups, or, when it has none, of its beams, columns and
     * slabs, after reporting the missing gross area.
     */
    private void initTotalAreas()
    {
        final SBuildingStorey[] floors = getTargetModel().findAll(SBuildingStorey.class);
        for(int i = 0; i < floors.length; i++)
        {
            Area area = new Area();
            SBuildingStorey floor = floors[i];
            HashSet components = new HashSet();
            SortedSet spaces = floor.getRelated(SContains.class, true, SSpace.class);
            Iterator iter = spaces.iterator();
            while(iter.hasNext())
            {
                SSpace space = (SSpace) iter.next();
                if(space.isSpaceGroup())
                {
                    Object spaceGroupType = space.spaceGroupType.getValue();
                    // The space group type is compared through its string form with GROSS_AREA.
                    if(SpaceGroupTypes.GROSS_AREA.toString().equals(spaceGroupType.toString()))
                    {
                        components.add(space);
                    }
                }
            }
            if(components.isEmpty())
            {
                createNoGrossAreaIssue(floor);
                components.addAll(floor.getRelated(SContains.class, true, SBeam.class));
                components.addAll(floor.getRelated(SContains.class, true, SColumn.class));
                components.addAll(floor.getRelated(SContains.class, true, SSlab.class));
            }
            if(!components.isEmpty())
            {
                for(Iterator iter1 = components.iterator(); iter1.hasNext();)
                {
                    SEntity entity = (SEntity) iter1.next();
                    area.add(LayoutPlugin.getArea(entity));
                }
                // Holes are removed so that openings inside the gross outline are not reported
                // later as uncovered area.
                LayoutPlugin.removeHoles(area, 100000000D);
            }
            totalAreaMap.put(floor, area);
        }
    }

    /**
     * Reports neighbours that are closer than the minimum distance. First a cheap test: the
     * minimum-area bounding boxes of both footprints are extended by the minimum distance and
     * intersected. Only overlapping pairs get the exact footprint-to-footprint distance.
     * Neighbours come from the search using the maximum distance, so an element beyond that reach
     * is never compared here.
     */
    private void checkMinimumDistance(SEntity floor, final SElement wall, Collection nearWalls)
    {
        Point[] points1;
        Point[] fp1 = LayoutPlugin.getFootprint(wall);
        points1 = GeomUtils.minimumAreaBoundingBox2d(fp1);

        double distance = rpWallDistanceMin.getDoubleValue();
        LengthFormat lf = UnitSettingPlugin.getInstance().getLengthFormat();

        // Extend the bounding box of the original wall.
        points1 = LayoutUtils.extendBoundingBox(points1, distance, 's');
        Area wallArea = LayoutPlugin.polygonToArea(points1);

        // Check all near walls
        final Iterator iter = nearWalls.iterator();
        while(iter.hasNext())
        {
            final SElement nearWall = (SElement) iter.next();
            if(wall != nearWall)
            {
                // Extend the bounding box of the near wall.
                Point[] fp2 = LayoutPlugin.getFootprint(nearWall);
                Point[] points2 = GeomUtils.minimumAreaBoundingBox2d(fp2);

                points2 = LayoutUtils.extendBoundingBox(points2, distance, 's');
                Area nearWallArea = LayoutPlugin.polygonToArea(points2);

                // Check if the walls are intersecting
                nearWallArea.intersect(wallArea);
                if(!nearWallArea.isEmpty())
                {
                    // Create issue if the original wall and the near wall are too close to each
                    // other. This means that the shortest distance between the walls is less than
                    // the set limit.
                    Point t1 = new Point();
                    Point t2 = new Point();
                    // The distance is measured between the actual footprints, not the boxes; t1
                    // and t2 receive the closest points, which later anchor the dimension line.
                    double wallDistance = Math.sqrt(GeomUtils2D.polygonPolygonDistanceSqr(fp1, fp2, t1, t2));
                    wallDistance = lf.getFormatValue(wallDistance);
                    // Touching or overlapping footprints give a distance of zero and are not
                    // reported; only 0 < d < minimum counts. For example, with a minimum of 500, a
                    // gap of 320 is reported and a gap of 600 is not.
                    if (wallDistance < distance && wallDistance > 0D)
                    {
                        createWallTooCloseIssue(floor, wall, nearWall, wallDistance, t1, t2);
                    }
                }
            }
        }
    }
    /**
     * Remote-wall and close-wall issues draw their stored polygon or dimension entities and then
     * the involved elements. Other problem keys are handled by the superclass.
     */
    @Override
    public void visualize(Problem problem, VisualizerInterface v)
    {
        String key = problem.getKey().toString();
        if(key.indexOf("RemoteWalls") != -1 || key.indexOf("CloseWalls") != -1)
        {
            // Check that we have a list
            Collection visualization = visualizations.get(key);
            if(visualization != null)
            {
                Iterator iter = visualization.iterator();
                while(iter.hasNext())
                {
                    Visualizable visualizable = (Visualizable) iter.next();
                    v.visualize(visualizable);
                }
            }
            
            // And the involved components
            Set walls = problem.getInvolvedEntities();
            v.visualize(new ComponentVisualizationTask(walls, true));
        }
        else
        {
            super.visualize(problem, v);
        }
    }
    
    /**
     * Key includes the storey id, so each storey without a gross area gets its own MINOR problem
     * attached to that storey.
     */
    private void createNoGrossAreaIssue(SBuildingStorey floor)
    {
        String mainKey = "NoGrossArea";
        String probKey = mainKey + "." + floor.getId();
        Object[] args = { floor.getDisplayName() };

        Problem prob = createProblem(probKey, IssueSeverity.MINOR);
        prob.setName(floor.getDisplayName());
        prob.setGeneratedComment(getString("NoGrossArea.ProblemComment", args));
        prob.addEntity(floor);

        ProblemCategory mainCat = getCategory(mainKey);
        mainCat.setName(getString("NoGrossArea.CategoryName"));
        mainCat.addIssue(prob);
    }

    /**
     * Create issue if the wall or floor can't be checked.
     */
    private void createCannotBeCheckedIssue(SBuildingStorey floor, SElement wall, String subKey)
    {
        // The problem key holds only the reason, so every element failing for the same reason is
        // added to one shared problem.
        String mainKey = "CannotCheck";
        String probKey = mainKey + "." + subKey;
		// floor is null for the NoFloors case, which is why the display name falls back to an
		// empty string.
		Object[] args = { floor != null ? floor.getDisplayName() : "" };

        Problem prob = createProblem(probKey, IssueSeverity.MINOR);
        prob.setName(getString(subKey + ".ProblemName"));
        prob.setGeneratedComment(getString(subKey + ".ProblemComment", args));
        prob.addEntity(wall);
        
        ProblemCategory mainCat = getCategory(mainKey);
        mainCat.setName(getString("CannotCheck.CategoryName"));
        mainCat.addIssue(prob);
    }

    /**
     * Returns the mean bottom elevation of the given elements, for example 0 and 300 give 150.
     * With no elements it falls back to the storey's own bottom elevation.
     */
    private static double getFloorElevation(SEntity floor, Collection walls)
    {
        if(!walls.isEmpty())
        {
            // Get the floor elevation
            double ele = 0.0D;
            for(Iterator iter = walls.iterator(); iter.hasNext();)
            {
                SEntity wall = (SEntity) iter.next();
                ele += QtoUtils.getBottomElevation(wall, false);
            }

            // The compound assignment divides and returns the quotient in one step.
            return ele /= walls.size();
        }
        else
        {
            return QtoUtils.getBottomElevation(floor, false);
        }
    }

    private final static Font VIZ_FONT = new Font("Dialog", Font.BOLD, 76);
    /**
     * The +Z axis serves both as the text normal and as the axis crossed with the dimension
     * direction to get the text's up vector.
     */
    private final static Vector3d VIZ_NORMAL = new Vector3d(0.0D, 0.0D, 1.0D);
    private final static Color3f VIZ_AREA_COLOR = new Color3f(Color.MAGENTA);
    private final static Color3f VIZ_DIM_COLOR = new Color3f(Color.MAGENTA);

    /**
     * Reports one uncovered polygon. It places the polygon at the elements' mean elevation and
     * keys the problem by storey number and centroid, so separate polygons never share a key. The
     * problem is sorted by its area and filed under a subcategory per storey.
     */
    private void createSlabAreaIssue(SBuildingStorey floor, HashSet walls, Point[] polygon, double areaValue)
    {
        // Calculate the issue center
        double floorElevation = getFloorElevation(floor, walls);

        Vector3d centroid = new Vector3d();
        // The centroid is taken before the z values are changed; the loop below overwrites z on
        // the polygon's own points, which are then drawn.
        GeomUtils2D.polygonCentroid(polygon, centroid);
        // Set correct elevation
        for (int i = 0; i < polygon.length; i++)
        {
            polygon[i].z = floorElevation;
        }
        centroid.z = floorElevation;

        // Create the issue
        String mainKey = "RemoteWalls";
        String subKey = mainKey + "." + floor.number.getValue().toString();
        // mainKey is repeated because subKey already starts with it, giving keys of the form
        // RemoteWalls.RemoteWalls.<number>.<centroid>.
        String probKey = mainKey + "." + subKey + "." + centroid.toString();
        AreaFormat af = UnitSettingPlugin.getInstance().getAreaFormat();
        LengthFormat lf = UnitSettingPlugin.getInstance().getLengthFormat();
        String formattedArea = af.format(areaValue);
        Object[] args = {
            floor.getDisplayName(),
            formattedArea,
            lf.format(rpWallDistanceMax.getDoubleValue())};
        Problem prob = createProblem(probKey, IssueSeverity.NORMAL);
        prob.setName(floor.getDisplayName());
        prob.addEntity(floor);
        // Sort the problems by area
        prob.setSorterKey(new Double(areaValue));
        prob.setGeneratedComment(getString("RemoteWalls.ProblemComment", args));
        prob.addInvolvedEntities(walls);

        // Create categories
        Class<? extends Object> className = walls.iterator().next().getClass();  
        String mainKeyArg = "";
        if( className == SWall.class)
        {
            mainKeyArg = getString("Wall");
        }
        else if( className == SBeam.class)
        {
            mainKeyArg = getString("Beam");
        }
        ProblemCategory mainCat = getCategory(mainKey);
        mainCat.setName(getString("RemoteWalls.CategoryName", new Object[] { mainKeyArg }));

        ProblemCategory subCat = getSubCategory(subKey, mainCat);
        subCat.setName(floor.getDisplayName());
        subCat.addIssue(prob);

        // And visualize
        ArrayList list = new ArrayList(1);
        list.add(new PolygonEntity(polygon, (Point3d[][]) null, VIZ_AREA_COLOR, 0.7F, 3.0F, null, null));
        visualizations.put(prob.getKey(), list);
    }
    /**
     * Reports one pair that is too close. The pair is ordered by id so that checking A against B
     * and B against A builds the same problem key. Pairs with the same formatted distance share a
     * subcategory sorted by distance. A dimension line and a distance label are stored for
     * visualize.
     */
    private void createWallTooCloseIssue(SEntity floor, SElement wall1, SElement wall2, double distance, Point dimStart, Point dimEnd)
    {
        if(wall1.getId() > wall2.getId())
        {
            SElement t = wall1;
            wall1 = wall2;
            wall2 = t;
        }

        HashSet walls = new HashSet(11);
        walls.add(wall1);
        walls.add(wall2);

        // Create the issue
        LengthFormat lf = UnitSettingPlugin.getInstance().getLengthFormat();
        String formattedDistance = lf.format(distance);
        String mainKey = "CloseWalls";
        String subKey = mainKey + "." + formattedDistance;
        String probKey = mainKey + "." + subKey + "." + wall1.getId() + "-" + wall2.getId();
        Object[] args = {
                floor.getDisplayName(),
                wall1.getDisplayName(),
                wall2.getDisplayName(),
                formattedDistance,
                lf.format(rpWallDistanceMin.getDoubleValue())};
            Problem prob = createProblem(probKey, IssueSeverity.NORMAL);
        prob.setName(wall1.getDisplayName() + " - " + wall2.getDisplayName());
        prob.setGeneratedComment(getString("CloseWalls.ProblemComment", args));
        prob.addInvolvedEntities(walls);

        // Create categories
        Class<? extends SElement> wall1Class = wall1.getClass();
        Class<? extends SElement> wall2Class = wall2.getClass();

        String mainKeyArg = "";
        // Only a pair of two walls or two beams gets a type label; a mixed pair gets an empty one.
        if( wall1Class == SWall.class && wall2Class == SWall.class)
        {
            mainKeyArg = getString("Wall");
        }
        else if(wall1Class == SBeam.class && wall2Class == SBeam.class)
        {
            mainKeyArg = getString("Beam");
        }

        ProblemCategory mainCat = getCategory(mainKey);
        mainCat.setName(getString(mainKey + ".CategoryName", new Object[] { mainKeyArg }));

        ProblemCategory subCat = getSubCategory(subKey, mainCat);
        subCat.setName(formattedDistance);
        subCat.addIssue(prob);
        subCat.setSorterKey(new Double(distance));

        // And visualize
        double floorElevation = getFloorElevation(floor, walls);
        dimEnd.z = floorElevation;
        dimStart.z = floorElevation;

        ArrayList list = new ArrayList(1);
        Point[] points = { dimStart, dimEnd };
        list.add(new LineArrayEntity(points, VIZ_DIM_COLOR, 0.0F, 2.0F));

        // Add distance value
        Vector3d centroid = new Vector3d();
        centroid.interpolate(dimStart, dimEnd, 0.5D);
        // Text height grows with the distance but never drops below 100; for example, 5000 gives
        // 100 and 20000 gives 200.
        double size = Math.max(100.0D, 0.01D * distance);

        Vector3d textUp = new Vector3d();
        // (start - end) × Z lies in the plan, perpendicular to the dimension. For start (0,0) and
        // end (1000,0): (-1000,0,0) × (0,0,1) = (0,1000,0), normalized to (0,1,0), so the label
        // sits beside the line rather than on it.
        textUp.sub(dimStart, dimEnd);
        textUp.cross(textUp, VIZ_NORMAL);
        textUp.normalize();

        // The label is moved 0.75 of its height away from the line's midpoint along that
        // perpendicular.
        centroid.scaleAdd(size * 0.75D, textUp, centroid);
        list.add(new TextEntity(formattedDistance, VIZ_FONT, VIZ_DIM_COLOR, size, 0.0F, VIZ_NORMAL, textUp, centroid));

        visualizations.put(prob.getKey(), list);
    }
    
    /**
     * Search for near by walls with same angle.
     * The floor is not taken into account.
     */
    private Collection findNearByWalls(SElement wall, SBuildingStorey floor, Double angle)
    {
        // Search around the wall within the maximum distance
        final double distance = rpWallDistanceMax.getDoubleValue();
        // The search around the wall uses the maximum distance and the same entity filter as the
        // checked elements, so only accepted walls and beams come back. It fills the set, which
        // includes the wall itself.
        HashSet nearWalls = new HashSet();
        ModelSearchTreePlugin.getInstance().search(wall, getEntityFilter(), distance, -100D, nearWalls);

        // Only look for other walls, ignore starting wall
        nearWalls.remove(wall);

        // Remove all non parallel walls
        Double wallAngle = getWallAngle(wall);
        for(Iterator iter = nearWalls.iterator(); iter.hasNext();)
        {
            final SElement nearWall = (SElement)iter.next();
            final Double nearWallAngle = getWallAngle(nearWall);
            // Directions are rounded to 0.1 degree in getWallAngle, so equals keeps exactly the
            // elements whose rounded angle matches. Elements with INVALID_ANGLE never match a
            // valid angle.
            if(!wallAngle.equals(nearWallAngle))
            {
                iter.remove();
            }
        }

        return nearWalls;
    }

    /**
     * Add the theoretical slab areas between the wall and its near walls.
     * Walls needs to be parallel
     */
    private void addTheoreticalSlabAreas(SElement wall, Collection nearWalls, Area floorArea)
    {
        // Add a slab area for all theoretical slabs
        Iterator iter = nearWalls.iterator();
        while(iter.hasNext())
        {
            SElement nearWall = (SElement) iter.next();
            if(wall != nearWall)
            {
                Area commonSlabArea = createTheoreticalSlabArea(wall, nearWall);
                floorArea.add(commonSlabArea);
            }
        }
    }

    /**
     * Create a common theoretical slab area for two walls
     */
    private Area createTheoreticalSlabArea(SElement wall1, SElement wall2)
    {

        // Get the wall footprints and extract boundingboxes
        Point[] points1 = LayoutPlugin.getFootprint(wall1);
        Point[] points2 = LayoutPlugin.getFootprint(wall2);
        points1 = GeomUtils.minimumAreaBoundingBox2d(points1);
        points2 = GeomUtils.minimumAreaBoundingBox2d(points2);

        // Get the overlapping area, this is the complete wall gap area. All
        // slab areas are within this area
        Point[] hullPoints = new Point[8];
        // minimumAreaBoundingBox2d is relied on to return exactly four corners per box, filling
        // the eight hull slots.
        System.arraycopy(points1, 0, hullPoints, 0, 4);
        System.arraycopy(points2, 0, hullPoints, 4, 4);
        hullPoints = GeomUtils.convexHull2d(hullPoints);
        
        final double distance = rpWallDistanceMax.getDoubleValue();
        points1 = LayoutUtils.extendBoundingBox(points1, distance, 's');
        points2 = LayoutUtils.extendBoundingBox(points2, distance, 's');
        
        Area area1 = LayoutPlugin.polygonToArea(points1);
        Area area2 = LayoutPlugin.polygonToArea(points2);

        Area hullArea = LayoutPlugin.polygonToArea(hullPoints);
        area1.intersect(area2);
        area1.intersect(hullArea);
        area1.add(LayoutPlugin.getAreaCopy(wall1));
        area1.add(LayoutPlugin.getAreaCopy(wall2));
        return area1; 
    }

    /**
     * Computes, and caches per element, a direction in degrees within [0, 180), rounded to 0.1.
     * Footprints that fill less than 75% of their minimum-area bounding box get INVALID_ANGLE: a
     * box of 1000 with a footprint of 700 fails (750 > 700), and one of 800 passes.
     */
    private Double getWallAngle(SElement wall)
    {

        // See if the angle is already calculated 
        Double result = (Double) angleMap.get(wall);
        if(result == null)
        {
        
            // Check if we should calculate
            Point[] fp = LayoutPlugin.getFootprint(wall);
            Point[] mabb = GeomUtils.minimumAreaBoundingBox2d(fp);
            double polygonArea1 = GeomUtils2D.polygonArea(fp);
            double polygonArea2 = GeomUtils2D.polygonArea(mabb);
            if((0.75D * polygonArea2) > polygonArea1)
            {
                result = INVALID_ANGLE;
            }
            else
            {
                // Get the direction of the longer side
                Point[] segment = RotatingCalipers.getLongerBoundingBoxSegment(mabb);
                double dx = segment[0].x - segment[1].x;
                double dy = segment[0].y - segment[1].y;
    
                // Use atan2 to get correct direction
                double angle = Math.atan2(dy, dx);
                // atan2 lies in (-π, π]; adding π to negatives folds opposite directions together,
                // for example dx = -1, dy = -1 gives -135° and becomes 45°.
                if(angle < 0.0D)
                {
                    angle += Math.PI;
                }
                angle = Math.toDegrees(angle);
    
                // Round to one decimal
                angle = 0.1D * (int) ((angle * 10D) + 0.5D);
                // Rounding can reach 180, as with 179.96 -> 1800 -> 180.0, and atan2 returns
                // exactly π for dy = 0 and dx < 0; both wrap to 0 so they match walls at 0
                // degrees.
                if(angle >= 180.0D)
                {
                    angle -= 180.0D;
                }
    
                // Create a wrapper for proper hash code
                result = new Double(angle);
            }
            
            // Cache
            angleMap.put(wall, result);
        }
        return result;
    }

    /**
     * Creates the union for a storey and angle on first use. Callers receive the live map entry,
     * never a copy.
     */
    private Area getSlabArea(SElement wall, SBuildingStorey floor, Double angle)
    {
        final FloorKey key = new FloorKey(floor, angle);
        Area area = (Area) slabAreaMap.get(key);
        if(area == null)
        {
            area = new Area();
            slabAreaMap.put(key, area);
        }
        return area;
    }

    /**
     * Key joining a storey and a rounded angle, so elements on the same storey with the same
     * direction share one slab union. Equality and hash use both values, and either may be null.
     */
    private static class FloorKey
    {
        private final Double angle;
        private final SBuildingStorey floor;
        private FloorKey(SBuildingStorey floor, Double angle)
        {
            super();
            this.floor = floor;
            this.angle = angle;
        }
        @Override
        public int hashCode()
        {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((angle == null) ? 0 : angle.hashCode());
            result = prime * result + ((floor == null) ? 0 : floor.hashCode());
            return result;
        }
        @Override
        public boolean equals(Object obj)
        {
            if(this == obj)
                return true;
            if(obj == null)
                return false;
            if(getClass() != obj.getClass())
                return false;
            FloorKey other = (FloorKey) obj;
            if(angle == null)
            {
                if(other.angle != null)
                    return false;
            }
            else if(!angle.equals(other.angle))
                return false;
            if(floor == null)
            {
                if(other.floor != null)
                    return false;
            }
            else if(!floor.equals(other.floor))
                return false;
            return true;
        }
    }
}
