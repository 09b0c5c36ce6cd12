/*
 * Builds and owns a Java 3D scene graph for the model view and answers picking queries against it.
 * A locale holds one root branch with the background, behaviours, model clip node, two lights and
 * a transform group; that group carries the model tree, the footprint grid and a group of
 * temporary visualizations. Temporary visualization entities become compiled, detachable branch
 * groups under that group, and are later found again through the entity stored as each group's
 * user data. Picking casts segments, cylinders or the canvas pick shape, then converts hits back
 * to global coordinates through sceneToGlobal. Hits nearer than the front clip distance or cut
 * away by enabled clip planes are skipped. The root transform receives globalToScene when
 * buildModelTree runs, and camera moves reposition the lights.
 */
package com.renlerex.saf.plugins.java3dplugin.java3d;

import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.GeometryFactory;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.renlerex.SDecomposes;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.saf.core.util.filters.ClassFilter;
import com.renlerex.saf.plugins.filteringplugin.Operators;
import com.renlerex.saf.plugins.java3dplugin.Camera;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.SceneModel;
import com.renlerex.saf.plugins.java3dplugin.Snapshot;
import com.renlerex.saf.plugins.java3dplugin.behaviors.VisualizationBehavior;
import com.renlerex.saf.plugins.java3dplugin.nodes.ModelClipNode;
import com.renlerex.saf.plugins.java3dplugin.ui.NavigationMap;
import com.renlerex.saf.plugins.visualizationplugin.entities.BrepEntity;
import com.renlerex.saf.plugins.visualizationplugin.entities.LineArrayEntity;
import com.renlerex.saf.plugins.visualizationplugin.entities.PointArrayEntity;
import com.renlerex.saf.plugins.visualizationplugin.entities.PolygonEntity;
import com.renlerex.saf.plugins.visualizationplugin.entities.TextEntity;
import com.renlerex.saf.plugins.visualizationplugin.entities.VisualizationEntity;
import com.renlerex.sai.pmi.IComponent;
import com.sun.j3d.utils.image.TextureLoader;
import com.sun.j3d.utils.pickfast.PickCanvas;
import com.sun.j3d.utils.pickfast.PickTool;

import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.SortedSet;

import javax.media.j3d.Appearance;
import javax.media.j3d.Background;
import javax.media.j3d.BoundingBox;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.DirectionalLight;
import javax.media.j3d.Geometry;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.Group;
import javax.media.j3d.ImageComponent2D;
import javax.media.j3d.Light;
import javax.media.j3d.LineArray;
import javax.media.j3d.LineAttributes;
import javax.media.j3d.Locale;
import javax.media.j3d.Node;
import javax.media.j3d.PickInfo;
import javax.media.j3d.PointArray;
import javax.media.j3d.PointAttributes;
import javax.media.j3d.PointLight;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Texture;
import javax.media.j3d.TextureAttributes;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.TransparencyAttributes;
import javax.media.j3d.TriangleArray;
import javax.media.j3d.VirtualUniverse;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

public final class Java3dSceneModel extends SceneModel
{
    /**
     * Bounds covering all of space, used as application, scheduling and influencing bounds so the
     * background, both behaviours and both lights stay active wherever the view is.
     */
    private static final BoundingBox INFINITE_BOUNDS = new BoundingBox(
            new Point3d(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY),
            new Point3d(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY));

    /**
     * Supplies the appearances for polygon and brep shapes; the appearance-mode, specular and
     * back-face setters below change its settings rather than touching shapes directly.
     */
    private final AppearanceCache appearanceCache = new AppearanceCache();

    private final VirtualUniverse universe = new VirtualUniverse();

    /**
     * The whole root branch is attached to this locale at the end of the constructor, and pickTool
     * picks across everything under it.
     */
    private final Locale locale = new Locale(universe);

    /**
     * Picks against the whole locale; used by the global-coordinate segment and cylinder picks.
     */
    private final PickTool pickTool;

    /**
     * Picks only inside the footprint branch, so getPickedLine can hit grid lines without model
     * geometry getting in the way.
     */
    private final PickTool gridPickTool;

    /**
     * Top branch that is compiled and made live at the end of the constructor; afterwards only
     * changes allowed by capability bits can be made beneath it.
     */
    private final BranchGroup rootBG;

    /**
     * Carries the globalToScene transform, so the model tree, footprint and temporary shapes are
     * all placed in scene coordinates; write capability lets buildModelTree set it after the graph
     * is live.
     */
    private final TransformGroup rootTG;

    private final BranchGroup behaviorBG;

    /**
     * Holds one branch group per temporary visualization; read, write and extend capabilities let
     * children be enumerated, added and removed while live, and bounds read lets its bounds be
     * queried.
     */
    private final BranchGroup tempBG;

    private final BranchGroup footprintBG;

    /**
     * Starts white; setBackgroundGradient later swaps the colour or image, which is why both write
     * capabilities are set.
     */
    private final Background background = new Background();

    private final VisualizationBehavior visualizationBehavior = new VisualizationBehavior();

    private final Java3dEventHandler eventHandler = new Java3dEventHandler();

    /**
     * Only one of the two lights is enabled at a time, chosen by the plugin's light mode.
     */
    private final PointLight pointLight = new PointLight();

    private final DirectionalLight directionalLight = new DirectionalLight();

    /**
     * Pixel size of the generated gradient image; SCALE_FIT_ALL stretches it over the whole
     * canvas, so the exact size only affects gradient smoothness.
     */
    private final int BG_WIDTH = 512;

    private final int BG_HEIGHT = 512;

    /**
     * Every pick asks for the hit node, its local-to-world transform, the closest point and the
     * per-geometry intersection details (points, distances, vertex indices) that the methods below
     * read.
     */
    static final int PICKING_FLAGS = PickInfo.NODE |
            PickInfo.LOCAL_TO_VWORLD |
            PickInfo.CLOSEST_INTERSECTION_POINT |
            PickInfo.ALL_GEOM_INFO;

    public Java3dSceneModel()
    {
        // The model tree passed here is fetched back through getModelTree and cast to
        // Java3dModelTree, so the two must stay the same object.
        super(new Java3dFootprintNode(),
                new Java3dModelClipNode(),
                new NavigationMap(),
                new Java3dModelTree());

        rootBG = new BranchGroup();
        rootTG = new TransformGroup();
        // Required because the transform is rewritten in buildModelTree, after rootBG has gone
        // live.
        rootTG.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        rootBG.addChild(rootTG);
        rootTG.addChild((Java3dModelTree) getModelTree());

        // Fallback colour only; setBackgroundGradient below replaces it with the configured top
        // colour or a gradient image.
        background.setColor(1.0f, 1.0f, 1.0f);

        Color top = Java3dPlugin.getInstance().backgroundTopColor.getValue();
        Color bottom = Java3dPlugin.getInstance().backgroundBottomColor.getValue();
        setBackgroundGradient(top, bottom);

        background.setImageScaleMode(Background.SCALE_FIT_ALL);
        background.setApplicationBounds(INFINITE_BOUNDS);
        background.setCapability(Background.ALLOW_IMAGE_WRITE);
        background.setCapability(Background.ALLOW_COLOR_WRITE);

        BranchGroup backgroundBG = new BranchGroup();
        backgroundBG.addChild(background);
        rootBG.addChild(backgroundBG);

        // The footprint node's scene node is used as a BranchGroup; placing it under rootTG gives
        // the grid the same transform as the model.
        this.footprintBG = (BranchGroup) getFootPrintNode().getNode();
        rootTG.addChild(footprintBG);

        this.behaviorBG = new BranchGroup();
        // Extend capability lets bbg be added after this compile call.
        behaviorBG.setCapability(Group.ALLOW_CHILDREN_EXTEND);
        behaviorBG.compile();

        BranchGroup bbg = new BranchGroup();

        // Behaviours only run while their scheduling bounds meet the view's activation volume, so
        // infinite bounds keep both always scheduled.
        visualizationBehavior.setSchedulingBounds(INFINITE_BOUNDS);
        bbg.addChild(visualizationBehavior);
        eventHandler.setSchedulingBounds(INFINITE_BOUNDS);
        bbg.addChild(eventHandler);
        behaviorBG.addChild(bbg);
        rootBG.addChild(behaviorBG);

        this.tempBG = new BranchGroup();

        tempBG.setCapability(Group.ALLOW_CHILDREN_EXTEND);
        tempBG.setCapability(Group.ALLOW_CHILDREN_READ);
        tempBG.setCapability(Group.ALLOW_CHILDREN_WRITE);
        tempBG.setCapability(Node.ALLOW_BOUNDS_READ);

        rootTG.addChild(tempBG);
        // The clip node sits under rootBG rather than rootTG, so it is not affected by the
        // globalToScene transform.
        rootBG.addChild((BranchGroup) getModelClipNode().getNode());

        // The setting is a percentage, e.g. 80 becomes 0.8 on each RGB channel of both lights.
        float lightLevel = Java3dPlugin.getInstance().lightIntensity.getValue().intValue() / 100.f;
        // isDirectional decides which of the two lights starts enabled; the other is switched off.
        boolean isDirectional = Java3dPlugin.LightMode.DirectionalLight ==
                Java3dPlugin.getInstance().lightMode.getValue();

        directionalLight.setInfluencingBounds(INFINITE_BOUNDS);
        directionalLight.setColor(new Color3f(lightLevel, lightLevel, lightLevel));
        directionalLight.setCapability(DirectionalLight.ALLOW_DIRECTION_WRITE);
        directionalLight.setCapability(Light.ALLOW_STATE_WRITE);
        directionalLight.setCapability(Light.ALLOW_STATE_READ);
        directionalLight.setCapability(Light.ALLOW_COLOR_WRITE);
        directionalLight.setEnable(isDirectional);

        pointLight.setInfluencingBounds(INFINITE_BOUNDS);
        pointLight.setColor(new Color3f(lightLevel, lightLevel, lightLevel));
        pointLight.setCapability(PointLight.ALLOW_POSITION_WRITE);
        pointLight.setCapability(Light.ALLOW_STATE_WRITE);
        pointLight.setCapability(Light.ALLOW_STATE_READ);
        pointLight.setCapability(Light.ALLOW_COLOR_WRITE);
        pointLight.setEnable(!isDirectional);
        // Constant-only attenuation, so the point light's intensity does not fall off with
        // distance from the camera.
        pointLight.setAttenuation(1.f, 0.f, 0.f);

        rootBG.addChild(directionalLight);
        rootBG.addChild(pointLight);
        // After compiling and adding to the locale the graph is live; all the capability bits the
        // later setters need must be set before this point.
        rootBG.compile();
        locale.addBranchGraph(rootBG);
        this.pickTool = new PickTool(locale);
        // PICK_GEOMETRY tests the actual geometry rather than bounds, which the intersection
        // details in PICKING_FLAGS need.
        pickTool.setMode(PickInfo.PICK_GEOMETRY);
        pickTool.setFlags(PICKING_FLAGS);

        // Same mode and flags as pickTool, but limited to the footprint branch.
        this.gridPickTool = new PickTool(footprintBG);
        gridPickTool.setMode(PickInfo.PICK_GEOMETRY);
        gridPickTool.setFlags(PICKING_FLAGS);
    }

    @Override
    public void buildModelTree(Component parentComponent)
    {
        // The base class builds the tree and its globalToScene first; copying it into rootTG
        // afterwards moves all model, grid and temporary shapes into scene space.
        super.buildModelTree(parentComponent);
        rootTG.setTransform(globalToScene);
    }

    Java3dEventHandler getEventHandler()
    {
        return eventHandler;
    }

    /**
     * Ties the lights to the camera: the directional light shines along the view direction as
     * given, while the point light sits at the camera position converted from global to scene
     * coordinates.
     */
    @Override
    public void cameraMoved(Camera camera)
    {
        Vector3d dir = new Vector3d();
        Point3d pos = new Point3d();

        camera.getDirection(dir);
        camera.getPosition(pos);
        getGlobalToScene().transform(pos);

        directionalLight.setDirection((float) dir.x, (float) dir.y, (float) dir.z);
        pointLight.setPosition((float) pos.x, (float) pos.y, (float) pos.z);
    }

    @Override
    public void setLightIntensity(float intensity)
    {
        // Channels are clamped to 0..1, e.g. an intensity of 1.4 yields 1.0 on each channel of
        // both lights.
        Color3f color = new Color3f(intensity, intensity, intensity);
        color.clamp(0.f, 1.f);
        directionalLight.setColor(color);
        pointLight.setColor(color);
    }

    @Override
    public void setDirectionalLight(Java3dPlugin.LightMode mode)
    {
        directionalLight.setEnable(mode == Java3dPlugin.LightMode.DirectionalLight);
        pointLight.setEnable(mode == Java3dPlugin.LightMode.PointLight);
    }

    public AppearanceCache getAppearanceCache()
    {
        return appearanceCache;
    }

    public Java3dEventHandler getSceneModelEventHandler()
    {
        return eventHandler;
    }

    /**
     * Equal colours give a flat colour with no image; otherwise a vertical gradient image is drawn
     * from topColor at y=0 to bottomColor at y=BG_HEIGHT and set on the background. topColor must
     * not be null because equals is called on it.
     */
    @Override
    public void setBackgroundGradient(Color topColor, Color bottomColor)
    {
        super.setBackgroundGradient(topColor, bottomColor);

        if (topColor.equals(bottomColor))
        {
            this.background.setColor(new Color3f(topColor));
            // The image is cleared so that a gradient set earlier does not stay drawn over the
            // flat colour.
            this.background.setImage(null);
        }
        else
        {
            // ARGB pixels match the FORMAT_RGBA image component created below.
            BufferedImage image = new BufferedImage(BG_WIDTH, BG_HEIGHT, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2d = image.createGraphics();

            GradientPaint gr = new GradientPaint(0f, 0f, topColor, 0f, BG_HEIGHT, bottomColor);
            g2d.setPaint(gr);
            g2d.fill(new Rectangle2D.Float(0, 0, BG_WIDTH, BG_HEIGHT));
            // The graphics context is released once painting is done, before the image is wrapped
            // for Java 3D.
            g2d.dispose();

            ImageComponent2D bgImage = new ImageComponent2D(ImageComponent2D.FORMAT_RGBA, image);
            this.background.setImage(bgImage);
        }
    }

    @Override
    public void clearTemporaryVisualization()
    {
        // Works because tempBG allows child writes and each child was created with ALLOW_DETACH.
        tempBG.removeAllChildren();
    }

    /**
     * Builds a non-pickable point cloud: point size comes from the line thickness with
     * antialiasing on, and the colour is fixed by coloring attributes. An empty point list returns
     * null, which addTemporaryVisualization treats as nothing to add.
     */
    private BranchGroup createBranchGroup(PointArrayEntity entity)
    {
        if (entity.getPoints().length == 0)
        {
            return null;
        }

        PointAttributes pa = new PointAttributes(entity.getLineThickness(), true);
        ColoringAttributes ca = new ColoringAttributes();
        ca.setColor(entity.getColor());

        Appearance appearance = new Appearance();
        // A transparency of 0 means opaque, so no transparency attributes are attached in that
        // case.
        if (entity.getTransparency() > 0)
        {
            TransparencyAttributes tranAttributes = new TransparencyAttributes(TransparencyAttributes.NICEST,
                    entity.getTransparency());
            appearance.setTransparencyAttributes(tranAttributes);
        }
        appearance.setPointAttributes(pa);
        appearance.setColoringAttributes(ca);

        // Local points go under a transform group built from the entity's transform, so the
        // entity's placement comes from that transform rather than from the coordinates.
        Point3d[] points = entity.getLocalPoints();
        PointArray geometry = new PointArray(points.length, GeometryArray.COORDINATES);
        geometry.setCoordinates(0, points);

        final Shape3D shape = new Shape3D(geometry, appearance);
        BranchGroup bg = createBranchGroup(false);
        TransformGroup tg = createTransformGroup(entity.getTransform(), false);

        bg.addChild(tg);
        tg.addChild(shape);
        // The entity as the group's user data is how the add, remove and list methods recognise
        // this child later.
        bg.setUserData(entity);
        bg.compile();
        return bg;
    }

    /**
     * Builds a line shape whose segments are consecutive point pairs, since LineArray draws
     * vertices two at a time and needs an even vertex count. An empty point list returns null.
     */
    private BranchGroup createBranchGroup(LineArrayEntity entity)
    {
        if (entity.getPoints().length == 0)
        {
            return null;
        }

        Appearance appearance = new Appearance();
        LineAttributes la = new LineAttributes(entity.getLineThickness(), entity.getPatternType(), true);
        // The scale factor only matters for patterned lines, and the mask only for user-defined
        // patterns, so each is set only in those cases.
        if (entity.getPatternType() != LineAttributes.PATTERN_SOLID)
        {
            la.setPatternScaleFactor(entity.getPatternScaleFactor());
        }
        if (entity.getPatternType() == LineAttributes.PATTERN_USER_DEFINED)
        {
            la.setPatternMask(entity.getPatternMask());
        }

        ColoringAttributes ca = new ColoringAttributes();
        ca.setColor(entity.getColor());

        if (entity.getTransparency() > 0)
        {
            TransparencyAttributes tranAttributes = new TransparencyAttributes(TransparencyAttributes.NICEST,
                    entity.getTransparency());
            appearance.setTransparencyAttributes(tranAttributes);
        }

        appearance.setLineAttributes(la);
        appearance.setColoringAttributes(ca);
        Point3d[] points = entity.getLocalPoints();

        LineArray geometry = new LineArray(points.length, GeometryArray.COORDINATES);
        geometry.setCoordinates(0, points);

        final Shape3D shape = new Shape3D(geometry, appearance);

        // Only entities with their own user data become pickable; their shape then carries the
        // entity so getEntity and getPickedObject can return it from a pick.
        Object userData = entity.getUserData();
        boolean pickable = userData != null;

        if (pickable)
        {
            shape.setUserData(entity);
            shape.setPickable(pickable);
            Java3dUtils.setShapeCapabilities(shape);
        }
        // The same pickable flag goes on the group and the transform group, since Java 3D skips a
        // whole subtree whose ancestor is not pickable.
        BranchGroup bg = createBranchGroup(pickable);
        TransformGroup tg = createTransformGroup(entity.getTransform(), pickable);

        bg.addChild(tg);
        tg.addChild(shape);
        bg.setUserData(entity);
        bg.compile();
        return bg;
    }

    /**
     * Text has no transform group and is never pickable; unlike the other builders it never
     * returns null, and its user data is set after compile.
     */
    private BranchGroup createBranchGroup(TextEntity entity)
    {
        BranchGroup bg = createBranchGroup(false);

        bg.addChild(new CachedText2D(entity));
        bg.compile();
        bg.setUserData(entity);
        return bg;
    }

    /**
     * Builds one shape from all of the entity's profiles, textured with the entity's snapshot
     * image when both a snapshot and a texture-coordinate transform exist, and otherwise using a
     * cached appearance from colour and transparency. No profiles returns null.
     */
    private BranchGroup createBranchGroup(PolygonEntity entity)
    {
        if (entity.getProfiles().length == 0)
        {
            return null;
        }

        Shape3D shape = null;
        Appearance appearance;
        Point3d[][] profiles;
        ArrayList[] holeLists;
        Snapshot snapshot = entity.getSnapshot();
        Transform3D texCoordTransform = entity.getTextureCoordinateTransform();
        // Both parts are needed: the image supplies the texture and the transform lets the polygon
        // geometry generate texture coordinates.
        boolean useTexture = snapshot != null && texCoordTransform != null;

        if (useTexture)
        {
            TextureAttributes ta = new TextureAttributes();
            // MODULATE multiplies texel colours by the lit surface colour, so the snapshot still
            // shows shading. Each textured call builds a new appearance rather than reusing a
            // cached one.
            ta.setTextureMode(TextureAttributes.MODULATE);
            TextureLoader loader = new TextureLoader(snapshot.getImage(), TextureLoader.GENERATE_MIPMAP);
            Texture texture = loader.getTexture();

            appearance = appearanceCache.createDefaultAppearace();
            appearance.setCapability(Appearance.ALLOW_TEXTURE_ATTRIBUTES_WRITE);
            appearance.setCapability(Appearance.ALLOW_TEXTURE_WRITE);
            appearance.setTextureAttributes(ta);
            appearance.setTexture(texture);
        }
        else
        {
            appearance = appearanceCache.getAppearance(entity.getColor(), entity.getTransparency(), 0.5f);
        }

        profiles = entity.getLocalProfiles();
        holeLists = entity.getLocalHoleLists();

        // Each profile becomes one geometry, with holes taken from the hole list at the same index
        // when hole lists exist. The first geometry creates the shape and the rest are added to
        // it; because profiles is non-empty, shape is never null after the loop.
        for (int i = 0; i < profiles.length; i++)
        {
            ArrayList list = holeLists != null ? holeLists[i] : null;
            Geometry geometry = GeometryFactory.getInstance().createPolygon(profiles[i], list, texCoordTransform);
            if (shape == null)
            {
                shape = new Shape3D(geometry, appearance);
            }
            else
            {
                shape.addGeometry(geometry);
            }
        }

        Object userData = entity.getUserData();
        boolean pickable = userData != null;

        if (pickable)
        {
            shape.setUserData(entity);
            shape.setPickable(pickable);
            Java3dUtils.setShapeCapabilities(shape);
        }

        BranchGroup bg = createBranchGroup(pickable);
        TransformGroup tg = createTransformGroup(entity.getTransform(), pickable);

        bg.addChild(tg);
        tg.addChild(shape);
        bg.setUserData(entity);
        bg.compile();
        return bg;
    }

    /**
     * Builds a lit triangle mesh from the entity's local vertices and per-vertex normals;
     * TriangleArray uses three vertices per triangle, so the vertex count must be a multiple of
     * three. No vertices returns null.
     */
    private BranchGroup createBranchGroup(BrepEntity entity)
    {
        if (entity.getVertices().length == 0)
        {
            return null;
        }

        Appearance appearance = appearanceCache.getAppearance(entity.getColor(), entity.getTransparency(), 0.5f);
        TriangleArray ta = new TriangleArray(entity.getVertexCount(), GeometryArray.COORDINATES | GeometryArray.NORMALS);
        ta.setCoordinates(0, entity.getLocalVertices());
        ta.setNormals(0, entity.getNormals());

        final Shape3D shape = new Shape3D(ta, appearance);

        Object userData = entity.getUserData();
        boolean pickable = userData != null;

        if (pickable)
        {
            shape.setUserData(entity);
            shape.setPickable(pickable);
            Java3dUtils.setShapeCapabilities(shape);
        }

        BranchGroup bg = createBranchGroup(pickable);
        TransformGroup tg = createTransformGroup(entity.getTransform(), pickable);

        bg.addChild(tg);
        tg.addChild(shape);
        bg.setUserData(entity);
        bg.compile();
        return bg;
    }

    /**
     * No capabilities are set, so the transform is fixed once the group is live.
     */
    private static TransformGroup createTransformGroup(Transform3D transform, boolean pickable)
    {
        TransformGroup tg = new TransformGroup(transform);
        tg.setPickable(pickable);
        return tg;
    }

    /**
     * Detach and child capabilities let the group be removed from tempBG and enumerated while
     * live; the pickable flag controls whether picks descend into it.
     */
    private static BranchGroup createBranchGroup(boolean pickable)
    {
        BranchGroup bg = new BranchGroup();

        bg.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
        bg.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
        bg.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
        bg.setCapability(BranchGroup.ALLOW_DETACH);
        bg.setPickable(pickable);
        return bg;
    }

    /**
     * Dispatches on the entity's type; null, an unhandled type or a builder returning null adds
     * nothing. The branch group is built before the duplicate check, so a duplicate's new group is
     * simply discarded.
     */
    @Override
    public void addTemporaryVisualization(VisualizationEntity entity)
    {
        BranchGroup bg = null;
        if (entity != null)
        {
            if (entity instanceof LineArrayEntity)
            {
                bg = createBranchGroup((LineArrayEntity) entity);
            }
            else if (entity instanceof PointArrayEntity)
            {
                bg = createBranchGroup((PointArrayEntity) entity);
            }
            else if (entity instanceof PolygonEntity)
            {
                bg = createBranchGroup((PolygonEntity) entity);
            }
            else if (entity instanceof TextEntity)
            {
                bg = createBranchGroup((TextEntity) entity);
            }
            else if (entity instanceof BrepEntity)
            {
                bg = createBranchGroup((BrepEntity) entity);
            }
        }
        if (bg != null)
        {
            Enumeration<?> enu = tempBG.getAllChildren();
            while (enu.hasMoreElements())
            {
                // Duplicates are found by identity of the entity object, not by equals, so an
                // equal but different entity is added again.
                if (((BranchGroup) enu.nextElement()).getUserData() == entity)
                {
                    // Already visualizing.
                    return;
                }
            }
            tempBG.addChild(bg);
        }
    }

    /**
     * Removes every temporary group whose entity is the key itself, or whose entity's user data is
     * the key by identity or equals. For example, a key string removes every group whose entity
     * user data equals that string. A null key removes nothing.
     */
    @Override
    public void removeTemporaryVisualization(final Object key)
    {
        if (key == null)
        {
            return;
        }
        Enumeration<?> enu = tempBG.getAllChildren();
        while (enu.hasMoreElements())
        {
            Object object = enu.nextElement();
            if (object instanceof BranchGroup)
            {
                BranchGroup bg = (BranchGroup) object;
                Object userData = bg.getUserData();
                if (userData instanceof VisualizationEntity)
                {
                    VisualizationEntity entity = (VisualizationEntity) userData;
                    // Check for entity userData
                    userData = entity.getUserData();
                    if (key == entity || userData != null && (userData == key || key.equals(userData)))
                    {
                        tempBG.removeChild(bg);
                    }
                }
            }
        }
    }

    /**
     * Removes every temporary group whose entity's user data matches the pattern under
     * Operators.MATCHES; entities without user data are always kept, and a null pattern removes
     * nothing.
     */
    @Override
    public void removeTemporaryVisualizationWithPattern(final String pattern)
    {
        if (pattern == null)
        {
            return;
        }
        Enumeration<?> enu = tempBG.getAllChildren();
        while (enu.hasMoreElements())
        {
            Object object = enu.nextElement();
            if (object instanceof BranchGroup)
            {
                BranchGroup bg = (BranchGroup) object;
                Object userData = bg.getUserData();
                if (userData instanceof VisualizationEntity)
                {
                    VisualizationEntity entity = (VisualizationEntity) userData;
                    // Check for entity userData
                    userData = entity.getUserData();
                    if (userData != null && Operators.MATCHES.accept(userData, pattern))
                    {
                        tempBG.removeChild(bg);
                    }
                }
            }
        }
    }

    /**
     * Appends the entity of each temporary group to the caller's collection without clearing it
     * first; each child is cast to BranchGroup, as only addTemporaryVisualization inserts
     * children.
     */
    @Override
    public void getVisualizationEntities(Collection<VisualizationEntity> entities)
    {
        Enumeration<?> enu = tempBG.getAllChildren();
        while (enu.hasMoreElements())
        {
            BranchGroup bg = (BranchGroup) enu.nextElement();
            Object userData = bg.getUserData();
            if (userData instanceof VisualizationEntity)
            {
                entities.add((VisualizationEntity) userData);
            }
        }
    }

    public Locale getLocale()
    {
        return locale;
    }

    /**
     * This and the three setters below only change settings held by the appearance cache.
     */
    @Override
    public void setAppearanceMode(Java3dPlugin.PolygonMode polygonMode)
    {
        getAppearanceCache().setAppearanceMode(polygonMode);
    }

    @Override
    public void setSpecularEnabled(boolean useSpecular)
    {
        getAppearanceCache().setSpecularEnabled(useSpecular);
    }

    @Override
    public void setBackFaceNormalFlip(boolean flipBackFaceNormals)
    {
        getAppearanceCache().setBackFaceNormalFlip(flipBackFaceNormals);
    }

    @Override
    public void setBackFaceCulling(boolean cullBackFace)
    {
        getAppearanceCache().setBackFaceCulling(cullBackFace);
    }

    /**
     * Treats the hit node as a Shape3D and accepts it only when it has an appearance; otherwise,
     * or when no node was recorded, returns null.
     */
    private static Shape3D getVisibleShape(PickInfo pickInfo)
    {
        Shape3D shape = (Shape3D) pickInfo.getNode();

        if (shape != null)
        {
            Appearance appearance = shape.getAppearance();

            if (appearance != null)
            {
                return shape;
            }
        }

        return null;
    }

    /**
     * Returns the index of the first intersection whose distance is strictly between min and max,
     * writing its global position into pick, or -1 when none qualifies. With clip planes enabled,
     * each in-range hit is also converted to global and must not be clipped. Example: min 0.1 and
     * max 5.0 with hits at 0.05 and 2.0 skips the first and returns 1.
     */
    private static int getClosestVisiblePoint(PickInfo pickInfo, double min, double max, Point3d pick)
    {
        int index = -1;
        PickInfo.IntersectionInfo ii[] = pickInfo.getIntersectionInfos();

        if (ii != null && ii.length > 0)
        {
            // The clip node and sceneToGlobal are read from the plugin's current scene model,
            // because this method is static.
            SceneModel sm = Java3dPlugin.getInstance().getSceneModel();
            ModelClipNode modelClipNode = sm.getModelClipNode();
            Transform3D sceneToGlobal = sm.getSceneToGlobal();

            if (modelClipNode.isAnyPlaneEnabled())
            {
                if (pick == null)
                {
                    // A scratch point is made when the caller passes null, so the caller gets only
                    // the index.
                    pick = new Point3d();
                }
                for (int i = 0; i < ii.length; i++)
                {
                    pick.set(ii[i].getIntersectionPoint());
                    if (ii[i].getDistance() > min && ii[i].getDistance() < max)
                    {
                        pickInfo.getLocalToVWorld().transform(pick);
                        sceneToGlobal.transform(pick);
                        if (!modelClipNode.isClipped(pick))
                        {
                            index = i;
                            break;
                        }
                    }
                }
            }
            else
            {
                // Without clipping, the closest intersection is tried first and yields 0; the scan
                // below runs only when that closest hit lies outside the range.
                if (pickInfo.getClosestDistance() > min && pickInfo.getClosestDistance() < max)
                {
                    if (pick != null)
                    {
                        pick.set(pickInfo.getClosestIntersectionPoint());
                        pickInfo.getLocalToVWorld().transform(pick);
                        sceneToGlobal.transform(pick);
                    }
                    index = 0;
                }
                else
                {
                    if (pick == null)
                    {
                        pick = new Point3d();
                    }
                    for (int i = 0; i < ii.length; i++)
                    {
                        pick.set(ii[i].getIntersectionPoint());
                        double distance = ii[i].getDistance();
                        if (distance > min && distance < max)
                        {
                            pickInfo.getLocalToVWorld().transform(pick);
                            sceneToGlobal.transform(pick);
                            index = i;
                            break;
                        }
                    }
                }
            }
        }
        return index;
    }

    @Override
    public IComponent getPickedComponent(Point3d start, Point3d end)
    {
        // Points are copied before conversion, so the caller's global start and end are left
        // unchanged.
        IComponent result = null;
        start = new Point3d(start);
        end = new Point3d(end);

        // transform to scene coordinate system
        getGlobalToScene().transform(start);
        getGlobalToScene().transform(end);

        pickTool.setShapeSegment(start, end);
        // Returns the entity in the user data of the closest visible hit, which only pickable
        // temporary shapes carry; with no hit, no visible shape or no entity the result is null.
        PickInfo pickInfo = pickTool.pickClosest();
        if (pickInfo != null)
        {
            PickInfo.IntersectionInfo[] ii = pickInfo.getIntersectionInfos();
            if (ii != null && ii.length > 0)
            {
                Shape3D shape = getVisibleShape(pickInfo);
                if (shape != null)
                {
                    result = getEntity(shape, null);
                }
            }
        }
        return result;
    }

    /**
     * Returns the shape's user data only when it is an Entity accepted by the filter; a null
     * filter accepts every entity.
     */
    private static Entity getEntity(Shape3D shape, EntityFilterInterface filter)
    {
        Entity result = null;

        if (shape != null)
        {
            Object data = shape.getUserData();

            if (data instanceof Entity)
            {
                result = (Entity) data;
                if (result != null && filter != null && !filter.accept(result))
                {
                    result = null;
                }
            }
        }
        return result;
    }

    /**
     * Sweeps a cylinder of the given radius along the segment, taken in scene coordinates. From
     * the closest hit that passes the filter, it returns the intersection point nearest the
     * caller's untransformed global start. Closeness is measured with GeomUtils.distanceSquared2d,
     * and the result is null when nothing passes.
     */
    @Override
    public Point3d pickCylinder(Point3d start, Point3d end, double radius, EntityFilterInterface filter)
    {
        Point3d result = null;

        final Point3d pickSegmentStart = new Point3d(start);
        final Point3d pickSegmentEnd = new Point3d(end);
        getGlobalToScene().transform(pickSegmentStart);
        getGlobalToScene().transform(pickSegmentEnd);

        pickTool.setShapeCylinderSegment(pickSegmentStart, pickSegmentEnd, radius);
        PickInfo pickInfo = pickTool.pickClosest();
        if (pickInfo != null)
        {
            PickInfo.IntersectionInfo[] ii = pickInfo.getIntersectionInfos();
            if (ii != null && ii.length > 0)
            {
                Shape3D shape = getVisibleShape(pickInfo);
                Entity entity = getEntity(shape, filter);

                if (entity != null)
                {
                    Transform3D localToVWorld = pickInfo.getLocalToVWorld();
                    Transform3D sceneToGlobal = getSceneToGlobal();
                    double minDist = Double.MAX_VALUE;

                    for (int i = 0; i < ii.length; i++)
                    {
                        // Each intersection point is converted in place from local to virtual
                        // world and then to global, so it can be compared with the global start.
                        Point3d pick = ii[i].getIntersectionPoint();

                        localToVWorld.transform(pick);
                        sceneToGlobal.transform(pick);

                        double dist = GeomUtils.distanceSquared2d(start, pick);

                        if (dist < minDist)
                        {
                            minDist = dist;
                            result = pick;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Same segment pick as getPickedComponent, but returns the global intersection point of the
     * closest visible hit that is nearest in 3D to globalStart. No entity is required and no
     * filter is applied.
     */
    @Override
    public Point3d getPickedPoint(Point3d globalStart, Point3d globalEnd)
    {
        Point3d result = null;
        final Point3d start = new Point3d(globalStart);
        final Point3d end = new Point3d(globalEnd);
        getGlobalToScene().transform(start);
        getGlobalToScene().transform(end);
        pickTool.setShapeSegment(start, end);
        PickInfo pickInfo = pickTool.pickClosest();
        if (pickInfo != null)
        {
            PickInfo.IntersectionInfo[] ii = pickInfo.getIntersectionInfos();
            if (ii != null && ii.length > 0)
            {
                Shape3D shape = getVisibleShape(pickInfo);
                if (shape != null)
                {
                    Transform3D localToVWorld = pickInfo.getLocalToVWorld();
                    Transform3D sceneToGlobal = getSceneToGlobal();
                    double minDist = Double.MAX_VALUE;
                    for (int i = 0; i < ii.length; i++)
                    {
                        Point3d pick = ii[i].getIntersectionPoint();
                        localToVWorld.transform(pick);
                        sceneToGlobal.transform(pick);
                        double dist = globalStart.distanceSquared(pick);
                        if (dist < minDist)
                        {
                            minDist = dist;
                            result = pick;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Accepts only entities that are IComponent instances.
     */
    private static final ClassFilter componentFilter = new ClassFilter(IComponent.class);

    /**
     * Picks the nearest component at the pixel and, for SEntity results, repeatedly replaces it
     * with the first of its SDecomposes parents until one has none. For example, a pick on A,
     * decomposed by B, which is decomposed by C, returns C.
     */
    @Override
    public IComponent getPickedComponent(int x, int y)
    {
        IComponent component = getPickedComponent(x, y, componentFilter);
        if (component instanceof SEntity)
        {
            SEntity entity = (SEntity) component;

            boolean validParent = true;
            while (validParent)
            {
                SortedSet<SEntity> parents = entity.getRelated(SDecomposes.class, false, SEntity.class);
                if (!parents.isEmpty())
                {
                    // Climb to the decomposing parent.
                    entity = parents.first();
                    component = entity;
                }
                else
                {
                    validParent = false;
                }
            }
        }
        return component;
    }

    /**
     * Walks the canvas hits nearest first and stops once a hit's closest distance is no longer
     * below the best distance found. Each visible hit between the front clip distance and that
     * best distance is checked against the filter, and the nearest entity that passes is returned.
     */
    @Override
    public IComponent getPickedComponent(int x, int y, EntityFilterInterface filter)
    {
        Entity result = null;
        Java3dCanvas canvas = (Java3dCanvas) Java3dPlugin.getInstance().getThreeDView().getCanvasPanel().getCanvas();
        PickCanvas pc = canvas.getPickCanvas();

        pc.setShapeLocation(x, y);
        PickInfo[] pickInfos = pc.pickAllSorted();
        if (pickInfos != null && pickInfos.length > 0)
        {
            // The eye position is converted to global coordinates to match the global pick point
            // written by getClosestVisiblePoint.
            final Point3d startPosition = new Point3d(pc.getStartPosition());
            SceneModel sm = Java3dPlugin.getInstance().getSceneModel();
            sm.getSceneToGlobal().transform(startPosition);

            double front = canvas.getView().getFrontClipDistance();
            double closestResult = Double.MAX_VALUE;
            Point3d pick = new Point3d();

            for (int i = 0; i < pickInfos.length && pickInfos[i].getClosestDistance() < closestResult; i++)
            {
                Shape3D shape = getVisibleShape(pickInfos[i]);

                if (shape != null)
                {
                    if (getClosestVisiblePoint(pickInfos[i], front, closestResult, pick) != -1)
                    {
                        Entity entity = getEntity(shape, filter);
                        if (entity != null)
                        {
                            // The best distance shrinks only when an entity passes the filter, so
                            // rejected hits do not hide farther ones.
                            closestResult = startPosition.distance(pick);
                            result = entity;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Like the filtered pick but returns the raw user data of the nearest visible hit; that data
     * may be null even when a shape was hit, since the best distance is updated before the data is
     * read.
     */
    @Override
    public Object getPickedObject(int x, int y)
    {
        Java3dCanvas canvas = (Java3dCanvas) Java3dPlugin.getInstance().getThreeDView().getCanvasPanel().getCanvas();
        Object result = null;
        PickCanvas pc = canvas.getPickCanvas();
        pc.setShapeLocation(x, y);
        PickInfo[] pickInfos = pc.pickAllSorted();
        if (pickInfos != null && pickInfos.length > 0)
        {
            final Point3d startPosition = new Point3d(pc.getStartPosition());
            SceneModel sm = Java3dPlugin.getInstance().getSceneModel();
            sm.getSceneToGlobal().transform(startPosition);
            double front = canvas.getView().getFrontClipDistance();
            double closestResult = Double.MAX_VALUE;
            Point3d pick = new Point3d();
            for (int i = 0; i < pickInfos.length && pickInfos[i].getClosestDistance() < closestResult; i++)
            {
                Shape3D shape = getVisibleShape(pickInfos[i]);
                if (shape != null)
                {
                    if (getClosestVisiblePoint(pickInfos[i], front, closestResult, pick) != -1)
                    {
                        closestResult = startPosition.distance(pick);
                        result = shape.getUserData();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Collects, in sort order, every visible hit beyond the front clip distance with no upper
     * limit whose entity passes the filter; no point is needed, so null is passed, and the array
     * is empty when nothing matches.
     */
    @Override
    public IComponent[] getPickedComponents(int x, int y, EntityFilterInterface filter)
    {
        Java3dCanvas canvas = (Java3dCanvas) Java3dPlugin.getInstance().getThreeDView().getCanvasPanel().getCanvas();
        PickCanvas pc = canvas.getPickCanvas();
        ArrayList<IComponent> components = new ArrayList<IComponent>();

        pc.setShapeLocation(x, y);
        PickInfo[] pickInfos = pc.pickAllSorted();

        if (pickInfos != null && pickInfos.length > 0)
        {
            double front = canvas.getView().getFrontClipDistance();
            for (int i = 0; i < pickInfos.length; i++)
            {
                Shape3D shape = getVisibleShape(pickInfos[i]);
                if (shape != null)
                {
                    if (getClosestVisiblePoint(pickInfos[i], front, Double.MAX_VALUE, null) != -1)
                    {
                        Entity entity = getEntity(shape, filter);
                        if (entity != null)
                        {
                            components.add(entity);
                        }
                    }
                }
            }
        }
        return components.toArray(new IComponent[components.size()]);
    }

    @Override
    public boolean getPickedClipPlane(int x, int y, Point3d point, Vector3d normal)
    {
        // Passing true considers every visible shape, not only those carrying an entity.
        return getPickIntersection(x, y, point, normal, true);
    }

    @Override
    public boolean getPickIntersection(int x, int y, Point3d point, Vector3d normal)
    {
        return getPickIntersection(x, y, point, normal, false);
    }

    /**
     * Uses the canvas pick shape but through gridPickTool, so only footprint geometry is hit, and
     * accepts only hits on a LineArray. point receives the nearest accepted global pick, and the
     * two edge outputs receive the hit segment's end coordinates when both are non-null.
     */
    @Override
    public boolean getPickedLine(int x, int y, Point3d point, Point3d resultEdge1, Point3d resultEdge2)
    {
        boolean result = false;
        Java3dCanvas canvas = (Java3dCanvas) Java3dPlugin.getInstance().getThreeDView().getCanvasPanel().getCanvas();
        PickCanvas pc = canvas.getPickCanvas();
        pc.setShapeLocation(x, y);

        // The canvas only builds the pick shape for the pixel; the pick itself runs on the
        // footprint branch.
        gridPickTool.setShape(pc.getPickShape(), pc.getStartPosition());
        PickInfo[] pickInfos = gridPickTool.pickAllSorted();

        if (pickInfos != null)
        {
            double front = canvas.getView().getFrontClipDistance();
            double closestResult = Double.MAX_VALUE;

            final Point3d startPosition = new Point3d(pc.getStartPosition());
            SceneModel sm = Java3dPlugin.getInstance().getSceneModel();
            Transform3D toGlobal = sm.getSceneToGlobal();
            toGlobal.transform(startPosition);

            for (int i = 0; i < pickInfos.length && pickInfos[i].getClosestDistance() < closestResult; i++)
            {
                final Shape3D shape = getVisibleShape(pickInfos[i]);
                final Point3d pickedPoint = new Point3d();
                int index = 0;

                if (shape != null)
                {
                    index = getClosestVisiblePoint(pickInfos[i], front, closestResult, pickedPoint);
                    if (index != -1)
                    {
                        PickInfo.IntersectionInfo[] ii = pickInfos[i].getIntersectionInfos();

                        Geometry geometry = ii[index].getGeometry();
                        if (geometry instanceof LineArray)
                        {
                            if (resultEdge1 != null && resultEdge2 != null)
                            {
                                LineArray la = (LineArray) geometry;
                                int[] vertexIndices = ii[index].getVertexIndices();

                                // The two vertex indices of the hit segment select its end
                                // coordinates; these are read from the line array and converted
                                // with sceneToGlobal.
                                la.getCoordinate(vertexIndices[0], resultEdge1);
                                la.getCoordinate(vertexIndices[1], resultEdge2);

                                toGlobal.transform(resultEdge1);
                                toGlobal.transform(resultEdge2);
                            }
                            closestResult = startPosition.distance(pickedPoint);
                            point.set(pickedPoint);
                            result = true;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * For each sorted hit closer than the best so far, a visible shape that carries an entity, or
     * any visible shape when pickAll is set, must have an intersection in the visible range. The
     * nearest such hit sets point and, if requested, normal. If point and normal are both null,
     * nothing is recorded and the result stays false.
     */
    public boolean getPickIntersection(final int x, final int y, final Tuple3d point, final Tuple3d normal,
            boolean pickAll)
    {
        boolean result = false;
        Java3dCanvas canvas = (Java3dCanvas) Java3dPlugin.getInstance().getThreeDView().getCanvasPanel().getCanvas();
        PickCanvas pc = canvas.getPickCanvas();
        pc.setShapeLocation(x, y);
        PickInfo[] pickInfos = pc.pickAllSorted();
        if (pickInfos != null)
        {
            double front = canvas.getView().getFrontClipDistance();
            double closestResult = Double.MAX_VALUE;
            final Point3d startPosition = new Point3d(pc.getStartPosition());
            SceneModel sm = Java3dPlugin.getInstance().getSceneModel();
            sm.getSceneToGlobal().transform(startPosition);
            for (int i = 0; i < pickInfos.length && pickInfos[i].getClosestDistance() < closestResult; i++)
            {
                Shape3D shape = getVisibleShape(pickInfos[i]);
                Point3d pickedPoint = new Point3d();
                int index = 0;
                if (shape != null)
                {
                    if (pickAll || getEntity(shape, null) != null)
                    {
                        if ((index = getClosestVisiblePoint(pickInfos[i], front, closestResult, pickedPoint)) != -1)
                        {
                            PickInfo.IntersectionInfo[] ii = pickInfos[i].getIntersectionInfos();

                            if (normal != null)
                            {
                                GeometryArray ga = (GeometryArray) ii[index].getGeometry();
                                int[] vertexIndices = ii[index].getVertexIndices();
                                Transform3D localToVWorld = pickInfos[i].getLocalToVWorld();

                                // The hit geometry's triangles are read through localToVWorld, so
                                // the three vertices and the normal are in virtual-world
                                // coordinates; geometry yielding no triangles leaves the hit
                                // unrecorded.
                                final Java3dTriangleIterator triangles = new Java3dTriangleIterator(ga, localToVWorld);
                                if (triangles.size() > 0)
                                {
                                    Point3d vertex0 = new Point3d(), vertex1 = new Point3d(), vertex2 = new Point3d();

                                    triangles.get(vertexIndices[0], vertex0);
                                    triangles.get(vertexIndices[1], vertex1);
                                    triangles.get(vertexIndices[2], vertex2);

                                    Vector3d edge1 = new Vector3d(), edge2 = new Vector3d(), crossProduct =
                                            new Vector3d();

                                    // The normal is the normalised cross product of the two edges
                                    // from vertex0, e.g. (0,0,0),(1,0,0),(0,1,0) gives edges
                                    // (1,0,0) and (0,1,0) and normal (0,0,1); vertex winding
                                    // decides its sign.
                                    edge1.sub(vertex1, vertex0);
                                    edge2.sub(vertex2, vertex0);
                                    crossProduct.cross(edge1, edge2);

                                    double len = crossProduct.length();
                                    // A degenerate triangle has a zero-length cross product, so
                                    // the hit is skipped rather than producing an undefined
                                    // normal.
                                    if (len > 0.0)
                                    {
                                        crossProduct.scale(1.0 / len);
                                        normal.set(crossProduct);
                                        if (point != null)
                                        {
                                            point.set(pickedPoint);
                                        }
                                        closestResult = startPosition.distance(pickedPoint);
                                        result = true;
                                    }
                                }
                            }
                            else if (point != null)
                            {
                                // Without a normal request, only the point is stored and the hit
                                // counts as a result.
                                closestResult = startPosition.distance(pickedPoint);
                                point.set(pickedPoint);
                                result = true;
                            }
                        }
                    }
                }
            }
        }
        return result;
    }
}
