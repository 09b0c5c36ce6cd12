/*
 * Pairs a URL with a display name in an immutable holder; the public constructor parses the string
 * first, so a malformed URL throws before any object exists.
 */
package com.renlerex.saf.core.util;

import java.net.MalformedURLException;
import java.net.URL;

public class UrlAndName
{
    private final URL url;

    private final String name;


    UrlAndName( URL url, String name )
    {
        this.url = url;
        this.name = name;
    }


    public UrlAndName( String urlString, String name ) throws MalformedURLException
    {
        this( new URL( urlString ), name );
    }


    public String getName()
    {
        return this.name;
    }


    public URL getUrl()
    {
        return this.url;
    }
}
