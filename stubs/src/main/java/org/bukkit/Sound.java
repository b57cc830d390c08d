// Stand-in for org.bukkit.Sound (Paper API): the sounds the code and the bundled files name.
package org.bukkit;

public enum Sound {
    ENTITY_EXPERIENCE_ORB_PICKUP,
    ENTITY_PLAYER_LEVELUP,
    BLOCK_NOTE_BLOCK_PLING,
    ENTITY_VILLAGER_NO,
    UI_TOAST_CHALLENGE_COMPLETE
}
