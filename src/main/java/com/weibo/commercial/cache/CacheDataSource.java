/*
 * Key-value cache contract used by the chained and memcache sources: object get, set and delete
 * with optional expiry, plus integer counters that are initialised, incremented and read by key.
 */
package com.weibo.commercial.cache;

import java.util.Date;

public interface CacheDataSource {
    public Object get(String key);

    public void set(String key, Object obj);

    public void set(String key, Object obj, Date key_exp);

    public void delete(String key);

    public void initCount(String key);

    public void initCount(String key, Date key_exp);

    public void initCount(String key, int initVal, Date key_exp);

    public long incr(String key);

    public long incr(String key, int offset);

    public long getCount(String key);

}
