// Stand-in for org.bukkit.entity.Firework (Paper API).
package org.bukkit.entity;

import org.bukkit.inventory.meta.FireworkMeta;

public class Firework extends Entity {
    private FireworkMeta meta = new FireworkMeta();

    public FireworkMeta getFireworkMeta() {
        return meta.clone();
    }

    /**
     * Unlike Paper, this also prints the new meta to the server output.
     */
    public void setFireworkMeta(FireworkMeta meta) {
        this.meta = meta.clone();
        getWorld().getServer().print("[world] " + this + " meta: " + meta);
    }
}
