/*
 * Opens a model from a local file or, when no such file exists, from a URL. The importer is chosen
 * by the file-name filters for SMC, IFC or PDF. Optional discipline, short name and translation
 * must be set through the setters before run. After opening, both paths apply them in the same
 * order: discipline, short name, translation. Discipline and short name are refused for SMC files.
 * The translation targets the current model for SMC files and, for other files, the model found by
 * BatchPlugin.findModelLoadedFrom.
 */
package com.renlerex.saf.plugins.batchplugin.tasks;

import com.renlerex.sae.geometry.TransformationMatrix;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.saf.plugins.batchplugin.BatchPlugin;
import com.renlerex.saf.plugins.ifcplugin.IfcPlugin;
import com.renlerex.saf.plugins.modelhandling.BuildingIndustryDomains;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.pdfplugin.PdfPlugin;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Opens a SMC model, an IFC model or a PDF file from a file or an URL.
 *
 */
public class OpenModelTask extends BatchTask
{
    private final String fileName;
    /**
     * The zero vector means no move; setTranslation copies components into this instance.
     */
    private final Vector3d translation = new Vector3d();
    /**
     * Optional, like discipline; null or empty means the value is not applied.
     */
    private String shortName;
    private String discipline;

    private static final Logger LOG = LoggerFactory.getLogger(OpenModelTask.class);

    public OpenModelTask(String file)
    {
        fileName = file;
    }


    //--------------------------------------------------------------------------
    // Override BatchTask interface
    //--------------------------------------------------------------------------

    @Override
    public void run()
    {
        openModel(fileName);
    }

    public String getName()
    {
        return "openModel" + fileName;
    }

    public void setDiscipline(String d)
    {
        discipline = d;
    }


    //--------------------------------------------------------------------------
    // Protected helpers
    //--------------------------------------------------------------------------

    protected void openModel(String s)
    {
        File file = new File(s);
        // A path with no local file is tried as a URL, but only if BatchPlugin.urlFound accepts
        // it; otherwise an error is logged.
        if (!file.exists())
        {
            URL url;
            try
            {
                if (BatchPlugin.urlFound(s))
                {
                    url = new URL(s);
                }
                else
                {
                    LOG.error("Could not open model " + s);
                    return;
                }

                if (ProductModelHandlingPlugin.SMC_FILTER.acceptName(s))
                {
                    // SMC model
                    ProductModelHandlingPlugin.getInstance().getOpenAction().openModel(url);
                }
                else if (ProductModelHandlingPlugin.IFC_FILTER.acceptName(s))
                {
                    // IFC model
                    IfcPlugin.getInstance().getImportIFCAction().importIfcModel(url);
                }
                else if (ProductModelHandlingPlugin.PDF_FILTER.acceptName(s))
                {
                    // PDF files are imported only from local files; a PDF URL only produces a
                    // warning here.
                    LOG.warn("Could not open PDF from URL");
                }

                LOG.info("Opened model: " + s);
                setDisciplineToModel(s);
                setShortNameToModel(s);
                setTranslationToModel(s);
            }
            catch (IOException e)
            {
                LOG.error("Could not open model " + s);
                return;
            }
        }
        else
        {
            // The local branch dispatches on the same filters in the same order, and it imports
            // PDFs.
            if (ProductModelHandlingPlugin.SMC_FILTER.acceptName(s))
            {
                // SMC model
                ProductModelHandlingPlugin.getInstance().getOpenAction().openModel(file);
            }
            else if (ProductModelHandlingPlugin.IFC_FILTER.acceptName(s))
            {
                // IFC model
                IfcPlugin.getInstance().getImportIFCAction().importIfcModel(file);
            }
            else if (ProductModelHandlingPlugin.PDF_FILTER.acceptName(s))
            {
                PdfPlugin.getInstance().getImportPdfAction().importPdfFile(file);
            }

            LOG.info("Opened model: " + s);
            setDisciplineToModel(s);
            setShortNameToModel(s);
            setTranslationToModel(s);
        }
    }

    /**
     * Applies the discipline by its pretty name, looked up through
     * BuildingIndustryDomains.getDomainByPrettyName.
     */
    private void setDisciplineToModel(String modelFile)
    {
        // SMC files are rejected with a warning before the discipline value is even checked.
        if (ProductModelHandlingPlugin.SMC_FILTER.acceptName(modelFile))
        {
            LOG.warn("Discipline can not be set for SMC-files.");
            return;
        }

        if (discipline == null || discipline.isEmpty())
        {
            //valid input not given.
            return;
        }

        BuildingIndustryDomains domain = BuildingIndustryDomains
                .getDomainByPrettyName(discipline);
        // An unknown pretty name leaves the model's domain unchanged and logs a warning.
        if (domain == null)
        {
            LOG.warn("Could not set discipline for model " + modelFile
                    + ". Discipline " + discipline + " could not be found.");
            return;
        }

        // The model is looked up by the same string used to open it.
        SModel model = BatchPlugin.findModelLoadedFrom(modelFile);
        if (model != null)
        {
            model.setDomain(domain);
            LOG.info("Setting discipline to " + domain + " for " + modelFile + ".");
        }
        else
        {
            LOG.error("Could not set discipline for model " + modelFile + ". No model found.");
        }
    }

    /**
     * Follows the same rules as the discipline step: SMC files are refused, and empty input is
     * ignored silently.
     */
    private void setShortNameToModel(String modelFile)
    {
        if (ProductModelHandlingPlugin.SMC_FILTER.acceptName(modelFile))
        {
            LOG.warn("Model shortname can't be set for smc-files.");
            return;
        }

        if (shortName == null || shortName.isEmpty())
        {
            //valid input not given.
            return;
        }

        SModel model = BatchPlugin.findModelLoadedFrom(modelFile);
        if (model != null)
        {
            model.setShortName(shortName);
            LOG.info("Setting shortname to " + shortName + " for " + modelFile);
        }
        else
        {
            LOG.warn("Opened model but could not set shortname for " + modelFile + '.');
        }
    }

    /**
     * The translation is optional. An SMC file opens as the current model, which is then moved.
     */
    private void setTranslationToModel(String modelFile)
    {
        // Vector3d.equals compares components exactly, so only (0,0,0) skips the move; (1,0,0)
        // moves the model one unit along x.
        if (translation.equals(new Vector3d()))
        {
            //no move given.
            return;
        }

        ProductModelHandlingPlugin pmPlugin = ProductModelHandlingPlugin.getInstance();
        // An SMC file opens as the current model, so that model is moved; other formats are looked
        // up by file name.
        SModel model = ProductModelHandlingPlugin.SMC_FILTER.acceptName(modelFile)
                ? pmPlugin.getCurrentModel() : BatchPlugin.findModelLoadedFrom(modelFile);
        if (model != null)
        {
            // Moved as TranslateModelAction moves a model.
            TransformationMatrix move = new TransformationMatrix();
            move.setTranslation(translation);
            // The model is reduced to a single root coordinate system before the move is applied
            // to it.
            model.ensureOneRootCoordinateSystem();
            model.getCoordinateSystem().transform(move);
            // The model and the plugin are both marked modified, and an update for the plugin's
            // current model is sent with this task as source.
            model.setModified();
            pmPlugin.setModelModified(true);
            pmPlugin.updateModel(pmPlugin.getCurrentModel(), this);
            LOG.info("Moving " + modelFile + " by " + translation + ".");
        }
        else
        {
            LOG.error("Could not move model " + modelFile + ". No model found.");
        }
    }

    /**
     * Copies the tuple's values, so later changes to the caller's tuple do not affect the move.
     */
    public void setTranslation(Tuple3d trans)
    {
        translation.set(trans);
    }

    public void setShortName(String name)
    {
        shortName = name;
    }
}
