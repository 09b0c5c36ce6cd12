/*
 * Converts IFC4 geometry read from a STEP model into the program's own geometry objects: boundary
 * representations, profiles, extrusions, half-spaces, space-boundary profiles and drawing layers.
 * Nearly every step relies on the Ifc4Interface given to the constructor, which supplies the
 * model, unit conversion, coordinate systems, curve sampling and material lookup. Products enter
 * through importIfcProductsToBeMapped or importIfcProductGeometry, which import each product's
 * geometry and then attach a Layer to it. Face-based items are collected into a BrepInfo, which
 * holds three parallel lists: points, points per contour ("strips") and contours per face. Profile
 * definitions are dispatched by getProfile to ProfileFactory and then placed on extrusions by
 * setProfile. representationsMap and productsWithoutGeometry hold state across calls until reset
 * clears them.
 */
package com.renlerex.sae.step.ifc4import;

import com.renlerex.ifc.ifc.INTEGER;
import com.renlerex.ifc.ifc.REAL;
import com.renlerex.sae.geometry.BoundaryRepresentation;
import com.renlerex.sae.geometry.BoundedHalfspace;
import com.renlerex.sae.geometry.BoundingBox;
import com.renlerex.sae.geometry.CoordinateSystem;
import com.renlerex.sae.geometry.Extrusion;
import com.renlerex.sae.geometry.GEntity;
import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.GeomUtils2D;
import com.renlerex.sae.geometry.Halfspace;
import com.renlerex.sae.geometry.Layer;
import com.renlerex.sae.geometry.MappedGeometry;
import com.renlerex.sae.geometry.MaterialInfo;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.TransformationMatrix;
import com.renlerex.sae.geometry.brep.BrepInfo;
import com.renlerex.sae.geometry.profile.Profile;
import com.renlerex.sae.geometry.profile.ProfileFactory;
import com.renlerex.sae.redox.Groups;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SDoor;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.SSpaceBoundary;
import com.renlerex.sae.renlerex.construction.SWindow;
import com.renlerex.sae.step.ifc4.IFCARBITRARYCLOSEDPROFILEDEF;
import com.renlerex.sae.step.ifc4.IFCARBITRARYOPENPROFILEDEF;
import com.renlerex.sae.step.ifc4.IFCARBITRARYPROFILEDEFWITHVOIDS;
import com.renlerex.sae.step.ifc4.IFCASYMMETRICISHAPEPROFILEDEF;
import com.renlerex.sae.step.ifc4.IFCAXIS1PLACEMENT;
import com.renlerex.sae.step.ifc4.IFCAXIS2PLACEMENT2D;
import com.renlerex.sae.step.ifc4.IFCAXIS2PLACEMENT3D;
import com.renlerex.sae.step.ifc4.IFCBLOCK;
import com.renlerex.sae.step.ifc4.IFCBOUNDEDCURVE;
import com.renlerex.sae.step.ifc4.IFCBOUNDINGBOX;
import com.renlerex.sae.step.ifc4.IFCBOXEDHALFSPACE;
import com.renlerex.sae.step.ifc4.IFCCARTESIANPOINT;
import com.renlerex.sae.step.ifc4.IFCCARTESIANPOINTLIST3D;
import com.renlerex.sae.step.ifc4.IFCCARTESIANTRANSFORMATIONOPERATOR2D;
import com.renlerex.sae.step.ifc4.IFCCIRCLEHOLLOWPROFILEDEF;
import com.renlerex.sae.step.ifc4.IFCCIRCLEPROFILEDEF;
import com.renlerex.sae.step.ifc4.IFCCLOSEDSHELL;
import com.renlerex.sae.step.ifc4.IFCCOMPOSITEPROFILEDEF;
import com.renlerex.sae.step.ifc4.IFCCONNECTEDFACESET;
import com.renlerex.sae.step.ifc4.IFCCONNECTIONGEOMETRY;
import com.renlerex.sae.step.ifc4.IFCCONNECTIONSURFACEGEOMETRY;
import com.renlerex.sae.step.ifc4.IFCCSGPRIMITIVE3D;
import com.renlerex.sae.step.ifc4.IFCCSHAPEPROFILEDEF;
import com.renlerex.sae.step.ifc4.IFCCURVE;
import com.renlerex.sae.step.ifc4.IFCCURVEBOUNDEDPLANE;
import com.renlerex.sae.step.ifc4.IFCDERIVEDPROFILEDEF;
import com.renlerex.sae.step.ifc4.IFCDIRECTION;
import com.renlerex.sae.step.ifc4.IFCEDGELOOP;
import com.renlerex.sae.step.ifc4.IFCELEMENTARYSURFACE;
import com.renlerex.sae.step.ifc4.IFCELLIPSEPROFILEDEF;
import com.renlerex.sae.step.ifc4.IFCFACE;
import com.renlerex.sae.step.ifc4.IFCFACEBASEDSURFACEMODEL;
import com.renlerex.sae.step.ifc4.IFCFACEBOUND;
import com.renlerex.sae.step.ifc4.IFCFACEOUTERBOUND;
import com.renlerex.sae.step.ifc4.IFCFACETEDBREP;
import com.renlerex.sae.step.ifc4.IFCHALFSPACESOLID;
import com.renlerex.sae.step.ifc4.IFCISHAPEPROFILEDEF;
import com.renlerex.sae.step.ifc4.IFCLABEL;
import com.renlerex.sae.step.ifc4.IFCLENGTHMEASURE;
import com.renlerex.sae.step.ifc4.IFCLOOP;
import com.renlerex.sae.step.ifc4.IFCLSHAPEPROFILEDEF;
import com.renlerex.sae.step.ifc4.IFCMAPPEDITEM;
import com.renlerex.sae.step.ifc4.IFCOPENSHELL;
import com.renlerex.sae.step.ifc4.IFCPARAMETERIZEDPROFILEDEF;
import com.renlerex.sae.step.ifc4.IFCPLANE;
import com.renlerex.sae.step.ifc4.IFCPLANEANGLEMEASURE;
import com.renlerex.sae.step.ifc4.IFCPOLYGONALBOUNDEDHALFSPACE;
import com.renlerex.sae.step.ifc4.IFCPOLYLOOP;
import com.renlerex.sae.step.ifc4.IFCPOSITIVEINTEGER;
import com.renlerex.sae.step.ifc4.IFCPOSITIVELENGTHMEASURE;
import com.renlerex.sae.step.ifc4.IFCPRESENTATIONLAYERASSIGNMENT;
import com.renlerex.sae.step.ifc4.IFCPRODUCT;
import com.renlerex.sae.step.ifc4.IFCPRODUCTREPRESENTATION;
import com.renlerex.sae.step.ifc4.IFCPROFILEDEF;
import com.renlerex.sae.step.ifc4.IFCPROFILEPROPERTIES;
import com.renlerex.sae.step.ifc4.IFCPROPERTY;
import com.renlerex.sae.step.ifc4.IFCPROPERTYSET;
import com.renlerex.sae.step.ifc4.IFCPROPERTYSETDEFINITION;
import com.renlerex.sae.step.ifc4.IFCPROPERTYSETDEFINITIONSELECT;
import com.renlerex.sae.step.ifc4.IFCPROPERTYSETDEFINITIONSET;
import com.renlerex.sae.step.ifc4.IFCPROPERTYSINGLEVALUE;
import com.renlerex.sae.step.ifc4.IFCRECTANGLEHOLLOWPROFILEDEF;
import com.renlerex.sae.step.ifc4.IFCRECTANGLEPROFILEDEF;
import com.renlerex.sae.step.ifc4.IFCRECTANGULARTRIMMEDSURFACE;
import com.renlerex.sae.step.ifc4.IFCRELDEFINESBYPROPERTIES;
import com.renlerex.sae.step.ifc4.IFCRELSPACEBOUNDARY;
import com.renlerex.sae.step.ifc4.IFCREPRESENTATION;
import com.renlerex.sae.step.ifc4.IFCREPRESENTATIONITEM;
import com.renlerex.sae.step.ifc4.IFCREPRESENTATIONMAP;
import com.renlerex.sae.step.ifc4.IFCREVOLVEDAREASOLID;
import com.renlerex.sae.step.ifc4.IFCROUNDEDRECTANGLEPROFILEDEF;
import com.renlerex.sae.step.ifc4.IFCSHAPEREPRESENTATION;
import com.renlerex.sae.step.ifc4.IFCSHELL;
import com.renlerex.sae.step.ifc4.IFCSHELLBASEDSURFACEMODEL;
import com.renlerex.sae.step.ifc4.IFCSURFACE;
import com.renlerex.sae.step.ifc4.IFCSURFACEOFLINEAREXTRUSION;
import com.renlerex.sae.step.ifc4.IFCSURFACEORFACESURFACE;
import com.renlerex.sae.step.ifc4.IFCSWEPTAREASOLID;
import com.renlerex.sae.step.ifc4.IFCTOPOLOGICALREPRESENTATIONITEM;
import com.renlerex.sae.step.ifc4.IFCTRAPEZIUMPROFILEDEF;
import com.renlerex.sae.step.ifc4.IFCTRIANGULATEDFACESET;
import com.renlerex.sae.step.ifc4.IFCTSHAPEPROFILEDEF;
import com.renlerex.sae.step.ifc4.IFCUSHAPEPROFILEDEF;
import com.renlerex.sae.step.ifc4.IFCVALUE;
import com.renlerex.sae.step.ifc4.IFCVERTEXLOOP;
import com.renlerex.sae.step.ifc4.IFCZSHAPEPROFILEDEF;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.saf.plugins.unitsettingplugin.AreaUnitType;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import javax.vecmath.AxisAngle4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Ifc4GeomUtils
{
    /**
     * Set once by the constructor and shared by every conversion below; no method replaces it
     * afterwards.
     */
    private Ifc4Interface ifc4;

    /**
     * Keyed by shape representation; reset empties it together with productsWithoutGeometry.
     */
    HashMap<IFCSHAPEREPRESENTATION, SEntity> representationsMap = new HashMap<IFCSHAPEREPRESENTATION, SEntity>(10);
    /**
     * Set to zero at the start of importIfcProductsToBeMapped and logged at debug level after the
     * batch if it is not zero.
     */
    int representationsMapped = 0;
    /**
     * Filled by importIfcProductGeometry with products whose entity was found but whose geometry
     * import returned null; emptied by reset.
     */
    private ArrayList<IFCPRODUCT> productsWithoutGeometry = new ArrayList<IFCPRODUCT>(3);

    private static final Logger LOG = LoggerFactory.getLogger(Ifc4GeomUtils.class);

    public Ifc4GeomUtils(Ifc4Interface ifc4Interface)
    {
        ifc4 = ifc4Interface;
    }

    /**
     * Clears the per-import collections; representationsMapped is not touched here because
     * importIfcProductsToBeMapped zeroes it at the start of each batch.
     */
    public void reset()
    {
        representationsMap.clear();
        productsWithoutGeometry.clear();
    }

    /**
     * Returns the field itself, so the caller sees later additions, and a later reset empties the
     * list the caller holds.
     */
    ArrayList<IFCPRODUCT> getProductsWithoutGeometry()
    {
        return productsWithoutGeometry;
    }

    /**
     * getSurfaceModelRep treats a null result as "no material on the item" and, for shell-based
     * models, then tries the first shell instead.
     */
    private MaterialInfo convertToMaterialInfo(
        IFCREPRESENTATIONITEM item)
    {
        return ifc4.convertToMaterialInfo(item);
    }

    /**
     * A missing label yields null instead of throwing. The convert(IFCLABEL) overload below reads
     * getStringValue rather than getValue.
     */
    private final String convertLabelToString(IFCLABEL label)
    {
        return (label != null ? label.getValue() : null);
    }

    /**
     * Merges every listed item into a single BrepInfo and returns one BoundaryRepresentation, or
     * null if no item added anything. oldGeom is reused only when its class is exactly
     * BoundaryRepresentation; a subclass instance causes a new object to be built. The caller's
     * item list is read but not modified here.
     */
    BoundaryRepresentation getSurfaceModelRep(List<IFCREPRESENTATIONITEM> items, GEntity oldGeom)
    {
        BrepInfo brepInfo = new BrepInfo();
        // Each item is converted inside its own try. A failing item is printed and skipped, its
        // points, strips and contours are taken out again, and the remaining items still reach
        // the brep.
        for (Object oitem : items) {
            // The sizes are recorded before each item so the catch block can cut the lists back to
            // this point if the item fails part-way through.
            int points = brepInfo.getPointList().size();
            int strips = brepInfo.getStripList().size();
            int contours = brepInfo.getContourList().size();
            try {
                // Material is looked up per item. It is added only after the item's geometry
                // converts without throwing, so a failed item leaves no material entry.
                MaterialInfo bodyMaterialInfo = convertToMaterialInfo((IFCREPRESENTATIONITEM)oitem);
                if (oitem instanceof IFCSHELLBASEDSURFACEMODEL)
                {
                    IFCSHELLBASEDSURFACEMODEL item = (IFCSHELLBASEDSURFACEMODEL)oitem;
                    List<IFCSHELL> sbsmBoundary = item.getSbsmBoundary();
                    if (bodyMaterialInfo == null)
                    {
                        bodyMaterialInfo = convertToMaterialInfo(sbsmBoundary);
                    }
                    // Calls the overload that takes a BrepInfo, which walks every shell in the
                    // model's boundary list in order.
                    getSurfaceModelRep(brepInfo, item);

                } else if (oitem instanceof IFCFACETEDBREP)
                {
                    IFCFACETEDBREP item = (IFCFACETEDBREP)oitem;
                    IFCCLOSEDSHELL ifcoutershell = item.getOuter();
                    // Only the outer closed shell is read. An empty face list adds nothing, and
                    // the item's material is still appended.
                    List<IFCFACE> ifcfaceset = ifcoutershell.getCfsFaces();
                    if (!ifcfaceset.isEmpty()) {
                        addFacesToBrep(brepInfo, ifcfaceset);
                    }

                } else if(oitem instanceof IFCFACEBASEDSURFACEMODEL)
                {
                    IFCFACEBASEDSURFACEMODEL item = (IFCFACEBASEDSURFACEMODEL)oitem;
                    // A closed shell inside a face-based model makes addConnectedFaceSetToBrep
                    // throw, and the catch then discards everything this item had added.
                    for (IFCCONNECTEDFACESET facesSet : item.getFbsmFaces()) {
                        addConnectedFaceSetToBrep(brepInfo, facesSet);
                    }

                } else if (oitem instanceof IFCSHELL)
                {
                    addShellToBrep(brepInfo, (IFCSHELL)oitem);

                } else if (oitem instanceof IFCTRIANGULATEDFACESET)
                {
                    // Each index triple becomes one face with a single three-point contour.
                    addTriangulatedFaceSetToBrep(brepInfo, (IFCTRIANGULATEDFACESET)oitem);
                }
                // add material
                 brepInfo.addMaterialInfo(bodyMaterialInfo);
            } catch (Exception e)
            {
                e.printStackTrace();
                // subList(...).clear() removes the tail in place. Example: the point list held 12
                // entries and the failing item had appended 5, so entries 12 to 16 are removed and
                // the list is back to 12. The strip and contour lists are cut back the same way.
                brepInfo.getPointList().subList(points, brepInfo.getPointList().size()).clear();
                brepInfo.getStripList().subList(strips, brepInfo.getStripList().size()).clear();
                brepInfo.getContourList().subList(contours, brepInfo.getContourList().size()).clear();
            }
        }

        BoundaryRepresentation brep = null;
        // Items of unhandled types, items that all failed, or an empty item list all end here,
        // giving null and an error log.
        if (brepInfo.isEmpty())
        {
            LOG.error("Invalid Boundary Representation. Point list is empty");
        }
        else
        {
            // The exact-class comparison means a reused object is never a subclass of
            // BoundaryRepresentation.
            if ((oldGeom != null) && (BoundaryRepresentation.class == oldGeom.getClass()))
            {
                brep = (BoundaryRepresentation)oldGeom;
            } else
            {
                brep = new BoundaryRepresentation(null);
            }
            // cleanup duplicated faces
            if (ifc4.isArchiCAD())
            {
                // Duplicate faces are removed only when the interface's exporter check returns
                // true; files from other sources keep repeated faces.
                brepInfo.cleanDuplicateFacesBrep();
            }
            // shift Brep to world origin if too far
            Point lower = brepInfo.getMinPoint();
            // A squared distance above 1E12 means the minimum corner lies more than 1E6 units from
            // the origin. Example: a minimum point of (2e6, 0, 0) gives 4e12, so every point loses
            // 2e6 in x. The brep's transformation then becomes translation(2e6, 0, 0) × current.
            if (lower.distanceSquared(new Point()) > 1E12)
            {
                for (Point p : brepInfo.getPointList())
                {
                    p.sub(lower);
                }
                TransformationMatrix current = brep.getTransformation();
                TransformationMatrix translation = new TransformationMatrix();
                translation.setTranslation(new Vector3d(lower));
                translation.mul(current);
                brep.setTransformation(translation);
            }
            // Runs after the cleanup and the shift, so the brep receives the shifted point list.
            brep.set(brepInfo);
        }
        return brep;
    }

    /**
     * Shared boxed counts, appended once per triangle so the entries reuse the same instances.
     */
    private static final Integer ONE = new Integer(1);
    private static final Integer THREE = new Integer(3);

    /**
     * Coordinates are copied per index, not shared. A vertex used by several triangles is
     * therefore appended once for each triangle that uses it.
     */
    private void addTriangulatedFaceSetToBrep(BrepInfo brepInfo, IFCTRIANGULATEDFACESET oItem)
    {
        IFCCARTESIANPOINTLIST3D ifcPointList3D = oItem.getCoordinates();
        List<List<IFCLENGTHMEASURE>> coordList = ifcPointList3D.getCoordList();
        for (List<IFCPOSITIVEINTEGER> coordIdx : oItem.getCoordIndex())
        {
            int size = addTriangleToBrep(coordList, coordIdx, brepInfo.getPointList());
            // A strip and contour entry is recorded only when exactly three points were appended
            // for this index list.
            if (size == 3)
            {
                // face
                brepInfo.getStripList().add(THREE);
                // closed contour
                brepInfo.getContourList().add(ONE);
            }
        }
    }

    /**
     * Returns how many points were appended. Indices are 1-based, and a coordinate entry that does
     * not have exactly three values is skipped and not counted. Example: indices (4, 5, 6) read
     * coordList elements 3, 4 and 5; if all three are triples, 3 points are appended and 3 is
     * returned.
     */
    private int addTriangleToBrep(List<List<IFCLENGTHMEASURE>> coordList, List<IFCPOSITIVEINTEGER> coordIdx, ArrayList<Point> points)
    {
        int count = 0;
        // The unchecked cast through the raw List lets each positive integer be read through
        // INTEGER.getValue.
        for (INTEGER idx : (List<INTEGER>)(List)coordIdx)
        {
            // An index of 0, or one past the end of the list, throws IndexOutOfBoundsException.
            // getSurfaceModelRep's catch then discards the whole item.
            List<IFCLENGTHMEASURE> list = coordList.get(idx.getValue()-1); // the indexing starts from 1
            if (list.size() == 3)
            {
                Point p = new Point(ifc4.convertLengthMeasure(list.get(0)), ifc4.convertLengthMeasure(list.get(1)), ifc4.convertLengthMeasure(list.get(2)));
                points.add(p);
                count++;
            }
        }
        return count;
    }

    /**
     * Imports every product and then empties the caller's list, so the list cannot be reused
     * afterwards. Products that yield no geometry are collected in productsWithoutGeometry.
     */
    void importIfcProductsToBeMapped(ArrayList<IFCPRODUCT> productsToBeMapped)
    {
        representationsMapped = 0;
        for (Object iproduct : productsToBeMapped)
        {
            importIfcProductGeometry((IFCPRODUCT)iproduct);
        }

        if (representationsMapped != 0)
        {
            LOG.debug("Ifc mapped items: {}", representationsMapped);

        }
        productsToBeMapped.clear();
    }

    /**
     * Looks up the imported entity by the product's GlobalId. If no entity exists, it returns null
     * without recording the product. If the entity exists but has no geometry, it records the
     * product. Layers are attached only to non-null geometry.
     */
    GEntity importIfcProductGeometry(IFCPRODUCT product)
    {
        String id = product.getGlobalId().getStringValue();
        SEntity sEntity = ifc4.getModel().getImportedObjects().get(id);
        if (sEntity != null)
        {
            GEntity gEntity = importIfcGeometry(id, sEntity);
            if (gEntity == null)
            {
                productsWithoutGeometry.add(product);
            }
            else
            {
                importDrawingLayer(product, gEntity);
            }
            return gEntity;
        }
        return null;
    }

    /**
     * The layer name comes first from the presentation layer assignment and, failing that, from
     * the draughting property set. An existing Layer with that exact name is reused; otherwise a
     * new one is created, and the geometry joins it through a Groups relation.
     */
    void importDrawingLayer(IFCPRODUCT product, GEntity geometry)
    {
        String layerName = findLayerFromLayerAssignment(product);
        if (layerName == null)
        {
            layerName = findLayerNameFromPset(product);
        }

        if (layerName != null)
        {
            Layer layer = null;
            Enumeration<Layer> enu = ifc4.getModel().getEntities(Layer.class);
            while (enu.hasMoreElements())
            {
                Layer current = enu.nextElement();
                // The match is case-sensitive, and the scan stops at the first match, so among
                // layers with duplicate names the earliest one enumerated is used.
                if (layerName.equals(current.name.getStringValue()))
                {
                    layer = current;
                    break;
                }
            }
            if (layer == null)
            {
                // Layer not found, create new
                layer = ifc4.getModel().create(Layer.class);
                // The name is set immediately, so a later product with the same layer name finds
                // this Layer in the scan above instead of creating another.
                layer.name.setValue(layerName, true);
            }
            if (geometry != null)
            {
                // With null geometry, a missing layer is still created, but nothing is related to
                // it.
                layer.relate(Groups.class, geometry, true);
            }
        }
    }

    /**
     * Check for bRep shell model.
     * @param brepInfo
     * @param ifcShellBasedSurface
     * @throws Exception
     */
    void getSurfaceModelRep(BrepInfo brepInfo, IFCSHELLBASEDSURFACEMODEL ifcShellBasedSurface)
        throws Exception
    {
        // A null model adds nothing. Shells are added in list order, and any exception propagates
        // to the caller.
        if (ifcShellBasedSurface != null)
        {
            List<IFCSHELL> shells = ifcShellBasedSurface.getSbsmBoundary();
            for (IFCSHELL shell : shells)
            {
                addShellToBrep(brepInfo, shell);
            }
        }
    }

    /**
     * Only open and closed shells add faces; any other shell type adds nothing. Unlike
     * addConnectedFaceSetToBrep, closed shells are accepted here.
     */
    void addShellToBrep(BrepInfo brepInfo, IFCSHELL shell)
        throws Exception
    {
        if (shell instanceof IFCOPENSHELL)
        {
            IFCOPENSHELL openshell = (IFCOPENSHELL)shell;
            List<IFCFACE> ifcfaceset = openshell.getCfsFaces();
            if (!ifcfaceset.isEmpty()) {
                addFacesToBrep(brepInfo, ifcfaceset);
            }
        }

        if (shell instanceof IFCCLOSEDSHELL)
        {
            IFCCLOSEDSHELL closedShell = (IFCCLOSEDSHELL)shell;
            List<IFCFACE> ifcfaceset = closedShell.getCfsFaces();
            if (!ifcfaceset.isEmpty()) {
                addFacesToBrep(brepInfo, ifcfaceset);
            }
        }
    }

    /**
     * Open shells and plain connected face sets add their faces. A closed shell throws, and
     * getSurfaceModelRep's catch turns that into a discarded item.
     */
    void addConnectedFaceSetToBrep(BrepInfo brepInfo, IFCCONNECTEDFACESET shell)
        throws Exception
    {
        if (shell instanceof IFCOPENSHELL)
        {
            IFCOPENSHELL openshell = (IFCOPENSHELL)shell;
            List<IFCFACE> ifcfaceset = openshell.getCfsFaces();
            addFacesToBrep(brepInfo, ifcfaceset);

        } else if (shell instanceof IFCCLOSEDSHELL)
        {
            throw new Exception("Message from SMC import(getSurfaceModelRep): IFCCLOSEDSHELL profile not supported yet");

        } else
        {
            List<IFCFACE> ifcfaceset = shell.getCfsFaces();
            addFacesToBrep(brepInfo, ifcfaceset);
        }
    }

    /**
     * For each face, moves the first outer bound to index 0, appends each bound's points, adds one
     * strip entry per bound with more than two points, and adds one contour entry holding the
     * number of such bounds. Example: an outer bound of 4 points plus a hole of 3 points adds 7
     * points, strips 4 and 3, and contour count 2. A face with no usable bound adds nothing.
     */
    void addFacesToBrep(BrepInfo brepInfo, List<IFCFACE> ifcfaceset)
    {
        // A new boxed value is created only when the count changes, so consecutive faces with
        // equal counts share one Integer instance.
        Integer intSize = new Integer(3);
        Integer intCountours = new Integer(1);
        for (IFCFACE ifcface : ifcfaceset)
        {
            List<IFCFACEBOUND> facebounds = ifcface.getBounds();
            int numContours = 0;
            // The scan starts at 1. If the outer bound is already first, or no bound is an outer
            // bound, the order stays as it is; only the first outer bound found after index 0 is
            // swapped in.
            for(int i=1; i < facebounds.size(); i++)
            {
                IFCFACEBOUND ifcfacebound = facebounds.get(i);
                if(ifcfacebound instanceof IFCFACEOUTERBOUND)
                {
                    // reorder the outer bound to the first fb
                    IFCFACEBOUND first = facebounds.get(0);
                    facebounds.set(0, ifcfacebound);
                    facebounds.set(i, first);
                    break;
                }
            }

            for (IFCFACEBOUND ifcfacebound : facebounds)
            {
                int size = addFaceToBrep(brepInfo.getPointList(), ifcfacebound);
                // Bounds yielding fewer than three points, including unsupported loop types that
                // return 0, are neither counted nor listed as strips.
                if (size > 2) {
                    if (intSize.intValue() != size) {
                        intSize = new Integer(size);
                    }
                    brepInfo.getStripList().add(intSize);
                    numContours++;
                }
            }
            if (numContours > 0)
            {
                if (intCountours.intValue() != numContours) {
                    intCountours = new Integer(numContours);
                }
                brepInfo.getContourList().add(intCountours);
            }
        }
    }

    /**
     * Appends the points of one bound and returns how many it kept. Only poly loops are read. A
     * false orientation appends the points in reverse order. Null points and points with fewer
     * than two coordinates are skipped. Polygons of five or more points are rotated by GeomUtils,
     * and results under three points are removed again.
     */
    private int addFaceToBrep(ArrayList<Point> points, IFCFACEBOUND ifcfacebound)
    {
        int size = 0;
        IFCLOOP bound = ifcfacebound.getBound();
        if (bound instanceof IFCPOLYLOOP)
        {
            IFCPOLYLOOP ifcpolyloop = (IFCPOLYLOOP)bound;
            List<IFCCARTESIANPOINT> polygon = ifcpolyloop.getPolygon();
            if (polygon.size() > 2)
            {
                size = polygon.size();
                int nAdded = 0;
                // A false orientation flips the winding by walking the polygon from its last point
                // to its first.
                boolean booleanValue = ifcfacebound.getOrientation().getBooleanValue();
                if (booleanValue)
                {
                    for (int i = 0; i < size; i++)
                    {
                        IFCCARTESIANPOINT point = polygon.get(i);
                        // Two coordinates are enough, so 2D points are accepted alongside 3D ones.
                        if (point != null && point.getCoordinates().size() >1)
                        {
                            points.add(ifc4.getCartesianPoint(point));
                            nAdded++;
                        }
                    }
                } else
                {
                    for (int i = size-1; i >= 0; i--)
                    {
                        IFCCARTESIANPOINT point = polygon.get(i);
                        if (point != null && point.getCoordinates().size() >1)
                        {
                            points.add(ifc4.getCartesianPoint(point));
                            nAdded++;
                        }
                    }
                }
                // From here on, size is the number of points actually appended, which can be
                // smaller than the polygon size.
                size = nAdded;
                if (size > 4)
                {
                    // Points can be connected for multiple faces when we
                    // are exporting only the opaque parts. Fix the path
                    // to work as well with multiple faces and polygons.
                    List<Point> subList = points.subList(points.size()-size, points.size());
                    // subList is a view of the shared point list, so the rotation rearranges
                    // exactly this bound's points inside the brep's list.
                    GeomUtils.rotatePolygonToConvexPoint(subList);

                } else if (size < 3)
                {
                    // Removes every point this bound appended, leaving the list as it was.
                    // Example: a 3-point polygon with two null points appends 1 point, removes it,
                    // and returns 1, which the caller ignores because it is not above 2.
                    for (int i = 0; i < size; i++)
                    {
                        points.remove(points.size()-1);
                    }
                }
            }
        } else if (bound instanceof IFCVERTEXLOOP)
        {
            // unsupported
        } else if (bound instanceof IFCEDGELOOP)
        {
            // unsupported
        }
        // Returns 0 for vertex or edge loops and for polygons of at most two points.
        return size;
    }

    /**
     * Uses only the first shell's material. A null or empty list gives null. The cast makes the
     * call resolve to the single-item overload rather than back to this one.
     */
    MaterialInfo convertToMaterialInfo(List<IFCSHELL> sbsmBoundary)
    {
        MaterialInfo mi = null;
        if (sbsmBoundary != null && !sbsmBoundary.isEmpty())
        {
            mi = convertToMaterialInfo((IFCTOPOLOGICALREPRESENTATIONITEM)sbsmBoundary.get(0));
        }
        return mi;
    }

    /**
     * Doors and windows take the parametric path with its shape fallbacks; all other entities are
     * delegated to the interface.
     */
    public GEntity importIfcGeometry(String id, SEntity sEntity)
    {
        GEntity geometry = null;
        if (sEntity instanceof SDoor || sEntity instanceof SWindow)
        {
            geometry = importIfcParametricShape(id, sEntity);
        } else
        {
            geometry = ifc4.importIfcGeometry(id, sEntity);
        }
        return geometry;
    }

    /**
     * Only representations identified exactly as "Body" can yield a name. The first layer
     * assignment's name wins; if there is no assignment, a mapped representation is followed.
     * Other identifiers, including a missing one, give null.
     */
    String getLayerFromShapeRepresentation(IFCSHAPEREPRESENTATION shaperep)
    {
        String layer = null;

        String identifier = convertLabelToString(shaperep.getRepresentationIdentifier());
        if ("Body".equals(identifier))
        {
            List<IFCPRESENTATIONLAYERASSIGNMENT> layers = shaperep.getLayerAssignments();
            if (!layers.isEmpty())
            {
                IFCPRESENTATIONLAYERASSIGNMENT assignment = layers.get(0);
                layer = convertLabelToString(assignment.getName());
            } else
            {
                layer = getLayerFromMappedRepresentation(shaperep);
            }
        }
        return layer;
    }

    private String getLayerFromMappedRepresentation(IFCSHAPEREPRESENTATION shaperep)
    {
        String layer = null;
        String repType = shaperep.getRepresentationType().getStringValue();
        // The type check ignores case. The first mapped item whose shape representation yields a
        // name decides. That mapped representation must itself be a Body representation to yield
        // a name.
        if ("MappedRepresentation".compareToIgnoreCase(repType) == 0)
        {
            List<IFCREPRESENTATIONITEM> items = shaperep.getItems();
            for (IFCREPRESENTATIONITEM item : items)
            {
                // Once a name is found, later items are still iterated but no longer looked up.
                if (layer == null && item instanceof IFCMAPPEDITEM)
                {
                    IFCMAPPEDITEM mappedItem = (IFCMAPPEDITEM)item;
                    IFCREPRESENTATIONMAP repMap = mappedItem.getMappingSource();
                    IFCREPRESENTATION representation = repMap.getMappedRepresentation();
                    if (representation instanceof IFCSHAPEREPRESENTATION)
                    {
                        // This call recurses back into getLayerFromShapeRepresentation, so chains
                        // of mapped representations are followed to any depth.
                        layer = getLayerFromShapeRepresentation((IFCSHAPEREPRESENTATION)representation);
                    }
                }
            }
        }
        return layer;
    }

    /**
     * A product without a representation, or without any shape representation that yields a name,
     * gives null.
     */
    String findLayerFromLayerAssignment(IFCPRODUCT product)
    {
        String layer = null;
        IFCPRODUCTREPRESENTATION representation = product.getRepresentation();
        if (representation != null)
        {
            List<IFCREPRESENTATION> representations = representation.getRepresentations();
            // The first shape representation that yields a name decides.
            for (IFCREPRESENTATION rep : representations)
            {
                if (layer == null && rep instanceof IFCSHAPEREPRESENTATION)
                {
                    IFCSHAPEREPRESENTATION shaperep = (IFCSHAPEREPRESENTATION)rep;
                    layer = getLayerFromShapeRepresentation(shaperep);
                }
            }
        }
        return layer;
    }

    /**
     * Finds the first property set named "PSet_Draughting" (case ignored) among the product's
     * definitions and returns the value of its "Layername" single-value property. If there is no
     * such set, or the set has no property list, it returns null.
     */
    String findLayerNameFromPset(IFCPRODUCT product)
    {
        IFCPROPERTYSET ifcPropertySet = null;
        List<IFCRELDEFINESBYPROPERTIES> relDefines = product.getIsDefinedBy();
        for (Object object : relDefines)
        {
            // Other relation types in the list are skipped.
            if (!(object instanceof IFCRELDEFINESBYPROPERTIES))
            {
                continue;
            }
            String name = null;
            IFCRELDEFINESBYPROPERTIES current = (IFCRELDEFINESBYPROPERTIES)object;
            IFCPROPERTYSETDEFINITIONSELECT relatingPropertyDefinition = current.getRelatingPropertyDefinition();
            if (relatingPropertyDefinition instanceof IFCPROPERTYSETDEFINITION)
            {
                name = convertLabelToString(((IFCPROPERTYSETDEFINITION)relatingPropertyDefinition).getName());
            } else if (relatingPropertyDefinition instanceof IFCPROPERTYSETDEFINITIONSET)
            {
                // Definition sets only log a warning; name stays null, so they never match below.
                LOG.warn("IFCPROPERTYSETDEFINITIONSET not yet supported");
            }

            // equalsIgnoreCase returns false for a null name, so unnamed definitions are passed
            // over.
            if ("PSet_Draughting".equalsIgnoreCase(name))
            {
                ifcPropertySet = (IFCPROPERTYSET)relatingPropertyDefinition;
                break;
            }
        }
        if (ifcPropertySet == null || ifcPropertySet.getHasProperties() == null)
        {
            return null;
        }

        String layerName = null;
        List<IFCPROPERTY> props = ifcPropertySet.getHasProperties();
        for (IFCPROPERTY property : props)
        {
            String propertyName = property.getName().getStringValue();

            if (property instanceof IFCPROPERTYSINGLEVALUE)
            {
                IFCVALUE value = ((IFCPROPERTYSINGLEVALUE)property).getNominalValue();
                // The property name comparison is case-sensitive, and the loop does not stop, so
                // with several "Layername" properties the last one wins.
                if (propertyName.equals("Layername"))
                {
                    layerName = ifc4.getStringTypeSafeValue(value);
                }
            }
        }
        return layerName;
    }

    /**
     * Null-tolerant label read using getStringValue, used for profile names.
     */
    private String convert(IFCLABEL label)
    {
        return (label != null ? label.getStringValue() : null);
    }

    /**
     * Applies the interface's unit conversion. An absent optional dimension stays null, so the
     * factories receive null rather than 0.
     */
    private Double convert(IFCPOSITIVELENGTHMEASURE length)
    {
        return (length != null ? new Double(ifc4.convertPositiveLengthMeasure(length)) : null);
    }

    /**
     * Assumes a single-value property. Any nominal value that is not a positive length measure,
     * including a missing one, yields 0.0, so the result is never null.
     */
    private Double convert(IFCPROPERTY ifcproperty)
    {
        IFCVALUE nominalValue = ((IFCPROPERTYSINGLEVALUE)ifcproperty).getNominalValue();
        if (nominalValue instanceof IFCPOSITIVELENGTHMEASURE)
        {
            return convert((IFCPOSITIVELENGTHMEASURE)nominalValue);
        } else
        {
            return new Double(0);
        }
    }

    /**
     * Used for values that can be negative, such as the trapezium's top offset, which a
     * positive-length measure could not hold.
     */
    private Double convert(REAL length)
    {
        return (length != null ? new Double(ifc4.convertLengthMeasure(length)) : null);
    }

    /**
     * Returns {x, y}, defaulting to {0.0, 0.0}. Only properties in sets named exactly
     * "Pset_ProfileMechanical" are read. If several such sets carry a value, the last one read
     * wins. Entries are never null because convert(IFCPROPERTY) falls back to 0.0.
     */
    private Double[] getCenterOfGravity(IFCPROFILEDEF def)
    {
        Double[] ret = {new Double(0), new Double(0)};
        List<IFCPROFILEPROPERTIES> properties = def.getHasProperties();
        for (IFCPROFILEPROPERTIES ifcprofileproperties : properties)
        {
            if ("Pset_ProfileMechanical".equals(ifcprofileproperties.getName().getStringValue()))
            {
                List<IFCPROPERTY> props = ifcprofileproperties.getProperties();
                for (IFCPROPERTY ifcproperty : props)
                {
                    if ("CentreOfGravityInX".equals(ifcproperty.getName().getStringValue()))
                    {
                        ret[0] = convert(ifcproperty);
                    } else if ("CentreOfGravityInY".equals(ifcproperty.getName().getStringValue()))
                    {
                        ret[1] = convert(ifcproperty);
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Returns null when the outer curve cannot be sampled. For profiles with voids, each inner
     * curve becomes a hole.
     */
    private Profile getClosedProfile( IFCARBITRARYCLOSEDPROFILEDEF ifcProfile, TransformationMatrix profileTransformation )
    {
        String name = convert(ifcProfile.getProfileName());

        Point[] outerCurve = ifc4.getPointsFromCurve(ifcProfile.getOuterCurve(), true);
        if (outerCurve == null)
        {
            return null;
        }
        Point[][] innerCurves = null;
        if( ifcProfile instanceof IFCARBITRARYPROFILEDEFWITHVOIDS )
        {
            IFCARBITRARYPROFILEDEFWITHVOIDS def = (IFCARBITRARYPROFILEDEFWITHVOIDS)ifcProfile;
            List<IFCCURVE> ifccurves = def.getInnerCurves();
            ArrayList<Point[]> holes = new ArrayList<Point[]>();
            for(IFCCURVE ifccurve : ifccurves)
            {
                Point[] poly = ifc4.getPointsFromCurve(ifccurve, true);
                // Only holes with more than 31 points are tested. When isCircular finds a centre,
                // the radius is taken from the first point and the hole is rebuilt with
                // getCirclePoints. Example: a centre of (10, 5) and a first point of (13, 5) give
                // radius 3.
                if( poly.length > 31 )
                {
                    Point3d center = new Point3d();
                    if( GeomUtils.isCircular(poly, center) )
                    {
                        double radius = center.distance(poly[0]);
                        poly = GeomUtils.getCirclePoints( center.x, center.y, radius );
                    }
                }
                holes.add( poly );
            }
            innerCurves = holes.toArray(new Point[holes.size()][]);
        }
        Profile result = ProfileFactory.createArbitraryProfile(name, profileTransformation,
            outerCurve, innerCurves);
        return result;
    }

    /**
     * Converts each sub-profile with the same transformation and drops any that give null. Exactly
     * one result is returned as it is, without the composite's name. None gives null. Two or more
     * form a composite.
     */
    private Profile getCompositeProfile( IFCCOMPOSITEPROFILEDEF ifcProfile,
        TransformationMatrix profileTransformation )
    {
        Profile result = null;
        List<IFCPROFILEDEF> profilesVector = ifcProfile.getProfiles();
        ArrayList<Profile> profiles = new ArrayList<Profile>();
        for (IFCPROFILEDEF ifcprofiledef : profilesVector)
        {
            Profile profile = getProfile(ifcprofiledef, profileTransformation);
            if (profile != null)
            {
                profiles.add(profile);
            }
        }
        String name = convert(ifcProfile.getProfileName());
        Profile[] profileArray = profiles.toArray(new Profile[profiles.size()]);
        if( profileArray.length == 1 )
        {
            result = profileArray[0];
        } else if( profileArray.length > 0 )
        {
            result = ProfileFactory.createCompositeProfile( name, profileTransformation, profileArray);
        }
        return result;
    }

    /**
     * Returns null when the curve cannot be sampled.
     */
    private Profile getOpenProfile( IFCARBITRARYOPENPROFILEDEF ifcProfile, TransformationMatrix profileTransformation )
    {
        Point[] outerCurve = ifc4.getPointsFromCurve(ifcProfile.getCurve(), true);
        if (outerCurve == null)
        {
            return null;
        }
        // Make sure the profile is closed.
        if( ! outerCurve[0].epsilonEquals(outerCurve[outerCurve.length-1], 0.001) )
        {
            Point[] closedPoints = new Point[outerCurve.length+1];
            System.arraycopy(outerCurve, 0, closedPoints, 0, outerCurve.length);
            closedPoints[closedPoints.length-1]=closedPoints[0];
            outerCurve = closedPoints;
        }
        String name = convert(ifcProfile.getProfileName());
        Profile result = ProfileFactory.createArbitraryProfile(name, profileTransformation,
            outerCurve, (Point[][])null);
        return result;
    }

    /**
     * First composes the profile's own 2D position with the incoming transformation, then builds
     * the shape that matches the profile type. Unsupported parameterised types log an error and
     * give null.
     */
    private Profile getParametrizedProfile( IFCPARAMETERIZEDPROFILEDEF ifcProfile, TransformationMatrix profileTransformation )
    {
        Profile result = null;
        IFCAXIS2PLACEMENT2D position = ifcProfile.getPosition();
        if (position != null)
        {
            // A null coordinate system leaves the incoming transformation unchanged.
            TransformationMatrix parametricTransform = ifc4.getCoordinateSystem(position);
            if (parametricTransform != null)
            {
                if (profileTransformation != null)
                {
                    // The product profileTransformation × position goes into the position's own
                    // matrix, so the caller's matrix is left as it is. Without an incoming
                    // transformation, the position matrix is used on its own.
                    parametricTransform.mul(profileTransformation, parametricTransform);
                }
                profileTransformation = parametricTransform;
            }
        }
        if( ifcProfile instanceof IFCASYMMETRICISHAPEPROFILEDEF )
        {
            // The bottom flange values fill the general width, thickness and fillet arguments, and
            // the top flange values fill the top-specific ones.
            IFCASYMMETRICISHAPEPROFILEDEF def = (IFCASYMMETRICISHAPEPROFILEDEF)ifcProfile;
            String name = convert(def.getProfileName());
            Double OverallWidth = convert(def.getBottomFlangeWidth());
            Double OverallDepth = convert(def.getOverallDepth());
            Double WebThickness = convert(def.getWebThickness());
            Double FlangeThickness = convert(def.getBottomFlangeThickness());
            Double FilletRadius = convert(def.getBottomFlangeFilletRadius());
            Double TopFlangeWidth = convert(def.getTopFlangeWidth());
            Double TopFlangeThickness = convert(def.getTopFlangeThickness());
            Double TopFlangeFilletRadius = convert(def.getTopFlangeFilletRadius());

            // IFC4 has no centre of gravity attribute here; like T profiles, it comes from the
            // mechanical profile properties.
            Double CentreOfGravityInY = getCenterOfGravity(def)[1];
            result = ProfileFactory.createAsymmetricIProfile(name, profileTransformation, OverallWidth, OverallDepth, WebThickness, FlangeThickness, FilletRadius, TopFlangeWidth, TopFlangeThickness, TopFlangeFilletRadius, CentreOfGravityInY);
        }

        if( ifcProfile instanceof IFCISHAPEPROFILEDEF )
        {
            IFCISHAPEPROFILEDEF def = (IFCISHAPEPROFILEDEF)ifcProfile;
            String name = convert(def.getProfileName());
            Double OverallWidth = convert(def.getOverallWidth());
            Double OverallDepth = convert(def.getOverallDepth());
            Double WebThickness = convert(def.getWebThickness());
            Double FlangeThickness = convert(def.getFlangeThickness());
            Double FilletRadius = convert(def.getFilletRadius());
            result = ProfileFactory.createIProfile( name,
                profileTransformation,
                OverallWidth,
                OverallDepth,
                WebThickness,
                FlangeThickness,
                FilletRadius);
        } else if( ifcProfile instanceof IFCLSHAPEPROFILEDEF )
        {
            // ProfileFactory takes depth before width here, the reverse of the order in which they
            // are read.
            IFCLSHAPEPROFILEDEF def = (IFCLSHAPEPROFILEDEF)ifcProfile;
            String name = convert(def.getProfileName());
            Double Depth = convert(def.getDepth());
            Double Width = convert(def.getWidth());
            Double Thickness = convert(def.getThickness());
            Double FilletRadius = convert(def.getFilletRadius());
            Double EdgeRadius = convert(def.getEdgeRadius());
            Double LegSlope = convert(def.getLegSlope());
            // Both centre-of-gravity components are passed, each defaulting to 0.0 when the
            // mechanical properties do not give it.
            Double[] centreOfGravity = getCenterOfGravity(def);
            Double CentreOfGravityInX = centreOfGravity[0];
            Double CentreOfGravityInY = centreOfGravity[1];
            result = ProfileFactory.createLProfile( name,
                profileTransformation,
                Depth,
                Width,
                Thickness,
                FilletRadius,
                EdgeRadius,
                LegSlope,
                CentreOfGravityInX,
                CentreOfGravityInY);

        } else if( ifcProfile instanceof IFCUSHAPEPROFILEDEF )
        {
            // Only the X centre of gravity is passed for U profiles.
            IFCUSHAPEPROFILEDEF def = (IFCUSHAPEPROFILEDEF)ifcProfile;
            String name = convert(def.getProfileName());
            Double FlangeWidth = convert(def.getFlangeWidth());
            Double Depth = convert(def.getDepth());
            Double FlangeThickness = convert(def.getFlangeThickness());
            Double WebThickness = convert(def.getWebThickness());
            Double FilletRadius = convert(def.getFilletRadius());
            Double EdgeRadius = convert(def.getEdgeRadius());
            Double FlangeSlope = convert(def.getFlangeSlope());
            Double CentreOfGravityInX = getCenterOfGravity(def)[0];
            result = ProfileFactory.createUProfile( name,
                profileTransformation,
                Depth,
                FlangeWidth,
                WebThickness,
                FlangeThickness,
                FilletRadius,
                EdgeRadius,
                FlangeSlope,
                CentreOfGravityInX);

        } else if( ifcProfile instanceof IFCCSHAPEPROFILEDEF )
        {
            // Girth and the internal fillet radius are optional and reach the factory as null when
            // absent.
            IFCCSHAPEPROFILEDEF def = (IFCCSHAPEPROFILEDEF)ifcProfile;
            String name = convert(def.getProfileName());
            Double Width = convert(def.getWidth());
            Double Depth = convert(def.getDepth());
            Double WallThickness = convert(def.getWallThickness());
            Double Girth = convert(def.getGirth());
            Double CentreOfGravityInX = getCenterOfGravity(def)[0];

            Double InternalFilletRadius = convert(def.getInternalFilletRadius());


            result = ProfileFactory.createCProfile( name,
                profileTransformation,
                Depth,
                Width,
                WallThickness,
                Girth,
                InternalFilletRadius,
                CentreOfGravityInX);

        } else if( ifcProfile instanceof IFCZSHAPEPROFILEDEF )
        {
            // No centre of gravity is read for Z profiles.
            IFCZSHAPEPROFILEDEF def = (IFCZSHAPEPROFILEDEF)ifcProfile;
            String name = convert(def.getProfileName());
            Double FlangeWidth = convert(def.getFlangeWidth());
            Double Depth = convert(def.getDepth());
            Double FlangeThickness = convert(def.getFlangeThickness());
            Double WebThickness = convert(def.getWebThickness());
            Double FilletRadius = convert(def.getFilletRadius());
            Double EdgeRadius = convert(def.getEdgeRadius());

            result = ProfileFactory.createZProfile( name,
                profileTransformation,
                Depth,
                FlangeWidth,
                WebThickness,
                FlangeThickness,
                FilletRadius,
                EdgeRadius);

        } else if( ifcProfile instanceof IFCTSHAPEPROFILEDEF )
        {
            // Only the Y centre of gravity is passed, from the mechanical property set.
            IFCTSHAPEPROFILEDEF def = (IFCTSHAPEPROFILEDEF)ifcProfile;
            String name = convert(def.getProfileName());
            Double FlangeWidth = convert(def.getFlangeWidth());
            Double Depth = convert(def.getDepth());
            Double FlangeThickness = convert(def.getFlangeThickness());
            Double WebThickness = convert(def.getWebThickness());
            Double FilletRadius = convert(def.getFilletRadius());
            Double FlangeEdgeRadius = convert(def.getFlangeEdgeRadius());
            Double WebEdgeRadius = convert(def.getWebEdgeRadius());
            Double WebSlope = convert(def.getWebSlope());

            Double CentreOfGravityInY = getCenterOfGravity(def)[1];

            result = ProfileFactory.createTProfile( name,
                profileTransformation,
                Depth,
                FlangeWidth,
                WebThickness,
                FlangeThickness,
                FilletRadius,
                FlangeEdgeRadius,
                WebEdgeRadius,
                WebSlope,
                CentreOfGravityInY);
        } else if( ifcProfile instanceof IFCCIRCLEHOLLOWPROFILEDEF )
        {
            IFCCIRCLEHOLLOWPROFILEDEF def = (IFCCIRCLEHOLLOWPROFILEDEF)ifcProfile;
            String name = convert(def.getProfileName());
            Double Radius = convert(def.getRadius());
            Double WallThickness = convert(def.getWallThickness());
            result = ProfileFactory.createCircleHollowProfile( name,
                profileTransformation,
                Radius,
                WallThickness );

        } else if( ifcProfile instanceof IFCRECTANGLEHOLLOWPROFILEDEF )
        {
            IFCRECTANGLEHOLLOWPROFILEDEF def = (IFCRECTANGLEHOLLOWPROFILEDEF)ifcProfile;
            String name = convert(def.getProfileName());
            Double XDim = convert(def.getXDim());
            Double YDim = convert(def.getYDim());
            Double WallThickness = convert(def.getWallThickness());
            Double InnerFilletRadius = convert(def.getInnerFilletRadius());
            Double OuterFilletRadius = convert(def.getOuterFilletRadius());
            result = ProfileFactory.createRectangleHollowProfile(name,
                profileTransformation,
                XDim,
                YDim,
                WallThickness,
                InnerFilletRadius,
                OuterFilletRadius);

        } else if( ifcProfile instanceof IFCCIRCLEPROFILEDEF )
        {
            IFCCIRCLEPROFILEDEF def = (IFCCIRCLEPROFILEDEF)ifcProfile;
            String name = convert(def.getProfileName());
            Double Radius = convert(def.getRadius());
            result = ProfileFactory.createCircleProfile(name,
                profileTransformation,
                Radius);
        } else if( ifcProfile instanceof IFCELLIPSEPROFILEDEF )
        {
            IFCELLIPSEPROFILEDEF def = (IFCELLIPSEPROFILEDEF)ifcProfile;
            String name = convert(def.getProfileName());
            Double SemiAxis1 = convert(def.getSemiAxis1());
            Double SemiAxis2 = convert(def.getSemiAxis2());
            result = ProfileFactory.createEllipseProfile(name,
                profileTransformation,
                SemiAxis1,
                SemiAxis2);
        } else if( ifcProfile instanceof IFCROUNDEDRECTANGLEPROFILEDEF )
        {
            IFCROUNDEDRECTANGLEPROFILEDEF def = (IFCROUNDEDRECTANGLEPROFILEDEF)ifcProfile;
            String name = convert(def.getProfileName());
            Double XDim = convert(def.getXDim());
            Double YDim = convert(def.getYDim());
            Double RoundingRadius = convert(def.getRoundingRadius());
            result = ProfileFactory.createRoundedRectangleProfile(name,
                profileTransformation,
                XDim,
                YDim,
                RoundingRadius);
        } else if( ifcProfile instanceof IFCRECTANGLEPROFILEDEF )
        {
            IFCRECTANGLEPROFILEDEF def = (IFCRECTANGLEPROFILEDEF)ifcProfile;
            String name = convert(def.getProfileName());
            Double XDim = convert(def.getXDim());
            Double YDim = convert(def.getYDim());
            result = ProfileFactory.createRectangleProfile(name,
                profileTransformation,
                XDim,
                YDim);
        } else if( ifcProfile instanceof IFCTRAPEZIUMPROFILEDEF )
        {
            IFCTRAPEZIUMPROFILEDEF def = (IFCTRAPEZIUMPROFILEDEF)ifcProfile;
            String name = convert(def.getProfileName());
            Double BottomXDim = convert(def.getBottomXDim());
            Double TopXDim = convert(def.getTopXDim());
            Double YDim = convert(def.getYDim());
            // The cast selects the REAL overload, so the offset goes through length conversion
            // instead of positive-length conversion and may be negative.
            Double TopXOffset = convert((REAL)def.getTopXOffset());
            result = ProfileFactory.createTrapeziumProfile( name,
                profileTransformation,
                BottomXDim,
                TopXDim,
                YDim,
                TopXOffset);

        } else
        {
            // Parameterised profiles of any other type leave result null.
            LOG.error(ifcProfile.getClass().getSimpleName() + " not supported");
        }
        return result;
    }

    /**
     * Parameterised profiles are checked before the arbitrary and composite ones. A derived
     * profile is replaced by its parent, and its operator is not applied here (setProfile does
     * that). The identity check stops a profile that names itself as parent from recursing. Other
     * types give null.
     */
    Profile getProfile(IFCPROFILEDEF ifcProfile, TransformationMatrix profileTransformation)
    {
        Profile profile = null;
        if (ifcProfile instanceof IFCPARAMETERIZEDPROFILEDEF)
        {
            profile = getParametrizedProfile( (IFCPARAMETERIZEDPROFILEDEF)ifcProfile, profileTransformation);
        } else if( ifcProfile instanceof IFCARBITRARYOPENPROFILEDEF )
        {
            profile = getOpenProfile( (IFCARBITRARYOPENPROFILEDEF)ifcProfile, profileTransformation);
        } else if( ifcProfile instanceof IFCARBITRARYCLOSEDPROFILEDEF )
        {
            profile = getClosedProfile( (IFCARBITRARYCLOSEDPROFILEDEF)ifcProfile, profileTransformation);
        } else if( ifcProfile instanceof IFCCOMPOSITEPROFILEDEF )
        {
            profile = getCompositeProfile( (IFCCOMPOSITEPROFILEDEF)ifcProfile, profileTransformation);
        } else if( ifcProfile instanceof IFCDERIVEDPROFILEDEF )
        {
            IFCDERIVEDPROFILEDEF ifcDerivedProfile = (IFCDERIVEDPROFILEDEF)ifcProfile;
            ifcProfile = ifcDerivedProfile.getParentProfile();
            if( ifcProfile != ifcDerivedProfile )
            {
                profile = getProfile(ifcProfile, profileTransformation);
            }
        }
        return profile;
    }

    /**
     * Unwraps one level of derived profile and composes its operator with the given transformation
     * before converting. A null profile leaves the extrusion's current profile untouched.
     */
    void setProfile( Extrusion extrusion, TransformationMatrix profileTransformation, IFCPROFILEDEF ifcProfile )
    {
        TransformationMatrix transform = null;
        if( ifcProfile instanceof IFCDERIVEDPROFILEDEF )
        {
            IFCDERIVEDPROFILEDEF def = (IFCDERIVEDPROFILEDEF)ifcProfile;
            ifcProfile = def.getParentProfile();
            IFCCARTESIANTRANSFORMATIONOPERATOR2D operator = def.getOperator();
            transform = ifc4.getCartesianTransformationOperator(operator);
        }

        if( profileTransformation != null )
        {
            // With both present the result is profileTransformation × operator, written into the
            // operator's matrix. With no operator, the caller's matrix itself is passed on.
            if( transform == null )
                transform = profileTransformation;
            else
                transform.mul( profileTransformation, transform );
        }
        Profile profile = getProfile(ifcProfile, transform);
        if (profile != null)
        {
            extrusion.profile.setValue(profile);
        }
    }

    /**
     * For a door or window, tries a boundary representation, then the parametric shape, then an
     * extrusion, then a bounding box, and keeps the first non-null result. Other entities get
     * their current geometry back unchanged.
     */
    GEntity importIfcParametricShape(String id, SEntity sEntity)
    {
        // find the geometry
        GEntity gEntity = sEntity != null ? sEntity.getGeometry() : null;
        boolean isDoor = sEntity instanceof SDoor;
        boolean isWindow = sEntity instanceof SWindow;
        if (isDoor || isWindow)
        {
            // add geometry
            ArrayList<String> relatedIds = new ArrayList<String>();
            gEntity = ifc4.getProductShape(id, sEntity, BoundaryRepresentation.class);
            if (gEntity == null)
            {
                // Check for parametric shape rep.
                gEntity = ifc4.getProductParametricShape(id, relatedIds);
                if (gEntity == null)
                {
                    gEntity = ifc4.getProductShape(id, sEntity, Extrusion.class);
                    if (gEntity == null)
                    {
                        gEntity = ifc4.getProductShape(id, sEntity, BoundingBox.class);
                    }
                }
            }

            if (gEntity != null)
            {
                // The returned object replaces gEntity, and that is what is returned and shared
                // below.
                gEntity = ifc4.addGeometry(gEntity, sEntity);
                // check if the geometry is shared with other windows or doors
                if (! relatedIds.isEmpty())
                {
                    for (String relId : relatedIds)
                    {
                        SEntity relEntity = null;
                        if (isWindow)
                        {
                            relEntity = ifc4.getModel().getEntityWithGuid(relId, SWindow.class);
                        } else if (isDoor)
                        {
                            relEntity = ifc4.getModel().getEntityWithGuid(relId, SDoor.class);
                        }
                        // Only same-type entities that still have no geometry get a MappedGeometry
                        // pointing at this one; entities that already have geometry are left
                        // alone.
                        if ( relEntity != null  && relEntity.getGeometry() == null )
                        {
                            MappedGeometry mappedGeometry = new MappedGeometry(relEntity, gEntity);
                            ifc4.addGeometry(mappedGeometry, relEntity);
                        }
                    }
                }
            }
        }
        return gEntity;
    }

    /**
     * Only connection surface geometry is read. A curve-bounded plane supplies outer and inner
     * curves plus the plane's placement. A linear extrusion of an open profile is unfolded into
     * one outline. Rectangular trimmed surfaces and anything else leave the boundary unchanged.
     */
    void importSpaceBoundaryProfile(SSpace space, SSpaceBoundary spaceBoundary, IFCRELSPACEBOUNDARY relation)
    {
        // Import space boundaries. Relation is created between space boundary and building element
        // space boundary geometry is either explicitly provided or is derived from the position and profile of the building element.
        IFCCONNECTIONGEOMETRY geometry = relation.getConnectionGeometry();
        if (geometry instanceof IFCCONNECTIONSURFACEGEOMETRY)
        {
            IFCCONNECTIONSURFACEGEOMETRY surfaceGeometry = (IFCCONNECTIONSURFACEGEOMETRY) geometry;
            IFCSURFACEORFACESURFACE surface = surfaceGeometry.getSurfaceOnRelatingElement();
            if (surface instanceof IFCSURFACE)
            {
                // Stays 0 except on the linear-extrusion path, so spaceBoundary.area is only set
                // there.
                double area = 0;
                TransformationMatrix transform = null;
                Point[] outerCurve = null;
                List<IFCCURVE> ifcInnerCurves = null;
                if (surface instanceof IFCCURVEBOUNDEDPLANE)
                {
                    IFCCURVEBOUNDEDPLANE boundedPlane = (IFCCURVEBOUNDEDPLANE)surface;
                    IFCCURVE ifcCurve = boundedPlane.getOuterBoundary();
                    outerCurve = ifc4.getPointsFromCurve(ifcCurve, true);

                    ifcInnerCurves = boundedPlane.getInnerBoundaries();

                    IFCPLANE plane = boundedPlane.getBasisSurface();
                    if (plane != null)
                    {
                        transform = ifc4.getCoordinateSystem(plane.getPosition());
                    }
                } else if (surface instanceof IFCRECTANGULARTRIMMEDSURFACE)
                {
                    // Skip, not supported.
                } else if (surface instanceof IFCSURFACEOFLINEAREXTRUSION)
                {
                    IFCSURFACEOFLINEAREXTRUSION linearExtrusion = (IFCSURFACEOFLINEAREXTRUSION)surface;
                    transform = ifc4.getCoordinateSystem(linearExtrusion.getPosition());
                    double depth = ifc4.convertLengthMeasure(linearExtrusion.getDepth());
                    IFCPROFILEDEF sweptCurve = linearExtrusion.getSweptCurve();
                    // Converted with no transformation, so the curve is in the swept curve's own
                    // plane, and the position goes into transform instead.
                    Profile profile = getProfile(sweptCurve, null);
                    Point[] curve = profile.getOuterCurve();
                    if (sweptCurve instanceof IFCARBITRARYOPENPROFILEDEF && curve.length >= 3)
                    {
                        // Sums the distances between consecutive points up to curve.length-2.
                        // Example: points p0 to p3 give |p0p1| + |p1p2|. With two segments of 1000
                        // and a depth of 3000, 6,000,000 is passed to the square-millimetre
                        // conversion.
                        for (int i = 0; i < curve.length - 2; ++i)
                            area += curve[i].distance(curve[i + 1]);
                        area = AreaUnitType.SQUARE_MILLIMETER.getInternalValue(area * depth);

                        // Linear extrusion is two surfaces: front at z=0 and back at z=depth (relative to position of the surface).
                        outerCurve = new Point[2 * curve.length - 2];
                        for (int i = 0; i < curve.length -1; ++i)
                        {
                            int j = outerCurve.length - 1 - i;
                            outerCurve[i] = new Point(curve[i]);
                            outerCurve[j] = new Point(curve[i]);
                            outerCurve[j].z = outerCurve[j].z + depth;
                        }
                    }
                }

                // At least three points are needed to form the boundary profile; otherwise the
                // space boundary is left unchanged.
                if (outerCurve != null && outerCurve.length > 2)
                {
                    CoordinateSystem cs = spaceBoundary.getCoordinateSystem();
                    if (cs == null)
                    {
                        // A new coordinate system is made relative to the space's own, registered
                        // in the model and stored on the boundary. An existing one is instead
                        // re-pointed at the space's system.
                        cs = new CoordinateSystem(space, space.getCoordinateSystem());
                        ifc4.getModel().add(cs);
                        spaceBoundary.setCoordinateSystem(cs);
                    } else
                    {
                        cs.origin.setValue(space.getCoordinateSystem());
                    }
                    if (transform != null)
                    {
                        // Without a surface placement, the coordinate system keeps whatever
                        // transformation it already had.
                        cs.setTransformation(transform);
                    }
                    if (area > 0.0)
                    {
                        spaceBoundary.area.setValue(area, true);
                    }
                    // Ensure point ordering is right
                    if (!GeomUtils2D.isCounterClockWise(outerCurve))
                    {
                        GeomUtils.reverse(outerCurve);
                    }
                    Point[][] innerCurves = null;
                    if (ifcInnerCurves != null)
                    {
                        ArrayList<Point[]> curveList = new ArrayList<Point[]>(ifcInnerCurves.size());
                        for (IFCCURVE ifcCurve : ifcInnerCurves)
                        {
                            Point[] curve = ifc4.getPointsFromCurve(ifcCurve, true);
                            if (curve != null)
                            {
                                // Ensure point ordering is right
                                if (GeomUtils2D.isCounterClockWise(curve))
                                {
                                    GeomUtils.reverse(curve);
                                }
                                curveList.add(curve);
                            }
                        }
                        if (!curveList.isEmpty())
                        {
                            innerCurves = curveList.toArray(new Point[curveList.size()][]);
                        }
                    }
                    // The profile carries no transformation of its own; its placement comes from
                    // the coordinate system set above.
                    Profile profile = ProfileFactory.createArbitraryProfile("", null, outerCurve, innerCurves);
                    spaceBoundary.profile.setValue(profile);
                }
            } // end if (surface instanceof IFCSURFACE)
        } // end if geometry is IfcConnectionSurfaceGeometry
    }

    /**
     * @param hs
     * @param halfspace
     * @return
     */
    Halfspace getHalfSpace(Halfspace hs, IFCHALFSPACESOLID halfspace)
    {
        IFCSURFACE surface = halfspace.getBaseSurface();
        TransformationMatrix transform = new TransformationMatrix();
        Point3d spacePt = new Point3d();
        boolean isRouteRelative = true;
        Point[] boundingCurve = null;
        Vector3d surfaceNormal = new Vector3d(0,0,1); // default normal
        if (surface instanceof IFCELEMENTARYSURFACE)
        {
            IFCELEMENTARYSURFACE es = (IFCELEMENTARYSURFACE)surface;
            IFCAXIS2PLACEMENT3D placement = es.getPosition();
            spacePt = ifc4.getCartesianPoint(placement.getLocation());
            transform = ifc4.getCoordinateSystem(placement);
            // The default normal (0,0,1) is carried into the surface placement's frame.
            transform.transform(surfaceNormal);

            if (halfspace instanceof IFCPOLYGONALBOUNDEDHALFSPACE)
            {
                IFCPOLYGONALBOUNDEDHALFSPACE polyBoundHalfSpace = (IFCPOLYGONALBOUNDEDHALFSPACE)halfspace;
                IFCAXIS2PLACEMENT3D position = polyBoundHalfSpace.getPosition();
                TransformationMatrix hsTransform = ifc4.getCoordinateSystem( position );


                // Both senses of the boundary's extrusion axis are prepared so each vertex can be
                // projected onto the plane from either side.
                Vector3d up = new Vector3d(0,0,1);
                Vector3d down = new Vector3d(0,0,-1);
                hsTransform.transform(up);
                hsTransform.transform(down);

                transform.mul(hsTransform);
                IFCBOUNDEDCURVE boundary = polyBoundHalfSpace.getPolygonalBoundary();
                boundingCurve = ifc4.getPointsFromCurve(boundary, false);
                // Enlarge the boundary polygon a bit
                boundingCurve = LayoutPlugin.enlargePolygon( boundingCurve, 1.0 );
                for(int i=0; i<boundingCurve.length; i++)
                {
                    hsTransform.transform(boundingCurve[i]);
                    // Each vertex is placed by the half-space position and then projected onto the
                    // base plane along up. If that gives null, down is tried. If both give null,
                    // the vertex keeps its placed position.
                    Point intersectpoint = GeomUtils.linePlaneIntersect3d(spacePt, surfaceNormal, boundingCurve[i], up);
                    if(intersectpoint != null )
                    {
                        boundingCurve[i] = intersectpoint;
                    } else
                    {
                        intersectpoint = GeomUtils.linePlaneIntersect3d(spacePt, surfaceNormal, boundingCurve[i], down);
                        if(intersectpoint != null )
                        {
                            boundingCurve[i] = intersectpoint;
                        }
                    }
                }
            } else if (halfspace instanceof IFCBOXEDHALFSPACE)
            {
                IFCBOXEDHALFSPACE ifcboxedhalfspace = (IFCBOXEDHALFSPACE)halfspace;
                IFCBOUNDINGBOX enclosure = ifcboxedhalfspace.getEnclosure();
                Point corner = ifc4.getCartesianPoint(enclosure.getCorner());
                double xDim = ifc4.convertPositiveLengthMeasure(enclosure.getXDim());
                double yDim = ifc4.convertPositiveLengthMeasure(enclosure.getYDim());
                // Ifc-convention: Cuts z>corner.z, off from view (z = top view)
                boundingCurve = new Point[] {
                    new Point( corner.x,       corner.y, 0),
                    new Point( corner.x+xDim, corner.y, 0),
                    new Point( corner.x+xDim, corner.y+yDim, 0),
                    new Point( corner.x,       corner.y+yDim, 0 ) };
                for(int i=0; i<boundingCurve.length; i++)
                {
                    transform.transform(boundingCurve[i]);
                }
                isRouteRelative = false;
            }
        }

        // Example of the 2% stretch about the bounding-box centre: x from 0 to 10 gives cx = 5, so
        // x = 10 becomes (10-5)*1.02+5 = 10.1. The points are then placed by the plane's position.
        if (surface instanceof IFCCURVEBOUNDEDPLANE)
        {
            IFCCURVEBOUNDEDPLANE cbp = (IFCCURVEBOUNDEDPLANE)surface;
            IFCAXIS2PLACEMENT3D placement = cbp.getBasisSurface().getPosition();
            spacePt = ifc4.getCartesianPoint(placement.getLocation());
            transform = ifc4.getCoordinateSystem(placement);
            boundingCurve = ifc4.getPointsFromCurve(cbp.getOuterBoundary(),true);

            // stretch the curve around its center
            Point3d low = new Point3d();
            Point3d up = new Point3d();
            GeomUtils.getBoundingBox(boundingCurve, low, up);
            double cx = low.x + (up.x-low.x)/2;
            double cy = low.y + (up.y-low.y)/2;
            for (int i=0; i<boundingCurve.length; i++)
            {
                boundingCurve[i].x -= cx;
                boundingCurve[i].y -= cy;
                boundingCurve[i].x *= 1.02; // stretch 2%
                boundingCurve[i].y *= 1.02; // stretch 2%
                boundingCurve[i].x += cx;
                boundingCurve[i].y += cy;
                transform.transform(boundingCurve[i]);
            }
        }
        // bounding curve is already in place, reset the transformation
        if (boundingCurve != null && isRouteRelative)
        {
            // The curve points are already in final coordinates, so the transformation is reset to
            // avoid placing them twice. Boxed half-spaces are excluded by isRouteRelative.
            transform.setIdentity();
        }
        if (halfspace.getAgreementFlag().getBooleanValue())
        {
            surfaceNormal.negate();
        }
        if (boundingCurve == null)
        {
            // The exact-class check means a BoundedHalfspace passed in when no curve exists is
            // deleted and replaced by a plain Halfspace. The reverse case below is handled the
            // same way.
            if ( hs != null && Halfspace.class == hs.getClass())
            {
                hs.set(surfaceNormal, spacePt, transform);
            } else
            {
                if (hs != null)
                {
                    hs.delete();
                }
                hs = new Halfspace(surfaceNormal, spacePt, transform);
            }
        } else
        {
            if (hs != null &&  BoundedHalfspace.class == hs.getClass())
            {
                ((BoundedHalfspace)hs).set(surfaceNormal, spacePt, transform, boundingCurve);
            } else
            {
                if (hs != null)
                {
                    hs.delete();
                }
                hs = new BoundedHalfspace(surfaceNormal, spacePt, transform, boundingCurve);
            }
        }

        // hs is never null here, because both branches above either keep it or create one.
        hs.setRouteRelative(isRouteRelative);
        return hs;
    }

    /**
     * Sets the profile with no extra transformation and the transformation from the solid's
     * position, then builds the route as an arc about the axis. A missing axis direction defaults
     * to (1,0,0), and angles above 2π are capped at 2π.
     */
    Extrusion getRevolvedAreaSolid(Extrusion extrusion, IFCREVOLVEDAREASOLID ifcrevolvedareasolid)
        throws Exception
    {
        if (extrusion == null)
        {
            extrusion = new Extrusion();
        }

        IFCPROFILEDEF profile = ifcrevolvedareasolid.getSweptArea();
        setProfile(extrusion, null, profile);
        setTransformationFromPosition(ifcrevolvedareasolid, extrusion);
        IFCAXIS1PLACEMENT ifcrotationaxis = ifcrevolvedareasolid.getAxis();
        IFCCARTESIANPOINT ifcpivot = ifcrotationaxis.getLocation();
        IFCDIRECTION ifcdir = ifcrotationaxis.getAxis();
        Vector3d routePosition = new Vector3d(ifc4.getCartesianPoint(ifcpivot));
        Vector3d axis = (ifcdir != null) ? new Vector3d(ifc4.getDirection(ifcdir)): new Vector3d(1.0, 0.0, 0.0);

        IFCPLANEANGLEMEASURE ifcAngle = ifcrevolvedareasolid.getAngle();
        double totalAngle = Math.min(2 * Math.PI, ifc4.convertPlaneAngleMeasure(ifcAngle));

        // An angle within 0.01 rad of 2π is treated as a closed circle.
        boolean isFullCircle = (2 * Math.PI - totalAngle) < 0.01;

        // This is a kind of arbitrary way how much accuracy we want.
        double angleRatio = (totalAngle / (2 * Math.PI));
        // Example: an angle of π gives ratio 0.5 and (int)15.5 = 15 points, so the route has 17. A
        // full circle gives 31, so the route has 33. Small angles never drop below 9, giving 11.
        int nRoutePoints = Math.max(9, (int)(angleRatio * 31));

        // NOT using GeomUtils.getCirclePoints
        // Create a path around the revolution axis.
        Point[] route = new Point[nRoutePoints + 2];

        // Circle is calculated starting from the zero angle, but revolution angle value can be between 0-2PI.
        // Thus transformation gives a starting angle for the circle path.
        TransformationMatrix mat = new TransformationMatrix();
        mat.setTranslation(routePosition);

        AxisAngle4d axisAngle = new AxisAngle4d(axis, 0.0);
        // Create the route for circular path about revolution axis.
        for (int i = 0; i < route.length; ++i)
        {
            // For a closed path include the last point too
            if (isFullCircle)
            {
                // Closed path: evenly spaced angles from 0 to totalAngle inclusive. Example: 33
                // points have steps of 2π/32, and the last point reaches 2π.
                axisAngle.angle = (totalAngle / (route.length - 1)) * i;
            } else if (i == 0)
            {
                axisAngle.angle = 0;
            } else if (i == 1)
            {
                // Keep the angle increment minimal at both ends of an open path.
                axisAngle.angle = 0.0001 * Math.PI * 2.0;
            } else if (i == route.length - 2)
            {
                // Example with nRoutePoints = 15 (17 route points): index 15 gets totalAngle minus
                // 0.0002π, and index 16 gets totalAngle exactly. So the open path has a
                // near-duplicate point at each end.
                axisAngle.angle = (totalAngle / (nRoutePoints - 1)) * (i - 1);
                axisAngle.angle -= 0.0001 * Math.PI * 2.0;
            } else if (i == route.length - 1)
            {
                axisAngle.angle = totalAngle;
            } else
            {
                axisAngle.angle = (totalAngle / (nRoutePoints - 1)) * (i - 1);
            }
            mat.setRotation(axisAngle);
            // Each point starts at (-pivot.x, -pivot.y, 0) and is transformed by mat, which holds
            // the pivot translation and the rotation for this index.
            route[i] = new Point(-routePosition.x, -routePosition.y, 0);
            mat.transform(route[i]);
        }

        extrusion.route.setValue(route, true);
        return extrusion;
    }

    /**
     * @param ifcrevolvedareasolid
     * @param extrusion
     */
    void setTransformationFromPosition(IFCSWEPTAREASOLID ifcrevolvedareasolid, Extrusion extrusion)
    {
        IFCAXIS2PLACEMENT3D position = ifcrevolvedareasolid.getPosition();
        if (position != null)
        {
            TransformationMatrix transform = ifc4.getCoordinateSystem(position);
            extrusion.setTransformation(transform);
        }
    }

    /**
     * Any Extrusion, including a subclass instance, is reused; this differs from the exact-class
     * rule in getSurfaceModelRep.
     */
    Extrusion getBlockGeometry(GEntity old, IFCBLOCK item) throws Exception
    {
        Extrusion extrusion;
        if (old instanceof Extrusion)
        {
            extrusion = (Extrusion)old;
        } else
        {
            extrusion = new Extrusion();
        }
        double length = ifc4.convertLengthMeasure(item.getXLength());
        double width = ifc4.convertLengthMeasure(item.getYLength());
        double depth = ifc4.convertLengthMeasure(item.getZLength());

        Vector3d direction = new Vector3d(0.0, 0.0, 1.0);
        // A zero depth keeps a unit route (0,0,0) to (0,0,1).
        if (depth != 0.0) {
            direction.scale(depth);
        }
        Point[] extrusionDir = new Point[]{
            new Point(), new Point( direction) };
        extrusion.route.setValue(extrusionDir, true);

        // The block corner sits at the origin, not the centre. Example: 2 × 3 × 4 gives the
        // profile (0,0), (2,0), (2,3), (0,3) and the route (0,0,0) to (0,0,4).
        Point[] profile = new Point[4];
        profile[0] = new Point();
        profile[1] = new Point( length, 0, 0);
        profile[2] = new Point( length, width, 0);
        profile[3] = new Point( 0, width, 0);
        Profile arbitraryProfile = ProfileFactory.createArbitraryProfile("", null, profile, (Point[][])null);
        extrusion.profile.setValue(arbitraryProfile);
        IFCAXIS2PLACEMENT3D position = item.getPosition();
        if (position != null)
        {
            extrusion.setTransformation(ifc4.getCoordinateSystem(position));
        }
        return extrusion;
    }


    /**
     * Only blocks are converted; any other primitive returns null without a material. A converted
     * block receives the item's material from the interface.
     */
    GEntity getCSGPremitive3D(GEntity old, IFCCSGPRIMITIVE3D item)
        throws Exception
    {
        GEntity newGeom = null;

        if (item instanceof IFCBLOCK) {
            newGeom = getBlockGeometry(old, (IFCBLOCK)item);
        }

        if (newGeom != null)
        {
            newGeom.setImportedMaterialInfo(ifc4.convertToMaterialInfo(item));
        }
        return newGeom;
    }
}
