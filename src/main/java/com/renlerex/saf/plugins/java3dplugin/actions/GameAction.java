/*
 * First-person navigation for the 3D view. Activating the action switches the camera to
 * perspective, enters game mode and centres the pointer. Key events set flags for WASD or arrow
 * keys and Ctrl, and processElapsedTime reads them each tick to move the camera. In game mode it
 * also turns pointer motion into camera rotation, hides the cursor and recentres the pointer near
 * the canvas edge. G toggles game mode, F toggles fly mode, and Escape or any non-middle mouse
 * press leaves game mode.
 */
package com.renlerex.saf.plugins.java3dplugin.actions;

import com.renlerex.saf.core.Application;
import com.renlerex.saf.plugins.java3dplugin.Camera;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.views.ThreeDView;

import java.awt.AWTException;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.MemoryImageSource;

import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

final class GameAction extends NavigationBehaviorAction
{
	private static final long serialVersionUID = 1L;

	private boolean isGameMode = false;
	private boolean isUpKeyDown = false;
	private boolean isDownKeyDown = false;
	private boolean isLeftKeyDown = false;
	private boolean isRightKeyDown = false;
	private boolean isShiftDown = false;
	private boolean isCtrlDown = false;
	private boolean isFlyMode = false;

	/**
	 * Stays null if Robot creation fails; then recentering is skipped and the pointer is never
	 * moved.
	 */
	private Robot robot = null;
	private static final Cursor TRANSPARENT_CURSOR;
	static {
		// Transparent 16 x 16 pixel cursor image.
		Image image = Toolkit.getDefaultToolkit().createImage(
			new MemoryImageSource(16, 16, new int[16 * 16], 0, 16));

		// Create a new blank cursor.
		TRANSPARENT_CURSOR = Toolkit.getDefaultToolkit().createCustomCursor(image,
			new Point(0, 0), "transparentCursor");
	}

	private final String info;
	private final String gameModeOn;
	private final String gameModeOff;
	private final String flyModeOn;
	private final String flyModeOff;


	GameAction(ThreeDView view, BehaviorActionGroup group)
	{
		super(view, "GameAction", 0, group); //$NON-NLS-1$
		putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_4, 0, true));

		// Need to create Robot in order to move mouse to the center of the canvas
		try {
			robot = new Robot();
		} catch (AWTException e) {
			e.printStackTrace();
		}

		info = Java3dPlugin.getInstance().getResources().getString("GameAction.INFO"); //$NON-NLS-1$
		gameModeOn = Java3dPlugin.getInstance().getResources().getString(
			"GameAction.gameModeOn.INFO"); //$NON-NLS-1$
		gameModeOff = Java3dPlugin.getInstance().getResources().getString(
			"GameAction.gameModeOff.INFO"); //$NON-NLS-1$
		flyModeOn = Java3dPlugin.getInstance().getResources().getString(
			"GameAction.flyModeOn.INFO"); //$NON-NLS-1$
		flyModeOff = Java3dPlugin.getInstance().getResources().getString(
			"GameAction.flyModeOff.INFO"); //$NON-NLS-1$
	}


	@Override
	public void performAction(ActionEvent e)
	{
		super.performAction(e);

		resetHorison(true);
		showSpaces(false);

		final Application application = Application.getApplication();
		application.getStatus().setInfoText(info);

		// Game navigation needs a perspective camera.
		view.getCanvasPanel().getCamera().setOrthogonalMode(false);

		isGameMode = true;
		moveCursorToCenter();
	}


	@Override
	public void processMouseEvent(MouseEvent event, MouseEvent lastEvent)
	{
		boolean middleButton = SwingUtilities.isMiddleMouseButton(event);
		// A middle-button press leaves game mode on; any other press ends it. The event is still
		// passed on.
		if (isGameMode && event.getID() == MouseEvent.MOUSE_PRESSED && !middleButton) {
			stopGameMode();
		}
		// Keep this last!
		super.processMouseEvent(event, lastEvent);
	}


	private void moveCursorToCenter()
	{
		// The centre is taken in canvas coordinates and then converted to screen coordinates for
		// the Robot; an 800x600 canvas gives (400, 300) before conversion.
		int cx = view.getCanvasPanel().getWidth() / 2;
		int cy = view.getCanvasPanel().getHeight() / 2;
		Point point = new Point(cx, cy);
		SwingUtilities.convertPointToScreen(point, view.getCanvasPanel());
		if (robot != null) {
			robot.mouseMove(point.x, point.y);
		}
	}


	@Override
	public void processKeyEvent(KeyEvent event, KeyEvent lastEvent)
	{
		// Key-typed events and any key with Alt held are dropped entirely, and so never reach the
		// superclass.
		if (event.getID() != KeyEvent.KEY_TYPED && !event.isAltDown()) {
			boolean down = (event.getID() == KeyEvent.KEY_PRESSED);

			switch (event.getKeyCode()) {
			case KeyEvent.VK_D:
			case KeyEvent.VK_RIGHT:
				// Movement flags can only become true in game mode; a key release always clears
				// them.
				isRightKeyDown = isGameMode && down;
				break;
			case KeyEvent.VK_A:
			case KeyEvent.VK_LEFT:
				isLeftKeyDown = isGameMode && down;
				break;
			case KeyEvent.VK_W:
			case KeyEvent.VK_UP:
				isUpKeyDown = isGameMode && down;
				break;
			case KeyEvent.VK_S:
			case KeyEvent.VK_DOWN:
				isDownKeyDown = isGameMode && down;
				break;
			case KeyEvent.VK_SHIFT:
				// Shift and Ctrl are tracked whether or not game mode is on; Ctrl triples the
				// speed in processElapsedTime.
				isShiftDown = down; // Keep values updated
				break;
			case KeyEvent.VK_CONTROL:
				isCtrlDown = down; // Keep values updated
				break;
			case KeyEvent.VK_ESCAPE:
				if (isGameMode && down) {
					stopGameMode();
				}
				break;
			case KeyEvent.VK_G:
				if (down) {
					toggleGameMode();
				}
				break;
			case KeyEvent.VK_F:
				if (down) {
					toggleFlyMode();
				}
				break;
			default:
			}

			// Do not call else we will get out of game mode on keypress down.
			if (!isUpKeyDown && !isDownKeyDown && !isLeftKeyDown && !isRightKeyDown) {
				super.processKeyEvent(event, lastEvent);
			}
		}
	}


	/**
	 * Clearing the movement flags stops camera motion on the next tick. The "off" text is shown
	 * only if game mode was actually on.
	 */
	private void stopGameMode()
	{
		isRightKeyDown = false;
		isLeftKeyDown = false;
		isDownKeyDown = false;
		isUpKeyDown = false;

		if (isGameMode) {
			Application.getApplication().getStatus().setInfoText(gameModeOff);
		}

		isGameMode = false;
		setCursor(Cursor.getDefaultCursor());
	}


	private void toggleGameMode()
	{
		isGameMode = !isGameMode;

		if (isGameMode) {
			moveCursorToCenter();
			Application.getApplication().getStatus().setInfoText(gameModeOn);
		} else {
			Application.getApplication().getStatus().setInfoText(gameModeOff);
			setCursor(Cursor.getDefaultCursor());
		}
	}


	private void toggleFlyMode()
	{
		isFlyMode = !isFlyMode;

		if (isFlyMode) {
			// Entering fly mode turns the inherited collision mode off; leaving fly mode does not
			// turn it back on.
			isCollisionMode = false;
			Application.getApplication().getStatus().setInfoText(flyModeOn + " " + collisionOff);
		} else {
			Application.getApplication().getStatus().setInfoText(flyModeOff);
		}
	}

	/**
	 * lasGameEvent holds the pointer's screen position from the previous tick; lastFocusCheck
	 * accumulates elapsed time between focus requests.
	 */
	private Point lasGameEvent = new Point();
	private long lastFocusCheck = 0;


	@Override
	public void processElapsedTime(long time, MouseEvent lastEvent)
	{
		// Speed scales with elapsed time. For example, time 10 gives 40, or 120 with Ctrl. Forward
		// moves along negative z, and the last argument to move is true except in fly mode.
		double speed = 4.0 * time;

		if (isCtrlDown) {
			speed *= 3;
		}

		Camera camera = view.getCanvasPanel().getCamera();

		if (isUpKeyDown) {
			camera.move(0.0, 0.0, -speed, !isFlyMode);
			collisionCheck();
		}
		if (isDownKeyDown) {
			camera.move(0.0, 0.0, speed, !isFlyMode);
			collisionCheck();
		}
		if (isLeftKeyDown) {
			camera.move(-speed, 0.0, 0.0, !isFlyMode);
			collisionCheck();
		}
		if (isRightKeyDown) {
			camera.move(speed, 0.0, 0.0, !isFlyMode);
			collisionCheck();
		}
		// Must set the cursor always, otherwise other actions will set whatever cursor they like.
		if (isGameMode) {
			setCursor(TRANSPARENT_CURSOR);
		}

		if (isGameMode) {
			// Once the accumulated time passes 1000, the view asks for focus again so key events
			// keep arriving.
			lastFocusCheck += time;
			if (lastFocusCheck > 1000)
			{
				lastFocusCheck = 0;
				view.requestFocus();
			}
			// Rotate scene with mouse
			final Point current = MouseInfo.getPointerInfo().getLocation();
			double dx = (lasGameEvent.x - current.getX());
			double dy = (lasGameEvent.y - current.getY());
			// Jumps of 50 pixels or more, such as the one caused by recentering the pointer, are
			// ignored. A 10-pixel move to the right gives dx of -10 and a second rotate argument
			// of -5.
			if (Math.abs(dx) < 50 && Math.abs(dy) < 50) {
				double rotationSpeed = 0.5;
				view.getCanvasPanel().getCamera().rotate(rotationSpeed * dy, rotationSpeed * dx,
					0.0);
			}

			lasGameEvent.setLocation(MouseInfo.getPointerInfo().getLocation());

			final int halfWidth = view.getCanvasPanel().getWidth() / 2;
			final int halfHeight = view.getCanvasPanel().getHeight() / 2;
			Point center = new Point(halfWidth, halfHeight);
			SwingUtilities.convertPointToScreen(center, view.getCanvasPanel());
			// The pointer is recentred once it reaches half the canvas width or height from the
			// centre, which is the canvas edge.
			if (Math.abs(current.x - center.x) >= halfWidth
				|| Math.abs(current.y - center.y) >= halfHeight) {
				moveCursorToCenter();
			}
		}
		// Keep this last!
		super.processElapsedTime(time, lastEvent);
	}
}
