package com.renlerex.sae.greenox;

import java.util.EventObject;

/**
 * An event which indicates that something related to checking constraint occured.
 *
 */
public class ConstraintCheckedEvent extends EventObject
{
    /**
     * Creates a new event
     * @param source the source of the event
     */
    public ConstraintCheckedEvent( Object source )
    {
        // EventObject rejects a null source with IllegalArgumentException.
        super(source);
    }
}
