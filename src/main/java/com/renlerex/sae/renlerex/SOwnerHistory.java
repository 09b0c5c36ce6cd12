/*
 * Ownership and change record holding the owning application, the owning user and organization,
 * user roles, and creation and last-modified dates. These values are stored as extension
 * properties keyed by the constant names of PropertyNames and written through setPropertyValue,
 * which creates or replaces the property object so it has the requested type. The getters read
 * them back through getPropertyValue and cast, returning null when a value was never set. The
 * application id alone is kept in a plain field, which setApplication fills from the full name.
 */
package com.renlerex.sae.renlerex;

import com.renlerex.sae.redox.DateProperty;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.ObjectProperty;
import com.renlerex.sae.redox.Property;
import com.renlerex.sae.redox.StringProperty;
import com.renlerex.sai.pmi.IProperty;

import java.util.Date;

public class SOwnerHistory extends Entity
{
	static final long serialVersionUID = -1366291419366301622L;

    /**
     * The constant names are the stored extension property keys, so renaming a constant leaves
     * values already stored under the old key out of reach of the getters.
     */
    private enum PropertyNames
    {
        applicationOrganization, applicationVersion, applicationIdentifier,
        organization, user, creationDate, lastModifiedDate, userRoles
    }

    
    protected String applicationId = "";

	public void setApplicationId(String id) 
	{
		applicationId = id;
	}
	
	
	public void setApplication(SOrganization applicationOrganization, String applicationVersion, String applicationFullName, String applicationIdentifier) 
    {

        setPropertyValue(PropertyNames.applicationOrganization, ObjectProperty.class, applicationOrganization);
        setPropertyValue(PropertyNames.applicationVersion, StringProperty.class, applicationVersion);
        setPropertyValue(PropertyNames.applicationIdentifier, StringProperty.class, applicationIdentifier);

        // The full name goes to the plain applicationId field, not an extension property, so
        // setApplicationId overwrites it and getApplicationId returns it.
        this.applicationId = applicationFullName;
    }

	public void setOwningUser(SOrganization organization, SPerson person, String[] userRoles) 
	{
        setPropertyValue(PropertyNames.organization, ObjectProperty.class, organization);
        setPropertyValue(PropertyNames.user, ObjectProperty.class, person);
        // The roles array sits in an ObjectProperty and getUserRoles reads it back with a cast to
        // String[].
        setPropertyValue(PropertyNames.userRoles, ObjectProperty.class, userRoles);
	}
	public String getApplicationId() 
	{
		return applicationId;
	}

    
    public SOrganization getApplicationOrganization() 
    {
        return (SOrganization) getPropertyValue(PropertyNames.applicationOrganization);
    }
    public void setApplicationOrganization(SOrganization applicationOrganization)
    {
        setPropertyValue(PropertyNames.applicationOrganization, ObjectProperty.class, applicationOrganization);
    }


    /**
     * Ensures the key holds a property of the given class, then sets the value. An existing
     * property that is not an instance of that class is removed first, so setCreationDate on a key
     * holding a StringProperty puts a new DateProperty in its place, while a matching one is
     * reused. Only ObjectProperty, StringProperty and DateProperty can be created, and any other
     * class throws IllegalArgumentException. String and date values are cast, so a value of the
     * wrong type fails with ClassCastException.
     */
    @SuppressWarnings("unchecked")
    private void setPropertyValue(PropertyNames newPropertyName, Class propertyClassType, Object newValue)
    {
        Property<?> oldProperty = (Property<?>) getExtensionProperty(newPropertyName.name());

        //If another property type is already given to us, remove it.
        //
        if (oldProperty != null && 
                propertyClassType.isInstance(oldProperty) == false) {
            
            removeExtensionProperty(newPropertyName.name());
            oldProperty = null;
        }
        
        Property newProperty = null;
        if (oldProperty == null) {
            
            if (propertyClassType == ObjectProperty.class) {
                newProperty = new ObjectProperty<Object>(this);

            } else if (propertyClassType == StringProperty.class) {
                newProperty = new StringProperty(this);

            } else if (propertyClassType == DateProperty.class) {
                newProperty = new DateProperty(this);

            }  else {
                throw new IllegalArgumentException(propertyClassType.toString() + " not yet supported.");
            }
                        
            addExtensionProperty(newPropertyName.name(), newProperty);
            
        } else {
            newProperty = oldProperty;
        }

        if (newProperty instanceof StringProperty) {
            ((StringProperty)newProperty).setValue((String) newValue, true);

        } else if (newProperty instanceof ObjectProperty<?>) {
            ((ObjectProperty)newProperty).setValue(newValue, true);

        } else if (newProperty instanceof DateProperty) {
            ((DateProperty)newProperty).setValue((Date) newValue, true);

        }
    }

    private Object getPropertyValue(PropertyNames propertyName) 
    {
        IProperty prop = getExtensionProperty(propertyName.name());
        // A key that was never set yields null, so each getter returns null rather than failing.
        return prop != null ? prop.getValue() : null;
    }

    
	
    public String getApplicationVersion() 
    {
        return (String) getPropertyValue(PropertyNames.applicationVersion);
    }

    
    public String getApplicationIdentifier() 
    {
        return (String) getPropertyValue(PropertyNames.applicationIdentifier);
    }
    
	
    public SOrganization getOrganization() 
    {
        return (SOrganization) getPropertyValue(PropertyNames.organization);
    }
	
	public SPerson getUser() 
	{
        return (SPerson) getPropertyValue(PropertyNames.user);
	}

	public void setCreationDate(Date date)
    {
        setPropertyValue(PropertyNames.creationDate, DateProperty.class, date);
    }

	public void setLastModifiedDate(Date date)
	{
        setPropertyValue(PropertyNames.lastModifiedDate, DateProperty.class, date);
	}

	public Date getCreationDate()
    {
        return (Date) getPropertyValue(PropertyNames.creationDate);
    }

	public Date getLastModifiedDate()
	{
	    return (Date) getPropertyValue(PropertyNames.lastModifiedDate);
	}

	public String[] getUserRoles() 
	{
        return (String[]) getPropertyValue(PropertyNames.userRoles);
	}
}
