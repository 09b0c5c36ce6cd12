/*
 * Person entity with id, given name and family name properties, plus a postal address held in a
 * plain field rather than a property.
 */
package com.renlerex.sae.renlerex;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.StringProperty;

public class SPerson extends Entity
{
    private static final long serialVersionUID = -7879805514847093480L;

    public StringProperty id = new StringProperty(this);
    public StringProperty familyName = new StringProperty(this);
    public StringProperty givenName = new StringProperty(this);
    
    private SAddress postalAddress;
        
    @Override
    public String getDisplayName()
    {
        // The given name comes first and a space is added only when both parts are set, so G and F
        // give G F, only F gives F, and neither falls back to the entity name.
        StringBuilder buf = new StringBuilder();
        
        if (givenName.isValue()) {
            buf.append(givenName.getValue());
        }
        
        if (familyName.isValue()) {
            
            if (buf.length() > 0) {
                buf.append(' ');
            }
            buf.append(familyName.getValue());
        }
        
        if (buf.length() > 0) {
            return buf.toString();
        }
        
        return super.getDisplayName();
    }

    public void setPostalAddress(SAddress postalAddress)
    {
        this.postalAddress = postalAddress;
    }

    public SAddress getPostalAddress()
    {
        return postalAddress;
    }
}
