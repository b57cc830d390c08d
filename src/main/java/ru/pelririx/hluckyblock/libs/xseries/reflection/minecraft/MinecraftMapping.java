package ru.pelririx.hluckyblock.libs.xseries.reflection.minecraft;

/**
 * Naming scheme that a mapped class or member name is written in.
 */
public enum MinecraftMapping {
    /**
     * Preserve to exact official mapping (Mojang's) naming as defined.
     */
    MOJANG,
    /**
     * Preserve to obfuscated mapping naming as defined.
     */
    OBFUSCATED,
    /**
     * Preserve to Spigot (Bukkit) mapping naming as defined.
     */
    SPIGOT
}
