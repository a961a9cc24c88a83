package dev.che1s.globalmarketplusbedrock;

import studio.trc.bukkit.globalmarketplus.merchandise.Merchandise;
import studio.trc.bukkit.globalmarketplus.merchandise.MerchandiseType;

/**
 * What the confirm form showed: type, currency and the price of the chosen mode. A null amount
 * means wholesale, otherwise retail with price per unit.
 */
final class TransactionQuote {
    final MerchandiseType type;
    final String currency;
    final boolean retail;
    final double price;

    TransactionQuote(Merchandise merchandise, Integer amount) {
        type = merchandise.getMerchandiseType();
        currency = MarketService.currency(merchandise);
        retail = amount != null;
        price = retail ? merchandise.getRetailPrice() : merchandise.getPrice();
    }

    /**
     * Throws when the live listing no longer matches the quote, so the player never confirms a
     * price they were not shown.
     */
    void validate(Merchandise live) {
        double current = retail ? live.getRetailPrice() : live.getPrice();
        if (live.getMerchandiseType() != type
                || !currency.equals(MarketService.currency(live))
                || Double.compare(current, price) != 0) {
            throw new MarketException(I18n.text("errors.price-changed"));
        }
    }
}
