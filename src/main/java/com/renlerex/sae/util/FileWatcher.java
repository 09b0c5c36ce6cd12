/*
 * Polls the registered ExternalFile entries each time a Timer runs it and reports deleted files
 * and stably modified files to the subclass callbacks. Each run compares a file's current
 * modification time with the time seen on the previous run. A change is reported only once two
 * consecutive runs see the same time and the file can be opened. All list and map access in run
 * happens under the fileList lock, and the callbacks run after that lock is released.
 */
package com.renlerex.sae.util;

import com.renlerex.sae.redox.ExternalFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class FileWatcher extends TimerTask
{
	private static final Logger LOG = LoggerFactory.getLogger(FileWatcher.class);

	private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");
	
	/**
	 * Synchronized because SimpleDateFormat keeps mutable state and is not thread-safe.
	 */
	private static synchronized String msToDate(Long l)
	{
		Date d = new Date(l);
		return sdf.format(d);
	}

	private final ArrayList<ExternalFile> fileList = new ArrayList<ExternalFile>();
	private final HashMap<ExternalFile, Long> fileToModTimeMap = new HashMap<ExternalFile, Long>();
	/**
	 * Holds the modification time each file had when it was last handed to onChange; while the
	 * file's disk time still equals this entry, the file is not reported again.
	 */
	private final HashMap<ExternalFile, Long> sentForUpdate = new HashMap<ExternalFile, Long>();

	public void clear()
	{
		synchronized (fileList)
		{
			fileList.clear();
			fileToModTimeMap.clear();
		}
	}

	public void addFile(ExternalFile file)
	{
		File actual = file.getFile();
		if (actual != null)
		{
			synchronized (fileList)
			{
				fileList.add(file);
				// A missing file records 0, which is the same value File.lastModified gives for a
				// missing file.
				fileToModTimeMap.put(file, file.getFile().exists() ? file.getFile().lastModified() : 0);
			}
		}
	}

	public boolean deleteFile(ExternalFile file)
	{
		synchronized (fileList)
		{
			fileToModTimeMap.remove(file);
			return fileList.remove(file);
		}
	}

	@Override
	public final void run()
	{
		ArrayList<ExternalFile> modified = null;
		ArrayList<ExternalFile> deleted = null;

		synchronized (fileList)
		{
			if (!fileList.isEmpty())
			{
			}
			for (ExternalFile file : fileList)
			{
				{
					long lastModified = file.getFile().lastModified();
					// This unboxes the map entry, so every file in fileList needs one; addFile
					// always puts it.
					long previousTimeStamp = fileToModTimeMap.get(file);
					fileToModTimeMap.put(file, lastModified);
					Long timeStampOfUpdatedFile = sentForUpdate.get(file);
					boolean alreadySentForUpdate = timeStampOfUpdatedFile != null && timeStampOfUpdatedFile == file.getFile().lastModified();

					if (!file.getFile().exists())
					{
						if (deleted == null)
						{
							deleted = new ArrayList<ExternalFile>();
						}
						deleted.add(file);
					}
					else if (file.getTimeStamp() == lastModified)
					{
						// no change
					}
					else if (alreadySentForUpdate)
					{
						// this change has already been reported
					}
					else if (lastModified != previousTimeStamp)
					{
						// The time moved since the previous run, so the file is only logged here.
						// Example: run 1 sees T1 after T0 and logs it, run 2 sees T1 again and
						// adds the file to modified, and run 3 skips it through sentForUpdate.
						LOG.info("Detected change in " + file.getFile() + ".");
					}
					else if (file.getTimeStamp() != lastModified && canFileBeOpened(file.getFile()))
					{
						if (modified == null)
						{
							modified = new ArrayList<ExternalFile>();
						}
						if (!alreadySentForUpdate)
						{
							LOG.debug("Added " + file.getFile() + " to list of modified files.  File size " + file.getFile().length());
							modified.add(file);
						}
						else
						{
							LOG.debug("File already sent for update");
						}
					}
					else
					{
						LOG.info("Detected change in " + file.getFile() + ".");
					}
				}
			}
		}
		// The callbacks run outside the lock. Their exceptions are logged so they do not escape
		// run, which would cancel the Timer.
		if (modified != null && !modified.isEmpty())
		{
			try
			{
				fillSentForUpdate(modified); // remember the timestamps so the same change is not reported again
				onChange(modified);
			}
			catch (Exception e)
			{
				LOG.error("Problem in model update", e);
			}
		}
		if (deleted != null && !deleted.isEmpty())
		{
			try
			{
				filesDeleted(deleted);
			}
			catch (Exception e)
			{
				LOG.error("", e);
			}
		}
	}

	/**
	 * Opening and closing a stream checks that the file is readable. On false the file stays
	 * unreported and is tried again on the next run.
	 */
	private boolean canFileBeOpened(File file)
	{
		try
		{
			FileInputStream stream = new FileInputStream(file);
			stream.close();
			return true;
		}
		catch (FileNotFoundException e)
		{
			return false;
		}
		catch (IOException e)
		{
			return false;
		}
	}

	private void fillSentForUpdate(ArrayList<ExternalFile> modified)
	{
		for (ExternalFile eFile : modified)
		{
			sentForUpdate.put(eFile, eFile.getFile().lastModified());
			LOG.debug(eFile.getFile() + " modified " + msToDate(eFile.getFile().lastModified()) + " added to update queue.");
		}
	}

	protected abstract void filesDeleted(ArrayList<ExternalFile> deleted);

	protected abstract void onChange(ArrayList<ExternalFile> modified);
}
