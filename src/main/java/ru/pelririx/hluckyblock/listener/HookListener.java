/*
 * Forwards plugin-enable, plugin-disable and service-registration events to the given HookManager
 * as plain names and keeps no state itself; HookManager decides which names matter.
 */
package ru.pelririx.hluckyblock.listener;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.server.PluginDisableEvent;
import org.bukkit.event.server.PluginEnableEvent;
import org.bukkit.event.server.ServiceRegisterEvent;

import ru.pelririx.hluckyblock.managers.HookManager;

public final class HookListener implements Listener {
    private final HookManager hookManager;

    public HookListener(
        final HookManager hookManager
    ) {
        this.hookManager = hookManager;
    }

    @EventHandler
    public void onPluginEnable(final PluginEnableEvent event) {
        this.hookManager.pluginEnabled(event.getPlugin().getName());
    }

    @EventHandler
    public void onPluginDisable(final PluginDisableEvent event) {
        this.hookManager.pluginDisabled(event.getPlugin().getName());
    }

    @EventHandler
    public void onServiceRegister(final ServiceRegisterEvent event) {
        // Passes the fully qualified class name of the registered service, which HookManager
        // compares against the Vault economy interface name.
        this.hookManager.serviceRegistered(event.getProvider().getService().getName());
    }
}
