package com.renlerex.sae.redox;

import com.renlerex.sai.pmi.IValueCalculator;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Relation to other items. The related items are kept in an array that may
 * contain null slots and is sorted lazily.
 */
public class Relation extends Property{

    /**
     * Maximum relation size to be searched using simple scanning instead of binary search.
     */
	private static final int SIMPLE_SEARCH_LENGTH = 10;
    static final long serialVersionUID = 4984081931510314877L;

	/**
	 * Transient, so a deserialized relation starts unsorted and is sorted before its first binary
	 * search.
	 */
	private transient boolean sorted = false;
	/**
	 * Nulls last keeps empty slots at the end of a sorted array, which the insertion in add relies
	 * on.
	 */
	static class ItemComparator implements Comparator<Item> {

		/**
		 * Orders items by their natural order, nulls last.
		 */
		public int compare(Item o1, Item o2) {
            if (o1 == null) {
                if (o2 == null)
                    return 0;
                return 1;
            } else if (o2 == null)
                return -1;

			return o1.compareTo(o2);
		}
	}
	private static ItemComparator ITEM_COMPARATOR = new ItemComparator();

	public Relation(){
		super(null);
        value = null; // No values at first
		setStatus(SET);
	}

	/**
	 * This method is not supported for relations
	 * use setValue(Collection) and remove() to modify the relations
	 */
	@Override
	public void setValue(Object value, boolean userSetting){
		throw new UnsupportedOperationException("unsupported: setValue(Object value, boolean userSetting)");
	}

    void setBackwardDummy() {
        removeValue();
    }

    boolean isBackwardDummy() {
        return getStatus() == REMOVED;
    }
	
	<T extends Item> void getItems(Collection<T> result){
        getItems(ItemFilter.ACCEPT_ALL, result);
	}

	@SuppressWarnings("unchecked")
	<T extends Item> void getItems(ItemFilter filter, Collection<T> result) {
		// The relation is the lock, as in add, set and remove.
		synchronized (this) {
			T[] items = (T[]) (Item[]) getValue();
			if (items != null)
				for (T item : items) {
					if (item != null && (filter.accept(item)))
						result.add(item);
				}
		}
	}

	private void sortProperties() {
		if (!sorted && value != null) {
			Arrays.sort((Item[]) value, ITEM_COMPARATOR);
			sorted = true;
		}
	}

	Item getParentWithoutDependencies(){
		return super.getParent();
	}

	public Item getParent(){
		// getValue is called for its effect before the parent is returned.
		// getParentWithoutDependencies skips it.
		getValue();
		return super.getParent();
	}

	private final Item[] initItems(int size) {
        Item[] items = (Item[]) value;
        if (items == null) {
            items = new Item[size];
            value = items;
        }
        return items;
    }

    private static int simpleSearch(Item[] items, Item item) {
        for (int i=0; i<items.length; i++)
            if (items[i] == item)
                return i;

        return -1;
    }

    void setUnsorted() {
		sorted = false;
    }

    protected synchronized boolean add(Item item) {
        if (!item.isDeleted()) {

            Item[] items = initItems(3);

            int index;
            // Small unsorted arrays are scanned by identity. Larger or sorted ones are searched
            // with the comparator.
            if (items.length < SIMPLE_SEARCH_LENGTH && !sorted)
                index = simpleSearch(items, item);
            else {
                sortProperties();
                index = Arrays.binarySearch(items, item, ITEM_COMPARATOR);
            }

            if (index < 0) {

                int firstNull = -1;
                synchronized (items) {
                    for (int i=0; i<items.length; i++)
                        if (items[i] == null) {
                            firstNull = i;
                            break;
                        }
                }

                // In a sorted array nulls sort last, so a trailing null leaves room to shift
                // right.
                boolean nullAtTheEnd = items[items.length-1] == null;

                if ((firstNull == -1 || nullAtTheEnd) && sorted) {
                    // Sorted array: insert at the search position, growing the array if the last slot is taken

                    int newIndex = -index-1;

                    if (!nullAtTheEnd) {
                        // Grows by max(2, length/10). Length 10 becomes 12, length 50 becomes 55.
                        int extra = Math.max(2, items.length/10);
                        items = ensureSize(items.length + extra); //Add a few extra nuls to the end
                    }

                    // The slot dropped off the end is null, either the trailing null or one of the
                    // added slots.
                    System.arraycopy(items, newIndex, items, newIndex + 1, items.length - newIndex - 1);
                    items[newIndex] = item;
                } else {
                    // We can fill the first null location
                    if (firstNull != -1)
                        items[firstNull] = item;
                    else {
                        // No free slot: append after growing. The array is then unsorted.
                        int newIndex = items.length;
                        int extra = Math.max(2, items.length/10);
                        items = ensureSize(items.length + extra); //Add a few extra nuls to the end
                        items[newIndex] = item;
                    }
                    sorted = false;
                }
                propagateChange();
                return true;
            }
            return false;
        }
        System.err.println("Trying to relate a deleted item: " + item);
		return false;
	}

    /**
     * Returns array that is of at least given size (but might be bigger than requested)
     */
    private final Item[] ensureSize(int size) {
        Item[] items = initItems(size);
        if (items.length < size) {
			Item[] newItems = new Item[size];
			System.arraycopy(items, 0, newItems, 0, items.length);
			items = newItems;
            value = newItems;
        }
        return items;
    }


    /**
     * Set relation to hold new items.
     */
    protected synchronized void set(Collection<Item> collection) {
		Item[] items = initItems(3);

        boolean modified = false;
        synchronized(items) {
            if (!(collection instanceof SortedSet)) {
                // TreeSet orders by Item.compareTo, the same non-null order as ITEM_COMPARATOR,
                // and drops duplicates.
                collection = new TreeSet<Item>(collection);
            }
            sortProperties();

            // Make sure we have enough space in the array. Might contain more, but that's ok
            items = ensureSize(collection.size());

            int i = 0;
            // For all in collection: set item at end
            for (Item item : collection) {
                if (items[i] != item) {
                    items[i] = item;
                    modified = true;
                }
                i++;
            }

            // remove rest
            for ( ; i < items.length; i++)
                if (items[i] != null) {
                    items[i] = null;
                    modified = true;
                }

            // Always a SortedSet here, so the array is marked sorted.
            sorted = collection instanceof SortedSet;
            for (Item current : collection) {
                // Each item records this relation as a back-reference.
                current.addRelation(this);
            }
        }
        // Listeners are told only when a slot actually changed.
        if (modified) {
            propagateChange();
        }
    }
    
	protected synchronized void remove(Item item) {
		Item[] items = (Item[]) value;
        
        if (items == null)
            return;

        int index;
        if (items.length < SIMPLE_SEARCH_LENGTH)
            index = simpleSearch(items, item);
        else {
            sortProperties();
            index = Arrays.binarySearch(items, item, ITEM_COMPARATOR);
        }
        
		if (index >= 0) {
			// Shifting left keeps the order and stops at the first null.
			for (int i=index; i < items.length-1; i++) {
				Item next = items[i+1];
				items[i] = next;
				if (next == null)
					break;
			}
			items[items.length-1] = null;
			propagateChange();
		}
	}


    public String getDisplayName(){
		String name = getClass().toString();
		// "class com.renlerex.sae.redox.Refers" becomes "Refers".
		name = name.substring(name.lastIndexOf('.') + 1);
		return name;
    }

	@Override
	public String toString(){
		String name = getClass().toString();
		name = name.substring(name.lastIndexOf('.') + 1);
        // Uses getParentWithoutDependencies to avoid the getValue call in getParent.
        return (!isDeleted() ? getParentWithoutDependencies().toString() : "Deleted:" + name);
	}

	@Override
	protected Object calculateValue(IValueCalculator calculator) {
		return null;
	}

    public void delete(){
		// Each related item drops this relation before the relation itself is deleted.
		Item[] items = (Item[]) getValue();
        if (items != null) {
            for (Item related : items) {
                if (related != null) {
                    related.removeRelation(this);
                }
            }
        }
		super.delete();
	}

    private void readObject(java.io.ObjectInputStream stream) throws IOException, ClassNotFoundException {
        stream.defaultReadObject();
		// A stored set becomes an array. An empty set becomes null.
		if (value instanceof SortedSet) {
			@SuppressWarnings("unchecked")
			SortedSet<Item> set = (SortedSet<Item>) value;
			if (!set.isEmpty())
				value = set.toArray(new Item[set.size()]);
			else
				value = null;
		}
		if (value instanceof Item[]) {
			Item[] items = (Item[]) value;
			removeRedundant(items);
		}
    }

	/**
	* To avoid duplicates in the arrays, have the duplicate item replaced by null.
	* 
	* @param items assumed to be Item[] instance
	*/
	void removeRedundant(Item[] items) {
        // Only adjacent identical entries are cleared, so [a, a, b] becomes [a, null, b]. A null
        // in the middle breaks order, so the flag is reset.
        if (items.length > 1) {
			Item previousValue = items[0];
			for(int i=1; i<items.length; i++) {
				Item current = items[i];

                if (previousValue != null && current == previousValue) {
                    items[i] = null;
                    sorted = false;
                } else {
					previousValue = current;
                }
            }
		}
	}

	/**
	 * Copy the items, name and parent of the given relation into this relation.
	 */
	protected void set(Relation relation) {
		Collection<Item> result = new ArrayList<Item>();
		relation.getItems(result);

		// Goes through add, so deleted items and duplicates are skipped.
		for (Item item : result)
			add(item);

		setName(relation.getName());
		setParent(relation.getParent());
	}
    
    public boolean isEmpty() {
        Object value = getValue();
        // An array holding only null slots still counts as empty.
        if (value instanceof Object[] && ((Object[]) value).length > 0) {
            Object[] related = (Object[]) value; 
            for (int i=0; i < related.length; i++) {
                Object object = related[i];
                if (object != null) {
                    return false;
                }
            }
        }
        return true;
    }
}
