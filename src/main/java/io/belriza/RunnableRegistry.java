package io.belriza;

import java.util.LinkedHashMap;
import java.util.Map;

/** Listeners by registration number; readers copy {@code entries} while holding the registry's lock. */
public class RunnableRegistry<T> {
    public final Map<Integer, T> entries = new LinkedHashMap<>();
    private int nextId;

    public synchronized Subscription add(T entry) {
        final int id = nextId++;
        entries.put(id, entry);
        return () -> {
            synchronized (RunnableRegistry.this) {
                entries.remove(id);
            }
        };
    }
}
