/*
 * Exercises the recent-file and recent-directory lists that RecentResource keeps for one type,
 * along with resources tied to a provider name. It also checks how a StatefulResource turns into a
 * string, parses back and sorts. All entries use TYPE, and the lists are cleared after each test.
 * Files come from a temporary folder that JUnit deletes after each test.
 */
package com.renlerex.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renlerex.saf.core.resource.RecentResource;
import com.renlerex.saf.core.resource.ResourceUtils;
import com.renlerex.saf.plugins.modelhandling.StatefulResource;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Resources kept in the recent lists and in stored strings come back as they were written, and
 * sort as the lists show them.
 */
public class ResourceTest
{
    /**
     * The key under which every recent entry in these tests is stored and cleared.
     */
    private static final String TYPE = "FrameworkTestModel";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Clears both lists for TYPE so that entries from one test do not appear in the next.
     */
    @After
    public void clear()
    {
        RecentResource.clearRecent(TYPE);
        RecentResource.clearRecentDirectories(TYPE);
    }

    @Test
    public void recentFilesAreReadBackFromTheirStoredStrings() throws Exception
    {
        File older = folder.newFile("a.ifc");
        File newer = folder.newFile("b.ifc");
        RecentResource.addRecentFiles(TYPE, 0, older);
        // The pause makes the second file a strictly later addition. The list is expected newest
        // first: newer at index 0, older at index 1.
        Thread.sleep(5);
        RecentResource.addRecentFiles(TYPE, 0, newer);

        assertEquals(newer, RecentResource.getRecentFile(TYPE));
        // The recent directory is the folder holding the most recent file.
        assertEquals(folder.getRoot(), RecentResource.getRecentDirectory(TYPE));
        List<Resource> resources = RecentResource.getResources(TYPE);
        assertEquals(2, resources.size());
        assertEquals(new ResourceFile(older, TYPE), resources.get(1));
        assertEquals(TYPE, resources.get(1).getType());
        assertFalse(resources.get(1).isProtected());

        // Removing the newest entry makes the older file the most recent one.
        RecentResource.clearRecent(TYPE, new ResourceFile(newer, TYPE));
        assertEquals(older, RecentResource.getRecentFile(TYPE));
    }

    @Test
    public void theFolderOfTheLastOfSeveralOpenedFilesBecomesTheRecentFolder() throws Exception
    {
        File stored = folder.newFolder("stored");
        File other = folder.newFolder("other");
        RecentResource.addRecentFiles(TYPE, 0, folder.newFile("stored/a.ifc"));
        Thread.sleep(5);
        // Two files are added in one call. The last, stored/c.ifc, decides the recent directory.
        // stored is not listed twice, so the directories are stored, then other, two entries in
        // all.
        RecentResource.addRecentFiles(TYPE, 0, folder.newFile("other/b.ifc"), folder.newFile("stored/c.ifc"));

        assertEquals(stored, RecentResource.getRecentDirectory(TYPE));
        assertEquals(2, RecentResource.getRecentDirectories(TYPE).size());
        assertEquals(other, ((ResourceFile)RecentResource.getRecentDirectories(TYPE).get(1).getResource()).getFile());
    }

    @Test
    public void resourcesOfUnknownProvidersAreDroppedFromRecentLists()
    {
        // The provider object is created but not assigned. The assertions below expect resources
        // naming "FrameworkTestPack" to be kept and those naming "NoSuchPack" to be dropped.
        new ResourceProvider()
        {
            public String getName()
            {
                return "FrameworkTestPack";
            }

            public String getProductId()
            {
                return "1";
            }

            public List<Resource> getResources()
            {
                return Collections.emptyList();
            }
        };
        // known points to a class file on the class path, so exists() is true. missing points to a
        // path with nothing there, so it is false.
        Resource known = new Resource("Resource.class", "/com/renlerex/resource/Resource.class", TYPE,
            null, "FrameworkTestPack");
        Resource missing = new Resource("x.ifc", "/models/x.ifc", TYPE, null, "FrameworkTestPack");
        Resource unknown = new Resource("y.ifc", "/models/y.ifc", TYPE, null, "NoSuchPack");
        RecentResource.addRecentResources(TYPE, 0, known, unknown);

        assertEquals(Collections.singletonList(known), RecentResource.getResources(TYPE));
        assertTrue(known.exists());
        assertFalse(missing.exists());
        // A provider resource reports protected, whereas a plain ResourceFile above did not.
        assertTrue(known.isProtected());
        // The pretty location is the provider name in brackets followed by the folder part of the
        // path.
        assertEquals("[FrameworkTestPack]/models/", ResourceUtils.getPrettyLocation(missing));
    }

    @Test
    public void statefulResourcesParseBackAndSortFixedFirstThenByName()
    {
        StatefulResource fixed = new StatefulResource(new ResourceFile(new File("/m/c.ifc"), TYPE), true);
        StatefulResource b = new StatefulResource(new ResourceFile(new File("/m/b.ifc"), TYPE), false);
        StatefulResource a = new StatefulResource(new ResourceFile(new File("/n/A.ifc"), TYPE), false);

        // The toString and parse round trip must keep the fixed flag and the file.
        StatefulResource parsed = StatefulResource.parse(fixed.toString());
        assertEquals(fixed, parsed);
        assertTrue(parsed.isFixed());
        assertEquals(new File("/m/c.ifc"), ((ResourceFile)parsed.getResource()).getFile());
        // A string without separators parses to null rather than throwing.
        assertNull(Resource.parse("no separators"));

        // List.of gives an immutable list, so it is copied before sorting.
        List<StatefulResource> list = new ArrayList<StatefulResource>(List.of(b, a, fixed));
        Collections.sort(list);
        // The fixed resource comes first. Then /n/A.ifc precedes /m/b.ifc, which shows the rest
        // sort by file name: comparing full paths would put /m/b.ifc first.
        assertEquals(List.of(fixed, a, b), list);
    }
}
