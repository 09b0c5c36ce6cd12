package com.renlerex.sae.renlerex.construction;

import com.renlerex.sae.redox.BooleanProperty;
import com.renlerex.sae.redox.StringProperty;
import com.renlerex.sae.renlerex.SType;

import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * SWallType represents a wall type (wall construction) in Renlerex data model.
 */
public class SWallType extends SType
{
    // The Serial Version UID for this class.
    static final long serialVersionUID = -8894316923926106407L;

    // Common property for building elements, indicating whether the wall is part of the outer shell of a building
    public BooleanProperty isExternal;
    // Common property for building elements, indicating the fire rating of the wall type
    public StringProperty fireRating;

    /**
     * Both properties are created here so a new wall type never holds a null property.
     */
    public SWallType()
    {
        isExternal = new BooleanProperty(this, false);
        fireRating = new StringProperty(this);
    }

    private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException
    {
        ois.defaultReadObject();
        // defaultReadObject leaves fields missing from the stream null, so they are recreated
        // here.
        if (isExternal == null) {
            isExternal = new BooleanProperty(this, false);
        }
        if (fireRating == null) {
            fireRating = new StringProperty(this);
        }
    }
}
