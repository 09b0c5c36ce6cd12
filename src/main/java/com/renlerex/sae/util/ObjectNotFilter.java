/*
 * Inverts another filter: accept returns the opposite of the wrapped filter's answer, and toString
 * prints it as !(inner).
 */
package com.renlerex.sae.util;

public class ObjectNotFilter implements ObjectFilterInterface
{
    private static final long serialVersionUID = 3820495952692260982L;
	ObjectFilterInterface original;

    public ObjectNotFilter(ObjectFilterInterface original)
    {
        this.original = original;    
    }
    
    public void setOriginal(ObjectFilterInterface original)
    {
        this.original = original;
    }
    
    public ObjectFilterInterface getOriginal()
    {
        return original;
    }
    
    public boolean accept(Object object)
    {
        // The wrapped filter must be set, since a null one makes accept throw
        // NullPointerException.
        return (!original.accept(object));
    }
    
    public String toString()
    {
        return "!(" + original + ")";
    }
}
