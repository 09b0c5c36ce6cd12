/*
 * Checked exception that the STEP reader throws, with an optional underlying cause.
 */
package com.renlerex.ifc.compiler;

public class ParseException extends Exception {

	public ParseException(String message) {
		super(message);
	}

	public ParseException(String message, Throwable cause) {
		super(message, cause);
	}
}
