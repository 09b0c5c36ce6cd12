/*
 * Describes building-model entity properties as a fixed set of constants, each pairing a localized
 * display name, a bit mask of value traits and a private strategy object that reads the raw value
 * and display text from an entity, compares values and converts them for storage. Callers pick
 * constants either directly or through the static arrays that group them per entity class, chosen
 * by getTypes and getLocationTypes through ordered instanceof tests. Each public per-type call
 * (getValue, getStringValue, compare, serializeValue, deserializeValue) is delegated to that
 * type's strategy. Serialization keeps only the ordinal, and readResolve maps it back to the
 * shared constant through VALS, so VALS must list constants in declaration order.
 */
package com.renlerex.saf.plugins.componentviewerplugin.ui;

import com.renlerex.sae.geometry.CoordinateSystem;
import com.renlerex.sae.geometry.GEntity;
import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.Layer;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.RotatingCalipers;
import com.renlerex.sae.geometry.TransformationMatrix;
import com.renlerex.sae.redox.DoubleProperty;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.Group;
import com.renlerex.sae.redox.Groups;
import com.renlerex.sae.redox.Hyperlink;
import com.renlerex.sae.redox.Model;
import com.renlerex.sae.redox.ObjectProperty;
import com.renlerex.sae.renlerex.SAddress;
import com.renlerex.sae.renlerex.SBoundedBy;
import com.renlerex.sae.renlerex.SContains;
import com.renlerex.sae.renlerex.SContainsReferenced;
import com.renlerex.sae.renlerex.SDecomposes;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.SFills;
import com.renlerex.sae.renlerex.SOccupant;
import com.renlerex.sae.renlerex.SOccupiesSpaces;
import com.renlerex.sae.renlerex.SType;
import com.renlerex.sae.renlerex.construction.ProfileType;
import com.renlerex.sae.renlerex.construction.SAngleMeasure;
import com.renlerex.sae.renlerex.construction.SBeam;
import com.renlerex.sae.renlerex.construction.SBuilding;
import com.renlerex.sae.renlerex.construction.SBuildingStorey;
import com.renlerex.sae.renlerex.construction.SColumn;
import com.renlerex.sae.renlerex.construction.SCompartment;
import com.renlerex.sae.renlerex.construction.SCovering;
import com.renlerex.sae.renlerex.construction.SDoor;
import com.renlerex.sae.renlerex.construction.SElement;
import com.renlerex.sae.renlerex.construction.SGroup;
import com.renlerex.sae.renlerex.construction.SMaterial;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SObject;
import com.renlerex.sae.renlerex.construction.SOpening;
import com.renlerex.sae.renlerex.construction.SProduct;
import com.renlerex.sae.renlerex.construction.SProject;
import com.renlerex.sae.renlerex.construction.SRailing;
import com.renlerex.sae.renlerex.construction.SRoof;
import com.renlerex.sae.renlerex.construction.SSite;
import com.renlerex.sae.renlerex.construction.SSlab;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.SSpaceBoundary;
import com.renlerex.sae.renlerex.construction.SSpatialElement;
import com.renlerex.sae.renlerex.construction.STransportElement;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.sae.renlerex.construction.SWindow;
import com.renlerex.sae.renlerex.construction.SZone;
import com.renlerex.sae.renlerex.construction.buildingservices.SDistributionElement;
import com.renlerex.sae.renlerex.construction.buildingservices.SSystem;
import com.renlerex.sae.renlerex.construction.structure.SAssembly;
import com.renlerex.sae.renlerex.construction.structure.SFooting;
import com.renlerex.sae.renlerex.construction.structure.SPile;
import com.renlerex.sae.renlerex.construction.structure.STendon;
import com.renlerex.sae.renlerex.construction.util.ConstructionUtils;
import com.renlerex.sae.renlerex.construction.util.QtoUtils;
import com.renlerex.sae.util.StringUtils;
import com.renlerex.sae.util.Utils;
import com.renlerex.sae.util.Version;
import com.renlerex.saf.plugins.checkingplugin.rule.LocationUtils;
import com.renlerex.saf.plugins.componentviewerplugin.ComponentViewerPlugin;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.SceneModel;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.saf.plugins.modelhandling.BuildingIndustryDomains;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.unitsettingplugin.LengthFormat;
import com.renlerex.saf.plugins.unitsettingplugin.LengthUnitType;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;
import com.renlerex.saf.plugins.userdefinedrelationsplugin.UserDefinedRelations;
import com.renlerex.sai.pmi.IObject;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import javax.vecmath.Point3d;

/**
 * Enumeration type for different identifiers of building model entities.
 */
public final class IdentificationType implements Comparator, Serializable {

    /**
     * Fixed stream identifier; since every other instance field is transient, a serialized
     * constant carries only its ordinal.
     */
    private static final long serialVersionUID = 3257565105335382072L;
    /**
     * Shared display text for boolean-valued types (IS_FILLED, IS_EXTERNAL_TYPE, IS_INTERIOR,
     * IS_RELATIVE), looked up once when the class loads.
     */
    private static final String localizedTrue = ComponentViewerPlugin.getInstance().getString(
            "IdentificationType.TRUE");
    /**
     * Counterpart text shown whenever a boolean-valued type's value is anything other than
     * Boolean.TRUE, including null and collections.
     */
    private static final String localizedFalse = ComponentViewerPlugin.getInstance().getString(
            "IdentificationType.FALSE");
    /**
     * Trait bits combined with | into each constant's modifier; each is a distinct power of two so
     * the is...() tests check them independently, e.g. IS_STRING | IS_ENTITY | IS_DISCRETE gives 2
     * + 16 + 8 = 26.
     */
    private static final int IS_NUMBER = 1;
    private static final int IS_STRING = 2;
    private static final int IS_COLLECTION = 4;
    private static final int IS_DISCRETE = 8;
    private static final int IS_ENTITY = 16;
    private static final int IS_BOOLEAN = 32;
    private static final int IS_AREA = 64;
    private static final int IS_INTEGER = 128;
    /**
     * Counter bumped by every construction, so the first declared constant gets 0, the next 1 and
     * so on in textual order.
     */
    private static int nextOrdinal = 0;
    /**
     * The only non-transient instance state; readResolve uses it as an index into VALS, so it must
     * equal the constant's position there.
     */
    int ordinal = nextOrdinal++;
    /**
     * Model from which the entity originated.
     */
    public static final IdentificationType MODEL
            = new IdentificationType("IdentificationType.MODEL",
                    IS_STRING | IS_ENTITY | IS_DISCRETE, new ModelImplementor());
    /**
     * Type of the entity.
     */
    public static final IdentificationType TYPE
            = new IdentificationType("IdentificationType.TYPE", IS_STRING | IS_DISCRETE, new TypeImplementor());

    /**
     * Storey of the entity.
     */
    public static final IdentificationType STOREY
            = new IdentificationType("IdentificationType.STOREY",
                    IS_STRING | IS_ENTITY | IS_DISCRETE, new StoreyImplementor());

    /**
     * Name of the entity.
     *
     * @deprecated {@link #NAME} is used instead
     */
    @Deprecated
    public static final IdentificationType LABEL
            = new IdentificationType("IdentificationType.NAME", IS_STRING | IS_DISCRETE, new NameImplementor());
    /**
     * Name of the entity, if exists, otherwise it is the label.
     */
    public static final IdentificationType NAME
            = new IdentificationType("IdentificationType.NAME", IS_STRING | IS_DISCRETE, new NameImplementor());
    /**
     * Layer name assigned to the entity.
     */
    public static final IdentificationType LAYER
            = new IdentificationType("IdentificationType.LAYER",
                    IS_STRING | IS_ENTITY | IS_DISCRETE, new LayerImplementor());
    /**
     * GUID name assigned to the entity.
     */
    public static final IdentificationType GUID
            = new IdentificationType("IdentificationType.GUID", IS_STRING | IS_DISCRETE, new GuidImplementor());
    /**
     * Type of the space group.
     */
    public static final IdentificationType SPACE_GROUP_TYPE = new IdentificationType(
            "IdentificationType.SPACE_GROUP_TYPE", IS_DISCRETE, new SpaceGroupTypeImplementor());
    /**
     * Whether is filled for an opening
     */
    public static final IdentificationType IS_FILLED
            = new IdentificationType("IdentificationType.FILLED",
                    IS_BOOLEAN | IS_DISCRETE, new IsFilledImplementor());
    /**
     * Number assigned to a storey, a site or a space.
     */
    public static final IdentificationType NUMBER
            = new IdentificationType("IdentificationType.NUMBER", IS_STRING | IS_DISCRETE, new NumberImpementor());
    /**
     * Spaces in which the beam or column is located
     */
    public static final IdentificationType REFERRED_SPACES = new IdentificationType(
            "IdentificationType.BETWEEN_SPACES", IS_COLLECTION, new ReferredSpacesImplementor());
    /**
     * Profile type of a column or a beam
     */
    public static final IdentificationType PROFILE_TYPE = new IdentificationType(
            "IdentificationType.PROFILE_TYPE", IS_DISCRETE, new ProfileTypeImplementor());
    /**
     * Whether a wall, column, or the wall hosting a door or window is external; every other entity
     * reads as false.
     */
    public static final IdentificationType IS_EXTERNAL_TYPE = new IdentificationType(
            "IdentificationType.IS_EXTERNAL", IS_BOOLEAN | IS_DISCRETE,
            new IsExternalTypeImplementor());
    /**
     * The top elevation of the object relative to the storey
     */
    public static final IdentificationType RELATIVE_TOP_ELEVATION
            = new IdentificationType("IdentificationType.RELATIVE_TOP_ELEVATION", IS_NUMBER,
                    new ElevationImplementor(true, true));
    /**
     * The bottom elevation of the object relative to the storey
     */
    public static final IdentificationType RELATIVE_BOTTOM_ELEVATION
            = new IdentificationType("IdentificationType.RELATIVE_BOTTOM_ELEVATION", IS_NUMBER,
                    new ElevationImplementor(true, false));
    /**
     * The elevation of the top of the object (to zero level)
     */
    public static final IdentificationType GLOBAL_TOP_ELEVATION
            = new IdentificationType("IdentificationType.GLOBAL_TOP_ELEVATION", IS_NUMBER,
                    new ElevationImplementor(false, true));
    /**
     * The elevation of the bottom of the object (to zero level)
     */
    public static final IdentificationType GLOBAL_BOTTOM_ELEVATION
            = new IdentificationType("IdentificationType.GLOBAL_BOTTOM_ELEVATION", IS_NUMBER,
                    new ElevationImplementor(false, false));
    /**
     * Global x coordinate
     */
    public static final IdentificationType GLOBAL_X = new IdentificationType(
            "IdentificationType.GLOBAL_X", IS_NUMBER,
            new GlobalCoordinateImplementor(GlobalCoordinateImplementor.COORDS.X));
    /**
     * Global y coordinate
     */
    public static final IdentificationType GLOBAL_Y = new IdentificationType(
            "IdentificationType.GLOBAL_Y", IS_NUMBER,
            new GlobalCoordinateImplementor(GlobalCoordinateImplementor.COORDS.Y));
    /**
     * Global z coordinate
     */
    public static final IdentificationType GLOBAL_Z = new IdentificationType(
            "IdentificationType.GLOBAL_Z", IS_NUMBER,
            new GlobalCoordinateImplementor(GlobalCoordinateImplementor.COORDS.Z));
    /**
     * Nearest space of an object
     */
    public static final IdentificationType NEAREST_SPACE
            = new IdentificationType("IdentificationType.NEAREST_SPACE",
                    IS_STRING | IS_ENTITY, new NearestSpaceImplementor());
    /**
     * Domain of the model as string.
     */
    public static final IdentificationType DOMAIN
            = new IdentificationType("IdentificationType.DOMAIN", IS_DISCRETE, 
                    new DomainImplementor());
    /**
     * Material schema of the model as string.
     */
    public static final IdentificationType MATERIAL_SCHEMA
            = new IdentificationType("IdentificationType.MATERIAL_SCHEMA", IS_STRING,
                    new MaterialSchemaImplementor());
    /**
     * Short model name as string.
     */
    public static final IdentificationType SHORT_NAME
            = new IdentificationType("IdentificationType.SHORT_NAME",
                    IS_STRING | IS_DISCRETE, new ShortNameImplementor());
    /**
     * Version of the model as string.
     */
    public static final IdentificationType VERSION
            = new IdentificationType("IdentificationType.VERSION",
                    IS_STRING, new VersionImplementor());
    /**
     * Product application used to lastly save the model.
     */
    public static final IdentificationType APPLICATION
            = new IdentificationType("IdentificationType.APPLICATION",
                    IS_STRING | IS_DISCRETE, new ApplicationImplementor());
    /**
     * Building of the entity, if exists.
     */
    public static final IdentificationType BUILDING
            = new IdentificationType("IdentificationType.BUILDING",
                    IS_STRING | IS_ENTITY | IS_DISCRETE, new BuildingImplementor());
    /**
     * System of the entity
     */
    public static final IdentificationType SYSTEM
            = new IdentificationType("IdentificationType.SYSTEM",
                    IS_STRING | IS_ENTITY | IS_DISCRETE, new SystemImplementor());
    /**
     * Fire rating of the building
     */
    public static final IdentificationType FIRERATING
            = new IdentificationType("IdentificationType.FIRERATING",
                    IS_STRING | IS_DISCRETE, new FireratingImplementor());
    /**
     * Operation of the door
     */
    public static final IdentificationType OPERATION
            = new IdentificationType("IdentificationType.OPERATION",
                    IS_STRING | IS_DISCRETE, new OperationImplementor());
    /**
     * Geometry type of the entity
     */
    public static final IdentificationType GEOMETRY
            = new IdentificationType("IdentificationType.GEOMETRY",
                    IS_DISCRETE, new GeometryImplementor());
    /**
     * Zone of the entity, if exists.
     */
    public static final IdentificationType ZONE
            = new IdentificationType("IdentificationType.ZONE",
                    IS_STRING | IS_ENTITY | IS_DISCRETE, new ZoneImplementor());
    /**
     * Elevation difference between the space top elevation and storey top elevation.
     */
    public static final IdentificationType ELEVATION_DIFF_TO_NEXT_STOREY
            = new IdentificationType("IdentificationType.ELEVATION_DIFF_TO_NEXT_STOREY", IS_NUMBER,
                    new ElevationDiffToNextStoreyImplementor());
    /**
     * Id exported by the BIM authoring tool
     */
    public static final IdentificationType BAT_ID
            = new IdentificationType("IdentificationType.BAT_ID",
                    IS_STRING | IS_DISCRETE, new BimToolIdImplementor());
    /**
     * Displayed name of the entity.
     */
    public static final IdentificationType DISPLAY_NAME
            = new IdentificationType("IdentificationType.DISPLAY_NAME",
                    IS_STRING | IS_ENTITY | IS_DISCRETE, new DisplayNameImplementor());
    /**
     * Material name of the element
     */
    public static final IdentificationType MATERIAL
            = new IdentificationType("IdentificationType.MATERIAL", IS_STRING | IS_DISCRETE,
                    new MaterialImplementor());
    /**
     * Area of the beam space boundary
     */
    public static final IdentificationType BEAM_SPACE_BOUNDARY_AREA
            = new IdentificationType("IdentificationType.BEAM_AREA", IS_NUMBER | IS_AREA,
                    new SpaceBoundaryAreaImplementor(SBeam.class));
    /**
     * Area of the column space boundary
     */
    public static final IdentificationType COLUMN_SPACE_BOUNDARY_AREA
            = new IdentificationType("IdentificationType.COLUMN_AREA", IS_NUMBER | IS_AREA,
                    new SpaceBoundaryAreaImplementor(SColumn.class));
    /**
     * Area of the wall space boundary
     */
    public static final IdentificationType WALL_SPACE_BOUNDARY_AREA
            = new IdentificationType("IdentificationType.WALL_AREA", IS_NUMBER | IS_AREA,
                    new SpaceBoundaryAreaImplementor(SWall.class));
    /**
     * Area of the floor space boundary
     */
    public static final IdentificationType FLOOR_SPACE_BOUNDARY_AREA
            = new IdentificationType("IdentificationType.FLOOR_AREA", IS_NUMBER | IS_AREA,
                    new HorizontalSpaceBoundaryAreaImplementor(true));
    /**
     * Area of the ceiling space boundary
     */
    public static final IdentificationType CEILING_SPACE_BOUNDARY_AREA
            = new IdentificationType("IdentificationType.CEILING_AREA", IS_NUMBER | IS_AREA,
                    new HorizontalSpaceBoundaryAreaImplementor(false));
    /**
     * Perimeter times height of the space minus its window, opening and door areas
     */
    public static final IdentificationType REF_PERIMETER_NET_AREA
            = new IdentificationType("IdentificationType.REF_PERIMETER_NET_AREA", IS_NUMBER | IS_AREA,
                    new RefPerimeterNetAreaImplementor());

    /**
     * Elevation of a site or building
     */
    public static final IdentificationType ELEVATION
            = new IdentificationType("IdentificationType.ELEVATION", IS_NUMBER,
                    new SiteAndBuildingElevationImplementor());
    /**
     * Latitude of the site
     */
    public static final IdentificationType LATITUDE
            = new IdentificationType("IdentificationType.LATITUDE",
                    IS_STRING, new LatitudeLongitudeImplementor(true));
    /**
     * Longitude of the site
     */
    public static final IdentificationType LONGITUDE
            = new IdentificationType("IdentificationType.LONGITUDE",
                    IS_STRING, new LatitudeLongitudeImplementor(false));
    /**
     * Elevation of the space with flooring.
     */
    public static final IdentificationType ELEVATION_WITH_FLOORING
            = new IdentificationType("IdentificationType.ELEVATION_WITH_FLOORING", 
                    IS_NUMBER, new ElevationWithFlooringImplementor());
    /**
     * Types of operation of the transportation element
     */
    public static final IdentificationType OPERATION_TYPE
            = new IdentificationType("IdentificationType.OPERATION_TYPE",
                    IS_STRING | IS_DISCRETE, new OperationTypeImplementor());

    /**
     * Occupant of the space
     */
    public static final IdentificationType OCCUPANT
            = new IdentificationType("IdentificationType.OCCUPANT",
                    IS_STRING | IS_ENTITY | IS_DISCRETE, new OccupantImplementor());

    /**
     * Topic of the hyperlink attached to an object
     */
    public static final IdentificationType TOPIC
            = new IdentificationType("IdentificationType.TOPIC",
                    IS_STRING | IS_DISCRETE, new TopicImplementor());
    /**
     * Address of the hyperlink attached to an object
     */
    public static final IdentificationType ADDRESS
            = new IdentificationType("IdentificationType.ADDRESS",
                    IS_STRING | IS_DISCRETE, new AddressImplementor());
    /**
     * Whether hyperlink is relative to model directory
     */
    public static final IdentificationType IS_RELATIVE
            = new IdentificationType("IdentificationType.IS_RELATIVE", IS_BOOLEAN | IS_DISCRETE,
                    new IsRelativeImplementor());
    /**
     * Area of the door space boundary
     */
    public static final IdentificationType DOOR_SPACE_BOUNDARY_AREA
            = new IdentificationType("IdentificationType.DOOR_AREA", IS_NUMBER | IS_AREA,
                    new SpaceBoundaryAreaImplementor(SDoor.class));
    /**
     * Area of the window space boundary
     */
    public static final IdentificationType WINDOW_SPACE_BOUNDARY_AREA
            = new IdentificationType("IdentificationType.WINDOW_AREA", IS_NUMBER | IS_AREA,
                    new SpaceBoundaryAreaImplementor(SWindow.class));
    /**
     * Number of triangles of the entity
     */
    public static final IdentificationType TRIANGLE_COUNT = new IdentificationType(
            "IdentificationType.TRIANGLE_COUNT", IS_NUMBER | IS_INTEGER,
            new TriangleCountImplementor());
    /**
     * Site of the entity
     */
    public static final IdentificationType SITE
            = new IdentificationType("IdentificationType.SITE",
                    IS_STRING | IS_ENTITY | IS_DISCRETE, new SiteImplementor());
    /**
     * Is the space external or internal
     */
    public static final IdentificationType IS_INTERIOR
            = new IdentificationType("IdentificationType.IS_INTERIOR",
                    IS_BOOLEAN | IS_DISCRETE, new IsInteriorImplementor());

    /**
     * The bounding box length of the entity.
     */
    public static final IdentificationType BOUNDING_BOX_LENGTH = new IdentificationType(
            "IdentificationType.BOUNDING_BOX_LENGTH", IS_NUMBER,
            new BoundingBoxLengthImplementor());

    /**
     * The bounding box width of the entity.
     */
    public static final IdentificationType BOUNDING_BOX_WIDTH = new IdentificationType(
            "IdentificationType.BOUNDING_BOX_WIDTH", IS_NUMBER,
            new BoundingBoxWidthImplementor());

    /**
     * The bounding box height of the entity.
     */
    public static final IdentificationType BOUNDING_BOX_HEIGHT = new IdentificationType(
            "IdentificationType.BOUNDING_BOX_HEIGHT", IS_NUMBER,
            new BoundingBoxHeightImplementor());
    /**
     * Groups of the entity
     */
    public static final IdentificationType GROUP
            = new IdentificationType("IdentificationType.GROUP",
                    IS_STRING | IS_ENTITY | IS_DISCRETE, new GroupImplementor());

    /**
     * Full postal address of the entity.
     */
    public static final IdentificationType POSTAL_ADDRESS
            = new IdentificationType("IdentificationType.POSTAL_ADDRESS",
                    IS_STRING | IS_DISCRETE, new PostalAddressImplementor());
    /**
     * Functional (predefined) type of a product
     */
    public static final IdentificationType FUNCTIONAL_TYPE
            = new IdentificationType("IdentificationType.FUNCTIONAL_TYPE", IS_STRING | IS_DISCRETE,
                    new PredefinedTypeImplementor());

    /**
     * Type name of a type
     */
    public static final IdentificationType TYPE_NAME = new IdentificationType(
            "IdentificationType.TYPE_NAME", IS_STRING | IS_DISCRETE, new TypeNameImplementor());

    /**
     * Description of a product
     */
    public static final IdentificationType DESCRIPTION = new IdentificationType(
            "IdentificationType.DESCRIPTION", IS_STRING | IS_DISCRETE, new DescriptionImplementor());

    /**
     * Phase of the project
     */
    public static final IdentificationType PHASE = new IdentificationType(
            "IdentificationType.PHASE", IS_STRING | IS_DISCRETE,
            new PhaseImplementor());
    /**
     * Federated floor entity
     */
    public static final IdentificationType FEDERATED_FLOOR = new IdentificationType(
            "IdentificationType.FEDERATED_FLOOR", IS_STRING | IS_ENTITY | IS_DISCRETE,
            new FederatedFloorImplementor());

    /**
     * Type name of an object (SProduct)
     */
    public static final IdentificationType CONSTRUCTION_TYPE_NAME
            = new IdentificationType("IdentificationType.CONSTRUCTION_TYPE_NAME",
                    IS_STRING | IS_DISCRETE, new ConstructionTypeNameImplementor());

    /**
     * Project of the entity.
     */
    public static final IdentificationType PROJECT = new IdentificationType(
            "IdentificationType.PROJECT", IS_STRING | IS_ENTITY | IS_DISCRETE, new ProjectImplementor());

    /**
     * Predefined type of the entity
     */
    public static final IdentificationType PREDEFINED_TYPE
            = new IdentificationType("IdentificationType.PREDEFINED_TYPE",
                    IS_STRING | IS_DISCRETE, new PredefinedTypeImplementor());

    /**
     * Model categories
     */
    public static final IdentificationType MODEL_CATEGORIES
            = new IdentificationType("IdentificationType.MODEL_CATEGORIES",
                    IS_COLLECTION | IS_DISCRETE, new ModelCategoriesImplementor());

    /**
     * Master list in declaration order, indexed by ordinal in readResolve; it holds both LABEL and
     * NAME, which share one name key, so getType and getSortedValues treat LABEL specially.
     */
    static IdentificationType[] VALS = {
        MODEL,
        TYPE,
        STOREY,
        LABEL,
        NAME,
        LAYER,
        GUID,
        SPACE_GROUP_TYPE,
        IS_FILLED,
        NUMBER,
        REFERRED_SPACES,
        PROFILE_TYPE,
        IS_EXTERNAL_TYPE,
        RELATIVE_TOP_ELEVATION,
        RELATIVE_BOTTOM_ELEVATION,
        GLOBAL_TOP_ELEVATION,
        GLOBAL_BOTTOM_ELEVATION,
        GLOBAL_X,
        GLOBAL_Y,
        GLOBAL_Z,
        NEAREST_SPACE,
        DOMAIN,
        MATERIAL_SCHEMA,
        SHORT_NAME,
        VERSION,
        APPLICATION,
        BUILDING,
        SYSTEM,
        FIRERATING,
        OPERATION,
        GEOMETRY,
        ZONE,
        ELEVATION_DIFF_TO_NEXT_STOREY,
        BAT_ID,
        DISPLAY_NAME,
        MATERIAL,
        BEAM_SPACE_BOUNDARY_AREA,
        COLUMN_SPACE_BOUNDARY_AREA,
        WALL_SPACE_BOUNDARY_AREA,
        FLOOR_SPACE_BOUNDARY_AREA,
        CEILING_SPACE_BOUNDARY_AREA,
        REF_PERIMETER_NET_AREA,
        ELEVATION,
        LATITUDE,
        LONGITUDE,
        ELEVATION_WITH_FLOORING,
        OPERATION_TYPE,
        OCCUPANT,
        TOPIC,
        ADDRESS,
        IS_RELATIVE,
        DOOR_SPACE_BOUNDARY_AREA,
        WINDOW_SPACE_BOUNDARY_AREA,
        TRIANGLE_COUNT,
        SITE,
        IS_INTERIOR,
        BOUNDING_BOX_LENGTH,
        BOUNDING_BOX_WIDTH,
        BOUNDING_BOX_HEIGHT,
        GROUP,
        POSTAL_ADDRESS,
        FUNCTIONAL_TYPE,
        TYPE_NAME,
        DESCRIPTION,
        PHASE,
        FEDERATED_FLOOR,
        CONSTRUCTION_TYPE_NAME,
        PROJECT,
        PREDEFINED_TYPE,
        MODEL_CATEGORIES,
    };

    /**
     * Swaps the freshly read copy, whose transient fields are empty, for the shared constant so
     * callers can compare types with ==.
     */
    private Object readResolve()
            throws ObjectStreamException {
        // Example: a stream holding ordinal 4 resolves to NAME; an ordinal past the end of VALS,
        // such as 200, falls back to TYPE rather than failing.
        return ((ordinal < VALS.length)) ? VALS[ordinal] : TYPE;
    }

    /**
     * Method to get all identification types.
     *
     * @return list of identification types.
     */
    public static IdentificationType[] getValues() {
        // Returns the shared array itself, not a copy, so any write by a caller changes VALS for
        // readResolve and getType too.
        return VALS;
    }

    /**
     * Values.
     */
    public static final IdentificationType[] IDENTIFICATION_VALUES = {
        MODEL,
        TYPE,
        FUNCTIONAL_TYPE,
        NAME,
        PHASE,
        LAYER,
        SYSTEM,
        GUID,
        SPACE_GROUP_TYPE,
        IS_FILLED,
        NUMBER,
        PROFILE_TYPE,
        IS_EXTERNAL_TYPE,
        DOMAIN,
        MATERIAL_SCHEMA,
        SHORT_NAME,
        VERSION,
        APPLICATION,
        FIRERATING,
        OPERATION,
        GEOMETRY,
        BAT_ID,
        DISPLAY_NAME,
        MATERIAL,
        OCCUPANT,
        TRIANGLE_COUNT,
        IS_INTERIOR,
        ADDRESS,
        POSTAL_ADDRESS,
        DESCRIPTION,
        CONSTRUCTION_TYPE_NAME,
        PREDEFINED_TYPE,
        MODEL_CATEGORIES
    };

    /**
     * Values.
     */
    public static final IdentificationType[] LOCATION_VALUES = {
        SITE,
        STOREY,
        FEDERATED_FLOOR,
        BUILDING,
        SYSTEM,
        RELATIVE_TOP_ELEVATION,
        RELATIVE_BOTTOM_ELEVATION,
        GLOBAL_TOP_ELEVATION,
        GLOBAL_BOTTOM_ELEVATION,
        GLOBAL_X,
        GLOBAL_Y,
        GLOBAL_Z,
        NEAREST_SPACE,
        ZONE,
        ELEVATION_DIFF_TO_NEXT_STOREY,
        ELEVATION_WITH_FLOORING,
        GROUP,
        PROJECT,
        LATITUDE,
        LONGITUDE
    };

    /**
     * Values.
     */
    public static final IdentificationType[] SPACE_BOUNDARY_AREA_VALUES = {
        WALL_SPACE_BOUNDARY_AREA,
        WINDOW_SPACE_BOUNDARY_AREA,
        DOOR_SPACE_BOUNDARY_AREA,
        REF_PERIMETER_NET_AREA,
        COLUMN_SPACE_BOUNDARY_AREA,
        BEAM_SPACE_BOUNDARY_AREA,
        FLOOR_SPACE_BOUNDARY_AREA,
        CEILING_SPACE_BOUNDARY_AREA
    };

    /**
     * Values.
     */
    public static final IdentificationType[] HYPERLINK_VALUES = {
        TOPIC,
        ADDRESS,
        IS_RELATIVE
    };

    static {
        // Orders types by their localized names, so the resulting order depends on the active
        // language's string table.
        final Comparator<IdentificationType> comparator = new Comparator<IdentificationType>() {
            @Override
            public int compare(IdentificationType it1, IdentificationType it2) {
                // toString returns the localized name, so this is a plain string comparison of
                // display names.
                return it1.toString().compareTo(it2.toString());
            }
        };
        // These public arrays are sorted in place at class load, so callers see them
        // alphabetically, not in the order written above; SPACE_BOUNDARY_AREA_VALUES and the
        // per-class arrays keep their written order.
        Arrays.sort(IDENTIFICATION_VALUES, comparator);
        Arrays.sort(LOCATION_VALUES, comparator);
        Arrays.sort(HYPERLINK_VALUES, comparator);
    }

    /**
     * Lazily built cache for getSortedValues; stays null until the first call.
     */
    private static IdentificationType[] SORTED_VALUES = null;

    /**
     * Method to return sorted identification types.
     *
     * @return the sorted identification types
     */
    public static synchronized IdentificationType[] getSortedValues() {
        // Built once under the class lock; later calls return the same array without rebuilding.
        if (SORTED_VALUES == null) {
            // One slot fewer than VALS because LABEL is skipped; with the 70 constants in VALS
            // this gives 69 slots, which are filled exactly only when LABEL appears once in VALS.
            SORTED_VALUES = new IdentificationType[VALS.length - 1];
            int i = 0;
            for (IdentificationType it : VALS) {
                // LABEL duplicates NAME
                if (it != LABEL) {
                    // The post-increment fills slots 0, 1, 2... in VALS order, leaving LABEL out.
                    SORTED_VALUES[i++] = it;
                }
            }
            // Same localized-name order as the static arrays; the sorted cache then keeps that
            // order for the life of the class.
            Arrays.sort(SORTED_VALUES, new Comparator<IdentificationType>() {
                @Override
                public int compare(IdentificationType it1, IdentificationType it2) {
                    return it1.toString().compareTo(it2.toString());
                }
            });
        }

        // The cached array is shared, so callers that modify it change what every later caller
        // receives.
        return SORTED_VALUES;
    }

    /**
     * SProduct property types
     */
    public static final IdentificationType[] DEFAULT_TYPES = {
        MODEL,
        DOMAIN,
        NAME,
        PHASE,
        TYPE,
        CONSTRUCTION_TYPE_NAME,
        DESCRIPTION,
        MATERIAL,
        LAYER,
        SYSTEM,
        GEOMETRY,
        APPLICATION,
        GUID,
        BAT_ID,
        MODEL_CATEGORIES,
    };

    /**
     * SProduct property types extended
     */
    public static final IdentificationType[] DEFAULT_TYPES_EXTENDED = {
        MODEL,
        DOMAIN,
        NAME,
        PHASE,
        TYPE,
        CONSTRUCTION_TYPE_NAME,
        PREDEFINED_TYPE,
        MODEL_CATEGORIES,
        DESCRIPTION,
        MATERIAL,
        LAYER,
        SYSTEM,
        GEOMETRY,
        APPLICATION,
        GUID,
        BAT_ID,
    };

    /**
     * Layer property types
     */
    public static final IdentificationType[] LAYER_TYPES = {
        MODEL,
        NAME,
        MODEL_CATEGORIES
    };

    /**
     * Project property types
     */
    public static final IdentificationType[] PROJECT_TYPES = {
        MODEL,
        DOMAIN,
        NAME,
        PHASE,
        DESCRIPTION,
        APPLICATION,
        GUID,
        MODEL_CATEGORIES
    };

    /**
     * SWall property types
     */
    public static final IdentificationType[] WALL_TYPES = {
        MODEL,
        DOMAIN,
        NAME,
        TYPE,
        CONSTRUCTION_TYPE_NAME,
        DESCRIPTION,
        MATERIAL,
        LAYER,
        SYSTEM,
        IS_EXTERNAL_TYPE,
        GEOMETRY,
        APPLICATION,
        GUID,
        BAT_ID,
        MODEL_CATEGORIES,
    };

    /**
     * Building property types
     */
    public static final IdentificationType[] BUILDING_TYPES = {
        MODEL,
        DOMAIN,
        NAME,
        DESCRIPTION,
        FIRERATING,
        APPLICATION,
        GUID,
        MODEL_CATEGORIES,
    };

    /**
     * Storey property types
     */
    public static final IdentificationType[] STOREY_TYPES = {
        MODEL,
        DOMAIN,
        NAME,
        DESCRIPTION,
        NUMBER,
        APPLICATION,
        GUID,
        MODEL_CATEGORIES
    };

    /**
     * SDoor property types
     */
    public static final IdentificationType[] DOOR_TYPES = {
        MODEL,
        DOMAIN,
        NAME,
        TYPE,
        CONSTRUCTION_TYPE_NAME,
        DESCRIPTION,
        OPERATION,
        LAYER,
        SYSTEM,
        IS_EXTERNAL_TYPE,
        GEOMETRY,
        APPLICATION,
        GUID,
        BAT_ID,
        MODEL_CATEGORIES
    };

    /**
     * SWindow property types
     */
    public static final IdentificationType[] WINDOW_TYPES = {
        MODEL,
        DOMAIN,
        NAME,
        TYPE,
        CONSTRUCTION_TYPE_NAME,
        DESCRIPTION,
        LAYER,
        SYSTEM,
        IS_EXTERNAL_TYPE,
        GEOMETRY,
        APPLICATION,
        GUID,
        BAT_ID,
        MODEL_CATEGORIES,
    };

    /**
     * SOpening property types
     */
    public static final IdentificationType[] OPENING_TYPES = {
        MODEL,
        DOMAIN,
        NAME,
        DESCRIPTION,
        LAYER,
        SYSTEM,
        IS_FILLED,
        GEOMETRY,
        APPLICATION,
        GUID,
        BAT_ID,
        MODEL_CATEGORIES,
    };

    /**
     * SSite property types
     */
    public static final IdentificationType[] SITE_TYPES = {
        MODEL,
        DOMAIN,
        NAME,
        DESCRIPTION,
        NUMBER,
        POSTAL_ADDRESS,
        APPLICATION,
        GUID,
        MODEL_CATEGORIES
    };

    /**
     * SSpace property types
     */
    public static final IdentificationType[] SPACE_TYPES = {
        MODEL,
        DOMAIN,
        NAME,
        NUMBER,
        TYPE,
        CONSTRUCTION_TYPE_NAME,
        DESCRIPTION,
        OCCUPANT,
        LAYER,
        SYSTEM,
        SPACE_GROUP_TYPE,
        IS_INTERIOR,
        GEOMETRY,
        APPLICATION,
        GUID,
        BAT_ID,
        MODEL_CATEGORIES,
    };

    /**
     * SSpaceBoundary property types
     */
    public static final IdentificationType[] SPACE_BOUNDARY_TYPES = {
        MODEL,
        DOMAIN,
        NAME,
        DESCRIPTION,
        LAYER,
        APPLICATION,
        GUID,
        MODEL_CATEGORIES
    };

    /**
     * SGroup property types
     */
    public static final IdentificationType[] GROUP_TYPES = {
        MODEL,
        DOMAIN,
        NAME,
        TYPE,
        CONSTRUCTION_TYPE_NAME,
        DESCRIPTION,
        APPLICATION,
        GUID,
        MODEL_CATEGORIES
    };

    /**
     * SCompartment property types
     */
    public static final IdentificationType[] COMPARTMENT_TYPES = {
        MODEL,
        MODEL_CATEGORIES
    };

    /**
     * Beam rows are the column rows without IS_EXTERNAL_TYPE; reached only through getTypes.
     */
    private static final IdentificationType[] BEAM_TYPES = {
        MODEL,
        DOMAIN,
        NAME,
        TYPE,
        CONSTRUCTION_TYPE_NAME,
        DESCRIPTION,
        MATERIAL,
        LAYER,
        SYSTEM,
        PROFILE_TYPE,
        GEOMETRY,
        APPLICATION,
        GUID,
        BAT_ID,
        MODEL_CATEGORIES,
    };

    /**
     * Column rows add PROFILE_TYPE and IS_EXTERNAL_TYPE to the common product set.
     */
    private static final IdentificationType[] COLUMN_TYPES = {
        MODEL,
        DOMAIN,
        NAME,
        TYPE,
        CONSTRUCTION_TYPE_NAME,
        DESCRIPTION,
        MATERIAL,
        LAYER,
        SYSTEM,
        PROFILE_TYPE,
        IS_EXTERNAL_TYPE,
        GEOMETRY,
        APPLICATION,
        GUID,
        BAT_ID,
        MODEL_CATEGORIES,
    };

    /**
     * SModel property types
     */
    public static final IdentificationType[] MODEL_TYPES = {
        NAME,
        SHORT_NAME,
        APPLICATION,
        DOMAIN,
        MATERIAL_SCHEMA,
        MODEL_CATEGORIES,
    };

    /**
     * SOccupant property types
     */
    public static final IdentificationType[] OCCUPANT_TYPES = {
        MODEL,
        DOMAIN,
        NAME,
        TYPE,
        CONSTRUCTION_TYPE_NAME,
        PREDEFINED_TYPE,
        DESCRIPTION,
        APPLICATION,
        GUID,
        BAT_ID,
        MODEL_CATEGORIES,
    };

    /**
     * STransportElement property types
     */
    public static final IdentificationType[] TRANSPORT_ELEMENT_TYPES = {
        MODEL,
        DOMAIN,
        NAME,
        TYPE,
        CONSTRUCTION_TYPE_NAME,
        DESCRIPTION,
        OPERATION_TYPE,
        APPLICATION,
        GUID,
        BAT_ID,
        MODEL_CATEGORIES
    };

    /**
     * Hyperlink property types
     */
    public static final IdentificationType[] HYPERLINK_TYPES = {
        TOPIC,
        ADDRESS,
        IS_RELATIVE,
        MODEL_CATEGORIES
    };

    /**
     * SType property types
     */
    public static final IdentificationType[] TYPE_TYPES = {
        TYPE_NAME,
        DESCRIPTION,
        PREDEFINED_TYPE,
        APPLICATION,
        GUID,
        MODEL_CATEGORIES
    };

    /**
     * Bounding box property types
     */
    public static final IdentificationType[] BOUNDING_BOX_VALUES = {
        BOUNDING_BOX_LENGTH,
        BOUNDING_BOX_WIDTH,
        BOUNDING_BOX_HEIGHT
    };

    /**
     * Rows for building-service elements, adding PREDEFINED_TYPE after DESCRIPTION; returned both
     * for SObjects in a building-service domain and for SDistributionElement classes.
     */
    private static final IdentificationType[] DISTRIBUTION_ELEMENT_TYPES = {
        MODEL,
        DOMAIN,
        NAME,
        TYPE,
        CONSTRUCTION_TYPE_NAME,
        DESCRIPTION,
        PREDEFINED_TYPE,
        LAYER,
        SYSTEM,
        GEOMETRY,
        APPLICATION,
        GUID,
        BAT_ID,
        MODEL_CATEGORIES,
    };

    /**
     * Holds the same constants in the same order as DISTRIBUTION_ELEMENT_TYPES; getTypes(Entity)
     * returns it for building-service SCovering entities that are not SObjects.
     */
    private static final IdentificationType[] COVERING_DISTRIBUTION_ELEMENT_TYPES = {
        MODEL,
        DOMAIN,
        NAME,
        TYPE,
        CONSTRUCTION_TYPE_NAME,
        DESCRIPTION,
        PREDEFINED_TYPE,
        LAYER,
        SYSTEM,
        GEOMETRY,
        APPLICATION,
        GUID,
        BAT_ID,
        MODEL_CATEGORIES,
    };

    /**
     * Default location rows for any class not matched in getLocationTypes; it has no GLOBAL_Z and
     * no ZONE.
     */
    private static final IdentificationType[] COMMON_LOCATION_TYPES = {
        SITE,
        BUILDING,
        STOREY,
        FEDERATED_FLOOR,
        RELATIVE_TOP_ELEVATION,
        RELATIVE_BOTTOM_ELEVATION,
        ELEVATION_DIFF_TO_NEXT_STOREY,
        GLOBAL_TOP_ELEVATION,
        GLOBAL_BOTTOM_ELEVATION,
        GLOBAL_X,
        GLOBAL_Y
    };

    /**
     * Space location rows: the common set plus ZONE and ELEVATION_WITH_FLOORING.
     */
    private static final IdentificationType[] SPACE_LOCATION_TYPES = {
        SITE,
        BUILDING,
        STOREY,
        FEDERATED_FLOOR,
        ZONE,
        RELATIVE_TOP_ELEVATION,
        RELATIVE_BOTTOM_ELEVATION,
        ELEVATION_DIFF_TO_NEXT_STOREY,
        GLOBAL_TOP_ELEVATION,
        GLOBAL_BOTTOM_ELEVATION,
        ELEVATION_WITH_FLOORING,
        GLOBAL_X,
        GLOBAL_Y
    };

    /**
     * Buildings get their own ELEVATION property instead of storey-relative elevations.
     */
    private static final IdentificationType[] BUILDING_LOCATION_TYPES = {
        SITE,
        ELEVATION,
        GLOBAL_TOP_ELEVATION,
        GLOBAL_BOTTOM_ELEVATION,
        GLOBAL_X,
        GLOBAL_Y
    };

    /**
     * Sites report their project and geographic position instead of building or storey.
     */
    private static final IdentificationType[] SITE_LOCATION_TYPES = {
        PROJECT,
        LATITUDE,
        LONGITUDE,
        ELEVATION,
        GLOBAL_TOP_ELEVATION,
        GLOBAL_BOTTOM_ELEVATION,
        GLOBAL_X,
        GLOBAL_Y
    };

    /**
     * Storeys list their site, building and both elevation kinds, without coordinates.
     */
    private static final IdentificationType[] STOREY_LOCATION_TYPES = {
        SITE,
        BUILDING,
        RELATIVE_TOP_ELEVATION,
        RELATIVE_BOTTOM_ELEVATION,
        GLOBAL_TOP_ELEVATION,
        GLOBAL_BOTTOM_ELEVATION
    };

    /**
     * Systems show only their site, building and system.
     */
    private static final IdentificationType[] SYSTEM_LOCATION_TYPES = {
        SITE,
        BUILDING,
        SYSTEM
    };

    /**
     * Zones show only the zones grouping them.
     */
    private static final IdentificationType[] ZONE_LOCATION_TYPES = {
        ZONE
    };

    /**
     * The common location set with SYSTEM added after FEDERATED_FLOOR.
     */
    private static final IdentificationType[] DISTRIBUTIEON_ELEMENT_LOCATION_TYPES = {
        SITE,
        BUILDING,
        STOREY,
        FEDERATED_FLOOR,
        SYSTEM,
        RELATIVE_TOP_ELEVATION,
        RELATIVE_BOTTOM_ELEVATION,
        ELEVATION_DIFF_TO_NEXT_STOREY,
        GLOBAL_TOP_ELEVATION,
        GLOBAL_BOTTOM_ELEVATION,
        GLOBAL_X,
        GLOBAL_Y,
    };

    /**
     * Get the property types for an entity.
     *
     * @param entity the entity
     * @return property types of the entity
     */
    public static IdentificationType[] getTypes(Entity entity) {
        // The domain test runs before any class test: an SObject in a building-service domain gets
        // DISTRIBUTION_ELEMENT_TYPES whatever its class, and the SCovering branch is reached only
        // when the entity is not an SObject.
        if (entity instanceof SObject
                && BuildingIndustryDomains.isBuildingServiceDomain((SEntity) entity)) {
            // For non-covering building service elements
            return DISTRIBUTION_ELEMENT_TYPES;
        } else if (entity instanceof SCovering
                && BuildingIndustryDomains.isBuildingServiceDomain((SEntity) entity)) {
            // For coverings building service elements (SCovering)
            return COVERING_DISTRIBUTION_ELEMENT_TYPES;
        } else {
            // A null entity passes null on, and Class.isAssignableFrom throws NullPointerException
            // for a null argument, so callers must supply a non-null entity.
            return getTypes(entity != null ? entity.getClass() : null);
        }
    }

    /**
     * Get the property types for an entity class.
     *
     * @param clazz class of the entity
     * @return property types for the entity class
     */
    public static IdentificationType[] getTypes(Class<?> clazz) {
        // The first matching test wins, so for a class that extends several listed types the
        // earlier branch decides; a class matching none keeps DEFAULT_TYPES.
        IdentificationType[] types = DEFAULT_TYPES;
        if (SBuilding.class.isAssignableFrom(clazz)) {
            types = BUILDING_TYPES;
        } else if (Layer.class.isAssignableFrom(clazz)) {
            types = LAYER_TYPES;
        } else if (SWall.class.isAssignableFrom(clazz)) {
            types = WALL_TYPES;
        } else if (SBuildingStorey.class.isAssignableFrom(clazz)) {
            types = STOREY_TYPES;
        } else if (SWindow.class.isAssignableFrom(clazz)) {
            types = WINDOW_TYPES;
        } else if (SDoor.class.isAssignableFrom(clazz)) {
            types = DOOR_TYPES;
        } else if (SOpening.class.isAssignableFrom(clazz)) {
            types = OPENING_TYPES;
        } else if (SColumn.class.isAssignableFrom(clazz)) {
            types = COLUMN_TYPES;
        } else if (SBeam.class.isAssignableFrom(clazz)) {
            types = BEAM_TYPES;
        } else if (SDistributionElement.class.isAssignableFrom(clazz)) {
            types = DISTRIBUTION_ELEMENT_TYPES;
        } else if (SSite.class.isAssignableFrom(clazz)) {
            types = SITE_TYPES;
        } else if (SSpace.class.isAssignableFrom(clazz)) {
            types = SPACE_TYPES;
        } else if (SSpaceBoundary.class.isAssignableFrom(clazz)) {
            types = SPACE_BOUNDARY_TYPES;
        } else if (SCompartment.class.isAssignableFrom(clazz)) {
            types = COMPARTMENT_TYPES;
        } else if (SModel.class.isAssignableFrom(clazz)) {
            types = MODEL_TYPES;
        } else if (SGroup.class.isAssignableFrom(clazz)) {
            types = GROUP_TYPES;
        } else if (SOccupant.class.isAssignableFrom(clazz)) {
            types = OCCUPANT_TYPES;
        } else if (STransportElement.class.isAssignableFrom(clazz)) {
            types = TRANSPORT_ELEMENT_TYPES;
        } else if (Hyperlink.class.isAssignableFrom(clazz)) {
            types = HYPERLINK_TYPES;
        } else if (SType.class.isAssignableFrom(clazz)) {
            types = TYPE_TYPES;
        } else if (SProject.class.isAssignableFrom(clazz)) {
            types = PROJECT_TYPES;
        } else if (SSlab.class.isAssignableFrom(clazz)
                || SCovering.class.isAssignableFrom(clazz)
                || SAssembly.class.isAssignableFrom(clazz)
                || SFooting.class.isAssignableFrom(clazz)
                || SOccupant.class.isAssignableFrom(clazz)
                || SPile.class.isAssignableFrom(clazz)
                || SRailing.class.isAssignableFrom(clazz)
                || STendon.class.isAssignableFrom(clazz)
                || SRoof.class.isAssignableFrom(clazz)) {
            // Same as DEFAULT_TYPES plus PREDEFINED_TYPE after CONSTRUCTION_TYPE_NAME, with
            // MODEL_CATEGORIES moved before DESCRIPTION; e.g. an SSlab subclass lands here.
            types = DEFAULT_TYPES_EXTENDED;
        }

        // The returned arrays are the shared static ones, not copies.
        return types;
    }
    
    /**
     * No building-service special case here; the choice rests only on the runtime class, with the
     * same non-null requirement as getTypes.
     */
    public static IdentificationType[] getLocationTypes(SEntity entity) {
        return getLocationTypes(entity != null ? entity.getClass() : null);
    }

    /**
     * Get the location property types for an entity class.
     *
     * @param clazz class of the entity
     * @return location property types of the entity class
     */
    public static IdentificationType[] getLocationTypes(Class<?> clazz) {
        // COMMON_LOCATION_TYPES is both the starting value and the SCompartment result; as in
        // getTypes, the first matching test wins.
        IdentificationType[] types = COMMON_LOCATION_TYPES;
        if (SBuilding.class.isAssignableFrom(clazz)) {
            types = BUILDING_LOCATION_TYPES;
        } else if (SBuildingStorey.class.isAssignableFrom(clazz)) {
            types = STOREY_LOCATION_TYPES;
        } else if (SSpace.class.isAssignableFrom(clazz)) {
            types = SPACE_LOCATION_TYPES;
        } else if (SCompartment.class.isAssignableFrom(clazz)) {
            types = COMMON_LOCATION_TYPES;
        } else if (SSite.class.isAssignableFrom(clazz)) {
            types = SITE_LOCATION_TYPES;
        } else if (SSpaceBoundary.class.isAssignableFrom(clazz)) {
            // Space boundaries get a new empty array on each call, so they show no location rows.
            types = new IdentificationType[0];
        } else if (SDistributionElement.class.isAssignableFrom(clazz)) {
            types = DISTRIBUTIEON_ELEMENT_LOCATION_TYPES;
        } else if (SSystem.class.isAssignableFrom(clazz)) {
            types = SYSTEM_LOCATION_TYPES;
        } else if (SZone.class.isAssignableFrom(clazz)) {
            types = ZONE_LOCATION_TYPES;
        }
        return types;
    }

    /**
     * Check if this type is a collection of values.
     */
    public boolean isCollection() {
        // Only REFERRED_SPACES and MODEL_CATEGORIES set this bit.
        return (modifier & IS_COLLECTION) != 0;
    }

    /**
     * Check if this type is a value which is can be used to represent object groups.
     */
    public boolean isDiscrete() {
        // Set on most string and boolean types, e.g. MODEL, TYPE and IS_FILLED; never set on the
        // numeric elevation, coordinate or area types.
        return (modifier & IS_DISCRETE) != 0;
    }

    /**
     * Check is this type returns strings to present its value.
     */
    public boolean isString() {
        // True for types like NAME, MODEL or STOREY whose display value is text, even when
        // getValue returns an entity.
        return (modifier & IS_STRING) != 0;
    }

    /**
     * Check if this type is a number.
     */
    public boolean isNumber() {
        // Set on the elevation, coordinate, bounding-box, area and triangle-count types.
        return (modifier & IS_NUMBER) != 0;
    }

    /**
     * Check if this type is an area.
     */
    public boolean isArea() {
        // Set exactly on the eight constants listed in SPACE_BOUNDARY_AREA_VALUES.
        return (modifier & IS_AREA) != 0;
    }

    /**
     * Check if this type is an integer.
     */
    public boolean isInteger() {
        // Only TRIANGLE_COUNT sets this bit, alongside IS_NUMBER.
        return (modifier & IS_INTEGER) != 0;
    }

    /**
     * Check if the value of this type is an entity.
     */
    public boolean isEntity() {
        // Set on types whose getValue yields model objects rather than plain values, e.g. STOREY,
        // BUILDING, SITE, LAYER and DISPLAY_NAME.
        return (modifier & IS_ENTITY) != 0;
    }

    /**
     * Check if this type is a boolean.
     */
    public boolean isBoolean() {
        // Set on IS_FILLED, IS_EXTERNAL_TYPE, IS_RELATIVE and IS_INTERIOR, whose display text is
        // one of the two localized strings.
        return (modifier & IS_BOOLEAN) != 0;
    }

    /**
     * Compares two values of this type, not two types: storeys use the storey comparator, areas
     * compare numerically, and most others compare display strings with nulls last.
     */
    @Override
    public int compare(Object o1, Object o2) {
        return implementor.compare(o1, o2);
    }

    /**
     * Transient because readResolve substitutes the shared constant, which still holds its
     * strategy, trait bits and names.
     */
    private final transient GetValueImplementor implementor;
    private final transient int modifier;
    /**
     * Resource key; LABEL and NAME share "IdentificationType.NAME", so keys are not unique across
     * VALS.
     */
    private final transient String nameKey;
    /**
     * Localized text resolved once in the constructor and returned by getName and toString.
     */
    private final transient String name;

    /**
     * Private so the declared constants are the only instances; each call advances the ordinal
     * counter.
     */
    private IdentificationType(
            String nameKey,
            int modifier,
            GetValueImplementor implementor) {
        this.nameKey = nameKey;
        // Runs during class initialization for every constant, so the plugin's string table is
        // consulted once per type, not on each display.
        name = ComponentViewerPlugin.getInstance().getString(nameKey);
        this.modifier = modifier;
        this.implementor = implementor;
    }

    public String getName() {
        return name;
    }

    public String getNameKey() {
        return nameKey;
    }

    /**
     * Linear scan of VALS in declaration order; an unknown key returns null.
     */
    public static IdentificationType getType(String nameKey) {
        for (IdentificationType type : VALS) {
            if (type.nameKey.equals(nameKey)) {
                // LABEL comes before NAME in VALS and shares its key, so "IdentificationType.NAME"
                // first hits LABEL, which is mapped here to NAME.
                return (type == LABEL) ? NAME : type;
            }
        }
        // No constant has this key.
        return null;
    }

    @Override
    public String toString() {
        // Localized name, so the static sorts and getSortedValues order by what the user sees.
        return getName();
    }

    /**
     * Get the property value string for a given entity.
     *
     * @param entity the entity
     * @return string containing the property value
     */
    public String getStringValue(Entity entity) {
        // Text for display; each strategy decides its own null and empty-string rules.
        return implementor.getStringValue(entity);
    }

    /**
     * Get the property value for a given entity.
     *
     * @param entity the entity
     * @return Object containing the property value
     */
    public Object getValue(Entity entity) {
        // Raw value, which may be a string, number, entity, collection, Class or null depending on
        // the type.
        return implementor.getValue(entity);
    }

    /**
     * Two-cell table row: this type's localized name followed by the entity's display string.
     */
    public Vector getRow(Entity entity) {
        Vector row = new Vector(2);
        row.add(getName());
        row.add(getStringValue(entity));
        return row;
    }

    /**
     * Shared strategy base: entity values are stored as their display names, stored values come
     * back unchanged, and comparison is by string with nulls last.
     */
    private static abstract class AbstractImplementor implements GetValueImplementor {

        @Override
        public Object serializeValue(Object value) {
            // An entity is stored as its display name, so a value restored later is a string, not
            // the entity.
            if (value instanceof Entity) {
                value = ((Entity) value).getDisplayName();
            }
            return value;
        }

        @Override
        public Object deserializeValue(Object value) {
            return value;
        }

        @Override
        public int compare(Object o1, Object o2) {
            // Nulls sort after everything else: compare(null, "a") gives 1, compare("a", null)
            // gives -1, two nulls give 0.
            if (o1 == null) {
                if (o2 == null) {
                    return 0;
                } else {
                    return 1;
                }
            }
            if (o2 == null) {
                return -1;
            }
            // Two entities compare by display name; an entity against a non-entity falls through
            // to plain toString comparison.
            if (o1 instanceof Entity && o2 instanceof Entity) {
                o1 = ((Entity) o1).getDisplayName();
                o2 = ((Entity) o2).getDisplayName();
            }
            // Lexicographic on strings, so numbers held as text order as "10" before "9".
            return o1.toString().compareTo(o2.toString());
        }

        /**
         * Climbs model links until it reaches an SModel; a null entity or a chain ending without
         * one gives null.
         */
        protected final SModel getSModel(final Entity entity) {
            if (entity == null) {
                return null;
            } else if (entity instanceof SModel) {
                return (SModel) entity;
            } else {
                // Recurses on the owning model, so an entity inside a sub-model still resolves to
                // the enclosing SModel.
                return getSModel(entity.getModel());
            }
        }
    }

    /**
     * Finds the storey an entity is linked to through the user-defined federated-floor relation.
     */
    private static class FederatedFloorImplementor extends AbstractImplementor {

        @Override
        public String getStringValue(Entity entity) {
            Object value = getValue(entity);
            return value != null ? ((Entity) value).getDisplayName() : null;
        }

        @Override
        public Object getValue(Entity entity) {
            Object value = null;
            // Follows the relation outward to storeys; the set is sorted, so with several links
            // the first in that order is taken.
            SortedSet<SBuildingStorey> storeys = entity.getRelated(UserDefinedRelations.FederatedFloors, false, SBuildingStorey.class);
            // No outgoing link leaves the value null for now.
            value = !storeys.isEmpty() ? storeys.first() : null;

            // A storey does not have any inwards relation to itself
            if (entity instanceof SBuildingStorey && value == null) {
                // A storey with no outgoing link but with at least one entity pointing at it is
                // reported as its own federated floor; otherwise the value stays null.
                SortedSet<SEntity> federated = entity.getRelated(UserDefinedRelations.FederatedFloors, true, SEntity.class);
                value = !federated.isEmpty() ? entity : null;
            }
            return value;
        }
    }

    /**
     * The value is the entity itself, so comparison and storage fall back to its display name
     * through the base class.
     */
    private static class DisplayNameImplementor extends AbstractImplementor {

        @Override
        public String getStringValue(Entity entity) {
            // Requires a non-null entity; there is no null guard here.
            return entity.getDisplayName();
        }

        @Override
        public Object getValue(Entity entity) {
            return entity;
        }
    }

    /**
     * Chooses a name source by entity kind; the order of the instanceof tests matters, because
     * occupants and layers must use the display name before the generic SEntity label branch can
     * catch them.
     */
    private static class NameImplementor extends AbstractImplementor {

        @Override
        public String getStringValue(Entity entity) {
            String name = null;
            // Spaces read their name property directly instead of the label.
            if (entity instanceof SSpace) {
                SSpace space = (SSpace) entity;
                name = space.name.getStringValue();
            } else if (entity instanceof SModel) {
                SModel model = (SModel) entity;
                name = model.getName();
            } else if ((entity instanceof SOccupant) || (entity instanceof Layer)) {
                name = entity.getDisplayName();
            } else if (entity instanceof SEntity) {
                name = ((SEntity) entity).getLabel();
            } else if (entity instanceof SType) {
                name = ((SType) entity).getDisplayName();
            }
            // Blank or whitespace-only names become "", so this type never yields null; e.g. a
            // label of "  " displays as "".
            return (name != null && !name.trim().equals("")) ? name : "";
        }

        @Override
        public Object getValue(Entity entity) {
            // Value and display text are the same string, so grouping and sorting work on name
            // text.
            return getStringValue(entity);
        }
    }

    /**
     * Reads the phase of a project directly; for other entities, looks for a project reached from
     * the entity's container and uses that project's phase.
     */
    private static class PhaseImplementor extends AbstractImplementor {

        @Override
        public String getStringValue(Entity entity) {
            String phase = null;
            if (entity instanceof SProject) {
                SProject project = (SProject) entity;
                phase = project.phase.getStringValue();
            } else if (entity instanceof SEntity) {
                // Entities without a container skip the lookup and end with "".
                SProduct container = ((SEntity) entity).getContainer();
                if (container != null) {
                    // Follows SContains links from the container with no depth limit; the first
                    // project in sorted order is used, and the recursive call ends in the SProject
                    // branch.
                    SortedSet<SProject> projects = container.getRelated(SContains.class, false, SProject.class, Integer.MAX_VALUE);
                    if (!projects.isEmpty()) {
                        // Use the phase of a project containing the container
                        return getStringValue(projects.first());
                    }
                }
            }

            // Blank phases become "", so the result is never null.
            return (phase != null && !phase.trim().equals("")) ? phase : "";
        }

        @Override
        public Object getValue(Entity entity) {
            return getStringValue(entity);
        }
    }

    /**
     * Reads the number of a space, storey or site; any other entity gives null, unlike NAME, which
     * gives "".
     */
    private static class NumberImpementor extends AbstractImplementor {

        @Override
        public String getStringValue(Entity entity) {
            String value = null;
            if (entity instanceof SSpace) {
                SSpace space = (SSpace) entity;
                value = space.spaceNumber.getStringValue();
            } else if (entity instanceof SBuildingStorey) {
                SBuildingStorey storey = (SBuildingStorey) entity;
                // The storey number is stored as an object and turned into text only when present.
                Object number = storey.number.getValue();
                if (number != null) {
                    value = number.toString();
                }
            } else if (entity instanceof SSite) {
                SSite site = (SSite) entity;
                Object number = site.number.getValue();
                if (number != null) {
                    value = number.toString();
                }
            }
            // Stays null for unsupported entities and for storeys or sites with no number.
            return value;
        }

        @Override
        public Object getValue(Entity entity) {
            return getStringValue(entity);
        }
    }

    /**
     * Reads the unique id from an SEntity, or from an SType when the entity is not an SEntity;
     * other kinds give null.
     */
    private static class GuidImplementor extends AbstractImplementor {

        @Override
        public String getStringValue(Entity entity) {
            String uniqueId = null;
            if (entity instanceof SEntity) {
                uniqueId = ((SEntity) entity).getUniqueId();
            } else if (entity instanceof SType) {
                uniqueId = ((SType) entity).getUniqueId();
            }
            return uniqueId;
        }

        @Override
        public Object getValue(Entity entity) {
            return getStringValue(entity);
        }
    }

    /**
     * Reads the id field written by the authoring tool on products; other entities give null.
     */
    private static class BimToolIdImplementor extends AbstractImplementor {

        @Override
        public String getStringValue(Entity entity) {
            String cadId = null;
            if (entity instanceof SProduct) {
                cadId = ((SProduct) entity).bimToolId;
            }
            return cadId;
        }

        @Override
        public Object getValue(Entity entity) {
            return getStringValue(entity);
        }
    }

    /**
     * Serializable record of a storey's name and index, turned back into a storey by
     * StoreyImplementor.deserializeValue.
     */
    private static class DataContainer implements Serializable {

        private static final long serialVersionUID = 3256725082746204725L;
        /**
         * Matched against storey.getIndex().getIntValue() when no storey matches by name.
         */
        private int index;
        private String storeyName;
    }

    /**
     * Implements the strategy contract directly rather than through AbstractImplementor, so it
     * carries its own null-last comparison and storey-aware storage.
     */
    private static class StoreyImplementor implements GetValueImplementor {

        @Override
        public Object getValue(Entity entity) {
            // A storey is its own storey; any other SEntity uses its direct container, and only
            // when that container is a storey.
            Object value = null;
            if (entity instanceof SBuildingStorey) {
                value = entity;
            } else if (entity instanceof SEntity) {
                value = ((SEntity) entity).getContainer();
                // No further walk upward: an element whose container is, say, a space rather than
                // a storey gets null.
                if (!(value instanceof SBuildingStorey)) {
                    value = null;
                }
            }
            return value;
        }

        @Override
        public String getStringValue(Entity entity) {
            // The cast holds because getValue returns only a storey or null.
            SBuildingStorey storey = (SBuildingStorey) getValue(entity);
            String value = null;
            if (storey != null) {
                value = storey.storeyName();
            }
            return value;
        }

        /**
         * Nulls last as in the base class; two storeys use the storey comparator rather than their
         * names, and mixed values fall back to toString.
         */
        @Override
        public int compare(Object o1, Object o2) {
            if (o1 == null) {
                if (o2 == null) {
                    return 0;
                } else {
                    return 1;
                }
            }
            if (o2 == null) {
                return -1;
            }
            // Storeys order through SBuildingStorey.STOREY_COMPARATOR, not alphabetically by name.
            if (o1 instanceof SBuildingStorey && o2 instanceof SBuildingStorey) {
                SBuildingStorey sto1 = (SBuildingStorey) o1;
                SBuildingStorey sto2 = (SBuildingStorey) o2;
                return SBuildingStorey.STOREY_COMPARATOR.compare(sto1, sto2);
            } else {
                return o1.toString().compareTo(o2.toString());
            }
        }

        /**
         * Only storeys are converted, to their display name; any other value passes through
         * unchanged.
         */
        @Override
        public Object serializeValue(Object value) {
            // Currently only display name serialization
            if (value instanceof SBuildingStorey) {
                value = ((SBuildingStorey) value).getDisplayName();
            }
            return value;
        }

        @Override
        public Object deserializeValue(Object value) {
            // Only a DataContainer is resolved against the model; other values skip straight to
            // the display-name step below.
            if (value instanceof DataContainer) {
                DataContainer container = (DataContainer) value;
                // With no current model the DataContainer is returned unchanged.
                Model currentModel = ProductModelHandlingPlugin.getInstance().getCurrentModel();
                if (currentModel != null) {
                    SBuildingStorey found = null;

                    // Check by name first.
                    if (container.storeyName != null) {
                        // First pass matches the stored name against each storey's name property;
                        // the first equal one in enumeration order wins.
                        Enumeration<SBuildingStorey> storeys = currentModel.getEntities(SBuildingStorey.class);
                        while (found == null && storeys.hasMoreElements()) {
                            SBuildingStorey storey = storeys.nextElement();
                            if (container.storeyName.equals(storey.name.getValue())) {
                                found = storey;
                            }
                        }
                    }

                    // If not matched, check by index
                    if (found == null) {
                        // Second pass runs only when the name pass found nothing, matching the
                        // stored index instead.
                        Enumeration<SBuildingStorey> storeys = currentModel.getEntities(SBuildingStorey.class);
                        while (found == null && storeys.hasMoreElements()) {
                            SBuildingStorey storey = storeys.nextElement();
                            if (container.index == storey.getIndex().getIntValue()) {
                                found = storey;
                            }
                        }
                    }
                    // A DataContainer that matches no storey becomes null.
                    value = found;
                }
            }
            // Currently only display name deserialization: only display name was serialized
            if (value instanceof SBuildingStorey) {
                // A resolved storey is returned as its display name, matching what serializeValue
                // writes.
                value = ((SBuildingStorey) value).getDisplayName();
            }
            return value;
        }
    }

    /**
     * Reads the code of the first type object linked to the entity by the defines-by-type
     * relation.
     */
    private static class ConstructionTypeNameImplementor extends AbstractImplementor {

        @Override
        public String getStringValue(Entity entity) {
            Object value = getValue(entity);
            // getValue returns either null or the code string, so the cast to String holds.
            return value != null ? (String) getValue(entity) : null;
        }

        @Override
        //Returns a String
        public Object getValue(Entity entity) {
            Object value = null;
            // Outward relation from the entity to its types; with several, the first in sorted
            // order is used, and none gives null.
            SortedSet<SType> related = entity.getRelated(SType.DEFINES_BY_TYPE_RELATION, false, SType.class);
            value = !related.isEmpty() ? related.first() : null;
            if (value instanceof SType) {
                SType sType = (SType) value;
                if (sType != null) {
                    return sType.code.getStringValue();
                }
            }
            return value;
        }
    }

    /**
     * Only elements and spatial elements have a layer here; any other entity gives null for both
     * value and text.
     */
    private static class LayerImplementor extends AbstractImplementor {

        @Override
        public Object getValue(Entity entity) {
            Object value = null;
            if (entity instanceof SElement || entity instanceof SSpatialElement) {
                value = ((SEntity) entity).getLayer();
            }
            return value;
        }

        @Override
        public String getStringValue(Entity entity) {
            Object layer = getValue(entity);
            String value = null;
            if (layer != null) {
                // The layer's own name property, not its display name.
                value = ((Layer) layer).name.getStringValue();
            }
            return value;
        }
    }

    /**
     * Lists the spaces an element is referenced in, preferring the most specific spaces when a
     * space and a space it groups both apply.
     */
    private static class ReferredSpacesImplementor extends AbstractImplementor {

        /**
         * Row label used by getName for at most one space.
         */
        private final String localizedInSpace = ComponentViewerPlugin.getInstance().getString("IdentificationType.IN_SPACE");
        private final String localizedBetweenSpaces = ComponentViewerPlugin.getInstance().getString("IdentificationType.BETWEEN_SPACES");

        /**
         * Builds a fresh sorted set per call; a non-SEntity gets an empty set, never null.
         */
        private SortedSet<SSpace> getSpaces(Entity entity) {
            SortedSet<SSpace> spaces;
            if (entity instanceof SEntity) {
                SEntity relEntity = (SEntity) entity;
                // A filled opening is replaced by its filling element, so the spaces are those
                // referencing the door or window rather than the opening.
                if (entity instanceof SOpening && (entity.getRelated(SFills.class, false).size() > 0)) {
                    relEntity = entity.getRelated(SFills.class, false, SEntity.class).first();
                }
                // Spaces reached outward through SContainsReferenced from the chosen entity.
                spaces = relEntity.getRelated(SContainsReferenced.class, false, SSpace.class);

                Iterator<SSpace> iter = spaces.iterator();
                while (iter.hasNext()) {
                    SSpace space = iter.next();
                    // Collects the spaces grouped under this space, at any depth.
                    SortedSet<SSpace> grouped = space.getRelated(Groups.class, true, SSpace.class, Integer.MAX_VALUE);
                    // removeAll returns true when any grouped space is also in the set; the
                    // grouping space is then dropped, e.g. with A grouping B and both referenced,
                    // the result is {B}.
                    if (grouped.size() > 0 && grouped.removeAll(spaces)) {
                        iter.remove();
                    }
                }
            } else {
                // TreeSet keeps the empty result sortable like the relation sets.
                spaces = new TreeSet<SSpace>();
            }
            return spaces;
        }

        /**
         * Chooses the row label from the number of spaces: 0 or 1 gives the "in space" text, 2 or
         * more the "between spaces" text.
         */
        public String getName(Entity entity) {
            SortedSet<SSpace> spaces = getSpaces(entity);
            return (spaces.size() <= 1) ? localizedInSpace : localizedBetweenSpaces;
        }

        public Vector getRow(Entity entity) {
            Vector row = new Vector(2);
            row.add(getName(entity));
            row.add(getStringValue(entity));
            return row;
        }

        /**
         * 0 spaces give "", one gives its display name, and two or more join only the first two in
         * sorted order.
         */
        @Override
        public String getStringValue(Entity entity) {
            String value = "";
            SortedSet spaces = getSpaces(entity);
            if (spaces.size() == 1) {
                SSpace sp = (SSpace) spaces.first();
                value = sp.getDisplayName();
            } else if (spaces.size() > 1) {
                Iterator spaceIter = spaces.iterator();
                SSpace sp1 = (SSpace) spaceIter.next();
                SSpace sp2 = (SSpace) spaceIter.next();
                // Example: spaces {A, B, C} display as "A, B"; C is not shown.
                value = sp1.getDisplayName() + ", " + sp2.getDisplayName();
            }

            return value;
        }

        /**
         * The raw value is the sorted set itself.
         */
        @Override
        public Object getValue(Entity entity) {
            return getSpaces(entity);
        }

        /**
         * Returning null means this type's values are never written out, and reading back always
         * yields null.
         */
        @Override
        public Object serializeValue(Object value) {
            // Collections not supported
            return null;
        }

        @Override
        public Object deserializeValue(Object value) {
            return null;
        }
    }

    /**
     * Reports the model an entity belongs to, as the immediate model object and its display name.
     */
    private static class ModelImplementor extends AbstractImplementor {

        @Override
        public String getStringValue(Entity entity) {
            Model model = entity.getModel();
            return model != null ? model.getDisplayName() : null;
        }

        @Override
        public Object getValue(Entity entity) {
            // Unlike getSModel, this does not climb to the enclosing SModel.
            return entity.getModel();
        }
    }

    /**
     * Occupants report their occupant type; other SEntity objects report getType(false); anything
     * else gives null.
     */
    private static class TypeImplementor extends AbstractImplementor {

        @Override
        public String getStringValue(Entity entity) {
            String type = null;
            if (entity instanceof SOccupant) {
                SOccupant occupant = (SOccupant) entity;
                // An unset occupant type displays as "", while getValue returns the raw property
                // value.
                type = (occupant.occupantType.isValue()
                        ? occupant.occupantType.getValue().toString()
                        : "");
            } else if (entity instanceof SEntity) {
                // Same call feeds both the value and the text, so for non-occupants they are
                // identical.
                type = ((SEntity) entity).getType(false);
            }
            return type;
        }

        @Override
        public Object getValue(Entity entity) {
            Object type = null;
            if (entity instanceof SOccupant) {
                type = ((SOccupant) entity).occupantType.getValue();
            } else if (entity instanceof SEntity) {
                type = ((SEntity) entity).getType(false);
            }
            return type;
        }
    }

    /**
     * Reads the predefined type, falling back to the linked type object when the entity's own
     * value is empty; FUNCTIONAL_TYPE and PREDEFINED_TYPE both use this strategy.
     */
    private static class PredefinedTypeImplementor extends AbstractImplementor {

        @Override
        public Object getValue(Entity entity) {
            Object type = null;
            if (entity instanceof SType) {
                SType sType = (SType) entity;
                type = sType.predefinedType.getStringValue();
            } else if (entity instanceof SEntity) {
                SEntity sEntity = (SEntity) entity;
                // The entity's own predefined type is tried first.
                type = sEntity.getPredefinedType().getValue();
            // Null or a whitespace-only string counts as missing and triggers the fallback.
            if (type == null || type instanceof String && type.toString().trim().isEmpty()){
                SortedSet<SType> related = entity.getRelated(SType.DEFINES_BY_TYPE_RELATION, false, SType.class);
                if (!related.isEmpty()){
                    // The recursive call lands in the SType branch, so it returns that type's
                    // predefined-type string and stops.
                    type = getValue(related.first());
                    }
                }
            }
            return type;
        }

        @Override
        public String getStringValue(Entity entity) {
            Object value = getValue(entity);
            return (value != null) ? value.toString() : null;
        }
    }

    /**
     * Reports the categories of the enclosing SModel, as a list for values and as sorted
     * comma-joined text for display.
     */
    private static class ModelCategoriesImplementor extends AbstractImplementor {

        @Override
        public Object getValue(Entity entity) {
            SModel model = null;
            if (entity instanceof SModel) {
                model = (SModel) entity;
            } else if (entity instanceof SEntity) {
                model = getSModel(entity);
            }
            // Entities with no reachable SModel get null, which displays as "".
            Object categories = model == null ? null : model.getCategories();
            if (categories instanceof Object[]) {
                // Arrays are wrapped as a List so getStringValue can treat them as a Collection.
                categories = Arrays.asList((Object[]) categories);
            }
            return categories;
        }

        @Override
        public String getStringValue(Entity entity) {
            Object value = getValue(entity);
            if (value instanceof Collection) {
                // Sorted before joining, so the display text does not depend on the stored order.
                value = StringUtils.createSortedAndCommaAppendedString((Collection) value);
            }
            return (value != null) ? value.toString() : "";
        }
    }

    /**
     * Only spaces have a group type; everything else shows "".
     */
    private static class SpaceGroupTypeImplementor extends AbstractImplementor {
        @Override
        public String getStringValue(Entity entity) {
            Object value = getValue(entity);
            return (value != null) ? value.toString() : "";
        }

        @Override
        public Object getValue(Entity entity) {
            return entity instanceof SSpace
                    ? ((SSpace) entity).spaceGroupType.getValue()
                    : null;
        }
    }

    /**
     * Value is always a Boolean, never null: TRUE only for an opening with at least one outward
     * SFills relation.
     */
    private static class IsFilledImplementor extends AbstractImplementor {

        @Override
        public String getStringValue(Entity entity) {
            return Boolean.TRUE.equals(getValue(entity)) ? localizedTrue : localizedFalse;
        }

        @Override
        public Object getValue(Entity entity) {
            // Default for non-openings and unfilled openings.
            Object value = Boolean.FALSE;
            if (entity instanceof SOpening) {
                // Any number of fills counts, so two filling elements also give TRUE.
                if (entity.getRelated(SFills.class, false).size() > 0) {
                    value = Boolean.TRUE;
                }
            }
            return value;
        }
    }

    /**
     * Reads the profile type of columns and beams; any other entity, or a missing profile, shows
     * "".
     */
    private static class ProfileTypeImplementor extends AbstractImplementor {

        @Override
        public String getStringValue(Entity entity) {
            Object value = getValue(entity);
            if (value instanceof ProfileType) {
                value = ((ProfileType) value).toString();
            } else {
                value = "";
            }
            // value is always a String by now, so toString returns it unchanged.
            return value.toString();
        }

        @Override
        public Object getValue(Entity entity) {
            if (entity instanceof SColumn) {
                return ((SColumn) entity).profileType.getValue();
            } else if (entity instanceof SBeam) {
                return ((SBeam) entity).profileType.getValue();
            }
            return null;
        }
    }

    /**
     * Walls and columns read their own flag; doors and windows inherit the flag of a hosting wall;
     * everything else gives FALSE.
     */
    private static class IsExternalTypeImplementor extends AbstractImplementor {

        @Override
        public String getStringValue(Entity entity) {
            return Boolean.TRUE.equals(getValue(entity)) ? localizedTrue : localizedFalse;
        }

        @Override
        public Object getValue(Entity entity) {
            if (entity instanceof SWall) {
                // The stored flag may be null, which getStringValue shows as the localized false
                // text.
                return ((SWall) entity).isExternal.getValue();
            } else if (entity instanceof SColumn) {
                return ((SColumn) entity).isExternal.getValue();
            } else if (entity instanceof SDoor || entity instanceof SWindow) {
                // The helper works on sets, so the single door or window is wrapped, and the
                // hosting walls come back through the second set.
                HashSet<SElement> fills = new HashSet<SElement>();
                fills.add((SElement) entity);
                HashSet<SWall> walls = new HashSet<SWall>();
                ConstructionUtils.getWallsFromFills(fills, walls);
                if (!walls.isEmpty()) {
                    // HashSet iteration order is not defined, so when several walls host the fill,
                    // which wall's flag is used is not fixed.
                    return walls.iterator().next().isExternal.getValue();
                }
            }
            // Reached for other entities and for doors or windows with no hosting wall.
            return Boolean.FALSE;
        }
    }

    /**
     * Reads a space's interior flag; any other entity gives null, which displays as the localized
     * false text.
     */
    private static final class IsInteriorImplementor extends AbstractImplementor {

        @Override
        public String getStringValue(Entity entity) {
            return Boolean.TRUE.equals(getValue(entity)) ? localizedTrue : localizedFalse;
        }

        @Override
        public Object getValue(Entity entity) {
            if (entity instanceof SSpace) {
                return ((SSpace) entity).interiorSpace.getValue();
            }
            // Null rather than FALSE, so the value distinguishes non-spaces while the text does
            // not.
            return null;
        }
    }

    /**
     * Reads a space's elevation-with-flooring and formats it with the current length unit; missing
     * values show "".
     */
    private static final class ElevationWithFlooringImplementor extends AbstractImplementor {

        @Override
        public String getStringValue(Entity entity) {
            Object value = getValue(entity);
            // Formatting uses the user's current length setting on every call, so the text follows
            // unit changes.
            return (value != null) ? UnitSettingPlugin.getInstance().getLengthFormat().format(value) : "";
        }

        @Override
        public Object getValue(Entity entity) {
            if (entity instanceof SSpace) {
                return ((SSpace) entity).elevationWithFlooring.getValue();
            }
            return null;
        }
    }

    /**
     * Gives the 2D outline used for the bounding-box length and width.
     */
    private static Point[] getFootprintForBoundingBox(SEntity entity) {
        Point[] fp = null;
        if (entity instanceof SDoor || entity instanceof SWindow) {
            // Doors and windows first try their actual outline, which may be null.
            fp = LayoutPlugin.getActualDoorWindowFootprint(entity);
        }
        if (fp == null) {
            // Used for every other entity and for doors or windows whose actual outline is
            // unavailable.
            fp = LayoutPlugin.getFootprint(entity);
        }
        return fp;
    }

    /**
     * Length is the longer side of the smallest-area rectangle around the entity's outline.
     */
    private static final class BoundingBoxLengthImplementor extends AbstractImplementor {

        @Override
        public String getStringValue(Entity entity) {
            Object value = getValue(entity);
            return (value != null) ? UnitSettingPlugin.getInstance().getLengthFormat().format(value) : "";
        }

        @Override
        public Object getValue(Entity entity) {
            if (entity instanceof SEntity) {
                Point[] footprint = getFootprintForBoundingBox((SEntity) entity);
                if (footprint != null && footprint.length > 0) {
                    // Smallest-area enclosing rectangle, which may be rotated; e.g. a rectangle 4
                    // by 2 turned 30 degrees still gives a 4 by 2 box.
                    Point[] box = GeomUtils.minimumAreaBoundingBox2d(footprint);
                    // Takes the longer side, so the example gives 4.0.
                    Point[] segment = RotatingCalipers.getLongerBoundingBoxSegment(box);
                    return segment[0].distance(segment[1]);
                }
            }
            // Non-SEntity objects and missing or empty outlines give null, shown as "".
            return null;
        }
    }

    /**
     * Width uses the same rectangle as BoundingBoxLength but its shorter side.
     */
    private static final class BoundingBoxWidthImplementor extends AbstractImplementor {

        @Override
        public String getStringValue(Entity entity) {
            Object value = getValue(entity);
            return (value != null) ? UnitSettingPlugin.getInstance().getLengthFormat().format(value) : "";
        }

        @Override
        public Object getValue(Entity entity) {
            if (entity instanceof SEntity) {
                final Point[] footprint = getFootprintForBoundingBox((SEntity) entity);
                if (footprint != null && footprint.length > 0) {
                    Point[] box = GeomUtils.minimumAreaBoundingBox2d(footprint);
                    // Example: the 4 by 2 rectangle gives 2.0.
                    Point[] segment = RotatingCalipers.getShorterBoundingBoxSegment(box);
                    return segment[0].distance(segment[1]);
                }
            }
            return null;
        }
    }

    /**
     * Height is the vertical extent of the entity's bounds in the 3D scene rather than of its
     * outline.
     */
    private static final class BoundingBoxHeightImplementor extends AbstractImplementor {
        /**
         * Scratch points that getBounds fills; they are reused by every call on this single shared
         * strategy.
         */
        private final Point3d lower = new Point3d();
        private final Point3d upper = new Point3d();

        @Override
        public String getStringValue(Entity entity) {
            Object value = getValue(entity);
            return (value != null) ? UnitSettingPlugin.getInstance().getLengthFormat().format(value) : "";
        }

        @Override
        public Object getValue(Entity entity) {
            // getBounds reports false when it has no bounds, and the value is then null.
            if (Java3dPlugin.getInstance().getSceneModel().getBounds(entity, lower, upper)) {
                // Example: bounds from z = 0.0 to z = 3.0 give 3.0.
                return upper.z - lower.z;
            }
            return null;
        }
    }

    /**
     * Reads the stored elevation of a site or a building; any other entity gives null, shown as
     * "".
     */
    private static class SiteAndBuildingElevationImplementor extends AbstractImplementor {

        @Override
        public String getStringValue(Entity entity) {
            Object value = getValue(entity);
            return (value != null) ? UnitSettingPlugin.getInstance().getLengthFormat().format(value) : "";
        }

        @Override
        public Object getValue(Entity entity) {
            DoubleProperty elevation = null;

            if (entity instanceof SSite) {
                SSite site = (SSite) entity;
                elevation = site.elevation;
            } else if (entity instanceof SBuilding) {
                SBuilding building = (SBuilding) entity;
                elevation = building.elevation;
            }

            // The property itself may hold null, which also ends as "".
            return (elevation != null) ? elevation.getValue() : null;
        }
    }

    /**
     * One class serves four constants: isRelative picks storey-relative or global elevation, isTop
     * picks top or bottom.
     */
    private static class ElevationImplementor extends AbstractImplementor {

        private final boolean isRelative;
        private final boolean isTop;

        private ElevationImplementor(boolean isRelative, boolean isTop) {
            this.isRelative = isRelative;
            this.isTop = isTop;
        }

        @Override
        public String getStringValue(Entity entity) {
            // getValue never returns null, so a number is always formatted.
            return UnitSettingPlugin.getInstance().getLengthFormat().format(getValue(entity));
        }

        @Override
        public Object getValue(Entity entity) {
            // Non-SEntity objects report 0.0, not null, so they cannot be told apart from an
            // entity at zero elevation.
            double value = 0;
            if (entity instanceof SEntity) {
                if (isTop) {
                    value = QtoUtils.getTopElevation((SEntity) entity, isRelative);
                } else {
                    value = QtoUtils.getBottomElevation((SEntity) entity, isRelative);
                }
            }
            // Example: GLOBAL_TOP_ELEVATION has isRelative false and isTop true, so it returns the
            // boxed QtoUtils.getTopElevation(entity, false).
            return new Double(value);
        }
    }

    /**
     * Reads the site's latitude or longitude; other entities borrow the values from the site SITE
     * finds for them.
     */
    private static class LatitudeLongitudeImplementor extends AbstractImplementor {

        private final boolean isLatitude;

        LatitudeLongitudeImplementor(boolean isLatitude) {
            this.isLatitude = isLatitude;
        }

        @Override
        public String getStringValue(Entity entity) {
            Object value = getValue(entity);
            return value != null ? value.toString() : "";
        }

        @Override
        public Object getValue(Entity entity) {
            if (entity instanceof SSite) {
                SSite site = (SSite) entity;
                // The flag chosen at construction picks which property is read.
                ObjectProperty<SAngleMeasure> prop = isLatitude ? site.latitude : site.longitude;
                return prop.getValue();
            }
            // Non-site entities resolve their site first; the recursive call then takes the site
            // branch and stops.
            Object site = IdentificationType.SITE.getValue(entity);
            if (site instanceof SSite) {
                return getValue((SSite) site);
            }
            return null;
        }
    }

    /**
     * Reports one global coordinate of an entity's placement, checked against its scene bounds.
     */
    private static class GlobalCoordinateImplementor extends AbstractImplementor {

        private enum COORDS {

            X, Y, Z;

            double getDoubleValue(Point3d point) {
                // Relies on the declaration order X, Y, Z: ordinal 0 reads x, 1 reads y, anything
                // else z.
                switch (this.ordinal()) {
                    case 0:
                        return point.x;
                    case 1:
                        return point.y;
                    default:
                        return point.z;
                }
            }
        }
        /**
         * Fixed per constant: GLOBAL_X, GLOBAL_Y and GLOBAL_Z each hold one value.
         */
        private final COORDS coordinate;

        GlobalCoordinateImplementor(COORDS coordinate) {
            this.coordinate = coordinate;
        }

        @Override
        public String getStringValue(Entity entity) {
            return UnitSettingPlugin.getInstance().getLengthFormat().format(getValue(entity));
        }

        @Override
        public Object getValue(Entity entity) {
            Object value = null;
            if (entity instanceof SEntity) {
                // Entities without a coordinate system, and non-SEntity objects, keep null.
                CoordinateSystem coordinateSystem = ((SEntity) entity).getCoordinateSystem();
                if (coordinateSystem != null) {
                    final TransformationMatrix globalTransformation = coordinateSystem.getGlobalTransformation();
                    final Point3d point = new Point3d();
                    // Transforming the origin (0, 0, 0) gives the placement origin in global
                    // coordinates.
                    globalTransformation.transform(point);
                    final Point3d lower = new Point3d();
                    final Point3d upper = new Point3d();
                    // When there are no bounds, lower and upper stay at zero but are then ignored,
                    // since hasBounds is false.
                    final boolean hasBounds = Java3dPlugin.getInstance().getSceneModel().getBounds(entity, lower, upper);
                    // Example: bounds x in [10, 20]; a placement x of 25 exceeds 20 + 0.5, so 10
                    // is returned, while 20.3 stays within the margin and is returned as is.
                    final double trmValue = coordinate.getDoubleValue(point);
                    final double lowValue = coordinate.getDoubleValue(lower);
                    final double upValue = coordinate.getDoubleValue(upper);
                    // If global transformation coordinate is outside the bounds
                    // It is evidently wrong -> return lower bound
                    value = new Double(hasBounds && ((trmValue < lowValue - 0.5)
                            || (trmValue > upValue + 0.5))
                                    ? lowValue
                                    : trmValue);
                }
            }
            // A Double when a coordinate system exists, otherwise null.
            return value;
        }
    }

    /**
     * Finds the space most closely associated with an entity: itself, its bounding space, or the
     * nearest one by location.
     */
    private static class NearestSpaceImplementor extends AbstractImplementor {

        @Override
        public String getStringValue(Entity entity) {
            SSpace space = (SSpace) getValue(entity);
            return space != null ? space.getDisplayName() : null;
        }

        @Override
        public Object getValue(Entity entity) {
            // A space is its own nearest space.
            SSpace value = null;
            if (entity instanceof SSpace) {
                value = (SSpace) entity;
            } else if (entity instanceof SSpaceBoundary) {
                SSpaceBoundary spaceBoundary = (SSpaceBoundary) entity;
                // A space boundary uses the first space it bounds in sorted order; none leaves
                // null.
                SortedSet<SSpace> spaces = spaceBoundary.getRelated(SBoundedBy.class, false,
                        SSpace.class);
                if (!spaces.isEmpty()) {
                    value = spaces.first();
                }
            } else if (entity instanceof SEntity) {
                // Every other SEntity asks the location helper for the nearest space, which may be
                // null.
                SSpace space = LocationUtils.getNearestSpace((SEntity) entity);
                value = space;
            }
            return value;
        }
    }

    /**
     * Domain of the enclosing SModel, found through getSModel; null when there is none.
     */
    private static class DomainImplementor extends AbstractImplementor {

        @Override
        public String getStringValue(Entity entity) {
            Object value = getValue(entity);
            return (value != null) ? value.toString() : null;
        }

        @Override
        public Object getValue(Entity entity) {
            // Works for any entity inside an SModel, not only the model itself.
            SModel model = getSModel(entity);
            return model != null ? model.getDomain() : null;
        }
    }

    /**
     * Material schema of the enclosing SModel; null displays as null, not "".
     */
    private static class MaterialSchemaImplementor extends AbstractImplementor {

        @Override
        public String getStringValue(Entity entity) {
            Object value = getValue(entity);
            return (value != null) ? value.toString() : null;
        }

        @Override
        public Object getValue(Entity entity) {
            SModel model = getSModel(entity);
            return model != null ? model.getMaterialSchema() : null;
        }
    }

    /**
     * Short name of the enclosing SModel; entities outside any SModel give null.
     */
    private static class ShortNameImplementor extends AbstractImplementor {

        @Override
        public String getStringValue(Entity entity) {
            Object value = getValue(entity);
            return (value != null) ? value.toString() : null;
        }

        @Override
        public Object getValue(Entity entity) {
            SModel model = getSModel(entity);
            return (model != null) ? model.getShortName() : null;
        }
    }

    /**
     * The value is the model's Version object, but the text shows only its date.
     */
    private static class VersionImplementor extends AbstractImplementor {

        /**
         * A bare {0} pattern formats a Date argument with the default short date and time style of
         * the default locale.
         */
        private static final MessageFormat DATE_FORMAT = new MessageFormat("{0}");

        @Override
        public String getStringValue(Entity entity) {
            Version version = (Version) getValue(entity);
            if (version != null) {
                Date d = version.getDate();
                // A null date passed here is formatted by MessageFormat as the text "null".
                return DATE_FORMAT.format(new Object[]{d});
            }
            return null;
        }

        @Override
        public Object getValue(Entity entity) {
            SModel model = getSModel(entity);
            return model != null ? model.getVersion() : null;
        }
    }

    /**
     * Name of the application recorded on the enclosing SModel; null when there is no SModel.
     */
    private static class ApplicationImplementor extends AbstractImplementor {

        @Override
        public String getStringValue(Entity entity) {
            Object value = getValue(entity);
            return (value != null) ? value.toString() : null;
        }

        @Override
        public Object getValue(Entity entity) {
            final SModel model = getSModel(entity);
            return model != null ? model.getApplicationName() : null;
        }
    }

    /**
     * Uses the system assigned to an SEntity; text is the system's group name, or "" when none.
     */
    private static class SystemImplementor extends AbstractImplementor {

        @Override
        public Object getValue(Entity entity) {
            Object value = null;
            if (entity instanceof SEntity) {
                value = ((SEntity) entity).getSystem();
            }
            return value;
        }

        @Override
        public String getStringValue(Entity entity) {
            // The cast relies on getSystem returning an SGroup or null.
            SGroup group = (SGroup) getValue(entity);
            return group != null ? group.getGroupName() : "";
        }
    }

    /**
     * Collects all groups an entity belongs to through the outward Groups relation.
     */
    private static class GroupImplementor extends AbstractImplementor {

        @Override
        public Object getValue(Entity entity) {
            Object value = null;
            if (entity instanceof SEntity) {
                // Only SGroup targets are kept, sorted.
                SortedSet<SGroup> entities = entity.getRelated(Groups.class, false, SGroup.class);
                if (!entities.isEmpty()) {
                    // Copied into a Vector; an empty set falls through to null so the display text
                    // becomes "".
                    return new Vector(entities);
                }
            }
            return value;
        }

        @Override
        public String getStringValue(Entity entity) {
            // Joined by the shared collection formatter with its second option set to true.
            Vector<Group> groups = (Vector) getValue(entity);
            return groups != null ? Utils.collectionToString(groups, true) : "";
        }
    }

    /**
     * Reads the code of a type object; any other entity gives null, also as text.
     */
    private static class TypeNameImplementor extends AbstractImplementor {

        @Override
        public String getStringValue(Entity entity) {
            return (String) getValue(entity);
        }

        @Override
        public Object getValue(Entity entity) {
            if (entity instanceof SType) {
                return ((SType) entity).code.getStringValue();
            }
            return null;
        }
    }

    /**
     * Type objects use their description property; other SEntity objects use getDescription; the
     * rest give null.
     */
    private static class DescriptionImplementor extends AbstractImplementor {

        @Override
        public String getStringValue(Entity entity) {
            return (String) getValue(entity);
        }

        @Override
        public Object getValue(Entity entity) {
            // Checked before the SEntity branch, so a type object always uses its own description
            // property.
            if (entity instanceof SType) {
                return ((SType) entity).description.getStringValue();
            }
            if (entity instanceof SEntity) {
                return ((SEntity) entity).getDescription();
            }
            return null;
        }
    }

    /**
     * Lists the zones grouping a space or zone; other entities give null, shown as "".
     */
    private static class ZoneImplementor extends AbstractImplementor {

        @Override
        public Object getValue(Entity entity) {
            SortedSet<SZone> zones = null;
            if (entity instanceof SSpace || entity instanceof SZone) {
                // Outward Groups relation filtered to zones; the set may be empty.
                zones = entity.getRelated(com.renlerex.sae.redox.Groups.class, false, SZone.class);
            }
            return zones;
        }

        @Override
        public String getStringValue(Entity entity) {
            // Any non-null set, even an empty one, goes through the shared formatter.
            SortedSet<SZone> zones = (SortedSet) getValue(entity);
            return (zones != null) ? Utils.collectionToString(zones, true) : "";
        }
    }

    /**
     * Reads a building's fire rating; any other entity shows "".
     */
    private static class FireratingImplementor extends AbstractImplementor {

        @Override
        public Object getValue(Entity entity) {
            Object value = null;
            if (entity instanceof SBuilding) {
                SBuilding building = (SBuilding) entity;
                value = building.fireRating.getStringValue();
            }
            return value;
        }

        @Override
        public String getStringValue(Entity entity) {
            String value = (String) getValue(entity);
            return value != null ? value : "";
        }
    }

    /**
     * Reads a door's operation; any other entity or a missing value shows "".
     */
    private static class OperationImplementor extends AbstractImplementor {

        @Override
        public Object getValue(Entity entity) {
            Object value = null;
            if (entity instanceof SDoor) {
                SDoor door = (SDoor) entity;
                value = door.operation.getValue();
            }
            return value;
        }

        @Override
        public String getStringValue(Entity entity) {
            Object value = getValue(entity);
            return value != null ? value.toString() : "";
        }
    }

    /**
     * Reads a transport element's operation type; anything else shows "".
     */
    private static class OperationTypeImplementor extends AbstractImplementor {

        @Override
        public String getStringValue(Entity entity) {
            Object value = getValue(entity);
            return value != null ? value.toString() : "";
        }

        @Override
        public Object getValue(Entity entity) {
            Object value = null;
            if (entity instanceof STransportElement) {
                value = ((STransportElement) entity).operationType.getValue();
            }
            return value;
        }
    }

    /**
     * Reports the first occupant of a space; other entities give null, shown as "".
     */
    private static class OccupantImplementor extends AbstractImplementor {

        @Override
        public String getStringValue(Entity entity) {
            Object value = getValue(entity);
            // Any value that is not an IObject, including null, displays as "".
            return (value instanceof IObject) ? ((IObject) value).getDisplayName() : "";
        }

        @Override
        public Object getValue(Entity entity) {
            Object value = null;
            if (entity instanceof SSpace) {
                // Outward occupies-spaces relation from the space to occupants, sorted; only the
                // first is kept.
                SortedSet<SOccupant> occupants = entity.getRelated(SOccupiesSpaces.class,
                        false, SOccupant.class);
                if (!occupants.isEmpty()) {
                    value = occupants.first();
                }
            }
            return value;
        }
    }

    /**
     * Reports hyperlink topics: a hyperlink gives its own topic; another entity gives one topic, a
     * list of topics, or null.
     */
    private static class TopicImplementor extends AbstractImplementor {

        @Override
        public String getStringValue(Entity entity) {
            Object value = getValue(entity);
            return value != null ? value.toString() : "";
        }

        @Override
        public Object getValue(Entity entity) {
            Object value = null;
            if (entity instanceof Hyperlink) {
                value = ((Hyperlink) entity).getTopic();
            } else {
                // getSortedHyperlinks decides the order of the collected topics.
                final Hyperlink[] hyperlinks = entity.getSortedHyperlinks();
                // A single link yields a plain string, so grouping by topic works on text.
                if (hyperlinks.length == 1) {
                    value = hyperlinks[0].getTopic();
                } else if (hyperlinks.length > 1) {
                    Vector<String> values = new Vector<String>();
                    for (Hyperlink link : hyperlinks) {
                        values.add(link.getTopic());
                    }
                    value = values;
                }
            }
            return value;
        }
    }

    /**
     * Same shape as TopicImplementor but reads each hyperlink's URL.
     */
    private static class AddressImplementor extends AbstractImplementor {

        @Override
        public String getStringValue(Entity entity) {
            Object value = getValue(entity);
            return value != null ? value.toString() : "";
        }

        @Override
        public Object getValue(Entity entity) {
            Object value = null;
            if (entity instanceof Hyperlink) {
                value = ((Hyperlink) entity).getUrl();
            } else {
                // One URL gives a string, several a Vector of strings in sorted-link order, none
                // gives null.
                final Hyperlink[] hyperlinks = entity.getSortedHyperlinks();
                if (hyperlinks.length == 1) {
                    value = hyperlinks[0].getUrl();
                } else if (hyperlinks.length > 1) {
                    final Vector<String> values = new Vector<String>();
                    for (Hyperlink link : hyperlinks) {
                        values.add(link.getUrl());
                    }
                    value = values;
                }
            }
            return value;
        }
    }

    /**
     * Reads the postal address of the site an entity belongs to, converted to a single string.
     */
    private static final class PostalAddressImplementor extends AbstractImplementor {

        @Override
        public String getStringValue(Entity entity) {
            Object value = getValue(entity);
            return value != null ? value.toString() : "";
        }

        @Override
        public Object getValue(Entity entity) {
            Object value = null;
            // Resolved through SITE, so any entity with a site in its container chain gets that
            // site's address.
            Object object = IdentificationType.SITE.getValue(entity);
            if (object instanceof SSite) {
                SSite site = (SSite) object;
                SAddress address = site.address.getValue();
                if (address != null) {
                    // An unset address leaves null, shown as "".
                    value = address.convertToString();
                }
            }
            return value;
        }
    }

    /**
     * Reports whether hyperlinks are relative, as a Boolean for one link, a Vector of Booleans for
     * several, or null for none.
     */
    private static class IsRelativeImplementor extends AbstractImplementor {

        @Override
        public String getStringValue(Entity entity) {
            // Only exactly Boolean.TRUE shows the true text; null and a Vector both show the false
            // text.
            return Boolean.TRUE.equals(getValue(entity)) ? localizedTrue : localizedFalse;
        }

        @Override
        public Object getValue(Entity entity) {
            Object value = null;
            if (entity instanceof Hyperlink) {
                value = ((Hyperlink) entity).isRelative();
            } else {
                final Hyperlink[] hyperlinks = entity.getSortedHyperlinks();
                if (hyperlinks.length == 1) {
                    value = hyperlinks[0].isRelative();
                } else if (hyperlinks.length > 1) {
                    Vector<Boolean> values = new Vector<Boolean>();
                    for (Hyperlink link : hyperlinks) {
                        values.add(link.isRelative());
                    }
                    value = values;
                }
            }
            return value;
        }
    }

    /**
     * Reports the class of an entity's geometry, shown by its localized class name.
     */
    private static class GeometryImplementor extends AbstractImplementor {

        @Override
        public Object getValue(Entity entity) {
            Object value = null;
            if (entity instanceof SEntity) {
                SEntity sentity = (SEntity) entity;
                value = sentity.getGeometry();
                // Mapped geometry is replaced by its source, so the reported class is that of the
                // shared shape.
                if (value instanceof com.renlerex.sae.geometry.MappedGeometry) {
                    com.renlerex.sae.geometry.MappedGeometry mapped =
                            (com.renlerex.sae.geometry.MappedGeometry) value;
                    value = mapped.getSource();
                }
            }
            // The value is a Class object, so grouping is by geometry kind rather than by
            // instance.
            return value != null ? value.getClass() : null;
        }

        @Override
        public String getStringValue(Entity entity) {
            Object value = getValue(entity);
            if (value instanceof Class) {
                // Localized via GEntity, so the text is not the raw Java class name.
                value = GEntity.getLocalizedClassName((Class) value);
            }
            return value != null ? value.toString() : "";
        }
    }

    /**
     * Counts the triangles drawn for an entity in the 3D scene, falling back to its parts when it
     * has none of its own.
     */
    private static final class TriangleCountImplementor extends AbstractImplementor {

        @Override
        public Object getValue(Entity entity) {
            Object value = null;
            if (entity instanceof SEntity) {
                SEntity sEntity = (SEntity) entity;
                SceneModel sm = Java3dPlugin.getInstance().getSceneModel();
                // Asks the scene model for this entity's triangles and takes their number.
                int size = sm.getTriangleIterator(sEntity).size();
                // Only an entity with zero own triangles sums its direct parts from the inward
                // SDecomposes relation, one level deep; e.g. 0 own and parts with 12 and 30 gives
                // 42.
                if (size == 0) {
                    for (SEntity child : entity.getRelated(
                            SDecomposes.class, true, SEntity.class)) {
                        size += sm.getTriangleIterator(child).size();
                    }
                }
                value = new Integer(size);
            }
            return value;
        }

        @Override
        public String getStringValue(Entity entity) {
            Object value = getValue(entity);
            return value != null ? value.toString() : "";
        }
    }

    /**
     * Finds the building an entity is in: itself, its container, or its storey's container.
     */
    private static class BuildingImplementor extends AbstractImplementor {

        @Override
        public Object getValue(Entity entity) {
            Object value = null;
            if (entity instanceof SBuilding) {
                value = entity;
            } else if (entity instanceof SEntity) {
                value = ((SEntity) entity).getContainer();
                // A storey container is replaced by that storey's own result, i.e. the building
                // containing the storey.
                if (value instanceof SBuildingStorey) {
                    value = this.getValue((SBuildingStorey) value);
                }
                // Any container that is not a building ends as null; e.g. an element contained in
                // a space gets no building.
                if (!(value instanceof SBuilding)) {
                    value = null;
                }
            }
            return value;
        }

        @Override
        public String getStringValue(Entity entity) {
            SBuilding building = (SBuilding) getValue(entity);
            return building != null ? building.getBuildingName() : "";
        }
    }

    /**
     * Finds the site by climbing storey to building to site through containers.
     */
    private static class SiteImplementor extends AbstractImplementor {

        @Override
        public Object getValue(Entity entity) {
            Object value = null;
            if (entity instanceof SSite) {
                value = entity;
            } else if (entity instanceof SEntity) {
                value = ((SEntity) entity).getContainer();
                // Example: a wall in a storey resolves the storey, whose recursive call itself
                // climbs to the building and then the site.
                if (value instanceof SBuildingStorey) {
                    value = this.getValue((SBuildingStorey) value);
                }
                if (value instanceof SBuilding) {
                    value = this.getValue((SBuilding) value);
                }
                if (!(value instanceof SSite)) {
                    value = null;
                }
            }
            return value;
        }

        @Override
        public String getStringValue(Entity entity) {
            SSite site = (SSite) getValue(entity);
            // NAME.getStringValue(null) matches no branch and returns "", so entities without a
            // site show "".
            return NAME.getStringValue(site);
        }

    }

    /**
     * Reports the project containing the entity's site; no site or a non-project container gives
     * null.
     */
    private static class ProjectImplementor extends AbstractImplementor {

        @Override
        public String getStringValue(Entity entity) {
            SProject project = (SProject) getValue(entity);
            return IdentificationType.NAME.getStringValue(project);
        }

        @Override
        public Object getValue(Entity entity) {
            // SITE returns only an SSite or null, so the SEntity cast below holds.
            Object value = IdentificationType.SITE.getValue(entity);
            if (value != null) {
                SProduct container = ((SEntity) value).getContainer();
                // Only a direct SProject container counts; there is no further walk up.
                if (!(container instanceof SProject)) {
                    container = null;
                }
                return container;
            }
            return null;
        }
    }

    /**
     * Reports how far an entity's top lies below the global top of its storey.
     */
    private static class ElevationDiffToNextStoreyImplementor extends AbstractImplementor {

        @Override
        public String getStringValue(Entity entity) {
            return UnitSettingPlugin.getInstance().getLengthFormat().format(getValue(entity));
        }

        @Override
        public Object getValue(Entity entity) {
            double value = 0;
            if (entity instanceof SEntity) {
                // The storey is located by ConstructionUtils; anything else leaves the result at
                // 0.0.
                SEntity storeyObject = ConstructionUtils.getStoreyObject((SEntity) entity);
                if (storeyObject instanceof SBuildingStorey) {
                    SBuildingStorey storey = (SBuildingStorey) storeyObject;
                    // ElevationImplementor always returns a Double, so both values unbox without
                    // null.
                    Double storeyTopElevation = (Double) GLOBAL_TOP_ELEVATION.getValue(storey);
                    Double entityTopElevation = (Double) GLOBAL_TOP_ELEVATION.getValue(entity);
                    // Example: storey top 6.0 and space top 5.7 give 0.3; an entity above its
                    // storey's top gives a negative value.
                    value = storeyTopElevation - entityTopElevation;
                }
            }
            return new Double(value);
        }
    }

    /**
     * Lists an element's materials as "name thickness" pairs joined by commas; the value is the
     * same string.
     */
    private static class MaterialImplementor extends AbstractImplementor {

        @Override
        public String getStringValue(Entity entity) {
            String result = null;
            if (entity instanceof SElement) {
                SElement element = (SElement) entity;
                // Non-elements and elements with no materials give null.
                List<?> list = element.material.getValue();
                if (list != null && !list.isEmpty()) {
                    StringBuilder buffer = new StringBuilder();
                    LengthFormat lf = UnitSettingPlugin.getInstance().getLengthFormat();
                    for (Iterator<?> iter = list.iterator(); iter.hasNext();) {
                        SMaterial material = (SMaterial) iter.next();
                        String name = material.name.getStringValue();
                        // Materials without a name are skipped entirely, thickness included, so
                        // the result can be "".
                        if (name != null) {
                            name = name.trim();
                            if (buffer.length() > 0) {
                                buffer.append(", ");
                            }
                            buffer.append(name);
                            double thickness = material.thickness.getDoubleValue();
                            // Thickness is shown only when positive, e.g. a layer of thickness 0.1
                            // appends its formatted length while 0 appends nothing.
                            if (thickness > 0) {
                                buffer.append(' ').append(lf.format(thickness));
                            }
                        }
                    }
                    result = buffer.toString();
                }
            }
            return result;
        }

        @Override
        public Object getValue(Entity entity) {
            return getStringValue(entity);
        }
    }

    /**
     * Base for the area types: text exists only for spaces, formatted with the area unit, and
     * numbers compare numerically.
     */
    private static abstract class AbstractAreaImplementor extends AbstractImplementor {

        @Override
        public String getStringValue(Entity entity) {
            // Any non-space entity shows "" even if getValue returned a number.
            if (entity instanceof SSpace) {
                return UnitSettingPlugin.getInstance().getAreaFormat().format(getValue(entity));
            }
            return "";
        }

        @Override
        public int compare(Object o1, Object o2) {
            // Uses the sign of the difference: compare(2.5, 3.0) gives -1, equal values give 0.
            if (o1 instanceof Number && o2 instanceof Number) {
                double diff = ((Number) o1).doubleValue() - ((Number) o2).doubleValue();
                if (diff < 0) {
                    return -1;
                }
                if (diff > 0) {
                    return 1;
                }
                return 0;
            }
            // Non-numeric values, including nulls, use the base string comparison with nulls last.
            return super.compare(o1, o2);
        }
    }

    /**
     * Sums a space's boundary area for one element class fixed at construction, e.g. SWall for
     * WALL_SPACE_BOUNDARY_AREA.
     */
    private static class SpaceBoundaryAreaImplementor extends AbstractAreaImplementor {

        private final Class<? extends SEntity> clazz;

        public SpaceBoundaryAreaImplementor(Class<? extends SEntity> clazz) {
            this.clazz = clazz;
        }

        @Override
        public Object getValue(Entity entity) {
            if (entity instanceof SSpace) {
                // Only spaces have boundary areas; other entities give null.
                return ((SSpace) entity).getSpaceBoundaryArea(clazz);
            }
            return null;
        }
    }

    /**
     * Floor or ceiling boundary area of a space, chosen by the flag given at construction.
     */
    private static class HorizontalSpaceBoundaryAreaImplementor extends AbstractAreaImplementor {

        private final boolean floor;

        HorizontalSpaceBoundaryAreaImplementor(boolean floor) {
            this.floor = floor;
        }

        @Override
        public Object getValue(Entity entity) {
            if (entity instanceof SSpace) {
                // floor true gives the floor area, false the ceiling area.
                return ((SSpace) entity).getHorizontalSpaceBoundaryArea(floor);
            }
            return null;
        }
    }

    /**
     * Perimeter times height minus the space's window, opening and door areas.
     */
    private static class RefPerimeterNetAreaImplementor extends AbstractAreaImplementor {

        @Override
        public Object getValue(Entity entity) {
            if (entity instanceof SSpace) {
                SSpace space = (SSpace) entity;
                // Perimeter and height pass through the meter conversion before multiplying, while
                // the subtracted areas are used as stored; e.g. if they convert to 20 and 3, with
                // window 4, opening 0 and door 2, the result is 60 - 6 = 54.
                double val = LengthUnitType.METER.getExternalValue(space.perimeter.getDoubleValue())
                        * LengthUnitType.METER.getExternalValue(space.height.getDoubleValue())
                        - space.windowArea.getDoubleValue()
                        - space.openingArea.getDoubleValue()
                        - space.doorArea.getDoubleValue();
                return new Double(val);
            }
            return null;
        }
    }

    /**
     * Converts a value of this type for storage, e.g. entities become display names and
     * REFERRED_SPACES values become null.
     */
    public Object serializeValue(Object value) {
        return implementor.serializeValue(value);
    }

    /**
     * Reverses serializeValue; for STOREY this turns a DataContainer into a storey's display name.
     */
    public Object deserializeValue(Object value) {
        return implementor.deserializeValue(value);
    }

    /**
     * Strategy contract each constant delegates to; it also orders values, through the inherited
     * Comparator method.
     */
    private interface GetValueImplementor extends Comparator {

        String getStringValue(Entity entity);

        Object getValue(Entity entity);

        Object serializeValue(Object value);

        Object deserializeValue(Object value);
    }
}
