/*
 * Standalone tool and helpers for offline licensing. main sets the system look and feel and opens
 * an OfflineLicenseFrame bound to a new instance. Every operation builds its own Licensing(true)
 * rather than sharing one. saveTicketToZip writes an offline ticket into a zip, saveCredentials
 * unpacks a chosen zip into the licensing parent folder, and installLicense activates the first
 * entry of a zip as an offline licence.
 */
package com.renlerex.sae.smp;

import com.renlerex.sae.smp.ui.OfflineLicenseFrame;
import com.renlerex.sae.util.Utils;
import com.renlerex.sae.util.ZipUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.swing.JFrame;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicensingUtils
{
    private static final Logger LOG = LoggerFactory.getLogger(LicensingUtils.class);

    public static void main(String[] args)
    {
        try
        {
            // Look-and-feel failures are only printed; the frame still opens with the default look
            // and feel.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (InstantiationException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch (UnsupportedLookAndFeelException e)
        {
            e.printStackTrace();
        }

        LicensingUtils instance = new LicensingUtils();
        OfflineLicenseFrame frame = new OfflineLicenseFrame(instance);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setVisible(true);
    }

    /**
     * checkoutTime is passed straight to getOfflineLicenseTicket. The zip holds one entry,
     * ticket.key. Failures while opening or writing the file propagate as IOException.
     */
    public void saveTicketToZip(File file, int checkoutTime) throws IOException
    {
        Licensing licensing = new Licensing(true);
        String ticket = licensing.getSMPIntegration().getOfflineLicenseTicket(checkoutTime);

        LOG.info("Saving ticket to: " + file.getAbsolutePath());
        FileOutputStream fos = new FileOutputStream(file);
        ZipOutputStream zos = new ZipOutputStream(fos);

        ZipEntry entry = new ZipEntry("ticket.key");
        zos.putNextEntry(entry);
        // getBytes uses the platform default charset, and installLicense decodes with new String,
        // also using the default charset. Both ends therefore need matching defaults.
        zos.write(ticket.getBytes());

        zos.closeEntry();
        zos.close();
        fos.close();

        LOG.info("Ticket saved to: " + file.getAbsolutePath());
    }

    /**
     * Returns true only when extraction completes. IO failures are logged and give false; other
     * runtime exceptions propagate.
     */
    public boolean saveCredentials(File selectedFile)
    {
        try
        {
            Licensing licensing = new Licensing(true);
            File parentFolder = licensing.getLicensingParentFolder();

            ZipUtils.extract(selectedFile, parentFolder);

            LOG.info("Credentials saved to: " + parentFolder);
            return true;
        }
        catch (FileNotFoundException e)
        {
            LOG.error("Saving of credentials failed", e);
        }
        catch (IOException e)
        {
            LOG.error("Saving of credentials failed", e);
        }

        return false;
    }

    /**
     * Result of installLicense. WRONG_FORMAT means the file yielded no zip entry, and FAILURE
     * means activation returned false.
     */
    public enum InstallStatus {
        SUCCESS,
        FAILURE,
        WRONG_FORMAT
    }
    public InstallStatus installLicense(File selectedFile) throws IOException
    {
        FileInputStream fis = new FileInputStream(selectedFile);
        ZipInputStream in = new ZipInputStream(fis);
        // Only the first entry is read; any further entries are ignored.
        ZipEntry entry = in.getNextEntry();
        if (entry != null)
        {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count = -1;
            // Copies the entry's bytes in 1024-byte chunks until read returns -1 at the end of the
            // entry.
            while ((count = in.read(buffer)) != -1)
            {
                bos.write(buffer, 0, count);
            }
            fis.close();
            in.close();

            Licensing licensing = new Licensing(true);
            // Order matters here: the directory structure is built, then the licence folder is
            // deleted and recreated empty before activation. Existing licence files are therefore
            // removed even when activation fails.
            licensing.setKeepLogged(true);
            licensing.buildDirectoryStructure();
            File licenseFolder = licensing.getLicenseFolder();
            Utils.deleteRecursive(licenseFolder);
            licenseFolder.mkdirs();
            String state = new String(bos.toByteArray());
            return licensing.activateOfflineLicense(state) ?
                    InstallStatus.SUCCESS : InstallStatus.FAILURE;
        }
        in.close();
        return InstallStatus.WRONG_FORMAT;
    }

    /**
     * Creates a temp file, deletes it and reuses its path as a new directory; the name ends with a
     * nanoTime suffix. Throws IOException if either the delete or the mkdir fails.
     */
    public static File createTempDirectory() throws IOException
    {
        final File temp = File.createTempFile("temp", Long.toString(System.nanoTime()));

        if (!(temp.delete()))
        {
            throw new IOException("Could not delete temp file: " + temp.getAbsolutePath());
        }

        if (!(temp.mkdir()))
        {
            throw new IOException("Could not create temp directory: " + temp.getAbsolutePath());
        }

        return temp;
    }

    /**
     * Each helper below builds a fresh Licensing(true) and delegates to it.
     */
    public boolean isCredentialsAvailable()
    {
        Licensing licensing = new Licensing(true);
        return licensing.isCredentialsAvailable();
    }

    public File getLicensingParentFolder()
    {
        Licensing licensing = new Licensing(true);
        return licensing.getLicensingParentFolder();
    }
}
