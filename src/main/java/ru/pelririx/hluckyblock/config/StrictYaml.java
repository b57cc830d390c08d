/*
 * Wraps one parsed YAML section and reads values by path with strict types, with no conversion and
 * no defaults. Each getter fetches the raw value through value, which rejects a missing path. It
 * then checks type and range through require, which throws IllegalArgumentException naming the
 * file and path. Config calls these getters and also uses require for its own checks.
 */
package ru.pelririx.hluckyblock.config;

import java.util.List;
import java.util.Locale;

import org.bukkit.configuration.ConfigurationSection;

final class StrictYaml {
    private final ConfigurationSection source;
    private final String name;

    StrictYaml(ConfigurationSection source, String name) {
        this.source = source;
        this.name = name;
    }

    /**
     * No conversion is done, so a YAML number or boolean at this path fails.
     */
    String string(String path) {
        Object value = value(path);
        require(value instanceof String, path, "строка");
        return (String) value;
    }

    String nonBlankString(String path) {
        String value = string(path);
        require(!value.isBlank(), path, "непустая строка");
        return value;
    }

    boolean onlyOnSolidSurface() {
        Object value = value("settings.spawn.onlyOnSolidSurface");
        require(value instanceof Boolean, "settings.spawn.onlyOnSolidSurface", "true или false");
        return (Boolean) value;
    }

    int integer(String path) {
        Object value = value(path);
        // Only Integer passes, so decimals and numbers too large for an int, which YAML reads as
        // Long, are rejected.
        require(value instanceof Integer, path, "целое число");
        return (Integer) value;
    }

    int positiveInteger(String path) {
        int value = integer(path);
        require(value > 0, path, "целое число больше нуля");
        return value;
    }

    long timeToSpawn() {
        Object value = value("settings.timeToSpawn");
        // Also accepts Long, so values above the int range work here.
        require(value instanceof Integer || value instanceof Long, "settings.timeToSpawn", "целое число");
        long result = ((Number) value).longValue();
        require(result > 0L, "settings.timeToSpawn", "целое число больше нуля");
        return result;
    }

    int minimumDistance() {
        int value = integer("settings.spawn.minimumDistance");
        require(value >= 0, "settings.spawn.minimumDistance", "целое неотрицательное число");
        return value;
    }

    double number(String path) {
        Object value = value(path);
        // Any numeric type passes, but NaN and infinities are rejected.
        require(value instanceof Number, path, "число");
        double result = ((Number) value).doubleValue();
        require(Double.isFinite(result), path, "конечное число");
        return result;
    }

    List<String> strings(String path) {
        Object value = value(path);
        require(value instanceof List<?>, path, "список строк");
        List<?> list = (List<?>) value;
        // Every element must be a String; an empty list passes. The result is an unmodifiable list
        // from Stream.toList.
        require(list.stream().allMatch(String.class::isInstance), path, "список строк");
        return list.stream().map(String.class::cast).toList();
    }

    ConfigurationSection section() {
        ConfigurationSection section = source.getConfigurationSection("blocks");
        require(section != null, "blocks", "секция");
        return section;
    }

    <E extends Enum<E>> E enumeration(String path, Class<E> type) {
        // An unknown constant throws IllegalArgumentException from Enum.valueOf, whose message
        // names neither the file nor the path.
        return Enum.valueOf(type, nonBlankString(path).toUpperCase(Locale.ROOT));
    }

    void require(boolean condition, String path, String expected) {
        if (!condition) {
            throw invalid(path, expected);
        }
    }

    private Object value(String path) {
        // A path missing from the YAML gives null here and is reported as a required value.
        Object value = source.get(path);
        require(value != null, path, "обязательное значение");
        return value;
    }

    private IllegalArgumentException invalid(String path, String expected) {
        return new IllegalArgumentException(name + ": путь '" + path + "' должен содержать " + expected);
    }
}
