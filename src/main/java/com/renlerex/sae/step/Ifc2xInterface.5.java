package com.renlerex.sae.step;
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
import com.renlerex.sae.renlerex.SDecomposes;
import com.renlerex.sae.renlerex.SFills;
import com.renlerex.sae.renlerex.SOccupiesSpaces;
import com.renlerex.sae.renlerex.SPartiallyVoids;
import com.renlerex.sae.renlerex.SVoids;
import com.renlerex.sae.renlerex.construction.SCovering;
import com.renlerex.sae.renlerex.construction.SMaterial;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.SSpaceBoundary;
import com.renlerex.sae.renlerex.construction.buildingservices.SPort;
import com.renlerex.sae.renlerex.construction.buildingservices.SServes;
import com.renlerex.sae.step.ifc2x.IFCACTOR;
import com.renlerex.sae.step.ifc2x.IFCARBITRARYOPENPROFILEDEF;
import com.renlerex.sae.step.ifc2x.IFCCONNECTIONGEOMETRY;
import com.renlerex.sae.step.ifc2x.IFCCONNECTIONSURFACEGEOMETRY;
import com.renlerex.sae.step.ifc2x.IFCCURVE;
import com.renlerex.sae.step.ifc2x.IFCCURVEBOUNDEDPLANE;
import com.renlerex.sae.step.ifc2x.IFCCURVE_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCDISTRIBUTIONPORT;
import com.renlerex.sae.step.ifc2x.IFCELEMENT;
import com.renlerex.sae.step.ifc2x.IFCFEATUREELEMENTSUBTRACTION;
import com.renlerex.sae.step.ifc2x.IFCFLOWDIRECTIONENUM;
import com.renlerex.sae.step.ifc2x.IFCGLOBALLYUNIQUEID;
import com.renlerex.sae.step.ifc2x.IFCLABEL;
import com.renlerex.sae.step.ifc2x.IFCMATERIAL;
import com.renlerex.sae.step.ifc2x.IFCMATERIALLAYERSET;
import com.renlerex.sae.step.ifc2x.IFCMATERIALLAYERSETUSAGE;
import com.renlerex.sae.step.ifc2x.IFCMATERIALLIST;
import com.renlerex.sae.step.ifc2x.IFCMATERIALSELECT;
import com.renlerex.sae.step.ifc2x.IFCMATERIAL_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCOBJECTDEFINITION;
import com.renlerex.sae.step.ifc2x.IFCOBJECTDEFINITION_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCOPENINGELEMENT;
import com.renlerex.sae.step.ifc2x.IFCPLANE;
import com.renlerex.sae.step.ifc2x.IFCPORT;
import com.renlerex.sae.step.ifc2x.IFCPRODUCT;
import com.renlerex.sae.step.ifc2x.IFCPRODUCT_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCPROFILEDEF;
import com.renlerex.sae.step.ifc2x.IFCRECTANGULARTRIMMEDSURFACE;
import com.renlerex.sae.step.ifc2x.IFCRELAGGREGATES;
import com.renlerex.sae.step.ifc2x.IFCRELCONNECTSELEMENTS;
import com.renlerex.sae.step.ifc2x.IFCRELCONNECTSPATHELEMENTS;
import com.renlerex.sae.step.ifc2x.IFCRELCONNECTSPORTS;
import com.renlerex.sae.step.ifc2x.IFCRELCONNECTSPORTS_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCRELCONNECTSPORTTOELEMENT;
import com.renlerex.sae.step.ifc2x.IFCRELCONTAINEDINSPATIALSTRUCTURE;
import com.renlerex.sae.step.ifc2x.IFCRELCOVERSBLDGELEMENTS;
import com.renlerex.sae.step.ifc2x.IFCRELFILLSELEMENT;
import com.renlerex.sae.step.ifc2x.IFCRELOCCUPIESSPACES;
import com.renlerex.sae.step.ifc2x.IFCRELSERVICESBUILDINGS;
import com.renlerex.sae.step.ifc2x.IFCRELSPACEBOUNDARY;
import com.renlerex.sae.step.ifc2x.IFCRELVOIDSELEMENT;
import com.renlerex.sae.step.ifc2x.IFCSPATIALSTRUCTUREELEMENT;
import com.renlerex.sae.step.ifc2x.IFCSPATIALSTRUCTUREELEMENT_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCSURFACE;
import com.renlerex.sae.step.ifc2x.IFCSURFACEOFLINEAREXTRUSION;
import com.renlerex.sae.step.ifc2x.IFCSURFACEORFACESURFACE;
import com.renlerex.sae.step.ifc2x.IFCSYSTEM;
import com.renlerex.saf.plugins.ifcplugin.StepInterface;
import com.renlerex.saf.plugins.unitsettingplugin.AreaUnitType;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Interface class provides functionality for importing IFC files.
 */
public class Ifc2xInterface extends StepInterface {
	private static final Logger LOG = LoggerFactory.getLogger(Ifc2xInterface.class);

	private final Ifc2xProfileUtils profileUtils = new Ifc2xProfileUtils(this);

	// ///////////////////////////////////////////////////////////////////
	// Ifc2x Creation Related Functions
	// ///////////////////////////////////////////////////////////////////

	private void importSpaceBoundaryProfile(SSpace space,
											SSpaceBoundary spaceBoundary,
											IFCRELSPACEBOUNDARY relation) {
		IFCCONNECTIONGEOMETRY geometry = relation.getConnectionGeometry();
		if (geometry instanceof IFCCONNECTIONSURFACEGEOMETRY) {
			IFCCONNECTIONSURFACEGEOMETRY surfaceGeometry = (IFCCONNECTIONSURFACEGEOMETRY)geometry;
			IFCSURFACEORFACESURFACE surface = surfaceGeometry.getSurfaceOnRelatingElement();
			if (surface instanceof IFCSURFACE) {
				double area = 0.;
				TransformationMatrix transform = null;
				Point[] outerCurve = null;
				IFCCURVE_VECTOR vector = null;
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
						// The product of length and depth is taken as square millimetres and
						// converted to the internal area unit. For example, a 2000 long run with a
						// depth of 3000 gives 6,000,000 square millimetres.
						area = AreaUnitType.SQUARE_MILLIMETER.getInternalValue(area * depth);
						// Outer contour
						outerCurve = new Point[2 * curve.length - 2];
						for (int i = 0; i < curve.length - 1; i++) {
							int j = outerCurve.length - 1 - i;
							outerCurve[i] = new Point(curve[i]);
							outerCurve[j] = new Point(curve[i]);
							outerCurve[j].z += depth;
						}
						// No inner contours are defined
					}
				}
				// At least three points are needed for an area. Rectangular trimmed surfaces and
				// unsupported profiles leave outerCurve null, so no profile or coordinate system
				// is written for them.
				if (outerCurve != null && outerCurve.length > 2) {
					// Space boundary coordinate system
					CoordinateSystem cs = spaceBoundary.getCoordinateSystem();
					// The first import creates the coordinate system and registers it in the
					// model. Later imports reuse it and only re-anchor its origin to the space, so
					// repeated calls do not pile up systems.
					if (cs == null) {
						cs = new CoordinateSystem(space, space.getCoordinateSystem());
						getModel().add(cs);
						spaceBoundary.setCoordinateSystem(cs);
					} else {
						cs.origin.setValue(space.getCoordinateSystem()); // Reset origin
					}
					// Without a placement the coordinate system keeps the space's frame unchanged.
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
							// Inner curves that yield no points are dropped. If none remain,
							// innerCurves stays null rather than an empty array.
							if (curve != null) {
								// Holes are reversed when counter-clockwise, which is the opposite
								// of the outer-boundary rule.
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
		IFCOPENINGELEMENT relatingOpeningElement = relation.getRelatingOpeningElement();
		// Nothing is created unless both the opening and a filling with a GlobalId are present.
		// The filling is passed first and the opening second.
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
		// Openings typed "Recess", in any letter case, only partially void the element.
		if (objectType != null && objectType.getStringValue().compareToIgnoreCase("Recess") == 0) {
			relationClass = SPartiallyVoids.class;
		}

		// The opening is passed first and the voided element second.
		createRelation(relationClass, relation, openingID, relatingObjectID);
	}

	/**
	 * Exports IfcRelAggregates information.
	 */
	protected void exportIfcRelAggregates(IFCRELAGGREGATES relation) {
		Vector relElementsIDs = new Vector();
		Class cRelation;
		IFCOBJECTDEFINITION relatingObject = relation.getRelatingObject();
		// An element as aggregate root means decomposition into parts. Any other root, such as a
		// spatial element, is treated as containment.
		cRelation = (relatingObject instanceof IFCELEMENT? SDecomposes.class : SContains.class);
		String relatingObjectID = relatingObject.getGlobalId().getValue();
		IFCOBJECTDEFINITION_VECTOR relatedObjects = relation.getRelatedObjects();
		for (Enumeration relatedObjects_enum = relatedObjects.elements(); relatedObjects_enum.hasMoreElements();) {
			IFCOBJECTDEFINITION relatedObject = (IFCOBJECTDEFINITION) relatedObjects_enum.nextElement();
			IFCGLOBALLYUNIQUEID globalId = relatedObject.getGlobalId();
			// Objects without a GlobalId are dropped from the relation instead of failing it.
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
		// When the related list is null, no relation is created at all.
		if (relatedElements != null) {
			for (Enumeration enu = relatedElements.elements(); enu.hasMoreElements();) {
				Object element = enu.nextElement();
				// Non-product members are logged and skipped, and null members are skipped
				// silently. The relation is still created, even with an empty list.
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

		createRelation( SConnects.class, relation, relatingelementID, relatedElement.getGuid() );
	}

	private void exportIfcRelServicesBuildings(IFCRELSERVICESBUILDINGS relation){
		IFCSYSTEM system = relation.getRelatingSystem();
		IFCSPATIALSTRUCTUREELEMENT_VECTOR relatedElements = relation.getRelatedBuildings();
		if (system != null && relatedElements != null) {
			String relatingelementID = system.getGuid();
			// Creates one serves relation per building. Entries that are not products are skipped.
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
		createRelation(SCovering.COVERS_ELEMENTS_RELATION, relation, relatingObjectID, relElementsIDs);
	}

	/**
	 * For every port connection that reaches the relating port, this links the elements owning
	 * both ports. The elements come from each port's containment, not from this relation's
	 * element.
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
					SPort importedRelatingPort = importPort(relatingPort);
					SPort importedRelatedPort = importPort(relatedPort);
					connected.relatePorts(importedRelatingPort, importedRelatedPort);
				}
			}
		}
	}

	private SPort importPort(IFCPORT port) {
		String guid = port.getGuid();
		String name = convertLabelToString(port.getName());
		String description = convertLabelToString(port.getDescription());
		String flowDirection = null;
		// Only distribution ports carry a flow direction; other ports get null.
		if (port instanceof IFCDISTRIBUTIONPORT) {
			IFCDISTRIBUTIONPORT distributionPort = (IFCDISTRIBUTIONPORT)port;
			IFCFLOWDIRECTIONENUM direction = distributionPort.getFlowDirection();
			flowDirection = (direction != null) ? direction.getStringValue() : null;
		}
		return new SPort(guid, flowDirection, name, description);
	}

	private void exportIfcRelOccupiesSpaces( IFCRELOCCUPIESSPACES ifcreloccupiesspaces )
	{
		IFCACTOR actor = ifcreloccupiesspaces.getRelatingActor();
		IFCOBJECTDEFINITION_VECTOR relatedObjects = ifcreloccupiesspaces.getRelatedObjects();
		if ( actor != null && relatedObjects!=null )
		{
			Vector<String> relatedIds = new Vector<String>();
			for ( Object object: relatedObjects )
			{
				// Every related object must be an object definition, or the cast fails.
				IFCOBJECTDEFINITION iObject = (IFCOBJECTDEFINITION) object;
				relatedIds.add( iObject.getGuid() );
			}
			createRelation( SOccupiesSpaces.class, ifcreloccupiesspaces, actor.getGuid(), relatedIds );
		}
	}


	// ///////////////////////////////////////////////////////////////////
	// Material related functions..
	// ///////////////////////////////////////////////////////////////////

	protected transient HashMap<Integer, List<SMaterial>> materialLayerSetMap = null;

	/**
	 * Resolves any material select into SMaterial objects and caches them per material key.
	 * Returns null for unknown select types and for layer sets without layers.
	 */
	protected List<SMaterial> getMaterialList( IFCMATERIALSELECT material ) {
		if( materialLayerSetMap == null ){
			materialLayerSetMap = new HashMap<Integer, List<SMaterial>>(51);
		}
	    // Both the cache lookup and the store use this key. A null key means the result is
	    // computed but never stored.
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
						// Members that yield no SMaterial are left out, so the list can be shorter
						// than the IFC list.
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

}
