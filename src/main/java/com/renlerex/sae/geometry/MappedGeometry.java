package com.renlerex.sae.geometry;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sai.geometry.IBrep;
import com.renlerex.sai.geometry.ISolid;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.SortedSet;

/**
  * A mapped geometric object is one, that is created including the geometry of another object.
  * Therefore if changes happen to the geometry of the source object, it is automatically changed.
  * In order to create a mapped geometry, an IsMappedBy relation must be specified from the source
  * instance to the mapped instance.
  *
  * @see IsMappedBy
  */

public class MappedGeometry extends GEntity implements ISolid
{
    private static final long serialVersionUID = 4965482702536042252L;

    /**
      * Creates a mapped geometry using the given source entity.
      *
      * @param parent the parent node.
      * @param source the source which will be used for the geometry.
      */
    public MappedGeometry(Entity parent, GEntity source)
    {
        super(parent, "mapped");
        // parent must be non-null: it supplies the model that this entity joins before the
        // relation is made.
        parent.getModel().add(this);
        setSource(source);
        setImportedMaterialInfo(source.getImportedMaterialInfo());
    }

    /**
      * Changes the source of the mapped geometry.
      * @param source the new source.
      */
    public void setSource(GEntity source)
    {
        // One level of mapping is unwrapped, so the relation points to the mapped entity's own
        // source.
        if (source instanceof MappedGeometry)
        {
            source = ((MappedGeometry)source).getSource();
        }

        boolean newSource = false;
        SortedSet<GEntity> relations = getRelated(IsMappedBy.class,
            false, GEntity.class);

        if (!relations.isEmpty())
        {
            // Only one source is expected; the first related entity is taken as the current one.
            GEntity old = relations.first();
            if (old != source)
            {
                old.unrelate(IsMappedBy.class, this);
                newSource = true;
            }
        }
        else
        {
            newSource = true;
        }

        // Relating the same source again changes nothing and keeps the cached hash.
        if (newSource)
        {
            source.relate(IsMappedBy.class, this);
            resetGeometryHashValue();
        }
    }

    /**
      * Returns the source of the mapped geometry.
      * @return the source.
      */
    public GEntity getSource()
    {
        SortedSet<GEntity> related = getRelated(IsMappedBy.class,
            false, GEntity.class);
        return related.isEmpty() ? null : related.first();
    }

    public IBrep getBrep()
    {
        return null;
    }

    protected javax.media.j3d.GeometryArray createGeometryArray() 
    {
         GEntity source = getSource();
         // Geometry is rebuilt from the source each time; with no source there is no geometry.
         javax.media.j3d.GeometryArray geometryArray = source != null ? source.createGeometryArray() : null;

        return geometryArray;
    }

    public double getVolume()
    {
        // Volume, hash and geometry data all delegate to the source, so they require one to be
        // set.
        return getSource().getVolume();
    }

    public boolean isSimilar(Object object)
    {
        return false;
    }

    protected long calculateGeometryHashValue()
    {
        long hashValue = getSource().calculateGeometryHashValue();
        
        return hashValue;
    }

    public String getGeometryData()
    {
        return getSource().getGeometryData();
    }

    @SuppressWarnings("unused")
    private void readObject(ObjectInputStream ois)
        throws ClassNotFoundException, IOException
    {
        // Fields are read by hand because the source is now kept as an IsMappedBy relation; a
        // stored source field is turned into that relation.
        ObjectInputStream.GetField gf = ois.readFields();
        if (gf.getObjectStreamClass().getField("source") != null)
        {
            // streams that store the source as a field
            GEntity source = (GEntity)gf.get("source", null);
            if (source != null)
            {
                setSource(source);
            }
        }
    }

    public boolean isValid()
    {
        GEntity source = getSource();
        // A geometry mapped onto itself counts as invalid.
        return source != null && source != this && source.isValid();
    }

    public boolean geometryEquals(GEntity other) 
    {
        if (!super.geometryEquals(other)) 
        {
            return false;
        }
        if (isDeleted() && other.isDeleted()) 
        {
            // both objects are deleted, skip the comparison
            return true;
        }

        GEntity src1 = getSource();
        // Mapped geometries compare by their sources, not by their own geometry.
        GEntity src2 = ((MappedGeometry) other).getSource();
        if (!objectsEqual(src1, src2)) 
        {
            return false;
        }
        return true;
    }
}
