package com.renlerex.smp.integration;

import java.io.InputStream;

/**
 * Receives the content of a download from the service.
 */
public interface InputStreamHandler {

	/**
	 * @return true if the whole stream was handled
	 */
	boolean handle(InputStream inputStream, long streamLength, String fileName);
}
