/*
 * Builds a report from presentation slides along one of two paths, chosen by the session mode. In
 * a viewer session it exports only those slides of the current presentation that carry at least
 * one comment by the session's author. Otherwise it opens a report dialog listing recently used
 * Excel templates, saves the chosen settings and runs the report in a background worker. The
 * worker limits report content with a slide filter, which can restrict output to the slides marked
 * in the panel's list. One reporting settings object is created lazily and shared by the dialog
 * and the worker, so choices carry over between invocations.
 */
package com.renlerex.saf.plugins.presentationplugin.actions;

import com.renlerex.resource.Resource;
import com.renlerex.sae.greenox.IssueViewpoint;
import com.renlerex.sae.redox.Session;
import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.sae.ui.SwingWorker;
import com.renlerex.sae.ui.Ui;
import com.renlerex.sae.util.FileTypeFilter;
import com.renlerex.saf.core.AbstractPluginAction;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.PerspectiveStatus;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.core.resource.RecentResource;
import com.renlerex.saf.core.resource.RecentResourceUtils;
import com.renlerex.saf.core.ui.ResourceType;
import com.renlerex.saf.plugins.checkingplugin.Reporting;
import com.renlerex.saf.plugins.checkingplugin.ReportingSettings;
import com.renlerex.saf.plugins.presentationplugin.Comment;
import com.renlerex.saf.plugins.presentationplugin.CommentSupport;
import com.renlerex.saf.plugins.presentationplugin.Presentation;
import com.renlerex.saf.plugins.presentationplugin.PresentationContentFilter;
import com.renlerex.saf.plugins.presentationplugin.PresentationPlugin;
import com.renlerex.saf.plugins.presentationplugin.PresentationUtils;
import com.renlerex.saf.plugins.presentationplugin.Slide;
import com.renlerex.saf.plugins.presentationplugin.ui.CommentSupportUI;
import com.renlerex.saf.plugins.presentationplugin.ui.CreatePresentationReportDialog;
import com.renlerex.saf.plugins.presentationplugin.ui.PresentationPluginPanel;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ReportPresentationAction extends AbstractPluginAction<PresentationPlugin>
{
    private static final long serialVersionUID = 1L;

    private static final Logger LOG = LoggerFactory.getLogger(ReportPresentationAction.class);

    /**
     * Filter the slides based on whether they should be reported or not.
     */
    private class ResolutionFilter extends PresentationContentFilter
    {
        /**
         * Snapshot of the marked slides taken when the filter is built; marking changes made
         * afterwards do not affect a report already started.
         */
        private final HashSet<Slide> markedSlides = new HashSet<Slide>();
        private final boolean reportMarked;

        ResolutionFilter(final boolean reportMarked) {
            this.reportMarked = reportMarked;
            if (reportMarked) {
                markedSlides.addAll(PresentationPlugin.getInstance().getPanel().getListModel().getMarkedSlides());
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean accept(final Object object)
        {
            if (object instanceof Slide) {
                Slide slide = (Slide)object;
                // With reportMarked false every slide passes; with it true only slides in the
                // snapshot pass, so 3 marked slides out of 10 give 3 reported slides. Objects that
                // are not slides are always rejected.
                return !reportMarked || markedSlides.contains(slide);
            }
            return false;
        }
    }

    /**
     * Created on first use by getReportingSettings and then reused, so values saved from one
     * dialog session appear in the next.
     */
    private ReportingSettings reportingSettings = null;

    private ReportingSettings getReportingSettings()
    {
        if (reportingSettings == null) {
            reportingSettings = new ReportingSettings(true);
        }
        return reportingSettings;
    }

    public ReportPresentationAction(final PresentationPlugin plugin)
    {
        // The resource key, and so the action's text, depends on viewer mode, matching the branch
        // that performAction takes.
        super(plugin, Session.isViewer() ? "ReportPresentationAction.BCF" : "ReportPresentationAction", 0);
    }

    @Override
    public void performAction(final ActionEvent e)
    {
        // Returns early when the action is disabled, which is the case while no presentation is
        // loaded.
        if (!this.isEnabled()) {
            return;
        }
        // different dialogs for plugin vs. BCF
        if (!Session.isViewer()) {
            reportAll();
        }
        else {
            reportBCF();
        }
    }

    /**
     * Open a BCF report dialog. Here we should report only the slides which were commented by the
     * user.
     */
    private void reportBCF()
    {
        PresentationPluginPanel ppp = PresentationPlugin.getInstance().getPanel();
        Presentation presentation = ppp.getCurrentPresentation();
        // Without a current presentation nothing happens and no message is shown.
        if (presentation != null) {

            Slide[] bcfSlides = getBcfSlides(presentation);
            // An empty result shows a warning instead of exporting an empty set of slides.
            if (bcfSlides.length > 0) {
                ppp.exportBFC(presentation, bcfSlides);
            } else {
                JOptionPane.showMessageDialog(ppp, plugin.getString("NoSlidesCommentedByUser"), "", JOptionPane.WARNING_MESSAGE);
            }
        }
    }

    /**
     * Collects, in the presentation's slide order, each slide whose issue viewpoint holds a
     * comment whose author matches the session author; slides without a viewpoint are skipped.
     */
    private Slide[] getBcfSlides(Presentation presentation) {
        Collection<Slide> slides = presentation.getSlides();
        ArrayList<Slide> slideList = new ArrayList<Slide>();
        for (Slide slide : slides) {
            IssueViewpoint viewpoint = slide.getIssueViewpoint();
            if (viewpoint != null) {
                CommentSupport comments = viewpoint.getComments();
                for (Comment comment : comments) {
                    String author = comment.getAuthor();
                    if (CommentSupportUI.isSessionAuthor(author)) {
                        slideList.add(slide);
                        // One matching comment is enough, and the break keeps a slide from being
                        // added once for every matching comment.
                        break;
                    }
                }
            }
        }
        return slideList.toArray(new Slide[slideList.size()]);
    }

    /**
     * Report all the presentations loaded currently.
     */
    private void reportAll()
    {
        PresentationPluginPanel ppp = PresentationPlugin.getInstance().getPanel();
        Presentation currentPresentation = ppp.getCurrentPresentation();
        // Proposed report file name: the current presentation's name, or "Report" when no
        // presentation is current.
        String filename = (currentPresentation == null) ? "Report" : currentPresentation.getName();

        File folder = plugin.getDefaultTemplateFolder();
        String type = ResourceType.PresentationReportTemplate.name();
        FileTypeFilter filter = FileTypeFilter.ALL_EXCEL_FILES_FILTER;
        // Recently used Excel templates of the presentation report type, looked up for the default
        // template folder and offered in the dialog.
        List<Resource> templates =
            RecentResourceUtils.getRecentResources(folder, filter, type);



        Vector<Resource> templateVector = new Vector<Resource>(templates);

        final CreatePresentationReportDialog dlg =
            new CreatePresentationReportDialog(null, getReportingSettings(), filename, templateVector);
        Ui.centerInContainer(dlg, PresentationPlugin.getInstance().getPanel());
        dlg.setVisible(true);

        // OK_BUTTON means the user confirmed. Any other result ends here without saving settings or
        // creating a report.
        if (dlg.getButton() == OkCancelDialog.OK_BUTTON) {
            // Save settings even if the actual report fails
            getReportingSettings().saveSettings();

            final ResolutionFilter presentationFilter =
                new ResolutionFilter(dlg.isReportMarked());

            SwingWorker worker = new SwingWorker("Report Presentation") {

                @Override
                public Object construct()
                {
                    ResourceBundle res = ReportPresentationAction.this.getPlugin().getResources();
                    final String nameKey = res.getString("ReportPresentationAction.CreatingReports");
                    PerspectiveStatus status = Application.getApplication().getStatus();
                    // Progress started here is ended in the finally block on every exit path,
                    // including the error returns.
                    status.startProgress(nameKey, 0);
                    // The report file's folder is stored both in the settings and as the panel's
                    // last folder.
                    String lastBCFPath = dlg.getReportFile().getParent();
                    // Save the latest path to reporting settings.
                    dlg.getReportingSettings().setPath(lastBCFPath);
                    ppp.setLastBCFFolder(new File(lastBCFPath));

                    ReportingSettings.ReportFormat[] formats = dlg.getReportingSettings().getFormats();
                    // Only an Excel-only format choice records the template as recent; with
                    // several formats, or a single non-Excel one, the recent list is left
                    // unchanged.
                    if (formats.length == 1 && formats[0] == ReportingSettings.ReportFormat.EXCEL) {
                        // A single Excel report means we should store the used template.
                        Resource resource = dlg.getReportingSettings().getXlsTemplateResource();
                        String type = ResourceType.PresentationReportTemplate.name();
                        if (resource != null) {
                            RecentResource.addRecentResources(type, 0, resource);
                        } else {
                            LOG.error("The template could not be found");
                        }
                    }

                    PresentationPlugin pp = ReportPresentationAction.this.getPlugin();
                    try {
                        Reporting.createReport(dlg.getReportingSettings(),
                                               presentationFilter,
                                               dlg.getReportFile(),
                                               pp.getReportFiller(),
                                               true, null);
                    } catch (FileNotFoundException e) {
                        // A missing path gets its own message; this catch must come before the
                        // general Exception one, which would otherwise cover it and stop the code
                        // from compiling.
                        String title = res.getString("ReportPresentationAction.Error");
                        String message = res.getString("ReportPresentationAction.PathNotFound");
                        message += "\n" + e.getMessage();
                        JOptionPane.showMessageDialog(Application.getApplication().getFrame(),
                                                      message,
                                                      title,
                                                      JOptionPane.ERROR_MESSAGE);
                        return null;
                    } catch (Exception e) {
                        // Any other failure is printed to standard error and shown to the user
                        // with the exception message appended.
                        e.printStackTrace();
                        String title = res.getString("ReportPresentationAction.Error");
                        String message =
                            res.getString("ReportPresentationAction.ReportGenerationNotSuccessful");
                        message += "\n" + e.getMessage();
                        JOptionPane.showMessageDialog(Application.getApplication().getFrame(),
                                                      message,
                                                      title,
                                                      JOptionPane.ERROR_MESSAGE);
                        return null;
                    } finally {
                        status.endProgress(nameKey);
                        // Runs on success and on both error returns, so the plugin's busy flag is
                        // cleared whatever the outcome.
                        pp.setBusy(false);
                    }
                    return null;
                }
            };
            worker.start();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reactToPluginEvent(final PluginStateChangedEvent event)
    {
        // Re-evaluated on every plugin state change: enabled only while some presentation is
        // loaded.
        setEnabled(PresentationUtils.getAllPresentations().length > 0);
    }
}
