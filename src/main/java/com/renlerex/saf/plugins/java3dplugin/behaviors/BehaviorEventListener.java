package com.renlerex.saf.plugins.java3dplugin.behaviors;

import com.renlerex.saf.core.multitouch.TouchGesture;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

/**
 * A navigation or pointing behavior fed with the canvas events. The second event of a pair is the
 * previous event of the same kind.
 */
public interface BehaviorEventListener
{
	void processElapsedTime(long timeInMs, MouseEvent lastEvent);

	void processKeyEvent(KeyEvent event, KeyEvent lastEvent);

	void processMouseEvent(MouseEvent event, MouseEvent lastEvent);

	void processMouseWheelEvent(MouseWheelEvent event);

	void processTouchGesture(TouchGesture gesture);

	/**
	 * Called when the listener has been replaced by another one.
	 */
	void listenerChanged();

	/**
	 * True while the behavior is in the middle of an operation (a drag, an animation).
	 */
	boolean isWorkInProgress();
}
