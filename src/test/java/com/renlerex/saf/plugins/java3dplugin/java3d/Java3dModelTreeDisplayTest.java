package com.renlerex.saf.plugins.java3dplugin.java3d;

import static org.junit.Assert.assertFalse;

import com.renlerex.sae.renlerex.construction.SWall;

import org.junit.Test;

/**
 * The Java3D model tree as the scene fills it with a model's components (Java3D needs a display).
 */
public class Java3dModelTreeDisplayTest
{
	@Test
	public void componentWithoutGeometryOrPartsIsSkipped()
	{
		Java3dModelTree tree = new Java3dModelTree();
		SWall wall = new SWall();
		tree.createPresentation(wall);
		assertFalse(tree.contains(wall));
	}
}
