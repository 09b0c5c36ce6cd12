/*
 * Binds a UDPMessageReceiver to a free loopback port and runs it on its own thread, with a
 * listener that forwards parsed JSON objects into a queue. It then sends one datagram of plain
 * text and one of JSON. The test waits for the JSON message and reads a nested value from it. It
 * then checks that the plain text gave no listener call.
 */
package com.renlerex.net.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.simple.JSONObject;
import org.junit.Test;

public class UDPMessageReceiverTest
{
	/** A camera message sent to -networking:<port> reaches the JSON listener; text that is not JSON is dropped. */
	@Test
	public void cameraMessageOnLoopbackReachesListener() throws Exception
	{
		// Binding a probe socket to port 0 asks the system for a free port. The probe is closed
		// before the receiver binds that port.
		int port;
		try (DatagramSocket probe = new DatagramSocket(0))
		{
			port = probe.getLocalPort();
		}
		UDPMessageReceiver receiver = new UDPMessageReceiver(port);
		// The listener runs on the receiver's thread, and the blocking queue hands each object to
		// the test thread.
		final BlockingQueue<JSONObject> received = new LinkedBlockingQueue<JSONObject>();
		receiver.addMessageListener(new JSONMessageListener()
		{
			@Override
			public void JSONMessageReceived(JSONObject object)
			{
				received.add(object);
			}
		});
		Thread thread = new Thread(receiver);
		// A daemon thread does not keep the JVM alive after the test, since the receiver is never
		// stopped.
		thread.setDaemon(true);
		thread.start();

		try (DatagramSocket sender = new DatagramSocket())
		{
			for (String text : new String[] { "not json",
				"{\"CameraEvent\":{\"Translation\":{\"x\":1.0,\"y\":2.5,\"z\":-3.0}}}" })
			{
				byte[] data = text.getBytes(StandardCharsets.UTF_8);
				sender.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), port));
			}
		}
		// Waits up to 10 seconds; a null result means nothing arrived.
		JSONObject message = received.poll(10, TimeUnit.SECONDS);
		assertNotNull(message);
		JSONObject translation = (JSONObject) ((JSONObject) message.get("CameraEvent")).get("Translation");
		// json-simple parses 2.5 as a Double, so the cast holds.
		assertEquals(2.5, (Double) translation.get("y"), 0);
		// The plain text was sent before the JSON, so an empty queue here shows it produced no
		// listener call.
		assertEquals(0, received.size());
	}
}
