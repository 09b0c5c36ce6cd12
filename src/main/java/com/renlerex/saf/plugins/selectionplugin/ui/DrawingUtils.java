package com.renlerex.saf.plugins.selectionplugin.ui;

import com.renlerex.saf.plugins.pdfplugin.DrawingAlignmentData;

/**
 * Utility methods for handling the PDF data.
 *
 */
public final class DrawingUtils
{

    /** This constant limits the accepted tolerance between compared double values. */
    private static final double TOLERANCE_CONSTANT = 1E-6;

    /**
     * Private constructor.
     */
    private DrawingUtils()
    {
    }

    /**
     * @param dataArray The single PDF data or group
     * @return Scale to use in the UI of a single one, or a group. If group has different values
     *         for the scale, returns {@code null}.
     */
    static Double getScale(DrawingAlignmentData... dataArray)
    {
        // Save value of the first data
        double result = dataArray[0].getScale();

        // The group agrees if every value is within 1E-6 of the first one, not of each other:
        // scales 1.0 and 1.0000005 give 1.0, while 1.0 and 1.00001 give null. The array must hold
        // at least one element.
        for (DrawingAlignmentData data : dataArray)
        {
            // If group has two different values, returns null
            if (Math.abs(result - data.getScale()) > TOLERANCE_CONSTANT)
            {
                // Returns at the first mismatch; the rest of the array is not examined.
                return null;
            }
        }

        // The first element's value is returned, so for 2.0 and 2.0000008 the result is 2.0.
        return result;
    }

    /**
     * @param dataArray The single PDF data or group
     * @return Rotation to use in the UI of a single one, or a group. If group has different values
     *         for the rotation, returns {@code null}.
     */
    static Double getRotation(DrawingAlignmentData... dataArray)
    {
        // Save value of the first data
        double result = dataArray[0].getRotation();

        // Same rule as the scale: rotations 90.0 and 90.0000009 give 90.0.
        for (DrawingAlignmentData data : dataArray)
        {
            // If group has two different values, returns null
            if (Math.abs(result - data.getRotation()) > TOLERANCE_CONSTANT)
            {
                return null;
            }
        }

        return result;
    }

    /**
     * @param dataArray The single PDF data or group
     * @return Tilt to use in the UI of a single one, or a group. If group has different values for
     *         the tilt, returns {@code null}.
     */
    static Double getTilt(DrawingAlignmentData... dataArray)
    {
        // Save value of the first data
        double result = dataArray[0].getTilt();

        for (DrawingAlignmentData data : dataArray)
        {
            // If group has two different values, returns null
            if (Math.abs(result - data.getTilt()) > TOLERANCE_CONSTANT)
            {
                return null;
            }
        }

        return result;
    }

    /**
     * @param dataArray The single PDF data or group
     * @return X translation to use in the UI of a single one, or a group. If group has different
     *         values for the X-translation, returns {@code null}.
     */
    static Double getTranslationX(DrawingAlignmentData... dataArray)
    {
        // Save value of the first data
        double vectorX = dataArray[0].getTranslation().x;

        // Every element needs a non-null translation; each axis is compared on its own with the
        // same tolerance.
        for (DrawingAlignmentData data : dataArray)
        {
            // If group has two different values, returns null
            if (Math.abs(vectorX - data.getTranslation().x) > TOLERANCE_CONSTANT)
            {
                return null;
            }
        }

        return vectorX;
    }

    /**
     * @param dataArray The single PDF data or group
     * @return Y translation to use in the UI of a single one, or a group. If group has different
     *         values for the Y-translation, returns {@code null}.
     */
    static Double getTranslationY(DrawingAlignmentData... dataArray)
    {
        // Save value of the first data
        double vectorY = dataArray[0].getTranslation().y;

        for (DrawingAlignmentData data : dataArray)
        {
            // If group has two different values, returns null
            if (Math.abs(vectorY - data.getTranslation().y) > TOLERANCE_CONSTANT)
            {
                return null;
            }
        }

        return vectorY;
    }

    /**
     * @param dataArray The single PDF data or group
     * @return Z translation to use in the UI of a single one, or a group. If group has different
     *         values for the Z-translation, returns {@code null}.
     */
    static Double getTranslationZ(DrawingAlignmentData... dataArray)
    {
        // Save value of the first data
        double vectorZ = dataArray[0].getTranslation().z;

        for (DrawingAlignmentData data : dataArray)
        {
            // If group has two different values, returns null
            if (Math.abs(vectorZ - data.getTranslation().z) > TOLERANCE_CONSTANT)
            {
                return null;
            }
        }

        return vectorZ;
    }
}
