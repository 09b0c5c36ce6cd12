/*
 * Writes a report of all presentations in the open product model to a PDF file, an RTF file or
 * both. run first requires a current model and at least one presentation. For each target name its
 * format accepts, it narrows the shared ReportingSettings to that single format and calls
 * Reporting.createReport with the same filter, filler and headers. Headers take effect only if
 * setHeaders is called before run. IO, XML and document errors are logged, not propagated.
 */
package com.renlerex.saf.plugins.batchplugin.tasks;

import com.lowagie.text.DocumentException;
import com.renlerex.saf.plugins.checkingplugin.HeaderElement;
import com.renlerex.saf.plugins.checkingplugin.Reporting;
import com.renlerex.saf.plugins.checkingplugin.ReportingSettings;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.presentationplugin.PresentationContentFilter;
import com.renlerex.saf.plugins.presentationplugin.PresentationReportFiller;

import java.io.File;
import java.io.IOException;

import org.jdom.JDOMException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates a report.
 * A PDF and/or a RTF report is created for each given file name that has the matching format.
 *
 */
public final class GeneralReportTask extends BatchTask
{
    /**
     * Caller-supplied settings that run mutates. After a run, the formats hold only the last
     * format written.
     */
    private final ReportingSettings reportingSettings;
    /**
     * Optional; stays null, and is passed as null, unless setHeaders was called.
     */
    private HeaderElement[] headers = null;
    /**
     * Written only when ReportFormat.PDF.accept returns true for this name; the same rule holds
     * for rtfFile with RTF.
     */
    private final String pdfFile;
    private final String rtfFile;

    private static final Logger LOG = LoggerFactory.getLogger(GeneralReportTask.class);

    public GeneralReportTask(String pdfFileName, String rtfFileName,
            ReportingSettings settings)
    {
        pdfFile = pdfFileName;
        rtfFile = rtfFileName;
        reportingSettings = settings;
    }

    public void setHeaders(HeaderElement[] headers)
    {
        this.headers = headers;
    }


    //--------------------------------------------------------------------------
    // Override BatchTask interface
    //--------------------------------------------------------------------------

    @Override
    public void run()
    {
        // The check is against the product model plugin's current model; without one, no file is
        // written.
        if (ProductModelHandlingPlugin.getInstance().getCurrentModel() == null)
        {
            LOG.error("No model open for report.");
            return;
        }

        try
        {
            // One filler and one content filter are shared by both output formats.
            PresentationReportFiller reportFiller = new PresentationReportFiller(true);
            PresentationContentFilter filter = new PresentationContentFilter(
                    PresentationContentFilter.Content.AllPresentations);

            // Collects the written names for the final log line, for example "a.pdf and b.rtf"
            // when both formats are produced.
            String fileNamesForLog = "";
            // With no presentations, neither file is attempted and only a warning is logged.
            if (filter.getPresentations().length > 0)
            {
                if (ReportingSettings.ReportFormat.PDF.accept(pdfFile))
                {
                    createFoldersFor(pdfFile);
                    // Formats are reset to a single entry before each createReport call, so each
                    // file receives exactly one format.
                    reportingSettings.setFormats(new ReportingSettings.ReportFormat[]
                    {
                        ReportingSettings.ReportFormat.PDF
                    });
                    Reporting.createReport(reportingSettings, filter, new File(pdfFile),
                            reportFiller, false, headers);
                    fileNamesForLog = pdfFile;
                }

                // This check still runs when the PDF step was skipped. An exception during the PDF
                // step skips it, because both steps share one try block.
                if (ReportingSettings.ReportFormat.RTF.accept(rtfFile))
                {
                    createFoldersFor(rtfFile);
                    reportingSettings.setFormats(new ReportingSettings.ReportFormat[]
                    {
                        ReportingSettings.ReportFormat.RTF
                    });
                    Reporting.createReport(reportingSettings, filter, new File(rtfFile),
                            reportFiller, false, headers);
                    if (fileNamesForLog.isEmpty())
                    {
                        fileNamesForLog = rtfFile;
                    }
                    else
                    {
                        fileNamesForLog += " and " + rtfFile;
                    }
                }

                LOG.info("Report created. (" + fileNamesForLog + ")");
            }
            else
            {
                LOG.warn("Could not create report. No presentation found.");
            }
        }
        catch (IOException e)
        {
            LOG.error("Failed to run GeneralReportTask.", e);
        }
        catch (JDOMException e)
        {
            LOG.error("Failed to run GeneralReportTask.", e);
        }
        catch (DocumentException e)
        {
            LOG.error("Failed to run GeneralReportTask.", e);
        }
    }
}
