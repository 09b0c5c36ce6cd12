package com.renlerex.sae.ui;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.ItemFilter;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SBuildingStorey;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sai.pmi.IObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.NoSuchElementException;

import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.treetable.DefaultMutableTreeTableNode;
import org.jdesktop.swingx.treetable.MutableTreeTableNode;
import org.jdesktop.swingx.treetable.TreeTableNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tree node (from JXTreeTable library) whose user object is
 * an IObject.
 */
public abstract class IObjectTreeTableNode extends DefaultMutableTreeTableNode {

	private static final Logger LOG = LoggerFactory.getLogger(IObjectTreeTableNode.class);

	/**
	 * An enumeration that is always empty. This is used when an enumeration
	 * of a leaf node's children is requested.
	 */
	public static final Enumeration<TreeNode> EMPTY_ENUMERATION = new Enumeration<TreeNode>() {
		public boolean hasMoreElements() {
			return false;
		}
		public TreeNode nextElement() {
			throw new NoSuchElementException("No more elements");
	    }
    };

	/**
	 * An enumeration that traverses the whole tree in post-order.
	 */
	final class PostorderEnumeration implements Enumeration<TreeNode> {
		/**
		 * Set to null once this node itself has been returned, which is what ends the enumeration.
		 */
		protected TreeNode root;
		protected Enumeration<? extends TreeNode> children;
		protected Enumeration<TreeNode> subtree;

		public PostorderEnumeration(TreeNode rootNode) {
			super();
			root = rootNode;
			children = root.children();
			subtree = EMPTY_ENUMERATION;
		}

		public boolean hasMoreElements() {
			return root != null;
		}

		/**
		 * Each child's whole subtree comes before the node itself. For root R with children A
		 * (holding A1) and B, the order is A1, A, B, R.
		 */
		public TreeNode nextElement() {
			TreeNode retval;

			if (subtree.hasMoreElements()) {
				retval = subtree.nextElement();
			} else if (children.hasMoreElements()) {
				// Starts a nested enumeration for the next child. Its first element is that
				// child's first leaf in post-order.
				subtree = new PostorderEnumeration(children.nextElement());
				retval = subtree.nextElement();
			} else {
				retval = root;
				root = null;
			}

			return retval;
		}
	}

	/**
	 * A default filter that accepts everything.
	 * 
	 */
	public static final ItemFilter<Object> ACCEPT_ALL_FILTER = new ItemFilter() {

		public boolean accept(Object item) {
			return true;
		}
	};
	
	/**
	 * Null means no filtering. It is kept so that a later lazy getChildCount() builds the children
	 * with the same filter.
	 */
	protected ItemFilter filter = null;
	protected Comparator comparator = null;
	
	/**
	 * Stays false until getChildCount() has built the child nodes. applyFilter only compares node
	 * lists after that.
	 */
	private boolean initialized = false;
	
	public IObjectTreeTableNode(Object item) {
		super(item);
	}
	
	/** 
	 * Applies the given filter to this node and, recursively, to its already
	 * created child nodes. Child nodes whose objects are no longer accepted are
	 * removed and nodes for newly accepted objects are inserted.
	 * <p>
	 * In practice, consider calling this method when a node is expanded. This allows
	 * minimizing the re-rendering of large tree branches.
	 * 
	 * @param filter filter to apply, or null for no filtering
	 * @param model tree table model to notify, or null if no events are fired
	 */
	public void applyFilter(ItemFilter filter, IObjectTreeTableModel model) {
		// Stored first so that a node not built yet still picks up the new filter when it is built
		// lazily.
		this.filter = filter;
		// A non-zero count allows a single childrenAdded event instead of a structure change.
		int oldChidCount = (this.children != null ? this.children.size() : 0);
		Collection newChildren = getChildren(filter);
			
		// With a model and nothing accepted, all children are dropped, even if the node was never
		// built. Without a model, an empty result falls through to the comparison below.
		if (model!=null && newChildren.size()==0) {
			
			removeAllChildNodes(model);
			
		} else if (initialized) {
			boolean structureChanged = false;
			ArrayList removedNodes = new ArrayList();

			// Sort the objects as in #getChildCount()
			Object[] sortedChildren = sortChildren(newChildren);

			// Remove child nodes that were not found in the new children.
			MutableTreeTableNode previousNode;
			Object object;

			// Nodes are collected first and removed afterwards, so the indices walked here stay
			// valid. Without a model they are removed without firing events.
			for (int i = 0; i < children.size(); i++ ) {
				previousNode = (MutableTreeTableNode)getChildAt(i);
				object = ((DefaultMutableTreeTableNode)previousNode).getUserObject();
				if (!newChildren.contains(object)) {
					removedNodes.add(previousNode);
				}
			}
			if (model != null) {
				if (removedNodes.size() > 0) {
					structureChanged |= removeChildNodes(model, removedNodes);
				}
			} else {
				children.removeAll(removedNodes);
			}
			
			
			// Add child nodes based on the new children. Note, new nodes in the middle of old ones would
			// require a full reset
			boolean nodeOrderChanged = false; 
			ArrayList addedIndices = new ArrayList();
			
			boolean existing = false;
			// Compares each sorted object with the node currently at the same position. A match
			// keeps the node and refilters it. Anything else inserts a new node at i.
			for (int i = 0; i < sortedChildren.length; i++) {
				previousNode = (children.size()>i ? (MutableTreeTableNode)getChildAt(i) : null);
				object = ((DefaultMutableTreeTableNode)previousNode != null ? ((DefaultMutableTreeTableNode)previousNode).getUserObject() : null);
				
				existing = (object != null && object.equals(sortedChildren[i]));
				if (existing) {
					if (previousNode instanceof IObjectTreeTableNode)
						((IObjectTreeTableNode)previousNode).applyFilter(filter, model);
				} else {
					// The node at i is still wanted, so it was only pushed aside. For old [B] and
					// new [A, B], inserting A before B counts as an order change, and a structure
					// change is fired instead of childrenAdded.
					nodeOrderChanged = nodeOrderChanged || (object!=null && newChildren.contains(object));
					MutableTreeTableNode newNode = create(sortedChildren[i]);
					if (newNode instanceof IObjectTreeTableNode)
						((IObjectTreeTableNode)newNode).filter = filter;
					
					insert(newNode, i);
					addedIndices.add(new Integer(i));
				}
			}
			
			// Remove remaining nodes from the end of the old list
			if (model != null && children.size() > sortedChildren.length) {
				for (int i = children.size()-1; i >= sortedChildren.length; i--) {
					children.remove(i);
					nodeOrderChanged = true;
				}
			}
			
			if (model != null && addedIndices.size()>0) {
				int[] indices = new int[addedIndices.size()];
				Object[] childArray = new Object[addedIndices.size()];
				int index = 0;
				Integer integer;
				
				for (Iterator iter = addedIndices.iterator(); iter.hasNext(); index++) {
					integer = (Integer)iter.next();
					indices[index] = integer.intValue();
					childArray[index] = getChildAt(integer.intValue());
				}
				// One childrenAdded event is enough only when the existing order is unchanged and
				// the node had children before. Otherwise listeners get a full structure change.
				if (!nodeOrderChanged && oldChidCount != 0) {
					TreePath path = new TreePath(model.getPathToRoot(this));
					model.getModelSupport().fireChildrenAdded(path, indices, childArray);
				} else {
					structureChanged = true;
				}
			}
			
			// A single structure-changed event covers all removals, moves and additions above.
			if (model != null && structureChanged) {
				TreePath path = new TreePath(model.getPathToRoot(this));
				model.getModelSupport().fireTreeStructureChanged(path);
			}
		}
	}

	/**
	 * Removes the given child nodes. After removal, fires a treeNodesRemoved
	 * event. If all nodes are removed at once, removeAllChildNodes is used
	 * instead, which also fires a treeStructureChanged event.
	 * 
	 * @param model tree table model
	 * @param toBeRemoved collection of child nodes
	 * @return true if no child nodes remain
	 */
	public boolean removeChildNodes(IObjectTreeTableModel model, Collection toBeRemoved) {
		boolean structureChanged = false;
		int nChildren = toBeRemoved.size();
		if (nChildren > 0) {
			// Removing every child goes through removeAllChildNodes, which also fires a structure
			// change.
			if (nChildren == getChildCount()) {
				structureChanged = removeAllChildNodes(model);
			} else {
				int[] indexArray = new int[nChildren];
				Object[] childArray = new Object[nChildren];
				if (getChildCount() > nChildren) {
					int index = 0;

					Iterator iter = toBeRemoved.iterator();
					while (iter.hasNext()) {
						IObjectTreeTableNode child = (IObjectTreeTableNode)iter.next();
						// The nodes must be direct children. Their positions are read before
						// anything is removed.
						indexArray[index++] = getIndex(child);
					}
					// Removal runs from the highest index down so lower indices stay valid. For
					// example, from five nodes, index 3 is taken before index 1. childArray stays
					// aligned with the ascending indexArray that the event reports.
					Arrays.sort(indexArray);
					
					// Collect the children to be removed, starting from the end
					for (int i = indexArray.length - 1; i >= 0; i--) {
						index = indexArray[i];
						childArray[i] = getChildAt(index);
						children.remove(index);
					}
				}
				
				// Inform all listeners about the removal of child nodes.
				TreePath path = new TreePath(model.getPathToRoot(this));
				model.getModelSupport().fireChildrenRemoved(path, indexArray, childArray);
				structureChanged = (getChildCount() == 0);
			}
		}
		return structureChanged;
	}

	/**
	 * Fires a removal event listing every old index, then a structure change. Returns false and
	 * fires nothing when there were no children.
	 */
	public boolean removeAllChildNodes(IObjectTreeTableModel model) {
		
		boolean structureChanged = false;
		int nChildren = getChildCount();
		
		if (nChildren > 0) {
			// The nodes are captured before clearing so that the event can list them.
			int[] indexArray = new int[nChildren];
			Object[] childArray = new Object[nChildren];
			
			for (int i = 0; i < nChildren; i++) {
				indexArray[i] = i;
				childArray[i] = getChildAt(i);
			}
			children.clear();
			
			TreePath path = new TreePath(model.getPathToRoot(this));
			model.getModelSupport().fireChildrenRemoved(path, indexArray, childArray);
			model.getModelSupport().fireTreeStructureChanged(path);
			
			structureChanged = true;
		}
		return structureChanged;
	}

	
	
	protected boolean isInitialized() {
		return initialized;
	}
	
	/**
	 * Called for each accepted, sorted child object to make its node.
	 */
	protected abstract IObjectTreeTableNode create(Object item);
	
	/**
	 * Filters the result of getChildren() in place. When a filter is set, that collection must be
	 * modifiable and its iterator must support remove.
	 */
	protected Collection getChildren(ItemFilter filter) {
		Collection unfiltered = getChildren();
		
		// Remove the objects from to-be-added set if filter is enabled and an object 
		// is not accepted.
		if (filter!=null) {
			Iterator iter = unfiltered.iterator();
			Object child;
			
			while (iter.hasNext()) {
				child = iter.next();
				if (!filter.accept(child))
					iter.remove();
			}
		}
		return unfiltered;
	}

	/**
	 * Derived classes to define the children list.
	 * 
	 * @return collection of entities
	 */
	protected abstract Collection getChildren();

	/**
	 * Returns the number of child nodes. After a successful call, the nodes list
	 * is up-to-date and can be obtained e.g. using {@link #children()}.
	 * 
	 * @return number of children nodes, or 0 if this is a leaf node.
	 */
	synchronized public int getChildCount() {
	
		// Builds the child nodes on the first call. Each child is refiltered with a null model, so
		// no events fire while the tree is being built. If anything throws, initialized stays
		// false, the error is logged, and the next call retries.
		if (!initialized) {
			try {
				
				Object[] childArray = sortChildren(getChildren(filter));
				
				IObjectTreeTableNode child;
				// Delete old nodes
				children.clear();
				
				for (int i = 0; i < childArray.length; i++) {
					child = create(childArray[i]);
					children.add(child);
					// Nodes are added to the list directly rather than through insert, so the
					// parent link is set here.
					child.parent = this;
					
					// Recursively call for all children
					child.applyFilter(filter, null);
				}
	
				initialized = true;
			} catch (Exception e){
				LOG.error("error in getting child count", e);
			}
		
		}
		return super.getChildCount();
	}
	
	/**
	 * Returns an enumeration of this node's children. If the tree node is not
	 * initialized, the children are initialized before they are returned.
	 * 
	 * @see #getChildren()
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Enumeration<? extends MutableTreeTableNode> children() {
		// Forces the lazy build so the enumeration includes the children.
		getChildCount();
		return super.children();
	}

	/**
	 * If the comparator breaks its contract, the problem is logged and the array is returned with
	 * no guaranteed order.
	 */
	protected Object[] sortChildren(Collection children) {
		Object[] childArray = children.toArray(new Object[children.size()]);
		try {
			Arrays.sort(childArray, getComparator());
		}
		catch (IllegalArgumentException e) {
			
			// IllegalArgumentException means that the comparator does not satisfy
			// Comparator's contract. This is undesired situation, but we need
			// to do something sensible, when it occurs.
			LOG.warn("Problem in sorting: " + e.getLocalizedMessage());
		}
		return childArray;
	}

	/**
	 * Both getChildCount() and applyFilter sort with this comparator. It must give the same order
	 * on every call, or the position-by-position comparison treats kept nodes as moved.
	 */
	protected Comparator getComparator() {
		return DISPLAY_NAME_COMPARATOR;
	}

	public String toString() {
		// A deleted IObject is not asked for its display name.
		if (this.userObject instanceof IObject) {
			IObject item = (IObject)getUserObject();
			if (!item.isDeleted())
				return item.getDisplayName();
		}
		return super.toString();
	}

	
	/**
	 * Post-order enumeration of this node and all of its descendants.
	 */
	@SuppressWarnings("unchecked")
	public Enumeration<TreeNode> depthFirstEnumeration() {
		// This node is returned last, after all of its descendants.
		return (new PostorderEnumeration(this));
    }

	/**
	 * A non-leaf counts 0 when recurse is false. Children that are not IObjectTreeTableNode add
	 * nothing.
	 */
	public int countLeafs(boolean recurse) {
		int count = 0;
		
		if (isLeaf()) {
			count = 1;
		} else if (recurse) {
			int childCount = getChildCount();
			for (int i = 0; i < childCount; i++) {
				TreeTableNode child = getChildAt(i);
				if (child instanceof IObjectTreeTableNode) {
					count += ((IObjectTreeTableNode)child).countLeafs(recurse);
				}
			}
		}
		return count;
	}

	
	/**
	 * Nulls sort first. Deleted IObjects and other objects compare by toString(). Case is ignored,
	 * so "abc" and "ABC" compare equal.
	 */
	public static final Comparator<Object> DISPLAY_NAME_COMPARATOR = new Comparator<Object>() {
		public int compare(Object o1, Object o2) {
			if (o1 == o2) {
				return 0;
			} else if (o1 == null) {
				return -1;
			} else if (o2 == null) {
				return 1;
			} else {
				String s1 = (o1 instanceof IObject && !((IObject)o1).isDeleted() ? ((IObject)o1).getDisplayName() : o1.toString());
				String s2 = (o2 instanceof IObject && !((IObject)o2).isDeleted() ? ((IObject)o2).getDisplayName() : o2.toString());
				return s1.compareToIgnoreCase(s2);
			}
		}
	};
	
	public static final Comparator<Entity> INDEX_COMPARATOR = new Comparator<Entity>() {
		public int compare(Entity o1, Entity o2) {
			if (o1 == o2) {
				return 0;
			}
			else if (o1 == null) {
				return -1;
			}
			else if (o2 == null) {
				return 1;
			}
			// Ascending by index value.
			return (o1.getIndex().getIntValue() - o2.getIndex().getIntValue());
		}
	};
	
	/**
	 * Comparator for class names.
	 *  
	 * @see SEntity#getLocalizedClassName(Class)
	 */
	public static Comparator CLASS_NAME_COMPARATOR = new Comparator() {
		// Both objects must be Class instances. Their localized names are compared
		// case-sensitively.
		public int compare(Object o1, Object o2) {
			if (o1 == o2) {
				return 0;
			} else if (o1 == null) {
				return -1;
			} else if (o2 == null) {
				return 1;
			} else {
				String s0 = SEntity.getLocalizedClassName(((Class)o1));
				String s1 = SEntity.getLocalizedClassName(((Class)o2));
				return s0.compareTo(s1);
			}
		}
	};
	
	public static Comparator NODE_COMPARATOR = new Comparator() {
		// Class objects always sort after entities, and classes sort by localized name. Two
		// entities of the same class use storey order, or index order unless they are SModel.
		// Everything else falls back to display name.
		public int compare(Object o1, Object o2) {
			if (o1==o2)
				return 0;
			else if (o1 instanceof Class && o2 instanceof Class) {
				String s0 = SEntity.getLocalizedClassName(((Class)o1));
				String s1 = SEntity.getLocalizedClassName(((Class)o2));
				return s0.compareTo(s1);
			} else if (o1 instanceof Class) {
				return 1;	// Classes are always last...
			} else if (o2 instanceof Class) {
				return -1;	// ...after the entities.
			} else if (o1 instanceof Entity && o1.getClass()==o2.getClass()) {
				if (o1 instanceof SBuildingStorey) {
					SBuildingStorey sto1 = (SBuildingStorey)o1;
					SBuildingStorey sto2 = (SBuildingStorey)o2;
					return SBuildingStorey.STOREY_COMPARATOR.compare(sto1, sto2);
				} else if (o1.getClass() != SModel.class)
					return INDEX_COMPARATOR.compare((Entity)o1, (Entity)o2);
			}
			return DISPLAY_NAME_COMPARATOR.compare(o1, o2);
		}
	};
}
