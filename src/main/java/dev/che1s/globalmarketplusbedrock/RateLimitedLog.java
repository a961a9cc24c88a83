package dev.che1s.globalmarketplusbedrock;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logs a failure as a warning at most once per message every 60 seconds, so a hook that keeps
 * failing cannot flood the log.
 */
final class RateLimitedLog {
    private static final long SPAN_MILLIS = 60_000L;
    private static final Map<String, Long> LAST = new HashMap<>();

    private RateLimitedLog() {
    }

    static void failure(String message, Throwable error) {
        if (!due(message, System.currentTimeMillis())) {
            return;
        }
        GlobalMarketPlusBedrock plugin = GlobalMarketPlusBedrock.getInstance();
        // Before enable or after disable there is no plugin logger, so a plain one is used.
        Logger logger = plugin == null ? Logger.getLogger("GlobalMarketPlusBedrock") : plugin.getLogger();
        logger.log(Level.WARNING, message, error);
    }

    /**
     * Records the time when the message is due, so of two racing calls only one logs.
     */
    private static synchronized boolean due(String message, long now) {
        Long last = LAST.get(message);
        if (last != null && now - last < SPAN_MILLIS) {
            return false;
        }
        LAST.put(message, now);
        return true;
    }
}
