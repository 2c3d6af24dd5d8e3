/*
 * Parses colour strings through Android's Color.parseColor, which throws on unrecognised formats.
 */
package app.core.helper;

import android.graphics.Color;

public class ColorHelper {
	public static int parseColor(String color) {
		return Color.parseColor(color);
	}
}
