package com.weibo.commercial.service;

import com.weibo.commercial.bean.AppRights;

import java.sql.SQLException;

/**
 * Per-app rights checks plus call-count limiting by appkey, API and call-time limit.
 */
public interface RightsService {	
	/**
	 * 根据应用的appkey及接口名，查出该应用的应用权限信息
	 * @param appKey 应用ID
	 * @param apiName 接口名
	 * @return 查到的应用权限实体类，如果没有则返回null
	 */
	public AppRights selectForAppRights(long appKey, String apiName);
	
	/**
	 * 通过appKey的uid限制，controller的uidLimit
	 * @param appKey
	 * @param uid
	 * @param uidLimit
	 * @param apiName
	 * @return
	 */
	public boolean appkeyUidLimited(long appKey, long uid, long uidLimit, String apiName);
	
	/**
	 * 检查调用时间限制
	 * @param appkey
	 * @param apiName
	 * @param callTimeLimit
	 * @return true 不受限制
	 */
	public boolean checkCallTimeLimit(String appkey, String apiName, String callTimeLimit);
	
	/**
	 * 增加一次调用次数
	 * @param appkey
	 * @param apiName
	 */
	public void incrCallTimes(String appkey, String apiName, String callTimeLimit);
	
	/**
	 * 调用管理后台，修改某个权限，使其生效
	 * @param appRights 
	 */
	public void updateArguments(AppRights appRights);

	/**
	 * Declared to throw SQLException, unlike most of the lookups here.
	 */
	public long getUidCount(long appKey, String apiName) throws SQLException;
	public long getCallTimes(final String appkey,
			final String apiName);
}
