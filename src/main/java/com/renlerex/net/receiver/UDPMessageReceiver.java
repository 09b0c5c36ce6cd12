package com.renlerex.net.receiver;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Receives messages as UDP datagrams (UTF-8 text, one message each) on a port of this machine.
 */
public class UDPMessageReceiver extends MessageReceiver
{
	private static final Logger LOG = LoggerFactory.getLogger(UDPMessageReceiver.class);

	private final DatagramSocket socket;

	/**
	 * @throws SocketException if the port cannot be listened on
	 */
	public UDPMessageReceiver(int port) throws SocketException
	{
		socket = new DatagramSocket(port);
	}

	/**
	 * Receives until the socket fails.
	 */
	@Override
	public void run()
	{
		byte[] buffer = new byte[65536];
		while (!socket.isClosed())
		{
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			try
			{
				socket.receive(packet);
				fireMessageArrived(new String(packet.getData(), packet.getOffset(), packet.getLength(), StandardCharsets.UTF_8));
			}
			catch (IOException e)
			{
				LOG.error("Receiving UDP messages stopped", e);
				socket.close();
			}
			catch (RuntimeException e)
			{
				LOG.error("Error in handling UDP message", e);
			}
		}
	}
}
