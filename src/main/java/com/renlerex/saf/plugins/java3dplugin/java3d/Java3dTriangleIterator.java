package com.renlerex.saf.plugins.java3dplugin.java3d;

import com.renlerex.sae.geometry.TransformationMatrix;
import com.renlerex.saf.plugins.java3dplugin.TriangleIterator;
import com.sun.j3d.utils.geometry.GeometryInfo;

import java.nio.FloatBuffer;

import javax.media.j3d.Geometry;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.J3DBuffer;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TriangleArray;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;

/**
 * Java3dTriangleIterator iterates over the triangles of a Shape3D geometry,
 * applying the given transform.
 */
public final class Java3dTriangleIterator extends TriangleIterator
{
	private final Geometry geometry;
	private final int nTriangles;
	private int current = 0;
	/**
	 * Scratch objects reused by next(Vector3d) to avoid allocating per triangle, so calls on one
	 * instance must not overlap.
	 */
	private final Point3d t1 = new Point3d();
	private final Point3d t2 = new Point3d();
	private final Point3d t3 = new Point3d();
	private final Vector3d n1 = new Vector3d();
	private final Vector3d n2 = new Vector3d();
	private FloatBuffer buffer;
	/**
	 * Stride of one interleaved vertex; x, y and z index the coordinate inside it.
	 */
	private final float[] array;
	// offsets of the coordinate within one interleaved vertex
	private final int x, y, z;

	/**
	 * Constructs a new Java3dTriangleIterator object.
	 * Accepts only Shape3D objects that have a TriangleArray geometry.
	 * 
	 * @param shape
	 *            The Shape3D object to be iterated.
	 */
	public Java3dTriangleIterator(final Shape3D shape)
	{
		this(shape, null);
	}

	/**
	 * Constructs a new Java3dTriangleIterator object.
	 * Accepts only Shape3D objects that have a TriangleArray geometry.
	 * 
	 * @param shape
	 *            The Shape3D object to be iterated.
	 * @param transform
	 *            The transform to be applied to the resulting coordinates.
	 */
	public Java3dTriangleIterator(final Shape3D shape, final Transform3D transform)
	{
		this(shape != null ? shape.getGeometry() : null, transform);
	}

    /**
     * Constructs a new Java3dTriangleIterator object.
     * Accepts only Geometry objects that have a TriangleArray geometry.
     * 
     * @param geometry
     *            The Geometry object to be iterated.
     * @param transform
     *            The transform to be applied to the resulting coordinates.
     */
	public Java3dTriangleIterator(final Geometry geometry, final Transform3D transform)
	{
		// An identity transform is stored as null so the per-point multiply is skipped.
		if (transform != null && !TransformationMatrix.isIdentity(transform)) {
			this.transform = transform;
		} else {
			this.transform = null;
		}

		this.geometry = geometry;

		if (this.geometry instanceof TriangleArray) {
			final TriangleArray ta = (TriangleArray) this.geometry;
			final int vertexFormat = ta.getVertexFormat();
			final int nio = GeometryArray.INTERLEAVED | GeometryArray.USE_NIO_BUFFER;
			// Texture coordinates come first in an interleaved vertex.
			final int tex = ((vertexFormat & GeometryArray.TEXTURE_COORDINATE_4) == GeometryArray.TEXTURE_COORDINATE_4 ? 4
					: (vertexFormat & GeometryArray.TEXTURE_COORDINATE_3) == GeometryArray.TEXTURE_COORDINATE_3 ? 3
					: (vertexFormat & GeometryArray.TEXTURE_COORDINATE_2) == GeometryArray.TEXTURE_COORDINATE_2 ? 2 : 0)
					* ta.getTexCoordSetCount();
			if ((vertexFormat & GeometryArray.BY_REFERENCE) != 0 && (vertexFormat & nio) != nio) {
				// Separate or non-NIO data cannot be read with getCoordinate or as an interleaved
				// buffer, so the coordinates are copied through GeometryInfo, three floats each.
				final Point3f[] coordinates = new GeometryInfo(ta).getCoordinates();
				buffer = FloatBuffer.allocate(3 * coordinates.length);
				for (final Point3f c : coordinates) {
					buffer.put(c.x).put(c.y).put(c.z);
				}
				array = new float[3];
				nTriangles = coordinates.length / 3;
				buffer.position(0);
				x = 0;
				y = 1;
				z = 2;
			} else if ((vertexFormat & GeometryArray.BY_REFERENCE) != 0) {
				// COLOR_4 contains the COLOR_3 bit, so this test must come before the COLOR_3 one,
				// or a four-component colour would be read with a 9-float stride.
				if ((vertexFormat & GeometryArray.NORMALS) == GeometryArray.NORMALS &&
                    (vertexFormat & GeometryArray.COORDINATES) == GeometryArray.COORDINATES &&
                    (vertexFormat & GeometryArray.COLOR_4) == GeometryArray.COLOR_4) {
                    final J3DBuffer interleavedVertexBuffer =
                            ta.getInterleavedVertexBuffer();
                    buffer = ((FloatBuffer) interleavedVertexBuffer.getBuffer())
                            .asReadOnlyBuffer();
                    // 10 floats per vertex after any texture coordinates, with the coordinate as
                    // the last three; e.g. a capacity of 300 gives 300 / 30 = 10 triangles.
                    array = new float[tex + 10];
                    nTriangles = buffer.capacity() / (array.length * 3);
                    buffer.position(0);
                    x = tex + 7;
                    y = tex + 8;
                    z = tex + 9;
                } else
				if ((vertexFormat & GeometryArray.NORMALS) == GeometryArray.NORMALS &&
                    (vertexFormat & GeometryArray.COORDINATES) == GeometryArray.COORDINATES &&
                    (vertexFormat & GeometryArray.COLOR_3) == GeometryArray.COLOR_3) {
                    final J3DBuffer interleavedVertexBuffer =
                            ta.getInterleavedVertexBuffer();
                    buffer = ((FloatBuffer) interleavedVertexBuffer.getBuffer())
                            .asReadOnlyBuffer();
                    // 9 floats per vertex after any texture coordinates, the coordinate at 6 to 8.
                    array = new float[tex + 9];
                    nTriangles = buffer.capacity() / (array.length * 3);
                    buffer.position(0);
                    x = tex + 6;
                    y = tex + 7;
                    z = tex + 8;
                } else
				if ((vertexFormat & GeometryArray.NORMALS) == GeometryArray.NORMALS &&
                    (vertexFormat & GeometryArray.COORDINATES) == GeometryArray.COORDINATES) {
                    final J3DBuffer interleavedVertexBuffer =
                            ta.getInterleavedVertexBuffer();
                    buffer = ((FloatBuffer) interleavedVertexBuffer.getBuffer())
                            .asReadOnlyBuffer();
                    // Normal and coordinate after any texture coordinates: 6 floats, coordinate at
                    // 3 to 5.
                    array = new float[tex + 6];
                    nTriangles = buffer.capacity() / (array.length * 3);
                    buffer.position(0);
                    x = tex + 3;
                    y = tex + 4;
                    z = tex + 5;
                } else if ((vertexFormat & GeometryArray.COORDINATES) == GeometryArray.COORDINATES) {
                    final J3DBuffer interleavedVertexBuffer =
                            ta.getInterleavedVertexBuffer();
                    buffer = ((FloatBuffer) interleavedVertexBuffer.getBuffer())
                            .asReadOnlyBuffer();
                    // No normals: texture coordinates and colour (if any) precede the coordinate,
                    // which is the last three floats of the vertex.
                    int stride = 3;
                    if ((vertexFormat & GeometryArray.COLOR_4) == GeometryArray.COLOR_4) {
                        stride += 4;
                    } else if ((vertexFormat & GeometryArray.COLOR_3) == GeometryArray.COLOR_3) {
                        stride += 3;
                    }
                    stride += tex;
                    array = new float[stride];
                    nTriangles = buffer.capacity() / (array.length * 3);
                    buffer.position(0);
                    x = stride - 3;
                    y = stride - 2;
                    z = stride - 1;
                } else {
                    // A by-reference format without coordinates has nothing to iterate, so size is
                    // 0.
                    nTriangles = 0;
                    array = null;
                    x = 0;
                    y = 0;
                    z = 0;				    
				}
			} else {
                // Three vertices per triangle; e.g. 10 vertices give 3 triangles and the leftover
                // vertex is ignored.
                nTriangles = ta.getVertexCount() / 3;
                array = null;
                x = 0;
                y = 0;
                z = 0;
			}
		} else {
			nTriangles = 0;
			array = null;
            x = 0;
            y = 0;
            z = 0;			
		}
	}

	@Override
	public boolean hasNext()
	{
		// Unlike the point iterator, the end is decided by current in both modes, so next() must
		// always increment it and reset() must zero it.
		return current < nTriangles;
	}

	@Override
	public void next(final Point3d p1, final Point3d p2, final Point3d p3)
	{
		if (buffer != null) {
			// Each triangle consumes three consecutive vertices, moving the buffer position by 3 *
			// stride.
			buffer.get(array);
			p1.set(array[x], array[y], array[z]);
			buffer.get(array);
			p2.set(array[x], array[y], array[z]);
			buffer.get(array);
			p3.set(array[x], array[y], array[z]);
		} else if (geometry instanceof TriangleArray) {
			final TriangleArray ta = (TriangleArray) geometry;
			// First corner of triangle n is vertex 3n, e.g. triangle 4 uses vertices 12, 13 and
			// 14.
			final int i = current * 3;
			ta.getCoordinate(i, p1);
			ta.getCoordinate(i + 1, p2);
			ta.getCoordinate(i + 2, p3);
		}
		if (transform != null) {
			transform.transform(p1);
			transform.transform(p2);
			transform.transform(p3);
		}
		current++;
	}

	@Override
	public void next(final Point3f p1, final Point3f p2, final Point3f p3)
	{
		if (buffer != null) {
			buffer.get(array);
			p1.set(array[x], array[y], array[z]);
			buffer.get(array);
			p2.set(array[x], array[y], array[z]);
			buffer.get(array);
			p3.set(array[x], array[y], array[z]);
		} else if (geometry instanceof TriangleArray) {
			final TriangleArray ta = (TriangleArray) geometry;
			final int i = current * 3;
			ta.getCoordinate(i, p1);
			ta.getCoordinate(i + 1, p2);
			ta.getCoordinate(i + 2, p3);
		}
		if (transform != null) {
			transform.transform(p1);
			transform.transform(p2);
			transform.transform(p3);
		}
		current++;
	}

    /**
     * i is a vertex index, not a triangle index; the position is saved and restored so an ongoing
     * iteration is not disturbed.
     */
    public void get(final int i, final Point3d p)
    {
        if (buffer != null) {
            final int oldPosition = buffer.position();
            buffer.position(i * array.length);
            buffer.get(array);
            p.set(array[x], array[y], array[z]);
            buffer.position(oldPosition);
        } else if (geometry instanceof TriangleArray) {
            final TriangleArray ta = (TriangleArray) geometry;
            ta.getCoordinate(i, p);
        }
        if (transform != null) {
            transform.transform(p);
        }       
    }

	/**
	 * Returns the area of the next triangle after the transform. The cross product has length
	 * twice the area: legs (1,0,0) and (0,1,0) give (0,0,1), so the area is 0.5. The normal
	 * follows the winding order t1, t2, t3.
	 */
	@Override
	public double next(final Vector3d n)
	{
		next(t1, t2, t3);
		n1.sub(t2, t1);
		n2.sub(t3, t1);
		n.cross(n1, n2);
		final double lengthSquared = n.lengthSquared();
		if (lengthSquared > 0.0) {
			final double length = Math.sqrt(lengthSquared);
			n.scale(1.0 / length);
			return 0.5 * length;
		} else {
			// A degenerate triangle (collinear or repeated corners) gets a fixed unit normal and
			// zero area, avoiding division by zero.
			n.set(0.0, 0.0, 1.0);
			return 0.0;
		}
	}

	@Override
	public void reset()
	{
		// Both the position and current are reset, because hasNext() checks current while next()
		// reads from the buffer.
		if (buffer != null) {
			buffer.position(0);
		}
		current = 0;
	}

	@Override
	public int size()
	{
		return nTriangles;
	}

}
