/*
 * Implements AdminService by handing each operation to RightsDao, and call-time limit removal to
 * the shared CacheDataSource. Spring injects both collaborators through the setters before use.
 * Every DAO SQLException is caught and printed, so callers get null, an empty map or 0 instead of
 * an exception, even where the signature declares SQLException. Deleting rights is the one
 * multi-step path: the DAO delete runs first, then the cache key and the uid rows are removed, and
 * those two cleanups run only when the delete reported a removed row.
 */
package com.weibo.commercial.service;

import cn.sina.api.commons.util.ApiLogger;

import com.weibo.commercial.bean.AppRights;
import com.weibo.commercial.cache.CacheDataSource;
import com.weibo.commercial.datasource.RightsDao;

import java.sql.Date;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Service;

@Service("adminService")
public class AdminServiceimpl implements AdminService, ApplicationContextAware,
		InitializingBean {
	//读取限制配置缓存
	private static final String CALL_TIME_LIMIT_KEY_SUFFIX = ".CALL_TIME_LIMIT";

	private RightsDao rightsDao;

	private CacheDataSource rightsCache;

	private ApplicationContext context;

	@Autowired
	@Required
	@Resource(name = "rightsDao")
	public void setRightsDao(RightsDao rightsDao) {
		this.rightsDao = rightsDao;
	}

	@Autowired
	@Required
	@Resource(name = "commercialCacheDataSource")
	public void setTokenCache(CacheDataSource rightsCache) {
		this.rightsCache = rightsCache;
	}

	// 增加appkey的应用权限
	public void addRightsForApp(AppRights appRights) {

		try {
			rightsDao.insertAppRights(appRights);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	// 查询 appkey的应用权限
	public List<AppRights> selectRightsForApp(long appKey) {

		// Stays null when the DAO throws, so callers must handle null as well as an empty list.
		List<AppRights> appList = null;

		try {
			appList = rightsDao.selectRightsByAppkey(appKey);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return appList;
	}

	// 编辑 appkey的应用权限
	public void modRightsForApp(AppRights appRights) {

		try {
			rightsDao.updateAppRights(appRights);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	// 删除特定AppKey的应用权限,同时删除appkey, uid的特定关系,清除缓存
	public void delRightsForApp(long appKey, String apiName) {
		// Starts at 0 so that a failed delete counts as nothing removed and skips the cleanup
		// below.
		int result = 0;
		try {
			result = rightsDao.delAppRights(appKey, apiName);
		} catch (SQLException e) {
			e.printStackTrace();

		}
		// Cleanup happens only when at least one rights row went away. With 0 rows, the cache
		// entry and uid rows are left alone.
		if (result > 0) {
			// 清除缓存
			deleteCallTimeLimitFromCache(String.valueOf(appKey), apiName);
			try {
				// uid -1 removes every uid of the appkey/api pair.
				delUidsByAppkey(appKey, apiName, -1);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

	}

	// 查询 appkey，apiname的唯一权限
	public AppRights selectRightsByApiname(long appKey, String apiName) {
		AppRights appRight = null;

		try {
			appRight = rightsDao.selectAppRightsByApiname(appKey, apiName);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return appRight;
	}

	// 获取APPKEY的列表
	public Map getAppkeyList(int pageSize, int pageNo) {
		// Both entries are put only after both DAO calls succeed, so a SQLException yields an
		// empty map, never a partial one. "total" holds the count boxed as Integer.
		Map map = new HashMap();
		List<AppRights> appkeyList = null;
		try {			
			int count = rightsDao.getAppkeyListTotal();
			appkeyList = rightsDao.getAppkeyList(pageSize, pageNo);
			map.put("total", count);
			map.put("appkeylist", appkeyList);
		} catch (SQLException e) {
			ApiLogger.warn("getAppkeyList error:" + e.getMessage());
			e.printStackTrace();
		}
		return map;
	}

	// 修改某个权限的过期时间
	public void updateExpireTimeForApp(Date expiretime, long appkey)
			throws SQLException {
		// SQLException is declared but caught here, so a caller's catch block never sees a DAO
		// failure.
		try {
			rightsDao.updateExpireTimeForApp(expiretime, appkey);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	// 更新应用权限的参数
	public void updateAppRightsParam(AppRights appRights) throws SQLException {
		try {
			rightsDao.updateAppRights(appRights);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除缓存
	 * 
	 * @param appkey
	 * @param apiName
	 */
	public void deleteCallTimeLimitFromCache(String appkey, String apiName) {
		// A blank appkey or apiName skips the delete silently. For example, "123" and "send" give
		// the key "123.send.CALL_TIME_LIMIT".
		if (StringUtils.isNotBlank(appkey) && StringUtils.isNotBlank(apiName)) {
			String callTimeLimitKey = new StringBuilder(appkey)
			.append(".").append(apiName).append(
					CALL_TIME_LIMIT_KEY_SUFFIX).toString();
			
			rightsCache.delete(callTimeLimitKey);
			if (ApiLogger.isDebugEnabled())
				ApiLogger.debug(new StringBuilder("delete ").append(
						callTimeLimitKey).append(" key").toString());
		}
	}
	
	//删除appkey 指定的id
	public void delUidsByAppkey(long appkey, String apiname,long uid) throws SQLException
	{
		try {
			rightsDao.delUidsByAppkey(appkey, apiname, uid);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
	}

	public void afterPropertiesSet() throws Exception {
	}

	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		this.context = applicationContext;
	}


	@Override
	public int updateAppId(int app_id, String api_name) {
		// A DAO failure returns 0, the same value as an update that matched no rows.
		int result = 0;
		try {
			result = rightsDao.updateAppId(app_id, api_name);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

}
