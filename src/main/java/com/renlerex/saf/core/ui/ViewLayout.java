/*
 * Holds a named perspective layout whose arrangement of views lives in a JDOM element, which is
 * built fresh from a name and icon, from a single view, or read from persisted XML. Each
 * constructor derives a display name: every non-word character of the name becomes an underscore,
 * that key is looked up in the application resources, the raw name is kept when the key is
 * missing, and the result is cut to 25 characters plus an ellipsis. getViewIds walks the element's
 * split tree, its direct view child and its window children to list the view ids it references.
 * Listeners are told only of display-name changes.
 */
package com.renlerex.saf.core.ui;

import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.IView;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;

import javax.swing.Icon;

import org.jdom.Element;

/**
 * Layout of views for a perspective.
 */
public class ViewLayout implements PersistentComponent
{
	/** Name of the XML element that represents a layout: {@value}. */
	public static final String XML_ELEMENT_NAME = "layout";
	/**
	 * Longest display name kept before truncation; a 30-character resource string becomes its
	 * first 25 characters followed by "...", 28 characters in all.
	 */
	private static final int MAX_DISPLAY_NAME_LENGTH = 25;

	private String name;
	private String displayName;
	private final Icon icon;
	/**
	 * Root XML element. getViewIds and getElement read it, setDisplayName rewrites its name
	 * attribute, and setElement replaces it wholesale.
	 */
	private Element xmlElement = null;
	private PropertyChangeSupport pcs = new PropertyChangeSupport(this);
	/**
	 * Only the XML constructor creates this, so layouts built from a name or a view return null
	 * from getLayoutVideos.
	 */
	private LayoutVideos videos;
	private boolean hasVideos = false;

	public ViewLayout(String name, Icon icon)
	{
		this.name = name;
		this.icon = icon;
		// The name attribute is written at once so the element carries the name before any layout
		// content is added.
		xmlElement = new Element(XML_ELEMENT_NAME);
		xmlElement.setAttribute("name", name);
		String tmp = name;
		try {
			// For example, the name "My Layout-2" is looked up under the key "My_Layout_2"; a
			// missing key leaves the raw name in tmp.
			String key = name.replaceAll("\\W", "_");
			tmp = Application.getResources().getString(key);
		} catch (MissingResourceException e) {}
		if (tmp.length() > MAX_DISPLAY_NAME_LENGTH) {
			tmp = tmp.substring(0, MAX_DISPLAY_NAME_LENGTH) + "...";
		}
		displayName = tmp;
	}

	public ViewLayout(Element xmlElement)
	{
		this.xmlElement = xmlElement;
		// A missing name attribute falls back to "ViewLayout", so name is non-null on this path.
		name = xmlElement.getAttributeValue("name", "ViewLayout");
		icon = null;
		videos = new LayoutVideos(xmlElement.getChild("videos"));
		// hasVideos is set only when the persisted videos yield at least one entry.
		if (videos.getVideos().size() > 0) {
			setHasVideos(true);
		}
		String tmp = name;
		try {
			String key = name.replaceAll("\\W", "_");
			tmp = Application.getResources().getString(key);
		} catch (MissingResourceException e) {}
		if (tmp.length() > MAX_DISPLAY_NAME_LENGTH) {
			tmp = tmp.substring(0, MAX_DISPLAY_NAME_LENGTH) + "...";
		}
		displayName = tmp;
	}

	public void addPropertyChangedListener(PropertyChangeListener listener)
	{
		pcs.addPropertyChangeListener(listener);
	}

	public ViewLayout(IView view)
	{
		// Reuses the name-and-icon constructor, then records the single view as a direct view
		// child, which getViewIds later finds.
		this(view.getName(), view.getIcon());

		Element viewElement = new Element("view");
		viewElement.setAttribute("uniqueId", view.getUniqueId());
		xmlElement.addContent(viewElement);
	}

	public String getName()
	{
		return (name != null) ? name : "";
	}

	public boolean hasVideos()
	{
		return hasVideos;
	}

	public void setHasVideos(boolean hasVideos)
	{
		this.hasVideos = hasVideos;
	}

	public LayoutVideos getLayoutVideos()
	{
		return videos;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public void setDisplayName(String name)
	{
		String oldValue = displayName;
		displayName = name;
		// Listeners get the old and new display name. The new name also becomes the layout name
		// and the XML name attribute without truncation, so it escapes the 25-character limit
		// applied at construction.
		pcs.firePropertyChange("displayName", oldValue, name);
		xmlElement.setAttribute("name", name);
		this.name = name;
	}

	public Icon getIcon()
	{
		return icon;
	}

	@Override
	public Element getElement()
	{
		return xmlElement;
	}

	/**
	 * Ids come from the split tree first, then from the one direct view child, then one per window
	 * child. A view element without uniqueId contributes "undefined", and duplicates are kept.
	 */
	public String[] getViewIds()
	{
		ArrayList<String> names = new ArrayList<>();

		if (xmlElement != null) {
			Element splitElement = xmlElement.getChild("split");
			if (splitElement != null) {
				collectNamesFromSplitElement(splitElement, names);
			}

			// getChild returns only the first matching child, so at most one id comes from this
			// step.
			Element viewElement = xmlElement.getChild("view");
			if (viewElement != null) {
				String viewId = viewElement.getAttributeValue("uniqueId", "undefined");
				names.add(viewId);
			}

			@SuppressWarnings("unchecked")
			List<Element> children = (List<Element>)xmlElement.getChildren("window");
			Iterator<Element> iter = children.iterator();
			while (iter.hasNext()) {
				Element windowElement = iter.next();
				Element child = windowElement.getChild("view");
				if (child != null) {
					String viewId = child.getAttributeValue("uniqueId", "undefined");
					names.add(viewId);
				}
			}
		}
		return names.toArray(new String[names.size()]);
	}

	/**
	 * Depth-first: a split's own view children are listed before the recursion into each nested
	 * split, all in document order.
	 */
	private void collectNamesFromSplitElement(Element splitElement, ArrayList<String> names)
	{
		@SuppressWarnings("unchecked")
		List<Element> views = splitElement.getChildren("view");
		Iterator<Element> iter = views.iterator();
		while (iter.hasNext()) {
			Element viewElement = iter.next();
			String viewId = viewElement.getAttributeValue("uniqueId", "undefined");
			names.add(viewId);
		}

		@SuppressWarnings("unchecked")
		List<Element> splits = splitElement.getChildren("split");
		Iterator<Element> iterator = splits.iterator();
		while (iterator.hasNext()) {
			Element split = iterator.next();
			collectNamesFromSplitElement(split, names);
		}
	}

	/**
	 * The current videos element is appended to the incoming element before it replaces the old
	 * one. The name attribute is then rewritten from getName, which gives an empty string for a
	 * null name.
	 */
	public void setElement(Element element)
	{
		if (videos != null) {
			element.addContent(videos.getElement());
		}
		xmlElement = element;
		xmlElement.setAttribute("name", getName());
	}

	@Override
	public String toString()
	{
		return name;
	}
}
