/*
 * Puts section clip planes into the 3D scene, or selects one of them, when the user clicks in the
 * view. A left click on a clip plane selects it. A click elsewhere, while fewer than six planes
 * exist, adds a vertical plane through a snapped edge when possible and otherwise a plane at the
 * picked surface point and normal. Each change is sent to the view as an undoable edit that holds
 * the plane lists from before and after. The one-argument constructor, with no group, builds the
 * popup-menu variant that acts on the stored popup event.
 */
package com.renlerex.saf.plugins.java3dplugin.actions;

import com.renlerex.saf.core.Application;
import com.renlerex.saf.plugins.java3dplugin.ClipPlane;
import com.renlerex.saf.plugins.java3dplugin.J3DUtils;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.dimensioning.SnappingEdge;
import com.renlerex.saf.plugins.java3dplugin.dimensioning.SnappingObject;
import com.renlerex.saf.plugins.java3dplugin.nodes.ModelClipNode;
import com.renlerex.saf.plugins.java3dplugin.views.ThreeDView;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

final class ClipAction
	extends PointingBehaviorAction
{
	private static final long serialVersionUID = 1L;

	private final String info;

	/**
	 * Popup variant: takes its name and description from the popup resource keys and belongs to no
	 * behavior group.
	 */
	ClipAction(ThreeDView view)
	{
		super(view, "ClipAction", 0, null);
		this.info = Java3dPlugin.getInstance().getResources().getString("ClipAction.INFO");
		ResourceBundle res = Java3dPlugin.getInstance().getResources();
		putValue(SHORT_DESCRIPTION, tryGetString(res, "ClipAction.POPUP_SHORT_DESCRIPTION"));
        putValue(NAME, tryGetString(Java3dPlugin.getInstance().getResources(), "ClipAction.POPUP_NAME"));
	}

	ClipAction(ThreeDView view, BehaviorActionGroup group)
	{
		super(view, "ClipAction", 0, group);
		this.info = Java3dPlugin.getInstance().getResources().getString("ClipAction.INFO");

		// The 0 key, taken on key release.
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_0, 0, true));
	}

	@Override
	public void performAction(ActionEvent e)
	{
		// From a popup the click position of the menu is used; otherwise only a hint for the user
		// is shown.
		if (popupEvent != null) {
			clipOrSelect(popupEvent);
		} else {
			Application.getApplication().getStatus().setInfoText(info);
		}

		super.performAction(e);
		
		// Clip planes are made visible on every run, from either the popup or the toolbar.
		Java3dPlugin.getInstance().getSceneModel().getModelClipNode().setPlanesVisible(true);
	}

	@Override
	public void processKeyEvent(KeyEvent event, KeyEvent lastEvent)
	{
		super.processKeyEvent(event, lastEvent);
	}

	@Override
	public void processMouseEvent(MouseEvent event, MouseEvent lastEvent)
	{
		if (SwingUtilities.isLeftMouseButton(event) && isClickEvent(event)) {
			clipOrSelect(event);
		} else {
			super.processMouseEvent(event, lastEvent);
		}

	}
	
	private void clipOrSelect(MouseEvent event)
	{
		final int x = event.getX();
		final int y = event.getY();
		
		ModelClipNode clipNode = Java3dPlugin.getInstance().getSceneModel().getModelClipNode();

		Object userData = Java3dPlugin.getInstance().getSceneModel().getPickedObject(x, y);
		// Saves the planes and selection before any change so undo can restore them;
		// createVerticalSectionToEdge relies on oldPlanes having been filled here.
		clipNode.getPlanes(oldPlanes);
		int oldSelected = clipNode.getSelectedPlane();
		
		if (userData != null && userData instanceof ClipPlane) {
			clipNode.select((ClipPlane)userData);
			clipNode.getPlanes(newPlanes);
			view.undoableEditHappened(new UndoableSectionEdit(this, UndoableSectionEdit.EditType.Select,
				oldPlanes, oldSelected, newPlanes, clipNode.getSelectedPlane()));
			
		} else {
			ArrayList<ClipPlane> planes = new ArrayList<ClipPlane>(6);
			clipNode.getPlanes(planes);
			// At most six planes exist; once there are six, a click that misses a plane changes
			// nothing.
			if (planes.size() < 6) {
			
				boolean sectionCreated = false;
				
				SnappingObject snappingObject = J3DUtils.getSnappingObject(event, view);
				if (snappingObject instanceof SnappingEdge) {
					sectionCreated = createVerticalSectionToEdge((SnappingEdge) snappingObject);
				}
				
				// Also reached when the snapped edge is almost vertical and no section could be
				// made from it.
				if (! sectionCreated) {
							
					Point3d point = new Point3d();
					Vector3d normal = new Vector3d();
		
					if (J3DUtils.getPickedPoint(view, event, point, normal)) {
						clipNode.addClip(null, point, normal, 2.0);
						clipNode.getPlanes(newPlanes);
						view.undoableEditHappened(new UndoableSectionEdit(this, UndoableSectionEdit.EditType.Create,
							oldPlanes, oldSelected, newPlanes, clipNode.getSelectedPlane()));
		
					}
				}
			}
		}
	}

	/**
	 * Returns false when the edge's horizontal extent is 0.01 or less, so the caller falls back to
	 * the picked point.
	 */
	private boolean createVerticalSectionToEdge(SnappingEdge snappingEdge)
	{
		boolean sectionCreated = false;

		Vector3d edgeDir = new Vector3d();
		edgeDir.sub(snappingEdge.getEdgePoint2(), snappingEdge.getEdgePoint1());
		// Dropping z projects the edge onto the horizontal plane, which makes the cut vertical.
		edgeDir.z = 0;
		
		if (edgeDir.length() > 0.01) {
			edgeDir.normalize();

			Vector3d normal = new Vector3d();
			// Crossing with up gives a horizontal normal at a right angle to the edge; edge
			// (1,0,0) gives normal (0,-1,0).
			normal.cross(edgeDir, new Vector3d(0,0,1));
			
			Vector3d cameraDirection = new Vector3d();
			view.getCanvasPanel().getCamera().getDirection(cameraDirection);
			// Flipped so the normal never points along the camera's viewing direction.
			if (cameraDirection.dot(normal) > 0) {
				normal.negate();
			}
			ModelClipNode clipNode = Java3dPlugin.getInstance().getSceneModel().getModelClipNode();
			int oldSelected = clipNode.getSelectedPlane();
			clipNode.addClip(null, snappingEdge.getEdgePoint1(), normal, 0);
			clipNode.getPlanes(newPlanes);
			view.undoableEditHappened(new UndoableSectionEdit(this, UndoableSectionEdit.EditType.Create,
				oldPlanes, oldSelected, newPlanes, clipNode.getSelectedPlane()));

			sectionCreated = true;
		}

		return sectionCreated;
	}
}
