/*
 * Keeps a string id naming a presentation of its parent entity, and keeps the parent's external
 * program interface in step with it. Each read puts the parent into that interface's key table
 * under the id, and each set or removal first asks the interface to drop the presentation for the
 * current id.
 */
package com.renlerex.sae.redox;

public class PresentationProperty extends StringProperty 
{
    /** nudge */
    static final long serialVersionUID = 9080248025557424514L;
    
    public PresentationProperty( Entity parent )
    {
        super( parent );
    }

    /**
     * Constructor with initial value.
     *
     * @param parent Entity this Property is attached to.
     * @param value Value.
     */
    public PresentationProperty( Entity parent, String value )
    {
        super( parent, value );
    }
    
    /**
     * Get the value. Registers the parent under the value in the key table before returning it.
     *
     * @return Value.
     */
    @Override
    public String getValue()
    {
    	// Reading has a side effect: with a non-null id, a parent and an interface, the key table
    	// maps the id to the parent, replacing any earlier entry for that id.
    	String id = super.getValue();
    	if ( id != null )
    	{
    		Entity parent = (Entity)getParent();
    		if ( parent != null )
    		{
    			ExternalProgramInterface iface = parent.getExternalProgramInterface();
    			if ( iface != null )
    			{
                    iface.keyTable.put( id.toString(), parent );
    			}
    		}
    	}
    	return id;
    }

	/**
	 * String reads go through getValue, so they register the mapping too.
	 */
	@Override
	public String getStringValue()
    {
        return getValue();
    }
    
    /**
     * Only an explicitly set value loses its mapping; default or locked values, and an interface
     * at or past CLOSED status, are left alone.
     */
    private void removeMapping()
    {
        boolean defaultOrLockedValue = ( (getStatus() == DEFAULT)
                || (getStatus() == LOCKED) );

        if ( isValue() && !defaultOrLockedValue )
        {
            Entity parent = (Entity)getParent();
            if ( (parent != null) && (parent.getExternalProgramInterface() != null)
            		&& (parent.getExternalProgramInterface().getStatus() < ExternalProgramInterface.CLOSED ) )
            {
                parent.getExternalProgramInterface().removePresentation(checkValue().toString()  );
            }
        }
    }

    @Override
    protected void removeValue(boolean checkForOneOnly)
    {
        removeMapping();
        super.removeValue(checkForOneOnly);
    }

    @Override
    public void removeValue()
    {
        removeMapping();
        super.removeValue();
    }

    @Override
    public void setValue(String value)
    {
        removeMapping();
        super.setValue(value);
    }

    @Override
    public void setValue(String value, boolean userSetting)
    {
        removeMapping();
        super.setValue(value, userSetting);
    }
}
