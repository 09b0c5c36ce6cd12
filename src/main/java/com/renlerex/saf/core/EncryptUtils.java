/*
 * Encrypts and decrypts byte arrays with one AES cipher in CBC mode with PKCS5 padding, built from
 * a 16-character key string and a 16-character IV string. The constructor checks both lengths,
 * turns the strings into key and IV specs, and creates the cipher. encrypt, decrypt and
 * testDecryption share that cipher and re-initialise it with the same key and IV before their
 * single doFinal, so calls on one instance must not run concurrently. trimStringToLength16 shapes
 * arbitrary strings into the 16 characters the constructor demands.
 */
package com.renlerex.saf.core;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class used to encrypt and decrypt bytes with AES.
 */
public class EncryptUtils {

  /**
   * Stays null if the provider lacks the transformation; the constructor only logs that, so
   * encrypt and decrypt then fall into their catch and return null.
   */
  private Cipher aesCipher = null;

  final static Logger LOG = LoggerFactory.getLogger(EncryptUtils.class);

  private final SecretKeySpec keySpec;
  private final IvParameterSpec ivSpec;

  /**
   * Lengths are checked in characters, but the key and IV use getBytes() in the default charset,
   * so non-ASCII input can give a byte count the cipher rejects at init.
   */
  public EncryptUtils(String skey, String ivx) {
    checkArguments(skey, ivx);
    keySpec = new SecretKeySpec(skey.getBytes(), "AES");
    ivSpec = new IvParameterSpec(ivx.getBytes());
    try {
      aesCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    } catch (NoSuchAlgorithmException e) {
      LOG.error("No algorithm", e);
    } catch (NoSuchPaddingException e) {
      LOG.error("No padding", e);
    }
  }

  /**
   * A null argument fails here with NullPointerException from length().
   */
  private void checkArguments(String skey, String ivx) {
    if (!(skey.length() == 16)) {
      throw new IllegalArgumentException("lenght of skey must be 16");
    }
    if (!(ivx.length() == 16)) {
      throw new IllegalArgumentException("lenght of skey must be 16");
    }
  }

  public byte[] encrypt(byte[] in) {
    try {
      // Initialising on every call resets the cipher, so an earlier failed call leaves no leftover
      // state.
      aesCipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
      return aesCipher.doFinal(in);
    } catch (Exception e) {
      LOG.error("Encrypt failure", e);
      return null;
    }
  }

  public byte[] decrypt(byte[] encrypted) {
    try {
      aesCipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
      return aesCipher.doFinal(encrypted);
    } catch (Exception e) {
      LOG.error("Decrypt failure", e);
      return null;
    }
  }

  /**
   * Example: "alice" with pad "ab" grows to 17 characters ("alice" plus six "ab"), and the
   * recursive call cuts it to "aliceabababababa".
   */
  public static String trimStringToLength16(String string, String pad) {
    int length = string.length();
    if (length > 16) {
      string = string.substring(0, 16);
    } else if (length < 16) {
      StringBuilder builder = new StringBuilder(string);
      while (builder.length() < 16) {
        builder.append(pad);
      }
      string = builder.toString();
      // padding may overshoot 16, so trim again
      string = trimStringToLength16(string, pad);
    }
    return string;
  }

  /**
   * Just tests if can be decrypted
   */
  public void testDecryption(byte[] encrypted) throws InvalidKeyException,
      InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
    // Unlike decrypt, failures propagate, so a wrong key surfaces as an exception instead of a
    // null result.
    aesCipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
    aesCipher.doFinal(encrypted);
  }

}
