package dev.che1s.globalmarketplusbedrock;

import java.math.BigDecimal;
import java.util.Locale;
import java.util.Objects;

/**
 * The search form's filter. Text fields are trimmed, and an empty field matches everything. Min
 * and max are null when not set.
 */
final class SearchFilter {
    static final SearchFilter EMPTY = new SearchFilter("", "", "", "", "", "", "", "");

    final String item;
    final String seller;
    final String name;
    final String lore;
    final BigDecimal min;
    final BigDecimal max;
    final String currency;
    final String category;

    /**
     * A bound that is not a plain decimal, or a min above the max, throws an
     * IllegalArgumentException (a NumberFormatException for a bad number).
     */
    SearchFilter(String item, String seller, String name, String lore, String min, String max,
            String currency, String category) {
        this.item = text(item);
        this.seller = text(seller);
        this.name = text(name);
        this.lore = text(lore);
        this.min = bound(min);
        this.max = bound(max);
        this.currency = text(currency);
        this.category = text(category);
        if (this.min != null && this.max != null && this.min.compareTo(this.max) > 0) {
            throw new IllegalArgumentException("Minimum above maximum");
        }
    }

    private static String text(String raw) {
        return raw == null ? "" : raw.trim();
    }

    private static BigDecimal bound(String raw) {
        String value = text(raw);
        // Parsed by NumberInput, so bounds accept exactly what the other number inputs accept.
        return value.isEmpty() ? null : BigDecimal.valueOf(NumberInput.decimal(value));
    }

    /**
     * Both bounds are inclusive. A NaN price matches only when no bound is set.
     */
    boolean priceMatches(double price) {
        return (min == null || price >= min.doubleValue()) && (max == null || price <= max.doubleValue());
    }

    /**
     * The material and currency must be equal, and seller, name and lore must contain the filter
     * text, all ignoring case.
     */
    boolean textMatches(String material, String seller, String name, String lore, String currency) {
        return (item.isEmpty() || item.equalsIgnoreCase(material))
                && contains(seller, this.seller)
                && contains(name, this.name)
                && contains(lore, this.lore)
                && (this.currency.isEmpty() || this.currency.equalsIgnoreCase(currency));
    }

    private static boolean contains(String value, String part) {
        return part.isEmpty()
                || value != null && value.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT));
    }

    @Override
    public boolean equals(Object value) {
        if (!(value instanceof SearchFilter)) {
            return false;
        }
        SearchFilter f = (SearchFilter) value;
        return item.equals(f.item) && seller.equals(f.seller) && name.equals(f.name) && lore.equals(f.lore)
                && same(min, f.min) && same(max, f.max)
                && currency.equals(f.currency) && category.equals(f.category);
    }

    @Override
    public int hashCode() {
        // Trailing zeros are stripped so that 1.5 and 1.50, which are equal, hash alike.
        return Objects.hash(item, seller, name, lore, strip(min), strip(max), currency, category);
    }

    /**
     * Bounds are compared by value, so 1.5 equals 1.50.
     */
    private static boolean same(BigDecimal a, BigDecimal b) {
        return a == null ? b == null : b != null && a.compareTo(b) == 0;
    }

    private static BigDecimal strip(BigDecimal value) {
        return value == null ? null : value.stripTrailingZeros();
    }
}
