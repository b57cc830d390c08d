// Stand-in for org.bukkit.inventory.ItemStack (Paper API): a material with its meta.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class ItemStack implements Cloneable {
    private final Material type;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this.type = type;
        this.meta = type == Material.PLAYER_HEAD ? new SkullMeta()
                : type == Material.FIREWORK_ROCKET ? new FireworkMeta()
                : new ItemMeta();
    }

    public Material getType() {
        return type;
    }

    /** A copy, as on a server; setItemMeta stores changes. */
    public ItemMeta getItemMeta() {
        return meta.clone();
    }

    /**
     * Always true and stores any meta; a server returns false for meta that does not apply to the
     * material.
     */
    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta.clone();
        return true;
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type);
        copy.meta = meta.clone();
        return copy;
    }
}
