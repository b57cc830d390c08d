/*
 * Owns the single repeating LuckyBlockTask and rebuilds it on request. start shuts down any
 * previous task before creating a new one from the shared config and hooks, so repeated starts do
 * not stack timers. Every other method forwards to the current task and does nothing when none
 * exists.
 */
package ru.pelririx.hluckyblock.managers;

import ru.pelririx.hluckyblock.Main;
import ru.pelririx.hluckyblock.config.Config;
import ru.pelririx.hluckyblock.hologram.ProviderHologramHook;
import ru.pelririx.hluckyblock.hooks.BaseheadHook;
import ru.pelririx.hluckyblock.utils.LuckyBlockTask;

public final class LuckyBlockManager {
    public LuckyBlockTask task;

    private final Main plugin;
    private final Config config;
    private final ProviderHologramHook hologramProvider;
    private final BaseheadHook baseheadHook;
    private final HookManager hookManager;

    public LuckyBlockManager(
        Main plugin,
        Config config,
        ProviderHologramHook hologramProvider,
        BaseheadHook baseheadHook,
        HookManager hookManager
    ) {
        this.plugin = plugin;
        this.config = config;
        this.hologramProvider = hologramProvider;
        this.baseheadHook = baseheadHook;
        this.hookManager = hookManager;
    }

    public void start() {
        if (task != null) {
            task.shutdown(false);
        }
        task = new LuckyBlockTask(plugin, config, hologramProvider, baseheadHook, hookManager);
        // The setting is in milliseconds and the period is in ticks of 50 ms, rounded up: 1000 ms
        // gives 20 ticks and 1001 ms gives 21. The first run is immediate.
        task.runTaskTimer(plugin, 0L, Math.ceilDiv(config.settings_timeToSpawnMillis, 50L));
    }

    public boolean stop() {
        if (task == null || task.isCancelled()) {
            return false;
        }
        task.shutdown(false);
        return true;
    }

    /**
     * The caller's flag goes to the old task; start then finds that task still assigned and calls
     * shutdown(false) on it again.
     */
    public void restart(boolean reseed_blocks) {
        if (task != null) {
            task.shutdown(reseed_blocks);
        }
        start();
    }

    public void deleteAll() {
        if (task != null) {
            task.deleteAll();
        }
    }

    public void refreshZone() {
        if (task != null) {
            task.refreshLuckyZone();
        }
    }

    /**
     * Passes true, unlike stop, and clears the reference, so later stop, deleteAll and refreshZone
     * calls do nothing.
     */
    public void shutdown() {
        if (task != null) {
            task.shutdown(true);
            task = null;
        }
    }
}
