package com.renlerex.sae.util;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Vector;

/**
 * Java server implementation.
 * Receives messages from a port and directs them to message listeners.
 */
public class SocketServer
implements Serializable, Runnable, MessageListener {

	/////
	// Constructor
	/////

	/**
	 * Constructor for SocketServer.
	 * @param port the socket number of the listening port
	 * @param outPort the socket number of the output port
	 * @param serverName a name for the threads
	 */
	public SocketServer(int port, int outPort, String serverName) {
		// Set before setInPort, because the listener and awakener thread names are built from it.
		this.serverName = serverName;
		// A bind failure is only printed; the object is still built and the out port is still set,
		// so send keeps working.
		try {
			setInPort(port);
		}
		catch (IOException e) {e.printStackTrace();}
		setOutPort(outPort);
	}

	/////
	// Trace options
	/////
	private transient PrintStream traceStream = System.out;

	public PrintStream getTraceStream() {
		return traceStream;
	}

	public void setTraceStream(PrintStream stream) {
		traceStream = stream;
	}

	protected void trace(String string) {
		if (traceStream != null) {
			traceStream.println(string);
		}
	}

	/////
	// Parameters
	/////
	private int evalTimeOut = 0;
	public void setEvalTimeOut(int milliSeconds) {this.evalTimeOut =
			milliSeconds;}
	
	public int getInPort() {return inSocketNo;}
	public int getOutPort() {return outSocketNo;}
	public void setOutPort(int socketNo) {outSocketNo = socketNo;}
	/**
	 * inSocketNo, socket number for incoming commands
	 */
	private int inSocketNo;
	/**
	 * outSocketNo, socket number for sending reply messages
	 */
	protected int outSocketNo;
	private final String serverName;

	private transient ServerSocket server = null;
	private transient Thread thread;
	private transient AwakenerThread awakener;
	private volatile boolean closed = false;
	private transient Vector pendingSockets = new Vector();
	/**
	 * A byte for signalling the end of a transmission
	 */
	private static final byte END_BYTE = (byte) ';';

	/////
	// Port management
	/////
	public void setInPort(int port) throws IOException {
		// Binds to the loopback address only. A backlog of 0 lets the platform pick its default,
		// and port 0 picks any free port.
		server = new ServerSocket(port, 0, InetAddress.getByName("localhost"));
		thread = new Thread(this, serverName + " (listener " + port + ")");
		thread.start();
		// Watches the listener thread and starts a new one if it dies.
		awakener = new AwakenerThread(port);
		awakener.start();
		// Read back from the socket so that a requested port 0 reports the port actually bound.
		inSocketNo = server.getLocalPort();
	}

	public ServerSocket[] getPendingSockets() {
		return (ServerSocket[]) pendingSockets.toArray(new ServerSocket[0]);
	}

	public String[] reportPendingSockets() {
		ServerSocket[] servers = getPendingSockets();
		String[] strings = new String[servers.length];
		for (int i = 0; i < servers.length; i++) {
			strings[i] = new String(servers[i].toString());
		}
		return strings;
	}

	public String reportStatus() {
		String string = new String("Running thread is " +
				(thread != null && thread.isAlive() ? "alive" : "dead") + "\n" +
				"Running thread is " +
				(thread != null && thread.isInterrupted() ? "" : "not") + "interrupted\n" +
				"Pending sockets are " + "\n");
		String[] pendingSockets = reportPendingSockets();
		for (int i = 0; i < pendingSockets.length; i++) {
			string += (pendingSockets[i] + "\n");
		}
		return string;
	}

	/////
	// General communication
	/////
	/**
	 * Awaits a message.
	 * @param server the listening socket
	 */
	private String receive(ServerSocket server) throws SocketTimedOutException {
		// Listed as pending only while it waits; it is removed on both the timeout path and the
		// normal path.
		pendingSockets.addElement(server);
		trace("Listening to " + new Integer(server.getLocalPort()).toString());
		// Receives a transmission
		byte[] bytes = new byte[200];
		StringBuilder message = new StringBuilder();
		Socket sock = null;
		try {
			sock = server.accept();
		}
		catch (IOException timeOutE) {
			pendingSockets.removeElement(server);
			throw new SocketTimedOutException(server);
		}
		try {
			InputStream in = sock.getInputStream();
			boolean end = false;
			while (!end) {
				int len = in.read(bytes);
				// The sender closed the connection without an end byte
				if (len < 0) {
					break;
				}
				String deltaString = new String(bytes, 0, len);
				// The end byte counts only as the last byte of a read, so "abc;" gives "abc". A
				// ';' elsewhere in a chunk stays in the message.
				if (len > 0 && bytes[len - 1] == END_BYTE) {end = true;}
				if (!end) {
					message.append(deltaString);
				}
				else {
					message.append(deltaString.substring(0, len - 1));
				}
			}
			in.close();
		}
		catch (IOException e) {
			e.printStackTrace(System.out);
			try {
				sock.close();
			}
			catch (IOException closeE) {}
		}

		pendingSockets.removeElement(server);
		// The result is trimmed, so surrounding whitespace never reaches listeners.
		return message.toString().trim();
	}

	/**
	 * Sends a message.
	 * @param message the message
	 */
	public void send(String message) throws Exception {
		send(message, true);
	}

	public void send(String message, boolean trySeveralTimes) throws Exception {
		send(outSocketNo, message, trySeveralTimes);
	}

	public static void send(int socketNo, String message) throws IOException {
		send(socketNo, message, true);
	}

	public static void send(int socketNo, String message,
			boolean trySeveralTimes) throws IOException {
		Socket socket = null;
		int sleepcount = 1;
		// With retries, a refused connection is tried again every 100 ms, and the 21st failure is
		// thrown, about 2 s in all. Without retries, a failed connect returns silently and nothing
		// is sent.
		do {
			DataOutputStream out = null;
			try {
				socket = new Socket("localhost", socketNo);
				sleepcount++;
			}
			catch (IOException e) {
				if (!trySeveralTimes) {
					break;
				}
				if (sleepcount++ > 20) {
					throw e;
				}
				try {
					Thread.sleep(100);
				}
				catch (InterruptedException interruptedEx) {
					// It's ok to ignore interrupts here.
				}
				continue;
			}
			try {
				out = new DataOutputStream(socket.getOutputStream());
				// writeBytes sends only the low byte of each char. END_BYTE follows to mark the
				// end of the message.
				out.writeBytes(message);
				out.write(END_BYTE);
				out.flush();
			}
			catch (Exception e) {
				e.printStackTrace();
				System.out.println(String.valueOf(out));
				System.out.println(message);
			}
			finally {
				if (out != null) out.close();
				if (socket != null) socket.close();
			}
			break;
		}
		while (true);
	}

	/**
	 * Evaluates an expression, that is, sends the message and returns a reply.
	 * @param message the expression to be evaluated
	 * @return the result of the message
	 */
	public String eval(String message) throws SocketTimedOutException,
			java.net.ConnectException {
		String answer = "";
		try {
			// Finds a free socket for the answer
			ServerSocket answerServer = new ServerSocket(0, 0,
					InetAddress.getByName("localhost"));
			try {
				// With the default of 0, accept waits without limit.
				answerServer.setSoTimeout(evalTimeOut);
				send(wrapEvalMessage(answerServer.getLocalPort(), message));
				// Receives the answer
				answer = receive(answerServer);
			}
			finally {
				answerServer.close();
			}
		}
		catch (java.net.ConnectException ce) {
			throw ce;
		}
		catch (SocketException se) {
			se.printStackTrace();
		}
		catch (IOException ioe) {
			ioe.printStackTrace();
		}
		catch (Exception ex) {
			ex.printStackTrace();
			if (ex instanceof SocketTimedOutException)
				throw (SocketTimedOutException) ex;
		}
		return answer;
	}

	public void onInput(String message) {
		fireMessageArrived(new MessageEvent(this, message));
	}

	/**
	 * Implements Runnable
	 */
	public void run() {
		// Timeouts are ignored and the loop keeps listening until close() sets closed.
		while (!closed) {
			String message = null;
			try {
				message = receive(server);
				// Each message runs on its own thread, so a slow listener does not hold up the
				// next accept.
				new MessageEvaluator(message);
			}
			catch (SocketTimedOutException e) {
			}
			catch (Exception ex) {
				System.err.println("Error in message" + message);
				ex.printStackTrace();
			}
		}
	}

	/////
	// Other function
	/////
	/**
	 * Closes the listening port.
	 */
	public void close() throws IOException {
		// Set before closing the socket, so the resulting accept failure ends run() and the
		// awakener does not restart it.
		closed = true;
		if (server != null) server.close();
	}

	/////
	// Classes
	/////
	class AwakenerThread extends Thread {
		AwakenerThread(int port) {
			super(serverName + " (awakener " + port + ")");
		}

		public void run() {
			setPriority(NORM_PRIORITY);
			// Checks the listener every 10 seconds.
			while (!closed) {
				// Restarts the listener thread if it has died
				if (!thread.isAlive() && !closed) {
					// The new thread keeps the old thread's name.
					thread = new Thread(SocketServer.this, thread.getName());
					thread.start();
				}
				try {
					sleep(10000);
				}
				catch (InterruptedException e) {
					System.err.println("AwakenerThread interrupted!");
					e.printStackTrace();
				}
			}
		}
	}

	class MessageEvaluator
	implements Runnable {
		private String message;
		private Thread thread;

		MessageEvaluator(String message) {
			this.message = message;
			// The thread is named after the message text.
			thread = new Thread(this, message);
			thread.start();
		}

		public void run() {
			onInput(this.message);
		}
	}

	/**
	 * Port 5000 and message "x" give "eval%%5000%%x".
	 */
	protected String wrapEvalMessage(int outPort, String message) {
		final String returnValue = "eval%%" +
			new Integer(outPort).toString() + "%%" + message;
		return returnValue;
	}

	/////
	// Rest of the code needed for beanification
	/////
	public synchronized void removeMessageListener(MessageListener l) {
		// Copy-on-write: the list is replaced, never changed in place, so a fire in progress keeps
		// its own snapshot.
		if (messageListeners != null && messageListeners.contains(l)) {
			Vector v = (Vector) messageListeners.clone();
			v.removeElement(l);
			messageListeners = v;
		}
	}

	public synchronized void addMessageListener(MessageListener l) {
		// Adding a listener that is already present changes nothing.
		Vector v = (messageListeners == null ? new Vector(2) :
				(Vector) messageListeners.clone());
		if (!v.contains(l)) {
			v.addElement(l);
			messageListeners = v;
		}
	}

	protected void fireMessageArrived(MessageEvent e) {
		if (messageListeners != null) {
			// Iterates a snapshot without holding the lock. Listeners added meanwhile miss this
			// event.
			Vector listeners = messageListeners;
			int count = listeners.size();
			for (int i = 0; i < count; i++)
				((MessageListener) listeners.elementAt(i)).messageArrived(e);
		}
	}

	// //////
	// MessageListener
	// ////
	public void messageArrived(MessageEvent e) {
		try {
			send(e.getMessage());
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// //////
	// Miscellaneous
	// ////
	private transient Vector messageListeners;

	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		// The sockets and threads are transient, so the saved in port is bound again and both
		// threads are restarted.
		in.defaultReadObject();
		pendingSockets = new Vector();
		setInPort(inSocketNo);
	}
}
