// Stand-in for the Bukkit server API (no registry serves it): only the members this project calls.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

/**
 * A player (stand-in: concrete class, made by Server.join). What the player receives is recorded in
 * getMessages() and printed as "[<name>] <text>".
 */
public class Player implements CommandSender {
    private final Server server;
    private final String name;
    private final UUID uniqueId;
    private final Map<String, Boolean> permissions = new ConcurrentHashMap<>();
    private final List<String> messages = new CopyOnWriteArrayList<>();
    private final PlayerInventory inventory = new PlayerInventory();
    private final Spigot spigot = new Spigot();
    private volatile boolean op;
    private volatile World world = new World("world");

    /** EXTRA: made by Server.join; the UUID is the offline-mode one for the name. */
    public Player(Server server, String name) {
        this.server = server;
        this.name = name;
        uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public String getName() {
        return name;
    }

    /** True while this player object is the one the server has online. */
    public boolean isOnline() {
        return server.getPlayer(uniqueId) == this;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    /** EXTRA */
    public void setOp(boolean op) {
        this.op = op;
    }

    /** An explicit value wins; else the plug-in's default for a declared node; else ops only. */
    @Override
    public boolean hasPermission(String node) {
        Boolean value = permissions.get(node.toLowerCase(Locale.ROOT));
        return value != null ? value : server.hasDefaultPermission(node, op);
    }

    /** EXTRA: gives or takes one permission node. */
    public void setPermission(String node, boolean value) {
        permissions.put(node.toLowerCase(Locale.ROOT), value);
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        server.print("[" + name + "] " + message);
    }

    /** Runs a command line (without '/') as this player, with no preprocess event; false when unknown. */
    public boolean performCommand(String command) {
        return server.dispatchCommand(this, command);
    }

    public World getWorld() {
        return world;
    }

    /** EXTRA */
    public void setWorld(World world) {
        this.world = world;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public Spigot spigot() {
        return spigot;
    }

    /** EXTRA: everything received as chat ("<text>") or action bar ("[action bar] <plain text>"), in order. */
    public List<String> getMessages() {
        return messages;
    }

    /** Component messages. */
    public class Spigot {
        public void sendMessage(ChatMessageType type, BaseComponent... components) {
            if (type != ChatMessageType.ACTION_BAR) {
                Player.this.sendMessage(TextComponent.toLegacyText(components));
                return;
            }
            String text = BaseComponent.toPlainText(components);
            messages.add("[action bar] " + text);
            server.print("[" + name + "] action bar: " + text);
        }
    }
}
