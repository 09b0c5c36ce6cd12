/*
 * Compiles JavaScript with the rhino script engine into implementations of Java interfaces, and
 * publishes objects from registerInstance as script variables. validate runs the same compilation
 * and reports any failure in an error dialog. The class also converts script text to and from
 * AES/CBC cipher text, encoded as Base64 with a marker prefix, and reads a session module flag
 * that decides whether scripts may be edited.
 */
package com.renlerex.saf.core.javascript;

import com.renlerex.sae.redox.Session;
import com.renlerex.saf.core.Application;

import java.awt.Component;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;
import javax.swing.JOptionPane;

import java.util.Base64;

/**
 * JavaScript utils
 */
public final class JavaScriptUtils
{
	/**
	 * Shared by every later getInterface call. Registering a name again replaces the object stored
	 * under it.
	 */
	private static HashMap<String, Object> extMap = new HashMap<String, Object>(1);

	private JavaScriptUtils()
	{
	}

	private static void showErrorMessage(String message, Component parent)
	{
		String title = Application.getResources().getString("JavaScriptUtils.FormatError.Title");
		JOptionPane.showMessageDialog(parent, message, title, JOptionPane.ERROR_MESSAGE);
	}
	
	public static void registerInstance(String shortName, Object instance)
	{
		extMap.put(shortName, instance);
	}

	/**
	 * Validates that javascript is accepted by interface.
	 *
	 * @param invocableInterface - Expected interface
	 * @param javaScript - JavaScript to be validated
	 * @param javaScriptFunction - Function name used in the error message
	 * @param errorMessageParent - Component to use as the parent for any possible JavaScript error
	 *        message popup
	 * @return true if java script is OK
	 */
	public static boolean validate(Class<?> invocableInterface, String javaScript, String javaScriptFunction,
								   Component errorMessageParent)
	{
		// The compiled result is discarded, because only whether compilation throws matters. An
		// engine that is not Invocable returns null and still counts as valid.
		try
		{
			// validate java script
			getInterface(invocableInterface, javaScript, javaScriptFunction);
			return true;
		}
		catch (NoSuchMethodError e)
		{
			e.printStackTrace();
			showErrorMessage(e.getLocalizedMessage(),
			                 errorMessageParent);
		}
		catch (ScriptException e)
		{
			e.printStackTrace();
			showErrorMessage(e.getLocalizedMessage(),
							 errorMessageParent);
		}
		return false;
	}

	public static <T> T getInterface(Class<T> invocableInterface, String script, String javaScriptFunction)
			throws ScriptException, NoSuchMethodError
	{
		ScriptEngineManager mgr = new ScriptEngineManager();
		// Each call creates a new manager and engine, so one script never sees another script's
		// globals.
		ScriptEngine engine = mgr.getEngineByName("rhino");
		
		// Registered instances are published to the script as variables.
		for (Map.Entry<String, Object> entry : extMap.entrySet())
		{
			engine.put(entry.getKey(), entry.getValue());
		}
		
		// Variables are put before eval so that top-level script code can already refer to them.
		engine.eval(script);

		if (engine instanceof Invocable)
		{
			Invocable invocable = (Invocable) engine;
			// implement the interface with the functions of the script
			T valueGetter = invocable.getInterface(invocableInterface);
			// Invocable.getInterface returns null when the script lacks functions for the
			// interface's methods. That case becomes a NoSuchMethodError that names the function.
			if (valueGetter == null)
			{
				throw new NoSuchMethodError("No interface matching: " + javaScriptFunction);
			}
			return valueGetter;
		}
		return null;
	}

	public static String encryptJavaScript(String plainText)
	{
		EncryptUtils encryptUtils = new EncryptUtils();
		return encryptUtils.encrypt(plainText);
	}

	public static String decryptJavaScript(String encryptedText)
	{
		EncryptUtils encryptUtils = new EncryptUtils();
		return encryptUtils.decrypt(encryptedText);
	}

	/**
	 * JavaScript field editing is enabled by Redox module ids.
	 *
	 * @return true if the session's modules include the JavaScript editing module bit.
	 */
	public static boolean isJavaScriptEditingEnabled()
	{
		// Tests a single bit of the session's module mask; the other bits have no effect on the
		// result.
		return (Session.getModules() & 8) != 0;
	}

	private static final class EncryptUtils
	{
		private Cipher aesCipher = null;

		/**
		 * Marks encrypted text. decrypt returns any text without this prefix unchanged.
		 */
		private final String encryptionIndicator = "[>=|=<]";
		private final SecretKeySpec keySpec;
		private final IvParameterSpec ivSpec;
		private final Base64.Encoder encoder;
		private final Base64.Decoder decoder;

		EncryptUtils()
		{
			// MIME encoding wraps the output in 76-character lines joined by newlines. The MIME
			// decoder skips those separators, so the wrapped text decodes back.
			encoder = Base64.getMimeEncoder(76, new byte[] { '\n' });
			decoder = Base64.getMimeDecoder();
			String skey = "AES_KEY_16_BYTES";
			String ivx = "5454545454545454";
			keySpec = new SecretKeySpec(skey.getBytes(), "AES");
			ivSpec = new IvParameterSpec(ivx.getBytes());
			try
			{
				aesCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			}
			catch (NoSuchAlgorithmException e)
			{
				e.printStackTrace();
			}
			catch (NoSuchPaddingException e)
			{
				e.printStackTrace();
			}
		}

		String encrypt(String text)
		{
			String encrypted = null;
			try
			{
				// init runs before each doFinal, which resets the cipher to encrypt mode with the
				// same key and IV.
				aesCipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
				byte[] byteCipherText = aesCipher.doFinal(text.getBytes());
				encrypted = encoder.encodeToString(byteCipherText);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// The result is the marker followed by the Base64 cipher text.
			return encryptionIndicator + new String(encrypted);
		}

		String decrypt(String encryptedText)
		{
			if (!encryptedText.startsWith(encryptionIndicator))
			{
				return encryptedText;
			}

			// startsWith guarantees that indexOf returns 0 here, so this only strips the marker.
			String text = encryptedText.substring(
					encryptedText.indexOf(encryptionIndicator) + encryptionIndicator.length());
			byte[] byteDecryptedText = null;
			try
			{
				aesCipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
				byte[] decoded = decoder.decode(text);
				byteDecryptedText = aesCipher.doFinal(decoded);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return new String(byteDecryptedText);
		}

	}
}
