package dev.che1s.globalmarketplusbedrock;

import java.util.Locale;

import studio.trc.bukkit.globalmarketplus.merchandise.MerchandiseType;

/**
 * Parsed form of a "gmp" command line. Fields a route does not set keep their defaults: page 0,
 * type null, uid 0, target null.
 */
final class GmpRoute {

    enum Kind {MAIN, MARKET, OWN, MAIL, PROFILE, CATEGORIES, STORES, STORE,
            DETAIL, EDIT, CONTAINER, LISTING, BULK_SELL, BULK_BUY, SEARCH}

    final Kind kind;
    int page; // zero-based
    MerchandiseType type;
    long uid;
    String target;

    private GmpRoute(Kind kind) {
        this.kind = kind;
    }

    /**
     * Returns null for any line that matches no known shape. That includes bad or overflowing
     * numbers, pages below 1, unknown types, negative uids and repeated arguments.
     */
    static GmpRoute parse(String raw) {
        String[] p = raw.trim().split("\\s+");
        if (p.length == 0 || !p[0].equalsIgnoreCase("gmp")) return null;
        if (p.length == 1) return new GmpRoute(Kind.MAIN);
        String sub = p[1].toLowerCase(Locale.ROOT);
        String action = p.length > 2 ? p[2].toLowerCase(Locale.ROOT) : "";
        try {
            if (sub.equals("market")) {
                if (action.isEmpty()) return new GmpRoute(Kind.MAIN);
                // Page and type may come in either order, and a second one of either kind rejects
                // the line. "gmp market gui 2 selling" gives page 1 with type SELLING.
                if (action.equals("gui") && p.length <= 5) {
                    GmpRoute r = new GmpRoute(Kind.MARKET);
                    boolean s = false, t = false;
                    for (int j = 3; j < p.length; j++) {
                        if (p[j].matches("[0-9]+")) { if (s) return null; r.page = page(p[j]); s = true; }
                        else { if (t) return null; r.type = type(p[j]); t = true; }
                    }
                    return r;
                }
                if (p.length == 3) {
                    if (action.equals("search")) return new GmpRoute(Kind.SEARCH);
                    if (action.equals("sellinventory")) return new GmpRoute(Kind.BULK_SELL);
                    if (action.equals("buyinventory")) return new GmpRoute(Kind.BULK_BUY);
                    if (action.equals("sell") || action.equals("buy")) return new GmpRoute(Kind.LISTING);
                }
            }
            if (sub.equals("merchandise") && action.equals("list") && p.length <= 5) {
                GmpRoute r = new GmpRoute(Kind.OWN);
                if (p.length > 3) r.page = page(p[3]);
                if (p.length > 4) r.type = type(p[4]);
                return r;
            }
            // "merchandise gui" maps to EDIT, "merchandise shulkerbox" or "merchandise bundle" to
            // CONTAINER, and "transaction gui" or "auction gui" to DETAIL.
            if (((sub.equals("merchandise") && (action.equals("gui") || action.equals("shulkerbox") || action.equals("bundle")))
                    || ((sub.equals("transaction") || sub.equals("auction")) && action.equals("gui")))
                    && p.length == 4) {
                GmpRoute r = new GmpRoute(sub.equals("merchandise")
                        ? action.equals("gui") ? Kind.EDIT : Kind.CONTAINER : Kind.DETAIL);
                r.uid = Long.parseLong(p[3]);
                if (r.uid < 0) return null;
                return r;
            }
            if (sub.equals("mailbox") && action.equals("gui") && p.length <= 5) {
                GmpRoute r = new GmpRoute(Kind.MAIL);
                boolean seen = false;
                // Digits are always taken as the page, so a target made only of digits cannot be
                // given here.
                for (int j = 3; j < p.length; j++) {
                    if (p[j].matches("[0-9]+")) { if (seen) return null; r.page = page(p[j]); seen = true; }
                    else { if (r.target != null) return null; r.target = p[j]; }
                }
                return r;
            }
            if ((sub.equals("profile") || sub.equals("category")) && action.equals("gui") && p.length <= 4) {
                GmpRoute r = new GmpRoute(sub.equals("profile") ? Kind.PROFILE : Kind.CATEGORIES);
                if (p.length == 4) r.target = p[3];
                return r;
            }
            // The last token must be "gui". With five tokens, p[3] is the page.
            if (sub.equals("store") && action.equals("list") && p.length >= 4 && p.length <= 5
                    && p[p.length - 1].equalsIgnoreCase("gui")) {
                GmpRoute r = new GmpRoute(Kind.STORES);
                if (p.length == 5) r.page = page(p[3]);
                return r;
            }
            if (sub.equals("store") && action.equals("view") && p.length <= 5) {
                GmpRoute r = new GmpRoute(Kind.STORE);
                if (p.length > 3) r.target = p[3];
                if (p.length > 4) r.page = page(p[4]);
                return r;
            }
        } catch (IllegalArgumentException e) {
            return null;
        }
        return null;
    }

    /**
     * Turns a 1-based page into a zero-based one: "1" becomes 0, and "0" is rejected.
     */
    private static int page(String s) {
        int n = Integer.parseInt(s);
        if (n <= 0) throw new IllegalArgumentException("Invalid page");
        return n - 1;
    }

    /**
     * "any" means no type filter (null). Only these three types are accepted, in any letter case.
     */
    private static MerchandiseType type(String s) {
        if (s.equalsIgnoreCase("any")) return null;
        for (MerchandiseType value : new MerchandiseType[]{MerchandiseType.SELLING, MerchandiseType.PURCHASING, MerchandiseType.BIDDING}) {
            if (value.name().equalsIgnoreCase(s)) return value;
        }
        throw new IllegalArgumentException("Unsupported merchandise type");
    }
}
