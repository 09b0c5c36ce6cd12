/*
 * Reads a small IFC2X3 file from the test resources into an Ifc2xInterface through a stub
 * IfcFactory. It then calls the interface's export steps one by one on chosen instances and checks
 * the entities they create in the model. read() prepares everything the tests use: the schema and
 * STEP model, the instances keyed by id, an empty SModel, the units and the inverse attributes.
 * Instances are looked up by GUID or step id, and created entities through the model's imported
 * objects under the same GUID. The last test reads the file a second time into a new interface
 * that shares the first model, to act as an update.
 */
package com.renlerex.sae.step;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.renlerex.ifc.compiler.StepPFCompiler;
import com.renlerex.ifc.express.EXPRESS_Entity;
import com.renlerex.ifc.ifc.SuperRoot;
import com.renlerex.sae.geometry.BoundingBox;
import com.renlerex.sae.geometry.MaterialInfo;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.redox.Property;
import com.renlerex.sae.redox.PropertySet;
import com.renlerex.sae.renlerex.SContains;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.SFills;
import com.renlerex.sae.renlerex.SVoids;
import com.renlerex.sae.renlerex.construction.*;
import com.renlerex.sae.step.ifc2x.*;
import com.renlerex.saf.plugins.ifcplugin.IfcFactory;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import javax.swing.DefaultBoundedRangeModel;

import org.junit.Before;
import org.junit.Test;

/**
 * The pieces of Ifc2xInterface.export that turn the hand-written IFC2X3 file into the product
 * model, called in the order export calls them: units first, then objects, then relations.
 */
public class Ifc2xExportTest
{
	/**
	 * GUIDs of the products in the test file; ifc() and entity() both take them as keys.
	 */
	private static final String SITE = "1kTvXnbbzCWw8lcMd1dR4o", BUILDING = "0h0mYUR1n4tOLo2DHc9Oq8",
			STOREY = "3VCtd9u4X0hQeBHOoj2x5Z", WALL = "3cUkl32yn9qRSPvBJVyWYp", SLAB = "0Wz$Agp$n2nBAakiLzxSNb",
			OPENING = "2tQ9Ko7GX1BeeGvqMo0u9D", DOOR = "1Xc5q8c0X3wA9kE4cX8Xyz", SPACE = "0BTBFw6f90Nfh9rP1dlXri";

	/**
	 * Replaced before each test, so entities exported in one test do not carry into the next.
	 */
	private Ifc2xInterface ifc;

	/** The interface as the import leaves it before export: schema named by the header, model read. */
	private static Ifc2xInterface read() throws Exception
	{
		Ifc2xInterface ifc = new Ifc2xInterface();
		// The overrides route the parser's callbacks into ifc; addInstance writes into the STEP
		// model that the header callback creates.
		IfcFactory factory = new IfcFactory(null, null)
		{
			@Override
			public String setHeaderEntities(HashMap headers) throws Exception
			{
				ifc.getSchema().readSchema(new File("Schemas"), "IFC2x3");
				ifc.getSchema().setName("IFC2X3");
				ifc.createStepModel();
				return "IFC2x3";
			}

			@Override
			public EXPRESS_Entity getExpressEntity(String className)
			{
				return ifc.getSchema().getEntityWithName(className);
			}

			@Override
			public void addInstance(Object instance)
			{
				ifc.getStepModel().addInstance(instance);
			}

			@Override
			public void setEntityNames(HashMap<Integer, SuperRoot> names)
			{
				// The parser's map of numbered instances is handed to the STEP model as its entity
				// list.
				ifc.getStepModel().setEntities(names.values());
			}
		};
		StepPFCompiler.setCharset(StandardCharsets.ISO_8859_1);
		StepPFCompiler.parseStepFile(Ifc2xExportTest.class.getResourceAsStream(
				"/com/renlerex/saf/plugins/ifcplugin/small-building.ifc"), factory, true);
		factory.clearTemporaryMaps();
		// A new SModel receives every entity the export steps create.
		ifc.setModel(new SModel());
		// export begins with the units (private) and the inverse attributes
		Method units = Ifc2xInterface.class.getDeclaredMethod("getUnitAssignments");
		units.setAccessible(true);
		units.invoke(ifc);
		// Inverse attributes are filled before any relation export reads them; the progress model
		// passed here is not kept.
		ifc.getStepModel().initInverse(new DefaultBoundedRangeModel(), IFC2XINVERSEINFORMATION.inverseAttributes);
		return ifc;
	}

	@Before
	public void setUp() throws Exception
	{
		ifc = read();
	}

	private Object ifc(String id)
	{
		return ifc.getStepModel().getIdToInstances().get(id);
	}

	private SEntity entity(String guid)
	{
		return (SEntity) ifc.getModel().getImportedObjects().get(guid);
	}

	@Test
	public void unitsComeFromTheProjectsAssignment() throws Exception
	{
		// Lengths scale by 1000 (2.5 to 2500), areas stay as given (3 to 3), and angles go from
		// degrees to radians (90 to pi/2).
		assertEquals(2500, ifc.convertLengthMeasure(new IFCLENGTHMEASURE("2.5")), 1e-9);
		assertEquals(3, ifc.convertAreaMeasure(new IFCAREAMEASURE("3.")), 1e-9);
		assertEquals(Math.PI / 2, ifc.convertPlaneAngleMeasure(new IFCPLANEANGLEMEASURE("90.")), 1e-9);
		// The property-set value path applies the same length conversion and returns a Double.
		assertEquals(2500.0, new Ifc2xPropertySetUtils(ifc).getValue(new IFCLENGTHMEASURE("2.5")));
	}

	@Test
	public void wallIsPlacedThroughStoreyAndTurnedBuilding()
	{
		// Entities are created first; only then are the placements related, in the order site,
		// building, storey, wall.
		ifc.exportSite((IFCSITE) ifc(SITE));
		ifc.exportBuilding((IFCBUILDING) ifc(BUILDING));
		ifc.exportBuildingStorey((IFCBUILDINGSTOREY) ifc(STOREY));
		ifc.exportWall((IFCBUILDINGELEMENT) ifc(WALL));
		for (String guid : Arrays.asList(SITE, BUILDING, STOREY, WALL))
		{
			ifc.exportCoordinateSystemRelation((IFCPRODUCT) ifc(guid));
		}
		// A point 1000 along the wall's local x lands at (10000, 21000, 0) through the whole chain
		// of placements.
		Point p = new Point(1000, 0, 0);
		entity(WALL).getCoordinateSystem().getGlobalTransformation().transform(p);
		assertEquals(0, p.distance(new Point(10000, 21000, 0)), 1e-6);
	}

	@Test
	public void wallAxisAndSlabBoxBecomeGeometryInMillimetres()
	{
		ifc.exportWall((IFCBUILDINGELEMENT) ifc(WALL));
		// The axis end at 5000 on x is the converted length from the file.
		Point[] baseline = ((SWall) entity(WALL)).baseline.getOuterCurve();
		assertEquals(0, baseline[1].distance(new Point(5000, 0, 0)), 1e-9);

		// The box found by its step id comes out as 5000 by 4000 by 250, with its location at half
		// the x and y extent and z 0.
		BoundingBox box = ifc.getBoundingBox((IFCBOUNDINGBOX) ifc("#67"), null);
		assertEquals(Arrays.asList(5000.0, 4000.0, 250.0), Arrays.asList(box.x.getValue(), box.y.getValue(), box.z.getValue()));
		assertEquals(0, box.getTransformation().getLocation().distance(new Point(2500, 2000, 0)), 1e-9);
	}

	@Test
	public void surfaceStyleGivesTheColour()
	{
		// The colour read for the same box is full red with transparency 0.25.
		MaterialInfo colour = ifc.getBoundingBox((IFCBOUNDINGBOX) ifc("#67"), null).getImportedMaterialInfo();
		assertEquals(Arrays.asList(1f, 0f, 0f, 0.25f), Arrays.asList(colour.red, colour.green, colour.blue, colour.transparency));
	}

	@Test
	public void openingVoidsTheWallAndTheDoorFillsIt()
	{
		// Wall, opening and door are created before the two relations that join them are exported.
		ifc.exportWall((IFCBUILDINGELEMENT) ifc(WALL));
		ifc.exportOpening((IFCOPENINGELEMENT) ifc(OPENING));
		ifc.exportDoor((IFCDOOR) ifc(DOOR));
		ifc.exportIfcRelVoidsElement((IFCRELVOIDSELEMENT) ifc("0tA8S4qXj0Xh9AQzYiCfNM"));
		ifc.exportIfcRelFillsElement((IFCRELFILLSELEMENT) ifc("3Q0b8g9fL4uQmG0lT0aK1b"));
		SOpening opening = (SOpening) entity(OPENING);
		// Both relations are read back with the opening as the only related entity, once from the
		// wall and once from the door.
		assertEquals(new HashSet<>(Arrays.asList(opening)), new HashSet<>(entity(WALL).getRelated(SVoids.class, false)));
		assertEquals(new HashSet<>(Arrays.asList(opening)), new HashSet<>(entity(DOOR).getRelated(SFills.class, true)));
		assertTrue(opening.isCutProfileHoles());
	}

	@Test
	public void storeyContainsItsElementsAndSpace()
	{
		ifc.exportBuildingStorey((IFCBUILDINGSTOREY) ifc(STOREY));
		ifc.exportSpace((IFCSPACE) ifc(SPACE));
		ifc.exportWall((IFCBUILDINGELEMENT) ifc(WALL));
		ifc.exportSlab((IFCSLAB) ifc(SLAB));
		ifc.exportDoor((IFCDOOR) ifc(DOOR));
		// One containment relation places wall, slab, door and space under the storey; the
		// aggregates relation is exported after it.
		ifc.exportIfcRelContainedInSpatialStructure((IFCRELCONTAINEDINSPATIALSTRUCTURE) ifc("1a2b3c4d5e6f7g8h9i0jKL"));
		ifc.exportIfcRelAggregates((IFCRELAGGREGATES) ifc("2Ww2tJ9Oj3Ah0DhzRkS1aS"));

		SBuildingStorey storey = (SBuildingStorey) entity(STOREY);
		assertEquals("Ground floor", storey.name.getValue());
		assertEquals(new HashSet<>(Arrays.asList(entity(WALL), entity(SLAB), entity(DOOR), entity(SPACE))),
				new HashSet<>(storey.getRelated(SContains.class, true)));
		SSpace space = (SSpace) entity(SPACE);
		// The space's name, number and interior flag all come from the file.
		assertEquals(Arrays.asList("Office", "101", true), Arrays.asList(space.name.getValue(), space.spaceNumber.getValue(), space.interiorSpace.getValue()));
	}

	@Test
	public void doorSizesBecomeADimensionsPropertySetInMillimetres()
	{
		IFCDOOR door = (IFCDOOR) ifc(DOOR);
		ifc.exportDoor(door);
		// The door must exist first; its overall sizes land in the Ifc Dimensions set as converted
		// lengths, 900 and 2100.
		new Ifc2xPropertySetUtils(ifc).exportOverallDimensions(door);
		PropertySet dimensions = (PropertySet) entity(DOOR).getExtensionProperty("Ifc Dimensions");
		assertEquals(900.0, dimensions.getProperty("Overall Width").getValue());
		assertEquals(2100.0, dimensions.getProperty("Overall Height").getValue());
	}

	@Test
	public void wallTypeComesFromItsCommonPropertySet() throws Exception
	{
		ifc.exportWall((IFCBUILDINGELEMENT) ifc(WALL));
		ifc.exportIfcRelDefinesByProperties((IFCRELDEFINESBYPROPERTIES) ifc("1qW2e3R4t5Y6u7I8o9P0aS"));
		// The type is an SWallType, and its code W-200 comes from the common property set.
		assertTrue(entity(WALL).type.getValue() instanceof SWallType);
		assertEquals("W-200", entity(WALL).type.getValue().code.getValue());
	}

	/** Pset_DoorCommon named the type class where the door class belongs: a missing door became a type. */
	@Test
	public void doorPropertySetOfADoorNotYetImportedCreatesTheDoor() throws Exception
	{
		// The door is never exported here: the property-set relation alone creates an SDoor and
		// gives it type code D-90.
		ifc.exportIfcRelDefinesByProperties((IFCRELDEFINESBYPROPERTIES) ifc("0dF6gH8jK2lM4nP6qR8sT0"));
		assertTrue(entity(DOOR) instanceof SDoor);
		assertEquals("D-90", entity(DOOR).type.getValue().code.getValue());
	}

	@Test
	public void materialLayerSetGivesMaterialThicknessAndType()
	{
		ifc.exportWall((IFCBUILDINGELEMENT) ifc(WALL));
		ifc.exportIfcRelAssociatesMaterial((IFCRELASSOCIATESMATERIAL) ifc("2bN5cV7xZ9aS1dF3gH5jK7"));
		SWall wall = (SWall) entity(WALL);
		List<SMaterial> materials = wall.material.getValue();
		// One Concrete layer of 200 gives the material, a wall thickness of 200, and a type code
		// built from both, Concrete 200.
		assertEquals(Arrays.asList("Concrete", 200.0), Arrays.asList(materials.get(0).name.getValue(), materials.get(0).thickness.getValue()));
		assertEquals(200.0, wall.thickness.getValue(), 0);
		assertEquals("Concrete 200", wall.type.getValue().code.getValue());
	}

	@Test
	public void updateReusesTheWallAndDropsWhatTheOldFileGaveIt() throws Exception
	{
		ifc.exportBuildingStorey((IFCBUILDINGSTOREY) ifc(STOREY));
		ifc.exportWall((IFCBUILDINGELEMENT) ifc(WALL));
		ifc.exportIfcRelContainedInSpatialStructure((IFCRELCONTAINEDINSPATIALSTRUCTURE) ifc("1a2b3c4d5e6f7g8h9i0jKL"));
		ifc.exportIfcRelAssociatesMaterial((IFCRELASSOCIATESMATERIAL) ifc("2bN5cV7xZ9aS1dF3gH5jK7"));
		SWall wall = (SWall) entity(WALL);

		// A second read over the same file shares the first model, so exportWall finds the wall
		// already imported under its GUID and reuses it.
		Ifc2xInterface update = read();
		update.setModel(ifc.getModel());
		update.exportWall((IFCBUILDINGELEMENT) update.getStepModel().getIdToInstances().get(WALL));
		assertSame(wall, entity(WALL));
		// Exporting the wall alone in the update drops the containment and material from the first
		// pass and puts thickness back to its default status.
		assertTrue(entity(STOREY).getRelated(SContains.class, true).isEmpty());
		assertFalse(wall.material.isValue());
		assertEquals(Property.DEFAULT, wall.thickness.getStatus());
	}
}
