package com.renlerex.saf.core.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.prefs.Preferences;

/**
 * A {@link RecentFileHandler} keeps a list of most recently used files in a preference store.
 */
public class RecentFileHandler {
    /**
     * Entries live under keys made of the prefix plus an index. For example, prefix "recent" with
     * max 3 uses "recent0" to "recent2", and index 0 is the most recent.
     */
    private final Preferences prefs;

    private final String preferenceKey;

    private final int max;


    /**
     * Create a new recent-file handler.
     *
     * @param prefs
     *            The preference store to use to store recent files
     * @param preferenceKeyPrefix
     *            the prefix of the preference keys for storing the recent-file list. The index of
     *            each entry is appended to this prefix to form the full preference key.
     * @param max
     *            Maximum number of files to store
     */
    public RecentFileHandler(Preferences prefs, String preferenceKeyPrefix, int max) {
        this.prefs = prefs;
        this.preferenceKey = preferenceKeyPrefix;
        this.max = max;
    }

    /** accept folders ? */
    boolean allowFolders = false;

    /**
     * Get array of files stored as the most recently used
     */
    public File[] getRecentFiles() {
        ArrayList<File> files = new ArrayList<File>();
        for (int i = 0; i < max; i++) {
            String path = prefs.get(this.preferenceKey + i, null);
            if (path != null) {
                File file = new File(path);
                // Paths whose files no longer exist are left out of the result but stay in the
                // store.
                if (file.exists()) {
                    files.add(file);
                }
            }
        }
        return files.toArray(new File[files.size()]);
    }


    /**
     * Add a file to the head of the recent list. If it is already in the list it is made the most
     * recent. Files are limited to the maximum number.
     */
    public void addRecentFile(File file) {
        // ignore folders
        if (file == null || (!this.allowFolders && file.isDirectory())) {
            return;
        }

        String newPath = file.getAbsolutePath();
        LinkedList<String> paths = new LinkedList<String>();
        for (int i = 0; i < max; i++) {
            String path = prefs.get(this.preferenceKey + i, null);
            if (path != null) {
                paths.addLast(path);
            }
        }

        // Removing the existing copy before adding it at the head keeps each path listed once.
        // Paths are compared by their exact absolute-path string.
        paths.remove(newPath);
        paths.addFirst(newPath);

        // At most max paths were read and one was added, so dropping a single entry brings the
        // list back to max.
        if (paths.size() > this.max) {
            paths.removeLast();
        }

        // Writes the list back from index 0, most recent first.
        int i = 0;
        Iterator<String> iter = paths.iterator();
        while (iter.hasNext()) {
            prefs.put(this.preferenceKey + i, iter.next());
            i++;
        }
    }


    /** Allow adding and retrieving folders with the given object */
    public void setAllowFolders(boolean allowFolders) {
        this.allowFolders = allowFolders;
    }

    /** Accept Folders ? */
    public boolean isAllowFolders() {
        return this.allowFolders;
    }

    /**
     * Get last file path stored
     */
    public File getLastPath() {
        File[] files = getRecentFiles();
        if (files.length > 0) {
            // Returns the folder containing the most recent existing file, not the file itself.
            // Returns null when no stored file exists.
            return files[0].getParentFile();
        }
        else {
            return null;
        }
    }


}
