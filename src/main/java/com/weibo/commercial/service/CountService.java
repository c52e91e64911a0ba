package com.weibo.commercial.service;

import com.weibo.commercial.bean.AppkeyInfo;

/**
 * Push counting in a shared counter store plus quota lookup per appkey.
 */
public interface CountService {
	public void incrCount(String appkey,String date,int number) throws Exception;
	public void incrTotalCount(String appkey,int number) throws Exception;
	public long getQuota(String appkey);
	public long getUsedQuota(String appkey);
	/**
	 * hasNewContract asks the source for the newest contract data.
	 */
	public AppkeyInfo saveAppkeyInfo(String appkey,boolean hasNewContract);
}
