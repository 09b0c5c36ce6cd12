/*
 * Defines a fixed set of building industry domains as singleton instances. Each holds a sorted
 * array of entity classes, resource keys for its localized name, short name, abbreviation and
 * icon, and a default material file path worked out at construction. The class arrays for the
 * service domains merge a general building-services set with domain-specific classes, and broader
 * domains merge narrower ones. A static block runs after every instance exists and fills a lookup
 * from lowercase localized name to class, the union of component classes given to ANY, and the two
 * arrays of all domains. Each instance's index follows declaration order and is its only
 * serialized state, so readResolve maps a deserialized copy back to the singleton at that
 * position, and instances also filter entities by the domain of their owning model.
 */
package com.renlerex.saf.plugins.modelhandling;

import com.renlerex.sae.geometry.Layer;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.redox.Model;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.UserInput;
import com.renlerex.sae.renlerex.construction.SBeam;
import com.renlerex.sae.renlerex.construction.SBuilding;
import com.renlerex.sae.renlerex.construction.SBuildingElementPart;
import com.renlerex.sae.renlerex.construction.SBuildingStorey;
import com.renlerex.sae.renlerex.construction.SCeiling;
import com.renlerex.sae.renlerex.construction.SColumn;
import com.renlerex.sae.renlerex.construction.SCovering;
import com.renlerex.sae.renlerex.construction.SCurtainWall;
import com.renlerex.sae.renlerex.construction.SDiscreteAccessory;
import com.renlerex.sae.renlerex.construction.SDoor;
import com.renlerex.sae.renlerex.construction.SFurniture;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SObject;
import com.renlerex.sae.renlerex.construction.SOpening;
import com.renlerex.sae.renlerex.construction.SProject;
import com.renlerex.sae.renlerex.construction.SRailing;
import com.renlerex.sae.renlerex.construction.SRamp;
import com.renlerex.sae.renlerex.construction.SRoof;
import com.renlerex.sae.renlerex.construction.SSite;
import com.renlerex.sae.renlerex.construction.SSlab;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.SStair;
import com.renlerex.sae.renlerex.construction.STransportElement;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.sae.renlerex.construction.SWindow;
import com.renlerex.sae.renlerex.construction.SZone;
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
import com.renlerex.saf.core.Application;

import java.io.File;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Definition for Renlerex industry domain
 * 
 * <p>
 * 
 * Building industry domain can currently be one of the following:
 * 
 * <p>
 * 
 * <ul>
 * <li>{@link #ARCHITECTURE Architecture}</li>
 * <li>{@link #BUILDING_SERVICES Building Services}</li>
 * <li>{@link #AIR_CONDITIONING Air-Conditioning}</li>
 * <li>{@link #ELECTRICAL Electrical}</li>
 * <li>{@link #HEAT Heat}</li>
 * <li>{@link #STRUCTURAL_ELEMENTS Structural Elements}</li>
 * <li>{@link #VENTILATION Ventilation}</li>
 * <li>{@link #PLUMBING Plumbing}</li>
 * <li>{@link #SPRINKLER Sprinkler}</li>
 * <li>{@link #INVENTORY Inventory}</li>
 * <li>{@link #FACILITY_MANAGEMENT Facility Management}</li>
 * <li>{@link #LANDSCAPE Landscape}</li>
 * <li>{@link #ANY Any}</li>
 * <li>{@link #PREFAB_CONCRETE Prefab Concrete}</li>
 * <li>{@link #STEEL_STRUCTURE Steel Structure}</li>
 * <li>{@link #SITE_OPERATIONS Site Operations}</li>
 * <li>{@link #COOLING Cooling}</li>
 * <li>{@link #SPECIAL_PIPING Special Piping}</li>
 * <li>{@link #PROCESS Process}</li>
 * <li>{@link #HVAC HVAC}</li>
 * </ul>
 * <p>
 * 
 * Each domain provides its related entity classes, its localized names and
 * icon, and its default material file. The domain of a model can be obtained
 * by calling {@code SModel.getDomain()}.
 * 
 */
public final class BuildingIndustryDomains implements Serializable, Comparable,
        EntityFilterInterface {
    private static final long serialVersionUID = -8818570785351692108L;

    /**
     * Unions the given arrays through a HashSet, so a class listed in several inputs appears only
     * once. The result order is unspecified, which does no harm because the constructor sorts
     * every domain's array. For example, merging GENERAL_BS_CLASSES with the air-conditioning list
     * keeps a single SUnitaryEquipment entry although both arrays contain it.
     */
    private static final Class<?>[] mergeClasses(Class<?>[]... classes) {
        HashSet<Class> result = new HashSet<Class>(101);

        for (Class<?>[] c : classes) {
            result.addAll(Arrays.asList(c));
        }

        return result.toArray(new Class[result.size()]);
    }

    /**
     * Bundle of domain names, abbreviations, icons and schema file names, loaded on first use by
     * getRes(). It must stay declared above the instance fields: an explicit null initializer
     * placed after them would run later and discard the bundle the constructors had already
     * loaded.
     */
    private static ResourceBundle res = null;

    /**
     * Resource keys built by the constructor from the domain key. They are transient because only
     * index is serialized, and readResolve swaps in the singleton that still holds them.
     */
    private final transient String keyName;
    private final transient String keyAbbr;
    private final transient String keyShort;
    private final transient String keyIcon;

    /**
     * Lazy caches for getIcon, getDisplayName and getAbbreviation; null means the value has not
     * been read from the bundle yet.
     */
    private transient Icon icon = null;
    private transient String displayName = null;
    private transient String abbreviation = null;

    /**
     * Class-name-sorted entity classes of the domain. The field is not final because the static
     * block replaces ANY's empty array with all component classes once every domain exists.
     */
    private transient Class<?>[] classes;

    /**
     * Computed once in the constructor from the schema directory setting and the domain's schema
     * resource, under the user data directory.
     */
    private final transient File defaultMaterialFile;

    /**
     * Source of index. It is declared before the instances, so it is 0 when ARCHITECTURE is built
     * and each instance gets its declaration position, e.g. ARCHITECTURE 0, ANY 12, HVAC 19.
     */
    private static int nextIndex = 0;
    /**
     * The only non-transient instance field and so the only instance state written on
     * serialization. It must equal the instance's position in READ_RESOLVE_ARRAY for readResolve
     * to return the matching singleton.
     */
    private final int index = nextIndex++;

    /**
     * Container entity types. The static block adds their names to NAME_CLASS_MAP so getClass can
     * resolve them, but only after COMPONENT_CLASSES is built, so they are not part of
     * getAllClasses().
     */
    private static final Class[] CONTAINER_CLASSES = {SZone.class, SSystem.class, SSite.class,
            SProject.class, SBuilding.class, SBuildingStorey.class, Layer.class, UserInput.class};

    /**
     * Container classes without Layer.class and UserInput.class.
     */
    private static final Class[] CLASSIFIABLE_CONTAINER_CLASSES = {SZone.class, SSystem.class,
            SSite.class, SProject.class, SBuilding.class, SBuildingStorey.class};

    /**
     * Array literal shared by ARCHITECTURE and INVENTORY; each constructor sorts this same array
     * object in place.
     */
    private static final Class[] ARCHITECTURE_CLASSES = {SWall.class, SSlab.class, SRoof.class,
            SColumn.class, SBeam.class, SDoor.class, SWindow.class, SOpening.class, SSpace.class,
            SCurtainWall.class, SStair.class, SFurniture.class, SRailing.class, SRamp.class,
            SLightFixture.class, SObject.class, SBuildingElementPart.class, SCeiling.class,
            SCovering.class, STransportElement.class, SDiscreteAccessory.class};

    /**
     * Common base merged into every building-services domain array; no domain uses it on its own.
     */
    private static final Class[] GENERAL_BS_CLASSES = {SEnergyConversionDevice.class,
            SFlowController.class, SFlowFitting.class, SFlowMovingDevice.class,
            SFlowSegment.class, SFlowStorageDevice.class, SFlowTerminal.class,
            SFlowTreatmentDevice.class, SObject.class, SUnitaryEquipment.class, SCovering.class};

    /**
     * mergeClasses returns a fresh array, so each domain built from a merged set owns its array,
     * unlike the plain literals that several domains reuse.
     */
    private static final Class[] AIR_CONDITIONING_CLASSES = mergeClasses(GENERAL_BS_CLASSES,
            new Class[] {SAirToAirHeatRecovery.class, SChiller.class, SCoil.class,
                    SCondenser.class, SCooledBeam.class, SCoolingTower.class,
                    SEvaporativeCooler.class, SHeatExchanger.class, SHumidifier.class,
                    SEvaporator.class, SSpaceHeater.class, SAirTerminalBox.class, SValve.class,
                    SDamper.class, SFlowMeter.class, SDuctFitting.class, SCompressor.class,
                    SFan.class, SDuct.class, SAirTerminal.class, STubeBundle.class,
                    SDuctSilencer.class, SFilter.class, SUnitaryEquipment.class,
                    SDistributionChamberElement.class});

    private static final Class[] ELECTRICAL_CLASSES = mergeClasses(GENERAL_BS_CLASSES, new Class[] {
            SElectricGenerator.class, SElectricMotor.class, SMotorConnection.class,
            STransformer.class, SElectricDistributionPoint.class, SElectricTimeControl.class,
            SProtectiveDevice.class, SSwitchingDevice.class, SCableCarrierFitting.class,
            SCableCarrier.class, SJunctionBox.class, SCable.class, SElectricFlowStorageDevice.class,
            SElectricAppliance.class, SElectricHeater.class, SLamp.class, SLightFixture.class,
            SOutlet.class});

    private static final Class[] HEAT_CLASSES = mergeClasses(GENERAL_BS_CLASSES, new Class[] {
            SBoiler.class, SAirToAirHeatRecovery.class, SHeatExchanger.class, SSpaceHeater.class,
            SUnitaryEquipment.class, SValve.class, SPump.class, SFlowMeter.class, SPipe.class,
            SPipeFitting.class, STubeBundle.class, STank.class, SGasTerminal.class,
            SDistributionChamberElement.class});

    /**
     * Used unchanged by STRUCTURAL_ELEMENTS, PREFAB_CONCRETE, STEEL_STRUCTURE and SITE_OPERATIONS,
     * so all four share one array that each of their constructors sorts again.
     */
    private static final Class[] STRUCTURAL_CLASSES = {SWall.class, SSlab.class, SRoof.class,
            SColumn.class, SBeam.class, SObject.class, SPile.class, SPlate.class, SFooting.class,
            SMember.class, SBuildingElementPart.class, SOpening.class, SAssembly.class,
            SReinforcingBar.class, SReinforcingMesh.class, STendonAnchor.class, STendon.class,
            SDiscreteAccessory.class, SFastener.class};

    /**
     * Also the class set of COOLING.
     */
    private static final Class[] VENTILATION_CLASSES = mergeClasses(GENERAL_BS_CLASSES,
            new Class[] {SAirToAirHeatRecovery.class, SCondenser.class, SHeatExchanger.class,
                    SHumidifier.class, SAirTerminalBox.class, SValve.class, SDamper.class,
                    SFlowMeter.class, SDuctFitting.class, SCompressor.class, SFan.class,
                    SDuct.class, SAirTerminal.class, SDuctSilencer.class, SFilter.class,
                    SDistributionChamberElement.class, SGasTerminal.class, SStackTerminal.class});

    /**
     * Also the class set of SPECIAL_PIPING and PROCESS.
     */
    private static final Class[] PLUMBING_CLASSES = mergeClasses(GENERAL_BS_CLASSES, new Class[] {
            SFlowMeter.class, SValve.class, SPipeFitting.class, SPump.class, SPipe.class,
            STank.class, SOutlet.class, SFilter.class, SBoiler.class, SGasTerminal.class,
            SDistributionChamberElement.class, SDistributionElement.class,
            SDistributionFlowElement.class, SSanitaryTerminal.class, SWasteTerminal.class});

    private static final Class[] SPRINKLER_CLASSES = mergeClasses(GENERAL_BS_CLASSES, new Class[] {
            SFlowMeter.class, SValve.class, SPipeFitting.class, SPump.class, SPipe.class,
            STank.class, SProtectiveDevice.class, SOutlet.class, SFilter.class, SBoiler.class,
            SDistributionChamberElement.class, SFireSuppressionTerminal.class});

    private static final Class[] LANDSCAPE_CLASSES = {SWall.class, SSlab.class, SRoof.class,
            SColumn.class, SBeam.class, SOpening.class, SCurtainWall.class, SStair.class,
            SRailing.class, SRamp.class, SLightFixture.class, SObject.class,
            SBuildingElementPart.class};

    /**
     * Union of all service sets. It must be declared after them, because static initializers run
     * in textual order and an earlier reference would still be null and fail inside mergeClasses.
     */
    private static final Class[] BUILDING_SERVICES_CLASSES = mergeClasses(GENERAL_BS_CLASSES,
            AIR_CONDITIONING_CLASSES, ELECTRICAL_CLASSES, HEAT_CLASSES, VENTILATION_CLASSES,
            PLUMBING_CLASSES, SPRINKLER_CLASSES);

    /**
     * FACILITY_MANAGEMENT covers the whole building-services union plus the architecture and
     * structural classes.
     */
    private static final Class[] FACILITY_MANAGEMENT_CLASSES = mergeClasses(
            BUILDING_SERVICES_CLASSES, ARCHITECTURE_CLASSES, STRUCTURAL_CLASSES);

    /**
     * HVAC combines the heat, ventilation and plumbing sets.
     */
    private static final Class[] HVAC_CLASSES =
            mergeClasses(HEAT_CLASSES, VENTILATION_CLASSES, PLUMBING_CLASSES);

    /*
     * The instances
     */
    public static final BuildingIndustryDomains ARCHITECTURE = new BuildingIndustryDomains(
            "Architecture", ARCHITECTURE_CLASSES);
    /**
     * Each constructor call takes the next index, so the declaration order of these instances must
     * match the order of READ_RESOLVE_ARRAY.
     */
    public static final BuildingIndustryDomains AIR_CONDITIONING = new BuildingIndustryDomains("AC",
            AIR_CONDITIONING_CLASSES);
    public static final BuildingIndustryDomains BUILDING_SERVICES = new BuildingIndustryDomains(
            "BuildingServices", BUILDING_SERVICES_CLASSES);
    public static final BuildingIndustryDomains ELECTRICAL = new BuildingIndustryDomains(
            "Electrical", ELECTRICAL_CLASSES);
    public static final BuildingIndustryDomains HEAT = new BuildingIndustryDomains("Heat",
            HEAT_CLASSES);
    public static final BuildingIndustryDomains STRUCTURAL_ELEMENTS = new BuildingIndustryDomains(
            "StructuralElements", STRUCTURAL_CLASSES);
    public static final BuildingIndustryDomains VENTILATION = new BuildingIndustryDomains(
            "Ventilation", VENTILATION_CLASSES);
    public static final BuildingIndustryDomains PLUMBING = new BuildingIndustryDomains("Plumbing",
            PLUMBING_CLASSES);
    public static final BuildingIndustryDomains SPRINKLER = new BuildingIndustryDomains("Sprinkler",
            SPRINKLER_CLASSES);
    public static final BuildingIndustryDomains INVENTORY = new BuildingIndustryDomains("Inventory",
            ARCHITECTURE_CLASSES);
    public static final BuildingIndustryDomains FACILITY_MANAGEMENT = new BuildingIndustryDomains(
            "FacilityManagement", FACILITY_MANAGEMENT_CLASSES);
    public static final BuildingIndustryDomains LANDSCAPE = new BuildingIndustryDomains("Landscape",
            LANDSCAPE_CLASSES);
    /**
     * ANY starts with an empty array; the static block later assigns COMPONENT_CLASSES to it.
     */
    public static final BuildingIndustryDomains ANY = new BuildingIndustryDomains("ANY",
            new Class[0]);

    public static final BuildingIndustryDomains PREFAB_CONCRETE = new BuildingIndustryDomains(
            "PrefabConcrete", STRUCTURAL_CLASSES);

    public static final BuildingIndustryDomains STEEL_STRUCTURE = new BuildingIndustryDomains(
            "SteelStructure", STRUCTURAL_CLASSES);

    public static final BuildingIndustryDomains SITE_OPERATIONS = new BuildingIndustryDomains(
            "SiteOperations", STRUCTURAL_CLASSES);

    public static final BuildingIndustryDomains COOLING = new BuildingIndustryDomains("Cooling",
            VENTILATION_CLASSES);
    public static final BuildingIndustryDomains SPECIAL_PIPING =
            new BuildingIndustryDomains("SpecialPiping", PLUMBING_CLASSES);

    public static final BuildingIndustryDomains PROCESS = new BuildingIndustryDomains("Process",
            PLUMBING_CLASSES);
    public static final BuildingIndustryDomains HVAC = new BuildingIndustryDomains("HVAC",
            HVAC_CLASSES);

    /*
     * IMPORTANT: All new domains must be added to READ_RESOLVE_ARRAY, but at
     * the end, right after the previous last defined static domain is added to
     * this array, so that previous projects will read domains correctly.
     */
    private static final BuildingIndustryDomains[] READ_RESOLVE_ARRAY = {ARCHITECTURE,
            AIR_CONDITIONING, BUILDING_SERVICES, ELECTRICAL, HEAT, STRUCTURAL_ELEMENTS, VENTILATION,
            PLUMBING, SPRINKLER, INVENTORY, FACILITY_MANAGEMENT, LANDSCAPE, ANY, PREFAB_CONCRETE,
            STEEL_STRUCTURE, SITE_OPERATIONS, COOLING, SPECIAL_PIPING, PROCESS, HVAC};

    /**
     * All domains, with ANY moved to the last slot by the static block.
     */
    private static final BuildingIndustryDomains[] ALL_BUILDING_INDUSTRY_DOMAINS;

    /**
     * Same order as ALL_BUILDING_INDUSTRY_DOMAINS but without ANY, so it is one slot shorter.
     */
    private static final BuildingIndustryDomains[] ALL_BUILDING_INDUSTRY_DOMAINS_EXEPT_ANY;

    /**
     * Constructor of {@code BuildingIndustryDomains}.
     * 
     * @param key
     *            the resource key suffix of the domain
     * @param classes
     *            the entity classes of the domain
     */
    private BuildingIndustryDomains(String key, Class<?>[] classes) {
        // Every key is a prefix plus the domain key, e.g. key Heat gives Domain.NAME.Heat,
        // Domain.SHORT.Heat, Domain.ABBR.Heat and Domain.ICON.Heat.
        keyName = "Domain.NAME." + key;
        keyShort = "Domain.SHORT." + key;
        keyAbbr = "Domain.ABBR." + key;
        keyIcon = "Domain.ICON." + key;

        this.classes = classes;
        // Sorts the caller's array in place, so the shared static arrays end up sorted by class
        // name as well.
        Arrays.sort(this.classes, SEntity.getClassNameComparor());

        // Read from a different bundle than getRes(). A missing key in either bundle throws
        // MissingResourceException, which here would fail initialization of the whole class.
        String schemaDir =
                ResourceBundle
                        .getBundle("com.renlerex.saf.plugins.modelhandling.res.ModelHandlingPlugin")
                        .getString("MATERIALS.SCHEMA.DIR");
        File dataDir = Application.getUserDataDirectory();
        String schema = getRes().getString("Domain.SCHEMA." + key);
        // For key Heat, the value of Domain.SCHEMA.Heat is joined under the schema directory
        // inside the user data directory; the constructor does not check that the file exists.
        defaultMaterialFile = new File(dataDir, schemaDir + "/" + schema);
    }

    /**
     * For internal use only.
     */
    private static ResourceBundle getRes() {
        // Loaded on the first call, which happens while the first instance is being constructed.
        if (res == null) {
            res =
                    ResourceBundle
                            .getBundle("com.renlerex.saf.plugins.modelhandling.res.BuildingIndustryDomains");
        }
        return res;
    }

    /**
     * Maps a trimmed, lowercased localized class name to its class. Only the static block fills
     * it, and getClass reads it.
     */
    private static final HashMap NAME_CLASS_MAP = new HashMap();

    /**
     * All component classes of the known domains.
     */
    private static final Class<? extends Entity>[] COMPONENT_CLASSES;

    static {
        // Runs after all instances and READ_RESOLVE_ARRAY exist, because static initializers
        // execute in textual order.
        for (int i = 0; i < READ_RESOLVE_ARRAY.length; i++) {
            Class[] classes = READ_RESOLVE_ARRAY[i].getDomainClasses();
            for (int j = 0; j < classes.length; j++) {
                // Classes without a localized name are skipped, so they cannot be looked up by
                // name and are left out of COMPONENT_CLASSES.
                String className = SEntity.getLocalizedClassName(classes[j]);
                if (className != null) {
                    className = className.trim().toLowerCase();
                    // A name seen again replaces the earlier entry, so a class listed in several
                    // domains is stored once.
                    NAME_CLASS_MAP.put(className, classes[j]);
                }
            }
        }

        // Values are taken before the container classes are added below, so COMPONENT_CLASSES
        // holds only classes named by the domains.
        Collection values = NAME_CLASS_MAP.values();
        COMPONENT_CLASSES = (Class[]) values.toArray(new Class[values.size()]);
        Arrays.sort(COMPONENT_CLASSES, SEntity.getClassNameComparor());

        // This gives ANY every named domain class, which its empty constructor array could not
        // provide.
        ANY.classes = COMPONENT_CLASSES;

        // Build global array with known domains.
        ALL_BUILDING_INDUSTRY_DOMAINS = new BuildingIndustryDomains[READ_RESOLVE_ARRAY.length];
        ALL_BUILDING_INDUSTRY_DOMAINS_EXEPT_ANY =
                new BuildingIndustryDomains[READ_RESOLVE_ARRAY.length - 1];

        // j counts only non-ANY domains, so both arrays receive the same 19 entries in
        // READ_RESOLVE_ARRAY order. This relies on ANY appearing exactly once; otherwise the
        // shorter array would overflow.
        for (int i = 0, j = 0; i < READ_RESOLVE_ARRAY.length; i++) {
            if (READ_RESOLVE_ARRAY[i] != ANY) {
                ALL_BUILDING_INDUSTRY_DOMAINS[j] = READ_RESOLVE_ARRAY[i];
                ALL_BUILDING_INDUSTRY_DOMAINS_EXEPT_ANY[j] = READ_RESOLVE_ARRAY[i];
                ++j;
            }
        }

        // Fills the slot the loop left empty, so the full array ends with ANY although ANY sits at
        // position 12 in READ_RESOLVE_ARRAY.
        ALL_BUILDING_INDUSTRY_DOMAINS[ALL_BUILDING_INDUSTRY_DOMAINS.length - 1] = ANY;

        // Container names are added to the lookup only, so getClass resolves them while
        // getAllClasses does not list them.
        for (int i = 0; i < CONTAINER_CLASSES.length; i++) {
            String className = SEntity.getLocalizedClassName(CONTAINER_CLASSES[i]);
            if (className != null) {
                className = className.trim().toLowerCase();
                NAME_CLASS_MAP.put(className, CONTAINER_CLASSES[i]);
            }
        }
    }

    /**
     * Returns the array of all known domains, possibly excluding the ANY.
     * <p>
     * 
     * @param includeAny
     *            the known domains, including ANY if true, excludes ANY if
     *            false
     * @return an array of domains, including ANY or not
     */
    public static BuildingIndustryDomains[] getAllDomains(boolean includeAny) {
        // Returns the internal arrays directly, not copies.
        return includeAny ? ALL_BUILDING_INDUSTRY_DOMAINS
                : ALL_BUILDING_INDUSTRY_DOMAINS_EXEPT_ANY;
    }

    /**
     * Returns the array of all known domains, excluding the ANY domain.
     * <p>
     * 
     * Convenience method, identical to {@code getAllDomains(false)}.
     * 
     * @return an array of domains, excluding ANY
     */
    public static BuildingIndustryDomains[] getAllDomains() {
        return getAllDomains(false);
    }

    /**
     * For internal use only!
     * 
     * All component classes of the known domains.
     */
    public static Class[] getAllClasses() {
        // The same array object that the static block assigned to ANY.
        return COMPONENT_CLASSES;
    }

    /**
     * For internal use only!
     * 
     * All container classes.
     */
    public static Class[] getContainerClasses() {
        return CONTAINER_CLASSES;
    }

    /**
     * For internal use only!
     * 
     * All classifiable container classes.
     * 
     * Does not contain Layer.class and UserInput.class.
     */
    public static Class[] getClassifiableContainerClasses() {
        return CLASSIFIABLE_CONTAINER_CLASSES;
    }

    /**
     * For internal use only!
     * 
     * Returns class for specified name.
     */
    public static Class getClass(String className) {
        if (className != null) {
            // The name is trimmed and lowercased the same way as the map keys, so the lookup
            // ignores case and surrounding spaces; an unknown name gives null.
            return (Class) NAME_CLASS_MAP.get(className.trim().toLowerCase());
        }
        return null;
    }

    /**
     * For internal use only!
     * 
     * Returns building domain for specified display name
     * 
     * @param prettyName
     *            The representative {@code String} of domain.
     * @return Returns a domain for given {@code prettyName} or null if no
     *         domain exists with this name.
     */
    public static BuildingIndustryDomains getDomainByPrettyName(String prettyName) {
        // Compares the localized display name exactly and includes ANY in the search; a null name
        // matches nothing, so the method returns null.
        for (BuildingIndustryDomains d : ALL_BUILDING_INDUSTRY_DOMAINS) {
            if (d.toString().equals(prettyName)) {
                return d;
            }
        }
        return null;
    }

    /**
     * Turns a Collection, an Object array, a single domain or a single display-name String into a
     * list of domains. Strings without a matching domain and elements of other types are dropped,
     * while order and duplicates are kept; null or any other argument yields an empty list.
     */
    public static Collection<BuildingIndustryDomains> convert(Object values) {
        ArrayList<BuildingIndustryDomains> domains = new ArrayList<BuildingIndustryDomains>(3);

        if (values instanceof Collection<?>) {
            for (Object object : (Collection<?>) values) {
                if (object instanceof BuildingIndustryDomains) {
                    domains.add((BuildingIndustryDomains) object);
                } else if (object instanceof String) {
                    BuildingIndustryDomains domain =
                            BuildingIndustryDomains.getDomainByPrettyName(object.toString());
                    if (domain != null) {
                        domains.add(domain);
                    }
                }
            }
        } else if (values instanceof BuildingIndustryDomains) {
            domains.add((BuildingIndustryDomains) values);
        } else if (values instanceof String) {
            BuildingIndustryDomains domain =
                    BuildingIndustryDomains.getDomainByPrettyName(values.toString());
            if (domain != null) {
                domains.add(domain);
            }
        } else if (values instanceof Object[]) {
            for (Object object : (Object[]) values) {
                if (object instanceof BuildingIndustryDomains) {
                    domains.add((BuildingIndustryDomains) object);
                } else if (object instanceof String) {
                    BuildingIndustryDomains domain =
                            BuildingIndustryDomains.getDomainByPrettyName(object.toString());
                    if (domain != null) {
                        domains.add(domain);
                    }
                }
            }
        }
        return domains;
    }

    /**
     * Returns the short name of the industry domain.
     * 
     * @return the short name of the industry domain
     */
    public String getShortName() {
        // Unlike the display name and abbreviation, the short name is not cached and is read from
        // the bundle on every call.
        return getRes().getString(keyShort);
    }

    /**
     * Returns the display name of the industry domain.
     * 
     * @return the display name of the industry domain
     */
    public String getDisplayName() {
        // Read once from the bundle and then cached in the transient field.
        if (displayName == null) {
            displayName = getRes().getString(keyName);
        }
        return displayName;
    }

    /**
     * Returns abbreviation of the industry domain.
     * 
     * @return the abbreviation of the industry domain
     */
    public String getAbbreviation() {
        if (abbreviation == null) {
            abbreviation = getRes().getString(keyAbbr);
        }
        return abbreviation;
    }

    /**
     * Returns the icon of the industry domain.
     * 
     * @return the icon
     */
    public Icon getIcon() {
        if (icon == null) {
            // The bundle value is a resource path resolved relative to this class; the icon is
            // built once and then cached.
            icon =
                    new ImageIcon(BuildingIndustryDomains.class.getResource(getRes().getString(
                            keyIcon)));
        }
        return icon;
    }

    /**
     * Returns the file for the default material classification of this
     * industry domain, located in the materials schema directory of the user
     * data directory.
     * 
     * @return the default material file
     */
    public File getDefaultMaterialFile() {
        return defaultMaterialFile;
    }

    /**
     * Returns the display name of this industry domain.
     * <p>
     * 
     * Convenience method, identical to {@code getDisplayName()}.
     * 
     * @return the display name of this industry domain.
     */
    @Override
    public String toString() {
        // Because toString is the localized display name, getDomainByPrettyName and compareTo both
        // depend on the loaded bundle.
        return getDisplayName();
    }

    /**
     * Eleven domains count as building services. ARCHITECTURE, STRUCTURAL_ELEMENTS, INVENTORY,
     * FACILITY_MANAGEMENT, LANDSCAPE, ANY, PREFAB_CONCRETE, STEEL_STRUCTURE, SITE_OPERATIONS and
     * null give false.
     */
    public static final boolean isBuildingServiceDomain(BuildingIndustryDomains domain) {
        if (domain == AIR_CONDITIONING || domain == COOLING || domain == BUILDING_SERVICES
                || domain == ELECTRICAL || domain == HEAT || domain == HVAC || domain == PLUMBING
                || domain == SPECIAL_PIPING || domain == SPRINKLER || domain == VENTILATION
                || domain == PROCESS) {
            return true;
        }
        return false;
    }

    public static final boolean isBuildingServiceDomain(SEntity sEntity) {
        // Requires the entity's model to be an SModel, since the result of getModel is cast
        // without a check.
        return isBuildingServiceDomain(((SModel) sEntity.getModel()).getDomain());
    }

    /**
     * Reduces a domain to one of three. Service domains map to BUILDING_SERVICES, PREFAB_CONCRETE,
     * STEEL_STRUCTURE and STRUCTURAL_ELEMENTS map to STRUCTURAL_ELEMENTS, and everything else,
     * null included, maps to ARCHITECTURE; e.g. HVAC gives BUILDING_SERVICES and SITE_OPERATIONS
     * gives ARCHITECTURE.
     */
    public static BuildingIndustryDomains getGenericDomain(BuildingIndustryDomains domain) {

        if (isBuildingServiceDomain(domain)) {
            return BUILDING_SERVICES;
        }
        if (domain == PREFAB_CONCRETE || domain == STRUCTURAL_ELEMENTS || domain == STEEL_STRUCTURE) {
            return STRUCTURAL_ELEMENTS;
        }

        return ARCHITECTURE; // for other domains just return architecture
    }


    /**
     * Java serialization calls this after reading an object. The stream copy has only index set,
     * so it is replaced with the singleton at that position, which keeps identity checks such as
     * == ANY working; e.g. index 16 yields COOLING. An index beyond the array falls back to
     * ARCHITECTURE.
     */
    private Object readResolve() throws ObjectStreamException {
        return index < READ_RESOLVE_ARRAY.length ? READ_RESOLVE_ARRAY[index] : ARCHITECTURE;
    }

    /**
     * ANY sorts before every other domain, and the rest are ordered by localized display name, so
     * the order can change with the locale.
     */
    @Override
    public int compareTo(Object other) {
        if (this == other) {
            return 0;
        }
        if (this == ANY) {
            return -1;
        }
        if (other == ANY) {
            return 1;
        }

        return toString().compareTo(other.toString());
    }

    /**
     * For internal use only!
     * 
     * Returns classes associated by current domain
     */
    public Class[] getDomainClasses() {
        return classes;
    }

    /**
     * Accepts an SModel by its own domain and any other entity by the domain of its model.
     * Entities with no model, or whose model is not an SModel, are rejected, and domains are
     * compared by identity.
     */
    @Override
    public boolean accept(Entity entity) {
        SModel model = null;
        if (entity instanceof SModel) {
            model = (SModel) entity;
        } else {
            Model iModel = entity.getModel();
            if (iModel instanceof SModel) {
                model = (SModel) iModel;
            }
        }
        return model != null && this == model.getDomain();
    }

    /**
     * Comparator that compares domains by their index, i.e. the order in which
     * they are defined.
     */
    public static final Comparator<BuildingIndustryDomains> INDEX_COMPARATOR =
            new Comparator<BuildingIndustryDomains>() {
                @Override
                public int compare(BuildingIndustryDomains o1,
                        BuildingIndustryDomains o2) {
                    // Subtraction cannot overflow because indexes are small non-negative counters.
                    // The resulting order is declaration order, which is also the order of
                    // READ_RESOLVE_ARRAY.
                    return o1.index - o2.index;
                }
            };
}
