/*
 * Keeps a tree of entities grouped per concrete class in ClassNode lists, hands out ids that are
 * unique across a root model and all its submodels, and loads and saves the whole tree as a zipped
 * Java-serialized stream. Opening tries a zip nested in a zip, then a plain zip's first file
 * entry, then the raw file; the stream is read by the private openModel, which reads an optional
 * UserInfo header, checks licence types and then deserializes the Model. readObject rebuilds
 * relations, property dependencies, the sorted entity list and lastId from the stream. Saving
 * moves an existing file aside to a .bak copy, writes model, handler entries and copied extension
 * entries, and restores the backup if anything fails. Submodels delegate id allocation, the
 * relation store and collected property dependencies to their root, found through getModel().
 */
package com.renlerex.sae.redox;

import com.renlerex.resource.Resource;
import com.renlerex.resource.ResourceFile;
import com.renlerex.sae.res.SaeRes;
import com.renlerex.sae.smp.UserInfo;
import com.renlerex.sae.util.Utils;
import com.renlerex.sae.util.Version;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.util.filters.AcceptAllFilter;
import com.renlerex.saf.plugins.analyticsplugin.AnalyticsPlugin;
import com.renlerex.sai.pmi.IComponent;
import com.renlerex.sai.pmi.IModel;
import com.renlerex.sai.pmi.IVersion;
import com.renlerex.sai.pmi.Savable;

import java.awt.Frame;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.lang.reflect.Array;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.swing.JOptionPane;
import javax.swing.ProgressMonitorInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A model is itself an Entity, so it can be added to another model as a submodel; getModel()
 * returning null marks a root model.
 */
public class Model extends Entity implements IModel, Savable
{
	private static final Logger LOG = LoggerFactory.getLogger(Model.class);
	
	/**
	 * Event name under which openModel reports how long reading a model took.
	 */
	private static final String DURATION_EVENT_NAME = "MODEL_OPEN_DURATION";

	/**
	 * Highest id handed out so far; only a root model's counter grows, because getNextId in a
	 * submodel delegates upward, while add and readObject raise it from submodels' values.
	 */
	private int lastId; 
	/**
	 * Backing file; the constructors default it to "Untitled", getName derives the display name
	 * from it and saveModel compares it with the target to detect a save to the same file.
	 */
	private File file;
	/**
	 * Milliseconds since the epoch of the last change; transient, so it is rebuilt from the
	 * version date or from setModified after loading.
	 */
	private transient long modificationTime = 0l;
	
	/**
	 * A null version is ignored; otherwise modificationTime is reset to the version's date, so a
	 * later getVersion reports that date unless the model is modified again.
	 */
	public void setVersion(Version ver){
		if(ver != null) {
			this.version = ver;
			modificationTime = ver.getDate().getTime();
		}
	}
	
	/**
	 * Falls back to the current user's licence type when no type was recorded by openModel or when
	 * saveModel cleared it for a save under a new name.
	 */
	public UserInfo.LicenseType getSavedType(){
		if(savedType == null){
			savedType = UserInfo.getInstance().getType();
		}
		return savedType;
	}
	
	@Override
	public IVersion getVersion() {
		// The field can be null after readObject when the stream holds a null version, so a fresh
		// Version is created lazily.
		if(version == null){
			version = new Version();
		}
		// version always has the most recent time
		version.getDate().setTime(Math.max(modificationTime, version.getDate().getTime()));
		return version;
	}

	/**
	 * True until the model is written by writeObject, saved by saveModel or read by readObject;
	 * add uses it to import an added model's lastId.
	 */
	private transient boolean isNew = true;
	// set once the original file has been renamed to the backup file
	private transient boolean isBackedUp = false;

	/**
	 * @return Returns isNew.
	 */
	@Override
	public boolean getIsNew()
	{
		return isNew;
	}

	/**
	 * @param isNew
	 *            The value isNew to set.
	 */
	public void setIsNew( boolean isNew )
	{
		this.isNew = isNew;
	}

	/**
	 * Starts true so a freshly constructed model counts as unsaved until it is written or opened.
	 */
	private transient boolean isModified = true;

	/**
	 * Serialized flag; openModel(Resource) clears it for protected resources, saveModelToFile
	 * writes nothing when it is false and saveModel then also skips the backup rename.
	 */
	private boolean savable = true;
	/*
	 * we mark if the model can be saved, mainly used to indicate specific protected model.
	 */
	@Override
	public boolean isSavable(){
		return this.savable;
	}
	
	@Override
	public void setSavable(boolean savable){
		this.savable = savable;
	}
	
	/**
	 * Copies file, savable flag, short name, a new Hashtable of the external files and a copy of
	 * the version from the source; entities, ids and relations are not copied.
	 */
	protected void setBasicInformation(Model source) {
		this.externalFiles = source.externalFiles == null? null : new Hashtable<String, ExternalFile>(source.externalFiles);
		this.file = source.file;
		this.savable = source.savable;
		this.shortName = source.shortName;
		this.version = new Version(source.version);
	} 
	
	/**
	 * Walks the getModel() chain until a model without a parent is found; for C inside B inside A,
	 * the result is A, and a model without a parent returns itself.
	 */
	public Model getRootModel(){
		Model rootModel;
		if(getModel()==null){
			rootModel = this;
		}else{
			Model parentModel = getModel();
			Model grandParentModel = parentModel.getModel();
			while(grandParentModel!=null){
				parentModel = grandParentModel;
				grandParentModel = parentModel.getModel();
			}
			rootModel = parentModel;
		}
		return rootModel;
	}
	
	@Override
	public void setModified() 
	{
		setModified( true );
	}

	/**
	 * Setting true only stamps this model with the current time; setting false also clears the
	 * flag on each direct submodel, and each of those recurses into its own submodels.
	 */
	public void setModified( boolean isModified )
	{
		this.isModified = isModified;
		if( isModified )
		{
			modificationTime = System.currentTimeMillis();
		}
		else	
		{
			// The false flag on the last argument keeps the enumeration to this model's own Model
			// entities, because the recursive call handles deeper levels.
			Enumeration<?> models = getEntities( Model.class, Utils.ACCEPT_ALL_FILTER, false);
			while( models.hasMoreElements() )
			{
				Model subModel = (Model)models.nextElement();
				subModel.setModified( isModified );
			}
		}
	}

	public long getModificationTime()
	{
		return modificationTime;
	}


	private static final HashMap<Class<? extends Model>, HashMap<Class<? extends Relation>, Class<? extends Relation>>> deprecatedRelations = new HashMap<Class<? extends Model>, HashMap<Class<? extends Relation>, Class<? extends Relation>>>();

	public static void addReplacedRelation( Class<? extends Model> modelClass, Class<? extends Relation> deprecatedRelationClass, Class<? extends Relation> replacingRelationClass )
	{
		// Intentionally empty.
	}

	/**
	 * Opens a model from the given file.
	 * 
	 * @param file
	 * @return the model, or null if the file does not exist
	 */
	public static Model openModel(File file, boolean setCurrentModel) throws FileNotFoundException,
			StreamCorruptedException, IOException, ClassNotFoundException
	{

		// A missing file gives null rather than an exception; an existing file is probed as a
		// nested zip first, then as a plain zip, and otherwise read as raw bytes.
		if( file.exists() )
		{	
			ZipFileAndStream zipFileAndStream = null;
			
			// most common case is that the file is a zip file we own
			zipFileAndStream = getZipZipStream(file);

			// A file whose first entry is not itself a zip archive comes back null from
			// getZipZipStream and is retried here as a plain zip.
			if (zipFileAndStream == null)
			{
				// less common case also a zip file
				zipFileAndStream = getZipFileAndStream(file);
			}
			
			InputStream stream = null;
			if (zipFileAndStream != null)
			{
				stream = zipFileAndStream.stream;
			}
			// Both zip probes can leave no stream: a non-zip file gives a null pair and a zip
			// holding only directories gives a null stream, and either case reads the file as it
			// is.
			if (stream == null) 
			{
				// unzipped file - i.e it is some other non zipped file and we read it as is
				stream = new FileInputStream(file);
			}
			Model model;
			try
			{
				model = openModel(stream, file.getName(), setCurrentModel);
				model.setFile(file);
			}
			finally
			{
				// The finally block releases the stream and the ZipFile handle even when
				// deserialization fails, so the file can be renamed or deleted afterwards.
				stream.close();
				if (zipFileAndStream != null)
				{
					zipFileAndStream.zipFile.close();
				}
			}
			return model;
		} else
			return null;
	}

	/**
	 * Pairs an open ZipFile with a stream read from it so the caller can close both; a stream from
	 * a ZipFile stops working once that ZipFile is closed, which is why the file is kept open
	 * here.
	 */
	static class ZipFileAndStream {

		final ZipFile zipFile;
		final InputStream stream;

		ZipFileAndStream(ZipFile zipFile, InputStream stream) 
		{
			this.zipFile = zipFile;
			this.stream = stream;
		}
	}
	
	/**
	 * Opens up the specified file as a zip. The returned stream reads the first entry
	 * that is not a directory, or is null if there is no such entry.
	 * 
	 * If the file can't be handled as a zip file null is returned.
	 * 
	 * In case of success it is the responsibility of the caller to close the returned file and stream after use to
	 * enable it to be deleted. 
	 * 
	 * @param file
	 * @return ZipFileAndStream
	 * @throws IOException
	 */
	static ZipFileAndStream getZipFileAndStream(File file) throws IOException
	{
		try
		{
			// The ZipFile constructor throws ZipException for a file that is not a zip archive,
			// which the catch turns into a null result.
			ZipFile zipFile = new ZipFile(file);
			
			ZipEntry modelEntry = null;
			InputStream inputStream = null;

			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) 
			{
				ZipEntry entry = (ZipEntry)entries.nextElement();
				if( !entry.isDirectory() )	
				{
					// Records the entry comment in the shared static field read by
					// getLastZipComment.
					ZipComment = entry.getComment();
					modelEntry = entry;
					break;
				}
			}
			if( modelEntry != null )
			{
				inputStream = zipFile.getInputStream(modelEntry);
			}
			// Returns the pair even when no file entry was found, in which case stream is null and
			// the caller falls back to reading the raw file.
			return new ZipFileAndStream(zipFile, inputStream);
		} 
		catch(ZipException e)
		{
			LOG.error("File not saved in the default zipped format: {}", file.getAbsolutePath());
			return null;
		}
	}

	public static Model openModel(Resource resource) throws StreamCorruptedException,
			FileNotFoundException, IOException, ClassNotFoundException
	{
		return openModel(resource, false);
	}
	
	public static Model openModel(Resource resource, boolean setCurrentModel) throws StreamCorruptedException,
			FileNotFoundException, IOException, ClassNotFoundException
	{
		Model model = null;
		// getNextEntry returns null when the resource is not a zip stream, and the method then
		// reads the resource a second time through a new getInputStream call, so it assumes each
		// call gives a stream from the start.
		ZipInputStream zipInputStream = new ZipInputStream( resource.getInputStream() );
		try
		{
		ZipEntry entry = zipInputStream.getNextEntry();
		// The ZipInputStream is closed before the second stream is opened; the finally block
		// closes it again, which a closed ZipInputStream ignores.
		if( entry == null )
		{
			zipInputStream.close();
			InputStream inputStream = resource.getInputStream();
			model = openModel( inputStream, resource.getName(), setCurrentModel);
			inputStream.close();
		}
		else if( !entry.isDirectory() )
		{
			// Only a non-directory first entry is read; when the first entry is a directory, model
			// stays null and the method returns null.
			ZipComment = entry.getComment();
			model = openModel( zipInputStream, resource.getName(), setCurrentModel );
			// Only file-backed resources give the model a backing file; other resources keep the
			// file set by the constructor or stream.
			if(resource instanceof ResourceFile){
				model.setFile(((ResourceFile)resource).getFile());
			}
		}
		}
		finally
		{
			zipInputStream.close();
		}
		if(model != null){
			// A protected resource gives a model that saveModelToFile refuses to write.
			model.setSavable(!resource.isProtected());
		}
		return model;
	}
	
	/**
	 * Open up the specified URL as a ObjectStream. The URL must be a zip file!
	 * 
	 * @param url
	 * @return
	 * @throws StreamCorruptedException
	 * @throws FileNotFoundException
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	public static Model openModel(URL url) throws StreamCorruptedException,
			FileNotFoundException, IOException, ClassNotFoundException
	{
		// The URL must point at a zip stream; only its first entry is read as the model.
		ZipInputStream inputStream = new ZipInputStream( url.openStream() );
		// Positions the stream at the first entry's data; the returned entry itself is not used.
		inputStream.getNextEntry();
		Model model = openModel(inputStream, url.toString(), false);
		inputStream.close();
		return model;
	}

	private static Model openModel(InputStream inputStream, String fileName, boolean setCurrentModel) throws FileNotFoundException,
			StreamCorruptedException, IOException, ClassNotFoundException
	{
		ProgressMonitorInputStream pmis = null;
		Model openModel = null;
		try
		{
			// The buffer sits under the progress monitor, so the monitor counts bytes as the
			// object stream consumes them.
			BufferedInputStream bis = new BufferedInputStream( inputStream );
			Frame frame = null;
			Application application = Application.getApplication();
			if( application != null )
				frame = application.getFrame();
			else
				frame = JOptionPane.getRootFrame();
			
			// The progress dialog is parented to the application frame when an Application exists
			// and to JOptionPane's shared root frame otherwise.
			pmis = new ProgressMonitorInputStream(frame,
					SaeRes.getString("READINGFILE") + " " + fileName, bis);
			long startTimems = System.currentTimeMillis();
			ObjectInputStream s = new SAEObjectInputStream( pmis );

			// The first object decides the format: a UserInfo is a licence header followed by the
			// model, anything else is the model itself.
			Object obj = s.readObject();
			if(obj instanceof UserInfo){
				UserInfo saved = (UserInfo)obj;
				UserInfo current = UserInfo.getInstance();
				UserInfo.LicenseType currentType = current.getType();
				// An SU user opens a file saved under any licence type, and the saved type is kept
				// on the model.
				if(UserInfo.LicenseType.SU.equals(currentType)){
					openModel = (Model)s.readObject();
					openModel.savedType = saved.getType();
					long timeTakenms = System.currentTimeMillis() - startTimems;
					AnalyticsPlugin.getInstance().track(DURATION_EVENT_NAME, "Execution times", timeTakenms);
				}
				else if(currentType == UserInfo.LicenseType.SMC || currentType == UserInfo.LicenseType.SMC_TRIAL){
					if(saved.getType() == UserInfo.LicenseType.SMC_TRIAL){
						// Compares the user name stored in the file with the current user's; a
						// mismatch shows an error dialog and aborts.
						if(!saved.getUserName().equals(current.getUserName())){
							String errMsg = MessageFormat.format(SaeRes.getString("Model.CannotOpenUserMismatch"),
									saved.getUserName());
							javax.swing.JOptionPane.showMessageDialog(com.renlerex.saf.core.Application.getApplication().getFrame(),
									errMsg, SaeRes.getString("ERROR"),
									javax.swing.JOptionPane.ERROR_MESSAGE);
							// Streams are closed before throwing; the exception then reaches the
							// catch below, which tracks it and rethrows it, and the finally block
							// closes the monitor stream.
							s.close();
							bis.close();
		    				throw new IllegalStateException(errMsg);
						}
						openModel = (Model)s.readObject();
						openModel.savedType = saved.getType();
						long timeTakenms = System.currentTimeMillis() - startTimems;
						AnalyticsPlugin.getInstance().track(DURATION_EVENT_NAME, "Execution times", timeTakenms);	
					} else if(saved.getType() == UserInfo.LicenseType.SMV_FREE || saved.getType() == UserInfo.LicenseType.SMV_PRO){
						// Refuses files saved by SMV_FREE or SMV_PRO users with an error dialog
						// and an IllegalStateException.
						String errMsg = SaeRes.getString("Model.CannotOpenModel");
						javax.swing.JOptionPane.showMessageDialog(com.renlerex.saf.core.Application.getApplication().getFrame(),
								errMsg, SaeRes.getString("ERROR"),
								javax.swing.JOptionPane.ERROR_MESSAGE);
						s.close();
						bis.close();
	    				throw new IllegalStateException(errMsg);
					}
				}else if(current.getType() == UserInfo.LicenseType.SMV_FREE || current.getType() == UserInfo.LicenseType.SMV_PRO){
					// SMV_FREE and SMV_PRO users open files of any saved type; a current user with
					// any other type reads nothing and gets null.
					openModel = (Model)s.readObject();
					openModel.savedType = saved.getType();
					long timeTakenms = System.currentTimeMillis() - startTimems;
					AnalyticsPlugin.getInstance().track(DURATION_EVENT_NAME, "Execution times", timeTakenms);				
				}
			}else{
				// A stream without a header is labelled SMC, matching saveModelToFile, which
				// writes the header only for users other than SMC and SU.
				openModel = (Model)obj;
				openModel.savedType = com.renlerex.sae.smp.UserInfo.LicenseType.SMC;
				long timeTakenms = System.currentTimeMillis() - startTimems;
				AnalyticsPlugin.getInstance().track(DURATION_EVENT_NAME, "Execution times", timeTakenms);			
			}
			s.close();
			bis.close();
			if( openModel == null )
				return null;
			
			// Clears the modified flag on the model and its submodels, because reading alone
			// leaves isModified at its initial true.
			openModel.setModified( false );
		} catch (Exception e) {
			// Every failure, including licence refusals, is reported to analytics before being
			// rethrown unchanged.
			AnalyticsPlugin.getInstance().track("Model", "openModel", e);		
			throw e;
		}
		finally
		{
			if( pmis != null )
				pmis.close();
		}
		// Runs after the streams are closed; Model's setCalculators walks each entity, and
		// submodels recurse through the same override.
		openModel.setCalculators();
		
		return openModel;
	}

	/**
	 * Shared by every model and every open call, so it reflects only the most recent open;
	 * saveModelToFile writes the application build number as the entry comment.
	 */
	private static String ZipComment = null;

	/**
	 * This model's own entities, kept sorted for binarySearch: add appends entities with a fresh
	 * id from the root counter, and readObject sorts the rebuilt list.
	 */
	private transient Vector entities;
	/**
	 * Relations gathered for serialization; only a root model holds one, because getRelationsStore
	 * in a submodel returns the root's store.
	 */
	private transient Collection<Relation> relationsStore;

	/**
	 * Returns "?" when the last open found no entry comment or has not happened yet.
	 */
	public static String getLastZipComment() {
		return ZipComment != null? ZipComment : "?" ;
	}
	
	/**
	 * Handles a file whose first entry is itself a zip archive, returning a stream positioned at
	 * the first entry of that inner archive.
	 */
	private static ZipFileAndStream getZipZipStream(File modelFile) throws IOException 
	{
		// Cleared first so a file that turns out not to be a nested zip does not report the
		// previous file's comment.
		ZipComment = null;
		try 
		{			
			ZipFile zipFile = new ZipFile(modelFile);
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			if (!entries.hasMoreElements()) 
			{
				zipFile.close();
				return null;
			}
			ZipEntry entry = entries.nextElement();
			if (entry.isDirectory())
			{
				zipFile.close();
				return null; 
			}
			// The inner ZipInputStream reads through the outer entry's stream, so the outer
			// ZipFile must stay open, which is why both are returned.
			InputStream firstEntryStream = zipFile.getInputStream(entry);
			ZipInputStream zipStream = new ZipInputStream(firstEntryStream);
			// When the first entry is not itself a zip stream, getNextEntry finds no header and
			// returns null, so the file is closed and the caller tries it as a plain zip.
			entry = zipStream.getNextEntry();
			if (entry == null || entry.isDirectory()) 
			{
				zipFile.close();
				zipStream.close();
			return null;
			}
			ZipComment = entry.getComment();
			return new ZipFileAndStream(zipFile, zipStream);
		} 
		catch (ZipException e) 
		{
			return null;
		}
	}
	
	/**
	 * Saves with no extension handlers, so any extra entries in the old file are copied unchanged.
	 */
	public static void saveModel( Model model, File file ) throws Exception
	{
		ExtensionDataHandler[] handlers = new ExtensionDataHandler[0]; 
		saveModel(model, file, handlers);
	}
	public static void saveModel( Model model, File file, ExtensionDataHandler[] handlers ) throws Exception
	{
		// Saving back to the model's own file is the only case where the old file is renamed to a
		// .bak copy; otherwise the old file stays where it is and serves as the source of
		// extension entries.
		boolean isSameFile = file.equals( model.getFile() );
		File backup = new File( file.getAbsolutePath() + ".bak" );
		// isBackedUp stops a second rename while a backup already exists; a model that is not
		// savable keeps its original file in place because nothing will be written.
		if(isSameFile && file.exists() &&  !model.isBackedUp && model.isSavable() ) 
		{
			// The old backup is deleted first because File.renameTo can fail when the target
			// exists.
			if( backup.exists() )
				backup.delete();
			model.isBackedUp = file.renameTo( backup );
		}
		
		// A save under a new name by a user other than SU drops the recorded licence type, so
		// getSavedType falls back to the current user's.
		if(!isSameFile && UserInfo.getInstance().getType() != UserInfo.LicenseType.SU){
			model.savedType = null;
		}
		
		try {			
		   // If needed the model is cloned before the save.
			Model clone = model.cloneIfNecessary();
			
			// Only a separate copy gets the target file set before writing; the model itself is
			// switched to the new file after a successful write.
			if(clone != model){
				clone.setFile(file);
			}
		  // The last argument is the file whose extra entries are copied: the backup when
		  // overwriting the same file, or the model's current file when saving under a new name.
		  saveModelToFile(clone, file, handlers, isSameFile ? backup : model.getFile());
		  
		   // Save was a success and we can set the file to the new one to be used for all further save operations of this model. 
		   model.setFile( file );
		   // Reset so the next save to the same file makes a fresh backup.
		   model.isBackedUp = false;
	
	      model.setIsNew( false );
	
	      // Save external files
	      model.saveExternalFiles();

		  // Clears the modified flags of this model and its submodels only after the write and the
		  // external-file saves succeeded.
		  model.setModified( false );
	    } 
		catch (Exception e)
		{
			// Cancellation is recognised by the message suffix of the InterruptedIOException that
			// saveModelToFile throws, and cancelled saves are not sent to analytics.
			boolean isSavingCancelled = e.getMessage() != null ? e.getMessage().endsWith( "was cancelled" ) : false;
			if (!isSavingCancelled)
				AnalyticsPlugin.getInstance().track("Model", "saveModel", e);	
				
			// Restore
			file.delete();
			// The partly written target is deleted, and an existing backup is renamed back into
			// place, before the original exception is rethrown.
			if( backup.exists() )
			{
				backup.renameTo( file );
				model.isBackedUp = false;
			}
			
			throw e;
		}
	}

	private static void saveModelToFile(Model model, File file, ExtensionDataHandler[] dataHandlers, File backup)
			throws IOException, OutOfMemoryError	 
	{
		// The check comes before the output stream is opened, so a refused save leaves the
		// existing file untouched.
		if(!model.isSavable()){
			LOG.error("Saving of model "+ model + " is not allowed!");
			return; 
		}
		final FileOutputStream fos = new FileOutputStream( file );
		// The progress stream records whether the user cancelled, which the finally block uses to
		// turn a close failure into a cancellation.
		ProgressMonitorOutputStream pos = new ProgressMonitorOutputStream(fos, file);
		final ZipOutputStream out = new ZipOutputStream(pos);
		// The model entry is named after the target file and is the first entry, which
		// copyUnhandledExtensionEntries relies on when it skips the first entry of an old file.
		final ZipEntry entry = new ZipEntry( file.getName() );
		
		if( Application.getApplication() != null )
		{
			String buildNumber = Application.getApplication().getBuildNumber();	
			if( buildNumber != null )
				entry.setComment( buildNumber );
		}
		out.putNextEntry( entry );
		ObjectOutputStream s = new ObjectOutputStream( out );
		
		try
		{
			// isUseUserInfo is false in this class, so the header is only written by subclasses
			// that enable it and only for users other than SMC and SU.
			if(model.isUseUserInfo()){
				UserInfo userInfo = UserInfo.getInstance();
				if(userInfo.getType() != UserInfo.LicenseType.SMC && userInfo.getType() != UserInfo.LicenseType.SU){
					s.writeObject(userInfo);
				}
			}
			
			// These two calls bracket writeObject of the model, since the model's writeObject and
			// the writing of its properties run inside it.
			Property.initializeCalculatedPropertiesToBeSaved(model);
			s.writeObject( model );
			Property.clearCalculatedPropertiesToSave(); // release memory held for calculated properties
			
			// append data objects from external software
			for(ExtensionDataHandler handler : dataHandlers)
			{
				// Each handler gets its own entry named by its key, written directly to the zip
				// stream after the model entry.
				final ZipEntry handlerEntry = new ZipEntry( handler.getKey() );
				out.putNextEntry( handlerEntry );
				handler.writeData( out );
				out.closeEntry();
			}
	
			// Copy data objects and external data, added by other than us
			// The given file will always contain all data what we want to preserve
			copyUnhandledExtensionEntries(backup, out, dataHandlers);
		}

		finally
		{
			// Closing in this order flushes the object stream and finishes the zip before the file
			// stream; an IOException after a cancellation is reported as an InterruptedIOException
			// whose message saveModel recognises.
			try{
				s.close();
				pos.close();
				out.close();
				fos.close();
			}catch(IOException ioe){
				// A close failure without a cancellation is rethrown as it is.
				if(pos.isCanceled()){
					throw new InterruptedIOException("Saving of " + file + " was cancelled");
				}
				throw ioe;
			}
		}
	}

	/**
	 * Default hook that provides no data objects; handleDataObjects below is the matching no-op.
	 */
	protected Serializable[] getDataObjects() {
		return null;
	}

	protected void handleDataObjects(Serializable[] dataObjects) {
	}

	private static void copyUnhandledExtensionEntries(File fromFile, ZipOutputStream out,
			ExtensionDataHandler[] handlers) throws ZipException, IOException
	{
		// A missing or empty source file has nothing to copy; a source that is not a zip archive
		// is caught below and ignored.
		if( fromFile == null || !fromFile.exists() || fromFile.length() == 0)
			return;
		
		if( handlers == null )
			handlers = new ExtensionDataHandler[0];

		try
		{
			ZipFile zipFile = new ZipFile( fromFile );
			try
			{
			final Enumeration<? extends ZipEntry> entries = zipFile.entries();
			// The first entry of the source is the old model data, which has just been rewritten,
			// so it is skipped and copying starts at the second entry.
			if( entries.hasMoreElements() )
			{
				// Skip the model entry
				ZipEntry entry = entries.nextElement();
				
				while (entries.hasMoreElements()) 
				{
					boolean handled = false;
					entry = entries.nextElement();
					final String entryName = entry.getName();
					
					// Just ignore things that are handled in handlers
					for(ExtensionDataHandler handler: handlers)
					{
						// Entries with the same name as a handler key are skipped because the
						// handler has already written a fresh entry, and ZipOutputStream throws
						// ZipException on a duplicate entry name.
						if(entryName.equals(handler.getKey()))
						{
							handled = true;
							break;
						}
					}

					if(!handled)
					{
						InputStream bis = new BufferedInputStream(zipFile.getInputStream(entry));
						final ZipEntry outEntry = new ZipEntry(entryName);
						out.putNextEntry(outEntry);
						byte[] buf = new byte[1024];
						int size;
						while ((size = bis.read(buf)) > -1) 
						{
							out.write(buf, 0, size);
						}
						out.closeEntry();
					}
				}
			}
			}
			finally
			{
				zipFile.close();
			}
		}
		catch( ZipException e )
		{
			// Not a zip file, nothing to copy
		}	
	}
	
	@Override
	public boolean isModified(boolean recurse)
	{
		// With recurse set, each model in the submodel tree is checked through its own flag only,
		// because the enumeration below already covers every nesting level.
		boolean modified = isModified;
		
		if( !modified && recurse )
		{
			// getEntities with a class alone recurses into submodels, so nested submodels at any
			// depth are visited here.
			Enumeration<?> models = getEntities( Model.class );
			while( models.hasMoreElements() )
			{
				Model m = (Model)models.nextElement();
				modified = modified | m.isModified(false);
				if( modified )
				{
					break;
				}
			}
		}
		return modified;
	}
	
	// current serialization format version
	private transient static final int VERSION_2 = 2;

	// holder for external files relevant for this model
	private Map<String, ExternalFile> externalFiles = new HashMap<String, ExternalFile>(1);

	/**
	 * Must stay unchanged for files written earlier to remain readable by Java serialization.
	 */
	static final long serialVersionUID = -6098047273744196882L;

	/**
	 * Adds a 'loose' external file to this model.
	 * 
	 * @param file
	 */
	public void addExternalFile(ExternalFile file) {
		// At most one external file per role: a file of the same role is replaced, and the model
		// is marked modified only when the new file is not equal to the current one.
		if (externalFiles == null)
			externalFiles = new Hashtable<String, ExternalFile>(3);

		ExternalFile currentFile = externalFiles.get(file.getRole());
		if (currentFile == null || !currentFile.equals(file)) {
			externalFiles.put(file.getRole(), file);
			setModified();
		}
	}

	public void removeExternalFile(ExternalFile file) {
		// Removes whatever file is stored under the given file's role, even if it is a different
		// object.
		if (externalFiles != null)
			externalFiles.remove(file.getRole());
	}

	/**
	 * Returns a new array each call, and an empty array when no files exist.
	 */
	public ExternalFile[] getExternalFiles() {
		if (externalFiles != null)
			return externalFiles.values().toArray(new ExternalFile[0]);
		else
			return new ExternalFile[0];
	}

	public ExternalFile getExternalFile(String role) {
		if (externalFiles == null)
			return null;
		return externalFiles.get(role);
	}

	private void openExternalFiles() throws FileNotFoundException 
	{
		// Does nothing when there are no external files; otherwise all files are opened before any
		// presentation ids are mapped.
		if (externalFiles != null) 
		{
			// first open files
			Iterator<ExternalFile> files = externalFiles.values().iterator();
			while (files.hasNext()) 
			{
				ExternalFile file = files.next();
				// Roles without a registered program interface are skipped.
				ExternalProgramInterface<?> iface = Session.getExternalProgramInterface(file.getRole());
				if (iface != null)
					iface.open(file);
			}
			// then map
			Enumeration<Entity> entities = getEntities();
			// Mapping runs over all entities, including those of submodels, only after every
			// external program has its file open.
			while (entities.hasMoreElements()) 
			{
				Entity entity = entities.nextElement();
				entity.mapPresentationId();
			}
		}
	}

	public void saveExternalFiles() 
	{
		// Called by saveModel after a successful write; roles without a program interface are
		// skipped.
		if (externalFiles != null) 
		{
			Iterator<ExternalFile> files = externalFiles.values().iterator();
			while (files.hasNext())
			{
				ExternalFile file = files.next();
				ExternalProgramInterface<?> iface = Session.getExternalProgramInterface(file.getRole());
				if (iface != null)
				{
					iface.save(file);
				}
			}
		}
	}
	
	// license type the model was saved with
	private transient UserInfo.LicenseType savedType = null;
	// pmi
	private int versionOnStream = VERSION_2;
	
	/**
	 * One ClassNode per concrete entity class; serialized, and the source that EntityEnum and the
	 * counting methods walk.
	 */
	private Vector<ClassNode> classes = new Vector<ClassNode>();
	
	protected Model(){
		super();
		// setFile rejects an existing directory, and the exception is ignored here.
		try{
			setFile( new File( "Untitled" )); //$NON-NLS-1$
		}catch(FileNotFoundException e){
		}
		// Entity list created here; readObject rebuilds it because the field is transient.
		entities = new Vector<Entity>(1024);
		lastId = 0;
	}

	public Model( String aName )
	{
		this();
		// A name that denotes an existing directory leaves the default "Untitled" file in place.
		try
		{
			setFile( new File( aName )); 
		}
		catch( FileNotFoundException e )
		{
		}
	}
	
	/**
	 * Hook returning a map from deprecated relation classes to replacing classes; null, as here,
	 * means buildRelations replaces nothing.
	 */
	protected Map<Class<? extends Relation>, Class<? extends Relation>> getDeprecatedRelationsMap()
	{
		return null;
	}

	@Override
	public String getName()
	{
		// Strips the last extension only when the dot is not at position 0: "plan.v2.mdl" gives
		// "plan.v2", while ".hidden" stays as it is.
		String name = file.getName(); 
		if( name.lastIndexOf( '.' ) > 0 )
			name = name.substring( 0, name.lastIndexOf( '.' ) );
		return name;
	}

	
	public void setFile( File file ) throws FileNotFoundException
	{
		// Only an existing directory is refused; a path that does not exist yet is accepted.
		if(file.isDirectory()) 
		{
			throw new FileNotFoundException( file.getPath() + " is a directory"); //$NON-NLS-1$
		}
		this.file = file;
	}
	
	
	/**
	 * Second on-stream form of property dependencies, pairing one property with its whole
	 * dependency collection; createDependencies reads it, while addPropertyWithDependencies writes
	 * the flat form.
	 */
	private final static class PropertyAndDependencies implements Serializable
	{
		private static final long serialVersionUID = 8192804356238661166L;
		
		private final Property<?> property;
		private final Collection<Property<?>> dependencies;
		
		private PropertyAndDependencies( Property<?> property, Collection<Property<?>> to )
		{
			this.property = property;
			this.dependencies = to;
		}
	}
	/**
	 * Flat list holding each property, then its dependencies, then a null terminator; filled on
	 * the root only and written after the relation store.
	 */
	private transient Vector<Property<?>> propertiesAndDependencies = null;

	void addPropertyWithDependencies( Property<?> property, Collection<Property<?>> to )
	{
		// A null property is ignored; a submodel forwards to its parent, so entries always end up
		// in the root's list.
		if( property != null )
		{
			Model m = getModel();
			if( m != null )
			{
				// For property P with dependencies Q and R the root list receives P, Q, R, null.
				m.addPropertyWithDependencies( property, to );
			}
			else
			{
				// store the property followed by its dependencies, terminated by null
				if( propertiesAndDependencies == null )
					propertiesAndDependencies = new Vector<Property<?>>(8096);
				propertiesAndDependencies.add( property );
				for( Property<?> p: to )
				{
					propertiesAndDependencies.add( p );
				}
				// The null lets createDependencies tell where one property's dependencies end.
				propertiesAndDependencies.add( null );
			}
		}
	}

	@Override
	public void addRelationsToModel()
	{
		// Models without relations add nothing.
		if( !hasRelations() )
			return;
		// Relations go into the root's store, since getRelationsStore delegates upward.
		addRelationsTo( getRelationsStore() );
	}
	
	/**
	 * Drops nodes that have no entities and no dependent properties; a node that some property
	 * still depends on is kept.
	 */
	private void removeEmptyClassNodes()
	{
		if( classes != null )
		{
			Iterator<ClassNode> i = classes.iterator();
			while( i.hasNext() )
			{
				ClassNode node = i.next();
				boolean empty = node.getEntities( false ).size() == 0;
				// The node's property counts as having dependents when its to-collection is
				// non-empty.
				boolean emptyDependencies = node.entities.getTo() == null || node.entities.getTo().size() == 0 ;
				if( empty && emptyDependencies )
				{
					i.remove();
				}
			}
		}
	}
	private void writeObject(java.io.ObjectOutputStream oos) throws IOException
	{
		// Every write stamps the current format version, which readObject compares against.
		versionOnStream = VERSION_2;
		try
		{
			// A submodel starts with an empty list; an empty list is written as null below.
			if( propertiesAndDependencies == null )
			{
				if( getModel() != null )
				{
					propertiesAndDependencies = new Vector<Property<?>>(8096);
				}
			}
			
			// disconnect all relations
			relationsStore = null;

			// Remove class nodes that are empty
			removeEmptyClassNodes();

			// relationsStore is cleared before defaultWriteObject and written after it, so it
			// holds only what is gathered into it while the fields are written.
			oos.defaultWriteObject();
			writeRelationStore( oos );
			// An empty list is written as null, which readObject treats as having no dependencies.
			if( propertiesAndDependencies != null && propertiesAndDependencies.isEmpty() )
			{
				// Put to null if we have nothing to write out...
				propertiesAndDependencies = null;
			}
			oos.writeObject( propertiesAndDependencies );
			
			// A model that has been written once is no longer new.
			setIsNew( false );
		}
		finally
		{
			// Both lists are dropped even when writing fails, freeing memory and starting the next
			// write empty.
			if( propertiesAndDependencies != null )
			{
				propertiesAndDependencies.clear();
				propertiesAndDependencies = null;
			}
			if( relationsStore != null )
			{
				relationsStore.clear();
				relationsStore = null;
			}
		}
	} 

	private void writeRelationStore( ObjectOutputStream oos ) throws IOException 
	{
		// MUST use a temporary variable to prevent error in RelationStore update
		final Collection<Relation> relations = relationsStore; 
		// When the store is non-empty the field is nulled before writing, so anything
		// getRelationsStore adds during the write goes into a new list that is checked afterwards.
		if (relationsStore != null) 
		{
			// null this before serializing to prevent memoryconsumption from ever-growing arraylist
			// which is freed only if an exception is not thrown inside ObjectOutputStream#writeObject(),  
			// for example, OutOfMemoryException 
		   if (!relationsStore.isEmpty())
		   	relationsStore = null;
		}
		// An empty store is written as an empty collection; a null store is written as null.
		oos.writeObject( relations );
		// Relations added during the write are not in the stream, so their count is logged.
		if( relationsStore != null && !relationsStore.isEmpty() ) 
		{
			LOG.error("Some relations could not be stored. Number of missing relations is: " + relationsStore.size()); //$NON-NLS-1$
		}
	}

	/**
	 * @see com.renlerex.sae.redox.Entity#setCalculators()
	 */
	@Override
	public void setCalculators()
	{
		// Sets this model's own calculators, then each direct entity's; submodels recurse through
		// this override.
		super.setCalculators();
		
		// Only this model's own entities are visited, because submodels handle their own.
		Enumeration<Entity> entityEnum = getEntities( Entity.class, ACCEPT_ALL_FILTER, false);
		while( entityEnum.hasMoreElements() )
		{
			Entity entity = entityEnum.nextElement();
			entity.setCalculators();
		}
	}

	private void readObject(java.io.ObjectInputStream ois) throws ClassNotFoundException, IOException
	{		
		// Reading named fields with defaults lets streams without a field load: versionOnStream 0,
		// lastId -1, savable true and a fresh version.
		ObjectInputStream.GetField gf = ois.readFields();
		versionOnStream = gf.get("versionOnStream", 0);
		lastId = gf.get("lastId", -1);
		file = (File)gf.get("file", null);
		externalFiles = (Map)gf.get("externalFiles", null);
		// External files read as a Hashtable are converted to a HashMap.
		if (externalFiles instanceof Hashtable)
		{
			externalFiles = new HashMap(externalFiles);
		}
		classes = (Vector)gf.get("classes", null);
		savable = gf.get("savable", true);
		if(classes == null){
			classes = new Vector<ClassNode>();
		}
		// The default is used only when the stream lacks the field; a stored null stays null until
		// getVersion replaces it.
		version = (Version)gf.get("version", new Version());
		shortName = (String)gf.get("shortName", null);

		// The relation store and the dependency list must be read in the same order
		// writeRelationStore and writeObject wrote them.
		Collection<Relation> relations = (Collection<Relation>)ois.readObject();

		Vector<Object> propertiesAndDependencies = (Vector<Object>)ois.readObject();

		// Maps each replaced relation to its replacement so dependencies can be redirected to the
		// replacements.
		Map<Relation, Relation> replacedInstances = Collections.emptyMap();
		if(relations != null){
			replacedInstances = buildRelations( relations );
		}

		// A null or empty list means there were no dependencies to restore.
		if( propertiesAndDependencies != null && !propertiesAndDependencies.isEmpty() )
		{
			createDependencies( propertiesAndDependencies, replacedInstances );
		}
		propertiesAndDependencies = null;

		// fill entity collection...
		entities = new Vector<Entity>(1024);
		// Rebuilds the transient entity list from this model's own class nodes and points each
		// entity back at this model.
		Enumeration<Entity> enu = getEntities( Entity.class, ACCEPT_ALL_FILTER, false);
		while (enu.hasMoreElements())
		{
			Entity entity = enu.nextElement();
			entities.add(entity);
			entity.model = this;
		}
		if (!entities.isEmpty())
		{
			// Sorting enables binarySearch; lastId is raised to the last entity's id, so a stored
			// lastId of 40 with a last id of 57 becomes 57.
			Collections.sort(entities);
			lastId=Math.max(((Entity)entities.lastElement()).getId(), lastId);
		}
		
		if( versionOnStream < 1 )
		{
			// Streams older than version 1 have invalid from collections; clear them.
			for (ClassNode node: classes) 
			{
				Collection<Property<?>> from = node.entities.getFrom();
				if (from != null)
				{
					from.clear();
				}
			}
		}
		
		// Read the last id for each subModel
		Enumeration<Model> models = getEntities( Model.class );
		// Raises lastId to the highest lastId of any nested submodel, which have been deserialized
		// by now.
		while (models.hasMoreElements())
		{
			Model model = models.nextElement();
			lastId=Math.max(lastId, model.lastId);
		}
		
		// Merging happens before external files are opened, so presentation mapping sees the
		// merged lists.
		mergeDuplicateClassNodes();

		// Opening external files also maps presentation ids of every entity.
		openExternalFiles();
		
		// A loaded model is not new, so add no longer imports lastId from added models.
		isNew = false;
	}
	
	protected void fixDuplicateIds()
	{
		// The first entity seen with an id keeps it, and later ones get a fresh id: with ids 3, 7,
		// 3 the second 3 becomes the next id from the root counter.
		HashSet<Integer> ids = new HashSet<Integer>();
		Enumeration<Entity> entities = getEntities();
		while (entities.hasMoreElements())
		{
			Entity entity = entities.nextElement();
			Integer id = entity.getId();
			if (ids.contains(id))
			{
				// getNextId takes from the root counter, so new ids are unique across all
				// submodels.
				int nextId = getNextId();
				LOG.info("id of "+entity+" set to: "+nextId); //$NON-NLS-1$ //$NON-NLS-2$
				entity.setId(nextId);
				markRelationsUnsorted(entity);
			}
			else
				ids.add(id);
		}
	}
	
	private void markRelationsUnsorted( Entity entity )
	{
		// Collects the entity's relations into the list and marks those whose parent is another
		// entity.
		ArrayList<Relation> result = new ArrayList<Relation>();
		entity.getRelations( result );
		for( Relation relation: result )
		{
			// Mark the relations except forward ones unsorted
			if( relation.getParent() != entity )
				relation.setUnsorted();
		}
	}

	private void createDependencies( Vector<Object> propertiesAndDependencies, Map<Relation, Relation> replacedInstances )
	{
		// The first element selects the format: a Property means the flat, null-terminated form, a
		// PropertyAndDependencies means the paired form.
		Object first = propertiesAndDependencies.get( 0 );
		if( first instanceof Property<?> )
		{
			int i = 0;
			while( i < propertiesAndDependencies.size() )
			{
				Property<?> property = (Property<?>)propertiesAndDependencies.get( i++ );
				if( !property.isDeleted() )
				{
					// For a flat list P, Q, R, null, S, T, null this links P to Q and R and S to
					// T, each with its back link through addFrom; deleted dependencies are
					// skipped.
					property = replacePropertyIfNeeded(property, replacedInstances);
					// read dependencies up to the null terminator
					while( i < propertiesAndDependencies.size() )
					{
						Property<?> tmpProperty = (Property<?>)propertiesAndDependencies.get( i++ );
						if( tmpProperty == null )
						{
							break;
						}
						if( !tmpProperty.isDeleted() )
						{
							tmpProperty = replacePropertyIfNeeded( tmpProperty, replacedInstances );
							property.addTo( tmpProperty );
							tmpProperty.addFrom( property );
						}
					}
				}
			}
		}
		else if( first instanceof PropertyAndDependencies )
		{
			// Each pair sets the property's whole to-collection, then adds the back link on each
			// dependency.
			Iterator<Object> iter = propertiesAndDependencies.iterator();
			while( iter.hasNext() )
			{
				PropertyAndDependencies propertyAndDependencies = (PropertyAndDependencies)iter.next();
				Property<?> property = propertyAndDependencies.property;
				if( property != null )
				{
					Collection<Property<?>> dependencies = propertyAndDependencies.dependencies;
					if( dependencies != null )
					{
						// setTo replaces any dependencies the property already had.
						property.setTo( dependencies );
						Iterator<Property<?>> iter2 = property.getTo().iterator();
						while( iter2.hasNext() )
						{
							Property<?> prop = iter2.next();
							prop.addFrom( property );
						}
					}
				}
			}
		}
	}

	private Property<?> replacePropertyIfNeeded( Property<?> property, Map<Relation, Relation> replacedInstances )
	{
		// A property that buildRelations replaced is swapped for its replacement; others are
		// returned unchanged.
		Relation relation = replacedInstances.get( property );
		return relation != null? (Property<?>) relation : property;
	}
	
	private HashMap<Relation, Relation> buildRelations(Collection<Relation> relations){
		// Registers every relation with its parent and, unless it is a backward dummy, with each
		// item it links, and returns the map of replaced relations.
		HashMap<Relation, Relation> replacedRelations = new HashMap<Relation, Relation>();
        Map<Class<? extends Relation>, Class<? extends Relation>> deprecatedRelationsMap = getDeprecatedRelationsMap();
     	ArrayList<Item> items = new ArrayList<Item>();
     	Iterator<Relation> iter = relations.iterator();
        while( iter.hasNext() ) 
        {
            Relation relation = iter.next();
            if( deprecatedRelationsMap != null )
            {
                // Replacement only happens when a subclass supplies a deprecated-relations map.
                relation = getReplacedInstance( relation, deprecatedRelationsMap, replacedRelations);
            }
            Item parent = relation.getParent();
            if( parent != null )
            {
                parent.addRelation( relation );
                // Backward dummies are registered with their parent only.
                if( !relation.isBackwardDummy() )
                {
                    items.clear();
                    relation.getItems(items);
                    Iterator<Item> linkIter = items.iterator();
                    while( linkIter.hasNext() )
                    {
                    	Item related = linkIter.next();
                        related.addRelation( relation );
                    }
                }
            }
            else
            {
                // A relation without a parent is logged and not registered anywhere.
                LOG.error("parent = null" + relation.getClass()); //$NON-NLS-1$
            }
        }
        return replacedRelations;
    }

    private Relation getReplacedInstance( Relation relation, Map<Class<? extends Relation>, Class<? extends Relation>> deprecatedRelationsMap, HashMap<Relation, Relation> replacedRelations )
    {
        // The lookup uses the exact runtime class, so subclasses of a deprecated class are not
        // replaced.
        Class<? extends Relation> replacingClass =  deprecatedRelationsMap.get( relation .getClass());
        if( replacingClass != null )
        {
            try
            {
                // The replacing class needs a no-argument constructor; on failure the error is
                // logged and the original relation is kept.
                Relation replacingInstance = replacingClass.newInstance();
                replacingInstance.set(relation);
                
				replacedRelations.put( relation, replacingInstance );
                relation = replacingInstance;
            }
            catch( InstantiationException e )
            {
                LOG.error("Error getting replaced instance", e); //$NON-NLS-1$
            }
            catch( IllegalAccessException e )
            {
                LOG.error("Error getting replaced instance", e); //$NON-NLS-1$
            }
        }

        return relation;
    }

    private void mergeDuplicateClassNodes()
	{
		// Merge any duplicate class nodes... might happen in some cases 
		HashMap<Class<?>, ClassNode> classToNodeMap = new HashMap<Class<?>, ClassNode>( classes.size() );
		// The first node for each class is kept; a later node's entities are appended to it and
		// the later node is removed.
		Iterator<ClassNode> i = classes.iterator();
		while( i.hasNext() )
		{
			ClassNode node = i.next();
			if( classToNodeMap.containsKey( node.clazz ) )
			{
				ClassNode old = classToNodeMap.get( node.clazz );
				// Only the entity lists are merged.
				old.getEntities( false ).addAll( node.getEntities( false ) );
				i.remove();
			}
			else
			{
				classToNodeMap.put( node.clazz, node );
			}
		}
	}

	public File getFile()
	{
		return file;
	}

	public String getFileName()
	{
		// Gives the path as stored, or null when no file is set.
		if( file != null )
		{
			return file.getPath();
		} else
		{
			return null;
		}
	}

	/**
	 * short name for entity
	 */
	private String shortName = null;
	// if short name for entity is not set, below character arrays are used to generate it for models 
	private static final String[] modelNames = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"}; //$NON-NLS-1$
	
	/**
	 * Hook for saveModel: this implementation returns this model, so the model itself is
	 * serialized.
	 */
	protected Model cloneIfNecessary(){
		return this;
	}
	
	public String getShortName()
	{
		// An explicit short name wins and is never cached otherwise, so the generated name follows
		// the model's current position.
		String retVal = shortName;
		if( retVal == null )
		{
			if( getModel() != null )
			{
				// Looks at the parent's direct submodels that are of this class or a subclass; the
				// name is generated only when there are at least two.
				final Entity[] models = getModel().findAll( this.getClass(), Utils.ACCEPT_ALL_FILTER, false);
				if( models.length > 1 )
				{
					for( int i = 0; i < models.length; i++ )
					{
						if( models[ i ] == this )
						{
							// Position 0 gives "A", 25 gives "Z", 26 gives "A2" and 27 gives "B2".
							int index = 1 + (i / modelNames.length);
							retVal = modelNames[ i % modelNames.length ];
							if( index > 1)
							{
								retVal += index;
							}
						}
					}
				}
			}
			if( retVal == null )
			{
				// A root model or an only submodel of its class gets an empty short name.
				retVal = ""; //$NON-NLS-1$
			}
		}

		return retVal;
	}

	public void setShortName(String shortName)
	{
		this.shortName = shortName;
	}

	
	public void add( final Entity oEntity )
	{
		// An entity cannot be added to itself; deleted and null entities are rejected below.
		if( oEntity == this )
			throw new IllegalStateException("Can't ad this to this"); //$NON-NLS-1$
		
		if( oEntity != null && oEntity.isDeleted() )
		{
			// This is not allowed!!!
			throw new IllegalArgumentException( "Trying to add a deleted component "  + oEntity ); //$NON-NLS-1$
		}
		if( oEntity == null )
		{
			throw new IllegalArgumentException( "Trying to add a null component" ); //$NON-NLS-1$
		}
		int oldId = oEntity.getId(); // Get id from inside of component (important)
		// A positive id means the entity may already be here; if the search finds this very
		// instance, the call does nothing.
		if(oldId > 0)
		{
			final Entity compontent = binarySearch(oEntity);
			if( compontent == oEntity )
				return;
		}
		// An entity owned by another model is removed from it first, so it is never listed in two
		// models.
		if( oEntity.model != null && oEntity.model != this )
		{
			oEntity.model.removeEntity( oEntity );
		}
		if( isNew && oEntity instanceof Model )
		{ // keep ids unique with those used by the added model
			Model m = (Model)oEntity;
			lastId=Math.max(lastId,m.lastId);
		}
		// Every add assigns a new id from the root counter, even when the entity had one, which
		// keeps the entity list sorted by appending.
		oEntity.setId( getNextId() ); // set new id to component
		addToClasses(oEntity);
		// The entity must be in the class node and the list before setModel, setCalculators and
		// initialize run.
		entities.add(oEntity); // add component 
		oEntity.setModel(this); // set model to component
		oEntity.setCalculators(); // set calculators to component (if any)
		oEntity.initialize(); // initialize entity
		setModified( true ); // we've made changes to model
	}
	
	private void addToClasses(Entity component) {
	  // The node for the exact runtime class is used, created if it does not exist yet.
	  ClassNode node = getClassNode((Class)component.getClass());
	  node.add(component);
	}

	public int getComponentCount(Class clazz, boolean subModelsAlso){
	  // Sums the sizes of all nodes whose class is the given class or a subclass of it.
	  int count = 0;
	  Iterator nodes = classes.iterator();
	  while (nodes.hasNext()) {
      ClassNode node = (ClassNode)nodes.next();
	    if (clazz.isAssignableFrom(node.clazz)){
	      count+=node.size();
	    }
    }
	  // Each direct submodel adds its own recursive count.
	  if (subModelsAlso)
		{
			Enumeration models = getEntities(Model.class, ACCEPT_ALL_FILTER, false);
			while (models.hasMoreElements())
			{
				Model model = (Model)models.nextElement();
				count+=model.getComponentCount(clazz, true);
			}
		}
	  return count;
	}
	
  /** 
   * @param clazz
   * @param filter
   * @param subModelsAlso
   * @return
   */
  public int getComponentCount(Class clazz, EntityFilterInterface filter,  boolean subModelsAlso) {
    // A null class counts all entities.
    if( clazz == null ) clazz = Entity.class; // Use this as default
  	int count = 0;
    // A filter requires enumerating each entity; without one the node sizes are summed.
    if (filter!=null){ // calculate count of components in class recursively if needed
      Enumeration enu = getEntities(clazz,filter,subModelsAlso); 
      while(enu.hasMoreElements()){
        enu.nextElement();
        count++;
      }
    }else{ // use cheap way to calculate the component count
      count = getComponentCount(clazz, subModelsAlso);
    }
    return count;
  }
	

	/**
	 * get component classes
	 * @param subModelsAlso
	 * @return
	 */
	public Class<? extends Entity>[] getClasses(boolean subModelsAlso)
	{
		// Classes come in node order; with submodels the result is not deduplicated, so a class
		// can appear more than once.
		Vector<Class<? extends Entity>> classVector = new Vector<Class<? extends Entity>>(classes.size());
		Enumeration<ClassNode> classEnum = classes.elements();
		while (classEnum.hasMoreElements()) {
			classVector.add(classEnum.nextElement().clazz);
		}
		// getEntities with a class alone yields nested submodels too, and each of them adds its
		// own classes recursively.
		if (subModelsAlso) 
		{
			Enumeration<Model> mEnum = getEntities(Model.class);
			while (mEnum.hasMoreElements()) {
				Model model = mEnum.nextElement();
				Class<? extends Entity>[] modelClasses = model.getClasses(true);
				classVector.addAll(Arrays.asList(modelClasses));
			}
		}
		// The runtime array type is Class[], regardless of the generic element type.
		return classVector.toArray(new Class[classVector.size()]); 
	}

	public Enumeration<Entity> getEntities() {
		return getEntities( Entity.class );
	}

	public <T extends Entity> Enumeration<T> getEntities(WithClassFilter<T> filter) {
		return getEntities( 	filter.getEntityClass(), filter, true );
	}

	public <T> Enumeration<T> getEntities(Class<T> entityClass)
	{
		return getEntities( entityClass, ACCEPT_ALL_FILTER, true );
	}
	
	/**
	 * @param entityClass
	 * @param filter
	 * @return
	 */
	public <T> Enumeration<T> getEntities(Class<T> entityClass, EntityFilterInterface filter) 
	{
		// A null filter accepts every entity.
		if(filter == null) filter = ACCEPT_ALL_FILTER;
 		return getEntities( entityClass, filter, true );
	}

	/**
	 * @param entityClass
	 * @param filter
	 * @param recurseModels
	 * @return
	 */
	public <T> Enumeration<T> getEntities(Class<T> entityClass, EntityFilterInterface filter, boolean recurseModels) 
	{
		// A WithClassFilter is handed the class being enumerated, which changes the caller's
		// filter object.
		if(filter instanceof WithClassFilter<?>) 
		{
			((WithClassFilter)filter).setEntityClass( entityClass );
		}
		// The enumeration starts lazily; no entity is read until hasMoreElements is called.
		Enumeration<T> entities = new EntityEnum<T>(entityClass, filter, recurseModels);
		if( (( EntityEnum<T>)entities).createDependency )
		{
			if( !(entities).hasMoreElements() )
			{
				ClassNode node = getClassNode((Class)entityClass);
				@SuppressWarnings("unused")
				Object dummy = node.entities.getValue(); // Just make sure we set the right dependencies... WE NEED THIS HERE.
			}
		}
		return entities;
	}
	
	public void clearDeletedPropertySetsFromCache(){
		if(cachedPropertySets != null){
			// Rebuilds the cache without deleted property sets, keeping the order of the rest.
			ArrayList tmp = new ArrayList(cachedPropertySets.size());
			Iterator iter = cachedPropertySets.iterator();
			while (iter.hasNext())
			{
				PropertySet pset = (PropertySet)iter.next();
				if( !pset.isDeleted() ){
					tmp.add(pset );
				}
			}
			cachedPropertySets = tmp;
		}
	}
	
	public void clearCachedPropertySets() {
		// A later getCachedPropertySets call creates a new empty cache.
		cachedPropertySets = null;
	}

	/**
	 * Transient cache; after loading it starts empty.
	 */
	private transient Collection<PropertySet> cachedPropertySets;
	
	public Collection getCachedPropertySets() 
	{
		// Returns the live collection, so callers can change the cache directly.
		if(cachedPropertySets == null) 
		{
			cachedPropertySets = new ArrayList<PropertySet>();
		}
		return cachedPropertySets;
	}

	public void addCachedPropertySets(Collection newCachedPropertySets)
	{
		// The union goes through a HashSet, so duplicates disappear and the previous order is not
		// kept.
		HashSet psets;
		if(cachedPropertySets != null) 
		{
			psets = new HashSet( cachedPropertySets );
		} 
		else 
		{
			psets = new HashSet(newCachedPropertySets.size());
		}
		psets.addAll(newCachedPropertySets);
		
		if(cachedPropertySets == null) 
		{
			cachedPropertySets = new ArrayList<PropertySet>(newCachedPropertySets.size());
		}
		// Only the newly added sets and their properties are reparented to this model.
		Iterator iterator = newCachedPropertySets.iterator();
		while (iterator.hasNext())
		{
			PropertySet pset = (PropertySet)iterator.next();
			pset.setParent(this);
			Iterator props = pset.getProperties();
			while (props.hasNext()) 
			{
				Property prop = (Property)props.next();
				prop.setParent(this);
			}
		}
		
		// both the new and the already existing propertysets are kept
		cachedPropertySets.clear();
		cachedPropertySets.addAll(psets);		
	}
	/**
   * Sets the modelSecuritySettings for this model.
   */
	public void setSecuritySettings(ModelSecuritySettings securitySettings) 
	{
	  // Keeps at most one settings object: the first one found, including in submodels, is deleted
	  // before the new one is added, and passing the same instance does nothing.
	  ModelSecuritySettings current = find(ModelSecuritySettings.class);
	  if (current == securitySettings) return;
	  if(current != null)
	  {
	  	current.delete();
	  }
	  // A null argument only removes the existing settings.
	  if (securitySettings != null){
		  add(securitySettings);
	  }
	}
	
  /**
   * Gets the ModelSecuritySettings for this model.
   */
	public ModelSecuritySettings getSecuritySettings()
	{
		// Searches submodels too and returns the first match or null.
		return find(ModelSecuritySettings.class);
	}
	
	
		/**
		 * create a component for this model
		 */
	public <T extends Entity> T create(Class<T> entityClass) {
		T entity = null;
		try {
			// The class needs an accessible no-argument constructor; the entity is linked to this
			// model but gets no id and no class node until add is called.
			entity = entityClass.newInstance();
			entity.setModel(this);
		} catch (final IllegalAccessException e) {
			LOG.error("Error in creating instance of class "+entityClass, e); //$NON-NLS-1$
		} catch (final InstantiationException e) {
			LOG.error("Error in creating instance of class "+entityClass, e); //$NON-NLS-1$
		}
	  // Null when instantiation failed.
	  return entity; 
	}
	/**
	 * @return next (unique for this model) id from pool
	 */
	final int getNextId()
	{
		int i;
		// A root increments and returns its counter, and a submodel asks its parent: with a root
		// lastId of 10, the next id is 11 and lastId becomes 11.
		final Model m = getModel();
		int id = (m == null)? i=++lastId : m.getNextId();
		return id;
	}

	/**
	 * to share lastId between parents and submodels
	 * @param lastId lastId from submodel
	 */
	final void setLastId(int lastId) {
		// Never lowers the counter.
		this.lastId=Math.max(this.lastId,lastId);
	}
	
	/**
	 * get total count of entities in model
	 * @param	submodelsAlso
	 * @return	total count of entities in model
	 */
	public int getEntityCount(boolean submodelsAlso){
	  // Counts this model's own entity list; with submodels, each direct submodel adds its own
	  // recursive total.
	  if (!submodelsAlso) return getComponentCount();
		int count = getComponentCount();
		Entity[] models = findAll(Model.class, ACCEPT_ALL_FILTER, false);
		for( int i = 0; i < models.length; i++){
			count += ((Model)models[i]).getEntityCount(true);
		}
		return count;
	}
	
	/**
	 * get Entity with StringId 
	 **/
	public Entity find(String id){
		// Takes the text after the last dot as the id: "x.y.42" and "42" both give 42; a
		// non-numeric tail throws NumberFormatException.
		int index = id.lastIndexOf('.');
		return find(new Integer(id.substring(index + 1)), true);
	}
	
	/**
	 * get Entity with specified int id
	 **/
	public Entity find(int id, boolean recurse) {
		return find(new Integer(id), recurse);
	}

	/**
	 * get Entity with specified int id (using default recurse value "true")
	 **/
	public Entity find(int id) {
		return find(new Integer(id), true);
	}
	/**
	 * get Entity with specified id (binary search)
	 **/
	private Entity binarySearch(Object key) {
	  // The key can be an Entity or an Integer id, and the search relies on the list being sorted.
	  int index = Collections.binarySearch(entities, key);
	  return index < 0 ? null : (Entity)entities.get(index);
	}
	/**
	 * get Entity with specified int id (binary search)
	 **/
	public Entity find(Integer id, boolean recurse) {
		// Searches this model first, then submodels, returning the first match or null.
		Entity found = binarySearch(id);
		if( found == null && recurse ){
			Enumeration<Model> models = getEntities(Model.class);
			while (models.hasMoreElements()){
				Model model = models.nextElement();
				found = model.find(id, recurse);
				if (found != null) break;
			}
		}
		return found;
	}
	
	
	/** 
	 * @param entityClass
	 * @param filter
	 * @return
	 */
	public <T extends Entity> T find( Class<T> entityClass, EntityFilterInterface filter)
	{
		// Setting createDependency makes the enumeration read class nodes through getValue, so a
		// property being calculated depends on the lists read.
		EntityEnum<T> entities = (EntityEnum<T>) getEntities( entityClass, filter );
		entities.createDependency = true;
		if( entities.hasMoreElements() )
  	{
			return entities.nextElement();
  	}
		return null;
	}
	
	/** 
	 * @param entityClass
	 * @return 
	 */
	public <T extends Entity> T find(Class<T> entityClass) 
	{
		// Same as the filtered find with the accept-all filter, recursing into submodels.
		EntityEnum<T> entities = (EntityEnum<T>) getEntities( entityClass );
		entities.createDependency = true;
		if( entities.hasMoreElements() )
  	{
			return entities.nextElement();
  	}
		return null;
	}

    
	/**
	 * ClassNode to hold entities of one class  
	 */

	private static class ClassNode implements Serializable
	{
		private static final long serialVersionUID = -3266563801620717183L;

		/**
		 * Holds the entities of one exact class as the value of a locked ObjectProperty owned by
		 * the model, so properties can depend on the class list as a whole.
		 */
		private ClassNode( Model model, Class<? extends Entity> clazz )
		{
			this.clazz = clazz;
			String className = clazz.getName();
			// Takes the simple class name: "a.b.Foo" gives "Foo", and a name without a dot is kept
			// whole.
			int index = Math.max(0, className.lastIndexOf(".") + 1);
			entities = new ObjectProperty<Vector<Entity>>( model ,new Vector());	
			entities.setName( "class " + className.substring( index ) ); //$NON-NLS-1$
			// Locked status marks the list so dependencies are recorded on it.
			entities.setStatus(Property.LOCKED); // we want to make dependencies here
		}

		Class<? extends Entity> clazz = null;
		/**
		 * Reading through getValue records dependencies and reading through checkValue does not.
		 */
		ObjectProperty<Vector<Entity>> entities; // entities and dependencies added to property value dependencies
		
		Enumeration getEntities( boolean createDependency, EntityFilterInterface filter )
		{
			// Wraps the list in an enumeration that applies the filter lazily.
			return new ClassNodeEnumeration( filter, getEntities( createDependency ) );
		}

		@Override
		public String toString()
		{
			return "ClassNode:" + entities.getParent() + " " + clazz; //$NON-NLS-1$ //$NON-NLS-2$
		}
		private final int size()
		{
			return getEntities( false ).size();
		}

		private final void add( Entity entity )
		{
			// Appends to the live vector, then propagates the change so dependent properties see
			// the new entity.
			Vector<Entity> ents = getEntities( false );
			ents.add( entity );
			// Removal does not propagate on its own; removeEntity propagates when something was
			// removed.
			entities.propagateChange();
		}
		
		private final boolean remove( Entity entity )
		{
			// Returns false when the entity was not in the node.
			Vector<Entity> nodeEntities = getEntities( false );
			return nodeEntities.remove( entity );
		}
		
		Vector<Entity> getEntities( boolean createDependency )
		{
			Vector<Entity> returnEntities = null;
			// checkValue reads without recording a dependency; getValue records it.
			if( !createDependency )
				returnEntities = entities.checkValue();
			else 
				returnEntities =  entities.getValue();
			return returnEntities;
		}

		/**
		 * Static scratch set shared by all nodes, emptied after each use.
		 */
		private static Set<Entity> TMP_SET = new HashSet<Entity>();

		private void readObject(java.io.ObjectInputStream ois) throws ClassNotFoundException, IOException
		{
			// The status is set again after reading the fields.
			ois.defaultReadObject();
			entities.setStatus( Property.LOCKED );
			final Vector<Entity> ents = getEntities( false );
			// remove duplicate entities
			TMP_SET.addAll( ents );
			// A list such as a, b, a gives a set of size 2, so the list is refilled with a and b
			// in the set's iteration order.
			if( TMP_SET.size() < ents.size() )
			{
				ents.clear();
				ents.addAll( (Set)TMP_SET );
			}
			TMP_SET.clear();
		}
		
		private void writeObject(java.io.ObjectOutputStream oos) throws IOException
		{
			// remove deleted entities before serializing
			final Vector<Entity> ents = entities.getValue();
			// Deleted entities are removed from the live list before writing, so the model itself
			// loses them too.
			if (ents != null)
			{
				Iterator<Entity> iterator = ents.iterator();
				while (iterator.hasNext())
				{
					final Entity entity = iterator.next();
					if (entity.isDeleted())
					{
						iterator.remove();
					}
				}
			}
			// Writes the cleaned list together with the class.
			oos.defaultWriteObject();
		}
		
		private static class ClassNodeEnumeration implements Enumeration
		{
			/**
			 * A null filter yields every element unfiltered.
			 */
			private final EntityFilterInterface filter;
			private final Vector comps;
			int index = 0;
			Object next = null;

			ClassNodeEnumeration( EntityFilterInterface filter, Vector comps )
			{
				this.filter = filter;
				this.comps = comps;
			}

			@Override
			public boolean hasMoreElements()
			{
				// One element of lookahead: hasMoreElements fills next and nextElement hands it
				// out.
				if( next != null )
					return true;
				if(index >= comps.size())
				{
					return false;
				}
								
				// Skips elements until one is accepted or the list ends.
				if( filter != null )
				{
					while( next == null && index < comps.size() )
					{
						Entity current = (Entity) comps.get( index++ );
						if( filter.accept( current ) )
						{
							next = current;
						}
					}
				} 
				else
				{
					// Without a filter the next element is taken directly.
					next = comps.get( index++ );
				}
				return (next != null);
			}

			@Override
			public Object nextElement()
			{
				// Returns null when hasMoreElements was not called or reported false.
				Object retVal = next;
				next = null;
				return retVal;
			}
		}
	}

	/** 
	 * @param clazz
	 * @return
	 */
	private ClassNode getClassNode(Class<? extends Entity> clazz)
	{
		ClassNode node;
		// Linear search by exact class; a missing node is created and registered, so even lookups
		// add empty nodes, which removeEmptyClassNodes drops on the next write.
		Enumeration<ClassNode> classEnum = classes.elements();
		while (classEnum.hasMoreElements())
		{
			node = classEnum.nextElement();
			if (node.clazz.equals(clazz))
			{
				return node;
			}
		}
		// The new node is owned by this model and appended to classes.
		node = new ClassNode(this, clazz);
		classes.add(node);
		return node;
	}

	/**
	 * Shared accept-all filter.
	 */
	public static final AcceptAllFilter ACCEPT_ALL_FILTER = new AcceptAllFilter (); 

	/** 
	 * @param entityClass
	 * @return
	 */
	public <T extends Entity> T[] findAll(Class<T> entityClass)
	{
		// Recurses into submodels by default.
		return findAll( entityClass, ACCEPT_ALL_FILTER );
	}


	/** 
	 * @param entityClass
	 * @param result
	 */
	public <T extends Entity> void findAll(Class<T> entityClass, Collection<T> result)
	{
		// Adds to the given collection instead of allocating an array.
		findAll( entityClass, ACCEPT_ALL_FILTER, true, result );
	}


	/** 
	 * @param entityClass
	 * @param filter
	 * @return
	 */
	public <T extends Entity> T[] findAll(Class<T> entityClass, EntityFilterInterface filter)
	{
		return findAll( entityClass, filter, true );
	}

	/** 
	 * @param entityClass
	 * @param filter
	 * @param recurseModels
	 * @return
	 */
	public <T extends Entity> T[] findAll(Class<T> entityClass, EntityFilterInterface filter, boolean recurseModels)
	{
		final ArrayList<T> entities = new ArrayList<T>();
		findAll(entityClass, filter, recurseModels, entities);
		// Array.newInstance gives an array of the requested runtime type, so callers can use it as
		// T[].
		final T[] array = (T[])(Entity[])Array.newInstance(entityClass, entities.size());
		return entities.toArray(array);
	}

	public <T extends Entity> void findAll(Class<T> entityClass, EntityFilterInterface filter, boolean recurseModels, Collection<? super T> result)
	{
		// createDependency makes the walk record dependencies for a property being calculated.
		EntityEnum<T> entityEnum = (EntityEnum<T>) getEntities( entityClass, filter, recurseModels );
		entityEnum.createDependency = true;
		
		while (entityEnum.hasMoreElements())
		{
			T entity = entityEnum.nextElement();
			result.add(entity);
		}		
	}

	@Override
	public void close()
	{
		// Closing a model deletes it.
		delete();				
	}

	@Override
	public void delete()
	{
		// holdMethods and releaseMethods bracket the whole teardown.
		Property.holdMethods();

		// Each external program is marked closed and then closed, before the file map is dropped.
		if( externalFiles != null )
		{
			Iterator<ExternalFile> files = externalFiles.values().iterator();
			while( files.hasNext() )
			{
				ExternalFile eFile = files.next();
				ExternalProgramInterface<?> iFace = Session
						.getExternalProgramInterface( eFile.getRole() );
				if( iFace != null )
				{
					iFace.setStatus( ExternalProgramInterface.CLOSED );
					iFace.close();
				}
			}
			externalFiles = null;
		}
		
		// Relations are removed from every entity, submodel entities included, before any entity
		// is deleted.
		Enumeration entities = getEntities();
		while(entities.hasMoreElements())
		{
			Item next = (Item)entities.nextElement();
			next.removeRelations();
		}

		if( classes != null )
		{
			Iterator<ClassNode> iter = classes.iterator();
			while( iter.hasNext() )
			{
				ClassNode node = iter.next();
				Vector<Entity> ents = node.getEntities( false );
				// Walks from the end and checks bounds each time, so an entity whose deletion
				// shrinks the list does not cause an index error: with 3 entities, i = 3 is
				// skipped and 2, 1, 0 are visited while still in range.
				for( int i = ents.size(); i >= 0; i-- )
				{
					if( i < ents.size() )
					{
						Entity entity = ents.get( i );
						if( !entity.isDeleted() )
						{
							entity.model = null;	
							entity.delete();
						}
					}
				}
				// Each node is emptied even of entities that were already deleted.
				ents.clear();
			}
			classes.clear();
			classes = null;
		}	
		
		// The entity list is dropped only after the superclass deletion, and getComponentCount
		// then reports 0.
		super.delete();
		this.entities = null;
		Property.releaseMethods();
	}

	void removeEntity( Entity entity )
	{
		// The node for the exact runtime class is used, created empty if absent.
		ClassNode node = getClassNode( entity.getClass() );
		if( node.remove( entity ) )
		{ // dependencies for property list node (ClassNodes list) must be stored!
			node.entities.propagateChange();
		}
		// The binary search needs the list sorted, which add and readObject keep.
		int binarySearch = Collections.binarySearch( entities, entity );
		if( binarySearch >= 0 )
		{
			entities.remove( binarySearch );
		}
	}

	/**
	 * empty enumeration for nonexisting objects (classes)
	 */
	public static final Enumeration EMPTY_ENUMERATION = new Enumeration()
	{
		@Override
		public boolean hasMoreElements()
		{
			return false;
		}

		@Override
		public Object nextElement()
		{
			throw new NoSuchElementException("No more elements"); //$NON-NLS-1$
		}
	};
	
	/**
	 * Walks this model's class nodes matching the class or a subclass, in node order, then, when
	 * recursing, each direct submodel's own recursive enumeration, with one element of lookahead.
	 */
	private class EntityEnum<T> implements Enumeration<T> 
	{

		final Class<T> entityClass;
		EntityFilterInterface filter = Model.ACCEPT_ALL_FILTER;

		/**
		 * Starts empty so the first call moves on to the first matching class node.
		 */
		private Enumeration<?> componentsInClassNode = EMPTY_ENUMERATION;
		private Enumeration<ClassNode> classNodeEnumeration = null;
		private boolean createDependency = false;

		private boolean recurseModels = true;
		/**
		 * Created lazily over direct submodels only, since each submodel's enumeration recurses on
		 * its own.
		 */
		private Enumeration<Model> subModelEnum = null;
		private Enumeration<T> subModelEntityEnum = null;

		/**
		 * Lookahead element; null means the next one has not been fetched.
		 */
		private Object next = null;

		EntityEnum( Class<T> entityClass, EntityFilterInterface filter, boolean recurseModels ) 
		{
			this.entityClass = entityClass;
			this.filter = filter;
			this.recurseModels = recurseModels;			
			// A deleted model has no class list, leaving the node enumeration null.
			this.classNodeEnumeration = Model.this.classes != null ? 
					Model.this.classes.elements() : null;
		}
			
		private Enumeration getSubModelEnum() 
		{
			// Non-recursive, so each submodel is visited once.
			if( subModelEnum == null ) 
			{
				subModelEnum = Model.this.getEntities( Model.class, Model.ACCEPT_ALL_FILTER, false );
			}

			return subModelEnum;
		}

		private final void ensureDependencies() 
		{
			// only while a property is being calculated
			if( createDependency && Property.getCurrentProperty() != null )
			{
				// Touches the class's node through getValue, so a property being calculated
				// depends on that class list even when no entity matched.
				if( Entity.class.isAssignableFrom( entityClass ) ) 
				{
					ClassNode node = Model.this.getClassNode((Class)entityClass);
					@SuppressWarnings("unused")
					Object dummy = node.getEntities( true);
				}
			}
		}

    @Override
    public boolean hasMoreElements()
		{
			// A deleted model yields nothing and drops any pending element.
			if(Model.this.isDeleted()){
				next = null;
				return false;
			}
			
			if( next != null )
				return true;
			
			// Get next in the classnode
			next = getNextInClassNode();
			// Entities of this model come before any from submodels.
			if( next != null )
				return true;

			// No more left in this classtype and not recurse; ensure dependencies, and return
			if( !recurseModels )
			{
				// Without recursion, the end of this model's nodes is the end of the enumeration.
				ensureDependencies();
				return false;
			}

			// First check the sub enumeration (if any)
			if ( (subModelEntityEnum == null ) || !subModelEntityEnum.hasMoreElements() )
			{
				// then check for more sub models to get
				if ( getSubModelEnum().hasMoreElements() )
				{
					// and make a valid subModelEntityEnum
					while( getSubModelEnum().hasMoreElements())
					{
						// Submodels whose enumeration is empty are skipped until one has an
						// element.
						Model model = (Model)getSubModelEnum().nextElement();
						// Recursive, so the submodel covers its own submodels.
						subModelEntityEnum = model.getEntities ( entityClass, filter, true );
						if ( subModelEntityEnum.hasMoreElements() )
						{
							// we have an enumeration to check
							return true;
						}
					}
				}
			}
			else
			{
				return true;
			}
			
			// Dependencies are recorded once the whole walk is exhausted.
			ensureDependencies();
			return false;
		}
		
		private Object getNextInClassNode()
		{
			Object retVal = null;
			// The current node is drained before moving on.
			if( componentsInClassNode.hasMoreElements() )
			{
				retVal = componentsInClassNode.nextElement();
			}
			else if (classNodeEnumeration.hasMoreElements())
			{
				// Moves through nodes whose class matches, skipping ones that yield nothing after
				// filtering.
				while( retVal == null && classNodeEnumeration.hasMoreElements() )
				{
					ClassNode node = classNodeEnumeration.nextElement();
					if (entityClass.isAssignableFrom( node.clazz ))
					{
						componentsInClassNode = node.getEntities( createDependency,
								filter );
						if ( componentsInClassNode.hasMoreElements() ) 
						{
							retVal = componentsInClassNode.nextElement();
						}
					}
				}
			}
			return retVal;
		}

    @Override
    public T nextElement()
		{
			// With no lookahead, the element comes from the submodel enumeration, so
			// hasMoreElements must be called first.
			if( next != null )
			{
    		Object returnValue = next;
				next = null;
				return (T) returnValue;
			}
			// subModelEntityEnum is null until a submodel has been reached.
			return subModelEntityEnum.nextElement();
		}
	};

	/**
	 * @see com.renlerex.sai.pmi.IModel#getComponents()
	 */
	@Override
	public Enumeration getComponents()
	{
		// Includes submodel entities.
		return getEntities();
	}

	/**
	 * @see com.renlerex.sai.pmi.IModel#addComponent(com.renlerex.sai.pmi.IComponent)
	 */
	@Override
	public void addComponent( IComponent component )
	{
		// The component must be an Entity, otherwise the cast throws ClassCastException.
		add((Entity)component);
	}

	@Override
	public int getComponentCount()
	{
		// Counts this model's own entities only, and 0 after delete.
		return entities == null? 0 : entities.size();
	}

	/**
	 * @see com.renlerex.sai.pmi.IModel#getDisplayName()
	 */
	@Override
	public String getDisplayName()
	{
		final String shortName = getShortName();
		// A short name "B" with the name "plan" gives "(B) plan"; an empty short name gives just
		// the name.
		if( shortName.length() > 0)
			return '('+shortName+") "+getName(); //$NON-NLS-1$ //$NON-NLS-2$
		return getName();
	}

	/**
	 * @return
	 */
	public final Collection<Relation> getRelationsStore()
	{
		// Only the root keeps a store; submodels return the root's.
		final Model m = getModel();
		if( m == null )
		{
			if( relationsStore == null )
			{
				// Sized at twice the component count, so 50 entities give a capacity of 100.
				relationsStore = new ArrayList<Relation>( getComponentCount() * 2 );
			}
    		return relationsStore;
		} else {
			return m.getRelationsStore();
		}
	}
	
	public boolean isUseUserInfo(){
		// False here, so saveModelToFile writes no licence header for this class.
		return false;
	}	
	
	/**
	 * Serialized field; readObject falls back to a fresh Version when the stream lacks it.
	 */
	private Version version = new Version();
}
