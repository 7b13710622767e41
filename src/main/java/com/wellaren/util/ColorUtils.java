/*
 * Chooses a readable foreground colour for a given background colour.
 */
package com.wellaren.util;

import android.graphics.Color;

public final class ColorUtils {
	/**
	 * White for text and icons on a dark colour, black on a light one (perceived brightness).
	 */
	public static int getContrastColor(int color) {
		// For #FFEB3B: 0.299·255 + 0.587·235 + 0.114·59 ≈ 221, which is not below 128, so the
		// result is black.
		double brightness = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
		return brightness < 128 ? Color.WHITE : Color.BLACK;
	}
}
