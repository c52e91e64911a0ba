/*
 * Adapts a MemcacheClient to CacheDataSource. Every method catches any Exception, prints its stack
 * trace and falls back to null, 0 or -1 instead of throwing, so callers cannot tell a failure from
 * a miss. Counters are stored as decimal strings, which getCount parses back into numbers.
 */
package com.weibo.commercial.cache;

import cn.sina.api.commons.cache.MemcacheClient;

import java.util.Date;

import org.apache.commons.lang.math.NumberUtils;

public class MemCacheDataSource implements CacheDataSource {

    private MemcacheClient memcache;

    public MemCacheDataSource(MemcacheClient memcache) {
        this.memcache = memcache;
    }

    public Object get(String key) {
        try {
            return memcache.get(key);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void set(String key, Object obj) {
        try {
            memcache.set(key, obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void set(String key, Object obj, Date key_exp) {
        try {
            memcache.set(key, obj, key_exp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void delete(String key) {
        try {
            memcache.delete(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initCount(String key) {
        try {
            // Stored without expiry; the two-argument form below instead passes 0 to the
            // three-argument form with a date.
            memcache.set(key, Integer.toString(0));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initCount(String key, Date key_exp) {
        try {
            initCount(key, 0, key_exp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initCount(String key, int initVal, Date key_exp) {
        try {
            memcache.set(key, Integer.toString(initVal), key_exp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public long incr(String key) {
        try {
            return incr(key, 1);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public long incr(String key, int offset) {
        try {
            // A 0 returned on failure here looks the same as a counter whose new value is 0.
            return memcache.incr(key, offset);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public long getCount(String key) {
        try {
            // A missing key gives null, which toLong maps to -1. A stored "42" gives 42, and a
            // non-numeric string gives -1. A non-String value fails the cast, which also ends as
            // -1.
            return NumberUtils.toLong((String) memcache.get(key), -1);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
}
