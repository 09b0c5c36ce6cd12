package com.renlerex.saf.plugins.java3dplugin;

import com.renlerex.sae.util.Utils;
import com.renlerex.saf.plugins.filteringplugin.Operators;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Ensures the creation of temporary files for storing images and gives access to them and cleans
 * after then at dispose.
 */
final class ImageStore
{
  /**
   * The value in millisecond that corresponds to a day.
   */
  private static final int MILLI_SECONDS_IN_DAY = 24 * 3600 * 1000;
  /**
   * The value in millisecond that corresponds to two days.
   */
  private static final int MILLI_SECONDS_IN_TWO_DAYS = 2 * MILLI_SECONDS_IN_DAY;
  private static final String FILE_START = "renlerex";
  private static final String FILE_END = ".tmp";
  /**
   * Must match the names produced from FILE_START and FILE_END by createTempFile, or old files are
   * never found.
   */
  private static final String FILE_SEARCH_PATTERN = "renlerex*.tmp";
  private static final Logger LOG = LoggerFactory.getLogger(ImageStore.class);

  /**
   * Equality and hash use only the file; the stream is ignored.
   */
  static private class FileAndStream
  {
    private File file;
    private FileOutputStream stream;

    FileAndStream(final File file, final FileOutputStream stream)
    {
      this.file = file;
      this.stream = stream;
    }

    @Override
    public int hashCode()
    {
      final int prime = 31;
      int result = 1;
      result = prime * result + ((file == null) ? 0 : file.hashCode());
      return result;
    }

    @Override
    public boolean equals(final Object obj)
    {
      if (this == obj)
      {
        return true;
      }
      if (obj == null)
      {
        return false;
      }
      if (obj instanceof File)
      {
        return obj.equals(file);
      }

      if (getClass() != obj.getClass())
      {
        return false;
      }
      FileAndStream other = (FileAndStream)obj;
      if (file == null)
      {
        if (other.file != null)
        {
          return false;
        }
      }
      else if (!file.equals(other.file))
      {
        return false;
      }
      return true;
    }
  }

  private final ArrayList<FileAndStream> createdFiles = new ArrayList<FileAndStream>();
  private boolean isAvailable;

  /**
   * Initializes the use of temporary files.
   */
  ImageStore()
  {
    try
    {
      // A probe file is created and deleted at once. It only checks that temp files can be
      // created, and it locates the temp folder to clean.
      final File tmp = File.createTempFile(FILE_START, FILE_END);
      tmp.delete();
      isAvailable = true;
      // Delete all tmp files older than 2 days
      final Thread cleanFolderThread = new Thread()
      {
        @Override
        public void run()
        {
          // Runs in the background so that scanning the temp folder does not delay construction.
          cleanFolder(tmp.getParentFile());
        }
      };
      cleanFolderThread.setName("cleanTmpFolderAtSMCStartThread");
      cleanFolderThread.start();
    }
    catch (Exception e)
    {
      isAvailable = false;
      e.printStackTrace();
    }
  }

  boolean isAvailable()
  {
    return isAvailable;
  }

  /**
   * Deletes all the files and closes all the used streams.
   */
  void clean()
  {
    LOG.info("Cleaning created files");
    for (FileAndStream fas : createdFiles)
    {
      try
      {
        // The stream is closed before deleting, since on some platforms a file held open cannot
        // be deleted.
        fas.stream.close();
        if (fas.file.exists())
        {
          boolean success = fas.file.delete();
          LOG.debug("Deleting of " + fas.file + " success: " + success);
        }
      }
      catch (IOException e)
      {
        LOG.error("Problem closing stream " + e);
      }
    }
    createdFiles.clear();
  }

  private void cleanFolder(final File folder)
  {
    LOG.info("Cleaning folder: " + folder.getAbsolutePath());
    final File[] files = folder.listFiles(new FilenameFilter()
    {
      @Override
      public boolean accept(final File dir, final String name)
      {
        return Operators.MATCHES.accept(name, FILE_SEARCH_PATTERN);
      }
    });
    final long currentTime = System.currentTimeMillis();
    for (File file : files)
    {
      final long lastModified = file.lastModified();
      // Math.abs means files stamped more than two days in the future are removed as well.
      if (Math.abs(currentTime - lastModified) > MILLI_SECONDS_IN_TWO_DAYS && file.exists()
          && !createdFiles.contains(file))
      {
        if (file.delete())
        {
          LOG.debug("Deleted old tmp file: " + file);
        }
      }
    }
    LOG.info("Done cleaning folder: " + folder.getAbsolutePath());
  }

  /**
   * Copies the input stream to a temporary file. The file and steam are stored for later clean up.
   * @param stream An input stream with image data in a format found in the Java Doc of ImageIO
   * @return the temporary file or null in case of issues
   */
  File addFile(final InputStream stream)
  {
    File file = null;
    try
    {
      file = File.createTempFile(FILE_START, FILE_END);
      final FileOutputStream fos = new FileOutputStream(file);
      // Registered before writing, so clean() still removes a partially written file if the copy
      // fails.
      createdFiles.add(new FileAndStream(file, fos));
      Utils.copy(stream, fos);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      // A failure marks the whole store unavailable, not just this file.
      isAvailable = false;
      file = null;
    }
    return file;
  }

  /**
   * Saves the image in a temporary file. The file and steam are stored for later clean up.
   * @param image An image to save
   * @return the temporary file or null in case of issues
   */
  File addImage(final BufferedImage image)
  {
    File file = null;
    try
    {
      file = File.createTempFile(FILE_START, FILE_END);
      // The stream stays open until clean() closes it.
      final FileOutputStream fos = new FileOutputStream(file);
      createdFiles.add(new FileAndStream(file, fos));
      ImageIO.write(image, "png", fos);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      isAvailable = false;
      file = null;
    }
    return file;
  }

  /**
   * Reads a temporary image file to memory.
   * @param imageFile a file to read
   * @return the read image or null in case of issues
   */
  BufferedImage getImage(final File imageFile)
  {
    BufferedImage image = null;
    try (FileInputStream fis = new FileInputStream(imageFile))
    {
      image = ImageIO.read(fis);
    }
    catch (FileNotFoundException e)
    {
      e.printStackTrace();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    return image;
  }

  /**
   * Writes raw data from a file to an output stream.
   * 
   * @param file the file to read from.
   * @param os an outputStream to write data to.
   * @throws IOException
   */
  void readFromFile(final File file, final OutputStream os) throws IOException
  {
    try (FileInputStream fis = new FileInputStream(file))
    {
      Utils.copy(fis, os);
    }
  }
}
