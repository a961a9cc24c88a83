/*
 * Picks a Cumulus FormImage icon for an item shown in Bedrock forms. The constructor builds all
 * lookup tables once from configuration. Materials are first filled from a bundled texture mapping
 * expanded into URLs, then replaced by per-material overrides. A separate table keyed
 * "MATERIAL:model" is filled from custom-model-data entries. resolve tries the custom-model-data
 * entry first, then the material, then the configured fallback, and returns null while icons are
 * disabled. Icon strings use a "type;;value" form read by parse, where the type is path or url.
 */
package dev.che1s.globalmarketplusbedrock;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.geysermc.cumulus.util.FormImage;

final class ItemIconResolver {
    /**
     * Default value placed into {version}, and also the version that the legacy upgrade below
     * switches to.
     */
    static final String TEXTURE_VERSION = "26.3";
    /**
     * The constructor also replaces {material} with the lower-cased material name, though this
     * default format does not use it.
     */
    static final String DEFAULT_URL =
            "https://raw.githubusercontent.com/InventivetalentDev/minecraft-assets/{version}/assets/minecraft/textures/{path}.png";

    /**
     * Keys from the bundled mapping are stored as written; override keys are upper-cased. A null
     * value here still counts as present.
     */
    private final Map<String, FormImage> materials = new HashMap<>();
    /**
     * Keyed as upper-cased material, a colon, then the model key as written, such as "PAPER:1001".
     */
    private final Map<String, FormImage> models = new HashMap<>();
    private final boolean enabled;
    private final FormImage fallback;

    /**
     * Wires in the plugin's config, its bundled item-textures.yml resource and its logger's
     * warning method.
     */
    ItemIconResolver(GlobalMarketPlusBedrock plugin) {
        this(plugin.getConfig(), () -> plugin.getResource("item-textures.yml"),
                plugin.getLogger()::warning);
    }

    ItemIconResolver(ConfigurationSection config, Supplier<InputStream> mappingResource,
            Consumer<String> warning) {
        enabled = config.getBoolean("item-icons.enabled", true);
        // The fallback is parsed before the enabled check; an unparseable value leaves it null, so
        // unmatched items get no icon.
        fallback = parse(config.getString("item-icons.fallback", ""));
        if (!enabled) return;

        if (config.getBoolean("item-icons.auto.enabled", true)) {
            String version = config.getString("item-icons.auto.version", TEXTURE_VERSION);
            String format = config.getString("item-icons.auto.url-format", DEFAULT_URL);
            // When the configured version is one of these two listed strings and the URL format is
            // still the built-in default, the version becomes TEXTURE_VERSION unless
            // upgrade-legacy-default is false. A custom url-format always keeps its configured
            // version.
            if ((("1.20.4".equals(version) || "1.21.11".equals(version))
                    && DEFAULT_URL.equals(format))
                    && config.getBoolean("item-icons.auto.upgrade-legacy-default", true)) {
                version = TEXTURE_VERSION;
            }
            try (InputStream input = mappingResource.get()) {
                // A missing resource is thrown and then logged by the catch below, leaving the
                // auto-mapped entries empty.
                if (input == null) throw new IllegalStateException("Missing item-textures.yml");
                YamlConfiguration mapping = YamlConfiguration.loadConfiguration(
                        new InputStreamReader(input, StandardCharsets.UTF_8));
                for (String material : mapping.getKeys(false)) {
                    // Each mapping value fills {path}. The "url;;" prefix sends the result through
                    // parse, so a URL without an http(s) scheme and a host is stored as null for
                    // that material.
                    materials.put(material, parse("url;;" + format
                            .replace("{version}", version)
                            .replace("{path}", mapping.getString(material, ""))
                            .replace("{material}", material.toLowerCase(Locale.ROOT))));
                }
            } catch (Exception ex) {
                // Any load or parse failure is only logged; entries added before it are kept.
                warning.accept(I18n.text("logs.icon-map-failed") + ex);
            }
        }

        // Applied after the auto mapping, so these entries replace it. A blank or "none" value
        // stores null, which hides that material's icon instead of using the fallback.
        ConfigurationSection overrides = config.getConfigurationSection("item-icons.materials");
        if (overrides != null)
            for (String material : overrides.getKeys(false)) {
                String raw = overrides.getString(material, "");
                materials.put(material.toUpperCase(Locale.ROOT), checked(warning, material, raw));
            }

        // Expects a section per material holding model-to-icon entries; a material entry that is
        // not a section is skipped.
        ConfigurationSection custom = config.getConfigurationSection("item-icons.custom-model-data");
        if (custom != null)
            for (String material : custom.getKeys(false)) {
                ConfigurationSection values = custom.getConfigurationSection(material);
                if (values == null) continue;
                for (String model : values.getKeys(false)) {
                    // Must match the key built in resolve, so the model key only matches when
                    // written as the integer's plain decimal form.
                    String key = material.toUpperCase(Locale.ROOT) + ":" + model;
                    models.put(key, checked(warning, key, values.getString(model, "")));
                }
            }
    }

    FormImage resolve(ItemStack item) {
        // Null or air items get no icon.
        if (!enabled || item == null || item.getType().isAir()) return null;
        Integer model = null;
        // Custom model data is read only when model entries exist, which avoids fetching item meta
        // otherwise.
        if (!models.isEmpty() && item.hasItemMeta()) {
            ItemMeta meta = item.getItemMeta();
            if (meta != null && meta.hasCustomModelData())
                model = meta.getCustomModelData();
        }
        return resolve(item.getType().name(), model);
    }

    /**
     * With a null model the "MATERIAL:null" key is never looked up.
     */
    FormImage resolve(String material, Integer model) {
        if (!enabled) return null;
        String key = material + ":" + model;
        if (model != null && models.containsKey(key)) return models.get(key);
        // containsKey is used rather than get, so a material mapped to null returns null instead
        // of the fallback.
        return materials.containsKey(material) ? materials.get(material) : fallback;
    }

    /**
     * Warns only for a non-blank value other than "none" that fails to parse; blank and "none"
     * give null quietly.
     */
    private static FormImage checked(Consumer<String> warning, String key, String raw) {
        FormImage image = parse(raw);
        if (image == null && raw != null && !raw.trim().isEmpty() && !raw.equalsIgnoreCase("none")) {
            warning.accept(I18n.text("logs.icon-invalid-prefix") + key + I18n.text("logs.icon-invalid-suffix"));
        }
        return image;
    }

    static FormImage parse(String raw) {
        if (raw == null) return null;
        String[] parts = raw.trim().split(";;", 2);
        if (parts.length != 2 || parts[1].trim().isEmpty()) return null;
        String value = parts[1].trim();
        if (parts[0].equalsIgnoreCase("path")) return FormImage.of(FormImage.Type.PATH, value);
        if (parts[0].equalsIgnoreCase("url")) try {
            URI uri = URI.create(value);
            return ("https".equalsIgnoreCase(uri.getScheme()) || "http".equalsIgnoreCase(uri.getScheme()))
                    && uri.getHost() != null ? FormImage.of(FormImage.Type.URL, value) : null;
        } catch (IllegalArgumentException ignored) {
            return null;
        }
        return null;
    }
}
