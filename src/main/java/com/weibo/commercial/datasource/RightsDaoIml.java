/*
 * Reads and writes two tables over plain JDBC: app_rights, which holds one row per appkey and
 * api_name with status, app_id, arguments, expiry and uid limit, and app_uid, which lists uids per
 * appkey and api_name. Each method gets a connection from DataSourceUtils.getConnection, runs one
 * prepared statement and maps any rows into AppRights objects or Long uids. Write methods pass
 * true as the second argument and read methods pass false. The injected DataSource is the only
 * shared state, so it must be set before any method runs. Failures are printed or logged, then
 * rethrown to the caller.
 */
package com.weibo.commercial.datasource;

import cn.sina.api.commons.util.ApiLogger;

import com.weibo.commercial.bean.AppRights;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;
import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.stereotype.Repository;

@Repository("rightsDao")
public class RightsDaoIml implements RightsDao {

	/**
	 * Named logger used only for the timing lines of the two AppRights select methods; the other
	 * methods log through ApiLogger or printStackTrace.
	 */
	private static Logger logger = Logger.getLogger("commerce");

	/**
	 * Set once by the setter below; every call takes a fresh connection from it and closes that
	 * connection in its finally block.
	 */
	private DataSource datasource;

	@Autowired
	@Required
	@Resource(name = "commercialDataSource")
	public void setDatasource(DataSource datasource) {
		this.datasource = datasource;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.weibo.commercial.datasource.RightsDao#insertAppRights(com.weibo.commercial
	 * .bean.AppRights)
	 */
	@Override
	public int insertAppRights(AppRights appRights) throws SQLException {
		Connection con = null;
		PreparedStatement ps = null;
		try {
			con = DataSourceUtils.getConnection(datasource, true);
			ps = con.prepareStatement("insert into  app_rights (appkey,api_name,status,app_id,arguments,"
					+ "expire_time,uid_limit,created_at) values(?,?,?,?,?,?,?,now())");
			ps.setLong(1, appRights.getAppkey());
			ps.setString(2, appRights.getApiName());
			ps.setInt(3, appRights.getStatus());
			ps.setLong(4, appRights.getApp_id());
			ps.setString(5, appRights.getArguments());
			ps.setDate(6, appRights.getExpire_time());
			ps.setLong(7, appRights.getUid_limit());
			return ps.executeUpdate();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (ps != null)
				ps.close();
			if (con != null)
				con.close();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.weibo.commercial.datasource.RightsDao#updateAppRights(com.weibo.commercial
	 * .bean.AppRights)
	 */
	@Override
	public int updateAppRights(AppRights appRights) throws SQLException {
		Connection con = null;
		PreparedStatement ps = null;
		try {
			con = DataSourceUtils.getConnection(datasource, true);
			ps = con.prepareStatement("update app_rights set status=?, app_id=?, arguments=?, "
					+ "expire_time=?, uid_limit=? where appkey=? and api_name=?");
			ps.setInt(1, appRights.getStatus());
			ps.setLong(2, appRights.getApp_id());
			ps.setString(3, appRights.getArguments());
			ps.setDate(4, appRights.getExpire_time());
			ps.setLong(5, appRights.getUid_limit());
			ps.setLong(6, appRights.getAppkey());
			ps.setString(7, appRights.getApiName());
			return ps.executeUpdate();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (ps != null)
				ps.close();
			if (con != null)
				con.close();
		}
	}

	@Override
	public int delAppRights(long appKey, String apiName) throws SQLException {
		Connection con = null;
		PreparedStatement ps = null;
		try {
			con = DataSourceUtils.getConnection(datasource, true);
			ps = con.prepareStatement("delete from app_rights  where appkey=? and api_name=?");
			ps.setLong(1, appKey);
			ps.setString(2, apiName);
			return ps.executeUpdate();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (ps != null)
				ps.close();
			if (con != null)
				con.close();
		}
	}

	@Override
	public AppRights selectAppRightsByApiname(long appKey, String apiName) throws SQLException {
		long beginTime = System.currentTimeMillis();
		logger.info("selcet from db:" + appKey);
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		AppRights appRights = new AppRights();
		try {
			con = DataSourceUtils.getConnection(datasource, false);
			ps = con.prepareStatement(
					"select appkey, api_name, status, app_id, arguments, expire_time, uid_limit from app_rights  where appkey=? and api_name=?");
			ps.setLong(1, appKey);
			ps.setString(2, apiName);
			rs = ps.executeQuery();
			while (rs.next()) {
				appRights.setApiName(rs.getString("api_name"));
				appRights.setStatus(rs.getInt("status"));
				appRights.setAppkey(rs.getLong("appkey"));
				appRights.setApp_id(rs.getLong("app_id"));
				appRights.setArguments(rs.getString("arguments"));
				appRights.setExpire_time(rs.getDate("expire_time"));
				appRights.setUid_limit(rs.getLong("uid_limit"));
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (rs != null)
				rs.close();
			if (ps != null)
				ps.close();
			if (con != null)
				con.close();
		}
		// Logged only on success; an exception leaves the method before this line.
		logger.info(appKey + ":select from db spends " + (System.currentTimeMillis() - beginTime) + " ms");
		return appRights;
	}

	@Override
	public List<AppRights> selectRightsByAppkey(long appkey) throws SQLException {
		long beginTime = System.currentTimeMillis();
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<AppRights> appList = new ArrayList<>();
		try {
			con = DataSourceUtils.getConnection(datasource, false);
			ps = con.prepareStatement(
					"select appkey, api_name, status, app_id, arguments, expire_time, uid_limit from app_rights  where appkey=?");
			ps.setLong(1, appkey);
			rs = ps.executeQuery();
			while (rs.next()) {
				AppRights appRights = new AppRights();
				appRights.setApiName(rs.getString("api_name"));
				appRights.setStatus(rs.getInt("status"));
				appRights.setAppkey(rs.getLong("appkey"));
				appRights.setApp_id(rs.getLong("app_id"));
				appRights.setArguments(rs.getString("arguments"));
				appRights.setExpire_time(rs.getDate("expire_time"));
				appRights.setUid_limit(rs.getLong("uid_limit"));
				appList.add(appRights);
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (rs != null)
				rs.close();
			if (ps != null)
				ps.close();
			if (con != null)
				con.close();
		}
		logger.info(
				appkey + " selectRightsByAppkey dao spends " + (System.currentTimeMillis() - beginTime) + " ms");
		return appList;
	}

	@Override
	public List<Long> getUidsByAppkey(long appkey, String apiName) throws SQLException {
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<Long> uids = new ArrayList<>();
		try {
			con = DataSourceUtils.getConnection(datasource, false);
			ps = con.prepareStatement("select uid from app_uid  where appkey=? and api_name=? ");
			ps.setLong(1, appkey);
			ps.setString(2, apiName);
			rs = ps.executeQuery();
			// Logs the ResultSet object itself, not its rows; the per-row uid is logged inside the
			// loop.
			ApiLogger.debug("getUiddb:" + rs);
			while (rs.next()) {
				ApiLogger.debug("getUiddb:" + rs.getLong("uid"));
				uids.add(rs.getLong("uid"));
			}
			return uids;
		} catch (Exception e) {
			ApiLogger.warn("getUids:" + e.getMessage());
			throw e;
		} finally {
			if (rs != null)
				rs.close();
			if (ps != null)
				ps.close();
			if (con != null)
				con.close();
		}
	}

	@Override
	public int insertAppkeyUid(long appkey, long uid, String apiName) throws SQLException {
		Connection con = null;
		PreparedStatement ps = null;
		try {
			con = DataSourceUtils.getConnection(datasource, true);
			ps = con.prepareStatement("insert into  app_uid (uid,appkey,created_at,api_name) values(?,?,?,?)");

			ps.setLong(1, uid);
			ps.setLong(2, appkey);
			ps.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			ps.setString(4, apiName);
			return ps.executeUpdate();
		} catch (Exception e) {
			ApiLogger.warn("insertUid:" + e.getMessage());
			throw e;
		} finally {
			if (ps != null)
				ps.close();
			if (con != null)
				con.close();
		}
	}

	@Override
	public int delUidsByAppkey(long appkey, String apiName, long uid) throws SQLException {
		Connection con = null;
		PreparedStatement ps = null;
		String sql = null;
		try {
			con = DataSourceUtils.getConnection(datasource, true);

			// uid -1 removes every uid of the appkey/api pair
			if (uid == -1) {
				sql = "delete from app_uid where appkey=? and api_name=? ";
			} else {
				sql = "delete from app_uid where appkey=? and api_name=? and uid=? ";
			}

			// The third parameter is bound only for the narrower statement, so the number of bound
			// values always equals the number of placeholders in the chosen SQL.
			ps = con.prepareStatement(sql);
			ps.setLong(1, appkey);
			ps.setString(2, apiName);
			if (uid != -1) {
				ps.setLong(3, uid);
			}
			return ps.executeUpdate();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (ps != null)
				ps.close();
			if (con != null)
				con.close();
		}
	}

	@Override
	public int updateExpireTimeForApp(Date expireTime, long appkey) throws SQLException {
		Connection con = null;
		PreparedStatement ps = null;
		try {
			con = DataSourceUtils.getConnection(datasource, true);
			ps = con.prepareStatement("update app_rights set expire_time=? where appkey=?");
			ps.setDate(1, expireTime);
			ps.setLong(2, appkey);
			return ps.executeUpdate();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (ps != null)
				ps.close();
			if (con != null)
				con.close();
		}
	}

	@Override
	public List<AppRights> getAppkeyList(int pageSize, int pageNo) throws SQLException {
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<AppRights> appkeyList = new ArrayList<>();
		try {
			con = DataSourceUtils.getConnection(datasource, false);
			String sql = "select distinct appkey from app_rights order by created_at desc limit ?,?";
			ps = con.prepareStatement(sql);
			ps.setLong(1, pageSize * (pageNo - 1));
			ps.setLong(2, pageSize);
			rs = ps.executeQuery();
			while (rs.next()) {
				AppRights appRights = new AppRights();
				appRights.setAppkey(rs.getLong("appkey"));
				appkeyList.add(appRights);
			}
			return appkeyList;
		} catch (Exception e) {
			ApiLogger.warn("getAppkeyList:" + e.getMessage());
			throw e;
		} finally {
			if (rs != null)
				rs.close();
			if (ps != null)
				ps.close();
			if (con != null)
				con.close();
		}

	}

	@Override
	public int getAppkeyListTotal() throws SQLException {
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		int count = 0;
		try {
			con = DataSourceUtils.getConnection(datasource, false);
			String sql = "select count(distinct appkey) from app_rights";
			ps = con.prepareStatement(sql);
			rs = ps.executeQuery();
			if (rs.next()) {
				count = rs.getInt(1);
			}
			return count;
		} catch (Exception e) {
			ApiLogger.warn("getAppkeyListTotal:" + e.getMessage());
			throw e;
		} finally {
			if (rs != null)
				rs.close();
			if (ps != null)
				ps.close();
			if (con != null)
				con.close();
		}
	}
	
	@Override
	public void updateArguments(AppRights appRights) throws SQLException {
		Connection con = null;
		PreparedStatement ps = null;
		try{
			con = DataSourceUtils.getConnection(datasource, true);
			ps = con.prepareStatement("update app_rights set arguments = ? where appkey = ? and api_name = ?");
			ps.setString(1, appRights.getArguments());
			ps.setLong(2, appRights.getAppkey());
			ps.setString(3, appRights.getApiName());
			ps.executeUpdate();
		}catch(Exception e){
			e.printStackTrace();
			throw e;
		}finally {
			if (ps != null)
				ps.close();
			if (con != null)
				con.close();
		}
	}
	
	@Override
	public int updateAppId(int app_id, String api_name) throws SQLException {
		Connection con = null;
		PreparedStatement ps = null;
		try {
			con = DataSourceUtils.getConnection(datasource, true);
			ps = con.prepareStatement("update app_rights set app_id = ? where api_name= ?");
			ps.setInt(1, app_id);
			ps.setString(2, api_name);
			return ps.executeUpdate();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (ps != null)
				ps.close();
			if (con != null)
				con.close();
		}
	}
	/**
	 * Builds the text of the same update that updateAppId runs, with the values inlined as
	 * literals, and prints it to standard output without touching the database.
	 */
	public static void main(String[] args) {
		int app_id = 8;
		String api_name = "/search/statuses/limited";
		StringBuffer sql = new StringBuffer("update app_rights set app_id = ");
		sql.append(app_id).append(" where api_name= '")
			.append(api_name).append("'");
		System.out.println(sql);
	}
}
