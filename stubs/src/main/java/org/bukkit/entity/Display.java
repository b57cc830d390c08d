// Stand-in for org.bukkit.entity.Display (Paper API).
package org.bukkit.entity;

public class Display extends Entity {
    private Billboard billboard = Billboard.FIXED;

    public void setBillboard(Billboard billboard) {
        this.billboard = billboard;
    }

    public enum Billboard {
        FIXED,
        VERTICAL,
        HORIZONTAL,
        CENTER
    }
}
