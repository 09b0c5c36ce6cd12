package com.renlerex.saf.core.resource;

import com.renlerex.resource.Resource;
import com.renlerex.resource.ResourceFile;
import com.renlerex.sae.util.FileTypeFilter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Some generic tools for resources.
 */
public class ResourceUtils
{
    /**
     * Return a pretty string indicating where in the system this resource is, i.e. its location
     * without the resource name, prefixed with the provider name for non-file resources.
     *
     * @param resource Resource to examine
     * @return Pretty path string for the resource, or blank if the resource is null.
     */
    public static String getPrettyLocation(Resource resource)
    {
        return getPrettyLocation(resource, true, false);
    }

    /**
     * @param resource Resource to examine
     * @param addProvider True to prefix the location with the provider name, except for Files resources.
     * @param addName True to keep the resource name at the end of the location.
     * @return Pretty string indicating where in the system this resource is, or blank if the resource is null.
     */
    public static String getPrettyLocation(Resource resource, boolean addProvider, boolean addName)
    {
        if (resource == null)
            return "";

        String resourceName = resource.getName();

        String resourceLocation = resource.getLocation();
        if (resourceLocation == null || resourceLocation.length() == 0)
            resourceLocation = "";
        else
            if (!addName && resourceLocation.endsWith(resourceName) && resourceLocation.length() > resourceName.length())
                resourceLocation = resourceLocation.substring(0, resourceLocation.length() - resourceName.length());

        String providerName = resource.getResourceProviderName();
        // Other providers are shown in brackets, e.g. "[P]/models/"; the "Files" provider gets no
        // prefix.
        if (addProvider && providerName != null && !providerName.equals("Files"))
            resourceLocation = "[" + providerName + "]" + resourceLocation;

        return resourceLocation;
    }


    /**
     * Print file location in format: Parent/File.name
     * @param resource Given file
     * @param filename Path of the parent folder, if specified
     * @return Last part of the given path followed by a separator and the resource name.
     */
    public static String getParentFolderOnly(Resource resource, String filename)
    {
        // Keeps only the last path component; e.g. filename "/a/b" and name "c.ifc" give "b/c.ifc"
        // when the separator is '/'. A null or empty filename leaves just a leading separator.
        String folder = (filename != null && filename.length() != 0) ? new File(filename).getName() : "";
        return folder + File.separatorChar + resource.getName();
    }

    /**
     * Gets the name of the resource without the extension (if any).
     * @param resource Resource.
     * @return The name without dot extension, or blank if resource == null.
     */
    public static String getNameFromResource(Resource resource)
    {
        if(null == resource)
        {
            // Empty string if nothing exists.
            return "";
        }
        String name = resource.getName();
        // Only the last extension is removed: "a.b.ifc" becomes "a.b", and ".x" becomes "".
        int lastIndexOf = name.lastIndexOf('.');
        if(lastIndexOf != -1)
        {
            name = name.substring(0, lastIndexOf);
        }
        return name;
    }

    public static String getExtensionFromResource(Resource resource)
    {
        String name = resource.getName();
        int lastIndexOf = name.lastIndexOf('.');
        // No dot or a trailing dot yields ""; e.g. "a.ifc" gives "ifc", and "a." gives "".
        if(-1 != lastIndexOf && lastIndexOf < name.length() - 1)
        {
            return name.substring(lastIndexOf + 1);
        }
        return "";
    }

    public static void writeToFile(Resource resource, File file) throws IOException
    {
        byte[] buf = new byte[1024];
        // FileOutputStream replaces any existing content of the file; data is copied in 1024-byte
        // chunks until read returns -1.
        try (BufferedInputStream bis = new BufferedInputStream(resource.getInputStream());
             BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file)))
        {
            int size;
            while ((size = bis.read(buf)) > -1)
            {
                bos.write(buf, 0, size);
            }
        }
    }

    /**
     * Gets Resources from folder
     * @param folder Directory to fetch from
     * @param filter File filter
     * @param type Type
     * @param alphabeticalOrder True if order to add should be alphabetical
     * @return Resources of the files in the folder
     */
    public static List<Resource> getResources(File folder, FileTypeFilter filter, String type, boolean alphabeticalOrder)
    {
        ArrayList<Resource> result = new ArrayList<Resource>();
        // listFiles returns null when folder is not a readable directory, which is treated as no
        // files.
        File[] files = folder.listFiles(filter);
        if ((files != null) && (files.length > 0))
        {
            // Get all files
            Arrays.sort(files);
            for (File file : files)
            {
                if (!file.isDirectory())
                {
                    result.add(new ResourceFile(file, type));
                }
            }
            if (!alphabeticalOrder)
            {
                Collections.reverse(result);
            }
        }
        return result;
    }
}
