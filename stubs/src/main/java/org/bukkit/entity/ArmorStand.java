// Stand-in for org.bukkit.entity.ArmorStand (Paper API).
package org.bukkit.entity;

import org.bukkit.inventory.EntityEquipment;

public class ArmorStand extends Entity {
    private final EntityEquipment equipment = new EntityEquipment();
    private boolean visible = true;
    private boolean marker;
    private boolean basePlate = true;
    private boolean arms;

    public EntityEquipment getEquipment() {
        return equipment;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isMarker() {
        return marker;
    }

    public void setMarker(boolean marker) {
        this.marker = marker;
    }

    /**
     * The flags set here can't be read back, unlike Bukkit, which has hasBasePlate and hasArms.
     */
    public void setBasePlate(boolean basePlate) {
        this.basePlate = basePlate;
    }

    public void setArms(boolean arms) {
        this.arms = arms;
    }
}
