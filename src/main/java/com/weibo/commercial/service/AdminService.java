/*
 * Declares the admin operations on per-appkey API rights. It covers querying, adding, changing and
 * deleting rights rows, and paging through appkeys with a total count. It also covers changing
 * expiry time and parameters, dropping a cached call-time limit, and removing signed uids for an
 * appkey and API.
 */
package com.weibo.commercial.service;

import com.weibo.commercial.bean.AppRights;

import java.sql.Date;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public interface AdminService {
	
	//查询具体某个appkey 的所有权限
	public List<AppRights> selectRightsForApp(long appKey);
	
	//新增特定appkey的权限
	public void addRightsForApp(AppRights appRights);
	
	//修改特定appkey的权限
	public void modRightsForApp(AppRights appRights);
	
	//删除特定AppKey的应用权限
	public void delRightsForApp(long appKey, String apiName);

	// 查询 特定appkey，apiname的唯一权限
	public AppRights selectRightsByApiname(long appKey, String apiname);

	//获取所有appkey列表以及总数
	public Map getAppkeyList(int pageSize, int pageNo);
	
	//修改某个权限的过期时间
	public void updateExpireTimeForApp(Date expiretime,long appkey) throws SQLException;
	
	//更新应用权限的参数
	public void updateAppRightsParam(AppRights appRights) throws SQLException;
	
	//删除缓存中的值
	public void deleteCallTimeLimitFromCache(String appkey, String apiName);
	
	//删除指定appkey已经签约的 id
	public void delUidsByAppkey(long appkey,String apiname,long uid) throws SQLException;
	
	/**
	 * In AdminServiceimpl this returns the DAO result, or 0 when the DAO throws.
	 */
	public int updateAppId(int app_id, String api_name);
}
