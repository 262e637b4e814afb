package com.dl.love.frames.utils;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

public class EffectUtils {

	private EffectUtils() {
	}

	/**
	 * A filter that turns the hue by the given number of degrees (0 leaves colours as they are),
	 * keeping the luminance.
	 */
	public static ColorFilter adjustHue(int value) {
		// For example, 180 gives cos -1 and sin 0, and 0 gives the identity matrix.
		float angle = (float) Math.toRadians(value);
		float cos = (float) Math.cos(angle);
		float sin = (float) Math.sin(angle);
		// The weights sum to 1 (0.213 + 0.715 + 0.072), and each row's cos and sin terms cancel
		// for equal R, G and B, so greys pass unchanged at any angle.
		float lumR = 0.213f;
		float lumG = 0.715f;
		float lumB = 0.072f;
		ColorMatrix matrix = new ColorMatrix(new float[] {
				lumR + cos * (1 - lumR) + sin * -lumR, lumG + cos * -lumG + sin * -lumG,
				lumB + cos * -lumB + sin * (1 - lumB), 0, 0,
				lumR + cos * -lumR + sin * 0.143f, lumG + cos * (1 - lumG) + sin * 0.140f,
				lumB + cos * -lumB + sin * -0.283f, 0, 0,
				lumR + cos * -lumR + sin * -(1 - lumR), lumG + cos * -lumG + sin * lumG,
				lumB + cos * (1 - lumB) + sin * lumB, 0, 0,
				0, 0, 0, 1, 0 });
		return new ColorMatrixColorFilter(matrix);
	}
}
