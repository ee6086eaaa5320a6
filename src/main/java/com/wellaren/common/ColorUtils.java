package com.wellaren.common;

import android.graphics.Color;

public final class ColorUtils {
    private ColorUtils() {
    }

    /**
     * Returns the colour that reads on the given one: white on a dark colour, black on a light
     * one, judged by perceived brightness.
     */
    public static int getContrastColor(int color) {
        int brightness = (299 * Color.red(color) + 587 * Color.green(color) + 114 * Color.blue(color)) / 1000;
        return brightness < 128 ? Color.WHITE : Color.BLACK;
    }
}
