package com.renlerex.saf.plugins.java3dplugin.actions;

import com.renlerex.icons.Icons;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.plugins.java3dplugin.Camera;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.views.ThreeDView;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * The walking navigation mode action. The usage is explained in a status bar.
 * 
 */
final class WalkAction
	extends NavigationBehaviorAction
{
	private static final long serialVersionUID = 1L;

	/**
	 * Time in milliseconds of the last left button press; mouse walking starts only once more than
	 * 200 ms have passed since then.
	 */
	private long pressedTime = 0;

	/**
	 * These flags are set by mouse and key events and read on every tick in processElapsedTime, so
	 * they must reflect the current key and button state.
	 */
	private boolean isCtrlDown = false;
	private boolean isShiftDown = false;
	private boolean isAltDown = false;
	private boolean isMouseLeftButtonDown = false;
	private boolean isUpKeyDown = false;
	private boolean isDownKeyDown = false;
	private boolean isLeftKeyDown = false;
	private boolean isRightKeyDown = false;

	private final String info;

	private static final Cursor FORWARD_CURSOR;
	private static final Cursor BACKWARD_CURSOR;
	private static final Cursor TURN_LEFT_CURSOR;
	private static final Cursor TURN_RIGHT_CURSOR;

	/* Create the custom cursors once for all the instances. */
	static {
		// The hotspot (16, 16) is the centre of the 32x32 cursor image.
		ImageIcon forwardIcon = Icons.getIcon("/icons/3d/move_forward_cursor_32x32.png");
		FORWARD_CURSOR = Toolkit.getDefaultToolkit()
				.createCustomCursor(forwardIcon.getImage(), new Point(16, 16), "forwardCursor");

		ImageIcon backwardIcon = Icons.getIcon("/icons/3d/move_backward_cursor_32x32.png");
		BACKWARD_CURSOR = Toolkit.getDefaultToolkit().createCustomCursor(
				backwardIcon.getImage(), new Point(16, 16), "backwardCursor");

		ImageIcon leftIcon = Icons.getIcon("/icons/3d/turn_left_cursor_32x32.png");
		TURN_LEFT_CURSOR = Toolkit.getDefaultToolkit().createCustomCursor(
				leftIcon.getImage(), new Point(16, 16), "turnLeftCursor");

		ImageIcon rightIcon = Icons.getIcon("/icons/3d/turn_right_cursor_32x32.png");
		TURN_RIGHT_CURSOR = Toolkit.getDefaultToolkit().createCustomCursor(
				rightIcon.getImage(), new Point(16, 16), "turnRightCursor");
	}

	/**
	 * @param view - owner view
	 */
	WalkAction(ThreeDView view, BehaviorActionGroup group) {
		super(view, "WalkAction", 0, group);

		// The last argument true makes the shortcut fire when the 3 key is released, not when it
		// is pressed.
		putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_3, 0, true));

		info = Java3dPlugin.getInstance().getResources().getString("WalkAction.INFO");
	}

	/**
	 * Flat horison and no spaces are wanted.
	 */
	public void performAction(ActionEvent e) {
		super.performAction(e);
		resetHorison(true);

		showSpaces(false);
		Application.getApplication().getStatus().setInfoText(info);
		view.getCanvasPanel().getCamera().setOrthogonalMode(false);
	}

	/**
	 * {@inheritDoc}
	 */
	public void processMouseEvent(MouseEvent event, MouseEvent lastEvent) {
		if (SwingUtilities.isLeftMouseButton(event)) {
			if (event.getID() == MouseEvent.MOUSE_PRESSED) {
				isMouseLeftButtonDown = true;
				pressedTime = System.currentTimeMillis();
			} else if (event.getID() == MouseEvent.MOUSE_RELEASED) {
				this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				isMouseLeftButtonDown = false;
			}
			isShiftDown = event.isShiftDown();
			isCtrlDown = event.isControlDown();
			isAltDown = event.isAltDown();

			// Any left button event clears the direction keys, so keyboard movement stops as soon
			// as the mouse takes over.
			isRightKeyDown = false;
			isLeftKeyDown = false;
			isDownKeyDown = false;
			isUpKeyDown = false;
		} else {
			super.processMouseEvent(event, lastEvent);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void processKeyEvent(KeyEvent event, KeyEvent lastEvent) {
		/* Keep the modifier and direction key states up to date. */
		if (event.getID() != KeyEvent.KEY_TYPED) {
			isCtrlDown = event.isControlDown();
			isShiftDown = event.isShiftDown();
			isAltDown = event.isAltDown();
			// Only KEY_PRESSED counts as down; KEY_RELEASED gives false and clears the direction
			// flags below.
			boolean down = (event.getID() == KeyEvent.KEY_PRESSED);
			switch (event.getKeyCode()) {
				case KeyEvent.VK_SHIFT:
					// OR-ing in down sets the flag on the modifier's own press, even if the
					// event's modifier state does not include it yet. On release, the value read
					// from the event is kept.
					isShiftDown |= down;
					break;
				case KeyEvent.VK_CONTROL:
					isCtrlDown |= down;
					break;
				case KeyEvent.VK_ALT:
					isAltDown |= down;
					break;
				case KeyEvent.VK_LEFT:
					isLeftKeyDown = down;
					break;
				case KeyEvent.VK_UP:
					isUpKeyDown = down;
					break;
				case KeyEvent.VK_RIGHT:
					isRightKeyDown = down;
					break;
				case KeyEvent.VK_DOWN:
					isDownKeyDown = down;
					break;
				case KeyEvent.VK_A:
					// With Alt held, the letter keys set no direction, unlike the arrow keys,
					// which still work with Alt.
					isLeftKeyDown = down && !isAltDown;
					break;
				case KeyEvent.VK_D:
					isRightKeyDown = down && !isAltDown;
					break;
				case KeyEvent.VK_S:
					isDownKeyDown = down && !isAltDown;
					break;
				case KeyEvent.VK_W:
					isUpKeyDown = down && !isAltDown;
					break;
			}

			/* Set the associated cursor, if any. */
			if (isLeftKeyDown) {
				this.setCursor(TURN_LEFT_CURSOR);
			} else if (isRightKeyDown) {
				this.setCursor(TURN_RIGHT_CURSOR);
			} else if (isUpKeyDown) {
				this.setCursor(FORWARD_CURSOR);
			} else if (isDownKeyDown) {
				this.setCursor(BACKWARD_CURSOR);
			}
			/* Otherwise restore the default cursor and pass the event on. */
			else if (!isShiftDown && !isAltDown && !isCtrlDown) {
				this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				super.processKeyEvent(event, lastEvent);
			}

		}
	}

	/**
	 * Clamps the ratio to [-1, 1] and rescales it so that a dead zone around zero maps to 0 and
	 * the rest continues from 0.
	 * 
	 * @param ratio - mapped navigation direction
	 * @param deadZOne - Zone around neutral position where movement does nothing.
	 * @return navigation direction ratio
	 */
	private static double clampRatio(double ratio, double deadZOne) {
		// The dead zone must be below 1, or the rescaling divides by zero or flips sign. The
		// result always lies in [-1, 1]. With dead zone 0.1: 0.05 gives 0, 0.55 gives (0.55 - 0.1)
		// / 0.9 = 0.5, and 1.3 gives 1.0.
		if (Math.abs(ratio) < deadZOne) {
			ratio = 0;
		} else if (ratio < -1.0) {
			ratio = -1.0;
		} else if (ratio > 1.0) {
			ratio = 1.0;
		} else if (ratio < 0.0) {
			ratio = (ratio + deadZOne) / (1.0 - deadZOne);
		} else if (ratio > 0.0) {
			ratio = (ratio - deadZOne) / (1.0 - deadZOne);
		}
		return ratio;
	}

	/**
	 * {@inheritDoc}
	 */
	public void processElapsedTime(long time, MouseEvent lastEvent) {
		// Speed grows with elapsed time, so distance per second does not depend on how often this
		// is called. Ctrl triples movement and doubles turning.
		double speed = 4 * time;
		double rotSpeed = 0.35 * time;
		if (isCtrlDown) {
			speed *= 3;
			rotSpeed *= 2;
		}
		/* Mouse forward, backward and left, right navigation is allowed to start after a delay. */
		boolean mouseDown = isMouseLeftButtonDown
				&& (System.currentTimeMillis() - pressedTime) > 200;

		Camera camera = view.getCanvasPanel().getCamera();
		// Holding Shift stops mouse walking while the button is down.
		if (mouseDown && lastEvent != null && !isShiftDown) {
			/* Map the mouse position w.r.t. the canvas panel to [-1,1] range. */
			double cx = view.getCanvasPanel().getWidth() / 2;
			double cy = view.getCanvasPanel().getHeight() / 2;
			double dx = lastEvent.getX() - cx; // to right
			double dy = lastEvent.getY() - cy; // to down
			double rx = clampRatio(dx / cx, 0.1);
			double ry = clampRatio(dy / cy, 0.1);
			if (isAltDown) {
				/* Mouse up viewpoint up, mouse down viewpoint down */ 
				camera.rotate(-ry * rotSpeed, 0.0, 0.0);
			} else {
				/* Mouse up forward, down backward */
				resetHorison(false);
				// A mouse above the centre gives a negative ry, which moves along negative z, the
				// same direction as the forward key.
				camera.move(0.0, 0.0, ry * speed, true);
				collisionCheck();
			}
			/* Mouse side cursor to left or right. */
			if (rx < 0.0) {
				this.setCursor(TURN_LEFT_CURSOR);
			} else if (rx > 0.0) {
				this.setCursor(TURN_RIGHT_CURSOR);
			} else if (ry < 0.0) {
				this.setCursor(FORWARD_CURSOR);
			} else if (ry > 0.0) {
				this.setCursor(BACKWARD_CURSOR);
			} else {
				this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
			/* Mouse to the side turns left or right. */
			camera.rotate(0, -rx * rotSpeed, 0);
		}
		if (isUpKeyDown) {
			if (isAltDown) {
				/* ALT + up viewpoint up */
				camera.rotate(rotSpeed, 0.0, 0.0);
			} else {
				/* Forward */
				camera.move(0.0, 0.0, -speed, true);
				collisionCheck();
			}
		}
		if (isDownKeyDown) {
			if (isAltDown) {
				/* ALT + down viewpoint down */
				camera.rotate(-rotSpeed, 0.0, 0.0);
			} else {
				/* Backward */
				camera.move(0.0, 0.0, speed, true);
				collisionCheck();
			}
		}
		if (isLeftKeyDown) {
			/* Left */
			camera.rotate(0, rotSpeed, 0);
		}
		if (isRightKeyDown) {
			/* Right */
			camera.rotate(0, -rotSpeed, 0);
		}
		// The superclass runs last, after this tick's camera moves.
		super.processElapsedTime(time, lastEvent);
	}

}
