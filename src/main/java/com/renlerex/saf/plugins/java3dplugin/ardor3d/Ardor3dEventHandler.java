package com.renlerex.saf.plugins.java3dplugin.ardor3d;

import com.renlerex.saf.core.multitouch.MultiTouchEventListener;
import com.renlerex.saf.core.multitouch.TouchGesture;
import com.renlerex.saf.core.multitouch.TouchMessageDealer;
import com.renlerex.saf.plugins.java3dplugin.EngineEventHandler;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.behaviors.BehaviorEventListener;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Simple event handler class for Ardor3D framework. Receives events coming from the AWT canvas, and
 * passes them on to the registered behavior event listeners.
 */
final class Ardor3dEventHandler implements EngineEventHandler, MouseListener, MouseMotionListener, MouseWheelListener, KeyListener,
		MultiTouchEventListener {
	/**
	 * Timer period in milliseconds; also the smallest time step handed to behaviors.
	 */
	private final static long WAKE_UP_TIME = 10;
	private final Vector<BehaviorEventListener> behaviorEventListenerList = new Vector<>();
	private MouseEvent lastMouseEvent = null;
	private KeyEvent lastKeyEvent = null;
	private long lastTimeEvent = 0;
	/**
	 * java.util.Timer runs its task on its own background thread, not the AWT event thread that
	 * delivers mouse and key events.
	 */
	private final Timer timer = new Timer();
	private volatile boolean running = false;

	Ardor3dEventHandler() {
		TouchMessageDealer.getInstance().addMultiTouchEventListener(this);
		
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				// An uncaught exception would kill the Timer thread and stop all further ticks, so
				// errors are only printed.
				try {
					processElapsedTime();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		timer.schedule(timerTask, 0, WAKE_UP_TIME);
	}

	/** Registers this handler for the mouse and key events of the given component. */
	void handleEvents(Component component) {
		component.addMouseListener(this);
		component.addMouseMotionListener(this);
		component.addMouseWheelListener(this);
		component.addKeyListener(this);
	}

	/** {@inheritDoc} */
	@Override
	public void addBehaviorEventListener(BehaviorEventListener listener) {
		// Duplicates are ignored; registration order decides which behavior gets first claim on
		// mouse and time events.
		if (!behaviorEventListenerList.contains(listener)) {
			behaviorEventListenerList.add(listener);
		}
	}

	/**
	 * Process the (AWT) mouse event, pass it on to the behaviors. Stops at the first behavior
	 * whose work is in progress.
	 */
	private synchronized void processMouseEvent(MouseEvent event) {
		if (running) {
			for (int i = 0; i < behaviorEventListenerList.size(); i++) {
				BehaviorEventListener l = behaviorEventListenerList.get(i);
				l.processMouseEvent(event, lastMouseEvent);
				// A behavior with work in progress consumes the event; later listeners do not see
				// it.
				if (l.isWorkInProgress()) {
					break;
				}
			}
			// Stored only while running, and passed to behaviors as the previous event on the next
			// dispatch.
			lastMouseEvent = event;
		}
	}

	/**
	 * Process the (AWT) mouse wheel event, pass it on to the behaviors.
	 */
	private synchronized void processMouseWheelEvent(MouseWheelEvent event) {
		if (running) {
			// Wheel, key and touch events always reach every listener; there is no early stop.
			for (int i = 0; i < behaviorEventListenerList.size(); i++) {
				behaviorEventListenerList.get(i).processMouseWheelEvent(event);
			}
		}
	}

	/**
	 * Process the (AWT) key event, pass it on to the behaviors.
	 */
	private synchronized void processKeyEvent(KeyEvent event) {
		if (running) {
			for (int i = 0; i < behaviorEventListenerList.size(); i++) {
				behaviorEventListenerList.get(i).processKeyEvent(event, lastKeyEvent);
			}
			lastKeyEvent = event;
		}
	}

	/**
	 * Process elapsed time, pass it on to the behaviors. Stops at the first behavior whose work
	 * is in progress.
	 */
	private synchronized void processElapsedTime() {
		long time = System.currentTimeMillis();

		// The first tick only records a timestamp; no behavior is called.
		if (lastTimeEvent == 0) {
			lastTimeEvent = time;
		} else {
			long timeDiff = time - lastTimeEvent;
			final long MINIMUM_TIME_DIFF = WAKE_UP_TIME;
			final long MAXIMUM_TIME_DIFF = 333;
			// Clamps the step to 10..333 ms: a 2 ms gap yields 10, and a 1000 ms stall yields 333.
			timeDiff = Math.max(MINIMUM_TIME_DIFF, Math.min(timeDiff, MAXIMUM_TIME_DIFF));
			// The timestamp advances even while stopped, so the first step after start() reflects
			// the last tick.
			lastTimeEvent = time;
			if (running) {
				// The canvas panel is ticked before the behaviors on each tick.
				Java3dPlugin.getInstance().getCanvasPanel().processElapsedTime();
				for (int i = 0; i < behaviorEventListenerList.size(); i++) {
					BehaviorEventListener l = behaviorEventListenerList.get(i);
					l.processElapsedTime(timeDiff, lastMouseEvent);
					if (l.isWorkInProgress()) {
						break;
					}
				}
			}
		}
	}

	/** Process multi touch gestures, pass them to the behaviors. */
	private synchronized void processTouchEvent(TouchGesture touchGesture) {
		if (running) {
			for (int i = 0; i < behaviorEventListenerList.size(); i++) {
				behaviorEventListenerList.get(i).processTouchGesture(touchGesture);
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public void keyTyped(KeyEvent e) {
		processKeyEvent(e);
	}

	/** {@inheritDoc} */
	@Override
	public void keyPressed(KeyEvent e) {
		processKeyEvent(e);
	}

	/** {@inheritDoc} */
	@Override
	public void keyReleased(KeyEvent e) {
		processKeyEvent(e);
	}

	/** {@inheritDoc} */
	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
		processMouseWheelEvent(e);
	}

	/** {@inheritDoc} */
	@Override
	public void mouseClicked(MouseEvent e) {
		processMouseEvent(e);
	}

	/** {@inheritDoc} */
	@Override
	public void mousePressed(MouseEvent e) {
		processMouseEvent(e);
	}

	/** {@inheritDoc} */
	@Override
	public void mouseReleased(MouseEvent e) {
		processMouseEvent(e);
	}

	/** {@inheritDoc} */
	@Override
	public void mouseEntered(MouseEvent e) {
		processMouseEvent(e);
	}

	/** {@inheritDoc} */
	@Override
	public void mouseExited(MouseEvent e) {
		processMouseEvent(e);
	}

	/** {@inheritDoc} */
	@Override
	public void mouseDragged(MouseEvent e) {
		processMouseEvent(e);
	}

	/** {@inheritDoc} */
	@Override
	public void mouseMoved(MouseEvent e) {
		processMouseEvent(e);
	}

	/** {@inheritDoc} */
	@Override
	public void onTouchEvent(TouchGesture touchGesture) {
		processTouchEvent(touchGesture);
	}

	/** Stops passing events on to the behaviors. */
	void stop() {
		running = false;
	}

	/** Starts passing events on to the behaviors. */
	void start() {
		running = true;
	}
}
