/*
 * Turns IFC2x building-services data into model objects: distribution elements are imported as a
 * model class picked from a lookup table, and systems are linked to their member objects, their
 * parent groups and the buildings they serve. The table is filled once in the constructor and is
 * only read afterwards, by exportDistributionElement. exportDistributionElement first uses the
 * element's type object, then falls back to the element's own IFC class, and only logs elements
 * that match neither. exportSystemRelations does not create the system; it fetches it by GlobalId
 * from the model's imported objects, so the system must already have been imported under that id.
 */
package com.renlerex.sae.step;

import com.renlerex.sae.redox.Groups;
import com.renlerex.sae.renlerex.SContains;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SBuilding;
import com.renlerex.sae.renlerex.construction.buildingservices.SAirTerminal;
import com.renlerex.sae.renlerex.construction.buildingservices.SAirTerminalBox;
import com.renlerex.sae.renlerex.construction.buildingservices.SAirToAirHeatRecovery;
import com.renlerex.sae.renlerex.construction.buildingservices.SBoiler;
import com.renlerex.sae.renlerex.construction.buildingservices.SCable;
import com.renlerex.sae.renlerex.construction.buildingservices.SCableCarrier;
import com.renlerex.sae.renlerex.construction.buildingservices.SCableCarrierFitting;
import com.renlerex.sae.renlerex.construction.buildingservices.SChiller;
import com.renlerex.sae.renlerex.construction.buildingservices.SCoil;
import com.renlerex.sae.renlerex.construction.buildingservices.SCompressor;
import com.renlerex.sae.renlerex.construction.buildingservices.SCondenser;
import com.renlerex.sae.renlerex.construction.buildingservices.SCooledBeam;
import com.renlerex.sae.renlerex.construction.buildingservices.SCoolingTower;
import com.renlerex.sae.renlerex.construction.buildingservices.SDamper;
import com.renlerex.sae.renlerex.construction.buildingservices.SDistributionChamberElement;
import com.renlerex.sae.renlerex.construction.buildingservices.SDistributionElement;
import com.renlerex.sae.renlerex.construction.buildingservices.SDistributionFlowElement;
import com.renlerex.sae.renlerex.construction.buildingservices.SDuct;
import com.renlerex.sae.renlerex.construction.buildingservices.SDuctFitting;
import com.renlerex.sae.renlerex.construction.buildingservices.SDuctSilencer;
import com.renlerex.sae.renlerex.construction.buildingservices.SElectricAppliance;
import com.renlerex.sae.renlerex.construction.buildingservices.SElectricDistributionPoint;
import com.renlerex.sae.renlerex.construction.buildingservices.SElectricFlowStorageDevice;
import com.renlerex.sae.renlerex.construction.buildingservices.SElectricGenerator;
import com.renlerex.sae.renlerex.construction.buildingservices.SElectricHeater;
import com.renlerex.sae.renlerex.construction.buildingservices.SElectricMotor;
import com.renlerex.sae.renlerex.construction.buildingservices.SElectricTimeControl;
import com.renlerex.sae.renlerex.construction.buildingservices.SEnergyConversionDevice;
import com.renlerex.sae.renlerex.construction.buildingservices.SEvaporativeCooler;
import com.renlerex.sae.renlerex.construction.buildingservices.SEvaporator;
import com.renlerex.sae.renlerex.construction.buildingservices.SFan;
import com.renlerex.sae.renlerex.construction.buildingservices.SFilter;
import com.renlerex.sae.renlerex.construction.buildingservices.SFireSuppressionTerminal;
import com.renlerex.sae.renlerex.construction.buildingservices.SFlowController;
import com.renlerex.sae.renlerex.construction.buildingservices.SFlowFitting;
import com.renlerex.sae.renlerex.construction.buildingservices.SFlowMeter;
import com.renlerex.sae.renlerex.construction.buildingservices.SFlowMovingDevice;
import com.renlerex.sae.renlerex.construction.buildingservices.SFlowSegment;
import com.renlerex.sae.renlerex.construction.buildingservices.SFlowStorageDevice;
import com.renlerex.sae.renlerex.construction.buildingservices.SFlowTerminal;
import com.renlerex.sae.renlerex.construction.buildingservices.SFlowTreatmentDevice;
import com.renlerex.sae.renlerex.construction.buildingservices.SGasTerminal;
import com.renlerex.sae.renlerex.construction.buildingservices.SHeatExchanger;
import com.renlerex.sae.renlerex.construction.buildingservices.SHumidifier;
import com.renlerex.sae.renlerex.construction.buildingservices.SJunctionBox;
import com.renlerex.sae.renlerex.construction.buildingservices.SLamp;
import com.renlerex.sae.renlerex.construction.buildingservices.SLightFixture;
import com.renlerex.sae.renlerex.construction.buildingservices.SMotorConnection;
import com.renlerex.sae.renlerex.construction.buildingservices.SOutlet;
import com.renlerex.sae.renlerex.construction.buildingservices.SPipe;
import com.renlerex.sae.renlerex.construction.buildingservices.SPipeFitting;
import com.renlerex.sae.renlerex.construction.buildingservices.SProtectiveDevice;
import com.renlerex.sae.renlerex.construction.buildingservices.SPump;
import com.renlerex.sae.renlerex.construction.buildingservices.SSanitaryTerminal;
import com.renlerex.sae.renlerex.construction.buildingservices.SSpaceHeater;
import com.renlerex.sae.renlerex.construction.buildingservices.SStackTerminal;
import com.renlerex.sae.renlerex.construction.buildingservices.SSwitchingDevice;
import com.renlerex.sae.renlerex.construction.buildingservices.SSystem;
import com.renlerex.sae.renlerex.construction.buildingservices.STank;
import com.renlerex.sae.renlerex.construction.buildingservices.STransformer;
import com.renlerex.sae.renlerex.construction.buildingservices.STubeBundle;
import com.renlerex.sae.renlerex.construction.buildingservices.SUnitaryEquipment;
import com.renlerex.sae.renlerex.construction.buildingservices.SValve;
import com.renlerex.sae.renlerex.construction.buildingservices.SWasteTerminal;
import com.renlerex.sae.step.ifc2x.IFCAIRTERMINALBOXTYPE;
import com.renlerex.sae.step.ifc2x.IFCAIRTERMINALTYPE;
import com.renlerex.sae.step.ifc2x.IFCAIRTOAIRHEATRECOVERYTYPE;
import com.renlerex.sae.step.ifc2x.IFCBOILERTYPE;
import com.renlerex.sae.step.ifc2x.IFCBUILDING;
import com.renlerex.sae.step.ifc2x.IFCCABLECARRIERFITTINGTYPE;
import com.renlerex.sae.step.ifc2x.IFCCABLECARRIERSEGMENTTYPE;
import com.renlerex.sae.step.ifc2x.IFCCABLESEGMENTTYPE;
import com.renlerex.sae.step.ifc2x.IFCCHILLERTYPE;
import com.renlerex.sae.step.ifc2x.IFCCOILTYPE;
import com.renlerex.sae.step.ifc2x.IFCCOMPRESSORTYPE;
import com.renlerex.sae.step.ifc2x.IFCCONDENSERTYPE;
import com.renlerex.sae.step.ifc2x.IFCCOOLEDBEAMTYPE;
import com.renlerex.sae.step.ifc2x.IFCCOOLINGTOWERTYPE;
import com.renlerex.sae.step.ifc2x.IFCDAMPERTYPE;
import com.renlerex.sae.step.ifc2x.IFCDISTRIBUTIONCHAMBERELEMENT;
import com.renlerex.sae.step.ifc2x.IFCDISTRIBUTIONCONTROLELEMENT;
import com.renlerex.sae.step.ifc2x.IFCDISTRIBUTIONELEMENT;
import com.renlerex.sae.step.ifc2x.IFCDISTRIBUTIONELEMENTTYPE;
import com.renlerex.sae.step.ifc2x.IFCDISTRIBUTIONFLOWELEMENT;
import com.renlerex.sae.step.ifc2x.IFCDUCTFITTINGTYPE;
import com.renlerex.sae.step.ifc2x.IFCDUCTSEGMENTTYPE;
import com.renlerex.sae.step.ifc2x.IFCDUCTSILENCERTYPE;
import com.renlerex.sae.step.ifc2x.IFCELECTRICAPPLIANCETYPE;
import com.renlerex.sae.step.ifc2x.IFCELECTRICDISTRIBUTIONPOINT;
import com.renlerex.sae.step.ifc2x.IFCELECTRICFLOWSTORAGEDEVICETYPE;
import com.renlerex.sae.step.ifc2x.IFCELECTRICGENERATORTYPE;
import com.renlerex.sae.step.ifc2x.IFCELECTRICHEATERTYPE;
import com.renlerex.sae.step.ifc2x.IFCELECTRICMOTORTYPE;
import com.renlerex.sae.step.ifc2x.IFCELECTRICTIMECONTROLTYPE;
import com.renlerex.sae.step.ifc2x.IFCENERGYCONVERSIONDEVICE;
import com.renlerex.sae.step.ifc2x.IFCEVAPORATIVECOOLERTYPE;
import com.renlerex.sae.step.ifc2x.IFCEVAPORATORTYPE;
import com.renlerex.sae.step.ifc2x.IFCFANTYPE;
import com.renlerex.sae.step.ifc2x.IFCFILTERTYPE;
import com.renlerex.sae.step.ifc2x.IFCFIRESUPPRESSIONTERMINALTYPE;
import com.renlerex.sae.step.ifc2x.IFCFLOWCONTROLLER;
import com.renlerex.sae.step.ifc2x.IFCFLOWFITTING;
import com.renlerex.sae.step.ifc2x.IFCFLOWMETERTYPE;
import com.renlerex.sae.step.ifc2x.IFCFLOWMOVINGDEVICE;
import com.renlerex.sae.step.ifc2x.IFCFLOWSEGMENT;
import com.renlerex.sae.step.ifc2x.IFCFLOWSTORAGEDEVICE;
import com.renlerex.sae.step.ifc2x.IFCFLOWTERMINAL;
import com.renlerex.sae.step.ifc2x.IFCFLOWTREATMENTDEVICE;
import com.renlerex.sae.step.ifc2x.IFCGASTERMINALTYPE;
import com.renlerex.sae.step.ifc2x.IFCHEATEXCHANGERTYPE;
import com.renlerex.sae.step.ifc2x.IFCHUMIDIFIERTYPE;
import com.renlerex.sae.step.ifc2x.IFCJUNCTIONBOXTYPE;
import com.renlerex.sae.step.ifc2x.IFCLAMPTYPE;
import com.renlerex.sae.step.ifc2x.IFCLIGHTFIXTURETYPE;
import com.renlerex.sae.step.ifc2x.IFCMOTORCONNECTIONTYPE;
import com.renlerex.sae.step.ifc2x.IFCOUTLETTYPE;
import com.renlerex.sae.step.ifc2x.IFCPIPEFITTINGTYPE;
import com.renlerex.sae.step.ifc2x.IFCPIPESEGMENTTYPE;
import com.renlerex.sae.step.ifc2x.IFCPROTECTIVEDEVICETYPE;
import com.renlerex.sae.step.ifc2x.IFCPUMPTYPE;
import com.renlerex.sae.step.ifc2x.IFCRELASSIGNSTOGROUP;
import com.renlerex.sae.step.ifc2x.IFCRELDECOMPOSES;
import com.renlerex.sae.step.ifc2x.IFCRELDECOMPOSES_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCRELDEFINES;
import com.renlerex.sae.step.ifc2x.IFCRELDEFINESBYTYPE;
import com.renlerex.sae.step.ifc2x.IFCRELDEFINES_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCRELSERVICESBUILDINGS;
import com.renlerex.sae.step.ifc2x.IFCRELSERVICESBUILDINGS_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCSANITARYTERMINALTYPE;
import com.renlerex.sae.step.ifc2x.IFCSPACEHEATERTYPE;
import com.renlerex.sae.step.ifc2x.IFCSPATIALSTRUCTUREELEMENT;
import com.renlerex.sae.step.ifc2x.IFCSPATIALSTRUCTUREELEMENT_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCSTACKTERMINALTYPE;
import com.renlerex.sae.step.ifc2x.IFCSWITCHINGDEVICETYPE;
import com.renlerex.sae.step.ifc2x.IFCSYSTEM;
import com.renlerex.sae.step.ifc2x.IFCTANKTYPE;
import com.renlerex.sae.step.ifc2x.IFCTRANSFORMERTYPE;
import com.renlerex.sae.step.ifc2x.IFCTUBEBUNDLETYPE;
import com.renlerex.sae.step.ifc2x.IFCTYPEOBJECT;
import com.renlerex.sae.step.ifc2x.IFCUNITARYEQUIPMENTTYPE;
import com.renlerex.sae.step.ifc2x.IFCVALVETYPE;
import com.renlerex.sae.step.ifc2x.IFCWASTETERMINALTYPE;

import java.util.HashMap;
import java.util.Iterator;

class Ifc2xBuildingServicesUtils
{
    /**
     * Gives access to the model being filled and to the shared import helpers (importing,
     * grouping, naming); every method here works through it.
     */
    private final Ifc2xInterface ifc2x;
    
    /**
     * Raw map from an IFC class object to the model class to create. Keys are both occurrence
     * classes (such as IFCFLOWCONTROLLER) and type classes (such as IFCVALVETYPE). Lookups use the
     * exact runtime class from getClass(), so a subclass missing from the map finds nothing even
     * when its superclass is listed.
     */
    private final HashMap classMap = new HashMap();
    
    /**
     * Builds the class table; each IFC class appears once as a key, so no put replaces an earlier
     * one.
     */
    Ifc2xBuildingServicesUtils(Ifc2xInterface ifc2x)
    {
        this.ifc2x = ifc2x;
        
//       All building elements must return correct RenlerexObject here.
        classMap.put(IFCDISTRIBUTIONELEMENT.class, SDistributionElement.class);  
        // Control elements get the same general model class as plain distribution elements; no
        // more specific class exists for them here.
        classMap.put(IFCDISTRIBUTIONCONTROLELEMENT.class, SDistributionElement.class);
        classMap.put(IFCDISTRIBUTIONFLOWELEMENT.class, SDistributionFlowElement.class);  
        
        // Each block starts with an occurrence class, used when no type object matches, followed
        // by the type classes that refine it. For example, an IFCFLOWCONTROLLER defined by an
        // IFCVALVETYPE becomes SValve, but without a type it becomes SFlowController.
        classMap.put(IFCFLOWCONTROLLER.class, SFlowController.class);
        classMap.put(IFCAIRTERMINALBOXTYPE.class, SAirTerminalBox.class);
        classMap.put(IFCDAMPERTYPE.class, SDamper.class);
        classMap.put(IFCELECTRICDISTRIBUTIONPOINT.class, SElectricDistributionPoint.class);
        classMap.put(IFCELECTRICTIMECONTROLTYPE.class, SElectricTimeControl.class);
        classMap.put(IFCFLOWMETERTYPE.class, SFlowMeter.class);
        classMap.put(IFCPROTECTIVEDEVICETYPE.class, SProtectiveDevice.class);
        classMap.put(IFCSWITCHINGDEVICETYPE.class, SSwitchingDevice.class);
        classMap.put(IFCVALVETYPE.class, SValve.class);
        
        classMap.put(IFCFLOWFITTING.class, SFlowFitting.class);
        classMap.put(IFCCABLECARRIERFITTINGTYPE.class, SCableCarrierFitting.class);
        classMap.put(IFCDUCTFITTINGTYPE.class, SDuctFitting.class);
        classMap.put(IFCJUNCTIONBOXTYPE.class, SJunctionBox.class);
        classMap.put(IFCPIPEFITTINGTYPE.class, SPipeFitting.class);
        
        classMap.put(IFCFLOWSEGMENT.class, SFlowSegment.class);
        classMap.put(IFCCABLESEGMENTTYPE.class, SCable.class);
        classMap.put(IFCCABLECARRIERSEGMENTTYPE.class, SCableCarrier.class);
        classMap.put(IFCDUCTSEGMENTTYPE.class, SDuct.class);
        classMap.put(IFCPIPESEGMENTTYPE.class, SPipe.class);
        
        classMap.put(IFCFLOWTERMINAL.class, SFlowTerminal.class);
        classMap.put(IFCAIRTERMINALTYPE.class, SAirTerminal.class);
        classMap.put(IFCELECTRICAPPLIANCETYPE.class, SElectricAppliance.class);
        classMap.put(IFCELECTRICHEATERTYPE.class, SElectricHeater.class);
        classMap.put(IFCFIRESUPPRESSIONTERMINALTYPE.class, SFireSuppressionTerminal.class);
        classMap.put(IFCGASTERMINALTYPE.class, SGasTerminal.class);
        classMap.put(IFCLAMPTYPE.class, SLamp.class);
        classMap.put(IFCLIGHTFIXTURETYPE.class, SLightFixture.class);
        classMap.put(IFCOUTLETTYPE.class, SOutlet.class);
        classMap.put(IFCSANITARYTERMINALTYPE.class, SSanitaryTerminal.class);
        classMap.put(IFCSTACKTERMINALTYPE.class, SStackTerminal.class);
        classMap.put(IFCWASTETERMINALTYPE.class, SWasteTerminal.class);
        
        classMap.put(IFCFLOWMOVINGDEVICE.class, SFlowMovingDevice.class);
        classMap.put(IFCCOMPRESSORTYPE.class, SCompressor.class);
        classMap.put(IFCFANTYPE.class, SFan.class);
        classMap.put(IFCPUMPTYPE.class, SPump.class);
        
        classMap.put(IFCENERGYCONVERSIONDEVICE.class, SEnergyConversionDevice.class);
        classMap.put(IFCAIRTOAIRHEATRECOVERYTYPE.class, SAirToAirHeatRecovery.class);
        classMap.put(IFCBOILERTYPE.class, SBoiler.class);
        classMap.put(IFCCHILLERTYPE.class, SChiller.class);
        classMap.put(IFCCOILTYPE.class, SCoil.class);
        classMap.put(IFCCONDENSERTYPE.class, SCondenser.class);
        classMap.put(IFCCOOLEDBEAMTYPE.class, SCooledBeam.class);
        classMap.put(IFCCOOLINGTOWERTYPE.class, SCoolingTower.class);
        classMap.put(IFCELECTRICGENERATORTYPE.class, SElectricGenerator.class);
        classMap.put(IFCELECTRICMOTORTYPE.class, SElectricMotor.class);
        classMap.put(IFCEVAPORATIVECOOLERTYPE.class, SEvaporativeCooler.class);
        classMap.put(IFCEVAPORATORTYPE.class, SEvaporator.class);
        classMap.put(IFCHEATEXCHANGERTYPE.class, SHeatExchanger.class);
        classMap.put(IFCHUMIDIFIERTYPE.class, SHumidifier.class);
        classMap.put(IFCMOTORCONNECTIONTYPE.class, SMotorConnection.class);
        classMap.put(IFCSPACEHEATERTYPE.class, SSpaceHeater.class);
        classMap.put(IFCTRANSFORMERTYPE.class, STransformer.class);
        classMap.put(IFCTUBEBUNDLETYPE.class, STubeBundle.class);
        classMap.put(IFCUNITARYEQUIPMENTTYPE.class, SUnitaryEquipment.class);
        
        classMap.put(IFCFLOWSTORAGEDEVICE.class, SFlowStorageDevice.class);
        classMap.put(IFCELECTRICFLOWSTORAGEDEVICETYPE.class, SElectricFlowStorageDevice.class);
        classMap.put(IFCTANKTYPE.class, STank.class);
        
        classMap.put(IFCFLOWTREATMENTDEVICE.class, SFlowTreatmentDevice.class);
        classMap.put(IFCDUCTSILENCERTYPE.class, SDuctSilencer.class);
        classMap.put(IFCFILTERTYPE.class, SFilter.class);
        
        // This occurrence class has no type entries, so it always maps straight to
        // SDistributionChamberElement.
        classMap.put(IFCDISTRIBUTIONCHAMBERELEMENT.class, SDistributionChamberElement.class);
    }

    /**
     * Links an already imported system to its members, to the groups it belongs to and to the
     * buildings it serves. Each of the three relation sets may be null and is then skipped.
     */
    void exportSystemRelations(IFCSYSTEM ifcSystem)
    {
        // The GlobalId string is the key under which the system was imported; it is also compared
        // against decomposition relations below.
        String id = ifcSystem.getGlobalId().getStringValue();
        // The cast assumes the object stored under this id is an SSystem; any other class there
        // raises a ClassCastException.
        SSystem system = (SSystem) ifc2x.getModel().getImportedObjects().get(id);
        
        // The objects assigned by this relation become members of the system.
        IFCRELASSIGNSTOGROUP isGroupedBy = ifcSystem.getIsGroupedBy();
        if (isGroupedBy != null) { 
            ifc2x.groupObjects(system, isGroupedBy, isGroupedBy.getRelatedObjects());
        }        
        
        // The same decomposition list can hold relations in both directions, and the relating
        // object tells them apart.
        IFCRELDECOMPOSES_VECTOR decomposes = ifcSystem.getDecomposes();
        if (decomposes != null) {
            Iterator iter = decomposes.iterator();
            while (iter.hasNext()) {
                IFCRELDECOMPOSES decomposesRelation = (IFCRELDECOMPOSES) iter.next();
                String groupId = decomposesRelation.getRelatingObject().getGlobalId().getStringValue();
                
                // When the system is the relating (whole) object, the related objects are its
                // parts and are grouped under it, just like assigned members.
                if (id.equals(groupId)) {
                    ifc2x.groupObjects(system, decomposesRelation, decomposesRelation.getRelatedObjects());
                } else {
                    // Otherwise another group decomposes into this system, so that group, looked
                    // up by its GlobalId, gets a Groups relation to the system. The group must
                    // already exist in the model, because the result is used without a null check.
                    SEntity group = ifc2x.getModel().getEntityWithGuid(groupId, SEntity.class);
                    group.relate(Groups.class, system, true);
                }
            }
        }
        
        // Each services relation can list several spatial structure elements; they are checked one
        // by one.
        IFCRELSERVICESBUILDINGS_VECTOR servicesBuildings = ifcSystem.getServicesBuildings();
        if (servicesBuildings != null) {
            Iterator servicesIter = servicesBuildings.iterator();
            while (servicesIter.hasNext()) {
                IFCRELSERVICESBUILDINGS relationElement = (IFCRELSERVICESBUILDINGS) servicesIter.next();
                
                IFCSPATIALSTRUCTUREELEMENT_VECTOR relatedBuildings = relationElement.getRelatedBuildings();
                if (relatedBuildings != null) {
                    
                    Iterator buildingsIter = relatedBuildings.iterator();
                    while (buildingsIter.hasNext()) {
                        IFCSPATIALSTRUCTUREELEMENT structureElement = (IFCSPATIALSTRUCTUREELEMENT) buildingsIter.next();
                        // Only buildings are linked. Other spatial structure elements in the list,
                        // such as storeys or sites, are skipped without notice.
                        if (structureElement instanceof IFCBUILDING) {
                            IFCBUILDING ifcBuilding = (IFCBUILDING) structureElement;
                    
                            String uid = ifcBuilding.getGlobalId().getStringValue();
                            // The building is found by its GlobalId and must already be in the
                            // model, because relate is called on the result directly.
                            SBuilding building = (SBuilding) ifc2x.getModel().getEntityWithGuid(uid, SBuilding.class);
                    
                            // The building is recorded as containing the system, so a system
                            // serving two buildings is contained by both.
                            building.relate(SContains.class, system, true);
                        }
                    }
                }
            }
        }
        
    }
    
    /**
     * Picks a model class for one distribution element and imports it under its GlobalId, then
     * copies its name and tool id. Unmapped elements are reported on stderr and not imported, and
     * no exception is thrown.
     */
    void exportDistributionElement(IFCDISTRIBUTIONELEMENT element)
    {
        // Stays null until a table lookup succeeds, and that null is what drives the fallback
        // below.
        Class smcClass = null;
        
        // check if element is a specific one:
        IFCRELDEFINES_VECTOR isDefinedBy = element.getIsDefinedBy();
        // A type object, when present and mapped, wins over the element's own class because it is
        // more specific. For example, an IFCFLOWTERMINAL typed by an IFCLAMPTYPE becomes SLamp
        // instead of SFlowTerminal.
        if (isDefinedBy != null) {
            Iterator iter = isDefinedBy.iterator();
            // The loop stops at the first defining relation that yields a mapped class.
            // Property-based definitions and unmapped types leave smcClass null, so the search
            // moves on to the next relation.
            while (iter.hasNext() && smcClass == null) {
                IFCRELDEFINES defines = (IFCRELDEFINES) iter.next();
                if (defines instanceof IFCRELDEFINESBYTYPE) {
                    IFCRELDEFINESBYTYPE reldefinesbytype = (IFCRELDEFINESBYTYPE) defines;
                    IFCTYPEOBJECT relatingType = reldefinesbytype.getRelatingType();
                    // Type objects outside the distribution element type family are never looked
                    // up in the table.
                    if (relatingType instanceof IFCDISTRIBUTIONELEMENTTYPE) {
                        smcClass = (Class) classMap.get(relatingType.getClass());
                    }
                }
            }
        }
        
        // This fallback runs both when there are no type relations and when none of them matched.
        // It uses the element's exact runtime class.
        if (smcClass == null) {
            Class ifcClass = element.getClass();
            smcClass = (Class) classMap.get(ifcClass);
        }
        
        if (smcClass != null) {
            String uid = element.getGlobalId().getStringValue();
            
            // The object is created first, then labelled and given its tool id. All three calls
            // get the same GlobalId string, which ties the new object to both attribute updates.
            ifc2x.importIfcObject(uid, smcClass);
            ifc2x.setNameToLabel(element, uid);
            ifc2x.setBimToolId(element, uid);
        } else {
            String uid = element.getGlobalId().getStringValue();
            Class ifcClass = element.getClass();
            // The message names the IFC class and GlobalId, so an unsupported element can be
            // traced back to the source file. Adding an entry for that class to the table is what
            // makes it import.
            System.err.println(ifcClass.getName() + ":" + uid + " currently not supported.");
        }
        
    }
}
