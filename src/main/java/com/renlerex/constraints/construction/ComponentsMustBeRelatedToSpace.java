/*
 * Checks that each door, window or unfilled opening set in a wall is tied to the right spaces, and
 * reports walls missing on the exterior. The host calls preCheck first, which creates the storey
 * set that check fills; check then runs per entity and postCheck reads that set. check gets the
 * element's spaces by relation or by geometry, places each space on one side of the element, and
 * picks issues from the number of spaces and whether the wall is external. postCheck raises one
 * model-level issue if no building has external walls, or otherwise one issue per recorded storey
 * without them.
 */
package com.renlerex.constraints.construction;

import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.greenox.BooleanParameter;
import com.renlerex.sae.greenox.ConstraintParameter;
import com.renlerex.sae.greenox.DecisionState;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.greenox.ProblemCategory;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.redox.IssueSeverity;
import com.renlerex.sae.redox.Model;
import com.renlerex.sae.renlerex.SContainsReferenced;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.SFills;
import com.renlerex.sae.renlerex.SVoids;
import com.renlerex.sae.renlerex.construction.SBuilding;
import com.renlerex.sae.renlerex.construction.SBuildingStorey;
import com.renlerex.sae.renlerex.construction.SDoor;
import com.renlerex.sae.renlerex.construction.SElement;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SOpening;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.sae.renlerex.construction.SWindow;
import com.renlerex.sae.renlerex.construction.util.ConstructionUtils;
import com.renlerex.saf.plugins.checkingplugin.rule.DefaultRule;
import com.renlerex.saf.plugins.checkingplugin.rule.utils.CheckedClassesFilter;
import com.renlerex.saf.plugins.componentviewerplugin.ui.IdentificationType;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.saf.plugins.spacegroupingplugin.SpaceGroupTypes;
import com.renlerex.saf.plugins.visualizationplugin.VisualizerInterface;
import com.renlerex.saf.plugins.visualizationplugin.tasks.ComponentVisualizationTask;

import java.awt.geom.Area;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.vecmath.Vector3d;

/**
 * The constraint checks if doors, windows and empty openings are related to spaces. General
 * location of the related spaces is also reported.
 *
 * The logic of the constraint is following:
 *
 * If the component is related to no spaces and no space groups, issue is created (ISSUE_NO_SPACE).
 *
 * If the component is related to space groups, issue is created (ISSUE_RELATED_TO_SPACE_GROUP).
 *
 * Otherwise the related spaces are checked:
 *
 * Spaces that are not found next to either side of the component are reported
 * (ISSUE_SPACES_TOO_FAR).
 *
 * If the number of related spaces is greater than two, issue is created
 * (ISSUE_MORE_THAN_TWO_SPACES).
 *
 * If the number of related spaces is two, an external component gets an issue (ISSUE_TWO_SPACES).
 * An internal component gets an issue if both spaces are on the same side (ISSUE_ONE_SIDE_SPACES).
 *
 * If the number of related spaces is one, an internal component gets an issue (ISSUE_ONE_SPACE).
 *
 * Issues are also created for storeys or buildings without external walls.
 */
public class ComponentsMustBeRelatedToSpace
    extends DefaultRule
{
    /**
     * Kept fixed so saved rules still deserialize; field changes are handled in readObject rather
     * than by changing this value.
     */
    private static final long serialVersionUID = -6253341107970322846L;

    // issues:
    private static final String ISSUE_NO_SPACE = "issueNoSpace";
    /**
     * Each issue key is used both as the prefix of the problem key and as the prefix of the
     * resource keys key.Name, key.Comment and key.CategoryName read in createProblem.
     */
    private static final String ISSUE_RELATED_TO_SPACE_GROUP = "issueRelatedToSpaceGroup";
    private static final String ISSUE_MORE_THAN_TWO_SPACES = "issueMoreThanTwoSpaces";
    private static final String ISSUE_ONE_SIDE_SPACES = "issueOneSideSpaces";
    private static final String ISSUE_TWO_SPACES = "issueTwoSpaces";
    private static final String ISSUE_ONE_SPACE = "issueOneSpace";
    private static final String ISSUE_SPACES_TOO_FAR = "issueSpacesTooFar";

    // Filter Parameters
    private BooleanParameter cpCheckDoors = new BooleanParameter(this, "checkDoors");
    private BooleanParameter cpCheckWindows = new BooleanParameter(this, "checkWindows");
    private BooleanParameter cpCheckOpenings = new BooleanParameter(this, "checkOpenings");
    /**
     * When true, spaces come only from SContainsReferenced relations and space groups are
     * reported. When false, spaces are found by ConstructionUtils.getOpeningSpaces and space
     * groups are dropped.
     */
    private BooleanParameter cpUseOnlyRelations = new BooleanParameter(this, "cpUseOnlyRelations");

    /**
     * Null until initEntityFilter runs, and not serialized, so getEntityFilter returns null before
     * that call and after deserialization until it is called again.
     */
    private transient CheckedClassesFilter checkedClassesFilter;

    /**
     * {@inheritDoc}
     */
    protected Class<? extends Entity> getCheckedClass()
    {
        return SElement.class;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void initEntityFilter() {
        // Only the enabled kinds are admitted; with all three flags off the filter is built from
        // an empty list.
        List <Class<? extends Entity>> checkedClasses = new ArrayList <Class<? extends Entity>>();
        if (cpCheckWindows.getBooleanValue())
            checkedClasses.add(SWindow.class);
        if (cpCheckDoors.getBooleanValue())
            checkedClasses.add(SDoor.class);
        if (cpCheckOpenings.getBooleanValue())
            checkedClasses.add(SOpening.class);

        checkedClassesFilter = new CheckedClassesFilter (checkedClasses);
    }

    /**
     * {@inheritDoc}
     */
    public EntityFilterInterface getEntityFilter() {
        return checkedClassesFilter;
    }

    /**
     * Replaces the control parameters with the parameters defined in the constraint if there are
     * more than four of them.
     */
    private void addAllParameters()
    {
        final ConstraintParameter[] controlParameters = getControlParameters();
        // Five or more parameters means a set from an older layout, so all are dropped and the
        // current four are re-added; with four or fewer the list is left as it is.
        if (controlParameters.length > 4) { // if old parameters haven't been replaced
            for (int i = 0; i < controlParameters.length; i++) {
                removeControlParameter(controlParameters[i]);
            }
            addControlParameter(cpCheckDoors);
            addControlParameter(cpCheckWindows);
            addControlParameter(cpCheckOpenings);
            addControlParameter(cpUseOnlyRelations);
        }
    }

    /**
     * The parameters are read from serialized object. Parameters of older versions are removed.
     */
    private void readObject(ObjectInputStream stream)
        throws ClassNotFoundException,
            IOException
    {
        // fields are read one by one for the backwards compatibility
        final ObjectInputStream.GetField fields = stream.readFields();

        // The stream's class descriptor shows which fields the saved version had, so parameters
        // that no longer exist can be removed from the control list before the current ones are
        // read.
        final ObjectStreamClass streamClass = fields.getObjectStreamClass();

        if (streamClass.getField("cpUseExtWallAlogInDoors") != null) { // check if old parameter is
                                                                       // used in this version
            final Object removedParameter = fields.get("cpUseExtWallAlogInDoors", null);
            removeControlParameter((BooleanParameter) removedParameter);
        }

        if (streamClass.getField("cpUseExtWallAlogInWindows") != null) { // check if old parameter
                                                                         // is used in this version
            final Object removedParameter = fields.get("cpUseExtWallAlogInWindows", null);
            removeControlParameter((BooleanParameter) removedParameter);
        }

        cpCheckDoors = (BooleanParameter) fields.get("cpCheckDoors", null);
        cpCheckOpenings = (BooleanParameter) fields.get("cpCheckOpenings", null);
        cpCheckWindows = (BooleanParameter) fields.get("cpCheckWindows", null);
        // Streams written before this parameter existed yield null here, so a fresh parameter is
        // created to keep later getBooleanValue calls working.
        cpUseOnlyRelations = (BooleanParameter) fields.get("cpUseOnlyRelations", null);
        if (cpUseOnlyRelations == null)
            cpUseOnlyRelations = new BooleanParameter(this, "cpUseOnlyRelations");

        // Replace old parameters with the current ones.
        addAllParameters();
    }

    /**
     * Storeys that hold at least one wall with a checked element in it, collected by check and
     * tested for external walls in postCheck; null until preCheck runs.
     */
    private transient HashSet<SBuildingStorey> storiesWithWalls = null;

    /**
     * Side codes returned by getSpaceLocation; SIDE_1 is the probe along the first direction and
     * SIDE_2 the probe along its negation.
     */
    private static final int FAR_AWAY = 0;
    private static final int SIDE_1 = 1;
    private static final int SIDE_2 = 2;

    /**
     * Reasons from getIrrelevantCase; only NOT_IRRELEVANT allows evaluation, and the others choose
     * the text in getIrrelevantComment.
     */
    private static final int NOT_IRRELEVANT = 0;
    private static final int NO_SPACES = 1;
    private static final int NOTHING_TO_CHECK = 2;
    private static final int NO_DOORS_WINDOWS_OR_EMPTY_OPENINGS = 3;

    @Override
    public void preCheck() {
        // A new set per run, so storeys from an earlier run are not reported again.
        storiesWithWalls = new HashSet<SBuildingStorey>();
    }

    @Override
    public void postCheck() {
        final SBuilding[] builds = getTargetModel().findAll(SBuilding.class);
        boolean status = false;

        // The loop stops at the first building with external walls; only when none has them is a
        // single model-level issue raised.
        for (int i = 0; i < builds.length; i++) { // model level issue only if no building has
                                                  // external walls
            if (ConstraintUtils.hasExternalWalls(builds[i])) {
                status = true;
                break;
            }
        }

        if (!status) {
            // The per-storey pass is skipped here, because every storey would lack external walls
            // and the one model-level issue covers them all.
            createNoExtWallIssues(null);
            return;
        }

        for (final Iterator<SBuildingStorey> iterator = storiesWithWalls.iterator(); iterator.hasNext();)
        {
            final SBuildingStorey storey = iterator.next();
            if (!ConstraintUtils.hasExternalWalls(storey)) {
                createNoExtWallIssues(storey);
            }
        }
    }

    public void check(Entity opening) {
        // Walls voided by this entity; the first one (by the set's ordering) decides both the
        // storey and whether the element counts as external.
        final SortedSet walls = opening.getRelated(SVoids.class, true, SWall.class);
        if (walls.isEmpty()) {
            return;
        }

        // add the story of the opening:
        SEntity storeyObject = ConstructionUtils.getStoreyObject((SWall) walls.first());
        if (storeyObject instanceof SBuildingStorey) {
            storiesWithWalls.add((SBuildingStorey)storeyObject);
        }

        SElement checkedEntity = (SElement) opening;
        boolean skipChecking = false;

        // With no filling the entity itself is checked as an empty opening; otherwise the first
        // filling is checked, and its type chooses which parameter applies.
        final SortedSet fills = opening.getRelated(SFills.class, false);
        if (fills.isEmpty()) {
            skipChecking = cpCheckOpenings.getBooleanValue();
        } else {
            checkedEntity = (SElement) fills.first();

            if (checkedEntity instanceof SDoor) {
                skipChecking = cpCheckDoors.getBooleanValue();
            } else if (checkedEntity instanceof SWindow) {
                skipChecking = cpCheckWindows.getBooleanValue();
            }
        }

        // The flag holds the matching parameter's value, so checking goes on only when that kind
        // is enabled; a filling that is neither a door nor a window leaves it false and returns
        // here.
        if (!skipChecking) {
            return;
        }

        final SWall wall = (SWall) walls.first();
        boolean external = wall.isExternal.getBooleanValue();

        final TreeSet connectedSpaces = new TreeSet();
        final TreeSet connectedSpaceGroups = new TreeSet();
        getConnectedSpaces(checkedEntity, connectedSpaces, connectedSpaceGroups);

        final SSpace[] spaceArray = (SSpace[]) connectedSpaces.toArray(new SSpace[connectedSpaces.size()]);
        final SSpace[] spaceGroupArray = (SSpace[]) connectedSpaceGroups.toArray(new SSpace[connectedSpaceGroups.size()]);

        // Space groups take precedence: any group gives the group issue and the ordinary spaces
        // are then not placed.
        if (spaceArray.length == 0 && spaceGroupArray.length == 0) { // no space found and no space
                                                                     // group found
            createProblem(checkedEntity, spaceArray, ISSUE_NO_SPACE, IssueSeverity.NORMAL);
        } else if (spaceGroupArray.length > 0) {
            createProblem(checkedEntity, spaceGroupArray, ISSUE_RELATED_TO_SPACE_GROUP, IssueSeverity.NORMAL);
        } else {
            // Every space is placed first, so the too-far issue and the count-based issue below
            // can both be raised for one element.
            final ArrayList farAwaySpaces = new ArrayList();
            final int[] locations = new int[spaceArray.length];

            for (int i = 0; i < spaceArray.length; i++) {
                final SSpace space = spaceArray[i];

                locations[i] = getSpaceLocation(checkedEntity, space);

                if (locations[i] == FAR_AWAY) {
                    farAwaySpaces.add(space);
                }
            }

            if (!farAwaySpaces.isEmpty()) {
                final SSpace[] tooFarSpaces = (SSpace[]) farAwaySpaces.toArray(new SSpace[farAwaySpaces.size()]);
                createProblem(checkedEntity, tooFarSpaces, ISSUE_SPACES_TOO_FAR, IssueSeverity.NORMAL);
            }

            // Far-away spaces still count here. For example, an internal door with one space gets
            // ISSUE_ONE_SPACE; an external window with one space gets nothing.
            if (spaceArray.length == 1) {
                if (!external) { // internal one only has one space, need for the second one
                    createProblem(checkedEntity, spaceArray, ISSUE_ONE_SPACE, IssueSeverity.MINOR);
                }
            } else if (spaceArray.length == 2) {
                if (external) { // external should not have spaces from both sides
                    createProblem(checkedEntity, spaceArray, ISSUE_TWO_SPACES, IssueSeverity.MINOR);
                } else if (locations[0] == locations[1] && locations[0] != FAR_AWAY) { // internal
                                                                                       // has both
                                                                                       // spaces on
                                                                                       // the same
                                                                                       // side
                    createProblem(checkedEntity, spaceArray, ISSUE_ONE_SIDE_SPACES, IssueSeverity.MINOR);
                }
            } else {
                createProblem(checkedEntity, spaceArray, ISSUE_MORE_THAN_TWO_SPACES, IssueSeverity.MINOR);
            }
        }
    }

    private void getConnectedSpaces(SElement checkedEntity,
                                    TreeSet spaces,
                                    TreeSet spaceGroups) {

        // The relation is read from the checked element, which is the filling when there is one,
        // not the opening.
        if (cpUseOnlyRelations.getBooleanValue()) {
            spaces.addAll(checkedEntity.getRelated(SContainsReferenced.class, false, SSpace.class));
        } else {
            ConstructionUtils.getOpeningSpaces(checkedEntity, spaces, false);
        }

        // Only entries flagged as space groups whose group type is set are removed; they are kept
        // for reporting only in relation mode, so geometric mode never yields space-group issues.
        for (final Iterator iter = spaces.iterator(); iter.hasNext();) {
            final SSpace space = (SSpace) iter.next();
            if (space.isSpaceGroup() && space.spaceGroupType.getValue() != SpaceGroupTypes.NOT_SPACE_GROUP) {
                iter.remove();
                if (cpUseOnlyRelations.getBooleanValue()) {
                    spaceGroups.add(space);
                }
            }
        }
    }

        /**
         * Places a space beside the element by probing its footprint on both sides, returning
         * SIDE_1, SIDE_2 or FAR_AWAY.
         */
        private int getSpaceLocation(SElement checkedEntity, SSpace space)
        {
            final Point[] footprint = LayoutPlugin.getFootprint(checkedEntity);
            final Point[] boundingBox = GeomUtils.minimumAreaBoundingBox2d(footprint);

            final Vector3d dir = new Vector3d();

            // The shorter edge of the minimum bounding box gives the direction across the element.
            // For a 900 by 200 footprint the 200 edge is chosen, so the probe points through the
            // wall, not along it.
            if (boundingBox[0].distanceSquared(boundingBox[1]) < boundingBox[1].distanceSquared(boundingBox[2])) {
                dir.sub(boundingBox[0], boundingBox[1]);
            } else {
                dir.sub(boundingBox[1], boundingBox[2]);
            }
            dir.normalize();

            // Side 1 is tested first, so a space reached on both sides is reported as SIDE_1.
            if (intersects(checkedEntity, space, dir, boundingBox)) {
                return SIDE_1;
            }

            dir.negate(); // check other side

            if (intersects(checkedEntity, space, dir, boundingBox)) {
                return SIDE_2;
            }
            return FAR_AWAY;
        }

    /**
     * Tests whether probe strips beside the element's bounding box overlap the space's area.
     */
    private boolean intersects(SElement checkedEntity,
                               SSpace space,
                               Vector3d dir,
                               Point[] boundingBox) {

        final Point[] rectangle = { new Point(), new Point(), new Point(), new Point() };
        final Point center = new Point();

        // The corners are copied, not used directly, because they are moved below and the caller
        // reuses the box for the second direction.
        for (int i = 0; i < rectangle.length; i++) {
            rectangle[i].set(boundingBox[i]);
            center.add(rectangle[i]);
        }

        center.scale(0.25);

        for (int i = 0; i < rectangle.length; i++) {
            // Each corner moves halfway to the centroid, giving a rectangle half as wide and half
            // as deep about the same center, so strips stay narrower than the element.
            rectangle[i].interpolate(center, 0.5);
        }

        final Area area = new Area();
        // The shifts add up: the three strips sit 300, 600 and 900 units from the shrunk rectangle
        // along dir, in the model's length units, and their union is the probe area.
        for (int j = 0; j < 3; j++) {
            for (int i = 0; i < rectangle.length; i++) {
                rectangle[i].scaleAdd(300, dir, rectangle[i]); // separating element => its area is
                                                               // not taken into account
            }

            area.add(LayoutPlugin.polygonToArea(rectangle));
        }

        // Any overlap with the space area, however small, counts as being on that side.
        area.intersect(LayoutPlugin.getArea(space));
        return !area.isEmpty();
    }

    // help method for report generation
    private String getLocalizedClass(SEntity entity) {
        // Any entity that is neither a window nor an opening, including fillings of other types,
        // is labelled as doors.
        if (entity instanceof SWindow) {
            return getString("windows");
        }
        if (entity instanceof SOpening) {
            return getString("openings");
        }
        return getString("doors");
    }

    private void createProblem(SEntity entity,
                               SSpace[] spaceArray,
                               String key,
                               IssueSeverity severity) {

        // The key joins the issue key with the entity's string form, so each issue type is raised
        // once per entity.
        final String probKey = key + entity.toString();
        final Problem prob = createProblem(probKey, severity);
        final Object args[] = { entity.getDisplayName() };

        final String probName = getString(key + ".Name", args);
        prob.setName(probName);
        prob.addEntity(entity);

        for (int i = 0; i < spaceArray.length; i++) {
            // Spaces are marked for information only; visualize later draws exactly these entities
            // next to the problem.
            prob.assignDecisionState(spaceArray[i], DecisionState.INFORMATION);
        }

        String probComment = getString(key + ".Comment", args);
        if (spaceArray.length > 0) {
            for (int i = 0; i < spaceArray.length; i++) {
                probComment += "\n-" + spaceArray[i].getDisplayName();
                // Space groups also show their group type, so the ISSUE_RELATED_TO_SPACE_GROUP
                // list shows each group's kind.
                if (spaceArray[i].isSpaceGroup()) {
                    probComment += " "
                                   + IdentificationType.SPACE_GROUP_TYPE.getName()
                                   + ": "
                                   + spaceArray[i].spaceGroupType.getValue();
                }
            }
        }
        prob.setGeneratedComment(probComment);

        final String type = entity.getType(true);

        final Object localizedArgs[] = { getLocalizedClass(entity) };
        // Main categories are kept apart per issue and per entity class, and subcategories further
        // per entity type name, so for example windows and doors with the same issue land in
        // separate categories.
        final String catKey = key + entity.getClass().toString();

        final ProblemCategory mainCat = getCategory(catKey);
        final String mainCatName = getString(key + ".CategoryName", localizedArgs);
        mainCat.setName(mainCatName);

        final String subCatKey = catKey + type;

        final ProblemCategory subCat = getSubCategory(subCatKey, mainCat);
        subCat.setName(type);
        subCat.addIssue(prob);
    }

    /**
     * A null storey means the model-level case: the issue then lists every building and uses a
     * fixed key, so only one such issue exists.
     */
    private void createNoExtWallIssues(SBuildingStorey storey) {

        String probKey = "No_Ext_Walls";
        if (storey != null) {
            probKey += storey.toString();
        }

        final Problem prob = createProblem(probKey, IssueSeverity.NORMAL);

        String probName = "";
        String probComment = "";
        if (storey != null) { // per storey
            final Object[] args = { storey.getDisplayName() };
            probName = getString("issueNoExtWallsInStoreyName", args);
            probComment = getString("issueNoExtWallsInStoreyComment", args);
        } else { // model level
            probName = getString("issueNoExtWallsAtAllName");
            probComment = getString("issueNoExtWallsAtAllComment");
        }
        prob.setName(probName);

        if (storey != null) {
            prob.addEntity(storey);
        } else {
            final SModel targetModel = (SModel) getTargetModel();
            final SBuilding[] builds = targetModel.findAll(SBuilding.class);
            for (int i = 0; i < builds.length; i++) {
                prob.addEntity(builds[i]);
            }
        }

        prob.setGeneratedComment(probComment);

        final String catKey = "NoExtWalls";
        final String mainCatKey = "Inadequate Information";

        final ProblemCategory mainCat = getCategory(mainCatKey);
        // Both categories are looked up by fixed keys, so all storey issues share one subcategory
        // under the inadequate-information category.
        final ProblemCategory probCat = getCategory(catKey);

        mainCat.addSubCategory(probCat);
        probCat.addIssue(prob);

        probCat.setName(getString("catNoExtWalls"));
        mainCat.setName(getString("catInadequateInfo"));
    }

    public boolean isEvaluationPossible() {
        // Evaluation runs only when some enabled kind exists in a model that has spaces.
        return getIrrelevantCase() == NOT_IRRELEVANT;
    }

    public String getIrrelevantComment() {
        final int commentType = getIrrelevantCase();

        if (commentType == NO_SPACES) {
            return ConstraintUtils.getCommonIrrelevantComment(new Class[] { SSpace.class });
        } else if (commentType == NOTHING_TO_CHECK) {
            return getString("irrelevantCommentOff");
        } else if (commentType == NO_DOORS_WINDOWS_OR_EMPTY_OPENINGS) {
            final List checkedClasses = new ArrayList();
            if (cpCheckDoors.getBooleanValue()) {
                checkedClasses.add(SDoor.class);
            }
            if (cpCheckWindows.getBooleanValue()) {
                checkedClasses.add(SWindow.class);
            }
            if (cpCheckOpenings.getBooleanValue()) {
                checkedClasses.add(SOpening.class);
            }
            return ConstraintUtils.getCommonIrrelevantComment((Class[]) (checkedClasses
                .toArray(new Class[checkedClasses.size()])));
        }
        // NOT_IRRELEVANT yields an empty comment.
        return "";
    }

    /**
     * Order matters: all kinds switched off is reported before a missing space, and a missing
     * space before missing elements.
     */
    private int getIrrelevantCase() {
        // select different irrelevance comments for irrelevance causes:
        final Model model = getTargetModel();
        final boolean checkDoors = cpCheckDoors.getBooleanValue();
        final boolean checkWindows = cpCheckWindows.getBooleanValue();
        final boolean checkOpenings = cpCheckOpenings.getBooleanValue();

        if (!checkDoors && !checkWindows && !checkOpenings) {
            return NOTHING_TO_CHECK;
        }

        final boolean spaces = model.getComponentCount(SSpace.class, true) > 0;
        if (!spaces) {
            return NO_SPACES;
        } else {
            final boolean doors = model.getComponentCount(SDoor.class, true) > 0;
            final boolean windows = model.getComponentCount(SWindow.class, true) > 0;
            boolean emptyOpenings = false;
            final Enumeration openingEnum = model.getEntities(SOpening.class);
            // The scan stops at the first opening without a filling, since one is enough to make
            // checking openings meaningful.
            while (openingEnum.hasMoreElements() && !emptyOpenings) {
                final SOpening opening = (SOpening) openingEnum.nextElement();
                emptyOpenings |= opening.getRelated(SFills.class, false).size() == 0;
            }
            // Irrelevant only when no enabled kind has anything in the model; for example doors
            // enabled and present is enough even if windows are enabled but absent.
            if ((checkDoors && doors) || (checkWindows && windows)
                || (checkOpenings && emptyOpenings)) {
                return NOT_IRRELEVANT;
            }

            return NO_DOORS_WINDOWS_OR_EMPTY_OPENINGS;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void visualize(Problem problem, VisualizerInterface visualizer) {
        super.visualize(problem, visualizer);
        // These are the spaces createProblem marked as information, shown in addition to what the
        // base class draws.
        final Set info = problem.getForInformationEntities();
        visualizer.visualize(new ComponentVisualizationTask(info));
    }
}
