/*
 * Plugin entry point that builds and enables a RuntimeManager on enable, and shuts it down on
 * disable only if one was assigned.
 */
package ru.pelririx.hluckyblock;

import org.bukkit.plugin.java.JavaPlugin;

import ru.pelririx.hluckyblock.managers.RuntimeManager;

public class Main extends JavaPlugin {
    public RuntimeManager runtime;

    @Override
    public void onEnable() {
        runtime = new RuntimeManager(this);
        runtime.enable();
    }

    @Override
    public void onDisable() {
        if (runtime != null) {
            runtime.shutdown();
        }
    }
}
