/*
 * Bukkit entry point that wires the plugin together and holds its shared services. onEnable loads
 * the config, then builds the language manager and runs its legacy import before the locale load.
 * It then creates FormManager, binds the command, and registers the four listeners and the update
 * checker. It finally starts metrics and logs which companion plugins are enabled. onDisable shuts
 * these down and clears the static instance; reloadSettings re-reads config and language, then
 * restarts forms, updates and metrics.
 */
package dev.che1s.globalmarketplusbedrock;

import dev.che1s.globalmarketplusbedrock.command.MarketFormCommand;
import dev.che1s.globalmarketplusbedrock.i18n.LanguageManager;
import dev.che1s.globalmarketplusbedrock.listener.PlayerJoinListener;
import dev.che1s.globalmarketplusbedrock.listener.PlayerQuitListener;
import dev.che1s.globalmarketplusbedrock.metrics.MetricsService;
import dev.che1s.globalmarketplusbedrock.update.UpdateChecker;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public class GlobalMarketPlusBedrock extends JavaPlugin {

    private static GlobalMarketPlusBedrock instance;
    private FormManager formManager;
    private LanguageManager language;
    private UpdateChecker updates;
    private MetricsService metrics;

    @Override
    public void onEnable() {
        instance = this;
        saveDefaultConfig();
        // Reloading after saveDefaultConfig makes getConfig match the file on disk, including a
        // freshly copied default.
        reloadConfig();
        language = new LanguageManager(
                getDataFolder().toPath(), this::getResource, getLogger());
        language.importLegacy(getConfig());
        language.load(getConfig().getString("language", "zh_CN"));
        formManager = new FormManager(this);
        MarketFormCommand command = new MarketFormCommand(this, formManager);
        // A missing command entry only logs a warning; the listeners below are still registered,
        // so the chat bridge keeps working.
        if (getCommand("globalmarketplusbedrock") != null) {
            getCommand("globalmarketplusbedrock").setExecutor(command);
            getCommand("globalmarketplusbedrock").setTabCompleter(command);
        } else {
            getLogger().warning(I18n.text("logs.missing-command"));
        }

        Bukkit.getPluginManager().registerEvents(
                new GmpCommandBridge(formManager), this);
        Bukkit.getPluginManager().registerEvents(
                new GmpEvents(formManager), this);
        Bukkit.getPluginManager().registerEvents(
                new PlayerJoinListener(this, formManager), this);
        Bukkit.getPluginManager().registerEvents(
                new PlayerQuitListener(formManager), this);
        updates = new UpdateChecker(this);
        Bukkit.getPluginManager().registerEvents(updates, this);
        updates.reload();
        metrics = new MetricsService(this);
        metrics.reload();
        logDetectedPlugins();
        getLogger().info(language.text("logs.enabled",
                "version", getDescription().getVersion(),
                "language", language.locale()));
    }

    /**
     * Plugins that are absent or disabled are skipped without a log line.
     */
    private void logDetectedPlugins() {
        for (String name : new String[]{
                "GlobalMarketPlus", "floodgate", "PlaceholderAPI",
                "Geyser-Spigot"}) {
            Plugin dependency = Bukkit.getPluginManager().getPlugin(name);
            if (dependency != null && dependency.isEnabled()) {
                getLogger().info(language.text("logs.plugin-detected",
                        "plugin", dependency.getName(),
                        "version", dependency.getDescription()
                                .getVersion()));
            }
        }
    }

    @Override
    public void onDisable() {
        // Each field is null-checked because onEnable may stop before assigning it.
        if (updates != null) {
            updates.shutdown();
        }
        if (metrics != null) {
            metrics.shutdown();
        }
        if (formManager != null) {
            formManager.shutdown();
        }
        if (language != null) {
            getLogger().info(language.text("logs.disabled"));
        }
        // Cleared so getInstance returns null once the plugin is disabled.
        instance = null;
    }

    public LanguageManager lang() {
        return language;
    }

    public UpdateChecker updates() {
        return updates;
    }

    /**
     * Returns false when the reload fails; steps that finished before the failure stay applied.
     */
    public boolean reloadSettings() {
        try {
            // config.yml is parsed here first, so a read or parse error stops the reload before
            // reloadConfig replaces the live config.
            LanguageManager.read(Files.newBufferedReader(getDataFolder()
                    .toPath().resolve("config.yml"),
                    StandardCharsets.UTF_8));
            reloadConfig();
            // Forms are shut down before the language changes, and the form manager is reloaded
            // afterwards with the new texts.
            formManager.shutdown();
            language.load(getConfig().getString("language", "zh_CN"));
            formManager.reload();
            updates.reload();
            metrics.reload();
            return true;
        } catch (IOException | InvalidConfigurationException
                 | RuntimeException error) {
            getLogger().log(Level.WARNING,
                    language.text("logs.reload-failed"), error);
            return false;
        }
    }

    /**
     * Null before onEnable and after onDisable.
     */
    public static GlobalMarketPlusBedrock getInstance() {
        return instance;
    }

    public FormManager getFormManager() {
        return formManager;
    }
}
