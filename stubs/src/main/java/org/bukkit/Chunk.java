// Stand-in for org.bukkit.Chunk (Paper API): a loaded 16x16 column.
package org.bukkit;

/**
 * A record here; an interface in Bukkit.
 */
public record Chunk(World world, int x, int z) {
}
