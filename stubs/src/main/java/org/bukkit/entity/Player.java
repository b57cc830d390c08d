// Stand-in for org.bukkit.entity.Player (Paper API): a player with an offline-mode UUID and the op
// flag; it keeps and prints, one line each, what it receives.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;

public class Player extends HumanEntity implements CommandSender {
    /** What the player received, each as "kind: text". */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());
    public final Set<BossBar> bossBars = new LinkedHashSet<>();
    /** The titles received, with their fade-in, stay and fade-out times. */
    public final List<Title> titles = Collections.synchronizedList(new ArrayList<>());

    private final String name;
    private boolean op;
    private boolean online;

    public Player(String name) {
        super(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    /** Without a permissions plugin, the permission's default from plugin.yml decides. */
    @Override
    public boolean hasPermission(String permission) {
        // Only the exact strings true, false and notop are matched, so spellings Bukkit's
        // PermissionDefault also takes, such as !op, not op or TRUE, fall to op here; permission
        // attachments are not consulted.
        return switch (Bukkit.getServer().getPluginManager().permissionDefault(permission)) {
            case "true" -> true;
            case "false" -> false;
            case "notop" -> !op;
            default -> op;
        };
    }

    public boolean performCommand(String command) {
        return Bukkit.getServer().dispatchCommand(this, command);
    }

    @Override
    public void closeInventory() {
        receive("inventory closed");
    }

    @Override
    public void sendMessage(Component message) {
        receive("chat: " + Server.plain(message));
    }

    @Override
    public void sendActionBar(Component message) {
        receive("actionbar: " + Server.plain(message));
    }

    @Override
    public void showTitle(Title title) {
        titles.add(title);
        receive("title: " + Server.plain(title.title()) + " / " + Server.plain(title.subtitle()));
    }

    @Override
    public void showBossBar(BossBar bar) {
        bossBars.add(bar);
        receive("bossbar: " + Server.plain(bar.name()));
    }

    @Override
    public void hideBossBar(BossBar bar) {
        if (bossBars.remove(bar)) {
            receive("bossbar hidden: " + Server.plain(bar.name()));
        }
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        receive("sound: " + sound + " " + volume + " " + pitch);
    }

    private void receive(String line) {
        received.add(line);
        Bukkit.getServer().print("[" + name + "] " + line);
    }
}
