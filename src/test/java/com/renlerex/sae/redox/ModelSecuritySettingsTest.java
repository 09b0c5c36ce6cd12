package com.renlerex.sae.redox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renlerex.sae.renlerex.construction.SModel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

public class ModelSecuritySettingsTest
{
	private static SModel saveAndOpen(SModel model) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(model);
		}
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
			return (SModel) in.readObject();
		}
	}

	/**
	 * Security settings set on a project are saved with it; whoever opens it needs the open
	 * password to read it and the master password before saving or changing the settings again,
	 * and the title shows it read only until then.
	 */
	@Test
	public void protectedProjectAsksForPasswordsAfterOpening() throws Exception
	{
		SModel project = new SModel("project");
		ModelSecuritySettings settings = new ModelSecuritySettings(ModelSecuritySettings.getSha1Hash("master"),
			ModelSecuritySettings.getSha1Hash("open"), 0);
		project.setSecuritySettings(settings);
		assertTrue(settings.isValidatedForSave());
		assertEquals("", settings.toString());

		ModelSecuritySettings read = saveAndOpen(project).getSecuritySettings();
		assertFalse(read.isValidatedForOpen());
		assertFalse(read.validateOpenPassword("master"));
		assertTrue(read.validateOpenPassword("open"));
		assertFalse(read.isValidatedForSave());
		assertEquals("(Read only)", read.toString());
		assertFalse(read.validateMasterPassword("open"));
		assertTrue(read.validateMasterPassword("master"));
		assertTrue(read.isValidatedForSave());

		project.setSecuritySettings(null);
		assertNull(saveAndOpen(project).getSecuritySettings());
	}

	/** A project past its expiry date cannot be opened without a password, even with no open password. */
	@Test
	public void expiredProjectIsNotOpenedFreely()
	{
		ModelSecuritySettings expired = new ModelSecuritySettings(ModelSecuritySettings.getSha1Hash("m"), null,
			System.currentTimeMillis() - 1000);
		ModelSecuritySettings lasting = new ModelSecuritySettings(ModelSecuritySettings.getSha1Hash("m"), null,
			System.currentTimeMillis() + 100000);
		assertTrue(expired.isExpired() && !expired.isValidatedForOpen());
		assertTrue(!lasting.isExpired() && lasting.isValidatedForOpen() && lasting.validateOpenPassword("any"));
	}
}
