/*
 * Reports whether WorldEdit returns a non-null singleton instance.
 */
package ru.pelririx.hluckyblock.hooks;

import com.sk89q.worldedit.WorldEdit;

public final class WEHook {

    public static boolean isAvailable() {
        return WorldEdit.getInstance() != null;
    }
}
