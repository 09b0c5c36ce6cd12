/*
 * Parses each message text as JSON and passes it to the subclass when it is an object; anything
 * else is logged as a warning and dropped.
 */
package com.renlerex.net.receiver;

import com.renlerex.sae.util.MessageEvent;
import com.renlerex.sae.util.MessageListener;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Listener for messages that are JSON objects; other messages are logged and dropped.
 */
public abstract class JSONMessageListener implements MessageListener
{
	private static final Logger LOG = LoggerFactory.getLogger(JSONMessageListener.class);

	@Override
	public void messageArrived(MessageEvent e)
	{
		// Only ParseException is caught, so an exception thrown by the subclass handler reaches
		// the caller of messageArrived.
		try
		{
			Object object = new JSONParser().parse(e.getMessage());
			// Arrays, strings and numbers parse without error but are not objects, so they are
			// dropped here.
			if (object instanceof JSONObject)
			{
				JSONMessageReceived((JSONObject) object);
			}
			else
			{
				LOG.warn("Message is not a JSON object: " + e.getMessage());
			}
		}
		catch (ParseException ex)
		{
			LOG.warn("Message is not JSON: " + e.getMessage());
		}
	}

	/**
	 * Called once per message that parses to a JSON object, on the thread that delivered the
	 * message.
	 */
	public abstract void JSONMessageReceived(JSONObject object);
}
