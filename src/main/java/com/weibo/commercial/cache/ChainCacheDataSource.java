/*
 * Layers two caches: reads try current first and then next, while object writes and deletes go to
 * both, current first. Counter calls skip current and use only next.
 */
package com.weibo.commercial.cache;

import java.util.Date;

public class ChainCacheDataSource implements CacheDataSource {
    private CacheDataSource current;

    private CacheDataSource next;

    /**
     * When true, a value found only in next is copied into current, without an expiry.
     */
    private boolean writeBack = false;

    public ChainCacheDataSource(CacheDataSource current, CacheDataSource next) {
        this(current, next, false);
    }

    public ChainCacheDataSource(CacheDataSource current, CacheDataSource next, boolean writeBack) {
        // Both layers are required because the methods dereference one or both of them without
        // checks.
        if (current == null || next == null)
            throw new NullPointerException("current or next");
        this.current = current;
        this.next = next;
        this.writeBack = writeBack;
    }

    public Object get(String key) {
        Object obj = current.get(key);
        // A null from current counts as a miss, so a key absent from both layers costs two lookups
        // on every call.
        if (obj == null) {
            obj = next.get(key);
            if (obj != null && writeBack) {
                current.set(key, obj);
            }
        }
        return obj;
    }

    public void set(String key, Object obj, Date key_exp) {
        current.set(key, obj, key_exp);
        next.set(key, obj, key_exp);
    }

    public void delete(String key) {
        current.delete(key);
        next.delete(key);
    }

    /**
     * Counters live only in next; current is not touched here, nor by incr or getCount.
     */
    public void initCount(String key) {
        next.initCount(key);
    }

    public void initCount(String key, Date key_exp) {
        next.initCount(key, key_exp);
    }

    public void initCount(String key, int initVal, Date key_exp) {
        next.initCount(key, initVal, key_exp);
    }

    public long incr(String key) {
        return next.incr(key);
    }

    public long incr(String key, int offset) {
        return next.incr(key, offset);
    }

    public long getCount(String key) {
        return next.getCount(key);
    }

    public void set(String key, Object obj) {
        current.set(key, obj);
        next.set(key, obj);
    }

}
