/*
 * Keeps one current token per key; begin replaces any earlier token with a newer, larger one.
 */
package dev.che1s.globalmarketplusbedrock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

final class FormSessions<K> {
    private final AtomicLong sequence = new AtomicLong();
    private final Map<K, Long> tokens = new ConcurrentHashMap<>();

    long begin(K player) {
        long token = sequence.incrementAndGet();
        tokens.put(player, token);
        return token;
    }

    boolean active(K player, long token) {
        // A key without a token gives null, which never equals the boxed token, so the check is
        // false.
        return Long.valueOf(token).equals(tokens.get(player));
    }

    boolean consume(K player, long token) {
        // The entry is removed only while the key still maps to this token, so a token superseded
        // by a newer begin cannot be consumed.
        return tokens.remove(player, Long.valueOf(token));
    }

    void forget(K player) {
        tokens.remove(player);
    }

    void clear() {
        tokens.clear();
    }
}
