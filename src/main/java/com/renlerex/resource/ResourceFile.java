/*
 * Wraps a file-system file as a resource of the "Files" provider, taking its name, path and URI
 * from the file.
 */
package com.renlerex.resource;

import java.io.File;

/**
 * A resource that is a file of the "Files" provider.
 */
public class ResourceFile extends Resource
{
    private final File file;

    public ResourceFile(File file, String type)
    {
        // The provider name matches FILES, so getResourceProvider("Files") finds this resource's
        // source.
        super(file.getName(), file.getPath(), type, file.toURI(), ResourceProvider.FILES.getName());
        this.file = file;
    }

    public File getFile()
    {
        return file;
    }

    @Override
    public boolean isProtected()
    {
        return false;
    }

    @Override
    public boolean exists()
    {
        // Asks the disk on each call, so the result changes if the file is deleted.
        return file.exists();
    }
}
