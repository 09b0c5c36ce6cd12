package com.renlerex.sae.renlerex.construction;

import com.renlerex.sae.redox.BooleanProperty;
import com.renlerex.sae.redox.StringProperty;
import com.renlerex.sae.renlerex.SType;

import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * An SType derivate for SDoor.
 */
public class SDoorType extends SType {
    /**
     * Kept fixed so that saved door types still deserialize into this class.
     */
    static final long serialVersionUID = 6506709243024989655L;
    
    /** Specifies whether the door is external. */
    public BooleanProperty isExternal = new BooleanProperty(this, false);
    
    /** 
     * The fire classification information string
     * 
     * IfcDoorType.FireRating
     */
    public StringProperty fireRating = new StringProperty(this);

    /**
     * Deserialize the object.
     */
    private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException {
        ois.defaultReadObject();
        // Field initializers do not run during deserialization, so fields missing from the stream
        // stay null and are created here.
        if (isExternal == null) {
            isExternal = new BooleanProperty(this);
        }
        if (fireRating == null) {
            fireRating = new StringProperty(this);
        }
    }
}
