package com.renlerex.resource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Comparator;

/**
 * A named resource of a type (ResourceType name), found at a location of a resource provider. Its
 * string form "name|provider|type|location" is read back by parse; it starts with the name, as
 * the role's pin preferences are matched by it.
 */
public class Resource
{
    private static final char SEPARATOR = '|';

    /**
     * Orders by name, ignoring case, then by location.
     */
    public static final Comparator<Resource> RESOURCE_COMPARATOR = new Comparator<Resource>()
    {
        public int compare(Resource r1, Resource r2)
        {
            int result = r1.getName().compareToIgnoreCase(r2.getName());
            return result != 0 ? result : r1.getLocation().compareTo(r2.getLocation());
        }
    };

    private final String name;
    private final String location;
    private final String type;
    private final URI uri;
    private final String providerName;

    /**
     * @param name Name shown for the resource
     * @param location Path of the resource within its provider
     * @param type Resource type
     * @param uri Address of the resource, or null to look it up in the provider's class path
     * @param providerName Name of the resource provider
     */
    public Resource(String name, String location, String type, URI uri, String providerName)
    {
        this.name = name;
        this.location = location;
        this.type = type;
        this.uri = uri;
        this.providerName = providerName;
    }

    /**
     * @param string String made by getString
     * @return The resource, or null if the string is not one
     */
    public static Resource parse(String string)
    {
        int first = string.indexOf(SEPARATOR);
        int second = string.indexOf(SEPARATOR, first + 1);
        int third = string.indexOf(SEPARATOR, second + 1);
        if (first == -1 || second == -1 || third == -1)
        {
            return null;
        }
        String name = string.substring(0, first);
        String provider = string.substring(first + 1, second);
        String type = string.substring(second + 1, third);
        String location = string.substring(third + 1);
        if (provider.equals(ResourceProvider.FILES.getName()))
        {
            return new ResourceFile(new File(location), type);
        }
        return new Resource(name, location, type, null, provider);
    }

    public String getName()
    {
        return name;
    }

    public String getLocation()
    {
        return location;
    }

    public String getType()
    {
        return type;
    }

    public String getResourceProviderName()
    {
        return providerName;
    }

    public String getString()
    {
        return name + SEPARATOR + providerName + SEPARATOR + type + SEPARATOR + location;
    }

    /**
     * Resources of a provider package cannot be written back.
     */
    public boolean isProtected()
    {
        return true;
    }

    public boolean exists()
    {
        return getURI() != null;
    }

    /**
     * @return The address of the resource, or null if its provider does not hold it
     */
    public URI getURI()
    {
        if (uri != null)
        {
            return uri;
        }
        ResourceProvider provider = ResourceProvider.getResourceProvider(providerName);
        if (provider == null)
        {
            return null;
        }
        String path = location.startsWith("/") ? location.substring(1) : location;
        URL url = provider.getClass().getClassLoader().getResource(path);
        try
        {
            return url != null ? url.toURI() : null;
        }
        catch (URISyntaxException e)
        {
            return null;
        }
    }

    public InputStream getInputStream() throws IOException
    {
        URI address = getURI();
        if (address == null)
        {
            throw new IOException("Resource not found: " + getString());
        }
        return address.toURL().openStream();
    }

    @Override
    public int hashCode()
    {
        return getString().hashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof Resource && getString().equals(((Resource)obj).getString());
    }

    @Override
    public String toString()
    {
        return name;
    }
}
