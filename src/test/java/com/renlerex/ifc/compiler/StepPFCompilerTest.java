/*
 * Feeds byte arrays to StepPFCompiler.parseStepFile under a chosen charset and expects a
 * ParseException with the message "MALFORMED". The charset is static state on StepPFCompiler, so
 * every test ends by resetting it.
 */
package com.renlerex.ifc.compiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;

/** The import shows its "malformed file" message for input that is not a STEP file of the chosen charset. */
public class StepPFCompilerTest
{
	/**
	 * Restores ISO-8859-1 so that the charset a test sets does not carry over to later tests.
	 */
	@After
	public void resetCharset()
	{
		StepPFCompiler.setCharset(StandardCharsets.ISO_8859_1);
	}

	private static void assertMalformed(byte[] file, Charset charset) throws Exception
	{
		StepPFCompiler.setCharset(charset);
		try
		{
			StepPFCompiler.parseStepFile(new ByteArrayInputStream(file), null, true);
			// Parsing without an exception fails the test.
			fail();
		}
		catch (ParseException e)
		{
			assertEquals("MALFORMED", e.getMessage());
		}
	}

	@Test
	public void garbledOrUndecodableInputIsMalformed() throws Exception
	{
		// In ISO-8859-1 the é is one byte that, followed by a quote, is not a valid UTF-8
		// sequence. Reading it as UTF-8 therefore cannot decode it.
		byte[] latin1 = "ISO-10303-21;\nHEADER;\nFILE_DESCRIPTION(('Caf\u00e9'),'2;1');\n".getBytes(StandardCharsets.ISO_8859_1);
		assertMalformed(latin1, StandardCharsets.UTF_8);
		// This pure ASCII text decodes without error under UTF-8, yet it must still be reported as
		// malformed.
		assertMalformed("ISO-10303-21;\nHEADER;\nFILE_NAME('a.ifc',,'x');\nENDSEC;\n".getBytes(StandardCharsets.US_ASCII), StandardCharsets.UTF_8);
		// ISO-8859-1 maps every byte to a character, so these bytes decode. They are still
		// rejected because they are not STEP text.
		assertMalformed(new byte[] {'P', 'K', 3, 4, 20, 0, 8, 0}, StandardCharsets.ISO_8859_1);
	}
}
