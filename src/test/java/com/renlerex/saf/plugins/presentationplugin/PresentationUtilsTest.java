/*
 * Checks PresentationUtils.getBCFVersion against archives of every BCFVersion written by BCFAgent
 * with no topics. It also checks a hand-built zip holding a single markup entry, which is read as
 * version 1.0.
 */
package com.renlerex.saf.plugins.presentationplugin;

import static org.junit.Assert.assertEquals;

import com.renlerex.bcf.BCFAgent;
import com.renlerex.bcf.interfaces.BCFVersion;
import com.renlerex.bcf.interfaces.IBCFXMLReportable;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** BCF import picks its importer by the version PresentationUtils reads from the archive. */
public class PresentationUtilsTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void bcfVersionOfAnArchive() throws Exception
    {
        for (BCFVersion version : BCFVersion.values())
        {
            // Each version gets its own file name because TemporaryFolder.newFile fails on a name
            // that already exists.
            File file = folder.newFile("v" + version + ".bcf");
            new BCFAgent().exportBCF(version, file, null, new IBCFXMLReportable[0]);
            assertEquals(version.toString(), PresentationUtils.getBCFVersion(file));
        }
        // BCF 1.0 archives have no bcf.version entry.
        File old = folder.newFile("old.bcfzip");
        // Closing the stream in try-with-resources writes the zip's central directory before the
        // file is read.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(old)))
        {
            zip.putNextEntry(new ZipEntry("3f2504e0-4f89-11d3-9a0c-0305e82c3301/markup.bcf"));
            zip.write("<Markup/>".getBytes("UTF-8"));
        }
        assertEquals("1.0", PresentationUtils.getBCFVersion(old));
    }
}
