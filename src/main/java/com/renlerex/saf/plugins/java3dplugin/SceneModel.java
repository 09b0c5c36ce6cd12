package com.renlerex.saf.plugins.java3dplugin;

import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.MaterialInfo;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.TransformationMatrix;
import com.renlerex.sae.geometry.profile.Profile;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.renlerex.construction.SSpaceBoundary;
import com.renlerex.saf.plugins.java3dplugin.nodes.DefaultDrawingNode;
import com.renlerex.saf.plugins.java3dplugin.nodes.DrawingNode;
import com.renlerex.saf.plugins.java3dplugin.nodes.FootprintNode;
import com.renlerex.saf.plugins.java3dplugin.nodes.ModelClipNode;
import com.renlerex.saf.plugins.java3dplugin.nodes.ModelTree;
import com.renlerex.saf.plugins.java3dplugin.ui.CanvasPanel;
import com.renlerex.saf.plugins.java3dplugin.ui.NavigationMap;
import com.renlerex.saf.plugins.visualizationplugin.entities.VisualizationEntity;
import com.renlerex.sai.pmi.IComponent;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Vector;

import javax.media.j3d.BoundingSphere;
import javax.media.j3d.Transform3D;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

/**
 * Scene model handler that interfaces the renlerex model and the 3D model held for visualization, how ever the 3D
 * model is built.
 */
public abstract class SceneModel implements PickingInterface
{
  /**
   * The nodes and the model tree are supplied once by the subclass and never replaced. Every
   * visibility, bounds and appearance call below delegates to modelTree.
   */
  private final FootprintNode footPrintNode;
  /** Transformation from global coordinates to scene coordinates */
  protected final Transform3D globalToScene = new Transform3D();
  /** Components that are currently highlighted. */
  protected final Vector<IComponent> highlighted = new Vector<IComponent>();
  private final ModelClipNode modelClipNode;
  private final ModelTree modelTree;
  private final NavigationMap navigationMap;
  /** Transformation from scene coordinates to global coordinates */
  protected final Transform3D sceneToGlobal = new Transform3D();
  /** The last time this model was modified */
  private long modificationTime = System.currentTimeMillis();

  /**
   * The initial gradient colors are read from the plugin settings when the model is constructed.
   * Later setting changes reach the model only through setBackgroundGradient.
   */
  private Color backgroundTopColor = Java3dPlugin.getInstance().backgroundTopColor.getValue();
  private Color BackgroundBottomColor =
      Java3dPlugin.getInstance().backgroundBottomColor.getValue();
  /**
   * Starts with a default node so getVisible and buildModelTree can call it before setDrawingNode
   * is ever used.
   */
  private DrawingNode drawingNode = new DefaultDrawingNode();

  protected SceneModel(
      FootprintNode footPrintNode,
      ModelClipNode modelClipNode,
      NavigationMap navigationMap,
      ModelTree modelTree)
  {
    this.footPrintNode = footPrintNode;
    this.modelClipNode = modelClipNode;
    this.navigationMap = navigationMap;
    this.modelTree = modelTree;
  }

  public DrawingNode getDrawingNode()
  {
    return drawingNode;
  }

  public void setDrawingNode(DrawingNode drawingNode)
  {
    this.drawingNode = drawingNode;
  }

  /**
   * Return the last time the model was modified.
   *
   * @return The time of last modification.
   */
  public long getModificationTime()
  {
    return modificationTime;
  }

  /**
   * Set the modification time to current time;
   */
  public void setModified()
  {
    modificationTime = System.currentTimeMillis();
  }

  /**
   * Add a temporary visualization for this model.
   */
  public abstract void addTemporaryVisualization(VisualizationEntity visualizationEntity);

  /**
   * Render once. This is a convenience shortcut method that takes care of the flexible rendering
   * in Java3DPlugin class. It does nothing if the canvas panel hasn't been created yet.
   */
  public final void renderOnce()
  {
    CanvasPanel canvasPanel = Java3dPlugin.getInstance().getCanvasPanel();
    if (canvasPanel != null)
    {
      canvasPanel.renderOnce();
    }
  }

  /**
   * Build the model tree from the renlerex model.
   */
  public void buildModelTree(Component parentComponent)
  {
    // The center stays at zero when the tree has no locations, which leaves both transforms
    // without a translation.
    Vector3d center = new Vector3d();

    // Build the model tree
    modelTree.build(parentComponent);
    ModelLocation[] locations = modelTree.getLocations();
    if (locations.length > 0)
    {
      locations[0].getCenter(center);
    }
    // Scene coordinates are global coordinates shifted so the first location's center becomes the
    // origin. For example, a center of (1000, 500, 0) maps global (1000, 500, 0) to scene (0, 0,
    // 0). globalToScene must be recomputed after every change to sceneToGlobal so the two stay
    // inverse.
    sceneToGlobal.setTranslation(center);
    globalToScene.invert(sceneToGlobal);

    // Make sure that the footprints and highlights are reset
    synchronized (highlighted)
    {
      highlighted.clear();
    }
    getFootPrintNode().reset();
    navigationMap.reset();
    getDrawingNode().reset();

    renderOnce();

    // Listeners receive GeometryDone only after the transforms are set, the overlays are reset and
    // a frame has been requested.
    Java3dPlugin.getInstance().firePlugInStateChangedEvent(
        new Java3dPluginStateChangedEvent(this, Java3dPluginStateChangedEvent.Type.GeometryDone));
  }

  public abstract void cameraMoved(Camera camera);

  public abstract void clearTemporaryVisualization();

  /**
   * Called when the scene model is no longer needed.
   * Clean up any resources used.
   */
  public void close()
  {
    removePresentations();
  }

  /**
   * Return true if the model tree contains the associated model.
   *
   * @param component Component to check if it contains
   * @return True if the model tree contains this component.
   */
  public final boolean contains(IComponent component)
  {
    return modelTree.contains(component);
  }

  /**
   * Create presentation for the given component, if such doesn't already exist.
   *
   * @param component Component to create presentation for.
   */
  public final void createPresentation(IComponent component)
  {
    modelTree.createPresentation(component);
  }

  /**
   * Return the bounding sphere of the whole model.
   *
   * @return Bounding sphere.
   */
  public final BoundingSphere getBounds()
  {
    return modelTree.getModelTreeBounds();
  }

  /**
   * Return transformed bounds of given components.
   *
   * @param components Components to return bounds for.
   * @param lowerBound Low corner of the boundary box.
   * @param upperBound High corner of the boundary box.
   * @return true if at least one of the components were found. False if none.
   */
  public final boolean getBounds(
      Collection<? extends IComponent> components,
      Tuple3d lowerBound,
      Tuple3d upperBound)
  {
    boolean result = false;
    // With an empty collection the bounds are left untouched and false is returned.
    if (!components.isEmpty())
    {
      // Start from an inverted box so the first added point sets both corners. -Double.MAX_VALUE
      // is used because Double.MIN_VALUE is the smallest positive value, not the most negative
      // one. If no component contributes, the corners keep these sentinels, so callers must check
      // the return value.
      lowerBound.set(Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE);
      upperBound.set(-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE);
      for (IComponent component : components)
      {
        boolean addBounds = modelTree.addBounds(component, lowerBound, upperBound);
        // A space boundary with no geometry in the tree still gets bounds from its profile's outer
        // curve, placed by its global transformation. One without a profile counts as not found.
        if (!addBounds && component instanceof SSpaceBoundary)
        {
          SSpaceBoundary sb = (SSpaceBoundary) component;
          Profile profile = (Profile) sb.profile.getValue();
          if (profile != null)
          {
            TransformationMatrix global = sb.getGlobalTransformation();
            Point[] outerCurve = profile.getOuterCurve(global);
            GeomUtils.addToBoundingBox(outerCurve, lowerBound, upperBound);
            addBounds = true;
          }
        }
        // True as soon as any single component has contributed bounds.
        result |= addBounds;
      }
    }
    return result;
  }

  /**
   * Return transformed bounds of the given component.
   *
   * @param component Component to return bounds for.
   * @param lowerBound Low corner of the boundary box.
   * @param upperBound High corner of the boundary box.
   * @return true if the component was found. False if not.
   */
  public final boolean getBounds(
      IComponent component,
      Tuple3d lowerBound,
      Tuple3d upperBound)
  {
    return modelTree.getBounds(component, lowerBound, upperBound);
  }

  /**
   * Return the model location closest to given point.
   *
   * @param point A point in world coordinates.
   * @return ModelLocation closest to the point.
   */
  public final ModelLocation getClosestLocation(Point3d point)
  {
    Point center = new Point();
    ModelLocation[] locations = modelTree.getLocations();
    // This requires at least one location; an empty array makes locations[0] throw
    // ArrayIndexOutOfBoundsException.
    ModelLocation closest = locations[0];
    double minDist = Double.MAX_VALUE;
    for (ModelLocation location : locations)
    {
      location.getCenter(center);
      // Squared distances order the locations the same way as true distances, without a square
      // root. The strict comparison keeps the earlier location on ties.
      double distance = center.distanceSquared(point);
      if (distance < minDist)
      {
        minDist = distance;
        closest = location;
      }
    }
    return closest;
  }

  /**
   * Return the footprint node.
   *
   * @return Footprint node
   */
  public final FootprintNode getFootPrintNode()
  {
    return footPrintNode;
  }

  /**
   * Return transformation from global coordinates to scene (local) coordinates.
   *
   * @return Transformation.
   */
  public final Transform3D getGlobalToScene()
  {
    return globalToScene;
  }

  /**
   * Return set of components that are currently highlighted.
   *
   * @param result Collection to receive highlighted components.
   */
  public final void getHighlighted(Collection<IComponent> result)
  {
    synchronized (highlighted)
    {
      // Copy under the lock so the caller gets a snapshot and the Vector is not modified while
      // addAll walks it.
      result.addAll(highlighted);
    }
  }

  /**
   * Return the material info for the given component.
   *
   * @param component Component to return material info for.
   * @return MaterialInfo of the component.
   */
  public final MaterialInfo getMaterialInfo(IComponent component)
  {
    return modelTree.getMaterialInfo(component);
  }

  /**
   * Returns the model clip node.
   */
  public final ModelClipNode getModelClipNode()
  {
    return modelClipNode;
  }

  /**
   * Return all complete model locations.
   *
   * @return Array of ModelLocations.
   */
  public final ModelLocation[] getModelLocations()
  {
    return modelTree.getLocations();
  }

  /**
   * Approximate model volume in cubic meters, taken from the bounding box of the first model location.
   *
   * @return Approximate model volume in cubic meters.
   */
  public final double getVolume()
  {
    ModelLocation[] locations = getModelLocations();
    double volume = 0;
    if (locations.length > 0)
    {
      // The 1e-9 factor turns cubic millimetres into cubic metres. For example, a 10000 x 5000 x
      // 3000 box gives 1.5e11 * 1e-9 = 150. The result is 0 when there are no locations, and
      // locations after the first are ignored.
      volume = 1e-9 * locations[0].getBox().getVolume();
    }
    return volume;
  }

  /**
   * Return the model tree object.
   * @return Model tree.
   */
  public ModelTree getModelTree()
  {
    return modelTree;
  }

  public final NavigationMap getNavigationMap()
  {
    return navigationMap;
  }

  /**
   * Return point iterator for the specified component.
   *
   * @return Point iterator for the component.
   */
  public final PointIterator getPointIterator(IComponent component)
  {
    return modelTree.getPointIterator(component);
  }

  /**
   * Return transformation from scene (local) coordinates to global coordinates.
   *
   * @return Transformation.
   */
  public final Transform3D getSceneToGlobal()
  {
    return sceneToGlobal;
  }

  /**
   * Return the transform for the whole component.
   *
   * @param component Component.
   * @return The transformation of the component.
   */
  public final Transform3D getTransform(IComponent component)
  {
    return modelTree.getTransform(component);
  }

  /**
   * Return triangle iterator for the specified component.
   *
   * @return Triangle iterator for the component.
   */
  public final TriangleIterator getTriangleIterator(IComponent component)
  {
    return modelTree.getTriangleIterator(component);
  }

  /**
   * Return the set of components that have the given visualization enabled state.
   *
   * @param collection Collection to take the components.
   * @param visible Visualization enabled state of the components to return.
   */
  public final void getVisible(Collection<IComponent> collection, boolean visible)
  {
    modelTree.getVisible(collection, visible);
    // Items held by the drawing node are reported alongside the model tree's components.
    drawingNode.getVisible(collection, visible);
  }

  public abstract void getVisualizationEntities(Collection<VisualizationEntity> entities);

  /**
   * Highlight a given collection of components with the specified color.
   * <p>
   * Highlighting is a temporary operation that replaces the old appearance.
   *
   * @param components Components to highlight.
   * @param color Color for highlighting.
   */
  public final void highlight(Collection<? extends IComponent> components, Color3f color)
  {
    // Every highlighted component gets the same material built from the color. The component is
    // recorded so that resetHighlighted can restore its normal appearance later.
    MaterialInfo material = new MaterialInfo(color.x, color.y, color.z, 0.f, 0.5f);
    modelTree.setMaterialInfo(components, material);
    synchronized (highlighted)
    {
      highlighted.addAll(components);
    }
    renderOnce();
  }

  /**
   * Highlight a given component with the specified color.
   * <p>
   * Highlighting is a temporary operation that replaces the old appearance.
   *
   * @param component Component to highlight.
   * @param color Color for highlighting.
   */
  public final void highlight(IComponent component, Color3f color)
  {
    MaterialInfo material = new MaterialInfo(color.x, color.y, color.z, 0.f, 0.5f);
    modelTree.setMaterialInfo(component, material);
    synchronized (highlighted)
    {
      // A component highlighted twice is stored twice in the list.
      highlighted.add(component);
    }
    renderOnce();
  }

  /**
   * Return true if the given component is visible.
   *
   * @param component Component to check.
   */
  public final boolean isVisible(IComponent component)
  {
    return modelTree.isVisible(component);
  }

  /**
   * Remove presentation for the given component, if such exists.
   *
   * @param component Component to remove presentation
   */
  public final void removePresentation(IComponent component)
  {
    modelTree.removePresentation(component);
    // Only this component is dropped from the highlight list. Other components keep their
    // highlight material, and resetHighlighted still restores them.
    synchronized (highlighted)
    {
      highlighted.removeAll(Collections.singleton(component));
    }
  }

  /**
   * Remove all the previous presentations.
   */
  public void removePresentations()
  {
    // Clears the tree, the temporary visualizations, the footprints, the navigation map and the
    // clip planes, then requests a single frame at the end rather than one per step.
    modelTree.clear();

    clearTemporaryVisualization();

    getFootPrintNode().reset();
    navigationMap.reset();

    modelClipNode.disableAllClips();

    renderOnce();
  }

  /**
   * Removes the visualization the user drew to the 3D view.
   *
   * @param identifier Temporary visualization identifier.
   */
  public abstract void removeTemporaryVisualization(Object identifier);

  /**
   * Removes temporary visualization(s) that contain given text pattern.
   *
   * @param pattern The pattern to compare the temporary visualizations.
   */
  public abstract void removeTemporaryVisualizationWithPattern(String pattern);

  /**
   * Reset all the components that are currently highlighted.
   */
  public final void resetHighlighted()
  {
    synchronized (highlighted)
    {
      // Iteration and clearing happen under the same lock, so a highlight added concurrently
      // cannot slip in between the reset and the clear.
      for (IComponent component : highlighted)
      {
        modelTree.resetAppearance(component);
      }
      highlighted.clear();
      renderOnce();
    }
  }

  /**
   * Return a list of renlerex entities that are inside the given bounding box.
   *
   * @param loBound Low left corner of the bounding box.
   * @param upBound Upper right corner of the bounding box.
   * @param filter Filter predicate.
   * @param result Collection to receive matching components.
   */
  public final void search(
      Tuple3d loBound,
      Tuple3d upBound,
      EntityFilterInterface filter,
      Collection<? extends IComponent> result)
  {
    modelTree.search(loBound, upBound, filter, result);
  }

  /**
   * Set the all components visible.
   */
  public final void setAllVisible(boolean visible)
  {
    modelTree.setAllVisible(visible);
    renderOnce();
  }

  /**
   * Set appearanceMode.
   *
   * @param appearanceMode New polygon mode
   */
  public abstract void setAppearanceMode(Java3dPlugin.PolygonMode appearanceMode);

  /**
   * Enable or disable back-face culling for models.
   *
   * @param enable True if back-facing polygons should be culled from rendering.
   */
  public abstract void setBackFaceCulling(boolean enable);

  /**
   * Enable or disable back-face normal flip for models.
   *
   * @param enable True to flip normals of back-facing polygons to point towards observer.
   */
  public abstract void setBackFaceNormalFlip(boolean enable);

  /**
   * Sets the top and bottom color for the gradient background.
   *
   * @param topColor Top color of gradient
   * @param bottomColor Bottom color of gradient
   */
  public void setBackgroundGradient(Color topColor, Color bottomColor)
  {
    // Only stores the colors; nothing is re-rendered here.
    backgroundTopColor = topColor;
    BackgroundBottomColor = bottomColor;
  }

  public Color getBackgroundTopColor()
  {
    return backgroundTopColor;
  }

  public Color getBackgroundBottomColor()
  {
    return BackgroundBottomColor;
  }

  /**
   * Set directional light on the model.
   *
   * @param value New directional light mode
   */
  public abstract void setDirectionalLight(Java3dPlugin.LightMode value);

  /**
   * Set light intensity.
   *
   * @param value New light intensity
   */
  public abstract void setLightIntensity(float value);

  /**
   * Set the material information for the given components.
   *
   * @param components Components to set material info.
   * @param material Material info for the components.
   */
  public final void setMaterialInfo(
      Collection<? extends IComponent> components,
      MaterialInfo material)
  {
    modelTree.setMaterialInfo(components, material);
    renderOnce();
  }

  /**
   * Set the material information for the given components.
   *
   * @param component Component to set material info.
   * @param material Material info for the component.
   */
  public final void setMaterialInfo(IComponent component, MaterialInfo material)
  {
    modelTree.setMaterialInfo(component, material);
    renderOnce();
  }

  /**
   * Set the material information for the given components. No re-drawing will happen at the end
   * of this method.
   * <p>
   * Warning: use this method with caution!, as you need to call
   * {@link CanvasPanel#renderOnce()} explicitly at the end of using this method for the changes
   * to take effect.
   *
   * @param component Component to set material info.
   * @param material Material info for the given component.
   */
  public final void setMaterialInfoNoRender(IComponent component, MaterialInfo material)
  {
    modelTree.setMaterialInfo(component, material);
  }

  /**
   * Reset the custom material information for the given component.
   *
   * @param component Component to reset material info.
   */
  public final void resetMaterialInfo(IComponent component)
  {
    modelTree.resetAppearance(component);
    renderOnce();
  }

  /**
   * Reset the custom material information for the given component. No re-drawing will happen at the
   * end of this method.
   * <p>
   * Warning: use this method with caution!, as you need to call
   * {@link CanvasPanel#renderOnce()} explicitly at the end of using this method for the changes
   * to take effect.
   *
   * @param component Component to reset material info.
   */
  public final void resetMaterialInfoNoRender(IComponent component)
  {
    modelTree.resetAppearance(component);
  }

  /**
   * Enable or disable specular highlights.
   *
   * @param enable True to enable specular highlights
   */
  public abstract void setSpecularEnabled(boolean enable);

  /**
   * Set the visualization enabled state of the components in the collection.
   *
   * @param collection Components to set enabled.
   * @param value New visualization enabled state.
   */
  public final void setVisible(Collection<? extends IComponent> collection, boolean value)
  {
    modelTree.setVisible(collection, value);
    renderOnce();
  }

  /**
   * Set the visualization enabled state of the components in the collection. No re-drawing will
   * happen at the end of this method.
   *
   * @param collection Components to set enabled.
   * @param value New visualization enabled state.
   */
  public final void setVisibleNoRender(Collection<? extends IComponent> collection, boolean value)
  {
    // The NoRender variants let many changes be batched, with one renderOnce call after the last
    // of them.
    modelTree.setVisible(collection, value);
  }

  /**
   * Set the visualization enabled state of the given component.
   *
   * @param component Component to set enabled.
   * @param value New visualization enabled state.
   */
  public final void setVisible(IComponent component, boolean value)
  {
    modelTree.setVisible(component, value);
    renderOnce();
  }

  /**
   * Set the visualization enabled state of the given component. No re-drawing will happen at the
   * end of this method.
   *
   * @param component Component to set enabled.
   * @param value New visualization enabled state.
   */
  public final void setVisibleNoRender(IComponent component, boolean value)
  {
    modelTree.setVisible(component, value);
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public void getPickedComponents(
      int minX,
      int minY,
      int maxX,
      int maxY,
      boolean includePartiallyInside,
      Collection<IComponent> result)
  {
    // The selection rectangle becomes four planes that bound the part of the view it covers. A
    // component is picked by testing it against all four planes.
    ClipPlane[] planes = getClipPlanes(minX, minY, maxX, maxY);

    // Loop through the visible components, and get the ones that are inside the planes
    ArrayList<IComponent> components = new ArrayList<IComponent>(512);
    getVisible(components, true);
    for (IComponent c : components)
    {
      // Components hidden by the model clip planes are never picked, even when they lie inside the
      // rectangle.
      if (getModelClipNode().isClippedComponent(c))
      {
        continue;
      }

      // Partial mode accepts anything that touches the rectangle; otherwise the component must lie
      // fully inside it.
      if (includePartiallyInside)
      {
        ClipPlane.Side side = ClipUtils.getClipState(c, planes);
        if (side == ClipPlane.Side.Inside || side == ClipPlane.Side.PartiallyInside)
        {
          result.add(c);
        }
      }
      else
      {
        if (ClipUtils.isInside(c, planes))
        {
          result.add(c);
        }
      }
    }
  }

  /**
   * Returns an array of clipplanes that can be used to define the current selection window in the 3D view.
   *
   * @param minX Minimum X value of the selection window
   * @param minY Minimum Y value of the selection window
   * @param maxX Maximum X value of the selection window
   * @param maxY Maximum Y Value of the selection window
   * @return a list of clip planes
   */
  private ClipPlane[] getClipPlanes(int minX, int minY, int maxX, int maxY)
  {
    Vector3d up = new Vector3d();
    Vector3d left = new Vector3d();
    // This requires the canvas panel to exist; unlike renderOnce, it does not check for null.
    Camera camera = Java3dPlugin.getInstance().getCanvasPanel().getCamera();
    camera.getUpVector(up);
    camera.getLeftVector(left);

    ClipPlane[] planes = new ClipPlane[4];
    // Placeholder planes with an empty name; each one is overwritten by set in either branch
    // below.
    for (int i = 0; i < planes.length; i++)
    {
      planes[i] = new ClipPlane("", new Point());
      planes[i].setEnabled(true);
    }

    if (camera.isOrthogonalMode())
    {
      Point3d planePointMin = new Point3d();
      Point3d planePointMax = new Point3d();
      camera.convertScreenCoordinates(minX, minY, planePointMin);
      camera.convertScreenCoordinates(maxX, maxY, planePointMax);

      // Opposite sides share an axis with the normal negated, so the two planes face each other.
      // up and left are negated in place, so each set must run before the negate that follows it.
      planes[0].set(planePointMin, left);
      left.negate();
      planes[1].set(planePointMax, left);
      planes[2].set(planePointMin, up);
      up.negate();
      planes[3].set(planePointMax, up);
    }
    else
    {
      // In perspective mode every plane passes through the eye position and contains the pick ray
      // through one rectangle corner. Its normal is the cross product of the camera up or left
      // axis with that ray, normalized to unit length.
      Vector3d planeDir = new Vector3d();
      Vector3d pickDirMin = new Vector3d();
      Vector3d pickDirMax = new Vector3d();
      Point3d pos = new Point3d();
      camera.getPosition(pos);
      camera.getPickDirection(pickDirMin, minX, minY);
      camera.getPickDirection(pickDirMax, maxX, maxY);

      planeDir.cross(up, pickDirMin);
      planeDir.normalize();
      planes[0].set(pos, planeDir);

      // Negating up and left in place flips to the opposite side, and the cross products below
      // depend on this order.
      up.negate();
      planeDir.cross(up, pickDirMax);
      planeDir.normalize();
      planes[1].set(pos, planeDir);

      planeDir.cross(left, pickDirMax);
      planeDir.normalize();
      planes[2].set(pos, planeDir);

      left.negate();
      planeDir.cross(left, pickDirMin);
      planeDir.normalize();
      planes[3].set(pos, planeDir);
    }
    return planes;
  }
}
