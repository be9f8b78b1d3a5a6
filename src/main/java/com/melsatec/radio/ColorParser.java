package com.melsatec.radio;

import android.graphics.Color;

public final class ColorParser
{
    public static int parseColor(String s)
    {
        // Expands the short #RGB and #ARGB forms by doubling each digit before Color.parseColor;
        // for example, #f0a becomes #ff00aa.
        if (s != null && s.charAt(0) == '#') {
            switch (s.length()) {
                case 4:
                case 5:
                    String s1 = "#";
                    for (int i = 1; i < s.length(); i++) {
                        char c = s.charAt(i);
                        s1 = s1 + c;
                        s1 = s1 + c;
                    }

                    s = s1;
                    break;
            }
        }
        return Color.parseColor(s);
    }
}
