// Stand-in for com.sk89q.worldedit.world.World: WorldEdit's view of a Bukkit world.
package com.sk89q.worldedit.world;

/**
 * A record here; an interface in WorldEdit.
 */
public record World(org.bukkit.World bukkitWorld) {
}
