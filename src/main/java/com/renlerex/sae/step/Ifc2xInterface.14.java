package com.renlerex.sae.step;

import com.renlerex.ifc.ifc.REAL;
import com.renlerex.ifc.ifc.STRING;
import com.renlerex.ifc.units.AngleUnitConverter;
import com.renlerex.sae.geometry.GEntity;
import com.renlerex.sae.geometry.Layer;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.redox.Groups;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.SType;
import com.renlerex.sae.renlerex.construction.SBeam;
import com.renlerex.sae.renlerex.construction.SBeamType;
import com.renlerex.sae.step.ifc2x.IFCBEAM;
import com.renlerex.sae.step.ifc2x.IFCCARTESIANPOINT;
import com.renlerex.sae.step.ifc2x.IFCCONVERSIONBASEDUNIT;
import com.renlerex.sae.step.ifc2x.IFCDIMENSIONALEXPONENTS;
import com.renlerex.sae.step.ifc2x.IFCDIRECTION;
import com.renlerex.sae.step.ifc2x.IFCLENGTHMEASURE;
import com.renlerex.sae.step.ifc2x.IFCMAPPEDITEM;
import com.renlerex.sae.step.ifc2x.IFCMEASUREWITHUNIT;
import com.renlerex.sae.step.ifc2x.IFCNAMEDUNIT;
import com.renlerex.sae.step.ifc2x.IFCNORMALISEDRATIOMEASURE;
import com.renlerex.sae.step.ifc2x.IFCOBJECT_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCPLANEANGLEMEASURE;
import com.renlerex.sae.step.ifc2x.IFCPOSITIVELENGTHMEASURE;
import com.renlerex.sae.step.ifc2x.IFCPRESENTATIONLAYERASSIGNMENT;
import com.renlerex.sae.step.ifc2x.IFCPRESENTATIONLAYERASSIGNMENT_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCPRODUCT;
import com.renlerex.sae.step.ifc2x.IFCPRODUCTREPRESENTATION;
import com.renlerex.sae.step.ifc2x.IFCPROJECT;
import com.renlerex.sae.step.ifc2x.IFCPROPERTY;
import com.renlerex.sae.step.ifc2x.IFCPROPERTYSET;
import com.renlerex.sae.step.ifc2x.IFCPROPERTYSINGLEVALUE;
import com.renlerex.sae.step.ifc2x.IFCPROPERTY_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCRATIOMEASURE;
import com.renlerex.sae.step.ifc2x.IFCREAL;
import com.renlerex.sae.step.ifc2x.IFCRELDEFINESBYPROPERTIES;
import com.renlerex.sae.step.ifc2x.IFCRELDEFINES_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCREPRESENTATION;
import com.renlerex.sae.step.ifc2x.IFCREPRESENTATIONITEM;
import com.renlerex.sae.step.ifc2x.IFCREPRESENTATIONITEM_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCREPRESENTATIONMAP;
import com.renlerex.sae.step.ifc2x.IFCREPRESENTATION_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCROOT;
import com.renlerex.sae.step.ifc2x.IFCSHAPEREPRESENTATION;
import com.renlerex.sae.step.ifc2x.IFCSIPREFIX;
import com.renlerex.sae.step.ifc2x.IFCSIUNIT;
import com.renlerex.sae.step.ifc2x.IFCSIUNITNAME;
import com.renlerex.sae.step.ifc2x.IFCUNIT;
import com.renlerex.sae.step.ifc2x.IFCUNITASSIGNMENT;
import com.renlerex.sae.step.ifc2x.IFCUNITENUM;
import com.renlerex.sae.step.ifc2x.IFCUNIT_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCVALUE;
import com.renlerex.sae.step.ifc2x.REAL_VECTOR;
import com.renlerex.saf.plugins.ifcplugin.StepInterface;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
 * This class provides plug-in specific import and export mechanisms.
 * 
 */
public class Ifc2xInterface extends StepInterface
{
	/**
	 * Converts a cartesian point into a point, the z coordinate being 0 for 2D points.
	 */
	public Point getCartesianPoint(IFCCARTESIANPOINT point)
	{
		double x = 0;
		double y = 0;
		double z = 0;
		// A null point yields the origin. A non-null point must have at least two coordinates.
		if(point != null)
		{
			Vector coordinates = point.getCoordinates();
			x = convertLengthMeasure((IFCLENGTHMEASURE)coordinates.elementAt(0));
			y = convertLengthMeasure((IFCLENGTHMEASURE)coordinates.elementAt(1));
			if(coordinates.size() > 2)
				z = convertLengthMeasure((IFCLENGTHMEASURE)coordinates.elementAt(2));
		}
		return new Point(x, y, z);
	}
	
	/**
	 * Converts the direction ratios into a point, the z component being 0 for 2D directions.
	 */
	public Point getDirection(IFCDIRECTION direction)
	{
		// Direction ratios are unitless, so they are read as plain values and not passed through
		// the length converter. The direction must not be null and must have at least two ratios.
		REAL_VECTOR ratios = direction.getDirectionRatios();
		double x = ((REAL)ratios.elementAt(0)).getValue();
		double y = ((REAL)ratios.elementAt(1)).getValue();
		double z = 0;
		if(ratios.size() > 2)
			z = ((REAL)ratios.elementAt(2)).getValue();
		return new Point(x, y, z);
	}
	
	/**
	 * Converts the positive length measure, or returns the default value if it is null.
	 */
	double getPositiveLengthMeasure(IFCPOSITIVELENGTHMEASURE measure, double defaultValue)
	{
		if(measure != null)
			return convertLengthMeasure(measure.getValue());
		return defaultValue;
	}
	
	/**
	 * Converts the length measure, or returns the default value if it is null.
	 */
	double getLengthMeasure(IFCLENGTHMEASURE measure, double defaultValue)
	{
		if(measure != null)
			return convertLengthMeasure(measure);
		return defaultValue;
	}
	
	/**
	 * Returns the value of the normalised ratio measure, or the default value if it is null.
	 */
	static double getNormalisedRatioMeasure(IFCNORMALISEDRATIOMEASURE measure, double defaultValue)
	{
		// A normalised ratio has no unit, so no converter is applied.
		if(measure != null)
			return measure.getValue().getValue();
		return defaultValue;
	}
	
	/**
	 * Converts length measurements.
	 */
	double convertLengthMeasure(REAL real)
	{
		return real.getValue(lenghtUnitConverter);
	}
	
	/**
	 * Converts area measurements.
	 */
	double convertAreaMeasure(REAL real)
	{
		return real.getValue(areaUnitConverter);
	}
	
	/**
	 * Converts volume measurements.
	 */
	double convertVolumeMeasure(REAL real)
	{
		return real.getValue(volumeUnitConverter);
	}
	
	/**
	 * Converts a positive length measure or a plain real; anything else gives 0.
	 */
	double convertPositiveLengthMeasure(Object lengthMeasure)
	{
		REAL real = null;
		if(lengthMeasure instanceof IFCPOSITIVELENGTHMEASURE)
		{
			IFCPOSITIVELENGTHMEASURE positiveLengthMeasure = (IFCPOSITIVELENGTHMEASURE)lengthMeasure;
			real = positiveLengthMeasure.getValue();
		}
		else if(lengthMeasure instanceof REAL)
		{
			real = (REAL)lengthMeasure;
		}
		// Null or any unsupported type gives 0. Callers that require a value greater than 0
		// therefore treat these cases as "not given".
		return real != null ? convertLengthMeasure(real) : 0;
	}
	
	/**
	 * Converts plane angle measurements.
	 */
	double convertPlaneAngleMeasure(REAL real)
	{
		return real.getValue(planeAngleUnitConverter);
	}
	
	// Returns conversion factor that is used for unit conversion.
	private double getConversionFactor(IFCSIPREFIX prefix)
	{
		// A missing prefix means the plain SI unit, so the factor is 1.
		if(prefix == null)
			return 1.0;
		
		// Keys are compared case-sensitively. An unknown key falls through to a factor of 1.
		String key = prefix.getKey();
		if(key.equals("MILLI"))
			return 0.001;
		else if(key.equals("MICRO"))
			return 0.000001;
		else if(key.equals("CENTI"))
			return 0.01;
		else if(key.equals("DECI"))
			return 0.1;
		else if(key.equals("DECA"))
			return 10;
		else if(key.equals("HECTO"))
			return 100;
		else if(key.equals("KILO"))
			return 1000;
		else if(key.equals("MEGA"))
			return 1000000;
		else if(key.equals("GIGA"))
			return 1000000000;
		else if(key.equals("TERA"))
			return 1000000000000.0;
		else if(key.equals("PETA"))
			return 1000000000000000.0;
		else if(key.equals("EXA"))
			return 1000000000000000000.0;
		else if(key.equals("NANO"))
			return 0.000000001;
		else if(key.equals("PICO"))
			return 0.000000000001;
		else if(key.equals("FEMTO"))
			return 0.000000000000001;
		else if(key.equals("ATTO"))
			return 0.000000000000000001;
		
		return 1.0;
	}
	
	// Reads the units of the first project in the model and sets up the unit converters.
	@SuppressWarnings("unchecked")
	private void getUnitAssignments()
	{
		// Only the first IFCPROJECT that the enumeration yields is used. With no project, every
		// converter keeps its current value.
		IFCPROJECT project = null;
		Enumeration instances = stepModel.getIdToInstances().elements();
		while (instances.hasMoreElements())
		{
			Object next = instances.nextElement();
			if (next instanceof IFCPROJECT)
			{
				project = (IFCPROJECT)next;
				break;
			}
		}
		
		if (project == null)
			return;
		
		IFCUNITASSIGNMENT units = project.getUnitsInContext();
		IFCUNIT_VECTOR unitList = units.getUnits();
		Enumeration unitEnum = unitList.elements();
		// Units are applied in list order, so a later unit of the same type overwrites the
		// converter set by an earlier one.
		while (unitEnum.hasMoreElements())
		{
			Object next = unitEnum.nextElement();
			if (next instanceof IFCNAMEDUNIT)
			{
				IFCNAMEDUNIT namedUnit = (IFCNAMEDUNIT) next;
				if (namedUnit instanceof IFCSIUNIT)
				{
					IFCSIUNIT siUnit = (IFCSIUNIT) namedUnit;
					if (siUnit.getUnitType() == IFCUNITENUM.SOLIDANGLEUNIT)
					{
						// Any name other than RADIAN is mapped to degrees.
						if (siUnit.getName() == IFCSIUNITNAME.RADIAN)
							solidAngleUnitConverter = AngleUnitConverter.RADIANS;
						else
							solidAngleUnitConverter = AngleUnitConverter.DEGREES;
					}
					else if (siUnit.getUnitType() == IFCUNITENUM.PLANEANGLEUNIT)
					{
						if (siUnit.getName() == IFCSIUNITNAME.RADIAN)
							planeAngleUnitConverter = AngleUnitConverter.RADIANS;
						else
							planeAngleUnitConverter = AngleUnitConverter.DEGREES;
					}
					else
					{
						// The SI prefix scales the unit; with no prefix or an unrecognised one the
						// factor is 1. For lengths the coefficient is 1/(1000*factor), so MILLI
						// gives 1/(1000*0.001) = 1 and an unprefixed metre gives 0.001. For areas
						// and volumes it is 1/factor² and 1/factor³, so MILLI gives 1e6 and 1e9.
						double factor = getConversionFactor(siUnit.getPrefix());
						if (siUnit.getUnitType() == IFCUNITENUM.LENGTHUNIT)
							lenghtUnitConverter = new StepUnitConverter(1 / (1000 * factor), 0, "");
						else if (siUnit.getUnitType() == IFCUNITENUM.AREAUNIT)
							areaUnitConverter = new StepUnitConverter(1 / (factor * factor), 0, "");
						else if (siUnit.getUnitType() == IFCUNITENUM.VOLUMEUNIT)
							volumeUnitConverter = new StepUnitConverter(1 / (factor * factor * factor),
									0, "");
					}
				}
				
				if (namedUnit instanceof IFCCONVERSIONBASEDUNIT)
				{
					IFCCONVERSIONBASEDUNIT conversionBasedUnit = (IFCCONVERSIONBASEDUNIT) namedUnit;
					IFCMEASUREWITHUNIT factorInM = conversionBasedUnit.getConversionFactor();
					
					IFCVALUE value = factorInM.getValueComponent();
					// This stays 1.0 when the value component is not one of the measure types
					// checked below.
					double factor = 1.0;

					if (value instanceof IFCPOSITIVELENGTHMEASURE)
					{
						IFCPOSITIVELENGTHMEASURE positiveLengthMeasure = (IFCPOSITIVELENGTHMEASURE) value;
						factor = positiveLengthMeasure.getValue().getValue();
					}
					else if (value instanceof IFCRATIOMEASURE)
					{
						IFCRATIOMEASURE ratioMeasure = (IFCRATIOMEASURE) value;
						factor = ratioMeasure.getValue();
					}
					else if (value instanceof IFCLENGTHMEASURE)
					{
						IFCLENGTHMEASURE lengthMeasure = (IFCLENGTHMEASURE) value;
						factor = lengthMeasure.getValue();
					}
					else if (value instanceof IFCREAL)
					{
						IFCREAL realValue = (IFCREAL) value;
						factor = realValue.getValue();
					}
					else if (value instanceof IFCPLANEANGLEMEASURE)
					{
						IFCPLANEANGLEMEASURE planeAngleMeasure = (IFCPLANEANGLEMEASURE) value;
						factor = planeAngleMeasure.getValue();
					}
					
					IFCUNIT unitComponent = factorInM.getUnitComponent();
					// A conversion-based unit whose unit component is not an SI unit leaves every
					// converter unchanged.
					if (unitComponent instanceof IFCSIUNIT)
					{
						IFCSIUNIT baseUnit = (IFCSIUNIT) factorInM.getUnitComponent();
						// Factor of the SI prefix of the base unit
						double prefixFactor = getConversionFactor(baseUnit.getPrefix());
						
						// Check if has different dimensionality
						IFCDIMENSIONALEXPONENTS dimensions = conversionBasedUnit.getDimensions();
						// A missing dimensions entity is treated as a length exponent of 1, so the
						// prefix factor is used unchanged.
						int exponent = 1;
						if (dimensions != null)
							exponent = dimensions.getLengthExponent().getValue();
						
						// The prefix is raised to the length exponent of the unit. For example, a
						// MILLI base unit with exponent 2 gives 0.001² = 1e-6, and with exponent 3
						// gives 1e-9.
						prefixFactor = Math.pow(prefixFactor, exponent);
						
						// For lengths, a value component of 0.3048 on an unprefixed base unit
						// gives 1/(1000*0.3048) ≈ 0.00328. Areas, volumes and plane angles use
						// 1/(factor*prefixFactor) with no 1000 term.
						if (conversionBasedUnit.getUnitType() == IFCUNITENUM.LENGTHUNIT)
							lenghtUnitConverter = new StepUnitConverter(1 / (1000 * factor *
									prefixFactor), 0, "");
						else if (conversionBasedUnit.getUnitType() == IFCUNITENUM.AREAUNIT)
							areaUnitConverter = new StepUnitConverter(1 / (factor * prefixFactor), 0,
									"");
						else if (conversionBasedUnit.getUnitType() == IFCUNITENUM.VOLUMEUNIT)
							volumeUnitConverter = new StepUnitConverter(1 / (factor * prefixFactor), 0,
									"");
						else if (conversionBasedUnit.getUnitType() == IFCUNITENUM.PLANEANGLEUNIT)
							planeAngleUnitConverter = new StepUnitConverter(1 / (factor * prefixFactor), 0,
									"");
					}
				}
				
			}
		}
	}

	/**
	 * Returns the converted context information from the STEP label.
	 * @param  label The STEP label object.
	 * @return The converted context information, or null if the input string was null.
	 */
	protected static String convertLabelToString(STRING label)
	{
		return label != null ? label.getValue() : null;
	}
	
	/**
	 * Checks whether the IFC property-set is meaningless (either the list of related objects is
	 * empty or the property-set has no properties).
	 * @param ifcPropertySet	The property-set to be checked.
	 * @param relatedObjects The objects related to this property-set.
	 * @return True if the property-set cannot be converted into an entity.
	 */
	private boolean isEmptyPropertySet(IFCPROPERTYSET ifcPropertySet, IFCOBJECT_VECTOR relatedObjects)
	{
		if (relatedObjects.isEmpty())
			return true;

		IFCPROPERTY_VECTOR properties = ifcPropertySet.getHasProperties();
		// A property list that is present but empty does not count as empty here.
		if (properties == null)
			return true;

		return false;
	}
	
	protected void assignTypeToComponents(Collection relatedObjects, String typeName)
	{
		for (Object object : relatedObjects)
		{

				// Every related object is cast to IFCROOT and must already have been imported
				// under its GUID. Otherwise the lookup result is null.
				IFCROOT ifcRoot = (IFCROOT) object;
				String guid = ifcRoot.getGuid();
				SEntity sEntity = (SEntity)getModel().getImportedObjects().get(guid);
				// The type class is derived from the class of the imported entity, so each object
				// can receive a different kind of type with the same name.
				Class<? extends SType> typeClass = SEntity.getTypeClass(sEntity.getClass());
				SType sType = importType(typeClass, typeName);
				sEntity.type.setValue(sType, true);

		}
	}
	
	/*
	 * This function assigns a type object for each STEP object (processed
	 * earlier) in the list
	 */
	@SuppressWarnings("unchecked")
	protected void assignTypeToComponents(Collection relatedObjects, SType sType, Class ifcClass,
	                                      Class entityClass)
	{
		Iterator iter = relatedObjects.iterator();
		while (iter.hasNext())
		{
			Object object = iter.next();
			// Objects that are not of the given IFC class are skipped, which leaves their type
			// unchanged.
			if (ifcClass.isInstance(object))
			{
				IFCROOT ifcRoot = (IFCROOT) object;
				String guid = ifcRoot.getGuid();
				SEntity sEntity = getModel().getEntityWithGuid(guid, entityClass);

				sEntity.type.setValue(sType, true);

			}
		}
	}

	/**
	 * Finds the layer name from a shape-rep of the given product object.
	 * @param  product The object representing the building element to be imported.
	 * @return The layer name, or null if not found.
	 */
	@SuppressWarnings("unchecked")
	private String findLayerFromLayerAssignment(IFCPRODUCT product)
	{
		String layer = null;
		IFCPRODUCTREPRESENTATION representation = product.getRepresentation();
		
		if (representation != null)
		{
			IFCREPRESENTATION_VECTOR representations = representation.getRepresentations();
			if(representations != null)
			{
				Iterator iter = representations.iterator();

				// The search stops at the first shape representation that yields a layer name.
				while(iter.hasNext() && (layer == null))
				{
					IFCREPRESENTATION rep = (IFCREPRESENTATION)iter.next();
					
					if(rep instanceof IFCSHAPEREPRESENTATION)
					{
						IFCSHAPEREPRESENTATION shaperep = (IFCSHAPEREPRESENTATION)rep;
						layer = getLayerFromShapeRepresentation(shaperep);
					}
	
				}
			}
		}
		
		return layer;
	}

	/**
	 * Finds and returns the layer name from a IFCSHAPEREPRESENTATION object.
	 * @param shaperep
	 * @return the layer name. Can be null.
	 */
	private String getLayerFromShapeRepresentation(IFCSHAPEREPRESENTATION shaperep)
	{
		String layer = null;
		
		String identifier = convertLabelToString(shaperep.getRepresentationIdentifier());
		// The identifier comparison is case-sensitive. Only the first layer assignment is used,
		// even when there are several.
		if("Body".equals(identifier)) // match here because the assignment is for the IfcShapeRepresentation which has identifier "Body"
		{
			// Get layer-assignment name.
			IFCPRESENTATIONLAYERASSIGNMENT_VECTOR layers = shaperep.getLayerAssignments();
			if(layers != null && layers.size() > 0)
			{
				IFCPRESENTATIONLAYERASSIGNMENT assignment = (IFCPRESENTATIONLAYERASSIGNMENT) layers.get(0);
				layer = convertLabelToString(assignment.getName());
			}
			else
			{
				// Try to get the layer name from the layer assignment of the items of
				// mapped representation.
				layer = getLayerFromMappedRepresentation(shaperep);
			}
		}
		return layer;
	}

	/**
	 * Finds and returns the layer name from a IFCSHAPEREPRESENTATION object, in the case where the
	 * representations type is mapped-representation.
	 * The following is the structure that is being dealt with here:
	 * 
	 *  IFCSHAPEREPRESENTATION
	 *    contextOfItems:  #19 (a IFCGEOMETRICREPRESENTATIONCONTEXT object)
	 *    repIdentifier:   $
	 *    repType:         MappedRepresentation	
	 *    items:
	 *    	IFCMAPPEDITEM - #8545
	 *    		MappingSource:
	 *    			IFCREPRESENTATIONMAP - #7481
	 *    				MappedRepresentation:
	 *    					IFCSHAPEREPRESENTATION (3D) 
	 *    						Items:
	 *    							..., extrudedAreaSolid
	 *    		MappingTarget:
	 *    			TransformationOperator: IFCCARTESIANTRANSFORMATIONOPERATOR3D
	 *    				Translation of points... etc etc.
	 * 	  layerAssignments: no value.	
	 *  
	 * @param shaperep A IFCSHAPEREPRESENTATION object to get the layer name from.
	 * @return the layer name as string, or null if not found.
	 */
	@SuppressWarnings("unchecked")
	private String getLayerFromMappedRepresentation(IFCSHAPEREPRESENTATION shaperep)
	{
		String layer = null;
		
		String repType = shaperep.getRepresentationType().getStringValue();
		// The representation type is compared ignoring case.
		if("MappedRepresentation".compareToIgnoreCase(repType) == 0)
		{
			IFCREPRESENTATIONITEM_VECTOR items = shaperep.getItems();
			Enumeration itemEnum = items.elements();
			while(itemEnum.hasMoreElements() && layer == null)
			{
				IFCREPRESENTATIONITEM item = (IFCREPRESENTATIONITEM)itemEnum.nextElement();
				if(item instanceof IFCMAPPEDITEM)
				{
					IFCMAPPEDITEM mappedItem = (IFCMAPPEDITEM)item;
					IFCREPRESENTATIONMAP repMap = mappedItem.getMappingSource();
					IFCREPRESENTATION representation = repMap.getMappedRepresentation();
					if(representation instanceof IFCSHAPEREPRESENTATION)
					{
						// This recurses into the mapped representation, which is matched only if
						// its own identifier is also "Body". The loop ends at the first item that
						// yields a layer name.
						layer = getLayerFromShapeRepresentation((IFCSHAPEREPRESENTATION)representation);
					}
				}
			}
			
		}
		
		return layer;
	}

	/**
	 * Retrieves the layer name from the given product's property-set (if defined).
	 * @param product The product to be checked.
	 * @return The matching layer name.
	 */
	@SuppressWarnings("unchecked")
	private String findLayerNameFromPset(IFCPRODUCT product)
	{
		IFCPROPERTYSET ifcPropertySet = null;
		IFCRELDEFINES_VECTOR relDefines = product.getIsDefinedBy();

		// Get property-set definitions for the current product.
		if(relDefines == null || relDefines.isEmpty())
		{
			return null;
		}
		else
		{
			Iterator iter = relDefines.iterator();
			while(iter.hasNext())
			{
				Object object = iter.next();
				if(object instanceof IFCRELDEFINESBYPROPERTIES)
				{
					IFCRELDEFINESBYPROPERTIES current = (IFCRELDEFINESBYPROPERTIES) object;
					String name = convertLabelToString(current.getRelatingPropertyDefinition().getName());
					// The first definition whose name matches, ignoring case, is used. Its
					// relating property definition is assumed to be an IFCPROPERTYSET.
					if("PSet_Draughting".equalsIgnoreCase(name))
					{
						ifcPropertySet = (IFCPROPERTYSET)current.getRelatingPropertyDefinition();
						break;
					}
				}
			}
		}
		
		if((ifcPropertySet == null) || (ifcPropertySet.getHasProperties() == null))
		{
			return null;
		}

		String layerName = null;
		Enumeration props = ifcPropertySet.getHasProperties().elements();
		while (props.hasMoreElements())
		{
			IFCPROPERTY property = (IFCPROPERTY) props.nextElement();
			String propertyName = property.getName().getStringValue();
			
			if (property instanceof IFCPROPERTYSINGLEVALUE)
			{
				IFCPROPERTYSINGLEVALUE singleValueProperty = (IFCPROPERTYSINGLEVALUE) property;
				IFCVALUE value = singleValueProperty.getNominalValue();
				
				// The property name must match exactly. If several match, the last one wins, and
				// properties that are not single-value are ignored.
				if (propertyName.equals("Layername"))
				{
					layerName = getStringTypeSafeValue(value);
				}
			}
		}
		return layerName;
	}
	/**
	 * Creates a new layer with a specific name and assigns the given entity to that layer. If a layer with the name
	 * already exists then we use this layer with the layer name passed to this method.
	 * @param product The product to be checked.
	 * @param geometry The entity to be assigned to the layer.
	 */
	private void importDrawingLayer(IFCPRODUCT product, GEntity geometry)
	{
		// Read layer name.
		String layerName = findLayerFromLayerAssignment(product);
		// A name from a layer assignment takes precedence over one from the property-set.
		if(layerName == null)
		{
			layerName = findLayerNameFromPset(product);
		}
		
		if(layerName != null)
		{
			Layer layer = null;
			
			// Search for the layer with the specific name.
			Enumeration layerEnum = getModel().getEntities(Layer.class);
			while(layerEnum.hasMoreElements())
			{
				Layer current = (Layer)layerEnum.nextElement();
				// An existing layer is reused only on an exact, case-sensitive name match, so
				// names differing only in case create separate layers.
				if(layerName.equals(current.name.getStringValue()))
				{
					layer = current;
					break;
				}
			}
			
			// Create the new layer.
			if(layer == null)
			{
				// The layer is created even when there is no geometry to assign to it.
				layer = getModel().create(Layer.class);
				layer.name.setValue(layerName, true);
			}
			
			// Assign the building element to the layer. 
			if(geometry != null)
			{
				layer.relate(Groups.class, geometry, true);
			}
		}
	}

	
	private void importPsetBeamCommon(IFCPROPERTYSET ifcPropertySet, IFCOBJECT_VECTOR relatedObjects)
	{
		if(isEmptyPropertySet(ifcPropertySet, relatedObjects))
			return;
		
		String refId = null;
		// A value of -1 marks a dimension as not given. Only values greater than 0 are written to
		// beams.
		double depth = -1;
		double width = -1;
		double span = -1;
		
		Enumeration props = ifcPropertySet.getHasProperties().elements();
		while(props.hasMoreElements())
		{
			IFCPROPERTY property = (IFCPROPERTY) props.nextElement();
			String propertyName = property.getName().getStringValue();
			// Every property in this set is assumed to be single-value.
			IFCVALUE value = ((IFCPROPERTYSINGLEVALUE)property).getNominalValue();

			if (propertyName.equals("Reference"))
			{
				refId = getStringTypeSafeValue(value);
			} else if (propertyName.equals("Span"))
			{
				span = convertPositiveLengthMeasure(value);
			}

		}
		
		if(refId != null && refId.length() > 0)
		{
			// The type is assigned before the dimensions, and only for a non-empty reference.
			SBeamType beamType = importType(SBeamType.class, refId);
			assignTypeToComponents(relatedObjects, beamType, IFCBEAM.class, SBeam.class);
		}

		Enumeration objects = relatedObjects.elements();
		while(objects.hasMoreElements())
		{
			Object object = objects.nextElement();
			if(object instanceof IFCBEAM)
			{
				IFCBEAM ifcBeam = (IFCBEAM) object;
				String guid = ifcBeam.getGuid();
				// This assumes the beam was imported earlier under this GUID.
				SBeam beam = (SBeam) getModel().getEntityWithGuid(guid, SBeam.class);

				if(width > 0)
					beam.profWidth.setValue(width, true);
				if(depth > 0)
					beam.profHeight.setValue(depth, true);
				if(span > 0)
					beam.length.setValue(span, true);
			}
		}
	}

}
