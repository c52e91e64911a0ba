/*
 * Checks a two-level cache chain built over two memcached clients on local ports. Writes reach
 * both levels. Reads fall back to the second level and copy the value into the first only when the
 * write-back flag is set. Counters live only in the second level.
 */
package com.weibo.commercial.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.sina.api.commons.cache.MemcacheClient;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ChainCacheDataSourceTest {
	private static final String KEY = "chain.test";
	private static CacheDataSource local;
	private static CacheDataSource shared;
	private static CacheDataSource chain;

	@BeforeClass
	public static void connect() throws Exception {
		local = new MemCacheDataSource(new MemcacheClient("127.0.0.1:11212"));
		shared = new MemCacheDataSource(new MemcacheClient("127.0.0.1:11211"));
		chain = new ChainCacheDataSource(local, shared);
	}

	/**
	 * Starts each test from an absent key in both levels. The assertNull on the local level relies
	 * on this.
	 */
	@Before
	public void clear() {
		chain.delete(KEY);
	}

	@Test
	public void aValueSetReadsBackFromBothLevels() {
		chain.set(KEY, "v");
		assertEquals("v", local.get(KEY));
		assertEquals("v", shared.get(KEY));
		assertEquals("v", chain.get(KEY));
	}

	@Test
	public void aValueOnlyInTheNextLevelIsFoundAndCopiedBackOnlyWithWriteBack() {
		shared.set(KEY, "n");
		assertEquals("n", chain.get(KEY));
		assertNull(local.get(KEY));
		assertEquals("n", new ChainCacheDataSource(local, shared, true).get(KEY));
		assertEquals("n", local.get(KEY));
	}

	@Test
	public void aCounterStartsAtInitCountAndLivesOnlyInTheNextLevel() {
		// getCount gives -1 before initCount. After it, incrementing by 1 and then by 2 yields 1
		// and then 3, so the counter starts at 0.
		assertEquals(-1, chain.getCount(KEY));
		chain.initCount(KEY);
		assertEquals(1, chain.incr(KEY));
		assertEquals(3, chain.incr(KEY, 2));
		assertEquals(3, chain.getCount(KEY));
		assertNull(local.get(KEY));
	}
}
