/*
 * Builds an octree of scene switches over ModelTreeNodeData entries and answers spatial and
 * visibility queries on it. The constructor splits its entries by octant around their mean corner
 * point and builds child nodes for crowded octants. It keeps the remaining entries in this node's
 * own switch. getData prunes subtrees by box intersection. setVisible, getVisible and
 * removeAllNodes recurse through the same child array.
 */
package com.renlerex.saf.plugins.java3dplugin.java3d;

import com.renlerex.sae.geometry.MaterialInfo;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.saf.plugins.java3dplugin.Box;

import java.util.ArrayList;
import java.util.Collection;

import javax.media.j3d.BoundingBox;
import javax.vecmath.Point3d;

public class ModelTreeNode extends ModelTreeSwitch
{
	private static final int MAX_LEVEL = 8;
	private static final int MIN_LEVEL_DATA = 16;

	private final ModelTreeNodeData[] data;
	/**
	 * Union of the boxes of every entry handed to this node, including those pushed down into
	 * child nodes.
	 */
	final Box box = new Box();

	private ModelTreeNode[] nodes = null;
	short frustumState = 0;
	
	ModelTreeNode(ArrayList nodeDatas)
	{
		this(nodeDatas, 0);
	}

	private ModelTreeNode(ArrayList nodeDatas, int level)
	{
	    Point3d massCenter = new Point3d();
	    Point3d lower = new Point3d();
	    Point3d upper = new Point3d();
	    
	    // Each box adds both its corners, so the centre is the mean of all corners. For example,
	    // boxes spanning 0 to 2 and 4 to 6 on one axis give (0+2+4+6)/4 = 3.
	    for (int i = 0; i < nodeDatas.size(); i++) {
	        ModelTreeNodeData nodeData = (ModelTreeNodeData)nodeDatas.get(i);
	        box.combine(nodeData.box);
	        nodeData.box.get(lower, upper);	        
	        massCenter.add(lower);
	        massCenter.add(upper);
	    }
	    massCenter.scale(1.0 / (nodeDatas.size() * 2));
	    
	    ArrayList thisNodeDatas = new ArrayList();		
        ArrayList[] subNodeDatas = null;
	    
		for (int i = 0; i < nodeDatas.size(); i++) {
	        ModelTreeNodeData nodeData = (ModelTreeNodeData)nodeDatas.get(i);
	        int index = -1;
	        if (level < MAX_LEVEL) {
	            // At MAX_LEVEL no octant is computed, so every entry stays in this node and the
	            // recursion stops at depth 8.
	            index = nodeData.box.getOctreeIndex(massCenter);
	        }
	        if (index == -1) {
	            thisNodeDatas.add(nodeData);
	        } else {
	            if (subNodeDatas == null) {
	                subNodeDatas = new ArrayList[8];
	            }
	            if (subNodeDatas[index] == null) {
	                subNodeDatas[index] = new ArrayList(Math.max(nodeDatas.size() / 8, 4));
	            }
	            subNodeDatas[index].add(nodeData);	                
	        }
	    }

		if (subNodeDatas != null) {
		    for (int i = 0; i < subNodeDatas.length; i++) {
		        ArrayList subNodeData = subNodeDatas[i];
		        if (subNodeData != null) {
		            // An octant with more than 16 entries gets its own child node. For example, 17
		            // entries become a child, while 16 or fewer are kept in this node's own data.
		            if (subNodeData.size() > MIN_LEVEL_DATA) {
			            if (nodes == null) {
			                nodes = new ModelTreeNode[8];
			            }
			            nodes[i] = new ModelTreeNode(subNodeData, level + 1);
			            addModelTreeSwitch(nodes[i]);
		            } else {
		                thisNodeDatas.addAll(subNodeData);
		            }
		        }
		    }
		}
		
		if (thisNodeDatas == null || thisNodeDatas.isEmpty()) {
		    this.data = null;
		} else {
            this.data = (ModelTreeNodeData[])thisNodeDatas.toArray(new ModelTreeNodeData[thisNodeDatas.size()]);
		    addModelTreeNodeData(data);
		}
		box.get(lower, upper);
        // Runs after child switches and this node's data have been added, and passes the bounds of
        // everything beneath this node.
        allNodesAdded(new BoundingBox(lower, upper));
	}

	void getData(Box searchBox, EntityFilterInterface filter, Collection result)
	{
		// data under this node
		if (data != null) {
			for (int i = 0; i < data.length; i++) {
				ModelTreeNodeData nodeData = data[i];
				if (searchBox.intersect(nodeData.box)) {
					// Deleted components are skipped even when their box intersects the search
					// box.
					if (!nodeData.component.isDeleted()) {
						if (filter.accept((Entity) nodeData.component)) {
							result.add(nodeData.component);
						}
					}
				}
			}
		}
		// data under sub nodes
		if (nodes != null) {
			for (int i = 0; i < nodes.length; i++) {
				ModelTreeNode node = nodes[i];
				if (node != null) {
					// A child whose combined box misses the search box is skipped together with
					// its whole subtree.
					if (searchBox.intersect(node.box)) {
						node.getData(searchBox, filter, result);
					}
				}
			}
		}
	}

	void setVisible(boolean visible)
	{
		setAllVisible(visible);
		
		// data under this node
		if (data != null) {
			if (visible) {
				for (int i = 0; i < data.length; i++) {
					// Bit 0 of nodeState is the visibility flag, which is set or cleared here
					// without touching the other bits.
					data[i].nodeState |= 1;
				}
			} else {
	            for (int i = 0; i < data.length; i++) {
	                data[i].nodeState &= ~1;
	            }
			}
		}
		// data under sub nodes
		if (nodes != null) {
			for (int i = 0; i < nodes.length; i++) {
				if (nodes[i] != null) {
					nodes[i].setVisible(visible);
				}
			}
		}
	}

	public void getVisible(Collection collection, boolean visible)
	{
		// data under this node
		if (data != null) {
			for (int i = 0; i < data.length; i++) {
				ModelTreeNodeData nodeData = data[i];
				if (nodeData.isVisible() == visible) {
				    // Entries with the invisible material are never reported, whatever their
				    // visibility flag.
				    if (nodeData.materialInfo != MaterialInfo.INVISIBLE_MATERIAL) {
				        collection.add(nodeData.component);
				    }
				}
			}
		}
		// data under sub nodes
		if (nodes != null) {
			for (int i = 0; i < nodes.length; i++) {
				if (nodes[i] != null) {
					nodes[i].getVisible(collection, visible);
				}
			}
		}
	}

	void removeAllNodes()
	{
		if (nodes != null) {
			for (int i = 0; i < nodes.length; i++) {
				if (nodes[i] != null) {
					nodes[i].removeAllNodes();
				}
			}
			// Descendants are emptied first, then this node's own children are removed. A node
			// without sub nodes keeps its children.
			removeAllChildren();
		}
	}
}
