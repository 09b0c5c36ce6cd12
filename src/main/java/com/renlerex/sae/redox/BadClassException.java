/*
 * Checked exception that carries only a message string.
 */
package com.renlerex.sae.redox;

public class BadClassException extends Exception {

	static final long serialVersionUID = 2080279868114446108L;
	
	public BadClassException(String s) {
		super(s);
	}
}
