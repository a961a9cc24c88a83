// Stand-in for the Bukkit server API (no registry serves it): only the members this project calls.
package org.bukkit.boss;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Server;
import org.bukkit.entity.Player;

/**
 * A boss bar (stand-in: concrete class, made by Server.createBossBar). Shown players get
 * "[<player>] boss bar: <title> <progress>" printed when added and on each progress change.
 */
public class BossBar {
    private final Server server;
    private final String title;
    private final CopyOnWriteArrayList<Player> players = new CopyOnWriteArrayList<>();
    private volatile double progress = 1.0;

    /** EXTRA: made by Server.createBossBar (colour and style are not kept); prints through the server. */
    public BossBar(Server server, String title) {
        this.server = server;
        this.title = title;
    }

    public void addPlayer(Player player) {
        if (players.addIfAbsent(player)) {
            show(player);
        }
    }

    public List<Player> getPlayers() {
        return List.copyOf(players);
    }

    public void setProgress(double progress) {
        if (progress < 0.0 || progress > 1.0) {
            throw new IllegalArgumentException("Progress must be between 0.0 and 1.0 (" + progress + ")");
        }
        this.progress = progress;
        players.forEach(this::show);
    }

    public void removeAll() {
        players.clear();
    }

    private void show(Player player) {
        server.print("[" + player.getName() + "] boss bar: " + title + " " + progress);
    }
}
