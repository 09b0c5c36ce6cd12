/*
 * Builds a project holding a building sub-model with one building, storey, space and wall, two
 * containment relations and one deleted space. It serialises the project with ObjectOutputStream
 * and reads it back. Each piece is then checked on the copy that was read. The write is framed by
 * collecting and then clearing calculated properties to save. The read is followed by
 * setModified(false) and setCalculators before any value is inspected.
 */
package com.renlerex.sae.redox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.renlerex.sae.renlerex.SContains;
import com.renlerex.sae.renlerex.construction.SBuilding;
import com.renlerex.sae.renlerex.construction.SBuildingStorey;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.sae.renlerex.construction.UpdateStrategy;
import com.renlerex.sae.util.Version;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.HashMap;

import org.junit.Test;

public class ModelSerializationTest
{
	/**
	 * A project written as Model.saveModel writes it and read as Model.openModel reads it
	 * keeps its sub-model, entities, relations, values, extension properties, version and settings.
	 */
	@Test
	public void savedProjectReadsBackTheSame() throws Exception
	{
		SModel project = new SModel("project");
		SModel building = new SModel("building");
		// The building model is nested in the project, so everything below is saved only through
		// the project.
		project.add(building);
		SBuilding house = new SBuilding();
		building.add(house);
		house.elevation.setValue(12.5, true);
		SBuildingStorey storey = new SBuildingStorey();
		building.add(storey);
		storey.name.setValue("First", true);
		SSpace space = new SSpace();
		building.add(space);
		space.name.setValue("Kitchen", true);
		SWall wall = new SWall();
		building.add(wall);
		wall.thickness.setValue(200.0, true);
		wall.addExtensionProperty("FireRating", new StringProperty(wall, "EI60"));
		storey.relate(SContains.class, space);
		storey.relate(SContains.class, wall);
		SSpace deleted = new SSpace();
		building.add(deleted);
		// The deleted space is still among the building's entities when written. After reading, it
		// cannot be found, and the count of four covers only house, storey, space and wall, out of
		// five added.
		deleted.delete();
		building.setTypeSourceMap(new HashMap<Class<?>, Boolean>(Collections.singletonMap(SWall.class, Boolean.FALSE)));
		// Set before writing so the read copy can show the strategy survived the stream.
		building.setUpdateStrategy(UpdateStrategy.AUTOMATIC);
		((Version) project.getVersion()).setVersionNumber(3);

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes))
		{
			// Calculated properties to save are gathered from the project before the write and
			// cleared once it has finished.
			Property.initializeCalculatedPropertiesToBeSaved(project);
			out.writeObject(project);
			Property.clearCalculatedPropertiesToSave();
		}
		// what the reader gets must come from the file, not from this session
		building.setTypeSourceMap(null);
		SModel read;
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())))
		{
			read = (SModel) in.readObject();
		}
		// The copy is marked unmodified and its calculators are set before any value is read from
		// it.
		read.setModified(false);
		read.setCalculators();

		assertEquals(3, read.getVersion().getVersionNumber());
		// find(Class) on the project reaches the sub-model, while the later find by id also
		// reaches entities inside that sub-model.
		SModel readBuilding = read.find(SModel.class);
		assertEquals(UpdateStrategy.AUTOMATIC, readBuilding.getUpdateStrategy());
		assertEquals(Boolean.FALSE, readBuilding.getTypeSourceMap().get(SWall.class));
		assertEquals(4, readBuilding.getComponentCount());
		assertEquals(12.5, readBuilding.find(SBuilding.class).elevation.getValue(), 0);
		SBuildingStorey readStorey = readBuilding.find(SBuildingStorey.class);
		assertEquals("First", readStorey.name.getValue());
		SSpace readSpace = (SSpace) read.find(space.getId());
		assertEquals("Kitchen", readSpace.name.getValue());
		SWall readWall = readBuilding.find(SWall.class);
		assertEquals(200.0, readWall.thickness.getValue(), 0);
		// Extension properties travel with the wall: the string EI60 comes back unchanged.
		assertEquals("EI60", readWall.getExtensionProperty("FireRating").getValue());
		// Both SContains relations from the storey, to space and wall, survive the round trip.
		assertEquals(2, readStorey.getRelated(SContains.class).size());
		assertNull(read.find(deleted.getId()));
	}
}
