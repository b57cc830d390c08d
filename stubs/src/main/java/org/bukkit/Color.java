// Stand-in for org.bukkit.Color (Paper API): an ARGB colour.
package org.bukkit;

public record Color(int argb) {
    public static Color fromRGB(int rgb) {
        if ((rgb & 0xFF000000) != 0) {
            throw new IllegalArgumentException("Extraneous data in: " + Integer.toHexString(rgb));
        }
        return new Color(0xFF000000 | rgb);
    }

    /**
     * Components go unchecked; Bukkit's fromARGB throws outside 0 to 255.
     */
    public static Color fromARGB(int alpha, int red, int green, int blue) {
        return new Color(alpha << 24 | red << 16 | green << 8 | blue);
    }

    @Override
    public String toString() {
        return String.format("#%06X", argb & 0xFFFFFF);
    }
}
