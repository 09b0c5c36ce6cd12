package com.renlerex.sae.step;

import com.renlerex.ifc.ifc.STRING;
import com.renlerex.sae.geometry.BoundaryRepresentation;
import com.renlerex.sae.geometry.BoundingBox;
import com.renlerex.sae.geometry.Extrusion;
import com.renlerex.sae.geometry.GEntity;
import com.renlerex.sae.geometry.MappedGeometry;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SColumn;
import com.renlerex.sae.renlerex.construction.SColumnType;
import com.renlerex.sae.renlerex.construction.SDoor;
import com.renlerex.sae.renlerex.construction.SDoorType;
import com.renlerex.sae.renlerex.construction.SFurniture;
import com.renlerex.sae.renlerex.construction.SOpening;
import com.renlerex.sae.renlerex.construction.SRailing;
import com.renlerex.sae.renlerex.construction.SRoof;
import com.renlerex.sae.renlerex.construction.SRoofType;
import com.renlerex.sae.renlerex.construction.SSlab;
import com.renlerex.sae.renlerex.construction.SSlabType;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.SSpaceType;
import com.renlerex.sae.renlerex.construction.SStair;
import com.renlerex.sae.renlerex.construction.SWallType;
import com.renlerex.sae.renlerex.construction.SWindow;
import com.renlerex.sae.step.ifc2x.IFCBOOLEAN;
import com.renlerex.sae.step.ifc2x.IFCCOLUMN;
import com.renlerex.sae.step.ifc2x.IFCDOOR;
import com.renlerex.sae.step.ifc2x.IFCELEMENT;
import com.renlerex.sae.step.ifc2x.IFCOBJECT_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCOPENINGELEMENT;
import com.renlerex.sae.step.ifc2x.IFCPROPERTY;
import com.renlerex.sae.step.ifc2x.IFCPROPERTYSET;
import com.renlerex.sae.step.ifc2x.IFCPROPERTYSINGLEVALUE;
import com.renlerex.sae.step.ifc2x.IFCRAILING;
import com.renlerex.sae.step.ifc2x.IFCRELFILLSELEMENT;
import com.renlerex.sae.step.ifc2x.IFCRELFILLSELEMENT_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCROOF;
import com.renlerex.sae.step.ifc2x.IFCROOT;
import com.renlerex.sae.step.ifc2x.IFCSLAB;
import com.renlerex.sae.step.ifc2x.IFCSPACE;
import com.renlerex.sae.step.ifc2x.IFCVALUE;
import com.renlerex.saf.plugins.ifcplugin.StepInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Ifc2xInterface extends StepInterface {
    private static final Logger LOG = LoggerFactory.getLogger(Ifc2xInterface.class);
    private final Ifc2xPropertySetUtils propertySetUtils = new Ifc2xPropertySetUtils(this);

    private void importPsetColumnCommon(final IFCPROPERTYSET ifcPropertySet, final IFCOBJECT_VECTOR relatedObjects) {
        // Nothing is imported when the set or its related objects are empty.
        if (isEmptyPropertySet(ifcPropertySet, relatedObjects)) {
            return;
        }

        // Any size that is missing or not positive stays at the -1 sentinel and is skipped below,
        // so the column keeps its existing value.
        String refId = null;
        double length = -1;
        double width = -1;
        double height = -1;

        // If a property name repeats, the last occurrence wins.
        final Enumeration props = ifcPropertySet.getHasProperties().elements();
        while (props.hasMoreElements()) {
            final IFCPROPERTY property = (IFCPROPERTY) props.nextElement();
            final String propertyName = property.getName().getStringValue();
            final IFCVALUE value = ((IFCPROPERTYSINGLEVALUE) property).getNominalValue();
            if (propertyName.equals("Reference")) {
                refId = getStringTypeSafeValue(value);
            } else if (propertyName.equals("Length")) {
                length = convertPositiveLengthMeasure(value);
            } else if (propertyName.equals("Width")) {
                width = convertPositiveLengthMeasure(value);
            } else if (propertyName.equals("Height")) {
                height = convertPositiveLengthMeasure(value);
            }
        }

        // An empty Reference assigns no type, but the size values below are still applied.
        if (refId != null && refId.length() > 0) {
            final SColumnType columnType = importType(SColumnType.class, refId);
            assignTypeToComponents(relatedObjects, columnType, IFCCOLUMN.class, SColumn.class);
        }

        final Enumeration objects = relatedObjects.elements();
        while (objects.hasMoreElements()) {
            final Object object = objects.nextElement();
            if (object instanceof IFCCOLUMN) {
                final IFCCOLUMN ifcColumn = (IFCCOLUMN) object;
                final String guid = ifcColumn.getGuid();
                final SColumn column = (SColumn) this.getModel().getEntityWithGuid(guid, SColumn.class);

                // Pset names do not map one to one: Width goes to profWidth, Length to profHeight,
                // and Height to the column length.
                if (width > 0) {
                    column.profWidth.setValue(width, true);
                }

                if (length > 0) {
                    column.profHeight.setValue(length, true);
                }

                if (height > 0) {
                    column.length.setValue(height, true);
                }
            }
        }
    }

    private void importSpaceCommon(final IFCPROPERTYSET ifcPropertySet, final IFCOBJECT_VECTOR relatedObjects) {
        if (isEmptyPropertySet(ifcPropertySet, relatedObjects)) {
            return;
        }
        String code1 = null;
        String code2 = null;
        String code3 = null;
        final Enumeration props = ifcPropertySet.getHasProperties().elements();

        while (props.hasMoreElements()) {
            final IFCPROPERTY property = (IFCPROPERTY) props.nextElement();
            final String propertyName = property.getName().getStringValue();
            final IFCVALUE value = ((IFCPROPERTYSINGLEVALUE) property).getNominalValue();

            // Names here match ignoring case, unlike the other property set importers, which use
            // exact equals.
            if ("Reference".equalsIgnoreCase(propertyName)) {
                code1 = getStringTypeSafeValue(value);
            } else if ("OccupancyType".equalsIgnoreCase(propertyName)) {
                code2 = getStringTypeSafeValue(value);
            } else if ("CodeUseType".equalsIgnoreCase(propertyName)) {
                code3 = getStringTypeSafeValue(value);
            }
        }

        // Priority is Reference, then OccupancyType, then CodeUseType. A Reference that is present
        // but empty still wins, and the length check below then assigns no type.
        final String code = code1 != null ? code1 : (code2 != null ? code2 : code3);

        if (code != null && code.length() > 0) {

            final SSpaceType spaceType = importType(SSpaceType.class, code);
            assignTypeToComponents(relatedObjects, spaceType, IFCSPACE.class, SSpace.class);
        }
    }

    private void importWallCommon(final IFCPROPERTYSET ifcPropertySet, final IFCOBJECT_VECTOR relatedObjects,
                                  final Class wallIfcClass, final Class wallClass) {
        if (isEmptyPropertySet(ifcPropertySet, relatedObjects)) {
            return;
        }

        String refId = null;
        String fireRating = null;
        final Enumeration props = ifcPropertySet.getHasProperties().elements();
        while (props.hasMoreElements()) {
            final IFCPROPERTY property = (IFCPROPERTY) props.nextElement();
            final String propertyName = property.getName().getStringValue();
            final IFCVALUE value = ((IFCPROPERTYSINGLEVALUE) property).getNominalValue();
            if (propertyName.equals("Reference")) {
                refId = getStringTypeSafeValue(value);
            } else if (propertyName.equals("FireRating")) {
                fireRating = getStringTypeSafeValue(value);
            }
        }

        if (refId != null && refId.length() > 0) {
            final SWallType wallType = importType(SWallType.class, refId);
            // The fire rating is stored on the shared type, so it reaches every wall assigned to
            // that type. Without a non-empty Reference, the fire rating is ignored.
            if (fireRating != null) {
                wallType.fireRating.setValue(fireRating, true);
            }

            assignTypeToComponents(relatedObjects, wallType, wallIfcClass, wallClass);
        }
    }

    /**
     * Importer for roof property sets.
     *
     * @param ifcPropertySet property set
     * @param relatedObjects objects related to the property set
     */
    private void importRoofCommon(final IFCPROPERTYSET ifcPropertySet, final IFCOBJECT_VECTOR relatedObjects) {
        if (isEmptyPropertySet(ifcPropertySet, relatedObjects)) {
            return;
        }

        String type = null;
        final Enumeration props = ifcPropertySet.getHasProperties().elements();
        while (props.hasMoreElements()) {
            final IFCPROPERTY property = (IFCPROPERTY) props.nextElement();
            final String propertyName = property.getName().getStringValue();
            final IFCVALUE value = ((IFCPROPERTYSINGLEVALUE) property).getNominalValue();
            // Stops at the first Reference, unlike the slab importer, which keeps the last one.
            if (propertyName.equals("Reference")) {
                type = getStringTypeSafeValue(value);
                break;
            }
        }

        setSlabOrRoofType(relatedObjects, type);
    }

    /**
     * Importer for slab property sets.
     *
     * @param ifcPropertySet property set
     * @param relatedObjects objects related to the property set
     */
    private void importSlabCommon(final IFCPROPERTYSET ifcPropertySet, final IFCOBJECT_VECTOR relatedObjects) {
        if (isEmptyPropertySet(ifcPropertySet, relatedObjects)) {
            return;
        }

        String type = null;
        final Enumeration props = ifcPropertySet.getHasProperties().elements();
        while (props.hasMoreElements()) {
            final IFCPROPERTY property = (IFCPROPERTY) props.nextElement();
            final String propertyName = property.getName().getStringValue();
            final IFCVALUE value = ((IFCPROPERTYSINGLEVALUE) property).getNominalValue();
            if (propertyName.equals("Reference")) {
                type = getStringTypeSafeValue(value);
            }
        }

        setSlabOrRoofType(relatedObjects, type);
    }

    private void setSlabOrRoofType(final IFCOBJECT_VECTOR relatedObjects, final String refId) {
        if (refId != null && refId.length() > 0) {
            SSlabType slabType = null;
            SRoofType roofType = null;

            final Enumeration objects = relatedObjects.elements();
            while (objects.hasMoreElements()) {
                final Object object = objects.nextElement();
                if (object instanceof IFCSLAB || object instanceof IFCROOF) {
                    final IFCROOT ifcSlab = (IFCROOT) object;
                    final String guid = ifcSlab.getGuid();
                    // The lookup asks for SSlab.class, but the result is dispatched on its runtime
                    // type, so slabs and roofs can share one property set.
                    final SEntity entity = this.getModel().getEntityWithGuid(guid, SSlab.class);
                    if (entity instanceof SSlab) {
                        // Each type is imported lazily, at most once per call, and only when an
                        // element of that kind is present. The same Reference can therefore yield
                        // both a slab type and a roof type.
                        if (slabType == null) {
                            slabType = importType(SSlabType.class, refId);
                        }
                        entity.type.setValue(slabType, true);
                    } else if (entity instanceof SRoof) {
                        if (roofType == null) {
                            roofType = importType(SRoofType.class, refId);
                        }
                        entity.type.setValue(roofType, true);
                    }
                }
            }
        }
    }

    protected void importIfcDoorCommon(final IFCPROPERTYSET ifcPropertySet, final IFCOBJECT_VECTOR relatedObjects) {
        if (isEmptyPropertySet(ifcPropertySet, relatedObjects)) {
            return;
        }
        String refId = null;
        String fireRating = null;
        Boolean isExternal = null;

        final Enumeration props = ifcPropertySet.getHasProperties().elements();

        while (props.hasMoreElements()) {
            final IFCPROPERTY property = (IFCPROPERTY) props.nextElement();
            final String propertyName = property.getName().getStringValue();
            final IFCVALUE value = ((IFCPROPERTYSINGLEVALUE) property).getNominalValue();
            if (propertyName.equals("Reference")) {
                refId = getStringTypeSafeValue(value);
            } else if (propertyName.equals("FireRating")) {
                fireRating = getStringTypeSafeValue(value);
            } else if (propertyName.equals("IsExternal")) {
                isExternal = getBooleanTypeSafeValue(value);
            }
        }

        if (refId != null && refId.length() > 0) {
            final SDoorType type = importType(SDoorType.class, refId);
            // Fire rating and IsExternal are written to the shared door type and are dropped when
            // there is no non-empty Reference.
            if (fireRating != null) {
                type.fireRating.setValue(fireRating, true);
            }

            // A null here means the property was absent or not a boolean, and the type's flag is
            // left unchanged.
            if (isExternal != null) {
                type.isExternal.setValue(isExternal.booleanValue(), true);
            }

            assignTypeToComponents(relatedObjects, type, IFCDOOR.class, SDoorType.class);
        }
    }

    /**
     * Returns null for a null value and for a value that is not IFCBOOLEAN; only the second case
     * is logged.
     */
    protected Boolean getBooleanTypeSafeValue(final IFCVALUE value) {
        Boolean boolResult = null;
        if (value instanceof IFCBOOLEAN) {
            boolResult = ((IFCBOOLEAN) value).getBooleanValue() ? Boolean.TRUE : Boolean.FALSE;
        } else if (value != null) {
            LOG.error("Boolean property value is instanceof " + value.getClass());
        }
        return boolResult;
    }

    /**
     * STRING values are read directly, other value kinds are converted by propertySetUtils, and
     * null yields null.
     */
    protected String getStringTypeSafeValue(final IFCVALUE value) {
        if (value instanceof STRING) {
            return ((STRING) value).getStringValue();
        } else if (value != null) {
            return propertySetUtils.getStringValue(value);

        } else {
            return null;
        }
    }

    /**
     * Importer for railing property sets.
     *
     * @param ifcPropertySet ifcPropertySet
     * @param relatedObjects objects related to the property set
     */
    protected void importIfcRailingCommon(final IFCPROPERTYSET ifcPropertySet,
                                          final IFCOBJECT_VECTOR relatedObjects) {
        if (isEmptyPropertySet(ifcPropertySet, relatedObjects)) {
            return;
        }
        // -1 marks a missing height; only a positive height is written to the railing.
        double height = -1;

        final Enumeration props = ifcPropertySet.getHasProperties().elements();
        while (props.hasMoreElements()) {
            final IFCPROPERTY property = (IFCPROPERTY) props.nextElement();
            final String propertyName = property.getName().getStringValue();
            final IFCVALUE value = ((IFCPROPERTYSINGLEVALUE) property).getNominalValue();
            if (propertyName.equals("Height")) {
                height = convertPositiveLengthMeasure(value);
            }
        }

        final Enumeration objects = relatedObjects.elements();
        while (objects.hasMoreElements()) {
            final Object object = objects.nextElement();
            if (object instanceof IFCRAILING) {
                final IFCRAILING ifcRailing = (IFCRAILING) object;
                final String guid = ifcRailing.getGuid();
                final SRailing column = (SRailing) this.getModel().getEntityWithGuid(guid, SRailing.class);

                if (height > 0) {
                    column.height.setValue(height, true);
                }
            }
        }
    }

    /**
     * Reads in reference in property set to IFC-model.
     *
     * @param ifcPropertySet Property Set
     * @param relatedObjects List of IFC-objects related to property set
     */
    protected void importTypeFromPset(final IFCPROPERTYSET ifcPropertySet,
                                      final IFCOBJECT_VECTOR relatedObjects) {
        if (isEmptyPropertySet(ifcPropertySet, relatedObjects)) {
            return;
        }

        String refId = null;
        for (final Object prop : ifcPropertySet.getHasProperties()) {
            final IFCPROPERTY property = (IFCPROPERTY) prop;
            final String propertyName = property.getName().getStringValue();
            // Unlike the other importers, this one checks the property kind before casting, and it
            // uses the first Reference found.
            if (propertyName.equals("Reference") && property instanceof IFCPROPERTYSINGLEVALUE) {
                final IFCVALUE value = ((IFCPROPERTYSINGLEVALUE) property).getNominalValue();
                refId = getStringTypeSafeValue(value);
                break;
            }
        }

        // Only a non-empty reference assigns a type. The type kind is left to
        // assignTypeToComponents.
        if (refId != null && refId.length() > 0) {
            assignTypeToComponents(relatedObjects, refId);
        }
    }

    /**
     * Creates a SEntity and imports its attributes.
     *
     * @param sId id of the IFC entity
     * @param entityClass class of the  entity
     * @return SEntity the entity created
     */
    public SEntity importIfcObject(final String sId, final Class entityClass) {
        // A missing component is logged and null is returned; the coordinate system is imported
        // only for an existing entity.
        final SEntity entity = getComponentInstance(entityClass, sId);
        if (entity != null) {
            importIfcCoordinateSystem(sId, entity);
        } else {
            final String message = "The object with UID " + sId + " is not existing in the getModel().";
            LOG.error(message);
        }
        return entity;
    }

    @Override
    public GEntity importIfcGeometry(final String id, final SEntity entity) {
        GEntity geometry = null;
        // Doors and windows use the parametric fallback chain; every other entity uses the
        // inherited import.
        if (entity instanceof SDoor || entity instanceof SWindow) {
            geometry = importIfcParametricShape(id, entity);
        } else {
            geometry = super.importIfcGeometry(id, entity);
        }
        return geometry;
    }

    /**
     * Doors and windows try shape sources in a fixed order: boundary representation, then
     * parametric shape, then extrusion, then bounding box. The first non-null result wins. The
     * geometry read from the entity here is kept only when it is neither a door nor a window.
     */
    private GEntity importIfcParametricShape(final String id, final SEntity sEntity) {
        GEntity gEntity = sEntity != null ? sEntity.getGeometry() : null;
        final boolean isDoor = sEntity instanceof SDoor;
        final boolean isWindow = sEntity instanceof SWindow;

        if (isDoor || isWindow) {
            // Only getProductParametricShape receives this list, so it can be non-empty only when
            // that branch ran.
            final ArrayList relatedIds = new ArrayList();

            gEntity = getProductShape(id, sEntity, BoundaryRepresentation.class);
            if (gEntity == null) {
                gEntity = getProductParametricShape(id, relatedIds, sEntity);
                if (gEntity == null) {
                    gEntity = getProductShape(id, sEntity, Extrusion.class);
                    if (gEntity == null) {
                        gEntity = getProductShape(id, sEntity, BoundingBox.class);
                    }
                }
            }
            if (gEntity != null) {
                // Keep the value returned by addGeometry, since that is what this method returns
                // and what related elements are mapped from.
                gEntity = addGeometry(gEntity, sEntity);

                GEntity source = gEntity;
                // Map related elements to the underlying source rather than to a mapped wrapper,
                // so one mapping never points at another.
                if (source instanceof MappedGeometry) {
                    source = ((MappedGeometry) source).getSource();
                }

                if (!relatedIds.isEmpty()) {
                    final Iterator iter = relatedIds.iterator();
                    while (iter.hasNext()) {
                        final String relId = (String) iter.next();
                        SEntity relEntity = null;

                        if (isWindow) {
                            relEntity = this.getModel().getEntityWithGuid(relId, SWindow.class);
                        } else if (isDoor) {
                            relEntity = this.getModel().getEntityWithGuid(relId, SDoor.class);
                        }
                        // Elements that already have geometry keep it; only those without any get
                        // a mapping to the shared source.
                        if (relEntity != null && relEntity.getGeometry() == null) {
                            final MappedGeometry mappedGeometry = new MappedGeometry(relEntity, source);
                            addGeometry(mappedGeometry, relEntity);
                        }
                    }
                }
            }
        }

        return gEntity;
    }

    /**
     * Returns the opening filled by this element, or null when it fills no void or the opening has
     * no imported object. Only the first fills-voids relation is considered.
     */
    SOpening getImportedOpening(final IFCELEMENT fill) {
        SOpening opening = null;
        final IFCRELFILLSELEMENT_VECTOR fillsVoids = fill.getFillsVoids();
        if (fillsVoids != null && !fillsVoids.isEmpty()) {
            final IFCOPENINGELEMENT ifcOpening = ((IFCRELFILLSELEMENT) fillsVoids.get(0)).getRelatingOpeningElement();
            if (ifcOpening != null) {
                opening = (SOpening) this.getModel().getImportedObjects().get(ifcOpening.getGuid());
            }
        }
        return opening;
    }

    /**
     * Creates a SStair and imports its attributes.
     *
     * @param sId id of the IFC entity
     * @return SStair the stair created
     */
    public SStair importIfcStair(final String sId) {
        // Returns null when no component exists for the id, since importIfcObject does.
        return (SStair) importIfcObject(sId, SStair.class);
    }

    /**
     * Creates a SFurniture and imports its attributes.
     *
     * @param sId id of the IFC entity
     * @return SFurniture the furniture created
     */
    public SFurniture importIfcFurniture(final String sId) {
        // Returns null when no component exists for the id, since importIfcObject does.
        return (SFurniture) importIfcObject(sId, SFurniture.class);
    }
}
