package com.renlerex.sae.redox;

import com.renlerex.sae.util.StringUtils;

/**
 * <class>NotFilter</class> is an entity filter that
 * gives true for each Entity that results false
 * in the original filter
 */
public class NotFilter implements NamedEntityFilterInterface
{
    /** nudge off warning */
    static final long serialVersionUID = -1756183972632479252L;

    /** original filter */
    EntityFilterInterface original;


    private String name = ""; //$NON-NLS-1$

    /**
     * constructor
     * 
     * @param original object that is NOTted
     */
    public NotFilter( EntityFilterInterface original )
    {
        this.original = original;
    }
    
    /**
     * setOriginal
     * 
     * @param original
     */
    public void setOriginal( EntityFilterInterface original )
    {
        this.original = original;
    }
    
    /**
     * getOriginal
     * 
     * @return original
     */
    public EntityFilterInterface getOriginal()
    {
        return original;
    }

    /**
     * accept
     * 
     * @param entity
     * @return accept
     */
    @Override
    public boolean accept( Entity entity )
    {
        return !original.accept( entity );
    }
    
    /**
     * toString
     * 
     * @return toString
     */
    @Override
    public String toString()
    {
        StringBuilder buffer = new StringBuilder( 20  );

        buffer.append( "<NOT name = \"" ).append(  StringUtils.getHtmlEscapedString( getName(), false ) ).append( "\"" ); //$NON-NLS-1$ //$NON-NLS-2$
        String filterString = original.toString();
        boolean isXML = filterString.startsWith( "<" ); //$NON-NLS-1$
        if ( isXML ) {
        	buffer.append( ">" ); //$NON-NLS-1$
        } else {
        	buffer.append( " filter = \"" ); //$NON-NLS-1$
        }
        buffer.append( isXML ? filterString : StringUtils.getHtmlEscapedString( filterString, false ) ); 
        if ( !isXML ) {
        	buffer.append( "\">" ); //$NON-NLS-1$
        }
        buffer.append( "</NOT>" ); //$NON-NLS-1$ 
    	
        return buffer.toString();
    }
    
    @Override
    public void setName( String name )
    {
        if ( name != null )
        {
            this.name = name;
        }
    }
    
    @Override
    public String getName()
    {
        return name;
    }
}
