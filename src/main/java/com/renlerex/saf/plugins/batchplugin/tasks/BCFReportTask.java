/*
 * Writes a BCF report of all presentations to the configured file. It does so only when a model is
 * open, the file name is accepted by the BCF format and at least one presentation exists. The
 * version string picks the BCF variant, the reporting settings are set to that single format, and
 * the parent folders are created. Reporting.createReport then writes the file with the
 * presentation plugin's report filler. Parse, I/O and document errors are logged, and the task
 * returns normally instead of passing them on.
 */
package com.renlerex.saf.plugins.batchplugin.tasks;

import com.lowagie.text.DocumentException;
import com.renlerex.saf.plugins.checkingplugin.ReportFiller;
import com.renlerex.saf.plugins.checkingplugin.Reporting;
import com.renlerex.saf.plugins.checkingplugin.ReportingSettings;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.presentationplugin.PresentationContentFilter;
import com.renlerex.saf.plugins.presentationplugin.PresentationPlugin;

import java.io.File;
import java.io.IOException;

import org.jdom.JDOMException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class BCFReportTask extends BatchTask
{
    private final ReportingSettings reportingSettings;
    private final String bcfFile;
    private final String bcfVersion;
    
    private static final Logger LOG = LoggerFactory.getLogger(BCFReportTask.class);

    public BCFReportTask(String bcfFile, String bcfVersion, ReportingSettings reportingSettings)
    {
        this.bcfVersion = bcfVersion;
        this.bcfFile = bcfFile;
        this.reportingSettings = reportingSettings;
    }

    @Override
    public void run()
    {
        if (ProductModelHandlingPlugin.getInstance().getCurrentModel() == null)
        {
            LOG.error("Can't run BCFReportTask. No model open.");
            return;
        }
        
        try
        {
            // A file name that the BCF format rejects makes the task end without any log message.
            if (ReportingSettings.ReportFormat.BCF.accept(bcfFile))
            {
                PresentationContentFilter filter = new PresentationContentFilter(
                                                   PresentationContentFilter.Content.AllPresentations);
                if (filter.getPresentations().length > 0)
                {
                    ReportFiller reportFiller = PresentationPlugin.getInstance().getReportFiller();
                    ReportingSettings.ReportFormat format = ReportingSettings.ReportFormat.BCF;
                    // "2" selects BCF2, "2.1" selects BCF2_1, and any other value keeps BCF.
                    // Calling equals on the literal lets a null version fall through to plain BCF.
                    if ("2".equals(bcfVersion))
                    {
                        format = ReportingSettings.ReportFormat.BCF2;
                    }
                    else if ("2.1".equals(bcfVersion))
                    {
                        format = ReportingSettings.ReportFormat.BCF2_1;
                    }
                    // This replaces the formats on the settings object passed in, so the object
                    // keeps this choice after the task ends.
                    reportingSettings.setFormats(new ReportingSettings.ReportFormat[] {format});
                    // The parent folders must exist before the report file is written.
                    createFoldersFor(bcfFile);
                    Reporting.createReport(reportingSettings, filter, new File(bcfFile),
                                           reportFiller, false, null);
                    LOG.info("Created BCFReport " + bcfFile + ".");
                }
                else
                {
                    LOG.warn("Could not create BCFReport. No presentation found.");
                }
            }
        }
        catch (JDOMException e)
        {
            LOG.error("Failed to run BCFReportTask.", e);
        }
        catch (IOException e)
        {
            LOG.error("Failed to run BCFReportTask.", e);
        }
        catch (DocumentException e)
        {
            LOG.error("Failed to run BCFReportTask.", e);
        }
    }
}
