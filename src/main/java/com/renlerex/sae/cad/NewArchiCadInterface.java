/*
 * Connects a running ArchiCAD session to the product model. A receiver thread hands each decoded
 * message to dispatch, which routes the task name to a handler and returns the reply string.
 * Element handlers create or reuse entities keyed by their ArchiCAD identifier in the
 * importedObjects map, fill a localized quantity property set, pick a type and relate each entity
 * to a storey. Geometry, gable, boolean, layer, relation and space boundary messages then attach
 * to those same keyed entities. An import expects START, then ELEMENTS, the element and geometry
 * messages, RELATIONS and END, and the element importers read the type source map that START
 * stores.
 */
package com.renlerex.sae.cad;

import com.renlerex.sae.TaskProgressMonitor;
import com.renlerex.sae.geometry.BoundaryRepresentation;
import com.renlerex.sae.geometry.BoundedHalfspace;
import com.renlerex.sae.geometry.CSGSolid;
import com.renlerex.sae.geometry.Cuts;
import com.renlerex.sae.geometry.Extrusion;
import com.renlerex.sae.geometry.GEntity;
import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.GeomUtils2D;
import com.renlerex.sae.geometry.Halfspace;
import com.renlerex.sae.geometry.Layer;
import com.renlerex.sae.geometry.MappedGeometry;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.Polyline;
import com.renlerex.sae.geometry.TransformationMatrix;
import com.renlerex.sae.geometry.profile.Profile;
import com.renlerex.sae.geometry.profile.ProfileFactory;
import com.renlerex.sae.redox.DoubleProperty;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.redox.ExternalFile;
import com.renlerex.sae.redox.Groups;
import com.renlerex.sae.redox.PropertySet;
import com.renlerex.sae.redox.PropertyValueEqualsFilter;
import com.renlerex.sae.redox.Relation;
import com.renlerex.sae.renlerex.SBoundedBy;
import com.renlerex.sae.renlerex.SConnectsPathElements;
import com.renlerex.sae.renlerex.SContains;
import com.renlerex.sae.renlerex.SContainsReferenced;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.SFills;
import com.renlerex.sae.renlerex.SHasGeometry;
import com.renlerex.sae.renlerex.SProvides;
import com.renlerex.sae.renlerex.SSeparatesSpaces;
import com.renlerex.sae.renlerex.SType;
import com.renlerex.sae.renlerex.SVoids;
import com.renlerex.sae.renlerex.construction.ProfileType;
import com.renlerex.sae.renlerex.construction.SBeam;
import com.renlerex.sae.renlerex.construction.SBeamType;
import com.renlerex.sae.renlerex.construction.SBuilding;
import com.renlerex.sae.renlerex.construction.SBuildingStorey;
import com.renlerex.sae.renlerex.construction.SColumn;
import com.renlerex.sae.renlerex.construction.SColumnType;
import com.renlerex.sae.renlerex.construction.SCovering;
import com.renlerex.sae.renlerex.construction.SCurtainWall;
import com.renlerex.sae.renlerex.construction.SDoor;
import com.renlerex.sae.renlerex.construction.SDoorType;
import com.renlerex.sae.renlerex.construction.SElement;
import com.renlerex.sae.renlerex.construction.SFurniture;
import com.renlerex.sae.renlerex.construction.SFurnitureType;
import com.renlerex.sae.renlerex.construction.SLightFixtureType;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SObject;
import com.renlerex.sae.renlerex.construction.SObjectType;
import com.renlerex.sae.renlerex.construction.SOpening;
import com.renlerex.sae.renlerex.construction.SOpeningType;
import com.renlerex.sae.renlerex.construction.SProduct;
import com.renlerex.sae.renlerex.construction.SProject;
import com.renlerex.sae.renlerex.construction.SRailing;
import com.renlerex.sae.renlerex.construction.SRailingType;
import com.renlerex.sae.renlerex.construction.SRamp;
import com.renlerex.sae.renlerex.construction.SRoof;
import com.renlerex.sae.renlerex.construction.SRoofType;
import com.renlerex.sae.renlerex.construction.SSite;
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
import com.renlerex.sae.renlerex.construction.buildingservices.SElectricAppliance;
import com.renlerex.sae.renlerex.construction.buildingservices.SFlowController;
import com.renlerex.sae.renlerex.construction.buildingservices.SFlowFitting;
import com.renlerex.sae.renlerex.construction.buildingservices.SFlowMovingDevice;
import com.renlerex.sae.renlerex.construction.buildingservices.SFlowSegment;
import com.renlerex.sae.renlerex.construction.buildingservices.SFlowStorageDevice;
import com.renlerex.sae.renlerex.construction.buildingservices.SFlowTerminal;
import com.renlerex.sae.renlerex.construction.buildingservices.SFlowTreatmentDevice;
import com.renlerex.sae.renlerex.construction.buildingservices.SLightFixture;
import com.renlerex.sae.renlerex.construction.buildingservices.SSwitchingDevice;
import com.renlerex.sae.renlerex.construction.structure.SFooting;
import com.renlerex.sae.renlerex.construction.util.ConstructionUtils;
import com.renlerex.sae.util.SocketServer;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.IView;
import com.renlerex.saf.core.PlugInInterface;
import com.renlerex.saf.core.ui.PerspectivePanel;
import com.renlerex.saf.plugins.archicadplugin.ArchicadPlugin;
import com.renlerex.saf.plugins.cadplugin.CadPluginStateChangedEvent;
import com.renlerex.saf.plugins.cadplugin.CadPluginStateEventTypes;
import com.renlerex.saf.plugins.componentviewerplugin.ComponentViewerPlugin;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.modelhandling.BuildingIndustryDomains;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.selectionplugin.SelectionPlugin;
import com.renlerex.sai.geometry.CsgOperationEnum;
import com.renlerex.sai.geometry.ISolid;

import java.awt.Frame;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.swing.JFrame;
import javax.vecmath.AxisAngle4d;
import javax.vecmath.Vector3d;

/**
 * Requests arrive on RECEIVE_PORT and are answered through the dispatcher callback, while outgoing
 * commands such as the selection messages go through the inherited send. The constructor throws a
 * RuntimeException when no ArchicadPlugin is installed, because every state change event in this
 * class is fired through that plugin.
 */
public class NewArchiCadInterface extends DefaultInterface implements ArchiCadMessageDispatcher
{
    /**
     * Reply returned by the lifecycle handlers (register, modelClosed, modelSaved, importStarted,
     * importEnded, modelOpened) instead of the plain "DONE" that dispatch returns by default.
     */
    static final String DODONE = "DO&&Done";

    /**
     * The MessageReceiver listens on this port, while the constructor passes 17009 and SEND_PORT
     * to the superclass as its own port pair.
     */
    static final int RECEIVE_PORT = 17010;
    static final int SEND_PORT = 15010;

    /**
     * Boolean.getBoolean is true only when the JVM system property exists and equals "true",
     * ignoring case; the flag is handed to the MessageReceiver.
     */
    static final boolean TRACE_RECEIVER = Boolean.getBoolean("trace-archicad-messages");
    static final String TRACE_FILE = System.getProperty("trace-archicad-messages-file", null);

    static final int TRACE_LINE_LENGTH = 80;

    static final boolean STAND_ALONE = false;

    /**
     * Both maps are keyed by the class name that ArchiCAD sends in OBJECT, STAIR, FURNITURE, SHELL
     * and MORPH messages; one gives the component class and the other its matching type class, and
     * the static block fills them once.
     */
    private static final HashMap<String, Class<?>> NAME_COMPONENT_CLASS_MAP;
    private static final HashMap<String, Class<?>> NAME_TYPE_CLASS_MAP;

    static
    {
        // Each row is name, component class, type class. Several names share classes:
        // "LightFixture" and "Lamp" both give SLightFixture, "Skylight" gives SWindow and
        // "CurtainWall" is typed with SWallType. Names missing from the table fall back to SObject
        // and SObjectType in importObject and importShell.
        Object[][] values = { { "Object", SObject.class, SObjectType.class },
                { "Furniture", SFurniture.class, SFurnitureType.class },
                { "Stair", SStair.class, SStairType.class },
                { "Column", SColumn.class, SColumnType.class },
                { "Beam", SBeam.class, SBeamType.class },
                { "Opening", SOpening.class, SOpeningType.class },
                { "CurtainWall", SCurtainWall.class, SWallType.class },
                { "Roof", SRoof.class, SRoofType.class },
                { "Slab", SSlab.class, SSlabType.class },
                { "Wall", SWall.class, SWallType.class },
                { "Window", SWindow.class, SWindowType.class },
                { "Door", SDoor.class, SDoorType.class },
                { "LightFixture", SLightFixture.class, SLightFixtureType.class },
                { "Lamp", SLightFixture.class, SLightFixtureType.class },
                { "Railing", SRailing.class, SRailingType.class },
                { "SSpace", SSpace.class, SSpaceType.class },
                { "FlowMovingDevice", SFlowMovingDevice.class, SObjectType.class },
                { "FlowFitting", SFlowFitting.class, SObjectType.class },
                { "FlowController", SFlowController.class, SObjectType.class },
                { "FlowTreatmentDevice", SFlowTreatmentDevice.class, SObjectType.class },
                { "FlowSegment", SFlowSegment.class, SObjectType.class },
                { "FlowStorageDevice", SFlowStorageDevice.class, SObjectType.class },
                { "FlowTerminal", SFlowTerminal.class, SObjectType.class },
                { "SwitchingDevice", SSwitchingDevice.class, SObjectType.class },
                { "ElectricAppliance", SElectricAppliance.class, SObjectType.class },
                { "Skylight", SWindow.class, SWindowType.class },
                { "Ramp", SRamp.class, SObjectType.class },
                { "Covering", SCovering.class, SObjectType.class },
                { "Footing", SFooting.class, SObjectType.class } };
        // Asking for twice the row count keeps the maps below the default 0.75 load factor: 29
        // rows request 58 slots, which HashMap rounds up to 64, so the 29 entries never trigger a
        // resize.
        NAME_COMPONENT_CLASS_MAP = new HashMap<>(values.length * 2);
        NAME_TYPE_CLASS_MAP = new HashMap<>(values.length * 2);
        for (int i = 0; i < values.length; ++i)
        {
            // Column 0 is the key in both maps, so the same index i fills matching entries in both
            // tables.
            NAME_COMPONENT_CLASS_MAP.put((String)values[i][0], (Class)values[i][1]);
            NAME_TYPE_CLASS_MAP.put((String)values[i][0], (Class)values[i][2]);
        }
    }

    /**
     * Created by ELEMENTS, replaced on the first RELATIONS message, and closed and set to null by
     * END; dispatch advances it only while it is non-null.
     */
    private TaskProgressMonitor progBar;
    /**
     * Running progress count across one import; initProgressDialog resets it to zero and dispatch
     * adds each handler's nProgress to it.
     */
    private int currentIndex = 0;
    private MessageReceiver receiver;
    /**
     * Set by the first RELATIONS message so the element progress dialog is swapped for the
     * relations dialog only once; once true it stays true for this instance.
     */
    private boolean relationsStarted;
    private ArchicadPlugin archicadPlugin = null;
    /**
     * True when no model was loaded at START; END passes it to the IMPORT_ENDED event as the fresh
     * model flag.
     */
    private boolean isFirstUpdate = true;

    /**
     * Maps the ArchiCAD identifier (bimToolId when set, else unique id) to the entity. Null or
     * empty means getImportedObjects rebuilds it from the model; END sets it to null to force that
     * rebuild.
     */
    private HashMap<String, SEntity> importedObjects = null;

    public NewArchiCadInterface()
    {
        // The superclass gets the name and the 17009/SEND_PORT pair; the receiver on RECEIVE_PORT
        // is set up separately below.
        super("NewArchiCadInterface", 17009, SEND_PORT);

        // The first ArchicadPlugin found among the installed plug-ins becomes the target of all
        // state change events; the loop stops at it.
        PlugInInterface[] interfaces = Application.getApplication().getPlugIns();
        for (int i = 0; i < interfaces.length; i++)
        {
            PlugInInterface pluginInterface = interfaces[i];
            if (pluginInterface instanceof ArchicadPlugin)
            {
                archicadPlugin = (ArchicadPlugin)pluginInterface;
                break;
            }
        }
        // This check runs before the receiver thread is created, so a missing plug-in leaves no
        // thread listening.
        if (archicadPlugin == null)
        {
            throw new RuntimeException("ArchicadPlugin not found!");
        }
        // TRACE_RECEIVER is passed through so the receiver can trace the raw messages it reads.
        receiver = new MessageReceiver(RECEIVE_PORT, TRACE_RECEIVER);
        Thread receiverThread = new Thread(receiver, "MessageReceiver " + RECEIVE_PORT);
        // Set message processor to dispatcher --> dispatch method start receiving messages
        ArchiCadMessageCompiler.setDispatcher(this);
        // The thread starts only after the dispatcher is registered, so the first message received
        // already has a handler.
        receiverThread.start();
    }

    /**
     * Called once per decoded message. It returns "DONE" unless the handler returns its own reply,
     * and returns "DONE" at once for a null task or null params. Any exception from a handler is
     * logged and swallowed, and the reply is whatever returnValue held at that point, which is
     * "DONE" when the handler threw before assigning it.
     */
    @Override
    public String dispatch(String task, Object[] params)
    {
        String returnValue = "DONE";

        if (task == null || params == null)
        {
            return returnValue;
        }

        try
        {
            // Default of one step, so handlers that return no count (LAYER, BOOLEAN, RELATIONS,
            // DUMMY and unknown tasks) still advance the dialog by one. Element importers return
            // 1, geometry importers return how many components got the geometry, and importers
            // that fail return 0 so the dialog stays put.
            int nProgress = 1;

            if ("EXTRUSION".equals(task))
            { // Extrusion import

                // Importing an extrusion shared by three components returns 3, which moves the
                // progress count three steps.
                nProgress = importExtrusion(params);
            }
            else if ("BREP".equals(task))
            { // BREP import

                nProgress = importBrep(params);
            }
            else if ("WALL".equals(task))
            { // Wall

                nProgress = importWall(params);
            }
            else if ("CURTAINWALL".equals(task))
            { // CurtainWall

                nProgress = importCurtainWall(params);
            }
            else if ("DOOR".equals(task))
            { // Door

                nProgress = importDoor(params);
            }
            else if ("WINDOW".equals(task))
            { // Window

                nProgress = importWindow(params);
            }
            else if ("SPACE".equals(task))
            { // Space

                nProgress = importSpace(params);
            }
            else if ("OBJECT".equals(task))
            { // Object

                nProgress = importObject(params);
            }
            else if ("SLAB".equals(task))
            { // Slab

                nProgress = importSlab(params);
            }
            else if ("ROOF".equals(task))
            { // Roof

                nProgress = importRoof(params);
            }
            else if ("BEAM".equals(task))
            { // Beam

                nProgress = importBeam(params);
            }
            else if ("COLUMN".equals(task))
            { // Column

                nProgress = importColumn(params);
            }
            else if ("OPENING".equals(task))
            { // Opening

                nProgress = importOpening(params);
            }
            else if ("STAIR".equals(task))
            { // Stair, imported as object

                nProgress = importObject(params);
            }
            else if ("FURNITURE".equals(task))
            { // Furniture, imported as object

                nProgress = importObject(params);
            }
            else if ("LAMP".equals(task))
            { // Lamp

                nProgress = importLamp(params);
            }
            else if ("SHELL".equals(task) || "MORPH".equals(task))
            { // Shells and morphs are imported as objects

                // Shell and morph messages carry no elevation or volume, so they go to importShell
                // rather than importObject.
                nProgress = importShell(params);
            }
            else if ("SKYLIGHT".equals(task))
            { // Skylight

                nProgress = importSkylight(params);
            }
            else if ("STOREY".equals(task))
            { // buildng storey

                nProgress = importBuildingStorey(params);
            }
            else if ("RELATIONS".equals(task))
            { // relate or related

                // relate returns "DONE" even when an id is missing, so ArchiCAD receives the same
                // reply either way.
                returnValue = relate(params);
            }
            else if ("LAYER".equals(task))
            {
                returnValue = importLayer(params);
            }
            else if ("SPACEBOUNDARY".equals(task))
            {
                importSpaceBoundary(params);
            }
            else if ("REGISTER".equals(task))
            {
                returnValue = register(params);
            }
            else if ("PROPERTIES_MULTI".equals(task)) // Show properties
            {
                showProperties(params);
            }
            else if ("CHECK_MODELS".equals(task))
            {
                returnValue = checkModels(params);
            }
            else if ("START".equals(task))
            {
                returnValue = importStarted(params);
            }
            else if ("ELEMENTS".equals(task))
            {
                returnValue = initProgressDialog(params);
            }
            else if ("UNIDLIST".equals(task))
            {
                updateImportedObjects(params);
            }
            else if ("END".equals(task))
            {
                returnValue = importEnded(params);
            }
            else if ("MODEL_OPENED".equals(task))
            {
                returnValue = modelOpened(params);
            }
            else if ("MODEL_SAVED".equals(task))
            {
                returnValue = modelSaved(params);
            }
            else if ("MODEL_CLOSED".equals(task))
            {
                returnValue = modelClosed(params);
            }
            else if ("MODEL_NEW".equals(task))
            {
                returnValue = modelNew(params);
            }
            else if ("MODEL_QUIT".equals(task))
            {
                returnValue = modelQuit(params);
            }
            else if ("GET_SELECTIONSET".equals(task))
            {
                showSelectionSetInArchiCad(params);
            }
            else if ("GETMODTIME".equals(task))
            {
                returnValue = getModificationTime(params);
            }
            else if ("EXTERNALLAYERS".equals(task))
            {
                setExternalWallLayers(params);
            }
            else if ("BOOLEAN".equals(task))
            {
                importBooleanOperation(params);
            }
            else if ("LANGUAGE".equals(task))
            {
                // The language code is only printed; importLanguageSettings does nothing with it.
                System.out.println(((Integer)params[0]).intValue());
                importLanguageSettings(params);
            }
            else if ("IFC_PROPERTY_SET".equals(task))
            {
                importIfcProperties(params);
            }
            else if ("DUMMY".equals(task))
            {
                // Nothing to do
            }
            else
            {
                // An unknown task is logged but still counts as one progress step, because
                // nProgress keeps its default of 1.
                System.err.println("Unhandled task: " + task + " params: " + Arrays.toString(params));
            }

            // Example: with currentIndex 10 and an extrusion shared by 3 components, currentIndex
            // becomes 13, and the dialog moves to its next task and shows 13.
            if (nProgress > 0 && progBar != null)
            { // refresh progress dialogue
                currentIndex += nProgress;
                progBar.moveToNextTask();
                progBar.setProgress(currentIndex);
            }
        }
        catch (Exception e)
        {
            // Logs the task and its parameters as a list so the failing message can be matched to
            // its input.
            System.err.println("Error with task " + task + " and parameters: \n" + Arrays.asList(params));
            e.printStackTrace();
        }

        return returnValue;
    }

    /**
     * params[0] is looked up in importedObjects, so it must be the ArchiCAD identifier the
     * component was imported under. The whole params array and the entity are handed to
     * IfcPropertiesImporter; an unknown id is only logged.
     */
    private void importIfcProperties(Object[] params)
    {
        String guid = (String)params[0];
        SEntity entity = getImportedObjects().get(guid);
        if (entity == null)
        {
            System.err.println("Unable to get the Entity for component guid " + guid);
        }
        else
        {
            IfcPropertiesImporter ifcPropertiesImporter = new IfcPropertiesImporter();
            ifcPropertiesImporter.importIFCPropertySets(params, entity);
        }
    }

    /**
     * Language settings are currently not used.
     */
    private void importLanguageSettings(Object[] params)
    {
    }

    /**
     * Keeps an entity when its id is in ArchiCAD's list. Ids in the list with no entity are
     * logged. Entities missing from the list are deleted, except space boundaries, site, building
     * and project, which ArchiCAD does not list and which stay under their ArchiCAD identifier.
     */
    private void updateImportedObjects(Object[] params)
    {
        Vector existingKeys = (Vector)params[0];
        // The capacity is 1.5 times the id count, but at least 11: 4 ids give 11, and 100 ids give
        // 150.
        int htSize = Math.max(11, (int)(1.5d * existingKeys.size()));

        Hashtable<String, SEntity> importedObjectsNew = new Hashtable<>(htSize);

        // Select only those objects, that exist in ArchiCAD, too. Remove others.
        Map<String, SEntity> objectsToDelete = new HashMap<>(getImportedObjects());

        // Entities are looked up in a copy of the live map, because deleteImportedEntity further
        // down removes entries from the live map.
        Iterator iter = existingKeys.iterator();
        while (iter.hasNext())
        {
            String unId = (String)iter.next();
            SEntity entity = objectsToDelete.get(unId);
            if (entity != null)
            {
                importedObjectsNew.put(unId, entity);
            }
            else
            {
                System.err.println("Component not found with ID: " + unId);
            }
        }
        // Removing already found ones.
        objectsToDelete.keySet().removeAll(existingKeys);

        // After removeAll the copy holds only the entities whose ids ArchiCAD did not send, which
        // are the candidates for deletion.
        Iterator<SEntity> entities = objectsToDelete.values().iterator();
        while (entities.hasNext())
        {
            SEntity entity = entities.next();
            // These structural entities are kept even though ArchiCAD's list does not include
            // them, so the project, site and building chain and the space boundaries survive the
            // update.
            if (entity instanceof SSpaceBoundary || entity instanceof SSite
                    || entity instanceof SBuilding || entity instanceof SProject)
            {
                String unId = getArchiCADIdentifier(entity);
                importedObjectsNew.put(unId, entity);
            }
            else
            {
                // Deletes from the model without children and removes the id from the live map,
                // which setImportedObjects replaces right after.
                deleteImportedEntity(entity, false);
            }
        }
        // A Hashtable is not a HashMap, so setImportedObjects copies the kept entries into a
        // HashMap rather than adopting this table.
        setImportedObjects(importedObjectsNew);
        // Lets the 3D geometry cache drop the entries of the entities deleted above.
        Java3dPlugin.getInstance().getGeometryCache().removeDeletedEntries();
    }

    /**
     * Creates string id,modTime,id,modTime,...
     * 
     * @param params
     */
    protected String getModificationTime(Object[] params)
    {

        // Builds the reply as alternating id and modification time with no trailing comma; two
        // entities give "A,5,B,-1", and no entities give an empty string. Ids come from
        // getArchiCADIdentifier. The order follows HashMap iteration and is unspecified. Entities
        // that importStarted marked with -1 appear with that value.
        StringBuilder idAndModTimeList = new StringBuilder(1024);
        // Sending for every component, that exists in ArchiCAD model
        // its id and modification time.
        Iterator<SEntity> elements = getImportedObjects().values().iterator();
        while (elements.hasNext())
        {
            SEntity ent = elements.next();
            String id = getArchiCADIdentifier(ent);
            idAndModTimeList.append(id);
            idAndModTimeList.append(',');
            idAndModTimeList.append(ent.getModificationTime());

            if (elements.hasNext())
            {
                idAndModTimeList.append(',');
            }
        }

        return idAndModTimeList.toString();
    }

    /**
     * params[0] is a Vector of ArchiCAD ids. Unknown ids are skipped and only the first entity
     * found is shown; nothing happens when none is found.
     */
    protected void showProperties(Object[] params)
    {
        // Each element must be a String, since it is cast before the lookup.
        Iterator unIdList = ((Vector)params[0]).iterator();
        Vector<Entity> vEntities = new Vector<>();
        while (unIdList.hasNext())
        {
            String cadId = (String)unIdList.next();
            Entity oEntity = (Entity)getImportedObjects().get(cadId);
            if (oEntity != null) vEntities.add(oEntity);
        }

        Entity[] oEntities = vEntities.toArray(new Entity[0]);
        // The component viewer is brought forward before the entity is set, so the view is on
        // screen when it receives the component.
        if (oEntities.length > 0)
        {
            IView infoView = ComponentViewerPlugin.getInstance().getView();
            Application.getApplication().getPerspective().showView(infoView);
            ComponentViewerPlugin.getInstance().viewComponent(oEntities[0]);
        }
    }

    /**
     * relate related or relating master components
     * 
     * @param params
     */
    private String relate(Object[] params)
    {
        // Only the first RELATIONS message replaces the element dialog, and it assumes ELEMENTS
        // already opened one. The new dialog's size is the length of this first message's
        // parameter array.
        if (!relationsStarted)
        {
            progBar.close();
            Frame myFrame = Application.getApplication().getFrame();
            String message = Cad3DResources.getString("IMPORTING_RELATIONS");
            progBar = new TaskProgressMonitor(myFrame, message, params.length);
            progBar.setProgress(0.0);
        }
        relationsStarted = true;

        // params[0] is the relation name, params[1] the relating id, and params[2] either one
        // related id as a String or a Collection of String ids.
        String relationName = (String)params[0];
        // toString() handles both integer and string ids.
        String relatingId = params[1].toString();
        // Kept as Object because its runtime type decides between the single-id and collection
        // paths below.
        Object relatedIds = params[2];

        Class relationClass = null;

        SEntity relatingComponent;
        SEntity relatedComponent;

        // Find relating component
        relatingComponent = getImportedObjects().get(relatingId);
        if (relatingComponent == null)
        {

            System.err.println("Error in relate " + relationName);
            System.err.println("Relating Id " + relatingId + " doesn't exist");
            return "DONE";
        }

        // Determine relation
        if (relationName.startsWith("CONNECT"))
        {
            // Any name starting with "CONNECT" maps to the path element connection. "CONTAINS",
            // "CONTAINSREFERENCED" and "VOIDS" must match exactly, while "FILLS" and
            // "SEPARATESSPACES" ignore case.
            relationClass = SConnectsPathElements.class;
        }
        else if ("CONTAINS".equals(relationName))
        {
            relationClass = SContains.class;
        }
        else if ("CONTAINSREFERENCED".equals(relationName))
        {
            relationClass = SContainsReferenced.class;
        }
        else if ("VOIDS".equals(relationName))
        {
            relationClass = SVoids.class;
        }
        else if (relationName.equalsIgnoreCase("FILLS"))
        {
            relationClass = SFills.class;
        }
        else if (relationName.equalsIgnoreCase("SEPARATESSPACES"))
        {
            relationClass = SSeparatesSpaces.class;
        }

        // Relate
        // Origo relations are handled by setting relatedComponent position to be
        // relatingComponent.
        if (relatedIds instanceof String)
        {
            // In the single-id path, both the ORIGO case and the normal relate need the related
            // component, so its absence ends the message.
            relatedComponent = getImportedObjects().get(relatedIds);

            if (relatedComponent == null)
            {

                System.err.println("Error in relate " + relationName);
                System.err.println("Related Id " + relatedIds + " doesn't exist");
                return "DONE";
            }

            // ORIGO makes no relation; it places the related component in the relating component's
            // coordinate system. It is handled only when a single related id is sent.
            if ("ORIGO".equals(relationName))
            {
                relatedComponent.setCoordinateSystem(relatingComponent);
            }
            else
            {
                relatingComponent.relate(relationClass, relatedComponent);
            }
        }
        else
        {

            // Each id must be a String. The first missing id ends the whole message, and
            // components related before it keep their new relation.
            Collection relatedComponents = (Collection)relatedIds;
            Iterator<String> iter = relatedComponents.iterator();
            while (iter.hasNext())
            {
                String relatedId = iter.next();
                relatedComponent = getImportedObjects().get(relatedId);

                if (relatedComponent == null)
                {

                    System.err.println("Error in relate " + relationName);
                    System.err.println("Id " + relatedId + " doesn't exist");
                    return "DONE";
                }
                relatingComponent.relate(relationClass, relatedComponent);
            }
        }
        // Always "DONE", including after errors, so the reply never signals a failure to ArchiCAD.
        return "DONE";
    }

    /**
     * Clips a polygon given in local 2D coordinates by the plane a*x + b*y + c*z = d. The rotation
     * maps polygon point (x, y, 0) to (x, 0, y), so polygon y is treated as height z.
     */
    private static Point[] cutWallProfile(Point[] poly, double a, double b, double c, double d,
                                          double xb, double nx)
    {

        // local coordinate system rotation matrix
        TransformationMatrix tm = new TransformationMatrix();
        // Rotating +90 degrees about X sends (0, 1, 0) to (0, 0, 1); for example the polygon
        // corner (4, 3) becomes the 3D point (4, 0, 3).
        tm.rotX(Math.toRadians(90));

        // Define halfspace based on normal
        Point hsp = new Point(0.0, 0.0, d / c);
        // (0, 0, d/c) satisfies a*0 + b*0 + c*(d/c) = d, so it lies on the plane; this assumes c
        // is non-zero. With a=0, b=0, c=1, d=3 the plane is z = 3, which cuts the polygon at
        // height y = 3.
        Vector3d clipDir = new Vector3d(a, b, c);
        clipDir.normalize(); // this function expects clipDir to be a unit vector

        // The 3D normal (a, b, c) is handed to the clipper, which decides which side of the plane
        // is removed.
        return clipPolygonWithHalfspace3d(poly, tm, hsp, clipDir);
    }

    /**
     * Clips a polygon based on the given halfspace. The halfspace is defined by the clip plane
     * normal, and point on the plane.
     * 
     * @param polygon2d - clip polygon
     * @param tr - transformation matrix from local polygon coordinate system.
     * @param halfspacePt - point on the clip plane
     * @param clipDir - clip plane normal
     * @return Point[]
     */
    public static Point[] clipPolygonWithHalfspace3d(Point[] polygon2d,
                                                     TransformationMatrix tr,
                                                     Point halfspacePt,
                                                     Vector3d clipDir)
    {

        // Works on copies: tp is moved into 3D for the crossing tests, while tp2d stays in polygon
        // coordinates for the subtraction and for the no-cut result.
        Vector3d c = new Vector3d(clipDir);
        Point[] tp = new Point[polygon2d.length];
        Point[] tp2d = new Point[polygon2d.length];
        Point[] intersection = new Point[2];
        int i;
        Point ip;
        int numInt = 0;

        // The polygon is expected closed, with the last point repeating the first, so the
        // consecutive pairs below cover every edge.
        for (i = 0; i < polygon2d.length; i++)
        {
            tp[i] = new Point(polygon2d[i]);
            tp2d[i] = new Point(polygon2d[i]);
            tr.transform(tp[i]);
        }

        // Intersection test
        for (i = 1; i < tp.length; i++)
        {
            // Hack! Line-Plane intersection only to check for crossing, not for a proper
            // intersection point
            ip = GeomUtils.linePlaneIntersect3d(halfspacePt, c, tp[i], tp[i - 1]);
            // The first crossing fills slot 0 and raises numInt to 1; every later crossing
            // overwrites slot 1. A closed rectangle cut straight across crosses on exactly two
            // edges, which fills both slots.
            if (ip != null)
            {
                intersection[numInt] = ip;
                // Slot 1 ends up holding the last crossing found, in edge order.
                if (numInt == 0) numInt++;
            }
        }

        // No intersections
        if (numInt == 0)
        {
            // either wall is fully inside or outside, no need to cut
            return tp2d;
        }

        // Copy of the forward transform, inverted below to carry the 3D intersection points and
        // the normal back into polygon coordinates.
        TransformationMatrix toXyPlane = new TransformationMatrix(tr);
        // With only one crossing found, slot 1 is null and the untransformed polygon is returned
        // unchanged.
        if (intersection[0] != null && intersection[1] != null)
        {

            // Bring clip dir to polygon system
            toXyPlane.invert();
            // The normal is mapped back with the same matrix as the points, so its direction
            // matches the polygon frame before it is flattened.
            toXyPlane.transform(c);
            toXyPlane.transform(intersection[0]);
            toXyPlane.transform(intersection[1]);

            // Project clip dir to polygon plane
            c.z = 0;
            // The normal is flattened to the polygon plane and stretched to 1e8, so the clipping
            // quad reaches far past any realistic polygon. Example: crossings at (2, 0) and (2, 5)
            // with normal (1, 0) give a quad from x = 2 to x = 100000002, and subtracting it
            // leaves the part with x <= 2.
            c.scale(100000000.0);

            // Now we have two intersection points and clip polygon is parallel with it.
            Point cp1 = new Point(intersection[0]);
            // Both crossing points are pushed along the stretched normal to form the far side of
            // the quad.
            cp1.add(c);
            Point cp2 = new Point(intersection[1]);
            cp2.add(c);
            // Closed quad (first point repeated) spanning from the cut line toward the side the
            // normal points to; that side is removed.
            Point[] clippol =
                {
                        cp1, cp2, intersection[1], intersection[0], cp1 };
            // The untransformed copy is the minuend, so the result stays in polygon coordinates.
            Polyline pl1 = new Polyline(null, tp2d);
            Polyline pl2 = new Polyline(null, clippol);

            // Do the cut
            Polyline[] newPolys = pl1.subtract(pl2);

            // When nothing is left, the two crossing points are returned instead of an empty
            // polygon.
            if (newPolys.length == 0)
            {
                return intersection;
            }
            // Only the first resulting piece is kept, made counterclockwise, and its outer curve
            // returned, so any further pieces are dropped.
            pl1 = newPolys[0];
            pl1.toCounterclockwise();
            tp2d = pl1.points.getOuterCurve();

            return tp2d;
        }
        return tp2d;
    }

    /**
     * Each gable is a list of eight Doubles (a, b, c, d, xb, xe, nx, ny). The gables are applied
     * in order, each cutting the previous result, and a null result keeps the previous points.
     */
    private Point[] cutPolygonProfile(Point[] points, List gablesList)
    {

        List cuGlist = null;
        int i;
        double a, b, c, d, xb, nx;
        // With an empty gable list the points come back unchanged.
        Iterator gIte = gablesList.iterator();
        while (gIte.hasNext())
        {
            cuGlist = (List)gIte.next();
            i = 0;
            a = ((Double)cuGlist.get(i++)).doubleValue();
            b = ((Double)cuGlist.get(i++)).doubleValue();
            c = ((Double)cuGlist.get(i++)).doubleValue();
            d = ((Double)cuGlist.get(i++)).doubleValue();
            xb = ((Double)cuGlist.get(i++)).doubleValue();
            ((Double)cuGlist.get(i++)).doubleValue(); // xe, not used
            // xe and ny are read only to move the index, since cutWallProfile takes just the
            // plane, xb and nx.
            nx = ((Double)cuGlist.get(i++)).doubleValue();
            ((Double)cuGlist.get(i++)).doubleValue(); // ny, not used
            // Each cut starts from the result of the one before, so the gable order decides
            // intermediate shapes, though the final area is the same for convex cuts.
            Point[] tempPoints = cutWallProfile(points, a, b, c, d, xb, nx);
            if (tempPoints != null) points = tempPoints;
        }

        return points;
    }

    /**
     * Five-point buffer for one space boundary rectangle, with the fifth point repeating the first
     * to close it. Its slots are replaced with new Point objects for every row, so returned arrays
     * do not share points with later rows.
     */
    private final Point[] sbPoints = { new Point(), new Point(), new Point(), new Point(),
            new Point() };

    /**
     * Snapshot of the ArchicadPlugin's type source map, taken by importStarted. For each component
     * class, a Boolean true means the fill or material name (category code and name for spaces)
     * becomes the type id, false means the ArchiCAD component id. importEnded stores it in the
     * model. Each element importer unboxes the entry for its class, so START must come first and
     * the class must have an entry.
     */
    private HashMap typeSourceMap_temp;

    /**
     * Each row of the data list gives a rectangle in wall coordinates (beg to end along the wall,
     * lower to top in height). The rectangle is clipped by wall gables and then by zone gables,
     * and its area is summed per wall. One space boundary per wall is then created, provided by
     * the wall and bounding the space.
     */
    protected void importSpaceBoundary(Object[] params)
    {
        int i = 0;
        // params[0] is the space's ArchiCAD id, and params[1] the list of boundary rows.
        String spaceId = (String)params[i++];

        // (related wall / min x / max x / min y / max y / flag / value / wall gables / zone gables)
        List data = (List)params[i++];

        // May be null; boundaries are still created, and a boundary left unrelated is removed at
        // END by deleteRedundantSpaceBoundaries.
        SSpace oSpace = (SSpace)getImportedObjects().get(spaceId);

        double beg, end, lower, top, sbArea;

        List wallGables, zoneGables;
        List cuSbList;
        String relatedWall;
        Point[] pointVect;

        // Collects several rows of the same wall into one area: rows of 12 and 6 for wall "12"
        // store 18.
        HashMap<String, Double> wallKeyToAreaMap = new HashMap<>(data.size());

        Iterator ite = data.iterator();
        while (ite.hasNext())
        {
            cuSbList = (List)ite.next();
            // Row layout: wall id, beg, end, lower, top, a Boolean flag, a Double value, wall
            // gables, zone gables. The flag and the value are unboxed and dropped.
            Object[] currentSb = cuSbList.toArray();
            int x = 0;
            relatedWall = (String)currentSb[x++];
            beg = ((Double)currentSb[x++]).doubleValue();
            end = ((Double)currentSb[x++]).doubleValue();
            lower = ((Double)currentSb[x++]).doubleValue();
            top = ((Double)currentSb[x++]).doubleValue();
            ((Boolean)currentSb[x++]).booleanValue();
            ((Double)currentSb[x++]).doubleValue();
            // Both gable lists must be present; an empty list skips its cut.
            wallGables = (List)currentSb[x++];
            zoneGables = (List)currentSb[x++];

            // Example: beg 0, end 4, lower 0, top 3 gives the closed rectangle (0,0) (4,0) (4,3)
            // (0,3) (0,0), with area 12 before any gable cut.
            sbPoints[0] = new Point(beg, lower, 0.0);
            sbPoints[1] = new Point(end, lower, 0.0);
            sbPoints[2] = new Point(end, top, 0.0);
            sbPoints[3] = new Point(beg, top, 0.0);
            sbPoints[4] = new Point(beg, lower, 0.0);

            pointVect = sbPoints;
            // Wall gables are applied before zone gables, and the zone cut works on the wall-cut
            // outline.
            if (wallGables.size() > 0)
            {
                pointVect = cutPolygonProfile(pointVect, wallGables);
            }
            if (zoneGables.size() > 0)
            {
                pointVect = cutPolygonProfile(pointVect, zoneGables);
            }
            // Area of the clipped outline in polygon coordinates, so it uses the same units as
            // beg, end, lower and top.
            sbArea = GeomUtils2D.polygonArea(pointVect);

            // A second row for the same wall adds to the stored area instead of replacing it.
            Double oldArea = wallKeyToAreaMap.get(relatedWall);
            if (oldArea != null)
            {
                sbArea += oldArea.doubleValue();
            }
            // The map ends with one total per wall id, which becomes one boundary below.
            wallKeyToAreaMap.put(relatedWall, new Double(sbArea));
        }

        // Create the new Space boundaries
        Iterator<String> iter = wallKeyToAreaMap.keySet().iterator();
        // Iterates the per-wall totals, so each wall gets exactly one boundary per space.
        while (iter.hasNext())
        {
            String wallKey = iter.next();
            // The boundary id combines wall and space ids: wall "12" and space "3" give "SBW12S3".
            // Repeating the message reuses the same boundary through getComponentInstance.
            String sbUnId = "SBW" + wallKey + "S" + spaceId;
            // The id is also passed as the GUID argument, and setUniqueId below fixes the unique
            // id to the same string.
            SSpaceBoundary oSpaceBoundary = (SSpaceBoundary)getComponentInstance(SSpaceBoundary.class, sbUnId, sbUnId);
            SWall oWall = (SWall)getImportedObjects().get(wallKey);
            Double area = wallKeyToAreaMap.get(wallKey);
            oSpaceBoundary.setUniqueId(sbUnId);
            oSpaceBoundary.area.setValue(area, true);
            // Without the wall or the space the boundary stays half related; END deletes
            // boundaries that lack either relation.
            if (oWall != null)
            {
                oWall.relate(SProvides.class, oSpaceBoundary, true);
            }
            if (oSpace != null)
            {
                oSpace.relate(SBoundedBy.class, oSpaceBoundary, true);
            }
        }
    }

    /**
     * Combines the target geometry with the operator geometries into CSG solids.
     */
    protected void importBooleanOperation(Object[] params)
    {
        // params[0] is the target's id and params[1] a Vector of triples (operator id, operation
        // name, creation time). The result is a left-deep chain: with two cuts the target geometry
        // becomes CSG(CSG(target, op1), op2).
        int i = 0;
        String targetId = (String)params[i++];
        // The loop bound size - 2 admits a triple only when all three of its elements exist: size
        // 6 runs j = 0 and 3, size 3 runs j = 0.
        Vector operations = (Vector)params[i++];
        // An unknown target ends the message without any change.
        SEntity target = getImportedObjects().get(targetId);
        if (target != null)
        {
            // Operator geometries are transformed to the target's local coordinate system.
            TransformationMatrix targetGlobal = target.getGlobalTransformation();
            // The inverse of the target's global placement expresses every operator in the
            // target's local frame.
            TransformationMatrix targetGlobalInversion = new TransformationMatrix(targetGlobal);
            targetGlobalInversion.invert();
            GEntity targetGeometry = target.getGeometry();
            // Only solid targets are combined; any other geometry is left alone.
            if (targetGeometry instanceof ISolid)
            {
                // Grows with each accepted operation and is compared against the original geometry
                // after the loop.
                ISolid lastSolid = (ISolid)targetGeometry;
                // j advances three times inside the body, once per element of the triple.
                for (int j = 0; j < operations.size() - 2;)
                {
                    String operatorId = (String)operations.get(j++);
                    String operationName = (String)operations.get(j++);

                    // Not used here.
                    Long creationTime = (Long)operations.get(j++);

                    // A triple is skipped when the operation name is unknown, the operator id is
                    // missing, or the operator's geometry is not a solid.
                    CsgOperationEnum operation = CsgOperationEnum.getOperation(operationName);
                    // The creation time of the triple is read only to advance j.
                    SEntity operator = getImportedObjects().get(operatorId);
                    GEntity operatorGeometry = operator != null ? operator.getGeometry() : null;
                    if (operatorGeometry instanceof ISolid && operation != null)
                    {
                        // Copies the operator's global matrix so the operator entity's own
                        // transform is not altered by the multiplication below.
                        TransformationMatrix operatorTransform = new TransformationMatrix(operator.getGlobalTransformation());
                        // Composes the inverse target transform with the operator's global
                        // transform, which maps the operator geometry into the target's local
                        // frame; it is stored as the second child's transformation.
                        operatorTransform.mul(targetGlobalInversion, operatorTransform);
                        // The operator's geometry is wrapped in a mapping owned by the target
                        // instead of being moved, so the operator keeps its own geometry.
                        MappedGeometry mapped = new MappedGeometry(target, operatorGeometry);
                        mapped.setParent(null); // disown geometry before use
                        ((GEntity)lastSolid).setParent(null);

                        // The previous result is the first child and the mapped operator the
                        // second, so the operation is applied as previous op operator.
                        CSGSolid currentSolid = new CSGSolid();
                        currentSolid.setOperation(operation);
                        currentSolid.setChild1(lastSolid);
                        currentSolid.setChild2(mapped);
                        currentSolid.setChild2Transformation(operatorTransform);
                        // The new node becomes the first child of the next accepted operation.
                        lastSolid = currentSolid;
                    }
                }
                // Contouring happened
                if (lastSolid != targetGeometry)
                {
                    ((GEntity)lastSolid).origin.setValue(target.getCoordinateSystem(), true);
                    // The new root is added to the model only when at least one operation was
                    // applied; its origin was set to the target's coordinate system just before.
                    getModel().add((GEntity)lastSolid);

                    // The old SHasGeometry relations are removed before the new root is set, so
                    // the target ends with one geometry.
                    SortedSet<? extends Relation> oldGeometries = target.getRelated(SHasGeometry.class, true);
                    target.unrelate(SHasGeometry.class, oldGeometries);
                    target.setGeometry((GEntity)lastSolid);
                }
            }
        }
    }

    /**
     * params[0] is the element count, and the dialog gets twice that many steps: 150 elements give
     * 300. The running index is reset, and an empty reply is returned.
     */
    private String initProgressDialog(Object[] params)
    {
        int count = 2 * ((Integer)params[0]).intValue();
        currentIndex = 0;
        JFrame myFrame = Application.getApplication().getFrame();
        String message = Cad3DResources.getString("IMPORTING");
        // Replaces any previous dialog reference without closing it, and dispatch starts advancing
        // this one.
        progBar = new TaskProgressMonitor(myFrame, message, count);
        return "";
    }

    /**
     * Reply is "RoxContinue~" or "RoxCancel~" from the plug-in's check of params[0] and params[1],
     * followed by the canonical path of the current model file. With no file, or when the path
     * cannot be resolved, nothing follows the tilde.
     */
    private String checkModels(Object[] params)
    {
        boolean cont = archicadPlugin.checkModels((String)params[0], (String)params[1]);

        // The tilde separates the decision from the path that is appended below.
        String retValue = (cont ? "RoxContinue~" : "RoxCancel~");
        File modelFile = ProductModelHandlingPlugin.getInstance().getFile(ProductModelHandlingPlugin.getInstance().getCurrentModel());

        try
        {
            // getCanonicalPath can throw IOException; the reply is then sent without the path.
            retValue += (modelFile != null ? modelFile.getCanonicalPath() : "");
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return retValue;
    }

    /**
     * Resets registration and open-model state, clears the key table, drops the external file, and
     * fires CAD_QUIT with the message parameters. Returns an empty reply.
     */
    private String modelQuit(Object[] params)
    {
        setStatus(NOT_STARTED);
        cadRegistered = false;
        modelOpened = false;
        keyTable.clear();
        setExternalFile(null);
        sendStateChangeEvent(CadPluginStateEventTypes.CAD_QUIT, params);
        return "";
    }

    /**
     * Only marks a model as open and fires MODEL_NEW; no import state is touched.
     */
    private String modelNew(Object[] params)
    {
        modelOpened = true;
        sendStateChangeEvent(CadPluginStateEventTypes.MODEL_NEW, params);
        return "";

    }

    /**
     * Resets the status, fires MODEL_CLOSED, and only then clears the key table.
     */
    private String modelClosed(Object[] params)
    {
        setStatus(NOT_STARTED);

        sendStateChangeEvent(CadPluginStateEventTypes.MODEL_CLOSED, params);
        keyTable.clear();
        return DODONE;
    }

    /**
     * params[0] is the saved file name. It is assigned as the external file before MODEL_SAVED
     * fires, so listeners see the new file.
     */
    private String modelSaved(Object[] params)
    {
        String fileName = (String)params[0];

        assignExternalFile(fileName);

        sendStateChangeEvent(CadPluginStateEventTypes.MODEL_SAVED, params);
        return DODONE;
    }

    /**
     * 
     * @param params
     * @return "DO&&Done"
     */
    protected String register(Object[] params)
    {
        // Marks the interface registered and started before reading the version. A non-numeric
        // params[1] then makes parseDouble throw, and dispatch logs it, leaving the charset check
        // done but the link version, active interface and CAD_REGISTERED event skipped.
        cadRegistered = true;
        setStatus(STARTED);
        // toString accepts the version whether it arrives as a number or a string.
        String version = params[1].toString();
        System.out.println("APX version: " + version);
        // The receiver chooses its character set from the version before any further message is
        // read.
        receiver.checkCharset(version);
        setLinkVersion(Double.parseDouble(version));
        // Makes this the ArchicadPlugin's active interface before the registered event is fired.
        archicadPlugin.setActiveInterface(this);
        sendStateChangeEvent(CadPluginStateEventTypes.CAD_REGISTERED, params);
        return DODONE;
    }

    /**
     * Wraps the type and the raw message parameters in an event whose source is this interface and
     * fires it through the ArchicadPlugin.
     */
    protected void sendStateChangeEvent(CadPluginStateEventTypes type, Object[] params)
    {
        archicadPlugin.firePlugInStateChangedEvent(new CadPluginStateChangedEvent(this,
                                                                                  archicadPlugin,
                                                                                  type,
                                                                                  params));
    }

    /**
     * Prepares the model through the superclass with a null second argument, warms the id map, and
     * creates the default containment chain project, site, building when the model has no project
     * yet.
     */
    public SModel prepareModelForImport(File importFile)
    {
        SModel model = super.prepareModelForImport(importFile, null);
        // Called for its side effect: it builds the id map from the freshly prepared model when
        // the map is empty.
        getImportedObjects();

        // Create default model structure
        if (model.find(SProject.class) == null)
        {
            // Unique ids come from each entity's toString, so these structural entities have no
            // ArchiCAD id.
            SProject oProject = model.create(SProject.class);
            oProject.setUniqueId(oProject.toString());

            SSite oSite = model.create(SSite.class);
            oSite.setUniqueId(oSite.toString());

            SBuilding oBuilding = model.create(SBuilding.class);
            oBuilding.setUniqueId(oBuilding.toString());

            // Project contains site and site contains building; importBuildingStorey later hangs
            // storeys under the first building found.
            oProject.relate(SContains.class, oSite, true);
            oSite.relate(SContains.class, oBuilding, true);

            // Application name and domain are set only when the default structure is created, not
            // on later imports into the same model.
            model.setApplicationName("ArchiCAD");
            model.setDomain(BuildingIndustryDomains.ARCHITECTURE);
        }
        return model;
    }

    /**
     * 
     * @param params
     * @return
     */
    protected String importStarted(Object[] params)
    {
        // Read before prepareModelForImport, so it reflects whether a model existed before this
        // import: true when none was loaded.
        isFirstUpdate = !ProductModelHandlingPlugin.getInstance().isModel();
        // params[1] is the path of the file being imported.
        prepareModelForImport(new File((String)params[1]));
        archicadPlugin.setBusy(true);
        sendStateChangeEvent(CadPluginStateEventTypes.IMPORT_STARTED, params);
        String targetViewId = Java3dPlugin.getInstance().getThreeDView().getUniqueId();
        PerspectivePanel perspectivePanel = Application.getApplication().getPerspective().getPerspectivePanel();

        // Switch current layout to 3D viewer during import.
        perspectivePanel.switchToLayoutContainingView(targetViewId, false);

        // Mark Components modified if their type source setting changed
        HashMap oldTypes = getModel().getTypeSourceMap();
        // Replaced on every START; every element importer of this import reads it.
        typeSourceMap_temp = ((ArchicadPlugin)Application.getApplication().getPlugin(ArchicadPlugin.class)).getTypeSourceMap();
        // On the first import the model has no stored map yet, so nothing is marked.
        if (oldTypes != null)
        {
            Iterator ite = typeSourceMap_temp.keySet().iterator();
            while (ite.hasNext())
            {
                Class clazz = (Class)ite.next();
                Object newValue = typeSourceMap_temp.get(clazz);
                // The comparison below handles nulls: a missing old entry against a new TRUE
                // counts as a change, while two missing entries do not.
                Object oldValue = oldTypes.get(clazz);
                // Every entity of a class whose setting changed gets modification time -1. That
                // value then appears in the GETMODTIME reply.
                if (newValue == null ? oldValue != null : !newValue.equals(oldValue))
                {
                    // Every entity of the changed class is marked, whether or not ArchiCAD sends
                    // it again in this import.
                    Enumeration enu = getModel().getEntities(clazz);
                    while (enu.hasMoreElements())
                    {
                        SEntity entity = (SEntity)enu.nextElement();
                        entity.setModificationTime(-1L); // Mark that component has changed
                    }
                }
            }
        }

        return DODONE;

    }

    /**
     * @return
     */
    protected String importEnded(Object[] params)
    {
        // Assumes a dialog is open from ELEMENTS or RELATIONS; setting it to null stops dispatch
        // from advancing it afterwards.
        progBar.close();
        progBar = null;
        // The model finishes its import bookkeeping before the id map is dropped and the
        // boundaries are cleaned up.
        getModel().importEnd();
        // With the map null, deletions below skip the map, and the next lookup rebuilds it from
        // the model.
        importedObjects = null; // trash old hash map

        // Remove unattached space boundaries
        deleteRedundantSpaceBoundaries();

        archicadPlugin.setBusy(false);

        ArrayList<SModel> models = new ArrayList<>(1);
        models.add(getModel());

        // The event carries a null first parameter and a one-element list holding the imported
        // model.
        Object[] eventParams = new Object[] { null, models };
        CadPluginStateChangedEvent cpe = new CadPluginStateChangedEvent(this,
                                                                        archicadPlugin,
                                                                        CadPluginStateEventTypes.IMPORT_ENDED,
                                                                        eventParams);
        // Tells listeners whether this import started from no loaded model.
        cpe.setIsFreshModel(isFirstUpdate);
        archicadPlugin.firePlugInStateChangedEvent(cpe);
        // Stored last, so the next START compares its settings against the ones used by this
        // import.
        getModel().setTypeSourceMap(typeSourceMap_temp);
        return DODONE;
    }

    /**
     * Removes space boundaries that bound no space or that are provided by no element.
     */
    private void deleteRedundantSpaceBoundaries()
    {
        // Boundaries are collected first and deleted afterwards, so the model's enumeration is not
        // changed while it is being walked.
        ArrayList<SEntity> componentsToDelete = new ArrayList<>();
        // A boundary is removed when no space is bounded by it or no element provides it.
        Enumeration spaceBoundaries = getModel().getEntities(SSpaceBoundary.class);
        while (spaceBoundaries.hasMoreElements())
        {
            SSpaceBoundary boundary = (SSpaceBoundary)spaceBoundaries.nextElement();

            // Boundaries left half related by importSpaceBoundary, because the wall or the space
            // id was unknown, match here.
            boolean delete = boundary.getRelated(SBoundedBy.class, false).isEmpty()
                    || boundary.getRelated(SProvides.class, false).isEmpty();

            if (delete)
            {
                componentsToDelete.add(boundary);
            }
        }
        // Deleted without children; the id map is null at this point, so only the model is
        // changed.
        Iterator<SEntity> iter = componentsToDelete.iterator();
        while (iter.hasNext())
        {
            SEntity component = iter.next();
            deleteImportedEntity(component, false);
        }
    }

    /**
     * @param params
     * @return
     */
    protected String modelOpened(Object[] params)
    {
        // The open flag is set even when there is no model; the file assignment and MODEL_OPENED
        // event happen only when one exists.
        modelOpened = true;
        // params[0] is the opened file name, read only when a model exists.
        if (getModel() != null)
        {
            String fileName = (String)params[0];
            assignExternalFile(fileName);
            sendStateChangeEvent(CadPluginStateEventTypes.MODEL_OPENED, params);
        }
        return DODONE;
    }

    /**
     * Get or create geometry in getModel.
     * 
     * @param uid
     * @param clazz
     * @return
     */
    protected GEntity getGeometryInstance(String uid, Class clazz)
    {
        // Callers pass the id that owns the geometry, taken from the id and matrix list of the
        // geometry message.
        SEntity component = getImportedObjects().get(uid);
        if (component == null) return null;
        // May be null for a component that has no geometry yet, which leads to a new one being
        // created.
        GEntity gentity = component.getGeometry();

        // A new geometry is created if
        // 1. the old one is of a wrong type
        // 2. the old one is transient
        if (gentity == null || !clazz.isInstance(gentity) || moveMappedGeometryReferences(gentity))
        {
            // The new geometry is created through the model, so it already belongs to it before
            // the caller fills it.
            gentity = (GEntity)getModel().create(clazz);
            component.setGeometry(gentity);
        }
        else
        {
            // Delete old half spaces.
            SortedSet<Halfspace> hfs = gentity.getRelated(Cuts.class, false, Halfspace.class);
            // A reused geometry loses all its halfspace cuts, so the gables of the new message
            // replace the old ones instead of piling up.
            Iterator<Halfspace> iter = hfs.iterator();
            while (iter.hasNext())
            {
                Halfspace element = iter.next();
                element.delete();
            }
        }
        return gentity;
    }

    /**
     * Params: route points, contours (first outer, rest holes), gables, and alternating id and
     * matrix pairs. Returns how many components got the geometry, or 0 when nothing could be
     * imported.
     */
    protected int importExtrusion(Object[] params)
    {
        int i = 0;
        // params are route points, contours (the first is the outer boundary, the rest holes),
        // gables, and alternating component id and matrix pairs. The first imported id owns the
        // geometry.
        Vector routeList = (Vector)params[i++];
        // Each contour is a Vector of Points that is cleaned and transformed in place.
        Vector contourList = (Vector)params[i++];
        Vector gableList = (Vector)params[i++];
        Vector idMatList = (Vector)params[i++];

        Extrusion ext = null;

        // The route needs a start and an end, there must be an outer contour, and the id and
        // matrix list must hold whole pairs. A failed check skips the geometry, so
        // importGeometries below gets null.
        if (routeList.size() < 2 || contourList.size() < 1 || idMatList.size() < 2
                || idMatList.size() % 2 != 0)
        {
            System.err.println("Import extrusion failed: Wrong parameters");
            System.err.println("Route size: " + routeList.size());
            System.err.println("Contours size: " + contourList.size());
            System.err.println("Id & Matrix size: " + idMatList.size());
        }
        else
        {
            // Walks the ids at even positions and takes the first one that has an imported
            // component as the geometry owner.
            for (int j = 0; ext == null && j < idMatList.size(); j += 2)
            {
                ext = (Extrusion)getGeometryInstance((String)idMatList.get(j), Extrusion.class);
            }
            // No listed id is known, so nothing is imported and no progress is counted.
            if (ext == null)
            {
                System.err.println("Import extrusion failed: Parent component not found");
                return 0;
            }
            // The route is stored as sent.
            ext.route.setValue(routeList, true); // length is from 0,0,0 to
                                                 // the end point

            // Contours do not always have holes, so must process possibility of no holes
            Vector outer = (Vector)contourList.firstElement();

            // Remove duplicate points and null-length segments from polygon
            GeomUtils.toClosedPolygon(outer, 1E-3);
            // A closed triangle already has 4 points, counting the repeated start, so fewer means
            // the outer contour collapsed during cleanup.
            if (outer.size() < 4)
            {
                System.err.println("Import extrusion failed: Wrong parameters");
                System.err.println("Profile size: " + outer.size());
                // With a null geometry, importGeometries deletes every listed known component
                // together with its children.
                importGeometries(null, idMatList);
                return 0;
            }
            // The second route point gives the extrusion direction, measured from the origin; a
            // route along +Z gives no transform.
            Transform3D profileTransform = getProfileTransform((Point)routeList.get(1));
            transformPoints(outer, profileTransform);
            // The shared immutable empty list is used only when there are no holes and is replaced
            // before any hole is added.
            List holeList = Collections.EMPTY_LIST;
            // contourList.size() - 1 is the number of holes, so it is the capacity of the hole
            // list.
            if (contourList.size() > 1)
            {
                holeList = new ArrayList(contourList.size() - 1);
                Iterator iter = contourList.iterator();
                // The outer contour was handled above and is skipped.
                iter.next(); // skip outer
                while (iter.hasNext())
                {
                    Vector hole = (Vector)iter.next();
                    // Remove duplicate points and null-length segments
                    GeomUtils.toClosedPolygon(hole, 1E-3);

                    // Hole may become degenerate after the cleanup, discard from list.
                    if (hole.size() > 3)
                    {
                        // Only holes that survive cleanup are rotated and kept, so discarded holes
                        // are never transformed.
                        transformPoints(hole, profileTransform);
                        // Copied into an array so the profile gets a plain point array per hole.
                        holeList.add(hole.toArray(new Point[hole.size()]));
                    }
                }
            }
            // The outer curve and the holes are already rotated by the same transform, so they
            // stay aligned.
            Point[] outerCurve = (Point[])outer.toArray(new Point[outer.size()]);
            Point[][] innerCurves = (Point[][])holeList.toArray(new Point[holeList.size()][]);
            // The profile has an empty name and a null second argument.
            Profile aProfile = ProfileFactory.createArbitraryProfile("", null, outerCurve,
                                                                     innerCurves);
            ext.profile.setValue(aProfile);
            // Import gables
            importGables(ext, gableList);
        }

        // Refresh IDs & Geoms
        int nGeoms = importGeometries(ext, idMatList);
        return nGeoms;
    }

    /**
     * Rotates the points in place; a null transform, meaning a route along +Z, leaves them
     * unchanged.
     */
    private void transformPoints(Collection points, Transform3D profileTransform)
    {
        // Every element must be a Point, since each one is cast before it is transformed.
        if (profileTransform != null)
        {
            Iterator iter = points.iterator();
            while (iter.hasNext())
            {
                Point point = (Point)iter.next();
                profileTransform.transform(point);
            }

        }
    }

    /**
     * +Z axis used as the reference direction for the profile rotation.
     */
    private static final Vector3d UP = new Vector3d(0, 0, 1);

    /**
     * Using the route end point, calculates the matrix for profile transformation.
     * 
     * @param endPoint
     * @return Null if the profile falls within given margin to z-vector
     */
    private Transform3D getProfileTransform(Point endPoint)
    {
        // The end point is used as a direction from the origin, so the route is assumed to start
        // at (0, 0, 0).
        Vector3d direct = new Vector3d(endPoint.x, endPoint.y, endPoint.z);
        // Example: end point (0, 1, 0) gives a 90 degree angle to +Z.
        double angle = UP.angle(direct);
        // Angles up to 1e-5 radians count as vertical and give no transform. A zero-length end
        // point makes the angle NaN, which fails this test too.
        if (angle > 0.00001)
        {
            // The rotation axis is perpendicular to both +Z and the route: for (0, 1, 0) it is
            // (-1, 0, 0).
            Vector3d axis = new Vector3d();
            axis.cross(UP, direct);
            axis.normalize();
            // A route pointing straight down gives a zero cross product, which normalizes to NaN,
            // so no transform is returned.
            if (!Double.isNaN(axis.x))
            {
                // Rotating by the negative angle about UP x direction turns the route direction
                // onto +Z: -90 degrees about (-1, 0, 0) carries (0, 1, 0) to (0, 0, 1).
                AxisAngle4d aa = new AxisAngle4d(axis, -angle);
                Transform3D profilePre = new Transform3D();
                profilePre.set(aa);
                return profilePre;
            }
        }
        // Null tells transformPoints to leave the profile as it is.
        return null;
    }

    /**
     * Params: coordinates, strips, contours, and alternating id and matrix pairs. Unlike
     * importExtrusion, only the first id can own the geometry; when it is unknown,
     * importGeometries receives null and deletes the other known listed components.
     */
    protected int importBrep(Object[] params)
    {
        int i = 0;
        // The size checks below require at least three coordinates and at least one strip and one
        // contour.
        Vector coordinateList = (Vector)params[i++];
        Vector stripList = (Vector)params[i++];
        Vector contourList = (Vector)params[i++];
        Vector idMatList = (Vector)params[i++];

        // Stays null on a failed check, which turns the final importGeometries call into a
        // deletion of the listed known components.
        BoundaryRepresentation brep = null;

        // The id and matrix list must hold whole pairs, since importGeometries reads it two
        // elements at a time.
        if (coordinateList.size() < 3 || stripList.size() < 1 || contourList.size() < 1
                || idMatList.size() < 2 || idMatList.size() % 2 != 0)
        {
            System.err.println("Import brep failed: Wrong parameters");
            System.err.println("Coordinates size: " + coordinateList.size());
            System.err.println("Strips size: " + stripList.size());
            System.err.println("Contours size: " + contourList.size());
            System.err.println("Id & Matrix size: " + idMatList.size());
        }
        else
        {
            // get first of pair as key
            brep = (BoundaryRepresentation)getGeometryInstance((String)idMatList.get(0),
                                                               BoundaryRepresentation.class);
            // Null when the first id has no imported component.
            if (brep != null)
            {
                // The raw lists are handed over unchanged; this method does not check their
                // content.
                brep.setPolygons(coordinateList, stripList, contourList);
            }
            else
            {
                System.err.println("Import brep failed: Parent component not found");
            }
        }

        // Each component must have a geometry instance
        int nGeoms = importGeometries(brep, idMatList);
        // 0 when the geometry was not created, so dispatch does not advance the dialog.
        return nGeoms;
    }

    /**
     * @param gEntity
     * @param gableList
     */
    protected void importGables(GEntity gEntity, Vector gableList)
    {
        // Every gable that is accepted becomes one halfspace that is added to the model and cuts
        // the given geometry.
        Halfspace hs;

        // The eight values of a gable are the plane a, b, c, d, the range xb to xe, and the
        // direction nx, ny.
        double a, b, c, d, xb, xe, nx, ny;
        // 0: a, 1: b, 2: c, 3: d, 4: x1, 5:x2, 6:nx, 7: ny

        Iterator gablesIter = gableList.iterator();
        while (gablesIter.hasNext())
        {
            Vector gable = (Vector)gablesIter.next();

            // Gables of any other length are skipped silently.
            if (gable.size() == 8)
            {
                Iterator iter = gable.iterator();
                a = ((Double)iter.next()).doubleValue();
                b = ((Double)iter.next()).doubleValue();
                c = ((Double)iter.next()).doubleValue();
                d = ((Double)iter.next()).doubleValue();
                xb = ((Double)iter.next()).doubleValue();
                xe = ((Double)iter.next()).doubleValue();
                nx = ((Double)iter.next()).doubleValue();
                ny = ((Double)iter.next()).doubleValue();

                hs = null;

                // A range of 0.01 or less, in either direction, gives an unbounded halfspace.
                double boundLen = xe - xb;
                // Example: nx=1, ny=0, xb=2, xe=5 gives origin (2,0,0), dx (3,0,0) and dy
                // (0,-50000,0). The corners are (2,50000) (5,50000) (5,-50000) (2,-50000), a strip
                // from x=2 to x=5 that reaches 50000 units to each side.
                if (Math.abs(boundLen) > .01)
                {
                    // Bounded halfspace: fudge a polygon here that will be transformed
                    // by the origin and whose area will be used to cut the extrusion.
                    Vector3d origo = new Vector3d(nx, ny, 0.0);
                    // dx is the range direction (nx, ny), scaled to the range length below.
                    Vector3d dx = new Vector3d(nx, ny, 0.0);
                    Vector3d dy = new Vector3d();
                    // dx x Z points across the range direction within the XY plane.
                    dy.cross(dx, new Vector3d(0, 0, 1));
                    // Moves the start corner to xb along the direction.
                    origo.scale(xb);
                    dx.scale(boundLen);
                    // Large number since we do not have the bbox available for finer results
                    dy.scale(50000.0);

                    // The four corners are start minus dy, end minus dy, end plus dy and start
                    // plus dy, so the strip lies evenly on both sides of the range line.
                    Point p0 = new Point(origo);
                    p0.sub(dy);

                    Point p1 = new Point(origo);
                    p1.sub(dy);
                    p1.add(dx);

                    Point p2 = new Point(origo);
                    p2.add(dy);
                    p2.add(dx);

                    Point p3 = new Point(origo);
                    p3.add(dy);

                    // Closed rectangle, first point repeated.
                    Point[] polygon =
                        {
                                p0, p1, p2, p3, p0 };
                    // The bounded halfspace keeps the plane coefficients and limits its cut to the
                    // area of this polygon.
                    hs = new BoundedHalfspace(a, b, c, d, polygon);
                }
                else
                {
                    // Without a usable range the plane cuts along its whole extent.
                    hs = new Halfspace(a, b, c, d);
                }
                // The halfspace is added to the model before it is related to the geometry.
                getModel().add(hs);
                // getGeometryInstance deletes these halfspaces when the geometry is reused, so
                // each gable message replaces the earlier cuts.
                hs.relate(Cuts.class, gEntity, true);
            }
        }
    }

    /**
     * Set location and IDs to produced geometry instance
     * 
     * @param gEntity = Persistent geometry entity shared to all components
     * @param idMatList = List of pairs: key = identifier and value = 3D transformation matrix
     * @return Number of nominal elements in case of success
     */
    protected int importGeometries(GEntity gEntity, Vector idMatList)
    {
        // Counts the listed components that exist, which is the value returned to dispatch for
        // progress.
        int nGeoms = 0;
        boolean first = true;

        // Created only when a second known component appears; the first known component owns the
        // geometry, and the others share it.
        ArrayList entityList = null;
        // The list must alternate an id String and a TransformationMatrix, since each turn reads
        // two elements.
        Iterator iter = idMatList.iterator();
        while (iter.hasNext())
        {
            String id = (String)iter.next();
            // Every known component gets its own placement from its matrix, whether it owns the
            // geometry or shares it.
            TransformationMatrix trm = (TransformationMatrix)iter.next();
            // Unknown ids are skipped; they neither get geometry nor count.
            SEntity entity = getImportedObjects().get(id);
            // A null geometry means the import failed, and each known listed component is deleted
            // with its children instead.
            if (gEntity != null)
            {
                if (entity != null)
                {
                    nGeoms++;
                    entity.setCoordinateSystem(trm);
                    // The first known component owns the geometry and places its origin; it is not
                    // necessarily the first pair in the list.
                    if (first)
                    {
                        entity.setGeometry(gEntity);
                        // Read after setCoordinateSystem, so the origin equals the matrix just
                        // applied.
                        gEntity.origin.setValue(entity.getCoordinateSystem(), true);
                        getModel().add(gEntity);
                        first = false;
                    }
                    else
                    {
                        if (entityList == null)
                        {
                            // Capacity is one less than the number of pairs: 3 pairs give 2.
                            entityList = new ArrayList(idMatList.size() / 2 - 1);
                        }
                        entityList.add(entity);
                    }
                }
            }
            else if (entity != null)
            {
                // Nullify geometry
                deleteImportedEntity(entity, true);
            }
        }
        // Sharing geometry using gEntity as parent
        if (entityList != null && gEntity != null)
        {
            // The other components share the owner's geometry through mapped geometries instead of
            // getting copies.
            importMappedGeometries(gEntity, entityList);
        }
        // Example: 3 pairs with 2 known ids return 2.
        return nGeoms;
    }

    /**
     * Params: storey id, number, name and elevation. The storey is reused when known, filled,
     * contained in the first building found, and placed at its elevation. Returns 1.
     */
    protected int importBuildingStorey(Object[] params)
    {
        int i = 0;
        // The id is used as sent; element importers prepend "BS" to the storey value they receive.
        String sId = (String)params[i++];
        Integer number = (Integer)params[i++];
        String name = (String)params[i++];
        Double comparativeElev = (Double)params[i++];

        // An existing storey keeps its relations and values; only the fields below are
        // overwritten.
        SBuildingStorey oBuildingStorey = (SBuildingStorey)getImportedObjects().get(sId);
        if (oBuildingStorey == null)
        {
            oBuildingStorey = (SBuildingStorey)getComponentInstance(SBuildingStorey.class, sId, sId);
        }
        // Sets the unique id explicitly, so a new storey is keyed by the id as sent.
        oBuildingStorey.setUniqueId(sId);
        oBuildingStorey.number.setValue(number, true);
        // The index takes the same value as the storey number, read back from the property just
        // set.
        oBuildingStorey.getIndex().setValue(oBuildingStorey.number.getIntValue(), true);
        oBuildingStorey.name.setValue(name, true);
        oBuildingStorey.bottomElevation.setValue(comparativeElev, true);

        // The storey is contained in the first building the model finds, which
        // prepareModelForImport creates when the model is new.
        Entity oBuilding = getModel().find(SBuilding.class);
        if (oBuilding != null && SContains.class != null)
        {
            // Relates without the extra flag used elsewhere in this class.
            oBuilding.relate(SContains.class, oBuildingStorey);
        }

        // Set origo so building storey or whole model can be moved.
        // But all elements are in global coordinates so they cannot
        // be transformed.
        TransformationMatrix transformation = new TransformationMatrix();

        // Only the elevation is applied, as a pure Z offset with no rotation: elevation 3.0 places
        // the storey at (0, 0, 3).
        transformation.setLocation(0.0, 0.0, oBuildingStorey.bottomElevation.getDoubleValue());
        oBuildingStorey.setCoordinateSystem(transformation);
        return 1;
    }

    /**
     * params[0] is the layer name and params[1] the ids of the components on it. The layer is
     * found by name or created. Each listed component's geometry, the geometries of the openings
     * that void it, and of the elements filling those openings, are moved into this layer. Returns
     * "DONE".
     */
    protected String importLayer(Object[] params)
    {
        int i = 0;
        String layerName = (String)params[i++];

        Vector unIDs = (Vector)params[i++];
        Layer currentLayer = null;

        // The match is on the "name" property, so two layers with the same name resolve to the
        // first one found.
        PropertyValueEqualsFilter filter = new PropertyValueEqualsFilter("name", layerName, false);

        // Only the first matching layer is used.
        Enumeration enu = getModel().getEntities(Layer.class, filter);
        if (enu.hasMoreElements())
        {
            currentLayer = (Layer)enu.nextElement();
        }
        else
        {
            // A new layer gets only its name.
            currentLayer = getModel().create(Layer.class);
            currentLayer.name.setValue(layerName);
        }

        // Unknown ids are skipped.
        Iterator iter = unIDs.iterator();
        while (iter.hasNext())
        {
            String id = (String)iter.next();
            Entity ent = getImportedObjects().get(id);
            if (ent != null)
            {
                // A component without geometry may still contribute its openings' and fillers'
                // geometries.
                GEntity eGent = ((SEntity)ent).getGeometry();
                Vector allIncludedGeoms = new Vector();
                if (eGent != null)
                {
                    allIncludedGeoms.add(eGent);
                }
                // Only related entities that are SOpening are followed; other voiding entities are
                // ignored.
                SortedSet<? extends Relation> openings = ent.getRelated(SVoids.class, false);
                Iterator ite = openings.iterator();
                while (ite.hasNext())
                {
                    SEntity cuVoid = (SEntity)ite.next();
                    // An opening's own geometry and its fillers' geometries go to the host
                    // component's layer.
                    if (cuVoid instanceof SOpening)
                    {
                        SOpening openElem = (SOpening)cuVoid;

                        GEntity oGent = openElem.getGeometry();
                        if (oGent != null)
                        {
                            allIncludedGeoms.add(oGent);
                        }

                        // Fillers are the components related to the opening through SFills.
                        SortedSet<? extends Relation> fills = openElem.getRelated(SFills.class,
                                                                                  false);
                        if (fills.size() != 0)
                        {
                            Iterator fIte = fills.iterator();
                            while (fIte.hasNext())
                            {
                                SEntity fEntity = (SEntity)fIte.next();
                                GEntity fGent = fEntity.getGeometry();
                                // A filler that shares the opening's geometry object is not added
                                // twice.
                                if (fGent != null && fGent != oGent)
                                {
                                    allIncludedGeoms.add(fGent);
                                }
                            }
                        }
                    }
                }
                // Each geometry ends in this layer with one layer relation: unassigned ones are
                // added, ones in another layer are moved, and ones already here are left alone.
                Iterator allGeoms = allIncludedGeoms.iterator();
                while (allGeoms.hasNext())
                {
                    GEntity gent = (GEntity)allGeoms.next();
                    // Only the first grouping layer is checked and replaced; any further layers
                    // stay related.
                    SortedSet<Layer> oldLayer = gent.getRelated(Groups.class, false, Layer.class);
                    if (oldLayer.size() == 0)
                    {
                        currentLayer.relate(Groups.class, gent, true);
                    }
                    else if (oldLayer.size() > 0 && !(oldLayer.first().equals(currentLayer)))
                    {
                        // The old layer relation is removed before the new one is added, so the
                        // geometry is not in two layers at once.
                        gent.unrelate(Groups.class, oldLayer.first(), false);
                        currentLayer.relate(Groups.class, gent, true);
                    }
                }
            }
        }
        return "DONE";
    }

    /**
     * params[0] is a Vector of layer names. For each wall whose geometry is grouped in one of
     * those layers, the wall's type is marked external; walls sharing that type are marked too,
     * since the flag sits on the type.
     */
    protected void setExternalWallLayers(Object[] params)
    {
        int i = 0;
        Layer currentLayer = null;
        Iterator ite = ((Vector)params[i++]).iterator();
        while (ite.hasNext())
        {
            final String cuLayerName = (String)ite.next();

            // Matches layers by exact, case-sensitive name.
            EntityFilterInterface filter = new EntityFilterInterface()
            {
                private static final long serialVersionUID = 1L;

                @Override
                public boolean accept(Entity entity)
                {
                    return ((Layer)entity).name.getValue().equals(cuLayerName);
                }

            };

            // Every layer with that name is processed, not only the first.
            Enumeration enu = getModel().getEntities(Layer.class, filter);
            while (enu.hasMoreElements())
            {
                currentLayer = (Layer)enu.nextElement();
                // Only grouped members that are geometries owned by a wall count.
                Iterator wallIte = currentLayer.getRelated(Groups.class).iterator();
                while (wallIte.hasNext())
                {
                    Object item = wallIte.next();
                    if (item instanceof GEntity)
                    {
                        if (((GEntity)item).getParent() instanceof SWall)
                        {
                            SWall cuWall = (SWall)((GEntity)item).getParent();
                            // Walls without a type are skipped.
                            if (cuWall.type != null && cuWall.type.getValue() != null)
                            {
                                SWallType oWallType = (SWallType)cuWall.type.getValue();
                                // The flag is set to true and never cleared here.
                                oWallType.isExternal.setBooleanValue(true);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * @param params
     */
    protected int importBeam(Object[] params)
    {
        // Params: id, modification time, ArchiCAD label, fill name, storey, height, width,
        // elevation, length, volume, four surface areas, then an optional IFC GUID.
        // getComponentInstance clears the old relations first, so the storey relation below is
        // new.
        int i = 0;
        String sId = (String)params[i++];
        Long modTime = (Long)params[i++];
        String cadComponentID = (String)params[i++];
        String fillName = (String)params[i++];
        // Storeys are keyed with a "BS" prefix: storey "2" is looked up as "BS2".
        String buildingSt = "BS" + (String)params[i++];
        Double height = (Double)params[i++];
        Double width = (Double)params[i++];
        Double comparativeElev = (Double)params[i++];
        Double lenght = (Double)params[i++];
        Double volume = (Double)params[i++];
        Double areaOfBottomSurface = (Double)params[i++];
        Double areaOfTopSurface = (Double)params[i++];
        Double areaOfLeftEdge = (Double)params[i++];
        Double areaOfRightEdge = (Double)params[i++];
        // The GUID is optional because it is the last parameter and may be missing.
        String ifcGuid = getIfcGuid(params, i++);

        // Reuses the component for this id when it is still a beam, clearing its relations, set
        // values, geometry and material; otherwise a new beam replaces it.
        SBeam oBeam = (SBeam)getComponentInstance(SBeam.class, sId, ifcGuid);
        oBeam.setModificationTime(modTime);
        oBeam.label.setValue(cadComponentID, true);

        // Needs a Boolean entry for SBeam in the snapshot from START. True uses the fill name as
        // the type id, false the ArchiCAD label.
        String sType = ((Boolean)typeSourceMap_temp.get(SBeam.class)).booleanValue() ? fillName
                : cadComponentID; // If "fillName/auto", then use Material name as Type ID

        // Relation is re-added each time, since getComponentInstance removed the old relations.
        getModel().relateToBuildingStorey(oBeam, buildingSt);
        setToACPropertySet(oBeam, oBeam.bottomArea, areaOfBottomSurface);
        setToACPropertySet(oBeam, oBeam.topElevation, comparativeElev);
        setToACPropertySet(oBeam, oBeam.profHeight, height);
        setToACPropertySet(oBeam, oBeam.profWidth, width);
        setToACPropertySet(oBeam, oBeam.length, lenght);
        setToACPropertySet(oBeam, oBeam.volume, volume);

        // Components with the same type id share one type entity.
        SBeamType oBeamType = importType(SBeamType.class, sType);
        oBeam.type.setValue(oBeamType, true);
        return 1;
    }

    /**
     * Returns the element at index i, or null when the message is that short; null makes the
     * component use its ArchiCAD id as unique id.
     */
    private String getIfcGuid(Object[] params, int i)
    {
        String ifcGuid = null;
        // A message with exactly i elements gives null here.
        if (params.length > i)
        {
            ifcGuid = (String)params[i];
        }
        return ifcGuid;
    }

    /**
     * @param params
     */
    protected int importColumn(Object[] params)
    {
        // Params: id, time, label, fill name, storey, circle flag, profile height, profile width,
        // veneer thickness, elevation, length, volume and an optional GUID.
        int i = 0;
        String sId = (String)params[i++];
        Long modTime = (Long)params[i++];
        String cadComponentID = (String)params[i++];
        String fillName = (String)params[i++];
        String buildingSt = "BS" + (String)params[i++];
        // Chooses between a circular profile with a diameter and a rectangular one with height and
        // width.
        boolean circleBased = ((Boolean)params[i++]).booleanValue();
        Double profileheight = (Double)params[i++];
        Double profilewidth = (Double)params[i++];
        Double venThick = (Double)params[i++];
        Double comparativeElev = (Double)params[i++];
        Double lenght = (Double)params[i++];
        Double volume = (Double)params[i++];
        String ifcGuid = getIfcGuid(params, i++);

        // Same reuse rules as the other element importers: an existing column for this id is
        // cleared and reused.
        SColumn oColumn = (SColumn)getComponentInstance(SColumn.class, sId, ifcGuid);
        Class cAppTypeClass = SColumnType.class;

        oColumn.setModificationTime(modTime);
        oColumn.label.setValue(cadComponentID, true);

        String sType = ((Boolean)typeSourceMap_temp.get(SColumn.class)).booleanValue() ? fillName
                : cadComponentID; // If "fillName/auto", then use Material name as Type ID

        getModel().relateToBuildingStorey(oColumn, buildingSt);
        setToACPropertySet(oColumn, oColumn.bottomElevation, comparativeElev);
        setToACPropertySet(oColumn, oColumn.sheetThickness, venThick);
        setToACPropertySet(oColumn, oColumn.length, lenght);
        setToACPropertySet(oColumn, oColumn.volume, volume);
        // The profile type is set only for circular columns; rectangular ones keep whatever
        // profile type they had.
        if (circleBased)
        {
            oColumn.profileType.setValue(ProfileType.CIRCULAR, true);
            // The veneer is added on both sides: profile height 0.3 and veneer 0.02 give a
            // diameter of 0.34. Profile width is not used here.
            Double diameter = new Double(profileheight.doubleValue() + 2d * venThick.doubleValue());
            setToACPropertySet(oColumn, oColumn.diameter, diameter);
        }
        else
        {
            // Both sides get twice the veneer: 0.3 x 0.2 with veneer 0.02 gives 0.34 x 0.24.
            Double height = new Double(profileheight.doubleValue() + 2d * venThick.doubleValue());
            Double width = new Double(profilewidth.doubleValue() + 2d * venThick.doubleValue());
            setToACPropertySet(oColumn, oColumn.profHeight, height);
            setToACPropertySet(oColumn, oColumn.profWidth, width);
        }

        SColumnType oColumnType = (SColumnType)importType(cAppTypeClass, sType);
        oColumn.type.setValue(oColumnType, true);
        return 1;
    }

    /**
     * Importer for ArchiCAD doors
     * 
     * @param params
     */

    protected int importDoor(Object[] params)
    {
        // Params: id, time, label, fill name, storey, width, elevation, height and an optional
        // GUID; importWindow reads the same layout.
        int i = 0;
        String sId = (String)params[i++];
        Long modTime = (Long)params[i++];
        String cadComponentID = (String)params[i++];
        String fillName = (String)params[i++];
        String buildingSt = "BS" + (String)params[i++];
        Double width = (Double)params[i++];
        Double comparativeElev = (Double)params[i++];
        Double height = (Double)params[i++];
        String ifcGuid = getIfcGuid(params, i++);

        // An existing component of another class under this id is deleted and replaced by a new
        // door.
        SDoor oDoor = (SDoor)getComponentInstance(SDoor.class, sId, ifcGuid);
        oDoor.setModificationTime(modTime);
        oDoor.label.setValue(cadComponentID, true);

        String sType = ((Boolean)typeSourceMap_temp.get(SDoor.class)).booleanValue() ? fillName
                : cadComponentID; // If "fillName/auto", then use Material name as Type ID

        getModel().relateToBuildingStorey(oDoor, buildingSt);
        setToACPropertySet(oDoor, oDoor.bottomElevation, comparativeElev);
        setToACPropertySet(oDoor, oDoor.width, width);
        setToACPropertySet(oDoor, oDoor.height, height);

        SDoorType oDoorType = importType(SDoorType.class, sType);
        oDoor.type.setValue(oDoorType, true);
        return 1;
    }

    /**
     * Importer for ArchiCAD windows
     * 
     * @param params
     */

    protected int importWindow(Object[] params)
    {
        // Same parameter layout as importDoor; values go to the window's quantity set and the type
        // comes from SWindowType.
        int i = 0;
        String sId = (String)params[i++];
        Long modTime = (Long)params[i++];
        String cadComponentID = (String)params[i++];
        String fillName = (String)params[i++];
        String buildingSt = "BS" + (String)params[i++];
        Double width = (Double)params[i++];
        Double comparativeElev = (Double)params[i++];
        Double height = (Double)params[i++];
        String ifcGuid = getIfcGuid(params, i++);

        SWindow oWindow = (SWindow)getComponentInstance(SWindow.class, sId, ifcGuid);
        oWindow.setModificationTime(modTime);
        oWindow.label.setValue(cadComponentID, true);

        String sType = ((Boolean)typeSourceMap_temp.get(SWindow.class)).booleanValue() ? fillName
                : cadComponentID; // If "fillName/auto", then use Material name as Type ID

        getModel().relateToBuildingStorey(oWindow, buildingSt);
        setToACPropertySet(oWindow, oWindow.bottomElevation, comparativeElev);
        setToACPropertySet(oWindow, oWindow.width, width);
        setToACPropertySet(oWindow, oWindow.height, height);

        SWindowType oWindowType = importType(SWindowType.class, sType);
        oWindow.type.setValue(oWindowType, true);
        return 1;
    }

    /**
     * Importer for ArchiCAD openings
     * 
     * @param params
     */
    protected int importOpening(Object[] params)
    {
        // Params: id, time, label, storey, width, elevation, height and an optional GUID. There is
        // no fill name, and no type is assigned.
        int i = 0;
        String sId = (String)params[i++];
        Long modTime = (Long)params[i++];
        String cadComponentID = (String)params[i++];
        String buildingSt = "BS" + (String)params[i++];
        Double width = (Double)params[i++];
        Double comparativeElev = (Double)params[i++];
        Double height = (Double)params[i++];
        String ifcGuid = getIfcGuid(params, i++);

        // Reuse clears the old relations, so the VOIDS and FILLS relations are rebuilt later by
        // RELATIONS messages.
        SOpening oOpening = (SOpening)getComponentInstance(SOpening.class, sId, ifcGuid);

        oOpening.setModificationTime(modTime);
        oOpening.label.setValue(cadComponentID, true);

        // Openings are related to their storey like the other elements.
        getModel().relateToBuildingStorey(oOpening, buildingSt);

        setToACPropertySet(oOpening, oOpening.bottomElevation, comparativeElev);
        setToACPropertySet(oOpening, oOpening.width, width);
        setToACPropertySet(oOpening, oOpening.height, height);
        return 1;
    }

    /**
     * Importer for ArchiCAD walls
     * 
     * @param params
     */

    protected int importWall(Object[] params)
    {
        // Params: id, time, label, fill name, storey, an Integer flag, elevation, height,
        // thickness, volume, length, window, door and hole areas, baseline points and an optional
        // GUID. The Integer flag is unboxed and discarded.
        int i = 0;
        String sId = (String)params[i++];
        Long modTime = (Long)params[i++];
        String cadComponentID = (String)params[i++];
        String fillName = (String)params[i++];
        String buildingSt = "BS" + (String)params[i++];
        ((Integer)params[i++]).intValue(); // infill flag, not used
        Double comparativeElev = (Double)params[i++];
        Double height = (Double)params[i++];
        Double thick = (Double)params[i++];
        Double volume = (Double)params[i++];
        Double lenght = (Double)params[i++];
        Double windowsArea = (Double)params[i++];
        Double doorsArea = (Double)params[i++];
        Double holesArea = (Double)params[i++];

        // The baseline is a List of Points and is stored only when it has at least two.
        List baseLine = (List)params[i++];

        // The GUID follows the baseline, so it sits at position 15 in the message.
        String ifcGuid = getIfcGuid(params, i++);

        // A reused wall keeps its unique id and bimToolId; only new walls get ids from this
        // message.
        SWall oWall = (SWall)getComponentInstance(SWall.class, sId, ifcGuid);

        oWall.setModificationTime(modTime);
        oWall.label.setValue(cadComponentID, true);

        // The key is SWall; curtain walls use their own SCurtainWall entry.
        String sType = ((Boolean)typeSourceMap_temp.get(SWall.class)).booleanValue() ? fillName
                : cadComponentID; // If "fillName/auto", then use Material name as Type
                                  // ID

        getModel().relateToBuildingStorey(oWall, buildingSt);

        setToACPropertySet(oWall, oWall.bottomElevation, comparativeElev);
        setToACPropertySet(oWall, oWall.height, height);
        setToACPropertySet(oWall, oWall.thickness, thick);
        setToACPropertySet(oWall, oWall.volume, volume);
        setToACPropertySet(oWall, oWall.length, lenght);
        setToACPropertySet(oWall, oWall.areaOfWindows, windowsArea);
        setToACPropertySet(oWall, oWall.areaOfDoors, doorsArea);
        setToACPropertySet(oWall, oWall.areaOfOpenings, holesArea);
        // A baseline of zero or one point leaves the previous baseline value as it was.
        if (baseLine.size() > 1)
        {
            Point[] array = (Point[])baseLine.toArray(new Point[baseLine.size()]);
            oWall.baseline.setValue(array, true);

        }

        // Walls are typed with SWallType, and so are curtain walls.
        SWallType oWallType = importType(SWallType.class, sType);
        oWall.type.setValue(oWallType, true);
        return 1;
    }

    /**
     * Importer for ArchiCAD CurtainWall
     * 
     * @param params
     */
    protected int importCurtainWall(Object[] params)
    {
        // Params: id, time, label, fill name, storey and an optional GUID; no quantities are sent
        // for curtain walls.
        int i = 0;
        String sId = (String)params[i++];
        Long modTime = (Long)params[i++];
        String cadComponentID = (String)params[i++];
        String fillName = (String)params[i++];
        String buildingSt = "BS" + (String)params[i++];
        String ifcGuid = getIfcGuid(params, i++);

        SCurtainWall curtainWall = (SCurtainWall)getComponentInstance(SCurtainWall.class, sId, ifcGuid);

        curtainWall.setModificationTime(modTime);
        curtainWall.label.setValue(cadComponentID, true);

        // The type source setting is read under SCurtainWall, while the type entity is an
        // SWallType.
        String sType = ((Boolean)typeSourceMap_temp.get(SCurtainWall.class)).booleanValue() ? fillName
                : cadComponentID;

        getModel().relateToBuildingStorey(curtainWall, buildingSt);

        // The type comes from SWallType, so a curtain wall and a wall with the same type id share
        // one type entity.
        SWallType type = importType(SWallType.class, sType);
        curtainWall.type.setValue(type, true);
        return 1;
    }

    /**
     * Importer for ArchiCAD Roofs.
     * 
     * @param params
     */
    protected int importRoof(Object[] params)
    {
        // Params: id, time, label, fill name, storey, elevation, thickness, angle, area, volume,
        // perimeter and an optional GUID.
        int i = 0;
        String sId = (String)params[i++];
        Long modTime = (Long)params[i++];
        String cadComponentID = (String)params[i++];
        String fillName = (String)params[i++];
        String buildingSt = "BS" + (String)params[i++];
        Double comparativeElev = (Double)params[i++];
        Double thick = (Double)params[i++];
        Double angle = (Double)params[i++];
        Double area = (Double)params[i++];
        Double volume = (Double)params[i++];
        Double perim = (Double)params[i++];
        String ifcGuid = getIfcGuid(params, i++);

        SRoof oRoof = (SRoof)getComponentInstance(SRoof.class, sId, ifcGuid);

        oRoof.setModificationTime(modTime);
        oRoof.label.setValue(cadComponentID, true);
        // Needs a Boolean entry for SRoof in the type source snapshot.
        String type = ((Boolean)typeSourceMap_temp.get(SRoof.class)).booleanValue() ? fillName
                : cadComponentID;

        getModel().relateToBuildingStorey(oRoof, buildingSt);
        setToACPropertySet(oRoof, oRoof.bottomElevation, comparativeElev);
        setToACPropertySet(oRoof, oRoof.thickness, thick);
        setToACPropertySet(oRoof, oRoof.angle, angle);
        setToACPropertySet(oRoof, oRoof.area, area);
        setToACPropertySet(oRoof, oRoof.volume, volume);
        setToACPropertySet(oRoof, oRoof.perimeter, perim);

        SRoofType oRoofType = importType(SRoofType.class, type);
        oRoof.type.setValue(oRoofType, true);
        return 1;
    }

    /**
     * Importer for ArchiCAD Slabs
     * 
     * @param params
     */
    protected int importSlab(Object[] params)
    {
        // Params: id, time, label, fill name, storey, thickness, elevation, bottom area, area,
        // volume, total perimeter, openings area, openings perimeter and an optional GUID.
        int i = 0;
        String sId = (String)params[i++];
        Long modTime = (Long)params[i++];
        String cadComponentID = (String)params[i++];
        String fillName = (String)params[i++];
        String buildingSt = "BS" + (String)params[i++];
        Double thick = (Double)params[i++];
        Double comparativeElev = (Double)params[i++];
        Double bottomArea = (Double)params[i++];
        Double area = (Double)params[i++];
        Double volume = (Double)params[i++];
        Double perim = (Double)params[i++];
        Double areaOfOpenings = (Double)params[i++];
        Double perimOfHoles = (Double)params[i++];
        String ifcGuid = getIfcGuid(params, i++);

        SSlab oSlab = (SSlab)getComponentInstance(SSlab.class, sId, ifcGuid);

        oSlab.setModificationTime(modTime);
        oSlab.label.setValue(cadComponentID, true);

        String sType = ((Boolean)typeSourceMap_temp.get(SSlab.class)).booleanValue() ? fillName
                : cadComponentID; // If "fillName/auto", then use Material name as Type ID

        getModel().relateToBuildingStorey(oSlab, buildingSt);

        // does not include openings...
        Double perimeter = new Double(perim.doubleValue() - perimOfHoles.doubleValue());

        // The elevation is stored as the slab's top elevation. The derived perimeter is total
        // minus openings: 40 and 6 give 34.
        setToACPropertySet(oSlab, oSlab.topElevation, comparativeElev);
        setToACPropertySet(oSlab, oSlab.thickness, thick);
        setToACPropertySet(oSlab, oSlab.bottomArea, bottomArea);
        setToACPropertySet(oSlab, oSlab.area, area);
        setToACPropertySet(oSlab, oSlab.volume, volume);
        setToACPropertySet(oSlab, oSlab.perimeterTotal, perim);
        setToACPropertySet(oSlab, oSlab.areaOfOpenings, areaOfOpenings);
        setToACPropertySet(oSlab, oSlab.perimeterOfOpenings, perimOfHoles);
        // The derived value sits beside the total and openings perimeters, so all three are
        // available.
        setToACPropertySet(oSlab, oSlab.perimeter, perimeter);

        SSlabType oSlabType = importType(SSlabType.class, sType);
        oSlab.type.setValue(oSlabType, true);
        return 1;
    }

    /**
     * Importer for ArchiCAD Zones
     * 
     * @param params
     */

    protected int importSpace(Object[] params)
    {
        // Params: id, time, label, category code, category name, name, number, storey, elevation,
        // height, area, perimeter, door width, door area, window area and an optional GUID.
        int i = 0;

        String sId = (String)params[i++];
        Long modTime = (Long)params[i++];
        String cadComponentID = (String)params[i++];
        String catCode = (String)params[i++];
        String catName = (String)params[i++];
        String name = (String)params[i++];
        String spaceNumber = (String)params[i++];
        String buildingSt = "BS" + (String)params[i++];
        Double comparativeElev = (Double)params[i++];
        Double height = (Double)params[i++];
        Double area = (Double)params[i++];
        Double perim = (Double)params[i++];
        Double widthOfDoors = (Double)params[i++];
        Double doorsArea = (Double)params[i++];
        Double windowsArea = (Double)params[i++];
        String ifcGuid = getIfcGuid(params, i++);

        SSpace oSpace = (SSpace)getComponentInstance(SSpace.class, sId, ifcGuid);
        oSpace.setModificationTime(modTime);

        oSpace.label.setValue(cadComponentID, true);
        // With the setting true the type id is category code, a space and category name: "A1" and
        // "Office" give "A1 Office"; otherwise it is the ArchiCAD label.
        String sType = ((Boolean)typeSourceMap_temp.get(SSpace.class)).booleanValue() ? catCode
                                                                                              + " "
                                                                                              + catName
                : cadComponentID;

        // Name and number go to the space's own properties, not to the quantity set.
        oSpace.name.setValue(name, true);
        oSpace.spaceNumber.setValue(spaceNumber, true);

        getModel().relateToBuildingStorey(oSpace, buildingSt);

        setToACPropertySet(oSpace, oSpace.bottomElevation, comparativeElev);
        setToACPropertySet(oSpace, oSpace.height, height);
        setToACPropertySet(oSpace, oSpace.area, area);
        setToACPropertySet(oSpace, oSpace.perimeter, perim);
        setToACPropertySet(oSpace, oSpace.doorWidth, widthOfDoors);
        setToACPropertySet(oSpace, oSpace.doorArea, doorsArea);
        setToACPropertySet(oSpace, oSpace.windowArea, windowsArea);

        // Importing Type
        SSpaceType oSpaceType = importType(SSpaceType.class, sType);
        oSpace.type.setValue(oSpaceType, true);
        return 1;
    }

    /**
     * Importer for ArchiCAD Objects (e.g. trashcan)
     * 
     * @param params
     */

    protected int importObject(Object[] params)
    {
        // Params: id, time, class name, label, fill name, storey, elevation, volume, angle and an
        // optional GUID. A "Grid" class name returns 1 before anything else is read, so grids
        // count as progress but create nothing.
        int i = 0;
        String sId = (String)params[i++];
        Long modTime = (Long)params[i++];
        // The class name selects the component and type classes from the static tables.
        String nameOfClass = (String)params[i++];

        // Grids are not imported
        if ("Grid".equals(nameOfClass)) return 1;

        // Read only after the grid check, so grid messages may be shorter.
        String cadComponentID = (String)params[i++];
        String fillName = (String)params[i++];
        String buildingSt = "BS" + (String)params[i++];
        Double comparativeElev = (Double)params[i++];
        Double volume = (Double)params[i++];
        // The angle slot is skipped without being read.
        i++; // angle, not used
        String ifcGuid = getIfcGuid(params, i++);

        // Unknown class names fall back to SObject and SObjectType, so both classes are non-null
        // after these checks.
        Class clazz = NAME_COMPONENT_CLASS_MAP.get(nameOfClass);
        Class typeClazz = NAME_TYPE_CLASS_MAP.get(nameOfClass);
        if (clazz == null)
        {
            clazz = SObject.class;
        }
        if (typeClazz == null)
        {
            typeClazz = SObjectType.class;
        }
        // The class comes from the table, so changing an object's class name in ArchiCAD replaces
        // the old component with one of the new class.
        SProduct product = (SProduct)getComponentInstance(clazz, sId, ifcGuid);
        product.setModificationTime(modTime);

        getModel().relateToBuildingStorey(product, buildingSt);

        product.label.setValue(cadComponentID, true);
        setToACPropertySet(product, product.bottomElevation, comparativeElev);
        // Volume is stored only for elements and only when positive, so a zero or missing volume
        // leaves the quantity set without it.
        if (product instanceof SElement && volume != null && volume.doubleValue() > 0d)
        {
            SElement element = (SElement)product;
            setToACPropertySet(element, element.volume, volume);
        }
        // Without a snapshot from START no type is assigned. With one, it needs an entry for the
        // chosen component class, for example SFlowTerminal.
        if (typeClazz != null && typeSourceMap_temp != null)
        {
            // The setting is looked up under the component class, and the type is created from the
            // type class.
            String sType = ((Boolean)typeSourceMap_temp.get(clazz)).booleanValue() ? fillName
                    : cadComponentID;
            SType oType = importType(typeClazz, sType);
            product.type.setValue(oType, true);
        }
        return 1;
    }

    /**
     * Params: id, time, class name, label, fill name, storey and an optional GUID. Classes come
     * from the same tables as importObject, with the same fallbacks. No quantities are set, and
     * there is no grid check.
     */
    protected int importShell(Object[] params)
    {
        int i = 0;
        String sId = (String)params[i++];
        Long modTime = (Long)params[i++];
        String nameOfClass = (String)params[i++];
        String cadComponentID = (String)params[i++];
        String fillName = (String)params[i++];
        String buildingSt = "BS" + (String)params[i++];
        String ifcGuid = getIfcGuid(params, i++);

        // SHELL and MORPH messages both arrive here, and the class name they carry picks the
        // component class.
        Class clazz = NAME_COMPONENT_CLASS_MAP.get(nameOfClass);
        Class typeClazz = NAME_TYPE_CLASS_MAP.get(nameOfClass);
        if (clazz == null)
        {
            clazz = SObject.class;
        }
        if (typeClazz == null)
        {
            typeClazz = SObjectType.class;
        }
        SProduct product = (SProduct)getComponentInstance(clazz, sId, ifcGuid);
        product.setModificationTime(modTime);

        getModel().relateToBuildingStorey(product, buildingSt);

        product.label.setValue(cadComponentID, true);
        // typeClazz is non-null after the fallback, so a type is always assigned here, which
        // requires the snapshot from START.
        if (typeClazz != null)
        {
            String sType = ((Boolean)typeSourceMap_temp.get(clazz)).booleanValue() ? fillName
                    : cadComponentID;
            SType oType = importType(typeClazz, sType);
            product.type.setValue(oType, true);
        }
        return 1;
    }

    /**
     * Params: id, time, label, fill name, storey and an optional GUID. Skylights become windows
     * with a window type, and the type source setting is taken from SWindow.
     */
    protected int importSkylight(Object[] params)
    {
        int i = 0;
        String sId = (String)params[i++];
        Long modTime = (Long)params[i++];
        String cadComponentID = (String)params[i++];
        String fillName = (String)params[i++];
        String buildingSt = "BS" + (String)params[i++];
        String ifcGuid = getIfcGuid(params, i++);

        // A skylight and a window with the same id resolve to the same SWindow entity.
        SProduct product = (SProduct)getComponentInstance(SWindow.class, sId, ifcGuid);
        product.setModificationTime(modTime);

        getModel().relateToBuildingStorey(product, buildingSt);

        product.label.setValue(cadComponentID, true);

        // Shares the SWindow setting, so changing the window setting changes skylight type ids
        // too.
        String sType = ((Boolean)typeSourceMap_temp.get(SWindow.class)).booleanValue() ? fillName
                : cadComponentID; // If "fillName/auto", then use Material name as Type
                                  // ID

        SType oType = importType(SWindowType.class, sType);
        product.type.setValue(oType, true);
        return 1;
    }

    /**
     * Importer for ArchiCAD lamp objects. Imported as light fixtures.
     * 
     * @param params
     */
    protected int importLamp(Object[] params)
    {
        // Params: id, time, label, fill name, storey, elevation, volume, angle and an optional
        // GUID; elevation and volume go to the quantity set.
        int i = 0;
        String sId = (String)params[i++];
        Long modTime = (Long)params[i++];
        String cadComponentID = (String)params[i++];
        String fillName = (String)params[i++];
        String buildingSt = "BS" + (String)params[i++];
        Double comparativeElev = (Double)params[i++];
        Double volume = (Double)params[i++];
        Double angle = (Double)params[i++];
        String ifcGuid = getIfcGuid(params, i++);

        SLightFixture oObject = (SLightFixture)getComponentInstance(SLightFixture.class, sId, ifcGuid);

        oObject.setModificationTime(modTime);
        oObject.label.setValue(cadComponentID, true);

        // Needs a Boolean entry for SLightFixture in the type source snapshot.
        String sType = ((Boolean)typeSourceMap_temp.get(SLightFixture.class)).booleanValue() ? fillName
                : cadComponentID;

        getModel().relateToBuildingStorey(oObject, buildingSt);
        setToACPropertySet(oObject, oObject.bottomElevation, comparativeElev);
        setToACPropertySet(oObject, oObject.volume, volume);

        SLightFixtureType oObjectType = importType(SLightFixtureType.class,
                                                                      sType);
        oObject.type.setValue(oObjectType, true);
        return 1;
    }

    // Name is language and country specific.
    private static final String LOCALIZED_PSET_NAME = Cad3DResources.getString("ARCHICAD_QUANTITIES");

    /**
     * Utility method that sets value to Archicad quantities pset named by bundle. The pset is
     * created if missing and the property name is searched from bundle values.
     */
    private static void setToACPropertySet(Entity entity,
                                           DoubleProperty doubleProperty,
                                           Double value)
    {
        // The set is named from the resource bundle when the class loads, so its name follows the
        // locale in effect at that time. The template property supplies only its localized name
        // and quantity type; its own value is not changed.
        PropertySet pset = (PropertySet)entity.getExtensionProperty(LOCALIZED_PSET_NAME);
        // A missing set is created for the entity and registered under the same localized name.
        if (pset == null)
        {
            pset = new PropertySet(entity);
            pset.setName(LOCALIZED_PSET_NAME);
            entity.addExtensionProperty(LOCALIZED_PSET_NAME, pset);
        }
        // The property is keyed by the localized form of the template's name.
        String name = ConstructionUtils.getPropertyLocalizedName(doubleProperty.getName());
        DoubleProperty property = (DoubleProperty)pset.getProperty(name);
        // A new property is created from the value, which must then be non-null since it is
        // unboxed.
        if (property == null)
        {
            // The new property takes the template's quantity type, so units match the component's
            // own property.
            property = new DoubleProperty(entity, value.doubleValue(),
                                          doubleProperty.getQuantityType());
            pset.addProperty(name, property);
        }
        else
        {
            // Use setValue so that listeners & observers are notified
            property.setValue(value, true);
        }
    }

    /**
     * Sends the current selection to ArchiCAD as PROCESS_START, RoxUnShow, "RoxShow~" with the ids
     * and PROCESS_END. An empty selection sends nothing. With a storey number in params[0], only
     * entities whose first containing storey is that storey are listed, and an unknown storey
     * number sends nothing.
     */
    @SuppressWarnings("rawtypes")
    public void showSelectionSetInArchiCad(Object[] params) throws IOException
    {
        // Nothing is sent when the selection is empty.
        Set set = SelectionPlugin.getInstance().getSelection();
        if (!set.isEmpty())
        {
            // Get selected building storey if available
            SBuildingStorey activeStorey = null;
            boolean fromStorey = false;
            // A null first parameter means every selected entity is sent, whatever its storey.
            if (params.length > 0 && params[0] != null)
            {
                fromStorey = true;
                // Find current selected storey.
                Integer storeyId = (Integer)params[0];
                // The storey is matched by its "number" property, the same value
                // importBuildingStorey stores.
                PropertyValueEqualsFilter filter = new PropertyValueEqualsFilter("number",
                                                                                 storeyId, false);
                activeStorey = getModel().find(SBuildingStorey.class, filter);
                // An unknown storey ends the call before any message is sent.
                if (activeStorey == null)
                {
                    return;
                }
            }
            // Ok, let's select only from active storey.

            send("PROCESS_START");
            // Sent before the id list, so ArchiCAD clears the previous highlight first.
            send("RoxUnShow");

            // Each id is followed by a comma, including the last: ids A and B give "RoxShow~A,B,".
            StringBuilder message = new StringBuilder("RoxShow~");
            Iterator ite = set.iterator();
            while (ite.hasNext())
            {
                Entity item = (Entity)ite.next();
                // Selected items that are not SEntity are skipped.
                if (item instanceof SEntity)
                {
                    String id = getArchiCADIdentifier((SEntity)item);
                    // Ids come from getArchiCADIdentifier, so products with a GUID are sent with
                    // their ArchiCAD id.
                    if (fromStorey)
                    {
                        // Only the first storey in the sorted set of containing storeys is
                        // compared.
                        SortedSet sortedSet = item.getRelated(SContains.class,
                                                                          false, SBuildingStorey.class);
                        // Entities with no containing storey are left out when filtering by
                        // storey.
                        if (sortedSet.size() > 0 && sortedSet.first().equals(activeStorey))
                        {
                            message.append(id);
                            message.append(",");
                        }
                    }
                    else
                    {
                        message.append(id);
                        message.append(",");
                    }
                }
            }
            // Sent even when no id matched, which leaves "RoxShow~" with an empty list.
            send(message.toString());
            send("PROCESS_END");
        }
    }

    @Override
    public void start(ExternalFile file)
    {

    }

    /**
     * Shuts the inherited connection down first, then stops the receiver thread's socket.
     */
    @Override
    public void exit()
    {
        super.exit();
        receiver.close();
    }

    /**
     * Models are opened from ArchiCAD, nothing needs to be done here
     * 
     * @throws FileNotFoundException
     */
    @Override
    public void open(ExternalFile file) throws FileNotFoundException
    {
    }

    @Override
    public void close()
    {
        super.close();
    }

    @Override
    public void save(ExternalFile file)
    {
        // Saving is not supported.
    }

    @Override
    public void saveAs(File file)
    {
    }

    @Override
    public void delete()
    {
    }

    @Override
    public String createPresentation(Entity entity)
    {
        return null;
    }

    /**
     * Same ports as given, with a fixed server name.
     */
    protected SocketServer createServer(int inPort, int outPort)
    {
        SocketServer server = super.createServer(inPort, outPort, "NewArchiCADInterface Server");
        return server;
    }

    /**
     * Sets uniqueId and bimToolId if the given entity is a product and ifcGuid exists.
     * 
     * @param sId Application specific id
     * @param ifcGuid global id
     * @param entity entity for which the ids will be set.
     */
    private void setUniqueIdAndBimToolId(String sId, String ifcGuid, SEntity entity)
    {
        // Products with a GUID get the GUID as unique id and keep the ArchiCAD id in bimToolId;
        // everything else uses the ArchiCAD id as unique id. getArchiCADIdentifier reverses this
        // to find the key.
        if (ifcGuid != null && entity instanceof SProduct)
        {
            SProduct product = (SProduct)entity;
            product.setUniqueId(ifcGuid);
            product.bimToolId = sId;
        }
        else
        {
            // A null GUID, or an entity that is not a product, keeps the ArchiCAD id as the key
            // and unique id.
            entity.setUniqueId(sId);
        }
    }

    /**
     * Get the selected component. An existing component of the same class is cleared of its
     * relations, set property values, geometry and material and reused.
     * 
     * @param clazz Component class to get
     * @param unId is added to HashMap importedObjects for CAD component ID -> SAE component
     *            comparison
     * @param ifcGuid GUID for IFC export
     * @return non-null component
     */
    protected SEntity getComponentInstance(Class<? extends SEntity> clazz, String unId, String ifcGuid)
    {
        // An existing component is reused only when its class matches exactly; a subclass does not
        // count.
        SEntity entity = getImportedObjects().get(unId);
        if (entity != null)
        {
            // Example: an id imported as SObject that now arrives as Furniture gives SFurniture,
            // which does not match, so the old entity is deleted and a new one created.
            if (entity.getClass() == clazz)
            {
                // Old relations, set values and material are cleared before reuse, so the caller
                // rebuilds them from this message; geometry is prepared by prepareGeometry.
                removeRelations(entity);
                removeSetPropertyValues(entity);
                prepareGeometry(entity);
                if (entity instanceof SElement)
                {
                    ((SElement)entity).material.removeValue();
                }
                return entity;
            }
            // New component type? Delete old one and make a new entity...
            deleteImportedEntity(entity, false);
        }
        // A new component is registered under the given ArchiCAD id before its unique ids are set.
        entity = getModel().create(clazz);
        addImportedObject(unId, entity);
        // A reused component keeps its earlier ids; only a new one gets them from this message.
        setUniqueIdAndBimToolId(unId, ifcGuid, entity);
        return entity;
    }

    /**
     * Puts the entity under its ArchiCAD id, creating the map first when it was dropped at END.
     */
    private void addImportedObject(String unId, SEntity entity)
    {
        if (importedObjects == null)
        {
            importedObjects = new HashMap<String, SEntity>();
        }

        // Locks the map itself while writing.
        synchronized (importedObjects)
        {
            importedObjects.put(unId, entity);
        }
    }

    /**
     * Removes the entity from the id map under its ArchiCAD identifier, when the map exists, and
     * lets the model delete it, with or without children.
     */
    private void deleteImportedEntity(SEntity entity, boolean deleteChildren)
    {
        // The key is computed the same way getImportedObjects builds it, so it matches the entry
        // that was added.
        String uid = getArchiCADIdentifier(entity);
        // After END the map is null, so only the model deletion happens.
        if (importedObjects != null)
        {
            importedObjects.remove(uid);
        }
        // deleteChildren is true when a failed geometry import removes components, and false for
        // replaced or stale entities.
        getModel().deleteImportedEntity(entity, deleteChildren);
    }

    /**
     * Returns bimToolId when a product has a non-empty one, otherwise the unique id. This is the
     * key used in importedObjects and in every reply that lists ids.
     */
    private String getArchiCADIdentifier(SEntity entity)
    {
        String unId = entity.getUniqueId();
        if (entity instanceof SProduct)
        {
            SProduct product = (SProduct)entity;
            // An empty bimToolId is treated like a missing one.
            if (product.bimToolId != null && product.bimToolId.length() > 0)
            {
                unId = product.bimToolId;
            }
        }
        return unId;
    }

    /**
     * Create/get hash map of imported objects
     * 
     * @return Cached object map
     */
    private Map<String, SEntity> getImportedObjects()
    {
        // Created on first use and after END has set it to null.
        if (importedObjects == null)
        {
            importedObjects = new HashMap<String, SEntity>();
        }

        // While the map is empty it is rebuilt from every SEntity in the model, so a map emptied
        // by deletions is refilled on the next call.
        if (importedObjects.isEmpty())
        {
            // For a new model this finds only the default project, site and building, keyed by
            // their toString ids.
            Enumeration<SEntity> entities = getModel().getEntities(SEntity.class);
            while (entities.hasMoreElements())
            {
                SEntity ent = entities.nextElement();
                String uid = getArchiCADIdentifier(ent);
                // Entities without an identifier are skipped; two entities with the same
                // identifier leave only the later one in the map.
                if (uid != null)
                {
                    importedObjects.put(uid, ent);
                }
            }
        }
        return importedObjects;
    }

    /**
     * Adopts the given map when it is a HashMap, otherwise copies its entries into the current
     * map.
     */
    private final void setImportedObjects(Map<String, SEntity> importedObjects)
    {
        // A HashMap is adopted as the same object, so later changes to it through the caller also
        // show here.
        if (importedObjects instanceof HashMap)
        {
            this.importedObjects = (HashMap)importedObjects;
        }
        else
        {
            // Creates the map when END had dropped it, so the copy below has a target.
            if (this.importedObjects == null)
            {
                this.importedObjects = new HashMap<String, SEntity>();
            }
            // Clears and then copies, so no entry from the old map survives.
            this.importedObjects.clear();
            this.importedObjects.putAll(importedObjects);
        }
    }

}
