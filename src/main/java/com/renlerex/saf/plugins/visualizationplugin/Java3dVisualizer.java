/*
 * Renders visualization requests into the Java 3D scene model held by Java3dPlugin: temporary
 * geometry such as areas, lines, polygons and text, plus per-component colors, transparency,
 * highlighting, footprints and visibility. Per-component visibility, color resets and transparency
 * requests are not applied at once. They are collected in four pending sets, which startRendering
 * drains into the scene model before one render pass, while stopRendering and tryStopRendering
 * discard them. visualize(Visualizable) wraps the outermost request in such a batch, so nested
 * requests share it. Space boundaries and PDF drawings get their own helper classes, since they
 * are drawn as temporary entities or through the drawing node rather than through material info.
 */
package com.renlerex.saf.plugins.visualizationplugin;

import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.MaterialInfo;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.TransformationMatrix;
import com.renlerex.sae.geometry.profile.Profile;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.Model;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SElement;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.SSpaceBoundary;
import com.renlerex.sae.renlerex.construction.structure.SAssembly;
import com.renlerex.saf.plugins.analyticsplugin.AnalyticsPlugin;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.SceneModel;
import com.renlerex.saf.plugins.java3dplugin.nodes.FootprintNode;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.saf.plugins.modelfactory.ProductModelFactory;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.pdfplugin.PdfUtils;
import com.renlerex.saf.plugins.visualizationplugin.entities.BrepEntity;
import com.renlerex.saf.plugins.visualizationplugin.entities.LineArrayEntity;
import com.renlerex.saf.plugins.visualizationplugin.entities.PointArrayEntity;
import com.renlerex.saf.plugins.visualizationplugin.entities.PolygonEntity;
import com.renlerex.saf.plugins.visualizationplugin.entities.TextEntity;
import com.renlerex.saf.plugins.visualizationplugin.entities.VisualizationEntity;
import com.renlerex.sai.pmi.IComponent;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Set;
import java.util.WeakHashMap;

import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

public class Java3dVisualizer implements VisualizationInterface, VisualizerInterface {

	/**
	 * Event name under which visualize(Visualization) reports how long showing the footprint
	 * levels took, in milliseconds.
	 */
	private static final String DURATION_EVENT_NAME = "FOOTPRINT_VISUALIZE_DURATION";

	/**
	 * Outline and fill drawn for one space boundary, built once from its profile in global
	 * coordinates; both entities carry the boundary as user data. The visible flag records whether
	 * they are currently in the scene.
	 */
	private static class SpaceBoundaryEntities {

		private static final Color3f defaultColor = new Color3f(0f, 0f, 1f);
		private static final float defaultTransparency = .7f;

		private final LineArrayEntity lineArrayEntity;
		private final PolygonEntity polygonEntity;
		boolean visible = false;

		public SpaceBoundaryEntities(SSpaceBoundary spaceBoundary, Color3f color, float transparency) {
			// A null color or a negative transparency selects the defaults, blue at 0.7; callers
			// pass null and -1f to ask for them.
			if (color == null) {
				color = defaultColor;
			}
			if (transparency < 0f) {
				transparency = defaultTransparency;
			}
			Profile profile = (Profile)spaceBoundary.profile.getValue();
			// Without a profile value both entities stay null.
			if (profile != null) {
				TransformationMatrix global = spaceBoundary.getGlobalTransformation();
				Point[] outerCurve = profile.getOuterCurve(global);
				Point[][] innerCurves = profile.getInnerCurves(global);
				lineArrayEntity = new LineArrayEntity(outerCurve, innerCurves, color, 0f, 2f);
				polygonEntity = new PolygonEntity(outerCurve, innerCurves, color, transparency, 1f, null, null);
				polygonEntity.setUserData(spaceBoundary);
				lineArrayEntity.setUserData(spaceBoundary);
			}
			else {
				lineArrayEntity = null;
				polygonEntity = null;
			}
		}
	}

	/**
	 * Shows and hides PDF drawing components through the scene's drawing node; the color and
	 * transparency arguments are accepted but not used.
	 */
	private final class DrawingVisualizer {

		public void setVisible(SEntity component, Color3f color, float transparency, boolean setVisible) {
			Java3dVisualizer.getSceneModel().getDrawingNode().setVisible(component, setVisible);
		}

		public void hideAll() {
			Java3dVisualizer.getSceneModel().getDrawingNode().setVisible(false);
		}

		/**
		 * Sets the drawing components among the given objects visible or hidden.
		 * 
		 * @param components the objects
		 * @param setVisible true = visible, false = not
		 */
		public void setVisible(Collection<?> components, boolean setVisible) {
			Collection<IComponent> models = getDrawings(components);
			Java3dVisualizer.getSceneModel().getDrawingNode().setVisible(models, setVisible);
		}

		public void clear() {
			getSceneModel().getDrawingNode().reset();
		}

		/**
		 * Keeps only the objects PdfUtils recognizes as PDF entities; the HashSet drops
		 * duplicates.
		 */
		private Collection<IComponent> getDrawings(Collection<?> components) {
			HashSet<IComponent> result = new HashSet<IComponent>();
			for (Object object : components) {
				if (PdfUtils.isPdfEntity(object)) {
					result.add((IComponent)object);
				}
			}
			return result;
		}

	}

	/**
	 * Draws space boundaries as temporary entities and caches them per boundary. The WeakHashMap
	 * lets an entry go once its boundary is no longer referenced elsewhere; deleted boundaries are
	 * skipped and pruned on the next sweep over the map.
	 */
	private final class SpaceBoundaryVisualizer {

		private WeakHashMap<SSpaceBoundary, SpaceBoundaryEntities> sbToEntities = new WeakHashMap<>();

		private synchronized void setVisible(
			SSpaceBoundary spaceBoundary, Color3f color, float transparency, boolean visible) {
			if (spaceBoundary.isDeleted()) {
				return;
			}
			SpaceBoundaryEntities entities = sbToEntities.get(spaceBoundary);
			// Entities are built lazily, and only when showing a boundary whose profile holds a
			// value; hiding an uncached boundary does nothing.
			if (entities == null && visible && spaceBoundary.profile.isValue()) {
				entities = new SpaceBoundaryEntities(spaceBoundary, color, transparency);
				sbToEntities.put(spaceBoundary, entities);
			}
			if (entities != null) {
				setVisible(spaceBoundary, entities, color, transparency, visible);
			}
		}

		private synchronized void setVisible(Collection<?> components, boolean visible) {
			Collection<SSpaceBoundary> sbs = getSpaceBoundaries(components);
			// A null color and -1f make new entities use the defaults and leave the appearance of
			// cached ones unchanged.
			setVisible(sbs, null, -1f, visible);
		}


		private Collection<SSpaceBoundary> getSpaceBoundaries(Collection<?> components) {
			HashSet<SSpaceBoundary> sbs = new HashSet<SSpaceBoundary>();
			for (Object object : components) {
				if (object instanceof SSpaceBoundary) {
					sbs.add((SSpaceBoundary)object);
				}
			}
			return sbs;
		}

		private synchronized void setVisible(
			Collection<SSpaceBoundary> sbs, Color3f color, float transparency, boolean visible) {
			for (SSpaceBoundary spaceBoundary : sbs) {
				setVisible(spaceBoundary, color, transparency, visible);
			}
		}

		/**
		 * Redraws every boundary currently shown in the default color. Visible ones are first
		 * copied into a list because setVisible may remove and re-put map entries, which must not
		 * happen while the key set is being iterated.
		 */
		private synchronized void resetColors() {
			Set<SSpaceBoundary> sbs = sbToEntities.keySet();
			ArrayList<SSpaceBoundary> visible = new ArrayList<>();
			for (Iterator<SSpaceBoundary> iterator = sbs.iterator(); iterator.hasNext(); ) {
				SSpaceBoundary sb = iterator.next();
				if (sb.isDeleted()) {
					iterator.remove();
				}
				else {
					SpaceBoundaryEntities entities = sbToEntities.get(sb);
					if (entities.visible) {
						visible.add(sb);
					}
				}
			}
			setVisible(visible, SpaceBoundaryEntities.defaultColor, SpaceBoundaryEntities.defaultTransparency, true);
		}

		/**
		 * When showing with a color or transparency that differs from the cached polygon, the
		 * boundary is hidden, its cache entry dropped, and the three-argument setVisible rebuilds
		 * the entities with the new appearance. Example: highlighting in red at 0f a boundary
		 * drawn in default blue at 0.7 takes this path; a null color never does.
		 */
		private synchronized void setVisible(
			SSpaceBoundary spaceBoundary, SpaceBoundaryEntities entities, Color3f color, float transparency, boolean visible) {
			if (visible) {
				PolygonEntity pEntity = entities.polygonEntity;
				if (color != null && (!pEntity.getColor().equals(color) || pEntity.getTransparency() != transparency)) {
					setVisible(spaceBoundary, entities, color, transparency, false);
					sbToEntities.remove(spaceBoundary);
					setVisible(spaceBoundary, color, transparency, visible);
				}
				else {
					if (!entities.visible) {
						// Both entities go through visualize(VisualizationEntity); if that throws,
						// the flag stays false so a later call tries again.
						try {
							visualize(entities.lineArrayEntity);
							visualize(pEntity);
							entities.visible = true;
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			else if (!visible) {
				if (entities.visible) {
					// Removal is keyed by the boundary itself, the object stored as user data on
					// both entities.
					getSceneModel().removeTemporaryVisualization(spaceBoundary);
					entities.visible = false;
				}
			}
		}

		/**
		 * Marks all cached entities as not shown without touching the scene. It is used after the
		 * scene's temporary visualizations were cleared, so the next show adds them again.
		 */
		private void resetVisibleFlags() {
			for (Iterator<SSpaceBoundary> iterator = sbToEntities.keySet().iterator(); iterator.hasNext(); ) {
				SSpaceBoundary sb = iterator.next();
				if (sb.isDeleted()) {
					iterator.remove();
				}
				else {
					sbToEntities.get(sb).visible = false;
				}
			}
		}

		private void hideAll() {
			for (Iterator<SSpaceBoundary> iterator = sbToEntities.keySet().iterator(); iterator.hasNext(); ) {
				SSpaceBoundary sb = iterator.next();
				if (sb.isDeleted()) {
					iterator.remove();
				}
				else {
					// Hiding changes only the flag and the scene, not the map, so iterating the
					// key set stays valid.
					setVisible(sb, null, -1f, false);
				}
			}
		}

		/**
		 * Hides everything before dropping the cache, so no entity is left in the scene untracked.
		 */
		public void clear() {
			setVisible(sbToEntities.keySet(), null, -1f, false);
			sbToEntities.clear();
		}
	}

	/**
	 * Pending changes, filled by setVisible, setTransparent and resetColor and applied by
	 * startRendering; a component may sit in several sets.
	 */
	private final HashSet<IComponent> visible = new HashSet<IComponent>(1001);
	private final HashSet<IComponent> inVisible = new HashSet<IComponent>(1001);
	private final HashSet<IComponent> toReset = new HashSet<IComponent>(1001);
	private final HashSet<IComponent> toTransparent = new HashSet<IComponent>(1001);
	/**
	 * The current color, transparency and font are used by addArea(component, area, elevation) and
	 * by the five-argument addText.
	 */
	private Color3f currentColor = new Color3f();
	private float currentTransparency = 0f;
	/**
	 * This font stays in use until setFont is called.
	 */
	private Font currentFont = new Font("Dialog", Font.PLAIN, 76);
	private final SpaceBoundaryVisualizer spaceBoundaryVisualizer = new SpaceBoundaryVisualizer();
	private final DrawingVisualizer drawingVisualizer = new DrawingVisualizer();


	@Override
	public void setColor(Color3f color) {
		// Stores a copy, so later changes to the caller's color object do not affect it.
		currentColor = new Color3f(color);
	}

	@Override
	public void setTransparency(float transparency) {
		currentTransparency = transparency;
	}

	@Override
	public void setLineThickness(float lineThickness) {
	}

	@Override
	public void setFont(Font font) {
		currentFont = font;
	}

	@Override
	public void addArea(IComponent component, Area area, double elevation) {
		addArea(component, area, elevation, currentColor, currentTransparency);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addArea(Area area, double elevation, Color3f color, float transparency) {
		addArea(null, area, elevation, color, transparency);
	}

	/**
	 * Converts the area into outer profiles and holes, lifts all points to the given elevation and
	 * assigns the holes to profiles before building one PolygonEntity. An empty area, or one
	 * yielding no profiles, adds nothing. A component that is an SEntity becomes the entity's user
	 * data.
	 */
	private void addArea(
		IComponent component, Area area, double elevation, Color3f color, float transparency) {
		if (area.isEmpty()) {
			return;
		}
		ArrayList allProfiles = new ArrayList();
		ArrayList allHoles = new ArrayList();
		LayoutPlugin.areaToPolygons(area, allProfiles, allHoles);
		for (Iterator holesIter = allHoles.iterator(); holesIter.hasNext();) {
			Point[] hole = (Point[])holesIter.next();
			for (int i = 0; i < hole.length; i++) {
				hole[i].z = elevation;
			}
		}
		if (allProfiles.isEmpty()) {
			return;
		}
		ArrayList profileList = new ArrayList();
		ArrayList holeLists = new ArrayList();
		for (Iterator profilesIter = allProfiles.iterator(); profilesIter.hasNext();) {
			Point[] profile = (Point[])profilesIter.next();
			ArrayList currentHoles = new ArrayList();
			Area outerArea = LayoutPlugin.polygonToArea(profile);
			for (int i = 0; i < profile.length; i++) {
				profile[i].z = elevation;
			}
			// With a single profile every hole belongs to it. Otherwise a hole belongs to a
			// profile when subtracting the profile leaves nothing, meaning the hole lies inside
			// it, and the hole is removed from the pool so no later profile takes it. Example:
			// profiles A and B with h1 inside A and h2 inside B give A [h1] and B [h2]; a hole
			// inside neither is dropped.
			if (allProfiles.size() == 1) {
				currentHoles = allHoles;
			}
			else {
				for (ListIterator holeIterator = allHoles.listIterator(); holeIterator.hasNext();) {
					Point[] hole = (Point[])holeIterator.next();
					Area holeArea = LayoutPlugin.polygonToArea(hole);
					holeArea.subtract(outerArea);
					if (holeArea.isEmpty()) {
						currentHoles.add(hole);
						holeIterator.remove();
					}
				}
			}
			GeomUtils.reverse(profile);
			profileList.add(profile);
			holeLists.add(currentHoles);
		}
		Point3d[][] profiles =
			(Point3d[][])profileList.toArray(new Point3d[profileList.size()][]);
		ArrayList[] holes = (ArrayList[])holeLists.toArray(new ArrayList[holeLists.size()]);
		PolygonEntity polygonEntity = new PolygonEntity(profiles, holes, color, transparency, 1f);
		if (component instanceof SEntity) {
			polygonEntity.setUserData(component);
		}
		visualizePolygon(polygonEntity);
	}

	/**
	 * Entities without profiles are skipped; visualizeBrep and visualizePointArray apply the same
	 * rule to vertices and points.
	 */
	private void visualizePolygon(PolygonEntity entity) {
		if (entity.getProfiles().length == 0) {
			return;
		}
		getSceneModel().addTemporaryVisualization(entity);
	}

	private void visualizeBrep(BrepEntity entity) {
		if (entity.getVertices().length == 0) {
			return;
		}
		getSceneModel().addTemporaryVisualization(entity);
	}

	@Override
	public void addLine(Tuple3d start, Tuple3d end, Color3f color, float transparency, float lineThickness) {
		Point3d[] points = {new Point3d(start), new Point3d(end)};
		visualizeLineArray(new LineArrayEntity(points, color, transparency, lineThickness));
	}

	@Override
	public void addPolygon(Tuple3d[] polygon, Color3f color, float transparency, float lineThickness) {
		// Builds the closed outline as segment pairs, wrapping the last vertex back to the first.
		// Example: a triangle p0, p1, p2 gives six points, p0 p1, p1 p2, p2 p0. An empty polygon
		// gives an empty array, which visualizeLineArray skips.
		Point3d[] points = new Point3d[polygon.length * 2];
		int index = 0;
		for (int i = 0; i < polygon.length; i++) {
			int j = (i + 1) % polygon.length;
			points[index++] = new Point3d(polygon[i]);
			points[index++] = new Point3d(polygon[j]);
		}
		visualizeLineArray(new LineArrayEntity(points, color, transparency, lineThickness));
	}

	@Override
	public void addLines(Tuple3d[][] lines, Color3f color, float transparency, float lineThickness) {
		// Each line contributes its first two tuples as one segment; any further tuples are
		// ignored.
		Point3d[] points = new Point3d[lines.length * 2];
		int index = 0;
		for (int i = 0; i < lines.length; i++) {
			points[index++] = new Point3d(lines[i][0]);
			points[index++] = new Point3d(lines[i][1]);
		}
		visualizeLineArray(new LineArrayEntity(points, color, transparency, lineThickness));
	}

	private void visualizeLineArray(LineArrayEntity entity) {
		// Only an empty point array is skipped; a null array is still passed to the scene.
		if (entity.getPoints() != null && entity.getPoints().length == 0) {
			return;
		}
		getSceneModel().addTemporaryVisualization(entity);
	}

	private void visualizePointArray(PointArrayEntity entity) {
		if (entity.getPoints().length == 0) {
			return;
		}
		getSceneModel().addTemporaryVisualization(entity);
	}

	@Override
	public void addText(String text, Font font, Color color, Tuple3d location, double size) {
		// The font and color stay current afterwards and also apply to later addText and addArea
		// calls. The text faces +Z, with its up direction along +Y.
		setFont(font);
		setColor(new Color3f(color));
		addText(text, location, new Vector3d(0, 0, 1), new Vector3d(0, 1, 0), size);
	}

	@Override
	public void addText(
		String text, Tuple3d location, Tuple3d normal, Tuple3d up, double size) {
		visualizeText(new TextEntity(text, currentFont, currentColor, size, 0f,
				new Vector3d(normal), new Vector3d(up), new Vector3d(location)));
	}

	private void visualizeText(TextEntity entity) {
		getSceneModel().addTemporaryVisualization(entity);
	}

	@Override
	public void clearVisualizations() {
		// Removing the temporary visualizations also removes the space boundary entities, so their
		// visible flags are reset below to match.
		getSceneModel().clearTemporaryVisualization();
		FootprintNode fpn = getSceneModel().getFootPrintNode();
		if (fpn != null && !fpn.isVisible()) {
			fpn.setVisible(false); // change flag
		}
		spaceBoundaryVisualizer.resetVisibleFlags();
	}

	@Override
	public void setColor(IComponent component, Color3f color) {
		setColor(component, color, 0.0f);
	}

	@Override
	public void setColors(Collection components, Color3f color) {
		setColors(components, color, 0.0f);
	}

	@Override
	public void setColor(IComponent component, Color3f color, float transparency) {
		// PDF drawings are only shown, space boundaries are redrawn as temporary entities in the
		// given color, and other components get new material info at once. Removing the component
		// from toReset keeps startRendering from resetting the color just set; showing it is
		// queued.
		if (PdfUtils.isPdfEntity(component)) {
			drawingVisualizer.setVisible((SEntity)component, color, transparency, true);
		}
		else if (component instanceof SSpaceBoundary) {
			spaceBoundaryVisualizer.setVisible((SSpaceBoundary)component, color, transparency, true);
		}
		else {
			getSceneModel().setMaterialInfo(component, new MaterialInfo(color, transparency));
		}
		if (!toReset.isEmpty()) {
			toReset.remove(component);
		}
		setVisible(component, true);
	}

	@Override
	public void setColors(Collection components, Color3f color, float transparency) {
		// Applies material info to the whole collection directly, without the PDF and space
		// boundary handling of setColor.
		getSceneModel().setMaterialInfo(components, new MaterialInfo(color, transparency));
		if (!toReset.isEmpty()) {
			toReset.removeAll(components);
		}
		setVisible(components, true);
	}

	@Override
	public void setFootprintsVisible(IComponent component, boolean show) {
		getSceneModel().getFootPrintNode().setVisible(component, show);
	}

	@Override
	public void setFootprintsVisible(double lowerBound, double upperBound, boolean show) {
		getSceneModel().getFootPrintNode().setVisible(lowerBound, upperBound, show);
	}

	@Override
	public void setFootprintsVisible(Collection components, boolean show) {
		getSceneModel().getFootPrintNode().setVisible(components, show);
	}

	@Override
	public void setFootprintsVisible(boolean show) {
		getSceneModel().getFootPrintNode().setVisible(show);
	}

	@Override
	public void setFootprintsVisible(IComponent component) {
		getSceneModel().getFootPrintNode().setVisible(component);
	}

	@Override
	public void setFootprintsVisible(double lowerBound, double upperBound) {
		getSceneModel().getFootPrintNode().setVisible(lowerBound, upperBound);
	}

	@Override
	public void setFootprintsVisible(Collection components) {
		getSceneModel().getFootPrintNode().setVisible(components);
	}

	@Override
	public void setVisible(boolean show) {
		// Applied at once rather than queued; hiding also hides all space boundary entities and
		// drawings.
		getSceneModel().setAllVisible(show);
		if (!show) {
			spaceBoundaryVisualizer.hideAll();
			drawingVisualizer.hideAll();
		}
	}

	@Override
	public void setVisible(IComponent component, boolean show) {
		// Only queued. A component queued both ways ends visible, since startRendering applies
		// hides before shows.
		if (show) {
			visible.add(component);
		}
		else {
			inVisible.add(component);
		}
	}

	@Override
	public void setVisible(Collection components, boolean show) {
		if (show) {
			visible.addAll(components);
		}
		else {
			inVisible.addAll(components);
		}
	}

	/**
	 * Applies visibility to the scene components, space boundaries and drawings found in the
	 * collection; the scene change does not render.
	 */
	private void setVisibleImpl(Collection components, boolean show) {
		if (!components.isEmpty()) {
			getSceneModel().setVisibleNoRender(components, show);
			spaceBoundaryVisualizer.setVisible(components, show);
			drawingVisualizer.setVisible(components, show);
		}
	}

	private Visualizable rootVisualizable = null;

	/**
	 * Runs a visualizable inside one batch. The outermost call becomes rootVisualizable, clears
	 * the pending changes and stops rendering unless it was already stopped; nested calls made
	 * from visualizable.visualize(this) reuse that batch. The finally block restarts rendering
	 * only for the root, and only if this call stopped it, even when visualize throws. Example:
	 * root A calls visualize(B); B's finally does nothing, and A's applies the pending changes
	 * through startRendering.
	 */
	@Override
	public synchronized void visualize(Visualizable visualizable) {
		boolean renderingStopped = false;
		try {
			if (rootVisualizable == null) {
				rootVisualizable = visualizable;
				renderingStopped = tryStopRendering();
			}
			visualizable.visualize(this);
		}
		finally {
			if (visualizable == rootVisualizable) {
				rootVisualizable = null;
				if (renderingStopped) {
					startRendering();
				}
			}
		}
	}

	@Override
	public synchronized void visualize(VisualizationTask task) {
		visualize((Visualizable)task);
	}

	@Override
	public void visualize(VisualizationEntity entity) {
		// Dispatches by entity type; types not listed are ignored.
		if (entity instanceof LineArrayEntity) {
			visualizeLineArray((LineArrayEntity)entity);
		}
		else if (entity instanceof PointArrayEntity) {
			visualizePointArray((PointArrayEntity)entity);
		}
		else if (entity instanceof PolygonEntity) {
			visualizePolygon((PolygonEntity)entity);
		}
		else if (entity instanceof TextEntity) {
			visualizeText((TextEntity)entity);
		}
		else if (entity instanceof BrepEntity) {
			visualizeBrep((BrepEntity)entity);
		}
	}

	@Override
	public void setHighlighted(Collection components, Color3f color) {
		SceneModel sm = getSceneModel();
		// Clears previous highlighting first, so an empty collection just removes it. Space
		// boundaries in the collection are redrawn in the highlight color with transparency 0.
		sm.resetHighlighted();
		if (!components.isEmpty()) {
			sm.highlight(components, color);
			setVisible(components, true);
			spaceBoundaryVisualizer.setVisible(
				spaceBoundaryVisualizer.getSpaceBoundaries(components), color, 0f, true);
		}
	}

	@Override
	public void resetHighlighted() {
		getSceneModel().resetHighlighted();
		// Space boundaries shown in a highlight color go back to default blue at 0.7.
		spaceBoundaryVisualizer.resetColors();
	}

	@Override
	public void resetColor(IComponent component) {
		// Only components the scene contains are queued; the reset itself happens in
		// startRendering.
		if (Java3dPlugin.getInstance().getSceneModel().contains(component)) {
			toReset.add(component);
		}
	}

	@Override
	public void resetColors(Collection components) {
		for (Iterator iter = components.iterator(); iter.hasNext();) {
			resetColor((IComponent)iter.next());
		}
	}

	@Override
	public void setTransparent(IComponent component) {
		// For components the scene contains, queues both the transparent material and showing.
		if (Java3dPlugin.getInstance().getSceneModel().contains(component)) {
			toTransparent.add(component);
			visible.add(component);
		}
	}

	@Override
	public void setTransparent(Collection components) {
		for (Iterator iter = components.iterator(); iter.hasNext();) {
			setTransparent((IComponent)iter.next());
		}
	}

	/**
	 * With setTransparent, each SEntity gets its own material at the default transparency;
	 * otherwise its material is reset. Components that are not SEntity are skipped, and nothing
	 * renders here.
	 */
	private void resetImpl(Collection<?> components, boolean setTransparent) {
		if (!components.isEmpty()) {
			SceneModel sm = getSceneModel();
			if (setTransparent) {
				for (Iterator<?> iter = components.iterator(); iter.hasNext();) {
					IComponent component = (IComponent)iter.next();
					if (component instanceof SEntity) {
						MaterialInfo mat = ((SEntity)component).getMaterialInfo(
							MaterialInfo.DEFAULT_TRANSPARENCY);
						sm.setMaterialInfoNoRender(component, mat);
					}
				}
			}
			else {
				for (Iterator<?> iter = components.iterator(); iter.hasNext();) {
					IComponent component = (IComponent)iter.next();
					if (component instanceof SEntity) {
						sm.resetMaterialInfoNoRender(component);
					}
				}
			}
		}
	}

	@Override
	public void setTransparent(IComponent component, float transparency) {
		if (component instanceof SEntity) {
			// Applied at once. If the entity yields no material info, neither its color nor its
			// visibility changes.
			MaterialInfo mat = ((SEntity)component).getMaterialInfo(transparency);
			if (mat != null) {
				getSceneModel().setMaterialInfo(component, mat);
				setVisible(component, true);
			}
		}
	}

	@Override
	public void setTransparent(Collection components, float transparency) {
		for (Iterator iter = components.iterator(); iter.hasNext();) {
			setTransparent((IComponent)iter.next(), transparency);
		}
	}

	/**
	 * Discards pending visibility and color changes and stops the rendering of
	 * Java3dPlugin.
	 * <p>
	 * Note: The invocation of this method must be followed by an invocation of
	 * {@link #startRendering()}.
	 * 
	 * @see #startRendering()
	 */
	@Override
	public void stopRendering() {
		if (!visible.isEmpty()) {
			visible.clear();
		}
		if (!inVisible.isEmpty()) {
			inVisible.clear();
		}
		if (!toTransparent.isEmpty()) {
			toTransparent.clear();
		}
		if (!toReset.isEmpty()) {
			toReset.clear();
		}
		Java3dPlugin.getInstance().stopRendering();
	}

	/**
	 * Like stopRendering, but reports whether it stopped rendering itself. This lets
	 * visualize(Visualizable) restart only what it stopped and leave an outer stopRendering in
	 * effect.
	 */
	private boolean tryStopRendering() {
		if (!visible.isEmpty()) {
			visible.clear();
		}
		if (!inVisible.isEmpty()) {
			inVisible.clear();
		}
		if (!toTransparent.isEmpty()) {
			toTransparent.clear();
		}
		if (!toReset.isEmpty()) {
			toReset.clear();
		}
		if (Java3dPlugin.getInstance().isRenderingStopped()) {
			return false;
		}
		Java3dPlugin.getInstance().stopRendering();
		return true;
	}

	/**
	 * Applies the pending visibility and color changes and starts the rendering
	 * of Java3dPlugin again.
	 * <p>
	 * Note: Must be invoked after {@link #stopRendering()}, signals the end of a
	 * batch update.
	 * 
	 * @see #stopRendering()
	 */
	@Override
	public void startRendering() {
		// Hides go before shows, so a component in both sets ends visible. Transparency goes
		// before resets, so a reset wins when a component is in both sets.
		setVisibleImpl(inVisible, false);
		setVisibleImpl(visible, true);
		resetImpl(toTransparent, true);
		resetImpl(toReset, false);
		
		// this actually sets colors and visibility
		getSceneModel().renderOnce();
		Java3dPlugin.getInstance().startRendering();
		
		// Cleared only after rendering restarts, so the next batch starts empty.
		if (!visible.isEmpty()) {
			visible.clear();
		}
		if (!inVisible.isEmpty()) {
			inVisible.clear();
		}
		if (!toTransparent.isEmpty()) {
			toTransparent.clear();
		}
		if (!toReset.isEmpty()) {
			toReset.clear();
		}
	}

	private static SceneModel getSceneModel() {
		return Java3dPlugin.getInstance().getSceneModel();
	}

	@Override
	public void visualize(Visualization visualization) {
		// Replaces the scene with the given visualization: clip planes, highlighting, temporary
		// entities and footprint levels, then component colors and visibility for the current
		// model. Visibility changes queued here are applied when startRendering drains the pending
		// sets; material changes go to the scene directly.
		SceneModel sm = getSceneModel();
		// in case there was a different set of clipping planes
		sm.getModelClipNode().setPlanes(this, visualization.getClipPlanes());
		
		sm.getModelClipNode().setPlanesVisible(!visualization.isHideClipPlanes());
		
		sm.resetHighlighted();
		sm.clearTemporaryVisualization();

		Collection levels = visualization.getFootprintLevels();
		Collection entities = visualization.getVisualizationEntities();
		sm.getFootPrintNode().setVisible(false);
		// Showing the footprint levels is timed and reported under DURATION_EVENT_NAME.
		if (!levels.isEmpty()) {
			long startTimems = System.currentTimeMillis();
			sm.getFootPrintNode().setLevelsVisible(levels, true);
			long timeTakenms = System.currentTimeMillis() - startTimems;
			AnalyticsPlugin.getInstance().track(Java3dVisualizer.DURATION_EVENT_NAME, "Execution times",
					timeTakenms);
		}
		sm.clearTemporaryVisualization();
		if (!entities.isEmpty()) {
			for (Iterator iter = entities.iterator(); iter.hasNext();) {
				VisualizationEntity entity = (VisualizationEntity)iter.next();
				visualize(entity);
			}
		}
		Collection vcs = visualization.getVisualizationComponents();
		SModel model = ProductModelHandlingPlugin.getInstance().getCurrentModel();

		if (model != null) {
			// Everything is hidden at once, then the visualization's visible components are queued
			// to show, with their materials reset.
			setVisible(false);
			Collection<SEntity> visibleComponents = new HashSet<>();
			visualization.getVisibleComponents(visibleComponents);
			setVisible(visibleComponents, true);
			resetImpl(visibleComponents, false);

			// visualize the SAssemblies first
			visualizeComponents(sm, vcs, model, visibleComponents, true);
			// then visualize the rest of the components
			visualizeComponents(sm, vcs, model, visibleComponents, false);

			// Components matched by neither pass are still in visibleComponents and get their
			// color reset; matched ones keep the colors just set.
			for(SEntity sEntity : visibleComponents){
				resetColor(sEntity);
			}
			sm.renderOnce();
		}
	}


	/**
	 * Applies visualization components to model entities in one of two passes, assemblies or all
	 * others, and removes each matched entity from visibleComponents. Runs of consecutive
	 * components with the same color and transparency are sent as one setColors call. Example:
	 * red, red, blue, red gives three calls, [red, red], [blue] and [red]. Highlighted components
	 * are highlighted on their own, those without a color are only shown, and hidden ones are
	 * queued as hidden.
	 */
	private void visualizeComponents(
		SceneModel sm, Collection<VisualizationComponent> vcs, SModel model, Collection<SEntity> visibleComponents, boolean handleAssambly) {
		Color3f colorToSet = null;
		float transparencyToSet = 0f;
		ArrayList<Entity> componentsToSet = new ArrayList<Entity>(256);
		HashMap<Integer, Entity> idToEntity = getIdToEntityMap(vcs, model);
		for(Iterator<VisualizationComponent> iter = vcs.iterator(); iter.hasNext();) {
			VisualizationComponent vc = iter.next();
			Entity entity = idToEntity.get(vc.getComponentId());
			// Components with unknown ids, or belonging to the other pass, are skipped.
			if(entity != null && handleAssambly == entity instanceof SAssembly) {
			visibleComponents.remove(entity);
			if (vc.isVisible()) {

				Color3f color = vc.getColor();
				if (color != null) {
					if (vc.isHighlighted()) {
						sm.highlight(entity, color);
						setVisible(entity, true);
					}
					else {
						float transparency = vc.getTransparency();
						if (colorToSet == null) { // first component
							colorToSet = color;
							transparencyToSet = transparency;
							componentsToSet.add(entity);
						}
						else if (color.equals(colorToSet) && transparency == transparencyToSet) { // next component with same color/transparency
							componentsToSet.add(entity);
						}
						else {
							setColors(componentsToSet, colorToSet, transparencyToSet);
							componentsToSet.clear();
							componentsToSet.add(entity);
							colorToSet = color;
							transparencyToSet = transparency;
						}
					}
				}
				else {
					setVisible(entity, true);
				}
			}
			else {
				setVisible(entity, false);
			}
			}
		}
		if (!componentsToSet.isEmpty()) { // set color for last components
			setColors(componentsToSet, colorToSet, transparencyToSet);
		}
	}

	/**
	 * Maps component ids to model entities that have geometry. The ids are sorted once, so each
	 * model entity costs one binary search. Entities whose id is not requested, or that lack
	 * geometry, are left out, and duplicate ids in vcs are harmless.
	 */
	private HashMap<Integer, Entity> getIdToEntityMap(Collection<VisualizationComponent> vcs, SModel model) {
		HashMap<Integer, Entity> idToEntity = new HashMap<Integer, Entity>(vcs.size());
		int[] ids = new int[vcs.size()];
		int i = 0;
		for (VisualizationComponent vc : vcs) {
			int componentId = vc.getComponentId();	
			ids[i++] = componentId;
		}
		Arrays.sort(ids);
		Enumeration<SEntity> entities = model.getEntities(SEntity.class);
		while (entities.hasMoreElements()) {
			SEntity entity = entities.nextElement();
			if (entity.getGeometry() != null) {
				int id = entity.getId();
				int foundId = Arrays.binarySearch(ids, id);
				if (foundId >= 0) {
					idToEntity.put(id, entity);
				}
			}
		}
		return idToEntity;
	}

	/**
	 * Hides and forgets all space boundary entities and resets the drawing node.
	 */
	void clearSpecialVisualizations() {
		spaceBoundaryVisualizer.clear();
		drawingVisualizer.clear();
	}

	@Override
	public void resetDefaultColorsAndVisibility() {
		clearVisualizations();
		resetHighlighted();
		setFootprintsVisible(false);
		Model model = ProductModelFactory.getInstance().getModel();
		boolean hasElements = false;
		for (Enumeration<SEntity> sEntities = model.getEntities(SEntity.class); sEntities.hasMoreElements();) {
			SEntity component = sEntities.nextElement();
			resetColor(component);
			if (!(component instanceof SSpace) && !(component instanceof SSpaceBoundary)) {
				setVisible(component, true);
				hasElements |= component instanceof SElement;
			}
		}
		for (Enumeration<SSpace> spaces = model.getEntities(SSpace.class); spaces.hasMoreElements();) {
			setVisible(spaces.nextElement(), !hasElements);
		}
	}
}
