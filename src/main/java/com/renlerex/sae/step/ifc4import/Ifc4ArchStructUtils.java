/*
 * Converts entities read from an IFC4 model into the application's own model objects: building,
 * project, site, storey, space, wall, covering, slab, grid, door, occupant, person, organization
 * and owner history, plus the common property sets for beams, columns and railings. Most element
 * imports first hand the IFC entity to the shared Ifc4Interface through exportObject, which
 * returns the target object, and then copy extra attributes only when their IFC values are
 * present. People and organizations reuse a target object passed in, or create one and add it to
 * the interface's model, so repeated imports fill the same object. The property-set and
 * description methods look up already imported entities by GlobalId, so those elements must be
 * imported first.
 */
package com.renlerex.sae.step.ifc4import;

import com.renlerex.ifc.ifc.STRING;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.redox.ObjectProperty;
import com.renlerex.sae.redox.PropertySet;
import com.renlerex.sae.redox.StringProperty;
import com.renlerex.sae.renlerex.SAddress;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.SOccupant;
import com.renlerex.sae.renlerex.SOrganization;
import com.renlerex.sae.renlerex.SOwnerHistory;
import com.renlerex.sae.renlerex.SPerson;
import com.renlerex.sae.renlerex.construction.DoorOperationType;
import com.renlerex.sae.renlerex.construction.SAngleMeasure;
import com.renlerex.sae.renlerex.construction.SBeam;
import com.renlerex.sae.renlerex.construction.SBuilding;
import com.renlerex.sae.renlerex.construction.SBuildingStorey;
import com.renlerex.sae.renlerex.construction.SCeiling;
import com.renlerex.sae.renlerex.construction.SColumn;
import com.renlerex.sae.renlerex.construction.SCovering;
import com.renlerex.sae.renlerex.construction.SCurtainWall;
import com.renlerex.sae.renlerex.construction.SDoor;
import com.renlerex.sae.renlerex.construction.SGrid;
import com.renlerex.sae.renlerex.construction.SGridAxis;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SProject;
import com.renlerex.sae.renlerex.construction.SRailing;
import com.renlerex.sae.renlerex.construction.SRoof;
import com.renlerex.sae.renlerex.construction.SSite;
import com.renlerex.sae.renlerex.construction.SSlab;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.sae.step.ifc4.IFCACTORROLE;
import com.renlerex.sae.step.ifc4.IFCACTORSELECT;
import com.renlerex.sae.step.ifc4.IFCADDRESS;
import com.renlerex.sae.step.ifc4.IFCAPPLICATION;
import com.renlerex.sae.step.ifc4.IFCBEAM;
import com.renlerex.sae.step.ifc4.IFCBUILDING;
import com.renlerex.sae.step.ifc4.IFCBUILDINGELEMENT;
import com.renlerex.sae.step.ifc4.IFCBUILDINGSTOREY;
import com.renlerex.sae.step.ifc4.IFCCOLUMN;
import com.renlerex.sae.step.ifc4.IFCCOMPOUNDPLANEANGLEMEASURE;
import com.renlerex.sae.step.ifc4.IFCCOVERING;
import com.renlerex.sae.step.ifc4.IFCCOVERINGTYPEENUM;
import com.renlerex.sae.step.ifc4.IFCCURTAINWALL;
import com.renlerex.sae.step.ifc4.IFCCURVE;
import com.renlerex.sae.step.ifc4.IFCDOOR;
import com.renlerex.sae.step.ifc4.IFCDOORSTYLE;
import com.renlerex.sae.step.ifc4.IFCGRID;
import com.renlerex.sae.step.ifc4.IFCGRIDAXIS;
import com.renlerex.sae.step.ifc4.IFCLABEL;
import com.renlerex.sae.step.ifc4.IFCLENGTHMEASURE;
import com.renlerex.sae.step.ifc4.IFCOBJECTDEFINITION;
import com.renlerex.sae.step.ifc4.IFCOCCUPANT;
import com.renlerex.sae.step.ifc4.IFCOCCUPANTTYPEENUM;
import com.renlerex.sae.step.ifc4.IFCORGANIZATION;
import com.renlerex.sae.step.ifc4.IFCOWNERHISTORY;
import com.renlerex.sae.step.ifc4.IFCPERSON;
import com.renlerex.sae.step.ifc4.IFCPERSONANDORGANIZATION;
import com.renlerex.sae.step.ifc4.IFCPOSTALADDRESS;
import com.renlerex.sae.step.ifc4.IFCPRODUCTREPRESENTATION;
import com.renlerex.sae.step.ifc4.IFCPROJECT;
import com.renlerex.sae.step.ifc4.IFCPROPERTY;
import com.renlerex.sae.step.ifc4.IFCPROPERTYSET;
import com.renlerex.sae.step.ifc4.IFCPROPERTYSINGLEVALUE;
import com.renlerex.sae.step.ifc4.IFCRAILING;
import com.renlerex.sae.step.ifc4.IFCRELDEFINES;
import com.renlerex.sae.step.ifc4.IFCRELDEFINESBYTYPE;
import com.renlerex.sae.step.ifc4.IFCREPRESENTATION;
import com.renlerex.sae.step.ifc4.IFCROOT;
import com.renlerex.sae.step.ifc4.IFCSHAPEREPRESENTATION;
import com.renlerex.sae.step.ifc4.IFCSITE;
import com.renlerex.sae.step.ifc4.IFCSLAB;
import com.renlerex.sae.step.ifc4.IFCSLABTYPEENUM;
import com.renlerex.sae.step.ifc4.IFCSPACE;
import com.renlerex.sae.step.ifc4.IFCSPACETYPEENUM;
import com.renlerex.sae.step.ifc4.IFCTELECOMADDRESS;
import com.renlerex.sae.step.ifc4.IFCTEXT;
import com.renlerex.sae.step.ifc4.IFCTIMESTAMP;
import com.renlerex.sae.step.ifc4.IFCTYPEOBJECT;
import com.renlerex.sae.step.ifc4.IFCURIREFERENCE;
import com.renlerex.sae.step.ifc4.IFCVALUE;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * This class is responsible for converting arch/struct data
 */
public class Ifc4ArchStructUtils
{
	/**
	 * The IFC interface
	 */
	private final Ifc4Interface ifc4;

	/**
	 * Creates a new utility object to import arch/struct objects of an IFC
	 * model.
	 *
	 * @param ifc4 the IFC interface to operate on
	 */
	public Ifc4ArchStructUtils(Ifc4Interface ifc4)
	{
		// All model lookups, unit conversions, curve conversions and exports below go through this
		// one interface instance.
		this.ifc4 = ifc4;
	}


	/**
	 * Import the given building
	 *
	 * @param ifc the building
	 */
	void importBuilding(IFCBUILDING ifc)
	{
		// exportObject is given the target class and its result is cast back to it; the elevation
		// is only overwritten when the building carries ElevationOfRefHeight, converted from IFC
		// length units by the interface.
		SBuilding building = (SBuilding) ifc4.exportObject(ifc, SBuilding.class);
		IFCLENGTHMEASURE elevationOfRefHeight = ifc.getElevationOfRefHeight();
		if (elevationOfRefHeight != null) {
			double elevation = ifc4.convertLengthMeasure(elevationOfRefHeight);
			building.elevation.setValue(elevation, true);
		}
	}


	/** Import the given project
	 *
	 * @param ifc the project
	 */
	void importProject(IFCPROJECT ifc)
	{
		SProject project = (SProject) ifc4.exportObject(ifc, SProject.class);
		// convertLabelToString gives null for a missing phase, so a phase already on the project
		// is left untouched.
		String projectPhase = convertLabelToString(ifc.getPhase());
		if (projectPhase != null) {
			project.phase.setValue(projectPhase, true);
		}
	}


	/**
	 * Exports an IFC organization into Renlerex format.
	 *
	 * @param iOrganization the IFC organization
	 * @return SOrganization the Renlerex organization
	 */
	SOrganization importOrganization(IFCORGANIZATION iOrganization, SOrganization organization)
	{
		// Reuses the organization passed in, so re-importing into an existing occupant or owner
		// history updates it in place; only when none is given is a new one created and registered
		// with the model.
		if (organization == null) {
			organization = new SOrganization();
			ifc4.getModel().add(organization);
		}
		String name = convertLabelToString(iOrganization.getName());
		if (name != null) {
			organization.name.setValue(name, true);
		}
		// Name, identification and description are each written only when present, so absent IFC
		// values never clear fields set earlier.
		String id = (iOrganization.getIdentification() != null) ?
			iOrganization.getIdentification().getStringValue() : null;
		if (id != null) {
			organization.id.setValue(id, true);
		}
		String desc = (iOrganization.getDescription() != null) ?
			iOrganization.getDescription().getStringValue() : null;
		if (desc != null) {
			organization.description.setValue(desc, true);
		}
		return organization;
	}


	/**
	 * Import the given occupant
	 *
	 * @param oOccupant the occupant
	 */
	void importOccupant(IFCOCCUPANT oOccupant)
	{
		SOccupant occupant = (SOccupant) ifc4.exportObject(oOccupant, SOccupant.class);
		IFCOCCUPANTTYPEENUM predefinedType = oOccupant.getPredefinedType();
		// The occupant type is found with valueOf on the IFC enum's string value, so that string
		// must match an SOccupant.OccupantType constant or valueOf throws
		// IllegalArgumentException; a missing predefined type stores null for both the type and
		// the predefined type string.
		SOccupant.OccupantType type = (predefinedType != null) ?
			SOccupant.OccupantType.valueOf(predefinedType.getStringValue()) : null;
		occupant.setPredefinedType((predefinedType != null) ? predefinedType.getStringValue() : null);
		IFCACTORSELECT iactor = oOccupant.getTheActor();
		occupant.occupantType.setValue(type, true);
		// The occupant's current organization and person are fetched first and handed to the
		// import helpers, which reuse them; if the actor is none of the three handled kinds, both
		// are written back unchanged.
		SOrganization organization = occupant.organization.getValue();
		SPerson person = occupant.person.getValue();
		if (iactor instanceof IFCORGANIZATION) {
			organization = importOrganization((IFCORGANIZATION) iactor, organization);
		} else if (iactor instanceof IFCPERSON) {
			person = importPerson((IFCPERSON) iactor, person);
		} else if (iactor instanceof IFCPERSONANDORGANIZATION) {
			// A person-and-organization actor fills both targets, each only when its IFC side is
			// set.
			IFCPERSONANDORGANIZATION pAndO = (IFCPERSONANDORGANIZATION) iactor;
			IFCPERSON iPerson = pAndO.getThePerson();
			if (iPerson != null) {
				person = importPerson(iPerson, person);
			}
			IFCORGANIZATION iOrganization = pAndO.getTheOrganization();
			if (iOrganization != null) {
				organization = importOrganization(iOrganization, organization);
			}
		}
		occupant.organization.setValue(organization, true);
		occupant.person.setValue(person, true);
	}


	/**
	 * Import the given person
	 *
	 * @param iPerson the person
	 */
	SPerson importPerson(IFCPERSON iPerson, SPerson person)
	{
		if (person == null) {
			person = new SPerson();
			ifc4.getModel().add(person);
		}
		// Extension properties with source "IFC" are removed first, so the telecom property sets
		// added by importAddresses replace those of an earlier import instead of piling up.
		person.removeExtensionPropertiesWithSource("IFC");
		String name = convertLabelToString(iPerson.getGivenName());
		if (name != null) {
			person.givenName.setValue(name, true);
		}
		String family = convertLabelToString(iPerson.getFamilyName());
		if (family != null) {
			person.familyName.setValue(family, true);
		}
		String id = (iPerson.getIdentification() != null) ?
			iPerson.getIdentification().getStringValue() : null;
		if (id != null) {
			person.id.setValue(id, true);
		}

		importAddresses(iPerson, person);
		return person;
	}


	/**
	 * Walks the person's IFC addresses: each telecom address becomes a new property set named
	 * "Telecom Address" with source "IFC", attached as an extension property, and each postal
	 * address replaces the person's postal address, so with several postal addresses the last one
	 * wins.
	 */
	private void importAddresses(IFCPERSON iPerson, SPerson person)
	{
		List<IFCADDRESS> addresses = iPerson.getAddresses();
		for (IFCADDRESS address : addresses) {
			if (address instanceof IFCTELECOMADDRESS) {
				PropertySet pset = new PropertySet(person);
				pset.setName("Telecom Address");
				pset.setSource("IFC");
				IFCTELECOMADDRESS telecomaddress = (IFCTELECOMADDRESS) address;
				List<IFCLABEL> electronicMailAddresses = telecomaddress.getElectronicMailAddresses();
				List<IFCLABEL> telephoneNumbers = telecomaddress.getTelephoneNumbers();
				List<IFCLABEL> facsimileNumbers = telecomaddress.getFacsimileNumbers();
				IFCLABEL pagerNumber = telecomaddress.getPagerNumber();
				IFCURIREFERENCE wwwHomePageURL = telecomaddress.getWWWHomePageURL();

				// Multi-valued entries are stored as ObjectProperty lists and single ones as
				// StringProperty; a missing or empty label list is stored as null.
				pset.setValue("ElectronicMailAddresses", ObjectProperty.class,
					convertLabelsToList(electronicMailAddresses), false);
				pset.setValue("TelephoneNumbers", ObjectProperty.class,
					convertLabelsToList(telephoneNumbers), false);
				pset.setValue("FacsimileNumbers", ObjectProperty.class,
					convertLabelsToList(facsimileNumbers), false);
				pset.setValue("PagerNumber", StringProperty.class,
					convertLabelToString(pagerNumber), false);
				pset.setValue("WWWHomePageURL", StringProperty.class,
					convertLabelToString(wwwHomePageURL), false);
				person.addExtensionProperty("Telecom Address", pset);
			} else if (address instanceof IFCPOSTALADDRESS) {
				SAddress postalAddress = convertToAddress((IFCPOSTALADDRESS) address);
				person.setPostalAddress(postalAddress);
			}
		}
	}


	/**
	 * Import the owner history.
	 *
	 * @param oOwnerHistory the owner history
	 */
	void importOwnerHistory(IFCOWNERHISTORY oOwnerHistory)
	{
		// Only one owner history is kept per model: an existing one is found by class and updated,
		// otherwise a new one is created and added.
		SModel model = ifc4.getModel();
		SOwnerHistory ownerHistory = model.find(SOwnerHistory.class);
		if (ownerHistory == null) {
			ownerHistory = new SOwnerHistory();
			model.add(ownerHistory);
		}
		IFCTIMESTAMP creationDate = oOwnerHistory.getCreationDate();
		if (creationDate != null) {
			// Timestamps are converted by the property-set utilities; a result that is not a Date
			// sets the date to null, while an absent timestamp leaves the existing date untouched.
			Object value = ifc4.getPropertySetUtils().getValue(creationDate);
			ownerHistory.setCreationDate((value instanceof Date) ? (Date) value : null);
		}
		IFCTIMESTAMP lastModifiedDate = oOwnerHistory.getLastModifiedDate();
		if (lastModifiedDate != null) {
			Object value = ifc4.getPropertySetUtils().getValue(lastModifiedDate);
			ownerHistory.setLastModifiedDate((value instanceof Date) ? (Date) value : null);
		}
		IFCPERSONANDORGANIZATION owningUser = oOwnerHistory.getOwningUser();
		if (owningUser != null) {
			IFCORGANIZATION organization = owningUser.getTheOrganization();
			SOrganization sOrganization = ownerHistory.getOrganization();
			if (organization != null) {
				sOrganization = importOrganization(organization, sOrganization);
			}
			IFCPERSON person = owningUser.getThePerson();
			SPerson sPerson = ownerHistory.getUser();
			if (person != null) {
				sPerson = importPerson(person, sPerson);
			}
			// Roles are read from the person; a role whose key is USERDEFINED is replaced by its
			// user-defined label, so roles ARCHITECT and USERDEFINED labelled "Reviewer" give
			// ["ARCHITECT", "Reviewer"]. Without a person the role array is empty.
			List<IFCACTORROLE> roles = (person != null) ? person.getRoles() : null;
			ArrayList<String> roleList = new ArrayList<>((roles != null) ? roles.size() : 0);
			if (roles != null) {
				for (IFCACTORROLE role : roles) {
					String roleKey = role.getRole().getKey();
					String roleName = roleKey;
					if ("USERDEFINED".equals(roleKey)) {
						roleName = convertLabelToString(role.getUserDefinedRole());
					}
					roleList.add(roleName);
				}
			}
			// The organization and person passed here are the freshly imported ones or, when the
			// IFC side is absent, whatever the owner history already held.
			ownerHistory.setOwningUser(sOrganization, sPerson,
				roleList.toArray(new String[roleList.size()]));
		}
		IFCAPPLICATION application = oOwnerHistory.getOwningApplication();
		if (application != null) {
			String fullName = convertLabelToString(application.getApplicationFullName());
			String version = convertLabelToString(application.getVersion());
			String identifier = convertLabelToString(application.getApplicationIdentifier());
			IFCORGANIZATION applicationDeveloper = application.getApplicationDeveloper();
			SOrganization applicationOrganization = ownerHistory.getApplicationOrganization();
			// Unlike the owning user, a missing application developer sets the application
			// organization to null instead of keeping the previous one.
			applicationOrganization = (applicationDeveloper != null) ?
				importOrganization(applicationDeveloper, applicationOrganization) : null;
			ownerHistory.setApplication(applicationOrganization, version, fullName, identifier);
		}
	}


	/** Import the given site
	 *
	 * @param ifc the site
	 */
	void importSite(IFCSITE ifc)
	{
		SSite site = (SSite) ifc4.exportObject(ifc, SSite.class);
		IFCLENGTHMEASURE refElevation = ifc.getRefElevation();
		if (refElevation != null) {
			double elevation = ifc4.convertLengthMeasure(refElevation);
			site.elevation.setValue(elevation, true);
		}

		// Latitude and longitude are IFC compound plane angle measures, split into their
		// components by getAngleMeasure; each is only written when present.
		IFCCOMPOUNDPLANEANGLEMEASURE ifcLatitude = ifc.getRefLatitude();
		if (ifcLatitude != null) {
			SAngleMeasure latitude = getAngleMeasure(ifcLatitude);
			site.latitude.setValue(latitude, true);
		}

		IFCCOMPOUNDPLANEANGLEMEASURE refLongitude = ifc.getRefLongitude();
		if (refLongitude != null) {
			SAngleMeasure longitude = getAngleMeasure(refLongitude);
			site.longitude.setValue(longitude, true);
		}

		// Unlike elevation and coordinates, address and land title number are always written, so a
		// site without them ends with a null address and a null number.
		IFCPOSTALADDRESS sa = ifc.getSiteAddress();
		SAddress address = convertToAddress(sa);
		site.address.setValue(address, true);
		site.number.setValue(convertLabelToString(ifc.getLandTitleNumber()), true);
	}


	/** Import the given wall
	 *
	 * @param ifc the wall
	 */
	void importWall(IFCBUILDINGELEMENT ifc)
	{
		// IFC curtain walls become SCurtainWall and every other element SWall; the result is cast
		// to SWall for either target class.
		Class targetClass = (ifc instanceof IFCCURTAINWALL) ? SCurtainWall.class : SWall.class;
		SWall importedWall = (SWall) ifc4.exportObject(ifc, targetClass);
		Point[] axis = null;
		IFCPRODUCTREPRESENTATION ifcProductRepresentation = ifc.getRepresentation();
		if (ifcProductRepresentation != null) {
			List<IFCREPRESENTATION> representations = ifcProductRepresentation.getRepresentations();
			// Each shape representation identified as "Axis" whose first item is a curve yields a
			// baseline, taken from the interface's curve-to-points conversion; if several match,
			// the last one found is used.
			for (IFCREPRESENTATION representation : representations) {
				if (representation instanceof IFCSHAPEREPRESENTATION) {
					IFCSHAPEREPRESENTATION shape = (IFCSHAPEREPRESENTATION) representation;
					if (shape.getItems().size() > 0 &&
						shape.getItems().get(0) instanceof IFCCURVE &&
						"Axis".equals(convertLabelToString(shape.getRepresentationIdentifier()))) {
						axis = ifc4.getPointsFromCurve((IFCCURVE)shape.getItems().get(0), true);
					}
				}
			}
		}
		// Without an axis representation the existing baseline is left as it is.
		if (axis != null) {
			importedWall.baseline.setValue(axis, true);
		}
	}


	/** Import the given covering
	 *
	 * @param covering the covering
	 */
	void importCovering(IFCCOVERING covering)
	{
		IFCCOVERINGTYPEENUM predefinedType = covering.getPredefinedType();
		// Calling equals on the constant tolerates a null predefined type, which imports as a
		// plain covering; the predefined type is passed on to exportObject in both cases.
		boolean isCeiling = IFCCOVERINGTYPEENUM.CEILING.equals(predefinedType);
		ifc4.exportObject(covering, isCeiling ? SCeiling.class : SCovering.class, predefinedType);
	}


	/** Import the given slab
	 *
	 * @param slab the slab
	 */
	void importSlab(IFCSLAB slab)
	{
		IFCSLABTYPEENUM predefinedType = slab.getPredefinedType();
		// Slabs typed ROOF become SRoof, all others, including untyped ones, SSlab; the predefined
		// type is passed on to exportObject.
		boolean isRoof = IFCSLABTYPEENUM.ROOF.equals(predefinedType);
		ifc4.exportObject(slab, isRoof ? SRoof.class : SSlab.class, predefinedType);
	}


	/**
	 * Import the given grid
	 *
	 * @param ifcGrid the grid
	 */
	void importGrid(IFCGRID ifcGrid)
	{
		SGrid grid = (SGrid) ifc4.exportObject(ifcGrid, SGrid.class);

		// Each axis list is converted separately and axes without a curve are dropped, so the u, v
		// and w lists can be shorter than in the IFC grid.
		List<IFCGRIDAXIS> uAxes = ifcGrid.getUAxes();
		List<IFCGRIDAXIS> vAxes = ifcGrid.getVAxes();
		List<IFCGRIDAXIS> wAxes = ifcGrid.getWAxes();

		grid.setuAxes(new ArrayList<>(convertGridAxis(uAxes)));
		grid.setvAxes(new ArrayList<>(convertGridAxis(vAxes)));
		grid.setwAxes(new ArrayList<>(convertGridAxis(wAxes)));
	}


	/**
	 * Import the given building storey
	 *
	 * @param oStorey the building storey
	 */
	void importBuildingStorey(IFCBUILDINGSTOREY oStorey)
	{
		SBuildingStorey storey = (SBuildingStorey) ifc4.exportObject(oStorey, SBuildingStorey.class);

		// The storey name falls back to the long name only when Name is absent; a blank result
		// such as "  " leaves the existing name untouched.
		String buildingStoreyName = convertLabelToString(oStorey.getName());
		if (buildingStoreyName == null) {
			buildingStoreyName = convertLabelToString(oStorey.getLongName());
		}
		if (buildingStoreyName != null && !buildingStoreyName.trim().isEmpty()) {
			storey.name.setValue(buildingStoreyName, true);
		}

		// The converted elevation goes to the storey's bottom elevation; with no elevation the
		// stored value is not changed.
		if (oStorey.getElevation() != null) {
			double elevation = ifc4.convertLengthMeasure(oStorey.getElevation());
			storey.bottomElevation.setDoubleValue(elevation);
		}
	}


	/** Import the given space
	 *
	 * @param oSpace the space
	 */
	void importSpace(IFCSPACE oSpace)
	{
		SSpace space = (SSpace) ifc4.exportObject(oSpace, SSpace.class);

		// For a space, the IFC Name is stored as the space number and LongName as the display
		// name, each only when present.
		String number = convertLabelToString(oSpace.getName());
		String name = convertLabelToString(oSpace.getLongName());
		if (name != null) {
			space.name.setValue(name, true);
		}
		if (number != null) {
			space.spaceNumber.setValue(number, true);
		}
		// Any predefined type other than EXTERNAL, including null, marks the space as interior.
		boolean interior = oSpace.getPredefinedType() != IFCSPACETYPEENUM.EXTERNAL;
		space.interiorSpace.setValue(interior, true);

		if (oSpace.getElevationWithFlooring() != null) {
			double elevation = ifc4.convertLengthMeasure(oSpace.getElevationWithFlooring());
			space.elevationWithFlooring.setValue(elevation, true);
		}
	}


	/** Import the given door
	 *
	 * @param oDoor the door
	 */
	void importDoor(IFCDOOR oDoor)
	{
		SDoor door = (SDoor) ifc4.exportObject(oDoor, SDoor.class);
		// The operation key comes from the door's type relations; with no door style it is null
		// and is still passed to DoorOperationType.get.
		String operationKey = getOperationFromStyle(oDoor);
		door.operation.setValue(DoorOperationType.get(operationKey));
	}


	/**
	 * Import description
	 *
	 * @param root the object whose description is imported
	 */
	void importDescription(IFCROOT root)
	{
		// Only a non-empty description is copied, onto the entity already imported under the
		// object's GlobalId; objects missing from the imported map are skipped, so this must run
		// after the object's own import.
		IFCTEXT description = root.getDescription();

		if (description != null)
		{
			String descriptionText = description.getStringValue();

			if (descriptionText != null && !descriptionText.isEmpty())
			{
				String guid = root.getGlobalId().getStringValue();

				SEntity entity = ifc4.getModel().getImportedObjects().get(guid);

				if (entity != null)
				{
					entity.setDescription(descriptionText);
				}
			}
		}
	}


	/**
	 * Scans every defines-by-type relation of the door and keeps the operation type key of the
	 * door style found; if several styles match, the last wins, and null is returned when none
	 * does.
	 */
	private final String getOperationFromStyle(IFCDOOR door)
	{
		String operation = null;

		for (IFCRELDEFINES defines : door.getIsTypedBy()) {
			if (defines instanceof IFCRELDEFINESBYTYPE) {
				IFCTYPEOBJECT relatingType = ((IFCRELDEFINESBYTYPE)defines).getRelatingType();
				if (relatingType instanceof IFCDOORSTYLE) {
					IFCDOORSTYLE ifcDoorStyle = (IFCDOORSTYLE)relatingType;
					operation = ifcDoorStyle.getOperationType().getKey();
				}
			}
		}

		return operation;
	}


	/**
	 * Builds an angle from the first three components and a fourth one when present, so components
	 * (52, 31, 12) give (52, 31, 12, 0); the measure must hold at least three components, since
	 * the first three are read unconditionally.
	 */
	private final SAngleMeasure getAngleMeasure(IFCCOMPOUNDPLANEANGLEMEASURE ifcLatitude)
	{
		SAngleMeasure latitude = new SAngleMeasure(
			ifcLatitude.get(0).getValue(),
			ifcLatitude.get(1).getValue(),
			ifcLatitude.get(2).getValue(),
			ifcLatitude.size() > 3 ? ifcLatitude.get(3).getValue() : 0);
		return latitude;
	}


	/**
	 * Turns IFC grid axes into SGridAxis objects with a label and a point list, skipping any axis
	 * without a curve; the label is null when the axis has no tag. The same method serves the u, v
	 * and w lists.
	 */
	private Collection<SGridAxis> convertGridAxis(List<IFCGRIDAXIS> uAxes)
	{
		Collection<SGridAxis> axes = new ArrayList<>(uAxes.size());
		for (IFCGRIDAXIS ifcGridAxis : uAxes) {
			IFCCURVE axisCurve = ifcGridAxis.getAxisCurve();
			if (axisCurve != null) {
				SGridAxis gridAxis = new SGridAxis();
				IFCLABEL axisTag = ifcGridAxis.getAxisTag();
				gridAxis.label.setValue(convertLabelToString(axisTag));
				gridAxis.curve.setValue(ifc4.getPointsFromCurve(axisCurve, true));
				axes.add(gridAxis);
			}
		}
		return axes;
	}


	/**
	 * Null-safe unwrap shared by all IFC string types used here, such as labels, texts and URI
	 * references; a missing value gives null.
	 */
	private static String convertLabelToString(STRING label)
	{
		return (label != null) ? label.getValue() : null;
	}


	/**
	 * Returns null rather than an empty list for a missing or empty input, and drops entries that
	 * unwrap to null, so [label "a", null] gives ["a"].
	 */
	private List<String> convertLabelsToList(List<IFCLABEL> labels)
	{
		if (labels == null || labels.isEmpty()) {
			return null;
		} else {
			ArrayList<String> list = new ArrayList<String>(labels.size());
			for (int i = 0; i < labels.size(); i++) {
				String v = convertLabelToString(labels.get(i));
				if (v != null) {
					list.add(v);
				}
			}
			return list;
		}
	}


	/**
	 * Joins the non-null address lines with newlines, so lines "line A" and "line B" become "line
	 * A\nline B"; the address text is null when no line is present, and a null postal address
	 * gives a null result.
	 */
	private SAddress convertToAddress(IFCPOSTALADDRESS sa)
	{
		SAddress address = null;
		if (sa != null) {
			StringBuilder lines = new StringBuilder();
			List<IFCLABEL> addressLines = sa.getAddressLines();
			for (IFCLABEL obj : addressLines) {
				String line = convertLabelToString(obj);
				if (line != null) {
					if (lines.length() > 0) {
						lines.append("\n");
					}
					lines.append(line);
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


	/**
	 * Import property set Pset_BeamCommon.
	 *
	 * @param ifcPropertySet the property set
	 */
	void importPsetBeamCommon(IFCPROPERTYSET ifcPropertySet,
		List<IFCOBJECTDEFINITION> relatedObjects)
	{
		// Returns early when no object is attached or the set has no property list.
		if (isEmptyPropertySet(ifcPropertySet, relatedObjects)) {
			return;
		}

		// Each value stays -1 until found, and only values above zero are written, so a missing or
		// non-positive measure leaves the beam unchanged; only the Span property is read from this
		// set.
		double depth = -1.0;
		double width = -1.0;
		double span = -1.0;

		List<IFCPROPERTY> props = ifcPropertySet.getHasProperties();
		for (IFCPROPERTY property : props) {
			// Every property is cast to IFCPROPERTYSINGLEVALUE without a check, so each property
			// in the set must be a single-value property.
			String propertyName = property.getName().getStringValue();
			IFCVALUE value = ((IFCPROPERTYSINGLEVALUE) property).getNominalValue();

			if (propertyName.equals("Span")) {
				span = ifc4.convertPositiveLengthMeasure(value);
			}
		}

		for (IFCOBJECTDEFINITION object : relatedObjects) {
			if (object instanceof IFCBEAM) {
				IFCBEAM ifcBeam = (IFCBEAM)object;
				String guid = ifcBeam.getGlobalId().getStringValue();
				// The beam is looked up by GUID among entities already in the model, so beam
				// import must come before this call.
				SBeam beam = (SBeam) ifc4.getModel().getEntityWithGuid(guid, SBeam.class);

				if (width > 0) {
					beam.profWidth.setValue(width, true);
				}
				if (depth > 0) {
					beam.profHeight.setValue(depth, true);
				}
				if (span > 0) {
					beam.length.setValue(span, true);
				}
			}
		}
	}


	/**
	 * Import property set Pset_RailingCommon.
	 *
	 * @param ifcPropertySet the property set
	 * @param relatedObjects  objects that the property set is attached to
	 */
	protected void importIfcRailingCommon(IFCPROPERTYSET ifcPropertySet,
		List<IFCOBJECTDEFINITION> relatedObjects)
	{
		if (isEmptyPropertySet(ifcPropertySet, relatedObjects)) {
			return;
		}
		// Height stays -1 unless found, and only a positive height is written to the railing.
		double height = -1.0;

		List<IFCPROPERTY> props = ifcPropertySet.getHasProperties();
		for (IFCPROPERTY property : props) {
			String propertyName = property.getName().getStringValue();
			IFCVALUE value = ((IFCPROPERTYSINGLEVALUE) property).getNominalValue();
			if (propertyName.equals("Height")) {
				height = ifc4.convertPositiveLengthMeasure(value);
			}
		}

		for (IFCOBJECTDEFINITION object : relatedObjects) {
			if (object instanceof IFCRAILING) {
				IFCRAILING ifcRailing = (IFCRAILING) object;
				String guid = ifcRailing.getGlobalId().getStringValue();
				// The railing is looked up by GUID among entities already in the model, so railing
				// import must come before this call.
				SRailing column = (SRailing) ifc4.getModel().getEntityWithGuid(guid, SRailing.class);
				if (height > 0) {
					column.height.setValue(height, true);
				}
			}
		}
	}


	/**
	 * Import property set Pset_ColumnCommon.
	 *
	 * @param ifcPropertySet the property set
	 */
	void importPsetColumnCommon(IFCPROPERTYSET ifcPropertySet,
		List<IFCOBJECTDEFINITION> relatedObjects)
	{
		if (isEmptyPropertySet(ifcPropertySet, relatedObjects)) {
			return;
		}

		// Values stay -1 until found and only positive ones are written, so a missing or
		// non-positive property leaves the column unchanged.
		double length = -1.0;
		double width = -1.0;
		double height = -1.0;

		List<IFCPROPERTY> props = ifcPropertySet.getHasProperties();
		for (IFCPROPERTY property : props) {
			String propertyName = property.getName().getStringValue();
			IFCVALUE value = ((IFCPROPERTYSINGLEVALUE) property).getNominalValue();
			// Length is stored as profile height, Width as profile width and Height as the
			// column's length.
			if (propertyName.equals("Length")) {
				length = ifc4.convertPositiveLengthMeasure(value);
			} else if (propertyName.equals("Width")) {
				width = ifc4.convertPositiveLengthMeasure(value);
			} else if (propertyName.equals("Height")) {
				height = ifc4.convertPositiveLengthMeasure(value);
			}
		}

		for (IFCOBJECTDEFINITION object : relatedObjects) {
			if (object instanceof IFCCOLUMN) {
				IFCCOLUMN ifcColumn = (IFCCOLUMN)object;
				String guid = ifcColumn.getGlobalId().getStringValue();
				// The column is looked up by GUID among entities already in the model, so column
				// import must come before this call.
				SColumn column = (SColumn) ifc4.getModel().getEntityWithGuid(guid, SColumn.class);

				if (width > 0) {
					column.profWidth.setValue(width, true);
				}
				if (length  > 0) {
					column.profHeight.setValue(length, true);
				}
				if (height > 0) {
					column.length.setValue(height, true);
				}
			}
		}
	}


	/**
	 * A set counts as empty when no object is attached or its property list is null; an empty
	 * non-null list passes, and the callers' loops then find no values and write nothing.
	 */
	boolean isEmptyPropertySet(IFCPROPERTYSET ifcPropertySet,
		List<IFCOBJECTDEFINITION> relatedObjects)
	{
		if (relatedObjects.isEmpty()) {
			return true;
		}
		List<IFCPROPERTY> properties = ifcPropertySet.getHasProperties();
		if (properties == null) {
			return true;
		}
		return false;
	}
}
