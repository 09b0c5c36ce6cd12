package com.renlerex.sae.redox;

import com.renlerex.sae.util.Utils;
import com.renlerex.sai.pmi.IComponent;
import com.renlerex.sai.pmi.IIntegerCalculator;
import com.renlerex.sai.pmi.IModel;
import com.renlerex.sai.pmi.IProperty;
import com.renlerex.sai.pmi.IStringCalculator;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Entity in a parent/child tree whose properties are found by reflection over its fields. Entities
 * order by id.
 */
public class Entity extends Item implements Serializable, Comparable, IComponent {

	static final long serialVersionUID = -6298967354018926767L;

	private int id;

	private Vector<Entity> children = null;

	transient Model model;

	private PresentationProperty presentationId = null;

	private IntegerProperty index = null;

	private PropertySet extensionPropertySupport = null;

	public ExternalProgramInterface getExternalProgramInterface() {
		return null;
	}

	/**
	 * Finds the single parent reached backwards through deleteRelation, then collects that
	 * parent's forward-related items of this class. With no parent the set is left empty. The
	 * result may include this entity, so callers compare against it. The lock matters because
	 * callers pass the shared INDEX_RELATED.
	 */
	public void getSiblings(Class<? extends Relation> deleteRelation, Set siblings) {
		synchronized (siblings) {
			siblings.clear();

			getRelated(deleteRelation, false, Item.class, 1, siblings);
			if (!siblings.isEmpty()) {

				Item parent = (Item) siblings.iterator().next();
				siblings.clear();

				parent.getRelated(deleteRelation, true, getClass(), 1, siblings);
			}
		}
	}

	private static final IStringCalculator PRESENTATIONID_CALCULATOR = new IStringCalculator() {
		@Override
		public String calculateValue(IComponent component) {
			Entity entity = (Entity) component;
			if (entity.getExternalProgramInterface() != null)
				return entity.getExternalProgramInterface().createPresentation(entity);
			return "NoPresentation";
		}

	};

	/**
	 * Shared scratch set for sibling lookups. Every user synchronizes on it. As a TreeSet it
	 * orders siblings by compareTo, i.e. by id.
	 */
	private static final SortedSet<Entity> INDEX_RELATED = new TreeSet<>();

	private static final IIntegerCalculator INDEX_CALCULATOR = new IndexCalculator(HasParts.class);

	/**
	 * Computes the 1-based position of an entity among its siblings in id order. As a side effect
	 * it writes the index, with status 3, of every other sibling whose index uses this same
	 * calculator. Returns -1 when the entity is not found, e.g. when it has no model.
	 */
	protected static class IndexCalculator implements IIntegerCalculator {
		private final Class<? extends Relation> relation;

		public IndexCalculator(Class<? extends Relation> relation) {
			this.relation = relation;
		}

		@Override
		public int calculateValue(IComponent component) {
			Entity entity = (Entity) component;
			synchronized (INDEX_RELATED) {
				entity.getSiblings(relation, INDEX_RELATED);
				int returnIndex = -1;
				int index = 1;
				// No siblings: numbers the parentless entities of the same class in model
				// enumeration order. Entities that do have siblings are skipped and do not advance
				// the counter.
				if (INDEX_RELATED.isEmpty()) {
					Model m = entity.getModel();
					if (m != null) {
						Enumeration<?> enu = m.getEntities(entity.getClass(), Utils.ACCEPT_ALL_FILTER, false);

						while (enu.hasMoreElements()) {
							Entity next = (Entity) enu.nextElement();
							if (next == entity) {
								returnIndex = index++;
							} else {
								IntegerProperty property = next.getIndex();
								if (property.getCalculator() == this) {
									// Reusing INDEX_RELATED is possible here because this branch
									// only tests it for emptiness.
									next.getSiblings(relation, INDEX_RELATED);
									if (INDEX_RELATED.isEmpty()) {
										if (next.hasRelations()) {
											HashSet<Relation> relations = new HashSet<>();
											next.getRelations(relations);
											// Links the property with the first relation of this
											// calculator's type that next parents.
											for (Relation relation : relations) {
												if (relation.getParent() == next
														&& relation.getClass().equals(this.relation)) {
													property.addFrom(relation);
													relation.addTo(property);
													break;
												}
											}
										}

										property.setValue(new Integer(index++));
										property.setStatus(Property.CALCULATED);
									}
								}
							}
						}
					}
				} else {
					// The counter advances for every sibling, including those with other
					// calculators. Example: siblings with ids 4, 7 and 9, computing for 7, returns
					// 2 and writes 1 and 3 to the others.
					Iterator<?> iter = INDEX_RELATED.iterator();
					while (iter.hasNext()) {
						Entity next = (Entity) iter.next();
						if (next == component) {
							returnIndex = index;
						} else {
							IntegerProperty property = next.getIndex();
							if (property.getCalculator() == this) {
								property.setValue(new Integer(index));
								property.setStatus(Property.CALCULATED);
							}
						}
						index++;
					}
				}
				// Cleared so the shared set holds no entities between calls; getSiblings also
				// clears it on entry.
				INDEX_RELATED.clear();
				return returnIndex;
			}
		}
	}

	/**
	 * Reattaches calculators only to properties that already exist; none are created.
	 */
	public void setCalculators() {
		if (presentationId != null) {
			presentationId.setCalculator(PRESENTATIONID_CALCULATOR);
		}

		if (index != null) {
			index.setCalculator(INDEX_CALCULATOR);
		}
	}

	public void initialize() {
	}

	protected Entity() {
	}

	/**
	 * @param parent
	 *            the Entity that should contain this one
	 */
	public Entity(Entity parent) {
		this();
		if (parent != null) {
			setParent(parent);
		}
	}

	/**
	 * Moves this entity from the old parent's child list to the new one before updating the parent
	 * link.
	 */
	public void setParent(Item parent) {
		Item oldParent = getParent();
		if (oldParent != null) {
			if (oldParent instanceof Entity) {
				((Entity) oldParent).children.remove(this);
			}
		}
		if (parent instanceof Entity) {
			((Entity) parent).addChild(this);
		}
		super.setParent(parent);
	}

	/**
	 * Child list is created lazily with capacity 2.
	 */
	final void addChild(Entity entity) {
		if (children == null) {
			children = new Vector<>(2);
		}
		children.add(entity);
	}

	/**
	 * Changes the ID of this entity and marks the relations it does not parent as unsorted.
	 * 
	 * @param newId
	 *            new ID of this entity
	 */
	void setId(int newId) {
		// Relations not parented by this entity are marked unsorted because their ordering depends
		// on ids. Nothing is marked when the id does not change.
		if (this.id != newId && hasRelations()) {
			ArrayList<Relation> relations = new ArrayList<>();
			getRelations(relations);
			for (Relation relation : relations) {
				// we do not care if we are the parent!
				if (relation.getParent() != this) {
					relation.setUnsorted();
				}
			}
		}
		this.id = newId;
	}

	/**
	 * Returns the Id of this Entity
	 * 
	 * @return the Id of this Entity.
	 */

	public int getId() {
		return id;
	}

	/**
	 * Matches by identity. Returns "" when no field holds the item; fields that cannot be read are
	 * skipped.
	 */
	public String getNameForItem(Item item) {
		Field[] items = getItemFields(false);
		for (int i = 0; i < items.length; i++) {
			try {
				if (items[i].get(this) != item) {
					continue;
				}
				return items[i].getName();
			} catch (Exception e) {
			}
		}
		return "";
	}

	/**
	 * Gets a property by it's name. May return null if this property doesn't exist.
	 * 
	 * @param name
	 * @return property with name or null if no such property exists
	 */

	public Property<?> getProperty(String name) {
		// Linear search by field name. Returns null when no field matches or the field cannot be
		// read.
		Field[] fields = getPropertyFields();
		for (int i = 0; i < fields.length; i++) {
			if (fields[i].getName().equals(name)) {
				try {
					return (Property<?>) fields[i].get(this);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	Field[] getPropertyFields() {
		return getItemFields(true);
	}

	public Item[] getItems() {
		Field[] fields = getItemFields(false);
		Vector<Item> itemVector = new Vector<Item>(fields.length);
		for (int i = 0; i < fields.length; i++) {
			try {
				itemVector.add((Item) fields[i].get(this));
			} catch (IllegalAccessException e) {
			}
		}
		return itemVector.toArray(new Item[itemVector.size()]);
	}

	public Field[] getItemFields(boolean properties) {
		return getItemFields(getClass(), properties);
	}

	/**
	 * Field lists are computed once per class and then reused. The cached arrays are shared and
	 * must not be modified.
	 */
	private static final HashMap<Class<? extends Entity>, Field[]> ITEM_FIELDS = new HashMap<Class<? extends Entity>, Field[]>();

	private static final HashMap<Class<? extends Entity>, Field[]> PROPERTY_FIELDS = new HashMap<Class<? extends Entity>, Field[]>();

	public static Field[] getItemFields(Class<? extends Entity> entity, boolean properties) {
		Field[] fields;
		if (properties) {
			synchronized (PROPERTY_FIELDS) {
				fields = PROPERTY_FIELDS.get(entity);
				if (fields == null) {
					fields = getFreshFields(entity, Property.class);
					PROPERTY_FIELDS.put(entity, fields);
				}
			}
		} else {
			synchronized (ITEM_FIELDS) {
				fields = ITEM_FIELDS.get(entity);
				if (fields == null) {
					fields = getFreshFields(entity, Item.class);
					ITEM_FIELDS.put(entity, fields);
				}
			}
		}
		return fields;
	}

	/**
	 * Collects fields of the class and its Entity superclasses whose declared type is returnClass
	 * or a subtype, subclass fields first. Fields are made accessible so private ones can be read.
	 */
	private static Field[] getFreshFields(Class<? extends Entity> entity, Class<? extends Item> returnClass) {

		Class<? extends Entity>[] classes = getSuperClasses(entity, true);
		ArrayList<Field> fieldArray = new ArrayList<>();
		for (int i = 0; i < classes.length; i++) {
			Field[] fields = classes[i].getDeclaredFields();
			try {
				for (int j = 0; j < fields.length; j++) {
					if (returnClass.isAssignableFrom(fields[j].getType())) {
						fields[j].setAccessible(true);
						fieldArray.add(fields[j]);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return fieldArray.toArray(new Field[fieldArray.size()]);
	}

	/**
	 * 
	 * @param clazz
	 *            of which super classes should be found
	 * @param includeCurrent
	 *            whether the clazz argument should be included
	 * @return the super classes of the class given by the first parameter; if the second parameter is true, this will include the clazz argument
	 */
	@SuppressWarnings("unchecked")
	private static Class<? extends Entity>[] getSuperClasses(Class<? extends Entity> clazz, boolean includeCurrent) {
		Vector<Class<? extends Entity>> classes = new Vector<>();

		if (includeCurrent) {
			classes.add(clazz);
		}

		Class<?> cClass = clazz;
		// Stops at the first superclass that is not an Entity, so fields of Item and above are
		// never included.
		while ((cClass = cClass.getSuperclass()) != null && Entity.class.isAssignableFrom(cClass)) {
			classes.add((Class<? extends Entity>) cClass);
		}

		return classes.toArray(new Class[classes.size()]);
	}

	/**
	 * Returns the model which this entity is in. May be null if this Entity is not member of any model.
	 * 
	 * @return the model which this entity is in.
	 * @see Model
	 */
	public Model getModel() {
		return model;
	}

	/**
	 * No-op for the same model. Otherwise adds this entity and its non-deleted children to the
	 * model, and drops deleted children from the list.
	 */
	protected void setModel(Model oModel) {
		if (model == oModel) {
			return;
		}
		model = oModel;
		oModel.add(this);
		if (children != null && !children.isEmpty()) {
			for (final Iterator<Entity> iter = children.iterator(); iter.hasNext();) {
				final Entity entity = iter.next();
				if (entity.isDeleted()) {
					iter.remove();
				} else {
					model.add(entity);
				}
			}
		}
	}

	/**
	 * Must run inside a calculation, where a current property is set. Aligns the property's
	 * Required entities with those related through relationClass. It unrelates stale ones, creates
	 * missing ones up to number and deletes the surplus. Any exception is printed and null is
	 * returned. The current property is cleared during the call and restored at the end.
	 */
	public Entity[] require(Class entityClass, Class relationClass, boolean forward, int number) {
		Property property = Property.getCurrentProperty();
		Property.setCurrentProperty(null);
		Entity[] entities = null;
		try {
			if (property == null) {
				throw new IllegalStateException("CurrentProperty not set. \r" + "Require must be called from within a calculation method");
			}

			property.setMaintained(true);
			SortedSet a = getRelated(relationClass, entityClass);// the new wanted set
			SortedSet b = property.getRelated(Required.class, entityClass);// the old set
			int ca = a.size();

			SortedSet notRelated = new TreeSet(b);
			notRelated.removeAll(a);
			for (Iterator iter = notRelated.iterator(); iter.hasNext();) {
				property.unrelate(Required.class, (Entity) iter.next());
			}

			SortedSet b1 = property.getRelated(Required.class, entityClass);
			int cb1 = b1.size();

			// Example: number 3 with one related entity creates two new ones.
			if (number > ca) {
				Entity[] newEntities = new Entity[number - ca];
				Model model = ((Entity) property.getParent()).getModel();
				for (int i = 0; i < newEntities.length; i++) {
					newEntities[i] = (Entity) entityClass.newInstance();
					newEntities[i].setModel(model);

					property.relate(Required.class, newEntities[i]);
					relate(relationClass, newEntities[i], forward);
				}
			} else if (number < cb1) {
				Iterator iter = b1.iterator();
				int i = 1;
				synchronized (iter) {
					while (iter.hasNext()) {
						Entity entity = (Entity) iter.next();
						if (i++ > number) {
							entity.delete();// delete the surplus entities
						}
					}
				}
			}
			SortedSet required = property.getRelated(Required.class, entityClass);
			synchronized (required) {
				entities = (Entity[]) Array.newInstance(entityClass, required.size());
				entities = (Entity[]) required.toArray(entities);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Property.setCurrentProperty(property);
		return entities;
	}

	/**
	 * Clears the cached indices of the other siblings so they recompute without this entity.
	 * Applies only when the index is computed by an IndexCalculator and has incoming links.
	 */
	private void updateSiblingIndices() {
		if (!isDeleted() && index != null && index.getCalculator() instanceof IndexCalculator && index.getFrom() != null && !index.getFrom().isEmpty()) {

			synchronized (INDEX_RELATED) {
				getSiblings(((IndexCalculator) index.getCalculator()).relation, INDEX_RELATED);
				INDEX_RELATED.remove(this);

				Iterator iter = INDEX_RELATED.iterator();
				while (iter.hasNext()) {
					Entity sibling = (Entity) iter.next();
					if (sibling.index != null) {
						sibling.index.removeValue();
					}
				}
			}
		}
	}

	/**
	 * Deletes this Entity and all its children, its Properties, and removes this entity from the model recursively. May be called on Entities that has not been
	 * added to a model or is already deleted This method holds the method calculation thread lock during its run. It is guaranteed that the lock is restored to
	 * its previous state upon return.
	 * 
	 * @see Model
	 */
	public void delete() {
		boolean holdStatus = Property.getMethodHold();
		if (!holdStatus) {
			Property.holdMethods();
		}
		try {
			// Must run before super.delete, while the relations used to find siblings still exist.
			updateSiblingIndices();
			Item parent = getParent();
			super.delete();

			if (parent instanceof Entity) {
				if (((Entity) parent).children != null) {
					((Entity) parent).children.remove(this);
				}
			}
			if (children != null) {
				Vector<Entity> tmpChilder = children;
				// Nulled before recursing so each child's delete skips removing itself from the
				// list being iterated.
				children = null;
				for (Entity entity : tmpChilder) {
					entity.delete();
				}
			}

			Field[] properties = getPropertyFields();
			for (int i = 0; i < properties.length; i++) {
				try {
					Property<?> property = (Property<?>) properties[i].get(this);
					if (property != null) {
						property.delete();
						// Clears the field so the deleted property is no longer reachable from
						// this entity.
						properties[i].set(this, null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (extensionPropertySupport != null) {
				extensionPropertySupport.delete();
			}

			if (model != null) {
				model.removeEntity(this);
				model = null;
			}
		} finally {
			if (!holdStatus) {
				Property.releaseMethods();
			}
		}
	}

	public void addRelationsToModel() {
		if (!hasRelations()) {
			return;
		}
		Model mod = getModel();
		if (mod != null) {
			addRelationsTo(mod.getRelationsStore());
		}
	}

	/**
	 * Temporarily nulls index and presentationId when they should not be saved, then restores them
	 * after writing.
	 */
	private void writeObject(ObjectOutputStream stream) throws IOException {

		final IntegerProperty tmpIndex = index;
		final PresentationProperty tmpPresentationId = presentationId;

		try {
			if (!shouldWriteProperty(index)) {
				index = null;
			}

			if (!shouldWriteProperty(presentationId)) {
				presentationId = null;
			}

			stream.defaultWriteObject();
		} finally {
			index = tmpIndex;
			presentationId = tmpPresentationId;
		}
	}

	/**
	 * Status -2 is never written. Status 3 is written only when listed in
	 * calculatedPropertiesToSave. Any other status is written only when the property holds a
	 * value.
	 */
	protected boolean shouldWriteProperty(Property<?> property) {
		if (property != null) {
			// skip the empty properties and calculated ones not marked for saving:
			switch (property.getStatus()) {
			case -2:
				return false;
			case 3:
				return Property.calculatedPropertiesToSave.contains(property);
			default:
				return property.isValue();
			}
		}
		return false;

	}

	/**
	 * Fields are read by name with defaults, so a missing id becomes -1 and a missing reference
	 * becomes null. The model is transient and stays null after reading.
	 */
	private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException {

		ObjectInputStream.GetField gf = ois.readFields();
		id = gf.get("id", -1);
		children = (Vector) gf.get("children", null);
		presentationId = (PresentationProperty) gf.get("presentationId", null);
		// Dummy, calculated and placeholder presentation ids are discarded rather than kept.
		if (presentationId != null && (presentationId.isDummy() || presentationId.getStatus() == Property.CALCULATED || "NoPresentation".equals(presentationId.checkValue()))) {
			presentationId.delete();
			presentationId = null;
		}
		index = (IntegerProperty) gf.get("index", null);
		if (index != null && index.isDummy()) {
			index = null;
		}
		extensionPropertySupport = (PropertySet) gf.get("extensionPropertySupport", null);
		if (children != null) {
			for (final Iterator<Entity> childIter = children.iterator(); childIter.hasNext();) {
				final Entity child = childIter.next();
				if (child.isDeleted()) {
					childIter.remove();
				}
			}
		}
	}

	void mapPresentationId() {
		// Registers only stored presentation ids with status CALCULATED or above that are not the
		// placeholder.
		if (presentationId != null && presentationId.isValue() && presentationId.getStatus() >= Property.CALCULATED && !"NoPresentation".equals(presentationId.checkValue()) && getExternalProgramInterface() != null) {
			getExternalProgramInterface().keyTable.put(presentationId.checkValue().toString(), this);
		}
	}

	/**
	 * The toString() method returs the unique identification information for this Entity.
	 * 
	 * @return the unique identification name of this object
	 */

	public String toString() {
		String className = getClass().getName();
		// When there is no dot, lastIndexOf gives -1 and the whole name is used. Example:
		// "a.b.Wall" with id 5 gives "Wall.5".
		int index = Math.max(0, className.lastIndexOf(".") + 1);
		return className.substring(index) + "." + id;
	}

	/**
	 * Compares this object with that object, performed only on id. For Entity objects it returns the difference between this id and the other Entity's id. For
	 * Integer objects it returns the difference between the Entity id and the integer value. For other instances it returns 1.
	 * 
	 * @param object
	 *            object to be compaired
	 * @return a negative integer, zero, or a positive integer as this object is less than, equal to, or greater than that object.
	 */

	public final int compareTo(Object object) {// this one can't be overridden
		if (object instanceof Entity) {
			return id - ((Entity) object).getId();
		} else if (object instanceof Integer) {
			// Comparing with an Integer lets id-sorted sets be searched by a plain id.
			return id - ((Integer) object).intValue();
		} else {
			return 1;
		}
	}

	@Override
	public IProperty getExtensionProperty(String name) {
		if (extensionPropertySupport == null) {
			return null;
		}
		return extensionPropertySupport.getProperty(name);
	}

	/**
	 * Gets the value of property with given extensionPropertyName: it instructs PropertySet to get the property with given extensionPropertyName, then gets the
	 * value of the proper parameter of that property.
	 *
	 * @param extensionPropertyName
	 * @param propertyName
	 * @return instance of Object
	 */
	public Object getPropertyValue(String extensionPropertyName, String propertyName) {
		return extensionPropertySupport == null ? null : extensionPropertySupport.getPropertyValue(extensionPropertyName, propertyName);
	}

	public void removeExtensionPropertiesWithSource(String source) {
		if (extensionPropertySupport != null) {
			extensionPropertySupport.removePropertiesWithSource(source);
		}
	}

	@Override
	public Iterator<Property<?>> getExtensionProperties() {
		if (extensionPropertySupport == null) {
			// Returns an empty iterator rather than null when no extension properties exist.
			final List<Property<?>> list = Collections.emptyList();
			return list.iterator();
		} else {
			return extensionPropertySupport.getProperties();
		}
	}

	/**
	 * Adds a new extension property with given name to this entity, creating the property set on first use.
	 */
	@Override
	public void addExtensionProperty(final String name, final IProperty extensionProperty) {
		if (extensionPropertySupport == null) {
			extensionPropertySupport = new PropertySet(this);
		}
		extensionPropertySupport.addProperty(name, (Property) extensionProperty);
	}

	public void removeExtensionProperty(String name) {
		if (extensionPropertySupport != null) {
			extensionPropertySupport.removeProperty(name);
		}
	}

	public void removeExtensionProperty(final Property<?> extensionProperty) {
		if (extensionPropertySupport != null) {
			extensionPropertySupport.removeProperty(extensionProperty);
		}
	}

	@Override
	public IModel getIModel() {
		return getModel();
	}

	public PresentationProperty getPresentationId() {
		if (presentationId == null) {
			// Created lazily with the placeholder value and the presentation calculator attached.
			presentationId = new PresentationProperty(this, "NoPresentation");
			presentationId.setCalculator(PRESENTATIONID_CALCULATOR);
		}
		return presentationId;
	}

	public IntegerProperty getIndex() {
		if (index == null) {
			// Created lazily with the shared index calculator attached.
			index = new IntegerProperty(this);
			index.setCalculator(INDEX_CALCULATOR);
		}
		return index;
	}

	/**
	 * @param newProperty
	 * @return whether this entity is interested in this type of property.
	 */
	public boolean isVisualizableProperty(Property newProperty) {
		return false;
	}

	public void visualizeProperties(Set<Property<?>> newProperties, String key) {}

}
