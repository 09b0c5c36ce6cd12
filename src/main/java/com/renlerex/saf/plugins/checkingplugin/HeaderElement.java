package com.renlerex.saf.plugins.checkingplugin;

/**
 * A header element consisting of a style and data.
 */
public class HeaderElement
{
    final String style; // Define the style of line.
    final String data; 

    /**
     * Both fields are final and hold the given values as they are, nulls included.
     */
    public HeaderElement(String style, String data)
    {
        this.style = style;
        this.data = data;
    }

    public String getData() {
        return data;
    }
    
    public String getStyle() {
        return style;
    }
    
}
