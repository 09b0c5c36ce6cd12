package com.renlerex.sae.renlerex.construction;

import com.renlerex.sae.redox.StringProperty;
import com.renlerex.sae.renlerex.SType;

import java.io.IOException;
import java.io.ObjectInputStream;

public class SRoofType
    extends SType
{
    static final long serialVersionUID = 6837206161101664075L;

    public StringProperty fireRating = new StringProperty( this );

    /**
     * Method for deserializing the object.
     * 
     * @param ois the ObjectInputStream.
     * @throws ClassNotFoundException thrown if class is not found.
     * @throws IOException thrown in case of IO problems.
     */
    private void readObject( final ObjectInputStream ois )
        throws ClassNotFoundException, IOException
    {
        // Streams written without fireRating leave it null, since field initializers do not run on
        // deserialization; it is recreated empty here.
        ois.defaultReadObject();

        if ( fireRating == null )
        {
            fireRating = new StringProperty( this );
        }
    }
}
