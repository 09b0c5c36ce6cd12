/*
 * Reads IFC4 STEP files into the step model of an Ifc4Interface, then checks the values,
 * references, inverse relations, geometry and imports that come out. The nested factory is the
 * parser's callback target. Its header callback loads the IFC4 schema and creates the step model,
 * and its other overrides resolve classes and entities and put each instance they are handed into
 * that model. The shared reader parses, clears the factory's temporary maps, and only then builds
 * inverse attributes. The sample resource is read once into static fields. Tests needing special
 * cases parse small inline STEP texts through the same reader and, where they import, give it a
 * fresh SModel first.
 */
package com.renlerex.sae.step.ifc4import;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.renlerex.ifc.compiler.StepPFCompiler;
import com.renlerex.ifc.express.EXPRESS_Entity;
import com.renlerex.ifc.ifc.INTEGER;
import com.renlerex.ifc.ifc.SuperRoot;
import com.renlerex.sae.geometry.BoundaryRepresentation;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.sae.renlerex.construction.buildingservices.SPump;
import com.renlerex.sae.step.ifc4.*;
import com.renlerex.saf.plugins.ifcplugin.IfcFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import javax.swing.DefaultBoundedRangeModel;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Reading an IFC4 file into the step model of an Ifc4Interface, as the IFC import does before it
 * converts the model, and the interface's geometry and type lookups on what was read.
 */
public class Ifc4ImportTest
{
	/**
	 * IfcFactory as set up for an IFC4 header: the interface's schema and model, classes from the
	 * ifc4 package. The factory itself would also prepare the model of the running program.
	 */
	private static final class Ifc4Factory extends IfcFactory
	{
		/**
		 * The interface that setHeaderEntities fills with schema and model; read hands it back
		 * once parsing and inverse building are done.
		 */
		final Ifc4Interface ifc4 = new Ifc4Interface();

		Ifc4Factory()
		{
			// Both base arguments are null, since the overrides below route schema, classes and
			// instances to ifc4 instead.
			super(null, null);
		}

		/**
		 * The header entities are ignored. The schema is read from a Schemas folder relative to
		 * the working directory, then the model is created, so addInstance and setEntityNames have
		 * a model to write to. Returns the schema name.
		 */
		@Override
		public String setHeaderEntities(HashMap headers) throws Exception
		{
			ifc4.getSchema().readSchema(new File("Schemas"), "IFC4");
			ifc4.createStepModel();
			return "IFC4";
		}

		/**
		 * Maps a name from the file to a class in the ifc4 step package, e.g. IFCWALL to
		 * com.renlerex.sae.step.ifc4.IFCWALL; a name with no such class falls back to the base
		 * lookup.
		 */
		@Override
		public Class getStepClass(String className)
		{
			try
			{
				return Class.forName("com.renlerex.sae.step.ifc4." + className);
			}
			catch (ClassNotFoundException e)
			{
				return super.getStepClass(className);
			}
		}

		@Override
		public EXPRESS_Entity getExpressEntity(String className)
		{
			// Answers from the schema read in setHeaderEntities.
			return ifc4.getSchema().getEntityWithName(className);
		}

		@Override
		public void addInstance(Object instance)
		{
			ifc4.getStepModel().addInstance(instance);
		}

		@Override
		public void setEntityNames(HashMap<Integer, SuperRoot> names)
		{
			// Only the map's values reach the model; the integer keys are dropped.
			ifc4.getStepModel().setEntities(names.values());
		}
	}

	private static Ifc4Interface ifc4;
	/**
	 * The model's id table. It is looked up by GlobalId for rooted entities and by instance name
	 * such as "#90" for others, and the tests use both.
	 */
	private static Hashtable instances;

	@BeforeClass
	public static void read() throws Exception
	{
		// The charset is static compiler state. The inline texts below are also turned into
		// ISO-8859-1 bytes, so encoding and decoding match.
		StepPFCompiler.setCharset(StandardCharsets.ISO_8859_1);
		// The resource is resolved relative to this class's package.
		ifc4 = read(Ifc4ImportTest.class.getResourceAsStream("small-building-ifc4.ifc"));
		instances = ifc4.getStepModel().getIdToInstances();
	}

	/**
	 * The order matters: the inverse-attribute checks such as getDecomposes or getHasOpenings
	 * depend on initInverse running after the parse has filled the model.
	 */
	private static Ifc4Interface read(InputStream file) throws Exception
	{
		Ifc4Factory factory = new Ifc4Factory();
		StepPFCompiler.parseStepFile(file, factory, true);
		factory.clearTemporaryMaps();
		// The bounded range model only serves as a progress sink that nothing watches.
		factory.ifc4.getStepModel().initInverse(new DefaultBoundedRangeModel(), IFC4INVERSEINFORMATION.inverseAttributes);
		return factory.ifc4;
	}

	@Test
	public void readsEntitiesValuesReferencesAndInverses() throws Exception
	{
		IFCPROJECT project = (IFCPROJECT) instances.get("0YvctVUKr0kugbFTf53O9L");
		IFCSITE site = (IFCSITE) instances.get("1kTvXnbbzCWw8lcMd1dR4o");
		IFCWALL wall = (IFCWALL) instances.get("3cUkl32yn9qRSPvBJVyWYp");
		IFCSLAB slab = (IFCSLAB) instances.get("0Wz$Agp$n2nBAakiLzxSNb");
		IFCOPENINGELEMENT opening = (IFCOPENINGELEMENT) instances.get("2tQ9Ko7GX1BeeGvqMo0u9D");
		IFCDOOR door = (IFCDOOR) instances.get("1Xc5q8c0X3wA9kE4cX8Xyz");
		IFCSPACE space = (IFCSPACE) instances.get("3f1D2KhDn6HhUFyQ3IufE4");
		IFCBUILDINGSTOREY storey = (IFCBUILDINGSTOREY) instances.get("2Ff2kfdJz9YvY$ANTgAqwG");

		// enumerations are the constants, compound angles and defined types over defined types
		assertSame(IFCSIPREFIX.MILLI, ((IFCSIUNIT) project.getUnitsInContext().getUnits().get(0)).getPrefix());
		assertSame(IFCSLABTYPEENUM.FLOOR, slab.getPredefinedType());
		assertSame(IFCSPACETYPEENUM.INTERNAL, space.getPredefinedType());
		// Index 1 of a compound plane angle is its minutes component, here 10.
		assertEquals(10, site.getRefLatitude().get(1).getValue());
		assertEquals(2100, door.getOverallHeight().getValue(), 0);
		assertEquals("Office 101", space.getLongName().getValue());

		// the wall body and the shared origin
		IFCEXTRUDEDAREASOLID solid = (IFCEXTRUDEDAREASOLID) ((IFCSHAPEREPRESENTATION) wall.getRepresentation().getRepresentations().get(0)).getItems().get(0);
		assertEquals(3000, solid.getDepth().getValue(), 0);
		assertEquals(200, ((IFCRECTANGLEPROFILEDEF) solid.getSweptArea()).getYDim().getValue(), 0);
		// A shared reference must resolve to one object, so the wall placement's relative
		// placement and the extrusion's position are the same instance.
		assertSame(((IFCLOCALPLACEMENT) wall.getObjectPlacement()).getRelativePlacement(), solid.getPosition());

		// typed index lists and point lists
		IFCINDEXEDPOLYCURVE axis = (IFCINDEXEDPOLYCURVE) wall.getRepresentation().getRepresentations().get(1).getItems().get(0);
		// Segment 0 is a line index and segment 1 an arc index; the arc's second index is its
		// middle point, 3.
		IFCARCINDEX arc = (IFCARCINDEX) axis.getSegments().get(1);
		assertTrue(axis.getSegments().get(0) instanceof IFCLINEINDEX);
		assertEquals(3, arc.get(1).getValue());
		IFCTRIANGULATEDFACESET faces = (IFCTRIANGULATEDFACESET) slab.getRepresentation().getRepresentations().get(0).getItems().get(0);
		// 12 triangles; triangle 10's second corner is point 8, and the third coordinate's y is
		// 4000.
		assertEquals(12, faces.getCoordIndex().size());
		assertEquals(8, faces.getCoordIndex().get(10).get(1).getValue());
		assertEquals(4000, faces.getCoordinates().getCoordList().get(2).get(1).getValue(), 0);

		// inverse attributes: decomposition, containment, voids and fillings, types, property sets
		assertSame(project, ((IFCRELAGGREGATES) site.getDecomposes().get(0)).getRelatingObject());
		assertSame(storey, ((IFCRELAGGREGATES) space.getDecomposes().get(0)).getRelatingObject());
		assertSame(opening, wall.getHasOpenings().get(0).getRelatedOpeningElement());
		assertSame(opening, door.getFillsVoids().get(0).getRelatingOpeningElement());
		// A slab without openings gives an empty list, not null, or isEmpty would throw.
		assertTrue(slab.getHasOpenings().isEmpty());
		assertSame(IFCWALLTYPE.class, wall.getIsTypedBy().get(0).getRelatingType().getClass());
		List<IFCPROPERTY> properties = ((IFCPROPERTYSET) wall.getIsDefinedBy().get(0).getRelatingPropertyDefinition()).getHasProperties();
		// Property order follows the file: index 1 is IsExternal and index 2 the thermal
		// transmittance 0.24.
		assertEquals("IsExternal", properties.get(1).getName().getValue());
		assertTrue(((IFCBOOLEAN) ((IFCPROPERTYSINGLEVALUE) properties.get(1)).getNominalValue()).getBooleanValue());
		assertEquals(0.24, ((IFCTHERMALTRANSMITTANCEMEASURE) ((IFCPROPERTYSINGLEVALUE) properties.get(2)).getNominalValue()).getValue(), 0);
		IFCPROPERTYSET spaceCommon = (IFCPROPERTYSET) space.getIsDefinedBy().get(0).getRelatingPropertyDefinition();
		assertEquals(2800, ((IFCPOSITIVELENGTHMEASURE) ((IFCPROPERTYSINGLEVALUE) spaceCommon.getHasProperties().get(0)).getNominalValue()).getValue(), 0);
	}

	@Test
	public void indexedPolyCurveGivesItsLineAndArcInEitherSense()
	{
		IFCWALL wall = (IFCWALL) instances.get("3cUkl32yn9qRSPvBJVyWYp");
		IFCCURVE axis = (IFCCURVE) wall.getRepresentation().getRepresentations().get(1).getItems().get(0);
		// true asks for the curve in its own sense. The sample axis runs from the origin along a
		// line to (5000,0,0), then along an arc to (7000,0,0).
		Point[] points = ifc4.getPointsFromCurve(axis, true);
		// More than 4 points means the arc was sampled into at least three points beyond the
		// line's two.
		assertTrue(points.length > 4);
		assertEquals(0, points[0].distance(new Point()), 0);
		assertEquals(0, points[1].distance(new Point(5000, 0, 0)), 1e-9);
		assertEquals(0, points[points.length - 1].distance(new Point(7000, 0, 0)), 1e-6);
		// Each point from index 2 on lies at 1000 from (6000,0,0) with y at most 0, so the arc is
		// the half circle below the x axis.
		for (int i = 2; i < points.length; i++)
		{
			assertEquals(1000, points[i].distance(new Point(6000, 0, 0)), 1e-6);
			assertTrue(points[i].getY() <= 1e-6);
		}
		// false gives the reverse sense: same count, starting at the forward end (7000,0,0) and
		// ending at the origin.
		Point[] reversed = ifc4.getPointsFromCurve(axis, false);
		assertEquals(points.length, reversed.length);
		assertEquals(0, reversed[0].distance(points[points.length - 1]), 0);
		assertEquals(0, reversed[points.length - 1].distance(new Point()), 0);
	}

	@Test
	public void triangulatedFaceSetBecomesABrepAndTheTypeComesFromTheCommonPset()
	{
		IFCSLAB slab = (IFCSLAB) instances.get("0Wz$Agp$n2nBAakiLzxSNb");
		// The second argument is null. Every triangle becomes its own strip, and points are
		// repeated per triangle: 12 triangles × 3 points × 3 coordinates = 108 values.
		BoundaryRepresentation brep = ifc4.geomUtils.getSurfaceModelRep(slab.getRepresentation().getRepresentations().get(0).getItems(), null);
		assertEquals(12, brep.getStrips().length);
		assertEquals(12 * 3 * 3, brep.getPoints().length);

		// The type name W-200 is taken from the wall's common property set.
		assertEquals("W-200", ifc4.getTypeFromPset((IFCWALL) instances.get("3cUkl32yn9qRSPvBJVyWYp")));
	}

	/** The profile properties were matched by the name's toString, which is not its text. */
	@Test
	public void centreOfGravityComesFromTheMechanicalProfileProperties() throws Exception
	{
		// The method is private, so it is reached by reflection with its IFCPROFILEDEF parameter
		// type; #90 is the profile in the sample.
		Method centreOfGravity = Ifc4GeomUtils.class.getDeclaredMethod("getCenterOfGravity", IFCPROFILEDEF.class);
		centreOfGravity.setAccessible(true);
		Double[] xy = (Double[]) centreOfGravity.invoke(ifc4.geomUtils, instances.get("#90"));
		assertEquals(14, xy[0], 0);
		assertEquals(34, xy[1], 0);
	}

	/**
	 * Three walls share owner history #5, whose person #1 leaves its optional lists unset.
	 */
	private static final String WALLS_WITH_A_PERSON_WITHOUT_ADDRESSES = String.join("\n",
			"ISO-10303-21;",
			"HEADER;",
			"FILE_DESCRIPTION(('ViewDefinition [ReferenceView]'),'2;1');",
			"FILE_NAME('walls.ifc','2024-01-01T00:00:00',(''),(''),'','','');",
			"FILE_SCHEMA(('IFC4'));",
			"ENDSEC;",
			"DATA;",
			"#1=IFCPERSON($,'Doe','Jane',$,$,$,$,$);",
			"#2=IFCORGANIZATION($,'Office',$,$,$);",
			"#3=IFCPERSONANDORGANIZATION(#1,#2,$);",
			"#4=IFCAPPLICATION(#2,'1.0','Writer','W');",
			"#5=IFCOWNERHISTORY(#3,#4,$,.ADDED.,$,$,$,1700000000);",
			"#10=IFCWALL('0AAAAAAAAAAAAAAAAAAAAA',#5,'A',$,$,$,$,$,$);",
			"#11=IFCWALL('0BBBBBBBBBBBBBBBBBBBBB',#5,'B',$,$,$,$,$,$);",
			"#12=IFCWALL('0CCCCCCCCCCCCCCCCCCCCC',#5,'C',$,$,$,$,$,$);",
			"ENDSEC;",
			"END-ISO-10303-21;", "");

	/**
	 * An optional list left unset ($) reads as an empty list, as the IFC4 import expects: a person
	 * without addresses in the owner history costs no wall.
	 */
	@Test
	public void personWithoutAddressesLosesNoWall() throws Exception
	{
		Ifc4Interface reader = read(new ByteArrayInputStream(
			WALLS_WITH_A_PERSON_WITHOUT_ADDRESSES.getBytes(StandardCharsets.ISO_8859_1)));
		reader.setModel(new SModel());

		// export's first pass: the first root with an owner history imports it, then the root
		// itself is imported; an exception drops only the instance at hand
		boolean ownerHistoryNotImported = true;
		int walls = 0;
		// Only the first wall goes through the owner-history branch, so a throw there would skip
		// that wall and leave the count at 2.
		for (String guid : new String[] { "0AAAAAAAAAAAAAAAAAAAAA", "0BBBBBBBBBBBBBBBBBBBBB", "0CCCCCCCCCCCCCCCCCCCCC" })
		{
			IFCWALL wall = (IFCWALL) reader.getStepModel().getIdToInstances().get(guid);
			try
			{
				IFCOWNERHISTORY ownerHistory = wall.getOwnerHistory();
				if (ownerHistoryNotImported && ownerHistory != null)
				{
					ownerHistoryNotImported = false;
					// The owning application is exported before the owner history itself is
					// imported, as the first pass does.
					reader.exportApplication(ownerHistory.getOwningApplication());
					reader.archStructUtils.importOwnerHistory(ownerHistory);
				}
				reader.archStructUtils.importWall(wall);
			}
			catch (Exception e)
			{
				continue;
			}
			// A wall counts only if the model's imported objects map its GUID to an SWall.
			if (reader.getModel().getImportedObjects().get(guid) instanceof SWall)
			{
				walls++;
			}
		}
		assertEquals(3, walls);
	}

	/**
	 * The project's units are $. Device #10 is a generic flow moving device tied to pump type #11
	 * by relation #12.
	 */
	private static final String PUMP_IN_A_PROJECT_WITHOUT_UNITS = String.join("\n",
			"ISO-10303-21;",
			"HEADER;",
			"FILE_DESCRIPTION(('ViewDefinition [ReferenceView]'),'2;1');",
			"FILE_NAME('pump.ifc','2024-01-01T00:00:00',(''),(''),'','','');",
			"FILE_SCHEMA(('IFC4'));",
			"ENDSEC;",
			"DATA;",
			"#1=IFCPROJECT('0DDDDDDDDDDDDDDDDDDDDD',$,'Project',$,$,$,$,$,$);",
			"#10=IFCFLOWMOVINGDEVICE('0EEEEEEEEEEEEEEEEEEEEE',$,'P1',$,$,$,$,$);",
			"#11=IFCPUMPTYPE('0FFFFFFFFFFFFFFFFFFFFF',$,'Circulator',$,$,$,$,$,$,.CIRCULATOR.);",
			"#12=IFCRELDEFINESBYTYPE('0GGGGGGGGGGGGGGGGGGGGG',$,$,$,(#10),#11);",
			"ENDSEC;",
			"END-ISO-10303-21;", "");

	/**
	 * Each caller gets its own parsed interface with a fresh SModel as the import target.
	 */
	private static Ifc4Interface readPumpFile() throws Exception
	{
		Ifc4Interface reader = read(new ByteArrayInputStream(
			PUMP_IN_A_PROJECT_WITHOUT_UNITS.getBytes(StandardCharsets.ISO_8859_1)));
		reader.setModel(new SModel());
		return reader;
	}

	/** The units of an IFC4 project are optional: a project without them is read, not refused. */
	@Test
	public void projectWithoutUnitsIsRead() throws Exception
	{
		// The method is private and takes no arguments. The test passes as long as invoke throws
		// nothing, because any exception inside surfaces as an InvocationTargetException.
		Method units = Ifc4Interface.class.getDeclaredMethod("getUnitAssignments");
		units.setAccessible(true);
		units.invoke(readPumpFile());
	}

	/** A generic flow moving device typed by a pump type is imported as a pump. */
	@Test
	public void deviceTypedByAPumpTypeBecomesAPump() throws Exception
	{
		Ifc4Interface reader = readPumpFile();
		// The building services helper is a private field, read by reflection.
		Field utils = Ifc4Interface.class.getDeclaredField("buildingServicesUtils");
		utils.setAccessible(true);
		String guid = "0EEEEEEEEEEEEEEEEEEEEE";
		((Ifc4BuildingServicesUtils) utils.get(reader)).importDistributionElement(
			(IFCDISTRIBUTIONELEMENT) reader.getStepModel().getIdToInstances().get(guid));
		// An SPump shows the import followed the IsTypedBy inverse built by read to the pump type.
		assertTrue(reader.getModel().getImportedObjects().get(guid) instanceof SPump);
	}

	/**
	 * Wall #10's body #12 holds face sets #20 and #22, and only #12 carries layer 'Walls'; its
	 * axis #13 has no layer. Wall #30 maps #12 through #33 and the unlayered #38 through #34.
	 */
	private static final String LAYERED_WALL_WITH_FACE_SETS = String.join("\n",
			"ISO-10303-21;",
			"HEADER;",
			"FILE_DESCRIPTION(('ViewDefinition [DesignTransferView]'),'2;1');",
			"FILE_NAME('layers.ifc','2024-01-01T00:00:00',(''),(''),'','','');",
			"FILE_SCHEMA(('IFC4'));",
			"ENDSEC;",
			"DATA;",
			"#5=IFCGEOMETRICREPRESENTATIONCONTEXT($,'Model',3,1.E-05,#6,$);",
			"#6=IFCAXIS2PLACEMENT3D(#7,$,$);",
			"#7=IFCCARTESIANPOINT((0.,0.,0.));",
			"#8=IFCCARTESIANPOINT((1000.,0.,0.));",
			"#10=IFCWALL('0HHHHHHHHHHHHHHHHHHHHH',$,'Wall',$,$,$,#11,$,.STANDARD.);",
			"#11=IFCPRODUCTDEFINITIONSHAPE($,$,(#12,#13));",
			"#12=IFCSHAPEREPRESENTATION(#5,'Body','Tessellation',(#20,#22));",
			"#13=IFCSHAPEREPRESENTATION(#5,'Axis','Curve3D',(#14));",
			"#14=IFCPOLYLINE((#7,#8));",
			"#15=IFCPRESENTATIONLAYERASSIGNMENT('Walls',$,(#12),$);",
			// the second triangle of the first face set indexes a fourth point that is not there
			"#20=IFCTRIANGULATEDFACESET(#21,$,.F.,((1,2,3),(1,2,4)),$);",
			"#21=IFCCARTESIANPOINTLIST3D(((0.,0.,0.),(1000.,0.,0.),(0.,1000.,0.)));",
			"#22=IFCTRIANGULATEDFACESET(#21,$,.F.,((1,2,3)),$);",
			// a wall of two mapped items, only the first of them on a layer
			"#30=IFCWALL('0JJJJJJJJJJJJJJJJJJJJJ',$,'Mapped wall',$,$,$,#31,$,.STANDARD.);",
			"#31=IFCPRODUCTDEFINITIONSHAPE($,$,(#32));",
			"#32=IFCSHAPEREPRESENTATION(#5,'Body','MappedRepresentation',(#33,#34));",
			"#33=IFCMAPPEDITEM(#35,#37);",
			"#34=IFCMAPPEDITEM(#36,#37);",
			"#35=IFCREPRESENTATIONMAP(#6,#12);",
			"#36=IFCREPRESENTATIONMAP(#6,#38);",
			"#37=IFCCARTESIANTRANSFORMATIONOPERATOR3D($,$,#7,$,$);",
			"#38=IFCSHAPEREPRESENTATION(#5,'Body','Tessellation',(#22));",
			"ENDSEC;",
			"END-ISO-10303-21;", "");

	/**
	 * No SModel is set, since these tests only use geometry lookups.
	 */
	private static Ifc4Interface readLayeredWall() throws Exception
	{
		return read(new ByteArrayInputStream(LAYERED_WALL_WITH_FACE_SETS.getBytes(StandardCharsets.ISO_8859_1)));
	}

	/** The layer found first is kept when another representation or mapped item without one follows. */
	@Test
	public void bodyLayerSurvivesALaterRepresentationOrMappedItem() throws Exception
	{
		Ifc4Interface reader = readLayeredWall();
		Hashtable read = reader.getStepModel().getIdToInstances();
		// The unlayered axis representation #13 follows body #12 and must not replace 'Walls'.
		assertEquals("Walls", reader.geomUtils.findLayerFromLayerAssignment((IFCWALL) read.get("0HHHHHHHHHHHHHHHHHHHHH")));
		// Mapped item #34, reaching unlayered #38, follows #33 and must not replace the layer
		// found through #12.
		assertEquals("Walls", reader.geomUtils.findLayerFromLayerAssignment((IFCWALL) read.get("0JJJJJJJJJJJJJJJJJJJJJ")));
	}

	/** A face set that fails partway leaves none of its points behind in the brep. */
	@Test
	public void failingFaceSetLeavesNoPointsInTheBrep() throws Exception
	{
		Ifc4Interface reader = readLayeredWall();
		// Looked up by instance name, since a shape representation has no GlobalId.
		IFCSHAPEREPRESENTATION body = (IFCSHAPEREPRESENTATION) reader.getStepModel().getIdToInstances().get("#12");
		// #20 fails at index 4 and #22 adds one triangle: 1 strip and 9 values. Keeping #20's
		// first triangle would give 2 strips and 18 values.
		BoundaryRepresentation brep = reader.geomUtils.getSurfaceModelRep(body.getItems(), null);
		assertEquals(1, brep.getStrips().length);
		assertEquals(3 * 3, brep.getPoints().length);
	}
}
