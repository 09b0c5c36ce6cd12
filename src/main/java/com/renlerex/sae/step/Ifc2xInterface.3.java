package com.renlerex.sae.step;
import com.renlerex.sae.geometry.GEntity;
import com.renlerex.sae.redox.Item;
import com.renlerex.sae.redox.Property;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.SOrganization;
import com.renlerex.sae.renlerex.SOwnerHistory;
import com.renlerex.sae.renlerex.SPerson;
import com.renlerex.sae.renlerex.SType;
import com.renlerex.sae.renlerex.construction.SBeam;
import com.renlerex.sae.renlerex.construction.SBeamType;
import com.renlerex.sae.renlerex.construction.SBuildingStorey;
import com.renlerex.sae.renlerex.construction.SColumn;
import com.renlerex.sae.renlerex.construction.SColumnType;
import com.renlerex.sae.renlerex.construction.SCovering;
import com.renlerex.sae.renlerex.construction.SCoveringType;
import com.renlerex.sae.renlerex.construction.SDoor;
import com.renlerex.sae.renlerex.construction.SDoorType;
import com.renlerex.sae.renlerex.construction.SFurniture;
import com.renlerex.sae.renlerex.construction.SFurnitureType;
import com.renlerex.sae.renlerex.construction.SGrid;
import com.renlerex.sae.renlerex.construction.SGridAxis;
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
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.sae.renlerex.construction.SWallType;
import com.renlerex.sae.renlerex.construction.SWindow;
import com.renlerex.sae.renlerex.construction.SWindowType;
import com.renlerex.sae.renlerex.construction.buildingservices.SLightFixture;
import com.renlerex.sae.step.ifc2x.IFCACTORROLE;
import com.renlerex.sae.step.ifc2x.IFCACTORROLE_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCAPPLICATION;
import com.renlerex.sae.step.ifc2x.IFCBUILDINGELEMENT;
import com.renlerex.sae.step.ifc2x.IFCCURVE;
import com.renlerex.sae.step.ifc2x.IFCELEMENT;
import com.renlerex.sae.step.ifc2x.IFCGLOBALLYUNIQUEID;
import com.renlerex.sae.step.ifc2x.IFCGRID;
import com.renlerex.sae.step.ifc2x.IFCGRIDAXIS;
import com.renlerex.sae.step.ifc2x.IFCGRIDAXIS_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCIDENTIFIER;
import com.renlerex.sae.step.ifc2x.IFCLABEL;
import com.renlerex.sae.step.ifc2x.IFCMATERIAL;
import com.renlerex.sae.step.ifc2x.IFCOBJECT;
import com.renlerex.sae.step.ifc2x.IFCOBJECT_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCORGANIZATION;
import com.renlerex.sae.step.ifc2x.IFCOWNERHISTORY;
import com.renlerex.sae.step.ifc2x.IFCPERSON;
import com.renlerex.sae.step.ifc2x.IFCPERSONANDORGANIZATION;
import com.renlerex.sae.step.ifc2x.IFCPRODUCT;
import com.renlerex.sae.step.ifc2x.IFCPRODUCTREPRESENTATION;
import com.renlerex.sae.step.ifc2x.IFCRELDEFINESBYTYPE;
import com.renlerex.sae.step.ifc2x.IFCREPRESENTATION;
import com.renlerex.sae.step.ifc2x.IFCREPRESENTATION_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCROOT;
import com.renlerex.sae.step.ifc2x.IFCTEXT;
import com.renlerex.sae.step.ifc2x.IFCTIMESTAMP;
import com.renlerex.sae.step.ifc2x.IFCTYPEOBJECT;
import com.renlerex.saf.plugins.ifcplugin.StepInterface;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Ifc2xInterface extends StepInterface
{
    protected transient HashMap<IFCMATERIAL, SMaterial> materialMap = null;
    protected transient HashMap<Integer, List<SMaterial>> materialLayerSetMap = null;
    private final Ifc2xPropertySetUtils propertySetUtils = new Ifc2xPropertySetUtils(this);
    private static final Logger LOG = LoggerFactory.getLogger(Ifc2xInterface.class);

    private void clearIFCPsets()
    {
        // Property sets are cleared on every imported object and then on every type. The cache of
        // deleted property sets is flushed only after both passes.
        Iterator<SEntity> objectIterator = getModel().getImportedObjects().values().iterator();

        while (objectIterator.hasNext())
        {
            propertySetUtils.clearIFCPropertySets(objectIterator.next());
        }

        Enumeration<SType> types = getModel().getEntities(SType.class);
        while (types.hasMoreElements())
        {
            propertySetUtils.clearIFCPropertySets(types.nextElement());
        }

        getModel().clearDeletedPropertySetsFromCache();
    }

    @Override
    protected Property<?>[] getPropertiesToReset(SEntity entity)
    {
        // The first matching class decides which properties are reset. Any other entity gets null,
        // meaning there is nothing to reset.
        if (entity instanceof SWall)
        {
            SWall wall = (SWall) entity;
            return new Property<?>[] { wall.thickness };
        }
        else if (entity instanceof SSlab)
        {
            SSlab slab = (SSlab) entity;
            return new Property<?>[] { slab.thickness };
        }
        else if (entity instanceof SRoof)
        {
            SRoof roof = (SRoof) entity;
            return new Property<?>[] { roof.thickness };
        }
        else if (entity instanceof SRailing)
        {
            SRailing railing = (SRailing) entity;
            return new Property<?>[] { railing.height };
        }
        else if (entity instanceof SBeam)
        {
            SBeam beam = (SBeam) entity;
            // Beams and columns reset profile height, profile width and length together.
            return new Property<?>[] { beam.profHeight, beam.profWidth, beam.length };
        }
        else if (entity instanceof SColumn)
        {
            SColumn column = (SColumn) entity;
            return new Property<?>[] { column.profHeight, column.profWidth, column.length };
        }
        else if (entity instanceof SSpaceBoundary)
        {
            SSpaceBoundary spaceBoundary = (SSpaceBoundary) entity;
            return new Property<?>[] { spaceBoundary.area };
        }
        else if (entity instanceof SBuildingStorey)
        {
            SBuildingStorey storey = (SBuildingStorey) entity;
            return new Property<?>[] { storey.bottomElevation };
        }
        return null;
    }

    private void exportDescription(IFCROOT root)
    {
        IFCTEXT description = root.getDescription();
        String descriptionText = description != null ? description.getStringValue() : null;
        // Only a non-empty description overwrites the entity's description, so a blank one in the
        // file leaves the current text as it is.
        if (descriptionText != null && !descriptionText.isEmpty())
        {
            String guid = root.getGlobalId().getStringValue();
            SEntity entity = (SEntity) getModel().getImportedObjects().get(guid);
            if (entity != null)
            {
                entity.setDescription(descriptionText);
            }
        }
    }

    private void exportOwnerHistory(IFCOWNERHISTORY ownerHistory)
    {
        SOwnerHistory sOwnerHistory = getModel().find(SOwnerHistory.class);
        if (sOwnerHistory == null)
        {
            sOwnerHistory = new SOwnerHistory();
            getModel().add(sOwnerHistory);
        }

        // The owner history is updated in place. A timestamp absent from the file keeps the
        // earlier date, but one whose value is not a Date clears it to null.
        IFCTIMESTAMP creationDate = ownerHistory.getCreationDate();
        if (creationDate != null)
        {
            Object value = propertySetUtils.getValue(creationDate);
            sOwnerHistory.setCreationDate(value instanceof Date ? (Date) value : null);
        }

        IFCTIMESTAMP lastModifiedDate = ownerHistory.getLastModifiedDate();
        if (lastModifiedDate != null)
        {
            Object value = propertySetUtils.getValue(lastModifiedDate);
            sOwnerHistory.setLastModifiedDate(value instanceof Date ? (Date) value : null);
        }

        IFCPERSONANDORGANIZATION owningUser = ownerHistory.getOwningUser();
        if (owningUser != null)
        {
            IFCORGANIZATION organization = owningUser.getTheOrganization();

            // The existing organization and person are passed in so they can be updated rather
            // than duplicated. If the file has none, the existing one is kept.
            SOrganization sOrganization = sOwnerHistory.getOrganization();
            if (organization != null)
            {
                sOrganization = exportOrganization(organization, sOrganization);
            }

            IFCPERSON person = owningUser.getThePerson();
            SPerson sPerson = sOwnerHistory.getUser();

            if (person != null)
            {
                sPerson = exportPerson(person, sPerson);
            }

            IFCACTORROLE_VECTOR roles = (person != null) ? person.getRoles() : null;

            // Sized to the role count, or 0 when the person has no roles, so an empty array is
            // passed rather than null.
            ArrayList<String> roleList = new ArrayList<String>((roles != null) ? roles.size() : 0);
            if (roles != null)
            {
                for (Object roleObject : roles)
                {
                    IFCACTORROLE role = (IFCACTORROLE) roleObject;
                    String roleKey = role.getRole().getKey();
                    String roleName = roleKey;
                    // For a user-defined role, the free-text label takes the place of the enum
                    // key.
                    if ("USERDEFINED".equals(roleKey))
                    {
                        roleName = convertLabelToString(role.getUserDefinedRole());
                    }
                    roleList.add(roleName);
                }
            }
            sOwnerHistory.setOwningUser(sOrganization, sPerson,
                roleList.toArray(new String[roleList.size()]));
        }

        IFCAPPLICATION application = ownerHistory.getOwningApplication();
        if (application != null)
        {
            String fullName = convertLabelToString(application.getApplicationFullName());
            String version = convertLabelToString(application.getVersion());
            String identifier = convertLabelToString(application.getApplicationIdentifier());
            IFCORGANIZATION applicationDeveloper = application.getApplicationDeveloper();

            SOrganization applicationOrganization = sOwnerHistory.getApplicationOrganization();
            // Unlike the owning user's organization, this one is reset to null when the file names
            // no developer.
            applicationOrganization = applicationDeveloper != null ? exportOrganization(
                applicationDeveloper, applicationOrganization) : null;

            sOwnerHistory.setApplication(applicationOrganization, version, fullName, identifier);
        }
    }

    private void exportGrid(IFCGRID ifcGrid)
    {
        // The grid must be exported as an SGrid, or this cast fails.
        SGrid grid = (SGrid) exportObject(ifcGrid, SGrid.class);

        IFCGRIDAXIS_VECTOR uAxes = ifcGrid.getUAxes();
        IFCGRIDAXIS_VECTOR vAxes = ifcGrid.getVAxes();
        IFCGRIDAXIS_VECTOR wAxes = ifcGrid.getWAxes();

        grid.setuAxes(new ArrayList<SGridAxis>(convertGridAxis(uAxes)));
        grid.setvAxes(new ArrayList<SGridAxis>(convertGridAxis(vAxes)));
        grid.setwAxes(new ArrayList<SGridAxis>(convertGridAxis(wAxes)));
    }

    private Collection<SGridAxis> convertGridAxis(IFCGRIDAXIS_VECTOR ifcGridAxes)
    {
        // A null axis list gives an empty list. The callers copy every result into a new
        // ArrayList, so the grid always gets its own modifiable lists.
        Collection<SGridAxis> axes = Collections.emptyList();
        if (ifcGridAxes != null)
        {
            axes = new ArrayList<SGridAxis>(ifcGridAxes.size());
            for (Object object : ifcGridAxes)
            {
                IFCGRIDAXIS ifcGridAxis = (IFCGRIDAXIS) object;
                IFCCURVE axisCurve = ifcGridAxis.getAxisCurve();
                // Axes without a curve are skipped, so the result can be shorter than the input.
                // Five axes with one missing its curve give four.
                if (axisCurve != null)
                {
                    SGridAxis gridAxis = new SGridAxis();
                    IFCLABEL axisTag = ifcGridAxis.getAxisTag();
                    gridAxis.label.setValue(convertLabelToString(axisTag));
                    gridAxis.curve.setValue(getPointsFromCurve(axisCurve, true));
                    axes.add(gridAxis);
                }
            }
        }
        return axes;
    }

    /**
     * Deletes all entities in oldImportedObjects that don't have an IFCOBJECT replacement in
     * newImportedObjects, and removes all items that have been deleted.
     */
    private void removeDeletedComponents(Map oldImportedObjects, Map newImportedObjects)
    {
        // Iterate over all keys of the old map and delete those items
        // that no longer exist in the new map.
        Object[] oldKeys = oldImportedObjects.keySet().toArray(
            new Object[oldImportedObjects.keySet().size()]);
        // The keys were copied into an array first, so entries can be removed from
        // oldImportedObjects in the second loop without breaking an iteration over its key set.
        for (int i = 0; i < oldKeys.length; i++)
        {
            Object oldKey = oldKeys[i];
            // A key that is absent from the new map, or maps to anything but an IFCOBJECT, counts
            // as gone. For example, with old keys A, B and C and a new map holding only A and B as
            // IFCOBJECTs, only C's entity is deleted.
            if (!(newImportedObjects.get(oldKey) instanceof IFCOBJECT))
            {
                // remove the item from the model
                SEntity entity = (SEntity) oldImportedObjects.get(oldKey);
                getModel().deleteImportedEntity(entity, false);
            }
        }

        // Iterate over all keys of the old map and remove those items
        // that have been deleted.
        for (int i = 0; i < oldKeys.length; i++)
        {
            Object oldKey = oldKeys[i];
            Object obj = oldImportedObjects.get(oldKey);
            if (obj != null && obj instanceof Item)
            {
                Item item = (Item) obj;
                if (item.isDeleted())
                {
                    // remove the item from the import list
                    oldImportedObjects.remove(oldKey);
                }
            }
        }

        // Runs only after the map has been pruned, so cached geometry is dropped for every deleted
        // entity in one go.
        Java3dPlugin.getInstance().getGeometryCache().removeDeletedEntries();
    }

    private void importTypeFromType(IFCRELDEFINESBYTYPE ifcreldefinesbytype)
    {
        if (ifcreldefinesbytype == null)
            return;

        IFCTYPEOBJECT relatingType = ifcreldefinesbytype.getRelatingType();
        if (relatingType == null)
            return;

        IFCOBJECT_VECTOR relatedObjects = ifcreldefinesbytype.getRelatedObjects();
        if (relatedObjects == null || relatedObjects.isEmpty())
            return;

        // Try to export the type as the same class as the first related component.
        IFCOBJECT firstComponent = (IFCOBJECT) relatedObjects.get(0);
        if (firstComponent == null || firstComponent.getGlobalId() == null)
            return;

        String guid = firstComponent.getGlobalId().getStringValue();
        SEntity component = (SEntity) getModel().getImportedObjects().get(guid);
        // If the first object was not imported, component is null and the lookup falls back to the
        // plain SType class.
        Class<? extends SType> typeClass = getTypeClass(component);

        SType type = getImportedType(relatingType, typeClass);

        if (type != null)
        {
            Iterator<?> iter = relatedObjects.iterator();
            while (iter.hasNext())
            {
                IFCOBJECT ifcObject = (IFCOBJECT) iter.next();

                IFCGLOBALLYUNIQUEID globalId = ifcObject.getGlobalId();
                if (globalId != null)
                {
                    guid = globalId.getStringValue();
                    component = (SEntity) getModel().getImportedObjects().get(guid);
                    // A GUID missing from the imported objects gives null here, and that object is
                    // skipped.
                    if (component instanceof SEntity)
                    {
                        SEntity entity = (SEntity) component;
                        type.relate(SType.DEFINES_BY_TYPE_RELATION, entity,
                            ifcreldefinesbytype.getGuid());
                        entity.type.setValue(type, true);
                    }
                }
            }
        }
    }

    private Class<? extends SType> getTypeClass(SEntity component)
    {
        // Branches are tested in order and the first match wins, so a subclass must be tested
        // before any superclass it extends. A null component matches nothing and keeps SType.
        Class<? extends SType> typeClass = SType.class;

        if (component instanceof SWall)
        {
            typeClass = SWallType.class;
        }
        else if (component instanceof SColumn)
        {
            typeClass = SColumnType.class;
        }
        else if (component instanceof SBeam)
        {
            typeClass = SBeamType.class;
        }
        else if (component instanceof SSlab)
        {
            typeClass = SSlabType.class;
        }
        else if (component instanceof SRoof)
        {
            typeClass = SRoofType.class;
        }
        else if (component instanceof SDoor)
        {
            typeClass = SDoorType.class;
        }
        else if (component instanceof SFurniture)
        {
            typeClass = SFurnitureType.class;
        }
        else if (component instanceof SLightFixture)
        {
            typeClass = SLightFixtureType.class;
        }
        else if (component instanceof SRailing)
        {
            typeClass = SRailingType.class;
        }
        else if (component instanceof SSpace)
        {
            typeClass = SSpaceType.class;
        }
        else if (component instanceof SStair)
        {
            typeClass = SStairType.class;
        }
        else if (component instanceof SWindow)
        {
            typeClass = SWindowType.class;
        }
        else if (component instanceof SCovering)
        {
            typeClass = SCoveringType.class;
        }
        else if (component instanceof SObject)
        {
            typeClass = SObjectType.class;
        }
        else if (component instanceof SOpening)
        {
            typeClass = SOpeningType.class;
        }
        else if (component instanceof SRailing)
        {
            typeClass = SRailingType.class;
        }

        return typeClass;
    }

    void setNameToLabel(IFCROOT ifcObject, String uid)
    {
        SEntity component = (SEntity) getModel().getImportedObjects().get(uid);

        if (component != null)
        {
            // A missing name leaves the current label unchanged.
            String name = convertLabelToString(ifcObject.getName());
            if (name != null)
                component.label.setValue(name, true);
        }
    }

    void setBimToolId(IFCELEMENT ifcElement, String uid)
    {
        SEntity component = (SEntity) getModel().getImportedObjects().get(uid);

        // Only products carry a BIM tool id. Other entities, a missing entity or a null tag leave
        // it unchanged.
        if (component instanceof SProduct)
        {
            SProduct product = (SProduct) component;
            IFCIDENTIFIER tag = ifcElement.getTag();
            if (tag != null)
            {
                product.bimToolId = tag.getValue();
            }
        }
    }

    /***************************************************************************
     * Begin Geometry Import Methods
     ***************************************************************************/

    /**
     * Imports the geometry for a list of products and clears the list.
     */
    private void importIfcProductsToBeMapped(ArrayList productsToBeMapped)
    {
        IFCPRODUCT product = null;
        // The counter is reset for every batch, so the logged figure covers this call only.
        representationsMapped = 0;

        // iterate over the products
        int productsSize = productsToBeMapped.size();
        for (int i = 0; i < productsSize; i++)
        {
            product = (IFCPRODUCT) productsToBeMapped.get(i);

            // Each product is looked up by GUID among the imported objects, so products must
            // already be imported before their geometry.
            importIfcProductGeometry(product);
        }

        if (representationsMapped != 0)
        {
            LOG.debug("Ifc mapped items: {}", representationsMapped);
        }

        // Cleared afterwards so a later call does not import the same products again.
        productsToBeMapped.clear();
    }

    private HashMap representationsMap = null;
    private int representationsMapped = 0; // statistic field, logged after the import
    /**
     * Collects products found in the model whose geometry import returned nothing.
     */
    private ArrayList productsWithoutGeometry = new ArrayList(); // products whose geometry
                                                                 // could not be imported

    /**
     * Imports the geometry for a given product
     *
     * @param product
     *     ifc product to be imported
     * @return GEntity
     *     the imported entity
     */
    private GEntity importIfcProductGeometry(IFCPRODUCT product)
    {
        GEntity gEntity = null;
        String id = product.getGuid();

        SEntity sEntity = (SEntity) getModel().getImportedObjects().get(id);

        // A product with no imported entity is skipped without being recorded in
        // productsWithoutGeometry. Only found entities whose geometry comes back null are
        // recorded.
        if (sEntity != null)
        {
            gEntity = importIfcGeometry(id, sEntity);

            if (gEntity == null)
            {
                // no geometry could be imported for this product
                productsWithoutGeometry.add(product);
            }
            else
            {
                // A drawing layer is assigned only when geometry was created.
                importDrawingLayer(product, gEntity);
            }
        }

        return gEntity;
    }

    /**
     * Tests if an ifc product (i.e. wall) has a mapped geometry
     *
     * @param product
     *     ifc product to be tested for mapped geometry
     * @return boolean
     *     true if geometry is mapped. False in all other cases
     */
    private boolean hasMappedReprensentation(IFCPRODUCT product)
    {
        // get the productRepresenation for a product
        IFCPRODUCTREPRESENTATION productRep = product.getRepresentation();

        if (productRep == null)
        {
            return false;
        }

        // get the representations for a product representation
        IFCREPRESENTATION_VECTOR reps = productRep.getRepresentations();

        if (reps == null)
        {
            return false;
        }

        // iterate over the representations
        for (int i = 0; i < reps.size(); i++)
        {
            Object rep = reps.get(i);

            // Entries that are not IFCREPRESENTATION are ignored, not treated as a failure.
            if (rep instanceof IFCREPRESENTATION)
            {
                // get the representation type (e.g. "MappedRepresentation")
                IFCLABEL representationType = ((IFCREPRESENTATION) rep).getRepresentationType();
                if (representationType != null)
                {
                    // The type name is compared ignoring case, and the first match returns true.
                    if (representationType.getStringValue().compareToIgnoreCase(
                        "MappedRepresentation") == 0)
                    {
                        return true;
                    }
                }
            }
        }

        // apparently no geometry is mapped
        return false;
    }

    /**
     * Tests if an ifc product (i.e. wall) has openings
     *
     * @param product
     *     ifc product to be tested for openings
     * @return boolean
     *     true if product has openings. False in all other cases
     */
    private boolean hasOpenings(IFCPRODUCT product)
    {
        // Only building elements are checked for openings. Any other product reports none.
        if (product instanceof IFCBUILDINGELEMENT)
        {
            IFCBUILDINGELEMENT buidingElement = (IFCBUILDINGELEMENT) product;

            Vector openings = buidingElement.getHasOpenings();

            if ((openings != null) && (!openings.isEmpty()))
            {
                return true;
            }
        }

        return false;
    }

    /***************************************************************************
     * End Geometry Import Methods
     ***************************************************************************/

    private void clearData()
    {
        // Both material caches are dropped. They are transient, so they are never serialized with
        // the object either.
        materialMap = null;
        materialLayerSetMap = null;
    }
}
