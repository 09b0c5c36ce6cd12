package com.renlerex.ifc.ifc;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Base of every schema class. A schema class keeps its EXPRESS attributes in fields named as the
 * attributes, declared in STEP order; INVERSE attributes are transient fields.
 */
public class SuperRoot {

	private Integer reference;

	public Integer getReference() {
		return reference;
	}

	public void setReference(Integer reference) {
		this.reference = reference;
	}

	/**
	 * @return the GlobalId of a rooted instance; null here, the schema's root entity overrides it
	 */
	public String getGuid() {
		return null;
	}

	/**
	 * Assigns the STEP parameters in order to the explicit attributes, inherited ones first. Each
	 * schema class assigns its own slots after calling super; missing or ill-typed values stay null.
	 */
	public void setAllAttributes(List attributes) {
	}

	protected static <T> T at(List attributes, int index, Class<T> type) {
		Object value = index < attributes.size() ? attributes.get(index) : null;
		return type.isInstance(value) ? type.cast(value) : null;
	}

	/**
	 * @return the values of the explicit attributes in STEP order, then those of the inverse ones
	 */
	public Vector getAllAttributes() {
		List<Field> explicit = new ArrayList<Field>();
		List<Field> inverse = new ArrayList<Field>();
		List<Class<?>> chain = new ArrayList<Class<?>>();
		for (Class<?> c = getClass(); c != SuperRoot.class; c = c.getSuperclass()) {
			chain.add(0, c);
		}
		for (Class<?> c : chain) {
			for (Field f : c.getDeclaredFields()) {
				if (!Modifier.isStatic(f.getModifiers())) {
					(Modifier.isTransient(f.getModifiers()) ? inverse : explicit).add(f);
				}
			}
		}
		explicit.addAll(inverse);
		Vector values = new Vector();
		try {
			for (Field f : explicit) {
				f.setAccessible(true);
				values.add(f.get(this));
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return values;
	}
}
