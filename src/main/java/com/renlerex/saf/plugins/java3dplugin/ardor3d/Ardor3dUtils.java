/*
 * Converts data between the Java3D/AWT types and Ardor3D. It turns transforms, colours, materials,
 * geometry arrays and images into scene-graph and texture objects. Geometry conversion goes
 * through the plugin's geometry cache, which holds one MeshData per geometry. Each converted mesh
 * also gets a separate opaque-only MeshData that is derived from the alpha channel. The file also
 * loads GLSL shaders from the classpath. The GPU vendor and driver version are read from the
 * render context the first time they are asked for, then cached in static fields.
 */
package com.renlerex.saf.plugins.java3dplugin.ardor3d;

import com.ardor3d.image.Image;
import com.ardor3d.image.ImageDataFormat;
import com.ardor3d.image.PixelDataType;
import com.ardor3d.image.Texture;
import com.ardor3d.math.ColorRGBA;
import com.ardor3d.math.InvalidTransformException;
import com.ardor3d.math.Matrix3;
import com.ardor3d.renderer.IndexMode;
import com.ardor3d.renderer.RenderContext;
import com.ardor3d.renderer.state.GLSLShaderObjectsState;
import com.ardor3d.renderer.state.MaterialState;
import com.ardor3d.scenegraph.Mesh;
import com.ardor3d.scenegraph.MeshData;
import com.ardor3d.scenegraph.Spatial;
import com.ardor3d.util.TextureManager;
import com.ardor3d.util.geom.BufferUtils;
import com.ardor3d.util.resource.ResourceLocatorTool;
import com.renlerex.sae.geometry.GEntity;
import com.renlerex.sae.geometry.MappedGeometry;
import com.renlerex.sae.geometry.MaterialInfo;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.Locale;

import javax.media.j3d.GeometryArray;
import javax.media.j3d.Transform3D;
import javax.swing.ImageIcon;
import javax.vecmath.Color3f;

final class Ardor3dUtils
{
	static enum GPUVendor
	{
		ATI, NVidia, Intel
	}

    /**
     * Classpath prefix that `loadShader` puts in front of shader names.
     */
    private static final String SHADER_PATH = "com/renlerex/saf/plugins/java3dplugin/res/shaders/";

	/**
	 * `Transform3D.get` fills a row-major 4x4 array. Elements 0-2, 4-6 and 8-10 form the 3x3
	 * rotation, and elements 3, 7 and 11 hold the translation. If the rotation is rejected, the
	 * error is printed and the translation is still applied.
	 */
	static void setTransform(Spatial mesh, Transform3D transform)
	{
		double[] matrix = new double[16];
		transform.get(matrix);
		try
		{
			mesh.setRotation(new Matrix3(matrix[0], matrix[1], matrix[2], matrix[4], matrix[5], matrix[6], matrix[8], matrix[9], matrix[10]));
		}
		catch (InvalidTransformException e)
		{
			e.printStackTrace();
		}
		mesh.setTranslation(matrix[3], matrix[7], matrix[11]);
	}

	static ColorRGBA convert(Color c)
	{
		// Maps 0-255 channels to 0-1 floats; for example, 255 becomes 1.0 and 51 becomes 0.2.
		return new ColorRGBA(c.getRed() / 255f, c.getGreen() / 255f, c.getBlue() / 255f, c.getAlpha() / 255f);
	}

	static ColorRGBA convert(Color3f c, float transparency)
	{
		// Alpha is the complement of transparency; a transparency of 0.25 gives alpha 0.75.
		return new ColorRGBA(c.x, c.y, c.z, 1f - transparency);
	}

	static void convert(ComponentMesh mesh, GEntity geometry)
	{
		// A mapped geometry whose source has the same hash value is converted through its source,
		// so both share one cached MeshData.
		if (geometry instanceof MappedGeometry && ((MappedGeometry) geometry).getSource() != null
				&& ((MappedGeometry) geometry).getSource().getGeometryHashValue() == geometry.getGeometryHashValue())
		{
			convert(mesh, ((MappedGeometry) geometry).getSource());
		}
		else
		{
			if (geometry != null)
			{
                // On a cache hit, the cached MeshData replaces the mesh's own, so meshes built
                // from the same geometry share buffers.
                MeshData meshData = Java3dPlugin.getInstance().getGeometryCache().getMeshData(geometry);
                if (meshData != null)
				{
                    mesh.setMeshData(meshData);
				}
				else
				{
					// On a miss, the code reuses buffers already stored on the geometry if
					// vertices and normals exist. Otherwise it builds them from the GeometryArray
					// and stores them back on the geometry for later conversions.
					if (geometry.getVertexBuffer() != null && geometry.getNormalBuffer() != null)
					{
                        meshData = mesh.getMeshData();
                        meshData.setVertexBuffer(geometry.getVertexBuffer());
                        meshData.setNormalBuffer(geometry.getNormalBuffer());
                        meshData.setColorBuffer(geometry.getColorBuffer());
					}
					else
					{
						GeometryArray array = geometry.getGeometryArray();
						convert(mesh, array);
						meshData = mesh.getMeshData();
						geometry.setVertexBuffer(meshData.getVertexBuffer());
						geometry.setNormalBuffer(meshData.getNormalBuffer());
						geometry.setColorBuffer(meshData.getColorBuffer());
					}
                    Java3dPlugin.getInstance().getGeometryCache().addMeshData(geometry, mesh.getMeshData());
				}
                // The opaque subset is rebuilt on every call, cache hits included; it is null when
                // all or none of the vertices are opaque.
                mesh.setOpaqueMeshData(createOpaqueMeshData(meshData));
			}
		}
	}

	/**
	 * Counts alpha values exactly equal to 1 by checking every fourth float from index 3. A limit
	 * of 8 checks indices 3 and 7. A null buffer, or one with fewer than 4 floats, counts as 0.
	 */
	private static int getOpaqueVertexCount(MeshData meshData)
	{
		FloatBuffer colors = meshData.getColorBuffer();
		if (colors == null || colors.limit() < 4)
		{
			return 0;
		}
		int countOpaque = 0;
		final int colorBufferLimit = colors.limit();
		for (int i = 3; i < colorBufferLimit; i += 4)
		{
			if (colors.get(i) == 1f)
				countOpaque++;
		}
		return countOpaque;
	}

	/**
	 * Creates mesh data that contains only the opaque vertices of the given mesh data,
	 * or null if none or all of them are opaque.
	 */
	private static MeshData createOpaqueMeshData(MeshData meshData)
	{
		int nOpaqueVertices = getOpaqueVertexCount(meshData);
		int nTotalVertices = meshData.getVertexCount();

		// A null result means no separate opaque mesh is needed: either nothing is opaque, or
		// everything is.
		if (nOpaqueVertices == 0 || nOpaqueVertices == nTotalVertices)
		{
			return null;
		}


		FloatBuffer vertexBufferOld = meshData.getVertexBuffer();
        FloatBuffer normalBufferOld = meshData.getNormalBuffer();
        FloatBuffer colorBufferOld = meshData.getColorBuffer();

        FloatBuffer vertexBuffer = BufferUtils.createVector3Buffer(nOpaqueVertices);
		FloatBuffer normalBuffer = BufferUtils.createVector3Buffer(nOpaqueVertices);
		FloatBuffer colorBuffer = BufferUtils.createColorBuffer(nOpaqueVertices);

		int index = 0;
		// Copies the vertices with alpha 1, keeping their order. Vertex 2, for example, reads
		// colour floats 8-11 and position and normal floats 6-8. This path requires a normal
		// buffer and a colour buffer with at least as many vertices as the vertex buffer.
		for (int vertex = 0; vertex < nTotalVertices; ++vertex)
		{
            index = vertex * 4;
            if (colorBufferOld.get( index + 3 ) == 1f ) {
                colorBuffer.put(colorBufferOld.get(index++));
                colorBuffer.put(colorBufferOld.get(index++));
                colorBuffer.put(colorBufferOld.get(index));
                colorBuffer.put(1f);

                index = vertex * 3;
				normalBuffer.put(normalBufferOld.get(index));
                vertexBuffer.put(vertexBufferOld.get(index));
				index++;
				normalBuffer.put(normalBufferOld.get(index));
                vertexBuffer.put(vertexBufferOld.get(index));
				index++;
				normalBuffer.put(normalBufferOld.get(index));
                vertexBuffer.put(vertexBufferOld.get(index));
			}
		}

        MeshData opaqueMeshData = new MeshData();
        opaqueMeshData.setVertexBuffer(vertexBuffer);
        opaqueMeshData.setNormalBuffer(normalBuffer);
        opaqueMeshData.setColorBuffer(colorBuffer);

		return opaqueMeshData;
	}

	static MaterialState convert(MaterialInfo info)
	{
		// The same alpha is used for the ambient, diffuse, emissive and specular colours.
		final float alpha = 1f - info.transparency;
		MaterialState ms = new MaterialState();

		ms.setAmbient(new ColorRGBA(0f, 0f, 0f, alpha));
		ms.setDiffuse(new ColorRGBA(info.red, info.green, info.blue, alpha));
		float emissionStrength = 0.4f;
		float specularBrightness = 0.35f;
		float specularPower = 64f;
		// A positive emission replaces the default glow strength and turns off the specular
		// highlight: brightness 0, shininess 1.
		if (info.emission > 0.0)
		{
			emissionStrength = info.emission;
			specularBrightness = 0f;
			specularPower = 1.0f;
		}

        // Emission per channel is strength * c * (2 - c), which boosts mid-range channels. With c
        // = 0.5 and strength 0.4 the result is 0.4 * 0.5 * 1.5 = 0.3; with c = 1 it is 0.4.
        float er = emissionStrength * info.red * ( 2f - info.red );
        float eg = emissionStrength * info.green * ( 2f - info.green );
        float eb = emissionStrength * info.blue * ( 2f - info.blue );

        ms.setEmissive(new ColorRGBA(er, eg, eb, alpha));
		ms.setSpecular(new ColorRGBA(specularBrightness, specularBrightness, specularBrightness, alpha));
		ms.setShininess(specularPower);
		return ms;
	}

    /**
     * Fills the mesh's vertex, normal and optional colour buffers from a GeometryArray. The source
     * can be interleaved by-reference data, separate by-reference buffers, or copied arrays.
     * Colour is included only when the format has the COLOR_4 bit.
     */
    static void convert( final Mesh mesh, final GeometryArray array )
    {
        int vertexCount = array.getVertexCount();
        int vf = array.getVertexFormat();
        boolean isColors = ( vf & GeometryArray.COLOR_4 ) != 0;
        MeshData meshData = mesh.getMeshData();

        // Allocate the buffers
        FloatBuffer vertexBuffer = BufferUtils.createVector3Buffer( vertexCount );
        FloatBuffer normalBuffer = BufferUtils.createVector3Buffer( vertexCount );
        FloatBuffer colorBuffer = (isColors) ? BufferUtils.createColorBuffer( vertexCount ) : null;

        if( ( vf & GeometryArray.BY_REFERENCE ) != 0 ) {
            if( ( vf & GeometryArray.INTERLEAVED ) != 0 ) {
                // Interleaved data per vertex is 4 colour floats, then 3 normal floats, then 3
                // coordinate floats, or only normal and coordinates without colour. This order
                // must match the array's format.
                FloatBuffer src = (FloatBuffer)array.getInterleavedVertexBuffer().getBuffer();

                if( colorBuffer != null ) {
                    // Ten floats per vertex, so 2 vertices read indices 0-19.
                    int max = vertexCount * 10;
                    int i = 0;
                    while( i < max ) {
                        colorBuffer.put( src.get( i++ ) ); // rgb
                        colorBuffer.put( src.get( i++ ) );
                        colorBuffer.put( src.get( i++ ) );
                        colorBuffer.put( src.get( i++ ) ); // alpha
                        normalBuffer.put( src.get( i++ ) ); // x
                        normalBuffer.put( src.get( i++ ) ); // y
                        normalBuffer.put( src.get( i++ ) ); // z
                        vertexBuffer.put( src.get( i++ ) );
                        vertexBuffer.put( src.get( i++ ) );
                        vertexBuffer.put( src.get( i++ ) );
                    }
                } else {
                    int max = vertexCount * 6;
                    int i = 0;
                    while( i < max ) {
                        normalBuffer.put( src.get( i++ ) ); // x
                        normalBuffer.put( src.get( i++ ) ); // y
                        normalBuffer.put( src.get( i++ ) ); // z
                        vertexBuffer.put( src.get( i++ ) );
                        vertexBuffer.put( src.get( i++ ) );
                        vertexBuffer.put( src.get( i++ ) );
                    }
                }
                // Only the interleaved path sets the index mode to triangles; the other paths
                // leave the mesh's current mode unchanged.
                meshData.setIndexMode( IndexMode.Triangles );
            } else {
                vertexBuffer.put( (FloatBuffer)array.getCoordRefBuffer().getBuffer() );
                normalBuffer.put( (FloatBuffer)array.getNormalRefBuffer().getBuffer() );
                if( colorBuffer != null ) {
                    colorBuffer.put( (FloatBuffer)array.getColorRefBuffer().getBuffer() );
                }
            }
        } else {
            // One array sized to vertexCount*3 serves for coordinates and then for normals, since
            // both have three floats per vertex; colours need a new array of four floats per
            // vertex.
            float[] tmp = new float[vertexCount * 3];
            array.getCoordinates( 0, tmp );
            vertexBuffer.put( tmp );

            array.getNormals( 0, tmp );
            normalBuffer.put( tmp );

            if( colorBuffer != null ) {
                tmp = new float[vertexCount * 4];
                array.getColors( 0, tmp );
                colorBuffer.put( tmp );
            }
        }

        meshData.setVertexBuffer( vertexBuffer );
        meshData.setNormalBuffer( normalBuffer );
        meshData.setColorBuffer( colorBuffer );
    }

    static Image createArdor3dImage(BufferedImage bufferedImage)
    {
        // `buf` receives one packed ARGB int per pixel, and `data` gets four bytes per pixel in
        // RGBA order.
        final int[] buf = new int[bufferedImage.getWidth() * bufferedImage.getHeight()];
        final byte[] data = new byte[buf.length * 4];

        convertToBytes(bufferedImage, data, buf);

        return createArdor3dImage(bufferedImage.getWidth(), bufferedImage.getHeight(), data);
    }


    static void convertToBytes( BufferedImage image, byte[] bufferOut, int[] buffer )
    {
        // The scan width equals the image width, so row r starts at buffer index r*width. If the
        // grab is interrupted, the error is printed and the buffer is converted as it stands.
        final PixelGrabber pg = new PixelGrabber( image, 0, 0, image.getWidth(), image.getHeight(), buffer, 0, image.getWidth() );

        try
        {
            pg.grabPixels();
        }
        catch( final InterruptedException e )
        {
            e.printStackTrace();
        }

        int index = 0;
        int argb = 0;
        for( int pixel = 0; pixel < buffer.length; pixel++ )
        {
            // Repacks ARGB into RGBA bytes; for example, 0x80FF0000 becomes FF, 00, 00, 80.
            argb = buffer[pixel];
            // red
            bufferOut[index++] = (byte) ( argb >> 16 & 0xFF );
            // green
            bufferOut[index++] = (byte) ( argb >> 8 & 0xFF );
            // blue
            bufferOut[index++] = (byte) ( argb & 0xFF );
            // alpha
            bufferOut[index++] = (byte) ( argb >> 24 & 0xFF );
        }

    }

    static Image createArdor3dImage( int width, int height, byte[] imageData )
    {
        // Copies the bytes into a new buffer from BufferUtils, and `flip` sets position 0 and
        // limit to the data length so the image reads all of it.
        ByteBuffer scratch = BufferUtils.createByteBuffer( imageData.length );
        scratch.clear();
        scratch.put( imageData );
        scratch.flip();

        Image image = new Image();
        image.setDataFormat( ImageDataFormat.RGBA );
        image.setDataType( PixelDataType.UnsignedByte );
        image.setWidth( width );
        image.setHeight( height );
        image.setData( scratch );

        return image;

    }

    static Texture createTexture( ImageIcon icon )
    {
        // Drawing the icon into a TYPE_INT_ARGB image gives `convertToBytes` a uniform ARGB source
        // whatever the icon's original image type.
        BufferedImage bi = new BufferedImage( icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = bi.createGraphics();
        g2.drawImage( icon.getImage(), 0, 0, null );
        g2.dispose();
        Image im = createArdor3dImage( bi );
        Texture texture = TextureManager.loadFromImage( im, Texture.MinificationFilter.Trilinear );
        texture.setMagnificationFilter( Texture.MagnificationFilter.Bilinear );
        return texture;

    }

    static GLSLShaderObjectsState loadShader( final String shaderName )
    {
        // Uses the same base name for the vertex shader and the fragment shader.
        return loadShader( shaderName, shaderName );

    }

    static GLSLShaderObjectsState loadShader( final String vertShaderName, final String fragShaderName )
    {
        final GLSLShaderObjectsState shader = new GLSLShaderObjectsState();
        try
        {
            // The resource name is SHADER_PATH + name + ".vert.glsl" (or ".frag.glsl"). On an
            // IOException the error is printed and the shader is returned without the stage that
            // failed and any after it.
            String sn = SHADER_PATH + vertShaderName + ".vert.glsl";
            shader.setVertexShader( ResourceLocatorTool.getClassPathResourceAsStream( Ardor3dUtils.class , sn ), sn );
            sn = SHADER_PATH + fragShaderName + ".frag.glsl";
            shader.setFragmentShader( ResourceLocatorTool.getClassPathResourceAsStream( Ardor3dUtils.class , sn ), sn );
        }
        catch( final IOException ex )
        {
            ex.printStackTrace();
        }

        return shader;
    }

	/**
	 * Cached after the first lookup that finds a vendor string; while that string is null, each
	 * call asks the context again.
	 */
	private static GPUVendor gpuVendor = null;

	static GPUVendor getGPUVendor(RenderContext context)
	{
		if (gpuVendor == null)
		{
			String name = context.getCapabilities().getDisplayVendor();
			if (name != null)
			{
				name = name.toLowerCase(Locale.ROOT);
				if (name.contains("nvidia"))
				{
					gpuVendor = GPUVendor.NVidia;
				}
				else if (name.contains("intel"))
				{
					gpuVendor = GPUVendor.Intel;
				}
				else
				{
					// Any vendor string that contains neither "nvidia" nor "intel" is classed as
					// ATI.
					gpuVendor = GPUVendor.ATI;
				}
			}
		}
		return gpuVendor;
	}

	/**
	 * Cached the same way as the vendor: a null display version is fetched again on the next call.
	 */
	private static String gpuDriverVersion = null;

	static String getGPUDriverVersion(RenderContext context)
	{
		if (gpuDriverVersion == null)
		{
			gpuDriverVersion = context.getCapabilities().getDisplayVersion();
			if (gpuDriverVersion != null)
			{
				gpuDriverVersion = gpuDriverVersion.trim();
				// Keeps only the last space-separated token of the trimmed string; for example, "a
				// b c" gives "c", and a string without spaces is kept whole.
				int lastSpace = gpuDriverVersion.lastIndexOf(' ');
				if (lastSpace > 0)
				{
					gpuDriverVersion = gpuDriverVersion.substring(lastSpace + 1);
				}
			}
		}
		return gpuDriverVersion;
	}

}
