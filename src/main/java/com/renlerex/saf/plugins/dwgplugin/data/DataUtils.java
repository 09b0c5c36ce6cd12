package com.renlerex.saf.plugins.dwgplugin.data;

import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.TransformationMatrix;

import javax.vecmath.Point3f;

/**
 * Class for storing data type conversion tools. This includes converting numeric arrays to points
 * and applying length unit.
 */
public class DataUtils {

	/** Length unit multiplier. */
	private static float unitRate = 1f;

	/**
	 * Create Point3f array from the double array. Applies length unit scale.
	 */
	static Point3f[] convertToPoint3fs(double[] onedArray) {
		// Values that do not fill a whole x, y, z triple are dropped: an array of 7 values gives 2
		// points, and the last value is ignored.
		Point3f[] result = new Point3f[onedArray.length / 3];
		int j = 0;
		for(int i = 0; i < result.length; i++) {
			result[i] = new Point3f(
					(float)(unitRate * onedArray[j++]),
					(float)(unitRate * onedArray[j++]),
					(float)(unitRate * onedArray[j++]));
		}
		return result;
	}
	/**
	 * Apply the length unit scale to the given array.
	 */
	static Point3f[] convert(Point3f[] array) {
		for(int i = 0; i < array.length; i++) {
			// Points are scaled in place and the same array is returned, so the caller's points
			// change too.
			array[i].scale(unitRate);
		}
		return array;
	}
	/**
	 * Apply the length unit scale to the given array.
	 */
	static Point[] convert(Point[] array) {
		for(int i = 0; i < array.length; i++) {
			array[i].scale(unitRate);
		}
		return array;
	}

	/**
	 * Apply length unit scale to double value.
	 */
	static double convert(double value) {
		return (unitRate * value);
	}
	/**
	 * Apply length unit scale to float value.
	 */
	static float convert(float value) {
		return (unitRate * value);
	}

	/**
	 * Create Point array from the double array. Applies length unit scale.
	 */
	static Point[] convertToPoints(double[] onedArray) {
		Point[] result = new Point[onedArray.length / 3];
		int j = 0;
		for (int i = 0; i < result.length; i++) {
			result[i] = new Point(
					unitRate * onedArray[j++],
					unitRate * onedArray[j++],
					unitRate * onedArray[j++]);
		}
		return result;
	}

	/**
	 * Create transformation matrix from the given values. Will use length unit scale directly.
	 */
	static TransformationMatrix convertToTransformation(double[] values) {
		// Only apply length unit to the fourth entry of each row
		values[3] *= unitRate;
		values[7] *= unitRate;
		values[11] *= unitRate;
		// The caller's array is changed in place, so converting the same array a second time
		// scales the translation again.
		return new TransformationMatrix(values);
	}

	/**
	 * Set unit rate actually used in all data values.
	 */
	public static void setLengthUnitRate(float rate) {
		// Static and shared by every conversion, and the data constructors apply it at once, so it
		// must be set before any data items are created.
		unitRate = rate;
	}
}
