/*
 * Deserializes objects while mapping class names in the stream through the application's rename
 * map and loading every class through the application class loader instead of the default one.
 */
package com.renlerex.sae.redox;

import com.renlerex.saf.core.Application;

import java.io.IOException;
import java.io.InputStream;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.StreamCorruptedException;

/**
 * Object input stream that resolves classes with the Application class loader
 * and applies the application's class rename map.
 */
public class SAEObjectInputStream extends ObjectInputStream {

	public SAEObjectInputStream(InputStream in)
			throws StreamCorruptedException, IOException {
		super(in);
	}


	@Override
	protected Class resolveClass(ObjectStreamClass desc) throws IOException,
	ClassNotFoundException {
		
		// Passing false loads the class without running its static initializers during
		// deserialization.
		return Class.forName(desc.getName(), false,Application.getClassLoader());
	}
	
	@Override
    protected ObjectStreamClass readClassDescriptor() throws IOException, ClassNotFoundException {
		ObjectStreamClass ose = super.readClassDescriptor();
		String name = ose.getName();
		String newN = (String)Application.getClassRenameMap().get(name);
		// Names absent from the rename map keep the descriptor read from the stream unchanged.
		if(newN == null) return ose;
		ClassLoader aPluginClassLoader = Application.getClassLoader();
		Class c = Class.forName(newN, false, aPluginClassLoader);
		// For a renamed class, the local class's own descriptor replaces the one in the stream,
		// and resolveClass then loads the new name.
		ObjectStreamClass newOse = ObjectStreamClass.lookup(c);
		if(newOse == null) {
			// the renamed class is not serializable
			throw new NotSerializableException(newN);
		}
		return newOse;
	}

}
