/*
 * Reads an XML batch file into a BatchRun and runs it, ending the process with status -1 on any
 * failure. runBatch checks a module bit from Session and parses the file. It passes the root
 * element to createBatchRun, which makes one BatchTarget per named child. createTarget fills each
 * target through createTask, which looks up a TaskCreator by the child element's tag name.
 * performAction and reactToPluginEvent do nothing, so the action does its work only when runBatch
 * is called.
 */
package com.renlerex.saf.plugins.batchplugin.actions;

import com.renlerex.sae.redox.Session;
import com.renlerex.saf.core.AbstractPluginAction;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.plugins.batchplugin.BatchPlugin;
import com.renlerex.saf.plugins.batchplugin.BatchRun;
import com.renlerex.saf.plugins.batchplugin.BatchTarget;
import com.renlerex.saf.plugins.batchplugin.TaskCreator;
import com.renlerex.saf.plugins.batchplugin.tasks.BatchTask;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BatchAction extends AbstractPluginAction<BatchPlugin>
{
    private static final long serialVersionUID = 1L;
    private static final Logger LOG = LoggerFactory.getLogger(BatchAction.class);

    public BatchAction(BatchPlugin plugin)
    {
        super(plugin, "BatchAction.NAME", "BatchAction.SHORT_DESCRIPTION", null, 4);
    }

    @Override
    public void performAction(ActionEvent e)
    {
        // Nothing to do here
    }

    @Override
    public void reactToPluginEvent(PluginStateChangedEvent event)
    {
        // Nothing to do here
    }

    /**
     * Parse and run failures end the JVM through System.exit, so in those cases the caller never
     * gets control back. A root without a non-empty default attribute gives a null BatchRun, and
     * the method then returns without running or logging anything more.
     */
    public void runBatch(File file)
    {
        LOG.info("Autorun started with " + file);
        // Batch runs require the automation module (bit 4) in the license
        if ((Session.getModules() & 4) == 4)
        {
            // A missing file ends the process at once, before the parser is created.
            if (!file.exists())
            {
                LOG.error("File does not exist: " + file);
                System.exit(-1);
            }

            BatchRun batchRun = null;
            try
            {
                SAXBuilder builder = new SAXBuilder();
                // With external general and parameter entities turned off, the SAX parser does not
                // resolve entity references to outside resources while it builds the document.
                builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
                builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                Document document = builder.build(file);
                Element root = document.getRootElement();
                // createBatchRun may return null; the check further down covers that case.
                batchRun = createBatchRun(root);
            }
            catch (JDOMException e)
            {
                LOG.error("Failed to create BatchRun", e);
                System.exit(-1);
            }
            catch (IOException e)
            {
                LOG.error("Failed to create BatchRun", e);
                System.exit(-1);
            }

            // Null here means the root had no non-empty default attribute, so there is nothing to
            // run.
            if (batchRun != null)
            {
                try
                {
                    batchRun.run();
                }
                catch (Exception e)
                {
                    LOG.error("Failed while running BatchRun", e);
                    System.exit(-1);
                }
                catch (Error e)
                {
                    // Error is caught as well as Exception, so failures such as linkage or
                    // assertion errors thrown from a task are also logged before the exit.
                    LOG.error("Failed while running BatchRun", e);
                    System.exit(-1);
                }
            }
        }
        else
        {
            // Without the module bit, the user is told through a dialog on the main frame; this
            // branch runs nothing and does not exit.
            ResourceBundle res = getPlugin().getResources();
            JOptionPane.showMessageDialog(Application.getApplication().getFrame(),
                    res.getString("BatchPlugin.INVALID_LICENSE_MSG"),
                    res.getString("BatchPlugin.INVALID_LICENSE"),
                    JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Builds the BatchRun from the root's default attribute, e.g. default="build" gives new
     * BatchRun("build"). Each direct child goes through createTarget. Children without a non-empty
     * name attribute come back as null and are skipped without a log entry.
     */
    private BatchRun createBatchRun(Element element)
    {
        BatchRun result = null;

        String value = element.getAttributeValue("default");
        if (value != null && value.length() > 0)
        {
            result = new BatchRun(value);
            List tasksElements = element.getChildren();
            Iterator iter = tasksElements.iterator();
            while (iter.hasNext())
            {
                // The cast holds because JDOM's getChildren returns only Element objects.
                Element childElement = (Element) iter.next();
                BatchTarget target = createTarget(result, childElement);
                if (target != null)
                {
                    result.addTarget(target);
                }
            }
        }
        return result;
    }

    /**
     * Each child element of a target becomes one task. The BatchRun is passed down so that tasks
     * such as BatchCallTask can refer back to the run.
     */
    private BatchTarget createTarget(BatchRun batchRun, Element element)
    {
        BatchTarget result = null;
        String value = element.getAttributeValue("name");
        if (value != null && value.length() > 0)
        {
            result = new BatchTarget(value);
            List tasksElements = element.getChildren();
            // The count logged covers every child element, including those that later fail to
            // become tasks.
            LOG.info("Creating " + tasksElements.size() + " Autorun tasks. ");
            
            // errors counts children for which createTask returned null. For example, a target
            // with 3 children, one of them with an unknown tag, ends up with 2 tasks and a warning
            // that 1 task could not be created.
            int errors = 0;
            int tasks = 0;
            
            Iterator iter = tasksElements.iterator();
            while (iter.hasNext())
            {
                Element childElement = (Element) iter.next();
                BatchTask task = createTask(batchRun, childElement);
                if (task != null)
                {
                    result.addTask(task);
                    tasks++;
                }
                else
                {
                    errors++;
                }
            }
            
            if (errors == 0)
            {
                LOG.info("Autorun tasks created successfully.");
            }
            else
            {
                LOG.warn("There were errors while creating Autorun tasks. "
                        + errors + " tasks could not be created. ");
            }
        }
        return result;
    }

    /**
     * The element's tag name is the lookup key. A null comes back both when no creator is
     * registered and when the creator itself returns null, and createTarget counts either as an
     * error.
     */
    private BatchTask createTask(BatchRun batchRun, Element element)
    {
        BatchTask task = null;

        String taskName = element.getName();
        TaskCreator creator = BatchPlugin.getInstance().getTaskCreator(taskName);
        if (creator != null)
        {
            task = creator.createTask(batchRun, element);
        }
        else
        {
            LOG.error("Autorun task could no be created: " + taskName + " not recognized.");
        }
        return task;
    }
}
