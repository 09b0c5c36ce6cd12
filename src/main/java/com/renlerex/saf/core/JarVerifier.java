package com.renlerex.saf.core;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.CodeSigner;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Verifies that every entry of a jar is signed, unchanged since signing, and signed with a
 * certificate chain that holds a given certificate.
 */
final class JarVerifier
{
  private final URL jarURL;

  JarVerifier(URL jarURL)
  {
    this.jarURL = jarURL;
  }

  /**
   * Returns normally only when the jar passes; a changed entry throws SecurityException while it
   * is read.
   */
  void verify(X509Certificate targetCert) throws IOException, URISyntaxException
  {
    try (JarFile jarFile = new JarFile(new File(jarURL.toURI()), true))
    {
      if (jarFile.getManifest() == null)
      {
        throw new SecurityException("The jar is not signed: " + jarURL);
      }
      byte[] buffer = new byte[8192];
      Enumeration<JarEntry> entries = jarFile.entries();
      while (entries.hasMoreElements())
      {
        JarEntry entry = entries.nextElement();
        // The signers are known only after the entry has been read to its end.
        try (InputStream in = jarFile.getInputStream(entry))
        {
          while (in.read(buffer) != -1)
          {
          }
        }
        if (entry.isDirectory() || entry.getName().startsWith("META-INF/"))
        {
          continue;
        }
        if (!isSignedBy(entry.getCodeSigners(), targetCert))
        {
          throw new SecurityException(entry.getName() + " is not signed by the provider");
        }
      }
    }
  }

  private static boolean isSignedBy(CodeSigner[] signers, X509Certificate cert)
  {
    if (signers != null)
    {
      for (CodeSigner signer : signers)
      {
        if (signer.getSignerCertPath().getCertificates().contains(cert))
        {
          return true;
        }
      }
    }
    return false;
  }
}
