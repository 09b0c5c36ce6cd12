/*
 * Holds a list of named video links that are read from a "videos" XML element and written back to
 * one. The constructor turns each child's name and source attributes into a LayoutVideo, and
 * getElement writes them out again as "video" children in list order.
 */
package com.renlerex.saf.core.ui;

import com.renlerex.saf.core.util.UrlAndName;

import java.net.MalformedURLException;
import java.util.Iterator;
import java.util.Vector;

import org.jdom.Element;

public class LayoutVideos implements PersistentComponent
{
	public static final String XML_ELEMENT_NAME = "videos"; //$NON-NLS-1$
	
	
	/**
	 * This is an inner class, not a static one, so a video can only be created through an
	 * enclosing LayoutVideos instance.
	 */
	public class LayoutVideo extends UrlAndName implements PersistentComponent
	{
		public static final String XML_ELEMENT_NAME = "video"; //$NON-NLS-1$
		
		public LayoutVideo( String urlString, String name ) throws MalformedURLException
		{
			super( urlString, name );
		}


		@Override
		public String toString()
		{
			return "LayoutVideo [name=" + getName() + ", source=" + getUrl() + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}


		@Override
		public Element getElement()
		{
			Element element = new Element( XML_ELEMENT_NAME );
			
			element.setAttribute( "name", getName() ); //$NON-NLS-1$
			element.setAttribute( "source", getUrl().toString() ); //$NON-NLS-1$
			
			return element;
		}
	}
	
	
	@Override
	public String toString()
	{
		return "LayoutVideos [videos=" + videos + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	private Vector<LayoutVideo> videos;
	
	@SuppressWarnings( "unchecked" )
	LayoutVideos( Element element )
	{
		this.videos = new Vector<>();
		
		// A null element, or one with a different name, leaves the list empty. Children are not
		// checked by name, so every child is read as a video, and a missing attribute is passed on
		// as an empty string.
		if( element != null && XML_ELEMENT_NAME.equals( element.getName() ) )
		{
			Iterator iter = element.getChildren().iterator();
		
			while( iter.hasNext() )
			{
				Element child = (Element)iter.next();
				
				String name = child.getAttributeValue( "name", "" ); //$NON-NLS-1$
				String urlString = child.getAttributeValue( "source", "" );	 //$NON-NLS-1$
				
				try
				{
					videos.add( new LayoutVideo( urlString, name ) );
				} catch( MalformedURLException e )
				{
					// A source that fails URL parsing is reported and skipped, so the remaining
					// videos still load.
					System.err.println( "Malformed Layout Video URL : " + urlString );
				}
			}
		}
	}
	
	@Override
	public Element getElement()
	{
		Element element = new Element( XML_ELEMENT_NAME );
		
		for( LayoutVideo video : videos )
		{
			element.addContent( video.getElement() );
		}
		
		return element;
	}


	/**
	 * Returns the held list itself, so changes made by callers show up in later getElement output.
	 */
	public Vector<LayoutVideo> getVideos()
	{
		return videos;
	}
}
