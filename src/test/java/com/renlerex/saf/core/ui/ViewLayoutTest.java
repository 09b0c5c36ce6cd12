/*
 * Reads ViewLayout objects from jdom elements, from the bundled default layout resource and from a
 * layout written inline. Each ViewLayout is built straight from one layout element. The assertions
 * cover its name, its view ids in order, whether it has videos, and its shortened display name.
 */
package com.renlerex.saf.core.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Test;

/**
 * The bundled default layouts are read by the layout reader: their names and the views each one
 * arranges; a layout's tutorial videos are read with it, skipping a malformed address.
 */
public class ViewLayoutTest
{
	@Test
	public void defaultLayoutsNameTheirViews() throws Exception
	{
		// The resource is read from the classpath. Each child with the layout element name becomes
		// one ViewLayout, in document order.
		Element root = new SAXBuilder().build(
			getClass().getResourceAsStream("/com/renlerex/modelchecker/core/resources/defaultLayout.xml")).getRootElement();
		List<ViewLayout> layouts = new ArrayList<>();
		for (Object child : root.getChildren(ViewLayout.XML_ELEMENT_NAME))
			layouts.add(new ViewLayout((Element)child));

		// Five layouts are bundled, and the second of them is named Checking.
		assertEquals(5, layouts.size());
		ViewLayout checking = layouts.get(1);
		assertEquals("Checking", checking.getName());
		assertArrayEquals(new String[] { "CONSTRAINT_SET_VIEW", "CONSTRAINT_PARAMETERS_VIEW", "3D_VIEW",
			"CONSTRAINT_RESULT_VIEW", "CHECKED_COMPONENTS_VIEW", "COMPONENT_VIEWER_PLUGIN_VIEW" }, checking.getViewIds());
		// a split's own views come before those of its nested splits
		assertArrayEquals(new String[] { "3D_VIEW", "COMPONENT_VIEWER_PLUGIN_VIEW", "MODEL_VIEW", "SELECTION" },
			layouts.get(0).getViewIds());
		// A layout with no videos element reports no videos.
		assertFalse(checking.hasVideos());
	}

	@Test
	public void videosAreReadWithTheLayout() throws Exception
	{
		// The second video's source is not a valid address, so only the first video is kept. The
		// one view element gives the only view id.
		ViewLayout layout = new ViewLayout(new SAXBuilder().build(new StringReader(
			"<layout name='A rather long layout name for tabs'><videos><video name='Intro' source='http://videos.example/intro'/>"
				+ "<video name='Bad' source='no address'/></videos><view uniqueId='3D_VIEW'/></layout>")).getRootElement());
		assertTrue(layout.hasVideos());
		assertEquals(1, layout.getLayoutVideos().getVideos().size());
		assertEquals("Intro", layout.getLayoutVideos().getVideos().get(0).getName());
		assertArrayEquals(new String[] { "3D_VIEW" }, layout.getViewIds());
		// The display name keeps the first 25 characters of the long name and adds three dots.
		assertEquals("A rather long layout name...", layout.getDisplayName());
	}
}
