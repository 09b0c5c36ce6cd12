/*
 * Copies another filter's extensions and description, but rejects null files and directories,
 * which the base filter accepts.
 */
package com.renlerex.sae.util;

import java.io.File;

/**
 * FileTypeFilter that filter other than files.
 */
public class FileOnlyFilter extends FileTypeFilter {

	public FileOnlyFilter(FileTypeFilter filter) {
		super(filter.getExtensions(), filter.getDescription());
	}

	@Override
	public boolean accept(File file) {
		return file != null && !file.isDirectory() && super.accept(file);
	}

}
