package com.renlerex.sae.step;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.Groups;
import com.renlerex.sae.redox.Item;
import com.renlerex.sae.res.SaeRes;
import com.renlerex.sae.renlerex.SBoundedBy;
import com.renlerex.sae.renlerex.SContainsReferenced;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.SProvides;
import com.renlerex.sae.renlerex.SType;
import com.renlerex.sae.renlerex.construction.SCurtainWall;
import com.renlerex.sae.renlerex.construction.SGroup;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.SSpaceBoundary;
import com.renlerex.sae.renlerex.construction.SSpaceType;
import com.renlerex.sae.renlerex.construction.SVirtualElement;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.sae.step.ifc2x.IFCCLASSIFICATION;
import com.renlerex.sae.step.ifc2x.IFCCLASSIFICATIONITEM;
import com.renlerex.sae.step.ifc2x.IFCCLASSIFICATIONNOTATIONSELECT;
import com.renlerex.sae.step.ifc2x.IFCCLASSIFICATIONREFERENCE;
import com.renlerex.sae.step.ifc2x.IFCCURTAINWALL;
import com.renlerex.sae.step.ifc2x.IFCDOORLININGPROPERTIES;
import com.renlerex.sae.step.ifc2x.IFCDOORPANELPROPERTIES;
import com.renlerex.sae.step.ifc2x.IFCELECTRICALBASEPROPERTIES;
import com.renlerex.sae.step.ifc2x.IFCELEMENT;
import com.renlerex.sae.step.ifc2x.IFCFLUIDFLOWPROPERTIES;
import com.renlerex.sae.step.ifc2x.IFCGROUP;
import com.renlerex.sae.step.ifc2x.IFCLABEL;
import com.renlerex.sae.step.ifc2x.IFCOBJECTDEFINITION;
import com.renlerex.sae.step.ifc2x.IFCOBJECTDEFINITION_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCOBJECT_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCPERMEABLECOVERINGPROPERTIES;
import com.renlerex.sae.step.ifc2x.IFCPHYSICALORVIRTUALENUM;
import com.renlerex.sae.step.ifc2x.IFCPROPERTYSET;
import com.renlerex.sae.step.ifc2x.IFCPROPERTYSETDEFINITION;
import com.renlerex.sae.step.ifc2x.IFCRELASSIGNSTOGROUP;
import com.renlerex.sae.step.ifc2x.IFCRELASSOCIATESCLASSIFICATION;
import com.renlerex.sae.step.ifc2x.IFCRELATIONSHIP;
import com.renlerex.sae.step.ifc2x.IFCRELDEFINESBYPROPERTIES;
import com.renlerex.sae.step.ifc2x.IFCRELSPACEBOUNDARY;
import com.renlerex.sae.step.ifc2x.IFCROOT;
import com.renlerex.sae.step.ifc2x.IFCROOT_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCSPACE;
import com.renlerex.sae.step.ifc2x.IFCTYPEOBJECT;
import com.renlerex.sae.step.ifc2x.IFCWALL;
import com.renlerex.sae.step.ifc2x.IFCWINDOWLININGPROPERTIES;
import com.renlerex.sae.step.ifc2x.IFCWINDOWPANELPROPERTIES;
import com.renlerex.sae.step.res.Ifc2xInterfaceMessages;
import com.renlerex.saf.plugins.classificationplugin.Classification;
import com.renlerex.saf.plugins.classificationplugin.ClassificationPlugin;
import com.renlerex.saf.plugins.classificationplugin.ClassificationReference;
import com.renlerex.saf.plugins.filteringplugin.Operators;
import com.renlerex.saf.plugins.ifcplugin.StepInterface;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Transfers IFC2x relationships (property sets, classifications, groups, space boundaries) onto
 * the entities already imported into the model, found by GlobalId.
 */
public class Ifc2xInterface extends StepInterface
{
    private final static Logger LOG = LoggerFactory.getLogger(Ifc2xInterface.class);

    private boolean isArchiCAD = false;

    /**
     * Routes a property set relation by its set name, compared case-insensitively. A set with a
     * null name, and any definition type not listed here, is ignored. The door, window,
     * electrical, fluid flow and permeable covering definitions throw, which aborts this relation.
     */
    protected void exportIfcRelDefinesByProperties(IFCRELDEFINESBYPROPERTIES relation) throws Exception
    {
        IFCOBJECT_VECTOR relatedObjects = relation.getRelatedObjects();
        IFCPROPERTYSETDEFINITION relatingPropertySetDefinition = relation.getRelatingPropertyDefinition();
        if (relatingPropertySetDefinition instanceof IFCPROPERTYSET) {
            IFCPROPERTYSET ifcPropertySet = (IFCPROPERTYSET) relatingPropertySetDefinition;
            IFCLABEL pSetName = ifcPropertySet.getName();
            if (pSetName != null) {
                String psetNameString = pSetName.getStringValue();
                if (psetNameString.equalsIgnoreCase("Pset_BeamCommon")) {
                    importPsetBeamCommon(ifcPropertySet, relatedObjects);
                } else if (psetNameString.equalsIgnoreCase("Pset_ColumnCommon")) {
                    importPsetColumnCommon(ifcPropertySet, relatedObjects);
                } else if (psetNameString.equalsIgnoreCase("Pset_SpaceCommon")) {
                    importSpaceCommon(ifcPropertySet, relatedObjects);
                } else if (psetNameString.equalsIgnoreCase("Pset_WallCommon")) {
                    importWallCommon(ifcPropertySet, relatedObjects, IFCWALL.class, SWall.class);
                } else if (psetNameString.equalsIgnoreCase("Pset_CurtainWallCommon")) {
                    importWallCommon(ifcPropertySet, relatedObjects, IFCCURTAINWALL.class, SCurtainWall.class);
                } else if (psetNameString.equalsIgnoreCase("Pset_RoofCommon")) {
                    importRoofCommon(ifcPropertySet, relatedObjects);
                } else if (psetNameString.equalsIgnoreCase("Pset_SlabCommon")) {
                    importSlabCommon(ifcPropertySet, relatedObjects);
                } else if (psetNameString.equalsIgnoreCase("Pset_DoorCommon")) {
                    importIfcDoorCommon(ifcPropertySet, relatedObjects);
                } else if (psetNameString.equalsIgnoreCase("Pset_WindowCommon")) {
                    // Pset_WindowCommon is handled the same way as the generic Pset_*Common case.
                    importTypeFromPset(ifcPropertySet, relatedObjects);
                } else if (psetNameString.equalsIgnoreCase("Pset_RailingCommon")) {
                    importIfcRailingCommon(ifcPropertySet, relatedObjects);
                } else if (Operators.MATCHES.accept(psetNameString, "Pset_*Common")) {
                    importTypeFromPset(ifcPropertySet, relatedObjects);
                }
            }
        } else if (relatingPropertySetDefinition instanceof IFCDOORLININGPROPERTIES) {
            throw new Exception("Message from SMC import: IFCDOORLININGPROPERTIES not supported yet");
        } else if (relatingPropertySetDefinition instanceof IFCDOORPANELPROPERTIES) {
            throw new Exception("Message from SMC import: IFCDOORPANELPROPERTIES not supported yet");
        } else if (relatingPropertySetDefinition instanceof IFCELECTRICALBASEPROPERTIES) {
            throw new Exception("Message from SMC import: IFCELECTRICALBASEPROPERTIES not supported yet");
        } else if (relatingPropertySetDefinition instanceof IFCFLUIDFLOWPROPERTIES) {
            throw new Exception("Message from SMC import: IFCFLUIDFLOWPROPERTIES not supported yet");
        } else if (relatingPropertySetDefinition instanceof IFCPERMEABLECOVERINGPROPERTIES) {
            throw new Exception("Message from SMC import: IFCPERMEABLECOVERINGPROPERTIES not supported yet");
        } else if (relatingPropertySetDefinition instanceof IFCWINDOWLININGPROPERTIES) {
            throw new Exception("Message from SMC import: IFCWINDOWLININGPROPERTIES not supported yet");
        } else if (relatingPropertySetDefinition instanceof IFCWINDOWPANELPROPERTIES) {
            throw new Exception("Message from SMC import: IFCWINDOWPANELPROPERTIES not supported yet");
        }
    }

    private void exportIfcClassification(IFCCLASSIFICATION ifcclassification)
    {
    }

    private void exportIfcClassificationItem(Item parent, IFCCLASSIFICATIONITEM ifcclassificationitem)
    {
    }

    private void exportIfcRelAssociatesClassification(IFCRELASSOCIATESCLASSIFICATION associatesClassification)
    {
        // only classification references are handled
        IFCCLASSIFICATIONNOTATIONSELECT relatingClassification = associatesClassification.getRelatingClassification();
        if (relatingClassification instanceof IFCCLASSIFICATIONREFERENCE) {
            IFCCLASSIFICATIONREFERENCE ifcRef = (IFCCLASSIFICATIONREFERENCE) relatingClassification;
            IFCROOT_VECTOR relatedObjects = associatesClassification.getRelatedObjects();
            String location = convertLabelToString(ifcRef.getLocation());
            String reference = convertLabelToString(ifcRef.getItemReference());
            String name = convertLabelToString(ifcRef.getName());

            // Relations without an item reference or without related objects are skipped entirely.
            if (reference != null && relatedObjects != null && relatedObjects.size() > 0) {
                // get classification source
                IFCCLASSIFICATION ifcreferencedSource = ifcRef.getReferencedSource();

                // get classification name
                String cName = null;
                IFCLABEL relName = associatesClassification.getName();
                if (relName != null && relName.getStringValue() != null) {
                    cName = relName.getStringValue();
                } else if (ifcreferencedSource != null) {
                    cName = convertLabelToString(ifcreferencedSource.getName());
                }
                // The ArchiCAD space type is created only when this flag is set, the relation and
                // the source give no classification name (null or empty), the reference name is
                // non-empty, and the first related object is an IFCSPACE. Only that first object
                // is checked before the whole vector is handed over.
                if (isArchiCAD && (cName == null || cName.length() == 0) && name != null && name.length() > 0 &&
                        relatedObjects.get(0) instanceof IFCSPACE) {
                    // if it is ArchiCAD specific and no name is given create space type
                    LOG.debug("Importing space type from classification (ArchiCAD specific)");
                    SSpaceType spaceType = importType(SSpaceType.class, name);
                    assignTypeToComponents(relatedObjects, spaceType, IFCSPACE.class, SSpace.class);
                }

                // Only a null name is replaced. An empty name is kept as it is.
                if (cName == null) {
                    // no name, generate undefined classification
                    cName = SaeRes.getString("UNDEFINED");
                }

                // look for an existing classification with this name
                Classification c = ClassificationPlugin.getInstance().getClassification(cName);

                // Classifications are shared by name, so every relation with the same name updates
                // one object. Its description, edition and source end up as written by the last
                // relation processed.
                if (c == null) {
                    // create models classification
                    c = new Classification(cName, new Class[] {Entity.class}, null);
                    c.setImported(true); // this classification is part of the model, flag it

                    // remember it
                    ClassificationPlugin.getInstance().addClassificationToModel(c);
                }

                String description = "<html><body>";
                description += Ifc2xInterfaceMessages.getString("Ifc2xInterface.Classification.Name") + " " +
                        escapeHtml(c.getName()) + "<br>";
                if (location == null) {
                    location = SaeRes.getString("UNDEFINED");
                }
                // A location starting with "http", in any case, becomes a link. Anything else is
                // shown as escaped text.
                if (location.toLowerCase().startsWith("http")) {
                    description += Ifc2xInterfaceMessages.getString("Ifc2xInterface.Classification.Location") + " " +
                            getHttpLink(location, null) + "<br>";
                } else {
                    description += Ifc2xInterfaceMessages.getString("Ifc2xInterface.Classification.Location") + " " +
                            escapeHtml(location) + "<br>";
                }
                // Source and edition appear only when a referenced source exists. A null edition
                // is rendered as the text "null" by escapeHtml.
                if (ifcreferencedSource != null) {
                    c.setEdition(convertLabelToString(ifcreferencedSource.getEdition()));
                    c.setSource(convertLabelToString(ifcreferencedSource.getSource()));
                    String source = c.getSource();
                    if (source == null) {
                        source = SaeRes.getString("UNDEFINED");
                    }
                    if (source.toLowerCase().startsWith("http")) {
                        description += Ifc2xInterfaceMessages.getString("Ifc2xInterface.Classification.Source") + " " +
                                getHttpLink(source, null) + "<br>";
                    } else {
                        description += Ifc2xInterfaceMessages.getString("Ifc2xInterface.Classification.Source") + " " +
                                escapeHtml(source) + "<br>";
                    }
                    description += Ifc2xInterfaceMessages.getString("Ifc2xInterface.Classification.Edition") + " " +
                            escapeHtml(c.getEdition()) + "<br>";
                }
                description += "</body></html>";

                // This flag is set again because a classification found by name may not have been
                // created by this import.
                c.setImported(true); // this classification is part of the model, flag it
                c.setDescription(description);

                // Type objects are looked up through getImportedType. Other roots are looked up by
                // GUID in the imported objects. Roots that resolve to no Entity are skipped
                // silently, and non-root objects are only logged.
                Iterator iter = relatedObjects.iterator();
                while (iter.hasNext()) {
                    Object object = iter.next();
                    if (object instanceof IFCROOT) {
                        IFCROOT related = (IFCROOT) object;
                        // get GUID
                        String guid = related.getGlobalId().getValue();

                        // get redox element
                        Item item = (Item) getModel().getImportedObjects().get(guid);
                        // The IFC object is tested before the model item, because type objects are
                        // resolved through the imported type and not through the GUID map.
                        if (object instanceof IFCTYPEOBJECT) {
                            // This relates to a type, look for this type in the model
                            IFCTYPEOBJECT type = (IFCTYPEOBJECT) object;
                            SType importedType = getImportedType(type);
                            if (importedType != null) {
                                // set classification to type
                                c.setClassification(importedType, reference, name, ClassificationReference.Source.IFC);
                            }
                        } else if (item instanceof Entity) {
                            c.setClassification((Entity) item, reference, name, ClassificationReference.Source.IFC);
                        }
                    } else {
                        LOG.warn(
                                "Classification not supported for instance of " + object.getClass().getSimpleName());
                    }
                }
            }
        }
    }

    private String getHttpLink(String link, String text)
    {
        // without a text the link is shown without its scheme
        return ("<a href=\"" + escapeHtml(link) + "\">" +
                escapeHtml(text == null ? link.replaceFirst("^(?i)https?://", "") : text) + "</a>");
    }

    /**
     * Escapes the five HTML-special characters. A null input yields the literal text "null", never
     * an exception.
     */
    private static String escapeHtml(String text)
    {
        if (text == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            switch (ch) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(ch);
            }
        }
        return sb.toString();
    }

    private final static SortedSet<SEntity> OLD_GROUPING = new TreeSet<SEntity>();

    /**
     * Adds each resolved related object to the group through a Groups relation that carries the
     * IFC relation GUID. Objects not found among the imported objects are skipped.
     */
    protected void groupObjects(SGroup group, IFCRELATIONSHIP ifcRelation,
            IFCOBJECTDEFINITION_VECTOR relatedObjects)
    {
        Iterator iter = relatedObjects.iterator();
        while (iter.hasNext()) {
            // get ifc object
            IFCOBJECTDEFINITION objectDefinition = (IFCOBJECTDEFINITION) iter.next();

            // Fails fast with a NullPointerException on a null entry, before any lookup.
            objectDefinition.getClass();

            // get uid
            String uid = objectDefinition.getGuid();

            // find grouped object
            SEntity grouped = (SEntity) getModel().getImportedObjects().get(uid);

            // A group never becomes a member of itself.
            if (grouped == group) {
                continue;
            }

            if (grouped != null) {
                // check if these entities have already grouping set
                OLD_GROUPING.clear();
                // OLD_GROUPING is a shared static scratch set. It is cleared before each fill so
                // that only this entity's existing Groups relations are checked.
                grouped.getRelated(Groups.class, true, SEntity.class, 1, OLD_GROUPING);
                // The contains test prevents the same group from being related twice when several
                // relations list the same object.
                if (!OLD_GROUPING.contains(group)) {
                    // add new group
                    group.relate(Groups.class, grouped, ifcRelation.getGuid());
                }
            }
        }
        // The set is cleared on exit so it holds no entities between calls.
        OLD_GROUPING.clear();
    }

    /**
     * Grouping happens only when the IFC group was imported and has a grouping relation with
     * related objects.
     */
    private void exportIfcRelAssingsToGroup(IFCGROUP ifcGroup)
    {
        String id = ifcGroup.getGuid();
        SGroup group = (SGroup) getModel().getImportedObjects().get(id);
        IFCRELASSIGNSTOGROUP isGroupedBy = ifcGroup.getIsGroupedBy();
        if (group != null && isGroupedBy != null) {
            IFCOBJECTDEFINITION_VECTOR relatedObjects = isGroupedBy.getRelatedObjects();
            if (relatedObjects != null) {
                groupObjects(group, isGroupedBy, relatedObjects);
            }
        }
    }

    protected void exportIfcRelSpaceBoundary(IFCRELSPACEBOUNDARY ifcSpaceBoundary)
    {
        // get space
        IFCSPACE ifcSpace = ifcSpaceBoundary.getRelatingSpace();

        // get space redox element
        String spaceID = ifcSpace.getGlobalId().getValue();
        SSpace space = (SSpace) getModel().getEntityWithGuid(spaceID, SSpace.class);

        // get space boundary
        String spaceBoundaryID = ifcSpaceBoundary.getGuid();
        // Any value other than PHYSICAL, including null, marks the boundary as non-physical.
        boolean isPhysical = IFCPHYSICALORVIRTUALENUM.PHYSICAL.equals(
                ifcSpaceBoundary.getPhysicalOrVirtualBoundary());
        String name = convertLabelToString(ifcSpaceBoundary.getName());
        SSpaceBoundary spaceBoundary =
                (SSpaceBoundary) getModel().getEntityWithGuid(spaceBoundaryID, SSpaceBoundary.class);
        // The boundary's properties are set before its profile is imported and before it is
        // related to the space.
        spaceBoundary.isPhysical.setValue(isPhysical, true);
        spaceBoundary.label.setValue(name, true);

        // import profile
        importSpaceBoundaryProfile(space, spaceBoundary, ifcSpaceBoundary);

        // relate space to its boundary
        space.relate(SBoundedBy.class, spaceBoundary, spaceBoundaryID);

        // get related building element
        IFCELEMENT ifcElement = ifcSpaceBoundary.getRelatedBuildingElement();
        String elementID = null;
        if (ifcElement != null) {
            elementID = ifcElement.getGlobalId().getValue();
            if (elementID != null) {
                // The containment relation is created from the GUIDs alone. The SProvides link
                // below is added only when the element itself was imported.
                createRelation(SContainsReferenced.class, null, spaceID, elementID);
                Entity element = (Entity) getModel().getImportedObjects().get(elementID);
                if (element != null) {
                    element.relate(SProvides.class, spaceBoundary, true);
                }
            }
        }
    }

    /**
     * Deletes every virtual element after it is bypassed. When an element provides exactly two
     * boundaries, they are linked to each other in both directions so that adjacency survives the
     * deletion. With any other count, the element is deleted without relinking.
     */
    private void removeVirtualElements()
    {
        Entity[] elements = getModel().findAll(SVirtualElement.class);
        for (int i = 0; i < elements.length; i++) {
            // connect the two boundaries of a virtual element directly to each other
            SortedSet boundaries = elements[i].getRelated(SProvides.class, true, SSpaceBoundary.class);
            if (boundaries.size() == 2) {
                SSpaceBoundary sb1 = (SSpaceBoundary) boundaries.first();
                SSpaceBoundary sb2 = (SSpaceBoundary) boundaries.last();
                sb1.relate(SProvides.class, sb2, true);
                sb2.relate(SProvides.class, sb1, true);
            }
            // Deletion happens whatever the boundary count.
            getModel().deleteImportedEntity((SEntity) elements[i], true);
        }
    }

}
