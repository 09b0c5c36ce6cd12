package com.renlerex.saf.plugins.roleplugin;

import static org.junit.Assert.assertEquals;

import com.renlerex.resource.Resource;
import com.renlerex.resource.ResourceFile;
import com.renlerex.sae.util.Utils;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.ui.ResourceType;
import com.renlerex.saf.plugins.modelhandling.StatefulResource;

import java.io.File;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;
import org.junit.Test;

/**
 * A role is written with its root relative to the data folder, its rule sets, classifications and
 * takeoffs as given with their pins, and its layout set relative to the role's root, where the
 * role reader looks for it.
 */
public class RoleXmlTest
{
	@Test
	public void roleIsWrittenWithRelativePathsAndPins()
	{
		File root = new File(Application.getUserDataDirectory(), "shared");
		File layout = new File(root, "layouts/team.layout");
		Role role = new Role();
		role.setDesription("Architect");
		role.setRootPath(root);
		role.addRuleset(new StatefulResource(new ResourceFile(new File("rules/walls.cset"), ResourceType.Ruleset.name()), true));
		role.addClassification(new StatefulResource(new Resource("rooms.classification", "lib/rooms.classification",
			ResourceType.Classification.name(), null, "Library"), false));
		role.setLayoutFile(new StatefulResource(new ResourceFile(layout, ResourceType.LayoutSets.name()), true));

		Element xml = role.toXML();
		assertEquals("<role><description>Architect</description><root>shared</root>"
			+ "<rulesets><file Pin=\"true\">rules/walls.cset</file></rulesets>"
			+ "<classifications><resource provider=\"Library\" Pin=\"false\">lib/rooms.classification</resource></classifications>"
			+ "<itos /><layout><file Pin=\"true\">layouts/team.layout</file></layout></role>",
			new XMLOutputter().outputString(xml));
		String layoutPath = xml.getChild(Role.XML_ROLE_LAYOUT).getChildText(Role.XML_FILE);
		assertEquals(layout.getAbsoluteFile(), Utils.getAbsoluteFromRelativePath(layoutPath, root).getAbsoluteFile());
	}
}
