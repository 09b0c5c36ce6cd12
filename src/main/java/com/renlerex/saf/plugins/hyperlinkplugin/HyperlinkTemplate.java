/*
 * Describes a hyperlink template: a topic, a type, an optional entity filter and a script whose
 * getUrl(entity) function computes each entity's URL. The script is held in the form
 * JavaScriptUtils.encryptJavaScript returns and is decrypted whenever it is read. getURL compiles
 * it once into a cached UrlGetter, and open hands the result to a browser or to the runtime,
 * depending on the type. Transient fields, including the compiled getter, are not serialized, so a
 * deserialized template compiles its script again on first use.
 */
package com.renlerex.saf.plugins.hyperlinkplugin;

import com.renlerex.resource.Resource;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.util.BrowserLauncher;
import com.renlerex.saf.core.javascript.JavaScriptUtils;
import com.renlerex.saf.plugins.filteringplugin.ClassAndPropertyFilter;
import com.renlerex.saf.plugins.filteringplugin.TotalFilter;
import com.renlerex.sai.pmi.IObject;
import com.renlerex.sai.pmi.Savable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.List;

import javax.script.ScriptException;

public final class HyperlinkTemplate implements Serializable, IObject, Savable {

	private static final long serialVersionUID = -118043466914727107L;

	public interface UrlGetter {
		Object getUrl(SEntity entity);
	}

	public enum Type {
		Url, Executable, StandAlone;

		/**
		 * Resource keys are built from the constant name, so Url reads "Url.SHORT_DESCRIPTION" and
		 * "Url.NAME"; both are looked up once, when the enum is initialized.
		 */
		private final String description = HyperlinkPlugin.getInstance().getString(
				this.name() + ".SHORT_DESCRIPTION");
		private final String localizedName = HyperlinkPlugin.getInstance().getString(
				this.name() + ".NAME");

		public String getDescription() {
			return this.description;
		}

		@Override
		public String toString() {
			return this.localizedName;
		}
	}

	public static String JAVASCRIPT_FUNCTION = "function getUrl(entity)";
	private static String DEFAULT_JAVASCRIPT = "function getUrl(entity) {\r\n" + "\treturn \"www.hyperlinks.example\";\r\n" + "}";

	private String topic;
	private TotalFilter filter;
	private String javaScript;
	private Type type;
	private transient UrlGetter urlGetter;
	private transient boolean isModified = false;
	private transient Resource resource = null;
	private boolean savable = true;

	public HyperlinkTemplate() {
	}

	public HyperlinkTemplate( String topic, String javaScript,
			List<ClassAndPropertyFilter> filters, Type type) {
		this.topic = topic;
		this.type = type;
		// A null script leaves the field null, so getJavaScript falls back to DEFAULT_JAVASCRIPT.
		if (javaScript != null) {
			setJavaScript( javaScript);
		}
		setFilters( filters);
	}

	public boolean isModified() {
		return this.isModified;
	}

	public void setModified( boolean isModified) {
		this.isModified = isModified;
	}

	public void setResource( Resource resource) {
		this.resource = resource;
	}

	public Resource getResource() {
		return this.resource;
	}

	public void setFilters( List<ClassAndPropertyFilter> filters) {
		// Null or empty filters clear the filter, which makes getTotalFilter return the plugin's
		// supported-classes filter instead.
		if (filters != null && !filters.isEmpty()) {
			this.filter = new TotalFilter( filters);
		} else {
			this.filter = null;
		}
	}

	public EntityFilterInterface getTotalFilter() {
		return this.filter != null ? this.filter : HyperlinkPlugin.SUPPORTED_CLASSES_FILTER;
	}

	public void setTopic( String topic) {
		this.topic = topic;
	}

	public String getTopic() {
		return this.topic;
	}

	public void setJavaScript( String javaScript) {
		// Clearing the cached getter forces getInvocable to compile the new script on the next
		// getURL.
		this.javaScript = JavaScriptUtils.encryptJavaScript( javaScript);
		this.urlGetter = null;
	}

	public String getJavaScript() {
		if (this.javaScript == null) {
			return DEFAULT_JAVASCRIPT;
		}
		return JavaScriptUtils.decryptJavaScript( this.javaScript);
	}

	public void setType( Type type) {
		this.type = type;
	}

	public Type getType() {
		return this.type;
	}

	private UrlGetter getInvocable() {
		// Compile failures are printed and leave the cache null, so each later call tries again
		// and getURL returns null.
		if (this.urlGetter == null) {
			try {
				this.urlGetter = JavaScriptUtils.getInterface(UrlGetter.class, getJavaScript(),
						JAVASCRIPT_FUNCTION);
			} catch (NoSuchMethodError e) {
				e.printStackTrace();
			} catch (ScriptException e) {
				e.printStackTrace();
			}
		}
		return this.urlGetter;
	}

	public String getURL( SEntity entity) {
		UrlGetter invocable = getInvocable();
		if (invocable != null) {
			Object url = invocable.getUrl( entity);
			// The script may return any object, and its toString is used; a null result gives
			// null.
			return url != null ? url.toString() : null;
		}
		return null;
	}

	public void open( SEntity entity) {
		String url = getURL( entity);
		if (url == null) {
			return;
		}
		try {
			// Only Url and Executable are handled, so opening a StandAlone template does nothing.
			switch (this.type) {
			case Url:
				BrowserLauncher.openURL( url);
				break;
			case Executable:
				// Runs the computed string as a command line.
				Runtime.getRuntime().exec( url);
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String toString() {
		return getTopic();
	}

	@Override
	public boolean isDeleted() {
		return false;
	}

	@Override
	public String getDisplayName() {
		return getTopic() + " (" + getType() + ")";
	}

	@Override
	public boolean isSavable() {
		return this.savable;
	}

	@Override
	public void setSavable( boolean savable) {
		this.savable = savable;
	}

	private void readObject( ObjectInputStream ois) throws ClassNotFoundException, IOException {
		// Set before defaultReadObject so the flag stays true when the stream holds no value for
		// it; a value present in the stream replaces it.
		this.savable = true;
		ois.defaultReadObject();
	}
}
