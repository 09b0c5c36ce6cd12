/*
 * Keeps the scene-graph presentation of model components. It holds a map from each component to
 * its tree node, which is a ComponentMesh or, for an entity without geometry that has decomposing
 * parts, a DecomposedNode, and one root node per model that holds those nodes. createPresentation
 * and removePresentation only record changes and mark the affected model's root deleted. build
 * then purges deleted nodes and roots, combines decomposed nodes, corrects oversized opening
 * bounds, computes locations and model bounds, rebuilds and attaches roots and collects meshArray.
 * buildDone hands that array to GPU culling, and the shared UPDATE_MESHES flag makes the next
 * render pass refill the component contribution culling bucket.
 */
package com.renlerex.saf.plugins.java3dplugin.ardor3d;

import com.ardor3d.renderer.Renderer;
import com.ardor3d.scenegraph.Spatial;
import com.ardor3d.scenegraph.hint.CullHint;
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
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.media.j3d.BoundingSphere;
import javax.media.j3d.Transform3D;
import javax.vecmath.Tuple3d;

final class Ardor3dModelTree extends ContributionCullingNode implements ModelTree
{
    /**
     * Shared by every instance. When true, the next putAllToContributionCullingBucket clears the
     * bucket, refills it from meshArray and resets the flag; build sets it.
     */
    static boolean UPDATE_MESHES = true;
    
    /**
     * One root node per model. An entry is removed only in build, once its root reports isDeleted,
     * and is recreated there if the model still has nodes.
     */
    private final HashMap<IModel, ModelTreeRootNode> rootNodeMap = new HashMap<>();
    /**
     * Roots as of the last build. search iterates this array, so nodes added since then are not
     * searched until build runs again.
     */
    private ModelTreeRootNode[] rootNodes = new ModelTreeRootNode[0];
    /**
     * Every presented component with its node. All query methods look components up here, so an
     * unknown component gets each method's default result.
     */
    private final HashMap<IComponent, Ardor3dModelTreeNode> treeDataMap = new HashMap<>();
    /**
     * Meshes of the last build, used both for GPU culling and for refilling the contribution
     * culling bucket.
     */
    private ComponentMesh[] meshArray = new ComponentMesh[0];

    private final BoundingSphere modelTreeBounds = new BoundingSphere();
    private ModelLocation[] locations = new ModelLocation[0];

    Ardor3dModelTree()
    {
        super("ModelTree", true);
        // This bucket type makes the optimized render queue route this node into the renderer's
        // component contribution culling bucket instead of an ordinary bucket.
        getSceneHints().setCullHint(CullHint.Dynamic);
        getSceneHints().setRenderBucketType(Ardor3dRenderer.RenderBucket.component);
    }

    @Override
    public void clear()
    {
        // meshArray and modelTreeBounds are not reset here and keep the values of the last build
        // until build runs again.
        detachAllChildren();
        rootNodes = new ModelTreeRootNode[0];
        rootNodeMap.clear();
        treeDataMap.clear();
        locations = new ModelLocation[0];
    }

    @Override
    public void createPresentation(IComponent component)
    {
        // Create model tree data for all the entities of type SEntity (no other types for now)
        if (component instanceof SEntity)
        {
            SEntity sentity = (SEntity) component;
            // Remove previous version of the component if it exists in the model tree
            Ardor3dModelTreeNode node = treeDataMap.get(component);
            // A node flagged deleted is discarded: its mesh leaves the scene graph and its model's
            // root is marked for rebuilding. A node that is not deleted stays in node and is
            // reused below.
            if (node != null && node.isDeleted())
            {
                Spatial spatial = node.getComponentMesh();
                if (spatial != null)
                {
                    spatial.removeFromParent();
                }
                ModelTreeRootNode rootNode = rootNodeMap.get(node.getModel());
                if (rootNode != null)
                {
                    rootNode.delete();
                }
                // Clearing node forces a fresh node to be created below.
                node = null;
            }
            // Create node data for a new component
            GEntity gentity = sentity.getGeometry();
            if (gentity == null)
            {
                // An entity without geometry becomes a DecomposedNode over its decomposing parts.
                // With no parts it falls through to a ComponentMesh whose geometry is null.
                SortedSet<SEntity> related = sentity.getRelated(SDecomposes.class, true, SEntity.class);
                if (!related.isEmpty())
                {
                    node = new DecomposedNode(sentity, related);
                }
            }
            // Reached for a new entity, a discarded node or an entity without parts. An existing
            // undeleted node is kept as it is, unless a DecomposedNode was made for the entity
            // above.
            if (node == null)
            {
                node = new ComponentMesh(sentity, gentity);
            }
            // Put the node data to the cache with other model data
            treeDataMap.put(node.getComponent(), node);
            
            // Marking the model's root deleted makes the next build drop it and gather the model's
            // nodes, this one included, into a new root.
            ModelTreeRootNode rootNode = rootNodeMap.get(node.getModel());
            if (rootNode != null)
            {
                rootNode.delete();
            }
        }
    }

    @Override
    public void removePresentation(IComponent component)
    {
        if (component != null)
        {
            Ardor3dModelTreeNode node = treeDataMap.get(component);
            if (node != null)
            {
                // The node is only flagged here and stays in the map; build removes it from
                // treeDataMap when it reports isDeleted.
                node.delete();
                ModelTreeRootNode rootNode = rootNodeMap.get(node.getModel());
                if (rootNode != null)
                {
                    rootNode.delete();
                }
            }
        }
    }
    
    @Override
    public void build(Component parentComponent)
    {
        // Makes the component contribution culling bucket refill on the first render pass after
        // this build.
        UPDATE_MESHES = true;
        
        Collection<Ardor3dModelTreeNode> values = treeDataMap.values();
        String string = Java3dPlugin.getInstance().getResources().getString("SceneModel.CREATING_GEOMETRY");
        TaskProgressMonitor monitor = new TaskProgressMonitor(parentComponent, string, 1);


        // Delete nodes that have been marked for deletion
        for (Ardor3dModelTreeNode node : values)
        {
            // Nodes whose component was deleted since the last build are flagged here, so the loop
            // below removes them from the map.
            if (node.getComponent().isDeleted())
            {
                node.delete();
                ModelTreeRootNode rootNode = rootNodeMap.get(node.getModel());
                if (rootNode != null)
                {
                    rootNode.delete();
                }
            }
        }
        // rootNodes still holds the previous build's roots. Deleted ones are detached and removed
        // from the map so that the loop over allTreeData recreates them.
        for (int i = 0; i < rootNodes.length; i++)
        {
            if (rootNodes[i].isDeleted())
            {
                detachChild(rootNodes[i]);
                rootNodeMap.remove(rootNodes[i].getModel());
            }
        }

        ArrayList<Ardor3dModelTreeNode> allTreeData = new ArrayList<>(values.size());
        ArrayList<DecomposedNode> decomposedNodes = new ArrayList<>(128);
        ArrayList<Ardor3dModelTreeNode> openings = new ArrayList<>(512);
        ArrayList<SSpace> spacesToHide = new ArrayList<>(512);

        int progress = 0;
        Iterator<Ardor3dModelTreeNode> iter = values.iterator();
        while (iter.hasNext())
        {
            monitor.setProgress(progress++, values.size());
            Ardor3dModelTreeNode node = iter.next();
            if (node != null)
            {
                if (node.isDeleted())
                {
                    // Removing through the values() iterator also removes the entry from
                    // treeDataMap.
                    iter.remove();
                    continue;
                }
                allTreeData.add(node);
                if (node instanceof DecomposedNode)
                {
                    decomposedNodes.add((DecomposedNode) node);
                    // Decomposed nodes skip the space and opening checks and are combined with
                    // their parts below.
                    continue;
                }
                IComponent component = node.getComponent();
                // Save all spaces for hiding them later
                if (component instanceof SSpace)
                {
                    spacesToHide.add((SSpace) component);
                    // Spaces stay in allTreeData and are built like other nodes, then hidden once
                    // the roots are built.
                    continue;
                }
                if (component instanceof SOpening)
                {
                    openings.add(node);
                }
            }
            else
            {
                iter.remove();
                System.err.println("Java3dNodeData is null in model tree build phase");
            }
        }

        // Build decomposed nodes
        for (DecomposedNode decomposedNode : decomposedNodes)
        {
            // Each decomposing entity's node is looked up in the map and combined in. Deleted
            // nodes have already been removed from the map by the loop above.
            for (SEntity related : decomposedNode.related)
            {
                Ardor3dModelTreeNode node = treeDataMap.get(related);
                decomposedNode.combine(node);
            }
        }

        // Replace huge opening bounds with the bounds of the voided element
        TreeSet<SEntity> voidedEnts = new TreeSet<>();
        // Limit on the largest box extent given by sizeLinf. For example, an opening whose box
        // spans 250000 in one direction exceeds 100000, so its box is overwritten with the box of
        // the first entity it voids, if that entity has a node.
        double maxBoundSize = 100 * 1000;
        for (Iterator<Ardor3dModelTreeNode> it = openings.iterator(); it.hasNext();)
        {
            Ardor3dModelTreeNode node = it.next();
            double boundSize = node.getBox().sizeLinf();
            if (boundSize > maxBoundSize)
            {
                SOpening opening = (SOpening) node.getComponent();
                opening.getRelated(SVoids.class, true, SEntity.class, 1, voidedEnts);
                if (!voidedEnts.isEmpty())
                {
                    SEntity ent = voidedEnts.first();
                    Ardor3dModelTreeNode nodeDataVoided = treeDataMap.get(ent);
                    if (nodeDataVoided != null)
                    {
                        node.getBox().set(nodeDataVoided.getBox());
                    }
                    // voidedEnts is shared across iterations, so it is emptied after each use.
                    voidedEnts.clear();
                }
            }
        }

        // Find locations
        // Find and save the bounds of the whole model
        locations = ModelLocation.findSortedLocations(allTreeData);
        // The box of the first sorted location is copied into modelTreeBounds, the sphere that
        // getModelTreeBounds returns.
        locations[0].getBox().get(modelTreeBounds);

        for (Ardor3dModelTreeNode node : allTreeData)
        {
            IModel model = node.getModel();
            ModelTreeRootNode rootNode = rootNodeMap.get(node.getModel());
            // Roots are created lazily for models seen in allTreeData; roots kept from the
            // previous build are reused.
            if (rootNode == null)
            {
                rootNode = new ModelTreeRootNode(model);
                rootNodeMap.put(model, rootNode);
            }
            ComponentMesh spatial = node.getComponentMesh();
            if (spatial != null)
            {
                rootNode.addMesh(spatial);
            } 
            else if (node instanceof DecomposedNode)
            {
                // A DecomposedNode without its own mesh is added to the root as a node.
                rootNode.addMesh(node);
            }
        }
        
        // Rebuilt from the map, so the array holds every root, new and reused.
        rootNodes = rootNodeMap.values().toArray(new ModelTreeRootNode[rootNodeMap.size()]);
        for (int i = 0; i < rootNodes.length; i++)
        {
            // A root is attached only when its build returns true; otherwise it is removed from
            // this node.
            if (rootNodes[i].build())
            {
                attachChild(rootNodes[i]);
            }
            else
            {
                rootNodes[i].removeFromParent();
            }
        }
        // Spaces are hidden only if some exist and they are not every node. For example, with 10
        // nodes of which 3 are spaces, those 3 are hidden, but a model of 10 spaces stays visible.
        if (spacesToHide.size() > 0 && spacesToHide.size() < allTreeData.size())
        {
            setVisible(spacesToHide, false);
        }
        
        // Only nodes with a ComponentMesh contribute; the array feeds buildDone and the
        // contribution culling bucket.
        ArrayList<ComponentMesh> meshList = new ArrayList<>(allTreeData.size());
        for (Ardor3dModelTreeNode node : allTreeData)
        {
            if (node.getComponentMesh() != null)
                meshList.add(node.getComponentMesh());
        }
        
        meshArray = meshList.toArray(new ComponentMesh[meshList.size()]);
        
        monitor.close();
    }

    
    /**
     * Called after build to pass the new meshArray to GPU culling; does nothing when this node has
     * no GPU culling.
     */
    void buildDone()
    {
        GPUCulling gpuCulling = getGpuCulling();
        if(gpuCulling != null)
        {
            gpuCulling.update(meshArray);
        }
    }
    
    @Override
    public ModelLocation[] getLocations()
    {
        return locations;
    }

    @Override
    public BoundingSphere getModelTreeBounds()
    {
        return modelTreeBounds;
    }
    
    /**
     * One box reused by every search call rather than allocated per call.
     */
    private Box searchBox = new Box();
    @Override
    public void search(Tuple3d lower, Tuple3d upper, EntityFilterInterface filter, Collection<? extends IComponent> result)
    {
        searchBox.set(lower, upper);
        for (int i = 0; i < rootNodes.length; i++)
        {
            rootNodes[i].search(searchBox, filter, result);
        }
    }

    @Override
    public boolean getBounds(IComponent component, Tuple3d lower, Tuple3d upper)
    {
        Ardor3dModelTreeNode node = treeDataMap.get(component);
        if (node != null)
        {
            // Copies the stored box. For an unknown component, lower and upper are left untouched
            // and false is returned.
            node.getBox().get(lower, upper);
            return true;
        }
        return false;
    }

    @Override
    public boolean addBounds(IComponent component, Tuple3d lower, Tuple3d upper)
    {
        Ardor3dModelTreeNode node = treeDataMap.get(component);
        if (node != null)
        {
            Box box = node.getBox();
            if (lower != null)
            {
                // Grows the given corners to enclose the component's box. For example, lower (0,
                // 0, 0) with box lower (-2, 1, 5) becomes (-2, 0, 0). A null corner is skipped.
                lower.x = Math.min(lower.x, box.lower_x);
                lower.y = Math.min(lower.y, box.lower_y);
                lower.z = Math.min(lower.z, box.lower_z);
            }
            if (upper != null)
            {
                upper.x = Math.max(upper.x, box.upper_x);
                upper.y = Math.max(upper.y, box.upper_y);
                upper.z = Math.max(upper.z, box.upper_z);
            }
            return true;
        }
        return false;
    }

    @Override
    public void setVisible(IComponent component, boolean visible)
    {
        Ardor3dModelTreeNode node = treeDataMap.get(component);
        if (node != null)
        {
            node.setVisible(visible);
        }
    }

    @Override
    public void setVisible(Collection<? extends IComponent> components, boolean visible)
    {
        for (IComponent component : components)
        {
            Ardor3dModelTreeNode node = treeDataMap.get(component);
            if (node != null)
            {
                node.setVisible(visible);
            }
        }
    }

    @Override
    public boolean isVisible(IComponent component)
    {
        // Unknown components are reported as not visible.
        boolean visible = false;
        Ardor3dModelTreeNode node = treeDataMap.get(component);
        if (node != null)
        {
            visible = node.isVisible();
        }
        return visible;
    }

    @Override
    public void resetAppearance(IComponent component)
    {
        Ardor3dModelTreeNode node = treeDataMap.get(component);
        if (node != null)
        {
            node.resetMaterialInfo();
        }

    }

    @Override
    public boolean contains(IComponent component)
    {
        return treeDataMap.containsKey(component);
    }

    @Override
    public Transform3D getTransform(IComponent component)
    {
        Transform3D transform = null;
        Ardor3dModelTreeNode node = treeDataMap.get(component);
        if (node != null)
        {
            transform = node.getGlobalTransformation();
        }
        return transform;
    }

    @Override
    public void setAllVisible(boolean visible)
    {
        for (Ardor3dModelTreeNode node : treeDataMap.values())
        {
            node.setVisible(visible);
        }

    }

    @Override
    public void getVisible(Collection<IComponent> collection, boolean visible)
    {
        for (Ardor3dModelTreeNode node : treeDataMap.values())
        {
            // Collects every presented component whose visibility equals the requested value.
            if (node.isVisible() == visible)
            {
                collection.add(node.getComponent());
            }
        }
    }

    @Override
    public PointIterator getPointIterator(IComponent component)
    {
        Ardor3dModelTreeNode node = treeDataMap.get(component);
        // Only ComponentMesh nodes yield points, transformed by the node's global transformation;
        // other nodes and unknown components get the empty iterator.
        if (node != null && node instanceof ComponentMesh)
            return new Ardor3dPointIterator(node.getComponentMesh(), node.getGlobalTransformation());
        return PointIterator.EMPTY_ITERATOR;
    }

    @Override
    public TriangleIterator getTriangleIterator(IComponent component)
    {
        Ardor3dModelTreeNode node = treeDataMap.get(component);
        // Same rule as getPointIterator: only ComponentMesh nodes give triangles, all others the
        // empty iterator.
        if (node != null && node instanceof ComponentMesh)
            return new Ardor3dTriangleIterator(node.getComponentMesh(), node.getGlobalTransformation());
        return TriangleIterator.EMPTY_ITERATOR;
    }

    @Override
    public void setMaterialInfo(Collection<? extends IComponent> components, MaterialInfo material)
    {
        for (IComponent component : components)
        {
            Ardor3dModelTreeNode node = treeDataMap.get(component);
            if (node != null)
            {
                node.setMaterialInfo(material);
            }
        }
    }

    @Override
    public void setMaterialInfo(IComponent component, MaterialInfo material)
    {
        Ardor3dModelTreeNode node = treeDataMap.get(component);
        if (node != null)
        {
            node.setMaterialInfo(material);
        }
    }

    @Override
    public MaterialInfo getMaterialInfo(IComponent component)
    {
        Ardor3dModelTreeNode node = treeDataMap.get(component);
        if (node != null)
        {
            return node.getMaterialInfo();
        }
        // Unknown components report the default material.
        return MaterialInfo.DEFAULT_MATERIAL;
    }
    
    @Override
    protected void putAllToContributionCullingBucket(Ardor3dContributionCulling bucket, Renderer r)
    {
        // The bucket is rebuilt once per raised flag: it is force-cleared, filled with the meshes
        // visible at that moment, and the flag is reset. setVisible in this class does not raise
        // the flag, so later visibility changes reach the bucket only when something raises it
        // again.
        if(UPDATE_MESHES)
        {
            bucket.forceClear();
            for(ComponentMesh mesh : meshArray)
            {
                if(mesh.isVisible())
                {
                    bucket.add(mesh);
                }
            }
            UPDATE_MESHES = false;
        }
    }
}
