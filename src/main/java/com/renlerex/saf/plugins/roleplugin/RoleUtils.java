package com.renlerex.saf.plugins.roleplugin;

import com.renlerex.resource.Resource;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.Perspective;

import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;

public class RoleUtils
{
    /**
     * Opens a Layout from the given resource.
     * 
     * @param resource
     *        Resource to be opened.
     * @param LOG
     *        the logger to be used for logging.
     * @return the result of opening the layout, or false if the resource could not be read.
     */
    public static boolean openLayoutResource(Resource resource, Logger LOG)
    {
        boolean success = false;
        Perspective perspective = Application.getApplication().getPerspective();
        try
        {
            InputStream is = resource.getInputStream();
            if (is != null)
            {
                success = perspective.openLayout(is);
                is.close();
            }
        }
        catch (IOException e1)
        {
            LOG.info("Layoutset '" + resource + "' cannot be opened.\n" + e1.getMessage());
        }
        return success;
    }
}
