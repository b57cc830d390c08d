/*
 * Loads config.yml, messages.yml, actions.yml and blocks.yml from the plugin data folder through
 * StrictYaml, then copies every value into public fields and collections. Any missing or mistyped
 * value throws, so a load either fills every field or stops with an exception naming the file and
 * path. init is the only entry point: it parses all four files first, then runs the settings,
 * actions, messages and blocks loaders in that order. The blocks loader also reads actions.yml to
 * attach a command list to each block material. Nested types carry the parsed enums, per-block
 * data and per-location block health.
 */
package ru.pelririx.hluckyblock.config;

import java.io.File;
import java.io.IOException;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Holds the parsed values as mutable public fields, and init can be run again to refill them.
 */
public class Config {
    // Plugin

    public final JavaPlugin plugin;

    // Settings

    public long settings_timeToSpawnMillis;

    /**
     * Read from settings.spawn.onlyOnSolidSurface and must be a YAML boolean.
     */
    public boolean settings_onlyOnSolidSurface;
    /**
     * Zero or greater, checked by StrictYaml.minimumDistance.
     */
    public int settings_minimumSpawnDistance;

    public String settings_regionName;
    public String settings_worldName;
    /**
     * Decides whether settings_worldName comes from the region or the cuboid section.
     */
    public LuckyZoneMode settings_luckyZoneMode;

    /**
     * Both corners are required and read even in REGION mode.
     */
    public ZonePosition settings_luckyZonePos1;
    public ZonePosition settings_luckyZonePos2;

    /**
     * Always greater than zero.
     */
    public int settings_limit_count;
    public String settings_unknown;

    public List<String> actions_noPermsForBreak;
    public List<String> actions_handleReloaded;
    public List<String> actions_handleStarted;
    public List<String> actions_handleRestored;
    public List<String> actions_handleHelp;
    public List<String> actions_handleNoPerms;
    public List<String> actions_handleStopped;
    public List<String> actions_handleNotStarted;
    public List<String> actions_handleAlreadyStarted;

    public String messages_handleReloaded;
    public String messages_handleStarted;
    public String messages_handleRestored;
    public List<String> messages_handleHelp;
    public String messages_handleNoPerms;
    public String messages_handleStopped;
    public String messages_handleNotStarted;
    public String messages_handleAlreadyStarted;

    public String settings_prefix;

    public SpawnAction spawnAction;

    /**
     * LinkedHashMap keeps the key order of blocks.yml. Two keys that resolve to the same material
     * leave one entry at the first key's position, holding the later key's data.
     */
    public final Map<Material, BlockActionData> blocksData = new LinkedHashMap<>();
    /**
     * Live health per placed block; init neither reads nor clears this map.
     */
    public final Map<Location, BlockHealth> blocksHealth = new HashMap<>();
    /**
     * Refilled from settings.spawn.blockedSupportMaterials on every init.
     */
    public final Set<Material> blockedSpawnSupportMaterials = EnumSet.noneOf(Material.class);

    public Config(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * All four files are parsed before any field is assigned, so a YAML syntax error changes
     * nothing. A validation error thrown inside a loader leaves the fields assigned before it
     * already updated. loadBlocks runs last because it needs the actions file.
     */
    public void init() {
        StrictYaml config = load("config.yml");
        StrictYaml messages = load("messages.yml");
        StrictYaml actions = load("actions.yml");
        StrictYaml blocks = load("blocks.yml");

        loadSettings(config);
        loadActions(actions);
        loadMessages(messages);
        loadBlocks(blocks, actions);
    }

    private StrictYaml load(String name) {
        File file = new File(plugin.getDataFolder(), name);
        YamlConfiguration yaml = new YamlConfiguration();

        try {
            yaml.load(file);
        } catch (IOException | InvalidConfigurationException error) {
            // Wraps both a read failure and a YAML syntax error in one unchecked exception, with
            // the cause kept.
            throw new IllegalStateException("Не удалось строго загрузить " + name, error);
        }

        return new StrictYaml(yaml, name);
    }

    private void loadSettings(StrictYaml config) {
        settings_timeToSpawnMillis = config.timeToSpawn();

        settings_onlyOnSolidSurface = config.onlyOnSolidSurface();

        settings_minimumSpawnDistance = config.minimumDistance();

        // enumeration upper-cases the text, so "cuboid" resolves to CUBOID.
        settings_luckyZoneMode = config.enumeration("settings.luckyZone.mode", LuckyZoneMode.class);
        // Both world names are required whichever mode is set; only one is kept below.
        settings_regionName = config.nonBlankString("settings.luckyZone.region.region");
        String regionWorld = config.nonBlankString("settings.luckyZone.region.world");
        String cuboidWorld = config.nonBlankString("settings.luckyZone.cuboid.world");

        settings_worldName = settings_luckyZoneMode == LuckyZoneMode.CUBOID
                ? cuboidWorld
                : regionWorld;

        settings_luckyZonePos1 = loadPosition(config, "settings.luckyZone.cuboid.pos1");
        settings_luckyZonePos2 = loadPosition(config, "settings.luckyZone.cuboid.pos2");

        settings_unknown = config.string("settings.unknown");
        settings_prefix = config.string("settings.prefix");

        settings_limit_count = config.positiveInteger("settings.limit.count");

        spawnAction = config.enumeration("settings.limit.action", SpawnAction.class);
        // Runs after the other settings, so an invalid pattern fails after those fields are set.
        loadBlockedSupportMaterials(config);
    }

    private void loadActions(StrictYaml actions) {
        actions_noPermsForBreak = actions.strings("actions.noPermsForBreak");
        actions_handleReloaded = actions.strings("actions.handleReloaded");
        actions_handleStarted = actions.strings("actions.handleStarted");
        actions_handleRestored = actions.strings("actions.handleRestored");
        actions_handleHelp = actions.strings("actions.handleHelp");
        actions_handleNoPerms = actions.strings("actions.handleNoPerms");
        actions_handleStopped = actions.strings("actions.handleStopped");
        actions_handleNotStarted = actions.strings("actions.handleNotStarted");
        actions_handleAlreadyStarted = actions.strings("actions.handleAlreadyStarted");
    }

    private void loadMessages(StrictYaml messages) {
        messages_handleReloaded = messages.string("messages.handleReloaded");
        messages_handleStarted = messages.string("messages.handleStarted");
        messages_handleRestored = messages.string("messages.handleRestored");
        messages_handleHelp = messages.strings("messages.handleHelp");
        messages_handleNoPerms = messages.string("messages.handleNoPerms");
        messages_handleStopped = messages.string("messages.handleStopped");
        messages_handleNotStarted = messages.string("messages.handleNotStarted");
        messages_handleAlreadyStarted = messages.string("messages.handleAlreadyStarted");
    }

    /**
     * Each key under blocks must name a block material other than AIR. Each block needs chance,
     * breakCount, hologramY, hologram and texture, plus a list at actions.blocks.<key> in
     * actions.yml.
     */
    private void loadBlocks(StrictYaml blocks, StrictYaml actions) {
        blocksData.clear();
        ConfigurationSection section = blocks.section();
        // An empty blocks section is rejected rather than loading zero blocks.
        blocks.require(!section.getKeys(false).isEmpty(), "blocks", "непустая секция");

        for (String key : section.getKeys(false)) {
            Material material = Material.matchMaterial(key);
            blocks.require(
                    material != null && material.isBlock() && material != Material.AIR,
                    "blocks." + key,
                    "материал блока"
            );
            String path = "blocks." + key;

            double chance = blocks.number(path + ".chance");
            // Inclusive range, so both 0 and 1 are accepted.
            blocks.require(chance >= 0.0 && chance <= 1.0, path + ".chance", "число от 0 до 1");
            int breakCount = blocks.positiveInteger(path + ".breakCount");
            double hologramY = blocks.number(path + ".hologramY");
            List<String> hologram = blocks.strings(path + ".hologram");
            String texture = blocks.nonBlankString(path + ".texture");
            // Uses the raw key, so actions.yml must spell it the same way as blocks.yml, including
            // case.
            List<String> blockActions = actions.strings("actions.blocks." + key);

            blocksData.put(material, new BlockActionData(chance, blockActions, texture, hologram, breakCount, hologramY));
        }
    }

    /**
     * Each entry is tried as a fixed category first, then as a '*' glob over block material names.
     * An empty list is accepted and leaves the set empty.
     */
    private void loadBlockedSupportMaterials(StrictYaml config) {
        blockedSpawnSupportMaterials.clear();
        String path = "settings.spawn.blockedSupportMaterials";

        for (String rawPattern : config.strings(path)) {
            config.require(!rawPattern.isBlank(), path, "непустые шаблоны материалов");
            if (addMaterialCategory(rawPattern)) {
                continue;
            }

            // Upper-casing lets "oak_*" match OAK_LOG, OAK_LEAVES and the like.
            String pattern = rawPattern.trim().toUpperCase(Locale.ROOT);
            boolean matched = false;

            for (Material material : Material.values()) {
                if (material.isBlock() && matchesGlob(material.name(), pattern)) {
                    blockedSpawnSupportMaterials.add(material);
                    matched = true;
                }
            }

            // A glob that matches no block material fails the whole load.
            config.require(matched, path, "существующий шаблон материала: " + rawPattern);
        }
    }

    /**
     * Returns true once the category is recognised, even when no block material matched, so the
     * glob path is skipped for it.
     */
    private boolean addMaterialCategory(String rawCategory) {
        String category = rawCategory.toLowerCase(Locale.ROOT);
        if (!category.equals("#minecraft:flowers")
                && !category.equals("#minecraft:leaves")
                && !category.equals("chain")) {
            return false;
        }

        for (Material material : Material.values()) {
            String name = material.name();
            // "chain" takes any name containing CHAIN. The leaves category takes names ending in
            // _LEAVES, and the flowers category falls through to isFlower.
            boolean matched = category.equals("chain")
                    ? name.contains("CHAIN")
                    : category.endsWith("leaves")
                    ? name.endsWith("_LEAVES")
                    : isFlower(name);

            if (material.isBlock() && matched) {
                blockedSpawnSupportMaterials.add(material);
            }
        }

        return true;
    }

    /**
     * Decides by enum name alone, e.g. SUNFLOWER through "FLOWER" and RED_TULIP through "_TULIP".
     */
    private boolean isFlower(String name) {
        return name.contains("FLOWER")
                || name.contains("BLOSSOM")
                || name.endsWith("_TULIP")
                || name.endsWith("_ORCHID")
                || name.endsWith("_BLUET")
                || name.endsWith("_DAISY")
                || name.endsWith("_ROSE")
                || name.equals("ROSE_BUSH")
                || name.equals("DANDELION")
                || name.equals("POPPY")
                || name.equals("ALLIUM")
                || name.equals("LILY_OF_THE_VALLEY")
                || name.equals("LILAC")
                || name.equals("PEONY")
                || name.equals("PITCHER_PLANT")
                || name.equals("PINK_PETALS");
    }

    private ZonePosition loadPosition(StrictYaml config, String path) {
        return new ZonePosition(
                config.integer(path + ".x"),
                config.integer(path + ".y"),
                config.integer(path + ".z")
        );
    }

    // Matches a '*' wildcard pattern, backtracking to the last seen '*' on a mismatch.
    private boolean matchesGlob(String value, String pattern) {
        // Trace for "AB" against "*B": the '*' sets wildcardIndex 0 and wildcardValueIndex 0. 'A'
        // then mismatches 'B', so the code backtracks and retries from value index 1, where 'B'
        // matches and the pattern ends, giving true.
        int valueIndex = 0;
        int patternIndex = 0;
        int wildcardIndex = -1;
        int wildcardValueIndex = -1;

        while (valueIndex < value.length()) {
            if (patternIndex < pattern.length() && pattern.charAt(patternIndex) == value.charAt(valueIndex)) {
                valueIndex++;
                patternIndex++;
                continue;
            }

            if (patternIndex < pattern.length() && pattern.charAt(patternIndex) == '*') {
                wildcardIndex = patternIndex++;
                wildcardValueIndex = valueIndex;
                continue;
            }

            if (wildcardIndex < 0) {
                return false;
            }

            // Lets the last '*' absorb one more character and retries the rest of the pattern from
            // there.
            patternIndex = wildcardIndex + 1;
            wildcardValueIndex++;
            valueIndex = wildcardValueIndex;
        }

        // Trailing stars can match the empty rest, so "OAK*" matches "OAK".
        while (patternIndex < pattern.length() && pattern.charAt(patternIndex) == '*') {
            patternIndex++;
        }
        return patternIndex == pattern.length();
    }

    public enum SpawnAction {
        DELETE_ALL,
        STOP_SPAWN
    }

    public enum LuckyZoneMode {
        REGION,
        CUBOID
    }

    /**
     * Immutable per-material data built by loadBlocks; breakCount seeds BlockHealth.
     */
    public record BlockActionData(double chance, List<String> actions, String texture, List<String> hologram, int breakCount, double hologramY) {}

    public static class BlockHealth {

        public final Material material;
        public int currentHealth;
        public final String hologramId;

        /**
         * breakCount becomes the starting health; both the material and the hologram id must be
         * non-null.
         */
        public BlockHealth(Material material, int breakCount, String hologramId) {
            this.material = Objects.requireNonNull(material);
            currentHealth = breakCount;
            this.hologramId = Objects.requireNonNull(hologramId);
        }

        /**
         * Decrements before comparing. With a breakCount of 3, the third call returns true, and
         * later calls keep returning true as health goes negative.
         */
        public boolean damage() {
            return --currentHealth <= 0;
        }
    }

    public record ZonePosition(int x, int y, int z) {}
}
