/*
 * Changes the materials stored on model geometry by painting, unpainting or copying in the colours
 * the 3D scene currently shows, and reports how many leaves changed in a localized status message.
 * paint and removePaint first rewrite the stored materials and count real changes, then hand a
 * VisualizationTask to the visualization plugin so the view's colours follow;
 * paintWithCurrentColor only writes materials. Every walk treats an SEntity with geometry as a
 * leaf, touched only when its presentation type is VISIBLE, and an SEntity without geometry as an
 * assembly whose SDecomposes children are visited recursively. Components that are not SEntity are
 * ignored.
 */
package com.renlerex.saf.plugins.java3dplugin.actions;

import com.renlerex.sae.geometry.GEntity;
import com.renlerex.sae.geometry.MaterialInfo;
import com.renlerex.sae.renlerex.SDecomposes;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.SceneModel;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationInterface;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationPlugin;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationTask;
import com.renlerex.sai.pmi.IComponent;

import java.awt.Color;
import java.util.Collection;

import javax.vecmath.Color3f;

final class PaintUtils
{
    /**
     * Resource keys in the plugin's strings, each formatted with the number of changed leaves.
     */
    private static final String PAINT_STATUS_KEY = "PaintStatus";
    private static final String REMOVE_PAINT_STATUS_KEY = "RemovePaintStatus";
    
    /**
     * Looks up the localized text for key with paintCount as its argument and shows it as the
     * application's info text; a count of zero is still reported.
     */
    private static void updateStatusBar(String key, int paintCount)
    {
        String paintStatusText = Java3dPlugin.getInstance().getString(key, paintCount);
        Application.getApplication().getStatus().setInfoText(paintStatusText);
    }
    
    /**
     * Sums the counts from the recursive overload for each component; only stored materials change
     * here, and nothing is sent to the visualization plugin.
     */
    static void paintWithCurrentColor(Collection<IComponent> components)
    {
        int paintCount = 0;    
        for (IComponent c : components)
            paintCount += paintWithCurrentColor(c);
        updateStatusBar(PAINT_STATUS_KEY, paintCount);
    }

    
    static void removePaint(Collection<IComponent> components)
    {
        RemovePaintTask task = new RemovePaintTask(components);
        // Materials are stripped before the task is visualized; the count only includes visible
        // leaves whose material value differs after removal.
        int paintCount = task.setMaterials();
        VisualizationPlugin.getInstance().visualize(task);
        
        updateStatusBar(REMOVE_PAINT_STATUS_KEY, paintCount);

        // setModelModified(false) is called only when at least one material changed, so an empty
        // or already unpainted selection leaves the flag alone.
        if (paintCount > 0)
            ProductModelHandlingPlugin.getInstance().setModelModified(false);
    }
    
    
    static void paint(Collection<IComponent> components, Color color, float transparency)
    {
        // The task builds one MaterialInfo from colour and transparency, and every leaf is
        // compared against and given that same value.
        PaintSelectionTask paintTask = new PaintSelectionTask(components, color, transparency);
        // Example: an assembly with three visible leaves, one already carrying this colour and
        // transparency, gives a count of 2.
        int paintCount = paintTask.setMaterials();
        VisualizationPlugin.getInstance().visualize(paintTask);
        
        updateStatusBar(PAINT_STATUS_KEY, paintCount);

        if (paintCount > 0)
            ProductModelHandlingPlugin.getInstance().setModelModified(false);
    }


    /**
     * Returns how many visible leaves under component got a new material: a leaf takes the
     * material the scene model holds for it, and an entity without geometry sums the counts of its
     * SDecomposes children.
     */
    private static int paintWithCurrentColor(IComponent component)
    {
        int paintCount = 0;    

        if (component instanceof SEntity)
        {
            SEntity sentity = (SEntity) component;
            
            GEntity geometry = sentity.getGeometry();
            
            if (geometry != null)
            {
                if (geometry.getPresentationType() == GEntity.VISIBLE)
                {
                    SceneModel sceneModel = Java3dPlugin.getInstance().getSceneModel();
                    MaterialInfo paintColor = sceneModel.getMaterialInfo(component);
                    
                    MaterialInfo modelColor = geometry.material.getValue();
                    
                    // A null scene material, or one equal to the model's, leaves the leaf
                    // untouched and uncounted.
                    if (paintColor != null && !paintColor.equals(modelColor))
                    {
                        geometry.material.setValue(paintColor, true);
                        ++paintCount;
                    }
                }
            }
            else
            {
                // The recursion ends at entities that carry geometry; hidden leaves add nothing.
                Collection<SEntity> children = sentity.getRelated(SDecomposes.class, true, SEntity.class);
               
                for (SEntity s : children)
                    paintCount += paintWithCurrentColor(s);
            }

        }

        // Runs at every recursion level, so a deep assembly may call setModelModified(false)
        // several times in one action.
        if (paintCount > 0)
            ProductModelHandlingPlugin.getInstance().setModelModified(false);

        return paintCount;
    }
    
    /**
     * removePaint calls setMaterials first to strip overrides and count changes; visualize is
     * later invoked through the visualization plugin to reset the shown colours of the same
     * components.
     */
    private static final class RemovePaintTask extends VisualizationTask
    {
        private final Collection<IComponent> components;
        
        private RemovePaintTask(Collection<IComponent> components)
        {
            this.components = components;
        }
        
        @Override
        public void visualize(VisualizationInterface visualizationInterface)
        {
            // Highlighting is cleared once per task, before the tree walk.
            visualizationInterface.resetHighlighted();

            for (IComponent c : components)
                if (c instanceof SEntity)
                    visualize(visualizationInterface, (SEntity) c);
        }

        /**
         * Follows the same walk as setMaterials: visible leaves get their colour reset, entities
         * without geometry recurse into their SDecomposes children, hidden leaves are skipped.
         */
        private void visualize(VisualizationInterface visualizationInterface, SEntity sentity)
        {
            GEntity geometry = sentity.getGeometry();
            
            if (geometry != null)
            {
                if (geometry.getPresentationType() == GEntity.VISIBLE)
                {
                    visualizationInterface.resetColor(sentity);
                }
            }
            else
            {
                Collection<SEntity> children = sentity.getRelated(SDecomposes.class, true, SEntity.class);
               
                for (SEntity s : children)
                    visualize(visualizationInterface, s);
            }

        }

        private int setMaterials()
        {
            int paintCount = 0;
            
            for (IComponent c : components)
                if (c instanceof SEntity)
                    paintCount += setMaterials((SEntity) c);
            
            return paintCount;
        }

        private int setMaterials(SEntity sentity)
        {
            int paintCount = 0;
            
            GEntity geometry = sentity.getGeometry();
            
            if (geometry != null)
            {
                if (geometry.getPresentationType() == GEntity.VISIBLE)
                {
                    // The material is read before and after removeValue; a leaf whose value is
                    // equal afterwards adds nothing to the count.
                    MaterialInfo oldMaterial = geometry.material.getValue();
                    geometry.material.removeValue();
                    MaterialInfo newMaterial = geometry.material.getValue();
                    
                    if (!oldMaterial.equals(newMaterial))
                        ++paintCount;
                }
            }
            else
            {
                Collection<SEntity> children = sentity.getRelated(SDecomposes.class, true, SEntity.class);
               
                for (SEntity s : children)
                    paintCount += setMaterials(s);
            }
            
            return paintCount;
        }
    }
    
    /**
     * Paints components with one fixed colour and transparency: setMaterials writes and counts the
     * new materials, and visualize sets the same colour in the view for each visible leaf.
     */
    private static final class PaintSelectionTask extends VisualizationTask
    {
        private final Collection<IComponent> components;
        private final Color3f color;
        private final float transparency;
        private final MaterialInfo materialInfo;
        
        private PaintSelectionTask(Collection<IComponent> components, Color color, float transparency)
        {
            this.components = components;
            // Color3f(Color) converts the AWT 0..255 components to 0..1 floats, e.g. Color(255,
            // 128, 0) becomes about (1.0, 0.502, 0.0).
            this.color = new Color3f(color);
            this.transparency = transparency;
            this.materialInfo = new MaterialInfo(this.color, transparency);
        }
        
        @Override
        public void visualize(VisualizationInterface visualizationInterface)
        {
            visualizationInterface.resetHighlighted();

            for (IComponent c : components)
                if (c instanceof SEntity)
                    visualize(visualizationInterface, (SEntity) c);
        }

        private void visualize(VisualizationInterface visualizationInterface, SEntity sentity)
        {
            GEntity geometry = sentity.getGeometry();
            
            if (geometry != null)
            {
                if (geometry.getPresentationType() == GEntity.VISIBLE)
                {
                    // The view gets the raw colour and transparency, not the MaterialInfo.
                    visualizationInterface.setColor(sentity, this.color, this.transparency);
                }
            }
            else
            {
                Collection<SEntity> children = sentity.getRelated(SDecomposes.class, true, SEntity.class);
               
                for (SEntity s : children)
                    visualize(visualizationInterface, s);
            }

        }
        
        public int setMaterials()
        {
            int paintCount = 0;
            
            for (IComponent c : components)
                if (c instanceof SEntity)
                    paintCount += setMaterials((SEntity) c);
            
            return paintCount;
        }

        private int setMaterials(SEntity sentity)
        {
            int paintCount = 0;
            
            GEntity geometry = sentity.getGeometry();
            
            if (geometry != null)
            {
                if (geometry.getPresentationType() == GEntity.VISIBLE)
                {
                    MaterialInfo oldMaterial = geometry.material.getValue();
                    
                    // Uses equals on the task's MaterialInfo, so a leaf that already has an equal
                    // colour and transparency is neither counted nor rewritten.
                    if (!this.materialInfo.equals(oldMaterial))
                    {
                        ++paintCount;
                        geometry.material.setValue(this.materialInfo, true);
                    }
                }
            }
            else
            {
                Collection<SEntity> children = sentity.getRelated(SDecomposes.class, true, SEntity.class);
               
                for (SEntity s : children)
                    paintCount += setMaterials(s);
            }
            
            return paintCount;
        }

    }
}
