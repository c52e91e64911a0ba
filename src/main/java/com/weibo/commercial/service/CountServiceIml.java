/*
 * Counts pushes per appkey in Redis and serves each appkey's quota from a process-wide local
 * cache. incrCount adds to a key of appkey followed by date, while incrTotalCount and getUsedQuota
 * use the bare appkey as key. getQuota reads the cache and, on a miss, calls saveAppkeyInfo, which
 * fetches JSON over HTTP and caches the parsed entry. NotifyService writes into the same static
 * cache when change messages arrive.
 */
package com.weibo.commercial.service;

import cn.sina.api.commons.cache.local.Cache;
import cn.sina.api.commons.cache.local.CacheFactory;
import cn.sina.api.commons.redis.balancer.JedisMSServer;
import cn.sina.api.commons.util.JsonUtil;

import com.weibo.commercial.bean.AppkeyInfo;
import com.weibo.commercial.utils.JsonUtils;
import com.weibo.commercial.utils.ParseUrl;

import javax.annotation.Resource;

import org.apache.log4j.Logger;
import org.codehaus.jackson.JsonNode;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Service;

@Service("countService")
public class CountServiceIml implements CountService, ApplicationContextAware, InitializingBean{
	/**
	 * Static, so every instance and NotifyService share one cache.
	 */
	public static Cache<String, AppkeyInfo> appkeyInfoCache = CacheFactory.createCache("APPKEY_INFO");
	private static long DEFAULT_QUOTA = 0;
	
	private ApplicationContext context;
	private JedisMSServer pushRedisCount;
	private static Logger logger = Logger.getLogger("commerce");
	private static int DEFAULT_ERROR_CODE = 0;
	//加载用户推送限制的数据; the system property appkey.info.url points it elsewhere
	private static String APPKEY_INFO = System.getProperty("appkey.info.url", "http://business-info.example/subscribe/get_business.php");

	public CountServiceIml(){
		// Each construction resets limits on the shared cache. The lifetime is 1000*60*60*12 =
		// 43,200,000 ms.
		appkeyInfoCache.setMaxCacheSize(1024 * 1024 * 1024);
		appkeyInfoCache.setMaxLifetime(1000 * 60 * 60 * 12); //12 hours
	}
	
	@Autowired
    @Required
    @Resource(name = "pushRedisCount")
	public void setPushRedisCount(JedisMSServer pushRedisCount) {
		this.pushRedisCount = pushRedisCount;
	}	

	public void incrCount(String appkey, String date, int number) throws Exception {
		// Plain concatenation with no separator: appkey "123" and date "X" give the key "123X".
		String key = appkey + date;
		pushRedisCount.incrBy(key, number);		
	}

	public void incrTotalCount(String appkey, int number) throws Exception {
		pushRedisCount.incrBy(appkey, number);		
	}

	public long getUsedQuota(String appkey){ 
		String usedQuota = pushRedisCount.get(appkey);
		// Reads the total counter, not a daily one. A missing key counts as 0 used, and a
		// non-numeric value makes parseLong throw.
		if(usedQuota != null) return Long.parseLong(usedQuota);
		else return 0;
	}
	public long getQuota(String appkey) {
		long quota = DEFAULT_QUOTA;
		AppkeyInfo appkeyInfo;
		if(appkeyInfoCache.get(appkey) != null){
			appkeyInfo = appkeyInfoCache.get(appkey);
		}else{
			// When saveAppkeyInfo returns null, because the fetch failed or error_code was not 0,
			// the quota stays DEFAULT_QUOTA, which is 0.
			appkeyInfo = saveAppkeyInfo(appkey,false);
		}
		if(appkeyInfo != null){
			// An entry whose JSON lacked "quota" carries -1, distinct from the 0 default.
			quota = appkeyInfo.getQuota();
		}
			
		return quota;
	}
	public AppkeyInfo saveAppkeyInfo(String appkey, boolean hasNewContract){
		AppkeyInfo appkeyInfo = null;
		String url = APPKEY_INFO + "?appkey="+appkey;
		String info = null;
		if(hasNewContract) {
			logger.info(appkey+" have new contract");
			// For appkey 123 the query becomes ?appkey=123&getnew=1.
			url = APPKEY_INFO + "?appkey="+appkey+"&getnew=1";			
		}			
		info = ParseUrl.getDataFromUrl(url);
		// A null from ParseUrl caches nothing and returns null.
		if(info != null){
			JsonNode jsNode = JsonUtils.parserStringToJsonNode(info);
			int error_code =  JsonUtil.getJsonIntValue(jsNode.getFieldValue("error_code"), DEFAULT_ERROR_CODE);
			// Only a code equal to DEFAULT_ERROR_CODE (0) builds and caches an entry. Any other
			// code returns null and leaves the cache unchanged.
			if(error_code == DEFAULT_ERROR_CODE){
				appkeyInfo = new AppkeyInfo();
				appkeyInfo.setAppkey(appkey);
				appkeyInfo.setQuota(JsonUtil.getJsonLongValue(jsNode.getFieldValue("quota"), -1L));
				appkeyInfo.setSubidList(JsonUtils.getStringListFromJsonNode(jsNode, "subid"));
				appkeyInfo.setContract_id(JsonUtil.getJsonTextValue(jsNode.getFieldValue("contract_id"), ""));
				// Replaces any earlier entry, so a getnew=1 fetch refreshes what getQuota sees
				// next.
				appkeyInfoCache.put(appkey, appkeyInfo);
				logger.info("push appkeyInfo to cache:" +appkey +" url:"+url);
			}
		}
		return appkeyInfo;
	}

	public void afterPropertiesSet() throws Exception {
	}

	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		this.context = applicationContext;		
	}	
}
