/*
 * Keeps a named, ordered list of entity filters and renders it as an XML-like element whose tag
 * comes from the subclass's getNameKey. How the filters are combined is left to subclasses.
 */
package com.renlerex.sae.redox;

import com.renlerex.sae.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Composite filter to combine individual filters into one.
 */
public abstract class CompositeFilter implements NamedEntityFilterInterface {
	
	static final long serialVersionUID = -2799072814079157806L;
	
	private String name = "";
	@Override
	public void setName(String name) { 
		// A null name is ignored, so the name is never null and starts empty.
		if ( name != null ) {
			this.name = name;
		}
	}
	@Override
	public String getName() { return name; }
	
	/**
	 * A plain list, so duplicates are kept and removeFilter drops only the first match.
	 */
	protected final ArrayList<EntityFilterInterface> filters = new ArrayList<EntityFilterInterface>(3);
	
	public boolean addFilter(EntityFilterInterface filter) { return filters.add(filter); }
	
	public boolean removeFilter(EntityFilterInterface filter) { return filters.remove(filter); }
	
	public boolean addFilters(Collection<EntityFilterInterface> filters) { 
		return this.filters.addAll(filters);
	}
	
	public boolean removeFilters(Collection<EntityFilterInterface> filters) { 
		return this.filters.removeAll(filters);
	}
	
	public int getSize() { return filters.size(); }
	
	public void clear() { filters.clear(); }
	
	/**
	 * Returns the live list, so changes made through it change this filter.
	 */
	public ArrayList<EntityFilterInterface> getFilters() {
		return filters;
	}
	
	protected abstract String getNameKey();
	
	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder(filters.size() * 30);
		String nameKey = getNameKey();
		buffer.append("<").append(nameKey).append(" name = \"").append(StringUtils.getHtmlEscapedString(getName(), false)).append("\">");
		for (EntityFilterInterface filter : filters) {
			String filterString = filter.toString();
			// Output that already starts with "<" is embedded as is; other output is escaped and
			// wrapped. For example, key K, name N and one plain filter F give <K name =
			// "N"><filter filter = "F"/></K>.
			boolean isXML = filterString.startsWith("<");
			if (!isXML) buffer.append("<filter filter = \""); 
			buffer.append(isXML ? filterString : StringUtils.getHtmlEscapedString(filterString, false));
			if (!isXML) buffer.append("\"/>");
		}
		buffer.append("</").append(nameKey).append(">");
		return buffer.toString();
	}
}
