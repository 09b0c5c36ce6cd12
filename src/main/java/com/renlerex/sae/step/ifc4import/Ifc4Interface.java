/*
 * Converts a parsed IFC4 STEP model into the application's entity model in successive passes over
 * all parsed instances. Entities come first, then relations between them, then geometry, then
 * property sets, materials and classifications, and finally elements and spaces left without
 * geometry are deleted. Every pass finds entities by key in the model's imported-object map, so it
 * only sees what earlier passes created. Geometry is rebuilt as extrusions, CSG solids, surface
 * models, bounding boxes and mapped geometry, reusing earlier geometry where it can. Lengths and
 * angles go through unit converters that getUnitAssignments sets first, and material, placement
 * and colour caches live in instance fields.
 */
package com.renlerex.sae.step.ifc4import;

import com.renlerex.sae.TaskProgressMonitor;
import com.renlerex.sae.step.model.Ifc4Model;
import com.renlerex.saf.plugins.ifcplugin.StepInterface;
import com.renlerex.saf.plugins.statusplugin.StatusPlugin;
import java.util.ResourceBundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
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
import java.awt.Component;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import com.renlerex.ifc.ifc.ENUMERATION;
import com.renlerex.sae.redox.Groups;
import com.renlerex.sae.redox.Item;
import com.renlerex.sae.res.SaeRes;
import com.renlerex.sae.renlerex.SBoundedBy;
import com.renlerex.sae.renlerex.SContainsReferenced;
import com.renlerex.sae.renlerex.SProvides;
import com.renlerex.sae.renlerex.SType;
import com.renlerex.sae.renlerex.construction.SBeamType;
import com.renlerex.sae.renlerex.construction.SColumnType;
import com.renlerex.sae.renlerex.construction.SCovering;
import com.renlerex.sae.renlerex.construction.SCoveringType;
import com.renlerex.sae.renlerex.construction.SDoorType;
import com.renlerex.sae.renlerex.construction.SFurnitureType;
import com.renlerex.sae.renlerex.construction.SLightFixtureType;
import com.renlerex.sae.renlerex.construction.SMaterial;
import com.renlerex.sae.renlerex.construction.SObjectType;
import com.renlerex.sae.renlerex.construction.SOpeningType;
import com.renlerex.sae.renlerex.construction.SProduct;
import com.renlerex.sae.renlerex.construction.SRailingType;
import com.renlerex.sae.renlerex.construction.SRoofType;
import com.renlerex.sae.renlerex.construction.SSlab;
import com.renlerex.sae.renlerex.construction.SSlabType;
import com.renlerex.sae.renlerex.construction.SSpaceBoundary;
import com.renlerex.sae.renlerex.construction.SSpaceType;
import com.renlerex.sae.renlerex.construction.SStairType;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.sae.renlerex.construction.SWallType;
import com.renlerex.sae.renlerex.construction.SWindowType;
import com.renlerex.sae.renlerex.construction.buildingservices.SLightFixture;
import com.renlerex.sae.step.ifc4.IFCCLASSIFICATIONREFERENCE;
import com.renlerex.sae.step.ifc4.IFCCLASSIFICATIONREFERENCESELECT;
import com.renlerex.sae.step.ifc4.IFCCLASSIFICATIONSELECT;
import com.renlerex.sae.step.ifc4.IFCDEFINITIONSELECT;
import com.renlerex.sae.step.ifc4.IFCELEMENT;
import com.renlerex.sae.step.ifc4.IFCIDENTIFIER;
import com.renlerex.sae.step.ifc4.IFCLABEL;
import com.renlerex.sae.step.ifc4.IFCMATERIAL;
import com.renlerex.sae.step.ifc4.IFCOBJECTDEFINITION;
import com.renlerex.sae.step.ifc4.IFCPHYSICALORVIRTUALENUM;
import com.renlerex.sae.step.ifc4.IFCPRODUCTREPRESENTATION;
import com.renlerex.sae.step.ifc4.IFCRELASSIGNSTOGROUP;
import com.renlerex.sae.step.ifc4.IFCRELATIONSHIP;
import com.renlerex.sae.step.ifc4.IFCREPRESENTATION;
import com.renlerex.sae.step.ifc4.IFCSPACEBOUNDARYSELECT;
import com.renlerex.saf.plugins.classificationplugin.Classification;
import com.renlerex.saf.plugins.classificationplugin.ClassificationPlugin;
import com.renlerex.saf.plugins.classificationplugin.ClassificationReference;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import com.renlerex.sae.geometry.GEntity;
import com.renlerex.sae.geometry.MaterialInfo;
import com.renlerex.sae.renlerex.SConnectedTo;
import com.renlerex.sae.renlerex.SConnects;
import com.renlerex.sae.renlerex.SConnectsPathElements;
import com.renlerex.sae.renlerex.SContains;
import com.renlerex.sae.renlerex.SPartiallyVoids;
import com.renlerex.sae.renlerex.SVoids;
import com.renlerex.sae.renlerex.construction.buildingservices.SPort;
import com.renlerex.sae.renlerex.construction.buildingservices.SServes;
import com.renlerex.sae.step.ifc4.IFCDISTRIBUTIONPORT;
import com.renlerex.sae.step.ifc4.IFCFEATUREELEMENTSUBTRACTION;
import com.renlerex.sae.step.ifc4.IFCFLOWDIRECTIONENUM;
import com.renlerex.sae.step.ifc4.IFCMATERIALDEFINITIONREPRESENTATION;
import com.renlerex.sae.step.ifc4.IFCMATERIALLAYER;
import com.renlerex.sae.step.ifc4.IFCMATERIALLAYERSET;
import com.renlerex.sae.step.ifc4.IFCMATERIALLAYERSETUSAGE;
import com.renlerex.sae.step.ifc4.IFCMATERIALLIST;
import com.renlerex.sae.step.ifc4.IFCMATERIALSELECT;
import com.renlerex.sae.step.ifc4.IFCPORT;
import com.renlerex.sae.step.ifc4.IFCRELCONNECTSPORTS;
import com.renlerex.sae.step.ifc4.IFCSPATIALELEMENT;
import java.util.Vector;
import com.renlerex.sae.geometry.CoordinateSystem;
import com.renlerex.sae.geometry.GeomUtils2D;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.RotationMatrix;
import com.renlerex.sae.geometry.TransformationMatrix;
import com.renlerex.sae.redox.Relation;
import com.renlerex.sae.step.ifc4.IFCCOLOURRGB;
import com.renlerex.sae.step.ifc4.IFCCURVESTYLE;
import com.renlerex.sae.step.ifc4.IFCFILLAREASTYLE;
import com.renlerex.sae.step.ifc4.IFCGRIDAXIS;
import com.renlerex.sae.step.ifc4.IFCGRIDPLACEMENT;
import com.renlerex.sae.step.ifc4.IFCGRIDPLACEMENTDIRECTIONSELECT;
import com.renlerex.sae.step.ifc4.IFCLENGTHMEASURE;
import com.renlerex.sae.step.ifc4.IFCLOCALPLACEMENT;
import com.renlerex.sae.step.ifc4.IFCOBJECTPLACEMENT;
import com.renlerex.sae.step.ifc4.IFCPRESENTATIONSTYLE;
import com.renlerex.sae.step.ifc4.IFCPRESENTATIONSTYLEASSIGNMENT;
import com.renlerex.sae.step.ifc4.IFCPRESENTATIONSTYLESELECT;
import com.renlerex.sae.step.ifc4.IFCPROPERTY;
import com.renlerex.sae.step.ifc4.IFCPROPERTYSET;
import com.renlerex.sae.step.ifc4.IFCPROPERTYSETDEFINITIONSELECT;
import com.renlerex.sae.step.ifc4.IFCPROPERTYSINGLEVALUE;
import com.renlerex.sae.step.ifc4.IFCREPRESENTATIONITEM;
import com.renlerex.sae.step.ifc4.IFCSTYLEASSIGNMENTSELECT;
import com.renlerex.sae.step.ifc4.IFCSTYLEDITEM;
import com.renlerex.sae.step.ifc4.IFCSURFACESTYLE;
import com.renlerex.sae.step.ifc4.IFCSURFACESTYLEELEMENTSELECT;
import com.renlerex.sae.step.ifc4.IFCSURFACESTYLERENDERING;
import com.renlerex.sae.step.ifc4.IFCSURFACESTYLESHADING;
import com.renlerex.sae.step.ifc4.IFCTEXTSTYLE;
import com.renlerex.sae.step.ifc4.IFCVALUE;
import com.renlerex.sae.step.ifc4.IFCVIRTUALGRIDINTERSECTION;
import java.util.MissingResourceException;
import javax.vecmath.Vector3d;
import com.renlerex.sae.geometry.BoundaryRepresentation;
import com.renlerex.sae.geometry.BoundingBox;
import com.renlerex.sae.geometry.CSGSolid;
import com.renlerex.sae.geometry.Extrusion;
import com.renlerex.sae.geometry.MappedGeometry;
import com.renlerex.sae.geometry.MultiGeometry;
import com.renlerex.sae.geometry.profile.CompositeProfile;
import com.renlerex.sae.geometry.profile.ParametricProfile;
import com.renlerex.sae.geometry.profile.Profile;
import com.renlerex.sae.geometry.profile.ProfileFactory;
import com.renlerex.sae.renlerex.SHasGeometry;
import com.renlerex.sae.step.ifc4.IFCAXIS2PLACEMENT;
import com.renlerex.sae.step.ifc4.IFCBOOLEANRESULT;
import com.renlerex.sae.step.ifc4.IFCBOUNDINGBOX;
import com.renlerex.sae.step.ifc4.IFCCARTESIANTRANSFORMATIONOPERATOR;
import com.renlerex.sae.step.ifc4.IFCCSGPRIMITIVE3D;
import com.renlerex.sae.step.ifc4.IFCCSGSELECT;
import com.renlerex.sae.step.ifc4.IFCCSGSOLID;
import com.renlerex.sae.step.ifc4.IFCCURVE;
import com.renlerex.sae.step.ifc4.IFCFACEBASEDSURFACEMODEL;
import com.renlerex.sae.step.ifc4.IFCFACETEDBREP;
import com.renlerex.sae.step.ifc4.IFCGEOMETRICSET;
import com.renlerex.sae.step.ifc4.IFCGEOMETRICSETSELECT;
import com.renlerex.sae.step.ifc4.IFCMAPPEDITEM;
import com.renlerex.sae.step.ifc4.IFCPOINT;
import com.renlerex.sae.step.ifc4.IFCREPRESENTATIONMAP;
import com.renlerex.sae.step.ifc4.IFCSHAPEREPRESENTATION;
import com.renlerex.sae.step.ifc4.IFCSHELLBASEDSURFACEMODEL;
import com.renlerex.sae.step.ifc4.IFCSURFACE;
import com.renlerex.sae.step.ifc4.IFCSWEPTAREASOLID;
import com.renlerex.sae.step.ifc4.IFCSWEPTDISKSOLID;
import com.renlerex.sae.step.ifc4.IFCTRIANGULATEDFACESET;
import java.util.Collection;
import java.util.ListIterator;
import com.renlerex.ifc.ifc.INTEGER;
import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.step.ifc4.IFCARCINDEX;
import com.renlerex.sae.step.ifc4.IFCCARTESIANPOINT;
import com.renlerex.sae.step.ifc4.IFCCARTESIANPOINTLIST3D;
import com.renlerex.sae.step.ifc4.IFCCIRCLE;
import com.renlerex.sae.step.ifc4.IFCCOMPOSITECURVE;
import com.renlerex.sae.step.ifc4.IFCCOMPOSITECURVESEGMENT;
import com.renlerex.sae.step.ifc4.IFCCONIC;
import com.renlerex.sae.step.ifc4.IFCDIRECTION;
import com.renlerex.sae.step.ifc4.IFCDOORSTYLE;
import com.renlerex.sae.step.ifc4.IFCELLIPSE;
import com.renlerex.sae.step.ifc4.IFCEXTRUDEDAREASOLID;
import com.renlerex.sae.step.ifc4.IFCINDEXEDPOLYCURVE;
import com.renlerex.sae.step.ifc4.IFCLINE;
import com.renlerex.sae.step.ifc4.IFCLINEINDEX;
import com.renlerex.sae.step.ifc4.IFCPARAMETERVALUE;
import com.renlerex.sae.step.ifc4.IFCPOLYLINE;
import com.renlerex.sae.step.ifc4.IFCPROFILEDEF;
import com.renlerex.sae.step.ifc4.IFCREAL;
import com.renlerex.sae.step.ifc4.IFCSEGMENTINDEXSELECT;
import com.renlerex.sae.step.ifc4.IFCTRIMMEDCURVE;
import com.renlerex.sae.step.ifc4.IFCTRIMMINGPREFERENCE;
import com.renlerex.sae.step.ifc4.IFCTRIMMINGSELECT;
import com.renlerex.sae.step.ifc4.IFCVECTOR;
import com.renlerex.sae.step.ifc4.IFCWINDOWSTYLE;
import java.util.Arrays;
import javax.media.j3d.Transform3D;
import javax.vecmath.AxisAngle4d;
import com.renlerex.ifc.ifc.REAL;
import com.renlerex.sae.geometry.Halfspace;
import com.renlerex.sae.step.ifc4.IFCAXIS2PLACEMENT2D;
import com.renlerex.sae.step.ifc4.IFCAXIS2PLACEMENT3D;
import com.renlerex.sae.step.ifc4.IFCBLOCK;
import com.renlerex.sae.step.ifc4.IFCBOOLEANOPERAND;
import com.renlerex.sae.step.ifc4.IFCBOOLEANOPERATOR;
import com.renlerex.sae.step.ifc4.IFCELEMENTARYSURFACE;
import com.renlerex.sae.step.ifc4.IFCHALFSPACESOLID;
import com.renlerex.sae.step.ifc4.IFCPLACEMENT;
import com.renlerex.sae.step.ifc4.IFCPOSITIVELENGTHMEASURE;
import com.renlerex.sae.step.ifc4.IFCREVOLVEDAREASOLID;
import com.renlerex.sae.step.ifc4.IFCSURFACECURVESWEPTAREASOLID;
import com.renlerex.sai.geometry.CsgOperationEnum;
import com.renlerex.sai.geometry.ISolid;
import com.renlerex.ifc.ifc.STRING;
import com.renlerex.ifc.units.AngleUnitConverter;
import com.renlerex.sae.step.StepUnitConverter;
import com.renlerex.sae.step.ifc4.IFCBOOLEAN;
import com.renlerex.sae.step.ifc4.IFCCARTESIANTRANSFORMATIONOPERATOR2DNONUNIFORM;
import com.renlerex.sae.step.ifc4.IFCCARTESIANTRANSFORMATIONOPERATOR3D;
import com.renlerex.sae.step.ifc4.IFCCARTESIANTRANSFORMATIONOPERATOR3DNONUNIFORM;
import com.renlerex.sae.step.ifc4.IFCCONVERSIONBASEDUNIT;
import com.renlerex.sae.step.ifc4.IFCDIMENSIONALEXPONENTS;
import com.renlerex.sae.step.ifc4.IFCMEASUREWITHUNIT;
import com.renlerex.sae.step.ifc4.IFCNAMEDUNIT;
import com.renlerex.sae.step.ifc4.IFCNORMALISEDRATIOMEASURE;
import com.renlerex.sae.step.ifc4.IFCPLANEANGLEMEASURE;
import com.renlerex.sae.step.ifc4.IFCRATIOMEASURE;
import com.renlerex.sae.step.ifc4.IFCSIPREFIX;
import com.renlerex.sae.step.ifc4.IFCSIUNIT;
import com.renlerex.sae.step.ifc4.IFCSIUNITNAME;
import com.renlerex.sae.step.ifc4.IFCUNIT;
import com.renlerex.sae.step.ifc4.IFCUNITASSIGNMENT;
import com.renlerex.sae.step.ifc4.IFCUNITENUM;
import javax.vecmath.Matrix3d;

/**
 * This class imports objects from the IFC4 model representation into data
 * structures used inside Renlerex Model
 */
@SuppressWarnings({"unchecked", "deprecation"})
public class Ifc4Interface extends StepInterface
{
    // Resource bundle keyed by the simple class name of an IFC instance, whose value names that
    // class's common property set; getTypeFromPset looks the name up and treats a missing key as
    // no set.
    static final ResourceBundle COMMON_PSETS_BY_CLASSES = ResourceBundle.getBundle(
        "com.renlerex.sae.step.res.CommonPropertySetsByClasses");

    private static final Logger LOG = LoggerFactory.getLogger(Ifc4Interface.class);

    // Helper objects built around this interface. The first pass hands spatial and architectural
    // objects to archStructUtils and distribution elements to buildingServicesUtils. Property sets
    // go to propertySetUtils, door and window style geometry to parametricUtils, and product
    // geometry to geomUtils, which also tracks the products whose geometry failed.
    final Ifc4ArchStructUtils archStructUtils = new Ifc4ArchStructUtils(this);

    private final Ifc4BuildingServicesUtils buildingServicesUtils = new Ifc4BuildingServicesUtils(this);

    private final Ifc4PropertySetUtils propertySetUtils = new Ifc4PropertySetUtils(this);

    private final Ifc4ParametricUtils parametricUtils = new Ifc4ParametricUtils(this);

    final Ifc4GeomUtils geomUtils = new Ifc4GeomUtils(this);

    public Ifc4Interface()
    {
        super("IFC4.sch");
    }

    @Override
    public void createStepModel()
    {
        // Provides the IFC4 model object that export and the shape lookups later read through
        // stepModel.
        stepModel = new Ifc4Model();
    }

    // Gives helpers access to the property set helper whose cached sets export hands to the model
    // at the end of the property set pass.
    public Ifc4PropertySetUtils getPropertySetUtils()
    {
        return propertySetUtils;
    }

    /*
     * Small totals update the monitor on every call; larger ones only at each whole percent.
     */
    private void setProgress(final TaskProgressMonitor monitor, final int progress, final int maxProgress)
    {
        // Below 100 instances every call updates both the monitor and the status bar. The
        // percentage is truncated by the int cast, e.g. 3 of 40 gives 7.5 and shows 7.
        if (maxProgress < 100) {
            monitor.setProgress(progress, maxProgress);
            int iProgress = (int)(100.0 * progress / maxProgress);
            StatusPlugin.getInstance().setStatus(monitor.getMessage() + "...", iProgress);
        }
        else {
            // From 100 instances up, updates happen only when progress is a multiple of
            // maxProgress / 100. E.g. 2,500 instances give a step of 25, so the display changes at
            // 0, 25, 50 and so on, once per percent; exactly 100 instances give a step of 1.
            int step = maxProgress / 100;
            if (progress % step == 0) {
                monitor.setProgress(progress, maxProgress);
                int iProgress = (int)(100.0 * progress / maxProgress);
                StatusPlugin.getInstance().setStatus(monitor.getMessage() + "...", iProgress);
            }
        }
    }

    @Override
    public void export(Component parent, IfcFactory factory) throws Exception {
        long time = System.currentTimeMillis();
        // Unit converters are set from the project's units before any pass runs, because every
        // length, area, volume and angle conversion below reads them.
        getUnitAssignments();
        // Create TaskProgressMonitor to be used in the IFC model import.
        TaskProgressMonitor monitor = new TaskProgressMonitor(
            parent,
            Ifc2xInterfaceMessages.getString("Ifc2xInterface.OpeningBIM"),
            6);

        Object[][] inverseAttributes = IFC4INVERSEINFORMATION.inverseAttributes;
        // Fills the inverse attributes from the schema's table, reporting through the monitor's
        // progress model; the passes below read such inverse lists, e.g. getHasOpenings,
        // getIsTypedBy, getFillsVoids and getStyledByItem.
        if (inverseAttributes != null) {
            stepModel.initInverse(monitor.getBoundedRangeModel(), inverseAttributes);
        }
        // Starts the geometry helper's bookkeeping afresh for this import; it is reset again after
        // the final cleanup.
        geomUtils.reset();
        Hashtable hIdsToInstances = stepModel.getIdToInstances();
        // The instance count drives the progress display in every pass, since each pass enumerates
        // the same table once.
        int nrOfInstances = hIdsToInstances.size();
        // Entities left from an earlier import of this model are pruned next: any whose key no
        // longer maps to an IFCOBJECT in the new parse is deleted before new entities are made.
        SModel sModel = getModel();
        // Remove deleted objects before importing new ones.
        removeDeletedComponents(sModel.getImportedObjects(), hIdsToInstances);

        // Only the first root that has an owner history supplies the application name and owner
        // history; the flag then stays false for the rest of the pass.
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
                // Progress counts every parsed instance, not only the roots that produce entities.
                setProgress(monitor, i++, nrOfInstances);

                if (oIFCObj instanceof IFCROOT) {
                    IFCROOT ifcroot = (IFCROOT) oIFCObj;
                    // A root without a global id gets a freshly generated quoted id, since every
                    // later pass reads getGlobalId().getStringValue() to find the entity.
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
                        // The application name is stored on the model before the owner history
                        // itself is handed to archStructUtils.
                        exportApplication(app);

                        archStructUtils.importOwnerHistory(ownerHistory);
                    }
                }

                // Ugly but simple and fast dispatch mechanism
                // based on actual entity. Each subcategory handles
                // their sub-classes as well.

                if (oIFCObj instanceof IFCPROJECT) {
                    // Branch order decides the entity class because the first matching instanceof
                    // wins: subtypes are tested before supertypes, e.g. IFCFURNITURE before
                    // IFCFURNISHINGELEMENT, and the IFCPRODUCT catch-all comes last.
                    archStructUtils.importProject((IFCPROJECT) oIFCObj);
                } else if (oIFCObj instanceof IFCSITE) {
                    archStructUtils.importSite((IFCSITE) oIFCObj);
                } else if (oIFCObj instanceof IFCBUILDING) {
                    archStructUtils.importBuilding((IFCBUILDING) oIFCObj);
                } else if (oIFCObj instanceof IFCSYSTEM && !(oIFCObj instanceof IFCZONE)) {
                    // Zones are excluded here because IFCZONE is a subtype of IFCSYSTEM; they
                    // become SZone in the next branch.
                    exportObject((IFCSYSTEM) oIFCObj, SSystem.class);
                } else if (oIFCObj instanceof IFCZONE) {
                    exportObject((IFCOBJECT) oIFCObj, SZone.class);
                } else if (oIFCObj.getClass() == IFCGROUP.class) {
                    // IFCGROUP type only, not sub-classes.
                    exportObject((IFCOBJECT) oIFCObj, SGroup.class);
                } else if (oIFCObj instanceof IFCBUILDINGSTOREY) {
                    // Storeys, like projects, sites, buildings, walls, slabs, doors, spaces,
                    // grids, coverings and occupants, go to archStructUtils instead of the generic
                    // exportObject.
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
                    // Distribution elements of any subtype go to the building services helper, so
                    // none of them reaches the generic SObject branch below.
                    buildingServicesUtils
                        .importDistributionElement((IFCDISTRIBUTIONELEMENT) oIFCObj);
                } else if (oIFCObj instanceof IFCFURNITURE) {
                    exportObject((IFCFURNITURE) oIFCObj, SFurniture.class);
                } else if (oIFCObj instanceof IFCFURNISHINGELEMENT) {
                    exportObject((IFCOBJECT) oIFCObj, SFurniture.class);
                } else if (oIFCObj instanceof IFCSTAIR || oIFCObj instanceof IFCSTAIRFLIGHT) {
                    exportObject((IFCBUILDINGELEMENT) oIFCObj, SStair.class);
                } else if (oIFCObj instanceof IFCRAILING) {
                    // Railings, piles, footings, element assemblies and tendons also pass their
                    // predefined type, which exportObject stores as a string; the other
                    // exportObject branches store null.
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
                    // getGridCoordinateSystem later reads the coordinate system of the grid entity
                    // made here whenever a product uses a grid placement.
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
                } else if (oIFCObj instanceof IFCPRODUCT && !(oIFCObj instanceof IFCANNOTATION)) {
                    // Any other product except annotations becomes a generic SObject; instances
                    // that are not products, such as relationships, create no entity in this pass.
                    exportObject((IFCOBJECT) oIFCObj, SObject.class);
                } else if (oIFCObj instanceof IFCANNOTATION) {
                    // Annotations are not imported.
                }
                if (oIFCObj instanceof IFCROOT) {
                    // Runs for every root after the dispatch, so an entity created just above
                    // already exists when the description is imported.
                    archStructUtils.importDescription((IFCROOT) oIFCObj);
                }
                if (oIFCObj instanceof IFCPRODUCT) {
                    // Type codes are resolved right after creation; importType finds the entity by
                    // global id and does nothing for products that produced none.
                    importType((IFCPRODUCT) oIFCObj);
                }
            } catch (Exception e2) {
                // A failure on one instance is only printed and the pass goes on with the next, so
                // one malformed object does not stop entity creation.
                e2.printStackTrace();
            }
        }
        /**
         * PHASE 2 Create relationships between entities
         */
        i = 0;

        // The relation pass needs every entity from the first pass, because both ends of each
        // relation are looked up in the imported-object map.
        monitor.moveToNextTask();

        for (Enumeration<Object> e = hIdsToInstances.elements(); e.hasMoreElements();) {
            Object oIFCObj = e.nextElement();

            try {
                setProgress(monitor, i++, nrOfInstances);

                if (oIFCObj instanceof IFCPRODUCT) {
                    // Products only chain their placement to the parent coordinate system here and
                    // skip the relation dispatch; this uses the coordinate systems the entities
                    // got in the first pass.
                    exportCoordinateSystemRelation((IFCPRODUCT) oIFCObj);
                    continue;
                }
                if (oIFCObj instanceof IFCRELCONNECTS) {

                    // Each relationship is dispatched by its most specific type; a handler leaves
                    // out, without a message, any end whose object produced no entity in the first
                    // pass.
                    if (oIFCObj instanceof IFCRELCONTAINEDINSPATIALSTRUCTURE) {
                        exportIfcRelContainedInSpatialStructure(
                            (IFCRELCONTAINEDINSPATIALSTRUCTURE) oIFCObj);
                    } else if (oIFCObj instanceof IFCRELFILLSELEMENT) {
                        exportIfcRelFillsElement((IFCRELFILLSELEMENT) oIFCObj);
                    } else if (oIFCObj instanceof IFCRELSPACEBOUNDARY) {
                        // Space boundaries also get their profiles through geomUtils in this pass,
                        // before any virtual element is removed and before the geometry passes.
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
                        // Classification associations are handled here and again in the property
                        // set pass below.
                        exportIfcRelAssociatesClassification(
                            (IFCRELASSOCIATESCLASSIFICATION) oIFCObj);
                    }
                } else if (oIFCObj instanceof IFCRELDECOMPOSES) {
                    if (oIFCObj instanceof IFCRELAGGREGATES) {
                        exportIfcRelAggregates((IFCRELAGGREGATES) oIFCObj);
                    } else if (oIFCObj instanceof IFCRELVOIDSELEMENT) {
                        exportIfcRelVoidsElement((IFCRELVOIDSELEMENT) oIFCObj);
                    }
                } else if (oIFCObj instanceof IFCSYSTEM && !(oIFCObj instanceof IFCZONE)) {
                    // Systems other than zones hand their relations to the building services
                    // helper; exact IFCZONE and IFCGROUP instances use exportIfcRelAssingsToGroup
                    // in the next branch.
                    buildingServicesUtils.importSystemRelations((IFCSYSTEM) oIFCObj);
                } else if (oIFCObj.getClass() == IFCZONE.class
                    || oIFCObj.getClass() == IFCGROUP.class) {
                    // Exact IFCZONE and IFCGROUP types only, not other sub-classes.
                    exportIfcRelAssingsToGroup((IFCGROUP) oIFCObj);
                } else if (oIFCObj instanceof IFCCLASSIFICATION) {
                    exportIfcClassification((IFCCLASSIFICATION) oIFCObj);
                }
            } catch (Exception e2) {
                // An exception on a non-root instance closes the monitor and aborts the whole
                // import; on a root it is printed, logged with the global id, and the pass
                // continues.
                if (!(oIFCObj instanceof IFCROOT)) {
                    monitor.close();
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
        // Virtual elements are already removed at this point: after the relation pass made the
        // SProvides links removeVirtualElements reads, and before any geometry is built for them.
        monitor.moveToNextTask();
        Object oIFCObj = null;
        // Products with a MappedRepresentation are collected and converted after the loop, so they
        // come after the directly converted products of the same pass; getRepresentationMap can
        // then reuse geometry that getGeometry recorded in representationsMap.
        ArrayList<IFCPRODUCT> productsToBeMapped = new ArrayList<>();
        // One try covers both geometry passes, so an exception from any product stops geometry
        // import for every remaining product; the catch below decides whether the import goes on.
        try {
            for (Enumeration<Object> e = hIdsToInstances.elements(); e.hasMoreElements();) {
                setProgress(monitor, i++, nrOfInstances);
                oIFCObj = e.nextElement();

                // importation of geometry depending on the instance's type
                if (oIFCObj instanceof IFCPRODUCT && !(oIFCObj instanceof IFCANNOTATION)) {
                    IFCPRODUCT product = (IFCPRODUCT) oIFCObj;
                    // Hosts with openings, windows and doors wait for the second pass; opening
                    // elements are not building elements, so hasOpenings is false for them and
                    // they are built in this first pass.
                    if (!hasOpenings(product) && !(product instanceof IFCWINDOW)
                        && !(product instanceof IFCDOOR)) {
                        if (hasMappedReprensentation(product)) {
                            productsToBeMapped.add(product);
                        } else {
                            geomUtils.importIfcProductGeometry(product);
                        }
                    }
                } else if (oIFCObj instanceof IFCRELDEFINESBYTYPE) {
                    IFCRELDEFINESBYTYPE ifcreldefinesbytype = (IFCRELDEFINESBYTYPE) oIFCObj;
                    // Type relations are applied during the geometry pass; importTypeFromType
                    // needs the imported entities to choose the type class and ignores relations
                    // without a type name or related objects.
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
                // By now every opening has gone through the first pass, so hosts that openings
                // cut, and the windows and doors that fill openings, are built last.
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
            // productsToBeMapped still holds the mapped products of the first pass, so they are
            // handed over again together with the ones added in the second pass.
            geomUtils.importIfcProductsToBeMapped(productsToBeMapped);
        } catch (Exception ex) {
            // An exception from a non-root aborts the import after closing the monitor; for a root
            // it is logged with its class and global id and the import continues with property
            // sets.
            if (!(oIFCObj instanceof IFCROOT)) {
                monitor.close();
                throw ex;
            }
            ex.printStackTrace();
            String name = oIFCObj.getClass().toString();
            // Keeps only the simple class name, e.g. class com.x.IFCWALL becomes IFCWALL.
            name = name.substring(name.lastIndexOf('.') + 1);
            LOG.error("Problem creating geometry of " + name + ", " + ((IFCROOT) oIFCObj)
                .getGlobalId().getStringValue());
        }

        Iterator<SEntity> entities = getModel().getImportedObjects().values().iterator();
        while (entities.hasNext()) {
            // IFC property sets are cleared on every imported entity, including entities kept from
            // an earlier import, before the next pass adds them again.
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
                // Property definitions, material colours and classifications are read here, after
                // geometry exists, because exportMaterialFromIfcRelAssociatesMaterial writes
                // colours onto the entities' geometry.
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
                            // Type objects contribute their own property sets; windows, doors,
                            // reinforcing bars, meshes and tendons get extra values through
                            // dedicated helper calls.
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
                // Same rule as in the other passes: non-root failures abort the import, root
                // failures are logged with the global id and skipped.
                if (!(oIFCObj instanceof IFCROOT)) {
                    monitor.close();
                    throw ex;
                }
                ex.printStackTrace();
                LOG.error("Problem converting relation defined with guid "
                    +
                    ((IFCROOT) oIFCObj).getGlobalId().getStringValue());
            }
        }

        // Type and instance property sets are merged only after every relation of the pass has
        // been read; then classifications are merged and the helper's cached sets are handed to
        // the model.
        propertySetUtils.mergeTypeAndInstancePropertySets(getModel());
        getModel().mergeIfcClassifications();
        getModel().addCachedPropertySets(propertySetUtils.getCachedPropertySets());

        // Makes the header line of the failure report print only once, before the first deleted
        // product.
        boolean firstFailed = true;
        /**
         * All the entities have now been imported and corresponding Saf objects have been created.
         * Now remove objects for which geometry could not be imported.
         */
        HashSet decomposedBy = new HashSet<>();
        for (IFCPRODUCT product :
            geomUtils.getProductsWithoutGeometry()) {
            // Each product whose geometry could not be built is either kept with its geometry
            // removed or deleted from the model, by the rules below.
            final String id = product.getGlobalId().getStringValue();

            SEntity sEntity = sModel.getImportedObjects().get(id);
            if (sEntity == null) {
                continue;
            }

            boolean delete = true;

            // A door or window is kept if the opening it fills has geometry.
            if (sEntity instanceof SDoor || sEntity instanceof SWindow) {
                // A door or window survives when the opening named by its first SFills relation
                // has geometry, e.g. a window without a usable shape stays as long as its wall
                // opening was built.
                Iterator fillsIterator = sEntity.getRelated(SFills.class, true).iterator();
                if (fillsIterator.hasNext()) {
                    SOpening opening = (SOpening) fillsIterator.next();
                    delete = opening.getGeometry() == null;
                }
            }

            if (delete) {
                // Only delete if not decomposed (eg. decomposes to opening).
                decomposedBy.clear();
                // Any SDecomposes relation found by this query keeps the product, with its
                // geometry cleared instead of the entity being deleted.
                sEntity.getRelated(SDecomposes.class, true, Entity.class, 1, decomposedBy);
                delete = decomposedBy.isEmpty();
            }

            if (!delete) {
                // Clearing the geometry keeps the entity and its relations, e.g. a door inside a
                // built opening remains in the model without a shape of its own.
                sEntity.setGeometry(null);
                continue;
            }
            // Only elements and spaces are deleted; other entity kinds without geometry stay
            // unchanged and are not reported.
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

        geomUtils.reset();
        // Material caches are dropped after the import; placementToCoordinateSystem and
        // materialInfoMap are instance fields that clearData leaves untouched.
        clearData();

        monitor.close();

        time = System.currentTimeMillis() - time;

        LOG.info("IFC model (" + getModel().getName() + ") converted in: " +
            time + "ms.");
    }

    // Lazily created caches: materialLayerSetMap maps a key from getMaterialHashKey to a built
    // material list, materialMap maps an IFCMATERIAL to its SMaterial; both are set back to null
    // by clearData when export completes.
    protected transient HashMap<Integer, List<SMaterial>> materialLayerSetMap = null;
    protected transient HashMap<IFCMATERIAL, SMaterial> materialMap = null;


    /**
     * IFC Import
     */

    private void importType(IFCPRODUCT product)
    {
        String guid = product.getGlobalId().getStringValue();
        SEntity entity = getModel().getImportedObjects().get(guid);
        String code = null;
        if (entity != null)
        {
            {
                // The Reference value of the class's common property set wins over any type name;
                // an empty value counts as missing.
                String typeFromPset = getTypeFromPset(product);
                if (typeFromPset != null && !typeFromPset.isEmpty()) code = typeFromPset;
            }

            if (code == null)
            {
                List<IFCRELDEFINESBYTYPE> isTypedBy = product.getIsTypedBy();
                // With several typing relations the last one with a non-empty name decides the
                // code, because the loop keeps overwriting it.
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
                // The entity's class chooses the type class, e.g. an SWall gets an SWallType
                // imported for this code, and the entity's type is set to it.
                SType type = importType(typeClass, code);
                entity.type.setValue(type, true);
            }
        }
    }


    // Gets the entity for the object's global id from importIfcObject, which also sets its
    // coordinate system, then copies name, tag and predefined type. Returns null, after
    // importIfcObject has logged it, when no entity could be made.
    SEntity exportObject(IFCOBJECTDEFINITION object, Class<?> clazz, ENUMERATION predefinedType)
    {
        String uid = object.getGlobalId().getStringValue();
        SEntity entity = importIfcObject(uid, clazz);
        if (entity != null)
        {
            // A missing name leaves the label as it was; tags are copied only for elements.
            String name = object.getName() != null ? object.getName().getValue() : null;
            if (name != null) entity.label.setValue(name, true);
            if (object instanceof IFCELEMENT)
            {
                setBimToolId((IFCELEMENT) object, entity);
            }
            // The predefined type is always overwritten, so the two-argument overload clears it to
            // null, e.g. for beams and columns.
            entity.setPredefinedType(predefinedType != null ? predefinedType.getStringValue() : null);
        }
        return entity;
    }

    SEntity exportObject(IFCOBJECTDEFINITION object, Class clazz)
    {
        return exportObject(object, clazz, null);
    }


    // Deletes every old entity whose key now maps to something other than an IFCOBJECT, an absent
    // key included, then removes items marked deleted from the old map and prunes the geometry
    // cache.
    private void removeDeletedComponents(Map oldImportedObjects, Map newImportedObjects)
    {
        // Keys are copied to an array first because the second loop removes entries from the same
        // map.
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
                // Only entries that are Items marked deleted are dropped; other values stay in the
                // map.
                if (item.isDeleted()) oldImportedObjects.remove(oldKey);
            }
        }
        Java3dPlugin.getInstance().getGeometryCache().removeDeletedEntries();
    }

    // Relates one SType to every imported object of an IfcRelDefinesByType. The type class comes
    // from the first related object only, so a type listed first for a wall and then for a slab
    // becomes a wall type.
    private void importTypeFromType(IFCRELDEFINESBYTYPE ifcreldefinesbytype)
    {
        if (ifcreldefinesbytype == null) return;

        IFCTYPEOBJECT relatingType = ifcreldefinesbytype.getRelatingType();
        if (relatingType == null) return;

        String typeName = convertLabelToString(relatingType.getName());
        // A type without a name, or with an empty one, is skipped, as is a relation with no
        // related objects.
        if (typeName == null || typeName.length() == 0) return;

        List<IFCOBJECT> relatedObjects = ifcreldefinesbytype.getRelatedObjects();
        if (relatedObjects.isEmpty()) return;
        IFCOBJECT firstComponent = relatedObjects.get(0);
        if (firstComponent == null || firstComponent.getGlobalId() == null) return;
        String guid = firstComponent.getGlobalId().getStringValue();
        SEntity component = getModel().getImportedObjects().get(guid);

        // When the first object has no entity, getTypeClass receives null and falls back to plain
        // SType.
        Class<? extends SType> typeClass = getTypeClass(component);

        SType type = getImportedType(relatingType, typeClass);
        for (IFCOBJECT ifcObject : relatedObjects)
        {
            IFCGLOBALLYUNIQUEID globalId = ifcObject.getGlobalId();
            if (globalId != null)
            {
                guid = globalId.getStringValue();
                component =  getModel().getImportedObjects().get(guid);
                if (component instanceof SEntity)
                {
                    SEntity entity = component;
                    // Each relation carries the IfcRelDefinesByType's global id; the predefined
                    // type is copied onto the SType once per typed entity, each time with the same
                    // values.
                    type.relate(SType.DEFINES_BY_TYPE_RELATION, entity,
                            ifcreldefinesbytype.getGlobalId().getStringValue());
                    Ifc4PredefinedTypeUtils.importPredefinedType(relatingType, type);
                }
            }
        }
    }

    // Picks the type class by testing the entity's class in a fixed order, so a class matching an
    // earlier test takes that type; null and any other entity give SType, so the result is never
    // null.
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

    // Copies the IFC name onto the label of the entity under this id; a missing entity or name
    // changes nothing.
    void setNameToLabel(IFCROOT ifcObject, String uid)
    {
        SEntity component =  getModel().getImportedObjects().get(uid);
        if (component != null)
        {
            String name = convertLabelToString(ifcObject.getName());
            if (name != null) component.label.setValue(name, true);
        }
    }

    // Only SProduct entities take the element's Tag as their bim tool id; a missing tag leaves any
    // earlier value in place.
    void setBimToolId(IFCELEMENT ifcElement,  SEntity component)
    {
        if (component instanceof SProduct)
        {
            SProduct product = (SProduct) component;
            IFCIDENTIFIER tag = ifcElement.getTag();
            if (tag != null) product.bimToolId = tag.getValue();
        }
    }

    // True when any representation of the product has type MappedRepresentation, compared without
    // case; such products are queued for importIfcProductsToBeMapped instead of being converted
    // one by one.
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


    // Only building elements can report openings; true defers the product to the second geometry
    // pass, e.g. a wall with one IfcRelVoidsElement.
    private boolean hasOpenings(IFCPRODUCT product)
    {
        if (product instanceof IFCBUILDINGELEMENT)
        {
            IFCBUILDINGELEMENT buidingElement = (IFCBUILDINGELEMENT) product;
            return !buidingElement.getHasOpenings().isEmpty();
        }
        return false;
    }


    // Drops both material caches so the next import starts with empty ones.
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

    // Turns one classification association into classification references on entities and types.
    // Only IfcClassificationReference sources are handled, and only when they have an
    // Identification and at least one related object; an association pointing straight at an
    // IfcClassification is ignored.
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

            if (reference != null && relatedObjects != null && relatedObjects.size() > 0)
            {
                // Resolve the classification system name for our classification:
                IFCCLASSIFICATIONREFERENCESELECT ifcreferencedSource = ifcRef.getReferencedSource();
                String cName = null;

                // First rule: use the name of the relation if it exists
                IFCLABEL relName = associatesClassification.getName();
                // The association's own Name is preferred whenever it is non-null, even if empty;
                // e.g. an association named A puts its objects in classification A whatever the
                // source is called.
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
                // Classifications are shared by name through the plugin: the first association
                // with a new name creates one, later ones reuse it and overwrite its description,
                // and its source and edition when the reference names an IfcClassification.
                if (c == null)
                {
                    c = new Classification(cName, new Class[]{Entity.class}, null);
                    c.setImported(true);
                    ClassificationPlugin.getInstance().addClassificationToModel(c);
                }

                // The HTML description is rebuilt from this reference alone, so the association
                // processed last sets what is shown.
                String description = "<html><body>";
                description += Ifc2xInterfaceMessages.getString("Ifc2xInterface.Classification.Name")
                        + " " + c.getName() + "<br>";

                // Location
                if (location == null) location = SaeRes.getString("UNDEFINED");
                // Values starting with http, in any case, become anchors through getHttpLink;
                // other values are shown as text, and a missing one as the UNDEFINED resource
                // string.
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
                    // Source and edition are only known when the reference points to an
                    // IfcClassification; otherwise the description lists name and location only.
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
                        // Objects are matched by raw global id value; an object without an
                        // imported entity is skipped without a message unless it is a type object.
                        String guid = related.getGlobalId().getValue();
                        Item item = (Item) getModel().getImportedObjects().get(guid);

                        if (object instanceof IFCTYPEOBJECT)
                        {
                            IFCTYPEOBJECT type = (IFCTYPEOBJECT)object;
                            // Type objects are classified through the SType that getImportedType
                            // finds or builds from their typed occurrences; a type that types
                            // nothing gives null and is skipped.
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
                        // Selects that are not roots have no global id to look up, so they are
                        // only warned about.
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


    // Static scratch set used by groupObjects; it is cleared before each query and after the loop,
    // so it holds nothing between calls, and it is shared by all instances of this class.
    private static final SortedSet<SEntity> OLD_GROUPING = new TreeSet<>();

    // Relates the group to each imported object of the list with a Groups relation carrying the
    // IFC relation's global id. The group itself, objects without an entity and objects already
    // grouped by this group are skipped, so processing the same assignment twice adds nothing.
    protected void groupObjects(SGroup group, IFCRELATIONSHIP ifcRelation,
                               List<IFCOBJECTDEFINITION> relatedObjects)
    {
        for (IFCOBJECTDEFINITION objectDefinition : relatedObjects)
        {
            String uid = objectDefinition.getGlobalId().getStringValue();
            SEntity grouped = getModel().getImportedObjects().get(uid);

            if (grouped != group && grouped != null)
            {
                OLD_GROUPING.clear();
                grouped.getRelated(Groups.class, true, SEntity.class, 1, OLD_GROUPING);
                if (!OLD_GROUPING.contains(group))
                    group.relate(Groups.class, grouped, ifcRelation.getGlobalId().getStringValue());
            }

        }
        OLD_GROUPING.clear();
    }


    // Reads the group's IsGroupedBy assignments and groups their objects; an IFC group that
    // produced no entity is skipped. The relation pass calls it only for exact IFCGROUP and
    // IFCZONE instances.
    private void exportIfcRelAssingsToGroup(IFCGROUP ifcGroup)
    {
        String id = ifcGroup.getGlobalId().getStringValue();
        SGroup group = (SGroup) getModel().getImportedObjects().get(id);
        if (group != null)
        {
            for (IFCRELASSIGNSTOGROUP isGroupedBy : ifcGroup.getIsGroupedBy())
            {
                List<IFCOBJECTDEFINITION> relatedObjects = isGroupedBy.getRelatedObjects();
                groupObjects(group, isGroupedBy, relatedObjects);
            }
        }
    }


    // Builds an SSpaceBoundary for a boundary whose relating space is an IFCSPACE; other relating
    // kinds are ignored. The boundary gets its physical flag, label and profile, is bound to the
    // space, and is provided by the bounding element when that element was imported.
    protected void exportIfcRelSpaceBoundary(IFCRELSPACEBOUNDARY ifcSpaceBoundary)
    {
        IFCSPACEBOUNDARYSELECT ifcSpace = ifcSpaceBoundary.getRelatingSpace();
        if (ifcSpace instanceof IFCSPACE)
        {
            String spaceID = ((IFCSPACE) ifcSpace).getGlobalId().getValue();
            SSpace space = (SSpace) getModel().getEntityWithGuid(spaceID, SSpace.class);

            String spaceBoundaryID = ifcSpaceBoundary.getGlobalId().getStringValue();
            // Anything but PHYSICAL, including VIRTUAL, NOTDEFINED or a missing value, counts as
            // not physical.
            boolean isPhysical = IFCPHYSICALORVIRTUALENUM.PHYSICAL.equals(
                        ifcSpaceBoundary.getPhysicalOrVirtualBoundary()
            );
            String name = convertLabelToString(ifcSpaceBoundary.getName());
            SSpaceBoundary spaceBoundary = (SSpaceBoundary) getModel()
                    .getEntityWithGuid(spaceBoundaryID, SSpaceBoundary.class);

            spaceBoundary.isPhysical.setValue(isPhysical, true);
            spaceBoundary.label.setValue(name, true);

            // The boundary's profile is built in the relation pass, before the geometry passes,
            // from the IFC boundary and the space.
            geomUtils.importSpaceBoundaryProfile(space, spaceBoundary, ifcSpaceBoundary);

            // The bounded-by relation carries the boundary's own global id, not a relation id.
            space.relate(SBoundedBy.class, spaceBoundary, spaceBoundaryID);

            IFCELEMENT ifcElement = ifcSpaceBoundary.getRelatedBuildingElement();
            String elementID = null;
            if (ifcElement != null)
            {
                elementID = ifcElement.getGlobalId().getValue();
                if (elementID != null)
                {
                    // The space also gets an SContainsReferenced link to the bounding element; no
                    // IFC relation is passed, so that relation carries a null id.
                    createRelation(SContainsReferenced.class, null, spaceID, elementID);
                    Entity element = (Entity) getModel().getImportedObjects().get(elementID);
                    if (element != null)
                    {
                        // The element provides the boundary; removeVirtualElements later reads
                        // these SProvides links for virtual elements.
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
        // Runs once, after the relation pass. E.g. a virtual element between two spaces that
        // provides boundaries A and B leaves A and B providing each other and is then deleted;
        // with one or three boundaries it is deleted without that link.
        Entity[] elements = getModel().findAll(SVirtualElement.class);
        for (int i = 0; i < elements.length; i++)
        {
            SortedSet boundaries = elements[i].getRelated(SProvides.class, true, SSpaceBoundary.class);
            if (boundaries.size() == 2)
            {
                SSpaceBoundary sb1 = (SSpaceBoundary) boundaries.first();
                SSpaceBoundary sb2 = (SSpaceBoundary) boundaries.last();
                // The two boundaries, the first and last of the sorted set, are linked in both
                // directions.
                sb1.relate(SProvides.class, sb2, true);
                sb2.relate(SProvides.class, sb1, true);
            }
            // Every virtual element is deleted, whatever its boundary count.
            getModel().deleteImportedEntity((SEntity) elements[i], true);
        }
    }



    /**
     * Fill opening relation
     */

    protected void exportIfcRelFillsElement(IFCRELFILLSELEMENT relation)
    {
        // The filling element relates to the opening through SFills, e.g. door D filling opening O
        // gives a relation from D to O, which the final cleanup in export reads. Without a filling
        // element or its global id nothing is created.
        IFCOPENINGELEMENT relatingOpeningElement = relation.getRelatingOpeningElement();
        if (relatingOpeningElement != null)
        {
            String relatingObjectID = relatingOpeningElement.getGlobalId().getValue();
            IFCELEMENT relatedBuildingElement = relation.getRelatedBuildingElement();
            IFCGLOBALLYUNIQUEID globalId = relatedBuildingElement != null ?
                    relatedBuildingElement.getGlobalId() : null;
            if (globalId != null)
            {
                String fillingID = globalId.getValue();
                createRelation(SFills.class, relation, fillingID, relatingObjectID);
            }
        }

    }
  /**
   * convert relation IfcRelVoidsElement object
   */
  protected void exportIfcRelVoidsElement( IFCRELVOIDSELEMENT ifcRelation )
  {
    ifcRelation.getGlobalId().getStringValue();
    IFCELEMENT relatingBuildingElement= ifcRelation.getRelatingBuildingElement();
    String relatingObjectID = relatingBuildingElement.getGlobalId().getValue();
    IFCFEATUREELEMENTSUBTRACTION relatedOpening = ifcRelation.getRelatedOpeningElement();
    String openingID = relatedOpening.getGlobalId().getValue();
    Class relationClass= SVoids.class;
    IFCLABEL objectType = relatedOpening.getObjectType();
    if ( objectType!=null && objectType.getStringValue().compareToIgnoreCase("Recess")==0) {
      // An opening with object type "Recess" is only a recess, i.e. it does not pass through the element.
      relationClass= SPartiallyVoids.class;
    } 
    // The opening is the relating end, e.g. opening O voiding wall W gives a relation from O to W.
    createRelation( relationClass,  ifcRelation, openingID, relatingObjectID );
  }
  /**
   * convert relation IfcRelAggregates object  (e.g. to ifcSite, ifcBuilding or ifcBuildingStorey)
   */
  protected void exportIfcRelAggregates( IFCRELAGGREGATES relatedElements )
  {
    Vector relElementsIDs = new Vector();
    IFCOBJECTDEFINITION relatingObject =  relatedElements.getRelatingObject();
    // Aggregation under an element, e.g. a stair made of flights, becomes SDecomposes from the
    // whole to each part; under anything else, e.g. a building made of storeys, it becomes
    // SContains.
    Class cRelation= relatingObject instanceof IFCELEMENT?SDecomposes.class:SContains.class;
    String relatingObjectID = relatingObject.getGlobalId().getValue();
    List<IFCOBJECTDEFINITION> relatedObjects = relatedElements.getRelatedObjects();
    for( IFCOBJECTDEFINITION relatedObject : relatedObjects ) {
      IFCGLOBALLYUNIQUEID globalId = relatedObject.getGlobalId();
      // Parts without a global id are left out here; parts without an imported entity are left out
      // later by createRelation.
      if ( globalId != null ) {
        String relatedObjectID = globalId.getValue();
        relElementsIDs.add( relatedObjectID );
      }
    }
    createRelation( cRelation,  relatedElements, relatingObjectID, relElementsIDs );
  }
  
  
  
  
  
  /**
   * convert relation IfcRelContainedInSpatialStructure object
   */
  protected void exportIfcRelContainedInSpatialStructure( IFCRELCONTAINEDINSPATIALSTRUCTURE relatedElements )
  {
    Vector relElementsIDs = new Vector();
    IFCSPATIALELEMENT relatingStructure =  relatedElements.getRelatingStructure();
    // The structure relates to each contained element through SContains, e.g. storey S containing
    // walls W1 and W2 gives S to W1 and S to W2; elements without a global id or an entity are
    // left out.
    String relatingStructureID = relatingStructure.getGlobalId().getValue();
    List<IFCPRODUCT> relatedElems = relatedElements.getRelatedElements();
    for( IFCPRODUCT relatedElem : relatedElems ) {
      IFCGLOBALLYUNIQUEID globalId = relatedElem.getGlobalId();
      if ( globalId != null ) {
        String relatedElementID=  globalId.getValue();
        relElementsIDs.add( relatedElementID );
      }
    }
    createRelation( SContains.class,  relatedElements, relatingStructureID, relElementsIDs );
  }
  
  
  /**
   * convert IfcRelConnectsElements object
   */
  private void exportIfcRelConnectsElements( IFCRELCONNECTSELEMENTS ifcRelation )
  {
    IFCELEMENT relatingElement= ifcRelation.getRelatingElement();
    // The relating element relates to the related one through SConnects, carrying the IFC
    // relation's global id.
    String  relatingelementID = relatingElement.getGlobalId().getStringValue();
    IFCELEMENT relatedElement= ifcRelation.getRelatedElement();
    createRelation( SConnects.class, ifcRelation, relatingelementID, relatedElement.getGlobalId().getStringValue() );
  }
  
  
  
  /**
   * convert IfcRelServicesBuildings object
   */
  private void exportIfcRelServicesBuildings( IFCRELSERVICESBUILDINGS ifcRelation )
  {
    IFCSYSTEM system = ifcRelation.getRelatingSystem();
    // Each spatial element served by the system gets an SServes relation from the system; a
    // relation without a system adds nothing.
    if ( system!=null ) {
      List<IFCSPATIALELEMENT> relatedElements= ifcRelation.getRelatedBuildings();
      String  relatingelementID = system.getGlobalId().getStringValue();
      for ( IFCSPATIALELEMENT ifcproduct : relatedElements )
        createRelation( SServes.class, ifcRelation, relatingelementID, ifcproduct.getGlobalId().getStringValue() );
    }
  }
  
  
  /**
   * convert IfcRelConnectsPathElements object
   */
  protected void exportIfcRelConnectsPathElements( IFCRELCONNECTSPATHELEMENTS ifcRelation )
  {
    IFCELEMENT relatingElement= ifcRelation.getRelatingElement();
    // Same direction as exportIfcRelConnectsElements, from relating to related element, but with
    // SConnectsPathElements.
    String  relatingelementID = relatingElement.getGlobalId().getStringValue();
    IFCELEMENT relatedElement= ifcRelation.getRelatedElement();
    createRelation( SConnectsPathElements.class, ifcRelation, relatingelementID, relatedElement.getGlobalId().getStringValue() );
  }
  
  
  
  
  /**
   * convert IfcRelCoversBldgElements object (i.e. SCovering to SWall relation)
   */
  private void exportRelCoversBldgElements( IFCRELCOVERSBLDGELEMENTS ifcRelation )
  {
    Vector<String> relElementsIDs = new Vector<String>();
    IFCOBJECTDEFINITION relatingObject =  ifcRelation.getRelatingBuildingElement();
    // The covered element relates to each of its coverings, e.g. wall W with coverings C1 and C2
    // gives W to C1 and W to C2.
    String relatingObjectID = relatingObject.getGlobalId().getStringValue();
    List<IFCCOVERING> relatedObjects = ifcRelation.getRelatedCoverings();
    for( IFCCOVERING relatedObject : relatedObjects )
      {
      IFCGLOBALLYUNIQUEID globalId = relatedObject.getGlobalId();
      if ( globalId!= null ) {
        String relatedObjectID = globalId.getValue();     
        relElementsIDs.add( relatedObjectID );
      }
    }
    createRelation( SCovering.COVERS_ELEMENTS_RELATION,  ifcRelation, relatingObjectID, relElementsIDs );   
  }
  
  
  
  /**
   * convert the port connections reachable from an IfcRelConnectsPortToElement object.
   *   For each IfcRelConnectsPorts of the relating port, the elements containing the two ports are related:
   *     SConnects relation goes between the elements of the relating and related port
   *     SConnectedTo relation goes between the same elements and also relates the two imported ports (source/target)
   */
  private void exportIfcRelConnectsPortToElement( IFCRELCONNECTSPORTTOELEMENT ifcRelation ) 
  {
    // Only the ConnectedFrom list of the relating port is followed; each port's element is taken
    // from the first entry of its ContainedIn list, and the pair is skipped when either list is
    // empty.
    List<IFCRELCONNECTSPORTS> connectedFrom = ifcRelation.getRelatingPort().getConnectedFrom();
    for (IFCRELCONNECTSPORTS connectsPorts : connectedFrom) {
      IFCPORT relatingPort= connectsPorts.getRelatingPort();
      IFCELEMENT relatingElement= relatingPort.getContainedIn().isEmpty() ? null : relatingPort.getContainedIn().get(0).getRelatedElement();
      IFCPORT relatedPort= connectsPorts.getRelatedPort();
      if ( relatingElement!=null && !relatedPort.getContainedIn().isEmpty()) {
        IFCELEMENT relatedElement= relatedPort.getContainedIn().get(0).getRelatedElement();
        createRelation( SConnects.class, ifcRelation, relatingElement.getGlobalId().getStringValue(), relatedElement.getGlobalId().getStringValue() );
        SConnectedTo connected = (SConnectedTo)createRelation( SConnectedTo.class, ifcRelation, relatingElement.getGlobalId().getStringValue(), relatedElement.getGlobalId().getStringValue() );
        // importPort builds a new SPort on every call, so one IFC port reached through two
        // connections yields two SPort objects.
        SPort importedRelatingPort = importPort(relatingPort);            
        SPort importedRelatedPort  = importPort(relatedPort); 
        // The two ports are attached to the SConnectedTo relation as its relating and related
        // ports, in that order.
        connected.relatePorts(importedRelatingPort, importedRelatedPort);
      }
    }
  }          
  
  
  /**
   * Create SPort from IFCPORT
   */
  private SPort importPort(IFCPORT port)
  {
    // Copies global id, name and description; a flow direction is read only from distribution
    // ports, as the enumeration's string, and is null otherwise.
    String guid = port.getGlobalId().getStringValue();
    String name = convertLabelToString(port.getName());
    String description = convertLabelToString(port.getDescription());
    String flowDirection = null;
  
    if (port instanceof IFCDISTRIBUTIONPORT) {
      IFCFLOWDIRECTIONENUM direction = ((IFCDISTRIBUTIONPORT)port).getFlowDirection();
      flowDirection = direction!=null? direction.getStringValue() : null;
    }
    return new SPort(guid, flowDirection, name, description);
  }
  // Returns the SMaterial list for any material select, cached by getMaterialHashKey so equal
  // layer sets share one list. Layer set usages and layer sets give one material per layer in
  // order, a single material a one-element list, a material list its materials; other kinds give
  // null.
  protected List<SMaterial> getMaterialList( IFCMATERIALSELECT material )
  {
    if (materialLayerSetMap==null) materialLayerSetMap = new HashMap<Integer,List<SMaterial>>(51);
    Integer materialKey = getMaterialHashKey( material );
    List<SMaterial> list = materialLayerSetMap.get(materialKey);
    if ( list==null ) {
      if (material instanceof IFCMATERIALLAYERSETUSAGE) { 
        IFCMATERIALLAYERSET layerSet = ((IFCMATERIALLAYERSETUSAGE)material).getForLayerSet();
        // A usage without a layer set, or a set without layers, gives null.
        if ( layerSet!=null )

          list = layerSet.getMaterialLayers()!=null ? getMaterialListFromLayerSet(layerSet.getMaterialLayers()) : null;
      }  else if ( material instanceof IFCMATERIAL) {
        SMaterial mat= getMaterial((IFCMATERIAL)material);
        if ( mat!=null ) {
          list= new ArrayList<SMaterial>(1);
          list.add(mat);
        }
      }
      else if (material instanceof IFCMATERIALLIST) {
        List<IFCMATERIAL> materials = ((IFCMATERIALLIST)material).getMaterials();
        list= new ArrayList<SMaterial>(materials.size());
        for ( IFCMATERIAL item : materials ) {
          SMaterial mat= getMaterial(item);
          if ( mat!=null) list.add(mat);
        }
      }
      else if ( material instanceof IFCMATERIALLAYERSET ) {
        IFCMATERIALLAYERSET ifcmateriallayerset = (IFCMATERIALLAYERSET)material;
        list= getMaterialListFromLayerSet(ifcmateriallayerset.getMaterialLayers()); 
      } 
      // Null results are not cached, so a select that yields no list is rebuilt on every call.
      if (list!=null && materialKey!=null) materialLayerSetMap.put(materialKey, list );
    }
    return list;
  }
  
  
  // Keeps layer order; a layer for which getMaterial returns null is dropped.
  private List<SMaterial> getMaterialListFromLayerSet(List<IFCMATERIALLAYER> layers)
  {
    List<SMaterial> list= new ArrayList<SMaterial>(layers.size());
    for ( IFCMATERIALLAYER item : layers ) {
      SMaterial mat= getMaterial(item);
      if ( mat!=null) list.add(mat);
    }
    return list;
  }

  
  
  // Flattens any material select into its IFCMATERIAL entries in layer order; a layer without
  // material adds nothing, null list entries are skipped, and other select kinds add nothing.
  private void getIfcMaterials( IFCMATERIALSELECT material, ArrayList<IFCMATERIAL> list)
  {
    if ( material instanceof IFCMATERIAL) {
      list.add((IFCMATERIAL)material);
      return;
    }
    if (material instanceof IFCMATERIALLAYER) {
      IFCMATERIALLAYER layer=(IFCMATERIALLAYER)material;
      getIfcMaterials(layer.getMaterial(), list);
      return;
    }
    if (material instanceof IFCMATERIALLAYERSETUSAGE) { 
      IFCMATERIALLAYERSETUSAGE usage = (IFCMATERIALLAYERSETUSAGE)material;
      getIfcMaterials(usage.getForLayerSet(), list);
      return;
    }
    if ( material instanceof IFCMATERIALLAYERSET ) {
      IFCMATERIALLAYERSET layerSet = (IFCMATERIALLAYERSET)material;
      List<IFCMATERIALLAYER> materials = layerSet.getMaterialLayers();
      for ( Object obj : materials )
        getIfcMaterials((IFCMATERIALLAYER)obj, list);
      return;
    }    
    if ( material instanceof IFCMATERIALLIST) {
      IFCMATERIALLIST materialList = (IFCMATERIALLIST)material;
      List<IFCMATERIAL> materials = materialList.getMaterials();
      for ( Object obj : materials )
        if ( obj!=null )
          list.add((IFCMATERIAL)obj);
      return;
    }
  }
  // Returns the SMaterial already mapped for the layer's material unchanged; otherwise creates a
  // new one named after that material with the converted layer thickness. Only
  // getMaterial(IFCMATERIAL) puts entries into materialMap.
  protected SMaterial getMaterial(IFCMATERIALLAYER ifcMaterial)
  {
    if (materialMap==null) materialMap = new HashMap<IFCMATERIAL,SMaterial>(51);
    IFCMATERIAL layerMaterial = ifcMaterial.getMaterial();
    SMaterial material = materialMap.get(layerMaterial);
    if ( material==null ) {
      material= getModel().create(SMaterial.class);
      if ( layerMaterial!=null ) {
        String name = convertLabelToString(layerMaterial.getName());
        if ( name!=null ) material.name.setValue(name,true); // override for previous material
      }
      if ( material!=null ) {
        // Layer thickness goes through the length converter; a missing value counts as 0.
        double thickness= convertPositiveLengthMeasure(ifcMaterial.getLayerThickness());
        material.thickness.setValue(thickness, true);
      }
    }
    return material;
  }
  
  
  
  // Returns one SMaterial per IFCMATERIAL key, creating and caching it on first request with the
  // material's name; a null material gets a nameless SMaterial cached under the null key.
  protected SMaterial getMaterial(IFCMATERIAL ifcMaterial)
  { // returns the SMaterial corresponding to IFC Material
    if (materialMap==null) materialMap = new HashMap<IFCMATERIAL,SMaterial>(51);
    SMaterial material = materialMap.get(ifcMaterial);
    if ( material==null ) {
      material= getModel().create(SMaterial.class);
      if ( ifcMaterial!=null ) {
        String name = convertLabelToString(ifcMaterial.getName());
        if ( name!=null ) material.name.setValue(name,true); // override for previous material
      }
      materialMap.put(ifcMaterial, material);
    }
    return material;
  }
  
  
  
  // Builds the cache key for getMaterialList. A usage is keyed by its layer set, a layer set by
  // its name plus each layer's material name and converted thickness, e.g. set Ext with Brick 100
  // and Board 12.5 hashes Ext,Brick,100.0,Board,12.5, and a material by its name. A material list
  // uses its own hashCode, anything else 0.
  private Integer getMaterialHashKey( IFCMATERIALSELECT material )
  {
    int hashCode = 0;
    if (material instanceof IFCMATERIALLAYERSETUSAGE) { 
      IFCMATERIALLAYERSETUSAGE usage = (IFCMATERIALLAYERSETUSAGE)material;
      IFCMATERIALLAYERSET layerSet = usage.getForLayerSet();
      if ( layerSet!=null )
        material = layerSet;
    }
    if ( material instanceof IFCMATERIALLAYERSET ) {
      StringBuilder key = new StringBuilder(30);
      IFCMATERIALLAYERSET layerSet = (IFCMATERIALLAYERSET)material;
      String typeName = convertLabelToString(layerSet.getLayerSetName());
      if ( typeName!=null ) key.append(typeName).append(',');
      List<IFCMATERIALLAYER> materials = layerSet.getMaterialLayers();
      for ( IFCMATERIALLAYER layer : materials) {
        IFCMATERIAL mat = layer.getMaterial();
        if ( mat!=null ) {
          String materialName = convertLabelToString(mat.getName());   
          if ( materialName!=null ) key.append(materialName).append(',');
        }
        double thickness= this.convertPositiveLengthMeasure(layer.getLayerThickness());
        key.append(thickness).append(',');
      }
      hashCode = key.toString().hashCode();
    }  else if ( material instanceof IFCMATERIAL) {
      String typeName = convertLabelToString(((IFCMATERIAL)material).getName());
      hashCode = typeName.hashCode();
    }  else if (material instanceof IFCMATERIALLIST) {
      hashCode = material.hashCode();
    }
    return new Integer(hashCode);
  }
  
  
  
   
  // Sums the converted layer thicknesses of a layer set usage, e.g. 200 and 50 give 250, and
  // writes the sum to a wall, slab or roof; any other select, a missing layer set or a zero sum
  // leaves the component unchanged.
  protected void setThicknessFromMaterial( IFCMATERIALSELECT material, SElement component )
  {
    double thickness=0.0;
    
    if (material instanceof IFCMATERIALLAYERSETUSAGE) { 
      // 1. If there is a IfcMaterialLayerSetUsage get thickness from there
      IFCMATERIALLAYERSETUSAGE usage = (IFCMATERIALLAYERSETUSAGE)material;
      IFCMATERIALLAYERSET layerSet = usage.getForLayerSet();
      if ( layerSet!=null ) {
        List<IFCMATERIALLAYER> materials = layerSet.getMaterialLayers();
        for ( IFCMATERIALLAYER mat : materials)
          thickness+= convertPositiveLengthMeasure(mat.getLayerThickness());  
      }
    }
    else if ( material instanceof IFCMATERIALLIST) {
      // 2. Thickness is not read from IfcMaterialList
    }
    
    // Only walls, slabs and roofs take the thickness; other elements keep theirs.
    if ( thickness>0 ) {
      if ( component instanceof SWall )
        ((SWall)component).thickness.setDoubleValue(thickness);
      else if ( component instanceof SSlab )
        ((SSlab)component).thickness.setDoubleValue(thickness);
      else if ( component instanceof SRoof )
        ((SRoof)component).thickness.setDoubleValue(thickness);
    }
  }
  
    
  /**
   * convert IfcRelAssociatesMaterial object to SMaterial relation with SEntity that use it
   */
  protected void exportIfcRelAssociatesMaterial( IFCRELASSOCIATESMATERIAL relation )
  {
    // Applies one material association to the objects it lists. A type object passes the materials
    // to its typed occurrences without overriding existing ones, and onto its SType; any other
    // object gets them with override, so a direct association wins over a type association
    // whichever is read first.
    IFCMATERIALSELECT relatingMaterial = relation.getRelatingMaterial();
    if ( relatingMaterial==null )
      return; // material not specified
    // The material list is built once and the same list object is given to every related object.
    List<SMaterial> materialList= getMaterialList(relatingMaterial);
    List<IFCDEFINITIONSELECT> relatedElements = relation.getRelatedObjects();
    for( IFCDEFINITIONSELECT element : relatedElements ) {
      
      if ( element instanceof IFCTYPEOBJECT ) {
        // For a type object the occurrences are filled first, without override, and then the type
        // itself gets the list.
        assignMaterialFromType( relatingMaterial, materialList, (IFCTYPEOBJECT)element );
        assignMaterialToType((IFCTYPEOBJECT)element, materialList);
      }
      else {
        IFCGLOBALLYUNIQUEID globalId = ((IFCROOT)element).getGlobalId();
        assignMaterial(relatingMaterial, materialList, globalId, true);
      }

    }
  }
  
  
  
  
  // Sets the material list on the SType that getImportedType finds for this type object; nothing
  // happens when none is found.
  private void assignMaterialToType(IFCTYPEOBJECT ifcType, List<SMaterial> materialList)
  {
    SType type = getImportedType(ifcType);
    if (type!=null)
      type.material.setValue(materialList);
  }
  
  
  // Chooses the type class from imported occurrences: the inner loop stops at each relation's
  // first object while the outer loop keeps going, so the class comes from the first object of the
  // last IfcRelDefinesByType. A type that types nothing leaves the class null and the result is
  // null.
  SType getImportedType(IFCTYPEOBJECT ifcType)
  {
    Class<? extends SType> typeClass = null;
    List<IFCRELDEFINESBYTYPE> definesByTypeVector = ifcType.getTypes();
    for ( Object object : definesByTypeVector) {
      IFCRELDEFINESBYTYPE definesByType = (IFCRELDEFINESBYTYPE)object;
      List<IFCOBJECT> objects = definesByType.getRelatedObjects();
      for ( IFCOBJECT component : objects ) {
        IFCGLOBALLYUNIQUEID globalId = component.getGlobalId();
        // Occurrences are looked up by raw global id; one with no entity gives plain SType.
        SEntity imported = getModel().getImportedObjects().get(globalId.getValue());
        typeClass=getTypeClass(imported);
        if ( typeClass!=null ) break;  // Wall, Slab, etc.
      }
    }
    return getImportedType(ifcType,typeClass);
  }
  
  
  
  // Imports the SType of the given class under the type's name and global id and copies the type's
  // description onto it; without a class or a name nothing is imported and null is returned.
  SType getImportedType(IFCTYPEOBJECT ifcType, Class<? extends SType> typeClass)
  {   
    String code= convertLabelToString(ifcType.getName());
    if ( (typeClass!=null) && (code!=null) ) {
      SType type;
      IFCGLOBALLYUNIQUEID typeId=ifcType.getGlobalId();
      // The type's global id, when present, goes to importType along with the class and name.
      type=importType(typeClass, code, typeId!=null?typeId.getStringValue():null);
      
      String description= convertLabelToString(ifcType.getDescription());
      // The description is set even when it is null.
      type.description.setValue(description, true);
      return type;
    }
    return null;
  }
  
  
  /**
   * convert IfcRelAssociatesMaterial object that produces material Info for geometry export.
   */
  protected void exportMaterialFromIfcRelAssociatesMaterial( IFCRELASSOCIATESMATERIAL ifcRelation )
  {
    // Attaches colour information from the materials of an association to the geometry of the
    // associated elements; it runs in the property set pass, after geometry exists.
    IFCMATERIALSELECT relatingMaterial = ifcRelation.getRelatingMaterial();
    if ( relatingMaterial==null )
      return; // material not specified

    ArrayList<IFCMATERIAL> list = new ArrayList<IFCMATERIAL>(); // all possible materials
    getIfcMaterials(relatingMaterial, list); // gets actual IfcMaterial for IfcMaterialLayer, IfcMaterialList and IfcMaterialLayerSet
    
    MaterialInfo materialInfo = null;

    if ( !list.isEmpty() )    // use the first material whose first representation gives material info
      for ( IFCMATERIAL ifcMaterial : list ) {
        List<IFCMATERIALDEFINITIONREPRESENTATION> representations = ifcMaterial.getHasRepresentation();
        for ( IFCMATERIALDEFINITIONREPRESENTATION obj : representations ) {
          materialInfo = getMaterialInfo(obj);
          break;
        }
        if ( materialInfo!=null ) break;
      }

    if ( materialInfo == null )
      return;  // there is no material info
    
    List<IFCDEFINITIONSELECT> relatedElements = ifcRelation.getRelatedObjects();
    for( Object obj : relatedElements ) {
      // Related objects are cast to IFCROOT; only SElement entities with geometry take the colour,
      // and geometry that already has material info, e.g. from a styled item, keeps it.
      IFCROOT element = (IFCROOT)obj;
      IFCGLOBALLYUNIQUEID globalId = element.getGlobalId();
      if ( globalId!=null ) {
        Object component = getModel().getImportedObjects().get(globalId.getValue());
        if ( component instanceof SElement ) {
          SElement sElement = (SElement)component;
          GEntity geometry = sElement.getGeometry();
          if ( geometry!=null ) {
            if (geometry.getImportedMaterialInfo()!=null) continue; // keep material info already set on the geometry
            geometry.setImportedMaterialInfo(materialInfo);
          }
        }
      }
    }
  }

    @SuppressWarnings("unchecked")
    private MaterialInfo getMaterialInfo(IFCMATERIALDEFINITIONREPRESENTATION oMatDef)
    {
        // Returns the colour of the first representation item that convertToMaterialInfo can read,
        // scanning representations and their items in order; null when none can be read.
        MaterialInfo oMat = null;
        if (oMatDef != null)
        {
            List<IFCREPRESENTATION> oRepresentationList = oMatDef.getRepresentations();
            for (IFCREPRESENTATION oRep : oRepresentationList)
            {
                List<IFCREPRESENTATIONITEM> oRepItemList = oRep.getItems();
                for (IFCREPRESENTATIONITEM oRepItem : oRepItemList)
                {
                    // The first item that yields a colour ends both loops.
                    oMat = convertToMaterialInfo(oRepItem);
                    if (oMat != null)
                        break;
                }

                if (oMat != null)
                    break;
            }
        }

        return oMat;
    }

    // Hands the association's materials to every occurrence typed by this type object, without
    // override, so an element's own material is kept.
    private void assignMaterialFromType(IFCMATERIALSELECT relatingMaterial,
                                        List<SMaterial> materialList, IFCTYPEOBJECT oType)
    {
        List<IFCRELDEFINESBYTYPE> oTypeRelVector = oType.getTypes();
        for (IFCRELDEFINESBYTYPE relationsByType : oTypeRelVector)
        {
            List<IFCOBJECT> objects = relationsByType.getRelatedObjects();

            // Set material to components
            for (IFCOBJECT component : objects)
            {
                // Occurrences without a global id are ignored by assignMaterial.
                assignMaterial(
                        relatingMaterial, materialList, component
                                .getGlobalId(), false);
            }
        }
    }

    // With forceMaterialOverride false only elements that have no material value yet take the
    // list; true replaces it. The element's thickness is then updated from a layer set usage. Null
    // ids and non-elements are ignored.
    private void assignMaterial(IFCMATERIALSELECT relatingMaterial, List<SMaterial> materialList,
                                IFCGLOBALLYUNIQUEID componentGlobalId, boolean forceMaterialOverride)
    {
        String id = null;
        if (componentGlobalId != null)
        {
            id = componentGlobalId.getValue();
            SEntity component = getModel().getImportedObjects().get(id);
            if (component instanceof SElement &&
                    (forceMaterialOverride || !((SElement) component).material.isValue()))
            {
                ((SElement) component).material.setValue(materialList, true);

                // Thickness follows only when the material list was applied, so an element that
                // keeps its own material also keeps its thickness.
                setThicknessFromMaterial(relatingMaterial, (SElement) component);
            }
        }
    }

    // Reads the Reference property from the common property set registered for the object's class
    // in COMMON_PSETS_BY_CLASSES; null when the class has no entry, the set is missing, or it has
    // no single-value Reference.
    String getTypeFromPset(IFCOBJECT oProduct)
    {
        String oType = null;
        List<IFCRELDEFINESBYPROPERTIES> definesByProperties = oProduct.getIsDefinedBy();

        String psetName = null;
        String className = oProduct.getClass().getName();
        // The simple class name is the bundle key, e.g. com.a.IFCDOOR becomes IFCDOOR.
        className = className.substring(className.lastIndexOf(".") + 1);
        try
        {
            psetName = COMMON_PSETS_BY_CLASSES.getString(className);
        }
        catch (MissingResourceException e)
        {
            LOG.debug("No common pset defined for class {}", className);
        }

        for (IFCRELDEFINES relDef : definesByProperties)
        {
            if (relDef instanceof IFCRELDEFINESBYPROPERTIES)
            {
                IFCRELDEFINESBYPROPERTIES relDefByProperties = (IFCRELDEFINESBYPROPERTIES) relDef;
                IFCPROPERTYSETDEFINITIONSELECT relatingDef =
                        relDefByProperties.getRelatingPropertyDefinition();
                // With no bundle entry psetName is null and equalsIgnoreCase(null) is false, so no
                // set matches.
                if (relatingDef instanceof IFCPROPERTYSET &&
                        ((IFCPROPERTYSET) relatingDef).getName().getStringValue()
                                .equalsIgnoreCase(psetName))
                {
                    List<IFCPROPERTY> properties = ((IFCPROPERTYSET) relatingDef).getHasProperties();
                    for (IFCPROPERTY element : properties)
                    {
                        if (element instanceof IFCPROPERTYSINGLEVALUE)
                        {
                            IFCPROPERTYSINGLEVALUE property = (IFCPROPERTYSINGLEVALUE) element;
                            String propertyName = property.getName().getStringValue();
                            IFCVALUE value = property.getNominalValue();
                            // Only a single-value property named exactly Reference counts; its
                            // value goes through getStringTypeSafeValue, so non-string values are
                            // turned into text by the property set helper.
                            if ("Reference".equals(propertyName))
                            {
                                oType = getStringTypeSafeValue(value);
                                break;
                            }
                        }
                    }
                }
            }

            // The scan over relations stops at the first Reference value found.
            if (oType != null)
            {
                break;
            }
        }
        return oType;
    }

    // Flag set by exportApplication from the authoring application's full name and exposed to the
    // helpers through the accessor below.
    private boolean isArchiCAD = false;

    boolean isArchiCAD()
    {
        return isArchiCAD;
    }

    // Relates the entity under relatingID to each entity under relIDs, carrying the IFC relation's
    // global id, so ifcRelation must not be null. Ids with no entity, a missing relating entity
    // and self references are skipped; e.g. relating A with [B, A, X] and no entity for X relates
    // A to B only.
    private void createRelation(Class cRelation, IFCRELATIONSHIP ifcRelation, String relatingID,
                                Vector relIDs)
    {
        SEntity oRelatingEntity = null;
        SEntity oRelatedEntity = null;

        if (cRelation != null && relIDs != null && relatingID != null)
        {
            oRelatingEntity = getModel().getImportedObjects().get(relatingID);

            for (int i = 0; i < relIDs.size(); i++)
            {
                String sId = (String) relIDs.get(i);
                if (getModel().getImportedObjects().containsKey(sId))
                {
                    oRelatedEntity = getModel().getImportedObjects().get(sId);

                    if (oRelatedEntity != null && oRelatingEntity != null &&
                            oRelatingEntity != oRelatedEntity)
                        // Self references are skipped.
                        oRelatingEntity.relate(
                                cRelation, oRelatedEntity, ifcRelation.getGlobalId()
                                        .getStringValue());
                }
            }
        }
    }

    // Single-target variant that returns the created relation, or null when the class or an id is
    // null, an end has no entity, or both ends are the same entity. A null ifcRelation is allowed
    // and gives a relation without id.
    private Relation createRelation(Class cRelation, IFCRELATIONSHIP ifcRelation,
                                    String relatingID, String relatedID)
    {
        SEntity oRelatingEntity = null;
        SEntity oRelatedEntity = null;

        if (cRelation != null && relatingID != null && relatedID != null)
        {
            if (getModel().getImportedObjects().containsKey(relatingID))
                oRelatingEntity = getModel().getImportedObjects().get(relatingID);

            if (getModel().getImportedObjects().containsKey(relatedID))
            {
                oRelatedEntity = getModel().getImportedObjects().get(relatedID);

                // Self references are skipped.
                if (oRelatedEntity != null && oRelatingEntity != null &&
                        oRelatingEntity != oRelatedEntity)

                    return oRelatingEntity.relate(
                            cRelation, oRelatedEntity,
                            ifcRelation != null ? ifcRelation.getGlobalId().getStringValue() :
                                    null);
            }
        }
        return null;
    }

    /**
     * Sets the placement coordinate system of the product as the origin of its imported
     * entity's coordinate system, if the product has an object placement.
     *
     * @param oProduct - to be exported.
     */
    protected void exportCoordinateSystemRelation(IFCPRODUCT oProduct)
    {
        // getRefForLocalPlacement returns the coordinate system of the placement this one is
        // relative to, and that system becomes the origin of the entity's own one, so placements
        // chain; e.g. a wall whose placement is relative to a storey placement gets that
        // placement's system as origin. A grid placement instead yields a new system at the grid
        // point.
        IFCOBJECTPLACEMENT oLocalPlacement = oProduct.getObjectPlacement();

        if (oLocalPlacement == null)
        {
            return;
        }

        String sId = stepModel.getUniqueID(oProduct);
        CoordinateSystem productPlacementCS = null;

        if (oLocalPlacement instanceof IFCLOCALPLACEMENT)
        {
            productPlacementCS = getRefForLocalPlacement((IFCLOCALPLACEMENT) oLocalPlacement);
        }
        else if (oLocalPlacement instanceof IFCGRIDPLACEMENT)
        {
            productPlacementCS = getRefForGridPlacement((IFCGRIDPLACEMENT) oLocalPlacement);
        }

        if (productPlacementCS != null)
        {
            // The entity is found by the STEP model's unique id of the product.
            SEntity oEntity = getModel().getImportedObjects().get(sId);
            if (oEntity != null)
            {
                CoordinateSystem oCoord = oEntity.getCoordinateSystem();
                // Nothing changes when the entity has no coordinate system or when it would become
                // its own origin.
                if (oCoord != null && oCoord != productPlacementCS)
                {
                    oCoord.origin.setValue(productPlacementCS, true);
                }
            }
        }
    }

    /**
     * Returns the coordinate system of the grid.
     * <p/>
     * Implicitly assumes that all the grid lines are formed from the same grid coordinate system
     */
    private CoordinateSystem getGridCoordinateSystem(IFCVIRTUALGRIDINTERSECTION gridIntersection)
    {
        // Uses only the first intersecting axis and the first grid it belongs to, trying U, then
        // V, then W; returns that grid entity's coordinate system, or null when the axis is in no
        // grid or the grid was not imported.
        List<IFCGRIDAXIS> intersectingAxes = gridIntersection.getIntersectingAxes();
        IFCGRIDAXIS axis = intersectingAxes.get(0);

        CoordinateSystem oCoord = null;

        IFCGRID grid = null;
        List<IFCGRID> partOfU = axis.getPartOfU();
        List<IFCGRID> partOfV = axis.getPartOfV();
        List<IFCGRID> partOfW = axis.getPartOfW();

        if (!partOfU.isEmpty())
            grid = partOfU.get(0);
        else if (!partOfV.isEmpty())
            grid = partOfV.get(0);
        else if (!partOfW.isEmpty())
            grid = partOfW.get(0);

        if (grid != null)
        {
            String sId = stepModel.getUniqueID(grid);
            SEntity oEntity = getModel().getImportedObjects().get(sId);

            if (oEntity != null)
            {
                oCoord = oEntity.getCoordinateSystem();
            }
        }
        return oCoord;
    }

    /**
     * Calculates the point of the argument grid intersection.
     * <p/>
     * The intersection of the two first grid axes is moved by the offset distances of the grid
     * intersection. If the axes do not intersect, the directions are set to the x and y axes.
     *
     * @param gridIntersection - Grid intersection to calculate coordinates for
     * @param dir1 - Value will be set to the normalised direction of the first grid axis.
     * @param dir2 - Value will be set to the normalised direction of the second grid axis.
     * @param result - Value will be set to the calculated point.
     */
    private void getGridIntersection(IFCVIRTUALGRIDINTERSECTION gridIntersection, Vector3d dir1,
                                     Vector3d dir2, Vector3d result)
    {

        // Needs at least two intersecting axes and two offset distances; a third offset, when
        // present, only moves z.
        List<IFCGRIDAXIS> intersectingAxes = gridIntersection.getIntersectingAxes();

        IFCGRIDAXIS axis1 = intersectingAxes.get(0);
        IFCGRIDAXIS axis2 = intersectingAxes.get(1);

        boolean sameSense1 = axis1.getSameSense().getBooleanValue();
        boolean sameSense2 = axis2.getSameSense().getBooleanValue();

        // Each axis curve is read in its own sense, and only its first two points give the axis
        // direction, so a polyline axis acts as its first segment.
        Point[] points1 = getPointsFromCurve(axis1.getAxisCurve(), sameSense1);
        Point[] points2 = getPointsFromCurve(axis2.getAxisCurve(), sameSense2);

        dir1.sub(points1[1], points1[0]);
        dir2.sub(points2[1], points2[0]);

        // The intersection is computed in 2D from those first segments of the two axes.
        if (GeomUtils2D.lineLineIntersection(
                points1[0], points1[1], points2[0], points2[1], result))
        {
            dir1.normalize();
            dir2.normalize();
        }
        else
        {
            dir1.set(1d, 0d, 0d);
            dir2.set(0d, 1d, 0d);
        }

        // Worked example: axes (0,0) to (10,0) and (5,-5) to (5,5) meet at (5,0) with directions
        // (1,0) and (0,1); offsets 2 and 3 add 2*0 + 3*(-1) to x and 2*1 + 3*0 to y, giving (2,2).
        // Each offset moves the point along its axis turned 90 degrees counter-clockwise.
        List<IFCLENGTHMEASURE> offsetDistances = gridIntersection.getOffsetDistances();
        double offset1 = convertLengthMeasure(offsetDistances.get(0));
        double offset2 = convertLengthMeasure(offsetDistances.get(1));
        double offset3 = 0d;

        if (offsetDistances.size() == 3)
        {
            offset3 = convertLengthMeasure(offsetDistances.get(2));
        }

        //flip offset if curve senses are reversed
        if (!sameSense1)
        {
            offset1 = -offset1;
        }
        if (!sameSense2)
        {
            offset2 = -offset2;
        }

        // each offset is applied perpendicular to its axis direction
        result.x += offset1 * -dir1.y + offset2 * -dir2.y;
        result.y += offset1 * dir1.x + offset2 * dir2.x;
        result.z += offset3;
    }

    // Builds a new coordinate system at a grid intersection, with x along the first axis, or
    // pointing to the reference intersection when one is given, and y perpendicular in the
    // horizontal plane; its origin is the grid's own coordinate system and it is added to the
    // model.
    private CoordinateSystem getRefForGridPlacement(IFCGRIDPLACEMENT ifcgridplacement)
    {
        IFCVIRTUALGRIDINTERSECTION intersection = ifcgridplacement.getPlacementLocation();

        Vector3d gridPoint = new Vector3d();
        Vector3d dir1 = new Vector3d();
        Vector3d dir2 = new Vector3d();
        // dir1 and dir2 come back as the axis directions at the placement point.
        getGridIntersection(intersection, dir1, dir2, gridPoint);

        IFCGRIDPLACEMENTDIRECTIONSELECT refIntersection =
                ifcgridplacement.getPlacementRefDirection();

        if (refIntersection != null &&
                refIntersection instanceof IFCVIRTUALGRIDINTERSECTION)
        {
            Vector3d refGridPoint = new Vector3d();
            getGridIntersection(
                    (IFCVIRTUALGRIDINTERSECTION) refIntersection, dir1, dir2, refGridPoint);

            // The reference intersection only supplies the x direction, from the placement point
            // towards it; the axis directions it computed are discarded.
            dir1.sub(refGridPoint, gridPoint);
            dir1.normalize();
        }

        // z-axis = x-axis (cross) y-axis, y axis is perpendicular to X-axis in x-y plane
        Vector3d xVector = new Vector3d(dir1);
        // Turning x by 90 degrees about z gives y, e.g. x (1,0,0) gives y (0,1,0) and then z
        // (0,0,1).
        Vector3d yVector = new Vector3d(-dir1.y, dir1.x, 0d);
        Vector3d zVector = new Vector3d();

        zVector.cross(xVector, yVector);

        RotationMatrix rot = new RotationMatrix();
        rot.setRotation(xVector, yVector, zVector);

        // The three vectors become the rotation and the grid point the translation, with scale 1.
        TransformationMatrix matrix = new TransformationMatrix(rot, gridPoint, 1d);

        CoordinateSystem result = new CoordinateSystem(null, matrix);

        CoordinateSystem gridCS = getGridCoordinateSystem(intersection);
        if (gridCS != null)
        {
            // The grid's own coordinate system becomes the origin, so the grid point is taken in
            // grid coordinates.
            result.origin.setValue(gridCS, true);
        }

        // The system is added to the model; a new one is made on every call.
        getModel().add(result);

        return result;
    }

    // True only when the named property set, compared without case, holds a property named exactly
    // typeAttribute with a non-null nominal value; the matched property is cast to a single value,
    // so it has to be one.
    protected boolean isTypeDefinedInPset(IFCOBJECT component, String psetName,
                                          String typeAttribute)
    {
        List<IFCRELDEFINESBYPROPERTIES> relations = component.getIsDefinedBy();

        for (IFCRELDEFINES relation : relations)
        {
            if (relation instanceof IFCRELDEFINESBYPROPERTIES)
            {
                IFCRELDEFINESBYPROPERTIES ifcRelation = (IFCRELDEFINESBYPROPERTIES) relation;
                IFCPROPERTYSETDEFINITIONSELECT relatingPropertySetDefinition =
                        ifcRelation.getRelatingPropertyDefinition();

                if (relatingPropertySetDefinition instanceof IFCPROPERTYSET)
                {
                    IFCPROPERTYSET ifcPropertySet = (IFCPROPERTYSET) relatingPropertySetDefinition;
                    IFCLABEL setName = ifcPropertySet.getName();

                    if (setName != null && setName.getStringValue().equalsIgnoreCase(psetName))
                    {
                        if (ifcPropertySet.getHasProperties() != null)
                        {
                            List<IFCPROPERTY> props = ifcPropertySet.getHasProperties();
                            for (IFCPROPERTY property : props)
                            {
                                String propertyName = property.getName() != null ?
                                        property.getName().getStringValue() :
                                        "";
                                if (typeAttribute.equals(propertyName))
                                {
                                    IFCVALUE value = ((IFCPROPERTYSINGLEVALUE) property)
                                            .getNominalValue();
                                    return value != null;
                                }
                            }
                        }
                    }

                }
            }
        }
        return false;
    }

    // Stores the application's full name on the model and sets the flag above from it; a null
    // application changes nothing.
    protected void exportApplication(IFCAPPLICATION application)
    {
        if (application != null)
        {
            String fullName = convertLabelToString(application.getApplicationFullName());
            isArchiCAD = fullName.contains("ArchiCAD");
            getModel().setApplicationName(fullName);
        }
    }

    // Returns null for a null or empty list, otherwise the non-null string values in order, e.g.
    // labels A, a label with no value, and B give [A, B].
    private List<String> convertLabelsToList(List<IFCLABEL> labels)
    {
        if (labels == null || labels.isEmpty())
        {
            return null;
        }
        List<String> list = new ArrayList<String>(labels.size());
        for (IFCLABEL label : labels)
        {
            String v = convertLabelToString(label);
            if (v != null)
            {
                list.add(v);
            }
        }

        return list;
    }

    // Interns colour infos: an equal MaterialInfo created earlier is reused, so equal colours
    // share one object for the life of this interface; clearData does not empty it.
    private HashMap materialInfoMap = new HashMap<>();

    // Reads a colour from the item itself when it is a styled item, otherwise from the styled
    // items that style it, taking the first one that yields a colour; null when none does.
    MaterialInfo convertToMaterialInfo(IFCREPRESENTATIONITEM item)
    {
        MaterialInfo materialInfo = null;

        if (item instanceof IFCSTYLEDITEM)
        {
            materialInfo = convertStyledItemToMaterialInfo((IFCSTYLEDITEM) item);
        }

        if (materialInfo == null)
        {
            @SuppressWarnings("unchecked")
            List<IFCSTYLEDITEM> styledByItem = item.getStyledByItem();
            for (IFCSTYLEDITEM styledItem : styledByItem)
            {
                materialInfo = convertStyledItemToMaterialInfo(styledItem);
                if (materialInfo != null)
                {
                    break;
                }
            }
        }

        return materialInfo;
    }

    // Returns the first colour found among the style's surface styles, whether wrapped in a
    // presentation style assignment or given directly; curve, fill area and text styles are only
    // reported as unsupported.
    private MaterialInfo convertStyledItemToMaterialInfo(IFCSTYLEDITEM styledItem)
    {
        List<IFCSTYLEASSIGNMENTSELECT> styles = styledItem.getStyles();

        for (IFCSTYLEASSIGNMENTSELECT styleAssignment : styles)
        {
            if (styleAssignment instanceof IFCPRESENTATIONSTYLEASSIGNMENT)
            {
                IFCPRESENTATIONSTYLEASSIGNMENT style =
                        (IFCPRESENTATIONSTYLEASSIGNMENT) styleAssignment;

                List<IFCPRESENTATIONSTYLESELECT> presStyles = style.getStyles();
                for (IFCPRESENTATIONSTYLESELECT presStyle : presStyles)
                {
                    if (presStyle instanceof IFCSURFACESTYLE)
                    {
                        IFCSURFACESTYLE surfacestyle = (IFCSURFACESTYLE) presStyle;
                        List<IFCSURFACESTYLEELEMENTSELECT> styleElements =
                                surfacestyle.getStyles();
                        MaterialInfo info = getMaterialInfoFromStyleElements(styleElements);
                        if (info != null)
                        {
                            return info;
                        }
                    }
                }
            }
            else if (styleAssignment instanceof IFCPRESENTATIONSTYLE)
            {
                if (styleAssignment instanceof IFCSURFACESTYLE)
                {
                    IFCSURFACESTYLE surfacestyle = (IFCSURFACESTYLE) styleAssignment;
                    List<IFCSURFACESTYLEELEMENTSELECT> styleElements = surfacestyle.getStyles();

                    MaterialInfo info = getMaterialInfoFromStyleElements(styleElements);
                    if (info != null)
                    {
                        return info;
                    }
                }
                else if (styleAssignment instanceof IFCCURVESTYLE)
                {
                    LOG.error("IFCCURVESTYLE not supported");
                }
                else if (styleAssignment instanceof IFCFILLAREASTYLE)
                {
                    LOG.error("IFCFILLAREASTYLE not supported");
                }
                else if (styleAssignment instanceof IFCTEXTSTYLE)
                {
                    LOG.error("IFCTEXTSTYLE not supported");
                }
            }
        }

        return null;
    }

    // Builds a colour from the first shading element: red, green and blue default to 0.5 each when
    // absent, transparency comes from rendering styles only, and the final argument is 0. Equal
    // results are interned through materialInfoMap.
    @SuppressWarnings("unchecked")
    private MaterialInfo getMaterialInfoFromStyleElements(
            List<IFCSURFACESTYLEELEMENTSELECT> styleElements)
    {
        MaterialInfo info;
        for (IFCSURFACESTYLEELEMENTSELECT sStyle : styleElements)
        {
            if (sStyle instanceof IFCSURFACESTYLESHADING)
            {
                IFCSURFACESTYLESHADING shading = (IFCSURFACESTYLESHADING) sStyle;

                // The first shading element always produces a colour, so later style elements are
                // never read.
                IFCCOLOURRGB surfaceColour = shading.getSurfaceColour();
                float transparency = 0f;
                if (shading instanceof IFCSURFACESTYLERENDERING)
                {
                    IFCSURFACESTYLERENDERING rendering = (IFCSURFACESTYLERENDERING) shading;
                    // Full transparency is treated as opaque
                    transparency =
                            (float) getNormalisedRatioMeasure(rendering.getTransparency(), 0);
                    // E.g. transparency 1 becomes 0 and 0.4 stays 0.4; a missing value is 0.
                    if (transparency == 1)
                    {
                        transparency = 0f;
                    }
                }

                info = new MaterialInfo((float) getNormalisedRatioMeasure(surfaceColour.getRed(),
                                                                          0.5
                ), (float) getNormalisedRatioMeasure(surfaceColour.getGreen(), 0.5
                ), (float) getNormalisedRatioMeasure(surfaceColour.getBlue(), 0.5
                                                  ),
                                        transparency, 0f
                );

                // Reuse an equal material info created earlier
                MaterialInfo old = (MaterialInfo) materialInfoMap.get(info);
                if (old != null)
                {
                    info = old;
                }
                else
                {
                    materialInfoMap.put(info, info);
                }

                return info;
            }
        }
        return null;
    }

    static final double TWO_PI = 2d * Math.PI;

    // Looks the product up by id in the parsed model and converts its representations into one
    // geometry of the requested class. Exceptions are printed and give null, and a result that
    // reports itself invalid is logged and discarded.
    @Override
    public GEntity getProductShape(String sId, SEntity sEntity, Class shapeClass) {
        GEntity gEntity = null;
        try {
            // Only ids present in the parsed model are converted, and the instance there must be a
            // product.
            if (stepModel.getIdToInstances().containsKey(sId)) {
                IFCPRODUCT oProduct = (IFCPRODUCT) stepModel.getIdToInstances().get(sId);
                if (oProduct != null) {
                    IFCPRODUCTREPRESENTATION ifcProductRepresentation = oProduct.getRepresentation();
                    if (ifcProductRepresentation != null) {
                        List<IFCREPRESENTATION> representations = ifcProductRepresentation.getRepresentations();
                        gEntity = getGeometry(representations, sEntity, shapeClass);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (gEntity != null && !gEntity.isValid()) {
            LOG.error("Invalid geometry not used: " + sId);
            gEntity = null;
        }
        return gEntity;
    }

    @Override
    protected GEntity addGeometry(GEntity gEntity, SEntity sEntity) {
        return super.addGeometry(gEntity, sEntity);
    }

    // Tries the Body shape representation first and then every shape representation in order until
    // one converts. The representation that produced a non-mapped result is recorded in
    // representationsMap against the entity, so getRepresentationMap can later reuse that geometry
    // for mapped items pointing at the same representation.
    private GEntity getGeometry(List<IFCREPRESENTATION> representations, SEntity sEntity, Class shapeClass) {
        GEntity result = null;
        IFCSHAPEREPRESENTATION shapeRepresentation = findBodyRepresentation(representations);
        if (shapeRepresentation != null) {
            GEntity old = getOldGeometry(sEntity);
            result = getGeometry(shapeRepresentation, sEntity, shapeClass, old);
        }
        if (result == null) {
            for (IFCREPRESENTATION representation : representations) {
                if (representation instanceof IFCSHAPEREPRESENTATION) {
                    shapeRepresentation = (IFCSHAPEREPRESENTATION) representation;
                    GEntity old = getOldGeometry(sEntity);
                    result = getGeometry(shapeRepresentation, sEntity, shapeClass, old);
                    if (result != null) {
                        break;
                    }
                }
            }
        }
        if (result != null && !(result instanceof MappedGeometry) && shapeRepresentation != null) {
            geomUtils.representationsMap.put(shapeRepresentation, sEntity);
        }
        return result;
    }

    /**
     * Normally getOldGeometry tries to reuse previous geometry, but this geometry can
     * be invalid and unusable.
     */
    private GEntity getOldGeometry(SEntity sEntity) {
        // A valid old geometry is reset to IDENT and offered for reuse; an invalid one is unlinked
        // from the entity and deleted, so it is never handed to a converter.
        GEntity old = sEntity != null ? sEntity.getGeometry() : null;
        if (old != null) {
            if (old.isValid()) {
                old.setTransformation(IDENT);
            } else {
                // Forget the geometry instead of reusing it.
                sEntity.unrelate(SHasGeometry.class, old);
                old.delete();
                old = null;
            }
        }
        return old;
    }

    // Returns the first shape representation whose identifier is exactly Body, with case; null
    // when none has it.
    private IFCSHAPEREPRESENTATION findBodyRepresentation(List<IFCREPRESENTATION> representations) {
        for (IFCREPRESENTATION representation : representations) {
            if (representation instanceof IFCSHAPEREPRESENTATION) {
                IFCLABEL id = representation.getRepresentationIdentifier();
                if (id != null && "Body".equals(id.getStringValue())) {
                    return (IFCSHAPEREPRESENTATION) representation;
                }
            }
        }
        return null;
    }

    // Chooses a converter by representation type, compared without case: Brep and SurfaceModel go
    // to getSurfaceModelRep whatever shapeClass asks for, MappedRepresentation goes through mapped
    // items, GeometricSet is converted unless its identifier is Symbol, and a missing or other
    // type uses getRepresentation with shapeClass. Exceptions are printed and give null.
    private GEntity getGeometry(IFCSHAPEREPRESENTATION shapeRepresentation, SEntity sEntity, Class shapeClass, GEntity old) {
        GEntity result = null;
        List<IFCREPRESENTATIONITEM> items = shapeRepresentation.getItems();
        try {
            String repType = convertLabelToString(shapeRepresentation.getRepresentationType());
            if (repType == null) {
                result = getRepresentation(sEntity, items, shapeClass, old);
            } else if ("Brep".equalsIgnoreCase(repType)) {
                result = geomUtils.getSurfaceModelRep(items, old);
            } else if ("SurfaceModel".equalsIgnoreCase(repType)) {
                result = geomUtils.getSurfaceModelRep(items, old);
            } else if ("MappedRepresentation".equalsIgnoreCase(repType)) {
                result = getMappedRepresentation(sEntity, items, old);
            } else if ("GeometricSet".equalsIgnoreCase(repType)) {
                // symbol geometric sets are skipped
                IFCLABEL identifier = shapeRepresentation.getRepresentationIdentifier();
                String idValue = identifier != null ? identifier.getStringValue() : "";
                // Only identifiers equal to Symbol, without case, are excluded; a missing
                // identifier counts as empty and is converted.
                if ("Symbol".compareToIgnoreCase(idValue) != 0) {
                    result = getGeometricSet(items, old);
                }
            } else {
                result = getRepresentation(sEntity, items, shapeClass, old);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // Turns the curves of geometric sets into round tubes, with points and surfaces skipped. One
    // tube is returned as is, several become a MultiGeometry, and none gives null.
    private GEntity getGeometricSet(List<IFCREPRESENTATIONITEM> items, GEntity result) {
        ArrayList<GEntity> geoms = new ArrayList<>();
        MaterialInfo info = null;
        for (IFCREPRESENTATIONITEM oItem : items) {
            if (oItem instanceof IFCGEOMETRICSET) {
                IFCGEOMETRICSET ifcgeometricset = (IFCGEOMETRICSET) oItem;
                List<IFCGEOMETRICSETSELECT> elements = ifcgeometricset.getElements();
                for (IFCGEOMETRICSETSELECT object : elements) {
                    if (object instanceof IFCPOINT) {
                        // too difficult to represent points
                        continue;
                    } else if(object instanceof IFCCURVE) {
                        IFCCURVE ifccurve = (IFCCURVE) object;
                        Point[] points = getPointsFromCurve(ifccurve, true);

                        // cut sharp corners of the route to keep the extrusion
                        // from poking out
                        double radius = 10;
                        // The same 10 is both the tube radius and the corner cut length, in the
                        // units of the converted curve points.
                        points = fixCurveCornersForExtrusionRoute(points, radius);
                        Extrusion ext = new Extrusion();
                        ext.route.setValue(points);

                        ParametricProfile circleProfile = ProfileFactory.createCircleProfile("Default", null, new Double(radius));
                        ext.profile.setValue(circleProfile);
                        geoms.add(ext);
                        // The colour comes from the first curve whose colour lookup returns one;
                        // later curves are still converted.
                        if (info == null) {
                            info = convertToMaterialInfo(ifccurve);
                        }
                    } else if (object instanceof IFCSURFACE) {
                        //too difficult to represent large planar surfaces
                    }
                }
            }
        }
        GEntity gEntity = null;
        if (geoms.size() == 1) {
            gEntity = geoms.get(0);
        } else if (geoms.size() > 1) {
            gEntity = new MultiGeometry(geoms);
        }
        // The colour is set on the single tube or on the MultiGeometry as a whole, not on each
        // tube.
        if (gEntity != null && info != null) {
            gEntity.setImportedMaterialInfo(info);
        }
        return gEntity;
    }

    // Converts the items of one shape representation. When the old geometry is a MultiGeometry and
    // there are several items, its children are reused one per item in order; otherwise old is
    // offered to the first item only. Unsupported item types are skipped. For Extrusion requests
    // all results are collected and several become one union; for other classes the last converted
    // item decides.
    private GEntity getRepresentation(SEntity parent, List<IFCREPRESENTATIONITEM> items, Class shapeClass, GEntity old) throws
        Exception {
        GEntity result = null;
        ArrayList<GEntity> geometries = null;
        boolean isMulti = old instanceof MultiGeometry && items.size() > 1;

        if (old != null) {
            // Reused geometry is detached from any origin and reset before converters rebuild it.
            old.origin.setValue(null, true);
            old.setTransformation(IDENT);
        }

        Iterator multiIter = null;
        for (IFCREPRESENTATIONITEM item : items) {
            GEntity oldCurrent = null;
            if (isMulti) {
                if (multiIter == null) {
                    multiIter = ((MultiGeometry) old).getGeometries().
                        iterator();
                }
                if (multiIter.hasNext()) {
                    oldCurrent = (GEntity) multiIter.next();
                }
            } else {
                oldCurrent = old;
                old = null;
            }
            // A reused child that has become invalid is deleted and the converter builds a new
            // one.
            if (oldCurrent != null && !oldCurrent.isValid()) {
                oldCurrent.delete();
                oldCurrent = null;
            }
            GEntity geometry = null;
            // For extrusion requests a CSG solid is unwrapped to its root boolean result or
            // primitive, so the branches below see that item instead.
            if (shapeClass == Extrusion.class && item instanceof IFCCSGSOLID) {
                IFCCSGSOLID ifccsgsolid = (IFCCSGSOLID) item;
                IFCCSGSELECT rootExpression = ifccsgsolid.getTreeRootExpression();
                if (rootExpression instanceof IFCBOOLEANRESULT) {
                    item = (IFCBOOLEANRESULT) rootExpression;
                } else if (rootExpression instanceof IFCCSGPRIMITIVE3D) {
                    item = (IFCCSGPRIMITIVE3D) rootExpression;
                }
            }

            if (item instanceof IFCBOOLEANRESULT && shapeClass == Extrusion.class) {
                geometry = getBooleanGeometry(oldCurrent instanceof CSGSolid ? (CSGSolid) oldCurrent : null, (IFCBOOLEANRESULT) item);
                // getBooleanGeometry returns a CSGSolid for a non-null item, and optimizeCSGSolid
                // then flattens long chains of subtractions.
                optimizeCSGSolid((CSGSolid) geometry);
            } else if (item instanceof IFCCSGPRIMITIVE3D) {
                // CSG primitives and swept disk solids are converted whatever class was requested;
                // bounding boxes only when a BoundingBox is requested.
                geometry = geomUtils.getCSGPremitive3D(oldCurrent, (IFCCSGPRIMITIVE3D) item);
            } else if (item instanceof IFCSWEPTAREASOLID && shapeClass == Extrusion.class) {
                geometry = getExtrusion((oldCurrent instanceof Extrusion ? (Extrusion) oldCurrent : null), (IFCSWEPTAREASOLID) item);
            } else if (item instanceof IFCSWEPTDISKSOLID) {
                geometry = getExtrudedDiskSolid((oldCurrent instanceof Extrusion ? (Extrusion) oldCurrent : null), (IFCSWEPTDISKSOLID) item);
            } else if (item instanceof IFCBOUNDINGBOX && shapeClass == BoundingBox.class) {
                geometry = getBoundingBox((IFCBOUNDINGBOX) item, oldCurrent);
            } else if (shapeClass == Extrusion.class && (item instanceof IFCSHELLBASEDSURFACEMODEL ||
                item instanceof IFCTRIANGULATEDFACESET ||
                item instanceof IFCFACETEDBREP ||
                item instanceof IFCFACEBASEDSURFACEMODEL)) {
                // Surface model items convert the whole item list at once, with old, which is
                // already null unless the children of an old MultiGeometry are being reused.
                geometry = geomUtils.getSurfaceModelRep(items, old);
            } else { //at the moment other type are not supported
                continue;
            }
            if (geometry instanceof Extrusion) {
                // check composite profile, fragment into separate geometries
                Extrusion ext = (Extrusion) geometry;
                Object profileValue = ext.profile.getValue();
                // A composite profile with several outer curves is also split into one extrusion
                // per sub-profile sharing transformation, route and colour. E.g. a single item
                // whose profile has three outer curves leaves result as the whole extrusion and
                // geometries with three parts, and the union of those three replaces result at the
                // end.
                if (profileValue instanceof CompositeProfile) {
                    CompositeProfile compositeProfile = (CompositeProfile) profileValue;
                    if (compositeProfile.hasManyOuterCurves()) {
                        if (geometries == null) {
                            geometries = new ArrayList<>();
                        }
                        for (Profile profile : compositeProfile.getProfiles()) {
                            Extrusion newExt = new Extrusion();
                            newExt.setTransformation(ext.getTransformation());
                            newExt.profile.setValue(profile);
                            newExt.route.setValue(ext.route.getOuterCurve());
                            newExt.setImportedMaterialInfo(ext.getImportedMaterialInfo());
                            geometries.add(newExt);
                        }
                    }
                }
            }
            if (shapeClass == Extrusion.class) {
                // The first result is kept alone; a second one starts the geometries list holding
                // both.
                if (result == null) {
                    result = geometry;
                } else if (geometries == null) {
                    geometries = new ArrayList<>();
                    geometries.add(result);
                    geometries.add(geometry);
                } else {
                    geometries.add(geometry);
                }
            } else {
                result = geometry;
            }
        }
        // removeDuplicates keeps the first of each equal transformed geometry before the union is
        // built.
        removeDuplicates(geometries);
        if (shapeClass == Extrusion.class && geometries != null && geometries.size() > 1) {
            result = createLazyUnion(parent, geometries, old);
        }
        return result;
    }

    // Cuts sharp corners of a polyline route: an inner vertex whose two segments are both longer
    // than minLength and turn by more than 45 degrees is replaced by two points minLength before
    // and after it. E.g. (0,0), (100,0), (100,100) with 10 becomes (0,0), (90,0), (100,10),
    // (100,100). Curves of two points or fewer come back unchanged.
    private Point[] fixCurveCornersForExtrusionRoute(Point[] curve, double minLength) {
        if (curve.length > 2) {
            Vector3d v1 = new Vector3d();
            Vector3d v2 = new Vector3d();

            ArrayList result = new ArrayList(curve.length);

            // start point is good as is
            result.add(curve[0]);

            // Only inner vertices are examined; the first and last points are always kept.
            for (int i = 1; i < curve.length - 1; ++i) {
                boolean addExtraPoints = false;
                v1.sub(curve[i], curve[i - 1]);
                v2.sub(curve[i + 1], curve[i]);

                double len1 = v1.length();
                double len2 = v2.length();
                if (len1 > minLength && len2 > minLength) {
                    v1.scale(1.0 / len1);
                    v2.scale(1.0 / len2);

                    // enable extra points on bends > 45 deg = PI / 4
                    double angle = Math.acos(v1.dot(v2));
                    // acos of the dot product of the unit directions is the turn angle, e.g. a
                    // right-angle corner gives PI/2, which exceeds PI/4.
                    addExtraPoints = Math.abs(angle) > Math.PI / 4.0;
                }
                if (addExtraPoints) {
                    Point p1 = new Point();
                    Point p2 = new Point();
                    p1.scaleAdd(-minLength, v1, curve[i]);
                    p2.scaleAdd(minLength, v2, curve[i]);
                    result.add(p1);
                    result.add(p2);
                } else {
                    result.add(curve[i]);
                }
            }
            result.add(curve[curve.length - 1]);
            curve = (Point[]) result.toArray(new Point[result.size()]);
        }
        return curve;
    }

    /**
     * Create a mapped geometry for a mapped item definition stored in item.
     * This differs from getRepresentationMap which can be shared among
     * several mapped items.
     * 
     */
    private GEntity getMappedRepresentation(com.renlerex.sae.redox.Entity parent, List<IFCREPRESENTATIONITEM> items, GEntity old) {

        // Converts every item, each of which must be a mapped item. Mapped items that point at a
        // GeometricSet are skipped unless all of them do. Children of an old MultiGeometry are
        // reused in order when there are several items; otherwise the same old geometry is offered
        // to each item. Duplicates are removed, one result is returned alone, several become a
        // union.
        GEntity result = null;
        ArrayList<GEntity> geometries = new ArrayList<>();
        boolean onlyGeometricSet = hasOnlyGeometricSet(items);

        if (items.size() > 1 && old instanceof MultiGeometry) {
            MultiGeometry multig = (MultiGeometry) old;
            Collection oldChildren = multig.getGeometries();
            Iterator oldChildIter = oldChildren.iterator();
            for (Object o : items) {
                IFCMAPPEDITEM item = (IFCMAPPEDITEM) o;
                if (!onlyGeometricSet && isGeometricSet(item)) {
                    continue;
                }

                GEntity oldChild = oldChildIter.hasNext() ? (GEntity) oldChildIter.next() : null;
                GEntity mappedItem = getMappedItem(parent, item, oldChild);
                if (mappedItem != null) {
                    geometries.add(mappedItem);
                }
            }
        } else {
            for (Object o : items) {
                IFCMAPPEDITEM item = (IFCMAPPEDITEM) o;
                if (!onlyGeometricSet && isGeometricSet(item)) {
                    continue;
                }

                GEntity mappedItem = getMappedItem(parent, item, old);
                if (mappedItem != null) {
                    geometries.add(mappedItem);
                }
            }
        }

        removeDuplicates(geometries);

        if (geometries.size() == 1) {
            result = geometries.get(0);
        } else if (geometries.size() > 1) {
            result = createLazyUnion(parent, geometries, old);
        }

        return result;
    }

    // True when the list is non-empty and every mapped item in it points at a GeometricSet; other
    // item kinds are ignored by the check.
    private boolean hasOnlyGeometricSet(List<IFCREPRESENTATIONITEM> items) {
        for (Object object : items) {
            IFCREPRESENTATIONITEM item = (IFCREPRESENTATIONITEM) object;
            if (item instanceof IFCMAPPEDITEM) {
                if (!isGeometricSet((IFCMAPPEDITEM) item)) {
                    return false;
                }
            }
        }
        return !items.isEmpty();
    }

    // Compares the mapped representation's type with GeometricSet with case, unlike getGeometry,
    // which ignores case.
    private boolean isGeometricSet(IFCMAPPEDITEM item) {
        IFCREPRESENTATIONMAP mappingSource = item.getMappingSource();
        if (mappingSource != null) {
            IFCREPRESENTATION mapped = mappingSource.getMappedRepresentation();
            return "GeometricSet".equals(convertLabelToString(mapped.getRepresentationType()));
        }
        return false;
    }

    // Removes geometries whose transformed geometry hash was already seen, keeping the first, e.g.
    // the same shape listed twice at the same place leaves one copy; lists of fewer than two are
    // left alone.
    private static void removeDuplicates(ArrayList<GEntity> geometries) {
        if (geometries != null && geometries.size() > 1) {
            HashSet<Long> hashCodes = new HashSet<>();
            Iterator<GEntity> iter = geometries.iterator();
            while (iter.hasNext()) {
                GEntity nextGeom = iter.next();
                Long hash = nextGeom.getTransformedGeometryHashValue();
                if (hashCodes.contains(hash)) {
                    iter.remove();
                } else {
                    hashCodes.add(hash);
                }
            }
        }
    }
    
    /**
     * Creates a new MultiGeometry from a array list of GEntities. If old is
     * a MultiGeometry, we modify that instead of creating a new one.
     */
    private GEntity createLazyUnion(Entity parent, ArrayList geometries, GEntity old) {
        // convert to MappedGeometry if the geometry cache already holds a matching geometry
        ListIterator iterator = geometries.listIterator();
        // Each geometry that the geometry cache already holds from earlier is replaced by a
        // MappedGeometry pointing at the cached one, keeping transformation and colour; the
        // replaced geometry is deleted.
        while (iterator.hasNext()) {
            GEntity geom = (GEntity) iterator.next();
            
            // have a look if similar geometry has been imported before
            GEntity mappedGEntity = Java3dPlugin.getInstance().getGeometryCache().getGEntity(geom);
            // The identity test keeps a geometry from being replaced by a mapping onto itself.
            if (mappedGEntity != null && mappedGEntity != geom) {
                TransformationMatrix matrix = geom.getTransformation();
                MaterialInfo importedMaterialInfo = geom.getImportedMaterialInfo();
                geom.delete();
                MappedGeometry mg = new MappedGeometry(parent, mappedGEntity);
                mg.setImportedMaterialInfo(importedMaterialInfo);
                mg.setTransformation(matrix);
                iterator.set(mg);
            }
        }
        MultiGeometry multi;
        if (old instanceof MultiGeometry) {
            multi = (MultiGeometry)old;
            multi.setGeometries(geometries);
        } else {
            multi = new MultiGeometry(geometries);
        }
        return multi;        
    }

    // Converts the representation a mapped item points at, adds the item's own colour when it has
    // one, then places the result: the final transformation is target times the representation's
    // own transformation times the mapping origin. Exceptions are logged with the item's line
    // reference and the result is returned as it stands.
    private GEntity getMappedItem(com.renlerex.sae.redox.Entity parent, IFCMAPPEDITEM mappedItem, GEntity result) {
        IFCREPRESENTATIONMAP repMap = mappedItem.getMappingSource();
        try {
            IFCREPRESENTATION representation = repMap.getMappedRepresentation();
            if (representation instanceof IFCSHAPEREPRESENTATION) {
                IFCSHAPEREPRESENTATION shaperepresentation = (IFCSHAPEREPRESENTATION) representation;
                // A reused result has its transformation reset before it is rebuilt, so the
                // mapping below starts from the representation's own placement.
                if (result != null) {
                    result.setTransformation(IDENT);
                }
                result = getRepresentationMap(parent, shaperepresentation, result);

                if (result != null) {
                    // The mapped item's own style, when it has one, replaces the colour taken from
                    // the representation.
                    MaterialInfo info = convertToMaterialInfo(mappedItem);
                    if (info != null) {
                        result.setImportedMaterialInfo(info);
                    }
                    IFCAXIS2PLACEMENT originCS = repMap.getMappingOrigin();

                    TransformationMatrix originTrans = getCoordinateSystem(originCS);
                    TransformationMatrix repMapTrans = result.getTransformation();
                    repMapTrans.mul(originTrans);

                    IFCCARTESIANTRANSFORMATIONOPERATOR target = mappedItem.getMappingTarget();
                    TransformationMatrix targetTrans = getCartesianTransformationOperator(target);
                    targetTrans.mul(repMapTrans);
                    result.setTransformation(targetTrans);
                }
            }
        } catch (Exception e) {
            LOG.error("Problem in importing the mappedItem on line " + mappedItem.getReference());
            e.printStackTrace();
        }
        return result;
    }

    // Reuses the geometry of an entity recorded for this representation in representationsMap as a
    // MappedGeometry and counts it; otherwise tries to build an Extrusion, then a
    // BoundaryRepresentation, then a BoundingBox, stopping at the first non-null result.
    private GEntity getRepresentationMap(com.renlerex.sae.redox.Entity parent, IFCSHAPEREPRESENTATION shapeRepresentation, GEntity old) throws Exception {
        GEntity result = null;
        // representationsMap holds an entity whose geometry was built from this representation, so
        // its geometry is shared instead of converted again.
        SEntity sEntity = geomUtils.representationsMap.get(shapeRepresentation);
        if (sEntity != null) {
            GEntity source = sEntity.getGeometry();
            if (source != null) {
                result = new MappedGeometry(parent, source);
                geomUtils.representationsMapped++;
            }
        }
        if (result == null) {
            Class[] preference = {Extrusion.class, BoundaryRepresentation.class, BoundingBox.class};
            for (int i = 0; i < preference.length && result == null; ++i) {
                result = getGeometry(shapeRepresentation, (SEntity) parent, preference[i], old);
            }
        }
        return result;
    }

  public GEntity getProductParametricShape(
      String id, Collection relatedIds) {
    GEntity geometry = null;
    try {
      if (stepModel.getIdToInstances().containsKey(id)) {
        IFCPRODUCT product = (IFCPRODUCT) stepModel.getIdToInstances().get(id);
        if (product != null) {
          for (Object relation : product.getIsTypedBy()) {
            if (relation instanceof IFCRELDEFINESBYTYPE) {
              IFCRELDEFINESBYTYPE defineByType = (IFCRELDEFINESBYTYPE) relation;
              Object relatingType = defineByType.getRelatingType();
              if (relatingType != null) {
                if (relatingType instanceof IFCDOORSTYLE) {
                  IFCDOORSTYLE doorStyle = (IFCDOORSTYLE) relatingType;
                  geometry = parametricUtils.getDoorParametricGeometry(((IFCDOOR) product), doorStyle);
                } else if (relatingType instanceof IFCWINDOWSTYLE) {
                  IFCWINDOWSTYLE doorStyle = (IFCWINDOWSTYLE) relatingType;
                  geometry = parametricUtils.getWindowParametricGeometry(((IFCWINDOW) product), doorStyle);
                }
              }
              if (geometry != null) {
                for (Object relatedObject : defineByType.getRelatedObjects()) {
                  if (relatedObject instanceof IFCDOOR) {
                    IFCDOOR door1 = ((IFCDOOR) product);
                    IFCDOOR door2 = (IFCDOOR) relatedObject;
                    if (Math.abs(
                        getPositiveLengthMeasure(door1.getOverallHeight(), 0.0) - getPositiveLengthMeasure(
                            door2.getOverallHeight(), 1.0)) < 0.001
                        && Math.abs(
                        getPositiveLengthMeasure(door1.getOverallWidth(), 0.0) - getPositiveLengthMeasure(
                            door2.getOverallWidth(), 1.0)) < 0.001) {
                      String relId = door2.getGlobalId().getStringValue();
                      if (id.compareTo(relId) != 0) {
                        relatedIds.add(relId);
                      }
                    }
                  } else if (relatedObject instanceof IFCWINDOW) {
                    IFCWINDOW window1 = ((IFCWINDOW) product);
                    IFCWINDOW window2 = (IFCWINDOW) relatedObject;
                    if (Math.abs(
                        getPositiveLengthMeasure(window1.getOverallHeight(), 0.0) - getPositiveLengthMeasure(
                            window2.getOverallHeight(), 1.0)) < 0.001
                        && Math.abs(
                        getPositiveLengthMeasure(window1.getOverallWidth(), 0.0) - getPositiveLengthMeasure(
                            window2.getOverallWidth(), 1.0)) < 0.001) {
                      String relId = window2.getGlobalId().getStringValue();
                      if (id.compareTo(relId) != 0) {
                        relatedIds.add(relId);
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return geometry;
  }

  Point[] getPointsFromCurve(IFCCURVE curve, boolean sense) {
    Point[] points = null;
    if (curve instanceof IFCPOLYLINE) {
      IFCPOLYLINE pLine = (IFCPOLYLINE) curve;
      List<IFCCARTESIANPOINT> vPoints = pLine.getPoints();
      points = new Point[vPoints.size()];
      for (int i = 0; i < points.length; i++) {
        IFCCARTESIANPOINT ifcPoint = vPoints.get(i);
        Point point = getCartesianPoint(ifcPoint);
        points[i] = point;
      }
      if (!sense) {
        GeomUtils.reverse(points);
      }
      return points;
    }
    if (curve instanceof IFCINDEXEDPOLYCURVE) {
      return getPointsFromIndexedPolyCurve(curve, sense, points);
    }
    if (curve instanceof IFCCOMPOSITECURVE) {
      IFCCOMPOSITECURVE cCurve = (IFCCOMPOSITECURVE) curve;
      ArrayList<Point> vPoints = new ArrayList<>();
      List<IFCCOMPOSITECURVESEGMENT> segments = cCurve.getSegments();
      Iterator iter = segments.iterator();
      while (iter.hasNext()) {
        IFCCOMPOSITECURVESEGMENT segment = (IFCCOMPOSITECURVESEGMENT) iter.next();
        IFCCURVE sCurve = segment.getParentCurve();
        Point[] pts = getPointsFromCurve(sCurve, segment.getSameSense().getBooleanValue());
        if (pts != null) {
          for (int i = 0; i < pts.length; i++) {
            vPoints.add(pts[i]);
          }
        }
      }
      Point[] rpts = vPoints.toArray(new Point[vPoints.size()]);
      return GeomUtils.filterPolyline(rpts, 0.01, false);
    }
    if (curve instanceof IFCTRIMMEDCURVE) {
      IFCTRIMMEDCURVE tCurve = (IFCTRIMMEDCURVE) curve;
      IFCCURVE basisCurve = tCurve.getBasisCurve();
      Point[] trimPoints = getTrimmedCurvePoints(tCurve);
      IFCTRIMMINGPREFERENCE preference = tCurve.getMasterRepresentation();
      if (trimPoints != null) {
        boolean agreement = tCurve.getSenseAgreement().getBooleanValue();
        if (!sense) {
          agreement = !agreement;
        }
        Vector3d center = new Vector3d();
        if (basisCurve instanceof IFCCONIC
            && preference.equals(IFCTRIMMINGPREFERENCE.CARTESIAN)) {
          IFCCONIC conic = (IFCCONIC) basisCurve;
          Transform3D trm = getCoordinateSystem(conic.getPosition());
          trm.get(center);
        }
        double x1 = trimPoints[0].getX(), y1 = trimPoints[0].getY(), z1 = trimPoints[0].getZ();
        double x2 = trimPoints[1].getX(), y2 = trimPoints[1].getY(), z2 = trimPoints[1].getZ();
        if (basisCurve instanceof IFCCIRCLE) {
          IFCCIRCLE circle = (IFCCIRCLE) basisCurve;
          double radius = convertPositiveLengthMeasure(circle.getRadius());
          if (Math.abs(x1 - x2) < 1e-05
              && Math.abs(y1 - y2) < 1e-05) {
            points = GeomUtils.getCirclePoints(center.x, center.y, radius);
          } else {
            points = GeomUtils.getCirclePoints(x2, y2, x1, y1, center.x, center.y, radius, false);
          }
          if (agreement) {
            GeomUtils.reverse(points);
          }
        } else if (basisCurve instanceof IFCELLIPSE) {
          IFCELLIPSE ellipse = (IFCELLIPSE) basisCurve;
          double semiRadius1 = convertPositiveLengthMeasure(ellipse.getSemiAxis1());
          double semiRadius2 = convertPositiveLengthMeasure(ellipse.getSemiAxis2());
          if (Math.abs(x1 - x2) < 0.001
              && Math.abs(y1 - y2) < 0.001) {
            points = GeomUtils.getEllipsePoints(center.x, center.y, semiRadius1, semiRadius2);
          } else {
            points = GeomUtils.getEllipsePoints(
                x2, y2, x1, y1, center.x, center.y, semiRadius1, semiRadius2, false);
          }
          if (agreement) {
            GeomUtils.reverse(points);
          }
        } else if (basisCurve instanceof IFCLINE) {
          points = new Point[]{new Point(x1, y1, z1), new Point(x2, y2, z2)};
        }
      }
      if (points != null && basisCurve instanceof IFCCONIC
          && preference.equals(IFCTRIMMINGPREFERENCE.PARAMETER)) {
        IFCCONIC conic = (IFCCONIC) basisCurve;
        TransformationMatrix trm = getCoordinateSystem(conic.getPosition());
        for (int i = 0; i < points.length; i++) {
          trm.transform(points[i]);
        }
      }
      return points;
    }
    if (curve instanceof IFCCIRCLE) {
      IFCCIRCLE circle = (IFCCIRCLE) curve;
      double radius = convertPositiveLengthMeasure(circle.getRadius());
      TransformationMatrix transform = getCoordinateSystem(circle.getPosition());
      Point center = transform.getLocation();
      points = GeomUtils.getCirclePoints(center.x, center.y, radius);
      return points;
    }
    if (curve instanceof IFCELLIPSE) {
      IFCELLIPSE ellipse = (IFCELLIPSE) curve;
      double radius1 = convertPositiveLengthMeasure(ellipse.getSemiAxis1());
      double radius2 = convertPositiveLengthMeasure(ellipse.getSemiAxis2());
      TransformationMatrix transform = getCoordinateSystem(ellipse.getPosition());
      Point center = transform.getLocation();
      points = GeomUtils.getEllipsePoints(center.x, center.y, radius1, radius2);
      return points;
    }
    if (curve instanceof IFCLINE) {
      IFCLINE line = (IFCLINE) curve;
      IFCCARTESIANPOINT cpoint = line.getPnt();
      IFCVECTOR direction = line.getDir();
      double magnitude = convertLengthMeasure(direction.getMagnitude());
      if (magnitude == 0.0) {
        magnitude = 1.0;
      }
      Point p1 = getCartesianPoint(cpoint);
      Point dir = getDirection(direction.getOrientation());
      dir.scale(magnitude);
      Point p2 = new Point();
      p2.add(p1, dir);
      points = sense ? new Point[]{p1, p2} : new Point[]{p2, p1};
      return points;
    }
    return null;
  }

  private Point[] getPointsFromIndexedPolyCurve(IFCCURVE curve, boolean sense, Point[] points) {
    IFCINDEXEDPOLYCURVE indexedPLine = (IFCINDEXEDPOLYCURVE) curve;
    IFCCARTESIANPOINTLIST3D vPoints = (IFCCARTESIANPOINTLIST3D) indexedPLine.getPoints();
    List<List<IFCLENGTHMEASURE>> coordList = vPoints.getCoordList();
    Point[] cartPoints = new Point[coordList.size()];
    for (int i = 0; i < coordList.size(); i++) {
      List<IFCLENGTHMEASURE> ifcPoint = coordList.get(i);
      Point point = getCartesianPoint(ifcPoint);
      cartPoints[i] = point;
    }
    List<IFCSEGMENTINDEXSELECT> segments = indexedPLine.getSegments();
    List<Point> result = new ArrayList<>();
    for (Iterator<IFCSEGMENTINDEXSELECT> iter = segments.iterator(); iter.hasNext(); ) {
      IFCSEGMENTINDEXSELECT segment = iter.next();
      if (segment instanceof IFCLINEINDEX) {
        IFCLINEINDEX lineIndex = (IFCLINEINDEX) segment;
        for (Iterator<?> lineIter = lineIndex.iterator(); lineIter.hasNext(); ) {
          int index = ((INTEGER) lineIter.next()).getValue();
          if (index > 0 && index <= cartPoints.length) {
            result.add(cartPoints[index - 1]);
          }
        }
      } else if (segment instanceof IFCARCINDEX) {
        IFCARCINDEX arcIndex = (IFCARCINDEX) segment;
        if (arcIndex.size() == 3) {
          Point p1 = cartPoints[((INTEGER) arcIndex.get(0)).getValue() - 1];
          Point p2 = cartPoints[((INTEGER) arcIndex.get(1)).getValue() - 1];
          Point p3 = cartPoints[((INTEGER) arcIndex.get(2)).getValue() - 1];
          Point center = new Point();
          if (GeomUtils2D.circleCenter(p1, p2, p3, center)) {
            double radius = GeomUtils2D.length(center, p1);
            if (radius > 0) {
              Point[] circlePoints = GeomUtils.getCirclePoints(p1.getX(), p1.getY(), p3.getX(), p3.getY(),
                  center.getX(), center.getY(), radius, true);
              GeomUtils.liftPoints(circlePoints, p1.getZ());
              result.addAll(Arrays.asList(circlePoints));
            }
          } else { // the points are on the same line
            result.add(p1);
            result.add(p2);
            result.add(p3);
          }
        } else {
          for (Iterator<?> arcIter = arcIndex.iterator(); arcIter.hasNext(); ) {
            int index = ((INTEGER) arcIter.next()).getValue();
            if (index > 0 && index <= cartPoints.length) {
              result.add(cartPoints[index - 1]);
            }
          }
        }
      }
    }
    points = result.toArray(new Point[result.size()]);
    if (!sense) {
      GeomUtils.reverse(points);
    }
    return points;
  }

  public Point[] getTrimmedCurvePoints(IFCTRIMMEDCURVE trimmedCurve) {
    Point point1 = null;
    Point point2 = null;
    Double t1 = null;
    Double t2 = null;
    List<IFCTRIMMINGSELECT> trim1 = trimmedCurve.getTrim1();
    List<IFCTRIMMINGSELECT> trim2 = trimmedCurve.getTrim2();
    if (trim1.isEmpty() || trim2.isEmpty()) {
      return null;
    }
    IFCTRIMMINGPREFERENCE preference = trimmedCurve.getMasterRepresentation();
    boolean isPointsPreferred = preference.equals(IFCTRIMMINGPREFERENCE.CARTESIAN);

    for (Iterator iter = trim1.iterator(); iter.hasNext(); ) {
      Object trim = iter.next();
      if (trim instanceof IFCPARAMETERVALUE) {
        t1 = new Double(((IFCPARAMETERVALUE) trim).getValue());
      } else if (trim instanceof IFCCARTESIANPOINT) {
        point1 = getCartesianPoint((IFCCARTESIANPOINT) trim);
      }
    }
    for (Iterator iter1 = trim2.iterator(); iter1.hasNext(); ) {
      Object trim = iter1.next();
      if (trim instanceof IFCPARAMETERVALUE) {
        t2 = new Double(((IFCPARAMETERVALUE) trim).getValue());
      } else if (trim instanceof IFCCARTESIANPOINT) {
        point2 = getCartesianPoint((IFCCARTESIANPOINT) trim);
      }
    }
    if (isPointsPreferred) {
      if (point1 != null) {
        t1 = null;
      }
      if (point2 != null) {
        t2 = null;
      }
    }
    if (t1 != null || t2 != null) {
      IFCCURVE basisCurve = trimmedCurve.getBasisCurve();
      if (basisCurve instanceof IFCLINE) {
        IFCLINE line = (IFCLINE) basisCurve;
        IFCCARTESIANPOINT ifcPoint = line.getPnt();
        IFCVECTOR ifcDir = line.getDir();
        if (ifcPoint != null && ifcDir != null) {
          double magnitude = convertLengthMeasure(ifcDir.getMagnitude());
          Point point = getCartesianPoint(ifcPoint);
          Point dir = getDirection(ifcDir.getOrientation());
          if (t1 != null) {
            point1 = new Point();
            point1.scaleAdd(t1 * magnitude, dir, point);
          }
          if (t2 != null) {
            point2 = new Point();
            point2.scaleAdd(t2 * magnitude, dir, point);
          }
        }
      } else if (basisCurve instanceof IFCCIRCLE) {
        IFCCIRCLE ifcCircle = (IFCCIRCLE) basisCurve;
        double r = convertPositiveLengthMeasure(ifcCircle.getRadius());
        if (t1 != null) {
          double angle = planeAngleUnitConverter.getInternalValue(t1);
          double x1 = r * Math.cos(angle);
          double y1 = r * Math.sin(angle);
          point1 = new Point(x1, y1, 0);
        }
        if (t2 != null) {
          double angle = planeAngleUnitConverter.getInternalValue(t2);
          double x2 = r * Math.cos(angle);
          double y2 = r * Math.sin(angle);
          point2 = new Point(x2, y2, 0);
        }
      } else if (basisCurve instanceof IFCELLIPSE) {
        IFCELLIPSE ifcEllipse = (IFCELLIPSE) basisCurve;
        double r1 = convertPositiveLengthMeasure(ifcEllipse.getSemiAxis1());
        double r2 = convertPositiveLengthMeasure(ifcEllipse.getSemiAxis2());
        if (t1 != null) {
          double angle = planeAngleUnitConverter.getInternalValue(t1);
          double x1 = r1 * Math.cos(angle);
          double y1 = r2 * Math.sin(angle);
          point1 = new Point(x1, y1, 0);
        }
        if (t2 != null) {
          double angle = planeAngleUnitConverter.getInternalValue(t2);
          double x2 = r1 * Math.cos(angle);
          double y2 = r2 * Math.sin(angle);
          point2 = new Point(x2, y2, 0);
        }
      }
    }

    Point[] points = null;
    if (point1 != null && point2 != null) {
      boolean sense = trimmedCurve.getSenseAgreement().getBooleanValue();
      if (sense) {
        points = new Point[]{point1, point2};
      } else {
        points = new Point[]{point2, point1};
      }
    }
    return points;
  }

  private Extrusion getExtrudedAreaSolid(
      Extrusion extrusion, IFCEXTRUDEDAREASOLID item) throws Exception {
    if (extrusion == null) {
      extrusion = new Extrusion();
    }
    IFCPROFILEDEF profile = item.getSweptArea();
    IFCDIRECTION direction = item.getExtrudedDirection();
    List<IFCREAL> v = direction.getDirectionRatios();
    double x = v.get(0).getValue();
    double y = v.get(1).getValue();
    double z = 0.0;
    if (v.size() > 2) {
      z = v.get(2).getValue();
    }

    Vector3d direct = new Vector3d(x, y, z);
    Vector3d up = new Vector3d(0, 0, 1);
    double angle = up.angle(direct);

    // the profile gets a rotation only when the extrusion is not along the z axis
    TransformationMatrix profilePre = null;
    if (angle > 1e-05) {
      Vector3d axis = new Vector3d();
      axis.cross(up, direct);
      axis.normalize();
      if (!Double.isNaN(axis.x)) {
        AxisAngle4d aa = new AxisAngle4d(axis, -angle);
        profilePre = new TransformationMatrix();
        profilePre.set(aa);
      }
    }
    geomUtils.setProfile(extrusion, profilePre, profile);
    geomUtils.setTransformationFromPosition(item, extrusion);

    double depth = convertLengthMeasure(item.getDepth());

    if (depth != 0.0) {
      direct.scale(depth);
    }
    Point[] sweepdir = {new Point(), new Point(direct)};
    extrusion.route.setValue(sweepdir, true);
    return extrusion;
  }

    private Extrusion getExtrudedDiskSolid(Extrusion extrusion, IFCSWEPTDISKSOLID item)
        throws Exception
    {
        if (extrusion == null) {
            extrusion = new Extrusion(null);
        }

        MaterialInfo info = convertToMaterialInfo(item);
        extrusion.setImportedMaterialInfo(info);
        if (extrusion == null) {
            extrusion = new Extrusion();
        }
        IFCLENGTHMEASURE ifcRadius = item.getRadius();
        double radius = convertLengthMeasure(ifcRadius);

        //check for optional value inner radius
        double innerRadius = -1.0d;
        IFCPOSITIVELENGTHMEASURE ifcInnerRadius = item.getInnerRadius();
        if (ifcInnerRadius != null) {
            innerRadius = convertLengthMeasure(ifcInnerRadius);
        }

        ParametricProfile profile = (innerRadius > 0.0d) ?
            ProfileFactory.createCircleHollowProfile(null,
                IDENT,
                new Double(radius),
                new Double(radius - innerRadius)) :
            ProfileFactory.createCircleProfile(null, IDENT, new Double(radius));

        extrusion.profile.setValue(profile);

        IFCCURVE directrix = item.getDirectrix();

        Point[] pointsFromCurve = getPointsFromCurve(directrix, true);
        extrusion.route.setValue(pointsFromCurve, true);
        return extrusion;
    }

    private Extrusion getSurfaceCurveSweptAreaSolid(Extrusion extrusion,
                                                    IFCSURFACECURVESWEPTAREASOLID item)
        throws Exception
    {
        if (extrusion == null) {
            extrusion = new Extrusion();
        }
        IFCPROFILEDEF profile = item.getSweptArea();
        IFCCURVE directrix = item.getDirectrix();
        Point[] route = getPointsFromCurve(directrix, true);

        IFCSURFACE referenceSurface = item.getReferenceSurface();
        TransformationMatrix surfaceTransform = null;
        if (referenceSurface instanceof IFCELEMENTARYSURFACE) {
            IFCELEMENTARYSURFACE plane = (IFCELEMENTARYSURFACE)referenceSurface;
            if (plane != null) {
                surfaceTransform = getCoordinateSystem(plane.getPosition());
                surfaceTransform.setLocation(0.0, 0.0, 0.0);
            }
        }
        geomUtils.setTransformationFromPosition(item, extrusion);
        geomUtils.setProfile(extrusion, surfaceTransform, profile);
        extrusion.route.setValue(route, true);
        return extrusion;
    }

    private Extrusion getExtrusion(Extrusion extrusion, IFCSWEPTAREASOLID item)
        throws Exception
    {
        if (extrusion == null) {
            extrusion = new Extrusion(null);
        }

        MaterialInfo info = convertToMaterialInfo(item);
        extrusion.setImportedMaterialInfo(info);

        if (item instanceof IFCEXTRUDEDAREASOLID) {
            return getExtrudedAreaSolid(extrusion, (IFCEXTRUDEDAREASOLID)item);
        }

        if (item instanceof IFCREVOLVEDAREASOLID) {
            return geomUtils.getRevolvedAreaSolid(extrusion, (IFCREVOLVEDAREASOLID)item);
        }

        if (item instanceof IFCSURFACECURVESWEPTAREASOLID) {
            return getSurfaceCurveSweptAreaSolid(extrusion, (IFCSURFACECURVESWEPTAREASOLID)item);
        }

        return extrusion;
    }

    private void optimizeCSGSolid(CSGSolid rootSolid)
    {
        ISolid child1;
        ISolid child2;
        CSGSolid solid = rootSolid;
        ArrayList voids = new ArrayList();

        while (true) {
            if (solid.getOperation() != CsgOperationEnum.DIFFERENCE) {
                return;
            }

            child1 = solid.getChild1();
            child2 = solid.getChild2();

            if (child2 instanceof CSGSolid) {
                return;
            }

            if (child1 instanceof CSGSolid) {
                solid = (CSGSolid)child1;
                voids.add(child2);
            } else {
                voids.add(child2);
                break;
            }
        }

        //Create a binary CSG tree with voids (which are difference operations) as the smaller child
        if (voids.size() > 30) {
            rootSolid.setChild1(child1);
            rootSolid.setChild2(new MultiGeometry(voids));
            rootSolid.resetGeometryHashValue();
        }
    }

    private CSGSolid getBooleanGeometry(CSGSolid geometry,
                                        IFCBOOLEANRESULT ifcBooleanResult) throws Exception
    {
        if (geometry == null) {
            geometry = new CSGSolid();
        }

        if (ifcBooleanResult != null) {
            IFCBOOLEANOPERAND param1 = ifcBooleanResult.getFirstOperand();
            IFCBOOLEANOPERAND param2 = ifcBooleanResult.getSecondOperand();

            // Infinite looping
            if (param1 == ifcBooleanResult || param2 == ifcBooleanResult) {
                LOG.error("Infite loop in IFCBOOLEANRESULT on line number " +
                          ifcBooleanResult.getReference());
                return geometry;
            }

            ISolid firstOperand = geometry.getFirstSolid();
            //Ifc parameters as first operands
            if (param1 instanceof IFCBOOLEANRESULT) {
                firstOperand = getBooleanGeometry(firstOperand instanceof CSGSolid ?
                                                      (CSGSolid) firstOperand : null,
                                                  (IFCBOOLEANRESULT) param1);
            } else if (param1 instanceof IFCBLOCK) {
                firstOperand = geomUtils.getBlockGeometry(firstOperand instanceof GEntity ?
                                                        (GEntity) firstOperand : null,
                                                    (IFCBLOCK) param1);
            } else if (param1 instanceof IFCEXTRUDEDAREASOLID) {
                firstOperand = getExtrudedAreaSolid(firstOperand instanceof Extrusion ?
                                                        (Extrusion) firstOperand : null,
                                                    (IFCEXTRUDEDAREASOLID) param1);
            } else if (param1 instanceof IFCREVOLVEDAREASOLID) {
                firstOperand = geomUtils.getRevolvedAreaSolid(firstOperand instanceof Extrusion ?
                                                                (Extrusion) firstOperand : null,
                                                            (IFCREVOLVEDAREASOLID) param1);
            } else if (param1 instanceof IFCHALFSPACESOLID) {
                firstOperand =
                    geomUtils.getHalfSpace(firstOperand instanceof Halfspace ? (Halfspace) firstOperand : null,
                                                     (IFCHALFSPACESOLID) param1);
            } else if (param1 instanceof IFCSHELLBASEDSURFACEMODEL ||
                       param1 instanceof IFCFACETEDBREP ||
                       param1 instanceof IFCFACEBASEDSURFACEMODEL) {
                Vector tmp = new Vector(1);
                tmp.add(param1);
                firstOperand = geomUtils.getSurfaceModelRep(tmp,
                                                    firstOperand instanceof BoundaryRepresentation ?
                                                        (BoundaryRepresentation) firstOperand :
                                                        new BoundaryRepresentation());
            } else if (param1 instanceof IFCSWEPTDISKSOLID) {
                firstOperand = getExtrudedDiskSolid(firstOperand instanceof Extrusion ?
                                                        (Extrusion) firstOperand : null,
                                                    (IFCSWEPTDISKSOLID) param1);
            }
            ISolid secondOperand = geometry.getSecondSolid();
            //Ifc parameters as second operands


            if (param2 instanceof IFCBOOLEANRESULT) {
                secondOperand = getBooleanGeometry(secondOperand instanceof CSGSolid ?
                                                       (CSGSolid) secondOperand : null,
                                                   (IFCBOOLEANRESULT) param2);
            } else if (param2 instanceof IFCBLOCK) {
                secondOperand = geomUtils.getBlockGeometry(secondOperand instanceof GEntity ?
                                                         (GEntity) secondOperand : null,
                                                     (IFCBLOCK) param2);
            } else if (param2 instanceof IFCEXTRUDEDAREASOLID) {
                secondOperand = getExtrudedAreaSolid(secondOperand instanceof Extrusion ?
                                                         (Extrusion) secondOperand : null,
                                                     (IFCEXTRUDEDAREASOLID) param2);
            } else if (param2 instanceof IFCREVOLVEDAREASOLID) {
                secondOperand = geomUtils.getRevolvedAreaSolid(secondOperand instanceof Extrusion ?
                                                                 (Extrusion) secondOperand : null,
                                                             (IFCREVOLVEDAREASOLID) param2);
            } else if (param2 instanceof IFCHALFSPACESOLID) {
                secondOperand =
                    geomUtils.getHalfSpace(secondOperand instanceof Halfspace ? (Halfspace) secondOperand : null,
                                                     (IFCHALFSPACESOLID) param2);
            } else if (param2 instanceof IFCSHELLBASEDSURFACEMODEL ||
                       param2 instanceof IFCFACETEDBREP ||
                       param2 instanceof IFCFACEBASEDSURFACEMODEL) {
                java.util.Vector tmp = new java.util.Vector(1);
                tmp.add(param2);
                secondOperand = geomUtils.getSurfaceModelRep(tmp,
                                                    secondOperand instanceof BoundaryRepresentation ?
                                                        (BoundaryRepresentation) secondOperand :
                                                        new BoundaryRepresentation());

            } else if (param2 instanceof IFCSWEPTDISKSOLID) {
                secondOperand = getExtrudedDiskSolid(secondOperand instanceof Extrusion ?
                                                         (Extrusion) secondOperand : null,
                                                     (IFCSWEPTDISKSOLID) param2);
            }
            IFCBOOLEANOPERATOR operator = ifcBooleanResult.getOperator();

            if (operator == IFCBOOLEANOPERATOR.INTERSECTION) {
                geometry.setOperation(CsgOperationEnum.INTERSECTION);
            } else if (operator == IFCBOOLEANOPERATOR.UNION) {
                geometry.setOperation(CsgOperationEnum.UNION);
            } else {
                geometry.setOperation(CsgOperationEnum.DIFFERENCE);
            }

            geometry.setChild1(firstOperand);

            TransformationMatrix trm = null;
            if (firstOperand instanceof CSGSolid) {
                CSGSolid sol = (CSGSolid) firstOperand;
                while ((sol.getChild1() instanceof CSGSolid)) {
                    sol = ((CSGSolid) sol.getChild1());
                }
                trm = ((GEntity) sol.getChild1()).getTransformation();
            } else {
                trm = ((GEntity) firstOperand).getGlobalTransformation();
            }

            TransformationMatrix invert = new TransformationMatrix(trm);
            invert.invert();
            TransformationMatrix child2Trm =
                ((GEntity) secondOperand).getTransformation();
            if (secondOperand instanceof Halfspace) {
                child2Trm.set(invert);
            } else {
                child2Trm.mul(invert, child2Trm);
            }
            geometry.setChild2Transformation(child2Trm);

            geometry.setChild2(secondOperand);

            geometry.setTransformation(trm);
            MaterialInfo info = convertToMaterialInfo(ifcBooleanResult);
            if (info == null && param1 instanceof IFCREPRESENTATIONITEM) {
                info = convertToMaterialInfo((IFCREPRESENTATIONITEM) param1); //get material info
            }
            if (info == null && param2 instanceof IFCREPRESENTATIONITEM) {
                info = convertToMaterialInfo((IFCREPRESENTATIONITEM) param2); //get material info
            }
            geometry.setImportedMaterialInfo(info);
            return geometry;
        }
        return null;
    }

    public BoundingBox getBoundingBox(IFCBOUNDINGBOX oBoundingBox, GEntity result)
    {
        IFCCARTESIANPOINT oCaterianPoint = oBoundingBox.getCorner();
        Point oCorner = getCartesianPoint(oCaterianPoint);
        IFCPOSITIVELENGTHMEASURE oPositiveLengthMeasure = oBoundingBox.getXDim();

        IFCLENGTHMEASURE oLengthMeasure = (IFCLENGTHMEASURE)oPositiveLengthMeasure;
        double x = convertLengthMeasure(oLengthMeasure);

        oPositiveLengthMeasure = oBoundingBox.getYDim();
        oLengthMeasure = (IFCLENGTHMEASURE)oPositiveLengthMeasure;
        double y = convertLengthMeasure(oLengthMeasure);

        oPositiveLengthMeasure = oBoundingBox.getZDim();
        oLengthMeasure = (IFCLENGTHMEASURE)oPositiveLengthMeasure;
        double z = convertLengthMeasure(oLengthMeasure);

        BoundingBox oBox = result instanceof BoundingBox ? (BoundingBox) result : new BoundingBox(null);
        MaterialInfo info = convertToMaterialInfo(oBoundingBox);
        oBox.setImportedMaterialInfo(info);
        oCorner.x += (x / 2.0);
        oCorner.y += (y / 2.0);

        oBox.setLocation(oCorner);

        oBox.x.setValue(x, true);
        oBox.y.setValue(y, true);
        oBox.z.setValue(z, true);
        return oBox;
    }

    public CoordinateSystem getRefForLocalPlacement(IFCLOCALPLACEMENT oLocalPlacement)
    {
        IFCOBJECTPLACEMENT placementRelTo = oLocalPlacement.getPlacementRelTo();
        CoordinateSystem placementRelToCS = null;
        if (placementRelTo != null) {
            if (placementRelTo instanceof IFCLOCALPLACEMENT) {
                placementRelToCS = getLocalPlacement((IFCLOCALPLACEMENT)placementRelTo, null);
            } else if (placementRelTo instanceof IFCGRIDPLACEMENT) {
                placementRelToCS = getRefForGridPlacement((IFCGRIDPLACEMENT)placementRelTo);
            }
        }
        return placementRelToCS;
    }

    @Override
    public void importIfcCoordinateSystem(String sId, SEntity entity)
    {
        if (stepModel.getIdToInstances().containsKey(sId)) {
            Object instance = stepModel.getIdToInstances().get(sId);
            CoordinateSystem cs = null;
            if (instance instanceof IFCPRODUCT) {
                IFCOBJECTPLACEMENT objectPlacement = ((IFCPRODUCT)instance).getObjectPlacement();

                if (objectPlacement instanceof IFCLOCALPLACEMENT) {
                    //is of type IfcLOCALPLACEMENT
                    cs = getLocalPlacement((IFCLOCALPLACEMENT)objectPlacement, entity);
                }
            }
            if (cs == null) {
                entity.setCoordinateSystem(new TransformationMatrix());
                getModel().add(entity.getCoordinateSystem());
            }

            if (cs != null) {
                entity.setCoordinateSystem(cs);
            }
        }
    }

    private HashMap placementToCoordinateSystem = new HashMap(1001);

    public CoordinateSystem getLocalPlacement(IFCLOCALPLACEMENT oLocalPlacement, SEntity entity)
    {
        CoordinateSystem placement =
            (CoordinateSystem)placementToCoordinateSystem.get(oLocalPlacement);
        if (placement != null) {
            return placement;
        }

        IFCAXIS2PLACEMENT oAxis2Placement = oLocalPlacement.getRelativePlacement();
        IFCPLACEMENT oPlacement = (IFCPLACEMENT)oAxis2Placement;
        TransformationMatrix tRelativePlacementMatrix = null;

        if (oPlacement instanceof IFCAXIS2PLACEMENT3D) {
            tRelativePlacementMatrix = getCoordinateSystem((IFCAXIS2PLACEMENT3D)oPlacement);
        } else {
            tRelativePlacementMatrix = getCoordinateSystem((IFCAXIS2PLACEMENT2D)oPlacement);
        }

        placement = entity != null ? entity.getCoordinateSystem() : null;
        if (placement == null) {
            placement = new CoordinateSystem(null);
        }

        placement.setTransformation(tRelativePlacementMatrix);
        getModel().add(placement);

        if (entity != null) {
            entity.setCoordinateSystem(placement);
        }
        placementToCoordinateSystem.put(oLocalPlacement, placement);
        return placement;
    }

    public TransformationMatrix getCoordinateSystem(IFCAXIS2PLACEMENT2D oAxis2Placement2D)
    {
        if (oAxis2Placement2D != null) {
            IFCCARTESIANPOINT oLocation = oAxis2Placement2D.getLocation();
            Point oOrigin = getCartesianPoint(oLocation);

            oOrigin.clamp(-1.0E+12, 1.0E+12);

            IFCDIRECTION oXAxis = oAxis2Placement2D.getRefDirection();
            double[] dXDir = new double[3];

            if (oXAxis != null) {

                List<IFCREAL> vDirections = oXAxis.getDirectionRatios();
                REAL xX = vDirections.get(0);
                REAL xY = vDirections.get(1);
                REAL xZ = null;
                if (vDirections.size() > 2) {
                    xZ = vDirections.get(2);
                }
                dXDir[0] = xX.getValue();
                dXDir[1] = xY.getValue();
                if (vDirections.size() > 2) {
                    dXDir[2] = xZ.getValue();
                } else {
                    dXDir[2] = 0.0;
                }
            } else {
                dXDir[0] = 1.0D;
                dXDir[1] = 0.0D;
                dXDir[2] = 0.0D;

            }

            RotationMatrix rMatrix = new RotationMatrix(dXDir);
            TransformationMatrix tMatrix = new TransformationMatrix(rMatrix, oOrigin, 1.0D);
            return tMatrix;
        }
        return null;
    }

    public TransformationMatrix getCoordinateSystem(IFCAXIS2PLACEMENT oAxis2Placement)
    {
        Object value = oAxis2Placement;

        if ((value instanceof IFCAXIS2PLACEMENT2D)) {
            return getCoordinateSystem((IFCAXIS2PLACEMENT2D)value);
        }

        if ((value instanceof IFCAXIS2PLACEMENT3D)) {
            return getCoordinateSystem((IFCAXIS2PLACEMENT3D)value);
        }
        return null;
    }

		/**
		 * Converts an axis2placement3d coordinate system representation creating a
		 * transformation matrix.
		 */
		public TransformationMatrix getCoordinateSystem(final IFCAXIS2PLACEMENT3D oAxis2Placement3D)
		{
			// x-direction represents the rotation around
			// the local z-axis <0,0,1>
			final IFCDIRECTION oXAxis = oAxis2Placement3D.getRefDirection();
			final Vector3d xAxis = new Vector3d();
			if(oXAxis != null)
			{
				final List<IFCREAL> vXDirections = oXAxis.getDirectionRatios();
				final REAL xX = vXDirections.get(0);
				final REAL xY = vXDirections.get(1);
				final REAL xZ = (vXDirections.size() > 2) ? vXDirections.get(2) : null;

				xAxis.x = xX.getValue();
				xAxis.y = xY.getValue();
				xAxis.z = xZ != null ? xZ.getValue() : 0;
			}
			if(xAxis.x == 0 && xAxis.y == 0 && xAxis.z == 0)
				xAxis.x = 1;

			// z-direction represents the up vector of the coordinate system
			final IFCDIRECTION oZAxis = oAxis2Placement3D.getAxis();
			final Vector3d zAxis = new Vector3d();
			final List<IFCREAL> vZDirections = (oZAxis != null) ? oZAxis.getDirectionRatios() : null;
			if(vZDirections != null && !vZDirections.isEmpty())
			{
				final REAL zX = vZDirections.get(0);
				final REAL zY = vZDirections.get(1);
				final REAL zZ = (vZDirections.size() > 2) ? vZDirections.get(2) : null;

				zAxis.x = zX.getValue();
				zAxis.y = zY.getValue();
				zAxis.z = zZ != null ? zZ.getValue() : 1;
			}
			if(zAxis.x == 0 && zAxis.y == 0 && zAxis.z == 0)
			{
				// The z-axis is missing. If the x-axis is pointing exactly upwards, then
				// create
				// up>x, otherwise let's create up>z.
				if(xAxis.x == 0 && xAxis.y == 0 && xAxis.z == 1)
					zAxis.x = 1;
				else
					zAxis.z = 1;
			}
			double absDot = Math.abs(xAxis.dot(zAxis));
			if(absDot > 0.005)
			{
				if(absDot > 0.999)
				{
					// The helper y-axis can be parallel to the z-axis. Check that.
					final Vector3d yAxis = new Vector3d(0, 1, 0);
					if(Math.abs(yAxis.dot(zAxis)) > 0.999)
						yAxis.set(1, 0, 0);
					xAxis.cross(yAxis, zAxis);
				}
				else
				{
					final Vector3d yAxis = new Vector3d();
					yAxis.cross(zAxis, xAxis);
					xAxis.cross(yAxis, zAxis);
				}
			}

			final RotationMatrix rMatrix = new RotationMatrix(xAxis, zAxis);

			final IFCCARTESIANPOINT oLocation = oAxis2Placement3D.getLocation();
			final Point oOrigin = getCartesianPoint(oLocation);
			oOrigin.clamp(-1e12, 1e12);

			return new TransformationMatrix(rMatrix, oOrigin, 1.0);
		}

	/**
	 * Converts a cartesian transformation operator creating a
	 * transformation matrix.
	 */
	TransformationMatrix getCartesianTransformationOperator(final IFCCARTESIANTRANSFORMATIONOPERATOR oTransOperator)
	{
	    // Location of origin
        	final IFCCARTESIANPOINT oLocation = oTransOperator.getLocalOrigin();
        	final Point oOrigin = getCartesianPoint(oLocation);
        	oOrigin.clamp(-1e12, 1e12);

        	double[] dXDir = {1, 0, 0};
        	double[] dYDir = {0, 1, 0};
        	double[] dZDir = {0, 0, 1};

        	double scaleX = 1.0, scaleY = 1.0, scaleZ = 1.0;

	    // x-direction
    	    final IFCDIRECTION oXAxis = oTransOperator.getAxis1();
        	if(oXAxis != null)
        	{
            	   final List<IFCREAL> vXDirections = oXAxis.getDirectionRatios();
            	   final REAL xX = vXDirections.get(0);
            	   final REAL xY = vXDirections.get(1);
            	   REAL xZ = null;
            	   if(vXDirections.size() > 2)
               	   xZ = vXDirections.get(2);

            	   dXDir[0] = xX.getValue();
            	   dXDir[1] = xY.getValue();
            	   if(vXDirections.size() > 2)
            	       dXDir[2] = xZ.getValue();
            	   else
            		   dXDir[2] = 0;
            	}

	   // y-direction
    	  final IFCDIRECTION oYAxis = oTransOperator.getAxis2();
    	  if(oYAxis != null)
    	  {
    		  final List<IFCREAL> vYDirections = oYAxis.getDirectionRatios();
    		  final REAL yX = vYDirections.get(0);
    		  final REAL yY = vYDirections.get(1);
    		  REAL yZ = null;
    		  
    		  if(vYDirections.size() > 2)
        		  yZ = vYDirections.get(2);

    		  dYDir[0] = yX.getValue();
    		  dYDir[1] = yY.getValue();
    		  if(vYDirections.size() > 2)
    	       	  dYDir[2] = yZ.getValue();
    		  else 
    			  dYDir[2] = 0;
    	   }

    	  final REAL scale = oTransOperator.getScale();
    	  if(scale != null)
    	  {
    		  scaleX = scale.getValue();
    	     	  scaleY = scaleX;
    	          scaleZ = scaleX;
    	  }

    	  if(oTransOperator instanceof IFCCARTESIANTRANSFORMATIONOPERATOR2DNONUNIFORM)
    	  {
    		  IFCCARTESIANTRANSFORMATIONOPERATOR2DNONUNIFORM nonUniformOperator2d = (IFCCARTESIANTRANSFORMATIONOPERATOR2DNONUNIFORM) oTransOperator;
        	  REAL scale2 = nonUniformOperator2d.getScale2();
        	  if(scale2 != null)
        		  scaleY = scale2.getValue();
    	  }

    	  if(oTransOperator instanceof IFCCARTESIANTRANSFORMATIONOPERATOR3D)
    	  {
    		  IFCCARTESIANTRANSFORMATIONOPERATOR3D oTransOperator3D = (IFCCARTESIANTRANSFORMATIONOPERATOR3D) oTransOperator;

	          // z-direction
        	   IFCDIRECTION oZAxis = oTransOperator3D.getAxis3();
        	   if(oZAxis != null)
        	   {
        		   final List<IFCREAL> vZDirections = oZAxis.getDirectionRatios();
        		   final REAL zX = vZDirections.get(0);
        		   final REAL zY = vZDirections.get(1);
        		   REAL zZ = null;

        		   if(vZDirections.size() > 2)
            	           zZ = vZDirections.get(2);

        		   dZDir[0] = zX.getValue();
        		   dZDir[1] = zY.getValue();
        		   if(vZDirections.size() > 2)
        			   dZDir[2] = zZ.getValue();
        		   else
        			   dZDir[2] = 1;
        	   }
        }

    		if(oTransOperator instanceof IFCCARTESIANTRANSFORMATIONOPERATOR3DNONUNIFORM)
    		{
    			IFCCARTESIANTRANSFORMATIONOPERATOR3DNONUNIFORM oTransOperator3DNonUnif = (IFCCARTESIANTRANSFORMATIONOPERATOR3DNONUNIFORM) oTransOperator;

    			REAL scale2, scale3;
    			scale2 = oTransOperator3DNonUnif.getScale2();
    			if(scale2 != null)
    				scaleY = scale2.getValue();

    			scale3 = oTransOperator3DNonUnif.getScale3();
    			if(scale3 != null)
    				scaleZ = scale3.getValue();
    		}

    		if(oTransOperator instanceof IFCCARTESIANTRANSFORMATIONOPERATOR2DNONUNIFORM)
    		{
    			IFCCARTESIANTRANSFORMATIONOPERATOR2DNONUNIFORM oTransOperator2DNonUnif = (IFCCARTESIANTRANSFORMATIONOPERATOR2DNONUNIFORM) oTransOperator;

    			REAL scale2;
    			scale2 = oTransOperator2DNonUnif.getScale2();
    			if(scale2 != null)
    				scaleY = scale2.getValue();
    		}

	      // Setting it together
		Matrix3d rMatrix = new Matrix3d();
		rMatrix.setColumn(0, dXDir);
		rMatrix.setColumn(1, dYDir);
		rMatrix.setColumn(2, dZDir);

		TransformationMatrix tMatrix = new TransformationMatrix(rMatrix, oOrigin, 1.0);
		tMatrix.setScale(scaleX, scaleY, scaleZ);
	    return tMatrix;
	}

		Point getCartesianPoint(final IFCCARTESIANPOINT point)
		{
			if(point != null)
				return getCartesianPoint(point.getCoordinates());

			return new Point();
		}

		Point getCartesianPoint(final List<IFCLENGTHMEASURE> vLengthMeasures)
		{
			double x = 0;
			double y = 0;
			double z = 0;

			if(vLengthMeasures != null)
			{
				x = convertLengthMeasure(vLengthMeasures.get(0));
				y = convertLengthMeasure(vLengthMeasures.get(1));

				if(vLengthMeasures.size() > 2)
					z = convertLengthMeasure(vLengthMeasures.get(2));
			}
			return new Point(x, y, z);
		}

		Point getDirection(final IFCDIRECTION direction)
		{
			final List<IFCREAL> directionRatios = direction.getDirectionRatios();

			double x = ((REAL) directionRatios.get(0)).getValue();
			double y = ((REAL) directionRatios.get(1)).getValue();
			double z = 0;

			if(directionRatios.size() > 2)
				z = ((REAL)directionRatios.get(2)).getValue();

			return new Point(x, y, z);
		}

		double getPositiveLengthMeasure(final IFCLENGTHMEASURE measure, final double defaultValue)
		{
			if(measure != null)
				return convertLengthMeasure(measure);

			return defaultValue;
		}

		double getLengthMeasure(final IFCLENGTHMEASURE measure, final double defaultValue)
		{
			if(measure != null)
				return convertLengthMeasure(measure);

			return defaultValue;
		}

		static double getNormalisedRatioMeasure(final IFCNORMALISEDRATIOMEASURE measure, final double defaultValue)
		{
			if(measure != null)
				return measure.getValue();

			return defaultValue;
		}

		double convertLengthMeasure(final REAL real)
		{
			return real.getValue(lenghtUnitConverter);
		}

		double convertAreaMeasure(final REAL real)
		{
			return real.getValue(areaUnitConverter);
		}

		double convertVolumeMeasure(final REAL real)
		{
			return real.getValue(volumeUnitConverter);
		}

		double convertPositiveLengthMeasure(Object lengthMeasure)
		{
			REAL oLengthMeasure = null;
			if(lengthMeasure instanceof IFCPOSITIVELENGTHMEASURE)
			{
				final IFCPOSITIVELENGTHMEASURE oPositiveLengthMeasure = (IFCPOSITIVELENGTHMEASURE) lengthMeasure;
				oLengthMeasure = oPositiveLengthMeasure;
			}
			else if(lengthMeasure instanceof REAL)
			{
				oLengthMeasure = (REAL) lengthMeasure;
			}

			return oLengthMeasure != null ? convertLengthMeasure(oLengthMeasure) : 0;
		}

		double convertPlaneAngleMeasure(final REAL real)
		{
			return real.getValue(planeAngleUnitConverter);
		}

		private double getConversionFactor(final IFCSIPREFIX prefix)
		{
			if (prefix == null)
			{
				return 1.0;
			}
			String prefixB = prefix.getKey();

			if (prefixB.equals("MILLI"))
			{
				return 1/1000d;
			}
			if (prefixB.equals("MICRO"))
			{
				return 1/1000000d;
			}
			if (prefixB.equals("CENTI"))
			{
				return 1/100d;
			}
			if (prefixB.equals("DECI"))
			{
				return 1/10d;
			}
			if (prefixB.equals("DECA"))
			{
				return 10;
			}
			if (prefixB.equals("HECTO"))
			{
				return 100;
			}
			if (prefixB.equals("KILO"))
			{
				return 1000;
			}
			if (prefixB.equals("MEGA"))
			{
				return 1.e6;
			}
			if (prefixB.equals("GIGA"))
			{
				return 1.e9;
			}
			if (prefixB.equals("TERA"))
			{
				return 1.e12;
			}
			if (prefixB.equals("PETA"))
			{
				return 1.e15;
			}
			if (prefixB.equals("EXA"))
			{
				return 1.e18;
			}
			if (prefixB.equals("NANO"))
			{
				return 1.e-9;
			}
			if (prefixB.equals("PICO"))
			{
				return 1.e-12;
			}
			if (prefixB.equals("FEMTO"))
			{
				return 1.e-15;
			}
			if (prefixB.equals("ATTO"))
			{
				return 1.e-18;
			}
			return 1;
		}

		private void getUnitAssignments()
		{
			// The unit assignments define the conversion factor for length,
			// which indicates whether the objects were defined in meters, feet, etc
			Enumeration instances = stepModel.getIdToInstances().elements();
			while (instances.hasMoreElements())
			{
				Object element = instances.nextElement();
				if (element instanceof IFCPROJECT)
				{
					IFCPROJECT project = (IFCPROJECT) element;

					IFCUNITASSIGNMENT unitAssignment = project.getUnitsInContext();
					List<IFCUNIT> units = unitAssignment != null ? unitAssignment.getUnits() : new ArrayList<IFCUNIT>();
					for (IFCUNIT unitElement : units)
					{
						if (unitElement instanceof IFCNAMEDUNIT)
						{
							IFCNAMEDUNIT namedUnit = (IFCNAMEDUNIT) unitElement;

							if (namedUnit instanceof IFCSIUNIT)
							{
								IFCSIUNIT unit = (IFCSIUNIT) namedUnit;

									if (unit.getUnitType() == IFCUNITENUM.SOLIDANGLEUNIT)
									{
										if (unit.getName() == IFCSIUNITNAME.RADIAN)
										{
											solidAngleUnitConverter = AngleUnitConverter.RADIANS;
										}
										else
										{
											solidAngleUnitConverter = AngleUnitConverter.DEGREES;
										}
									}
									else if (unit.getUnitType() == IFCUNITENUM.PLANEANGLEUNIT)
									{
										if (unit.getName() == IFCSIUNITNAME.RADIAN)
										{
											planeAngleUnitConverter = AngleUnitConverter.RADIANS;
										}
										else
										{
											planeAngleUnitConverter = AngleUnitConverter.DEGREES;
										}
									}
									else
									{
										double factor = getConversionFactor(unit.getPrefix());

										if (unit.getUnitType() == IFCUNITENUM.LENGTHUNIT)
										{
											lenghtUnitConverter = new StepUnitConverter(1 / (1000 * factor), 0, "");
										}
										else if (unit.getUnitType() == IFCUNITENUM.AREAUNIT)
										{
											areaUnitConverter = new StepUnitConverter(1 / (factor * factor), 0, "");
										}
										else if (unit.getUnitType() == IFCUNITENUM.VOLUMEUNIT)
										{
											volumeUnitConverter = new StepUnitConverter(1 / (factor * factor * factor), 0, "");
										}
									}

							}

							if (namedUnit instanceof IFCCONVERSIONBASEDUNIT)
							{
								IFCCONVERSIONBASEDUNIT unit = (IFCCONVERSIONBASEDUNIT) namedUnit;

								IFCMEASUREWITHUNIT factor = unit.getConversionFactor();

								double factorValue = 1;
								IFCVALUE valueComponent = factor.getValueComponent();
								if (valueComponent instanceof IFCPOSITIVELENGTHMEASURE)
								{
									factorValue = ((IFCPOSITIVELENGTHMEASURE) valueComponent).getValue();
								}
								else if (valueComponent instanceof IFCRATIOMEASURE)
								{
									factorValue = ((IFCRATIOMEASURE) valueComponent).getValue();
								}
								else if (valueComponent instanceof IFCLENGTHMEASURE)
								{
									factorValue = ((IFCLENGTHMEASURE)valueComponent).getValue();
								}
								else if (valueComponent instanceof IFCREAL)
								{
									factorValue = ((IFCREAL) valueComponent).getValue();
								}
								else if (valueComponent instanceof IFCPLANEANGLEMEASURE)
								{
									factorValue = ((IFCPLANEANGLEMEASURE) valueComponent).getValue();
								}


								IFCUNIT unitComponent = factor.getUnitComponent();
								if (unitComponent instanceof IFCSIUNIT)
								{
									IFCSIUNIT siUnit = (IFCSIUNIT) factor.getUnitComponent();

									double conversionFactor = getConversionFactor(siUnit.getPrefix());

									IFCDIMENSIONALEXPONENTS dimensions = unit.getDimensions();
									int lengthExponent = (dimensions != null) ? dimensions.getLengthExponent().getValue() : 1;
									conversionFactor = Math.pow(conversionFactor, lengthExponent);

									if(unit.getUnitType() == IFCUNITENUM.LENGTHUNIT)
									{
										lenghtUnitConverter = new StepUnitConverter(1 / (factorValue * 1000 * conversionFactor), 0, "");
									}
									else
										if(unit.getUnitType() == IFCUNITENUM.AREAUNIT)
										{
											areaUnitConverter = new StepUnitConverter(1 / (factorValue * conversionFactor), 0, "");
										}
										else
											if(unit.getUnitType() == IFCUNITENUM.VOLUMEUNIT)
											{
												volumeUnitConverter = new StepUnitConverter(1 / (factorValue * conversionFactor), 0, "");
											}
											else
												if(unit.getUnitType() == IFCUNITENUM.PLANEANGLEUNIT)
												{
													planeAngleUnitConverter = new StepUnitConverter(1 / (factorValue * conversionFactor), 0, "");
												}
								}
							}
						}

					}
					break;
				}
			}
		}


	protected static String convertLabelToString(STRING label)
	{
		return (label != null) ? label.getValue() : null;
	}

	protected Boolean getBooleanTypeSafeValue(IFCVALUE value)
	{
		if(value instanceof IFCBOOLEAN)
		{
			return ((IFCBOOLEAN) value).getBooleanValue() ? Boolean.TRUE : Boolean.FALSE;
		}
		else if( value != null)
		{
			LOG.error("Boolean property value is instanceof " + value.getClass());
		}
		return null;
	}

	protected String getStringTypeSafeValue(IFCVALUE value)
	{
		if(value instanceof STRING)
		{
			final STRING string = (STRING) value;
			return string.getStringValue();
		}

		if (value != null)
		{
			return propertySetUtils.getStringValue(value);
		}

		return null;
	}

	/**
     * Imports an IFC object from the imported model structure. Returns the object, or null if it
     * does not exist in the model.
     *
     * @param sId the ID of the object to import.
     * @return imported object.
     */
    public SEntity importIfcObject(final String sId, @SuppressWarnings("rawtypes") final Class entityClass)
    {
        final SEntity entity = getComponentInstance(entityClass, sId);
        if(entity != null)
        {
            importIfcCoordinateSystem(sId, entity);
        }
        else
        {
            String message = "The object with UID " + sId + " is not existing in the getModel().";
            LOG.error(message);
        }

        return entity;
    }

        SOpening getImportedOpening(IFCELEMENT fill)
        {
    	   SOpening opening = null;

    	   final List<IFCRELFILLSELEMENT> fillsVoids = fill.getFillsVoids();
    	   if(!fillsVoids.isEmpty())
    	   {
    		   final IFCRELFILLSELEMENT fillsElement = fillsVoids.get(0);
    		   IFCOPENINGELEMENT ifcOpening = fillsElement.getRelatingOpeningElement();
    		   if(ifcOpening != null)
    		   {
    			   opening = (SOpening) getModel().getImportedObjects().get(ifcOpening.getGlobalId().getStringValue());
    		   }
    	   }

    	    return opening;
        }
}
