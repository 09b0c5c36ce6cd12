package com.renlerex.saf.plugins.java3dplugin;

import com.ardor3d.scenegraph.MeshData;
import com.renlerex.sae.geometry.BoundaryRepresentation;
import com.renlerex.sae.geometry.BoundingBox;
import com.renlerex.sae.geometry.CSGSolid;
import com.renlerex.sae.geometry.Extrusion;
import com.renlerex.sae.geometry.GEntity;
import com.renlerex.sae.geometry.profile.Profile;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

import javax.media.j3d.Geometry;
import javax.media.j3d.Transform3D;
import javax.vecmath.Point3f;
import javax.vecmath.Tuple3d;
import javax.vecmath.Tuple3f;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Cache of Java3D Geometry and MeshData objects.
 */
public class GeometryCache
{
  /**
   * Status codes returned by addMappedGeometry; the public addGeometry ignores them.
   */
  private static final int FAILED = 0;
  private static final int ADDED_TO_NODE = 1;
  private static final int NEW_NODE_ADDED = 2;

  private static final Logger LOG = LoggerFactory.getLogger(GeometryCache.class);

  /**
   * Maps coordinates, rounded to 1cm, to shared Point3f instances.
   */
  private static final class PointMap
  {
    private final HashMap<Point3f, Point3f> point3fMap;
    
    public PointMap()
    {
      point3fMap = new HashMap<Point3f, Point3f>(1001);
    }
    
    /**
     * Reusable lookup key, overwritten on every call. The map must never store this object, only
     * copies of it.
     */
    private final Point3f key = new Point3f();

    public Point3f getMappedPoint3f(float x, float y, float z)
    {
      // Rounds to two decimals, for example 1.234 becomes 123.4 + 0.5 = 123.9, which truncates to
      // 123 and gives 1.23.
      x = ((long)Math.floor(x * 100.0f + 0.5f)) * 0.01f;
      y = ((long)Math.floor(y * 100.0f + 0.5f)) * 0.01f;
      z = ((long)Math.floor(z * 100.0f + 0.5f)) * 0.01f;

      key.set(x, y, z);
      Point3f result = point3fMap.get(key);
      if (result == null)
      {
        // A copy is stored because key is changed on the next call, and a mutated key would break
        // the map.
        result = new Point3f(key);
        point3fMap.put(result, result);
      }
      return result;
    }

    public void clear()
    {
      point3fMap.clear();
    }
  }

  /**
   * One map per concrete GEntity class, so entities of different classes never match each other
   * even if their geometry is equal.
   */
  private final HashMap<Class <? extends GEntity>, HashMap<CacheNode, CacheNode>> maps =
      new HashMap<Class <? extends GEntity>, HashMap<CacheNode, CacheNode>>();
  private final PointMap pointMap = new PointMap();
  private final HashMap<Class<? extends Profile>, HashMap<Profile, Profile>> profileMaps =
      new HashMap<Class<? extends Profile>, HashMap<Profile, Profile>>();

  /**
   * Returns a <code>Point3f</code> that is mapped to the coordinates given as a parameter in this
   * cache. Since this cache has the method get, this can be used to force a precision of 1cm to the
   * Point3f objects.
   * 
   * @param x the x coordinate.
   * @param y the y coordinate.
   * @param z the z coordinate.
   * @return a mapped Point3f object.
   */
  public Point3f getMappedPoint3f(final float x, final float y, final float z)
  {
    return pointMap.getMappedPoint3f(x, y, z);
  }

  /**
   * Returns a Profile that is mapped to the parameter Profile in this cache. This works only
   * for profiles, if the finality of the shell profiles is guaranteed!
   * 
   * @param profile The profile that might have another mapped to it already.
   * @return a mapped profile.
   */
  public Profile getMappedProfile(final Profile profile)
  {
    // Profiles are grouped by concrete class. The first profile seen with given equals/hashCode
    // becomes the shared instance. A profile changed after it is mapped would no longer be found.
    HashMap<Profile, Profile> profileMap = profileMaps.get(profile.getClass());
    if (profileMap == null)
    {
      profileMap = new HashMap<Profile, Profile>(101);
      profileMaps.put(profile.getClass(), profileMap);
    }
    Profile mapped = profileMap.get(profile);
    if (mapped == null)
    {
      profileMap.put(profile, profile);
      mapped = profile;
    }
    return mapped;
  }

  private HashMap<CacheNode, CacheNode> getMap(final GEntity gentity)
  {
    return getMap(gentity.getClass());
  }

  private HashMap<CacheNode, CacheNode> getMap(final Class<? extends GEntity> clazz)
  {
    HashMap<CacheNode, CacheNode> map = maps.get(clazz);
    if (map == null)
    {
      map = new HashMap<CacheNode, CacheNode>(101);
      maps.put(clazz, map);
    }
    return map;
  }

  /** Adds a new geometry into the cache.
   * @param gEntity the gEntity to which this Java3D geometry corresponds. The hash value of this geometry is used for the mapping.
   * @param geometry the geometry corresponding to the gentity.
   */
  public void addGeometry(final GEntity gEntity, final Geometry geometry)
  {
    addMappedGeometry(gEntity, geometry, getMap(gEntity));
  }

  /** Removes a geometry from the cache.
   * @param gEntity the gEntity which Java3D Geometry is removed from the cache.
   */
  public void removeGeometry(final GEntity gEntity)
  {
    removeMappedGeometry(gEntity, getMap(gEntity));
  }

  /**
   * Looks for a Java3D geometry corresponding to a gEntity object.
   * @param gEntity the GEntity to match for a geometry.
   * @return a geometry, or null if no geometry is found.
   */
  public Geometry getGeometry(final GEntity gEntity)
  {
    final Geometry mappedGeometry = getMappedGeometry(gEntity, getMap(gEntity));
    return mappedGeometry;
  }

  /** Retrieves a MeshData object corresponding to the GEntity.
   * @param gEntity the gentity to which the MeshData corresponds.
   * @return a MeshData, or null if none is found.
   */
  public MeshData getMeshData(final GEntity gEntity)
  {
    final CacheNode mappedNode = getMappedNode(gEntity, getMap(gEntity));
    return mappedNode != null ? mappedNode.meshData : null;
  }

  /** 
   * Places a MeshData object corresponding to the GEntity.
   * @param gEntity the gentity to which the MeshData corresponds.
   * @param data the MeshData to store.
   */
  public void addMeshData(final GEntity gEntity, final MeshData data)
  {
    final HashMap<CacheNode, CacheNode> map = getMap(gEntity);
    CacheNode cacheNode = map.get(new CacheNode(gEntity));
    if (cacheNode != null)
    {
      cacheNode.meshData = data;
    }
    else
    {
      cacheNode = new CacheNode(gEntity, data);
      map.put(cacheNode, cacheNode);
    }
  }

  /**
   * Clears the cache and fills it up with the GEntities provided.
   * @param geometries an enumeration of GEntities.
   */
  public void initWithGeometries(final Enumeration<GEntity> geometries)
  {
    // Discards every cached node, profile and point before refilling.
    clear();
    while (geometries.hasMoreElements())
    {
      final GEntity geometry = geometries.nextElement();
      // Only these four types are cached. Extrusions are also registered below so that their
      // profiles get shared.
      if (geometry instanceof Extrusion || geometry instanceof BoundaryRepresentation
          || geometry instanceof CSGSolid || geometry instanceof BoundingBox)
      {
        addGEntity(geometry);
      }
      if (geometry instanceof Extrusion)
      {
        final Profile profile = ((Extrusion)geometry).profile.getProfile();
        getMappedProfile(profile);
      }
    }
  }

  /** Clears out the cache. */
  public void clear()
  {
    maps.clear();
    profileMaps.clear();
    pointMap.clear();
  }

  /**
   * Adds a gentity into the cache.
   * @param gEntity the gentity to place to the cache. 
   */
  public void addGEntity(final GEntity gEntity)
  {
    if (gEntity != null && gEntity.isValid())
    {
      // Null and invalid entities are silently skipped.
      addMappedGEntity(gEntity, getMap(gEntity));
    }
  }

  /** Removes all entries that are no longer valid from the cache, i.e. nodes with no geometry, no mesh data and no valid gEntity. */
  public void removeDeletedEntries()
  {
    for (HashMap<CacheNode, CacheNode> map : maps.values())
    {
      removeDeletedEntries(map);
    }
  }

  private void removeDeletedEntries(final HashMap<CacheNode, CacheNode> map)
  {
    final Iterator<CacheNode> iter = map.values().iterator();
    while (iter.hasNext())
    {
      final CacheNode node = iter.next();
      if (!node.isValid())
      {
        iter.remove();
      }
    }
  }

  /** 
   * Retrieves the gentity from the cache that has geometrical values equal to the parameter.
   * @param gEntity the gentity to fetch geometrically equal object for.
   * @return a gentity that is geometrically equal to the parameter, or null if no object has been mapped to the geometry of that
   * object previously.
   */
  public GEntity getGEntity(final GEntity gEntity)
  {
    final GEntity mappedGEntity = getMappedGEntity(gEntity, getMap(gEntity));
    return mappedGEntity;
  }

  private int addMappedGeometry(final GEntity gEntity, final Geometry geometry, final HashMap<CacheNode, CacheNode> hashMap)
  {
    int result = FAILED;
    CacheNode node = new CacheNode(gEntity, geometry);
    // A hash of 0 is treated as "no hash". Such entities are never stored, and lookups for them
    // return null.
    if (node.hashCode() == 0)
    {
      // No problem, simply log the warning..
      LOG.warn("Warning: getGeometryHashValue returned 0 in addMappedGeometry.");
    }
    else
    {
      final CacheNode cacheNode = hashMap.get(node);
      if (cacheNode == null)
      {
        hashMap.put(node, node);
        result = NEW_NODE_ADDED;
      }
      else
      {
        // The node keeps its gEntity and mesh data; only the geometry is replaced.
        if (cacheNode.geometry != null)
        {
          LOG.warn("Warning: Geometry cache previously contained a mapping for this key. +  " +
              "The old node " + cacheNode.geometry + " is replaced with " + geometry);
        }
        cacheNode.geometry = geometry;
        result = ADDED_TO_NODE;
      }
    }
    return result;
  }

  private void removeMappedGeometry(final GEntity gEntity, final HashMap<CacheNode, CacheNode> hashMap)
  {
    if (hashMap != null)
    {
      final CacheNode cacheNode = hashMap.get(new CacheNode(gEntity));
      // The node is removed only when it holds this exact instance. A geometrically equal but
      // different entity leaves it in place. Removal drops the node's mesh data too.
      if (cacheNode != null && cacheNode.gEntity == gEntity)
      {
        hashMap.remove(cacheNode);
      }
    }
  }

  private Geometry getMappedGeometry(final GEntity gEntity, final HashMap<CacheNode, CacheNode> hashMap)
  {
    final CacheNode node = getMappedNode(gEntity, hashMap);
    return (node != null) ? node.geometry : null;
  }

  private GEntity getMappedGEntity(final GEntity gEntity, final HashMap<CacheNode, CacheNode> hashMap)
  {
    final CacheNode node = getMappedNode(gEntity, hashMap);
    return (node != null) ? node.gEntity : null;
  }

  private CacheNode getMappedNode(final GEntity gEntity, final HashMap<CacheNode, CacheNode> hashMap)
  {
    final CacheNode node = new CacheNode(gEntity);
    if (node.hashCode() == 0)
    {
      // No problem, simply log the warning..
      LOG.warn("Warning: getGeometryHashValue returned 0 in getMappedGeometry.");
    }
    else
    {
      final CacheNode testNode = hashMap.get(node);
      if (testNode != null)
      {
        // Stale nodes are evicted lazily here, so a lookup can change the map.
        if (testNode.isValid())
        {
          return testNode;
        }
        hashMap.remove(testNode);
      }
    }
    return null;
  }

  private GEntity addMappedGEntity(final GEntity gEntity, final HashMap<CacheNode, CacheNode> hashMap)
  {
    GEntity previouslyMappedGEntity = null;
    final CacheNode cacheNode = new CacheNode(gEntity);
    if (cacheNode.hashCode() == 0)
    {
      // No problem, simply log the warning..
      LOG.warn("Warning: getGeometryHashValue returned 0 in addMappedGEntity.");
    }
    else
    {
      // put replaces the whole node, so any geometry or mesh data attached to the previous node is
      // lost.
      final CacheNode previouslyMappedNode = hashMap.put(cacheNode, cacheNode);
      if (previouslyMappedNode != null)
      {
        LOG.warn("Warning: Geometry cache previously contained a mapping for this key.  " +
            "The old node " + previouslyMappedNode.gEntity + " is replaced with " + gEntity);
        previouslyMappedGEntity = previouslyMappedNode.gEntity;
      }
    }
    return previouslyMappedGEntity;
  }


  private class CacheNode
  {
    private GEntity gEntity;
    private Geometry geometry;
    private MeshData meshData;
    
    public CacheNode(final GEntity gEntity)
    {
      this.gEntity = gEntity;
    }

    public CacheNode(final GEntity gEntity, final Geometry geometry)
    {
      this(gEntity);
      this.geometry = geometry;
    }

    public CacheNode(final GEntity gEntity, final MeshData data)
    {
      this(gEntity);
      meshData = data;
    }

    /**
     * A node stays valid while it holds a geometry or mesh data, even after its gEntity is
     * deleted.
     */
    private boolean isValid()
    {
      return geometry != null
          || meshData != null
          || (gEntity != null && !gEntity.isDeleted() && gEntity.isValid());
    }

    /**
     * Nodes hash and compare by the gEntity's geometry, not its identity. This lets a fresh
     * CacheNode(gEntity) act as a lookup key for a stored node.
     */
    @Override
    public int hashCode()
    {
      return new Long(gEntity.getGeometryHashValue()).hashCode();
    }

    @Override
    public boolean equals(final Object obj)
    {
      if (obj != null)
      {
        CacheNode other = (CacheNode) obj;
        return gEntity.geometryEquals(other.gEntity);
      }
      else
      {
        return false;
      }
    }

    @Override
    public String toString()
    {
      return (gEntity != null) ? gEntity.toString() : "EMPTY NODE";
    }
  }

  /**
   * Seed for the chained hash helpers. Each step multiplies the previous hash by 33 ((h << 5) + h)
   * and adds the new value, for example getHashValue(7, 5381) = 177573 + 7 = 177580.
   */
  public static final long INITIAL_HASH_VALUE = 5381;
  
  /**
   * Coordinates are rounded to 0.1 units before mixing, for example x = 1.26 gives (long)(12.6 +
   * 0.5) = 13, contributing 13 * 673 = 8749. Each axis has its own multiplier, so swapping x and y
   * changes the hash.
   */
  public static long getHashValue(final Tuple3d point, final long prevHash)
  {
    return ((prevHash << 5) + prevHash)
        + ((long)(point.x * 10 + 0.5)) * 673
        + ((long)(point.y * 10 + 0.5)) * 1373
        + ((long)(point.z * 10 + 0.5)) * 1973;
  }

  public static long getHashValue(final Tuple3f point, final long prevHash)
  {
    return ((prevHash << 5) + prevHash)
        + ((long)(point.x * 10 + 0.5f)) * 673
        + ((long)(point.y * 10.0 + 0.5)) * 1373
        + ((long)(point.z * 10 + 0.5f)) * 1973;
  }

  /**
   * Like the above, but factor sets the precision, for example factor 100 rounds to 0.01 units.
   */
  public static long getHashValue(final Tuple3d point, final double factor, final long prevHash)
  {
    return ((prevHash << 5) + prevHash)
        + ((long)(point.x * factor + 0.5)) * 673
        + ((long)(point.y * factor + 0.5)) * 1373
        + ((long)(point.z * factor + 0.5)) * 1973;
  }

  public static long getHashValue(final float floatValue, final long prevHash)
  {
    return ((prevHash << 5) + prevHash)
        + ((long)(floatValue * 10.0 + 0.5)) * 1973;
  }

  public static long getHashValue(final double doubleValue, final long prevHash)
  {
    return ((prevHash << 5) + prevHash)
        + ((long)(doubleValue * 10 + 0.5)) * 1973;
  }

  public static long getHashValue(final int intValue, final long prevHash)
  {
    return ((prevHash << 5) + prevHash) + intValue;
  }

  public static long getHashValue(final long longValue, final long prevHash)
  {
    return ((prevHash << 5) + prevHash) + longValue;
  }

  /**
   * Shared scratch buffer. This is why the Transform3D variant is synchronized.
   */
  private static double[] matrixValues = new double[16];

  /**
   * Transform3D.get fills a row-major 4x4 matrix. The nine rotation/scale entries are hashed at
   * 0.0001 precision. The bottom row is not hashed.
   */
  public static synchronized long getHashValue(final Transform3D transform, long prevHash)
  {
    transform.get(matrixValues);
    prevHash = ((prevHash << 5) + prevHash) + ((long)(matrixValues[0] * 10000 + 0.5));
    prevHash = ((prevHash << 5) + prevHash) + ((long)(matrixValues[1] * 10000 + 0.5));
    prevHash = ((prevHash << 5) + prevHash) + ((long)(matrixValues[2] * 10000 + 0.5));
    prevHash = ((prevHash << 5) + prevHash) + ((long)(matrixValues[4] * 10000 + 0.5));
    prevHash = ((prevHash << 5) + prevHash) + ((long)(matrixValues[5] * 10000 + 0.5));
    prevHash = ((prevHash << 5) + prevHash) + ((long)(matrixValues[6] * 10000 + 0.5));
    prevHash = ((prevHash << 5) + prevHash) + ((long)(matrixValues[8] * 10000 + 0.5));
    prevHash = ((prevHash << 5) + prevHash) + ((long)(matrixValues[9] * 10000 + 0.5));
    prevHash = ((prevHash << 5) + prevHash) + ((long)(matrixValues[10] * 10000 + 0.5));
    
    // Translation entries (indices 3, 7, 11) are hashed at 0.1 precision only.
    prevHash = ((prevHash << 5) + prevHash) + ((long)(matrixValues[3] * 10 + 0.5));
    prevHash = ((prevHash << 5) + prevHash) + ((long)(matrixValues[7] * 10 + 0.5));
    prevHash = ((prevHash << 5) + prevHash) + ((long)(matrixValues[11] * 10 + 0.5));

    return prevHash;
  }
}
