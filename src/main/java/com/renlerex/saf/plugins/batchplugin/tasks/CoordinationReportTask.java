/*
 * Writes an Excel coordination report of all presentations. It does so only when a model is open,
 * the target name is accepted by the Excel format and at least one presentation exists. The
 * settings object is set to the Excel format, titled after the file name, and given the template
 * when the template's name is also accepted by Excel. Reporting.createReport then writes the file
 * with the optional headers. Parse, I/O and document errors are logged and not rethrown.
 */
package com.renlerex.saf.plugins.batchplugin.tasks;

import com.lowagie.text.DocumentException;
import com.renlerex.resource.Resource;
import com.renlerex.saf.plugins.checkingplugin.HeaderElement;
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

public final class CoordinationReportTask extends BatchTask
{
    private final ReportingSettings reportingSettings;
    /**
     * Optional and null by default; it is passed unchanged to createReport.
     */
    private HeaderElement[] headers = null;
    private final String coordinationReport;
    private final Resource reportTemplate;

    private static final Logger LOG = LoggerFactory.getLogger(CoordinationReportTask.class);

    public CoordinationReportTask(String coordinationReport, Resource template,
                                  ReportingSettings reportingSettings)
    {
        this.coordinationReport = coordinationReport;
        this.reportTemplate = template;
        this.reportingSettings = reportingSettings;
    }

    /**
     * Takes effect only if called before run.
     */
    public void setHeaders(HeaderElement[] headers)
    {
        this.headers = headers;
    }

    @Override
    public void run()
    {
        if (ProductModelHandlingPlugin.getInstance().getCurrentModel() == null)
        {
            LOG.error("No model to report.");
            return;
        }
        
        try
        {
            // A name that the Excel format rejects ends the task without a log message.
            if (ReportingSettings.ReportFormat.EXCEL.accept(coordinationReport))
            {
                PresentationContentFilter filter = new PresentationContentFilter(
                        PresentationContentFilter.Content.AllPresentations);
                if (filter.getPresentations().length > 0)
                {
                    // The parent folders are created before the file object is used for writing.
                    createFoldersFor(coordinationReport);
                    File coordinationReportFile = new File(coordinationReport);
                    reportingSettings.setFormats(new ReportingSettings.ReportFormat[] {
                            ReportingSettings.ReportFormat.EXCEL
                    });
                    String title = coordinationReportFile.getName();
                    // The title is the file name without its last extension, e.g.
                    // "out/week.report.xls" gives "week.report".
                    title = title.substring(0, title.lastIndexOf("."));
                    reportingSettings.setTitle(title);
                    // A template whose name the Excel format rejects is ignored, and the settings
                    // keep whatever template they already had.
                    if (ReportingSettings.ReportFormat.EXCEL.accept(reportTemplate
                            .getName()))
                    {
                        reportingSettings.setXlsTemplateResource(reportTemplate);
                    }
                    ReportFiller filler = PresentationPlugin.getInstance().getReportFiller();
                    Reporting.createReport(reportingSettings, filter, coordinationReportFile, filler,
                            false, headers);
                    LOG.info("CoordinationReport created " + coordinationReport + ".");
                }
                else
                {
                    LOG.warn("Could not create coordinationreport. No presentation found.");
                }
            }
        }
        catch (JDOMException e)
        {
            LOG.error("CoordinationReportTask failed to run: ", e);
        }
        catch (IOException e)
        {
            LOG.error("CoordinationReportTask failed to run: ", e);
        }
        catch (DocumentException e)
        {
            LOG.error("CoordinationReportTask failed to run: ", e);
        }
    }
}
