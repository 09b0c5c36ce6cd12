package com.renlerex.smp.integration;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Ciphers of the integration. Local files are sealed with a key derived from a machine secret.
 * Licences and the free registration request are encrypted with keys of the licensing service,
 * and this build holds none of them: those calls fail.
 */
public class EncryptUtils {

	private static final String ALGORITHM = "AES";

	/**
	 * @param mode Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE
	 * @param secret the secret the 128 bit key is derived from (SHA-256, first 16 bytes)
	 */
	public Cipher getCipher(int mode, String secret) throws GeneralSecurityException {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(mode, new SecretKeySpec(Arrays.copyOf(digest, 16), ALGORITHM));
		return cipher;
	}

	/**
	 * Encrypts a request for the free registration page, which needs the service's key.
	 */
	public String encrypt(String text) throws GeneralSecurityException {
		throw new GeneralSecurityException("No key of the licensing service in this build");
	}

	/**
	 * Decodes a licence issued for the user, which needs the service's key.
	 */
	public LicenseDataJson getLicense(String encrypted, String username) throws IOException {
		throw new IOException("No licence key in this build");
	}
}
