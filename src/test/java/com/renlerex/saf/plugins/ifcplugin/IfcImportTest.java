/*
 * Parses a small IFC2X3 STEP resource with StepPFCompiler into a StepModel through a subclass of
 * IfcFactory, then checks the result. It checks instances found by GlobalId or by "#number",
 * decoded strings and enumerations, unit conversion, shared points, inverse relations and the
 * header. The order matters: parse, then clearTemporaryMaps, then initInverse before any inverse
 * getter, and setHeaderEntities before the header is read.
 */
package com.renlerex.saf.plugins.ifcplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.renlerex.ifc.compiler.StepPFCompiler;
import com.renlerex.ifc.express.EXPRESS_Entity;
import com.renlerex.ifc.express.Schema;
import com.renlerex.ifc.ifc.StepModel;
import com.renlerex.ifc.ifc.SuperRoot;
import com.renlerex.sae.step.StepUnitConverter;
import com.renlerex.sae.step.ifc2x.*;
import com.renlerex.sae.step.model.Ifc2xModel;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import javax.swing.DefaultBoundedRangeModel;

import org.junit.Test;

/** Reading an IFC2X3 file through IfcFactory, as the IFC import does before it converts the model. */
public class IfcImportTest
{
	/**
	 * IfcFactory with the IFC2x schema and model that it chooses for an IFC2X3 header. The
	 * interface it would create for that prepares the model in the running program, so this
	 * factory holds the schema and model itself.
	 */
	private static final class Ifc2xFactory extends IfcFactory
	{
		/**
		 * The schema is filled only when setHeaderEntities runs, so getExpressEntity works only
		 * after the parser has passed the header.
		 */
		final Schema schema = new Schema("IFC2x3.sch");
		final StepModel model = new Ifc2xModel();
		HashMap headers;

		Ifc2xFactory()
		{
			super(null, null);
		}

		/**
		 * Receives the parsed header and keeps it for the header check. It then reads the IFC2x3
		 * schema from the "Schemas" folder under the working directory and returns the schema
		 * name.
		 */
		@Override
		public String setHeaderEntities(HashMap headers) throws Exception
		{
			this.headers = headers;
			schema.readSchema(new File("Schemas"), "IFC2x3");
			return "IFC2x3";
		}

		/**
		 * The parser asks for each entity name it meets, and the loaded schema answers.
		 */
		@Override
		public EXPRESS_Entity getExpressEntity(String className)
		{
			return schema.getEntityWithName(className);
		}

		@Override
		public void addInstance(Object instance)
		{
			model.addInstance(instance);
		}

		/**
		 * Hands every named instance to the model.
		 */
		@Override
		public void setEntityNames(HashMap<Integer, SuperRoot> names)
		{
			model.setEntities(names.values());
		}
	}

	/**
	 * The charset is set on the compiler statically, so it is set before each parse.
	 */
	private static Ifc2xFactory read(InputStream in) throws Exception
	{
		StepPFCompiler.setCharset(StandardCharsets.ISO_8859_1);
		Ifc2xFactory factory = new Ifc2xFactory();
		StepPFCompiler.parseStepFile(in, factory, true);
		// The temporary maps are cleared after the parse, once the factory has passed all
		// instances to the model.
		factory.clearTemporaryMaps();
		return factory;
	}

	@Test
	public void readsTheBuildingWithItsReferencesInversesAndUnits() throws Exception
	{
		Ifc2xFactory factory = read(getClass().getResourceAsStream("small-building.ifc"));
		StepModel model = factory.model;
		Hashtable instances = model.getIdToInstances();
		// Instances that have a GlobalId are stored under that GlobalId.
		IFCPROJECT project = (IFCPROJECT) instances.get("2mOLRU3xL6WwnoPTwH6Sq1");
		IFCSITE site = (IFCSITE) instances.get("1kTvXnbbzCWw8lcMd1dR4o");
		IFCWALLSTANDARDCASE wall = (IFCWALLSTANDARDCASE) instances.get("3cUkl32yn9qRSPvBJVyWYp");
		IFCOPENINGELEMENT opening = (IFCOPENINGELEMENT) instances.get("2tQ9Ko7GX1BeeGvqMo0u9D");
		IFCDOOR door = (IFCDOOR) instances.get("1Xc5q8c0X3wA9kE4cX8Xyz");

		// strings with their escapes, enumerations as constants, aggregates of a defined type
		assertEquals("Wall \u00c4", wall.getName().getValue());
		assertEquals("Caf\u00e9 'Corner'", ((IFCBUILDING) instances.get("0h0mYUR1n4tOLo2DHc9Oq8")).getName().getValue());
		assertSame(IFCSLABTYPEENUM.FLOOR, ((IFCSLAB) instances.get("0Wz$Agp$n2nBAakiLzxSNb")).getPredefinedType());
		// The latitude is a compound measure: 60 degrees and 500000 millionths of a second.
		assertEquals(60, site.getRefLatitude().getDegrees());
		assertEquals(500000, site.getRefLatitude().getMillionthSecond());
		assertEquals(0, site.getRefLongitude().getMillionthSecond());

		// units: SI metres, so the wall body, written before its parts, is 3000 mm high
		IFCSIUNIT length = (IFCSIUNIT) project.getUnitsInContext().getUnits().get(0);
		assertSame(IFCUNITENUM.LENGTHUNIT, length.getUnitType());
		assertSame(IFCSIUNITNAME.METRE, length.getName());
		assertNull(length.getPrefix());
		IFCSHAPEREPRESENTATION body = (IFCSHAPEREPRESENTATION) wall.getRepresentation().getRepresentations().get(0);
		IFCEXTRUDEDAREASOLID solid = (IFCEXTRUDEDAREASOLID) body.getItems().get(0);
		// The converter with factor 1/1000 returns the wall body's depth in millimetres, 3000,
		// from a length stored in metres.
		assertEquals(3000, solid.getDepth().getValue().getValue(new StepUnitConverter(1 / 1000.0, 0, "")), 1e-9);
		// Without a converter, the raw value in metres comes back: 0.2.
		assertEquals(0.2, ((IFCRECTANGLEPROFILEDEF) solid.getSweptArea()).getYDim().getValue().getValue(), 0);

		// instances without GlobalId are kept by number; equal points are shared
		IFCCARTESIANPOINT origin = (IFCCARTESIANPOINT) instances.get("#59");
		assertEquals(2.5, ((IFCLENGTHMEASURE) origin.getCoordinates().get(0)).getValue(), 0);
		IFCAXIS2PLACEMENT3D wallPosition = (IFCAXIS2PLACEMENT3D) ((IFCLOCALPLACEMENT) wall.getObjectPlacement()).getRelativePlacement();
		// assertSame shows that the solid and the wall placement share one point instance, not two
		// equal instances.
		assertSame(solid.getPosition().getLocation(), wallPosition.getLocation());

		// inverse attributes
		model.initInverse(new DefaultBoundedRangeModel(), IFC2XINVERSEINFORMATION.inverseAttributes);
		assertSame(project, ((IFCRELDECOMPOSES) site.getDecomposes().get(0)).getRelatingObject());
		assertSame(opening, ((IFCRELVOIDSELEMENT) wall.getHasOpenings().get(0)).getRelatedOpeningElement());
		assertSame(opening, ((IFCRELFILLSELEMENT) door.getFillsVoids().get(0)).getRelatingOpeningElement());
		IFCPROPERTYSET pset = (IFCPROPERTYSET) ((IFCRELDEFINESBYPROPERTIES) wall.getIsDefinedBy().get(0)).getRelatingPropertyDefinition();
		List properties = pset.getHasProperties();
		// The wall's property set holds an identifier, a boolean and a thermal transmittance, in
		// that order.
		assertEquals("W-200", ((IFCIDENTIFIER) ((IFCPROPERTYSINGLEVALUE) properties.get(0)).getNominalValue()).getValue());
		assertTrue(((IFCBOOLEAN) ((IFCPROPERTYSINGLEVALUE) properties.get(1)).getNominalValue()).getBooleanValue());
		assertEquals(0.24, ((IFCTHERMALTRANSMITTANCEMEASURE) ((IFCPROPERTYSINGLEVALUE) properties.get(2)).getNominalValue()).getValue(), 0);

		// the header, with plain strings
		model.setHeaderEntities(factory.headers);
		assertEquals("2024-05-02T10:15:00", ((List) model.getHeaderEntities().get("FILE_NAME")).get(1));
		assertEquals("IFC2X3", ((List) ((List) model.getHeaderEntities().get("FILE_SCHEMA")).get(0)).get(0));
	}
}
