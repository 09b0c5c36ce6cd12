/*
 * A Swing panel that hosts a Java 3D canvas and shows shapes, polygon outlines, lines, bounding
 * boxes and areas in one scene. The constructor builds the scene graph: a root group holding a
 * white background, a point light, an ambient light and a group for shapes, where each added shape
 * sits in its own compiled branch group. Every add method builds its geometry, passes it to
 * addShapeWithCapabities, then calls resetCamera, which refits the view, clip distances, light
 * position and orbit navigation to the bounds of all shapes. Appearances made by getAppearance
 * share one polyAttr object, so the menu actions switch fill or line mode for all colored shapes
 * at once. An orbit behavior subclass moves the point light to the viewer's position after each
 * mouse event.
 */
package com.renlerex.sae.ui;

import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.GeometryFactory;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.PolygonBrep;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.plugins.java3dplugin.java3d.Java3dCanvasPanel;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.sun.j3d.utils.behaviors.vp.OrbitBehavior;
import com.sun.j3d.utils.universe.SimpleUniverse;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.Iterator;

import javax.media.j3d.AmbientLight;
import javax.media.j3d.Appearance;
import javax.media.j3d.Background;
import javax.media.j3d.BoundingBox;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.Bounds;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.Geometry;
import javax.media.j3d.LineArray;
import javax.media.j3d.Material;
import javax.media.j3d.PointLight;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

public class GraphicsPanel3D extends JPanel
{

  private static final long serialVersionUID = 1L;

  /**
   * Created in the constructor together with the canvas; the close listeners call cleanup on it
   * before disposing their window.
   */
  protected SimpleUniverse su = null;

  protected Canvas3D canvas = null;

  /**
   * Holds the background, both lights and shapesBG; it is compiled and attached to the universe
   * once, in the constructor.
   */
  protected BranchGroup rootBG = new BranchGroup();

  /**
   * Parent of one branch group per added shape; its bounds drive resetCamera and removeShapes
   * empties it.
   */
  protected BranchGroup shapesBG = new BranchGroup();

  protected OrbitBehavior navigation = null;

  protected PointLight pointLight = new PointLight();

  protected AmbientLight ambientLight = new AmbientLight();

  /**
   * One instance referenced by every appearance from getAppearance, so a mode change here affects
   * all colored shapes.
   */
  protected PolygonAttributes polyAttr = new PolygonAttributes();

  protected Color3f ambientColor = new Color3f(0.3f, 0.3f, 0.3f);

  protected Color3f lightColor = new Color3f(1f, 1f, 1f);

  /**
   * Spans the whole double range so the behavior, background and lights apply wherever the scene
   * lies.
   */
  protected Bounds bounds = new BoundingBox(new Point3d(-Double.MAX_VALUE, -Double.MAX_VALUE,
      -Double.MAX_VALUE), new Point3d(Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE));

  /**
   * Window used to pick the canvas graphics configuration; only the String constructor also shows
   * the panel in it.
   */
  private final JFrame frame;

  public GraphicsPanel3D()
  {
    // Uses the application's main frame to choose the canvas configuration.
    this(Application.getApplication().getFrame());
  }

  public GraphicsPanel3D(JFrame frame)
  {

    this.frame = frame;

    try
    {
      canvas = new Canvas3D(Java3dCanvasPanel.getPreferredConfiguration(frame));

      su = new SimpleUniverse(canvas);

      // Set the Navigation
      navigation = new NavigationBehaviour(canvas);

      // Set the Behaviour
      navigation.setSchedulingBounds(bounds);
      // The reverse flags invert the direction in which mouse drags rotate and move the view.
      navigation.setReverseRotate(true);
      navigation.setReverseTranslate(true);
      su.getViewingPlatform().setViewPlatformBehavior(navigation);

      // Set the Background
      Color3f bgColor = new Color3f(1f, 1f, 1f);
      Background bgNode = new Background(bgColor);
      bgNode.setApplicationBounds(bounds);
      rootBG.addChild(bgNode);

      // Adjust the light
      pointLight.setCapability(PointLight.ALLOW_POSITION_WRITE);
      pointLight.setColor(lightColor);
      pointLight.setInfluencingBounds(bounds);
      rootBG.addChild(pointLight);

      ambientLight.setColor(ambientColor);
      ambientLight.setInfluencingBounds(bounds);
      rootBG.addChild(ambientLight);

      // Set Group Capabilities
      rootBG.setCapability(BranchGroup.ALLOW_BOUNDS_READ);
      rootBG.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);

      shapesBG.setCapability(BranchGroup.ALLOW_BOUNDS_READ);
      shapesBG.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
      // ALLOW_CHILDREN_EXTEND lets addShapeWithCapabities add children after the graph is live,
      // and ALLOW_CHILDREN_WRITE lets removeShapes remove them.
      shapesBG.setCapability(BranchGroup.ALLOW_DETACH);
      shapesBG.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);

      rootBG.addChild(shapesBG);

      // Set Default Polygon Attribute
      polyAttr.setCapability(PolygonAttributes.ALLOW_MODE_WRITE);
      polyAttr.setPolygonMode(PolygonAttributes.POLYGON_FILL);
      polyAttr.setCullFace(PolygonAttributes.CULL_NONE);
      polyAttr.setBackFaceNormalFlip(false);

      // Compile the scene graph
      rootBG.compile();

      // Add the scene graph to the Universe
      su.addBranchGraph(rootBG);

      setLayout(new BorderLayout());
      add(canvas, BorderLayout.CENTER);

    } catch (Exception e)
    {
      // A failure is only printed; the panel is then left without an attached canvas.
      e.printStackTrace();
    }
  }

  public Canvas3D getCanvas()
  {
    return canvas;
  }

  public GraphicsPanel3D(String frameName)
  {
    // The chained constructor runs first, so the canvas and scene exist before this window gets
    // its listener and content.
    this(new JFrame(frameName));

    // Add Default behavior when close button is pressed
    frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    frame.addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent e)
      {
        su.cleanup();
        frame.dispose();
      }
    });

    // Initialize the panel and the size of window
    frame.getContentPane().add(this);
    frame.setSize(250, 250);
    frame.setLocation(100, 100);
    frame.setJMenuBar(getMenuBar());
    frame.setVisible(true);
  }

  public void showDialog(String dialogName, boolean modal)
  {
    // The dialog's owner is the JOptionPane root frame, not the frame field; adding this panel to
    // it moves the panel out of any earlier container.
    final JDialog dialog = new JDialog(JOptionPane.getRootFrame(), dialogName, modal);

    dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    dialog.addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent e)
      {
        su.cleanup();
        dialog.dispose();
      }
    });

    dialog.getContentPane().add(this);
    dialog.setSize(250, 250);
    dialog.setLocation(100, 100);
    dialog.setJMenuBar(getMenuBar());
    dialog.setVisible(true);
  }

  /**
   * Only the geometry is reused: it is wrapped in a new Shape3D, so the given shape's appearance
   * is dropped and the color argument applies instead.
   */
  public void addShape(Shape3D shape, Color color)
  {
    Geometry geom = shape.getGeometry();

    addShapeWithCapabities(new Shape3D(geom), color);

    resetCamera();
  }

  public void addPolygonBrep(PolygonBrep brep, Color color)
  {
    // Ignore polygon breps with zero polygons
    if (brep.getNumberOfPolygons() > 0)
    {
      Geometry geom = GeometryFactory.getInstance().createGeometryArray(brep.getPoints(),
          brep.getStrips(), null);

      addShapeWithCapabities(new Shape3D(geom), color);

      resetCamera();
    }
  }

  protected void addShapeWithCapabities(Shape3D shape, Color color)
  {
    addShapeWithCapabities(shape, null, color);
  }

  /**
   * Each shape gets its own branch group with ALLOW_DETACH, which a branch group needs in order to
   * be removed from a live parent. A null color leaves the appearance unset, as the line methods
   * do, since their geometry carries per-vertex colors. The branch is compiled before it is
   * attached to the live shapesBG.
   */
  protected void addShapeWithCapabities(Shape3D shape, Transform3D transform, Color color)
  {
    BranchGroup bg = new BranchGroup();
    bg.setCapability(BranchGroup.ALLOW_BOUNDS_READ);
    bg.setCapability(BranchGroup.ALLOW_DETACH);
    shape.setCapability(Shape3D.ALLOW_BOUNDS_READ);

    if (color != null)
    {
      shape.setAppearance(getAppearance(color));
    }

    if (transform != null)
    {
      TransformGroup tg = new TransformGroup(transform);
      tg.addChild(shape);
      bg.addChild(tg);
    } else
    {
      bg.addChild(shape);
    }

    bg.compile();

    shapesBG.addChild(bg);
  }

  public void removeShapes()
  {
    shapesBG.removeAllChildren();
  }

  public void addBoundingBox(Point3d min, Point3d max, Color color)
  {
    // Each consecutive pair of returned points becomes one line segment in the LineArray below.
    Point3d[] linePoints = GeomUtils.getBoundingBoxSegments(min, max);
    Color3f[] colors = new Color3f[linePoints.length];

    Color3f col = new Color3f(color);

    for (int i = 0; i < linePoints.length; i++)
    {
      colors[i] = col;
    }

    // A LineArray draws one segment per consecutive vertex pair, so the vertex count must be even.
    LineArray geom = new LineArray(linePoints.length, LineArray.COORDINATES | LineArray.COLOR_3);
    geom.setCoordinates(0, linePoints);
    geom.setColors(0, colors);

    addShapeWithCapabities(new Shape3D(geom), null);

    resetCamera();
  }

  public void addLine(Point3d p1, Point3d p2, Color color)
  {
    Point3d[] linePoints = new Point3d[] { p1, p2 };
    Color3f col = new Color3f(color);
    Color3f[] colors = new Color3f[] { col, col };

    LineArray geom = new LineArray(linePoints.length, LineArray.COORDINATES | LineArray.COLOR_3);
    geom.setCoordinates(0, linePoints);
    geom.setColors(0, colors);

    addShapeWithCapabities(new Shape3D(geom), null);

    resetCamera();
  }

  /*
   * Adds the outlines of the polygons of the area, placed at the given height (level).
   */
  public void addArea(Area area, double level, Color color)
  {
    // areaToPolygons fills the list with point arrays; each point's z is overwritten in place with
    // level before its outline is drawn.
    ArrayList polygons = new ArrayList();
    LayoutPlugin.areaToPolygons(area, polygons, null);
    Iterator iter = polygons.iterator();
    while (iter.hasNext())
    {
      Point[] polygon = (Point[]) iter.next();
      for (int i = 0; i < polygon.length; i++)
      {
        polygon[i].z = level;
      }
      addPolygon(polygon, color);
    }
  }

  public void addPolygon(Point3d[] points, Color color)
  {
    addPolygon(points, color, color);
  }

  public void addPolygon(Point3d[] points, Color colorStart, Color colorEnd)
  {
    // Fewer than three points cannot form a polygon, so nothing is added and the camera is left as
    // it was.
    if (points == null || points.length < 3)
    {
      return;
    }

    // When the first point repeats as the last, the repeat is dropped so the closing edge is not
    // drawn twice; a square given as 5 points gives nPoints 4 and 8 vertices for edges 0-1, 1-2,
    // 2-3, 3-0.
    boolean closed = points[0].equals(points[points.length - 1]);

    int nPoints = closed ? points.length - 1 : points.length;

    Point3d[] linePoints = new Point3d[2 * nPoints];

    int j = 0;
    for (int i = 0; i < nPoints - 1; i++)
    {
      linePoints[j++] = points[i];
      linePoints[j++] = points[i + 1];
    }
    // Closing edge from the last kept point back to the first.
    linePoints[j++] = points[nPoints - 1];
    linePoints[j++] = points[0];
    Color3f[] colors = new Color3f[linePoints.length];

    Color3f col1 = new Color3f(colorStart);
    Color3f col2 = new Color3f(colorEnd);

    // Compares Color references, not values; two distinct but equal Color objects take the
    // interpolating branch, which gives the same color on every vertex anyway.
    if (colorStart != colorEnd)
    {
      for (int i = 0; i < linePoints.length; i++)
      {
        Color3f col = new Color3f();
        // The fraction runs from 0 up to 1, so the last vertex gets colorEnd itself; with 8
        // vertices it goes 0, 1/7, ..., 1.
        col.interpolate(col1, col2, (float) i / (float) (linePoints.length - 1));
        colors[i] = col;
      }
    } else
    {
      for (int i = 0; i < linePoints.length; i++)
      {
        colors[i] = col1;
      }
    }

    LineArray geom = new LineArray(linePoints.length, LineArray.COORDINATES | LineArray.COLOR_3);
    geom.setCoordinates(0, linePoints);
    geom.setColors(0, colors);

    addShapeWithCapabities(new Shape3D(geom), null);

    resetCamera();
  }

  /**
   * Same edge construction as the Point3d version, but with a single color for every vertex.
   */
  public void addPolygon(Point3f[] points, Color color)
  {
    if (points == null || points.length < 3)
    {
      return;
    }

    boolean closed = points[0].equals(points[points.length - 1]);
    int nPoints = closed ? points.length - 1 : points.length;

    Point3f[] linePoints = new Point3f[2 * nPoints];

    int j = 0;
    for (int i = 0; i < nPoints - 1; i++)
    {
      linePoints[j++] = points[i];
      linePoints[j++] = points[i + 1];
    }
    linePoints[j++] = points[nPoints - 1];
    linePoints[j++] = points[0];
    Color3f[] colors = new Color3f[linePoints.length];

    Color3f col = new Color3f(color);

    for (int i = 0; i < linePoints.length; i++)
    {
      colors[i] = col;
    }

    LineArray geom = new LineArray(linePoints.length, LineArray.COORDINATES | LineArray.COLOR_3);
    geom.setCoordinates(0, linePoints);
    geom.setColors(0, colors);

    addShapeWithCapabities(new Shape3D(geom), null);

    resetCamera();
  }

  protected Appearance getAppearance(Color color)
  {
    Appearance look = new Appearance();

    // Ambient and diffuse colors are the input scaled to 80 percent, with no emission, white
    // specular and shininess 64; pure red becomes (0.8, 0, 0).
    Color3f objColor = new Color3f(color);
    objColor.scale(0.8f);
    Color3f black = new Color3f(0f, 0f, 0f);
    Color3f white = new Color3f(1f, 1f, 1f);

    look.setMaterial(new Material(objColor, black, objColor, white, 64f));
    look.setPolygonAttributes(polyAttr);

    return look;
  }

  protected void resetCamera()
  {
    // Compute the bounding sphere of the shapes
    BoundingSphere bs = new BoundingSphere(shapesBG.getBounds());

    // Get the center of the bounding sphere and the radius to use them as a
    // reference to move the camera
    double r = bs.getRadius();

    if (r == 0.0)
    {
      r = 1000.0;
    }

    Point3d center = new Point3d();

    bs.getCenter(center);

    Point3d eye = new Point3d(center);
    // The eye sits on the +z side of the center at five radii; with r = 10 it is 50 units away,
    // front clip is 0.01 (r / 1000) and back clip is 30.
    eye.z += (r * 5);

    Vector3d up = new Vector3d(0.0, 1, 0);
    TransformGroup tg = su.getViewingPlatform().getViewPlatformTransform();

    su.getViewer().getView().setFrontClipDistance(r * 3 / 3000);
    su.getViewer().getView().setBackClipDistance(r * 3);

    Transform3D trans = new Transform3D();
    tg.getTransform(trans);

    trans.lookAt(eye, center, up);
    // lookAt gives the world-to-eye transform, and the view platform needs the inverse, its
    // placement in the world.
    trans.invert();

    tg.setTransform(trans);

    // The light is placed at the eye so the scene is lit from the viewer's side.
    pointLight.setPosition((float) eye.x, (float) eye.y, (float) eye.z);

    // Orbiting pivots on the scene center, and zoom and pan steps scale with r so navigation speed
    // matches the scene size.
    navigation.setRotationCenter(center);
    navigation.setZoomFactor(r);
    navigation.setTransFactors(r, r);
  }

  /**
   * After each mouse event, reads the view platform translation into loc and moves the point light
   * there; trans and loc are reused across events.
   */
  private class NavigationBehaviour extends OrbitBehavior
  {

    private Transform3D trans = new Transform3D();

    private Vector3f loc = new Vector3f();

    private NavigationBehaviour(Canvas3D canvas)
    {
      super(canvas);
    }

    protected void processMouseEvent(MouseEvent evt)
    {
      super.processMouseEvent(evt); // do the normal mouse processing

      // keep the point light at the location of the viewpoint
      TransformGroup tg = su.getViewingPlatform().getViewPlatformTransform();

      tg.getTransform(trans);
      trans.get(loc);

      pointLight.setPosition(loc.x, loc.y, loc.z);
    }
  }

  protected JMenuBar getMenuBar()
  {
    // heavyweight popups so that the menus are shown over the 3D canvas
    JPopupMenu.setDefaultLightWeightPopupEnabled(false);

    JMenuBar menuBar = new JMenuBar();

    JMenu polyAttrMenu = new JMenu("Polygon Attributes");
    JPopupMenu.setDefaultLightWeightPopupEnabled(false);
    menuBar.add(polyAttrMenu);
    // Each action changes the mode on the shared polyAttr, which only affects shapes that were
    // given a color through getAppearance; line shapes have no appearance.
    polyAttrMenu.add(new PolygonFillAction());
    polyAttrMenu.add(new PolygonLineAction());

    return menuBar;
  }

  // Set Polygon Rendering Mode to Line
  private class PolygonLineAction extends AbstractAction
  {
    private static final long serialVersionUID = 1L;

    private PolygonLineAction()
    {
      super("Polygon Line");
    }

    public void actionPerformed(ActionEvent e)
    {
      polyAttr.setPolygonMode(PolygonAttributes.POLYGON_LINE);
    }
  }

  // Set Polygon Rendering Mode to Fill
  private class PolygonFillAction extends AbstractAction
  {
    private static final long serialVersionUID = 1L;

    private PolygonFillAction()
    {
      super("Polygon Fill");
    }

    public void actionPerformed(ActionEvent e)
    {
      polyAttr.setPolygonMode(PolygonAttributes.POLYGON_FILL);
    }
  }

}
