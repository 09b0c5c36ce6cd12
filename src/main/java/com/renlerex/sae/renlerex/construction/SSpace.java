package com.renlerex.sae.renlerex.construction;

import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.TransformationMatrix;
import com.renlerex.sae.geometry.profile.Profile;
import com.renlerex.sae.redox.BooleanProperty;
import com.renlerex.sae.redox.DoubleProperty;
import com.renlerex.sae.redox.Groups;
import com.renlerex.sae.redox.Item;
import com.renlerex.sae.redox.ObjectProperty;
import com.renlerex.sae.redox.Relation;
import com.renlerex.sae.redox.StringProperty;
import com.renlerex.sae.renlerex.SBoundedBy;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.SProvides;
import com.renlerex.sae.renlerex.SRelatesToSpaces;
import com.renlerex.sae.renlerex.construction.util.ConstructionUtils;
import com.renlerex.sae.renlerex.construction.util.QtoUtils;
import com.renlerex.sae.renlerex.res.Res;
import com.renlerex.saf.plugins.modelsearchtreeplugin.ModelSearchTreePlugin;
import com.renlerex.saf.plugins.spacegroupingplugin.SpaceGroupTypes;
import com.renlerex.sai.pmi.IComponent;
import com.renlerex.sai.pmi.IDoubleCalculator;
import com.renlerex.sai.pmi.IObjectCalculator;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.vecmath.Vector3d;

/**
 * This class represents an abstract IfcSpace object.
 */
public class SSpace extends SSpatialElement
{
    /**
     * Kept fixed so spaces stored with earlier versions still deserialize; readObject fills in the
     * fields those older streams lack.
     */
    static final long serialVersionUID = 3660240789114863591L;

    /**
     * Shared by every space and casts its component to SSpace, so attach it only to SSpace
     * properties.
     */
    private static final IDoubleCalculator DOOR_AREA_CALCULATOR = new IDoubleCalculator()
    {
        public double calculateValue(IComponent component)
        {
            return ((SSpace) component).doorAreaGetValue();
        }
    };

    private static final IDoubleCalculator DOOR_WIDTH_CALCULATOR = new IDoubleCalculator()
    {
        public double calculateValue(IComponent component)
        {
            return ((SSpace) component).doorWidthGetValue();
        }
    };

    private static final IDoubleCalculator WINDOW_AREA_CALCULATOR = new IDoubleCalculator()
    {
        public double calculateValue(IComponent component)
        {
            return ((SSpace) component).windowAreaGetValue();
        }
    };

    private static final IDoubleCalculator OPENING_AREA_CALCULATOR = new IDoubleCalculator()
    {
        public double calculateValue(IComponent component)
        {
            return ((SSpace) component).openingAreaGetValue();
        }
    };

    public StringProperty name = new StringProperty(this);
    public StringProperty spaceNumber = new StringProperty(this);
    public DoubleProperty doorWidth = new DoubleProperty(this);
    public DoubleProperty doorArea = new DoubleProperty(this);
    public DoubleProperty windowArea = new DoubleProperty(this);
    public DoubleProperty openingArea = new DoubleProperty(this);
    /**
     * Non-null only while the space has SSpace children through Groups; isSpaceGroup depends on
     * that.
     */
    public ObjectProperty<Object> spaceGroupType = new ObjectProperty<Object>(this);
    public BooleanProperty interiorSpace = new BooleanProperty(this, true);
    // Elevation of the space including flooring.
    // Default is 0.0 with quantity type of length (1).
    public DoubleProperty elevationWithFlooring = new DoubleProperty(this, 0.0, 1);
    // Ensure each SSpace includes its related entities the first time the relation is requested.
    private boolean nearComponentBackwardRelationPopulated = false;

    public SSpace()
    {
        initQuantityTypes();
    }

    /**
     * Returns SPACE_GROUP when at least one SSpace is a Groups child of this space, and null
     * otherwise. Null is what isSpaceGroup reports as "not a group".
     */
    private static final IObjectCalculator<Object> SPACE_GROUP_TYPE_CALCULATOR = new IObjectCalculator<Object>()
    {
        public Object calculateValue(IComponent component)
        {
            SSpace space = (SSpace) component;
            SpaceGroupTypes type = null;
            if (!space.getRelated(Groups.class, true, SSpace.class).isEmpty()) {
                type = SpaceGroupTypes.SPACE_GROUP;
            }
            return type;
        }
    };

    @Override
    public void setCalculators()
    {
        super.setCalculators();

        doorArea.setDoubleCalculator(DOOR_AREA_CALCULATOR);
        doorWidth.setDoubleCalculator(DOOR_WIDTH_CALCULATOR);
        windowArea.setDoubleCalculator(WINDOW_AREA_CALCULATOR);
        openingArea.setDoubleCalculator(OPENING_AREA_CALCULATOR);
        spaceGroupType.setObjectCalculator(SPACE_GROUP_TYPE_CALCULATOR);
    }

    @Override
    public void delete()
    {
        // The boundaries are read through SBoundedBy and deleted before super.delete() runs on the
        // space itself.
        SortedSet<SSpaceBoundary> related = getRelated(SBoundedBy.class, true, SSpaceBoundary.class);
        for (SSpaceBoundary boundary : related) {
            boundary.delete();
        }
        super.delete();
    }

    @Override
    public <T extends Item> SortedSet<T> getRelated(Class<? extends Relation> relationClass, boolean forward)
    {
        // The backward SRelatesToSpaces lookup is filled in lazily: the first request asks nearby
        // products to relate themselves. The flag stops this from repeating until
        // resetNearestSpaces clears it.
        if (!nearComponentBackwardRelationPopulated && !forward && SRelatesToSpaces.class.equals(relationClass)) {
            populateNearestSpaceRelationOfNearComponents();
        }
        return super.getRelated(relationClass, forward);
    }

    @Override
    public <T extends Item> void getRelated(Class<? extends Relation> relationClass, boolean forward,
        Class<T> clazz, int level, Set<T> result)
    {
        // This overload needs the same check, or lookups that fill a result set would skip the
        // population.
        if (!nearComponentBackwardRelationPopulated && !forward && SRelatesToSpaces.class.equals(relationClass)) {
            populateNearestSpaceRelationOfNearComponents();
        }
        super.getRelated(relationClass, forward, clazz, level, result);
    }

    /**
     * Lets other classes in this package mark the relation as filled, or pass false to force it to
     * be filled again.
     */
    void setNearComponentBackwardRelationPopulated(boolean nearComponentBackwardRelationPopulated)
    {
        this.nearComponentBackwardRelationPopulated = nearComponentBackwardRelationPopulated;
    }

    private void populateNearestSpaceRelationOfNearComponents()
    {
        // Set before the search so that a nested getRelated call on this space during the loop
        // does not start the population again.
        nearComponentBackwardRelationPopulated = true;

        // Only the components this search returns are asked; results that are not SProduct are
        // skipped.
        IComponent[] components = ModelSearchTreePlugin.getInstance().search(this, 1000.0);
        for (IComponent component : components) {
            // The result is discarded. The call is made so each product sets up its
            // SRelatesToSpaces relation before this space's backward lookup reads it.
            if (component instanceof SProduct) {
                ((SProduct) component).getRelated(SRelatesToSpaces.class);
            }
        }
    }

    @Override
    public void resetNearestSpaces()
    {
        // Clearing the flag makes the next backward lookup ask the nearby products again.
        super.resetNearestSpaces();

        nearComponentBackwardRelationPopulated = false;
    }

    /**
     * Sums the widths of the doors filling this space's openings, and returns 0 when there are
     * none. The sorted set keeps a door reached through two openings from being counted twice.
     * Doors 0.9 and 1.2 wide give 2.1.
     */
    private double doorWidthGetValue()
    {
        double sum = 0;
        SortedSet<SOpening> openings = new TreeSet<SOpening>();
        ConstructionUtils.getSpaceOpenings(this, openings);
        SortedSet<SDoor> doors = new TreeSet<SDoor>();
        ConstructionUtils.getFillsFromOpenings(openings, SDoor.class, doors);
        Iterator<SDoor> iter = doors.iterator();
        while (iter.hasNext()) {
            SDoor door = iter.next();
            sum += door.width.getDoubleValue();
        }
        return sum;
    }

    /**
     * Same collection as doorWidthGetValue, but sums the door areas.
     */
    private double doorAreaGetValue()
    {
        double sum = 0;
        SortedSet<SOpening> openings = new TreeSet<SOpening>();
        ConstructionUtils.getSpaceOpenings(this, openings);
        SortedSet<SDoor> doors = new TreeSet<SDoor>();
        ConstructionUtils.getFillsFromOpenings(openings, SDoor.class, doors);
        Iterator<SDoor> iter = doors.iterator();
        while (iter.hasNext()) {
            SDoor door = iter.next();
            sum += door.area.getDoubleValue();
        }
        return sum;
    }

    /**
     * Sums the areas of the windows filling this space's openings.
     */
    private double windowAreaGetValue()
    {
        double sum = 0;
        SortedSet<SOpening> openings = new TreeSet<SOpening>();
        ConstructionUtils.getSpaceOpenings(this, openings);
        SortedSet<SWindow> windows = new TreeSet<SWindow>();
        ConstructionUtils.getFillsFromOpenings(openings, SWindow.class, windows);
        Iterator<SWindow> iter = windows.iterator();
        while (iter.hasNext()) {
            SWindow window = iter.next();
            sum += window.area.getDoubleValue();
        }
        return sum;
    }

    /**
     * Only openings without a fill are summed, so door and window areas are not counted a second
     * time.
     */
    private double openingAreaGetValue()
    {
        double sum = 0;
        SortedSet<SOpening> openings = new TreeSet<SOpening>();
        ConstructionUtils.getSpaceOpenings(this, openings);
        SortedSet<SOpening> emptyOpenings = new TreeSet<SOpening>();
        ConstructionUtils.getEmptyOpeningsFromOpenings(openings, emptyOpenings);
        Iterator<SOpening> iter = emptyOpenings.iterator();
        while (iter.hasNext()) {
            SOpening opening = iter.next();
            sum += opening.area.getDoubleValue();
        }
        return sum;
    }

    @Override
    public String getDisplayName()
    {
        // This check comes before the cache, so the deleted marker is never stored in displayName.
        if (isDeleted()) {
            return "Deleted! :" + toString();
        }
        // Cached after it is first built; changes to name or spaceNumber show only once
        // displayName is reset.
        if (displayName != null) {
            return displayName;
        }

        // If the super name is "Space", the name is "Kitchen" and the number is "101", the result
        // is "Space : Kitchen[101]". An empty or null part is left out.
        displayName = super.getDisplayName();
        String number = spaceNumber.getStringValue();
        String name = this.name.getStringValue();
        if (name != null && name.length() > 0) {
            displayName += " : " + name;
        }
        if (number != null && number.length() > 0) {
            displayName += '[' + number + ']';
        }
        return displayName;
    }

    /**
     * Tells if this SSpace is a space group (i.e. has spaces related to it as children)
     * 
     * @return Returns true if at least one SSpace is related to this IfcSpaceGroup as a Groups child entity.
     */
    public boolean isSpaceGroup()
    {
        // Relies on SPACE_GROUP_TYPE_CALCULATOR returning null for spaces without SSpace children.
        return spaceGroupType.getValue() != null;
    }

    private void initQuantityTypes()
    {
        // Same codes as the other properties: 1 for lengths and 2 for areas. Called both from the
        // constructor and after deserialization.
        doorArea.setQuantityType(2);

        doorWidth.setQuantityType(1);

        windowArea.setQuantityType(2);
        openingArea.setQuantityType(2);
    }

    private void readObject(ObjectInputStream ois)
        throws ClassNotFoundException, IOException
    {
        // deserialize fields from older version of class
        ois.defaultReadObject();

        // If openingArea is null, the field has not been deserialized.
        if (openingArea == null) {
            // explicitly instantiate new fields that were added in a later version
            openingArea = new DoubleProperty(this);
        }

        // Some fields were added in later versions, instantiate them if not set
        if (spaceGroupType == null) {
            spaceGroupType = new ObjectProperty<Object>(this);
        }

        if (interiorSpace == null) {
            // The default true matches the field initializer, so old streams behave like new
            // spaces.
            interiorSpace = new BooleanProperty(this, true);
        }

        if (elevationWithFlooring == null) {
            elevationWithFlooring = new DoubleProperty(this, 0., 1);
        }

        // Make sure that the quantity type is set (DoubleProperties can only be created
        // through the constructor when not de-serialized).
        initQuantityTypes();
    }

    /**
     * Returns the value of SSpaceType, name is used instead in case name is not empty, .getType() is null and the
     * model has no SSpaceTypes.
     * 
     * @param returnPrettyType Indicates whether method returns "UNDEFINED" in case there is no type.
     * @return SSpaceType value, if .getType() is null then name is returned in case it is not null.
     */
    @Override
    public String getType(boolean returnPrettyType)
    {
        // Asks with false so the pretty "UNDEFINED" text is never mistaken for a real type.
        String type = super.getType(false);
        // The name is used as the type only when the model has no SSpaceType components at all. An
        // empty name leaves the type null.
        if (type == null && getModel().getComponentCount(SSpaceType.class, true) == 0) {
            String name = this.name.getStringValue();
            if (name != null && name.length() > 0) {
                type = name;
            } else {
                type = null;
            }
        }
        if (returnPrettyType && type == null) {
            type = Res.getString("UNDEFINED");
        }
        return type;
    }

    /**
     * Returns the total area of the floor space boundaries (slabs) of this space or, if floor is false, of the ceiling
     * space boundaries (slabs, ceilings and roofs).
     */
    public double getHorizontalSpaceBoundaryArea(boolean floor)
    {
        // Returns all the space boundaries that have a related IfcSlab from the model.
        Set<SSpaceBoundary> sbs = getSpaceBoundariesProvidedBy(SSlab.class);
        // Uses the codes returned by getProfileType. Slab boundaries coded 'v' or 'u' are always
        // dropped.
        char targetType = floor ? 'f' : 'c';
        // Removes the space boundaries whose profile is not of the requested type (floor or ceiling).
        Iterator<SSpaceBoundary> iterator = sbs.iterator();
        while (iterator.hasNext()) {
            SSpaceBoundary sb = iterator.next();
            char type = getProfileType(sb, QtoUtils.getBottomElevation(this, false), height.getDoubleValue());
            if (type != targetType) {
                iterator.remove();
            }
        }
        // If this calculation is done for a ceiling, adds to the list the space boundaries which have a related
        // IfcCeiling or IfcRoof to this.
        if (!floor) {
            Set<SSpaceBoundary> ceilings = getSpaceBoundariesProvidedBy(SCeiling.class);
            // Ceiling and roof boundaries are added without the profile test. The HashSet counts a
            // boundary only once even if it is also provided by a slab.
            sbs.addAll(ceilings);
            Set<SSpaceBoundary> roofs = getSpaceBoundariesProvidedBy(SRoof.class);
            sbs.addAll(roofs);
        }
        // Calc and return area.
        double area = 0.0;
        for (SSpaceBoundary sb : sbs) {
            area += sb.area.getDoubleValue();
        }
        return area;
    }

    /**
     * Checks the profile of SSpaceBoundaries bounding the space.
     * 
     * @param sb SSpaceBoundary to determine the type of profile
     * @param bottomElevation Z-coordinate start for the space
     * @param height height of the space
     * @return Return f if floor, c if ceiling, v if vertical, and u if undetermined.
     */
    private char getProfileType(SSpaceBoundary sb, double bottomElevation, double height)
    {
        Profile profile = sb.profile.getProfile();
        if (profile == null) {
            return 'u';
        }
        TransformationMatrix global = sb.getGlobalTransformation();
        Point[] outerCurve = profile.getOuterCurve(global);
        if (outerCurve == null) {
            return 'u';
        } else if (outerCurve.length < 3) { // in case outercurve is a line!
            return 'u';
        }
        Vector3d v1 = new Vector3d();
        Vector3d v2 = new Vector3d();
        // The normal comes from the first three points, so they must not be collinear. With bottom
        // 0 and height 3, a horizontal face starting below z = 1.5 is a floor.
        v1.sub(outerCurve[1], outerCurve[0]);
        v2.sub(outerCurve[2], outerCurve[0]);
        v1.cross(v1, v2);
        v1.normalize();
        // |z| < 0.1 on the unit normal means the face tilts at most about 5.7 degrees from
        // vertical.
        if (Math.abs(v1.z) < 0.1) { // a nearly horizontal normal means a vertical surface
            return 'v';
        } else {
            // Below the mid-height of the space -> floor, otherwise ceiling.
            return outerCurve[0].z < bottomElevation + height / 2 ? 'f' : 'c';
        }
    }

    /**
     * Returns the total area of the space boundaries of this space provided by instances of the given class.
     */
    public double getSpaceBoundaryArea(Class<? extends SEntity> clazz)
    {
        // A boundary provided by several matching items is counted only once.
        Set<SSpaceBoundary> set = getSpaceBoundariesProvidedBy(clazz);
        double area = 0.0;
        for (SSpaceBoundary sb : set) {
            area += sb.area.getDoubleValue();
        }
        return area;
    }

    /**
     * Returns all the SSpaceBoundaries related to this SSpace such that their related SProduct is an instance of the
     * given class.
     */
    private Set<SSpaceBoundary> getSpaceBoundariesProvidedBy(Class<? extends SEntity> clazz)
    {
        // SProvides is followed backwards to reach the items providing each boundary. Boundaries
        // without providers are never included.
        SortedSet<SSpaceBoundary> spaceBoundaries = getRelated(SBoundedBy.class, true, SSpaceBoundary.class);
        Set<SSpaceBoundary> sbs = new HashSet<SSpaceBoundary>();
        for (SSpaceBoundary sb : spaceBoundaries) {
            SortedSet<Item> comps = sb.getRelated(SProvides.class, false);
            if (!comps.isEmpty()) {
                for (Item item : comps) {
                    if (clazz.isInstance(item)) {
                        sbs.add(sb);
                    }
                }
            }
        }
        return sbs;
    }

    @Override
    protected void fillNearestSpaces()
    {
        // Space groups skip the fill but are still marked as populated, so the fill is not tried
        // again.
        if (!isSpaceGroup()) {
            super.fillNearestSpaces();
        }

        super.setNearestSpacesPopulated(true);
    }
}
