/*
 * Slab type holding a fire rating text property, which deserialization recreates empty when the
 * stream holds none.
 */
package com.renlerex.sae.renlerex.construction;

import com.renlerex.sae.redox.StringProperty;
import com.renlerex.sae.renlerex.SType;

import java.io.IOException;
import java.io.ObjectInputStream;

public class SSlabType extends SType
{
    static final long serialVersionUID = 130249498823655382L;

    public StringProperty fireRating
        = new StringProperty(this);

    private void readObject(ObjectInputStream inputStream)
        throws ClassNotFoundException, IOException
    {
        // Field initializers do not run during deserialization, so fireRating stays null when the
        // stream lacks that field.
        inputStream.defaultReadObject();

        // In case we are reading an older model.
        if(fireRating == null)
        {
            fireRating = new StringProperty(this);
        }
    }
}
