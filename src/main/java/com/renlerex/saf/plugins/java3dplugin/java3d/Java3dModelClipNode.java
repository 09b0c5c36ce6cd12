/*
 * Builds a Java 3D subgraph that clips the model with up to six planes and draws each enabled
 * plane as a translucent shape with an outline. A BranchGroup holds one ModelClip and one Switch,
 * and the Switch has a TransformGroup per plane slot containing a fill shape and a line shape.
 * setPlanes copies incoming planes into the inherited planes array and converts each to scene
 * coordinates. It compares them with what the ModelClip currently holds and, only on a change,
 * rebuilds shapes, pushes enables and equations, updates the switch mask and fires one event. A
 * slot's shapes are shown when the plane is enabled and isPlanesVisible is set.
 */
package com.renlerex.saf.plugins.java3dplugin.java3d;

import com.renlerex.sae.geometry.GeometryFactory;
import com.renlerex.sae.geometry.Point;
import com.renlerex.saf.plugins.java3dplugin.ClipPlane;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.SceneModel;
import com.renlerex.saf.plugins.java3dplugin.nodes.ModelClipModifiedEvent;
import com.renlerex.saf.plugins.java3dplugin.nodes.ModelClipNode;

import java.util.BitSet;
import java.util.Collection;
import java.util.Iterator;

import javax.media.j3d.Appearance;
import javax.media.j3d.BoundingBox;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.LineArray;
import javax.media.j3d.LineAttributes;
import javax.media.j3d.ModelClip;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.RenderingAttributes;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Switch;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.TransparencyAttributes;
import javax.vecmath.Point3d;
import javax.vecmath.Vector4d;

/**
 * A node that handles representation and updating of clipping planes in SceneModel
 */
public final class Java3dModelClipNode extends ModelClipNode {
	// build bounds of infinite size since planes can be on any location
	private static final BoundingBox INFINITE_BOUNDS = new BoundingBox(
			new Point3d(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY),
			new Point3d(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY));
	
	/**
	 * Scratch buffers reused by every setPlanes call, filled from the ModelClip's current state
	 * and then written back, so no arrays are allocated per update.
	 */
	private final boolean[] enablesTmp = new boolean[6];
	private final Vector4d[] vectorsTmp = new Vector4d[6];
	
	private final BranchGroup branchGroup;
	private final Shape3D[] clipShapes = new Shape3D[6];
	private final Shape3D[] clipLines = new Shape3D[6];
	private final TransformGroup[] clipTransformGroups = new TransformGroup[6];
	private final ModelClip modelClip;
	/**
	 * Bit i decides whether child i of clipSwitch, the transform group for plane slot i, is
	 * rendered; it is pushed to the switch with setChildMask after each change.
	 */
	private final BitSet clipSwitchBitSet = new BitSet(6);
	private final Switch clipSwitch;
	private final Appearance appearance;
	private final Appearance selectedAppearance;
	private final Appearance lineAppearance;
	
	public Java3dModelClipNode() {
		for (int i = 0; i < 6; ++i) {
			vectorsTmp[i] = new Vector4d();
		}
		branchGroup = new BranchGroup();
		modelClip = new ModelClip();
		// CHILD_MASK mode makes the switch render exactly the children whose bits are set in the
		// mask.
		clipSwitch = new Switch(Switch.CHILD_MASK, clipSwitchBitSet);
		appearance = new Appearance();
		selectedAppearance = new Appearance();
		lineAppearance = new Appearance();
		
		final PolygonAttributes pa = new PolygonAttributes();
		// Culling is off so a plane is drawn from both sides, and back-face normals are flipped so
		// the back side is lit like the front.
		pa.setBackFaceNormalFlip(true);
		pa.setCullFace(PolygonAttributes.CULL_NONE);
		
		// This single RenderingAttributes is shared by all three appearances, so a visibility
		// change on it would affect every plane shape and line at once.
		RenderingAttributes ra = new RenderingAttributes();
		ra.setVisible(true);
		ra.setCapability(RenderingAttributes.ALLOW_VISIBLE_WRITE);
		appearance.setPolygonAttributes(pa);
		appearance.setColoringAttributes(new ColoringAttributes(POLYGON_COLOR, ColoringAttributes.NICEST));
		appearance.setTransparencyAttributes(new TransparencyAttributes(TransparencyAttributes.NICEST,
				0.95f));
		appearance.setRenderingAttributes(ra);
		selectedAppearance.setPolygonAttributes(pa);
		selectedAppearance.setColoringAttributes(new ColoringAttributes(SELECTED_POLYGON_COLOR,
				ColoringAttributes.NICEST));
		// Lower transparency than the 0.95 default, so the selected plane is drawn more opaque.
		selectedAppearance.setTransparencyAttributes(new TransparencyAttributes(TransparencyAttributes.NICEST, 0.8f));
		selectedAppearance.setRenderingAttributes(ra);
		LineAttributes la = new LineAttributes(1.0f, LineAttributes.PATTERN_SOLID, true);
		lineAppearance.setLineAttributes(la);
		lineAppearance.setColoringAttributes(new ColoringAttributes(LINE_COLOR, ColoringAttributes.NICEST));
		lineAppearance.setTransparencyAttributes(new TransparencyAttributes(TransparencyAttributes.NICEST, 0.3f));
		lineAppearance.setRenderingAttributes(ra);
		
		// Without this capability setChildMask would throw once the graph is live.
		clipSwitch.setCapability(Switch.ALLOW_SWITCH_WRITE);
		
		// A 40000-by-40000 square at z = 10 gives every slot a placeholder geometry, shared by all
		// twelve shapes until updatePlaneShapeAndTransform replaces it per slot.
		double s = 20000;
		double st = 10;
		Point[] polygon = new Point[]{new Point(-s, -s, st), new Point(s, -s, st), new Point(s, s, st),
				new Point(-s, s, st)};
		GeometryArray geometry = GeometryFactory.getInstance().createPolygon(polygon, null, null);
		for (int i = 0; i < 6; i++) {
			clipTransformGroups[i] = new TransformGroup();
			clipTransformGroups[i].setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
			clipShapes[i] = new Shape3D(geometry, appearance);
			// Lets code that holds the shape reach the ClipPlane object for the same slot.
			clipShapes[i].setUserData(planes[i]);
			clipShapes[i].setCapability(Shape3D.ALLOW_APPEARANCE_WRITE);
			clipShapes[i].setCapability(Shape3D.ALLOW_GEOMETRY_WRITE);
			clipLines[i] = new Shape3D(geometry, lineAppearance);
			clipLines[i].setCapability(Shape3D.ALLOW_APPEARANCE_WRITE);
			clipLines[i].setCapability(Shape3D.ALLOW_GEOMETRY_WRITE);
			clipTransformGroups[i].addChild(clipShapes[i]);
			clipTransformGroups[i].addChild(clipLines[i]);
			clipSwitch.addChild(clipTransformGroups[i]);
		}
		
		modelClip.setInfluencingBounds(INFINITE_BOUNDS);
		// Both capabilities are needed because setPlanes and updateClip change enables and plane
		// equations after the node is live.
		modelClip.setCapability(ModelClip.ALLOW_ENABLE_WRITE);
		modelClip.setCapability(ModelClip.ALLOW_PLANE_WRITE);
		// Every plane starts disabled, so nothing is clipped until setPlanes supplies planes.
		boolean enables[] = {false, false, false, false, false, false};
		modelClip.setEnables(enables);
		clipSwitchBitSet.set(0, 5, false);
		clipSwitch.setChildMask(clipSwitchBitSet);
		branchGroup.addChild(modelClip);
		branchGroup.addChild(clipSwitch);
		
	}
	
	/**
	 * Returns the Java3d object that this node is based on
	 * 
	 * @return the Java3d object that this node is based on
	 */
	@Override
	public Object getNode() {
		return branchGroup;
	}
	
	/**
	 * Update clip planes.
	 * 
	 * @param source source of the modification event
	 * @param result the clip planes
	 */
	@Override
	public void setPlanes(Object source, Collection<ClipPlane> result) {
		
		// Disabling every entry first means slots past the end of the given collection stay
		// disabled; for example, two planes fill slots 0 and 1 and leave the rest off.
		for (int i = 0; i < planes.length; i++) {
			planes[i].setEnabled(false);
		}
		int i = 0;
		for (Iterator<ClipPlane> iter = result.iterator(); iter.hasNext(); ++i) {
			planes[i].set(iter.next());
		}
		modelClip.getEnables(enablesTmp);
		modelClip.getPlanes(vectorsTmp);
		boolean modified = false;
		//vector to be reused
		Vector4d plane = new Vector4d();
		for (i = 0; i < 6; ++i) {
			ClipPlane clipPlane = planes[i];
			boolean enabled = clipPlane.isEnabled();
			globalToScene(clipPlane.getPlane(), plane);
			// A slot counts as changed if its enable flag differs, or if it is enabled and its
			// scene-space equation differs. A plane that stays disabled but has a new equation is
			// skipped, so its old equation is kept.
			if (enabled != enablesTmp[i] || (enabled && !plane.equals(vectorsTmp[i]))) {
				enablesTmp[i] = enabled;
				vectorsTmp[i].set(plane);
				clipSwitchBitSet.set(i, enabled && isPlanesVisible);
				modified = true;
			}
		}
		if (modified) {
			// The ModelClip, mask and listeners are updated only when some slot changed, so
			// repeating the same planes costs no scene graph writes and fires no event.
			updatePlaneShapesAndTransforms();
			modelClip.setEnables(enablesTmp);
			modelClip.setPlanes(vectorsTmp);
			clipSwitch.setChildMask(clipSwitchBitSet);
			fireModelClipNodeModifiedEvent(new ModelClipModifiedEvent(source, 1,
					null, -1));
		}
		
	}
	
	/**
	 * Updates the transform and shape for clip plane at index
	 * 
	 * @param i clip plane index
	 */
	@Override
	protected void updatePlaneShapeAndTransform(int i) {
		// create rectangle shape to indicate clip plane
		Transform3D global = createGlobalTransform(planes[i]);
		// Shape coordinates come from the plane's own transform before the global-to-scene
		// transform is folded in below.
		Point3d[] coordinates = getPlaneShapeCoordinates(i, global);
		SceneModel sm = Java3dPlugin.getInstance().getSceneModel();
		// Transform3D.mul(a, b) sets this transform to a times b, so the plane transform is placed
		// into scene coordinates.
		global.mul(sm.getGlobalToScene(), global);
		clipTransformGroups[i].setTransform(global);
		GeometryArray ga = GeometryFactory.getInstance().createGeometryArray(coordinates,
				new int[]{coordinates.length}, new int[]{1});
		clipShapes[i].setGeometry(ga);
		// line coordinates
		Point3d[] lineCoordinates = new Point3d[2 * coordinates.length];
		// Each corner is paired with the next and the last wraps to the first via the modulo; four
		// corners give eight points and four edges, closing the outline.
		for (int j = 0, k = 0; j < coordinates.length; ++j) {
			lineCoordinates[k++] = coordinates[j];
			lineCoordinates[k++] = coordinates[(j + 1) % coordinates.length];
		}
		LineArray la = new LineArray(lineCoordinates.length, GeometryArray.COORDINATES);
		la.setCoordinates(0, lineCoordinates);
		clipLines[i].setGeometry(la);
	}
	
	@Override
	public void setPlanesVisible(boolean visible) {
		// Unchanged visibility is a no-op; otherwise each bit is recomputed with the same
		// enabled-and-visible rule setPlanes uses.
		if (isPlanesVisible != visible) {
			isPlanesVisible = visible;
			for (int i = 0; i < 6; i++) {
				boolean enabled = planes[i].isEnabled() && isPlanesVisible;
				clipSwitchBitSet.set(i, enabled);
			}
			clipSwitch.setChildMask(clipSwitchBitSet);
		}
	}
	
	@Override
	protected void updateClipShapes(int i) {
		// The selected slot gets the more opaque, differently coloured appearance, and every other
		// slot gets the default one.
		if (i == selectedPlaneIndex) {
			clipShapes[i].setAppearance(selectedAppearance);
		} else {
			clipShapes[i].setAppearance(appearance);
		}
	}
	
	@Override
	protected void updateClip(final int index, final Vector4d plane, final boolean enabled, final boolean visible) {
		// A null plane keeps the ModelClip's current equation and changes only the enable flag and
		// the switch bit. setPlanes re-reads the ModelClip before comparing, so the next update
		// sees these changes.
		if (plane != null) {
			modelClip.setPlane(index, plane);
		}
		modelClip.setEnable(index, enabled);
		clipSwitchBitSet.set(index, visible);
		clipSwitch.setChildMask(clipSwitchBitSet);
		
	}
	
}
