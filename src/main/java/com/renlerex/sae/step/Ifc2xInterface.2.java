package com.renlerex.sae.step;
import com.renlerex.sae.TaskProgressMonitor;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.renlerex.SDecomposes;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.SFills;
import com.renlerex.sae.renlerex.construction.SBuildingElementPart;
import com.renlerex.sae.renlerex.construction.SDiscreteAccessory;
import com.renlerex.sae.renlerex.construction.SDoor;
import com.renlerex.sae.renlerex.construction.SElement;
import com.renlerex.sae.renlerex.construction.SGroup;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SObject;
import com.renlerex.sae.renlerex.construction.SOpening;
import com.renlerex.sae.renlerex.construction.SRamp;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.SVirtualElement;
import com.renlerex.sae.renlerex.construction.SWindow;
import com.renlerex.sae.renlerex.construction.SZone;
import com.renlerex.sae.renlerex.construction.buildingservices.SLightFixture;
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
import com.renlerex.sae.step.ifc2x.IFC2XINVERSEINFORMATION;
import com.renlerex.sae.step.ifc2x.IFCANNOTATION;
import com.renlerex.sae.step.ifc2x.IFCAPPLICATION;
import com.renlerex.sae.step.ifc2x.IFCBEAM;
import com.renlerex.sae.step.ifc2x.IFCBUILDING;
import com.renlerex.sae.step.ifc2x.IFCBUILDINGELEMENT;
import com.renlerex.sae.step.ifc2x.IFCBUILDINGELEMENTPART;
import com.renlerex.sae.step.ifc2x.IFCBUILDINGELEMENTPROXY;
import com.renlerex.sae.step.ifc2x.IFCBUILDINGSTOREY;
import com.renlerex.sae.step.ifc2x.IFCCLASSIFICATION;
import com.renlerex.sae.step.ifc2x.IFCCOLUMN;
import com.renlerex.sae.step.ifc2x.IFCCOVERING;
import com.renlerex.sae.step.ifc2x.IFCCURTAINWALL;
import com.renlerex.sae.step.ifc2x.IFCDISCRETEACCESSORY;
import com.renlerex.sae.step.ifc2x.IFCDISTRIBUTIONELEMENT;
import com.renlerex.sae.step.ifc2x.IFCDOOR;
import com.renlerex.sae.step.ifc2x.IFCELECTRICALELEMENT;
import com.renlerex.sae.step.ifc2x.IFCELEMENTASSEMBLY;
import com.renlerex.sae.step.ifc2x.IFCFASTENER;
import com.renlerex.sae.step.ifc2x.IFCFOOTING;
import com.renlerex.sae.step.ifc2x.IFCFURNISHINGELEMENT;
import com.renlerex.sae.step.ifc2x.IFCFURNITURE;
import com.renlerex.sae.step.ifc2x.IFCGLOBALLYUNIQUEID;
import com.renlerex.sae.step.ifc2x.IFCGRID;
import com.renlerex.sae.step.ifc2x.IFCGROUP;
import com.renlerex.sae.step.ifc2x.IFCMEMBER;
import com.renlerex.sae.step.ifc2x.IFCOBJECT;
import com.renlerex.sae.step.ifc2x.IFCOCCUPANT;
import com.renlerex.sae.step.ifc2x.IFCOPENINGELEMENT;
import com.renlerex.sae.step.ifc2x.IFCOWNERHISTORY;
import com.renlerex.sae.step.ifc2x.IFCPILE;
import com.renlerex.sae.step.ifc2x.IFCPLATE;
import com.renlerex.sae.step.ifc2x.IFCPRODUCT;
import com.renlerex.sae.step.ifc2x.IFCPROJECT;
import com.renlerex.sae.step.ifc2x.IFCRAILING;
import com.renlerex.sae.step.ifc2x.IFCRAMP;
import com.renlerex.sae.step.ifc2x.IFCRAMPFLIGHT;
import com.renlerex.sae.step.ifc2x.IFCREINFORCINGBAR;
import com.renlerex.sae.step.ifc2x.IFCREINFORCINGMESH;
import com.renlerex.sae.step.ifc2x.IFCRELAGGREGATES;
import com.renlerex.sae.step.ifc2x.IFCRELASSOCIATES;
import com.renlerex.sae.step.ifc2x.IFCRELASSOCIATESCLASSIFICATION;
import com.renlerex.sae.step.ifc2x.IFCRELASSOCIATESMATERIAL;
import com.renlerex.sae.step.ifc2x.IFCRELCONNECTS;
import com.renlerex.sae.step.ifc2x.IFCRELCONNECTSELEMENTS;
import com.renlerex.sae.step.ifc2x.IFCRELCONNECTSPATHELEMENTS;
import com.renlerex.sae.step.ifc2x.IFCRELCONNECTSPORTTOELEMENT;
import com.renlerex.sae.step.ifc2x.IFCRELCONTAINEDINSPATIALSTRUCTURE;
import com.renlerex.sae.step.ifc2x.IFCRELCOVERSBLDGELEMENTS;
import com.renlerex.sae.step.ifc2x.IFCRELDECOMPOSES;
import com.renlerex.sae.step.ifc2x.IFCRELDEFINES;
import com.renlerex.sae.step.ifc2x.IFCRELDEFINESBYPROPERTIES;
import com.renlerex.sae.step.ifc2x.IFCRELDEFINESBYTYPE;
import com.renlerex.sae.step.ifc2x.IFCRELFILLSELEMENT;
import com.renlerex.sae.step.ifc2x.IFCRELOCCUPIESSPACES;
import com.renlerex.sae.step.ifc2x.IFCRELSERVICESBUILDINGS;
import com.renlerex.sae.step.ifc2x.IFCRELSPACEBOUNDARY;
import com.renlerex.sae.step.ifc2x.IFCRELVOIDSELEMENT;
import com.renlerex.sae.step.ifc2x.IFCROOF;
import com.renlerex.sae.step.ifc2x.IFCROOT;
import com.renlerex.sae.step.ifc2x.IFCSITE;
import com.renlerex.sae.step.ifc2x.IFCSLAB;
import com.renlerex.sae.step.ifc2x.IFCSPACE;
import com.renlerex.sae.step.ifc2x.IFCSTAIR;
import com.renlerex.sae.step.ifc2x.IFCSTAIRFLIGHT;
import com.renlerex.sae.step.ifc2x.IFCSYSTEM;
import com.renlerex.sae.step.ifc2x.IFCTENDON;
import com.renlerex.sae.step.ifc2x.IFCTENDONANCHOR;
import com.renlerex.sae.step.ifc2x.IFCTRANSPORTELEMENT;
import com.renlerex.sae.step.ifc2x.IFCTYPEOBJECT;
import com.renlerex.sae.step.ifc2x.IFCVIRTUALELEMENT;
import com.renlerex.sae.step.ifc2x.IFCWALL;
import com.renlerex.sae.step.ifc2x.IFCWINDOW;
import com.renlerex.sae.step.ifc2x.IFCZONE;
import com.renlerex.sae.step.res.Ifc2xInterfaceMessages;
import com.renlerex.saf.plugins.ifcplugin.IfcFactory;
import com.renlerex.saf.plugins.ifcplugin.StepInterface;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The main interface for the conversion
 */
public class Ifc2xInterface extends StepInterface
{
  private static final Logger LOG = LoggerFactory.getLogger(Ifc2xInterface.class);
  
  private final Ifc2xBuildingServicesUtils buildingServicesUtils = new Ifc2xBuildingServicesUtils(this);
  private final Ifc2xPropertySetUtils propertySetUtils = new Ifc2xPropertySetUtils(this);
  
  /**
   * Exists only while export runs. It is created at the start and set back to null at the end.
   */
  private HashMap representationsMap = null;
  
  /**
   * An instance field reused across export calls, so it is cleared both before and after each run.
   */
  private ArrayList productsWithoutGeometry = new ArrayList();

  /**
   * Runs importing
   */
  @Override
  public void export(Component parent, IfcFactory factory) throws Exception {
    long time = System.currentTimeMillis();

    getUnitAssignments();

    // The monitor has six tasks. Inverse initialisation reports through the first, and each of the
    // five passes below moves on to the next one with moveToNextTask.
    TaskProgressMonitor monitor = new TaskProgressMonitor(parent, 
        Ifc2xInterfaceMessages.getString("Ifc2xInterface.OpeningBIM"), 6);

    // Inverse attributes are set up before any pass reads relations, and only when the table is
    // present.
    Object[][] inverseAttributes = IFC2XINVERSEINFORMATION.inverseAttributes;
    if (inverseAttributes != null) {
      stepModel.initInverse(monitor.getBoundedRangeModel(), inverseAttributes);
    }

    // Initialize the representation map
    representationsMap = new HashMap();
    productsWithoutGeometry.clear();
    
    Hashtable hIdsToInstances = stepModel.getIdToInstances();
    // The same total is used for progress in every pass, since each pass enumerates all instances.
    int instanceCount = hIdsToInstances.size();
    int currentIndex = 0;

    SModel sModel = getModel();
    removeDeletedComponents(sModel.getImportedObjects(), hIdsToInstances);

    // Application and owner history are exported only once, from the first IFCROOT met that has an
    // owner history. Hashtable enumeration order is not defined, so which instance supplies it is
    // arbitrary.
    boolean applicationNotExported = true;

    // Import instances
    currentIndex = 0;
    monitor.moveToNextTask();
    Enumeration enu = hIdsToInstances.elements();
    while (enu.hasMoreElements()) {
      Object oIFCObj = enu.nextElement();
      try {
        setProgress(monitor, currentIndex++, instanceCount);

        // A missing GUID is generated here, in the first pass, before any other use. Later passes
        // read getGlobalId().getStringValue() when logging errors and when looking up imported
        // entities, and would fail on null.
        if(oIFCObj instanceof IFCROOT)
        {
          IFCROOT ifcroot = (IFCROOT)oIFCObj;
          if(ifcroot.getGlobalId() == null)
          {
            String id = StepInterface.getQuotedGloballyUniqueId();
            LOG.warn("Global Id missing: "
              + ifcroot.getClass().getName()
              + " Generated id: " + id);
            ifcroot.setGlobalId(new IFCGLOBALLYUNIQUEID(id));
          }
        }

        //Import owner history information
        if(applicationNotExported && oIFCObj instanceof IFCROOT)
        {
          IFCROOT ifcroot = (IFCROOT)oIFCObj;
          IFCOWNERHISTORY ownerHistory = ifcroot.getOwnerHistory();
          if(ownerHistory != null)
          {
            applicationNotExported = false;
            IFCAPPLICATION application = ownerHistory
              .getOwningApplication();
            exportApplication(application);

            exportOwnerHistory(ownerHistory);
          }
        }

        if (oIFCObj instanceof IFCPROJECT) {
          exportProject((IFCPROJECT)oIFCObj);

        }
        else if (oIFCObj instanceof IFCSITE) {
          exportSite((IFCSITE)oIFCObj);
        }
        else if (oIFCObj instanceof IFCBUILDING) {
          exportBuilding((IFCBUILDING)oIFCObj);
        }
        else if (oIFCObj instanceof IFCSYSTEM) {
          exportSystem((IFCSYSTEM)oIFCObj);
        }
        else if (oIFCObj instanceof IFCZONE) {
          exportObject((IFCOBJECT)oIFCObj, SZone.class);
        }
        else if (oIFCObj.getClass() == IFCGROUP.class) {
          exportObject((IFCOBJECT)oIFCObj, SGroup.class);
        }
        else if (oIFCObj instanceof IFCBUILDINGSTOREY) {
          exportBuildingStorey((IFCBUILDINGSTOREY)oIFCObj);

        } else if (oIFCObj instanceof IFCWALL ||
          oIFCObj instanceof IFCCURTAINWALL) {
          exportWall((IFCBUILDINGELEMENT)oIFCObj);

        } else if (oIFCObj instanceof IFCBEAM) {
          exportBeam((IFCBEAM)oIFCObj);
        
        } else if (oIFCObj instanceof IFCCOLUMN) {
          exportColumn((IFCCOLUMN)oIFCObj);
          
        } else if (oIFCObj instanceof IFCSLAB) {
          exportSlab((IFCSLAB)oIFCObj);

        } else if (oIFCObj instanceof IFCOPENINGELEMENT) {
          exportOpening((IFCOPENINGELEMENT)oIFCObj);
          
        } else if (oIFCObj instanceof IFCDOOR) {
          exportDoor((IFCDOOR)oIFCObj);
          
        } else if (oIFCObj instanceof IFCWINDOW) {
          exportWindow((IFCWINDOW)oIFCObj);
            
        } else if (oIFCObj instanceof IFCSPACE) {
          exportSpace((IFCSPACE)oIFCObj);
          
        } else if (oIFCObj instanceof IFCDISTRIBUTIONELEMENT) {
          buildingServicesUtils
            .exportDistributionElement((IFCDISTRIBUTIONELEMENT)oIFCObj);
          
        } else if (oIFCObj instanceof IFCFURNITURE) {
          exportFurniture((IFCFURNITURE)oIFCObj);
        } else if (oIFCObj instanceof IFCFURNISHINGELEMENT) {
          exportFurniture((IFCFURNISHINGELEMENT)oIFCObj);

        } else if (oIFCObj instanceof IFCSTAIR ||
          oIFCObj instanceof IFCSTAIRFLIGHT) {
          exportStair((IFCBUILDINGELEMENT)oIFCObj);
          
        } else if (oIFCObj instanceof IFCRAILING) {
          exportRailing((IFCRAILING)oIFCObj);
          
        } else if (oIFCObj instanceof IFCRAMP ||
          oIFCObj instanceof IFCRAMPFLIGHT) {
          exportObject((IFCPRODUCT)oIFCObj, SRamp.class);
          
        } else if (oIFCObj instanceof IFCBUILDINGELEMENTPROXY) {
          exportBuildingElementProxy((IFCBUILDINGELEMENTPROXY)oIFCObj);

        } else if (oIFCObj instanceof IFCROOF) {
          exportRoof((IFCROOF)oIFCObj);
          
        } else if (oIFCObj instanceof IFCPILE) {
          exportObject((IFCOBJECT)oIFCObj, SPile.class);
          
        } else if (oIFCObj instanceof IFCMEMBER) {
          exportObject((IFCOBJECT)oIFCObj, SMember.class);
          
        } else if (oIFCObj instanceof IFCFOOTING) {
          exportObject((IFCOBJECT)oIFCObj, SFooting.class);
          
        } else if (oIFCObj instanceof IFCPLATE) {
          exportObject((IFCOBJECT)oIFCObj, SPlate.class);
          
        } else if (oIFCObj instanceof IFCELECTRICALELEMENT) {
          exportObject((IFCOBJECT)oIFCObj, SLightFixture.class);
          
        } else if (oIFCObj instanceof IFCGRID) {
          exportGrid((IFCGRID)oIFCObj);
          
        } else if (oIFCObj instanceof IFCCOVERING) {
          exportCovering((IFCCOVERING)oIFCObj);
          
        } else if (oIFCObj instanceof IFCBUILDINGELEMENTPART) {
          exportObject((IFCOBJECT)oIFCObj, SBuildingElementPart.class);
          
        } else if (oIFCObj instanceof IFCDISCRETEACCESSORY) {
          exportObject((IFCOBJECT)oIFCObj, SDiscreteAccessory.class);
          
        } else if (oIFCObj instanceof IFCANNOTATION) {
          // Annotations are used for 2D graphical presentation

        } else if (oIFCObj instanceof IFCVIRTUALELEMENT) {
          exportObject((IFCOBJECT)oIFCObj, SVirtualElement.class);

        } else if (oIFCObj instanceof IFCOCCUPANT) {
          exportOccupant((IFCOCCUPANT)oIFCObj);

        } else if (oIFCObj instanceof IFCTRANSPORTELEMENT) {
          exportTransportElement((IFCTRANSPORTELEMENT)oIFCObj);

        } else if (oIFCObj instanceof IFCELEMENTASSEMBLY) {
          exportObject((IFCELEMENTASSEMBLY)oIFCObj, SAssembly.class);
          
        } else if(oIFCObj instanceof IFCREINFORCINGBAR)
        {
          exportObject((IFCREINFORCINGBAR)oIFCObj, SReinforcingBar.class);
        }
        else if(oIFCObj instanceof IFCREINFORCINGMESH)
        {
          exportObject((IFCREINFORCINGMESH)oIFCObj, SReinforcingMesh.class);
        }
        else if(oIFCObj instanceof IFCTENDONANCHOR)
        {
          exportObject((IFCTENDONANCHOR)oIFCObj, STendonAnchor.class);
        }
        else if(oIFCObj instanceof IFCTENDON)
        {
          exportObject((IFCTENDON)oIFCObj, STendon.class);
        }
        else if(oIFCObj instanceof IFCFASTENER)
        {
          exportObject((IFCFASTENER)oIFCObj, SFastener.class);
        }
        else if (oIFCObj instanceof IFCPRODUCT) {
          exportObject((IFCOBJECT)oIFCObj, SObject.class);

        }

        // Runs for every IFCROOT after the type-specific export above, so it also applies to roots
        // not matched by any branch.
        if(oIFCObj instanceof IFCROOT) {
          exportDescription((IFCROOT)oIFCObj);
        }
      } catch (Exception e) {
        // Every exception is swallowed here, so one failing instance never stops the import of the
        // others.
        e.printStackTrace();
      }
    }

    // Import spatial relations in a separate pass, projects may not yet exist before here
    currentIndex = 0;
    monitor.moveToNextTask();
    Enumeration enu2 = hIdsToInstances.elements();
    while (enu2.hasMoreElements()) {
      Object oIFCObj = enu2.nextElement();
      try {
        setProgress(monitor, currentIndex++, instanceCount);

        if (oIFCObj instanceof IFCPRODUCT) {
          exportCoordinateSystemRelation((IFCPRODUCT)oIFCObj);

        } else if (oIFCObj instanceof IFCRELCONNECTS) {
          if(oIFCObj instanceof IFCRELCONTAINEDINSPATIALSTRUCTURE) {
            exportIfcRelContainedInSpatialStructure((IFCRELCONTAINEDINSPATIALSTRUCTURE)oIFCObj);
          } else if(oIFCObj instanceof IFCRELVOIDSELEMENT) {
            exportIfcRelVoidsElement((IFCRELVOIDSELEMENT)oIFCObj);
          } else if(oIFCObj instanceof IFCRELFILLSELEMENT) {
            exportIfcRelFillsElement((IFCRELFILLSELEMENT)oIFCObj);
          } else if(oIFCObj instanceof IFCRELSPACEBOUNDARY) {
            exportIfcRelSpaceBoundary((IFCRELSPACEBOUNDARY)oIFCObj);
          } else if(oIFCObj instanceof IFCRELCONNECTSPATHELEMENTS) {
            // This one should always be tried first
            exportIfcRelConnectsPathElements((IFCRELCONNECTSPATHELEMENTS)oIFCObj);
          }
          else if(oIFCObj instanceof IFCRELCONNECTSPORTTOELEMENT) {
            exportIfcRelConnectsPortToElement((IFCRELCONNECTSPORTTOELEMENT)oIFCObj);
          } else if(oIFCObj instanceof IFCRELCOVERSBLDGELEMENTS) {
            exportRelCoversBldgElements((IFCRELCOVERSBLDGELEMENTS)oIFCObj);
          } else if (oIFCObj instanceof IFCRELCONNECTSELEMENTS) {
            exportIfcRelConnectsElements((IFCRELCONNECTSELEMENTS)oIFCObj);
          } else if (oIFCObj instanceof IFCRELSERVICESBUILDINGS) {
            exportIfcRelServicesBuildings((IFCRELSERVICESBUILDINGS)oIFCObj);
          }
        } else if (oIFCObj instanceof IFCRELASSOCIATES) {
          if(oIFCObj instanceof IFCRELASSOCIATESMATERIAL) {
            exportIfcRelAssociatesMaterial((IFCRELASSOCIATESMATERIAL)oIFCObj);
          } else if(oIFCObj instanceof IFCRELASSOCIATESCLASSIFICATION) {
            exportIfcRelAssociatesClassification((IFCRELASSOCIATESCLASSIFICATION)oIFCObj);
          }
        } else if (oIFCObj instanceof IFCRELDECOMPOSES) {
          if(oIFCObj instanceof IFCRELAGGREGATES) {
            exportIfcRelAggregates((IFCRELAGGREGATES)oIFCObj);
          }
        } else if (oIFCObj instanceof IFCRELOCCUPIESSPACES) {
          exportIfcRelOccupiesSpaces((IFCRELOCCUPIESSPACES)oIFCObj);

        } else if (oIFCObj instanceof IFCSYSTEM) {
          buildingServicesUtils
            .exportSystemRelations((IFCSYSTEM)oIFCObj);
        } else if (oIFCObj.getClass() == IFCZONE.class || oIFCObj.getClass() == IFCGROUP.class ) {
          exportIfcRelAssingsToGroup((IFCGROUP)oIFCObj);
        } else if (oIFCObj instanceof IFCCLASSIFICATION) {
          exportIfcClassification((IFCCLASSIFICATION)oIFCObj);
        }

      } catch (Exception e) {
        // Failures on rooted instances are logged by GUID and skipped. Any other failure is
        // rethrown and aborts the whole export.
        if(oIFCObj instanceof IFCROOT)
        {
          e.printStackTrace();
          LOG.error("Problem converting relation with guid "+
            ((IFCROOT)oIFCObj).getGlobalId().getStringValue());
        }
        else
        {
          throw e;
        }

      }
    }

    // Runs after the relation pass and before geometry is created.
    removeVirtualElements();
    
    // Import geometries in a separate pass. Products that use a mapped
    // representation are collected to a list and processed after the other geometries.
    currentIndex = 0;
    monitor.moveToNextTask();
    // Declared outside the try so the catch can report which instance was being processed when it
    // failed.
    Object oIFCObj = null;

    ArrayList productsToBeMapped = new ArrayList();
    
    // One try covers both geometry loops. The first exception on an IFCROOT ends all remaining
    // geometry import, including the deferred loop below, and only then is it logged.
    try
    {
      enu = hIdsToInstances.elements();
      while (enu.hasMoreElements()) {
        setProgress(monitor, currentIndex++, instanceCount);
  
        oIFCObj = enu.nextElement();
  
        // Annotations are skipped here, as they are in the first pass, so they never get geometry.
        if (oIFCObj instanceof IFCPRODUCT && !(oIFCObj instanceof IFCANNOTATION)) {
          IFCPRODUCT product = (IFCPRODUCT)oIFCObj;
          
          // Products with openings, windows and doors are imported afterwards.
          if(hasOpenings(product) || product instanceof IFCWINDOW ||
            product instanceof IFCDOOR)
          {
            // Deferred to the second loop below, so that hosts with openings, and windows and
            // doors, are built after all other elements.
            continue;
          }
          
          // Products with a mapped representation are collected and imported together after the
          // directly represented ones in this loop.
          if (hasMappedReprensentation(product))
          {
            productsToBeMapped.add(product);
          }
          else
          {
            importIfcProductGeometry(product);
          }
        }
        else if(oIFCObj instanceof IFCRELDEFINESBYTYPE) {
          IFCRELDEFINESBYTYPE ifcreldefinesbytype = (IFCRELDEFINESBYTYPE)oIFCObj;
          // Type relations are imported in the same pass as product geometry.
          importTypeFromType(ifcreldefinesbytype);
        }
      }
      
      importIfcProductsToBeMapped(productsToBeMapped);
      
      currentIndex = 0;
      // Import geometries of products with openings, windows and doors after
      // the other elements
      monitor.moveToNextTask();
      
      enu = hIdsToInstances.elements();
      while (enu.hasMoreElements()) {
        setProgress(monitor, currentIndex++, instanceCount);
  
        oIFCObj = enu.nextElement();
  
        if (oIFCObj instanceof IFCPRODUCT && !(oIFCObj instanceof IFCANNOTATION)) {
          IFCPRODUCT product = (IFCPRODUCT)oIFCObj;

          // This is the exact complement of the skip condition in the first loop, so each product
          // is handled in exactly one of the two loops.
          if(hasOpenings(product) || product instanceof IFCWINDOW ||
              product instanceof IFCDOOR)
          {
            if (hasMappedReprensentation(product))
            {
              productsToBeMapped.add(product);
            }
            else
            {
              importIfcProductGeometry(product);
            }
          }
        }
      }
      
      importIfcProductsToBeMapped(productsToBeMapped);
    }
    catch (Exception e) {      
      if(oIFCObj instanceof IFCROOT)
        {
          e.printStackTrace();
          // Class.toString() gives "class com.renlerex.sae.step.ifc2x.IFCWALL". Cutting after the
          // last '.' logs just "IFCWALL".
          String name = oIFCObj.getClass().toString();
          name = name.substring(name.lastIndexOf('.') + 1);
          LOG.error("Problem creating geometry of " + name + ", "
           + ((IFCROOT)oIFCObj).getGlobalId().getStringValue());
        }
        else
        {
          throw e;
        }
    }
    
    // Import property sets in a separate pass after all objects have been processed
    clearIFCPsets();

    currentIndex = 0;
    monitor.moveToNextTask();
    enu = hIdsToInstances.elements();
    while (enu.hasMoreElements()) {
      oIFCObj = enu.nextElement();
      try {
        setProgress(monitor, currentIndex++, instanceCount);

        // Property sets are read only after objects, relations and geometry exist, so the entities
        // they refer to are already in the model.
        if (oIFCObj instanceof IFCRELDEFINES) {
          if(oIFCObj instanceof IFCRELDEFINESBYPROPERTIES)
          {
            // Both calls receive the same relation, with the property set utilities first.
            propertySetUtils.export((IFCRELDEFINESBYPROPERTIES)oIFCObj);            
            exportIfcRelDefinesByProperties((IFCRELDEFINESBYPROPERTIES)oIFCObj);
          }
        }
        else if(oIFCObj instanceof IFCRELASSOCIATESMATERIAL) {
          exportMaterialFromIfcRelAssociatesMaterial(
                  (IFCRELASSOCIATESMATERIAL)oIFCObj);
        } else if(oIFCObj instanceof IFCRELASSOCIATESCLASSIFICATION) {
          IFCRELASSOCIATESCLASSIFICATION associatesClassification = 
                  (IFCRELASSOCIATESCLASSIFICATION)oIFCObj;
          exportIfcRelAssociatesClassification(associatesClassification);
        } else if(oIFCObj instanceof IFCTYPEOBJECT) {
          propertySetUtils.export((IFCTYPEOBJECT)oIFCObj);
        } else if(oIFCObj instanceof IFCWINDOW) {
          propertySetUtils.exportOverallDimensions((IFCWINDOW)oIFCObj);
        } else if(oIFCObj instanceof IFCDOOR) {
          propertySetUtils.exportOverallDimensions((IFCDOOR)oIFCObj);
        } else if(oIFCObj instanceof IFCREINFORCINGBAR) {
          propertySetUtils.exportReinforcingBar((IFCREINFORCINGBAR)oIFCObj);
        } else if(oIFCObj instanceof IFCREINFORCINGMESH) {
          propertySetUtils.exportReinforcingMesh((IFCREINFORCINGMESH)oIFCObj);
        } else if(oIFCObj instanceof IFCTENDON) {
          propertySetUtils.exportTendon((IFCTENDON)oIFCObj);
        }
      } 
      catch (Exception e) {
        if(oIFCObj instanceof IFCROOT)
        {
          e.printStackTrace();
          LOG.error("Problem converting relation defined with guid "+
            ((IFCROOT)oIFCObj).getGlobalId().getStringValue());
        }
        else
        {
          throw e;
        }
      }
    }
    
    // This merge runs only after the whole pass, once both type and instance property sets have
    // been collected.
    propertySetUtils.mergeTypeAndInstancePropertySets(getModel());

    // Merge IFC classification information to individual property values
    getModel().mergeIfcClassifications();
    
    // Add the property sets that need to be cached
    getModel().addCachedPropertySets(propertySetUtils.getCachedPropertySets());

    // Cleanup of products that ended up with no geometry. The list is read only after all passes
    // and holds IFCPRODUCT instances, as the cast below requires.
    int productsWithoutGeometrySize = productsWithoutGeometry.size();

    HashSet decomposedBy = new HashSet();
    for (int i = 0; i < productsWithoutGeometrySize; i++) {
      IFCPRODUCT product = (IFCPRODUCT)productsWithoutGeometry.get(i);
      String id = product.getGlobalId().getStringValue();
      // Products that were never imported have no entity under their GUID and are left alone.
      SEntity sEntity = (SEntity)sModel.getImportedObjects().get(id);
      if (sEntity != null) {
        boolean delete = true;

        // Only the first filled opening is checked. The door or window is kept when that opening
        // has geometry, and deleted when it has none. With no related opening it stays a deletion
        // candidate.
        if (sEntity instanceof SDoor || sEntity instanceof SWindow) {
          // Doors and windows are kept without own geometry if the filled opening has geometry
          Iterator openings = sEntity.getRelated(SFills.class, true).iterator();
          if (openings.hasNext()) {
            SOpening opening = (SOpening)openings.next();
            delete = (opening.getGeometry() == null);
          }
        }

        if (delete) {
          // Remove entities without geometry if they do not have children
          decomposedBy.clear();
          // The set is shared across iterations, so it is cleared before each call. Any
          // decomposition found keeps the entity as a parent.
          sEntity.getRelated(SDecomposes.class, true, Entity.class,
            1, decomposedBy);
          delete = decomposedBy.isEmpty();
        }

        if (delete) {
          // Only elements and spaces are removed from the model
          if (sEntity instanceof SElement || sEntity instanceof SSpace) {
            LOG.warn("Warning: Importing of following IFCPRODUCT failed: "
              + product.getClass() + " GUID: " + id);
            sModel.deleteImportedEntity(sEntity, true);
          }
        } else {
          // Entities that are kept have their geometry explicitly set to null.
          sEntity.setGeometry(null);
        }
      }
    }
    productsWithoutGeometry.clear();
    
    // Released at the end, since the map is needed only during the conversion.
    representationsMap.clear();
    representationsMap = null;
    
    clearData();
    monitor.close();

    // Elapsed wall-clock time in milliseconds, covering the whole export including the monitor
    // setup.
    time = System.currentTimeMillis() - time;
    LOG.info("IFC model (" + this.getModel().getName() + ") converted in: " + time + "ms.");
  }
}
