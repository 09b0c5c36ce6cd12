package com.renlerex.sae.util;

import java.util.EventObject;

/**
 * Event holding a text message to be passed to a listener.
 */
public class MessageEvent extends EventObject 
{
    private String message;

    /**
     * EventObject throws IllegalArgumentException when source is null.
     */
    public MessageEvent(Object source, String message) 
    {
	super(source);
	this.message = message;
    }
    
    /**
     * Get the message send to the listener
     */
    public String getMessage()
    {
	return message;
    }
}
