/*
 * Checks and caches an app's API rights, and enforces two quotas for each app key and API name: a
 * cap on distinct uids and a cap on call counts. Rights rows come from RightsDao and are kept in a
 * local cache. Their arguments JSON is parsed again by JsonUtils on every read. Uid lists, uid
 * counts and call counters live in the injected CacheDataSource under keys
 * "<appkey>.<apiName>.uids", ".count" and ".CALL_TIME_LIMIT". checkCallTimeLimit only reads the
 * call counter, and only incrCallTimes raises it, so callers check first and count the call
 * afterwards.
 */
package com.weibo.commercial.service;

import cn.sina.api.commons.cache.local.Cache;
import cn.sina.api.commons.cache.local.CacheFactory;
import cn.sina.api.commons.util.ApiLogger;
import cn.sina.api.commons.util.UseTimeStasticsMonitor;

import com.weibo.commercial.bean.AppRights;
import com.weibo.commercial.cache.CacheDataSource;
import com.weibo.commercial.datasource.RightsDao;
import com.weibo.commercial.utils.JsonUtils;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Service;

@Service("rightsService")
public class RightsServiceIml implements RightsService, ApplicationContextAware, InitializingBean {

	public static final UseTimeStasticsMonitor stasticsMonitor = new UseTimeStasticsMonitor("commercial");
	private Cache<String, Object> rightLocalCache;

	/**
	 * The local rights cache is built here, so it exists before any setter runs. Its size cap is
	 * 1024*1024*1024 = 1,073,741,824, and entries age out by the lifetime set on the following
	 * line.
	 */
	public RightsServiceIml(){
		rightLocalCache = CacheFactory.createCache("APP_RIGHT");
		rightLocalCache.setMaxCacheSize(1024 * 1024 * 1024);
		rightLocalCache.setMaxLifetime(1000 * 60 *30);
	}

	private static Logger logger = Logger.getLogger("commerce");

	private static final String CALL_TIME_LIMIT_KEY_SUFFIX = ".CALL_TIME_LIMIT";
	/**
	 * Passed as new Date(callLimitTime) to initCount when incrCallTimes first creates a counter;
	 * 1000*60*60*24 = 86,400,000.
	 */
	private long callLimitTime = 1000 * 60 * 60 * 24; // 24小时

	// 不限制
	private static final String UNLIMITED = "-1";

	private RightsDao rightsDao;
	private ApplicationContext context;
	private CacheDataSource rightsCache;

	@Required
	@Autowired
	@Resource(name = "rightsDao")
	public void setRightsDao(RightsDao rightsDao) {
		this.rightsDao = rightsDao;
	}

	@Required
	@Autowired
	@Resource(name = "commercialCacheDataSource")
	public void setTokenCache(CacheDataSource rightsCache) {
		this.rightsCache = rightsCache;
	}

	/**
	 * For appkey 123 and apiName "statuses/update.json", the key is "app_123_statuses/update".
	 * getAppRightsFromCache builds the same key, so names with and without the suffix share one
	 * entry.
	 */
	private void setAppRightsToCache(AppRights appRights) {
		// The ".json" suffix is stripped from the key, here and in getAppRightsFromCache.
		String key = new StringBuilder("app_").append(appRights.getAppkey()).append("_").append(appRights.getApiName().replace(".json", "")).toString();
		logger.info(new StringBuilder("save key is ").append(key).toString());
		rightLocalCache.put(key, appRights);
	}

	private AppRights getAppRightsFromCache(long appKey, String apiName) {
		String key = new StringBuilder("app_").append(appKey).append("_").append(apiName.replace(".json", "")).toString();
		return (AppRights) rightLocalCache.get(key);
	}

	@Override
	public void afterPropertiesSet() throws Exception {
	}

	// The method of get the spring context.
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.context = applicationContext;
	}

	/**
	 * On a cache hit, the cached object goes through parseAug again, which overwrites its argument
	 * and header maps in place. On a miss, the row is loaded from the DAO. A row whose apiName is
	 * null is returned unparsed and uncached; any other row is cached before it is parsed. After a
	 * SQLException, the local is still null, so null is returned.
	 */
	@Override
	public AppRights selectForAppRights(long appkey, String apiName) {
		AppRights appRights = this.getAppRightsFromCache(appkey, apiName);
		if (appRights != null) {
			return parseAug(appRights);
		} else {
			try {
				appRights = this.rightsDao.selectAppRightsByApiname(appkey, apiName);
				if (appRights.getApiName() == null) {
					return appRights;
				} else {
					setAppRightsToCache(appRights);
					return parseAug(appRights);
				}
			} catch (SQLException e) {
				e.printStackTrace();
				return appRights;
			}
		}
	}

	/**
	 * Fills the argument map (keyed by arg_name) and the header map (name to value) from the row's
	 * arguments JSON. Any exception makes the method return null instead of the object.
	 */
	public AppRights parseAug(AppRights appRights) {
		try {
			String arguments = appRights.getArguments();
			appRights.setArgument(JsonUtils.parseArgument(arguments));
			appRights.setHeader(JsonUtils.parseHeader(arguments));
			return appRights;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Decides whether uid may use the API under a cap of uidLimit distinct uids. -1 means no cap,
	 * and 0 or an exceeded count denies. A full quota admits only uids already recorded. Below the
	 * cap, an unseen uid is inserted and both cached entries are dropped so the next call reloads
	 * them. Example with uidLimit 3: a count of 2 and a new uid gives an insert and true; the
	 * reloaded count is then 3, so another new uid gets false. A SQLException is logged and
	 * answered with true.
	 */
	@Override
	public boolean appkeyUidLimited(long appkey, long uid, long uidLimit, String apiName) {
		long appLimitTime = System.currentTimeMillis();
		long uidCount = 0;
		try {
			uidCount = this.getUidCount(appkey, apiName);
			ApiLogger.debug(new StringBuilder("getUidCount uid:").append(uid).append(",appkey:").append(appkey).append(",limit:").append(uidLimit)
					.append(",uidCount:").append(uidCount).append(",apiName:").append(apiName).toString());
			if (uidLimit == -1) { // not Limit
				return true;
			} else if (uidCount > uidLimit || uidLimit == 0) {
				return false;
			} else if (uidCount == uidLimit) {
				List<Long> uids = this.getUidsByAppkey(appkey, apiName);
				ApiLogger.debug(new StringBuilder("getUidCount uid:").append(uid).append(",uids:").append(uids).toString());
				if (uids == null || !uids.contains(uid)) {
					return false;
				} else {
					return true;
				}
			} else {
				List<Long> uids = this.getUidsByAppkey(appkey, apiName);
				ApiLogger.debug(new StringBuilder("app_").append(appkey).append("_,getUidCount uids:").append(uid).append(",uids:").append(uids).toString());
				if (uids == null || !uids.contains(uid)) {
					// insert into app_uid
					this.rightsDao.insertAppkeyUid(appkey, uid, apiName);
					// delete the cache
					this.rightsCache.delete(new StringBuilder(String.valueOf(appkey)).append(".").append(apiName).append(".count").toString());
					this.rightsCache.delete(new StringBuilder(String.valueOf(appkey)).append(".").append(apiName).append(".uids").toString());
				}
				logger.info(new StringBuilder("app_").append(appkey).append("_,-----check app_uid_limit,it spends---- ")
						.append(System.currentTimeMillis() - appLimitTime).append(" ms").toString());
				return true;
			}
		} catch (SQLException e) {
			ApiLogger.warn(new StringBuilder("getUidCount error:").append(e.getMessage()).toString());
			return true;
		}
	}

	/**
	 * Reads the cached count first. On a miss, the count is the size of the uid list, which itself
	 * may come from the cache or the DB, and that count is then cached. A null list returns 0 and
	 * nothing is cached. The cast to Long matches the long stored by the set below.
	 */
	@Override
	public long getUidCount(long appkey, String apiName) throws SQLException {
		Object count = this.rightsCache.get(new StringBuilder(String.valueOf(appkey)).append(".").append(apiName).append(".count").toString());
		ApiLogger.debug(new StringBuilder("app_").append(appkey).append("_,getUidCount by cache, count is ").append(count).toString());
		if (count == null) {
			// if not in cache ,make a db connection to get the data
			List<Long> uids = getUidsByAppkey(appkey, apiName);
			if (uids == null) {
				ApiLogger.debug("there is no used uid in db");
				return 0;
			}
			long uidCounts = uids.size();
			this.rightsCache.set(new StringBuilder(String.valueOf(appkey)).append(".").append(apiName).append(".count").toString(), uidCounts);
			ApiLogger.debug(new StringBuilder("app_").append(appkey).append("_,getUidCount by db,count is ").append(uids.size()).toString());
			return uids.size();
		} else {
			return (Long) count;
		}
	}

	/**
	 * Returns the cached uid list, or loads it from the DAO and stores whatever the DAO returned
	 * under the ".uids" key.
	 */
	@SuppressWarnings("unchecked")
	private List<Long> getUidsByAppkey(long appkey, String apiName) {
		// After a SQLException the result is null and nothing is cached, so a later call tries the
		// DB again.
		List<Long> uids = (List<Long>) this.rightsCache.get(new StringBuilder(String.valueOf(appkey)).append(".").append(apiName).append(".uids").toString());
		ApiLogger.debug(new StringBuilder("app_").append(appkey).append("_,getUids by cache:").append(uids).toString());
		if (uids == null) {
			try {
				uids = this.rightsDao.getUidsByAppkey(appkey, apiName);
				this.rightsCache.set(new StringBuilder(String.valueOf(appkey)).append(".").append(apiName).append(".uids").toString(), uids);
				ApiLogger.debug(new StringBuilder("app_").append(appkey).append("_,getUids by db").append(" ,uids is:").append(uids).toString());
				return uids;
			} catch (SQLException e) {
				ApiLogger.warn(new StringBuilder("getUidsByAppkey error:").append(e.getMessage()).toString());
			}
			return uids;
		}
		return uids;
	}

	/**
	 * Allows the call while the counter is below callTimeLimit: with a limit of "100", a count of
	 * 99 passes and 100 fails. The string "-1" turns the check off. Any other value goes to
	 * Long.parseLong, which throws NumberFormatException if it is not a number. A count of -1,
	 * which incrCallTimes treats as no counter yet, is below any non-negative limit.
	 */
	@Override
	public boolean checkCallTimeLimit(String appkey, String apiName, String callTimeLimit) {
		long callTimeLimitTime = System.currentTimeMillis();
		String callTimeLimitKey = new StringBuilder(String.valueOf(appkey)).append(".").append(apiName).append(CALL_TIME_LIMIT_KEY_SUFFIX).toString();
		long count = this.rightsCache.getCount(callTimeLimitKey);
		logger.info(new StringBuilder("app_").append(appkey).append("_,--check call_time limit costs---").append(System.currentTimeMillis() - callTimeLimitTime)
				.append(" ms").toString());
		if (UNLIMITED.equals(callTimeLimit)) {
			return true;
		} else {
			if (count >= Long.parseLong(callTimeLimit)) {
				ApiLogger.warn(new StringBuilder("app_").append(appkey).append("_,cacheCount:").append(count).append(",callTimeLimit:").append(callTimeLimit)
						.toString());
				return false;
			} else {
				return true;
			}
		}
	}

	/**
	 * When getCount returns -1, the counter is created at 1 through initCount; otherwise it is
	 * incremented.
	 */
	@Override
	public void incrCallTimes(String appkey, String apiName, String callTimeLimit) {
		String callTimeLimitKey = new StringBuilder(String.valueOf(appkey)).append(".").append(apiName).append(CALL_TIME_LIMIT_KEY_SUFFIX).toString();
		if (this.rightsCache.getCount(callTimeLimitKey) == -1) {
			this.rightsCache.initCount(callTimeLimitKey, 1, new Date(callLimitTime));
		} else {
			long count = this.rightsCache.incr(callTimeLimitKey);
			if (ApiLogger.isDebugEnabled()) {
				ApiLogger.debug(new StringBuilder("app_").append(appkey).append("_,cacheCount++:").append(count).toString());
			}
		}
	}

	@Override
	public void updateArguments(AppRights appRights) {
		try {
			rightsDao.updateArguments(appRights);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the same key as checkCallTimeLimit, and reports -1 or any other non-positive count as
	 * 0.
	 */
	@Override
	public long getCallTimes(String appkey, String api_name) {
		String callTimeLimitKey = new StringBuilder(String.valueOf(appkey)).append(".").append(api_name).append(CALL_TIME_LIMIT_KEY_SUFFIX).toString();
		long count = this.rightsCache.getCount(callTimeLimitKey);
		if (count <= 0) {
			count = 0;
		}
		return count;
	}

}
