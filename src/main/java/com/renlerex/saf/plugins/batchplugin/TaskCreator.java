package com.renlerex.saf.plugins.batchplugin;

import com.renlerex.resource.Resource;
import com.renlerex.resource.ResourceFile;
import com.renlerex.saf.core.ui.ResourceType;
import com.renlerex.saf.plugins.batchplugin.tasks.BatchTask;

import java.io.File;

import org.jdom.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class responsible for creating tasks. Each task has a name (type) and a creator.
 */
public abstract class TaskCreator
{
    private final String taskName;

    private static final Logger LOG = LoggerFactory.getLogger(TaskCreator.class);

    /**
     * Constructs a TaskCreator with the specified name.
     *
     * @param taskName The name of the creatable task.
     */
    public TaskCreator(String taskName)
    {
        this.taskName = taskName;
    }

    /**
     * Returns the name of the creatable tasks.
     *
     * @return taskName The name of the creatable tasks.
     */
    public String getName()
    {
        return this.taskName;
    }

    /**
     * Creates a task.
     *
     * @param run The batch run the task belongs to.
     * @param element The xml element containing plugin-specific information for a batch task.
     *
     * @return The created task.
     */
    public abstract BatchTask createTask(BatchRun run, Element element);

    /**
     * Uses the default attribute names file, provider and resource.
     */
    protected Resource getResource(ResourceType type, Element element)
    {
        return getResource("file", "provider", "resource", type, element);
    }

    /**
     * A non-empty file attribute wins and its existence is not checked here. Otherwise both
     * provider and resource must be non-empty. If neither applies, the failure is logged and null
     * is returned.
     */
    protected Resource getResource(String fileAtt, String providerAtt, String resourceAtt, ResourceType type, Element element)
    {
        Resource resource = null;

        String file = element.getAttributeValue(fileAtt);
        String provider = element.getAttributeValue(providerAtt);
        String resource2 = element.getAttributeValue(resourceAtt);
        // The resource type string is the enum constant name.
        String resType = type.name();
        
        if (file != null && file.length() > 0) {
            resource = new ResourceFile(new File(file), resType);
        }
        
        else if (provider != null && provider.length() > 0 && resource2 != null &&
            resource2.length() > 0)
        {
            String name;
            // The name is the text after the last slash, so "a/b/rules.cset" gives "rules.cset".
            // Without a slash the whole value is used, and a trailing slash gives an empty name.
            int index = resource2.lastIndexOf('/');

            if (index == -1) {
                name = resource2;
            }
            
            else {
                name = resource2.substring(index + 1);
            }
            
            resource = new Resource(name, resource2, resType, null, provider);
        }
        
        else {
            // Could not find resource, log error!
            LOG.error("Could not create resource for " + this.taskName + ".");
        }

        return resource;
    }
}
