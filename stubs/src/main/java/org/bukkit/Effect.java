// Stand-in for org.bukkit.Effect (Paper API): the effects the bundled files name.
package org.bukkit;

public enum Effect {
    WITHER_SPAWNED,
    ENDER_SIGNAL,
    MOBSPAWNER_FLAMES
}
