/*
 * Routes 3D view input to whichever behavior listener is currently selected in a named group, so
 * only one mode of the group handles events at a time. Callers switch modes with
 * setSelectedListener, which tells the outgoing listener through listenerChanged before replacing
 * it. Every event method forwards to the selected listener and does nothing while none is set. The
 * work-in-progress flag is set from outside and is not taken from the selected listener.
 */
package com.renlerex.saf.plugins.java3dplugin.actions;

import com.renlerex.saf.core.multitouch.TouchGesture;
import com.renlerex.saf.plugins.java3dplugin.behaviors.BehaviorEventListener;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

class BehaviorActionGroup
	implements BehaviorEventListener
{
	/**
	 * Null until a listener is selected; while null, every process method drops its event.
	 */
	private BehaviorEventListener selectedListeter = null;

	private final String key;
	
	private boolean isWorkInProgress;
	
	BehaviorActionGroup(String key)
	{
		this.key = key;
	}
	
	public void setSelectedListener(BehaviorEventListener selectedListener)
	{
		// Reselecting the same listener sends no notification, and a null start sends none either.
		if (this.selectedListeter != null && this.selectedListeter != selectedListener) {
			this.selectedListeter.listenerChanged();
		}
		this.selectedListeter = selectedListener;
	}
	
	public BehaviorEventListener getSelectedListeter()
	{
		return selectedListeter;
	}

	@Override
	public void processElapsedTime(long timeInMs, MouseEvent lastEvent)
	{
		if (selectedListeter != null) {
			selectedListeter.processElapsedTime(timeInMs, lastEvent);
		}
	}

	@Override
	public void processKeyEvent(KeyEvent event, KeyEvent lastEvent)
	{
		if (selectedListeter != null) {
			selectedListeter.processKeyEvent(event, lastEvent);
		}
	}

	@Override
	public void processMouseEvent(MouseEvent event, MouseEvent lastEvent)
	{
		if (selectedListeter != null) {
			selectedListeter.processMouseEvent(event, lastEvent);
		}
	}

	@Override
	public void processMouseWheelEvent(MouseWheelEvent event)
	{
		if (selectedListeter != null) {
			selectedListeter.processMouseWheelEvent(event);
		}
	}

	@Override
	public void processTouchGesture(TouchGesture gesture)
	{
		if (selectedListeter != null) {
			selectedListeter.processTouchGesture(gesture);
		}
	}
	
	@Override
	public void listenerChanged()
	{
	}
	
	/**
	 * Only stored here; isWorkInProgress reports this value, not the selected listener's state.
	 */
	public void setWorkInProgress(boolean b)
	{
		isWorkInProgress = b;
	}
	
	@Override
	public boolean isWorkInProgress()
	{
		return isWorkInProgress;
	}
	
	/**
	 * Returns the key given at construction.
	 */
	@Override
	public String toString()
	{
		return key;
	}

}
