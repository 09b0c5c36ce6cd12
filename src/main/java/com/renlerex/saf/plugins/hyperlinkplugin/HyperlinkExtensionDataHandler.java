/*
 * Saves and restores the current model's hyperlink templates as one Java-serialized list under the
 * plugin's key. writeData takes the list from the model held by ProductModelHandlingPlugin and
 * writes it in a single writeObject call. readData deserializes through a stream whose class
 * lookup first passes every class name through isAllowedClass, then replaces the list on that same
 * current model.
 */
package com.renlerex.saf.plugins.hyperlinkplugin;

import com.renlerex.sae.redox.ExtensionDataHandler;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.List;

public class HyperlinkExtensionDataHandler implements ExtensionDataHandler {

	@Override
	public String getKey() {
		return "com.renlerex.saf.plugins.hyperlinkplugin";
	}

	@Override
	public void writeData(OutputStream outputStream) throws IOException {

		SModel model = ProductModelHandlingPlugin.getInstance().getCurrentModel();
		List<HyperlinkTemplate> templates = model.getHyperlinkTemplates();
		ObjectOutputStream oos = new ObjectOutputStream(outputStream);
		oos.writeObject(templates);
	}

	@Override
	public void readData(InputStream inputStream) throws IOException {

		ObjectInputStream ois = new ObjectInputStream(inputStream) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				// A refused class name stops the whole read with InvalidClassException before the
				// model is touched, so the model keeps its old templates.
				if (!isAllowedClass(desc.getName())) {
					throw new InvalidClassException(desc.getName(), "Class not permitted in hyperlink data");
				}
				return super.resolveClass(desc);
			}
		};
		@SuppressWarnings("unchecked")
		List<HyperlinkTemplate> templates;
		try {
			templates = (List<HyperlinkTemplate>) ois.readObject();
			SModel model = ProductModelHandlingPlugin.getInstance().getCurrentModel();
			model.setHyperlinkTemplates(templates);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	private static boolean isAllowedClass(String name) {
		// Strips the leading array brackets and an optional L, so "[I" becomes "I" and
		// "[Ljava.lang.String;" becomes "java.lang.String;".
		String n = name.replaceFirst("^\\[+L?", "");
		// A single character left after a bracket means a primitive array and is allowed;
		// otherwise the element or plain class name must start with java. or com.renlerex.
		return (name.startsWith("[") && n.length() == 1) || n.startsWith("java.") || n.startsWith("com.renlerex.");
	}
}
