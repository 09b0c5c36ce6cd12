package com.renlerex.sae.renlerex.construction;

import com.renlerex.sae.redox.BooleanProperty;
import com.renlerex.sae.redox.StringProperty;
import com.renlerex.sae.renlerex.SType;

import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * SWindowType represents a window type object in Renlerex data model.
 */
public class SWindowType extends SType
{
    // The Serial Version UID for this class.
    static final long serialVersionUID = 3853238758835230939L;

    // Common property for door types and window types, indicating whether the door or window is part of the outer
    // shell of a building
    public BooleanProperty isExternal;
    // Common property for door types and window types, indicating the fire rating of the door or window
    public StringProperty fireRating;

    public SWindowType()
    {
        // Both properties are created here so a new window type never holds a null property.
        isExternal = new BooleanProperty(this, false);
        fireRating = new StringProperty(this);
    }

    private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException
    {
        ois.defaultReadObject();
        // defaultReadObject leaves fields missing from the stream null, so they are recreated
        // here.
        if (isExternal == null) {
            isExternal = new BooleanProperty(this);
        }
        if (fireRating == null) {
            fireRating = new StringProperty(this);
        }
    }
}
