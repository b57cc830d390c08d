// Stand-in for org.bukkit.Particle (Paper API): the particles the code and the bundled files name.
package org.bukkit;

public enum Particle {
    DUST,
    ENCHANTED_HIT,
    HAPPY_VILLAGER,
    FLAME,
    TOTEM_OF_UNDYING;

    public record DustOptions(Color color, float size) {
    }
}
