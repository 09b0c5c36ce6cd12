/*
 * Declares a set of named table layouts that construction constraints read external data through.
 * Each DataSourceRequirements is built from an ordered array of typed column references, a
 * localized display name and a reference name. Every label comes from getString, which loads the
 * resource bundle on first use and reuses it, so each constant pulls its labels during class
 * initialization. The constructor stamps each instance with a sequential index from a static
 * counter, giving the constants 0 to 18 in declaration order. equals compares only that index, and
 * readResolve uses it to replace a deserialized copy with the matching constant in
 * ALL_REQUIREMENTS.
 */
package com.renlerex.constraints.construction;

import com.renlerex.saf.plugins.externaldataplugin.ColumnDataTypes;
import com.renlerex.saf.plugins.externaldataplugin.ColumnReference;
import com.renlerex.saf.plugins.externaldataplugin.DataSourceRequirement;
import com.renlerex.saf.plugins.externaldataplugin.DefaultColumnReference;
import com.renlerex.saf.plugins.unitsettingplugin.AreaUnitType;
import com.renlerex.saf.plugins.unitsettingplugin.LengthUnitType;
import com.renlerex.saf.plugins.unitsettingplugin.VolumeUnitType;

import java.io.ObjectStreamException;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Data source requirements for the construction constraints.
 *
 */
public class DataSourceRequirements extends DataSourceRequirement
{

    /**
     * Sets the stream class identity, so a serialized instance can be read back as long as this
     * value stays the same.
     */
    private static final long serialVersionUID = 3772976778556883461L;
    /**
     * Has no initializer, so nothing resets it during class initialization; it stays null until
     * the first getString call loads it, and every later call shares it.
     */
    private static ResourceBundle res;

    /**
     * Returns the localized text for a key, loading the bundle on the first call. The constants
     * below call this from their initializers, so a key missing from the bundle makes
     * ResourceBundle.getString throw MissingResourceException, and class initialization fails.
     */
    static String getString(String key)
    {
        // Only the first call loads the bundle and later calls reuse res. The locale is therefore
        // the default at that first call, and later changes to the default locale do not change
        // the labels.
        if (res == null) {
            // Looks the bundle up through the class loader of ConstraintUtils rather than the
            // caller's. The default locale picks among the localized variants of this base name.
            res = ResourceBundle.getBundle("com.renlerex.constraints.construction.res.DataSourceRequirements", Locale.getDefault(),
                ConstraintUtils.class.getClassLoader());
        }
        return res.getString(key);
    }

    /**
     * Each row is one column: data type, localized label, reference name, position and unit. The
     * positions run from 0 upward in array order, and in this file only length, area and volume
     * columns pass a unit while every other column passes null. This one is index 0; the target
     * area is in square meters and the tolerance is a percentage.
     */
    public static final DataSourceRequirements SPACE_LIST = new DataSourceRequirements(new ColumnReference[] {
        new DefaultColumnReference(ColumnDataTypes.STRING, getString("BUILDING_STOREY_STRING"), "BuildingStorey", 0, null),
        new DefaultColumnReference(ColumnDataTypes.STRING, getString("SPACE_CLASSI_STRING"), "SpaceClassi", 1, null),
        new DefaultColumnReference(ColumnDataTypes.STRING, getString("SPACE_TYPE_STRING"), "SpaceType", 2, null),
        new DefaultColumnReference(ColumnDataTypes.STRING, getString("SPACE_NAME_STRING"), "SpaceName", 3, null),
        new DefaultColumnReference(ColumnDataTypes.STRING, getString("IDENTIFIER_STRING"), "Identifier", 4, null),
        new DefaultColumnReference(ColumnDataTypes.INTEGER, getString("COUNT_STRING"), "Count", 5, null),
        new DefaultColumnReference(ColumnDataTypes.AREA, getString("TARGET_AREA_STRING"), "TargetArea", 6, AreaUnitType.SQUARE_METER),
        new DefaultColumnReference(ColumnDataTypes.PERCENTAGE, getString("TOLERANCE_STRING"), "Tolerance", 7, null),
        new DefaultColumnReference(ColumnDataTypes.STRING, getString("IS_NEAR_TYPE_STRING"), "IsNearType", 8, null),
        new DefaultColumnReference(ColumnDataTypes.STRING, getString("IS_NEAR_NAME_STRING"), "IsNearName", 9, null),
        new DefaultColumnReference(ColumnDataTypes.STRING, getString("IS_NEAR_NUMBER_STRING"), "IsNearNumber", 10, null),
        }, getString("SPACE_LIST_STRING"), "Space List");
    
    /**
     * Index 1: string columns for a space group's type, name and number, then a space type, name
     * and number, then an integer count. The count's label comes from the SPACE_COUNT key rather
     * than COUNT_STRING.
     */
    public static final DataSourceRequirements SPACETYPES_IN_GROUP = new DataSourceRequirements(new ColumnReference[] {
        new DefaultColumnReference(ColumnDataTypes.STRING, getString("SPACE_GROUP_TYPE_STRING"), "SpaceGroupType", 0, null),
        new DefaultColumnReference(ColumnDataTypes.STRING, getString("SPACE_GROUP_NAME_STRING"), "SpaceGroupName", 1, null),
        new DefaultColumnReference(ColumnDataTypes.STRING, getString("SPACE_GROUP_NUMBER_STRING"), "SpaceGroupNumber", 2, null),
        new DefaultColumnReference(ColumnDataTypes.STRING, getString("SPACE_TYPE_STRING"), "SpaceType", 3, null),
        new DefaultColumnReference(ColumnDataTypes.STRING, getString("SPACE_NAME_STRING"), "SpaceName", 4, null),
        new DefaultColumnReference(ColumnDataTypes.STRING, getString("SPACE_NUMBER_STRING"), "SpaceNumber", 5, null),
        new DefaultColumnReference(ColumnDataTypes.INTEGER, getString("SPACE_COUNT"), "Count", 6, null),
        }, getString("SPACETYPES_IN_GROUP_STRING"), "Space Group Containment");
    
    /**
     * Index 2: a classification name, followed by width and height in meters and an area in square
     * meters.
     */
    public static final DataSourceRequirements LIGHT_OPENING_AREAS = new DataSourceRequirements(new ColumnReference[] {
        new DefaultColumnReference(ColumnDataTypes.STRING, getString("WINDOW_DOOR_CLASSIFICATION_NAME"), "classificationName", 0, null),
        new DefaultColumnReference(ColumnDataTypes.LENGTH, getString("WIDTH"), "Width", 1, LengthUnitType.METER),
        new DefaultColumnReference(ColumnDataTypes.LENGTH, getString("HEIGHT"), "Height", 2, LengthUnitType.METER),
        new DefaultColumnReference(ColumnDataTypes.AREA, getString("LIGHT_OPENING_AREA"), "LightOpeningArea", 3,
            AreaUnitType.SQUARE_METER),
        }, getString("LIGHT_OPENING_AREAS_STRING"), "Light Opening Areas");

    /**
     * Index 3: three string columns at positions 0, 1 and 2, one each for wall, door and window
     * types, so no unit is given.
     */
    public static final DataSourceRequirements FIRE_RESISTING_COMPONENT_TYPES = new DataSourceRequirements(
        new ColumnReference[] {
            new DefaultColumnReference(ColumnDataTypes.STRING, getString("FIRE_RESISTING_WALL_TYPES_STRING"),
                "FireResistingWallTypes", 0, null),
            new DefaultColumnReference(ColumnDataTypes.STRING, getString("FIRE_RESISTING_DOOR_TYPES_STRING"),
                "FireResistingDoorTypes", 1, null),
            new DefaultColumnReference(ColumnDataTypes.STRING, getString("FIRE_RESISTING_WINDOW_TYPES_STRING"),
                "FireResistingWindiowTypes", 2, null), },
        getString("FIRE_RESISTING_COMPONENT_TYPES_STRING"), "FireResistingComponentTypes");

    /**
     * Index 4: two string columns (building fire class, usage type), followed by two areas in
     * square meters, one for the not sprinklered case and one for the sprinklered case.
     */
    public static final DataSourceRequirements FIRE_COMPARTMENT_AREAS = new DataSourceRequirements(new ColumnReference[] {
        new DefaultColumnReference(ColumnDataTypes.STRING, getString("BUILDING_FIRE_CLASS_STRING"), "BuildingFireClass", 0, null),
        new DefaultColumnReference(ColumnDataTypes.STRING, getString("FIRE_COMPARTMENT_USAGE_TYPE_STRING"), "FireCompartmentUsageType", 1, null),
        new DefaultColumnReference(ColumnDataTypes.AREA, getString("NOT_SPRINKLERED_FIRE_COMPARTMENT_AREA_STRING"), "NotSprinkleredFireCompartmentArea",
            2, AreaUnitType.SQUARE_METER),
        new DefaultColumnReference(ColumnDataTypes.AREA, getString("SPRINKLERED_FIRE_COMPARTMENT_AREA_STRING"), "SprinkleredFireCompartmentArea", 3,
            AreaUnitType.SQUARE_METER),
        }, getString("FIRE_COMPARTMENT_AREAS_STRING"), "FireCompartmentAreas");
    
    /**
     * Index 5: mixes units, with route length in meters and area per occupant in square meters. It
     * also has an integer route count and a string start point at position 4.
     */
    public static final DataSourceRequirements ESCPAPE_ROUTE_GENERAL_REQUIREMENTS = new DataSourceRequirements(
        new ColumnReference[] {        
            new DefaultColumnReference(ColumnDataTypes.STRING, getString("USAGE_STRING"), "Usage", 0, null),
            new DefaultColumnReference(ColumnDataTypes.LENGTH, getString("ROUTE_LENGTH_STRING"), "RouteLength", 1, LengthUnitType.METER),
            new DefaultColumnReference(ColumnDataTypes.AREA, getString("AREA_PER_OCCUPANT_STRING"), "AreaPerOccupant", 2,
                AreaUnitType.SQUARE_METER),
            new DefaultColumnReference(ColumnDataTypes.INTEGER, getString("ROUTE_COUNT_STRING"), "RouteCount", 3, null),
            new DefaultColumnReference(ColumnDataTypes.STRING, getString("START_POINT_STRING"), "RouteStartPoint", 4, null),
        }, getString("ESCAPE_ROUTE_GENERAL_REQUIREMENTS_STRING"), "Escape Route General Requirements");
    
    /**
     * Index 6: three string columns pairing a component type with a construction type and a layer
     * name.
     */
    public static final DataSourceRequirements ALLOWED_CONSTRUCTION_TYPES_AND_LAYERS = new DataSourceRequirements(new ColumnReference[] {
            new DefaultColumnReference(ColumnDataTypes.STRING, getString("COMPONENT_TYPE_STRING"), "ComponentType", 0, null),
            new DefaultColumnReference(ColumnDataTypes.STRING, getString("CONSTRUCTION_TYPE_STRING"), "ConstructionType", 1, null),
            new DefaultColumnReference(ColumnDataTypes.STRING, getString("LAYER_STRING"), "LayerName", 2, null),
        }, getString("ALLOWED_CONSTRUCTION_TYPES_AND_LAYERS_STRING"), "AllowedTypesAndLayers");
    /**
     * Index 7: a space is picked out by classification, type, name and number at positions 0 to 3,
     * and bounded by minimum and maximum areas in square meters at positions 4 and 5.
     */
    public static final DataSourceRequirements SPACE_LIMIT_AREAS = new DataSourceRequirements(new ColumnReference[] {
            new DefaultColumnReference(ColumnDataTypes.STRING, getString("SPACE_CLASSI_STRING"), "SpaceClassification", 0, null),
            new DefaultColumnReference(ColumnDataTypes.STRING, getString("SPACE_TYPE_STRING"), "SpaceType", 1, null),
            new DefaultColumnReference(ColumnDataTypes.STRING, getString("SPACE_NAME_STRING"), "SpaceName", 2, null),
            new DefaultColumnReference(ColumnDataTypes.STRING, getString("SPACE_NUMBER_STRING"), "SpaceNumber", 3, null),
            new DefaultColumnReference(ColumnDataTypes.AREA, getString("MIN_AREA_STRING"), "MinimumArea", 4, AreaUnitType.SQUARE_METER),
            new DefaultColumnReference(ColumnDataTypes.AREA, getString("MAX_AREA_STRING"), "MaximumArea", 5, AreaUnitType.SQUARE_METER),
        }, getString("SPACE_LIMIT_AREAS_STRING"), "SpaceLimitAreas");    
    
    /**
     * Index 8: the same four identifying columns as SPACE_LIMIT_AREAS, with the same reference
     * names, but no area bounds.
     */
    public static final DataSourceRequirements IGNORED_SPACES = new DataSourceRequirements(new ColumnReference[] {
        new DefaultColumnReference(ColumnDataTypes.STRING, getString("SPACE_CLASSI_STRING"), "SpaceClassification", 0, null),
        new DefaultColumnReference(ColumnDataTypes.STRING, getString("SPACE_TYPE_STRING"), "SpaceType", 1, null),
        new DefaultColumnReference(ColumnDataTypes.STRING, getString("SPACE_NAME_STRING"), "SpaceName", 2, null),
        new DefaultColumnReference(ColumnDataTypes.STRING, getString("SPACE_NUMBER_STRING"), "SpaceNumber", 3, null),
        }, getString("IGNORED_SPACE_LIST_STRING"), "IgnoredSpaces");

    /**
     * Index 9: an integer occupant count at position 0, then four widths in meters. Unlike the
     * other arrays, this one has no trailing comma after its last column, which Java accepts
     * either way.
     */
    public static final DataSourceRequirements ESCAPE_ROUTE_MINIMUM_WIDTHS = new DataSourceRequirements(new ColumnReference[] {
        new DefaultColumnReference(ColumnDataTypes.INTEGER, getString("OCCUPANTS_STRING"), "Occupants", 0, null),
        new DefaultColumnReference(ColumnDataTypes.LENGTH, getString("TOTAL_DOOR_WIDTH_STRING"), "TotalDoorsWidth", 1, LengthUnitType.METER),
        new DefaultColumnReference(ColumnDataTypes.LENGTH, getString("TOTAL_PASSAGEWAY_WIDTH_STRING"), "TotalPassagewayWidth", 2, LengthUnitType.METER),
        new DefaultColumnReference(ColumnDataTypes.LENGTH, getString("MIN_DOOR_WIDTH_STRING"), "MinDoorWidth", 3, LengthUnitType.METER),
        new DefaultColumnReference(ColumnDataTypes.LENGTH, getString("MIN_PASSAGEWAY_WIDTH_STRING"), "MinPassagewayWidth", 4, LengthUnitType.METER)
        }, getString("MINIMUM_ESCAPE_ROUTE_WIDTH_STRING"), "Escape Route Minimum Widths");
    
    /**
     * Index 10: space type, name and number, without the classification column used by
     * SPACE_LIMIT_AREAS.
     */
    public static final DataSourceRequirements ALLOWED_SPACE_TYPES_AND_NAMES = new DataSourceRequirements(new ColumnReference[] {
            new DefaultColumnReference(ColumnDataTypes.STRING, getString("SPACE_TYPE_STRING"), "SpaceType", 0, null),
            new DefaultColumnReference(ColumnDataTypes.STRING, getString("SPACE_NAME_STRING"), "SpaceName", 1, null),
            new DefaultColumnReference(ColumnDataTypes.STRING, getString("SPACE_NUMBER_STRING"), "SpaceNumber", 2, null),
        }, getString("ALLOWED_SPACE_TYPES_AND_NAMES_STRING"), "Allowed space types and names");
    
    /**
     * Index 11: four string columns. Positions 0 and 1 take their labels from the FILLED_ keys,
     * and positions 2 and 3 take theirs from the FILL_ keys.
     */
    public static final DataSourceRequirements FILLED_COMPONENETS_TYPE_LIST = new DataSourceRequirements(new ColumnReference[] {
        new DefaultColumnReference(ColumnDataTypes.STRING, getString("FILLED_COMPONENETS_TYPE_STRING"), "FilledType", 0, null),
        new DefaultColumnReference(ColumnDataTypes.STRING, getString("FILLED_COMPONENETS_CONSTRUCTION_TYPE_STRING"), "FilledConstructionType", 1, null),
        new DefaultColumnReference(ColumnDataTypes.STRING, getString("FILL_COMPONENETS_TYPE_STRING"), "FilledType", 2, null),
        new DefaultColumnReference(ColumnDataTypes.STRING, getString("FILL_COMPONENETS_CONSTRUCTION_TYPE_STRING"), "FilledConstructionType", 3, null),
        }, getString("FILLED_COMPONENETS_TYPE_LIST_STRING"), "Filled component types list");    
    
    /**
     * Index 12: a storey column followed by minimum and maximum areas in square meters. These
     * reference names contain spaces, unlike most others in this file.
     */
    public static final DataSourceRequirements SPACE_AREAS_IN_BUILDING_STOREYS = new DataSourceRequirements(new ColumnReference[] {
            new DefaultColumnReference(ColumnDataTypes.STRING, getString("BUILDING_STOREY_STRING"), "Floor", 0, null),
            new DefaultColumnReference(ColumnDataTypes.AREA, getString("MIN_AREA_STRING"), "Min Area", 1, AreaUnitType.SQUARE_METER),
            new DefaultColumnReference(ColumnDataTypes.AREA, getString("MAX_AREA_STRING"), "Max Area", 2, AreaUnitType.SQUARE_METER),
        }, getString("SPACE_AREAS_IN_BUILDING_STOREYS_STRING"), "Total space areas in floors"); 
    
    /**
     * Index 13, which is also the constant readResolve returns for an index past the end of
     * ALL_REQUIREMENTS. It has fourteen columns at positions 0 to 13 and is the only table here
     * with COLOR, BOOLEAN and NUMBER columns. It holds two operator columns, each followed by a
     * numeric value column, and none of them carries a unit.
     */
    public static final DataSourceRequirements REQUIRED_PROPERTYSETS = new DataSourceRequirements(
        new ColumnReference[] {
            new DefaultColumnReference(ColumnDataTypes.STRING, getString("COMPONENT_TYPE_STRING"), "ComponentType", 0, null),
            new DefaultColumnReference(ColumnDataTypes.STRING, getString("PROPERTY_SET_STRING"), "PropertySet", 1, null),
            new DefaultColumnReference(ColumnDataTypes.STRING, getString("PROPERTY_STRING"), "Property", 2, null),
            new DefaultColumnReference(ColumnDataTypes.STRING, getString("VALUE_EXISTS_STRING"), "ValueExists", 3, null),
            new DefaultColumnReference(ColumnDataTypes.STRING, getString("VALUE_TYPE_STRING"), "ValueType", 4, null),
            new DefaultColumnReference(ColumnDataTypes.COLOR, getString("COLOR_STRING"), "Color", 5, null),
            new DefaultColumnReference(ColumnDataTypes.BOOLEAN, getString("VISUALIZE_ONLY_STRING"), "VisualizeOnly", 6, null),
            new DefaultColumnReference(ColumnDataTypes.STRING, getString("STRING_VALUES_STRING"), "StringValues", 7, null),
            new DefaultColumnReference(ColumnDataTypes.STRING, getString("UNIT_STRING"), "Unit", 8, null),
            new DefaultColumnReference(ColumnDataTypes.STRING, getString("OPERATOR_STRING"), "Operator", 9, null),
            new DefaultColumnReference(ColumnDataTypes.NUMBER, getString("VALUE_STRING"), "NumericValue", 10, null),
            new DefaultColumnReference(ColumnDataTypes.STRING, getString("OPERATOR2_STRING"), "Operator2", 11, null),
            new DefaultColumnReference(ColumnDataTypes.NUMBER, getString("VALUE2_STRING"), "NumericValue2", 12, null),
            new DefaultColumnReference(ColumnDataTypes.STRING, getString("DIVIDED_BY_STRING"), "DividedBy", 13, null),
            },
            getString("REQUIRED_PROPERTY_SETS_STRING"), "RequiredPropertySets");
    
    //NOTE: This list needs to be maintained in the exact same order.    
    public static final DataSourceRequirements COMPONENT_DIMENSIONS = new DataSourceRequirements(new ColumnReference[] {
        new DefaultColumnReference(ColumnDataTypes.STRING, getString("COMPONENT_TYPE_STRING"), "ComponentType", 0, null),
        new DefaultColumnReference(ColumnDataTypes.STRING, getString("PROPERTY_NAME_STRING"), "PropertyName", 1, null),
        new DefaultColumnReference(ColumnDataTypes.STRING, getString("OPERATOR_STRING"), "Operator", 2, null),
        new DefaultColumnReference(ColumnDataTypes.LENGTH, getString("LENGTH_VALUE_STRING"), "Length", 3, LengthUnitType.MILLIMETER),
        new DefaultColumnReference(ColumnDataTypes.AREA, getString("AREA_VALUE_STRING"), "Area", 4, AreaUnitType.SQUARE_METER),
        new DefaultColumnReference(ColumnDataTypes.VOLUME, getString("VOLUME_VALUE_STRING"), "Volume", 5, VolumeUnitType.CUBIC_METER),
        new DefaultColumnReference(ColumnDataTypes.STRING, getString("CONSTRUCTION_TYPE_STRING"), "ConstructionType", 6, null),
        }, getString("COMPONENT_DIMENSIONS_STRING"), "ComponentDimensions");
    
    /**
     * Index 15. It follows COMPONENT_DIMENSIONS at index 14, whose length column is the only one
     * in this file in millimeters rather than meters and whose volume column, in cubic meters, is
     * the only volume column. This table itself is three string columns.
     */
    public static final DataSourceRequirements COMPONENT_PROPERY_VALUES = new DataSourceRequirements(new ColumnReference[] {
            new DefaultColumnReference(ColumnDataTypes.STRING, getString("COMPONENT_TYPE_STRING"), "ComponentType", 0, null),
            new DefaultColumnReference(ColumnDataTypes.STRING, getString("PROPERTY_STRING"), "Property", 1, null),
            new DefaultColumnReference(ColumnDataTypes.STRING, getString("ACCEPTABLE_VALUES_STRING"), "ValueType", 2, null),
        }, getString("COMPONENT_PROPERY_VALUES_STRING"), "AllowedPropertyValues");     
    
    /**
     * Index 16: a space identified by four string columns, then a component type, then integer
     * minimum and maximum counts at positions 5 and 6.
     */
    public static final DataSourceRequirements REQUIRED_COMPONENTS_IN_SPACE = new DataSourceRequirements(new ColumnReference[] {
        new DefaultColumnReference(ColumnDataTypes.STRING, getString("SPACE"), "Space", 0, null),
        new DefaultColumnReference(ColumnDataTypes.STRING, getString("SPACE_TYPE_STRING"), "SpaceType", 1, null),
        new DefaultColumnReference(ColumnDataTypes.STRING, getString("SPACE_NAME_STRING"), "SpaceName", 2, null),
        new DefaultColumnReference(ColumnDataTypes.STRING, getString("SPACE_NUMBER_STRING"), "SpaceNumber", 3, null),
        new DefaultColumnReference(ColumnDataTypes.STRING, getString("COMPONENT_TYPE_STRING"), "ComponentType", 4, null),
        new DefaultColumnReference(ColumnDataTypes.INTEGER, getString("MIN_COUNT_STRING"), "MinCount", 5, null),
        new DefaultColumnReference(ColumnDataTypes.INTEGER, getString("MAX_COUNT_STRING"), "MaxCount", 6, null),
        }, getString("REQUIRED_NUMBER_OF_COMPONENTS"), "NumberOfComponentsInSpace");
    
    /**
     * Index 17: the same count, target area in square meters and percentage tolerance as
     * SPACE_LIST, but without the storey and nearness columns, so Count sits at position 4 instead
     * of 5.
     */
    public static final DataSourceRequirements SPACE_REQUIREMENT = new DataSourceRequirements(new ColumnReference[] {
        new DefaultColumnReference(ColumnDataTypes.STRING, getString("SPACE_CLASSI_STRING"), "SpaceClassi", 0, null),
        new DefaultColumnReference(ColumnDataTypes.STRING, getString("SPACE_TYPE_STRING"), "SpaceType", 1, null),
        new DefaultColumnReference(ColumnDataTypes.STRING, getString("SPACE_NAME_STRING"), "SpaceName", 2, null),
        new DefaultColumnReference(ColumnDataTypes.STRING, getString("SPACE_NUMBER_STRING"), "SpaceNumber", 3, null),
        new DefaultColumnReference(ColumnDataTypes.INTEGER, getString("COUNT_STRING"), "Count", 4, null),
        new DefaultColumnReference(ColumnDataTypes.AREA, getString("TARGET_AREA_STRING"), "TargetArea", 5, AreaUnitType.SQUARE_METER),        
        new DefaultColumnReference(ColumnDataTypes.PERCENTAGE, getString("TOLERANCE_STRING"), "Tolerance", 6, null),
        }, getString("SPACE_REQUIREMENT"), "NumberOfSpacesWithRequiredTypeAndSize");
    
    /**
     * Index 18, the last constant and the last entry of ALL_REQUIREMENTS. It holds two sets of
     * classification, type, name and number: positions 0 to 3 for the first space and 4 to 7 for
     * the second.
     */
    public static final DataSourceRequirements SPACE_DISTANCES = new DataSourceRequirements(new ColumnReference[] {
        new DefaultColumnReference(ColumnDataTypes.STRING, getString("SPACE_CLASSIFICATION_1"), "SpaceClassification1", 0, null),
        new DefaultColumnReference(ColumnDataTypes.STRING, getString("SPACE_TYPE_STRING_1"), "SpaceType1", 1, null),
        new DefaultColumnReference(ColumnDataTypes.STRING, getString("SPACE_NAME_STRING_1"), "SpaceName1", 2, null),
        new DefaultColumnReference(ColumnDataTypes.STRING, getString("SPACE_NUMBER_STRING_1"), "SpaceNumber1", 3, null),
        new DefaultColumnReference(ColumnDataTypes.STRING, getString("SPACE_CLASSIFICATION_2"), "SpaceClassification2", 4, null),
        new DefaultColumnReference(ColumnDataTypes.STRING, getString("SPACE_TYPE_STRING_2"), "SpaceType2", 5, null),
        new DefaultColumnReference(ColumnDataTypes.STRING, getString("SPACE_NAME_STRING_2"), "SpaceName2", 6, null),
        new DefaultColumnReference(ColumnDataTypes.STRING, getString("SPACE_NUMBER_STRING_2"), "SpaceNumber2", 7, null),
        }, getString("SPACE_DISTANCES"), "NumberOfSpacesWithRequiredTypeAndSize");      
    
    /* Ordered by creation index; readResolve looks instances up here
     * by that index.
     */
    private static final DataSourceRequirements[] ALL_REQUIREMENTS = {
        SPACE_LIST,
        SPACETYPES_IN_GROUP,
        LIGHT_OPENING_AREAS,
        FIRE_RESISTING_COMPONENT_TYPES,
        FIRE_COMPARTMENT_AREAS,
        ESCPAPE_ROUTE_GENERAL_REQUIREMENTS,
        ALLOWED_CONSTRUCTION_TYPES_AND_LAYERS,
        SPACE_LIMIT_AREAS,
        IGNORED_SPACES,
        ESCAPE_ROUTE_MINIMUM_WIDTHS,
        ALLOWED_SPACE_TYPES_AND_NAMES,
        FILLED_COMPONENETS_TYPE_LIST,
        SPACE_AREAS_IN_BUILDING_STOREYS,
        REQUIRED_PROPERTYSETS,
        COMPONENT_DIMENSIONS,
        COMPONENT_PROPERY_VALUES,
        REQUIRED_COMPONENTS_IN_SPACE,
        SPACE_REQUIREMENT,
        SPACE_DISTANCES,
    };
    
    /**
     * Two instances are equal when their indexes match; columns and names are not compared. A
     * deserialized copy therefore equals its constant even before readResolve replaces it.
     */
    @Override
    public boolean equals(Object o)
    {
        // instanceof is false for null, so equals(null) returns false without a separate null
        // check.
        if (o instanceof DataSourceRequirements) {
            return ((DataSourceRequirements)o).index == this.index;
        }
        return false;
    }

    /**
     * Protected, so only this class, its subclasses and its package can create instances. Each
     * call hands the columns and names to the superclass and then takes the next index.
     */
    protected DataSourceRequirements(ColumnReference[] columnReferences, String displayName, String referenceName)
    {
        super(columnReferences, displayName, referenceName);
        // Runs after the field initializer below has set index to 0, so the counter's value is
        // what remains. The constants above are built in declaration order, giving SPACE_LIST 0
        // and SPACE_DISTANCES 18, which is why ALL_REQUIREMENTS must list them in the same order.
        index = currentIndex++;
    }

    /**
     * Neither static nor transient, so it is written out with each instance and is what equals and
     * readResolve rely on.
     */
    private int index = 0;
    /**
     * Static initializers run in textual order, so this one runs after all nineteen constants are
     * built. While they are being built they count up from the default 0, and this initializer
     * then sets the counter back to 0.
     */
    private static int currentIndex = 0;

    // Maps a deserialized instance back to the constant with the same index.
    private Object readResolve() throws ObjectStreamException
    {
        // For example, a stream holding index 4 resolves to FIRE_COMPARTMENT_AREAS, and any index
        // of 19 or more resolves to REQUIRED_PROPERTYSETS. Inserting a constant in the middle
        // shifts every later index, so previously written streams would then resolve to a
        // different constant.
        return index < ALL_REQUIREMENTS.length ? ALL_REQUIREMENTS[index] : REQUIRED_PROPERTYSETS;
    }
}
