/*
 * Builds and maintains the Ardor3D scene graph for footprint levels: one child node per level
 * under a shared root, each holding line and text groups tagged with a NodeKey. Level values are
 * mapped to child indexes so that visibility can be switched per level through cull hints, where
 * Dynamic shows a node and Always hides it. recreateShapes must run before level lookups can
 * succeed, and the styling methods walk the tagged groups to set colour, width and visibility.
 * Most access to the children and the index map is synchronized on the root node.
 */
package com.renlerex.saf.plugins.java3dplugin.ardor3d;

import com.ardor3d.bounding.BoundingBox;
import com.ardor3d.math.ColorRGBA;
import com.ardor3d.renderer.Renderer;
import com.ardor3d.renderer.state.BlendState;
import com.ardor3d.renderer.state.ZBufferState;
import com.ardor3d.scenegraph.Line;
import com.ardor3d.scenegraph.MeshData;
import com.ardor3d.scenegraph.Node;
import com.ardor3d.scenegraph.Spatial;
import com.ardor3d.scenegraph.hint.CullHint;
import com.ardor3d.scenegraph.hint.DataMode;
import com.ardor3d.scenegraph.hint.LightCombineMode;
import com.ardor3d.scenegraph.hint.PickingHint;
import com.ardor3d.scenegraph.hint.SceneHints;
import com.ardor3d.util.geom.BufferUtils;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.nodes.FootprintNode;
import com.renlerex.saf.plugins.visualizationplugin.entities.TextEntity;

import java.awt.Color;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * Ardor3D implementation for the {@link FootprintNode} creation.
 */

final class Ardor3dFootprintNode extends FootprintNode {
	/**
	 * Root of all level nodes, and also the lock that guards the children, levelToIndex and
	 * allToRender.
	 */
	private final ContributionCullingNode rootNode;
	/**
	 * Every line and text child spatial created for the current levels; it is emptied together
	 * with the shapes.
	 */
	private final ArrayList<Spatial> allToRender = new ArrayList<>();
	/**
	 * Maps each level value to the child index of its node under rootNode; for example, levels 0.0
	 * and 3.5 attached in that order map to 0 and 1.
	 */
	private final HashMap<Double, Integer> levelToIndex = new HashMap<>();

	Ardor3dFootprintNode() {
		rootNode = new ContributionCullingNode("FootprintRootNode", false);
		rootNode.getSceneHints().setCullHint(CullHint.Dynamic);
		rootNode.getSceneHints().setPickingHint(PickingHint.Pickable, true);

		// Disable lighting
		rootNode.getSceneHints().setLightCombineMode(LightCombineMode.Off);
		// Places the whole footprint tree in the renderer's footprint bucket.
		rootNode.getSceneHints().setRenderBucketType(Ardor3dRenderer.RenderBucket.footprint);

		final ZBufferState zBufferState = new ZBufferState();
		rootNode.setRenderState(zBufferState);

		// Alpha blending lets the colour alpha derived from transparency percentages show the
		// scene behind the lines.
		final BlendState blendState = new BlendState();
		blendState.setBlendEnabled(true);
		blendState.setSourceFunction(BlendState.SourceFunction.SourceAlpha);
		blendState.setDestinationFunction(BlendState.DestinationFunction.OneMinusSourceAlpha);
		rootNode.setRenderState(blendState);
	}

	/** {@inheritDoc} */
	@Override
	public Object getNode() {
		return rootNode;
	}

	private void setCullHint(int index, boolean visible) {
		synchronized (rootNode) {
			// A level counts as visible only while its hint is Dynamic; Always hides it and its
			// subtree.
			CullHint hint = visible ? CullHint.Dynamic : CullHint.Always;
			rootNode.getChild(index).getSceneHints().setCullHint(hint);
		}
	}

	private boolean getCullHint(int index) {
		synchronized (rootNode) {
			final SceneHints sceneHints = rootNode.getChild(index).getSceneHints();
			return sceneHints.getCullHint() == CullHint.Dynamic;
		}
	}

	/** {@inheritDoc} */
	@Override
	protected void setLevelsVisibleImpl(Collection<Double> fpLevels, boolean visible) {
		synchronized (rootNode) {
			// Stale shapes are rebuilt before they are shown, which also refreshes levelToIndex.
			if (visible && !isUpToDate) {
				update();
			}

			if (!levels.isEmpty()) {
				for (Double level : fpLevels) {
					Integer index = levelToIndex.get(level);
					if (index != null) {
						setCullHint(index.intValue(), visible);
					}
				}
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public void getLevels(boolean visible, Collection<Double> result) {
		synchronized (rootNode) {
			for (Double level : levels) {
				Integer index = levelToIndex.get(level);
				// Levels without a node are skipped; the others are reported only if their hint
				// matches the requested state.
				if (index != null && getCullHint(index.intValue()) == visible) {
					result.add(level);
				}
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	protected void setVisibleImpl(double lowerBound, double upperBound, boolean visible, boolean exclusive) {
		if (visible && !isUpToDate) {
			update();
		}

		synchronized (rootNode) {
			for (Double level : levels) {
				// Both bounds are inclusive: with bounds 1.0 to 3.0, level 3.0 is set to visible,
				// while level 5.0 is set to the opposite state only when exclusive is true.
				if (level >= lowerBound && level <= upperBound) {
					Integer index = levelToIndex.get(level);
					if (index != null) {
						setCullHint(index.intValue(), visible);
					}
				} else if (exclusive) {
					Integer index = levelToIndex.get(level);
					if (index != null) {
						setCullHint(index.intValue(), !visible);
					}
				}
			}
		}
		// Triggers a redraw after the lock is released.
		renderOnce();
	}

	/** {@inheritDoc} */
	@Override
	protected void recreateShapes(HashMap<Double, LevelInfo> levelMap, Vector3d scenePos) {
		synchronized (rootNode) {
			clearShapes();

			if(!levels.isEmpty()) {
				for (Double level : levels) {
					LevelInfo info = levelMap.get(level);
					// The new node's index equals the child count before it is attached, which
					// stays valid only because clearShapes has just removed all children.
					Integer index = Integer.valueOf(rootNode.getNumberOfChildren());
					levelToIndex.put(level, index);
					Node levelNode = new Node();
					levelNode.getSceneHints().setPickingHint(PickingHint.Pickable, true);
					// Each rebuilt level starts hidden until a visibility call enables it.
					levelNode.getSceneHints().setCullHint(CullHint.Always);

					// Add line representing the levels footprint boundary
					addLinesNode(levelNode, NodeKey.FootprintLine, info.getLines());

					// Add the grid lines and texts of the level
					addLinesNode(levelNode, NodeKey.GridLine, info.getGridLines());
					addTextNode(levelNode, NodeKey.GridText, info.getGridTexts());
					addTextNode(levelNode, NodeKey.SpaceInfo, info.getTexts());

					rootNode.attachChild(levelNode);
				}
				// Shifts all footprints by the negative scene position so that they line up with
				// the scene's origin.
				rootNode.setTranslation(-scenePos.x, -scenePos.y, -scenePos.z);
			}
			// Recomputes transforms and bounds after children change, including when no levels
			// remain.
			rootNode.updateGeometricState(0.0);
		}
	}

	private void addTextNode(Node levelNode, NodeKey key, ArrayList<TextEntity> texts) {
		if (!texts.isEmpty()) {
			Node node = new Node();
			node.getSceneHints().setPickingHint(PickingHint.Pickable, false);
			// The group stays hidden until setRendering switches on its key.
			node.getSceneHints().setCullHint(CullHint.Always);

			for (TextEntity text : texts) {
				final CachedText2D textNode = new CachedText2D(text);
				node.attachChild(textNode);

				for (Spatial child : textNode.getChildren()) {
					allToRender.add(child);
				}
			}
			// The key tag is what setRendering matches to find this group.
			node.setUserData(key);
			levelNode.attachChild(node);
		}
	}

	private void addLinesNode(Node levelNode, NodeKey key, ArrayList<Point3d> lines) {
		if (!lines.isEmpty()) {
			final Point3d[] points = lines.toArray(new Point3d[lines.size()]);
			// The buffer holds three floats per point, written in x, y, z order.
			FloatBuffer vertexBuffer = BufferUtils.createVector3Buffer(points.length);
			for (Point3d p : points) {
				vertexBuffer.put((float) p.x).put((float) p.y).put((float) p.z);
			}

			final Line line = new CullableLine();
			line.getSceneHints().setDataMode(DataMode.VBO);
			line.getMeshData().setVertexBuffer(vertexBuffer);
			line.setLineWidth(1);
			line.setAntialiased(Java3dPlugin.getInstance().linesAntialiasing.getValue().booleanValue());
			line.setDefaultColor(ColorRGBA.BLACK);
			// An empty bounding box is filled from the vertices, which Dynamic culling and the
			// contribution culling need.
			line.setModelBound(new BoundingBox());

			final Node node = new Node();
			node.getSceneHints().setCullHint(CullHint.Always);
			node.attachChild(line);
			node.setUserData(key);

			line.getSceneHints().setPickingHint(PickingHint.Pickable, true);
			node.getSceneHints().setPickingHint(PickingHint.Pickable, true);
			levelNode.attachChild(node);

			allToRender.add(line);
		}
	}

	/** {@inheritDoc} */
	@Override
	protected void setFootprintRendering(boolean visible, Color color, int lineThickness, int transparency) {
		ColorRGBA colorRGBA = Ardor3dUtils.convert(color);
		// Transparency is a percentage; for example, 25 gives alpha 1 - 0.25 = 0.75.
		colorRGBA.setAlpha(1.0f - (transparency / 100.0f));
		setRendering(NodeKey.FootprintLine, visible, colorRGBA, lineThickness);

		rootNode.updateGeometricState(0.0);
		Java3dPlugin.getInstance().getCanvasPanel().renderOnce();
	}

	/** {@inheritDoc} */
	@Override
	protected void setGridRendering(boolean visible, Color textColor, Color lineColor, int lineThickness, int lineTransparency) {
		ColorRGBA lineColorRGBA = Ardor3dUtils.convert(lineColor);
		lineColorRGBA.setAlpha(1.0f - (lineTransparency / 100.0f));
		ColorRGBA textColorRGBA = Ardor3dUtils.convert(textColor);

		setRendering(NodeKey.GridLine, visible, lineColorRGBA, lineThickness);
		// The thickness value reaches only Line children, and text groups just take the colour.
		setRendering(NodeKey.GridText, visible, textColorRGBA, lineThickness);

		rootNode.updateGeometricState(0.0);
		Java3dPlugin.getInstance().getCanvasPanel().renderOnce();
	}

	/** {@inheritDoc} */
	@Override
	protected void spaceInfoRendering(boolean visible, Color textColor) {
		ColorRGBA colorRGBA = Ardor3dUtils.convert(textColor);
		setRendering(NodeKey.SpaceInfo, visible, colorRGBA, 0);

		rootNode.updateGeometricState(0.0);
		Java3dPlugin.getInstance().getCanvasPanel().renderOnce();
	}

	/**
	 * Applies visibility, colour and width to every group tagged with key across all levels, then
	 * redraws.
	 */
	private void setRendering(NodeKey key, boolean visible, ColorRGBA colorRGBA, int thickness) {
		for (Spatial levelNode : rootNode.getChildren()) {
			if (levelNode instanceof Node) {
				for (Spatial node : ((Node) levelNode).getChildren()) {
					// NodeKey constants are compared by identity, which works because user data
					// holds the constant itself.
					if (node.getUserData() == key) {
						node.getSceneHints().setCullHint(visible ? CullHint.Dynamic : CullHint.Always);
						// Each tagged group is a Node built by addLinesNode or addTextNode, so the
						// cast holds for them.
						for (Spatial mesh : ((Node) node).getChildren()) {
							if (mesh instanceof Line) {
								Line line = (Line)mesh;
								line.setLineWidth(thickness);
								line.setDefaultColor(colorRGBA);
							} else if (mesh instanceof CachedText2D) {
								CachedText2D text = (CachedText2D) mesh;
								text.setSolidColor(colorRGBA);
							}
						}
					}
				}
			}
		}
		rootNode.updateGeometricState(0.0);
		Java3dPlugin.getInstance().getCanvasPanel().renderOnce();
	}

	/** {@inheritDoc} */
	@Override
	protected void clearShapes() {
		synchronized (rootNode) {
			// Children, index map and render list are cleared together so that no stale index can
			// point at a wrong child.
			rootNode.detachAllChildren();
			levelToIndex.clear();
			allToRender.clear();
		}
	}

	/** {@inheritDoc} */
	@Override
	protected void setVisibleImpl(boolean visible) {
		synchronized (rootNode) {
			if (visible && !isUpToDate) {
				update();
			}
			// Applies the same state to every level node, regardless of its level value.
			for (int i = rootNode.getNumberOfChildren() - 1; i >= 0; i--) {
				setCullHint(i, visible);
			}
		}
		renderOnce();
	}

	/**
	 * Line that exposes the contribution value read by the root's contribution culling and is
	 * always reported as transparent.
	 */
	private class CullableLine extends Line implements CullableNode {
		private double contribution = 0.0;

		@Override
		public double getContribution() {
			return contribution;
		}

		@Override
		public void setContribution(double contribution) {
			this.contribution = contribution;
		}

		@Override
		public boolean isTransparent() {
			return true;
		}

		@Override
		public void render(Renderer renderer, MeshData meshData) {
			// Applies this line's own width, stipple and antialiasing to the renderer before
			// drawing, so that the values set by setRendering take effect.
			renderer.setupLineParameters(getLineWidth(), getStippleFactor(), getStipplePattern(), isAntialiased());

			super.render(renderer, meshData);
		}

	}

}
