/*
 * Checks how filters are saved and read back. A Vector of ClassAndPropertyFilter written with Java
 * serialization reads back equal, and still selects the same walls through TotalFilter. Reading
 * with FilteringUtils.FILTER_FILE_CLASSES installed rejects a class outside the filter types. Each
 * kind of PropertyReference comes back equal from PropertyReferenceSerializer's XML. The walls
 * differ in name, thickness and FireRating so that each condition rules out a different wall.
 */
package com.renlerex.saf.plugins.filteringplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.renlerex.sae.redox.PropertySet;
import com.renlerex.sae.redox.StringProperty;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.saf.plugins.componentviewerplugin.ui.IdentificationType;
import com.renlerex.saf.plugins.filteringplugin.ClassAndPropertyFilter.FilterState;
import com.renlerex.saf.plugins.filteringplugin.properties.ClassificationPropertyReference;
import com.renlerex.saf.plugins.filteringplugin.properties.DoubleIdentificationPropertyReference;
import com.renlerex.saf.plugins.filteringplugin.properties.DoublePropertyReference;
import com.renlerex.saf.plugins.filteringplugin.properties.IdentificationPropertyReference;
import com.renlerex.saf.plugins.filteringplugin.properties.PropertySetPropertyReference;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;

import org.junit.Test;

/**
 * A .filter file holds the filter table's vector as the filter view writes it; rule parameters
 * and view settings keep their property references as XML.
 */
public class FilterFileTest
{
	/**
	 * Adds a named wall with the given thickness and a Pset_WallCommon set holding one string
	 * property, FireRating.
	 */
	private static SWall wall(SModel model, String name, double thickness, String fireRating)
	{
		SWall wall = new SWall();
		model.add(wall);
		wall.label.setValue(name);
		wall.thickness.setValue(thickness, true);
		PropertySet pset = new PropertySet(null);
		wall.addExtensionProperty("Pset_WallCommon", pset);
		pset.setValue("FireRating", StringProperty.class, fireRating, false);
		return wall;
	}

	/**
	 * Builds a condition on SWall from a filter state, a property reference, an operator and a
	 * target value.
	 */
	private static ClassAndPropertyFilter filter(FilterState state, PropertyReference reference,
		OperatorInterface operator, Object target)
	{
		ClassAndPropertyFilter filter = new ClassAndPropertyFilter();
		filter.setClazz(SWall.class);
		filter.setFilterState(state);
		filter.setPropertyReference(reference);
		filter.setOperator(operator);
		filter.setTargetValue(target);
		return filter;
	}

	@SuppressWarnings("unchecked")
	@Test
	public void aSavedFilterTableReadsBackAndPicksTheSameComponents() throws Exception
	{
		SModel model = new SModel("Filters");
		// Only this wall passes all three conditions: "Exterior wall 2" is excluded by EI30,
		// "Exterior" is 100 thick against the minimum of 200, and "Interior" does not contain
		// "exterior".
		SWall rated = wall(model, "Exterior wall", 300.0, "EI60");
		wall(model, "Exterior wall 2", 300.0, "EI30");
		wall(model, "Exterior", 100.0, "EI60");
		wall(model, "Interior", 300.0, "EI60");
		// The property set is named by the pattern "Pset_Wall*", which must match the walls'
		// "Pset_WallCommon". The ONE_OF target is a list.
		Vector<ClassAndPropertyFilter> filters = new Vector<ClassAndPropertyFilter>(Arrays.asList(
			filter(FilterState.include, new IdentificationPropertyReference(IdentificationType.NAME), Operators.CONTAINS, "exterior"),
			filter(FilterState.include, new DoublePropertyReference("thickness", SWall.class), Operators.AT_LEAST, 200.0),
			filter(FilterState.exclude, new PropertySetPropertyReference("Pset_Wall*", "FireRating", String.class),
				Operators.ONE_OF, new ArrayList<Object>(Collections.singletonList("EI30")))));

		// Serializing to a byte array and back is the same round trip as saving and opening a
		// filter file, without using the disk.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(filters);
		}
		Vector<ClassAndPropertyFilter> read;
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
			read = (Vector<ClassAndPropertyFilter>) in.readObject();
		}

		// This equality rests on the equals methods of the filters and their references after
		// deserialization.
		assertEquals(filters, read);
		// TotalFilter combines the read conditions, and findAll over the whole model must return
		// only the rated wall.
		assertEquals(Arrays.asList(rated), Arrays.asList(model.findAll(SEntity.class, new TotalFilter(read))));
	}

	/**
	 * Performs the same round trip but reads with the filter-file class filter installed. A class
	 * that the filter rejects makes readObject throw InvalidClassException.
	 */
	private static Object readFilterFile(Object written) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(written);
		}
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
			in.setObjectInputFilter(FilteringUtils.FILTER_FILE_CLASSES);
			return in.readObject();
		}
	}

	@Test
	public void aFilterFileReadsItsFiltersButNoOtherClass() throws Exception
	{
		Vector<ClassAndPropertyFilter> filters = new Vector<ClassAndPropertyFilter>(Arrays.asList(
			filter(FilterState.include, new DoubleIdentificationPropertyReference(IdentificationType.GLOBAL_TOP_ELEVATION, 1), Operators.AT_MOST, 3000.0),
			filter(FilterState.exclude, new PropertySetPropertyReference("Pset_Wall*", "FireRating", String.class),
				Operators.ONE_OF, new ArrayList<Object>(Collections.singletonList("EI30")))));
		// Both the identification reference with a second argument and the ONE_OF list pass the
		// class filter.
		assertEquals(filters, readFilterFile(filters));
		try {
			// URI is serializable but is not an allowed class, so reading it must fail and must
			// not return a value.
			readFilterFile(new Vector<Object>(Collections.singletonList(URI.create("file:/walls.filter"))));
			fail("a java.net.URI was read from a filter file");
		} catch (InvalidClassException expected) {
		}
	}

	@Test
	public void propertyReferencesReadBackFromTheirXml()
	{
		for (PropertyReference reference : new PropertyReference[] {
			new IdentificationPropertyReference(IdentificationType.LAYER),
			new DoubleIdentificationPropertyReference(IdentificationType.GLOBAL_TOP_ELEVATION, 1),
			new DoublePropertyReference("thickness", SWall.class),
			new PropertySetPropertyReference("Pset_WallCommon", "FireRating", String.class),
			new ClassificationPropertyReference("Uniclass") }) {
			// Each kind of reference must come back equal to the original. The XML is passed as
			// the failure message so that a mismatch shows it.
			String xml = PropertyReferenceSerializer.toXmlString(reference);
			assertTrue(xml, reference.equals(PropertyReferenceSerializer.getPropertyReference(xml)));
		}
	}
}
