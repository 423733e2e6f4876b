/*
 * Maps string keys to StoredValue objects, using an ArrayMap unless a map is supplied, alongside
 * an int capacity fixed at construction.
 */
package app.di;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import java.util.Map;

/**
 * Holds state keeping objects by key.
 */
public class KeyedStateMap {
    private final int capacity;
    @NonNull
    private final Map<String, KeyedStateMap.StoredValue> entries;

    KeyedStateMap(int capacity) {
        this(capacity, new ArrayMap<>());
    }

    @Nullable
    public <T extends StoredValue> T getEntry(
            @NonNull String key) {
        // Returns null for an absent key. The cast to T is unchecked, so a mismatched type shows
        // up as a ClassCastException where the caller uses the result.
        return (T) entries.get(key);
    }

    @NonNull
    Map<String, StoredValue> getEntries() {
        // Hands back the backing map itself, so changes through it affect this store.
        return entries;
    }

    public int getCapacity() {
        return capacity;
    }

    public <T extends KeyedStateMap.StoredValue> void putEntry(
            @NonNull String key,
            @NonNull T value) {
        // Map.put semantics apply: a duplicate key replaces the earlier value.
        entries.put(key, value);
    }

    KeyedStateMap(
            int capacity,
            @NonNull Map<String, StoredValue> entries) {
        this.capacity = capacity;
        this.entries = entries;
    }

    public interface StoredValue {
    }

}
