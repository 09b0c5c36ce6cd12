package com.renlerex.sae.step.ifc4import;

import static org.junit.Assert.assertEquals;

import com.renlerex.ifc.compiler.StepPFCompiler;
import com.renlerex.ifc.express.EXPRESS_Entity;
import com.renlerex.ifc.ifc.SuperRoot;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.sae.step.ifc4.IFCOWNERHISTORY;
import com.renlerex.sae.step.ifc4.IFCWALL;
import com.renlerex.saf.plugins.ifcplugin.IfcFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.junit.Test;

/**
 * An optional list left unset ($) reads as an empty list, as the IFC4 import expects: a person
 * without addresses in the owner history costs no wall.
 */
public class Ifc4UnsetListTest
{
	private static final String FILE = String.join("\n",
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

	@Test
	public void personWithoutAddressesLosesNoWall() throws Exception
	{
		Ifc4Interface ifc4 = new Ifc4Interface();
		IfcFactory factory = new IfcFactory(null, null)
		{
			@Override
			public String setHeaderEntities(HashMap headers) throws Exception
			{
				ifc4.getSchema().readSchema(new File("Schemas"), "IFC4");
				ifc4.createStepModel();
				return "IFC4";
			}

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
				ifc4.getStepModel().setEntities(names.values());
			}
		};
		StepPFCompiler.setCharset(StandardCharsets.ISO_8859_1);
		StepPFCompiler.parseStepFile(new ByteArrayInputStream(FILE.getBytes(StandardCharsets.ISO_8859_1)), factory, true);
		factory.clearTemporaryMaps();
		ifc4.setModel(new SModel());

		// export's first pass: the first root with an owner history imports it, then the root
		// itself is imported; an exception drops only the instance at hand
		boolean ownerHistoryNotImported = true;
		int walls = 0;
		for (String guid : new String[] { "0AAAAAAAAAAAAAAAAAAAAA", "0BBBBBBBBBBBBBBBBBBBBB", "0CCCCCCCCCCCCCCCCCCCCC" })
		{
			IFCWALL wall = (IFCWALL) ifc4.getStepModel().getIdToInstances().get(guid);
			try
			{
				IFCOWNERHISTORY ownerHistory = wall.getOwnerHistory();
				if (ownerHistoryNotImported && ownerHistory != null)
				{
					ownerHistoryNotImported = false;
					ifc4.exportApplication(ownerHistory.getOwningApplication());
					ifc4.archStructUtils.importOwnerHistory(ownerHistory);
				}
				ifc4.archStructUtils.importWall(wall);
			}
			catch (Exception e)
			{
				continue;
			}
			if (ifc4.getModel().getImportedObjects().get(guid) instanceof SWall)
			{
				walls++;
			}
		}
		assertEquals(3, walls);
	}
}
