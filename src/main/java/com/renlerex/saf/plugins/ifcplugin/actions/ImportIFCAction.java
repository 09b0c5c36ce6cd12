/*
 * Imports IFC files or URLs into the product model as a new model, merges them into an open one,
 * or refills existing SModels from their files. The menu path runs a SwingWorker that shows a file
 * chooser, keeps only files passing IFC_FILTER and hands them on; the public overloads turn
 * Resources, Files or one URL into a URL array, and all paths end in the private URL-based
 * importIfcModels. That method marks IfcPlugin and ProductModelHandlingPlugin busy, fires
 * IMPORT_STARTED, reads each URL through getInputStream and IfcUtils.importIfcModel, fires
 * per-model and final events, then clears the busy state and wait cursor. getInputStream unwraps
 * zipped content. reactToPluginEvent enables the plain import only without a current model and the
 * merge variant only with one.
 */
package com.renlerex.saf.plugins.ifcplugin.actions;

import com.renlerex.ifc.compiler.StepPFCompiler;
import com.renlerex.ifc.ifc.StepModel;
import com.renlerex.resource.Resource;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.ui.SwingWorker;
import com.renlerex.saf.core.AbstractPluginAction;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.ApplicationFrame;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.core.resource.RecentResource;
import com.renlerex.saf.core.ui.PerspectivePanel;
import com.renlerex.saf.core.ui.ResourceType;
import com.renlerex.saf.plugins.analyticsplugin.AnalyticsPlugin;
import com.renlerex.saf.plugins.archicadplugin.ArchicadPlugin;
import com.renlerex.saf.plugins.cadplugin.CadPluginStateChangedEvent;
import com.renlerex.saf.plugins.cadplugin.CadPluginStateEventTypes;
import com.renlerex.saf.plugins.checkingplugin.CheckingPlugin;
import com.renlerex.saf.plugins.ifcplugin.IfcFactory;
import com.renlerex.saf.plugins.ifcplugin.IfcPlugin;
import com.renlerex.saf.plugins.ifcplugin.IfcUtils;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPlugin;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateChangedEvent;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateEventTypes;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.modelhandling.ui.ModelDomainAndCategoryDialog;
import com.renlerex.saf.plugins.statusplugin.StatusPlugin;
import com.renlerex.sai.pmi.IComponent;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.ResourceBundle;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The <code>ImportIFCAction</code> imports or merges IFC files as models.
 */
public final class ImportIFCAction
    extends AbstractPluginAction<IfcPlugin>
{
    /**
     * Analytics event under which the duration of each successful file import is tracked.
     */
    private static final String DURATION_EVENT_NAME = "IFC_FILE_IMPORT_DURATION";
    private static final Logger LOG = LoggerFactory.getLogger(ImportIFCAction.class);
    private static final long serialVersionUID = 1L;
    /**
     * Chooses the merge labels, multi-selection in the chooser and the inverted enablement rule in
     * reactToPluginEvent.
     */
    private final boolean merge;

    /**
     * Pairs the stream handed to IfcUtils.importIfcModel with the size value passed alongside it.
     */
    private static class SizeAndStream
    {
        private final long size;
        private final InputStream stream;

        private SizeAndStream(InputStream stream)
        {
            int size = 0;
            try {
                // available() reports only the bytes readable without blocking, so for network or
                // zip streams this can be less than the full content; on IOException the size
                // stays 0.
                size = stream.available();
            } catch (IOException e) {
                LOG.error("", e);
            }
            this.size = size;
            this.stream = stream;
        }

        /**
         * Used when the size is taken from a zip entry instead of the stream.
         */
        private SizeAndStream(long size, InputStream stream)
        {
            this.size = size;
            this.stream = stream;
        }
    }

    /**
     * Initialize the action for importing an IFC model.
     *
     * @param plugin
     *            the <code>IfcPlugin</code>
     * @param merge
     *            <code>true</code> if the model should only be merged; else <code>false</code>
     */
    public ImportIFCAction(IfcPlugin plugin, boolean merge)
    {
        // Merge mode selects the merge resource keys and passes 1 instead of 0 as the last
        // argument.
        super(plugin, merge ? "ImportIFCAction.MERGE_IFC_FILE" : "ImportIFCAction.NAME",
            merge ? "ImportIFCAction.MERGE_IFC_FILE_DESCRIPTION"
                : "ImportIFCAction.SHORT_DESCRIPTION", "ImportIFCAction.SMALL_ICON", merge
                    ? 1 : 0);

        this.merge = merge;

        // Only the plain import starts enabled; merge needs an open model and waits for a plugin
        // event.
        setEnabled(!ArchicadPlugin.archicadInUse && !merge);
    }

    /**
     * Runs after each file whose step model was read: refreshes display names and quick geometries
     * of the current model and disables this action until reactToPluginEvent enables it again.
     */
    private void postProcess(StepModel stepModel)
    {
        SModel model = ProductModelHandlingPlugin.getInstance().getCurrentModel();
        model.resetDisplayNamesAndQuickGeometries();
        setEnabled(false);
    }

    @Override
    public void performAction(ActionEvent e)
    {
        // Without enough modules the action does nothing; the URL-based importIfcModels repeats
        // this check for the other entry points.
        if (isEnoughModules()) {
            importIfcModel();
        }
    }

    private void importIfcModel()
    {
        final IfcPlugin ifcPlugin = getPlugin();
        // The chooser and the import both run inside construct; the busy flags set at its start
        // are cleared at its end on success and after a caught exception alike.
        SwingWorker worker = new SwingWorker("Import Ifc") {
            @Override
            public Object construct()
            {
                ifcPlugin.setBusy(true);
                ProductModelHandlingPlugin.getInstance().setBusy(true);

                // The worker thread runs one priority step below its current priority.
                Thread.currentThread().setPriority(Thread.currentThread().getPriority() - 1);

                try {
                    JFrame parent = Application.getApplication().getFrame();
                    File[] importFiles = null;

                    // Use recent directory of models as default directory for folder operations
                    File recentPath = RecentResource.getRecentDirectory(ResourceType.Model.name());

                    // Use saved directory path to create file chooser
                    JFileChooser chooser = new JFileChooser(recentPath);

                    String title =
                            getPlugin().getResources().getString("ImportIFCAction.IMPORT_IFC_FILE");
                    chooser.setDialogTitle(title);
                    chooser.setFileFilter(ProductModelHandlingPlugin.IFC_FILTER);
                    chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

                    // Only merge lets the user pick several files; the plain import takes exactly
                    // one.
                    chooser.setMultiSelectionEnabled(merge);

                    int returnVal = chooser.showOpenDialog(parent);

                    if (returnVal == JFileChooser.APPROVE_OPTION) {
                        if (chooser.isMultiSelectionEnabled()) {
                            // Get all selected files
                            importFiles = chooser.getSelectedFiles();
                        } else {
                            // Get selected file
                            importFiles = new File[] {chooser.getSelectedFile()};
                        }
                    }

                    // Stays null when the chooser is cancelled or closed, so nothing is imported.
                    if (importFiles != null) {
                        // Initialize ArrayList for trimmed importFiles-array
                        ArrayList<File> acceptableFiles = new ArrayList<File>();

                        for (int i = 0; i < importFiles.length; i++) {
                            File file = importFiles[i];
                            // Each selection is checked again with IFC_FILTER; rejected files are
                            // dropped silently, so an empty array can reach importIfcModels, which
                            // then imports nothing but still fires its start and end events.
                            if (ProductModelHandlingPlugin.IFC_FILTER.accept(file)) {
                                acceptableFiles.add(file);
                            }
                        }

                        // Convert acceptableFiles-ArrayList to an array
                        File[] importableFiles = new File[acceptableFiles.size()];
                        importableFiles = acceptableFiles.toArray(importableFiles);

                        // Uses the overload that shows an error dialog on failure.
                        importIfcModels(importableFiles, false);
                    }
                } catch (Exception ex) {
                    LOG.error("IFC import failed", ex);
                    // Reports the failure through the busy call that carries a message; the plain
                    // setBusy(false) calls below still run afterwards.
                    ifcPlugin.setBusy(false, "IFC import failed", ex);
                }
                ifcPlugin.setBusy(false);
                ProductModelHandlingPlugin.getInstance().setBusy(false);

                return null;
            }
        };
        worker.start();

    }

    /**
     * Imports the IFC {@linkplain Resource resources} as models.
     *
     * @param resources
     *            the IFC resources
     */
    public void importIfcModels(Resource[] resources)
    {
        // An entry whose URI cannot become a URL stays null and is skipped by the import loop.
        URL[] urls = new URL[resources.length];
        for (int i = 0; i < resources.length; i++) {
            try {
                urls[i] = resources[i].getURI().toURL();
            } catch (MalformedURLException e) {
                LOG.error("", e);
            }
        }
        importIfcModels(urls, null, false, false);
    }

    /**
     * Imports the IFC files as models.
     *
     * @param files
     *            the IFC files
     */
    public void importIfcModels(File[] files)
    {
        importIfcModels(files, null, false, false);
    }

    /**
     * @param files
     *            The IFC file array.
     * @param ignorePopupWhenFails
     *            Whether the pop-up notifications for the client should be stopped when there are
     *            errors with the import.
     */
    public void importIfcModels(File[] files, boolean ignorePopupWhenFails)
    {
        importIfcModels(files, null, false, ignorePopupWhenFails);
    }

    private void importIfcModels(File[] files, SModel[] models, boolean update,
            boolean ignorePopupWhenFails)
    {
        URL[] urls = new URL[files.length];
        for (int i = 0; i < files.length; i++) {
            try {
                // Missing files leave a null URL, which the loop skips silently; keeping the slot
                // keeps urls aligned index by index with the models array during updates.
                if (files[i].exists()) {
                    urls[i] = files[i].toURI().toURL();
                }

            } catch (MalformedURLException e) {
                LOG.error("", e);
            }
        }
        importIfcModels(urls, models, update, ignorePopupWhenFails);
    }

    private void importIfcModels(URL[] urls, SModel[] models, boolean update,
            boolean ignorePopupWhenFails)
    {
        if (!isEnoughModules()) {
            return;
        }

        Collection<IComponent> hidden = new HashSet<>();
        // getVisible is called with false to fill this set; the set is sent with IMPORT_ENDED.
        Java3dPlugin.getInstance().getSceneModel().getVisible(hidden, false);

        // Initialize ModelDomainAndCategoryDialog
        ModelDomainAndCategoryDialog.initInstance();

        ResourceBundle res = getPlugin().getResources();
        IfcPlugin ifcPlugin = getPlugin();
        getPlugin().firePlugInStateChangedEvent(new CadPluginStateChangedEvent(this, ifcPlugin,
            CadPluginStateEventTypes.IMPORT_STARTED, null));

        ifcPlugin.setBusy(true);

        ProductModelHandlingPlugin pmPlugin = ProductModelHandlingPlugin.getInstance();
        // Taken once before the loop and attached to the final IMPORT_ENDED event.
        boolean isFreshModel = !pmPlugin.isModel();

        pmPlugin.setBusy(true);

        PerspectivePanel perspectivePanel =
            Application.getApplication().getPerspective().getPerspectivePanel();
        perspectivePanel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        ApplicationFrame frame = Application.getApplication().getFrame();
        // The compiler charset is set statically before any file is parsed.
        StepPFCompiler.setCharset(getPlugin().getCharset());

        // Collects every submodel that was read; it is sent in UPDATE_ENDED and IMPORT_ENDED.
        final ArrayList<SModel> updatedModels = new ArrayList<>();
        // closeModelInFailure is evaluated anew for each file, so only a file imported while no
        // model is open closes the whole model when it fails; otherwise a failed file only deletes
        // its partial submodel.
        for (int i = 0; i < urls.length; i++) {
            // There is no model
            boolean closeModelInFailure = !ProductModelHandlingPlugin.getInstance().isModel();
            URL importUrl = urls[i];
            try {
                if (importUrl != null) {
                    File importFile = null;

                    /*
                     * It is possible that importFile will be null. importFile
                     * is used to get the last modified time stamp of the imported
                     * file. The timestamp will be used to check changes in
                     * externalFiles.
                     */
                    if ("file".equals(importUrl.toURI().getScheme())) {
                        // Falls back to the raw URL path when the URL is not a valid URI.
                        try {
                            importFile = new File(importUrl.toURI());
                        } catch (URISyntaxException e) {
                            importFile = new File(importUrl.getPath());
                        }
                    }

                    // Non-file URLs have no File, so their full URL text is shown instead.
                    String fileName = (importFile != null) ? importFile.getName() : importUrl
                        .toString();
                    String message = res.getString("ImportIFCAction.IMPORTING") + " " + fileName
                        + "...";
                    if (urls.length > 1) {
                        // With several URLs the message gets a position prefix, e.g. "2/3 " for
                        // the second of three.
                        message = (i + 1) + "/" + urls.length + " " + message;
                    }

                    StatusPlugin.getInstance().setStatus("Reading IFC", 0);

                    // Updating
                    SModel subModel =
                        (models != null && !models[i].isDeleted()) ? models[i] : null;
                    // For updates, models[i] is the SModel to refill, so models must be at least
                    // as long as urls; a deleted model becomes null here.
                    try {

                        long startTimems = System.currentTimeMillis();

                        SizeAndStream sizeAndStream = getInputStream(importUrl, importFile);

                        IfcFactory factory =
                            IfcUtils.importIfcModel(frame, sizeAndStream.size,
                                sizeAndStream.stream,
                                importUrl, message, subModel);
                        // The factory returns the submodel that was filled, whether it was passed
                        // in or newly created.
                        subModel = factory.getSubModel();
                        StatusPlugin.getInstance().setStatus("Reading IFC", 100);

                        StepModel stepModel = factory.getInterface().getStepModel();
                        // A null step model marks a failed read without an exception.
                        if (stepModel != null) {
                            if (importFile != null && importFile.exists()) {
                                // The file is also put at position 0 of the recent model files.
                                subModel.getExternalFile("IFC").setTimeStamp(
                                    importFile.lastModified());
                                RecentResource.addRecentFiles(ResourceType.Model.name(), 0,
                                    importFile);
                            }

                            // Reset display names and quick geometries, disable this action
                            postProcess(stepModel);

                            CadPluginStateEventTypes eventType =
                                update ? CadPluginStateEventTypes.SUB_UPDATE_ENDED
                                    : CadPluginStateEventTypes.SUB_IMPORT_ENDED;
                            // The event carries the imported model while the factory still holds
                            // its step model.
                            ifcPlugin.firePlugInStateChangedEvent(new CadPluginStateChangedEvent(
                                this, ifcPlugin, eventType, new Object[] {
                                    factory.getInterface().getModel(), }));

                            // Drops the step model once listeners have received the event.
                            factory.getInterface().setStepModel(null);

                            updatedModels.add(subModel);

                            long timeTakenms = System.currentTimeMillis() - startTimems;
                            AnalyticsPlugin.getInstance().track(DURATION_EVENT_NAME,
                                "Execution times", timeTakenms);
                        } else {
                            // A model opened by this import is closed entirely; otherwise only the
                            // partial submodel is deleted.
                            if (closeModelInFailure && !update) {
                                pmPlugin.getCloseAction().closeModel(frame,
                                    pmPlugin.getCurrentModel(), true);
                            } else {
                                // Remove partly imported model
                                subModel.delete();
                            }
                        }
                    } catch (FileNotFoundException e) {
                        // Only updates tolerate a missing file: it is tracked and logged and the
                        // loop moves on; plain imports rethrow to the outer handler, which may
                        // close the model and show a dialog.
                        if (!update) {
                            throw e;
                        }
                        AnalyticsPlugin.getInstance().track(
                            getClass().getSimpleName(), "importIfcModels", e);
                        LOG.info("Error importing IFC file: " + importUrl, e);
                    }
                }
            } catch (Throwable ex) {
                // The failure is always logged and tracked, and a freshly opened model closed.
                // Suppressing popups only leaves out the message dialog.
                AnalyticsPlugin.getInstance().track(
                    getClass().getSimpleName(), "importIfcModels", ex);
                LOG.error("Error importing IFC file: " + importUrl, ex);
                // The close also requires a current model, since it may already have been closed
                // in the null step model branch.
                if (closeModelInFailure && !update
                    && pmPlugin.getCurrentModel() != null) {
                    pmPlugin.getCloseAction().closeModel(frame,
                        pmPlugin.getCurrentModel(), true);
                }

                if (!ignorePopupWhenFails) {
                    String title = res.getString("ImportIFCAction.IFC_IMPORT_FAILED");
                    String message = ex.getMessage();
                    // An empty or absent exception message falls back to the dialog title.
                    if (message == null || message.length() == 0) {
                        message = title;
                    }
                    // The literal message "MALFORMED" is replaced by its localized text.
                    if ("MALFORMED".equals(message)) {
                        message = res.getString("ImportIFCAction.MALFORMED");
                    }
                    JOptionPane
                        .showMessageDialog(frame, message, title, JOptionPane.ERROR_MESSAGE);
                }
            }
        }

        // Only updates get UPDATE_ENDED, and it fires before IMPORT_ENDED.
        if (update) {
            ifcPlugin.firePlugInStateChangedEvent(new CadPluginStateChangedEvent(this, ifcPlugin,
                CadPluginStateEventTypes.UPDATE_ENDED, new Object[] {updatedModels}));
        }

        CadPluginStateChangedEvent cpe =
            new CadPluginStateChangedEvent(this, ifcPlugin, CadPluginStateEventTypes.IMPORT_ENDED,
                new Object[] {hidden, updatedModels});
        cpe.setIsFreshModel(isFreshModel);
        // IMPORT_ENDED fires even when every file failed, with the hidden components and the
        // submodels that were read.
        ifcPlugin.firePlugInStateChangedEvent(cpe);

        ifcPlugin.setBusy(false);
        pmPlugin.setBusy(false);

        // Runs after all files, so the wait cursor stays for the whole batch.
        perspectivePanel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    private SizeAndStream getInputStream(URL url, File ifcFile)
        throws IOException
    {
        // Local files are probed for zip content; other URLs are judged by their file extension.
        if (ifcFile != null) {
            InputStream inputStream = new FileInputStream(ifcFile);

            // Reads the first two bytes to check for the zip signature "PK" (0x50 0x4b); an empty
            // file reads -1, which never matches.
            byte[] header = new byte[2];
            header[0] = (byte) inputStream.read();
            header[1] = (byte) inputStream.read();

            inputStream.close();
            inputStream = null;

            boolean isZipFile = header[0] == 0x50 && header[1] == 0x4b;

            // ZipFile is tried on every local file; a ZipException falls back to the plain file
            // unless the header already said zip, which is then reported as corrupted.
            try {
                final ZipFile zipFile = new ZipFile(ifcFile);
                Enumeration<? extends ZipEntry> entries = zipFile.entries();
                if (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    // Only the first entry is examined; IFC-XML content is rejected with a
                    // localized error.
                    if (entry.getName().toLowerCase().endsWith(".ifcxml")) {
                        zipFile.close();
                        throw new IOException(
                            IfcPlugin.getInstance().getString(
                                "ImportIFCAction.IFCXML_NOT_SUPPRTED"));
                    }
                    if (!entry.isDirectory()) {
                        // Closing this wrapper also closes the ZipFile, so whoever consumes the
                        // stream must close it to release the archive.
                        inputStream = new FilterInputStream(zipFile.getInputStream(entry)) {
                            @Override
                            public void close()
                                throws IOException
                            {
                                try {
                                    super.close();
                                } finally {
                                    zipFile.close();
                                }
                            }
                        };
                    } else {
                        // A directory as first entry falls back to reading the file itself.
                        zipFile.close();
                    }
                } else {
                    zipFile.close();
                }
            } catch (ZipException e) {
                if (isZipFile) {
                    throw new IOException("Detected a corrupted zip file!");
                }
                inputStream = null;
            }

            // Covers the plain-file cases: not a zip, first entry a directory, or an empty
            // archive.
            if (inputStream == null) {
                inputStream = new FileInputStream(ifcFile);
            }

            // The size comes from available(), which for a zip entry stream need not equal the
            // entry's size.
            return new SizeAndStream(inputStream);
        } else {
            URLConnection connection = url.openConnection();
            String file = url.getFile().toLowerCase();

            InputStream stream = connection.getInputStream();
            SizeAndStream sizeAndStream = new SizeAndStream(stream);

            // Zip handling here depends only on a .zip or .ifczip extension in the URL path.
            if ((file.endsWith(".zip") || file.endsWith(".ifczip"))) {
                try {
                    ZipInputStream zipStream = new ZipInputStream(stream);
                    ZipEntry entry = zipStream.getNextEntry();
                    // The first entry's compressed size is passed as the size, while the stream
                    // delivers decompressed bytes.
                    long size = entry.getCompressedSize();

                    stream = zipStream;
                    sizeAndStream = new SizeAndStream(size, zipStream);
                } catch (IOException e) {
                    // In case an exception occurs, go back
                    // to default (non-zipped) stream
                    stream = connection.getInputStream();
                    sizeAndStream = new SizeAndStream(stream);
                }
            }

            return sizeAndStream;
        }
    }

    /**
     * Imports the IFC model from the {@linkplain URL}.
     *
     * @param ifcUrl
     *            the URL of the IFC model
     */
    public void importIfcModel(URL ifcUrl)
    {
        URL[] ifcUrls = new URL[] {ifcUrl};
        importIfcModels(ifcUrls, null, false, false);
    }

    /**
     * Imports the IFC model from the file.
     *
     * @param ifcFile
     *            the IFC file of the IFC model
     */
    public void importIfcModel(File ifcFile)
    {
        importIfcModel(ifcFile, false);
    }

    /**
     * Imports the IFC model from the file.
     *
     * @param ifcFile
     *            the IFC file of the IFC model
     * @param ignorePopupWhenFails
     *            whether to show a message in case of an error
     */
    public void importIfcModel(File ifcFile, boolean ignorePopupWhenFails)
    {
        // A null file is ignored without events or busy changes.
        if (ifcFile != null) {
            importIfcModels(new File[] {ifcFile}, ignorePopupWhenFails);
        }
    }

    /**
     * Updates the IFC models with new ones.
     *
     * @param models
     *            the IFC models which will be updated
     */
    public void updateIfcModels(SModel[] models)
    {
        File[] files = new File[models.length];
        for (int i = 0; i < models.length; i++) {
            // Each model is refilled from the path of its stored IFC external file.
            files[i] = models[i].getExternalFile("IFC").getFile();
        }
        updateIfcModels(models, files);
    }

    /**
     * Updates the SModels with new IFC file.
     *
     * @param subModels
     *            The SModels to update.
     * @param ifcFiles
     *            The IFC files representing the SModels
     */
    public void updateIfcModels(SModel[] subModels, File[] ifcFiles)
    {
        // update=true lets a missing file be skipped, tracks each submodel for UPDATE_ENDED and
        // uses the SUB_UPDATE_ENDED events.
        importIfcModels(ifcFiles, subModels, true, false);
    }

    @Override
    public void reactToPluginEvent(PluginStateChangedEvent event)
    {
        final boolean isCurrentModel =
            ProductModelHandlingPlugin.getInstance().getCurrentModel() != null;

        if (ArchicadPlugin.archicadInUse) {
            this.setEnabled(false);
        } else if (event.getPlugin() == CheckingPlugin.getInstance()) {
            // While the checking plugin or the model plugin is busy, both import variants are
            // disabled.
            boolean busy =
                ProductModelHandlingPlugin.getInstance().isBusy() || CheckingPlugin.getInstance().isBusy();

            boolean isModel = ProductModelHandlingPlugin.getInstance().getCurrentModel() != null;
            // The plain import needs no model and merge needs one, e.g. merge with an open model
            // and nothing busy is enabled.
            boolean importMore = merge ? isModel : !isModel;
            boolean status = !busy && importMore;
            this.setEnabled(status);

        } else if (event instanceof ModelHandlingPluginStateChangedEvent
                && (ModelHandlingPlugin) event.getPlugin() == ProductModelHandlingPlugin.getInstance()) {
            // MODEL_OPENED disables only the plain import; merge falls to the general rule below.
            if (!merge
                    && ((ModelHandlingPluginStateChangedEvent) event).getType().equals(
                        ModelHandlingPluginStateEventTypes.MODEL_OPENED)) {
                this.setEnabled(false);
            } else if (((ModelHandlingPluginStateChangedEvent) event).getType().equals(
                ModelHandlingPluginStateEventTypes.MODEL_CLOSED)) {
                // After MODEL_CLOSED only the plain import is enabled.
                this.setEnabled(!merge);
            } else {
                setEnabled(!event.getPlugin().isBusy()
                        && ((!isCurrentModel && !merge) || (isCurrentModel && merge)));
            }
        } else if (event.getPlugin() instanceof IfcPlugin
                || event.getPlugin() instanceof ProductModelHandlingPlugin) {
            // Events from other plugins leave the current enabled state untouched.
            setEnabled(((!isCurrentModel && !merge) || (isCurrentModel && merge))
                    && !event.getPlugin().isBusy());
        }
    }
}
