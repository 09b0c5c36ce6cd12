package com.renlerex.sae.step;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.renlerex.SAddress;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.SOccupant;
import com.renlerex.sae.renlerex.SOrganization;
import com.renlerex.sae.renlerex.SPerson;
import com.renlerex.sae.renlerex.SType;
import com.renlerex.sae.renlerex.construction.DoorOperationType;
import com.renlerex.sae.renlerex.construction.SAngleMeasure;
import com.renlerex.sae.renlerex.construction.SBuilding;
import com.renlerex.sae.renlerex.construction.SBuildingStorey;
import com.renlerex.sae.renlerex.construction.SCeiling;
import com.renlerex.sae.renlerex.construction.SCovering;
import com.renlerex.sae.renlerex.construction.SCoveringType;
import com.renlerex.sae.renlerex.construction.SCurtainWall;
import com.renlerex.sae.renlerex.construction.SDoor;
import com.renlerex.sae.renlerex.construction.SDoorType;
import com.renlerex.sae.renlerex.construction.SFurniture;
import com.renlerex.sae.renlerex.construction.SFurnitureType;
import com.renlerex.sae.renlerex.construction.SRoof;
import com.renlerex.sae.renlerex.construction.SRoofType;
import com.renlerex.sae.renlerex.construction.SSite;
import com.renlerex.sae.renlerex.construction.SSlab;
import com.renlerex.sae.renlerex.construction.SSlabType;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.STransportElement;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.sae.renlerex.construction.SWallType;
import com.renlerex.sae.renlerex.construction.SWindow;
import com.renlerex.sae.renlerex.construction.SWindowType;
import com.renlerex.sae.step.ifc2x.IFCACTORSELECT;
import com.renlerex.sae.step.ifc2x.IFCAPPLICATION;
import com.renlerex.sae.step.ifc2x.IFCBEAM;
import com.renlerex.sae.step.ifc2x.IFCBUILDING;
import com.renlerex.sae.step.ifc2x.IFCBUILDINGELEMENT;
import com.renlerex.sae.step.ifc2x.IFCBUILDINGSTOREY;
import com.renlerex.sae.step.ifc2x.IFCCOLUMN;
import com.renlerex.sae.step.ifc2x.IFCCOMPOUNDPLANEANGLEMEASURE;
import com.renlerex.sae.step.ifc2x.IFCCOVERING;
import com.renlerex.sae.step.ifc2x.IFCCOVERINGTYPEENUM;
import com.renlerex.sae.step.ifc2x.IFCCURTAINWALL;
import com.renlerex.sae.step.ifc2x.IFCCURVE;
import com.renlerex.sae.step.ifc2x.IFCDOOR;
import com.renlerex.sae.step.ifc2x.IFCFURNITURE;
import com.renlerex.sae.step.ifc2x.IFCINTERNALOREXTERNALENUM;
import com.renlerex.sae.step.ifc2x.IFCLABEL;
import com.renlerex.sae.step.ifc2x.IFCLABEL_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCLENGTHMEASURE;
import com.renlerex.sae.step.ifc2x.IFCOCCUPANT;
import com.renlerex.sae.step.ifc2x.IFCOCCUPANTTYPEENUM;
import com.renlerex.sae.step.ifc2x.IFCOPENINGELEMENT;
import com.renlerex.sae.step.ifc2x.IFCORGANIZATION;
import com.renlerex.sae.step.ifc2x.IFCPERSON;
import com.renlerex.sae.step.ifc2x.IFCPERSONANDORGANIZATION;
import com.renlerex.sae.step.ifc2x.IFCPOSTALADDRESS;
import com.renlerex.sae.step.ifc2x.IFCPRODUCTREPRESENTATION;
import com.renlerex.sae.step.ifc2x.IFCPROJECT;
import com.renlerex.sae.step.ifc2x.IFCREPRESENTATION;
import com.renlerex.sae.step.ifc2x.IFCREPRESENTATION_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCROOF;
import com.renlerex.sae.step.ifc2x.IFCROOFTYPEENUM;
import com.renlerex.sae.step.ifc2x.IFCSHAPEREPRESENTATION;
import com.renlerex.sae.step.ifc2x.IFCSITE;
import com.renlerex.sae.step.ifc2x.IFCSLAB;
import com.renlerex.sae.step.ifc2x.IFCSLABTYPEENUM;
import com.renlerex.sae.step.ifc2x.IFCSPACE;
import com.renlerex.sae.step.ifc2x.IFCTRANSPORTELEMENT;
import com.renlerex.sae.step.ifc2x.IFCTRANSPORTELEMENTTYPEENUM;
import com.renlerex.sae.step.ifc2x.IFCWINDOW;
import com.renlerex.saf.plugins.ifcplugin.StepInterface;
import java.util.Iterator;

/**
 * Maps IFC2x entities from the step model onto the S* model objects. Each method reads one IFC
 * entity and creates or updates its counterpart under the entity's uid.
 */
public class Ifc2xInterface extends StepInterface {

    /**
     * Set in exportApplication from whether the application full name contains the tested literal.
     * It stays false until an application with a full name is seen.
     */
    private boolean isArchiCAD = false;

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
        
        String uid = oSpace.getGuid();
        String number = convertLabelToString(oSpace.getName());
        String name = convertLabelToString(oSpace.getLongName());
        // A space type from Pset_SpaceCommon, as OccupancyType or CodeUseType, takes precedence.
        // In that case the object type label is ignored and an empty string, not null, is passed
        // as the type.
        boolean typeDefinedInPset = isTypeDefinedInPset(oSpace, "Pset_SpaceCommon", "OccupancyType")
            || isTypeDefinedInPset(oSpace, "Pset_SpaceCommon", "CodeUseType");
        String type = !typeDefinedInPset ? convertLabelToString(oSpace.getObjectType()) : "";
        double dArea = 0;           // dummy value
        double dHeight = 0;         // dummy value
        double dPerimeter = 0;      // dummy value
        double dVolume = 0;         // dummy value
        
        final SSpace space = importIfcSpace(uid, name, number, dArea, dHeight, dPerimeter, dVolume,
                type);
        
        // Only an explicit EXTERNAL marks the space as exterior. A null or any other enum value
        // counts as interior.
        boolean interior = oSpace.getInteriorOrExteriorSpace()
                != IFCINTERNALOREXTERNALENUM.EXTERNAL;
        
        space.interiorSpace.setValue(interior, true);
        
        if (oSpace.getElevationWithFlooring() != null) {
            double elevation = convertLengthMeasure(oSpace.getElevationWithFlooring());
            space.elevationWithFlooring.setValue(elevation, true);
        }
    }

    protected void exportWindow(IFCWINDOW oWindow) {
        String uid = oWindow.getGuid();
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
        // Operation is resolved from the door's style key. Unlike the type, it is set without the
        // second argument.
        String operationKey = getOperationFromStyle(oDoor);
        DoorOperationType operationType = DoorOperationType.get(operationKey);
        door.operation.setValue(operationType);

        setNameToLabel(oDoor,uid);
        setBimToolId(oDoor,uid);
    }

    protected void exportOpening(IFCOPENINGELEMENT oOpening) {
        double dArea = 0;       // dummy value
        String uid = oOpening.getGuid();
        importIfcOpening(uid,dArea);
        setBimToolId(oOpening,uid);
        setNameToLabel(oOpening,uid);
    }

    protected void exportSlab(IFCSLAB oSlab) {
        String uid = oSlab.getGuid();
        IFCSLABTYPEENUM predefinedType = oSlab.getPredefinedType();
        // Null-safe check. A slab whose predefined type is ROOF becomes an SRoof with an
        // SRoofType, and every other slab, including one with no predefined type, becomes an
        // SSlab.
        boolean isRoof = predefinedType != null
            && predefinedType.equals(IFCSLABTYPEENUM.ROOF);

        SEntity slab = importIfcObject(uid, isRoof ? SRoof.class : SSlab.class);
        // The predefined type is stored as its string form, or null when absent.
        slab.setPredefinedType(predefinedType != null ? predefinedType.getStringValue() : null);

        String sType = convertLabelToString(oSlab.getObjectType());
        // The slab type comes only from the object type label. With no label the type is left as
        // it was.
        if (sType != null) {
            SType type = importType(isRoof ? SRoofType.class : SSlabType.class, sType);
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
        
        // Fall back to the roof shape type only when no type object was found. NOTDEFINED is
        // skipped so it does not become a roof type of its own.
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
        // CEILING is compared first so a null predefined type yields SCovering rather than
        // failing.
        final Class clazz = IFCCOVERINGTYPEENUM.CEILING.equals(predefinedType) ? 
                SCeiling.class : SCovering.class;
        
        // The entity comes from getComponentInstance, and its coordinate system is imported
        // explicitly right after.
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
        // The cast on the next line requires SCurtainWall to be a subtype of SWall.
        Class targetClass = (oWall instanceof IFCCURTAINWALL) ? SCurtainWall.class : SWall.class;
        final SWall importedWall = (SWall) importIfcObject(uid, targetClass);
        
        Point[] axis = null;
        IFCPRODUCTREPRESENTATION ifcProductRepresentation = oWall.getRepresentation();
        if (ifcProductRepresentation != null) {
            IFCREPRESENTATION_VECTOR representations = ifcProductRepresentation.getRepresentations();
            if (representations != null) {
                // No break: if several representations are named "Axis" with a curve as first
                // item, the last one wins. Only the first item of each representation is examined.
                Iterator ifcProductRepresentations = representations.iterator();
                while (ifcProductRepresentations.hasNext()) {
                    IFCREPRESENTATION rep = (IFCREPRESENTATION) ifcProductRepresentations.next();
                    if (rep instanceof IFCSHAPEREPRESENTATION) {
                        IFCSHAPEREPRESENTATION shape = (IFCSHAPEREPRESENTATION) rep;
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

        // Without an axis curve the baseline is left untouched.
        if (axis != null) {
            importedWall.baseline.setValue(axis, true);
        }

        setNameToLabel(oWall,uid);
        setBimToolId(oWall,uid);

        // Only curtain walls take a type from a type object here. Plain walls get their baseline
        // and label but no type.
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
        String buildingStoreyName = convertLabelToString(oStorey.getName());
        // A null or blank name falls back to the long name, which may itself be null.
        if(buildingStoreyName == null || buildingStoreyName.trim().length() == 0) {
            buildingStoreyName = convertLabelToString(oStorey.getLongName());
        }
        String uid = oStorey.getGuid();
        final SBuildingStorey storey = importIfcBuildingStorey(uid, buildingStoreyName,
                dArea, dHeight, dVolume);
        
        // Without an IFC elevation the storey's bottom elevation stays as imported.
        if (oStorey.getElevation() != null) {
            double elevation = convertLengthMeasure(oStorey.getElevation());
            storey.bottomElevation.setDoubleValue(elevation);
        }
    }

    protected void exportApplication(IFCAPPLICATION application) {
        // The flag and application name change only when a full name is present. Otherwise both
        // keep their previous values.
        if (application != null) {
            String fullName = convertLabelToString(application.getApplicationFullName());
            if (fullName != null) {
                isArchiCAD = fullName.contains("ArchiCAD");
                getModel().setApplicationName(fullName);
            }
        }
    }
    
    protected void exportBuilding(IFCBUILDING oBuilding) {
        String name = convertLabelToString(oBuilding.getName());
        String uid = oBuilding.getGuid();
        // The zeros and null are placeholders. Elevation is set below only when the IFC value
        // exists.
        final SBuilding building = importIfcBuilding(uid, name, 0.0, 0.0, null);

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
        final SAddress address = convertToAddress(sa);
        // When the site has no postal address, a null SAddress is passed here.
        site.address.setValue(address, true);
        site.number.setValue(convertLabelToString(oSite.getLandTitleNumber()), true);
    }
    
    /**
     * Returns null when the site has no postal address. Non-null address lines are joined with
     * newlines, so labels "A", null and "B" give "A\nB". If no line survives, the address field is
     * null rather than empty.
     */
    private SAddress convertToAddress(final IFCPOSTALADDRESS sa) {

        SAddress address = null;
        
        if (sa != null) {
            final StringBuilder lines = new StringBuilder();
            final IFCLABEL_VECTOR addressLines = sa.getAddressLines();
            
            if (addressLines != null) {
                for (Object obj : addressLines) {
                    final String line = convertLabelToString((IFCLABEL) obj);
                    
                    if (line != null) {
                        
                        // The separator goes only between lines, never before the first.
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

    private void exportOccupant(IFCOCCUPANT ifcOccupant) {
        IFCACTORSELECT iactor = ifcOccupant.getTheActor();
        final IFCOCCUPANTTYPEENUM predefinedType = ifcOccupant.getPredefinedType();

        SOccupant occupant = (SOccupant) getComponentInstance(SOccupant.class, ifcOccupant.getGuid());
        // The predefined type is kept both as a raw string and as an OccupantType.
        occupant.setPredefinedType(predefinedType != null ? predefinedType.getStringValue() : null);
        
        // valueOf needs the IFC string to match an OccupantType name exactly. The null check only
        // covers a missing predefined type.
        SOccupant.OccupantType type = predefinedType != null
            ? SOccupant.OccupantType.valueOf(predefinedType.getStringValue()) : null;
        occupant.occupantType.setValue(type, true);
        
        // The occupant's existing organization and person are reused and updated in place. An
        // actor of any other kind, or a null actor, leaves both as they were, and they are written
        // back unchanged below.
        SOrganization organization = occupant.organization.getValue();
        SPerson person = occupant.person.getValue();

        if (iactor instanceof IFCORGANIZATION) {
            organization = exportOrganization((IFCORGANIZATION)iactor, organization);
        } else if (iactor instanceof IFCPERSON) {
            person = exportPerson((IFCPERSON)iactor, person);
        } else if (iactor instanceof IFCPERSONANDORGANIZATION) {
            IFCPERSONANDORGANIZATION pAndO = (IFCPERSONANDORGANIZATION) iactor;
            IFCPERSON iPerson = pAndO.getThePerson();

            // A person-and-organization actor may carry only one side. Each side is exported only
            // when present, so the other keeps its previous value.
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
        
        String typeFromPset = getTypeFromPset(iTransportElement);
        // The transport type is always set from the property set value, even when no operation
        // type is given.
        SType type = importType(SType.class, typeFromPset);
        
        final IFCTRANSPORTELEMENTTYPEENUM iOperationType = iTransportElement.getOperationType();
        // The operation type is set only when the IFC element specifies one.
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
     * Creates and registers a new SPerson only when the occupant has none. Otherwise the given
     * person is updated.
     */
    private SPerson exportPerson(IFCPERSON iPerson, SPerson person) {
        if (person == null) {
            person = new SPerson();
            getModel().add(person);
        }
        
        // Drop extension properties that came from IFC earlier.
        person.removeExtensionPropertiesWithSource("IFC");
        
        final String name = convertLabelToString(iPerson.getGivenName());
        
        // Null IFC values leave the existing person fields as they are instead of overwriting
        // them.
        if (name != null) {
            person.givenName.setValue(name, true);
        }
        
        final String family = convertLabelToString(iPerson.getFamilyName());
        
        if (family != null) {
            person.familyName.setValue(family, true);
        }
        
        // getId may be null, so it is unwrapped only when present.
        final String id = (iPerson.getId() != null) ? iPerson.getId().getStringValue() : null;
        
        if (id != null) {
            person.id.setValue(id, true);
        }
        
        exportAddresses(iPerson, person);
        
        return person;
    }

}
