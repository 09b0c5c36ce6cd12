package com.renlerex.saf.core.util.reporting;

import org.jdom.Element;
import org.jdom.Verifier;

/**
 * This in an extended version of {@link Element} that filters invalid characters when strings are
 * added to elements, so that {@link IllegalDataException}s will not occur on saving.
 *
 */
public class SafElement extends Element
{

	private static final long serialVersionUID = 8353669559558032590L;


	public SafElement(String str)
	{
		super( str );
	}


	/**
	 * Removes characters that are not valid XML characters from the given string.
	 *
	 * @param str the string to filter
	 * @return the string without invalid characters
	 */
	private static String removeInvalidChars(String str)
	{
		// Strings rarely contain invalid chars, so check the whole string first
		// and only build a new string when needed.
		String error = Verifier.checkCharacterData( str );
		// checkCharacterData returns null when every character is legal. In that common case the
		// input is returned unchanged, with no copy made.
		if( error != null )
		{
			// We found invalid chars, so remove them.
			final int length = str.length();
			StringBuilder builder = new StringBuilder( length );
			for( int i = 0; i < length; i += Character.charCount( str.codePointAt( i ) ) )
			{
				final int c = str.codePointAt( i );
				if( Verifier.isXMLCharacter( c ) )
				{
					builder.appendCodePoint( c );
				}

			}
			str = builder.toString();
		}

		return str;
	}


	@Override
	public Element addContent(String str)
	{
		if( str != null )
		{
			str = removeInvalidChars( str );
		}
		else
		{
			// Null becomes empty text, so the superclass always receives a non-null string.
			str = "";
		}
		return super.addContent( str );
	}


	@Override
	public Element setAttribute(String name, String str)
	{
		if( str != null )
		{
			str = removeInvalidChars( str );
		}
		else
		{
			// A null value is stored as an empty attribute, not passed on as null.
			str = "";
		}
		return super.setAttribute( name, str );
	}
}
