/*
 * Builds four boxes, each tied to its own wall and drawn with a different vertex shader over one
 * shared fragment shader, then shows them in a 400 x 300 LWJGL canvas inside a Swing frame. The
 * anonymous scene draws the root each frame, and on the first frame it also runs contribution,
 * while a context and camera are current, and keeps the result in a field. After ten frames the
 * test picks each box through its centre pixel and checks the snapshot colour there. It then
 * compares the stored contribution with the area the box covers in the view.
 */
package com.renlerex.saf.plugins.java3dplugin.ardor3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.ardor3d.bounding.BoundingBox;
import com.ardor3d.framework.DisplaySettings;
import com.ardor3d.framework.FrameHandler;
import com.ardor3d.framework.Scene;
import com.ardor3d.framework.lwjgl.LwjglAwtCanvas;
import com.ardor3d.framework.lwjgl.LwjglCanvasRenderer;
import com.ardor3d.image.ImageDataFormat;
import com.ardor3d.image.Texture2D;
import com.ardor3d.image.TextureStoreFormat;
import com.ardor3d.math.ColorRGBA;
import com.ardor3d.math.Ray3;
import com.ardor3d.math.Vector2;
import com.ardor3d.math.Vector3;
import com.ardor3d.renderer.AbstractFBOTextureRenderer;
import com.ardor3d.renderer.Camera;
import com.ardor3d.renderer.ContextManager;
import com.ardor3d.renderer.RenderContext;
import com.ardor3d.renderer.Renderer;
import com.ardor3d.renderer.TextureRenderer;
import com.ardor3d.renderer.TextureRendererFactory;
import com.ardor3d.renderer.lwjgl.LwjglTextureRendererProvider;
import com.ardor3d.renderer.queue.RenderBucketType;
import com.ardor3d.renderer.state.GLSLShaderObjectsState;
import com.ardor3d.renderer.state.ZBufferState;
import com.ardor3d.scene.state.lwjgl.util.LwjglTextureUtil;
import com.ardor3d.scenegraph.Node;
import com.ardor3d.scenegraph.Point;
import com.ardor3d.scenegraph.hint.NormalsMode;
import com.ardor3d.scenegraph.shape.Box;
import com.ardor3d.util.Timer;
import com.ardor3d.util.geom.BufferUtils;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.saf.plugins.java3dplugin.Snapshot;

import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.IntBuffer;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;
import org.lwjgl.opengl.GL11;

/**
 * Needs a display with OpenGL (e.g. Xvfb with GLX): the component shaders the Ardor3D scene loads
 * light four walls in an AWT canvas set up as Ardor3dRenderer sets it up; each wall is picked at its
 * pixel and the snapshot of the canvas shows it. The contribution shader, run as GPU culling runs it,
 * gives a box's share of the screen (2^23 for the whole view port).
 */
public class ShadersDisplayTest
{
	/**
	 * Index i here gives the vertex shader for wall i and for box i, which sits at x = 2i - 3, so
	 * a failing colour assertion names the variant that failed.
	 */
	private static final String[] VERTEX_SHADERS =
		{"geometry", "geometryLegacy", "geometryInstancing", "geometryInstancingLegacy"};

	/**
	 * The boxes are attached in the order of the loop, so root.getChild(i) is the box for walls[i]
	 * and VERTEX_SHADERS[i].
	 */
	private final Node root = new Node();
	private final SWall[] walls = new SWall[VERTEX_SHADERS.length];
	/**
	 * -1 means the contribution has not been measured yet; the measured value is masked to an
	 * unsigned 32-bit number, so it is never negative once set.
	 */
	private long contribution = -1;

	private final Scene scene = new Scene()
	{
		@Override
		public boolean renderUnto(Renderer renderer)
		{
			// The measurement runs on the first call only, because it needs the current render
			// context and camera, and renderUnto is where they are set.
			if (contribution < 0)
			{
				// A box of extents 0.8, 0.8, 0 at the origin is flat and 1.6 x 1.6, which is the
				// size the share at the end of the test is worked out for.
				contribution = contribution(renderer, new BoundingBox(new Vector3(0, 0, 0), 0.8, 0.8, 0));
			}
			renderer.draw(root);
			return true;
		}

		@Override
		public com.ardor3d.intersection.PickResults doPick(Ray3 pickRay)
		{
			// The test builds its own PickResults and picks against the root directly, so the
			// canvas's picking path is not used.
			return null;
		}
	};

	@Test
	public void shadersLightPickAndSnapshotTheWalls() throws Exception
	{
		// Showing a JFrame needs a display, so the test is skipped rather than failed on a
		// headless machine.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		// The provider must be set before contribution asks TextureRendererFactory for a texture
		// renderer on the first frame.
		TextureRendererFactory.INSTANCE.setProvider(new LwjglTextureRendererProvider());
		SModel model = new SModel("Shaders");
		for (int i = 0; i < walls.length; i++)
		{
			walls[i] = new SWall();
			model.add(walls[i]);
			Box box = new Box("wall", new Vector3(), 0.8, 0.8, 0.1);
			// For i = 0..3 the centres fall at x = -3, -1, 1, 3; with a width of 1.6 this leaves a
			// gap of 0.4 between boxes, so each centre pixel lies on one box only.
			box.setTranslation(2 * i - 3, 0, 0);
			box.setDefaultColor(new ColorRGBA(0.8f, 0.4f, 0.2f, 1f));
			box.setModelBound(new BoundingBox());
			// The pick assertion compares this user data by identity to tell which wall's box the
			// ray hit.
			box.setUserData(walls[i]);
			// Each box keeps its own shader state, so the two uniforms set next apply to this box
			// alone.
			GLSLShaderObjectsState shader = Ardor3dUtils.loadShader(VERTEX_SHADERS[i], "geometry");
			shader.setUniform("is_point_light", false);
			shader.setUniform("light_intensity", 0.5f);
			box.setRenderState(shader);
			root.attachChild(box);
		}
		root.setRenderState(new ZBufferState());
		// This sets world translations and bounds before the first frame and before
		// getWorldTranslation is read for the pick pixels.
		root.updateGeometricState(0);

		LwjglCanvasRenderer canvasRenderer = new LwjglCanvasRenderer(scene);
		LwjglAwtCanvas canvas = new LwjglAwtCanvas(new DisplaySettings(400, 300, 24, 0, 0, 24, 0, 0, false, false),
			canvasRenderer);
		JFrame frame = new JFrame();
		// invokeAndWait makes the canvas part of a visible frame before the frame handler
		// initialises it.
		SwingUtilities.invokeAndWait(() -> {
			frame.setSize(400, 300);
			frame.add(canvas);
			frame.setVisible(true);
		});
		try
		{
			FrameHandler frameHandler = new FrameHandler(new Timer());
			frameHandler.addCanvas(canvas);
			frameHandler.init();
			// Ten frames 50 ms apart give the canvas time to draw. The first of them also fills
			// contribution.
			for (int i = 0; i < 10; i++)
			{
				frameHandler.updateFrame();
				Thread.sleep(50);
			}
			Camera camera = canvasRenderer.getCamera();
			// The snapshot comes back as PNG bytes and is decoded to a BufferedImage so pixels can
			// be read with getRGB.
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(new Snapshot(Snapshot.capture(canvas)).getPngBytes()));
			for (int i = 0; i < walls.length; i++)
			{
				Vector3 pixel = camera.getScreenCoordinates(root.getChild(i).getWorldTranslation());
				PickResults results = new PickResults(3);
				// The ray runs through the box's projected centre, so the closest hit must be that
				// box and no neighbour.
				results.pickSpatial(root, camera.getPickRay(new Vector2(pixel.getX(), pixel.getY()), false, null));
				assertSame(walls[i], results.getClosest().getUserData());
				// Facing the head light: the colour times half the intensity plus the full one, 0.75.
				int rgb = image.getRGB((int) pixel.getX(), image.getHeight() - 1 - (int) pixel.getY());
				// With the 0.75 factor the expected channels are 0.8 x 0.75 x 255 = 153, 0.4 x
				// 0.75 x 255 = 76.5 rounded to 77, and 0.2 x 0.75 x 255 = 38.25 rounded to 38,
				// each within 3.
				assertEquals(VERTEX_SHADERS[i], 153, rgb >> 16 & 255, 3);
				assertEquals(VERTEX_SHADERS[i], 77, rgb >> 8 & 255, 3);
				assertEquals(VERTEX_SHADERS[i], 38, rgb & 255, 3);
			}
			// A flat 1.6 x 1.6 box in the middle of the view, 10 units away.
			double scale = 10 / camera.getFrustumNear();
			// Frustum width and height are given at the near plane; multiplying each by 10 / near
			// gives the view size at distance 10. For example, a view of 8 x 6 there gives a share
			// of 2.56 / 48, about 0.0533.
			double share = 1.6 * 1.6 / ((camera.getFrustumRight() - camera.getFrustumLeft()) * scale
				* (camera.getFrustumTop() - camera.getFrustumBottom()) * scale);
			// Continuing that example, 0.0533 x 8388608 gives about 447392, and the measured count
			// must lie within 5 % of it.
			assertEquals(share * 8388608, contribution, share * 8388608 * 0.05);
		}
		finally
		{
			frame.dispose();
		}
	}

	/**
	 * One point carries the box centre as its colour and the extents as its normal; it is drawn into
	 * a texture with the contribution shader and read back, as GPUCulling does.
	 */
	private static long contribution(Renderer renderer, BoundingBox box)
	{
		// The context and camera are taken as current, which holds only while renderUnto is
		// running.
		RenderContext context = ContextManager.getCurrentContext();
		Camera camera = Camera.getCurrentCamera();
		GLSLShaderObjectsState shader = Ardor3dUtils.loadShader("contribution");
		shader.setUniform("matrix", camera.getModelViewProjectionMatrix(), false);
		shader.setUniform("viewPortWidth", 1f);
		shader.setUniform("viewPortHeight", 1f);
		shader.setUniform("cameraPos", camera.getLocation());
		shader.setUniform("cameraDir", camera.getDirection());
		// Side planes facing back along the view: nothing is outside them.
		Vector3 back = camera.getDirection().negate(null);
		// The same backward vector is used for all four side planes, so no side plane excludes the
		// box and only its projected size shows in the result.
		for (String side : new String[] {"cameraLeft", "cameraRight", "cameraUp", "cameraDown"})
		{
			shader.setUniform(side, back);
		}
		shader.setUniform("isOrtho", false);

		Point point = new Point();
		point.getSceneHints().setRenderBucketType(RenderBucketType.Ortho);
		point.getSceneHints().setNormalsMode(NormalsMode.UseProvided);
		point.setRenderState(shader);
		point.getMeshData().setVertexBuffer(BufferUtils.createFloatBuffer(0.375f, 0.375f, 0));
		// The fourth colour component is 0, and the shader reads the centre from the first three.
		point.getMeshData().setColorBuffer(BufferUtils.createFloatBuffer(box.getCenter().getXf(),
			box.getCenter().getYf(), box.getCenter().getZf(), 0));
		point.getMeshData().setNormalBuffer(BufferUtils.createFloatBuffer((float) box.getXExtent(),
			(float) box.getYExtent(), (float) box.getZExtent()));
		point.updateGeometricState(0);

		Texture2D texture = new Texture2D();
		texture.setTextureStoreFormat(TextureStoreFormat.RGBA8);
		TextureRenderer textureRenderer = TextureRendererFactory.INSTANCE.createTextureRenderer(
			new DisplaySettings(128, 128, 32, 60, 8, 24, 0, 0, false, false), false, renderer, context.getCapabilities());
		// A fully transparent black background makes any pixel the point does not cover read back
		// as 0.
		textureRenderer.setBackgroundColor(new ColorRGBA(0, 0, 0, 0));
		textureRenderer.setupTexture(texture);
		textureRenderer.render(point, texture, Renderer.BUFFER_COLOR_AND_DEPTH);
		IntBuffer pixels = BufferUtils.createIntBuffer(128 * 128);
		// The texture renderer's buffer is pushed so the read below takes pixels from it, and
		// popped afterwards so the context's renderer stack is as it was.
		context.pushFBOTextureRenderer((AbstractFBOTextureRenderer) textureRenderer);
		GL11.glReadBuffer(36064);
		GL11.glReadPixels(0, 0, 128, 128, LwjglTextureUtil.getGLPixelFormat(ImageDataFormat.RGBA),
			GL11.GL_UNSIGNED_BYTE, pixels);
		context.popFBOTextureRenderer();
		textureRenderer.cleanup();
		// Only the first pixel is returned. It is masked to an unsigned long so a value with its
		// top bit set is not negative, which keeps it apart from the -1 that means "not measured".
		return pixels.get(0) & 0xffffffffL;
	}
}
