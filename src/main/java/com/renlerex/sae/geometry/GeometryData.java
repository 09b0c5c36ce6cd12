/*
 * Serializes a geometry entity as its class and geometry hash plus float-array copies of its
 * vertex and normal buffers. On deserialization the arrays become direct native-order buffers in a
 * MeshData, which is added to the plugin's geometry cache under that class and hash. The two
 * arrays are written and read in the same order, vertices then normals.
 */
package com.renlerex.sae.geometry;

import com.ardor3d.scenegraph.MeshData;
import com.renlerex.saf.plugins.java3dplugin.GeometryCache;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * This class stores a geometry's vertex and normal buffers for serialization.
 */
public final class GeometryData implements Serializable {
	private static final long serialVersionUID = 227314910491285756L;

	/**
	 * Transient, so the entity itself is not written and is null on a deserialized instance.
	 */
	private final transient GEntity gEntity;

	private final Class<? extends GEntity> clazz;

	private final long geometryHashValue;

	public GeometryData(GEntity gEntity) {
		this.gEntity = gEntity;
		this.clazz = gEntity.getClass();
		this.geometryHashValue = gEntity.getGeometryHashValue();
	}

	private void writeObject(final ObjectOutputStream stream) throws IOException {
		stream.defaultWriteObject();

		final FloatBuffer vertexBuffer = gEntity.getVertexBuffer();
		final FloatBuffer normalBuffer = gEntity.getNormalBuffer();

		if (vertexBuffer != null && normalBuffer != null) {

			final float[] vertexArray = new float[vertexBuffer.limit()];
			// A read-only view lets the position be reset to zero without moving the entity's own
			// buffer, so the copy always covers index 0 up to the limit.
			final FloatBuffer tmpVertexBuffer = vertexBuffer.asReadOnlyBuffer();
			tmpVertexBuffer.position(0);
			tmpVertexBuffer.get(vertexArray);
			stream.writeObject(vertexArray);

			final float[] normalArray = new float[normalBuffer.limit()];
			final FloatBuffer tmpNormalBuffer = normalBuffer.asReadOnlyBuffer();
			tmpNormalBuffer.position(0);
			tmpNormalBuffer.get(normalArray);
			stream.writeObject(normalArray);
		} else {
			// readObject always reads two arrays
			stream.writeObject(null);
			stream.writeObject(null);
		}
	}

	private void readObject(final ObjectInputStream stream) throws ClassNotFoundException, IOException {
		stream.defaultReadObject();

		final float[] vertices = (float[]) stream.readObject();
		final float[] normals = (float[]) stream.readObject();

		// If either array is null, nothing is added to the cache.
		if (vertices != null && normals != null) {
			final GeometryCache cache = Java3dPlugin.getInstance().getGeometryCache();
			// Four bytes per float, so nine vertex floats give a 36-byte buffer.
			final FloatBuffer vertexBuffer =
				ByteBuffer.allocateDirect(4 * vertices.length).order(ByteOrder.nativeOrder()).asFloatBuffer();
			final FloatBuffer normalBuffer =
				ByteBuffer.allocateDirect(4 * normals.length).order(ByteOrder.nativeOrder()).asFloatBuffer();

			vertexBuffer.put(vertices);
			normalBuffer.put(normals);

			MeshData data = new MeshData();
			data.setVertexBuffer(vertexBuffer);
			data.setNormalBuffer(normalBuffer);

			cache.addMeshData(clazz, geometryHashValue, data);
		}
	}
}
