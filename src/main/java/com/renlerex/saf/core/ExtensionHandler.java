/*
 * Installs, registers and loads extension products kept in a per-user products folder.
 * installExtension extracts a product zip either into a folder named by the product id, which is
 * loaded at once, or into an id + "-udpate" staging folder that loadExtensions renames over the
 * real folder at the next start. Installed products are recorded in an encrypted ".products"
 * collection in the same folder, and getExtensionStatus derives each product's Status from that
 * record together with the folders on disk. Loading an extension checks the jar signatures, picks
 * a resource provider, checks the license, adds library jars to the application class loader, and
 * then reads Plugins/plugin.xml to load natives and instantiate plugins with their layouts and doc
 * links. The layout names of the loaded plugins are written back into the record, so that
 * removeExtension can later drop those layouts from every perspective.
 */
package com.renlerex.saf.core;

import com.renlerex.resource.ResourceProvider;
import com.renlerex.sae.redox.Session;
import com.renlerex.sae.util.FileTypeFilter;
import com.renlerex.sae.util.Utils;
import com.renlerex.sae.util.ZipUtils;
import com.renlerex.saf.core.ui.PerspectivePanel;
import com.renlerex.saf.core.ui.ViewLayout;
import com.renlerex.saf.plugins.presentationplugin.PresentationPlugin;
import com.renlerex.smp.data.dataobject.product.SMPProduct;
import com.renlerex.smp.data.dataobject.product.SMPVersion;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.swing.Icon;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton whose instance field is set by every constructor, so the handler built most recently
 * is the one that getInstance returns.
 */
public final class ExtensionHandler
{
    private static final Logger LOG =
        LoggerFactory.getLogger(ExtensionHandler.class);

    /**
     * Appended to a product id to name its staging folder. getExtensionStatus reports
     * InstallPending while such a folder exists, and loadExtensions renames it over the real
     * folder.
     */
    private static final String UDPATE_FOLDER_NAME = "-udpate";

    private static final String EXTENSION_CONFIGURATION_FILE = "plugin.xml";
    private static final String PLUGINS_FOLDER_NAME = "Plugins";
    private static final String LIBRARIES_FOLDER_NAME = "Libraries";
    private static final String DOCUMENTS_FOLDER_NAME = "Documents";
    private static final String RESOURCES_FOLDER_NAME = "Resources";

    /**
     * Only a plugin of exactly this class name goes through checkPluginVersion.
     */
    private static final String BCF_CONNECTOR_CLASS_NAME =
        "com.renlerex.saf.plugins.bcfconnectorplugin.BCFConnectorPlugin";

    /**
     * Lowest package specification version accepted for that plugin class; checkPluginVersion
     * rejects anything older.
     */
    private static final String BCF_VALID_VERSION = "1.1.2";

    /**
     * Assigned in the constructor rather than in getInstance, so building the package-private
     * constructor directly also replaces the shared instance.
     */
    private static ExtensionHandler instance;

    /**
     * Computed by getExtensionStatus. UninstallPending means a product folder exists without a
     * record, as removeExtension leaves it, and loadExtensions deletes such a folder.
     */
    public static enum Status
    {
        UpToDate, UpdatesAvailable, NotInstalled, UninstallPending,
        InstallPending
    }

    /**
     * Static cache that getSMPProductDirectory fills on first use and shares with every instance.
     */
    private static File userSMPProductDirectory = null;
    private final File productsDirectory;

    /**
     * Installed product records. A record is replaced by remove followed by add, and
     * loadExtensions tests membership with an info built from the folder name and two empty
     * strings.
     */
    private final EncryptedPersistedCollection<SMPProductInfo> persistedCollection;
    /**
     * Filled by searchPlugins for each extension that passes its signature and license checks, and
     * handed out read-only by getResourceProviders.
     */
    private final ArrayList<ResourceProvider> resourceProviders = new ArrayList<ResourceProvider>();
    private final Application application;
    /**
     * Selects files of type jar; it is used for the signature checks, the library jars and the
     * resource jars.
     */
    private FileFilter jarFilter = new FileTypeFilter("jar");
    /**
     * Set when the version check in checkPluginVersion throws; only setPluginDeprecated clears it.
     */
    private boolean isPluginDeprecated = false;

    private ExtensionHandler()
    {
        // Used only by getInstance; the folder and application come from their static lookups.
        this(getSMPProductDirectory(), Application.getApplication());
    }

    ExtensionHandler(File productDirectory, Application application)
    {
        productsDirectory = productDirectory;
        this.application = application;
        // The records file lives inside the products folder itself, so deleting that folder also
        // loses the records.
        persistedCollection =
            new EncryptedPersistedCollection<>(
                    new File(productsDirectory, ".products"));
        instance = this;
    }

    public static ExtensionHandler getInstance()
    {
        if (instance == null)
        {
            instance = new ExtensionHandler();
        }
        return instance;
    }

    /**
     * Returns a sorted copy, so callers can reorder or change the list without touching the
     * persisted collection.
     */
    public Collection<SMPProductInfo> getProducts()
    {
        ArrayList<SMPProductInfo> list =
            new ArrayList<>(persistedCollection.get());
        Collections.sort(list);
        return list;
    }

    /**
     * Returns loaded plugins only on the NotInstalled path. Every other status returns null, and
     * so does any failure, so callers cannot tell a staged update from an error by the return
     * value.
     */
    public PlugInInterface[] installExtension(SMPProduct product, File zipFile)
    {
        Status status = getExtensionStatus(product);
        // InstallPending means a staging folder already exists, so a second zip is ignored until
        // the next start applies the first one.
        if (status == Status.UpToDate || status == Status.InstallPending)
        {
            // No need to do anything
            return null;
        }
        // UninstallPending is staged the same way: the folder exists but has no record, so
        // re-adding the record and staging the zip makes the next start replace that folder and
        // load it.
        if (status == Status.UpdatesAvailable
            || status == Status.UninstallPending)
        {
            SMPProductInfo info = new SMPProductInfo(product);
            String name = product.getProductId() + UDPATE_FOLDER_NAME;
            File outDir = new File(productsDirectory, name);

            try
            {
                if (!outDir.exists())
                {
                    outDir.mkdirs();
                }

                ZipUtils.extract(zipFile, outDir);
                // Runs only after extraction succeeds, so a failed extraction leaves the old
                // record unchanged. Remove followed by add replaces any record for the same
                // product with the new info.
                persistedCollection.remove(info);
                persistedCollection.add(info);
            }

            catch (Exception e)
            {
                LOG.error("", e);
                try
                {
                    // Deleting the partly extracted staging folder stops getExtensionStatus from
                    // reporting InstallPending for a broken update.
                    Utils.deleteRecursive(outDir);
                }
                catch (Exception ex)
                {
                    LOG.error("", ex);
                }
            }

            // An update is applied only when loadExtensions runs again, so no plugins are returned
            // here.
            return null;
        }

        if (status == Status.NotInstalled)
        {
            // The record is added after extraction, so a failed extraction leaves it unregistered;
            // it must be there before loading. Only this branch returns loaded plugins.
            SMPProductInfo info = new SMPProductInfo(product);

            try
            {
                String name = product.getProductId().toString();

                File outDir = new File(productsDirectory, name);
                if (!outDir.exists())
                {
                    outDir.mkdirs();
                }

                ZipUtils.extract(zipFile, outDir);
                persistedCollection.add(info);
                // Loads the extension at once and registers its plugins with the application,
                // unlike the update path.
                return addExtension(outDir);
            }

            catch (Exception e)
            {
                // The extracted folder is not deleted here. If extraction failed it stays without
                // a record, reads as UninstallPending, and is deleted by the next loadExtensions.
                LOG.error("", e);
            }
        }
        return null;
    }

    /**
     * An empty result is returned without registering anything with the application, which happens
     * when the checks in searchPlugins reject the folder.
     */
    private PlugInInterface[] addExtension(File folder)
    {
        PlugInInterface[] plugins = loadExtension(folder);
        if (plugins.length > 0)
        {
            application.addPlugins(plugins);
            application.addViewsToPerspectives(plugins, true);
        }
        return plugins;
    }

    public void removeExtension(SMPProduct product)
    {
        SMPProductInfo info = getInfoById(product.getProductId());
        // Layout names are stored in the record by persistLayoutNames, so they must be read before
        // the record is removed. They are null for a product that was never loaded.
        String[] layouts = info != null ? info.getLayoutNames() : null;

        // Only the record is dropped here; the product folder stays on disk until loadExtensions
        // finds it unregistered.
        persistedCollection.remove(new SMPProductInfo(product));

        if (layouts != null)
        {
            for (String layout : layouts)
            {
                // Each layout name is looked up in every perspective's panel, and only the panels
                // that hold it lose it.
                Perspective[] perspectives = application.getPerspectives();
                for (Perspective perspective : perspectives)
                {
                    PerspectivePanel perspectivePanel = perspective.getPerspectivePanel();
                    ViewLayout viewLayout = perspectivePanel.getLayout(layout);
                    if (viewLayout != null)
                    {
                        perspectivePanel.removeLayout(viewLayout);
                    }
                }
            }
        }
    }

    /**
     * Example for product 42: a "42-udpate" folder gives InstallPending; otherwise a "42" folder
     * with a record that is current gives UpToDate, an older record gives UpdatesAvailable, and no
     * record gives UninstallPending; with no folder at all the result is NotInstalled.
     */
    public Status getExtensionStatus(SMPProduct product)
    {
        Status status = Status.NotInstalled;

        // Compared against the first entry of the version list, with "0.0.0" used when the list is
        // null or empty.
        String version = "0.0.0";
        List<SMPVersion> versionList = product.getVersionList();
        if (versionList != null && !versionList.isEmpty())
        {
            version = versionList.get(0).getNumber();
        }
        // Searching for update folder
        if (isExtensionFolderAvailable(product, UDPATE_FOLDER_NAME))
        {
            status = Status.InstallPending;
        }
        else
        {
            // Searching corresponding folder in the plugins directory
            if (isExtensionFolderAvailable(product, ""))
            {
                status = Status.UninstallPending;
                SMPProductInfo installed = getInfoById(product.getProductId());
                if (installed != null)
                {
                    if (installed.isUpToDate(version))
                    {
                        status = Status.UpToDate;
                    }
                    else
                    {
                        status = Status.UpdatesAvailable;
                    }
                }
            }
        }
        return status;
    }

    /**
     * Linear scan over the records that returns the first one whose id equals the key, or null
     * when there is none.
     */
    private SMPProductInfo getInfoById(String key)
    {
        for (SMPProductInfo installed : persistedCollection.get())
        {
            if (installed.getId().equals(key))
            {
                return installed;
            }
        }
        return null;
    }

    private boolean isExtensionFolderAvailable(
        SMPProduct product, String extension)
    {
        // The suffix is empty for the real folder. A regular file with the same name does not
        // count as available.
        File folder =
            new File(productsDirectory, product.getProductId() + extension);
        return folder.exists() && folder.isDirectory();
    }

    /**
     * Plugins named in the saf.plugins property come first in the result, followed by those of
     * every registered product folder.
     */
    PlugInInterface[] loadExtensions()
    {
        ArrayList<PlugInInterface> plugins = new ArrayList<>();
        loadPluginsDefinedInSystemParameters(plugins);

        if (productsDirectory != null && productsDirectory.exists()
            && productsDirectory.isDirectory())
        {
            File[] files = productsDirectory.listFiles();
            for (File file : files)
            {
                String name = file.getName();
                // A staging folder is renamed over its real folder before the second pass, so that
                // pass loads the updated contents. The real folder is deleted first because
                // renameTo does not replace an existing directory; it is already gone when an
                // earlier start deleted it and then failed to rename, and then it is not in the
                // listing, so it is loaded only at the next start.
                if (file.isDirectory() && name.endsWith(UDPATE_FOLDER_NAME))
                {
                    // Strips the suffix, so "42-udpate" gives the real folder name "42".
                    String realName =
                        name.substring(
                            0,
                            name.length() - UDPATE_FOLDER_NAME.length());
                    File realFolder = new File(productsDirectory, realName);
                    try
                    {
                        if (realFolder.exists())
                        {
                            Utils.deleteRecursive(realFolder);
                        }
                        if (!file.renameTo(realFolder))
                        {
                            throw new IOException("Cannot rename " + file + " to " + realFolder);
                        }
                    }
                    catch (Exception e)
                    {
                        // A failure is only logged, and the remaining staging folders are still
                        // processed.
                        LOG.error("Error processing update", e);
                    }
                }
            }
            // The same listing is reused; a staging folder renamed above is no longer a directory,
            // so this pass skips it. One whose rename failed is kept for the next start.
            for (File file : files)
            {
                if (file.isDirectory())
                {
                    try
                    {
                        String id = file.getName();
                        // A folder whose name matches a record is loaded; any other folder that is
                        // not a staging folder is deleted below.
                        if (persistedCollection.contains(new SMPProductInfo(id,
                            "", "")))
                        {
                            PlugInInterface[] newPlugins =
                                loadExtension(file);
                            // loadExtension returns an empty array on any failure, so a broken
                            // extension adds nothing and the loop carries on with the next folder.
                            plugins.addAll(Arrays.asList(newPlugins));
                        }
                        else if (!id.endsWith(UDPATE_FOLDER_NAME))
                        {
                            // A folder whose name is not a registered product id, nor a staging
                            // folder, is deleted. This includes the folder left behind by
                            // removeExtension, which only drops the record.
                            try
                            {
                                // remove the folder of a product that is not
                                // registered anymore
                                Utils.deleteRecursive(file);
                            }
                            catch (Exception e)
                            {
                                LOG.error(
                                    "Error in removing produt " + id, e);
                            }
                        }
                    }
                    catch (NumberFormatException e)
                    {
                        // Ignore folders
                    }
                }
            }
        }
        return plugins.toArray(new PlugInInterface[plugins.size()]);
    }

    /**
     * Collects the layout names of all plugins in plugin order; duplicates are kept.
     */
    private String[] getLayoutNames(ArrayList<PlugInInterface> plugins)
    {
        ArrayList<String> layoutNames = new ArrayList<>();
        for (PlugInInterface plugin : plugins)
        {
            ViewLayout[] layouts = plugin.getLayouts();
            for (ViewLayout viewLayout : layouts)
            {
                String name = viewLayout.getName();
                layoutNames.add(name);
            }
        }
        return layoutNames.toArray(new String[layoutNames.size()]);
    }

    /**
     * Catching Throwable also covers linkage and class-loading errors, so a single extension can
     * never abort loadExtensions. Layout names are persisted only when searchPlugins returns a
     * product id.
     */
    PlugInInterface[] loadExtension(File folder)
    {
        try
        {

            ArrayList<PlugInInterface> plugins = new ArrayList<>();
            // searchPlugins returns the product id once the license check and the per-folder
            // signature checks pass, even when no plugin was instantiated.
            String id = searchPlugins(folder, plugins);

            if (id != null)
            {
                String[] layoutNames = getLayoutNames(plugins);
                persistLayoutNames(id, layoutNames);
            }
            return plugins.toArray(new PlugInInterface[plugins.size()]);
        }
        catch (Throwable t)
        {
            LOG.error("Error loading extension from "
                + folder.getAbsolutePath(), t);
            return new PlugInInterface[0];
        }
    }

    /**
     * The id is the resource provider's product id. When no record matches it, nothing is
     * persisted; otherwise remove followed by add writes back the updated record.
     */
    private void persistLayoutNames(String id, String[] names)
    {
        SMPProductInfo info = getInfoById(id);

        if (info != null)
        {
            info.setLayoutNames(names);
            persistedCollection.remove(info);
            persistedCollection.add(info);
        }
    }

    /**
     * The saf.plugins property is a whitespace-separated list of URLs, each of which is read as a
     * plugin.xml. A failure is logged for that URL only, and the remaining tokens are still
     * processed.
     */
    private void loadPluginsDefinedInSystemParameters(
        ArrayList<PlugInInterface> plugins)
    {
        String pluginResouces = System.getProperty("saf.plugins");
        if (pluginResouces != null)
        {
            StringTokenizer pluginTokens = new StringTokenizer(pluginResouces);
            while (pluginTokens.hasMoreElements())
            {
                String pluginResource = pluginTokens.nextToken();
                try (InputStream stream = new URL(pluginResource).openStream())
                {
                    // Passing a null folder makes loadNatives skip every native, and resolves
                    // relative doc URLs against a relative "Documents" path.
                    getPlugins(null, stream, plugins);
                }
                catch (JDOMException e)
                {
                    LOG.error("", e);
                }
                catch (IOException e)
                {
                    LOG.error("", e);
                }
                catch (Exception e)
                {
                    LOG.error("", e);
                }
            }
        }
    }

    /**
     * Gates run in order: Resources jars signed, resource provider found, product licensed,
     * Libraries jars signed. Any gate that fails returns null. The chosen resource jar is already
     * added to the class loader while the provider is looked up, which happens before the license
     * check.
     */
    private String searchPlugins(
        File productDirectory, ArrayList<PlugInInterface> plugins)
    {
        try
        {
            File resourcesFolder =
                new File(productDirectory, RESOURCES_FOLDER_NAME);
            // A missing folder has no jars to check, so it passes this test.
            if (!isSignedExtension(resourcesFolder))
            {
                return null;
            }

            // Getting the right resource provider if available
            ResourceProvider provider = getResourceProvider(productDirectory);
            // With no jar in Resources, or none holding a usable provider, the extension is
            // skipped.
            if (provider == null)
            {
                return null;
            }

            String productId = provider.getProductId();
            if (!Application.getApplication().isLicensedId(productId))
            {
                LOG.warn(provider.getName()
                    + " is not licensed to the user");
                return null;
            }

            File librariesFolder =
                new File(productDirectory, LIBRARIES_FOLDER_NAME);
            if (!isSignedExtension(librariesFolder))
            {
                return null;
            }

            if (isSignedExtension(librariesFolder, resourcesFolder))
            {
                // The provider is registered before the libraries and plugins are loaded, so it
                // stays registered even if plugin loading fails later.
                resourceProviders.add(provider);
                if (librariesFolder.exists())
                {
                    // jars in the libraries folder
                    addLibrariesToClassPath(librariesFolder, plugins);
                }

                File pluginsFolder =
                    new File(productDirectory, PLUGINS_FOLDER_NAME);
                if (pluginsFolder.exists())
                {
                    File pluginFile =
                        new File(pluginsFolder, EXTENSION_CONFIGURATION_FILE);
                    if (pluginFile.exists())
                    {
                        // A Plugins folder without plugin.xml yields no plugins, but the product
                        // id is still returned.
                        getPlugins(pluginsFolder, pluginFile, plugins);
                    }
                }
            }
            return productId;
        }
        catch (IOException e)
        {
            LOG.error("", e);
        }
        catch (ClassNotFoundException e)
        {
            LOG.error("", e);
        }
        return null;
    }

    /**
     * Each jar file present in each of the specified folders is checked with
     * the jar certificate checker.
     *
     * @return false as soon as one jar fails the integrity check, true
     *         otherwise
     */
    private boolean isSignedExtension(File... folders)
    {
        // A folder that does not exist or cannot be listed gives null and passes, so only jars
        // that are actually present can fail the check.
        for (File folder : folders)
        {
            File[] jars = folder.listFiles(jarFilter);
            if (jars != null)
            {
                for (File jar : jars)
                {
                    URL url = null;
                    try
                    {
                        // A jar whose URL cannot be built is logged and then skipped rather than
                        // counted as a failure.
                        url = jar.toURI().toURL();
                    }
                    catch (MalformedURLException e)
                    {
                        LOG.error("", e);
                    }
                    // The start time is used only for the debug timing messages.
                    long time = System.currentTimeMillis();
                    if (url != null && !JarCertificateChecker.checkIntegrity(url))
                    {
                        LOG.debug(
                            "Wrong signature in {} signature. Time = {} ms",
                            jar,
                            System.currentTimeMillis() - time);
                        return false;
                    }
                    else
                    {
                        LOG.debug(
                            "Verifying jar {} signature. Time = {} ms",
                            jar,
                            System.currentTimeMillis() - time);
                    }
                }
            }
        }
        return true;
    }

    private void addLibrariesToClassPath(
        File librariesFolder, ArrayList<PlugInInterface> plugins)
    {
        // The caller has already checked that the folder exists, so listFiles returns the jars it
        // contains.
        File[] jars = librariesFolder.listFiles(jarFilter);
        try
        {
            addPluginJarsToClassPath(jars);
        }
        catch (MalformedURLException e)
        {
            LOG.error("", e);
        }
    }

    /**
     * Example: with language "de", the files "res_en.jar" and "res_de.jar" resolve to
     * "res_de.jar". The first name match is returned even when it holds no provider, and other
     * jars are not tried then. Without a match, the first file in listing order is used.
     */
    private ResourceProvider getResourceProvider(File productDirectory) throws IOException,
        ClassNotFoundException
    {
        File resourcesFolder =
            new File(productDirectory, RESOURCES_FOLDER_NAME);
        String language = Locale.getDefault().getLanguage();
        if (resourcesFolder.exists() && resourcesFolder.isDirectory())
        {
            File[] files = resourcesFolder.listFiles(jarFilter);
            if (files != null && files.length > 0)
            {
                // Try to find one which matches the current locale
                for (File file : files)
                {
                    if (file.getName().endsWith(language + ".jar"))
                    {
                        return addResourceProvider(file);
                    }
                }
                // Try to find any resource provider if nothing
                // found before
                return addResourceProvider(files[0]);
            }
        }
        return null;
    }

    /**
     * Scans the jar entries and, for every class entry, adds the jar to the class loader and tests
     * that class. The first public, non-abstract ResourceProvider found is returned, or null when
     * there is none.
     */
    private ResourceProvider addResourceProvider(File file) throws IOException
    {
        try (JarFile jarFile = new JarFile(file))
        {
            Enumeration<JarEntry> entries = jarFile.entries();
            while (entries.hasMoreElements())
            {
                JarEntry entry = entries.nextElement();
                if (entry.getName().endsWith(".class"))
                {
                    ClassLoader loader = addFileToClassPath(file);
                    // A path such as "com/x/Res.class" becomes "com.x.Res.class";
                    // getResourceProvider then strips the ".class" suffix.
                    String name = entry.getName().replace('/', '.');
                    try
                    {
                        ResourceProvider provider = getResourceProvider(loader, name);
                        if (provider != null)
                        {
                            return provider;
                        }
                    }
                    catch (ClassNotFoundException e)
                    {
                        // A class that cannot be loaded or instantiated is logged, and the scan
                        // continues with the next entry.
                        LOG.error("", e);
                    }
                    catch (InstantiationException e)
                    {
                        LOG.error("", e);
                    }
                    catch (IllegalAccessException e)
                    {
                        LOG.error("", e);
                    }
                }
            }
        }
        return null;
    }

    private ResourceProvider getResourceProvider(ClassLoader loader, String name)
        throws ClassNotFoundException, InstantiationException,
        IllegalAccessException
    {
        // Names that contain "$" are nested or anonymous classes and are skipped.
        // "com.x.Res.class" becomes the class name "com.x.Res". newInstance requires an accessible
        // no-argument constructor.
        if (name.endsWith(".class") && !name.contains("$"))
        {
            name = name.substring(0, (name.length() - ".class".length()));
            Class<?> clazz = loader.loadClass(name);
            if (ResourceProvider.class.isAssignableFrom(clazz)
                && !Modifier.isAbstract(clazz.getModifiers())
                && Modifier.isPublic(clazz.getModifiers()))
            {
                ResourceProvider provider =
                    (ResourceProvider)clazz.newInstance();
                return provider;
            }
        }
        return null;
    }

    /**
     * Every failure is logged here, so the caller only sees fewer plugins in the list.
     */
    void getPlugins(
        File pluginFolder, File confFile, ArrayList<PlugInInterface> plugins)
    {
        try (FileInputStream fis = new FileInputStream(confFile))
        {
            getPlugins(pluginFolder, fis, plugins);
        }
        catch (FileNotFoundException e)
        {
            LOG.error("", e);
        }
        catch (JDOMException e)
        {
            LOG.error("", e);
        }
        catch (IOException e)
        {
            LOG.error("", e);
        }
        catch (Exception e)
        {
            LOG.error("", e);
        }
    }

    protected void getPlugins(
        File pluginFolder, InputStream stream, ArrayList<PlugInInterface> plugins)
        throws JDOMException, IOException
    {
        // External entities and external DTDs are turned off before parsing, as the features below
        // set.
        SAXBuilder builder = new SAXBuilder();
        // Do not resolve external entities or DTDs
        builder.setFeature(
            "http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature(
            "http://xml.org/sax/features/external-parameter-entities", false);
        builder.setFeature(
            "http://apache.org/xml/features/nonvalidating/load-external-dtd",
            false);
        Document conf = builder.build(stream);
        Element root = conf.getRootElement();
        // A document without a runtime child leaves this null. The exception this causes is caught
        // and logged by both callers.
        Element runtime = root.getChild("runtime");
        List libraries = runtime.getChildren("library");

        instantiatePlugins(pluginFolder, plugins, libraries);
    }

    /**
     * Natives are handled before the plugin classes of the same library element, so a plugin whose
     * class needs a native library finds it already loaded.
     */
    private void instantiatePlugins(
        File pluginFolder, ArrayList<PlugInInterface> plugins, List libraries)
    {
        LOG.debug("Instantiating plugins from: " + pluginFolder);
        Iterator iterator = libraries.iterator();
        while (iterator.hasNext())
        {
            Element library = (Element)iterator.next();

            // Loading native libraries
            loadNatives(pluginFolder, library);

            instantiatePluginsImp(pluginFolder, plugins, library);
        }
    }

    private void loadNatives(File pluginFolder, Element library)
    {
        List nativeElements = library.getChildren("native");
        String osAndArchitecture = getOsAndArchitecture();

        Iterator iter = nativeElements.iterator();
        while (iter.hasNext())
        {
            Element nativeElement = (Element)iter.next();
            String os = nativeElement.getAttributeValue("os");
            // os must equal the current platform key, for example "win64". A null plugin folder,
            // as used for plugins from saf.plugins, skips every native.
            if (pluginFolder != null && osAndArchitecture.equals(os))
            {
                // Natives live in the Libraries folder beside the Plugins folder, i.e. the parent
                // of the plugin folder; plugin.xml files named by saf.plugins have no folder.
                String librariesFolder =
                    new File(pluginFolder.getParentFile(), LIBRARIES_FOLDER_NAME).
                        getAbsolutePath();
                String nativeName = nativeElement.getAttributeValue("name");

                /*
                 * The plugin can tell explicitly if it wants a library in the
                 * Libraries folder to be loaded. This is done by the attribute
                 * named "load" ("true" is also the default value). Value
                 * "true" means always load the library, anything else means
                 * do not load the library.
                 */
                if ("true".equals(nativeElement.getAttributeValue("load", "true")))
                {
                    String filepath =
                        librariesFolder + File.separatorChar + nativeName;
                    try
                    {
                        // System.load needs an absolute path, which librariesFolder provides. A
                        // load failure is an Error, which is caught and logged without its stack
                        // trace.
                        System.load(filepath);
                        LOG.info("Successfully loaded native library: "
                            + filepath);
                    }
                    catch (Error e)
                    {
                        LOG.error(
                            "Failed to load native library: " + filepath);
                    }
                }

                /*
                 * The Libraries folder is also added to the java.library.path
                 * system property, so that libraries which are not loaded
                 * explicitly can be found when a native call is performed.
                 */
                try
                {
                    // Runs once for every matching native element, so the same folder can be
                    // appended to the path more than once.
                    setLibPath(librariesFolder);
                }
                catch (IllegalArgumentException e)
                {
                    LOG.error("", e);
                }
                catch (IllegalAccessException e)
                {
                    LOG.error("", e);
                }
                catch (NoSuchFieldException e)
                {
                    LOG.error("", e);
                }
                catch (SecurityException e)
                {
                    LOG.error("", e);
                }
            }
        }
    }

    /**
     * Example: "/usr/lib" becomes "/usr/lib" + File.pathSeparator + the Libraries path. If the
     * sys_paths field does not exist on the running JVM, NoSuchFieldException reaches loadNatives,
     * which logs it; the property has already been set by then.
     */
    private void setLibPath(String librariesFolder)
        throws IllegalArgumentException, IllegalAccessException,
        NoSuchFieldException, SecurityException
    {
        String libPath = System.getProperty("java.library.path");
        if (libPath == null)
        {
            libPath = librariesFolder;
        }
        else
        {
            libPath = libPath + File.pathSeparator + librariesFolder;
        }
        System.setProperty("java.library.path", libPath);

        // Reset the cached paths so that the new property is read again
        Field fieldSysPath = ClassLoader.class.getDeclaredField("sys_paths");
        fieldSysPath.setAccessible(true);
        fieldSysPath.set(null, null);
    }

    private String getOsAndArchitecture()
    {
        // Any platform other than Windows is reported as "mac", so a 64-bit Windows VM gives
        // "win64" and every other 32-bit VM gives "mac32".
        String os = (Utils.isWindows) ? "win" : "mac";
        String arch = (Utils.is64BitVM) ? "64" : "32";
        return os + arch;
    }

    private void instantiatePluginsImp(File pluginFolder, ArrayList<PlugInInterface> plugins, Element library)
    {
        List pluginElements = library.getChildren("plugin");
        Iterator iter = pluginElements.iterator();
        while (iter.hasNext())
        {
            Element pluginElement = (Element)iter.next();
            String className =
                pluginElement.getAttribute("name").getValue();
            try
            {
                LOG.debug("Loading plugin class: "
                    + className);
                // Loaded through the application class loader, to which the library jars were
                // added earlier in searchPlugins.
                Class pluginClass =
                    Application.getClassLoader().loadClass(
                        className);
                // Abstract classes are skipped without a log message.
                if (!Modifier.isAbstract(pluginClass.getModifiers()))
                {
                    LOG.debug("Instantiating plugin: "
                        + className);
                    DefaultPlugIn plugin =
                        (DefaultPlugIn)pluginClass.newInstance();
                    // The version is checked before the plugin is added, so a rejected plugin
                    // never enters the list. Layouts and docs are loaded after it is added, so a
                    // failure in them leaves the plugin in the list with only part of its layouts
                    // and links.
                    checkPluginVersion(className, plugin);
                    plugins.add(plugin);
                    loadLayouts(plugin, pluginElement);
                    loadDocs(plugin, pluginFolder, pluginElement);
                }
            }
            catch (Throwable t)
            {
                LOG.error("", t);
                // The log message uses the simple name, for example "a.b.MyPlugin" gives
                // "MyPlugin".
                String name =
                    className.substring(className.lastIndexOf('.') + 1);
                LOG.error("Loading of " + name + " failed: "
                    + t.toString());
            }
        }
    }

    /**
     * The version comes from the plugin package's specification version, and only the part before
     * the first "-" is compared. For example "1.1.0-b7" gives "1.1.0", which is below 1.1.2, so
     * the accessor is removed and an exception is thrown. Any exception here sets the deprecated
     * flag and is rethrown, so the caller drops the plugin.
     */
    private void checkPluginVersion(String className, DefaultPlugIn plugin) throws Exception
    {
        if (BCF_CONNECTOR_CLASS_NAME.equals(className))
        {
            try
            {
                Package bcfPackage = plugin.getClass().getPackage();
                String version = bcfPackage != null ?
                    bcfPackage.getSpecificationVersion() : null;
                String[] versions = version.split("-");

                if (!Utils.isVersionNumberGreaterThanOrEqual(
                    versions[0], BCF_VALID_VERSION))
                {
                    PresentationPlugin.getInstance().removeBCFAccessor();
                    throw new Exception("Outdated BCF version. Current" +
                        " version is: " + versions[0] + ". Version needed " +
                        BCF_VALID_VERSION + " or higher");
                }
            }
            catch (Exception e)
            {
                isPluginDeprecated = true;
                throw e;
            }
        }
    }

    public boolean isPluginDeprecated()
    {
        return isPluginDeprecated;
    }

    /**
     * The only way to clear the flag that checkPluginVersion sets.
     */
    public void setPluginDeprecated(boolean isDeprecated)
    {
        isPluginDeprecated = isDeprecated;
    }

    private void addPluginJarsToClassPath(File[] jars)
        throws MalformedURLException
    {
        for (File libraryFile : jars)
        {
            if (libraryFile.exists())
            {
                addFileToClassPath(libraryFile);
            }
            else
            {
                // This is reached only when a listed jar disappears before it is added; the
                // message goes to standard error, not to the log.
                System.err.println("library "
                    + libraryFile.getAbsolutePath()
                    + " doesn't exist");
            }
        }
    }

    private ClassLoader addFileToClassPath(File libraryFile)
        throws MalformedURLException
    {
        ClassLoader loader = Application.getClassLoader();

        // The jar is added only when the loader is an ApplicationClassLoader. Otherwise the loader
        // is still returned, and later loadClass calls for classes in the jar can fail.
        if (loader instanceof ApplicationClassLoader)
        {
            ApplicationClassLoader appLoader = (ApplicationClassLoader)loader;
            appLoader.addURL(libraryFile.toURI().toURL());
        }

        return loader;
    }

    private static final File getSMPProductDirectory()
    {
        if (userSMPProductDirectory == null)
        {
            // The folder is <home>/Renlerex/SMCv9.8/Products, or SMVv9.8 in the viewer. It is
            // computed once and cached, and it is returned even if mkdirs failed.
            final String appName = !Session.isViewer() ? "SMC" : "SMV";

            final String homePath = Application.getUserHomeDirectory();
            final File folder =
                new File(homePath + File.separator + "Renlerex" + File.separator
                    + appName + "v9.8" + File.separator
                    + "Products");
            if (!folder.exists())
            {
                if (!folder.mkdirs())
                {
                    System.err.println("Cannot create folder: "
                        + folder.getAbsolutePath());
                }
            }
            userSMPProductDirectory = folder.getAbsoluteFile();
        }
        return userSMPProductDirectory;
    }

    /**
     * Relative doc URLs are resolved against the Documents folder inside the plugin folder, for
     * example "guide.pdf" gives the file URL of Plugins/Documents/guide.pdf. URLs that start with
     * "http" are kept as they are. Doc elements with an empty or missing url are ignored.
     */
    private static void loadDocs(
        DefaultPlugIn plugin, File pluginFolder, Element element)
        throws Exception
    {
        List docs = element.getChildren("doc");
        File librariesFolder = new File(pluginFolder, DOCUMENTS_FOLDER_NAME);

        Iterator docElems = docs.iterator();
        while (docElems.hasNext())
        {
            Element doc = (Element)docElems.next();
            String url = doc.getAttributeValue("url");
            String name = doc.getAttributeValue("name");

            if (url != null && url.length() > 0)
            {
                if (!url.startsWith("http"))
                {
                    url =
                        new File(librariesFolder, url).toURI().toURL().
                            toString();
                }
                if (name == null)
                {
                    // With no name attribute, the URL itself is used as the link label.
                    name = url;
                }

                Icon icon = null;
                try
                {
                    // Links get no icon when the plugin's getIcon throws.
                    icon = plugin.getIcon();
                }
                catch (Exception exception)
                {
                    // No icon
                }

                plugin.addLink(new Link(name, url, icon));
            }
        }
    }

    /**
     * Each layout child element becomes a ViewLayout on the plugin; getLayoutNames later collects
     * these names for the product record.
     */
    private static void loadLayouts(DefaultPlugIn plugin, Element element)
        throws Exception
    {
        List layouts = element.getChildren("layout");
        Iterator layoutIter = layouts.iterator();
        while (layoutIter.hasNext())
        {
            Element layoutXml = (Element)layoutIter.next();
            ViewLayout layout = new ViewLayout(layoutXml);
            plugin.addLayout(layout);
        }
    }

    /**
     * @return the resourceProviders
     */
    public List<ResourceProvider> getResourceProviders()
    {
        // Read-only view of the live list, so it also shows providers that are added after it was
        // returned.
        return Collections.unmodifiableList(resourceProviders);
    }

}
