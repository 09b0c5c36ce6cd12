package com.renlerex.saf.plugins.java3dplugin.java3d;

import java.util.BitSet;

import javax.media.j3d.Bounds;
import javax.media.j3d.Group;
import javax.media.j3d.Node;
import javax.media.j3d.Switch;

/**
 * Set owning node in model tree. Hack to handle problems with Switch/Leaf distinction in Java3D
 * API.
 */
class ModelTreeSwitch
    extends Switch
{

    private BitSet bitSet = null;
    private BitSet lodBitSet = null;
    private boolean allVisible = false;
    private int nTreeSwitches = 0;
    private int nChildren = 0;
    private boolean lodChanged = false;

    ModelTreeSwitch() {
        // With CHILD_MASK, only children whose bit is set in the mask are rendered.
        super(Switch.CHILD_MASK);
        setBoundsAutoCompute(false);
        setCapability(Switch.ALLOW_SWITCH_READ);
        setCapability(Switch.ALLOW_SWITCH_WRITE);
        setCapability(Group.ALLOW_CHILDREN_WRITE);
    }

    /**
     * Add a child switch to the switch.
     */
    void addModelTreeSwitch(ModelTreeSwitch modelTreeSwitch) {
        // Child switches must be added before any leaf data so they occupy indices 0 to
        // nTreeSwitches-1, which setAllVisible leaves untouched.
        nTreeSwitches++;
        nChildren++;
        super.addChild(modelTreeSwitch);
    }

    /**
     * Add a collection of leaf node data to this node in model tree. Note that the parent switch is
     * a separate object from the switch node so we need to do some malabarism to make everything
     * connect seamlessly.
     */
    void addModelTreeNodeData(ModelTreeNodeData[] nodeDatas) {
        ModelTreeNodeData nodeData;
        for (int i = 0; i < nodeDatas.length; i++) {
            nodeData = nodeDatas[i];
            Node node = nodeData.getNode();
            if (node != null) {
                // Only valid when this instance is a ModelTreeNode.
                nodeData.parentSwitch = (ModelTreeNode) this;
                // switchIndex equals the child position, so bit i of the masks maps to child i.
                nodeData.switchIndex = nChildren;
                nChildren++;
                addChild(node);
                nodeData.nodeState |= (1 << 0) | (1 << 1); // permanently and temporary visible
            }
        }
    }

    /**
     * Build a visibility bitset when all nodes have been added to the model tree. Note that if the
     * tree structure changes, this bitset should be discarded and recalculated when a new viewpoint
     * is known.
     */
    void allNodesAdded(Bounds bounds) {
        setBounds(bounds);
        // Both bitsets stay null until this runs, and visibility calls made before it fail. For
        // example, nChildren 5 sets bits 0 to 4.
        bitSet = new BitSet(nChildren);
        bitSet.set(0, nChildren);
        lodBitSet = new BitSet(nChildren);
        lodBitSet.set(0, nChildren);
        allVisible = true;
        setChildMask(bitSet);
    }

    /**
     * Set visibility for all child nodes in one go.
     */
    void setAllVisible(boolean visible) {
        // Showing all is skipped when everything is already visible, but hiding always applies.
        if (visible && !allVisible) {
            bitSet.set(nTreeSwitches, nChildren, visible);
            lodBitSet.set(nTreeSwitches, nChildren, visible);
            allVisible = true;
            setChildMask(bitSet);
        } else if (!visible) {
            bitSet.set(nTreeSwitches, nChildren, visible);
            lodBitSet.set(nTreeSwitches, nChildren, visible);
            allVisible = false;
            setChildMask(bitSet);
        }
    }

    /**
     * Set temporary node visibility based on size on screen.
     */
    void setLodVisible(int index, boolean visible) {
        lodBitSet.set(index, visible);
        lodChanged = true;
    }

    /**
     * Set the temporary node visibility based on size on screen to the switch.
     */
    void commitLod() {
        if (lodChanged) {
            lodChanged = false;
            setChildMask(lodBitSet);
        }
    }

    /**
     * Set permanent node visibility.
     */
    void markVisible(int index, boolean visible) {
        bitSet.set(index, visible);
        if (!visible) {
            allVisible = false;
        }
    }

    /**
     * Set the permanent node visibility to the switch. Combine with latest lod update results.
     */
    void commitBitSet() {
        // The LOD set is rebuilt to match the permanent set, so pending LOD hides are discarded.
        // The mask shown is the permanent one.
        lodBitSet.set(0, nChildren, true);
        lodBitSet.and(bitSet);
        setChildMask(bitSet);
    }
}
