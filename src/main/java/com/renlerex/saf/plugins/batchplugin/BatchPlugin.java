/*
 * Maps batch XML element names to creators that turn an element's attributes and child elements
 * into BatchTask objects, and keeps one shared plugin object that holds that map and a
 * BatchAction. The constructor registers every creator under the name it passes to TaskCreator,
 * and getTaskCreator looks a creator up by element name. A creator returns null when required
 * attributes are missing, empty or point to nothing usable, and several log why; the closeruleset
 * and bimmark creators always return null. Two static helpers find a loaded model by the location
 * of its IFC source and test whether an HTTP URL answers a HEAD request with status 200.
 */
package com.renlerex.saf.plugins.batchplugin;

import com.renlerex.resource.Resource;
import com.renlerex.sae.redox.ExternalFile;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.saf.core.DefaultPlugIn;
import com.renlerex.saf.core.PlugInExitException;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.core.ui.ResourceType;
import com.renlerex.saf.plugins.batchplugin.actions.BatchAction;
import com.renlerex.saf.plugins.batchplugin.tasks.AutoCommentIssuesTask;
import com.renlerex.saf.plugins.batchplugin.tasks.BCFReportTask;
import com.renlerex.saf.plugins.batchplugin.tasks.BatchCallTask;
import com.renlerex.saf.plugins.batchplugin.tasks.BatchTask;
import com.renlerex.saf.plugins.batchplugin.tasks.CheckTask;
import com.renlerex.saf.plugins.batchplugin.tasks.CloseModelTask;
import com.renlerex.saf.plugins.batchplugin.tasks.CoordinationReportTask;
import com.renlerex.saf.plugins.batchplugin.tasks.CreatePresentationFromRulesetTask;
import com.renlerex.saf.plugins.batchplugin.tasks.ExcludeSubPartsInRule01Task;
import com.renlerex.saf.plugins.batchplugin.tasks.ExitTask;
import com.renlerex.saf.plugins.batchplugin.tasks.GeneralReportTask;
import com.renlerex.saf.plugins.batchplugin.tasks.OpenClassificationTask;
import com.renlerex.saf.plugins.batchplugin.tasks.OpenModelTask;
import com.renlerex.saf.plugins.batchplugin.tasks.OpenRuleSetTask;
import com.renlerex.saf.plugins.batchplugin.tasks.ReportStatusTask;
import com.renlerex.saf.plugins.batchplugin.tasks.SaveModelTask;
import com.renlerex.saf.plugins.batchplugin.tasks.UpdateModelTask;
import com.renlerex.saf.plugins.batchplugin.tasks.UpdatePresentationTask;
import com.renlerex.saf.plugins.batchplugin.tasks.WriteReportTask;
import com.renlerex.saf.plugins.checkingplugin.HeaderElement;
import com.renlerex.saf.plugins.checkingplugin.ReportingSettings;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.unitsettingplugin.LengthFormat;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.vecmath.Vector3d;

import org.jdom.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Plugin performing automated batch tasks created from XML element definitions.
 */

public final class BatchPlugin extends DefaultPlugIn
{
    /**
     * Shared plugin object, created on the first getInstance call and reused after that.
     */
    private static BatchPlugin instance = null;

    /**
     * Created in the constructor with this plugin passed in, and handed out unchanged by
     * getBatchAction.
     */
    private BatchAction batchAction;

    private static final Logger LOG = LoggerFactory.getLogger(BatchPlugin.class);

    /**
     * The first call runs the private constructor, which also registers every task creator; later
     * calls return that same object.
     */
    public static BatchPlugin getInstance()
    {
        if (instance == null) {
            instance = new BatchPlugin();
        }
            
        return instance;
    }

    /**
     * Keyed by TaskCreator.getName(), so lookups must match the element name exactly, case
     * included.
     */
    private final HashMap<String, TaskCreator> TASK_CREATORS = new HashMap<String, TaskCreator>();


    /**
     * The BatchAction is built before any creator is registered, so if its constructor looked up
     * creators it would find the map still empty.
     */
    private BatchPlugin()
    {
        batchAction = new BatchAction(this);

        // Registration order does not matter for lookup, but a creator added later under an
        // existing name replaces the earlier one; "ExcludeSubPartsInRule01" is the only mixed-case
        // key, so its element must be spelled with that exact case.
        addTaskCreator(new BatchCallTaskCreator());
        addTaskCreator(new OpenModelTaskCreator());
        addTaskCreator(new UpdateModelTaskCreator());
        addTaskCreator(new CloseModelTaskCreator());
        addTaskCreator(new OpenRuleSetTaskCreator());
        addTaskCreator(new CloseRuleSetTaskCreator());
        addTaskCreator(new CheckTaskCreator());
        addTaskCreator(new WriteReportTaskCreator());
        addTaskCreator(new BIMmarkTaskCreator());
        addTaskCreator(new ExitTaskCreator());
        addTaskCreator(new SaveModelTaskCreator());
        addTaskCreator(new AutoCommentIssuesTaskCreator());
        addTaskCreator(new ReportStatusTaskCreator());
        addTaskCreator(new CreatePresentationFromRuleset());
        addTaskCreator(new GeneralReportTaskCreator());
        addTaskCreator(new BCFReportTaskCreator());
        addTaskCreator(new CoordinationReportTaskCreator());
        addTaskCreator(new ExcludeSubPartsInRule01TaskCreator());
        addTaskCreator(new OpenClassificationTaskCreator());
        addTaskCreator(new UpdatePresentationTaskCreator());
    }

    /**
     * Returns the creator for a specific type of batch task. Task-creator name is equal to the
     * creatable task type.
     *
     * @return A TaskCreator or <code>null</code>
     */
    public TaskCreator getTaskCreator(String taskName)
    {
        // Returns null for any name that was never registered, so callers must handle a missing
        // creator.
        return TASK_CREATORS.get(taskName);
    }

    /**
     * Adds a new TaskCreator to element-type binding.
     *
     * @param taskCreator The TaskCreator object.
     */
    public void addTaskCreator(TaskCreator taskCreator)
    {
        // HashMap.put overwrites, so adding a creator whose name is already taken silently
        // replaces the previous binding.
        TASK_CREATORS.put(taskCreator.getName(), taskCreator);
    }

    /**
     * Returns the batch action of this plugin.
     *
     * @return BatchAction of this plugin
     */
    public BatchAction getBatchAction()
    {
        return this.batchAction;
    }

    /**
     * Left empty: exiting the plugin does nothing here.
     */
    @Override
    public void exit() throws PlugInExitException
    {

    }

    /**
     * State changes from other plugins are ignored.
     */
    @Override
    public void update(PluginStateChangedEvent e)
    {

    }

    @Override
    public ResourceBundle initResources(Locale currentLocale)
    {
        // Loads the localized bundle from the plugin's res package; ResourceBundle falls back to
        // the base bundle when no locale-specific one exists and throws MissingResourceException
        // if neither is found.
        return ResourceBundle.getBundle("com.renlerex.saf.plugins.batchplugin.res.BatchPlugin",
                currentLocale);
    }

  /**
   * Creator for BatchCallTask.
   */
    private static final class BatchCallTaskCreator extends TaskCreator
    {
        public BatchCallTaskCreator()
        {
            super("batchcall");
        }

        @Override
        public BatchTask createTask(BatchRun batchRun, Element element)
        {
            BatchCallTask task = null;

            // The target attribute is required; absent or empty yields no task. This is the only
            // creator that hands the BatchRun itself on to its task.
            String value = element.getAttributeValue("target");
            if (value != null && value.length() > 0) {
                task = new BatchCallTask(batchRun, value);
            }

            return task;
        }
    }

    /**
     * Creator for OpenModelTask.
     */
    private static final class OpenModelTaskCreator extends TaskCreator
    {
        public OpenModelTaskCreator()
        {
            super("openmodel");
        }

        @Override
        public BatchTask createTask(BatchRun batchRun, Element element)
        {
            OpenModelTask task = null;

            // Only file is required; shortname and discipline may be null and are passed on
            // unchanged.
            String file = element.getAttributeValue("file");
            String shortName = element.getAttributeValue("shortname");
            String discipline = element.getAttributeValue("discipline");

            if (file != null && file.length() > 0) {
              task = new OpenModelTask(file);
              task.setDiscipline(discipline);
              task.setShortName(shortName);

              // transform
              List<?> children = element.getChildren();
              // Offsets are parsed with the current unit settings, so the same text can give
              // different lengths under different length formats.
              LengthFormat format = UnitSettingPlugin.getInstance().getLengthFormat();
              Iterator<?> iter = children.iterator();
              while (iter.hasNext()) {
                  Element childElement = (Element)iter.next();
                  String childName = childElement.getName();

                  if (childName.equals("move")) {
                      try {
                          // Vector3d starts at zero, so an axis without its attribute stays 0; for
                          // example a move with only dx changes only x.
                          Vector3d translation = new Vector3d();
                          String dx = childElement.getAttributeValue("dx");
                          String dy = childElement.getAttributeValue("dy");
                          String dz = childElement.getAttributeValue("dz");

                          if (dx != null) {
                              translation.x = format.parse(dx);
                          }

                          if (dy != null) {
                              translation.y = format.parse(dy);
                          }

                          if (dz != null) {
                              translation.z = format.parse(dz);
                          }

                          task.setTranslation(translation);
                      }
                      catch (Exception e) {
                          LOG.error("Could not create OpenModelTask: ", e);
                      }
                  }
              }
            }

            return task;
        }
    }

    /**
     * Creator for UpdateModelTask.
     */
    private static final class UpdateModelTaskCreator extends TaskCreator
    {
        public UpdateModelTaskCreator()
        {
            super("updatemodel");
        }

        @Override
        public BatchTask createTask(BatchRun batchRun, Element element)
        {
            UpdateModelTask task = null;

            String file = element.getAttributeValue("file");
            String with = element.getAttributeValue("with");

            // Without a file there is nothing to update, so the error is logged and null returned.
            if (file == null || file.isEmpty()) {
                LOG.error("Could not create UpdateModelTask.");
            } else {
                // If with attribute is missing, update the file itself.
                if (with == null || with.isEmpty()) {
                    // For example file="a.ifc" with no with attribute becomes
                    // UpdateModelTask("a.ifc", "a.ifc").
                    with = file;
                }

                task = new UpdateModelTask(file, with);
            }
            return task;
        }
    }

    /**
     * Creator for CloseModelTask.
     */
    private static final class CloseModelTaskCreator extends TaskCreator
    {
        public CloseModelTaskCreator()
        {
            super("closemodel");
        }

        @Override
        public BatchTask createTask(BatchRun batchRun, Element element)
        {
            // Reads no attributes; every closemodel element yields a task.
            return new CloseModelTask();
        }
    }

    /**
     * Creator for SaveModelTask.
     */
    private static final class SaveModelTaskCreator extends TaskCreator
    {
        public SaveModelTaskCreator()
        {
            super("savemodel");
        }

        @Override
        public BatchTask createTask(BatchRun batchRun, Element element)
        {
            SaveModelTask task = null;

            // Absent or empty file yields no task and no log message.
            String value = element.getAttributeValue("file");
            if (value != null && value.length() > 0) {
                task = new SaveModelTask(value);
            }

            return task;
        }
    }

    /**
     * Creator for OpenRuleSetTask.
     */
    private static final class OpenRuleSetTaskCreator extends TaskCreator
    {
        public OpenRuleSetTaskCreator()
        {
            super("openruleset");
        }

        @Override
        public BatchTask createTask(BatchRun batchRun, Element element)
        {
            OpenRuleSetTask task = null;

            // The ruleset comes from the file attribute, or else from the provider and resource
            // pair, through TaskCreator.getResource, which logs when neither is given.
            Resource resource = getResource(ResourceType.Ruleset, element);
            // A resource that does not exist is treated like a missing one: logged, with null
            // returned.
            if (resource != null && resource.exists()) {
                task = new OpenRuleSetTask(resource);
            }
            
            else {
                LOG.error("Could not create task for " + this.getName() + ". Check resource-definition!");
            }

            return task;
        }
    }

    /**
     * Creator for the closeruleset element; creates no task.
     */
    private static final class CloseRuleSetTaskCreator extends TaskCreator
    {
        public CloseRuleSetTaskCreator()
        {
            super("closeruleset");
        }

        @Override
        public BatchTask createTask(BatchRun batchRun, Element element)
        {
            // Always null, so a closeruleset element contributes no task.
            return null;
        }
    }

    /**
     * Creator for CheckTask.
     */
    private static final class CheckTaskCreator extends TaskCreator
    {
        public CheckTaskCreator()
        {
            super("check");
        }

        @Override
        public BatchTask createTask(BatchRun batchRun, Element element)
        {
            return new CheckTask();
        }
    }

    /**
     * Creator for WriteReportTask.
     */
    private static final class WriteReportTaskCreator extends TaskCreator
    {
        public WriteReportTaskCreator()
        {
            super("writereport");
        }

        @Override
        public BatchTask createTask(BatchRun batchRun, Element element)
        {
            WriteReportTask task = null;

            String pdfFile = element.getAttributeValue("pdffile");
            String rtfFile = element.getAttributeValue("rtffile");
            // The severity flags major, normal, minor and rejected default to true and accepted to
            // false; each is true only for "true" in any case, so major="TRUE" stays true while
            // major="yes" turns it off.
            boolean major = "true".equalsIgnoreCase(element.getAttributeValue("major", "true"));
            boolean normal = "true".equalsIgnoreCase(element.getAttributeValue("normal", "true"));
            boolean minor = "true".equalsIgnoreCase(element.getAttributeValue("minor", "true"));
            boolean rejected = "true".equalsIgnoreCase(element.getAttributeValue("rejected", "true"));
            boolean accepted = "true".equalsIgnoreCase(element.getAttributeValue("accepted", "false"));

            // At least one output file must be non-empty; the other may be null and is passed to
            // the task as is.
            if ((pdfFile != null && pdfFile.length() > 0) ||
                (rtfFile != null && rtfFile.length() > 0))
            {
                // Each line child of header becomes a HeaderElement from its style attribute and
                // text; with no header the headers stay null, and a header without lines gives an
                // empty array.
                Element header = element.getChild("header");
                HeaderElement[] headers = null;

                if (header != null) {
                    List<?> lines = header.getChildren("line");

                    int n = lines.size();

                    headers = new HeaderElement[n];

                    for (int i = 0; i < n; i++) {
                        Element line = (Element)lines.get(i);
                        headers[i] = new HeaderElement(line.getAttributeValue("style"),
                            line.getText());
                    }
                }

                // Built with false, whereas the general, coordination and BCF creators pass true;
                // parameter reporting is switched off in all four.
                ReportingSettings settings = new ReportingSettings(false);
                settings.setReportParameters(false);

                task = new WriteReportTask(pdfFile, rtfFile, settings, major, normal, minor,
                    rejected, accepted);
                task.setHeaders(headers);
            }

            return task;
        }
    }

    /**
     * Creator for GeneralReport.
     */
    private static final class GeneralReportTaskCreator extends TaskCreator
    {
        public GeneralReportTaskCreator()
        {
            super("generalreport");
        }

        @Override
        public BatchTask createTask(BatchRun batchRun, Element element)
        {
            GeneralReportTask task = null;

            // Same output-file and header handling as writereport, but with no severity filter
            // flags.
            String pdfFile = element.getAttributeValue("pdffile");
            String rtfFile = element.getAttributeValue("rtffile");

            if ((pdfFile != null && pdfFile.length() > 0) ||
                (rtfFile != null && rtfFile.length() > 0))
            {
                Element header = element.getChild("header");
                HeaderElement[] headers = null;

                if (header != null) {
                    List<?> lines = header.getChildren("line");

                    int n = lines.size();

                    headers = new HeaderElement[n];

                    for (int i = 0; i < n; i++) {
                        Element line = (Element)lines.get(i);
                        headers[i] = new HeaderElement(line.getAttributeValue("style"),
                            line.getText());
                    }
                }

                ReportingSettings settings = new ReportingSettings(true);
                settings.setReportParameters(false);

                task = new GeneralReportTask(pdfFile, rtfFile, settings);
                task.setHeaders(headers);
            }

            return task;
        }
    }

    /**
     * Creator for CoordinationReport
     */
    private static final class CoordinationReportTaskCreator extends TaskCreator
    {
        public CoordinationReportTaskCreator()
        {
            super("coordinationreport");
        }

        @Override
        public BatchTask createTask(BatchRun batchRun, Element element)
        {
            CoordinationReportTask task = null;

            // Output file for the coordination report; absent or empty means no task, without a
            // log message from this method.
            String file = element.getAttributeValue("file");

            // The template uses its own attribute names, templatefile or templateProvider with
            // templateResource, so it does not collide with the file attribute used for the
            // output.
            Resource tmpl = getResource("templatefile", "templateProvider", "templateResource", 
                    ResourceType.CoordinationReportTemplate, element);

            // Requires both the output file and an existing template; otherwise task stays null.
            if (file != null && file.length() > 0 && tmpl != null && tmpl.exists()) {
                Element header = element.getChild("header");
                HeaderElement[] headers = null;

                if (header != null) {
                    List<?> lines = header.getChildren("line");

                    int n = lines.size();

                    headers = new HeaderElement[n];

                    for (int i = 0; i < n; i++) {
                        Element line = (Element)lines.get(i);
                        headers[i] = new HeaderElement(line.getAttributeValue("style"),
                            line.getText());
                    }
                }

                ReportingSettings settings = new ReportingSettings(true);
                settings.setReportParameters(false);

                task = new CoordinationReportTask(file, tmpl, settings);
                task.setHeaders(headers);
            }
            
            // Checked separately so a template that does not exist is logged even though the task
            // was not built; a template with none of its attributes set is logged by getResource
            // instead.
            if (tmpl != null && !tmpl.exists()) {
                LOG.error("Templatefile: " + tmpl + " could not be found.");
            }

            return task;
        }
    }
    
    /**
     * Creator for BCFReport.
     */
    private static final class BCFReportTaskCreator extends TaskCreator
    {
        public BCFReportTaskCreator()
        {
            super("bcfreport");
        }

        @Override
        public BatchTask createTask(BatchRun batchRun, Element element)
        {
            BCFReportTask task = null;

            String bcfFile = element.getAttributeValue("file");
            // Only a null version is replaced by "2"; an empty version attribute stays empty and
            // is passed on as is.
            String bcfVersion = element.getAttributeValue("version");

            if ((bcfFile != null && bcfFile.length() > 0)) {
                if (bcfVersion == null)
                    bcfVersion = "2";

                ReportingSettings settings = new ReportingSettings(true);
                settings.setReportParameters(false);

                task = new BCFReportTask(bcfFile, bcfVersion, settings);
            }

            return task;
        }
    }

    /**
     * Creator for the bimmark element; creates no task.
     */
    private static final class BIMmarkTaskCreator extends TaskCreator
    {
        public BIMmarkTaskCreator()
        {
            super("bimmark");
        }

        @Override
        public BatchTask createTask(BatchRun batchRun, Element element)
        {
            // Always null, so a bimmark element contributes no task.
            return null;
        }
    }

    /**
     * Creator for ExitTask.
     */
    private static final class ExitTaskCreator extends TaskCreator
    {
        public ExitTaskCreator()
        {
            super("exit");
        }

        @Override
        public BatchTask createTask(BatchRun batchRun, Element element)
        {
            // Reads no attributes; every exit element yields a task.
            return new ExitTask();
        }
    }

    /**
     * Creator for ExcludeSubPartsTask (task applicable for Rule01).
     */
    private static final class ExcludeSubPartsInRule01TaskCreator extends TaskCreator
    {
        public ExcludeSubPartsInRule01TaskCreator()
        {
            super("ExcludeSubPartsInRule01");
        }

        @Override
        public BatchTask createTask(BatchRun batchRun, Element element)
        {
            // Unlike openruleset, the resource is not checked, so a null or non-existent ruleset
            // is still passed to the task.
            Resource resource = getResource(ResourceType.Ruleset, element);
            return new ExcludeSubPartsInRule01Task(resource);
        }
    }

    /**
     * Creator for AutoCommentTask.
     */
    private static final class AutoCommentIssuesTaskCreator extends TaskCreator
    {
        public AutoCommentIssuesTaskCreator()
        {
            super("autocomment");
        }

        @Override
        public BatchTask createTask(BatchRun batchRun, Element element)
        {
            // The default "3" applies only when the attribute is absent; an unparsable value is
            // handled below.
            String sNrSnapshots = element.getAttributeValue("maxsnapshotsincategory", "3");
            // zoom is true only for "true" in any case; absent or any other text gives false.
            boolean zoom = "true".equalsIgnoreCase(element.getAttributeValue("zoom"));

            // Fallback kept when parsing fails: "5" gives 5, while "abc" logs an error and leaves
            // 3.
            int nrSnapshots = 3;

            try {
                nrSnapshots = Integer.parseInt(sNrSnapshots);
            } catch (NumberFormatException e) {
                LOG.error("Could not create Autorun task " + this.getName() +
                    ". Problem parsing autocomment maxsnapshotsincategory value " +
                    sNrSnapshots);
            }

            return new AutoCommentIssuesTask(nrSnapshots, zoom);
        }
    }

    /**
     * Creator for createPresentation.
     */
    private static final class CreatePresentationFromRuleset extends TaskCreator
    {
        public CreatePresentationFromRuleset()
        {
            super("createpresentation");
        }

        @Override
        public BatchTask createTask(BatchRun batchRun, Element element)
        {
            return new CreatePresentationFromRulesetTask();
        }
    }

    /**
     * Creator for SetStatusReporter.
     */
    private static final class ReportStatusTaskCreator extends TaskCreator
    {
        public ReportStatusTaskCreator()
        {
            super("setstatusreporter");
        }

        @Override
        public BatchTask createTask(BatchRun batchRun, Element element)
        {
            String statement = element.getAttributeValue("statement");
            // The driver defaults to the JDBC-ODBC bridge class unless a driver attribute names
            // another.
            String driver = element.getAttributeValue("driver", "sun.jdbc.odbc.JdbcOdbcDriver");
            
            try {
                // Loading the driver class lets it register itself with DriverManager, which
                // getConnection below relies on to match the url.
                Class.forName(driver).newInstance();
                String url = element.getAttributeValue("url");
                
                Connection connection = DriverManager.getConnection(url);
                
                // On success the connection is not closed here. It is reached only through the
                // prepared statement handed to the task.
                PreparedStatement prepstatement;
                // If the statement cannot be prepared, the connection is closed before the
                // exception is rethrown to the outer catch, which logs it and returns null.
                try {
                    prepstatement = connection.prepareStatement(statement);
                } catch (SQLException e) {
                    connection.close();
                    throw e;
                }
                
                return new ReportStatusTask(prepstatement);
            } catch (ClassNotFoundException e) {
                LOG.error("Could not create Autorun task " + this.getName(), e);
            } catch (SQLException e) {
                LOG.error("Could not create Autorun task " + this.getName(), e);
            } catch (InstantiationException e) {
                LOG.error("Could not create Autorun task " + this.getName(), e);
            } catch (IllegalAccessException e) {
                LOG.error("Could not create Autorun task " + this.getName(), e);
            }
            
            // Reached only after a logged failure; any of the four caught exceptions yields no
            // task.
            return null;
        }
    }

    private static final class OpenClassificationTaskCreator extends TaskCreator
    {
        public OpenClassificationTaskCreator()
        {
            super("openclassification");
        }

        @Override
        public BatchTask createTask(BatchRun batchRun, Element element)
        {
            OpenClassificationTask task = null;

            // Resolved from the file attribute, or from the provider and resource pair, like the
            // ruleset creators.
            Resource resource = getResource(ResourceType.Classification, element);

            // Exceptions from exists() or from the task constructor are logged without the
            // exception itself, and null is returned.
            try {
                if (resource != null && resource.exists()) {
                    task = new OpenClassificationTask(resource);
                }
                else {
                    LOG.error("Could not create Autorun task " + this.getName() + " for " +
                        (resource != null ? resource.getName() : null));
                }
            } catch (Exception e) {
                LOG.error("Could not create Autorun task " + this.getName() + " for " +
                    (resource != null ? resource.getName() : null));
            }

            return task;
        }
    }

    /**
     * Creator for presentation update.
     */
    private static final class UpdatePresentationTaskCreator extends TaskCreator
    {
        public UpdatePresentationTaskCreator()
        {
            super("updatepresentation");
        }

        @Override
        public BatchTask createTask(BatchRun batchRun, Element element)
        {
            // Reads no attributes; every updatepresentation element yields a task.
            return new UpdatePresentationTask();
        }
    }

    /**
     * Return the model loaded from a specific url.
     *
     * @param datasource Local file path or url of the model source.
     * @return The model loaded from url.
     */
    public static SModel findModelLoadedFrom(String datasource) {
        // datasource counts as a local path only if a file exists there; anything else is parsed
        // as a URI.
        final boolean isLocalFile = (new File(datasource)).exists();
        SModel model = null;
        SModel currentModel = ProductModelHandlingPlugin.getInstance().getCurrentModel();
        // Checks each model returned by findAll on the current model and stops at the first one
        // whose IFC file URL matches.
        for (SModel m : currentModel.findAll(SModel.class)) {
            ExternalFile ef = m.getExternalFile("IFC");
            URL datasourceUrl = null;
            // If conversion fails, the stack trace is printed and datasourceUrl stays null, so no
            // model can match and null is returned.
            try{
                if (isLocalFile) {
                    datasourceUrl  = (new File(datasource)).toURI().toURL();
                } else {
                    datasourceUrl = (new URI(datasource)).toURL();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            // Compares URL strings exactly; for example a local path C:/m.ifc becomes
            // file:/C:/m.ifc, which must equal the stored IFC URL character for character.
            if(datasourceUrl != null && ef.getUrl().toString().equals(datasourceUrl.toString())) {
                model = m;
                break;
            }
        }
        return model;
    }
    
    /**
     * Check if remote file exist.
     * 
     * @param urlString
     * @return True if file is found
     * @throws IOException
     */
    public static boolean urlFound(String urlString) throws IOException
    {  
        // urlString must use http or https, since the connection is cast to HttpURLConnection; a
        // malformed string throws MalformedURLException, which is an IOException.
        URL u = new URL(urlString);
        HttpURLConnection huc =  (HttpURLConnection)u.openConnection(); 
        // The static setter changes the default redirect policy for every HttpURLConnection
        // created later in the JVM, not only this one.
        HttpURLConnection.setFollowRedirects(false);
        huc.setInstanceFollowRedirects(false);
        // HEAD asks for headers only, so the file body is not downloaded.
        huc.setRequestMethod("HEAD");
        huc.connect();
        
        // Only status 200 counts; since redirects are not followed, a 301 or 302 gives false, as
        // does a 404.
        return huc.getResponseCode() == HttpURLConnection.HTTP_OK;
    }
}
