/*
 * Builds the sorted list of market listings a player may browse for a query, using two caches. One
 * is a shared snapshot of all merchandise kept for ttl milliseconds. The other is one View per
 * player holding that player's last result. A View is reused only while its generation, expiry,
 * query, profile category and sort all still match. invalidate bumps the generation and drops both
 * caches, and MarketActions calls it around commands and transaction completions.
 */
package dev.che1s.globalmarketplusbedrock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import studio.trc.bukkit.globalmarketplus.api.APIUtils;
import studio.trc.bukkit.globalmarketplus.api.Merchant;
import studio.trc.bukkit.globalmarketplus.merchandise.Merchandise;
import studio.trc.bukkit.globalmarketplus.merchandise.MerchandiseSort;
import studio.trc.bukkit.globalmarketplus.tool.Category;

final class MarketCatalog {
    private static final class View {
        final BrowseQuery query;
        final String category;
        final String sort;
        final long until;
        final long generation;
        final List<Merchandise> items;

        View(BrowseQuery query, String category, String sort, long until, long generation, List<Merchandise> items) {
            this.query = query;
            this.category = category;
            this.sort = sort;
            this.until = until;
            this.generation = generation;
            this.items = items;
        }
    }

    /**
     * Clamped to 0..5000 ms with a default of 1000, so 20000 becomes 5000 and -3 becomes 0. At 0 a
     * View is never reused, because a later now is never below until.
     */
    private final long ttl;
    private final AtomicLong generation = new AtomicLong();
    private final SnapshotCache<List<Merchandise>> market;
    private final Map<UUID, View> views = new ConcurrentHashMap<>();

    MarketCatalog(GlobalMarketPlusBedrock plugin) {
        ttl = Math.max(0L, Math.min(5_000L, plugin.getConfig().getLong("display-cache-millis", 1_000L)));
        market = new SnapshotCache<>(ttl, System::currentTimeMillis);
    }

    void invalidate() {
        generation.incrementAndGet();
        market.invalidate();
        views.clear();
    }

    void forget(Player player) {
        views.remove(player.getUniqueId());
    }

    List<Merchandise> list(Player player, BrowseQuery query) {
        // The generation is read before any work, so a view built while invalidate runs carries
        // the old generation and is not reused.
        long version = generation.get();
        Merchant viewer = MarketService.getMerchant(player);
        Category category = viewer.getProfile().getCategory();
        MerchandiseSort sort = viewer.getProfile().getMerchandiseSort();
        if (sort == null) {
            sort = MerchandiseSort.getDefaultSort();
        }
        String categoryKey = category == null ? "" : category.getName();
        String sortKey = sort.getName();
        View cached = views.get(player.getUniqueId());
        long now = System.currentTimeMillis();
        if (cached != null
                && cached.generation == version
                && now < cached.until
                && query.equals(cached.query)
                && categoryKey.equals(cached.category)
                && sortKey.equals(cached.sort)) {
            return cached.items;
        }

        List<Merchandise> source = market.get(MarketService::all);
        Map<UUID, Merchant> owners = new HashMap<>();
        Map<String, Boolean> currencies = new HashMap<>();
        YamlConfiguration permissions = MarketService.require(APIUtils.getConfig("OtherPermissions.yml"), I18n.text("errors.currency-config"));
        Category filterCategory = null;
        // The search category is matched by name ignoring case, and the first match wins. A
        // non-empty name with no match, or one the player lacks permission for, fails the whole
        // search.
        for (Category candidate : Category.getCategories()) {
            if (candidate.getName().equalsIgnoreCase(query.filter.category)) {
                filterCategory = candidate;
                break;
            }
        }
        if (!query.filter.category.isEmpty() && (filterCategory == null || !filterCategory.hasPermission(player))) {
            throw new MarketException(I18n.text("errors.search-category"));
        }
        List<Merchandise> result = new ArrayList<>();
        for (Merchandise item : source) {
            if (item == null
                    || item.isExpired()
                    || query.type != null && item.getMerchandiseType() != query.type
                    || query.owner != null && !query.owner.equals(item.getOwnerUUID())) {
                continue;
            }
            // These act as per-call caches: each owner's Merchant and each currency's permission
            // result are looked up once per build, not once per listing.
            Merchant owner = owners.computeIfAbsent(item.getOwnerUUID(), MarketService::merchant);
            // Listings from other players must be public unless query.own is set, while the
            // player's own listings always pass. Both the profile category and the search category
            // must accept the item.
            if ((!query.own
                    && !player.getUniqueId().equals(item.getOwnerUUID())
                    && !MarketService.publicListing(item, owner))
                    || category != null && !category.inCategory(item)
                    || filterCategory != null && !filterCategory.inCategory(item)) {
                continue;
            }
            String currency = MarketService.currency(item);
            if (!currencies.computeIfAbsent(currency, key -> GmpAccess.rule(player, permissions, "Currencies." + key))) {
                continue;
            }
            SearchFilter searchFilter = query.filter;
            // Wholesale listings are priced by getPrice and others by getRetailPrice, and that
            // value is what the price range checks.
            double price = item.isAllowWholesale() ? item.getPrice() : item.getRetailPrice();
            if (!searchFilter.priceMatches(price)) {
                continue;
            }
            ItemStack stack = item.getItem();
            // General browsing matches against the seller display, while owner-filtered and own
            // views use the plain owner name.
            String seller = query.owner == null && !query.own
                    ? MarketService.getSellerDisplay(item, owner)
                    : item.getOwnerName();
            // Item meta is read only when a name or lore filter is set, and the item name only
            // when a name filter is set. Lore is flattened to one line without colours, so the
            // text match sees a single string.
            ItemMeta meta = searchFilter.name.isEmpty() && searchFilter.lore.isEmpty() || !stack.hasItemMeta()
                    ? null
                    : stack.getItemMeta();
            String name = searchFilter.name.isEmpty() ? "" : MarketService.getItemName(stack);
            String lore = meta != null && meta.hasLore()
                    ? MarketService.stripColors(String.join("\n", meta.getLore())).replace('\n', ' ')
                    : "";
            if (!searchFilter.textMatches(stack.getType().name(), seller, name, lore, MarketService.currency(item))) {
                continue;
            }
            result.add(item);
        }
        if ("RANDOM".equals(sortKey)) {
            Collections.shuffle(result);
        } else {
            MerchandiseSort selected = sort;
            // Ties under the chosen sort fall back to higher merchandise UID first, so equal
            // listings keep a stable order between builds.
            result.sort((a, b) -> {
                int order = a.compareTo(b, selected);
                return order == 0 ? Long.compare(b.getMerchandiseUID(), a.getMerchandiseUID()) : order;
            });
        }
        // The same unmodifiable list is both cached and returned, so callers cannot alter a cached
        // view. Its expiry counts from the time taken before filtering.
        List<Merchandise> snapshot = Collections.unmodifiableList(result);
        views.put(player.getUniqueId(), new View(query, categoryKey, sortKey, now + ttl, version, snapshot));
        return snapshot;
    }
}
