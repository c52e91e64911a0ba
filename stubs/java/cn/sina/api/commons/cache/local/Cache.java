// Stand-in for the commons library's local Cache (not served): an in-memory map whose entries expire after
// maxLifetime ms and which holds at most maxCacheSize entries, dropping the least recently used.
package cn.sina.api.commons.cache.local;

import java.util.LinkedHashMap;
import java.util.Map;

public class Cache<K, V> {
    private int maxCacheSize = Integer.MAX_VALUE;
    private long maxLifetime = Long.MAX_VALUE;

    private final Map<K, Entry<V>> map = new LinkedHashMap<K, Entry<V>>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<K, Entry<V>> eldest) {
            return size() > maxCacheSize;
        }
    };

    private static class Entry<V> {
        final V value;
        final long putAt = System.currentTimeMillis();

        Entry(V value) {
            this.value = value;
        }
    }

    public synchronized void put(K key, V value) {
        map.put(key, new Entry<V>(value));
    }

    public synchronized V get(K key) {
        Entry<V> entry = map.get(key);
        if (entry == null) {
            return null;
        }
        if (System.currentTimeMillis() - entry.putAt > maxLifetime) {
            map.remove(key);
            return null;
        }
        return entry.value;
    }

    public synchronized void setMaxCacheSize(int maxCacheSize) {
        this.maxCacheSize = maxCacheSize;
    }

    public synchronized void setMaxLifetime(long maxLifetime) {
        this.maxLifetime = maxLifetime;
    }
}
