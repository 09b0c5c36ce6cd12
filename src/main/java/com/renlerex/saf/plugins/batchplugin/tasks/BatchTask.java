/*
 * Abstract Runnable base for batch tasks, with a helper that creates the missing parent folders of
 * an output path.
 */
package com.renlerex.saf.plugins.batchplugin.tasks;

import java.io.File;

public abstract class BatchTask implements Runnable
{
    protected static void createFoldersFor(String fullPath)
    {
        File parent = new File(fullPath).getParentFile();
        if (parent != null && !parent.exists())
        {
            parent.mkdirs();
        }
    }
}
