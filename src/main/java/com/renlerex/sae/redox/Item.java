package com.renlerex.sae.redox;

import com.renlerex.sae.database.HasDatabaseProperties;
import com.renlerex.sai.pmi.IObject;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

/**
 * This class contains basic functionality for realising relations between
 * items.   If an item is deleted, special emphasis is placed to delete
 * all relations related to this item.
 */
public abstract class Item  implements Serializable, Comparable, IObject
{

	/**
	 * The state name is appended to a relation name to form the name of the user-related or
	 * user-unrelated relation.
	 */
	protected enum RelatedState { UserRelated, UserUnrelated }

	static final long serialVersionUID = 6485213638644178662L;

	private static final List<Enum<?>> RELATION_TYPES_THAT_CAN_HAVE_ONLY_ONE_PARENT =
	    new ArrayList<>();

	/**
	 * Registers a relation type whose related items can have only one parent.
	 */
	public static void addSingleParentRelation(Enum<?> relationType)
	{
		// The list check keeps registrations unique. The list is a plain ArrayList, with no
		// locking.
		if (!RELATION_TYPES_THAT_CAN_HAVE_ONLY_ONE_PARENT.contains(relationType)) {
			RELATION_TYPES_THAT_CAN_HAVE_ONLY_ONE_PARENT.add(relationType);
		}
	}

	public static boolean isSingleParentRelation(Enum<?> relationType)
	{
		return RELATION_TYPES_THAT_CAN_HAVE_ONLY_ONE_PARENT.contains(relationType);
	}

	private Item parent = null;
	/**
	 * Vector used to mark component as deleted
	 */
	private static final Vector<Relation> DELETED = new Vector<>(0);

	/**
	 * Transient and rebuilt lazily by addRelation. Null means there are no relations, and
	 * removeRelation resets it to null when the last one goes.
	 */
	private transient Vector<Relation> relations = null;

	/**
	 * Removes the item and all related information
	 * This is supposed to be called when Item is not used anymore
	 */
	public void delete()
	{
		removeRelations();
		// The sentinel must be set only after removeRelations. DELETED is empty, so hasRelations
		// would report no relations and nothing would be cleaned.
		relations = DELETED;
		parent = null;

	}

	@Override
	public final boolean isDeleted()
	{
		return relations == DELETED;
	}

	/**
	 * Setup a parent for this item...
	 *
	 * @param parent
	 *            Parent of this Item
	 */
	public void setParent(Item parent)
	{
		this.parent = parent;
	}

	/**
	 * @return Parent of this item
	 */
	@SuppressWarnings("squid:S1452")
	public Item getParent()
	{
		return parent;
	}

	private synchronized void addBackwardRelation(Relation relation)
	{
		if ((relation != null) && addRelation(relation)) {
			// A newly added relation replaces any backward dummy of the same class. The dummy's
			// dependent properties move to the real relation, linked in both directions, before
			// the dummy is deleted.
			Relation dummy =
				getBackwardDummy(relation.getClass(), false);
			if (dummy != null) {
				Collection<Property<?>> to = dummy.getTo();
				if (to != null) {
					synchronized (to) {
						Iterator<Property<?>> iter = to.iterator();
						while (iter.hasNext()) {
							Property<?> prop = iter.next();
							relation.addTo(prop);
							prop.addFrom(relation);
						}
					}
				}
				dummy.delete();
				removeRelation(dummy);
			}
			// Every backward relation of this class, not only the new one, is told to propagate,
			// since the set of items relating to this one has changed.
			if (hasRelations()) {
				for (int i = 0; i < relations.size(); i++) {
					Relation rel = relations.get(i);
					if (rel.getClass() == relation.getClass() &&
						rel.getParentWithoutDependencies() != this) {
						rel.propagateChange();
					}
				}
			}
		}
	}

	/**
	 * Returns the backward dummy relation of the given class, or creates one
	 * if it is not found and creation is requested.
	 */
	private synchronized Relation getBackwardDummy(Class<? extends Relation> relationClass, boolean create)
	{
		if (hasRelations()) {
			for (int i = 0; i < relations.size(); i++) {
				Relation rel = relations.get(i);
				if (rel.isBackwardDummy() && relationClass.isInstance(rel)) {
					return rel;
				}
			}
		}
		if (create) {
			try {
				Relation rel = relationClass.newInstance();
				rel.setBackwardDummy();
				rel.setParent(this);
				addRelation(rel);
				return rel;
			} catch (IllegalAccessException ex) {
				ex.printStackTrace();
			} catch (InstantiationException ex) {
				ex.printStackTrace();
			}
		}
		return null;
	}

	private synchronized <T extends Item> void getBackwardRelated(
	    Class<? extends Relation> relationClass, Enum<?> relationName, RelatedState state,
	    boolean dependeciesAreTracked, Collection<T> entities)
	{
		if (isDeleted() || (relations == null && !dependeciesAreTracked)) {
			return;
		}
		try {
			// With no current property, nothing is created. With one, a dummy is created on a miss
			// so that later relating through addBackwardRelation can notify the dependents it
			// collected.
			boolean found =
				fillBackwardRelated(relationClass,
				    getConcatenatedName(relationName, state),
				    entities);
			if (!found && dependeciesAreTracked && (relationClass != null)) { // instantiate relation
				// having no parent in order to maintain dependencies
				getBackwardDummy(relationClass, true).getValue();
			}
			// backward = parent != this
			if ((relationName != null) && (state == null)) {
				fillBackwardRelated(
				    null,
				    getConcatenatedName(relationName, RelatedState.UserRelated),
				    entities);

				Collection<T> unrelated = new ArrayList<>();
				fillBackwardRelated(
				    null,
				    getConcatenatedName(relationName, RelatedState.UserUnrelated),
				    unrelated);
				entities.removeAll(unrelated);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private synchronized <T extends Item> boolean fillBackwardRelated(Class<? extends Relation> relationClass,
	    String relationName, Collection<T> entities)
	{
		boolean found = false;
		synchronized (this) {
			if (hasRelations()) {
				for (int i = 0; (relations != null) && (i < relations.size()); i++) {
					Relation current = relations.get(i);
					boolean namedRelation =
						(relationName != null) && (current instanceof HasDatabaseProperties) &&
							relationName.equals(((HasDatabaseProperties) current).getRelationName());
					// A relation is backward when another item owns it; the owner, not this item,
					// is what gets collected.
					if ((current.getParentWithoutDependencies() != this) &&
						(namedRelation ||
							(relationClass != null && relationClass.isAssignableFrom(current.getClass())))) {
						((Collection<Item>) entities).add(current.getParent());
						found = true;
					}
				}
			}
		}
		return found;
	}

	/**
	 * @param relationType Checked relation type
	 * @return true if this item has given type relation to any entity
	 */
	public boolean hasRelation(Class<? extends Relation> relationType)
	{
		if (!hasRelations()) {
			return false;
		}
		return findRelation(this, relationType, false) != null;
	}

	/**
	 * Finds relation with given relation type, if found
	 *
	 * @param relationType Searched relation type
	 * @param <T> Class of the wished relation
	 * @return Exisitng relation with relation type, otherwise new relation
	 */
	public <T extends Relation> T findRelation(Class<T> relationType)
	{
		return findRelation(this, relationType, true);
	}

	/**
	 * Searches trough the relations, returns relation of the given type or
	 * instantiates one if requested.
	 */
	private <T extends Relation> T findRelation(Item item, Class<T> relationType, boolean createRelation)
	{
		return findRelation(item, relationType, null, createRelation);
	}

	private synchronized <T extends Relation> T findRelation(Item item, Class<T> relationType, String relationName,
	    boolean createRelation)
	{
		T result = null;
		try {
			synchronized (this) {
				if (hasRelations()) {
					for (int i = 0; (relations != null) && (i < relations.size()); i++) { // relations may be updated in other threads
						Relation current = relations.get(i);
						final boolean namedRelation =
							(relationName != null) && (current instanceof HasDatabaseProperties) &&
								relationName.equals(((HasDatabaseProperties) current).getRelationName());
						// A forward match is owned by the given item, is not a dummy, and matches
						// either by relation name or by type.
						if (!current.isBackwardDummy() &&
							(current.getParentWithoutDependencies() == item) &&
							(namedRelation || (relationType != null && relationType.isInstance(current)))) {
							result = (T) current;
							break;
						}
					}
				}
				// A non-empty name creates a named HasDatabaseProperties; otherwise the type's
				// no-argument constructor is used. Exceptions are printed and the result reached
				// so far is returned.
				if (createRelation && (result == null)) {
					if (relationName != null && !relationName.isEmpty()) {
						result = (T) new HasDatabaseProperties(relationName);
					} else {
						result = relationType.newInstance();
					}
					result.setParent(this);
					addRelation(result);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public boolean isRelated(Class<? extends Relation> relationType, boolean forward, Item item)
	{

		SortedSet<? extends Item> children = getRelated(relationType, forward, item.getClass());
		return children.contains(item);
	}

	/**
	 * Returns all objects that are in the given relation (backward and
	 * forward) with this object.
	 */
	public <T extends Item> SortedSet<T> getRelated(Class<? extends Relation> relationClass)
	{
		return getRelated(relationClass, true);
	}

	private static final Class<? extends Relation>[] EMPTY_CLASS_ARRAY = new Class[0];

	public final synchronized Class<? extends Relation>[] getRelationClasses()
	{
		// Returns one shared empty array. Named relations are left out, and each class is listed
		// once.
		if (!hasRelations()) {
			return EMPTY_CLASS_ARRAY;
		}
		Vector<Class<? extends Relation>> result =
			new Vector<>(relations.size());
		for (int i = 0; i < relations.size(); i++) {
			Relation relation = relations.get(i);
			Class<? extends Relation> clazz =
				(Class<? extends Relation>) relation.getClass();
			if (!result.contains(clazz) &&
				!HasDatabaseProperties.class.equals(clazz)) {
				result.add(clazz);
			}
		}
		return result.toArray(new Class[result.size()]);
	}

	public String getRelationDisplayName(Class<? extends Relation> relationType)
	{
		// Creates an empty relation of this type on this item if none exists yet.
		Relation relation = findRelation(this, relationType, true);
		if (relation == null) {
			relation = findRelation(this, relationType, false);
		}
		if (relation != null) {
			return relation.getDisplayName();
		}
		return null;
	}

	/**
	 * Gets all objects that are in the given relation with this object.
	 * @param forward defines the direction of relation
	 */
	public <T extends Item> SortedSet<T> getRelated(Class<? extends Relation> relationType, boolean forward)
	{
		return this.getRelated(relationType, null, null, forward);
	}

	private final <T extends Item> SortedSet<T> getRelated(Class<? extends Relation> relationType,
	    Enum<?> relationName,
	    RelatedState state, final boolean forward)
	{
		SortedSet<T> entities = null;
		// if relationName == null, then it is a normal relation
		final boolean directedRelation = (relationName != null) ||
			DirectedRelation.class.isAssignableFrom(relationType);
		final boolean dependenciesAreTracked = Property.getCurrentProperty() != null;
		// Covers the forward relations and the undirected relations
		if (forward || !directedRelation) {
			Relation relation =
				findRelation(this, relationType,
					getConcatenatedName(relationName, state),
					dependenciesAreTracked);
			if (relation == null) {
				entities = new TreeSet<>();
			} else {
				entities = new TreeSet<>();
				relation.getItems(entities);
			}
			if ((relationName != null) && (state == null)) {
				addRemoveUserRelated(relationName, entities);
			}
		}
		// Covers the backward relations and the undirected relations
		if (!forward || !directedRelation) {
			if (null == entities) {
				entities = new TreeSet<>();
			}
			getBackwardRelated(relationType, relationName, state, dependenciesAreTracked, entities);
		}
		return entities;
	}

	private <T extends Item> void addRemoveUserRelated(Enum<?> relationName, Collection<T> entities)
	{
		// Look for relations to and from this
		Relation relatedRelation = findRelation(this, null, getConcatenatedName(relationName, RelatedState.UserRelated),
		    false);
		if (relatedRelation != null) {
			relatedRelation.getItems(entities);
		}
		Relation unrelatedRelation =
			findRelation(this, null, getConcatenatedName(relationName, RelatedState.UserUnrelated), false);
		if (unrelatedRelation != null) {
			// get items from unrelated set, and remove them from the entities list
			Collection<Item> unrelated = new TreeSet<>();
			unrelatedRelation.getItems(unrelated);
			entities.removeAll(unrelated);
		}
	}

	/**
	 * The state name is appended, so X with UserRelated gives "XUserRelated". A null state gives
	 * "X", and a null name gives null.
	 */
	private static String getConcatenatedName(Enum<?> relationName, RelatedState state)
	{
		return (relationName != null) ? (relationName.name() + ((state != null) ? state.name() : "")) : null;
	}

	public static final int ANY_DEPTH = Integer.MAX_VALUE;

	/**
	 * Gets all objects that are in the given relation with this object.
	 *
	 * @param relationType
	 *            Class for the searched relation.
	 * @param forward
	 *            True if checking forward relations.
	 * @param depth
	 *            {@link #ANY_DEPTH} for unlimited.
	 * @param entityClass
	 *            Class for filtering the given entity class.
	 * @return Entities that have the relation with this item
	 */
	public <T extends Item> SortedSet<T> getRelated(Class<? extends Relation> relationType, boolean forward, Class<T> entityClass, int depth)
	{
		TreeSet<T> result = new TreeSet<>();
		getRelated(relationType, forward, entityClass, depth, result);
		return result;
	}

	/**
	 * Implementation for {@link #getRelated(Class, boolean, Class, int)}.
	 *
	 * @param result Result is placed in this set.
	 */
	public <T extends Item> void getRelated(Class<? extends Relation> relationType, boolean forward, Class<T> entityClass,
	    int depth, Set<T> result)
	{
		getRelated(relationType, null, null, forward, depth, this, result);
		// The start item may be reached again through a cycle; it is removed so only other items
		// remain.
		result.remove(this);
		filter(result, entityClass);
	}

	private static <T extends Item> void getRelated(Class<? extends Relation> relationType, Enum<?> relationName,
	    RelatedState state, final boolean forward,
	    int depth, Item item, Set<T> pathNodes)
	{
		// Each level lowers depth by one, so ANY_DEPTH is effectively unbounded.
		if (depth == 0) {
			return;
		}
		Collection<T> children = null;
		if (forward) {
			Relation relation =
				item.findRelation(item, relationType, getConcatenatedName(relationName, state),
				    false);
			// Take previous collection if leaf was reached
			children =
				(depth == 1) && pathNodes.isEmpty() ? pathNodes : new ArrayList<>();
			if (relation != null) {
				relation.getItems(children);
			}
			// look if user related items are present
			if ((relationName != null) && (state == null)) {
				item.addRemoveUserRelated(relationName, children);
			}
		} else {
			children =
				(depth == 1) && pathNodes.isEmpty() ? pathNodes : new ArrayList<>();
			item.getBackwardRelated(relationType, relationName, state, Property.getCurrentProperty() != null, children);
		}

		if (pathNodes == children) {
			pathNodes.remove(item); // a hack to prevent infinite loop from this, drawback is that finally this item is temporarily removed from pathNodes
		} else if (children != null) {
			for (T ob : children) {
				// pathNodes doubles as the visited set, so a cycle is followed only once.
				if (ob != item && pathNodes.add(ob)) {
					getRelated(relationType, relationName, state, forward, depth - 1, ob, pathNodes);
				}
			}
		}
	}

	/**
	 * Gets all objects that are in the given relation and of the given class
	 * with this object.
	 */
	public <T extends Item> SortedSet<T> getRelated(Class<? extends Relation> relationType, Class<T> entityClass)
	{
		return getRelated(relationType, true, entityClass);
	}

	private <T extends Item> void filter(Collection<? extends Item> entities, Class<T> entityClass)
	{
		// entityClass must not be null. Exceptions are printed, and the set may be left partly
		// filtered.
		try {
			synchronized (entities) {
				Iterator<? extends Item> i = entities.iterator();
				while (i.hasNext()) {
					if (!(entityClass.isInstance(i.next()))) {
						i.remove();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The same as {@link #getRelated(Class, boolean)}, but filters result to
	 * be of given class.
	 * @param forward defines the direction of relation.
	 * @param entityClass defines the class of the result entities.
	 */
	public <T extends Item> SortedSet<T> getRelated(Class<? extends Relation> relationType, boolean forward, Class<T> entityClass)
	{
		SortedSet<T> result = getRelated(relationType, forward);
		filter(result, entityClass);
		return result;
	}

	/**
	 * Changes relations to the set given in parameters
	 */
	public void setRelated(Class<? extends Relation> relationType, Collection<Item> related)
	{
		Property<?> property = Property.getCurrentProperty();
		// The current property is cleared during the change, so the relation update is not
		// recorded as one of its dependencies.
		Property.setCurrentProperty(null);
		if (property != null) {
			property.setMaintained(true);
		}
		Relation relation = findRelation(relationType);
		relation.set(related);
		Property.setCurrentProperty(property);
	}

	/**
	 * Adds a related item to relations of the given relation type.
	 * @param name the name of the relation to refer to it when we want to
	 * relate something to it or see the way to it.
	 */
	public Relation relate(Class<? extends Relation> relationType, Item item, String name)
	{
		Relation relation = relate(relationType, item);
		if (relation != null && name != null) {
			relation.setName(name);
		}
		return relation;
	}

	/**
	 * Relates the given item to the relation defined by the given type.
	 *
	 * @param relationType
	 * 		Defines the type of the relation.
	 * @param related
	 * 		Item to be related.
	 */
	public void relate(Enum<?> relationType, Item related)
	{
		relate(null, relationType.name(), related);
	}

	/**
	 * Removes item from the relation defined by given type.
	 */
	public Relation unrelate(Enum<?> relationType, Item item)
	{
		return unrelate(null, relationType.name(), item, true);
	}

	/**
	 * Removes item from the relation defined by given type in the given
	 * direction.
	 */
	public Relation unRelate(Enum<?> relationType, Item item, boolean forward)
	{
		return unrelate(null, relationType.name(), item, forward);
	}

	/**
	 * User has related item to this.
	 */
	public void userRelate(Enum<?> relationType, Item related)
	{
		// special handling to restrict one-to-many relations
		if (isSingleParentRelation(relationType)) {
			// For single-parent types, the item is first user-unrelated from every other parent.
			SortedSet<Item> parents = related.getRelated(relationType, false);
			for (Item parent : parents) {
				if (parent != this) {
					parent.userUnrelate(relationType, related);
				}
			}
		}
		// delete from user unrelated
		unrelate(null, getConcatenatedName(relationType, RelatedState.UserUnrelated), related, true);
		if (!getRelated(relationType).contains(related)) {
			relate(null, getConcatenatedName(relationType, RelatedState.UserRelated), related);
		}
	}

	/**
	 * Gets the relations added by {@link #userRelate(Enum, Item)}
	 *
	 * @param relationType
	 * @return Set of entities related by this relation type
	 */
	public SortedSet<Item> getUserRelated(Enum<?> relationType)
	{
		return getRelated(null, relationType, RelatedState.UserRelated, true);
	}

	public SortedSet<Item> getUserRelated(Enum<?> relationType, boolean forward)
	{
		return getRelated(null, relationType, RelatedState.UserRelated, forward);
	}

	public <T extends Item> SortedSet<T> getUserRelated(Enum<?> relationType, boolean forward, Class<T> entityClass)
	{
		return getRelated(relationType, forward, RelatedState.UserRelated, entityClass);
	}

	private <T extends Item> SortedSet<T> getRelated(Enum<?> relationType, boolean forward, RelatedState relatedState,
	    Class<T> entityClass)
	{
		SortedSet<T> result = getRelated(null, relationType, relatedState, forward);
		filter(result, entityClass);
		return result;
	}

	/**
	 * Gets the relations added by {@link #userRelate(Enum, Item)}
	 * @param result Result is placed in this set.
	 */
	public <T extends Item> void getUserRelated(Enum<?> relationType, boolean forward, Class<T> entityClass, int depth,
	    Set<T> result)
	{
		getRelated(null, relationType, RelatedState.UserRelated, forward, depth, this, result);
		filter(result, entityClass);
	}

	/**
	 * Removes the item from user related relations
	 * and adds it to user unrelated
	 */
	public void userUnrelate(Enum<?> relationType, Item related)
	{
		// If the item is still related through the base relation after this, it is masked by a
		// user-unrelated entry.
		unrelate(null, getConcatenatedName(relationType, RelatedState.UserRelated), related, true);
		if (getRelated(relationType).contains(related)) {
			relate(null, getConcatenatedName(relationType, RelatedState.UserUnrelated), related);
		}
	}

	/**
	 * Gets the set of relations removed by {@link #userUnrelate(Enum, Item)}
	 * @param relationType
	 * @return The unrelated items set
	 */
	public SortedSet<Item> getUserUnrelated(Enum<?> relationType)
	{
		return getRelated(null, relationType, RelatedState.UserUnrelated, true);
	}

	public SortedSet<Item> getUserUnrelated(Enum<?> relationType, boolean forward)
	{
		return getRelated(null, relationType, RelatedState.UserUnrelated, forward);
	}

	public <T extends Item> SortedSet<T> getUserUnrelated(Enum<?> relationType, boolean forward, Class<T> entityClass)
	{
		return getRelated(relationType, forward, RelatedState.UserUnrelated, entityClass);
	}

	/**
	 * Gets all objects that are in the given relation ships specified by
	 * the given string
	 *
	 * @return Set of entities related by this relation type
	 */
	public SortedSet<Item> getRelated(Enum<?> relationType)
	{
		return getRelated(null, relationType, null, true);
	}

	public SortedSet<Item> getRelated(Enum<?> relationType, boolean forward)
	{
		return getRelated(null, relationType, null, forward);
	}

	public <T extends Item> SortedSet<T> getRelated(Enum<?> relationType, boolean forward, Class<T> entityClass)
	{
		return this.getRelated(relationType, forward, null, entityClass);
	}

	/**
	 * Implementation for {@link #getRelated(Enum)}.
	 *
	 * @param result Result is placed in this set.
	 */
	public <T extends Item> void getRelated(Enum<?> relationType, boolean forward, Class<T> entityClass, int depth,
	    Set<T> result)
	{
		getRelated(null, relationType, null, forward, depth, this, result);
		filter(result, entityClass);
	}

	Relation findRelation(Enum<?> related)
	{
		return findRelation(this, null, related.name(), false);
	}

	/**
	 * @return Relations having custom names, the names are returned without
	 * user related and unrelated prefix.
	 */
	public synchronized String[] getUserRelations()
	{
		if (!hasRelations()) {
			return new String[0];
		}
		ArrayList<String> result = new ArrayList<>();
		for (int i = 0; i < relations.size(); i++) {
			Relation relation = relations.get(i);
			if (relation instanceof HasDatabaseProperties) {
				String name = relation.getName();
				// The state names were appended by getConcatenatedName. X, XUserRelated and
				// XUserUnrelated all reduce to X.
				name = name.replaceFirst(RelatedState.UserRelated.name(), ""); // remove the prefix
				name = name.replaceFirst(RelatedState.UserUnrelated.name(), "");
				if (!result.contains(name)) {
					result.add(name);
				}
			}
		}
		return result.toArray(new String[result.size()]);
	}

	public Relation relate(Class<? extends Relation> relationType, Item item)
	{
		return relate(relationType, null, item);
	}

	private Relation relate(Class<? extends Relation> relationType, String relationName, Item item)
	{
		// do not maintain the parent property value of the currently
		// set another property value.
		Property<?> property = Property.getCurrentProperty();
		Property.setCurrentProperty(null);
		if (property != null) {
			property.setMaintained(true);
		}
		try {
			Relation relation = findRelation(this, relationType, relationName, true);
			relation.add(item);
			// The target registers the relation too, which merges any backward dummy it holds.
			item.addBackwardRelation(relation);
			Property.setCurrentProperty(property);
			return relation;
		} catch (Exception e) {
			e.printStackTrace();
			Property.setCurrentProperty(property);
			return null;
		}
	}

	public Relation relate(Class<? extends Relation> relationType, Item item, boolean forward)
	{
		if (forward) {
			return relate(relationType, item);
		} else {
			return item.relate(relationType, this);
		}
	}

	/**
	 * Removes the given item from the relation defined by the given Class.
	 *
	 * @param relationType
	 * 		Defines the type of the relation.
	 * @param item
	 * 		Item that is unrelated.
	 * @return Relation if this item has had a relation of relationType which
	 * contained given item, otherwise null.
	 */
	public Relation unrelate(Class<? extends Relation> relationType, Item item)
	{
		return unrelate(relationType, item, true);
	}

	/**
	 * Removes the given item from the relation defined by the given Class.
	 *
	 * @param relationType
	 * 		Defines the type of the relation.
	 * @param item
	 * 		Item that is unrelated.
	 * @return Relation if this item has had a relation of relationType which
	 * contained given item, otherwise null.
	 */
	public Relation unrelate(Class<? extends Relation> relationType, Item item, boolean forward)
	{
		return unrelate(relationType, null, item, forward);
	}

	private final Relation unrelate(Class<? extends Relation> relationType, String relationName, Item item,
	    boolean forward)
	{
		if (forward) {
			Relation relation = findRelation(this, relationType, relationName, false);
			if (relation != null) {
				// The relation is returned even if the item was not in it. A backward unrelate
				// asks the item to unrelate this item forward.
				relation.remove(item);
				if (item != this) {
					// Unless the item is this one, it drops its reference to the relation.
					item.removeRelation(relation);
				}
				return relation;
			}
			return null;
		} else if (item != null) {
			return item.unrelate(relationType, relationName, this, true);
		} else {
			return null;
		}

	}

	/**
	 * Removes the items in the given array from the relation defined by the
	 * given Class.
	 *
	 * @param relationType
	 * 		Defines the type of the relation.
	 * @param items
	 * 		Items that are unrelated.
	 * @return Last removed relation, or null if none was removed.
	 */
	public Relation unrelate(Class<? extends Relation> relationType, Item[] items)
	{
		return unrelate(relationType, items, true);
	}

	/**
	 * Removes the items in the given array from the relation defined by the
	 * given Class.
	 *
	 * @param relationType
	 * 		Defines the type of the relation.
	 * @param items
	 * 		Items that are unrelated.
	 * @param forward
	 * @return Last removed relation, or null if none was removed.
	 */
	public Relation unrelate(Class<? extends Relation> relationType, Item[] items, boolean forward)
	{
		// Each item is handled separately. The return value is only the relation from the last
		// item.
		Relation relation = null;
		if (forward) {
			for (int i = 0; i < items.length; i++) {
				relation = unrelate(relationType, items[i]);
			}
			return relation;
		}
		for (int i = 0; i < items.length; i++) {
			relation = items[i].unrelate(relationType, this);
		}
		return relation;
	}

	/**
	 * Removes the items in the given collection from the relation defined by
	 * the given Class.
	 *
	 * @param relationType
	 * 		Defines the type of the relation.
	 * @return Last removed relation, or null if none was removed.
	 */
	public Relation unrelate(Class<? extends Relation> relationType, Collection<? extends Item> collection)
	{
		return unrelate(relationType, collection, true);
	}

	/**
	 * Removes the items in the given collection from the relation defined by
	 * the given Class.
	 * @param collection Items that are unrelated.
	 * @param forward
	 * @return Last removed relation, or null if none was removed.
	 */
	public Relation unrelate(Class<? extends Relation> relationType, Collection<? extends Item> collection,
	    boolean forward)
	{
		Item[] items = collection.toArray(new Item[collection.size()]);
		return unrelate(relationType, items, forward);
	}

	/**
	 * Removes all connections to items in relationType of type
	 * relationType in this object
	 *
	 * @param relationType Checked relation type
	 */
	public void unrelateAll(Class<? extends Relation> relationType)
	{
		Relation relation = findRelation(this, relationType, false);
		// Does nothing when this item owns no relation of the type, or the relation is empty.
		if ((relation != null) && !relation.isEmpty()) {
			SortedSet<Item> related = getRelated(relationType);
			unrelate(relationType, related);
		}
	}

	/**
	 * Removes all relations from this item
	 */
	synchronized void removeRelations()
	{
		if (hasRelations()) {
			@SuppressWarnings("squid:S3010")
			Relation[] relations = this.relations.toArray(new Relation[this.relations.size()]);
			for (int i = 0; i < relations.length; i++) {
				Item relatingItem = relations[i].getParentWithoutDependencies();
				// Relations owned by another item are asked to drop this item; named relations are
				// matched by name.
				if (relatingItem == this) { // don't delete from other directions, delete whole relation
					if (!relations[i].isDeleted()) {
						relations[i].delete();
					}
				} else if (relatingItem != null) {
					if (relations[i] instanceof HasDatabaseProperties) {
						String name = relations[i].getName();
						relatingItem.unrelate(null, name, this, true);
					} else {
						relatingItem.unrelate(relations[i].getClass(), this);
					}
				}
			}
		}
		// A deleted item keeps the DELETED sentinel instead of null.
		if (!isDeleted()) { // remove relations when all relations have been cleaned
			this.relations = null;
		}
	}

	protected abstract void addRelationsToModel();

	protected synchronized void addRelationsTo(Collection<Relation> result)
	{
		if (hasRelations()) {
			for (int i = 0; i < relations.size(); i++) {
				Relation relation = relations.get(i);
				Item parent = relation.getParentWithoutDependencies();
				if (parent == this && !parent.isDeleted()) {
					if (relation.isBackwardDummy()) {
						// Only relations owned by a live item are collected. Backward dummies are
						// collected only when they are listed for saving and have dependents.
						if (Property.calculatedPropertiesToSave.contains(relation) && relation.hasTo()) {
							result.add(relation);
						}
					} else {
						result.add(relation);
					}
				}
			}
		}
	}

	/**
	 * Adds relation to this Item object.
	 *
	 * @param relation
	 * 		Relation to be added.
	 * @return True if relation was added.
	 */
	synchronized boolean addRelation(Relation relation)
	{
		boolean added = false;
		if ((relation != null) && !isDeleted()) {
			if (relations == null) {
				// Duplicates are not added, and a deleted item accepts nothing.
				relations = new Vector<>(3, 1);
				relations.add(relation);
				added = true;
			} else if (!relations.contains(relation)) {
				relations.add(relation);
				added = true;
			}
		}
		return added;
	}

	/**
	 * Removes relation from item object.
	 *
	 * @param relation
	 * 		Relation to be removed.
	 */
	synchronized void removeRelation(Relation relation)
	{
		// handle case when this item is deleted by another thread
		// in this case the relations set is already null
		if ((relation != null) && !isDeleted() && (relations != null)) {
			relations.remove(relation);
			if (relations.isEmpty()) {
				relations = null;
			}
		}
	}

	/**
	 * @return True if item has relations.
	 */
	final boolean hasRelations()
	{
		return (relations != null) && !relations.isEmpty();
	}

	/**
	 * @param result This param is filled with the relations of this item.
	 */
	synchronized void getRelations(Collection<Relation> result)
	{
		if (hasRelations()) {
			result.addAll(relations);
		}
	}

	/**
	 * @return Sorted hyperlinks of this component.
	 */
	public Hyperlink[] getSortedHyperlinks()
	{
		Set<Hyperlink> hyperlinks = getHyperlinks();
		return Hyperlink.getSortedHyperlinks(hyperlinks);
	}

	public Set<Hyperlink> getHyperlinks()
	{
		// The hyperlinks are the items whose HyperlinksTo relation contains this item.
		return getRelated(HyperlinksTo.class, false, Hyperlink.class);
	}

	private void writeObject(ObjectOutputStream oos)
	    throws IOException
	{
		// A deleted parent is cleared so it is not serialized.
		if (parent != null && parent.isDeleted()) {
			System.err.println("Parent of " + this + " is deleted :" + parent + " Clearing the parent ");
			parent = null;
		}
		if (isDeleted()) {
			System.err.println("Trying to serialize a deleted component: " + this);
		}
		oos.defaultWriteObject();
		// The relations are transient, so they are handed to the model after the fields are
		// written. On reading, only the parent is restored.
		addRelationsToModel();
	}

	private void readObject(ObjectInputStream ois)
	    throws ClassNotFoundException, IOException
	{
		ObjectInputStream.GetField gf = ois.readFields();
		parent = (Item) gf.get("parent", null);
	}

	/**
	 * @return Id or index for comparing item for sorting its lists.
	 */
	private static final int getComparingId(Object object)
	{
		// The key sorts each property directly after its entity. For example, entity id 7 gives
		// 700 and its third item gives 703. Keys stay distinct only while an entity has at most 99
		// items. Other objects get 0.
		if (object instanceof Entity) {
			return ((Entity) object).getId() * 100;
		} else if (object instanceof Property) {
			Entity parent = (Entity) ((Property<?>) object).getParent();
			Item[] items = parent.getItems();
			// If the property is not found among its parent's items, it gets index 1.
			int itemIndex = 1;
			for (int i = 0; i < items.length; i++) {
				if (items[i] == object) {
					itemIndex = i + 1;
				}
			}
			return parent.getId() * 100 + itemIndex;
		}
		return 0;
	}

	@Override
	public int compareTo(Object object)
	{
		// Sorting is by the key from getComparingId, so two items with the same key compare as
		// equal, and the TreeSets built by getRelated keep only one of them.
		return getComparingId(this) - getComparingId(object);
	}

	/**
	 * Returns the name to be displayed from this object. By default it returns
	 * toString().
	 *
	 * @return name to be displayed from this object.
	 */
	@Override
	public String getDisplayName()
	{
		return toString();
	}

	/**
	 * Comparator sorting the items primarily by their display names.
	 */
	public static final DisplayNameComparator DISPLAY_NAME_COMPARATOR = DisplayNameComparator.INSTANCE;
}
