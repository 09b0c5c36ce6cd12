/*
 * Maps a wall enclosure type's stored code to a localized label: EXTERNAL and FIREWALL each get
 * their own resource string, and any other code, including null, falls back to the UNDEFINED
 * string.
 */
package com.renlerex.sae.renlerex.construction;

import com.renlerex.sae.renlerex.SType;
import com.renlerex.sae.renlerex.res.Res;

/**
 * The type of a wall enclosure.
 */
public class SWallEnclosureType extends SType
{
    static final long serialVersionUID = 3458035214436250943L;
    
    public static final String EXTERNAL_CODE = "EXTERNAL";
    public static final String FIREWALL_CODE = "FIREWALL";
    /**
     * A code added to this list also needs a branch in getCodeDisplayName, or it is shown as
     * UNDEFINED.
     */
    public static final String[] ALL_CODES = {EXTERNAL_CODE, FIREWALL_CODE};

    /**
     * Returns the user displayable name for this type.
     */
    public String getDisplayName()
    {
        String code = this.code.getStringValue();
        return getCodeDisplayName(code);
    }
    
    /**
     * Returns the user displayable name for the given code.
     */
    public static String getCodeDisplayName(String code)
    {
        String name = null;
        
        if (code != null)
        {
            if (code.equals(EXTERNAL_CODE))
            {
                name = Res.getString("EXTERNAL");
            }
            else if (code.equals(FIREWALL_CODE))
            {
                name = Res.getString("FIREWALL");
            }
        }
     
        // Reached for a null code or any code other than the two known ones.
        if (name == null)
        {
            name = Res.getString("UNDEFINED");
        }
        
        return name;
    }    
}
