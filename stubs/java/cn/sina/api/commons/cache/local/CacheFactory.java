// Stand-in for the commons library's CacheFactory (not served): a new local Cache for each name.
package cn.sina.api.commons.cache.local;

public class CacheFactory {
    public static <K, V> Cache<K, V> createCache(String name) {
        return new Cache<K, V>();
    }
}
