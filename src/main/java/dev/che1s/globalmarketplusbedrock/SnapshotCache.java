package dev.che1s.globalmarketplusbedrock;

import java.util.function.LongSupplier;
import java.util.function.Supplier;

/**
 * Holds one loaded value for a fixed time. A ttl of 0 loads on every call.
 */
final class SnapshotCache<T> {
    private final long ttl;
    private final LongSupplier clock;
    // All fields below are guarded by this.
    private long generation;
    private boolean held;
    private T value;
    private long loadedAt;

    SnapshotCache(long ttlMillis, LongSupplier clock) {
        this.ttl = ttlMillis;
        this.clock = clock;
    }

    /**
     * The loader runs outside the lock, so two callers may both load; the later one is held.
     */
    T get(Supplier<T> loader) {
        long version;
        synchronized (this) {
            if (held && clock.getAsLong() - loadedAt < ttl) {
                return value;
            }
            version = generation;
        }
        // The age counts from the start of the load, since the data is as old as that.
        long started = clock.getAsLong();
        T loaded = loader.get();
        synchronized (this) {
            // An invalidate during the load bumped the generation, so this result is not kept.
            if (generation == version) {
                held = true;
                value = loaded;
                loadedAt = started;
            }
        }
        return loaded;
    }

    synchronized void invalidate() {
        generation++;
        held = false;
        value = null;
    }
}
