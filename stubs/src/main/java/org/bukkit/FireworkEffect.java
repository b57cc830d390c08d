// Stand-in for org.bukkit.FireworkEffect (Paper API): one burst of a firework.
package org.bukkit;

public record FireworkEffect(Type type, Color color, boolean flicker, boolean trail) {
    public static Builder builder() {
        return new Builder();
    }

    public enum Type {
        BALL,
        BALL_LARGE,
        STAR,
        BURST,
        CREEPER
    }

    public static final class Builder {
        private Type type = Type.BALL;
        private Color color;
        private boolean flicker;
        private boolean trail;

        public Builder with(Type type) {
            this.type = type;
            return this;
        }

        /**
         * Keeps one colour only; Bukkit's builder collects every colour added, plus fade colours.
         */
        public Builder withColor(Color color) {
            this.color = color;
            return this;
        }

        public Builder flicker(boolean flicker) {
            this.flicker = flicker;
            return this;
        }

        public Builder trail(boolean trail) {
            this.trail = trail;
            return this;
        }

        public FireworkEffect build() {
            if (color == null) {
                throw new IllegalStateException("Firework effect must have at least one color");
            }
            return new FireworkEffect(type, color, flicker, trail);
        }
    }
}
