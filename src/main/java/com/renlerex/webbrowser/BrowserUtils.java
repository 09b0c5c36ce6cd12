package com.renlerex.webbrowser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Helpers for the query part ("?a=1&b=2") of web addresses.
 */
public final class BrowserUtils
{
    private BrowserUtils()
    {
    }

    /**
     * @return The address with the parameter name=value added to its query; the value is URL
     *         encoded
     */
    public static String addParameter(String url, String name, String value)
    {
        try
        {
            value = URLEncoder.encode(value, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e);
        }
        return url + (url.indexOf('?') == -1 ? '?' : '&') + name + '=' + value;
    }

    /**
     * @return The query of the address without the '?', or an empty string if it has none
     */
    public static String extractParametersAsString(String url)
    {
        int index = url.indexOf('?');
        return index == -1 ? "" : url.substring(index + 1);
    }

    /**
     * @return The address without its query
     */
    public static String extractPlainUrl(String url)
    {
        int index = url.indexOf('?');
        return index == -1 ? url : url.substring(0, index);
    }
}
