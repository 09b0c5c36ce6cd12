package com.renlerex.resource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Source of named resources: a resource package of an extension, or the file system ("Files").
 * Every provider made is known by its name to getResourceProvider.
 */
public abstract class ResourceProvider
{
    private static final List<ResourceProvider> PROVIDERS = new ArrayList<ResourceProvider>();

    static final ResourceProvider FILES = new ResourceProvider()
    {
        @Override
        public String getName()
        {
            return "Files";
        }

        @Override
        public String getProductId()
        {
            return null;
        }

        @Override
        public List<Resource> getResources()
        {
            return Collections.emptyList();
        }
    };

    protected ResourceProvider()
    {
        synchronized (PROVIDERS)
        {
            PROVIDERS.add(this);
        }
    }

    /**
     * @param name Provider name
     * @return The provider of that name, or null if there is none
     */
    public static ResourceProvider getResourceProvider(String name)
    {
        synchronized (PROVIDERS)
        {
            for (ResourceProvider provider : PROVIDERS)
            {
                if (provider.getName().equals(name))
                {
                    return provider;
                }
            }
        }
        return null;
    }

    public abstract String getName();

    /**
     * @return Id of the product whose licence grants this provider
     */
    public abstract String getProductId();

    public abstract List<Resource> getResources();

    /**
     * @param type Resource type
     * @return The resources of that type
     */
    public List<Resource> getResources(String type)
    {
        List<Resource> result = new ArrayList<Resource>();
        for (Resource resource : getResources())
        {
            if (resource.getType().equals(type))
            {
                result.add(resource);
            }
        }
        return result;
    }

    @Override
    public String toString()
    {
        return getName();
    }
}
