package com.renlerex.sae.cad.java3d;

import com.renlerex.sae.cad.IntersectionInformation;
import com.renlerex.sae.geometry.GEntity;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.renlerex.SDecomposes;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SOpening;
import com.renlerex.sae.util.Utils;
import com.renlerex.saf.plugins.java3dplugin.GeometryCache;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.SceneModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.media.j3d.Transform3D;
import javax.vecmath.Point3d;

/**
 * Class that provides Java 3D implementation for geometry intersection detection.
 */
public class J3dInterferenceDetector
{
  private final Map<Long, J3dIntersection> intersectionMap =
  new HashMap<Long, J3dIntersection>(1001);
  /**
   * A list may exist here unfinalized when it was filled only while another geometry was searched;
   * it is complete only once its own geometry has been searched.
   */
  private final HashMap<GEntity, FinalizedArrayList> intersectedMap =
  new HashMap<GEntity, FinalizedArrayList>(1001);

  //-------------------------------------------------------------------------

  /**
   * Compares the given geometries together with the given transformations and determines whether or
   * not the intersection caused by the first geometry is a duplicate of the intersection caused by
   * the second.
   * 
   * @param ge1
   *          the first geometry.
   * @param t1
   *          the transformation for the first geometry.
   * @param ge2
   *          the second geometry.
   * @param t2
   *          the transformation for the second geometry.
   * @return true if the first pair is a duplicate of the second pair; false otherwise.
   */
  protected boolean isDuplicate(GEntity ge1, Transform3D t1, GEntity ge2, Transform3D t2)
  {
    // Same geometry hash and same absolute transform hash mean both copies occupy the same place.
    // The seed must match for both transforms to compare equal.
    return ge1.getGeometryHashValue() == ge2.getGeometryHashValue()
           && GeometryCache.getHashValue(t1, 5381L) == GeometryCache.getHashValue(t2, 5381L);
  }

  //-------------------------------------------------------------------------

  /**
   * Sets whether or not the calculated intersections are valid.
   * 
   * @param areValid
   *          whether or not the calculated intersections are valid.
   */
  public void setIntersectionsValidity(boolean areValid)
  {
    // Only the per-geometry cache is cleared, whatever areValid is; pair infos in intersectionMap
    // are kept and reused.
    intersectedMap.clear();
  }

  //-------------------------------------------------------------------------

  /**
   * Gets the <code>IntersectionInformation</code> instance that explains the intersection status for
   * the two given geometries. <code>null</code> is returned if no intersection information is found
   * for the pair.
   * 
   * @param ge1
   *          the first geometry to test.
   * @param ge2
   *          the second geometry to test.
   * @return the intersection information.
   */
  public IntersectionInformation getIntersectionInfo(final GEntity ge1,
                                                     final GEntity ge2)
  {
    EntityFilterInterface filter = new EntityFilterInterface() {
      private static final long serialVersionUID = 1L;

      public boolean accept(Entity entity)
      {
        // Identity comparison: only these two exact instances pass.
        return entity == ge1 || entity == ge2;
      }
    };

    Set<IntersectionInformation> list = new HashSet<IntersectionInformation>();
    getIntersections(ge1, filter, list);

    if (!list.isEmpty())
    {
      Iterator<IntersectionInformation> iter = list.iterator();
      while (iter.hasNext())
      {
        IntersectionInformation info = iter.next();
        // The set is unordered, so if more than one info holds the pair, any one of them is
        // returned.
        if (info.isInterSectingPair(ge1, ge2))
        {
          return info;
        }
      }
    }

    return null;
  }

  //-------------------------------------------------------------------------

  /**
   * Gets the <code>IntersectionInformation</code> instances between the geometry pairs in the given
   * entities.
   * 
   * @param se1
   *        the first entity to test containing one or multiple geometry information.
   * @param se2
   *        the second entity to test containing one or multiple geometry information.
   * @return the set containing intersection information instances.
   */
  public Set<IntersectionInformation> getIntersectionInfo(final SEntity se1,
                                                          final SEntity se2)
  {
    final HashSet<GEntity> se2Geometries;
    GEntity se2Geometry = se2.getGeometry();
    // An entity without its own geometry is matched through the geometries of its decomposition
    // parts.
    if (se2Geometry != null)
    {
      se2Geometries = new HashSet<GEntity>(1);
      se2Geometries.add(se2Geometry);
    }
    else
    {
      Set<SEntity> decomposed = new HashSet<SEntity>();
      se2.getRelated(SDecomposes.class, true, SEntity.class, Integer.MAX_VALUE, decomposed);
      se2Geometries = new HashSet<GEntity>(decomposed.size());
      Iterator<SEntity> iter = decomposed.iterator();
      while (iter.hasNext())
      {
        SEntity element = iter.next();
        GEntity decomGeometry = element.getGeometry();
        if (decomGeometry != null)
        {
          se2Geometries.add(decomGeometry);
        }
      }
    }

    EntityFilterInterface filter = new EntityFilterInterface() {
      private static final long serialVersionUID = 1L;

      public boolean accept(Entity entity)
      {
        return se2Geometries.contains(entity);
      }
    };

    Set<IntersectionInformation> list = new HashSet<IntersectionInformation>();
    getIntersections(se1, filter, list);

    return list;
  }

  //-------------------------------------------------------------------------

  private static final FinalizedArrayList EMPTY_FINALIZED_LIST =
  new FinalizedArrayList(0);
  /**
   * Tolerance to be used in bounding box queries.
   */
  private static final double BOX_TOLERANCE = 0.1;
  private static final HashSet<SEntity> DECOMPOSED = new HashSet<SEntity>();

  static
  {
    EMPTY_FINALIZED_LIST.finalized = true;
  }

  //-------------------------------------------------------------------------

  /**
   * List of intersections that can be marked as completely calculated.
   */
  private static class FinalizedArrayList extends ArrayList<J3dIntersection>
  {
    private static final long serialVersionUID = 1L;

    public FinalizedArrayList(int initialCapacity)
    {
      super(initialCapacity);
    }

    private boolean finalized = false;
  }

  //-------------------------------------------------------------------------

  private Collection<J3dIntersection> getIntersected(GEntity gentity)
  {
    FinalizedArrayList intersectingInfos = intersectedMap.get(gentity);
    // Unfinalized lists are searched again and extended; their entries already present are skipped
    // in createIntersectionInfos.
    if (intersectingInfos == null || !intersectingInfos.finalized)
    {
      if (Thread.currentThread().isInterrupted())
      {
        // Nothing is cached on interrupt, so the next call searches again.
        return Collections.emptyList();
      }

      SEntity component = (SEntity) gentity.getParent();
      Point3d lower = new Point3d();
      Point3d upper = new Point3d();
      ArrayList<SEntity> intersected = new ArrayList<SEntity>();

      SceneModel sceneModel = Java3dPlugin.getInstance().getSceneModel();
      sceneModel.getBounds(component, lower, upper);

      // Shrink the bounding box by the tolerance on both sides.
      lower.x += BOX_TOLERANCE;
      // Example: bounds x from 0 to 5 are searched as 0.1 to 4.9, so neighbours that only touch
      // within the tolerance are left out of the candidates.
      lower.y += BOX_TOLERANCE;
      lower.z += BOX_TOLERANCE;

      upper.x -= BOX_TOLERANCE;
      upper.y -= BOX_TOLERANCE;
      upper.z -= BOX_TOLERANCE;

      sceneModel.search(lower, upper, Utils.ACCEPT_ALL_FILTER, intersected);
      if (intersectingInfos == null)
      {
        intersectingInfos = new FinalizedArrayList(intersected.size());
      }

      createIntersectionInfos(sceneModel, component, gentity, intersected, intersectingInfos);

      intersectingInfos.finalized = true;
      intersectedMap.put(gentity, intersectingInfos);
    }

    return intersectingInfos;
  }

  //-------------------------------------------------------------------------

  /**
   * Gets the <code>IntersectionInformation</code> instances related to the entity together with
   * other geometry entities that is accepted by the given filter.
   * 
   * @param entity
   *        the entity wrt. which intersections are retrieved.
   * @param filter
   *        the filter that is applied to all of the intersecting entities wrt. <code>entity</code>.
   * @param result
   *        the set to store results in
   */
  public synchronized void getIntersections(final SEntity entity,
                                            EntityFilterInterface filter,
                                            Set<IntersectionInformation> result)
  {
    GEntity geometry = entity.getGeometry();
    if (geometry != null)
    {
      getIntersections(geometry, filter, result);
    }
    else
    {
      // DECOMPOSED is a static scratch set. Only parts with geometry recurse, and they take the
      // geometry branch, so the set is not changed while being iterated; it must be empty before
      // the next call.
      entity.getRelated(SDecomposes.class, true, SEntity.class, Integer.MAX_VALUE, DECOMPOSED);
      Iterator<SEntity> iter = DECOMPOSED.iterator();
      while (iter.hasNext())
      {
        SEntity element = iter.next();
        if (element.getGeometry() != null)
        {
          getIntersections(element, filter, result);
        }
      }
      DECOMPOSED.clear();
    }
  }

  //-------------------------------------------------------------------------

  /**
   * Gets the <code>IntersectionInformation</code> instances related to the geometry entity together
   * with other geometry entities that is accepted by the given filter.
   * 
   * @param gentity
   *        the geometry entity wrt. which intersections are retrieved.
   * @param filter
   *        the filter that is applied to all of the intersecting entities wrt.
   *        <code>gentity</code>.
   * @param result
   *        the set to store results in
   */
  public synchronized void getIntersections(final GEntity gentity,
                                            final EntityFilterInterface filter,
                                            final Set<IntersectionInformation> result)
  {
    Collection<J3dIntersection> intersected = getIntersected(gentity);
    Iterator<J3dIntersection> iter = intersected.iterator();
    while (iter.hasNext())
    {
      IntersectionInformation ii = iter.next();
      // Only the first partner accepted by the filter decides each info; the break skips the rest.
      GEntity[] intersectedGEntities = ii.getIntersected(gentity);

      boolean noIntersection = false;
      for (int i = 0; i < intersectedGEntities.length; ++i)
      {
        if (!filter.accept(intersectedGEntities[i]))
        {
          continue;
        }

        boolean duplicate = ii.isDuplicate();
        // Duplicates count as intersecting without running the exact test.
        boolean intersects = duplicate || ((J3dIntersection) ii).intersects();

        if (Thread.currentThread().isInterrupted())
        {
          // Partial results are dropped so an interrupted query never looks complete.
          result.clear();
          return;
        }
        if (intersects)
        {
          result.add(ii);
        }
        else
        {
          // Non-intersecting infos are dropped from the cached list so later queries skip them.
          noIntersection = true;
        }
        break;
      }
      // Remove element only after iteration on it has been finished
      if (noIntersection)
      {
        iter.remove();
      }
    }
  }

  //-------------------------------------------------------------------------

  private static final class Swap
  {
    boolean swap = false;
    private static Swap SWAP = new Swap();
  }

  private final static Transform3D relativeTransform = new Transform3D();

  /**
   * Key shared by every pair with the same two geometry hashes and the same relative placement, so
   * equal pairs elsewhere in the model reuse one J3dIntersection. Both directions are hashed and
   * the smaller value is returned; swap.swap records which one was taken.
   */
  private long getIntersectionHashValue(GEntity geom1, Transform3D t1, GEntity geom2,
                                        Transform3D t2, Swap swap)
  {
    final long ge1Hash = geom1.getGeometryHashValue();
    final long ge2Hash = geom2.getGeometryHashValue();

    // Static scratch transform shared by all instances; it holds t1 inverted times t2 only until
    // the next call.
    relativeTransform.invert(t1);
    relativeTransform.mul(t2);

    long hash1 = GeometryCache.getHashValue(relativeTransform, 5381L);

    hash1 = GeometryCache.getHashValue(ge1Hash, hash1);
    hash1 = GeometryCache.getHashValue(ge2Hash, hash1);

    relativeTransform.invert(t2);
    relativeTransform.mul(t1);

    long hash2 = GeometryCache.getHashValue(relativeTransform, 5381L);
    hash2 = GeometryCache.getHashValue(ge2Hash, hash2);
    hash2 = GeometryCache.getHashValue(ge1Hash, hash2);

    // Callers must read Swap.SWAP right after this call, before another hash overwrites it.
    final boolean doSwap = hash1 < hash2;
    swap.swap = doSwap;

    return doSwap ? hash1 : hash2;
  }

  /*
   * Get the mapped intersection information for a certain entity pair.
   */
  private synchronized J3dIntersection getMappedIntersection(Long hash)
  {
    return intersectionMap.get(hash);
  }

  public void clear()
  {
    intersectionMap.clear();
    intersectedMap.clear();
  }

  //-------------------------------------------------------------------------

  private void createIntersectionInfos(SceneModel sceneModel, SEntity entity1, GEntity geom1,
                                       List<SEntity> candidates,
                                       FinalizedArrayList intersectingInfos)
  {
    Transform3D t1 = sceneModel.getTransform(entity1);
    // Partners already paired with geom1 are skipped so a repeated search adds no second entry.
    HashSet<GEntity> alreadyIntersected = new HashSet<GEntity>();
    {
      Iterator<J3dIntersection> iter = intersectingInfos.iterator();
      while (iter.hasNext())
      {
        IntersectionInformation ii = iter.next();
        GEntity[] intersectedArray = ii.getIntersected(geom1);
        for (int i = 0; i < intersectedArray.length; i++)
        {
          alreadyIntersected.add(intersectedArray[i]);
        }
      }
    }

    Set<SOpening> openings = null;
    for (int i = 0; i < candidates.size(); ++i)
    {
      SEntity entity2 = candidates.get(i);
      Transform3D t2 = sceneModel.getTransform(entity2);

      GEntity geom2 = entity2.getGeometry();
      // Candidates without geometry and the searched entity itself are skipped.
      if (geom2 != null && entity2 != entity1 && !alreadyIntersected.contains(geom2))
      {
        FinalizedArrayList intersectedInfos = intersectedMap.get(geom2);
        if (intersectedInfos == null)
        {
          // The partner side gets an unfinalized list so the pair is visible from both geometries
          // without searching the partner.
          intersectedInfos = new FinalizedArrayList(10);
          intersectedMap.put(geom2, intersectedInfos);
        }

        // Calculate whether or not the pair is duplicate, and create new IntersectInformation
        // if it has not been created yet. New pairs are mapped both ways.
        boolean duplicate = isDuplicate(geom1, t1, geom2, t2);

        Long hash = Long.valueOf(getIntersectionHashValue(geom1, t1, geom2, t2, Swap.SWAP));
        J3dIntersection info = getMappedIntersection(hash);
        if (info == null)
        {
          info = new J3dIntersection();
          intersectionMap.put(hash, info);
        }

        // One info may be reached under several geometries; contains keeps each list free of
        // repeats.
        if (!intersectingInfos.contains(info))
        {
          intersectingInfos.add(info);
        }
        if (!intersectedInfos.contains(info))
        {
          intersectedInfos.add(info);
        }

        // Pair order follows the direction whose hash won, so pairs sharing one key are stored in
        // the same direction.
        if (!Swap.SWAP.swap)
        {
          info.addIntersectionPair(geom1, geom2);
        }
        else
        {
          info.addIntersectionPair(geom2, geom1);
        }
        if (duplicate)
        {
          // The duplicate flag is only ever set here, never cleared.
          info.setIsDuplicate(true);
        }
      }
    }
  }
}
