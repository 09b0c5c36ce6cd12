package com.renlerex.sae.util;

import java.awt.Color;

public final class ColorUtils {

    /**
     * Relative luminance values for RGB colors.
     *
     * @param color The color whose luminance value is needed.
     *
     * @return The relative luminance
     */
    public static float calculateRelativeLuminance(final Color color) {
        // Integer-scale values are first mapped to [0, 1] scale.
        final float r = color.getRed() / 255f;
        final float b = color.getBlue() / 255f;
        final float g = color.getGreen() / 255f;

        // Weights sum to 1, so the result stays in [0,1]: white gives 1, pure green 0.7152, pure
        // red 0.2126.
        return 0.2126f * r + 0.7152f * g + 0.0722f * b;
    }

    public static boolean isDarkColor(final Color color) {
        final float luminance = calculateRelativeLuminance(color);
        // Threshold 0.5, so pure green (0.7152) counts as bright and pure red (0.2126) as dark.
        return luminance < 0.5;
    }

    public static boolean isBrightColor(final Color color) {
        return !isDarkColor(color);
    }

    /**
     * Interpolates between two colors. The alpha paramater defines how much
     * the source color 2 is mixed with the source color 1.
     *
     * @param c1 The first source color.
     *
     * @param c2 The second source color.
     *
     * @param alpha The alpha value between [0,1].
     *
     * @return The interpolated color.
     */
    public static Color interpolate(final Color c1, final Color c2, final double alpha) {
        // Alpha 0 yields c1 and 1 yields c2. Components are truncated, e.g. 0.5 between 0 and 255
        // gives 127. Alpha outside [0,1] can push a component past 0..255, which the Color
        // constructor rejects with IllegalArgumentException.
        final double inverseAlpha = 1.0 - alpha;
        final double r = inverseAlpha * c1.getRed() + alpha * c2.getRed();
        final double g = inverseAlpha * c1.getGreen() + alpha * c2.getGreen();
        final double b = inverseAlpha * c1.getBlue() + alpha * c2.getBlue();
        final double a = inverseAlpha * c1.getAlpha() + alpha * c2.getAlpha();
        return new Color((int) r, (int) g, (int) b, (int) a);
    }

}
