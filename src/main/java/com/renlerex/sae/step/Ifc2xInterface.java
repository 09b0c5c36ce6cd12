/*
 * Reads a parsed IFC2x3 STEP model and turns its instances into the entities, relations, types,
 * materials, property sets and geometry of the application model. export walks the id-to-instance
 * table in ordered passes: objects, then relations, then geometry, then property sets, then
 * clean-up of products left without geometry. Later passes find earlier results by GlobalId in the
 * model's imported-objects map, so the order of the passes matters. Geometry builders share caches
 * for placements, materials, colours and already built shape representations, and the unit
 * converters read from the project at the start govern every length, area and angle conversion.
 */
package com.renlerex.sae.step;

import com.renlerex.sae.TaskProgressMonitor;
import com.renlerex.sae.step.model.Ifc2xModel;
import com.renlerex.saf.plugins.ifcplugin.StepInterface;
import com.renlerex.saf.plugins.statusplugin.StatusPlugin;
import java.util.ResourceBundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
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
import java.awt.Component;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import com.renlerex.sae.geometry.GEntity;
import com.renlerex.sae.redox.Item;
import com.renlerex.sae.redox.Property;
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
import com.renlerex.sae.renlerex.construction.SDoorType;
import com.renlerex.sae.renlerex.construction.SFurniture;
import com.renlerex.sae.renlerex.construction.SFurnitureType;
import com.renlerex.sae.renlerex.construction.SGrid;
import com.renlerex.sae.renlerex.construction.SGridAxis;
import com.renlerex.sae.renlerex.construction.SLightFixtureType;
import com.renlerex.sae.renlerex.construction.SMaterial;
import com.renlerex.sae.renlerex.construction.SObjectType;
import com.renlerex.sae.renlerex.construction.SOpeningType;
import com.renlerex.sae.renlerex.construction.SProduct;
import com.renlerex.sae.renlerex.construction.SRailing;
import com.renlerex.sae.renlerex.construction.SRailingType;
import com.renlerex.sae.renlerex.construction.SRoof;
import com.renlerex.sae.renlerex.construction.SRoofType;
import com.renlerex.sae.renlerex.construction.SSlab;
import com.renlerex.sae.renlerex.construction.SSlabType;
import com.renlerex.sae.renlerex.construction.SSpaceBoundary;
import com.renlerex.sae.renlerex.construction.SSpaceType;
import com.renlerex.sae.renlerex.construction.SStair;
import com.renlerex.sae.renlerex.construction.SStairType;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.sae.renlerex.construction.SWallType;
import com.renlerex.sae.renlerex.construction.SWindowType;
import com.renlerex.sae.step.ifc2x.IFCACTORROLE;
import com.renlerex.sae.step.ifc2x.IFCACTORROLE_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCCURVE;
import com.renlerex.sae.step.ifc2x.IFCELEMENT;
import com.renlerex.sae.step.ifc2x.IFCGRIDAXIS;
import com.renlerex.sae.step.ifc2x.IFCGRIDAXIS_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCIDENTIFIER;
import com.renlerex.sae.step.ifc2x.IFCLABEL;
import com.renlerex.sae.step.ifc2x.IFCMATERIAL;
import com.renlerex.sae.step.ifc2x.IFCOBJECT_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCORGANIZATION;
import com.renlerex.sae.step.ifc2x.IFCPERSON;
import com.renlerex.sae.step.ifc2x.IFCPERSONANDORGANIZATION;
import com.renlerex.sae.step.ifc2x.IFCPRODUCTREPRESENTATION;
import com.renlerex.sae.step.ifc2x.IFCREPRESENTATION;
import com.renlerex.sae.step.ifc2x.IFCREPRESENTATION_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCTEXT;
import com.renlerex.sae.step.ifc2x.IFCTIMESTAMP;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import com.renlerex.sae.redox.Groups;
import com.renlerex.sae.res.SaeRes;
import com.renlerex.sae.renlerex.SBoundedBy;
import com.renlerex.sae.renlerex.SContainsReferenced;
import com.renlerex.sae.renlerex.SProvides;
import com.renlerex.sae.renlerex.construction.SCurtainWall;
import com.renlerex.sae.step.ifc2x.IFCCLASSIFICATIONITEM;
import com.renlerex.sae.step.ifc2x.IFCCLASSIFICATIONNOTATIONSELECT;
import com.renlerex.sae.step.ifc2x.IFCCLASSIFICATIONREFERENCE;
import com.renlerex.sae.step.ifc2x.IFCDOORLININGPROPERTIES;
import com.renlerex.sae.step.ifc2x.IFCDOORPANELPROPERTIES;
import com.renlerex.sae.step.ifc2x.IFCELECTRICALBASEPROPERTIES;
import com.renlerex.sae.step.ifc2x.IFCFLUIDFLOWPROPERTIES;
import com.renlerex.sae.step.ifc2x.IFCOBJECTDEFINITION;
import com.renlerex.sae.step.ifc2x.IFCOBJECTDEFINITION_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCPERMEABLECOVERINGPROPERTIES;
import com.renlerex.sae.step.ifc2x.IFCPHYSICALORVIRTUALENUM;
import com.renlerex.sae.step.ifc2x.IFCPROPERTYSET;
import com.renlerex.sae.step.ifc2x.IFCPROPERTYSETDEFINITION;
import com.renlerex.sae.step.ifc2x.IFCRELASSIGNSTOGROUP;
import com.renlerex.sae.step.ifc2x.IFCRELATIONSHIP;
import com.renlerex.sae.step.ifc2x.IFCROOT_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCWINDOWLININGPROPERTIES;
import com.renlerex.sae.step.ifc2x.IFCWINDOWPANELPROPERTIES;
import com.renlerex.saf.plugins.classificationplugin.Classification;
import com.renlerex.saf.plugins.classificationplugin.ClassificationPlugin;
import com.renlerex.saf.plugins.classificationplugin.ClassificationReference;
import com.renlerex.saf.plugins.filteringplugin.Operators;
import java.util.SortedSet;
import java.util.TreeSet;
import com.renlerex.sae.geometry.CoordinateSystem;
import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.GeomUtils2D;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.TransformationMatrix;
import com.renlerex.sae.geometry.profile.Profile;
import com.renlerex.sae.geometry.profile.ProfileFactory;
import com.renlerex.sae.renlerex.SConnectedTo;
import com.renlerex.sae.renlerex.SConnects;
import com.renlerex.sae.renlerex.SConnectsPathElements;
import com.renlerex.sae.renlerex.SContains;
import com.renlerex.sae.renlerex.SOccupiesSpaces;
import com.renlerex.sae.renlerex.SPartiallyVoids;
import com.renlerex.sae.renlerex.SVoids;
import com.renlerex.sae.renlerex.construction.buildingservices.SPort;
import com.renlerex.sae.renlerex.construction.buildingservices.SServes;
import com.renlerex.sae.step.ifc2x.IFCACTOR;
import com.renlerex.sae.step.ifc2x.IFCARBITRARYOPENPROFILEDEF;
import com.renlerex.sae.step.ifc2x.IFCCONNECTIONGEOMETRY;
import com.renlerex.sae.step.ifc2x.IFCCONNECTIONSURFACEGEOMETRY;
import com.renlerex.sae.step.ifc2x.IFCCURVEBOUNDEDPLANE;
import com.renlerex.sae.step.ifc2x.IFCCURVE_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCDISTRIBUTIONPORT;
import com.renlerex.sae.step.ifc2x.IFCFEATUREELEMENTSUBTRACTION;
import com.renlerex.sae.step.ifc2x.IFCFLOWDIRECTIONENUM;
import com.renlerex.sae.step.ifc2x.IFCMATERIALLAYERSET;
import com.renlerex.sae.step.ifc2x.IFCMATERIALLAYERSETUSAGE;
import com.renlerex.sae.step.ifc2x.IFCMATERIALLIST;
import com.renlerex.sae.step.ifc2x.IFCMATERIALSELECT;
import com.renlerex.sae.step.ifc2x.IFCMATERIAL_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCPLANE;
import com.renlerex.sae.step.ifc2x.IFCPORT;
import com.renlerex.sae.step.ifc2x.IFCPRODUCT_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCPROFILEDEF;
import com.renlerex.sae.step.ifc2x.IFCRECTANGULARTRIMMEDSURFACE;
import com.renlerex.sae.step.ifc2x.IFCRELCONNECTSPORTS;
import com.renlerex.sae.step.ifc2x.IFCRELCONNECTSPORTS_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCSPATIALSTRUCTUREELEMENT;
import com.renlerex.sae.step.ifc2x.IFCSPATIALSTRUCTUREELEMENT_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCSURFACE;
import com.renlerex.sae.step.ifc2x.IFCSURFACEOFLINEAREXTRUSION;
import com.renlerex.sae.step.ifc2x.IFCSURFACEORFACESURFACE;
import com.renlerex.saf.plugins.unitsettingplugin.AreaUnitType;
import com.renlerex.sae.geometry.MaterialInfo;
import com.renlerex.sae.step.ifc2x.IFCDOORSTYLE;
import com.renlerex.sae.step.ifc2x.IFCMATERIALDEFINITIONREPRESENTATION;
import com.renlerex.sae.step.ifc2x.IFCMATERIALDEFINITIONREPRESENTATION_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCMATERIALLAYER;
import com.renlerex.sae.step.ifc2x.IFCMATERIALLAYER_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCRELDEFINESBYTYPE_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCRELDEFINES_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCREPRESENTATIONITEM;
import com.renlerex.sae.step.ifc2x.IFCREPRESENTATIONITEM_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCWINDOWSTYLE;
import com.renlerex.ifc.ifc.REAL;
import com.renlerex.sae.geometry.RotationMatrix;
import com.renlerex.sae.redox.Relation;
import com.renlerex.sae.renlerex.construction.buildingservices.SSystem;
import com.renlerex.sae.step.ifc2x.IFCELEMENTASSEMBLYTYPEENUM;
import com.renlerex.sae.step.ifc2x.IFCFOOTINGTYPEENUM;
import com.renlerex.sae.step.ifc2x.IFCGRIDPLACEMENT;
import com.renlerex.sae.step.ifc2x.IFCGRID_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCLENGTHMEASURE_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCLOCALPLACEMENT;
import com.renlerex.sae.step.ifc2x.IFCOBJECTPLACEMENT;
import com.renlerex.sae.step.ifc2x.IFCPILETYPEENUM;
import com.renlerex.sae.step.ifc2x.IFCPROPERTY;
import com.renlerex.sae.step.ifc2x.IFCPROPERTYSINGLEVALUE;
import com.renlerex.sae.step.ifc2x.IFCPROPERTY_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCRAILINGTYPEENUM;
import com.renlerex.sae.step.ifc2x.IFCSTAIRTYPEENUM;
import com.renlerex.sae.step.ifc2x.IFCTENDONTYPEENUM;
import com.renlerex.sae.step.ifc2x.IFCVALUE;
import com.renlerex.sae.step.ifc2x.IFCVIRTUALGRIDINTERSECTION;
import java.util.MissingResourceException;
import javax.vecmath.Vector3d;
import com.renlerex.sae.renlerex.SAddress;
import com.renlerex.sae.renlerex.SOccupant;
import com.renlerex.sae.renlerex.construction.DoorOperationType;
import com.renlerex.sae.renlerex.construction.SAngleMeasure;
import com.renlerex.sae.renlerex.construction.SBuilding;
import com.renlerex.sae.renlerex.construction.SCeiling;
import com.renlerex.sae.renlerex.construction.SSite;
import com.renlerex.sae.renlerex.construction.STransportElement;
import com.renlerex.sae.step.ifc2x.IFCACTORSELECT;
import com.renlerex.sae.step.ifc2x.IFCCOMPOUNDPLANEANGLEMEASURE;
import com.renlerex.sae.step.ifc2x.IFCCOVERINGTYPEENUM;
import com.renlerex.sae.step.ifc2x.IFCINTERNALOREXTERNALENUM;
import com.renlerex.sae.step.ifc2x.IFCLABEL_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCLENGTHMEASURE;
import com.renlerex.sae.step.ifc2x.IFCOCCUPANTTYPEENUM;
import com.renlerex.sae.step.ifc2x.IFCPOSTALADDRESS;
import com.renlerex.sae.step.ifc2x.IFCROOFTYPEENUM;
import com.renlerex.sae.step.ifc2x.IFCSHAPEREPRESENTATION;
import com.renlerex.sae.step.ifc2x.IFCSLABTYPEENUM;
import com.renlerex.sae.step.ifc2x.IFCTRANSPORTELEMENTTYPEENUM;
import com.renlerex.ifc.ifc.STRING;
import com.renlerex.sae.geometry.Extrusion;
import com.renlerex.sae.geometry.MappedGeometry;
import com.renlerex.sae.geometry.MultiGeometry;
import com.renlerex.sae.geometry.profile.ParametricProfile;
import com.renlerex.sae.redox.ObjectProperty;
import com.renlerex.sae.redox.PropertySet;
import com.renlerex.sae.redox.StringProperty;
import com.renlerex.sae.renlerex.SHasGeometry;
import com.renlerex.sae.step.ifc2x.IFCADDRESS;
import com.renlerex.sae.step.ifc2x.IFCADDRESS_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCCOLOURRGB;
import com.renlerex.sae.step.ifc2x.IFCGEOMETRICSET;
import com.renlerex.sae.step.ifc2x.IFCGEOMETRICSETSELECT_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCPOINT;
import com.renlerex.sae.step.ifc2x.IFCPRESENTATIONSTYLEASSIGNMENT;
import com.renlerex.sae.step.ifc2x.IFCPRESENTATIONSTYLEASSIGNMENT_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCPRESENTATIONSTYLESELECT;
import com.renlerex.sae.step.ifc2x.IFCPRESENTATIONSTYLESELECT_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCSHELL_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCSTYLEDITEM;
import com.renlerex.sae.step.ifc2x.IFCSTYLEDITEM_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCSURFACESTYLE;
import com.renlerex.sae.step.ifc2x.IFCSURFACESTYLEELEMENTSELECT_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCSURFACESTYLERENDERING;
import com.renlerex.sae.step.ifc2x.IFCSURFACESTYLESHADING;
import com.renlerex.sae.step.ifc2x.IFCTELECOMADDRESS;
import com.renlerex.sae.step.ifc2x.IFCTOPOLOGICALREPRESENTATIONITEM;
import com.renlerex.sae.geometry.BoundaryRepresentation;
import com.renlerex.sae.geometry.BoundingBox;
import com.renlerex.sae.geometry.CSGSolid;
import com.renlerex.sae.geometry.profile.CompositeProfile;
import com.renlerex.sae.step.ifc2x.IFCAXIS2PLACEMENT;
import com.renlerex.sae.step.ifc2x.IFCBOOLEANRESULT;
import com.renlerex.sae.step.ifc2x.IFCBOUNDINGBOX;
import com.renlerex.sae.step.ifc2x.IFCCARTESIANTRANSFORMATIONOPERATOR;
import com.renlerex.sae.step.ifc2x.IFCCSGSELECT;
import com.renlerex.sae.step.ifc2x.IFCCSGSOLID;
import com.renlerex.sae.step.ifc2x.IFCFACEBASEDSURFACEMODEL;
import com.renlerex.sae.step.ifc2x.IFCFACETEDBREP;
import com.renlerex.sae.step.ifc2x.IFCMAPPEDITEM;
import com.renlerex.sae.step.ifc2x.IFCREPRESENTATIONMAP;
import com.renlerex.sae.step.ifc2x.IFCSHELLBASEDSURFACEMODEL;
import com.renlerex.sae.step.ifc2x.IFCSWEPTAREASOLID;
import com.renlerex.sae.step.ifc2x.IFCSWEPTDISKSOLID;
import java.util.ListIterator;
import java.util.Set;
import com.renlerex.sae.step.ifc2x.IFCAXIS1PLACEMENT;
import com.renlerex.sae.step.ifc2x.IFCAXIS2PLACEMENT3D;
import com.renlerex.sae.step.ifc2x.IFCCARTESIANPOINT;
import com.renlerex.sae.step.ifc2x.IFCCARTESIANPOINT_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCCIRCLE;
import com.renlerex.sae.step.ifc2x.IFCCOMPOSITECURVE;
import com.renlerex.sae.step.ifc2x.IFCCOMPOSITECURVESEGMENT;
import com.renlerex.sae.step.ifc2x.IFCCOMPOSITECURVESEGMENT_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCCONIC;
import com.renlerex.sae.step.ifc2x.IFCDIRECTION;
import com.renlerex.sae.step.ifc2x.IFCELEMENTARYSURFACE;
import com.renlerex.sae.step.ifc2x.IFCELLIPSE;
import com.renlerex.sae.step.ifc2x.IFCEXTRUDEDAREASOLID;
import com.renlerex.sae.step.ifc2x.IFCLINE;
import com.renlerex.sae.step.ifc2x.IFCPARAMETERVALUE;
import com.renlerex.sae.step.ifc2x.IFCPLANEANGLEMEASURE;
import com.renlerex.sae.step.ifc2x.IFCPOLYLINE;
import com.renlerex.sae.step.ifc2x.IFCPOSITIVELENGTHMEASURE;
import com.renlerex.sae.step.ifc2x.IFCREVOLVEDAREASOLID;
import com.renlerex.sae.step.ifc2x.IFCSURFACECURVESWEPTAREASOLID;
import com.renlerex.sae.step.ifc2x.IFCTRIMMEDCURVE;
import com.renlerex.sae.step.ifc2x.IFCTRIMMINGPREFERENCE;
import com.renlerex.sae.step.ifc2x.IFCTRIMMINGSELECT_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCVECTOR;
import com.renlerex.sae.step.ifc2x.REAL_VECTOR;
import javax.media.j3d.Transform3D;
import javax.vecmath.AxisAngle4d;
import com.renlerex.sae.geometry.BoundedHalfspace;
import com.renlerex.sae.geometry.Halfspace;
import com.renlerex.sae.geometry.brep.BrepInfo;
import com.renlerex.sae.step.ifc2x.IFCBOOLEANOPERAND;
import com.renlerex.sae.step.ifc2x.IFCBOOLEANOPERATOR;
import com.renlerex.sae.step.ifc2x.IFCBOUNDEDCURVE;
import com.renlerex.sae.step.ifc2x.IFCBOXEDHALFSPACE;
import com.renlerex.sae.step.ifc2x.IFCCLOSEDSHELL;
import com.renlerex.sae.step.ifc2x.IFCCONNECTEDFACESET;
import com.renlerex.sae.step.ifc2x.IFCCONNECTEDFACESET_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCFACE_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCHALFSPACESOLID;
import com.renlerex.sae.step.ifc2x.IFCOPENSHELL;
import com.renlerex.sae.step.ifc2x.IFCPOLYGONALBOUNDEDHALFSPACE;
import com.renlerex.sae.step.ifc2x.IFCSHELL;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.sai.geometry.CsgOperationEnum;
import com.renlerex.sai.geometry.ISolid;
import javax.vecmath.Point3d;
import com.renlerex.sae.step.ifc2x.IFCAXIS2PLACEMENT2D;
import com.renlerex.sae.step.ifc2x.IFCCARTESIANTRANSFORMATIONOPERATOR2DNONUNIFORM;
import com.renlerex.sae.step.ifc2x.IFCCARTESIANTRANSFORMATIONOPERATOR3D;
import com.renlerex.sae.step.ifc2x.IFCCARTESIANTRANSFORMATIONOPERATOR3DNONUNIFORM;
import com.renlerex.sae.step.ifc2x.IFCEDGELOOP;
import com.renlerex.sae.step.ifc2x.IFCFACE;
import com.renlerex.sae.step.ifc2x.IFCFACEBOUND;
import com.renlerex.sae.step.ifc2x.IFCFACEBOUND_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCFACEOUTERBOUND;
import com.renlerex.sae.step.ifc2x.IFCLOOP;
import com.renlerex.sae.step.ifc2x.IFCPLACEMENT;
import com.renlerex.sae.step.ifc2x.IFCPOLYLOOP;
import com.renlerex.sae.step.ifc2x.IFCVERTEXLOOP;
import javax.vecmath.Matrix3d;
import com.renlerex.ifc.units.AngleUnitConverter;
import com.renlerex.sae.geometry.Layer;
import com.renlerex.sae.step.ifc2x.IFCCONVERSIONBASEDUNIT;
import com.renlerex.sae.step.ifc2x.IFCDIMENSIONALEXPONENTS;
import com.renlerex.sae.step.ifc2x.IFCMEASUREWITHUNIT;
import com.renlerex.sae.step.ifc2x.IFCNAMEDUNIT;
import com.renlerex.sae.step.ifc2x.IFCNORMALISEDRATIOMEASURE;
import com.renlerex.sae.step.ifc2x.IFCPRESENTATIONLAYERASSIGNMENT;
import com.renlerex.sae.step.ifc2x.IFCPRESENTATIONLAYERASSIGNMENT_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCRATIOMEASURE;
import com.renlerex.sae.step.ifc2x.IFCREAL;
import com.renlerex.sae.step.ifc2x.IFCSIPREFIX;
import com.renlerex.sae.step.ifc2x.IFCSIUNIT;
import com.renlerex.sae.step.ifc2x.IFCSIUNITNAME;
import com.renlerex.sae.step.ifc2x.IFCUNIT;
import com.renlerex.sae.step.ifc2x.IFCUNITASSIGNMENT;
import com.renlerex.sae.step.ifc2x.IFCUNITENUM;
import com.renlerex.sae.step.ifc2x.IFCUNIT_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCBOOLEAN;
import com.renlerex.sae.step.ifc2x.IFCRELFILLSELEMENT_VECTOR;

/**
 * The unit converter fields, IDENT, stepModel, getModel, importType and the importIfc* factory
 * methods used throughout are not declared here and come from the superclass chain; the
 * constructor hands this instance to four helper objects, which call back into its conversion
 * methods.
 */
public class Ifc2xInterface extends StepInterface
{

    /**
     * Maps the simple IFC class name, the text after the last dot of the class name, to the name
     * of that class's common property set; getTypeFromPset reads it, and a class without an entry
     * finds no Reference type.
     */
    static final ResourceBundle COMMON_PSETS_BY_CLASSES = ResourceBundle.getBundle("com.renlerex.sae.step.res.CommonPropertySetsByClasses");
    private static final Logger LOG = LoggerFactory.getLogger(Ifc2xInterface.class);

    /**
     * Helpers built around this instance: profileUtils turns profile definitions into profiles,
     * buildingServicesUtils imports distribution elements and system relations, propertySetUtils
     * reads, caches and merges property sets, and parametricUtils builds door and window geometry
     * from their styles.
     */
    private final Ifc2xProfileUtils profileUtils;
    private final Ifc2xBuildingServicesUtils buildingServicesUtils;
    private final Ifc2xPropertySetUtils propertySetUtils;
    private final Ifc2xParametricUtils parametricUtils;

    public Ifc2xInterface()
    {
        super("IFC2x3.sch");
        profileUtils = new Ifc2xProfileUtils(this);
        buildingServicesUtils = new Ifc2xBuildingServicesUtils(this);
        propertySetUtils = new Ifc2xPropertySetUtils(this);
        parametricUtils = new Ifc2xParametricUtils(this);
    }

    @Override
    public void createStepModel()
    {
        // Gives the superclass an Ifc2xModel, whose id-to-instance table every pass of export
        // enumerates and whose unique ids serve as GlobalIds.
        stepModel = new Ifc2xModel();
    }


    protected int lastIndex = 0;
    protected String user = null;
    protected long lastTime = 0L;

    /**
     * Reports progress to the monitor and the status bar; with 100 or more
     * steps, only every hundredth of the total is reported.
     */
    private void setProgress(TaskProgressMonitor monitor, final int progress, final int maxProgress)
    {
        if (maxProgress < 100) {
            monitor.setProgress(progress, maxProgress);
            // Percentage for the status bar; progress 30 of 60 shows 50.
            int iProgress = (int)(100.0 * progress / maxProgress);
            StatusPlugin.getInstance().setStatus(monitor.getMessage() + "...", iProgress);
        }
        else {
            // Large totals are thinned out: with maxProgress 250 the step is 2, so only even
            // progress values reach the monitor; with maxProgress 100 the step is 1 and every
            // value is reported.
            int step = maxProgress / 100;
            if (progress % step == 0) {
                monitor.setProgress(progress, maxProgress);
                int iProgress = (int)(100.0 * progress / maxProgress);
                StatusPlugin.getInstance().setStatus(monitor.getMessage() + "...", iProgress);
            }
        }
    }
  
  /**
   * Maps each non-mapped IFCSHAPEREPRESENTATION that produced geometry to the entity owning that
   * geometry, so getRepresentationMap can share it through a MappedGeometry instead of rebuilding
   * it; created at the start of export, cleared at its end and set to null by releaseExportState.
   */
  private HashMap representationsMap = null;
  
  /**
   * Products whose geometry import returned null; the last step of export either deletes their
   * entities or clears their geometry, depending on openings and decomposition.
   */
  private ArrayList productsWithoutGeometry = new ArrayList();

  /**
   * Runs importing
   */
  @Override
  public void export(Component parent, IfcFactory factory) throws Exception {
    long time = System.currentTimeMillis();

    // Units are read before any instance is converted, since every length, area and angle
    // conversion in the passes below goes through the converters this sets; with no IFCPROJECT the
    // converters keep whatever values they had.
    getUnitAssignments();

    // Six tasks: inverse setup, objects, relations, geometry of ordinary products, geometry of
    // hosts with openings plus doors and windows, and property sets; each later pass calls
    // moveToNextTask once.
    TaskProgressMonitor monitor = new TaskProgressMonitor(parent, 
        Ifc2xInterfaceMessages.getString("Ifc2xInterface.OpeningBIM"), 6);

    Object[][] inverseAttributes = IFC2XINVERSEINFORMATION.inverseAttributes;
    // Builds the inverse links of the model, such as those read by getHasOpenings, getIsDefinedBy,
    // getObjectTypeOf and getFillsVoids below, from the generated table; the passes depend on
    // these back references.
    if (inverseAttributes != null) {
      stepModel.initInverse(monitor.getBoundedRangeModel(), inverseAttributes);
    }

    // Initialize the representation map
    representationsMap = new HashMap();
    // Both per-run collections start empty so that a repeated import sees nothing from the
    // previous run.
    productsWithoutGeometry.clear();
    
    Hashtable hIdsToInstances = stepModel.getIdToInstances();
    int instanceCount = hIdsToInstances.size();
    int currentIndex = 0;

    SModel sModel = getModel();
    // Entities imported earlier whose GlobalId no longer maps to an IFCOBJECT are deleted before
    // new objects are created, so a re-import drops components removed from the file.
    removeDeletedComponents(sModel.getImportedObjects(), hIdsToInstances);

    // Only the first owner history found is imported; this flag stops the check for all later
    // instances.
    boolean applicationNotExported = true;

    // Import instances
    currentIndex = 0;
    monitor.moveToNextTask();
    // Hashtable.elements has no defined order, so within one pass nothing can rely on one instance
    // being handled before another; work that depends on other instances is split into the later
    // passes.
    Enumeration enu = hIdsToInstances.elements();
    while (enu.hasMoreElements()) {
      Object oIFCObj = enu.nextElement();
      try {
        setProgress(monitor, currentIndex++, instanceCount);

        if(oIFCObj instanceof IFCROOT)
        {
          IFCROOT ifcroot = (IFCROOT)oIFCObj;
          // A missing GlobalId is filled in with a generated one first, because every later lookup
          // and relation uses the GlobalId as its key.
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
            // Cleared before the import, so that even if exportApplication throws the owner
            // history is not tried again for every later instance.
            applicationNotExported = false;
            IFCAPPLICATION application = ownerHistory
              .getOwningApplication();
            exportApplication(application);

            exportOwnerHistory(ownerHistory);
          }
        }

        // The instanceof chain takes the first match, so a class tested earlier wins over any
        // supertype tested later; IFCPRODUCT at the end catches every remaining product as a plain
        // SObject, and instances matching none of the tests create nothing in this pass.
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

        // The description is copied after the dispatch because exportDescription looks up the
        // entity that the branch above has just created; instances that created nothing are
        // skipped there.
        if(oIFCObj instanceof IFCROOT) {
          exportDescription((IFCROOT)oIFCObj);
        }
      } catch (Exception e) {
        // An error in one instance is printed and the loop continues with the next one, so a
        // single bad object does not stop the import.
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

        // Every product gets its placement linked to its parent placement; relations are
        // dispatched by type, and among decomposition relations only IFCRELAGGREGATES is handled.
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
        // Failures of rooted instances are logged with their GlobalId and the loop continues; any
        // other failure closes the monitor, drops the per-run state and aborts the whole import by
        // rethrowing.
        if(oIFCObj instanceof IFCROOT)
        {
          e.printStackTrace();
          LOG.error("Problem converting relation with guid "+
            ((IFCROOT)oIFCObj).getGlobalId().getStringValue());
        }
        else
        {
          releaseExportState(monitor);
          throw e;
        }

      }
    }

    // Runs after all relations exist, because removeVirtualElements needs the space boundaries
    // that the relation pass attached to each virtual element before it deletes the element.
    removeVirtualElements();
    
    // Import geometries in a separate pass. Products that use a mapped
    // representation are collected to a list and processed after the other geometries.
    currentIndex = 0;
    monitor.moveToNextTask();
    Object oIFCObj = null;

    // Products with mapped representations wait in this list so that the shape representations
    // they map are imported first and recorded in representationsMap for reuse.
    ArrayList productsToBeMapped = new ArrayList();
    
    try
    {
      enu = hIdsToInstances.elements();
      while (enu.hasMoreElements()) {
        setProgress(monitor, currentIndex++, instanceCount);
  
        oIFCObj = enu.nextElement();
  
        // Annotations are 2D presentation and get no geometry.
        if (oIFCObj instanceof IFCPRODUCT && !(oIFCObj instanceof IFCANNOTATION)) {
          IFCPRODUCT product = (IFCPRODUCT)oIFCObj;
          
          // Products with openings, windows and doors are imported afterwards.
          if(hasOpenings(product) || product instanceof IFCWINDOW ||
            product instanceof IFCDOOR)
          {
            continue;
          }
          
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
          importTypeFromType(ifcreldefinesbytype);
        }
      }
      
      // Mapped products of this pass are imported now; the call also clears the list so it can
      // collect the second geometry pass.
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

          // Only the products skipped in the previous geometry pass are imported here, so hosts,
          // doors and windows come after the elements they may depend on.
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
      // One try covers both geometry passes: a failing IFCROOT is logged with its class and
      // GlobalId and the import continues with the property-set pass, while any other failure
      // aborts the import.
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
          releaseExportState(monitor);
          throw e;
        }
    }
    
    // Import property sets in a separate pass after all objects have been processed
    clearIFCPsets();

    // Property sets from a previous import were removed by clearIFCPsets just above, so this pass
    // rebuilds them from the current file alone.
    currentIndex = 0;
    monitor.moveToNextTask();
    enu = hIdsToInstances.elements();
    while (enu.hasMoreElements()) {
      oIFCObj = enu.nextElement();
      try {
        setProgress(monitor, currentIndex++, instanceCount);

        // propertySetUtils.export stores the generic property set first, then
        // exportIfcRelDefinesByProperties reads the known common sets into types and attributes;
        // the latter throws for unsupported property definitions, which the catch below logs per
        // relation.
        if (oIFCObj instanceof IFCRELDEFINES) {
          if(oIFCObj instanceof IFCRELDEFINESBYPROPERTIES)
          {
            propertySetUtils.export((IFCRELDEFINESBYPROPERTIES)oIFCObj);            
            exportIfcRelDefinesByProperties((IFCRELDEFINESBYPROPERTIES)oIFCObj);
          }
        }
        else if(oIFCObj instanceof IFCRELASSOCIATESMATERIAL) {
          // Material colours are applied in this pass rather than in the relation pass because
          // they are attached to geometry, which only exists after the geometry passes.
          exportMaterialFromIfcRelAssociatesMaterial(
                  (IFCRELASSOCIATESMATERIAL)oIFCObj);
        } else if(oIFCObj instanceof IFCRELASSOCIATESCLASSIFICATION) {
          // Classification references are applied again here, after the geometry pass has imported
          // the types, so references that point at type objects can find their SType.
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
          releaseExportState(monitor);
          throw e;
        }
      }
    }
    
    // Runs after every property set is read, so type-level and instance-level values are combined
    // in one step.
    propertySetUtils.mergeTypeAndInstancePropertySets(getModel());

    // Merge IFC classification information to individual property values
    getModel().mergeIfcClassifications();
    
    // Add the property sets that need to be cached
    getModel().addCachedPropertySets(propertySetUtils.getCachedPropertySets());

    // Clean-up of products without geometry: doors and windows whose filled opening has geometry
    // and products with decomposition children are kept with their geometry set to null; the rest
    // are deleted if they are elements or spaces and otherwise left as they are.
    int productsWithoutGeometrySize = productsWithoutGeometry.size();

    HashSet decomposedBy = new HashSet();
    for (int i = 0; i < productsWithoutGeometrySize; i++) {
      IFCPRODUCT product = (IFCPRODUCT)productsWithoutGeometry.get(i);
      String id = product.getGlobalId().getStringValue();
      SEntity sEntity = sModel.getImportedObjects().get(id);
      if (sEntity != null) {
        boolean delete = true;

        if (sEntity instanceof SDoor || sEntity instanceof SWindow) {
          // Doors and windows are kept without own geometry if the filled opening has geometry
          Iterator openings = sEntity.getRelated(SFills.class, true).iterator();
          if (openings.hasNext()) {
            SOpening opening = (SOpening)openings.next();
            // With a filled opening, a door or window is deleted only if that opening has no
            // geometry either.
            delete = (opening.getGeometry() == null);
          }
        }

        if (delete) {
          // Remove entities without geometry if they do not have children
          decomposedBy.clear();
          // Fills decomposedBy through the SDecomposes relation; a non-empty set keeps the entity
          // as a container of its parts.
          sEntity.getRelated(SDecomposes.class, true, Entity.class,
            1, decomposedBy);
          delete = decomposedBy.isEmpty();
        }

        // Entities that are neither elements nor spaces are not deleted even when delete is still
        // true.
        if (delete) {
          // Only elements and spaces are removed from the model
          if (sEntity instanceof SElement || sEntity instanceof SSpace) {
            LOG.warn("Warning: Importing of following IFCPRODUCT failed: "
              + product.getClass() + " GUID: " + id);
            sModel.deleteImportedEntity(sEntity, true);
          }
        } else {
          sEntity.setGeometry(null);
        }
      }
    }
    // Shape representations of this run must not leak into the next import.
    representationsMap.clear();
    releaseExportState(monitor);

    time = System.currentTimeMillis() - time;
    LOG.info("IFC model (" + this.getModel().getName() + ") converted in: " + time + "ms.");
  }
    /**
     * Cache from IFC material to the SMaterial made for it, so each IFCMATERIAL yields one model
     * material per import; null until first use and reset by clearData.
     */
    protected transient HashMap<IFCMATERIAL, SMaterial> materialMap = null;
    /**
     * Cache of material lists keyed by getMaterialHashKey, so layer sets with the same name, layer
     * names and thicknesses share one list; reset by clearData.
     */
    protected transient HashMap<Integer, List<SMaterial>> materialLayerSetMap = null;

    /**
     * Drops the per-run state and closes the monitor; export calls it at its normal end and before
     * rethrowing a fatal error, so the progress dialog is closed on both paths.
     */
    private void releaseExportState(TaskProgressMonitor monitor)
    {
        productsWithoutGeometry.clear();
        representationsMap = null;
        clearData();
        monitor.close();
    }

    /**
     * Removes the IFC-sourced property sets from every imported entity and every SType before the
     * property-set pass reads them anew, then purges cache entries for the removed sets so they do
     * not come back through the cache.
     */
    private void clearIFCPsets()
    {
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

    /**
     * Names, per entity kind, the dimension properties returned to the superclass through this
     * override: thickness for walls, slabs and roofs, height for railings, profile sizes and
     * length for beams and columns, area for space boundaries and bottom elevation for storeys;
     * any other entity gives null.
     */
    @Override
    protected Property<?>[] getPropertiesToReset(SEntity entity)
    {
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

    /**
     * Copies a non-empty IFC description to the entity with the same GlobalId; an empty or missing
     * description leaves the entity's current description unchanged.
     */
    private void exportDescription(IFCROOT root)
    {
        IFCTEXT description = root.getDescription();
        String descriptionText = description != null ? description.getStringValue() : null;
        if (descriptionText != null && !descriptionText.isEmpty())
        {
            String guid = root.getGlobalId().getStringValue();
            SEntity entity = getModel().getImportedObjects().get(guid);
            if (entity != null)
            {
                entity.setDescription(descriptionText);
            }
        }
    }

    /**
     * Fills the single SOwnerHistory of the model, creating it on first use, so a re-import
     * updates the same instance rather than adding another.
     */
    private void exportOwnerHistory(IFCOWNERHISTORY ownerHistory)
    {
        SOwnerHistory sOwnerHistory = getModel().find(SOwnerHistory.class);
        if (sOwnerHistory == null)
        {
            sOwnerHistory = new SOwnerHistory();
            getModel().add(sOwnerHistory);
        }

        // propertySetUtils.getValue converts the timestamp; a result that is not a Date sets the
        // date to null.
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

            // The existing organization and user are passed in so exportOrganization and
            // exportPerson update them in place instead of adding new model entities on each
            // import.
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

            // Roles come from the person only; each role's key is used as its name, except
            // USERDEFINED, which is replaced by the user-defined role label, possibly null.
            IFCACTORROLE_VECTOR roles = (person != null) ? person.getRoles() : null;

            ArrayList<String> roleList = new ArrayList<String>((roles != null) ? roles.size() : 0);
            if (roles != null)
            {
                for (Object roleObject : roles)
                {
                    IFCACTORROLE role = (IFCACTORROLE) roleObject;
                    String roleKey = role.getRole().getKey();
                    String roleName = roleKey;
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

            // Unlike the user's organization, the application organization becomes null when the
            // application has no developer.
            SOrganization applicationOrganization = sOwnerHistory.getApplicationOrganization();
            applicationOrganization = applicationDeveloper != null ? exportOrganization(
                applicationDeveloper, applicationOrganization) : null;

            sOwnerHistory.setApplication(applicationOrganization, version, fullName, identifier);
        }
    }

    /**
     * Creates the grid entity like any other object, then replaces its U, V and W axis lists with
     * the converted axes.
     */
    private void exportGrid(IFCGRID ifcGrid)
    {
        SGrid grid = (SGrid) exportObject(ifcGrid, SGrid.class);

        IFCGRIDAXIS_VECTOR uAxes = ifcGrid.getUAxes();
        IFCGRIDAXIS_VECTOR vAxes = ifcGrid.getVAxes();
        IFCGRIDAXIS_VECTOR wAxes = ifcGrid.getWAxes();

        // Each list is copied into a fresh ArrayList because convertGridAxis returns an immutable
        // empty list when the IFC vector is null.
        grid.setuAxes(new ArrayList<SGridAxis>(convertGridAxis(uAxes)));
        grid.setvAxes(new ArrayList<SGridAxis>(convertGridAxis(vAxes)));
        grid.setwAxes(new ArrayList<SGridAxis>(convertGridAxis(wAxes)));
    }

    /**
     * Axes without a curve are dropped; each curve is sampled in its own direction and paired with
     * the axis tag as label.
     */
    private Collection<SGridAxis> convertGridAxis(IFCGRIDAXIS_VECTOR ifcGridAxes)
    {
        Collection<SGridAxis> axes = Collections.emptyList();
        if (ifcGridAxes != null)
        {
            axes = new ArrayList<SGridAxis>(ifcGridAxes.size());
            for (Object object : ifcGridAxes)
            {
                IFCGRIDAXIS ifcGridAxis = (IFCGRIDAXIS) object;
                IFCCURVE axisCurve = ifcGridAxis.getAxisCurve();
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
        for (int i = 0; i < oldKeys.length; i++)
        {
            Object oldKey = oldKeys[i];
            // A key mapping to nothing, or to an instance that is not an object such as a
            // relation, counts as removed, so the entity imported for it last time is deleted.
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
            // The key array is a snapshot taken before the loops, so removing map entries inside
            // this loop is allowed.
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

        // Cached Java 3D geometry of deleted entities is dropped too, so later geometry cache
        // lookups cannot return shapes of removed components.
        Java3dPlugin.getInstance().getGeometryCache().removeDeletedEntries();
    }

    /**
     * Creates the SType for an IFCRELDEFINESBYTYPE and links every related imported entity to it.
     * The type class follows the first related object: a first related SWall gives SWallType for
     * all related objects, whatever their own kind.
     */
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
        SEntity component = getModel().getImportedObjects().get(guid);
        // component may be null when the first object was not imported; getTypeClass then returns
        // plain SType.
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
                    component = getModel().getImportedObjects().get(guid);
                    if (component instanceof SEntity)
                    {
                        SEntity entity = component;
                        // The link is keyed by the IFC relation's GUID, and the entity's type
                        // property is set as well, so both directions agree.
                        type.relate(SType.DEFINES_BY_TYPE_RELATION, entity,
                            ifcreldefinesbytype.getGuid());
                        entity.type.setValue(type, true);
                    }
                }
            }
        }
    }

    /**
     * Maps an entity to its SType subclass by the first instanceof test that succeeds; entities of
     * no listed kind, and null, get SType, and the order decides for classes that match several
     * tests.
     */
    private Class<? extends SType> getTypeClass(SEntity component)
    {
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

    /**
     * Sets the entity's label from the IFC Name; a missing Name leaves the label unchanged and a
     * GUID without an imported entity is ignored.
     */
    void setNameToLabel(IFCROOT ifcObject, String uid)
    {
        SEntity component = getModel().getImportedObjects().get(uid);

        if (component != null)
        {
            String name = convertLabelToString(ifcObject.getName());
            if (name != null)
                component.label.setValue(name, true);
        }
    }

    /**
     * Stores the IFC Tag as bimToolId on products only; other entity kinds and a missing tag are
     * ignored.
     */
    void setBimToolId(IFCELEMENT ifcElement, String uid)
    {
        SEntity component = getModel().getImportedObjects().get(uid);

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
        // The counter is reset so the debug line reports how many representations of this batch
        // reused geometry built for another entity.
        representationsMapped = 0;

        // iterate over the products
        int productsSize = productsToBeMapped.size();
        for (int i = 0; i < productsSize; i++)
        {
            product = (IFCPRODUCT) productsToBeMapped.get(i);

            importIfcProductGeometry(product);
        }

        if (representationsMapped != 0)
        {
            LOG.debug("Ifc mapped items: {}", representationsMapped);
        }

        // Cleared so the same list can collect products for the second geometry pass.
        productsToBeMapped.clear();
    }
    /**
     * Counts representations resolved by reusing geometry already built for another entity, within
     * one importIfcProductsToBeMapped call; incremented by getRepresentationMap.
     */
    private int representationsMapped = 0; // products whose geometry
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

        // Entities are found by GlobalId; a product that created no entity in the first pass gets
        // no geometry and is not recorded in productsWithoutGeometry.
        SEntity sEntity = getModel().getImportedObjects().get(id);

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
                // Layers are looked up only for geometry that was created, so products without
                // geometry create no layers.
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

            if (rep instanceof IFCREPRESENTATION)
            {
                // get the representation type (e.g. "MappedRepresentation")
                IFCLABEL representationType = ((IFCREPRESENTATION) rep).getRepresentationType();
                if (representationType != null)
                {
                    // Compared case-insensitively, and one such representation among several is
                    // enough to defer the whole product.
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
        // Only building elements can report openings; every other product returns false.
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
        // Drops the material caches so the next import creates fresh SMaterial instances.
        materialMap = null;
        materialLayerSetMap = null;
    }

    /**
     * Set by exportApplication from the owning application's full name; enables the space-type
     * fallback in classification import and duplicate-face cleanup in surface models.
     */
    private boolean isArchiCAD = false;

    /**
     * Routes an IFCRELDEFINESBYPROPERTIES by its property-set name, matched case-insensitively:
     * the named common sets update types and dimensions, any other name matching Pset_*Common only
     * sets the type from its Reference, and other names are ignored. The listed non-set property
     * definitions throw, which the property-set pass of export logs per relation.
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
                    // Window common sets use the generic Reference handling, which picks the type
                    // class from each entity.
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

    /**
     * Attaches a classification reference to each related entity or type. The classification name
     * comes from the relation's Name, else from the referenced source's Name, else the UNDEFINED
     * text; a classification of that name is reused or created, flagged as imported, and given an
     * HTML description listing name, location, source and edition.
     */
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

            // Nothing is done without an ItemReference or without related objects.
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
                // When exportApplication has set the application flag and no classification name
                // exists, a reference name on a space relation also becomes a space type for the
                // related spaces; the classification itself is still applied below.
                if (isArchiCAD && (cName == null || cName.length() == 0) && name != null && name.length() > 0 &&
                        relatedObjects.get(0) instanceof IFCSPACE) {
                    // if it is ArchiCAD specific and no name is given create space type
                    LOG.debug("Importing space type from classification (ArchiCAD specific)");
                    SSpaceType spaceType = importType(SSpaceType.class, name);
                    assignTypeToComponents(relatedObjects, spaceType, IFCSPACE.class, SSpace.class);
                }

                // The relation Name counts even when empty, so only a truly missing name falls
                // back to the UNDEFINED text.
                if (cName == null) {
                    // no name, generate undefined classification
                    cName = SaeRes.getString("UNDEFINED");
                }

                // look for an existing classification with this name
                Classification c = ClassificationPlugin.getInstance().getClassification(cName);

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
                // Locations starting with http, in any case, become links; anything else is
                // escaped and shown as text.
                if (location.toLowerCase().startsWith("http")) {
                    description += Ifc2xInterfaceMessages.getString("Ifc2xInterface.Classification.Location") + " " +
                            getHttpLink(location, null) + "<br>";
                } else {
                    description += Ifc2xInterfaceMessages.getString("Ifc2xInterface.Classification.Location") + " " +
                            escapeHtml(location) + "<br>";
                }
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

                // Set for classifications found by name as well as for new ones, then the
                // description is replaced on each call.
                c.setImported(true); // this classification is part of the model, flag it
                c.setDescription(description);

                Iterator iter = relatedObjects.iterator();
                while (iter.hasNext()) {
                    Object object = iter.next();
                    if (object instanceof IFCROOT) {
                        IFCROOT related = (IFCROOT) object;
                        // get GUID
                        String guid = related.getGlobalId().getValue();

                        // get redox element
                        Item item = (Item) getModel().getImportedObjects().get(guid);
                        // Type objects are matched through getImportedType rather than the GUID
                        // map, because the type entity is found from the IFC type by that lookup;
                        // other related objects are classified only when an Entity was imported
                        // for them.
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
     * Escapes the five HTML-special characters: a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. A
     * null text yields the literal word null, which is what a missing edition shows in the
     * classification description.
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

    /**
     * Scratch set shared by all instances, cleared before each use and after the loop in
     * groupObjects so no entities stay referenced between calls.
     */
    private final static SortedSet<SEntity> OLD_GROUPING = new TreeSet<SEntity>();

    /**
     * Relates the group to each grouped imported entity through Groups, keyed by the IFC
     * relation's GUID. The group itself is skipped, and an entity already grouped by this group is
     * not related again, so repeated relations or a re-import add no duplicate links.
     */
    protected void groupObjects(SGroup group, IFCRELATIONSHIP ifcRelation,
            IFCOBJECTDEFINITION_VECTOR relatedObjects)
    {
        Iterator iter = relatedObjects.iterator();
        while (iter.hasNext()) {
            // get ifc object
            IFCOBJECTDEFINITION objectDefinition = (IFCOBJECTDEFINITION) iter.next();

            objectDefinition.getClass();

            // get uid
            String uid = objectDefinition.getGuid();

            // find grouped object
            SEntity grouped = getModel().getImportedObjects().get(uid);

            if (grouped == group) {
                continue;
            }

            if (grouped != null) {
                // check if these entities have already grouping set
                OLD_GROUPING.clear();
                grouped.getRelated(Groups.class, true, SEntity.class, 1, OLD_GROUPING);
                if (!OLD_GROUPING.contains(group)) {
                    // add new group
                    group.relate(Groups.class, grouped, ifcRelation.getGuid());
                }
            }
        }
        OLD_GROUPING.clear();
    }

    /**
     * Reads the group's IsGroupedBy relation; groups not imported as entities, or without that
     * relation, are skipped.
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

    /**
     * Builds an SSpaceBoundary for the relation: its physical flag and label, its profile from the
     * connection geometry, the BoundedBy link from the space, a contains-referenced link from the
     * space to the bounding element, and a Provides link from that element to the boundary.
     */
    protected void exportIfcRelSpaceBoundary(IFCRELSPACEBOUNDARY ifcSpaceBoundary)
    {
        // get space
        IFCSPACE ifcSpace = ifcSpaceBoundary.getRelatingSpace();

        // get space redox element
        String spaceID = ifcSpace.getGlobalId().getValue();
        SSpace space = (SSpace) getModel().getEntityWithGuid(spaceID, SSpace.class);

        // get space boundary
        String spaceBoundaryID = ifcSpaceBoundary.getGuid();
        // Only PHYSICAL counts as physical; VIRTUAL, NOTDEFINED or a missing value give false.
        boolean isPhysical = IFCPHYSICALORVIRTUALENUM.PHYSICAL.equals(
                ifcSpaceBoundary.getPhysicalOrVirtualBoundary());
        String name = convertLabelToString(ifcSpaceBoundary.getName());
        SSpaceBoundary spaceBoundary =
                (SSpaceBoundary) getModel().getEntityWithGuid(spaceBoundaryID, SSpaceBoundary.class);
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
                createRelation(SContainsReferenced.class, null, spaceID, elementID);
                Entity element = (Entity) getModel().getImportedObjects().get(elementID);
                if (element != null) {
                    element.relate(SProvides.class, spaceBoundary, true);
                }
            }
        }
    }

    /**
     * Each virtual element with exactly two space boundaries has them linked to each other, both
     * ways, through SProvides, then the element is deleted; with any other number of boundaries
     * only the deletion happens.
     */
    private void removeVirtualElements()
    {
        Entity[] elements = getModel().findAll(SVirtualElement.class);
        for (int i = 0; i < elements.length; i++) {
            // connect the two boundaries of a virtual element directly to each other
            SortedSet boundaries = elements[i].getRelated(SProvides.class, true, SSpaceBoundary.class);
            // The two boundaries are the first and last of the sorted set, which for a set of two
            // are the two distinct boundaries.
            if (boundaries.size() == 2) {
                SSpaceBoundary sb1 = (SSpaceBoundary) boundaries.first();
                SSpaceBoundary sb2 = (SSpaceBoundary) boundaries.last();
                sb1.relate(SProvides.class, sb2, true);
                sb2.relate(SProvides.class, sb1, true);
            }
            getModel().deleteImportedEntity((SEntity) elements[i], true);
        }
    }

	// ///////////////////////////////////////////////////////////////////
	// Ifc2x Creation Related Functions
	// ///////////////////////////////////////////////////////////////////

	private void importSpaceBoundaryProfile(SSpace space,
											SSpaceBoundary spaceBoundary,
											IFCRELSPACEBOUNDARY relation) {
		// Only surface connection geometry is read; the profile comes from either a curve-bounded
		// plane, with outer and inner boundaries placed by its basis plane, or an open profile
		// swept linearly, and an area is set only in the swept case.
		IFCCONNECTIONGEOMETRY geometry = relation.getConnectionGeometry();
		if (geometry instanceof IFCCONNECTIONSURFACEGEOMETRY) {
			IFCCONNECTIONSURFACEGEOMETRY surfaceGeometry = (IFCCONNECTIONSURFACEGEOMETRY)geometry;
			IFCSURFACEORFACESURFACE surface = surfaceGeometry.getSurfaceOnRelatingElement();
			if (surface instanceof IFCSURFACE) {
				double area = 0.;
				TransformationMatrix transform = null;
				Point[] outerCurve = null;
				IFCCURVE_VECTOR vector = null;
				// Curve-bounded planes keep their inner boundaries in vector for the inner
				// contours below.
				if (surface instanceof IFCCURVEBOUNDEDPLANE) {
					// Curve bounded planar space boundary surface
					IFCCURVEBOUNDEDPLANE boundedPlane = (IFCCURVEBOUNDEDPLANE)surface;
					IFCCURVE ifcCurve = boundedPlane.getOuterBoundary();
					outerCurve = getPointsFromCurve(ifcCurve, true);
					vector = boundedPlane.getInnerBoundaries();
					IFCPLANE plane = boundedPlane.getBasisSurface();
					if (plane != null) {
						transform = getCoordinateSystem(plane.getPosition());
					}
				} else if (surface instanceof IFCRECTANGULARTRIMMEDSURFACE) {
					// Rectangular trimmed surfaces are not imported
				} else if (surface instanceof IFCSURFACEOFLINEAREXTRUSION) {
					// Space boundary swept surface
					IFCSURFACEOFLINEAREXTRUSION linearExtrusion = (IFCSURFACEOFLINEAREXTRUSION)surface;
					transform = getCoordinateSystem(linearExtrusion.getPosition());
					double depth = convertLengthMeasure(linearExtrusion.getDepth());
					IFCPROFILEDEF sweptCurve = linearExtrusion.getSweptCurve();
					Profile profile = profileUtils.getProfile(sweptCurve, null);
					Point[] curve = profile.getOuterCurve();
					// Only open profiles are handled here
					if (sweptCurve instanceof IFCARBITRARYOPENPROFILEDEF && curve.length >= 3) {
						// Length of the curve, multiplied by the depth below
						for (int i = 0; i < curve.length - 2; i++) {
							area += curve[i].distance(curve[i+1]);
						}
						area = AreaUnitType.SQUARE_MILLIMETER.getInternalValue(area * depth);
						// Outer contour
						outerCurve = new Point[2 * curve.length - 2];
						// The contour walks the profile along the base and back along the top: for
						// points c0, c1, c2 it becomes c0, c1, then c1 and c0 raised by depth in
						// z.
						for (int i = 0; i < curve.length - 1; i++) {
							int j = outerCurve.length - 1 - i;
							outerCurve[i] = new Point(curve[i]);
							outerCurve[j] = new Point(curve[i]);
							outerCurve[j].z += depth;
						}
						// No inner contours are defined
					}
				}
				// Fewer than three contour points, or no contour at all as for rectangular trimmed
				// surfaces, leave the boundary without coordinate system or profile.
				if (outerCurve != null && outerCurve.length > 2) {
					// Space boundary coordinate system
					CoordinateSystem cs = spaceBoundary.getCoordinateSystem();
					// The boundary's coordinate system is created once with the space's system as
					// origin; on re-import the existing one is re-attached to the space, then both
					// cases take the surface placement when there is one.
					if (cs == null) {
						cs = new CoordinateSystem(space, space.getCoordinateSystem());
						getModel().add(cs);
						spaceBoundary.setCoordinateSystem(cs);
					} else {
						cs.origin.setValue(space.getCoordinateSystem()); // Reset origin
					}
					if (transform != null) {
						cs.setTransformation(transform);
					}
					// Area attribute
					if (area > 0.) {
						spaceBoundary.area.setValue(area, true);
					}
					// Space boundary profile
					if (!GeomUtils2D.isCounterClockWise(outerCurve)) {
						GeomUtils.reverse(outerCurve);
					}
					Point[][] innerCurves = null;
					if (vector != null) {
						ArrayList curveList = new ArrayList(vector.size());
						Iterator iter = vector.iterator();
						while (iter.hasNext()) {
							IFCCURVE ifcCurve = (IFCCURVE)iter.next();
							Point[] curve = getPointsFromCurve(ifcCurve, true);
							if (curve != null) {
								// Inner curves that cannot be sampled are skipped; if none remain,
								// the profile gets no inner contours.
								if (GeomUtils2D.isCounterClockWise(curve)) {
									GeomUtils.reverse(curve);
								}
								curveList.add(curve);
							}
						}
						if (!curveList.isEmpty()) {
							innerCurves = (Point[][]) curveList.toArray(new Point[curveList.size()][]);
						}
					}
					Profile profile = ProfileFactory.createArbitraryProfile("", null, outerCurve, innerCurves);
					spaceBoundary.profile.setValue(profile);
				}
			}
		}
	}

	/**
	 * Exports IfcRelFillsElement information.
	 */
	protected void exportIfcRelFillsElement(IFCRELFILLSELEMENT relation) {
		// Relates the filling element, such as a door or window, to the opening through SFills;
		// without an opening or without the filler's GlobalId nothing is created.
		IFCOPENINGELEMENT relatingOpeningElement = relation.getRelatingOpeningElement();
		if (relatingOpeningElement != null) {
			String relatingObjectID = relatingOpeningElement.getGlobalId().getValue();
			IFCELEMENT relatedBuildingElement = relation.getRelatedBuildingElement();
			IFCGLOBALLYUNIQUEID globalId = (relatedBuildingElement != null) ? relatedBuildingElement.getGlobalId() : null;
			if (globalId != null) {
				String fillingID = globalId.getValue();
				createRelation(SFills.class, relation, fillingID, relatingObjectID);
			}
		}
	}

	/**
	 * Exports IfcRelVoidsElement information.
	 */
	protected void exportIfcRelVoidsElement(IFCRELVOIDSELEMENT relation) {
		relation.getGuid();
		IFCELEMENT relatingBuildingElement = relation.getRelatingBuildingElement();
		String relatingObjectID = relatingBuildingElement.getGlobalId().getValue();
		IFCFEATUREELEMENTSUBTRACTION relatedOpening = relation.getRelatedOpeningElement();
		String openingID = relatedOpening.getGlobalId().getValue();
		Class relationClass = SVoids.class;
		final IFCLABEL objectType = relatedOpening.getObjectType();
		// Openings whose ObjectType is Recess, in any case, get SPartiallyVoids; all others get
		// SVoids. Either relation runs from the opening to the host element.
		if (objectType != null && objectType.getStringValue().compareToIgnoreCase("Recess") == 0) {
			relationClass = SPartiallyVoids.class;
		}

		createRelation(relationClass, relation, openingID, relatingObjectID);
	}

	/**
	 * Exports IfcRelAggregates information.
	 */
	protected void exportIfcRelAggregates(IFCRELAGGREGATES relation) {
		Vector relElementsIDs = new Vector();
		Class cRelation;
		IFCOBJECTDEFINITION relatingObject = relation.getRelatingObject();
		// Parts of an element decompose it; parts of anything else, such as a building split into
		// storeys, are contained by it. Related objects without a GlobalId are skipped.
		cRelation = (relatingObject instanceof IFCELEMENT? SDecomposes.class : SContains.class);
		String relatingObjectID = relatingObject.getGlobalId().getValue();
		IFCOBJECTDEFINITION_VECTOR relatedObjects = relation.getRelatedObjects();
		for (Enumeration relatedObjects_enum = relatedObjects.elements(); relatedObjects_enum.hasMoreElements();) {
			IFCOBJECTDEFINITION relatedObject = (IFCOBJECTDEFINITION) relatedObjects_enum.nextElement();
			IFCGLOBALLYUNIQUEID globalId = relatedObject.getGlobalId();
			if( globalId != null ) {
				String relatedObjectID = globalId.getValue();
				relElementsIDs.add(relatedObjectID);
			}
		}
		createRelation( cRelation  , relation, relatingObjectID, relElementsIDs);
	}

	/**
	 * Exports IfcRelContainedInSpatialStructure information.
	 */
	protected void exportIfcRelContainedInSpatialStructure(IFCRELCONTAINEDINSPATIALSTRUCTURE relation) {
		Vector relElementsIDs = new Vector();
		IFCSPATIALSTRUCTUREELEMENT relatingStructure = relation.getRelatingStructure();
		String relatingStructureID = relatingStructure.getGlobalId().getValue();
		IFCPRODUCT_VECTOR relatedElements = relation.getRelatedElements();
		if (relatedElements != null) {
			for (Enumeration enu = relatedElements.elements(); enu.hasMoreElements();) {
				Object element = enu.nextElement();
				// Members that are not products are logged and skipped; the SContains relation
				// then runs from the structure to each remaining product.
				if (element instanceof IFCPRODUCT) {
					IFCPRODUCT relatedElement = (IFCPRODUCT) element;
					IFCGLOBALLYUNIQUEID globalId = relatedElement.getGlobalId();
					if( globalId != null ) {
						String relatedElementID = globalId.getValue();
						relElementsIDs.add( relatedElementID );
					}
				} else if (element != null) {
					// Related element is not a product
					Class from = relatingStructure.getClass();
					Class to = element.getClass();
					LOG.error("Invalid IFCRELCONTAINEDINSPATIALSTRUCTURE relation from " + from + " to " + to);
				}
			}
			createRelation(SContains.class, relation, relatingStructureID, relElementsIDs);
		}

	}

	private void exportIfcRelConnectsElements(IFCRELCONNECTSELEMENTS relation){
		IFCELEMENT relatingElement = relation.getRelatingElement();
		String relatingelementID = relatingElement.getGuid();
		IFCELEMENT relatedElement = relation.getRelatedElement();

		// One SConnects from the relating to the related element, keyed by the relation's GUID;
		// createRelation ignores pairs where either side was not imported.
		createRelation( SConnects.class, relation, relatingelementID, relatedElement.getGuid() );
	}

	/**
	 * Creates SServes from the system to each related spatial element that is a product; a missing
	 * system or list creates nothing.
	 */
	private void exportIfcRelServicesBuildings(IFCRELSERVICESBUILDINGS relation){
		IFCSYSTEM system = relation.getRelatingSystem();
		IFCSPATIALSTRUCTUREELEMENT_VECTOR relatedElements = relation.getRelatedBuildings();
		if (system != null && relatedElements != null) {
			String relatingelementID = system.getGuid();
			for (Object obj: relatedElements) {
				if (obj instanceof IFCPRODUCT) {
					IFCPRODUCT ifcproduct = (IFCPRODUCT) obj;
					createRelation(SServes.class, relation, relatingelementID, ifcproduct.getGuid());
				}
			}
		}
	}

	/**
	 * Exports IfcRelConnectsPathElements information.
	 */
	protected void exportIfcRelConnectsPathElements(IFCRELCONNECTSPATHELEMENTS relation) {
		IFCELEMENT relatingElement = relation.getRelatingElement();
		String relatingelementID = relatingElement.getGuid();
		IFCELEMENT relatedElement = relation.getRelatedElement();

		// Path connections get their own relation class so they can be told apart from the generic
		// SConnects of exportIfcRelConnectsElements.
		createRelation( SConnectsPathElements.class, relation, relatingelementID, relatedElement.getGuid() );
	}

	private void exportRelCoversBldgElements(IFCRELCOVERSBLDGELEMENTS relation) {
		Vector<String> relElementsIDs = new Vector<String>();
		IFCOBJECTDEFINITION relatingObject = relation.getRelatingBuildingElement();
		String relatingObjectID = relatingObject.getGuid();
		IFCOBJECTDEFINITION_VECTOR relatedObjects = relation.getRelatedCoverings();
		for (Enumeration relatedObjects_enum = relatedObjects.elements(); relatedObjects_enum.hasMoreElements();) {
			IFCOBJECTDEFINITION relatedObject = (IFCOBJECTDEFINITION) relatedObjects_enum.nextElement();
			IFCGLOBALLYUNIQUEID globalId = relatedObject.getGlobalId();
			if( globalId != null ) {
				String relatedObjectID = globalId.getValue();
				relElementsIDs.add(relatedObjectID);
			}
		}
		// Uses the relation constant from SCovering, running from the covered element to each
		// covering whose GlobalId is present.
		createRelation(SCovering.COVERS_ELEMENTS_RELATION, relation, relatingObjectID, relElementsIDs);
	}

	/**
	 * Starts from the relation's relating port and walks every IFCRELCONNECTSPORTS in its
	 * ConnectedFrom list. For each, both ports are traced to their elements through ContainedIn,
	 * and the two elements get an SConnects and an SConnectedTo; the latter also records SPort
	 * objects for both ports. A port without ConnectedFrom entries produces nothing.
	 */
	private void exportIfcRelConnectsPortToElement(IFCRELCONNECTSPORTTOELEMENT ifcrelconnectsporttoelement) {
		IFCPORT portFrom = ifcrelconnectsporttoelement.getRelatingPort();
		IFCRELCONNECTSPORTS_VECTOR connectedFrom = portFrom.getConnectedFrom();
		if (connectedFrom != null) {
			Iterator iter = connectedFrom.iterator();
			while (iter.hasNext()) {
				IFCRELCONNECTSPORTS connectsPorts = (IFCRELCONNECTSPORTS)iter.next();
				// Ports
				IFCPORT relatingPort = connectsPorts.getRelatingPort();
				IFCELEMENT relatingElement = relatingPort.getContainedIn().getRelatedElement();

				IFCPORT relatedPort = connectsPorts.getRelatedPort();
				IFCELEMENT relatedElement = relatedPort.getContainedIn().getRelatedElement();

				// SConnects
				createRelation(SConnects.class, ifcrelconnectsporttoelement,
						relatingElement.getGuid(), relatedElement.getGuid());

				// SConnectedTo
				SConnectedTo connected = (SConnectedTo)createRelation(SConnectedTo.class, ifcrelconnectsporttoelement,
						relatingElement.getGuid(), relatedElement.getGuid());
				// Ports
				if (connected != null) {
					// The ports are attached only when createRelation returned a relation, that is
					// when both elements were imported and differ.
					SPort importedRelatingPort = importPort(relatingPort);
					SPort importedRelatedPort = importPort(relatedPort);
					connected.relatePorts(importedRelatingPort, importedRelatedPort);
				}
			}
		}
	}

	/**
	 * Builds a new SPort on each call from the port's GUID, name and description; flow direction
	 * is read only for distribution ports and is null otherwise.
	 */
	private SPort importPort(IFCPORT port) {
		String guid = port.getGuid();
		String name = convertLabelToString(port.getName());
		String description = convertLabelToString(port.getDescription());
		String flowDirection = null;
		if (port instanceof IFCDISTRIBUTIONPORT) {
			IFCDISTRIBUTIONPORT distributionPort = (IFCDISTRIBUTIONPORT)port;
			IFCFLOWDIRECTIONENUM direction = distributionPort.getFlowDirection();
			flowDirection = (direction != null) ? direction.getStringValue() : null;
		}
		return new SPort(guid, flowDirection, name, description);
	}

	/**
	 * Relates the occupying actor to each related object with SOccupiesSpaces; createRelation
	 * skips ids that were not imported.
	 */
	private void exportIfcRelOccupiesSpaces( IFCRELOCCUPIESSPACES ifcreloccupiesspaces )
	{
		IFCACTOR actor = ifcreloccupiesspaces.getRelatingActor();
		IFCOBJECTDEFINITION_VECTOR relatedObjects = ifcreloccupiesspaces.getRelatedObjects();
		if ( actor != null && relatedObjects!=null )
		{
			Vector<String> relatedIds = new Vector<String>();
			for ( Object object: relatedObjects )
			{
				IFCOBJECTDEFINITION iObject = (IFCOBJECTDEFINITION) object;
				relatedIds.add( iObject.getGuid() );
			}
			createRelation( SOccupiesSpaces.class, ifcreloccupiesspaces, actor.getGuid(), relatedIds );
		}
	}

	/**
	 * Returns the materials of a material selection, cached by getMaterialHashKey: a layer set or
	 * its usage gives one material per layer, a single material a one-element list, and a material
	 * list one per member. A usage without a layer set gives null, and null is not cached, so it
	 * is recomputed on each call.
	 */
	protected List<SMaterial> getMaterialList( IFCMATERIALSELECT material ) {
		if( materialLayerSetMap == null ){
			materialLayerSetMap = new HashMap<Integer, List<SMaterial>>(51);
		}
	    Integer materialKey = getMaterialHashKey(material);
	    List<SMaterial> list = materialLayerSetMap.get(materialKey);
		if (list == null) {
			if (material instanceof IFCMATERIALLAYERSETUSAGE) {
				IFCMATERIALLAYERSETUSAGE usage = (IFCMATERIALLAYERSETUSAGE) material;
				IFCMATERIALLAYERSET layerSet = usage.getForLayerSet();
				if (layerSet != null) {
					list = (layerSet.getMaterialLayers() != null)
							? getMaterialListFromLayerSet(layerSet.getMaterialLayers()) : null;
				}
			} else if (material instanceof IFCMATERIAL ) {
				SMaterial mat = getMaterial( (IFCMATERIAL) material );
				if ( mat != null ) {
					list = new ArrayList<SMaterial>(1);
					list.add(mat);
				}
			} else if (material instanceof IFCMATERIALLIST) {
				IFCMATERIALLIST materialList = (IFCMATERIALLIST) material;
				IFCMATERIAL_VECTOR materials = materialList.getMaterials();
				if (materials != null && !materials.isEmpty()) {
					list = new ArrayList<SMaterial>( materials.size() );
					for( Iterator<?> iter = materials.iterator(); iter.hasNext(); ) {
						SMaterial mat = getMaterial( (IFCMATERIAL) iter.next() );
						if ( mat != null ) {
							list.add(mat);
						}
					}
				}
			}else if(material instanceof IFCMATERIALLAYERSET){
				IFCMATERIALLAYERSET ifcmateriallayerset = (IFCMATERIALLAYERSET) material;
				list = getMaterialListFromLayerSet(ifcmateriallayerset.getMaterialLayers());
			}
		    // Put the material reference for next use.
		    if (list != null && materialKey != null) {
		    	materialLayerSetMap.put(materialKey, list);
		    }
		}
	    return list;
	}

    /**
     * Transforms material layers into a list of materials.
     */
    private List<SMaterial> getMaterialListFromLayerSet(IFCMATERIALLAYER_VECTOR materials)
    {
	// Each layer goes through getMaterial(IFCMATERIALLAYER), which creates a material carrying the
	// layer's thickness; the list keeps the layer order and skips null results.
	List<SMaterial> list = new ArrayList<SMaterial>(materials.size());

	for (Iterator<?> iter = materials.iterator(); iter.hasNext();) {
	    SMaterial mat = getMaterial((IFCMATERIALLAYER) iter.next());
	    if (mat != null)
		list.add(mat);
	}

	return list;
    }

    /**
     * Fills a list with ifc materials retrieved from an ifc material.
     *
     * @param material
     *            ifc material object where the ifc materials should be retrieved.
     * @param list
     *            list in which the retrieved ifc materials are added.
     */
    private void getIfcMaterials(IFCMATERIALSELECT material, ArrayList<IFCMATERIAL> list)
    {
	// Flattens any material selection into its IFCMATERIAL leaves, recursing from usage to layer
	// set to layers to materials; a usage of a two-layer set adds both layer materials in layer
	// order.
	if (material instanceof IFCMATERIAL) {
	    list.add((IFCMATERIAL) material);
	} else if (material instanceof IFCMATERIALLAYER) {
	    IFCMATERIALLAYER layer = (IFCMATERIALLAYER) material;
	    getIfcMaterials(layer.getMaterial(), list);
	} else if (material instanceof IFCMATERIALLAYERSETUSAGE) {
	    IFCMATERIALLAYERSETUSAGE usage = (IFCMATERIALLAYERSETUSAGE) material;
	    getIfcMaterials(usage.getForLayerSet(), list);
	} else if (material instanceof IFCMATERIALLAYERSET) {
	    IFCMATERIALLAYERSET layerSet = (IFCMATERIALLAYERSET) material;
	    IFCMATERIALLAYER_VECTOR materials = layerSet.getMaterialLayers();
	    if (materials == null || materials.isEmpty())
		return;
	    for (Object obj : materials)
		getIfcMaterials((IFCMATERIALLAYER) obj, list);
	} else if (material instanceof IFCMATERIALLIST) {
	    IFCMATERIALLIST materialList = (IFCMATERIALLIST) material;
	    IFCMATERIAL_VECTOR materials = materialList.getMaterials();
	    if (materials == null || materials.isEmpty())
		return;
	    for (Object obj : materials)
		if (obj != null)
		    list.add((IFCMATERIAL) obj);
	}
    }

    /**
     * Retrieves a material from the hashmap or creates a new one in the case it is
     * not there. If a new one is created, it is also assigned with a thickness.
     */
    protected SMaterial getMaterial(IFCMATERIALLAYER ifcMaterial)
    {
	if (materialMap == null)
	    materialMap = new HashMap<>(51);
	SMaterial material = materialMap.get(ifcMaterial);

	if (material == null) {
	    material = getModel().create(SMaterial.class);
	    if (ifcMaterial != null) {
		IFCMATERIAL mat = ifcMaterial.getMaterial();
		if (mat != null) {
		    String name = convertLabelToString(mat.getName());
		    if (name != null)
			material.name.setValue(name, true);
		}
	    }
	    if (material != null) {
		// The layer thickness is converted to internal length units; a missing thickness gives 0.
		double thickness = convertPositiveLengthMeasure(ifcMaterial.getLayerThickness());
		material.thickness.setValue(thickness, true);
	    }
	}
	return material;
    }

    /**
     * Retrieves a material from the hashmap or inserts one in the case it is not
     * there already.
     */
    protected SMaterial getMaterial(IFCMATERIAL ifcMaterial)
    {
	if (materialMap == null)
	    materialMap = new HashMap<>(51);
	SMaterial material = materialMap.get(ifcMaterial);

	if (material == null) {
	    material = getModel().create(SMaterial.class);
	    if (ifcMaterial != null) {
		String name = convertLabelToString(ifcMaterial.getName());
		if (name != null)
		    material.name.setValue(name, true);
	    }
	    // Cached by IFC material instance, so all references to one IFCMATERIAL share a single
	    // SMaterial during the import.
	    materialMap.put(ifcMaterial, material);
	}
	return material;
    }

    /**
     * Returns a hash key based on the material type names and thicknesses.
     * 
     * To recognize identical materials the key is built with the material layer
     * set name and all its material names and layer thicknesses.
     */
    private Integer getMaterialHashKey(IFCMATERIALSELECT material)
    {
	int hashCode = 0;

	// A usage is replaced by its layer set, so a usage and its bare layer set produce the same
	// key.
	if (material instanceof IFCMATERIALLAYERSETUSAGE) {
	    IFCMATERIALLAYERSETUSAGE usage = (IFCMATERIALLAYERSETUSAGE) material;
	    IFCMATERIALLAYERSET layerSet = usage.getForLayerSet();
	    if (layerSet != null)
		material = layerSet;
	}

	// Example: a set named Ext with layers Brick and Insulation whose converted thicknesses are
	// 100 and 50 gives the key text Ext,Brick,100.0,Insulation,50.0, and the key is that text's
	// String hash; another set with the same names and thicknesses hashes alike and shares the
	// cached list.
	if (material instanceof IFCMATERIALLAYERSET) {
	    StringBuilder key = new StringBuilder(30);
	    IFCMATERIALLAYERSET layerSet = (IFCMATERIALLAYERSET) material;
	    String typeName = convertLabelToString(layerSet.getLayerSetName());
	    if (typeName != null) {
		key.append(typeName).append(',');
	    }
	    IFCMATERIALLAYER_VECTOR materials = layerSet.getMaterialLayers();
	    for (Iterator iter = materials.iterator(); iter.hasNext();) {
		IFCMATERIALLAYER layer = (IFCMATERIALLAYER) iter.next();
		IFCMATERIAL mat = layer.getMaterial();
		if (mat != null) {
		    String materialName = convertLabelToString(mat.getName());
		    if (materialName != null)
			key.append(materialName).append(',');
		}
		double thickness = convertPositiveLengthMeasure(layer.getLayerThickness());
		key.append(thickness).append(',');
	    }

	    hashCode = key.toString().hashCode();
	} else if (material instanceof IFCMATERIAL) {
	    // A single material is keyed by the hash of its name, so two materials with the same name
	    // share one cached list.
	    String typeName = convertLabelToString(((IFCMATERIAL) material).getName());
	    hashCode = typeName.hashCode();
	} else if (material instanceof IFCMATERIALLIST) {
	    // A material list uses its own hashCode; other selection kinds keep 0.
	    hashCode = material.hashCode();
	}

	return new Integer(hashCode);
    }

    /**
     * Returns the name of the type that should be created from a given material.
     */
    private String getTypeName(IFCMATERIALSELECT material)
    {
	// Type names come from a usage's layer set name or a single material's name, trimmed; material
	// lists and bare layer sets give null.
	String typeName = null;
	if (material instanceof IFCMATERIALLAYERSETUSAGE) {
	    IFCMATERIALLAYERSETUSAGE usage = (IFCMATERIALLAYERSETUSAGE) material;
	    IFCMATERIALLAYERSET layerSet = usage.getForLayerSet();
	    if (layerSet != null)
		typeName = convertLabelToString(layerSet.getLayerSetName());
	} else if (material instanceof IFCMATERIAL) {
	    typeName = convertLabelToString(((IFCMATERIAL) material).getName());
	} else if (material instanceof IFCMATERIALLIST) {
	    // no type name is read from a material list
	}
	if (typeName != null)
	    typeName = typeName.trim();
	return typeName;
    }

    /**
     * Sets the type and the thickness of the given component based on the given
     * material information.
     */
    protected void setTypeFromMaterial(IFCMATERIALSELECT material, SElement component)
    {
	// Gives walls, columns, beams, slabs and roofs a type named after their material, and sets the
	// thickness of walls, slabs and roofs to the summed layer thickness of a layer set usage:
	// layers of 100 and 50 make a wall 150 thick, while a total of 0 leaves the thickness alone.
	String typeName = getTypeName(material);
	double thickness = 0;
	if (material instanceof IFCMATERIALLAYERSETUSAGE) {
	    IFCMATERIALLAYERSETUSAGE usage = (IFCMATERIALLAYERSETUSAGE) material;
	    IFCMATERIALLAYERSET layerSet = usage.getForLayerSet();
	    if (layerSet != null) {
		IFCMATERIALLAYER_VECTOR materials = layerSet.getMaterialLayers();
		for (Iterator iter = materials.iterator(); iter.hasNext();)
		    thickness += convertPositiveLengthMeasure(((IFCMATERIALLAYER) iter.next()).getLayerThickness());
	    }
	} else if (material instanceof IFCMATERIALLIST) {
	    // no thickness is read from a material list
	}
	if (typeName != null) {
	    Class<? extends SType> typeClass = null;
	    if (component instanceof SWall)
		typeClass = SWallType.class;
	    else if (component instanceof SColumn)
		typeClass = SColumnType.class;
	    else if (component instanceof SBeam)
		typeClass = SBeamType.class;
	    else if (component instanceof SSlab)
		typeClass = SSlabType.class;
	    else if (component instanceof SRoof)
		typeClass = SRoofType.class;

	    if (typeClass != null) {
		SType type = importType(typeClass, typeName);
		LOG.debug("Setting type from material for {}", component.getUniqueId());
		component.type.setValue(type, true);
	    }
	}
	if (thickness > 0) {
	    if (component instanceof SWall)
		((SWall) component).thickness.setDoubleValue(thickness);
	    else if (component instanceof SSlab)
		((SSlab) component).thickness.setDoubleValue(thickness);
	    else if (component instanceof SRoof)
		((SRoof) component).thickness.setDoubleValue(thickness);
	}
    }

    /**
     * Exports the information that is described by this relation.
     */
    protected void exportIfcRelAssociatesMaterial(IFCRELASSOCIATESMATERIAL relation)
    {
	// For a type object the materials go to every object typed by it, without replacing materials
	// already set, and onto the SType; any other related object gets them with override, so a
	// direct association wins over a type's association whichever relation is processed first.
	IFCMATERIALSELECT relatingMaterial = relation.getRelatingMaterial();
	if (relatingMaterial == null) {
	    return;
	}
	List<SMaterial> materialList = getMaterialList(relatingMaterial);
	Iterator<?> relatedElements = relation.getRelatedObjects().iterator();
	while (relatedElements.hasNext()) {
	    IFCROOT element = (IFCROOT) relatedElements.next();
	    if (element instanceof IFCTYPEOBJECT) {
		assignMaterialFromType(relatingMaterial, materialList, (IFCTYPEOBJECT) element);
		assignMaterialToType((IFCTYPEOBJECT) element, materialList);
	    } else {
		IFCGLOBALLYUNIQUEID globalId = element.getGlobalId();
		assignMaterial(relatingMaterial, materialList, globalId, true);
	    }
	}
    }

    /**
     * Assigns the given material list to the corresponding type for a given ifc type.
     */
    private void assignMaterialToType(IFCTYPEOBJECT ifcType, List<SMaterial> materialList)
    {
	SType type = getImportedType(ifcType);
	if (type != null) {
	    type.material.setValue(materialList);
	}
    }

    /**
     * Finds the type class from the imported objects that use the given ifc type and
     * then imports the type with the given ifc type.
     */
    SType getImportedType(IFCTYPEOBJECT ifcType)
    {
	// The class comes from the imported entities typed by this IFC type: the inner loop stops at
	// the first non-null object, and each later IFCRELDEFINESBYTYPE replaces the class, so the
	// last relation's first object decides. With no typed objects the class stays null and no
	// SType is returned.
	Class<? extends SType> typeClass = null;
	IFCRELDEFINESBYTYPE_VECTOR definesByTypeVector = ifcType.getObjectTypeOf();
	if (definesByTypeVector != null) {
	    for (Object object : definesByTypeVector) {
		IFCRELDEFINESBYTYPE definesByType = (IFCRELDEFINESBYTYPE) object;
		IFCOBJECT_VECTOR objects = definesByType.getRelatedObjects();
		for (Object component : objects) {
		    if (component != null) {
			IFCGLOBALLYUNIQUEID globalId = ((IFCOBJECT) component).getGlobalId();
			SEntity imported = getModel().getImportedObjects().get(globalId.getValue());
			typeClass = getTypeClass(imported);
			if (typeClass != null) {
			    break;
			}
		    }
		}
	    }
	}

	return getImportedType(ifcType, typeClass);
    }

    /**
     * Returns the corresponding type for an given Ifc type object.
     *
     * @param ifcType
     *            type object that is imported.
     * @param typeClass
     *            class of the type is defined by these objects.
     *
     * @return the corresponding type.
     */
    SType getImportedType(IFCTYPEOBJECT ifcType, Class<? extends SType> typeClass)
    {
	// A missing Name gives an empty code; importType also receives the type's GlobalId, then the
	// description and the predefined type are copied onto the resulting type.
	String code = convertLabelToString(ifcType.getName());
	if (code == null) {
	    code = "";
	}

	if (typeClass != null) {
	    IFCGLOBALLYUNIQUEID typeId = ifcType.getGlobalId();
	    SType type = importType(typeClass, code, (typeId != null) ? typeId.getStringValue() : null);

	    String description = convertLabelToString(ifcType.getDescription());
	    type.description.setValue(description, true);

	    Ifc2xPredefinedTypeUtils.importPredefinedType(ifcType, type);
	    return type;
	}
	return null;
    }

    /**
     * Assigns the material information of the relating material to the geometry of
     * the related elements.
     */
    protected void exportMaterialFromIfcRelAssociatesMaterial(IFCRELASSOCIATESMATERIAL relation)
    {
	// Takes the colour of the first IFC material, in flattened order, whose first material
	// definition representation yields a MaterialInfo, and applies it to the geometry of each
	// related element that has geometry but no imported MaterialInfo yet.
	IFCMATERIALSELECT relatingMaterial = relation.getRelatingMaterial();
	if (relatingMaterial == null) {
	    return;
	}
	ArrayList<IFCMATERIAL> list = new ArrayList<IFCMATERIAL>();
	getIfcMaterials(relatingMaterial, list);
	MaterialInfo materialInfo = null;
	if (!list.isEmpty()) {
	    for (IFCMATERIAL ifcMaterial : list) {
		IFCMATERIALDEFINITIONREPRESENTATION_VECTOR representations = ifcMaterial
		        .getHasRepresentation();
		if (representations != null && representations.size() > 0) {
		    for (Object obj : representations) {
			// Only the first definition representation of each material is tried before moving on
			// to the next material.
			materialInfo = getMaterialInfo((IFCMATERIALDEFINITIONREPRESENTATION) obj);
			break;
		    }
		}
		if (materialInfo != null) {
		    break;
		}
	    }
	}
	if (materialInfo == null) {
	    return;
	}
	Iterator<?> relatedElements = relation.getRelatedObjects().iterator();
	while (relatedElements.hasNext()) {
	    IFCROOT element = (IFCROOT) relatedElements.next();
	    IFCGLOBALLYUNIQUEID globalId = element.getGlobalId();
	    if (globalId != null) {
		Object component = getModel().getImportedObjects().get(globalId.getValue());
		if (component instanceof SElement) {
		    SElement sElement = (SElement) component;
		    GEntity geometry = sElement.getGeometry();
		    if (geometry != null && geometry.getImportedMaterialInfo() == null) {
			geometry.setImportedMaterialInfo(materialInfo);
		    }
		}
	    }
	}
    }

    /**
     * Returns material information from a material definition.
     */
    private MaterialInfo getMaterialInfo(IFCMATERIALDEFINITIONREPRESENTATION matdef)
    {
	// Returns the first MaterialInfo found among the items of all representations of the
	// definition, or null when none carries a surface colour.
	MaterialInfo materialInfo = null;
	if (matdef == null) {
	    return materialInfo;
	}
	IFCREPRESENTATION_VECTOR representations = matdef.getRepresentations();
	if (representations == null || representations.isEmpty())
	    return materialInfo;

	for (Object repObj : representations) {
	    IFCREPRESENTATION representation = (IFCREPRESENTATION) repObj;
	    IFCREPRESENTATIONITEM_VECTOR items = representation.getItems();
	    if (items != null) {
		for (Object itemObj : items) {
		    IFCREPRESENTATIONITEM item = (IFCREPRESENTATIONITEM) itemObj;
		    materialInfo = convertToMaterialInfo(item);
		    if (materialInfo != null) {
			return materialInfo;
		    }
		}
	    }
	}
	return materialInfo;
    }

    /**
     * Assigns the material from a type object to all elements that use the type.
     */
    private void assignMaterialFromType(IFCMATERIALSELECT relatingMaterial, List<SMaterial> materialList,
                                        IFCTYPEOBJECT type)
    {
	// Uses override false, so objects that already received a material directly keep it.
	IFCRELDEFINESBYTYPE_VECTOR definesByTypeVector = type.getObjectTypeOf();
	if (definesByTypeVector != null) {
	    for (Object object : definesByTypeVector) {
		IFCRELDEFINESBYTYPE definesByType = (IFCRELDEFINESBYTYPE) object;
		IFCOBJECT_VECTOR objects = definesByType.getRelatedObjects();
		for (Object o : objects) {
		    IFCOBJECT component = (IFCOBJECT) o;
		    assignMaterial(relatingMaterial, materialList, component.getGlobalId(), false);
		}
	    }
	}
    }

    /**
     * Sets the given materials for the component with the given id.
     */
    private void assignMaterial(IFCMATERIALSELECT relatingMaterial, List<SMaterial> materialList,
                                IFCGLOBALLYUNIQUEID globalId, boolean override)
    {
	if (globalId != null) {
	    SEntity component = getModel().getImportedObjects().get(globalId.getValue());
	    if (component instanceof SElement) {
		// With override false, an element whose material is already set keeps it and its derived
		// type; each assignment also derives the element's type and thickness from the material.
		if (override || !((SElement) component).material.isValue()) {
		    ((SElement) component).material.setValue(materialList, true);
		    setTypeFromMaterial(relatingMaterial, (SElement) component);
		}
	    }
	}
    }

    private <T extends SType> T getType(Class<T> typeClass, IFCPRODUCT product)
    {
	// The type name comes from the Reference of the class's common pset, else, for doors and
	// windows only, from the name of the door or window style; with neither, no type is created
	// and null is returned.
	String code = getTypeFromPset(product);

	// if the type name could not be read from the property sets, try to use the
	// name of the DoorStyle or WindowStyle (which the element might be linked to in the file)
        if (code == null && (product instanceof IFCDOOR || product instanceof IFCWINDOW)) {
	    code = getTypeFromStyle(product);
	    if (code != null) {
	        LOG.debug("Getting type from style for door/window: {}", product.getGuid());
	    }
	}

	if (code != null) {
	    return importType(typeClass, code);
	}
	return null;
    }

    /**
     * Try to get the type name from the door or window style that the element uses.
     *
     * @param product
     *            The product (i.e. door or window) object.
     *
     * @return The type name from the door style or window style of the product.
     */
    private String getTypeFromStyle(IFCPRODUCT product)
    {
	String type = null;
	IFCRELDEFINES_VECTOR definedBy = product.getIsDefinedBy();
	// Every by-type relation is scanned; if several carry a matching style, the last one's name is
	// kept.
	if (definedBy != null)
	    for (Iterator iter = definedBy.iterator(); iter.hasNext();) {
		IFCRELDEFINES defines = (IFCRELDEFINES) iter.next();
		if (defines instanceof IFCRELDEFINESBYTYPE) {
		    IFCRELDEFINESBYTYPE definesbytype = (IFCRELDEFINESBYTYPE) defines;
		    IFCTYPEOBJECT relatingType = definesbytype.getRelatingType();
		    if (product instanceof IFCDOOR && relatingType instanceof IFCDOORSTYLE)
			type = convertLabelToString(((IFCDOORSTYLE) relatingType).getName());
		    else if (product instanceof IFCWINDOW && relatingType instanceof IFCWINDOWSTYLE)
			type = convertLabelToString(((IFCWINDOWSTYLE) relatingType).getName());
		}
	    }
	return type;
    }

    /**
     * Try to get the operation type from the door style that the element uses.
     *
     * @param door
     *            The door object.
     *
     * @return The operation type from the door style of the door.
     */
    private String getOperationFromStyle(IFCDOOR door)
    {
	// Returns the operation-type key of the last door style related by type, or null when there is
	// none; exportDoor hands that key to DoorOperationType.get.
	String operation = null;
	IFCRELDEFINES_VECTOR definedBy = door.getIsDefinedBy();
	if (definedBy != null)
	    for (Iterator iter = definedBy.iterator(); iter.hasNext();) {
		IFCRELDEFINES defines = (IFCRELDEFINES) iter.next();
		if (defines instanceof IFCRELDEFINESBYTYPE) {
		    IFCRELDEFINESBYTYPE definesbytype = (IFCRELDEFINESBYTYPE) defines;
		    IFCTYPEOBJECT relatingType = definesbytype.getRelatingType();
		    if (relatingType instanceof IFCDOORSTYLE) {
			IFCDOORSTYLE ifcDoorStyle = (IFCDOORSTYLE) relatingType;
			operation = ifcDoorStyle.getOperationType().getKey();
		    }
		}
	    }
	return operation;
    }

    /**
     * Searches the common property set of the object's class for a 'Reference' property.
     *
     * @param product an 'IFCOBJECT' subclass
     * @return the value of the 'Reference' property, or null if none is found
     */
    private String getTypeFromPset(IFCOBJECT product) {
        // Without a bundle entry psetName stays null and equalsIgnoreCase(null) matches no set, so
        // no type is found. Within the matching set, the first single-value property named
        // Reference gives the type, and the search stops at the first relation that yields one.
        String type = null;
        IFCRELDEFINES_VECTOR isDefinedBy = product.getIsDefinedBy();
        if (isDefinedBy != null) {
            String psetName = null;
            try {
                String className = product.getClass().getName();
                className = className.substring(className.lastIndexOf(".") + 1);
                psetName = COMMON_PSETS_BY_CLASSES.getString(className);
            }
            catch (MissingResourceException e) {
                String className = product.getClass().getName();
                className = className.substring(className.lastIndexOf(".") + 1);
                LOG.debug("No common pset defined for class {}", className);
            }

            for (Iterator iter = isDefinedBy.iterator(); iter.hasNext(); ) {
                IFCRELDEFINES defines = (IFCRELDEFINES) iter.next();
                if (defines instanceof IFCRELDEFINESBYPROPERTIES) {
                    IFCPROPERTYSETDEFINITION relatingDef
                            = ((IFCRELDEFINESBYPROPERTIES) defines).getRelatingPropertyDefinition();
                    if ((relatingDef instanceof IFCPROPERTYSET)
                            && relatingDef.getName().getStringValue().equalsIgnoreCase(psetName)) {
                        IFCPROPERTYSET pset = (IFCPROPERTYSET) relatingDef;
                        IFCPROPERTY_VECTOR properties = pset.getHasProperties();
                        for (Iterator iterator = properties.iterator(); iterator.hasNext(); ) {
                            Object element = iterator.next();
                            if (element instanceof IFCPROPERTYSINGLEVALUE) {
                                IFCPROPERTYSINGLEVALUE property =
                                        (IFCPROPERTYSINGLEVALUE) element;
                                String propertyName = property.getName().getStringValue();
                                IFCVALUE value = property.getNominalValue();
                                if ("Reference".equals(propertyName)) {
                                    type = getStringTypeSafeValue(value);
                                    break;
                                }
                            }
                        }
                    }
                }
                // stop at the first relation that yields a type
                if(type != null){
                    break;
                }
            }
        }
        return type;
    }

    protected <T extends SType> T getObjectType(Class<T> typeClass,
                                                IFCLABEL style,
                                                IFCLABEL name) {
        // Prefers the ObjectType label and falls back to Name when it is missing or empty: an
        // empty ObjectType and a Name of Wall-01 give a type named Wall-01, while both empty give
        // null.
        T type = null;
        String styleString = convertLabelToString(style);
        if (styleString == null || "".equals(styleString)) {
            styleString = convertLabelToString(name);
        }
        if (styleString != null && styleString.length() > 0) {
            type = importType(typeClass, styleString);
        }
        return type;
    }

    /**
     * Relates SEntities based on given parameters.
     */
    private void createRelation(Class cRelation,
                                IFCRELATIONSHIP ifcRelation,
                                String relatingID,
                                Vector relIDs) {
        // Relates the relating entity to each related id that was imported, keyed by the IFC
        // relation's GUID; ids that were not imported, and an entity related to itself, are
        // skipped. ifcRelation is dereferenced unconditionally here, so callers pass a relation.
        SEntity oRelatingEntity = null;
        SEntity oRelatedEntity = null;

        if (cRelation != null
                && relIDs != null
                && relatingID != null) {
            oRelatingEntity = getModel().getImportedObjects().get(relatingID);

            for (int i = 0; i < relIDs.size(); i++) {
                String sId = (String) relIDs.get(i);
                if (getModel().getImportedObjects().containsKey(sId)) {
                    oRelatedEntity = getModel().getImportedObjects().get(sId);
                    if (oRelatedEntity != null
                            && oRelatingEntity != null
                            && oRelatingEntity != oRelatedEntity) {
                        oRelatingEntity.relate(cRelation, oRelatedEntity, ifcRelation.getGuid());
                    }
                }
            }
        }

    }

    /**
     * Relates SEntities based on given parameters.
     */
    private Relation createRelation(Class cRelation,
                                    IFCRELATIONSHIP ifcRelation,
                                    String relatingID,
                                    String relatedID) {
        // Single-target form that returns the Relation made by relate, or null when either entity
        // is missing or both are the same; a null IFC relation gives a relation without GUID.
        SEntity oRelatingEntity = null;
        SEntity oRelatedEntity = null;

        if (cRelation != null
                && relatingID != null
                && relatedID != null) {
            if (getModel().getImportedObjects().containsKey(relatingID)) {
                oRelatingEntity = getModel().getImportedObjects().get(relatingID);
            }
            if (getModel().getImportedObjects().containsKey(relatedID)) {
                oRelatedEntity = getModel().getImportedObjects().get(relatedID);
                if (oRelatedEntity != null
                        && oRelatingEntity != null
                        && oRelatingEntity != oRelatedEntity) {
                    return oRelatingEntity.relate(cRelation,
                            oRelatedEntity, ifcRelation != null ? ifcRelation.getGuid() : null);
                }
            }
        }
        return null;
    }

    /**
     * Exports CoordinateSystem relation from an IFC object.
     */
    protected void exportCoordinateSystemRelation(IFCPRODUCT oProduct) {
        // Links the product's coordinate system to a reference system by setting its origin, which
        // builds the placement hierarchy: for a local placement the reference is the
        // PlacementRelTo system, for a grid placement a new system at the grid intersection.
        // Products without a reference keep their origin.
        IFCOBJECTPLACEMENT oLocalPlacement = oProduct.getObjectPlacement();
        if (oLocalPlacement != null) {
            // Get corresponding SAE entity
            String sId = stepModel.getUniqueID(oProduct);
            CoordinateSystem productPlacementCS = null;
            if (oLocalPlacement instanceof IFCLOCALPLACEMENT) {
                productPlacementCS = getRefForLocalPlacement((IFCLOCALPLACEMENT) oLocalPlacement);
            }
            else if (oLocalPlacement instanceof IFCGRIDPLACEMENT) {
                productPlacementCS = getRefForGridPlacement((IFCGRIDPLACEMENT) oLocalPlacement);
            }

            if (productPlacementCS != null) {
                SEntity oEntity = getModel().getImportedObjects().get(sId);
                if (oEntity != null) {
                    CoordinateSystem oCoord = oEntity.getCoordinateSystem();
                    // Prevents a system from becoming its own origin when the product's system was
                    // itself returned as the reference.
                    if (oCoord != null && oCoord != productPlacementCS) {
                        oCoord.origin.setValue(productPlacementCS, true);
                    }
                }
            }
        }
    }

    /**
     * Returns the ifc grid coordinate system related to the given intersection. The
     * assumption is that all the axes in an intersection belong to the same grid, so
     * it is enough to look at only the first axis.
     *
     * @param gridIntersection IFCVIRTUALGRIDINTERSECTION to analyze
     * @return An SAE Coordinate System
     */
    private CoordinateSystem getGridCoordinateSystem(IFCVIRTUALGRIDINTERSECTION gridIntersection) {
        // Looks at the first intersecting axis only and takes the first grid listing it as U axis,
        // else V, else W; returns that grid entity's coordinate system, or null when the grid was
        // not imported.
        IFCGRIDAXIS_VECTOR intersectingAxes = gridIntersection.getIntersectingAxes();
        // Get the first axis to see which grid it belongs to
        IFCGRIDAXIS axis = (IFCGRIDAXIS) intersectingAxes.get(0);

        CoordinateSystem oCoord = null;
        IFCGRID grid = null;
        IFCGRID_VECTOR partOfU = axis.getPartOfU();
        IFCGRID_VECTOR partOfV = axis.getPartOfV();
        IFCGRID_VECTOR partOfW = axis.getPartOfW();
        if (partOfU != null && !partOfU.isEmpty()) {
            grid = (IFCGRID) partOfU.get(0);
        }
        else if (partOfV != null && !partOfV.isEmpty()) {
            grid = (IFCGRID) partOfV.get(0);
        }
        else if (partOfW != null && !partOfW.isEmpty()) {
            grid = (IFCGRID) partOfW.get(0);
        }
        if (grid != null) {
            String sId = stepModel.getUniqueID(grid);
            SEntity oEntity = getModel().getImportedObjects().get(sId);
            if (oEntity != null) {
                oCoord = oEntity.getCoordinateSystem();
            }
        }
        return oCoord;
    }

    /**
     * Returns the grid intersection as the position point and the directions of the
     * grid axes.
     *
     * @param gridIntersection  IFCVIRTUALGRIDINTERSECTION to analyze
     * @param dir1              A placeholder vector used for returning the direction of the first axis
     * @param dir2              A placeholder vector used for returning the direction of the second axis
     * @param result            A placeholder vector used for returning the position point of the grid
     *                          intersection
     */
    private void getGridIntersection(IFCVIRTUALGRIDINTERSECTION gridIntersection,
                                     Vector3d dir1,
                                     Vector3d dir2,
                                     Vector3d result) {
        IFCGRIDAXIS_VECTOR intersectingAxes = gridIntersection.getIntersectingAxes();
        // Get the first and second axis
        IFCGRIDAXIS axis1 = (IFCGRIDAXIS) intersectingAxes.get(0);
        IFCGRIDAXIS axis2 = (IFCGRIDAXIS) intersectingAxes.get(1);

        // SameSense false reverses the axis points, which flips the axis direction and, below, the
        // sign of its offset.
        boolean sameSense1 = axis1.getSameSense().getBooleanValue();
        boolean sameSense2 = axis2.getSameSense().getBooleanValue();

        // Get the two points that define the first axis
        Point[] points1 = getPointsFromCurve(axis1.getAxisCurve(), sameSense1);

        // Get the two points that define the second axis
        Point[] points2 = getPointsFromCurve(axis2.getAxisCurve(), sameSense2);

        // Calculate axes directions from the two points defining them
        dir1.sub(points1[1], points1[0]);
        dir2.sub(points2[1], points2[0]);

        // When the axes intersect their directions are normalised; otherwise the directions fall
        // back to the X and Y axes.
        if (GeomUtils2D.lineLineIntersection(points1[0], points1[1], points2[0], points2[1],
                result)) {
            dir1.normalize();
            dir2.normalize();
        }
        else {
            dir1.set(1.0, 0.0, 0.0);
            dir2.set(0.0, 1.0, 0.0);
        }

        // Adjust intersection with offset distances
        IFCLENGTHMEASURE_VECTOR offsetDistances = gridIntersection.getOffsetDistances();
        // The first two offsets are read unconditionally; a third, when present, is a height
        // offset.
        double offset1 = convertLengthMeasure((REAL) offsetDistances.get(0));
        double offset2 = convertLengthMeasure((REAL) offsetDistances.get(1));
        double offset3 = 0.0;
        if (offsetDistances.size() == 3) {
            offset3 = convertLengthMeasure((REAL) offsetDistances.get(2));
        }

        if (!sameSense1) {
            offset1 = -offset1;
        }
        if (!sameSense2) {
            offset2 = -offset2;
        }

        // Each offset moves the point along the left-hand normal of its axis: with dir1 = (1,0)
        // and offset1 200 the point moves by (0,200); with dir2 = (0,1) and offset2 300 it moves
        // by (-300,0). The third offset is added to z.
        result.x += offset1 * -dir1.y + offset2 * -dir2.y;
        result.y += offset1 * dir1.x + offset2 * dir2.x;
        result.z += offset3;
    }

    /**
     * Returns the coordinate system of the grid placement.
     */
    private CoordinateSystem getRefForGridPlacement(IFCGRIDPLACEMENT ifcgridplacement) {

        // Get the placement location point
        IFCVIRTUALGRIDINTERSECTION intersection =
                ifcgridplacement.getPlacementLocation();
        // Builds a new coordinate system at the grid intersection, oriented along the first axis
        // or, when a reference intersection is given, along the line towards it, and places it in
        // the grid's coordinate system.
        Vector3d gridPoint = new Vector3d();
        Vector3d dir1 = new Vector3d();
        Vector3d dir2 = new Vector3d();
        getGridIntersection(intersection, dir1, dir2, gridPoint);

        IFCVIRTUALGRIDINTERSECTION refIntersection
                = ifcgridplacement.getPlacementRefDirection();
        if (refIntersection != null) {
            Vector3d refGridPoint = new Vector3d();
            // dir1 and dir2 are overwritten by this call; only refGridPoint is used, to recompute
            // the X direction.
            getGridIntersection(refIntersection, dir1, dir2, refGridPoint);
            dir1.sub(refGridPoint, gridPoint); // Direction for X axis
            dir1.normalize();
        }

        // Construct transformation matrix and coordinate system.
        Vector3d xVector = new Vector3d(dir1);
        // Y is X turned 90 degrees counter-clockwise in the XY plane and Z is X cross Y, so X =
        // (1,0,0) gives Y = (0,1,0) and Z = (0,0,1).
        Vector3d yVector = new Vector3d(-dir1.y, dir1.x, 0);
        Vector3d zVector = new Vector3d();
        zVector.cross(xVector, yVector);

        RotationMatrix rot = new RotationMatrix();
        rot.setRotation(xVector, yVector, zVector);
        TransformationMatrix matrix = new TransformationMatrix(rot, gridPoint, 1.0);
        CoordinateSystem result = new CoordinateSystem(null, matrix);

        // Find the grid from the intersecting axes and relate it to the coordinate system
        CoordinateSystem gridCS = getGridCoordinateSystem(intersection);
        if (gridCS != null) {
            result.origin.setValue(gridCS, true);
        }

        getModel().add(result);
        return result;
    }

    /**
     * Determines whether the product has a property set named psetName,
     * which in turn has a typeAttribute with a non-null value.
     */
    protected boolean isTypeDefinedInPset(IFCOBJECT component,
                                          String psetName,
                                          String typeAttribute) {
        // True when the named set, matched case-insensitively, contains a property named exactly
        // typeAttribute with a non-null nominal value. The first property with that name decides
        // the result, even if a later set of the same name has a value.
        IFCRELDEFINES_VECTOR relations = component.getIsDefinedBy();

        if (relations == null) {
            return false;
        }

        for (Iterator iter = relations.iterator(); iter.hasNext(); ) {
            IFCRELDEFINES relation = (IFCRELDEFINES) iter.next();
            if (relation instanceof IFCRELDEFINESBYPROPERTIES) {
                IFCPROPERTYSETDEFINITION relatingPropertySetDefinition =
                        ((IFCRELDEFINESBYPROPERTIES) relation).getRelatingPropertyDefinition();
                if (relatingPropertySetDefinition instanceof IFCPROPERTYSET) {
                    IFCPROPERTYSET ifcPropertySet = (IFCPROPERTYSET)
                            relatingPropertySetDefinition; // downcast to know the attributes

                    IFCLABEL setName = ifcPropertySet.getName();

                    if (setName != null && setName.getStringValue().equalsIgnoreCase(psetName)) {

                        if (ifcPropertySet.getHasProperties() == null) {
                            continue;
                        }

                        Enumeration props = ifcPropertySet.getHasProperties().elements();
                        while (props.hasMoreElements()) {
                            IFCPROPERTY property = (IFCPROPERTY) props.nextElement();
                            String propertyName = property.getName() != null ?
                                    property.getName().getStringValue() : "";
                            if (typeAttribute.equals(propertyName)) {
                                IFCVALUE value =
                                        ((IFCPROPERTYSINGLEVALUE) property).getNominalValue();
                                if (value != null) {
                                    return true;
                                }
                                else {
                                    return false;
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Exports an IfcBuildingElementProxy from the IFC-file.
     */
    protected void exportBuildingElementProxy(final IFCBUILDINGELEMENTPROXY oBProxy) {
        // Proxies become plain SObject entities; their type comes from the pset Reference, else
        // from ObjectType or Name.
        String uid = oBProxy.getGuid();
        SObject sObject;
        sObject = (SObject) importIfcObject(uid, SObject.class);

        SType objectType = getTypeFromReferenceTypeOrName(sObject, oBProxy);

        if (objectType != null) {
            sObject.type.setValue(objectType);
        }

        //Set attributes
        setNameToLabel(oBProxy, uid);
        setBimToolId(oBProxy, uid);
    }

    /**
     * The type class follows the entity's kind through getTypeClass; a Reference in the class's
     * common pset wins, otherwise ObjectType, else Name, is used as the type name.
     */
    private SType getTypeFromReferenceTypeOrName(SEntity component, IFCOBJECT product) {
        Class<? extends SType> typeClass = getTypeClass(component);
        String type = getTypeFromPset(product);
        SType objectType;
        if (type != null) {
            objectType = importType(typeClass, type);
        }
        else {
            objectType = getObjectType(typeClass,
                    product.getObjectType(),
                    product.getName());
            LOG.debug("Type gotten from object type or name for: {}", product.getGuid());
        }
        return objectType;
    }

    /**
     * Exports an SEntity of the given class from the IFC object.
     */
    protected SEntity exportObject(final IFCOBJECT object,
                                   final Class clazz) {
        // Generic import for object kinds without a dedicated method: creates the entity of the
        // given class with its coordinate system, then sets its type, label, the tag for elements,
        // and the predefined type for assemblies, footings, piles and tendons.
        String uid = object.getGuid();
        SEntity entity = importIfcObject(uid, clazz);

        SType type = getTypeFromReferenceTypeOrName(entity, object);

        if (type != null) {
            entity.type.setValue(type);
        }

        // Set attributes
        setNameToLabel(object, uid);
        if (object instanceof IFCELEMENT) {
            IFCELEMENT ifcelement = (IFCELEMENT) object;
            setBimToolId(ifcelement, uid);
        }

        setPredefinedType(entity, object);
        return entity;
    }

    private void setPredefinedType(SEntity entity, IFCOBJECT ifcObject) {
        // Other object kinds keep their predefined type unchanged; a missing enum value clears it.
        if (ifcObject instanceof IFCELEMENTASSEMBLY) {
            IFCELEMENTASSEMBLY object = (IFCELEMENTASSEMBLY) ifcObject;
            IFCELEMENTASSEMBLYTYPEENUM predefinedType = object.getPredefinedType();
            entity.setPredefinedType(predefinedType != null ? predefinedType.getStringValue() : null);
        }
        else if (ifcObject instanceof IFCFOOTING) {
            IFCFOOTING object = (IFCFOOTING) ifcObject;
            IFCFOOTINGTYPEENUM predefinedType = object.getPredefinedType();
            entity.setPredefinedType(predefinedType != null ? predefinedType.getStringValue() : null);
        }
        else if (ifcObject instanceof IFCPILE) {
            IFCPILE object = (IFCPILE) ifcObject;
            IFCPILETYPEENUM predefinedType = object.getPredefinedType();
            entity.setPredefinedType(predefinedType != null ? predefinedType.getStringValue() : null);
        }
        else if (ifcObject instanceof IFCTENDON) {
            IFCTENDON object = (IFCTENDON) ifcObject;
            IFCTENDONTYPEENUM predefinedType = object.getPredefinedType();
            entity.setPredefinedType(predefinedType != null ? predefinedType.getStringValue() : null);
        }
    }

    /**
     * Exports system from the IFC-file.
     */
    protected void exportSystem(final IFCSYSTEM iSystem) {
        // The system's Description text becomes the name of an SObjectType, replacing the type
        // exportObject may have set; an empty description keeps that type.
        SEntity system = exportObject(iSystem, SSystem.class);

        // Get System type information from IFCSYSTEM.
        IFCTEXT description = iSystem.getDescription();
        if (description != null) {
            String sType = description.getStringValue();
            if (sType != null && !"".equals(sType)) {
                SObjectType type = importType(SObjectType.class, sType);
                system.type.setValue(type, true);
            }
        }
    }

    /**
     * Exports a railing from the IFC-file.
     */
    protected void exportRailing(IFCRAILING oRailing) {
        // Railings take their type only from the common pset Reference; the predefined type is
        // copied separately and is null when absent.
        String uid = oRailing.getGuid();
        SEntity railing = importIfcObject(uid, SRailing.class);

        String typeString = getTypeFromPset(oRailing);
        if (typeString != null) {
            SType type = importType(SRailingType.class, typeString);
            railing.type.setValue(type, true);
        }

        IFCRAILINGTYPEENUM predefinedType = oRailing.getPredefinedType();
        railing.setPredefinedType(predefinedType != null ? predefinedType.getStringValue() : null);

        // Set attributes
        setNameToLabel(oRailing, uid);
        setBimToolId(oRailing, uid);
    }

    /**
     * Exports a stair from the IFC-file.
     */
    protected void exportStair(IFCBUILDINGELEMENT oStair) {
        // Stairs and stair flights share SStair. Without a type from pset or style, a stair's
        // ShapeType key other than NOTDEFINED or USERDEFINED becomes the type name; flights have
        // no such fallback.
        String uid = oStair.getGuid();
        SStair stair = importIfcStair(uid);
        SStairType type = getType(SStairType.class, oStair);
        if (type == null && oStair instanceof IFCSTAIR) {
            IFCSTAIR ifcstair = (IFCSTAIR) oStair;
            IFCSTAIRTYPEENUM shapeType = ifcstair.getShapeType();
            if (shapeType != null && shapeType != IFCSTAIRTYPEENUM.NOTDEFINED && shapeType != IFCSTAIRTYPEENUM.USERDEFINED) {
                String typeString = shapeType.getKey();
                LOG.debug("Type assigned from shape type for stair: {}", oStair.getGuid());
                type = importType(SStairType.class, typeString);
            }
        }
        if (type != null) {
            stair.type.setValue(type);
        }
        setNameToLabel(oStair, uid);
        setBimToolId(oStair, uid);
    }

    /**
     * Exports a furniture from the IFC-file.
     */
    protected void exportFurniture(IFCFURNISHINGELEMENT furniture) {
        // Furnishing elements that are not furniture get an SFurniture entity without a type.
        String uid = furniture.getGuid();
        importIfcFurniture(uid);
        // Set attributes.
        setNameToLabel(furniture, uid);
        setBimToolId(furniture, uid);
    }

    protected void exportFurniture(IFCFURNITURE oFurniture) {

        String uid = oFurniture.getGuid();
        SFurniture furniture = importIfcFurniture(uid);
        SFurnitureType type = getType(SFurnitureType.class, oFurniture);

        if (type != null) {
            furniture.type.setValue(type);
        }
        
        setNameToLabel(oFurniture,uid);
        setBimToolId(oFurniture,uid);
    }
    
    protected void exportSpace(IFCSPACE oSpace) {
        
        // Name holds the space number and LongName the display name. ObjectType becomes the type
        // only when neither OccupancyType nor CodeUseType of Pset_SpaceCommon has a value, since
        // importSpaceCommon sets the type from those later; otherwise an empty type text is
        // passed.
        String uid = oSpace.getGuid();
        String number = convertLabelToString(oSpace.getName());
        String name = convertLabelToString(oSpace.getLongName());
        boolean typeDefinedInPset = isTypeDefinedInPset(oSpace, "Pset_SpaceCommon", "OccupancyType")
            || isTypeDefinedInPset(oSpace, "Pset_SpaceCommon", "CodeUseType");
        String type = !typeDefinedInPset ? convertLabelToString(oSpace.getObjectType()) : "";
        double dArea = 0;           // dummy value
        double dHeight = 0;         // dummy value
        double dPerimeter = 0;      // dummy value
        double dVolume = 0;         // dummy value
        
        final SSpace space = importIfcSpace(uid, name, number, dArea, dHeight, dPerimeter, dVolume,
                type);
        
        // Only EXTERNAL makes the space exterior; INTERNAL, NOTDEFINED and a missing value count
        // as interior.
        boolean interior = oSpace.getInteriorOrExteriorSpace()
                != IFCINTERNALOREXTERNALENUM.EXTERNAL;
        
        space.interiorSpace.setValue(interior, true);
        
        // Without an elevation the existing value is kept.
        if (oSpace.getElevationWithFlooring() != null) {
            double elevation = convertLengthMeasure(oSpace.getElevationWithFlooring());
            space.elevationWithFlooring.setValue(elevation, true);
        }
    }

    protected void exportWindow(IFCWINDOW oWindow) {
        String uid = oWindow.getGuid();
        // Windows take their type from the pset Reference or from the window style's name.
        SWindow window = (SWindow) importIfcObject(uid, SWindow.class);
        SWindowType windowType = getType(SWindowType.class, oWindow);
        
        if (windowType != null) {
            window.type.setValue(windowType, true);
        }
        
        setNameToLabel(oWindow,uid);
        setBimToolId(oWindow,uid);
    }
    
    protected void exportDoor(IFCDOOR oDoor) {
        String uid = oDoor.getGuid();
        SDoor door = (SDoor) importIfcObject(uid, SDoor.class);

        SDoorType doorType = getType(SDoorType.class, oDoor);
        if (doorType != null) {
            door.type.setValue(doorType, true);
        }
        // The operation comes from the door style; with no style the key is null and is passed to
        // DoorOperationType.get as it is.
        String operationKey = getOperationFromStyle(oDoor);
        DoorOperationType operationType = DoorOperationType.get(operationKey);
        door.operation.setValue(operationType);

        setNameToLabel(oDoor,uid);
        setBimToolId(oDoor,uid);
    }

    protected void exportOpening(IFCOPENINGELEMENT oOpening) {
        double dArea = 0;       // dummy value
        // Openings carry no type; their area is passed as zero to importIfcOpening.
        String uid = oOpening.getGuid();
        importIfcOpening(uid,dArea);
        setBimToolId(oOpening,uid);
        setNameToLabel(oOpening,uid);
    }

    protected void exportSlab(IFCSLAB oSlab) {
        String uid = oSlab.getGuid();
        // Slabs whose predefined type is ROOF are imported as SRoof with an SRoofType named by
        // ObjectType; all others become SSlab with an SSlabType.
        IFCSLABTYPEENUM predefinedType = oSlab.getPredefinedType();
        boolean isRoof = predefinedType != null
            && predefinedType.equals(IFCSLABTYPEENUM.ROOF);

        SEntity slab = importIfcObject(uid, isRoof ? SRoof.class : SSlab.class);
        slab.setPredefinedType(predefinedType != null ? predefinedType.getStringValue() : null);

        String sType = convertLabelToString(oSlab.getObjectType());
        if (sType != null) {
            SType type = importType((Class<? extends SType>) (isRoof ? SRoofType.class : SSlabType.class), sType);
            slab.type.setValue(type, true);
        }

        setNameToLabel(oSlab, uid);
        setBimToolId(oSlab,uid);
    }
    
    protected void exportRoof(IFCROOF oRoof) {
        double dArea = 0;       // dummy value
        double dVolume = 0;     // dummy value
        String uid = oRoof.getGuid();
        SRoof roof = importIfcRoof(uid,dArea,dVolume);
        SType roofType = getType(SRoofType.class, oRoof);
        
        // Falls back to the roof's ShapeType key, unless NOTDEFINED, as the type name when the
        // pset gives no Reference.
        if (roofType == null) {
            IFCROOFTYPEENUM shapeType = oRoof.getShapeType();
            if (shapeType != null && shapeType != IFCROOFTYPEENUM.NOTDEFINED) {
                String type = shapeType.getKey();
                roofType = this.importType(SRoofType.class, type);
            }
        }
        
        if (roofType != null) {
            roof.type.setValue(roofType, true);
        }
        
        setNameToLabel(oRoof, uid);
        setBimToolId(oRoof,uid);
    }

    protected void exportCovering(IFCCOVERING ifccovering) {
        
        final String uid = ifccovering.getGuid();
        final IFCCOVERINGTYPEENUM predefinedType = ifccovering.getPredefinedType();
        // Coverings with predefined type CEILING become SCeiling; the entity is created through
        // getComponentInstance and placed by importIfcCoordinateSystem, the same two steps
        // importIfcObject performs.
        final Class clazz = IFCCOVERINGTYPEENUM.CEILING.equals(predefinedType) ? 
                SCeiling.class : SCovering.class;
        
        final SEntity entity = getComponentInstance(clazz, uid);
        entity.setPredefinedType(predefinedType != null ? predefinedType.getStringValue() : null);
        importIfcCoordinateSystem(uid, entity);
        
        final SType stype = getType(SCoveringType.class, ifccovering);
        
        if (stype != null) {
            entity.type.setValue(stype, true);
        }
        
        setNameToLabel(ifccovering, uid);
        setBimToolId(ifccovering,uid);
    }

    protected void exportColumn(IFCCOLUMN oColumn) {
        double dArea = 0;                       // dummy value
        double dVolume = 0;                     // dummy value
        double dSectionArea = 0;                // dummy value
        String sType = null;
        String uid = oColumn.getGuid();
        importIfcColumn(uid,dArea,dVolume,dSectionArea,sType);
        
        setNameToLabel(oColumn, uid);
        setBimToolId(oColumn,uid);
    }

    protected void exportBeam(IFCBEAM oBeam) {
        double dArea = 0;                       // dummy value
        double dVolume = 0;                     // dummy value
        double dSectionArea = 0;                // dummy value
        String uid = stepModel.getUniqueID(oBeam);
        String sType = null;
        importIfcBeam(uid,dArea,dVolume,dSectionArea,sType);
        
        setNameToLabel(oBeam,uid);
        setBimToolId(oBeam,uid);
    }
    
    protected void exportWall(IFCBUILDINGELEMENT oWall) {
        String uid = oWall.getGuid();
        // Curtain walls become SCurtainWall and other walls SWall; the cast to SWall is applied to
        // both.
        Class targetClass = (oWall instanceof IFCCURTAINWALL) ? SCurtainWall.class : SWall.class;
        final SWall importedWall = (SWall) importIfcObject(uid, targetClass);
        
        Point[] axis = null;
        IFCPRODUCTREPRESENTATION ifcProductRepresentation = oWall.getRepresentation();
        if (ifcProductRepresentation != null) {
            IFCREPRESENTATION_VECTOR representations = ifcProductRepresentation.getRepresentations();
            if (representations != null) {
                Iterator ifcProductRepresentations = representations.iterator();
                while (ifcProductRepresentations.hasNext()) {
                    IFCREPRESENTATION rep = (IFCREPRESENTATION) ifcProductRepresentations.next();
                    if (rep instanceof IFCSHAPEREPRESENTATION) {
                        IFCSHAPEREPRESENTATION shape = (IFCSHAPEREPRESENTATION) rep;
                        // The first item of a shape representation identified as Axis, when it is
                        // a curve, becomes the wall baseline; a later Axis representation replaces
                        // an earlier one.
                        if ("Axis".equals(convertLabelToString(shape
                            .getRepresentationIdentifier())) && shape.getItems() != null
                            && shape.getItems().size() > 0
                            && shape.getItems().get(0) instanceof IFCCURVE) {
                            axis = getPointsFromCurve((IFCCURVE) shape.getItems().get(0), true);
                        }
                    }
                }
            }
        }

        if (axis != null) {
            importedWall.baseline.setValue(axis, true);
        }

        setNameToLabel(oWall,uid);
        setBimToolId(oWall,uid);

        // Only curtain walls get a type here; plain walls get theirs from Pset_WallCommon or from
        // their material.
        if (targetClass == SCurtainWall.class) {
            SWallType type = getType(SWallType.class, oWall);
            if (type != null) {
                importedWall.type.setValue(type, true);
            }
        }
    }
    
    protected void exportBuildingStorey(IFCBUILDINGSTOREY oStorey) {
        Double dArea = null;        // dummy value
        Double dHeight = null;      // dummy value
        Double dVolume = null;      // dummy value
        // Name is preferred; a blank Name falls back to LongName.
        String buildingStoreyName = convertLabelToString(oStorey.getName());
        if(buildingStoreyName == null || buildingStoreyName.trim().length() == 0) {
            buildingStoreyName = convertLabelToString(oStorey.getLongName());
        }
        String uid = oStorey.getGuid();
        final SBuildingStorey storey = importIfcBuildingStorey(uid, buildingStoreyName,
                dArea, dHeight, dVolume);
        
        // The elevation is converted from file length units; without it the bottom elevation keeps
        // its previous value.
        if (oStorey.getElevation() != null) {
            double elevation = convertLengthMeasure(oStorey.getElevation());
            storey.bottomElevation.setDoubleValue(elevation);
        }
    }

    protected void exportApplication(IFCAPPLICATION application) {
        if (application != null) {
            String fullName = convertLabelToString(application.getApplicationFullName());
            if (fullName != null) {
                // The flag is true only when the full name contains the checked substring; an
                // application without full name keeps the previous flag, which classification and
                // surface-model import read later.
                isArchiCAD = fullName.contains("ArchiCAD");
                getModel().setApplicationName(fullName);
            }
        }
    }
    
    protected void exportBuilding(IFCBUILDING oBuilding) {
        String name = convertLabelToString(oBuilding.getName());
        String uid = oBuilding.getGuid();
        final SBuilding building = importIfcBuilding(uid, name, 0.0, 0.0, null);

        // The building's elevation is set only when ElevationOfRefHeight is present.
        IFCLENGTHMEASURE elevationOfRefHeight = oBuilding.getElevationOfRefHeight();
        
        if (elevationOfRefHeight != null) {
            double elevation = convertLengthMeasure(elevationOfRefHeight);
            building.elevation.setValue(elevation, true);
        }
    }    
    
    protected void exportSite(IFCSITE oSite) {
        String name = convertLabelToString(oSite.getName());
        String uid = stepModel.getUniqueID(oSite);
        
        final SSite site = importIfcSite(uid, 0.0, 0.0, name);
        
        IFCLENGTHMEASURE refElevation = oSite.getRefElevation();
        
        if (refElevation != null) {
            double elevation = convertLengthMeasure(refElevation);
            site.elevation.setValue(elevation, true);
        }
        
        IFCCOMPOUNDPLANEANGLEMEASURE ifcLatitude = oSite.getRefLatitude();
        
        if (ifcLatitude != null) {
            // Latitude and longitude keep the compound degrees, minutes, seconds and
            // millionth-second form of the file.
            SAngleMeasure latitude = new SAngleMeasure(ifcLatitude.getDegrees(),
                    ifcLatitude.getMinutes(), ifcLatitude.getSeconds(),
                    ifcLatitude.getMillionthSecond());
            
            site.latitude.setValue(latitude, true);
        }
        
        IFCCOMPOUNDPLANEANGLEMEASURE refLongitude = oSite.getRefLongitude();
        
        if (refLongitude != null) {
            SAngleMeasure longitude = new SAngleMeasure(refLongitude.getDegrees(),
                    refLongitude.getMinutes(), refLongitude.getSeconds(),
                    refLongitude.getMillionthSecond());
            
            site.longitude.setValue(longitude, true);
        }
        
        final IFCPOSTALADDRESS sa = oSite.getSiteAddress();
        // A missing site address sets the site's address to null.
        final SAddress address = convertToAddress(sa);
        site.address.setValue(address, true);
        site.number.setValue(convertLabelToString(oSite.getLandTitleNumber()), true);
    }
    
    private SAddress convertToAddress(final IFCPOSTALADDRESS sa) {

        SAddress address = null;
        
        if (sa != null) {
            // Address lines are joined with newlines, skipping null lines: lines A and B give the
            // text A, newline, B, and no lines give a null address field.
            final StringBuilder lines = new StringBuilder();
            final IFCLABEL_VECTOR addressLines = sa.getAddressLines();
            
            if (addressLines != null) {
                for (Object obj : addressLines) {
                    final String line = convertLabelToString((IFCLABEL) obj);
                    
                    if (line != null) {
                        
                        if (lines.length() > 0) {
                            lines.append("\n");
                        }
                        
                        lines.append(line);
                    }
                }
            }
            
            address = new SAddress();
            address.internalLocation = convertLabelToString(sa.getInternalLocation());
            address.address = (lines.length() > 0) ? lines.toString() : null;
            address.postalBox = convertLabelToString(sa.getPostalBox());
            address.town = convertLabelToString(sa.getTown());
            address.region = convertLabelToString(sa.getRegion());
            address.postalCode = convertLabelToString(sa.getPostalCode());
            address.country = convertLabelToString(sa.getCountry());
        }
        
        return address;
    }
   
    protected void exportProject(IFCPROJECT oProject ) {
        String projectName = convertLabelToString(oProject.getName());
        String projectPhase = convertLabelToString(oProject.getPhase());
        String uid = oProject.getGuid();

        importIfcProject(uid,projectName,projectPhase);
    }

    /**
     * Reuses the occupant's existing organization and person and updates them from the actor,
     * which may be an organization, a person, or a person with organization; other actor kinds
     * leave both as they were.
     */
    private void exportOccupant(IFCOCCUPANT ifcOccupant) {
        IFCACTORSELECT iactor = ifcOccupant.getTheActor();
        final IFCOCCUPANTTYPEENUM predefinedType = ifcOccupant.getPredefinedType();

        SOccupant occupant = (SOccupant) getComponentInstance(SOccupant.class, ifcOccupant.getGuid());
        occupant.setPredefinedType(predefinedType != null ? predefinedType.getStringValue() : null);
        
        // The enum constant is looked up by the IFC enum's text, so both enums use the same
        // constant names.
        SOccupant.OccupantType type = predefinedType != null
            ? SOccupant.OccupantType.valueOf(predefinedType.getStringValue()) : null;
        occupant.occupantType.setValue(type, true);
        
        SOrganization organization = occupant.organization.getValue();
        SPerson person = occupant.person.getValue();

        if (iactor instanceof IFCORGANIZATION) {
            organization = exportOrganization((IFCORGANIZATION)iactor, organization);
        } else if (iactor instanceof IFCPERSON) {
            person = exportPerson((IFCPERSON)iactor, person);
        } else if (iactor instanceof IFCPERSONANDORGANIZATION) {
            IFCPERSONANDORGANIZATION pAndO = (IFCPERSONANDORGANIZATION) iactor;
            IFCPERSON iPerson = pAndO.getThePerson();

            if (iPerson != null) {
                person = exportPerson(iPerson, person);
            }

            IFCORGANIZATION iOrganization = pAndO.getTheOrganization();

            if (iOrganization != null) {
                organization = exportOrganization(iOrganization, organization);
            }
        }
        occupant.organization.setValue(organization, true);
        occupant.person.setValue(person, true);
    }

    private void exportTransportElement(IFCTRANSPORTELEMENT iTransportElement) {
        final String uid = iTransportElement.getGuid();
        final STransportElement element = (STransportElement) importIfcObject(uid,
                STransportElement.class);
        setBimToolId(iTransportElement,uid);
        
        // Transport elements use plain SType named by the pset Reference; the type is set after
        // the operation type.
        String typeFromPset = getTypeFromPset(iTransportElement);
        SType type = importType(SType.class, typeFromPset);
        
        final IFCTRANSPORTELEMENTTYPEENUM iOperationType = iTransportElement.getOperationType();
        if (iOperationType != null) {
            String ioperationName = iOperationType.getStringValue();
            STransportElement.OperationType operationType = STransportElement.OperationType
                    .valueOf(ioperationName);
            if (operationType != null) {
                element.operationType.setValue(operationType, true);
            }
        }
        
        element.type.setValue(type, true);
        setNameToLabel(iTransportElement, uid);
    }
    
    /**
     * Creates the person on first use, then replaces the IFC-sourced extension properties, so a
     * re-import does not accumulate telecom sets; given name, family name and id are set only when
     * present.
     */
    private SPerson exportPerson(IFCPERSON iPerson, SPerson person) {
        if (person == null) {
            person = new SPerson();
            getModel().add(person);
        }
        
        // Drop extension properties that came from IFC earlier.
        person.removeExtensionPropertiesWithSource("IFC");
        
        final String name = convertLabelToString(iPerson.getGivenName());
        
        if (name != null) {
            person.givenName.setValue(name, true);
        }
        
        final String family = convertLabelToString(iPerson.getFamilyName());
        
        if (family != null) {
            person.familyName.setValue(family, true);
        }
        
        final String id = (iPerson.getId() != null) ? iPerson.getId().getStringValue() : null;
        
        if (id != null) {
            person.id.setValue(id, true);
        }
        
        exportAddresses(iPerson, person);
        
        return person;
    }

    /**
     * Each telecom address becomes an extension property set with source IFC holding mail, phone
     * and fax lists plus pager and web page; each postal address replaces the person's postal
     * address, so the last one wins.
     */
    private void exportAddresses(IFCPERSON iPerson, SPerson person) {
        IFCADDRESS_VECTOR addresses = iPerson.getAddresses();
        if (addresses != null) {
            for (Object object : addresses) {
                IFCADDRESS address = (IFCADDRESS) object;
                if (address instanceof IFCTELECOMADDRESS) {
                    PropertySet pset = new PropertySet(person);
                    pset.setName("Telecom Address");
                    pset.setSource("IFC");

                    IFCTELECOMADDRESS telecomaddress = (IFCTELECOMADDRESS) address;
                    IFCLABEL_VECTOR electronicMailAddresses = telecomaddress.getElectronicMailAddresses();
                    IFCLABEL_VECTOR telephoneNumbers = telecomaddress.getTelephoneNumbers();
                    IFCLABEL_VECTOR facsimileNumbers = telecomaddress.getFacsimileNumbers();
                    IFCLABEL pagerNumber = telecomaddress.getPagerNumber();
                    IFCLABEL wwwHomePageURL = telecomaddress.getWWWHomePageURL();

                    pset.setValue("ElectronicMailAddresses", ObjectProperty.class, convertLabelsToList(
                        electronicMailAddresses), false);
                    pset.setValue("TelephoneNumbers", ObjectProperty.class, convertLabelsToList(telephoneNumbers),
                        false);
                    pset.setValue("FacsimileNumbers", ObjectProperty.class, convertLabelsToList(facsimileNumbers),
                        false);
                    pset.setValue("PagerNumber", StringProperty.class, convertLabelToString(pagerNumber), false);
                    pset.setValue("WWWHomePageURL", StringProperty.class, convertLabelToString(wwwHomePageURL), false);

                    person.addExtensionProperty("Telecom Address", pset);
                } else if (address instanceof IFCPOSTALADDRESS) {
                    SAddress postalAddress = convertToAddress((IFCPOSTALADDRESS) address);
                    person.setPostalAddress(postalAddress);
                }
            }
        }
    }

    /**
     * Returns null for a missing or empty vector; null labels are dropped from the list.
     */
    private List<String> convertLabelsToList(IFCLABEL_VECTOR labels) {
        if (labels != null && !labels.isEmpty()) {
            ArrayList<String> list = new ArrayList<String>(labels.size());
            for (int i = 0; i < labels.size(); i++) {
                Object object = labels.get(i);
                String v = convertLabelToString((STRING) object);
                if (v != null) {
                    list.add(v);
                }
            }
            return list;
        }
        return null;
    }

    /**
     * Creates the organization on first use; name, id and description are overwritten only when
     * the IFC value is present.
     */
    private SOrganization exportOrganization(IFCORGANIZATION iOrganization,
        SOrganization organization) {
        if (organization == null) {
            organization = new SOrganization();
            getModel().add(organization);
        }

        String name = convertLabelToString(iOrganization.getName());
        if (name != null) {
            organization.name.setValue(name, true);
        }

        String id = iOrganization.getId() != null ? iOrganization.getId().getStringValue() : null;
        if (id != null) {
            organization.id.setValue(id, true);
        }

        String desc = iOrganization.getDescription() != null ? iOrganization.getDescription().getStringValue() : null;
        if (desc != null) {
            organization.description.setValue(desc, true);
        }

        //TODO: link addresses
        return organization;
    }

    // shared MaterialInfo instances, keyed by equal MaterialInfo
    private HashMap materialInfoMap = new HashMap();

    /**
     * Only the first shell is inspected for a colour.
     */
    private MaterialInfo convertToMaterialInfo(IFCSHELL_VECTOR shells) {
        MaterialInfo info = null;

        if (shells != null && !shells.isEmpty()) {
            info = convertToMaterialInfo((IFCTOPOLOGICALREPRESENTATIONITEM) shells.firstElement());
        }
        return info;
    }

    /**
     * An item that is itself a styled item is read first; otherwise the styled items pointing at
     * it are tried in order until one yields a colour.
     */
    private MaterialInfo convertToMaterialInfo(IFCREPRESENTATIONITEM item) {
        MaterialInfo materialInfo = null;
        if (item instanceof IFCSTYLEDITEM) {
            IFCSTYLEDITEM styledItem = (IFCSTYLEDITEM) item;
            materialInfo = convertStyledItemToMaterialInfo(styledItem);
        }

        IFCSTYLEDITEM_VECTOR styledByItems = item.getStyledByItem();
        if (materialInfo == null && styledByItems != null && !styledByItems.isEmpty()) {
            for (Object obj : styledByItems) {
                IFCSTYLEDITEM styledItem = (IFCSTYLEDITEM) obj;
                materialInfo = convertStyledItemToMaterialInfo(styledItem);
                if (materialInfo != null) {
                    break;
                }
            }
        }
        return materialInfo;
    }

    /**
     * Returns the colour of the first surface shading or rendering found among the item's style
     * assignments; surface styles without shading, and other presentation styles, are skipped, and
     * null is returned when none is found.
     */
    private MaterialInfo convertStyledItemToMaterialInfo(IFCSTYLEDITEM styledItem) {
        IFCPRESENTATIONSTYLEASSIGNMENT_VECTOR styles = styledItem.getStyles();
        if (styles != null && !styles.isEmpty()) {
            for (Object styleObject : styles) {
                IFCPRESENTATIONSTYLEASSIGNMENT aStyle = (IFCPRESENTATIONSTYLEASSIGNMENT) styleObject;
                IFCPRESENTATIONSTYLESELECT_VECTOR presStyles = aStyle.getStyles();
                if (presStyles != null) {
                    for (Object presStyleObject : presStyles) {
                        IFCPRESENTATIONSTYLESELECT style = (IFCPRESENTATIONSTYLESELECT) presStyleObject;
                        if (style instanceof IFCSURFACESTYLE) {
                            IFCSURFACESTYLE surfacestyle = (IFCSURFACESTYLE) style;
                            IFCSURFACESTYLEELEMENTSELECT_VECTOR styleElements = surfacestyle.getStyles();

                            if (styleElements != null) {
                                for (Object sStyle : styleElements) {
                                    if (sStyle instanceof IFCSURFACESTYLESHADING) {
                                        IFCSURFACESTYLESHADING shading = (IFCSURFACESTYLESHADING) sStyle;
                                        IFCCOLOURRGB surfaceColour = shading.getSurfaceColour();
                                        float transparency = 0.0f;
                                        if (shading instanceof IFCSURFACESTYLERENDERING) {
                                            IFCSURFACESTYLERENDERING rendering = (IFCSURFACESTYLERENDERING) shading;
                                            transparency = (float) getNormalisedRatioMeasure(rendering.getTransparency(),
                                                0.0);

                                            // A transparency of exactly 1.0 is read as opaque; a
                                            // missing one is 0.
                                            if (transparency == 1.0f) {
                                                transparency = 0.0f; //Treat 1.0 transparency as non-transparent.
                                            }
                                        }

                                        MaterialInfo info = new MaterialInfo((float) getNormalisedRatioMeasure(
                                            surfaceColour.getRed(), 0.5),
                                            (float) getNormalisedRatioMeasure(surfaceColour.getGreen(), 0.5),
                                            (float) getNormalisedRatioMeasure(surfaceColour.getBlue(), 0.5), transparency, 0.0f);
                                        // Missing colour channels default to 0.5. Equal results
                                        // are shared through materialInfoMap, so many items end up
                                        // pointing to one MaterialInfo instance.
                                        MaterialInfo old = (MaterialInfo) materialInfoMap.get(info);
                                        if (old != null) {
                                            info = old;
                                        } else {
                                            materialInfoMap.put(info, info);
                                        }
                                        return info;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            return null;
        }
        return null;
    }

    /**
     * Builds the geometry for the instance with id sId, preferring the shape class asked for. An
     * instance that is not a product fails the cast, is printed and gives null; geometry failing
     * isValid is logged and discarded.
     */
    @Override
    public GEntity getProductShape(String sId, SEntity sEntity, Class shapeClass) {
        GEntity gEntity = null;

        // find corresponding step instance and get its products
        try {
            if (stepModel.getIdToInstances().containsKey(sId)) {
                IFCPRODUCT oProduct = (IFCPRODUCT) stepModel.getIdToInstances().get(sId);
                if (oProduct != null) {
                    // products can have geometrical representations
                    IFCPRODUCTREPRESENTATION ifcProductRepresentation = oProduct.getRepresentation();
                    if (ifcProductRepresentation == null) {
                        return null;
                    }
                    IFCREPRESENTATION_VECTOR representations = ifcProductRepresentation.getRepresentations();

                    if (representations != null) {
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

    private GEntity getGeometry(IFCREPRESENTATION_VECTOR representations, SEntity sEntity,
        Class shapeClass) {
        GEntity result = null;

        // The representation identified as Body is tried first; if it yields nothing, every shape
        // representation is tried in order until one does, the Body one included again.
        IFCSHAPEREPRESENTATION shapeRepresentation = findBodyRepresentation(representations);
        if (shapeRepresentation != null) {
            GEntity old = getOldGeometry(sEntity);
            result = getGeometry(shapeRepresentation, sEntity, shapeClass, old);
        }
        Enumeration enu = representations.elements();
        while (enu.hasMoreElements() && result == null) {
            Object representation = enu.nextElement();
            if (representation instanceof IFCSHAPEREPRESENTATION) {
                shapeRepresentation = (IFCSHAPEREPRESENTATION) representation;
                GEntity old = getOldGeometry(sEntity);
                result = getGeometry(shapeRepresentation, sEntity, shapeClass, old);
            }
        }

        //remember which entity a non-mapped shape representation belongs to
        if (result != null && !(result instanceof MappedGeometry)) {
            // The map lets later mapped items reuse this geometry instead of rebuilding it; mapped
            // results are not recorded because they already share a source.
            if (shapeRepresentation != null) {
                representationsMap.put(shapeRepresentation, sEntity);
            }
        }

        return result;
    }

    /**
     * Returns the entity's current geometry for reuse with its transformation reset to identity;
     * geometry failing isValid is unlinked from the entity and deleted, and null is returned so a
     * new one gets built.
     */
    private GEntity getOldGeometry(SEntity sEntity) {
        GEntity old = (sEntity != null) ? sEntity.getGeometry() : null;
        if (old != null) {
            if (old.isValid()) {
                old.setTransformation(IDENT);
            } else {
                sEntity.unrelate(SHasGeometry.class, old);
                old.delete();
                old = null;
            }
        }
        return old;
    }

    /**
     * The identifier is compared exactly, so Body in another case is not found here.
     */
    private IFCSHAPEREPRESENTATION findBodyRepresentation(IFCREPRESENTATION_VECTOR representations) {
        //first try find Body representation
        for (Object representation : representations) {
            if (representation instanceof IFCSHAPEREPRESENTATION) {
                IFCSHAPEREPRESENTATION ifcshaperepresentation = (IFCSHAPEREPRESENTATION) representation;
                IFCLABEL id = ifcshaperepresentation.getRepresentationIdentifier();
                if (id != null && "Body".equals(id.getStringValue())) {
                    return (IFCSHAPEREPRESENTATION) representation;
                }
            }
        }
        return null;
    }

    private GEntity getGeometry(IFCSHAPEREPRESENTATION shapeRepresentation, SEntity sEntity,
        Class shapeClass, final GEntity old) {
        GEntity result = null;

        IFCREPRESENTATIONITEM_VECTOR items = shapeRepresentation.getItems();
        if (items != null) {
            try {
                // Dispatch on RepresentationType, ignoring case: Brep and SurfaceModel build a
                // boundary representation, MappedRepresentation resolves mapped items,
                // GeometricSet builds tubes unless identified as Symbol, and a missing or other
                // type goes through getRepresentation with the requested shape class. Exceptions
                // are printed and give null, so the caller can try the next representation.
                String repType = convertLabelToString(shapeRepresentation.getRepresentationType());

                if (repType == null) {
                    result = getRepresentation(sEntity, items, shapeClass, old);

                } else if ("Brep".equalsIgnoreCase(repType)) {
                    result = getSurfaceModelRep(items, old);
                } else if ("SurfaceModel".equalsIgnoreCase(repType)) {
                    result = getSurfaceModelRep(items, old);
                } else if ("MappedRepresentation".equalsIgnoreCase(repType)) {
                    result = getMappedRepresentation(sEntity, items, old);
                } else if ("GeometricSet".equalsIgnoreCase(repType)) {
                    //symbol representations are skipped
                    IFCLABEL identifier = shapeRepresentation.getRepresentationIdentifier();
                    String idValue = (identifier != null) ? identifier.getStringValue() : "";
                    if ("Symbol".compareToIgnoreCase(idValue) != 0) {
                        result = getGeometricSet(items, old);
                    }

                } else {
                    //TODO: these should be handled somehow
                    result = getRepresentation(sEntity, items, shapeClass, old);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private static final double TWO_PI = 2.0 * Math.PI;

    // Geometric set is a set of geometrical explicit items, e.g. points, curves and surfaces
    private GEntity getGeometricSet(Vector items, GEntity result) {
        // Each curve of a geometric set becomes a tube: an Extrusion along the curve points, with
        // sharp corners split, and a circle profile sized by getRadiusForCurve. Points and
        // surfaces are skipped; one tube is returned as it is, several as a MultiGeometry, and
        // none as null, and the first curve's colour is applied to the result.
        ArrayList geoms = new ArrayList();

        MaterialInfo info = null;
        Iterator itemIterator = items.iterator();
        while (itemIterator.hasNext()) {
            IFCREPRESENTATIONITEM oItem = (IFCREPRESENTATIONITEM) itemIterator.next();

            if (oItem instanceof IFCGEOMETRICSET) {
                IFCGEOMETRICSET ifcgeometricset = (IFCGEOMETRICSET) oItem;
                IFCGEOMETRICSETSELECT_VECTOR elements = ifcgeometricset.getElements();
                Iterator elementIterator = elements.iterator();
                while (elementIterator.hasNext()) {
                    Object object = elementIterator.next();
                    if (object instanceof IFCPOINT) {
                        // points are skipped
                    } else if (object instanceof IFCCURVE) {
                        IFCCURVE ifccurve = (IFCCURVE) object;
                        Point[] points = getPointsFromCurve(ifccurve, true);
                        double radius = getRadiusForCurve(points);
                        points = fixCurveCornersForExtrusionRoute(points, radius);

                        Extrusion ext = new Extrusion();
                        ext.route.setValue(points);
                        ParametricProfile circleProfile = ProfileFactory.createCircleProfile("Default", null,
                            new Double(radius));
                        ext.profile.setValue(circleProfile);
                        geoms.add(ext);

                        if (info == null) {
                            info = convertToMaterialInfo(ifccurve);
                        }

                    } else if (object instanceof IFCSURFACE) {
                    }
                }
            }
        }

        GEntity gEntity = null;
        if (geoms.size() == 1) {
            gEntity = (GEntity) geoms.get(0);
        } else if (geoms.size() > 1) {
            gEntity = new MultiGeometry(geoms);
        }
        if (gEntity != null && info != null) {
            gEntity.setImportedMaterialInfo(info);
        }
        return gEntity;
    }

    /**
     * The radius is the bounding-box diagonal of the curve divided by 20 and kept between 1 and
     * 10: a diagonal of 100 gives 5, of 1000 gives 10, and of 10 gives 1.
     */
    private double getRadiusForCurve(Point[] points) {
        Point minPoint = new Point(Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE);
        Point maxPoint = new Point(-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE);
        for (Point point : points) {
            minPoint.x = (point.x < minPoint.x) ? point.x : minPoint.x;
            minPoint.y = (point.y < minPoint.y) ? point.y : minPoint.y;
            minPoint.z = (point.z < minPoint.z) ? point.z : minPoint.z;
            maxPoint.x = (point.x > maxPoint.x) ? point.x : maxPoint.x;
            maxPoint.y = (point.y > maxPoint.y) ? point.y : maxPoint.y;
            maxPoint.z = (point.z > maxPoint.z) ? point.z : maxPoint.z;
        }

        return Math.max(Math.min(10.0, minPoint.distance(maxPoint) / 20.0), 1.0);
    }

    /**
     * Converts each item into geometry of the requested shape class, reusing old geometry: with an
     * old MultiGeometry and several items the old children are handed out in order, otherwise the
     * single old geometry goes to the first item only.
     */
    private GEntity getRepresentation(SEntity parent, IFCREPRESENTATIONITEM_VECTOR ifcItems,
            Class shapeclass, GEntity old)
        throws Exception
    {
        GEntity result = null;
        ArrayList<GEntity> geometries = null;

        Iterator multiIter = null;
        // isMulti also requires several IFC items, so a single item never reuses the children of
        // an old union.
        boolean isMulti = old instanceof MultiGeometry && ifcItems.size() > 1;
        if (isMulti)
        {
            multiIter = ((MultiGeometry) old).getGeometries().iterator();
        }
        if (old != null)
        {
            // The old geometry is detached from its origin and reset to identity so reused parts
            // start from a clean placement.
            old.origin.setValue(null,true);
            old.setTransformation(IDENT);
        }

        Enumeration enu = ifcItems.elements();
        while (enu.hasMoreElements())
        {
            GEntity oldCurrent = null;
            if (isMulti)
            {
                if (multiIter.hasNext())
                {
                    oldCurrent = (GEntity) multiIter.next();
                }
            }
            else
            {
                oldCurrent = old;
                old = null;
            }
            if (oldCurrent != null && !oldCurrent.isValid())
            {
                oldCurrent.delete();
                oldCurrent = null;
            }

            GEntity geometry = null;
            IFCREPRESENTATIONITEM item = (IFCREPRESENTATIONITEM) enu.nextElement();
            // For extrusion shapes a CSG solid whose root is a boolean result is read as that
            // boolean result.
            if ((shapeclass == Extrusion.class) && (item instanceof IFCCSGSOLID))
            {
                IFCCSGSOLID ifccsgsolid = (IFCCSGSOLID) item;
                IFCCSGSELECT rootExpression = ifccsgsolid.getTreeRootExpression();
                if (rootExpression instanceof IFCBOOLEANRESULT)
                {
                    item = (IFCREPRESENTATIONITEM) rootExpression;
                }
            }
            if (item instanceof IFCBOOLEANRESULT && shapeclass == Extrusion.class)
            {
                geometry = getBooleanGeometry(
                    oldCurrent instanceof CSGSolid ? (CSGSolid) oldCurrent : null,
                    (IFCBOOLEANRESULT) item);
            }
            else if (item instanceof IFCSWEPTAREASOLID && shapeclass == Extrusion.class)
            {
                geometry = getExtrusion(
                    oldCurrent instanceof Extrusion ? (Extrusion) oldCurrent : null,
                    (IFCSWEPTAREASOLID) item);
            }
            else if (item instanceof IFCSWEPTDISKSOLID)
            {
                geometry = getExtrudedDiskSolid(
                    oldCurrent instanceof Extrusion ? (Extrusion) oldCurrent : null,
                    (IFCSWEPTDISKSOLID) item);
            }
            else if ((item instanceof IFCBOUNDINGBOX) && shapeclass == BoundingBox.class)
            {
                geometry = getBoundingBox((IFCBOUNDINGBOX) item, oldCurrent);
            }
            else if (shapeclass == Extrusion.class
                    && (item instanceof IFCSHELLBASEDSURFACEMODEL
                            || item instanceof IFCFACETEDBREP
                            || item instanceof IFCFACEBASEDSURFACEMODEL))
            {
                // The whole item list is passed on, together with the old geometry.
                geometry = getSurfaceModelRep(ifcItems, old);
            }
            else
            {
                // Items that fit none of the shape classes are skipped, as are CSG solids whose
                // root is not a boolean result.
                continue;
            }

            if (geometry instanceof Extrusion)
            {
                Extrusion ext = (Extrusion) geometry;
                Object profileValue = ext.profile.getValue();
                // A composite profile with several outer curves is split into one extrusion per
                // profile, each with the same transformation, route and colour; these are added to
                // the union list alongside the combined extrusion itself.
                if (profileValue instanceof CompositeProfile)
                {
                    CompositeProfile compositeProfile = (CompositeProfile) profileValue;
                    if (compositeProfile.hasManyOuterCurves())
                    {
                        if (geometries == null)
                        {
                            geometries = new ArrayList<GEntity>();
                        }
                        for (Profile profile : compositeProfile.getProfiles())
                        {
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
            if (shapeclass == Extrusion.class)
            {
                // For extrusion shapes every item is collected: the first becomes result and the
                // second starts a list holding both, so two extruded solids give the list a, b,
                // which becomes a union below.
                if (result == null)
                {
                    result = geometry;
                }
                else
                {
                    if (geometries == null)
                    {
                        geometries = new ArrayList<GEntity>();
                        geometries.add(result);
                        geometries.add(geometry);
                    }
                    else
                    {
                        geometries.add(geometry);
                    }
                }
            }
            else
            {
                // Other shape classes keep only the last geometry.
                result = geometry;
            }
        }

        removeDuplicates(geometries);

        // A union is made only for extrusion shapes with more than one distinct geometry after
        // duplicates are removed; otherwise result is returned as it is.
        if (shapeclass == Extrusion.class && geometries != null && geometries.size() > 1)
        {
            result = createLazyUnion(parent, geometries, old);
        }
        return result;
    }

    /**
     * Replaces each inner point where the route turns by more than 45 degrees, with both adjacent
     * segments longer than minLength, by two points minLength before and after it:
     * (0,0),(100,0),(100,100) with minLength 5 becomes (0,0),(95,0),(100,5),(100,100). Curves of
     * two points or fewer are returned unchanged.
     */
    private Point[] fixCurveCornersForExtrusionRoute(Point[] curve, double minLength)
    {
        if (curve.length > 2)
        {
            Vector3d v1 = new Vector3d();
            Vector3d v2 = new Vector3d();

            ArrayList result = new ArrayList(curve.length);
            result.add(curve[0]);

            for (int i = 1; i < curve.length - 1; i++)
            {
                boolean addExtraPoints = false;
                v1.sub(curve[i], curve[i - 1]);
                v2.sub(curve[i + 1], curve[i]);
                double len1 = v1.length();
                double len2 = v2.length();
                if (len1 > minLength && len2 > minLength)
                {
                    v1.scale(1 / len1);
                    v2.scale(1 / len2);
                    // Angle between the unit segment directions: 0 for a straight run and pi/2 for
                    // a right-angle turn.
                    double angle = Math.acos(v1.dot(v2));
                    addExtraPoints = Math.abs(angle) > Math.PI / 4;
                }
                if (addExtraPoints)
                {
                    Point p1 = new Point();
                    Point p2 = new Point();
                    p1.scaleAdd(-minLength, v1, curve[i]);
                    p2.scaleAdd(minLength, v2, curve[i]);
                    result.add(p1);
                    result.add(p2);
                }
                else
                {
                    result.add(curve[i]);
                }
            }
            result.add(curve[curve.length - 1]);

            curve = (Point[]) result.toArray(new Point[result.size()]);
        }
        return curve;
    }

    /**
     * Every item is cast to IFCMAPPEDITEM. Geometric-set mappings are ignored when other mappings
     * exist and used when they are the only ones. With several items and an old MultiGeometry, old
     * children are reused in order; otherwise each item gets the same old geometry. One result is
     * returned as it is, several are deduplicated and combined in a lazy union.
     */
    private GEntity getMappedRepresentation(Entity parent, IFCREPRESENTATIONITEM_VECTOR items,
                                            GEntity old)
    {
        GEntity result = null;

        ArrayList<GEntity> geometries = new ArrayList<GEntity>();
        boolean onlyGeometricSet = hasOnlyGeometricSet(items);

        if (items.size() > 1 && old instanceof MultiGeometry)
        {
            MultiGeometry multig = (MultiGeometry) old;
            Collection oldChildren = multig.getGeometries();
            Iterator oldChildIter = oldChildren.iterator();
            Enumeration enu = items.elements();
            while (enu.hasMoreElements())
            {
                IFCMAPPEDITEM item = (IFCMAPPEDITEM) enu.nextElement();
                // Ignore GeometricSets if there are other kinds of items.
                if (onlyGeometricSet || !isGeometricSet(item))
                {
                    GEntity oldChild = (GEntity) (oldChildIter.hasNext() ? oldChildIter.next(): null);
                    GEntity mappedItem = getMappedItem(parent, item, oldChild);
                    if (mappedItem != null)
                    {
                        geometries.add(mappedItem);
                    }
                }
            }
        }
        else
        {
            Enumeration enu = items.elements();
            while (enu.hasMoreElements())
            {
                IFCMAPPEDITEM item = (IFCMAPPEDITEM) enu.nextElement();
                if (onlyGeometricSet || !isGeometricSet(item))
                {
                    GEntity mappedItem = getMappedItem(parent, item, old);
                    if (mappedItem != null)
                    {
                        geometries.add(mappedItem);
                    }
                }
            }
        }

        removeDuplicates(geometries);

        if (geometries.size() == 1)
        {
            result = geometries.get(0);
        }
        else if (geometries.size() > 1)
        {
            result = createLazyUnion(parent, geometries, old);
        }

        return result;
    }

    /**
     * True when the list is non-empty and every mapped item maps a geometric set; items that are
     * not mapped items do not count against it.
     */
    private boolean hasOnlyGeometricSet(IFCREPRESENTATIONITEM_VECTOR items)
    {
        for (Object object: items)
        {
            IFCREPRESENTATIONITEM item = (IFCREPRESENTATIONITEM) object;
            // Non-mapped items are accepted.
            if (item instanceof IFCMAPPEDITEM && !isGeometricSet((IFCMAPPEDITEM) item))
            {
                return false;
            }
        }
        return !items.isEmpty();
    }

    /**
     * Compares the mapped representation's type exactly, while getGeometry ignores case for the
     * same text.
     */
    private boolean isGeometricSet(IFCMAPPEDITEM item)
    {
        IFCREPRESENTATIONMAP mappingSource = item.getMappingSource();
        if (mappingSource != null)
        {
            IFCREPRESENTATION mapped = mappingSource.getMappedRepresentation();
            return "GeometricSet".equals(convertLabelToString(mapped.getRepresentationType()));
        }
        return false;
    }

    /**
     * Keeps the first geometry for each value of getTransformedGeometryHashValue and removes later
     * ones with an equal value, in place; lists of fewer than two are left alone.
     */
    private static void removeDuplicates(ArrayList<GEntity> geometries)
    {
        if (geometries != null && geometries.size() > 1)
        {
            // Remove duplicate geometries by their transformed geometry hash.
            HashSet<Long> hashCodes = new HashSet<Long>();
            Iterator<GEntity> iter = geometries.iterator();
            while (iter.hasNext())
            {
                Long hash = iter.next().getTransformedGeometryHashValue();
                if (hashCodes.contains(hash))
                {
                    iter.remove();
                }
                else
                {
                    hashCodes.add(hash);
                }
            }
        }
    }

    /**
     * Flattens nested multi-geometries, then replaces each geometry that the geometry cache holds
     * under another instance by a MappedGeometry of the cached one, keeping transformation and
     * colour and deleting the duplicate. The list becomes the children of the old MultiGeometry
     * when there is one, else of a new one.
     */
    private GEntity createLazyUnion(Entity parent, ArrayList<GEntity> geometries, GEntity old)
    {
        flattenMultiGeometries(geometries);

        // Replace geometries found in the geometry cache with mapped geometries sharing the cached one.
        ListIterator<GEntity> iterator = geometries.listIterator();
        while (iterator.hasNext())
        {
            GEntity geom = iterator.next();
            GEntity mappedGEntity = Java3dPlugin.getInstance().getGeometryCache().getGEntity(geom);
            if (mappedGEntity != null && mappedGEntity != geom)
            {
                TransformationMatrix matrix = geom.getTransformation();
                MaterialInfo importedMaterialInfo = geom.getImportedMaterialInfo();
                geom.delete();
                MappedGeometry mg = new MappedGeometry(parent, mappedGEntity);
                mg.setImportedMaterialInfo(importedMaterialInfo);
                mg.setTransformation(matrix);

                iterator.set(mg);
            }
        }

        MultiGeometry mg;
        if (old instanceof MultiGeometry)
        {
            mg = (MultiGeometry) old;
            mg.setGeometries(geometries);
        }
        else
        {
            mg = new MultiGeometry(geometries);
        }

        return mg;
    }

    /**
     * Children of a nested MultiGeometry replace it at its position, with the parent's
     * transformation applied on the left when it is not the identity. Children inserted through
     * the iterator are not visited again, so one level is flattened per call.
     */
    private void flattenMultiGeometries(ArrayList<GEntity> geometries)
    {
        // Flatten away MultiGeometries if any.
        ListIterator<GEntity> iterator = geometries.listIterator();
        while (iterator.hasNext())
        {
            GEntity gEntity = iterator.next();
            if (gEntity instanceof MultiGeometry)
            {
                iterator.remove();
                MultiGeometry mg = (MultiGeometry) gEntity;
                TransformationMatrix mgtm = mg.getTransformation();
                for (GEntity g2 : mg.getGeometries())
                {
                    if (!mgtm.isIdentity())
                    {
                        TransformationMatrix g2tm = g2.getTransformation();
                        g2tm.mul(mgtm, g2tm);
                        g2.setTransformation(g2tm);
                    }
                    iterator.add(g2);
                }
            }
        }
    }

    /**
     * Builds the geometry of a mapped item from its representation map and places it; errors are
     * logged with the item's reference and the result reached so far is returned.
     */
    private GEntity getMappedItem(Entity parent, IFCMAPPEDITEM mappedItem, GEntity result)
    {
        IFCREPRESENTATIONMAP repMap = mappedItem.getMappingSource();
        try
        {
            IFCREPRESENTATION representation = repMap.getMappedRepresentation();
            if (representation instanceof IFCSHAPEREPRESENTATION)
            {
                IFCSHAPEREPRESENTATION shaperepresentation =
                    (IFCSHAPEREPRESENTATION) representation;
                if (result != null)
                {
                    result.setTransformation(IDENT);
                }

                result = getRepresentationMap(parent, shaperepresentation, result);
                if (result != null)
                {
                    MaterialInfo info = convertToMaterialInfo(mappedItem);
                    if (info != null)
                    {
                        result.setImportedMaterialInfo(info);
                    }

                    IFCAXIS2PLACEMENT originCS = repMap.getMappingOrigin();
                    TransformationMatrix originTrans = getCoordinateSystem(originCS);

                    // Start from the transformation of the result, or of its source if that is the identity.
                    TransformationMatrix repMapTrans = result.getTransformation();
                    if (repMapTrans.isIdentity() && result instanceof MappedGeometry)
                    {
                        repMapTrans = ((MappedGeometry) result).getSource().getTransformation();
                    }

                    repMapTrans.mul(originTrans);
                    IFCCARTESIANTRANSFORMATIONOPERATOR target = mappedItem.getMappingTarget();
                    TransformationMatrix targetTrans = getCartesianTransformationOperator(target);
                    // The final transformation is MappingTarget times shape transformation times
                    // MappingOrigin: an origin shifted by (100,0,0) and a target shifted by
                    // (0,200,0) with an identity shape put the result at (100,200,0).
                    targetTrans.mul(repMapTrans);
                    result.setTransformation(targetTrans);
                }
            }
        }
        catch (Exception e)
        {
            LOG.error("Problem in importing the mappedItem on line " + mappedItem.getReference());
            e.printStackTrace();
        }

        return result;
    }

    private GEntity getRepresentationMap(Entity parent, IFCSHAPEREPRESENTATION shapeRepresentation,
                                         GEntity old)
        throws Exception
    {
        GEntity result = null;

        // If this shape representation was already turned into some entity's geometry, the result
        // is a MappedGeometry sharing that geometry and the counter goes up.
        SEntity sEntity = (SEntity) representationsMap.get(shapeRepresentation);
        if (sEntity != null)
        {
            // Reuse the geometry already created for this representation.
            GEntity source = sEntity.getGeometry();
            if (source != null)
            {
                if (result instanceof MappedGeometry)
                {
                    ((MappedGeometry) result).setSource(source);
                }
                else
                {
                    result = new MappedGeometry(parent, source);
                }
                representationsMapped++;
            }
        }

        if (result == null)
        {
            Class shapeclass;
            // Otherwise the representation is built directly, trying extrusion, then boundary
            // representation, then bounding box, and keeping the first non-null result.
            Class[] preference = new Class[]
                {
                    Extrusion.class, BoundaryRepresentation.class, BoundingBox.class
                };
            for (int i = 0; i < preference.length && result == null; i++)
            {
                shapeclass = preference[i];
                result = getGeometry(shapeRepresentation, (SEntity) parent, shapeclass, old);
            }
        }

        return result;
    }

    /**
     * Creates parametric geometry for doors and windows whose relating type is a DoorStyle
     * or WindowStyle, and collects the GlobalIds of related products of the same size.
     *
     * @param id GlobalId of the Product.
     * @param relatedIds is a list where to put the GlobalIds of the related products.
     * @param entity SEntity checked for decomposition.
     * @return Geometry, if identified, or null.
     */
    private GEntity getProductParametricShape(final String id,
                                              final Collection relatedIds,
                                              SEntity entity)
    {
        // Decomposed products get no parametric shape.
        if (isDecomposed(id, entity))
        {
            return null;
        }

        GEntity frame = null;
        try
        {
            if (stepModel.getIdToInstances().containsKey(id))
            {
                IFCPRODUCT product = (IFCPRODUCT) stepModel.getIdToInstances().get(id);
                if (product != null)
                {
                    // Every by-type relation is examined; a later style that also yields a frame
                    // replaces the earlier frame, and the related ids of each such relation are
                    // collected.
                    Vector relations = product.getIsDefinedBy();
                    if (relations != null)
                    {
                        Iterator iter = relations.iterator();
                        while (iter.hasNext())
                        {
                            final Object relation = iter.next();
                            if (relation instanceof IFCRELDEFINESBYTYPE)
                            {
                                IFCRELDEFINESBYTYPE defineByType = (IFCRELDEFINESBYTYPE) relation;
                                Object relatingType = defineByType.getRelatingType();
                                if (relatingType != null)
                                {
                                    if (relatingType instanceof IFCDOORSTYLE)
                                    {
                                        IFCDOORSTYLE doorStyle = (IFCDOORSTYLE) relatingType;
                                        frame = parametricUtils.getDoorParametricGeometry((IFCDOOR) product, doorStyle);
                                    }
                                    else if (relatingType instanceof IFCWINDOWSTYLE)
                                    {
                                        IFCWINDOWSTYLE doorStyle = (IFCWINDOWSTYLE) relatingType;
                                        frame = parametricUtils.getWindowParametricGeometry((IFCWINDOW) product, doorStyle);
                                    }
                                }

                                // Collect related objects of the same overall size.
                                if (frame != null)
                                {
                                    Vector relatedObjects = defineByType.getRelatedObjects();
                                    if (relatedObjects != null)
                                    {
                                        Iterator relIter = relatedObjects.iterator();
                                        while (relIter.hasNext())
                                        {
                                            final Object relatedObject = relIter.next();
                                            if (relatedObject instanceof IFCDOOR)
                                            {
                                                final IFCDOOR door1 = (IFCDOOR)product;
                                                final IFCDOOR door2 = (IFCDOOR)relatedObject;
                                                // Sizes match within 0.001; a missing size counts as
                                                // 0 on the product and 1 on the other object, so two
                                                // doors both lacking a size never match, while
                                                // heights 2100 and 2100.0005 do.
                                                if (Math.abs(getPositiveLengthMeasure(door1.getOverallHeight(), 0) - getPositiveLengthMeasure(door2.getOverallHeight(), 1)) < 0.001 &&
                                                    Math.abs(getPositiveLengthMeasure(door1.getOverallWidth(),  0) - getPositiveLengthMeasure(door2.getOverallWidth(),  1)) < 0.001)
                                                {
                                                    String relId = door2.getGuid();
                                                    // The product itself is excluded from the collected
                                                    // ids.
                                                    if (id.compareTo(relId) != 0)
                                                    {
                                                        relatedIds.add(relId);
                                                    }
                                                }
                                            }
                                            else if (relatedObject instanceof IFCWINDOW)
                                            {
                                                final IFCWINDOW window1 = (IFCWINDOW)product;
                                                final IFCWINDOW window2 = (IFCWINDOW)relatedObject;
                                                if (Math.abs(getPositiveLengthMeasure(window1.getOverallHeight(), 0) - getPositiveLengthMeasure(window2.getOverallHeight(), 1)) < 0.001 &&
                                                    Math.abs(getPositiveLengthMeasure(window1.getOverallWidth(),  0) - getPositiveLengthMeasure(window2.getOverallWidth(),  1)) < 0.001)
                                                {
                                                    String relId = window2.getGuid();
                                                    if (id.compareTo(relId) != 0)
                                                    {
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
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return frame;
    }

    /**
     * True when the entity has any SDecomposes relation in the queried direction.
     */
    private boolean isDecomposed(String id, SEntity entity)
    {
        final Set<SEntity> decomposed = new TreeSet<SEntity>();
        entity.getRelated(SDecomposes.class, true, SEntity.class,  1, decomposed);
        return !decomposed.isEmpty();
    }
    
    /**
     * Samples a curve into points in internal length units; polylines, trimmed curves and lines
     * are reversed when sense is false. Composite curves concatenate their segments, each in its
     * own sense, circles and ellipses become closed point loops, and unsupported curve kinds give
     * null.
     */
    Point[] getPointsFromCurve(IFCCURVE curve, boolean sense) {
        Point[] points = null;
        if (curve instanceof IFCPOLYLINE) {
            IFCPOLYLINE pLine = (IFCPOLYLINE)curve;
            IFCCARTESIANPOINT_VECTOR vPoints = pLine.getPoints();
            if (vPoints != null) {
                points = new Point[vPoints.size()];
                for(int i = 0; i < points.length; i++) {
                    IFCCARTESIANPOINT ifcPoint = (IFCCARTESIANPOINT)vPoints.get(i);
                    Point point = getCartesianPoint(ifcPoint);
                    points[i] = point;
                }
                if (!sense) {
                    GeomUtils.reverse(points);
                }
            }
            return points;
        }
        else if (curve instanceof IFCCOMPOSITECURVE) {
            IFCCOMPOSITECURVE cCurve = (IFCCOMPOSITECURVE)curve;
            ArrayList<Point> vPoints = new ArrayList<Point>();
            IFCCOMPOSITECURVESEGMENT_VECTOR segments = cCurve.getSegments();
            if (segments != null) {
                Iterator iter = segments.iterator();
                while(iter.hasNext()) {
                    IFCCOMPOSITECURVESEGMENT segment = (IFCCOMPOSITECURVESEGMENT)iter.next();
                    IFCCURVE sCurve = segment.getParentCurve();
                    Point[] pts = getPointsFromCurve(sCurve, segment.getSameSense().getBooleanValue());
                    if (pts != null) {
                        for(int i = 0; i < pts.length; i++) {
                            vPoints.add(pts[i]);
                        } // for pts
                    } // if pts
                } // while iter
            } // if segments
            Point[] rpts = vPoints.toArray(new Point[vPoints.size()]);
            // The joined segment points are passed through filterPolyline with tolerance 0.01
            // before they are returned.
            return GeomUtils.filterPolyline(rpts, 0.01D, false);
        }
        else if (curve instanceof IFCTRIMMEDCURVE) {
            IFCTRIMMEDCURVE tCurve = (IFCTRIMMEDCURVE)curve;
            IFCCURVE basisCurve = tCurve.getBasisCurve();
            Point[] trimPoints = getTrimmedCurvePoints(tCurve);
            IFCTRIMMINGPREFERENCE preference = tCurve.getMasterRepresentation();
            if (trimPoints != null) {
                // The drawing direction combines the curve's SenseAgreement with the requested
                // sense; a requested false flips it.
                boolean agreement = tCurve.getSenseAgreement().getBooleanValue();
                if (!sense) {
                    agreement = !agreement;
                }
                Vector3d center = new Vector3d();
                Transform3D trm = new Transform3D();
                // With cartesian trimming the conic's placement supplies the centre, and for
                // ellipses the whole transform; with parameter trimming the points are transformed
                // after sampling, below.
                if (basisCurve instanceof IFCCONIC &&
                    preference.equals(IFCTRIMMINGPREFERENCE.CARTESIAN)) {
                    IFCCONIC conic = (IFCCONIC)basisCurve;
                    trm = getCoordinateSystem(conic.getPosition());
					trm.get(center);
                }
                double x1 = trimPoints[0].x;
                double y1 = trimPoints[0].y;
                double z1 = trimPoints[0].z;
                double x2 = trimPoints[1].x;
                double y2 = trimPoints[1].y;
                double z2 = trimPoints[1].z;
                if (basisCurve instanceof IFCCIRCLE) {
                    IFCCIRCLE circle = (IFCCIRCLE)basisCurve;
                    double radius = convertPositiveLengthMeasure(circle.getRadius());
                    // if start and end points are same 
                    if (Math.abs(x1 - x2) < 1.0E-05D && Math.abs(y1 - y2) < 1.0E-05D) {
                        points = GeomUtils.getCirclePoints(center.x, center.y, radius);
                    }
                    else {
                        points = GeomUtils.getCirclePoints(x2, y2, x1, y1, center.x, center.y, radius, false);
                    }
                    // The arc is sampled from the second trim point to the first and reversed when
                    // agreement is true; equal trim points give the full circle instead.
                    if (agreement) {
                        GeomUtils.reverse(points);
                    }
                }
                else if (basisCurve instanceof IFCELLIPSE) {
                    IFCELLIPSE ellipse = (IFCELLIPSE)basisCurve;
                    double semiRadius1 = convertPositiveLengthMeasure(ellipse.getSemiAxis1());
                    double semiRadius2 = convertPositiveLengthMeasure(ellipse.getSemiAxis2());
                    // if start and end points are same 
                    if(Math.abs(x1-x2) < 0.001D && Math.abs(y1-y2) < 0.001D) {
                        points = GeomUtils.getEllipsePoints(0.0D, 0.0D, semiRadius1, semiRadius2);
                    }
                    else {
                        points = GeomUtils.getEllipsePoints(x2, y2, x1, y1, 0.0D, 0.0D, semiRadius1, semiRadius2, false);
                    }
                    for(Point point : points) {
                        trm.transform(point);
                    }
                    if (agreement) {
                        GeomUtils.reverse(points);
                    }
                }
                else if (basisCurve instanceof IFCLINE) {
                    // A trimmed line is just its two trim points.
                    points = new Point[] { new Point(x1, y1, z1), new Point(x2, y2, z2)};
                }
            }
            // Parameter trims were evaluated in the conic's local frame, so the sampled points are
            // moved into its placement here.
            if (points != null && basisCurve instanceof IFCCONIC && preference.equals(IFCTRIMMINGPREFERENCE.PARAMETER)) {
                IFCCONIC conic = (IFCCONIC)basisCurve;
                TransformationMatrix trm = getCoordinateSystem(conic.getPosition());
                for(int i = 0; i < points.length; i++) {
                    trm.transform(points[i]);
                }
            }
            return points;
        }
        else if (curve instanceof IFCCIRCLE) {
            IFCCIRCLE circle = (IFCCIRCLE)curve;
            double radius = convertPositiveLengthMeasure(circle.getRadius());
            TransformationMatrix transform = getCoordinateSystem(circle.getPosition());
            // Only the centre's x and y are used, so the circle is sampled in the XY plane around
            // the placement's location.
            Point center = transform.getLocation();
            points = GeomUtils.getCirclePoints(center.x, center.y, radius);
            return points;
        }
        else if (curve instanceof IFCELLIPSE) {
            IFCELLIPSE ellipse = (IFCELLIPSE)curve;
            double radius1 = convertPositiveLengthMeasure(ellipse.getSemiAxis1());
            double radius2 = convertPositiveLengthMeasure(ellipse.getSemiAxis2());
            TransformationMatrix transform = getCoordinateSystem(ellipse.getPosition());
            points = GeomUtils.getEllipsePoints(0.0D, 0.0D, radius1, radius2);
            for(Point point : points) {
                transform.transform(point);
            }            
            return points;
        }
        else if (curve instanceof IFCLINE) {
            IFCLINE line = (IFCLINE)curve;
            IFCCARTESIANPOINT cpoint = line.getPnt();
            IFCVECTOR direction = line.getDir();
            
            // A zero magnitude is taken as 1: point (0,0), direction (1,0) and magnitude 500 give
            // (0,0) to (500,0), or the reverse when sense is false.
            double magnitude = convertLengthMeasure(direction.getMagnitude());
            if (magnitude == 0.0D) 
                magnitude = 1.0D;
            
            Point p1 = getCartesianPoint(cpoint);
            Point dir = getDirection(direction.getOrientation());
            dir.scale(magnitude);
            
            Point p2 = new Point();
            p2.add(p1, dir);
            points = sense ? new Point[] { p1, p2 } : new Point[] { p2, p1 };
            return points;
         }
        else
            return null;
    }
    
    /**
     * Resolves the two trims of a trimmed curve into points. Each trim may hold a parameter, a
     * cartesian point or both; parameters are evaluated on the basis curve in its local frame. The
     * two points are ordered by SenseAgreement, and null is returned when either cannot be found
     * or a trim list is empty.
     */
    public Point[] getTrimmedCurvePoints(IFCTRIMMEDCURVE trimmedCurve) {
        Point point1 = null;
        Point point2 = null;
        Double t1 = null;
        Double t2 = null;
        IFCTRIMMINGSELECT_VECTOR trim1 = trimmedCurve.getTrim1();
        IFCTRIMMINGSELECT_VECTOR trim2 = trimmedCurve.getTrim2();
 
        if ((trim1 != null) && !trim1.isEmpty() && (trim2 != null) && !trim2.isEmpty()) {
            IFCTRIMMINGPREFERENCE preference = trimmedCurve.getMasterRepresentation();
            boolean isPointsPreferred = preference.equals(IFCTRIMMINGPREFERENCE.CARTESIAN);
            Iterator iter = trim1.iterator();
            while (iter.hasNext()) {
                Object trim = iter.next();
                if (trim instanceof IFCPARAMETERVALUE) {
                    t1 = new Double(((IFCPARAMETERVALUE)trim).getValue());
                } 
                else if (trim instanceof IFCCARTESIANPOINT) {
                    point1 = getCartesianPoint((IFCCARTESIANPOINT)trim);                    
                }
            }
            Iterator iter1 = trim2.iterator();
            while (iter1.hasNext()) {
                Object trim = iter1.next();
                if (trim instanceof IFCPARAMETERVALUE) {
                    t2 = new Double(((IFCPARAMETERVALUE)trim).getValue());
                } 
                else if (trim instanceof IFCCARTESIANPOINT) {
                    point2 = getCartesianPoint((IFCCARTESIANPOINT)trim);                    
                }
            }
            
            // With cartesian preference a given point wins over its parameter; otherwise a
            // parameter, when present, is evaluated and replaces the point.
            if(isPointsPreferred){ 
            	if(point1!=null)	t1=null;
            	if(point2!=null)	t2=null;
            }
            if (t1 != null ||
                t2 != null
                ) {
                IFCCURVE basisCurve = trimmedCurve.getBasisCurve();
                if (basisCurve instanceof IFCLINE) {
                    IFCLINE line = (IFCLINE)basisCurve;
                    IFCCARTESIANPOINT ifcPoint = line.getPnt();
                    IFCVECTOR ifcDir = line.getDir();
                    Point point;

                    if (ifcPoint != null && ifcDir != null) {
                        double magnitude = convertLengthMeasure(ifcDir.getMagnitude());
                        point = getCartesianPoint(ifcPoint);
                        Point dir = getDirection(ifcDir.getOrientation());
                        if (t1 != null) {
                            point1 = new Point();
                            // Line trims are the point plus t times magnitude along the direction:
                            // point (0,0), direction (1,0), converted magnitude 10 and t1 = 3 give
                            // (30,0).
                            point1.scaleAdd(t1.doubleValue() * magnitude, dir, point);
                        }

                        if (t2 != null) {
                            point2 = new Point();
                            point2.scaleAdd(t2.doubleValue() * magnitude, dir, point);
                        }
                    }
 
                } 
                else if (basisCurve instanceof IFCCIRCLE) {
                    IFCCIRCLE ifcCircle = (IFCCIRCLE)basisCurve;
                    double x1, y1, x2, y2; 
                    double r = convertPositiveLengthMeasure(ifcCircle.getRadius());
                    if (t1 != null) {
                        // The parameter is converted with the plane angle unit: a value converting
                        // to pi/2 on a circle of radius 1000 gives (0,1000,0). Ellipses use their
                        // two semi-axes in x and y the same way.
                        double angle = planeAngleUnitConverter.getInternalValue(t1);
                        x1 = (r * Math.cos(angle));
                        y1 = (r * Math.sin(angle));
                        point1 = new Point(x1, y1, 0.0D);
                    }
                    if (t2 != null) {
						double angle = planeAngleUnitConverter.getInternalValue(t2);
						x2 = (r * Math.cos(angle));
						y2 = (r * Math.sin(angle));
						point2 = new Point(x2, y2, 0.0D);
                    }
                } 
                else if (basisCurve instanceof IFCELLIPSE) {
                    IFCELLIPSE ifcEllipse = (IFCELLIPSE)basisCurve;
                    double x1, y1, x2, y2;  
                    double r1 = convertPositiveLengthMeasure(ifcEllipse.getSemiAxis1());
                    double r2 = convertPositiveLengthMeasure(ifcEllipse.getSemiAxis2());
                    if (t1 != null) {
                        double angle = planeAngleUnitConverter.getInternalValue(t1);
                        x1 = (r1 * Math.cos(angle));
                        y1 = (r2 * Math.sin(angle));
                        point1 = new Point(x1, y1, 0.0D);
                    }
                    if (t2 != null) {
						double angle = planeAngleUnitConverter.getInternalValue(t2);
						x2 = (r1 * Math.cos(angle));
						y2 = (r2 * Math.sin(angle));
						point2 = new Point(x2, y2, 0.0D);
                    }
                }
                 
            }
            Point[] points = null;

            // With sense agreement false the second trim point comes first.
            if ((point1 != null) && (point2 != null)) {
                boolean sense = trimmedCurve.getSenseAgreement().getBooleanValue();
                if (sense)
                    points = new Point[] { point1, point2 };
                else
                    points = new Point[] { point2, point1 };
            }
            return points;
        } 
        else
            return null;
    }
    
    /**
     * Builds an extrusion from a profile, placement, direction and depth; the profile is
     * pre-rotated when the direction leaves +Z, and the route runs from the origin to the
     * direction scaled by the depth, in the solid's placement.
     */
    private Extrusion getExtrudedAreaSolid(Extrusion extrusion, IFCEXTRUDEDAREASOLID item) throws Exception {
        if (extrusion == null) 
            extrusion = new Extrusion();

        IFCPROFILEDEF profile = item.getSweptArea();
        IFCDIRECTION direction = item.getExtrudedDirection();
        
        REAL_VECTOR v = direction.getDirectionRatios();
        double x = ((REAL)v.elementAt(0)).getValue();
        double y = ((REAL)v.elementAt(1)).getValue();
        double z = 0.0D;
        if (v.size() > 2) 
            z = ((REAL)v.elementAt(2)).getValue();
        
        Vector3d direct = new Vector3d(x, y, z);
        Vector3d up = new Vector3d(0.0D, 0.0D, 1.0D);
        // Directions within 1e-5 rad of +Z need no rotation; otherwise the rotation axis is up
        // cross direction and the profile turns by the negative angle.
        double angle = up.angle(direct);
        TransformationMatrix profilePre = null;
        if (angle > 1.0E-05D) {     
            Vector3d axis = new Vector3d();
            axis.cross(up, direct);
            axis.normalize();
            // A direction exactly opposite to +Z has a zero cross product, whose normalised form
            // is NaN, so the profile stays unrotated.
            if (!Double.isNaN(axis.x)) {
                AxisAngle4d aa = new AxisAngle4d(axis, -angle);
                profilePre = new TransformationMatrix();
                profilePre.set(aa);
            }
        }
        
        profileUtils.setProfile(extrusion, profilePre, this, profile);

        IFCAXIS2PLACEMENT3D position = item.getPosition();
        TransformationMatrix transform = getCoordinateSystem(position);
        extrusion.setTransformation(transform);

        // The depth scales the raw direction ratios: ratios (0,0,1) with depth 3000 give the route
        // (0,0,0) to (0,0,3000), and a zero depth keeps the unscaled direction.
        double depth = convertLengthMeasure(item.getDepth().getValue());
        if (depth != 0) 
            direct.scale(depth);
        
        Point[] sweepdir = new Point[] { new Point(), new Point(direct)};
        extrusion.route.setValue(sweepdir, true);
        
        return extrusion;
    }
    
    /**
     * Turns a swept disk into an extrusion along its directrix with a circle profile, or a hollow
     * circle when an inner radius above 0 is given, and applies the solid's colour.
     */
    private Extrusion getExtrudedDiskSolid(Extrusion extrusion, IFCSWEPTDISKSOLID item) throws Exception {
        if (extrusion == null) 
            extrusion = new Extrusion(null);
        
        MaterialInfo info = convertToMaterialInfo(item);
        extrusion.setImportedMaterialInfo(info);
        
        if (extrusion == null) 
            extrusion = new Extrusion();
        
        IFCLENGTHMEASURE ifcRadius = item.getRadius().getValue();
        double radius = convertLengthMeasure(ifcRadius);
        IFCPOSITIVELENGTHMEASURE ifcInnerRadius = item.getInnerRadius();
        double innerRadius = -1.0D;
        if (ifcInnerRadius != null)
            innerRadius = convertLengthMeasure(ifcInnerRadius.getValue());

        ParametricProfile profile = null;
        if (innerRadius > 0.0D) {
            // The hollow profile receives the outer radius and the radius minus the inner radius:
            // radius 50 and inner radius 40 give 50 and 10.
            profile = ProfileFactory.createCircleHollowProfile(null, IDENT, new Double(radius), new Double(radius - innerRadius));
        }
        else 
            profile = ProfileFactory.createCircleProfile(null, IDENT, new Double(radius));
        
        extrusion.profile.setValue(profile);

        IFCCURVE directrix = item.getDirectrix();
        Point[] pointsFromCurve = getPointsFromCurve(directrix, true);
        extrusion.route.setValue(pointsFromCurve, true);

        return extrusion;
    }
    
    /**
     * The reference surface's placement, with its location zeroed, rotates the profile; the
     * solid's placement positions the extrusion and the directrix points become the route.
     */
    private Extrusion getSurfaceCurveSweptAreaSolid(Extrusion extrusion, IFCSURFACECURVESWEPTAREASOLID item) throws Exception {
        if (extrusion == null) 
            extrusion = new Extrusion();
        
        IFCPROFILEDEF profile = item.getSweptArea();
        IFCCURVE directrix = item.getDirectrix();
        Point[] route = getPointsFromCurve(directrix, true);
        IFCSURFACE referenceSurface = item.getReferenceSurface();
        TransformationMatrix surfaceTransform = null;
        if (referenceSurface instanceof IFCELEMENTARYSURFACE) {
            IFCELEMENTARYSURFACE plane = (IFCELEMENTARYSURFACE)referenceSurface;
            if (plane != null) {
                surfaceTransform = getCoordinateSystem(plane.getPosition());
                surfaceTransform.setLocation(0.0D, 0.0D, 0.0D);
            }
        }
        IFCAXIS2PLACEMENT3D position = item.getPosition();
        TransformationMatrix transform = getCoordinateSystem(position);
        extrusion.setTransformation(transform);
        
        profileUtils.setProfile(extrusion, surfaceTransform, this, profile);

        extrusion.route.setValue(route, true);

        return extrusion;
    }
    
    /**
     * Represents a revolved solid as an extrusion along an arc: each route point is the origin
     * moved by minus the pivot, rotated about the axis, and moved back, so the route starts at the
     * origin and circles the pivot.
     */
    private Extrusion getRevolvedAreaSolid(Extrusion extrusion, IFCREVOLVEDAREASOLID ifcrevolvedareasolid) throws Exception {
        if (extrusion == null)
            extrusion = new Extrusion();
 
        IFCPROFILEDEF profile = ifcrevolvedareasolid.getSweptArea();
        
        profileUtils.setProfile(extrusion, null, this, profile);

        IFCAXIS2PLACEMENT3D position = ifcrevolvedareasolid.getPosition();
        TransformationMatrix transform = getCoordinateSystem(position);
        extrusion.setTransformation(transform);
        
        IFCAXIS1PLACEMENT ifcrotationaxis = ifcrevolvedareasolid.getAxis();
        IFCCARTESIANPOINT ifcpivot = ifcrotationaxis.getLocation();
        IFCDIRECTION ifcdir = ifcrotationaxis.getAxis();
        Vector3d routePosition = new Vector3d(getCartesianPoint(ifcpivot));
        Vector3d axis = ((ifcdir != null) ? new Vector3d(getDirection(ifcdir)) : new Vector3d(1.0D, 0.0D, 0.0D));
        IFCPLANEANGLEMEASURE ifcAngle = ifcrevolvedareasolid.getAngle();
        // Angles above a full turn are capped at 2 pi, and within 0.01 of 2 pi the solid counts as
        // a full turn.
        double totalAngle = Math.min(Math.PI * 2d, convertPlaneAngleMeasure(ifcAngle));
        boolean isFullCircle = Math.PI*2d-totalAngle < 0.01d;
        double angleRatio = totalAngle / (Math.PI*2d); // portion of full circle
        
        // create route
        int nRoutePoints = Math.max(9, (int)(angleRatio*31)); // add points on route
        // The number of points grows with the swept share of a full turn, at least 9: a full turn
        // gives 31 and a half turn 15, and the route array holds two more than that.
        Point[] route = new Point[nRoutePoints+2];
        TransformationMatrix mat = new TransformationMatrix();
        mat.setTranslation(routePosition);
        // rotation around the revolution axis, angle set per route point
        AxisAngle4d axisAngle = new AxisAngle4d(axis, 0.0d);
        for (int i=0;i<route.length;++i) {
            // A full turn spreads all points evenly: 33 points give steps of 2 pi/32, ending back
            // at the start.
            if (isFullCircle) {
                axisAngle.angle = totalAngle/(route.length-1) * i; // full circle        
            } else {
                // A partial turn pins the ends: the first two points sit at 0 and at 2 pi/10000,
                // the last two at the full angle less 2 pi/10000 and at the full angle, and the
                // points between step by total/(n-1). For a half turn n is 15 and the inner points
                // lie at multiples of pi/14.
                if (i==0) {
                    axisAngle.angle = 0.0d;                                    
                } else if (i==1) {
                    axisAngle.angle = Math.PI*2d/10000d;                                    
                } else if (i==route.length-2) {
                    axisAngle.angle = totalAngle/(nRoutePoints-1) * (i-1);
                    axisAngle.angle -= Math.PI*2d/10000d;                                    
                } else if (i==route.length-1) {
                    axisAngle.angle = totalAngle;                    
                } else {
                    axisAngle.angle = totalAngle/(nRoutePoints-1) * (i-1); // partial circle       
                }
            } // if isFullCircle
            mat.setRotation(axisAngle);
            // Only the pivot's x and y take part, so the arc is centred on the axis line through
            // the pivot's projection in the XY plane.
            route[i] = new Point(-routePosition.x, -routePosition.y, 0.0d);
            mat.transform(route[i]);
        }

        extrusion.route.setValue(route,true);

        return extrusion;
    }

  /**
   * Sets the solid's colour, then dispatches to the extruded, revolved or surface-curve builder;
   * any other swept solid kind returns the extrusion with only the colour set.
   */
  private Extrusion getExtrusion(Extrusion extrusion, IFCSWEPTAREASOLID item)
      throws Exception {
    if (extrusion == null) {
      extrusion = new Extrusion(null);
    }

    MaterialInfo info = convertToMaterialInfo(item);
    extrusion.setImportedMaterialInfo(info);
    if (item instanceof IFCEXTRUDEDAREASOLID) {
      return getExtrudedAreaSolid(extrusion, (IFCEXTRUDEDAREASOLID) item);
    }

    if (item instanceof IFCREVOLVEDAREASOLID) {
      return getRevolvedAreaSolid(extrusion, (IFCREVOLVEDAREASOLID) item);
    }

    if (item instanceof IFCSURFACECURVESWEPTAREASOLID) {
      return getSurfaceCurveSweptAreaSolid(extrusion, (IFCSURFACECURVESWEPTAREASOLID) item);
    }

    return extrusion;
  }

  /**
   * Builds a CSG tree from a boolean result, recursing into nested results and reusing the
   * children of the old solid. INTERSECTION and UNION map directly and any other operator gives
   * DIFFERENCE; the colour comes from the result, else the first operand, else the second.
   */
  private CSGSolid getBooleanGeometry(CSGSolid geometry, IFCBOOLEANRESULT ifcBooleanResult)
      throws Exception {
    if (geometry == null) {
      geometry = new CSGSolid();
    }

    if (ifcBooleanResult != null) {
      IFCBOOLEANOPERAND param1 = ifcBooleanResult.getFirstOperand();
      IFCBOOLEANOPERAND param2 = ifcBooleanResult.getSecondOperand();

      // A result naming itself as an operand would recurse without end, so it is logged and
      // returned unchanged.
      if (param1 != ifcBooleanResult && param2 != ifcBooleanResult) {
        ISolid firstOperand = geometry.getFirstSolid();
        if (param1 instanceof IFCBOOLEANRESULT) {
          firstOperand =
              getBooleanGeometry(
                  (firstOperand instanceof CSGSolid ? (CSGSolid) firstOperand : null),
                  (IFCBOOLEANRESULT) param1);
        } else if (param1 instanceof IFCEXTRUDEDAREASOLID) {
          firstOperand =
              getExtrudedAreaSolid(
                  (firstOperand instanceof Extrusion ? (Extrusion) firstOperand : null),
                  (IFCEXTRUDEDAREASOLID) param1);
        } else if (param1 instanceof IFCREVOLVEDAREASOLID) {
          firstOperand =
              getRevolvedAreaSolid(
                  (firstOperand instanceof Extrusion ? (Extrusion) firstOperand : null),
                  (IFCREVOLVEDAREASOLID) param1);
        } else if (param1 instanceof IFCHALFSPACESOLID) {
          firstOperand =
              getHalfSpace(
                  (firstOperand instanceof Halfspace ? (Halfspace) firstOperand : null),
                  (IFCHALFSPACESOLID) param1);
        } else if ((param1 instanceof IFCSHELLBASEDSURFACEMODEL)
            || (param1 instanceof IFCFACETEDBREP)
            || (param1 instanceof IFCFACEBASEDSURFACEMODEL)) {
          Vector tmp = new Vector(1);
          tmp.add(param1);
          firstOperand =
              getSurfaceModelRep(
                  tmp,
                  (firstOperand instanceof BoundaryRepresentation
                      ? (BoundaryRepresentation) firstOperand
                      : new BoundaryRepresentation()));
        } else {
          if (param1 instanceof IFCSWEPTDISKSOLID) {
            firstOperand =
                getExtrudedDiskSolid(
                    (firstOperand instanceof Extrusion ? (Extrusion) firstOperand : null),
                    (IFCSWEPTDISKSOLID) param1);
          }
        }

        ISolid secondOperand = geometry.getSecondSolid();
        if (param2 instanceof IFCBOOLEANRESULT) {
          secondOperand =
              getBooleanGeometry(
                  (secondOperand instanceof CSGSolid ? (CSGSolid) secondOperand : null),
                  (IFCBOOLEANRESULT) param2);
        } else if (param2 instanceof IFCEXTRUDEDAREASOLID) {
          secondOperand =
              getExtrudedAreaSolid(
                  (secondOperand instanceof Extrusion ? (Extrusion) secondOperand : null),
                  (IFCEXTRUDEDAREASOLID) param2);
        } else if (param2 instanceof IFCREVOLVEDAREASOLID) {
          secondOperand =
              getRevolvedAreaSolid(
                  (secondOperand instanceof Extrusion ? (Extrusion) secondOperand : null),
                  (IFCREVOLVEDAREASOLID) param2);
        } else if (param2 instanceof IFCHALFSPACESOLID) {
          secondOperand =
              getHalfSpace(
                  (secondOperand instanceof Halfspace ? (Halfspace) secondOperand : null),
                  (IFCHALFSPACESOLID) param2);
        } else if ((param2 instanceof IFCSHELLBASEDSURFACEMODEL)
            || (param2 instanceof IFCFACETEDBREP)
            || (param2 instanceof IFCFACEBASEDSURFACEMODEL)) {
          Vector tmp = new Vector(1);
          tmp.add(param2);
          secondOperand =
              getSurfaceModelRep(
                  tmp,
                  (secondOperand instanceof BoundaryRepresentation
                      ? (BoundaryRepresentation) secondOperand
                      : new BoundaryRepresentation()));
        } else {
          if (param2 instanceof IFCSWEPTDISKSOLID) {
            secondOperand =
                getExtrudedDiskSolid(
                    (secondOperand instanceof Extrusion ? (Extrusion) secondOperand : null),
                    (IFCSWEPTDISKSOLID) param2);
          }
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

        // For a nested CSG first operand the transformation is taken from its leftmost leaf, found
        // by following first children; otherwise the operand's global transformation is used. The
        // solid itself takes this transformation.
        TransformationMatrix trm = null;
        if (firstOperand instanceof CSGSolid) {
          CSGSolid sol = (CSGSolid) firstOperand;
          do {
            if (sol.getChild1() instanceof CSGSolid) {
              sol = (CSGSolid) sol.getChild1();
            }
          } while (sol.getChild1() instanceof CSGSolid);

          trm = ((GEntity) sol.getChild1()).getTransformation();
        } else {
          trm = ((GEntity) firstOperand).getGlobalTransformation();
        }

        TransformationMatrix invert = new TransformationMatrix(trm);
        invert.invert();
        TransformationMatrix child2Trm = ((GEntity) secondOperand).getTransformation();
        // A half-space's transformation is replaced by the inverse; other operands get the inverse
        // applied on the left of their own, so a second operand at T2 under a first at T1 ends at
        // the inverse of T1 times T2, relative to the first operand.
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
          info = convertToMaterialInfo((IFCREPRESENTATIONITEM) param1);
        }

        if (info == null && param2 instanceof IFCREPRESENTATIONITEM) {
          info = convertToMaterialInfo((IFCREPRESENTATIONITEM) param2);
        }

        geometry.setImportedMaterialInfo(info);
        return geometry;
      } else {
        LOG.error("Infite loop in IFCBOOLEANRESULT on line number " + ifcBooleanResult.getReference());
        return geometry;
      }
    }

    // A null boolean result gives null.
    return null;
  }

  /**
   * Builds a half-space from its base surface: the plane through the placement's location with the
   * placement's rotated Z as normal. Polygonal bounded and boxed half-spaces, and curve-bounded
   * base planes, also get a bounding curve and become a BoundedHalfspace; the old half-space is
   * reused only when it has exactly the needed class, and deleted otherwise.
   */
  private Halfspace getHalfSpace(Halfspace hs, IFCHALFSPACESOLID halfspace) {
    IFCSURFACE surface = halfspace.getBaseSurface();

    TransformationMatrix transform = new TransformationMatrix();
    Point3d spacePt = new Point3d();
    boolean isRouteRelative = true;
    Point[] boundingCurve = null;

    Vector3d surfaceNormal = new Vector3d(0, 0, 1);

    if (surface instanceof IFCELEMENTARYSURFACE) {
      IFCELEMENTARYSURFACE es = (IFCELEMENTARYSURFACE) surface;

      IFCAXIS2PLACEMENT3D placement = es.getPosition();

      spacePt = getCartesianPoint(placement.getLocation());
      transform = getCoordinateSystem(placement);
      // The matrix is used as a Java 3D Transform3D, whose transform of a vector applies the
      // rotation only, so the normal is turned but not moved.
      transform.transform(surfaceNormal);

      if (halfspace instanceof IFCPOLYGONALBOUNDEDHALFSPACE) {
        IFCPOLYGONALBOUNDEDHALFSPACE polyBoundHalfSpace = (IFCPOLYGONALBOUNDEDHALFSPACE) halfspace;

        IFCAXIS2PLACEMENT3D position = polyBoundHalfSpace.getPosition();
        TransformationMatrix hsTransform = getCoordinateSystem(position);

        Vector3d up = new Vector3d(0.0, 0.0, 1.0);
        Vector3d down = new Vector3d(0.0, 0.0, -1.0);
        hsTransform.transform(up);
        hsTransform.transform(down);

        transform.mul(hsTransform);

        IFCBOUNDEDCURVE boundary = polyBoundHalfSpace.getPolygonalBoundary();
        boundingCurve = getPointsFromCurve(boundary, false);
        // The boundary polygon is enlarged by 1 with LayoutPlugin.enlargePolygon before its points
        // are moved onto the plane.
        boundingCurve = LayoutPlugin.enlargePolygon(boundingCurve, 1);

        for (int i = 0; i < boundingCurve.length; ++i) {
          // get 3D coords in correct coordinate system
          hsTransform.transform(boundingCurve[i]);

          // Each boundary point, moved into the half-space placement, is intersected with the base
          // plane along the placement's up direction, or along down when the up line gives no
          // intersection; a point hitting neither stays where it is.
          Point intersectpoint =
              GeomUtils.linePlaneIntersect3d(spacePt, surfaceNormal, boundingCurve[i], up);
          if (intersectpoint != null) {
            boundingCurve[i] = intersectpoint;
          } else {
            intersectpoint =
                GeomUtils.linePlaneIntersect3d(spacePt, surfaceNormal, boundingCurve[i], down);
            if (intersectpoint != null) {
              boundingCurve[i] = intersectpoint;
            }
          }
        }
      } else if (halfspace instanceof IFCBOXEDHALFSPACE) {
        IFCBOXEDHALFSPACE ifcboxedhalfspace = (IFCBOXEDHALFSPACE) halfspace;
        IFCBOUNDINGBOX enclosure = ifcboxedhalfspace.getEnclosure();

        Point corner = getCartesianPoint(enclosure.getCorner());
        double xDim = convertPositiveLengthMeasure(enclosure.getXDim());
        double yDim = convertPositiveLengthMeasure(enclosure.getYDim());

        // create a boundingCurve based on the box parameters
        boundingCurve = new Point[4];
        boundingCurve[0] = new Point(corner.x, corner.y, 0.0);
        boundingCurve[1] = new Point(corner.x + xDim, corner.y, 0.0);
        boundingCurve[2] = new Point(corner.x + xDim, corner.y + yDim, 0.0);
        boundingCurve[3] = new Point(corner.x, corner.y + yDim, 0.0);

        for (int i = 0; i < boundingCurve.length; ++i) {
          // get 3D coords in correct coordinate system
          transform.transform(boundingCurve[i]);
        }

        // Boxed bounds keep the surface transform and mark the half-space as not route-relative.
        isRouteRelative = false;
      }
    }

    if (surface instanceof IFCCURVEBOUNDEDPLANE) {
      IFCCURVEBOUNDEDPLANE cbp = (IFCCURVEBOUNDEDPLANE) surface;

      IFCAXIS2PLACEMENT3D placement = cbp.getBasisSurface().getPosition();

      spacePt = getCartesianPoint(placement.getLocation());
      transform = getCoordinateSystem(placement);

      boundingCurve = getPointsFromCurve(cbp.getOuterBoundary(), true);
      Point3d low = new Point3d();
      Point3d up = new Point3d();
      GeomUtils.getBoundingBox(boundingCurve, low, up);
      // The outer boundary is scaled by 1.02 about its bounding-box centre: for x from 0 to 100
      // the centre is 50 and the point at 100 moves to 101.
      double cx = low.x + (up.x - low.x) / 2;
      double cy = low.y + (up.y - low.y) / 2;

      for (int i = 0; i < boundingCurve.length; ++i) {
        boundingCurve[i].x -= cx;
        boundingCurve[i].y -= cy;
        boundingCurve[i].x *= 1.02;
        boundingCurve[i].y *= 1.02;
        boundingCurve[i].x += cx;
        boundingCurve[i].y += cy;

        // get 3D coords in correct coordinate system
        transform.transform(boundingCurve[i]);
      }
    }

    // Bounding points already carry the placement, so route-relative half-spaces reset the
    // transform to identity; boxed bounds are excluded.
    if (boundingCurve != null && isRouteRelative) {
      transform.setIdentity();
    }

    if (halfspace.getAgreementFlag().getBooleanValue()) {
      // if AgreementFlag, swap the positive and negative sides
      surfaceNormal.negate();
    }

    // Without a bounding curve a plain Halfspace is made or updated from normal, point and
    // transform.
    if (boundingCurve == null) {
      if (hs == null || Halfspace.class != hs.getClass()) {
        if (hs != null) {
          hs.delete();
        }
        hs = new Halfspace(surfaceNormal, spacePt, transform);
      } else {
        hs.set(surfaceNormal, spacePt, transform);
      }
    } else {
      if (hs == null || BoundedHalfspace.class != hs.getClass()) {
        if (hs != null) {
          hs.delete();
        }
        hs = new BoundedHalfspace(surfaceNormal, spacePt, transform, boundingCurve);
      } else {
        ((BoundedHalfspace) hs).set(surfaceNormal, spacePt, transform, boundingCurve);
      }
    }

    hs.setRouteRelative(isRouteRelative);

    return hs;
  }

  /**
   * Gathers faces from shell-based, faceted-brep, face-based and shell items into one BrepInfo,
   * adding each item's colour; failing items are printed and skipped. An empty result is logged
   * and gives null; otherwise the old BoundaryRepresentation is reused when it has exactly that
   * class.
   */
  private BoundaryRepresentation getSurfaceModelRep(Vector items, GEntity result) {
    BrepInfo brepInfo = new BrepInfo();

    Enumeration enu = items.elements();
    while (enu.hasMoreElements()) {
      try {
        IFCREPRESENTATIONITEM oItem = (IFCREPRESENTATIONITEM) enu.nextElement();

        MaterialInfo material = convertToMaterialInfo(oItem);
        if (oItem instanceof IFCSHELLBASEDSURFACEMODEL) {
          IFCSHELLBASEDSURFACEMODEL item = (IFCSHELLBASEDSURFACEMODEL) oItem;
          IFCSHELL_VECTOR sbsmBoundary = item.getSbsmBoundary();

          getSurfaceModelRep(brepInfo, item);
          if (material == null) {
            material = convertToMaterialInfo(sbsmBoundary);
          }
        } else if (oItem instanceof IFCFACETEDBREP) {

          IFCFACETEDBREP item = (IFCFACETEDBREP) oItem;
          IFCCLOSEDSHELL ifcoutershell = item.getOuter();
          IFCFACE_VECTOR faces = ifcoutershell.getCfsFaces();
          if ((faces != null) && (!faces.isEmpty())) {
            addFacesToBrep(brepInfo, faces);
          }
        } else if (oItem instanceof IFCFACEBASEDSURFACEMODEL) {
          IFCFACEBASEDSURFACEMODEL item = (IFCFACEBASEDSURFACEMODEL) oItem;

          IFCCONNECTEDFACESET_VECTOR faces = item.getFbsmFaces();
          Iterator iter = faces.iterator();
          while (iter.hasNext()) {
            IFCCONNECTEDFACESET facesSet = (IFCCONNECTEDFACESET) iter.next();
            addConnectedFaceSetToBrep(brepInfo, facesSet);
          }
        } else if (oItem instanceof IFCSHELL) {
          addShellToBrep(brepInfo, (IFCSHELL) oItem);
        }

        brepInfo.addMaterialInfo(material);

      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    BoundaryRepresentation brep = null;
    if (brepInfo.isEmpty()) {
      LOG.error("Invalid Boundary Representation. Point list is empty");
    } else {
      brep =
          (result != null && BoundaryRepresentation.class == result.getClass()
              ? (BoundaryRepresentation) result
              : new BoundaryRepresentation(null));

      // Duplicate faces are removed only when exportApplication has set the application flag.
      if (isArchiCAD) {
        brepInfo.cleanDuplicateFacesBrep();
      }

      // Try moving origin
      Point lower = brepInfo.getMinPoint();
      // Coordinates further than 1e6 from the origin, compared squared against 1e12, are shifted
      // so the lowest point becomes the origin and the shift moves into the transformation: a
      // minimum point at (2000000,0,0) gives points starting at 0 and a translation of
      // (2000000,0,0) multiplied in front of the existing transformation.
      if (lower.distanceSquared(new Point()) > 1.0e6 * 1.0e6) {
        for (Point p : brepInfo.getPointList()) {
          p.sub(lower);
        }

        TransformationMatrix current = brep.getTransformation();
        TransformationMatrix translation = new TransformationMatrix();
        translation.setTranslation(new Vector3d(lower));

        translation.mul(current);

        brep.setTransformation(translation);
      }

      brep.set(brepInfo);
    }
    return brep;
  }

  /**
   * Adds every boundary shell of a shell-based surface model; a null model or an empty shell list
   * adds nothing.
   */
  private void getSurfaceModelRep(BrepInfo brepInfo, IFCSHELLBASEDSURFACEMODEL ifcShellBasedSurface)
      throws Exception {
    if (ifcShellBasedSurface == null) {
      return;
    }

    IFCSHELL_VECTOR shells = ifcShellBasedSurface.getSbsmBoundary();
    if ((shells == null) || (shells.isEmpty())) {
      return;
    }

    // Add the bounding shells.
    Iterator iter = shells.iterator();
    while (iter.hasNext()) {
      IFCSHELL shell = (IFCSHELL) iter.next();

      addShellToBrep(brepInfo, shell);
    }
  }

  /**
   * Open shells and plain connected face sets add their faces; closed shells throw, which
   * getSurfaceModelRep prints before moving to the next item.
   */
  private void addConnectedFaceSetToBrep(BrepInfo brepInfo, IFCCONNECTEDFACESET shell)
      throws Exception {
    if (shell instanceof IFCOPENSHELL) {
      IFCOPENSHELL openshell = (IFCOPENSHELL) shell;
      IFCFACE_VECTOR ifcfaceset = openshell.getCfsFaces();
      if ((ifcfaceset != null) && (!ifcfaceset.isEmpty())) {
        addFacesToBrep(brepInfo, ifcfaceset);
      }

    } else if (shell instanceof IFCCLOSEDSHELL) {
      throw new Exception(
          "Message from SMC import(getSurfaceModelRep): " + "IFCCLOSEDSHELL profile not supported yet");
    } else {
      IFCFACE_VECTOR ifcfaceset = shell.getCfsFaces();
      if ((ifcfaceset != null) && (!ifcfaceset.isEmpty())) {
        addFacesToBrep(brepInfo, ifcfaceset);
      }
    }
  }

	/**
	 * Adds the faces of open and closed shells alike; other shell kinds add nothing.
	 */
	private void addShellToBrep(BrepInfo brepInfo, IFCSHELL shell) throws Exception
	{
		if (shell instanceof IFCOPENSHELL)
		{
			IFCOPENSHELL openshell = (IFCOPENSHELL)shell;
			IFCFACE_VECTOR ifcfaceset = openshell.getCfsFaces();
			if ((ifcfaceset != null) && (!ifcfaceset.isEmpty())) {
				addFacesToBrep(brepInfo, ifcfaceset);
			}
		}
		if (shell instanceof IFCCLOSEDSHELL)
		{
			IFCCLOSEDSHELL closedShell = (IFCCLOSEDSHELL)shell;
			IFCFACE_VECTOR ifcfaceset = closedShell.getCfsFaces();
			if ((ifcfaceset != null) && (!ifcfaceset.isEmpty())) {
				addFacesToBrep(brepInfo, ifcfaceset);
			}
		}
	}

	/**
	 * Appends one poly loop's points to the shared point list and returns how many stayed. A bound
	 * with orientation false is read backwards and points with fewer than two coordinates are
	 * skipped; vertex and edge loops add nothing and return 0.
	 */
	private int addFaceToBrep(ArrayList<Point> points, IFCFACEBOUND ifcfacebound)
	{
		int size = 0;
		IFCLOOP bound = ifcfacebound.getBound();
		if ((bound instanceof IFCPOLYLOOP))
		{
			IFCPOLYLOOP ifcpolyloop = (IFCPOLYLOOP)bound;
			IFCCARTESIANPOINT_VECTOR polygon = ifcpolyloop.getPolygon();
			if (polygon.size() > 2)
			{
				size = polygon.size();
				int nAdded = 0;
				boolean booleanValue = ifcfacebound.getOrientation().getBooleanValue();
				if (booleanValue)
				{
					for (int i = 0; i < size; i++) {
						IFCCARTESIANPOINT point = (IFCCARTESIANPOINT)polygon.get(i);
						if ((point != null) && (point.getCoordinates().size() > 1))
						{
							points.add(getCartesianPoint(point));
							nAdded++;
						}
					}
				}
				else {
					for (int i = size - 1; i >= 0; i--) {
						IFCCARTESIANPOINT point = (IFCCARTESIANPOINT)polygon.get(i);
						if ((point != null) && (point.getCoordinates().size() > 1))
						{
							points.add(getCartesianPoint(point));
							nAdded++;
						}
					}
				}
				size = nAdded;
				// Loops of more than four points are rotated to start at a convex point; loops
				// left with fewer than three points are removed again, and the count below 3 they
				// return is ignored by the caller.
				if (size > 4)
				{
					List subList = points.subList(points.size() - size, points.size());
					GeomUtils.rotatePolygonToConvexPoint(subList);
				}
				else if (size < 3) {
					for (int i = 0; i < size; i++) {
						points.remove(points.size() - 1);
					}
				}
			}
		} else if ((bound instanceof IFCVERTEXLOOP) || (bound instanceof IFCEDGELOOP)) {}
		return size;
	}

	/**
	 * For each face the outer bound is swapped to the front of the IFC face's own bound list, then
	 * each bound with at least three points adds its point count to the strip list, and the face
	 * adds its bound count to the contour list.
	 */
	private void addFacesToBrep(BrepInfo brepInfo, IFCFACE_VECTOR ifcfaceset)
	{
		Iterator iter1 = ifcfaceset.iterator();
		while (iter1.hasNext())
		{
			IFCFACE ifcface = (IFCFACE)iter1.next();
			IFCFACEBOUND_VECTOR facebounds = ifcface.getBounds();
			int numContours = 0;
			// move the outer bound to the front of the bound list
			for (int i = 1; i < facebounds.size(); i++)
			{
				Object ifcfacebound = facebounds.get(i);
				if ((ifcfacebound instanceof IFCFACEOUTERBOUND))
				{
					// Swapping keeps every bound in the list, only their order changes.
					Object first = facebounds.get(0);
					facebounds.set(0, ifcfacebound);
					facebounds.set(i, first);
					break;
				}
			}
			Iterator iter2 = facebounds.iterator();
			while (iter2.hasNext())
			{
				IFCFACEBOUND ifcfacebound = (IFCFACEBOUND)iter2.next();
				int size = addFaceToBrep(brepInfo.getPointList(), ifcfacebound);
				if (size > 2)
				{
					// Example: an outer square and a triangular hole add strips 4 and 3 and a
					// contour count of 2; a face whose bounds all fail adds no contour entry.
					brepInfo.getStripList().add(Integer.valueOf(size));
					numContours++;
				}
			}
			if (numContours > 0) {
				brepInfo.getContourList().add(Integer.valueOf(numContours));
			}
		}
	}

	public BoundingBox getBoundingBox(IFCBOUNDINGBOX oBoundingBox, GEntity result)
	{
		IFCCARTESIANPOINT oCaterianPoint = oBoundingBox.getCorner();
		Point oCorner = getCartesianPoint(oCaterianPoint);

		IFCPOSITIVELENGTHMEASURE oPositiveLengthMeasure = oBoundingBox.getXDim();
		IFCLENGTHMEASURE oLengthMeasure = oPositiveLengthMeasure.getValue();
		double x = convertLengthMeasure(oLengthMeasure);

		oPositiveLengthMeasure = oBoundingBox.getYDim();
		oLengthMeasure = oPositiveLengthMeasure.getValue();
		double y = convertLengthMeasure(oLengthMeasure);

		oPositiveLengthMeasure = oBoundingBox.getZDim();
		oLengthMeasure = oPositiveLengthMeasure.getValue();
		double z = convertLengthMeasure(oLengthMeasure);

		BoundingBox oBox = (result instanceof BoundingBox) ? (BoundingBox)result : new BoundingBox(null);

		MaterialInfo info = convertToMaterialInfo(oBoundingBox);
		oBox.setImportedMaterialInfo(info);

		// The box location is the corner moved by half of X and Y but not Z: corner (0,0,0) with
		// sizes 1000, 500 and 300 gives location (500,250,0).
		oCorner.x += x / 2.0D;
		oCorner.y += y / 2.0D;
		oBox.setLocation(oCorner);

		oBox.x.setValue(x, true);
		oBox.y.setValue(y, true);
		oBox.z.setValue(z, true);

		return oBox;
	}

	/**
	 * Returns the coordinate system of the placement this one is relative to, not of the placement
	 * itself; null when there is none or it is of another kind.
	 */
	public CoordinateSystem getRefForLocalPlacement(IFCLOCALPLACEMENT oLocalPlacement)
	{
		IFCOBJECTPLACEMENT placementRelTo = oLocalPlacement.getPlacementRelTo();

		CoordinateSystem placementRelToCS = null;
		if (placementRelTo != null)
		{
			if ((placementRelTo instanceof IFCLOCALPLACEMENT)) {
				placementRelToCS = getLocalPlacement((IFCLOCALPLACEMENT)placementRelTo, null);
			} else if ((placementRelTo instanceof IFCGRIDPLACEMENT)) {
				placementRelToCS = getRefForGridPlacement((IFCGRIDPLACEMENT)placementRelTo);
			}
		}
		return placementRelToCS;
	}

	/**
	 * Gives the entity the coordinate system of its product's local placement; for grid
	 * placements, non-products or missing placements a new identity system is created and added to
	 * the model. Ids not in the STEP model are left alone.
	 */
	@Override
	public void importIfcCoordinateSystem(String sId, SEntity entity)
	{
		if (this.stepModel.getIdToInstances().containsKey(sId))
		{
			Object instance = this.stepModel.getIdToInstances().get(sId);
			CoordinateSystem cs = null;

			if ((instance instanceof IFCPRODUCT))
			{
				IFCPRODUCT product = (IFCPRODUCT)instance;
				IFCOBJECTPLACEMENT objectPlacement = product.getObjectPlacement();
				if ((objectPlacement instanceof IFCLOCALPLACEMENT))
				{
					IFCLOCALPLACEMENT localPlacement = (IFCLOCALPLACEMENT)objectPlacement;
					cs = getLocalPlacement(localPlacement, entity);
				}
			}
			if (cs == null)
			{
				entity.setCoordinateSystem(new TransformationMatrix());
				getModel().add(entity.getCoordinateSystem());
			}
			if (cs != null) {
				entity.setCoordinateSystem(cs);
			}
		}
	}

	/**
	 * One coordinate system per IFC local placement, so products and placement chains that share a
	 * placement share the system.
	 */
	private HashMap placementToCoordinateSystem = new HashMap(1001);

	/**
	 * Returns the cached system for the placement, else builds its relative transformation,
	 * reusing the entity's existing system when an entity is given. The first caller fixes the
	 * system, so a placement reached first as another product's PlacementRelTo is later returned
	 * unchanged for its own product.
	 */
	public CoordinateSystem getLocalPlacement(IFCLOCALPLACEMENT oLocalPlacement, SEntity entity)
	{
		CoordinateSystem placement = (CoordinateSystem)this.placementToCoordinateSystem.get(oLocalPlacement);
		if (placement != null) {
			return placement;
		}
		IFCAXIS2PLACEMENT oAxis2Placement = oLocalPlacement.getRelativePlacement();
		IFCPLACEMENT oPlacement = (IFCPLACEMENT)oAxis2Placement;

		TransformationMatrix tRelativePlacementMatrix = null;
		if ((oPlacement instanceof IFCAXIS2PLACEMENT3D)) {
			tRelativePlacementMatrix = getCoordinateSystem((IFCAXIS2PLACEMENT3D)oPlacement);
		}
		else {
			// Anything that is not a 3D placement is treated as a 2D placement.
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
		this.placementToCoordinateSystem.put(oLocalPlacement, placement);
		return placement;
	}

	/**
	 * The X direction comes from RefDirection, default (1,0,0), and the origin is clamped to plus
	 * or minus 1e12 in each coordinate.
	 */
	public TransformationMatrix getCoordinateSystem(IFCAXIS2PLACEMENT2D oAxis2Placement2D)
	{
		IFCCARTESIANPOINT oLocation = oAxis2Placement2D.getLocation();
		Point oOrigin = getCartesianPoint(oLocation);
		// Clamping keeps extreme coordinates finite in the matrix.
		oOrigin.clamp(-1.0E+012D, 1.0E+012D);
		IFCDIRECTION oXAxis = oAxis2Placement2D.getRefDirection();

		double[] dXDir = new double[3];
		if (oXAxis != null)
		{
			REAL_VECTOR vDirections = oXAxis.getDirectionRatios();
			REAL xX = (REAL)vDirections.elementAt(0);
			REAL xY = (REAL)vDirections.elementAt(1);
			REAL xZ = null;
			if (vDirections.size() > 2) {
				xZ = (REAL)vDirections.elementAt(2);
			}
			dXDir[0] = xX.getValue();
			dXDir[1] = xY.getValue();
			if (vDirections.size() > 2)
				dXDir[2] = xZ.getValue();
			else {
				dXDir[2] = 0.0D;
			}
		}
		else
		{
			dXDir[0] = 1.0D;
			dXDir[1] = 0.0D;
			dXDir[2] = 0.0D;
		}
		RotationMatrix rMatrix = new RotationMatrix(dXDir);
		TransformationMatrix tMatrix = new TransformationMatrix(rMatrix, oOrigin, 1.0D);

		return tMatrix;
	}

	/**
	 * Dispatches by placement dimension; any other value gives null.
	 */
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
	 * Builds a rotation from RefDirection as X and Axis as Z, repaired when missing or degenerate,
	 * with the location as origin.
	 */
	public TransformationMatrix getCoordinateSystem(IFCAXIS2PLACEMENT3D oAxis2Placement3D)
	{
		IFCDIRECTION oXAxis = oAxis2Placement3D.getRefDirection();
		Vector3d xAxis = new Vector3d();
		if (oXAxis != null)
		{
			REAL_VECTOR vXDirections = oXAxis.getDirectionRatios();
			REAL xX = (REAL)vXDirections.elementAt(0);
			REAL xY = (REAL)vXDirections.elementAt(1);
			REAL xZ = vXDirections.size() > 2 ? (REAL)vXDirections.elementAt(2) : null;

			xAxis.x = xX.getValue();
			xAxis.y = xY.getValue();
			xAxis.z = (xZ != null ? xZ.getValue() : 0.0D);
		}
		// A missing or zero X defaults to (1,0,0).
		if ((xAxis.x == 0.0D) && (xAxis.y == 0.0D) && (xAxis.z == 0.0D)) {
			xAxis.x = 1.0D;
		}
		IFCDIRECTION oZAxis = oAxis2Placement3D.getAxis();
		Vector3d zAxis = new Vector3d();
		REAL_VECTOR vZDirections = null;

		if (oZAxis != null) {
			vZDirections = oZAxis.getDirectionRatios();
		}
		if ((vZDirections != null) && (!vZDirections.isEmpty()))
		{
			REAL zX = (REAL)vZDirections.elementAt(0);
			REAL zY = (REAL)vZDirections.elementAt(1);
			REAL zZ = vZDirections.size() > 2 ? (REAL)vZDirections.elementAt(2) : null;

			zAxis.x = zX.getValue();
			zAxis.y = zY.getValue();
			// A two-ratio axis gets z 1, not 0.
			zAxis.z = (zZ != null ? zZ.getValue() : 1.0D);
		}
		// A missing or zero Z defaults to (0,0,1), or to (1,0,0) when X is itself (0,0,1).
		if ((zAxis.x == 0.0D) && (zAxis.y == 0.0D) && (zAxis.z == 0.0D)) {
			if ((xAxis.x == 0.0D) && (xAxis.y == 0.0D) && (xAxis.z == 1.0D)) {
				zAxis.x = 1.0D;
			}
			else {
				zAxis.z = 1.0D;
			}
		}
		double absDot = Math.abs(xAxis.dot(zAxis));
		// Axes not perpendicular within 0.005 are corrected: almost parallel ones, with dot above
		// 0.999, get X from a helper Y axis, and others get X made perpendicular to Z. Example: X
		// (1,0,0.1) and Z (0,0,1) give Y = Z cross X = (0,1,0) and X = Y cross Z = (1,0,0).
		if (absDot > 0.005D)
		{
			if (absDot > 0.999D)
			{
				Vector3d yAxis = new Vector3d(0.0D, 1.0D, 0.0D);
				if (Math.abs(yAxis.dot(zAxis)) > 0.999D) {
					yAxis.set(1.0D, 0.0D, 0.0D);
				}
				xAxis.cross(yAxis, zAxis);
			}
			else
			{
				Vector3d yAxis = new Vector3d();
				yAxis.cross(zAxis, xAxis);
				xAxis.cross(yAxis, zAxis);
			}
		}
		RotationMatrix rMatrix = new RotationMatrix(xAxis, zAxis);
		IFCCARTESIANPOINT oLocation = oAxis2Placement3D.getLocation();
		Point oOrigin = getCartesianPoint(oLocation);
		oOrigin.clamp(-1.0E+012D, 1.0E+012D);
		return new TransformationMatrix(rMatrix, oOrigin, 1.0D);
	}

	/**
	 * Builds a matrix whose columns are Axis1, Axis2 and Axis3 (defaults X, Y, Z), at LocalOrigin,
	 * with a uniform Scale (default 1) overridden per axis by Scale2 and Scale3 of non-uniform
	 * operators. The axes are used as given.
	 */
	TransformationMatrix getCartesianTransformationOperator(IFCCARTESIANTRANSFORMATIONOPERATOR oTransOperator)
	{
		IFCCARTESIANPOINT oLocation = oTransOperator.getLocalOrigin();
		Point oOrigin = getCartesianPoint(oLocation);
		oOrigin.clamp(-1.0E+012D, 1.0E+012D);

		double scaleX = 1.0D;double scaleY = 1.0D;double scaleZ = 1.0D;

		double[] dXDir = new double[3];
		dXDir[0] = 1.0D;
		dXDir[1] = 0.0D;
		dXDir[2] = 0.0D;

		double[] dYDir = new double[3];
		dYDir[0] = 0.0D;
		dYDir[1] = 1.0D;
		dYDir[2] = 0.0D;

		double[] dZDir = new double[3];
		dZDir[0] = 0.0D;
		dZDir[1] = 0.0D;
		dZDir[2] = 1.0D;

		IFCDIRECTION oXAxis = oTransOperator.getAxis1();
		if (oXAxis != null)
		{
			REAL_VECTOR vXDirections = oXAxis.getDirectionRatios();
			REAL xX = (REAL)vXDirections.elementAt(0);
			REAL xY = (REAL)vXDirections.elementAt(1);
			REAL xZ = null;
			if (vXDirections.size() > 2) {
				xZ = (REAL)vXDirections.elementAt(2);
			}
			dXDir[0] = xX.getValue();
			dXDir[1] = xY.getValue();
			if (vXDirections.size() > 2)
				dXDir[2] = xZ.getValue();
			else {
				dXDir[2] = 0.0D;
			}
		}
		IFCDIRECTION oYAxis = oTransOperator.getAxis2();
		if (oYAxis != null)
		{
			REAL_VECTOR vYDirections = oYAxis.getDirectionRatios();
			REAL yX = (REAL)vYDirections.elementAt(0);
			REAL yY = (REAL)vYDirections.elementAt(1);
			REAL yZ = null;
			if (vYDirections.size() > 2) {
				yZ = (REAL)vYDirections.elementAt(2);
			}
			dYDir[0] = yX.getValue();
			dYDir[1] = yY.getValue();
			if (vYDirections.size() > 2)
				dYDir[2] = yZ.getValue();
			else {
				dYDir[2] = 0.0D;
			}
		}
		// Example: Scale 2 and Scale2 3 on a 2D non-uniform operator give scales (2,3,2).
		REAL scale = oTransOperator.getScale();
		if (scale != null)
		{
			scaleX = scale.getValue();
			scaleY = scaleX;
			scaleZ = scaleX;
		}

		if ((oTransOperator instanceof IFCCARTESIANTRANSFORMATIONOPERATOR2DNONUNIFORM))
		{
			IFCCARTESIANTRANSFORMATIONOPERATOR2DNONUNIFORM nonUniformOperator2d = (IFCCARTESIANTRANSFORMATIONOPERATOR2DNONUNIFORM)oTransOperator;
			REAL scale2 = nonUniformOperator2d.getScale2();
			if (scale2 != null) {
				scaleY = scale2.getValue();
			}
		}

		if ((oTransOperator instanceof IFCCARTESIANTRANSFORMATIONOPERATOR3D))
		{
			IFCCARTESIANTRANSFORMATIONOPERATOR3D oTransOperator3D = (IFCCARTESIANTRANSFORMATIONOPERATOR3D)oTransOperator;

			IFCDIRECTION oZAxis = oTransOperator3D.getAxis3();
			if (oZAxis != null)
			{
				REAL_VECTOR vZDirections = oZAxis.getDirectionRatios();
				REAL zX = (REAL)vZDirections.elementAt(0);
				REAL zY = (REAL)vZDirections.elementAt(1);
				REAL zZ = null;
				if (vZDirections.size() > 2) {
					zZ = (REAL)vZDirections.elementAt(2);
				}
				dZDir[0] = zX.getValue();
				dZDir[1] = zY.getValue();
				if (vZDirections.size() > 2)
					dZDir[2] = zZ.getValue();
				else {
					// A two-ratio Axis3 gets z 1.
					dZDir[2] = 1.0D;
				}
			}
		}
		if ((oTransOperator instanceof IFCCARTESIANTRANSFORMATIONOPERATOR3DNONUNIFORM))
		{
			IFCCARTESIANTRANSFORMATIONOPERATOR3DNONUNIFORM oTransOperator3DNonUnif = (IFCCARTESIANTRANSFORMATIONOPERATOR3DNONUNIFORM)oTransOperator;
			REAL scale2 = oTransOperator3DNonUnif.getScale2();
			if (scale2 != null) {
				scaleY = scale2.getValue();
			}
			REAL scale3 = oTransOperator3DNonUnif.getScale3();
			if (scale3 != null) {
				scaleZ = scale3.getValue();
			}
		}

		if ((oTransOperator instanceof IFCCARTESIANTRANSFORMATIONOPERATOR2DNONUNIFORM))
		{
			IFCCARTESIANTRANSFORMATIONOPERATOR2DNONUNIFORM oTransOperator2DNonUnif = (IFCCARTESIANTRANSFORMATIONOPERATOR2DNONUNIFORM)oTransOperator;
			REAL scale2 = oTransOperator2DNonUnif.getScale2();
			if (scale2 != null) {
				scaleY = scale2.getValue();
			}
		}
		// The axis directions become matrix columns, so each maps the local unit axis to its given
		// direction.
		Matrix3d rMatrix = new Matrix3d();
		rMatrix.setColumn(0, dXDir);
		rMatrix.setColumn(1, dYDir);
		rMatrix.setColumn(2, dZDir);

		TransformationMatrix tMatrix = new TransformationMatrix(rMatrix, oOrigin, 1.0D);
		tMatrix.setScale(scaleX, scaleY, scaleZ);

		return tMatrix;
	}
	/**
	 * Converts a cartesian point into a point, the z coordinate being 0 for 2D points.
	 */
	public Point getCartesianPoint(IFCCARTESIANPOINT point)
	{
		double x = 0;
		double y = 0;
		double z = 0;
		// A null point gives the origin.
		if(point != null)
		{
			Vector coordinates = point.getCoordinates();
			x = convertLengthMeasure((IFCLENGTHMEASURE)coordinates.elementAt(0));
			y = convertLengthMeasure((IFCLENGTHMEASURE)coordinates.elementAt(1));
			if(coordinates.size() > 2)
				z = convertLengthMeasure((IFCLENGTHMEASURE)coordinates.elementAt(2));
		}
		return new Point(x, y, z);
	}
	
	/**
	 * Converts the direction ratios into a point, the z component being 0 for 2D directions.
	 */
	public Point getDirection(IFCDIRECTION direction)
	{
		REAL_VECTOR ratios = direction.getDirectionRatios();
		double x = ((REAL)ratios.elementAt(0)).getValue();
		double y = ((REAL)ratios.elementAt(1)).getValue();
		double z = 0;
		if(ratios.size() > 2)
			z = ((REAL)ratios.elementAt(2)).getValue();
		return new Point(x, y, z);
	}
	
	/**
	 * Converts the positive length measure, or returns the default value if it is null.
	 */
	double getPositiveLengthMeasure(IFCPOSITIVELENGTHMEASURE measure, double defaultValue)
	{
		if(measure != null)
			return convertLengthMeasure(measure.getValue());
		return defaultValue;
	}
	
	/**
	 * Converts the length measure, or returns the default value if it is null.
	 */
	double getLengthMeasure(IFCLENGTHMEASURE measure, double defaultValue)
	{
		if(measure != null)
			return convertLengthMeasure(measure);
		return defaultValue;
	}
	
	/**
	 * Returns the value of the normalised ratio measure, or the default value if it is null.
	 */
	static double getNormalisedRatioMeasure(IFCNORMALISEDRATIOMEASURE measure, double defaultValue)
	{
		if(measure != null)
			return measure.getValue().getValue();
		return defaultValue;
	}
	
	/**
	 * Converts length measurements.
	 */
	double convertLengthMeasure(REAL real)
	{
		return real.getValue(lenghtUnitConverter);
	}
	
	/**
	 * Converts area measurements.
	 */
	double convertAreaMeasure(REAL real)
	{
		return real.getValue(areaUnitConverter);
	}
	
	/**
	 * Converts volume measurements.
	 */
	double convertVolumeMeasure(REAL real)
	{
		return real.getValue(volumeUnitConverter);
	}
	
	/**
	 * Converts a positive length measure or a plain real; anything else gives 0.
	 */
	double convertPositiveLengthMeasure(Object lengthMeasure)
	{
		REAL real = null;
		if(lengthMeasure instanceof IFCPOSITIVELENGTHMEASURE)
		{
			IFCPOSITIVELENGTHMEASURE positiveLengthMeasure = (IFCPOSITIVELENGTHMEASURE)lengthMeasure;
			real = positiveLengthMeasure.getValue();
		}
		else if(lengthMeasure instanceof REAL)
		{
			real = (REAL)lengthMeasure;
		}
		return real != null ? convertLengthMeasure(real) : 0;
	}
	
	/**
	 * Converts plane angle measurements.
	 */
	double convertPlaneAngleMeasure(REAL real)
	{
		return real.getValue(planeAngleUnitConverter);
	}
	
	// Returns conversion factor that is used for unit conversion.
	private double getConversionFactor(IFCSIPREFIX prefix)
	{
		// Multiplier of an SI prefix: MILLI gives 0.001 and KILO 1000; null or an unknown key
		// gives 1.
		if(prefix == null)
			return 1.0;
		
		String key = prefix.getKey();
		if(key.equals("MILLI"))
			return 0.001;
		else if(key.equals("MICRO"))
			return 0.000001;
		else if(key.equals("CENTI"))
			return 0.01;
		else if(key.equals("DECI"))
			return 0.1;
		else if(key.equals("DECA"))
			return 10;
		else if(key.equals("HECTO"))
			return 100;
		else if(key.equals("KILO"))
			return 1000;
		else if(key.equals("MEGA"))
			return 1000000;
		else if(key.equals("GIGA"))
			return 1000000000;
		else if(key.equals("TERA"))
			return 1000000000000.0;
		else if(key.equals("PETA"))
			return 1000000000000000.0;
		else if(key.equals("EXA"))
			return 1000000000000000000.0;
		else if(key.equals("NANO"))
			return 0.000000001;
		else if(key.equals("PICO"))
			return 0.000000000001;
		else if(key.equals("FEMTO"))
			return 0.000000000000001;
		else if(key.equals("ATTO"))
			return 0.000000000000000001;
		
		return 1.0;
	}
	
	// Reads the units of the first project in the model and sets up the unit converters.
	@SuppressWarnings("unchecked")
	private void getUnitAssignments()
	{
		// Only the first IFCPROJECT in the table's enumeration order is read; without a project
		// the converters are left as they are.
		IFCPROJECT project = null;
		Enumeration instances = stepModel.getIdToInstances().elements();
		while (instances.hasMoreElements())
		{
			Object next = instances.nextElement();
			if (next instanceof IFCPROJECT)
			{
				project = (IFCPROJECT)next;
				break;
			}
		}
		
		if (project == null)
			return;
		
		IFCUNITASSIGNMENT units = project.getUnitsInContext();
		IFCUNIT_VECTOR unitList = units.getUnits();
		Enumeration unitEnum = unitList.elements();
		while (unitEnum.hasMoreElements())
		{
			Object next = unitEnum.nextElement();
			if (next instanceof IFCNAMEDUNIT)
			{
				IFCNAMEDUNIT namedUnit = (IFCNAMEDUNIT) next;
				if (namedUnit instanceof IFCSIUNIT)
				{
					IFCSIUNIT siUnit = (IFCSIUNIT) namedUnit;
					// Angle units are radians when named RADIAN and degrees for any other SI name.
					if (siUnit.getUnitType() == IFCUNITENUM.SOLIDANGLEUNIT)
					{
						if (siUnit.getName() == IFCSIUNITNAME.RADIAN)
							solidAngleUnitConverter = AngleUnitConverter.RADIANS;
						else
							solidAngleUnitConverter = AngleUnitConverter.DEGREES;
					}
					else if (siUnit.getUnitType() == IFCUNITENUM.PLANEANGLEUNIT)
					{
						if (siUnit.getName() == IFCSIUNITNAME.RADIAN)
							planeAngleUnitConverter = AngleUnitConverter.RADIANS;
						else
							planeAngleUnitConverter = AngleUnitConverter.DEGREES;
					}
					else
					{
						// For SI units the factor is the prefix: millimetres (0.001) give a length
						// converter built with 1/(1000 x 0.001) = 1 and metres give 0.001; square
						// millimetres give an area factor of 1/(0.001 squared) = 1000000.
						double factor = getConversionFactor(siUnit.getPrefix());
						if (siUnit.getUnitType() == IFCUNITENUM.LENGTHUNIT)
							lenghtUnitConverter = new StepUnitConverter(1 / (1000 * factor), 0, "");
						else if (siUnit.getUnitType() == IFCUNITENUM.AREAUNIT)
							areaUnitConverter = new StepUnitConverter(1 / (factor * factor), 0, "");
						else if (siUnit.getUnitType() == IFCUNITENUM.VOLUMEUNIT)
							volumeUnitConverter = new StepUnitConverter(1 / (factor * factor * factor),
									0, "");
					}
				}
				
				if (namedUnit instanceof IFCCONVERSIONBASEDUNIT)
				{
					IFCCONVERSIONBASEDUNIT conversionBasedUnit = (IFCCONVERSIONBASEDUNIT) namedUnit;
					IFCMEASUREWITHUNIT factorInM = conversionBasedUnit.getConversionFactor();
					
					IFCVALUE value = factorInM.getValueComponent();
					// The factor is the numeric value of the conversion factor's measure, and 1
					// for value kinds not listed.
					double factor = 1.0;

					if (value instanceof IFCPOSITIVELENGTHMEASURE)
					{
						IFCPOSITIVELENGTHMEASURE positiveLengthMeasure = (IFCPOSITIVELENGTHMEASURE) value;
						factor = positiveLengthMeasure.getValue().getValue();
					}
					else if (value instanceof IFCRATIOMEASURE)
					{
						IFCRATIOMEASURE ratioMeasure = (IFCRATIOMEASURE) value;
						factor = ratioMeasure.getValue();
					}
					else if (value instanceof IFCLENGTHMEASURE)
					{
						IFCLENGTHMEASURE lengthMeasure = (IFCLENGTHMEASURE) value;
						factor = lengthMeasure.getValue();
					}
					else if (value instanceof IFCREAL)
					{
						IFCREAL realValue = (IFCREAL) value;
						factor = realValue.getValue();
					}
					else if (value instanceof IFCPLANEANGLEMEASURE)
					{
						IFCPLANEANGLEMEASURE planeAngleMeasure = (IFCPLANEANGLEMEASURE) value;
						factor = planeAngleMeasure.getValue();
					}
					
					IFCUNIT unitComponent = factorInM.getUnitComponent();
					// Conversion-based units whose base unit is not an SI unit change no
					// converter.
					if (unitComponent instanceof IFCSIUNIT)
					{
						IFCSIUNIT baseUnit = (IFCSIUNIT) factorInM.getUnitComponent();
						// Factor of the SI prefix of the base unit
						double prefixFactor = getConversionFactor(baseUnit.getPrefix());
						
						// Check if has different dimensionality
						IFCDIMENSIONALEXPONENTS dimensions = conversionBasedUnit.getDimensions();
						// The base unit's prefix factor is raised to the length exponent of the
						// unit's dimensions, 1 when none are given: a value of 0.5 on millimetres
						// with exponent 1 makes the length converter 1/(1000 x 0.5 x 0.001) = 2.
						int exponent = 1;
						if (dimensions != null)
							exponent = dimensions.getLengthExponent().getValue();
						
						prefixFactor = Math.pow(prefixFactor, exponent);
						
						if (conversionBasedUnit.getUnitType() == IFCUNITENUM.LENGTHUNIT)
							lenghtUnitConverter = new StepUnitConverter(1 / (1000 * factor *
									prefixFactor), 0, "");
						else if (conversionBasedUnit.getUnitType() == IFCUNITENUM.AREAUNIT)
							areaUnitConverter = new StepUnitConverter(1 / (factor * prefixFactor), 0,
									"");
						else if (conversionBasedUnit.getUnitType() == IFCUNITENUM.VOLUMEUNIT)
							volumeUnitConverter = new StepUnitConverter(1 / (factor * prefixFactor), 0,
									"");
						else if (conversionBasedUnit.getUnitType() == IFCUNITENUM.PLANEANGLEUNIT)
							planeAngleUnitConverter = new StepUnitConverter(1 / (factor * prefixFactor), 0,
									"");
					}
				}
				
			}
		}
	}

	/**
	 * Returns the converted context information from the STEP label.
	 * @param  label The STEP label object.
	 * @return The converted context information, or null if the input string was null.
	 */
	protected static String convertLabelToString(STRING label)
	{
		return label != null ? label.getValue() : null;
	}
	
	/**
	 * Checks whether the IFC property-set is meaningless (either the list of related objects is
	 * empty or the property-set has no properties).
	 * @param ifcPropertySet	The property-set to be checked.
	 * @param relatedObjects The objects related to this property-set.
	 * @return True if the property-set cannot be converted into an entity.
	 */
	private boolean isEmptyPropertySet(IFCPROPERTYSET ifcPropertySet, IFCOBJECT_VECTOR relatedObjects)
	{
		// A property list that exists but is empty does not count as empty, so the importers then
		// loop over nothing.
		if (relatedObjects.isEmpty())
			return true;

		IFCPROPERTY_VECTOR properties = ifcPropertySet.getHasProperties();
		if (properties == null)
			return true;

		return false;
	}
	
	/**
	 * Types each related object by name, choosing the type class from the entity's own class
	 * through SEntity.getTypeClass, so one Reference shared by a door and a wall gives each its
	 * own type kind. Each related object is cast to IFCROOT and its entity is dereferenced.
	 */
	protected void assignTypeToComponents(Collection relatedObjects, String typeName)
	{
		for (Object object : relatedObjects)
		{

				IFCROOT ifcRoot = (IFCROOT) object;
				String guid = ifcRoot.getGuid();
				SEntity sEntity = getModel().getImportedObjects().get(guid);
				Class<? extends SType> typeClass = SEntity.getTypeClass(sEntity.getClass());
				SType sType = importType(typeClass, typeName);
				sEntity.type.setValue(sType, true);

		}
	}
	
	/*
	 * This function assigns a type object for each STEP object (processed
	 * earlier) in the list
	 */
	@SuppressWarnings("unchecked")
	protected void assignTypeToComponents(Collection relatedObjects, SType sType, Class ifcClass,
	                                      Class entityClass)
	{
		// Only objects of ifcClass are typed; the entity is fetched by GUID and entityClass.
		Iterator iter = relatedObjects.iterator();
		while (iter.hasNext())
		{
			Object object = iter.next();
			if (ifcClass.isInstance(object))
			{
				IFCROOT ifcRoot = (IFCROOT) object;
				String guid = ifcRoot.getGuid();
				SEntity sEntity = getModel().getEntityWithGuid(guid, entityClass);

				sEntity.type.setValue(sType, true);

			}
		}
	}

	/**
	 * Finds the layer name from a shape-rep of the given product object.
	 * @param  product The object representing the building element to be imported.
	 * @return The layer name, or null if not found.
	 */
	@SuppressWarnings("unchecked")
	private String findLayerFromLayerAssignment(IFCPRODUCT product)
	{
		// Stops at the first shape representation that yields a layer name.
		String layer = null;
		IFCPRODUCTREPRESENTATION representation = product.getRepresentation();
		
		if (representation != null)
		{
			IFCREPRESENTATION_VECTOR representations = representation.getRepresentations();
			if(representations != null)
			{
				Iterator iter = representations.iterator();

				while(iter.hasNext() && (layer == null))
				{
					IFCREPRESENTATION rep = (IFCREPRESENTATION)iter.next();
					
					if(rep instanceof IFCSHAPEREPRESENTATION)
					{
						IFCSHAPEREPRESENTATION shaperep = (IFCSHAPEREPRESENTATION)rep;
						layer = getLayerFromShapeRepresentation(shaperep);
					}
	
				}
			}
		}
		
		return layer;
	}

	/**
	 * Finds and returns the layer name from a IFCSHAPEREPRESENTATION object.
	 * @param shaperep
	 * @return the layer name. Can be null.
	 */
	private String getLayerFromShapeRepresentation(IFCSHAPEREPRESENTATION shaperep)
	{
		String layer = null;
		
		String identifier = convertLabelToString(shaperep.getRepresentationIdentifier());
		if("Body".equals(identifier)) // match here because the assignment is for the IfcShapeRepresentation which has identifier "Body"
		{
			// Get layer-assignment name.
			IFCPRESENTATIONLAYERASSIGNMENT_VECTOR layers = shaperep.getLayerAssignments();
			if(layers != null && layers.size() > 0)
			{
				// Only the first layer assignment's name is used.
				IFCPRESENTATIONLAYERASSIGNMENT assignment = (IFCPRESENTATIONLAYERASSIGNMENT) layers.get(0);
				layer = convertLabelToString(assignment.getName());
			}
			else
			{
				// Try to get the layer name from the layer assignment of the items of
				// mapped representation.
				layer = getLayerFromMappedRepresentation(shaperep);
			}
		}
		return layer;
	}

	/**
	 * Finds and returns the layer name from a IFCSHAPEREPRESENTATION object, in the case where the
	 * representations type is mapped-representation.
	 * The following is the structure that is being dealt with here:
	 * 
	 *  IFCSHAPEREPRESENTATION
	 *    contextOfItems:  #19 (a IFCGEOMETRICREPRESENTATIONCONTEXT object)
	 *    repIdentifier:   $
	 *    repType:         MappedRepresentation	
	 *    items:
	 *    	IFCMAPPEDITEM - #8545
	 *    		MappingSource:
	 *    			IFCREPRESENTATIONMAP - #7481
	 *    				MappedRepresentation:
	 *    					IFCSHAPEREPRESENTATION (3D) 
	 *    						Items:
	 *    							..., extrudedAreaSolid
	 *    		MappingTarget:
	 *    			TransformationOperator: IFCCARTESIANTRANSFORMATIONOPERATOR3D
	 *    				Translation of points... etc etc.
	 * 	  layerAssignments: no value.	
	 *  
	 * @param shaperep A IFCSHAPEREPRESENTATION object to get the layer name from.
	 * @return the layer name as string, or null if not found.
	 */
	@SuppressWarnings("unchecked")
	private String getLayerFromMappedRepresentation(IFCSHAPEREPRESENTATION shaperep)
	{
		String layer = null;
		
		String repType = shaperep.getRepresentationType().getStringValue();
		// A mapped representation is searched item by item, recursing into each mapped shape
		// representation until a layer name appears.
		if("MappedRepresentation".compareToIgnoreCase(repType) == 0)
		{
			IFCREPRESENTATIONITEM_VECTOR items = shaperep.getItems();
			Enumeration itemEnum = items.elements();
			while(itemEnum.hasMoreElements() && layer == null)
			{
				IFCREPRESENTATIONITEM item = (IFCREPRESENTATIONITEM)itemEnum.nextElement();
				if(item instanceof IFCMAPPEDITEM)
				{
					IFCMAPPEDITEM mappedItem = (IFCMAPPEDITEM)item;
					IFCREPRESENTATIONMAP repMap = mappedItem.getMappingSource();
					IFCREPRESENTATION representation = repMap.getMappedRepresentation();
					if(representation instanceof IFCSHAPEREPRESENTATION)
					{
						layer = getLayerFromShapeRepresentation((IFCSHAPEREPRESENTATION)representation);
					}
				}
			}
			
		}
		
		return layer;
	}

	/**
	 * Retrieves the layer name from the given product's property-set (if defined).
	 * @param product The product to be checked.
	 * @return The matching layer name.
	 */
	@SuppressWarnings("unchecked")
	private String findLayerNameFromPset(IFCPRODUCT product)
	{
		IFCPROPERTYSET ifcPropertySet = null;
		IFCRELDEFINES_VECTOR relDefines = product.getIsDefinedBy();

		// Get property-set definitions for the current product.
		if(relDefines == null || relDefines.isEmpty())
		{
			return null;
		}
		else
		{
			Iterator iter = relDefines.iterator();
			while(iter.hasNext())
			{
				Object object = iter.next();
				if(object instanceof IFCRELDEFINESBYPROPERTIES)
				{
					IFCRELDEFINESBYPROPERTIES current = (IFCRELDEFINESBYPROPERTIES) object;
					String name = convertLabelToString(current.getRelatingPropertyDefinition().getName());
					// The set name PSet_Draughting is matched case-insensitively and the first
					// matching relation is used.
					if("PSet_Draughting".equalsIgnoreCase(name))
					{
						ifcPropertySet = (IFCPROPERTYSET)current.getRelatingPropertyDefinition();
						break;
					}
				}
			}
		}
		
		if((ifcPropertySet == null) || (ifcPropertySet.getHasProperties() == null))
		{
			return null;
		}

		String layerName = null;
		Enumeration props = ifcPropertySet.getHasProperties().elements();
		while (props.hasMoreElements())
		{
			IFCPROPERTY property = (IFCPROPERTY) props.nextElement();
			String propertyName = property.getName().getStringValue();
			
			if (property instanceof IFCPROPERTYSINGLEVALUE)
			{
				IFCPROPERTYSINGLEVALUE singleValueProperty = (IFCPROPERTYSINGLEVALUE) property;
				IFCVALUE value = singleValueProperty.getNominalValue();
				
				// The property name Layername is matched exactly; with several such properties the
				// last one wins.
				if (propertyName.equals("Layername"))
				{
					layerName = getStringTypeSafeValue(value);
				}
			}
		}
		return layerName;
	}
	/**
	 * Creates a new layer with a specific name and assigns the given entity to that layer. If a layer with the name
	 * already exists then we use this layer with the layer name passed to this method.
	 * @param product The product to be checked.
	 * @param geometry The entity to be assigned to the layer.
	 */
	private void importDrawingLayer(IFCPRODUCT product, GEntity geometry)
	{
		// Read layer name.
		String layerName = findLayerFromLayerAssignment(product);
		if(layerName == null)
		{
			layerName = findLayerNameFromPset(product);
		}
		
		// Layers are matched by exact name against all Layer entities and the first match is
		// reused, so products with the same layer name share one layer.
		if(layerName != null)
		{
			Layer layer = null;
			
			// Search for the layer with the specific name.
			Enumeration layerEnum = getModel().getEntities(Layer.class);
			while(layerEnum.hasMoreElements())
			{
				Layer current = (Layer)layerEnum.nextElement();
				if(layerName.equals(current.name.getStringValue()))
				{
					layer = current;
					break;
				}
			}
			
			// Create the new layer.
			if(layer == null)
			{
				// A layer missing from the model is created on first use, before any geometry is
				// grouped into it.
				layer = getModel().create(Layer.class);
				layer.name.setValue(layerName, true);
			}
			
			// Assign the building element to the layer. 
			if(geometry != null)
			{
				// The geometry, not the entity, is grouped into the layer.
				layer.relate(Groups.class, geometry, true);
			}
		}
	}

	
	/**
	 * Reads Reference and Span: a Reference makes an SBeamType for all related beams and a
	 * positive Span sets each beam's length. Width and depth stay at -1, so profile width and
	 * height are not changed here.
	 */
	private void importPsetBeamCommon(IFCPROPERTYSET ifcPropertySet, IFCOBJECT_VECTOR relatedObjects)
	{
		if(isEmptyPropertySet(ifcPropertySet, relatedObjects))
			return;
		
		String refId = null;
		double depth = -1;
		double width = -1;
		double span = -1;
		
		Enumeration props = ifcPropertySet.getHasProperties().elements();
		while(props.hasMoreElements())
		{
			IFCPROPERTY property = (IFCPROPERTY) props.nextElement();
			String propertyName = property.getName().getStringValue();
			IFCVALUE value = ((IFCPROPERTYSINGLEVALUE)property).getNominalValue();

			if (propertyName.equals("Reference"))
			{
				refId = getStringTypeSafeValue(value);
			} else if (propertyName.equals("Span"))
			{
				span = convertPositiveLengthMeasure(value);
			}

		}
		
		// An empty Reference creates no type.
		if(refId != null && refId.length() > 0)
		{
			SBeamType beamType = importType(SBeamType.class, refId);
			assignTypeToComponents(relatedObjects, beamType, IFCBEAM.class, SBeam.class);
		}

		Enumeration objects = relatedObjects.elements();
		while(objects.hasMoreElements())
		{
			Object object = objects.nextElement();
			if(object instanceof IFCBEAM)
			{
				IFCBEAM ifcBeam = (IFCBEAM) object;
				String guid = ifcBeam.getGuid();
				SBeam beam = (SBeam) getModel().getEntityWithGuid(guid, SBeam.class);

				if(width > 0)
					beam.profWidth.setValue(width, true);
				if(depth > 0)
					beam.profHeight.setValue(depth, true);
				if(span > 0)
					beam.length.setValue(span, true);
			}
		}
	}

    /**
     * Maps Width to profile width, Length to profile height and Height to the column length;
     * values of 0 or below, and missing ones, leave the attribute unchanged.
     */
    private void importPsetColumnCommon(final IFCPROPERTYSET ifcPropertySet, final IFCOBJECT_VECTOR relatedObjects) {
        if (isEmptyPropertySet(ifcPropertySet, relatedObjects)) {
            return;
        }

        String refId = null;
        double length = -1;
        double width = -1;
        double height = -1;

        final Enumeration props = ifcPropertySet.getHasProperties().elements();
        while (props.hasMoreElements()) {
            final IFCPROPERTY property = (IFCPROPERTY) props.nextElement();
            final String propertyName = property.getName().getStringValue();
            final IFCVALUE value = ((IFCPROPERTYSINGLEVALUE) property).getNominalValue();
            if (propertyName.equals("Reference")) {
                refId = getStringTypeSafeValue(value);
            } else if (propertyName.equals("Length")) {
                length = convertPositiveLengthMeasure(value);
            } else if (propertyName.equals("Width")) {
                width = convertPositiveLengthMeasure(value);
            } else if (propertyName.equals("Height")) {
                height = convertPositiveLengthMeasure(value);
            }
        }

        if (refId != null && refId.length() > 0) {
            final SColumnType columnType = importType(SColumnType.class, refId);
            assignTypeToComponents(relatedObjects, columnType, IFCCOLUMN.class, SColumn.class);
        }

        final Enumeration objects = relatedObjects.elements();
        while (objects.hasMoreElements()) {
            final Object object = objects.nextElement();
            if (object instanceof IFCCOLUMN) {
                final IFCCOLUMN ifcColumn = (IFCCOLUMN) object;
                final String guid = ifcColumn.getGuid();
                final SColumn column = (SColumn) this.getModel().getEntityWithGuid(guid, SColumn.class);

                if (width > 0) {
                    column.profWidth.setValue(width, true);
                }

                if (length > 0) {
                    column.profHeight.setValue(length, true);
                }

                if (height > 0) {
                    column.length.setValue(height, true);
                }
            }
        }
    }

    /**
     * Sets a space type from the first available of Reference, OccupancyType and CodeUseType for
     * all related spaces.
     */
    private void importSpaceCommon(final IFCPROPERTYSET ifcPropertySet, final IFCOBJECT_VECTOR relatedObjects) {
        if (isEmptyPropertySet(ifcPropertySet, relatedObjects)) {
            return;
        }
        String code1 = null;
        String code2 = null;
        String code3 = null;
        final Enumeration props = ifcPropertySet.getHasProperties().elements();

        while (props.hasMoreElements()) {
            final IFCPROPERTY property = (IFCPROPERTY) props.nextElement();
            final String propertyName = property.getName().getStringValue();
            final IFCVALUE value = ((IFCPROPERTYSINGLEVALUE) property).getNominalValue();

            if ("Reference".equalsIgnoreCase(propertyName)) {
                code1 = getStringTypeSafeValue(value);
            } else if ("OccupancyType".equalsIgnoreCase(propertyName)) {
                code2 = getStringTypeSafeValue(value);
            } else if ("CodeUseType".equalsIgnoreCase(propertyName)) {
                code3 = getStringTypeSafeValue(value);
            }
        }

        // Reference wins over OccupancyType, which wins over CodeUseType; an empty Reference still
        // wins and then sets no type.
        final String code = code1 != null ? code1 : (code2 != null ? code2 : code3);

        if (code != null && code.length() > 0) {

            final SSpaceType spaceType = importType(SSpaceType.class, code);
            assignTypeToComponents(relatedObjects, spaceType, IFCSPACE.class, SSpace.class);
        }
    }

    /**
     * FireRating is stored on the type only when a Reference creates one; the IFC and entity
     * classes passed in limit which related objects are typed.
     */
    private void importWallCommon(final IFCPROPERTYSET ifcPropertySet, final IFCOBJECT_VECTOR relatedObjects,
                                  final Class wallIfcClass, final Class wallClass) {
        if (isEmptyPropertySet(ifcPropertySet, relatedObjects)) {
            return;
        }

        String refId = null;
        String fireRating = null;
        final Enumeration props = ifcPropertySet.getHasProperties().elements();
        while (props.hasMoreElements()) {
            final IFCPROPERTY property = (IFCPROPERTY) props.nextElement();
            final String propertyName = property.getName().getStringValue();
            final IFCVALUE value = ((IFCPROPERTYSINGLEVALUE) property).getNominalValue();
            if (propertyName.equals("Reference")) {
                refId = getStringTypeSafeValue(value);
            } else if (propertyName.equals("FireRating")) {
                fireRating = getStringTypeSafeValue(value);
            }
        }

        if (refId != null && refId.length() > 0) {
            final SWallType wallType = importType(SWallType.class, refId);
            if (fireRating != null) {
                wallType.fireRating.setValue(fireRating, true);
            }

            assignTypeToComponents(relatedObjects, wallType, wallIfcClass, wallClass);
        }
    }

    /**
     * Importer for roof property sets.
     *
     * @param ifcPropertySet property set
     * @param relatedObjects objects related to the property set
     */
    private void importRoofCommon(final IFCPROPERTYSET ifcPropertySet, final IFCOBJECT_VECTOR relatedObjects) {
        // The first Reference found is used for the roof type name.
        if (isEmptyPropertySet(ifcPropertySet, relatedObjects)) {
            return;
        }

        String type = null;
        final Enumeration props = ifcPropertySet.getHasProperties().elements();
        while (props.hasMoreElements()) {
            final IFCPROPERTY property = (IFCPROPERTY) props.nextElement();
            final String propertyName = property.getName().getStringValue();
            final IFCVALUE value = ((IFCPROPERTYSINGLEVALUE) property).getNominalValue();
            if (propertyName.equals("Reference")) {
                type = getStringTypeSafeValue(value);
                break;
            }
        }

        setSlabOrRoofType(relatedObjects, type);
    }

    /**
     * Importer for slab property sets.
     *
     * @param ifcPropertySet property set
     * @param relatedObjects objects related to the property set
     */
    private void importSlabCommon(final IFCPROPERTYSET ifcPropertySet, final IFCOBJECT_VECTOR relatedObjects) {
        // Unlike roofs, the last Reference found is used.
        if (isEmptyPropertySet(ifcPropertySet, relatedObjects)) {
            return;
        }

        String type = null;
        final Enumeration props = ifcPropertySet.getHasProperties().elements();
        while (props.hasMoreElements()) {
            final IFCPROPERTY property = (IFCPROPERTY) props.nextElement();
            final String propertyName = property.getName().getStringValue();
            final IFCVALUE value = ((IFCPROPERTYSINGLEVALUE) property).getNominalValue();
            if (propertyName.equals("Reference")) {
                type = getStringTypeSafeValue(value);
            }
        }

        setSlabOrRoofType(relatedObjects, type);
    }

    /**
     * Each related slab or roof entity, looked up by GUID, gets a slab type or a roof type of the
     * same name according to its entity class; each type kind is created at most once per call.
     */
    private void setSlabOrRoofType(final IFCOBJECT_VECTOR relatedObjects, final String refId) {
        if (refId != null && refId.length() > 0) {
            SSlabType slabType = null;
            SRoofType roofType = null;

            final Enumeration objects = relatedObjects.elements();
            while (objects.hasMoreElements()) {
                final Object object = objects.nextElement();
                if (object instanceof IFCSLAB || object instanceof IFCROOF) {
                    final IFCROOT ifcSlab = (IFCROOT) object;
                    final String guid = ifcSlab.getGuid();
                    final SEntity entity = this.getModel().getEntityWithGuid(guid, SSlab.class);
                    if (entity instanceof SSlab) {
                        if (slabType == null) {
                            slabType = importType(SSlabType.class, refId);
                        }
                        entity.type.setValue(slabType, true);
                    } else if (entity instanceof SRoof) {
                        if (roofType == null) {
                            roofType = importType(SRoofType.class, refId);
                        }
                        entity.type.setValue(roofType, true);
                    }
                }
            }
        }
    }

    /**
     * A Reference creates an SDoorType that also takes FireRating and IsExternal when present;
     * without a Reference those values are dropped.
     */
    protected void importIfcDoorCommon(final IFCPROPERTYSET ifcPropertySet, final IFCOBJECT_VECTOR relatedObjects) {
        if (isEmptyPropertySet(ifcPropertySet, relatedObjects)) {
            return;
        }
        String refId = null;
        String fireRating = null;
        Boolean isExternal = null;

        final Enumeration props = ifcPropertySet.getHasProperties().elements();

        while (props.hasMoreElements()) {
            final IFCPROPERTY property = (IFCPROPERTY) props.nextElement();
            final String propertyName = property.getName().getStringValue();
            final IFCVALUE value = ((IFCPROPERTYSINGLEVALUE) property).getNominalValue();
            if (propertyName.equals("Reference")) {
                refId = getStringTypeSafeValue(value);
            } else if (propertyName.equals("FireRating")) {
                fireRating = getStringTypeSafeValue(value);
            } else if (propertyName.equals("IsExternal")) {
                isExternal = getBooleanTypeSafeValue(value);
            }
        }

        if (refId != null && refId.length() > 0) {
            final SDoorType type = importType(SDoorType.class, refId);
            if (fireRating != null) {
                type.fireRating.setValue(fireRating, true);
            }

            if (isExternal != null) {
                type.isExternal.setValue(isExternal.booleanValue(), true);
            }

            assignTypeToComponents(relatedObjects, type, IFCDOOR.class, SDoor.class);
        }
    }

    /**
     * Non-boolean values are logged and give null.
     */
    protected Boolean getBooleanTypeSafeValue(final IFCVALUE value) {
        Boolean boolResult = null;
        if (value instanceof IFCBOOLEAN) {
            boolResult = ((IFCBOOLEAN) value).getBooleanValue() ? Boolean.TRUE : Boolean.FALSE;
        } else if (value != null) {
            LOG.error("Boolean property value is instanceof " + value.getClass());
        }
        return boolResult;
    }

    /**
     * STRING values are read directly, other values through propertySetUtils.getStringValue, and
     * null stays null.
     */
    protected String getStringTypeSafeValue(final IFCVALUE value) {
        if (value instanceof STRING) {
            return ((STRING) value).getStringValue();
        } else if (value != null) {
            return propertySetUtils.getStringValue(value);

        } else {
            return null;
        }
    }

    /**
     * Importer for railing property sets.
     *
     * @param ifcPropertySet ifcPropertySet
     * @param relatedObjects objects related to the property set
     */
    protected void importIfcRailingCommon(final IFCPROPERTYSET ifcPropertySet,
                                          final IFCOBJECT_VECTOR relatedObjects) {
        // Only Height is read; a positive height is set on every related railing.
        if (isEmptyPropertySet(ifcPropertySet, relatedObjects)) {
            return;
        }
        double height = -1;

        final Enumeration props = ifcPropertySet.getHasProperties().elements();
        while (props.hasMoreElements()) {
            final IFCPROPERTY property = (IFCPROPERTY) props.nextElement();
            final String propertyName = property.getName().getStringValue();
            final IFCVALUE value = ((IFCPROPERTYSINGLEVALUE) property).getNominalValue();
            if (propertyName.equals("Height")) {
                height = convertPositiveLengthMeasure(value);
            }
        }

        final Enumeration objects = relatedObjects.elements();
        while (objects.hasMoreElements()) {
            final Object object = objects.nextElement();
            if (object instanceof IFCRAILING) {
                final IFCRAILING ifcRailing = (IFCRAILING) object;
                final String guid = ifcRailing.getGuid();
                final SRailing column = (SRailing) this.getModel().getEntityWithGuid(guid, SRailing.class);

                if (height > 0) {
                    column.height.setValue(height, true);
                }
            }
        }
    }

    /**
     * Reads in reference in property set to IFC-model.
     *
     * @param ifcPropertySet Property Set
     * @param relatedObjects List of IFC-objects related to property set
     */
    protected void importTypeFromPset(final IFCPROPERTYSET ifcPropertySet,
                                      final IFCOBJECT_VECTOR relatedObjects) {
        // The first single-value property named Reference gives the type name, applied to all
        // related objects with a type class per entity.
        if (isEmptyPropertySet(ifcPropertySet, relatedObjects)) {
            return;
        }

        String refId = null;
        for (final Object prop : ifcPropertySet.getHasProperties()) {
            final IFCPROPERTY property = (IFCPROPERTY) prop;
            final String propertyName = property.getName().getStringValue();
            if (propertyName.equals("Reference") && property instanceof IFCPROPERTYSINGLEVALUE) {
                final IFCVALUE value = ((IFCPROPERTYSINGLEVALUE) property).getNominalValue();
                refId = getStringTypeSafeValue(value);
                break;
            }
        }

        if (refId != null && refId.length() > 0) {
            assignTypeToComponents(relatedObjects, refId);
        }
    }

    /**
     * Creates a SEntity and imports its attributes.
     *
     * @param sId id of the IFC entity
     * @param entityClass class of the  entity
     * @return SEntity the entity created
     */
    public SEntity importIfcObject(final String sId, final Class entityClass) {
        // Logs and returns null when getComponentInstance yields no entity; otherwise the entity
        // also gets its coordinate system.
        final SEntity entity = getComponentInstance(entityClass, sId);
        if (entity != null) {
            importIfcCoordinateSystem(sId, entity);
        } else {
            final String message = "The object with UID " + sId + " is not existing in the getModel().";
            LOG.error(message);
        }
        return entity;
    }

    /**
     * Doors and windows take the parametric path; everything else goes through the superclass's
     * geometry import.
     */
    @Override
    public GEntity importIfcGeometry(final String id, final SEntity entity) {
        GEntity geometry = null;
        if (entity instanceof SDoor || entity instanceof SWindow) {
            geometry = importIfcParametricShape(id, entity);
        } else {
            geometry = super.importIfcGeometry(id, entity);
        }
        return geometry;
    }

    /**
     * Tries, in order, an explicit boundary representation, geometry from the door or window
     * style, an extrusion and a bounding box. Style-based geometry also collects doors or windows
     * of the same size under the same style, and each of those without geometry gets a
     * MappedGeometry sharing this geometry's source.
     */
    private GEntity importIfcParametricShape(final String id, final SEntity sEntity) {
        GEntity gEntity = sEntity != null ? sEntity.getGeometry() : null;
        final boolean isDoor = sEntity instanceof SDoor;
        final boolean isWindow = sEntity instanceof SWindow;

        if (isDoor || isWindow) {
            final ArrayList relatedIds = new ArrayList();

            gEntity = getProductShape(id, sEntity, BoundaryRepresentation.class);
            if (gEntity == null) {
                gEntity = getProductParametricShape(id, relatedIds, sEntity);
                if (gEntity == null) {
                    gEntity = getProductShape(id, sEntity, Extrusion.class);
                    if (gEntity == null) {
                        gEntity = getProductShape(id, sEntity, BoundingBox.class);
                    }
                }
            }
            if (gEntity != null) {
                gEntity = addGeometry(gEntity, sEntity);

                GEntity source = gEntity;
                // A mapped result is unwrapped so the shared source is the real geometry, not a
                // mapping of a mapping.
                if (source instanceof MappedGeometry) {
                    source = ((MappedGeometry) source).getSource();
                }

                if (!relatedIds.isEmpty()) {
                    final Iterator iter = relatedIds.iterator();
                    while (iter.hasNext()) {
                        final String relId = (String) iter.next();
                        SEntity relEntity = null;

                        if (isWindow) {
                            relEntity = this.getModel().getEntityWithGuid(relId, SWindow.class);
                        } else if (isDoor) {
                            relEntity = this.getModel().getEntityWithGuid(relId, SDoor.class);
                        }
                        // Related doors or windows that already have geometry keep it.
                        if (relEntity != null && relEntity.getGeometry() == null) {
                            final MappedGeometry mappedGeometry = new MappedGeometry(relEntity, source);
                            addGeometry(mappedGeometry, relEntity);
                        }
                    }
                }
            }
        }

        return gEntity;
    }

    /**
     * Returns the opening filled by the element's first fills relation, or null when there is none
     * or the opening was not imported.
     */
    SOpening getImportedOpening(final IFCELEMENT fill) {
        SOpening opening = null;
        final IFCRELFILLSELEMENT_VECTOR fillsVoids = fill.getFillsVoids();
        if (fillsVoids != null && !fillsVoids.isEmpty()) {
            final IFCOPENINGELEMENT ifcOpening = ((IFCRELFILLSELEMENT) fillsVoids.get(0)).getRelatingOpeningElement();
            if (ifcOpening != null) {
                opening = (SOpening) this.getModel().getImportedObjects().get(ifcOpening.getGuid());
            }
        }
        return opening;
    }

    /**
     * Creates a SStair and imports its attributes.
     *
     * @param sId id of the IFC entity
     * @return SStair the stair created
     */
    public SStair importIfcStair(final String sId) {
        return (SStair) importIfcObject(sId, SStair.class);
    }

    /**
     * Creates a SFurniture and imports its attributes.
     *
     * @param sId id of the IFC entity
     * @return SFurniture the furniture created
     */
    public SFurniture importIfcFurniture(final String sId) {
        return (SFurniture) importIfcObject(sId, SFurniture.class);
    }
}
