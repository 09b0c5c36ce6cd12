package com.renlerex.saf.core.resource;

import com.renlerex.resource.Resource;
import com.renlerex.resource.ResourceFile;
import com.renlerex.resource.ResourceProvider;
import com.renlerex.saf.plugins.modelhandling.StatefulResource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.prefs.Preferences;

/**
 * Recent item.
 */
public final class RecentResource implements Comparable<RecentResource>
{

    /**
     * Appended to the lowercased type, so directory lists are stored under keys separate from file
     * lists.
     */
    private static final String DIR_EXTENSION = "-dir";

    // Location where recent item list is stored.
    private static final Preferences USER_PREF = Preferences.userNodeForPackage(RecentResource.class);

    // Separator char in constructed string. Must not occur in time or priority.
    private static final char SEPARATOR = ':';

    // Maximum recent items.
    private static final int MAX_RECENT_ITEMS = 30;

    // Version prefix of the keys in the preferences node.
    private static final String VERSION = "v9.8";

    // Used for comparing only time, inverted for latest items first.
    public static final Comparator<RecentResource> TIME_COMPARATOR = new Comparator<RecentResource>()
    {
        public int compare(RecentResource r1, RecentResource r2)
        {
            // Newest first by time only; priority is ignored.
            return -RecentResource.compareTo(r1.time, r2.time);
        }
    };

    // Postfix on recent key.
    private static String prefixPostfix = "-";

    /**
     * Sets the prefix postfix for recent keys.
     *
     * @param postfix Postfix appended to the recent keys.
     */
    public static void setPrefixPostfix(String postfix)
    {
        prefixPostfix = postfix;
    }

    private final long time;
    private final Resource resource;
    private final int priority;

    /**
     * Creates new recent item.
     *
     * @param resource Resource to put in recent list
     * @param time     Time the resource was put in the list
     * @param priority Priority of the resource
     */
    private RecentResource(Resource resource, long time, int priority)
    {
        this.resource = resource;
        this.time = time;
        this.priority = priority;
    }

    /**
     * Creates new recent item based on the resource.
     *
     * @param resource Resource to use for creation.
     * @param priority Priority of the resource
     */
    public RecentResource(Resource resource, int priority)
    {
        this(resource, System.currentTimeMillis(), priority);
    }

    public Resource getResource()
    {
        return this.resource;
    }

    /**
     * Returns when the recent item was created.
     *
     * @return Recent item creation time.
     */
    public long getTime()
    {
        return this.time;
    }

    /**
     * Returns date representation of the time.
     *
     * @return Recent item date.
     */
    public Date getDate()
    {
        return new Date(getTime());
    }

    /**
     * Gets recent resource priority.
     *
     * @return Priority
     */
    public int getPriority()
    {
        return this.priority;
    }

    @Override
    public String toString()
    {
        return resource != null ? resource.toString() : null;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // Identity is the resource alone. Time and priority are ignored, so a set holds one entry
        // per resource and indexOf finds an older entry for the same resource.
        result = prime * result + ((resource == null) ? 0 : resource.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }
        RecentResource other = (RecentResource) obj;
        if (resource == null)
        {
            if (other.resource != null)
            {
                return false;
            }
        }
        else if (!resource.equals(other.resource))
        {
            return false;
        }
        return true;
    }

    private static int compareTo(long x, long y)
    {
        return (x < y) ? -1 : ((x == y) ? 0 : 1);
    }

    /**
     * Higher priority comes first, then newer time. A null argument sorts after this item. This
     * ordering uses priority and time, while equals uses only the resource.
     */
    public int compareTo(RecentResource other)
    {
        int result = 0;
        if (other == null)
        {
            result = -1;
        }
        else
        {
            // Compare priority
            result = -compareTo(this.priority, other.priority);
            if(result == 0)
            {
                // Compare time
                return -compareTo(this.time, other.time);
            }
        }
        return result;
    }

    private static String getKeyPrefix(String type)
    {
        // The type is lowercased, so types that differ only in case share one list; e.g. "IFC"
        // with postfix "-" gives "v9.8-ifc-", and slots are "v9.8-ifc-0" to "v9.8-ifc-29".
        // setPrefixPostfix changes the keys used by every later read and write.
        return VERSION + "-" + type.toLowerCase() + RecentResource.prefixPostfix;
    }

    public static List<Resource> getResources(String type)
    {
        List<RecentResource> recentResources = getRecentResources(type);
        ArrayList<Resource> list = new ArrayList<Resource>(recentResources.size());
        for (int i = 0; i < recentResources.size(); i++)
        {
            list.add(recentResources.get(i).getResource());
        }
        return list;
    }

    /**
     * Adds recent directories.
     *
     * @param type directory type
     * @param files list of files
     */
    public static void addRecentDirectories(String type, File... files)
    {
        List<File> list = Arrays.asList(files);
        addRecentDirectories(type, list);
    }

    /**
     * Adds recent directories.
     *
     * @param type directory type
     * @param files list of files
     */
    public static void addRecentDirectories(String type, List<File> files)
    {
        String dirType = type.toLowerCase() + DIR_EXTENSION;
        HashSet<RecentResource> set = new HashSet<RecentResource>();
        long time = System.currentTimeMillis();
        for (File file : files)
        {
            if ((file != null) && file.isDirectory())
            {
                // Set directory file resource type based on the file given type
                set.add(new RecentResource(new ResourceFile(file, dirType), time, 0));
                // Each directory gets a distinct time one millisecond later than the previous one,
                // so later directories in the argument sort first.
                time++;
            }
        }
        addAndSaveRecent(dirType, set, true);
    }

    /**
     * Gets the recent resources. Returns empty list if nothing set.
     *
     * @param type The main class type of resources stored.
     * @return List of recent resources for the key (type).
     */
    public static List<RecentResource> getRecentResources(String type)
    {
        HashSet<RecentResource> set = new HashSet<RecentResource>();
        String userPrefPrefix = getKeyPrefix(type);
        // Reads slots 0 to 29 and stops at the first missing slot, so stored slots must stay
        // contiguous. Unparsable entries and repeats of the same resource are skipped.
        for (int i = 0; i < MAX_RECENT_ITEMS; i++)
        {
            String value = USER_PREF.get(userPrefPrefix + i, null);
            if (value == null)
            {
                break;
            }
            RecentResource rr = convertTo(value, type);
            if ((rr != null) && !set.contains(rr))
            {
                set.add(rr);
            }
        }
        
        ArrayList<RecentResource> list = new ArrayList<RecentResource>(set);
        Collections.sort(list);
        return list;
    }

    /**
     * This method gets only files and NOT directories!
     *
     * @param type Type of the recent file to fetch.
     * @return The most recent file.
     */
    public static File getRecentFile(String type)
    {
        // Returns the first file in priority-then-time order, or null if there is none.
        File recent = null;
        for (Resource resource : getResources(type))
        {
            if (resource instanceof ResourceFile)
            {
                ResourceFile resourceFile = (ResourceFile)resource;
                recent = resourceFile.getFile();
                break;
            }
        }
        return recent;
    }

    /**
     * This method gets only directories and NOT files!
     *
     * @param type Type of the recent directory to fetch.
     * @return The most recent directory.
     */
    public static File getRecentDirectory(String type)
    {
        String dirType = type.toLowerCase() + DIR_EXTENSION;
        File file = null;
        List<RecentResource> resources = getRecentResources(dirType);
        // Resorted by time alone, so the most recent directory is returned whatever its priority.
        Collections.sort(resources, RecentResource.TIME_COMPARATOR);
        for (RecentResource rr : resources)
        {
            Resource resource = rr.getResource();
            if (resource instanceof ResourceFile)
            {
                ResourceFile resourceFile = (ResourceFile)resource;
                file = resourceFile.getFile();
                break;
            }
        }
        return file;
    }

    /**
     * This method gets only directories and NOT files!
     *
     * @param type Type of the recent directories.
     * @return List of RecentResource for the directory type.
     */
    public static List<RecentResource> getRecentDirectories(String type)
    {
        String dirType = type.toLowerCase() + DIR_EXTENSION;
        return getRecentResources(dirType);
    }

    /**
     * Adds a recent resources.
     *
     * @param type Type of the recent file(s).
     * @param priority Priority of the resources.
     * @param newResources New resources to add.
     */
    public static void addRecentResources(String type, int priority, Resource... newResources)
    {
        List<Resource> list = Arrays.asList(newResources);
        addRecentResources(type, priority, list);
    }

    /**
     * Adds a recent resources.
     *
     * @param type Type of the recent file(s).
     * @param priority Priority of the resources.
     * @param newFiles New files to add.
     */
    public static void addRecentFiles(String type, int priority, File... newFiles)
    {
        ArrayList<Resource> list = new ArrayList<Resource>(newFiles.length);
        for (int i = 0; i < newFiles.length; i++)
        {
            list.add(new ResourceFile(newFiles[i], type));
        }
        addRecentResources(type, priority, list);
    }

    /**
     * Adds a recent resources.
     *
     * @param type Type of the recent file(s).
     * @param priority Priority of the resources.
     * @param newResources New resources to add.
     */
    public static void addRecentResources(String type, int priority, Collection<Resource> newResources)
    {
        addRecentResources(type, priority, true, newResources, true);
    }

    /**
     * Adds a recent resources.
     *
     * @param type Type of the recent file(s).
     * @param priority Priority of the resources.
     * @param newResources New resources to add.
     */
    public static void addRecentResources(String type, int priority, boolean keepOldPriority, Collection<Resource> newResources, boolean IsUpdateRecentModelPlaces)
    {
        // Don't save if no change.
        if (newResources.isEmpty())
        {
            return;
        }

        HashSet<RecentResource> resourceSet = new HashSet<RecentResource>();
        HashSet<RecentResource> directorySet = new HashSet<RecentResource>();
        String dirType = type.toLowerCase() + DIR_EXTENSION;

        // Add a millisecond for every resource to keep the order.
        long time = System.currentTimeMillis();

        // The old lists are read only when keepOldPriority is true;
        // getRecentResourceWithOldPriority dereferences them only in that case.
        List<RecentResource> old = keepOldPriority ? getRecentResources(type) : null;
        List<RecentResource> oldDirs = keepOldPriority ? getRecentResources(dirType) : null;

        for (Resource resource : newResources)
        {
            // Incremented before use, so the first resource gets now+1 and each later one sorts
            // ahead of the previous one.
            time++;

            RecentResource rr = getRecentResourceWithOldPriority(priority, keepOldPriority, time, old, resource);
            resourceSet.add(rr);

            if(IsUpdateRecentModelPlaces)
            {

                if (resource instanceof ResourceFile)
                {
                    ResourceFile rf = (ResourceFile)resource;
                    File file = rf.getFile();
                    // Only for a plain file with a parent: that parent is recorded under the
                    // directory type, using the same time as the file.
                    if ((file != null) && !file.isDirectory() && (file.getParentFile() != null))
                    {
                        // Add parent directory
                        ResourceFile dir = new ResourceFile(file.getParentFile(), dirType);
                        RecentResource rd = getRecentResourceWithOldPriority(priority, keepOldPriority, time, oldDirs, dir);

                        directorySet.add(rd);
                    }
                }

            }
        }

        if (IsUpdateRecentModelPlaces)
        {
            addAndSaveRecent(dirType, directorySet, keepOldPriority);
        }

        // The directories are saved before the resources.
        addAndSaveRecent(type, resourceSet, keepOldPriority);
    }

    private static RecentResource getRecentResourceWithOldPriority(int priority,
            boolean keepOldPriority, long time, List<RecentResource> old, Resource resource)
    {
        // When the resource is already listed, its stored priority replaces the given one, but the
        // new time is kept.
        RecentResource rr = new RecentResource(resource, time, priority);
        if (keepOldPriority)
        {
            int index = old.indexOf(rr);
            if (index != -1)
            {
                int alreadySetPriority = old.get(index).getPriority();
                rr = new RecentResource(resource, time, alreadySetPriority);
            }
        }
        return rr;
    }

    /**
     * Clears recent resources, i.e. sets all of them to null.
     *
     * @param type The main class type of resources stored.
     */
    public static void clearRecent(String type)
    {
        String userPrefPrefix = getKeyPrefix(type);
        // Removes every slot key for the type, whether or not it was set.
        for (int i = 0; i < MAX_RECENT_ITEMS; i++)
        {
            USER_PREF.remove(userPrefPrefix + i);
        }
    }

    /**
     * Clears recent directories, i.e. sets all of them to null.
     *
     * @param type The main class type of resources stored.
     */
    public static void clearRecentDirectories(String type)
    {
        String dirType = type.toLowerCase() + DIR_EXTENSION;
        String userPrefPrefix = getKeyPrefix(dirType);
        for (int i = 0; i < MAX_RECENT_ITEMS; i++)
        {
            USER_PREF.remove(userPrefPrefix + i);
        }
    }

    /**
     * Clear selected values from the recent files list.
     *
     * @param type Resource type.
     * @param resources Resources to clear.
     */
    public static void clearRecent(String type, Resource... resources)
    {
        clearRecent(type, false, resources);
    }

    /**
     * Clear selected values from the recent directories list.
     *
     * @param type Resource type.
     * @param resources Resources to clear.
     */
    public static void clearRecentDirectories(String type, Resource... resources)
    {
        clearRecent(type, true, resources);
    }

    /**
     * Clears recent, but keeps order and start from element that was removed.
     *
     * @param type The main class type of resources stored.
     * @param isDirectory True if the recent directories list is cleared.
     * @param resources Resources to be removed.
     */
    private static void clearRecent(String type, boolean isDirectory, Resource... resources)
    {
        // Removes matching entries and shifts later entries up so the slots stay contiguous. For
        // example, with slots 0 to 3 holding A, B, C and D, clearing B leaves A, C and D in slots
        // 0 to 2.
        HashSet<Resource> toBeCleared = new HashSet<Resource>();
        for (Resource resource : resources)
        {
            toBeCleared.add(resource);
        }
        String userPrefPrefix = getKeyPrefix(isDirectory ? (type.toLowerCase() + RecentResource.DIR_EXTENSION) : type);

        int moveIndex = -1;
        for (int i = 0; i < MAX_RECENT_ITEMS; i++)
        {
            String key = userPrefPrefix + i;
            String value = USER_PREF.get(key, null);
            if (value != null)
            {
                // Unparsable entries do not match, so they are shifted up rather than removed.
                RecentResource rr = convertTo(value, type);
                if ((rr != null) && toBeCleared.contains(rr.getResource()))
                {
                    USER_PREF.remove(key);
                    if (moveIndex == -1)
                    {
                        moveIndex = i;
                    }
                }
                else if (moveIndex != -1)
                {
                    USER_PREF.remove(key);
                    key = userPrefPrefix + moveIndex;
                    USER_PREF.put(key, value);
                    moveIndex++;
                }
            }
        }
    }

    /**
     * Merges the stored entries into newResources, which is mutated. An entry already in the set
     * keeps its new time and priority, because equality is by resource. The merged list is sorted
     * and its first 30 are written to slots 0 upward.
     */
    private static void addAndSaveRecent(String type, Set<RecentResource> newResources, boolean keepOldPriority)
    {
        List<RecentResource> old = getRecentResources(type);

        for(RecentResource recent : old)
        {
            if(!newResources.contains(recent))
            {
                newResources.add(recent);
            }
        }

        ArrayList<RecentResource> list = new ArrayList<RecentResource>(newResources);

        Collections.sort(list);

        int i = 0;
        String userPrefPrefix = getKeyPrefix(type);
        for (RecentResource recent : list)
        {
            if (i >= MAX_RECENT_ITEMS)
            {
                break;
            }

            // Stored as time:priority:resourceString.
            String value = recent.conventToString();
            USER_PREF.put(userPrefPrefix + i, value);
            i++;
        }
    }

    private String conventToString()
    {
        String string = null;
        StringBuilder sb = new StringBuilder();
        sb.append(getTime());
        sb.append(SEPARATOR);
        sb.append(priority);
        sb.append(SEPARATOR);
        sb.append(getResource().getString());
        string = sb.toString();
        return string;
    }

    public StatefulResource convertToStatefulResource()
    {
        // Any positive priority maps to true.
        StatefulResource onPlaces = new StatefulResource(resource, (priority > 0));
        return onPlaces;
    }

    private static RecentResource convertTo(String value, String type)
    {
        RecentResource recentResource = null;
        try
        {
             // Splits only at the first two separators, so the resource string may itself contain
             // ':'. For example, "123:0:abc:def" gives time 123, priority 0 and resource
             // "abc:def".
             int firstSeparator = value.indexOf(SEPARATOR);
            if(-1 == firstSeparator)
            {
                return null;
            }
            int secondSeparator = value.indexOf(SEPARATOR, firstSeparator + 1);
            if(-1 == secondSeparator)
            {
                return null;
            }
            String timeString = value.substring(0, firstSeparator);
            String priorityString = value.substring(firstSeparator + 1, secondSeparator);
            String resourceString = value.substring(secondSeparator + 1);

            Resource resource = Resource.parse(resourceString);
            long time = Long.parseLong(timeString);
            int priority = Integer.parseInt(priorityString);
            // An entry with no parsable resource, a non-positive time or an unknown provider is
            // dropped. Any exception, such as a malformed number, also yields null.
            if (resource == null || time <= 0)
                return null;

            String name = resource.getResourceProviderName();
            if (ResourceProvider.getResourceProvider(name) == null)
                return null;

            recentResource = new RecentResource(resource, time, priority);
        }
        catch (Exception ignored)
        {
        }
        return recentResource;
    }
}
