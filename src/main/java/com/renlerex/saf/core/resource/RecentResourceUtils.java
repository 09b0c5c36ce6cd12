package com.renlerex.saf.core.resource;

import com.renlerex.resource.Resource;
import com.renlerex.sae.util.FileTypeFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Simple class with help methods to get a list of recent resources.
 */

public final class RecentResourceUtils
{
    /**
     * Gets the recent resources. If List<RecentResource> is empty it searches for resources
     * in the folder and concatenates the resources to the Resource-list. This can be used
     * when a user clears the recent items.
     *
     * @param folder Folder to search when there are no recent resources
     * @param filter Filter to use when searching the folder
     * @param type Type of the resources
     * @return List of resources that matches search from type
     */
    public static List<Resource> getRecentResources(File folder, FileTypeFilter filter, String type)
    {
        List<RecentResource> list = RecentResource.getRecentResources(type);
        ArrayList<Resource> result = new ArrayList<Resource>(list.size());
        // When nothing is stored, the folder's files are saved as recent with priority 0. The last
        // file in the folder list gets the newest time, so reversing makes the result match the
        // order a later read returns. This list is not capped at 30, while at most 30 are stored.
        if (list.isEmpty())
        {
            // Empty recent, add search result
            result.addAll(ResourceUtils.getResources(folder, filter, type, false));
            RecentResource.addRecentResources(type, 0, result);
            Collections.reverse(result);
        }
        else
        {
            for(RecentResource rr : list)
            {
                // It's assumed that this is resources and not directories.
                result.add(rr.getResource());
            }
        }
        return result;
    }
}
