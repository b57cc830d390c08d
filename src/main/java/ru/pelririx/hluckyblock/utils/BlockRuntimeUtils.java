/*
 * Static helpers that snap locations to whole-block coordinates and delete the armor stands used
 * as a lucky block's head and as old-style hologram lines. The search offsets match where
 * LuckyBlockMaintenance spawns the head stand: centered on the block and 1.25 below its base.
 */
package ru.pelririx.hluckyblock.utils;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.entity.ArmorStand;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;

public final class BlockRuntimeUtils {
    /**
     * Null or world-less input is returned unchanged. Otherwise only the floored coordinates are
     * kept and yaw and pitch are dropped, so (10.7, 64.2, -3.4) becomes (10, 64, -4). This lets
     * such locations match as map keys.
     */
    public static Location toBlockLocation(Location sourceLocation) {
        if (sourceLocation == null || sourceLocation.getWorld() == null) {
            return sourceLocation;
        }
        return new Location(
            sourceLocation.getWorld(),
            sourceLocation.getBlockX(),
            sourceLocation.getBlockY(),
            sourceLocation.getBlockZ()
        );
    }

    public static void removeVisualEntities(Block block, NamespacedKey head_key) {
        removeHeadStand(block, head_key);
        removeLegacyHologramStands(block);
    }

    public static void removeHeadStand(Block block, NamespacedKey head_key) {
        if (block == null || head_key == null) {
            return;
        }

        // A block at y=64 has its head stand at y=62.75. The 0.4 box around that point does not
        // reach the stands of neighbouring blocks one block away.
        Location target_location = block.getLocation().add(0.5, -1.25, 0.5);
        for (var entity : block.getWorld().getNearbyEntities(target_location, 0.4, 0.4, 0.4)) {
            if (!(entity instanceof ArmorStand armor_stand)) {
                continue;
            }

            boolean has_marker = armor_stand.getPersistentDataContainer().has(head_key, PersistentDataType.BYTE);
            ItemStack helmet = armor_stand.getEquipment().getHelmet();
            // A stand without the key still counts if it looks like a head stand: an invisible
            // marker wearing a player head.
            boolean is_legacy_head = armor_stand.isMarker()
                && !armor_stand.isVisible()
                && helmet != null
                && helmet.getType() == Material.PLAYER_HEAD;
            if (has_marker || is_legacy_head) {
                armor_stand.remove();
            }
        }
    }

    public static void removeLegacyHologramStands(Block block) {
        if (block == null) {
            return;
        }

        // The box runs from 2 blocks below the block's base to 4 above it. Any invisible marker
        // with a visible custom name inside it is removed.
        Location center = block.getLocation().add(0.5, 1.0, 0.5);
        for (var entity : block.getWorld().getNearbyEntities(center, 0.45, 3.0, 0.45)) {
            if (!(entity instanceof ArmorStand armor_stand)) {
                continue;
            }
            if (armor_stand.isMarker()
                && !armor_stand.isVisible()
                && armor_stand.isCustomNameVisible()
                && armor_stand.customName() != null) {
                armor_stand.remove();
            }
        }
    }
}
