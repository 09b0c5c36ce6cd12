/*
 * Connects model GEntity objects to the Java3D scene model by creating or removing scene
 * presentations for each GEntity's parent SEntity and for the SEntities related to it through
 * SDecomposes. createPresentations rebuilds every presentation for a model, optionally showing a
 * progress dialog. It then rebuilds the model tree and replaces the interference detector. The
 * lifecycle methods record a status. open flags the geometry for refresh, and close clears the key
 * table and drops the detector. A single shared instance is reached through getInstance.
 */
package com.renlerex.sae.cad;

import com.renlerex.sae.TaskProgressMonitor;
import com.renlerex.sae.cad.java3d.J3dInterferenceDetector;
import com.renlerex.sae.cad.java3d.J3dIntersection;
import com.renlerex.sae.geometry.GEntity;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.redox.ExternalFile;
import com.renlerex.sae.redox.Item;
import com.renlerex.sae.redox.Model;
import com.renlerex.sae.res.SaeRes;
import com.renlerex.sae.renlerex.SDecomposes;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.SceneModel;

import java.awt.Component;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.Enumeration;
import java.util.SortedSet;

public class Java3dInterface extends Interface<GEntity>
{
    private static Java3dInterface instance = null;
    
    /**
     * The instance is created on the first call and returned unchanged afterwards.
     */
    public static Java3dInterface getInstance()
    {
        if (instance == null)
        {
            instance = new Java3dInterface();
        }
        
        return instance;
    }

    /**
     * Accepts only entities whose parent is an SEntity, which are the only ones getSEntity can
     * turn into a presentation.
     */
    private static final EntityFilterInterface GENTITY_FILTER = new EntityFilterInterface()
        {
            private static final long serialVersionUID = 1L;

            public boolean accept(Entity entity)
            {
                return entity.getParent() instanceof SEntity;
            }
        };

    /**
     * Null until createPresentations runs and again after close, so callers of
     * getInterferenceDetector must handle null.
     */
    private transient J3dInterferenceDetector interferenceDetector = null; 

    public J3dInterferenceDetector getInterferenceDetector()
    {
        return interferenceDetector;
    }

    @Override
    public void createPresentations(Component parentComponent, Model model,
        Class<GEntity> entityClass)
    {
        int totalCount = 0;

        TaskProgressMonitor taskProgressMonitor = null;
        // A progress dialog and its total count are only set up when a parent component is given.
        if (parentComponent != null)
        {
            totalCount = model.getComponentCount(entityClass, true);

            String message = SaeRes.getString("CREATING_GEOMETRY");
            taskProgressMonitor = new TaskProgressMonitor(parentComponent, message, 1);
        }

        int count = 0;
        Enumeration<GEntity> enu = model.getEntities(entityClass);
        while (enu.hasMoreElements())
        {
            // Each entity is removed before it is recreated, so an existing presentation is
            // replaced rather than duplicated. A failure on one entity is printed and the loop
            // moves on.
            try
            {
                GEntity entity = enu.nextElement();
                removePresentation(entity);
                createPresentation(entity);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

            if (taskProgressMonitor != null)
            {
                // The count grows for failed entities too, so progress still reaches totalCount.
                ++count;
                taskProgressMonitor.setProgress(count, totalCount);
            }
        }
        if (taskProgressMonitor != null)
        {
            taskProgressMonitor.close();
        }

        // The model tree is built only after all presentations exist.
        Java3dPlugin.getInstance().getSceneModel().buildModelTree(parentComponent);

        // The previous detector and the shared J3dIntersection cache are cleared before the new
        // detector is created, so the new detector starts from an empty cache.
        if (interferenceDetector != null)
        {
            interferenceDetector.clear();
        }
        J3dIntersection.clearCache();
        interferenceDetector = new J3dInterferenceDetector();
    }

    public void setNeedsRefreshing(boolean needsRefreshing)
    {
        this.needsRefreshing = needsRefreshing;
    }

    /**
     * Set by open, and reset by refreshGeometry when it runs.
     */
    private boolean needsRefreshing = false;

    @SuppressWarnings("unchecked")
    private void refreshGeometry(Component parentComponent, Model model,
        @SuppressWarnings("rawtypes")
        Class entityClass)
    {
        // Runs at most once per open: the flag is cleared before the loop, even if some entities
        // then fail.
        if (!needsRefreshing)
        {
            return;
        }

        GEntity[] gentities = (GEntity[])model.findAll(entityClass, GENTITY_FILTER);
        needsRefreshing = false;
        TaskProgressMonitor taskProgressMonitor = null;
        String message = SaeRes.getString("CREATING_GEOMETRY");
        if (parentComponent != null)
        {
            taskProgressMonitor = new TaskProgressMonitor(parentComponent, message, 1);
        }

        // Unlike createPresentations, entities are not removed first. Progress is reported before
        // each item, so the last value shown is length minus one.
        for (int i = 0; i < gentities.length; ++i)
        {
            if (taskProgressMonitor != null)
            {
                taskProgressMonitor.setProgress(i, gentities.length);
            }
            try
            {
                createPresentation(gentities[i]);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        if (taskProgressMonitor != null)
        {
            taskProgressMonitor.close();
        }
    }

    @Override
    public void start(ExternalFile eFile)
    {
        setStatus(STARTED);
    }

    @Override
    public void exit()
    {
        setStatus(EXITED);
    }

    @Override
    public void open(ExternalFile file) throws FileNotFoundException
    {
        setStatus(OPENED);
        // Marks the geometry so the next refreshGeometry call recreates presentations.
        needsRefreshing = true;
    }

    @Override
    public void close()
    {
        // After the detector is dropped, getInterferenceDetector returns null until
        // createPresentations runs again.
        keyTable.clear();
        setStatus(CLOSED);

        if (interferenceDetector != null)
        {
            interferenceDetector.clear();
            interferenceDetector = null;
        }
    }

    @Override
    public void save(ExternalFile file)
    {
    }

    @Override
    public void saveAs(File file)
    {
    }

    /**
     * Deleting is handled exactly as closing.
     */
    @Override
    public void delete()
    {
        close();
    }

    /**
     * Returns the parent of a GEntity when that parent is an SEntity, returns an SEntity
     * unchanged, and returns null for anything else, including null.
     */
    private static SEntity getSEntity(Object entity)
    {
        SEntity sentity = null;

        if (entity instanceof GEntity)
        {
            GEntity gentity = (GEntity)entity;
            Item parent = gentity.getParent();
            if (parent instanceof SEntity)
            {
                sentity = (SEntity)parent;
            }
        }
        else if (entity instanceof SEntity)
        {
            sentity = (SEntity)entity;
        }

        return sentity;
    }

    @Override
    public void removePresentation(String identifier)
    {
        // An unknown identifier yields null, which removePresentation(GEntity) accepts without
        // removing anything. The key is removed afterwards either way.
        GEntity gentity = keyTable.get(identifier);
        removePresentation(gentity);
        keyTable.remove(identifier);
    }

    @Override
    public void removePresentation(GEntity gentity)
    {
        if (gentity != null)
        {
            gentity.checkHashValue();
        }
        SEntity sentity = getSEntity(gentity);
        if (sentity != null)
        {
            SceneModel sceneModel = Java3dPlugin.getInstance().getSceneModel();
            sceneModel.removePresentation(sentity);

            // The related SEntities are removed along with the SEntity itself, matching what
            // createPresentation adds.
            SortedSet<SEntity> children = sentity.getRelated(SDecomposes.class, false,
                SEntity.class);
            for (SEntity child : children)
            {
                sceneModel.removePresentation(child);
            }
            
            // Removing geometry invalidates the detector's intersections, but only when a detector
            // exists.
            if (getInterferenceDetector() != null)
            {
                getInterferenceDetector().setIntersectionsValidity(false);
            }
        }
    }

    @Override
    public String createPresentation(GEntity entity)
    {
        SEntity sentity = getSEntity(entity);
        // Deleted SEntities get no presentation, yet the entity's string is still returned.
        if (sentity != null && !sentity.isDeleted())
        {
            SceneModel sceneModel = Java3dPlugin.getInstance().getSceneModel();
            sceneModel.createPresentation(sentity);

            SortedSet<SEntity> children = sentity.getRelated(SDecomposes.class, false,
                SEntity.class);
            for (SEntity child : children)
            {
                sceneModel.createPresentation(child);
            }
        }

        return entity.toString();
    }
}
