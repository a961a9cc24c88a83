/*
 * Parses numbers typed into forms. Only plain decimal notation up to 64 characters is accepted, so
 * exponents, NaN and infinity are rejected.
 */
package dev.che1s.globalmarketplusbedrock;

import java.math.BigDecimal;

final class NumberInput {
    private NumberInput() {
    }

    static double decimal(String raw) {
        String text = raw == null ? "" : raw.trim();
        if (text.length() > 64 || !text.matches("[+-]?(?:[0-9]+(?:\\.[0-9]*)?|\\.[0-9]+)") ) {
            throw new NumberFormatException("Invalid decimal");
        }
        BigDecimal exact = new BigDecimal(text);
        double value = exact.doubleValue();
        if (!Double.isFinite(value) || value == 0.0D && exact.signum() != 0) {
            throw new NumberFormatException("Decimal out of range");
        }
        return value;
    }

    static int amount(String raw) {
        // Runs the decimal check first, then intValueExact rejects fractions and values outside
        // int; for example "2.0" gives 2 and "2.5" is rejected.
        decimal(raw);
        try {
            return new BigDecimal(raw.trim()).intValueExact();
        } catch (ArithmeticException ex) {
            throw new NumberFormatException("Quantity must be an integer in range");
        }
    }
}
