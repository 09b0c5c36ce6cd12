package com.renlerex.sae.step;

import com.renlerex.ifc.ifc.REAL;
import com.renlerex.sae.geometry.CoordinateSystem;
import com.renlerex.sae.geometry.GeomUtils2D;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.RotationMatrix;
import com.renlerex.sae.geometry.TransformationMatrix;
import com.renlerex.sae.redox.Relation;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.SType;
import com.renlerex.sae.renlerex.construction.SObject;
import com.renlerex.sae.renlerex.construction.SObjectType;
import com.renlerex.sae.renlerex.construction.SRailing;
import com.renlerex.sae.renlerex.construction.SRailingType;
import com.renlerex.sae.renlerex.construction.SStair;
import com.renlerex.sae.renlerex.construction.SStairType;
import com.renlerex.sae.renlerex.construction.buildingservices.SSystem;
import com.renlerex.sae.step.ifc2x.IFCBUILDINGELEMENT;
import com.renlerex.sae.step.ifc2x.IFCBUILDINGELEMENTPROXY;
import com.renlerex.sae.step.ifc2x.IFCELEMENT;
import com.renlerex.sae.step.ifc2x.IFCELEMENTASSEMBLY;
import com.renlerex.sae.step.ifc2x.IFCELEMENTASSEMBLYTYPEENUM;
import com.renlerex.sae.step.ifc2x.IFCFOOTING;
import com.renlerex.sae.step.ifc2x.IFCFOOTINGTYPEENUM;
import com.renlerex.sae.step.ifc2x.IFCFURNISHINGELEMENT;
import com.renlerex.sae.step.ifc2x.IFCGRID;
import com.renlerex.sae.step.ifc2x.IFCGRIDAXIS;
import com.renlerex.sae.step.ifc2x.IFCGRIDAXIS_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCGRIDPLACEMENT;
import com.renlerex.sae.step.ifc2x.IFCGRID_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCLABEL;
import com.renlerex.sae.step.ifc2x.IFCLENGTHMEASURE_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCLOCALPLACEMENT;
import com.renlerex.sae.step.ifc2x.IFCOBJECT;
import com.renlerex.sae.step.ifc2x.IFCOBJECTPLACEMENT;
import com.renlerex.sae.step.ifc2x.IFCPILE;
import com.renlerex.sae.step.ifc2x.IFCPILETYPEENUM;
import com.renlerex.sae.step.ifc2x.IFCPRODUCT;
import com.renlerex.sae.step.ifc2x.IFCPROPERTY;
import com.renlerex.sae.step.ifc2x.IFCPROPERTYSET;
import com.renlerex.sae.step.ifc2x.IFCPROPERTYSETDEFINITION;
import com.renlerex.sae.step.ifc2x.IFCPROPERTYSINGLEVALUE;
import com.renlerex.sae.step.ifc2x.IFCPROPERTY_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCRAILING;
import com.renlerex.sae.step.ifc2x.IFCRAILINGTYPEENUM;
import com.renlerex.sae.step.ifc2x.IFCRELATIONSHIP;
import com.renlerex.sae.step.ifc2x.IFCRELDEFINES;
import com.renlerex.sae.step.ifc2x.IFCRELDEFINESBYPROPERTIES;
import com.renlerex.sae.step.ifc2x.IFCRELDEFINES_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCSTAIR;
import com.renlerex.sae.step.ifc2x.IFCSTAIRTYPEENUM;
import com.renlerex.sae.step.ifc2x.IFCSYSTEM;
import com.renlerex.sae.step.ifc2x.IFCTENDON;
import com.renlerex.sae.step.ifc2x.IFCTENDONTYPEENUM;
import com.renlerex.sae.step.ifc2x.IFCTEXT;
import com.renlerex.sae.step.ifc2x.IFCVALUE;
import com.renlerex.sae.step.ifc2x.IFCVIRTUALGRIDINTERSECTION;
import com.renlerex.saf.plugins.ifcplugin.StepInterface;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;
import javax.vecmath.Vector3d;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class implements the SAE-side interface to STEP ifc2x.
 */
public class Ifc2xInterface extends StepInterface {

    /**
     * Keys are simple IFC class names, and values are the name of that class's common property
     * set.
     */
    static final ResourceBundle COMMON_PSETS_BY_CLASSES
            = ResourceBundle.getBundle("com.renlerex.sae.step.res.CommonPropertySetsByClasses");
    private static final Logger LOG = LoggerFactory.getLogger(Ifc2xInterface.class);

    /**
     * Searches the common property set of the object's class for a 'Reference' property.
     *
     * @param product an 'IFCOBJECT' subclass
     * @return the value of the 'Reference' property, or null if none is found
     */
    private String getTypeFromPset(IFCOBJECT product) {
        String type = null;
        IFCRELDEFINES_VECTOR isDefinedBy = product.getIsDefinedBy();
        if (isDefinedBy != null) {
            String psetName = null;
            try {
                String className = product.getClass().getName();
                // Bundle keys are simple class names, so "a.b.IFCRAILING" becomes "IFCRAILING".
                className = className.substring(className.lastIndexOf(".") + 1);
                psetName = COMMON_PSETS_BY_CLASSES.getString(className);
            }
            catch (MissingResourceException e) {
                // Without a mapping psetName stays null. equalsIgnoreCase(null) is false, so no
                // set matches and null is returned.
                String className = product.getClass().getName();
                className = className.substring(className.lastIndexOf(".") + 1);
                LOG.debug("No common pset defined for class {}", className);
            }

            for (Iterator iter = isDefinedBy.iterator(); iter.hasNext(); ) {
                IFCRELDEFINES defines = (IFCRELDEFINES) iter.next();
                if (defines instanceof IFCRELDEFINESBYPROPERTIES) {
                    IFCPROPERTYSETDEFINITION relatingDef
                            = ((IFCRELDEFINESBYPROPERTIES) defines).getRelatingPropertyDefinition();
                    // Set names match case-insensitively, while "Reference" below matches
                    // case-sensitively.
                    if ((relatingDef instanceof IFCPROPERTYSET)
                            && relatingDef.getName().getStringValue().equalsIgnoreCase(psetName)) {
                        IFCPROPERTYSET pset = (IFCPROPERTYSET) relatingDef;
                        IFCPROPERTY_VECTOR properties = pset.getHasProperties();
                        for (Iterator iterator = properties.iterator(); iterator.hasNext(); ) {
                            Object element = iterator.next();
                            // Only single-value properties are considered, and all others are
                            // skipped.
                            if (element instanceof IFCPROPERTYSINGLEVALUE) {
                                IFCPROPERTYSINGLEVALUE property =
                                        (IFCPROPERTYSINGLEVALUE) element;
                                String propertyName = property.getName().getStringValue();
                                IFCVALUE value = property.getNominalValue();
                                if ("Reference".equals(propertyName)) {
                                    type = getStringTypeSafeValue(value);
                                    // This break only leaves the property loop, and the check
                                    // below ends the relation loop. If the value converts to null,
                                    // the search goes on with later relations.
                                    break;
                                }
                            }
                        }
                    }
                }
                // stop at the first relation that yields a type
                if(type != null){
                    break;
                }
            }
        }
        return type;
    }

    private boolean isArchiCAD = false;

    protected <T extends SType> T getObjectType(Class<T> typeClass,
                                                IFCLABEL style,
                                                IFCLABEL name) {
        T type = null;
        String styleString = convertLabelToString(style);
        // The style label wins, and the name is used only when the style is null or empty. The
        // result is null when both are.
        if (styleString == null || "".equals(styleString)) {
            styleString = convertLabelToString(name);
        }
        if (styleString != null && styleString.length() > 0) {
            type = importType(typeClass, styleString);
        }
        return type;
    }

    /**
     * Relates SEntities based on given parameters.
     */
    private void createRelation(Class cRelation,
                                IFCRELATIONSHIP ifcRelation,
                                String relatingID,
                                Vector relIDs) {
        SEntity oRelatingEntity = null;
        SEntity oRelatedEntity = null;

        if (cRelation != null
                && relIDs != null
                && relatingID != null) {
            // The relating entity is looked up once. Related IDs that are not imported, or that
            // map to the same entity, are skipped. ifcRelation is dereferenced here, so it must be
            // non-null whenever a relation is made, unlike in the other overload.
            oRelatingEntity = (SEntity) getModel().getImportedObjects().get(relatingID);

            for (int i = 0; i < relIDs.size(); i++) {
                String sId = (String) relIDs.get(i);
                if (getModel().getImportedObjects().containsKey(sId)) {
                    oRelatedEntity = (SEntity) getModel().getImportedObjects().get(sId);
                    if (oRelatedEntity != null
                            && oRelatingEntity != null
                            && oRelatingEntity != oRelatedEntity) {
                        oRelatingEntity.relate(cRelation, oRelatedEntity, ifcRelation.getGuid());
                    }
                }
            }
        }

    }

    /**
     * Relates SEntities based on given parameters.
     */
    private Relation createRelation(Class cRelation,
                                    IFCRELATIONSHIP ifcRelation,
                                    String relatingID,
                                    String relatedID) {
        SEntity oRelatingEntity = null;
        SEntity oRelatedEntity = null;

        if (cRelation != null
                && relatingID != null
                && relatedID != null) {
            // Returns null when either ID is unknown, maps to a null entity, or both map to the
            // same entity.
            if (getModel().getImportedObjects().containsKey(relatingID)) {
                oRelatingEntity = (SEntity) getModel().getImportedObjects().get(relatingID);
            }
            if (getModel().getImportedObjects().containsKey(relatedID)) {
                oRelatedEntity = (SEntity) getModel().getImportedObjects().get(relatedID);
                if (oRelatedEntity != null
                        && oRelatingEntity != null
                        && oRelatingEntity != oRelatedEntity) {
                    return oRelatingEntity.relate(cRelation,
                            oRelatedEntity, ifcRelation != null ? ifcRelation.getGuid() : null);
                }
            }
        }
        return null;
    }

    /**
     * Exports CoordinateSystem relation from an IFC object.
     */
    protected void exportCoordinateSystemRelation(IFCPRODUCT oProduct) {
        IFCOBJECTPLACEMENT oLocalPlacement = oProduct.getObjectPlacement();
        if (oLocalPlacement != null) {
            // Get corresponding SAE entity
            String sId = stepModel.getUniqueID(oProduct);
            CoordinateSystem productPlacementCS = null;
            // Other placement kinds leave productPlacementCS null, and nothing is changed.
            if (oLocalPlacement instanceof IFCLOCALPLACEMENT) {
                productPlacementCS = getRefForLocalPlacement((IFCLOCALPLACEMENT) oLocalPlacement);
            }
            else if (oLocalPlacement instanceof IFCGRIDPLACEMENT) {
                productPlacementCS = getRefForGridPlacement((IFCGRIDPLACEMENT) oLocalPlacement);
            }

            if (productPlacementCS != null) {
                SEntity oEntity = (SEntity) getModel().getImportedObjects().get(sId);
                if (oEntity != null) {
                    CoordinateSystem oCoord = oEntity.getCoordinateSystem();
                    // The placement system becomes the parent of the entity's own system. The
                    // identity check keeps a system from becoming its own origin.
                    if (oCoord != null && oCoord != productPlacementCS) {
                        oCoord.origin.setValue(productPlacementCS, true);
                    }
                }
            }
        }
    }

    /**
     * Returns the ifc grid coordinate system related to the given intersection. The
     * assumption is that all the axes in an intersection belong to the same grid, so
     * it is enough to look at only the first axis.
     *
     * @param gridIntersection IFCVIRTUALGRIDINTERSECTION to analyze
     * @return An SAE Coordinate System
     */
    private CoordinateSystem getGridCoordinateSystem(IFCVIRTUALGRIDINTERSECTION gridIntersection) {
        // The intersection must hold at least one axis.
        IFCGRIDAXIS_VECTOR intersectingAxes = gridIntersection.getIntersectingAxes();
        // Get the first axis to see which grid it belongs to
        IFCGRIDAXIS axis = (IFCGRIDAXIS) intersectingAxes.get(0);

        CoordinateSystem oCoord = null;
        IFCGRID grid = null;
        IFCGRID_VECTOR partOfU = axis.getPartOfU();
        IFCGRID_VECTOR partOfV = axis.getPartOfV();
        IFCGRID_VECTOR partOfW = axis.getPartOfW();
        // The U, V and W lists are checked in that order, and the first non-empty one decides the
        // grid.
        if (partOfU != null && !partOfU.isEmpty()) {
            grid = (IFCGRID) partOfU.get(0);
        }
        else if (partOfV != null && !partOfV.isEmpty()) {
            grid = (IFCGRID) partOfV.get(0);
        }
        else if (partOfW != null && !partOfW.isEmpty()) {
            grid = (IFCGRID) partOfW.get(0);
        }
        if (grid != null) {
            String sId = stepModel.getUniqueID(grid);
            SEntity oEntity = (SEntity) getModel().getImportedObjects().get(sId);
            // Stays null when the grid was not imported as an SEntity.
            if (oEntity != null) {
                oCoord = oEntity.getCoordinateSystem();
            }
        }
        return oCoord;
    }

    /**
     * Returns the grid intersection as the position point and the directions of the
     * grid axes.
     *
     * @param gridIntersection  IFCVIRTUALGRIDINTERSECTION to analyze
     * @param dir1              A placeholder vector used for returning the direction of the first axis
     * @param dir2              A placeholder vector used for returning the direction of the second axis
     * @param result            A placeholder vector used for returning the position point of the grid
     *                          intersection
     */
    private void getGridIntersection(IFCVIRTUALGRIDINTERSECTION gridIntersection,
                                     Vector3d dir1,
                                     Vector3d dir2,
                                     Vector3d result) {
        // The intersection must hold at least two axes, and only the first two are used.
        IFCGRIDAXIS_VECTOR intersectingAxes = gridIntersection.getIntersectingAxes();
        // Get the first and second axis
        IFCGRIDAXIS axis1 = (IFCGRIDAXIS) intersectingAxes.get(0);
        IFCGRIDAXIS axis2 = (IFCGRIDAXIS) intersectingAxes.get(1);

        boolean sameSense1 = axis1.getSameSense().getBooleanValue();
        boolean sameSense2 = axis2.getSameSense().getBooleanValue();

        // Get the two points that define the first axis
        Point[] points1 = getPointsFromCurve(axis1.getAxisCurve(), sameSense1);

        // Get the two points that define the second axis
        Point[] points2 = getPointsFromCurve(axis2.getAxisCurve(), sameSense2);

        // Calculate axes directions from the two points defining them
        dir1.sub(points1[1], points1[0]);
        dir2.sub(points2[1], points2[0]);

        // Directions are normalized only when the two axes intersect. Otherwise they fall back to
        // unit X and Y, and the offsets below are applied along those.
        if (GeomUtils2D.lineLineIntersection(points1[0], points1[1], points2[0], points2[1],
                result)) {
            dir1.normalize();
            dir2.normalize();
        }
        else {
            dir1.set(1.0, 0.0, 0.0);
            dir2.set(0.0, 1.0, 0.0);
        }

        // Adjust intersection with offset distances
        IFCLENGTHMEASURE_VECTOR offsetDistances = gridIntersection.getOffsetDistances();
        double offset1 = convertLengthMeasure((REAL) offsetDistances.get(0));
        double offset2 = convertLengthMeasure((REAL) offsetDistances.get(1));
        double offset3 = 0.0;
        // A third offset is read only when exactly three are given. It moves the point along Z and
        // does not depend on the axes. The first two offsets must always be present.
        if (offsetDistances.size() == 3) {
            offset3 = convertLengthMeasure((REAL) offsetDistances.get(2));
        }

        // An axis that runs against its curve has its normal reversed, so its offset is negated to
        // keep the shift on the same side.
        if (!sameSense1) {
            offset1 = -offset1;
        }
        if (!sameSense2) {
            offset2 = -offset2;
        }

        // Each offset moves the point along the left-hand normal (-y, x) of its axis. Example:
        // dir1 = (1,0) with offset1 = 2 and dir2 = (0,1) with offset2 = 3 shift the point by x -3
        // and y +2.
        result.x += offset1 * -dir1.y + offset2 * -dir2.y;
        result.y += offset1 * dir1.x + offset2 * dir2.x;
        result.z += offset3;
    }

    /**
     * Returns the coordinate system of the grid placement.
     */
    private CoordinateSystem getRefForGridPlacement(IFCGRIDPLACEMENT ifcgridplacement) {

        // Get the placement location point
        IFCVIRTUALGRIDINTERSECTION intersection =
                ifcgridplacement.getPlacementLocation();
        Vector3d gridPoint = new Vector3d();
        Vector3d dir1 = new Vector3d();
        Vector3d dir2 = new Vector3d();
        getGridIntersection(intersection, dir1, dir2, gridPoint);

        IFCVIRTUALGRIDINTERSECTION refIntersection
                = ifcgridplacement.getPlacementRefDirection();
        if (refIntersection != null) {
            Vector3d refGridPoint = new Vector3d();
            // This call overwrites dir1 and dir2 and only its point is kept. dir1 is then rebuilt
            // as the unit direction from the placement point toward the reference point.
            getGridIntersection(refIntersection, dir1, dir2, refGridPoint);
            dir1.sub(refGridPoint, gridPoint); // Direction for X axis
            dir1.normalize();
        }

        // Construct transformation matrix and coordinate system.
        Vector3d xVector = new Vector3d(dir1);
        // Y is X turned 90 degrees in the XY plane, and Z follows from the cross product. Example:
        // X = (0,1,0) gives Y = (-1,0,0) and Z = (0,0,1).
        Vector3d yVector = new Vector3d(-dir1.y, dir1.x, 0);
        Vector3d zVector = new Vector3d();
        zVector.cross(xVector, yVector);

        RotationMatrix rot = new RotationMatrix();
        rot.setRotation(xVector, yVector, zVector);
        TransformationMatrix matrix = new TransformationMatrix(rot, gridPoint, 1.0);
        CoordinateSystem result = new CoordinateSystem(null, matrix);

        // Find the grid from the intersecting axes and relate it to the coordinate system
        CoordinateSystem gridCS = getGridCoordinateSystem(intersection);
        // The grid's coordinate system becomes the parent. Without an imported grid the result has
        // no parent.
        if (gridCS != null) {
            result.origin.setValue(gridCS, true);
        }

        // A new system is added to the model on every call, even when no grid was found.
        getModel().add(result);
        return result;
    }

    /**
     * Determines whether the product has a property set named psetName,
     * which in turn has a typeAttribute with a non-null value.
     */
    protected boolean isTypeDefinedInPset(IFCOBJECT component,
                                          String psetName,
                                          String typeAttribute) {
        IFCRELDEFINES_VECTOR relations = component.getIsDefinedBy();

        if (relations == null) {
            return false;
        }

        for (Iterator iter = relations.iterator(); iter.hasNext(); ) {
            IFCRELDEFINES relation = (IFCRELDEFINES) iter.next();
            if (relation instanceof IFCRELDEFINESBYPROPERTIES) {
                IFCPROPERTYSETDEFINITION relatingPropertySetDefinition =
                        ((IFCRELDEFINESBYPROPERTIES) relation).getRelatingPropertyDefinition();
                if (relatingPropertySetDefinition instanceof IFCPROPERTYSET) {
                    IFCPROPERTYSET ifcPropertySet = (IFCPROPERTYSET)
                            relatingPropertySetDefinition; // downcast to know the attributes

                    IFCLABEL setName = ifcPropertySet.getName();

                    if (setName != null && setName.getStringValue().equalsIgnoreCase(psetName)) {

                        // A matching set without properties is skipped, and the search goes on
                        // with the next relation.
                        if (ifcPropertySet.getHasProperties() == null) {
                            continue;
                        }

                        Enumeration props = ifcPropertySet.getHasProperties().elements();
                        while (props.hasMoreElements()) {
                            IFCPROPERTY property = (IFCPROPERTY) props.nextElement();
                            String propertyName = property.getName() != null ?
                                    property.getName().getStringValue() : "";
                            // The first property with a matching name decides the result, even
                            // when its value is null, and later sets are not searched. Unnamed
                            // properties compare as "" here.
                            if (typeAttribute.equals(propertyName)) {
                                // A property with this name is expected to be a single-value
                                // property.
                                IFCVALUE value =
                                        ((IFCPROPERTYSINGLEVALUE) property).getNominalValue();
                                if (value != null) {
                                    return true;
                                }
                                else {
                                    return false;
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Exports an IfcBuildingElementProxy from the IFC-file.
     */
    protected void exportBuildingElementProxy(final IFCBUILDINGELEMENTPROXY oBProxy) {
        String uid = oBProxy.getGuid();
        SObject sObject;
        sObject = (SObject) importIfcObject(uid, SObject.class);

        SType objectType = getTypeFromReferenceTypeOrName(sObject, oBProxy);

        if (objectType != null) {
            sObject.type.setValue(objectType);
        }

        //Set attributes
        setNameToLabel(oBProxy, uid);
        setBimToolId(oBProxy, uid);
    }

    private SType getTypeFromReferenceTypeOrName(SEntity component, IFCOBJECT product) {
        Class<? extends SType> typeClass = getTypeClass(component);
        String type = getTypeFromPset(product);
        SType objectType;
        // A 'Reference' in the common property set takes precedence over the object type and the
        // name.
        if (type != null) {
            objectType = importType(typeClass, type);
        }
        else {
            objectType = getObjectType(typeClass,
                    product.getObjectType(),
                    product.getName());
            LOG.debug("Type gotten from object type or name for: {}", product.getGuid());
        }
        return objectType;
    }

    /**
     * Exports an SEntity of the given class from the IFC object.
     */
    protected SEntity exportObject(final IFCOBJECT object,
                                   final Class clazz) {
        String uid = object.getGuid();
        SEntity entity = importIfcObject(uid, clazz);

        SType type = getTypeFromReferenceTypeOrName(entity, object);

        if (type != null) {
            entity.type.setValue(type);
        }

        // Set attributes
        setNameToLabel(object, uid);
        // A BIM tool id is set only for elements.
        if (object instanceof IFCELEMENT) {
            IFCELEMENT ifcelement = (IFCELEMENT) object;
            setBimToolId(ifcelement, uid);
        }

        setPredefinedType(entity, object);
        return entity;
    }

    private void setPredefinedType(SEntity entity, IFCOBJECT ifcObject) {
        // Only these four classes carry a predefined type here. Other entities keep whatever value
        // they had.
        if (ifcObject instanceof IFCELEMENTASSEMBLY) {
            IFCELEMENTASSEMBLY object = (IFCELEMENTASSEMBLY) ifcObject;
            IFCELEMENTASSEMBLYTYPEENUM predefinedType = object.getPredefinedType();
            entity.setPredefinedType(predefinedType != null ? predefinedType.getStringValue() : null);
        }
        else if (ifcObject instanceof IFCFOOTING) {
            IFCFOOTING object = (IFCFOOTING) ifcObject;
            IFCFOOTINGTYPEENUM predefinedType = object.getPredefinedType();
            entity.setPredefinedType(predefinedType != null ? predefinedType.getStringValue() : null);
        }
        else if (ifcObject instanceof IFCPILE) {
            IFCPILE object = (IFCPILE) ifcObject;
            IFCPILETYPEENUM predefinedType = object.getPredefinedType();
            entity.setPredefinedType(predefinedType != null ? predefinedType.getStringValue() : null);
        }
        else if (ifcObject instanceof IFCTENDON) {
            IFCTENDON object = (IFCTENDON) ifcObject;
            IFCTENDONTYPEENUM predefinedType = object.getPredefinedType();
            entity.setPredefinedType(predefinedType != null ? predefinedType.getStringValue() : null);
        }
    }

    /**
     * Exports system from the IFC-file.
     */
    protected void exportSystem(final IFCSYSTEM iSystem) {
        SEntity system = exportObject(iSystem, SSystem.class);

        // Get System type information from IFCSYSTEM.
        IFCTEXT description = iSystem.getDescription();
        if (description != null) {
            String sType = description.getStringValue();
            if (sType != null && !"".equals(sType)) {
                SObjectType type = importType(SObjectType.class, sType);
                system.type.setValue(type, true);
            }
        }
    }

    /**
     * Exports a railing from the IFC-file.
     */
    protected void exportRailing(IFCRAILING oRailing) {
        String uid = oRailing.getGuid();
        SEntity railing = importIfcObject(uid, SRailing.class);

        // Railings take their type only from the property set, with no fallback to the object type
        // or name.
        String typeString = getTypeFromPset(oRailing);
        if (typeString != null) {
            SType type = importType(SRailingType.class, typeString);
            railing.type.setValue(type, true);
        }

        IFCRAILINGTYPEENUM predefinedType = oRailing.getPredefinedType();
        // The predefined type is passed on even when it is null.
        railing.setPredefinedType(predefinedType != null ? predefinedType.getStringValue() : null);

        // Set attributes
        setNameToLabel(oRailing, uid);
        setBimToolId(oRailing, uid);
    }

    /**
     * Exports a stair from the IFC-file.
     */
    protected void exportStair(IFCBUILDINGELEMENT oStair) {
        String uid = oStair.getGuid();
        SStair stair = importIfcStair(uid);
        SStairType type = getType(SStairType.class, oStair);
        // The shape type is a fallback used only when no type was found and the object is an
        // IFCSTAIR. NOTDEFINED and USERDEFINED give no type.
        if (type == null && oStair instanceof IFCSTAIR) {
            IFCSTAIR ifcstair = (IFCSTAIR) oStair;
            IFCSTAIRTYPEENUM shapeType = ifcstair.getShapeType();
            if (shapeType != null && shapeType != IFCSTAIRTYPEENUM.NOTDEFINED && shapeType != IFCSTAIRTYPEENUM.USERDEFINED) {
                String typeString = shapeType.getKey();
                LOG.debug("Type assigned from shape type for stair: {}", oStair.getGuid());
                type = importType(SStairType.class, typeString);
            }
        }
        if (type != null) {
            stair.type.setValue(type);
        }
        setNameToLabel(oStair, uid);
        setBimToolId(oStair, uid);
    }

    /**
     * Exports a furniture from the IFC-file.
     */
    protected void exportFurniture(IFCFURNISHINGELEMENT furniture) {
        String uid = furniture.getGuid();
        importIfcFurniture(uid);
        // Set attributes.
        setNameToLabel(furniture, uid);
        setBimToolId(furniture, uid);
    }
}
