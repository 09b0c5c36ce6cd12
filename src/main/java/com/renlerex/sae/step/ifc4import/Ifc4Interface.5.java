package com.renlerex.sae.step.ifc4import;
import com.renlerex.sae.geometry.CoordinateSystem;
import com.renlerex.sae.geometry.GeomUtils2D;
import com.renlerex.sae.geometry.MaterialInfo;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.RotationMatrix;
import com.renlerex.sae.geometry.TransformationMatrix;
import com.renlerex.sae.redox.Relation;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SElement;
import com.renlerex.sae.renlerex.construction.SMaterial;
import com.renlerex.sae.step.ifc4.IFCAPPLICATION;
import com.renlerex.sae.step.ifc4.IFCCOLOURRGB;
import com.renlerex.sae.step.ifc4.IFCCURVESTYLE;
import com.renlerex.sae.step.ifc4.IFCFILLAREASTYLE;
import com.renlerex.sae.step.ifc4.IFCGLOBALLYUNIQUEID;
import com.renlerex.sae.step.ifc4.IFCGRID;
import com.renlerex.sae.step.ifc4.IFCGRIDAXIS;
import com.renlerex.sae.step.ifc4.IFCGRIDPLACEMENT;
import com.renlerex.sae.step.ifc4.IFCGRIDPLACEMENTDIRECTIONSELECT;
import com.renlerex.sae.step.ifc4.IFCLABEL;
import com.renlerex.sae.step.ifc4.IFCLENGTHMEASURE;
import com.renlerex.sae.step.ifc4.IFCLOCALPLACEMENT;
import com.renlerex.sae.step.ifc4.IFCMATERIALDEFINITIONREPRESENTATION;
import com.renlerex.sae.step.ifc4.IFCMATERIALSELECT;
import com.renlerex.sae.step.ifc4.IFCOBJECT;
import com.renlerex.sae.step.ifc4.IFCOBJECTPLACEMENT;
import com.renlerex.sae.step.ifc4.IFCPRESENTATIONSTYLE;
import com.renlerex.sae.step.ifc4.IFCPRESENTATIONSTYLEASSIGNMENT;
import com.renlerex.sae.step.ifc4.IFCPRESENTATIONSTYLESELECT;
import com.renlerex.sae.step.ifc4.IFCPRODUCT;
import com.renlerex.sae.step.ifc4.IFCPROPERTY;
import com.renlerex.sae.step.ifc4.IFCPROPERTYSET;
import com.renlerex.sae.step.ifc4.IFCPROPERTYSETDEFINITIONSELECT;
import com.renlerex.sae.step.ifc4.IFCPROPERTYSINGLEVALUE;
import com.renlerex.sae.step.ifc4.IFCRELATIONSHIP;
import com.renlerex.sae.step.ifc4.IFCRELDEFINES;
import com.renlerex.sae.step.ifc4.IFCRELDEFINESBYPROPERTIES;
import com.renlerex.sae.step.ifc4.IFCRELDEFINESBYTYPE;
import com.renlerex.sae.step.ifc4.IFCREPRESENTATION;
import com.renlerex.sae.step.ifc4.IFCREPRESENTATIONITEM;
import com.renlerex.sae.step.ifc4.IFCSTYLEASSIGNMENTSELECT;
import com.renlerex.sae.step.ifc4.IFCSTYLEDITEM;
import com.renlerex.sae.step.ifc4.IFCSURFACESTYLE;
import com.renlerex.sae.step.ifc4.IFCSURFACESTYLEELEMENTSELECT;
import com.renlerex.sae.step.ifc4.IFCSURFACESTYLERENDERING;
import com.renlerex.sae.step.ifc4.IFCSURFACESTYLESHADING;
import com.renlerex.sae.step.ifc4.IFCTEXTSTYLE;
import com.renlerex.sae.step.ifc4.IFCTYPEOBJECT;
import com.renlerex.sae.step.ifc4.IFCVALUE;
import com.renlerex.sae.step.ifc4.IFCVIRTUALGRIDINTERSECTION;
import com.renlerex.saf.plugins.ifcplugin.StepInterface;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;
import javax.vecmath.Vector3d;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Imports IFC4 entities into the model: materials, grid and local placements, relations and type
 * information from property sets.
 */
public class Ifc4Interface extends StepInterface
{
    /**
     * Keys are simple IFC class names. If the bundle is missing, getBundle throws while the class
     * is being initialised, so the class cannot load.
     */
    static final ResourceBundle COMMON_PSETS_BY_CLASSES = ResourceBundle.getBundle(
            "com.renlerex.sae.step.res.CommonPropertySetsByClasses");
    private static final Logger LOG = LoggerFactory.getLogger(Ifc4Interface.class);

    @SuppressWarnings("unchecked")
    private MaterialInfo getMaterialInfo(IFCMATERIALDEFINITIONREPRESENTATION oMatDef)
    {
        MaterialInfo oMat = null;
        if (oMatDef != null)
        {
            List<IFCREPRESENTATION> oRepresentationList = oMatDef.getRepresentations();
            for (IFCREPRESENTATION oRep : oRepresentationList)
            {
                List<IFCREPRESENTATIONITEM> oRepItemList = oRep.getItems();
                for (IFCREPRESENTATIONITEM oRepItem : oRepItemList)
                {
                    oMat = convertToMaterialInfo((IFCREPRESENTATIONITEM) oRepItem);
                    if (oMat != null)
                        break;
                }

                if (oMat != null)
                    break;
            }
        }

        return oMat;
    }

    private void assignMaterialFromType(IFCMATERIALSELECT relatingMaterial,
                                        List<SMaterial> materialList, IFCTYPEOBJECT oType)
    {
        List<IFCRELDEFINESBYTYPE> oTypeRelVector = oType.getTypes();
        for (IFCRELDEFINESBYTYPE relationsByType : oTypeRelVector)
        {
            List<IFCOBJECT> objects = relationsByType.getRelatedObjects();

            // Set material to components
            for (IFCOBJECT component : objects)
            {
                assignMaterial(
                        relatingMaterial, materialList, (IFCGLOBALLYUNIQUEID) component
                                .getGlobalId(), false);
            }
        }
    }

    private void assignMaterial(IFCMATERIALSELECT relatingMaterial, List<SMaterial> materialList,
                                IFCGLOBALLYUNIQUEID componentGlobalId, boolean forceMaterialOverride)
    {
        String id = null;
        if (componentGlobalId != null)
        {
            id = componentGlobalId.getValue();
            SEntity component = (SEntity) getModel().getImportedObjects().get(id);
            if (component instanceof SElement &&
                    (forceMaterialOverride || !((SElement) component).material.isValue()))
            {
                ((SElement) component).material.setValue(materialList, true);

                setThicknessFromMaterial(relatingMaterial, (SElement) component);
            }
        }
    }

    String getTypeFromPset(IFCOBJECT oProduct)
    {
        String oType = null;
        List<IFCRELDEFINESBYPROPERTIES> definesByProperties = oProduct.getIsDefinedBy();

        String psetName = null;
        String className = oProduct.getClass().getName();
        className = className.substring(className.lastIndexOf(".") + 1);
        try
        {
            psetName = COMMON_PSETS_BY_CLASSES.getString(className);
        }
        catch (MissingResourceException e)
        {
            LOG.debug("No common pset defined for class {}", className);
        }

        for (IFCRELDEFINES relDef : definesByProperties)
        {
            if (relDef instanceof IFCRELDEFINESBYPROPERTIES)
            {
                IFCRELDEFINESBYPROPERTIES relDefByProperties = (IFCRELDEFINESBYPROPERTIES) relDef;
                IFCPROPERTYSETDEFINITIONSELECT relatingDef =
                        relDefByProperties.getRelatingPropertyDefinition();
                if (relatingDef instanceof IFCPROPERTYSET &&
                        ((IFCPROPERTYSET) relatingDef).getName().getStringValue()
                                .equalsIgnoreCase(psetName))
                {
                    List<IFCPROPERTY> properties = ((IFCPROPERTYSET) relatingDef).getHasProperties();
                    for (IFCPROPERTY element : properties)
                    {
                        if (element instanceof IFCPROPERTYSINGLEVALUE)
                        {
                            IFCPROPERTYSINGLEVALUE property = (IFCPROPERTYSINGLEVALUE) element;
                            String propertyName = property.getName().getStringValue();
                            IFCVALUE value = property.getNominalValue();
                            // Returns the first single-value property named exactly "Reference".
                            // The pset name itself is matched ignoring case.
                            if ("Reference".equals(propertyName))
                            {
                                oType = getStringTypeSafeValue(value);
                                break;
                            }
                        }
                    }
                }
            }

            if (oType != null)
            {
                break;
            }
        }
        return oType;
    }

    /**
     * Set only by exportApplication.
     */
    private boolean isArchiCAD = false;

    boolean isArchiCAD()
    {
        return isArchiCAD;
    }

    private void createRelation(Class cRelation, IFCRELATIONSHIP ifcRelation, String relatingID,
                                Vector relIDs)
    {
        SEntity oRelatingEntity = null;
        SEntity oRelatedEntity = null;

        if (cRelation != null && relIDs != null && relatingID != null)
        {
            oRelatingEntity = (SEntity) getModel().getImportedObjects().get(relatingID);

            for (int i = 0; i < relIDs.size(); i++)
            {
                String sId = (String) relIDs.get(i);
                if (getModel().getImportedObjects().containsKey(sId))
                {
                    oRelatedEntity = (SEntity) getModel().getImportedObjects().get(sId);

                    if (oRelatedEntity != null && oRelatingEntity != null &&
                            oRelatingEntity != oRelatedEntity)
                        // Self references are skipped.
                        oRelatingEntity.relate(
                                cRelation, oRelatedEntity, ifcRelation.getGlobalId()
                                        .getStringValue());
                }
            }
        }
    }

    private Relation createRelation(Class cRelation, IFCRELATIONSHIP ifcRelation,
                                    String relatingID, String relatedID)
    {
        SEntity oRelatingEntity = null;
        SEntity oRelatedEntity = null;

        if (cRelation != null && relatingID != null && relatedID != null)
        {
            if (getModel().getImportedObjects().containsKey(relatingID))
                oRelatingEntity = (SEntity) getModel().getImportedObjects().get(relatingID);

            if (getModel().getImportedObjects().containsKey(relatedID))
            {
                oRelatedEntity = (SEntity) getModel().getImportedObjects().get(relatedID);

                // Self references are skipped.
                if (oRelatedEntity != null && oRelatingEntity != null &&
                        oRelatingEntity != oRelatedEntity)

                    return oRelatingEntity.relate(
                            cRelation, oRelatedEntity,
                            ifcRelation != null ? ifcRelation.getGlobalId().getStringValue() :
                                    null);
            }
        }
        return null;
    }

    /**
     * Sets the placement coordinate system of the product as the origin of its imported
     * entity's coordinate system, if the product has an object placement.
     *
     * @param oProduct - to be exported.
     */
    protected void exportCoordinateSystemRelation(IFCPRODUCT oProduct)
    {
        IFCOBJECTPLACEMENT oLocalPlacement = oProduct.getObjectPlacement();

        if (oLocalPlacement == null)
        {
            return;
        }

        String sId = stepModel.getUniqueID(oProduct);
        CoordinateSystem productPlacementCS = null;

        // Placement types other than local and grid leave productPlacementCS null, so the entity's
        // coordinate system is left unchanged.
        if (oLocalPlacement instanceof IFCLOCALPLACEMENT)
        {
            productPlacementCS = getRefForLocalPlacement((IFCLOCALPLACEMENT) oLocalPlacement);
        }
        else if (oLocalPlacement instanceof IFCGRIDPLACEMENT)
        {
            productPlacementCS = getRefForGridPlacement((IFCGRIDPLACEMENT) oLocalPlacement);
        }

        if (productPlacementCS != null)
        {
            SEntity oEntity = (SEntity) getModel().getImportedObjects().get(sId);
            if (oEntity != null)
            {
                CoordinateSystem oCoord = oEntity.getCoordinateSystem();
                // This skips the case where the entity already uses this very system, so that a
                // coordinate system never becomes its own origin.
                if (oCoord != null && oCoord != productPlacementCS)
                {
                    oCoord.origin.setValue(productPlacementCS, true);
                }
            }
        }
    }

    /**
     * Returns the coordinate system of the grid.
     * <p/>
     * Implicitly assumes that all the grid lines are formed from the same grid coordinate system
     */
    private CoordinateSystem getGridCoordinateSystem(IFCVIRTUALGRIDINTERSECTION gridIntersection)
    {
        List<IFCGRIDAXIS> intersectingAxes = gridIntersection.getIntersectingAxes();
        // Only the first intersecting axis is examined. If the list is empty, get throws.
        IFCGRIDAXIS axis = intersectingAxes.get(0);

        CoordinateSystem oCoord = null;

        IFCGRID grid = null;
        List<IFCGRID> partOfU = axis.getPartOfU();
        List<IFCGRID> partOfV = axis.getPartOfV();
        List<IFCGRID> partOfW = axis.getPartOfW();

        // The grid is searched for through U, then V, then W membership. The result is null if the
        // axis belongs to no grid or the grid was not imported.
        if (!partOfU.isEmpty())
            grid = partOfU.get(0);
        else if (!partOfV.isEmpty())
            grid = partOfV.get(0);
        else if (!partOfW.isEmpty())
            grid = partOfW.get(0);

        if (grid != null)
        {
            String sId = stepModel.getUniqueID(grid);
            SEntity oEntity = (SEntity) getModel().getImportedObjects().get(sId);

            if (oEntity != null)
            {
                oCoord = oEntity.getCoordinateSystem();
            }
        }
        return oCoord;
    }

    /**
     * Calculates the point of the argument grid intersection.
     * <p/>
     * The intersection of the two first grid axes is moved by the offset distances of the grid
     * intersection. If the axes do not intersect, the directions are set to the x and y axes.
     *
     * @param gridIntersection - Grid intersection to calculate coordinates for
     * @param dir1 - Value will be set to the normalised direction of the first grid axis.
     * @param dir2 - Value will be set to the normalised direction of the second grid axis.
     * @param result - Value will be set to the calculated point.
     */
    private void getGridIntersection(IFCVIRTUALGRIDINTERSECTION gridIntersection, Vector3d dir1,
                                     Vector3d dir2, Vector3d result)
    {

        List<IFCGRIDAXIS> intersectingAxes = gridIntersection.getIntersectingAxes();

        IFCGRIDAXIS axis1 = intersectingAxes.get(0);
        IFCGRIDAXIS axis2 = intersectingAxes.get(1);

        boolean sameSense1 = axis1.getSameSense().getBooleanValue();
        boolean sameSense2 = axis2.getSameSense().getBooleanValue();

        Point[] points1 = getPointsFromCurve(axis1.getAxisCurve(), sameSense1);
        Point[] points2 = getPointsFromCurve(axis2.getAxisCurve(), sameSense2);

        // Both directions are taken from the curve points before the intersection test, so they
        // hold the un-normalised axis vectors if the lines do intersect.
        dir1.sub(points1[1], points1[0]);
        dir2.sub(points2[1], points2[0]);

        if (GeomUtils2D.lineLineIntersection(
                points1[0], points1[1], points2[0], points2[1], result))
        {
            dir1.normalize();
            dir2.normalize();
        }
        else
        {
            dir1.set(1d, 0d, 0d);
            dir2.set(0d, 1d, 0d);
        }

        List<IFCLENGTHMEASURE> offsetDistances = gridIntersection.getOffsetDistances();
        // At least two offset distances and two intersecting axes are required, or get throws. A
        // third offset, when present, is a plain z shift.
        double offset1 = convertLengthMeasure(offsetDistances.get(0));
        double offset2 = convertLengthMeasure(offsetDistances.get(1));
        double offset3 = 0d;

        if (offsetDistances.size() == 3)
        {
            offset3 = convertLengthMeasure(offsetDistances.get(2));
        }

        //flip offset if curve senses are reversed
        if (!sameSense1)
        {
            offset1 = -offset1;
        }
        if (!sameSense2)
        {
            offset2 = -offset2;
        }

        // each offset is applied perpendicular to its axis direction
        result.x += offset1 * -dir1.y + offset2 * -dir2.y;
        result.y += offset1 * dir1.x + offset2 * dir2.x;
        result.z += offset3;
    }

    private CoordinateSystem getRefForGridPlacement(IFCGRIDPLACEMENT ifcgridplacement)
    {
        IFCVIRTUALGRIDINTERSECTION intersection = ifcgridplacement.getPlacementLocation();

        Vector3d gridPoint = new Vector3d();
        Vector3d dir1 = new Vector3d();
        Vector3d dir2 = new Vector3d();
        getGridIntersection(intersection, dir1, dir2, gridPoint);

        IFCGRIDPLACEMENTDIRECTIONSELECT refIntersection =
                ifcgridplacement.getPlacementRefDirection();

        if (refIntersection != null &&
                refIntersection instanceof IFCVIRTUALGRIDINTERSECTION)
        {
            Vector3d refGridPoint = new Vector3d();
            // This call overwrites dir1 and dir2 with the reference intersection's axes. Only dir1
            // is then rebuilt, as the unit vector from the placement point towards the reference
            // point.
            getGridIntersection(
                    (IFCVIRTUALGRIDINTERSECTION) refIntersection, dir1, dir2, refGridPoint);

            dir1.sub(refGridPoint, gridPoint);
            dir1.normalize();
        }

        // z-axis = x-axis (cross) y-axis, y axis is perpendicular to X-axis in x-y plane
        Vector3d xVector = new Vector3d(dir1);
        Vector3d yVector = new Vector3d(-dir1.y, dir1.x, 0d);
        Vector3d zVector = new Vector3d();

        zVector.cross(xVector, yVector);

        RotationMatrix rot = new RotationMatrix();
        rot.setRotation(xVector, yVector, zVector);

        TransformationMatrix matrix = new TransformationMatrix(rot, gridPoint, 1d);

        CoordinateSystem result = new CoordinateSystem(null, matrix);

        // The new system is parented to the grid's coordinate system, when that grid was imported,
        // so gridPoint stays in grid-local coordinates.
        CoordinateSystem gridCS = getGridCoordinateSystem(intersection);
        if (gridCS != null)
        {
            result.origin.setValue(gridCS, true);
        }

        // The coordinate system is registered in the model, so each grid placement adds a new one.
        getModel().add(result);

        return result;
    }

    protected boolean isTypeDefinedInPset(IFCOBJECT component, String psetName,
                                          String typeAttribute)
    {
        List<IFCRELDEFINESBYPROPERTIES> relations = component.getIsDefinedBy();

        for (IFCRELDEFINES relation : relations)
        {
            if (relation instanceof IFCRELDEFINESBYPROPERTIES)
            {
                IFCRELDEFINESBYPROPERTIES ifcRelation = (IFCRELDEFINESBYPROPERTIES) relation;
                IFCPROPERTYSETDEFINITIONSELECT relatingPropertySetDefinition =
                        ifcRelation.getRelatingPropertyDefinition();

                if (relatingPropertySetDefinition instanceof IFCPROPERTYSET)
                {
                    IFCPROPERTYSET ifcPropertySet = (IFCPROPERTYSET) relatingPropertySetDefinition;
                    IFCLABEL setName = ifcPropertySet.getName();

                    if (setName != null && setName.getStringValue().equalsIgnoreCase(psetName))
                    {
                        if (ifcPropertySet.getHasProperties() != null)
                        {
                            List<IFCPROPERTY> props = ifcPropertySet.getHasProperties();
                            for (IFCPROPERTY property : props)
                            {
                                String propertyName = property.getName() != null ?
                                        property.getName().getStringValue() :
                                        "";
                                if (typeAttribute.equals(propertyName))
                                {
                                    IFCVALUE value = ((IFCPROPERTYSINGLEVALUE) property)
                                            .getNominalValue();
                                    return value != null;
                                }
                            }
                        }
                    }

                }
            }
        }
        return false;
    }

    protected void exportApplication(IFCAPPLICATION application)
    {
        if (application != null)
        {
            String fullName = convertLabelToString(application.getApplicationFullName());
            // The check is a case-sensitive substring match on the full application name.
            // isArchiCAD stays false if no application is exported.
            isArchiCAD = fullName.contains("ArchiCAD");
            getModel().setApplicationName(fullName);
        }
    }

    private List<String> convertLabelsToList(List<IFCLABEL> labels)
    {
        if (labels == null || labels.isEmpty())
        {
            return null;
        }
        List<String> list = new ArrayList<String>(labels.size());
        for (IFCLABEL label : labels)
        {
            String v = convertLabelToString(label);
            if (v != null)
            {
                list.add(v);
            }
        }

        return list;
    }

    /**
     * Raw map of MaterialInfo to its shared instance, filled only by
     * getMaterialInfoFromStyleElements.
     */
    private HashMap materialInfoMap = new HashMap<>();

    MaterialInfo convertToMaterialInfo(IFCREPRESENTATIONITEM item)
    {
        MaterialInfo materialInfo = null;

        if (item instanceof IFCSTYLEDITEM)
        {
            materialInfo = convertStyledItemToMaterialInfo((IFCSTYLEDITEM) item);
        }

        // The item's own styles are tried first. Only if they yield nothing are the styled items
        // that refer to this item searched, and the first one that gives a result wins.
        if (materialInfo == null)
        {
            @SuppressWarnings("unchecked")
            List<IFCSTYLEDITEM> styledByItem = item.getStyledByItem();
            for (IFCSTYLEDITEM styledItem : styledByItem)
            {
                materialInfo = convertStyledItemToMaterialInfo(styledItem);
                if (materialInfo != null)
                {
                    break;
                }
            }
        }

        return materialInfo;
    }

    private MaterialInfo convertStyledItemToMaterialInfo(IFCSTYLEDITEM styledItem)
    {
        List<IFCSTYLEASSIGNMENTSELECT> styles = styledItem.getStyles();

        // The first surface style that yields a MaterialInfo wins. Curve, fill-area and text
        // styles are logged and skipped without ending the search.
        for (IFCSTYLEASSIGNMENTSELECT styleAssignment : styles)
        {
            if (styleAssignment instanceof IFCPRESENTATIONSTYLEASSIGNMENT)
            {
                IFCPRESENTATIONSTYLEASSIGNMENT style =
                        (IFCPRESENTATIONSTYLEASSIGNMENT) styleAssignment;

                List<IFCPRESENTATIONSTYLESELECT> presStyles = style.getStyles();
                for (IFCPRESENTATIONSTYLESELECT presStyle : presStyles)
                {
                    if (presStyle instanceof IFCSURFACESTYLE)
                    {
                        IFCSURFACESTYLE surfacestyle = (IFCSURFACESTYLE) presStyle;
                        List<IFCSURFACESTYLEELEMENTSELECT> styleElements =
                                surfacestyle.getStyles();
                        MaterialInfo info = getMaterialInfoFromStyleElements(styleElements);
                        if (info != null)
                        {
                            return info;
                        }
                    }
                }
            }
            else if (styleAssignment instanceof IFCPRESENTATIONSTYLE)
            {
                if (styleAssignment instanceof IFCSURFACESTYLE)
                {
                    IFCSURFACESTYLE surfacestyle = (IFCSURFACESTYLE) styleAssignment;
                    List<IFCSURFACESTYLEELEMENTSELECT> styleElements = surfacestyle.getStyles();

                    MaterialInfo info = getMaterialInfoFromStyleElements(styleElements);
                    if (info != null)
                    {
                        return info;
                    }
                }
                else if (styleAssignment instanceof IFCCURVESTYLE)
                {
                    LOG.error("IFCCURVESTYLE not supported");
                }
                else if (styleAssignment instanceof IFCFILLAREASTYLE)
                {
                    LOG.error("IFCFILLAREASTYLE not supported");
                }
                else if (styleAssignment instanceof IFCTEXTSTYLE)
                {
                    LOG.error("IFCTEXTSTYLE not supported");
                }
            }
        }

        return null;
    }

    @SuppressWarnings("unchecked")
    private MaterialInfo getMaterialInfoFromStyleElements(
            List<IFCSURFACESTYLEELEMENTSELECT> styleElements)
    {
        MaterialInfo info;
        // Only the first shading element counts. Later shading elements in the list are never
        // read.
        for (IFCSURFACESTYLEELEMENTSELECT sStyle : styleElements)
        {
            if (sStyle instanceof IFCSURFACESTYLESHADING)
            {
                IFCSURFACESTYLESHADING shading = (IFCSURFACESTYLESHADING) sStyle;

                IFCCOLOURRGB surfaceColour = shading.getSurfaceColour();
                float transparency = 0f;
                if (shading instanceof IFCSURFACESTYLERENDERING)
                {
                    IFCSURFACESTYLERENDERING rendering = (IFCSURFACESTYLERENDERING) shading;
                    // Full transparency is treated as opaque
                    transparency =
                            (float) getNormalisedRatioMeasure(rendering.getTransparency(), 0);
                    // A transparency of exactly 1 is stored as 0, so fully transparent surfaces
                    // render opaque.
                    if (transparency == 1)
                    {
                        transparency = 0f;
                    }
                }

                info = new MaterialInfo((float) getNormalisedRatioMeasure(surfaceColour.getRed(),
                                                                          0.5
                ), (float) getNormalisedRatioMeasure(surfaceColour.getGreen(), 0.5
                ), (float) getNormalisedRatioMeasure(surfaceColour.getBlue(), 0.5
                                                  ),
                                        transparency, 0f
                );

                // Reuse an equal material info created earlier
                MaterialInfo old = (MaterialInfo) materialInfoMap.get(info);
                if (old != null)
                {
                    info = old;
                }
                else
                {
                    materialInfoMap.put(info, info);
                }

                return info;
            }
        }
        return null;
    }

    static final double TWO_PI = 2d * Math.PI;


}
