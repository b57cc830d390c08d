// Stand-in for com.sk89q.worldedit.WorldEdit: the instance the WorldEdit API answers with.
package com.sk89q.worldedit;

public final class WorldEdit {
    private static final WorldEdit INSTANCE = new WorldEdit();

    public static WorldEdit getInstance() {
        return INSTANCE;
    }
}
