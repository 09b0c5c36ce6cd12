package com.renlerex.sae.util;

import java.net.ServerSocket;

/**
 * An exception that is thrown if a SocketServer does not receive the
 * information in time.
 */
public class SocketTimedOutException
extends Exception {

	/**
	 * evalMessage stays "" when the single-argument constructor is used.
	 */
	public ServerSocket socket = null;
	public String evalMessage = "";

	/**
	 * A Constructor.
	 * 
	 * @param evalMessage The message that caused the socket to be in use
	 * 
	 * @param socket The pending socket.
	 */
	public SocketTimedOutException(String evalMessage, ServerSocket socket) {
		// socket must not be null, because its port is read for the message.
		super("Socket " + socket.getLocalPort() +
				" timed out when waiting for reply to " + evalMessage);
		this.evalMessage = evalMessage;
		this.socket = socket;
	}

	/**
	 * A Constructor.
	 * 
	 * @param socket The pending socket.
	 */
	public SocketTimedOutException(ServerSocket socket) {
		super("Socket in port " + socket.getLocalPort() + " timed out");
		this.socket = socket;
	}
}
