package com.renlerex.saf.plugins.java3dplugin.java3d;

import com.renlerex.sae.geometry.TransformationMatrix;
import com.renlerex.saf.plugins.java3dplugin.PointIterator;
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

/**
 * Java3dPointIterator iterates over the points of a Shape3D geometry,
 * applying the given transform.
 */
public final class Java3dPointIterator extends PointIterator
{
	private final Geometry geometry;
	private final int nPoints;
	private int current = 0;
	private FloatBuffer buffer;
	// one vertex of the buffer; its coordinate starts at offset coordinate
	private float[] array;
	private int coordinate;

	/**
	 * Constructs a new Java3dPointIterator object.
	 * Accepts only Shape3D objects that have a TriangleArray geometry.
	 * 
	 * @param shape
	 *            The Shape3D object to be iterated.
	 */
	public Java3dPointIterator(final Shape3D shape)
	{
		this(shape, null);
	}

	/**
	 * Constructs a new Java3dPointIterator object.
	 * Accepts only Shape3D objects that have a TriangleArray geometry.
	 * 
	 * @param shape
	 *            The Shape3D object to be iterated.
	 * @param transform
	 *            The transform to be applied to the resulting coordinates.
	 */
	public Java3dPointIterator(final Shape3D shape, final Transform3D transform)
	{
		this(shape != null ? shape.getGeometry() : null, transform);
	}

	/**
	 * Constructs a new Java3dPointIterator object.
	 * Accepts only Geometry objects that have a TriangleArray geometry.
	 * 
	 * @param geometry
	 *            The Geometry object to be iterated.
	 * @param transform
	 *            The transform to be applied to the resulting coordinates.
	 */
	public Java3dPointIterator(final Geometry geometry, final Transform3D transform)
	{
		// An identity transform is stored as null, so next() and get() skip the multiply; a null
		// transform leaves coordinates as read.
		if (transform != null && !TransformationMatrix.isIdentity(transform)) {
			this.transform = transform;
		} else {
			this.transform = null;
		}

		this.geometry = geometry;

		// Any geometry other than a TriangleArray, null included, gives size 0, and hasNext() is
		// false from the start.
		if (this.geometry instanceof TriangleArray) {
			final TriangleArray ta = (TriangleArray) this.geometry;
			final int format = ta.getVertexFormat();
			final int nio = GeometryArray.INTERLEAVED | GeometryArray.USE_NIO_BUFFER;
			if ((format & GeometryArray.BY_REFERENCE) != 0 && (format & nio) == nio) {
				final J3DBuffer interleavedVertexBuffer = ta.getInterleavedVertexBuffer();
				// The read-only view has its own position, so iterating never moves the position
				// of the geometry's own buffer.
				this.buffer = ((FloatBuffer) interleavedVertexBuffer.getBuffer()).asReadOnlyBuffer();
				// A vertex is its texture coordinates, colour and normal, then the coordinate.
				final int texCoord = (format & GeometryArray.TEXTURE_COORDINATE_4) != 0 ? 4
						: (format & GeometryArray.TEXTURE_COORDINATE_3) != 0 ? 3
						: (format & GeometryArray.TEXTURE_COORDINATE_2) != 0 ? 2 : 0;
				coordinate = texCoord * ta.getTexCoordSetCount()
						+ ((format & GeometryArray.COLOR_4) == GeometryArray.COLOR_4 ? 4
						: (format & GeometryArray.COLOR_3) != 0 ? 3 : 0)
						+ ((format & GeometryArray.NORMALS) != 0 ? 3 : 0);
				array = new float[coordinate + 3];
				// E.g. six floats per vertex (normal and coordinate), so a capacity of 54 gives 9
				// points; a trailing partial vertex is dropped by the integer division.
				nPoints = this.buffer.capacity() / array.length;
				this.buffer.position(0);
			} else if ((format & GeometryArray.BY_REFERENCE) != 0) {
				// Separate or non-NIO data cannot be read with getCoordinate, so the coordinates
				// are copied through GeometryInfo into a buffer of three floats per vertex.
				final Point3f[] coordinates = new GeometryInfo(ta).getCoordinates();
				this.buffer = FloatBuffer.allocate(3 * coordinates.length);
				for (final Point3f c : coordinates) {
					this.buffer.put(c.x).put(c.y).put(c.z);
				}
				array = new float[3];
				nPoints = coordinates.length;
				this.buffer.position(0);
			} else {
				nPoints = ta.getVertexCount();
			}
		} else {
			nPoints = 0;
		}
	}

	@Override
	public boolean hasNext()
	{
		// In buffer mode the buffer position alone decides the end; current is counted but not
		// consulted.
		return buffer != null ? buffer.remaining() >= array.length : current < nPoints;
	}

	@Override
	public void next(final Point3d p)
	{
		if (buffer != null) {
			// Reads one whole vertex; the coordinate is its last three floats.
			buffer.get(array);
			p.set(array[coordinate], array[coordinate + 1], array[coordinate + 2]);
		} else if (geometry instanceof TriangleArray) {
			final TriangleArray ta = (TriangleArray) geometry;
			ta.getCoordinate(current, p);
		}
		if (transform != null) {
			transform.transform(p);
		}
		current++;
	}

	@Override
	public void next(final Point3f p)
	{
		if (buffer != null) {
			buffer.get(array);
			p.set(array[coordinate], array[coordinate + 1], array[coordinate + 2]);
		} else if (geometry instanceof TriangleArray) {
			final TriangleArray ta = (TriangleArray) geometry;
			ta.getCoordinate(current, p);
		}

		if (transform != null) {
			transform.transform(p);
		}
		current++;
	}

	public void get(final int i, final Point3d p)
	{
		if (buffer != null) {
			// Vertex i starts at float i * array.length, e.g. i = 2 starts at 12 with six floats
			// per vertex; the saved position is restored so random access does not disturb a
			// running iteration.
			final int oldPosition = buffer.position();
			buffer.position(i * array.length);
			buffer.get(array);
			p.set(array[coordinate], array[coordinate + 1], array[coordinate + 2]);
			buffer.position(oldPosition);
		} else if (geometry instanceof TriangleArray) {
			final TriangleArray ta = (TriangleArray) geometry;
			ta.getCoordinate(i, p);
		}
		if (transform != null) {
			transform.transform(p);
		}
	}

	public void get(final int i, final Point3f p)
	{
		if (buffer != null) {
			final int oldPosition = buffer.position();
			buffer.position(i * array.length);
			buffer.get(array);
			p.set(array[coordinate], array[coordinate + 1], array[coordinate + 2]);
			buffer.position(oldPosition);
		} else if (geometry instanceof TriangleArray) {
			final TriangleArray ta = (TriangleArray) geometry;
			ta.getCoordinate(i, p);
		}
		if (transform != null) {
			transform.transform(p);
		}
	}

	@Override
	public void reset()
	{
		// hasNext() uses only the position in buffer mode, so current is reset only when there is
		// no buffer.
		if (buffer != null) {
			buffer.position(0);
		} else {
			current = 0;
		}
	}

	@Override
	public int size()
	{
		return nPoints;
	}

}
