// Stand-in for the market plug-in's API (no registry serves it): only the members this project calls.
package studio.trc.bukkit.globalmarketplus;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.ShulkerBox;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.BundleMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.yaml.snakeyaml.Yaml;

import studio.trc.bukkit.globalmarketplus.api.Merchant;
import studio.trc.bukkit.globalmarketplus.mailbox.ItemMail;
import studio.trc.bukkit.globalmarketplus.mailbox.ItemMailSort;
import studio.trc.bukkit.globalmarketplus.mailbox.ItemMailType;
import studio.trc.bukkit.globalmarketplus.merchandise.Currency;
import studio.trc.bukkit.globalmarketplus.merchandise.Merchandise;
import studio.trc.bukkit.globalmarketplus.merchandise.MerchandiseOption;
import studio.trc.bukkit.globalmarketplus.merchandise.MerchandiseSort;
import studio.trc.bukkit.globalmarketplus.merchandise.MerchandiseType;
import studio.trc.bukkit.globalmarketplus.merchandise.auction.Auction;
import studio.trc.bukkit.globalmarketplus.merchant.MerchantGroup;
import studio.trc.bukkit.globalmarketplus.merchant.MerchantProfile;
import studio.trc.bukkit.globalmarketplus.merchant.MerchantStore;
import studio.trc.bukkit.globalmarketplus.merchant.StoreStatistics;
import studio.trc.bukkit.globalmarketplus.tool.Category;

/**
 * Everything the stand-in market holds, read once from its data folder: every *.yml file as a
 * configuration, and the merchants, listings, mails and categories of market.yml. Expire times in
 * market.yml are minutes from loading (negative: already expired); texts may use '&' colour codes.
 */
public final class MarketData {
    public final Map<String, YamlConfiguration> configs = new HashMap<>();
    public final Map<UUID, Merchant> merchants = new LinkedHashMap<>();
    public final List<Merchandise> merchandises = new ArrayList<>();
    public final List<ItemMail> mails = new ArrayList<>();
    public final List<Category> categories = new ArrayList<>();

    private final long loaded = System.currentTimeMillis();

    static MarketData load(File folder) {
        MarketData data = new MarketData();
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".yml"));
        for (File file : files == null ? new File[0] : files) {
            data.configs.put(file.getName(), YamlConfiguration.loadConfiguration(file));
        }
        Node market = new Node(read(new File(folder, "market.yml")));
        for (Node category : market.nodes("categories")) {
            Set<Material> materials = new LinkedHashSet<>();
            for (String material : category.texts("materials")) {
                materials.add(Material.valueOf(material));
            }
            data.categories.add(new Category(category.text("name", ""),
                    color(category.text("display-name", category.text("name", ""))),
                    category.text("permission", null), materials));
        }
        Node merchants = market.node("merchants");
        for (String name : merchants.keys()) {
            data.addMerchant(name, merchants.node(name));
        }
        for (Node listing : market.nodes("listings")) {
            data.merchandises.add(data.merchandise(listing));
        }
        for (Node mail : market.nodes("mails")) {
            data.mails.add(new ItemMail(mail.whole("uid", 0), uuid(mail.text("owner", "")),
                    mail.text("sender", null), ItemMailType.valueOf(mail.text("type", "FROM_GIFT").toUpperCase(Locale.ROOT)),
                    item(mail.node("item")), mail.text("description", null),
                    data.expire(mail), mail.flag("picked-up", false)));
        }
        return data;
    }

    /** The UUID an offline-mode server gives that player name. */
    static UUID uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    private static Object read(File file) {
        if (!file.isFile()) {
            return null;
        }
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return new Yaml().load(reader);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
    }

    private void addMerchant(String name, Node data) {
        UUID uuid = uuid(name);
        Node profile = data.node("profile");
        Category category = null;
        for (Category candidate : categories) {
            if (candidate.getName().equals(profile.text("category", ""))) {
                category = candidate;
            }
        }
        String merchandiseSort = profile.text("merchandise-sort", null);
        String mailSort = profile.text("mail-sort", null);
        Node store = data.node("store");
        Node statistics = store.node("statistics");
        List<String> description = new ArrayList<>();
        for (String line : store.texts("description")) {
            description.add(color(line));
        }
        String storeName = store.text("name", name);
        merchants.put(uuid, new Merchant(uuid, name, new MerchantGroup(data.text("group", "default")),
                data.number("balance", 0),
                new MerchantProfile(category,
                        merchandiseSort == null ? null : MerchandiseSort.valueOf(merchandiseSort),
                        mailSort == null ? null : ItemMailSort.valueOf(mailSort),
                        profile.flag("hide-merchandises", false), profile.flag("hide-name", false),
                        profile.flag("mailbox-locked", false)),
                new MerchantStore(uuid, storeName, color(store.text("display-name", storeName)), description,
                        store.flag("closed", false),
                        new StoreStatistics((int) statistics.whole("sold", 0),
                                (int) statistics.whole("purchased", 0), (int) statistics.whole("auctions", 0)))));
    }

    private Merchandise merchandise(Node data) {
        long uid = data.whole("uid", 0);
        String owner = data.text("owner", "");
        ItemStack item = item(data.node("item"));
        double price = data.number("price", 0);
        String currencyName = data.text("currency", null);
        Currency currency = currencyName == null ? null : new Currency(currencyName);
        MerchandiseOption option = new MerchandiseOption(data.flag("hidden", false), data.flag("hide-name", false),
                data.flag("never-expire", false), data.flag("unlimited", false));
        MerchandiseType type = MerchandiseType.valueOf(data.text("type", "SELLING").toUpperCase(Locale.ROOT));
        if (type == MerchandiseType.BIDDING) {
            return new Auction(uid, uuid(owner), owner, item, price, currency, expire(data), option,
                    data.number("bid", price), data.text("top-bidder", null));
        }
        return new Merchandise(uid, type, uuid(owner), owner, item, price, data.number("retail-price", 0),
                data.flag("allow-retail", false), data.flag("allow-wholesale", true),
                currency, expire(data), option);
    }

    /** "expire" is in minutes from loading; without it the time is the loading time. */
    private long expire(Node data) {
        return loaded + Math.round(data.number("expire", 0) * 60_000D);
    }

    /** material, amount, and optional name, lore, enchantments (key: level), custom-model-data, contents. */
    private static ItemStack item(Node data) {
        ItemStack item = new ItemStack(Material.valueOf(data.text("material", "AIR")), (int) data.whole("amount", 1));
        if (!data.has("name") && !data.has("lore") && !data.has("enchantments")
                && !data.has("custom-model-data") && !data.has("contents")) {
            return item;
        }
        ItemMeta meta = item.getItemMeta();
        if (data.has("name")) {
            meta.setDisplayName(color(data.text("name", "")));
        }
        if (data.has("lore")) {
            List<String> lore = new ArrayList<>();
            for (String line : data.texts("lore")) {
                lore.add(color(line));
            }
            meta.setLore(lore);
        }
        Node enchantments = data.node("enchantments");
        for (String key : enchantments.keys()) {
            meta.addEnchant(Enchantment.getByKey(NamespacedKey.minecraft(key)), (int) enchantments.whole(key, 1), true);
        }
        if (data.has("custom-model-data")) {
            meta.setCustomModelData((int) data.whole("custom-model-data", 0));
        }
        List<Node> contents = data.nodes("contents");
        if (meta instanceof BlockStateMeta) {
            // A shulker box: each content goes to its "slot", or to its position in the list.
            BlockStateMeta blockMeta = (BlockStateMeta) meta;
            ShulkerBox box = (ShulkerBox) blockMeta.getBlockState();
            for (int i = 0; i < contents.size(); i++) {
                box.getInventory().setItem((int) contents.get(i).whole("slot", i), item(contents.get(i)));
            }
            blockMeta.setBlockState(box);
        } else if (meta instanceof BundleMeta) {
            List<ItemStack> items = new ArrayList<>();
            for (Node content : contents) {
                items.add(item(content));
            }
            ((BundleMeta) meta).setItems(items);
        }
        item.setItemMeta(meta);
        return item;
    }

    private static String color(String text) {
        return text == null ? null : ChatColor.translateAlternateColorCodes('&', text);
    }

    /** One YAML mapping of market.yml; anything that is not a mapping reads as an empty one. */
    private static final class Node {
        private final Map<?, ?> map;

        Node(Object value) {
            map = value instanceof Map ? (Map<?, ?>) value : Map.of();
        }

        boolean has(String key) {
            return map.get(key) != null;
        }

        List<String> keys() {
            List<String> keys = new ArrayList<>();
            for (Object key : map.keySet()) {
                keys.add(String.valueOf(key));
            }
            return keys;
        }

        String text(String key, String def) {
            Object value = map.get(key);
            return value == null ? def : String.valueOf(value);
        }

        double number(String key, double def) {
            Object value = map.get(key);
            return value instanceof Number ? ((Number) value).doubleValue() : def;
        }

        long whole(String key, long def) {
            Object value = map.get(key);
            return value instanceof Number ? ((Number) value).longValue() : def;
        }

        boolean flag(String key, boolean def) {
            Object value = map.get(key);
            return value instanceof Boolean ? (Boolean) value : def;
        }

        Node node(String key) {
            return new Node(map.get(key));
        }

        List<Node> nodes(String key) {
            List<Node> nodes = new ArrayList<>();
            if (map.get(key) instanceof List) {
                for (Object value : (List<?>) map.get(key)) {
                    nodes.add(new Node(value));
                }
            }
            return nodes;
        }

        List<String> texts(String key) {
            List<String> texts = new ArrayList<>();
            if (map.get(key) instanceof List) {
                for (Object value : (List<?>) map.get(key)) {
                    texts.add(String.valueOf(value));
                }
            }
            return texts;
        }
    }
}
