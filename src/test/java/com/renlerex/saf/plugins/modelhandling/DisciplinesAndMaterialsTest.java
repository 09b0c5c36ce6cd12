/*
 * Checks two kinds of model setup: the building discipline a model gets from its application name
 * and IFC file name, and the display material a MaterialSchema gives a component class and type
 * name. The model helper feeds the domain mapping lookup. The first test also saves a model with
 * Java serialization and reads it back, to check that the discipline and categories survive. The
 * second test writes a schema to a temporary file and reads it back.
 */
package com.renlerex.saf.plugins.modelhandling;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.renlerex.sae.geometry.MaterialInfo;
import com.renlerex.sae.redox.ExternalFile;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SSlab;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.sae.renlerex.construction.SWindow;
import com.renlerex.saf.plugins.modelhandling.material.MaterialSchema;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DisciplinesAndMaterialsTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Uses the software name as both the model name and the application name; a null file name
	 * leaves the model with no external IFC file.
	 */
	private static SModel model(String software, String ifcFile)
	{
		SModel model = new SModel(software);
		model.setApplicationName(software);
		if (ifcFile != null) {
			model.addExternalFile(new ExternalFile(new File(ifcFile), "IFC"));
		}
		return model;
	}

	/**
	 * A model's discipline is found from the software that wrote it, the most specific
	 * pattern winning, the user's mappings before the defaults; the chosen discipline and the
	 * categories are saved with the model and read back as the same discipline.
	 */
	@Test
	public void disciplineComesFromTheSoftwareAndIsKept() throws Exception
	{
		SoftwareToDomainMapping[] defaults = SoftwareToDomainMapping.DEFAULT_MAPPINGS;
		assertSame(BuildingIndustryDomains.BUILDING_SERVICES, SoftwareToDomainMapping
			.getMatchingDomainMapping(model("Autodesk Revit MEP 2019", null), defaults).getDomain());
		assertSame(BuildingIndustryDomains.ARCHITECTURE, SoftwareToDomainMapping
			.getMatchingDomainMapping(model("Autodesk Revit 2019", "house.ifc"), defaults).getDomain());
		// No default pattern matches this application, so the lookup returns null rather than a
		// mapping.
		assertNull(SoftwareToDomainMapping.getMatchingDomainMapping(model("Notepad", null), defaults));

		SoftwareToDomainMapping[] own = {
			new SoftwareToDomainMapping("*Revit*", "*_RAK*", BuildingIndustryDomains.STRUCTURAL_ELEMENTS) };
		// The own mapping needs both patterns to match: an application containing Revit and a file
		// name containing _RAK.
		assertSame(BuildingIndustryDomains.STRUCTURAL_ELEMENTS, SoftwareToDomainMapping
			.getMatchingDomainMapping(model("Autodesk Revit 2019", "/p/house_RAK.ifc"), own).getDomain());
		// house_ARK fails the own file pattern, yet the result is architecture, the same as the
		// defaults give for a plain Revit model.
		assertSame(BuildingIndustryDomains.ARCHITECTURE, SoftwareToDomainMapping
			.getMatchingDomainMapping(model("Autodesk Revit 2019", "/p/house_ARK.ifc"), own).getDomain());

		SModel model = model("Tekla Structures", null);
		model.setDomain(BuildingIndustryDomains.PREFAB_CONCRETE);
		// The read-back assertion expects a single category: the trailing space of the first entry
		// is dropped, the empty entry ignored, the duplicate merged and Phase 1 removed.
		model.addCategories("Phase 2 ", "Phase 1", "", "Phase 2");
		model.removeCategories("Phase 1");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(model);
		}
		SModel read;
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
			read = (SModel) in.readObject();
		}
		// assertSame shows that the deserialized model's domain is the very same constant, not an
		// equal copy.
		assertSame(BuildingIndustryDomains.PREFAB_CONCRETE, read.getDomain());
		assertTrue(BuildingIndustryDomains.PREFAB_CONCRETE.accept(read));
		assertSame(BuildingIndustryDomains.STRUCTURAL_ELEMENTS,
			BuildingIndustryDomains.getGenericDomain(read.getDomain()));
		assertArrayEquals(new String[] { "Phase 2" }, read.getCategories());
	}

	/**
	 * A material schema written to a .material file reads back under the file's name; each
	 * component gets the material of its most specific class and type pattern, and classes the
	 * schema leaves out get the default schema's material.
	 */
	@Test
	public void materialSchemaGivesTheMostSpecificMaterial() throws Exception
	{
		MaterialInfo any = new MaterialInfo(10, 10, 10, 0);
		MaterialInfo wall = new MaterialInfo(20, 20, 20, 0);
		MaterialInfo concreteWall = new MaterialInfo(30, 30, 30, 0);
		MaterialSchema schema = new MaterialSchema();
		schema.addMaterial(SWall.class, "Concrete*", concreteWall);
		schema.addMaterial(SEntity.class, "*", any);
		schema.addMaterial(SWall.class, "*", wall);
		schema.addMaterial(SWall.class, "C*", any);
		File file = folder.newFile("office.material");
		MaterialSchema.writeMaterialSchema(file, schema);

		MaterialSchema read = MaterialSchema.readMaterialSchema(file);
		assertEquals("office.material", read.toString());
		// Concrete 200 matches both Concrete* and the later C*, and gets the Concrete* material.
		assertEquals(concreteWall, read.getMaterial(SWall.class, "Concrete 200"));
		// Brick matches both SWall * and SEntity *, and the narrower class wins.
		assertEquals(wall, read.getMaterial(SWall.class, "Brick"));
		// A slab has no SWall entry, so it falls back to the SEntity * entry.
		assertEquals(any, read.getMaterial(SSlab.class, "Concrete 200"));
		schema.remove(1);
		assertEquals(MaterialSchema.getDefaultSchema().getMaterial(SSpace.class, null),
			schema.getMaterial(SSpace.class, null));
		assertEquals(new MaterialInfo(204, 204, 255, 60), schema.getMaterial(SWindow.class, "W1"));
	}
}
