/*
 * Persistence contract for AppRights records, addressed by appkey and usually an API name, plus
 * the uids attached to each appkey and API pair. Callers can also page through appkeys, update the
 * expiry for an appkey, and update arguments or app ids. Every method may throw SQLException.
 */
package com.weibo.commercial.datasource;

import com.weibo.commercial.bean.AppRights;

import java.sql.Date;
import java.sql.SQLException;
import java.util.List;

public interface RightsDao {

    AppRights selectAppRightsByApiname(long appkey, String apiName) throws SQLException;

    List<AppRights> selectRightsByAppkey(long appkey) throws SQLException;

    int insertAppRights(AppRights appRights) throws SQLException;

    int updateAppRights(AppRights appRights) throws SQLException;

    int delAppRights(long appkey, String apiName) throws SQLException;

    int insertAppkeyUid(long appkey, long uid, String apiName) throws SQLException;

    List<Long> getUidsByAppkey(long appkey, String apiName) throws SQLException;

    int delUidsByAppkey(long appkey, String apiName, long uid) throws SQLException;

    int updateExpireTimeForApp(Date expireTime, long appkey) throws SQLException;
    
    /**
     * pageSize appkeys a page; pageNo counts from 1.
     */
    List<AppRights> getAppkeyList(int pageSize, int pageNo) throws SQLException;
    
    int getAppkeyListTotal() throws SQLException;

    void updateArguments(AppRights rights) throws SQLException;

    int updateAppId(int appId, String apiName) throws SQLException;

}
