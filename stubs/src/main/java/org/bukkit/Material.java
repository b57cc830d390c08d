// Stand-in for org.bukkit.Material (Paper API): the materials the world, the code and the
// bundled files use, with whether each is a block, solid, or air.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR(3), CAVE_AIR(3), STONE(2), GRASS_BLOCK(2), DIRT(2), BEDROCK(2), COBBLESTONE(2), SAND(2),
    GLASS(2), GLASS_PANE(2), OAK_LOG(2), OAK_PLANKS(2), OAK_LEAVES(2), BIRCH_LEAVES(2),
    POPPY(1), DANDELION(1), SUNFLOWER(1), SHORT_GRASS(1), TORCH(1), WATER(1),
    CHAIN(2), CHAIN_COMMAND_BLOCK(2), SPONGE(2), GOLD_BLOCK(2), DIAMOND_BLOCK(2), EMERALD_BLOCK(2),
    PLAYER_HEAD(2), DIAMOND(0), GOLD_INGOT(0), IRON_INGOT(0), FIREWORK_ROCKET(0);

    /** 0 an item only, 1 a block that is not solid, 2 a solid block, 3 air. */
    private final int kind;

    Material(int kind) {
        this.kind = kind;
    }

    public boolean isBlock() {
        return kind > 0;
    }

    public boolean isSolid() {
        return kind == 2;
    }

    public boolean isAir() {
        return kind == 3;
    }

    public static Material matchMaterial(String name) {
        String filtered = name.toUpperCase(Locale.ROOT).replaceFirst("^MINECRAFT:", "")
                .replaceAll("\\s+", "_").replaceAll("\\W", "");
        for (Material material : values()) {
            if (material.name().equals(filtered)) {
                return material;
            }
        }
        // Real materials absent from this enum also give null, unlike Paper.
        return null;
    }
}
