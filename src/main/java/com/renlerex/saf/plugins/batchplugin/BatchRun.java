/*
 * Holds named BatchTargets and runs one of them by name; run() starts the target named at
 * construction. Targets are keyed by name, so a second target with the same name replaces the
 * first, and null targets or names are ignored. An unknown name logs an error and runs nothing.
 */
package com.renlerex.saf.plugins.batchplugin;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * BatchRun used for AutoRun.
 */
public class BatchRun implements Runnable
{
    private static final Logger LOG = LoggerFactory.getLogger(BatchRun.class);

    private final HashMap targetMap;
    private final String defaultTargetName;

    public BatchRun(String defaultTargetName)
    {
        this.targetMap = new HashMap();
        this.defaultTargetName = defaultTargetName;
    }

    @Override
    public void run()
    {
        LOG.debug("Batchrun started.");

        runTarget(this.defaultTargetName);
    }

    public void addTarget(BatchTarget target)
    {
        if (target != null && target.getName() != null)
            this.targetMap.put(target.getName(), target);
    }

    public void runTarget(String name)
    {
        BatchTarget target = (BatchTarget)this.targetMap.get(name);
        if (target != null)
            target.run();
        else
            LOG.error("AutoRun failed: target \"" + name + "\" does not exist!");
    }
}
