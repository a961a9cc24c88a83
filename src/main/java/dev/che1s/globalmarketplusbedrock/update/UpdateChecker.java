/*
 * Checks, on a timer and on request, whether a stable release newer than the installed plugin
 * version exists, then tells the console and admin players. Each enabled period is a Run that owns
 * a single daemon scheduler thread, a manual-request throttle, the per-player notified versions
 * and the latest known release; active points to the current Run, and reload and shutdown swap it.
 * Fetches run on the worker thread and then hop to the global scheduler and to per-player tasks.
 * Every stage compares active with its own Run and stops quietly once a reload or shutdown has
 * replaced it.
 */
package dev.che1s.globalmarketplusbedrock.update;

import dev.che1s.globalmarketplusbedrock.GlobalMarketPlusBedrock;
import dev.che1s.globalmarketplusbedrock.Scheduler;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public final class UpdateChecker implements Listener {

    private final GlobalMarketPlusBedrock plugin;
    private final GitHubReleaseClient client = new GitHubReleaseClient();
    /**
     * Taken from the plugin description and compared against release tags by
     * ReleaseVersion.isNewer.
     */
    private final String installed;

    /**
     * Volatile because the worker thread, scheduler tasks and event handlers all read it; null
     * means checks are off.
     */
    private volatile Run active;

    public UpdateChecker(GlobalMarketPlusBedrock plugin) {
        this.plugin = plugin;
        installed = plugin.getDescription().getVersion();
    }

    /**
     * If checks are enabled and a Run already exists, the current schedule is kept; only a
     * disabled-to-enabled change starts a new Run.
     */
    public synchronized void reload() {
        if (!plugin.getConfig().getBoolean("check-for-updates", true)) {
            shutdown();
            return;
        }
        if (active != null) return;
        Run run = new Run();
        active = run;
        // The first check runs after 5 seconds, then 21600 seconds (6 hours) after each check
        // finishes, so a slow fetch never overlaps the next one.
        run.worker.scheduleWithFixedDelay(
                () -> check(run, null), 5L, 21_600L, TimeUnit.SECONDS);
    }

    public void request(CommandSender sender) {
        Run run = active;
        if (run == null) {
            sender.sendMessage(plugin.lang().message("messages.update-disabled"));
            return;
        }
        long now = System.currentTimeMillis();
        long last = run.lastManual.get();
        // Allows one manual check per 30 seconds per Run, e.g. last 100000 ms and now 120000 ms
        // gives 20000 < 30000, so it is refused. lastManual starts at 0, so the first request
        // passes, and compareAndSet lets only one of several concurrent requests claim the slot.
        if (now - last < 30_000L || !run.lastManual.compareAndSet(last, now)) {
            sender.sendMessage(plugin.lang().message("messages.update-wait"));
            return;
        }
        sender.sendMessage(plugin.lang().message("messages.update-checking"));
        try {
            // After shutdownNow the executor rejects new tasks, so the request is dropped even
            // though "checking" was already sent.
            run.worker.execute(() -> check(run, sender));
        } catch (RejectedExecutionException ignored) {
        }
    }

    /**
     * Console senders get the message at once. Players get it on their own scheduler task, and
     * only if the Run is still current and they still hold the admin permission. Nothing is sent
     * for a null sender or when checks are off.
     */
    private void reply(CommandSender sender, String key, String... arguments) {
        Run expected = active;
        if (sender == null || expected == null) return;
        if (sender instanceof Player) {
            Scheduler.runTask(
                    (Player) sender,
                    () -> {
                        if (active == expected
                                && sender.hasPermission("globalmarketplusbedrock.admin")) {
                            sender.sendMessage(plugin.lang().message(key, arguments));
                        }
                    });
            return;
        }
        sender.sendMessage(plugin.lang().message(key, arguments));
    }

    /**
     * Runs on the worker thread, where the blocking HTTP fetch happens; all shared state changes
     * are deferred to the global scheduler.
     */
    private void check(Run run, CommandSender requester) {
        if (active != run) return;
        try {
            // A release that is not newer than the installed version becomes null, the same as no
            // release at all.
            GitHubReleaseClient.Release release = client.fetchLatest()
                    .filter(value -> ReleaseVersion.isNewer(value.version, installed))
                    .orElse(null);
            if (active != run) return;
            Scheduler.global(
                    plugin,
                    () -> {
                        if (active != run) return;
                        // Success clears the failure flag, so the next failure is logged again.
                        run.failed = false;
                        GitHubReleaseClient.Release previous = run.available;
                        run.available = release;
                        if (requester != null) {
                            if (release == null) {
                                reply(requester, "messages.update-no-new");
                            } else {
                                reply(requester, "messages.update-available",
                                        "latest", release.version,
                                        "current", installed,
                                        "url", release.url);
                            }
                        }
                        // The log line and broadcast happen only when the available version
                        // changes, e.g. a timed check that finds the same tag again stays silent,
                        // while a manual requester above still got a reply.
                        if (release == null
                                || (previous != null && previous.version.equals(release.version))) {
                            return;
                        }
                        plugin.getLogger().info(plugin.lang().text("logs.update-available",
                                "latest", release.version,
                                "current", installed,
                                "url", release.url));
                        // notifyPlayer filters each player by permission and by the version they
                        // were already told.
                        for (Player player : Bukkit.getOnlinePlayers())
                            Scheduler.runTask(player, () -> notifyPlayer(player, run));
                    });
        } catch (IOException | RuntimeException error) {
            // Only a manual requester hears about a failure; timed checks just log.
            if (active == run && requester != null) {
                Scheduler.global(
                        plugin,
                        () -> {
                            if (active == run) reply(requester, "messages.update-failed");
                        });
            }
            // Logs only the first failure after a start or a success, so a run of consecutive
            // failures produces a single warning.
            if (active != run || run.failed) return;
            run.failed = true;
            plugin.getLogger().warning(
                    plugin.lang().text("logs.update-failed", "error", error.toString()));
        }
    }

    /**
     * Reads run.available at call time, so a player sees the newest known release even if this
     * task was queued earlier.
     */
    private void notifyPlayer(Player player, Run run) {
        GitHubReleaseClient.Release release = run.available;
        if (active != run || release == null || !player.hasPermission("globalmarketplusbedrock.admin")) {
            return;
        }
        // put returns the version this player was told before, e.g. stored v2 with available v2
        // skips the message, while available v3 stores v3 and sends it.
        if (release.version.equals(run.notified.put(player.getUniqueId(), release.version))) {
            return;
        }
        player.sendMessage(plugin.lang().message("messages.update-available",
                "latest", release.version,
                "current", installed,
                "url", release.url));
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Run run = active;
        // Only when a release is already known; the Run captured here is checked again in
        // notifyPlayer, so a reload during the 60 delay drops the notice.
        if (run == null || run.available == null) return;
        Scheduler.runTaskLater(
                plugin,
                event.getPlayer(),
                () -> notifyPlayer(event.getPlayer(), run),
                60L);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        Run run = active;
        // Forgetting the player means they are told again on their next join.
        if (run != null) run.notified.remove(event.getPlayer().getUniqueId());
    }

    /**
     * Clearing active first makes in-flight tasks see a replaced Run and stop. shutdownNow
     * discards queued checks and attempts to interrupt the worker.
     */
    public synchronized void shutdown() {
        Run run = active;
        active = null;
        if (run != null) run.worker.shutdownNow();
    }

    private static final class Run {
        /**
         * A daemon thread, so an unfinished check does not keep the JVM alive.
         */
        final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(task -> {
            Thread thread = new Thread(task, "GlobalMarketPlusBedrock-update");
            thread.setDaemon(true);
            return thread;
        });
        /**
         * Epoch milliseconds of the last accepted manual request, starting at 0.
         */
        final AtomicLong lastManual = new AtomicLong();
        /**
         * Maps a player UUID to the last version that player was told; concurrent because player
         * tasks write to it and quit events clear it.
         */
        final Map<UUID, String> notified = new ConcurrentHashMap<>();
        /**
         * Newest known release that is newer than the installed version, or null; written on the
         * global scheduler and read from player tasks and join events.
         */
        volatile GitHubReleaseClient.Release available;
        volatile boolean failed;
    }
}
