package com.renlerex.ifc.ifc;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import javax.swing.BoundedRangeModel;

/**
 * The instances read from a STEP file, keyed by unique id: the GlobalId of rooted instances, "#"
 * and the STEP number for the others (and for a repeated GlobalId).
 */
public class StepModel {

	private final Hashtable<String, Object> idToInstances = new Hashtable<String, Object>();
	private Map headerEntities = new HashMap();

	public Hashtable getIdToInstances() {
		return idToInstances;
	}

	public String getUniqueID(Object instance) {
		SuperRoot root = (SuperRoot) instance;
		String guid = root.getGuid();
		return guid != null && idToInstances.get(guid) == instance ? guid : "#" + root.getReference();
	}

	/**
	 * Adds the instance under its unique id; adding it again changes nothing.
	 */
	public void addInstance(Object instance) {
		SuperRoot root = (SuperRoot) instance;
		String key = root.getGuid();
		Object present = key == null ? null : idToInstances.get(key);
		if (present == instance) {
			return;
		}
		if (key == null || present != null) {
			key = "#" + root.getReference();
		}
		idToInstances.put(key, instance);
	}

	/**
	 * Makes sure that every instance of the collection is in the model.
	 */
	public void setEntities(Collection entities) {
		for (Object instance : entities) {
			addInstance(instance);
		}
	}

	/**
	 * Fills the inverse attributes.
	 *
	 * @param progress advances once per instance
	 * @param inverseAttributes rows {source class, forward attribute, target class, inverse attribute}:
	 *        each instance of the source class is added to the inverse attribute of every target
	 *        class instance that its forward attribute refers to
	 */
	public void initInverse(BoundedRangeModel progress, Object[][] inverseAttributes) {
		Map<Class<?>, List<Object[]>> rowsByClass = new HashMap<Class<?>, List<Object[]>>();
		progress.setRangeProperties(0, 0, 0, idToInstances.size(), false);
		int done = 0;
		for (Object instance : idToInstances.values()) {
			progress.setValue(done++);
			List<Object[]> rows = rowsByClass.get(instance.getClass());
			if (rows == null) {
				rows = new ArrayList<Object[]>();
				for (Object[] row : inverseAttributes) {
					if (((Class<?>) row[0]).isInstance(instance)) {
						rows.add(new Object[] {field((Class<?>) row[0], (String) row[1]), row[2],
								field((Class<?>) row[2], (String) row[3])});
					}
				}
				rowsByClass.put(instance.getClass(), rows);
			}
			for (Object[] row : rows) {
				Object forward = get((Field) row[0], instance);
				if (forward instanceof Collection) {
					for (Object target : (Collection<?>) forward) {
						addInverse(target, (Class<?>) row[1], (Field) row[2], instance);
					}
				} else {
					addInverse(forward, (Class<?>) row[1], (Field) row[2], instance);
				}
			}
		}
		progress.setValue(done);
	}

	private static void addInverse(Object target, Class<?> targetClass, Field inverse, Object source) {
		if (!targetClass.isInstance(target)) {
			return;
		}
		try {
			if (!Collection.class.isAssignableFrom(inverse.getType())) {
				inverse.set(target, source);
				return;
			}
			Collection values = (Collection) inverse.get(target);
			if (values == null) {
				values = inverse.getType().isInterface() ? new ArrayList()
						: (Collection) inverse.getType().getConstructor().newInstance();
				inverse.set(target, values);
			}
			values.add(source);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Field field(Class<?> type, String name) {
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// declared higher up
			}
		}
		throw new IllegalArgumentException(type.getName() + "." + name);
	}

	private static Object get(Field field, Object instance) {
		try {
			return field.get(instance);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	public Map getHeaderEntities() {
		return headerEntities;
	}

	/**
	 * @param headers header entity name to its parameters; STRING values are kept as String
	 */
	public void setHeaderEntities(HashMap headers) {
		headerEntities = (Map) plain(headers);
	}

	private static Object plain(Object value) {
		if (value instanceof STRING) {
			return ((STRING) value).getValue();
		}
		if (value instanceof Map) {
			Map<Object, Object> copy = new HashMap<Object, Object>();
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				copy.put(e.getKey(), plain(e.getValue()));
			}
			return copy;
		}
		if (value instanceof List) {
			List<Object> copy = value instanceof Vector ? new Vector<Object>() : new ArrayList<Object>();
			for (Object o : (List<?>) value) {
				copy.add(plain(o));
			}
			return copy;
		}
		return value;
	}

	/**
	 * @return the model name given in the FILE_NAME header, or null
	 */
	public String getName() {
		List<?> fileName = (List<?>) headerEntities.get("FILE_NAME");
		return fileName == null || fileName.isEmpty() ? null : String.valueOf(fileName.get(0));
	}
}
