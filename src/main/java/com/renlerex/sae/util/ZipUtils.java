/*
 * Unpacks a zip archive into a folder and packs a folder tree into a zip archive, both through one
 * buffered copy loop. Extraction resolves each entry to its canonical path and refuses any entry
 * that would land outside the target folder. Packing walks the tree recursively and names each
 * entry by its path below the root.
 */
package com.renlerex.sae.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtils
{
	/**
	 * Unpacks the zip file into the directory, keeping the folders of its entries.
	 */
	public static void extract(File zipFile, File directory) throws IOException
	{
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile)))
		{
			ZipEntry entry;
			// The canonical form resolves ".." and symbolic links, so the check below sees where
			// an entry really lands.
			String dirPath = directory.getCanonicalPath();
			while ((entry = in.getNextEntry()) != null)
			{
				File file = new File(directory, entry.getName());
				String filePath = file.getCanonicalPath();
				// Appending the separator stops a sibling such as /data/out2 from passing as
				// inside /data/out.
				if (!filePath.equals(dirPath) && !filePath.startsWith(dirPath + File.separator))
				{
					throw new IOException("Entry is outside of the target directory: " + entry.getName());
				}
				if (entry.isDirectory())
				{
					file.mkdirs();
				}
				else
				{
					// Parent folders are made for each file because an archive need not list its
					// folder entries first, or at all.
					file.getParentFile().mkdirs();
					try (OutputStream out = new FileOutputStream(file))
					{
						// ZipInputStream stops reading at the end of the current entry, so only
						// this entry's bytes are written.
						copy(in, out);
					}
				}
			}
		}
	}

	/**
	 * Packs the files below the directory into the zip file, named relative to the directory.
	 */
	public static void zipDirectory(File directory, File zipFile) throws IOException
	{
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile)))
		{
			zip(directory, "", out);
		}
	}

	private static void zip(File directory, String prefix, ZipOutputStream out) throws IOException
	{
		File[] files = directory.listFiles();
		// listFiles gives null when the path is not a readable directory, and then nothing is
		// added.
		if (files == null)
		{
			return;
		}
		for (File file : files)
		{
			if (file.isDirectory())
			{
				// Entry names use "/" on every platform. Folders get no entries of their own, so
				// empty folders are not stored.
				zip(file, prefix + file.getName() + "/", out);
			}
			else
			{
				out.putNextEntry(new ZipEntry(prefix + file.getName()));
				try (InputStream in = new FileInputStream(file))
				{
					copy(in, out);
				}
				// This ends the entry before the next putNextEntry. The zip stream itself stays
				// open for the caller.
				out.closeEntry();
			}
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException
	{
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0)
		{
			out.write(buffer, 0, n);
		}
	}
}
