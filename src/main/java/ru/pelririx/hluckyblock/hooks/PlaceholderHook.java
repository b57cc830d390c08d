/*
 * Registers a PlaceholderAPI expansion under the hluckyblock prefix that reports the lucky-block
 * task's current count and the milliseconds left until its next run.
 */
package ru.pelririx.hluckyblock.hooks;

import java.util.Locale;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

import ru.pelririx.hluckyblock.Main;
import ru.pelririx.hluckyblock.config.Config;
import ru.pelririx.hluckyblock.utils.LuckyBlockTask;

public final class PlaceholderHook extends PlaceholderExpansion {

    private final Main plugin;
    private final Config config;

    public PlaceholderHook(Main plugin, Config config) {
        this.plugin = plugin;
        this.config = config;
    }

    @NotNull
    @Override
    public String getIdentifier() { return "hluckyblock"; }

    @NotNull
    @Override
    public String getAuthor() { return "ExampleAuthor"; }

    @NotNull
    @Override
    public String getVersion() { return "1.0"; }

    @Override
    public boolean persist() { return true; }

    @Override
    public String onPlaceholderRequest(Player player, @NotNull String params) {
        LuckyBlockTask task = plugin.runtime.luckyBlockManager.task;
        // With no running task, every key, even an unknown one, reads 0.
        if (task == null || task.isCancelled()) return "0";
        return switch (params.toLowerCase(Locale.ROOT)) {
            case "count" -> String.valueOf(task.currentCount);
            // Remaining time clamps at zero: with a 60000 ms interval and a last run 15000 ms ago
            // it gives 45000, and a last run 70000 ms ago gives 0.
            case "timetospawn" -> String.valueOf(Math.max(0L, config.settings_timeToSpawnMillis
                    - (System.currentTimeMillis() - task.lastRunTime)));
            default -> null;
        };
    }
}
