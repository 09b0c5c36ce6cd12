/*
 * Converts an IFC 2.0 STEP model into the application's S-entity model, and has a few helpers that
 * build STEP instances in the other direction. `export` drives the import. It first sets the
 * inherited unit converters from the project's unit assignment, because every `stepToDouble`
 * overload scales through them. It then makes three sweeps over the model's id-to-instance table:
 * one creates entities and property-set types, one creates relations and assigns property sets,
 * and one builds geometry. The geometry sweep builds products without openings before products
 * with openings. `importedPropertySets` is filled by `exportPropertySet` in the first sweep and
 * read by `assignProperties` in the second, so that order must hold. Geometry readers turn
 * extruded, revolved, faceted and bounding-box items into `Extrusion`, `BoundaryRepresentation`
 * and `BoundingBox` objects.
 */
package com.renlerex.sae.step;

import com.renlerex.ifc.ifc.REAL;
import com.renlerex.ifc.ifc.STRING;
import com.renlerex.ifc.units.AngleUnitConverter;
import com.renlerex.sae.TaskProgressMonitor;
import com.renlerex.sae.geometry.BoundaryRepresentation;
import com.renlerex.sae.geometry.BoundedHalfspace;
import com.renlerex.sae.geometry.BoundingBox;
import com.renlerex.sae.geometry.CoordinateSystem;
import com.renlerex.sae.geometry.Cuts;
import com.renlerex.sae.geometry.Extrusion;
import com.renlerex.sae.geometry.GEntity;
import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.Halfspace;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.RotationMatrix;
import com.renlerex.sae.geometry.TransformationMatrix;
import com.renlerex.sae.res.SaeRes;
import com.renlerex.sae.renlerex.SBoundedBy;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.SType;
import com.renlerex.sae.renlerex.construction.SBeam;
import com.renlerex.sae.renlerex.construction.SBeamType;
import com.renlerex.sae.renlerex.construction.SClassification;
import com.renlerex.sae.renlerex.construction.SColumn;
import com.renlerex.sae.renlerex.construction.SColumnType;
import com.renlerex.sae.renlerex.construction.SDoor;
import com.renlerex.sae.renlerex.construction.SDoorType;
import com.renlerex.sae.renlerex.construction.SElement;
import com.renlerex.sae.renlerex.construction.SManufacturerInformation;
import com.renlerex.sae.renlerex.construction.SMaterial;
import com.renlerex.sae.renlerex.construction.SProduct;
import com.renlerex.sae.renlerex.construction.SRoof;
import com.renlerex.sae.renlerex.construction.SRoofType;
import com.renlerex.sae.renlerex.construction.SSlab;
import com.renlerex.sae.renlerex.construction.SSlabType;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.SSpaceBoundary;
import com.renlerex.sae.renlerex.construction.SSpaceType;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.sae.renlerex.construction.SWallType;
import com.renlerex.sae.renlerex.construction.SWindow;
import com.renlerex.sae.renlerex.construction.SWindowType;
import com.renlerex.sae.step.ifc20.IFC20INVERSEINFORMATION;
import com.renlerex.sae.step.ifc20.IFCARBITRARYPROFILEDEF;
import com.renlerex.sae.step.ifc20.IFCAREAMEASURE;
import com.renlerex.sae.step.ifc20.IFCATTDRIVENCLIPPEDEXTRUDEDSOLID;
import com.renlerex.sae.step.ifc20.IFCATTDRIVENCLIPPEDREVOLVEDSOLID;
import com.renlerex.sae.step.ifc20.IFCATTDRIVENEXTRUDEDSEGMENT;
import com.renlerex.sae.step.ifc20.IFCATTDRIVENEXTRUDEDSEGMENT_VECTOR;
import com.renlerex.sae.step.ifc20.IFCATTDRIVENEXTRUDEDSOLID;
import com.renlerex.sae.step.ifc20.IFCATTDRIVENPROFILEDEF;
import com.renlerex.sae.step.ifc20.IFCATTDRIVENREVOLVEDSEGMENT;
import com.renlerex.sae.step.ifc20.IFCATTDRIVENREVOLVEDSEGMENT_VECTOR;
import com.renlerex.sae.step.ifc20.IFCATTDRIVENREVOLVEDSOLID;
import com.renlerex.sae.step.ifc20.IFCAUDITTRAIL;
import com.renlerex.sae.step.ifc20.IFCAXIS1PLACEMENT;
import com.renlerex.sae.step.ifc20.IFCAXIS2PLACEMENT;
import com.renlerex.sae.step.ifc20.IFCAXIS2PLACEMENT2D;
import com.renlerex.sae.step.ifc20.IFCAXIS2PLACEMENT3D;
import com.renlerex.sae.step.ifc20.IFCBEAM;
import com.renlerex.sae.step.ifc20.IFCBOOLEAN;
import com.renlerex.sae.step.ifc20.IFCBOUNDEDCURVE;
import com.renlerex.sae.step.ifc20.IFCBOUNDINGBOX;
import com.renlerex.sae.step.ifc20.IFCBUILDING;
import com.renlerex.sae.step.ifc20.IFCBUILDINGELEMENT;
import com.renlerex.sae.step.ifc20.IFCBUILDINGSTOREY;
import com.renlerex.sae.step.ifc20.IFCCARTESIANPOINT;
import com.renlerex.sae.step.ifc20.IFCCARTESIANPOINT_VECTOR;
import com.renlerex.sae.step.ifc20.IFCCIRCLE;
import com.renlerex.sae.step.ifc20.IFCCIRCLEPROFILEDEF;
import com.renlerex.sae.step.ifc20.IFCCLASSIFICATION;
import com.renlerex.sae.step.ifc20.IFCCLASSIFICATIONLIST;
import com.renlerex.sae.step.ifc20.IFCCLOSEDSHELL;
import com.renlerex.sae.step.ifc20.IFCCOLUMN;
import com.renlerex.sae.step.ifc20.IFCCOMPOSITECURVE;
import com.renlerex.sae.step.ifc20.IFCCOMPOSITECURVESEGMENT;
import com.renlerex.sae.step.ifc20.IFCCOMPOSITECURVESEGMENT_VECTOR;
import com.renlerex.sae.step.ifc20.IFCCONTAINEDORREFERENCEDENUM;
import com.renlerex.sae.step.ifc20.IFCCONVERSIONBASEDUNIT;
import com.renlerex.sae.step.ifc20.IFCCURVE;
import com.renlerex.sae.step.ifc20.IFCCURVEBOUNDEDPLANE;
import com.renlerex.sae.step.ifc20.IFCDIRECTION;
import com.renlerex.sae.step.ifc20.IFCDOOR;
import com.renlerex.sae.step.ifc20.IFCELEMENT;
import com.renlerex.sae.step.ifc20.IFCELEMENTARYSURFACE;
import com.renlerex.sae.step.ifc20.IFCFACE;
import com.renlerex.sae.step.ifc20.IFCFACEBOUND;
import com.renlerex.sae.step.ifc20.IFCFACEBOUND_VECTOR;
import com.renlerex.sae.step.ifc20.IFCFACETEDBREP;
import com.renlerex.sae.step.ifc20.IFCFACE_VECTOR;
import com.renlerex.sae.step.ifc20.IFCGEOMETRICREPRESENTATIONITEM;
import com.renlerex.sae.step.ifc20.IFCGEOMETRICREPRESENTATIONITEM_VECTOR;
import com.renlerex.sae.step.ifc20.IFCGLOBALLYUNIQUEID;
import com.renlerex.sae.step.ifc20.IFCHALFSPACESOLID;
import com.renlerex.sae.step.ifc20.IFCHALFSPACESOLID_VECTOR;
import com.renlerex.sae.step.ifc20.IFCLENGTHMEASURE;
import com.renlerex.sae.step.ifc20.IFCLENGTHMEASURE_VECTOR;
import com.renlerex.sae.step.ifc20.IFCLINE;
import com.renlerex.sae.step.ifc20.IFCLOCALPLACEMENT;
import com.renlerex.sae.step.ifc20.IFCMANUFACTUREINFORMATION;
import com.renlerex.sae.step.ifc20.IFCMATERIAL;
import com.renlerex.sae.step.ifc20.IFCMATERIALLAYER;
import com.renlerex.sae.step.ifc20.IFCMATERIALLAYERSET;
import com.renlerex.sae.step.ifc20.IFCMATERIALLAYERSETUSAGE;
import com.renlerex.sae.step.ifc20.IFCMATERIALLIST;
import com.renlerex.sae.step.ifc20.IFCMATERIALSELECT;
import com.renlerex.sae.step.ifc20.IFCMEASUREWITHUNIT;
import com.renlerex.sae.step.ifc20.IFCNAMEDUNIT;
import com.renlerex.sae.step.ifc20.IFCNOTATIONFACET;
import com.renlerex.sae.step.ifc20.IFCNUMERICMEASURE;
import com.renlerex.sae.step.ifc20.IFCOBJECT;
import com.renlerex.sae.step.ifc20.IFCOBJECTWITHPLACEMENTSELECT;
import com.renlerex.sae.step.ifc20.IFCOBJECT_VECTOR;
import com.renlerex.sae.step.ifc20.IFCOPENINGELEMENT;
import com.renlerex.sae.step.ifc20.IFCORGANIZATION;
import com.renlerex.sae.step.ifc20.IFCOWNERHISTORY;
import com.renlerex.sae.step.ifc20.IFCPHYSICALORVIRTUALENUM;
import com.renlerex.sae.step.ifc20.IFCPLACEMENT;
import com.renlerex.sae.step.ifc20.IFCPLANEANGLEMEASURE;
import com.renlerex.sae.step.ifc20.IFCPOLYLINE;
import com.renlerex.sae.step.ifc20.IFCPOLYLOOP;
import com.renlerex.sae.step.ifc20.IFCPOSITIVELENGTHMEASURE;
import com.renlerex.sae.step.ifc20.IFCPRODUCT;
import com.renlerex.sae.step.ifc20.IFCPRODUCTDEFINITIONSHAPE;
import com.renlerex.sae.step.ifc20.IFCPRODUCTREPRESENTATION;
import com.renlerex.sae.step.ifc20.IFCPRODUCTREPRESENTATION_VECTOR;
import com.renlerex.sae.step.ifc20.IFCPROJECT;
import com.renlerex.sae.step.ifc20.IFCPROPERTY;
import com.renlerex.sae.step.ifc20.IFCPROPERTYDEFINITION;
import com.renlerex.sae.step.ifc20.IFCPROPERTYSET;
import com.renlerex.sae.step.ifc20.IFCRECTANGLEPROFILEDEF;
import com.renlerex.sae.step.ifc20.IFCRELASSIGNSPROPERTIES;
import com.renlerex.sae.step.ifc20.IFCRELATIONSHIP;
import com.renlerex.sae.step.ifc20.IFCRELCONNECTSELEMENTS;
import com.renlerex.sae.step.ifc20.IFCRELCONNECTSPATHELEMENTS;
import com.renlerex.sae.step.ifc20.IFCRELCONTAINS;
import com.renlerex.sae.step.ifc20.IFCRELFILLSELEMENT;
import com.renlerex.sae.step.ifc20.IFCRELSEPARATESSPACES;
import com.renlerex.sae.step.ifc20.IFCRELVOIDSELEMENT;
import com.renlerex.sae.step.ifc20.IFCROOF;
import com.renlerex.sae.step.ifc20.IFCROOT;
import com.renlerex.sae.step.ifc20.IFCSHAPEREPRESENTATION;
import com.renlerex.sae.step.ifc20.IFCSHAPEREPRESENTATION_VECTOR;
import com.renlerex.sae.step.ifc20.IFCSIMPLEPROPERTY;
import com.renlerex.sae.step.ifc20.IFCSIPREFIX;
import com.renlerex.sae.step.ifc20.IFCSITE;
import com.renlerex.sae.step.ifc20.IFCSIUNIT;
import com.renlerex.sae.step.ifc20.IFCSIUNITNAME;
import com.renlerex.sae.step.ifc20.IFCSLAB;
import com.renlerex.sae.step.ifc20.IFCSLABTYPEENUM;
import com.renlerex.sae.step.ifc20.IFCSOLIDANGLEMEASURE;
import com.renlerex.sae.step.ifc20.IFCSPACE;
import com.renlerex.sae.step.ifc20.IFCSPACEBOUNDARY;
import com.renlerex.sae.step.ifc20.IFCSPACEBOUNDARY_VECTOR;
import com.renlerex.sae.step.ifc20.IFCSPACE_VECTOR;
import com.renlerex.sae.step.ifc20.IFCSURFACE;
import com.renlerex.sae.step.ifc20.IFCTRAPEZIUMPROFILEDEF;
import com.renlerex.sae.step.ifc20.IFCTRIMMEDCURVE;
import com.renlerex.sae.step.ifc20.IFCTRIMMINGSELECT;
import com.renlerex.sae.step.ifc20.IFCTRIMMINGSELECT_VECTOR;
import com.renlerex.sae.step.ifc20.IFCUNITASSIGNMENT;
import com.renlerex.sae.step.ifc20.IFCUNITENUM;
import com.renlerex.sae.step.ifc20.IFCUNIT_VECTOR;
import com.renlerex.sae.step.ifc20.IFCVOLUMEMEASURE;
import com.renlerex.sae.step.ifc20.IFCWALL;
import com.renlerex.sae.step.ifc20.IFCWINDOW;
import com.renlerex.sae.step.ifc20.REAL_VECTOR;
import com.renlerex.sae.step.model.Ifc20Model;
import com.renlerex.saf.plugins.ifcplugin.IfcFactory;
import com.renlerex.saf.plugins.ifcplugin.StepInterface;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.ProgressMonitor;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

public class Ifc20Interface extends StepInterface {

    protected IFCOWNERHISTORY stepOwnerHistory = null;
    protected Hashtable<String, Object> hStepInstances = new Hashtable<>();
    /**
     * Two-level cache keyed first by the S-type class from `namesToTypes`, then by the reference
     * string taken from a property set, giving the `SType` created for it. It lets many property
     * sets that share one reference map to a single type object. The roof branch of
     * `assignProperties` also stores derived `SRoofType` objects here under the roof type class.
     */
    protected HashMap importedPropertySets = new HashMap();

    protected int lastIndex = 0;

    protected String user = null;
    protected long lastTime = 0;

    /**
     * Passes the schema file name to `StepInterface`, which loads the IFC 2.0 schema description
     * used to parse the model.
     */
    public Ifc20Interface() {
        super("IFC20.sch");
    }

    @Override
    public void createStepModel() {
        // Supplies the IFC 2.0 specific model that `StepInterface` fills while reading and that
        // every lookup in this class queries through `stepModel`.
        stepModel = new Ifc20Model();
    }

    /**
     * Maps property-set names to the S-type classes they produce. `exportPropertySet` and
     * `assignProperties` look names up here, and a set whose name is missing is ignored. The table
     * is static, so repeated calls only overwrite the same keys. "ROOFTYPE" is not a property-set
     * name the other lookups match on; only the roof branch of `assignProperties` reads it, to
     * find `SRoofType`.
     */
    public void initNamesToTypes() {
        namesToTypes.put("Pset_WallCommon", SWallType.class);
        namesToTypes.put("Pset_SlabCommon", SSlabType.class);
        namesToTypes.put("Pset_DoorCommon", SDoorType.class);
        namesToTypes.put("Pset_WindowCommon", SWindowType.class);
        namesToTypes.put("Pset_ColumnCommon", SColumnType.class);
        namesToTypes.put("Pset_BeamCommon", SBeamType.class);
        namesToTypes.put("Pset_SpaceCommon", SSpaceType.class);
        namesToTypes.put("ROOFTYPE", SRoofType.class);
    }

    /**
     * Returns the multiplier for an SI prefix key, for example "MILLI" gives 0.001 and "KILO"
     * gives 1000. A null prefix means the bare SI unit and returns 1. Any key not listed also
     * falls through to 1, so an unrecognised prefix is treated as no prefix at all instead of
     * failing.
     */
    private double ifcSIprefixToDouble(IFCSIPREFIX prefix) {
        if (prefix == null) {
            return 1;
        }
        String prefixB = prefix.getKey();
        if (prefixB.equals("MILLI")) {
            return 0.001;
        } else if (prefixB.equals("MICRO")) {
            return 0.000001;
        } else if (prefixB.equals("CENTI")) {
            return 0.01;
        } else if (prefixB.equals("DECI")) {
            return 0.1;
        } else if (prefixB.equals("DECA")) {
            return 10;
        } else if (prefixB.equals("HECTO")) {
            return 100;
        } else if (prefixB.equals("KILO")) {
            return 1000;
        } else if (prefixB.equals("MEGA")) {
            return 1000000;
        } else if (prefixB.equals("GIGA")) {
            return 1000000000;
        } else if (prefixB.equals("TERA")) {
            return 1000000000000.0;
        } else if (prefixB.equals("PETA")) {
            return 1000000000000000.0;
        } else if (prefixB.equals("EXA")) {
            return 1000000000000000000.0;
        } else if (prefixB.equals("NANO")) {
            return 0.000000001;
        } else if (prefixB.equals("PICO")) {
            return 0.000000000001;
        } else if (prefixB.equals("FEMTO")) {
            return 0.000000000000001;
        } else if (prefixB.equals("ATTO")) {
            return 0.000000000000000001;
        }
        return 1;
    }

    @Override
    public void export(Component parent, IfcFactory factory) throws Exception {
        // Must run before any conversion below, because `stepToDouble` reads the length, area,
        // volume and angle converters that this call sets from the project's units.
        getUnitAssignments();
        // Inverse attributes such as a space's bounded-by list or an element's openings are filled
        // in before conversion. `hasOpenings` and the space branch of the relation sweep read
        // these back-references, so they would see nothing without this step.
        Object[][] inverseAttributes = IFC20INVERSEINFORMATION.inverseAttributes;
        if (inverseAttributes != null) {
            TaskProgressMonitor progressMonitor = new TaskProgressMonitor(parent, SaeRes.getString("POPULATING_INVERSE_INFORMATION"), 1);
            stepModel.initInverse(progressMonitor.getBoundedRangeModel(), inverseAttributes);
        }

        // A single filter object is reused for every product. Its source and notation fields are
        // overwritten before each `find`, so it carries no state between products.
        ClassificationFilter classificationFilter = new ClassificationFilter();
        initNamesToTypes();
        Hashtable hIdsToInstances = stepModel.getIdToInstances();
        // The instance count sets the progress maximum. The relation and geometry sweeps reuse the
        // same monitor and the same scale.
        int instanceCount = hIdsToInstances.size();

        ProgressMonitor monitor =
                new ProgressMonitor(parent,
                        SaeRes.getString("CONVERSION_PROGRESS_TITLE"),
                        SaeRes.getString("CONVERTING_IFC_OBJECTS"), 0, instanceCount);
        monitor.setMillisToPopup(100);
        monitor.setMillisToDecideToPopup(0);
        int currentIndex = 0;
        // Progress is updated about twenty times per sweep. With 1000 instances the step is 50.
        // With fewer than 20 instances the integer division gives 0, and `Math.max` raises it to 1
        // so the modulo below never divides by zero.
        int updateStep = Math.max(1, instanceCount / 20);

        // First sweep: creates one S entity per supported IFC object, builds property-set types,
        // assigns materials and resolves classifications. It must finish before the relation
        // sweep, which looks these entities up by GlobalId.
        for (Iterator iter = hIdsToInstances.values().iterator(); iter.hasNext(); ) {
            // Each instance is wrapped separately, so one malformed object only prints a stack
            // trace and the sweep moves on to the next.
            try {
                ++currentIndex;
                if (currentIndex % updateStep == 0) {
                    monitor.setProgress(currentIndex);
                }
                Object oStepObj = iter.next();
                boolean deleted = false;
                // An object counts as deleted when its owner history has an audit trail with a
                // deletion date. A missing history or trail at either level leaves it live.
                if (oStepObj instanceof IFCROOT) {
                    IFCROOT ifcRoot = (IFCROOT) oStepObj;
                    IFCOWNERHISTORY history = ifcRoot.getOwnerHistory();
                    IFCAUDITTRAIL auditTrail = (history != null) ? history.getAuditTrail() : null;
                    deleted = (auditTrail != null) ? auditTrail.getDeletionDate() != null : false;
                }
                if (deleted) {
                    // Removing through the values iterator drops the entry from the model's own
                    // table. The later sweeps, which enumerate the same table, therefore never see
                    // deleted objects.
                    iter.remove();
                } else {
                    // Dispatches on the concrete IFC class to the matching `export*` method, each
                    // of which calls an inherited `importIfc*` to create the S entity. Objects of
                    // any other class create nothing here but can still take part in the material
                    // and classification steps below.
                    if (oStepObj instanceof IFCPROJECT) {
                        exportProject((IFCPROJECT) oStepObj);
                    } else if (oStepObj instanceof IFCSITE) {
                        exportSite((IFCSITE) oStepObj);
                    } else if (oStepObj instanceof IFCBUILDING) {
                        exportBuilding((IFCBUILDING) oStepObj);
                    } else if (oStepObj instanceof IFCBUILDINGSTOREY) {
                        exportBuildingStorey((IFCBUILDINGSTOREY) oStepObj);
                    } else if (oStepObj instanceof IFCSPACE) {
                        exportSpace((IFCSPACE) oStepObj);
                    } else if (oStepObj instanceof IFCWALL) {
                        exportWall((IFCWALL) oStepObj);
                    } else if (oStepObj instanceof IFCCOLUMN) {
                        exportColumn((IFCCOLUMN) oStepObj);
                    } else if (oStepObj instanceof IFCBEAM) {
                        exportBeam((IFCBEAM) oStepObj);
                    } else if (oStepObj instanceof IFCOPENINGELEMENT) {
                        exportOpening((IFCOPENINGELEMENT) oStepObj);
                    } else if (oStepObj instanceof IFCWINDOW) {
                        exportWindow((IFCWINDOW) oStepObj);
                    } else if (oStepObj instanceof IFCDOOR) {
                        exportDoor((IFCDOOR) oStepObj);
                    } else if (oStepObj instanceof IFCROOF) {
                        exportRoof((IFCROOF) oStepObj);
                    } else if (oStepObj instanceof IFCSLAB) {
                        exportSlab((IFCSLAB) oStepObj);
                    } else if (oStepObj instanceof IFCPROPERTYSET) {
                        exportPropertySet((IFCPROPERTYSET) oStepObj);
                    } else if (oStepObj instanceof IFCSPACEBOUNDARY) {
                        exportSpaceBoundary((IFCSPACEBOUNDARY) oStepObj);
                    } else if (oStepObj instanceof IFCMANUFACTUREINFORMATION) {
                        exportManufacetureInformation((IFCMANUFACTUREINFORMATION) oStepObj);
                    }

                    // Material assignment runs after the dispatch because it looks up the S entity
                    // the dispatch just created. Walls and slabs take the layer set from their
                    // layer usage. A roof created from a ROOF-type slab does the same. Any other
                    // element falls back to its `HasMaterial` attribute. When no entity was
                    // imported for the GlobalId, no branch matches.
                    if (oStepObj instanceof IFCBUILDINGELEMENT) {
                        Object entity =
                                getModel().getImportedObjects().get(((IFCBUILDINGELEMENT) oStepObj). getGlobalId().getStringValue());
                        // The cast to `IFCWALL` relies on an `SWall` only being created from an
                        // `IFCWALL`. Likewise, the `SSlab` branch relies on slabs coming from
                        // `IFCSLAB`.
                        if (entity instanceof SWall
                                && ((IFCWALL) oStepObj).getLayerInformation() != null) {
                            assignMaterial((SElement) entity, ((IFCWALL) oStepObj).getLayerInformation().getForLayerSet());
                        } else if (entity instanceof SSlab
                                && ((IFCSLAB) oStepObj).getLayerInformation() != null) {
                            assignMaterial((SElement) entity, ((IFCSLAB) oStepObj).getLayerInformation().getForLayerSet());
                        } else if (entity instanceof SRoof && oStepObj instanceof IFCSLAB
                                && ((IFCSLAB) oStepObj).getLayerInformation() != null) {
                            assignMaterial((SElement) entity, ((IFCSLAB) oStepObj).getLayerInformation().getForLayerSet());
                        } else if (entity instanceof SElement
                                && ((IFCBUILDINGELEMENT) oStepObj).getHasMaterial() != null) {
                            assignMaterial((SElement) entity, ((IFCBUILDINGELEMENT) oStepObj).getHasMaterial());
                        }
                    }

                    if (oStepObj instanceof IFCPRODUCT) {

                        IFCPRODUCT product = (IFCPRODUCT) oStepObj;

                        // Only the first classification of the list and the first facet of its
                        // notation are read. A missing or unreadable source becomes an empty
                        // string, and a facet without a value gets the notation "Undefined".
                        IFCCLASSIFICATIONLIST classifications = product.getClassification();
                        if (classifications != null) {
                            IFCCLASSIFICATION classification =
                                    (IFCCLASSIFICATION) classifications.getClassifications().get(0);
                            String source = null;
                            try {
                                source = classification.getSource().getStringValue();
                            } catch (Exception e) {
                                source = "";
                            }

                            IFCNOTATIONFACET facet =
                                    (IFCNOTATIONFACET) classification.getNotation().getNotationFacets().get(0);
                            STRING notationValue = facet.getNotationValue();
                            String notation = "Undefined";
                            if (notationValue != null) {
                                notation = facet.getNotationValue().getStringValue();
                            }
                            classificationFilter.source = source;
                            classificationFilter.notation = notation;
                            // Classifications are shared. An existing `SClassification` with the
                            // same source and notation is found through the filter and reused, and
                            // a new one is created only when none matches.
                            SClassification sClassification =
                                    (SClassification) getModel().find(SClassification.class,
                                            classificationFilter);
                            if (sClassification == null) {
                                sClassification = (SClassification) getModel().create(SClassification.class);
                                sClassification.notation.setValue(notation, true);
                                sClassification.source.setValue(source, true);
                            }
                            SProduct sProduct =
                                    (SProduct) getModel().getImportedObjects().get(((IFCPRODUCT) oStepObj). getGlobalId().getStringValue());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Second sweep: relations. It needs every entity from the first sweep, because the
        // relation importers and the space-boundary linking look entities up by GlobalId.
        Enumeration<Object> enu2 = hIdsToInstances.elements();
        currentIndex = 0;
        Object oStepObj2 = null;

        monitor.setNote(SaeRes.getString("CONVERTING_RELATIONS"));
        while (enu2.hasMoreElements()) {
            try {
                ++currentIndex;
                if (currentIndex % updateStep == 0) {
                    monitor.setProgress(currentIndex);
                }
                oStepObj2 = enu2.nextElement();

                // Property-assignment relations are handled locally by `assignProperties`, which
                // needs the type cache filled by `exportPropertySet`. Every other relationship is
                // passed by class name and unique id to `importIfcRelation`, which calls back into
                // `getConnects`, `getContains` and the other `get*` methods to read its ends.
                if (oStepObj2 instanceof IFCRELATIONSHIP) {
                    if (!(oStepObj2 instanceof IFCRELASSIGNSPROPERTIES)) {
                        importIfcRelation(oStepObj2.getClass().getName(), stepModel.getUniqueID(oStepObj2));
                    } else {
                        assignProperties((com.renlerex.sae.step.ifc20.IFCRELASSIGNSPROPERTIES) oStepObj2);
                    }
                } else if (oStepObj2 instanceof IFCSPACE) {
                    // Each space is linked to every space boundary in its inverse bounded-by list
                    // through an `SBoundedBy` relation. The boundaries must already exist from the
                    // first sweep's `exportSpaceBoundary`.
                    IFCSPACE space = (IFCSPACE) oStepObj2;
                    SSpace oSpace = (SSpace) getModel().getImportedObjects().get(((IFCSPACE) oStepObj2).getGlobalId().getStringValue());

                    for (Iterator sbIte = space.getBoundedBy().iterator(); sbIte.hasNext(); ) {
                        IFCSPACEBOUNDARY ifcSb = (IFCSPACEBOUNDARY) sbIte.next();
                        SSpaceBoundary relSb  = (SSpaceBoundary) getModel().getImportedObjects().get(ifcSb.getGlobalId().getStringValue());
                        oSpace.relate(SBoundedBy.class, relSb, true);
                    }
                }

                // Every product, not only relationship objects, also records which object its
                // local placement is relative to, so coordinate systems can be chained.
                if (oStepObj2 instanceof IFCPRODUCT) {
                    exportCoordinateSystemRelation((IFCPRODUCT) oStepObj2);
                }
            } catch (Exception e) {
                // Errors on rooted objects are logged with their GlobalId and the sweep continues.
                // An error on any other object closes the monitor and rethrows, aborting the whole
                // export.
                if (oStepObj2 instanceof IFCROOT) {
                    e.printStackTrace();
                    System.err.println("Problem converting relation with guid "
                            + ((IFCROOT) oStepObj2).getGlobalId().getStringValue());
                } else {
                    monitor.close();
                    throw e;
                }
            }
        }

        currentIndex = 0;
        monitor.setNote(SaeRes.getString("CONVERTING_GEOMETRY"));
        Object oIFCObj3 = null;
        // Third sweep, run in two rounds. Round 0 builds geometry for products without openings,
        // and round 1 builds it for products that have openings. Opening elements get their shapes
        // before the elements they void, whose geometry import may rely on them.
        for (int i = 0; i < 2; i++) {
            Enumeration<Object> enu3 = hIdsToInstances.elements();
            while (enu3.hasMoreElements()) {
                try {
                    ++currentIndex;
                    if (currentIndex % updateStep == 0) {
                        // `currentIndex` is not reset between the two rounds, so it climbs to
                        // twice the instance count. Halving it keeps progress within the monitor's
                        // range. For example, with 1000 instances the last update is 2000/2 =
                        // 1000.
                        monitor.setProgress(currentIndex / 2);
                    }
                    oIFCObj3 = enu3.nextElement();
                    SEntity sEntity;
                    if (oIFCObj3 instanceof IFCPRODUCT) {
                        IFCPRODUCT product = (IFCPRODUCT) oIFCObj3;
                        boolean hasVoids = hasOpenings(product);

                        // Each product is handled in exactly one of the two rounds: without
                        // openings it matches only i == 0, and with openings only i == 1.
                        if ((i == 0 && !hasVoids) || (i == 1 && hasVoids)) {
                            String id = product.getGlobalId().getStringValue();
                            sEntity = (SEntity) getModel().getImportedObjects().get(id);
                            if (sEntity != null) {
                                // A null shape is tolerated and leaves the entity without
                                // geometry.
                                GEntity shape = importIfcGeometry(id, sEntity);
                                if (shape == null) {
                                }
                            } else {
                                System.out.println("Imported SEntity not found for " + product.getClass() + ": "+id);
                            }
                        }
                    }
                } catch (Exception e) {
                    if (oIFCObj3 instanceof IFCROOT) {
                        e.printStackTrace();
                        System.err.println("Problem creating product geometry with guid "
                                + ((IFCROOT) oIFCObj3).getGlobalId().getStringValue());
                    } else {
                        monitor.close();
                        throw e;
                    }
                }
            }
        }
        monitor.close();
    }

    /**
     * True only for building elements whose inverse has-openings list is non-empty. Any other
     * product, including the opening elements themselves, counts as having none.
     */
    private boolean hasOpenings(IFCPRODUCT product) {
        if (product instanceof IFCBUILDINGELEMENT) {
            IFCBUILDINGELEMENT buidingElement = (IFCBUILDINGELEMENT) product;
            Vector openings = buidingElement.getHasOpenings();
            if (!(openings == null || openings.isEmpty())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Missing name or phase strings are passed on as null, not as empty strings.
     */
    protected void exportProject(IFCPROJECT oProject) {
        STRING name = oProject.getName();
        STRING phase = oProject.getPhase();
        importIfcProject(oProject.getGlobalId().getStringValue(), name != null ? name.getStringValue() : null, phase != null ? phase.getStringValue() : null);
    }

    /**
     * Missing calculated area or perimeter becomes 0. The site is keyed by the model's unique id
     * rather than by its GlobalId string, as the project and building are.
     */
    protected void exportSite(IFCSITE oSite) {
        IFCAREAMEASURE area = oSite.getCalcSiteArea();
        double dArea = 0d;
        if (area != null) {
            dArea = stepToDouble(area);
        }
        IFCPOSITIVELENGTHMEASURE perimeter = oSite.getCalcSitePerimeter();
        double dPerimeter = 0d;
        if (perimeter != null) {
            dPerimeter = stepToDouble(perimeter);
        }
        importIfcSite(stepModel.getUniqueID(oSite), dArea, dPerimeter, null);
    }

    protected void exportBuilding(IFCBUILDING oBuilding) {
        IFCAREAMEASURE area = oBuilding.getCalcSiteCoverage();
        double dArea = 0d;
        if (area != null) {
            dArea = stepToDouble(area);
        }
        IFCVOLUMEMEASURE volume = oBuilding.getCalcTotalVolume();
        double dVolume = 0d;
        if (volume != null) {
            dVolume = stepToDouble(volume);
        }
        STRING name = oBuilding.getBuildingName();
        importIfcBuilding(oBuilding.getGlobalId().getStringValue(), name != null ? name.getStringValue() : null, dArea, dVolume, null);
    }

    /**
     * Unlike the other exporters, absent storey area, height and volume are passed as null
     * `Double`s rather than 0, so the importer can tell an unknown value from a zero one.
     */
    protected void exportBuildingStorey(IFCBUILDINGSTOREY oStorey) {
        IFCAREAMEASURE area = oStorey.getCalcTotalArea();
        Double dArea = null;
        if (area != null) {
            dArea = new Double(stepToDouble(area));
        }
        IFCLENGTHMEASURE height = oStorey.getCalcTotalHeight();
        Double dHeight = null;
        if (height != null) {
            dHeight = new Double(stepToDouble(height));
        }
        IFCVOLUMEMEASURE volume = oStorey.getCalcTotalVolume();
        Double dVolume = null;
        if (volume != null) {
            dVolume = new Double(stepToDouble(volume));
        }
        STRING name = oStorey.getBuildingStoreyName();
        importIfcBuildingStorey(oStorey.getGlobalId().getStringValue(), name != null ? name.getStringValue() : null, dArea, dHeight, dVolume);
    }

    /**
     * Each calculated quantity that is absent becomes 0. The name and reference strings become
     * null when absent.
     */
    protected void exportSpace(IFCSPACE oSpace) {
        IFCAREAMEASURE area = oSpace.getCalcTotalArea();
        double dArea = 0d;
        if (area != null) {
            dArea = stepToDouble(area);
        }
        IFCPOSITIVELENGTHMEASURE height = oSpace.getCalcAverageHeight();
        double dHeight = 0d;
        if (height != null) {
            dHeight = stepToDouble(height);
        }
        IFCPOSITIVELENGTHMEASURE perimeter = oSpace.getCalcTotalPerimeter();
        double dPerimeter = 0d;
        if (perimeter != null) {
            dPerimeter = stepToDouble(perimeter);
        }
        IFCVOLUMEMEASURE volume = oSpace.getCalcTotalVolume();
        double dVolume = 0d;
        if (volume != null) {
            dVolume = stepToDouble(volume);
        }
        STRING name = oSpace.getSpaceName();
        STRING ref = oSpace.getSpaceReference();
        importIfcSpace(oSpace.getGlobalId().getStringValue(), name != null ? name.getStringValue() : null,
                ref != null ? ref.getStringValue() : null, dArea, dHeight, dPerimeter, dVolume, null);
    }

    /**
     * The boundary keeps its list of bounded spaces as IFC objects. It is marked physical only
     * when the enum equals PHYSICAL, so a virtual or other value gives false. The provided-by list
     * passed on is always empty here.
     */
    protected void exportSpaceBoundary(IFCSPACEBOUNDARY oSpaceBoundary) {
        IFCSPACE_VECTOR bounds = oSpaceBoundary.getBounds();
        double dArea = 0d;
        IFCAREAMEASURE area = oSpaceBoundary.getCalcBoundarySurfaceArea();
        if (area != null) {
            dArea = stepToDouble(area);
        }

        Vector providedBy = new Vector();
        boolean isPhysical = oSpaceBoundary.getPhysicalOrVirtualBoundary().equals(IFCPHYSICALORVIRTUALENUM.PHYSICAL);
        importIfcSpaceBoundary(oSpaceBoundary.getGlobalId().getStringValue(), dArea, bounds, isPhysical, providedBy);
    }

    /**
     * A wall is only imported when it has layer information. A wall without a layer usage gets no
     * `SWall`, so later lookups by its GlobalId find nothing and its materials, relations and
     * geometry are skipped.
     */
    protected void exportWall(IFCWALL oWall) {
        IFCVOLUMEMEASURE volume = oWall.getCalcWallVolume();
        double dVolume = 0d;
        if (volume != null) {
            dVolume = stepToDouble(volume);
        }

        IFCMATERIALLAYERSETUSAGE usage = oWall.getLayerInformation();
        if (usage != null) {
            importIfcWall(oWall.getGlobalId().getStringValue(), dVolume);
        }
    }

    /**
     * Absent quantities become 0. No type string is derived here, so the column's type comes only
     * from a later property-set assignment.
     */
    protected void exportColumn(IFCCOLUMN oColumn) {
        IFCAREAMEASURE area = oColumn.getCalcColumnSectionArea();
        double dArea = 0d;
        if (area != null) {
            dArea = stepToDouble(area);
        }
        IFCVOLUMEMEASURE volume = oColumn.getCalcColumnVolume();
        double dVolume = 0d;
        if (volume != null) {
            dVolume = stepToDouble(volume);
        }
        IFCAREAMEASURE sectionArea = oColumn.getCalcColumnSectionArea();
        double dSectionArea = 0d;
        if (sectionArea != null) {
            dSectionArea = stepToDouble(sectionArea);
        }
        String sType = null;
        importIfcColumn(oColumn.getGlobalId().getStringValue(), dArea, dVolume, dSectionArea, sType);
    }

    /**
     * Finds the identifying string of a property set among its simple properties with STRING
     * values. For space types, a property named "Description" or "Reference" qualifies; for every
     * other type, only "Reference" does. Names are compared without case. The first qualifying
     * property wins, and null is returned when none qualifies or when `typeClass` is null.
     */
    protected String getIdFromPropertySet(IFCPROPERTYSET propertyset, Class typeClass) {
        if (typeClass == null) {
            return null;
        }
        Enumeration setProperties = propertyset.getHasProperties().elements();
        String id = null;
        while (setProperties.hasMoreElements()) {
            IFCPROPERTY prop = (IFCPROPERTY) setProperties.nextElement();
            if (!(prop instanceof IFCSIMPLEPROPERTY)) {
                continue;
            }
            Object ob = ((IFCSIMPLEPROPERTY) prop).getValueComponent();
            if (!(ob instanceof STRING)) {
                continue;
            }
            String pName = prop.getName().getValue();
            if (((!SSpaceType.class.isAssignableFrom(typeClass)) &&
                    (pName.equalsIgnoreCase("Reference")))
                    ||
                    ((SSpaceType.class.isAssignableFrom(typeClass)) &&
                            ((pName.equalsIgnoreCase("Description")) || (pName.equalsIgnoreCase("Reference"))))) {
                STRING str = (STRING) ob;
                id = str.getValue();
                break;
            }
        }
        return id;
    }

    /**
     * Turns a recognised property set into a shared `SType`. The set's name picks the type class
     * through `namesToTypes`, and the reference found by `getIdFromPropertySet` replaces the
     * unique id as the key. Unknown names and sets without a reference create nothing.
     */
    protected void exportPropertySet(IFCPROPERTYSET propertyset) {
        String id = stepModel.getUniqueID(propertyset);
        String psetName = propertyset.getName().getStringValue();
        Class typeClass = (Class) namesToTypes.get(psetName);

        id = getIdFromPropertySet(propertyset, typeClass);

        if (typeClass == null || id == null) {
            return;
        }

        // The per-type inner map is created lazily on the first set of that type.
        // `assignProperties` later reads the same map.
        HashMap importedPropertySetsShared = (HashMap) importedPropertySets.get(typeClass);
        if (importedPropertySetsShared == null) {
            importedPropertySetsShared = new HashMap();
            importedPropertySets.put(typeClass, importedPropertySetsShared);
        }

        try {
            // The first set with a given reference creates the type and reads its properties.
            // Later sets with the same reference are skipped entirely, so their property values
            // never reach the shared type.
            if (!importedPropertySetsShared.containsKey(id)) {
                Enumeration setProperties = propertyset.getHasProperties().elements();
                SType obj = (SType) getModel().create(typeClass);
                obj.code.setValue(id, true);
                importedPropertySetsShared.put(id, obj);

                // Wall types read a boolean "ExternalWall" and a "FireRating" that may be numeric
                // or text. A numeric rating is stored in `Double.toString` form, so 90 becomes
                // "90.0".
                if (obj instanceof SWallType) {
                    SWallType wallType = (SWallType) obj;
                    while (setProperties.hasMoreElements()) {
                        Object property = setProperties.nextElement();
                        if (!(property instanceof IFCSIMPLEPROPERTY)) {
                            continue;
                        }
                        IFCSIMPLEPROPERTY sProp = (IFCSIMPLEPROPERTY) property;
                        Object ob = sProp.getValueComponent();
                        String pName = sProp.getName().getValue();
                        if (((ob instanceof IFCBOOLEAN)) && pName.equalsIgnoreCase("ExternalWall")) {
                            IFCBOOLEAN iBoolean = (IFCBOOLEAN) ob;
                            wallType.isExternal.setValue(iBoolean.getBooleanValue(), true);
                        } else if (pName.equalsIgnoreCase("FireRating")) {
                            if (ob instanceof REAL) {
                                double value = ((REAL) ob).getValue();
                                wallType.fireRating.setValue(Double.toString(value), true);
                            } else if (ob instanceof STRING) {
                                wallType.fireRating.setValue(((STRING) ob).getStringValue(), true);
                            }
                        }
                    }
                } else if (obj instanceof SDoorType) {
                    SDoorType doorType = (SDoorType) obj;
                    while (setProperties.hasMoreElements()) {
                        Object property = setProperties.nextElement();
                        if (!(property instanceof IFCSIMPLEPROPERTY)) {
                            continue;
                        }
                        IFCSIMPLEPROPERTY sProp = (IFCSIMPLEPROPERTY) property;
                        Object ob = sProp.getValueComponent();
                        String pName = sProp.getName().getValue();
                        if (ob instanceof IFCBOOLEAN && pName.equalsIgnoreCase("IsExterior")) {
                            doorType.isExternal.setValue(((IFCBOOLEAN) ob).getBooleanValue(), true);
                        } else if (ob instanceof STRING && pName.equalsIgnoreCase("FireRating")) {
                            doorType.fireRating.setValue(((STRING) ob).getStringValue(), true);
                        }
                    }
                } else if (obj instanceof SWindowType) {
                    SWindowType windowType = (SWindowType) obj;
                    while (setProperties.hasMoreElements()) {
                        Object property = setProperties.nextElement();
                        if (!(property instanceof IFCSIMPLEPROPERTY)) {
                            continue;
                        }
                        IFCSIMPLEPROPERTY sProp = (IFCSIMPLEPROPERTY) property;
                        Object ob = sProp.getValueComponent();
                        String pName = sProp.getName().getValue();
                        if (((ob instanceof IFCBOOLEAN)) && pName.equalsIgnoreCase("IsExterior")) {
                            windowType.isExternal.setValue(((IFCBOOLEAN) ob).getBooleanValue(), true);
                        } else if (((ob instanceof STRING)) && pName.equalsIgnoreCase("FireRating")) {
                            windowType.fireRating.setValue(((STRING) ob).getStringValue(), true);
                        } else if (ob instanceof IFCPOSITIVELENGTHMEASURE) {
                            IFCPOSITIVELENGTHMEASURE measure = (IFCPOSITIVELENGTHMEASURE) ob;
                            if (pName.equalsIgnoreCase("NominalHeight")) {
                            } else if (pName.equalsIgnoreCase("NominalWidth")) {

                            }
                        }
                    }
                } else if (obj instanceof SSlabType) {
                    // Slab types only read "FireRating", accepting a number (stored as its
                    // `Double.toString` text) or a string.
                    SSlabType slabType = (SSlabType) obj;
                    while (setProperties.hasMoreElements()) {
                        Object property = setProperties.nextElement();
                        if (!(property instanceof IFCSIMPLEPROPERTY)) {
                            continue;
                        }
                        IFCSIMPLEPROPERTY sProp = (IFCSIMPLEPROPERTY) property;
                        Object ob = sProp.getValueComponent();
                        String pName = sProp.getName().getValue();
                        if (pName.equalsIgnoreCase("FireRating")) {
                            if (ob instanceof REAL) {
                                double value = ((REAL) ob).getValue();
                                slabType.fireRating.setValue(Double.toString(value), true);
                            } else if (ob instanceof STRING) {
                                slabType.fireRating.setValue(((STRING) ob).getStringValue(), true);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Absent area, volume and section area become 0. The beam is keyed by the model's unique id.
     */
    protected void exportBeam(IFCBEAM oBeam) {
        IFCAREAMEASURE area = oBeam.getCalcBeamSectionArea();
        double dArea = 0d;
        if (area != null) {
            dArea = stepToDouble(area);
        }
        IFCVOLUMEMEASURE volume = oBeam.getCalcBeamVolume();
        double dVolume = 0d;
        if (volume != null) {
            dVolume = stepToDouble(volume);
        }
        IFCAREAMEASURE sectionArea = oBeam.getCalcBeamSectionArea();
        double dSectionArea = 0d;
        if (sectionArea != null) {
            dSectionArea = stepToDouble(sectionArea);
        }
        String sType = null;
        importIfcBeam(stepModel.getUniqueID(oBeam), dArea, dVolume, dSectionArea, sType);
    }

    /**
     * Only the calculated opening area is passed on, with 0 when it is absent.
     */
    protected void exportOpening(IFCOPENINGELEMENT oOpening) {
        IFCAREAMEASURE area = oOpening.getCalcOpeningArea();
        double dArea = 0d;
        if (area != null) {
            dArea = stepToDouble(area);
        }
        importIfcOpening(stepModel.getUniqueID(oOpening), dArea);
    }

    /**
     * Windows and doors carry no quantities here; their types come later from property sets.
     */
    protected void exportWindow(IFCWINDOW oWindow) {
        importIfcWindow(stepModel.getUniqueID(oWindow));
    }

    protected void exportDoor(IFCDOOR oDoor) {
        importIfcDoor(stepModel.getUniqueID(oDoor));
    }

    /**
     * A slab whose predefined type is ROOF is imported as a roof, keeping its area and volume.
     * Every other slab, including one without a predefined type, becomes an ordinary slab.
     */
    protected void exportSlab(IFCSLAB oSlab) {
        IFCAREAMEASURE area = oSlab.getCalcSlabArea();
        double dArea = 0d;
        if (area != null) {
            dArea = stepToDouble(area);
        }
        IFCVOLUMEMEASURE volume = oSlab.getCalcSlabVolume();
        double dVolume = 0d;
        if (volume != null) {
            dVolume = stepToDouble(volume);
        }
        IFCMATERIALLAYERSETUSAGE usage = oSlab.getLayerInformation();
        IFCMATERIALLAYERSET set = null;
        if (usage != null) {
            set = usage.getForLayerSet();
        }

        String sType = null;

        IFCSLABTYPEENUM slabType = oSlab.getPredefinedType();
        if (slabType != null && slabType.equals(IFCSLABTYPEENUM.ROOF)) {
            importIfcRoof(stepModel.getUniqueID(oSlab), dArea, dVolume);
        } else {
            importIfcSlab(stepModel.getUniqueID(oSlab), dArea, dVolume, sType);
        }
    }

    /**
     * Only the total roof surface area is read; the volume is always passed as 0.
     */
    protected void exportRoof(IFCROOF oRoof) {
        IFCAREAMEASURE area = oRoof.getCalcTotalRoofSurfaceArea();
        double dArea = 0d;
        if (area != null) {
            dArea = stepToDouble(area);
        }
        importIfcRoof(stepModel.getUniqueID(oRoof), dArea, 0);
    }

    /**
     * Records that the product's placement is relative to another object's placement. The
     * referenced object is cast to `IFCROOT`, and the relation runs from the reference's unique id
     * to the product's. Without a local placement or a relative-to reference, nothing is recorded.
     */
    protected void exportCoordinateSystemRelation(IFCPRODUCT oProduct) {
        IFCLOCALPLACEMENT oLocalPlacement = oProduct.getLocalPlacement();
        IFCOBJECTWITHPLACEMENTSELECT oPlacementSelect = null;
        if (oLocalPlacement != null) {
            oPlacementSelect = oLocalPlacement.getPlacementRelTo();
        }

        IFCROOT oRefObj = null;
        if (oPlacementSelect != null) {
            oRefObj = (IFCROOT) oPlacementSelect;
        }

        if (oRefObj != null) {
            String sId = stepModel.getUniqueID(oProduct);
            String sRefId = stepModel.getUniqueID(oRefObj);
            importIfcCoordinateSystemRelation(sRefId, sId);
        }
    }

    /**
     * Missing manufacturer name, model label or model reference become empty strings. The
     * organisation is created first, and its result is passed into the manufacturer-information
     * import.
     */
    protected void exportManufacetureInformation(IFCMANUFACTUREINFORMATION info) {
        IFCORGANIZATION manufacturer = info.getManufacturer();
        STRING name = manufacturer.getName();
        String manufacturerName = "";
        if (name != null) {
            manufacturerName = name.getStringValue();
        }

        STRING modelLabel = info.getModelLabel();
        String modelLabelVal = "";
        if (modelLabel != null) {
            modelLabelVal = modelLabel.getStringValue();
        }

        STRING modelReference = info.getModelReference();
        String modelRefVal = "";
        if (modelReference != null) {
            modelRefVal = modelReference.getStringValue();
        }

        importIfcManufacturerInformation(info.getGlobalId().getStringValue(),
                importIfcOrganization(manufacturerName),
                modelLabelVal, modelRefVal);
    }

    /**
     * Converts a cartesian point through the length converter. A two-coordinate point gets z = 0,
     * so 2D profile points land in the XY plane.
     */
    public Point stepToPoint(IFCCARTESIANPOINT point) {
        double x, y, z;
        Vector vLengthMeasures = point.getCoordinates();

        x = stepToDouble((IFCLENGTHMEASURE) vLengthMeasures.elementAt(0));
        y = stepToDouble((IFCLENGTHMEASURE) vLengthMeasures.elementAt(1));

        z = 0.0;
        if (vLengthMeasures.size() > 2) {
            z = stepToDouble((IFCLENGTHMEASURE) vLengthMeasures.elementAt(2));
        }
        return new Point(x, y, z);
    }

    /**
     * Length values are scaled by `lenghtUnitConverter`, which `getUnitAssignments` sets from the
     * project's length unit.
     */
    public double stepToDouble(IFCLENGTHMEASURE oLengthMeasure) {
        double dValue;
        dValue = oLengthMeasure.getValue(lenghtUnitConverter);
        return dValue;
    }

    /**
     * A positive length measure wraps a plain length measure, so it is unwrapped and converted the
     * same way.
     */
    public double stepToDouble(IFCPOSITIVELENGTHMEASURE oPositiveLengthMeasure) {
        IFCLENGTHMEASURE oLengthMeasure;
        double dValue;

        oLengthMeasure = oPositiveLengthMeasure.getValue();
        dValue = stepToDouble(oLengthMeasure);
        return dValue;
    }

    /**
     * Numeric measures are dimensionless and are returned without any unit conversion.
     */
    public double stepToDouble(IFCNUMERICMEASURE oNumericMeasure) {
        double dValue;
        dValue = oNumericMeasure.getValue();
        return dValue;
    }

    /**
     * Plane angles go through the plane-angle converter chosen in `getUnitAssignments`: radians or
     * degrees.
     */
    public double stepToDouble(IFCPLANEANGLEMEASURE oMeasure) {
        double dValue;
        dValue = oMeasure.getValue(planeAngleUnitConverter);
        return dValue;
    }

    /**
     * Solid angles use their own converter, set independently of the plane-angle one.
     */
    public double stepToDouble(IFCSOLIDANGLEMEASURE oMeasure) {
        double dValue;
        dValue = oMeasure.getValue(solidAngleUnitConverter);
        return dValue;
    }

    /**
     * Area and volume use their own converters, set from the project's area and volume units
     * rather than derived from the length unit.
     */
    public double stepToDouble(IFCAREAMEASURE oAreaMeasure) {
        double dValue;
        dValue = oAreaMeasure.getValue(areaUnitConverter);
        return dValue;
    }

    public double stepToDouble(IFCVOLUMEMEASURE oVolumeMeasure) {
        double dValue;
        dValue = oVolumeMeasure.getValue(volumeUnitConverter);
        return dValue;
    }

    /**
     * Builds a closed rectangle anchored at the origin, with the first point repeated at the end.
     * For X = 2 and Y = 3 the points are (0,0), (2,0), (2,3), (0,3), (0,0). The profile's own
     * position is not applied here.
     */
    public Vector stepToProfile(IFCRECTANGLEPROFILEDEF oRectangle) {
        double x, y;
        IFCPOSITIVELENGTHMEASURE xMeasure, yMeasure;

        xMeasure = oRectangle.getXDim();
        yMeasure = oRectangle.getYDim();
        x = stepToDouble(xMeasure);
        y = stepToDouble(yMeasure);
        Vector vPoints = new Vector();
        Point point1 = new Point(0.0, 0.0, 0.0);
        Point point2 = new Point(x, 0.0, 0.0);
        Point point3 = new Point(x, y, 0.0);
        Point point4 = new Point(0.0, y, 0.0);
        Point point5 = new Point(0.0, 0.0, 0.0); // to close
        vPoints.add(point1);
        vPoints.add(point2);
        vPoints.add(point3);
        vPoints.add(point4);
        vPoints.add(point5);
        return vPoints;
    }

    /**
     * Builds a transform from a 2D placement. Without a RefDirection the x axis defaults to
     * (1,0,0), and a two-component direction gets z = 0. The rotation is built from that x
     * direction alone, with the converted location as origin and a scale of 1.
     */
    public TransformationMatrix stepToCoordinateSystem(IFCAXIS2PLACEMENT2D oAxis2Placement2D) {
        IFCDIRECTION oXAxis;
        IFCCARTESIANPOINT oLocation;

        oXAxis = oAxis2Placement2D.getRefDirection();
        oLocation = oAxis2Placement2D.getLocation();

        Point oOrigin = stepToPoint(oLocation);

        REAL_VECTOR vDirections2;
        REAL xX, xY, xZ;
        double[] dXDir = new double[3];
        if (oXAxis != null) {
            vDirections2 = oXAxis.getDirectionRatios();
            xX = (REAL) vDirections2.elementAt(0);
            xY = (REAL) vDirections2.elementAt(1);
            xZ = null;
            if (vDirections2.size() > 2) {
                xZ = (REAL) vDirections2.elementAt(2);
            }
            dXDir[0] = xX.getValue();
            dXDir[1] = xY.getValue();
            if (vDirections2.size() > 2) {
                dXDir[2] = xZ.getValue();
            } else {
                dXDir[2] = 0d;
            }
        } else {
            dXDir[0] = 1d;
            dXDir[1] = 0d;
            dXDir[2] = 0d;
        }

        RotationMatrix rMatrix = new RotationMatrix(dXDir);
        TransformationMatrix tMatrix = new TransformationMatrix(rMatrix, oOrigin, 1.0);
        return tMatrix;
    }

    /**
     * Dispatches a placement to the 2D or 3D overload by its runtime class. Any other placement
     * type yields null.
     */
    public TransformationMatrix stepToCoordinateSystem(IFCAXIS2PLACEMENT oAxis2Placement) {
        Object value = oAxis2Placement;
        if (value instanceof IFCAXIS2PLACEMENT2D) {
            return stepToCoordinateSystem((IFCAXIS2PLACEMENT2D) value);
        } else if (value instanceof IFCAXIS2PLACEMENT3D) {
            return stepToCoordinateSystem((IFCAXIS2PLACEMENT3D) value);
        }
        return null;
    }

    /**
     * Builds a transform from a 3D placement using both the RefDirection (x) and the Axis (z).
     * Defaults are x = (1,0,0) and z = (0,0,1) when either is missing. A two-component z direction
     * gets a z component of 1, so (0.5, 0.5) becomes (0.5, 0.5, 1). A two-component x direction
     * gets 0.
     */
    public TransformationMatrix stepToCoordinateSystem(IFCAXIS2PLACEMENT3D oAxis2Placement3D) {
        IFCDIRECTION oXAxis;
        IFCDIRECTION oZAxis;
        IFCCARTESIANPOINT oLocation;

        oXAxis = oAxis2Placement3D.getRefDirection();
        oZAxis = oAxis2Placement3D.getAxis();
        oLocation = oAxis2Placement3D.getLocation();

        Point oOrigin = stepToPoint(oLocation);

        REAL_VECTOR vXDirections2, vZDirections2;

        REAL xX, xY, xZ;
        REAL zX, zY, zZ;

        double[] dXDir = new double[3];
        double[] dZDir = new double[3];
        if (oXAxis != null) {
            vXDirections2 = oXAxis.getDirectionRatios();
            xX = (REAL) vXDirections2.elementAt(0);
            xY = (REAL) vXDirections2.elementAt(1);
            xZ = null;
            if (vXDirections2.size() > 2) {
                xZ = (REAL) vXDirections2.elementAt(2);
            }
            dXDir[0] = xX.getValue();
            dXDir[1] = xY.getValue();
            if (vXDirections2.size() > 2) {
                dXDir[2] = xZ.getValue();
            } else {
                dXDir[2] = 0d;
            }

        } else {
            dXDir[0] = 1d;
            dXDir[1] = 0d;
            dXDir[2] = 0d;
        }

        if (oZAxis != null) {
            vZDirections2 = oZAxis.getDirectionRatios();
            zX = (REAL) vZDirections2.elementAt(0);
            zY = (REAL) vZDirections2.elementAt(1);
            zZ = null;
            if (vZDirections2.size() > 2) {
                zZ = (REAL) vZDirections2.elementAt(2);
            }
            dZDir[0] = zX.getValue();
            dZDir[1] = zY.getValue();
            if (vZDirections2.size() > 2) {
                dZDir[2] = zZ.getValue();
            } else {
                dZDir[2] = 1d;
            }
        } else {
            dZDir[0] = 0d;
            dZDir[1] = 0d;
            dZDir[2] = 1d;
        }
        RotationMatrix rMatrix = new RotationMatrix(dXDir, dZDir);
        TransformationMatrix tMatrix = new TransformationMatrix(rMatrix, oOrigin, 1.0);
        return tMatrix;
    }

    /**
     * Wraps a string in single quotes unless it already starts and ends with one. "abc" becomes
     * "'abc'", and "'abc'" is kept as is. Null passes through as null.
     */
    public STRING toStepString(String s) {
        if (s == null)
            return null;
        if (!(s.startsWith("'") && s.endsWith("'"))) {
            s = "'" + s + "'";
        }
        return new STRING(s);
    }

    public IFCGLOBALLYUNIQUEID toStepGloballyUniqueId(SEntity oEntity) {
        return toStepGloballyUniqueId(oEntity.getUniqueId());
    }

    /**
     * Creates a fresh GUID instance from the shared generator. `toStepString` only adds quotes
     * when the generated value does not already have them.
     */
    public IFCGLOBALLYUNIQUEID toStepGloballyUniqueId() {
        String sUniqueId = (String) StepInterface.getQuotedGloballyUniqueId();
        STRING sId = toStepString(sUniqueId);
        IFCGLOBALLYUNIQUEID oStepGloballyUniqueId = new IFCGLOBALLYUNIQUEID(sId.toString());
        return oStepGloballyUniqueId;
    }

    /**
     * A null id is replaced by a freshly generated one, which is then quoted. A given id is quoted
     * unless it already starts and ends with a single quote.
     */
    public IFCGLOBALLYUNIQUEID toStepGloballyUniqueId(String sId) {

        if (sId == null) {
            sId = (String) StepInterface.getQuotedGloballyUniqueId();
            sId = "'" + sId + "'";
        } else if (!(sId.startsWith("'") && sId.endsWith("'"))) {
            sId = "'" + sId + "'";
        }

        String stringId = new String(sId);
        IFCGLOBALLYUNIQUEID oStepGloballyUniqueId = new IFCGLOBALLYUNIQUEID(stringId);
        return oStepGloballyUniqueId;
    }

    /**
     * Reads an IFC bounding box, whose corner is its minimum point, into a `BoundingBox` whose
     * location is the centre of its base. The corner moves by half of X and Y, and z is unchanged.
     * Corner (0,0,0) with dimensions 4, 2, 3 gives location (2,1,0). `toStepBoundingBox` applies
     * the inverse shift.
     */
    public BoundingBox stepToBoundingBox(IFCBOUNDINGBOX oBoundingBox) {
        double x, y, z;
        IFCCARTESIANPOINT oCaterianPoint;
        Point oCorner;
        IFCPOSITIVELENGTHMEASURE oPositiveLengthMeasure;
        IFCLENGTHMEASURE oLengthMeasure;

        oCaterianPoint = oBoundingBox.getCorner();
        oCorner = stepToPoint(oCaterianPoint);

        oPositiveLengthMeasure = oBoundingBox.getXDim();
        oLengthMeasure = oPositiveLengthMeasure.getValue();
        x = stepToDouble(oLengthMeasure);

        oPositiveLengthMeasure = oBoundingBox.getYDim();
        oLengthMeasure = oPositiveLengthMeasure.getValue();
        y = stepToDouble(oLengthMeasure);

        oPositiveLengthMeasure = oBoundingBox.getZDim();
        oLengthMeasure = oPositiveLengthMeasure.getValue();
        z = stepToDouble(oLengthMeasure);

        BoundingBox oBox = new BoundingBox(null);

        oCorner.x += (x / 2.0);
        oCorner.y += (y / 2.0);

        oBox.setLocation(oCorner);
        oBox.x.setValue(x, true);
        oBox.y.setValue(y, true);
        oBox.z.setValue(z, true);
        return oBox;
    }

    public IFCAXIS2PLACEMENT3D toStepAxis2Placement3d(CoordinateSystem coords) {

        return null;
    }

    /**
     * Always writes three coordinates, even for a planar point. The created instances are returned
     * but not added to `stepModel`.
     */
    public IFCCARTESIANPOINT toStepCartesianPoint(Point oPoint) {
        IFCLENGTHMEASURE xMeasure, yMeasure, zMeasure;
        IFCLENGTHMEASURE_VECTOR vec = new IFCLENGTHMEASURE_VECTOR();
        xMeasure = new IFCLENGTHMEASURE(oPoint.x);
        vec.addElement(xMeasure);
        yMeasure = new IFCLENGTHMEASURE(oPoint.y);
        vec.addElement(yMeasure);
        zMeasure = new IFCLENGTHMEASURE(oPoint.z);
        vec.addElement(zMeasure);
        IFCCARTESIANPOINT point = new IFCCARTESIANPOINT(vec);
        return point;
    }

    public IFCDIRECTION toStepDirection(Point oDirection) {
        REAL xReal, yReal, zReal;
        REAL_VECTOR vec = new REAL_VECTOR();
        xReal = new REAL(oDirection.x);
        vec.add(xReal);
        yReal = new REAL(oDirection.y);
        vec.add(yReal);
        zReal = new REAL(oDirection.z);
        vec.add(zReal);
        IFCDIRECTION dir = new IFCDIRECTION(vec);
        return dir;
    }

    public IFCPOSITIVELENGTHMEASURE toStepPositiveLengthMeasure(double dValue) {
        IFCLENGTHMEASURE lmValue = new IFCLENGTHMEASURE(dValue);
        IFCPOSITIVELENGTHMEASURE plmValue = new IFCPOSITIVELENGTHMEASURE(lmValue);
        return plmValue;
    }

    /**
     * Converts the product's bounding boxes and extrusions to STEP items. Geometry of any other
     * class is not converted on its own.
     */
    public IFCGEOMETRICREPRESENTATIONITEM_VECTOR toStepGeometricRepresentationItems(SProduct oEntity) {
        IFCGEOMETRICREPRESENTATIONITEM_VECTOR vec = new IFCGEOMETRICREPRESENTATIONITEM_VECTOR();
        GEntity[] geometries;
        IFCGEOMETRICREPRESENTATIONITEM item;
        geometries = oEntity.getGeometries();
        item = null;
        for (int i = 0; i < geometries.length; i++) {
            if (BoundingBox.class.isAssignableFrom(geometries[i].getClass())) {
                item = toStepBoundingBox((BoundingBox) geometries[i]);
            } else if (Extrusion.class.isAssignableFrom(geometries[i].getClass())) {
                item = toStepAttDrivenExtrudedSolid((Extrusion) geometries[i]);
            }
            if (item != null) {
                vec.add(item);
            }
        }
        return vec;
    }

    /**
     * Writes a `BoundingBox` back as an IFC bounding box. X and Y are shifted by half the
     * dimensions to turn the base-centre location into the minimum corner, so location (2,1,0)
     * with dimensions 4, 2, 3 gives corner (0,0,0). Every intermediate measure, point and the box
     * itself is registered with `stepModel` under its own newly generated quoted GUID.
     */
    public IFCGEOMETRICREPRESENTATIONITEM toStepBoundingBox(BoundingBox oBB) {
        Vector3d location = new Vector3d();
        oBB.getTransformation().get(location);
        double x, y, z, dXDim, dYDim, dZDim;
        String sId;

        dXDim = oBB.x.getDoubleValue();
        dYDim = oBB.y.getDoubleValue();
        dZDim = oBB.z.getDoubleValue();
        x = location.x - dXDim / 2d;

        IFCLENGTHMEASURE xMeasure = new IFCLENGTHMEASURE(x);
        sId = (String) StepInterface.getQuotedGloballyUniqueId();
        stepModel.addInstance("IFCLENGTHMEASURE", xMeasure, sId);

        y = location.y - dYDim / 2d;
        IFCLENGTHMEASURE yMeasure = new IFCLENGTHMEASURE(y);
        sId = (String) StepInterface.getQuotedGloballyUniqueId();
        stepModel.addInstance("IFCLENGTHMEASURE", yMeasure, sId);

        z = location.z;
        IFCLENGTHMEASURE zMeasure = new IFCLENGTHMEASURE(z);
        sId = (String) StepInterface.getQuotedGloballyUniqueId();
        stepModel.addInstance("IFCLENGTHMEASURE", zMeasure, sId);

        IFCLENGTHMEASURE_VECTOR coordinates = new IFCLENGTHMEASURE_VECTOR();
        coordinates.add(xMeasure);
        coordinates.add(yMeasure);
        coordinates.add(zMeasure);

        IFCCARTESIANPOINT corner = new IFCCARTESIANPOINT(coordinates);
        sId = (String) StepInterface.getQuotedGloballyUniqueId();
        stepModel.addInstance("IFCCARTESIANPOINT", corner, sId);

        IFCLENGTHMEASURE xLength = new IFCLENGTHMEASURE(dXDim);
        sId = (String) StepInterface.getQuotedGloballyUniqueId();
        stepModel.addInstance("IFCLENGTHMEASURE", xLength, sId);

        IFCPOSITIVELENGTHMEASURE xDim = new IFCPOSITIVELENGTHMEASURE(xLength);
        sId = (String) StepInterface.getQuotedGloballyUniqueId();
        stepModel.addInstance("IFCPOSITIVELENGTHMEASURE", xDim, sId);

        IFCLENGTHMEASURE yLength = new IFCLENGTHMEASURE(dYDim);
        sId = (String) StepInterface.getQuotedGloballyUniqueId();
        stepModel.addInstance("IFCLENGTHMEASURE", yLength, sId);

        IFCPOSITIVELENGTHMEASURE yDim = new IFCPOSITIVELENGTHMEASURE(yLength);
        sId = (String) StepInterface.getQuotedGloballyUniqueId();
        stepModel.addInstance("IFCPOSITIVELENGTHMEASURE", yDim, sId);

        IFCLENGTHMEASURE zLength = new IFCLENGTHMEASURE(dZDim);
        sId = (String) StepInterface.getQuotedGloballyUniqueId();
        stepModel.addInstance("IFCLENGTHMEASURE", zLength, sId);

        IFCPOSITIVELENGTHMEASURE zDim = new IFCPOSITIVELENGTHMEASURE(zLength);
        sId = (String) StepInterface.getQuotedGloballyUniqueId();
        stepModel.addInstance("IFCPOSITIVELENGTHMEASURE", zDim, sId);

        IFCBOUNDINGBOX box = new IFCBOUNDINGBOX(corner, xDim, yDim, zDim);
        sId = (String) StepInterface.getQuotedGloballyUniqueId();
        stepModel.addInstance("IFCBOUNDINGBOX", box, sId);

        return box;
    }

    public IFCGEOMETRICREPRESENTATIONITEM toStepAttDrivenExtrudedSolid(Extrusion oExtrusion) {

        return null;
    }

    /**
     * Returns the transform of a product's relative placement. A 3D placement uses the 3D
     * overload, and any other placement is cast to a 2D placement. Unknown ids give null.
     */
    @Override
    public TransformationMatrix getCoordinateSystem(String sId) {
        if (stepModel.getIdToInstances().containsKey(sId)) {
            IFCPRODUCT oProduct = (IFCPRODUCT) stepModel.getIdToInstances().get(sId);
            IFCLOCALPLACEMENT oLocalPlacement = oProduct.getLocalPlacement();
            IFCAXIS2PLACEMENT oAxis2Placement = oLocalPlacement.getRelativePlacement();

            IFCPLACEMENT oPlacement = (IFCPLACEMENT) oAxis2Placement;
            TransformationMatrix tMatrix = null;

            if (IFCAXIS2PLACEMENT3D.class.isAssignableFrom(oPlacement.getClass())) {
                tMatrix = stepToCoordinateSystem((IFCAXIS2PLACEMENT3D) oPlacement);
            } else {
                tMatrix = stepToCoordinateSystem((IFCAXIS2PLACEMENT2D) oPlacement);
            }

            return tMatrix;
        }
        return null;
    }

    public SWindowType getWindowType(String sId) {
        return null;
    }

    public SDoorType getDoorType(String sId) {
        return null;
    }

    /**
     * Returns the first element whose class is exactly `clazz`; a subclass instance does not
     * match. Null is returned when none matches.
     */
    Object getObjectFromSelect(Vector selectVector, Class clazz) {
        Enumeration enu = selectVector.elements();
        while (enu.hasMoreElements()) {
            Object value = enu.nextElement();
            if (value.getClass() == clazz) {
                return value;
            }
        }
        return null;
    }

    /**
     * Same conversion as `stepToPoint`: two-coordinate points get z = 0.
     */
    Point getPoint(IFCCARTESIANPOINT ifcPoint) {
        IFCLENGTHMEASURE_VECTOR vMeasure = ifcPoint.getCoordinates();

        IFCLENGTHMEASURE x = (IFCLENGTHMEASURE) vMeasure.get(0),
                y = (IFCLENGTHMEASURE) vMeasure.get(1),
                z = (vMeasure.size() > 2)
                        ? (IFCLENGTHMEASURE) vMeasure.get(2)
                        : null;

        Point point = new Point(stepToDouble(x),
                stepToDouble(y),
                z != null ? stepToDouble(z) : 0.0);
        return point;
    }

    /**
     * Flattens a 2D curve into a point array. `sense` only affects trimmed curves. Curve types
     * other than polyline, composite and trimmed, and trimmed curves on bases other than circle or
     * line, yield null.
     */
    Point[] getPointsFromCurve(IFCCURVE curve, boolean sense) {
        Point[] points = null;
        // Polyline points keep only x and y, and any z coordinate is dropped.
        if (curve instanceof IFCPOLYLINE) {
            IFCPOLYLINE pLine = (IFCPOLYLINE) curve;
            IFCCARTESIANPOINT_VECTOR vPoints = pLine.getPoints();
            points = new Point[vPoints.size()];
            for (int i = 0; i < points.length; i++) {
                IFCCARTESIANPOINT ifcPoint = (IFCCARTESIANPOINT) vPoints.get(i);
                IFCLENGTHMEASURE_VECTOR vMeasure = ifcPoint.getCoordinates();

                IFCLENGTHMEASURE x = (IFCLENGTHMEASURE) vMeasure.get(0),
                        y = (IFCLENGTHMEASURE) vMeasure.get(1);
                points[i] = new Point(stepToDouble(x), stepToDouble(y), 0.0);
            }
            return points;
        } else if (curve instanceof IFCCOMPOSITECURVE) {
            IFCCOMPOSITECURVE cCurve = (IFCCOMPOSITECURVE) curve;
            IFCCOMPOSITECURVESEGMENT_VECTOR segments =
                    (IFCCOMPOSITECURVESEGMENT_VECTOR) cCurve.getSegments();
            Vector vPoints = new Vector();
            Point last = null;
            Enumeration ccEnum = segments.elements();
            while (ccEnum.hasMoreElements()) {
                IFCCOMPOSITECURVESEGMENT segment =
                        (IFCCOMPOSITECURVESEGMENT) ccEnum.nextElement();
                IFCCURVE sCurve = segment.getParentCurve();
                Point[] pts = getPointsFromCurve(sCurve, segment.getSameSense().getBooleanValue());
                pts = GeomUtils.filterPolyline(pts);
                vPoints.addAll(Arrays.asList(pts));
            }
            Point[] rpts = (Point[]) (Point[]) vPoints.toArray(new Point[0]);

            return GeomUtils.filterPolyline(rpts);
        } else if (curve instanceof IFCTRIMMEDCURVE) {
            IFCTRIMMEDCURVE tCurve = (IFCTRIMMEDCURVE) curve;
            IFCCURVE basisCurve = tCurve.getBasisCurve();
            IFCTRIMMINGSELECT_VECTOR trim1 = tCurve.getTrim1();
            IFCTRIMMINGSELECT sel;
            Object val = null;
            int ctr = 0;
            // Trimming selects may mix parameter values and points. The scan stops at the first
            // cartesian point, which is used as the trim position.
            while (!(val instanceof IFCCARTESIANPOINT) && ctr < trim1.size()) {
                sel = (IFCTRIMMINGSELECT) trim1.elementAt(ctr++);
                val = sel;
            }

            IFCCARTESIANPOINT point1 = (IFCCARTESIANPOINT) val;
            IFCLENGTHMEASURE_VECTOR coordinates1 = point1.getCoordinates();
            double x1 = stepToDouble((IFCLENGTHMEASURE) coordinates1.get(0));
            double y1 = stepToDouble((IFCLENGTHMEASURE) coordinates1.get(1));

            IFCTRIMMINGSELECT_VECTOR trim2 = tCurve.getTrim2();
            ctr = 0;
            val = null;
            sel = null;
            while (!(val instanceof IFCCARTESIANPOINT) && ctr < trim2.size()) {
                sel = (IFCTRIMMINGSELECT) trim2.elementAt(ctr++);
                val = sel;
            }
            IFCCARTESIANPOINT point2 = (IFCCARTESIANPOINT) val;
            IFCLENGTHMEASURE_VECTOR coordinates2 = point2.getCoordinates();
            double x2 = stepToDouble((IFCLENGTHMEASURE) coordinates2.get(0));
            double y2 = stepToDouble((IFCLENGTHMEASURE) coordinates2.get(1));

            // The effective direction is the curve's sense agreement, inverted when the caller
            // passes `sense` = false. For example, agreement true with `sense` false makes the end
            // points swap.
            boolean agreement = tCurve.getSenseAgreement().getBooleanValue();
            if (!sense) {
                agreement = !agreement;
            }
            if (!agreement) {
                double t = x1;
                x1 = x2;
                x2 = t;
                t = y1;
                y1 = y2;
                y2 = t;
            }
            // The arc is generated from the second trim point to the first around the circle's
            // centre, and reversed when the effective direction agrees. The resulting order then
            // runs from trim 1 to trim 2 in the chosen direction.
            if (basisCurve instanceof IFCCIRCLE) {
                IFCCIRCLE circle = (IFCCIRCLE) basisCurve;
                double radius = stepToDouble(circle.getRadius().getValue());
                TransformationMatrix transform = stepToCoordinateSystem(circle.getPosition());
                Point center = transform.getLocation();

                points = GeomUtils.getCirclePoints(
                        x2, y2, x1, y1, center.x, center.y, radius, true);

                if (agreement) {
                    for (int c = 0; c < points.length / 2; ++c) {
                        Point t = points[c];
                        points[c] = points[points.length - c - 1];
                        points[points.length - c - 1] = t;
                    }
                }
            } else if (basisCurve instanceof IFCLINE) {
                points = new Point[2];
                points[0] = new Point(x1, y1, 0d);
                points[1] = new Point(x2, y2, 0d);
            }
            return points;
        }
        return points;
    }

    /**
     * Returns the first IFC bounding box found in any shape representation of the product,
     * converted by `stepToBoundingBox`. Unknown ids and products without one give null.
     */
    @Override
    public BoundingBox getBoundingBox(String sId) {
        if (stepModel.getIdToInstances().containsKey(sId)) {
            IFCPRODUCT oProduct = (IFCPRODUCT) stepModel.getIdToInstances().get(sId);
            if (oProduct != null) {
                IFCPRODUCTREPRESENTATION_VECTOR vRepresentations =
                        (IFCPRODUCTREPRESENTATION_VECTOR) oProduct.getRepresentations();
                if (vRepresentations != null) {
                    Enumeration enu = vRepresentations.elements();
                    while (enu.hasMoreElements()) {
                        IFCPRODUCTREPRESENTATION oRepresentation = (IFCPRODUCTREPRESENTATION) enu.nextElement();
                        if (oRepresentation instanceof IFCPRODUCTDEFINITIONSHAPE) {
                            IFCPRODUCTDEFINITIONSHAPE oShape = (IFCPRODUCTDEFINITIONSHAPE) oRepresentation;
                            IFCSHAPEREPRESENTATION_VECTOR vShapes = (IFCSHAPEREPRESENTATION_VECTOR) oShape.getShapeRepresentations();
                            Enumeration enu2 = vShapes.elements();
                            while (enu2.hasMoreElements()) {
                                IFCSHAPEREPRESENTATION oShapeRepresentation = (IFCSHAPEREPRESENTATION) enu2.nextElement();
                                Vector vGeometricRepresentationItems = oShapeRepresentation.getItems();
                                Enumeration enu3 = vGeometricRepresentationItems.elements();
                                while (enu3.hasMoreElements()) {
                                    IFCGEOMETRICREPRESENTATIONITEM oGeometricRepresentationItem = (IFCGEOMETRICREPRESENTATIONITEM) enu3.nextElement();
                                    if (IFCBOUNDINGBOX.class.isAssignableFrom(oGeometricRepresentationItem.getClass())) {
                                        return stepToBoundingBox((IFCBOUNDINGBOX) oGeometricRepresentationItem);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Static scratch list of the material names seen in one `assignMaterial` call. It is cleared
     * at the start of each call and passed to `removeUnexistingMaterials` at its end.
     */
    private static final ArrayList materialNameList = new ArrayList(20);

    /**
     * Reconciles an element's material list with an IFC material selection. Each named material is
     * found or added through `getMaterialWithName`, and layers also set their thickness through
     * the length converter. Materials the selection does not name are then removed. A null
     * selection returns before anything is created, so the existing list is kept.
     */
    private void assignMaterial(SElement element, IFCMATERIALSELECT material) {
        if (material == null) {
            return;
        }

        ArrayList materialList =
                (ArrayList) element.material.getValue();
        if (materialList == null) {
            materialList = new ArrayList(3);
            element.material.setValue(materialList, true);
        }

        materialNameList.clear();

        if (material instanceof IFCMATERIAL) {
            String name = ((IFCMATERIAL) material).getMaterialName().getStringValue();
            getMaterialWithName(materialList, name);
            materialNameList.add(name);
        } else if (material instanceof IFCMATERIALLIST) {
            IFCMATERIALLIST list = (IFCMATERIALLIST) material;
            List materials = list.getMaterials();
            Iterator iter = materials.iterator();
            while (iter.hasNext()) {
                String name =
                        ((IFCMATERIAL) iter.next()).getMaterialName().getStringValue();
                getMaterialWithName(materialList, name);
                materialNameList.add(name);
            }
        } else if (material instanceof IFCMATERIALLAYER) {
            IFCMATERIALLAYER layer = (IFCMATERIALLAYER) material;
            String name = layer.getMaterial().getMaterialName().getStringValue();
            SMaterial sMaterial = getMaterialWithName(materialList, name);
            materialNameList.add(name);
            sMaterial.thickness.setValue(
                    stepToDouble(layer.getLayerThickness().getValue()), true);
        } else if (material instanceof IFCMATERIALLAYERSET) {
            IFCMATERIALLAYERSET set = (IFCMATERIALLAYERSET) material;
            List layers = set.getHasMaterialLayers();
            Iterator iter = layers.iterator();
            while (iter.hasNext()) {
                IFCMATERIALLAYER layer = (IFCMATERIALLAYER) iter.next();
                String name = layer.getMaterial().getMaterialName().getStringValue();
                SMaterial sMaterial = getMaterialWithName(materialList, name);
                materialNameList.add(name);
                sMaterial.thickness.setValue(
                        stepToDouble(layer.getLayerThickness().getValue()), true);
            }
        }
        removeUnexistingMaterials(materialList, materialNameList);
    }

    /**
     * Same conversion as `stepToBoundingBox`, base-centre location included, but it fills the box
     * passed in when there is one and creates a new one only for null.
     */
    public BoundingBox getBoundingBox(BoundingBox oBox, IFCBOUNDINGBOX oBoundingBox) {
        double x, y, z;
        IFCCARTESIANPOINT oCaterianPoint;
        Point oCorner;
        IFCPOSITIVELENGTHMEASURE oPositiveLengthMeasure;
        IFCLENGTHMEASURE oLengthMeasure;

        oCaterianPoint = oBoundingBox.getCorner();
        oCorner = stepToPoint(oCaterianPoint);

        oPositiveLengthMeasure = oBoundingBox.getXDim();
        oLengthMeasure = oPositiveLengthMeasure.getValue();
        x = stepToDouble(oLengthMeasure);

        oPositiveLengthMeasure = oBoundingBox.getYDim();
        oLengthMeasure = oPositiveLengthMeasure.getValue();
        y = stepToDouble(oLengthMeasure);

        oPositiveLengthMeasure = oBoundingBox.getZDim();
        oLengthMeasure = oPositiveLengthMeasure.getValue();
        z = stepToDouble(oLengthMeasure);

        if (oBox == null) {
            oBox = new BoundingBox(null);
        }

        oCorner.x += (x / 2.0);
        oCorner.y += (y / 2.0);

        oBox.setLocation(oCorner);
        oBox.x.setValue(x, true);
        oBox.y.setValue(y, true);
        oBox.z.setValue(z, true);
        return oBox;
    }

    /**
     * Collects faceted faces into a `BoundaryRepresentation`. Only the first bound of each face is
     * read, as a poly loop. The point, strip and contour lists are cumulative: two triangles give
     * 6 points, strips [3, 3] and contours [1, 1]. The lists are handed to `setPolygons` again
     * after each face. A null brep item returns the given brep unchanged.
     */
    public BoundaryRepresentation getBoundaryRepresentation(BoundaryRepresentation brep, IFCFACETEDBREP ifcbrep) {
        if (ifcbrep != null) {
            IFCCLOSEDSHELL ifcoutershell = ifcbrep.getOuter();
            IFCFACE_VECTOR ifcfaceset = ifcoutershell.getCfsFaces();
            if (ifcfaceset != null) {
                Enumeration ifcfaceset_enum = ifcfaceset.elements();
                IFCFACE ifcface;
                IFCFACEBOUND ifcfacebound;
                IFCFACEBOUND_VECTOR facebounds;
                IFCPOLYLOOP ifcpolyloop;
                IFCCARTESIANPOINT_VECTOR polypoints;
                ArrayList pointList = new ArrayList();
                ArrayList stripList = new ArrayList();
                ArrayList contourList = new ArrayList();

                if (brep == null)
                    brep = new BoundaryRepresentation(null);

                while (ifcfaceset_enum.hasMoreElements()) {
                    ifcface = (IFCFACE) ifcfaceset_enum.nextElement();
                    facebounds = (IFCFACEBOUND_VECTOR) ifcface.getBounds();
                    Enumeration facebound_enum = facebounds.elements();
                    ifcfacebound = (IFCFACEBOUND) facebound_enum.nextElement();
                    ifcpolyloop = (IFCPOLYLOOP) ifcfacebound.getBound();
                    polypoints = (IFCCARTESIANPOINT_VECTOR) ifcpolyloop.getPolygon();
                    Enumeration polypoints_enum = polypoints.elements();
                    int numPoints = 0;
                    while (polypoints_enum.hasMoreElements()) {
                        pointList.add(stepToPoint((IFCCARTESIANPOINT) polypoints_enum.nextElement()));
                        ++numPoints;
                    }
                    stripList.add(new Integer(numPoints));
                    contourList.add(new Integer(1));
                    brep.setPolygons(pointList, stripList, contourList);
                }
            }
        }
        return brep;
    }

    /**
     * Wall variant of `getExtrusion`. It reads only the first segment and builds the profile and
     * sweep in an axis-swapped plane. The profile points and the sweep end point are transformed
     * by `planetransform`, while the segment placement is multiplied by its inverse, so the swap
     * is undone when the extrusion is placed. A missing segment list gives null.
     */
    public Extrusion getWallExtrusion(Extrusion extrusion, IFCATTDRIVENEXTRUDEDSOLID item) {
        if (extrusion == null) {
            extrusion = new Extrusion(null);
        }
        IFCATTDRIVENEXTRUDEDSEGMENT_VECTOR segments = item.getSegments();
        if (segments != null) {
            Enumeration enu = segments.elements();
            IFCATTDRIVENEXTRUDEDSEGMENT segment = (IFCATTDRIVENEXTRUDEDSEGMENT) enu.nextElement();
            if (segment != null) {
                IFCAXIS2PLACEMENT3D pos = segment.getPosition();
                TransformationMatrix spos = stepToCoordinateSystem(pos);
                IFCATTDRIVENPROFILEDEF profile = segment.getProfileDef();
                if (profile instanceof IFCARBITRARYPROFILEDEF) {
                    double y = stepToDouble(segment.getDepth().getValue());
                    // z now, y after transform
                    double[] matrixbase = {0, 0, 1, 0,
                            1, 0, 0, 0,
                            0, 1, 0, 0,
                            0, 0, 0, 1};
                    TransformationMatrix planetransform = new TransformationMatrix(matrixbase);
                    TransformationMatrix coordinatesystemchangematrix = new TransformationMatrix(planetransform);
                    coordinatesystemchangematrix.invert();
                    spos.mul(coordinatesystemchangematrix);

                    Point[] sweepdir = new Point[2];
                    sweepdir[0] = new Point(0, 0, 0);
                    sweepdir[1] = new Point(0, y, 0);
                    planetransform.transform(sweepdir[1]);

                    IFCARBITRARYPROFILEDEF aProfile = ((IFCARBITRARYPROFILEDEF) profile);
                    IFCBOUNDEDCURVE curve = aProfile.getCurveForSurface();
                    Point[] profilePoints = getPointsFromCurve(curve, true);
                    if (profilePoints != null) {
                        GeomUtils.transform(profilePoints, planetransform);
                        extrusion.route.setValue(sweepdir, true);
                        extrusion.setTransformation(spos);
                        extrusion.profile.setValue(profilePoints, true);
                    }
                } else if (profile instanceof IFCRECTANGLEPROFILEDEF) {
                    Point[] sweepdir = new Point[2];
                    IFCRECTANGLEPROFILEDEF rProfile = (IFCRECTANGLEPROFILEDEF) profile;
                    TransformationMatrix profiletransform = stepToCoordinateSystem(rProfile.getPosition());
                    double x = stepToDouble(rProfile.getXDim().getValue());
                    double y = stepToDouble(rProfile.getYDim().getValue());
                    double z = stepToDouble(segment.getDepth().getValue());

                    Point[] profilepoints = new Point[5];
                    profilepoints[0] = new Point(0, 0, 0);
                    profilepoints[1] = new Point(z, 0, 0);
                    profilepoints[2] = new Point(z, x, 0);
                    profilepoints[3] = new Point(0, x, 0);
                    profilepoints[4] = new Point(0, 0, 0);
                    if (y == 0) {
                        y = 1;
                    }
                    sweepdir[0] = new Point(0, 0, 0);
                    sweepdir[1] = new Point(0, 0, y);

                    double[] matrixBase = {0, 0, 1, 0,
                            1, 0, 0, 0,
                            0, 1, 0, 0,
                            0, 0, 0, 1};
                    TransformationMatrix planetransform = new TransformationMatrix(matrixBase);
                    TransformationMatrix coordinatesystemchangematrix = new TransformationMatrix(planetransform);
                    coordinatesystemchangematrix.invert();
                    // The profile's own placement is applied first, then the inverse axis swap,
                    // both multiplied onto the segment placement in that order.
                    spos.mul(profiletransform);
                    spos.mul(coordinatesystemchangematrix);

                    extrusion.setTransformation(spos);
                    extrusion.route.setValue(sweepdir, true);
                    extrusion.profile.setValue(profilepoints, true);
                }
                // For clipped solids, each clipping halfspace is added to the model and linked to
                // the extrusion through a `Cuts` relation. The halfspaces are attached whichever
                // profile branch ran.
                if (item instanceof IFCATTDRIVENCLIPPEDEXTRUDEDSOLID) {
                    Halfspace[] hs = getHalfspaces(((IFCATTDRIVENCLIPPEDEXTRUDEDSOLID) item).getClippingHalfSpaces());
                    for (int i = 0; i < hs.length; i++) {
                        getModel().add(hs[i]);
                        hs[i].relate(Cuts.class, extrusion);
                    }
                }
                return extrusion;
            }
        }
        return null;
    }

    /**
     * Fills `extrusion.profile` from an arbitrary, trapezium, circle or rectangle profile, with
     * the profile's 2D placement applied to the points. Arbitrary and circle profiles fall back to
     * an identity transform when they have no position. Any other profile type leaves the profile
     * unset.
     */
    private void getProfileDef(Extrusion extrusion, IFCATTDRIVENPROFILEDEF profile) {

        if (profile instanceof IFCARBITRARYPROFILEDEF) {
            IFCARBITRARYPROFILEDEF aProfile = ((IFCARBITRARYPROFILEDEF) profile);
            IFCAXIS2PLACEMENT2D ppos = aProfile.getPosition();
            TransformationMatrix transform = new TransformationMatrix();
            if (ppos != null) {
                transform = stepToCoordinateSystem(ppos);
            }
            IFCBOUNDEDCURVE curve = aProfile.getCurveForSurface();
            Point[] profilePoints = getPointsFromCurve(curve, true);
            if (profilePoints != null) {
                GeomUtils.transform(profilePoints, transform);
                extrusion.profile.setValue(profilePoints, true);
            }
        } else if (profile instanceof IFCTRAPEZIUMPROFILEDEF) {
            // Lays out the trapezium with its bottom edge from 0 to the bottom width and its top
            // edge from the top offset to offset plus top width, at height Y. Bottom 4, offset 1,
            // top 2 and Y 3 give (0,0), (4,0), (3,3), (1,3), closed at (0,0).
            IFCTRAPEZIUMPROFILEDEF aProfile = ((IFCTRAPEZIUMPROFILEDEF) profile);
            IFCAXIS2PLACEMENT2D ppos = aProfile.getPosition();
            TransformationMatrix transform = stepToCoordinateSystem(ppos);
            double bottomX = stepToDouble(aProfile.getBottomXDim().getValue());
            double topX1 = stepToDouble(aProfile.getTopXOffset());
            double topX2 = stepToDouble(aProfile.getTopXOffset()) + stepToDouble(aProfile.getTopXDim().getValue());
            double topY = stepToDouble(aProfile.getYDim().getValue());
            Point[] profilePoints = new Point[5];
            profilePoints[0] = new Point(0, 0, 0);
            profilePoints[1] = new Point(bottomX, 0, 0);
            profilePoints[2] = new Point(topX2, topY, 0);
            profilePoints[3] = new Point(topX1, topY, 0);
            profilePoints[4] = new Point(0, 0, 0);

            for (int i = 0; i < profilePoints.length; i++) {
                transform.transform(profilePoints[i]);
            }
            extrusion.profile.setValue(profilePoints, true);
        } else if (profile instanceof IFCCIRCLEPROFILEDEF) {
            IFCCIRCLEPROFILEDEF aProfile = ((IFCCIRCLEPROFILEDEF) profile);
            IFCAXIS2PLACEMENT2D ppos = aProfile.getPosition();

            double radius = stepToDouble(aProfile.getRadius().getValue());
            TransformationMatrix transform = new TransformationMatrix();
            if (ppos != null) {
                transform = stepToCoordinateSystem(ppos);
            }

            // The circle is produced as two arcs around the placement origin, by two
            // `getCirclePoints` calls with swapped opposite corners of the circle's bounding
            // square. The two arcs are concatenated into one point array.
            Point center = transform.getLocation();
            Point[] points1 =
                    GeomUtils.getCirclePoints(
                            center.x - radius,
                            center.y - radius,
                            center.x + radius,
                            center.y + radius,
                            center.x, center.y, radius, false);

            Point[] points2 =
                    GeomUtils.getCirclePoints(
                            center.x + radius,
                            center.y + radius,
                            center.x - radius,
                            center.y - radius,
                            center.x, center.y, radius, false);

            Point[] points = new Point[points1.length + points2.length];
            for (int i = 0; i < points1.length; i++) {
                points[i] = points1[i];
            }
            for (int i = points1.length; i < points2.length + points1.length;
                 i++) {
                points[i] = points2[i - points1.length];
            }
            extrusion.profile.setValue(points, true);
        } else if (profile instanceof IFCRECTANGLEPROFILEDEF) {
            // Rectangle from the origin to (X, Y), closed by repeating the first point, then moved
            // by the profile's placement.
            IFCRECTANGLEPROFILEDEF rProfile = (IFCRECTANGLEPROFILEDEF) profile;
            TransformationMatrix transform = stepToCoordinateSystem(rProfile.getPosition());
            double x = stepToDouble(rProfile.getXDim().getValue());
            double y = stepToDouble(rProfile.getYDim().getValue());

            Point[] profilePoints = new Point[5];
            profilePoints[0] = new Point(0, 0, 0);
            profilePoints[1] = new Point(x, 0, 0);
            profilePoints[2] = new Point(x, y, 0);
            profilePoints[3] = new Point(0, y, 0);
            profilePoints[4] = new Point(0, 0, 0);
            for (int i = 0; i < profilePoints.length; i++) {
                transform.transform(profilePoints[i]);
            }
            extrusion.profile.setValue(profilePoints, true);
        }
    }

    /**
     * Builds a general extrusion from the first segment of an extruded solid. The segment
     * placement is copied into the extrusion's transform, and the sweep runs from the origin along
     * local z by the segment depth. `getProfileDef` fills the profile. Clipping halfspaces are
     * linked as in `getWallExtrusion`, and a missing segment list gives null.
     */
    public Extrusion getExtrusion(Extrusion extrusion, IFCATTDRIVENEXTRUDEDSOLID item) {
        if (extrusion == null) {
            extrusion = new Extrusion(null);
        }
        IFCATTDRIVENEXTRUDEDSEGMENT_VECTOR segments = item.getSegments();
        if (segments != null) {
            Enumeration enu = segments.elements();
            IFCATTDRIVENEXTRUDEDSEGMENT segment = (IFCATTDRIVENEXTRUDEDSEGMENT) enu.nextElement();
            if (segment != null) {
                IFCAXIS2PLACEMENT3D pos = segment.getPosition();
                TransformationMatrix spos = new TransformationMatrix(stepToCoordinateSystem(pos));

                extrusion.setTransformation(spos);
                Point[] sweepdir = new Point[2];
                sweepdir[0] = new Point(0, 0, 0);
                sweepdir[1] = new Point(0, 0, stepToDouble(segment.getDepth().getValue()));
                IFCATTDRIVENPROFILEDEF profile = segment.getProfileDef();

                getProfileDef(extrusion, profile);

                extrusion.route.setValue(sweepdir, true);
                if (item instanceof IFCATTDRIVENCLIPPEDEXTRUDEDSOLID) {
                    Halfspace[] hs = getHalfspaces(((IFCATTDRIVENCLIPPEDEXTRUDEDSOLID) item).getClippingHalfSpaces());

                    for (int i = 0; i < hs.length; i++) {
                        getModel().add(hs[i]);
                        hs[i].relate(Cuts.class, extrusion);
                    }
                }
                return extrusion;
            }
        }
        return null;
    }

    /**
     * Sets the inherited converters from the unit assignment of the first `IFCPROJECT` found;
     * later projects are ignored. A unit type the project does not list keeps whatever converter
     * it already had.
     */
    private void getUnitAssignments() {
        Enumeration inst = stepModel.getIdToInstances().elements();
        boolean found = false;
        while (inst.hasMoreElements()) {
            Object o = inst.nextElement();
            if (o instanceof IFCPROJECT) {
                IFCPROJECT p = (IFCPROJECT) o;
                IFCUNITASSIGNMENT i = p.getUnitsInContext();
                IFCUNIT_VECTOR v = i.getUnits();
                Enumeration units = v.elements();
                while (units.hasMoreElements()) {
                    IFCNAMEDUNIT namedUnit = (IFCNAMEDUNIT) units.nextElement();
                    if (namedUnit instanceof IFCSIUNIT) {
                        IFCSIUNIT unit = (IFCSIUNIT) namedUnit;
                        // Angle units only distinguish radians from anything else, which is
                        // treated as degrees. The SI prefix is ignored for them.
                        if (unit.getUnitType() == IFCUNITENUM.SOLIDANGLEUNIT) {
                            if (unit.getName() == IFCSIUNITNAME.RADIAN) {
                                solidAngleUnitConverter = AngleUnitConverter.RADIANS;
                            } else {
                                solidAngleUnitConverter = AngleUnitConverter.DEGREES;
                            }
                        } else if (unit.getUnitType() == IFCUNITENUM.PLANEANGLEUNIT) {
                            if (unit.getName() == IFCSIUNITNAME.RADIAN) {
                                planeAngleUnitConverter = AngleUnitConverter.RADIANS;
                            } else {
                                planeAngleUnitConverter = AngleUnitConverter.DEGREES;
                            }
                        } else if (unit.getUnitType() == IFCUNITENUM.LENGTHUNIT) {
                            // The length factor is 1 / (1000 × prefix). A millimetre unit gives
                            // 1/(1000 × 0.001) = 1, and a bare metre gives 1/1000 = 0.001. Area
                            // and volume below use 1 / prefix without the 1000.
                            lenghtUnitConverter =
                                    new StepUnitConverter(1 / (1000 * ifcSIprefixToDouble(unit.getPrefix())), 0, "");

                        } else if (unit.getUnitType() == IFCUNITENUM.AREAUNIT) {
                            areaUnitConverter = new StepUnitConverter(1 / (ifcSIprefixToDouble(unit.getPrefix())), 0, "");
                        } else if (unit.getUnitType() == IFCUNITENUM.VOLUMEUNIT) {
                            volumeUnitConverter = new StepUnitConverter(1 / (ifcSIprefixToDouble(unit.getPrefix())), 0, "");
                        } else if (unit.getUnitType() == IFCUNITENUM.SOLIDANGLEUNIT) {
                            solidAngleUnitConverter = new StepUnitConverter(1 / (ifcSIprefixToDouble(unit.getPrefix())), 0, "");
                        } else if (unit.getUnitType() == IFCUNITENUM.PLANEANGLEUNIT) {
                            planeAngleUnitConverter = new StepUnitConverter(1 / (ifcSIprefixToDouble(unit.getPrefix())), 0, "");
                        }
                    }
                    if (namedUnit instanceof IFCCONVERSIONBASEDUNIT) {
                        IFCCONVERSIONBASEDUNIT unit = (IFCCONVERSIONBASEDUNIT) namedUnit;
                        //Handle conversion based units
                        IFCMEASUREWITHUNIT factor = unit.getConversionFactor();

                        // The conversion factor's value is read as a positive length measure for
                        // every unit type, including area and volume. A unit whose factor is any
                        // other measure type is skipped.
                        if (!(factor.getValueComponent() instanceof IFCPOSITIVELENGTHMEASURE)) {
                            continue;
                        }
                        IFCPOSITIVELENGTHMEASURE valueComponent = (IFCPOSITIVELENGTHMEASURE) factor.getValueComponent();
                        // The factor is read through a unit-free converter so that the length
                        // converter being replaced does not scale it.
                        double factorValue = valueComponent.getValue().getValue(new StepUnitConverter(1, 0, ""));

                        IFCSIUNIT unitComponent = (IFCSIUNIT) factor.getUnitComponent();
                        // The conversion factor and the prefix of its SI unit are combined in the
                        // same way as for plain SI units. A length factor of 2 on a bare SI unit
                        // gives 1/(2 × 1000 × 1) = 0.0005. Conversion-based angle units leave the
                        // angle converters unchanged.
                        if (unit.getUnitType() == IFCUNITENUM.LENGTHUNIT) {
                            lenghtUnitConverter = new StepUnitConverter(1 / (factorValue * 1000 *
                                    ifcSIprefixToDouble(unitComponent.getPrefix())), 0, "");
                        } else if (unit.getUnitType() == IFCUNITENUM.AREAUNIT) {
                            areaUnitConverter = new StepUnitConverter(1 / (factorValue *
                                    ifcSIprefixToDouble(unitComponent.getPrefix())), 0, "");
                        } else if (unit.getUnitType() == IFCUNITENUM.VOLUMEUNIT) {
                            volumeUnitConverter = new StepUnitConverter(1 / (factorValue *
                                    ifcSIprefixToDouble(unitComponent.getPrefix())), 0, "");
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Converts clipping halfspace solids into `Halfspace` objects, one per element, in input
     * order. The local +z normal is moved by the surface placement and negated when the agreement
     * flag is true. A surface of neither handled kind keeps the identity transform and an origin
     * point.
     */
    public Halfspace[] getHalfspaces(IFCHALFSPACESOLID_VECTOR halfspaceVector) {
        Enumeration space_enum = halfspaceVector.elements();
        Halfspace[] ret = new Halfspace[halfspaceVector.size()];
        int cur = 0;
        while (space_enum.hasMoreElements()) {
            IFCSURFACE clippingplane;
            Point[] boundingCurve = null;
            IFCHALFSPACESOLID clipspace = (IFCHALFSPACESOLID) space_enum.nextElement();
            clippingplane = clipspace.getBaseSurface();
            TransformationMatrix clipplanetransform = new TransformationMatrix();
            Point3d clipspacept = new Point3d();
            boolean bcSense = true;

            if (clippingplane instanceof IFCELEMENTARYSURFACE) {
                IFCELEMENTARYSURFACE es = (IFCELEMENTARYSURFACE) clippingplane;
                IFCAXIS2PLACEMENT3D placement = es.getPosition();
                clipspacept = stepToPoint(placement.getLocation());
                clipplanetransform = stepToCoordinateSystem(placement);
            }

            // A curve-bounded plane also yields its flattened outer boundary. The boundary is
            // enlarged by 2 % about its bounding-box centre: with x from 0 to 10 the centre is 5
            // and the point at 10 moves to 10.1. The result is a `BoundedHalfspace` instead of an
            // unbounded one.
            if (clippingplane instanceof IFCCURVEBOUNDEDPLANE) {
                IFCCURVEBOUNDEDPLANE cbp = (IFCCURVEBOUNDEDPLANE) clippingplane;
                IFCAXIS2PLACEMENT3D placement = cbp.getBasisSurface().getPosition();
                clipspacept = stepToPoint(placement.getLocation());
                clipplanetransform = stepToCoordinateSystem(placement);
                boundingCurve = getPointsFromCurve(cbp.getOuterBoundary(), true);

                bcSense = GeomUtils.isCounterclockwise(boundingCurve);
                Point3d low = new Point3d();
                Point3d up = new Point3d();
                GeomUtils.getBoundingBox(boundingCurve, low, up);
                double cx = low.x + (up.x - low.x) / 2d;
                double cy = low.y + (up.y - low.y) / 2d;
                for (int i = 0; i < boundingCurve.length; i++) {
                    boundingCurve[i].x -= cx;
                    boundingCurve[i].y -= cy;
                    boundingCurve[i].x *= 1.02;
                    boundingCurve[i].y *= 1.02;
                    boundingCurve[i].x += cx;
                    boundingCurve[i].y += cy;
                }
            }

            Vector3d clippingplanenormal = new Vector3d(0.0, 0.0, 1.0);

            clipplanetransform.transform(clippingplanenormal);
            if (clipspace.getAgreementFlag().getBooleanValue()) {
                clippingplanenormal.negate();
            }

            Halfspace hs = null;
            if (boundingCurve == null) {
                hs = new Halfspace(clippingplanenormal, clipspacept, clipplanetransform);
            } else {
                hs = new BoundedHalfspace(clippingplanenormal, clipspacept, clipplanetransform, boundingCurve);
            }

            ret[cur] = hs;
            cur++;
        }
        return ret;
    }

    /**
     * Approximates a revolved solid from its first segment as an extrusion whose route is a
     * 21-point arc (20 equal angle steps). The profile comes from `getProfileDef`, and the segment
     * placement is used as the transform.
     */
    public Extrusion getRevolvedExtrusion(Extrusion extrusion, IFCATTDRIVENREVOLVEDSOLID item) {
        if (extrusion == null) {
            extrusion = new Extrusion(null);
        }
        IFCATTDRIVENREVOLVEDSEGMENT_VECTOR segments = item.getSegments();
        item.getPath();
        if (segments != null) {
            Enumeration enu = segments.elements();
            IFCATTDRIVENREVOLVEDSEGMENT segment = (IFCATTDRIVENREVOLVEDSEGMENT) enu.nextElement();
            if (segment != null) {
                IFCAXIS2PLACEMENT3D pos = segment.getPosition();

                TransformationMatrix spos = stepToCoordinateSystem(pos);
                IFCPLANEANGLEMEASURE startangle = segment.getStartAngle();
                IFCPLANEANGLEMEASURE sweepangle = segment.getAngle();
                IFCAXIS1PLACEMENT ifcrotationaxis = segment.getAxis();
                IFCCARTESIANPOINT ifcpivot = ifcrotationaxis.getLocation();
                Point pivot = stepToPoint(ifcpivot);
                double revangle = stepToDouble(sweepangle);
                int flatness = 20;

                double stepincrement = revangle / flatness;
                Point[] sweepcurve = new Point[flatness + 1];
                double angle = stepToDouble(startangle);
                // The arc radius is the distance of the pivot from the origin in XY, computed with
                // the shared `temp` vector. A pivot at (3,4) gives radius 5. With start angle 0,
                // the first route point has y = 5·cos 0 + 4 = 9 and z = 5·sin 0 + 3 = 3.
                temp.set(pivot.x, pivot.y, 0);
                double radius = temp.length();
                pivot = stepToPoint(ifcpivot);

                for (int pts = 0; pts < flatness + 1; pts++) {
                    Point pt = new Point();
                    double ang = angle + stepincrement * pts;
                    pt.z = radius * Math.sin(ang) + pivot.x;
                    pt.y = radius * Math.cos(ang) + pivot.y;
                    sweepcurve[pts] = pt;
                }

                TransformationMatrix planetransform = new TransformationMatrix();
                extrusion.setTransformation(spos);
                extrusion.route.setValue(sweepcurve, true);

                IFCATTDRIVENPROFILEDEF profile = segment.getProfileDef();
                getProfileDef(extrusion, profile);

                // For clipped revolved solids, each halfspace normal is normalised in place before
                // it is added to the model and linked to the extrusion through `Cuts`.
                if (item instanceof IFCATTDRIVENCLIPPEDREVOLVEDSOLID) {
                    IFCHALFSPACESOLID_VECTOR halfspaceVector = ((IFCATTDRIVENCLIPPEDREVOLVEDSOLID) item).getClippingHalfSpaces();
                    Halfspace[] halfspaces = getHalfspaces(halfspaceVector);
                    extrusion.getGlobalTransformation();

                    for (int i = 0; i < halfspaces.length; i++) {
                        Vector3d v = new Vector3d(halfspaces[i].getNormal());
                        v.normalize();
                        halfspaces[i].getNormal().set(v);

                        getModel().add(halfspaces[i]);
                        halfspaces[i].relate(Cuts.class, extrusion);
                    }
                }
                return extrusion;
            }
        }
        return null;
    }

    /**
     * Scratch vector reused by `getRevolvedExtrusion` to measure the pivot radius.
     */
    Vector3d temp = new Vector3d();
    /**
     * Static, so the property-set name table filled by `initNamesToTypes` is shared by every
     * instance of the class.
     */
    static Hashtable<String, Class> namesToTypes = new Hashtable<>();
    static Hashtable typesToEntities = new Hashtable();

    /**
     * Applies an `IFCRELASSIGNSPROPERTIES` relation to the imported entities. Manufacturer
     * information is attached to every related element found. `Pset_HardwareGroup` writes its
     * reference into the hardware group of related windows and doors. Any other recognised set
     * assigns the shared type created for its reference in the first sweep, which must have run
     * before this is called.
     */
    public void assignProperties(IFCRELASSIGNSPROPERTIES ifcPropertiesRel) {

        Enumeration related_enum = ifcPropertiesRel.getRelatedObjects().elements();
        IFCPROPERTYDEFINITION assignedProperties = ifcPropertiesRel.getRelatingPropertyDefinition();

        if (assignedProperties instanceof IFCMANUFACTUREINFORMATION) {
            SManufacturerInformation info = (SManufacturerInformation) getModel().getImportedObjects().get(assignedProperties.getGlobalId().getStringValue());
            while (related_enum.hasMoreElements()) {
                IFCOBJECT related = (IFCOBJECT) related_enum.nextElement();

                SElement element = (SElement) getModel().getImportedObjects().get(related.getGlobalId().getStringValue());
                if (element != null) {
                    element.manufactureInformation.setValue(info, true);
                }
            }
        } else if (assignedProperties instanceof IFCPROPERTYSET) {
            IFCPROPERTYSET set = (IFCPROPERTYSET) assignedProperties;

            String psetName = set.getName().getStringValue();

            if (psetName.equalsIgnoreCase("Pset_HardwareGroup")) {
                // The window-type rule of `getIdFromPropertySet` is used, so only a "Reference"
                // property supplies the hardware-group value.
                String id = getIdFromPropertySet(set, SWindowType.class);
                while (related_enum.hasMoreElements()) {
                    IFCOBJECT related = (IFCOBJECT) related_enum.nextElement();
                    SEntity sRelated = (SEntity) getModel().getImportedObjects().get(related.getGlobalId().getStringValue());
                    if (sRelated instanceof SWindow) {
                        ((SWindow) sRelated).hardwareGroup.setValue(id, true);
                    } else if (sRelated instanceof SDoor) {
                        ((SDoor) sRelated).hardwareGroup.setValue(id, true);
                    }
                }
            } else {

                Class typeClass = (Class) namesToTypes.get(psetName);

                String id = getIdFromPropertySet(set, typeClass);

                if (typeClass == null || id == null) {
                    return;
                }
                HashMap importedPropertySetsShared = (HashMap) importedPropertySets.get(typeClass);
                SType type = (SType) importedPropertySetsShared.get(id);

                while (related_enum.hasMoreElements()) {
                    IFCOBJECT related = (IFCOBJECT) related_enum.nextElement();
                    SEntity sRelated = (SEntity) getModel().getImportedObjects().get(related.getGlobalId().getStringValue());
                    if (sRelated != null) {

                        // A type is assigned only when the entity kind and the type kind agree,
                        // for example an `SWall` with an `SWallType`. Mismatches fall through to
                        // the error message below.
                        if ((sRelated instanceof SWall && type instanceof SWallType)
                                || (sRelated instanceof SSlab && type instanceof SSlabType)
                                || sRelated instanceof SDoor && type instanceof SDoorType
                                || sRelated instanceof SWindow && type instanceof SWindowType
                                || sRelated instanceof SColumn && type instanceof SColumnType
                                || sRelated instanceof SBeam && type instanceof SBeamType
                                || sRelated instanceof SSpace && type instanceof SSpaceType) {
                            sRelated.type.setValue(type);
                        } else if (sRelated instanceof SRoof && type instanceof SSlabType) {
                            Class roofTypeClass = (Class) namesToTypes.get("ROOFTYPE");
                            HashMap roofPropertySetsShared = (HashMap) importedPropertySets.get(roofTypeClass);
                            if (roofPropertySetsShared == null) {
                                roofPropertySetsShared = new HashMap();
                                importedPropertySets.put(roofTypeClass, roofPropertySetsShared);
                            }
                            SRoofType roofType = (SRoofType) roofPropertySetsShared.get(id);
                            if (roofType == null) {
                                roofType = (SRoofType) getModel().create(roofTypeClass);
                                roofType.code.setValue(type.code.getStringValue(), true);
                                roofType.fireRating.setValue(((SSlabType) type).fireRating.getStringValue(), true);
                                roofPropertySetsShared.put(id, roofType);
                            }
                            sRelated.type.setValue(roofType);
                        } else {
                            System.err.println("Relation with guid " + ifcPropertiesRel.getGlobalId().getStringValue()
                                    + " tries to assign a property set with guid " + set.getGlobalId().getStringValue()
                                    + " and type " + set.getName().getValue()
                                    + " to a " + related.getClass().getName()
                                    + " with guid " + related.getGlobalId().getStringValue());
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the connected element ids as [relating, related], or null when the relation id is
     * unknown.
     */
    @Override
    public Vector getConnects(String sId) {

        if (stepModel.getIdToInstances().containsKey(sId)) {
            IFCRELCONNECTSELEMENTS oRelation =
                    (IFCRELCONNECTSELEMENTS) stepModel.getIdToInstances().get(sId);

            IFCELEMENT oRelatingObj = oRelation.getRelatingElement();
            String sRelatingId = stepModel.getUniqueID(oRelatingObj);

            IFCELEMENT oRelatedObj = oRelation.getRelatedElement();
            String sRelatedId = stepModel.getUniqueID(oRelatedObj);
            Vector vIds = new Vector();
            vIds.add(sRelatingId);
            vIds.add(sRelatedId);
            return vIds;
        }
        return null;
    }

    /**
     * Returns [relating building element, then every related space boundary], or null for an
     * unknown id.
     */
    @Override
    public Vector getSeparatesSpaces(String sId) {
        if (stepModel.getIdToInstances().containsKey(sId)) {
            IFCRELSEPARATESSPACES oRelation =
                    (IFCRELSEPARATESSPACES) stepModel.getIdToInstances().get(sId);
            IFCSPACEBOUNDARY_VECTOR ifcBoundaries = oRelation.getRelatedSpaceBoundaries();
            IFCBUILDINGELEMENT relatingBuildingElement = oRelation.getRelatingBuildingElement();
            String sRelatingId = stepModel.getUniqueID(relatingBuildingElement);
            Vector vIds = new Vector();
            vIds.add(sRelatingId);

            Enumeration enu = ifcBoundaries.elements();
            while (enu.hasMoreElements()) {
                IFCSPACEBOUNDARY oRelatedObj = (IFCSPACEBOUNDARY) enu.nextElement();
                String sRelatedId = stepModel.getUniqueID(oRelatedObj);
                vIds.add(sRelatedId);
            }
            return vIds;
        }
        return null;
    }

    /**
     * Returns [container, each contained object id, then a `Boolean` that is true when the
     * relation is REFERENCED]. The flag is always the last element.
     */
    @Override
    public Vector getContains(String sId) {
        if (stepModel.getIdToInstances().containsKey(sId)) {
            IFCRELCONTAINS oRelation =
                    (IFCRELCONTAINS) stepModel.getIdToInstances().get(sId);

            IFCOBJECT oRelatingObj = oRelation.getRelatingObject();
            String sRelatingId = stepModel.getUniqueID(oRelatingObj);

            IFCOBJECT_VECTOR vObjects = (IFCOBJECT_VECTOR) oRelation.getRelatedObjects();

            boolean isReferenced =
                    oRelation.getContainedOrReferenced().equals(IFCCONTAINEDORREFERENCEDENUM.REFERENCED);

            Vector vIds = new Vector();
            vIds.add(sRelatingId);

            Enumeration enu = vObjects.elements();
            while (enu.hasMoreElements()) {
                IFCOBJECT oRelatedObj = (IFCOBJECT) enu.nextElement();
                String sRelatedId = stepModel.getUniqueID(oRelatedObj);
                vIds.add(sRelatedId);
            }
            vIds.add(Boolean.valueOf(isReferenced));
            return vIds;
        }
        return null;
    }

    /**
     * Unlike `getConnects`, this returns the related element first: [related, relating].
     */
    @Override
    public Vector getConnectsPathElements(String sId) {
        if (stepModel.getIdToInstances().containsKey(sId)) {
            IFCRELCONNECTSPATHELEMENTS oRelation =
                    (IFCRELCONNECTSPATHELEMENTS) stepModel.getIdToInstances().get(sId);

            IFCELEMENT oRelatingObj = oRelation.getRelatingElement();
            String sRelatingId = stepModel.getUniqueID(oRelatingObj);

            IFCELEMENT oRelatedObj = oRelation.getRelatedElement();
            String sRelatedId = stepModel.getUniqueID(oRelatedObj);


            Vector vIds = new Vector();
            vIds.add(sRelatedId);
            vIds.add(sRelatingId);
            return vIds;
        }
        return null;
    }

    /**
     * Returns [opening, voided building element]: the opening comes first.
     */
    @Override
    public Vector getVoids(String sId) {
        if (stepModel.getIdToInstances().containsKey(sId)) {
            IFCRELVOIDSELEMENT oRelation =
                    (IFCRELVOIDSELEMENT) stepModel.getIdToInstances().get(sId);

            IFCBUILDINGELEMENT oRelatingObj = oRelation.getRelatingBuildingElement();
            String sRelatingId = stepModel.getUniqueID(oRelatingObj);

            IFCOPENINGELEMENT oRelatedObj = oRelation.getRelatedOpeningElement();
            String sRelatedId = stepModel.getUniqueID(oRelatedObj);


            Vector vIds = new Vector();
            vIds.add(sRelatedId);
            vIds.add(sRelatingId);
            return vIds;
        }
        return null;
    }

    /**
     * Returns [filling building element, filled opening]: the filler comes first.
     */
    @Override
    public Vector getFills(String sId) {
        if (stepModel.getIdToInstances().containsKey(sId)) {
            IFCRELFILLSELEMENT oRelation =
                    (IFCRELFILLSELEMENT) stepModel.getIdToInstances().get(sId);

            IFCOPENINGELEMENT oRelatingObj = oRelation.getRelatingOpeningElement();
            String sRelatingId = stepModel.getUniqueID(oRelatingObj);

            IFCBUILDINGELEMENT oRelatedObj = oRelation.getRelatedBuildingElement();
            String sRelatedId = stepModel.getUniqueID(oRelatedObj);


            Vector vIds = new Vector();
            vIds.add(sRelatedId);
            vIds.add(sRelatingId);
            return vIds;
        }
        return null;
    }


    /**
     * Returns the first representation item that can produce the requested shape class, scanning
     * every product representation, shape representation and item in order. Walls use the
     * axis-swapped wall extrusion. A bounding box request re-scans the product through
     * `getBoundingBox(sId)`. An unknown id, no match or any exception gives null.
     */
    @Override
    public GEntity getProductShape(String sId, SEntity type, Class shapeClass) {
        IFCPRODUCTREPRESENTATION_VECTOR vector = null;
        try {
            if (stepModel.getIdToInstances().containsKey(sId)) {
                IFCPRODUCT oProduct = (IFCPRODUCT) stepModel.getIdToInstances().get(sId);
                if (oProduct != null) {
                    vector = (IFCPRODUCTREPRESENTATION_VECTOR) oProduct.getRepresentations();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        IFCPRODUCTREPRESENTATION_VECTOR vector1 = vector;
        IFCPRODUCTREPRESENTATION currentifcshape;

        if (vector1 != null) {
            Enumeration shape_enum = vector1.elements();
            try {
                while (shape_enum.hasMoreElements()) {
                    currentifcshape = (IFCPRODUCTREPRESENTATION) shape_enum.nextElement();
                    if (currentifcshape instanceof IFCPRODUCTDEFINITIONSHAPE) {
                        IFCPRODUCTDEFINITIONSHAPE definitionshape = (IFCPRODUCTDEFINITIONSHAPE) currentifcshape;
                        IFCSHAPEREPRESENTATION_VECTOR ifcshapes = (IFCSHAPEREPRESENTATION_VECTOR) definitionshape.getShapeRepresentations();
                        Enumeration shapes_enum = ifcshapes.elements();
                        IFCSHAPEREPRESENTATION shaperep;
                        IFCGEOMETRICREPRESENTATIONITEM_VECTOR georep_v;
                        Enumeration georep_enum;
                        IFCGEOMETRICREPRESENTATIONITEM currentifcitem;
                        while (shapes_enum.hasMoreElements()) {
                            shaperep = (IFCSHAPEREPRESENTATION) shapes_enum.nextElement();
                            georep_v = (IFCGEOMETRICREPRESENTATIONITEM_VECTOR) shaperep.getItems();
                            georep_enum = georep_v.elements();
                            while (georep_enum.hasMoreElements()) {
                                currentifcitem = (IFCGEOMETRICREPRESENTATIONITEM) georep_enum.nextElement();
                                if (currentifcitem instanceof IFCATTDRIVENREVOLVEDSOLID && shapeClass == Extrusion.class) {
                                    return getRevolvedExtrusion(null, (IFCATTDRIVENREVOLVEDSOLID) currentifcitem);
                                } else if (currentifcitem instanceof IFCFACETEDBREP && shapeClass.equals(BoundaryRepresentation.class)) {
                                    return getBoundaryRepresentation(null, (IFCFACETEDBREP) currentifcitem);

                                } else if (currentifcitem instanceof IFCATTDRIVENEXTRUDEDSOLID && shapeClass == Extrusion.class) {
                                    if (type instanceof SWall) {
                                        return getWallExtrusion(null, (IFCATTDRIVENEXTRUDEDSOLID) currentifcitem);
                                    } else {
                                        return getExtrusion(null, (IFCATTDRIVENEXTRUDEDSOLID) currentifcitem);
                                    }
                                } else if (currentifcitem instanceof IFCBOUNDINGBOX && shapeClass == BoundingBox.class) {
                                    return getBoundingBox(sId);
                                }
                            }
                        }
                    }
                }
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Converts every supported item of every shape representation and returns them in reverse
     * order of discovery: items found as [a, b, c] come back as [c, b, a]. An exception during the
     * scan is printed, and the shapes collected so far are still returned.
     */
    public GEntity[] getProductShapes(String sId, SEntity type) {
        GEntity[] sortedShapes;
        GEntity[] saeshapes;
        GEntity saeshape;
        int numshapes = 0;
        IFCPRODUCTREPRESENTATION_VECTOR vector = null;
        try {
            if (stepModel.getIdToInstances().containsKey(sId)) {
                IFCPRODUCT oProduct = (IFCPRODUCT) stepModel.getIdToInstances().get(sId);
                if (oProduct != null) {
                    vector = (IFCPRODUCTREPRESENTATION_VECTOR) oProduct.getRepresentations();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        IFCPRODUCTREPRESENTATION_VECTOR vector1 = vector;
        Vector saeshapes_v = new Vector();
        IFCPRODUCTREPRESENTATION currentifcshape;
        int currentshapenum = 0;

        if (vector1 != null) {
            Enumeration shape_enum = vector1.elements();
            try {
                while (shape_enum.hasMoreElements()) {
                    currentifcshape = (IFCPRODUCTREPRESENTATION) shape_enum.nextElement();
                    if (currentifcshape instanceof IFCPRODUCTDEFINITIONSHAPE) {
                        IFCPRODUCTDEFINITIONSHAPE definitionshape = (IFCPRODUCTDEFINITIONSHAPE) currentifcshape;
                        IFCSHAPEREPRESENTATION_VECTOR ifcshapes =
                                (IFCSHAPEREPRESENTATION_VECTOR) definitionshape.getShapeRepresentations();
                        Enumeration shapes_enum = ifcshapes.elements();
                        IFCSHAPEREPRESENTATION shaperep;
                        IFCGEOMETRICREPRESENTATIONITEM_VECTOR georep_v;
                        Enumeration georep_enum;
                        IFCGEOMETRICREPRESENTATIONITEM currentifcitem;
                        while (shapes_enum.hasMoreElements()) {
                            shaperep = (IFCSHAPEREPRESENTATION) shapes_enum.nextElement();
                            georep_v = (IFCGEOMETRICREPRESENTATIONITEM_VECTOR) shaperep.getItems();
                            georep_enum = georep_v.elements();
                            while (georep_enum.hasMoreElements()) {
                                currentifcitem = (IFCGEOMETRICREPRESENTATIONITEM) georep_enum.nextElement();
                                if (currentifcitem instanceof IFCATTDRIVENREVOLVEDSOLID) {
                                    saeshape = getRevolvedExtrusion(null, (IFCATTDRIVENREVOLVEDSOLID) currentifcitem);
                                } else if (currentifcitem instanceof IFCFACETEDBREP) {
                                    saeshape = getBoundaryRepresentation(null, (IFCFACETEDBREP) currentifcitem);
                                } else if (currentifcitem instanceof IFCATTDRIVENEXTRUDEDSOLID) {
                                    if (type instanceof SWall) {
                                        saeshape = getWallExtrusion(null, (IFCATTDRIVENEXTRUDEDSOLID) currentifcitem);
                                    } else {
                                        saeshape = getExtrusion(null, (IFCATTDRIVENEXTRUDEDSOLID) currentifcitem);
                                    }
                                } else if (currentifcitem instanceof IFCBOUNDINGBOX) {
                                    saeshape = getBoundingBox(null, (IFCBOUNDINGBOX) currentifcitem);
                                } else {
                                    continue;
                                }
                                saeshapes_v.add(saeshape);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        saeshapes = (GEntity[]) ((Vector) saeshapes_v).toArray(new GEntity[saeshapes_v.size()]);

        // Reverse.
        sortedShapes = new GEntity[saeshapes.length];
        int j = 0;
        int i = 0;
        i = saeshapes.length - 1;
        j = 0;
        while (i > -1) {
            sortedShapes[j] = (GEntity) saeshapes[i];
            i--;
            j++;
        }
        return sortedShapes;
    }

    /**
     * Returns the shape for the first item whose class equals `cClass` exactly; subclasses do not
     * match. A matching item of an unsupported kind sets `found`, which stops further shape
     * representations from being scanned, and the result is then null. Exceptions are printed and
     * also give null.
     */
    public GEntity getProductShapes(String sId, SEntity type, Class cClass) throws Exception {
        GEntity saeshape;
        int numshapes = 0;
        IFCPRODUCTREPRESENTATION_VECTOR vector = null;
        try {
            if (stepModel.getIdToInstances().containsKey(sId)) {
                IFCPRODUCT oProduct = (IFCPRODUCT) stepModel.getIdToInstances().get(sId);
                if (oProduct != null) {
                    vector = (IFCPRODUCTREPRESENTATION_VECTOR) oProduct.getRepresentations();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        IFCPRODUCTREPRESENTATION_VECTOR vector1 = vector;
        IFCPRODUCTDEFINITIONSHAPE definitionshape;
        IFCPRODUCTREPRESENTATION currentifcshape;
        saeshape = null;
        int currentshapenum = 0;

        if (vector1 != null) {
            boolean found = false;
            Enumeration shape_enum = vector1.elements();
            try {
                while (shape_enum.hasMoreElements()) {
                    currentifcshape = (IFCPRODUCTREPRESENTATION) shape_enum.nextElement();
                    if (currentifcshape instanceof IFCPRODUCTDEFINITIONSHAPE) {
                        definitionshape = (IFCPRODUCTDEFINITIONSHAPE) currentifcshape;
                        IFCSHAPEREPRESENTATION_VECTOR ifcshapes =
                                (IFCSHAPEREPRESENTATION_VECTOR) definitionshape.getShapeRepresentations();
                        Enumeration shapes_enum = ifcshapes.elements();
                        IFCSHAPEREPRESENTATION shaperep;
                        IFCGEOMETRICREPRESENTATIONITEM_VECTOR georep_v;
                        Enumeration georep_enum;
                        IFCGEOMETRICREPRESENTATIONITEM currentifcitem;
                        while (shapes_enum.hasMoreElements() && !found) {
                            shaperep = (IFCSHAPEREPRESENTATION) shapes_enum.nextElement();
                            georep_v = (IFCGEOMETRICREPRESENTATIONITEM_VECTOR) shaperep.getItems();
                            georep_enum = georep_v.elements();
                            while (georep_enum.hasMoreElements()) {
                                currentifcitem = (IFCGEOMETRICREPRESENTATIONITEM) georep_enum.nextElement();
                                if (currentifcitem.getClass().equals(cClass)) {
                                    found = true;
                                    if (currentifcitem instanceof IFCATTDRIVENREVOLVEDSOLID) {
                                        return getRevolvedExtrusion(null, (IFCATTDRIVENREVOLVEDSOLID) currentifcitem);
                                    } else if (currentifcitem instanceof IFCFACETEDBREP) {
                                        return getBoundaryRepresentation(null, (IFCFACETEDBREP) currentifcitem);
                                    } else if (currentifcitem instanceof IFCATTDRIVENEXTRUDEDSOLID) {
                                        if (type instanceof SWall) {
                                            return getWallExtrusion(null, (IFCATTDRIVENEXTRUDEDSOLID) currentifcitem);
                                        } else {
                                            return getExtrusion(null, (IFCATTDRIVENEXTRUDEDSOLID) currentifcitem);
                                        }
                                    } else if (currentifcitem instanceof IFCBOUNDINGBOX) {
                                        return getBoundingBox(null, (IFCBOUNDINGBOX) currentifcitem);
                                    }
                                }
                            }
                        }
                    }
                }
                return null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
