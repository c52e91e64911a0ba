/*
 * Shares one lazily created Spring context across the test classes and offers helpers built on it.
 * These are the InstanceFactory services, an AppRights ready to add with status 1, a clear step
 * that removes a right's row, its uid rows and three cache keys, and a direct count of app_uid
 * rows. factory() always loads the context before asking InstanceFactory for its instance.
 */
package com.weibo.commercial;

import com.weibo.commercial.bean.AppRights;
import com.weibo.commercial.cache.CacheDataSource;
import com.weibo.commercial.utils.InstanceFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/** The one Spring context of the tests, loaded from commercial.xml, and what the tests need beside it. */
public final class Services {
	private static ApplicationContext context;

	/**
	 * Synchronized, so threads racing on the first call create only one context. Nothing here ever
	 * closes it.
	 */
	public static synchronized ApplicationContext context() {
		if (context == null) {
			context = new ClassPathXmlApplicationContext("commercial.xml");
		}
		return context;
	}

	public static InstanceFactory factory() {
		context();
		return InstanceFactory.getInstanceFactory();
	}

	public static AppRights right(long appkey, String apiName, long uidLimit, String arguments) {
		AppRights right = new AppRights();
		right.setAppkey(appkey);
		right.setApiName(apiName);
		right.setStatus(1);
		right.setUid_limit(uidLimit);
		right.setArguments(arguments);
		return right;
	}

	/** Removes a right's row and uids, and its cached uid count, uid list and call counter. */
	public static void clear(long appkey, String apiName) throws SQLException {
		factory().getAdminService().delRightsForApp(appkey, apiName);
		factory().getAdminService().delUidsByAppkey(appkey, apiName, -1);
		CacheDataSource cache = context().getBean("commercialCacheDataSource", CacheDataSource.class);
		// Cache keys are the appkey and API name joined by a dot, plus a suffix. For example,
		// appkey 71001 and rights/uids give 71001.rights/uids.count, 71001.rights/uids.uids and
		// 71001.rights/uids.CALL_TIME_LIMIT.
		for (String suffix : new String[] { ".count", ".uids", ".CALL_TIME_LIMIT" }) {
			cache.delete(appkey + "." + apiName + suffix);
		}
	}

	public static int uidRows(long appkey, String apiName) throws SQLException {
		try (Connection con = context().getBean("commercialDataSource", DataSource.class).getConnection();
				PreparedStatement ps = con.prepareStatement("select count(*) from app_uid where appkey=? and api_name=?")) {
			ps.setLong(1, appkey);
			ps.setString(2, apiName);
			try (ResultSet rs = ps.executeQuery()) {
				// count(*) always yields exactly one row, so the result of next() need not be
				// checked.
				rs.next();
				return rs.getInt(1);
			}
		}
	}
}
