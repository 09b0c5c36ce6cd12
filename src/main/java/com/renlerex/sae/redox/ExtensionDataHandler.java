package com.renlerex.sae.redox;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stores data of a plug-in as an entry of its own in the model file.
 */
public interface ExtensionDataHandler
{
	/**
	 * @return name of the entry in the model file
	 */
	public String getKey();

	public void writeData(OutputStream outputStream) throws IOException;

	public void readData(InputStream inputStream) throws IOException;
}
