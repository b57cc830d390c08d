// Stand-in for org.bukkit.entity.HumanEntity (Paper API).
package org.bukkit.entity;

import java.util.UUID;

public abstract class HumanEntity extends Entity {
    protected HumanEntity(UUID uniqueId) {
        super(uniqueId);
    }

    public abstract void closeInventory();
}
