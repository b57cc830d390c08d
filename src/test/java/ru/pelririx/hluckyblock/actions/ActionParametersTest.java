/*
 * Pins down how ActionParameters turns a parameter line into a map, and how integer, decimal and
 * amount clamp values to a range or fall back to a default.
 */
package ru.pelririx.hluckyblock.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The "key: value && key: value" parameters every action reads.
 */
class ActionParametersTest {
    @Test
    void parseSplitsOnSpacedAmpersandsAndTheFirstColon() {
        // Pieces split only on the spaced " && " and then at the first colon. A piece with no
        // colon is dropped, and a repeated key keeps its last value.
        assertEquals(Map.of("execute", "/tp 1:2", "color", "#FF0000&&x", "count", "3"),
                ActionParameters.parse("execute: /tp 1:2 && no colon && color: #FF0000&&x && count: 1 && count: 3"));
        assertEquals(Map.of(), ActionParameters.parse("  "));
    }

    @Test
    void numbersAreClampedAndBadTextFallsBack() {
        Map<String, String> params = Map.of("high", "500", "low", "-7", "text", "x", "nan", "NaN", "inf", "-Infinity");

        // Values out of range clamp to the nearer bound, while text, NaN and missing keys give the
        // default.
        assertEquals(128, ActionParameters.integer(params, "high", 5, 0, 128));
        assertEquals(0, ActionParameters.integer(params, "low", 5, 0, 128));
        assertEquals(5, ActionParameters.integer(params, "text", 5, 0, 128));
        assertEquals(5, ActionParameters.integer(params, "missing", 5, 0, 128));
        assertEquals(16.0F, ActionParameters.decimal(params, "high", 1.0F, 0.0F, 16.0F));
        assertEquals(1.0F, ActionParameters.decimal(params, "nan", 1.0F, 0.0F, 16.0F));
        // amount clamps negatives to zero, but infinities and text give 1.
        assertEquals(0.0D, ActionParameters.amount(Map.of("count", "-7")));
        assertEquals(1.0D, ActionParameters.amount(Map.of("count", "-Infinity")));
        assertEquals(1.0D, ActionParameters.amount(Map.of("count", "lots")));
        assertEquals(2.5D, ActionParameters.amount(Map.of("count", "2.5")));
    }
}
