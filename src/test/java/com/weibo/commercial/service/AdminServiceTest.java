/*
 * Exercises AdminService against the database and cache loaded by Services. Each test uses its own
 * appkeys and API names and clears them first, so the tests can run again. The cases cover adding,
 * listing, changing and deleting rights, where deleting also drops the right's uid rows and call
 * counter. They also cover paging the appkey list, setting an app id, dropping one uid and the
 * call counter, changing the expire time, and a duplicate insert surfacing as an SQLException from
 * the DAO.
 */
package com.weibo.commercial.service;

import static com.weibo.commercial.Services.clear;
import static com.weibo.commercial.Services.context;
import static com.weibo.commercial.Services.factory;
import static com.weibo.commercial.Services.right;
import static com.weibo.commercial.Services.uidRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.weibo.commercial.bean.AppRights;
import com.weibo.commercial.datasource.RightsDao;

import java.sql.Date;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class AdminServiceTest {
	private static final long APPKEY = 72001;

	private final AdminService admin = factory().getAdminService();
	private final RightsService rights = factory().getRightsService();

	@Test
	public void addListReadModifyAndDeleteWhichAlsoClearsUidsAndCallCounter() throws Exception {
		// Clears every right left under APPKEY by earlier runs, so the count of two below holds.
		for (AppRights old : admin.selectRightsForApp(APPKEY)) {
			clear(APPKEY, old.getApiName());
		}
		admin.addRightsForApp(right(APPKEY, "admin/a", 2, null));
		admin.addRightsForApp(right(APPKEY, "admin/b", 2, null));
		assertEquals(2, admin.selectRightsForApp(APPKEY).size());

		AppRights right = admin.selectRightsByApiname(APPKEY, "admin/a");
		right.setStatus(2);
		admin.modRightsForApp(right);
		assertEquals(2, admin.selectRightsByApiname(APPKEY, "admin/a").getStatus());
		right.setUid_limit(5);
		admin.updateAppRightsParam(right);
		assertEquals(5, admin.selectRightsByApiname(APPKEY, "admin/a").getUid_limit());

		// Records uid 1 and one call, so the delete has a uid row and a counter to remove.
		rights.appkeyUidLimited(APPKEY, 1, 5, "admin/a");
		rights.incrCallTimes(String.valueOf(APPKEY), "admin/a", "5");
		admin.delRightsForApp(APPKEY, "admin/a");
		assertEquals(1, admin.selectRightsForApp(APPKEY).size());
		assertEquals(0, uidRows(APPKEY, "admin/a"));
		assertEquals(0, rights.getCallTimes(String.valueOf(APPKEY), "admin/a"));
	}

	@Test
	public void deletingAPairThatIsNotThereLeavesItsUidsAlone() throws Exception {
		clear(72003, "admin/none");
		rights.appkeyUidLimited(72003, 1, 5, "admin/none");
		// The right itself was never added. The uid row comes from appkeyUidLimited alone, and
		// deleting the missing pair leaves that row in place.
		admin.delRightsForApp(72003, "admin/none");
		assertEquals(1, uidRows(72003, "admin/none"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void appkeyListGivesTheTotalAndOnePage() throws Exception {
		clear(72004, "admin/list");
		clear(72005, "admin/list");
		// The total is read before the two adds, so rows already in the table only shift the
		// baseline of the +2 check.
		int before = (Integer) admin.getAppkeyList(1, 1).get("total");
		admin.addRightsForApp(right(72004, "admin/list", 2, null));
		admin.addRightsForApp(right(72005, "admin/list", 2, null));
		Map<String, Object> map = admin.getAppkeyList(1, 2);
		assertEquals(before + 2, map.get("total"));
		assertEquals(1, ((List<AppRights>) map.get("appkeylist")).size());
	}

	@Test
	public void appIdOneUidAndTheCallCounterCanBeDropped() throws Exception {
		clear(72002, "admin/drop");
		admin.addRightsForApp(right(72002, "admin/drop", 2, null));
		// updateAppId is keyed by the API name alone, with no appkey, and the test expects it to
		// return 1.
		assertEquals(1, admin.updateAppId(7, "admin/drop"));
		assertEquals(7, admin.selectRightsByApiname(72002, "admin/drop").getApp_id());

		rights.appkeyUidLimited(72002, 1, 2, "admin/drop");
		rights.appkeyUidLimited(72002, 2, 2, "admin/drop");
		// Two uids are recorded and uid 1 is dropped, which leaves one row.
		admin.delUidsByAppkey(72002, "admin/drop", 1);
		assertEquals(1, uidRows(72002, "admin/drop"));

		rights.incrCallTimes(String.valueOf(72002), "admin/drop", "2");
		admin.deleteCallTimeLimitFromCache(String.valueOf(72002), "admin/drop");
		// After the counter is dropped from the cache, a limit of 1 passes again even though one
		// call was counted.
		assertTrue(rights.checkCallTimeLimit(String.valueOf(72002), "admin/drop", "1"));
	}

	@Test
	public void theExpireTimeChangesOnlyForTheGivenAppkey() throws Exception {
		clear(72006, "admin/expire");
		clear(72007, "admin/expire");
		admin.addRightsForApp(right(72006, "admin/expire", 2, null));
		admin.addRightsForApp(right(72007, "admin/expire", 2, null));
		// Only 72006 is passed. 72007 must keep a null expire time, and 72006 must keep its uid
		// limit of 2.
		admin.updateExpireTimeForApp(Date.valueOf("2030-01-31"), 72006);
		AppRights changed = admin.selectRightsByApiname(72006, "admin/expire");
		assertEquals(Date.valueOf("2030-01-31"), changed.getExpire_time());
		assertEquals(2, changed.getUid_limit());
		assertNull(admin.selectRightsByApiname(72007, "admin/expire").getExpire_time());
	}

	@Test
	public void aFailedInsertReachesTheCallerOfTheDao() throws Exception {
		clear(72008, "admin/twice");
		// Calls the rightsDao bean directly. The second insert of the same appkey and API name
		// must throw an SQLException.
		RightsDao dao = context().getBean("rightsDao", RightsDao.class);
		dao.insertAppRights(right(72008, "admin/twice", 2, null));
		try {
			dao.insertAppRights(right(72008, "admin/twice", 2, null));
			fail("a second right for the same appkey and API name was taken");
		} catch (SQLException expected) {
		}
	}
}
