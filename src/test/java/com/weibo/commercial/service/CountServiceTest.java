/*
 * Checks CountService against a local Redis, the business-info service and the notify queue bean
 * from the Spring context. Push counts land under keys made of the appkey and the date. The total
 * is the used quota. Quotas and appkey info come from the business-info service, and a quota
 * message on the queue updates the quota.
 */
package com.weibo.commercial.service;

import static com.weibo.commercial.Services.context;
import static com.weibo.commercial.Services.factory;
import static org.junit.Assert.assertEquals;

import com.weibo.commercial.bean.AppkeyInfo;

import java.util.Arrays;

import org.junit.Test;

import redis.clients.jedis.Jedis;

public class CountServiceTest {
	private final CountService count = factory().getCountService();

	@Test
	public void pushCountsLandInRedisAndTheTotalIsTheUsedQuota() throws Exception {
		try (Jedis redis = new Jedis("127.0.0.1", 6379)) {
			// Deletes both keys the test writes; the second is appkey 73001 joined with 20261212.
			redis.del("73001", "7300120261212");
			count.incrCount("73001", "20261212", 2);
			count.incrTotalCount("73001", 3);
			assertEquals("2", redis.get("7300120261212"));
			assertEquals(3, count.getUsedQuota("73001"));
		}
	}

	@Test
	public void quotaComesFromTheBusinessInfoService() {
		assertEquals(200, count.getQuota("1002"));
		AppkeyInfo info = count.saveAppkeyInfo("1001", true);
		assertEquals("c-1001", info.getContract_id());
		assertEquals(Arrays.asList("s1", "s2"), info.getSubidList());
	}

	@Test
	public void anAppkeyTheServiceDoesNotHoldHasQuotaZero() {
		assertEquals(0, count.getQuota("73404"));
	}

	@Test
	public void aQuotaMessageOnTheQueueChangesTheQuotaAfterOneThatLacksItsInfo() throws Exception {
		AlterNotify notify = context().getBean("notify", AlterNotify.class);
		// The first message carries no info. The second carries quota 77 for 73002, and the loop
		// below polls for up to one second for it to take effect.
		notify.getMcqClients().get(0).set(notify.getSubcribeKey(), "{\"type\":\"appkey\"}");
		notify.getMcqClients().get(0).set(notify.getSubcribeKey(),
				"{\"type\":\"appkey\",\"info\":{\"appkey\":\"73002\",\"quota\":77,\"subid\":[\"s\"]}}");
		long deadline = System.currentTimeMillis() + 1000;
		while (count.getQuota("73002") != 77 && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
		}
		assertEquals(77, count.getQuota("73002"));
	}
}
