/*
 * Event carrying one object together with a state-change code (SELECTED, DESELECTED or
 * CLEAR_SELECTED), which the constructor stores without checking it against those constants.
 */
package com.renlerex.sae.ui;

import java.util.EventObject;

/**
 * Object(s) selected event. It is fired whenever an object needs to be
 * selected.
 */
public class ObjectSelectedEvent extends EventObject {
	int stateChange;
	
	public final static int SELECTED = 1;
	public final static int DESELECTED = 2;
	public final static int CLEAR_SELECTED = 3;
	
	private Object object = null;
	
	public ObjectSelectedEvent(Object source, Object object, int stateChange) {
		super(source);
		this.object = object;
		this.stateChange = stateChange;
	}
	
	/**
	 * Shorthand that fixes the state change to SELECTED.
	 */
	public ObjectSelectedEvent(Object source, Object object) {
		this(source, object, ObjectSelectedEvent.SELECTED);
	}
	
	public int getStateChange() {
		return stateChange; 
	}
	
	public Object getObject() {
		return object;
	}
	
};
