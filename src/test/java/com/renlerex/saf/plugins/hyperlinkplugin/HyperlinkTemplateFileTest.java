/*
 * Saves a HyperlinkTemplate with a class filter and a JavaScript URL function to a .hyperlink
 * resource file through HyperlinkPlugin.saveTemplate, then opens it with openTemplate and checks
 * the topic, filter and script. A second test points the resource into a folder that does not
 * exist and checks that the save reports failure and keeps the template marked as modified.
 */
package com.renlerex.saf.plugins.hyperlinkplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renlerex.resource.ResourceFile;
import com.renlerex.sae.renlerex.construction.SSlab;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.saf.core.ui.ResourceType;
import com.renlerex.saf.plugins.filteringplugin.FilteringUtils;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A hyperlink template saved as a .hyperlink file opens with its filter and its URL script. */
public class HyperlinkTemplateFileTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void aSavedTemplateOpensWithItsFilterAndScript() throws Exception
	{
		HyperlinkTemplate template = new HyperlinkTemplate();
		template.setTopic("Data sheet");
		template.setFilters(FilteringUtils.convertClassesToClassFilters(new Class[] { SWall.class }));
		// getURL calls the script's getUrl with the entity, so the URL ends with the wall's label.
		template.setJavaScript("function getUrl(entity) { return 'https://docs.example/' + entity.getLabel(); }");
		File file = new File(folder.getRoot(), "Data sheet.hyperlink");
		template.setResource(new ResourceFile(file, ResourceType.HyperlinkTemplate.name()));
		template.setModified(true);

		// A successful save returns true and clears the modified flag.
		assertTrue(new HyperlinkPlugin().saveTemplate(template, null));
		assertFalse(template.isModified());
		HyperlinkTemplate opened = HyperlinkPlugin.openTemplate(new ResourceFile(file, ResourceType.HyperlinkTemplate.name()));

		SWall wall = new SWall();
		wall.label.setValue("W1");
		assertEquals("Data sheet", opened.getTopic());
		assertTrue(opened.isSavable());
		// The reopened filter admits walls and rejects a slab, so the class filter survived the
		// file.
		assertTrue(opened.getTotalFilter().accept(wall));
		assertFalse(opened.getTotalFilter().accept(new SSlab()));
		assertEquals("https://docs.example/W1", opened.getURL(wall));
	}

	@Test
	public void aTemplateThatCannotBeWrittenIsNotReportedSaved() throws Exception
	{
		HyperlinkTemplate template = new HyperlinkTemplate();
		template.setTopic("Data sheet");
		// The parent folder "missing" is never created, so the write cannot succeed.
		File file = new File(new File(folder.getRoot(), "missing"), "Data sheet.hyperlink");
		template.setResource(new ResourceFile(file, ResourceType.HyperlinkTemplate.name()));
		template.setModified(true);

		assertFalse(new HyperlinkPlugin().saveTemplate(template, null));
		assertTrue(template.isModified());
	}
}
