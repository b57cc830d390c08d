package ru.pelririx.hluckyblock.actions;

import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

final class ActionTargets {
    // Without a player the action applies to every online player
    static void players(Player player, Consumer<Player> action) {
        if (player == null) Bukkit.getOnlinePlayers().forEach(action);
        else action.accept(player);
    }

    // Without a location the action applies at every online player's location
    static void locations(Location location, Consumer<Location> action) {
        // With no location, spawning actions repeat once per online player, so firework and
        // particle totals scale with the player count.
        if (location == null) Bukkit.getOnlinePlayers().forEach(player -> action.accept(player.getLocation()));
        else action.accept(location);
    }
}
