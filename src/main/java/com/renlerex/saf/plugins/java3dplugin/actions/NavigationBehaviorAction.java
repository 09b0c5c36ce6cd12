/*
 * Shared keyboard, mouse, wheel and touch navigation for the 3D view, plus walk-mode collision
 * handling. Key handlers only record pressed flags and set the cursor; processElapsedTime later
 * turns those flags into pan, zoom and rotate calls scaled by the elapsed time, so both must be
 * called for keys to move anything. Mouse and touch input call the static helpers of PanAction,
 * RotateAction and the zoom actions directly. collisionCheck updates the location indicator, makes
 * a door ahead of the camera transparent and, in collision mode, keeps the eye at a set height
 * above the floor and pushes the camera away from walls. The pivot point, eye height and last
 * transparent door are static, so every instance shares them.
 */
package com.renlerex.saf.plugins.java3dplugin.actions;

import com.renlerex.sae.geometry.GeomUtils2D;
import com.renlerex.sae.geometry.MaterialInfo;
import com.renlerex.sae.renlerex.construction.SColumn;
import com.renlerex.sae.renlerex.construction.SDoor;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SObject;
import com.renlerex.sae.renlerex.construction.SRailing;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.sae.renlerex.construction.SWindow;
import com.renlerex.sae.util.Utils;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.multitouch.TouchGesture;
import com.renlerex.saf.core.util.filters.ClassesFilter;
import com.renlerex.saf.plugins.java3dplugin.Camera;
import com.renlerex.saf.plugins.java3dplugin.J3DUtils;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.ModelLocation;
import com.renlerex.saf.plugins.java3dplugin.SceneModel;
import com.renlerex.saf.plugins.java3dplugin.ui.CanvasPanel;
import com.renlerex.saf.plugins.java3dplugin.views.ThreeDView;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.modelsearchtreeplugin.ModelSearchTreePlugin;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationInterface;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationPlugin;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationTask;
import com.renlerex.sai.pmi.IComponent;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.ArrayList;

import javax.swing.SwingUtilities;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * Base class for navigation actions.
 */
public class NavigationBehaviorAction extends BehaviorToggleAction
{
	private static final long serialVersionUID = 1L;

	/**
	 * Status texts shown when the C key switches collision mode, read once from the plugin
	 * resources.
	 */
	protected final String collisionOn;
	protected final String collisionOff;
	
	/**
	 * Pressed flags set by processKeyEvent and read on every tick by processElapsedTime; each flag
	 * is true from KEY_PRESSED until another event with the same key code clears it.
	 */
	private boolean isUpKeyDown = false;
	private boolean isDownKeyDown = false;
	private boolean isLeftKeyDown = false;
	private boolean isRightKeyDown = false;
	private boolean isPageUpDown = false;
	private boolean isPageDownDown = false;
	private boolean isCtrlDown = false;
	/**
	 * Ctrl and Shift both write this one flag, so it follows whichever of the two keys changed
	 * last.
	 */
	private boolean isShiftOrCtrlDown = false;
	private boolean isAddDown = false;
	private boolean isSubtractDown = false;
	/**
	 * Adds a steady horizontal rotation on each tick; only a RotateAction can switch it on
	 * (Ctrl+R), and performAction or Escape switch it off.
	 */
	private boolean isAutoRotate = false;

	protected NavigationBehaviorAction(ThreeDView view, String key, int modules, BehaviorActionGroup group)
	{
		super(view, key, Java3dPlugin.getInstance().getResources(), modules, group);
		this.collisionOn = Java3dPlugin.getInstance().getResources().getString("WalkAction.collisionOn.INFO");
		this.collisionOff = Java3dPlugin.getInstance().getResources().getString("WalkAction.collisionOff.INFO");
	}

	@Override
	public void performAction(ActionEvent e)
	{
		super.performAction(e);
		// Toggling the action always stops auto-rotation.
		isAutoRotate = false;
	}

	//												//
	// Methods related to pivot point calculations. //
	//												//

	protected final static Point3d pivotPoint = new Point3d();

	/**
	 * Copies the coordinates into the shared static point, so the caller keeps its own instance.
	 */
	protected static void setPivotPoint(Point3d newPivot)
	{
		pivotPoint.set(newPivot);
	}

	/**
	 * Uses the model point under the cursor when there is one. Otherwise it keeps the previous
	 * shared pivot if that lies inside the location nearest the camera, and falls back to that
	 * location's center.
	 */
	protected Point3d getBestPivotPoint(MouseEvent event)
	{
		Point3d newPivot = new Point3d();
		if (!J3DUtils.getPickedPoint(view, event, newPivot, null))
		{
			Point3d cameraPosition = new Point3d();
			view.getCanvasPanel().getCamera().getPosition(cameraPosition);
			ModelLocation location = Java3dPlugin.getInstance().getSceneModel().getClosestLocation(cameraPosition);
			if (location.isInside(pivotPoint))
			{
				newPivot.set(pivotPoint);
			}
			else
			{
				location.getCenter(newPivot);
			}
		}
		return newPivot;
	}

	//																																		//
	// Methods related to common navigation gestures and shortcuts. //
	//																																		//

	/**
	 * Pan & Rotate on middle button drag.
	 * <p>
	 * Set pivot and show on middle button press, clear on release.
	 * Zoom on middle button double click, camera focuses to the point of click.
	 * <p>
	 * Zoom on wheel rotation, camera focuses to the point under mouse.
	 */
	@Override
	public void processMouseEvent(MouseEvent event, MouseEvent lastEvent)
	{
		// Both this event and the previous one must be middle-button drags, so the first drag
		// after a press does not jump. The deltas are previous minus current: dragging 5 pixels
		// right gives dx = -5.
		if (event.getID() == MouseEvent.MOUSE_DRAGGED && lastEvent.getID() == MouseEvent.MOUSE_DRAGGED &&
				SwingUtilities.isMiddleMouseButton(event) && SwingUtilities.isMiddleMouseButton(lastEvent))
		{
			int dx = lastEvent.getX() - event.getX();
			int dy = lastEvent.getY() - event.getY();
			// The multi-select modifier or Shift rotates and a plain drag pans. dy is negated for
			// panning because screen y grows downward.
			if (Utils.isMultiSelectEvent(event) || event.isShiftDown())
			{
				setCursor(RotateAction.ROTATE_CURSOR);
				RotateAction.rotate(view, dx, dy);
			}
			else
			{
				setCursor(PanAction.PAN_CURSOR);
				PanAction.pan(view, dx, -dy, true);
			}
		}
		else if (event.getID() == MouseEvent.MOUSE_PRESSED && SwingUtilities.isMiddleMouseButton(event))
		{
			// The pivot is chosen at press time, so the drag that follows rotates or pans about
			// it.
			Point3d newPivot = getBestPivotPoint(event);
			if (Utils.isMultiSelectEvent(event) || event.isShiftDown())
			{
				RotateAction.setPivotPoint(view, newPivot);
				RotateAction.visualizePivot(true);
			}
			else
			{
				PanAction.setPivotPoint(newPivot);
			}
		}
		else if (event.getID() == MouseEvent.MOUSE_RELEASED)
		{
			// A release of the middle or the left button restores the default cursor and hides the
			// pivot marker.
			if (SwingUtilities.isMiddleMouseButton(event) || SwingUtilities.isLeftMouseButton(event))
			{
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				RotateAction.visualizePivot(false);
			}
		}
		else if (event.getID() == MouseEvent.MOUSE_CLICKED && SwingUtilities.isMiddleMouseButton(event))
		{
			// Only a double click zooms; single middle clicks do nothing.
			if (event.getClickCount() == 2)
			{
				ZoomToComponentAction.zoomToComponent(view, event);
			}
		}
	}

	@Override
	public void processMouseWheelEvent(MouseWheelEvent event)
	{
		if (event.getWheelRotation() != 0)
		{
			// The multi-select modifier scrolls the view by 50 units per notch. Shift with the
			// wheel does nothing here.
			if (Utils.isMultiSelectEvent(event))
			{
				PanAction.pan(view, 0, -50 * event.getWheelRotation(), true);
			}
			else if (!event.isShiftDown())
			{
				Point3d point = new Point3d();
				if (J3DUtils.getPickedPoint(view, event, point, null))
				{
					// One notch with rotation 1 gives 0.92^-1 ≈ 1.087, rotation -1 gives 0.92, and
					// a two-notch event compounds to 0.92^±2. Walk mode is passed on to
					// zoomToPoint.
					double zoomPercent = Math.pow(0.92, -event.getWheelRotation());
					view.getCanvasPanel().getCamera().zoomToPoint(point, zoomPercent, (this instanceof WalkAction));
				}
				else
				{
					// With nothing under the cursor, the view moves 100 units per notch along the
					// view axis instead.
					PanAction.setPivotPoint(view, false);
					PanAction.zoom(view, 100 * event.getWheelRotation(), true);
				}
			}
		}
	}

	/**
	 * The touch pivot is picked once per zoom gesture and reused; the time of the last accepted
	 * zoom step separates a continuing gesture from a new one.
	 */
	private final Point3d pivotTouchPoint = new Point3d();
	private boolean useTouchPivot = false;
	private long lastZoomGestureTime = System.currentTimeMillis();

    @Override
    public void processTouchGesture(final TouchGesture gesture)
    {
		Point gesturePoint = gesture.getLocation();
		final CanvasPanel canvasPanel = view.getCanvasPanel();
		// The gesture location comes in screen coordinates and is converted to canvas coordinates;
		// gestures outside the canvas are ignored.
		SwingUtilities.convertPointFromScreen(gesturePoint, canvasPanel);
		if (!canvasPanel.getBounds().contains(gesturePoint))
		{
			return;
		}

        // Process gesture.
        switch(gesture.getGestureType())
        {
			case Pan:
			{
				// The x delta is negated and the y delta kept, so the view pans with the finger
				// motion.
				Point pan = gesture.getDelta();
				if (pan.x != 0 || pan.y != 0)
					PanAction.pan(view, -pan.getX(), +pan.getY(), true);
				break;
			}
            case Zoom:
            {
				double zoom = gesture.getZoomFactor();
				// Only factors within 0.1 of 1, other than exactly 1, are used; 1.05 zooms, while
				// 1.2 is dropped as a jump.
				if (zoom != 0 && zoom != 1 && Math.abs(zoom - 1) < 0.1)
				{
					Point3d point = new Point3d();

					long time = System.currentTimeMillis();
System.out.println(time-lastZoomGestureTime);
					// Pick a new pivot only when a new zoom gesture starts
					if (time - lastZoomGestureTime > 300)
					{
						// A gap of more than 300 ms marks a new gesture. If nothing is picked
						// then, every step of that gesture uses axis zoom instead.
						if (J3DUtils.getPickedPoint(view, gesturePoint.x, gesturePoint.y, point, null))
						{
							pivotTouchPoint.set(point);
							useTouchPivot = true;
}
						else
							useTouchPivot = false;

}

					// For zoom = 1.05, zoomToPoint gets the factor 0.95; the fallback gets
					// moveAlongZAxis = -1000 * 0.05 = -50.
					if (useTouchPivot)
	                    view.getCanvasPanel().getCamera().zoomToPoint(pivotTouchPoint, 2 - zoom, (this instanceof WalkAction));
					else
					{
						double moveAlongZAxis = -1000 * (zoom - 1);
						PanAction.zoom(view, moveAlongZAxis, true);
					}

					// Updated only for accepted steps, so rejected factors do not extend the
					// gesture.
					lastZoomGestureTime = time;
				}
                break;
            }

            default:
                break;
        }
    }
	/**
	 * Translate with arrow keys and PageUp and PageDown.
	 * Rotate with shift+arrows or ctrl+arrow keys.
	 * <p>
	 * Ctrl+R enables or disables AutoRotate visualization.
	 * <p>
	 * C-key toggles collision modes.
	 * <p>
	 * Add and Subtract keys zoom in and out.
	 */
	@Override
	public void processKeyEvent(KeyEvent event, KeyEvent lastEvent)
	{
		// Any event other than KEY_PRESSED, such as a release, clears the flag for its key code.
		boolean down = event.getID() == KeyEvent.KEY_PRESSED;

		switch (event.getKeyCode())
		{
		case KeyEvent.VK_UP:
			isUpKeyDown = down;
			break;
		case KeyEvent.VK_DOWN:
			isDownKeyDown = down;
			break;
		case KeyEvent.VK_LEFT:
			isLeftKeyDown = down;
			break;
		case KeyEvent.VK_RIGHT:
			isRightKeyDown = down;
			break;
		case KeyEvent.VK_PAGE_UP:
			isPageUpDown = down;
			break;
		case KeyEvent.VK_PAGE_DOWN:
			isPageDownDown = down;
			break;
		case KeyEvent.VK_CONTROL:
			isShiftOrCtrlDown = down;
			isCtrlDown = down;
			break;
		case KeyEvent.VK_SHIFT:
			isShiftOrCtrlDown = down;
			break;

		case KeyEvent.VK_C:
			{
				if (event.getID() == KeyEvent.KEY_PRESSED)
				{
					// The mode flips on KEY_PRESSED, and the new state is reported in the status
					// bar.
					isCollisionMode = !isCollisionMode;

					if (isCollisionMode)
					{
						Application.getApplication().getStatus().setInfoText(this.collisionOn);
					}
					else
					{
						Application.getApplication().getStatus().setInfoText(this.collisionOff);
					}
				}
				break;
			}
		case KeyEvent.VK_R:
			{
				// Ctrl+R flips auto-rotate. For actions that are not a RotateAction, the result is
				// always false.
				if (isCtrlDown && down)
					this.isAutoRotate = !this.isAutoRotate && (this instanceof RotateAction);
			}
			break;
		case KeyEvent.VK_ADD:
			isAddDown = down;
			break;
		case KeyEvent.VK_SUBTRACT:
			isSubtractDown = down;
			break;
		case KeyEvent.VK_ESCAPE :
			isAutoRotate = false;
			break;

		default:
			break;
		}

		// The rotate cursor shows while a modifier is held with a move key, and the pan cursor
		// without a modifier. The default cursor returns only when neither a move key nor a
		// modifier is down.
		boolean moveKeyDown = isUpKeyDown || isDownKeyDown || isLeftKeyDown || isRightKeyDown || isPageUpDown || isPageDownDown;
		if (moveKeyDown)
		{
			setCursor(isShiftOrCtrlDown ? RotateAction.ROTATE_CURSOR : PanAction.PAN_CURSOR);
		}
		else if (!isShiftOrCtrlDown)
		{
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		return;
	}

	@Override
	public void processElapsedTime(long time, MouseEvent lastEvent)
	{
		// Speeds grow with the elapsed time, so motion per second does not depend on the tick
		// rate. For example, 20 ms gives a pan of 100 and a rotation of 10.
		double speed = 5.0 * time;
		double rotSpeed = 0.5 * time;
		double rotateX = 0, rotateY = 0;
		double moveX = 0, moveY = 0, moveZ = 0;
		if (isAutoRotate)
		{
			final double RATE = 0.5;
			rotateX += RATE * rotSpeed;
		}
		if (isUpKeyDown)
		{
			// With a modifier, the arrows rotate; without one, they pan. The page keys always pan
			// vertically in the opposite sense to Up and Down, so holding Up and PageUp together
			// cancels out.
			if (isShiftOrCtrlDown)
				rotateY -= rotSpeed;
			else
				moveY -= speed;
		}
		if (isDownKeyDown)
		{
			if (isShiftOrCtrlDown)
				rotateY += rotSpeed;
			else
				moveY += speed;
		}

		if (isLeftKeyDown)
		{
			if (isShiftOrCtrlDown)
				rotateX -= rotSpeed;
			else
				moveX += speed;
		}
		if (isRightKeyDown)
		{
			if (isShiftOrCtrlDown)
				rotateX += rotSpeed;
			else
				moveX -= speed;
		}
		if (isPageUpDown)
		{
			moveY += speed;
		}
		if (isPageDownDown)
		{
			moveY -= speed;
		}
		if (isAddDown)
		{
			moveZ -= speed;
		}
		if (isSubtractDown)
		{
			moveZ += speed;
		}

		// The pan pivot is recomputed before each keyboard pan step.
		if (moveX != 0 || moveY != 0)
		{
			PanAction.setPivotPoint(view, true);
			PanAction.pan(view, moveX, moveY, false);
		}
		// Add and Subtract zoom by a fixed 0.2 per tick, whatever the elapsed time. Holding both
		// leaves moveZ at 0, so nothing zooms.
		if (moveZ < 0)
		{
			ZoomPlusAction.zoom(view, 0.2);
		}
		if (moveZ > 0)
		{
			ZoomMinusAction.zoom(view, 0.2);
		}
		if (rotateX != 0 || rotateY != 0)
		{
			RotateAction.rotate(view, rotateX, rotateY);
		}
	}

	/**
	 * Levels the camera only when its direction has a vertical part larger than 0.001.
	 */
	protected void resetHorison(boolean animate)
	{
		Camera camera = view.getCanvasPanel().getCamera();
		Vector3d direction = new Vector3d();
		camera.getDirection(direction);
		if (Math.abs(direction.z) > 0.001)
		{
			camera.resetZ(animate);
		}
	}

	/**
	 * Shows/hides all spaces in the current model.
	 */
	protected void showSpaces(boolean show)
	{
		// Without a current model there is nothing to show or hide.
		SModel model = ProductModelHandlingPlugin.getInstance().getCurrentModel();
		if (model == null)
		{
			return;
		}
		ArrayList<SSpace> components = new ArrayList<SSpace>(512);
		model.findAll(SSpace.class, components);
		if (!components.isEmpty())
		{
			SceneModel sm = Java3dPlugin.getInstance().getSceneModel();
			if (sm != null)
			{
				sm.setVisible(components, show);
			}
		}
	}

	protected void setLocationToStatus()
	{
		Camera camera = view.getCanvasPanel().getCamera();
		Point3d position = new Point3d();
		Vector3d direction = new Vector3d();
		camera.getPosition(position);
		camera.getDirection(direction);

		// The probe point lies 1000 times the direction vector ahead of the camera, not at the
		// camera itself.
		position.scaleAdd(1000.0, direction, position);

		// Searches for spaces within 10 units of the probe point; space groups are skipped.
		IComponent[] search = ModelSearchTreePlugin.getInstance().search(position, position, SSpace.class, 10.0);
		ArrayList<SSpace> candidates = new ArrayList<SSpace>();
		for (int i = 0; i < search.length; i++)
		{
			SSpace space = (SSpace)search[i];
			if (!space.isSpaceGroup())
			{
				candidates.add(space);
			}
		}

		String text = "";
		// Among the spaces whose footprint contains the point, the one with the smallest area
		// wins, so a room inside a larger space is named. The text stays empty when no footprint
		// matches.
		if (candidates.size() > 0)
		{
			SSpace smallest = null;
			for (SSpace space : candidates)
			{
				Point3d[] fp = LayoutPlugin.getFootprint(space);
				if (GeomUtils2D.pointInPolygon(position, fp))
				{
					if (smallest == null || smallest.area.getDoubleValue() > space.area.getDoubleValue())
					{
						smallest = space;
					}
				}
			}
			if (smallest != null)
				text = smallest.getDisplayName();
		}

		Application.getApplication().getStatus().updateIndicator("Location", text);
	}

	//											//
	// Methods related to navigation collision. //
	//											//

	protected boolean isCollisionMode = true;
	/**
	 * Scratch points reused across calls. lastCameraPosition starts at the origin, so the first
	 * check runs unless the camera starts within 10 units of it.
	 */
	private final Point3d cameraPosition = new Point3d();
	private final Point3d lastCameraPosition = new Point3d();
	private final Point3d pickSegmentStart = new Point3d(), pickSegmentEnd = new Point3d();
	/**
	 * Static, so every navigation action walks at the same eye height.
	 */
	private static double walkEyeHeight = 1500.0;
	/**
	 * Height corrections of 3 units or less are ignored, as are drops of 1200 or more, which are
	 * not followed.
	 */
	private final double MIN_WALK_DROP = 3.0;
	private final double MAX_WALK_DROP = 1200.0;
	/**
	 * Component classes that count as obstacles for the push-out.
	 */
	private final ClassesFilter wallFilter = new ClassesFilter(SObject.class, SRailing.class, SWall.class, SColumn.class, SWindow.class);

	/**
	 * Sets the eye height of the walk.
	 */
	public static void setEyeHeight(double height)
	{
		walkEyeHeight = height;
	}

	/**
	 * Returns the eye height of the walk.
	 */
	public static double getEyeHeight()
	{
		return walkEyeHeight;
	}

	protected void collisionCheck()
	{
		// A squared threshold of 100 means the camera must move at least 10 units since the last
		// full check.
		final double MINIMUM_MOVE_DISTANCE_SQ = 100;

		Camera camera = view.getCanvasPanel().getCamera();
		camera.getPosition(cameraPosition);

		if (cameraPosition.distanceSquared(lastCameraPosition) < MINIMUM_MOVE_DISTANCE_SQ)
		{
			return;
		}
		lastCameraPosition.set(cameraPosition);

		// The door probe runs 2000 times the view direction ahead of the camera.
		camera.getDirection(pickSegmentEnd);
		pickSegmentEnd.scale(2000);
		pickSegmentEnd.add(cameraPosition);
		setLocationToStatus();

		openDoors(cameraPosition, pickSegmentEnd);

		if (this.isCollisionMode)
		{
			// The floor ray runs from half an eye height to 1.5 eye heights below the camera; with
			// 1500, that is z-750 down to z-2250.
			pickSegmentStart.set(cameraPosition);
			pickSegmentStart.z -= walkEyeHeight / 2;
			pickSegmentEnd.set(cameraPosition);
			pickSegmentEnd.z -= (1.5 * walkEyeHeight);
			Point3d terrainPoint = Java3dPlugin.getInstance().getSceneModel().getPickedPoint(pickSegmentStart, pickSegmentEnd);
			if (terrainPoint != null)
			{
				// Example: floor at 0 and camera at 1490 give eyeDiff = 10, which is above 3, so
				// the camera rises to 1500. cameraPosition is updated too, so the wall check uses
				// the new height.
				final double eyeDiff = terrainPoint.z + walkEyeHeight - cameraPosition.z;
				if (Math.abs(eyeDiff) > this.MIN_WALK_DROP && Math.abs(eyeDiff) < this.MAX_WALK_DROP)
				{
					cameraPosition.z += eyeDiff;
					camera.movePosition(new Vector3d(0, 0, eyeDiff));
				}
			}

			// Push out of walls
			final double PUSH_MARGIN = 500.0;
			// Wall probe: a vertical segment from 200 to 700 units below the eye, with radius
			// PUSH_MARGIN/2 = 250.
			pickSegmentStart.set(cameraPosition);
			pickSegmentStart.z -= 200.0;
			pickSegmentEnd.set(cameraPosition);
			pickSegmentEnd.z -= 700.0;
			Point3d collision = Java3dPlugin.getInstance().getSceneModel().pickCylinder(pickSegmentStart, pickSegmentEnd, PUSH_MARGIN / 2, this.wallFilter);
			if (collision != null)
			{
				Vector3d v = new Vector3d();
				// The horizontal vector from the hit to the camera. A hit 200 units away moves the
				// camera 300 further, leaving it 500 away. Within 10 units there is no usable
				// direction, so the camera stays put.
				v.sub(cameraPosition, collision);
				v.z = 0;
				double length = v.length();
				if (length > 10.0)
				{
					v.normalize();
					v.scale(PUSH_MARGIN - length);
					camera.movePosition(v);
				}
			}

		}
	}

	/**
	 * The door last made transparent, shared by all instances so only one door is open at a time.
	 */
	private static SDoor collidedDoor = null;

	private static void openDoors(Point3d pickStart, Point3d pickEnd)
	{
		SDoor door = null;
		final IComponent component = Java3dPlugin.getInstance().getSceneModel().getPickedComponent(pickStart, pickEnd);
		if (component instanceof SDoor)
		{
			door = (SDoor)component;

			SceneModel sm = Java3dPlugin.getInstance().getSceneModel();
			// The door keeps its current color and only its transparency changes.
			MaterialInfo mat = sm.getMaterialInfo(door);
			Color3f color = new Color3f();
			mat.getColor(color);
			// The door keeps its color but gets DEFAULT_TRANSPARENCY. It is restored by the reset
			// task once the ray hits no door or another door.
			sm.setMaterialInfo(door, new MaterialInfo(color, MaterialInfo.DEFAULT_TRANSPARENCY));
		}

		// The previous door is restored when the ray hits nothing or a different door; the same
		// door stays transparent.
		if (collidedDoor != null && collidedDoor != door)
		{
			ResetVisualizationTask task = new ResetVisualizationTask(collidedDoor);
			VisualizationPlugin.getInstance().getVisualizer().visualize(task);
		}
		collidedDoor = door;
	}

	/**
	 * Queued on the visualizer so the color reset runs through VisualizationInterface.resetColor.
	 */
	private static class ResetVisualizationTask extends VisualizationTask
	{
		private final IComponent component;

		private ResetVisualizationTask(IComponent component)
		{
			this.component = component;
		}

		@Override
		public void visualize(VisualizationInterface v)
		{
			v.resetColor(component);
		}
	}
}
