package com.renlerex.sae.redox;

import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.util.BrowserLauncher;
import com.renlerex.sae.util.Utils;
import com.renlerex.saf.plugins.hyperlinkplugin.HyperlinkTemplate;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

/**
 * Link to a URL or a file. Relative file links resolve against the folder of the root model's
 * file.
 */
public class Hyperlink extends Entity
{
	private static final long serialVersionUID = -3647475557964524858L;

	private String url;
	private String topic;

	/*
	 * The filters for this Hyperlink.
	 */
	private ArrayList<HyperlinkFilter<Item>> filters = new ArrayList<HyperlinkFilter<Item>>();

	/*
	 * True if this link is relative to some model root.
	 */
	private boolean isRelative = false;

	private boolean isFile;

	/*
	 * Cached validity state of this Hyperlink
	 */
	private transient byte validState = 0; // 0:=unknown; 1:=valid; 2:=invalid

	/*
	 * For Hyperlinks originating from a HyperlinkTemplate
	 */
	private transient HyperlinkTemplate template;
	/**
	 * Both are transient. After deserialization, open() falls back to the url path.
	 */
	private transient SEntity entity;

	public Hyperlink(String url, String topic, boolean isRelative, boolean isFile, HyperlinkFilter<Item> filter)
	{
		setUrl(url);
		this.topic = topic;
		this.isRelative = isRelative;
		this.isFile = isFile;
		if (filter != null)
		{
			filters.add(filter);
		}
	}


	public Hyperlink(Hyperlink other)
	{
		this.url = other.url;
		this.topic = other.topic;
		this.isRelative = other.isRelative;
		this.isFile = other.isFile;
		this.filters = new ArrayList<HyperlinkFilter<Item>>(other.filters);
		this.validState = other.validState;
		this.template = other.template;
		this.entity = other.entity;
	}


	public Hyperlink(String url, String topic, boolean relative, boolean isFile, Collection<HyperlinkFilter<Item>> filters)
	{
		this(url, topic, relative, isFile, (HyperlinkFilter<Item>) null);
		for (Iterator<HyperlinkFilter<Item>> i = filters.iterator(); i.hasNext();)
		{
			addFilter(i.next());
		}
	}


	public Hyperlink(HyperlinkTemplate pi, SEntity entity)
	{
		// Template links are never relative or file links, and always carry the accept-all filter.
		this(pi.getURL(entity), pi.getTopic(), false, false, HyperlinkFilter.FixedFilter.INSTANCE);
		this.entity = entity;
		this.template = pi;
	}


	@Override
	public String getDisplayName()
	{
		if (topic != null && topic.length() > 0)
		{
			return topic;
		}
		else
		{
			return url;
		}
	}


	public String getUrl()
	{
		return url;
	}


	/**
	 * Absolute paths are returned as they are. Relative ones resolve only for file links whose
	 * root model has a saved file with a parent folder. Otherwise the result is null.
	 */
	File getFile()
	{
		File f = new File(url);
		if (f.isAbsolute())
			return f;

		if (isFile())
		{
			Model root = getModel().getRootModel();
			File rootFile = root.getFile();
			if (rootFile != null && rootFile.getParent() != null)
			{
				return Utils.getAbsoluteFromRelativePath(url, rootFile.getParentFile());
			}
		}
		return null;
	}


	/**
	 * Does nothing when getFile gives null. The absolute path comes from the root model's folder,
	 * not from anchor.
	 */
	public void setRelativeTo(File anchor)
	{
		File absoluteFile = getFile(); // implicitly anchored
		if (absoluteFile != null)
		{
			String relativeURL = Utils.getRelativePath(absoluteFile, anchor);
			setUrl(relativeURL);
		}
	}


	/**
	 * On Windows, "C:\a\b.txt" is stored as "C:/a/b.txt". Any new url resets the validity cache.
	 */
	public void setUrl(String url)
	{
		/*
		 * Use '/' on Windows to write OS-independent snc files. Absolute (canonical) Windows
		 * paths use backslashes.
		 */
		if (Utils.isWindows)
		{
			url = url.replace('\\', '/');
		}

		this.url = url;
		this.validState = 0;
	}


	public String getTopic()
	{
		return topic;
	}


	public void setTopic(String topic)
	{
		this.topic = topic;
	}


	/**
	 * Adds a filter to this Hyperlink.
	 * 
	 * @param filter the filter to add
	 */
	public void addFilter(HyperlinkFilter<Item> filter)
	{
		this.filters.add(filter);
	}


	public void removeFilter(HyperlinkFilter<Item> filter)
	{
		this.filters.remove(filter);
	}


	public boolean hasFilter(HyperlinkFilter<Item> filter)
	{
		return this.filters.contains(filter);
	}


	public Collection<HyperlinkFilter<Item>> getFilters()
	{
		return Collections.unmodifiableList(filters);
	}


	public boolean isRelative()
	{
		return isRelative;
	}


	public void setRelative(boolean aValue)
	{
		this.isRelative = aValue;
	}


	public void setIsFile(boolean isFile)
	{
		this.isFile = isFile;
		this.validState = 0;
	}


	public boolean isFile()
	{
		return isFile;
	}


	/**
	 * Non-file links always count as valid. File existence is checked once and cached until the
	 * url or isFile changes, so a file created later is not noticed.
	 */
	public boolean isValid()
	{
		if (isFile)
		{
			if (validState == 0)
			{
				File file = getFile();
				validState = (file != null && file.exists()) ? (byte) 1 : (byte) 2;
			}
			return validState == 1;
		}

		return true; // default
	}


	/**
	 * Uses only isFile, isRelative, topic and url, matching equals. Filters, template and entity
	 * are ignored. 1231 and 1237 are the values Boolean.hashCode uses.
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + (isFile ? 1231 : 1237);
		result = prime * result + (isRelative ? 1231 : 1237);
		result = prime * result + ((topic == null) ? 0 : topic.hashCode());
		result = prime * result + ((url == null) ? 0 : url.hashCode());
		return result;
	}


	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final Hyperlink other = (Hyperlink) obj;
		if (isFile != other.isFile)
			return false;
		if (isRelative != other.isRelative)
			return false;
		if (topic == null)
		{
			if (other.topic != null)
				return false;
		}
		else if (!topic.equals(other.topic))
			return false;
		if (url == null)
		{
			if (other.url != null)
				return false;
		}
		else if (!url.equals(other.url))
			return false;
		return true;
	}


	/**
	 * Open the hyperlink in an external application.
	 * 
	 * @throws IOException if the file could not be opened for some reason
	 */
	public void open() throws IOException
	{
		// Template links open through their template. Other links open the resolved file, else the
		// raw url string.
		if (template != null)
		{
			template.open(entity);
		}
		else
		{
			File absFile = getFile();
			if (absFile != null)
			{
				BrowserLauncher.openURL(absFile);
			}
			else
			{
				BrowserLauncher.openURL(getUrl());
			}
		}
	}


	/**
	 * Returns the set of hyperlinks in a sorted array.
	 * 
	 * @param hyperlinks the hyperlinks to sort
	 * @return the hyperlinks sorted by display name
	 */
	public static Hyperlink[] getSortedHyperlinks(Collection<Hyperlink> hyperlinks)
	{
		Hyperlink[] sortedLinks = hyperlinks.toArray(new Hyperlink[hyperlinks.size()]);
		// The display name is the topic, or the url when the topic is null or empty.
		Arrays.sort(sortedLinks, Item.DISPLAY_NAME_COMPARATOR);
		return sortedLinks;
	}


	/**
	 * Return true if the url is an absolute.
	 * 
	 * Note that this functionality differs from {@link #isRelative()}, as the latter checks whether
	 * the url is absolute relative to the project location and this checks whether the url is
	 * absolute relative to the file system.
	 */
	public boolean isAbsoluteUrl()
	{
		// Non-file links never count as absolute.
		if (isFile())
		{
			return new File(url).isAbsolute();
		}
		return false;
	}
}
