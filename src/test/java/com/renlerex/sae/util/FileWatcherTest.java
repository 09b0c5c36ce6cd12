package com.renlerex.sae.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renlerex.sae.redox.ExternalFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class FileWatcherTest
{
	private final List<ExternalFile> changed = new ArrayList<ExternalFile>();
	private final List<ExternalFile> deleted = new ArrayList<ExternalFile>();

	private final FileWatcher watcher = new FileWatcher()
	{
		@Override
		protected void onChange(ArrayList<ExternalFile> modified)
		{
			changed.addAll(modified);
		}

		@Override
		protected void filesDeleted(ArrayList<ExternalFile> files)
		{
			deleted.addAll(files);
		}
	};

	/**
	 * The source file of a model is reported once when it changed after import (on the poll after
	 * the change is first seen), and reported when it is deleted.
	 */
	@Test
	public void changedSourceFileIsReportedOnceAndDeletedOneToo() throws Exception
	{
		File ifc = File.createTempFile("model", ".ifc");
		ifc.setLastModified(1000000L);
		ExternalFile source = new ExternalFile(ifc, "IFC");
		source.setTimeStamp(ifc.lastModified());
		watcher.addFile(source);

		watcher.run();
		assertTrue(changed.isEmpty());
		ifc.setLastModified(2000000L);
		watcher.run();
		assertTrue(changed.isEmpty());
		watcher.run();
		watcher.run();
		assertEquals(1, changed.size());
		assertEquals(new ExternalFile(ifc.toURI().toURL(), "IFC"), changed.get(0));

		assertTrue(ifc.delete());
		watcher.run();
		assertEquals(source, deleted.get(0));
	}
}
