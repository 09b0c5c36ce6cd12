/*
 * Decides whether a jar at a given URL passes verification against one fixed certificate embedded
 * in the class. checkIntegrity parses that certificate once through setupProviderCert, caches it
 * in a static field and hands it to a JarVerifier built for the URL. Success returns true, and any
 * exception raised while parsing or verifying is logged and reported as false. The method is
 * static synchronized, so the lazy caching and each verification run one at a time across threads.
 */
package com.renlerex.saf.core;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URL;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks if Jar files have been modified and are signed properly.
 */
final class JarCertificateChecker
{
  private final static Logger LOG = LoggerFactory.getLogger(JarCertificateChecker.class);
  /**
   * Cached parsed certificate, null until a checkIntegrity call reaches the try block; it stays
   * null if parsing fails, so the next call tries again.
   */
  private static X509Certificate providerCert = null;

  static final synchronized boolean checkIntegrity(URL providerURL)
  {
    // A null URL is rejected before any certificate work, so it never triggers parsing.
    if (providerURL == null)
    {
      return false;
    }

    // Check that Jar file has not been modified and is signed
    JarVerifier jarVerifier = new JarVerifier(providerURL);
    // The JarVerifier is constructed above, outside this try, so anything its constructor throws
    // propagates to the caller instead of becoming false.
    try
    {
      // Lazy parse on first use; holding the class lock from the synchronized method keeps two
      // threads from parsing and assigning at the same time.
      if (providerCert == null)
      {
        providerCert = setupProviderCert();
      }
      // Any result verify might return is not used; only an exception makes the check fail.
      jarVerifier.verify(providerCert);
      return true;
    }
    catch (Exception e)
    {
      // Logged at debug level with an empty message, so failures show up only when debug logging
      // is on, with the exception type and stack carrying the detail.
      LOG.debug("", e);
      return false;
    }
  }

  /**
   * Package-visible and not synchronized itself; it parses the embedded bytes again on every call,
   * and checkIntegrity is what caches the result.
   */
  static X509Certificate setupProviderCert() throws IOException, CertificateException
  {
    // X.509 is a certificate type every Java platform must support, so getInstance is not expected
    // to fail here.
    CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
    // Encoded certificate held inline as signed Java bytes; the whole array is passed to the
    // factory unchanged, and any byte edit changes or breaks the certificate that jars are checked
    // against.
    byte[] bytesOfProviderCert = {48, -126, 4, 48, 48, -126, 3, 24, -96, 3, 2, 1, 2, 2, 16, 15, 46, 98,
      3, 46, 72, 117, 50, 92, -42, -113, 65, -114, -122, -74, -13, 48, 13, 6, 9, 42, -122, 72, -122, -9, 13, 1, 1,
      5, 5, 0, 48, 74, 49, 11, 48, 9, 6, 3, 85, 4, 6, 19, 2, 85, 83, 49, 21, 48, 19, 6, 3, 85, 4, 10, 19, 12, 84,
      104, 97, 119, 116, 101, 44, 32, 73, 110, 99, 46, 49, 36, 48, 34, 6, 3, 85, 4, 3, 19, 27, 84, 104, 97, 119,
      116, 101, 32, 67, 111, 100, 101, 32, 83, 105, 103, 110, 105, 110, 103, 32, 67, 65, 32, 45, 32, 71, 50, 48,
      30, 23, 13, 49, 52, 48, 49, 50, 48, 48, 48, 48, 48, 48, 48, 90, 23, 13, 49, 53, 48, 50, 49, 57, 50, 51, 53,
      57, 53, 57, 90, 48, -127, -123, 49, 11, 48, 9, 6, 3, 85, 4, 6, 19, 2, 70, 73, 49, 16, 48, 14, 6, 3, 85, 4,
      8, 19, 7, 85, 117, 115, 105, 109, 97, 97, 49, 17, 48, 15, 6, 3, 85, 4, 7, 19, 8, 72, 101, 108, 115, 105,
      110, 107, 105, 49, 22, 48, 20, 6, 3, 85, 4, 10, 20, 13, 83, 111, 108, 105, 98, 114, 105, 44, 32, 73, 110,
      99, 46, 49, 33, 48, 31, 6, 3, 85, 4, 11, 20, 24, 83, 111, 108, 105, 98, 114, 105, 32, 68, 101, 118, 101,
      108, 111, 112, 109, 101, 110, 116, 32, 84, 101, 97, 109, 49, 22, 48, 20, 6, 3, 85, 4, 3, 20, 13, 83, 111,
      108, 105, 98, 114, 105, 44, 32, 73, 110, 99, 46, 48, -126, 1, 34, 48, 13, 6, 9, 42, -122, 72, -122, -9, 13,
      1, 1, 1, 5, 0, 3, -126, 1, 15, 0, 48, -126, 1, 10, 2, -126, 1, 1, 0, -76, -112, -9, -81, -60, -114, 12, 45,
      -17, 34, -58, 20, -128, -45, 8, -86, 89, -122, -80, 80, 14, 45, 9, -31, -102, 43, -101, 62, 42, 72, 3, 80,
      37, -19, -46, -97, -11, 42, 28, -104, 82, -20, 84, -93, 109, 25, -118, 88, 111, 55, -69, 67, 67, 83, -42,
      75, -63, 54, -77, 100, 70, 67, 51, -17, -30, -34, -86, -85, 107, 103, -125, -125, 15, 108, -27, -30, -92,
      32, -1, 2, 35, 62, -74, 72, -14, -12, 101, 76, -2, 121, 9, -36, 25, -93, -65, 13, 24, -64, 54, 75, -125,
      -115, -46, -10, -25, 74, -29, -84, 44, -112, -40, 20, 60, 22, -42, 104, -82, -5, -47, -70, 84, -68, -121,
      55, 53, -5, -16, -116, -5, 68, 115, -109, -22, 72, 78, -111, 1, -110, 16, -71, 84, 44, 112, 98, 91, -96,
      -27, 117, 32, -114, -6, -126, -97, 18, 13, -125, 55, 70, 82, -96, -106, 108, 12, -92, 3, -41, -115, 69, 112,
      48, -46, 88, 55, -53, -99, -106, -80, -125, 106, -43, -74, -38, 123, 40, -8, -37, 111, -19, 108, -93, 18, 8,
      -126, 121, 18, -78, -33, -127, 127, 115, -106, 58, -91, 89, 74, -48, 127, 44, 6, 1, -111, 93, -21, 44, 126,
      -96, 105, -10, 92, -83, 0, 66, -33, -28, 13, -127, -37, -94, -32, -93, -81, -127, -3, 77, -95, -70, -128,
      -18, 26, -20, 109, -76, 123, -125, 8, -54, 123, 111, 50, -125, 74, -105, -83, -21, 119, 49, 2, 3, 1, 0, 1,
      -93, -127, -43, 48, -127, -46, 48, 12, 6, 3, 85, 29, 19, 1, 1, -1, 4, 2, 48, 0, 48, 59, 6, 3, 85, 29, 31, 4,
      52, 48, 50, 48, 48, -96, 46, -96, 44, -122, 42, 104, 116, 116, 112, 58, 47, 47, 99, 115, 45, 103, 50, 45,
      99, 114, 108, 46, 116, 104, 97, 119, 116, 101, 46, 99, 111, 109, 47, 84, 104, 97, 119, 116, 101, 67, 83, 71,
      50, 46, 99, 114, 108, 48, 31, 6, 3, 85, 29, 37, 4, 24, 48, 22, 6, 8, 43, 6, 1, 5, 5, 7, 3, 3, 6, 10, 43, 6,
      1, 4, 1, -126, 55, 2, 1, 22, 48, 29, 6, 3, 85, 29, 4, 4, 22, 48, 20, 48, 14, 48, 12, 6, 10, 43, 6, 1, 4, 1,
      -126, 55, 2, 1, 22, 3, 2, 7, -128, 48, 50, 6, 8, 43, 6, 1, 5, 5, 7, 1, 1, 4, 38, 48, 36, 48, 34, 6, 8, 43,
      6, 1, 5, 5, 7, 48, 1, -122, 22, 104, 116, 116, 112, 58, 47, 47, 111, 99, 115, 112, 46, 116, 104, 97, 119,
      116, 101, 46, 99, 111, 109, 48, 17, 6, 9, 96, -122, 72, 1, -122, -8, 66, 1, 1, 4, 4, 3, 2, 4, 16, 48, 13, 6,
      9, 42, -122, 72, -122, -9, 13, 1, 1, 5, 5, 0, 3, -126, 1, 1, 0, 53, -19, -38, -9, 42, -123, -102, 21, -3,
      125, -58, -88, -56, -42, -53, 82, -2, -84, 111, -15, -128, 57, -76, 17, 102, 60, 120, 84, 104, -85, 100, 82,
      -99, -112, 67, 116, -123, 22, -103, 68, 52, -96, -35, 63, 117, -108, 41, -118, -75, -100, 28, -95, -27, -30,
      100, -53, 11, 100, 47, 72, 48, -118, -4, -73, 106, -91, 32, 56, 126, -38, -7, 68, -102, -119, 29, -63, -103,
      -30, -81, -6, 109, 97, 12, -34, 76, -85, 77, 104, 93, 113, 3, -47, 60, 9, 120, 43, 91, -6, -66, 68, 11, 100,
      15, -38, 8, -89, 95, -11, -118, 41, -109, -26, -125, 40, 56, 111, -42, -92, 90, 39, 98, -126, -12, -90, 88,
      52, -118, -78, 56, 24, -21, -88, -58, -86, 2, -89, -72, -10, 39, 65, -24, 1, -116, 49, 71, -126, -27, 85,
      94, 43, -51, 28, -60, -110, -29, 99, 120, 61, 98, -53, 19, 28, -16, 13, 38, -98, -113, 119, 101, 102, -67,
      -105, -12, -128, 35, -20, 19, -93, -72, -95, -74, 54, -77, -44, 20, -114, 121, 41, 69, -107, 100, 4, -105,
      50, -103, 61, 57, 12, -98, -124, -37, -126, 33, -96, 75, 74, -106, -37, 31, -122, 97, -30, -61, 89, -101,
      -72, -81, 55, 11, 102, -120, 74, -55, 26, -109, 21, -94, 35, -48, -4, 54, -110, 24, 99, -25, -82, -49, 40,
      52, 119, -77, -103, -20, 23, -119, 87, -63, -35, -1, -14, -1, -53, 47, 16, 50, 59};
    ByteArrayInputStream inStream = new ByteArrayInputStream(bytesOfProviderCert);
    // The cast holds because an X.509 factory produces X509Certificate instances; malformed bytes
    // surface as a CertificateException, which checkIntegrity turns into false.
    X509Certificate cert = (X509Certificate) certificateFactory.generateCertificate(inStream);
    inStream.close();
    return cert;
  }

}
