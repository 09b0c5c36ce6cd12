/*
 * Keeps a list of serializable items in a file as a Java-serialized ArrayList encrypted with
 * EncryptUtils. The list is loaded lazily on first access and cached; add and remove change the
 * cache and rewrite the whole file each time. Each store or restore builds a new EncryptUtils
 * whose key is a fixed string and whose IV comes from the user name; if an existing file does not
 * decrypt with it, the file is first read with a host-name key and rewritten with the fixed one.
 */
package com.renlerex.saf.core;

import com.renlerex.saf.core.util.HostName;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Collection that is persisted and restored as encrypted binary serialized array of objects
 */
class EncryptedPersistedCollection<T extends Serializable> {
  final static Logger LOG = LoggerFactory.getLogger(EncryptedPersistedCollection.class);

  private File path;
  /**
   * Null until the first getList call; afterwards the cached copy that store writes out.
   */
  private ArrayList<T> items = null;

  EncryptedPersistedCollection(final File path) {
    this.path = path;
  }

  private EncryptUtils getEncryptUtils() {
    String randomKey = "PLACEHOLDER_KEY_";
    String userName = EncryptUtils.trimStringToLength16(getUserName(), "ihosir8d");
    // The cipher needs 16 bytes; non-ASCII characters can take more, so they are replaced then.
    if (userName.getBytes().length != 16) {
      // Runs after trimming, and each non-ASCII character becomes one underscore, so the string
      // stays 16 characters long.
      userName = userName.replaceAll("[^\\p{ASCII}]", "_");
    }
    EncryptUtils encryptUtils = new EncryptUtils(randomKey, userName);

    // Check if hostname is used as key. If exception occurs, restore using old key and save using
    // new key.
    if (this.path.exists()) {
      try {
        // Only probes the key; items are not touched.
        testDecryption(encryptUtils);
      } catch (Exception e) {
        try {
          String hostName = EncryptUtils.trimStringToLength16(HostName.getHostName(), "79hsurbdf");
          encryptUtils = new EncryptUtils(hostName, userName);
          // Replaces the cached items with the file as decrypted by the host-name key, so the
          // following store writes that content under the fixed key.
          this.restore(encryptUtils);
          encryptUtils = new EncryptUtils(randomKey, userName);
          this.store(encryptUtils);
        } catch (Exception e2) {
          LOG.error("Restore from old EncryptedPersistedCollection and save to new failed. ", e2);
        } finally {
          // Whatever happened during migration, the caller always receives the fixed-key instance.
          encryptUtils = new EncryptUtils(randomKey, userName);
        }
      }
    }

    return encryptUtils;
  }

  static String getUserName() {
    return System.getProperty("user.name");
  }

  /**
   * Read-only view, so every change goes through add or remove and is written to the file.
   */
  List<T> get() {
    return Collections.unmodifiableList(getList());
  }

  private ArrayList<T> getList() {
    if (this.items == null) {
      if (!this.path.exists()) {
        this.items = new ArrayList<>();
      } else {
        try {
          restore();
        } catch (Exception e) {
          // A wrong key, corrupt file or incompatible class leaves an empty list, and the next
          // store overwrites the file with it.
          LOG.error("Restoring of extensions failed", e);
          this.items = new ArrayList<>();
        }
      }
    }
    return this.items;
  }

  public void add(T item) {
    final ArrayList<T> list = getList();
    // Items already present by equals are skipped and cause no write.
    if (!list.contains(item)) {
      list.add(item);
      try {
        store();
      } catch (IOException e) {
        // The item stays in memory even when writing the file fails.
        e.printStackTrace();
      }
    }
  }

  public void remove(T remove) {
    // The file is rewritten even when the item was not present.
    getList().remove(remove);
    try {
      store();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public boolean contains(T item) {
    return get().contains(item);
  }

  private void store() throws IOException {
    store(getEncryptUtils());
  }

  private void store(EncryptUtils encryptUtils) throws IOException {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    ObjectOutputStream oos = new ObjectOutputStream(bos);
    oos.writeObject(this.items);
    oos.close();

    byte[] encrypted = encryptUtils.encrypt(bos.toByteArray());

    try (FileOutputStream fos = new FileOutputStream(this.path)) {
      fos.write(encrypted);
    }
  }

  private void restore() throws Exception {
    restore(getEncryptUtils());
  }

  @SuppressWarnings("unchecked")
  private void restore(EncryptUtils encryptUtils) throws Exception {
    byte[] encrypted = readEncryptedBytes();
    byte[] bytes = encryptUtils.decrypt(encrypted);
    // decrypt returns null on failure, which becomes an empty list instead of an exception.
    if (bytes != null) {
      @SuppressWarnings("resource")
      ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
      this.items = (ArrayList<T>) ois.readObject();
    } else {
      this.items = new ArrayList<>(0);
    }
  }

  private byte[] readEncryptedBytes() throws Exception {
    FileInputStream fis = new FileInputStream(this.path);
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    byte buf[] = new byte[1024];
    // The whole file is buffered in memory in 1024-byte chunks before decryption.
    while (fis.available() > 0) {
      int len = fis.read(buf);
      bos.write(buf, 0, len);
    }
    fis.close();
    byte[] encrypted = bos.toByteArray();
    return encrypted;
  }

  /**
   * Just tests if can be decrypted
   */
  private void testDecryption(EncryptUtils encryptUtils) throws Exception {
    byte[] encrypted = readEncryptedBytes();
    encryptUtils.testDecryption(encrypted);
  }
}
