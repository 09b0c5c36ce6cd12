/*
 * Extracts the plain text of an HTML string by running Swing's HTML parser in the constructor and
 * appending every text chunk it reports. getText returns the joined text, with no separators added
 * between chunks.
 */
package com.renlerex.sae.util;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

public class HTMLParser extends HTMLEditorKit.ParserCallback
{
	StringBuilder builder;

	public HTMLParser(String html)
	{
		this.parse(new StringReader(html));
	}

	private void parse(Reader html)
	{
		builder = new StringBuilder();
		ParserDelegator delegator = new ParserDelegator();
		// the third parameter is TRUE to ignore charset directive
		try
		{
			delegator.parse(html, this, true);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public void handleText(char[] data, int pos)
	{
		builder.append(data);
	}

	public String getText()
	{
		return builder.toString();
	}
}
