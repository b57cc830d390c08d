/*
 * Parses the "key: value" content of actions and reads typed values from it with defaults and
 * clamping. Each reader falls back to its default when the key is missing or cannot be parsed.
 */
package ru.pelririx.hluckyblock.actions;

import java.util.HashMap;
import java.util.Map;

final class ActionParameters {
    // Parses "key: value && key: value" pairs
    static Map<String, String> parse(String content) {
        Map<String, String> params = new HashMap<>();
        if (content == null || content.isBlank()) return params;
        // Pairs are split on " && " including the spaces, and each pair only at its first colon.
        // So "color: #FF0000 && size: 2" gives color=#FF0000 and size=2, a token with no colon is
        // dropped, and a repeated key keeps its last value.
        for (String token : content.split(" && ")) {
            String[] split = token.split(":", 2);
            if (split.length != 2) continue;
            params.put(split[0].trim(), split[1].trim());
        }
        return params;
    }

    static int integer(Map<String, String> params, String name, int fallback,
                       int minimum, int maximum) {
        try {
            // A missing key parses the fallback's own text. "count: 5000" with range 0..1000 gives
            // 1000, while "abc" gives the fallback.
            return Math.clamp(Integer.parseInt(params.getOrDefault(name, Integer.toString(fallback))), minimum, maximum);
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    static float decimal(Map<String, String> params, String name, float fallback,
                         float minimum, float maximum) {
        try {
            float value = Float.parseFloat(params.getOrDefault(name, Float.toString(fallback)));
            // NaN and infinities return the fallback instead of being clamped.
            return Float.isFinite(value) ? Math.clamp(value, minimum, maximum) : fallback;
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    static double amount(Map<String, String> params) {
        try {
            // Reads the "count" key with a default of 1.0. Negative values clamp to 0, and
            // non-finite or unparsable values give 1.0.
            double value = Double.parseDouble(params.getOrDefault("count", "1.0"));
            return Double.isFinite(value) ? Math.clamp(value, 0.0D, Double.MAX_VALUE) : 1.0D;
        } catch (NumberFormatException ignored) {
            return 1.0D;
        }
    }
}
