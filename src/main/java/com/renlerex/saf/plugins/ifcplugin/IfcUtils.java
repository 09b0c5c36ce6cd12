/*
 * Imports IFC data into a model: the data is opened, wrapped in a stream that reports progress,
 * parsed by StepPFCompiler into an IfcFactory and then exported through the factory's
 * StepInterface. After export the geometry cache is cleared and the STEP header entities are
 * copied into property sets, once on the model with "IFC_" prefixed keys and upper-case property
 * names, and once on every SProject with plain keys and lower-case names. The two importIfcModel
 * overloads run the same sequence; the file variant also unpacks the first entry of a zip archive.
 */
package com.renlerex.saf.plugins.ifcplugin;

import com.renlerex.ifc.compiler.StepPFCompiler;
import com.renlerex.ifc.ifc.StepModel;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.PropertySet;
import com.renlerex.sae.redox.StringProperty;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SProject;
import com.renlerex.saf.core.PerspectiveStatusInputStream;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;

import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Provides static helper methods, for example passing the StepInputStreams
 * to step compiler.
 */
public class IfcUtils {

	private IfcUtils() {}
	
	/**
	 * A Vector contributes its last element, cast to String, and an empty Vector gives ""; other
	 * values use toString. When localize is false the property name is lowercased, so "TIME_STAMP"
	 * becomes "time_stamp".
	 */
	private static void addStringProperty(String name, boolean localize, PropertySet pset, Object value) {
		String str = "";
		if (value instanceof String) {
			str = (String) value;
		} else if (value instanceof Vector){
			if (!((Vector<?>) value).isEmpty()){
				Vector<?> vv = (Vector<?>)value;
				str = (String) vv.lastElement();
			} 
		} else {
			str = value.toString();
		}

		if (!localize) {
			name = name.toLowerCase();
		}
		pset.setValue(name, StringProperty.class, str, false);
		
	}
	
	/**
	 * Each header value is a list read by fixed position, so FILE_DESCRIPTION needs at least 2
	 * entries, FILE_NAME 7 and FILE_SCHEMA 1; other keys and null or empty lists are skipped.
	 */
	private static void exportModelPropertySets(StepModel stepModel, boolean localize, Entity parent) {
		if (parent == null) {
			return;
		}
		Map<?, ?> headerEntities = stepModel.getHeaderEntities();
		Iterator<?> iter = headerEntities.keySet().iterator();
		while(iter.hasNext()) {
			Object key = iter.next();
			@SuppressWarnings("unchecked")
			ArrayList<Object> value = (ArrayList<Object>)headerEntities.get(key);
			if (value == null || value.isEmpty())
				continue;
			if ("FILE_DESCRIPTION".equals(key)) {
				PropertySet pset = createPset(key, localize, parent);
				addStringProperty("DESCRIPTION", localize, pset, value.get(0));
				addStringProperty("IMPLEMENTATION_LEVEL", localize, pset, value.get(1));
			} else if ("FILE_NAME".equals(key)) {
				PropertySet pset = createPset(key, localize, parent);
				String ifcDate = (String) value.get(1);
				// The 'T' between date and time in the stored timestamp becomes a space, and a
				// missing timestamp becomes "".
				ifcDate = ifcDate == null ? "" : ifcDate.replace('T', ' ');
				addStringProperty("NAME", localize, pset, value.get(0));
				addStringProperty("TIME_STAMP", localize, pset, ifcDate);
				addStringProperty("AUTHOR", localize, pset, value.get(2));
				addStringProperty("ORGANIZATION", localize, pset, value.get(3));
				addStringProperty("PREPROCESSOR_VERSION", localize, pset, value.get(4));
				addStringProperty("ORIGINATING_SYSTEM", localize, pset, value.get(5));
				addStringProperty("AUTHORIZATION", localize, pset, value.get(6));
			} else if ("FILE_SCHEMA".equals(key)) {
				PropertySet pset = createPset(key, localize, parent);
				addStringProperty("SCHEMA_NAME", localize, pset, value.get(0));
			}
		}
	}
	
	/**
	 * With localize a key like "FILE_NAME" becomes "IFC_FILE_NAME", otherwise it stays
	 * "FILE_NAME"; an existing set under that key is reused, so importing again overwrites its
	 * values instead of adding a second set.
	 */
	private static PropertySet createPset(Object key, boolean localize, Entity parent) {
		String psetKey = key.toString();
		if (localize) {
			psetKey = "IFC_" + key;
		}
		PropertySet pset = (PropertySet) parent.getExtensionProperty(
				psetKey);
		if(pset == null) {
			pset = new PropertySet(parent);
			pset.setSource("IFC");
			parent.addExtensionProperty(
					psetKey, pset);
		}
		return pset;
	}

    public static IfcFactory importIfcModel(Component parent, File ifcFile, String message, SModel subModel)
    		throws Throwable {

		// Reading first bytes of the file
    	InputStream inputStream = new FileInputStream(ifcFile);
    	// read() returns -1 at end of file, which the cast turns into byte -1, so a file shorter
    	// than two bytes never matches the zip signature below.
    	byte[] header = new byte[2];
    	header[0] = (byte) inputStream.read();
    	header[1] = (byte) inputStream.read();
    	inputStream.close();
    	inputStream = null;
    	
    	// Zip files start with the bytes "PK"
    	boolean isZipFile = (header[0] == 0x50 && header[1] == 0x4B);

    	// Try unzipping file
		ZipFile zipFile = null;
		// Opening as a zip is tried for every file; the header only decides whether a ZipException
		// means a damaged archive (error) or a plain text file (read directly).
		try {
	    	zipFile = new ZipFile(ifcFile);
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			
			// Only the first entry of the zip file is read
			if (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				
				// In case the first entry is a directory
				if (!entry.isDirectory()) {
			    	inputStream = zipFile.getInputStream(entry);
				}
			}
		} catch (ZipException e) {
			if (isZipFile) {
				throw new IOException("Detected a corrupted zip file!");
			}
			
			// Not a zip file, so the file is read directly below
			inputStream = null;
		} 
		
		// Reached for plain files and also for archives that are empty or whose first entry is a
		// directory, in which case the archive file itself is parsed as STEP text.
		if (inputStream == null) {
			inputStream = new FileInputStream(ifcFile);
		}
    	    	
        // A 16384-byte buffer so the parser does not hit the file or zip stream for each small
        // read.
        BufferedInputStream bis = new BufferedInputStream(inputStream, 16384);

        // Wrap the stream inside a status input stream so that the status bar
        // will be updated while reading.
        PerspectiveStatusInputStream stream = new PerspectiveStatusInputStream(message, bis);
        try {

        IfcFactory factory = new IfcFactory(ifcFile.toURI().toURL(), subModel);
        StepPFCompiler.parseStepFile(stream, factory, true);
        factory.clearTemporaryMaps();

        StepInterface stepInterface = factory.getInterface();
        StepModel stepModel = stepInterface.getStepModel();
        // Export must run before setHeaderEntities and exportModelPropertySets, because the model
        // receiving the property sets is taken from the interface afterwards.
        stepInterface.export(parent, factory);

        Java3dPlugin.getInstance().getGeometryCache().clear();

        // exportModelPropertySets reads stepModel.getHeaderEntities(), so the parsed headers have
        // to be copied into the step model first.
        stepModel.setHeaderEntities(factory.getHeaders());
        SModel model = stepInterface.getModel();
        
        exportModelPropertySets(stepModel, true, model);
        
        // Each project gets its own header property sets with lower-case names, in addition to the
        // "IFC_" sets on the model.
        for (SProject project : model.findAll(SProject.class)){
        	exportModelPropertySets(stepModel, false, project);
        }
        
        // Called last, once all property sets have been added.
        stepInterface.getModel().importEnd();
        return factory;
        } finally {
        	// The nested finally closes the zip file even if closing the status stream throws.
        	try {
        		stream.close();
        	} finally {
        		if (zipFile != null) {
        			zipFile.close();
        		}
        	}
        }
    }
    
    /**
     * Same import sequence as the file variant, but with no zip detection; size is handed to the
     * status stream, and url is passed to the factory in place of a file URL.
     */
    public static IfcFactory importIfcModel(Component parent, long size, InputStream inputStream, URL url, String message, SModel subModel)
    		throws Throwable{
    	PerspectiveStatusInputStream stream = null;
        IfcFactory factory = null;
        try {
	        BufferedInputStream bis = new BufferedInputStream(inputStream, 16384);
	
	        stream = new PerspectiveStatusInputStream(message, size, bis);
	
	        factory = new IfcFactory(url, subModel);
	        StepPFCompiler.parseStepFile(stream, factory, true);
	        factory.clearTemporaryMaps();
	
	        StepInterface stepInterface = factory.getInterface();
	        StepModel stepModel = stepInterface.getStepModel();
	        stepInterface.export(parent, factory);
	
	        Java3dPlugin.getInstance().getGeometryCache().clear();
	
	        stepModel.setHeaderEntities(factory.getHeaders());
	        SModel model = stepInterface.getModel();
            
	        exportModelPropertySets(stepModel, true, model);
	        
	        for (SProject project : model.findAll(SProject.class)){
	        	exportModelPropertySets(stepModel, false, project);
	        }
	        
	        stepInterface.getModel().importEnd();
	        
	        return factory;
        } finally {
	        // stream stays null if building the buffered or status stream threw, so only a created
	        // stream is closed.
	        if (stream != null) {
	    		stream.close();
	        }
        }
    }
}
