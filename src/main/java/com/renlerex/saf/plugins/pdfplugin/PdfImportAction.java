/*
 * Imports PDF drawings as sub-models into the open model, either from files the user picks in a
 * chooser started by actionPerformed or through the public import and update methods. Every path
 * ends in the private importPdfFiles, which checks modules and plugin availability, marks the PDF
 * and product-model plugins busy, shows a wait cursor, and imports each existing file with a
 * progress message and a timing record. It fires an import-started event, one event per imported
 * file and closing events, then may close the current model and clears the busy flags and the
 * cursor. reactToPluginEvent keeps the action enabled only while a model is open and the relevant
 * plugins are idle.
 */
package com.renlerex.saf.plugins.pdfplugin;

import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.ui.SwingWorker;
import com.renlerex.saf.core.AbstractPluginAction;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.ApplicationFrame;
import com.renlerex.saf.core.PerspectiveStatus;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.core.resource.RecentResource;
import com.renlerex.saf.core.ui.PerspectivePanel;
import com.renlerex.saf.core.ui.ResourceType;
import com.renlerex.saf.plugins.analyticsplugin.AnalyticsPlugin;
import com.renlerex.saf.plugins.archicadplugin.ArchicadPlugin;
import com.renlerex.saf.plugins.cadplugin.CadPluginStateChangedEvent;
import com.renlerex.saf.plugins.cadplugin.CadPluginStateEventTypes;
import com.renlerex.saf.plugins.checkingplugin.CheckingPlugin;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateChangedEvent;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateEventTypes;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.modelhandling.ui.ModelDomainAndCategoryDialog;
import com.renlerex.sai.pmi.IComponent;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.ResourceBundle;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An action that imports PDF drawings into the currently open model.
 */
public final class PdfImportAction extends AbstractPluginAction<PdfPlugin>
{
    private static final long serialVersionUID = 1L;
    /**
     * Analytics event name under which the import time of each single file is tracked.
     */
    private static final String DURATION_EVENT_NAME = "PDF_FILE_IMPORT_DURATION";
    private static final Logger LOG = LoggerFactory.getLogger( PdfImportAction.class );

    /**
     * Constructor of an action.
     * 
     * @param plugin
     *            {@link PdfPlugin}
     */
    public PdfImportAction( PdfPlugin plugin )
    {
        super( plugin, "PdfImportAction", 1 );
    }

    @Override
    public void actionPerformed( ActionEvent e )
    {
        // The click does nothing unless enough modules are present and the PDF plugin is
        // available; no chooser is shown otherwise.
        if ( !isEnoughModules() || !PdfPlugin.getInstance().isAvailable() )
        {
            return;
        }

        final PdfPlugin pdfPlugin = getPlugin();
        // The chooser and the import are placed in construct, which runs once worker.start() below
        // is called.
        SwingWorker worker = new SwingWorker( "Import PDF" )
        {
            @Override
            public Object construct()
            {
                // Both plugins are set busy here and again inside importPdfFiles; the inner call
                // clears them when it finishes, and they are cleared once more at the end of
                // construct.
                pdfPlugin.setBusy( true );
                ProductModelHandlingPlugin.getInstance().setBusy( true );

                // reduce thread priority to make the huge import task
                // lower than other handling like closing the model and title.
                Thread.currentThread().setPriority( Thread.currentThread().getPriority() - 1 );

                try
                {
                    JFrame parent = Application.getApplication().getFrame();

                    File[] importFiles = null;
                    // The chooser opens in the directory last recorded for the Model resource
                    // type, the same type under which imported files are added to the recent list.
                    File recentPath = RecentResource.getRecentDirectory( ResourceType.Model.name() );
                    JFileChooser chooser = new JFileChooser( recentPath );

                    String title = PdfImportAction.this.getPlugin().getResources().getString( "PdfImportAction.TITLE" );
                    chooser.setDialogTitle( title );

                    chooser.setFileFilter( ProductModelHandlingPlugin.PDF_FILTER );
                    chooser.setFileSelectionMode( JFileChooser.FILES_ONLY );
                    chooser.setMultiSelectionEnabled( true );

                    int returnVal = chooser.showOpenDialog( parent );
                    // Cancelling or closing the dialog leaves importFiles null, so nothing is
                    // imported.
                    if ( returnVal == JFileChooser.APPROVE_OPTION )
                    {
                        // Import the files
                        if ( chooser.isMultiSelectionEnabled() )
                        {
                            // Multi-selection was enabled just above, so this branch is the one
                            // taken.
                            importFiles = chooser.getSelectedFiles();
                        }
                        else
                        {
                            importFiles = new File[]
                            { chooser.getSelectedFile() };
                        }
                    }

                    // An empty selection is treated like a cancel.
                    if ( importFiles != null && importFiles.length > 0 )
                    {
                        List<File> files = Arrays.asList( importFiles );
                        importPdfFiles( files );
                    }
                }
                catch ( Exception ex )
                {
                    // Failures from the chooser or the import are logged and reported through
                    // setBusy with a message; the busy flags are still reset afterwards.
                    LOG.error( "PDF import failed", ex );
                    pdfPlugin.setBusy( false, "PDF import failed", ex );
                }

                pdfPlugin.setBusy( false );
                ProductModelHandlingPlugin.getInstance().setBusy( false );
                return null;
            }
        };

        worker.start();
    }

    /**
     * Import the given PDF file into a model that is current open in the SAF.
     * 
     * @param file
     */
    public void importPdfFile( File file )
    {
        // Null models with update false means the file is inserted as a new sub-model rather than
        // updating one.
        List<File> files = new ArrayList<File>();
        files.add( file );
        importPdfFiles( files, null, false );
    }

    /**
     * Import the given PDF-files into a model that is current open in the SAF.
     * 
     * @param files
     */
    public void importPdfFiles( List<File> files )
    {
        importPdfFiles( files, null, false );
    }

    /**
     * Update the PDF-files of the given already imported models.
     * 
     * @param models
     */
    public void updatePdfFiles( SModel[] models )
    {
        File[] files = new File[models.length];
        for ( int i = 0; i < models.length; i++ )
        {
            // Each file is the model's "PDF" external file, so files[i] lines up with models[i],
            // which importPdfFiles relies on when it picks models[pdfFileIndex].
            files[i] = models[i].getExternalFile( "PDF" ).getFile();
        }

        updatePdfFiles( files, models );
    }

    /**
     * Update the given PDF-files in an already imported model.
     * 
     * @param files
     * @param models
     */
    public void updatePdfFiles( File[] files, SModel[] models )
    {
        // With update true, each imported file fires SUB_UPDATE_ENDED instead of SUB_IMPORT_ENDED,
        // and an extra UPDATE_ENDED event carries all updated models.
        importPdfFiles( Arrays.asList( files ), models, true );
    }

    /**
     * Imports the given PDF-files into a model that is current open in the SAF.
     * 
     * @param pdfFileList
     *            The files that will be imported.
     * @param models
     *            The models that will be updated (the array has one model per
     *            file, in the same order of files).If null, the models will be
     *            inserted.
     * @param update
     */
    private void importPdfFiles( List<File> pdfFileList, SModel[] models, boolean update )
    {
        final PdfPlugin pdfPlugin = getPlugin();

        // The same gate as in actionPerformed is repeated because the public import and update
        // methods reach this point without passing through it.
        if ( !isEnoughModules() || !pdfPlugin.isAvailable() )
        {
            return;
        }

        // This set is filled before anything is imported and is sent in the IMPORT_ENDED event
        // together with the updated models.
        Collection<IComponent> hidden = new HashSet<IComponent>();
        Java3dPlugin.getInstance().getSceneModel().getVisible( hidden, false );
        ModelDomainAndCategoryDialog.initInstance();
        ResourceBundle res = getPlugin().getResources();

        pdfPlugin.firePlugInStateChangedEvent( new CadPluginStateChangedEvent( this, pdfPlugin,
            CadPluginStateEventTypes.IMPORT_STARTED, null ) );

        // Set the busy status so PDF import can't be repeated
        pdfPlugin.setBusy( true );
        ProductModelHandlingPlugin pmPlugin = ProductModelHandlingPlugin.getInstance();
        // Taken before the import, so it records whether no model was open when the import
        // started; it is passed on through setIsFreshModel.
        boolean isFreshModel = !pmPlugin.isModel();

        pmPlugin.setBusy( true );

        // Set the wait cursor
        PerspectivePanel perspectivePanel = Application.getApplication().getPerspective().getPerspectivePanel();
        perspectivePanel.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );

        ApplicationFrame frame = Application.getApplication().getFrame();
        ArrayList<SModel> updatedModels = new ArrayList<SModel>();
        ListIterator<File> iterator = pdfFileList.listIterator();
        while ( iterator.hasNext() )
        {
            // nextIndex is read before next(), so it is the index of the file about to be
            // returned; for the first of three files it is 0, shown as "(1/3)".
            int pdfFileIndex = iterator.nextIndex();
            File file = iterator.next();

            // Null or missing files are skipped with no event and no model added, but the index
            // still advances, so the models array stays aligned with the list.
            if ( file != null && file.exists() )
            {
                String text = res.getString( "PdfMonitor.Message" );
                int pdfFilesTotal = pdfFileList.size();
                // The counter suffix is only added when more than one file is imported.
                if ( pdfFileList.size() > 1 )
                {
                    text = text + " (" + ( pdfFileIndex + 1 ) + "/" + pdfFilesTotal + ")";
                }

                // When inserting, no existing model is passed and the model comes from the import
                // interface afterwards.
                SModel subModel = ( ( models != null ) ? models[pdfFileIndex] : null );
                PerspectiveStatus status = Application.getApplication().getStatus();
                status.startProgress( text, 100 );
                try
                {
                    long startTimeInMs = System.currentTimeMillis();

                    PdfImportInterface importInterface = new PdfImportInterface( subModel, file );
                    // If the import throws, the file is skipped and is neither reported
                    // nor added below.
                    subModel = importInterface.getModel();
                    // The PDF time stamp is set to the file's last-modified time; the tracked
                    // duration covers both the import and this step.
                    subModel.getExternalFile( "PDF" ).setTimeStamp( file.lastModified() );

                    long durationInMilliSeconds = System.currentTimeMillis() - startTimeInMs;
                    AnalyticsPlugin.getInstance().track( DURATION_EVENT_NAME,
                        "Execution times",
                        durationInMilliSeconds );
                }
                catch ( Exception e )
                {
                    LOG.error( "Error in PDF import", e );
                    // The finally block still runs before continuing, so the progress display is
                    // ended before the next file starts.
                    continue;
                }
                finally
                {
                    status.endProgress( text );
                }

                // Add the imported PDF file into the recent file list.
                RecentResource.addRecentFiles( ResourceType.Model.name(), 0, file );

                CadPluginStateEventTypes eventType = ( ( update ) ? CadPluginStateEventTypes.SUB_UPDATE_ENDED
                    : CadPluginStateEventTypes.SUB_IMPORT_ENDED );

                pdfPlugin.firePlugInStateChangedEvent( new CadPluginStateChangedEvent( this, pdfPlugin,
                    eventType, new Object[]
                    { subModel } ) );

                // Only files that imported without an exception end up in this list and in the
                // closing events.
                updatedModels.add( subModel );
            }
        }

        SModel model = pmPlugin.getCurrentModel();
        // After the loop, the current model is closed when find for SModel returns null on it.
        if ( model != null && model.find( SModel.class ) == null )
        {
            pmPlugin.getCloseAction().closeModel( frame, model, true );
        }

        if ( update )
        {
            pdfPlugin.firePlugInStateChangedEvent( new CadPluginStateChangedEvent( this, pdfPlugin,
                CadPluginStateEventTypes.UPDATE_ENDED, new Object[]
                { updatedModels } ) );
        }

        CadPluginStateChangedEvent cpe = new CadPluginStateChangedEvent( this, pdfPlugin,
            CadPluginStateEventTypes.IMPORT_ENDED, new Object[]
            { hidden, updatedModels } );

        // Listeners of IMPORT_ENDED use this flag to tell whether the import started without an
        // open model.
        cpe.setIsFreshModel( isFreshModel );

        pdfPlugin.firePlugInStateChangedEvent( cpe );

        pdfPlugin.setBusy( false );
        pmPlugin.setBusy( false );

        // Set the wait cursor off
        perspectivePanel.setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
    }

    @Override
    public void reactToPluginEvent( PluginStateChangedEvent event )
    {
        // Computed once before the branches, since several of them combine it with busy state.
        boolean isCurrentModel = ProductModelHandlingPlugin.getInstance().getCurrentModel() != null;
        // While the Archicad plugin is in use the action stays disabled, whatever the event.
        if ( ArchicadPlugin.archicadInUse )
            setEnabled( false );
        else
        {
            if ( event.getPlugin() == CheckingPlugin.getInstance() )
            {
                // For checking-plugin events the action is enabled only when a model is open and
                // neither the product-model plugin nor the checking plugin is busy.
                boolean busy = ProductModelHandlingPlugin.getInstance().isBusy() ||
                    CheckingPlugin.getInstance().isBusy();
                setEnabled( !busy && isCurrentModel );
            }
            else
                if ( event instanceof ModelHandlingPluginStateChangedEvent
                    && event.getPlugin() instanceof ProductModelHandlingPlugin )
                {
                    ModelHandlingPluginStateChangedEvent< ? > mhpsce =
                        (ModelHandlingPluginStateChangedEvent< ? >)event;

                    // MODEL_CLOSED always disables the action; other model-handling event types
                    // depend on an open model and the sending plugin not being busy.
                    if ( mhpsce.getType().equals( ModelHandlingPluginStateEventTypes.MODEL_CLOSED ) )
                    {
                        setEnabled( false );
                    }
                    else
                    {
                        setEnabled( isCurrentModel && !event.getPlugin().isBusy() );
                    }
                }
                else
                    if ( event.getPlugin() instanceof ProductModelHandlingPlugin )
                    {
                        // Any other event from the product-model plugin uses the same rule; events
                        // from other plugins leave the enabled state unchanged.
                        setEnabled( isCurrentModel && !event.getPlugin().isBusy() );
                    }
        }
    }
}
