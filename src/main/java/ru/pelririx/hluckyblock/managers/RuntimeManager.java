/*
 * Builds and releases the plugin's whole runtime, but only after the LocaleManager accepts the
 * locale setup. start creates the config, hologram provider, head hook, hook manager, lucky block
 * manager and action executor. It then registers the listeners and takes over the command. A later
 * reload reuses those objects: it re-reads the config, refreshes the hooks and restarts the block
 * task. shutdown releases each object and nulls it.
 */
package ru.pelririx.hluckyblock.managers;

import java.util.List;

import org.bukkit.command.PluginCommand;
import org.bukkit.event.Listener;

import ru.pelririx.hluckyblock.Main;
import ru.pelririx.hluckyblock.actions.ActionExecutor;
import ru.pelririx.hluckyblock.command.CommandHandler;
import ru.pelririx.hluckyblock.config.Config;
import ru.pelririx.hluckyblock.hologram.ProviderHologramHook;
import ru.pelririx.hluckyblock.hologram.VanillaHologramHook;
import ru.pelririx.hluckyblock.hooks.BaseheadHook;
import ru.pelririx.hluckyblock.hooks.PlaceholderHook;
import ru.pelririx.hluckyblock.listener.LuckyBlockListener;

public final class RuntimeManager {
    private final Main plugin;
    private final LocaleManager localeManager;

    private Config config;
    private ActionExecutor action_executor;
    public LuckyBlockManager luckyBlockManager;
    private BaseheadHook baseheadHook;
    public ProviderHologramHook hologramProvider;
    private HookManager hookManager;

    public RuntimeManager(Main plugin) {
        this.plugin = plugin;
        this.localeManager = new LocaleManager(plugin);
    }

    public void enable() {
        // When the locale is not ready, nothing else is created; the reload-only command from
        // BootstrapUtils is then the way to retry.
        if (localeManager.prepareOnEnable()) {
            start();
        }
    }

    public void reload() {
        if (!localeManager.reload()) {
            return;
        }
        // A null config means start never ran, for example because the locale was missing at
        // enable. The first successful reload therefore performs the full start instead of a
        // refresh.
        if (config == null) {
            start();
            return;
        }
        config.init();
        hookManager.refresh();
        // The config and hooks are updated before the restart, so the new task is built with the
        // re-read settings.
        luckyBlockManager.restart(true);
    }

    public boolean isVaultUnavailable() {
        // Reports unavailable both before start has created the hook manager and while its
        // vaultReady flag is false.
        return hookManager == null || !hookManager.vaultReady;
    }

    public void shutdown() {
        if (action_executor != null) {
            action_executor.shutdown();
            action_executor = null;
        }
        if (luckyBlockManager != null) {
            luckyBlockManager.shutdown();
            luckyBlockManager = null;
        }
        if (baseheadHook != null) {
            baseheadHook.shutdown();
            baseheadHook = null;
        }
        if (hookManager != null) {
            hookManager.shutdown();
            hookManager = null;
        }
    }

    private void start() {
        config = new Config(plugin);
        config.init();

        hologramProvider = new VanillaHologramHook(plugin);
        // Holograms left by an earlier run go while the provider's map is still empty.
        hologramProvider.removeOrphans();
        baseheadHook = new BaseheadHook(plugin);
        hookManager = new HookManager(plugin);
        luckyBlockManager = new LuckyBlockManager(plugin, config, hologramProvider, baseheadHook, hookManager);
        // The hook manager is initialized after it is handed to the lucky block manager but before
        // the block task starts, so the task's first run does not see an uninitialized hook
        // manager.
        hookManager.initialize();
        luckyBlockManager.start();

        action_executor = new ActionExecutor(config, plugin);

        for (Listener listener : List.of(
            action_executor,
            new LuckyBlockListener(plugin, config, action_executor)
        )) {
            plugin.getServer().getPluginManager().registerEvents(listener, plugin);
        }

        // Replaces any reload-only executor set by BootstrapUtils with the full handler, which is
        // also the tab completer.
        PluginCommand command = plugin.getCommand("hluckyblock");
        CommandHandler handler = new CommandHandler(config, plugin, action_executor);
        command.setExecutor(handler);
        command.setTabCompleter(handler);

        new PlaceholderHook(plugin, config).register();
    }
}
