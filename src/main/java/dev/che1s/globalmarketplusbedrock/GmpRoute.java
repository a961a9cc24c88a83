/*
 * Turns a typed command line that starts with "gmp" into a route: the screen to open, plus an
 * optional zero-based page, merchandise type filter, numeric uid or target name. parse checks the
 * sub-command and action, then reads any trailing tokens for that route. It returns null for any
 * input it does not recognise. The page and type helpers report bad values by throwing
 * IllegalArgumentException, which parse also turns into null. Fields a route does not set keep
 * their defaults: page 0, type null (no filter), uid 0 and target null.
 */
package dev.che1s.globalmarketplusbedrock;

import java.util.Locale;

import studio.trc.bukkit.globalmarketplus.merchandise.MerchandiseType;

final class GmpRoute {

    enum Kind {MAIN, MARKET, OWN, MAIL, PROFILE, CATEGORIES, STORES, STORE,
            DETAIL, EDIT, CONTAINER, LISTING, BULK_SELL, BULK_BUY, SEARCH}

    final Kind kind;
    int page; // zero-based
    /**
     * Null means no type filter, both when the token is absent and when it is "any".
     */
    MerchandiseType type;
    long uid;
    String target;

    private GmpRoute(Kind kind) {
        this.kind = kind;
    }

    static GmpRoute parse(String raw) {
        // Blank input trims to an empty string, which splits into one empty token and then fails
        // the "gmp" check.
        String[] args = raw.trim().split("\\s+");
        if (args.length == 0 || !args[0].equalsIgnoreCase("gmp")) return null;
        if (args.length == 1) return new GmpRoute(Kind.MAIN);
        String sub = args[1].toLowerCase(Locale.ROOT);
        // With only two tokens the action is empty, so "gmp market" alone opens the main screen.
        String action = args.length > 2 ? args[2].toLowerCase(Locale.ROOT) : "";
        try {
            if (sub.equals("market")) {
                if (action.isEmpty()) return new GmpRoute(Kind.MAIN);
                // Up to two trailing tokens, in either order: an all-digit token is the page and
                // any other token is a type, so "gmp market gui bidding 3" gives MARKET, page 2,
                // BIDDING; repeating either kind of token returns null.
                if (action.equals("gui") && args.length <= 5) {
                    GmpRoute route = new GmpRoute(Kind.MARKET);
                    boolean pageSeen = false, typeSeen = false;
                    for (int j = 3; j < args.length; j++) {
                        // An all-digit token too large for an int makes Integer.parseInt throw
                        // NumberFormatException, an IllegalArgumentException, so the route becomes
                        // null.
                        if (args[j].matches("[0-9]+")) { if (pageSeen) return null; route.page = page(args[j]); pageSeen = true; }
                        else { if (typeSeen) return null; route.type = type(args[j]); typeSeen = true; }
                    }
                    return route;
                }
                // These actions take no arguments; with extra tokens they match no later branch
                // and end as null.
                if (args.length == 3) {
                    if (action.equals("search")) return new GmpRoute(Kind.SEARCH);
                    if (action.equals("sellinventory")) return new GmpRoute(Kind.BULK_SELL);
                    if (action.equals("buyinventory")) return new GmpRoute(Kind.BULK_BUY);
                    if (action.equals("sell") || action.equals("buy")) return new GmpRoute(Kind.LISTING);
                }
            }
            // Unlike market gui, the trailing tokens here are positional, page first and then
            // type, as in "gmp merchandise list 2 selling".
            if (sub.equals("merchandise") && action.equals("list") && args.length <= 5) {
                GmpRoute route = new GmpRoute(Kind.OWN);
                if (args.length > 3) route.page = page(args[3]);
                if (args.length > 4) route.type = type(args[4]);
                return route;
            }
            // Needs exactly four tokens. Merchandise gui maps to EDIT, merchandise shulkerbox or
            // bundle to CONTAINER, and transaction or auction gui to DETAIL.
            if (((sub.equals("merchandise") && (action.equals("gui") || action.equals("shulkerbox") || action.equals("bundle")))
                    || ((sub.equals("transaction") || sub.equals("auction")) && action.equals("gui")))
                    && args.length == 4) {
                GmpRoute route = new GmpRoute(sub.equals("merchandise")
                        ? action.equals("gui") ? Kind.EDIT : Kind.CONTAINER : Kind.DETAIL);
                // A non-numeric uid throws and is caught below; a negative uid is rejected, while
                // zero is accepted.
                route.uid = Long.parseLong(args[3]);
                if (route.uid < 0) return null;
                return route;
            }
            if (sub.equals("mailbox") && action.equals("gui") && args.length <= 5) {
                GmpRoute route = new GmpRoute(Kind.MAIL);
                boolean pageSeen = false;
                for (int j = 3; j < args.length; j++) {
                    // Any all-digit token is read as the page, so a target name made only of
                    // digits cannot be given here.
                    if (args[j].matches("[0-9]+")) { if (pageSeen) return null; route.page = page(args[j]); pageSeen = true; }
                    else { if (route.target != null) return null; route.target = args[j]; }
                }
                return route;
            }
            // The optional fourth token is the target name for both kinds.
            if ((sub.equals("profile") || sub.equals("category")) && action.equals("gui") && args.length <= 4) {
                GmpRoute route = new GmpRoute(sub.equals("profile") ? Kind.PROFILE : Kind.CATEGORIES);
                if (args.length == 4) route.target = args[3];
                return route;
            }
            // The last token must be "gui". With five tokens, args[3] is the page.
            if (sub.equals("store") && action.equals("list") && args.length >= 4 && args.length <= 5
                    && args[args.length - 1].equalsIgnoreCase("gui")) {
                GmpRoute route = new GmpRoute(Kind.STORES);
                // For "gmp store list 3 gui" the page is 2; with four tokens the page stays 0.
                if (args.length == 5) route.page = page(args[3]);
                return route;
            }
            // The target comes before the page, so a page can only be given along with a target.
            if (sub.equals("store") && action.equals("view") && args.length <= 5) {
                GmpRoute route = new GmpRoute(Kind.STORE);
                if (args.length > 3) route.target = args[3];
                if (args.length > 4) route.page = page(args[4]);
                return route;
            }
        } catch (IllegalArgumentException e) {
            // Catches NumberFormatException from parsing numbers as well as the page and type
            // rejections.
            return null;
        }
        return null;
    }

    /**
     * Converts a one-based page to zero-based ("1" gives 0); zero or a negative value throws.
     */
    private static int page(String s) {
        int n = Integer.parseInt(s);
        if (n <= 0) throw new IllegalArgumentException("Invalid page");
        return n - 1;
    }

    /**
     * Matching ignores case; only SELLING, PURCHASING and BIDDING are accepted, and "any" returns
     * null to mean no filter.
     */
    private static MerchandiseType type(String s) {
        if (s.equalsIgnoreCase("any")) return null;
        for (MerchandiseType value : new MerchandiseType[]{MerchandiseType.SELLING, MerchandiseType.PURCHASING, MerchandiseType.BIDDING}) {
            if (value.name().equalsIgnoreCase(s)) return value;
        }
        throw new IllegalArgumentException("Unsupported merchandise type");
    }
}
