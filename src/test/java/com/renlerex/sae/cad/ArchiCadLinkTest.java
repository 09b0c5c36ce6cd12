/*
 * Drives the CAD message path end to end. A MessageReceiver listens on a free local port,
 * CadPeer.main connects and sends a session, and each parsed message reaches a recording
 * dispatcher that queues its (task, params) pair. The test thread drains that queue with a timeout
 * and checks names, order and parameter types. Two more tests call ArchiCadMessageCompiler
 * directly: one checks that input outside the grammar is refused, and one checks that a dispatcher
 * returning text sends it back to NewArchiCadInterface.SEND_PORT. The dispatcher is set through a
 * static setter, so each test installs its own before anything is parsed.
 */
package com.renlerex.sae.cad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.junit.Assume.assumeNoException;

import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.TransformationMatrix;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

import cadpeer.CadPeer;

/**
 * The messages of the CAD add-on (the stand-in peer of stubs/cadpeer) arrive over the link
 * socket and reach the dispatcher as the tasks and parameter types NewArchiCadInterface reads.
 */
public class ArchiCadLinkTest
{
	/**
	 * The receiver's thread fills this queue and the test thread drains it, so a blocking queue
	 * lets next() wait for messages without extra locking.
	 */
	private final BlockingQueue<Object[]> tasks = new LinkedBlockingQueue<>();
	private MessageReceiver receiver;

	/**
	 * Records each dispatched task together with its parameter array. It answers with an empty
	 * reply, unlike the replying dispatcher in replyReachesTheAddOn.
	 */
	private final ArchiCadMessageDispatcher recorder = (task, params) -> {
		tasks.add(new Object[] { task, params });
		return "";
	};

	/**
	 * Closes the receiver after each test so its server socket does not keep the port bound. Tests
	 * that only parse text never create a receiver, hence the null check.
	 */
	@After
	public void closeReceiver()
	{
		if (receiver != null) {
			receiver.close();
		}
	}

	private Object[] next() throws InterruptedException
	{
		// Waits at most ten seconds for one message. A null result means nothing arrived in time,
		// and the assertion then fails the test instead of letting it hang.
		Object[] task = tasks.poll(10, TimeUnit.SECONDS);
		assertNotNull("no message arrived", task);
		return task;
	}

	/** Opening, importing and closing a model; a second session on a new connection is read too. */
	@Test
	public void peerMessagesReachTheDispatcher() throws Exception
	{
		int port;
		// Binding port 0 lets the system pick a free port. The probe is closed at once so
		// MessageReceiver can bind the same number.
		try (ServerSocket probe = new ServerSocket(0)) {
			port = probe.getLocalPort();
		}
		receiver = new MessageReceiver(port, false);
		ArchiCadMessageCompiler.setDispatcher(recorder);
		new Thread(receiver, "MessageReceiver test").start();
		// Polls up to 50 × 100 ms = 5 seconds until the receiver thread has opened its server
		// socket, so the peer does not connect before anything listens.
		for (int i = 0; i < 50 && receiver.serverSocket == null; i++) {
			Thread.sleep(100);
		}
		// A Windows path with backslashes and embedded quotes: both must survive the message
		// syntax and arrive unchanged.
		String path = "C:\\models\\\"house\".pln";
		CadPeer.main(new String[] { Integer.toString(port), path });

		List<String> names = new ArrayList<>();
		// The session must produce exactly eleven messages. They are read in arrival order, so the
		// list compare below checks the names and their sequence together.
		Object[][] params = new Object[11][];
		for (int i = 0; i < 11; i++) {
			Object[] task = next();
			names.add((String) task[0]);
			params[i] = (Object[]) task[1];
		}
		assertEquals(Arrays.asList("REGISTER", "MODEL_OPENED", "CHECK_MODELS", "START", "ELEMENTS", "STOREY",
				"WALL", "EXTRUSION", "LAYER", "END", "MODEL_CLOSED"), names);
		// The second REGISTER parameter is read as a number whatever boxed type it arrives as, and
		// must equal 21.
		assertEquals(21.0, Double.parseDouble(params[0][1].toString()), 0);
		assertEquals(path, params[1][0]);
		assertEquals(Arrays.asList(path, ""), Arrays.asList(params[2]));
		// equals compares boxed types, so these checks fix the type each value arrives as: Integer
		// 0 and Double 0.0 here; Long 1, Integer 0 and Double 2.4E9 in the wall.
		assertEquals(Arrays.asList("BS0", 0, "Ground floor", 0.0), Arrays.asList(params[5]));
		Object[] wall = params[6];
		assertEquals(15, wall.length);
		assertEquals(1L, wall[1]);
		assertEquals(0, wall[5]);
		assertEquals(2.4E9, wall[9]);
		// The last wall parameter arrives as a list of Point, compared element by element.
		assertEquals(Arrays.asList(new Point(0, 0, 0), new Point(4000, 0, 0)), wall[14]);
		Object[] extrusion = params[7];
		// The fourth EXTRUSION parameter is a Vector that pairs an id with a TransformationMatrix
		// built from 16 values, here the identity.
		Vector<?> idMat = (Vector<?>) extrusion[3];
		assertEquals("W1", idMat.get(0));
		assertEquals(new TransformationMatrix(new double[] { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 }),
				idMat.get(1));
		assertEquals(new Point(0, 200, 0), ((Vector<?>) ((Vector<?>) extrusion[1]).get(0)).get(3));
		// END carries no parameters and arrives as an empty array.
		assertEquals(0, params[9].length);

		// A second run opens a new connection to the same receiver. Its REGISTER shows the
		// receiver still accepts connections after the first session ends.
		CadPeer.main(new String[] { Integer.toString(port), path });
		assertEquals("REGISTER", next()[0]);
	}

	/**
	 * Re-initialises the static parser on the given UTF-8 text and calls message() until it
	 * returns null. The loop has no body because each message is dispatched as it is parsed.
	 */
	private static void parse(String messages) throws ParseException
	{
		ArchiCadMessageCompiler.ReInit(new ByteArrayInputStream(messages.getBytes(StandardCharsets.UTF_8)), "UTF-8");
		while (ArchiCadMessageCompiler.message() != null) {
		}
	}

	/** Input out of the grammar is refused: a syntax error as ParseException, a stray character as TokenMgrError. */
	@Test
	public void malformedMessagesAreRefused() throws Exception
	{
		ArchiCadMessageCompiler.setDispatcher(recorder);
		// The Java literal gives the message text "a\\b", which must arrive as a\b with a single
		// backslash.
		parse("UNIDLIST ( [ \"a\\\\b\" , \"c\" ] ) ;\nDUMMY();");
		assertEquals(Arrays.asList("a\\b", "c"), ((Object[]) next()[1])[0]);
		assertEquals("DUMMY", next()[0]);
		// Each input tokenises but breaks the grammar: a missing comma, a message cut off at end
		// of input, angle brackets, and 3000000000, which lies past the int range.
		for (String bad : new String[] { "WALL(1 2);", "WALL(1);WALL(", "STOREY(<1, 2>);", "W(3000000000);" }) {
			try {
				parse(bad);
				fail(bad);
			} catch (ParseException e) {
				// expected
			}
		}
		// Here the tokenizer itself fails: '#' matches no token, and the unterminated string runs
		// to end of input.
		for (String bad : new String[] { "WALL(#);", "WALL(\"open" }) {
			try {
				parse(bad);
				fail(bad);
			} catch (TokenMgrError e) {
				// expected
			}
		}
	}

	/** A non-empty reply of the dispatcher goes to the port the add-on listens on, ended by ';'. */
	@Test
	public void replyReachesTheAddOn() throws Exception
	{
		ServerSocket addOn = null;
		try {
			// Binds the fixed add-on port on loopback with a backlog of 1. If the port is taken,
			// assumeNoException skips the test rather than failing it.
			addOn = new ServerSocket(NewArchiCadInterface.SEND_PORT, 1, InetAddress.getLoopbackAddress());
		} catch (IOException e) {
			assumeNoException("the add-on port is in use", e);
		}
		try (ServerSocket server = addOn) {
			// The ten-second accept timeout keeps the test from hanging if no reply connection
			// arrives.
			server.setSoTimeout(10000);
			// Builds the reply from the first parameter, so the expected bytes are
			// RoxContinue~a.pln followed by the ';' terminator.
			ArchiCadMessageCompiler.setDispatcher((task, params) -> "RoxContinue~" + params[0]);
			parse("CHECK_MODELS(\"a.pln\", \"\");");
			try (Socket socket = server.accept(); InputStream in = socket.getInputStream()) {
				// readAllBytes returns only at end of stream, so this check also depends on the
				// sender closing the connection after its one reply.
				assertEquals("RoxContinue~a.pln;", new String(in.readAllBytes(), StandardCharsets.US_ASCII));
			}
		}
	}
}
