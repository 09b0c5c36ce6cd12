package com.renlerex.saf.plugins.hyperlinkplugin;

import com.renlerex.icons.Icons;
import com.renlerex.resource.Resource;
import com.renlerex.resource.ResourceFile;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.redox.Hyperlink;
import com.renlerex.sae.redox.HyperlinkFilter;
import com.renlerex.sae.redox.HyperlinksTo;
import com.renlerex.sae.redox.Item;
import com.renlerex.sae.redox.Model;
import com.renlerex.sae.redox.Session;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.ui.CommitablePanel;
import com.renlerex.sae.ui.Ui;
import com.renlerex.sae.util.FileTypeFilter;
import com.renlerex.sae.util.Utils;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.ApplicationPaths;
import com.renlerex.saf.core.AskBeforeClosingPlugin;
import com.renlerex.saf.core.DefaultPlugIn;
import com.renlerex.saf.core.PlugInExitException;
import com.renlerex.saf.core.PluginSettingsPanel;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.core.javascript.JavaScriptUtils;
import com.renlerex.saf.core.settings.SettingGroup;
import com.renlerex.saf.core.settings.StringSetting;
import com.renlerex.saf.core.ui.CommitChangesDialog;
import com.renlerex.saf.core.ui.FileChooserExtension;
import com.renlerex.saf.core.ui.ResourceType;
import com.renlerex.saf.core.ui.SafOpenDialog;
import com.renlerex.saf.plugins.cadplugin.CadPluginStateChangedEvent;
import com.renlerex.saf.plugins.cadplugin.CadPluginStateEventTypes;
import com.renlerex.saf.plugins.checkingplugin.CheckingPlugin;
import com.renlerex.saf.plugins.filteringplugin.FilteringPlugin;
import com.renlerex.saf.plugins.hyperlinkplugin.ui.HyperlinkTemplateSettingPanel;
import com.renlerex.saf.plugins.hyperlinkplugin.ui.HyperlinkView;
import com.renlerex.saf.plugins.hyperlinkplugin.ui.SaveHyperlinkTemplatesPanel;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPlugin;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateChangedEvent;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateEventTypes;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.sai.pmi.IComponent;

import java.awt.AWTEvent;
import java.awt.Component;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.SortedSet;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the plugIn for hyperlinks.
 *
 */
public final class HyperlinkPlugin extends DefaultPlugIn implements AskBeforeClosingPlugin
{
    /**
     * The extension to use.
     */
    private static final String HYPERLINK_EXTENSION = ".hyperlink";



    /**
     * Filter for the hyperlink templates.
     */
    public static final FileTypeFilter HYPERLINK_TEMPLATE_FILTER = new FileTypeFilter(HYPERLINK_EXTENSION.substring(1));


    /**
     * Setting which stores the default hyperlink templates.
     */
    private final StringSetting defaultHyperlinkTemplates = new StringSetting("default-hyperlinks", "");


    /**
     * The setting group.
     */
    private final SettingGroup defaultTemplatesGroup = new SettingGroup("defaultTemplates");

    /**
     * The resource prefix for the {@code PluginSettingsPanel}.
     */
    private static final String SETTINGS_PREFIX = "SettingPanel.";


    /**
     * The default hyperlink template folder - where the templates are saved and loaded.
     */
    private static File hyperlinkTemplateFolder = null;


    /**
     * The most common icon for the hyperlink templates.
     */
    public static final Icon HYPERLINK_TEMPLATE_SETTINGS_ICON =
        Icons.getIcon("/icons/component/hyperlink_template_16x16.png");


    /**
     * Used for sorting the hyperlinks.
     */
    public static final Comparator<Object> HYPERLINK_COMPARATOR = new Comparator<Object>()
    {
        public int compare(Object o1, Object o2)
        {
            if (o1 == o2)
            {
                return 0;
            }
            if (o1 == null)
            {
                return -1;
            }
            if (o2 == null)
            {
                return 1;
            }
            return getDisplayName(o1).compareTo(getDisplayName(o2));
        }
    };


    private static String getDisplayName(Object o)
    {
        if (o instanceof Hyperlink)
        {
            return ((Hyperlink)o).getDisplayName();
        }
        else if (o instanceof HyperlinkTemplate)
        {
            return ((HyperlinkTemplate)o).getTopic();
        }
        return null;
    }


    /**
     * HyperlinkMatcher.
     */
    public static class HyperlinkMatcher implements EntityFilterInterface
    {
        private static final long serialVersionUID = 1L;


        private final Hyperlink link;


        /**
         * Constructor for HyperlinkMatcher.
         * 
         * @param link
         *            The hyperlink.
         */
        public HyperlinkMatcher(Hyperlink link)
        {
            this.link = link;
        }


        public boolean accept(Entity entity)
        {
            return link.equals(entity);
        }
    }

    /**
     * Compare hyperlinks by their amount of related items.
     */
    private class HyperlinkByCountComparator implements Comparator<String>
    {
        private final HashMap<String, Integer> counts;


        /**
         * Constructor for HyperlinkByCountComparator.
         * 
         * @param counts
         *            The counts for the hyperlinks.
         */
        HyperlinkByCountComparator(HashMap<String, Integer> counts)
        {
            this.counts = counts;
        }


        public int compare(String o1, String o2)
        {
            Integer count1 = counts.get(o1);
            Integer count2 = counts.get(o2);
            return count2 - count1;
        }
    }


    private static final Logger LOG = LoggerFactory.getLogger(HyperlinkPlugin.class);
    private boolean isFreshModel;

    /**
     * Accepts entities whose class is supported by the filtering plugin.
     */
    public static final EntityFilterInterface SUPPORTED_CLASSES_FILTER = new EntityFilterInterface()
    {
        private static final long serialVersionUID = 1L;


        public boolean accept(Entity entity)
        {
            return FilteringPlugin.isSupportedClass(entity.getClass());
        }
    };

    /**
     * The plugins instance.
     */
    private static HyperlinkPlugin INSTANCE;


    /**
     * The set of the default topics.
     */
    private ArrayList<String> defaultTopics;
    /**
     * The visual view of the plugin.
     */
    private HyperlinkView view;


    /**
     * Constructor for HyperlinkPlugin.
     */
    public HyperlinkPlugin()
    {
        defaultTemplatesGroup.addSetting(defaultHyperlinkTemplates);
        SafOpenDialog.registerIcon(HYPERLINK_EXTENSION, HYPERLINK_TEMPLATE_SETTINGS_ICON);
    }


    /**
     * Used for getting the instance of Hyperlinkplugin.
     * 
     * @return The instance.
     */
    public static HyperlinkPlugin getInstance()
    {
        if (INSTANCE == null)
        {
            INSTANCE = new HyperlinkPlugin();
            ProductModelHandlingPlugin productPlugin = ProductModelHandlingPlugin.getInstance();
            if (productPlugin != null)
            {
                productPlugin.addExtensionDataHandler(new HyperlinkExtensionDataHandler());
            }
        }
        return INSTANCE;
    }


    /**
     * Getting the hyperlink template folder.
     * 
     * @return The folder.
     */
    public static File getHyperlinkTemplateFolder()
    {
        if (hyperlinkTemplateFolder == null)
        {
            String defPath = new File(Application.getUserDataDirectory(),
                INSTANCE.getString("HyperlinkTemplatesDirectory")).getAbsolutePath();
            hyperlinkTemplateFolder = new File(ApplicationPaths.getPath("hyperlink_template_directory",
                defPath));
        }
        return hyperlinkTemplateFolder;
    }


    public void exit() throws PlugInExitException
    {

    }


    public void update(PluginStateChangedEvent event)
    {

        if (event instanceof ModelHandlingPluginStateChangedEvent
            && event.getPlugin() == ProductModelHandlingPlugin.getInstance())
        {
            ModelHandlingPluginStateEventTypes type = ((ModelHandlingPluginStateChangedEvent)event).getType();
            if (type == ModelHandlingPluginStateEventTypes.MODEL_MODIFIED
                || type == ModelHandlingPluginStateEventTypes.MODEL_CLOSED
                || type == ModelHandlingPluginStateEventTypes.MODEL_OPENED)
            {
                getView().update();
                if (type == ModelHandlingPluginStateEventTypes.MODEL_OPENED)
                {
                    fixRelativeHyperlinks();
                }
            }
            else if (type == ModelHandlingPluginStateEventTypes.MODEL_TO_BE_SAVED_AS)
            {
                File file = (File)event.getSource();
                for (Hyperlink hyperlink : getCurrentHyperlinks())
                {
                    if (hyperlink.isRelative() && hyperlink.isFile())
                    {
                        hyperlink.setRelativeTo(file.getParentFile());
                    }
                }
            }
        }
        else if (event instanceof ModelHandlingPluginStateChangedEvent
            && event.getPlugin() == CheckingPlugin.getInstance())
        {
            ModelHandlingPluginStateEventTypes type = ((ModelHandlingPluginStateChangedEvent)event).getType();
            if (type == ModelHandlingPluginStateEventTypes.MODEL_CLOSED)
            {
                getView().update();
            }
        }
        else if (event instanceof CadPluginStateChangedEvent)
        {
            CadPluginStateEventTypes type = ((CadPluginStateChangedEvent)event).getType();
            if (type.equals(CadPluginStateEventTypes.IMPORT_STARTED))
            {
                removeHyperlinks();
                SModel currentModel = ProductModelHandlingPlugin.getInstance().getCurrentModel();
                isFreshModel = currentModel == null || currentModel.find(SModel.class) == null;
            }
            else if (type.equals(CadPluginStateEventTypes.IMPORT_ENDED))
            {
                if (isFreshModel)
                {
                    for (Resource resource : getHyperlinkTemplatesFromFile())
                    {
                        HyperlinkTemplate template = openTemplate(resource);
                        if (template != null)
                        {
                            addHyperlinkTemplate(template);
                        }
                    }
                }
                applyHyperlinks();
                getView().update();
            }
        }
        else if (event instanceof HyperlinkPluginStateChangedEvent)
        {
            getView().update();
        }
    }


    /**
     * Used for making the relative hyperlinks relative to new place of the
     * current model.
     */
    private void fixRelativeHyperlinks()
    {
        int linksUpdated = 0;
        ProductModelHandlingPlugin plugin = ProductModelHandlingPlugin.getInstance();
        for (Hyperlink link : getCurrentHyperlinks())
        {
            if (link.isRelative() && link.isFile() && link.isAbsoluteUrl())
            {
                link.setUrl(getUrlRelativeToCurrentModel(plugin, plugin.getCurrentModel(), link.getUrl()));
                linksUpdated++;
            }
        }
        if (linksUpdated > 0)
        {
            SModel model = plugin.getCurrentModel();
            plugin.setModelModified(false);
            LOG.info("Updated Model : " + model.getFileName() + " Updated Hyperlinks : " + linksUpdated);
        }
    }


    /**
     * Used for removing hyperlinks from the current model using HyperlinksTo filters.
     */
    private void removeHyperlinks()
    {
        Collection<Hyperlink> links = getCurrentHyperlinks();
        for (Hyperlink link : links)
        {
            SortedSet<Item> related = link.getRelated(HyperlinksTo.class);
            for (Item item : related)
            {
                Collection<HyperlinkFilter<Item>> filters = link.getFilters();
                for (HyperlinkFilter<Item> filter : filters)
                {
                    if (filter != HyperlinkFilter.FixedFilter.INSTANCE && filter.accept(item))
                    {
                        link.unrelate(HyperlinksTo.class, item);
                        break;
                    }
                }
            }
        }
    }


    /**
     * This method is used for adding the hyperlinks to the current model if the
     * HyperlinksTo filters match to an item of the current model.
     */
    private void applyHyperlinks()
    {
        SModel m = ProductModelHandlingPlugin.getInstance().getCurrentModel();
        if (m == null)
        {
            return;
        }

        boolean added = false;

        Collection<Hyperlink> links = getCurrentHyperlinks();
        Enumeration<Entity> entities = m.getEntities();
        while (entities.hasMoreElements())
        {
            Entity entity = entities.nextElement();
            for (Hyperlink link : links)
            {
                Collection<HyperlinkFilter<Item>> filters = link.getFilters();
                for (HyperlinkFilter<Item> filter : filters)
                {
                    if ((filter != HyperlinkFilter.FixedFilter.INSTANCE) && (filter.accept(entity)))
                    {
                        link.relate(HyperlinksTo.class, entity);
                        added = true;
                    }
                }
            }
        }

        if (added)
        {
            HyperlinkPluginStateChangedEvent event =
                new HyperlinkPluginStateChangedEvent(this, HyperlinkPluginStateChangedEvent.Type.HYPERLINK_ADDED, null);
            firePlugInStateChangedEvent(event);
        }
    }


    @Override
    public ResourceBundle initResources(Locale currentLocale)
    {
        return ResourceBundle.getBundle("com.renlerex.saf.plugins.hyperlinkplugin.res.HyperlinkPlugin", currentLocale);
    }


    /**
     * Used for getting the hyperlink view. This is used in order to show the panel for changing the hyperlinks.
     * 
     * @return The hyperlink view.
     */
    public HyperlinkView getView()
    {
        if (view == null)
        {
            view = new HyperlinkView(this);
        }
        return view;
    }


    /**
     * Collects all the associated Hyperlinks for an item.
     * 
     * @param item
     *            The item.
     * @param hyperlinks
     *            The hyperlinks.
     */
    public void collectHyperlinks(Item item, Set<Hyperlink> hyperlinks)
    {
        hyperlinks.addAll(item.getHyperlinks());

        if (item instanceof SEntity)
        {
            SEntity entity = (SEntity)item;
            Collection<HyperlinkTemplate> templates = getCurrentHyperlinkTemplates();
            for (HyperlinkTemplate template : templates)
            {
                EntityFilterInterface filter = template.getTotalFilter();
                if (filter == null || filter.accept(entity))
                { // Only Entities can be part of the filter.
                    String url = template.getURL(entity);
                    if (url != null)
                    {
                        Hyperlink hlink = new Hyperlink(template, entity);
                        hyperlinks.add(hlink);
                    }
                }
            }
        }
    }


    /**
     * This method is used for getting the current hyperlink templates from
     * SModel.
     * 
     * @return The current hyperlink templates.
     */
    public Collection<HyperlinkTemplate> getCurrentHyperlinkTemplates()
    {
        SModel currentModel = ProductModelHandlingPlugin.getInstance().getCurrentModel();
        if (currentModel != null)
        {
            return currentModel.getHyperlinkTemplates();
        }
        return java.util.Collections.emptyList();
    }


    /**
     * Used for removing a hyperlink from the model.
     * 
     * @param link
     *            The link to remove.
     */
    public void removeHyperlink(Hyperlink link)
    {
        link.delete();
        HyperlinkPluginStateChangedEvent event =
            new HyperlinkPluginStateChangedEvent(this, HyperlinkPluginStateChangedEvent.Type.HYPERLINK_REMOVED, link);
        firePlugInStateChangedEvent(event);
        ProductModelHandlingPlugin.getInstance().setModelModified(false);
    }


    /**
     * Used for removing a hyperlink from the model.
     * 
     * @param plugin
     *            The {@code ModelHandlingPlugIn} to add a model.
     * @param link
     *            The hyperlink to remove.
     * @param filters
     *            The filters of the hyperlink.
     * @param items
     *            The items, which will be updated with the hyperlink.
     * @param <T>
     *            The Model to use.
     */
    public <T extends Model> void removeHyperlink(
        ModelHandlingPlugin<T> plugin,
        Hyperlink link,
        Collection<HyperlinkFilter<Item>> filters,
        Collection<Item> items)
    {
        for (HyperlinkFilter<Item> filter : filters)
        {
            link.removeFilter(filter);
        }
        for (Item item : items)
        {
            link.unrelate(HyperlinksTo.class, item);
        }
        HyperlinkPluginStateChangedEvent event =
            new HyperlinkPluginStateChangedEvent(this, HyperlinkPluginStateChangedEvent.Type.HYPERLINK_REMOVED, link);
        firePlugInStateChangedEvent(event);
        plugin.setModelModified(false);
    }


    /**
     * Used for unassigning a hyperlink from an item.
     * 
     * @param link
     *            The hyperlink to unassign.
     * @param selection
     *            The selection.
     */
    public void unassignHyperlink(Hyperlink link, Set<IComponent> selection, HyperlinkFilter<Item> oldFilter)
    {
        for (IComponent component : selection)
        {
            link.unrelate(HyperlinksTo.class, (Item)component, true);
        }
        // If the old filter is left unused, remove it.
        if (oldFilter != null)
        {
            SortedSet<Item> related = link.getRelated(HyperlinksTo.class);
            Collection<HyperlinkFilter<Item>> filters = link.getFilters();
            Iterator<Item> iterator = related.iterator();
            while (iterator.hasNext())
            {
                Item item = iterator.next();
                for (HyperlinkFilter<Item> filter : filters)
                {
                    if (!oldFilter.equals(filter) && filter.accept(item))
                    {
                        iterator.remove();
                        break;
                    }
                }
            }
            if (related.isEmpty())
            {
                link.removeFilter(oldFilter);
            }
        }
        HyperlinkPluginStateChangedEvent event =
            new HyperlinkPluginStateChangedEvent(this, HyperlinkPluginStateChangedEvent.Type.HYPERLINK_ADDED, link);
        firePlugInStateChangedEvent(event);
        ProductModelHandlingPlugin.getInstance().setModelModified(false);
    }


    /**
     * Used for assigning a hyperlink to an item.
     * 
     * @param link
     *            The hyperlink to assign.
     * @param selection
     *            The selection.
     * @param filter
     *            The filter of the hyperlink.
     */
    public void assignHyperlink(Hyperlink link, Set<IComponent> selection, HyperlinkFilter<Item> filter)
    {
        for (IComponent component : selection)
        {
            link.relate(HyperlinksTo.class, (Item)component, true);
        }
        if (!link.getFilters().contains(filter))
        {
            link.addFilter(filter);
        }
        HyperlinkPluginStateChangedEvent event =
            new HyperlinkPluginStateChangedEvent(this, HyperlinkPluginStateChangedEvent.Type.HYPERLINK_ADDED, link);
        firePlugInStateChangedEvent(event);
        ProductModelHandlingPlugin.getInstance().setModelModified(false);
    }


    /**
     * Used for adding a hyperlink to the model.
     * 
     * @param plugin
     *            The {@code ModelHandlingPlugIn} to add a model.
     * @param model
     *            The model to add.
     * @param url
     *            The url of the hyperlink.
     * @param topic
     *            The topic of the hyperlink.
     * @param relative
     *            {@code true} if the hyperlink is relative.
     * @param isFile
     *            {@code true} if the hyperlink is a file.
     * @param filters
     *            Tne filters for the hyperlink.
     * @param items
     *            The items, which will be updated with the hyperlink.
     * @param <T>
     *            The Model to use.
     */
    public <T extends Model> void addHyperlink(
        ModelHandlingPlugin<T> plugin,
        T model,
        String url,
        String topic,
        boolean relative,
        boolean isFile,
        Collection<HyperlinkFilter<Item>> filters,
        Collection<Item> items)
    {
        Hyperlink link = new Hyperlink(url, topic, relative, isFile, filters);
        Enumeration<Hyperlink> links = model.getEntities(Hyperlink.class, new HyperlinkMatcher(link), false);
        if (links.hasMoreElements())
        {
            link = links.nextElement();
        }
        model.add(link);

        for (Item item : items)
        {
            link.relate(HyperlinksTo.class, item);
        }
        HyperlinkPluginStateChangedEvent event =
            new HyperlinkPluginStateChangedEvent(this, HyperlinkPluginStateChangedEvent.Type.HYPERLINK_ADDED, link);
        firePlugInStateChangedEvent(event);

        plugin.setModelModified(false);
    }


    /**
     * Used for adding a hyperlink template to the current model.
     * 
     * @param template
     */
    public void addHyperlinkTemplate(HyperlinkTemplate template)
    {
        ProductModelHandlingPlugin pPlugin = ProductModelHandlingPlugin.getInstance();
        pPlugin.getCurrentModel().addHyperlinkTemplate(template);
        HyperlinkPluginStateChangedEvent event =
            new HyperlinkPluginStateChangedEvent(this, HyperlinkPluginStateChangedEvent.Type.HYPERLINK_ADDED, template);
        firePlugInStateChangedEvent(event);
        pPlugin.setModelModified(false);
    }


    /**
     * Used for removing a template from the current model.
     * 
     * @param template
     */
    public void removeHyperlinkTemplate(HyperlinkTemplate template)
    {
        ProductModelHandlingPlugin pPlugin = ProductModelHandlingPlugin.getInstance();
        pPlugin.getCurrentModel().removeHyperlinkTemplate(template);
        HyperlinkPluginStateChangedEvent event =
            new HyperlinkPluginStateChangedEvent(this, HyperlinkPluginStateChangedEvent.Type.HYPERLINK_REMOVED, template);
        firePlugInStateChangedEvent(event);
        pPlugin.setModelModified(false);
    }


    /**
     * Makes the selected url relative to the current model.
     * The model is important because the url must be relative of the model.
     * 
     * @param plugin
     *            The plugin.
     * @param model
     *            The model to which the url must be relative.
     * @param url
     *            The url that is going to be checked.
     * @return The string of the relative URL.
     * @param <T>
     *            The Model to use.
     */
    public <T extends Model> String getUrlRelativeToCurrentModel(ModelHandlingPlugin<T> plugin, T model, String url)
    {

        File base = plugin.getFile(model).getParentFile();
        if (base != null)
        {
            File target = new File(url);
            return Utils.getRelativePath(target, base);
        }
        return url;

    }


    /**
     * Gets a vector of collected hyperlinks and hyperlink templates.
     * 
     * @return The vector of all hyperlinks.
     */
    public Vector<Object> getCurrentHyperlinksAndHyperlinkTemplates()
    {
        Vector<Object> hyperlinks = new Vector<Object>(getCurrentHyperlinks());
        hyperlinks.addAll(getCurrentHyperlinkTemplates());
        return hyperlinks;
    }


    /**
     * @return the hyperlinks of the current model
     */
    public Collection<Hyperlink> getCurrentHyperlinks()
    {
        SModel model = ProductModelHandlingPlugin.getInstance().getCurrentModel();
        if (model != null)
        {
            Collection<Hyperlink> links = new ArrayList<Hyperlink>();
            model.findAll(Hyperlink.class, Utils.ACCEPT_ALL_FILTER, false, links);
            return links;
        }
        return java.util.Collections.emptyList();
    }


    /**
     * Used for getting all the hyperlinks and hyperlink tempaltes which has been found.
     * 
     * @return An array of hyperlinks + hyperlink templates which are not "protected".
     *         Protection is found out via {@link Resource#isProtected()}
     */
    public Object[] getUnprotectedLinks()
    {
        HyperlinkPlugin plugin = HyperlinkPlugin.getInstance();

        Vector<Object> links = new Vector<Object>();
        if (JavaScriptUtils.isJavaScriptEditingEnabled())
        {
            Vector<Object> currentLinks = plugin.getCurrentHyperlinksAndHyperlinkTemplates();
            // remove protected hyperlinks from the list
            for (Object link : currentLinks)
            {
                if (link instanceof HyperlinkTemplate)
                {
                    HyperlinkTemplate template = (HyperlinkTemplate)link;
                    Resource resource = template.getResource();
                    if (resource != null && resource.isProtected())
                    {
                        // Skip protected templates
                        continue;
                    }
                }
                links.add(link);
            }
        }
        else
        {
            links = new Vector<Object>(plugin.getCurrentHyperlinks());
        }

        Collections.sort(links, HYPERLINK_COMPARATOR);
        return links.toArray();
    }


    /**
     * This method is used for getting the URLs and the amount of their
     * occurrences.
     * 
     * @return String[] The URLs.
     */
    public String[] getCurrentUrls()
    {

        HashMap<String, Integer> urls = new HashMap<String, Integer>();

        for (Hyperlink hyperlink : getCurrentHyperlinks())
        {
            Integer count = urls.get(hyperlink.getUrl());

            int currentCount = hyperlink.getRelated(HyperlinksTo.class).size();

            if (count == null)
            {
                urls.put(hyperlink.getUrl(), currentCount);
            }
            else
            {
                urls.put(hyperlink.getUrl(), count + currentCount);
            }
        }

        String[] urlArray = urls.keySet().toArray(new String[urls.keySet().size()]);
        Arrays.sort(urlArray, new HyperlinkByCountComparator(urls));

        return urlArray;
    }


    /**
     * This method is used for getting the distinct topics of all hyperlinks of the current model.
     * 
     * @return The topics of all hpyerlinks of a current model.
     */
    public String[] getCurrentTopics()
    {
        // Use HashSet to exclude duplicates
        HashSet<String> topics = new HashSet<String>();

        // Adding default topics
        topics.addAll(getDefaultTopics());

        for (Hyperlink hyperlink : getCurrentHyperlinks())
        {
            topics.add(hyperlink.getTopic());
        }

        String[] topicArray = topics.toArray(new String[topics.size()]);
        Arrays.sort(topicArray);

        return topicArray;
    }


    /**
     * Used for modifying a hyperlink.
     * 
     * @param plugin
     *            The {@code ModelHandlingPlugIn} to add a model.
     * @param model
     *            The model of the hyperlink.
     * @param link
     *            The hyperlink in the model.
     * @param url
     *            The url of the hyperlink.
     * @param topic
     *            The topic of the hyperlink.
     * @param relative
     *            {@code true} if the hyperlink is relative.
     * @param isFile
     *            {@code true} if the hyperlink is a file.
     * @param <T>
     *            The Model to use.
     */
    public <T extends Model> void modifyHyperlink(
        ModelHandlingPlugin<T> plugin,
        T model,
        Hyperlink link,
        String url,
        String topic,
        boolean relative,
        boolean isFile)
    {
        link.setUrl(url);
        link.setTopic(topic);
        link.setRelative(relative);
        link.setIsFile(isFile);
        HyperlinkPluginStateChangedEvent event =
            new HyperlinkPluginStateChangedEvent(this, HyperlinkPluginStateChangedEvent.Type.HYPERLINK_MODIFIED, link);
        firePlugInStateChangedEvent(event);
        plugin.setModelModified(false);
    }


    /**
     * This method is used for getting the default topics of a template.
     * 
     * @return Returns an array of default topics for a template.
     */
    private Collection<String> getDefaultTopics()
    {
        if (defaultTopics == null)
        {
            defaultTopics = new ArrayList<String>();
            String[] keys =
                new String[] {"HyperlinkEditorDialog.Topic.Manufacturer", "HyperlinkEditorDialog.Topic.Info",
                    "HyperlinkEditorDialog.Topic.Picture", "HyperlinkEditorDialog.Topic.Requirements"};

            for (String key : keys)
            {
                defaultTopics.add(getString(key));
            }

            // Sort the topics
            Collections.sort(defaultTopics);
        }
        return defaultTopics;
    }


    /**
     * Saves the template.
     * The previous version of the template will be overwriten.
     * If the template has not save location the saving is implicitly treated as
     * saveAs.
     * 
     * @param template
     *            The template which should be stored.
     * @param parent
     *            The parent component of the dialog.
     * @return false if the template is not savable or saving was cancelled
     */
    public boolean saveTemplate(HyperlinkTemplate template, Component parent)
    {
        boolean successful = false;
        if (template.isSavable())
        {
            Resource resource = template.getResource();
            File file = null;
            if (resource instanceof ResourceFile)
            {
                file = ((ResourceFile)resource).getFile();
            }
            if (file == null)
            {
                successful = saveTemplateAs(template, parent);
            }
            else
            {
                if (resource != null)
                {
                    try
                    {
                        try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(file)))
                        {
                            oos.writeObject(template);
                        }
                        // Cleared only after a successful write, so a failed save stays modified.
                        template.setModified(false);
                        successful = true;
                    }
                    catch (FileNotFoundException e)
                    {
                        LOG.warn("File not found.", e);
                    }
                    catch (IOException e)
                    {
                        LOG.warn("Cannot write to File.", e);
                    }
                }
            }
        }
        return successful;
    }


    /**
     * Saves the template to a location chosen by the user.
     * If the template has a save location the that location is used.
     * The user always can define a location through the file-Chooser.
     * 
     * @param template
     *            The template which cann stored.
     * @param parent
     *            The parent component of the dialog.
     * @return false if cancelled
     */
    public boolean saveTemplateAs(HyperlinkTemplate template, Component parent)
    {
        File templateFolder = HyperlinkPlugin.getHyperlinkTemplateFolder();
        FileChooserExtension chooser = new FileChooserExtension(templateFolder, HyperlinkPlugin.HYPERLINK_TEMPLATE_FILTER);
        Resource resource = template.getResource();
        if (resource instanceof ResourceFile && resource.exists())
        {
            File f = ((ResourceFile)resource).getFile();
            chooser.setSelectedFile(f);
        }
        else
        {
            String extension = "." + (HyperlinkPlugin.HYPERLINK_TEMPLATE_FILTER).getDefaultExtension();
            chooser.setSelectedFile(new File(template.getTopic() + extension));
        }
        boolean returnValue = false;
        if (chooser.showSaveAsDialog(parent))
        {
            File file = chooser.getFileWithExtension();
            ResourceFile resFile = new ResourceFile(file, ResourceType.HyperlinkTemplate.name());
            if (file != null)
            {
                template.setResource(resFile);
                saveTemplate(template, parent);
                returnValue = true;
            }
        }
        return returnValue;
    }


    /**
     * Shows a file chooser extension dialog for choosing a new template.
     * This method is also used for opening a template or templates.
     * 
     * @param e
     *            The AWTEvent of the dialog.
     * @param selected
     *            The resource that is currently selected.
     * @param multiSelect
     *            Should multiple files be selected.
     * @return The list of the resources that were selected.
     */
    public static List<Resource> showOpenFileChooser(AWTEvent e, Resource selected, boolean multiSelect)
    {
        List<Resource> resources = null;
        String title =
            multiSelect ? "OpenHyperlinkTemplateAction.NAME" : "HyperlinkPlugin.ChangeTemplate";
        SafOpenDialog dialog =
            new SafOpenDialog(
                AbstractSafAction.getWindowComponentFromEvent(e),
                INSTANCE.getString(title),
                ResourceType.HyperlinkTemplate.name(),
                HyperlinkPlugin.HYPERLINK_TEMPLATE_FILTER);
        File folder = HyperlinkPlugin.getHyperlinkTemplateFolder();
        if (selected instanceof ResourceFile)
        {
            File file = ((ResourceFile)selected).getFile();
            if (file != null && file.getParentFile() != null)
            {
                folder = file.getParentFile();
            }
        }

        dialog.setDefaultDirectory(folder);
        dialog.setMultiSelectionEnabled(multiSelect);
        int reply = dialog.showOpenDialog();
        if (reply == JFileChooser.APPROVE_OPTION)
        {
            if (multiSelect)
            {
                resources = dialog.getSelectedResources();
            }
            else
            {
                resources = new ArrayList<Resource>(1);
                resources.add(dialog.getSelectedResource());
            }
        }
        return resources;
    }


    /**
     * Opens the selected templates and updates appropriate GUI elements to show them.
     * 
     * @param parent
     *            The parent component of the dialog.
     * @param resources
     *            The resources to open.
     */
    public void openTemplates(Component parent, List<Resource> resources)
    {
        if (resources != null && !resources.isEmpty())
        {

            for (Resource resource : resources)
            {
                HyperlinkTemplate template = openTemplate(resource);
                if (template != null)
                {
                    String topic = template.getTopic();
                    HyperlinkTemplate existing = getTemplate(topic);
                    if (existing != null)
                    {
                        Object[] args = {topic};
                        String message =
                            MessageFormat.format(
                                HyperlinkPlugin.getInstance().getString("HyperlinkPlugin.Revert_Template"),
                                args);
                        int option = JOptionPane.showConfirmDialog(parent, message, null, JOptionPane.YES_NO_OPTION);
                        if (option != JOptionPane.YES_OPTION)
                        {
                            template = null;
                        }
                    }
                    if (template != null)
                    {
                        removeHyperlinkTemplate(existing);
                        addHyperlinkTemplate(template);
                        firePlugInStateChangedEvent(new HyperlinkPluginStateChangedEvent(
                            this,
                            HyperlinkPluginStateChangedEvent.Type.HYPERLINK_OPENED,
                            template));
                    }
                }
            }
        }
    }


    /**
     * Opens a template from the given resource.
     * 
     * @param resource
     *            The resource to open.
     * @return The template.
     */
    public static HyperlinkTemplate openTemplate(Resource resource)
    {
        HyperlinkTemplate template = null;
        if (resource.exists())
        {
            try
            {
                Object object;
                try (ObjectInputStream ois = new ObjectInputStream(resource.getInputStream()))
                {
                    object = ois.readObject();
                }
                if (object instanceof HyperlinkTemplate)
                {
                    template = (HyperlinkTemplate)object;
                    template.setResource(resource);
                    template.setSavable(!resource.isProtected());
                }
            }
            catch (Exception e)
            {
                JOptionPane.showMessageDialog(
                    Application.getApplication().getFrame(),
                    getInstance().getString("HyperlinkPlugin.HyperlinkTemplateFailed.Message", resource),
                    getInstance().getString("HyperlinkPlugin.HyperlinkTemplateFailed.Title"),
                    JOptionPane.ERROR_MESSAGE);
                LOG.warn("Failed to read hyperlink template", e);
            }
        }
        return template;
    }


    /**
     * Gets a template with the same topic.
     * 
     * @param topic
     *            The topic of the hyperlink.
     * @return The tempate.
     */
    public HyperlinkTemplate getTemplate(String topic)
    {
        HyperlinkTemplate result = null;

        if (topic != null)
        {
            SModel model = ProductModelHandlingPlugin.getInstance().getCurrentModel();

            if (model != null)
            {
                Collection<HyperlinkTemplate> templates = getCurrentHyperlinkTemplates();

                for (HyperlinkTemplate template : templates)
                {
                    if (template.getTopic().equals(topic))
                    {
                        result = template;
                        break;
                    }
                }
            }
        }
        return result;
    }


    /**
     * Get the hyperlink templates that have been modified during this session.
     * 
     * @return The hyperlink templates.
     */
    private Vector<HyperlinkTemplate> getModifiedTemplates()
    {
        Vector<HyperlinkTemplate> templates = new Vector<HyperlinkTemplate>();
        if (isSMCMainUser())
        {
            Collection<HyperlinkTemplate> hyperlinkTemplates = getCurrentHyperlinkTemplates();
            for (HyperlinkTemplate template : hyperlinkTemplates)
            {
                if (template.isSavable() && template.isModified())
                {
                    templates.add(template);
                }
            }
        }
        return templates;
    }


    public Vector<?> getModifiedFiles()
    {
        return getModifiedTemplates();
    }


    public boolean launchSavingDialog(Vector<?> modifiedFiles, Component parent)
    {
        boolean okPressed = true;
        if (modifiedFiles == null)
        {
            return true;
        }
        else if (modifiedFiles.size() == 1)
        {
            HyperlinkTemplate template = (HyperlinkTemplate)modifiedFiles.get(0);
            String message = getString("HyperlinkPlugin.SaveDialogMessage", template.getTopic());
            String title = getString("HyperlinkPlugin.SaveDialogTitle.One");
            int result = JOptionPane.showConfirmDialog(parent, message, title, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (result == JOptionPane.YES_OPTION)
            {
                Resource resource = template.getResource();
                if (resource != null && resource.exists())
                {
                    return saveTemplate(template, parent);
                }
                else
                {
                    return saveTemplateAs(template, parent);
                }
            }
            else if (result == JOptionPane.CANCEL_OPTION || result == JOptionPane.CLOSED_OPTION)
            {
                return false;
            }
        }
        else if (!modifiedFiles.isEmpty())
        {
            CommitablePanel panel = new SaveHyperlinkTemplatesPanel<HyperlinkTemplate>((Vector<HyperlinkTemplate>)modifiedFiles, false, null, getIcon());
            CommitChangesDialog dialog = new CommitChangesDialog(Arrays.asList(panel), getString("HyperlinkPlugin.SaveDialogTitle.Mupltiple"));
            Ui.setLocationRelativeToComponent(dialog, parent, 0.5, 0.5, true);
            dialog.setVisible(true);
            int button = dialog.getButton();
            if (button == CommitChangesDialog.OK_BUTTON)
            {
                return panel.commit();
            }
            else
            {
                okPressed = button != CommitChangesDialog.CANCEL_BUTTON;
            }
        }
        return okPressed;
    }


    @Override
    public CommitablePanel getCommitablePanelForClosing(boolean applicationClosing)
    {
        if (isSMCMainUser())
        {
            Vector<HyperlinkTemplate> templates = getModifiedTemplates();

            if (templates != null && templates.size() > 0)
            {
                String key =
                    templates.size() == 1
                        ? "SaveHyperlinkTemplatesPanel.panelName.OnlyOne"
                        : "SaveHyperlinkTemplatesPanel.panelName";
                return new SaveHyperlinkTemplatesPanel<HyperlinkTemplate>(templates, true, getString(key), getIcon());
            }
        }
        return null;
    }


    /**
     * Used for getting the hyperlink template settings file.
     * 
     * @return The hyperlink template file (with extension).
     */
    private static String getSettingsFileName()
    {
        return "HyperlinkTemplateSettings.xml";
    }


    /**
     * Used for saving the hyperlink templates to a settings file of XML format, which are found from given {@code document}.
     * 
     * @param document
     *            The XML document.
     */
    public static void saveHyperlinkTemplatesToSettingsFile(Document document)
    {
        // get the settings file
        File file = new File(Application.getSettingsFolder(), getSettingsFileName());

        FileOutputStream fileStream = null;
        try
        {
            fileStream = new FileOutputStream(file);
            XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
            outputter.output(document, new BufferedOutputStream(fileStream));
        }
        catch (FileNotFoundException e)
        {
            LOG.warn("File not found.", e);
        }
        catch (IOException e)
        {
            LOG.warn("Cannot write to File.", e);
        }
        finally
        {
            try
            {
                if (fileStream != null)
                {
                    fileStream.close();
                }
            }
            catch (IOException e)
            {
                LOG.warn("Cannot close File.", e);
            }
        }
    }


    /**
     * Gets the hyperlink templates from the settings file as resources.
     * 
     * @return The array of the hyperlink templates as resources.
     */
    public static ArrayList<Resource> getHyperlinkTemplatesFromFile()
    {
        ArrayList<Resource> resources = new ArrayList<Resource>();
        // Choose the settings file.
        File templateFile = new File(Application.getSettingsFolder(), getSettingsFileName());
        if (templateFile != null && templateFile.exists() && templateFile.canRead())
        {
            SAXBuilder builder = new SAXBuilder();
            // Do not resolve external entities or DTDs
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            Document document;
            try
            {
                document = builder.build(templateFile);
                // Take the root of the document and read the child elements of the root.
                Element root = document.getRootElement();
                Vector<Element> elements = new Vector<Element>(root.getChildren("resource"));

                // LEGACY: templates listed as file elements
                elements.addAll(root.getChildren("file"));
                if (elements != null && !elements.isEmpty())
                {
                    Resource resource;
                    for (Element element : elements)
                    {
                        String path = element.getText();
                        resource = null;
                        if (path != null)
                        {
                            String providerString = element.getAttributeValue("provider");
                            if (providerString != null)
                            {
                                int index = path.lastIndexOf('/');
                                String name = (index != -1) ? path.substring(1 + index) : path;
                                resource =
                                    new Resource(name, path, ResourceType.HyperlinkTemplate.name(), null, providerString);
                            }
                            else
                            {
                                // LEGACY:
                                File file = new File(path);
                                if (!file.isAbsolute())
                                {
                                    HyperlinkPlugin plugin = INSTANCE;
                                    File parentFile = getHyperlinkTemplateFolder().getParentFile();
                                    if (parentFile != null)
                                    {
                                        file = new File(parentFile, file.getPath());
                                    }
                                }
                                resource = new ResourceFile(file, ResourceType.HyperlinkTemplate.name());
                            }
                        }
                        if (resource != null && resource.exists() && !resources.contains(resource))
                        {
                            resources.add(resource);
                        }
                    }
                }
            }
            catch (JDOMException e)
            {
                LOG.warn("Parsing Error occured.", e);
            }
            catch (IOException e)
            {
                LOG.warn("Cannot read file for parsing.", e);
            }
        }
        return resources;
    }


    public PluginSettingsPanel[] getSettingsPanels()
    {
        ResourceBundle resources = getResources();
        // do not allow viewer user to define automatically loaded templates
        if (!Session.isViewer())
        {
            return new PluginSettingsPanel[] { new HyperlinkTemplateSettingPanel(
                defaultTemplatesGroup,
                resources,
                SETTINGS_PREFIX) };
        }

        return null;

    }


    @Override
    public boolean hasSettingsPanels()
    {
        return !Session.isViewer();
    }


    @Override
    public Icon getIcon()
    {
        return HYPERLINK_TEMPLATE_SETTINGS_ICON;
    }
}
