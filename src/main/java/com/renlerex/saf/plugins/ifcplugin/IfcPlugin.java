/*
 * Singleton plugin that hooks IFC import into the CAD application. It registers the IFC icon and a
 * property-set colour, lazily creates the import, merge and update actions, and forwards every
 * plugin event to them. Outside viewer sessions it starts a low-priority worker that runs queued
 * ModelUpdateTask objects, plus a timer that runs the file watcher. Model open, modify and
 * import-end events refresh the watcher, and model close clears it. User preferences keep the
 * ignored property-set name patterns, as a serialized Vector, and the import charset.
 */
package com.renlerex.saf.plugins.ifcplugin;

import com.renlerex.icons.Icons;
import com.renlerex.sae.redox.Session;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.ui.SwingWorker;
import com.renlerex.sae.util.Utils;
import com.renlerex.saf.core.PluginSettingsPanel;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.core.ui.ResourceType;
import com.renlerex.saf.core.ui.SafOpenDialog;
import com.renlerex.saf.plugins.cadplugin.CadPlugin;
import com.renlerex.saf.plugins.cadplugin.CadPluginStateChangedEvent;
import com.renlerex.saf.plugins.cadplugin.CadPluginStateEventTypes;
import com.renlerex.saf.plugins.componentviewerplugin.ComponentViewerPlugin;
import com.renlerex.saf.plugins.filteringplugin.Operators;
import com.renlerex.saf.plugins.ifcplugin.actions.IfcUpdateAction;
import com.renlerex.saf.plugins.ifcplugin.actions.ImportIFCAction;
import com.renlerex.saf.plugins.ifcplugin.ui.IfcPluginSettingsPanel;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateChangedEvent;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateEventTypes;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.prefs.Preferences;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IfcPlugin extends CadPlugin
{
    /**
     * Consumer side of addModelUpdateTask. Waiting and notifying use this thread's monitor;
     * adding, merging and draining use the queue's monitor.
     */
    private final class UpdateTaskThread extends Thread
    {
        /**
         * Only addModelUpdateTask adds to it, and only when it is empty, so it holds at most one
         * pending task.
         */
        private final ConcurrentLinkedQueue<ModelUpdateTask> taskQueue =
                new ConcurrentLinkedQueue<ModelUpdateTask>();

        private UpdateTaskThread()
        {
            setPriority(Thread.MIN_PRIORITY);
            setName("Update Queue");
        }

        @Override
        public void run()
        {
            while (true)
            {
                // The thread sleeps while the queue is empty. An interrupt is printed and the loop
                // simply waits again.
                synchronized (this)
                {
                    try
                    {
                        // The emptiness check and wait() both happen under this thread's monitor,
                        // and the producer's notify needs that monitor too. A task added just
                        // before the wait therefore cannot be missed, and the loop also absorbs
                        // spurious wakeups.
                        while (taskQueue.isEmpty())
                        {
                            wait();
                        }
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
                // A task that throws ends this pass; tasks still queued run in the next pass.
                try
                {
                    // Draining under the queue lock blocks addModelUpdateTask while a task runs,
                    // so new work is only merged into tasks not yet polled.
                    synchronized (taskQueue)
                    {
                        while (!taskQueue.isEmpty())
                        {
                            ModelUpdateTask task = taskQueue.poll();
                            task.run();
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    private static final Logger LOG = LoggerFactory.getLogger(IfcPlugin.class);
    private final IfcAndDwgFileWatcher ifcAndDwgFileWatcher = new IfcAndDwgFileWatcher();
    private final Preferences userPref = Preferences.userNodeForPackage(getClass());

    private static final String IGNORED_PROPERTY_SETS_KEY = "IGNORED_PROPERTY_SETS";
    private static final String CHARSET_KEY = "charset";

    private ImportIFCAction importIfcAction = null;
    private ImportIFCAction mergeIfcAction = null;
    private IfcUpdateAction ifcUpdateAction = null;

    private static IfcPlugin instance = null;

    private final UpdateTaskThread updateTaskThread;

    /**
     * Private; the single instance comes from getInstance.
     */
    private IfcPlugin()
    {
        ComponentViewerPlugin cvp = ComponentViewerPlugin.getInstance();
        if (Utils.isMac)
        {
            cvp.setPropertySetSourceColor("IFC", new Color(50, 50, 255));
        }
        else
        {
            cvp.setPropertySetSourceColor("IFC", new Color(109, 129, 170));
        }

        // In viewer sessions there is no worker thread, so addModelUpdateTask can only be used
        // outside them.
        if (!Session.isViewer())
        {
            updateTaskThread = new UpdateTaskThread();
            updateTaskThread.start();

            Timer fileWatcherTimer = new Timer("Update Timer");
            // The watcher first runs 100 ms after start, then every 3300 ms.
            fileWatcherTimer.schedule(ifcAndDwgFileWatcher, 100, 3300);
        }
        else
        {
            updateTaskThread = null;
        }

        ImageIcon icon = Icons.getIcon("/icons/file/iai_16x16.png");
        String type = ResourceType.Model.name();

        // The three extensions share one icon in the open dialog.
        SafOpenDialog.registerIcon(type, ".ifc", icon);
        SafOpenDialog.registerIcon(type, ".ifczip", icon);
        SafOpenDialog.registerIcon(type, ".zip", icon);
    }

    private IfcPluginSettingsPanel getIfcPluginSettingsPanel()
    {
        return new IfcPluginSettingsPanel(this);
    }

    /**
     *
     * @return instance
     */
    public static IfcPlugin getInstance()
    {
        // Created on first call; every later call returns the same object.
        if (instance == null)
        {
            instance = new IfcPlugin();
        }
        return instance;
    }

    @Override
    public PluginSettingsPanel[] getSettingsPanels()
    {
        // A new settings panel is built on each call.
        PluginSettingsPanel ifcSettings = getIfcPluginSettingsPanel();
        PluginSettingsPanel[] settingsPanels = {ifcSettings};
        return settingsPanels;
    }

    @Override
    public ResourceBundle initResources(Locale currentLocale)
    {
        ResourceBundle pluginResources = ResourceBundle.getBundle(
                "com.renlerex.saf.plugins.ifcplugin.res.IfcPlugin", currentLocale);
        return pluginResources;
    }

    public void addModelUpdateTask(ModelUpdateTask task)
    {
        synchronized (updateTaskThread.taskQueue)
        {
            // While the worker is idle, a second call before it polls is merged into the first
            // task instead of queued.
            ModelUpdateTask updateTask = updateTaskThread.taskQueue.peek();

            //is the current task mergeable
            if (updateTask == null)
            {
                LOG.debug("Adding new update task: " + task);
                updateTaskThread.taskQueue.add(task);
            }
            else
            {
                LOG.debug("Merging update task: " + task + " to " + updateTask);
                updateTask.merge(task);
            }
        }
        synchronized (updateTaskThread)
        {
            // Notified after the queue lock is released, so the woken worker can take that lock to
            // drain.
            updateTaskThread.notify();
        }
    }

    @Override
    public void update(PluginStateChangedEvent event)
    {
        // Each getter creates its action on first use, so all three exist after the first event.
        getImportIFCAction().reactToPluginEvent(event);
        getMergeIfcAction().reactToPluginEvent(event);
        getIfcUpdateAction().reactToPluginEvent(event);

        boolean updateFileWatcher = false;
        boolean clearFileWatcher = false;

        if (event instanceof ModelHandlingPluginStateChangedEvent)
        {
            if (event.getPlugin() instanceof ProductModelHandlingPlugin)
            {
                ModelHandlingPluginStateChangedEvent<SModel> mhpsce = (ModelHandlingPluginStateChangedEvent<SModel>) event;

                // Opening or modifying a product model re-reads file timestamps; closing it clears
                // them.
                if (ModelHandlingPluginStateEventTypes.MODEL_OPENED == mhpsce.getType()
                        || ModelHandlingPluginStateEventTypes.MODEL_MODIFIED == mhpsce.getType())
                {
                    updateFileWatcher = true;
                }
                else if (ModelHandlingPluginStateEventTypes.MODEL_CLOSED == mhpsce.getType())
                {
                    clearFileWatcher = true;
                }
            }
        }
        else if (event.getPlugin() instanceof CadPlugin && event instanceof CadPluginStateChangedEvent)
        {
            CadPluginStateChangedEvent cpsce = (CadPluginStateChangedEvent)event;

            if (CadPluginStateEventTypes.IMPORT_ENDED == cpsce.getType())
            {
                updateFileWatcher = true;
            }
        }

        if (updateFileWatcher)
        {
            // The refresh runs in a SwingWorker started here, not on the thread that delivered the
            // event.
            SwingWorker refreshWorker = new SwingWorker("Refreshing file timestamps")
            {
                @Override
                public Object construct()
                {
                    ifcAndDwgFileWatcher.refresh();
                    return null;
                }
            };
            refreshWorker.start();
        }
        if (clearFileWatcher)
        {
            ifcAndDwgFileWatcher.clear();
        }
    }

    public ImportIFCAction getImportIFCAction()
    {
        if (importIfcAction == null)
        {
            // false builds the plain import action; the merge getter below passes true.
            importIfcAction = new ImportIFCAction(this, false);
        }
        return importIfcAction;
    }

    public ImportIFCAction getMergeIfcAction()
    {
        if (mergeIfcAction == null)
        {
            mergeIfcAction = new ImportIFCAction(this, true);
        }
        return mergeIfcAction;
    }

    public IfcUpdateAction getIfcUpdateAction()
    {
        if (ifcUpdateAction == null)
        {
            ifcUpdateAction = new IfcUpdateAction(this);
        }
        return ifcUpdateAction;
    }

    public boolean isPropertySetIgnored(String setName)
    {
        // Null or empty patterns are skipped; the first pattern that Operators.MATCHES accepts
        // makes the set ignored.
        List<String> ignoredNames = getIgnoredPropertysets();
        Iterator<String> iter = ignoredNames.iterator();
        while (iter.hasNext())
        {
            String ignoredName = iter.next();
            if (ignoredName != null && ignoredName.length() > 0)
            {
                if (Operators.MATCHES.accept(setName, ignoredName))
                {
                    return true;
                }
            }
        }
        return false;
    }

    private Vector<String> ignoredPropertySets = null;

    public List<String> getIgnoredPropertysets()
    {
        // Read from preferences once and cached; later changes go through setIgnoredPropertysets.
        if (ignoredPropertySets == null)
        {
            byte[] byteArray = userPref.getByteArray(IGNORED_PROPERTY_SETS_KEY, null);
            if (byteArray != null)
            {
                ByteArrayInputStream bis = new ByteArrayInputStream(byteArray);
                try
                {
                    ObjectInputStream ois = new ObjectInputStream(bis);
                    Vector storedValue = (Vector) ois.readObject();
                    // Two stored forms are accepted: a flat Vector of names, or a Vector of rows
                    // whose first column is the name. An empty stored Vector takes the flat path
                    // and stays empty, so no default is added.
                    if ( (!storedValue.isEmpty()) && (storedValue.get(0) instanceof Vector))
                    {
                        //stored as rows; the name is the first column
                        ignoredPropertySets = new Vector<String>();
                        Iterator vectors = storedValue.iterator();
                        while (vectors.hasNext())
                        {
                            Vector row = (Vector) vectors.next();
                            ignoredPropertySets.add((String)row.get(0));
                        }
                    }
                    else
                    {
                        ignoredPropertySets = storedValue;
                    }
                    ois.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                catch (ClassNotFoundException e)
                {
                    e.printStackTrace();
                }
            }
            // Nothing stored, or a read that failed before assignment, gives the default list
            // containing "PSet_Draughting".
            if (ignoredPropertySets == null)
            {
                ignoredPropertySets = new Vector<String>();
                ignoredPropertySets.add("PSet_Draughting");
            }
        }
        // Callers get a read-only view and cannot edit the cached list directly.
        return Collections.unmodifiableList(ignoredPropertySets);
    }

    public void setIgnoredPropertysets(List<String> newData)
    {
        // Copies newData and saves it in the flat form that getIgnoredPropertysets reads back.
        ignoredPropertySets = new Vector<String>(newData);
        try
        {

            ByteArrayOutputStream bos = new ByteArrayOutputStream(300);
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(ignoredPropertySets);
            oos.close();

            userPref.putByteArray(IGNORED_PROPERTY_SETS_KEY, bos.toByteArray());
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public void setCharSet(String charset)
    {
        // Stored without validation; getCharset checks the name when reading it.
        userPref.put(CHARSET_KEY, charset);
    }

    public Charset getCharset()
    {
        // No stored name, or one Charset.forName rejects, falls back to the platform default
        // charset.
        String charSetName = userPref.get(CHARSET_KEY, null);
        Charset charset = Charset.defaultCharset();
        if (charSetName != null)
        {
            try
            {
                charset = Charset.forName(charSetName);

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return charset;
    }

    public void refreshModelsToUpdate()
    {
        // Refreshes on the calling thread, unlike the worker-based refresh in update.
        if (ifcAndDwgFileWatcher != null)
        {
            ifcAndDwgFileWatcher.refresh();
        }
    }

    @Override
    public boolean hasSettingsPanels()
    {
        return true;
    }

    @Override
    public Icon getIcon()
    {
        return Icons.getIcon("/icons/file/iai_16x16.png");
    }
}
