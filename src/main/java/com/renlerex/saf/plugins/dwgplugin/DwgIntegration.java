package com.renlerex.saf.plugins.dwgplugin;

import com.renlerex.sae.cad.ImportInterface;
import com.renlerex.sae.geometry.Layer;
import com.renlerex.sae.geometry.MappedGeometry;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.saf.plugins.dwgplugin.data.DataUtils;
import com.renlerex.saf.plugins.dwgplugin.data.DwgEntity;
import com.renlerex.saf.plugins.dwgplugin.data.DwgItem;
import com.renlerex.saf.plugins.dwgplugin.data.DwgLayer;
import com.renlerex.saf.plugins.dwgplugin.settings.DwgApplicationSetting;

import java.io.File;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

/**
 * Is being passed to the {@link DwgFile} to take incoming notifications from {@code parseData}
 * calls.
 */
public class DwgIntegration extends ImportInterface implements DwgIntegrationInterface
{
    private final Converter converter = new Converter();
    /**
     * Consumes dwgItems while the parser keeps adding them; it stops once end() sets closed.
     */
    private final Thread converterThread;
    private DwgApplicationSetting applicationSetting;
    /**
     * Holds items to retry in end(). Guarded by its own monitor.
     */
    private LinkedList<DwgItem> postponed;
    private final LinkedList<DwgItem> dwgItems = new LinkedList<DwgItem>();
    private final LinkedList<DwgResult> parsingResults = new LinkedList<DwgResult>();
    private DwgResult endingResult = null;
    /**
     * Seeded with the model's existing layers by name; add(DwgLayer, Layer) replaces entries with
     * the same name.
     */
    private HashMap<String, Layer> layers = new HashMap<String, Layer>();

    /**
     * Creates the DwgIntegration.
     *
     * @param model
     *            to be associated with {@link DwgFile}
     * @param file
     *            the imported file
     * @param creatorAppName
     *            name of DWG-creator application
     * @param unitRate
     *            length rate of the file units
     */
    public DwgIntegration(
        SModel model, File file, String creatorAppName, float unitRate)
    {
        postponed = new LinkedList<>();
        converterThread = new Thread(converter, "DWG Converter Thread");
        setRole("DWG");
        prepareModelForImport(file, model);
        // save source application, with double quotes replaced by spaces
        creatorAppName = creatorAppName.replace('\"', ' ').trim();
        getModel().setApplicationName(creatorAppName);
        final DwgApplicationSetting aSetting =
            DwgPlugin.getInstance().getApplicationSetting(creatorAppName);
        setApplicationSetting(aSetting);
        // -- available length conversion (asking by application setting)
        if (aSetting.getLengthUnit() == DwgApplicationSetting.LENGTH_CONVERSION.MODEL_UNIT) {
            // takes "rate" value provided by setup
            DataUtils.setLengthUnitRate(unitRate);
        } else {
            // takes "rate" value fixed for known unit
            DataUtils.setLengthUnitRate(aSetting.getLengthUnit().coefficient);
        }
        // collect layers already present in the model by name
        if (model != null) {
            final Enumeration<Layer> layers = model.getEntities(Layer.class);
            while (layers.hasMoreElements()) {
                final Layer layer = layers.nextElement();
                this.layers.put(layer.name.getValue(), layer);
            }
        }
        // Started last so that converted items see the settings, rate and layers.
        converterThread.start();
    }

    public DwgApplicationSetting getApplicationSetting()
    {
        return applicationSetting;
    }

    public void setApplicationSetting(DwgApplicationSetting applicationSetting)
    {
        this.applicationSetting = applicationSetting;
    }

    public void clearParsingResults()
    {
        parsingResults.clear();
    }

    public LinkedList<DwgResult> getParsingResults()
    {
        return parsingResults;
    }

    /**
     * Call after end()
     *
     * @return resulting code of parsing by ending if it was called, otherwise null
     */
    public DwgResult getEndingResult()
    {
        return endingResult;
    }

    /**
     * Stores layer in lookup table.
     *
     * @param dwgLayer
     *            to be used as key.
     * @param layer
     *            to be stored.
     */
    public void add(DwgLayer dwgLayer, Layer layer)
    {
        add((DwgEntity) dwgLayer, (Entity) layer);
        layers.put(dwgLayer.getName(), layer);
    }

    /**
     * @param name
     *            string representing layer name as it appears in DWG file.
     * @return layer instance if any stored by the name supplied.
     */
    public Layer getLayer(String name)
    {
        return layers.get(name);
    }

    /**
     * Assigns dwgEntity a new Renlerex's entity.
     *
     * @param dwgEntity
     *            entity to be mapped.
     * @param entity
     *            composed by renlerex infrastructure.
     */
    public void add(DwgEntity dwgEntity, Entity entity)
    {
        getModel().add(entity);

        // A MappedGeometry is keyed by its source, so get returns the source while the model holds
        // the mapped entity.
        if (entity instanceof MappedGeometry) {
            entity = ((MappedGeometry) entity).getSource();
        }
        keyTable.put(dwgEntity.getId(), entity);
    }

    /**
     * Returns the Renlerex entity mapped to the given DWG entity id.
     *
     * @param id
     *            ID of DWG entity
     * @return Renlerex's entity that was mapped during conversion
     */
    public Entity get(String id)
    {
        return (Entity) keyTable.get(id);
    }

    @Override
    public SEntity getComponentInstance(Class<? extends SEntity> clazz, String unId)
    {
        return super.getComponentInstance(clazz, unId);
    }

    private class Converter implements Runnable
    {
        boolean closed = false;

        @Override
        public void run()
        {
            while (!closed) {
                try {
                    // This lock is held for the whole drain, so add() blocks while items convert.
                    synchronized (dwgItems) {
                        while (!dwgItems.isEmpty()) {
                            final DwgItem item = dwgItems.removeFirst();
                            boolean success = true;
                            try {
                                // An item is postponed when convert returns false. An exception
                                // leaves success true, so that item is postponed and retried in
                                // end().
                                success = !item.convert(DwgIntegration.this);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (success) {
                                synchronized (postponed) {
                                    postponed.add(item);
                                }
                            }
                        }
                    }
                    synchronized (dwgItems) {
                        // Woken by add() or by end(); rechecks the condition against spurious
                        // wakeups.
                        while (dwgItems.isEmpty() && !closed) {
                            dwgItems.wait();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void add(DwgItem data)
    {
        // Null items are ignored.
        if (data != null) {
            synchronized (dwgItems) {
                dwgItems.add(data);
                dwgItems.notify();
            }
        }
    }

    @Override
    public void inform(int resultCode)
    {
        final DwgResult result = new DwgResult().set(resultCode);
        parsingResults.add(result);
    }

    @Override
    public void inform(int resultCode, String arg1)
    {
        final DwgResult result = new DwgResult().set(resultCode, arg1);
        parsingResults.add(result);
    }

    @Override
    public void end()
    {
        // The last reported result becomes the ending result and is removed, so getParsingResults
        // keeps only the earlier ones.
        if (!parsingResults.isEmpty()) {
            endingResult = parsingResults.getLast();
            parsingResults.removeLast();
        } else {
            endingResult = null;
        }
        // Move the remaining unconverted items to the postponed ones.
        synchronized (dwgItems) {
            postponed.addAll(dwgItems);
            dwgItems.clear();
        }
        // retry postponed items as long as the number of remaining ones decreases
        synchronized (postponed) {
            int previousSize;
            // Repeats while a pass shrinks the list. For example, 5 items with 2 converted leaves
            // 3 and triggers another pass; a pass converting 0 stops. The loop ends because the
            // size cannot shrink forever.
            do {
                previousSize = postponed.size();
                for (final Iterator<DwgItem> i = postponed.iterator(); i.hasNext();) {
                    final DwgItem item = i.next();
                    boolean success = false;
                    try {
                        // Here true means converted, so the item is dropped from postponed.
                        success = item.convert(this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (success) {
                        i.remove();
                    }
                }
            } while (previousSize > postponed.size());
        }
        // stop converter
        converter.closed = true;
        synchronized (dwgItems) {
            dwgItems.notify();
        }
        // remove entities of the model that were not mapped during this import
        final Set ids = keyTable.keySet();
        final SModel model = getModel();
        // Deletions are collected first so the enumeration is not modified while it is being
        // iterated.
        final HashSet<SEntity> toDelete = new HashSet<>();
        for (final Enumeration<SEntity> entities = model.getEntities(SEntity.class); entities
            .hasMoreElements();) {
            final SEntity sEntity = entities.nextElement();
            if (!ids.contains(sEntity.getUniqueId())) {
                toDelete.add(sEntity);
            }
        }
        for (final SEntity sEntity : toDelete) {
            model.deleteImportedEntity(sEntity, false);
        }
        // Called only after the stale entities are deleted.
        model.importEnd();
    }

}
