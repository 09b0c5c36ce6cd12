package com.renlerex.saf.plugins.dwgplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.renlerex.saf.plugins.dwgplugin.data.DwgItem;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A DWG file is opened and parsed through DwgFile on the native proxy, here the stand-in of
 * stubs/dwg, which is built with gcc for the test (skipped without gcc). DwgIntegration and
 * DwgSupport read the session, so the callbacks go to a recorder.
 */
public class DwgFileTest
{
	@ClassRule
	public static final TemporaryFolder FOLDER = new TemporaryFolder();

	@BeforeClass
	public static void loadStandIn() throws Exception
	{
		File library = new File(FOLDER.getRoot(), "libDwgHandler64.so");
		String include = System.getProperty("java.home") + "/include";
		int exit;
		try {
			exit = new ProcessBuilder("gcc", "-shared", "-fPIC", "-I" + include, "-I" + include + "/linux",
					"-o", library.getPath(), "stubs/dwg/DwgHandler.c").inheritIO().start().waitFor();
		} catch (java.io.IOException e) {
			exit = -1;
		}
		assumeTrue("gcc and the JDK headers are needed to build the DWG proxy stand-in", exit == 0);
		System.load(library.getAbsolutePath());
	}

	private final List<String> calls = new ArrayList<>();

	private final DwgIntegrationInterface integration = new DwgIntegrationInterface()
	{
		@Override
		public void add(DwgItem data)
		{
			calls.add("add " + data);
		}

		@Override
		public void inform(int resultCode)
		{
			calls.add("inform " + resultCode);
		}

		@Override
		public void inform(int resultCode, String arg1)
		{
			calls.add("inform " + resultCode + " " + arg1);
		}

		@Override
		public void end()
		{
			calls.add("end");
		}
	};

	private final DwgProgressInterface progress = new DwgProgressInterface()
	{
		@Override
		public void start(int max)
		{
			calls.add("start " + max);
		}

		@Override
		public boolean increment(int units)
		{
			calls.add("increment " + units);
			return true;
		}

		@Override
		public void end()
		{
			calls.add("progress end");
		}
	};

	/** The import opens the file, parses it once to its ending result and releases the proxy. */
	@Test
	public void importParsesOnceToItsResult() throws Exception
	{
		File dwg = FOLDER.newFile("plan.dwg");
		Files.write(dwg.toPath(), "AC1032\0\0\0\0\0".getBytes(StandardCharsets.US_ASCII));
		DwgFile file = new DwgFile(dwg.getAbsolutePath());
		DwgResult result = new DwgResult();
		file.open(result);
		assertTrue(result.isFullySucceeded());

		assertTrue(file.parseData(integration, progress));
		assertFalse(file.isAlive());
		assertFalse(file.parseData(integration, progress));
		assertEquals(List.of("start -1", "inform " + DwgResult.NO_OBJECTS, "end"), calls);
	}
}
