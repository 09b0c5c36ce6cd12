package com.renlerex.sae.step.ifc4import;

import com.renlerex.ifc.ifc.ENUMERATION;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.Groups;
import com.renlerex.sae.redox.Item;
import com.renlerex.sae.res.SaeRes;
import com.renlerex.sae.renlerex.SBoundedBy;
import com.renlerex.sae.renlerex.SContainsReferenced;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.SFills;
import com.renlerex.sae.renlerex.SProvides;
import com.renlerex.sae.renlerex.SType;
import com.renlerex.sae.renlerex.construction.SBeam;
import com.renlerex.sae.renlerex.construction.SBeamType;
import com.renlerex.sae.renlerex.construction.SColumn;
import com.renlerex.sae.renlerex.construction.SColumnType;
import com.renlerex.sae.renlerex.construction.SCovering;
import com.renlerex.sae.renlerex.construction.SCoveringType;
import com.renlerex.sae.renlerex.construction.SDoor;
import com.renlerex.sae.renlerex.construction.SDoorType;
import com.renlerex.sae.renlerex.construction.SFurniture;
import com.renlerex.sae.renlerex.construction.SFurnitureType;
import com.renlerex.sae.renlerex.construction.SGroup;
import com.renlerex.sae.renlerex.construction.SLightFixtureType;
import com.renlerex.sae.renlerex.construction.SMaterial;
import com.renlerex.sae.renlerex.construction.SObject;
import com.renlerex.sae.renlerex.construction.SObjectType;
import com.renlerex.sae.renlerex.construction.SOpening;
import com.renlerex.sae.renlerex.construction.SOpeningType;
import com.renlerex.sae.renlerex.construction.SProduct;
import com.renlerex.sae.renlerex.construction.SRailing;
import com.renlerex.sae.renlerex.construction.SRailingType;
import com.renlerex.sae.renlerex.construction.SRoof;
import com.renlerex.sae.renlerex.construction.SRoofType;
import com.renlerex.sae.renlerex.construction.SSlab;
import com.renlerex.sae.renlerex.construction.SSlabType;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.SSpaceBoundary;
import com.renlerex.sae.renlerex.construction.SSpaceType;
import com.renlerex.sae.renlerex.construction.SStair;
import com.renlerex.sae.renlerex.construction.SStairType;
import com.renlerex.sae.renlerex.construction.SVirtualElement;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.sae.renlerex.construction.SWallType;
import com.renlerex.sae.renlerex.construction.SWindow;
import com.renlerex.sae.renlerex.construction.SWindowType;
import com.renlerex.sae.renlerex.construction.buildingservices.SLightFixture;
import com.renlerex.sae.step.ifc4.IFCBUILDINGELEMENT;
import com.renlerex.sae.step.ifc4.IFCCLASSIFICATION;
import com.renlerex.sae.step.ifc4.IFCCLASSIFICATIONREFERENCE;
import com.renlerex.sae.step.ifc4.IFCCLASSIFICATIONREFERENCESELECT;
import com.renlerex.sae.step.ifc4.IFCCLASSIFICATIONSELECT;
import com.renlerex.sae.step.ifc4.IFCDEFINITIONSELECT;
import com.renlerex.sae.step.ifc4.IFCELEMENT;
import com.renlerex.sae.step.ifc4.IFCGLOBALLYUNIQUEID;
import com.renlerex.sae.step.ifc4.IFCGROUP;
import com.renlerex.sae.step.ifc4.IFCIDENTIFIER;
import com.renlerex.sae.step.ifc4.IFCLABEL;
import com.renlerex.sae.step.ifc4.IFCMATERIAL;
import com.renlerex.sae.step.ifc4.IFCOBJECT;
import com.renlerex.sae.step.ifc4.IFCOBJECTDEFINITION;
import com.renlerex.sae.step.ifc4.IFCOPENINGELEMENT;
import com.renlerex.sae.step.ifc4.IFCPHYSICALORVIRTUALENUM;
import com.renlerex.sae.step.ifc4.IFCPRODUCT;
import com.renlerex.sae.step.ifc4.IFCPRODUCTREPRESENTATION;
import com.renlerex.sae.step.ifc4.IFCRELASSIGNSTOGROUP;
import com.renlerex.sae.step.ifc4.IFCRELASSOCIATESCLASSIFICATION;
import com.renlerex.sae.step.ifc4.IFCRELATIONSHIP;
import com.renlerex.sae.step.ifc4.IFCRELDEFINESBYTYPE;
import com.renlerex.sae.step.ifc4.IFCRELFILLSELEMENT;
import com.renlerex.sae.step.ifc4.IFCRELSPACEBOUNDARY;
import com.renlerex.sae.step.ifc4.IFCREPRESENTATION;
import com.renlerex.sae.step.ifc4.IFCROOT;
import com.renlerex.sae.step.ifc4.IFCSPACE;
import com.renlerex.sae.step.ifc4.IFCSPACEBOUNDARYSELECT;
import com.renlerex.sae.step.ifc4.IFCTYPEOBJECT;
import com.renlerex.sae.step.res.Ifc2xInterfaceMessages;
import com.renlerex.saf.plugins.classificationplugin.Classification;
import com.renlerex.saf.plugins.classificationplugin.ClassificationPlugin;
import com.renlerex.saf.plugins.classificationplugin.ClassificationReference;
import com.renlerex.saf.plugins.ifcplugin.StepInterface;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Ifc4Interface extends StepInterface
{

    private static final Logger LOG = LoggerFactory.getLogger(Ifc4Interface.class);


    /**
     * GEOMETRY IMPORT
     */

    final Ifc4GeomUtils geomUtils = new Ifc4GeomUtils(this);

    /**
     * Transient caches that are not kept with the object. clearData resets both to null.
     */
    protected transient HashMap<Integer, List<SMaterial>> materialLayerSetMap = null;
    protected transient HashMap<IFCMATERIAL, SMaterial> materialMap = null;


    /**
     * IFC Import
     */

    private void importType(IFCPRODUCT product)
    {
        String guid = product.getGlobalId().getStringValue();
        SEntity entity = (SEntity) getModel().getImportedObjects().get(guid);
        String code = null;
        // Types are only resolved for products already present in the imported objects. Otherwise
        // nothing happens.
        if (entity != null)
        {
            {
                // A non-empty type name from the property set takes precedence over IsTypedBy
                // relations.
                String typeFromPset = getTypeFromPset(product);
                if (typeFromPset != null && !typeFromPset.isEmpty()) code = typeFromPset;
            }

            if (code == null)
            {
                List<IFCRELDEFINESBYTYPE> isTypedBy = product.getIsTypedBy();
                // There is no break, so when several typing relations carry a non-empty name, the
                // last one wins.
                for (IFCRELDEFINESBYTYPE ifcreldefinesbytype : isTypedBy)
                {
                    IFCTYPEOBJECT type = ifcreldefinesbytype.getRelatingType();
                    if (type != null && type.getName() != null && !type.getName().getStringValue().isEmpty())
                    {
                        code = type.getName().getStringValue();
                    }
                }
            }

            if (code != null)
            {
                Class<? extends SType> typeClass = getTypeClass(entity);
                SType type = importType(typeClass, code);
                entity.type.setValue(type, true);
            }
        }
    }


    /**
     * Returns null when importIfcObject yields no entity. An existing label is kept when the IFC
     * name is null. A null predefinedType is passed on as null.
     */
    SEntity exportObject(IFCOBJECTDEFINITION object, Class<?> clazz, ENUMERATION predefinedType)
    {
        String uid = object.getGlobalId().getStringValue();
        SEntity entity = importIfcObject(uid, clazz);
        if (entity != null)
        {
            String name = object.getName() != null ? object.getName().getValue() : null;
            if (name != null) entity.label.setValue(name, true);
            if (object instanceof IFCELEMENT)
            {
                setBimToolId((IFCELEMENT) object, entity);
            }
            entity.setPredefinedType(predefinedType != null ? predefinedType.getStringValue() : null);
        }
        return entity;
    }

    SEntity exportObject(IFCOBJECTDEFINITION object, Class clazz)
    {
        return exportObject(object, clazz, null);
    }


    /**
     * Two passes. First, every old entity whose GlobalId no longer maps to an IFCOBJECT in the new
     * import is deleted. Then entries whose item is now deleted are dropped from the old map. The
     * geometry cache is pruned last, after all deletions.
     */
    private void removeDeletedComponents(Map oldImportedObjects, Map newImportedObjects)
    {
        // The keys are copied to an array first because the second loop removes entries from
        // oldImportedObjects, and removing while iterating its key set directly would throw
        // ConcurrentModificationException with the usual map implementations.
        Object[] oldKeys = oldImportedObjects.keySet().toArray(new Object[oldImportedObjects.keySet().size()]);
        for (Object oldKey : oldKeys)
        {
            if (!(newImportedObjects.get(oldKey) instanceof IFCOBJECT))
            {
                SEntity entity = (SEntity) oldImportedObjects.get(oldKey);
                getModel().deleteImportedEntity(entity, false);
            }
        }

        for (Object oldKey : oldKeys)
        {
            Object obj = oldImportedObjects.get(oldKey);
            if (obj != null && obj instanceof Item)
            {
                Item item = (Item) obj;
                if (item.isDeleted()) oldImportedObjects.remove(oldKey);
            }
        }
        Java3dPlugin.getInstance().getGeometryCache().removeDeletedEntries();
    }

    private void importTypeFromType(IFCRELDEFINESBYTYPE ifcreldefinesbytype)
    {
        // Returns without changes when the relation, the type, its name or its related objects are
        // missing or empty.
        if (ifcreldefinesbytype == null) return;

        IFCTYPEOBJECT relatingType = ifcreldefinesbytype.getRelatingType();
        if (relatingType == null) return;

        String typeName = convertLabelToString(relatingType.getName());
        if (typeName == null || typeName.length() == 0) return;

        List<IFCOBJECT> relatedObjects = ifcreldefinesbytype.getRelatedObjects();
        if (relatedObjects.isEmpty()) return;
        IFCOBJECT firstComponent = relatedObjects.get(0);
        if (firstComponent == null || firstComponent.getGlobalId() == null) return;
        String guid = firstComponent.getGlobalId().getStringValue();
        SEntity component = (SEntity) getModel().getImportedObjects().get(guid);

        // The type class is chosen from the first related object only. Every related object is
        // then related to that single SType.
        Class<? extends SType> typeClass = getTypeClass(component);

        SType type = getImportedType(relatingType, typeClass);
        for (IFCOBJECT ifcObject : relatedObjects)
        {
            IFCGLOBALLYUNIQUEID globalId = ifcObject.getGlobalId();
            if (globalId != null)
            {
                guid = globalId.getStringValue();
                component =  (SEntity) getModel().getImportedObjects().get(guid);
                // Objects whose GlobalId has no imported entity are skipped.
                if (component instanceof SEntity)
                {
                    SEntity entity = (SEntity) component;
                    type.relate(SType.DEFINES_BY_TYPE_RELATION, entity,
                            ifcreldefinesbytype.getGlobalId().getStringValue());
                    Ifc4PredefinedTypeUtils.importPredefinedType(relatingType, type);
                }
            }
        }
    }

    /**
     * The first matching instanceof wins, so any subclass must be tested before its superclass. A
     * null or unmatched component falls back to SType.class.
     */
    private Class<? extends SType> getTypeClass(SEntity component)
    {
        Class<? extends SType> typeClass = SType.class;
        if (component instanceof SWall) typeClass = SWallType.class;
        else if (component instanceof SColumn) typeClass = SColumnType.class;
        else if (component instanceof SBeam) typeClass = SBeamType.class;
        else if (component instanceof SSlab) typeClass = SSlabType.class;
        else if (component instanceof SRoof) typeClass = SRoofType.class;
        else if (component instanceof SDoor) typeClass = SDoorType.class;
        else if (component instanceof SFurniture) typeClass = SFurnitureType.class;
        else if (component instanceof SLightFixture) typeClass = SLightFixtureType.class;
        else if (component instanceof SRailing) typeClass = SRailingType.class;
        else if (component instanceof SSpace) typeClass = SSpaceType.class;
        else if (component instanceof SStair) typeClass = SStairType.class;
        else if (component instanceof SWindow) typeClass = SWindowType.class;
        else if (component instanceof SCovering) typeClass = SCoveringType.class;
        else if (component instanceof SObject) typeClass = SObjectType.class;
        else if (component instanceof SOpening) typeClass = SOpeningType.class;
        else if (component instanceof SRailing) typeClass = SRailingType.class;

        return typeClass;
    }

    /**
     * Does nothing for objects not yet imported. A null name keeps the current label.
     */
    void setNameToLabel(IFCROOT ifcObject, String uid)
    {
        SEntity component =  (SEntity) getModel().getImportedObjects().get(uid);
        if (component != null)
        {
            String name = convertLabelToString(ifcObject.getName());
            if (name != null) component.label.setValue(name, true);
        }
    }

    /**
     * Only products receive the IFC Tag as bimToolId. A null tag leaves the current value.
     */
    void setBimToolId(IFCELEMENT ifcElement,  SEntity component)
    {
        if (component instanceof SProduct)
        {
            SProduct product = (SProduct) component;
            IFCIDENTIFIER tag = ifcElement.getTag();
            if (tag != null) product.bimToolId = tag.getValue();
        }
    }

    /**
     * Case-insensitive match on the representation type. Returns true on the first mapped
     * representation found.
     */
    private boolean hasMappedReprensentation(IFCPRODUCT product)
    {
        IFCPRODUCTREPRESENTATION productRep = product.getRepresentation();
        if (productRep != null)
        {
            List<IFCREPRESENTATION> reps = productRep.getRepresentations();
            for (IFCREPRESENTATION rep : reps)
            {
                IFCLABEL representationType = rep.getRepresentationType();
                if (representationType != null &&
                        representationType.getStringValue().compareToIgnoreCase("MappedRepresentation") == 0)
                {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Only building elements can report openings. Other products always give false.
     */
    private boolean hasOpenings(IFCPRODUCT product)
    {
        if (product instanceof IFCBUILDINGELEMENT)
        {
            IFCBUILDINGELEMENT buidingElement = (IFCBUILDINGELEMENT) product;
            return !buidingElement.getHasOpenings().isEmpty();
        }
        return false;
    }


    /**
     * Releases the material caches so they can be garbage collected and rebuilt on the next
     * import.
     */
    private void clearData()
    {
        materialLayerSetMap = null;
        materialMap = null;
    }


    /**
     * IfcClassification and relationship
     */

    private void exportIfcClassification(IFCCLASSIFICATION ifcclassification)
    {
        // Classifications are created when their references are imported.
    }

    private void exportIfcRelAssociatesClassification(IFCRELASSOCIATESCLASSIFICATION associatesClassification)
    {
        IFCCLASSIFICATIONSELECT relatingClassification = associatesClassification.getRelatingClassification();
        if (relatingClassification instanceof IFCCLASSIFICATIONREFERENCE)
        {
            IFCCLASSIFICATIONREFERENCE ifcRef = (IFCCLASSIFICATIONREFERENCE) relatingClassification;

            List<IFCDEFINITIONSELECT> relatedObjects = associatesClassification.getRelatedObjects();
            String location = convertLabelToString(ifcRef.getLocation());
            String reference = convertLabelToString(ifcRef.getIdentification());
            String name = convertLabelToString(ifcRef.getName());

            // Only references with an identification and at least one related object are imported.
            // Any other IFCCLASSIFICATIONSELECT, or a reference failing this check, is skipped
            // without a message.
            if (reference != null && relatedObjects != null && relatedObjects.size() > 0)
            {
                // Resolve the classification system name for our classification:
                IFCCLASSIFICATIONREFERENCESELECT ifcreferencedSource = ifcRef.getReferencedSource();
                String cName = null;

                // First rule: use the name of the relation if it exists
                IFCLABEL relName = associatesClassification.getName();
                // A non-null relation name wins even when it is an empty string. In that case the
                // source classification name is not consulted.
                if (relName != null && relName.getStringValue() != null)
                {
                    cName = relName.getStringValue();
                }
                // Second rule: use the name of the referenced source classification
                else if (ifcreferencedSource != null && ifcreferencedSource instanceof IFCCLASSIFICATION)
                {
                    cName = convertLabelToString(((IFCCLASSIFICATION)ifcreferencedSource).getName());
                }

                // Name in case empty, use name from reference
                if (name == null || name.length() == 0) name = reference;

                // If no usable name found, set name to "undefined"
                if (cName == null) cName = SaeRes.getString("UNDEFINED");

                // get or create classification and reference
                Classification c = ClassificationPlugin.getInstance().getClassification(cName);
                // Classifications are looked up by system name, so later references with the same
                // name reuse and update this one.
                if (c == null)
                {
                    c = new Classification(cName, new Class[]{Entity.class}, null);
                    c.setImported(true);
                    ClassificationPlugin.getInstance().addClassificationToModel(c);
                }

                String description = "<html><body>";
                description += Ifc2xInterfaceMessages.getString("Ifc2xInterface.Classification.Name")
                        + " " + c.getName() + "<br>";

                // Location
                if (location == null) location = SaeRes.getString("UNDEFINED");
                // The check ignores case, so "HTTP" and "https" locations are also rendered as
                // links.
                if (location.toLowerCase().startsWith("http"))
                {
                    description += Ifc2xInterfaceMessages.getString("Ifc2xInterface.Classification.Location")
                            + " " + getHttpLink(location, null) + "<br>";
                }
                else
                {
                    description += Ifc2xInterfaceMessages.getString("Ifc2xInterface.Classification.Location")
                            + " " + location + "<br>";
                }

                // Set Source and Edition
                if (ifcreferencedSource != null && ifcreferencedSource instanceof IFCCLASSIFICATION)
                {
                    c.setEdition(convertLabelToString(((IFCCLASSIFICATION) ifcreferencedSource).getEdition()));
                    c.setSource(convertLabelToString(((IFCCLASSIFICATION) ifcreferencedSource).getSource()));
                    String source = c.getSource();
                    if (source == null) source = SaeRes.getString("UNDEFINED");
                    if (source.toLowerCase().startsWith("http"))
                    {
                        description += Ifc2xInterfaceMessages.getString("Ifc2xInterface.Classification.Source")
                                + " " + getHttpLink(source, null) + "<br>";
                    }
                    else
                    {
                        description += Ifc2xInterfaceMessages.getString("Ifc2xInterface.Classification.Source")
                                + " " + source + "<br>";
                    }
                    description += Ifc2xInterfaceMessages.getString("Ifc2xInterface.Classification.Edition")
                            + " " + c.getEdition() + "<br>";
                }
                description += "</body></html>";

                // Description, edition and source are overwritten on every reference, so the last
                // processed reference of a classification decides them.
                c.setImported(true);
                c.setDescription(description);

                // Relate entity
                Iterator<IFCDEFINITIONSELECT> iter = relatedObjects.iterator();
                while (iter.hasNext())
                {
                    IFCDEFINITIONSELECT object = iter.next();
                    if (object instanceof IFCROOT)
                    {
                        IFCROOT related = (IFCROOT)object;
                        String guid = related.getGlobalId().getValue();
                        Item item = (Item) getModel().getImportedObjects().get(guid);

                        // Type objects are resolved through getImportedType rather than the
                        // imported-objects map. A type that was not imported is skipped.
                        if (object instanceof IFCTYPEOBJECT)
                        {
                            IFCTYPEOBJECT type = (IFCTYPEOBJECT)object;
                            SType importedType = getImportedType(type);

                            if (importedType != null)
                            {
                                c.setClassification(importedType, reference, name, ClassificationReference.Source.IFC);
                            }
                        }
                        else if (item instanceof Entity)
                        {
                            c.setClassification((Entity)item, reference, name, ClassificationReference.Source.IFC);
                        }
                    }
                    else
                    {
                        // Relations to non-root definitions are logged and ignored.
                        LOG.warn("Classification not supported for instance of " + object.getClass().getSimpleName());
                    }

                }

            }

        }
    }

    private String getHttpLink(String link, String text)
    {
        // Without a text, the link is shown without its scheme
        int schemeEnd = link.indexOf("://");
        return "<a href=\"" + link + "\">" +
                (text == null ? (schemeEnd >= 0 ? link.substring(schemeEnd + 3) : link) : text) + "</a>";
    }


    /**
     * Shared scratch set, static across all instances. It is cleared before each use and after the
     * loop so that it never keeps entities between calls. contains() uses the TreeSet ordering of
     * SEntity, not equals().
     */
    private static final SortedSet<SEntity> OLD_GROUPING = new TreeSet<>();

    protected void groupObjects(SGroup group, IFCRELATIONSHIP ifcRelation,
                               List<IFCOBJECTDEFINITION> relatedObjects)
    {
        for (IFCOBJECTDEFINITION objectDefinition : relatedObjects)
        {
            String uid = objectDefinition.getGlobalId().getStringValue();
            SEntity grouped = (SEntity) getModel().getImportedObjects().get(uid);

            // Skips entities that were not imported and never groups a group into itself.
            if (grouped != group && grouped != null)
            {
                OLD_GROUPING.clear();
                grouped.getRelated(Groups.class, true, SEntity.class, 1, OLD_GROUPING);
                // The relation is added only when the group is not already among the groups
                // related to this entity, so importing the same assignment again does not
                // duplicate it.
                if (!OLD_GROUPING.contains(group))
                    group.relate(Groups.class, grouped, ifcRelation.getGlobalId().getStringValue());
            }

        }
        OLD_GROUPING.clear();
    }


    private void exportIfcRelAssingsToGroup(IFCGROUP ifcGroup)
    {
        String id = ifcGroup.getGlobalId().getStringValue();
        SGroup group = (SGroup) getModel().getImportedObjects().get(id);
        // Assignments are only applied when the group itself was imported.
        if (group != null)
        {
            for (IFCRELASSIGNSTOGROUP isGroupedBy : ifcGroup.getIsGroupedBy())
            {
                List<IFCOBJECTDEFINITION> relatedObjects = isGroupedBy.getRelatedObjects();
                groupObjects(group, isGroupedBy, relatedObjects);
            }
        }
    }


    protected void exportIfcRelSpaceBoundary(IFCRELSPACEBOUNDARY ifcSpaceBoundary)
    {
        IFCSPACEBOUNDARYSELECT ifcSpace = ifcSpaceBoundary.getRelatingSpace();
        if (ifcSpace instanceof IFCSPACE)
        {
            String spaceID = ((IFCSPACE) ifcSpace).getGlobalId().getValue();
            // Both lookups by GlobalId are dereferenced without a null check. getEntityWithGuid is
            // expected to return an entity of the requested class.
            SSpace space = (SSpace) getModel().getEntityWithGuid(spaceID, SSpace.class);

            String spaceBoundaryID = ifcSpaceBoundary.getGlobalId().getStringValue();
            boolean isPhysical = IFCPHYSICALORVIRTUALENUM.PHYSICAL.equals(
                        ifcSpaceBoundary.getPhysicalOrVirtualBoundary()
            );
            String name = convertLabelToString(ifcSpaceBoundary.getName());
            SSpaceBoundary spaceBoundary = (SSpaceBoundary) getModel()
                    .getEntityWithGuid(spaceBoundaryID, SSpaceBoundary.class);

            spaceBoundary.isPhysical.setValue(isPhysical, true);
            // Unlike the other label setters here, a missing name is written as null.
            spaceBoundary.label.setValue(name, true);

            geomUtils.importSpaceBoundaryProfile(space, spaceBoundary, ifcSpaceBoundary);

            space.relate(SBoundedBy.class, spaceBoundary, spaceBoundaryID);

            IFCELEMENT ifcElement = ifcSpaceBoundary.getRelatedBuildingElement();
            String elementID = null;
            if (ifcElement != null)
            {
                elementID = ifcElement.getGlobalId().getValue();
                if (elementID != null)
                {
                    // The space references the bounding element by GlobalId. The SProvides
                    // relation is added only when that element was imported.
                    createRelation(SContainsReferenced.class, null, spaceID, elementID);
                    Entity element = (Entity) getModel().getImportedObjects().get(elementID);
                    if (element != null)
                    {
                        element.relate(SProvides.class, spaceBoundary, true);
                    }
                }
            }
        }
    }



    /**
     * Post processing: removes virtual elements; when one provides exactly two space boundaries,
     * those boundaries are related to each other first.
     */

    private void removeVirtualElements()
    {
        Entity[] elements = getModel().findAll(SVirtualElement.class);
        for (int i = 0; i < elements.length; i++)
        {
            // The first and last elements of a two-element sorted set are the two distinct
            // boundaries.
            SortedSet boundaries = elements[i].getRelated(SProvides.class, true, SSpaceBoundary.class);
            if (boundaries.size() == 2)
            {
                SSpaceBoundary sb1 = (SSpaceBoundary) boundaries.first();
                SSpaceBoundary sb2 = (SSpaceBoundary) boundaries.last();
                // Each boundary is related to the other in both directions, so they stay connected
                // after the virtual element that provided them is deleted below.
                sb1.relate(SProvides.class, sb2, true);
                sb2.relate(SProvides.class, sb1, true);
            }
            // Virtual elements are deleted whatever their boundary count. findAll returns an
            // array, so deletions do not disturb this loop.
            getModel().deleteImportedEntity((SEntity) elements[i], true);
        }
    }



    /**
     * Fill opening relation
     */

    protected void exportIfcRelFillsElement(IFCRELFILLSELEMENT relation)
    {
        IFCOPENINGELEMENT relatingOpeningElement = relation.getRelatingOpeningElement();
        if (relatingOpeningElement != null)
        {
            String relatingObjectID = relatingOpeningElement.getGlobalId().getValue();
            IFCELEMENT relatedBuildingElement = relation.getRelatedBuildingElement();
            IFCGLOBALLYUNIQUEID globalId = relatedBuildingElement != null ?
                    relatedBuildingElement.getGlobalId() : null;
            // The fill relation is created only when both the opening and the filling element have
            // a GlobalId. It runs from the filling element to the opening.
            if (globalId != null)
            {
                String fillingID = globalId.getValue();
                createRelation(SFills.class, relation, fillingID, relatingObjectID);
            }
        }

    }
}
