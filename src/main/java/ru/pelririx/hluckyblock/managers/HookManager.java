/*
 * Tracks whether the Vault economy, WorldEdit and WorldGuard integrations are usable, and exposes
 * the result as three public flags. initialize() registers a HookListener and runs refresh().
 * After that, plugin enable, disable and service events keep the flags current, and WorldEdit or
 * WorldGuard changes also ask the lucky block manager to refresh its zone. WorldGuard counts as
 * ready only when WorldEdit does. Hook failures are caught and logged once until a later success,
 * and shutdown() unregisters the listener and clears every flag.
 */
package ru.pelririx.hluckyblock.managers;

import java.util.Locale;
import java.util.Objects;

import org.bukkit.World;
import org.bukkit.event.HandlerList;
import org.bukkit.plugin.PluginManager;

import ru.pelririx.hluckyblock.Main;
import ru.pelririx.hluckyblock.hooks.VaultHook;
import ru.pelririx.hluckyblock.hooks.WEHook;
import ru.pelririx.hluckyblock.hooks.WGHook;
import ru.pelririx.hluckyblock.listener.HookListener;
import ru.pelririx.hluckyblock.utils.ExceptionUtils;
import ru.pelririx.hluckyblock.utils.LuckyZoneUtils;

public final class HookManager {
    /**
     * A service registration under this exact name triggers a new attempt to hook Vault.
     */
    private static final String VAULT_SERVICE = "net.milkbowl.vault.economy.Economy";

    public boolean vaultReady;
    public boolean worldEditReady;
    public boolean worldGuardReady;

    private final Main plugin;
    private final HookListener listener;
    /**
     * Each warning flag suppresses repeated log lines until the matching hook succeeds again.
     */
    private boolean vaultWarningLogged;
    private boolean regionWarningLogged;

    public HookManager(final Main plugin) {
        this.plugin = plugin;
        this.listener = new HookListener(this);
    }

    /**
     * Registers the listener before the first refresh, so there is no gap in which a hook plugin's
     * enable event could go unseen.
     */
    public void initialize() {
        this.plugin.getServer().getPluginManager().registerEvents(this.listener, this.plugin);
        this.refresh();
    }

    public void refresh() {
        PluginManager plugins = this.plugin.getServer().getPluginManager();

        if(plugins.isPluginEnabled("Vault")) {
            this.hookVault();
        }else {
            this.vaultReady = false;
        }

        try {
            // The catch also covers LinkageError, such as NoClassDefFoundError raised while the
            // hook classes are checked.
            this.worldEditReady = plugins.isPluginEnabled("WorldEdit") && WEHook.isAvailable();
            // WorldGuard readiness needs WorldEdit readiness, so a false worldEditReady
            // short-circuits the WorldGuard checks.
            this.worldGuardReady =
                this.worldEditReady &&
                    plugins.isPluginEnabled("WorldGuard") &&
                    WGHook.isAvailable();

            // Only a fully ready region hook re-arms the region warning.
            if(this.worldGuardReady)
                this.regionWarningLogged = false;

        }catch(RuntimeException | LinkageError throwable) {
            this.worldEditReady = false;
            this.worldGuardReady = false;

            this.warnRegionHook(throwable);
        }
    }

    public LuckyZoneUtils resolveRegion(final World world, final String regionName) {
        // Returns null when WorldGuard is not ready, when the world is null, or when the name is
        // null or blank; a failure inside WGHook also yields null after a one-time warning.
        if(!this.worldGuardReady || world == null || regionName == null || regionName.isBlank())
            return null;

        try {
            return WGHook.resolve(world, regionName);
        }catch(RuntimeException | LinkageError throwable) {
            this.warnRegionHook(throwable);
            return null;
        }
    }

    public void pluginEnabled(final String pluginName) {
        final String normalizedPluginName = this.normalize(pluginName);

        if(!this.isHookPlugin(normalizedPluginName)) return;

        // A full refresh re-evaluates all three hooks, not only the one whose plugin was enabled.
        this.refresh();

        // Only the region plugins affect the lucky zone, so enabling Vault skips the zone refresh.
        if(normalizedPluginName.equals("worldedit") || normalizedPluginName.equals("worldguard"))
            this.refreshLuckyZone();
    }

    public void pluginDisabled(final String pluginName) {
        // Disabling clears flags directly instead of refreshing. Losing WorldEdit also clears
        // WorldGuard, since WorldGuard readiness depends on it. Other plugin names match no case
        // and are ignored.
        switch(this.normalize(pluginName)) {
            case "vault" -> {
                VaultHook.clear();
                this.vaultReady = false;
            }

            case "worldedit" -> {
                this.worldEditReady = false;
                this.worldGuardReady = false;
                this.refreshLuckyZone();
            }

            case "worldguard" -> {
                this.worldGuardReady = false;
                this.refreshLuckyZone();
            }
        }
    }

    public void serviceRegistered(final String serviceName) {
        if(!VAULT_SERVICE.equals(serviceName))
            return;

        this.hookVault();
    }

    public void shutdown() {
        HandlerList.unregisterAll(this.listener);
        VaultHook.clear();

        this.vaultReady = false;
        this.worldEditReady = false;
        this.worldGuardReady = false;
    }

    private void hookVault() {
        try {
            // Example: Vault is enabled but no economy provider exists, so the result is false.
            // The warning is logged once, and later retries stay silent until one of them returns
            // true.
            this.vaultReady = VaultHook.setupEconomy();

            if(this.vaultReady) {
                this.vaultWarningLogged = false;
                return;
            }

            if(this.vaultWarningLogged) return;

            this.vaultWarningLogged = true;
            this.plugin.getLogger().warning(
                "Vault включён, но провайдер экономики не зарегистрирован"
            );
        }catch(RuntimeException | LinkageError error) {
            this.vaultReady = false;

            if(this.vaultWarningLogged) return;

            this.vaultWarningLogged = true;
            this.plugin.getLogger().warning(
                "Ошибка подключения Vault: " + ExceptionUtils.message(error)
            );
        }
    }

    private void warnRegionHook(final Throwable throwable) {
        if(this.regionWarningLogged) return;

        this.regionWarningLogged = true;
        this.plugin.getLogger().warning(
            "Ошибка подключения WorldEdit/WorldGuard: " +
                ExceptionUtils.message(throwable)
        );
    }

    private void refreshLuckyZone() {
        // When the lucky block manager is null, the zone refresh is skipped.
        if(this.plugin.runtime.luckyBlockManager != null)
            this.plugin.runtime.luckyBlockManager.refreshZone();
    }

    private boolean isHookPlugin(final String pluginName) {
        return pluginName.equals("vault")
            || pluginName.equals("worldedit")
            || pluginName.equals("worldguard");
    }

    private String normalize(final String value) {
        // A null name becomes an empty string, so the switch in pluginDisabled never receives
        // null, which would throw NullPointerException.
        return Objects.requireNonNullElse(value, "").toLowerCase(Locale.ROOT);
    }
}
