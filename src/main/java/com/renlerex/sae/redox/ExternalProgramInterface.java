package com.renlerex.sae.redox;

import com.renlerex.sae.TaskProgressMonitor;
import com.renlerex.sae.res.SaeRes;
import com.renlerex.saf.plugins.modelfactory.ProductModelFactory;

import java.awt.Component;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Base for a bridge to an external program presenting entities of type T. keyTable maps string
 * keys to the entities presented in that program.
 */
public abstract class ExternalProgramInterface<T extends Entity>
{
	// Do not modify this table except in bridge!
	public final Hashtable<String, T> keyTable = new Hashtable<String, T>(501);

	private ExternalFile externalFile = null;
	private String applicationCommand = "";

	/**
	 * Program lifecycle states. Only setStatus and subclasses change status.
	 */
	public static final int NOT_STARTED = 0;
	public static final int STARTED = 1;
	public static final int OPENED = 2;
	public static final int SAVED = 3;
	public static final int CLOSED = 4;
	public static final int DELETED = 5;
	public static final int EXITED = 6;

	protected int status = NOT_STARTED;

	public int getStatus()
	{
		return status;
	}

	/**
	 * While NOT_STARTED, any state but STARTED is silently ignored. Once started, any value is
	 * accepted, including NOT_STARTED again.
	 */
	protected void setStatus(int s)
	{
		// a never started program cannot have a further state: only started
		if (s != STARTED && status == NOT_STARTED)
			return;

		status = s;
	}


	private String role = "defaultInterface";

	public String getRole()
	{
		return role;
	}

	public void setRole(String role)
	{
		this.role = role;
	}


	public ExternalProgramInterface()
	{
	}


	public void setExternalFile(ExternalFile f)
	{
		externalFile = f;
	}

	public ExternalFile getExternalFile()
	{
		return externalFile;
	}

	public void setApplicationCommand(String s)
	{
		applicationCommand = s;
	}

	public String getApplicationCommand()
	{
		return applicationCommand;
	}


	public abstract void start(ExternalFile filename);


	public abstract void exit();


	/**
	 * Opens the given file in the program. If a file is already open, this
	 * call must close this file first before opening the given file.
	 *
	 */
	public abstract void open(ExternalFile filename) throws FileNotFoundException;


	/**
	 * Closes the file in the the program. The working copy on our system need not be deleted
	 *
	 */
	public abstract void close();


	/**
	 * Saves the modell as is to the current file.
	 */
	public abstract void save(ExternalFile filename);


	/**
	 * Exports the modell as is to the given file.
	 */
	public abstract void saveAs(java.io.File file);


	/**
	 * deletes the file on the external system.
	 * might be used to delete the working copy
	 */
	public abstract void delete();

	// *********************************************************
	// *********************************************************

	/**
	 * Create a presentation of type T in the external applications space
	 */
	public abstract String createPresentation(T ent);

	/**
	 * this function remove a presentation from the external application
	 */
	public abstract void removePresentation(T ent);

	// *********************************************************

	public void createPresentations(Component parent, Class<T> type)
	{
		// Uses the model held by the ProductModelFactory singleton.
		createPresentations(parent, ProductModelFactory.getInstance().getModel(), type);
	}


	public void createPresentations(Model md, Class<T> type)
	{
		createPresentations(null, md, type);
	}


	/**
	 * The progress dialog and the component count exist only when parent is non-null. A failure on
	 * one entity is printed and the loop goes on, still advancing the progress. The monitor is
	 * closed after the loop.
	 */
	public void createPresentations(Component parent, Model md, Class<T> type)
	{
		TaskProgressMonitor progressMonitor = null;
		int maxHandles = 0;
		if (parent != null)
		{
			maxHandles = md.getComponentCount(type, true);
			String description = SaeRes.getString("CREATING_GEOMETRY");
			progressMonitor = new TaskProgressMonitor(parent, description, 1);
		}

		// now build the whole thing !!
		int currentProgress = 0;
		Enumeration<T> tls = md.getEntities(type);

		// iterate over all product entities and create presentation in CAD system
		while (tls.hasMoreElements())
		{
			try
			{
				// this is done to get the actual entity out of psuedo entity
				// in case of a product model. no effect in case of views.
				T ent = tls.nextElement();
				String id = ent.getPresentationId().getStringValue();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			if (progressMonitor != null)
			{
				progressMonitor.setProgress(++currentProgress, maxHandles);
			}
		}

		if (progressMonitor != null)
		{
			progressMonitor.close();
		}
	}


	public void removePresentations()
	{
		// Clears presentation ids on a copy of the values. keyTable entries stay in place.
		Entity[] er = keyTable.values().toArray(new Entity[0]);

		for (int e = 0; e < er.length; ++e)
		{
			er[e].getPresentationId().removeValue();
		}
	}


	/**
	 * An unknown key is ignored. The entry leaves keyTable before the subclass hook runs.
	 */
	public void removePresentation(String g)
	{
		T ent = keyTable.get(g);

		if (ent != null)
		{
			keyTable.remove(g);

			removePresentation(ent);
		}
	}
}
