/*
 * Type entity holding code, predefined type, description and a material list as properties, plus a
 * unique id in a plain field. Its display name is the code, or the Res entry UNDEFINED when the
 * code is empty. Its readObject upgrades older serialized forms by recreating properties missing
 * from the stream and turning a stored StringProperty id into a plain string.
 */
package com.renlerex.sae.renlerex;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.ObjectProperty;
import com.renlerex.sae.redox.Relation;
import com.renlerex.sae.redox.StringProperty;
import com.renlerex.sae.renlerex.construction.SMaterial;
import com.renlerex.sae.renlerex.res.Res;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;

/**
 * Fields:
 * 
 * code: String - The Name attribute of an IFC object.
 */
public class SType extends Entity
{
    static final long serialVersionUID = -2696913144749718174L;

    public static final Class<? extends Relation> DEFINES_BY_TYPE_RELATION = SDefinesByType.class;
    
	public StringProperty code = new StringProperty(this);
	public StringProperty predefinedType = new StringProperty(this);
	public StringProperty description = new StringProperty(this);
	
	public ObjectProperty<List<SMaterial>> material = new ObjectProperty<List<SMaterial>>(this);
	
    /**
     * Declared as Object so older data holding a StringProperty still deserializes; readObject
     * converts that case and the setter only takes strings, which is what lets getUniqueId cast to
     * String.
     */
    private Object uniqueId = null;
    public void setUniqueId(String uniqueId) 
    {
        this.uniqueId = uniqueId;
    }
    public String getUniqueId() 
    {
        return (String) uniqueId;
    }

    
    public String getDisplayName()
	{
		String name = code.getStringValue();
		if (name == null || name.length() == 0) {
			return Res.getString("UNDEFINED");
		}
		return name;
	}
    
    
    private void readObject(ObjectInputStream stream) 
    	throws IOException, ClassNotFoundException
    {
    	// Field initializers do not run on deserialization, so properties absent from older
    	// streams come back null and are recreated here.
    	stream.defaultReadObject();
    	
    	// May be null in older serialized data.
    	if (predefinedType == null) {
    		predefinedType = new StringProperty(this);
    	}
    	if (material == null) {
    		material = new ObjectProperty<List<SMaterial>>(this);
    	}
    	if (description == null) {
    		description = new StringProperty(this);
    	}
    	
    	if (uniqueId instanceof StringProperty) {
    		// Older data stored the id as a StringProperty.
	    	uniqueId = ((StringProperty)uniqueId).getStringValue();
    	}
    }
    
    
}
