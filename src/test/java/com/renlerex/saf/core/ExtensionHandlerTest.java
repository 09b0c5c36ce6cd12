/*
 * Drives an ExtensionHandler over a temporary products folder, using products parsed from JSON
 * with Jackson and downloads that are zips holding a single readme. A restart is simulated by
 * building a new handler on the same folder and calling loadExtensions. The installed version is
 * then checked by reading the readme in the product's folder. The last test builds an unsigned jar
 * and expects JarCertificateChecker to reject it.
 */
package com.renlerex.saf.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.renlerex.sae.util.Utils;
import com.renlerex.saf.core.ExtensionHandler.Status;
import com.renlerex.smp.data.dataobject.product.SMPProduct;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Solution centre: an extension is installed from its download, an update is staged until the
 * next start and swapped in there, a removed extension's folder is deleted at the next start; an
 * unsigned library jar is refused.
 */
public class ExtensionHandlerTest
{
	/**
	 * Each test gets its own folder, removed after the test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The product id is always p1; only the version varies, and status compares it with what is
	 * installed.
	 */
	private static SMPProduct product(String version) throws IOException
	{
		return new ObjectMapper().readValue("{\"productId\":\"p1\",\"name\":\"Tools\",\"versionList\":[{\"number\":\""
			+ version + "\"}]}", SMPProduct.class);
	}

	/**
	 * The readme's text tells which download ended up installed.
	 */
	private File download(String text) throws IOException
	{
		File zip = tmp.newFile();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip)))
		{
			out.putNextEntry(new ZipEntry("Documents/readme.txt"));
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
		return zip;
	}

	/**
	 * The product's files live in a folder named by its id.
	 */
	private static String readme(File products) throws IOException
	{
		return new String(Files.readAllBytes(new File(products, "p1/Documents/readme.txt").toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void installUpdateAndRemoveTakeEffectAtTheNextStart() throws IOException
	{
		File products = tmp.newFolder();
		ExtensionHandler handler = new ExtensionHandler(products, null);
		assertEquals(Status.NotInstalled, handler.getExtensionStatus(product("1.0")));

		// The download holds no plug-in, so the install returns an empty array.
		assertArrayEquals(new PlugInInterface[0], handler.installExtension(product("1.0"), download("one")));
		assertEquals(Status.UpToDate, handler.getExtensionStatus(product("1.0")));
		assertEquals("one", readme(products));

		// 1.1 against an installed 1.0 is an update. Installing it only stages it, so the readme
		// still says "one".
		assertEquals(Status.UpdatesAvailable, handler.getExtensionStatus(product("1.1")));
		handler.installExtension(product("1.1"), download("two"));
		assertEquals(Status.InstallPending, handler.getExtensionStatus(product("1.1")));
		assertEquals("one", readme(products));

		// next start: the records are read back from the products folder
		handler = new ExtensionHandler(products, null);
		// The new handler reads the records back from the folder, and loadExtensions swaps the
		// staged 1.1 in.
		handler.loadExtensions();
		assertEquals(Status.UpToDate, handler.getExtensionStatus(product("1.1")));
		assertEquals("two", readme(products));

		handler.removeExtension(product("1.1"));
		assertEquals(Status.UninstallPending, handler.getExtensionStatus(product("1.1")));
		// A third handler carries out the pending removal; the earlier handler must then report
		// NotInstalled.
		new ExtensionHandler(products, null).loadExtensions();
		assertFalse(new File(products, "p1").exists());
		assertEquals(Status.NotInstalled, handler.getExtensionStatus(product("1.1")));
	}

	@Test
	public void failedUpdateKeepsTheInstalledVersion() throws IOException
	{
		File products = tmp.newFolder();
		ExtensionHandler handler = new ExtensionHandler(products, null);
		handler.installExtension(product("1.0"), download("one"));

		File broken = download("two");
		byte[] bytes = Files.readAllBytes(broken.toPath());
		// cut inside the entry's data, behind its 50-byte local header
		Files.write(broken.toPath(), Arrays.copyOf(bytes, 52));
		handler.installExtension(product("1.1"), broken);
		// The broken update is not staged: the status stays UpdatesAvailable instead of
		// InstallPending, and a restart keeps "one".
		assertEquals(Status.UpdatesAvailable, handler.getExtensionStatus(product("1.1")));

		new ExtensionHandler(products, null).loadExtensions();
		assertEquals("one", readme(products));
	}

	@Test
	public void updateWhoseSwapFailedIsSwappedInAtTheNextStart() throws IOException
	{
		File products = tmp.newFolder();
		ExtensionHandler handler = new ExtensionHandler(products, null);
		handler.installExtension(product("1.0"), download("one"));
		handler.installExtension(product("1.1"), download("two"));
		// a start deleted the installed folder and then failed to rename the staged one over it
		Utils.deleteRecursive(new File(products, "p1"));

		// The staged copy from the second install is still there, so the restart installs it even
		// though the installed folder is gone.
		new ExtensionHandler(products, null).loadExtensions();
		assertEquals("two", readme(products));
	}

	@Test
	public void unsignedLibraryIsRefused() throws IOException
	{
		File jar = tmp.newFile("lib.jar");
		// The manifest is empty and no signature files are written; the class entry's three bytes
		// are not a real class.
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), new Manifest()))
		{
			out.putNextEntry(new ZipEntry("a/A.class"));
			out.write(new byte[] { 1, 2, 3 });
		}
		assertFalse(JarCertificateChecker.checkIntegrity(jar.toURI().toURL()));
	}
}
