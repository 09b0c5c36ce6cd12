package com.renlerex.sae.step.ifc4import;
import com.renlerex.ifc.ifc.REAL;
import com.renlerex.ifc.ifc.STRING;
import com.renlerex.ifc.units.AngleUnitConverter;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.RotationMatrix;
import com.renlerex.sae.geometry.TransformationMatrix;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SOpening;
import com.renlerex.sae.step.StepUnitConverter;
import com.renlerex.sae.step.ifc4.IFCAXIS2PLACEMENT3D;
import com.renlerex.sae.step.ifc4.IFCBOOLEAN;
import com.renlerex.sae.step.ifc4.IFCCARTESIANPOINT;
import com.renlerex.sae.step.ifc4.IFCCARTESIANTRANSFORMATIONOPERATOR;
import com.renlerex.sae.step.ifc4.IFCCARTESIANTRANSFORMATIONOPERATOR2DNONUNIFORM;
import com.renlerex.sae.step.ifc4.IFCCARTESIANTRANSFORMATIONOPERATOR3D;
import com.renlerex.sae.step.ifc4.IFCCARTESIANTRANSFORMATIONOPERATOR3DNONUNIFORM;
import com.renlerex.sae.step.ifc4.IFCCONVERSIONBASEDUNIT;
import com.renlerex.sae.step.ifc4.IFCDIMENSIONALEXPONENTS;
import com.renlerex.sae.step.ifc4.IFCDIRECTION;
import com.renlerex.sae.step.ifc4.IFCELEMENT;
import com.renlerex.sae.step.ifc4.IFCLENGTHMEASURE;
import com.renlerex.sae.step.ifc4.IFCMEASUREWITHUNIT;
import com.renlerex.sae.step.ifc4.IFCNAMEDUNIT;
import com.renlerex.sae.step.ifc4.IFCNORMALISEDRATIOMEASURE;
import com.renlerex.sae.step.ifc4.IFCOPENINGELEMENT;
import com.renlerex.sae.step.ifc4.IFCPLANEANGLEMEASURE;
import com.renlerex.sae.step.ifc4.IFCPOSITIVELENGTHMEASURE;
import com.renlerex.sae.step.ifc4.IFCPROJECT;
import com.renlerex.sae.step.ifc4.IFCRATIOMEASURE;
import com.renlerex.sae.step.ifc4.IFCREAL;
import com.renlerex.sae.step.ifc4.IFCRELFILLSELEMENT;
import com.renlerex.sae.step.ifc4.IFCSIPREFIX;
import com.renlerex.sae.step.ifc4.IFCSIUNIT;
import com.renlerex.sae.step.ifc4.IFCSIUNITNAME;
import com.renlerex.sae.step.ifc4.IFCUNIT;
import com.renlerex.sae.step.ifc4.IFCUNITASSIGNMENT;
import com.renlerex.sae.step.ifc4.IFCUNITENUM;
import com.renlerex.sae.step.ifc4.IFCVALUE;
import com.renlerex.saf.plugins.ifcplugin.StepInterface;
import java.util.Enumeration;
import java.util.List;
import javax.vecmath.Matrix3d;
import javax.vecmath.Vector3d;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class imports objects from the IFC4 model representation into data
 * structures used inside Renlerex Model
 */
@SuppressWarnings({"unchecked", "deprecation"})
public class Ifc4Interface extends StepInterface {

	private static final Logger LOG = LoggerFactory.getLogger(Ifc4Interface.class);

	private final Ifc4PropertySetUtils propertySetUtils = new Ifc4PropertySetUtils(this);

		/**
		 * Converts an axis2placement3d coordinate system representation creating a
		 * transformation matrix.
		 */
		public TransformationMatrix getCoordinateSystem(final IFCAXIS2PLACEMENT3D oAxis2Placement3D)
		{
			// x-direction represents the rotation around
			// the local z-axis <0,0,1>
			final IFCDIRECTION oXAxis = oAxis2Placement3D.getRefDirection();
			final Vector3d xAxis = new Vector3d();
			if(oXAxis != null)
			{
				final List<IFCREAL> vXDirections = oXAxis.getDirectionRatios();
				final REAL xX = vXDirections.get(0);
				final REAL xY = vXDirections.get(1);
				final REAL xZ = (vXDirections.size() > 2) ? vXDirections.get(2) : null;

				xAxis.x = xX.getValue();
				xAxis.y = xY.getValue();
				xAxis.z = xZ != null ? xZ.getValue() : 0;
			}
			// A missing or all-zero RefDirection falls back to (1,0,0), so x never reaches the
			// checks below as zero.
			if(xAxis.x == 0 && xAxis.y == 0 && xAxis.z == 0)
				xAxis.x = 1;

			// z-direction represents the up vector of the coordinate system
			final IFCDIRECTION oZAxis = oAxis2Placement3D.getAxis();
			final Vector3d zAxis = new Vector3d();
			final List<IFCREAL> vZDirections = (oZAxis != null) ? oZAxis.getDirectionRatios() : null;
			if(vZDirections != null && !vZDirections.isEmpty())
			{
				final REAL zX = vZDirections.get(0);
				final REAL zY = vZDirections.get(1);
				final REAL zZ = (vZDirections.size() > 2) ? vZDirections.get(2) : null;

				zAxis.x = zX.getValue();
				zAxis.y = zY.getValue();
				// A two-ratio Axis gets z = 1 here, while a two-ratio RefDirection gets z = 0.
				zAxis.z = zZ != null ? zZ.getValue() : 1;
			}
			// With no usable Axis, up defaults to +z, or to +x when x already points straight up,
			// so x and z are never equal.
			if(zAxis.x == 0 && zAxis.y == 0 && zAxis.z == 0)
			{
				// The z-axis is missing. If the x-axis is pointing exactly upwards, then
				// create
				// up>x, otherwise let's create up>z.
				if(xAxis.x == 0 && xAxis.y == 0 && xAxis.z == 1)
					zAxis.x = 1;
				else
					zAxis.z = 1;
			}
			// Rebuilds x so it is perpendicular to z when the two given axes are more than
			// slightly off square (|dot| > 0.005). The value of x that reaches the matrix is
			// always the adjusted one.
			double absDot = Math.abs(xAxis.dot(zAxis));
			if(absDot > 0.005)
			{
				// x nearly parallel to z gives no usable plane, so x is built from a helper axis
				// instead. For z = (0,0,1) the helper is (0,1,0) and x becomes (0,1,0) × (0,0,1) =
				// (1,0,0).
				if(absDot > 0.999)
				{
					// The helper y-axis can be parallel to the z-axis. Check that.
					final Vector3d yAxis = new Vector3d(0, 1, 0);
					// A helper parallel to z would give a zero cross product, so (1,0,0) is used
					// instead.
					if(Math.abs(yAxis.dot(zAxis)) > 0.999)
						yAxis.set(1, 0, 0);
					xAxis.cross(yAxis, zAxis);
				}
				else
				{
					final Vector3d yAxis = new Vector3d();
					// y = z × x, then x = y × z keeps x in its plane with z but square to it. For
					// x = (1,0,0.1) and z = (0,0,1), y = (0,1,0) and x becomes (1,0,0).
					yAxis.cross(zAxis, xAxis);
					xAxis.cross(yAxis, zAxis);
				}
			}

			final RotationMatrix rMatrix = new RotationMatrix(xAxis, zAxis);

			final IFCCARTESIANPOINT oLocation = oAxis2Placement3D.getLocation();
			final Point oOrigin = getCartesianPoint(oLocation);
			// Keeps far-off origins within ±1e12 so later arithmetic stays finite.
			oOrigin.clamp(-1e12, 1e12);

			return new TransformationMatrix(rMatrix, oOrigin, 1.0);
		}

	/**
	 * Converts a cartesian transformation operator creating a
	 * transformation matrix.
	 */
	TransformationMatrix getCartesianTransformationOperator(final IFCCARTESIANTRANSFORMATIONOPERATOR oTransOperator)
	{
	    // Location of origin
        	final IFCCARTESIANPOINT oLocation = oTransOperator.getLocalOrigin();
        	final Point oOrigin = getCartesianPoint(oLocation);
        	oOrigin.clamp(-1e12, 1e12);

        	double[] dXDir = {1, 0, 0};
        	double[] dYDir = {0, 1, 0};
        	double[] dZDir = {0, 0, 1};

        	double scaleX = 1.0, scaleY = 1.0, scaleZ = 1.0;

	    // x-direction
    	    final IFCDIRECTION oXAxis = oTransOperator.getAxis1();
        	if(oXAxis != null)
        	{
            	   final List<IFCREAL> vXDirections = oXAxis.getDirectionRatios();
            	   final REAL xX = vXDirections.get(0);
            	   final REAL xY = vXDirections.get(1);
            	   REAL xZ = null;
            	   if(vXDirections.size() > 2)
               	   xZ = vXDirections.get(2);

            	   dXDir[0] = xX.getValue();
            	   dXDir[1] = xY.getValue();
            	   if(vXDirections.size() > 2)
            	       dXDir[2] = xZ.getValue();
            	   else
            		   dXDir[2] = 0;
            	}

	   // y-direction
    	  final IFCDIRECTION oYAxis = oTransOperator.getAxis2();
    	  if(oYAxis != null)
    	  {
    		  final List<IFCREAL> vYDirections = oYAxis.getDirectionRatios();
    		  final REAL yX = vYDirections.get(0);
    		  final REAL yY = vYDirections.get(1);
    		  REAL yZ = null;
    		  
    		  if(vYDirections.size() > 2)
        		  yZ = vYDirections.get(2);

    		  dYDir[0] = yX.getValue();
    		  dYDir[1] = yY.getValue();
    		  if(vYDirections.size() > 2)
    	       	  dYDir[2] = yZ.getValue();
    		  else 
    			  dYDir[2] = 0;
    	   }

    	  final REAL scale = oTransOperator.getScale();
    	  if(scale != null)
    	  {
    		  scaleX = scale.getValue();
    	     	  scaleY = scaleX;
    	          scaleZ = scaleX;
    	  }

    	  // The uniform Scale is read first, so Scale2 and Scale3 below override only the axes
    	  // they give.
    	  if(oTransOperator instanceof IFCCARTESIANTRANSFORMATIONOPERATOR2DNONUNIFORM)
    	  {
    		  IFCCARTESIANTRANSFORMATIONOPERATOR2DNONUNIFORM nonUniformOperator2d = (IFCCARTESIANTRANSFORMATIONOPERATOR2DNONUNIFORM) oTransOperator;
        	  REAL scale2 = nonUniformOperator2d.getScale2();
        	  if(scale2 != null)
        		  scaleY = scale2.getValue();
    	  }

    	  if(oTransOperator instanceof IFCCARTESIANTRANSFORMATIONOPERATOR3D)
    	  {
    		  IFCCARTESIANTRANSFORMATIONOPERATOR3D oTransOperator3D = (IFCCARTESIANTRANSFORMATIONOPERATOR3D) oTransOperator;

	          // z-direction
        	   IFCDIRECTION oZAxis = oTransOperator3D.getAxis3();
        	   if(oZAxis != null)
        	   {
        		   final List<IFCREAL> vZDirections = oZAxis.getDirectionRatios();
        		   final REAL zX = vZDirections.get(0);
        		   final REAL zY = vZDirections.get(1);
        		   REAL zZ = null;

        		   if(vZDirections.size() > 2)
            	           zZ = vZDirections.get(2);

        		   dZDir[0] = zX.getValue();
        		   dZDir[1] = zY.getValue();
        		   if(vZDirections.size() > 2)
        			   dZDir[2] = zZ.getValue();
        		   else
        			   dZDir[2] = 1;
        	   }
        }

    		if(oTransOperator instanceof IFCCARTESIANTRANSFORMATIONOPERATOR3DNONUNIFORM)
    		{
    			IFCCARTESIANTRANSFORMATIONOPERATOR3DNONUNIFORM oTransOperator3DNonUnif = (IFCCARTESIANTRANSFORMATIONOPERATOR3DNONUNIFORM) oTransOperator;

    			REAL scale2, scale3;
    			scale2 = oTransOperator3DNonUnif.getScale2();
    			if(scale2 != null)
    				scaleY = scale2.getValue();

    			scale3 = oTransOperator3DNonUnif.getScale3();
    			if(scale3 != null)
    				scaleZ = scale3.getValue();
    		}

    		if(oTransOperator instanceof IFCCARTESIANTRANSFORMATIONOPERATOR2DNONUNIFORM)
    		{
    			IFCCARTESIANTRANSFORMATIONOPERATOR2DNONUNIFORM oTransOperator2DNonUnif = (IFCCARTESIANTRANSFORMATIONOPERATOR2DNONUNIFORM) oTransOperator;

    			REAL scale2;
    			scale2 = oTransOperator2DNonUnif.getScale2();
    			if(scale2 != null)
    				scaleY = scale2.getValue();
    		}

	      // Setting it together
		Matrix3d rMatrix = new Matrix3d();
		// The axes go in as columns as given. Unlike getCoordinateSystem, nothing here makes them
		// perpendicular.
		rMatrix.setColumn(0, dXDir);
		rMatrix.setColumn(1, dYDir);
		rMatrix.setColumn(2, dZDir);

		// Built with scale 1.0, and the per-axis scales are then set separately.
		TransformationMatrix tMatrix = new TransformationMatrix(rMatrix, oOrigin, 1.0);
		tMatrix.setScale(scaleX, scaleY, scaleZ);
	    return tMatrix;
	}

		Point getCartesianPoint(final IFCCARTESIANPOINT point)
		{
			if(point != null)
				return getCartesianPoint(point.getCoordinates());

			return new Point();
		}

		// A non-null list needs at least two entries. Two entries give a point with z = 0, and a
		// null list gives the origin.
		Point getCartesianPoint(final List<IFCLENGTHMEASURE> vLengthMeasures)
		{
			double x = 0;
			double y = 0;
			double z = 0;

			if(vLengthMeasures != null)
			{
				x = convertLengthMeasure(vLengthMeasures.get(0));
				y = convertLengthMeasure(vLengthMeasures.get(1));

				if(vLengthMeasures.size() > 2)
					z = convertLengthMeasure(vLengthMeasures.get(2));
			}
			return new Point(x, y, z);
		}

		// The direction must not be null and needs at least two ratios. The values are not
		// unit-converted.
		Point getDirection(final IFCDIRECTION direction)
		{
			final List<IFCREAL> directionRatios = direction.getDirectionRatios();

			double x = ((REAL) directionRatios.get(0)).getValue();
			double y = ((REAL) directionRatios.get(1)).getValue();
			double z = 0;

			if(directionRatios.size() > 2)
				z = ((REAL)directionRatios.get(2)).getValue();

			return new Point(x, y, z);
		}

		// The default is returned as given, without length conversion.
		double getPositiveLengthMeasure(final IFCLENGTHMEASURE measure, final double defaultValue)
		{
			if(measure != null)
				return convertLengthMeasure(measure);

			return defaultValue;
		}

		double getLengthMeasure(final IFCLENGTHMEASURE measure, final double defaultValue)
		{
			if(measure != null)
				return convertLengthMeasure(measure);

			return defaultValue;
		}

		static double getNormalisedRatioMeasure(final IFCNORMALISEDRATIOMEASURE measure, final double defaultValue)
		{
			if(measure != null)
				return measure.getValue();

			return defaultValue;
		}

		double convertLengthMeasure(final REAL real)
		{
			return real.getValue(lenghtUnitConverter);
		}

		double convertAreaMeasure(final REAL real)
		{
			return real.getValue(areaUnitConverter);
		}

		double convertVolumeMeasure(final REAL real)
		{
			return real.getValue(volumeUnitConverter);
		}

		// Anything other than a REAL, null included, gives 0.
		double convertPositiveLengthMeasure(Object lengthMeasure)
		{
			REAL oLengthMeasure = null;
			if(lengthMeasure instanceof IFCPOSITIVELENGTHMEASURE)
			{
				final IFCPOSITIVELENGTHMEASURE oPositiveLengthMeasure = (IFCPOSITIVELENGTHMEASURE) lengthMeasure;
				oLengthMeasure = oPositiveLengthMeasure;
			}
			else if(lengthMeasure instanceof REAL)
			{
				oLengthMeasure = (REAL) lengthMeasure;
			}

			return oLengthMeasure != null ? convertLengthMeasure(oLengthMeasure) : 0;
		}

		double convertPlaneAngleMeasure(final REAL real)
		{
			return real.getValue(planeAngleUnitConverter);
		}

		// A null or unrecognised prefix gives 1, so the base unit is assumed.
		private double getConversionFactor(final IFCSIPREFIX prefix)
		{
			if (prefix == null)
			{
				return 1.0;
			}
			String prefixB = prefix.getKey();

			if (prefixB.equals("MILLI"))
			{
				return 1/1000d;
			}
			if (prefixB.equals("MICRO"))
			{
				return 1/1000000d;
			}
			if (prefixB.equals("CENTI"))
			{
				return 1/100d;
			}
			if (prefixB.equals("DECI"))
			{
				return 1/10d;
			}
			if (prefixB.equals("DECA"))
			{
				return 10;
			}
			if (prefixB.equals("HECTO"))
			{
				return 100;
			}
			if (prefixB.equals("KILO"))
			{
				return 1000;
			}
			if (prefixB.equals("MEGA"))
			{
				return 1.e6;
			}
			if (prefixB.equals("GIGA"))
			{
				return 1.e9;
			}
			if (prefixB.equals("TERA"))
			{
				return 1.e12;
			}
			if (prefixB.equals("PETA"))
			{
				return 1.e15;
			}
			if (prefixB.equals("EXA"))
			{
				return 1.e18;
			}
			if (prefixB.equals("NANO"))
			{
				return 1.e-9;
			}
			if (prefixB.equals("PICO"))
			{
				return 1.e-12;
			}
			if (prefixB.equals("FEMTO"))
			{
				return 1.e-15;
			}
			if (prefixB.equals("ATTO"))
			{
				return 1.e-18;
			}
			return 1;
		}

		// Only the first IFCPROJECT found is read. Later units of the same type overwrite earlier
		// ones, and unit types that are not handled leave the current converters unchanged.
		private void getUnitAssignments()
		{
			// The unit assignments define the conversion factor for length,
			// which indicates whether the objects were defined in meters, feet, etc
			Enumeration instances = stepModel.getIdToInstances().elements();
			while (instances.hasMoreElements())
			{
				Object element = instances.nextElement();
				if (element instanceof IFCPROJECT)
				{
					IFCPROJECT project = (IFCPROJECT) element;

					IFCUNITASSIGNMENT unitAssignment = project.getUnitsInContext();
					List<IFCUNIT> units = unitAssignment.getUnits();
					for (IFCUNIT unitElement : units)
					{
						if (unitElement instanceof IFCNAMEDUNIT)
						{
							IFCNAMEDUNIT namedUnit = (IFCNAMEDUNIT) unitElement;

							if (namedUnit instanceof IFCSIUNIT)
							{
								IFCSIUNIT unit = (IFCSIUNIT) namedUnit;

									// Any SI angle name other than RADIAN is taken as degrees.
									if (unit.getUnitType() == IFCUNITENUM.SOLIDANGLEUNIT)
									{
										if (unit.getName() == IFCSIUNITNAME.RADIAN)
										{
											solidAngleUnitConverter = AngleUnitConverter.RADIANS;
										}
										else
										{
											solidAngleUnitConverter = AngleUnitConverter.DEGREES;
										}
									}
									else if (unit.getUnitType() == IFCUNITENUM.PLANEANGLEUNIT)
									{
										if (unit.getName() == IFCSIUNITNAME.RADIAN)
										{
											planeAngleUnitConverter = AngleUnitConverter.RADIANS;
										}
										else
										{
											planeAngleUnitConverter = AngleUnitConverter.DEGREES;
										}
									}
									else
									{
										double factor = getConversionFactor(unit.getPrefix());

										if (unit.getUnitType() == IFCUNITENUM.LENGTHUNIT)
										{
											// MILLI gives 1/(1000 × 0.001) = 1, and a plain METRE
											// gives 1/1000 = 0.001.
											lenghtUnitConverter = new StepUnitConverter(1 / (1000 * factor), 0, "");
										}
										else if (unit.getUnitType() == IFCUNITENUM.AREAUNIT)
										{
											// The prefix is squared for area: a MILLI prefix gives
											// 1/(0.001 × 0.001) = 1e6, and no prefix gives 1.
											areaUnitConverter = new StepUnitConverter(1 / (factor * factor), 0, "");
										}
										else if (unit.getUnitType() == IFCUNITENUM.VOLUMEUNIT)
										{
											volumeUnitConverter = new StepUnitConverter(1 / (factor * factor * factor), 0, "");
										}
									}

							}

							if (namedUnit instanceof IFCCONVERSIONBASEDUNIT)
							{
								IFCCONVERSIONBASEDUNIT unit = (IFCCONVERSIONBASEDUNIT) namedUnit;

								IFCMEASUREWITHUNIT factor = unit.getConversionFactor();

								// Value components of any other type leave the factor at 1.
								double factorValue = 1;
								IFCVALUE valueComponent = factor.getValueComponent();
								if (valueComponent instanceof IFCPOSITIVELENGTHMEASURE)
								{
									factorValue = ((IFCPOSITIVELENGTHMEASURE) valueComponent).getValue();
								}
								else if (valueComponent instanceof IFCRATIOMEASURE)
								{
									factorValue = ((IFCRATIOMEASURE) valueComponent).getValue();
								}
								else if (valueComponent instanceof IFCLENGTHMEASURE)
								{
									factorValue = ((IFCLENGTHMEASURE)valueComponent).getValue();
								}
								else if (valueComponent instanceof IFCREAL)
								{
									factorValue = ((IFCREAL) valueComponent).getValue();
								}
								else if (valueComponent instanceof IFCPLANEANGLEMEASURE)
								{
									factorValue = ((IFCPLANEANGLEMEASURE) valueComponent).getValue();
								}


								IFCUNIT unitComponent = factor.getUnitComponent();
								// The converters change only when the unit component is an SI
								// unit. Other conversion-based units keep the current converters.
								if (unitComponent instanceof IFCSIUNIT)
								{
									IFCSIUNIT siUnit = (IFCSIUNIT) factor.getUnitComponent();

									double conversionFactor = getConversionFactor(siUnit.getPrefix());

									IFCDIMENSIONALEXPONENTS dimensions = unit.getDimensions();
									// The prefix is raised to the length exponent, with 1 when no
									// dimensions are given. A CENTI prefix with exponent 2 gives
									// 0.01² = 1e-4.
									int lengthExponent = (dimensions != null) ? dimensions.getLengthExponent().getValue() : 1;
									conversionFactor = Math.pow(conversionFactor, lengthExponent);

									if(unit.getUnitType() == IFCUNITENUM.LENGTHUNIT)
									{
										// A foot given as 0.3048 METRE with no prefix gives
										// 1/(0.3048 × 1000), about 0.00328.
										lenghtUnitConverter = new StepUnitConverter(1 / (factorValue * 1000 * conversionFactor), 0, "");
									}
									else
										if(unit.getUnitType() == IFCUNITENUM.AREAUNIT)
										{
											// Unlike length, area and volume have no factor of
											// 1000. A square foot given as 0.09290304 square
											// metres gives about 10.76.
											areaUnitConverter = new StepUnitConverter(1 / (factorValue * conversionFactor), 0, "");
										}
										else
											if(unit.getUnitType() == IFCUNITENUM.VOLUMEUNIT)
											{
												volumeUnitConverter = new StepUnitConverter(1 / (factorValue * conversionFactor), 0, "");
											}
											else
												if(unit.getUnitType() == IFCUNITENUM.PLANEANGLEUNIT)
												{
													// A degree given as about 0.0174533 RADIAN gives
													// about 57.3.
													planeAngleUnitConverter = new StepUnitConverter(1 / (factorValue * conversionFactor), 0, "");
												}
								}
							}
						}

					}
					// Only the first project's unit assignment is used.
					break;
				}
			}
		}


	protected static String convertLabelToString(STRING label)
	{
		return (label != null) ? label.getValue() : null;
	}

	protected Boolean getBooleanTypeSafeValue(IFCVALUE value)
	{
		if(value instanceof IFCBOOLEAN)
		{
			// Returns the shared Boolean constants, never a new instance.
			return ((IFCBOOLEAN) value).getBooleanValue() ? Boolean.TRUE : Boolean.FALSE;
		}
		else if( value != null)
		{
			// A null value returns null without logging. Other types are logged and also give
			// null.
			LOG.error("Boolean property value is instanceof " + value.getClass());
		}
		return null;
	}

	protected String getStringTypeSafeValue(IFCVALUE value)
	{
		if(value instanceof STRING)
		{
			final STRING string = (STRING) value;
			return string.getStringValue();
		}

		if (value != null)
		{
			// Values of types other than STRING are turned into text by the property set helper.
			return propertySetUtils.getStringValue(value);
		}

		return null;
	}

	/**
     * Imports an IFC object from the imported model structure. Returns the object, or null if it
     * does not exist in the model.
     *
     * @param sId the ID of the object to import.
     * @return imported object.
     */
    public SEntity importIfcObject(final String sId, @SuppressWarnings("rawtypes") final Class entityClass)
    {
        // The coordinate system is imported only for an entity that was found. Otherwise the error
        // is logged and null returned.
        final SEntity entity = getComponentInstance(entityClass, sId);
        if(entity != null)
        {
            importIfcCoordinateSystem(sId, entity);
        }
        else
        {
            String message = "The object with UID " + sId + " is not existing in the getModel().";
            LOG.error(message);
        }

        return entity;
    }

        SOpening getImportedOpening(IFCELEMENT fill)
        {
    	   SOpening opening = null;

    	   // Only the first fills relation is used. With none, or with no relating opening, the
    	   // result is null.
    	   final List<IFCRELFILLSELEMENT> fillsVoids = fill.getFillsVoids();
    	   if(!fillsVoids.isEmpty())
    	   {
    		   final IFCRELFILLSELEMENT fillsElement = fillsVoids.get(0);
    		   IFCOPENINGELEMENT ifcOpening = fillsElement.getRelatingOpeningElement();
    		   if(ifcOpening != null)
    		   {
    			   // Looks the opening up by its GlobalId among the already imported objects. The
    			   // object stored there must be an SOpening, or the cast throws.
    			   opening = (SOpening) getModel().getImportedObjects().get(ifcOpening.getGlobalId().getStringValue());
    		   }
    	   }

    	    return opening;
        }
}
