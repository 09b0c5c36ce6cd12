/*
 * EventListener with one callback, messageArrived, which receives a MessageEvent and its text.
 */
package com.renlerex.sae.util;

import java.util.EventListener;

public interface MessageListener extends EventListener
{
	public void messageArrived(MessageEvent e);
}
