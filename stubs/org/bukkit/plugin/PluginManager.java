// Stand-in for the Bukkit server API (no registry serves it): only the members this project calls.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plug-ins of a server and its event bus (stand-in: concrete class). Listener methods are matched by
 * their parameter type: a handler runs for every event that is an instance of it.
 */
public class PluginManager {
    private final Server server;
    private final List<Plugin> plugins = new CopyOnWriteArrayList<>();
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();

    /** EXTRA: made by the Server. */
    public PluginManager(Server server) {
        this.server = server;
    }

    public Plugin getPlugin(String name) {
        for (Plugin plugin : plugins) {
            if (plugin.getName().equals(name)) {
                return plugin;
            }
        }
        return null;
    }

    public Plugin[] getPlugins() {
        return plugins.toArray(new Plugin[0]);
    }

    public boolean isPluginEnabled(String name) {
        Plugin plugin = getPlugin(name);
        return plugin != null && plugin.isEnabled();
    }

    /**
     * Adds the plug-in and runs its onEnable. One that throws is logged and disabled again (its
     * onDisable runs, as on Paper).
     */
    public void enablePlugin(Plugin plugin) {
        if (!plugins.contains(plugin)) {
            plugins.add(plugin);
        }
        if (plugin.isEnabled()) {
            return;
        }
        try {
            ((JavaPlugin) plugin).setEnabled(true);
        } catch (Throwable error) {
            server.getLogger().log(Level.SEVERE, "Error occurred while enabling "
                    + plugin.getDescription().getFullName() + " (Is it up to date?)", error);
            disablePlugin(plugin);
        }
    }

    /** Runs onDisable, then cancels the plug-in's tasks and drops its listeners. */
    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) {
            return;
        }
        try {
            ((JavaPlugin) plugin).setEnabled(false);
        } catch (Throwable error) {
            server.getLogger().log(Level.SEVERE, "Error occurred while disabling "
                    + plugin.getDescription().getFullName(), error);
        }
        server.getScheduler().cancelTasks(plugin);
        handlers.removeIf(handler -> handler.plugin == plugin);
    }

    /** Disables every plug-in, the last enabled first. */
    public void disablePlugins() {
        Plugin[] all = getPlugins();
        for (int i = all.length - 1; i >= 0; i--) {
            disablePlugin(all[i]);
        }
    }

    /** Registers every public @EventHandler method of the listener that takes one event. */
    public void registerEvents(Listener listener, Plugin plugin) {
        if (!plugin.isEnabled()) {
            throw new IllegalStateException("Plugin attempted to register " + listener + " while not enabled");
        }
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation == null || method.isBridge() || method.getParameterCount() != 1
                    || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                continue;
            }
            // Listener classes are often not public, so their public methods need this to be invoked.
            method.setAccessible(true);
            handlers.add(new Handler(plugin, listener, method, annotation));
        }
    }

    /**
     * Runs the matching handlers from LOWEST to MONITOR (registration order within a priority). A
     * cancelled event skips ignoreCancelled handlers; a handler that throws is logged and the rest run.
     */
    public void callEvent(Event event) {
        List<Handler> matching = handlers.stream()
                .filter(handler -> handler.method.getParameterTypes()[0].isInstance(event))
                .sorted(Comparator.comparing(handler -> handler.annotation.priority()))
                .toList();
        for (Handler handler : matching) {
            if (handler.annotation.ignoreCancelled() && event instanceof Cancellable
                    && ((Cancellable) event).isCancelled()) {
                continue;
            }
            try {
                handler.method.invoke(handler.listener, event);
            } catch (InvocationTargetException error) {
                server.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to "
                        + handler.plugin.getDescription().getFullName(), error.getCause());
            } catch (IllegalAccessException error) {
                throw new IllegalStateException(error);
            }
        }
    }

    private static final class Handler {
        final Plugin plugin;
        final Listener listener;
        final Method method;
        final EventHandler annotation;

        Handler(Plugin plugin, Listener listener, Method method, EventHandler annotation) {
            this.plugin = plugin;
            this.listener = listener;
            this.method = method;
            this.annotation = annotation;
        }
    }
}
