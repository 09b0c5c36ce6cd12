/*
 * Writes the current model's check results to a PDF file, an RTF file or both. The run method
 * first turns the five severity and decision flags into arrays of enabled values for a
 * ResultFilteringButtons instance and takes its item filter. Then, for each path its format
 * accepts, it calls createFoldersFor, narrows the shared reporting settings to that one format and
 * calls Reporting.createReport. Both reports use the same filter, filler and headers. A JDOM, IO
 * or document exception is logged and ends the run.
 */
package com.renlerex.saf.plugins.batchplugin.tasks;

import com.lowagie.text.DocumentException;
import com.renlerex.sae.greenox.DecisionState;
import com.renlerex.sae.redox.IssueSeverity;
import com.renlerex.sae.redox.ItemFilter;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.saf.plugins.checkingplugin.CheckingPlugin;
import com.renlerex.saf.plugins.checkingplugin.HeaderElement;
import com.renlerex.saf.plugins.checkingplugin.ReportFiller;
import com.renlerex.saf.plugins.checkingplugin.Reporting;
import com.renlerex.saf.plugins.checkingplugin.ReportingSettings;
import com.renlerex.saf.plugins.checkingplugin.ui.ResultFilteringButtons;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.jdom.JDOMException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates a report of the current check results in the current model.
 */	
public final class WriteReportTask  extends BatchTask {

    /**
     * A path the matching format rejects is skipped, so one task can produce just one of the two
     * reports.
     */
    private final String pdfFile;
    private final String rtfFile;
    /**
     * Each true flag adds one value to the enabled set of the filter; the flags are read only
     * inside run.
     */
    private final boolean major;
    private final boolean normal;
    private final boolean minor;
    private final boolean rejected;
    private final boolean accepted;

    /**
     * Null unless setHeaders is called before run; whatever value it holds is passed unchanged to
     * each createReport call.
     */
    private HeaderElement[] headers = null;

    /**
     * Not copied, so the caller sees the changes: run overwrites its formats with a single format
     * per report, and afterwards it holds the format written last.
     */
    private final ReportingSettings reportingSettings;
    
    // Logger
    private static final Logger LOG = LoggerFactory.getLogger(WriteReportTask.class);
    
    public WriteReportTask(String pdfFile, String rtfFile, ReportingSettings settings,
            boolean major, boolean normal, boolean minor, boolean rejected, boolean accepted) {
        this.pdfFile = pdfFile;
        this.rtfFile = rtfFile;
        reportingSettings = settings;
        this.major = major;
        this.normal = normal;
        this.minor = minor;
        this.rejected = rejected;
        this.accepted = accepted;
    }

    public void setHeaders(HeaderElement[] headers) {
        this.headers = headers;
    }

    @Override
    public void run() {
        LOG.info("WriteReportTask started.");       
        
        SModel model = ProductModelHandlingPlugin.getInstance().getCurrentModel();
        if (model == null) {
            LOG.error("<writereport>: No model to report");
            return;
        }

        ResultFilteringButtons filteringButtons = new ResultFilteringButtons();

        // With major and minor true and normal false this list becomes [MAJOR, MINOR]; if all
        // three are false, an empty array is passed on.
        ArrayList<IssueSeverity> severities = new ArrayList<IssueSeverity>();
        if (major) { severities.add(IssueSeverity.MAJOR);   }
        if (normal) { severities.add(IssueSeverity.NORMAL); }
        if (minor) { severities.add(IssueSeverity.MINOR);   }

        ArrayList<DecisionState> states = new ArrayList<DecisionState>();
        if (rejected) { states.add(DecisionState.REJECTED); }
        if (accepted) { states.add(DecisionState.ACCEPTED); }

        DecisionState[] stateArray =
                states.toArray(new DecisionState[states.size()]);

        IssueSeverity[] severityArray =
                severities.toArray(new IssueSeverity[severities.size()]);

        filteringButtons.setEnabledDecisionStatesAndSeverities(stateArray, severityArray);
        
        try {
            ReportFiller filler = CheckingPlugin.getInstance().getReportFiller();
            // The filter is taken once and reused, so the PDF and RTF contain the same selection
            // of results.
            ItemFilter<?> filter = filteringButtons.getFilter();
            if (ReportingSettings.ReportFormat.PDF.accept(pdfFile)) {          
                createFoldersFor(pdfFile);
                reportingSettings.setFormats(new ReportingSettings.ReportFormat[]{
                        ReportingSettings.ReportFormat.PDF
                });
                Reporting.createReport(reportingSettings, filter, new File(pdfFile), filler, 
                        false, headers);
            }
            // This check comes after the PDF branch, so an exception while writing the PDF skips
            // the RTF report entirely.
            if (ReportingSettings.ReportFormat.RTF.accept(rtfFile)) {          
                createFoldersFor(rtfFile);
                reportingSettings.setFormats(new ReportingSettings.ReportFormat[]{
                        ReportingSettings.ReportFormat.RTF
                });
                Reporting.createReport(reportingSettings, filter, new File(rtfFile), filler, 
                        false, headers);
            }
        } catch (JDOMException ex) {
            LOG.error("Failed to run WriteReportTask.", ex);
        } catch (IOException ex) {
            LOG.error("Failed to run WriteReportTask.", ex);
        } catch (DocumentException ex) {
            LOG.error("Failed to run WriteReportTask.", ex);
        }
    }
}
