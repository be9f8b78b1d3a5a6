/*
 * Parses color strings with Color.parseColor after first expanding the short hex forms it does not
 * accept.
 */
package com.melsatec.radio;

import android.graphics.Color;

public final class ColorParser
{
    public static int parseColor(String color)
    {
        if (color != null && color.charAt(0) == '#') {
            switch (color.length()) {
                // A 4-char "#rgb" or 5-char "#argb" has each digit doubled. For example, "#f0a"
                // becomes "#ff00aa" and "#8f0a" becomes "#88ff00aa". Every other length is passed
                // through unchanged.
                case 4:
                case 5:
                    String expanded = "#";
                    for (int i = 1; i < color.length(); i++) {
                        char c = color.charAt(i);
                        expanded = expanded + c;
                        expanded = expanded + c;
                    }

                    color = expanded;
                    break;
            }
        }
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        return Color.parseColor(color);
    }
}
