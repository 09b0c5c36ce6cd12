package com.renlerex.sae.step.ifc4import;
import com.renlerex.sae.geometry.BoundaryRepresentation;
import com.renlerex.sae.geometry.BoundingBox;
import com.renlerex.sae.geometry.CSGSolid;
import com.renlerex.sae.geometry.Extrusion;
import com.renlerex.sae.geometry.GEntity;
import com.renlerex.sae.geometry.MappedGeometry;
import com.renlerex.sae.geometry.MaterialInfo;
import com.renlerex.sae.geometry.MultiGeometry;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.TransformationMatrix;
import com.renlerex.sae.geometry.profile.CompositeProfile;
import com.renlerex.sae.geometry.profile.ParametricProfile;
import com.renlerex.sae.geometry.profile.Profile;
import com.renlerex.sae.geometry.profile.ProfileFactory;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.renlerex.SEntity;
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
import com.renlerex.sae.step.ifc4.IFCLABEL;
import com.renlerex.sae.step.ifc4.IFCMAPPEDITEM;
import com.renlerex.sae.step.ifc4.IFCPOINT;
import com.renlerex.sae.step.ifc4.IFCPRODUCT;
import com.renlerex.sae.step.ifc4.IFCPRODUCTREPRESENTATION;
import com.renlerex.sae.step.ifc4.IFCREPRESENTATION;
import com.renlerex.sae.step.ifc4.IFCREPRESENTATIONITEM;
import com.renlerex.sae.step.ifc4.IFCREPRESENTATIONMAP;
import com.renlerex.sae.step.ifc4.IFCSHAPEREPRESENTATION;
import com.renlerex.sae.step.ifc4.IFCSHELLBASEDSURFACEMODEL;
import com.renlerex.sae.step.ifc4.IFCSURFACE;
import com.renlerex.sae.step.ifc4.IFCSWEPTAREASOLID;
import com.renlerex.sae.step.ifc4.IFCSWEPTDISKSOLID;
import com.renlerex.sae.step.ifc4.IFCTRIANGULATEDFACESET;
import com.renlerex.saf.plugins.ifcplugin.StepInterface;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import javax.vecmath.Vector3d;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Ifc4Interface extends StepInterface{
    private static final Logger LOG = LoggerFactory.getLogger(Ifc4Interface.class);

    final Ifc4GeomUtils geomUtils = new Ifc4GeomUtils(this);

    @Override
    public GEntity getProductShape(String sId, SEntity sEntity, Class shapeClass) {
        GEntity gEntity = null;
        try {
            // A known id can still map to null, which the next check covers.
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
        // Invalid geometry is logged and discarded, so callers only ever receive valid geometry or
        // null.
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

    private GEntity getGeometry(List<IFCREPRESENTATION> representations, SEntity sEntity, Class shapeClass) {
        GEntity result = null;
        // The "Body" representation is tried first. If there is none or it yields nothing, every
        // shape representation is tried in list order, and the first non-null result is used.
        IFCSHAPEREPRESENTATION shapeRepresentation = findBodyRepresentation(representations);
        if (shapeRepresentation != null) {
            GEntity old = getOldGeometry(sEntity);
            result = getGeometry(shapeRepresentation, sEntity, shapeClass, old);
        }
        if (result == null) {
            for (IFCREPRESENTATION representation : representations) {
                if (representation instanceof IFCSHAPEREPRESENTATION) {
                    shapeRepresentation = (IFCSHAPEREPRESENTATION) representation;
                    // Old geometry is fetched again for each attempt, so it is revalidated and its
                    // transformation reset after an earlier attempt has used it.
                    GEntity old = getOldGeometry(sEntity);
                    result = getGeometry(shapeRepresentation, sEntity, shapeClass, old);
                    if (result != null) {
                        break;
                    }
                }
            }
        }
        // Only a representation that produced real geometry is recorded. Later mapped items that
        // point at the same representation then wrap this entity's geometry instead of importing
        // it again. A MappedGeometry is never recorded as such a source.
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
        GEntity old = sEntity != null ? sEntity.getGeometry() : null;
        if (old != null) {
            if (old.isValid()) {
                // A reused geometry starts from identity so that its previous placement is not
                // applied on top of the new one.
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
                // A missing identifier counts as an empty string, so only sets labelled "Symbol"
                // (in any case) are skipped. They yield null, which makes the caller try the other
                // shape representations.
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

    private GEntity getGeometricSet(List<IFCREPRESENTATIONITEM> items, GEntity result) {
        ArrayList<GEntity> geoms = new ArrayList<>();
        MaterialInfo info = null;
        for (IFCREPRESENTATIONITEM oItem : items) {
            if (oItem instanceof IFCGEOMETRICSET) {
                IFCGEOMETRICSET ifcgeometricset = (IFCGEOMETRICSET) oItem;
                List<IFCGEOMETRICSETSELECT> elements = ifcgeometricset.getElements();
                for (IFCGEOMETRICSETSELECT object : elements) {
                    // Only curves become geometry, each as a round tube swept along it. Points and
                    // surfaces add nothing, so a set without curves yields null.
                    if (object instanceof IFCPOINT) {
                        // too difficult to represent points
                        continue;
                    } else if(object instanceof IFCCURVE) {
                        IFCCURVE ifccurve = (IFCCURVE) object;
                        Point[] points = getPointsFromCurve(ifccurve, true);

                        // cut sharp corners of the route to keep the extrusion
                        // from poking out
                        double radius = 10;
                        points = fixCurveCornersForExtrusionRoute(points, radius);
                        Extrusion ext = new Extrusion();
                        ext.route.setValue(points);

                        ParametricProfile circleProfile = ProfileFactory.createCircleProfile("Default", null, new Double(radius));
                        ext.profile.setValue(circleProfile);
                        geoms.add(ext);
                        // Material info comes from the first curve only.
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
        // Zero geometries give null, one is returned as is, and several are wrapped in a
        // MultiGeometry.
        if (geoms.size() == 1) {
            gEntity = geoms.get(0);
        } else if (geoms.size() > 1) {
            gEntity = new MultiGeometry(geoms);
        }
        if (gEntity != null && info != null) {
            gEntity.setImportedMaterialInfo(info);
        }
        return gEntity;
    }

    private GEntity getRepresentation(SEntity parent, List<IFCREPRESENTATIONITEM> items, Class shapeClass, GEntity old) throws
        Exception {
        GEntity result = null;
        ArrayList<GEntity> geometries = null;
        // Old children are reused by position, one per item, but only when the old geometry is a
        // MultiGeometry and there are several items. Items beyond the old child count get no old
        // geometry.
        boolean isMulti = old instanceof MultiGeometry && items.size() > 1;

        if (old != null) {
            // Reused geometry has its origin cleared and its transformation reset before items are
            // converted into it.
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
                // A single old geometry is offered to the first item only; clearing old makes
                // later items build new geometry.
                oldCurrent = old;
                old = null;
            }
            // An invalid old child is deleted rather than passed on for reuse.
            if (oldCurrent != null && !oldCurrent.isValid()) {
                oldCurrent.delete();
                oldCurrent = null;
            }
            GEntity geometry = null;
            // For extrusion-style import, a CSG solid is replaced by its root expression so that
            // the boolean and primitive branches below handle it.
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
                optimizeCSGSolid((CSGSolid) geometry);
            } else if (item instanceof IFCCSGPRIMITIVE3D) {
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
                geometry = geomUtils.getSurfaceModelRep(items, old);
            } else { //at the moment other type are not supported
                continue;
            }
            // A composite profile with several outer curves is split into one extrusion per
            // sub-profile. Each copy keeps the transformation, the route's outer curve and the
            // material info of the source extrusion.
            if (geometry instanceof Extrusion) {
                // check composite profile, fragment into separate geometries
                Extrusion ext = (Extrusion) geometry;
                Object profileValue = ext.profile.getValue();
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
            // For extrusions every item contributes to the result. For other shape classes the
            // last converted item wins.
            if (shapeClass == Extrusion.class) {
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
        // Duplicates are dropped before counting, so a union is built only if more than one
        // distinct geometry remains.
        removeDuplicates(geometries);
        if (shapeClass == Extrusion.class && geometries != null && geometries.size() > 1) {
            result = createLazyUnion(parent, geometries, old);
        }
        return result;
    }

    /**
     * Only interior points change, and curves of two or fewer points come back unchanged. A bend
     * sharper than 45 degrees between two segments longer than minLength loses its corner point.
     * The corner is replaced by two points at minLength back along the incoming segment and
     * forward along the outgoing one. Example with minLength 10: the corner (0,0,0) between
     * (-100,0,0) and (0,100,0) bends 90 degrees and becomes (-10,0,0) and (0,10,0).
     */
    private Point[] fixCurveCornersForExtrusionRoute(Point[] curve, double minLength) {
        if (curve.length > 2) {
            Vector3d v1 = new Vector3d();
            Vector3d v2 = new Vector3d();

            ArrayList result = new ArrayList(curve.length);

            // start point is good as is
            result.add(curve[0]);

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

        GEntity result = null;
        ArrayList<GEntity> geometries = new ArrayList<>();
        boolean onlyGeometricSet = hasOnlyGeometricSet(items);

        if (items.size() > 1 && old instanceof MultiGeometry) {
            MultiGeometry multig = (MultiGeometry) old;
            Collection oldChildren = multig.getGeometries();
            Iterator oldChildIter = oldChildren.iterator();
            for (Object o : items) {
                IFCMAPPEDITEM item = (IFCMAPPEDITEM) o;
                // Mapped items whose source is a geometric set are skipped unless every mapped
                // item is one. Geometric sets are therefore used only when nothing else is
                // available.
                if (!onlyGeometricSet && isGeometricSet(item)) {
                    continue;
                }

                // Skipped items do not consume an old child, so children pair up with the kept
                // items in order.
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

        // Zero geometries give null, one is returned directly, and several are combined into a
        // union.
        if (geometries.size() == 1) {
            result = geometries.get(0);
        } else if (geometries.size() > 1) {
            result = createLazyUnion(parent, geometries, old);
        }

        return result;
    }

    private boolean hasOnlyGeometricSet(List<IFCREPRESENTATIONITEM> items) {
        for (Object object : items) {
            IFCREPRESENTATIONITEM item = (IFCREPRESENTATIONITEM) object;
            if (item instanceof IFCMAPPEDITEM) {
                if (!isGeometricSet((IFCMAPPEDITEM) item)) {
                    return false;
                }
            }
        }
        // An empty list yields false. Items that are not mapped items do not affect the answer.
        return !items.isEmpty();
    }

    private boolean isGeometricSet(IFCMAPPEDITEM item) {
        IFCREPRESENTATIONMAP mappingSource = item.getMappingSource();
        if (mappingSource != null) {
            IFCREPRESENTATION mapped = mappingSource.getMappedRepresentation();
            return "GeometricSet".equals(convertLabelToString(mapped.getRepresentationType()));
        }
        return false;
    }

    /**
     * Geometries count as duplicates when their transformed geometry hash values are equal, and
     * the first one in list order is kept. Different shapes that happen to share a hash are also
     * dropped.
     */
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
        // Each geometry that already has a different match in the geometry cache is replaced in
        // place by a MappedGeometry of the cached one. The transformation and material info are
        // read before the delete so that they survive on the replacement.
        while (iterator.hasNext()) {
            GEntity geom = (GEntity) iterator.next();
            
            // have a look if similar geometry has been imported before
            GEntity mappedGEntity = Java3dPlugin.getInstance().getGeometryCache().getGEntity(geom);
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
        // When reused, the old MultiGeometry's children are replaced by the new list.
        if (old instanceof MultiGeometry) {
            multi = (MultiGeometry)old;
            multi.setGeometries(geometries);
        } else {
            multi = new MultiGeometry(geometries);
        }
        return multi;        
    }

    private GEntity getMappedItem(com.renlerex.sae.redox.Entity parent, IFCMAPPEDITEM mappedItem, GEntity result) {
        IFCREPRESENTATIONMAP repMap = mappedItem.getMappingSource();
        try {
            IFCREPRESENTATION representation = repMap.getMappedRepresentation();
            if (representation instanceof IFCSHAPEREPRESENTATION) {
                IFCSHAPEREPRESENTATION shaperepresentation = (IFCSHAPEREPRESENTATION) representation;
                // The reused geometry's transformation is reset first, so an earlier mapping's
                // placement is not compounded with the one applied below.
                if (result != null) {
                    result.setTransformation(IDENT);
                }
                result = getRepresentationMap(parent, shaperepresentation, result);

                if (result != null) {
                    MaterialInfo info = convertToMaterialInfo(mappedItem);
                    if (info != null) {
                        result.setImportedMaterialInfo(info);
                    }
                    IFCAXIS2PLACEMENT originCS = repMap.getMappingOrigin();

                    TransformationMatrix originTrans = getCoordinateSystem(originCS);
                    TransformationMatrix repMapTrans = result.getTransformation();
                    // Order matters here: the result ends as mapping target × representation
                    // transform × mapping origin, so the origin placement is applied first and the
                    // target last. Swapping the two multiplications misplaces items whenever the
                    // transforms do not commute.
                    repMapTrans.mul(originTrans);

                    IFCCARTESIANTRANSFORMATIONOPERATOR target = mappedItem.getMappingTarget();
                    TransformationMatrix targetTrans = getCartesianTransformationOperator(target);
                    targetTrans.mul(repMapTrans);
                    result.setTransformation(targetTrans);
                }
            }
        } catch (Exception e) {
            // On failure the value returned is whatever result held at that point, which may be
            // the old geometry passed in.
            LOG.error("Problem in importing the mappedItem on line " + mappedItem.getReference());
            e.printStackTrace();
        }
        return result;
    }

    private GEntity getRepresentationMap(com.renlerex.sae.redox.Entity parent, IFCSHAPEREPRESENTATION shapeRepresentation, GEntity old) throws Exception {
        GEntity result = null;
        // If another entity already owns geometry for this representation, a MappedGeometry
        // sharing it is returned and counted. The representation is then not converted a second
        // time.
        SEntity sEntity = (SEntity) geomUtils.representationsMap.get(shapeRepresentation);
        if (sEntity != null) {
            GEntity source = sEntity.getGeometry();
            if (source != null) {
                result = new MappedGeometry(parent, source);
                geomUtils.representationsMapped++;
            }
        }
        if (result == null) {
            // Otherwise the shape classes are tried in this order and the first non-null result
            // wins: extrusion-style solids, then boundary representation, then bounding box.
            Class[] preference = {Extrusion.class, BoundaryRepresentation.class, BoundingBox.class};
            for (int i = 0; i < preference.length && result == null; ++i) {
                result = getGeometry(shapeRepresentation, (SEntity) parent, preference[i], old);
            }
        }
        return result;
    }

}
