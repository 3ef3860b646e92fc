/*
 * Builds a 4x5 colour matrix that turns the hue about the grey axis and wraps it as a filter for
 * drawing.
 */
package com.dravivia.wrestlingsuperstars.Utils;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/**
 * Colour filters for the full-size viewer.
 */
public class ColorFilterGenerator {

    /**
     * Luminance weights for red, green and blue. They sum to 1, and so does every matrix row
     * below, which maps each grey to itself.
     */
    private static final float LUM_R = 0.213f;
    private static final float LUM_G = 0.715f;
    private static final float LUM_B = 0.072f;

    /**
     * A filter that turns the hue by the given degrees (-180..180), keeping the luminance; 0 leaves
     * the colours as they are.
     */
    public static ColorFilter adjustHue(float degrees) {
        // Angles are clamped, not wrapped, so 400 gives the same matrix as 180. At 0, cos is 1 and
        // sin is 0, and every row reduces to the identity.
        float value = Math.max(-180f, Math.min(180f, degrees));
        double angle = Math.toRadians(value);
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);
        float[] matrix = new float[]{
                LUM_R + cos * (1 - LUM_R) + sin * (-LUM_R), LUM_G + cos * (-LUM_G) + sin * (-LUM_G), LUM_B + cos * (-LUM_B) + sin * (1 - LUM_B), 0, 0,
                LUM_R + cos * (-LUM_R) + sin * 0.143f, LUM_G + cos * (1 - LUM_G) + sin * 0.140f, LUM_B + cos * (-LUM_B) + sin * -0.283f, 0, 0,
                LUM_R + cos * (-LUM_R) + sin * (-(1 - LUM_R)), LUM_G + cos * (-LUM_G) + sin * LUM_G, LUM_B + cos * (1 - LUM_B) + sin * LUM_B, 0, 0,
                0, 0, 0, 1, 0
        };
        return new ColorMatrixColorFilter(new ColorMatrix(matrix));
    }
}
