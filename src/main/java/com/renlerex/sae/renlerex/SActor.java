/*
 * Actor entity linking an optional person and an optional organization, each held in an
 * ObjectProperty owned by this actor; its display name is built from whichever of the two are set.
 */
package com.renlerex.sae.renlerex;

import com.renlerex.sae.redox.ObjectProperty;

public class SActor extends SEntity
{
    private static final long serialVersionUID = 2012075000064708814L;
    
    public ObjectProperty<SPerson> person = new ObjectProperty<SPerson>(this);
    public ObjectProperty<SOrganization> organization = new ObjectProperty<SOrganization>(this);
    
    @Override
    public String getDisplayName()
    {
        // A person shown as P and an organization shown as O give P@O, only O gives O with no
        // separator, and neither falls back to the SEntity name.
        StringBuilder buf = new StringBuilder();
        
        if (person.isValue()) {
            buf.append(person.getValue().getDisplayName());
        }
        
        if (organization.isValue()) {

            if (buf.length() > 0) {
                buf.append('@');
            }
            buf.append(organization.getValue().getDisplayName());
        }
        
        if (buf.length() > 0) {
            return buf.toString();
        }
        
        return super.getDisplayName();
    }

}
