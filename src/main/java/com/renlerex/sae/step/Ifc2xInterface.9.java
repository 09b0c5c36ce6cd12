package com.renlerex.sae.step;
import com.renlerex.ifc.ifc.STRING;
import com.renlerex.sae.geometry.Extrusion;
import com.renlerex.sae.geometry.GEntity;
import com.renlerex.sae.geometry.MappedGeometry;
import com.renlerex.sae.geometry.MaterialInfo;
import com.renlerex.sae.geometry.MultiGeometry;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.profile.ParametricProfile;
import com.renlerex.sae.geometry.profile.ProfileFactory;
import com.renlerex.sae.redox.ObjectProperty;
import com.renlerex.sae.redox.PropertySet;
import com.renlerex.sae.redox.StringProperty;
import com.renlerex.sae.renlerex.SAddress;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.SHasGeometry;
import com.renlerex.sae.renlerex.SOrganization;
import com.renlerex.sae.renlerex.SPerson;
import com.renlerex.sae.step.ifc2x.IFCADDRESS;
import com.renlerex.sae.step.ifc2x.IFCADDRESS_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCCOLOURRGB;
import com.renlerex.sae.step.ifc2x.IFCCURVE;
import com.renlerex.sae.step.ifc2x.IFCGEOMETRICSET;
import com.renlerex.sae.step.ifc2x.IFCGEOMETRICSETSELECT_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCLABEL;
import com.renlerex.sae.step.ifc2x.IFCLABEL_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCORGANIZATION;
import com.renlerex.sae.step.ifc2x.IFCPERSON;
import com.renlerex.sae.step.ifc2x.IFCPOINT;
import com.renlerex.sae.step.ifc2x.IFCPOSTALADDRESS;
import com.renlerex.sae.step.ifc2x.IFCPRESENTATIONSTYLEASSIGNMENT;
import com.renlerex.sae.step.ifc2x.IFCPRESENTATIONSTYLEASSIGNMENT_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCPRESENTATIONSTYLESELECT;
import com.renlerex.sae.step.ifc2x.IFCPRESENTATIONSTYLESELECT_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCPRODUCT;
import com.renlerex.sae.step.ifc2x.IFCPRODUCTREPRESENTATION;
import com.renlerex.sae.step.ifc2x.IFCREPRESENTATIONITEM;
import com.renlerex.sae.step.ifc2x.IFCREPRESENTATIONITEM_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCREPRESENTATION_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCSHAPEREPRESENTATION;
import com.renlerex.sae.step.ifc2x.IFCSHELL_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCSTYLEDITEM;
import com.renlerex.sae.step.ifc2x.IFCSTYLEDITEM_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCSURFACE;
import com.renlerex.sae.step.ifc2x.IFCSURFACESTYLE;
import com.renlerex.sae.step.ifc2x.IFCSURFACESTYLEELEMENTSELECT_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCSURFACESTYLERENDERING;
import com.renlerex.sae.step.ifc2x.IFCSURFACESTYLESHADING;
import com.renlerex.sae.step.ifc2x.IFCTELECOMADDRESS;
import com.renlerex.sae.step.ifc2x.IFCTOPOLOGICALREPRESENTATIONITEM;
import com.renlerex.saf.plugins.ifcplugin.StepInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Ifc2xInterface
    extends StepInterface {

    private static final Logger LOG = LoggerFactory.getLogger(Ifc2xInterface.class);
    private HashMap representationsMap = null;

    private void exportAddresses(IFCPERSON iPerson, SPerson person) {
        IFCADDRESS_VECTOR addresses = iPerson.getAddresses();
        if (addresses != null) {
            // Addresses are handled in vector order. Telecom addresses become a property set on
            // the person, postal addresses set the person's postal address, and other address
            // kinds are ignored.
            for (Object object : addresses) {
                IFCADDRESS address = (IFCADDRESS) object;
                if (address instanceof IFCTELECOMADDRESS) {
                    // Each telecom address gets a new property set registered under the same
                    // "Telecom Address" name.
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

    private List<String> convertLabelsToList(IFCLABEL_VECTOR labels) {
        // A null or empty vector gives null, not an empty list. Labels that convert to null are
        // dropped, so the list can be shorter than the vector or even empty.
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

    private SOrganization exportOrganization(IFCORGANIZATION iOrganization,
        SOrganization organization) {
        // When no organization is passed, a new one is created and added to the model before it is
        // filled.
        if (organization == null) {
            organization = new SOrganization();
            getModel().add(organization);
        }

        String name = convertLabelToString(iOrganization.getName());
        // Only non-null values are written, so fields already set on an existing organization are
        // kept when the IFC value is absent.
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

    private MaterialInfo convertToMaterialInfo(IFCSHELL_VECTOR shells) {
        MaterialInfo info = null;

        // Only the first shell is consulted for the material.
        if (shells != null && !shells.isEmpty()) {
            info = convertToMaterialInfo((IFCTOPOLOGICALREPRESENTATIONITEM) shells.firstElement());
        }
        return info;
    }

    private MaterialInfo convertToMaterialInfo(IFCREPRESENTATIONITEM item) {
        MaterialInfo materialInfo = null;
        // The item's own style takes priority. Styles from items that reference it are used only
        // when that gives nothing, and the first one yielding a material wins.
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
     * Returns null when there are no styles or when no surface shading is found.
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

                                            if (transparency == 1.0f) {
                                                // A fully transparent rendering would make the
                                                // element invisible, so 1.0 is mapped to opaque; any
                                                // value below 1.0 is kept.
                                                transparency = 0.0f; //Treat 1.0 transparency as non-transparent.
                                            }
                                        }

                                        MaterialInfo info = new MaterialInfo((float) getNormalisedRatioMeasure(
                                            surfaceColour.getRed(), 0.5),
                                            (float) getNormalisedRatioMeasure(surfaceColour.getGreen(), 0.5),
                                            (float) getNormalisedRatioMeasure(surfaceColour.getBlue(), 0.5), transparency, 0.0f);
                                        // Equal MaterialInfo values collapse to the first stored
                                        // instance, so every element with the same colour and
                                        // transparency shares one object. This relies on
                                        // MaterialInfo's equals and hashCode.
                                        MaterialInfo old = (MaterialInfo) materialInfoMap.get(info);
                                        if (old != null) {
                                            info = old;
                                        } else {
                                            materialInfoMap.put(info, info);
                                        }
                                        // Only the first shading element found across all style
                                        // assignments is used; later shading or rendering styles
                                        // are ignored.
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
        // Geometry is built first and checked afterwards; an invalid result is logged and dropped,
        // so callers get either valid geometry or null.
        if (gEntity != null && !gEntity.isValid()) {
            LOG.error("Invalid geometry not used: " + sId);
            gEntity = null;
        }
        return gEntity;
    }

    private GEntity getGeometry(IFCREPRESENTATION_VECTOR representations, SEntity sEntity,
        Class shapeClass) {
        GEntity result = null;

        IFCSHAPEREPRESENTATION shapeRepresentation = findBodyRepresentation(representations);
        if (shapeRepresentation != null) {
            GEntity old = getOldGeometry(sEntity);
            result = getGeometry(shapeRepresentation, sEntity, shapeClass, old);
        }
        // Fallback used only when no Body representation produced geometry. It tries shape
        // representations in order and stops at the first non-null result.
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
            if (shapeRepresentation != null) {
                representationsMap.put(shapeRepresentation, sEntity);
            }
        }

        return result;
    }

    /**
     * Valid geometry is reset to the identity transformation so it can be reused. Invalid geometry
     * is unrelated from the entity before being deleted, and null is returned so a fresh one is
     * built.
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

    private IFCSHAPEREPRESENTATION findBodyRepresentation(IFCREPRESENTATION_VECTOR representations) {
        //first try find Body representation
        for (Object representation : representations) {
            if (representation instanceof IFCSHAPEREPRESENTATION) {
                IFCSHAPEREPRESENTATION ifcshaperepresentation = (IFCSHAPEREPRESENTATION) representation;
                IFCLABEL id = ifcshaperepresentation.getRepresentationIdentifier();
                // The identifier match is case-sensitive and the first "Body" wins, while
                // representation types below are matched ignoring case.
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
                String repType = convertLabelToString(shapeRepresentation.getRepresentationType());

                // A missing representation type and any unrecognised type both go through the
                // generic getRepresentation path.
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
                    // A missing identifier compares as "", so only sets explicitly identified as
                    // "Symbol", in any case, are skipped.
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

                        // The material comes from the first curve that yields one and is applied
                        // to the whole set.
                        if (info == null) {
                            info = convertToMaterialInfo(ifccurve);
                        }

                    } else if (object instanceof IFCSURFACE) {
                    }
                }
            }
        }

        GEntity gEntity = null;
        // A single extrusion is returned as is, several are wrapped in a MultiGeometry, and none
        // yields null.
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
     * Builds an axis-aligned bounding box over all curve points; the starting extremes make the
     * first point set every bound.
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

        // The tube radius is one twentieth of the bounding-box diagonal, clamped to the range 1 to
        // 10. A diagonal of 100 gives 5, a diagonal of 400 gives 10 rather than 20, and a diagonal
        // of 10 gives 1 rather than 0.5.
        return Math.max(Math.min(10.0, minPoint.distance(maxPoint) / 20.0), 1.0);
    }

}
