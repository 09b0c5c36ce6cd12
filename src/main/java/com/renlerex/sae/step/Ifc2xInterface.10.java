package com.renlerex.sae.step;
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
import com.renlerex.sae.geometry.profile.Profile;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.renlerex.SDecomposes;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.step.ifc2x.IFCAXIS2PLACEMENT;
import com.renlerex.sae.step.ifc2x.IFCBOOLEANRESULT;
import com.renlerex.sae.step.ifc2x.IFCBOUNDINGBOX;
import com.renlerex.sae.step.ifc2x.IFCCARTESIANTRANSFORMATIONOPERATOR;
import com.renlerex.sae.step.ifc2x.IFCCSGSELECT;
import com.renlerex.sae.step.ifc2x.IFCCSGSOLID;
import com.renlerex.sae.step.ifc2x.IFCDOOR;
import com.renlerex.sae.step.ifc2x.IFCDOORSTYLE;
import com.renlerex.sae.step.ifc2x.IFCFACEBASEDSURFACEMODEL;
import com.renlerex.sae.step.ifc2x.IFCFACETEDBREP;
import com.renlerex.sae.step.ifc2x.IFCMAPPEDITEM;
import com.renlerex.sae.step.ifc2x.IFCPRODUCT;
import com.renlerex.sae.step.ifc2x.IFCRELDEFINESBYTYPE;
import com.renlerex.sae.step.ifc2x.IFCREPRESENTATION;
import com.renlerex.sae.step.ifc2x.IFCREPRESENTATIONITEM;
import com.renlerex.sae.step.ifc2x.IFCREPRESENTATIONITEM_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCREPRESENTATIONMAP;
import com.renlerex.sae.step.ifc2x.IFCSHAPEREPRESENTATION;
import com.renlerex.sae.step.ifc2x.IFCSHELLBASEDSURFACEMODEL;
import com.renlerex.sae.step.ifc2x.IFCSWEPTAREASOLID;
import com.renlerex.sae.step.ifc2x.IFCSWEPTDISKSOLID;
import com.renlerex.sae.step.ifc2x.IFCWINDOW;
import com.renlerex.sae.step.ifc2x.IFCWINDOWSTYLE;
import com.renlerex.saf.plugins.ifcplugin.StepInterface;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;
import javax.vecmath.Vector3d;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Turns IFC 2x representation items into geometry, reusing old geometry where the item kinds
 * allow.
 */
public class Ifc2xInterface extends StepInterface
{
    private static final Logger LOG = LoggerFactory.getLogger(Ifc2xInterface.class);

    private final Ifc2xParametricUtils parametricUtils = new Ifc2xParametricUtils(this);

    /**
     * Maps IFCSHAPEREPRESENTATION to the SEntity whose geometry can be shared.
     */
    private HashMap representationsMap = null;
    private int representationsMapped = 0;

    private GEntity getRepresentation(SEntity parent, IFCREPRESENTATIONITEM_VECTOR ifcItems,
            Class shapeclass, GEntity old)
        throws Exception
    {
        GEntity result = null;
        ArrayList<GEntity> geometries = null;

        Iterator multiIter = null;
        // Old children are reused one per item, in order, only when the old geometry is a
        // MultiGeometry and there is more than one item.
        boolean isMulti = old instanceof MultiGeometry && ifcItems.size() > 1;
        if (isMulti)
        {
            multiIter = ((MultiGeometry) old).getGeometries().iterator();
        }
        if (old != null)
        {
            // Reused geometry is cleared of its origin and transformation so values from the
            // previous import do not carry over.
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
                // Outside multi mode the old geometry goes only to the first item, and old is then
                // null, so later items build new geometry and the later surface-model and union
                // calls receive null.
                oldCurrent = old;
                old = null;
            }
            // An invalid old geometry is deleted and not reused. The item then builds new
            // geometry.
            if (oldCurrent != null && !oldCurrent.isValid())
            {
                oldCurrent.delete();
                oldCurrent = null;
            }

            GEntity geometry = null;
            IFCREPRESENTATIONITEM item = (IFCREPRESENTATIONITEM) enu.nextElement();
            // For extrusions, a CSG solid whose root is a boolean result is handled as that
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
                // Items of other kinds are skipped, so result stays null if no item matches.
                continue;
            }

            // A composite profile with several outer curves gets one extra Extrusion per profile.
            // Each shares the transformation, the route's outer curve and the imported material.
            if (geometry instanceof Extrusion)
            {
                Extrusion ext = (Extrusion) geometry;
                Object profileValue = ext.profile.getValue();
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
            // The first extrusion-class geometry is held in result, and the list is created only
            // when a second one arrives. Both go into the list.
            if (shapeclass == Extrusion.class)
            {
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

        // A union is built only when more than one geometry remains after duplicate removal.
        // Otherwise result is the first geometry.
        if (shapeclass == Extrusion.class && geometries != null && geometries.size() > 1)
        {
            result = createLazyUnion(parent, geometries, old);
        }
        return result;
    }

    /**
     * Cuts sharp corners of a route. Curves of two points or fewer are returned as the same array.
     * Example: (0,0),(10,0),(10,10) with minLength 1 turns 90 degrees, which exceeds 45, so the
     * result is (0,0),(9,0),(10,1),(10,10).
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
                // Corners with a segment no longer than minLength are kept as they are, and so is
                // every corner when minLength is not below both segment lengths.
                if (len1 > minLength && len2 > minLength)
                {
                    v1.scale(1 / len1);
                    v2.scale(1 / len2);
                    // If rounding pushes the dot product past 1, acos gives NaN, and the
                    // comparison below is false, so no points are added.
                    double angle = Math.acos(v1.dot(v2));
                    addExtraPoints = Math.abs(angle) > Math.PI / 4;
                }
                if (addExtraPoints)
                {
                    Point p1 = new Point();
                    Point p2 = new Point();
                    // The corner is replaced by a point minLength back along the incoming segment
                    // and one minLength forward along the outgoing one.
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
     * Every item must be an IFCMAPPEDITEM or the cast fails. Returns null when nothing maps, and a
     * single geometry unwrapped.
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
                    // The old-child iterator advances only for items that are not skipped, so
                    // children line up with the kept items.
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
                    // Outside multi mode every item is given the same old geometry.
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
            result = (GEntity) geometries.get(0);
        }
        else if (geometries.size() > 1)
        {
            result = createLazyUnion(parent, geometries, old);
        }

        return result;
    }

    /**
     * True only for a non-empty list in which every mapped item maps a GeometricSet. An empty list
     * gives false.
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

    private boolean isGeometricSet(IFCMAPPEDITEM item)
    {
        IFCREPRESENTATIONMAP mappingSource = item.getMappingSource();
        // An item without a mapping source is not a GeometricSet. A mapping source must have a
        // mapped representation.
        if (mappingSource != null)
        {
            IFCREPRESENTATION mapped = mappingSource.getMappedRepresentation();
            return "GeometricSet".equals(convertLabelToString(mapped.getRepresentationType()));
        }
        return false;
    }

    /**
     * Keeps the first geometry for each hash and preserves order. Geometries with equal hashes
     * count as duplicates even if they differ. A null list or fewer than two elements is left
     * alone.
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

    private GEntity createLazyUnion(Entity parent, ArrayList<GEntity> geometries, GEntity old)
    {
        // Flattening first lets each child of a nested MultiGeometry be matched against the cache
        // on its own.
        flattenMultiGeometries(geometries);

        // Replace geometries found in the geometry cache with mapped geometries sharing the cached one.
        ListIterator<GEntity> iterator = geometries.listIterator();
        while (iterator.hasNext())
        {
            GEntity geom = iterator.next();
            GEntity mappedGEntity = Java3dPlugin.getInstance().getGeometryCache().getGEntity(geom);
            if (mappedGEntity != null && mappedGEntity != geom)
            {
                // Transformation and material are read before delete so the replacing
                // MappedGeometry keeps them.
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
        // An old MultiGeometry is refilled in place, not replaced.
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
                        // The parent's transformation is pushed down into each child as parent
                        // times child, so the flattened child keeps its world placement. Identity
                        // parents are skipped because the product would not change.
                        g2tm.mul(mgtm, g2tm);
                        g2.setTransformation(g2tm);
                    }
                    // ListIterator.add inserts before the cursor, so added children are not
                    // visited again. Only one level of nesting is flattened per call.
                    iterator.add(g2);
                }
            }
        }
    }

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
                    // The reused geometry is reset to identity first, so the transformation
                    // composed below does not stack on the one from an earlier import.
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
                    // A MappedGeometry whose own transformation is the identity takes its
                    // placement from the source it shares.
                    if (repMapTrans.isIdentity() && result instanceof MappedGeometry)
                    {
                        repMapTrans = ((MappedGeometry) result).getSource().getTransformation();
                    }

                    // Composes target * (representation map transform * mapping origin), so the
                    // mapping origin applies first and the mapping target last.
                    repMapTrans.mul(originTrans);
                    IFCCARTESIANTRANSFORMATIONOPERATOR target = mappedItem.getMappingTarget();
                    TransformationMatrix targetTrans = getCartesianTransformationOperator(target);
                    targetTrans.mul(repMapTrans);
                    result.setTransformation(targetTrans);
                }
            }
        }
        catch (Exception e)
        {
            // Any failure, including a missing mapping source, is logged, and the result is
            // returned as it stood.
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

        // representationsMap must be assigned before this runs. A hit shares the geometry already
        // created for that representation.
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
                // Counts representations served by sharing instead of rebuilding.
                representationsMapped++;
            }
        }

        if (result == null)
        {
            Class shapeclass;
            // Geometry kinds are tried in this order, stopping at the first that yields a result.
            Class[] preference = new Class[]
                {
                    Extrusion.class, BoundaryRepresentation.class, BoundingBox.class
                };
            for (int i = 0; i < preference.length && result == null; i++)
            {
                shapeclass = preference[i];
                // parent must be an SEntity or the cast fails.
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
                                        // The product must be an IFCDOOR when its type is a door
                                        // style, and an IFCWINDOW for a window style, or the cast
                                        // fails.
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
                                                // Height and width must each match within 0.001 for
                                                // a related door to be collected.
                                                if (Math.abs(getPositiveLengthMeasure(door1.getOverallHeight(), 0) - getPositiveLengthMeasure(door2.getOverallHeight(), 1)) < 0.001 &&
                                                    Math.abs(getPositiveLengthMeasure(door1.getOverallWidth(),  0) - getPositiveLengthMeasure(door2.getOverallWidth(),  1)) < 0.001)
                                                {
                                                    String relId = door2.getGuid();
                                                    // The product itself is not added to relatedIds.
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
            // On failure the frame found so far, possibly null, is returned.
            e.printStackTrace();
        }
        return frame;
    }

    private boolean isDecomposed(String id, SEntity entity)
    {
        // True when getRelated finds any SDecomposes relation for the entity.
        final Set<SEntity> decomposed = new TreeSet<SEntity>();
        entity.getRelated(SDecomposes.class, true, SEntity.class,  1, decomposed);
        return !decomposed.isEmpty();
    }
}
