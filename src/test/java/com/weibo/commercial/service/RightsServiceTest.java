/*
 * Checks RightsService against the shared context. It reads a right with its parsed args and
 * headers, reads a missing right, and reads a .json right that is still served from a local cache
 * after its row is gone. It also checks the uid limit, which admits new uids up to the limit and
 * then only known ones, and the call-time limit. Each test first clears its own API name under
 * APPKEY.
 */
package com.weibo.commercial.service;

import static com.weibo.commercial.Services.clear;
import static com.weibo.commercial.Services.factory;
import static com.weibo.commercial.Services.right;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.weibo.commercial.bean.AppRights;

import java.util.Collections;

import org.junit.Test;

public class RightsServiceTest {
	private static final long APPKEY = 71001;
	private static final String ARGUMENTS = "{\"args\":[{\"arg_name\":\"count\",\"max\":20}],"
			+ "\"headers\":[{\"name\":\"X-Source\",\"value\":\"open\"}]}";

	private final RightsService rights = factory().getRightsService();
	private final AdminService admin = factory().getAdminService();

	@Test
	public void aRightComesBackWithItsStatusArgsAndHeaders() throws Exception {
		clear(APPKEY, "rights/select");
		admin.addRightsForApp(right(APPKEY, "rights/select", 2, ARGUMENTS));
		AppRights right = rights.selectForAppRights(APPKEY, "rights/select");
		assertEquals(1, right.getStatus());
		assertEquals(Collections.singleton("count"), right.getArgument().keySet());
		assertEquals(Collections.singletonMap("X-Source", "open"), right.getHeader());
	}

	@Test
	public void aRightNotInTheTableComesBackWithNoApiName() throws Exception {
		clear(APPKEY, "rights/missing");
		// A missing right comes back as an AppRights with a null API name, not as null.
		assertNull(rights.selectForAppRights(APPKEY, "rights/missing").getApiName());
	}

	@Test
	public void aRightWhoseNameEndsInJsonIsServedFromTheLocalCache() throws Exception {
		clear(APPKEY, "x/y.json");
		admin.addRightsForApp(right(APPKEY, "x/y.json", 2, ARGUMENTS));
		// This first read fills the local cache, and the second read still finds the right after
		// its row is deleted.
		rights.selectForAppRights(APPKEY, "x/y.json");
		admin.delRightsForApp(APPKEY, "x/y.json");
		assertEquals("x/y.json", rights.selectForAppRights(APPKEY, "x/y.json").getApiName());
	}

	@Test
	public void uidLimitAdmitsNewUidsUpToTheLimitThenOnlyKnownOnes() throws Exception {
		clear(APPKEY, "rights/uids");
		// With a limit of 2, uids 1 and 2 are admitted and uid 3 is refused. Uid 1 then passes
		// again without raising the count past 2.
		assertTrue(rights.appkeyUidLimited(APPKEY, 1, 2, "rights/uids"));
		assertTrue(rights.appkeyUidLimited(APPKEY, 2, 2, "rights/uids"));
		assertFalse(rights.appkeyUidLimited(APPKEY, 3, 2, "rights/uids"));
		assertTrue(rights.appkeyUidLimited(APPKEY, 1, 2, "rights/uids"));
		assertEquals(2, rights.getUidCount(APPKEY, "rights/uids"));
	}

	@Test
	public void uidLimitZeroRefusesAndMinusOneAdmits() throws Exception {
		clear(APPKEY, "rights/uids0");
		assertFalse(rights.appkeyUidLimited(APPKEY, 1, 0, "rights/uids0"));
		assertTrue(rights.appkeyUidLimited(APPKEY, 1, -1, "rights/uids0"));
	}

	@Test
	public void callTimeLimitRefusesOnceReached() throws Exception {
		clear(APPKEY, "rights/calls");
		String appkey = String.valueOf(APPKEY);
		// Limits are strings. With "2", two increments reach the limit and the check fails, while
		// "-1" still passes at the same count.
		assertTrue(rights.checkCallTimeLimit(appkey, "rights/calls", "2"));
		rights.incrCallTimes(appkey, "rights/calls", "2");
		rights.incrCallTimes(appkey, "rights/calls", "2");
		assertFalse(rights.checkCallTimeLimit(appkey, "rights/calls", "2"));
		assertTrue(rights.checkCallTimeLimit(appkey, "rights/calls", "-1"));
		assertEquals(2, rights.getCallTimes(appkey, "rights/calls"));
	}

	@Test
	public void updatedArgumentsAreStored() throws Exception {
		clear(APPKEY, "rights/args");
		admin.addRightsForApp(right(APPKEY, "rights/args", 2, ARGUMENTS));
		// The new arguments string is read back verbatim through AdminService.
		rights.updateArguments(right(APPKEY, "rights/args", 2, "{\"args\":[],\"headers\":[]}"));
		assertEquals("{\"args\":[],\"headers\":[]}", admin.selectRightsByApiname(APPKEY, "rights/args").getArguments());
	}
}
