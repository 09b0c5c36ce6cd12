package com.renlerex.saf.plugins.java3dplugin.nodes;

import com.renlerex.saf.plugins.java3dplugin.ClipPlane;

import java.awt.AWTEvent;

/**
 * Event object class, container for information about changed ModelClipPlanes
 * in a ModelClipNode.
 *
 */
public class ModelClipModifiedEvent extends AWTEvent {
	/**
	 * AWTEvent is Serializable, and a fixed id keeps the serialized form stable across changes to
	 * this class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Event identifier for adding clip plane to ModelClipNode
	 */
	public static final int PLANE_ADDED = 0;

	/**
	 * Event identifier for setting both planes and visibility
	 */
	public static final int PLANES_SET = 1;

	/**
	 * Event identifier for enabling and/or disabling a ClipPlane
	 */
	public static final int PLANE_ENABLED = 2;

	/**
	 * Event identifier for moving a clip plane
	 */
	public static final int PLANE_MODIFIED = 3;

	private final int modification;
	private final ClipPlane modifiedPlane;
	/**
	 * Index of the plane within the clip node, given alongside the plane itself for every
	 * modification type.
	 */
	private final int modifiedPlaneIndex;

	/**
	 * Constructor
	 *
	 * @param source         Object that is firing the event
	 * @param modification   Modification type
	 * @param clipPlane      Modified clip plane
	 * @param planeIndex     Index of the modified clip plane
	 */
	public ModelClipModifiedEvent(Object source,
								  int modification,
								  ClipPlane clipPlane,
								  int planeIndex)
	{
		// The modification type is also passed as the AWT event id, so getID() returns the same
		// value as getModification().
		super(source, modification);
		this.modification = modification;
		modifiedPlane = clipPlane;
		modifiedPlaneIndex = planeIndex;
	}

	/**
	 * Returns the type of performed modification
	 *
	 * @return Type of modification
	 */
	public int getModification() {
		return modification;
	}

	/**
	 * Returns the clip plane that was changed in model
	 *
	 * @return Modified model clip plane
	 */
	public ClipPlane getModifiedPlane() {
		return modifiedPlane;
	}

	/**
	 * Returns the index of the modified/added clip plane
	 *
	 * @return Index of the modified clip plane
	 */
	public int getModifiedPlaneIndex() {
		return modifiedPlaneIndex;
	}
}
