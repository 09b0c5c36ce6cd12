package com.renlerex.saf.plugins.java3dplugin.java3d;

import com.renlerex.sae.TaskProgressMonitor;
import com.renlerex.sae.geometry.GEntity;
import com.renlerex.sae.geometry.MaterialInfo;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.renlerex.SDecomposes;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.SVoids;
import com.renlerex.sae.renlerex.construction.SOpening;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.saf.plugins.java3dplugin.Box;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.ModelLocation;
import com.renlerex.saf.plugins.java3dplugin.PointIterator;
import com.renlerex.saf.plugins.java3dplugin.TriangleIterator;
import com.renlerex.saf.plugins.java3dplugin.nodes.ModelTree;
import com.renlerex.sai.pmi.IComponent;
import com.renlerex.sai.pmi.IModel;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.media.j3d.Appearance;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Transform3D;
import javax.vecmath.Tuple3d;

/**
 * The Java3d implementation of the Model Tree.
 *
 */
final class Java3dModelTree extends BranchGroup implements ModelTree {
	/** Whether or not the shape is visible. */
	static final int VISIBLE = 1;
	/** Whether the shape is temporarily visible due to some operation */
	static final int TEMPORARY_VISIBLE = 2;
	/**
	 * Whether the shape intersects the view frustum, or is camera inside the shape bounds.
	 * @see #IN_FRUSTUM
	 */
	static final int INTERSECT_FRUSTUM = 4;
	/**
	 * Whether the shape is fully inside the view frustum.
	 *
	 * @see #INTERSECT_FRUSTUM
	 */
	static final int IN_FRUSTUM = 8;
	/** Whether the shape is inside clipping planes */
	static final int IN_CLIP = 16;
	/** Delete flag if nodes is no longer used, and can be deleted */
	static final int DELETED = 32;
	
	/** Root nodes by model */
	private final HashMap<IModel, ModelTreeRootNode> rootNodeMap = new HashMap<IModel, ModelTreeRootNode>();
	
	/** Root nodes of the visibility tree */
	private ModelTreeRootNode[] rootNodes = new ModelTreeRootNode[0];
	
	/**
	 * This map holds per-component data, and its key set decides contains(). Entries marked
	 * deleted stay here until the next build removes them.
	 */
	private final HashMap<IComponent, ModelTreeNodeData> treeDataMap =
			new HashMap<IComponent, ModelTreeNodeData>();
	/**
	 * Used to interact with the actual Java 3D LOD node to provide the functionality necessary for enabling "contribution
	 * culling".
	 */
	private final ContributionCulling contributionCulling;
	
	/** Bounding sphere for the entire model. */
	private final BoundingSphere modelTreeBounds;
	/**
	 * The locations are sorted by findSortedLocations and replaced on every build.
	 */
	private ModelLocation[] locations = new ModelLocation[0];
	
	/** Creates an empty model visibility tree. */
	Java3dModelTree() {
		contributionCulling = new ContributionCulling();
		
		modelTreeBounds = new BoundingSphere();
		
		// The bounds are set explicitly at the end of build. Auto-compute is therefore off, and
		// bounds write access is required.
		setCapability(ALLOW_BOUNDS_WRITE);
		setCapability(ALLOW_BOUNDS_READ);
		setCapability(ALLOW_CHILDREN_EXTEND);
		setCapability(ALLOW_CHILDREN_WRITE);
		setBoundsAutoCompute(false);
	}
	
	/** Clears the model visibility tree, removing all shapes. */
	@Override
	public void clear() {
		// Clear the LODHandler's nodes as well. A full rebuild of it will be done when building,
		// but just so to prevent it holding references to unused stuff.
		contributionCulling.setLodNodes(new ArrayList<>(0));
		// We detach all because we will be going a full rebuild of everything now again.
		removeAllChildren();
		rootNodes = new ModelTreeRootNode[0];
		rootNodeMap.clear();
		treeDataMap.clear();
		locations = new ModelLocation[0];
	}
	
	/**
	 * Adds a model component to the model visibility tree.
	 * The actual creation of the tree is done in {@code build}-method, but different tree data is constructed here for different components.
	 *
	 * @param component the renlerex object to add. The coordinates must be in scene coordinate system.
	 */
	@Override
	public void createPresentation(IComponent component) {
		if(component instanceof SEntity) {
			SEntity sentity = (SEntity) component;
			
			MaterialInfo materialInfo = sentity.getMaterialInfo();
			
			// When a component is re-added after being marked deleted, its old node is taken out
			// of its parent switch and new data is created. Its model's root node is marked
			// deleted so that build reconstructs it.
			ModelTreeNodeData nodeData = treeDataMap.get(component);
			if(nodeData != null && nodeData.isDeleted()) {
				if(nodeData.parentSwitch != null) {
					nodeData.parentSwitch.removeChild(nodeData.getNode());
				}
				ModelTreeRootNode rootNode = rootNodeMap.get(nodeData.getModel());
				if(rootNode != null) {
					rootNode.delete();
				}
				nodeData = null;
			}
			
			if(nodeData == null) {
				GEntity gentity = sentity.getGeometry();
				
				// An entity with no geometry of its own but with decomposing parts becomes a
				// DecomposedNodeData. The parts' data is merged into it during build.
				if(gentity == null) {
					SortedSet<SEntity> related = sentity.getRelated(SDecomposes.class, true, SEntity.class);
					
					if (!related.isEmpty()) {
						Transform3D global = sentity.getGlobalTransformation();
						nodeData = new DecomposedNodeData(sentity, related, global, materialInfo);
					} else {
						return;
					}
				}
			
				if(nodeData == null) {
					Transform3D global = gentity.getGlobalTransformation();
					GeometryArray ga = gentity.getGeometryArray();
					
					Java3dSceneModel sm = (Java3dSceneModel) Java3dPlugin.getInstance().getSceneModel();
					
					// Appearances come from the shared cache, keyed by material, with transparency
					// 0.
					Appearance appearance = sm.getAppearanceCache().getAppearance(materialInfo, 0f);
					
					Shape3D shape = new Shape3D(ga, appearance);
					nodeData = new ModelTreeNodeData(sentity, shape, global, materialInfo);
				}
				
				// Any new data marks its model's root node deleted. The next build then rebuilds
				// that model's subtree from scratch.
				treeDataMap.put(nodeData.component, nodeData);
				ModelTreeRootNode rootNode = rootNodeMap.get(nodeData.getModel());
				if(rootNode != null) {
					rootNode.delete();
				}
			}
		}
	}
	
	@Override
	public void removePresentation(IComponent component) {
		if(component != null) {
			ModelTreeNodeData nodeData = treeDataMap.get(component);
			if(nodeData != null) {
				// This only marks the data as deleted. The map entry and the scene node are
				// removed in build.
				nodeData.delete();
				ModelTreeRootNode rootNode = rootNodeMap.get(nodeData.getModel());
				if(rootNode != null) {
					rootNode.delete();
				}
			}
		}
	}
	
	/**
	 * Builds ModelTreeRootNodes.
	 * Before actually building anything new, old stuff is detached and treeDataMap is gone through to delete deleted ModelTreeNodeData's.
	 */
	@Override
	public void build(Component parentComponent) {
		Collection<ModelTreeNodeData> values = treeDataMap.values();
		
		String string = Java3dPlugin.getInstance().getResources().getString("SceneModel.CREATING_GEOMETRY");
		final TaskProgressMonitor monitor = new TaskProgressMonitor(parentComponent, string, 1);
		// Free up tree data from deleted components.
		for(ModelTreeNodeData node : values) {
			if(node.component != null && node.component.isDeleted()) {
				node.delete();
				ModelTreeRootNode rootNode = rootNodeMap.get(node.getModel());
				if(rootNode != null) {
					rootNode.delete();
				}
			}
		}
		// Detach deleted root nodes
		for(int i = 0; i < rootNodes.length; ++i) {
			if(rootNodes[i].isDeleted()) {
				rootNodes[i].detach();
				rootNodeMap.remove(rootNodes[i].getModel());
			}
		}
		
		ArrayList<ModelTreeNodeData> allTreeData = new ArrayList<ModelTreeNodeData>(values.size());
		ArrayList<DecomposedNodeData> decomposedNodes = new ArrayList<DecomposedNodeData>(128);
		ArrayList<ModelTreeNodeData> openings = new ArrayList<ModelTreeNodeData>(512);
		ArrayList<SSpace> spacesToHide = new ArrayList<>(512);
		
		int progress = 0;
		// Deleted entries and null entries are removed from the map through the iterator. The rest
		// are collected, and decomposed nodes, spaces and openings are also listed separately.
		for(Iterator<ModelTreeNodeData> iter = values.iterator(); iter.hasNext(); ) {
			monitor.setProgress(progress++, values.size());
			ModelTreeNodeData nodeData = iter.next();
			if(nodeData != null) {
				if(nodeData.isDeleted()) {
					iter.remove();
				} else {
					allTreeData.add(nodeData);
					if(nodeData instanceof DecomposedNodeData) {
						decomposedNodes.add((DecomposedNodeData)nodeData);
					} else if(nodeData.component instanceof SSpace) {
						spacesToHide.add((SSpace) nodeData.component);
					} else if(nodeData.component instanceof SOpening) {
						openings.add(nodeData);
					}
				}
			} else {
				iter.remove();
				System.err.println("ModelTreeNodeData is null in model tree build phase");
			}
		}
		
		
		// The merge runs only after every entry has been filtered, so the parts' data is final
		// when combined.
		for(DecomposedNodeData decomposedNode : decomposedNodes) {
			for(SEntity related : decomposedNode.related) {
				ModelTreeNodeData nodeData = treeDataMap.get(related);
				decomposedNode.combine(nodeData);
			}
		}
		
		TreeSet<SEntity> voidedEnts = new TreeSet<SEntity>();
		
		// Oversized openings take the bounds of the entity they void
		double maxBoundSize = 100000;
		// An opening whose largest box extent exceeds 100000 takes the box of the first voided
		// entity in the TreeSet's order. The set is cleared after each use so it can be reused for
		// the next opening.
		for(Iterator<ModelTreeNodeData> iter = openings.iterator(); iter.hasNext(); ) {
			ModelTreeNodeData nodeData = iter.next();
			double boundSize = nodeData.box.sizeLinf();
			if(boundSize > maxBoundSize) {
				SOpening opening = (SOpening)nodeData.component;
				opening.getRelated(SVoids.class, true, SEntity.class, 1, voidedEnts);
				if(! voidedEnts.isEmpty()) {
					SEntity ent = voidedEnts.first();
					ModelTreeNodeData nodeDataVoided = treeDataMap.get(ent);
					if(nodeDataVoided != null) {
						nodeData.box.set(nodeDataVoided.box);
					}
					voidedEnts.clear();
				}
			}
		}
		
		
		// The box of the first sorted location sets the bounding sphere of the whole model.
		locations = ModelLocation.findSortedLocations(allTreeData);
		
		locations[0].getBox().get(modelTreeBounds);
		
		// The data is grouped by model. A root node is created for any model whose previous root
		// was dropped or never existed.
		for(ModelTreeNodeData nodeData : allTreeData) {
			IModel model = nodeData.getModel();
			
			ModelTreeRootNode rootNode = rootNodeMap.get(nodeData.getModel());
			if(rootNode == null) {
				rootNode = new ModelTreeRootNode(model);
				rootNodeMap.put(model, rootNode);
			}
			
			rootNode.addNodeData(nodeData);
		}
		
		rootNodes = rootNodeMap.values().toArray(new ModelTreeRootNode[rootNodeMap.size()]);
		BoundingSphere combinedRootBounds = new BoundingSphere();
		for(int i = 0; i < rootNodes.length; ++i) {
			// A root whose build returns false is not attached, and it is detached if it was
			// attached before. Its bounding sphere still enters the combined bounds. The first
			// root sets the sphere, and later roots extend it.
			if(rootNodes[i].build()) {
				addChild(rootNodes[i]);
			} else if(rootNodes[i].getParent() != null) {
				rootNodes[i].detach();
			}
			if(i == 0){
				combinedRootBounds.set(rootNodes[i].getBoundingSphere());
			} else {
				combinedRootBounds.combine(rootNodes[i].getBoundingSphere());
			}
		}
		
		setBounds(combinedRootBounds);
		
		contributionCulling.setLodNodes(allTreeData);
		
		// Spaces are hidden after a build, except when spaces are all the tree contains.
		if(spacesToHide.size() > 0 && spacesToHide.size() < allTreeData.size()) {
			setVisible(spacesToHide, false);
		}
		
		monitor.close();
	}
	
	/**
	 * @return Sorted list of model locations.
	 *
	 * @see ModelLocation#findSortedLocations(Collection)
	 */
	@Override
	public ModelLocation[] getLocations() {
		return locations;
	}
	
	/**
	 * Returns the bounding sphere for the entire model. All children are within these bounds.
	 *
	 * @return the bounding sphere.
	 */
	@Override
	public BoundingSphere getModelTreeBounds() {
		return modelTreeBounds;
	}
	
	/**
	 * This single box is shared and overwritten by every search call.
	 */
	private Box searchBox = new Box();
	
	/**
	 * Searches for components in the model visibility tree that intersect a specified bounding box.
	 *
	 * @param lower the box lower bounds.
	 * @param upper the box upper bounds.
	 * @param filter the filter for the components.
	 * @param result the collection where the result is stored.
	 */
	@Override
	public void search(Tuple3d lower, Tuple3d upper, EntityFilterInterface filter, Collection<? extends IComponent> result) {
		searchBox.set(lower, upper);
		for(int i=0; i<rootNodes.length; ++i) {
			rootNodes[i].getRoot().getData(searchBox, filter, result);
		}
	}
	
	@Override
	public boolean getBounds(IComponent component, Tuple3d lower, Tuple3d upper) {
		ModelTreeNodeData nodeData = treeDataMap.get(component);
		if(nodeData != null) {
			nodeData.box.get(lower, upper);
			return true;
		}
		return false;
	}
	
	@Override
	public boolean addBounds(IComponent component, Tuple3d lower, Tuple3d upper) {
		ModelTreeNodeData nodeData = treeDataMap.get(component);
		if(nodeData != null) {
			// The given bounds are grown to include the component's box, and a null tuple is
			// skipped. An unknown component returns false and leaves both tuples unchanged.
			if(lower != null) {
				lower.x = Math.min(lower.x, nodeData.box.lower_x);
				lower.y = Math.min(lower.y, nodeData.box.lower_y);
				lower.z = Math.min(lower.z, nodeData.box.lower_z);
			}
			if(upper != null) {
				upper.x = Math.max(upper.x, nodeData.box.upper_x);
				upper.y = Math.max(upper.y, nodeData.box.upper_y);
				upper.z = Math.max(upper.z, nodeData.box.upper_z);
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Sets a component's visibility in the model visibility tree.
	 *
	 * @param component the Renlerex object. The coordinates are assumed to be in scene coordinate system.
	 * @param visible {@code true} if the object is to be set visible, {@code false} if not.
	 */
	@Override
	public void setVisible(IComponent component, boolean visible) {
		ModelTreeNodeData nodeData = treeDataMap.get(component);
		if(nodeData != null) {
			nodeData.setVisible(visible);
		}
	}
	
	@Override
	public void setVisible(Collection<? extends IComponent> components, boolean visible) {
		// The parents of all changed nodes are collected first, so that each parent commits its
		// visibility bits only once.
		final HashSet<ModelTreeNode> parents = new HashSet<ModelTreeNode>();
		for(IComponent component : components) {
			ModelTreeNodeData nodeData = treeDataMap.get(component);
			if(nodeData != null) {
				nodeData.markVisible(parents, visible);
			}
		}
		for(ModelTreeNode parent : parents) {
			parent.commitBitSet();
		}
	}
	
	@Override
	public boolean isVisible(IComponent component) {
		boolean visible = false;
		ModelTreeNodeData nodeData = treeDataMap.get(component);
		if(nodeData != null) {
			visible = nodeData.isVisible();
		}
		return visible;
	}
	
	@Override
	public void resetAppearance(IComponent component) {
		ModelTreeNodeData nodeData = treeDataMap.get(component);
		if(nodeData != null) {
			nodeData.resetAppearance();
		}
	}
	
	@Override
	public boolean contains(IComponent component) {
		return treeDataMap.containsKey(component);
	}
	
	@Override
	public Transform3D getTransform(IComponent component) {
		Transform3D transform = null;
		
		ModelTreeNodeData nodeData = treeDataMap.get(component);
		if(nodeData != null) {
			// This returns the node's own Transform3D object, so changing it changes the stored
			// transform.
			transform = nodeData.global;
		}
		
		return transform;
	}
	
	/**
	 * Sets visibility for all components in the model visibility tree.
	 * This is the same as calling {@code setVisible(IComponent, boolean)}
	 * for all objects in the tree, but is faster.
	 *
	 * @param visible {@code true} if the nodes are to be made visible, {@code false} if the nodes are to be hidden.
	 */
	@Override
	public void setAllVisible(boolean visible) {
		for(int i=0; i<rootNodes.length; ++i) {
			rootNodes[i].getRoot().setVisible(visible);
		}
	}
	
	@Override
	public void getVisible(Collection<IComponent> collection, boolean visible) {
		for(int i=0; i<rootNodes.length; ++i) {
			rootNodes[i].getRoot().getVisible(collection, visible);
		}
	}
	
	public ContributionCulling getContributionCulling() {
		return contributionCulling;
	}
	
	@Override
	public PointIterator getPointIterator(IComponent component) {
		ModelTreeNodeData nodeData = treeDataMap.get(component);
		// A component with no data or no geometry array gets the empty iterator instead of null.
		if(nodeData != null && nodeData.geometryArray != null) {
			return new Java3dPointIterator(nodeData.geometryArray, nodeData.global);
		}
		
		return PointIterator.EMPTY_ITERATOR;
	}
	
	@Override
	public TriangleIterator getTriangleIterator(IComponent component) {
		ModelTreeNodeData nodeData = treeDataMap.get(component);
		if(nodeData != null && nodeData.geometryArray != null) {
			return new Java3dTriangleIterator(nodeData.geometryArray, nodeData.global);
		}
		
		return TriangleIterator.EMPTY_ITERATOR;
	}
	
	@Override
	public void setMaterialInfo(Collection<? extends IComponent> components, MaterialInfo material) {
		// The invisible material is ignored here, and appearances are left unchanged.
		if(!MaterialInfo.INVISIBLE_MATERIAL.equals(material)) {
			Java3dSceneModel sm = (Java3dSceneModel) Java3dPlugin.getInstance().getSceneModel();
			Appearance appearance = sm.getAppearanceCache().getAppearance(material, 0f);
			
			for(IComponent component : components) {
				ModelTreeNodeData nodeData = treeDataMap.get(component);
				if(nodeData != null) {
					nodeData.setAppearance(appearance, material);
				}
			}
		}
	}
	
	@Override
	public void setMaterialInfo(IComponent component, MaterialInfo material) {
		if(!MaterialInfo.INVISIBLE_MATERIAL.equals(material)) {
			Java3dSceneModel sm = (Java3dSceneModel) Java3dPlugin.getInstance().getSceneModel();
			Appearance appearance = sm.getAppearanceCache().getAppearance(material, 0f);
			ModelTreeNodeData nodeData = treeDataMap.get(component);
			if(nodeData != null) {
				nodeData.setAppearance(appearance, material);
			}
		}
	}
	
	@Override
	public MaterialInfo getMaterialInfo(IComponent component) {
		ModelTreeNodeData nodeData = treeDataMap.get(component);
		if(nodeData != null) {
			return nodeData.getMaterialInfo();
		}
		// An unknown component reports the default material instead of null.
		return MaterialInfo.DEFAULT_MATERIAL;
	}
}
