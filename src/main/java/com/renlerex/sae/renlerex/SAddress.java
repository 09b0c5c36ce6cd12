/*
 * Postal address as seven nullable string fields that convertToString flattens into one line in a
 * fixed order.
 */
package com.renlerex.sae.renlerex;

import java.io.Serializable;

public class SAddress implements Serializable
{
    private static final long serialVersionUID = 6811829724438964916L;

    public String internalLocation = null;
    public String address = null;
    public String postalBox = null;
    public String town = null;
    public String region = null;
    public String postalCode = null;
    public String country = null;

    
    /**
     * Fields go in declaration order from internal location to country, joined by single spaces;
     * an address whose fields are all null or blank yields an empty string.
     */
    public String convertToString()
    {
        StringBuilder out = new StringBuilder();
        
        append(out, internalLocation);
        append(out, address);
        append(out, postalBox);
        append(out, town);
        append(out, region);
        append(out, postalCode);
        append(out, country);
        
        return out.toString();
    }
    

    private static void append(StringBuilder out, String str)
    {
        // Newlines become spaces and the ends are trimmed, so a town written as North, a newline,
        // End and a trailing space adds North End, while a blank value adds nothing, not even a
        // separator.
        if (str != null) {
            str = str.replaceAll("\n", " ");
            str = str.trim();
            
            if (str.length() > 0) {
                
                if (out.length() > 0) {
                    out.append(" ");
                    out.append(str);
                    
                } else {
                    out.append(str);
                }
            }
        }
    }

}
