/*
 * Builds and drives an Ardor3D scene graph for the 3D view, and answers picking queries against
 * it. The constructor reads the plugin settings and wires shared render states (depth, blending,
 * culling, wireframe, shading, clipping, lights) onto a fixed node tree. The root node holds the
 * background, navigation map, clip node and a transform node, and the transform node holds the
 * drawing, footprint, temporary-visualization and model-scene nodes. Each frame, renderUnto runs
 * queued tasks, lazily loads an optional GLSL shader, re-sends its uniforms when the context or
 * program changes, draws the root and then calls the listeners. Setter methods change the shared
 * states and call renderOnce, and picking methods turn global points or screen pixels into rays in
 * scene space.
 */
package com.renlerex.saf.plugins.java3dplugin.ardor3d;

import com.ardor3d.bounding.BoundingBox;
import com.ardor3d.bounding.BoundingSphere;
import com.ardor3d.framework.Scene;
import com.ardor3d.image.Image;
import com.ardor3d.image.Texture;
import com.ardor3d.light.DirectionalLight;
import com.ardor3d.light.PointLight;
import com.ardor3d.math.ColorRGBA;
import com.ardor3d.math.Ray3;
import com.ardor3d.math.Vector3;
import com.ardor3d.math.type.ReadOnlyVector3;
import com.ardor3d.renderer.ContextManager;
import com.ardor3d.renderer.RenderContext;
import com.ardor3d.renderer.Renderer;
import com.ardor3d.renderer.state.BlendState;
import com.ardor3d.renderer.state.ClipState;
import com.ardor3d.renderer.state.CullState;
import com.ardor3d.renderer.state.GLSLShaderObjectsState;
import com.ardor3d.renderer.state.LightState;
import com.ardor3d.renderer.state.RenderState;
import com.ardor3d.renderer.state.ShadingState;
import com.ardor3d.renderer.state.TextureState;
import com.ardor3d.renderer.state.WireframeState;
import com.ardor3d.renderer.state.ZBufferState;
import com.ardor3d.scenegraph.FloatBufferData;
import com.ardor3d.scenegraph.Line;
import com.ardor3d.scenegraph.Mesh;
import com.ardor3d.scenegraph.Node;
import com.ardor3d.scenegraph.Point;
import com.ardor3d.scenegraph.Spatial;
import com.ardor3d.scenegraph.event.DirtyType;
import com.ardor3d.scenegraph.hint.CullHint;
import com.ardor3d.scenegraph.hint.LightCombineMode;
import com.ardor3d.scenegraph.hint.PickingHint;
import com.ardor3d.util.ContextGarbageCollector;
import com.ardor3d.util.GameTaskQueueManager;
import com.ardor3d.util.TextureManager;
import com.ardor3d.util.geom.BufferUtils;
import com.ardor3d.util.geom.MeshCombiner;
import com.renlerex.sae.geometry.GeometryFactory;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.saf.plugins.filteringplugin.Operators;
import com.renlerex.saf.plugins.java3dplugin.Camera;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.SceneModel;
import com.renlerex.saf.plugins.java3dplugin.Snapshot;
import com.renlerex.saf.plugins.java3dplugin.ui.NavigationMap;
import com.renlerex.saf.plugins.pdfplugin.DrawingAlignmentData;
import com.renlerex.saf.plugins.visualizationplugin.entities.BrepEntity;
import com.renlerex.saf.plugins.visualizationplugin.entities.LineArrayEntity;
import com.renlerex.saf.plugins.visualizationplugin.entities.PointArrayEntity;
import com.renlerex.saf.plugins.visualizationplugin.entities.PolygonEntity;
import com.renlerex.saf.plugins.visualizationplugin.entities.TextEntity;
import com.renlerex.saf.plugins.visualizationplugin.entities.VisualizationEntity;
import com.renlerex.sai.pmi.IComponent;

import java.awt.Color;
import java.awt.Component;
import java.awt.image.BufferedImage;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Vector;

import javax.media.j3d.GeometryArray;
import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

/**
 * Doubles as the Ardor3D Scene: the framework calls renderUnto to draw, while the SceneModel
 * overrides change shared state objects that every attached node references, so one change reaches
 * all of them.
 */
public final class Ardor3dSceneModel extends SceneModel implements Scene {

  /**
   * Top of the graph. It carries the depth and light states that every descendant inherits, and
   * its cull hint is Never, so the root itself is never frustum-culled.
   */
  private final Node rootNode;
  /**
   * Holds the global-to-scene transform, so everything under it (drawing, footprint,
   * visualization, model) is placed in scene coordinates, while the background and navigation map
   * stay untransformed.
   */
  private final Node rootTransformNode;
  /**
   * Holds the model tree and the model-only states (clip, cull, wireframe, shading, and later the
   * component shader); most component picking starts here.
   */
  private final Node sceneNode;
  private final ContributionCullingNode fpNode;
  /**
   * Parent of the temporary visualization spatials; each child carries its VisualizationEntity as
   * user data, and the remove and get methods search the children by that data.
   */
  private final Node visualizationNode;

  private final PointLight pointLight;  
  private final DirectionalLight directionalLight;

  private final CullState cullState;
  private final CullState cullBackState;

  private final LightState lightState;
  private final ShadingState shadingState;
  private final WireframeState wireFrameState;

  private final BackgroundQuad background;
  private final NavigationMapQuad navigationMap;

  private final BlendState blendState;

  private final ClipState clipState;

  private final ClipState clipStateOff;

  /**
   * Default depth state, tested and written, set on the root and on the footprint node.
   */
  private final ZBufferState zBufferState = new ZBufferState();

  /**
   * Keeps the depth test but turns off depth writes; used for blended visualization so transparent
   * shapes do not hide what is drawn after them.
   */
  private final ZBufferState zBufferStateUnwritable = new ZBufferState();

  /**
   * Always passes the depth test and does not write depth, so shapes with it draw over everything
   * else.
   */
  private final ZBufferState zBufferStateNoTest = new ZBufferState();

  /**
   * Stays null until renderUnto loads it successfully; null means the fixed-function path is used,
   * and every uniform update checks for null first.
   */
  private GLSLShaderObjectsState componentShaderState = null;

  /**
   * A synchronized list because listeners may be added from another thread while renderUnto
   * iterates it; after any listener throws, the list is emptied.
   */
  private final Vector<RenderingListener> renderingListeners = new Vector<RenderingListener>();

  private final Node drawingNode;

  public Ardor3dSceneModel() {
    super(new Ardor3dFootprintNode(), new Ardor3dModelClipNode(), new NavigationMap(),
          new Ardor3dModelTree());

    // The drawing node must be registered with the superclass before its Ardor3D node is fetched
    // and attached below.
    Ardor3dDrawingNode ardor3dDrawingNode = new Ardor3dDrawingNode();
    setDrawingNode(ardor3dDrawingNode);
    drawingNode = (Node)ardor3dDrawingNode.getNode();

    Java3dPlugin plugin = Java3dPlugin.getInstance();

    // The same ClipState instance is later set on sceneNode, rootTransformNode and fpNode, so
    // clip-plane changes made through the clip node reach all three.
    clipState = ((Ardor3dModelClipNode)getModelClipNode()).getClipState();

    clipStateOff = new ClipState();
    // A disabled clip state, given to visualization spatials that opt out of clipping so they
    // override the inherited clipState.
    clipStateOff.setEnabled(false);

    zBufferStateUnwritable.setWritable(false);

    zBufferStateNoTest.setWritable(false);
    zBufferStateNoTest.setFunction(ZBufferState.TestFunction.Always);

    /* Allow transparent textures */
    blendState = new BlendState();
    blendState.setBlendEnabled(true);
    blendState.setSourceFunction(BlendState.SourceFunction.SourceAlpha);
    blendState.setDestinationFunction(BlendState.DestinationFunction.OneMinusSourceAlpha);
    blendState.setTestEnabled(true);
    blendState.setReference(0.0f);
    blendState.setTestFunction(BlendState.TestFunction.GreaterThan);

    // The initial cull face follows the plugin's back-face culling setting; setBackFaceCulling
    // changes this same instance later.
    cullState = new CullState();
    cullState.setCullFace(plugin.backFaceCulling.getValue() ? CullState.Face.Back : CullState.Face.None);

    cullBackState = new CullState();
    cullBackState.setCullFace(CullState.Face.Back);

    // One polygon-mode value drives two states: Wireframe turns the wireframe state on, Flat
    // selects flat shading, and any other mode gives smooth shading with no wireframe.
    Object pm = plugin.polygonMode.getValue();
    wireFrameState = new WireframeState();
    wireFrameState.setEnabled(pm == Java3dPlugin.PolygonMode.Wireframe);

    shadingState = new ShadingState();
    shadingState.setShadingMode(pm == Java3dPlugin.PolygonMode.Flat ? ShadingState.ShadingMode.Flat
        : ShadingState.ShadingMode.Smooth);

    rootNode = new Node("RootNode");
    rootTransformNode = new Node("RootTransformNode");
    sceneNode = new Node("SceneNode");
    visualizationNode = new Node("VisualizationNode");
    background = new BackgroundQuad();

    background.setGradient(plugin.backgroundTopColor.getValue(),
                           plugin.backgroundBottomColor.getValue());

    navigationMap = new NavigationMapQuad(getNavigationMap());

    rootNode.setRenderState(zBufferState);
    rootNode.getSceneHints().setCullHint(CullHint.Never);

    // The intensity setting is treated as a percentage, e.g. 80 gives diffuse 0.8 and ambient 0.4
    // on both lights.
    float c = plugin.lightIntensity.getValue() / 100.0f;

    ColorRGBA diffuse = new ColorRGBA(c, c, c, 1.0f);
    ColorRGBA ambient = new ColorRGBA(0.5f * c, 0.5f * c, 0.5f * c, 1.0f);

    pointLight = new PointLight();
    // Both lights are attached to one LightState, and the enabled flags make only the light chosen
    // by lightMode take effect.
    pointLight.setEnabled(plugin.lightMode.getValue() == Java3dPlugin.LightMode.PointLight);
    pointLight.setDiffuse(diffuse);
    pointLight.setAmbient(ambient);
    pointLight.setSpecular(ColorRGBA.BLACK_NO_ALPHA);
    pointLight.setAttenuate(false);

    directionalLight = new DirectionalLight();
    directionalLight.setEnabled(plugin.lightMode.getValue() == Java3dPlugin.LightMode.DirectionalLight);
    directionalLight.setDiffuse(diffuse);
    directionalLight.setAmbient(ambient);
    directionalLight.setSpecular(ColorRGBA.BLACK_NO_ALPHA);
    directionalLight.setAttenuate(false);

    lightState = new LightState();
    lightState.attach(pointLight);
    lightState.attach(directionalLight);

    rootNode.setRenderState(lightState);

    sceneNode.setRenderState(clipState);

    sceneNode.setRenderState(cullState);
    sceneNode.setRenderState(wireFrameState);
    sceneNode.setRenderState(shadingState);

    sceneNode.attachChild((Ardor3dModelTree)getModelTree());

    // Children are attached in this order: background, navigation map, clip node, transform node.
    rootNode.attachChild(background);
    rootNode.attachChild(navigationMap);
    rootNode.attachChild((Node)getModelClipNode().getNode());
    rootNode.attachChild(rootTransformNode);

    rootTransformNode.setRenderState(clipState);

    fpNode = (ContributionCullingNode) getFootPrintNode().getNode();
    fpNode.setRenderState(clipState);
    fpNode.setRenderState(zBufferState);

    rootTransformNode.attachChild(drawingNode);
    rootTransformNode.attachChild(fpNode);
    rootTransformNode.attachChild(visualizationNode);
    rootTransformNode.attachChild(sceneNode);

    // The snapshot listener is registered only when ROBOT_CAPTURE is false.
    if (!Snapshot.ROBOT_CAPTURE) {
      addRenderingListener(SnapshotListener.getInstance());
    }
  }

  /**
   * Lets the superclass build the model tree, then applies globalToScene as it stands after that
   * call to the transform node.
   */
  @Override
  public void buildModelTree(Component parentComponent) {
    super.buildModelTree(parentComponent);

    Ardor3dUtils.setTransform(rootTransformNode, globalToScene);

    // Geometry and world bounds are updated before buildDone, so the model tree sees finished
    // bounds; the final renderOnce shows the built model.
    rootNode.updateGeometricState(0);
    rootNode.updateWorldBound(true);
    ((Ardor3dModelTree)getModelTree()).buildDone();

    // Make sure scene is rendered finally
    renderOnce();
  }

  public Node getRoot() {
    return rootNode;
  }

  /**
   * Keeps the lights tied to the camera: the point light sits at the camera position converted to
   * scene space, and the directional light points along the view direction.
   */
  @Override
  public void cameraMoved(Camera camera) {
    Vector3d dir = new Vector3d();
    Point3d  pos = new Point3d();

    camera.getDirection(dir);
    camera.getPosition(pos);
    getGlobalToScene().transform(pos);

    pointLight.setLocation(pos.x, pos.y, pos.z);
    directionalLight.setDirection(dir.x, dir.y, dir.z);

    // The shader needs the light position in view space rather than scene space, so pos is
    // overwritten with the camera's view-space position; this requires the camera to be an
    // Ardor3dCamera.
    if (componentShaderState != null) {
      Ardor3dCamera ardorCamera = (Ardor3dCamera)camera;
      ardorCamera.getViewSpacePosition(pos);

      componentShaderState.setUniform("is_point_light", isPointLight(camera));
      componentShaderState.setUniform("light_position", new Vector3(pos.x, pos.y, pos.z));
      componentShaderState.setNeedsRefresh(true);
    }

    renderOnce();
  }

  /**
   * Takes intensity as a 0..1 fraction, unlike the constructor's percentage. The colors are
   * clamped, e.g. 1.5 gives diffuse 1.0 and ambient 0.75, but the shader uniform receives the
   * unclamped value.
   */
  @Override
  public void setLightIntensity(float intensity) {
    ColorRGBA diffuse = new ColorRGBA(intensity, intensity, intensity, 1.0f);
    diffuse.clampLocal();

    ColorRGBA ambient = new ColorRGBA(0.5f * intensity, 0.5f * intensity, 0.5f * intensity, 1.0f);
    ambient.clampLocal();

    directionalLight.setDiffuse(diffuse);
    directionalLight.setAmbient(ambient);

    pointLight.setDiffuse(diffuse);
    pointLight.setAmbient(ambient);

    if (componentShaderState != null) {
      componentShaderState.setUniform("light_intensity", intensity);
    }

    renderOnce();
  }

  /**
   * Switches between the two lights by toggling their enabled flags, so exactly one of them is on.
   */
  @Override
  public void setDirectionalLight(Java3dPlugin.LightMode mode) {

    boolean isPointLight = mode == Java3dPlugin.LightMode.PointLight;

    pointLight.setEnabled(isPointLight);
    directionalLight.setEnabled(!isPointLight);

    if (componentShaderState != null) {
      // The shader is told to use a point light only when the camera is not orthogonal, matching
      // isPointLight.
      componentShaderState.setUniform("is_point_light",
          isPointLight && !Java3dPlugin.getInstance().getCamera().isOrthogonalMode());
    }

    renderOnce();
  }

  /**
   * The context and shader program of the previous frame; renderUnto compares them with the
   * current ones to decide whether uniforms must be re-sent.
   */
  private RenderContext lastContext = null;
  private int lastShader = -1;
  /**
   * Read once, when the object is created. Together with the live setting checked in renderUnto,
   * the shader is only loaded if the option was on at construction and is still on.
   */
  private final boolean useShader = Java3dPlugin.getInstance().optimizeRenderingSpeed.getValue();

  @Override
  public boolean renderUnto(Renderer renderer) {
    // The per-frame order matters: queued render tasks and GL cleanup must run in the current
    // context before the shader is set up and the tree is drawn.
    background.updateBackgroundGradient();

    RenderContext context = ContextManager.getCurrentContext();

    // Do context tasks (if any)
    GameTaskQueueManager.getManager(context).getQueue("render").execute(renderer);

    // Do context cleanup (if any). This will kill any orphaned GL elements (like buffers, texture
    // ids, etc) that we have previously created/used in this context and forgotten about (i.e. no
    // longer referenced).
    try {
      ContextGarbageCollector.doRuntimeCleanup(renderer);
    }
    catch (Throwable e) {
      System.err.println(e.getMessage());
    }

    // Loads the shader lazily here because a current RenderContext, with its vendor and capability
    // information, only exists during rendering.
    if (useShader && componentShaderState == null
        && Java3dPlugin.getInstance().optimizeRenderingSpeed.getValue()) {
      initComponentShaderState(context);
    }

    // -1 stands for "no shader"; if the program ID differs from the last frame, or the context
    // differs, refreshComponentShaderState re-sends the uniforms and forces a reload.
    int shader = componentShaderState != null ? componentShaderState._programID : -1;

    boolean contextChanged = lastContext != context;
    boolean shaderChanged = lastShader != shader;

    refreshComponentShaderState(contextChanged || shaderChanged);

    lastContext = context;
    lastShader = shader;

    // If drawing throws IllegalStateException while the speed option is on, the option is switched
    // off and the shader removed from sceneNode, so later frames fall back to fixed-function
    // rendering. With the option off, the exception is rethrown.
    try {
      renderer.draw(rootNode);
    } catch (java.lang.IllegalStateException e) {
      // Having a way out for shader problems
      if (!Java3dPlugin.getInstance().optimizeRenderingSpeed.getValue()) {
        throw e;
      }
      e.printStackTrace();
      System.err.println("Turned Optimize Rendering Speed OFF");
      Java3dPlugin.getInstance().optimizeRenderingSpeed.setValue(false);
      if (componentShaderState != null) {
        sceneNode.clearRenderState(RenderState.StateType.GLSLShader);
        sceneNode.updateWorldRenderStates(true);
        componentShaderState = null;
      }
    }

    // Listeners run after the main draw and receive the same root node.
    try {
      for (RenderingListener listener : renderingListeners) {
        listener.render(renderer, rootNode);
      }
    } catch (Exception e) {
      e.printStackTrace();
      renderingListeners.clear();
    }

    return true;
  }

  public void addRenderingListener(RenderingListener listener) {
    renderingListeners.add(listener);
  }

  /**
   * Chooses the vertex shader by GPU vendor and instancing support, then loads it with the
   * "geometry" fragment shader. Does nothing when the context is null, and leaves
   * componentShaderState null if loading fails.
   */
  private void initComponentShaderState(RenderContext context) {

    // Initialize shader
    if (context != null) {

      String vertName = "geometry";

      Ardor3dUtils.GPUVendor vendor = Ardor3dUtils.getGPUVendor(context);

      boolean instancingSupported = context.getCapabilities().isGeometryInstancingSupported();

      if (vendor == Ardor3dUtils.GPUVendor.Intel) {
        vertName = "geometry";    // works instead of the legacy
      } else if (vendor == Ardor3dUtils.GPUVendor.NVidia) {
        vertName = instancingSupported ? "geometryInstancing" : "geometry";
      } else {  // AMD is the default also for unknown vendors

        // For example, with instancing supported and a driver version of "12.4", and no
        // amd-legacy-mode property, the name becomes "geometryInstancingLegacy".
        vertName = instancingSupported ? "geometryInstancing" : "geometry";

        // Using AMD legacy mode if 11.x drivers, 12.x drivers or 13.x drivers
        // are used, unless the amd-legacy-mode property decides it.

        String legacy = System.getProperty("amd-legacy-mode");
        // The property overrides the version check: "true" (any case) forces the legacy variant,
        // and any other non-null value means no legacy variant whatever the driver.
        if (legacy == null) {
          String version = Ardor3dUtils.getGPUDriverVersion(context);
          if (version != null &&
              (version.startsWith("11.") ||
              version.startsWith("12.") ||
              version.startsWith("13."))) {
            vertName = vertName + "Legacy";
          }
        } else if ("true".equalsIgnoreCase(legacy)) {
          vertName = vertName + "Legacy";
        }
      }

      componentShaderState = Ardor3dUtils.loadShader(vertName, "geometry");

      if (componentShaderState != null) {
        Java3dPlugin plugin = Java3dPlugin.getInstance();
        float c = plugin.lightIntensity.getValue() / 100.0f;

        boolean isPointLight = plugin.lightMode.getValue() == Java3dPlugin.LightMode.PointLight;

        componentShaderState.setUniform("is_point_light", isPointLight);    // 0 = dir; 1 = point
        componentShaderState.setUniform("light_intensity", c);

        // Attaching to sceneNode confines the shader to the model tree; updateWorldRenderStates
        // pushes the new state down to the existing children.
        sceneNode.setRenderState(componentShaderState);
        sceneNode.updateWorldRenderStates(true);
      }
    }
  }

  /**
   * Returns true only when lightMode is PointLight and the camera is not orthogonal; in orthogonal
   * mode the shader is told to use directional light.
   */
  private boolean isPointLight(Camera camera) {
    Java3dPlugin plugin = Java3dPlugin.getInstance();
    return plugin.lightMode.getValue() == Java3dPlugin.LightMode.PointLight &&
        !camera.isOrthogonalMode();
  }

  /**
   * Does nothing unless a shader exists and the flag is true. Otherwise it rewrites all three
   * light uniforms from the current plugin and camera state, then forces the program to be sent
   * again by clearing its ID.
   */
  public void refreshComponentShaderState(boolean contextChanged) {
    if (componentShaderState != null && contextChanged) {
      Java3dPlugin plugin = Java3dPlugin.getInstance();
      float c = plugin.lightIntensity.getValue() / 100.0f;

      Point3d pos = new Point3d();

      Ardor3dCamera camera = (Ardor3dCamera)plugin.getCamera();
      camera.getViewSpacePosition(pos);

      componentShaderState.setUniform("is_point_light", isPointLight(camera));
      componentShaderState.setUniform("light_intensity", c);
      componentShaderState.setUniform("light_position", new Vector3(pos.x, pos.y, pos.z));

      componentShaderState._needSendShader = true;
      componentShaderState._programID = -1; // trigger freshening the shader
      componentShaderState.setNeedsRefresh(true);
    }
  }


  public com.ardor3d.intersection.PickResults doPick(Ray3 pickRay) {
    return null;
  }

  @Override
  public void setBackgroundGradient(Color topColor, Color bottomColor) {
    super.setBackgroundGradient(topColor, bottomColor);
    background.setGradient(topColor, bottomColor);

    renderOnce();
  }

  @Override
  public void clearTemporaryVisualization() {
    visualizationNode.detachAllChildren();
    renderOnce();
  }

  /**
   * Creates an Ardor3D Mesh object from the given line array entity.
   */
  private Mesh createLineMesh(LineArrayEntity entity) {
    // Emptiness is judged from getPoints, while the vertex buffer is filled from getLocalPoints,
    // which are placed by the entity transform set at the end.
    Point3d[] ep = entity.getPoints();

    if (ep == null || ep.length == 0) {
      return null;
    }

    Point3d[] points = entity.getLocalPoints();
    // One float triple per point, written in order; the loop fills the buffer exactly.
    FloatBuffer vertexBuffer = BufferUtils.createVector3Buffer(points.length);

    for (Point3d p : points) {
      vertexBuffer.put((float)p.x).put((float)p.y).put((float)p.z);
    }

    Line line = new Line();
    line.getMeshData().setVertexBuffer(vertexBuffer);

    line.setLineWidth(entity.getLineThickness());
    line.setAntialiased(Java3dPlugin.getInstance().linesAntialiasing.getValue());

    if (entity.getPatternType() != LineArrayEntity.PATTERN_SOLID) {
    }

    // Each stipple value is a 16-bit mask; user-defined masks are cut to their low 16 bits by the
    // short cast, and solid or unknown types draw every pixel.
    switch (entity.getPatternType()) {
      case LineArrayEntity.PATTERN_DASH:
        line.setStipplePattern((short)0xff00); // dashed
        break;
      case LineArrayEntity.PATTERN_DOT:
        line.setStipplePattern((short)0x8080); // dots
        break;
      case LineArrayEntity.PATTERN_DASH_DOT:
        line.setStipplePattern((short)0xfe10); // dash + dot
        break;
      case LineArrayEntity.PATTERN_USER_DEFINED:
        line.setStipplePattern((short)entity.getPatternMask()); // custom mask
        break;
      case LineArrayEntity.PATTERN_SOLID:
      default:
        line.setStipplePattern((short)0xffff);
        break;
    }

    Ardor3dUtils.setTransform(line, entity.getTransform());
    return line;
  }

  /**
   * Creates an Ardor3D Mesh object from the given point array entity.
   */
  private Mesh createPointMesh(PointArrayEntity entity) {
    // Returns null for an empty point array; like lines, vertices come from getLocalPoints and
    // placement from the entity transform.
    if (entity.getPoints().length == 0) {
      return null;
    }

    Point3d[] points = entity.getLocalPoints();
    FloatBuffer vertexBuffer = BufferUtils.createVector3Buffer(points.length);

    for (Point3d p : points) {
      vertexBuffer.put((float)p.x).put((float)p.y).put((float)p.z);
    }

    Point point = new Point();
    point.getMeshData().setVertexBuffer(vertexBuffer);

    point.setPointSize(entity.getLineThickness());
    // Point antialiasing is always on here, unlike lines, which follow the linesAntialiasing
    // setting.
    point.setAntialiased(true);

    Ardor3dUtils.setTransform(point, entity.getTransform());
    return point;
  }

  /**
   * Creates an Ardor3D Mesh object from the given polygon entity.
   */
  private Mesh createPolygonMesh(PolygonEntity entity) {

    // Each profile is triangulated separately, with hole list i matched to profile i, then all
    // meshes are merged into one; a single profile is used directly.
    if (entity.getProfiles().length == 0) {
      return null;
    }

    ArrayList<Mesh> meshes = new ArrayList<Mesh>();

    Point3d[][] profiles = entity.getLocalProfiles();
    ArrayList<?>[] holeLists = entity.getLocalHoleLists();

    for (int i = 0; i < profiles.length; i++) {
      ArrayList<?> arrayList = holeLists != null ? holeLists[i] : null;
      GeometryArray ga = GeometryFactory.getInstance().createPolygon(profiles[i], arrayList, null);
      Mesh mesh = new Mesh();
      Ardor3dUtils.convert(mesh, ga);
      meshes.add(mesh);
    }

    Mesh mesh = meshes.size() > 1 ? MeshCombiner.combine(meshes) : meshes.get(0);

    // Texture a single quad with the snapshot image
    if (entity.getSnapshot() != null && profiles.length == 1 && profiles[0].length == 4) {
      // Create texture
      FloatBuffer buffer = mesh.getMeshData().getTextureBuffer(0);

      if (buffer == null) {
        // Adds a six-entry UV buffer when the converted mesh has none; clear then rewinds it so
        // the six pairs overwrite from the start.
        buffer = BufferUtils.createVector2Buffer(6);
        mesh.getMeshData().setTextureCoords(new FloatBufferData(buffer, 2), 0);
      }

      buffer.clear();

      buffer.put(0.0f).put(1.0f);
      buffer.put(0.0f).put(0.0f);
      buffer.put(1.0f).put(0.0f);

      buffer.put(0.0f).put(1.0f);
      buffer.put(1.0f).put(0.0f);
      buffer.put(1.0f).put(1.0f);

      BufferedImage image = entity.getSnapshot().getImage();

      Image ardor3dImage = Ardor3dUtils.createArdor3dImage(image);
      Texture texture = TextureManager.loadFromImage(ardor3dImage, Texture.MinificationFilter.Trilinear);

      TextureState ts = new TextureState();
      ts.setTexture(texture);
      ts.setEnabled(true);

      /* Allow transparent textures */
      BlendState blendState = new BlendState();
      blendState.setBlendEnabled(true);
      blendState.setSourceFunction(BlendState.SourceFunction.SourceAlpha);
      blendState.setDestinationFunction(BlendState.DestinationFunction.OneMinusSourceAlpha);
      blendState.setTestEnabled(true);
      blendState.setReference(0.0f);
      blendState.setTestFunction(BlendState.TestFunction.GreaterThan);

      mesh.setRenderState(blendState);
      mesh.setRenderState(ts);
    } else {
      // Untextured polygons follow the shared wireframe setting; textured ones do not get it.
      mesh.setRenderState(wireFrameState);
    }

    Ardor3dUtils.setTransform(mesh, entity.getTransform());
    return mesh;
  }

  /**
   * Creates an Ardor3D Mesh object from the given BrepEntity.
   */
  private Mesh createBrepMesh(BrepEntity entity) {
    Mesh mesh = new Mesh();
    int vertexCount = entity.getVertexCount();

    // Both buffers hold vertexCount*3 floats; the entity's local vertex and normal arrays must fit
    // into that size.
    final FloatBuffer vertexBuffer = BufferUtils.createVector3Buffer(vertexCount);
    final FloatBuffer normalBuffer = BufferUtils.createVector3Buffer(vertexCount);

    vertexBuffer.put(entity.getLocalVertices());
    normalBuffer.put(entity.getNormals());

    mesh.getMeshData().setVertexBuffer(vertexBuffer);
    mesh.getMeshData().setNormalBuffer(normalBuffer);

    Ardor3dUtils.setTransform(mesh, entity.getTransform());
    mesh.setRenderState(wireFrameState);
    return mesh;
  }

  /**
   * Turns the entity into a spatial according to its subtype. Unknown types, empty geometry and
   * blank text produce null and are ignored. The spatial's states are then chosen from the entity
   * flags, and it is attached, updated and rendered.
   */
  @Override
  public void addTemporaryVisualization(VisualizationEntity entity) {

    Spatial spatial = null;

    if (entity instanceof LineArrayEntity) {
      spatial = createLineMesh((LineArrayEntity)entity);
    }
    else if (entity instanceof PointArrayEntity) {
      spatial = createPointMesh((PointArrayEntity)entity);
    }
    else if (entity instanceof PolygonEntity) {
      spatial = createPolygonMesh((PolygonEntity)entity);
    }
    else if (entity instanceof TextEntity ) {
      TextEntity te = (TextEntity)entity;
      if (te.getText().trim().length() > 0) {
        spatial = new CachedText2D(te);
      }
    }
    else if (entity instanceof BrepEntity) {
      spatial = createBrepMesh((BrepEntity) entity);
    }

    if (spatial != null) {

      // Opting out of clipping also turns off frustum culling and overrides the inherited
      // clipState with the disabled one.
      if (!entity.useClipping()) {
        spatial.getSceneHints().setCullHint(CullHint.Never);
        spatial.setRenderState(clipStateOff);
      }

      spatial.setUserData(entity);

      // Opaque non-text shapes go to the visualization bucket. Transparent shapes and all text get
      // blending, read-only depth and the transparent bucket.
      if (entity.getTransparency() == 0.0f && !(spatial instanceof CachedText2D)) {
        spatial.getSceneHints().setRenderBucketType(Ardor3dRenderer.RenderBucket.visualization);
      } else {
        spatial.setRenderState(blendState);
        spatial.setRenderState(zBufferStateUnwritable);

        spatial.getSceneHints().setRenderBucketType(Ardor3dRenderer.RenderBucket.transparentVisualization);
      }

      // When depth testing is off, line arrays are moved to the transparent bucket even if opaque.
      if (entity.isNoZBufferTest()) {
        spatial.setRenderState(zBufferStateNoTest);

        if (entity instanceof LineArrayEntity) {
          spatial.getSceneHints().setRenderBucketType(Ardor3dRenderer.RenderBucket.transparentVisualization);
        }
      }

      // Lighting is turned off, so the default color is shown as given rather than shaded.
      spatial.getSceneHints().setLightCombineMode(LightCombineMode.Off);

      if (spatial instanceof Mesh) {
        Mesh mesh = (Mesh)spatial;
        mesh.setModelBound(new BoundingBox());

        // The default color comes from the entity color and transparency, but only when no texture
        // state was set, so snapshot quads keep their texture colors.
        if (mesh.getLocalRenderState(RenderState.StateType.Texture) == null) {
          mesh.setDefaultColor(Ardor3dUtils.convert(entity.getColor(), entity.getTransparency()));
        }
        mesh.getSceneHints().setPickingHint(PickingHint.Pickable, true);
      }

      visualizationNode.attachChild(spatial);

      // The new child is updated on its own, and the parent's bounds are marked dirty rather than
      // recomputing the whole tree.
      spatial.updateGeometricState(0, false);
      visualizationNode.markDirty(DirtyType.Bounding);

      renderOnce();
    }
  }

  /**
   * Removes every child whose entity is the key itself or whose entity user data is the key by
   * identity or equals. The loop runs backwards so detaching index i does not move children still
   * to be visited.
   */
  @Override
  public void removeTemporaryVisualization(Object key) {
    if (key == null) {
      return;
    }

    boolean removed = false;

    for (int i = visualizationNode.getNumberOfChildren() - 1; i >= 0; i--) {
      Spatial child = visualizationNode.getChild(i);
      Object userData = child.getUserData();

      if (userData instanceof VisualizationEntity) {
        VisualizationEntity entity = (VisualizationEntity)userData;
        userData = entity.getUserData();

        if (entity == key || userData != null && (userData == key || key.equals(userData))) {
          visualizationNode.detachChildAt(i);
          removed = true;
        }
      }
    }
    // Renders only if something was actually removed.
    if (removed) {
      renderOnce();
    }

  }

  /**
   * Same backward scan, but matches the entity's user data against the pattern with the filter
   * plugin's MATCHES operator; entities with null user data are never removed.
   */
  @Override
  public void removeTemporaryVisualizationWithPattern(String pattern) {
    if (pattern == null) {
      return;
    }

    boolean removed = false;

    for (int i = visualizationNode.getNumberOfChildren() - 1; i >= 0; i--) {
      Spatial child = visualizationNode.getChild(i);
      Object userData = child.getUserData();

      if (userData instanceof VisualizationEntity) {
        VisualizationEntity entity = (VisualizationEntity)userData;
        userData = entity.getUserData();
        if ((userData != null) && Operators.MATCHES.accept(userData, pattern)) {
          visualizationNode.detachChildAt(i);
          removed = true;
        }
      }
    }

    if (removed) {
      renderOnce();
    }
  }

  /**
   * Adds entities in reverse child order and keeps existing contents of the collection.
   */
  @Override
  public void getVisualizationEntities(Collection<VisualizationEntity> entities) {

    for (int i = visualizationNode.getNumberOfChildren() - 1; i >= 0; i--) {
      Spatial child = visualizationNode.getChild(i);
      Object userData = child.getUserData();

      if (userData instanceof VisualizationEntity) {
        entities.add((VisualizationEntity)userData);
      }
    }
  }

  /**
   * Updates the same two states the constructor set up, so every node that holds them changes at
   * once.
   */
  @Override
  public void setAppearanceMode(Java3dPlugin.PolygonMode polygonMode) {

    boolean isFlat = polygonMode == Java3dPlugin.PolygonMode.Flat;

    shadingState.setShadingMode(isFlat ? ShadingState.ShadingMode.Flat : ShadingState.ShadingMode.Smooth);
    wireFrameState.setEnabled(polygonMode == Java3dPlugin.PolygonMode.Wireframe);
    renderOnce();
  }

  @Override
  public void setSpecularEnabled(boolean useSpecular) {
    renderOnce();
  }

  @Override
  public void setBackFaceNormalFlip(boolean flipBackFaceNormals) {
    // Two-sided lighting on the shared LightState lights back faces too.
    lightState.setTwoSidedLighting(flipBackFaceNormals);
    renderOnce();
  }

  @Override
  public void setBackFaceCulling(boolean cullBackFace) {
    cullState.setCullFace(cullBackFace ? CullState.Face.Back : CullState.Face.None);
    renderOnce();
  }

  /**
   * Returns a pick ray for the given screen coordinates (x,y).
   */
  private Ray3 getPickRay(int x, int y) {
    return ((Ardor3dCamera)Java3dPlugin.getInstance().getCamera()).getPickRay(x,y);
  }

  /**
   * Returns a pick ray from the given global start point towards the given global end point.
   */
  private Ray3 getPickRay(Point3d globalStart, Point3d globalEnd) {

    Point3d start = new Point3d(globalStart);
    Point3d end = new Point3d(globalEnd);

    getGlobalToScene().transform(start);
    getGlobalToScene().transform(end);

    Vector3 origin = new Vector3(start.x, start.y, start.z);
    Vector3 dir = new Vector3(end.x - start.x, end.y - start.y, end.z - start.z);
    dir.normalizeLocal();

    return new Ray3(origin, dir);
  }

  /**
   * Picks along the segment and returns the nearest hit converted back to global coordinates, or
   * null; the squared segment length is handed to PickResults with the ray.
   */
  @Override
  public Point3d getPickedPoint(Point3d globalStart, Point3d globalEnd) {

    double lenSqr = globalStart.distanceSquared(globalEnd);

    Ray3 pickRay = getPickRay(globalStart, globalEnd);

    PickResults results = new PickResults(7, 0.0, lenSqr);

    results.pickSpatial(sceneNode, pickRay);

    PickIntersection closest = results.getClosest();

    if (closest != null) {
      ReadOnlyVector3 p = closest.getLocation();

      Point3d result = new Point3d(p.getX(), p.getY(), p.getZ());
      getSceneToGlobal().transform(result);

      return result;
    }

    return null;
  }

  @Override
  public IComponent getPickedComponent(Point3d globalStart, Point3d globalEnd) {

    double lenSqr = globalStart.distanceSquared(globalEnd);

    Ray3 pickRay = getPickRay(globalStart, globalEnd);

    PickResults results = new PickResults(3, 0.0, lenSqr);

    results.pickSpatial(sceneNode, pickRay);

    PickIntersection closest = results.getClosest();

    // A hit on a non-component mesh, or on a deleted component, gives null.
    if (closest != null && closest.getMesh() instanceof ComponentMesh) {
      ComponentMesh componentMesh = (ComponentMesh)closest.getMesh();

      IComponent component = componentMesh.getComponent();
      return component.isDeleted() ? null : component;
    }

    return null;
  }

  /**
   * Only the midpoint of start and end is used: e.g. start (0,0,0) and end (2,0,0) give center
   * (1,0,0), converted to scene space, with the given radius as a sphere.
   */
  @Override
  public Point3d pickCylinder(Point3d start, Point3d end, double radius, EntityFilterInterface filter) {

    Point3d center = new Point3d();
    center.interpolate(start, end, 0.5);
    getGlobalToScene().transform(center);
    BoundingSphere sphere = new BoundingSphere();

    sphere.setCenter(center.x, center.y, center.z);
    sphere.setRadius(radius);

    Vector3 collision = CollisionDetection.checkCollision(sceneNode, sphere, filter);
    if (collision != null) {
      Point3d point = new Point3d(collision.getX(), collision.getY(), collision.getZ());
      getSceneToGlobal().transform(point);
      return point;
    }
    return null;
  }

  /**
   * Finds a component behind a pick from three sources in order: a ComponentMesh, drawing
   * alignment data on the mesh, or a VisualizationEntity whose user data is an IComponent.
   */
  private static IComponent getComponent(PickIntersection pick) {

    IComponent component = null;

    Mesh mesh = pick.getMesh();

    if (mesh != null) {
      if (mesh instanceof ComponentMesh) {
        ComponentMesh componentMesh = (ComponentMesh)mesh;
        component = componentMesh.getComponent();
      }
      else if (mesh.getUserData() instanceof DrawingAlignmentData) {
        DrawingAlignmentData drawingData = (DrawingAlignmentData)mesh.getUserData();
        component = drawingData.getDrawingEntity();
      }
      else if (mesh.getUserData() instanceof VisualizationEntity) {
        VisualizationEntity ve = (VisualizationEntity)mesh.getUserData();

        if (ve.getUserData() instanceof IComponent) {
          component = (IComponent)ve.getUserData();
        }
      }
    }
    return component;
  }

  @Override
  public IComponent getPickedComponent(int x, int y) {

    Ray3 pickRay = getPickRay(x,y);

    // Picks from rootTransformNode, so drawing, footprint and visualization hits count here, not
    // just the model.
    PickResults results = new PickResults(3);

    results.pickSpatial(rootTransformNode, pickRay);

    PickIntersection closest = results.getClosest();

    if (closest != null) {
      return getComponent(closest);
    }

    return null;
  }

  /**
   * A second ray 5 pixels to the right sets the pick tolerance: an origin distance in orthogonal
   * mode, an angle in perspective mode; only one of the two values is non-zero.
   */
  @Override
  public Object getPickedObject(int x, int y) {

    Ray3 pickRay = getPickRay(x,y);

    PickResults results = new PickResults(19);

    Ray3 pickRay2 = getPickRay(x + 5 , y);
    double orthoDistanceSqr = 0.0;
    double tangentSqr = 0.0;

    if (Java3dPlugin.getInstance().getCamera().isOrthogonalMode()) {
      orthoDistanceSqr = pickRay.getOrigin().distanceSquared(pickRay2.getOrigin());
    } else {
      tangentSqr = calculateTangentSquared(pickRay.getDirection(),pickRay2.getDirection());
    }

    results.pickSpatial(rootNode, pickRay, tangentSqr, orthoDistanceSqr);

    PickIntersection closest = results.getClosest();

    if (closest != null) {
      return closest.getUserData();
    }

    return null;
  }

  /**
   * Returns the first hit, in result order, whose component is not deleted and passes the filter;
   * the filter is both set on the results and checked again here.
   */
  @Override
  public IComponent getPickedComponent(int x, int y, EntityFilterInterface filter) {

    Ray3 pickRay = getPickRay(x,y);

    PickResults results = new PickResults(2);
    results.setFilter(filter);

    results.pickSpatial(sceneNode, pickRay);
    int num = results.getNumber();

    for (int i = 0; i < num; i++) {
      PickIntersection intersection = results.getIntersection(i);

      if (intersection != null && intersection.getMesh() instanceof ComponentMesh) {
        ComponentMesh componentMesh = (ComponentMesh)intersection.getMesh();

        IComponent component = componentMesh.getComponent();
        if (!component.isDeleted() && filter.accept((Entity)component)) {
          return component;
        }
      }
    }
    return null;
  }

  /**
   * Collects every accepted, non-deleted component along the ray, once each: the set removes
   * duplicates from several hits on one component, and the list keeps hit order.
   */
  @Override
  public IComponent[] getPickedComponents(int x, int y, EntityFilterInterface filter) {

    ArrayList<IComponent> list = new ArrayList<IComponent>();
    HashSet<IComponent> set = new HashSet<IComponent>();

    Ray3 pickRay = getPickRay(x, y);
    PickResults results = new PickResults(2);

    results.pickSpatial(sceneNode, pickRay);

    int num = results.getNumber();

    for (int i = 0; i < num; i++) {
      PickIntersection intersection = results.getIntersection(i);

      if (intersection != null && intersection.getMesh() instanceof ComponentMesh) {
        ComponentMesh componentMesh = (ComponentMesh)intersection.getMesh();

        IComponent component = componentMesh.getComponent();
        if (!component.isDeleted() && filter.accept((Entity)component) && !set.contains(component)) {
          set.add(component);
          list.add(component);
        }
      }
    }

    return list.toArray(new IComponent[list.size()]);
  }

  /**
   * Tries the model first and falls back to the temporary visualization only when nothing in the
   * model is hit.
   */
  @Override
  public boolean getPickIntersection(int x, int y, Point3d point, Vector3d normal) {

    boolean pickSpatial = pickSpatial(x, y, point, normal, sceneNode);
    if (!pickSpatial) {
      pickSpatial = pickSpatial(x, y, point, normal, visualizationNode);
    }
    return pickSpatial;
  }

  @Override
  public boolean getPickedClipPlane(int x, int y, Point3d point, Vector3d normal) {
    return pickSpatial(x, y, point, normal, (Spatial)getModelClipNode().getNode());
  }

  /**
   * Like getPickedObject but with an 8-pixel tolerance, searching footprint and drawing nodes into
   * one result set. It succeeds only if the closest intersection has an edge; each non-null output
   * is filled in global coordinates.
   */
  @Override
  public boolean getPickedLine(int x, int y, Point3d resultPoint, Point3d resultEdge1, Point3d resultEdge2) {

    Ray3 pickRay = getPickRay(x, y);

    Ray3 pickRay2 = getPickRay(x + 8, y);
    double orthoDistanceSqr = 0.0;
    double tangentSqr = 0.0;

    if (Java3dPlugin.getInstance().getCamera().isOrthogonalMode()) {
      orthoDistanceSqr = pickRay.getOrigin().distanceSquared(pickRay2.getOrigin());
    }
    else {
      tangentSqr = calculateTangentSquared(pickRay.getDirection(), pickRay2.getDirection());
    }

    int flags = 22;
    PickResults results = new PickResults(flags);

    results.pickSpatial(fpNode, pickRay, tangentSqr, orthoDistanceSqr);
    results.pickSpatial(drawingNode, pickRay, tangentSqr, orthoDistanceSqr);

    PickIntersection closest = results.getClosestIntersection();

    if (closest != null && closest.hasEdge()) {
      if (resultPoint != null) {
        ReadOnlyVector3 p = closest.getLocation();

        resultPoint.set(p.getX(), p.getY(), p.getZ());
        getSceneToGlobal().transform(resultPoint);
      }

      if (resultEdge1 != null && closest.getEdge1() != null) {
        ReadOnlyVector3 e1 = closest.getEdge1();

        resultEdge1.set(e1.getX(), e1.getY(), e1.getZ());
        getSceneToGlobal().transform(resultEdge1);
      }

      if (resultEdge2 != null && closest.getEdge2() != null) {
        ReadOnlyVector3 e2 = closest.getEdge2();

        resultEdge2.set(e2.getX(), e2.getY(), e2.getZ());
        getSceneToGlobal().transform(resultEdge2);
      }
      return true;
    }

    return false;
  }

  /**
   * Returns the squared tangent of the angle between the two unit directions.
   */
  private static double calculateTangentSquared(ReadOnlyVector3 dir1, ReadOnlyVector3 dir2) {
    double dot = dir1.dot(dir2);
    return 1.0 / (dot * dot) - 1.0;
  }

  /**
   * Extra flag bits are added only for the outputs that were asked for. A non-null point must be a
   * Point3d because of the cast; the normal is copied as picked, with no transform.
   */
  private boolean pickSpatial(int x, int y, Tuple3d point, Tuple3d normal, Spatial spatial) {

    Ray3 pickRay = getPickRay(x, y);

    int flags = 3;
    flags |= point != null ? 4 : 0;
    flags |= normal != null ? 8 : 0;

    PickResults results = new PickResults(flags);
    results.pickSpatial(spatial, pickRay);

    PickIntersection closest = results.getClosest();

    if (closest != null) {
      if (point != null) {
        ReadOnlyVector3 p = closest.getLocation();

        point.set(p.getX(), p.getY(), p.getZ());
        getSceneToGlobal().transform((Point3d)point);
      }

      if (normal != null) {
        ReadOnlyVector3 n = closest.getNormalizedNormal();
        normal.set(n.getX(), n.getY(), n.getZ());
      }
      return true;
    }

    return false;
  }

  /**
   * Returns null when no shader is loaded or after a draw failure removed it.
   */
  public GLSLShaderObjectsState getShaderState() {
    return componentShaderState;
  }
}
