/*
 * Event raised when hyperlinks are added, removed, modified or opened; it always names the
 * HyperlinkPlugin singleton as its plugin and carries the kind of change and the affected link.
 */
package com.renlerex.saf.plugins.hyperlinkplugin;

import com.renlerex.saf.core.PluginStateChangedEvent;

public class HyperlinkPluginStateChangedEvent extends PluginStateChangedEvent<HyperlinkPlugin> {

	private static final long serialVersionUID = 1L;

	public enum Type {
		HYPERLINK_ADDED, HYPERLINK_REMOVED, HYPERLINK_MODIFIED, HYPERLINK_OPENED
	}

	private final Type modificationType;
	/**
	 * Typed as Object, so listeners must cast it to whatever link class the sender passed.
	 */
	private final Object link;

	public HyperlinkPluginStateChangedEvent(Object source, Type modificationType, Object link) {
		super(source, HyperlinkPlugin.getInstance());
		this.modificationType = modificationType;
		this.link = link;
	}

	public Type getModificationType() {
		return modificationType;
	}

	public Object getLink() {
		return this.link;
	}
}
