/*
 * Converts IFC4 building-services data into the S model. Distribution elements get an S class from
 * a fixed class table and are handed to the shared Ifc4Interface for export. Systems get their
 * grouping, aggregation and served-building relations rebuilt. Both methods read and write through
 * the same interface and its model, so systems and buildings must already be there, keyed by IFC
 * GlobalId, before importSystemRelations runs. Class choice prefers the element's type object,
 * narrowed to the occurrence class it names, then falls back to the element's own IFC class;
 * elements with no table entry are reported on standard error and skipped.
 */
package com.renlerex.sae.step.ifc4import;

import com.renlerex.sae.redox.Groups;
import com.renlerex.sae.renlerex.SContains;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SBuilding;
import com.renlerex.sae.renlerex.construction.SObject;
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
import com.renlerex.sae.step.ifc4.IFCAIRTERMINAL;
import com.renlerex.sae.step.ifc4.IFCAIRTERMINALBOX;
import com.renlerex.sae.step.ifc4.IFCAIRTOAIRHEATRECOVERY;
import com.renlerex.sae.step.ifc4.IFCBOILER;
import com.renlerex.sae.step.ifc4.IFCBUILDING;
import com.renlerex.sae.step.ifc4.IFCCABLECARRIERFITTING;
import com.renlerex.sae.step.ifc4.IFCCABLECARRIERSEGMENT;
import com.renlerex.sae.step.ifc4.IFCCABLESEGMENT;
import com.renlerex.sae.step.ifc4.IFCCHILLER;
import com.renlerex.sae.step.ifc4.IFCCOIL;
import com.renlerex.sae.step.ifc4.IFCCOMPRESSOR;
import com.renlerex.sae.step.ifc4.IFCCONDENSER;
import com.renlerex.sae.step.ifc4.IFCCOOLEDBEAM;
import com.renlerex.sae.step.ifc4.IFCCOOLINGTOWER;
import com.renlerex.sae.step.ifc4.IFCDAMPER;
import com.renlerex.sae.step.ifc4.IFCDISTRIBUTIONCHAMBERELEMENT;
import com.renlerex.sae.step.ifc4.IFCDISTRIBUTIONCONTROLELEMENT;
import com.renlerex.sae.step.ifc4.IFCDISTRIBUTIONELEMENT;
import com.renlerex.sae.step.ifc4.IFCDISTRIBUTIONELEMENTTYPE;
import com.renlerex.sae.step.ifc4.IFCDISTRIBUTIONFLOWELEMENT;
import com.renlerex.sae.step.ifc4.IFCDUCTFITTING;
import com.renlerex.sae.step.ifc4.IFCDUCTSEGMENT;
import com.renlerex.sae.step.ifc4.IFCDUCTSILENCER;
import com.renlerex.sae.step.ifc4.IFCELECTRICAPPLIANCE;
import com.renlerex.sae.step.ifc4.IFCELECTRICDISTRIBUTIONBOARD;
import com.renlerex.sae.step.ifc4.IFCELECTRICFLOWSTORAGEDEVICE;
import com.renlerex.sae.step.ifc4.IFCELECTRICGENERATOR;
import com.renlerex.sae.step.ifc4.IFCELECTRICMOTOR;
import com.renlerex.sae.step.ifc4.IFCELECTRICTIMECONTROL;
import com.renlerex.sae.step.ifc4.IFCENERGYCONVERSIONDEVICE;
import com.renlerex.sae.step.ifc4.IFCEVAPORATIVECOOLER;
import com.renlerex.sae.step.ifc4.IFCEVAPORATOR;
import com.renlerex.sae.step.ifc4.IFCFAN;
import com.renlerex.sae.step.ifc4.IFCFILTER;
import com.renlerex.sae.step.ifc4.IFCFIRESUPPRESSIONTERMINAL;
import com.renlerex.sae.step.ifc4.IFCFLOWCONTROLLER;
import com.renlerex.sae.step.ifc4.IFCFLOWFITTING;
import com.renlerex.sae.step.ifc4.IFCFLOWMETER;
import com.renlerex.sae.step.ifc4.IFCFLOWMOVINGDEVICE;
import com.renlerex.sae.step.ifc4.IFCFLOWSEGMENT;
import com.renlerex.sae.step.ifc4.IFCFLOWSTORAGEDEVICE;
import com.renlerex.sae.step.ifc4.IFCFLOWTERMINAL;
import com.renlerex.sae.step.ifc4.IFCFLOWTREATMENTDEVICE;
import com.renlerex.sae.step.ifc4.IFCHEATEXCHANGER;
import com.renlerex.sae.step.ifc4.IFCHUMIDIFIER;
import com.renlerex.sae.step.ifc4.IFCJUNCTIONBOX;
import com.renlerex.sae.step.ifc4.IFCLAMP;
import com.renlerex.sae.step.ifc4.IFCLIGHTFIXTURE;
import com.renlerex.sae.step.ifc4.IFCMOTORCONNECTION;
import com.renlerex.sae.step.ifc4.IFCOUTLET;
import com.renlerex.sae.step.ifc4.IFCPIPEFITTING;
import com.renlerex.sae.step.ifc4.IFCPIPESEGMENT;
import com.renlerex.sae.step.ifc4.IFCPROTECTIVEDEVICE;
import com.renlerex.sae.step.ifc4.IFCPUMP;
import com.renlerex.sae.step.ifc4.IFCRELAGGREGATES;
import com.renlerex.sae.step.ifc4.IFCRELASSIGNSTOGROUP;
import com.renlerex.sae.step.ifc4.IFCRELDEFINES;
import com.renlerex.sae.step.ifc4.IFCRELDEFINESBYTYPE;
import com.renlerex.sae.step.ifc4.IFCRELSERVICESBUILDINGS;
import com.renlerex.sae.step.ifc4.IFCSANITARYTERMINAL;
import com.renlerex.sae.step.ifc4.IFCSENSOR;
import com.renlerex.sae.step.ifc4.IFCSOLARDEVICE;
import com.renlerex.sae.step.ifc4.IFCSPACEHEATER;
import com.renlerex.sae.step.ifc4.IFCSPATIALELEMENT;
import com.renlerex.sae.step.ifc4.IFCSTACKTERMINAL;
import com.renlerex.sae.step.ifc4.IFCSWITCHINGDEVICE;
import com.renlerex.sae.step.ifc4.IFCSYSTEM;
import com.renlerex.sae.step.ifc4.IFCTANK;
import com.renlerex.sae.step.ifc4.IFCTRANSFORMER;
import com.renlerex.sae.step.ifc4.IFCTUBEBUNDLE;
import com.renlerex.sae.step.ifc4.IFCTYPEOBJECT;
import com.renlerex.sae.step.ifc4.IFCUNITARYEQUIPMENT;
import com.renlerex.sae.step.ifc4.IFCVALVE;
import com.renlerex.sae.step.ifc4.IFCWASTETERMINAL;

import java.util.HashMap;

/**
 * Package-private helper whose lookup table is filled only in the constructor; each instance is
 * bound to one Ifc4Interface for its whole life.
 */
class Ifc4BuildingServicesUtils
{
    /**
     * Shared importer state: supplies the model for GUID lookups and performs the grouping and
     * object export that this class only directs.
     */
    private final Ifc4Interface ifc4;
    /**
     * Raw map from an IFC4 entity class to the S class its occurrences become. Lookups use exact
     * class identity, so a subclass with no entry of its own finds nothing here and does not
     * inherit its parent's entry.
     */
    private final HashMap classMap = new HashMap<>();

    Ifc4BuildingServicesUtils(Ifc4Interface ifc4)
    {

        this.ifc4 = ifc4;

        // Entries run from the generic bases down through each flow-element family (controllers,
        // fittings, segments, terminals, moving devices, conversion devices, storage, treatment).
        // The order of puts has no effect because every key is distinct.
        classMap.put(IFCDISTRIBUTIONELEMENT.class, SDistributionElement.class);
        // The control-element branch has no dedicated S class and reuses the distribution-element
        // target, so controls become generic distribution elements.
        classMap.put(IFCDISTRIBUTIONCONTROLELEMENT.class, SDistributionElement.class);
        classMap.put(IFCDISTRIBUTIONFLOWELEMENT.class, SDistributionFlowElement.class);
        classMap.put(IFCFLOWCONTROLLER.class, SFlowController.class);
        classMap.put(IFCAIRTERMINALBOX.class, SAirTerminalBox.class);
        classMap.put(IFCDAMPER.class, SDamper.class);
        classMap.put(IFCELECTRICTIMECONTROL.class, SElectricTimeControl.class);
        classMap.put(IFCELECTRICDISTRIBUTIONBOARD.class, SElectricDistributionPoint.class);
        classMap.put(IFCFLOWMETER.class, SFlowMeter.class);
        classMap.put(IFCPROTECTIVEDEVICE.class, SProtectiveDevice.class);
        classMap.put(IFCSWITCHINGDEVICE.class, SSwitchingDevice.class);
        classMap.put(IFCVALVE.class, SValve.class);
        classMap.put(IFCFLOWFITTING.class, SFlowFitting.class);
        classMap.put(IFCCABLECARRIERFITTING.class, SCableCarrierFitting.class);
        classMap.put(IFCDUCTFITTING.class, SDuctFitting.class);
        classMap.put(IFCJUNCTIONBOX.class, SJunctionBox.class);
        classMap.put(IFCPIPEFITTING.class, SPipeFitting.class);
        classMap.put(IFCFLOWSEGMENT.class, SFlowSegment.class);
        classMap.put(IFCCABLESEGMENT.class, SCable.class);
        classMap.put(IFCCABLECARRIERSEGMENT.class, SCableCarrier.class);
        classMap.put(IFCDUCTSEGMENT.class, SDuct.class);
        classMap.put(IFCPIPESEGMENT.class, SPipe.class);
        classMap.put(IFCFLOWTERMINAL.class, SFlowTerminal.class);
        classMap.put(IFCAIRTERMINAL.class, SAirTerminal.class);
        classMap.put(IFCELECTRICAPPLIANCE.class, SElectricAppliance.class);
        classMap.put(IFCFIRESUPPRESSIONTERMINAL.class, SFireSuppressionTerminal.class);
        classMap.put(IFCLAMP.class, SLamp.class);
        classMap.put(IFCLIGHTFIXTURE.class, SLightFixture.class);
        classMap.put(IFCOUTLET.class, SOutlet.class);
        classMap.put(IFCSANITARYTERMINAL.class, SSanitaryTerminal.class);
        classMap.put(IFCSTACKTERMINAL.class, SStackTerminal.class);
        classMap.put(IFCWASTETERMINAL.class, SWasteTerminal.class);
        classMap.put(IFCFLOWMOVINGDEVICE.class, SFlowMovingDevice.class);
        classMap.put(IFCCOMPRESSOR.class, SCompressor.class);
        classMap.put(IFCFAN.class, SFan.class);
        classMap.put(IFCPUMP.class, SPump.class);
        classMap.put(IFCENERGYCONVERSIONDEVICE.class, SEnergyConversionDevice.class);
        classMap.put(IFCAIRTOAIRHEATRECOVERY.class, SAirToAirHeatRecovery.class);
        classMap.put(IFCBOILER.class, SBoiler.class);
        classMap.put(IFCCHILLER.class, SChiller.class);
        classMap.put(IFCCOIL.class, SCoil.class);
        classMap.put(IFCCONDENSER.class, SCondenser.class);
        classMap.put(IFCCOOLEDBEAM.class, SCooledBeam.class);
        classMap.put(IFCCOOLINGTOWER.class, SCoolingTower.class);
        classMap.put(IFCELECTRICGENERATOR.class, SElectricGenerator.class);
        classMap.put(IFCELECTRICMOTOR.class, SElectricMotor.class);
        classMap.put(IFCEVAPORATIVECOOLER.class, SEvaporativeCooler.class);
        classMap.put(IFCEVAPORATOR.class, SEvaporator.class);
        classMap.put(IFCHEATEXCHANGER.class, SHeatExchanger.class);
        classMap.put(IFCHUMIDIFIER.class, SHumidifier.class);
        classMap.put(IFCMOTORCONNECTION.class, SMotorConnection.class);
        classMap.put(IFCSPACEHEATER.class, SSpaceHeater.class);
        classMap.put(IFCTRANSFORMER.class, STransformer.class);
        classMap.put(IFCTUBEBUNDLE.class, STubeBundle.class);
        classMap.put(IFCUNITARYEQUIPMENT.class, SUnitaryEquipment.class);
        classMap.put(IFCFLOWSTORAGEDEVICE.class, SFlowStorageDevice.class);
        classMap.put(IFCELECTRICFLOWSTORAGEDEVICE.class, SElectricFlowStorageDevice.class);
        classMap.put(IFCTANK.class, STank.class);
        classMap.put(IFCFLOWTREATMENTDEVICE.class, SFlowTreatmentDevice.class);
        classMap.put(IFCDUCTSILENCER.class, SDuctSilencer.class);
        classMap.put(IFCFILTER.class, SFilter.class);
        classMap.put(IFCDISTRIBUTIONCHAMBERELEMENT.class, SDistributionChamberElement.class);
        // Sensors and solar devices have no dedicated class either and become plain SObject
        // instances, so they are still exported rather than reported as unsupported.
        classMap.put(IFCSENSOR.class, SObject.class);
        classMap.put(IFCSOLARDEVICE.class, SObject.class);
    }

    /**
     * Rebuilds the relations of one IFC system on its already imported SSystem: group assignments,
     * aggregations read from both sides, and the buildings the system serves.
     */
    void importSystemRelations(IFCSYSTEM ifcSystem)
    {
        // The GlobalId string is the key under which the system was imported; the cast assumes
        // that entry is an SSystem and throws ClassCastException otherwise.
        String id = ifcSystem.getGlobalId().getStringValue();
        SSystem system = (SSystem) ifc4.getModel().getImportedObjects().get(id);

        // Each IsGroupedBy assignment pulls its related objects into this system; an assignment
        // with an empty related list adds nothing.
        for (IFCRELASSIGNSTOGROUP isGroupedBy : ifcSystem.getIsGroupedBy()) {
            ifc4.groupObjects(system, isGroupedBy, isGroupedBy.getRelatedObjects());
        }
        // A Decomposes aggregate is read from either side by comparing its relating object's
        // GlobalId with this system's own id.
        for(IFCRELAGGREGATES decomposes : ifcSystem.getDecomposes()){
            String groupId = decomposes.getRelatingObject().getGlobalId().getStringValue();
            // Here the system itself is the whole, so its parts are grouped into it the same way
            // as assigned objects.
            if(id.equals(groupId)) {
                ifc4.groupObjects(system, decomposes, decomposes.getRelatedObjects());
            } else {
                // Otherwise the system is a part of another entity, which is looked up in the
                // model by GUID and made to group the system, reversing the direction used in the
                // branch above.
                SEntity group = ifc4.getModel().getEntityWithGuid(groupId, SEntity.class);
                group.relate(Groups.class, system, true);
            }
        }
        // Served buildings come from the services-buildings relations; several relations and
        // several buildings per relation are all processed in turn.
        for (IFCRELSERVICESBUILDINGS serviceBuilding : ifcSystem.getServicesBuildings()) {
            for(IFCSPATIALELEMENT relatedBuilding : serviceBuilding.getRelatedBuildings()) {
                // Only IFCBUILDING instances count; other spatial element kinds in the related
                // list are skipped without a message.
                if(relatedBuilding instanceof IFCBUILDING) {
                    IFCBUILDING ifcBuilding = (IFCBUILDING) relatedBuilding;
                    String uid = ifcBuilding.getGlobalId().getStringValue();
                    // The building must already be in the model under its GlobalId; it is then
                    // related to the system as containing it.
                    SBuilding building = (SBuilding) ifc4.getModel().getEntityWithGuid(uid, SBuilding.class);
                    building.relate(SContains.class, system, true);
                }
            }

        }
    }

    /**
     * Chooses the S class for one distribution element and passes the element to the shared
     * interface for export, or logs it when no class fits.
     */
    void importDistributionElement(IFCDISTRIBUTIONELEMENT oDistElement)
    {
        Class smcClass = null;
        // Every IsTypedBy relation is examined and each qualifying one assigns smcClass, so the
        // last of them decides what the type object contributes.
        for (IFCRELDEFINES defines : oDistElement.getIsTypedBy()) {
            // Only by-type definitions carry a relating type object; other IFCRELDEFINES kinds are
            // ignored.
            if (defines instanceof IFCRELDEFINESBYTYPE) {
                IFCRELDEFINESBYTYPE reldefinesbytype = (IFCRELDEFINESBYTYPE) defines;
                IFCTYPEOBJECT relatingType = reldefinesbytype.getRelatingType();
                // Type objects outside the distribution-element type branch are skipped and leave
                // smcClass as it was.
                if (relatingType instanceof IFCDISTRIBUTIONELEMENTTYPE) {
                    // The type object's class is turned into its occurrence class, and that class's
                    // entry is used when it is the element's own class or a subclass of it.
                    smcClass = (Class) classMap.get(occurrenceClassOf(relatingType, oDistElement.getClass()));
                }
            }
        }
        // No mapping found through the type object: fall back to the element's own IFC class
        if (smcClass == null) {
            // Exact class identity is used again; for example, an element whose runtime class is
            // IFCPUMP and has no usable type object still finds SPump directly.
            Class ifcClass = oDistElement.getClass();
            smcClass = (Class) classMap.get(ifcClass);
        }

        // The chosen S class goes to the shared interface together with the IFC element; no S
        // object is built in this class itself.
        if(smcClass != null) {
            ifc4.exportObject(oDistElement, smcClass);
        } else {
            // Unsupported elements are only logged with class name and GlobalId, so the import
            // carries on and this method exports nothing for them.
            String uid = oDistElement.getGlobalId().getStringValue();
            Class ifcClass = oDistElement.getClass();
            System.err.println(ifcClass.getName() + ":" + uid + " currently not supported.");
        }
    }

    /**
     * Derives the occurrence class that a type object stands for from its fully qualified class
     * name. It accepts that class only when it is the element's own class or a subclass of it.
     * Every failure returns null, and looking up null in the table finds no entry, so the caller
     * treats it as no mapping.
     */
    private Class occurrenceClassOf(IFCTYPEOBJECT type, Class elementClass)
    {
        String name = type.getClass().getName();
        // Names not ending in TYPE cannot be turned into an occurrence class name.
        if (!name.endsWith("TYPE")) {
            return null;
        }
        try {
            // Dropping the four characters of the TYPE suffix keeps the package: a type class
            // named com.renlerex.sae.step.ifc4.IFCPUMPTYPE yields
            // com.renlerex.sae.step.ifc4.IFCPUMP, and IFCDISTRIBUTIONELEMENTTYPE likewise yields
            // IFCDISTRIBUTIONELEMENT.
            Class occurrence = Class.forName(name.substring(0, name.length() - 4));
            // The subclass check keeps a type from replacing the element's class with an unrelated
            // one. For an element of class IFCFLOWMOVINGDEVICE with a pump type, IFCPUMP is used
            // only if it extends IFCFLOWMOVINGDEVICE. A type naming a class above the element's
            // own, such as the generic distribution element for an IFCPUMP element, fails the
            // check, and the caller then falls back to the element's class.
            return elementClass.isAssignableFrom(occurrence) ? occurrence : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
