package com.renlerex.net.receiver;

import com.renlerex.sae.util.MessageEvent;
import com.renlerex.sae.util.MessageListener;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Receives text messages from outside the program, while it runs, and hands each one to the
 * listeners.
 */
public abstract class MessageReceiver implements Runnable
{
	private final CopyOnWriteArrayList<MessageListener> listeners = new CopyOnWriteArrayList<MessageListener>();

	public void addMessageListener(MessageListener listener)
	{
		listeners.addIfAbsent(listener);
	}

	protected void fireMessageArrived(String message)
	{
		MessageEvent event = new MessageEvent(this, message);
		for (MessageListener listener : listeners)
		{
			listener.messageArrived(event);
		}
	}
}
