package com.renlerex.saf.plugins.java3dplugin.nodes;

import java.util.BitSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import javax.media.j3d.Node;
import javax.media.j3d.Switch;

/**
 * Makes it possible to add objects with an associated unique ID to the
 * switch. This makes it easier to manage large amount of nodes in a scene
 * graph.
 *
 * @param <T> the type of the objects
 */
public class ObjectSwitch<T> extends Switch	{

	/**
	 * Maps each registered object to its child position; the i-th object must match the i-th child
	 * added.
	 */
	private final HashMap<Object, Integer> indexMap;
	/**
	 * One child-mask bit per index; a set bit means the child at that index is rendered.
	 */
	private final BitSet bitSet;

	private ObjectSwitch(final int size) {
		// CHILD_MASK makes the switch render every child whose mask bit is set, rather than a
		// single selected child.
		super(Switch.CHILD_MASK);
		bitSet = new BitSet(size);
		// With the default 0.75 load factor, 1.5 times the count keeps the map from rehashing
		// while filling; 100 objects ask for 150, rounded up to 256.
		indexMap = new HashMap<Object, Integer>((size * 3) / 2);
		// register capabilities
		setCapability(Switch.ALLOW_SWITCH_READ);
		// Needed to change the mask once the switch is live or compiled.
		setCapability(Switch.ALLOW_SWITCH_WRITE);
	}

	/**
	 * Create the ObjectSwitch, the registered objects must be unique,
	 * else the two objects will create a conflict.
	 */
	public ObjectSwitch(final Collection<T> objects)
	{
		this(objects.size());
		int index = 0;
		Iterator<T> iter = objects.iterator();
		while (iter.hasNext()) {
			// A duplicate object overwrites its earlier entry, so that earlier child can no longer
			// be reached by object.
			indexMap.put(iter.next(), new Integer(index));
			index++;
		}
	}

	/**
	 * Create the ObjectSwitch, the registered objects in the array must be unique!
	 */
	public ObjectSwitch(final T[] objects) {
		this(objects.length);
		for (int i = 0; i < objects.length; i++)
			indexMap.put(objects[i], new Integer(i));
	}

	/**
	 * Insert the children into this switch in order of iteration.
	 * @param children
	 */
	public void addChildren(final Collection<Node> children) {
		// Children get indices in iteration order, which has to match the order of the objects
		// given to the constructor.
		Iterator<Node> nodeIter = children.iterator();
		while (nodeIter.hasNext())
			addChild(nodeIter.next());
	}

	/**
	 * Insert the children into this switch.
	 * @param children
	 */
	public void addChildren(final Node[] children) {
		for (int i = 0; i < children.length; i++)
			addChild(children[i]);
	}

	/**
	 * Set all nodes to visible or invisible.
	 */
	public void setAllVisible(final boolean value) {
		// size() is the allocated bit capacity, a multiple of 64, so with 10 objects this sets 64
		// bits.
		bitSet.set(0, bitSet.size(), value);
		setChildMask(bitSet);
	}

	public void setVisible(final T object,
						   final boolean value)
			{
		Integer index = indexMap.get(object);
		// Objects that were never registered are ignored; the mask is pushed to the switch either
		// way.
		if (index != null)
			bitSet.set(index.intValue(), value);
		setChildMask(bitSet);
	}

	/**
	 * Set all nodes in the set to visible or invisible.
	 */
	public void setVisible(final Collection<T> objects, final boolean value) {
		Iterator iter = objects.iterator();
		while (iter.hasNext()) {
			Object object = iter.next();
			Integer index = indexMap.get(object);
			if (index != null)
				bitSet.set(index.intValue(), value);
		}
		setChildMask(bitSet);
	}

	public void setVisible(final T[] objects, final boolean value) {
		for (int i = 0; i < objects.length; i++) {
			Object object = objects[i];
			Integer index = indexMap.get(object);
			if (index != null)
				bitSet.set(index.intValue(), value);
		}
		setChildMask(bitSet);
	}

	/**
	 * Make all nodes in the set visible, and all outside the set invisible.
	 */
	public void setVisible(final Collection<T> objects) {
		// Clear first so anything absent from the collection ends hidden; an empty collection
		// hides every child.
		bitSet.set(0, bitSet.size(), false);
		Iterator<T> iter = objects.iterator();
		while (iter.hasNext()) {
			Object object = iter.next();
			Integer index = indexMap.get(object);
			if (index != null)
				bitSet.set(index.intValue(), true);
		}
		setChildMask(bitSet);
	}

	/**
	 * Make all nodes in the set visible, and all outside the set invisible.
	 */
	public void setVisible(final T[] objects) {
		bitSet.set(0, bitSet.size(), false);
		for (int i = 0; i < objects.length; i++) {
			Object object = objects[i];
			Integer index = indexMap.get(object);
			if (index != null)
				bitSet.set(index.intValue(), true);
		}
		setChildMask(bitSet);
	}

	/**
	 * Return true if the component is visible, false otherwise.
	 */
	public boolean isVisible(final T object) {
		boolean isVisible = false;
		Integer index = indexMap.get(object);
		if (index != null)
			isVisible = bitSet.get(index.intValue());
		return isVisible;
	}

	/**
	 * Return true if all nodes in the switch are of a certain visibility specified by the parameter.
	 * If all children are visible, parameter is true
	 * If all children are invisible, parameter is false
	 * 	 
	 * @param inVisible  one of above described
	 */	 
	public boolean isAllVisible(boolean inVisible)
	{
		int cardinality = bitSet.cardinality();
		return 
			((!inVisible) &&  (cardinality == 0)) ||
			(inVisible  && (bitSet.nextClearBit(0) >= indexMap.size())); 

	}

	/**
	 * Get the node corresponding to the object
	 * 
	 * @param object
	 */
	public Node getNode(T object) {
		Node node = null;
		// Unregistered objects yield null instead of a child.
		Integer index = indexMap.get(object);
		if (index != null)
			node = getChild(index.intValue());
		return node;
	}
}
