// Stand-in for org.bukkit.entity.TextDisplay (Paper API): prints its text when it changes.
package org.bukkit.entity;

import net.kyori.adventure.text.Component;

import org.bukkit.Color;
import org.bukkit.Server;

public class TextDisplay extends Display {
    private Component text = Component.empty();
    private TextAlignment alignment = TextAlignment.CENTER;
    private Color backgroundColor;
    private boolean defaultBackground;
    private boolean seeThrough;
    private boolean shadowed;

    public Component text() {
        return text;
    }

    /**
     * getWorld throws NullPointerException here until teleport has set a location, so text cannot
     * be set on a display that has not been placed.
     */
    public void text(Component text) {
        this.text = text;
        if (getWorld().getEntities().contains(this)) {
            getWorld().getServer().print("[world] text set: " + this);
        }
    }

    public void setAlignment(TextAlignment alignment) {
        this.alignment = alignment;
    }

    public void setBackgroundColor(Color backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setDefaultBackground(boolean defaultBackground) {
        this.defaultBackground = defaultBackground;
    }

    public void setSeeThrough(boolean seeThrough) {
        this.seeThrough = seeThrough;
    }

    public void setShadowed(boolean shadowed) {
        this.shadowed = shadowed;
    }

    @Override
    public String toString() {
        return super.toString() + " \"" + Server.plain(text).replace("\n", " | ") + "\"";
    }

    public enum TextAlignment {
        CENTER,
        LEFT,
        RIGHT
    }
}
