package com.renlerex.sae.step.ifc4import;
import com.renlerex.sae.TaskProgressMonitor;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.renlerex.SDecomposes;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.SFills;
import com.renlerex.sae.renlerex.construction.SBeam;
import com.renlerex.sae.renlerex.construction.SBuildingElementPart;
import com.renlerex.sae.renlerex.construction.SColumn;
import com.renlerex.sae.renlerex.construction.SDiscreteAccessory;
import com.renlerex.sae.renlerex.construction.SDoor;
import com.renlerex.sae.renlerex.construction.SElement;
import com.renlerex.sae.renlerex.construction.SFurniture;
import com.renlerex.sae.renlerex.construction.SGroup;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SObject;
import com.renlerex.sae.renlerex.construction.SOpening;
import com.renlerex.sae.renlerex.construction.SRailing;
import com.renlerex.sae.renlerex.construction.SRamp;
import com.renlerex.sae.renlerex.construction.SRoof;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.SStair;
import com.renlerex.sae.renlerex.construction.STransportElement;
import com.renlerex.sae.renlerex.construction.SVirtualElement;
import com.renlerex.sae.renlerex.construction.SWindow;
import com.renlerex.sae.renlerex.construction.SZone;
import com.renlerex.sae.renlerex.construction.buildingservices.SSystem;
import com.renlerex.sae.renlerex.construction.structure.SAssembly;
import com.renlerex.sae.renlerex.construction.structure.SFastener;
import com.renlerex.sae.renlerex.construction.structure.SFooting;
import com.renlerex.sae.renlerex.construction.structure.SMember;
import com.renlerex.sae.renlerex.construction.structure.SPile;
import com.renlerex.sae.renlerex.construction.structure.SPlate;
import com.renlerex.sae.renlerex.construction.structure.SReinforcingBar;
import com.renlerex.sae.renlerex.construction.structure.SReinforcingMesh;
import com.renlerex.sae.renlerex.construction.structure.STendon;
import com.renlerex.sae.renlerex.construction.structure.STendonAnchor;
import com.renlerex.sae.step.ifc4.IFC4INVERSEINFORMATION;
import com.renlerex.sae.step.ifc4.IFCANNOTATION;
import com.renlerex.sae.step.ifc4.IFCAPPLICATION;
import com.renlerex.sae.step.ifc4.IFCBEAM;
import com.renlerex.sae.step.ifc4.IFCBUILDING;
import com.renlerex.sae.step.ifc4.IFCBUILDINGELEMENT;
import com.renlerex.sae.step.ifc4.IFCBUILDINGELEMENTPART;
import com.renlerex.sae.step.ifc4.IFCBUILDINGELEMENTPROXY;
import com.renlerex.sae.step.ifc4.IFCBUILDINGSTOREY;
import com.renlerex.sae.step.ifc4.IFCCLASSIFICATION;
import com.renlerex.sae.step.ifc4.IFCCOLUMN;
import com.renlerex.sae.step.ifc4.IFCCOVERING;
import com.renlerex.sae.step.ifc4.IFCCURTAINWALL;
import com.renlerex.sae.step.ifc4.IFCDISCRETEACCESSORY;
import com.renlerex.sae.step.ifc4.IFCDISTRIBUTIONELEMENT;
import com.renlerex.sae.step.ifc4.IFCDOOR;
import com.renlerex.sae.step.ifc4.IFCELEMENTASSEMBLY;
import com.renlerex.sae.step.ifc4.IFCFASTENER;
import com.renlerex.sae.step.ifc4.IFCFOOTING;
import com.renlerex.sae.step.ifc4.IFCFURNISHINGELEMENT;
import com.renlerex.sae.step.ifc4.IFCFURNITURE;
import com.renlerex.sae.step.ifc4.IFCGLOBALLYUNIQUEID;
import com.renlerex.sae.step.ifc4.IFCGRID;
import com.renlerex.sae.step.ifc4.IFCGROUP;
import com.renlerex.sae.step.ifc4.IFCMEMBER;
import com.renlerex.sae.step.ifc4.IFCOBJECT;
import com.renlerex.sae.step.ifc4.IFCOCCUPANT;
import com.renlerex.sae.step.ifc4.IFCOPENINGELEMENT;
import com.renlerex.sae.step.ifc4.IFCOWNERHISTORY;
import com.renlerex.sae.step.ifc4.IFCPILE;
import com.renlerex.sae.step.ifc4.IFCPLATE;
import com.renlerex.sae.step.ifc4.IFCPRODUCT;
import com.renlerex.sae.step.ifc4.IFCPROJECT;
import com.renlerex.sae.step.ifc4.IFCRAILING;
import com.renlerex.sae.step.ifc4.IFCRAMP;
import com.renlerex.sae.step.ifc4.IFCRAMPFLIGHT;
import com.renlerex.sae.step.ifc4.IFCREINFORCINGBAR;
import com.renlerex.sae.step.ifc4.IFCREINFORCINGMESH;
import com.renlerex.sae.step.ifc4.IFCRELAGGREGATES;
import com.renlerex.sae.step.ifc4.IFCRELASSOCIATES;
import com.renlerex.sae.step.ifc4.IFCRELASSOCIATESCLASSIFICATION;
import com.renlerex.sae.step.ifc4.IFCRELASSOCIATESMATERIAL;
import com.renlerex.sae.step.ifc4.IFCRELCONNECTS;
import com.renlerex.sae.step.ifc4.IFCRELCONNECTSELEMENTS;
import com.renlerex.sae.step.ifc4.IFCRELCONNECTSPATHELEMENTS;
import com.renlerex.sae.step.ifc4.IFCRELCONNECTSPORTTOELEMENT;
import com.renlerex.sae.step.ifc4.IFCRELCONTAINEDINSPATIALSTRUCTURE;
import com.renlerex.sae.step.ifc4.IFCRELCOVERSBLDGELEMENTS;
import com.renlerex.sae.step.ifc4.IFCRELDECOMPOSES;
import com.renlerex.sae.step.ifc4.IFCRELDEFINES;
import com.renlerex.sae.step.ifc4.IFCRELDEFINESBYPROPERTIES;
import com.renlerex.sae.step.ifc4.IFCRELDEFINESBYTYPE;
import com.renlerex.sae.step.ifc4.IFCRELFILLSELEMENT;
import com.renlerex.sae.step.ifc4.IFCRELSERVICESBUILDINGS;
import com.renlerex.sae.step.ifc4.IFCRELSPACEBOUNDARY;
import com.renlerex.sae.step.ifc4.IFCRELVOIDSELEMENT;
import com.renlerex.sae.step.ifc4.IFCROOF;
import com.renlerex.sae.step.ifc4.IFCROOT;
import com.renlerex.sae.step.ifc4.IFCSITE;
import com.renlerex.sae.step.ifc4.IFCSLAB;
import com.renlerex.sae.step.ifc4.IFCSPACE;
import com.renlerex.sae.step.ifc4.IFCSTAIR;
import com.renlerex.sae.step.ifc4.IFCSTAIRFLIGHT;
import com.renlerex.sae.step.ifc4.IFCSYSTEM;
import com.renlerex.sae.step.ifc4.IFCTENDON;
import com.renlerex.sae.step.ifc4.IFCTENDONANCHOR;
import com.renlerex.sae.step.ifc4.IFCTRANSPORTELEMENT;
import com.renlerex.sae.step.ifc4.IFCTYPEOBJECT;
import com.renlerex.sae.step.ifc4.IFCVIRTUALELEMENT;
import com.renlerex.sae.step.ifc4.IFCWALL;
import com.renlerex.sae.step.ifc4.IFCWINDOW;
import com.renlerex.sae.step.ifc4.IFCZONE;
import com.renlerex.sae.step.res.Ifc2xInterfaceMessages;
import com.renlerex.saf.plugins.ifcplugin.IfcFactory;
import com.renlerex.saf.plugins.ifcplugin.StepInterface;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Converts the instances parsed from an IFC4 step file into model objects in fixed phases:
 * entities, then relations, then geometry in two passes, then property sets, and finally removal
 * of products whose geometry could not be built. Each phase depends on the objects made by the
 * earlier ones.
 */
public class Ifc4Interface extends StepInterface {

    private static final Logger LOG = LoggerFactory.getLogger(Ifc4Interface.class);

    final Ifc4ArchStructUtils archStructUtils = new Ifc4ArchStructUtils(this);
    private final Ifc4BuildingServicesUtils buildingServicesUtils = new Ifc4BuildingServicesUtils(this);
    private final Ifc4PropertySetUtils propertySetUtils = new Ifc4PropertySetUtils(this);
    final Ifc4GeomUtils geomUtils = new Ifc4GeomUtils(this);

    @Override
    public void export(Component parent, IfcFactory factory) throws Exception {
        long time = System.currentTimeMillis();
        getUnitAssignments();
        // Create TaskProgressMonitor to be used in the IFC model import.
        TaskProgressMonitor monitor = new TaskProgressMonitor(
            parent,
            Ifc2xInterfaceMessages.getString("Ifc2xInterface.OpeningBIM"),
            6);

        // Inverse attributes are set up before any pass reads relations through them; if the
        // generated table is null, this step is skipped.
        Object[][] inverseAttributes = IFC4INVERSEINFORMATION.inverseAttributes;
        if (inverseAttributes != null) {
            stepModel.initInverse(monitor.getBoundedRangeModel(), inverseAttributes);
        }
        geomUtils.reset();
        Hashtable hIdsToInstances = stepModel.getIdToInstances();
        int nrOfInstances = hIdsToInstances.size();
        SModel sModel = getModel();
        // Remove deleted objects before importing new ones.
        removeDeletedComponents(sModel.getImportedObjects(), hIdsToInstances);

        // Application and owner history are taken from only the first root found with a non-null
        // owner history. Hashtable enumeration order is unspecified, so which root that is is not
        // fixed.
        boolean applicationNotExported = true;
        int i = 0;

        /**
         * PHASE 0 Create all entities. Geometry and relations aren't imported yet.
         */
        monitor.moveToNextTask();
        // Loop through all the instances which the Step parser has given us
        for (Enumeration<Object> e = hIdsToInstances.elements(); e.hasMoreElements();) {
            Object oIFCObj = e.nextElement();

            try {
                // Progress is advanced before conversion, so it still moves when an instance
                // throws. Every pass restarts i at 0 against the same nrOfInstances.
                setProgress(monitor, i++, nrOfInstances);

                // A missing GlobalId is filled in before dispatch. Every later phase reports
                // failures with getGlobalId().getStringValue(), and the cleanup at the end looks
                // up imported objects by that string, so a null id would throw there.
                if (oIFCObj instanceof IFCROOT) {
                    IFCROOT ifcroot = (IFCROOT) oIFCObj;
                    if (ifcroot.getGlobalId() == null) {
                        String id = StepInterface.getQuotedGloballyUniqueId();
                        LOG.warn("Global Id missing: " + ifcroot.getClass().getName()
                            + " Generated id: " + id);
                        ifcroot.setGlobalId(new IFCGLOBALLYUNIQUEID(id));
                    }
                }
                if (applicationNotExported && oIFCObj instanceof IFCROOT) {

                    IFCROOT ifcroot = (IFCROOT) oIFCObj;
                    IFCOWNERHISTORY ownerHistory = ifcroot.getOwnerHistory();
                    if (ownerHistory != null) {
                        applicationNotExported = false;
                        IFCAPPLICATION app = ownerHistory.getOwningApplication();
                        exportApplication(app);

                        archStructUtils.importOwnerHistory(ownerHistory);
                    }
                }

                // Ugly but simple and fast dispatch mechanism
                // based on actual entity. Each subcategory handles
                // their sub-classes as well.

                if (oIFCObj instanceof IFCPROJECT) {
                    archStructUtils.importProject((IFCPROJECT) oIFCObj);
                } else if (oIFCObj instanceof IFCSITE) {
                    archStructUtils.importSite((IFCSITE) oIFCObj);
                } else if (oIFCObj instanceof IFCBUILDING) {
                    archStructUtils.importBuilding((IFCBUILDING) oIFCObj);
                } else if (oIFCObj instanceof IFCSYSTEM) {
                    exportObject((IFCSYSTEM) oIFCObj, SSystem.class);
                } else if (oIFCObj instanceof IFCZONE) {
                    exportObject((IFCOBJECT) oIFCObj, SZone.class);
                } else if (oIFCObj.getClass() == IFCGROUP.class) {
                    // IFCGROUP type only, not sub-classes.
                    exportObject((IFCOBJECT) oIFCObj, SGroup.class);
                } else if (oIFCObj instanceof IFCBUILDINGSTOREY) {
                    archStructUtils.importBuildingStorey((IFCBUILDINGSTOREY) oIFCObj);
                } else if (oIFCObj instanceof IFCWALL || oIFCObj instanceof IFCCURTAINWALL) {
                    // Curtain walls are walls.
                    archStructUtils.importWall((IFCBUILDINGELEMENT) oIFCObj);
                } else if (oIFCObj instanceof IFCBEAM) {
                    exportObject((IFCOBJECT) oIFCObj, SBeam.class);
                } else if (oIFCObj instanceof IFCCOLUMN) {
                    exportObject((IFCOBJECT) oIFCObj, SColumn.class);
                } else if (oIFCObj instanceof IFCSLAB) {
                    archStructUtils.importSlab((IFCSLAB) oIFCObj);
                } else if (oIFCObj instanceof IFCOPENINGELEMENT) {
                    exportObject((IFCOPENINGELEMENT) oIFCObj, SOpening.class);
                } else if (oIFCObj instanceof IFCDOOR) {
                    archStructUtils.importDoor((IFCDOOR) oIFCObj);
                } else if (oIFCObj instanceof IFCWINDOW) {
                    exportObject((IFCWINDOW) oIFCObj, SWindow.class);
                } else if (oIFCObj instanceof IFCSPACE) {
                    archStructUtils.importSpace((IFCSPACE) oIFCObj);
                } else if (oIFCObj instanceof IFCDISTRIBUTIONELEMENT) {
                    buildingServicesUtils
                        .importDistributionElement((IFCDISTRIBUTIONELEMENT) oIFCObj);
                } else if (oIFCObj instanceof IFCFURNITURE) {
                    exportObject((IFCFURNITURE) oIFCObj, SFurniture.class);
                } else if (oIFCObj instanceof IFCFURNISHINGELEMENT) {
                    exportObject((IFCOBJECT) oIFCObj, SFurniture.class);
                } else if (oIFCObj instanceof IFCSTAIR || oIFCObj instanceof IFCSTAIRFLIGHT) {
                    exportObject((IFCBUILDINGELEMENT) oIFCObj, SStair.class);
                } else if (oIFCObj instanceof IFCRAILING) {
                    // Railings, piles, footings, assemblies and tendons also pass their predefined
                    // type to the created object.
                    exportObject((IFCRAILING) oIFCObj, SRailing.class,
                        ((IFCRAILING) oIFCObj).getPredefinedType());
                } else if (oIFCObj instanceof IFCRAMP || oIFCObj instanceof IFCRAMPFLIGHT) {
                    exportObject((IFCPRODUCT) oIFCObj, SRamp.class);
                } else if (oIFCObj instanceof IFCBUILDINGELEMENTPROXY) {
                    exportObject((IFCBUILDINGELEMENTPROXY) oIFCObj, SObject.class);
                } else if (oIFCObj instanceof IFCROOF) {
                    exportObject((IFCROOF) oIFCObj, SRoof.class);
                } else if (oIFCObj instanceof IFCPILE) {
                    exportObject((IFCPILE) oIFCObj, SPile.class,
                        ((IFCPILE) oIFCObj).getPredefinedType());
                } else if (oIFCObj instanceof IFCMEMBER) {
                    exportObject((IFCOBJECT) oIFCObj, SMember.class);
                } else if (oIFCObj instanceof IFCFOOTING) {
                    exportObject((IFCFOOTING) oIFCObj, SFooting.class,
                        ((IFCFOOTING) oIFCObj).getPredefinedType());
                } else if (oIFCObj instanceof IFCPLATE) {
                    exportObject((IFCOBJECT) oIFCObj, SPlate.class);
                } else if (oIFCObj instanceof IFCGRID) {
                    archStructUtils.importGrid((IFCGRID) oIFCObj);
                } else if (oIFCObj instanceof IFCCOVERING) {
                    archStructUtils.importCovering((IFCCOVERING) oIFCObj);
                } else if (oIFCObj instanceof IFCBUILDINGELEMENTPART) {
                    exportObject((IFCOBJECT) oIFCObj,
                        SBuildingElementPart.class);
                } else if (oIFCObj instanceof IFCDISCRETEACCESSORY) {
                    exportObject((IFCOBJECT) oIFCObj, SDiscreteAccessory.class);
                } else if (oIFCObj instanceof IFCVIRTUALELEMENT) {
                    exportObject((IFCOBJECT) oIFCObj, SVirtualElement.class);
                } else if (oIFCObj instanceof IFCOCCUPANT) {
                    archStructUtils.importOccupant((IFCOCCUPANT) oIFCObj);
                } else if (oIFCObj instanceof IFCTRANSPORTELEMENT) {
                    exportObject((IFCTRANSPORTELEMENT) oIFCObj, STransportElement.class);
                } else if (oIFCObj instanceof IFCELEMENTASSEMBLY) {
                    exportObject((IFCELEMENTASSEMBLY) oIFCObj, SAssembly.class,
                        ((IFCELEMENTASSEMBLY) oIFCObj).getPredefinedType());
                } else if (oIFCObj instanceof IFCREINFORCINGBAR) {
                    exportObject((IFCREINFORCINGBAR) oIFCObj, SReinforcingBar.class);
                } else if (oIFCObj instanceof IFCREINFORCINGMESH) {
                    exportObject((IFCREINFORCINGMESH) oIFCObj, SReinforcingMesh.class);
                } else if (oIFCObj instanceof IFCTENDONANCHOR) {
                    exportObject((IFCTENDONANCHOR) oIFCObj, STendonAnchor.class);
                } else if (oIFCObj instanceof IFCTENDON) {
                    exportObject((IFCTENDON) oIFCObj, STendon.class,
                        ((IFCTENDON) oIFCObj).getPredefinedType());
                } else if (oIFCObj instanceof IFCFASTENER) {
                    exportObject((IFCFASTENER) oIFCObj, SFastener.class);
                } else if (oIFCObj instanceof IFCPRODUCT) {
                    // Any other product becomes a plain SObject.
                    exportObject((IFCOBJECT) oIFCObj, SObject.class);
                } else if (oIFCObj instanceof IFCANNOTATION) {
                    // Annotations are not imported.
                }
                // Description and type are imported for every root and product, whichever branch
                // above matched, including instances that matched none.
                if (oIFCObj instanceof IFCROOT) {
                    archStructUtils.importDescription((IFCROOT) oIFCObj);
                }
                if (oIFCObj instanceof IFCPRODUCT) {
                    importType((IFCPRODUCT) oIFCObj);
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        /**
         * PHASE 2 Create relationships between entities
         */
        i = 0;

        monitor.moveToNextTask();

        for (Enumeration<Object> e = hIdsToInstances.elements(); e.hasMoreElements();) {
            Object oIFCObj = e.nextElement();

            try {
                setProgress(monitor, i++, nrOfInstances);

                // Products only need their coordinate system relation here. continue skips the
                // relation checks below, which never match a product. All S objects exist from
                // phase 0, so relations can link them.
                if (oIFCObj instanceof IFCPRODUCT) {
                    exportCoordinateSystemRelation((IFCPRODUCT) oIFCObj);
                    continue;
                }
                if (oIFCObj instanceof IFCRELCONNECTS) {

                    if (oIFCObj instanceof IFCRELCONTAINEDINSPATIALSTRUCTURE) {
                        exportIfcRelContainedInSpatialStructure(
                            (IFCRELCONTAINEDINSPATIALSTRUCTURE) oIFCObj);
                    } else if (oIFCObj instanceof IFCRELFILLSELEMENT) {
                        exportIfcRelFillsElement((IFCRELFILLSELEMENT) oIFCObj);
                    } else if (oIFCObj instanceof IFCRELSPACEBOUNDARY) {
                        exportIfcRelSpaceBoundary((IFCRELSPACEBOUNDARY) oIFCObj);
                    } else if (oIFCObj instanceof IFCRELCONNECTSPATHELEMENTS) {
                        exportIfcRelConnectsPathElements((IFCRELCONNECTSPATHELEMENTS) oIFCObj);
                    } else if (oIFCObj instanceof IFCRELCONNECTSPORTTOELEMENT) {
                        exportIfcRelConnectsPortToElement((IFCRELCONNECTSPORTTOELEMENT) oIFCObj);
                    } else if (oIFCObj instanceof IFCRELCOVERSBLDGELEMENTS) {
                        exportRelCoversBldgElements((IFCRELCOVERSBLDGELEMENTS) oIFCObj);
                    } else if (oIFCObj instanceof IFCRELCONNECTSELEMENTS) {
                        exportIfcRelConnectsElements((IFCRELCONNECTSELEMENTS) oIFCObj);
                    } else if (oIFCObj instanceof IFCRELSERVICESBUILDINGS) {
                        exportIfcRelServicesBuildings((IFCRELSERVICESBUILDINGS) oIFCObj);
                    }

                } else if (oIFCObj instanceof IFCRELASSOCIATES) {

                    if (oIFCObj instanceof IFCRELASSOCIATESMATERIAL) {
                        exportIfcRelAssociatesMaterial((IFCRELASSOCIATESMATERIAL) oIFCObj);
                    } else if (oIFCObj instanceof IFCRELASSOCIATESCLASSIFICATION) {
                        exportIfcRelAssociatesClassification(
                            (IFCRELASSOCIATESCLASSIFICATION) oIFCObj);
                    }
                } else if (oIFCObj instanceof IFCRELDECOMPOSES) {
                    if (oIFCObj instanceof IFCRELAGGREGATES) {
                        exportIfcRelAggregates((IFCRELAGGREGATES) oIFCObj);
                    } else if (oIFCObj instanceof IFCRELVOIDSELEMENT) {
                        exportIfcRelVoidsElement((IFCRELVOIDSELEMENT) oIFCObj);
                    }
                } else if (oIFCObj instanceof IFCSYSTEM) {
                    buildingServicesUtils.importSystemRelations((IFCSYSTEM) oIFCObj);
                } else if (oIFCObj.getClass() == IFCZONE.class
                    || oIFCObj.getClass() == IFCGROUP.class) {
                    // Exact IFCZONE and IFCGROUP types only, not other sub-classes.
                    exportIfcRelAssingsToGroup((IFCGROUP) oIFCObj);
                } else if (oIFCObj instanceof IFCCLASSIFICATION) {
                    exportIfcClassification((IFCCLASSIFICATION) oIFCObj);
                }
            } catch (Exception e2) {
                // A failure on a non-root instance is rethrown and aborts the whole import. A
                // failure on a root is logged with its GUID, which phase 0 has guaranteed is set,
                // and the loop goes on.
                if (!(oIFCObj instanceof IFCROOT)) {
                    throw e2;
                }
                e2.printStackTrace();
                LOG.error("Problem converting relation with guid "
                    +
                    ((IFCROOT) oIFCObj).getGlobalId().getStringValue());
            }
        }

        /** remove virtual elements **/
        removeVirtualElements();
        /**
         * PHASE 3 Import geometry for all entities. No geometry imported until this phase.
         */

        i = 0;
        monitor.moveToNextTask();
        // Declared outside the try so the catch can name the instance that failed. The try wraps
        // both geometry passes, so one failure stops geometry import for every instance not yet
        // reached.
        Object oIFCObj = null;
        ArrayList<IFCPRODUCT> productsToBeMapped = new ArrayList<>();
        try {
            for (Enumeration<Object> e = hIdsToInstances.elements(); e.hasMoreElements();) {
                setProgress(monitor, i++, nrOfInstances);
                oIFCObj = e.nextElement();

                // importation of geometry depending on the instance's type
                if (oIFCObj instanceof IFCPRODUCT && !(oIFCObj instanceof IFCANNOTATION)) {
                    IFCPRODUCT product = (IFCPRODUCT) oIFCObj;
                    // Hosts with openings, windows and doors are left to the second pass. Opening
                    // elements have no openings of their own, so they get geometry in this pass,
                    // before the hosts they cut and the doors and windows that fill them.
                    if (!hasOpenings(product) && !(product instanceof IFCWINDOW)
                        && !(product instanceof IFCDOOR)) {
                        // Products with a mapped representation are collected and converted in one
                        // batch after the loop instead of one at a time.
                        if (hasMappedReprensentation(product)) {
                            productsToBeMapped.add(product);
                        } else {
                            geomUtils.importIfcProductGeometry(product);
                        }
                    }
                } else if (oIFCObj instanceof IFCRELDEFINESBYTYPE) {
                    IFCRELDEFINESBYTYPE ifcreldefinesbytype = (IFCRELDEFINESBYTYPE) oIFCObj;
                    importTypeFromType(ifcreldefinesbytype);
                }
            }
            // Import all mapped representations geometry
            geomUtils.importIfcProductsToBeMapped(productsToBeMapped);

            i = 0;
            monitor.moveToNextTask();
            // Products with openings, windows and doors are imported last.
            for (Enumeration<Object> e = hIdsToInstances.elements(); e.hasMoreElements();) {
                setProgress(monitor, i++, nrOfInstances);
                oIFCObj = e.nextElement();

                // importation of geometry depending on the instance's type
                if (oIFCObj instanceof IFCPRODUCT && !(oIFCObj instanceof IFCANNOTATION)) {
                    IFCPRODUCT product = (IFCPRODUCT) oIFCObj;
                    if (hasOpenings(product) || product instanceof IFCWINDOW
                        || product instanceof IFCDOOR) {
                        if (hasMappedReprensentation(product)) {
                            productsToBeMapped.add(product);
                        } else {
                            geomUtils.importIfcProductGeometry(product);
                        }
                    }
                }
            }
            geomUtils.importIfcProductsToBeMapped(productsToBeMapped);
        } catch (Exception ex) {
            // Same rule as the relation phase: a non-root failure propagates, while a root failure
            // is logged with its class's simple name and GUID. The whole geometry step still ends
            // at that point.
            if (!(oIFCObj instanceof IFCROOT)) {
                throw ex;
            }
            ex.printStackTrace();
            String name = oIFCObj.getClass().toString();
            name = name.substring(name.lastIndexOf('.') + 1);
            LOG.error("Problem creating geometry of " + name + ", " + ((IFCROOT) oIFCObj)
                .getGlobalId().getStringValue());
        }

        // IFC property sets on every imported object, including ones from an earlier import, are
        // cleared before phase 4 reads them again, so re-importing does not accumulate stale sets.
        // This must run before the property-set loop.
        Iterator<SEntity> entities = getModel().getImportedObjects().values().iterator();
        while (entities.hasNext()) {
            propertySetUtils.clearIFCPropertySets(entities.next());
        }
        getModel().clearDeletedPropertySetsFromCache();
        /**
         * PHASE 4 Import property sets of entities.
         */

        i = 0;
        monitor.moveToNextTask();
        for (Enumeration<Object> e = hIdsToInstances.elements(); e.hasMoreElements();) {
            oIFCObj = e.nextElement();
            try {
                setProgress(monitor, i++, nrOfInstances);
                // Only by-properties definitions are handled; other IFCRELDEFINES subtypes are
                // skipped without reaching the branches below.
                if (oIFCObj instanceof IFCRELDEFINES) {
                    if (oIFCObj instanceof IFCRELDEFINESBYPROPERTIES) {
                        propertySetUtils.export((IFCRELDEFINESBYPROPERTIES) oIFCObj);
                    }
                } else if (oIFCObj instanceof IFCRELASSOCIATESMATERIAL) {
                    exportMaterialFromIfcRelAssociatesMaterial((IFCRELASSOCIATESMATERIAL) oIFCObj);
                } else {
                    if (oIFCObj instanceof IFCRELASSOCIATESCLASSIFICATION) {
                        IFCRELASSOCIATESCLASSIFICATION entity =
                            (IFCRELASSOCIATESCLASSIFICATION) oIFCObj;
                        exportIfcRelAssociatesClassification(entity);
                    } else {
                        if (oIFCObj instanceof IFCTYPEOBJECT) {
                            propertySetUtils.export((IFCTYPEOBJECT) oIFCObj);
                        } else if (oIFCObj instanceof IFCWINDOW) {
                            propertySetUtils.exportOverallDimensions((IFCWINDOW) oIFCObj);
                        } else if (oIFCObj instanceof IFCDOOR) {
                            propertySetUtils.exportOverallDimensions((IFCDOOR) oIFCObj);
                        } else if (oIFCObj instanceof IFCREINFORCINGBAR) {
                            propertySetUtils.exportReinforcingBar((IFCREINFORCINGBAR) oIFCObj);
                        } else if (oIFCObj instanceof IFCREINFORCINGMESH) {
                            propertySetUtils.exportReinforcingMesh((IFCREINFORCINGMESH) oIFCObj);
                        } else if (oIFCObj instanceof IFCTENDON) {
                            propertySetUtils.exportTendon((IFCTENDON) oIFCObj);
                        }
                    }
                }
            } catch (Exception ex) {
                if (!(oIFCObj instanceof IFCROOT)) {
                    throw ex;
                }
                ex.printStackTrace();
                LOG.error("Problem converting relation defined with guid "
                    +
                    ((IFCROOT) oIFCObj).getGlobalId().getStringValue());
            }
        }

        // Merging needs both type and instance property sets, so it runs only after the phase 4
        // loop has read them all.
        propertySetUtils.mergeTypeAndInstancePropertySets(getModel());
        getModel().mergeIfcClassifications();
        getModel().addCachedPropertySets(propertySetUtils.getCachedPropertySets());

        // The heading is logged once, and only if at least one element or space is actually
        // deleted.
        boolean firstFailed = true;
        /**
         * All the entities have now been imported and corresponding Saf objects have been created.
         * Now remove objects for which geometry could not be imported.
         */
        HashSet decomposedBy = new HashSet<>();
        for (IFCPRODUCT product :
            geomUtils.getProductsWithoutGeometry()) {
            final String id = product.getGlobalId().getStringValue();

            SEntity sEntity = (SEntity) sModel.getImportedObjects().get(id);
            // Products with no imported object, for example ones removed earlier in the import,
            // are skipped.
            if (sEntity == null) {
                continue;
            }

            boolean delete = true;

            // A door or window is kept if the opening it fills has geometry.
            if (sEntity instanceof SDoor || sEntity instanceof SWindow) {
                // A door or window with no geometry is kept when the opening it fills has
                // geometry. Only the first SFills relation is checked, and a door or window with
                // no fills relation stays marked for deletion.
                Iterator fillsIterator = sEntity.getRelated(SFills.class, true).iterator();
                if (fillsIterator.hasNext()) {
                    SOpening opening = (SOpening) fillsIterator.next();
                    delete = opening.getGeometry() == null;
                }
            }

            if (delete) {
                // Only delete if not decomposed (eg. decomposes to opening).
                decomposedBy.clear();
                // An entity that decomposes to something, such as an opening, is kept. The set is
                // reused across products and cleared before each query.
                sEntity.getRelated(SDecomposes.class, true, Entity.class, 1, decomposedBy);
                delete = decomposedBy.isEmpty();
            }

            // A kept entity has its geometry set to null rather than being deleted.
            if (!delete) {
                sEntity.setGeometry(null);
                continue;
            }
            // Only elements and spaces are deleted; any other entity without geometry is left
            // untouched.
            if (!(sEntity instanceof SElement || sEntity instanceof SSpace)) {
                continue;
            }

            if (firstFailed) {
                LOG.error("Warning: Importing of following IFCPRODUCTs failed:");
                firstFailed = false;
            }

            LOG.error(product.getClass() + " GUID: " + id);
            sModel.deleteImportedEntity(sEntity, true);
        }

        // Geometry state is reset at the end as well as at the start, so products without geometry
        // from this import do not carry into the next one.
        geomUtils.reset();
        clearData();

        monitor.close();

        // Elapsed time covers the whole export, from reading unit assignments to closing the
        // monitor.
        time = System.currentTimeMillis() - time;

        LOG.info("IFC model (" + getModel().getName() + ") converted in: " +
            time + "ms.");
    }
}
