/*
 * Unchecked exception carrying localized messages for market and form failures.
 */
package dev.che1s.globalmarketplusbedrock;

final class MarketException extends RuntimeException {
    MarketException(String message) {
        super(message);
    }

    MarketException(String message, Throwable cause) {
        super(message, cause);
    }
}
