/*
 * Abstract base for solid geometry that builds a Java 3D GeometryArray for an entity and cuts it
 * by related voids, recesses and halfspaces. Vertex, normal and color float buffers are kept as
 * transient data; custom serialization appends them after the default fields when the plugin's
 * save option is on, with a stream version that tells the reader which buffers follow. A geometry
 * hash combines the subclass's core hash with the hashes of every cutter. resetGeometryHashValue
 * marks that hash stale and drops the cached array, and the buffer getters and
 * getGeometryHashValue then recompute it and discard buffers that no longer match. geometryEquals
 * compares class, transform and cutters recursively, and getGeometryArray serves arrays from the
 * plugin's GeometryCache.
 */
package com.renlerex.sae.geometry;

import com.renlerex.sae.cad.Java3dInterface;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.ExternalProgramInterface;
import com.renlerex.sae.redox.Groups;
import com.renlerex.sae.redox.Item;
import com.renlerex.sae.redox.ObjectProperty;
import com.renlerex.sae.redox.Relation;
import com.renlerex.sae.redox.StringProperty;
import com.renlerex.sae.res.SaeRes;
import com.renlerex.sae.renlerex.SDecomposes;
import com.renlerex.sae.renlerex.SDirectedRelation;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.SPartiallyVoids;
import com.renlerex.sae.renlerex.SVoids;
import com.renlerex.sae.renlerex.construction.SOpening;
import com.renlerex.saf.plugins.java3dplugin.GeometryCache;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.java3d.Java3dTriangleIterator;
import com.renlerex.sai.geometry.CsgOperationEnum;
import com.renlerex.sai.geometry.IBrep;
import com.renlerex.sai.geometry.ISolid;
import com.renlerex.sai.geometry.ITransform;
import com.renlerex.sai.pmi.IObject;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.media.j3d.GeometryArray;
import javax.media.j3d.Transform3D;
import javax.vecmath.Point3d;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Abstract class for different geometry types.
 */
public abstract class GEntity extends CoordinateSystem implements ISolid {

    /**
     * Kept fixed so that streams written before fields were added still match this class;
     * readObject then fills absent fields with defaults.
     */
    private static final long serialVersionUID = 2402418937002874351L;

    /**
     * Used here only to warn when getGeometryArray falls back to the minimal geometry.
     */
    private static final Log LOGGER = LogFactory.getLog( GEntity.class );

    /**
     * Stream layout versions: version 1 appends the vertex and normal buffers after the default
     * fields, and version 2 also appends a color buffer size and array.
     */
    private static final int v1_VERTEX_AND_NORMAL_BUFFERS = 1;
    private static final int v2_COLOR_BUFFERS = 2;

    /**
     * The geometric object shown.
     */
    public static final int VISIBLE = 0;

    /**
     * The geometric object is not shown.
     */
    public static final int INVISIBLE = 1;

    /**
     * This geometric object has no presentation.
     */
    public static final int NO_PRESENTATION = 2;

    /**
     * Visibility of the geometry.
     */
    private int presentationType = VISIBLE;

    /**
     * Written by defaultWriteObject so the reader knows which trailing buffer data follows;
     * streams that predate this field read it as 0, meaning no trailing data.
     */
    private int versionOnStream = v2_COLOR_BUFFERS;

    /**
     * Buffer used for vertex coordinates in the format that
     * {@link javax.media.j3d.GeometryArray} uses.
     */
    private transient FloatBuffer vertexBuffer = null;

    /**
     * Uses the same format as {@link #vertexBuffer} with normal vectors
     * instead of coordinates.
     */
    private transient FloatBuffer normalBuffer = null;

    /**
     * Optional per-vertex colors in the same transient, Java 3D-ready form as the vertex buffer;
     * it is written with its own size because it may be absent.
     */
    private transient FloatBuffer colorBuffer = null;

    /**
     * The display material.
     */
    public ObjectProperty<MaterialInfo> material = new ObjectProperty<MaterialInfo>( this, null );

    /**
     * Constructor.
     *
     * @param parent Parent entity
     */
    public GEntity( Entity parent, String type ) {
        // The type argument is not passed on; only the parent reaches the superclass.
        super( parent );
    }

    @Override
    public ExternalProgramInterface getExternalProgramInterface() {
        // Returns the shared Java 3D interface instance, so every geometry subclass reports the
        // same external program.
        return Java3dInterface.getInstance();
    }

    /**
     * Returns the localized name for a specific GEntity class.
     *
     * @param clazz the class to get the localized name for
     * @return the localized name, or an empty string if none
     */
    public static String getLocalizedClassName( Class<?> clazz ) {
        // Checks run in this order and the first match wins, so a subclass gets the name of the
        // first listed ancestor it extends.
        if ( Extrusion.class.isAssignableFrom( clazz ) ) {
            return SaeRes.getString( "EXTRUSION" );
        } else if ( BoundaryRepresentation.class.isAssignableFrom( clazz ) ) {
            return SaeRes.getString( "BREP" );
        } else if ( CSGSolid.class.isAssignableFrom( clazz ) ) {
            return SaeRes.getString( "CSG_SOLID" );
        } else if ( Box.class.isAssignableFrom( clazz ) ) {
            return SaeRes.getString( "BOUNDING_BOX" );
        }

        // Any class not matched above, GEntity itself included, has no localized name.
        return "";
    }

    /**
     * Constructor.
     *
     * @param parent Parent entity
     */
    public GEntity( Entity parent, CoordinateSystem origin, String type ) {
        // Places the geometry in the given origin coordinate system instead of only under the
        // parent.
        super( parent, origin );
    }

    /**
     * Writes the default fields first, then the buffers in exactly the order readObject reads
     * them. With a vertex limit of 9 and no colors, it writes 9, the vertex array, the normal
     * array and then 0 with no color array.
     */
    private void writeObject( ObjectOutputStream stream )
        throws IOException {

        stream.defaultWriteObject();

        // Buffers are saved only when the plugin's save option is on; otherwise a single 0 tells
        // the reader that nothing follows.
        final boolean saveBuffers = Java3dPlugin.getInstance().save3DRepresentations.getValue();
        // Both the vertex and normal buffers must exist and the vertex buffer must be non-empty.
        // The normal buffer is written with the vertex size, so both are expected to hold the same
        // number of floats.
        if ( saveBuffers && ( vertexBuffer != null ) && ( normalBuffer != null ) &&
            ( vertexBuffer.limit() > 0 ) ) {

            final int vertexBufferSize = vertexBuffer.limit();
            stream.writeInt( vertexBufferSize );
            writeBuffer( stream, vertexBuffer, vertexBufferSize );
            writeBuffer( stream, normalBuffer, vertexBufferSize );

            final int colorBufferSize = ( colorBuffer != null ) ? colorBuffer.limit() : 0;

            // colorBuffer is not always needed, so the size is always written
            // and the array only when it exists.
            stream.writeInt( colorBufferSize );
            // When colorBuffer is null, writeBuffer writes nothing, which pairs with the size of 0
            // just written.
            writeBuffer( stream, colorBuffer, colorBufferSize );
        } else {
            // No color size follows this 0, matching readObject, which reads a color size only
            // after a positive vertex size.
            stream.writeInt( 0 );
        }
    }

    /**
     * A heap buffer's backing array is written as is. A direct buffer has no array, so bufferSize
     * floats are copied out from index 0. A null buffer writes nothing.
     */
    private void writeBuffer( ObjectOutputStream stream, FloatBuffer buffer, int bufferSize )
        throws IOException {

        if ( buffer != null ) {
            if ( buffer.hasArray() ) {
                stream.writeUnshared( buffer.array() );
            } else {
                final float[] array = new float[ bufferSize ];
                // Reading through a read-only view moves only the view's position, so the shared
                // buffer's position and limit stay as the renderer left them.
                final FloatBuffer tmp = buffer.asReadOnlyBuffer();
                tmp.position( 0 );
                // Copies exactly bufferSize floats; the buffer must hold at least that many from
                // index 0, or the get fails with an underflow.
                tmp.get( array );
                stream.writeUnshared( array );
            }
        }
    }

    /**
     * Reads fields by name instead of by default so that streams missing newer fields, or carrying
     * an older color field, can still be read.
     */
    private void readObject( ObjectInputStream stream )
        throws ClassNotFoundException, IOException {

        // Each get supplies the value used when the stream's class had no such field.
        final ObjectInputStream.GetField gf = stream.readFields();
        presentationType = gf.get( "presentationType", VISIBLE );
        material = (ObjectProperty<MaterialInfo>) gf.get( "material", null );
        importedMaterialInfo = (MaterialInfo) gf.get( "importedMaterialInfo", null );
        // A missing field yields 0, which the version checks below treat as a stream with no
        // buffer data.
        versionOnStream = gf.get( "versionOnStream", 0 );
        hashValue = gf.get( "hashValue", 0L );

        final ObjectStreamClass osc = gf.getObjectStreamClass();
        // Older streams carry no material. If they have a color StringProperty, its string becomes
        // the description of a new MaterialInfo; otherwise material stays an empty property.
        if ( material == null ) {
            material = new ObjectProperty<MaterialInfo>( this );
            // Checking the stream's class descriptor first avoids GetField.get failing on a field
            // name that the stream does not declare.
            if ( osc.getField( "color" ) != null ) {
                final StringProperty color = (StringProperty) gf.get( "color", null );
                final String description = color.getStringValue();
                material.setValue( new MaterialInfo( description ) );
            }
        }

        // when version 0 is read, the versionOnStream is still set as 0.
        if ( versionOnStream >= v1_VERTEX_AND_NORMAL_BUFFERS ) {
            final int vertexBufferSize = stream.readInt();
            if ( vertexBufferSize > 0 ) {
                vertexBuffer = readBuffer( stream, vertexBufferSize );
                normalBuffer = readBuffer( stream, vertexBufferSize );
                // the color buffer is stored only from version 2 on
                if ( versionOnStream >= v2_COLOR_BUFFERS ) {
                    final int colorBufferSize = stream.readInt();
                    if ( colorBufferSize > 0 ) {
                        colorBuffer = readBuffer( stream, colorBufferSize );
                    }
                }
            }
        }

        // set to 2 (the latest)
        versionOnStream = v2_COLOR_BUFFERS;
    }

    /**
     * Allocates a direct buffer in native byte order, 4 bytes per float, which suits Java 3D
     * by-reference geometry. A size of 9 allocates 36 bytes. After put, the position sits at the
     * end and the limit stays at the capacity; writeObject uses the limit and copies from index 0,
     * so the position does not matter when re-saving.
     */
    private FloatBuffer readBuffer( ObjectInputStream stream, int bufferSize )
        throws ClassNotFoundException, IOException {

        final float[] array = (float[]) stream.readUnshared();
        final FloatBuffer buffer =
            ByteBuffer.allocateDirect( bufferSize * 4 ).order( ByteOrder.nativeOrder() ).
                asFloatBuffer();
        buffer.put( array );
        return buffer;
    }

    /**
     * Returns the vertex geometry data.
     *
     * @return Returns the geometry data.
     */
    public FloatBuffer getVertexBuffer() {
        // While the hash is flagged stale, checkHashValue may find the geometry changed and null
        // the buffers. A null result then means the data must be regenerated. The flag stays set,
        // so this check repeats until getGeometryHashValue clears it.
        if ( hashValueReset ) {
            checkHashValue();
        }
        return vertexBuffer;
    }

    /**
     * Sets the vertex geometry data.
     *
     * @param vertexBuffer Vertex geometry data
     */
    public void setVertexBuffer( FloatBuffer vertexBuffer ) {
        // Setting buffers does not touch the hash; checkHashValue compares them against the
        // geometry only once a hash has been computed.
        this.vertexBuffer = vertexBuffer;
    }

    /**
     * Returns normal geometry data.
     *
     * @return Returns the geometry data.
     */
    public FloatBuffer getNormalBuffer() {
        if ( hashValueReset ) {
            checkHashValue();
        }
        return normalBuffer;
    }

    /**
     * Sets normal geometry data.
     *
     * @param normalBuffer Normal geometry data
     */
    public void setNormalBuffer( FloatBuffer normalBuffer ) {
        this.normalBuffer = normalBuffer;
    }

    /**
     * Returns color geometry data.
     *
     * @return Returns color geometry data.
     */
    public FloatBuffer getColorBuffer() {
        if ( hashValueReset ) {
            checkHashValue();
        }
        return colorBuffer;
    }

    /**
     * Sets color geometry data.
     *
     * @param colorBuffer Color geometry data
     */
    public void setColorBuffer( FloatBuffer colorBuffer ) {
        this.colorBuffer = colorBuffer;
    }

    /**
     * Returns the geometry presentation type.
     *
     * @return VISIBLE, INVISIBLE, or NO_PRESENTATION
     */
    public int getPresentationType() {
        return presentationType;
    }

    /**
     * Sets the visibility status.
     *
     * @param type VISIBLE, INVISIBLE, or NO_PRESENTATION
     */
    public void setPresentationType( int type ) {
        // The value is not checked against the three constants.
        presentationType = type;
    }

    @Override
    public IObject getObjectParent() {
        // Geometry exposes no IObject parent through this interface.
        return null;
    }

    @Override
    public void delete() {
        // The cache entry is dropped while the entity is not yet deleted. After super.delete,
        // calculateHashValue just returns the stored hash, and the geometry is marked as having no
        // presentation.
        resetGeometryHashValue();
        super.delete();
        presentationType = NO_PRESENTATION;
        vertexBuffer = null;
        normalBuffer = null;
    }

    @Override
    public double getVolume() {
        // The result is kept in the transient volume field. Only a positive value is reused, so a
        // zero or negative result is recomputed on every call.
        if ( volume > 0 ) {
            return volume;
        }
        final Item parent = getParent();
        // A semantic parent gets its volume from GeomUtils over that entity; otherwise the
        // triangles of this geometry's cut array are summed.
        if ( parent instanceof SEntity ) {
            volume = GeomUtils.getVolume( (SEntity) parent );
        } else {
            final GeometryArray ga = getGeometryArray();
            volume = GeomUtils.getVolume( new Java3dTriangleIterator( ga, null ) );
        }
        return volume;
    }

    /**
     * Returns the cut geometry array of this geometry, using the geometry
     * cache. If the creation of geometry fails, a minimal geometry is
     * returned instead.
     *
     * @return the geometry array
     */
    public final GeometryArray getGeometryArray() {
        // Halfspaces skip the cache and cutting and build a fresh array on each call. Other
        // geometry is looked up in the cache, and on a miss it is created, cut and stored.
        final GeometryCache cache = Java3dPlugin.getInstance().getGeometryCache();

        GeometryArray ga = null;
        if ( this instanceof Halfspace ) {
            ga = createGeometryArray();
        } else {
            ga = (GeometryArray) cache.getGeometry( this );
            // A null creation result is never cached, so a failing geometry is retried on every
            // call.
            if ( ga == null ) {
                ga = createGeometryArray();
                if ( ga != null ) {
                    ga = cutGeometryArray( ga );
                    cache.addGeometry( this, ga );
                }
            }
        }

        if ( ga == null ) {
            // The minimal geometry stands in for failures so that callers never receive null.
            ga = GeometryFactory.getInstance().getMinimalGeometry();
            LOGGER.warn( "Unsuccessfull geometry creation for " + this );
        }

        return ga;
    }

    /**
     * Actual method that constructs the {@link GeometryArray}.
     * @return Corresponding {@link GeometryArray}.
     */
    protected abstract GeometryArray createGeometryArray();

    /**
     * Returns geometry data in string.
     *
     * @return Returns geometry data as string
     */
    public abstract String getGeometryData();

    /**
     * Check if given object is similar to this one.
     *
     * @param o Object which is checked
     * @return boolean Boolean
     */
    public abstract boolean isSimilar( Object o );

    /**
     * Check if geometry of this object is valid.
     *
     * @return boolean Boolean
     */
    public abstract boolean isValid();

    /**
     * Serialized hash of the core geometry and all its cutters; 0 means not yet computed.
     */
    private long hashValue = 0;
    /**
     * Transient, so it reads back as false; set by resetGeometryHashValue and cleared only in
     * getGeometryHashValue.
     */
    private transient boolean hashValueReset = false;

    /**
     * The purpose of this method is to reassure that possibly unexpected changes to geometry
     * are handled in order use cached geometry.
     */
    public final void checkHashValue() {
        // Acts only when a hash already exists and buffers are present to discard. On a mismatch,
        // the cached array is evicted, the hash updated and the buffers nulled so they are rebuilt
        // from the new geometry.
        if ( hashValue != 0 && vertexBuffer != null && normalBuffer != null ) {
            final long newHashValue = calculateHashValue();
            if ( newHashValue != hashValue ) {
                Java3dPlugin.getInstance().getGeometryCache().removeGeometry( this );
                hashValue = newHashValue;
                resetBuffers();
            }
        }
    }

    /**
     * Returns a hash value for this object. Hash value is used to
     * compare/access the 3D structure in the cache.
     * @return Hash value
     */
    public final long getGeometryHashValue() {
        // Computed lazily on first use or after a reset. Buffers are dropped only if the value
        // actually changed. A computed value of 0 is recomputed on every call, because 0 also
        // means not computed.
        if ( hashValue == 0 || hashValueReset ) {
            final long newHashValue = calculateHashValue();
            if ( newHashValue != hashValue ) {
                resetBuffers();
                hashValue = newHashValue;
            }
            hashValueReset = false;
        }
        return hashValue;
    }

    /**
     * Returns a hash value for this object, including the transformation
     * relative to parent.
     * @return Hash value
     */
    public final long getTransformedGeometryHashValue() {
        // Folds this geometry's placement relative to its parent into the core hash, so the same
        // shape at two placements hashes differently.
        return GeometryCache.getHashValue( getTransformation(), getGeometryHashValue() );
    }

    private long calculateHashValue() {
        // A deleted entity keeps its last hash instead of walking relations that deletion may have
        // changed.
        if ( isDeleted() ) {
            return hashValue;
        }
        // The subclass's hash of the uncut shape comes first; voids, recesses and halfspaces are
        // then folded in by getCutsGeometryHashValue.
        long newHashValue = calculateGeometryHashValue();
        newHashValue = getCutsGeometryHashValue( newHashValue );

        return newHashValue;
    }

    /**
     * Only the buffers are cleared; eviction from the cache is done by the callers.
     */
    private void resetBuffers() {
        vertexBuffer = null;
        normalBuffer = null;
        colorBuffer = null;
    }

    /**
     * This method has to be called when this geometry is changed. This
     * is important so that the 3D representation is removed from the cache
     * if it is updated in any way.
     */
    public void resetGeometryHashValue() {
        // Eviction happens once per stale period: a second reset before the hash is recomputed
        // finds the flag already set and skips it, and a never-computed hash has nothing cached.
        if ( hashValue != 0 && !hashValueReset ) {
            // Instead of removal of this from cache here, it would be cleaner
            // to empty cache and redraw all. The problem with later case is that
            // multiple geometry change of an object triggers uncontrolable
            // clear of cache. E.g. model check may case simultaneous changes to shape
            // and cut chapes.
            Java3dPlugin.getInstance().getGeometryCache().removeGeometry( this );
        }
        hashValueReset = true;
    }

    /**
     * Creates hash value that will be used for referencing and caching
     * geometry. Hash is calculated based on core geometry data without taking
     * cuts and voids into account.
     * @return Hash of core geometry
     */
    protected abstract long calculateGeometryHashValue();

    /**
     * Compares this GEometry to the given GEntity against their geometrical
     * representations only. That is, color, name etc. are not compared.
     *
     * @param o GEntity to compare to
     * @return boolean true if geometrically similar, false if not
     */
    public boolean geometryEquals( GEntity o ) {
        // In this class only deletion state, class, transform and the cutters are compared; no
        // shape data is compared here. Cutters are compared through geometryEquals recursively.
        if ( o == this ) {
            return true;
        }
        if ( o == null ) {
            return false;
        }
        if ( isDeleted() != o.isDeleted() ) {
            return false;
        }
        if ( this.getClass() != o.getClass() ) {
            return false;
        }
        if ( !objectsEqual( this.getTransform(), o.getTransform() ) ) {
            return false;
        }
        if ( !voidsEqual( SVoids.class, o ) ) {
            return false;
        }
        if ( !voidsEqual( SPartiallyVoids.class, o ) ) {
            return false;
        }
        if ( !halfSpacesEqual( o ) ) {
            return false;
        }
        return true;
    }

    private boolean halfSpacesEqual( GEntity o ) {
        // compare halfspaces
        final Set<GEntity> myHalfspaces = getRelated( Cuts.class, false, GEntity.class );
        // Halfspaces are the GEntity objects related to this geometry itself through Cuts, not to
        // the parent.
        final Set<GEntity> otherHalfSpaces = o.getRelated( Cuts.class, false, GEntity.class );
        if ( !halfSpacesEqual( myHalfspaces, otherHalfSpaces ) ) {
            return false;
        }
        return true;
    }

    /**
     * Sizes must match, then every element of this side needs at least one geometrically equal
     * element on the other side; the check runs from this side only.
     */
    private boolean halfSpacesEqual( Set<GEntity> myHalfSpaces, Set<GEntity> otherHalfSpaces ) {
        if ( myHalfSpaces.size() != otherHalfSpaces.size() ) {
            return false;
        }
        for ( final GEntity g1 : myHalfSpaces ) {
            boolean found = false;
            for ( final GEntity g2 : otherHalfSpaces ) {
                if ( g1.geometryEquals( g2 ) ) {
                    found = true;
                }
            }
            if ( !found ) {
                return false;
            }
        }

        return true;
    }

    private boolean voidsEqual( Class<? extends SDirectedRelation> voidingRelation, GEntity o ) {
        // Collects the parent's voids of the given relation kind together with those of the entity
        // it decomposes, the same set used for hashing.
        final Set<SEntity> myVoids = getAllVoids( getParent(), voidingRelation );
        final Set<SEntity> otherVoids = getAllVoids( o.getParent(), voidingRelation );

        if ( !setsGeometryEquals( myVoids, otherVoids ) ) {
            return false;
        }
        return true;
    }

    private boolean setsGeometryEquals( Set<SEntity> myVoids, Set<SEntity> otherVoids ) {
        if ( myVoids.size() != otherVoids.size() ) {
            return false;
        }
        for ( final SEntity v1 : myVoids ) {
            // A void without geometry makes the sets unequal at once; a null geometry on the other
            // side just fails geometryEquals.
            final GEntity g1 = v1.getGeometry();
            if ( g1 == null ) {
                return false;
            }
            boolean found = false;
            for ( final SEntity v2 : otherVoids ) {
                final GEntity g2 = v2.getGeometry();
                if ( g1.geometryEquals( g2 ) ) {
                    found = true;
                }
            }
            if ( !found ) {
                return false;
            }
        }

        return true;
    }

    /**
     * Two nulls or the same reference are equal, and a single null is not. Two GEntity values are
     * compared by geometry, and anything else by equals.
     */
    protected static boolean objectsEqual( Object o1, Object o2 ) {
        if ( o1 == o2 ) {
            return true;
        }
        if ( ( o1 == null ) && ( o2 != null ) ) {
            return false;
        }
        if ( ( o1 != null ) && ( o2 == null ) ) {
            return false;
        }
        if ( ( o1 != null ) && ( o2 != null ) ) {
            if ( ( o1 instanceof GEntity ) && ( o2 instanceof GEntity ) ) {
                if ( !( (GEntity) o1 ).geometryEquals( (GEntity) o2 ) ) {
                    return false;
                }
            } else if ( !o1.equals( o2 ) ) {
                return false;
            }
        }

        return true;
    }

    /**
     * Shared scratch set for the entities a parent is related to through SDecomposes. Every use
     * locks the set and clears it first, because the lock is reentrant and a nested geometry build
     * on the same thread can clear it mid-use.
     */
    private final static TreeSet<Entity> DECOMPOSES = new TreeSet<Entity>();

    /**
     * Cuts a GeometryArray using SVoids and Halfspaces.
     *
     * Notice that final brep may not have any polygons. If they are removed in the cutting
     * operation. In this position of code, we create an empty polygon to keep
     * user happy: create a single polygon with 3 identical points.
     *
     * @param ga Source geometry array
     * @return cutted geometry array
     */
    protected final GeometryArray cutGeometryArray( GeometryArray ga ) {
        // Cutting needs the semantic parent, since voids and recesses hang on it; without one,
        // only halfspaces cut.
        final Item parent = getParent();
        // The inverse of this geometry's global transform maps each cutter's global transform into
        // this geometry's local frame: relative = globalInverse × cutterGlobal.
        final TransformationMatrix globalInverted = getGlobalTransformation();
        globalInverted.invert();

        // Stays null until the first cut, and each step wraps ga into a PolygonBrep only when
        // needed; if nothing cuts, the original ga is returned unchanged.
        PolygonBrep result = null;
        if ( parent != null ) {
            synchronized ( DECOMPOSES ) {
                DECOMPOSES.clear();
                parent.getRelated( SDecomposes.class, false, Entity.class, 1,
                    DECOMPOSES );

                // Cuts on the container this parent decomposes are applied first, then the
                // parent's own voids and recesses, then halfspaces.
                if ( DECOMPOSES.isEmpty() == false ) { // Object may cut it's container
                    // The container is taken into a local before any cutting, because building a
                    // cutter's geometry can re-enter the lock and clear the set.
                    final Item composingParent = DECOMPOSES.first();
                    result =
                        cutJ3dShapeWithVoids( ga, result, composingParent, globalInverted );
                    result =
                        cutJ3dShapeWithRecesses( ga, result, composingParent, globalInverted );
                    DECOMPOSES.clear();
                }
            }

            // Voids
            result = cutJ3dShapeWithVoids( ga, result, parent, globalInverted );

            // Recesses
            result = cutJ3dShapeWithRecesses( ga, result, parent, globalInverted );
        }

        // Cutting done with halfspaces -- GEntity as target
        result = cutJ3dShapeWithHalfspaces( ga, result, globalInverted );

        if ( result != null ) {
            // An empty result becomes one degenerate triangle at the origin, so the returned array
            // is never empty.
            if ( result.getNumberOfPolygons() == 0 ) {
                final Point3d firstPoint = new Point3d();
                result.addPolygon( new Point3d[]{ firstPoint, firstPoint, firstPoint },
                                   null, null, null );
            }
            ga = SolidOps.getGeometryArray( result );
        }

        return ga;
    }

    /**
     * All opening solids are collected and subtracted in a single difference. An opening that
     * throws is printed and skipped, while the others still cut.
     */
    private PolygonBrep cutJ3dShapeWithVoids(
        GeometryArray ga, PolygonBrep result, Item parent, TransformationMatrix globalInv ) {
        final SortedSet<SOpening> voids = parent.getRelated( SVoids.class, false, SOpening.class );

        if ( ( voids != null ) && ( voids.size() > 0 ) ) {
            final Transform3D voidRelative = new Transform3D();
            final ArrayList<PolygonBrep> voidContainers = new ArrayList<PolygonBrep>();

            for ( final SOpening opening : voids ) {
                try {
                    final TransformationMatrix voidGlobal =
                        opening.getGlobalTransformation();
                    // The same Transform3D is overwritten for each opening.
                    voidRelative.mul( globalInv, voidGlobal );
                    final GEntity geometry = opening.getGeometry();
                    cutWithGeometries( geometry, voidContainers, voidRelative, opening );
                } catch ( final Exception e ) {
                    e.printStackTrace();
                }
            }
            if ( !voidContainers.isEmpty() ) {
                if ( result == null ) {
                    result = new PolygonBrep( ga, null );
                }
                result = SolidOperation.difference( result, voidContainers );
            }
        }
        return result;

    }

    private void cutWithGeometries(
        GEntity geometry, ArrayList<PolygonBrep> voidContainers, Transform3D voidRelative,
        SOpening opening ) {
        // A mapped geometry is replaced by its source before its type is checked.
        if ( geometry instanceof MappedGeometry ) {
            geometry = ( (MappedGeometry) geometry ).getSource();
        }
        // For a direct extrusion void, the opening's cut-profile-holes flag is passed on.
        if ( geometry instanceof Extrusion ) {
            final Extrusion extrusion = (Extrusion) geometry;
            cutWithExtrusion( extrusion, voidRelative, opening.isCutProfileHoles(),
                              voidContainers );
        } else if ( geometry instanceof MultiGeometry ) {
            // Each child's own transformation is composed onto the void's relative transform
            // before recursing, so nested multi-geometries keep their offsets.
            final MultiGeometry multiGeometry = (MultiGeometry) geometry;
            final TransformationMatrix tm = new TransformationMatrix();
            for ( final GEntity childGeometry : multiGeometry.getGeometries() ) {
                tm.mul( voidRelative, childGeometry.getTransformation() );
                cutWithGeometries( childGeometry, voidContainers, tm, opening );
            }
        } else if ( geometry instanceof BoundaryRepresentation ) {
            final BoundaryRepresentation brep = (BoundaryRepresentation) geometry;
            cutWithBrep( brep, voidRelative, voidContainers );
        } else if ( geometry instanceof CSGSolid ) {
            final CSGSolid solid = (CSGSolid) geometry;
            cutWithSolid( solid, voidRelative, voidContainers );
        } else if ( geometry != null ) {
            final GeometryArray voidShape = geometry.getGeometryArray();
            if ( voidShape != null ) {
                voidContainers.add( new PolygonBrep( voidShape, voidRelative ) );
            }
        }
    }

    /**
     * Only extrusion children contribute. The first child is placed at the void's transform, and
     * the second is placed at that transform times its own, and only for a union. Any other child
     * type, and the second child of other operations, add nothing.
     */
    private void cutWithSolid(
        CSGSolid solid, Transform3D voidRelative, ArrayList<PolygonBrep> voidList ) {

        final CsgOperationEnum operation = solid.getOperation();

        final GEntity child1 = (GEntity) solid.getChild1();
        final GEntity child2 = (GEntity) solid.getChild2();

        if ( child1 instanceof Extrusion ) {
            final Extrusion extrusion = (Extrusion) child1;
            cutWithExtrusion( extrusion, voidRelative, true, voidList );
        }

        final TransformationMatrix childGlobal = new TransformationMatrix( voidRelative );
        childGlobal.mul( solid.getChild2Transformation() );

        if ( ( child2 instanceof Extrusion ) && ( operation == CsgOperationEnum.UNION ) ) {
            final Extrusion extrusion = (Extrusion) child2;
            cutWithExtrusion( extrusion, childGlobal, true, voidList );

        }
    }

    private void cutWithExtrusion(
        Extrusion voidExt, Transform3D voidRelative, boolean cutProfileHoles,
        ArrayList<PolygonBrep> voidList ) {

        // Extrusions may be broken with erronous data.
        if ( ( voidExt.route == null ) || ( voidExt.profile == null ) ) {
            return;
        }
        Point[] voidRoute = voidExt.route.getOuterCurve();
        Point[] voidProf = voidExt.profile.getOuterCurve();
        // A profile under 4 points or a route under 2 points is reported on standard output and
        // skipped.
        if ( ( voidProf.length < 4 ) || ( voidRoute.length < 2 ) ) {
            System.out.println( "Shape cutting failed: Invalid extrusion void" );
            return;
        }
        // The profile is filtered before extruding, and only the outer curves of profile and route
        // are used.
        voidProf = GeomUtils.filterPolyline( voidProf, 2.0, true );
        final GeometryArray ga =
            GeometryFactory.getInstance().createExtrusion( voidProf, null, voidRoute );
        voidList.add( new PolygonBrep( ga, voidRelative ) );
    }

    private void cutWithBrep(
        BoundaryRepresentation brep, Transform3D voidRelative, ArrayList<PolygonBrep> voidList ) {
        // A null brep adds nothing; otherwise its whole array, placed by the void transform, is
        // added.
        if ( brep != null ) {
            final GeometryArray ga = brep.getGeometryArray();
            voidList.add( new PolygonBrep( ga, voidRelative ) );
        }
    }

    private PolygonBrep cutJ3dShapeWithHalfspaces(
        GeometryArray ga, PolygonBrep result, TransformationMatrix globalInverted ) {
        // Only Halfspace instances related to this geometry through Cuts are applied.
        final SortedSet<Halfspace> halfspaces = getRelated( Cuts.class, false, Halfspace.class );

        if ( halfspaces.size() > 0 ) {
            if ( result == null ) {
                result = new PolygonBrep( ga, null );
            }

            // Each halfspace is subtracted in its own difference, in set order. A failing one is
            // printed and skipped, and the result keeps the cuts made so far.
            for ( final Halfspace hs : halfspaces ) {
                try {
                    final TransformationMatrix hsTrans = hs.getTransformation();
                    final GeometryArray hsGa = (GeometryArray) hs.createHalfspaceGeometry( hsTrans );
                    final PolygonBrep brep = new PolygonBrep( hsGa, null );
                    result =
                        SolidOperation.difference( result, new PolygonBrep[]{ brep } );
                } catch ( final Exception exception ) {
                    exception.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Recesses are openings on the parent through SPartiallyVoids, each mapped into this
     * geometry's frame like voids.
     */
    private PolygonBrep cutJ3dShapeWithRecesses(
        GeometryArray ga, PolygonBrep result, Item parent, TransformationMatrix globalInverted ) {
        final SortedSet<SOpening> recesses =
            parent.getRelated( SPartiallyVoids.class, false, SOpening.class );
        if ( ( recesses != null ) && ( recesses.size() > 0 ) ) {
            final ArrayList<PolygonBrep> breps = new ArrayList<PolygonBrep>( recesses.size() );
            for ( final SEntity oRecess : recesses ) {
                final GEntity gentity = oRecess.getGeometry();
                // Openings without geometry are skipped.
                if ( gentity == null ) {
                    continue;
                }
                final TransformationMatrix recessGlobal = oRecess.getGlobalTransformation();
                final Transform3D recessRelative = new Transform3D();
                recessRelative.mul( globalInverted, recessGlobal );

                // Cutting recesses with SOpening's geometry
                final GeometryArray cutGa = gentity.getGeometryArray();
                breps.add( new PolygonBrep( cutGa, recessRelative ) );
            }
            // Once any recess is found, the result is created and the difference runs, even if
            // every recess lacked geometry and the list is empty.
            if ( result == null ) {
                result = new PolygonBrep( ga, null );
            }
            result = SolidOperation.difference( result, breps );
        }
        return result;
    }

    /**
     * The hash covers the same three cutter kinds that cutGeometryArray applies, so a change to
     * any cutter changes the key. Without a parent, only halfspaces are folded in.
     */
    private long getCutsGeometryHashValue( long hash ) {
        Item parent = getParent();
        if ( parent != null ) {
            hash = getVoidsGeometryHashValue( hash, parent );
            hash = getRecessesGeometryHashValue( hash, parent );
        }
        hash = getHalfspacesGeometryHashValue( hash, this );
        return hash;
    }

    /**
     * The count is folded in first, then the per-void hashes sorted ascending so set iteration
     * order cannot change the result. Hashes 7 and 3 fold as count 2, then 3, then 7.
     */
    private long getVoidsGeometryHashValue( long hash, Item parent ) {
        Set<SEntity> voids = getAllVoids( parent, SVoids.class );

        int voidsSize = voids.size();

        if ( voidsSize > 0 ) {
            hash = GeometryCache.getHashValue( voidsSize, hash );
            long[] hashSortArray = new long[ voidsSize ];
            int i = 0;
            Iterator<SEntity> iter = voids.iterator();
            while ( iter.hasNext() ) {
                GEntity geom = iter.next().getGeometry();
                hashSortArray[i] = getHashValue( geom );
                i++;
            }
            Arrays.sort( hashSortArray );
            for ( i = 0; i < hashSortArray.length; i++ ) {
                hash = GeometryCache.getHashValue( hashSortArray[i], hash );
            }
        }
        return hash;
    }

    /**
     * Returns the parent's directly related entities plus those of the first entity found through
     * SDecomposes. With no parent it returns an empty immutable set, which callers only read.
     */
    private static Set<SEntity> getAllVoids( Item parent, Class<? extends Relation> relationClass ) {
        if ( parent != null ) {

            SortedSet<SEntity> voids = parent.getRelated( relationClass, false, SEntity.class );
            synchronized ( DECOMPOSES ) {
                DECOMPOSES.clear();
                parent.getRelated( SDecomposes.class, false, Entity.class, 1,
                    DECOMPOSES );

                if ( DECOMPOSES.isEmpty() == false ) {
                    final Item composingParent = DECOMPOSES.first();
                    voids.addAll( composingParent.getRelated( relationClass, false,
                        SEntity.class ) );
                }
            }
            return voids;
        } else {
            return Collections.emptySet();
        }
    }

    /**
     * Serialized alongside material and read back by name in readObject.
     */
    private MaterialInfo importedMaterialInfo = null;

    /**
     * Transient, so after deserialization it is 0.0 rather than -1.0; both fail the positive check
     * in getVolume and force a recompute.
     */
    protected transient double volume = -1.0;

    /**
     * Starts from 5381, then folds in the child's global transform expressed in this geometry's
     * frame, then the child's geometry hash. A null child returns 5381 and prints a warning.
     */
    private long getHashValue( GEntity child ) {
        long hash = 5381L;
        if ( child != null ) {
            TransformationMatrix global = this.getGlobalTransformation();
            global.invert();
            TransformationMatrix childTm = child.getGlobalTransformation();
            childTm.mul( global, childTm );
            hash = GeometryCache.getHashValue( childTm, hash );
            hash = GeometryCache.getHashValue( child.getGeometryHashValue(), hash );
        } else {
            System.out.println( "Warning: Cut has no geometry: " + getClass() );
        }
        return hash;
    }

    /**
     * Called with this geometry. Halfspaces are folded in set order without sorting, and null
     * elements are skipped.
     */
    private long getHalfspacesGeometryHashValue( long hash, Item parent ) {
        SortedSet<GEntity> halfspaces = parent.getRelated( Cuts.class, false, GEntity.class );
        if ( halfspaces != null ) {
            int halfspacesSize = halfspaces.size();
            if ( halfspacesSize > 0 ) {
                hash = GeometryCache.getHashValue( halfspacesSize, hash );
                for ( GEntity halfspace : halfspaces ) {
                    if ( halfspace != null ) {
                        hash =
                            GeometryCache.getHashValue(
                                halfspace.getGeometryHashValue(), hash );
                    }
                }
            }
        }
        return hash;
    }

    /**
     * Mirrors getVoidsGeometryHashValue for SPartiallyVoids, again sorting the per-recess hashes.
     */
    private long getRecessesGeometryHashValue( long hash, Item parent ) {
        Set<SEntity> recesses = getAllVoids( parent, SPartiallyVoids.class );
        int recessesSize = recesses.size();

        if ( recessesSize > 0 ) {
            hash = GeometryCache.getHashValue( recessesSize, hash );
            int i = 0;
            long[] hashSortArray = new long[ recessesSize ];
            Iterator<SEntity> iter = recesses.iterator();
            while ( iter.hasNext() ) {
                GEntity geom = iter.next().getGeometry();
                hashSortArray[i] = getHashValue( geom );
                i++;
            }
            Arrays.sort( hashSortArray );
            for ( i = 0; i < hashSortArray.length; i++ ) {
                hash = GeometryCache.getHashValue( hashSortArray[i], hash );
            }
        }
        return hash;
    }

    public void setImportedMaterialInfo( MaterialInfo info ) {
        importedMaterialInfo = info;
    }

    public MaterialInfo getImportedMaterialInfo() {
        return importedMaterialInfo;
    }

    /**
     * @return layer of entity, null if none
     */
    public Layer getLayer() {
        // The first Layer in the related set's sort order is returned, so with several layers only
        // that one is reported.
        SortedSet<Layer> layers = getRelated( Groups.class, false, Layer.class );
        if ( !layers.isEmpty() ) {
            return layers.first();
        }
        return null;
    }

    /**
     * This class exposes no boundary representation through the interface.
     */
    @Override
    public IBrep getBrep() {
        return null;
    }

    /**
     * Returns null here, so the transform check in geometryEquals treats any two instances as
     * equal unless a subclass overrides this.
     */
    @Override
    public ITransform getTransform() {
        return null;
    }

    /**
     * The given transform is ignored in this class.
     */
    @Override
    public void setTransform( ITransform transform ) {}
}
